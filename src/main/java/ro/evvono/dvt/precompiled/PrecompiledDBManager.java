/*
 * Keeps, in one process-wide instance, the state used to build projects against precompiled
 * library databases. It caches each database's save configuration by database location, reading it
 * lazily from a YAML file, and writes a configuration back as YAML. It also tracks which libraries
 * are loaded from precompiled data by invocation number, which are irrelevant or excluded by path,
 * which files or libraries reported errors, and which invocations have started loading.
 * shouldSkipBuildingInvocation combines three of these collections to decide whether an invocation
 * is skipped. clear() empties all collections in place and resets the flags.
 */
package ro.evvono.dvt.precompiled;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;

public class PrecompiledDBManager {
    
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PrecompiledDBManager instance;
    
    public static final String SAVE_CONFIG_FILE_NAME = "save_config.yml";
    
    /**
     * Keyed by database location. Only successful reads add an entry, so a missing or unreadable
     * file is checked again on each lookup.
     */
    private Map<String, PrecompiledDBSaveConfig> precompiledDBConfigs = new HashMap<>();
    
    private Set<ParserPath> filesWithSyntacticErrors = new HashSet<>();
    
    private Set<String> libsWithSemanticErrors = new HashSet<>();
    
    /**
     * Maps invocation number to library name and keeps insertion order. Adding an existing number
     * replaces the name but keeps its original position. The accessors create the map when it is
     * null.
     */
    private LinkedHashMap<Integer, String> fLibrariesToBeLoaded;
    
    /**
     * Null until it is set or first read. The setter stores the caller's set itself, so changes on
     * either side are shared.
     */
    private Set<String> fPrecompileIrelevantLibraries;
    
    private Map<String, String> fDefaultLibraryHomes = new HashMap<>();
    
    private boolean fAllLibrariesAvailable;
    
    private Set<String> fLibrariesExcludedByPath = new HashSet<>();
    
    private Set<ParserPath> fFilesWithIncludesChangedInIncremental = new HashSet<>();
    
    private boolean loadedUvm;
    
    /**
     * A concurrent set, so invocations can be marked as started from several threads at once.
     */
    private Set<Integer> libraryStartedLoading = ConcurrentHashMap.newKeySet();
    
    /**
     * Replaced as a whole by its setter, which stores the caller's set.
     */
    private Set<Invocation> fFailedIntegrityInvocationsForInfiniteLoop = new HashSet<>();
    
    private PrecompiledDBManager() {
    }
    
    public static PrecompiledDBManager getInstance() {
        return instance == null
                ? instance = new PrecompiledDBManager()
                : instance;
    }
    
    /**
     * Persists the lib info as YAML string to a YML file
     *
     * @param project
     */
    public void writePrecompiledDBSaveConfig(IProject project, PrecompiledDBSaveConfig precompiledDBConfig,
            BuildConfigManagerCommon.PersistenceModeWrapper persistenceMode) {
        // The target path comes from BuildConfigManager for this project and persistence mode.
        // FileWriter without append replaces any existing file.
        String saveConfigFilePath = BuildConfigManager.getModelPersistenceLocation(project, SAVE_CONFIG_FILE_NAME, false, persistenceMode);
        LinkedHashMap<String, Object> precompiledDBConfigToYAML = precompiledDBConfig.convertToYAML();
        
        // Block style writes each key on its own indented line, not in inline braces.
        DumpSettings settings = DumpSettings.builder()
                .setDefaultFlowStyle(FlowStyle.BLOCK)
                .build();
        Dump generatedYaml = new Dump(settings);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(saveConfigFilePath)))) {
            writer.write(generatedYaml.dumpToString(precompiledDBConfigToYAML));
        } catch (IOException e) {
            // A write failure is only logged, and the MD5 logging below still runs.
            DVTLogger.INSTANCE.logError(e);
        }
        
        PrecompiledDBUtils.logMD5(project, SAVE_CONFIG_FILE_NAME, persistenceMode);
    }
    
    /**
     * Reads the Precompiled library information from the YML file
     *
     * @param dbLocation
     * @return true if the db config from dbLocation was found and false otherwise.
     */
    private boolean readPrecompiledDBSaveConfig(String dbLocation) {
        Path saveConfigFilePath = Paths.get(dbLocation, SAVE_CONFIG_FILE_NAME);
        if (saveConfigFilePath == null || !saveConfigFilePath.toFile().isFile()) {
            return false;
        }
        
        Map<String, Object> precompiledLibraryData = null;
        
        // Step 1. Read YML as LinkedHashMap
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(saveConfigFilePath.toFile()))) {
            LoadSettings settings = LoadSettings.builder().build();
            Load load = new Load(settings);
            Object content = load.loadFromInputStream(inputStream);
            // The whole document must be a mapping; a scalar or list at the top level makes the
            // read fail.
            if (content instanceof Map<?, ?>) {
                precompiledLibraryData = (Map<String, Object>) content;
            } else {
                return false;
            }
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        
        if (precompiledLibraryData == null) {
            return false;
        }
        
        // Step 2. Build PrecompiledDBSaveConfig
        PrecompiledDBSaveConfig loadedLibraryConfig = PrecompiledDBSaveConfig.loadFromYAML(precompiledLibraryData);
        precompiledDBConfigs.put(dbLocation, loadedLibraryConfig);
        
        return true;
    }
    
    /**
     * Returns the library info from the in-memory cache. If it is not present,
     * then try reading it from a file.
     *
     * @param dbLocation
     */
    public PrecompiledDBSaveConfig getPrecompiledDBSaveConfig(String dbLocation) {
        // Once cached, an entry is returned without rereading the file until clear() runs. When no
        // file can be read, the result is null.
        if (!precompiledDBConfigs.containsKey(dbLocation)) {
            readPrecompiledDBSaveConfig(dbLocation);
        }
        return precompiledDBConfigs.get(dbLocation);
    }
    
    /**
     * Clears the list of libraries that need to be loaded.
     */
    public void clearLibrariesToBeLoaded() {
        // Creates the map when needed, so getLibrariesToBeLoaded still returns a non-null, empty
        // map afterwards.
        if (fLibrariesToBeLoaded == null) {
            fLibrariesToBeLoaded = new LinkedHashMap<>();
        }
        
        fLibrariesToBeLoaded.clear();
    }
    
    /**
     * Returns the libraries that need to be loaded, keyed by invocation number.
     */
    public LinkedHashMap<Integer, String> getLibrariesToBeLoaded() {
        if (fLibrariesToBeLoaded == null) {
            fLibrariesToBeLoaded = new LinkedHashMap<>();
        }
        
        return fLibrariesToBeLoaded;
    }
    
    public void addLibraryToBeLoaded(int invocationNumber, String libName) {
        if (fLibrariesToBeLoaded == null) {
            fLibrariesToBeLoaded = new LinkedHashMap<>();
        }
        
        fLibrariesToBeLoaded.put(invocationNumber, libName);
    }
    
    public boolean areAllLibrariesAvailable() {
        return fAllLibrariesAvailable;
    }
    
    public void setAllLibrariesAvailable(boolean allLibrariesAvailable) {
        this.fAllLibrariesAvailable = allLibrariesAvailable;
    }
    
    public void setPrecompileIrelevantLibraries(Set<String> libs) {
        fPrecompileIrelevantLibraries = libs;
    }
    
    public Set<String> getPrecompileIrelevantLibraries() {
        if (fPrecompileIrelevantLibraries == null) {
            fPrecompileIrelevantLibraries = new HashSet<>();
        }
        
        return fPrecompileIrelevantLibraries;
    }
    
    /**
     * Empties each collection in place instead of replacing it. Sets that getters handed out, or
     * that setters received from callers, also become empty.
     */
    public void clear() {
        if (precompiledDBConfigs != null) {
            precompiledDBConfigs.clear();
        }
        if (fLibrariesToBeLoaded != null) {
            fLibrariesToBeLoaded.clear();
        }
        if (fPrecompileIrelevantLibraries != null) {
            fPrecompileIrelevantLibraries.clear();
        }
        fAllLibrariesAvailable = false;
        loadedUvm = false;
        if (filesWithSyntacticErrors != null) {
            filesWithSyntacticErrors.clear();
        }
        if (libsWithSemanticErrors != null) {
            libsWithSemanticErrors.clear();
        }
        if (fDefaultLibraryHomes != null) {
            fDefaultLibraryHomes.clear();
        }
        if (libraryStartedLoading != null) {
            libraryStartedLoading.clear();
        }
        if (fLibrariesExcludedByPath != null) {
            fLibrariesExcludedByPath.clear();
        }
        if (fFilesWithIncludesChangedInIncremental != null) {
            fFilesWithIncludesChangedInIncremental.clear();
        }
        if (fFailedIntegrityInvocationsForInfiniteLoop != null) {
            fFailedIntegrityInvocationsForInfiniteLoop.clear();
        }
    }
    
    public void setUvmLoaded() {
        loadedUvm = true;
    }
    
    public boolean isUvmLoaded() {
        return loadedUvm;
    }
    
    public void reportFileSyntacticError(ParserPath path) {
        if (filesWithSyntacticErrors == null) {
            filesWithSyntacticErrors = new HashSet<>();
        }
        
        filesWithSyntacticErrors.add(path);
    }
    
    public void reportLibrarySemanticError(String libName) {
        if (libsWithSemanticErrors == null) {
            libsWithSemanticErrors = new HashSet<>();
        }
        
        libsWithSemanticErrors.add(libName);
    }
    
    /**
     * Returns the live set, so changes by the caller affect the manager's state.
     */
    public Set<ParserPath> getFilesWithSyntacticErrors() {
        return filesWithSyntacticErrors;
    }
    
    public Set<String> getLibsWithSemanticErrors() {
        return libsWithSemanticErrors;
    }
    
    public Map<String, String> getLibraryHomesMap() {
        return fDefaultLibraryHomes;
    }
    
    public void addLibraryHome(String library, String libraryHome) {
        fDefaultLibraryHomes.put(library, libraryHome);
    }
    
    /**
     * Records are kept by invocation number, not by library name.
     */
    public boolean getLibraryStartedLoading(int invocationNumber) {
        return libraryStartedLoading.contains(invocationNumber);
    }
    
    public void setLibraryStartedLoading(int invocationNumber) {
        libraryStartedLoading.add(invocationNumber);
    }
    
    public Set<ParserPath> getFilesWithIncludesChangedInIncremental() {
        return fFilesWithIncludesChangedInIncremental;
    }
    
    public void addFileWithIncludesChangedInIncremental(ParserPath parserPath) {
        fFilesWithIncludesChangedInIncremental.add(parserPath);
    }
    
    public Set<String> getLibrariesExcludedByPath() {
        return fLibrariesExcludedByPath;
    }
    
    public void addLibraryExcludedByPath(String librariesExcludedByPath) {
        fLibrariesExcludedByPath.add(librariesExcludedByPath);
    }
    
    /**
     * An invocation is skipped when its invocation number is scheduled for loading, or its
     * precompiled library name is irrelevant or excluded by path. Getting the libraries to load
     * and the irrelevant libraries also creates those collections when null. For example, if
     * invocation 3 maps to a library in getLibrariesToBeLoaded, the result is true whatever its
     * name.
     */
    public boolean shouldSkipBuildingInvocation(Invocation invocation) {
        if (PrecompiledDBManager.getInstance().getLibrariesToBeLoaded().containsKey(invocation.getState().invocationNumber) ||
                PrecompiledDBManager.getInstance().getPrecompileIrelevantLibraries().contains(invocation.getPrecompiledLibName()) ||
                PrecompiledDBManager.getInstance().getLibrariesExcludedByPath().contains(invocation.getPrecompiledLibName())) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Stores the given set itself, so clear() will empty the caller's set.
     */
    public void setFailedIntegrityInvocationsForInfiniteLoopDetection(Set<Invocation> failedInvocations) {
        fFailedIntegrityInvocationsForInfiniteLoop = failedInvocations;
    }
    
    public Set<Invocation> getFailedIntegrityInvocationForInfiniteLoopDetection() {
        return fFailedIntegrityInvocationsForInfiniteLoop;
    }
}
