/*
 * Shared base for the project consoles: it holds the project and mode, decides where the log file
 * lives, queues each printed message and opens the log writer when it is first needed. Subclasses
 * display messages and drain messageQueue in scheduleProcessMessages. clean closes the writer, so
 * the next print reopens the log file and truncates it.
 */
package ro.evvono.dvt.interpreter.console;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class XConsoleCommon {
	protected IProject project;
	protected boolean isSimulatorMode;
	
	public static final String RUNTIME_ELAB_LOG_FILE_NAME = "dvt_uvm_runtime_elaboration.log";
	public static final String SIMULATION_LOG_FILE_NAME = "dvt_run_all.log";
	
	
	protected ConcurrentLinkedQueue<String> messageQueue = new ConcurrentLinkedQueue<>();
	protected BufferedWriter logWriter;
	
	/**
	 * Opens the writer at most once. Because FileWriter does not append, reopening after clean
	 * empties the file; if opening fails, the writer stays null and the next print tries again.
	 */
	public void initLogWriter() {
		
		if(logWriter != null) {
			return;
		}
		
		File logFile = getLogFile();
		if(logFile == null) {
			return;
		}
		
		try {
			logWriter = new BufferedWriter(new FileWriter(logFile));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	

	/**
	 * For a project at /w/p in simulator mode, this gives /w/p/dvt_run_all.log. It returns null
	 * when the project has no location.
	 */
	public File getLogFile() {
		IPath projectLocation = project.getLocation();
		if(projectLocation == null) {
			return null;
		}
		
		String projectLocationString = projectLocation.toOSString();
		
		if(isSimulatorMode) {
			return new File(projectLocationString, SIMULATION_LOG_FILE_NAME);
		}
		
		return new File(projectLocationString, RUNTIME_ELAB_LOG_FILE_NAME);
	}	
	
	public void print(String message) {
		print(message, false);
	}
	
	public void print(String message, boolean isErrMessage) {		
		// The message is queued before scheduling, so the drain in scheduleProcessMessages finds
		// it.
		messageQueue.add(message);
		initLogWriter();
		scheduleProcessMessages(message, isErrMessage);
			
		
	}	
	
	
	
	public void clean() {
		clearConsole();
		
		messageQueue.clear();
		if(logWriter != null) {
			try {
				DVTUtilsCommon.INSTANCE.closeClosable(logWriter);
			} catch (Throwable e) {
				DVTLogger.INSTANCE.logError(e);
			}
			finally {
				logWriter = null;
			}
		}
	}
		
	
	protected abstract void clearConsole();
	public abstract void updateVerbosityMenuSelection();
	
	protected abstract void scheduleProcessMessages(String message, boolean isErrMsg);


	
}
