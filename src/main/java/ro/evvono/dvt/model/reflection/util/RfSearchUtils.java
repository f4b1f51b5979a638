package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IR2LDummyElement;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameConflictType;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.LeftRightHandSideOfOperatorEnum;
import ro.evvono.dvt.ui.search.PortSignalEnum;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.dvt.utils.SearchedElementWrapper;

public class RfSearchUtils {

	private static final String GENERATING_PREVIEW_DIAGRAM = "Generating preview diagram..."; //$NON-NLS-1$
	private static final String PREVIEW_DIAGRAM_JOB = "Preview diagram"; //$NON-NLS-1$
	private static final String IT_IS_RECOMMENDED_TO_USE_THE_DIAGRAM_PREVIEW_MESSAGE = "It is recommended to use the diagram preview."; //$NON-NLS-1$

	public static final String VLOG = "SystemVerilog"; //$NON-NLS-1$

	public static final String VHDL = "VHDL"; //$NON-NLS-1$

	public static final String RENAME_ACROSS_HIERARCHY_TITLE = "Rename Port Across the Design Hierarchy"; //$NON-NLS-1$

	private static final int MAX_SEEN_DESIGN_SIZE = 100;

	/** Gets the search contributors enabled for the given project */
	protected static List<ISearchContributor> getEnabledContributors(final IProject project) {
		return RfMixedLangManager.getInstance().getEnabledSearchContributors(project);
	}

	/** Gets all registered search contributors */
	private static List<ISearchContributor> getAllContributors() {
		return RfMixedLangManager.getInstance().getAllSearchContributors();
	}

	/**
	 * Tries to find an element in the passed project that has the nature
	 * matching the provided nature and that has the element path given in
	 * the element string.
	 *
	 * @param project
	 *            the project to search the element reference in
	 * @param elementString
	 *            the element to find
	 * @param projectNature
	 *            the nature of the project we are looking for the element in
	 * @return the found element or <code>null</code> if not found
	 */
	public static IRfNamedElement getNamedElementFromString(final IProject project, final String elementString,
			final String projectNature) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		for (ISearchContributor contributor : contributors) {
			// Only contributors whose nature matches are asked. An unknown simple nature maps to
			// null, and then no contributor is asked and the result is null.
			if (contributor.getNature().equals(transformInverseProjectNature(projectNature))) {
				// now we can ask that contributor for the signal
				IRfNamedElement result = contributor.getElementFromString(project, elementString);
				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * Transforms a project nature id (such as found in project files) into a
	 * simpler string representing that nature.
	 *
	 * @param projectNature
	 *            the full nature id to transform
	 * @return the simpler nature for that project
	 */
	public static String transformProjectNature(final String projectNature) {
		if ("ro.evvono.vlogdt.VlogNature".equals(projectNature)) { //$NON-NLS-1$
			return VLOG;
		}

		if ("ro.evvono.vhdldt.VhdlNature".equals(projectNature)) { //$NON-NLS-1$
			return VHDL;
		}
		return null;
	}

	/**
	 * Transforms a the simple string representing an absolute project nature name (such as SystemVerilog) into a
	 * full nature id that represents that project nature.
	 *
	 * @param projectNature
	 *            the simple nature to transform
	 * @return the full project nature id
	 */
	public static String transformInverseProjectNature(final String projectNature) {
		if (VLOG.equals(projectNature)) {
			return "ro.evvono.vlogdt.VlogNature"; //$NON-NLS-1$
		}

		if (VHDL.equals(projectNature)) {
			return "ro.evvono.vhdldt.VhdlNature"; //$NON-NLS-1$
		}

		return null;
	}

	/** Tells if an element can show its design instances or not */
	public static boolean isInstantiable(final IRfNamedElement element) {
		if (element == null) {
			return false;
		}
		IRfSingleLangProject rfProject = element.getRfProject();
		if (rfProject == null) {
			return false;
		}

		// retrieve corresponding project contributors
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(rfProject.getProject());

		// try each contributor until there is a valid one
		for (ISearchContributor contributor : contributors) {
			// see if element is instantiable
			if (contributor.isInstantiable(element)) {
				return true;
			}
		}
		return false;
	}

	/** Reports the references of an element through every enabled contributor of the project */
	public static void computeReferences(final IReportHitsListener<SearchHit> reportHitsListener,
			final IProject project, final IRfNamedElement namedElement, final IHidEvaluator evaluator,
			final String searchedString, final IProgressMonitor monitor, final Map<IProject, Set<ParserPath>> searchedFiles,
			FileSynchedAndAvailableManager fileManager, final boolean includeDeclarations, final boolean forRefactoring,
			final boolean isStrictVirtual, final Map<Integer, List<SearchedElementWrapper>> searchedElementsRelativeDepthPairs,
			final RenameAcrossHierarchyInfo renameWrapper, final SearchedElementWrapper elementWrapper,
			final boolean skipImplicitComponentEntityAssociation, final boolean disableHitInMacroArgument) {
		// The mixed language project is looked up without creating one, so a project that has none
		// yet gets no hits.
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mixedLangProject == null) {
			return;
		}

		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		for (ISearchContributor contributor : contributors) {
			// retrieve the single lang project for the given nature
			IRfSingleLangProject singleLangProject = mixedLangProject.getSingleLangProject(contributor.getNature());
			if (singleLangProject == null) {
				// ok, we don't have such a project
				continue;
			}

			contributor.reportReferenceMatches(reportHitsListener, monitor, singleLangProject, namedElement, evaluator,
					searchedString, searchedFiles, fileManager, includeDeclarations,
					forRefactoring, isStrictVirtual, searchedElementsRelativeDepthPairs, renameWrapper, elementWrapper,
					skipImplicitComponentEntityAssociation, disableHitInMacroArgument);
		}
		return;
	}

	/**
	 * Tests if any enabled contributor accepts the content type at the indicated document location
	 * for the standard search.
	 *
	 * @return true if this is a valid content type at the indicated location
	 */
	public static boolean validContentType(final IProject project, final IDocument document, final int offset) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);

		for (ISearchContributor contributor : contributors) {
			if (contributor.validContentType(document, offset)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reports the references of an element, without any rename across hierarchy information
	 *
	 * @param project
	 *            the project to search in
	 * @param namedElement
	 *            the element to search in other places
	 * @param evaluator
	 *            the evaluator to use when searching
	 */
	public static void computeReferences(final IReportHitsListener<SearchHit> reportHitsListener, final IProject project,
			final IRfNamedElement namedElement, final IHidEvaluator evaluator, final String searchedString,
			final IProgressMonitor monitor, final Map<IProject, Set<ParserPath>> searchedFiles, FileSynchedAndAvailableManager fileManager,
			final boolean includeDeclarations, final boolean forRefactoring, final boolean isStrictVirtual,
			final boolean skipImplicitComponentEntityAssociation, final boolean disableHitInMacroArgument) {
		// An empty, mutable depth map is passed in, so contributors can record depths without a
		// null check even when no hierarchy rename is running.
		computeReferences(reportHitsListener, project, namedElement, evaluator, searchedString, monitor, searchedFiles,
				fileManager, includeDeclarations, forRefactoring, isStrictVirtual, new HashMap<Integer, List<SearchedElementWrapper>>(), null, null,
				skipImplicitComponentEntityAssociation, disableHitInMacroArgument);
	}

	/** Installs a nature specific document partitioner to a given document */
	public static void installPartitionerForFile(final IProject project, final IDocument document, final ParserPath parserPath) {
		if (project == null) {
			return;
		}

		// A document that already has a valid partitioner is left as it is.
		if (RfSearchUtils.hasValidPartitioner(project, document)) {
			return;
		}

		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		String nature = null;
		// The natures are tried in this fixed order, and the first one the file is compiled as
		// decides which contributor installs the partitioner. A file that matches none of them
		// gets no partitioner.
		if (RfMixedLangManager.getInstance().isCompiledAs(project, parserPath, "ro.evvono.vhdldt.VhdlNature")) { //$NON-NLS-1$
			nature = "ro.evvono.vhdldt.VhdlNature"; //$NON-NLS-1$
		} else if (RfMixedLangManager.getInstance().isCompiledAs(project, parserPath, "ro.evvono.vlogdt.VlogNature")) { //$NON-NLS-1$
			nature = "ro.evvono.vlogdt.VlogNature"; //$NON-NLS-1$
		} else if (RfMixedLangManager.getInstance().isCompiledAs(project, parserPath, "ro.evvono.edt.enature")) { //$NON-NLS-1$
			nature = "ro.evvono.edt.enature"; //$NON-NLS-1$
		} else if (RfMixedLangManager.getInstance().isCompiledAs(project, parserPath, "ro.evvono.slndt.slnnature")) { //$NON-NLS-1$
			nature = "ro.evvono.slndt.slnnature"; //$NON-NLS-1$
		} else if (RfMixedLangManager.getInstance().isCompiledAs(project, parserPath, "ro.evvono.msdldt.msdlnature")) { //$NON-NLS-1$
			nature = "ro.evvono.msdldt.msdlnature"; //$NON-NLS-1$
		} else if (RfMixedLangManager.getInstance().isCompiledAs(project, parserPath, "ro.evvono.pssdt.pssnature")) { //$NON-NLS-1$
			nature = "ro.evvono.pssdt.pssnature"; //$NON-NLS-1$
		}
		if (nature != null) {
			for (ISearchContributor contributor : contributors) {
				if (nature.equals(contributor.getNature())) {
					contributor.installPartitionerForFile(document);
					return;
				}
			}
		}
	}

	/** Test if a certain document context has a valid partitioner */
	public static boolean hasValidPartitioner(final IProject project, final IDocument document) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		for (ISearchContributor contributor : contributors) {
			if (contributor.hasValidPartitioner(document)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets a string representing the scope information at a given
	 * offset into a parser path
	 */
	private static String getScopeInfo(final IProject project, final ParserPath parserPath, final int line, final int offset) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);

		for (ISearchContributor contributor : contributors) {
			String result = contributor.getScopeInfo(project, parserPath, line, offset);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Gets a string representing the scope information at a given
	 * offset into a parser path
	 */
	public static String getScopeInfo(final IProject project, final ParserPath parserPath, final int line, final int offset,
			final boolean isPossibleMatch) {
		String scopeInfo = getScopeInfo(project, parserPath, line, offset);

		if (scopeInfo == null || !isPossibleMatch) {
			return scopeInfo;
		}
		// When the result is only a possible match, the part between the first "[" and the first
		// "]" is rewrapped. For example, "x [pkg::cls]" becomes " [Not resolved in context -
		// pkg::cls]". Text without a correctly ordered pair of brackets is returned unchanged.
		int leftBracketIndex = scopeInfo.indexOf("["); //$NON-NLS-1$
		int rightBracketIndex = scopeInfo.indexOf("]"); //$NON-NLS-1$
		if (leftBracketIndex != -1 && rightBracketIndex != -1 && leftBracketIndex < rightBracketIndex) {
			String scope = scopeInfo.substring(leftBracketIndex + 1, rightBracketIndex);
			return new StringBuilder(" [Not resolved in context - ").append(scope).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return scopeInfo;
	}

	/** Gets the scope element for the given offset into a parser path */
	public static IRfDefElement getScope(final IProject project, final ParserPath parserPath, final int line, final int offset) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		if (contributors == null || contributors.isEmpty()) {
			return null;
		}

		for (ISearchContributor contributor : contributors) {
			IRfDefElement result = contributor.getScope(project, parserPath, line, offset);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/** Gets the file status context from the contributor of the given language */
	public static DVTFileStatusContext getFileStatusContext(final IProject project, final LanguageKind languageKind) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		if (contributors == null || contributors.isEmpty()) {
			return null;
		}

		for (ISearchContributor contributor : contributors) {
			// A null language kind matches no contributor, so the result is null.
			if (languageKind == null || !languageKind.NATURE_ID.equals(contributor.getNature())) {
				continue;
			}
			DVTFileStatusContext result = contributor.getFileStatusContext();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/** Determines if we deal with a type element (enum, class, event...) */
	public static boolean isTypeElement(final IRfNamedElement element, final IProject project) {
		if (element == null || project == null) {
			return false;
		}

		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);

		for (ISearchContributor contributor : contributors) {
			if (contributor.isTypeElement(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries to determine and return the port/signal enum value for the passed
	 * element - takes into account the nature of the selected element
	 *
	 * @param namedElement
	 *            element selected by the user
	 * @param project
	 *            the project the reference was selected in
	 * @return the enum value for the element, or {@link PortSignalEnum#NO_MATCH}
	 *         if not found
	 */
	public static PortSignalEnum getPortOrSignalEnum(final IRfNamedElement namedElement, final IProject project) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);

		for (ISearchContributor contributor : contributors) {
			PortSignalEnum portSignalEnum = contributor.getPortOrSignalEnum(namedElement);
			// The first contributor whose result matches wins, and each contributor must return a
			// non-null value. Without a match, NO_MATCH is returned.
			if (portSignalEnum.matches()) {
				return portSignalEnum;
			}
		}
		return PortSignalEnum.NO_MATCH;
	}

	/** Obtains the IDVTFile for a given file */
	public static IDVTFile getIDVTFile(final IFile file, final IProject project) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		if (contributors == null || contributors.isEmpty()) {
			return null;
		}
		for (ISearchContributor contributor : contributors) {
			IDVTFile dvtFile = contributor.getIDVTFile(file);
			if (dvtFile != null) {
				return dvtFile;
			}
		}
		return null;
	}

	/** Determines if a parser scope element contains port connections or not */
	public static boolean hasPortConnections(final IRfNamedElement namedElement, final IProject project) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		if (contributors == null || contributors.isEmpty()) {
			return false;
		}
		for (ISearchContributor contributor : contributors) {
			boolean hasPortConnecitons = contributor.hasPortConnections(namedElement, project);
			if (hasPortConnecitons) {
				return hasPortConnecitons;
			}
		}
		return false;
	}

	public static DVTRenameDelegate getRenameAcrossHierarchyDelegate(final DVTRenameRefactorInfo refactorInfo) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(refactorInfo.getProject());
		if (contributors == null || contributors.isEmpty()) {
			return null;
		}
		for (ISearchContributor contributor : contributors) {
			DVTRenameDelegate delegate = contributor.getRenameAcrossHierarchyDelegate(refactorInfo);
			if (delegate != null) {
				return delegate;
			}
		}
		return null;
	}

	/** Tells if any enabled contributor considers the two scopes overlapping */
	private static boolean overlappingScopes(final IProject project, final IRfScopeElement currentElementScope,
			final IRfScopeElement elementScope) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		if (contributors == null || contributors.isEmpty()) {
			return false;
		}
		for (ISearchContributor contributor : contributors) {
			boolean overlapping = contributor.overlappingScopes(currentElementScope, elementScope);
			if (overlapping) {
				return overlapping;
			}
		}
		return false;
	}

	/** Tells if the element may be connected by position (ports and design level fields of certain kinds) */
	public static boolean allowOrderedConnections(final IRfNamedElement namedElement) {
		if (namedElement instanceof IRfPortElement) {
			return true;
		}
		if (!(namedElement instanceof IRfFieldElement)) {
			return false;
		}
		IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
		if (!(enclosingScope instanceof IRfDesignElement)) {
			return false;
		}
		IRfFieldElement fieldElement = (IRfFieldElement) namedElement;
		// A design level field allows ordered connections only for these two field kinds, or for
		// VHDL_INTERFACE_GENERIC, which is also what isParameterElement accepts.
		if (fieldElement.getFieldKind() != IRfFieldElement.VLOG_PARAMETER && fieldElement.getFieldKind() != IRfFieldElement.VLOG_TYPE_PARAMETER
				&& fieldElement.getInterfaceKind() != IRfFieldElement.VHDL_INTERFACE_GENERIC) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if another searched element with an overlapping enclosing scope was already collected,
	 * registering the ambiguity cases for the preview diagram.
	 *
	 * @return true if at least one such element was found
	 */
	public static boolean isAlreadyRenamedElementInSameEnclosingScope(
			final RenameAcrossHierarchyInfo renameAcrossHierarchyWrapper, final IProject project,
			final Map<Integer, List<SearchedElementWrapper>> elements, final IRfNamedElement currentElement,
			final IRfInstanceElement instance) {
		// A null element, or an empty or null map, means nothing was collected, so there can be no
		// overlap.
		if (currentElement == null || elements == null || elements.isEmpty()) {
			return false;
		}
		IRfScopeElement enclosingScope = currentElement.getEnclosingScope();
		if (enclosingScope == null) {
			return false;
		}
		boolean result = false;
		// Every collected depth is scanned, not only the current one, so an overlap is found no
		// matter which level the earlier element was collected at.
		for (List<SearchedElementWrapper> elementRelativeDepthToRenamedElementPairs : elements.values()) {
			if (elementRelativeDepthToRenamedElementPairs == null
					|| elementRelativeDepthToRenamedElementPairs.isEmpty()) {
				continue;
			}
			for (SearchedElementWrapper elementRelativeDepthToRenamedElementPair : elementRelativeDepthToRenamedElementPairs) {
				IRfNamedElement element = elementRelativeDepthToRenamedElementPair.getElement();
				// The element itself is skipped, and so are elements whose scopes no enabled
				// contributor considers overlapping with the current element's scope.
				if (element == null || element.equals(currentElement)
						|| !overlappingScopes(project, enclosingScope, element.getEnclosingScope())) {
					continue;
				}
				// If the earlier element was already excluded from the rename, the ambiguity is
				// recorded in both directions, for both instances. Otherwise only the current
				// element's side is recorded.
				if (!elementRelativeDepthToRenamedElementPair.shouldBeRenamed()) {
					renameAcrossHierarchyWrapper.addAmbiguityCases(enclosingScope, currentElement);
					renameAcrossHierarchyWrapper.addAmbiguityCases(element.getEnclosingScope(), element);
					renameAcrossHierarchyWrapper.addPreViewDiagramInstanceInfo(instance, currentElement, false,
							RenameConflictType.AMBIGUITY_CONFLICT, false, null);
					renameAcrossHierarchyWrapper.addPreViewDiagramInstanceInfo(instance, element, true, false,
							RenameConflictType.AMBIGUITY_CONFLICT, false, null);
					renameAcrossHierarchyWrapper.addPreViewDiagramInstanceInfo(elementRelativeDepthToRenamedElementPair.getInstance(),
							currentElement, true, false, RenameConflictType.AMBIGUITY_CONFLICT, false, null);
					renameAcrossHierarchyWrapper.addPreViewDiagramInstanceInfo(elementRelativeDepthToRenamedElementPair.getInstance(),
							element, false, RenameConflictType.AMBIGUITY_CONFLICT, false, null);
				} else {
					renameAcrossHierarchyWrapper.addAmbiguityCases(enclosingScope, currentElement);
					renameAcrossHierarchyWrapper.addPreViewDiagramInstanceInfo(instance, currentElement, false,
							RenameConflictType.AMBIGUITY_CONFLICT, false, null);
					renameAcrossHierarchyWrapper.addPreViewDiagramInstanceInfo(instance, element, true, false,
							RenameConflictType.AMBIGUITY_CONFLICT, false, null);
				}
				// The loop keeps going after the first match, so every overlapping element gets
				// its ambiguity entries recorded.
				result = true;
			}
		}
		return result;
	}

	public static boolean shouldCollectRightElement(final IRfNamedElement collectedElement,
			final RenameAcrossHierarchyInfo renameWrapper, final IProject project) {
		// Elements are collected on the parent side only when renaming in parent instances is on
		// and a contributor recognises the element as a port or signal.
		if (renameWrapper.renameInParentInstaces() && getPortOrSignalEnum(collectedElement, project).matches()) {
			return true;
		}
		return false;
	}

	public static boolean shouldCollectLeftElement(final IRfNamedElement collectedElement,
			final RenameAcrossHierarchyInfo renameWrapper, final IProject project) {
		// Elements are collected on the sub-instance side only when renaming in sub instances is
		// on and a contributor recognises the element as a port or signal.
		if (renameWrapper.renameInSubInstances() && getPortOrSignalEnum(collectedElement, project).matches()) {
			return true;
		}
		return false;
	}

	/** An empty design instances list means that any scope is accepted */
	public static boolean scopeInsideDesignPath(final RenameAcrossHierarchyInfo renameWrapper,
			final IRfNamedElement scopeElement) {
		// A null wrapper or a null instance list rejects every scope. An empty list accepts every
		// scope, and otherwise the scope must appear in the list.
		if (renameWrapper != null && renameWrapper.getDesignInstances() != null
				&& (renameWrapper.getDesignInstances().isEmpty()
						|| renameWrapper.getDesignInstances().contains(scopeElement))) {
			return true;
		}
		return false;
	}

	public static boolean isRenameAcrossHierarchyEnabled(final RenameAcrossHierarchyInfo renameWrapper) {
		if (renameWrapper != null) {
			return true;
		}
		return false;
	}

	/**
	 * Searches the references of the element across the design hierarchy, level by level, collecting
	 * at each level the elements to be searched next, up to the configured rename depth.
	 */
	public static void searchAcrossDesignHierarchy(final IRfNamedElement namedElement,
			final RenameAcrossHierarchyInfo renameAcrossDesignHierarchyWrapper,
			final IReportHitsListener<SearchHit> listener, final IProject fProject,
			final IProgressMonitor progressMonitor, final boolean includeDeclarations, final boolean forRefactor,
			final boolean isStrictVirtual) {
		if (renameAcrossDesignHierarchyWrapper == null) {
			return;
		}
		// A LinkedHashMap is needed here, not a plain HashMap, because the loop below depends on
		// depth keys keeping their insertion order.
		Map<Integer, List<SearchedElementWrapper>> searchedElementsRelativeDepthPairs = new LinkedHashMap<>();
		List<SearchedElementWrapper> initialPairs = new ArrayList<>();
		List<IRfNamedElement> designInstances = renameAcrossDesignHierarchyWrapper.getDesignInstances();
		if (designInstances == null || designInstances.isEmpty()) {
			return;
		}
		// The starting element sits at relative depth 0 and is marked to be renamed. Its instance
		// is the last entry of the design instances list, so that list must not be empty, which
		// the check above guarantees.
		SearchedElementWrapper initialSearchedElementWrapper = new SearchedElementWrapper(namedElement, 0, true,
				designInstances.get(designInstances.size() - 1));
		initialPairs.add(initialSearchedElementWrapper);
		searchedElementsRelativeDepthPairs.put(0, initialPairs);
		int renameAcrossHierarchyMaxLevel = renameAcrossDesignHierarchyWrapper.getRenameDepth();
		Set<Integer> searchedElementsDepths = searchedElementsRelativeDepthPairs.keySet();
		List<Integer> searchedElementsDepthsCopy = new ArrayList<>(searchedElementsDepths);
		// The searched files map and the file manager are shared by every computeReferences call
		// at every depth, so files already visited are tracked across the whole hierarchy walk.
		HashMap<IProject, Set<ParserPath>> searchedFiles = new HashMap<>();
		FileSynchedAndAvailableManager fileManager = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(searchedFiles), progressMonitor);
		// The key list grows while this loop runs, so the loop ends only when a pass over the last
		// key adds no new depth. Each depth is processed once, in the order it was first
		// collected.
		for (int i = 0; i < searchedElementsDepthsCopy.size(); i++) {
			Integer relativeDepth = searchedElementsDepthsCopy.get(i);
			int absRelativeLevel = Math.abs(relativeDepth.intValue());
			// a non positive depth means no limit
			if (renameAcrossHierarchyMaxLevel > 0 && absRelativeLevel >= renameAcrossHierarchyMaxLevel) {
				continue;
			}
			List<SearchedElementWrapper> searchedElementsWrappers = searchedElementsRelativeDepthPairs.get(relativeDepth);
			if (searchedElementsWrappers == null || searchedElementsWrappers.isEmpty()) {
				continue;
			}
			// Elements that share an enclosing scope with a different searched element are left
			// out here and flagged as ambiguous, so only elements that are alone in their scope go
			// on to the conflict check and the reference search.
			List<SearchedElementWrapper> newSearchedElementsWrappers = getMatchesInsideSameScope(searchedElementsWrappers,
					renameAcrossDesignHierarchyWrapper);
			for (SearchedElementWrapper searchedElementWrapper : newSearchedElementsWrappers) {
				if (!searchedElementWrapper.shouldBeRenamed()) {
					continue;
				}
				IRfNamedElement element = searchedElementWrapper.getElement();
				if (element == null) {
					continue;
				}
				// The new name is checked for clashes inside the element's own enclosing scope
				// before its references are searched.
				IStatus conflicts = getConflictingStatus(renameAcrossDesignHierarchyWrapper.getDiagramPreview().getNewName(),
						fProject, element, element.getEnclosingScope());
				if (conflicts instanceof NameConflictStatus) {
					List candidates = ((NameConflictStatus) conflicts).getCandidates();
					// A clash counts only when the candidates do not include the element itself.
					// If they do, the "conflict" is the element being renamed to a name it already
					// has, and the search continues.
					if (candidates != null && !candidates.contains(element)) {
						renameAcrossDesignHierarchyWrapper.addConflictingCases(element, candidates);
						// A conflicting element is marked as not renamed and is never searched, so
						// the walk does not spread any further through it.
						searchedElementWrapper.setShouldBeRenamed(false);
						renameAcrossDesignHierarchyWrapper.addPreViewDiagramInstanceInfo(searchedElementWrapper.getInstance(),
								element, false, RenameConflictType.DUPLICATE_CONFLICT, relativeDepth.intValue() == 0, null);
						continue;
					}
				}
				// The evaluator is null here, and the element's own name is used as the search
				// text. This call passes the shared depth map and the wrapper, which is how new
				// depths get collected.
				computeReferences(listener, fProject, element, null, element.getName(), progressMonitor, searchedFiles,
						fileManager, includeDeclarations, forRefactor, isStrictVirtual, searchedElementsRelativeDepthPairs,
						renameAcrossDesignHierarchyWrapper, searchedElementWrapper, false, false);
			}
			// new depths may have been collected while searching
			searchedElementsDepthsCopy = new ArrayList<>(searchedElementsRelativeDepthPairs.keySet());
		}
	}

	/**
	 * Keeps only the searched elements that are alone in their enclosing scope; different elements sharing
	 * the same enclosing scope are marked as ambiguous and will not be renamed.
	 */
	private static List<SearchedElementWrapper> getMatchesInsideSameScope(
			final List<SearchedElementWrapper> searchedElementsWrappers,
			final RenameAcrossHierarchyInfo renameAcrossDesignHierarchyWrapper) {
		// The map is keyed by enclosing scope and keeps insertion order, so the result list
		// follows the order in which scopes were first seen.
		Map<IRfScopeElement, List<SearchedElementWrapper>> resultMap = new LinkedHashMap<>();
		// Once two different elements are found in a scope, that scope is listed here for good.
		// Any later element in the same scope is then rejected straight away, without being
		// compared again.
		Set<IRfScopeElement> forbiddenScopes = new HashSet<>();
		for (SearchedElementWrapper searchedElementWrapper : searchedElementsWrappers) {
			IRfNamedElement element = searchedElementWrapper.getElement();
			// Every wrapper in the list is expected to have an element here, because
			// getEnclosingScope is called without a null check.
			IRfScopeElement enclosingScope = element.getEnclosingScope();
			// An element in a forbidden scope is marked ambiguous and not renamed. It is not added
			// to any list.
			if (forbiddenScopes.contains(enclosingScope)) {
				searchedElementWrapper.setShouldBeRenamed(false);
				renameAcrossDesignHierarchyWrapper.addAmbiguityCases(enclosingScope, element);
				renameAcrossDesignHierarchyWrapper.addPreViewDiagramInstanceInfo(searchedElementWrapper.getInstance(),
						searchedElementWrapper.getElement(), false, RenameConflictType.AMBIGUITY_CONFLICT,
						searchedElementWrapper.getRelativeLevel() == 0, null);
				continue;
			}
			// The first element seen in a scope is accepted for now. It may still be removed if a
			// different element in the same scope turns up later.
			List<SearchedElementWrapper> wrappers = resultMap.get(enclosingScope);
			if (wrappers == null) {
				wrappers = new ArrayList<>();
				resultMap.put(enclosingScope, wrappers);
				wrappers.add(searchedElementWrapper);
				continue;
			}
			for (SearchedElementWrapper wrapper : wrappers) {
				IRfNamedElement wrapperElement = wrapper.getElement();
				// The same element appearing twice in one scope does not count as ambiguity, and
				// neither does a wrapper with no element.
				if (wrapperElement == null || wrapperElement.equals(searchedElementWrapper.getElement())) {
					continue;
				}
				// A second, different element makes the whole scope ambiguous. Removing the scope
				// from the map drops every element already collected for it from the result. Both
				// elements are then marked as not renamed, and each one is recorded in the preview
				// diagram with both instances.
				resultMap.remove(enclosingScope);
				forbiddenScopes.add(enclosingScope);
				IRfScopeElement wrapperEnclosingScope = wrapperElement.getEnclosingScope();
				renameAcrossDesignHierarchyWrapper.addAmbiguityCases(wrapperEnclosingScope, wrapperElement);
				renameAcrossDesignHierarchyWrapper.addAmbiguityCases(wrapperEnclosingScope,
						searchedElementWrapper.getElement());
				renameAcrossDesignHierarchyWrapper.addPreViewDiagramInstanceInfo(wrapper.getInstance(),
						wrapper.getElement(), false, RenameConflictType.AMBIGUITY_CONFLICT,
						searchedElementWrapper.getRelativeLevel() == 0, null);
				renameAcrossDesignHierarchyWrapper.addPreViewDiagramInstanceInfo(searchedElementWrapper.getInstance(),
						searchedElementWrapper.getElement(), false, RenameConflictType.AMBIGUITY_CONFLICT,
						searchedElementWrapper.getRelativeLevel() == 0, null);
				renameAcrossDesignHierarchyWrapper.addPreViewDiagramInstanceInfo(wrapper.getInstance(),
						searchedElementWrapper.getElement(), true, false, RenameConflictType.AMBIGUITY_CONFLICT,
						searchedElementWrapper.getRelativeLevel() == 0, null);
				renameAcrossDesignHierarchyWrapper.addPreViewDiagramInstanceInfo(searchedElementWrapper.getInstance(),
						wrapper.getElement(), true, false, RenameConflictType.AMBIGUITY_CONFLICT,
						searchedElementWrapper.getRelativeLevel() == 0, null);
				searchedElementWrapper.setShouldBeRenamed(false);
				wrapper.setShouldBeRenamed(false);
			}
		}
		// Only scopes that still hold exactly one distinct element reach the result.
		List<SearchedElementWrapper> result = new ArrayList<>();
		Collection<List<SearchedElementWrapper>> values = resultMap.values();
		for (List<SearchedElementWrapper> list : values) {
			result.addAll(list);
		}
		return result;
	}

	/** Joins the names of the path elements, each followed by a dot */
	public static String getPath(final List<IRfNamedElement> renamedPath) {
		// Every name is followed by a dot, including the last one. For example, [top, sub] gives
		// "top.sub.", and an empty or null list gives "". Null entries are skipped.
		StringBuilder result = new StringBuilder();
		if (renamedPath == null || renamedPath.isEmpty()) {
			return result.toString();
		}
		for (IRfNamedElement path : renamedPath) {
			if (path == null) {
				continue;
			}
			// A null name gives the text "null" instead of throwing.
			result.append(path.getName() + "."); //$NON-NLS-1$
		}
		return result.toString();
	}

	public static boolean containsSearchedElement(
			final Map<Integer, List<SearchedElementWrapper>> searchedElementsRelativeToPairs,
			final SearchedElementWrapper pair) {
		if (searchedElementsRelativeToPairs == null || searchedElementsRelativeToPairs.isEmpty()) {
			return false;
		}
		for (List<SearchedElementWrapper> searchedElements : searchedElementsRelativeToPairs.values()) {
			// Membership uses the list's contains method, so it follows the wrapper's equals.
			if (searchedElements != null && !searchedElements.isEmpty() && searchedElements.contains(pair)) {
				return true;
			}
		}
		return false;
	}

	/** Adds the match for the given file unless a match with the same location is already there */
	public static void addMatchesForRename(final Map<IFile, List<BaseFileMatch>> renameAcrossHierarchyMatches,
			final BaseFileMatch fileMatch, final IFile file) {
		// The per file list is created the first time a file is seen. A match at a location
		// already present for that file is dropped, so a file never holds two matches at the same
		// location.
		List<BaseFileMatch> matchesPerFile = renameAcrossHierarchyMatches.get(file);
		if (matchesPerFile == null) {
			matchesPerFile = new ArrayList<>();
			renameAcrossHierarchyMatches.put(file, matchesPerFile);
		}
		for (BaseFileMatch matchPerFile : matchesPerFile) {
			if (matchPerFile.locationEquals(fileMatch)) {
				return;
			}
		}
		matchesPerFile.add(fileMatch);
	}

	public static void collectNewSearchedElement(
			final Map<Integer, List<SearchedElementWrapper>> searchedElementsWithRelativeDepthsInfo,
			final int collectedRelativeLevel, final SearchedElementWrapper pair) {
		// Lists for each depth are created when first needed. The same wrapper may be added more
		// than once, because there is no duplicate check here; containsSearchedElement can be used
		// for that beforehand.
		List<SearchedElementWrapper> searchedElements = searchedElementsWithRelativeDepthsInfo.get(collectedRelativeLevel);
		if (searchedElements == null) {
			searchedElements = new ArrayList<>();
			searchedElementsWithRelativeDepthsInfo.put(collectedRelativeLevel, searchedElements);
		}
		searchedElements.add(pair);
	}

	public static String getRenameAcrossHierarchyAmbiguityMessage(final IProject project,
			final IRfNamedElement scopeElement, final Set<IRfNamedElement> ambiguityElementsPerScope) {
		// An empty or null set produces no message. scopeElement must not be null when the set has
		// elements.
		if (ambiguityElementsPerScope == null || ambiguityElementsPerScope.isEmpty()) {
			return null;
		}
		int size = ambiguityElementsPerScope.size();
		// With two or more elements, the message lists every name in quotes, separated by ", ",
		// with no separator after the last one. The port or signal kind is taken from whichever
		// element the set's iterator returns first.
		if (size > 1) {
			IRfNamedElement firstElementType = ambiguityElementsPerScope.iterator().next();
			String multiplePortsModuleMessage = new StringBuilder("Multiple ") //$NON-NLS-1$
					.append(getPortOrSignalEnum(firstElementType, project)).append("s of ") //$NON-NLS-1$
					.append(scopeElement.getKindName()).append(" '").append(scopeElement.getFullNameLabel()) //$NON-NLS-1$
					.append("' are connected to the renamed signal").toString(); //$NON-NLS-1$
			StringBuilder ambiguousPortsMessage = new StringBuilder();
			int index = 0;
			for (IRfNamedElement element : ambiguityElementsPerScope) {
				ambiguousPortsMessage.append("'").append(element.getName()).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
				if (index != size - 1) {
					ambiguousPortsMessage.append(", "); //$NON-NLS-1$
				}
				index++;
			}
			return multiplePortsModuleMessage + " (" //$NON-NLS-1$
					+ ambiguousPortsMessage.toString() + "). " //$NON-NLS-1$
					+ IT_IS_RECOMMENDED_TO_USE_THE_DIAGRAM_PREVIEW_MESSAGE;
		}
		// With exactly one element, the message says that this element will not be renamed because
		// another port of the same scope will be.
		IRfNamedElement firstElementType = ambiguityElementsPerScope.iterator().next();
		String multiplePortsModuleMessage = new StringBuilder("The ") //$NON-NLS-1$
				.append(getPortOrSignalEnum(firstElementType, project)).append(" ") //$NON-NLS-1$
				.append(firstElementType.getName()).append(" of ").append(scopeElement.getKindName()).append(" '") //$NON-NLS-1$ //$NON-NLS-2$
				.append(scopeElement.getFullNameLabel()).append("' will not be renamed").toString(); //$NON-NLS-1$
		String explanation = new StringBuilder(" (another port of this ").append(scopeElement.getKindName()) //$NON-NLS-1$
				.append(" will be renamed). ").append(IT_IS_RECOMMENDED_TO_USE_THE_DIAGRAM_PREVIEW_MESSAGE).toString(); //$NON-NLS-1$
		return multiplePortsModuleMessage + explanation;
	}

	/** Without an element wrapper the port is considered to be renamed */
	public static void addPreviewInfo(final IRfNamedElement instance, final IRfNamedElement port,
			final SearchedElementWrapper elementWrapper, final RenameAcrossHierarchyInfo renameAcrossHierarchyInfo,
			final LeftRightHandSideOfOperatorEnum leftRightHandSideOfOperatorEnum, final boolean continueRename,
			final RenameConflictType renameConflict, final boolean isInitialElement, final HidOperator portConnection) {
		// Without a wrapper the port is reported as renamed. The side of the operator and the
		// continue flag are not used here.
		renameAcrossHierarchyInfo.addPreViewDiagramInstanceInfo(instance, port,
				elementWrapper == null ? true : elementWrapper.shouldBeRenamed(), renameConflict, isInitialElement,
				portConnection);
	}

	public static List<IRfNamedElement> computeBreadcrumbPath(final boolean upDirection,
			final List<IRfNamedElement> breadcrumbInstances, final IRfInstanceElement instance) {
		// A new list is always returned, and the given breadcrumb list is never changed. Going up
		// removes the first occurrence of the instance, and going down appends it at the end.
		List<IRfNamedElement> result = new ArrayList<>(breadcrumbInstances);
		if (upDirection) {
			result.remove(instance);
		} else {
			result.add(instance);
		}
		return result;
	}

	/** The initial level always continues; other levels continue only in the rename direction */
	public static boolean shouldContinueWithRefactoring(final boolean renameUp,
			final SearchedElementWrapper searchedElementWrapper) {
		// The initial element, at level 0, always continues. When renaming up, only negative
		// levels continue; when renaming down, only positive levels continue. For example, with
		// renameUp true, levels -2 and 0 continue, and level 1 stops.
		if (searchedElementWrapper.getRelativeLevel() != 0 && (renameUp ? searchedElementWrapper.getRelativeLevel() >= 0
				: searchedElementWrapper.getRelativeLevel() <= 0)) {
			return false;
		}
		return true;
	}

	public static String getDuplicateElementsMessage(final IRfNamedElement namedElementMatch, final IProject project,
			final List<IRfFieldElement> candidates) {
		if (namedElementMatch == null) {
			return null;
		}
		IRfScopeElement enclosingScope = namedElementMatch.getEnclosingScope();
		// Only an enclosing scope that is also a named element can be described, so any other
		// scope gives null.
		if (!(enclosingScope instanceof IRfNamedElement)) {
			return null;
		}
		IRfNamedElement enclosingNamedElement = (IRfNamedElement) enclosingScope;
		String firstPhase = new StringBuilder("The ").append(getPortOrSignalEnum(namedElementMatch, project)) //$NON-NLS-1$
				.append(" '").append(namedElementMatch.getName()).append("' of ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(enclosingNamedElement.getKindName()).append(" '") //$NON-NLS-1$
				.append(enclosingNamedElement.getFullNameLabel()).append("' will not be renamed ").toString(); //$NON-NLS-1$
		// The message is built first, but null is still returned when there are no candidates to
		// list.
		if (candidates == null || candidates.isEmpty()) {
			return null;
		}
		int index = 0;
		StringBuilder str = new StringBuilder();
		for (IRfFieldElement rfField : candidates) {
			str.append(new StringBuilder().append(getPortOrSignalEnum(rfField, project)).append(" '") //$NON-NLS-1$
					.append(rfField.getName()).append("'").toString()); //$NON-NLS-1$
			if (index != candidates.size() - 1) {
				str.append(", "); //$NON-NLS-1$
			}
			index++;
		}
		return firstPhase + "(" + str.toString() //$NON-NLS-1$
				+ " already exists). " + IT_IS_RECOMMENDED_TO_USE_THE_DIAGRAM_PREVIEW_MESSAGE; //$NON-NLS-1$
	}

	/** Gets the first status that is not OK reported by a contributor for the new name */
	public static IStatus getConflictingStatus(final String newName, final IProject project,
			final IRfNamedElement namedElement, final IRfScopeElement enclosingScope) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		// With no enabled contributors the result is null, not OK_STATUS, so callers have to
		// handle both values.
		if (contributors == null || contributors.isEmpty()) {
			return null;
		}
		for (ISearchContributor contributor : contributors) {
			IStatus delegate = contributor.getConflictingStatus(newName, project, namedElement, enclosingScope);
			// Statuses are compared by identity with Status.OK_STATUS, so a contributor must
			// return that exact instance to count as "no conflict". Any other instance, even one
			// whose severity is OK, is returned as the conflict.
			if (delegate != Status.OK_STATUS) {
				return delegate;
			}
		}
		// OK_STATUS is returned only when every contributor returned OK_STATUS itself.
		return Status.OK_STATUS;
	}

	/** Gets the design path, shortened to its last segments when too long */
	public static String getDesignPath(final List<IRfNamedElement> designInstances) {
		String designPath = getPath(designInstances);
		// Paths no longer than 100 characters are returned as they are.
		if (designPath.length() <= MAX_SEEN_DESIGN_SIZE) {
			return designPath;
		}
		// Longer paths keep only their last 100 characters. The text is then cut after the first
		// dot, so no partial segment is shown, and "..." is put in front. For example, a 130
		// character path whose tail starts with "op.sub.leaf." becomes "...sub.leaf.". If the only
		// dot is the final character, the cut is skipped.
		designPath = designPath.substring(designPath.length() - MAX_SEEN_DESIGN_SIZE);
		int indexOfDot = designPath.indexOf('.');
		if (indexOfDot != -1 && indexOfDot < designPath.length() - 1) {
			designPath = designPath.substring(indexOfDot + 1);
		}
		designPath = "...".concat(designPath); //$NON-NLS-1$
		return designPath;
	}

	/**
	 * RWKind:
	 * write - output port
	 * read - input port
	 * read and write - inout port
	 */
	public static RWKind computePortArgumentConnectionWriteAccess(final IRfNamedElement leftHandElement,
			final IRfNamedElement currentElement, final boolean isSignalEquals, final RWKind initialValue) {
		boolean searchForReadableWritableFieldElement = canBeReadOrWritten(leftHandElement)
				&& canBeReadOrWritten(currentElement);
		if (!searchForReadableWritableFieldElement) {
			return RWKind.NONE;
		}
		// When the signal is not the one being compared, the caller's initial value is returned
		// unchanged. The port direction only matters for a matching signal.
		if (!isSignalEquals) {
			return initialValue;
		}
		// The cast is safe, because canBeReadOrWritten above returns true only for IRfFieldElement
		// instances.
		IRfFieldElement portElement = (IRfFieldElement) leftHandElement;

		// Inout and ref ports are both read and written. Otherwise an output port is written and
		// any other port is read.
		if (!portElement.isInout() && !portElement.isRef()) {
			if (portElement.isOutput()) {
				return RWKind.WRITE;
			} else {
				return RWKind.READ;
			}
		} else {
			return RWKind.READ_WRITE;
		}
	}

	public static boolean canBeReadOrWritten(final IRfNamedElement namedElement) {
		if (!(namedElement instanceof IRfFieldElement)) {
			return false;
		}
		// Events always count as readable or writable, whatever their field kind is.
		if (((IRfFieldElement) namedElement).isEvent()) {
			return true;
		}
		int fieldKind = ((IRfFieldElement) namedElement).getFieldKind();
		// Only the field kinds listed here count as readable or writable; every other kind does
		// not.
		switch (fieldKind) {
			case IRfFieldElement.VLOG_FIELD:
			case IRfFieldElement.VLOG_ARGUMENT:
			case IRfFieldElement.VLOG_VARIABLE:
			case IRfFieldElement.VLOG_PARAMETER:
			case IRfFieldElement.VLOG_TYPE_PARAMETER:
			case IRfFieldElement.VLOG_GENVAR:
			case IRfFieldElement.VHDL_VARIABLE:
			case IRfFieldElement.VHDL_CONSTANT:
			case IRfFieldElement.VHDL_SIGNAL:
			case IRfFieldElement.VHDL_FILE:
			case IRfFieldElement.VHDL_SHARED:
			case IRfFieldElement.VHDL_RECORD_ELEMENT:
			case IRfFieldElement.VHDL_LOOP_PARAMETER:
			case IRfFieldElement.VHDL_ATTRIBUTE:
			case IRfFieldElement.VHDL_TYPE:
				return true;
			default:
				return false;
		}

	}

	/**
	 * Checks if any enabled contributor considers the named element a predefined element.
	 *
	 * @return true if the namedElement is predefined, false otherwise
	 */
	public static boolean isPredefinedElement(final IRfNamedElement namedElement, final IProject project) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		if (contributors == null || contributors.isEmpty()) {
			return false;
		}
		for (ISearchContributor contributor : contributors) {
			boolean isPredefinedElement = contributor.isPredefinedElement(namedElement);
			if (isPredefinedElement) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPrecompiledElement(final IRfNamedElement namedElement, final IProject project) {
		List<ISearchContributor> contributors = RfSearchUtils.getEnabledContributors(project);
		if (contributors == null || contributors.isEmpty()) {
			return false;
		}
		for (ISearchContributor contributor : contributors) {
			boolean isPredefinedElement = contributor.isPrecompiledElement(namedElement);
			if (isPredefinedElement) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the namedElement is an invalid element or not: null or a dummy element.
	 *
	 * @return true if the namedElement is invalid, false otherwise
	 */
	public static boolean isInvalidElement(final IRfNamedElement namedElement) {
		// Null counts as invalid, and so does any IR2LDummyElement.
		if ((namedElement != null) && !(namedElement instanceof IR2LDummyElement)) {
			return false;
		}
		return true;
	}

	/** Checks if this is a port or a parameter element */
	public static boolean isPortOrParameterElement(final IRfNamedElement element) {
		if (element instanceof IRfPortElement) {
			return true;
		}
		return isParameterElement(element);
	}

	/** Checks if the element is parameter element */
	public static boolean isParameterElement(final IRfNamedElement element) {
		if (!(element instanceof IRfFieldElement)) {
			return false;
		}
		IRfFieldElement field = (IRfFieldElement) element;
		if (field.isParameter() || (field.getInterfaceKind() == IRfFieldElement.VHDL_INTERFACE_GENERIC)) {
			return true;
		}
		return false;
	}

	/** Checks if the element is a port, a parameter or an instantiable element */
	public static boolean isDesignElementOrPortParameterElement(final IRfNamedElement element) {
		if (!(element instanceof IRfPortElement)
				&& !RfSearchUtils.isParameterElement(element)
				&& !RfSearchUtils.isInstantiable(element)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the element to search for a port, parameter or design selected inside an instance: when a
	 * configuration or configuration rule applies to the elaborated instance, the element is looked up
	 * in the design the instance is actually bound to.
	 */
	public static IRfNamedElement getElementToSearch(final IRfNamedElement namedElement, final IRfScopeElement scope, final DVTEditor editor, final int offset) {
		// A configuration is returned as it is before any port, parameter or design check is done.
		if (namedElement instanceof IRfConfiguration) {
			// configs don't apply to this situation
			return namedElement;
		}
		if (!(namedElement instanceof IRfPortElement) && !isParameterElement(namedElement) && !(namedElement instanceof IRfDesignElement)) {
			// we work only for ports, params and designs
			return namedElement;
		}
		IRfScopeElement realScope = scope;
		// A definition scope is replaced by its named element, so instances reached through their
		// definition are handled too.
		if (scope instanceof IRfDefElement) {
			realScope = ((IRfDefElement) realScope).getNamedElement();
		}
		if (!(realScope instanceof IRfInstanceElement)) {
			// we work only on instances
			return namedElement;
		}
		IRfInstanceElement instanceElement = (IRfInstanceElement) realScope;
		// Instances created by a bind are left as they are, with no elaboration lookup.
		if (instanceElement.isInstanceToBind()) {
			// bind instances are dumb; nothing to do here
			return namedElement;
		}
		IRfSingleLangProject rfProject = namedElement.getRfProject();
		if (rfProject == null) {
			// we need the rf project
			return namedElement;
		}
		ELManager elManager = rfProject.getELManager();
		if (elManager == null) {
			// we need the elab manager
			return namedElement;
		}
		IELMemory memory = elManager.getMemory();
		if (memory == null) {
			// we need the memory
			return namedElement;
		}
		ElementPath designPath = DesignPathManager.getInstance().getPathFor(editor, offset, namedElement, realScope, false, false, false);
		if (designPath == null) {
			// no path... return
			return namedElement;
		}
		// The frozen path value is compared by identity and means that no elaborated instance can
		// be looked up.
		if (designPath == DesignPathManager.FROZEN_MANAGER_EL_PATH) {
			// nothing to do :(
			return namedElement;
		}
		ELInstance elInstance = memory.instanceFor(designPath);
		if (elInstance == null) {
			// no data about instance
			return namedElement;
		}

		IRfConfiguration elaborationConfig = elInstance.getElaborationConfig();
		IRfConfigurationRule elaborationConfigRule = elInstance.getElaborationRule();
		// A dummy configuration with no rule behaves as if no configuration applied at all.
		if ((elaborationConfig == null || elaborationConfig.isDummyConfig()) && elaborationConfigRule == null) {
			// no configuration applies to this instance
			return namedElement;
		}
		IRfNamedElement binding = elInstance.getBinding(true);
		// Only a real design binding can be searched; a missing binding or an ErrorDesignElement
		// leaves the element as it is.
		if (!(binding instanceof IRfDesignElement) || (binding instanceof ErrorDesignElement)) {
			// no way we know of things here
			return namedElement;
		}

		if (namedElement instanceof IRfDesignElement) {
			// return the real design if that's what we are looking for
			return binding;
		}

		// If the rule supplies its own port connections or parameter overrides for the matching
		// kind, the element selected in the source is the one that counts, so it is kept.
		if (elaborationConfigRule != null) {
			// check the port connections (if applicable)
			if (namedElement instanceof IRfPortElement) {
				List<HidOperatorWrapper> portConnections = elaborationConfigRule.getPortConnections(false, false, false);
				if ((portConnections != null) && !portConnections.isEmpty()) {
					return namedElement;
				}
			}

			// check the parameter overrides (if applicable)
			else if (RfSearchUtils.isParameterElement(namedElement)) {
				Map<String, HidOperatorWrapper> parameterOverrides = elaborationConfigRule.getParameterOverrides(false, false);
				if ((parameterOverrides != null) && !parameterOverrides.isEmpty()) {
					return namedElement;
				}
			}
		}

		// we have now determined that the rule overrides nothing.
		int matchKind = ELUtils.isVHDL(elInstance.getDescription()) || ELUtils.isVHDL(binding) ? 9 : 1;
		IRfDesignElement designBinding = (IRfDesignElement) binding;
		// try to return the port/parameter from the design that we actually reference.
		if (namedElement instanceof IRfPortElement) {
			IRfNamedElement port = designBinding.getPortWithPrefix(namedElement.getName(), matchKind);
			if (port != null) {
				return port;
			}
		} else if (RfSearchUtils.isParameterElement(namedElement)) {
			IRfNamedElement parameter = designBinding.getParameterWithPrefix(namedElement.getName(), matchKind);
			if (parameter != null) {
				return parameter;
			}
		}
		// we could not find anything (??) - fallback to the default
		return namedElement;
	}

	/**
	 * Tests if the actual named element is a port being searched in an implicit port connection statement
	 *
	 * @param context
	 *            the current context used to test the port connection type
	 */
	public static boolean isOutputPortInImplicitNamedConnection(final IRfNamedElement namedElement,
			final IRfScopeElement scopeElement, final HidOperator context) {
		if (namedElement instanceof IRfPortElement) {
			// Output and inout ports count as written in an implicit named connection, but only
			// when the scope is an instance.
			if ((((IRfPortElement) namedElement).isOutput() || ((IRfPortElement) namedElement).isInout())
					&& (scopeElement instanceof IRfInstanceElement)
					&& PortConnectionUtils.isImplicitNamedConnected(context)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests if the actual named element is a port being searched in an implicit port connection statement
	 *
	 * @param context
	 *            the current context used to test the port connection type
	 */
	public static boolean isInputPortInImplicitNamedConnection(final IRfNamedElement namedElement,
			final IRfScopeElement scopeElement, final HidOperator context) {
		if (namedElement instanceof IRfPortElement) {
			// Input and inout ports count as read here, so an inout port passes both this check
			// and the output check.
			if ((((IRfPortElement) namedElement).isInput() || ((IRfPortElement) namedElement).isInout())
					&& (scopeElement instanceof IRfInstanceElement)
					&& PortConnectionUtils.isImplicitNamedConnected(context)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates the namedElement from the port left hand implicit connection statement to the corresponding field element from the right hand one
	 */
	public static IRfNamedElement getImplicitNamedElement(final IRfNamedElement namedElement, final IRfInstanceElement scopeElement) {
		// The signal is resolved in the bind target scope for bind instances, and in the enclosing
		// named scope otherwise. If neither exists, the element is returned unchanged.
		IRfNamedElement enclosingDesign = scopeElement.isInstanceToBind() ? scopeElement.getBindInstanceScope()
				: scopeElement.getEnclosingScope() instanceof IRfNamedElement ? (IRfNamedElement) scopeElement.getEnclosingScope()
						: null;
		if (enclosingDesign == null) {
			return namedElement;
		}
		// One dummy port cache is shared by the connection mapping and by every signal resolution
		// in this call.
		HashMap<IRfInstanceElement, Set<DummyPort>> cachedDummyPortsForInstances = new HashMap<>();
		Map<IRfPortElement, Set<TCConnSignal>> connections = DesignUtils.mapInstancePortConnections(DesignUtils.DesignRequest.of(scopeElement),
				cachedDummyPortsForInstances, HidFlatteningOption.ALL_EXCLUDED);

		if (connections == null || connections.isEmpty()) {
			return namedElement;
		}
		for (Map.Entry<IRfPortElement, Set<TCConnSignal>> portWithConnections : connections.entrySet()) {
			Set<TCConnSignal> signalOperators = portWithConnections.getValue();
			if (signalOperators == null || signalOperators.isEmpty()) {
				continue;
			}
			for (TCConnSignal currentSignal : signalOperators) {
				// Only statements that come from an implicit port connection are considered.
				if (currentSignal.statement.cacheImplicitPortConnection == null) {
					continue;
				}
				IRfNamedElement signal = DesignUtils.resolveSignal(currentSignal.signal, DesignUtils.DesignRequest.of(enclosingDesign),
						null, cachedDummyPortsForInstances);
				// The first field in the enclosing design with the same name as the port is
				// returned; other named elements are ignored.
				if ((signal instanceof IRfFieldElement) && signal.getName().equals(namedElement.getName())) {
					return signal;
				}
			}
		}
		return namedElement;
	}
}
