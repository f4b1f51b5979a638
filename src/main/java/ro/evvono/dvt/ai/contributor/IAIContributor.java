package ro.evvono.dvt.ai.contributor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIConstants;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTSearchGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Interface for Artificial Intelligence contributors
 */
public interface IAIContributor {

    /**
     * Returns the wrapper of the object for which to show the outline for.
     * 
     * @param container object for which to show the outline for.
     * @return wrapper for the object to show in the outline for.
     */
    IDVTElementWrapper getOutlineWrapper(IRfDefContainer container);

    /**
     * Should return the language that this contributor can give steering features
     * 
     * @return language
     */
    LanguageKind getLanguage();

    /**
     * Check if the symbol is filtered and therefore it shouldn't be shown in Code completions and Artificial Intelligence
     * 
     * @param elementWrapper the symbol element
     * @return <code>true</code> if it's filtered, <code>false</code> otherwise
     */
    default boolean isSymbolFiltered(IDVTElementWrapper elementWrapper) {
        return false;
    }

    /**
     * Return the code expanded for the provided macro
     * 
     * @param macroInfo macro definition
     * @return expanded code
     */
    default CodeSnippet expandMacro(IMacroInfo macroInfo) {
        return null;
    }

    /**
     * Returns all definition containers in the file.
     * 
     * @param fullPath path of the file
     * @return all containers present in the specified file
     */
    default List<IRfDefElement> getContainersInFile(String fullPath) {
        return null;
    }

    /**
     * Get additional expansions for definition element (normal expasion is handled internally).
     * 
     * @param defElement the definition element
     * @param editor the editor used to open the definition element
     * @param formatCode if the code should be formatted
     * @return the necessary dependencies required.
     */
    default List<CodeSnippet> getAdditionalExpansionsForDefElement(IRfDefElement defElement, DVTEditor editor,
            boolean formatCode) {
        return null;
    }

    /**
     * Get dependencies for the given container from the cursor position
     * 
     * @param container Container for which the dependencies are computed
     * @param cursorPosition position from where we should take into account the dependencies
     * @param isCanceled interface for method which checks if the current task was canceled
     * @return a list of dependencies for the container
     */
    default List<DependencySource> getContainerDependencySources(IRfDefElement container, EditorPosition cursorPosition,
            BooleanSupplier isCanceled) {
        return null;
    }

    /**
     * Check if the symbol is a file object.
     * 
     * @param elementWrapper wrapper of the symbol
     * @return <code>true</code> if the symbol is a file object, <code>false</code> otherwise
     */
    default boolean isSymbolFile(IDVTElementWrapper elementWrapper) {
        if (elementWrapper == null) {
            return false;
        }

        // Only the wrapped reflection element is checked, so a wrapper around anything other than
        // an IDVTFileInstance counts as not a file.
        return elementWrapper.getRfElement() instanceof IDVTFileInstance;
    }

    /**
     * Get the parser path for the given file object.
     * 
     * @param elementWrapper the file object.
     * @return the parser path associated with the file object.
     */
    default ParserPath getFileSymbolParserPath(IDVTElementWrapper elementWrapper) {
        if (elementWrapper == null) {
            return null;
        }

        // Null when the wrapped element is not an IDVTFileInstance, the same answer as for a
        // missing wrapper.
        IDVTFileInstance rfElement = elementWrapper.getRfElement(IDVTFileInstance.class);
        if (rfElement == null) {
            return null;
        }

        return rfElement.getParserPath();
    }

    /**
     * Return a label provider for the ports view
     * 
     * @param editor the editor containing the element
     * 
     * @return a label provider
     */
    default ILabelProvider getVhElementLabelProvider(DVTEditor editor) {
        return new LabelProvider() {
            @Override
            public String getText(Object element) {
                // A null element gets an empty label instead of a NullPointerException from
                // toString.
                if (element == null) {
                    return "";
                }

                return element.toString();
            }
        };
    }

    /**
     * Get kind of an element coming from an definition element
     * 
     * @param defElement definition element
     * @return kind of element, null if undefined
     */
    default IRfKind getDefElementKind(IRfDefElement defElement) {
        return null;
    }

    /**
     * Get the outline elements for given definition element
     * 
     * @param defElement definition element
     * @return tree description of additional outline elements, null if there aren't any
     */
    default List<TreeElement> getAdditionalOutlinesForDefElement(IRfDefElement defElement) {
        return null;
    }

    /**
     * Returns all container types matching for extraction.
     * 
     * @return all types except those accepted in methods
     */
    default Set<Class<?>> getAllContainersExceptMethods() {
        return AIConstants.CONTAINER_TYPES_WITHOUT_METHODS;
    }

    /**
     * Expand a named element
     * 
     * @param namedElement the named element to expand
     * @return the codeSnippet containing code of the named element
     */
    default CodeSnippet expandNamedElement(IRfNamedElement namedElement) {
        // If we have selected a named element with an associated type that is not an entity complement
        // it means we should expand the associated type instead of the named element
        if (namedElement instanceof IRfAssociatedTypeElement && !(namedElement instanceof IRfEntityComplement)) {
            // Entity complements are excluded above, so they are expanded as themselves even
            // though they carry an associated type.
            IRfNamedElement associatedType = ((IRfAssociatedTypeElement) namedElement).getAssociatedType();
            // List-typed associations get a dedicated typedef expansion before the recursion,
            // which would otherwise expand the list type itself.
            if (associatedType instanceof IRfListType) {
                return AIExpansionUtils.INSTANCE.expandArrayTypedef((IRfAssociatedTypeElement) namedElement);
            }
            if (associatedType != null) {
                // Recursion follows chains of associated types until it reaches a list type, a
                // null type or an element that is not an associated-type element.
                return expandNamedElement(associatedType);
            }
        }

        // If after all those, we're left with the actual named element, expand it
        return AIExpansionUtils.INSTANCE.getImplementationOrDeclarationExpandedForElement(namedElement.getDeclaration(),
                null, true);
    }

    /**
     * Get all accepted container elements for given selection type
     * 
     * @param type selection type
     * @return a set with all container classes accepted, <code>null</code> if the container classes are not known
     */
    default Set<Class<?>> getAcceptedContainers(SnippetSelectionType type) {
        // A null type throws a NullPointerException here, because switching on an enum
        // dereferences it.
        switch (type) {
        case CONTAINER:
            return AIConstants.CONTAINER_TYPES;
        case ELEMENT:
            return new HashSet<>(Arrays.asList(IRfNamedElement.class));
        case ACTION_BLOCK:
            return new HashSet<>(Arrays.asList(IRfActionBlockElement.class));
        case METHOD:
            return new HashSet<>(Arrays.asList(IRfMethodElement.class));
        case CLASS:
            return new HashSet<>(Arrays.asList(IRfClassElement.class));
        case MODULE:
        // MODULE and ENTITY share one result, as do ARCHITECTURE and CONFIGURATION below, since
        // each pair maps to the same reflection class.
        case ENTITY:
            return new HashSet<>(Arrays.asList(IRfDesignElement.class));
        case INTERFACE:
            return new HashSet<>(Arrays.asList(IRfInterface.class));
        case PACKAGE:
            return new HashSet<>(Arrays.asList(IRfPackageElement.class));
        case ARCHITECTURE:
        case CONFIGURATION:
            return new HashSet<>(Arrays.asList(IRfEntityComplement.class));
        // Null means the accepted classes are unknown, which differs from an empty set.
        default:
            return null;
        }
    }

    /**
     * Compute references to the named element inside the given project.
     * 
     * @param usages set of editer ranges
     * @param namedElement the element whose references are searched
     * @param project the project in which the symbol for which to extract the references is located
     */
    default void computeReferences(final Set<EditorRange> usages, IRfNamedElement namedElement, final IProject project) {
        String searchedString = null;
        // Get the searched string
        searchedString = namedElement.getName();

        // Create and execute search query
        IProgressMonitor monitor = new NullProgressMonitor();
        // The search may report the same hit more than once; this set makes each hit become at
        // most one usage range.
        final Set<SearchHit> alreadyReportedMatches = new HashSet<>();
        Map<IProject, Set<ParserPath>> searchedFiles = new HashMap<>();
        FileSynchedAndAvailableManager fileManager = new FileSynchedAndAvailableManager(
                RfReferencesUtils.getSearchedFiles(searchedFiles), monitor);

        // Hits are reported through this callback while the search runs, and getMatches is never
        // used to collect them afterwards.
        IReportHitsListener<SearchHit> reportHitsListener = new IReportHitsListener<SearchHit>() {
            @Override
            public void addMatch(SearchHit match) {
                if (alreadyReportedMatches.contains(match)) {
                    return;
                }

                // This shadows the method parameter: filtering and file lookup use the project of
                // each hit, which need not be the searched project.
                IProject project = match.getProject();
                if (project == null) {
                    return;
                }

                ParserPath parserPath = match.getParserPath();
                if (parserPath == null) {
                    return;
                }

                // Filter project files
                DVTGUIFilterMatcher.GUIFilterResult isFiltered = DVTSearchGUIFilterMatcher.filterElement(ViewSet.ViewName.SEARCH,
                        parserPath.path, match.getContents(), project);
                // Any filter result other than NOT_FILTERED, meaning the GUI search filters hide
                // the hit, drops it so hidden files give no usages.
                if (isFiltered != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    return;
                }

                IFile file = DVTFileUtils.getInstance().findProjectFile(project, parserPath.path);
                if (file == null) {
                    return;
                }

                // A hit is marked as reported only after passing every check, so a rejected hit is
                // checked again if it arrives a second time.
                alreadyReportedMatches.add(match);
                // The range end is exclusive offset plus length; a 4-character match at offset 120
                // gives range 120 to 124.
                usages.add(new EditorRange(file, match.getOffset(), match.getOffset() + match.getMatchLength()));
            }

            @Override
            public Set<SearchHit> getMatches() {
                return null;
            }
        };

        // The same searchedFiles map passes to the file manager above and to this search, so both
        // see the files the search collects.
        RfSearchUtils.computeReferences(reportHitsListener, project, namedElement, null, searchedString, monitor,
                searchedFiles, fileManager, false, false, false, false, false);
    }

    /**
     * Sorts the list of dependency sources by distance to the cursor, placing macros after other sources of the same
     * distance and ordering the rest by definition element name.
     * 
     * @param dependencySources list of dependency sources which are sorted
     */
    default void sortDependencySources(List<DependencySource> dependencySources) {
        dependencySources.sort((depSource1, depSource2) -> {
            // Primary key is distance to the cursor in ascending order, so the nearest sources
            // come first.
            int distance1 = depSource1.getDistanceToCursor();
            int distance2 = depSource2.getDistanceToCursor();
            if (distance1 != distance2) {
                return Integer.compare(distance1, distance2);
            }

            // Sort macros at the end of each scope
            boolean isMacro1 = depSource1.isMacro();
            boolean isMacro2 = depSource2.isMacro();
            if (isMacro1 && isMacro2) {
                // Two macros at the same distance order by macro code text; a null definition or
                // code throws here.
                return depSource1.getMacroDefinition().getCode().compareTo(depSource2.getMacroDefinition().getCode());
            } else if (isMacro1) {
                // A macro after a non-macro at equal distance, so non-macros lead each distance
                // group.
                return 1;
            } else if (isMacro2) {
                return -1;
            }

            // Sort using definition element name
            IRfDefElement defElement1 = depSource1.getDefElement();
            IRfDefElement defElement2 = depSource2.getDefElement();
            if (defElement1 != null && defElement2 != null) {
                String name1 = defElement1.getName();
                String name2 = defElement2.getName();
                if (name1 != null && name2 != null) {
                    return name1.compareTo(name2);
                }
            }

            // Equal when either element or name is null; List.sort is stable, so such entries keep
            // their original relative order.
            return 0;
        });
    }
}
