package ro.evvono.dvt.ui.refactor.rename;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * Holds the rename-across-hierarchy options and the conflicts found for them, and keeps a preview
 * diagram whose options are kept in step with its own.
 */
public class RenameAcrossHierarchyInfo {
	// User interface input
	private int fRenameDepth;
	private boolean fMatchingNames;
	private boolean fRenameInParentInstances;
	private boolean fRenameInSubInstances;
	private IRfNamedElement fStartingElement;

	private List<IRfNamedElement> fDesignInstances;

	// Conflicts (duplicate ports and ambiguity cases)
	private Map<IRfScopeElement, Set<IRfNamedElement>> fAmbiguityCases = new HashMap<>();
	/**
	 * Keyed per element, so adding conflicts for the same element again replaces its earlier list
	 * instead of merging.
	 */
	private Map<IRfNamedElement, List<IRfFieldElement>> fConflictingMessages = new HashMap<>();

	// Diagram preview
	private PreviewDiagramInfo fDiagramPreview;

	/**
	 * Creates a refactoring info object, which stores changes, conflicts and diagram info for the elements selected
	 */
	public RenameAcrossHierarchyInfo(int renameDepth, boolean matchingNames, boolean renameInParentInstances, boolean renameInSubInstances,
			List<IRfNamedElement> designInstances, String newName, IRfNamedElement startingElement) {
		super();

		fRenameDepth = renameDepth;
		fMatchingNames = matchingNames;
		fRenameInParentInstances = renameInParentInstances;
		fRenameInSubInstances = renameInSubInstances;
		fDesignInstances = designInstances;
		fStartingElement = startingElement;

		// Create diagram info based on the initial data
		fDiagramPreview = new PreviewDiagramInfo(newName, fRenameDepth, fMatchingNames, fRenameInParentInstances, fRenameInSubInstances,
				fDesignInstances, startingElement);
	}

	/**
	 * Creates the refactoring info using the default values
	 *
	 * @param designInstances
	 * @param newName
	 * @param startingElement
	 */
	public RenameAcrossHierarchyInfo(List<IRfNamedElement> designInstances, String newName, IRfNamedElement startingElement) {
		// Defaults: depth 0, no name matching, and renaming in both parent and sub instances.
		this(0, false, true, true, designInstances, newName, startingElement);
	}

	/**
	 * Updates the user input
	 *
	 * @param renameDepth
	 * @param matchingNames
	 * @param renameInParentInstaces
	 * @param renameInSubInstances
	 */
	public void setUserInput(int renameDepth, boolean matchingNames, boolean renameInParentInstaces, boolean renameInSubInstances) {
		fRenameDepth = renameDepth;
		fMatchingNames = matchingNames;
		fRenameInParentInstances = renameInParentInstaces;
		fRenameInSubInstances = renameInSubInstances;

		// The preview keeps its own copy of the options, so it must be updated here too or it
		// would show the old settings.
		fDiagramPreview.updateUserInput(renameDepth, matchingNames, renameInParentInstaces, renameInSubInstances);
	}

	/**
	 * @return the renaming depth
	 */
	public int getRenameDepth() {
		return fRenameDepth;
	}

	/**
	 * @return the matchingNames
	 */
	public boolean isMatchingNames() {
		return fMatchingNames;
	}

	/**
	 * @return the renameInParentInstaces
	 */
	public boolean renameInParentInstaces() {
		return fRenameInParentInstances;
	}

	/**
	 * @return the renameInSubInstances
	 */
	public boolean renameInSubInstances() {
		return fRenameInSubInstances;
	}

	/**
	 * @return the designInstances
	 */
	public List<IRfNamedElement> getDesignInstances() {
		return fDesignInstances;
	}

	/**
	 * Adds a new ambiguity case, to be displayed in tree
	 *
	 * @param scope
	 * @param name
	 */
	public void addAmbiguityCases(IRfScopeElement scope, IRfNamedElement name) {
		// A scope gets its set on its first ambiguity; the set drops duplicate names reported for
		// the same scope.
		Set<IRfNamedElement> ambiguityPerScope = fAmbiguityCases.get(scope);

		if (ambiguityPerScope == null) {
			ambiguityPerScope = new HashSet<>();
			fAmbiguityCases.put(scope, ambiguityPerScope);
		}

		ambiguityPerScope.add(name);
	}

	public void addConflictingCases(IRfNamedElement namedElement, List<IRfFieldElement> conflictingElements) {
		fConflictingMessages.put(namedElement, conflictingElements);
	}

	public Map<IRfNamedElement, List<IRfFieldElement>> getConflictingMessages() {
		return fConflictingMessages;
	}

	public Map<IRfScopeElement, Set<IRfNamedElement>> getAmbiguityCases() {
		return fAmbiguityCases;
	}

	/**
	 * Called from diagram info collector to add new instance info (either net or instance)
	 *
	 * @param instance
	 * @param modifiedInstancePort
	 * @param shoudlBeRenamed
	 * @param renameConflict
	 * @param isInitialElement
	 * @param portConnection
	 */
	public void addPreViewDiagramInstanceInfo(IRfNamedElement instance, IRfNamedElement modifiedInstancePort, boolean shoudlBeRenamed,
			RenameConflictType renameConflict, boolean isInitialElement, HidOperator portConnection) {
		// This overload always passes false for the dummy-field flag; both overloads pass false
		// for the fifth argument.
		fDiagramPreview.addPreViewDiagramInstanceInfo(instance, modifiedInstancePort,
				false, shoudlBeRenamed, false, renameConflict, isInitialElement, portConnection);
	}


	/**
	 * Called from diagram info collector to add new instance info (either net or instance)
	 *
	 * @param instance
	 * @param modifiedInstancePort
	 * @param isDummyField
	 * @param shoudlBeRenamed
	 * @param renameConflict
	 * @param isInitialElement
	 * @param portConnection
	 */
	public void addPreViewDiagramInstanceInfo(IRfNamedElement instance, IRfNamedElement modifiedInstancePort, boolean isDummyField,
			boolean shoudlBeRenamed, RenameConflictType renameConflict, boolean isInitialElement, HidOperator portConnection) {
		fDiagramPreview.addPreViewDiagramInstanceInfo(instance, modifiedInstancePort, isDummyField,
				shoudlBeRenamed, false, renameConflict, isInitialElement, portConnection);
	}

	/**
	 * @return the diagram info
	 */
	public PreviewDiagramInfo getDiagramPreview() {
		return fDiagramPreview;
	}

	/**
	 * @return the field the refactoring started from
	 */
	public IRfNamedElement getStartingElement() {
		return fStartingElement;
	}

	/**
	 * Clears all diagram and conflicting info
	 */
	public void clearConflictingAndDiagramInfo() {
		fAmbiguityCases.clear();
		fConflictingMessages.clear();
		// Clears the preview's instance list in place, leaving the new name and options as they
		// are, so the same object can be refilled after a settings change.
		fDiagramPreview.getPreviewDiagramInstanceInfos().clear();
	}
}
