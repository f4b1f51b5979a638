/*
 * Builds a multipart/form-data body by hand and sends it over HttpURLConnection, then reads the
 * reply as JSON. upload writes one part per parameter: File values are streamed as file parts and
 * other values are written as text via toString. It then closes the body with the terminating
 * boundary. Another thread can abort through fIsActive, which is checked before each part, inside
 * the copy loop and before the reply is read; a false value ends with the error result. fIsSending
 * turns true after the first part is written and is reset when a write fails or upload returns.
 */
package ro.evvono.dvt.ui.reportissue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Class that receives a set of key-value parameters and uploads them via HTTP request.
 * Note that the <strong>Content-Type</strong> of the attachment ({@code File} object) will be determined by a call to
 * {@link URLConnection#guessContentTypeFromName(String)}.
 */
class HttpUploader {
	
	/**
	 * Cleared from another thread to abandon the upload at its next check.
	 */
	private final AtomicBoolean fIsActive = new AtomicBoolean(true);
	private final AtomicBoolean fIsSending = new AtomicBoolean(false);
	
	private HashMap<String, Object> fParams;
	private URL fURL = null;
	private HttpURLConnection fConnection;
	private OutputStream fOutputStream = null;
	
	private static final int BUFFER_SIZE = 500000;
	private static final int CONNECTION_TIMEOUT_MILLIS = 10000;
	
	/**
	 * Three random base-36 longs make a boundary that is unlikely to occur inside the uploaded
	 * data.
	 */
	private String fBoundary = "---------------------------" + randomString() + randomString() + randomString();
	
	
	/**
	 * A malformed URL is logged and leaves fURL null, so upload returns the error result without
	 * connecting.
	 */
	public HttpUploader(String strURL, HashMap<String, Object> params) {
		try {
			fURL = new URL(strURL);
			fParams = params;
		} catch (Exception e) {
			fIsSending.set(false);
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private String randomString() {
		Random random = new Random();
		return Long.toString(random.nextLong(), 36);
	}
	
	public void setIsActive(boolean state) {
		fIsActive.set(state);
	}
	
	public boolean isSending() {
		return fIsSending.get();
	}
	
	public HttpUploaderResult upload() {
		
		InputStream retIS;
		
		if (fParams == null || fURL == null) {
			return HttpUploaderUtils.INSTANCE.buildErroneousResult();
		}
		
		try {
			URLConnection connection = fURL.openConnection();
			// Schemes other than HTTP(S), such as file: URLs, give a plain URLConnection and are
			// rejected.
			if (connection instanceof HttpURLConnection == false) {
				return HttpUploaderUtils.INSTANCE.buildErroneousResult();
			}
			
			fConnection = (HttpURLConnection) connection;
			fConnection.setReadTimeout(CONNECTION_TIMEOUT_MILLIS);
			fConnection.setDoOutput(true);
			fConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + fBoundary);
			// With output enabled, obtaining the output stream opens the connection and turns the
			// default GET into a POST.
			fOutputStream = fConnection.getOutputStream();
			
			if (fIsActive.get() == false) {
				fOutputStream.close();
				return HttpUploaderUtils.INSTANCE.buildErroneousResult();
			}
			
			for (Map.Entry<String, Object> entry : fParams.entrySet()) {
				String param = entry.getKey();
				
				if (fIsActive.get() == false) {
					fOutputStream.close();
					return HttpUploaderUtils.INSTANCE.buildErroneousResult();
				}
				
				Object object = entry.getValue();
				if (object instanceof File) {
					File file = (File) object;
					try (InputStream fileStream = new BufferedInputStream(new FileInputStream(file))) {
						setParameter(param, file.getPath(), fileStream);
					}
				} else {
					// A null value throws here, and the outer catch turns that into the error
					// result.
					setParameter(param, object.toString());
				}
				fIsSending.set(true);
			}
			fIsSending.set(false);
			
			// "--boundary--" after the last part closes the multipart body; with no parameters the
			// body is only this line.
			boundary();
			writeln("--");
			
			fOutputStream.close();
			
			// Getting the input stream waits for the server's reply, bounded by the 10 s read
			// timeout.
			retIS = fConnection.getInputStream();
			if (fIsActive.get() == false) {
				retIS.close();
				return HttpUploaderUtils.INSTANCE.buildErroneousResult();
			}
			
			BufferedReader br = new BufferedReader(new InputStreamReader(retIS));
			String s = "";
			HttpUploaderResult uploadResult = null;
			// Each reply line is parsed as a JSON object and only the last line's result is kept.
			// An empty reply returns null, and a line that is not a JSON object throws into the
			// error result.
			while ((s = br.readLine()) != null) {
				JsonObject uploadResponse = JsonParser.parseString(s).getAsJsonObject();
				uploadResult = HttpUploaderUtils.INSTANCE.parseUploadResponse(uploadResponse);
			}
			
			retIS.close();
			return uploadResult;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return HttpUploaderUtils.INSTANCE.buildErroneousResult();
		} finally {
			fIsSending.set(false);
		}
	}
	
	/**
	 * Sets file parameter to be uploaded
	 * 
	 * @param name
	 *            name of the parameter
	 * @param filename
	 *            the name of the file
	 * @param is
	 *            input stream pointing to the data to be uploaded
	 */
	private void setParameter(String name, String filename, InputStream is) {
		// Part layout: "--boundary", CRLF, Content-Disposition with name and filename, CRLF,
		// Content-Type line, blank line, file bytes, CRLF.
		boundary();
		writeName(name);
		write("; filename=\"");
		write(filename);
		write('"');
		newline();
		write("Content-Type: ");
		
		// Names the JDK's table does not recognise fall back to application/octet-stream.
		String fType = URLConnection.guessContentTypeFromName(filename);
		if (fType == null) {
			fType = "application/octet-stream";
		}
		
		writeln(fType);
		newline();
		pipe(is, fOutputStream);
		newline();
	}
	
	/**
	 * Sets normal parameter to be uploaded
	 * 
	 * @param name
	 *            the name of the parameter
	 * @param value
	 *            the value of the parameter
	 */
	private void setParameter(String name, String value) {
		// Text part layout: "--boundary", CRLF, Content-Disposition line, blank line, value, CRLF.
		boundary();
		writeName(name);
		newline();
		newline();
		writeln(value);
	}
	
	private void boundary() {
		write("--");
		write(fBoundary);
	}
	
	/**
	 * Write failures are logged and clear fIsSending but do not stop upload, so later writes are
	 * still attempted.
	 */
	private void write(char c) {
		try {
			fOutputStream.write(c);
		} catch (Exception e) {
			fIsSending.set(false);
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private void write(String s) {
		try {
			// getBytes encodes with the platform default charset.
			fOutputStream.write(s.getBytes());
		} catch (Exception e) {
			fIsSending.set(false);
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private void newline() {
		write("\r\n");
	}
	
	private void writeln(String s) {
		write(s);
		newline();
	}
	
	private void writeName(String name) {
		newline();
		write("Content-Disposition: form-data; name=\"");
		write(name);
		write('"');
	}
	
	/**
	 * Copies the given input stream <b>in</b> to the given output stream <b>out</b>, in chunks of at most BUFFER_SIZE bytes,
	 * stopping early if the uploader is deactivated.
	 * 
	 * @param in
	 * @param out
	 */
	private void pipe(InputStream in, OutputStream out) {
		try {
			// Each chunk is written as soon as it is read, so at most BUFFER_SIZE (500000) bytes
			// of the file are in memory at once.
			byte[] buffer = new byte[BUFFER_SIZE];
			
			int nRead = 0;
			synchronized (in) {
				while ((nRead = in.read(buffer, 0, buffer.length)) >= 0) {
					if (fIsActive.get() == false) {
						break;
					}
					out.write(buffer, 0, nRead);
				}
			}
			out.flush();
			buffer = null;
		} catch (Exception e) {
			fIsSending.set(false);
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
}
