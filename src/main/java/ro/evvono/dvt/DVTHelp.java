package ro.evvono.dvt;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * All state is static and shared between the Timer thread, which writes fHelpTest and fSuspended,
 * and callers of getHelpTest, which write fLastQueryTimestamp and fSuspended.
 */
public class DVTHelp {
	
	/** Field used to help testing the license easy. 
	 *  In a polling thread, the state of the license is 
	 *  propagated to this field.
	 *  {@link #getHelpTest()} accesses this field 
	 */
	
	private static boolean fHelpTest = true;
	
	/** Maintained internally to suspend the license polling
	 *  if there are no requests recorded. 
	 */
	
	private static boolean fSuspended = true;
	
	/** Timer used to poll the license */
	private static Timer fTimer;
	
	/** Listener notified when a polling detects license changes */
	
	private static ArrayList<IHelpTestChangeListener> fLicenseChangeListeners 
							= new ArrayList<IHelpTestChangeListener>();
	
	/** 
	 * Record the last timestamp when a query was made to the {@link #getHelpTest()} method. 
	 * If there is no getHelpTest() call in TIMEOUT milliseconds, the polling is stopped.
	 */
	
	private static long fLastQueryTimestamp;
	
	/** Time Out in which a polling stage will be suspended */
	
	private static final long TIMEOUT = 300 * 1000; //5 min.
	
	/** Time interval between polling stages */
	
	private static final long POLLING = 10 * 1000; //10 sec.
	
	public static void addLicenseChangeLister(IHelpTestChangeListener l) {
		fLicenseChangeListeners.add(l);
	}
	
	/**Start the polling thread for the validity of the help test.
	 * This scenario should be called once when the help is accessed the first time.
	 */
	
	public static void startPollingHelp() {
		
		// Any exception is logged and swallowed, so callers never see a failure to start polling.
		try {
			
			//the timer already exists
			if (fTimer != null)
				return;
			
			// The timer is created at most once; later calls return early until stopPoolingHelp
			// sets fTimer back to null.
			fTimer  = new Timer();
			TimerTask task = new TimerTask () {

				@Override
				public void run() {
					
					//if suspended, don't execute the polling
					if (fSuspended)
						return;
					
					//if the getHelpTest is not called in TIMEOUT milliseconds, 
					//suspend the polling
					if ((System.currentTimeMillis() - fLastQueryTimestamp) > TIMEOUT) {
						// Once suspended, ticks keep firing but return at once until getHelpTest
						// clears the flag again.
						fSuspended = true;
						return;
					}
					
					//check the state of the license
					boolean currentLicense = DVTPlugin.getDefault().collect().c();
					// Listeners run only when the value flips, and they run before fHelpTest is
					// updated, so a listener calling getHelpTest still reads the previous value.
					if (currentLicense != fHelpTest) {
						for (IHelpTestChangeListener l : fLicenseChangeListeners) {
							l.licenseChanged();
						}
					}
					fHelpTest = currentLicense;		
				}
				
			};
			// The first check happens 10 s after start and then every 10 s, so it can take up to
			// 10 s after a resume before a change is seen.
			fTimer.schedule(task, POLLING, POLLING);	
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Stop the polling thread for the validity of the help test 
	 */
	
	public static void stopPoolingHelp() {
		// A cancelled Timer cannot be scheduled again, so the field is cleared to let
		// startPollingHelp build a new one.
		if (fTimer != null)
			fTimer.cancel();
		fTimer = null;
	}
	
	/**
	 * Queries the help test flag. The flag is updated by the polling thread.
	 * Internally it records the timestamp of all the calls made to this method.
	 * If there is no call in TIMEOUT milliseconds, the polling is suspended.
	 * 
	 * @return the last polled help test flag
	 */
	
	public static boolean getHelpTest() {
		// Every query refreshes the timeout window and resumes suspended polling; the returned
		// value is whatever the last tick stored.
		fLastQueryTimestamp = System.currentTimeMillis();
		if (fSuspended)
			fSuspended = false;
		return fHelpTest; 
	}

	public static void triggerIndexRebuild() {
		
		try {
			//check if a help index rebuild was requested; it is done only once
			if (!DVTPlugin.getDefault().getPreferenceStore().getBoolean("ro.evvono.dvt.help.reindex"))
				return;
			
			// The flag is cleared before deleting, so a failed or partial deletion is not retried
			// on a later call.
			DVTPlugin.getDefault().getPreferenceStore().setValue("ro.evvono.dvt.help.reindex", false);
			File configurationDirectory = getHelpConfigurationDirectory();
			if (configurationDirectory != null) {
				try{
					delete(configurationDirectory);
				}catch(IOException e){
					DVTLogger.INSTANCE.logError(e);
				}
			}
			
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Returns null when the directory does not exist, so callers must check for null.
	 */
	public static File getHelpConfigurationDirectory(){
		File configurationDirectory = null;
		@SuppressWarnings("restriction")
		Location location = Platform.getConfigurationLocation();
		if(location != null){
			URL configURL = location.getURL();
			// Only a file URL maps to a local directory; any other protocol falls through to the
			// workspace-based guess.
			if(configURL != null && configURL.getProtocol().startsWith("file")){
				configurationDirectory = new File(configURL.getFile(), 
								"org.eclipse.help.base"); //$NON-NLS-1$			
			}
		}
		
		//If the configuration location could not be determined above, guess the location by the workspace location
		if(configurationDirectory == null){
			configurationDirectory =  new File(Platform.getLocation().toOSString()+File.separator + ".metadata" + File.separator + ".plugins" +  
					File.separator + "org.eclipse.help.base");
		}

		//return the index file only if exists
		if(configurationDirectory.exists())
			return configurationDirectory;
		return null;
	}

	/**
	 * Depth-first order matters: File.delete fails on a non-empty directory, so children go first.
	 * The first file that cannot be deleted throws and stops the walk.
	 */
	private static void delete(File f) throws IOException {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i=0; i < files.length; i++) {
				delete(files[i]);
			}
		}
		if (!f.delete()) {
			throw new IOException("Cannot detele file: " + f.getAbsolutePath()); //$NON-NLS-1$
		}
	}

}
