/*
 * Runs a Sphinx make build in the model's location directory and relays its output, progress and
 * exit status to the Specador monitor and console. runBuild returns at once for RST output;
 * otherwise it starts "make <format>" with stderr merged into stdout and reads the output line by
 * line. Each line is checked for cancellation, rewritten outside batch mode, used to detect the
 * writing phase, and then either printed to the project's build console or collected for the error
 * log. The exit code is then stored on the monitor, and failures are logged according to preview
 * and silent mode.
 */
package ro.evvono.dvt.specador.templates;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTProfilingUtils;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;

public class SphinxBuildRunner {

	private final SpecadorModel model;
	private final SpecadorProgressMonitor monitor;
	/**
	 * When true, progress advances by plain worked(1) steps, no sub-task labels are shown, no
	 * lines reach the console, and a failed build shows a fail message and logs the collected
	 * output.
	 */
	private final boolean silent;

	public SphinxBuildRunner(SpecadorModel model, SpecadorProgressMonitor monitor, boolean silent) {
		this.model = model;
		this.monitor = monitor;
		this.silent = silent;
	}

	/**
	 * Returns true for RST output or a zero exit code; cancellation, a failed license check, a
	 * non-zero exit and any exception all end in false.
	 */
	public boolean runBuild() {
		try {
			// No need to run Sphinx for .rst output
			if (model.getOutputFormat() == SpecadorModel.OutputFormat.RST) {
				return true;
			}

			String outputFormat = model.getOutputFormat().toConsole();
			// The output format string is the make target; on Windows make.bat is run through
			// cmd.exe, elsewhere make is run directly.
			List<String> command = DVTProfilingUtils.isWinOS()
					? Arrays.asList("cmd.exe", "/c", "make.bat", outputFormat)
					: Arrays.asList("make", outputFormat);

			ProcessBuilder processBuilder = new ProcessBuilder(command);
			processBuilder.directory(new File(model.getLocation()));
			// Merging stderr into stdout lets the single reader below see error lines too, and
			// leaves no second pipe unread that could fill and stall the process.
			processBuilder.redirectErrorStream(true);

			// Disable colored output when not in batch mode or when the language server is running
			if (!BuildConfigManager.isBatchMode() || DVTStartupConstants.isLSRunning.get()) {
				processBuilder.environment().put("NO_COLOR", "true");
			}

			Process process = processBuilder.start();

			if (!silent) {
				monitor.subTask("Sphinx - reading sources");
			}

			try (InputStream input = process.getInputStream()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String line;
				// Ensures the writing-phase progress step is counted once, however many "writing
				// output..." lines follow.
				boolean sphinxStartedWriting = false;
				// Stays true from a PDF hyper-reference warning header until the next blank line,
				// so the lines in between are kept off the console.
				boolean isInsideHyperRefWarning = false;

				StringBuilder generatedOutput = new StringBuilder();

				// Cancellation and the license are checked once per line read, so a stop is only
				// noticed when the process emits output.
				while ((line = reader.readLine()) != null) {
					if (monitor.isCanceled() || (!model.isPreviewMode()
							&& !SpecadorManager.checkLicense(model.getProject()))) {
						ProgressPrinter.INSTANCE.printProgressRaw(model.getProject(),
								SpecadorConstants.cancelGenerateDocumentation);
						process.destroy();
						return false;
					}

					// Outside batch mode, ERROR and WARNING lines are wrapped in Specador's
					// message formats before any further matching.
					if (!BuildConfigManager.isBatchMode()) {
						if (line.contains("ERROR: ")) {
							line = SpecadorConstants.getMessage(SpecadorConstants.errorMessage, line);
						}
						if (line.contains("WARNING: ")) {
							line = SpecadorConstants.getMessage(SpecadorConstants.warningMessage, line);
						}
					}

					// The first line that opens the output phase (HTML-style "writing output..."
					// or the LaTeX notice) advances the monitor once; the advance after the loop
					// makes two steps per build.
					if (!sphinxStartedWriting && (line.startsWith("writing output... [")
							|| line.startsWith("The LaTeX files are in build/latex."))) {
						if (silent) {
							monitor.worked(1);
						} else {
							monitor.workedSphinx();
							monitor.subTask("Sphinx - writing output");
						}
						sphinxStartedWriting = true;
					}

					if (model.isForPDF()) {
						// Filter out the excessive output inside "Hyper reference" warnings
						if (line.startsWith("LaTeX Warning: Hyper reference ")) {
							isInsideHyperRefWarning = true;
						} else if (line.isBlank()) {
							isInsideHyperRefWarning = false;
						}
					}

					// When not in silent mode and not inside a "Hyper reference" warning, print them to the main console
					if (!silent && !isInsideHyperRefWarning && !line.isBlank()) {
						DVTBuildConsoleRegistry.getConsole(model.getProject()).print(line);
					}
					// Aggregate them for the error log otherwise
					else {
						// Lines are appended without a separator, so the logged text runs them
						// together.
						generatedOutput.append(line);
					}

				}

				if (silent) {
					monitor.worked(1);
				} else {
					monitor.workedSphinx();
				}

				// waitFor is called only after the output stream is exhausted, so the process is
				// never blocked writing to an unread pipe while this thread waits.
				int exitCode = process.waitFor();
				monitor.setExitCode(exitCode);

				if (exitCode != 0) {
					// A preview build whose listener is no longer registered means the preview
					// view closed, so only the general log is written.
					if (model.isPreviewMode() && !SpecadorPreviewListener.INSTANCE.isRegistered()) {
						DVTLogger.INSTANCE.logError("Specador failed with exit code: " + exitCode
								+ ". HTML Preview view was closed before the build completed!");
					} else {
						if (!silent) {
							SpecadorManager.INSTANCE.logError(model.getProject(), new Exception(
									"Sphinx build failed with exit code: " + exitCode));
						} else {
							SpecadorManager.displayFailMessage("Specador failed with exit code: " + exitCode);
							DVTLogger.INSTANCE.logError(generatedOutput.toString());
						}
					}
					return false;
				}

				return true;
			} catch (Exception e) {
				SpecadorManager.INSTANCE.logError(model.getProject(),
						new Exception("Error reading Sphinx process output", e));
			}
		} catch (IOException e) {
			SpecadorManager.INSTANCE.logError(model.getProject(),
					new Exception("Failed to start Sphinx build process", e));
			monitor.setExitCode(1);
		} catch (Exception e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
			monitor.setExitCode(1);
		}
		return false;
	}

}
