package ro.evvono.dvt.resourcemonitor;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.floatingwidgets.FMonitorDirtyResource;
import ro.evvono.dvt.model.floatingwidgets.FMonitorNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.utils.Utils;

/**
 * The DVT Resource Monitor: a background job that scans the directories of the open DVT projects
 * and reports, through the resource monitor floating notification, the directories that hold more
 * entries than the threshold or whose listing takes longer than the timeout (see the Resource
 * Monitor preference page). Directories left out by resource filters are not scanned. The scan
 * repeats periodically and after the resource filters change.
 */
public class DVTResourceMonitor extends Job {

	private static final String ENABLE = "ro.evvono.dvt.RESOURCE_MONITOR_ENABLE"; //$NON-NLS-1$
	private static final String TIMEOUT_ENABLE = "ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT_ENABLE"; //$NON-NLS-1$
	private static final String TIMEOUT = "ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT"; //$NON-NLS-1$
	private static final String THRESHOLD = "ro.evvono.dvt.RESOURCE_MONITOR_THRESHOLD"; //$NON-NLS-1$

	/** Time between two scans. */
	private static final long SCAN_PERIOD = 5 * 60 * 1000L;

	private static DVTResourceMonitor fInstance;

	private static IPropertyChangeListener fPreferenceListener;

	/** Set by {@link #stop(boolean, boolean)}: the job does not schedule itself again. */
	private volatile boolean fStopped;

	private DVTResourceMonitor() {
		super("DVT Resource Monitor"); //$NON-NLS-1$
		setSystem(true);
		setPriority(Job.DECORATE);
	}

	/**
	 * Created lazily as one job for the plugin. Synchronized so that two callers never create two
	 * jobs.
	 */
	private static synchronized DVTResourceMonitor getInstance() {
		if (fInstance == null) {
			fInstance = new DVTResourceMonitor();
		}
		return fInstance;
	}

	/**
	 * Starts the periodic scan (when enabled in the preferences) and follows the changes of the
	 * resource monitor preferences.
	 */
	public static synchronized void start() {
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		// The listener is added only once, however many times start is called.
		if (fPreferenceListener == null) {
			fPreferenceListener = event -> {
				String property = event.getProperty();
				if (ENABLE.equals(property) || TIMEOUT_ENABLE.equals(property) || TIMEOUT.equals(property)
						|| THRESHOLD.equals(property)) {
					restart();
				}
			};
			store.addPropertyChangeListener(fPreferenceListener);
		}
		restart();
	}

	/**
	 * Stops the scan.
	 * 
	 * @param clearResults also forget what the last scans found and close the notifications
	 * @param waitForStop return only once a running scan has ended
	 */
	public static void stop(boolean clearResults, boolean waitForStop) {
		DVTResourceMonitor monitor = getInstance();
		// Set before cancel, so a scan that still runs to its end does not schedule itself again.
		monitor.fStopped = true;
		monitor.cancel();
		if (waitForStop) {
			try {
				monitor.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (clearResults) {
			FMonitorNotificationTracker.INSTANCE.clear();
			disposeNotifications();
		}
	}

	/**
	 * Called after the resource filters of a project were changed and the project refreshed.
	 * 
	 * @param rescan scan again now, since the directories the filters now leave out are no longer
	 *            a problem
	 */
	public static void resourceFiltersUpdated(boolean rescan) {
		if (rescan) {
			restart();
		}
	}

	private static void restart() {
		DVTResourceMonitor monitor = getInstance();
		// cancel drops a waiting scan and asks a running one to stop. schedule then queues a fresh
		// scan with no delay.
		monitor.cancel();
		// When disabled, the job is marked stopped so a scan still running does not reschedule,
		// and the notifications are dropped.
		if (!isEnabled()) {
			monitor.fStopped = true;
			FMonitorNotificationTracker.INSTANCE.clear();
			disposeNotifications();
			return;
		}
		monitor.fStopped = false;
		monitor.schedule();
	}

	private static boolean isEnabled() {
		DVTPlugin plugin = DVTPlugin.getDefault();
		return plugin != null && plugin.getPreferenceStore().getBoolean(ENABLE);
	}

	@Override
	protected IStatus run(IProgressMonitor progressMonitor) {
		if (!isEnabled()) {
			return Status.OK_STATUS;
		}
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		int threshold = store.getInt(THRESHOLD);
		// The timeout preference is in seconds, so 10 becomes 10000 ms. With the timeout off,
		// Long.MAX_VALUE means a listing never times out.
		long timeoutMillis = store.getBoolean(TIMEOUT_ENABLE) ? store.getInt(TIMEOUT) * 1000L : Long.MAX_VALUE;

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		// a cancelled scan leaves its findings in progress; they must not mix into this one
		for (IProject project : projects) {
			FMonitorNotificationTracker.INSTANCE.removeDirtyResources(project);
		}
		for (IProject project : projects) {
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			if (!project.isOpen() || !Utils.hasDvtNature(project)) {
				continue;
			}
			scan(project, project, threshold, timeoutMillis, progressMonitor);
		}
		// A cancelled scan returns before reporting or rescheduling itself.
		if (progressMonitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// Notifications are painted or disposed on the UI thread, and only while the display is
		// alive.
		FMonitorNotificationTracker.INSTANCE.onMonitorDone();
		if (FMonitorNotificationTracker.INSTANCE.isDirty()) {
			Display display = Display.getDefault();
			if (!display.isDisposed()) {
				display.asyncExec(() -> FWidgetFactory.INSTANCE.paint(false, FWidgetType.RESOURCE_MONITOR));
			}
		} else {
			disposeNotifications();
		}

		// The next scan starts SCAN_PERIOD (5 minutes) after this one ends, unless stop or a
		// disabled preference has set fStopped.
		if (!fStopped) {
			schedule(SCAN_PERIOD);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Lists the directory of the container and, unless it is flagged, goes on with its sub-folders
	 * that the workspace holds (so folders left out by the resource filters are skipped). The
	 * project directory itself is never flagged.
	 */
	private void scan(IProject project, IContainer container, int threshold, long timeoutMillis,
			IProgressMonitor progressMonitor) {
		if (progressMonitor.isCanceled()) {
			return;
		}
		IPath location = container.getLocation();
		if (location == null) {
			return;
		}
		Path directory = Paths.get(location.toOSString());
		long start = System.currentTimeMillis();
		int count = 0;
		boolean timedOut = false;
		try (DirectoryStream<Path> entries = Files.newDirectoryStream(directory)) {
			// Only the number of entries matters, so the entries are counted without being read.
			for (@SuppressWarnings("unused") Path entry : entries) {
				count++;
				// Elapsed time is checked once per entry, so one slow entry can exceed the timeout
				// before it is noticed.
				if (System.currentTimeMillis() - start > timeoutMillis) {
					timedOut = true;
					break;
				}
				// A cancelled scan leaves without reporting this directory.
				if (progressMonitor.isCanceled()) {
					return;
				}
			}
		} catch (IOException e) {
			// unreadable or vanished directory: nothing to report
			return;
		}
		// The project directory is never flagged. If its own listing timed out, its sub-folders
		// are not scanned either.
		if (container != project) {
			String relativePath = container.getProjectRelativePath().toOSString();
			if (timedOut) {
				// Seconds spent listing: 12500 ms gives 12.5.
				float seconds = (System.currentTimeMillis() - start) / 1000f;
				FMonitorNotificationTracker.INSTANCE.addDirtyResource(project,
						new FMonitorDirtyResource(directory, relativePath, FNotificationDirtyReason.DIRECTORY_TIMEOUT, seconds));
				// A flagged directory is not descended into.
				return;
			}
			// Strictly more than the threshold: with a threshold of 1000, 1000 entries pass and
			// 1001 are flagged.
			if (count > threshold) {
				FMonitorNotificationTracker.INSTANCE.addDirtyResource(project, new FMonitorDirtyResource(directory,
						relativePath, FNotificationDirtyReason.DIRECTORY_CHILDREN_COUNT, count));
				return;
			}
		} else if (timedOut) {
			return;
		}
		try {
			// members() lists only what the workspace holds, so folders left out by resource
			// filters are skipped.
			for (IResource member : container.members()) {
				if (member instanceof IContainer) {
					scan(project, (IContainer) member, threshold, timeoutMillis, progressMonitor);
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private static void disposeNotifications() {
		Display display = Display.getDefault();
		if (!display.isDisposed()) {
			display.asyncExec(() -> FWidgetFactory.INSTANCE.disposeAll(FWidgetType.RESOURCE_MONITOR));
		}
	}
}
