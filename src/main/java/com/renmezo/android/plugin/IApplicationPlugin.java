package com.renmezo.android.plugin;

import com.renmezo.android.Application;

/**
 * Plugin that receives the Application instance once it is created.
 */
public interface IApplicationPlugin
    extends IPlugin
{

    /**
     * Called when the application is created.
     * 
     * @param application
     */
    public void onApplicationCreate( Application application );
}
