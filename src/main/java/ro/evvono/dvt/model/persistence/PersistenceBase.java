/*
 * Saves and restores a project's compiled reflection model as compressed files on disk, and keeps
 * a dirty flag recording whether the stored copy can be trusted. A save writes, in order, a
 * file-list MD5 map, the plugin version, the compiled-files list, the identifier index and the
 * project model, then the dirty flag. It runs on a background thread, or on the caller's thread
 * for precompiled-database saves and synchronous requests. A restore checks the dirty flag, reads
 * the identifier index and project model, grafts the restored content onto the live project and
 * initializes it. Subclasses supply the file names, the indexer class and the model's serialize
 * and deserialize routines, which the shared run methods wrap in zlib-compressed persistence
 * streams. The write thread, the save and restore monitors and the in-memory dirty status are
 * shared between the save, restore and cancel paths.
 */
package ro.evvono.dvt.model.persistence;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceMode;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon.MessageSink;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.DVTPrecompiledDatabaseRebuildConsole;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IDVTRfManager;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfCompiledFiles;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.util.IdleHandler;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.PrecompiledRebuildConsolePipe;

/**
 * Each instance is bound to one project and keeps one PersistenceBenchmark per persistence mode,
 * created lazily by save and restore.
 */
public abstract class PersistenceBase {
    /**
     * Values held in dirtyFlag and mirrored in the dirty file. UNKN_STATUS means the file was
     * missing or held neither "true" nor "false"; restore prompts only for DIRTY_STATUS, so an
     * unknown status still goes on to read the stored model.
     */
    private static final int UNKN_STATUS = 0;
    public static final int  OK_STATUS   = 1;
    public static final int  DIRTY_STATUS = 2;
    /** Timeout (millisec) for wating for a save operation to cancel. Set to 5 seconds */
    private static final long SYNC_CANCEL_SAVE_TIMEOUT = 5000;
    /* Number of milliseconds to yield thread between atonic read/write operations */
    public static final long THREAD_YIELD_DELTA_READ = 300;
    public static final long THREAD_YIELD_DELTA_WRITE = 100;
    /**
     * Appended to the active build configuration name to form the file name in writeFilelistMd5; a
     * configuration named "default" gives "default_filelist_md5".
     */
    public static final String FILELIST_MD5_SUFFIX = "_filelist_md5";
    /**
     * Thrown when the precompiled database is missing or corrupted and cannot be loaded.
     */
    public static class PrecompiledDbLoadFailException extends BuildCancelException {
        private static final long serialVersionUID = 1L;
        public PrecompiledDbLoadFailException(String message) {
            super(message);
        }
    }
    
    public static class PrecompiledDirectoryFailedToCreateException extends BuildCancelException {
        private static final long serialVersionUID = 1L;

        public PrecompiledDirectoryFailedToCreateException(String message) {
            super(message);
        }
    }
    
    /**
     * Non-null only while a save's write runs; the thread's finally block sets it back to null,
     * and syncCancelSave, save and isWriteDone poll for that.
     */
    private Thread writeThread;

    /**
     * Null until the first save, restore or writeDirtyFlag; save treats null like any status other
     * than OK_STATUS, so the first save on an instance always writes.
     */
    private Integer dirtyFlag;

    /**
     * Reset at the start of each writeRfProject and set on any failure; write() reads it to choose
     * between writing "true" or "false" to the dirty file.
     */
    private volatile boolean rfProjectWriteFailed;

    /**
     * Set only for REGULAR-mode restores and cleared again in restore's finally block; the run
     * overload without a monitor and isRestoreCanceled read it.
     */
    private IProgressMonitor globalRestoreMonitor;
    
    /**
     * Replaced with a fresh NullProgressMonitor each time a write thread starts, and created by
     * cancelSave if still null.
     */
    private IProgressMonitor saveMonitor;
    
    private IProject project;
    
    /**
     * Keyed by the mode wrapper; a ConcurrentHashMap because save can run on its own thread while
     * other code reads the map.
     */
    private Map<PersistenceModeWrapper, PersistenceBenchmark> benchmarks = new ConcurrentHashMap<PersistenceModeWrapper, PersistenceBenchmark>();;
    
    /** Represents the timestamp for the next allowed call to Thread.yield */
    private long fNextThreadYieldAllowedTimestamp;
    
    protected PersistenceBase(IProject project) {
        this.project = project;
    }

    /**
     * Returns the live map held by this instance, not a copy.
     */
    public Map<PersistenceModeWrapper, PersistenceBenchmark> getBenchmarks() {
        return benchmarks;
    }
    
    public PersistenceBenchmark getBenchmark(PersistenceModeWrapper persistenceModeWrapper) {
        return benchmarks.get(persistenceModeWrapper);
    }
    
    public IProject getProject() {
        return project;
    }

    /**
     * Returns true if restore operation was canceled
     */
    public boolean isRestoreCanceled() {
        // A null monitor, as when no regular restore is in progress, counts as not canceled.
        if ((globalRestoreMonitor != null) && globalRestoreMonitor.isCanceled()) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if save operation was canceled
     */
    public boolean isSaveCanceled() {
        if ((saveMonitor != null) && saveMonitor.isCanceled()) {
            return true;
        }
        return false;
    }

    /**
     * Requests the cancelling of the operations involved in a save, and returns immediately.
     */
    public void cancelSave() {
        // Creates a monitor when none exists so the request is recorded; a write thread that
        // starts later installs its own fresh monitor.
        if (saveMonitor == null) {
            saveMonitor = new NullProgressMonitor(); 
        }
        saveMonitor.setCanceled(true);
    }
    
    /**
     * Same as {@link #cancelSave()} but it waits for the write thread to end.
     */
    public void syncCancelSave() {
        cancelSave();
        // Returns as soon as the write thread's finally block clears writeThread. After the
        // timeout it only logs; the thread is not stopped.
        long timeoutTime = SYNC_CANCEL_SAVE_TIMEOUT + System.currentTimeMillis();
        while (System.currentTimeMillis() < timeoutTime) {
            if (writeThread == null) {
                return;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // not important
                }
            }
        }
        if (writeThread != null) {
            DVTLogger.INSTANCE.logError("Timed out while waiting for dictionary save operation to end after cancelling.");
        }
    }

    public void setDirty() {
        // Changes only the in-memory flag; the dirty file on disk is untouched, but the next save
        // will write because the flag is no longer OK_STATUS.
        dirtyFlag = DIRTY_STATUS;
    }

    /**
     * Logs a debug message.
     */
    protected void logDebug(String message, PersistenceModeWrapper persistenceModeWrapper) {
        // Messages are prefixed as "[PERSISTENCE <project name><mode tag>] ", with an empty name
        // when there is no project.
        DVTLogger.INSTANCE.logDebug("[PERSISTENCE " + (project != null ? project.getName() : "") + PersistenceBenchmark.getTagId(persistenceModeWrapper) + "] " + message);
    }

    private void writeRfProject(final IRfSingleLangProject rfProject, final PersistenceModeWrapper persistenceModeWrapper) {
        // Cleared first so that write() sees only the outcome of this attempt.
        rfProjectWriteFailed = false;
        try {
            run(getRfProjectFileName(), new IPersistenceOutputRunnable() {
                @Override
                public void run(PersistenceOutputStream projectNameOutputStream) throws Exception {
                    // Expects the benchmark for this mode to be registered already, as save does
                    // before any write.
                    benchmarks.get(persistenceModeWrapper).start("save");
                    // A leading boolean precedes the model; readRfProject reads and discards
                    // exactly one boolean before deserializing, so both sides must keep this in
                    // step.
                    projectNameOutputStream.writeBoolean(true);
                    fastSerialize(rfProject, projectNameOutputStream);
                    benchmarks.get(persistenceModeWrapper).stop("save");
                    logDebug("Wrote RfProject to " + projectNameOutputStream.getFile() + " : " + benchmarks.get(persistenceModeWrapper).get("save"), persistenceModeWrapper);
                }
            }, persistenceModeWrapper);
        } catch (PersistenceCancelException e) {
            // Cancellation and any other failure both set the flag, so write() records the
            // database as dirty on disk.
            rfProjectWriteFailed = true;
            logDebug("Save cancelled by user", persistenceModeWrapper);
        } catch (Exception e) {
            rfProjectWriteFailed = true;
            DVTLogger.INSTANCE.logError("Write RfProject for " + rfProject.getName(), e);
        }
    }

    /**
     * Entry point for saving. It may defer the save to idle time, waits for any running write to
     * end, and writes only when the in-memory status is not OK_STATUS.
     */
    public final void save(final IRfSingleLangProject rfProject, boolean incremental, boolean isAsyncronous, boolean reportprogress, final PersistenceModeWrapper persistenceModeWrapper) {
        // Reuses the benchmark for this mode across saves; extended metrics follow the project
        // setting and counters are reset for each save.
        benchmarks.computeIfAbsent(persistenceModeWrapper, p -> new PersistenceBenchmark(project, persistenceModeWrapper));
        benchmarks.get(persistenceModeWrapper).setExtended(BuildConfigManager.isBenchmarkSerdes(project));
        benchmarks.get(persistenceModeWrapper).resetSerdesMetrics();

        // check for incremental save
        if (BuildConfigManager.isDisableIncrementalSave(project)) {
            // When incremental save is disabled, an incremental request writes nothing but the
            // dirty flag and leaves the save to the project's idle listener.
            if (incremental) {
                IdleHandler.addIdleListener(rfProject.getIdleListener());
                writeDirtyFlag(DIRTY_STATUS, persistenceModeWrapper);
                return;
            }
        } else {
            // we do not do incremental, so we should remove the idle listener
            // so that we don't keep saving project data when the user is idle
            IdleHandler.removeIdleListener(rfProject.getIdleListener());
        }

        try {

            // A write still in progress is interrupted, then this loop waits up to
            // SYNC_CANCEL_SAVE_TIMEOUT for its finally block to clear writeThread.
            if ((writeThread  != null) && writeThread.isAlive()) {
                writeThread.interrupt();
                long timeout = SYNC_CANCEL_SAVE_TIMEOUT + System.currentTimeMillis();
                while (writeThread != null) {
                    if (System.currentTimeMillis() > timeout) {
                        // give up waiting
                        logDebug("Timed out while waiting for pending write to cancel.", persistenceModeWrapper);
                        // Gives up on this save entirely and leaves dirtyFlag as it was.
                        return;
                    }
                    Thread.sleep(100);
                }
                // The interrupted write may have left partial files, so the status is forced to
                // dirty to make the check below start a new write.
                dirtyFlag = DIRTY_STATUS;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("Save dictionary", e);
        }

        // Null is checked first because dirtyFlag is an Integer that is null before anything has
        // set it.
        if ((dirtyFlag == null) || (dirtyFlag != OK_STATUS)) {
            writeThread = new Thread() {

                @Override
                public void run() {
                    try {
                        reportRestoreDatabaseSave("Saving compilation dictionary ...", persistenceModeWrapper);
                        long startSavingRFDM = System.currentTimeMillis();

                        // Each write starts with a fresh, uncanceled monitor, so only cancel
                        // requests made after this point affect it.
                        saveMonitor = new NullProgressMonitor();
                        write(rfProject, persistenceModeWrapper);

                        logDebug("Write done", persistenceModeWrapper);

                        // on successful database serialization, clear the serialization objections
                        ObjectionManager.getInstance().clear(Objection.SERIALIZE);

                        // The elapsed time covers the whole write() sequence; for example, start
                        // 1000 and end 1450 prints "[450 ms]".
                        reportRestoreDatabaseSave("Saving compilation dictionary finished [" + (System.currentTimeMillis() - startSavingRFDM) + " ms]", persistenceModeWrapper);

                    } catch (Exception e) {
                        DVTLogger.INSTANCE.logError(e);
                    } finally {
                        // Cleared even when write() throws, so waiters in save and syncCancelSave
                        // are released.
                        writeThread = null;
                    }
                }
            };

            if (reportprogress) {
                PersistenceUtils.reportSavingProject(project);
            }

            // Calling run() instead of start() executes the write on the caller's thread, so
            // precompiled-database saves and synchronous requests return only after the write, and
            // writeThread is already null on return.
            if (persistenceModeWrapper.persistenceMode == PersistenceMode.PRECOMPILED_DB_SAVE || !isAsyncronous) {
                writeThread.run();
            } else {
                writeThread.start();
            }
            
            // In the asynchronous case this is set right after start(), before the write finishes;
            // write() later sets dirtyFlag again through writeDirtyFlag.
            dirtyFlag = OK_STATUS;
        }
    }
    
    /**
     * The order matters: the dirty flag is written last, and as "false" only when the project
     * data was written, so it is only cleared after every other file has been attempted. Each
     * step logs its own failure and does not stop the steps after it.
     */
    public void write(IRfSingleLangProject rfProject, PersistenceModeWrapper persistenceModeWrapper) {
        writeFilelistMd5(rfProject, persistenceModeWrapper);
        writeDvtVersion(rfProject, persistenceModeWrapper);
        writeCompiledFiles(rfProject.getRfCompiledFiles(), persistenceModeWrapper);
        writeIdentifierIndexer(rfProject, persistenceModeWrapper);
        writeRfProject(rfProject, persistenceModeWrapper);
        writeDirtyFlag(rfProjectWriteFailed ? DIRTY_STATUS : OK_STATUS, persistenceModeWrapper);
    }

    /**
     * Failures are only debug-logged, so a missing or unreadable index does not stop the rest of
     * the restore.
     */
    protected void readIdentifierIndexer(PersistenceModeWrapper persistenceModeWrapper) {
        try {
            Class<? extends AbstractIdentifierIndexer> identifierIndexerClass = getIdentifierIndexerClass();
            // Subclasses return null when they keep no identifier index; nothing is read then.
            if (identifierIndexerClass == null) {
                return;
            }
            IdentifierIndexerManager.getInstance().getProjectIndexer(identifierIndexerClass, getProject()).read(persistenceModeWrapper);
        } catch (Exception e) {
            logDebug("Read IdentifierIndexer : " + e.getMessage(), persistenceModeWrapper);
        }
    }
    
    /**
     * Write the md5 for all .cmd files in the build configuration file list.
     * Called by {@link PersistenceBase#write(IRfSingleLangProject, PersistenceModeWrapper)}
     */
    public void writeFilelistMd5(IRfSingleLangProject rfProject, PersistenceModeWrapper persistenceModeWrapper) {
        try {
            // Writes under <project>/.dvt/.build_config_dict, creating the directories first; if
            // mkdirs fails, the IOException is caught below and only debug-logged.
            Path buildConfigsDefaultDirectoryPath = (Path)project.getLocation().append(".dvt").append(".build_config_dict");
            if (!buildConfigsDefaultDirectoryPath.toFile().exists()) {
                if (!buildConfigsDefaultDirectoryPath.toFile().mkdirs()) {
                    throw new IOException("Failed to create build config dict directory.");
                }
            }
            // One file per build configuration, named after the active configuration, so switching
            // configurations does not overwrite another configuration's map.
            String activeBuildConfigFilelistMD5Path = buildConfigsDefaultDirectoryPath.append(BuildConfigManagerCommon.getActiveBuildConfig(rfProject.getProject()).getName() + FILELIST_MD5_SUFFIX).toOSString();
            
            // Same compression as the model files: a BEST_SPEED Deflater, so readers must use a
            // matching InflaterInputStream. Try-with-resources closes the object stream first,
            // which finishes the deflater before the file is closed.
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(activeBuildConfigFilelistMD5Path)));
                 OutputStream zip = new BufferedOutputStream(new DeflaterOutputStream(os, new Deflater(Deflater.BEST_SPEED)));
                 ObjectOutputStream oos = new ObjectOutputStream(zip);) {
                // The map is written with plain Java serialization, not through the subclass's
                // fastSerialize.
                oos.writeObject(this.getFilelistPathToMD5Map(rfProject.getProject()));
            }
        } catch (Exception e) {
            logDebug("Write filelist MD5 for : " + e.getMessage(), persistenceModeWrapper);
        }
    }
    
    /**
     * Writes the current DVT version into a file, so that it can later be checked
     * whether the stored database is compatible.
     * Called by {@link PersistenceBase#write(IRfSingleLangProject, PersistenceModeWrapper)}
     */
    public void writeDvtVersion(IRfSingleLangProject rfProject, PersistenceModeWrapper persistenceModeWrapper) {
        // The location is always resolved in regular mode, whatever mode the caller passed, so
        // every mode shares one version file.
        String dvtVersionFilePath = BuildConfigManager.getModelPersistenceLocation(rfProject.getProject(), "dvt_version", false, PersistenceModeWrapper.regular());
        if (dvtVersionFilePath == null) {
            return;
        }
        try (Writer writer = new BufferedWriter(new FileWriter(new File(dvtVersionFilePath)))) {
            writer.write(String.valueOf(DVTPlugin.getDefault().getVersion()));
        } catch (PersistenceCancelException e) {
            logDebug("Save cancelled by user", persistenceModeWrapper);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("Write DVT Version file failed for: ", e);
        }
    }
    
    /**
     * Stores RfCompiledFiles with plain Java writeObject; readCompiledFiles reads it back with
     * readObject and a cast. Failures are only debug-logged.
     */
    public void writeCompiledFiles(final RfCompiledFiles rfCompiledFiles, final PersistenceModeWrapper persistenceModeWrapper) {
        try {
            run(getCompiledFilesFileName(), new IPersistenceOutputRunnable() {
                @Override
                public void run(PersistenceOutputStream projectNameOutputStream) throws Exception {
                    projectNameOutputStream.writeObject(rfCompiledFiles);
                }
            }, persistenceModeWrapper);
        } catch (Exception e) {
            logDebug("Write RfCompiledFiles for : " + e.getMessage(), persistenceModeWrapper);
        }
    }

    private void writeIdentifierIndexer(IRfSingleLangProject rfProject, PersistenceModeWrapper persistenceModeWrapper) {
        try {
            Class<? extends AbstractIdentifierIndexer> identifierIndexerClass = getIdentifierIndexerClass();
            if (identifierIndexerClass == null) {
                return;
            }
            IdentifierIndexerManager.getInstance().getProjectIndexer(identifierIndexerClass, getProject()).write(persistenceModeWrapper, rfProject);
        } catch (Exception e) {
            logDebug("Write IdentifierIndexer for : " + e.getMessage(), persistenceModeWrapper);
        }
    }

    /**
     * Returns null on most failures so restore can go on with an empty model. It rethrows only
     * precompiled-database load failures and, in PRECOMPILED_DB_LOAD mode, cancellation.
     */
    protected final IRfSingleLangProject readRfProject(final IProgressMonitor monitor, final PersistenceModeWrapper persistenceModeWrapper) {
        try {
            return run(getRfProjectFileName(), new IPersistenceInputRunnable<IRfSingleLangProject>() {
                @Override
                public IRfSingleLangProject run(PersistenceInputStream projectNameOutputStream) throws Exception {
                    // Discards the leading boolean written by writeRfProject.
                    projectNameOutputStream.readBoolean();
                    logDebug("Reading RfProject from " + projectNameOutputStream.getFile(), persistenceModeWrapper);
                    IRfSingleLangProject result = fastDeSerialize(projectNameOutputStream);
                    return result;
                }
            }, persistenceModeWrapper, monitor);
        } catch (Throwable e1) {
            Throwable cause = e1;
            // Raised by run when the precompiled model file cannot be read. The user is offered a
            // rebuild through PrecompiledDBUtils, then a fresh exception is thrown.
            if (cause instanceof PrecompiledDbLoadFailException) {
                logDebug("Failed to read RfProject (" + cause.getClass().getName() + " : " + cause.getMessage() + ")", persistenceModeWrapper);
                PrecompiledDBUtils.regeneratePrecompiledLibraries(project, "Precompiled database is corrupted",
                        "Unable to load the precompiled database because it is corrupted.\n" +
                        "Do you want to rebuild the precompiled database?\n" +
                        "\n" +
                        "The existing precompiled database will be deleted.",
                        persistenceModeWrapper, null);
                throw new PrecompiledDbLoadFailException("Missing precompiled database.");
            }
         
            // Unwraps one level so that a stream error raised inside a model visitor is classified
            // by its real cause.
            if (cause instanceof RfNamedElementVisitorException) {
                cause = cause.getCause();
            }
            IProject project = getProject();
            // These exceptions mean the stored data cannot be deserialized. A precompiled load
            // offers a rebuild and throws; a regular restore shows a rebuild dialog and returns
            // null.
            if (cause instanceof InvalidClassException || cause instanceof InvalidObjectException || cause instanceof ClassNotFoundException 
                    || cause instanceof ClassCastException || cause instanceof OptionalDataException
                    || cause instanceof EOFException || cause instanceof StreamCorruptedException || cause instanceof ZipException) {
                if (persistenceModeWrapper.persistenceMode == PersistenceMode.PRECOMPILED_DB_LOAD) {
                    logDebug("Failed to read RfProject (" + cause.getClass().getName() + " : " + cause.getMessage() + ")", persistenceModeWrapper);
                    PrecompiledDBUtils.regeneratePrecompiledLibraries(project, "Precompiled database is corrupted",
                            "Unable to load the precompiled database because it is corrupted.\n" +
                            "Do you want to rebuild the precompiled database?\n" +
                            "\n" +
                            "The existing precompiled database will be deleted.",
                            persistenceModeWrapper, null);
                    throw new PrecompiledDbLoadFailException("Fail to load precompiled database because database is corrupted.");
                } else {
                    PersistenceUtils.openRebuildDialog(project, "Project restore failed", "Project restore failed because database is corrupted");
                }
            } else if (cause instanceof PersistenceCancelException || cause instanceof FileNotFoundException) {
                logDebug("Failed to read RfProject (" + cause.getMessage() + ")", persistenceModeWrapper);
                // A missing file or a cancel is expected and only debug-logged. A cancel
                // propagates only in PRECOMPILED_DB_LOAD mode; a missing file always yields null.
                if ((persistenceModeWrapper.persistenceMode == PersistenceMode.PRECOMPILED_DB_LOAD) && (cause instanceof PersistenceCancelException)) {
                    throw (PersistenceCancelException)cause;
                }
            } else {
                DVTLogger.INSTANCE.logError("Failed to read RfProject for " + project.getName(), cause);
            }
            return null;
        }
    }

    /**
     * Returns true only when a compiled-files list was read and attached to the project; missing
     * data, a failed read and any exception all return false.
     */
    public final boolean preRestore(final IRfSingleLangProject rfProject, final PersistenceModeWrapper persistenceModeWrapper) {
        try {
            RfCompiledFiles compiledFiles = readCompiledFiles(persistenceModeWrapper);
            if (compiledFiles == null) {
                return false;
            }
            
            rfProject.setRfCompiledFiles(compiledFiles);
            return true;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    /**
     * Uses the monitor-less run overload, so reading follows globalRestoreMonitor. Any failure,
     * including a missing file, gives null.
     */
    public final RfCompiledFiles readCompiledFiles(final PersistenceModeWrapper persistenceModeWrapper) {
        try {
            return run(getCompiledFilesFileName(), new IPersistenceInputRunnable<RfCompiledFiles>() {
                @Override
                public RfCompiledFiles run(PersistenceInputStream projectNameOutputStream) throws Exception {
                    return (RfCompiledFiles) projectNameOutputStream.readObject();
                }
            }, persistenceModeWrapper);
        } catch (Exception e) {
            logDebug("Read RfCompiledFiles : " + e.getMessage(), persistenceModeWrapper);
            return null;
        }
    }

    public final void setGlobalRestoreMonitor(IProgressMonitor monitor) {
        globalRestoreMonitor = monitor;
    }

    /**
     * Restores the project's stored model into the given live rfProject. Cancellation and
     * precompiled load failures propagate; other exceptions are logged and leave the project
     * initialized with whatever was restored.
     */
    public final void restore(final IRfSingleLangProject rfProject, IProgressMonitor monitor, IDVTRfManager rfManager, final PersistenceModeWrapper persistenceModeWrapper) {
        benchmarks.computeIfAbsent(persistenceModeWrapper, p -> new PersistenceBenchmark(project, persistenceModeWrapper));

        PersistenceBenchmark benchmark = benchmarks.get(persistenceModeWrapper);
        benchmark.setExtended(BuildConfigManager.isBenchmarkSerdes(project));
        benchmark.resetSerdesMetrics();

        benchmark.start("restore");
        try {
            // Only regular restores publish their monitor as the global one; the finally block
            // below clears it under the same condition.
            if (persistenceModeWrapper.persistenceMode == PersistenceMode.REGULAR) {
                setGlobalRestoreMonitor(monitor);
            }
            
            // The early returns here and below leave through the finally block and skip the timing
            // log and the metrics print at the end.
            if (isRestoreCanceled()) {
                return;
            }
            // Nothing is read for a project that does not exist, is closed or is not accessible.
            IProject project = rfProject.getProject();
            // Project not opened/closing?
            if (!project.exists() || !project.isOpen() || !project.isAccessible()) {
                return;
            }

            DVTProblemManager.getInstance().clearWaivers(project);
            CompileWaiversManager.INSTANCE.loadWaivers(project);
            // Reads the on-disk flag. If the user accepts the dirty dialog, a build is started
            // instead of loading the stale data; otherwise reading continues with the stored data.
            dirtyFlag = getDirtyStatus(persistenceModeWrapper);
            PersistenceUtils.updateDeprecatedProject(project);
            if (dirtyFlag == DIRTY_STATUS) {
                if (PersistenceUtils.openDirtyDialog(project)) {
                    DVTBuildUtils.asyncExecInternalBuilder(project);
                    return;
                }
            }

            benchmark.start("readIdentifierIndexer");
            readIdentifierIndexer(persistenceModeWrapper);
            benchmark.stop("readIdentifierIndexer");
            logDebug("Read IdentifierIndexer : " + benchmark.get("readIdentifierIndexer"), persistenceModeWrapper);

            benchmark.start("readRfProject");

            // The parent is captured before reading because the restored object is only a carrier;
            // its content is moved into the live rfProject below.
            RfMixedLangProject rfMixedLangProject = rfProject.getMixedLangProjectParent();
            IRfSingleLangProject restoredRfProject = readRfProject(monitor, persistenceModeWrapper);

            benchmark.stop("readRfProject");
            logDebug("Read RfProject : " + benchmark.get("readRfProject"), persistenceModeWrapper);

            // With a null result the live project keeps its own content and is still initialized
            // below.
            if (restoredRfProject != null) {
                // keep the parent mixed language project of the current project
                restoredRfProject.setMixedLangProjectParent(rfMixedLangProject);
                
                // rfProjectContent need to have this project as parent
                IRfProjectContent rfProjectContent = restoredRfProject.getRfProjectContent();
                // The moved content must point back to the live project, not to the discarded
                // carrier.
                rfProjectContent.setEnclosingScope(rfProject);
                rfProject.setRfProjectContent(rfProjectContent);
            }

            benchmark.start("initRfProject");
            // Initialization always runs after a successful read, restored or not; the last
            // argument is true only in REGULAR mode.
            rfProject.init(project, rfManager, persistenceModeWrapper.persistenceMode == PersistenceMode.REGULAR);
            benchmark.stop("initRfProject");

            // clear the post restore objections
            ObjectionManager.getInstance().clear(Objection.POST_RESTORE);
        } catch(PersistenceCancelException | PrecompiledDbLoadFailException e) {
            // Rethrown so callers can react to a cancel or to a corrupt precompiled database; the
            // generic handler below would otherwise swallow them.
            throw e;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            if (persistenceModeWrapper.persistenceMode == PersistenceMode.REGULAR) {
                globalRestoreMonitor = null;
            }
        }
        // The total time is logged only when the try block completed without returning early.
        if (rfProject != null && rfProject.getProject() != null) {
            benchmark.stop("restore");
            logDebug("Total read time for '" + rfProject.getProject().getName() + "' = " + benchmark.get("restore"), persistenceModeWrapper);
        }
        benchmark.printSerdesMetrics();
    }

    /**
     * True when no save is running. This includes the synchronous case, where the write has
     * already finished on the caller's thread.
     */
    public final boolean isWriteDone() {
        try {
            if (writeThread == null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return true;
        }
    }

    protected final void writeDirtyFlag(int dirtyStatus, PersistenceModeWrapper persistenceModeWrapper) {
        try {
            // The in-memory status is updated first, so it reflects the requested value even if
            // the location is null or the file write fails.
            dirtyFlag = dirtyStatus;
            String file = BuildConfigManager.getModelPersistenceLocation(project, getDirtyFileName(), false, persistenceModeWrapper);
            if (file == null) {
                return;
            }
            // The file holds the literal text "true" for DIRTY_STATUS and "false" for any other
            // status; getDirtyStatus parses exactly these strings.
            DVTFileUtils.getInstance().writeStringToFile(new File(file), dirtyStatus == DIRTY_STATUS ? "true" : "false", false);

            // Precompiled saves record an MD5 for every file they write, the dirty file included.
            if (persistenceModeWrapper.persistenceMode == PersistenceMode.PRECOMPILED_DB_SAVE) {
                PrecompiledDBUtils.logMD5(project, getDirtyFileName(), persistenceModeWrapper);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("RfProject.writeDirtyFlag()", e);
        }
    }

    /**
     * Reads dirty flag. 
     * @return DIRTY_STATUS if database is dirty, OK_STATUS if it is not dirty, UNKN_STATUS if the dirty flag file is missing or unreadable.
     */
    protected final int getDirtyStatus(PersistenceModeWrapper persistenceModeWrapper) {
        int dirtyStatus = UNKN_STATUS;
        try {
            // A null location makes new File throw NullPointerException, which the catch turns
            // into UNKN_STATUS.
            String file = BuildConfigManager.getModelPersistenceLocation(project, getDirtyFileName(), true, persistenceModeWrapper);
            String isDirtyText =  DVTFileUtils.getInstance().readFileContent(new File(file));
            // The match is exact and case-sensitive: "TRUE", an empty file or trailing whitespace
            // all give UNKN_STATUS.
            if ("false".equals(isDirtyText)) {
                dirtyStatus = OK_STATUS;
            } else if ("true".equals(isDirtyText)) {
                dirtyStatus = DIRTY_STATUS;
            } else {
                dirtyStatus = UNKN_STATUS;
            }
        } catch (Exception e) {
            dirtyStatus = UNKN_STATUS;
        } 
        return dirtyStatus;
    }

    /**
     * Convenience overload that reads under the monitor of the current regular restore, which may
     * be null.
     */
    protected <T> T run(String dbName, IPersistenceInputRunnable<T> code, PersistenceModeWrapper persistenceModeWrapper) throws Exception {
        return run(dbName, code, persistenceModeWrapper, globalRestoreMonitor);
    }
    
    protected <T> T run(String dbName, IPersistenceInputRunnable<T> code, PersistenceModeWrapper persistenceModeWrapper, IProgressMonitor monitor) throws Exception {
        T result = null;
        // A null location yields null without opening anything, the same result as a runnable
        // returning null.
        String file = BuildConfigManager.getModelPersistenceLocation(project, dbName, true, persistenceModeWrapper);
        if (file == null) {
            return null;
        }
        // Only the model file of a precompiled load is checked up front, so a missing file raises
        // PrecompiledDbLoadFailException instead of a FileNotFoundException.
        if ((persistenceModeWrapper.persistenceMode == PersistenceMode.PRECOMPILED_DB_LOAD) && (getRfProjectFileName().equals(dbName))) {
            if (!new File(file).canRead()) {
                throw new PrecompiledDbLoadFailException("Missing precompiled database.");
            }
        }

        // Streams are layered file, buffer, inflater, buffer, then the persistence stream, and
        // try-with-resources closes them in reverse. The inflater must match the Deflater used by
        // the output run method.
        try (InputStream is = new BufferedInputStream(new FileInputStream(file));
            InputStream iis = new BufferedInputStream(new InflaterInputStream(is));
            PersistenceInputStream persistenceInputStream = new PersistenceInputStream(file, iis, this, persistenceModeWrapper, monitor);) {
            result = code.run(persistenceInputStream);
        }
        return result;
    }

    /**
     * Writes go straight to the final file name, so an interrupted write leaves a partial file;
     * the dirty flag written afterwards by write() marks such failures.
     */
    protected void run(String dbName, IPersistenceOutputRunnable code, PersistenceModeWrapper persistenceModeWrapper) throws Exception {
        String file = BuildConfigManager.getModelPersistenceLocation(project, dbName, false, persistenceModeWrapper);
        if (file == null) {
            return;
        }
        // BEST_SPEED compression favors save time over file size.
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            OutputStream zip = new BufferedOutputStream(new DeflaterOutputStream(os, new Deflater(Deflater.BEST_SPEED)));
            PersistenceOutputStream pos = new PersistenceOutputStream(file, zip, this, persistenceModeWrapper);) {
            code.run(pos);
        }

        // The MD5 is logged only after the try block has closed every stream, so it covers the
        // complete compressed file.
        if (persistenceModeWrapper.persistenceMode == PersistenceMode.PRECOMPILED_DB_SAVE) {
            PrecompiledDBUtils.logMD5(project, dbName, persistenceModeWrapper);
        }
    }
    
    /**
     * This method provides a safe calling of Thread.yield, waiting a a minimal amount of time by before each call. 
     * This method is used when reading/writing the project. 
     * @param delta minimal duration in milliseconds between two consecutive calls of this method.
     * Note: passing 0 as parameter always calls Thread.yield
     */
    public void threadYield(long delta) {
        // A delta of 0 bypasses the rate limit and does not move the next allowed timestamp.
        if (delta == 0) {
            Thread.yield();
            return;
        }
        
        // With delta 300, a call at t=1000 yields and sets the next allowed time to 1300; a call
        // at 1200 returns at once, and a call at 1300 yields again. The timestamp starts at 0, so
        // the first call always yields.
        if (System.currentTimeMillis() < fNextThreadYieldAllowedTimestamp) {
            return;
        }
                
        Thread.yield();        
        fNextThreadYieldAllowedTimestamp = System.currentTimeMillis() + delta;
    }
    
    /**
     * Return null when the subclass has no identifier index; both the read and the write of the
     * index are then skipped.
     */
    protected abstract Class<? extends AbstractIdentifierIndexer> getIdentifierIndexerClass();

    /**
     * Must write exactly what fastDeSerialize reads, after the leading boolean written by
     * writeRfProject.
     */
    protected abstract void fastSerialize(IRfSingleLangProject rfProject, PersistenceOutputStream projectNameOutputStream) throws Exception;

    protected abstract IRfSingleLangProject fastDeSerialize(PersistenceInputStream projectNameOutputStream) throws Exception;
    
    /**
     * These names are resolved to paths through BuildConfigManager.getModelPersistenceLocation for
     * the current persistence mode.
     */
    protected abstract String getRfProjectFileName();
    
    protected abstract String getCompiledFilesFileName();
    
    protected abstract String getDirtyFileName();
    
    protected abstract Class<?> resolveClass(ObjectStreamClass desc);
    
    /**
     * Returns false only when no precompiled build command is configured. Once the command has
     * been attempted it returns true, even if the process failed, because errors are only printed
     * and logged.
     */
    public static boolean precompileDb(IProject project, Invocation invocation, IProgressMonitor monitor, boolean deletePrecompiledDbDirectory) {
        String buildCmd = BuildConfigManager.getPrecompiledDbBuildCmd(project, invocation);
        if (buildCmd == null || buildCmd.isEmpty()) {
            return false;
        }

        // The old precompiled directory is removed before the rebuild, using the manual-load mode
        // for this invocation.
        if (deletePrecompiledDbDirectory) {
            PrecompiledDBUtils.deletePrecompiledDatabaseDirectory(project, PersistenceModeWrapper.precompiledDbManualLoad(invocation));
        }

        DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(project);
        DVTPrecompiledDatabaseRebuildConsole rebuildConsole = buildConsole.createPrecompiledRebuildConsole(invocation);

        rebuildConsole.clearConsole();
        rebuildConsole.activate();

        try {
            rebuildConsole.printSection("---------------------------------- Build Precompiled Database Start ----------------------------------");
            // The command string is split on DVTStringUtil.MULTIPLE_WS into program and arguments,
            // and run in the project's root directory.
            DVTProcessRunner processRunner = new DVTProcessRunner(DVTStringUtil.split(DVTStringUtil.MULTIPLE_WS, buildCmd));
            processRunner.setWorkingDir(project.getLocation().toFile());
            // Standard output and standard error share one pipe, so both appear interleaved in the
            // rebuild console.
            OutputStream consolePipe = new PrecompiledRebuildConsolePipe(rebuildConsole);
            processRunner.pipeStdOutTo(consolePipe);
            processRunner.pipeStdErrTo(consolePipe);
            processRunner.run(monitor);
            rebuildConsole.printSection("----------------------------------- Build Precompiled Database End -----------------------------------");
            consolePipe.close();
        } catch (Exception e) {
            buildConsole.print("*** Error: " + e.getMessage());
            DVTLogger.INSTANCE.logError(e);
        }
        
        return true;
    }

    /**
     * Maps each file from the build configuration filelist to the MD5 of it's content.
     * Called by {@link PersistenceBase#writeFilelistMd5(IRfSingleLangProject, PersistenceModeWrapper)}
     */
    protected Map<String, String> getFilelistPathToMD5Map(IProject project) {
        // Keys are the file paths from the build configuration; a path listed twice collapses to
        // one entry, and no cmd-file calls give an empty map.
        Map<String, String> parserPathToMd5Map = new HashMap<String, String>();
        
        for (BuildConfigProperty property:BuildConfigManager.getCmdFileCalls(project)) {
            String parserPath = property.getValue();
            parserPathToMd5Map.put(parserPath, DVTFileUtils.getInstance().getFileMd5(parserPath));
        }
        
        return parserPathToMd5Map;
    }
    
    /**
     * Reports information to the DVT console about the save process. 
     * @param message     Message that indicates the progress of a save operation.
     */
    private void reportRestoreDatabaseSave(String message, PersistenceModeWrapper persistenceModeWrapper) {
        // Reports only regular-mode saves, and only when the project has a database location.
        if ((BuildConfigManager.getDbLocation(project) == null) || (persistenceModeWrapper.persistenceMode != PersistenceMode.REGULAR)) {
            return;
        }
        // During asynchronous restore the message goes to the log; otherwise it is printed to the
        // project's build console.
        if (DVTStartupConstants.isAsyncRestore.get()) {
            DVTLogger.INSTANCE.logInfo(message);
        } else {
            DVTBuildConsoleRegistry.getConsole(project).print(message, MessageSink.CONSOLE);
        }
    }
}
