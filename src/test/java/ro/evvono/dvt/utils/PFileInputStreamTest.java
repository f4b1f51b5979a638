/*
 * Reads a 64 MiB file through PFileInputStream. The test waits until the private read-ahead queue
 * fRQueue fills and expects it to hold 128 blocks. It then expects every byte to be delivered,
 * queued blocks included.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;

class PFileInputStreamTest {

	@Test
	void aLargeFileIsReadAheadByABoundedNumberOfBlocks() throws Exception {
		File file = File.createTempFile("PFileInputStreamTest", ".bin");
		file.deleteOnExit();
		try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
			// setLength extends the file without writing data: 64L << 20 is 67,108,864 bytes of
			// zeros.
			sparse.setLength(64L << 20);
		}
		try (InputStream in = new PFileInputStream(file)) {
			Field queue = PFileInputStream.class.getDeclaredField("fRQueue");
			queue.setAccessible(true);
			BlockingQueue<?> blocks = (BlockingQueue<?>) queue.get(in);
			// the reader reads ahead until the queue is full
			while (blocks.remainingCapacity() > 0) {
				Thread.sleep(10);
			}
			// A full queue has no remaining capacity, so its size equals its capacity, which the
			// test expects to be 128.
			assertEquals(128, blocks.size());
			// transferTo returns the number of bytes copied, which must be the whole file.
			assertEquals(64L << 20, in.transferTo(OutputStream.nullOutputStream()));
		}
	}
}
