/*
 * Builds code snippets and problem lists from the active Eclipse editor for AI requests. It fills
 * in the workbench-dependent hooks of AISnippetSolverCommon, and callers share one instance
 * obtained from getInstance. The editor-based methods resolve the editor's file, location and
 * document through DVTFileUtils, and report protected files through AIProtectManager and AIUtils.
 * They then compute a character range, and either slice text out of the document or collect
 * problem markers inside that range. Problem collection filters workspace markers by range and
 * severity, sorts them and turns them into Problem records with nearby source lines, checking the
 * cancellation supplier between steps. Language-specific lookups go through the
 * AIContributorManager contributor registered for an element's LanguageKind.
 */
package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AIContributorManager;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.ProblemsFromSelectedType;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.exceptions.AIException;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AINoEditorException;
import ro.evvono.dvt.ai.model.exceptions.AINoSelectionException;
import ro.evvono.dvt.ai.model.exceptions.AISnippetExpansionFailureException;
import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;
import ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public class AISnippetSolver extends AISnippetSolverCommon {
    /**
     * Monitor held while the shared INSTANCE is being created.
     */
    private static final Object LOCK = new Object();
    private static AISnippetSolver INSTANCE;

    private static final String ERROR_SEVERITY_STRING = "Error";
    private static final String WARNING_SEVERITY_STRING = "Warning";

    /**
     * The two-character CRLF alternative comes first, so a Windows line break matches once and
     * becomes one escaped newline rather than two.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("(?:\\r\\n)|(?:[\\r\\n])");

    /**
     * Creates the instance lazily, on a call that finds INSTANCE null, and returns the stored
     * instance on later calls.
     */
    public static AISnippetSolver getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                INSTANCE = new AISnippetSolver();
            }
        }

        return INSTANCE;
    }

    @Override
    protected IDVTElementWrapper getOutlineDataForFilePath(String filePath) {
        final RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance()
                .getRfMixedLangProject(DVTFileUtils.getInstance().getSelectedProject(), false);
        if (rfMixedLangProject == null) {
            return null;
        }

        IRfFileDef fileDef = null;
        final ParserPath parserPath = new ParserPath(filePath);

        final Collection<IRfSingleLangProject> singleLangProjects = rfMixedLangProject.getSingleLangProjects();
        // The first single-language project that knows the path decides the result; when no
        // contributor exists for that file's language, null is returned without trying the
        // remaining projects.
        for (final IRfSingleLangProject singleLangProject : singleLangProjects) {
            fileDef = singleLangProject.getFileDefUsingParserPath(parserPath);

            if (fileDef != null) {
                final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(fileDef.getLanguageKind());
                if (aiContributor == null) {
                    return null;
                }

                return aiContributor.getOutlineWrapper(fileDef);
            }
        }

        return null;
    }

    @Override
    public IDVTElementWrapper getOutlineDataForDefElement(final IRfDefElement defElement) {
        if (defElement == null) {
            return null;
        }

        final IAIContributor aiContributor =
                AIContributorManager.INSTANCE.getContributor(defElement.getLanguageKind());
        if (aiContributor == null) {
            return null;
        }

        return aiContributor.getOutlineWrapper(defElement);
    }

    @Override
    protected String getActiveEditorNormalizedPath() {
        final IWorkbenchPage activePage = DVTUiUtils.getActivePage();
        if (activePage == null) {
            return null;
        }

        final IEditorPart activeEditor = activePage.getActiveEditor();
        final IFile file = DVTFileUtils.getInstance().getEditorFile(activeEditor);
        if (file == null) {
            return null;
        }

        // IResource.getLocation returns null when the file has no local file-system location, so
        // there is no OS path to normalize.
        final IPath location = file.getLocation();
        if (location == null) {
            return null;
        }

        return AIUtils.getInstance().normalizePath(location.toOSString());
    }

    public CodeSnippet solveSnippetSelectedInsidePromptExpansionEditor(final ITextEditor textEditor,
                                                                       final SnippetSelectionType selectionType) {
        // CODE returns only the selected text and FILE returns the whole document; both snippets
        // carry a null path and zero start and end lines.
        switch (selectionType) {

            case CODE: {
                final ITextSelection textSelection =
                        AIUtils.getInstance().getTextSelectionFromActiveEditor(textEditor);
                if (textSelection == null) {
                    throw new AINoSelectionException(new AIExceptionData(
                            AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
                            AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE,
                            AIException.SEVERITY_ERROR));
                }

                return new CodeSnippet(textSelection.getText(), null, 0, 0);
            }

            case FILE: {
                final IDocument document = DVTFileUtils.getInstance().getDocument(textEditor);
                if (document == null) {
                    throw new AINoEditorException(new AIExceptionData(
                            AIExceptionKind.NO_EDITOR_FOUND.KIND,
                            AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                            AIException.SEVERITY_ERROR));
                }

                return new CodeSnippet(document.get(), null, 0,0);
            }
        }

        // Reached for any selection type without a case above, such as CONTAINER; it is reported
        // at warning rather than error severity.
        throw new AISnippetExpansionFailureException(new AIExceptionData(
                AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
                String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "selected"),
                AIException.SEVERITY_WARNING));
    }

    /**
     * Turns the selection type into a character range, gathers the matching problems in it and
     * optionally attaches the code of that range; missing editor data or an empty problem list
     * gives a null response instead of an exception.
     */
    public SSProblemsFromSelectedResponse solveSnippetProblemsFromSelected(final SSProblemsFromSelectedParams params,
                                                                           final ITextEditor textEditor,
                                                                           final ITextSelection textSelection,
                                                                           final BooleanSupplier isCanceled) {
        final IFile editorFile = DVTFileUtils.getInstance().getEditorFile(textEditor);
        if (editorFile == null) {
            return null;
        }

        final IPath location = editorFile.getLocation();
        if (location == null) {
            return null;
        }

        final IDocument document = DVTFileUtils.getInstance().getDocument(textEditor);
        if (document == null) {
            return null;
        }

        final String filePath = location.toOSString();
        if (filePath == null) {
            return null;
        }

        // Protected-file access is reported before any content is read; a line number above zero
        // marks the file as protected.
        final int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(filePath);
        if (protectFileLine > 0) {
            AIUtils.getInstance().onDidAccessProtectedFile(filePath, protectFileLine);
        }

        // The -1 values survive only when no case matches, and getProblemsForFileRange then
        // rejects the negative start, so the response is null.
        int startOffset = -1;
        int endOffset = -1;
        switch (params.selectionType) {

            case CODE:
                startOffset = textSelection.getOffset();
                // The end is exclusive: offset 10 with length 5 gives the range 10 to 15.
                endOffset = textSelection.getOffset() + textSelection.getLength();
                break;

            case CONTAINER: {
                // Starts from the whole document and narrows to the enclosing container only when
                // a contributor exists, a container is found and its parser path names this same
                // file after canonicalization.
                startOffset = 0;
                endOffset = document.getLength();

                final IRfNamedElementAndScope namedElementAndScope =
                        AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(new EditorPosition(editorFile,
                        textSelection.getOffset()));
                final LanguageKind languageKind = namedElementAndScope.getLanguageKind();

                final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
                if (aiContributor == null) {
                    break;
                }

                final IRfDefElement containerDefElement =
                        AIUtils.getInstance().getNamedElementContainer(namedElementAndScope,
                                aiContributor.getAcceptedContainers(
                                        SnippetSelectionType.CONTAINER));
                if (containerDefElement != null) {
                    final ParserPath parserPath = containerDefElement.getParserPath();
                    if (parserPath != null && parserPath.path != null &&
                            Utils.canonicPath(parserPath.path).equals(Utils.canonicPath(filePath))) {

                        try {
                            startOffset = document.getLineOffset(containerDefElement.getStartLine() - 1);
                            endOffset = document.getLineOffset(containerDefElement.getEndLine() - 1) +
                                    document.getLineLength(containerDefElement.getEndLine() - 1);

                        } catch (final BadLocationException e) {
                            DVTLogger.INSTANCE.logError(e);
                            // Bad line data from the model falls back to the whole document rather
                            // than failing the request.
                            startOffset = 0;
                            endOffset = document.getLength();
                        }
                    }
                }

                break;
            }

            case FILE:
                startOffset = 0;
                endOffset = document.getLength();
                break;
        }

        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "problems from selected");

        final List<Problem> problems = getProblemsForFileRange(editorFile, filePath, startOffset, endOffset,
                params.includeErrors, params.includeWarnings, params.maxNumberOfProblems, document, isCanceled);
        // An empty result is reported as null, so callers never receive a response without
        // problems.
        if (problems == null || problems.isEmpty()) {
            return null;
        }

        final CodeSnippet codeSnippet = new CodeSnippet();
        // When problematic code is not requested, the snippet stays as built by the no-argument
        // constructor.
        if (params.includeProblematicCode) {
            try {
                // IDocument.get takes an offset and a length, hence end minus start.
                String code = document.get(startOffset, (endOffset - startOffset));
                code = AIExpansionUtils.INSTANCE.indentCodeSnippet(code, filePath);
                codeSnippet.setCode(code);

            } catch (final BadLocationException e) {
                DVTLogger.INSTANCE.logError(e);
                // Problems are still returned on a read failure, but without code, path or lines
                // on the snippet.
                return new SSProblemsFromSelectedResponse(problems, codeSnippet);
            }

            final String pathRelativeToProject =
                    AIUtils.getInstance().makePathRelativeToProject(filePath);

            int startLine = -1;
            int endLine = -1;
            // Whole-file snippets keep -1 lines. endOffset - 1 picks the line of the last included
            // character, so a range ending just after a newline reports the line that newline
            // ends, not the following one.
            if (params.selectionType != ProblemsFromSelectedType.FILE) {
                try {
                    startLine = document.getLineOfOffset(startOffset) + 1;
                    endLine = document.getLineOfOffset(endOffset - 1) + 1;
                } catch (final BadLocationException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }

            codeSnippet.setFilePath(pathRelativeToProject);
            codeSnippet.setStartLine(startLine);
            codeSnippet.setEndLine(endLine);
        }

        return new SSProblemsFromSelectedResponse(problems, codeSnippet);
    }

    public String getLanguageFromActiveEditor() {
        // As in getActiveEditorNormalizedPath, a missing active page yields null.
        final IWorkbenchPage activePage = DVTUiUtils.getActivePage();
        if (activePage == null) {
            return null;
        }

        final IEditorPart activeEditor = activePage.getActiveEditor();
        if (activeEditor == null) {
            return null;
        }

        if (activeEditor instanceof DVTEditor) {
            // A BCEditor is mapped to LanguageKind.BC instead of the kind it reports itself.
            LanguageKind languageKind = (activeEditor instanceof BCEditor)
                    ? LanguageKind.BC
                    : ((DVTEditor) activeEditor).getLanguageKind();

            // When the long name has no mapping, the lookup falls through to the file-based checks
            // below.
            if (languageKind != null && NATURE_TO_LANGUAGE.containsKey(languageKind.getLongName())) {
                return NATURE_TO_LANGUAGE.get(languageKind.getLongName());
            }
        }

        final IEditorInput editorInput = activeEditor.getEditorInput();
        if (!(editorInput instanceof FileEditorInput)) {
            return null;
        }

        final IFile file = ((IFileEditorInput)editorInput).getFile();
        if (file == null) {
            return null;
        }

        final String fileName = file.getName();
        if (fileName == null) {
            return null;
        }

        // The platform content type, found from the file name, is tried before the plain
        // extension.
        final IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(fileName);
        if (contentType != null) {
            final String contentTypeId = contentType.getId();
            if (AIUtils.CONTENT_TYPE_ID_TO_LANGUAGE.containsKey(contentTypeId)) {
                return AIUtils.CONTENT_TYPE_ID_TO_LANGUAGE.get(contentTypeId);
            }
        }

        // Only the last dot counts and the dot is kept: "a.b.c" gives ".c", so
        // EXTENSION_TO_LANGUAGE is looked up with the leading dot; a name without a dot yields
        // null.
        final int index = fileName.lastIndexOf('.');
        if (index < 0) {
            return null;
        }

        final String fileExtension = fileName.substring(index);
        return AIUtils.EXTENSION_TO_LANGUAGE.get(fileExtension);
    }

    /**
     * Returns up to getMaxNumberOfLines whole lines before the selection plus the partial line up
     * to the selection offset, excluding the selection itself. Stored line numbers are the 0-based
     * ones from ITextSelection and IDocument. A missing file or location throws
     * AINoEditorException, and a bad offset returns null.
     */
    SSCodeBeforeAfterSelectionResponse solveSnippetCodeBeforeSelection(
            final SSCodeBeforeAfterSelectionParams params,
            final ITextEditor textEditor,
            final ITextSelection textSelection) {

        final IFile editorFile = DVTFileUtils.getInstance().getEditorFile(textEditor);
        if (editorFile == null) {
            throw new AINoEditorException(
                    new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
                            AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                            AIException.SEVERITY_ERROR));
        }

        final IPath iPath = editorFile.getLocation();
        if (iPath == null) {
            throw new AINoEditorException(
                    new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
                            AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                            AIException.SEVERITY_ERROR));
        }

        final int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(iPath.toOSString());
        if (protectFileLine > 0) {
            AIUtils.getInstance().onDidAccessProtectedFile(iPath.toOSString(),
                    protectFileLine);
        }

        try {
            final IDocument document = DVTFileUtils.getInstance().getDocument(textEditor);

            int resultEndLine = textSelection.getStartLine();
            int resultEndOffset = textSelection.getOffset();

            int resultStartLine = (resultEndLine - params.getMaxNumberOfLines() > 0
                    ? resultEndLine - params.getMaxNumberOfLines()
                    : 0);
            int resultStartOffset = document.getLineOffset(resultStartLine);

            // Length is the selection offset minus the first line's offset, so the text ends right
            // before the selection.
            String codeBefore = document.get(
                    resultStartOffset,
                    resultEndOffset - resultStartOffset);
            return new SSCodeBeforeAfterSelectionResponse(new CodeSnippet(codeBefore, iPath.toOSString(),
                    resultStartLine, resultEndLine));

        } catch (final BadLocationException e) {
            return null;
        }
    }

    /**
     * Mirror of solveSnippetCodeBeforeSelection: the text starts right after the selection and
     * runs to the end of the line getMaxNumberOfLines below the selection's last line, clamped to
     * the document's last line and including that line's delimiter.
     */
    SSCodeBeforeAfterSelectionResponse solveSnippetCodeAfterSelection(
            final SSCodeBeforeAfterSelectionParams params,
            final ITextEditor textEditor,
            final ITextSelection textSelection) {

        final IFile editorFile = DVTFileUtils.getInstance().getEditorFile(textEditor);
        if (editorFile == null) {
            throw new AINoEditorException(
                    new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
                            AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                            AIException.SEVERITY_ERROR));
        }

        final IPath iPath = editorFile.getLocation();
        if (iPath == null) {
            throw new AINoEditorException(
                    new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
                            AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                            AIException.SEVERITY_ERROR));
        }

        final int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(iPath.toOSString());
        if (protectFileLine > 0) {
            AIUtils.getInstance().onDidAccessProtectedFile(iPath.toOSString(),
                    protectFileLine);
        }

        try {
            final IDocument document = DVTFileUtils.getInstance().getDocument(textEditor);

            int resultStartLine = textSelection.getEndLine();
            int resultStartOffset = textSelection.getOffset() + textSelection.getLength();

            int resultEndLine = (resultStartLine + params.getMaxNumberOfLines() >= document.getNumberOfLines()
                    ? document.getNumberOfLines() - 1
                    : resultStartLine + params.getMaxNumberOfLines());
            int resultEndOffset = document.getLineOffset(resultEndLine)
                    + document.getLineLength(resultEndLine);

            // Despite its name, codeBefore here holds the text after the selection.
            String codeBefore = document.get(
                    resultStartOffset,
                    resultEndOffset - resultStartOffset);

            return new SSCodeBeforeAfterSelectionResponse(new CodeSnippet(codeBefore, iPath.toOSString(),
                    resultStartLine, resultEndLine));

        } catch (final BadLocationException e) {
            return null;
        }
    }

    /**
     * Sorts by descending severity, so SEVERITY_ERROR (2) precedes SEVERITY_WARNING (1), then by
     * ascending line; missing attributes count as -1, so markers without a line sort first within
     * their severity.
     */
    private static final Comparator<IMarker> MARKERS_COMPARATOR = (m1, m2) -> {
        final int severity1 = m1.getAttribute(IMarker.SEVERITY, -1);
        final int severity2 = m2.getAttribute(IMarker.SEVERITY, -1);

        if (severity1 != severity2) {
            return severity2 - severity1;
        }

        final int line1 = m1.getAttribute(IMarker.LINE_NUMBER, -1);
        final int line2 = m2.getAttribute(IMarker.LINE_NUMBER, -1);
        return line1 - line2;
    };

    /**
     * Returns null for a negative or reversed range, a non-positive cap, no markers or a failed
     * marker lookup; otherwise returns a list holding at most maxNumberOfProblems entries.
     */
    private List<Problem> getProblemsForFileRange(final IFile file,
                                                  final String filePath,
                                                  final int startOffset,
                                                  final int endOffset,
                                                  final boolean includeErrors,
                                                  final boolean includeWarnings,
                                                  final int maxNumberOfProblems,
                                                  final IDocument document,
                                                  final BooleanSupplier isCanceled) {
        if (startOffset < 0 || endOffset < startOffset || maxNumberOfProblems <= 0) {
            return null;
        }

        final IMarker[] markers;
        try {
            // Includes subtypes of the problem marker type; DEPTH_ONE on a file covers just that
            // file.
            markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
            if (markers == null || markers.length == 0) {
                return null;
            }

        } catch (final CoreException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }

        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "problems from selected");

        final List<IMarker> filteredMarkers = Arrays.stream(markers)
                // Filter markers inside the specified region.
                .filter((marker) -> markerIsInsideRange(marker, startOffset, endOffset, document))
                // Filter markers depending on SEVERITY.
                .filter((marker) -> (includeErrors &&
                                marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR)
                                || (includeWarnings) &&
                                marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_WARNING)
                // Sort them.
                .sorted(MARKERS_COMPARATOR)
                .collect(Collectors.toList());

        final List<Problem> result = new ArrayList<>();
        for (final IMarker marker : filteredMarkers) {
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "problems from selected");

            // Markers without a positive line or a message are skipped and do not count toward the
            // cap.
            final int markerLine = marker.getAttribute(IMarker.LINE_NUMBER, -1);
            final String message = marker.getAttribute(IMarker.MESSAGE, null);
            final int severity = marker.getAttribute(IMarker.SEVERITY, -1);
            if (markerLine <= 0 || message == null) {
                continue;
            }

            // Only errors and warnings pass the filter, so anything that is not an error is
            // labelled a warning.
            final String severityString = (severity == IMarker.SEVERITY_ERROR
                    ? ERROR_SEVERITY_STRING
                    : WARNING_SEVERITY_STRING);

            String surroundingCode = DVTFileUtils.getInstance().getLinesFromFile(file,
                    Math.max(markerLine - 2, 1), markerLine + 2, null).trim();
            // The replacement string is backslash, backslash, n, which replaceAll turns into a
            // literal backslash followed by n, keeping the context on one line.
            surroundingCode = NEWLINE_PATTERN.matcher(surroundingCode).replaceAll("\\\\n");

            result.add(new Problem(filePath, markerLine, message, severityString, surroundingCode));

            // The cap is checked after each add, so the list never exceeds maxNumberOfProblems.
            if (result.size() >= maxNumberOfProblems) {
                break;
            }
        }

        return result;
    }

    /**
     * With character positions the test is an inclusive overlap: for the range 10 to 20, a marker
     * spanning 20 to 25 counts as inside. Otherwise the marker's 1-based line is compared with the
     * lines holding both range ends, and a marker without a line (-1) lies outside, since those
     * lines are at least 1.
     */
    private boolean markerIsInsideRange(final IMarker marker,
                                        final int startOffset,
                                        final int endOffset,
                                        final IDocument document) {
        final int markerStart = marker.getAttribute(IMarker.CHAR_START, -1);
        final int markerEnd = marker.getAttribute(IMarker.CHAR_END, -1);

        if (markerStart >= 0 && markerEnd >= 0) {
            return (markerEnd >= startOffset && markerStart <= endOffset);

        } else {
            try {
                final int startLine = document.getLineOfOffset(startOffset) + 1;
                // endOffset equal to the document length is accepted by getLineOfOffset and maps
                // to the last line.
                final int endLine = document.getLineOfOffset(endOffset) + 1;
                final int markerLine = marker.getAttribute(IMarker.LINE_NUMBER, -1);

                return (startLine <= markerLine && markerLine <= endLine);

            } catch (final BadLocationException e) {
                // A range that cannot be mapped to lines excludes the marker instead of failing
                // the whole collection.
                DVTLogger.INSTANCE.logError(e);
                return false;
            }
        }
    }
}
