/*
 * Keeps a single shared helper for preprocessed (P) files and the generated (G) files made from
 * them, adding Eclipse workspace, debug and editor work on top of the per-project state in
 * PreprocUtilsCommon. Building the instance loads comment-scan contributors from an extension
 * point. Later calls use the project's P-to-G file map to list mapped files outside the project,
 * and to turn macro offsets from PreprocDiffManager into document positions. On save of a P file,
 * a named run configuration is looked up and gets the P and G paths as environment variables. It
 * may also get a refresh scope on the G file, and then it is launched.
 */
package ro.evvono.dvt.model.preproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.RefreshUtil;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;

import ro.evvono.dvt.buildconfig.Svp2SvDirectMap;
import ro.evvono.dvt.model.preproc.PreprocConstCommon.PreprocFileType;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.SimpleDVTNotification;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class PreprocUtils extends PreprocUtilsCommon {

	/**
	 * Private so that the holder below creates the only instance, and the contributor scan runs
	 * once, when that instance is first built.
	 */
	private PreprocUtils() {

		createCommentScanContributors();

	}

	/**
	 * Holder idiom: the JVM first initializes this nested class when getInstance reads INSTANCE,
	 * so creation is lazy and made thread-safe by class-initialization rules.
	 */
	private static class InstanceHolder {
		private static final PreprocUtils INSTANCE = new PreprocUtils();
	}

	public static PreprocUtils getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Returns null when the project has no P-to-G map or the chosen set is null, otherwise a list
	 * that may be empty. The set that is not compiled depends on the mode, matching
	 * shouldSkipCompilation. COMPILE_GENERATED skips P files (getAllSvps). Any other mode,
	 * including none, takes the G files (getAllSvs).
	 */
	public List<ParserPath> collectUncompiledAutoLinkFilePaths(IProject project) {

		Svp2SvDirectMap svp2SvDirectMap = getPToGMap(project);
		if (svp2SvDirectMap == null) {
			return null;
		}

		Set<String> uncompiledFilesSet;
		if (PreprocMode.COMPILE_GENERATED.equals(getPreprocMode(project))) {
			uncompiledFilesSet = svp2SvDirectMap.getAllSvps();
		} else {
			uncompiledFilesSet = svp2SvDirectMap.getAllSvs();
		}

		if (uncompiledFilesSet == null) {
			return null;
		}

		List<ParserPath> preprocAutoLinkFiles = new ArrayList<>();
		for (String uncompiledFilePath : uncompiledFilesSet) {

			if (uncompiledFilePath == null) {
				continue;
			}

			/*
			 * Keep only files located outside the project
			 */
			if (!isFileOutsideProject(project, uncompiledFilePath)) {
				continue;
			}

			preprocAutoLinkFiles.add(new ParserPath(uncompiledFilePath));
		}

		return preprocAutoLinkFiles;
	}

	/**
	 * Plain prefix test against the project's OS location string. With the project at /work/proj,
	 * /work/proj/a.svp counts as inside and /ext/lib/b.svp as outside.
	 */
	private boolean isFileOutsideProject(IProject project, String filePath) {

		return !(filePath.startsWith(project.getLocation().toOSString()));
	}

	/**
	 * Adds one position per macro to the category for this file type, at offset startOffset with
	 * length endOffset minus startOffset. A null macro list adds nothing. A failure on one
	 * position is logged and the remaining macros are still added.
	 */
	public void addDocumentPositions(IDocument document, String pFilePath, PreprocFileType fileType) {

		String positionCategory = PreprocConst.getPositionCategory(fileType);

		List<PreprocMacro> preprocMacros = PreprocDiffManager.INSTANCE.getPreprocMacros(pFilePath);

		if (preprocMacros == null) {
			return;
		}

		for (PreprocMacro preprocMacro : preprocMacros) {
			int startOffset = preprocMacro.getStartOffset(fileType);
			int endOffset = preprocMacro.getEndOffset(fileType);

			/*
			 * Skip empty positions in G files
			 */
			if (endOffset == startOffset && (fileType == PreprocFileType.G_FILE)) {
				continue;
			}

			try {
				DVTDocumentUtils.addDocumentPosition(document, positionCategory,
						new DVTPosition(startOffset, endOffset - startOffset));
			} catch (Exception e) {

				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * Reached through resolveRunOnSave, so the project has a wrapper and a non-empty config name.
	 * If resolving the tool throws, the user gets a notification and the method returns, because
	 * runConfigOnSave stays null.
	 */
	@Override
	protected void doRunOnSave(DVTEditor editor) {

		IProject project = editor.getProject();

		String runConfigOnSaveString = getPreprocCompilationWrapper(project).getRunOnSaveConfig();

		ILaunchConfigurationWorkingCopy runConfigOnSave = null;

		try {
			runConfigOnSave = resolveRunOnSaveTool(runConfigOnSaveString);
		} catch (Exception e) {

			new SimpleDVTNotification(editor, SWT.HORIZONTAL, "PVerilog")
					.setText("Run on save error: " + e.getMessage()).create();
		}

		if (runConfigOnSave == null) {
			return;
		}

		try {
			// The null is cast so the Map overload of getAttribute is chosen as the default.
			Map<String, String> env = runConfigOnSave.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES,
					(Map<String, String>) null);

			if (env == null) {
				env = new HashMap<>();
			}

			// The external tool reads the saved P file path and its first mapped G file path, as
			// given by getGPath, from these variables.
			String pFilePath = editor.getParserPath().getCanonicalPath();

			env.put("DVT_PVERILOG_P_FILE", pFilePath);

			String gFilePath = getGPath(pFilePath, project);
			env.put("DVT_PVERILOG_G_FILE", gFilePath);

			runConfigOnSave.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, env);

			// A refresh scope is added only when the configuration has none, so a scope set by the
			// user is kept. The default refreshes just the G file after the launch, so the
			// workspace sees the regenerated output.
			String refreshScopeVal = runConfigOnSave.getAttribute(RefreshUtil.ATTR_REFRESH_SCOPE, "");

			if (refreshScopeVal.isEmpty()) {

				IFile gFile = DVTFileUtils.getInstance().findProjectFile(project, gFilePath);
				if (gFile != null) {

					runConfigOnSave.setAttribute(RefreshUtil.ATTR_REFRESH_SCOPE,
							RefreshUtil.toMemento(new IResource[] { gFile }));
				}
			}

		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(
					"PVlog run on save: Unable to set path variables (DVT_PVERILOG_P_FILE, DVT_PVERILOG_P_FILE)", e);
		}

		// Records that a run-on-save was launched while the project is in G mode. Other code reads
		// it through getPerformedRunOnSaveGMode and clears it through the setter.
		if (PreprocMode.COMPILE_GENERATED == pvlogProjectModes.get(project)) {
			performedRunOnSaveGMode = true;
		}

		// Launches even when setting the environment failed and was logged above.
		DebugUITools.launch(runConfigOnSave, ILaunchManager.RUN_MODE);
	}

	/**
	 * Each element named pvlogCommentScanContributor is built from its class attribute. Elements
	 * with any other name are logged and skipped. Objects that do not implement
	 * IPVlogCommentScanContributor are ignored. Because the catch sits outside both loops, a
	 * CoreException from createExecutableExtension stops the rest of the scan.
	 */
	private void createCommentScanContributors() {

		try {

			IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
					.getExtensionPoint("ro.evvono.dvt.pvlogCommentScanContributor");

			if (extensionPoint == null) {
				return;
			}

			for (IExtension extension : extensionPoint.getExtensions()) {

				if (extension == null) {
					continue;
				}

				for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {

					if (configurationElement == null) {
						continue;
					}

					if (!"pvlogCommentScanContributor".equals(configurationElement.getName())) {

						DVTLogger.INSTANCE.logError(new Exception("Invalid element: " + configurationElement
								+ "for extension point: " + "ro.evvono.dvt.pvlogCommentScanContributor"));

						continue;
					}

					Object executable = configurationElement.createExecutableExtension("class");

					if (executable instanceof IPVlogCommentScanContributor) {
						// addCommentScanContributor keeps the first contributor for each language,
						// so a later one for the same language is dropped.
						addCommentScanContributor((IPVlogCommentScanContributor) executable);
					}
				}
			}

		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public String getEditorId() {
		return "ro.evvono.vlogdt.ui.editor.VlogEditor";
	}

	/**
	 * A null or empty name returns null without throwing. Otherwise names are compared
	 * case-insensitively and the loop does not break, so with several matches the last one wins. A
	 * CoreException is logged and then reported as "does not exist". A configuration that cannot
	 * run in run mode also throws.
	 */
	public ILaunchConfigurationWorkingCopy resolveRunOnSaveTool(String runConfigName) throws Exception {

		if (runConfigName == null || runConfigName.isEmpty()) {
			return null;
		}

		ILaunchConfigurationWorkingCopy result = null;

		try {

			ILaunchConfiguration[] launchConfigurations = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurations();

			if (launchConfigurations == null || launchConfigurations.length == 0) {
				throw new Exception("Run configuration '" + runConfigName + "' does not exist.");
			}

			for (ILaunchConfiguration config : launchConfigurations) {
				if (config != null && config.getName().equalsIgnoreCase(runConfigName)) {
					result = config.getWorkingCopy();
				}
			}

		} catch (CoreException e) {

			DVTLogger.INSTANCE.logError(e);
		}

		if (result == null) {
			throw new Exception("Run configuration '" + runConfigName + "' does not exist.");
		}

		if (!result.supportsMode(ILaunchManager.RUN_MODE)) {
			throw new Exception("Run configuration '" + runConfigName + "' does not support run mode.");
		}

		return result;
	}
}
