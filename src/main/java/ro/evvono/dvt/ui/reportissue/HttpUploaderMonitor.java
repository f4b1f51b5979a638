/*
 * Runs an HttpUploader on its own thread and polls it every 100 ms while the progress monitor is
 * shown, so the caller can cancel or time out without blocking on the network. The worker stores
 * its result in a field that the polling loop reads. When upload returns, the worker is told to
 * stop.
 */
package ro.evvono.dvt.ui.reportissue;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.core.DVTLogger;

public class HttpUploaderMonitor {
	
	private String fUrlString;
	private HashMap<String, Object> fParams;
	private static final int UPLOAD_TIMEOUT_MILLIS = 60000;
	private IProgressMonitor fProgressMonitor;
	
	public HttpUploaderMonitor(String urlString, HashMap<String, Object> params, IProgressMonitor monitor) {
		fUrlString = urlString;
		fParams = params;
		fProgressMonitor = monitor;
	}
	
	public HttpUploaderResult upload() {
		
		HttpUploaderThread hut = new HttpUploaderThread(fUrlString, fParams);
		hut.start();
		
		int delta = 100;
		// 60000 / 100 gives 600 polls, about 60 s; the loop keeps going past that while the
		// uploader reports it is sending.
		int maxIterations = UPLOAD_TIMEOUT_MILLIS / delta;
		fProgressMonitor.beginTask("Sending DVT Issue Report...", IProgressMonitor.UNKNOWN);
		HttpUploaderResult uploadResult = null;
		try {
			int currentIteration = 0;
			while (hut.isSending() || currentIteration < maxIterations) {
				// Stop waiting as soon as the user cancels the progress monitor
				if (fProgressMonitor.isCanceled()) {
					// Cancelling yields a result with success true and no message.
					return new HttpUploaderResult(true);
				}
				
				uploadResult = hut.getHttpUploaderRes();
				if (uploadResult != null) {
					return uploadResult;
				}
				
				Thread.sleep(delta);
				currentIteration++;
			}
			// When the wait runs out with no result this returns null.
			return uploadResult;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Tells the worker to abandon its upload whether a result arrived, the user cancelled
			// or the wait ran out.
			hut.setIsActive(false);
		}
		
		return HttpUploaderUtils.INSTANCE.buildErroneousResult();
	}
	
	private static class HttpUploaderThread extends Thread {
		
		private HttpUploader fHttpUploader;
		private HttpUploaderResult fHttpUploaderRes;
		
		public HttpUploaderThread(String strURL, HashMap<String, Object> params) {
			super("DVT Report Issue HttpUploaderThread");
			fHttpUploader = new HttpUploader(strURL, params);
		}
		
		public void setIsActive(boolean state) {
			fHttpUploader.setIsActive(state);
		}
		
		public HttpUploaderResult getHttpUploaderRes() {
			return fHttpUploaderRes;
		}
		
		public boolean isSending() {
			return fHttpUploader.isSending();
		}
		
		@Override
		public void run() {
			fHttpUploaderRes = fHttpUploader.upload();
		}
		
	}
}
