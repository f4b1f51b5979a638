package ro.evvono.dvt.ai;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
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
import ro.evvono.dvt.ai.model.CodeMatchPriority;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.SnippetDependenciesOfSelectedType;
import ro.evvono.dvt.ai.model.SnippetOutlineOfSelectedType;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.exceptions.AIException;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AINoDHAvailableException;
import ro.evvono.dvt.ai.model.exceptions.AINoVHAvailableException;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfCompositeType;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyElDesignHierarchyModel;

/**
 * Contains common implementation for AI snippet solving functions.
 *
 */
public abstract class AISnippetSolverCommon
{

    // Map that associates Nature names to Language names received by the AI tool
    protected static final Map<String, String> NATURE_TO_LANGUAGE = new ImmutableMap.Builder()
            .put("Verilog/SystemVerilog Language", "SystemVerilog")
            .put("VHDL Language", "VHDL")
            .put("e Language", "e Language")
            .put("PSS Language", "PSS")
            .put("Build Config", "DVT Build Configuration File")
            .build();

    /**
     * Solve category 'Language'.
     *
     * @param isCanceled A supplier to check whether the current solving operation has been canceled
     * @return The list of associated Languages
     */
    public List<String> solveSnippetLanguage(BooleanSupplier isCanceled)
    {
        // Get the project of the file at the given full path
        IProject iproject = AIUtils.getInstance().getIProject();

        // Return null if no project is found
        if (iproject == null)
            return null;

        // Get natures for the current project
        List<String> natures = DVTNature.getProjectNatures(iproject);

        List<String> languages = new ArrayList<>();
        for (String nature : natures)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "language");

            // Get the language associated with this Nature
            String language = NATURE_TO_LANGUAGE.get(nature);
            // Natures without an entry in NATURE_TO_LANGUAGE are ignored, so the result can be
            // empty.
            if (language != null)
                languages.add(language);
        }

        // Return the list of languages
        return languages;
    }

    /**
     * Solve category 'Selected'.
     *
     * @param editorPosition The EditorPosition at which to solve Selected snippet
     * @param selectionType  The expansion SelectionType (to specify variants of expansion like also including comments)
     * @param editor         The associated editor (used to determine the parse level to use when collecting DefElement annotations)
     * @param isCanceled     A supplier to check whether the current solving operation has been canceled
     * @return The corresponding snippet
     */
    public CodeSnippet solveSnippetSelected(EditorPosition editorPosition, SnippetSelectionType selectionType, DVTEditor editor, BooleanSupplier isCanceled)
    {
        // Find the element at the given editor position
        IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(editorPosition);
        // A null return means there is nothing at the position to expand.
        if (namedElementAndScope == null)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "selected");

        return AIExpansionUtils.INSTANCE.getNamedElementExpansionForSelectionType(namedElementAndScope, selectionType, editor);
    }

    /**
     * Solve category 'nameOfSelectedContainer'.
     *
     * @param editorPosition The EditorPosition at which to solve nameOfSelectedContainer snippet
     * @param isCanceled     A supplier to check whether the current solving operation has been canceled
     * @return The name of the selected Container
     */
    public String solveSnippetNameOfSelectedContainer(EditorPosition editorPosition, BooleanSupplier isCanceled)
    {
        // Inform protect manager that the file was accessed
        int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(editorPosition.getFullPath());
        // A positive line number marks the file as protected, and the access is reported before
        // any solving.
        if (protectFileLine > 0)
            AIUtils.getInstance().onDidAccessProtectedFile(editorPosition.getFullPath(), protectFileLine);

        IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(editorPosition);
        if (namedElementAndScope == null)
            return null;

        // Determine the container using the associated AI Contributor
        LanguageKind languageKind = namedElementAndScope.getLanguageKind();
        IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
        if (aiContributor == null)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "name of selected container");

        IRfDefElement namedElementContainer = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, aiContributor.getAllContainersExceptMethods());
        if (namedElementContainer == null)
            return null;

        // Get the container DefElement name
        return AIUtils.getInstance().getElementName(namedElementContainer);
    }

    /**
     * Solve category 'kindOfSelectedContainer'.
     *
     * @param editorPosition The EditorPosition at which to solve 'kindOfSelectedContainer' snippet
     * @param isCanceled     A supplier to check whether the current solving operation has been canceled
     * @return The Kind of the selected Container (package, class, etc.)
     */
    public String solveSnippetKindOfSelectedContainer(EditorPosition editorPosition, BooleanSupplier isCanceled)
    {
        IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(editorPosition);
        if (namedElementAndScope == null)
            return null;

        // Determine the container using the associated AI Contributor
        LanguageKind languageKind = namedElementAndScope.getLanguageKind();
        IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
        if (aiContributor == null)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "kind of selected container");

        IRfDefElement namedElementContainer = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, aiContributor.getAllContainersExceptMethods());
        if (namedElementContainer == null)
            return null;

        // Get the container DefElement Kind
        IRfKind defElementKind = aiContributor.getDefElementKind(namedElementContainer);
        if (defElementKind == null)
            return null;

        return defElementKind.getName();
    }

    /**
     * Solve category 'outlineOfSelected'.
     *
     * @param selectedType The type of snippet (File | Container)
     * @param position     The EditorPosition at which to solve 'outlineOfSelected' snippet
     * @param isCanceled   A supplier to check whether the current solving operation has been canceled
     * @return The outline of the selected file/container
     */
    public OutlineResult solveSnippetOutlineOfSelected(SnippetOutlineOfSelectedType selectedType, EditorPosition position, BooleanSupplier isCanceled)
    {
        if (position == null)
            return null;

        // Inform protect manager that the file was accessed
        int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(position.getFullPath());
        if (protectFileLine > 0)
            AIUtils.getInstance().onDidAccessProtectedFile(position.getFullPath(), protectFileLine);

        // If the selected type is FILE, return a File outline starting from the file stored in editorPosition
        if (SnippetOutlineOfSelectedType.FILE.equals(selectedType))
            return this.getOutlineOfFile(position.getFullPath());

        // Otherwise, get the DefElement in editorPosition, and then outline the first container starting from it
        IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(position);
        if (namedElementAndScope == null)
            return null;

        // Determine the container using the associated AI Contributor
        LanguageKind languageKind = namedElementAndScope.getLanguageKind();
        IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
        if (aiContributor == null)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

        // Check container types in the order of their accepted containers
        IRfDefElement defElement = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, aiContributor.getAcceptedContainers(SnippetSelectionType.CONTAINER));
        if (defElement == null)
            return null;

        String elementKind = AIUtils.getInstance().getDefElementKind(defElement);

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

        // Compute the outline tree
        IDVTElementWrapper elementOutline = getOutlineDataForDefElement(defElement);
        if (elementOutline == null)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

        // Convert the outline to a TreeElement compliant format and return it
        List<TreeElement> roots = new ArrayList<>();
        roots.add(this.convertToOutlineTreeElement(elementOutline));

        List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(defElement);
        if (additionalOutlines != null)
            roots.addAll(additionalOutlines);

        // The -1 values are passed where no line range is given.
        return new OutlineResult(AIUtils.getInstance().getElementName(defElement), elementKind,
                AIUtils.getInstance().getFilePathFromDefElement(defElement, true), -1, -1, new MultiRootTree(roots));
    }

    /**
     * Solve category 'symbolOutline'.
     *
     * @param symbolQuery The symbol query
     * @param isCanceled  A supplier to check whether the current solving operation has been canceled
     * @return A list of outlines corresponding to the symbol name
     */
    public List<OutlineResult> solveSnippetSymbolOutline(String symbolQuery, BooleanSupplier isCanceled)
    {
        List<OutlineResult> results = new ArrayList<>();

        if (isFileQuery(symbolQuery)) // If the symbol query is for a File, compute and return the file outline
        {
            List<String> fullPaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(symbolQuery, isCanceled);

            for (String fullPath : fullPaths)
            {
                // Exit if solving is canceled
                AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

                final OutlineResult fileOutline = this.getOutlineOfFile(fullPath);
                if (fileOutline != null)
                    results.add(fileOutline);
            }
        }
        else // Otherwise, get the DefElement for each corresponding NamedElement, and return all the outlines
        {
            List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolQuery, isCanceled);

            for (IRfNamedElement namedElement : namedElements)
            {
                // Exit if solving is canceled
                AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

                // Do not try to compute the outline of a Macro
                if (namedElement instanceof IMacroInfo)
                    continue;

                // If the element is a TypeAlias, get the Translated Type
                if (namedElement instanceof IRfTypeAliasElement)
                    namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();

                IRfDefElement defElement = namedElement.getDeclaration();
                if (defElement == null)
                    continue;

                IDVTElementWrapper symbolOutline = this.getOutlineDataForDefElement(defElement);
                if (symbolOutline == null)
                    continue;

                TreeElement root = this.convertToOutlineTreeElement(symbolOutline);
                if (root == null)
                    continue;

                List<TreeElement> roots = new ArrayList<>(Arrays.asList(root));

                // Get additional outlines
                IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind());
                if (aiContributor != null)
                {
                    List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(defElement);
                    if (additionalOutlines != null)
                        roots.addAll(additionalOutlines);
                }

                OutlineResult symbolOutlineResult = new OutlineResult(AIUtils.getInstance().getElementName(namedElement),
                        AIUtils.getInstance().getDefElementKind(defElement), AIUtils.getInstance().getFilePathFromNamedElement(namedElement, true),
                        -1, -1, new MultiRootTree(roots));
                results.add(symbolOutlineResult);
            }
        }

        return results;
    }

    /**
     * Solve category 'symbolFilename'.
     *
     * @param symbolQuery The symbol query
     * @param isCanceled  A supplier to check whether the current solving operation has been canceled
     * @return The list of filenames of the symbol result(s)
     */
    public List<String> solveSnippetSymbolFilename(String symbolQuery, BooleanSupplier isCanceled)
    {
        if (isFileQuery(symbolQuery))
        {
            List<String> fullPaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(symbolQuery, isCanceled);

            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "filename of");

            // Only the file names are returned, so the same name from different directories can
            // appear twice.
            return fullPaths.stream()
                    .map(fullPath -> Paths.get(fullPath).getFileName().toString())
                    .collect(Collectors.toList());
        }

        List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolQuery, isCanceled);

        // A HashSet removes repeated file names, but the returned order is unspecified.
        Set<String> uniqueFileNames = new HashSet<>();

        for (IRfNamedElement namedElement : namedElements)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "filename of");

            // Special handling for Macros
            if (namedElement instanceof IMacroInfo)
            {
                // Macros are located through their parser path instead of a declaration.
                ParserPath macroParserPath = namedElement.getMacroParserPath();
                if (macroParserPath == null || macroParserPath.path == null)
                    continue;

                uniqueFileNames.add(Paths.get(macroParserPath.path).getFileName().toString());

                continue;
            }


            String path = AIUtils.getInstance().getFilePathFromNamedElement(namedElement, false);

            // Do not add null paths to the result list
            if (path == null)
                continue;

            uniqueFileNames.add(Paths.get(path).getFileName().toString());
        }

        return new ArrayList<>(uniqueFileNames);
    }

    /**
     * Solve category 'examplesOf'.
     *
     * @param queryKey               The query key (to specify the type of symbol query: All, Byname etc)
     * @param maxNumberOfSuggestions The maximum number of suggestions to return
     * @param isCanceled             A supplier to check whether the current solving operation has been canceled
     * @return A list of code examples associated with the given query
     */
    public List<CodeSnippet> solveSnippetExamplesOf(SymbolQueryKey queryKey, int maxNumberOfSuggestions, BooleanSupplier isCanceled)
    {
        List<CodeSnippet> result = new ArrayList<>();

        // Get a map of NamedElements and respective editor ranges
        Map<IRfNamedElement, EditorRange> elementsAndLocations = AISymbolSolver.INSTANCE.getNamedElementsMatchingType(queryKey, isCanceled);
        if (elementsAndLocations == null)
            return result;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "examples of");

        // Pair each NamedElement with the editor range priority associated with it
        List<MatchAndPriority> elementsAndPriorities = new ArrayList<MatchAndPriority>();
        // Each element carries its own editor range, which decides its rank: active editor first,
        // then open files, recent files and generic matches, assuming CodeMatchPriority values
        // ascend in that order.
        for (Map.Entry<IRfNamedElement, EditorRange> entry : elementsAndLocations.entrySet())
            elementsAndPriorities.add(new MatchAndPriority(entry.getKey(), getEditorRangePriority(entry.getValue())));

        // Sort the map based on editor range priorities
        elementsAndPriorities.sort((MatchAndPriority o1, MatchAndPriority o2) ->
        {
            return Integer.compare(o1.priority.getPriority(), o2.priority.getPriority());
        });

        int currentNumberOfResults = 0;

        // Loop through all the NamedElements, expand their DefElements and add them to the result list
        for (int i = 0; i < elementsAndPriorities.size(); i++)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "examples of");

            // Get DefElements associated with this index NamedElement
            Collection<? extends IRfDefElement> defElements = ((IRfNamedElement) elementsAndPriorities.get(i).match).getDeclarations();

            boolean foundValidElement = false;
            for (IRfDefElement defElement : defElements)
            {
                // Skip to the next element if the found DefElement is null
                if (defElement == null)
                    continue;

                // Expand the DefElement
                CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.expandDefElement(defElement, null, true, true);

                // Skip to the next element if the expansion has returned null
                if (codeSnippet == null)
                    continue;

                foundValidElement = true;
                result.add(codeSnippet);
            }

            // Increment the counter only if a valid result was found for the current NamedElement
            if (foundValidElement)
            {
                // The limit counts named elements rather than snippets, so the result can hold
                // more than maxNumberOfSuggestions snippets. A limit of 0 or less still returns
                // the first element that yields a snippet.
                currentNumberOfResults++;
                if (currentNumberOfResults >= maxNumberOfSuggestions)
                    break;
            }
        }

        return result;
    }

    /**
     * Solve category 'usagesOf'.
     *
     * @param symbolQuery            The symbol query
     * @param cursorPosition         The EditorPosition at which to solve 'usagesOf' snippet
     * @param maxNumberOfSuggestions The maximum number of suggestions to return
     * @param surroundingLines       If this parameter is non-negative, rather than returning the containers encompassing the
     *                               references in which the symbols are used, a total of <surroundingLines> lines are returned (the
     *                               surrounding lines). If this parameter is negative, then the containers of the symbols are
     *                               returned instead. If the symbol name is specified, usage referneces will be searched for. If
     *                               the EditorPosition is specified, usage references for the EditorPosition will be searched for
     * @param isCanceled             A supplier to check whether the current solving operation has been canceled
     * @return A list of container elements or surrounding lines (based on the <surroundingLines> parameter), encompassing or around the references of the
     * specified symbol or NamedElement corresponding to the passed EditorPosition
     */
    public List<CodeSnippet> solveSnippetUsagesOf(String symbolQuery, EditorPosition cursorPosition, int maxNumberOfSuggestions, int surroundingLines, BooleanSupplier isCanceled)
    {
        // If the symbol query is for a File, return the files that include it
        if (isFileQuery(symbolQuery))
            return this.getUsagesOfFile(symbolQuery, maxNumberOfSuggestions, isCanceled);

        List<EditorRange> usagesRanges = getUsagesForSymbolNameOrCursorPosition(symbolQuery, cursorPosition, isCanceled);
        if (usagesRanges == null)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

        // A negative surroundingLines selects the enclosing containers, while zero or more returns
        // the line windows around each usage.
        return surroundingLines < 0 ?
                getSurroundingContainersFromUsagesRanges(usagesRanges, maxNumberOfSuggestions, isCanceled) :
                getUsagesWithSurroundingLinesFromRanges(usagesRanges, surroundingLines, maxNumberOfSuggestions, isCanceled);
    }

    /**
     * Solve category 'editorHotspots'.
     *
     * @param maxNumberOfResults The maximum number of results to return for each category
     * @param onlyOpenEditors    If true, only return hotspots from files that are open in an editor
     * @param excludedFilePath   If not <i>null</i>, do not include results from this file
     * @param isCanceled         A supplier to check whether the current solving operation has been canceled
     * @return A list of most recent code snippets
     */
    public List<CodeSnippet> solveSnippetEditorsHotspots(int maxNumberOfResults, boolean onlyOpenEditors, String excludedFilePath, BooleanSupplier isCanceled)
    {
        List<CodeSnippet> result = new ArrayList<>();
        int currentNumberOfResults = 0;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, onlyOpenEditors ? "recent code sections from open editors" : "recent code sections");

        List<IRfDefElement> hotspots = onlyOpenEditors ? HotspotManager.getInstance().getRecentHotspotsFromOpenEditors() : HotspotManager.getInstance().getRecentHotspots();
        for (IRfDefElement hotspot : hotspots)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, onlyOpenEditors ? "recent code sections from open editors" : "recent code sections");

            // Do not add results from the excluded file
            if (excludedFilePath != null && AIUtils.getInstance().normalizePath(excludedFilePath).equals(AIUtils.getInstance().getFilePathFromDefElement(hotspot, false)))
                continue;

            CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.expandDefElement(hotspot, null, true, true);

            // Do not add expansions that have returned null to the result list
            if (codeSnippet == null)
                continue;

            result.add(codeSnippet);
            currentNumberOfResults++;

            // With maxNumberOfResults of 0 or less, one snippet is still returned, because the
            // check runs only after an add.
            if (currentNumberOfResults >= maxNumberOfResults)
                break;
        }

        return result;
    }

    /**
     * Solve category 'DH context' or 'VH context'.
     *
     * @param editor       An environment editor, used to retrieve the design/verification context hierarchy
     * @param dhContext    True when 'DH context' is used, false when 'VH context' is used
     * @param topExpand    Indicates how many parts of the upper elements in the hierarchy should be expanded
     * @param bottomExpand Indicates how many parts of the lower elements in the hierarchy should be expanded
     * @param isCanceled   A supplier to check whether the current solving operation has been canceled
     * @return The corresponding context hierarchy tree
     */
    public List<TreeElement> solveSnippetDhVhContext(DVTEditor editor, boolean dhContext, int topExpand, int bottomExpand, BooleanSupplier isCanceled)
    {
        if (dhContext)
        {
            // The availability check runs before the tree is built, so callers get a typed
            // exception rather than null. A null tree afterwards raises the same exception.
            if (!AbstractBreadcrumbUtilsCommon.editorHasDesignContext(editor))
                throw new AINoDHAvailableException(new AIExceptionData(AIExceptionKind.DH_NOT_AVAILABLE.KIND, AIExceptionKind.DH_NOT_AVAILABLE.MESSAGE, AIException.SEVERITY_WARNING));
        }
        else
        {
            if (!AbstractBreadcrumbUtilsCommon.editorHasVerificationContext(editor))
                throw new AINoVHAvailableException(new AIExceptionData(AIExceptionKind.VH_NOT_AVAILABLE.KIND, AIExceptionKind.VH_NOT_AVAILABLE.MESSAGE, AIException.SEVERITY_WARNING));
        }

        List<TreeElement> result = dhContext ? getDhTree(editor, topExpand, bottomExpand, isCanceled) : getVhTree(editor, topExpand, bottomExpand, isCanceled);

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, dhContext ? "design hierarchy" : "verification hierarchy");

        if (result == null)
            throw dhContext ? new AINoDHAvailableException(new AIExceptionData(AIExceptionKind.DH_NOT_AVAILABLE.KIND, AIExceptionKind.DH_NOT_AVAILABLE.MESSAGE, AIException.SEVERITY_WARNING))
                    : new AINoVHAvailableException(new AIExceptionData(AIExceptionKind.VH_NOT_AVAILABLE.KIND, AIExceptionKind.VH_NOT_AVAILABLE.MESSAGE, AIException.SEVERITY_WARNING));

        return result;
    }

    /**
     * Solve category 'symbol'.
     *
     * @param symbolQuery            The symbol query
     * @param maxNumberOfSuggestions The maximum number of suggestions to return
     * @param isCanceled             A supplier to check whether the current solving operation has been canceled
     * @return A list of corresponding Code Snippets, each representing an element or expansion that matches the search term
     */
    public List<CodeSnippet> solveSnippetSymbol(String symbolQuery, int maxNumberOfSuggestions, BooleanSupplier isCanceled)
    {
        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "symbol");

        // A non-positive limit means no limit.
        return AISymbolSolver.INSTANCE.solveSymbol(symbolQuery, maxNumberOfSuggestions > 0 ? maxNumberOfSuggestions : Integer.MAX_VALUE, isCanceled);
    }

    /**
     * Solve category 'dependenciesOfSelected'.
     *
     * @param editorPosition      The EditorPosition at which to solve 'dependenciesOfSelected' snippet
     * @param selectedType        The SnippetDependenciesOfSelectedType of the preceding selection criteria
     * @param expansionStrategy   The strategy to use in searching for dependencies (to include full code snippets, only outline or
     *                            decide automatically
     * @param wrappingCharCount   The number of characters that the outputs may be potentially wrapped in (need to be taken into
     *                            account when computing the final byte size)
     * @param separatorCharCount  The number of characters of the separators added between outputs (if > 1, additional characters
     *                            are taken into account when producing the final result result)
     * @param charCountLimit      The maximum number of characters that all the outputs can include together
     * @param isCanceled          A supplier to check whether the current solving operation has been canceled
     * @return A list of dependency sources as described in the passed parameters
     */
    public List<Dependency> solveSnippetDependenciesOfSelected(EditorPosition editorPosition, SnippetDependenciesOfSelectedType selectedType, DependenciesExpansionStrategy expansionStrategy,
                                                               int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled)
    {
        // Check that all parameters are specified correctly
        if (editorPosition == null || selectedType == null || expansionStrategy == null)
            return null;

        // Inform protect manager that the file was accessed
        int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(editorPosition.getFullPath());
        if (protectFileLine > 0)
            AIUtils.getInstance().onDidAccessProtectedFile(editorPosition.getFullPath(), protectFileLine);

        // If the selected type is FILE, return the dependencies of the file stored in editorPosition
        if (selectedType == SnippetDependenciesOfSelectedType.FILE)
        {
            List<DependencySource> dependencySources = getDependencySourcesForFile(editorPosition.getFullPath(), isCanceled);

            return getDependenciesFromSources(dependencySources, expansionStrategy, wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);
        }

        // Otherwise, get the DefElement in editorPosition, and then return all the dependencies of the first container starting from it
        // (including the dependency-related elements list)
        IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(editorPosition);
        if (namedElementAndScope == null)
            return null;

        // Determine the container using the associated AI Contributor
        LanguageKind languageKind = namedElementAndScope.getLanguageKind();
        IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
        if (aiContributor == null)
            return null;

        // Get the container for the selected DefElement
        IRfDefElement container = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, aiContributor.getAllContainersExceptMethods());
        if (container == null)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

        List<DependencySource> dependencySources = getDependencySourcesForContainer(container, editorPosition, languageKind, isCanceled);
        if (dependencySources == null)
            return null;

        // Return all the dependencies of this container
        return getDependenciesFromSources(dependencySources, expansionStrategy,
                wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);
    }

    /**
     * Solve category 'dependenciesOfSymbol'.
     *
     * @param symbolQuery          The symbol query
     * @param expansionStrategy    The strategy to use in searching for dependencies (to include full code snippets, only outline or
     *                             decide automatically
     * @param wrappingCharCount    The number of characters that the outputs may be potentially wrapped in (need to be taken into
     *                             account when computing the final byte size)
     * @param separatorCharCount   The number of characters of the separators added between outputs (if > 1, additional characters
     *                             are taken into account when producing the final result result)
     * @param charCountLimit       The maximum number of characters that all the outputs can include together
     * @param isCanceled           A supplier to check whether the current solving operation has been canceled
     * @return A list of dependency sources, outline trees or code snippets for the dependencies of the elements matching the specified symbol query
     */
    public List<Dependency> solveSnippetDependenciesOfSymbol(String symbolQuery, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled)
    {
        // This set merges the dependencies of every match of the query without duplicates, in
        // first-seen order.
        Set<DependencySource> dependencySources = new LinkedHashSet<>();

        if (isFileQuery(symbolQuery))
        {
            List<String> fullPaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(symbolQuery, isCanceled);

            for (String fullPath : fullPaths)
            {
                // Exit if solving is canceled
                AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

                // getDependencySourcesForFile never returns null, so addAll is safe here.
                dependencySources.addAll(getDependencySourcesForFile(fullPath, isCanceled));
            }

            return getDependenciesFromSources(new ArrayList<>(dependencySources), expansionStrategy, wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);
        }

        List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolQuery, isCanceled);

        for (IRfNamedElement namedElement : namedElements)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

            // Do not look for dependencies of a Macro
            if (namedElement instanceof IMacroInfo)
                continue;

            // If the element is a TypeAlias, get the Translated Type
            if (namedElement instanceof IRfTypeAliasElement)
                namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();

            // The translated type of an alias can have a null declaration, which
            // getDependencySourcesForContainer handles by returning null.
            List<DependencySource> namedElementDependencySources = getDependencySourcesForContainer(namedElement.getDeclaration(),
                    AIUtils.getInstance().getEditorPositionFromDefElement(namedElement.getDeclaration()), namedElement.getLanguageKind(), isCanceled);

            if (namedElementDependencySources != null)
                dependencySources.addAll(namedElementDependencySources);
        }

        List<Dependency> result = getDependenciesFromSources(new ArrayList<>(dependencySources), expansionStrategy, wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);
        return result;
    }

    /**
     * Get a list of all the dependency sources for a given file.
     *
     * @param fullPath   A file full path to find usages for
     * @param isCanceled A supplier to check whether the current solving operation has been canceled
     * @return A list of DependencySources
     */
    private List<DependencySource> getDependencySourcesForFile(String fullPath, BooleanSupplier isCanceled)
    {
        // Get all the containers in the file
        final List<IRfDefElement> containersInFile = AIUtils.getInstance().getContainersInFile(fullPath);
        if (containersInFile == null)
            return new ArrayList<DependencySource>();

        // A LinkedHashSet removes dependencies shared by several containers in the file while
        // keeping first-seen order.
        final Set<DependencySource> dependencySources = new LinkedHashSet<>();

        for (final IRfDefElement container : containersInFile)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

            final List<DependencySource> containerDependencies = getDependencySourcesForContainer(container,
                    AIUtils.getInstance().getEditorPositionFromDefElement(container),
                    container.getLanguageKind(), isCanceled);
            if (containerDependencies == null)
                continue;

            // Eliminate all the dependencies that are related to the same file
            final List<DependencySource> dependenciesFiltered = new ArrayList<>();

            for (final DependencySource containerDependency : containerDependencies)
            {
                // Do not remove the dependency if it isn't in the file
                if (!containerDependency.isMacro())
                {
                    String dependencyFilePath = AIUtils.getInstance().getFilePathFromDefElement(containerDependency.getDefElement(), false);
                    // Both paths are normalized so that dependencies declared in the queried file
                    // itself are dropped, while macros are always kept.
                    if (dependencyFilePath != null && AIUtils.getInstance().normalizePath(dependencyFilePath).equals(AIUtils.getInstance().normalizePath(fullPath)))
                        continue;
                }

                dependenciesFiltered.add(containerDependency);
            }

            dependencySources.addAll(dependenciesFiltered);
        }

        return new ArrayList<>(dependencySources);
    }

    /**
     * Get a list of all the dependency sources for a given container.
     *
     * @param container      A container to find usages for
     * @param cursorPosition An editor position linked to the container, used to specify the parse level to use
     * @param languageKind   The associated LanguageKind
     * @param isCanceled     A supplier to check whether the current solving operation has been canceled
     * @return A list of DependencySources
     */
    private List<DependencySource> getDependencySourcesForContainer(IRfDefElement container, EditorPosition cursorPosition, LanguageKind languageKind, BooleanSupplier isCanceled)
    {
        if (languageKind == null || container == null)
            return null;

        // Get the Contributor using the language and determine the dependency names
        IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
        if (aiContributor == null)
            return null;

        return aiContributor.getContainerDependencySources(container, cursorPosition, isCanceled);
    }

    /**
     * Get a list of code snippets containing the lines around the provided usages.
     *
     * @param usagesRanges           The list of ranges representing the usages
     * @param surroundingLines       The number of surrounding lines to include above and below the usage
     * @param maxNumberOfSuggestions The maximum number of suggestions to return
     * @param isCanceled             A supplier to check whether the current solving operation has been canceled
     * @return A list of code snippets
     */
    private List<CodeSnippet> getUsagesWithSurroundingLinesFromRanges(List<EditorRange> usagesRanges, int surroundingLines,
                                                                      int maxNumberOfSuggestions, BooleanSupplier isCanceled)
    {
        final List<MatchAndPriority> rangesAndPrioritiesSorted = usagesRanges.stream()
                .map(range -> new MatchAndPriority(range, getEditorRangePriority(range)))
                .sorted((MatchAndPriority o1, MatchAndPriority o2) ->
                        Integer.compare(o1.priority.getPriority(), o2.priority.getPriority()))
                .collect(Collectors.toList());

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

        int currentNumberOfResults = 0;
        final List<CodeSnippet> results = new ArrayList<>();

        for (int i = 0; i < rangesAndPrioritiesSorted.size(); i++)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

            final EditorRange usageRange = (EditorRange) rangesAndPrioritiesSorted.get(i).match;

            // Do not add usages from protected files
            if (AIProtectManager.INSTANCE.isFileProtected(usageRange.getFullPath()))
                continue;

            final CodeSnippet usageExpanded = AIExpansionUtils.INSTANCE.increaseEditorRange(usageRange, surroundingLines);
            if (usageExpanded != null)
            {
                results.add(usageExpanded);

                // Stop once the maximum number of results is reached
                currentNumberOfResults++;
                // With a limit of 0 or less, the first successful expansion is still returned.
                if (currentNumberOfResults >= maxNumberOfSuggestions)
                    break;
            }
        }

        return results;
    }

    /**
     * Get a list of code snippets containing the containers encompassing the provided usages.
     *
     * @param usagesRanges           The list of ranges representing the usages
     * @param maxNumberOfSuggestions The maximum number of suggestions to return
     * @param isCanceled             A supplier to check whether the current solving operation has been canceled
     * @return A list of code snippets
     */
    private List<CodeSnippet> getSurroundingContainersFromUsagesRanges(List<EditorRange> usagesRanges, int maxNumberOfSuggestions, BooleanSupplier isCanceled)
    {
        // Get a list of uniquified containers for each usage
        List<IRfDefElement> containers = new ArrayList<>();

        for (EditorRange usageRange : usagesRanges)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

            // Get the associated file
            final IFile file = usageRange.getFile();
            if (file == null)
                continue;

            // Create an EditorPosition using the starting offset of the usage
            final IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance()
                    .getNamedElementAndScopeAtEditorPosition(new EditorPosition(file, usageRange.getStartOffset()));
            if (namedElementAndScope == null)
                continue;

            // Find the container using the associated AI Contributor and the NamedElement
            final LanguageKind languageKind = namedElementAndScope.getLanguageKind();
            final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
            if (aiContributor == null)
                continue;

            // Check container types in the order of their accepted containers
            final IRfDefElement container = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, aiContributor.getAcceptedContainers(SnippetSelectionType.CONTAINER));
            // Containers from another file than the usage, and protected containers, are never
            // expanded.
            if (container == null || AIUtils.getInstance().containerAndUsageInDifferentFiles(container, usageRange)
                    || AIProtectManager.INSTANCE.isDefElementProtected(container))
                continue;

            // Add the container; duplicates are removed below
            containers.add(container);
        }

        // Uniquify the containers
        containers = AIUtils.getInstance().removeDuplicateDefElements(containers);
        // Unlike the line window variant, this returns null instead of an empty list when no
        // container survives.
        if (containers == null || containers.isEmpty())
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

        final List<MatchAndPriority> containersAndPrioritiesSorted = containers.stream()
                .map(containerElement -> new MatchAndPriority(containerElement, getEditorRangePriority(AIUtils.getInstance().getEditorRangeFromDefElement(containerElement))))
                .sorted((MatchAndPriority o1, MatchAndPriority o2) ->
                {
                    return Integer.compare(o1.priority.getPriority(), o2.priority.getPriority());
                }).collect(Collectors.toList());

        int currentNumberOfResults = 0;
        final List<CodeSnippet> results = new ArrayList<>();

        for (int i = 0; i < containersAndPrioritiesSorted.size(); i++)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

            final CodeSnippet containerExpanded = AIExpansionUtils.INSTANCE.expandDefElement((IRfDefElement) containersAndPrioritiesSorted.get(i).match, null, true, true);
            if (containerExpanded != null)
            {
                results.add(containerExpanded);

                // Stop once the maximum number of results is reached
                currentNumberOfResults++;
                if (currentNumberOfResults >= maxNumberOfSuggestions)
                    break;

            }
        }

        return results;
    }

    /**
     * Get the context hierarchy for the currently opened file.
     *
     * @param editor       The environment editor
     * @param topExpand    Indicates how many parts of the upper elements in the hierarchy should be expanded
     * @param bottomExpand Indicates how many parts of the lower elements in the hierarchy should be expanded
     * @param isCanceled   A supplier to check whether the current solving operation has been canceled
     * @return The corresponding context hierarchy tree
     */
    private List<TreeElement> getDhTree(DVTEditor editor, int topExpand, int bottomExpand, BooleanSupplier isCanceled)
    {
        final IProject iProject = AIUtils.getInstance().getIProject();
        if (iProject == null)
            return null;

        final BreadcrumbInput bcInput = DHBreadcrumbUtils.getBreadcrumbInput(DHBreadcrumbViewer.class, editor);
        if (bcInput == null)
            return null;

        final List<BreadcrumbSegment> segments = bcInput.getInputSegments();

        if (segments == null || segments.size() < 2)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

        // The first breadcrumb segment is dropped, which is why at least two segments are required
        // above.
        final List<BreadcrumbSegment> segmentsFiltered = segments.subList(1, segments.size());

        // Get the list of design elements corresponding to each segment
        final List<IRfDesignElement> upwardsDesignElements = segmentsFiltered.stream()
                .map(segment -> segment.getDesignElement(iProject))
                .collect(Collectors.toList());

        // Find the IRfBreadcrumbElement corresponding to the currently opened file,
        // and then convert it to ElementPath to more easily determine the path segments for the current file
        final IRfBreadcrumbElement lastElement = segmentsFiltered.get(segmentsFiltered.size() - 1).getElement();
        if (!(lastElement instanceof ElementPath))
            return null;

        final ElementPath elementPath = ((ElementPath) lastElement).toElaborationForm();

        final List<String> upwardsBcSegmentsNames = AIUtils.getInstance().getSegmentsFromElementPath(elementPath);
        if (upwardsBcSegmentsNames == null)
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

        final int currentLevel = upwardsBcSegmentsNames.size();
        final int maxLevel = currentLevel + bottomExpand;

        // Determine the downwards subtree for the currently opened file
        final LazyElDesignHierarchyModel model = new LazyElDesignHierarchyModel(iProject);
        final TreeElement downwardsSubtree = getSubtreeForDHPath(new LinkedList<String>(upwardsBcSegmentsNames), currentLevel, maxLevel, model, null, isCanceled);

        // With one level there are no ancestors to build, so the downwards subtree is returned as
        // the root. Its label is still the one set inside getSubtreeForDHPath.
        if (currentLevel == 1) // The hierarchy has only one level - currently opened file is a module instance
            return Arrays.asList(downwardsSubtree);

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

        final List<TreeElement> upwardsTreeElements = new ArrayList<>();

        // Initialize all upwardsTreeElement objects
        for (int i = 0; i < currentLevel - 1; i++)
            upwardsTreeElements.add(new TreeElement());

        // Set the upwardsTreeElement labels and push the path
        for (int i = 0; i < currentLevel - 1; i++)
        {
            // Each upward node gets the next upward node as its single child, and the last one
            // gets the downwards subtree, so index 0 becomes the root of one linear chain.
            // Example: with currentLevel 3, element 0 holds element 1, and element 1 holds the
            // downwards subtree.
            upwardsTreeElements.get(i).addChild(i == currentLevel - 2 ? downwardsSubtree : upwardsTreeElements.get(i + 1));
            // The root segment at index 0 is labelled with its bare name, while deeper segments
            // get "name: type" labels.
            upwardsTreeElements.get(i).setElement(i > 0 ? computeDHTreeElementLabel(upwardsBcSegmentsNames.get(i), getAssociatedTypeName(upwardsDesignElements.get(i)))
                    : upwardsBcSegmentsNames.get(i));
        }

        // Set the currently opened file label in downwardsSubtree
        downwardsSubtree.setElement(computeDHTreeElementLabel(
                upwardsBcSegmentsNames.get(currentLevel - 1), getAssociatedTypeName(upwardsDesignElements.get(currentLevel - 1))));

        if (topExpand == 0)
            return Arrays.asList(upwardsTreeElements.get(0));

        // Compute upper subtrees
        for (int i = Math.max(currentLevel - topExpand - 1, 0); i < currentLevel - 1; i++)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

            final TreeElement element = upwardsTreeElements.get(i);
            final String pathSegments[] = upwardsBcSegmentsNames.subList(0, i + 1).toArray(new String[0]);
            final String nextSegment = upwardsBcSegmentsNames.get(i + 1);

            final List<TreePath> children = model.getAllChildrenOfPath(TreePath.of(null, pathSegments, null));
            if (children == null || children.isEmpty())
                continue;

            for (TreePath child : children)
            {
                // Do not set the label for the next segment
                if (nextSegment.equals(child.getLastSegment()))
                    continue;

                final TreeElement childTreeElement = new TreeElement();
                childTreeElement.setElement(computeDHTreeElementLabel(child.getLastSegment(), getAssociatedTypeName(child.getElement())));
                element.addChild(childTreeElement);
            }
        }

        return Arrays.asList(upwardsTreeElements.get(0));
    }

    /**
     * Get the 'downwards' subtree for DH.
     *
     * @param pathSegments              The path segments leading to the root of the subtree
     * @param level                     The current level in the hierarchy
     * @param maxLevel                  The target level in the hierarchy
     * @param model                     The model to use in computing the subtree
     * @param currentAssociatedTypeName The associated type name of the subtree root
     * @param isCanceled                A supplier to check whether the current solving operation has been canceled
     * @return The expanded subtree
     */
    private TreeElement getSubtreeForDHPath(LinkedList<String> pathSegments, int level, int maxLevel, LazyElDesignHierarchyModel model, String currentAssociatedTypeName, BooleanSupplier isCanceled)
    {
        final TreeElement treeElement = new TreeElement(computeDHTreeElementLabel(pathSegments.getLast(), currentAssociatedTypeName), null);

        final List<TreePath> children;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

        children = model.getAllChildrenOfPath(TreePath.of(null, pathSegments.toArray(new String[0]), null));

        // Children are fetched even at maxLevel but only expanded below it, so bottomExpand 0
        // yields just the current node.
        if (children != null && !children.isEmpty() && level < maxLevel)
        {
            for (TreePath child : children)
            {
                // Exit if solving is canceled
                AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

                // pathSegments is shared across the recursion as a stack. Each child's segment is
                // pushed before the recursive call and popped after it, so the caller's path is
                // unchanged on return.
                pathSegments.addLast(child.getLastSegment());
                String childAssociatedTypeName = getAssociatedTypeName(child.getElement());
                final TreeElement childElement = getSubtreeForDHPath(pathSegments, level + 1, maxLevel, model, childAssociatedTypeName, isCanceled);
                treeElement.addChild(childElement);
                pathSegments.removeLast();
            }

            return treeElement;
        }

        return treeElement;
    }

    /**
     * Get the inheritance hierarchy for the selected class.
     *
     * @param editor       The environment editor
     * @param topExpand    Indicates how many parts of the upper elements in the hierarchy should be expanded
     * @param bottomExpand Indicates how many parts of the lower elements in the hierarchy should be expanded
     * @param isCanceled   A supplier to check whether the current solving operation has been canceled
     * @return The corresponding inheritance hierarchy tree
     */
    private List<TreeElement> getVhTree(DVTEditor editor, int topExpand, int bottomExpand, BooleanSupplier isCanceled)
    {
        final BreadcrumbInput bcInput = VHBreadcrumbUtils.getBreadcrumbInput(VHBreadcrumbViewer.class, editor);
        if (bcInput == null)
            return null;

        // Determine the appropriate IAIContributor form the language kind
        final LanguageKind languageKind = editor.getLanguageKind();
        final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
        if (aiContributor == null)
            return null;

        // Get an ILabelProvider for the associated language
        final ILabelProvider labelProvider = aiContributor.getVhElementLabelProvider(editor);
        if (labelProvider == null)
            return null;

        final List<BreadcrumbSegment> vhSegments = bcInput.getInputSegments();
        if (vhSegments == null || vhSegments.isEmpty())
            return null;

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

        final List<IRfVHBreadcrumbElement> upwardsBcElements = new ArrayList<>();

        // Filter segments to deal with IRfBreadcrumbElements that are of type IRfVHBreadcrumbElement
        for (BreadcrumbSegment vhSegment : vhSegments)
        {
            final IRfBreadcrumbElement element = vhSegment.getElement();
            // A single segment that is not a VH breadcrumb element fails the whole tree instead of
            // being skipped.
            if (!(element instanceof IRfVHBreadcrumbElement))
                return null;
            upwardsBcElements.add((IRfVHBreadcrumbElement) element);
        }

        final int currentLevel = upwardsBcElements.size();
        final int maxLevel = currentLevel + bottomExpand;

        // Compute the downwards subtree for the selected class element
        final TreeElement downwardsSubtree = getSubtreeForVHElement(upwardsBcElements.get(currentLevel - 1), labelProvider, currentLevel, maxLevel, isCanceled);

        // A single VH level means there are no ancestors, so the subtree itself is the root.
        if (currentLevel == 1) // The hierarchy has only one level - selected element is a superclass
            return Arrays.asList(downwardsSubtree);

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

        final List<TreeElement> upwardsTreeElements = new ArrayList<>();

        // Initialize all upwardsTreeElement objects
        for (int i = 0; i < currentLevel - 1; i++)
            upwardsTreeElements.add(new TreeElement());

        // Set the upwardsTreeElement labels and push the path
        for (int i = 0; i < currentLevel - 1; i++)
        {
            upwardsTreeElements.get(i).addChild(i == currentLevel - 2 ? downwardsSubtree : upwardsTreeElements.get(i + 1));
            upwardsTreeElements.get(i).setElement(labelProvider.getText(upwardsBcElements.get(i)));
        }

        if (topExpand == 0)
            return Arrays.asList(upwardsTreeElements.get(0));

        // Compute upper subtrees
        for (int i = Math.max(currentLevel - topExpand - 1, 0); i < currentLevel - 1; i++)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

            final List<? extends IRfVHBreadcrumbElement> children = upwardsBcElements.get(i).getAllVHChildren();
            if (children == null || children.isEmpty())
                continue;

            final String nextSegmentName = labelProvider.getText(upwardsBcElements.get(i + 1));

            for (IRfVHBreadcrumbElement child : children)
            {
                String childName = labelProvider.getText(child);
                // Do not set the label for the next segment
                if (childName.equals(nextSegmentName))
                    continue;

                upwardsTreeElements.get(i).addChild(new TreeElement(childName, null));
            }
        }

        return Arrays.asList(upwardsTreeElements.get(0));
    }

    /**
     * Get the 'downwards' inheritance subtree for VH.
     *
     * @param bcElement      The breadcrumb element to compute the subtree for
     * @param labelProvider  The label provider to use in determining name for all TreeElements
     * @param level          The current level in the hierarchy
     * @param maxLevel       The target level in the hierarchy
     * @param isCanceled     A supplier to check whether the current solving operation has been canceled
     * @return The expanded subtree
     */
    private TreeElement getSubtreeForVHElement(IRfVHBreadcrumbElement bcElement, ILabelProvider labelProvider, int level, int maxLevel, BooleanSupplier isCanceled)
    {
        final TreeElement treeElement = new TreeElement(labelProvider.getText(bcElement), null);

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

        final List<? extends IRfVHBreadcrumbElement> children = bcElement.getAllVHChildren();

        if (children != null && !children.isEmpty() && level < maxLevel)
        {
            for (IRfVHBreadcrumbElement child : children)
            {
                // Exit if solving is canceled
                AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

                final TreeElement childElement = getSubtreeForVHElement(child, labelProvider, level + 1, maxLevel, isCanceled);
                treeElement.addChild(childElement);
            }

            return treeElement;
        }

        return treeElement;
    }

    /**
     * Get a list os usages for a symbol name or a NamedElement corresponding with a cursor position.
     *
     * @param symbolQuery    The symbol query used to source the usages
     * @param cursorPosition The EditorPosition from which to retrieve the usages
     * @param isCanceled     A supplier to check whether the current solving operation has been canceled
     * @return A list of usages from the symbolName or NamedElement
     */
    private List<EditorRange> getUsagesForSymbolNameOrCursorPosition(String symbolQuery, EditorPosition cursorPosition, BooleanSupplier isCanceled)
    {
        // Make sure that exactly one data source is selected
        if ((symbolQuery != null && !symbolQuery.isEmpty()) && cursorPosition != null)
            return null;
        if ((symbolQuery == null || symbolQuery.isEmpty()) && cursorPosition == null)
            return null;

        List<IRfNamedElement> namedElements = new ArrayList<>();
        // A LinkedHashSet drops references reported twice, for example by several matching
        // elements, while keeping the order in which they were found.
        final Set<EditorRange> usages = new LinkedHashSet<>();

        // Exit if solving is canceled
        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

        if (cursorPosition != null)
        {
            final IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(cursorPosition);
            if (namedElementAndScope == null)
                return null;

            // Determine the NamedElement that is directly under the cursor
            final IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
            // When nothing is named under the cursor, the usages of the enclosing container are
            // searched instead.
            if (namedElement != null)
                namedElements.add(namedElement);
            else // If a named element isn't found, find the first definition node that encompasses this file position using the contributor's Container Types and get that element's NamedElement
            {
                final LanguageKind languageKind = namedElementAndScope.getLanguageKind();
                final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
                if (aiContributor == null)
                    return null;

                // Check container types in the order of their accepted containers
                final IRfDefElement container = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, aiContributor.getAcceptedContainers(SnippetSelectionType.CONTAINER));
                if (container == null)
                    return null;

                // Determine the current container's NamedElement
                final IRfNamedElement containerNamedElement = container.getNamedElement();
                if (containerNamedElement == null) // If the NamedElement can't be determined, stop the search and return null
                    return null;

                namedElements.add(containerNamedElement);
            }
        }
        else
            namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolQuery, isCanceled);

        // Iterate through all the NamedElements and add found usage to a list
        for (final IRfNamedElement namedElement : namedElements)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

            final IRfSingleLangProject rfProject = namedElement.getRfProject();
            if (rfProject == null)
                continue;

            final LanguageKind languageKind = namedElement.getLanguageKind();
            final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(languageKind);
            if (aiContributor == null)
                continue;

            // Compute the usage queries using the associated AI Contributor
            aiContributor.computeReferences(usages, namedElement, rfProject.getProject());
        }

        return new ArrayList<>(usages);
    }

    /**
     * Get a list of usages for Vlog files (computed using Include links) based on a file query string.
     *
     * @param fileQuery              The file query for which to compute usages
     * @param maxNumberOfResults The maximum number of usages to List
     * @param isCanceled             A supplier to check whether the current solving operation has been canceled
     * @return A list of files that include the file specified in the file query
     */
    private List<CodeSnippet> getUsagesOfFile(String fileQuery, int maxNumberOfResults, BooleanSupplier isCanceled)
    {
        final IProject iproject = AIUtils.getInstance().getIProject();
        if (iproject == null)
            return null;

        // Only search for Vlog references
        final IRfSingleLangProject vlogProject = RfMixedLangManager.getInstance().getRfSingleLangProject(iproject, "ro.evvono.vlogdt.VlogNature", false);
        if (vlogProject == null)
            return null;

        final List<CodeSnippet> results = new ArrayList<>();

        final Set<String> uniqueFiles = new HashSet<>();

        final List<String> fullPaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(fileQuery, isCanceled);
        for (String fullPath : fullPaths)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

            final Set<String> includingFiles = vlogProject.getIncludingFilesForFilePath(fullPath);
            if (includingFiles == null || includingFiles.isEmpty())
                continue;

            // Create Code Snippets for all the files that include the file and aren't protected not already added to the result list
            for (String includingFilePath : includingFiles)
            {
                // uniqueFiles ensures each including file appears only once, even when it includes
                // several of the matched files.
                if (AIProtectManager.INSTANCE.isFileProtected(includingFilePath) || uniqueFiles.contains(includingFilePath))
                    continue;

                // Get a Code Snippet from the file text
                final CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.getFileContentAsCodeSnippet(includingFilePath);
                if (codeSnippet == null)
                    continue;

                uniqueFiles.add(includingFilePath);
                results.add(codeSnippet);

                // The limit is checked after each add, so a limit of 0 or less still returns one
                // file.
                if (results.size() >= maxNumberOfResults)
                    return results;
            }
        }

        return results;
    }

    /**
     * Get an Outline of a file.
     *
     * @param filePath The absolute path of the file to get an Outline of
     * @return The Outline of the file corresponding to the path
     */
    private OutlineResult getOutlineOfFile(String filePath)
    {
        final IDVTElementWrapper outlineData = this.getOutlineDataForFilePath(filePath);
        // A file with no outline children returns null rather than an empty outline.
        if (outlineData == null || outlineData.getChildren() == null || outlineData.getChildren().isEmpty())
            return null;

        final List<? extends IDVTElementWrapper> topElements = outlineData.getChildren();
        final List<TreeElement> roots = new ArrayList<>();

        for (IDVTElementWrapper topElement : topElements)
            roots.add(this.convertToOutlineTreeElement(topElement));

        // File outlines carry no element name or kind, and their path is relative to the project.
        return new OutlineResult(null, null, AIUtils.getInstance().makePathRelativeToProject(filePath), -1, -1,
                new MultiRootTree(roots));
    }

    /**
     * Convert an IDVTElementWrapper holding a DefElement to an OutlineResult TreeElement format.
     *
     * @param elementWrapper The IDVTElementWrapper holding the DefElement to convert
     * @return The TreeElement representation of the passed in outline element
     */
    public TreeElement convertToOutlineTreeElement(IDVTElementWrapper elementWrapper)
    {
        // If the passed wrapper is null, return null
        if (elementWrapper == null)
            return null;

        // Find the DefElement in the wrapper, if found, continue execution, if not found, return null
        final Object rfElement = elementWrapper.getRfElement();
        if (!(rfElement instanceof IRfDefElement))
            return null;

        final IRfDefElement defElement = (IRfDefElement) rfElement;

        final TreeElement result = new TreeElement();
        // Get the current DefElement's signature and declare the existence of an outline element based on it
        final String signature = AIUtils.getInstance().getDefElementSignature(defElement);
        // Without a signature there is no label, so the element and its whole subtree are dropped.
        if (signature == null)
            return null;

        result.setElement(signature);

        final List<IDVTElementWrapper> children = elementWrapper.getChildren();
        if (children == null)
            return result;

        // Convert all the child DefElements to the TreeElement format
        for (IDVTElementWrapper child : children)
            result.addChild(this.convertToOutlineTreeElement(child));

        return result;
    }

    /**
     * Determine the appropriate priority for a editor range based on whether it is contained in a file open in an editor.
     *
     * @param editorRange The EditorRange for which to compute the priority
     * @return The CodeMatchPriority that should be associated with this editor range
     */
    private CodeMatchPriority getEditorRangePriority(EditorRange editorRange)
    {
        // The higher prioriy goes to the active editor file
        final String normalizedFilePath = AIUtils.getInstance().normalizePath(editorRange.getFullPath());
        // The active editor path may be null, and equals then returns false, so the priority falls
        // through to the later checks.
        if (normalizedFilePath.equals(this.getActiveEditorNormalizedPath()))
            return CodeMatchPriority.ACTIVE_EDITOR;

        // Return OPEN_FILES if the path is for a file amont other files opened in an editor
        final Set<String> openEditors = HotspotManager.getInstance().getOpenEditorsNormalizedPaths();
        if (openEditors != null && openEditors.contains(normalizedFilePath))
            return CodeMatchPriority.OPEN_FILES;

        // Check whether the path is for a recently opened file
        if (HotspotManager.getInstance().isFileRecent(normalizedFilePath))
            return CodeMatchPriority.RECENT_FILES;

        return CodeMatchPriority.GENERIC_MATCH;
    }

    /**
     * Get the associated type name of the object (the name of the declaring class).
     *
     * @param object The object for which to retrieve the associated type name
     * @return The type name of the associated type
     */
    private String getAssociatedTypeName(Object object)
    {
        // Instances are labelled with their type, while other named elements use their own name.
        if (object instanceof IRfInstanceElement)
            return ((IRfInstanceElement) object).getAssociatedTypeName();

        if (object instanceof IRfNamedElement)
            return ((IRfNamedElement) object).getName();

        return null;
    }

    /**
     * Compute the label for a tree element on the DH path.
     *
     * @param elementName                 The element name to use in computing the label
     * @param elementAssociatedTypeName   The element's associated type name to use in computing the label
     * @return A composite label containing the element name and associated type name when avaialble, otherwise only the node name
     */
    private String computeDHTreeElementLabel(String elementName, String elementAssociatedTypeName)
    {
        if (elementAssociatedTypeName == null)
            return elementName;

        // Example: the name "u0" with type "fifo" gives the label "u0: fifo".
        return elementName + ": " + elementAssociatedTypeName;
    }

    /**
     * Compute a list of dependencies starting from their corresponding dependency sources.
     *
     * @param dependencySources   The sources from which to compute the dependencies
     * @param expansionStrategy   The strategy to use in searching for dependencies (to include full code snippets, only outline or
     *                            decide automatically
     * @param wrappingCharCount   The number of characters that the outputs may be potentially wrapped in (need to be taken into
     *                            account when computing the final byte size)
     * @param separatorCharCount  The number of characters of the separators added between outputs (if > 1, additional characters
     *                            are taken into account when producing the final result result)
     * @param charCountLimit      The maximum number of characters that all the outputs can include together
     * @param isCanceled          A supplier to check whether the current solving operation has been canceled
     * @return The dependencies corresponding to tne passed sources based on the other params
     */
    private List<Dependency> getDependenciesFromSources(List<DependencySource> dependencySources, DependenciesExpansionStrategy expansionStrategy,
                                                        int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled)
    {
        // Remove all protected dependencies
        dependencySources = dependencySources.stream()
                .filter(source -> !AIProtectManager.INSTANCE.isDefElementProtected(source.getDefElement()))
                .collect(Collectors.toList());

        // If the expansion strategy is FORCE CODE SNIPPET, return all the dependencies as they were found (as full code snippets)
        if (expansionStrategy == DependenciesExpansionStrategy.FORCE_CODE_SNIPPET)
            return this.getCodeSnippetsFromSources(dependencySources, wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);

        // If the expansions strategy is FORCE OUTLINE, return outlines for all the dependencies
        if (expansionStrategy == DependenciesExpansionStrategy.FORCE_OUTLINE)
            return this.getOutlinesFromSources(dependencySources, wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);

        // The expansion strategy is AUTO. Attempt to return the dependencies as full elements.
        // If the final size is too large, start converting the dependency sources into outlines, starting from the last ones.
        int currentCharCount = 0;
        final List<Dependency> results = new ArrayList<>();
        final List<DependencySource> resultSources = new ArrayList<>();

        for (final DependencySource dependencySource : dependencySources)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

            if (dependencySource.isMacro())
            {
                // In cases when the macro is filtered out of the rest of the results, return only its signature
                final CodeSnippet macroDefinitionOrSignature = dependencySource.isFiltered() ? dependencySource.getMacroSignature() : dependencySource.getMacroDefinition();

                results.add(new Dependency(false, null, macroDefinitionOrSignature));
                // Macros are counted by their code length, while filtered elements below use
                // Dependency.getCharCount.
                currentCharCount += macroDefinitionOrSignature.getCode().length();
            }
            else if (dependencySource.isFiltered())
            {
                // For elements that cannot be expanded as code snippets, get the outline and return that instead of the code snippet
                final IRfDefElement defElement = dependencySource.getDefElement();
                final IDVTElementWrapper dependencyOutlineData = getOutlineDataForDefElement(defElement);
                final TreeElement outlineTreeRoot = this.convertToOutlineTreeElement(dependencyOutlineData);
                final List<TreeElement> roots = new ArrayList<>(Arrays.asList(outlineTreeRoot));

                // Get additional outlines
                final IRfNamedElement namedElement = defElement.getNamedElement();
                if (namedElement != null)
                {
                    final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind());
                    if (aiContributor != null)
                    {
                        final List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(defElement);
                        if (additionalOutlines != null)
                            roots.addAll(additionalOutlines);
                    }
                }

                final OutlineResult outlineResult = new OutlineResult(AIUtils.getInstance().getElementName(defElement), AIUtils.getInstance().getDefElementKind(defElement),
                        AIUtils.getInstance().getFilePathFromDefElement(defElement, true), -1, -1, new MultiRootTree(roots));

                final Dependency dependency = new Dependency(true, outlineResult, null);
                results.add(dependency);
                currentCharCount += dependency.getCharCount();
            }
            else
            {
                // Get a code snippet for this dependency
                final CodeSnippet expansion = AIExpansionUtils.INSTANCE.expandDefElement(dependencySource.getDefElement(), null, false, true);
                // Entries that cannot be expanded are skipped, as in getCodeSnippetsFromSources.
                if (expansion == null)
                    continue;

                results.add(new Dependency(false, null, expansion));
                currentCharCount += expansion.getCode().length();
            }

            // Keep the source of each added result at the same index as the result
            resultSources.add(dependencySource);
        }

        // The actual number of characters produced by these outputs depends on the additional number of characters added to each item
        // (as described at the function documentation)
        // Below this point, this number will be added even when referring to currentCharCount
        currentCharCount += results.size() * wrappingCharCount + (results.size() - 1) * separatorCharCount;

        // If the number of characters for these dependencies is less than charCountLimit, return the computed result
        if (currentCharCount <= charCountLimit)
            return results;

        // If the number of characters for these dependencies is greater than charCountLimit, loop through the results from the last one,
        // replacing code snippets with symbol outlines whenever the outline is not larger than the code snippet,
        // until currentCharCount becomes less than or equal to charCountLimit
        for (int i = results.size() - 1; i >= 0; i--)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

            // resultSources holds the source of each result at the same index.
            final DependencySource dependencySource = resultSources.get(i);
            if (dependencySource.isMacro() || results.get(i).isOutline())
                continue;

            final IRfDefElement dependency = dependencySource.getDefElement();
            final IRfNamedElement namedElement = dependency.getNamedElement();
            // Composite types and enums keep their full code snippet even when the budget is
            // exceeded.
            if (namedElement instanceof IRfCompositeType || namedElement instanceof IRfEnumElement)
                continue;

            final IDVTElementWrapper dependencyOutlineData = getOutlineDataForDefElement(dependency);
            if (dependencyOutlineData == null)
                continue;

            final TreeElement outlineTreeRoot = this.convertToOutlineTreeElement(dependencyOutlineData);
            if (outlineTreeRoot == null)
                continue;

            final List<TreeElement> roots = new ArrayList<>(Arrays.asList(outlineTreeRoot));

            // Get additional outlines
            final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind());
            if (aiContributor != null)
            {
                final List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(dependency);
                if (additionalOutlines != null)
                    roots.addAll(additionalOutlines);
            }

            final int outlineSize = roots.stream().map(treeElement -> AIUtils.getInstance().getCharCountOfTree(treeElement)).reduce(0, Integer::sum);
            final int expansionSize = results.get(i).getCodeSnippet().getCode().length();

            // Replacing a snippet with a larger outline would grow the total, so such entries are
            // kept as code.
            if (outlineSize > expansionSize) // Only replace the expansion with the outline if the outline is not larger
                continue;

            // Set the dependency as outline in result and short the size
            final OutlineResult outlineResult = new OutlineResult(AIUtils.getInstance().getElementName(namedElement), AIUtils.getInstance().getDefElementKind(dependency),
                    AIUtils.getInstance().getFilePathFromDefElement(dependency, true), -1, -1, new MultiRootTree(roots));

            results.set(i, new Dependency(true, outlineResult, null));

            // currentCharCount already includes the wrapping and separator overhead, so only the
            // content size difference is applied here.
            currentCharCount -= expansionSize;
            currentCharCount += outlineSize;

            if (currentCharCount <= charCountLimit)
                return results;

        }

        // Keep dependencies in order while currentCharCount stays within charCountLimit
        final List<Dependency> finalResults = new ArrayList<>();
        // The count restarts at zero because this pass recomputes the overhead per item instead of
        // using the aggregate formula. The result is the longest prefix that fits, so later items
        // are dropped even if a smaller one further on would fit.
        currentCharCount = 0;

        for (int i = 0; i < results.size(); i++)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

            // Always take into account the wrappingCharCount and separatorCharCount values for each size calculation
            int addedCharacters = results.get(i).getCharCount() + wrappingCharCount;
            // The separator is counted for every item after the first, matching the (n - 1)
            // separators of the aggregate formula.
            if (i != 0)
                addedCharacters += separatorCharCount;

            // Finish the loop if adding the next elements would exceed the charCountLimit
            if (currentCharCount + addedCharacters > charCountLimit)
                break;

            // Add the next element to the final result set and continue
            currentCharCount += addedCharacters;
            finalResults.add(results.get(i));
        }

        return finalResults;
    }

    /**
     * Compute a list of dependencies from their dependency sources by including full code snippets.
     *
     * @param dependencySources   The sources from which to compute the dependencies
     * @param wrappingCharCount   The number of characters that the outputs may be potentially wrapped in (need to be taken into
     *                            account when computing the final byte size)
     * @param separatorCharCount  The number of characters of the separators added between outputs (if > 1, additional characters
     *                            are taken into account when producing the final result result)
     * @param charCountLimit      The maximum number of characters that all the outputs can include together
     * @param isCanceled          A supplier to check whether the current solving operation has been canceled
     * @return The dependencies corresponding to tne passed sources based on the other params
     */
    private List<Dependency> getCodeSnippetsFromSources(List<DependencySource> dependencySources,
                                                        int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled)
    {
        final List<Dependency> result = new ArrayList<>();
        int currentCharCount = 0;

        for (int i = 0; i < dependencySources.size(); i++)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

            final DependencySource dependencySource = dependencySources.get(i);

            final CodeSnippet expansion = dependencySource.isMacro() ? dependencySource.getMacroDefinition() :
                    AIExpansionUtils.INSTANCE.expandDefElement(dependencySource.getDefElement(), null, false, true);
            if (expansion == null)
                continue;

            // Always take into account the wrappingCharCount and separatorCharCount values for each size calculation
            int addedCharacters = expansion.getCode().length() + wrappingCharCount;
            // The i != 0 test uses the source index, so if the first source yields no expansion,
            // the first emitted item is still charged a separator.
            if (i != 0)
                addedCharacters += separatorCharCount;

            // Stopping at the first item that does not fit keeps the output a prefix of the source
            // order, even when a later, smaller item would fit.
            if (currentCharCount + addedCharacters > charCountLimit)
                break;

            currentCharCount += addedCharacters;
            result.add(new Dependency(false, null, expansion));
        }

        return result;
    }

    /**
     * Compute a list of dependencies from their dependency sources by including only their outlines.
     *
     * @param dependencySources   The sources from which to compute the dependencies
     * @param wrappingCharCount   The number of characters that the outputs may be potentially wrapped in (need to be taken into
     *                            account when computing the final byte size)
     * @param separatorCharCount  The number of characters of the separators added between outputs (if > 1, additional characters
     *                            are taken into account when producing the final result result)
     * @param charCountLimit      The maximum number of characters that all the outputs can include together
     * @param isCanceled          A supplier to check whether the current solving operation has been canceled
     * @return The dependencies corresponding to tne passed sources based on the other params
     */
    private List<Dependency> getOutlinesFromSources(List<DependencySource> dependencySources,
                                                    int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled)
    {
        final List<Dependency> result = new ArrayList<>();
        int currentCharCount = 0;

        for (int i = 0; i < dependencySources.size(); i++)
        {
            // Exit if solving is canceled
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

            final DependencySource dependencySource = dependencySources.get(i);
            if (dependencySource.isMacro())
            {
                final CodeSnippet macroSignature = dependencySource.getMacroSignature();
                if (macroSignature == null)
                    continue;

                // Always take into account the wrappingCharCount and separatorCharCount values for each size calculation
                int addedCharacters = macroSignature.getCode().length() + wrappingCharCount;
                // As in the code snippet variant, the separator is charged based on the source
                // index rather than on the number of items already added.
                if (i != 0)
                    addedCharacters += separatorCharCount;

                if (currentCharCount + addedCharacters > charCountLimit)
                    break;

                currentCharCount += addedCharacters;
                result.add(new Dependency(false, null, macroSignature));
                continue;
            }

            final IRfDefElement defElement = dependencySource.getDefElement();
            final IDVTElementWrapper outlineData = getOutlineDataForDefElement(defElement);
            if (outlineData == null)
                continue;

            final TreeElement outlineTreeRoot = this.convertToOutlineTreeElement(outlineData);
            if (outlineTreeRoot == null)
                continue;

            final List<TreeElement> roots = new ArrayList<>(Arrays.asList(outlineTreeRoot));

            // Get additional outlines
            final IRfNamedElement namedElement = defElement.getNamedElement();
            if (namedElement != null)
            {
                final IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind());
                if (aiContributor != null)
                {
                    final List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(defElement);
                    if (additionalOutlines != null)
                        roots.addAll(additionalOutlines);
                }
            }

            final OutlineResult outlineResult = new OutlineResult(AIUtils.getInstance().getElementName(defElement), AIUtils.getInstance().getDefElementKind(defElement),
                    AIUtils.getInstance().getFilePathFromDefElement(defElement, true), -1, -1, new MultiRootTree(roots));

            final Dependency dependency = new Dependency(true, outlineResult, null);

            // Always take into account the wrappingCharCount and separatorCharCount values for each size calculation
            int addedCharacters = dependency.getCharCount() + wrappingCharCount;
            if (i != 0)
                addedCharacters += separatorCharCount;

            if (currentCharCount + addedCharacters > charCountLimit)
                break;

            currentCharCount += addedCharacters;
            result.add(dependency);
        }

        return result;
    }

    /**
     * Determine whether a given query is a file query.
     *
     * @param query The query to analyze
     * @return True if the query contains a File Key
     */
    private boolean isFileQuery(String query)
    {
        String queryKey = SymbolQueryUtils.getQueryKey(query);

        // Only the FILE query key selects the path based file handling. Every other key is treated
        // as a symbol name query.
        return SymbolQueryKey.FILE.isEqualTo(queryKey);
    }

    /**
     * Utility class to pair Matches (a generic type) with CodeMatchPriority values.
     */
    private static class MatchAndPriority
    {
        /**
         * The match is an IRfNamedElement, an EditorRange or an IRfDefElement depending on the
         * caller, which casts it back to that type.
         */
        public Object match;
        public CodeMatchPriority priority;

        public MatchAndPriority(Object match, CodeMatchPriority priority)
        {
            this.match = match;
            this.priority = priority;
        }
    }

    /**
     * Get the path that is opened in the active editor.
     *
     * @return The normalized file path that is opened in the active editor, null otherwise
     */
    protected abstract String getActiveEditorNormalizedPath();

    /**
     * Get the outline data wrapper for file containers.
     *
     * @param filePath An absolute file path
     * @return The element wrapper containing file container elements
     */
    protected abstract IDVTElementWrapper getOutlineDataForFilePath(String filePath);

    /**
     * Get the outline data wrapper for the definition element container.
     *
     * @param defElement The definition element
     * @return The element wrapper containing the definition element and its container elements
     */
    public abstract IDVTElementWrapper getOutlineDataForDefElement(IRfDefElement defElement);

}
