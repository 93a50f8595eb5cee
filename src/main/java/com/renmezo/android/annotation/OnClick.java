package com.renmezo.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This method is called when the android view is clicked. The resource id of the view
 * should be set in the value of this annotation.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick
{
    /**
     * The id in the android layout of the view that is annotated.
     */
    int value() default -1;
}
