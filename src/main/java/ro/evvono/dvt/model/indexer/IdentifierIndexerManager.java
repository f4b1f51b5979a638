package ro.evvono.dvt.model.indexer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.Utils;

/**
 * An IdentifierIndexerManger instance holds, for each indexer class, a map between key: project instance and
 * value: indexer instance.
 */
public class IdentifierIndexerManager {

    /**
     * Lock object for the lazy singleton creation in getInstance, held only while fInstance is
     * still null.
     */
    private static final Object fSyncInstance = new Object();

    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed instance from
     * another thread.
     */
    private static volatile IdentifierIndexerManager fInstance = null;

    private final Map<String, Map<IProject, AbstractIdentifierIndexer>> fProjectIndexerMap;

    public IdentifierIndexerManager() {
        // Outer key is the indexer class canonical name; inner map holds one indexer per project.
        fProjectIndexerMap = new HashMap<String, Map<IProject, AbstractIdentifierIndexer>>();
    }

    /**
     * Get an instance of {@link IdentifierIndexerManager}
     * 
     * @return singleton instance
     */
    public static final IdentifierIndexerManager getInstance() {
        // Double-checked locking: the unlocked check avoids synchronizing on every call, the
        // locked one stops two threads creating two instances.
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new IdentifierIndexerManager();
                }
            }
        }
        return fInstance;
    }

    /**
     * Returns an instance of the corresponding indexer extension instance created based on
     * the received indexerClass. If not such instance was previously created, a new one will
     * be created and stored for future use.
     * 
     * @param indexerClass the class of the indexer instance to be provided
     * @param project the project where the indexed files reside
     * @return the instance of the corresponding indexer
     */
    public final synchronized IIdentifierIndexerExtension getProjectIndexer(Class<? extends AbstractIdentifierIndexer> indexerClass,
            IProject project) {
        // Keyed by canonical name, so two classes with the same canonical name share one inner
        // map. The maps are plain HashMaps, accessed only while holding this method's lock.
        Map<IProject, AbstractIdentifierIndexer> indexerProjectMap = fProjectIndexerMap.get(indexerClass
                .getCanonicalName());
        if (indexerProjectMap == null) {
            indexerProjectMap = new HashMap<IProject, AbstractIdentifierIndexer>();
            fProjectIndexerMap.put(indexerClass.getCanonicalName(), indexerProjectMap);
        }
        AbstractIdentifierIndexer indexer = indexerProjectMap.get(project);
        // Creation needs a public no-arg constructor. On failure the error is logged, nothing is
        // cached, and null is returned, so the next call tries again.
        if (indexer == null) {
            try {
                indexer = indexerClass.newInstance();
                indexer.setProject(project);
                indexerProjectMap.put(project, indexer);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        return indexer;
    }

    /**
     * Returns false for a null file or an indexer that cannot be created. Matcher is used only
     * when isRegexp is true, names only otherwise.
     */
    public final boolean hasHits(Class<? extends AbstractIdentifierIndexer> indexerClass, IFile file, String[] names,
            Matcher matcher, boolean isRegexp) {
        if (file == null) {
            return false;
        }
        IIdentifierIndexerExtension indexer = getProjectIndexer(indexerClass, file.getProject());
        if (indexer == null) {
            return false;
        }

        if (isRegexp) {
            // The indexer is looked up by the physical path of the file location, not by the
            // workspace path.
            return indexer.hasHits(Utils.physicalPath(file.getLocation()), matcher);
        } else {
            return indexer.hasHits(Utils.physicalPath(file.getLocation()), names);
        }
    }

    public final boolean hasHits(Class<? extends AbstractIdentifierIndexer> indexerClass, ParserPath parserPath,
            IProject project, String[] names, Matcher matcher, boolean isRegexp) {
        // Same as the file variant, but the indexer's project is passed explicitly and the path is
        // the parser path's canonical path.
        if (parserPath == null) {
            return false;
        }
        IIdentifierIndexerExtension indexer = getProjectIndexer(indexerClass, project);
        if (indexer == null) {
            return false;
        }

        if (isRegexp) {
            return indexer.hasHits(parserPath.getCanonicalPath(), matcher);
        } else {
            return indexer.hasHits(parserPath.getCanonicalPath(), names);
        }
    }

    public final Collection<GreyCodePair> getHitsInGreyCode(IProject project,
            Class<? extends AbstractIdentifierIndexer> indexerClass, String name) {

        IIdentifierIndexerExtension indexer = getProjectIndexer(indexerClass, project);
        if (indexer == null) {
            // Null, not an empty collection, when no indexer can be created for the project.
            return null;
        }

        return indexer.getHitsInGreyCode(name);
    }

    public String getFile(IProject project, Class<? extends AbstractIdentifierIndexer> indexerClass, int fileIndex) {

        IIdentifierIndexerExtension indexer = getProjectIndexer(indexerClass, project);
        if (indexer == null) {
            return null;
        }

        // fileIndex is passed straight through; its range is whatever the indexer accepts.
        return indexer.getFile(fileIndex);
    }

}
