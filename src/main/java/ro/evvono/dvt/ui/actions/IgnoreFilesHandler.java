/*
 * Adds the selected resources to the ignore list of the active build configuration. isEnabled and
 * execute both call initialize and then checkSelection with the resource context, then read the
 * inherited fResources, fProject and fErrorMessage. execute first stores the event's application
 * context in fEvaluationContext, which isEnabled needs to be non-null. It then builds one
 * skip-compile directive line per resource and passes the text, with the active configuration's
 * file under .dvt, to applyChangesFromUserInput. Only on Window.OK does it refresh that file in
 * the workspace and call popTriggerRebuild.
 */
package ro.evvono.dvt.ui.actions;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.window.Window;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Adds resources to the ignore files list of the active build configuration.
 */
public class IgnoreFilesHandler extends AddResourceToBuildConfigHandler {

	/**
	 * Each directive is preceded by this platform line separator, so the appended text starts with
	 * a line break rather than ending with one.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String IGNORE_DIRECTIVE = "+dvt_skip_compile+";
	/**
	 * Paths of resources that are not linked are written after this variable and a separator,
	 * which keeps them relative to the project location.
	 */
	private static final String PROJECT_LOC = new StringBuilder("$DVT_PROJECT_LOC").append(File.separator).toString();

	/**
	 * Sets the inherited context and messages; fBuildConfigPropertyName is later passed to
	 * popError and popTriggerRebuild.
	 */
	public void initialize() {
		fContext = AddResourceContext.RESOURCE;
		fAddedElements = "files";
		fBuildConfigPropertyName = "ignore file";

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.ui.actions.AddResourceToBuildConfigHandler#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		// In this class only execute assigns the context, so before the first execution the
		// handler reports itself disabled.
		if (fEvaluationContext == null) {
			return false;
		}
		initialize();
		checkSelection(fContext);
		if (fResources.isEmpty()) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ro.evvono.dvt.ui.actions.AddResourceToBuildConfigHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Stores the context first because checkSelection is run right after and isEnabled tests
		// this field.
		fEvaluationContext = (IEvaluationContext) event.getApplicationContext();
		initialize();
		checkSelection(fContext);
		// When a selection error was recorded, it is shown and nothing is written.
		if (fErrorMessage != null) {
			popError(fBuildConfigPropertyName);
			return null;
		}

		try {
			if (fResources == null || fResources.isEmpty() || fProject == null) {
				return null;
			}

			// Projects with none of these six natures are left unchanged and nothing is asked.
			if (!(fProject.hasNature("ro.evvono.vhdldt.VhdlNature") || fProject.hasNature("ro.evvono.edt.enature")
					|| fProject.hasNature("ro.evvono.slndt.slnnature") || fProject.hasNature("ro.evvono.msdldt.msdlnature")
					|| fProject.hasNature("ro.evvono.pssdt.pssnature") || fProject
						.hasNature("ro.evvono.vlogdt.VlogNature"))) {
				return null;
			}
			// the active build configuration file is located in the .dvt folder
			// and is named after the build configuration with a .build extension
			File dotDvtDir = new File(fProject.getLocation().toFile(), ".dvt");
			// The build file lives in the .dvt folder, so the folder is created when it is
			// missing.
			if (!dotDvtDir.exists()) {
				dotDvtDir.mkdir();
			}

			// The file name is the active build configuration's name plus .build.
			String bcfName = BuildConfigManager.getActiveBuildConfigName(fProject)
					+ ".build";

			File buildConfigFile = new File(fProject.getLocation().toFile(), new StringBuilder(".dvt/").append(bcfName)
					.toString());

			StringBuilder changes = new StringBuilder();

			for (IResource res : fResources) {
				String fPath = DVTFileUtils.getInstance().resolveAutoLinkPath(res).toOSString();

				// A resource whose resolved path string is empty adds no line.
				if (fPath == null || fPath.isEmpty()) {
					continue;
				}

				changes.append(new StringBuilder()
						.append(NEWLINE)
						.append(IGNORE_DIRECTIVE)
						.append(DVTFileUtils.getInstance().isLinked(res) ? fPath : new StringBuilder(PROJECT_LOC)
								.append(res.getProjectRelativePath().toOSString()).toString())
						.append(res instanceof IFolder ? new StringBuilder().append(File.separator).append("*")
								.toString() : "").toString());
			}

			// Any status other than Window.OK, such as a cancel, skips both the refresh and the
			// rebuild prompt.
			int insertStatus = applyChangesFromUserInput(buildConfigFile, changes.toString());

			if (insertStatus == Window.OK) {
				// refresh the project .dvt folder after the build configuration file is saved
				fProject.getProject().getFolder(".dvt").getFile(buildConfigFile.getName())
						.refreshLocal(IResource.DEPTH_ONE, null);

				// trigger rebuild after setting the changes
				popTriggerRebuild(fBuildConfigPropertyName);
			}

		} catch (OperationCanceledException ce) {
		} catch (Exception e) {
			// Other failures are logged; a cancellation is dropped silently by the clause above,
			// and the handler returns null in every case.
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
}
