package ro.evvono.dvt.model.preproc;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.model.preproc.PreprocConstCommon.PreprocFileType;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public enum PreprocDiffManager implements IPreprocFileChangeListener {
	INSTANCE;

	// Map containing the replacement information from the preprocessed file
	// (P File)
	// The key is the P File path.
	// The value is a list of PreprocMacro
	private Map<String, List<PreprocMacro>> replacementMap = new HashMap<>();

	// Map containing the previous P File content, used for incremental diff.
	// The key is the P File path.
	// The value is the P File previous content wrapped up in a IDocument.
	private Map<String, IDocument> pPrevDocumentMap;

	/**
	 * Method called when the content of the input file (G file) changed.
	 * <p>
	 * Will identify the associated p path and compute a full diff between the
	 * two files.
	 *
	 * @param preprocDiffWrapper
	 *          wrapper object containing all the needed information used in the
	 *          computations
	 * @param monitor
	 *          the progress monitor to report the progress to
	 */
	@Override
	public void onGChange(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor) {
		String pFilePath = PreprocUtils.getInstance().getPPath(preprocDiffWrapper.getGFilePath(),
				preprocDiffWrapper.getProject());
		preprocDiffWrapper.pFilePath(pFilePath);

		computeFullReplacementMap(preprocDiffWrapper, monitor);
	}

	/**
	 * Method called when the content of the preprocessor file (P file) changed.
	 * <p>
	 * Will perform an incremental diff between the new content of the P File and
	 * the previous content of the P File. Will identify the changed lines and
	 * will adjust the PreprocMacro objects accordingly.
	 *
	 * @param preprocDiffWrapper
	 *          wrapper object containing all the needed information used in the
	 *          computations
	 * @param monitor
	 *          the progress monitor to report the progress to
	 */
	@Override
	public void onPChange(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor) {
		computeIncrementalReplacementMap(preprocDiffWrapper, monitor);
	}

	@SuppressWarnings("unused")
	private void computeFullReplacementMap(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor) {
		try {
      if (preprocDiffWrapper.getProject() == null || preprocDiffWrapper.getPFilePath() == null
          || preprocDiffWrapper.getGFilePath() == null) {
        return;
      }

			// get P File content
			String pContent = DVTFileUtils.getInstance().readFileContent(new File(preprocDiffWrapper.getPFilePath()));
			Document pDocument = new Document(pContent);

			// get G File content
			String gContent = DVTFileUtils.getInstance().readFileContent(new File(preprocDiffWrapper.getGFilePath()));
			Document gDocument = new Document(gContent);

			// Reading both files can take time, so cancellation is checked before the diff.
			if(monitor.isCanceled()) {
			   return;
            }

			// A new wrapper carrying only the read contents keeps the caller's wrapper unchanged.
			PreprocDiffWrapper wrap = new PreprocDiffWrapper().pFilePath(preprocDiffWrapper.getPFilePath())
					.pDocument(pDocument).gDocument(gDocument)
					.diffAlgorithmType(preprocDiffWrapper.getDiffAlgorithmType());

			// do the computations
			if (!preprocDiffWrapper.isDebugActive()) {
				computeFullDiff(wrap, monitor);
			} else {
				// FOR DEBUG PURPOSES
				long startTime = System.currentTimeMillis();
				computeFullDiff(wrap, monitor);
				long endTime = System.currentTimeMillis();
				// FOR DEBUG PURPOSES
				printDebugInfo(pDocument, new ParserPath(preprocDiffWrapper.getPFilePath()), preprocDiffWrapper.getProject(),
						PreprocDebugMode.FULL, (endTime - startTime));
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Computes a full diff between the two files by making use of the
	 * implementation isolated in the selected diff algorithm object.
	 */
    @SuppressWarnings("unused")
    private void computeFullDiff(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor)
			throws BadLocationException {
		// get the desired algorithm used to compute the preproc file difference
		IDiffAlgorithm diffAlgorithm = DiffAlgorithmFactory.INSTANCE
				.getAlgorithm(preprocDiffWrapper.getDiffAlgorithmType());
		if (diffAlgorithm == null) {
			return;
		}

		// compute the associated data
		List<PreprocMacro> regionAssociation = diffAlgorithm.computeFullDiff(preprocDiffWrapper, monitor);
		if (regionAssociation == null) {
			return;
		}

		// if not created initialize the pPrevDocumentMap
		if (pPrevDocumentMap == null) {
			pPrevDocumentMap = new HashMap<>();
		}

		// The previous document and the macro list are stored together, so incremental diffs
		// always start from the content the macros were computed against.
		pPrevDocumentMap.put(preprocDiffWrapper.getPFilePath(), preprocDiffWrapper.getPDocument());
		replacementMap.put(preprocDiffWrapper.getPFilePath(), regionAssociation);
		// The cursor cache for this file holds lookups from the old macros, so it is cleared.
		CursorPreprocMacroFinder.getInstance().clearCaching(preprocDiffWrapper.getPFilePath());
	}

	@SuppressWarnings("unused")
	private void computeIncrementalReplacementMap(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor) {
		try {
			String pContent = preprocDiffWrapper.getPDocumentContent();
			if (pContent == null) {
				pContent = DVTFileUtils.getInstance().readFileContent(new File(preprocDiffWrapper.getPFilePath()));
			}

			Document pDocument = new Document(pContent);

			PreprocDiffWrapper wrap = new PreprocDiffWrapper().pFilePath(preprocDiffWrapper.getPFilePath())
					.pDocument(pDocument).diffAlgorithmType(preprocDiffWrapper.getDiffAlgorithmType());

			// do the computations
			if (!preprocDiffWrapper.isDebugActive()) {
				computeIncrementalDiff(wrap, monitor);
			} else {
				// FOR DEBUG PURPOSES
				long startTime = System.currentTimeMillis();
				computeIncrementalDiff(wrap, monitor);
				long endTime = System.currentTimeMillis();
				// FOR DEBUG PURPOSES

				printDebugInfo(pDocument, new ParserPath(preprocDiffWrapper.getPFilePath()), preprocDiffWrapper.getProject(),
						PreprocDebugMode.INCREMENTAL, (endTime - startTime));
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);

			// compute incremental diff failed general edge case flow
			// do full diff instead
			String gFilePath = PreprocUtils.getInstance().getGPath(preprocDiffWrapper.getPFilePath(),
					preprocDiffWrapper.getProject());

			// The G path is derived from the P path because the incremental wrapper does not carry
			// one, and the full pass returns early without it.
			preprocDiffWrapper.gFilePath(gFilePath);

			computeFullReplacementMap(preprocDiffWrapper, monitor);
		}
	}

	/**
	 * The incremental diff algorithm should return a list of DiffRegion objects
	 * that will be used to refresh the previous data based on the new content of
	 * the file.
	 * 
	 * @see #incrementalAdjustPreprocMacros(String, DiffRegion, IDocument)
	 */
    private void computeIncrementalDiff(PreprocDiffWrapper preprocDiffWrapper, IProgressMonitor monitor)
			throws BadLocationException {
		// get the desired algorithm used to compute the preproc file difference
		IDiffAlgorithm diffAlgorithm = DiffAlgorithmFactory.INSTANCE
				.getAlgorithm(preprocDiffWrapper.getDiffAlgorithmType());
		if (diffAlgorithm == null) {
			return;
		}
		if (pPrevDocumentMap == null) { // incremental diff will not be performed
			return;
		}
		IDocument pPrevDocument = pPrevDocumentMap.get(preprocDiffWrapper.getPFilePath());
		if (pPrevDocument == null) { // incremental diff will not be performed
			return;
		}
		ParserPath pParserPath = new ParserPath(preprocDiffWrapper.getPFilePath());
		// The lookup key is the ParserPath form of the path, which must match the keys stored by
		// the full diff.
		List<PreprocMacro> preprocList = replacementMap.get(pParserPath.path);
		if (preprocList == null) { // incremental diff will not be performed
			return;
		}

		// This is the live list, so the adjustments below change the stored macros in place.
		PreprocDiffWrapper wrap = new PreprocDiffWrapper().pPrevDocument(pPrevDocument)
				.pDocument(preprocDiffWrapper.getPDocument());

		// compute the difference between the two different versions of the file
		// content
		List<DiffRegion> changedRegionsList = diffAlgorithm.computeIncrementalDiff(wrap, monitor);
		// Nothing changed, so the previous document stays as it is.
		if (changedRegionsList == null || changedRegionsList.isEmpty()) {
			return;
		}

		// adjust the preproc macro objects in the reverse order because of the way
		// a document changes
		// after each line modification
		for (int i = changedRegionsList.size() - 1; i >= 0; i--) {
			incrementalAdjustPreprocMacros(pParserPath.path, changedRegionsList.get(i),
					preprocDiffWrapper.getPDocument());
		}

		// an exception needs to be thrown to trigger the full diff when:
		// - start offset / end offset are negative
		// - end offset lower than start offset (can occur only after a
		// miscalculation)
		// - end offset greater than the document length
		checkPreprocMacrosAfterIncremental(preprocList, preprocDiffWrapper.getPDocument().getLength());

		// update previous document
		pPrevDocumentMap.put(pParserPath.path, preprocDiffWrapper.getPDocument());
	}

	private void checkPreprocMacrosAfterIncremental(List<PreprocMacro> preprocMacroList, int length)
			throws BadLocationException {
		if (preprocMacroList.stream().anyMatch(preprocMacro -> isInvalidPreprocMacro(preprocMacro, length))) {
			throw new BadLocationException();
		}
	}

	private boolean isInvalidPreprocMacro(PreprocMacro preprocMacro, int documentLength) {
		if (preprocMacro.pStartOffset < 0 || preprocMacro.pEndOffset < 0
				|| preprocMacro.pEndOffset < preprocMacro.pStartOffset || preprocMacro.pEndOffset > documentLength) {
			return true;
		}
		return false;
	}

    private void incrementalAdjustPreprocMacros(String filePath, DiffRegion changedRegion, IDocument document)
			throws BadLocationException {
		int shiftLength = changedRegion.getShiftNoOfChars();

		// if no changes were registered return
		if (shiftLength == 0) {
			return;
		}

		List<PreprocMacro> preprocMacroList = replacementMap.get(filePath);
		if (preprocMacroList == null) {
			return;
		}

		if (shiftLength > 0) { // insert operation
			incrementalAdjustPreprocMacrosAfterInsert(preprocMacroList, changedRegion);
		} else { // delete operation
			incrementalAdjustPreprocMacrosAfterDelete(preprocMacroList, changedRegion, document);
		}
	}

    private void incrementalAdjustPreprocMacrosAfterInsert(List<PreprocMacro> preprocMacroList,
			DiffRegion changedRegion) {
		int insertOffset = changedRegion.getOldStartOffset();
		int shiftLength = changedRegion.getShiftNoOfChars();

		for (PreprocMacro preprocMacro : preprocMacroList) {

			// A macro ending before the insert point is unaffected; one ending exactly at the
			// insert point is treated as containing it and grows.
			if (insertOffset > preprocMacro.getPEndOffset()) { // PreprocMacro is located before the insert offset
				continue;
			}
			// insert offset is in the middle or at the start of the region
			else if (insertOffset >= preprocMacro.getPStartOffset()) {
				// An insert at or inside the macro grows only its end, so its start stays fixed.
				preprocMacro.pEndOffset = preprocMacro.pEndOffset + shiftLength;
			} else { // PreprocMacro is located after the insert offset
				// Macros after the insert point move by the inserted length, e.g. inserting 5
				// chars at 20 moves 30..40 to 35..45.
				preprocMacro.shift(shiftLength);
			}

		}
	}

    private void incrementalAdjustPreprocMacrosAfterDelete(List<PreprocMacro> preprocMacroList,
			DiffRegion changedRegion, IDocument document) throws BadLocationException {
		int deleteStartOffset = changedRegion.getOldStartOffset();
		int deleteEndOffset = changedRegion.getOldEndOffset();
		int shiftLength = changedRegion.getShiftNoOfChars();

		for (int i = 0, size = preprocMacroList.size(); i < size; i++) {
			PreprocMacro preprocMacro = preprocMacroList.get(i);
			int startOffset = preprocMacro.getPStartOffset();
			int endOffset = preprocMacro.getPEndOffset();

			// adjust only the Preproc Regions, skip preproc regions located above
			// the modified lines
			if (endOffset <= deleteStartOffset) {
				continue;
			}

			// Only a delete that ends at or before the macro start moves it whole; shifting by the
			// negative shiftLength keeps its length, e.g. a 10 char delete ending at 40 moves a
			// macro at 50..60 to 40..50.
			if (startOffset >= deleteEndOffset) { // the delete offset is located
																						// before the
																						// PreprocMacro
				preprocMacro.shift(shiftLength);
			}
			// the entire region from start to end is included in the delete
			// interval => delete it
			else if (startOffset >= deleteStartOffset && endOffset <= deleteEndOffset
					&& endOffset - deleteStartOffset + shiftLength <= 0) {
				preprocMacroList.remove(i);
				// Removing at i shifts later entries down, so i and size both step back; this
				// keeps the next macro from being skipped and the loop from reading past the new
				// end.
				i--; // current index has changed
				size--; // size has also changed
			}
			// the region from start to end is larger than the delete interval
			else if (startOffset <= deleteStartOffset && endOffset >= deleteEndOffset) {
				// A macro that spans the whole deleted interval keeps its start and shrinks by the
				// deleted length.
				preprocMacro.pEndOffset += shiftLength;
			} else if (startOffset >= deleteStartOffset) { // (startOffset <
														    // deleteEndOffset)
				// start offset is included in the delete lines interval; the end
				// offset is after the delete interval
				// part of the delete interval will be removed
				int newStartLine = document.getLineOfOffset(deleteStartOffset);
				preprocMacro.pStartOffset = document.getLineOffset(newStartLine);
				preprocMacro.pEndOffset += shiftLength;
			} else { // startOffset < deleteIntervalStart && endOffset >=
						// deleteIntervalStart && endOffset < deleteIntervalEnd
				// the start offset is before the delete interval
				// the end offset is included inside the delete interval
				// part of the delete interval will be removed
				int newEndLine = document.getLineOfOffset(deleteStartOffset);
				preprocMacro.pEndOffset = DiffAlgorithmUtils.computeLineEndingOffset(document, newEndLine);
			}

		}

	}

	/**
	 * Computes the PVlogMacro (PreprocMacro) object associated to the provided
	 * offset.
	 *
	 * @param project
	 *          project to perform the computation on
	 * @param filePath
	 *          path to the file that contains the offset
	 * @param offset
	 *          offset inside the file
	 * @return the PVlogMacro (PreprocMacro) object associated with the provided
	 *         offset; null if the object could not be identified
	 */
	public PreprocMacro computePVlogMacroAtOffset(IProject project, String filePath, int offset) {
		PreprocFileType fileType = PreprocUtils.getInstance().getPreprocFileType(project, new ParserPath(filePath));
		if (fileType == null) {
			return null;
		}

		String pFilePath = fileType.getPFilePath(project, filePath);
		if (pFilePath == null) {
			return null;
		}

		return CursorPreprocMacroFinder.getInstance().findPreprocMacroAtOffset(new ParserPath(pFilePath), offset,
				fileType);
	}

	private IDocument getPDocument(String filePath) {
		if (filePath == null) {
			return null;
		}

		// the document is taken from the previous P File documents
		if (pPrevDocumentMap != null && pPrevDocumentMap.containsKey(filePath)) {
			return pPrevDocumentMap.get(filePath);
		}

		return null;
	}

	public void setPrevDocument(String filePath, IDocument document) {
		if (filePath == null) {
			return;
		}
		if (pPrevDocumentMap == null) {
			pPrevDocumentMap = new HashMap<>();
		}
		pPrevDocumentMap.put(filePath, document);
	}

	public void clear(IProject project) {
		CompilationPreprocMacroFinder.getInstance().clearCaching();
		CursorPreprocMacroFinder.getInstance().clearCaching();

		Set<String> pFilePaths = PreprocUtils.getInstance().getPFilesFromProject(project);

		// The P file paths are read before PreprocUtils is cleared, since clearing may drop them.
		PreprocUtils.getInstance().clear(project);

		if (pFilePaths == null) {
			return;
		}

		for (String filePath : pFilePaths) {
			replacementMap.remove(filePath);
			if (pPrevDocumentMap != null) {
				pPrevDocumentMap.remove(filePath);
			}
		}
	}

	public List<PreprocMacro> getPreprocMacros(String filePath) {
		if (filePath == null) {
			return null;
		}

		return replacementMap.get(filePath);
	}

	public List<PreprocMacro> setPreprocMacros(String filePath, List<PreprocMacro> preprocMacros) {
		if (filePath == null) {
			return null;
		}

		return replacementMap.put(filePath, preprocMacros);
	}

    public boolean hasPreprocMacros(ParserPath parserPath) {
		if (parserPath == null) {
			return false;
		}

        if (!replacementMap.containsKey(parserPath.path)) {
			return false;
		}

        List<PreprocMacro> preprocMacros = replacementMap.get(parserPath.path);
		if (preprocMacros == null || preprocMacros.isEmpty()) {
			return false;
		}

		return true;
	}

	public Map<String, List<PreprocMacro>> getReplacementMap(IProject project) {
		Map<String, List<PreprocMacro>> projectReplacementMap = new HashMap<String, List<PreprocMacro>>();
		Set<String> pFilePaths = PreprocUtils.getInstance().getPFilesFromProject(project);
		if (pFilePaths == null) {
			return projectReplacementMap;
		}

		for (String filePath : pFilePaths) {
			// A path with no entry maps to null, so callers may see null lists.
			projectReplacementMap.put(filePath, replacementMap.get(filePath));
		}

		return projectReplacementMap;
	}

	/**
	 * The previous replacement map previously saved will be set back.
	 * <p>
	 * This method will also initialize the {@link #pPrevDocumentMap}.
	 *
	 * @param projectReplacementMap
	 *          replacement map to restore
	 */
	public void restore(Map<String, List<PreprocMacro>> projectReplacementMap) {
		// putAll replaces entries with the same path and keeps the rest.
		replacementMap.putAll(projectReplacementMap);

		Set<String> pFilePaths = projectReplacementMap.keySet();
		restorePrevDocumentMap(pFilePaths);
	}

	/**
	 * Used to restore the {@link #pPrevDocumentMap}.
	 * <p>
	 * It is called from the {@link #restore(Map)} method.
	 *
	 * @param pFilePaths
	 *          set containing all the P File paths
	 */
	private void restorePrevDocumentMap(Set<String> pFilePaths) {
		// if not created initialize the pPrevDocumentMap
		if (pPrevDocumentMap == null) {
			pPrevDocumentMap = new HashMap<>();
		}

		for (String filePath : pFilePaths) {

			// read P file content
			String fileContent = DVTFileUtils.getInstance().readFileContent(new File(filePath));

			// create Document object
			IDocument document = new Document(fileContent);

			// initialize map
			pPrevDocumentMap.put(filePath, document);
		}
	}

    private void printDebugInfo(IDocument pDocument, ParserPath parserPath, IProject project,
			PreprocDebugMode debugMode, long computationTime) {

		try {
			StringBuilder debugMessage = new StringBuilder();
			debugMessage.append("==============================").append(System.lineSeparator()).append(debugMode)
					.append(" for ").append(parserPath.toString()).append(System.lineSeparator())
					.append("COMPUTATION TIME: ").append(computationTime)
					.append(" ms").append(System.lineSeparator()).append("==============================")
					.append(System.lineSeparator());

			List<PreprocMacro> preprocMacroList = replacementMap.get(parserPath.path);
			if (preprocMacroList == null || preprocMacroList.isEmpty()) {
				debugMessage.append("NO REGION ASSOCIATION!").append(System.lineSeparator());
			} else {
				int startOffset;
				int endOffset;

				for (PreprocMacro macro : preprocMacroList) {
					startOffset = macro.getPStartOffset();
					endOffset = macro.getPEndOffset();

					debugMessage.append("Start Offset: " + startOffset).append(System.lineSeparator())
							.append("Start Line: " + (pDocument.getLineOfOffset(startOffset) + 1))
							.append(System.lineSeparator()).append("End Offset: " + endOffset)
							.append(System.lineSeparator()).append("End Line: " + (pDocument.getLineOfOffset(endOffset) + 1))
							.append(System.lineSeparator()).append("==============================")
							.append(System.lineSeparator());
				}
			}

			// get absolute path to file
			StringBuilder debugFileLocation = new StringBuilder();
			// The log is appended under the project's .dvt folder; any write failure is only
			// logged.
			debugFileLocation.append(project.getLocation().toOSString()).append("/.dvt/");

			// create a debug file
			File debugFile = new File(debugFileLocation.toString(), "dvt_compile_preproc.log");
			DVTFileUtils.getInstance().writeStringToFile(debugFile, debugMessage.toString(), true);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Identify the region in the mapped file corresponding to the provided P
	 * file path and offset.
	 *
	 * @param pFilePath
	 *          the P file path associated with the file where the offset is
	 *          located
	 * @param currentOffset
	 *          initial offset
	 * @param fileType
	 *          The file type that identifies the 'initial' source file to which
	 *          the provided 'offset' belongs to.
	 * @return the corresponding region in the mapped file; null if it could not
	 *         be computed
	 */
	protected Region getMappedFileRegion(String pFilePath, int currentOffset, PreprocFileType fileType) {
		if (pFilePath == null || fileType == null) {
			return null;
		}

		// preproc macros cannot be found in the provided file
		if (!replacementMap.containsKey(pFilePath)) {
			return null;
		}

		PreprocFileType mappedFileType = fileType.getMappedFileType();

		// mappedFileOffset helps in defining the current size of the already
		// currently analyzed source file
		int mappedFileOffset = 0;

		// prevEndOffset is used to retain the last p offset
		int prevEndOffset = 0;

		// iterate through all the replacements from the entire used file
		List<PreprocMacro> preprocMacros = replacementMap.get(pFilePath);
		for (PreprocMacro preprocMacro : preprocMacros) {

			// compute potentially offsets for the affected p macro
			int startOffset = preprocMacro.getStartOffset(fileType);
			int endOffset = preprocMacro.getEndOffset(fileType);

			// compute what does it mean for this p macro in the mapped file
			int mappedEndOffset = preprocMacro.getEndOffset(mappedFileType);

			// the provided offset does not refer to a preproc region
			if (currentOffset < startOffset) {
				// mappedFileOffset is the current size of the mapped file
				// (currentOffset - prevEndOffset) is the distance towards the new
				// region
				return new Region(mappedFileOffset + (currentOffset - prevEndOffset), 0);
			}
			// located inside a p file macro
			else if (currentOffset <= endOffset) {
				return computeSelectionRegion(mappedFileType, preprocMacro, pFilePath);
			}

			// Running ends are kept so the gap after the last macro is measured from it.
			mappedFileOffset = mappedEndOffset;
			prevEndOffset = endOffset;
		}

		// offset could not be identified inside a preproc region
		// mappedFileOffset is the current size of the mapped file
		// (currentOffset - prevEnd) is the distance towards the new region
		return new Region(mappedFileOffset + (currentOffset - prevEndOffset), 0);
	}

	private Region computeSelectionRegion(PreprocFileType fileType, PreprocMacro preprocMacro, String pFilePath) {
		if (fileType == null || preprocMacro == null || pFilePath == null) {
			return null;
		}

		switch (fileType) {
		case P_FILE:
			return computePSelectionRegion(preprocMacro, pFilePath);

		case G_FILE:
			return computeGSelectionRegion(preprocMacro);

		default:
			return null;
		}
	}

	private Region computePSelectionRegion(PreprocMacro preprocMacro, String pFilePath) {
		// compute the select only the first line logic for non-empty macros
		return new Region(preprocMacro.getPStartOffset(),
				preprocMacro.getPLength() > 0 ? computeFirstLineLength(preprocMacro, pFilePath) : 0);
	}

	private int computeFirstLineLength(PreprocMacro preprocMacro, String pFilePath) {
		// compute the select only the first line logic for non-empty macros
		try {
			// retrieve corresponding p document
			IDocument pDocument = getPDocument(pFilePath);
			if (pDocument == null) {
				return 0;
			}

			int lineIndex = pDocument.getLineOfOffset(preprocMacro.getPStartOffset());
			int lineLength = pDocument.getLineLength(lineIndex);
			// retrieve line separator
			String lineDelimiter = pDocument.getLineDelimiter(lineIndex);
			lineDelimiter = lineDelimiter == null ? "" : lineDelimiter;

			// The selection covers the first line without its delimiter; the last line has no
			// delimiter, so that case counts as zero.
			return lineLength - lineDelimiter.length();
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}
	}

	private Region computeGSelectionRegion(PreprocMacro preprocMacro) {
		// In the G file only the replacement's first line is selected, or all of it when it holds
		// no separator.
		int regionLength = preprocMacro.getReplacement().indexOf(DVTStringUtil.LINE_SEPARATOR);
		if (regionLength == -1) {
			regionLength = preprocMacro.getReplacement().length();
		}

		return new Region(preprocMacro.getGStartOffset(), regionLength);
	}

	public String getPreprocMacroCodeRegion(PreprocMacro preprocMacro, PreprocFileType fileType, String filePath) {
		if (preprocMacro == null || fileType == null || filePath == null) {
			return null;
		}

		if (fileType == PreprocFileType.G_FILE) { // preprocMacro.getReplacement() can return null
			return preprocMacro.getReplacement();
		} else if (fileType == PreprocFileType.P_FILE) { // try to get the code region from P File
			try {
				// The document comes from getPDocument, which returns null until a full diff,
				// setPrevDocument or restore has run.
				IDocument pDocument = getPDocument(filePath);
				if (pDocument == null) {
					return null;
				}

				int regionOffset = preprocMacro.getStartOffset(fileType);
				// The P region is taken from the previous document, so its offsets must already
				// match that content.
				int regionLength = preprocMacro.getEndOffset(fileType) - regionOffset;

				return pDocument.get(regionOffset, regionLength);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Return the offset in the compilation file for the provided offset.
	 *
	 * @param parserPath
	 *          the parser path associated with the file where the offset is
	 *          located
	 * @param offset
	 *          initial offset
	 * @return the offset in the compilation file
	 */
	public int getCompilationOffset(ParserPath parserPath, int offset) {
		return CompilationPreprocMacroFinder.getInstance().getCompilationOffset(parserPath, offset);
	}

	/**
	 * Return the line in the compilation file for the provided compilation
	 * offset.
	 *
	 * @param parserPath
	 *          the parser path associated with the file where the offset is
	 *          located
	 * @param compilationOffset
	 *          the previously computed compilation content offset
	 * @return the line in the compilation file; -1 if the line is not
	 *         identified
	 */
	public int getCompilationLine(ParserPath parserPath, int compilationOffset) {
		try {
			if (parserPath == null) {
				return -1;
			}

			IDocument pDocument = getPDocument(parserPath.path);
			if (pDocument == null) {
				return -1;
			}

			// Lines are reported one based.
			return pDocument.getLineOfOffset(compilationOffset) + 1;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return -1;
	}

	/**
	 * Get the compilation content from the provided parser path. This content
	 * will be the base for further calculations from the compilation side.
	 * <p>
	 * It will return the previous P File content where each preprocessor line /
	 * token will be replaced with the associated regions.
	 *
	 * @param parserPath
	 *          the parser path associated with the file that contains the
	 *          offset
	 * @return the content on which compilation needs to be performed on; null
	 *         if no preproc macros or no P document are available
	 */
	public String getCompilationContent(ParserPath parserPath) {
		List<PreprocMacro> preprocMacros = getPreprocMacros(parserPath.path);
		if (preprocMacros == null || preprocMacros.isEmpty()) {
			return null;
		}

		IDocument pDocument = getPDocument(parserPath.path);
		if (pDocument == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder(pDocument.get());

		String replacement;
		int endOffset;
		// Replacements run from last macro to first, so earlier start offsets stay valid in the
		// StringBuilder while later text changes length.
		for (int i = preprocMacros.size() - 1; i >= 0; i--) {
			PreprocMacro preprocMacro = preprocMacros.get(i);
			if (preprocMacro == null) {
				continue;
			}

			replacement = preprocMacro.getReplacement();
			if (replacement == null) {
				continue;
			}
			if (replacement.isEmpty()) { // REMOVAL OPERATION
				// An empty replacement removes the macro text and its following line separator,
				// clamped to the document length so the last line does not overrun.
				endOffset = preprocMacro.getPEndOffset() + DVTStringUtil.LINE_SEPARATOR.length();

				if (endOffset > pDocument.getLength()) {
					endOffset = pDocument.getLength();
				}

				sb.replace(preprocMacro.getPStartOffset(), endOffset, "");
			} else { // REPLACEMENT OPERATION
				// replace macro occurrences with the associated defines
				// add line separator if original PVlogMacro is empty
				if (preprocMacro.getPLength() == 0) {
					replacement += DVTStringUtil.LINE_SEPARATOR;
				}

				sb.replace(preprocMacro.getPStartOffset(), preprocMacro.getPEndOffset(), replacement);
			}
		}

		return sb.toString();
	}

	/**
	 * Check if the provided offset is located inside a PreprocMacro in the
	 * compilation file.
	 *
	 * @param parserPath
	 *          the parser path associated with the file that contains the
	 *          offset
	 * @param compilationOffset
	 *          the previously computed compilation content offset
	 * @return true if the provided offset is occupied by the PreprocMacro in the
	 *         compilation file; otherwise false
	 */
	public boolean isInsidePreprocMacro(ParserPath parserPath, int compilationOffset) {
		return CompilationPreprocMacroFinder.getInstance().isInsidePreprocMacro(parserPath, compilationOffset);
	}

	/**
	 * Computes the error length on the initial content taking into consideration
	 * the associated preproc macro.
	 * <p>
	 * If an error was reported on a preprocessor line, then it will set the
	 * length to the first line length.
	 *
	 * @param parserPath
	 *          the parser path associated with the file that contains the
	 *          identified syntax error
	 * @param startOffset
	 *          the start offset associated with the error
	 * @param initialErrorLength
	 *          the initial length that was set for the identified error
	 * @return the new length to be set for the identified error
	 */
    public int computePreprocErrorLength(ParserPath parserPath, int startOffset, int initialErrorLength) {
		// If no file was provided then return the initial length.
        if (parserPath == null) {
			return initialErrorLength;
		}

		// If no preproc regions were found in the associated file then return the
		// initial length
        if (!hasPreprocMacros(parserPath)) {
			return initialErrorLength;
		}

        PreprocMacro preprocMacro = CursorPreprocMacroFinder.getInstance().findPreprocMacroAtOffset(parserPath,
				startOffset, PreprocFileType.P_FILE);
		if (preprocMacro == null) {
			return initialErrorLength;
		}

        return computeFirstLineLength(preprocMacro, parserPath.path);
	}

	/**
	 * Holds one macro's span in the P file, its replacement text and its span in the G file; end
	 * offsets are exclusive, so length is end minus start.
	 */
	public static class PreprocMacro implements Serializable {
		private static final long serialVersionUID = 1L;
		private int pStartOffset;
		private int pEndOffset;
		private String replacement;
		private int gStartOffset;
		private int gEndOffset;

		public PreprocMacro(int startOffset, int endOffset, String replacement, int gStartOffset, int gEndOffset) {
			this.pStartOffset = startOffset;
			this.pEndOffset = endOffset;
			this.replacement = replacement;
			this.gStartOffset = gStartOffset;
			this.gEndOffset = gEndOffset;
		}

		public PreprocMacro(PreprocMacro preprocMacro) {
			this.pStartOffset = preprocMacro.pStartOffset;
			this.pEndOffset = preprocMacro.pEndOffset;
			this.replacement = preprocMacro.replacement;
			this.gStartOffset = preprocMacro.gStartOffset;
			this.gEndOffset = preprocMacro.gEndOffset;
		}

		public int getPStartOffset() {
			return pStartOffset;
		}

		public int getPEndOffset() {
			return pEndOffset;
		}

		public String getReplacement() {
			return replacement;
		}

		public int getGStartOffset() {
			return gStartOffset;
		}

		public int getGEndOffset() {
			return gEndOffset;
		}

		public void setPEndOffset(int pEndOffset) {
			this.pEndOffset = pEndOffset;
		}

		/**
		 * Only the P offsets move; G offsets describe the other file and do not change with P
		 * edits.
		 */
		public void shift(int shiftLength) {
			this.pStartOffset += shiftLength;
			this.pEndOffset += shiftLength;
		}

		public int getStartOffset(PreprocFileType fileType) {
			if (fileType == null) {
				return -1;
			}

			switch (fileType) {
			case P_FILE:
				return pStartOffset;

			case G_FILE:
				return gStartOffset;

			default:
				return -1;
			}
		}

		public int getEndOffset(PreprocFileType fileType) {
			if (fileType == null) {
				return -1;
			}

			switch (fileType) {
			case P_FILE:
				return pEndOffset;

			case G_FILE:
				return gEndOffset;

			default:
				return -1;
			}
		}

		protected int getGLength() {
			return gEndOffset - gStartOffset;
		}

		protected int getPLength() {
			return pEndOffset - pStartOffset;
		}

		/**
		 * An unknown or null type returns -1 for both ends, so the region then counts as empty.
		 */
		public boolean isEmptyRegion(PreprocFileType fileType) {
			int startOffset = getStartOffset(fileType);
			int endOffset = getEndOffset(fileType);
			if (startOffset == endOffset) {
				return true;
			}

			return false;
		}

	}

}
