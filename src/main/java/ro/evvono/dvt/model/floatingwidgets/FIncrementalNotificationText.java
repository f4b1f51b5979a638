/*
 * Collects the reasons the database is out of date from dirty-resource notifications and turns
 * them into multi-line notification text. addFileName sorts each resource by its runtime type and
 * its reason into per-category name sets, flags, a counter, a library set and a map.
 * replaceOldFile carries entries over when a file is renamed, and removeReason and removeFileName
 * clear them again. updateHeaderText and setBuildCanceled rewrite the shared header buffer.
 * getMessage copies that header first and then appends one section for each non-empty category, in
 * a fixed order.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Collects the reasons why the database is out of date and builds the text of the incremental build notification.
 */

public class FIncrementalNotificationText {
	/**
	 * Header buffer rewritten in place by updateHeaderText and setBuildCanceled, whichever runs
	 * last wins; getMessage only reads it.
	 */
	private StringBuilder headerText = new StringBuilder();
	/**
	 * The file-name categories are HashSets, so a name added twice appears once and names are
	 * listed in hash order, not insertion order.
	 */
	private Set<String> maxLinesExceedFileNames = new HashSet<>(1);
	private Set<String> parseTimeoutFileNames = new HashSet<>(1);
	private Set<String> semanticTimeoutFileNames = new HashSet<>(1);
	private Set<String> elaborationFileNames = new HashSet<>(1);
	private Set<String> buildAutoDisabledFileNames = new HashSet<>(1);
	private Set<String> renamedFileNames = new HashSet<>(1);
	private Set<String> unexpectedFailureFileNames = new HashSet<>(1);
	private Set<String> changedMacros = new HashSet<>(1);
	/**
	 * Replaced as a whole by each precompiled-libraries resource instead of merged, so only the
	 * latest report is listed.
	 */
	private Set<String> outOfSyncPrecompiledLibraries = new LinkedHashSet<>(1);
	/**
	 * EnumMap iterates keys in enum declaration order, which fixes the order of the
	 * split-invocation lines in getMessage.
	 */
	private Map<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>> outOfSyncSplitInvocation = new EnumMap<>(
			SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.class);
	private boolean hasScriptingEditors;
	private boolean isActiveBuildConfigChanged;
	/**
	 * Non-zero means the too-many-files case was reported; only a FIncrementalDirtyProject
	 * resource sets it.
	 */
	private int noOfchangedFiles;

	/**
	 * Reads renamedFileNames, isActiveBuildConfigChanged and hasScriptingEditors, so it must run
	 * after the addFileName calls for the header to match them.
	 */
	protected void updateHeaderText(boolean disabledAutobuild, int noOfDirtyFiles) {
		headerText.setLength(0);
		// Example: autobuild on with 10 dirty files and none of the full-build triggers gives the
		// "(analyse changed files)." line, and 50 or more gives "(full build).". With autobuild
		// off and 0 dirty files only the turn-on prompt below is written.
		if (disabledAutobuild == false || noOfDirtyFiles != 0) {
			headerText.append(" Database is not up to date, update now");
			// if it is an incremental build of few files
			if (renamedFileNames.isEmpty() && isActiveBuildConfigChanged == false && hasScriptingEditors == false)
				headerText.append(noOfDirtyFiles < 50 ? " (analyse changed files)." : " (full build).");
			// renamed files, config changed or scripting editors
			else
				headerText.append(" (full build).");

			headerText.append(DVTStringUtil.LINE_SEPARATOR);
		}
		if (disabledAutobuild) {
			headerText.append(" Automatic build is turned off. Turn it on?")
				.append(DVTStringUtil.LINE_SEPARATOR);
		}
	}

	/**
	 * Type-specific resources are checked before the reason, so a macro, scripting-editor,
	 * precompiled-library or split-invocation resource never reaches the file categories whatever
	 * its reason. Macros accumulate across calls, while libraries and split-invocation data
	 * overwrite the previous report.
	 */
	protected void addFileName(FNotificationDirtyResource dirtyResource) {
		if (dirtyResource instanceof FIncrementalDirtyMacro) {
			FIncrementalDirtyMacro dirtyMacro = (FIncrementalDirtyMacro) dirtyResource;
			changedMacros.addAll(dirtyMacro.getDirtyMacros());
			return;
		}

		if (dirtyResource instanceof FDirtyScriptingEditorResource) {
			hasScriptingEditors = true;
			return;
		}

		if (dirtyResource instanceof FIncrementalDirtyPrecompiledLibraries) {
			FIncrementalDirtyPrecompiledLibraries dirtyPrecompiledLibraries = (FIncrementalDirtyPrecompiledLibraries) dirtyResource;
			// Use a LinkedHashSet to keep the libraries order
			outOfSyncPrecompiledLibraries = new LinkedHashSet<>(dirtyPrecompiledLibraries.getDirtyLibraries()
				.values());
			return;
		}

		if (dirtyResource instanceof FIncrementalDirtySplitInvocation) {
			FIncrementalDirtySplitInvocation dirtySplitInvocation = (FIncrementalDirtySplitInvocation) dirtyResource;
			outOfSyncSplitInvocation = new EnumMap<>(dirtySplitInvocation.getLibraryElements());
			return;
		}

		// A null reason drops through the TOO_MANY check and is discarded at the resource/reason
		// null check below.
		FNotificationDirtyReason reason = dirtyResource.getReason();
		if (FNotificationDirtyReason.TOO_MANY_FILES_CHANGED.equals(reason)) {
			if (dirtyResource instanceof FIncrementalDirtyProject) {
				// If the project reports 0 files, the counter stays 0 and areTooManyFilesChanged
				// remains false.
				noOfchangedFiles = ((FIncrementalDirtyProject) dirtyResource).getNOfFiles();
			}
			// we have more than threshold changed files, no need to process
			return;
		}

		// Only dirty files are processed further
		if (dirtyResource instanceof FIncrementalDirtyFile == false)
			return;

		FIncrementalDirtyFile dirtyFile = (FIncrementalDirtyFile) dirtyResource;
		IResource resource = dirtyFile.getResource();
		// This guard also keeps the switch below from receiving a null enum, which would throw
		// NullPointerException.
		if (resource == null || reason == null)
			return;
		// The flag is set before the path is read, so a build-config change counts even when its
		// path is empty.
		if (FNotificationDirtyReason.BUILD_CONFIG_CHANGED.equals(reason)) {
			isActiveBuildConfigChanged = true;
			return;
		}

		IPath path = resource.getProjectRelativePath();
		if (path == null)
			return;
		String fileName = path.toOSString();
		if (fileName == null || fileName.isEmpty())
			return;

		// Reasons without a case here, such as MACROS_CHANGED on a plain file, are silently
		// ignored.
		switch (reason) {
			case MAX_LINES_EXCEEDED: {
				maxLinesExceedFileNames.add(fileName);
				return;
			}
			case PARSE_TIMEOUT: {
				parseTimeoutFileNames.add(fileName);
				return;
			}
			case SEMANTIC_TIMEOUT: {
				semanticTimeoutFileNames.add(fileName);
				return;
			}
			case ELABORATION: {
				elaborationFileNames.add(fileName);
				return;
			}
			case BUILD_AUTO_DISABLED: {
				buildAutoDisabledFileNames.add(fileName);
				return;
			}
			case RENAME_FILE: {
				// replaceOldFile runs first so the old name is dropped from renamedFileNames
				// before the new one is added. Example: a.sv renamed to b.sv and then b.sv to c.sv
				// leaves only c.sv listed.
				replaceOldFile(dirtyFile, fileName);
				renamedFileNames.add(fileName);
				return;
			}
			case UNEXPECTED_EXCEPTION: {
				unexpectedFailureFileNames.add(fileName);
				return;
			}
			default:
				break;
		}
	}

	// replace the old file from the dirty list
	private void replaceOldFile(FNotificationDirtyResource dirtyFile, String newFileName) {
		if (dirtyFile instanceof FIncrementalRenamedDirtyFile == false)
			return;

		IFile oldFile = ((FIncrementalRenamedDirtyFile) dirtyFile).getOldFile();
		if (oldFile == null)
			return;

		IPath path = oldFile.getProjectRelativePath();
		if (path == null)
			return;

		String oldFileName = path.toOSString();
		if (oldFileName == null || oldFileName.isEmpty())
			return;

		// remove old file name and replace it in the reasons list
		if (maxLinesExceedFileNames.remove(oldFileName)) {
			maxLinesExceedFileNames.add(newFileName);
		}
		if (parseTimeoutFileNames.remove(oldFileName)) {
			parseTimeoutFileNames.add(newFileName);
		}
		if (semanticTimeoutFileNames.remove(oldFileName)) {
			semanticTimeoutFileNames.add(newFileName);
		}
		if (elaborationFileNames.remove(oldFileName)) {
			elaborationFileNames.add(newFileName);
		}
		if (buildAutoDisabledFileNames.remove(oldFileName)) {
			buildAutoDisabledFileNames.add(newFileName);
		}
		if (unexpectedFailureFileNames.remove(oldFileName)) {
			unexpectedFailureFileNames.add(newFileName);
		}
		// Only removed here; the caller adds the new name to renamedFileNames itself.
		renamedFileNames.remove(oldFileName);
	}

	/**
	 * reason must be non-null, because switching on a null enum throws NullPointerException.
	 * RENAME_FILE has no case of its own, so renamed names are cleared only by ANY.
	 */
	protected void removeReason(FNotificationDirtyReason reason) {
		switch (reason) {
			case MAX_LINES_EXCEEDED: {
				maxLinesExceedFileNames.clear();
				break;
			}
			case PARSE_TIMEOUT: {
				parseTimeoutFileNames.clear();
				break;
			}
			case SEMANTIC_TIMEOUT: {
				semanticTimeoutFileNames.clear();
				break;
			}
			case ELABORATION: {
				elaborationFileNames.clear();
				break;
			}
			case BUILD_AUTO_DISABLED: {
				buildAutoDisabledFileNames.clear();
				break;
			}
			case UNEXPECTED_EXCEPTION: {
				unexpectedFailureFileNames.clear();
				break;
			}
			case BUILD_CONFIG_CHANGED: {
				isActiveBuildConfigChanged = false;
				break;
			}
			case MACROS_CHANGED: {
				changedMacros.clear();
				break;
			}
			case TOO_MANY_FILES_CHANGED: {
				noOfchangedFiles = 0;
				break;
			}
			case PRECOMPILED_SOURCES_OUT_OF_SYNC: {
				outOfSyncPrecompiledLibraries.clear();
				break;
			}
			case SPLIT_INVOCATION_OUT_OF_SYNC: {
				outOfSyncSplitInvocation.clear();
				break;
			}
			// ANY leaves hasScriptingEditors, the precompiled-library set and the split-invocation
			// map untouched. Use setScriptingEditors or the specific reasons to clear them.
			case ANY: {
				this.maxLinesExceedFileNames.clear();
				this.parseTimeoutFileNames.clear();
				this.semanticTimeoutFileNames.clear();
				this.elaborationFileNames.clear();
				this.buildAutoDisabledFileNames.clear();
				unexpectedFailureFileNames.clear();
				this.renamedFileNames.clear();
				isActiveBuildConfigChanged = false;
				changedMacros.clear();
				noOfchangedFiles = 0;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Uses the same project-relative OS path form as addFileName, so names match only when both
	 * see the same resource path.
	 */
	protected void removeFileName(IResource file) {
		if (file == null)
			return;
		IPath path = file.getProjectRelativePath();
		if (path == null)
			return;
		String fileName = path.toOSString();
		if (fileName == null || fileName.isEmpty())
			return;
		// remove fileName from the first list that contains it
		if (maxLinesExceedFileNames.remove(fileName)) {
			return;
		}
		if (parseTimeoutFileNames.remove(fileName)) {
			return;
		}
		if (semanticTimeoutFileNames.remove(fileName)) {
			return;
		}
		if (elaborationFileNames.remove(fileName)) {
			return;
		}
		if (buildAutoDisabledFileNames.remove(fileName)) {
			return;
		}
		unexpectedFailureFileNames.remove(fileName);
	}

	/**
	 * Builds a fresh string on each call without changing any state. Each section is a separator,
	 * a title, one separator-prefixed line per entry and a trailing separator. Example:
	 * parseTimeoutFileNames {x.sv} adds separator, the timeout title, separator, "x.sv",
	 * separator.
	 */
	protected String getMessage() {
		StringBuilder message = new StringBuilder();

		message.append(this.headerText);
		if (isActiveBuildConfigChanged) {
			message.append(DVTStringUtil.LINE_SEPARATOR)
				.append("Active build configuration file changed.")
				.append(DVTStringUtil.LINE_SEPARATOR);
		}
		if (!maxLinesExceedFileNames.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR)
				.append("Incremental max lines exceeded for the following files: ");
			StringBuilder maxLinesExceedSb = new StringBuilder();
			maxLinesExceedFileNames.forEach(
					fileName -> maxLinesExceedSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			maxLinesExceedSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(maxLinesExceedSb);
		}
		if (!parseTimeoutFileNames.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR)
				.append("Incremental parsing timeout for the following files: ");
			StringBuilder parseTimeoutSb = new StringBuilder();
			parseTimeoutFileNames.forEach(
					fileName -> parseTimeoutSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			parseTimeoutSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(parseTimeoutSb);
		}
		if (!semanticTimeoutFileNames.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR)
				.append("Incremental semantic checking canceled for the following files: ");
			StringBuilder semanticTimeoutSb = new StringBuilder();
			semanticTimeoutFileNames.forEach(
					fileName -> semanticTimeoutSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			semanticTimeoutSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(semanticTimeoutSb);
		}
		if (!elaborationFileNames.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR)
				.append("Full elaboration recommended after changing the following files: ");
			StringBuilder elaborationSb = new StringBuilder();
			elaborationFileNames.forEach(
					fileName -> elaborationSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			elaborationSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(elaborationSb);
		}
		if (!buildAutoDisabledFileNames.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR).append("Changed files: ");
			StringBuilder buildAutoSb = new StringBuilder();
			buildAutoDisabledFileNames.forEach(
					fileName -> buildAutoSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			buildAutoSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(buildAutoSb);
		}
		if (!renamedFileNames.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR).append("Renamed files: ");
			StringBuilder renameFileSb = new StringBuilder();
			renamedFileNames.forEach(
					fileName -> renameFileSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			renameFileSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(renameFileSb);
		}
		if (!changedMacros.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR).append(
						"Changes of the following macro definitions could not be handled incrementally:");
			StringBuilder unexpectedFailureSb = new StringBuilder();
			// The lambda parameter is named fileName but holds a macro name here, and a library
			// name in the next section.
			changedMacros.forEach(
					fileName -> unexpectedFailureSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			unexpectedFailureSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(unexpectedFailureSb);
		}
		if (!outOfSyncPrecompiledLibraries.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR).append(
					"The following precompiled libraries are out of sync (source files changed):");
			StringBuilder unexpectedFailureSb = new StringBuilder();
			outOfSyncPrecompiledLibraries.forEach(
					fileName -> unexpectedFailureSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			unexpectedFailureSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(unexpectedFailureSb);
		}
		if (!outOfSyncSplitInvocation.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR).append(
					"Split invocation configuration is out of sync because of the following modules: ");
			StringBuilder libraryElementsMessage = new StringBuilder();
			// Example: REMOVED mapped to [a, b] gives "Removed library elements: a, b". Any key
			// other than REMOVED gets the added label.
			for (Map.Entry<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>> outOfSyncLibrary : outOfSyncSplitInvocation.entrySet()) {
				// Format the message
				String type;
				if (outOfSyncLibrary.getKey() == SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.REMOVED)
					type = "Removed library elements";
				else
					type = "Added library elements";
				List<String> libraryElements = outOfSyncLibrary.getValue();
				libraryElementsMessage.append(DVTStringUtil.LINE_SEPARATOR).append(type).append(": ")
					.append(String.join(", ", libraryElements));
			}
	
			libraryElementsMessage.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(libraryElementsMessage);
		}
		// Shown whenever addFileName recorded a non-zero count; the wording does not use the
		// stored number.
		if (areTooManyFilesChanged()) {
			message.append(DVTStringUtil.LINE_SEPARATOR)
				.append("More than 50 files have been changed since last build.")
				.append(DVTStringUtil.LINE_SEPARATOR);
		}
		if (hasScriptingEditors) {
			message.append(DVTStringUtil.LINE_SEPARATOR).append("Power format restore is not supported.")
				.append(DVTStringUtil.LINE_SEPARATOR);
		}
		if (!unexpectedFailureFileNames.isEmpty()) {
			message.append(DVTStringUtil.LINE_SEPARATOR)
				.append("Incremental build failed for the following files: ");
			StringBuilder unexpectedFailureSb = new StringBuilder();
			unexpectedFailureFileNames.forEach(
					fileName -> unexpectedFailureSb.append(DVTStringUtil.LINE_SEPARATOR).append(fileName));
			unexpectedFailureSb.append(DVTStringUtil.LINE_SEPARATOR);
			message.append(unexpectedFailureSb);
		}

		return message.toString();
	}

	/**
	 * Ten sizes in a fixed order that callers index by position, so reordering breaks them. The
	 * split-invocation entry counts message types, not library elements. The config-changed,
	 * too-many-files and scripting-editor flags are not included.
	 */
	public ArrayList<Integer> getFileCategoriesSizes() {
		return new ArrayList<>(
				Arrays.asList(
						maxLinesExceedFileNames.size(),
						parseTimeoutFileNames.size(),
						semanticTimeoutFileNames.size(),
						elaborationFileNames.size(),
						buildAutoDisabledFileNames.size(),
						renamedFileNames.size(),
						changedMacros.size(),
						outOfSyncPrecompiledLibraries.size(),
						outOfSyncSplitInvocation.size(),
						unexpectedFailureFileNames.size()));
	}

	public boolean isActiveBuildConfigChanged() {
		return isActiveBuildConfigChanged;
	}

	/**
	 * Any non-zero value counts, including a negative one.
	 */
	public boolean areTooManyFilesChanged() {
		if (noOfchangedFiles != 0)
			return true;
		return false;
	}

	/**
	 * A null project name returns before the header is cleared, so the earlier header stays.
	 * Otherwise the header is always marked as needing a full build.
	 */
	protected void setBuildCanceled(IBuildDoneListener.BuildFinishReason cancelReason, String projectName) {
		if (projectName == null)
			return;
		headerText.setLength(0);
		headerText.append(" Database is not up to date, update now")
			.append(" (full build).")
			.append(DVTStringUtil.LINE_SEPARATOR);
		// A reason not listed here writes no prefix, but the project name and the "cancelled by
		// user" ending are still appended. Example: RESTORE_CANCEL with "p" gives " The restore of
		// project 'p' was cancelled by user."
		if (IBuildDoneListener.BuildFinishReason.RESTORE_CANCEL == cancelReason)
			headerText.append(" The restore of project '");
		else if (IBuildDoneListener.BuildFinishReason.FULL_BUILD_CANCEL == cancelReason)
			headerText.append(" The full build of project '");
		else if (IBuildDoneListener.BuildFinishReason.PRECOMPILED_LIB_LOAD_CANCEL == cancelReason)
			headerText.append(" Fail to load precompiled database of project ");

		// Only the PRECOMPILED_LIB_LOAD_CANCEL prefix has no opening quote, matching its ending,
		// which has no closing quote.
		headerText.append(projectName);
		headerText
			.append(IBuildDoneListener.BuildFinishReason.PRECOMPILED_LIB_LOAD_CANCEL == cancelReason
					? " because DVT version changed. " : "' was cancelled by user.");
	}

	public boolean hasScriptingEditors() {
		return hasScriptingEditors;
	}

	/**
	 * The only way to reset this flag, because removeReason does not clear it.
	 */
	public void setScriptingEditors(boolean hasScriptingEditors) {
		this.hasScriptingEditors = hasScriptingEditors;
	}
}
