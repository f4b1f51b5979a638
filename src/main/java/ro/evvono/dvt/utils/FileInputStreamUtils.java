package ro.evvono.dvt.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to create an input stream from a file name or given file.
 */
public class FileInputStreamUtils {
	
	/**
	 * define Environment variable from cmd prompt:
	 * 		Windows: set DVT_ENABLE_MMF=true
	 * 		Linux  : export DVT_ENABLE_MMF=true
	 */
	private static final boolean USE_MEMORY_MAPPED_FILE = System.getenv("DVT_ENABLE_MMF") != null;

	/**
	 * Files smaller than this are read through a buffered stream.
	 */
	private static final long MAX_SIZE = 512 * 1024;

	/**
	 * Create an input stream from the given file name. Consider to use
	 * createStream(File file) when the File object is available.
	 * 
	 * @param fileName
	 *            the path to the file.
	 * @return an input stream
	 * @throws IOException
	 */
	public static InputStream createStream(String fileName) throws IOException {
		return createStream(new File(fileName));
	}

	/**
	 * Create an input stream from the file.
	 * 
	 * @param file
	 * @return an input stream
	 * @throws IOException
	 *             if the file is not supported.
	 */
	public static InputStream createStream(File file) throws IOException {
		// Rejects directories and paths that do not exist before any stream is opened, so the
		// later branches only ever see regular files.
		if (!file.isFile()) {
			throw new IOException("Argument " + file.getName() + " is not a file!");
		}

		// The flag is read once, when the class loads. The variable only has to be present; its
		// value is ignored, and the mapped stream is then used for files of every size.
		if (USE_MEMORY_MAPPED_FILE) {
			return new BufferedInputStream(new ByteBufferInputStream(file));
		}

		long length = file.length();
		
		if (length < 0) {
			throw new IOException("Argument " + file.getName() + " has negative size!");
		}

		// MAX_SIZE is 512 * 1024 = 524288 bytes. A 524287-byte file gets a buffered
		// FileInputStream, and a 524288-byte file goes to PFileInputStream.
		if (length < MAX_SIZE) {
			return new BufferedInputStream(new FileInputStream(file));
		}

		return new PFileInputStream(file, length);
	}

}
