/*
 * Eclipse command handler that picks an action by command ID. It can start collection with default
 * settings, stop it and open the resulting log, or show the settings dialog together with the
 * current running state.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.util.zip.ZipFile;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class DVTThreadDumpCollectorDelegate extends AbstractHandler {
	
	private static final String START_THREAD_DUMP_COMMAND_ID = "ro.evvono.dvt.ui.StartThreadDumpCollector";
	private static final String STOP_THREAD_DUMP_COMMAND_ID = "ro.evvono.dvt.ui.StopThreadDumpCollector";
	private static final String OPEN_THREAD_DUMP_COMMAND_ID = "ro.evvono.dvt.ui.OpenThreadDumpCollectorDialog";
	
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		
		if (START_THREAD_DUMP_COMMAND_ID.equals(event.getCommand().getId())) {
			
			// Any collection already running is stopped and replaced.
			final boolean started = DVTThreadDumpCollector.start();
			if (started) {
				SmartCopyUtils.updateStatusBarWithInfo("DVT Thread Dump Collector started!");
			} else {
				SmartCopyUtils.updateStatusBarWithError(
						"DVT Thread Dump Collector could not start! Report the issue from Help > DVT Quick Help > Report an Issue...");
			}
			
		} else if (STOP_THREAD_DUMP_COMMAND_ID.equals(event.getCommand().getId())) {
			
			final String path = DVTThreadDumpCollector.stop();
			// An empty path means nothing was saved or closing failed; in that case no status
			// message is shown.
			if (!path.isEmpty()) {
				
				// Try-with-resources closes the ZipFile after its log is extracted to a temporary
				// file and opened; any failure is only logged.
				try (ZipFile zip = new ZipFile(path)) {
					SmartCopyUtils.updateStatusBarWithInfo("DVT Thread Dump Collector finished: "+ path);
					final File extracted = DVTFileUtils.getInstance().extractTemporaryFileFromZip(zip);
					DVTFileUtils.getInstance().openFile(extracted);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				
			}
			
		} else if (OPEN_THREAD_DUMP_COMMAND_ID.equals(event.getCommand().getId())) {
			
			DVTThreadDumpCollectorUIDelegate.INSTANCE.showPopUpDialog(DVTThreadDumpCollector.isRunning());
			
		}
		
		// The handler returns no result value.
		return null;
	}
	
}
