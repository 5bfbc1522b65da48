/*
 * FileInputStream that reports a caller-given length from available() instead of the bytes
 * actually left in the file.
 */
package com.raldelia.iusb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * This class manages sized file inputstream.
 * 
 */
class SizedFileInputStream extends FileInputStream {
	
	final FileServer owner;
	
    private final long length;

    /**
     * Create a new stream with a specified length.
     * 
     * @param fileServer the parent server
     * @param f the file to stream
     * @param len the length of the stream
     * @throws FileNotFoundException
     */
    SizedFileInputStream(FileServer fileServer, File f, long len) throws FileNotFoundException {
        super(f);
        
        owner = fileServer;
        length = len;
    }

    /*
     * FileInputStream implementation
     */

    @Override
    public int available() {
        // Fixed at construction and never shrinks as bytes are read. Lengths past
        // Integer.MAX_VALUE are clamped, so 3,000,000,000 reports 2,147,483,647.
        return (int) Math.min(length, Integer.MAX_VALUE);
    }

}
