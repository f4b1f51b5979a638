package ro.evvono.dvt.model.reflection;

/**
 * Marker for inner scopes.
 */
public interface IRfInnerConstantsHolderElement extends IRfConstantsHolderElement {

	// marker interface - discriminates between "outer" and "inner" scopes during elaboration
}
