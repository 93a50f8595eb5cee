/*
 * Plugin callback receiving a support-library Fragment, LayoutInflater, parent ViewGroup and a
 * boxed recreate flag.
 */
package com.renmezo.android.plugin;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface IFragmentPlugin
    extends IPlugin
{

    public void onFragmentCreate( Fragment fragment, LayoutInflater inflater, ViewGroup container, Boolean recreate );

}
