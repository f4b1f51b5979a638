package ro.evvono.dvt.model.preproc;

import java.util.List;

import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Provides API to find the compilation (P) offset for a certain Eclipse offset (of
 * unpreprocessed file).
 */
public class CompilationPreprocMacroFinder {
    // Caching variables
    private ParserPath cachedParserPath;
    private List<PreprocMacro> cachedRegionsList;
    private int cachedRegionsIndex;
    private int cachedOffset;
    private int cachedCompilationOffset;
    private int cachedRegionPadding;

    private CompilationPreprocMacroFinder() {
        // private constructor
    }

    /**
     * Singleton implementation
     */
    private static class InstanceHolder {
        private static final CompilationPreprocMacroFinder INSTANCE = new CompilationPreprocMacroFinder();
    }

    /**
     * 
     * @return the single instance of this object
     */
    protected static CompilationPreprocMacroFinder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the compilation (P) offset for a given G offset. </p>
     * There is caching behind this: the first offset will not be supported very
     * fast (eg. after loading the file). </p>
     * The following offsets should be MUCH faster. Caching is invalidated when
     * another file is given, or when an offset is given that was BEFORE the
     * previous one (so when the caret is moved to an earlier document
     * location).
     * 
     * @param pParserPath
     * @param offset
     * @return the P offset
     */
    protected int getCompilationOffset(ParserPath pParserPath, int offset) {
        // Answers a repeated query for the same file and offset from the cache without walking the
        // region list again, so several lookups on one line cost nothing.
        if ((pParserPath == cachedParserPath) && (offset == cachedOffset)) {
            return cachedCompilationOffset;
        }
        // check if the offset is before the last cached index
        // this is a simple way to keep the cache if there's a call for the
        // same line (more than one .sv() or .getG() on the same line)
        if ((pParserPath == cachedParserPath) && (offset < cachedOffset)) {
            // The forward scan only moves ahead from cachedRegionsIndex, so an earlier offset
            // needs a rebuild from the first region with zero padding.
            resetCaching(pParserPath);
        }
        // This call can also reset the cache when the file differs, and it moves
        // cachedRegionsIndex and cachedRegionPadding past every region that ends before the
        // offset.
        PreprocMacro preprocMacro = findPreprocMacroAtOffset(pParserPath, offset);
        // Recorded after the lookup, whose reset for a new file would zero it, so the next call
        // can tell whether it moved forward or backward.
        cachedOffset = offset;
        if (preprocMacro != null) {
            // the offset is inside a preprocessed region, return
            // the
            // startOffset of that region
            cachedCompilationOffset = preprocMacro.getPStartOffset();
            return cachedCompilationOffset;
        }

        // no preproc region here, compute the P offset
        cachedCompilationOffset = offset - cachedRegionPadding;
        return cachedCompilationOffset;
    }

    /**
     * Checks if the given offset is the P start offset of the preprocessed region
     * that follows the cached position.<p>
     * 
     * Only the region at the cached index is checked, and only for the cached
     * file.
     * 
     * @param pParserPath
     * @param compilationOffset
     * @return true if the given offset (of the P file) is the start offset of
     *         that preprocessed region
     */
    protected boolean isInsidePreprocMacro(ParserPath pParserPath, int compilationOffset) {
        // The cached index and padding belong to one file only, so any other file gets false.
        if (pParserPath != cachedParserPath) {
            return false;
        }
        // check if the requested offset is in the next region
        if (cachedRegionsList != null && cachedRegionsIndex < cachedRegionsList.size()) {
            PreprocMacro preprocMacro = cachedRegionsList.get(cachedRegionsIndex);
            if (preprocMacro == null) {
                return false;
            }
            if (compilationOffset == preprocMacro.getPStartOffset()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the preprocessed region that contains the given offset of the
     * PARSER file. Regions passed on the way advance the cached index and add
     * their padding.
     * 
     * @param pParserPath
     * @param offset
     * @return the preprocessed region from the PARSER file that contains the
     *         given offset, or null
     */
    private PreprocMacro findPreprocMacroAtOffset(ParserPath pParserPath, int offset) {
        if (cachedParserPath != pParserPath) {
            resetCaching(pParserPath);
        }

        // find out the right preprocessed region (1st time caching is invalid)
        if (cachedRegionsList == null) {
            return null;
        }
        // search the list starting from the cached index
        for (int i = cachedRegionsIndex; i < cachedRegionsList.size(); i++) {
            PreprocMacro preprocMacro = cachedRegionsList.get(i);
            if (preprocMacro == null) {
                continue;
            }
            // Offsets are in G file => correct it by approximate shift
            final int startOffset = preprocMacro.getPStartOffset() + cachedRegionPadding;
            // A negative start means the padding has gone wrong. The cache is cleared so later
            // calls rebuild it instead of repeating the bad sum.
            if (startOffset < 0) {
                // something is wrong here; log and break out to avoid infinite
                // loop
                DVTLogger.INSTANCE.logError("Preprocessed Files: Error while collecting the position of a preprocessed token!");
                clearCaching();
                break;
            }
            int endOffset = startOffset + preprocMacro.getGLength();

            // Because the end is inclusive, an offset equal to endOffset still counts as inside
            // the region.
            if (offset > endOffset) {
                // continue to next instrumented region in this file
                cachedRegionsIndex = i + 1;
                // The region is skipped for good. Its size change is added once, since the index
                // moves past it.
                cachedRegionPadding += getPreprocMacroPadding(preprocMacro);
            } else if (offset >= startOffset) {
                // we're inside this instrumented region
                return preprocMacro;
            } else if (offset < startOffset) {
                break;
            }
        }

        // no instrumented region for the given offset was found
        return null;
    }

    /**
     * The number of chars by which the preprocessed region "pushed" the
     * following code.
     * 
     * @return int - the number of chars by which the preprocessed region
     *         "pushed" the following code
     */
    private int getPreprocMacroPadding(PreprocMacro preprocMacro) {
        // Example: P length 10 and G length 25 give a padding of +15.
        int pLength = preprocMacro.getPLength();
        int gLength = preprocMacro.getGLength();
        // An empty P side and an empty G side each count as one line separator, so inserted or
        // removed regions still shift by the separator's length.
        if (pLength == 0) {
            // empty region in P => count a line separator on the G side
            gLength += DVTStringUtil.LINE_SEPARATOR.length();
        }
        if (gLength == 0) {
            // pre-proc region was removed in G => count is negative
            pLength += DVTStringUtil.LINE_SEPARATOR.length();
        }
        return gLength - pLength;
    }

    /**
     * Clears all caching from this manager.
     */
    protected void clearCaching() {
        resetCaching(null);
    }

    /**
     * Resets the cache and loads the regions of the given file.
     */
    private void resetCaching(ParserPath parserPath) {
        cachedParserPath = parserPath;
        // The region list is fetched again on every reset, so a reset also picks up regions that
        // have been recomputed.
        cachedRegionsList = parserPath != null ? PreprocDiffManager.INSTANCE.getPreprocMacros(parserPath.path) : null;
        cachedRegionsIndex = 0;
        // Zero offset and zero padding match the starting state: no regions passed.
        cachedOffset = 0;
        cachedCompilationOffset = 0;
        cachedRegionPadding = 0;
    }

}
