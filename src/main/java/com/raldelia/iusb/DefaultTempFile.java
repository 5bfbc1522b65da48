/*
 * Holds a temporary file in a given directory plus an open output stream to it; execute closes the
 * stream and deletes the file, and getName gives its absolute path.
 */
package com.raldelia.iusb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DefaultTempFile implements Task {
	private File	file;
	private OutputStream output;

	public DefaultTempFile(String tempdir) throws IOException {
		// createTempFile picks a unique name beginning "NanoHTTPD-"; the empty suffix gives no
		// extension.
		file = File.createTempFile("NanoHTTPD-", "", new File(tempdir));
		output = new FileOutputStream(file);
	}

	@Override
	public void execute() throws IOException {
		// The stream is closed before deleting, and if closing throws, the delete is skipped.
		if (output != null)
			output.close();

		file.delete();
	}

	@Override
	public String getName() {
		return file.getAbsolutePath();
	}
}
