package ro.evvono.dvt.elaboration.core;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Interface used to declare an elaboration context.
 */
public interface IELProject {
	/**
	 * Threshold for the number of modules in one library file.
	 */
	int MAX_LIBRARY_FILE_MODULES_COUNT = 10;

	/**
	 * Returns <code>true</code> if there were incremental structural design changes and <code>false</code> otherwise.
	 *
	 * @return <code>true</code> if there were incremental structural design changes
	 */
	boolean hasIncrementalStructuralDesignChanges();

	/**
	 * Verifies if there are any removed descriptions.
	 *
	 * @return true if there are any removed descriptions
	 */
	boolean hasIncrementalRemovedDescriptions();

	/**
	 * Adds the incremental changed packages in the newDescriptions map (as groups for every language).
	 */
	void collectIncrementalChangedPackages(Map<LanguageKind, List<IRfPackageElement >> newDescriptions);

	/**
	 * Adds the incremental changed elements that are enclosed by a design element but are not themselves design
	 * units (as groups for every language).
	 */
	void collectIncrementalChangedNonDesignElements(Map<LanguageKind, Set<IRfNamedElement >> newDescriptions);

	/**
	 * Adds the incremental delta instances (as groups for every language).
	 */
	void collectIncrementalDeltaInstances(Map<LanguageKind, List<IRfInstanceElement>> newDescriptions);

	/**
	 * Adds the incremental delta designs (as groups for every language).
	 */
	void collectIncrementalDeltaDesigns(Map<LanguageKind, List<IRfDesignElement>> newDescriptions);

	/**
	 * Adds the incremental delta blocks (as groups for every language).
	 */
	void collectIncrementalDeltaBlocks(Map<LanguageKind, List<IRfDesignElement>> newDescriptions);

	/**
	 * Initial setup for elaboration.
	 *
	 * @param clearTree
	 *            - clear the hierarchy tree
	 * @param clearMarkers
	 *            - clear the elaboration markers
	 */
	void preElaborationSetup(boolean clearTree, boolean clearMarkers);

	/**
	 * Prepares an incremental elaboration.
	 */
	void preElaborationIncrementalSetup(Map<ParserPath, Set<IRfNamedElement>> parserPathsToElementsMap);

	/**
	 * Setup for unelaboration.
	 *
	 * @param clearTree
	 *            - clear the hierarchy tree
	 * @param clearMarkers
	 *            - clear the elaboration markers
	 */
	void preUnelaborationSetup(boolean clearTree, boolean clearMarkers, Map<ParserPath, Set<IRfNamedElement>> parserPathsToElementsMap);

	/**
	 * Updates all elaboration markers for this project.
	 *
	 * @param checkTimes
	 *            - <code>true</code> if the markers times needs to be checked
	 * @param useEditorDoc
	 *            - <code>true</code> if the document should be taken from the active editor
	 */
	void updateElaborationMarkers(boolean checkTimes, boolean useEditorDoc);

	/**
	 * Performs verifications to see that the project is unelaborated.
	 *
	 * @param ignorePreProcessor     - do not check for the files in the pre-processor
	 * @param abortOnIssue           - abort the verification if an issue is found
	 */
	void checkUnelaborated(boolean ignorePreProcessor, boolean abortOnIssue);

	/**
	 * Performs verifications to see that the project is unelaborated, in incremental mode.
	 */
	void checkUnelaboratedIncremental(boolean ignorePreProcessor, Set<IRfNamedElement> removedDescriptions,
			Set<IRfPackageElement> incrementalChangedPackages, Set<IRfNamedElement> addedDescriptions);

	/**
	 * Performs post elaboration checks/notifications.
	 */
	default void postElaborationChecks(boolean isIncremental){};

}
