package ro.evvono.dvt.model.reflection;

import java.util.Collection;

/**
 * Intended for notifications after the incremental workspace change is processed.
 * The Delta has made a difference in the binding of old workspace sources with the new
 * ones.
 */
public interface IIncrementalDeltaListener {
	/**
	 * changedArcs lists the parser paths whose binding changed during the incremental update.
	 */
	public void changedElements(Collection<? extends IRfNamedElement> deltaChangedElements,
			Collection<? extends IRfNamedElement> deltaElements,
			Collection<? extends IRfNamedElement> connectedChangedElements,
			Collection<ParserPath> changedArcs);
}
