/*
 * Contract a language plug-in implements to feed the call hierarchy view: it builds the input from
 * a configurator, expands and copies element wrappers, filters by name, content and caller or
 * callee rules, goes to declarations and reports lines. The handler uses this interface type when
 * looking up the history item at the current offset.
 */
package ro.evvono.dvt.ui.views.callhierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.CallHierarchyStateWrapper;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

public interface ICallHierarchyViewContributor extends IDVTViewContributor {
	
	/**
	 * Defaults to false; an implementation overrides it to return true for a given item.
	 */
	public default boolean enableAllLayers(HistoryItem historyItem) {
		return false;
	}

	CallHierarchyViewInput getInput(CallHierarchyViewInputConfigurator configurator);
	
	void updateFilterOptions();
	
	void expandXLevels(IDVTElementWrapper rootWrapper, int expLevel, IDVTJob iDVTJob);

	IDVTElementWrapper copyWrapperWithUpdatingNode(IDVTElementWrapper wrapper);
	
	IDVTElementWrapper getRecurrenceWrapper(IDVTElementWrapper wrapper);

	void goToWrapperDeclaration(IDVTElementWrapper wrapper, IProject project);

	void triggerRefresh(IDVTElementWrapper wrapper, boolean isCalled);

	void filterByName(IDVTElementWrapper element, StringMatcher[] searchSegments, boolean[] searchStrictness,
			UpdateJob updateJob);

	boolean canGoToDeclarationOnWrapper(IDVTElementWrapper wrapper);

	void setStateWrapper(CallHierarchyStateWrapper stateWrapper);
	
	int getLine(IDVTElementWrapper wrapper);

	boolean filterNonTerminalLeafsAndApplyContentFilters(IDVTElementWrapper descendantElement);

	void applyCalleeFilters(IDVTElementWrapper wrapper);
	
	void applyCallerFilters(IDVTElementWrapper wrapper);

}
