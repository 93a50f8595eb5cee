package com.renmezo.beans.factory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Gives access to resources by filename string or by File. getReader is the character-based
 * counterpart of getResource(File), and every method may throw IOException.
 */
public interface IResourceManager
{

    /**
     * Get the inputstream of the given filename.
     * 
     * @param filename
     * @throws IOException
     */
    InputStream getResource( String filename )
        throws IOException;

    /**
     * Get the inputstream of the given file.
     * 
     * @param file
     * @throws IOException
     */
    InputStream getResource( File file )
        throws IOException;

    /**
     * Get the reader of the given file.
     * 
     * @param filename
     * @throws IOException
     */
    Reader getReader( File filename )
        throws IOException;

}
