/*
 * Extends IModel with optional root elements and flags for GUI filtering and interpreter failure;
 * every getter defaults to null or false and the setters do nothing, so implementers override only
 * what they track.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

public interface IVHViewModel extends IModel {
	default List<Object> getTreeElementsForRoot(Object rootVirtualTreePathParent) {
		return null;
	}
	default boolean hasGUIFilteredElements() {
		return false;
	}
	default boolean hasInterpreterFailed() {
		return false;
	}
	
	default void setHasGUIFilteredElements(boolean hasGUIFilteredElements) {
	};
	default void setHasInterpreterFailed(boolean isInterpreterProcessFailed) {
		
	}
}
