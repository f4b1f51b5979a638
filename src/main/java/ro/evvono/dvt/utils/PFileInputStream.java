/*
 * Reads a file through a background thread that fills a bounded queue with byte blocks while
 * callers consume them one byte at a time through read(). The constructor opens the file and
 * starts the thread at once. The reader enqueues blocks in file order, then a sentinel block of
 * size -1 that either marks end of file or carries an IOException. read() takes blocks, walks
 * fCurrentPosition through each one, and closes the stream when it reaches the sentinel. close()
 * stops and interrupts the reader.
 */
package ro.evvono.dvt.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Takes a file and builds an InputStream that fetches data read ahead by a separate reader thread,
 * which buffers the blocks in a bounded queue.
 */

public final class PFileInputStream extends InputStream {
	
	/**
	 * Either fSize valid bytes in fData, or a sentinel with fSize -1 carrying an exception, or
	 * null for end of file.
	 */
	private static class DataBlock {
		
		public DataBlock(byte v[], int count) {
			
			fException = null;
			fData = v;
			fSize = count;
		}
		
		public DataBlock(IOException e) {
			
			fException = e;
			fData = null;
			fSize = -1;
		}
		
		public final IOException fException;
		public final byte fData[];
		public final int fSize;
	};
	
	private static class ReaderRunnable implements Runnable {
		
		public ReaderRunnable(File file, BlockingQueue<DataBlock> dataBlockQueue, int readerBufferSize) throws FileNotFoundException {
			
			fFileInputStream = new BufferedInputStream(new FileInputStream(file));
			
			fWQueue = dataBlockQueue;
			
			fReadSize = readerBufferSize;
		}
		
		@Override
		public void run() {
			
			try {
				
				byte bytes[] = null;
				int readSize = 0;
				
				while(fRunning == true) {
					
					// A new array is needed on each pass because the previous one has been handed
					// to the consumer through the queue.
					bytes = new byte[fReadSize];
					
					// read may return fewer than fReadSize bytes, so the count travels with the
					// block and the consumer stops at fSize rather than at the array length.
					readSize = fFileInputStream.read(bytes, 0, fReadSize);
					
					// Rechecked after the blocking read so that a stopped reader enqueues nothing
					// more.
					if(fRunning == false) {
						
						break;
					}
					
					if(readSize == -1) {
						
						//EOF
						
						fWQueue.put(new DataBlock((byte[])null, -1));
						
						break;
					}
					
					if(fRunning == false) {
						
						break;
					}
					
					// put blocks while the queue is full, which is what limits how far the reader
					// runs ahead.
					fWQueue.put(new DataBlock(bytes, readSize));
				}
			} catch (IOException e) {
				
				try {
					
					// The IOException is passed to the consumer as a block, and read rethrows it
					// there.
					fWQueue.put(new DataBlock(e));
					
				} catch (InterruptedException ie) {
					
					// do nothing
				}
			} catch (InterruptedException e) {
				
				// do nothing
				
			} finally {
				
				try {
					
					fFileInputStream.close();
					
				} catch (IOException e) {
					
					// do nothing
				}
			}
			
		}
		
		public void stop() {
			
			fRunning = false;
		}
		
		private final InputStream fFileInputStream;
		private final int fReadSize;
		private final BlockingQueue<DataBlock> fWQueue;
		
		private volatile boolean fRunning  = true;
	}
	
	
	private static final long S_64_K = 64 * 1024;
	private static final long S_128_K = 2 * S_64_K;
	private static final long S_256_K = 2 * S_128_K;
	private static final long S_512_K = 2 * S_256_K;
	private static final long S_1024_K = 2 * S_512_K;
	private static final long S_2048_K = 2 * S_1024_K;
	private static final long S_4096_K = 2 * S_2048_K;
	private static final long S_8192_K = 2 * S_4096_K;
	
	/**
	 * For example, a 1,048,576-byte file is above 512K but not above 4096K, so it gets 128K blocks
	 * and a queue of 33.
	 */
	private static final int computeReadSize(long fileLength) {
		
		if(fileLength <= S_512_K) {
			
			return (int)S_64_K;
		}
		
		if(fileLength <= S_4096_K) {
			
			return (int)S_128_K;
		}
		
		return (int)S_256_K;
	}
	
	private static final int computeQueueSizes(long fileLength) {
		
		if(fileLength <= S_512_K) {
			
			return 9;
		}
		
		if(fileLength <= S_4096_K) {
			
			return 33;
		}
		
		// For large files the queue holds at most 128 blocks (32M) ahead of the consumer, whatever the
		// file size.
		return 128;
	}
	
	/////
	
	public PFileInputStream(File file) throws FileNotFoundException {
		
		this(file, file.length());
	}
	
	public PFileInputStream(File file, long fileLength) throws FileNotFoundException {
		
		this(file, computeReadSize(fileLength), computeQueueSizes(fileLength));
		
	}
	
	public PFileInputStream(File file, int readBufferSize, int cacheQueueSize) throws FileNotFoundException {
		
		// Read-ahead memory is about readBufferSize × cacheQueueSize bytes, plus the block in
		// hand.
		fRQueue = new ArrayBlockingQueue<DataBlock>(cacheQueueSize);
		
		fRRunnable = new ReaderRunnable(file, fRQueue, readBufferSize);
		
		Thread t = new Thread(fRRunnable, "File Reader Thread " + file.getName());
		
		fReaderThread = t;
		
		t.start();
	}
	
	@Override
	public int read() throws IOException {
		
		if(fIsClosedOrEnded) {
			
			return -1;
		}
		
		if(fCurrentBlock == null) {
			
			try {
				
				if(fEOF) {
					
					return -1;
				}
				
				fCurrentBlock = fRQueue.take();
				
				// The first block is kept so that reset can rewind to it.
				if(fFirstBlock == null) {
					
					fFirstBlock = fCurrentBlock;
				}
				
			} catch (InterruptedException e) {
				
				// An interrupt while waiting closes the stream and reports end of stream.
				close();
				
				return -1;
			}
		}
		
		if(fCurrentBlock.fSize < 0) {
			
			// Closing before throwing or reporting end makes later calls return -1 at once through
			// fIsClosedOrEnded.
			close();
			
			if(fCurrentBlock.fException != null) {
				
				throw fCurrentBlock.fException;
				
			} else {
				
				fEOF = true;
				
				return -1;
			}
		}
		
		//we have a valid block
		
		final int r = fCurrentBlock.fData[ fCurrentPosition++] & 0xFF;
		
		// Once a block is used up it is dropped, so the next call takes the next block from the
		// queue.
		if(fCurrentPosition >= fCurrentBlock.fSize) {
			
			fCurrentBlock = null;
			
			fCurrentPosition = 0;
		}
		
		return r;
	}
	
	/**
	 * Delegates to the default byte-by-byte implementation.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		
		return super.read(b, off, len);
	}
	
	
	@Override
	public synchronized void reset() throws IOException {
		
		// Rewinds to the start of the first block only while reading is still inside it, between
		// blocks, or at the sentinel, and clears the closed flag. Otherwise InputStream.reset
		// throws IOException because mark and reset are not supported.
		if( (fFirstBlock == null) || (fCurrentBlock == null) || (fFirstBlock == fCurrentBlock) || (fCurrentBlock.fSize < 0)) {
			
			fCurrentPosition = 0;
			
			fCurrentBlock = fFirstBlock;
			
			fIsClosedOrEnded = false;
			
		} else {
			
			super.reset();
		}
	}
	
	@Override
	public void close() throws IOException {
		
		// The reader is interrupted so it also leaves a put blocked on a full queue.
		fRRunnable.stop();
		
		fReaderThread.interrupt();
		
		// From here on, read returns -1 without waiting on the queue.
		fIsClosedOrEnded = true;
	}
	
	
	
	private volatile boolean fIsClosedOrEnded = false;
	
	private DataBlock fCurrentBlock = null;
	private DataBlock fFirstBlock = null;
	
	private int fCurrentPosition = 0;
	
	private boolean fEOF = false;
	
	private final BlockingQueue<DataBlock> fRQueue;
	
	private final ReaderRunnable fRRunnable;
	
	private final Thread fReaderThread;
	
}
