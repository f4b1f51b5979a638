package ro.evvono.dvt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocDiffManager.PreprocMacro;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTPair;

/**
 * Wraps every preprocessing region of a document in formatter off/on guards before formatting and
 * restores the original text afterwards. A session runs processDocumentBeforeFormatting, the
 * formatter, then processDocumentAfterFormatting or handleFormatFailed, and finally clearInternal.
 */
public abstract class DVTPreprocFormattingUtilsCommon {

// ###################################
//  		    Fields    
// ###################################
  
  // the path of the file being formatted
  private ParserPath parserPath;
  
  // the preprocessing information for the file being formatted
  private List<PreprocMacro> preprocMacros;
  
  // a copy of the document to be formatted, taken before the formatting guards are added
  private IDocument originalDocument;
  
  // A backup of the preprocMacros from before formatting and adding the guard (i.e., @formatter:off - @formatter:on)
  private List<PreprocMacro> originalPreprocMacros;
  
  // A backup for the preprocessing code
  private List<String> originalPreprocCodeRegions;
  
  // internal fields needed to optimize search operation for the preproc macros in a given file
  // last index of a preproc macro that we searched in
  private int cachedPreprocMacroIndex;
  // preproc macros list for which the search is done
  private List<PreprocMacro> cachedPreprocMacros;
  
// ###################################
//   	        Protected API    
// ###################################
  
  /**
   * @return the parserPath of the file for which the preprocessing is applied
   */
  protected ParserPath getParserPath() {
    return parserPath;
  }
  
  /**
   * Set the parserPath of the current formatting document (useful when formatting multiple files)
   */
  protected void setParserPath(ParserPath parserPath) {
    this.parserPath = parserPath;
  }
  
  /**
   * @return <code>true</code> if the current file being formatted is part of the 
   * original DVt model that keeps track of the file preprocessing
   */
  protected boolean isValidPVerilogDocument() {
    IProject project = getProject();
    if (project == null) return false;
    
    ParserPath parserPath= getParserPath();
    if (parserPath == null) return false;
    // Both a project and a parser path are needed; without either the file is treated as not
    // tracked.
    return PreprocUtils.getInstance().isPFile(project, parserPath);

  }
  
  /**
   * @return Preprocessing info for the current open document.
   */
  protected List<PreprocMacro> getPreprocMacros() {
    // Returns null when no path is set, so callers must handle null as well as an empty list.
    if (parserPath == null) return null;
    
    return PreprocDiffManager.INSTANCE.getPreprocMacros(parserPath.path);
  }
  
  
  /**
   * @return A document object that has the original content of the file
   * without the formatting guards applied (i.e., @formatter:off - @formatter: on) 
   */
  protected IDocument getOriginalDocument() {
    return originalDocument;
  }
  
  
  /**
   * @return A list of preproc macros that had have the original content of the file 
   * without the formatting guards applied (i.e., @formatter:off - @formatter: on) 
   */
  protected List<PreprocMacro> getOriginalPreprocMacros() {
    return originalPreprocMacros;
  }
  
  
  /**
   * Adds the formatting guards, i.e., @formatter:off... @formatter:on to the document that is processed
   * @param document the actual document (to be formatted) on which the formatting guards are also added.
   * @return a new region that is corrected to take into consideration the added preprocessing/guards regions
   */
  protected IRegion processDocumentBeforeFormatting(IDocument document, IRegion region) {
    // original document is an internal state of a formatting session; DO NOT USE needlessly.
    originalDocument = new Document(document.get());
   
    // first we update the preprocessing information for this document
    updatePreprocMacros(originalDocument);
    
    // The preproc info is fetched only after updatePreprocMacros, so offsets match the current
    // text and not a stale parse.
    parserPath = getParserPath();
    preprocMacros = getPreprocMacros();
    originalPreprocCodeRegions = new ArrayList<String>();
    originalPreprocMacros = new ArrayList<PreprocMacro>();
    if (preprocMacros != null) {
      for (PreprocMacro preprocMacro : preprocMacros) {
        // Deep copies are taken because addPreprocMacrosGuards shifts and resizes the live macros
        // in place; handleFormatFailed restores from these copies.
        originalPreprocMacros.add(new PreprocMacro(preprocMacro));
      }
    }
    
    // do the actual preproc regions replacement and updates the preproc information.
    DVTPair<Integer, Integer> regionAdjustments = addPreprocMacrosGuards(document, region);
    
    // A null adjustment, meaning there were no macros, returns the region unchanged.
    return adjustRegion(region, regionAdjustments);
  }
  
  
  // #######################################
  //           Formatting region adjustments
  //              (more guards, more worries.. )
  // #######################################
  /**
   * The region that needs to be formatted has to be adjusted when formatting guards are introduced inside it
   */
  private IRegion adjustRegion(IRegion region, DVTPair<Integer, Integer> regionAdjustments) {
    // Null is returned by addPreprocMacrosGuards only when there are no macros; after an exception
    // a pair is still returned, holding the adjustments made so far.
    if (regionAdjustments == null) {
      // in this case nothing was added to the formatting region
      return region;
    }
    
    // initial region datas
    int offset = region.getOffset();
    int length = region.getLength();
    
    // region adjustments data
    final Integer offsetAdjustment = regionAdjustments.getKey();
    final Integer lengthAdjustment = regionAdjustments.getValue();
    
    // create a new region to be returned
    return new IRegion() {

      @Override
      public int getOffset() {
        // Example: with a region at 100 of length 50, one earlier guard adding 40 chars and one
        // inner guard adding 40, the result starts at 140 with length 90.
        return offset + offsetAdjustment;
      }

      @Override
      public int getLength() {
        return length + lengthAdjustment;
      }
    };
  }
  
  
  // #######################################
  //             Post formatting 
  // #######################################
  /**
   * Removes the added formatting guards from the document;
   * Updates the internal preproc information of this document accordingly.
   */
  protected void processDocumentAfterFormatting(IDocument document) {
    // first we update the preprocessing information for this document
    updatePreprocMacros(document);
    
    // remove the formatting guards based on this preproc information
    removePreprocMacrosGuards(document); 
  }
  
  
  
  // #######################################
  //        Preproc information handling 
  // #######################################
  /**
   * Updates the preprocessing information for the given <code>document</code>.
   * To be used before formatting to have the latest information about preprocessing.
   */
  private void updatePreprocMacros(IDocument document) {
    IProject project = getProject();
    if (project  == null 
        || parserPath == null
        || document == null) return;
    
    PreprocUtils.getInstance().onPChange(project, parserPath, document.get());
    
  }

  
  // ########################
  //      Formatting Guards
  // ########################
  
  private String getPreprocMacrosStartGuard() {
    // The delimiter comes from the project so the guard lines use the same line endings as the
    // file.
    return new StringBuilder("// @formatter:off")
      .append(DVTDocumentCommon.getLineDelimiterByProject(getProject()))
      .toString();
  }
  
  private String getPreprocMacrosEndGuard() {
    // The end guard starts with a line break so that "on" never shares a line with the macro's
    // last line.
    return DVTDocumentCommon.getLineDelimiterByProject(getProject())
      + "// @formatter:on";
  }
  
  private String getPreprocMacroFormattingReplacement(PreprocMacro preprocMacro) {
    return new StringBuilder(getPreprocMacrosStartGuard())
      .append(preprocMacro.getReplacement())
      .append(getPreprocMacrosEndGuard())
      .toString();
  }
  
  private void updatePVlogDocument(IDocument document) {
    if (parserPath == null 
        || document == null) return;
    
    // A copy is stored so later edits to the live document do not change the stored snapshot.
    PreprocDiffManager.INSTANCE.setPrevDocument(parserPath.path, new Document (document.get()));
  }
  
  // ##################################################
  //     Place preproc macros between formatting guards 
  // ##################################################
  
  /**
   * Replaces all preprocessing regions from the document given with <code>@formatting</code> guards
   * to avoid formatting the preprocessing code.
   * All the related preprocessing information is being updated accordingly.
   * @param document The document on which we do the actual replacement
   * @param region   The current formatting region
   * @return <code>DVTPair<Integer, Integer></code> an adjustment of the initial <code>region</code> after the replacement.
   *         Only the preproc macros that are before the <code>region.getEndOffset()</code>
   *         are changed.
   */
  private DVTPair<Integer, Integer> addPreprocMacrosGuards(IDocument document, IRegion region) {
    // offset adjustment for the initial region
    int regionOffsetAdjustment = 0;  // initially, do nothing 
    // lengthAdjustment for the initial region
    int regionLengthAdjustment = 0;  // initially, do nothing
    
    // Any exception is logged and swallowed; the document may then be partly guarded, and the
    // adjustments made up to that point are still returned.
    try {
      // return immediately if nothing to do..
      if (preprocMacros == null
          || preprocMacros.isEmpty()) return null;
      
      int regionStartOffset = region.getOffset();         // start offset of the region to be formatted
      int regionEndOffset = regionStartOffset + region.getLength();  //  end offset of the region to be formatted
      
      // in this variable we keep track of the number of characters added when adding format guards
      int noCharsToShift = 0;
      
      // add the formatting guards 
      for (PreprocMacro preprocMacro : preprocMacros) {
        // Null entries are skipped but keep their index. This can misalign the index-based restore
        // in removePreprocMacrosGuards.
        if (preprocMacro == null) continue;
        
        // Earlier replacements moved this macro, so the growth so far is added before its offsets
        // are read. This relies on the list being ordered by start offset.
        preprocMacro.shift(noCharsToShift);  // shift before proceeding
        
        // range of the current preprocessing macro
        int pStartOffset = preprocMacro.getPStartOffset();
        // skip the macros outside the formatting region limits
        if (pStartOffset >= regionEndOffset) continue;
        // A macro that starts past the region end is skipped, but later macros are still shifted.
        // Only macros before it are guarded, so the region list index i lines up with the macro
        // index after formatting.
        int pEndOffset = preprocMacro.getPEndOffset();
        int pLength = pEndOffset - pStartOffset;
        
        // storage original preproc region
        originalPreprocCodeRegions.add(document.get(pStartOffset, pLength));
        // storage the formatting replacement for it
        String formattingReplacement = getPreprocMacroFormattingReplacement(preprocMacro);
        
        // do the actual replacements in the document object
        document.replace(pStartOffset, pLength, formattingReplacement);
        
        // track the adjustment it this for the next preproc macro (if any)
        int crtCharsToShift = formattingReplacement.length() - pLength;
        // update the end offset of the current preproc region in the offset one
        preprocMacro.setPEndOffset(pEndOffset + crtCharsToShift);
        // update the shift for the next preproc region
        noCharsToShift += crtCharsToShift;
        
        // update the region to include the new replacements.. :-)
        if (regionStartOffset >= pEndOffset) {
          // if the preproc region ends before the formatting region starts, adjust regionOffsetAdjustment; 
          regionOffsetAdjustment += crtCharsToShift;
          // The start is moved as well, so later macros compare against the shifted region start.
          regionStartOffset += crtCharsToShift;
        }
        else 
          // we add the remaining preproc regions to regionLengthAdjustment
          regionLengthAdjustment += crtCharsToShift;
        
        // The end always grows, so the "beyond region" test above stays right for later macros.
        regionEndOffset += crtCharsToShift;
      }
      
      // finally update the preprocessing information for this document
      updatePVlogDocument(document);
    }
    catch(Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    
    return new DVTPair<Integer, Integer>(regionOffsetAdjustment, regionLengthAdjustment);
  }
  
  /**
   * Restore the preprocessing code from the formatting guards
   * @param document The document for which we restore the preprocessing code for the preproc previously created guards
   */
  private void removePreprocMacrosGuards(IDocument document) {
    try {
      // The list is re-read because updatePreprocMacros reparsed the formatted text.
      preprocMacros = getPreprocMacros();
      // while formatting we might have deleted the remaining preproc macros 
      if (preprocMacros == null
          || preprocMacros.isEmpty()) return;
      
      // in this variable we keep track of the number of characters removed when restoring the preproc code
      int noCharsToShift = 0;
      
      // remove the formatting guards 
      for (int i = 0; i < preprocMacros.size(); ++i) {
        PreprocMacro preprocMacro = preprocMacros.get(i);
        if (preprocMacro == null) continue;
        
        // Restoring usually shrinks the text, so the shift is negative and moves later macros
        // back.
        preprocMacro.shift(noCharsToShift);
        // The i-th guarded region is matched to the i-th current macro, which assumes formatting
        // kept both the macro order and the macro count.
        if (i < originalPreprocCodeRegions.size()) {
          // restore the preproc macro area from guards
          int pStartOffset = preprocMacro.getPStartOffset();
          int pEndOffset = preprocMacro.getPEndOffset();
          int pLength = pEndOffset - pStartOffset;
          
          // storage original preproc region
          String originalPreprocRegion = originalPreprocCodeRegions.get(i);
          
          // do the actual replacements in the document object
          document.replace(pStartOffset, pLength, originalPreprocRegion);
          
          // Example: a 30-char guarded block restored to 10 chars gives -20 for every following
          // macro.
          int crtCharsToShift = originalPreprocRegion.length() - pLength;
          // update the end offset of the current preproc region in the offset one
          preprocMacro.setPEndOffset(pEndOffset + crtCharsToShift);
          // update the shift for the next preproc region
          noCharsToShift += crtCharsToShift;
          
        }
      }
      
      // finally update the preprocessing information for this document
      updatePVlogDocument(document);
    }
    catch(Exception e) {
      // On failure the document may be left partly restored.
      DVTLogger.INSTANCE.logError(e);
    }
  }
  

  /**
   * @param crtOffset the current offset that we search in the preproc macros
   * @param preprocMacros the preprocessing macros to search in before formatting 
   * @return the (original preproc length + the formatting guards length) from the current offset if present in the original document before formatting.
   * <p> ---------  <b>IMPORTANT</b> --------------
   * <p>This (possible efficient) traversal means that the search should be done 
   * consecutively on preproc macros for which the original preproc regions are 
   * being extracted in ascending order of the starting offset
   * 
   */
  protected int getPreprocRegionLengthFromOffset(int crtOffset, List<PreprocMacro> preprocMacros) {
    // first we try to see if we can optimize the search operation begin with
    if (preprocMacros != cachedPreprocMacros) {
      // A different list instance resets the cursor. The scan then resumes from the last index, so
      // offsets must be asked for in ascending order, or earlier macros are missed.
      cachedPreprocMacros = preprocMacros;
      cachedPreprocMacroIndex = 0;
    }
    
    if (cachedPreprocMacros == null) return 0;
    
    for (int i = cachedPreprocMacroIndex; i < cachedPreprocMacros.size(); ++i) {
      PreprocMacro preprocMacro = cachedPreprocMacros.get(i);
      int pStartOffset = preprocMacro.getPStartOffset();
      int pEndOffset = preprocMacro.getPEndOffset();
      // update the last argument that we search in
      cachedPreprocMacroIndex = i;
      // if were still searching far left . stop here
      if (crtOffset < pStartOffset) return 0;
      if (crtOffset < pEndOffset) return (pEndOffset - pStartOffset);
    }
    
    return 0;
  }
  
  /**
   * Restores the preproc macros of the formatted file to their previous state 
   */
  protected void handleFormatFailed() {
    if (parserPath == null) return;
    
    // Puts back the copies taken before guarding; the null path check keeps a session that never
    // started from touching the manager.
    PreprocDiffManager.INSTANCE.setPreprocMacros(parserPath.path, originalPreprocMacros);
  }
  
  
  /**
   * Clears all the internal information
   */
  protected void clearInternal() {
    parserPath = null;
    preprocMacros = null;
    // original document is an internal state of a formatting session; after the formatting is done we can reset it
    originalDocument = null;
    originalPreprocMacros = null;
    originalPreprocCodeRegions = null;
    
    cachedPreprocMacros = null;
    // Resetting the cursor keeps the next session from starting its search midway through a list.
    cachedPreprocMacroIndex = 0;
  }
  
  /**
   * Overridden in order to get the project of the current document
   */
  protected abstract IProject getProject();

  /**
   * Sets the prerequisites for formatting the given file
   * @param fileEditorInput the current document being formatted
   */
  protected abstract void setPVlogPrerequisites(IFile fileEditorInput);
  
  
}
