package com.renmezo.beans;

/**
 * This interface is used to notify the creator of a bean.
 */
public interface IBeanListener
{

    /**
     * Called after the bean is initialized.
     * 
     * @param bean
     */
    public void afterInitialization (Bean bean);

}
