/*
 * Adapts workspace-file and file-store editor inputs to WaveformDiagramFileEditorInput. The
 * adapter takes the file's OS path, or the URI path for file-store inputs, and the owning project,
 * which only workspace files have. Any other input or adapter type yields null.
 */
package ro.evvono.dvt.diagrams.wave;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class WaveDiagramEditorInputAdapter implements IAdapterFactory {
	
	private static final Class<?>[] ADAPTER_LIST = new Class[] { WaveformDiagramFileEditorInput.class };

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		
		String filePath = null;

		// Both the source type and the requested type are checked before any cast.
		if (!(adaptableObject instanceof FileEditorInput) && !(adaptableObject instanceof FileStoreEditorInput)) {
			return null;
		}
		
		if (adapterType != WaveformDiagramFileEditorInput.class) {
			return null;
		}
		
		if (adaptableObject instanceof FileEditorInput) {
			IPath path = ((FileEditorInput) adaptableObject).getPath();
			if (path == null) {
				return null;
			}
			filePath = path.toOSString();			
		} else if (adaptableObject instanceof FileStoreEditorInput) {
			URI uri = ((FileStoreEditorInput) adaptableObject).getURI();
			// A file-store input carries no workspace project, so its project is null.
			filePath = uri != null ? uri.getPath() : null;	
		}
		
		if (filePath == null) {
			return null;
		}		
		
		IProject project = getProject(adaptableObject);		
		return (T) new WaveformDiagramFileEditorInput(filePath, project);
	}
	
	private IProject getProject(Object adaptableObject) {
		if (!(adaptableObject instanceof FileEditorInput)) {
			return null;
		}	
		IFile file = ((FileEditorInput) adaptableObject).getFile();
		if (file == null) {
			return null;
		}
		return file.getProject();
	}
	

	@Override
	public Class<?>[] getAdapterList() {
		return ADAPTER_LIST;
	}

}
