/*
 * Implements the createProjectFromTemplate command. It checks that the argument after the command
 * name is a writable target location and that the -template option names an existing directory. It
 * then prepares a TemplateProjectWizard with both paths and opens it in a dialog. Each check
 * throws DVTCliException on failure, so bad input never creates a wizard. The dialog opens later
 * on the UI thread, so handle returns before the user finishes the wizard and writes nothing to
 * the result.
 */
package ro.evvono.dvt.cli;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.wizards.templates.TemplateProjectWizard;

/**
 * Single class that provides "createProjectFromTemplate" command to DVT command line (
 * {@link DVTCliHandlerV1}).
 */
public class ProjectFromTemplate extends AbstractCliHandlerDelegate {

	@Override
	public String getCommandName() {
		return "createProjectFromTemplate";
	}

	@Override
	public void handle(IProgressMonitor monitor, final DVTCliHandlerV1.ResultBuilder result, String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {

		List<String> args = new ArrayList<>(Arrays.asList(commandLine.getArgs()));
		// getArgs holds the command name first, so after it is removed the target path is at index
		// 0; for "createProjectFromTemplate /work/p -template /t" the list becomes ["/work/p"].
		args.remove(0); // drop the command name
		if (args.isEmpty()) {
			throw new DVTCliException("You did not specify the project location. It has to be the first parameter.");
		}
		String targetPath = args.get(0);

		if (targetPath == null || targetPath.isEmpty()) {
			throw new DVTCliException("Invalid target location.");
		}

		File targetFile = new File(targetPath);
		// File.canWrite is false for a path that does not exist, so the target must already exist
		// as well as be writable.
		if (!targetFile.canWrite()) {
			throw new DVTCliException(
					"You don't have permision to write target directory: " + targetFile.getAbsolutePath());
		}

		String templatePath = commandLine.getOptionValue("template");

		if (templatePath == null) {
			throw new DVTCliException("Could not determine path to template.");
		}

		File templateFile = new File(templatePath);
		if (!templateFile.isDirectory()) {
			throw new DVTCliException(
					"Path to template '" + templateFile.getAbsolutePath() + "' does not exist or is not a directory.");
		}

		TemplateProjectWizard wizard = new TemplateProjectWizard();
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();

		// The wizard gets both paths before the dialog is built around it, and it is registered as
		// a page-changed listener so it is told about page switches.
		wizard.initForCli(window.getWorkbench(), templatePath, targetPath);

		final WizardDialog dialog = new TemplateFromCliWizardDialog(window.getShell(), wizard);
		dialog.addPageChangedListener(wizard);

		// open the wizard asynchronously on the UI thread
		Display display = PlatformUI.getWorkbench().getDisplay();
		// asyncExec queues the open on the display's UI thread and returns at once, so handle
		// finishes without waiting for the dialog to close.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				dialog.open();
			}
		});
	}

	@Override
	public Options getOptions() {
		Options options = new Options();
		// OptionBuilder keeps static settings until the next create call, so hasArg must come
		// right before creating "template" for that option to take a value.
		OptionBuilder.hasArg();
		options.addOption(OptionBuilder.create("template"));
		return options;
	}

	@Override
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}

}
