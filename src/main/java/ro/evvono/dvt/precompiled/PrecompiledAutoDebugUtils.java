/*
 * Collects optional debug output while precompiled library databases are serialized, and writes it
 * to three text files beside the database. The enum's single instance holds shared state: a
 * per-library count of written objects by simple class name, a lazily opened append writer for the
 * object listing, and the file size at the last phase report. The expected order is
 * configureVerbosity, then initDebugging, then for each library beginLibrary, objectWritten and
 * printPrecompileAutoRfdmSizeDebugData calls while data is written, and finally endLibrary. While
 * verbosity is DISABLED, every method except configureVerbosity, clearDebugFiles and
 * clearLibObjectsMap returns at once.
 */
package ro.evvono.dvt.precompiled;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.PrecompiledDbDebugVerbosity;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public enum PrecompiledAutoDebugUtils {
    
    INSTANCE;
    
    /**
     * Written on its own line before each library's objects in the serialized objects file, so the
     * listing can be split by library.
     */
    public static final String LIBRARY_HEADER = "-------- Library: ";
    public static final String DEBUG_SERIALIZATION_FILENAME = "serialized_objects.txt";
    private static final String OBJECT_STATS_FILENAME = "object_stats.txt";
    private static final String RFDM_SIZE_FILENAME = "rfdm_size.txt";
    
    /**
     * Holds counts for the current library only; beginLibrary and endLibrary both empty it, and
     * objectWritten counts every object before any verbosity filtering.
     */
    private Map<String, Integer> libraryObjectTypeCount = new HashMap<>();
    
    private PrecompiledDbDebugVerbosity verbosity = PrecompiledDbDebugVerbosity.DISABLED;
    
    /**
     * Opened on first use in append mode, then closed and set to null in writeLibStats, so each
     * library's entries reopen the same file and append to it.
     */
    private Writer debugSerializationWriter;
    
    private String rfdmSizeFilePath;
    private String libObjectsFilePath;
    private String serializedObjectsFilePath;
    
    /**
     * The difference in each size report is measured from this value; endLibrary resets it to
     * zero, so the next library's first report counts from zero.
     */
    private long lastSize;
    
    /*
     * Init the files for debugging and internal variables.
     */
    public void initDebugging(String precompiledDbLocation) {
        if(verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
            return;
        }
        
        // Later writes only append to these files, so clearDebugFiles deletes them here to make
        // each run start with empty files.
        libObjectsFilePath = Paths.get(precompiledDbLocation, OBJECT_STATS_FILENAME).toString();
        rfdmSizeFilePath = Paths.get(precompiledDbLocation, RFDM_SIZE_FILENAME).toString();
        serializedObjectsFilePath = Paths.get(precompiledDbLocation, DEBUG_SERIALIZATION_FILENAME).toString();
        clearDebugFiles();
    }
    
    /**
     * Starts a library section in the serialized objects file and the size file, and empties the
     * type counts so they cover only this library.
     */
    public void beginLibrary(String libName) {
        if(verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
            return;
        }
        
        // clean the objects map
        clearLibObjectsMap();
        // write the library name header at the end of the debug serialization file
        writeLibraryDebugHeader(libName);
        // write header for rfdm size
        DVTFileUtils.getInstance().writeStringToFile(new File(rfdmSizeFilePath), "\n------------------- " + libName + " -------------------\n", true);
    }
    
    /*
     * Write precompile debugging stats.
     */
    public void endLibrary(String libName) {
        if(verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
            return;
        }
        
        // reset the last size counter
        lastSize = 0;
        // write to files
        writeLibStats(libObjectsFilePath, libName);
        // clear the library specific map
        clearLibObjectsMap();
    }
    
    public void writeLibraryDebugHeader(String libName) {
        if(verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
            return;
        }
        
        try {
            if(debugSerializationWriter == null) {
                // FileWriter in append mode keeps the text written earlier in this run; it does
                // not overwrite the file.
                debugSerializationWriter = new BufferedWriter(new FileWriter(serializedObjectsFilePath, true));
            }
            
            debugSerializationWriter.append(LIBRARY_HEADER + libName + "\n");
        } catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /*
     * Collect object data for debugging.
     */
    public void objectWritten(Object obj) {
        if(verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
            return;
        }
        
        // For "a.b.RfModule", lastIndexOf('.') is 3, so the next step keeps "RfModule"; a name
        // with no dot gives -1 + 1 = 0 and is kept whole.
        String objectClass = obj.getClass().getName();
        // remove fully qualified prefixes
        objectClass = objectClass.substring(objectClass.lastIndexOf('.') + 1);
        
        // increment the type count
        libraryObjectTypeCount.put(objectClass, libraryObjectTypeCount.getOrDefault(objectClass, 0) + 1);
        
        try {
            if(debugSerializationWriter == null) {
                debugSerializationWriter = new BufferedWriter(new FileWriter(serializedObjectsFilePath, true));
            }
            
            // LOW lists only library, project and file instance objects, matched by class-name
            // substring. MEDIUM lists file instances and named or def elements but not
            // VlogMacroInfo. HIGH lists everything. An early return skips the whole line,
            // including the newline.
            switch(verbosity) {
                case LOW:
                    if(!objectClass.contains("RfLibrary") && !objectClass.contains("RfProject") && !objectClass.contains("VlogFileInstance")) {
                        return;
                    }
                    break;
                case MEDIUM:
                    if(!objectClass.contains("VlogFileInstance") && !(obj instanceof IRfNamedElement) && !(obj instanceof IRfDefElement)) {
                        return;
                    }
                    if(objectClass.contains("VlogMacroInfo")) {
                        return;
                    }
                    break;
                case HIGH:
                default:
                    break;
            }
            
            // add formatting
            debugSerializationWriter.append(String.format("%-20s", objectClass));
            
            // Each line starts with the simple class name padded to 20 columns. At HIGH, the
            // identity hash code tells apart different objects that share a name.
            if(obj instanceof IRfNamedElement) {
                debugSerializationWriter.append(((IRfNamedElement) obj).getName());
                if(verbosity == PrecompiledDbDebugVerbosity.HIGH) {
                    debugSerializationWriter.append(" @ ");
                    debugSerializationWriter.append(String.valueOf(System.identityHashCode(obj)));
                }
            } else if(obj instanceof IRfDefElement) {
                debugSerializationWriter.append(((IRfDefElement) obj).getName());
            } else if(obj instanceof IDVTFileInstance) {
                
                IDVTFileInstance fileInstance = (IDVTFileInstance) obj;
                
                debugSerializationWriter.append("Semantic Scope: ");
                // With a null semantic scope only the label is written, and the parser path
                // follows it.
                if(fileInstance.getSemanticScope() != null) {
                    String semanticScopeClass = fileInstance.getSemanticScope().getClass().getName();
                    // remove fully qualified prefixes
                    semanticScopeClass = semanticScopeClass.substring(semanticScopeClass.lastIndexOf('.') + 1);
                    debugSerializationWriter.append(semanticScopeClass);
                }
                debugSerializationWriter.append("  ").append(fileInstance.getParserPath().path);
            }
            
            debugSerializationWriter.append("\n");
        } catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /*
     * Print library object statistics.
     */
    public void writeLibStats(String path, String libName) {
        if(verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
            return;
        }
        
        StringBuilder content = new StringBuilder();
        
        content.append("\n --------------- " + libName + " --------------- \n");
        // Sorted by descending count, so the most frequent types come first; the order among equal
        // counts follows the HashMap and is not fixed.
        for(Entry<String, Integer> objTypeCount : libraryObjectTypeCount.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue()).collect(Collectors.toList())) {
            content.append(String.format("%-70s", objTypeCount.getKey())).append(objTypeCount.getValue()).append("\n");
        }
        
        DVTFileUtils.getInstance().writeStringToFile(new File(path), content.toString(), true);
        
        try {
            // Closing flushes the buffered object listing to disk, and setting the field to null
            // makes the next library open a new writer.
            debugSerializationWriter.close();
            debugSerializationWriter = null;
        } catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Drops the writer reference so the next write opens a new one. The paths come from
     * initDebugging, so this needs it to have set them first.
     */
    public void clearDebugFiles() {
        debugSerializationWriter = null;
        
        DVTFileUtils.getInstance().deleteFile(new File(libObjectsFilePath));
        DVTFileUtils.getInstance().deleteFile(new File(rfdmSizeFilePath));
        DVTFileUtils.getInstance().deleteFile(new File(serializedObjectsFilePath));
    }
    
    public void clearLibObjectsMap() {
        libraryObjectTypeCount.clear();
    }
    
    /**
     * Must come before initDebugging, which returns early while DISABLED and leaves the file paths
     * unset.
     */
    public void configureVerbosity(PrecompiledDbDebugVerbosity verbosity) {
        this.verbosity = verbosity;
    }
    
    /*
     * Print file size information for each step of serialization.
     */
    public void printPrecompileAutoRfdmSizeDebugData(String phase, PersistenceOutputStream stream) throws IOException {
        
        if(verbosity == PrecompiledDbDebugVerbosity.DISABLED) {
            return;
        }
        
        // get the size until now
        stream.flush();
        File file = new File(stream.getFile());
        long fileSize = file.length();
        long difference = fileSize - lastSize;
        lastSize = fileSize;
        
        // Each report shows the size in readable units and in bytes, for the total and for the
        // increase since the previous phase.
        String toWrite = String.format("After %-20s the file size is %-10s  (%-8d bytes), increased by %-10s  (%d bytes) \n", phase,
                DVTUtilsCommon.convertBytesToSuitableUnitString(fileSize), fileSize, DVTUtilsCommon.convertBytesToSuitableUnitString(difference), difference);
        
        DVTFileUtils.getInstance().writeStringToFile(new File(rfdmSizeFilePath), toWrite, true);
    }
}
