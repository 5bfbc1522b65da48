/*
 * Filename filter that accepts an entry only when the named child of the listed directory is an
 * existing directory.
 */
package com.raldelia.iusb;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryOnlyFilter implements FilenameFilter {
	final FileServer owner;
	
	DirectoryOnlyFilter(FileServer fileServer) {
		owner = fileServer;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return new File(dir, filename).isDirectory();
	}
}
