/*
 * Decides whether a selected Verissimo HTML report may be imported for the current build
 * configuration, and leaves the dialogs, path comparison, report opening and fallback check to
 * subclasses. checkReport reads the report's first line. Merge and diff reports are refused and
 * opened instead, a line accepted by isBuildConfigCompatible (or any line when isFromCLI is set)
 * passes, and any other outcome goes to platformSpecificCheckReport.
 */
package ro.evvono.dvt.linter.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public abstract class LinterHTMLReportHandlerCommon {

	protected abstract boolean isBuildConfigCompatible(String inputLine, String fullPath);
	protected abstract boolean showBuildFileErrorDialog(String message);
	protected abstract void showBuildFileErrorBlockingDialog(String message);
	protected abstract void openHTMLReportWrapper(String htmlReportLocation, int hitsCount);
	protected abstract Boolean platformSpecificCheckReport(File reportFile, IFile buildConfigIFile, IPath filePath);

	/**
	 * True lets the import proceed; wherever a dialog result is returned, true means the user
	 * chose to continue despite the problem.
	 */
	protected Boolean checkReport(final File reportFile, final IFile buildConfigIFile, final IPath filePath, boolean isFromCLI) {
		String fullPath = null;
		// Without a resolvable active build file there is nothing to compare against, so the
		// report is not read at all.
		if (buildConfigIFile != null && buildConfigIFile.getLocation() != null) {
			fullPath = buildConfigIFile.getLocation().toOSString();
		} else {
			return showBuildFileErrorDialog("Unable to identify the active build file for the selected project.");
		}

		if (reportFile.exists() && reportFile.canRead()) {
			String inputLine = null;

			try (BufferedReader br = new BufferedReader(new FileReader(reportFile))) {
				inputLine = br.readLine();
				if (inputLine == null || inputLine.isEmpty()) {
					return showBuildFileErrorDialog("This Verissimo HTML report might be generated with an older version.");
				} else if (inputLine.equals("Merge report")) {
					//importing merge reports is not supported. Notify the user about it
					showBuildFileErrorBlockingDialog("Importing a Verissimo merge report is not allowed");
					// Opens the directory that holds the report, with a hit count of 0, so the
					// hit-count warning is never triggered.
					openHTMLReportWrapper(filePath.toFile().getParent(), 0);
					return false;
				} else if (inputLine.equals("Diff report")) {
					//importing diff reports is not supported. Notify the user about it
					showBuildFileErrorBlockingDialog("Importing a Verissimo diff report is not allowed");
					openHTMLReportWrapper(filePath.toFile().getParent(), 0);
					return false;
				} else if ((isFromCLI || isBuildConfigCompatible(inputLine, fullPath))) {
					return true;
				}
			} catch (IOException e) {
				/* noop */
			}
		} else {
			return showBuildFileErrorDialog("Unable to access the selected Verissimo HTML report file.");
		}

		// Reached when the first line matches no case above or reading the report failed.
		return platformSpecificCheckReport(reportFile, buildConfigIFile, filePath);
	}
}
