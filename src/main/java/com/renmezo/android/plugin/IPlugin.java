package com.renmezo.android.plugin;

/**
 * Marker interface for plugins.
 */
public interface IPlugin
{

}
