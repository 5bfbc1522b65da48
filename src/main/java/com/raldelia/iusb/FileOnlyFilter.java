/*
 * Filename filter that keeps only entries that are regular files, dropping directories and
 * anything that does not exist.
 */
package com.raldelia.iusb;

import java.io.File;
import java.io.FilenameFilter;

class FileOnlyFilter implements FilenameFilter {
	final FileServer owner;
	
	FileOnlyFilter(FileServer fileServer) {
		owner = fileServer;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return new File(dir, filename).isFile();
	}

}
