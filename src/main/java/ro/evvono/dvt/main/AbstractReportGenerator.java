package ro.evvono.dvt.main;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Subclasses must set freeMarkerConfig before setTemplatePath or generateReport, since both use it
 * directly.
 */
public abstract class AbstractReportGenerator {
	/**
	 * Root of the freemarker config
	 */
	protected Configuration freeMarkerConfig;
	/**
	 * The path to be used as the template to generate the report
	 */
	protected String templatePath;
	/**
	 * The folder where custom reports are written.
	 */
	protected String customReportLocation;
	/**
	 * The folder where normalized logs are written.
	 */
	protected String normalizedLogLocation;

	/**
	 * Override this function to add necessary variables to the root
	 *
	 * @return Root object to be used with freemarker
	 */
	public abstract Map<String, Object> createRootModel();

	/**
	 * Generates a report based on the freemarker template
	 *
	 * @param root              Root object to be used with freemarker
	 * @param isNormalizedLog   If you want to generate a normalized log or not
	 * @return If the report was successfully generated or not
	 */
	public boolean generateReport(Map<String, Object> root, boolean isNormalizedLog) {
		return generateReport(0, root, isNormalizedLog);
	}

	/**
	 * Generates a report based on the freemarker template
	 *
	 * @param rerunNo           The number of the rerun, used for appending no at the generated file. 0 appends no number
	 * @param root              Root object to be used with freemarker
	 * @param isNormalizedLog   If you want to generate a normalized log or not
	 * @return If the report was successfully generated or not
	 */
	public boolean generateReport(int rerunNo, Map<String, Object> root, boolean isNormalizedLog) {
		boolean success = true;
		Template temp = null;
		File templateFile = new File(templatePath);
		try {
			// The template is looked up by its file name only, relative to the loading root chosen
			// in setTemplatePath.
			temp = freeMarkerConfig.getTemplate(templateFile.getCanonicalFile().getName());
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError("ERROR: Can't read template '" + templateFile.getAbsolutePath() + "': "
					+ e.getMessage());
			success = false;
		}

		// A failed lookup has already been logged, so the method just reports failure.
		if (temp == null) {
			return false;
		}

		// Template errors are rethrown so they reach the TemplateException handler below instead
		// of being written into the report.
		temp.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		// Write output to the report file
		try (OutputStream bos = new BufferedOutputStream(new FileOutputStream(getReportFileName(rerunNo, isNormalizedLog)));
				Writer out = new BufferedWriter(new OutputStreamWriter(bos))) {
			temp.process(root, out);
			out.flush();
		} catch (TemplateException e) {
			DVTLogger.INSTANCE.logError("ERROR: Custom report template has errors:\n" + e.getMessage() + "\n"
					+ e.getFTLInstructionStack());
			success = false;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError("ERROR: Can't write custom report: " + e.getMessage());
			success = false;
		}

		return success;
	}

	/**
	 * Gets the report file name which this template generated with no no appended.
	 *
	 * @param isNormalizedLog If you want to generate a normalized log or not
	 * @return Generated report file name
	 */
	public String getReportFileName(boolean isNormalizedLog) {
		return getReportFileName(0, isNormalizedLog);
	}

	/**
	 * @param templatePath The path to be used as the template to generate the report
	 * @param templateLocationClass The class location of the template (freemarker configuration).
	 */
	public void setTemplatePath(String templatePath, Class<?> templateLocationClass) {
		try {
			// With a class given, templates are loaded from the classpath and templatePath is used
			// only for its name.
			if (templateLocationClass != null) {
				// Following setClassForTemplateLoading() replace the setDirectoryForTemplateLoading
				freeMarkerConfig.setClassForTemplateLoading(templateLocationClass, "");
			} else {
				File templateFile = new File(templatePath);
				// Canonicalizing resolves relative paths so that a bare file name still has a
				// parent directory.
				File parent = templateFile.getCanonicalFile().getParentFile();

				if (parent == null) {
					throw new IOException(
							"Can't find parent directory of the template file: " + templateFile.getName() + "!");
				}

				freeMarkerConfig.setDirectoryForTemplateLoading(parent);
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError("ERROR: Can't write custom report: " + e.getMessage());
		}
		// Stored even when setting the loading root failed, so a later generateReport logs its own
		// read error.
		this.templatePath = templatePath;
	}

	/**
	 * Gets the report file name which this template generated - the path should be fully qualified
	 * The template's last extension is dropped, e.g. "/folder/NAME.custom.report.ftl" -> "report_folder/NAME.custom{no}.report";
	 * a template without extension gets ".custom{no}.report" appended. When no = 0 no number is appended.
	 *
	 * @param rerunNo The number of the rerun, used for appending no at the generated file. 0 appends no number
	 * @param isNormalizedLog   If you want to generate a normalized log or not
	 * @return Generated report file name
	 */
	public String getReportFileName(int rerunNo, boolean isNormalizedLog) {
		IPath recentPathToReportLocation;

		// Normalized logs go to normalizedLogLocation only when it is set; otherwise they fall
		// back to the custom report folder.
		if (isNormalizedLog && normalizedLogLocation != null) {
			recentPathToReportLocation = Path.fromOSString(normalizedLogLocation);
		} else {
			// An empty location leaves the file name relative to the working directory.
			recentPathToReportLocation = Path.fromOSString(customReportLocation == null ? "" : customReportLocation);
		}

		IPath templateLocationPath = Path.fromOSString(this.templatePath);
		String fileExtensionLastOccurrence = templateLocationPath.getFileExtension();
		String reportFilename = "";
		String tempFileExtension;
		IPath tempTemplateLocationPath;

		// Example with rerunNo 0: "a.custom.report.ftl" becomes "a.custom.report"; "a" becomes
		// "a.custom.report".
		if (rerunNo == 0) {
			if (fileExtensionLastOccurrence != null && !fileExtensionLastOccurrence.isEmpty()) {
				reportFilename = templateLocationPath.removeFileExtension().lastSegment();
			} else {
				reportFilename = templateLocationPath.addFileExtension("custom.report").lastSegment();
			}
		} else {
			// Example with rerunNo 2: "a.custom.report.ftl" becomes "a.custom2.report"; "a"
			// becomes "a.custom2.report".
			if (fileExtensionLastOccurrence != null && !fileExtensionLastOccurrence.isEmpty()) {
				tempTemplateLocationPath = templateLocationPath.removeFileExtension();
				tempFileExtension = tempTemplateLocationPath.getFileExtension();
				reportFilename = tempTemplateLocationPath.removeFileExtension().lastSegment() + rerunNo;
				// The rerun number goes before the inner extension, which is kept
				if (tempFileExtension != null && !tempFileExtension.isEmpty())
					reportFilename += "." + tempFileExtension;
			} else {
				reportFilename = templateLocationPath.addFileExtension("custom" + rerunNo + ".report").lastSegment();
			}
		}

		if (recentPathToReportLocation != null)
			return recentPathToReportLocation.append(reportFilename).toOSString();
		else
			return reportFilename;
	}

	/**
	 * Creates report folder using a given template path
	 */
	public static boolean createReportFolder(String customReportLocation, String templatePath) {
		// A null template path means there is nothing to name the report after.
		if (templatePath == null) {
			return false;
		}

		File reportFolder = null;
		if (customReportLocation != null)
			reportFolder = new File(customReportLocation);

		IPath templateLocationPath = Path.fromOSString(templatePath);
		String fileExtensionLastOccurrence = templateLocationPath.getFileExtension();

		String reportFilename = "";
		// The name is derived like getReportFileName with rerunNo 0, so the file created here is
		// the one generated later.
		if (fileExtensionLastOccurrence != null && !fileExtensionLastOccurrence.isEmpty()) {
			reportFilename = templateLocationPath.removeFileExtension().lastSegment();
		} else {
			reportFilename = templateLocationPath.addFileExtension("custom.report").lastSegment();
		}

		// A null customReportLocation makes this path relative to the working directory.
		File reportPath = new File(customReportLocation, reportFilename);
		return writeCustomReportFolder(reportFolder, reportPath, AbstractReportGenerator::errorHandler);
	}

	/**
	 * Writes custom report location based on the given folder and file path - folder can be null
	 */
	public static boolean writeCustomReportFolder(File reportFolder, File reportFile, Consumer<String> errorHandler) {
		if (reportFolder != null) {
			// mkdirs also creates missing parents; any failure, including a file in the way, stops
			// before the report file is touched.
			if (!reportFolder.exists() && !reportFolder.mkdirs()) {
				errorHandler.accept("ERROR: Can't create report directory '" + reportFolder.getAbsolutePath() + "'!");
				return false;
			} else if (!reportFolder.isDirectory()) {
				errorHandler.accept("ERROR: Can't create report directory '" + reportFolder.getAbsolutePath()
						+ "', it is an existing file!");
				return false;
			} else if (!reportFolder.canWrite()) {
				errorHandler.accept("ERROR: Can't create report directory '" + reportFolder.getAbsolutePath()
						+ "', it exists and has no write access!");
				return false;
			}
		}

		// A new empty file is created to check that the location is writable.
		if (!reportFile.exists()) {
			try {
				boolean created = reportFile.createNewFile();

				if (created) {
					return true;
				} else {
					errorHandler.accept("ERROR: Can't create custom report file '" + reportFile.getAbsolutePath() + "'!");
					return false;
				}
			} catch (IOException e) {
				errorHandler.accept("ERROR: Can't create custom report file '" + reportFile.getAbsolutePath() + "'!");
				return false;
			}
		} else {
			// An existing report is deleted rather than created again, so on this path the method
			// returns true with no file in place.
			errorHandler.accept("WARNING: Custom report file '" + reportFile.getAbsolutePath()
					+ "' exists, contents will be overwritten!");
			try {
				DVTFileUtils.getInstance().removeRecursive(reportFile.toPath());
				return true;
			} catch (IOException e) {
				errorHandler.accept("ERROR: Can't remove existing custom report file '" + reportFile.getAbsolutePath()
						+ "'!");
				return false;
			}
		}
	}

	/**
	 * Default error sink used by createReportFolder; warnings are logged as errors too.
	 */
	public static void errorHandler(String msg) {
		DVTLogger.INSTANCE.logError(msg);
	}
}
