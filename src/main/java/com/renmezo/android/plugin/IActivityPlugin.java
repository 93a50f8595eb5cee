package com.renmezo.android.plugin;

import android.app.Activity;

/**
 * Plugin that receives its Activity once that Activity is created.
 */
public interface IActivityPlugin
    extends IPlugin
{

    /**
     * Called when the Activity of this plugin is created.
     * 
     * @param activity
     */
    public void onActivityCreate( Activity activity );
}
