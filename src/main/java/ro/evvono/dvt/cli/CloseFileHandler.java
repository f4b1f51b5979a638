/*
 * Answers the closeFile command by closing every workbench editor whose input URI equals the given
 * file, saving it first when -forceSave is set. The path is checked and resolved against cwd on
 * the calling thread. The scan over all windows, pages and editor references then runs
 * synchronously on the UI thread through syncExec. An editor failure there is stored in a
 * one-element array and rethrown as a DVTCliException once syncExec has returned.
 */
package ro.evvono.dvt.cli;

import java.io.File;
import java.net.URI;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;

/**
 * Closes all editors showing the given file.
 */
public class CloseFileHandler extends AbstractCliHandlerDelegate {

	public static final String FORCE_SAVE = "forceSave";
	@Override
	public String getCommandName() {
		return "closeFile";
	}

	@Override
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}

	@Override
	public void handle(IProgressMonitor monitor, final DVTCliHandlerV1.ResultBuilder result, String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {

		// Index 0 of getArgs() is never read, so at least two entries are needed before the path
		// at index 1 exists.
		if (commandLine.getArgs().length < 2) {
			throw new DVTCliException("You did not specify the path to file. It has to be the first parameter.");
		}
		final String path = commandLine.getArgs()[1];

		if (path == null) {
			throw new DVTCliException("Could not determine path from command.");
		}
		// Relative paths are taken from the client's working directory, so src/a.sv with cwd /work
		// becomes /work/src/a.sv.
		final File file = new File(path).isAbsolute() ? new File(path) : new File(cwd, path);
		if (!file.exists()) {
			throw new DVTCliException("File '" + file.getAbsolutePath() + "' does not exist.");
		}

		// Force Save?
		final boolean forceSave = commandLine.hasOption(FORCE_SAVE);
		
		//convert to URI for comparator to work
		final URI fileURI = file.toURI();

        ////////////////////////////////////////////////////////////
		// Run all this from the UI thread:
		////////////////////////////////////////////////////////////
		final Exception[] exception = new Exception[1];
        // syncExec blocks until the runnable finishes, so exception[0] holds its final value when
        // it is checked after the call.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
        final IWorkbench workbench = PlatformUI.getWorkbench();

		for (final IWorkbenchWindow window : workbench.getWorkbenchWindows()) {

			for (final IWorkbenchPage page : window.getPages()) {

				for (final IEditorReference editorReference : page.getEditorReferences()) {
					try {

						final IEditorInput input = editorReference.getEditorInput();
						if (input instanceof IURIEditorInput) {
							final URI editorInputURI = ((IURIEditorInput) input).getURI();
							if (fileURI.equals(editorInputURI)) {

								// getEditor(true) restores the editor if it has not been created
								// yet, so the save also reaches a tab whose editor was never
								// instantiated.
								if (forceSave) {
									///save file, and do not prompt the user
									editorReference.getEditor(true).doSave(new NullProgressMonitor());
								}

								// Close this editor
								page.closeEditors(new IEditorReference[] { editorReference }, true);
							}
						}
					} catch (PartInitException e1) {
						// Only the last failure is kept, and the loop goes on with the remaining
						// editors.
						exception[0] = e1;
					}

				}
			}
		}
            }
        });
		if (exception[0] != null) {
			throw new DVTCliException(exception[0].getMessage());
		}
	}

	@Override
	public Options getOptions() {
		final Options options = new Options();
		options.addOption(OptionBuilder.create(FORCE_SAVE));
		return options;
	}
}
