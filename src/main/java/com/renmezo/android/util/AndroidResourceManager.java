/*
 * Sends every read to the asset manager, and the inherited File and Reader overloads follow
 * because they call getResource(String); setAssetManager must be called before the first read.
 */
package com.renmezo.android.util;

import android.content.res.AssetManager;

import com.renmezo.beans.factory.ClassPathResourceManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads resources from the application's assets.
 */
public class AndroidResourceManager
    extends ClassPathResourceManager
{

    private AssetManager _assetManager;

    public void setAssetManager( AssetManager assetManager )
    {
        _assetManager = assetManager;
    }

    @Override
    public InputStream getResource( String filename )
        throws IOException
    {
        return _assetManager.open( filename );
    }
}
