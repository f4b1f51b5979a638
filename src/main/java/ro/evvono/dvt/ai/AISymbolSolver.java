package ro.evvono.dvt.ai;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AIContributorManager;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.symbolcollector.DVTSymbolCollector;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.symbolcollector.SymbolQueryWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Resolves symbol queries into symbol names, code snippets and named elements.
 * It interacts with the symbol collector but performs some additional logical processing in some cases.
 *
 */
public enum AISymbolSolver {
    /**
     * Single shared instance; the enum holds no state beyond constants.
     */
    INSTANCE;

    private static final String PATH_MATCHER_GLOB_SYNTAX = "glob:";
    private static final String BACKSLASH_CHARACTER = "\\";
    private static final String BACKSLASH_CHARACTER_ESCAPED = BACKSLASH_CHARACTER + BACKSLASH_CHARACTER;

    /**
     * Get the symbol names from the given query. These are returned in format that the autocomplete window can show them to the user.
     *
     * @param query    The query from which to search for symbols
     * @param isCanceledSupplier A supplier to test when the request is canceled
     * @return The symbol names matching the given query
     */
    public List<String> getSymbolsForAutocomplete(String query, BooleanSupplier isCanceledSupplier) {
        String queryKey = SymbolQueryUtils.getQueryKey(query);
        // The rewrite keeps only the pattern, so an "extends" query lists the same names as a
        // class query with that pattern.
        if (SymbolQueryKey.EXTENDS.isEqualTo(queryKey)) {
            // An "extends" query is searched as a class query
            String queryPattern = SymbolQueryUtils.getQueryPattern(query);
            query = SymbolQueryKey.CLASS.toQuery(queryPattern);
        }
        AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, isCanceledSupplier);
        List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(symbolsRequest);
        // A null or empty collection yields no suggestions; protected-file reporting is not
        // triggered here.
        if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
            DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
            if (symbolKind == null) {
                continue;
            }
            ILabelProvider labelProvider = symbolKind.getLabelProvider();
            // Macros are added without the contributor filter and the expandability check that
            // other symbols go through.
            if (prerequisite instanceof IMacroInfo) {
                result.add(labelProvider.getText(prerequisite));
                continue;
            }
            if (!(prerequisite instanceof IDVTElementWrapper)) {
                continue;
            }
            IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
            IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(elementWrapper.getLanguageKind());
            if (aiContributor == null || aiContributor.isSymbolFiltered(elementWrapper)) {
                continue;
            }
            // Only symbols that resolve to a file or parser path are offered, so every suggestion
            // points at a file.
            if (!isElementWrapperExpandable(elementWrapper)) {
                continue;
            }
            result.add(labelProvider.getText(elementWrapper));
        }
        return result;
    }

    /**
     * Solve the symbol with the given query and a given maximum number of results.
     *
     * @param query         The query from which to search for symbols
     * @param maxNumber     The maximum number of results to be returned
     * @param isCanceledSupplier A supplier to test when the request is canceled
     * @return A list containing the symbols matching the given number.
     * The maximum size of the list is the one given as parameter
     */
    public List<CodeSnippet> solveSymbol(String query, int maxNumber,
                                         BooleanSupplier isCanceledSupplier) {
        SymbolQueryWrapper queryWrapper = SymbolQueryUtils.processQuery(query);
        String queryKey = queryWrapper.getQueryKey();
        // File queries return before the pattern is made exact, so the file pattern keeps its form
        // as typed, line range included.
        if (SymbolQueryKey.FILE.isEqualTo(queryKey)) {
            // File queries are handled separately
            return solveFileSymbol(query, maxNumber, isCanceledSupplier);
        }
        String queryPattern = queryWrapper.getQueryPattern();
        if (!SymbolQueryUtils.hasSpecialCharacters(queryPattern)) {
            // Without special characters, make the query match the entire pattern exactly
            queryPattern = SymbolQueryUtils.makeExactPattern(queryPattern);
            query = SymbolQueryUtils.assembleQuery(queryKey, queryPattern);
        }

        // Collect symbols. The A.I. prerequisite keeps everything together
        AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, maxNumber, isCanceledSupplier);
        List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(symbolsRequest);

        // The request may have been canceled during collection
        AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceledSupplier, query);

        // Protected files are reported only when nothing was collected, so a protected hit is
        // mentioned only when it explains an empty answer.
        if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
            symbolsRequest.handleProtectedSymbols();
            return Collections.emptyList();
        }

        List<CodeSnippet> results = new ArrayList<>();
        for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
            AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceledSupplier, query);
            if (prerequisite instanceof IMacroInfo) {
                // Macro expansion always goes through the VLOG contributor, whatever the language
                // of the prerequisite.
                IAIContributor vlogContributor = AIContributorManager.INSTANCE.getContributor(LanguageKind.VLOG);
                CodeSnippet expansion = vlogContributor.expandMacro((IMacroInfo) prerequisite);
                if (expansion == null) {
                    continue;
                }
                results.add(expansion);
                // The cap is checked after adding, so a maxNumber of 0 or less still returns one
                // snippet when any expands.
                if (results.size() >= maxNumber) {
                    return results;
                }
                continue;
            }
            if (prerequisite instanceof IDVTElementWrapper) {
                IRfNamedElement namedElement = ((IDVTElementWrapper) prerequisite).getRfElement(IRfNamedElement.class);
                if (namedElement == null) {
                    continue;
                }

                IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind());
                if (aiContributor == null) {
                    continue;
                }
                // Add the result to the output list
                CodeSnippet expansion = aiContributor.expandNamedElement(namedElement);
                if (expansion == null) {
                    continue;
                }
                results.add(expansion);
                if (results.size() >= maxNumber) {
                    return results;
                }
            }
        }

        return results;
    }

    /**
     * Return the named elements corresponding to the given query
     *
     * @param query    The query, or substring, of the named elements to retrieve
     * @param isCanceledSupplier A supplier to test when the request is canceled
     * @return The list of elements matching that query
     */
    protected List<IRfNamedElement> getNamedElementsByName(String query, BooleanSupplier isCanceledSupplier) {
        SymbolQueryWrapper queryWrapper = SymbolQueryUtils.processQuery(query);
        String queryKey = queryWrapper.getQueryKey();
        String queryPattern = queryWrapper.getQueryPattern();

        // Without special characters, make the query match the entire pattern exactly
        if (!SymbolQueryUtils.hasSpecialCharacters(queryPattern)) {
            queryPattern = SymbolQueryUtils.makeExactPattern(queryPattern);
            query = SymbolQueryUtils.assembleQuery(queryKey, queryPattern);
        }

        // Collect symbols. The A.I. prerequisite keeps everything together
        AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, isCanceledSupplier);
        List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(symbolsRequest);

        AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceledSupplier, query);
        if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
            symbolsRequest.handleProtectedSymbols();
            return Collections.emptyList();
        }

        List<IRfNamedElement> results = new ArrayList<>();
        for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
            AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceledSupplier, query);
            // A macro is returned directly only when it is itself a named element; otherwise it is
            // kept only if it is a wrapper around one.
            if (prerequisite instanceof IMacroInfo
                    && prerequisite instanceof IRfNamedElement) {
                results.add((IRfNamedElement) prerequisite);
                continue;
            }
            if (!(prerequisite instanceof IDVTElementWrapper)) {
                continue;
            }
            IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
            Object rfElement = elementWrapper.getRfElement();
            if (!(rfElement instanceof IRfNamedElement)) {
                continue;
            }

            results.add((IRfNamedElement) rfElement);
        }
        return results;
    }

    /**
     * Retrieve the named elements (and additional position information) in the project that match a given type
     *
     * @param typeQueryKey the query key used to build the type query
     * @param isCanceledSupplier A supplier to test when the request is canceled
     * @return a map between each matching element and the editor range of its declaration
     */
    protected Map<IRfNamedElement, EditorRange> getNamedElementsMatchingType(SymbolQueryKey typeQueryKey,
                                                                          BooleanSupplier isCanceledSupplier) {
        // A null key yields an empty map without collecting anything.
        if (typeQueryKey == null) {
            return Collections.emptyMap();
        }
        String query = typeQueryKey.toQuery();

        // Collect symbols. The A.I. prerequisite keeps everything together
        AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, isCanceledSupplier);
        List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(symbolsRequest);

        AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceledSupplier, query);
        if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
            return Collections.emptyMap();
        }

        // Keyed by element, so an element found twice keeps the range of its last occurrence;
        // iteration order is unspecified.
        Map<IRfNamedElement, EditorRange> matches = new HashMap<>();
        for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
            DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
            // Only type symbols are mapped; other kinds the query returns are ignored.
            if (symbolKind != DVTSymbolKind.TYPE) {
                continue;
            }
            if (!(prerequisite instanceof IDVTElementWrapper)) {
                continue;
            }
            AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceledSupplier, query);
            IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
            Object rfElement = elementWrapper.getRfElement();
            if (!(rfElement instanceof IRfNamedElement)) {
                continue;
            }

            IRfNamedElement namedElement = (IRfNamedElement) rfElement;
            IRfDefElement declaration = namedElement.getDeclaration();
            if (declaration == null) {
                continue;
            }
            // Offsets come from the declaration, so the range covers the declaring text in that
            // file.
            int startOffset = declaration.getStartOffset();
            int endOffset = declaration.getEndOffset();
            ParserPath parserPath = declaration.getParserPath();
            if (parserPath == null) {
                continue;
            }
            IRfSingleLangProject rfProject = declaration.getRfProject();
            if (rfProject == null) {
                continue;
            }
            IProject project = rfProject.getProject();
            if (project == null) {
                continue;
            }
            // The parser path is resolved inside the declaring element's own project, not the
            // active one.
            IFile file = DVTFileUtils.getInstance().findProjectFile(project, parserPath.path);
            if (file == null) {
                continue;
            }
            EditorRange editorRange = new EditorRange(file, startOffset, endOffset);
            matches.put(namedElement, editorRange);
        }
        return matches;
    }

    private List<CodeSnippet> solveFileSymbol(String query, int maxNumber, BooleanSupplier isCanceledSupplier) {
        // The file query may carry a line range, which is extracted before the query is used.
        // The query matches the file *name*, so the file is read to retrieve its content.
        StringBuilder queryBuilder = new StringBuilder(query);
        // Extraction strips the line range out of the builder, so the query used below holds only
        // the file pattern; otherwise the range text would become part of the pattern.
        AIUtilsCommon.LineRange lineRange = AIUtils.getInstance().extractLineRangeFromFileQuery(queryBuilder);
        query = queryBuilder.toString();

        List<String> fullPaths = getAbsolutePathsFromFileQuery(query, isCanceledSupplier);
        // Sorting first gives an alphabetical order by full path. The LinkedHashSet then drops
        // repeats while keeping that order, so the maxNumber cap keeps the first paths in that
        // order.
        fullPaths.sort(String::compareTo);

        // Remove all duplicate files
        // but perserve the order of files for further iteration
        Set<String> uniqueFullPaths = new LinkedHashSet<>(fullPaths);
        fullPaths = new ArrayList<>(uniqueFullPaths);

        // Now that we have the full paths, we also apply the line range filter
        List<CodeSnippet> results = new ArrayList<>();
        for (String fullPath : fullPaths) {
            // Binary files are skipped; a single binary file match is reported
            if (AIUtils.getInstance().isFileBinary(new File(fullPath))) {
                // The binary notice fires only when this file is the single unique match; with
                // several matches binary files are skipped silently.
                if (fullPaths.size() == 1) {
                    AIUtils.getInstance().onDidExpandBinaryFile(fullPath);
                }
                continue;
            }

            String fileContent = AIExpansionUtils.INSTANCE.indentCodeSnippet(Utils.readFileContentBetweenLines(fullPath, AIUtils.getInstance().getIProject(), lineRange.getStartLine(), lineRange.getEndLine()), fullPath);
            if (fileContent == null || fileContent.isEmpty()) {
                continue;
            }

            // The default line range is reported as no line bounds (-1)
            int startLine = lineRange == AIUtilsCommon.LineRange.DEFAULT_LINE_RANGE ? -1 : lineRange.getStartLine();
            int endLine = lineRange == AIUtilsCommon.LineRange.DEFAULT_LINE_RANGE ? -1 : lineRange.getEndLine();
            CodeSnippet codeSnippet = new CodeSnippet(fileContent, AIUtils.getInstance().makePathRelativeToProject(fullPath), startLine, endLine);
            // Add the result to the output list
            results.add(codeSnippet);
            if (results.size() >= maxNumber) {
                return results;
            }
        }

        return results;
    }

    /**
     * Extract absolute file paths from the given file query symbol.
     * For a uncompiled file, it will search in the file system and return the absolute path of the file.
     * For a compiled file, one can have a difference between the declared path, and the absolute path.
     * For that reason, one must use the symbol index to find the declaration file path.
     * Because the symbol index allows searching for patterns, this means that one file query might return multiple files.
     *
     * @param query The given file query pattern
     * @param isCanceledSupplier A supplier to test when the request is canceled
     * @return A list of all files matched by the query pattern.
     * The files are always absolute paths, thus relative file paths are reinterpreted to be relative to the active project of the session.
     */
    protected List<String> getAbsolutePathsFromFileQuery(String query, BooleanSupplier isCanceledSupplier) {
        // First search through the symbol index
        List<String> results = getFullPathsFromCompiledFileQuery(query, isCanceledSupplier);
        // The file system is searched only when the index finds no compiled file.
        if (results != null && !results.isEmpty()) {
            return results;
        }

        // Otherwise search the file system; the query needs to be transformed into an absolute path
        results = new ArrayList<>();
        // Glob characters are replaced before Paths.get, which may reject them on some platforms,
        // and restored once the path is absolute.
        String fileNameOrPath = DVTFileUtils.getInstance().replaceSpecialCharactersInGlobPattern(SymbolQueryUtils.getQueryPattern(query));
        if (!Paths.get(fileNameOrPath).isAbsolute()) {
            // Make relative paths absolute, using the active project as a reference
            Path projectPath = Utils.getActiveProjectPath();
            if (projectPath == null) {
                return results;
            }
            // Relative patterns resolve against the active project; without one the result is
            // empty.
            fileNameOrPath = Paths.get(projectPath.toString(), fileNameOrPath).toString();
        }
        fileNameOrPath = DVTFileUtils.getInstance().undoSpecialCharactersInGlobPatternReplacement(fileNameOrPath);
        // With no special characters the path names one file, returned only if it exists as a
        // regular file, so there is at most one result.
        if (!SymbolQueryUtils.hasSpecialCharacters(fileNameOrPath)) {
            if (new File(fileNameOrPath).isFile()) {
                results.add(fileNameOrPath);
            }
            return results;
        }

        int lastPathSeparatorIndex = fileNameOrPath.lastIndexOf(File.separator);
        int wildcardIndex = fileNameOrPath.indexOf("*");
        if (lastPathSeparatorIndex > wildcardIndex) {
            // A wildcard is only supported in the last path segment
            return results;
        }
        // Everything before the last separator is the directory to list; only its direct children
        // are matched, never subdirectories.
        Path directory = Paths.get(fileNameOrPath.substring(0, lastPathSeparatorIndex));
        if (!directory.toFile().isDirectory()) {
            return results;
        }
        // Glob syntax treats a backslash as an escape, so on drive-letter paths each backslash is
        // doubled to match literally. This runs after the directory was taken, so listing still
        // uses the unescaped path.
        if (DVTFileUtils.getInstance().pathStartsWithADriveLetter(fileNameOrPath)) {
            fileNameOrPath = fileNameOrPath.replace(BACKSLASH_CHARACTER, BACKSLASH_CHARACTER_ESCAPED);
        }
        // The matcher sees each file's full path, so the pattern has to be absolute to match
        // anything.
        PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher(PATH_MATCHER_GLOB_SYNTAX + fileNameOrPath);
        File[] filesInsideDirectory = directory.toFile().listFiles();
        // listFiles returns null when the directory cannot be read.
        if (filesInsideDirectory == null) {
            return results;
        }
        return Arrays.stream(filesInsideDirectory)
                .filter(fileInsideDirectory -> fileInsideDirectory.isFile() && pathMatcher.matches(fileInsideDirectory.toPath()))
                .map(fileInsideDirectory -> fileInsideDirectory.getAbsolutePath())
                .collect(Collectors.toList());
    }

    /**
     * Only compiled-file symbols count; each path is the one the contributor reports in its parser
     * path.
     */
    private List<String> getFullPathsFromCompiledFileQuery(String query, BooleanSupplier isCanceledSupplier) {
        // Collect symbols. The A.I. prerequisite keeps everything together
        AISymbolsRequest symbolsRequest = new AISymbolsRequest(query, isCanceledSupplier);
        List<ISymbolCollectorPrerequisite> symbolsPrerequisites = DVTSymbolCollector.INSTANCE.collectSymbolsPrerequisites(symbolsRequest);

        AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceledSupplier, query);
        if (symbolsPrerequisites == null || symbolsPrerequisites.isEmpty()) {
            // An empty index result may still report a single protected file before the file
            // system is searched.
            symbolsRequest.handleProtectedSymbols();
            return Collections.emptyList();
        }
        List<String> results = new ArrayList<>();
        for (ISymbolCollectorPrerequisite prerequisite : symbolsPrerequisites) {
            DVTSymbolKind symbolKind = DVTSymbolKind.of(prerequisite);
            if (symbolKind != DVTSymbolKind.COMPILED_FILE) {
                continue;
            }
            if (!(prerequisite instanceof IDVTElementWrapper)) {
                continue;
            }
            AIUtils.getInstance().checkSymbolSolvingCancellation(isCanceledSupplier, query);
            IDVTElementWrapper elementWrapper = (IDVTElementWrapper) prerequisite;
            LanguageKind languageKind = elementWrapper.getLanguageKind();
            IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
            if (aiContributor == null) {
                continue;
            }

            ParserPath parserPath = aiContributor.getFileSymbolParserPath(elementWrapper);
            if (parserPath == null || parserPath.path == null) {
                continue;
            }

            results.add(parserPath.path);
        }
        return results;
    }

    /**
     * True for a file symbol with a parser path, or a named element that maps to a file path;
     * false when no contributor handles the language.
     */
    private boolean isElementWrapperExpandable(IDVTElementWrapper elementWrapper) {
        LanguageKind languageKind = elementWrapper.getLanguageKind();
        IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
        if (aiContributor == null) {
            return false;
        }
        // File symbols are checked by their parser path rather than as named elements
        if (aiContributor.isSymbolFile(elementWrapper)) {
            ParserPath parserPath = aiContributor.getFileSymbolParserPath(elementWrapper);
            if (parserPath == null || parserPath.path == null) {
                return false;
            }
            return true;
        }
        Object rfElement = elementWrapper.getRfElement();
        if (rfElement instanceof IRfNamedElement) {
            if (AIUtils.getInstance().getFilePathFromNamedElement((IRfNamedElement) rfElement, false) != null) {
                return true;
            }
        }
        return false;
    }
}
