package ro.evvono.dvt.diagrams.editor;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IURIEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;

/**
 * This class is responsible for adapting an editor input retrieved from the IDE
 * to a diagram editor input.
 * 
 */
public class DDiagramEditorInputAdapter implements IAdapterFactory {

	/** The adapter types supported by this factory */
	private static final Class<?>[] ADAPTER_LIST = new Class[] { DDiagramEditorInput.class };

	/** {@inheritDoc} */
	@Override
	public Class<?>[] getAdapterList() {
		return ADAPTER_LIST;
	}

	/**
	 * CHD file extension
	 */
	private static final String EXTENSION_CHD = ".chd";

	/** {@inheritDoc} */
	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// Only adaptation to DDiagramEditorInput is provided; any other target type gives null.
		if (adapterType != DDiagramEditorInput.class) {
			return null;
		}

		// Class Diagram call request
		if (!(adaptableObject instanceof IURIEditorInput)) {
			// Only URI-based editor inputs can be turned into a diagram.
			return null;
		}

		LanguageKind languageKind = LanguageKind.VLOG;

		// A workspace file is preferred because it supplies a project. The plain filesystem path
		// below is used with a null project.
		IFile file = Platform.getAdapterManager().getAdapter(adaptableObject, IFile.class);
		if (file != null && file.getLocation() != null && isValidExtension(file.getName())) {
			return CHEditorFactory.newFileDiagram(file.getProject(), file.getLocation().toFile(),
					new CHConfig(null, languageKind), 2).createEditorInput();
		}

		IURIEditorInput urientateInput = (IURIEditorInput) adaptableObject;
		URI uri = urientateInput.getURI();
		if (uri == null) {
			return null;
		}
		File urifile = null;

		try {
			// Paths.get throws for URIs it cannot map to a path, for example a scheme with no
			// installed file system. Any such failure yields null.
			urifile = Paths.get(uri).toFile();

		} catch (Exception ex) {
			return null;
		}

		if (urifile != null && isValidExtension(urifile.getName())) {
			return CHEditorFactory.newFileDiagram(null, urifile, new CHConfig(null, languageKind), 2)
					.createEditorInput();
		}

		return null;
	}

	/**
	 * Tests if the file name is accepted: it must have at least four characters
	 * and its last four characters must match the CHD extension
	 */
	private boolean isValidExtension(String filename) {

		// Names shorter than four characters are rejected before the substring call, which would
		// otherwise throw.
		if (filename.length() < 4) {
			return false;
		}

		return EXTENSION_CHD.equalsIgnoreCase(filename.substring(filename.length() - 4));
	}
}
