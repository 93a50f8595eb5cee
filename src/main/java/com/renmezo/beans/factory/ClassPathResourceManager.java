/*
 * Looks names up through the class loader of this class. The File and Reader overloads both route
 * through getResource(String), so a subclass that overrides that one method redirects all three.
 */
package com.renmezo.beans.factory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads resources by name from the class path; a File stands for its path.
 */
public class ClassPathResourceManager
    implements IResourceManager
{

    public InputStream getResource( String filename )
        throws IOException
    {
        // Names are class-path paths without a leading slash.
        InputStream in = ClassPathResourceManager.class.getClassLoader().getResourceAsStream( filename );
        if ( in == null )
        {
            throw new IOException( filename + " not found on the class path" );
        }
        return in;
    }

    public InputStream getResource( File file )
        throws IOException
    {
        return getResource( file.getPath() );
    }

    public Reader getReader( File filename )
        throws IOException
    {
        // Decodes as UTF-8 whatever the platform default is; the caller closes the reader.
        return new InputStreamReader( getResource( filename ), "UTF-8" );
    }
}
