/*
 * Appends a waiver element to a waivers XML file, using either dialog values or, in test mode or
 * when no dialog data is given, values taken from a problem marker. addNewWaiverFromDialogData
 * gets the file from the subclass and saves unsaved changes to it. It then refreshes the file,
 * creates default content when it is missing or blank, and passes the text to addWaiver. addWaiver
 * inserts the new element before the closing waivers tag and writes the result back. Subclasses
 * supply file lookup, dialogs, creation and writing, and reapplyWaivers is called at the end.
 */
package ro.evvono.dvt.ui.problems;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public abstract class CreateWaiverFromProblemHandlerCommon extends AbstractHandler {

	/**
	 * Captures the first run of word characters after optional leading whitespace; for "
	 * unused_var x is never read", group 1 is "unused_var".
	 */
	private static final Pattern FIRST_WORD = Pattern.compile("\\s*(\\w+)");
	private static final String WAIVERS_CLOSING_TAG = "</waivers>";

	public void addNewWaiverFromDialogData(Map<String, Object> dialogData, IMarker marker) {

		IFile waiversFile = computeWaiversFile(dialogData);
		if (waiversFile == null) {
			return;
		}

		if (!saveWaiversFileIfDirty(waiversFile)) {
			// when the user make some choice(s) that involves waivers.xml
			// modification we
			// need to save the file (if modified) so we can overwrite it
			return;
		}

		try {
			// A depth-zero refresh syncs only this file with the disk, so the exists() check and
			// the read below see its current state.
			waiversFile.refreshLocal(IFile.DEPTH_ZERO, null);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (!waiversFile.exists()) {
			// the waivers did not exist yet
			createDefaultWaiversFile(waiversFile, false);

			// The subclass may still fail to create the file, so its existence is checked again
			// before any read.
			if (!waiversFile.exists()) {
				showFileCreationError();
				return;
			}
		}

		String currentContent = DVTFileUtils.getInstance().readFileContent(waiversFile.getLocation().toFile());

		if (currentContent.trim().isEmpty()) {
			// the waivers file for some unknown reason has an empty content
			createDefaultWaiversFile(waiversFile, true);
			currentContent = DVTFileUtils.getInstance().readFileContent(waiversFile.getLocation().toFile());
		}

		// The usePath and useMessage entries must be present, because they are unboxed into
		// addWaiver's boolean parameters.
		if (!isTestMode() && dialogData != null) {
			addWaiver(waiversFile, (String) dialogData.get("name"), (String) dialogData.get("severity"),
					(Boolean) dialogData.get("usePath"), (String) dialogData.get("path"),
					(Boolean) dialogData.get("useMessage"), (String) dialogData.get("message"),
					(String) dialogData.get("description"), currentContent);
		} else {
			// The waiver is named after the first word of the marker message and set to DISABLED,
			// matching both the resource's OS path and the full message; any exception is logged
			// and nothing is written.
			try {
				final String UNKNOWN_PROBLEM = "UNKNOWN_PROBLEM";

				String message = getMessageFromMarker(marker);
				String testName;
				String testSeverity;
				boolean testUsePath;
				String testPath;
				boolean testUseMessage;
				String testMessage;
				String testDescription;

				Matcher matcher = FIRST_WORD.matcher(message);
				if (matcher.find()) {
					testName = matcher.group(1);
				} else {
					testName = UNKNOWN_PROBLEM;
				}

				testSeverity = "DISABLED";
				testUsePath = true;
				testPath = marker.getResource().getLocation().toOSString();
				testUseMessage = true;
				testMessage = getMessageFromMarker(marker);
				testDescription = "";

				addWaiver(waiversFile, testName, testSeverity, testUsePath, testPath, testUseMessage, testMessage,
						testDescription, currentContent);

			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// Runs even when addWaiver returned early or logged a write failure.
		reapplyWaivers();
	}

	private void addWaiver(IFile waiversFile, String name, String severity, boolean usePath, String path,
			boolean useMessage, String message, String description, String currentContent) {
		StringBuilder sb = new StringBuilder(currentContent);
		// The first closing tag is the insertion point, so the new waiver becomes the last child;
		// if the tag is absent and the user declines the overwrite, nothing is written.
		int idxInsert = sb.indexOf(WAIVERS_CLOSING_TAG);
		if (idxInsert < 0) {
			if (!openCorruptedWaiversFileDialog(waiversFile))
				return;
			// we have the confirmation to overwrite the corrupted waivers file
			createDefaultWaiversFile(waiversFile, true);
			sb = new StringBuilder(DVTFileUtils.getInstance().readFileContent(waiversFile.getLocation().toFile()));
			idxInsert = sb.indexOf(WAIVERS_CLOSING_TAG);
		}

		// set values for waiver attributes
		name = name == null ? null : DVTStringUtil.escapeXMLString(name, true);
		// A null or blank path or message later clears its use flag, so that attribute is left out
		// of match; with both cleared, no match element is emitted.
		path = path == null ? "" : DVTStringUtil.escapeXMLString(path, true);
		message = message == null ? "" : DVTStringUtil.escapeXMLString(message, true);
		description = description == null ? "" : DVTStringUtil.escapeXMLString(description, false).trim();

		// set flags for waiver attributes
		if (path.trim().isEmpty()) {
			usePath = false;
		}
		if (message.trim().isEmpty()) {
			useMessage = false;
		}

		// build the waiver structure
		String waiverStructure = String.format("%s%s%s%s",

		"	<waiver name=\"%1$s\" severity=\"%2$s\">",

		description.isEmpty() ? "" : "\n		<description>%3$s" + "\n		</description>",

		(usePath || useMessage)
				? ("\n		<match" + (usePath ? " path=\"%4$s\"" : "") + (useMessage ? " message=\"%5$s\"" : "") + "/>")
				: "",

		"\n	</waiver>\n");

		// The template is built in two passes: the first format joins fixed pieces with positional
		// placeholders, and the second fills them. For example, with usePath true, useMessage
		// false and an empty description, the result is the waiver tag, a match with only path,
		// and the closing tag.
		String waiverContents = String.format(waiverStructure, name, severity, description, path, message);

		sb.insert(idxInsert, waiverContents);

		// write changes
		try {
			writeAndRefreshWaiversFile(waiversFile, sb.toString());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	// subclass extending this handler need to implement these methods

	protected abstract boolean openCorruptedWaiversFileDialog(IFile waiversFile);

	protected abstract void showFileCreationError();

	protected abstract void reapplyWaivers();

	protected abstract void createDefaultWaiversFile(IFile waiversFile, boolean forceContent);

	protected abstract IFile computeWaiversFile(Map<String, Object> parameters);

	protected abstract boolean saveWaiversFileIfDirty(IFile waiversFile);

	// this is needed in order to extract a waiver name from the message of the
	// problem
	protected abstract String getMessageFromMarker(IMarker marker) throws Exception;

	// write the waiver contents in the waivers file and refresh it
	protected abstract void writeAndRefreshWaiversFile(IFile waiversFile, String contents) throws Exception;

	/**
	 * When true, marker-derived values replace the dialog data.
	 */
	protected abstract boolean isTestMode();

}
