package ro.evvono.dvt.model.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;

/**
 * Object stream that carries the persistence context and progress monitor to objects being
 * deserialized.
 */
public class PersistenceInputStream extends ObjectInputStream {

    private PersistenceBase                                 fPersistence;
    private String                                          fFile;
    private BuildConfigManagerCommon.PersistenceModeWrapper fPersistenceModeWrapper;
    private IProgressMonitor                                fMonitor;

    /**
     * Constructs a new input stream based on the externally defined
     * parameters
     * 
     * @param file
     * @param in
     * @param persistence
     * @param persistenceModeWrapper
     * @param monitor
     * @throws IOException
     */
    public PersistenceInputStream(String file, InputStream in, PersistenceBase persistence,
            BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper, IProgressMonitor monitor)
            throws IOException {

        // ObjectInputStream reads the stream header here, so the constructor blocks or fails on an
        // empty or bad source before any field is set.
        super(in);
        fFile = file;
        fPersistence = persistence;
        fPersistenceModeWrapper = persistenceModeWrapper;
        fMonitor = monitor;
    }

    /**
     * @return the persistence
     */
    public PersistenceBase getPersistence() {
        return fPersistence;
    }

    /** get the file name */
    public String getFile() {
        return fFile;
    }

    /**
     * @return the fPersistenceModeWrapper
     */
    public BuildConfigManagerCommon.PersistenceModeWrapper getPersistenceModeWrapper() {
        return fPersistenceModeWrapper;
    }

    /**
     * @param persistenceModeWrapper the persistenceModeWrapper to set
     */
    public void setPersistenceModeWrapper(BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper) {
        this.fPersistenceModeWrapper = persistenceModeWrapper;
    }

    /**
     * Overriden to let the persistence resolve the needed class first, falling back to the default resolution
     * 
     * @param desc
     * @return
     * @throws ClassNotFoundException
     * @throws IOException
     */
    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // The persistence gets first say; returning null from it falls back to standard class
        // lookup. fPersistence must not be null here.
        Class<?> result = fPersistence.resolveClass(desc);
        if (result != null) {
            return result;
        }
        return super.resolveClass(desc);
    }

    /**
     * Return a progress monitor active during input stream reading.
     * 
     * @return the fMonitor
     */
    public IProgressMonitor getMonitor() {
        return fMonitor;
    }

}
