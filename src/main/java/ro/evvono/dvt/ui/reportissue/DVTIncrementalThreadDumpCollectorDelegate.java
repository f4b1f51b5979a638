/*
 * Supplies the workspace side of incremental thread-dump collection. It measures how many
 * megabytes the profiling directory's incremental files take, and the base class passes that
 * number to the directory-size limiter. It also raises the report-issue floating notification
 * after a dump judged unique. The directory is resolved through the current project's workspace,
 * so a missing project or a directory outside the workspace yields a size of zero and nothing is
 * pruned.
 */
package ro.evvono.dvt.ui.reportissue;

import java.time.LocalDateTime;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyResource;
import ro.evvono.dvt.model.floatingwidgets.FReportIssueDirtyResource;
import ro.evvono.dvt.model.floatingwidgets.FReportIssueNotificationTracker;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;

class DVTIncrementalThreadDumpCollectorDelegate extends DVTIncrementalThreadDumpCollectorDelegateCommon {

	protected DVTIncrementalThreadDumpCollectorDelegate(LocalDateTime timestamp, String profilingDirectory) {
		super(timestamp, profilingDirectory);
	}

	@Override
	protected float computeDirectorySize(String profilingDirectory) {
		// Any missing link in the chain from current project to workspace container ends the
		// method with 0, which is below the 20 MB limit, so the limiter deletes nothing.
		IProject currentProject = DVTThreadDumpCollectorUIDelegate.getCurrentProject();
		if (currentProject == null) {
			return 0f;
		}

		IPath directoryPath = Path.fromOSString(profilingDirectory);
		if (directoryPath == null) {
			return 0f;
		}
		
		IWorkspace workspace = currentProject.getWorkspace();
		if (workspace == null) {
			return 0f;
		}
		
		IWorkspaceRoot workspaceRoot = workspace.getRoot();
		if (workspaceRoot == null) {
			return 0f;
		}
		
		// getContainerForLocation maps an OS file-system path to the workspace container at that
		// location, and gives null when no workspace container is there.
		IContainer container = workspaceRoot.getContainerForLocation(directoryPath);
        if (container == null) {
        	return 0f;
        }
        
        if (!container.exists()) {
        	return 0f;
        }

        // A one-element array lets the anonymous visitor add to a running total, since a captured
        // local would have to be effectively final.
        float[] directorySizeBytes = { 0f };

        try {
			container.accept(new IResourceProxyVisitor() {

				@Override
				public boolean visit(IResourceProxy proxy) throws CoreException {
					// Returning true for the container itself and for folders makes the visit
					// descend, so incremental files in subfolders are counted too.
					if (proxy.getType() != IResource.FILE) {
						return true;
					}
					
					String name = proxy.getName();
					if (name == null) {
						return false;
					}
					
					// Only names starting with the incremental prefix are counted, so unrelated
					// files in the directory never push the total toward the limit.
					if (!name.startsWith(INCREMENTAL_FILE_PREFIX)) {
						return false;
					}
										
					try {
						IResource resource = proxy.requestResource();
						if (resource == null) {
							return false;
						}
						
						IPath location = resource.getLocation();
						if (location == null) {
							return false;
						}
						
						String filePathString = location.toOSString();
						if (filePathString == null) {
							return false;
						}
						
						// The length comes from the local file-system store at the resource's
						// location. A failure on one file is logged and the walk goes on with the
						// rest.
						IFileStore store = EFS.getStore(location.toFile().toURI());
						if (store == null) {
							return false;
						}
						
						IFileInfo fileInfo = store.fetchInfo();
						if (fileInfo == null) {
							return false;
						}
						
						directorySizeBytes[0] += fileInfo.getLength();
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
			        
					// A file has no members, so false here only stops descent below it.
					return false;
				}
			}, IContainer.NONE);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
                
        // Converts bytes to megabytes: 31,457,280 bytes gives 30.0, which the limiter then
        // compares with its 20 MB threshold.
        return (directorySizeBytes[0] / 1024) / 1024;
	}
	
	@Override
	protected void handleFloatingNotification() {		
		// The dirty resource is registered for the current project before the report-issue widget
		// is repainted.
		FNotificationDirtyResource dirtyResource = new FReportIssueDirtyResource(FNotificationDirtyReason.INCREMENTAL_THREAD_DUMP_COLLECTED);
		FReportIssueNotificationTracker.INSTANCE.addDirtyResource(DVTThreadDumpCollectorUIDelegate.getCurrentProject(), dirtyResource);
		FWidgetFactory.INSTANCE.paint(true, FWidgetType.REPORT_ISSUE);		
	}
}
