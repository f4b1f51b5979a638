/*
 * Reads a file through a read-only memory mapping. The constructor maps the whole file once, and
 * each read method then moves the buffer position, so the buffer's remaining count serves as both
 * the end-of-stream test and available().
 */
package ro.evvono.dvt.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Input stream over a file mapped in memory (read only). Files over 2 GB are not supported.
 */
public class ByteBufferInputStream extends InputStream {

	private MappedByteBuffer fBuffer;

	public ByteBufferInputStream(File file) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel channel = raf.getChannel()) { //$NON-NLS-1$
			if (channel.size() > Integer.MAX_VALUE) {
				throw new IOException("File too large to map in memory: " + file); //$NON-NLS-1$
			}
			// the mapping stays valid after the channel is closed
			fBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
		}
	}

	@Override
	public int read() throws IOException {
		if (!fBuffer.hasRemaining()) {
			return -1;
		}
		// Masking with 0xFF turns a negative byte into 0 to 255, so -1 is returned only at the end
		// of data.
		return fBuffer.get() & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fBuffer.hasRemaining()) {
			return -1;
		}
		int count = Math.min(len, fBuffer.remaining());
		fBuffer.get(b, off, count);
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		// Clamps n to the range from 0 to remaining, so a negative n skips nothing and the cast to
		// int cannot overflow.
		int count = (int) Math.max(0, Math.min(n, fBuffer.remaining()));
		fBuffer.position(fBuffer.position() + count);
		return count;
	}

	@Override
	public int available() throws IOException {
		return fBuffer.remaining();
	}
}
