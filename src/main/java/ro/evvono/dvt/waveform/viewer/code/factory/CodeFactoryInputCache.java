/*
 * Stores at most one element path per project in a static ConcurrentHashMap, so a second put
 * replaces the earlier path; the private constructor leaves only the static methods.
 */
package ro.evvono.dvt.waveform.viewer.code.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;

class CodeFactoryInputCache {

    private CodeFactoryInputCache() {
        super();
    }

    /**
     * ConcurrentHashMap rejects null keys and values.
     */
    private static final Map<IProject, ElementPath> cache = new ConcurrentHashMap<IProject, ElementPath>();

    public static void putElementPath(IProject project, ElementPath inputElementPath) {
        cache.put(project, inputElementPath);
    }

    public static ElementPath getElementPath(IProject project) {
        return cache.get(project);
    }

    public static void removeElementPath(IProject project) {
        cache.remove(project);
    }
}
