package ro.evvono.dvt.ai;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.ai.model.params.OnDidSaveUserFileParams;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A singleton listening to deletions and content changes of the protect file,
 * which trigger a reparse of the protect rules, and to content changes of
 * files whose names end with '.ts', which are forwarded to the AI Core.
 */
public enum AIResourceChangeListener implements IResourceChangeListener {
	INSTANCE;

	/**
	 * Despite the name, this is a suffix; files whose names end with it are forwarded to the AI
	 * Core on save.
	 */
	private static final String AI_SNIPPET_OR_BLUEPRINT_FILE_PREFIX = ".ts";	
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
				return;
			}

			IResourceDelta delta = event.getDelta();
			if (delta == null) {
				return;
			}

			delta.accept(new IResourceDeltaVisitor() {
			  public boolean visit(IResourceDelta delta) throws CoreException {
				if (!(delta.getResource() instanceof IFile)) {
					return true;
				}

				IFile file = (IFile) delta.getResource();
				int kind = delta.getKind();
				int flags = delta.getFlags();
				boolean fileWasDeleted = (kind == IResourceDelta.REMOVED);
				boolean fileContentChanged = (kind == IResourceDelta.CHANGED
						&& ((flags & IResourceDelta.CONTENT) != 0));
				// The protect file is recognized by a suffix match on its OS path, so any file
				// whose path ends with the protect path counts.
				if (!fileWasDeleted && !fileContentChanged || file.getLocation() == null ||
					!file.getLocation().toOSString().endsWith(AIUtils.AI_PROTECT_FILE_PATH)) {
					// A '.ts' file with changed content is sent to the core only once the
					// AIManager future completes. If initialization failed, nothing is sent.
					if (fileContentChanged && file.getName().endsWith(AI_SNIPPET_OR_BLUEPRINT_FILE_PREFIX)) {
						AIManager.getInstance().thenAccept(aiManager -> {
							aiManager.getHost().getCore().onDidSaveUserFile(new OnDidSaveUserFileParams(file.getLocation().toOSString()));
						});
						return false;	// No need to continue.
					} else {
						return true;
					}
				}
				
				// On a delete there is no file, so the parse just clears the rules. The env-var
				// warning is shown only when the content changed.
				AIProtectManager.INSTANCE.parseProtectFile(fileContentChanged);	// Update the rules
				return false; // No need to continue.
			  }
			});

		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
