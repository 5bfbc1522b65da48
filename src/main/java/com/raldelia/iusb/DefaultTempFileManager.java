/*
 * Per-connection list of temporary files. createTask makes a DefaultTempFile in the JVM temp
 * directory and records it. finish calls execute on each recorded file to close and delete it,
 * then forgets them all.
 */
package com.raldelia.iusb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultTempFileManager implements TaskQueue {
	private final String	tempDir;
	private final List		tempFiles;

	public DefaultTempFileManager() {
		// Read once per manager, so every file from this manager goes in the same directory.
		tempDir	  = System.getProperty("java.io.tmpdir");
		tempFiles = new ArrayList();
	}

	@Override
	public Task createTask() throws IOException {
		DefaultTempFile tempFile = new DefaultTempFile(tempDir);

		tempFiles.add(tempFile);

		return tempFile;
	}

	@Override
	public void finish() {
		// Each file is cleaned up in its own try, so one failure does not stop the rest.
		for(Iterator it = tempFiles.iterator(); it.hasNext();) {
			try {
				((Task) it.next()).execute();
			} catch(Exception e) {}
		}

		// Clearing the list means a later finish will not process these files again.
		tempFiles.clear();
	}
}
