/*
 * Static entry points around CodeFactoryInputCache: cacheInputElementPath resolves the signal
 * element path at the editor's cursor and stores it under the editor's project, while the other
 * two methods read or drop that entry.
 */
package ro.evvono.dvt.waveform.viewer.code.factory;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class WaveformViewerCodeFactoryInputCacheService {

    public static void cacheInputElementPath(DVTEditor editor) {
        if (editor == null)
            return;
        IProject project = editor.getProject();
        if (project == null) {
            return;
        }
        IRfNamedElementAndScope elementAndScope = editor.getCursorElement();
        if (elementAndScope == null) {
            return;
        }
        ElementPath inputElementPath = DVTWaveViewIDEFactory.getInstance().getSignalElementPathInEditor(elementAndScope,
                editor,
                editor.getCursor());
        // Null or empty paths are not stored, so any path already cached for the project stays in
        // place.
        if (inputElementPath == null || inputElementPath.isEmpty()) {
            return;
        }
        CodeFactoryInputCache.putElementPath(project, inputElementPath);
        // Cleared only after a successful store; each early return above leaves the objection
        // untouched.
        ObjectionManager.getInstance().clear(Objection.WAVEFORM_VIEWER_CODE_FACTORY_INPUT_CACHED);
    }

    public static ElementPath getCachedInputElementPath(IProject project) {
        // Guarded here because the ConcurrentHashMap behind the cache throws on a null key.
        if (project == null) {
            return null;
        }
        return CodeFactoryInputCache.getElementPath(project);
    }

    public static void removeCachedElementPath(IProject project) {
        CodeFactoryInputCache.removeElementPath(project);
    }
}
