package ro.evvono.dvt.model.reflection;

import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Collects matches found by a search; the matches set holds each hit once.
 */
public interface IReportHitsListener<T> {
	void addMatch(T m);

	Set<T> getMatches();

	/**
	 * allow to filter matchs - return true to stop, false to continue
	 */
	default boolean shouldFilterIHidObject(IHidObject obj, IRfClassElement enclosingElement) {
		return false;
	}

	/**
	 * Returning true skips the association check for each hit.
	 */
	default boolean shouldSkipAssociationCheck() {
		return false;
	}
}
