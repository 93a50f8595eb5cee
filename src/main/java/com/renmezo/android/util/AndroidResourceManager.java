package com.renmezo.android.util;

import android.content.res.AssetManager;

import com.renmezo.beans.factory.IResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads resources from the application's assets.
 */
public class AndroidResourceManager
    implements IResourceManager
{

    private AssetManager _assetManager;

    public void setAssetManager( AssetManager assetManager )
    {
        _assetManager = assetManager;
    }

    public InputStream getResource( String filename )
        throws IOException
    {
        return _assetManager.open( filename );
    }

    public InputStream getResource( File file )
        throws IOException
    {
        return getResource( file.getPath() );
    }

    public Reader getReader( File filename )
        throws IOException
    {
        return new InputStreamReader( getResource( filename ), "UTF-8" );
    }
}
