/*
 * Starts the bean context when Android creates the application, then serves activities through
 * onCreate(Activity). The activity must call onCreate(Activity) itself, after onCreate() has run,
 * because it reads the context that onCreate() stores. The activity pass runs in a fixed order:
 * content view, then fields, then click listeners, then plugins, so each step finds what the step
 * before it set up. Field and bean lookup failures surface as runtime exceptions from that call.
 */
package com.renmezo.android;

import android.app.Activity;
import android.view.View;

import com.renmezo.android.annotation.AndroidLayout;
import com.renmezo.android.annotation.AndroidView;
import com.renmezo.android.annotation.Inject;
import com.renmezo.android.annotation.OnClick;
import com.renmezo.android.plugin.IActivityPlugin;
import com.renmezo.android.plugin.IApplicationPlugin;
import com.renmezo.springframework.beans.factory.support.DefaultBeanFactory;
import com.renmezo.springframework.context.ApplicationContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.springframework.context.support.AndroidClassPathXmlApplicationContext;

/**
 * Builds the bean context from the bean XML in the assets, offers itself as the Android Context
 * bean and fills the annotated fields and methods of each activity that it is handed.
 */
public class Application
    extends android.app.Application
{

    /**
     * The bean XML read from the assets.
     */
    public static final String CONTEXT_XML = "applicationContext.xml";

    /**
     * The name of the Android Context bean.
     */
    public static final String CONTEXT_BEAN = "context";

    /**
     * Null until onCreate() runs; getSpringContext() and onCreate(Activity) both depend on it.
     */
    private ApplicationContext _springContext;

    @Override
    public void onCreate()
    {
        super.onCreate();
        _springContext = new AndroidClassPathXmlApplicationContext( CONTEXT_XML, getAssets() );
        ( (DefaultBeanFactory) _springContext.getBeanFactory() ).registerSingleton( CONTEXT_BEAN, this );
        // Plugins are looked up only after the Context bean is registered, so a plugin bean that
        // refers to "context" can be resolved here.
        for ( IApplicationPlugin plugin : _springContext.getBeansOfType( IApplicationPlugin.class ).values() )
        {
            plugin.onApplicationCreate( this );
        }
    }

    public ApplicationContext getSpringContext()
    {
        return _springContext;
    }

    /**
     * Sets the content view of @AndroidLayout, fills @AndroidView and @Inject fields, wires
     * @OnClick methods to their view's clicks and then tells the activity plugins.
     */
    public void onCreate( final Activity activity )
    {
        AndroidLayout layout = activity.getClass().getAnnotation( AndroidLayout.class );
        if ( layout != null )
        {
            // Set before the field loop because findViewById searches the content view; with no
            // @AndroidLayout, view fields get whatever the activity already shows, or null.
            activity.setContentView( layout.value() );
        }
        try
        {
            // getDeclaredFields covers only the fields declared on the activity's own class,
            // private ones included, which is why each one is made accessible; inherited fields
            // are left alone.
            for ( Field field : activity.getClass().getDeclaredFields() )
            {
                field.setAccessible( true );
                if ( field.isAnnotationPresent( AndroidView.class ) )
                {
                    field.set( activity, activity.findViewById( field.getAnnotation( AndroidView.class ).value() ) );
                }
                else if ( field.isAnnotationPresent( Inject.class ) )
                {
                    // An empty value means lookup by the field's type, which succeeds only when
                    // exactly one bean matches; otherwise the value is a bean name or alias.
                    String name = field.getAnnotation( Inject.class ).value();
                    field.set( activity, name.length() > 0 ? _springContext.getBeanFactory().getBean( name )
                                    : _springContext.getBean( field.getType() ) );
                }
            }
        }
        catch ( IllegalAccessException e )
        {
            throw new IllegalStateException( "Could not fill the fields of " + activity, e );
        }
        for ( final Method method : activity.getClass().getDeclaredMethods() )
        {
            if ( method.isAnnotationPresent( OnClick.class ) )
            {
                method.setAccessible( true );
                activity.findViewById( method.getAnnotation( OnClick.class ).value() ).setOnClickListener( new View.OnClickListener()
                {
                    public void onClick( View view )
                    {
                        try
                        {
                            // A method with no parameters is called without arguments; any other
                            // method is passed the clicked view, so it must take exactly one View
                            // parameter.
                            if ( method.getParameterTypes().length == 0 )
                            {
                                method.invoke( activity );
                            }
                            else
                            {
                                method.invoke( activity, view );
                            }
                        }
                        catch ( Exception e )
                        {
                            // Exceptions thrown by the handler arrive wrapped in an
                            // InvocationTargetException and are rethrown here on the UI thread.
                            throw new IllegalStateException( "Could not call " + method, e );
                        }
                    }
                } );
            }
        }
        // Runs last so that plugins see the activity with its views, injected beans and click
        // listeners already in place.
        for ( IActivityPlugin plugin : _springContext.getBeansOfType( IActivityPlugin.class ).values() )
        {
            plugin.onActivityCreate( activity );
        }
    }
}
