/*
 * Names each operation a lazy tree can be asked to perform and, for some, which other actions they
 * cancel, a list computed on first request.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.Arrays;
import java.util.List;

public enum LazyTreeAction {
	UPDATE_LABELS,
	/**
	 * A view update cancels a resize.
	 */
	UPDATE_VIEW {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(LazyTreeAction.RESIZE);
		}
	},
	CLEAN,
	CLEAN_SOFT,
	CLEAR_CACHE,
	COLLAPSE_ALL,
	COLLAPSE,
	EXPAND_ALL,
	EXPAND,
	SEARCH,
	RESIZE,
	MOUSE_WHEEL,
	SLIDER_DRAG,
	ARROW_UP,
	ARROW_DOWN,
	PAGE_UP,
	PAGE_DOWN,
	SET_SELECTION,
	SET_MULTIPLE_SELECTION,
	GO_TO_START_OF_TREE,
	GO_TO_END_OF_TREE,
	SET_VIEW_SIZE,
	REVEAL_IN_VIEW {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(LazyTreeAction.RESIZE);
		}
	},
	PREPEND_LIBRARY,
	PREPEND_PACKAGE,
	HIDE_GENERATES,
	SHOW_ONLY_FILES_WITH_ERRORS,
	SHOW_BUILD_CONFIG_ARG_FILES,
	/**
	 * These three cancel every action, themselves included.
	 */
	SHOW_ALL_TOPS {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(LazyTreeAction.values());
		}
	},
	RESET_FOR_TOP {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(LazyTreeAction.values());
		}
	},
	QUICK_SEARCH_GO_TO_ELEMENT {
		@Override
		protected void populateActionToCancel() {
			setActionToCancel(LazyTreeAction.values());
		}
	};

	/**
	 * Stays null for constants that do not override populateActionToCancel.
	 */
	List<LazyTreeAction> actionsToCancel;
	
	protected void populateActionToCancel() {
		
	} 
	
	protected void setActionToCancel(LazyTreeAction ...actionsToCancel) {
		// A null or empty list leaves the field as it was.
		if(actionsToCancel == null || actionsToCancel.length == 0) {
			return;
		}
		this.actionsToCancel = Arrays.asList(actionsToCancel);
	} 
	
	public List<LazyTreeAction> getActionsToCancel() {
		// Filled on first call; constants without an override get null on every call.
		if(actionsToCancel == null) {
			populateActionToCancel();
		}
		return actionsToCancel;
	}
}
