/*
 * An ObjectOutputStream that also carries the target file name, the owning persistence object and
 * the persistence mode wrapper. Code that writes through it can read these back with the getters.
 * The persistence is required at construction, while the mode wrapper may be null and can be
 * replaced later with the setter.
 */
package ro.evvono.dvt.model.persistence;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;

public class PersistenceOutputStream extends ObjectOutputStream {

    private PersistenceBase                                 fPersistence;
    private String                                          fFile;

    private BuildConfigManagerCommon.PersistenceModeWrapper fPersistenceModeWrapper;

    public PersistenceOutputStream(String file, OutputStream out,
            PersistenceBase persistence, BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper)
            throws IOException {
        super(out);
        // super(out) has already written the stream header by this point, so a null persistence
        // fails here after bytes were sent to the underlying stream.
        Assert.isNotNull(persistence, "Persistence field is null");

        fFile = file;
        fPersistence = persistence;
        fPersistenceModeWrapper = persistenceModeWrapper;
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

    @Override
    protected Object replaceObject(Object obj) throws IOException {
        // Passes every object through unchanged. ObjectOutputStream calls this only after
        // enableReplaceObject(true) has been set.
        return super.replaceObject(obj);
    }
}
