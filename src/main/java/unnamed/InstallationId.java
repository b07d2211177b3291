/*
 * Returns a random UUID generated once per installation: the first call writes it to a file in the
 * app's private files folder, later calls read that file, and the result is cached for the life of
 * the process.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
	
	private static String cachedId = null;

	public synchronized static String getInstallationId(Context context) {
		if (cachedId == null) {
			File file = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if (!file.exists())
					createIdFile(file);
				// Retrieve the ID from the private file
				cachedId = readFile(file);
			} catch (Exception e) {
				// Any I/O failure surfaces as an unchecked RuntimeException, so callers never get
				// null.
				throw new RuntimeException(e);
			}
		}
		return cachedId;
	}

	private static String readFile(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int) raf.length()];
		raf.readFully(bytes);
		raf.close();
		// Bytes decode with the default charset; a UUID string is plain ASCII, so it reads back
		// unchanged.
		return new String(bytes);
	}

	private static void createIdFile(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
}
