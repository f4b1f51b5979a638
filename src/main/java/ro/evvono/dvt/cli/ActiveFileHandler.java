/*
 * Answers the printActiveEditorFile command by printing the on-disk path of the file shown in the
 * workbench's active editor. The base class parses the arguments against getOptions() first, so
 * handle receives two flags: one drops the extension and one prints only the last path segment. A
 * missing page or editor, an input without a URI, a non-file scheme or a file absent from disk
 * each end in a DVTCliException whose message starts with NO_EDITOR.
 */
package ro.evvono.dvt.cli;

import java.net.URI;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.ui.Utils;

/**
 * Prints the file shown in the active editor.
 */
public class ActiveFileHandler extends AbstractCliHandlerDelegate {

	private static final String STRIP_EXT = "strip_extension";

	private static final String NAME_ONLY = "name_only";

	@Override
	public String getCommandName() {
		return "printActiveEditorFile";
	}

	@Override
	public void handle(final IProgressMonitor monitor, final DVTCliHandlerV1.ResultBuilder result, final String cwd, final CommandLine cmdLine)
			throws DVTCliException, CoreException {
		final boolean nameOnly = cmdLine.hasOption(NAME_ONLY);
		final boolean stripExt = cmdLine.hasOption(STRIP_EXT);
		final IWorkbenchPage page = Utils.getActivePage();
		if (page == null) throw new DVTCliException("NO_EDITOR: no active editor.");
		final IEditorPart activeEditor = page.getActiveEditor();
		if (activeEditor == null) throw new DVTCliException(
				"NO_EDITOR: no active editor.");
		final IEditorInput activeEditorInput = activeEditor.getEditorInput();
		if (!(activeEditorInput instanceof IURIEditorInput)) throw new DVTCliException(
				"NO_EDITOR: active editor is not a file editor.");
		final URI uri = (((IURIEditorInput) activeEditorInput).getURI());
		if (uri == null) throw new DVTCliException("NO_EDITOR: active editor is not a file editor.");
		if (!"file".equals(uri.getScheme())) throw new DVTCliException("NO_EDITOR: file in active editor is not a local file.");
		// The scheme was checked just above, so the path part of the URI is enough to locate the
		// file.
		IPath p = Path.fromOSString(uri.getPath());
		if (!p.toFile().exists()) throw new DVTCliException("NO_EDITOR: file in active editor not exist on disk.");
		// The extension is stripped before the name is taken, so the two flags combine. For
		// /work/top.sv both flags give top, -strip_extension alone gives /work/top, and -name_only
		// alone gives top.sv.
		if (stripExt) {
			p = p.removeFileExtension();
		}
		if (nameOnly) {
			result.append(p.lastSegment());
		} else {
			result.append(p.toOSString());
		}
	}

	@Override
	public Options getOptions() {
		final Options options = new Options();
		// Both options are plain flags without a value, and handle reads them only through
		// hasOption.
		options.addOption(OptionBuilder.create(NAME_ONLY));
		options.addOption(OptionBuilder.create(STRIP_EXT));
		return options;
	}

	@Override
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}

}
