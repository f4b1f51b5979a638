/*
 * Answers the compareFiles command by opening a two-way or three-way compare editor on local files
 * that need not belong to the workspace. Positional arguments and the optional -base value are
 * validated and resolved against cwd. They are then wrapped as LocalNonWorkspaceTypedElement
 * objects and passed to a ResourceCompareInput on the active page. With -blocking the handler then
 * waits, polling a flag that a part listener sets when the editor for that same input closes, so
 * the command returns only after that editor is gone.
 */
package ro.evvono.dvt.cli;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class CompareFilesHandler extends AbstractCliHandlerDelegate {

	private static final String BLOCKING = "blocking";
	private static final String BASE = "base";

	@Override
	public String getCommandName() {
		return "compareFiles";
	}

	@Override
	public void handle(final IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, final String cwd, CommandLine commandLine)
			throws DVTCliException, CoreException {
		////////////////////////////////////////////////////////////
		// Check arguments:
		////////////////////////////////////////////////////////////
		if (commandLine.getArgs().length == 4 && commandLine.hasOption(BASE)) {
			// Four entries mean three files after index 0, which already names a base, so a second
			// base through -base is refused.
			throw new DVTCliException("You can't provide 3 files and use -" + BASE + " simultaneously!");
		}
		if (commandLine.getArgs().length < 3) {
			throw new DVTCliException(
					"You need to provide at least 2 files for comparation. Use dvt_cli.sh -help for more info.");
		}

		String baseFilePath = null, lhsFilePath = null, rhsFilePath = null;

		////////////////////////////////////////////////////////////
		// Get path arguments (2 or 3 files, the base may also come from -base):
		////////////////////////////////////////////////////////////
		if (commandLine.getArgs().length == 4) { // 3 files
			// With three files, indexes 1, 2 and 3 become base, left and right in that order.
			baseFilePath = commandLine.getArgs()[1];
			lhsFilePath = commandLine.getArgs()[2];
			rhsFilePath = commandLine.getArgs()[3];
		} else { // 2 files
			// With more than four entries this branch is also taken: only indexes 1 and 2 are read
			// and the rest are ignored, while -base, when present, adds the ancestor.
			lhsFilePath = commandLine.getArgs()[1];
			rhsFilePath = commandLine.getArgs()[2];
			if (commandLine.hasOption(BASE)) { // 3 way compare
				baseFilePath = commandLine.getOptionValue(BASE);
			}
		}
		if (lhsFilePath == null || lhsFilePath.isEmpty()) {
			throw new DVTCliException("You must specify which files you want to compare.");
		}

		////////////////////////////////////////////////////////////
		// Eval paths
		////////////////////////////////////////////////////////////
		IPath lhsPath = Path.fromOSString(lhsFilePath);
		// A relative path is joined to cwd, so cwd /work and a.sv give /work/a.sv. Both the string
		// and the IPath are replaced so the file checks and the element refer to the same file.
		if (!lhsPath.isAbsolute()) {
			lhsFilePath = Paths.get(cwd, lhsFilePath).toString();
			lhsPath = Path.fromOSString(lhsFilePath);
		}

		// isFile is false for directories and for missing paths, so either case fails here with
		// the not-a-file message.
		if (!new File(lhsFilePath).isFile()) {
			throw new DVTCliException("Left member is not a file " + lhsFilePath);
		}
		if (!new File(lhsFilePath).exists()) {
			throw new DVTCliException("Left file does not exist " + lhsFilePath);
		}
		final LocalNonWorkspaceTypedElement left = new LocalNonWorkspaceTypedElement(lhsPath);

		if (rhsFilePath == null || rhsFilePath.isEmpty()) {
			throw new DVTCliException("You must specify which files you want to compare.");
		}
		IPath rhsPath = Path.fromOSString(rhsFilePath);
		if (!rhsPath.isAbsolute()) {
			rhsFilePath = Paths.get(cwd, rhsFilePath).toString();
			rhsPath = Path.fromOSString(rhsFilePath);
		}

		if (!new File(rhsFilePath).isFile()) {
			throw new DVTCliException("Right member is not a file " + rhsFilePath);
		}
		if (!new File(rhsFilePath).exists()) {
			throw new DVTCliException("Right file does not exist " + rhsFilePath);
		}
		LocalNonWorkspaceTypedElement right = new LocalNonWorkspaceTypedElement(rhsPath);

		LocalNonWorkspaceTypedElement ancestor = null;

		if (baseFilePath != null) {
			// The base path goes through the same cwd resolution and file checks as the left and
			// right paths.
			IPath basePath = Path.fromOSString(baseFilePath);
			if (!basePath.isAbsolute()) {
				baseFilePath = Paths.get(cwd, baseFilePath).toString();
				basePath = Path.fromOSString(baseFilePath);
			}
			if (!new File(baseFilePath).isFile()) {
				throw new DVTCliException("Base member is not a file " + baseFilePath);
			}
			if (!new File(baseFilePath).exists()) {
				throw new DVTCliException("Base file does not exist " + baseFilePath);
			}
			ancestor = new LocalNonWorkspaceTypedElement(basePath);
		}

		//////////////////////////////////////////////////////////// 
		// Open compare editor:
		////////////////////////////////////////////////////////////
		final IWorkbenchPage activePage = DVTUiUtils.getActivePage();
		final ResourceCompareInput input = new ResourceCompareInput(ancestor, left, right, activePage);
		CompareUI.openCompareEditorOnPage(input, activePage);
		if (commandLine.hasOption(BLOCKING)) {
			// wait until the compare editor is closed
			final AtomicBoolean closed = new AtomicBoolean(false);
			final IPartListener closeListener = new IPartListener() {
				@Override
				public void partDeactivated(IWorkbenchPart part) {
				}
				@Override
				public void partClosed(IWorkbenchPart part) {
					
					// The input is compared by identity, so only an editor opened on this very
					// ResourceCompareInput ends the wait. The listener removes itself before
					// setting the flag.
					if (part instanceof IEditorPart && ((IEditorPart)part).getEditorInput() == input) {
						activePage.removePartListener(this);
						closed.set(true);
					}
				}
				@Override
				public void partActivated(IWorkbenchPart part) {
				}
				@Override
				public void partOpened(IWorkbenchPart part) {
				}
				@Override
				public void partBroughtToTop(IWorkbenchPart part) {
				}
			};
			// The listener is registered before the lookup below, so a close that happens after
			// registration is still caught.
			activePage.addPartListener(closeListener);
			// No editor is open (e.g. the files have no differences), so there is nothing to wait for.
			if (activePage.findEditor(input) == null) {
				activePage.removePartListener(closeListener);
				return;
			}
			
			// The loop polls every 50 ms. An interrupt only ends the current sleep, and the loop
			// keeps waiting until the flag is set.
			while (!closed.get()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}				
			}
			
			
		}
	}

	@Override
	public Options getOptions() {
		final Options options = new Options();
		options.addOption(OptionBuilder.create(BLOCKING));
		// Only -base takes a value; -blocking is a plain flag.
		options.addOption(OptionBuilder.hasArg().create(BASE));
		return options;
	}

	@Override
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().c();
	}
}
