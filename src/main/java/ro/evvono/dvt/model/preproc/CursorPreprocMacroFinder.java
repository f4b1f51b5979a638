package ro.evvono.dvt.model.preproc;

import java.util.List;

import ro.evvono.dvt.model.preproc.PreprocConstCommon.PreprocFileType;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Singleton class that provides API to find the instrumented region that encloses / is involved in the cursor position
 */
public class CursorPreprocMacroFinder {

    private CursorPreprocMacroFinder() {
        // hidden constructor
    }

    /**
     * Singleton implementation
     */
    private static class InstanceHolder {
        private static final CursorPreprocMacroFinder INSTANCE = new CursorPreprocMacroFinder();
    }

    public static CursorPreprocMacroFinder getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    // Caching variables
    private ParserPath cachedParserPath;
    private PreprocMacro cachedPreprocMacro;

    /**
     * Returns the preprocessed region that contains the given offset
     * Uses caching for speed
     * 
     * @param pParserPath
     * @param offset
     * @param fileType is the file type specifying what the input offset represents
     * @return instrumented region that has the given offset in the buffer represented by the fileType, or null
     */
    protected PreprocMacro findPreprocMacroAtOffset(ParserPath pParserPath, int offset, PreprocFileType fileType) {
        // A null path never reaches isCacheHit, which calls equals on the path and would fail on
        // null.
        if (pParserPath == null) {
            return null;
        }

        List<PreprocMacro> regionsList = PreprocDiffManager.INSTANCE.getPreprocMacros(pParserPath.path);
        // This is checked before the cache, so once a file has no regions any old cached region
        // for it is ignored.
        if ((regionsList == null) || regionsList.isEmpty()) { // there are no preproc regions in this file
            return null;
        }

        // isCacheHit reads cachedPreprocMacro only after the path check. cachedParserPath and
        // cachedPreprocMacro are always set together, so a matching path means the region is not
        // null.
        if (isCacheHit(pParserPath, offset, fileType)) {
            return cachedPreprocMacro;
        }
        // search the entire list from now on
        for (int i = 0; i < regionsList.size(); i++) {
            PreprocMacro preprocMacro = regionsList.get(i);
            // Both ends are inclusive: an offset equal to the end offset still counts as inside.
            if (offset > preprocMacro.getEndOffset(fileType)) { // continue to next instrumented region in this file
                continue;
            }
            if (offset >= preprocMacro.getStartOffset(fileType)) { //currentOffset points to the preproc region
                // we're inside this instrumented region
                // save cache and return region
                cachedParserPath = pParserPath;
                cachedPreprocMacro = preprocMacro;
                return preprocMacro;
            } else { //current offsets points before the current region, regions following will point after this offset
                // The regions are assumed sorted, so no later region can contain the offset.
                break;
            }
        }

        // no instrumented region for the given offset was found
        return null;
    }
    
    /**
     * Verifies if the current cache contains the offset given as parameter
     * @param parserPath The path of the file in which the offset is located
     * @param offset The offset that is searched in the instrumented regions cache
     * @param fileType The type of file in which the offset is located
     * @return true if the current cache contains the required instrumented region 
     */
    private boolean isCacheHit(ParserPath parserPath, int offset, final PreprocFileType fileType){
        // Paths are compared with equals here, while CompilationPreprocMacroFinder compares them
        // by reference.
        if (!parserPath.equals(cachedParserPath)){
            return false; // It is a different path => this cache does not contain the desired instrumented region
        }
        
        //same path, see if contains offset
        if (offset < cachedPreprocMacro.getStartOffset(fileType)){
            return false;
        }
        if (offset > cachedPreprocMacro.getEndOffset(fileType)){
            return false;
        }
        return true;
    }

    /**
     * Clears all caching from this manager.
     */
    protected void clearCaching() {
        cachedParserPath = null;
        cachedPreprocMacro = null;
    }

    /**
     * Call this method when a new file has been parsed. The supplied filePath is the file to be parsed. The cache
     * stores info only about a single file. When this method is called, the cache is cleared if it belongs to the
     * file passed as argument.
     * If the input path param is null, then the cache is always cleared
     * @param filePath
     */
    protected void clearCaching(final String filePath) {

        // With nothing cached there is nothing to drop, even for a null path.
        if (cachedParserPath == null){
            return; // no cache, no problem
        }

        // A null filePath falls through and always clears the cache.
        if (filePath != null && !filePath.equals(cachedParserPath.path)) { // different file, cache is still valid
            return;
        }

        clearCaching();
    }

}
