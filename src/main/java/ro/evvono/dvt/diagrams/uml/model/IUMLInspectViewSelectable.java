package ro.evvono.dvt.diagrams.uml.model;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * interface applied to all uml elements (nodes, members and edges) in order to
 * be able to navigate also them, even if they are not selectable in diagram
 * view
 */
public interface IUMLInspectViewSelectable {
	/**
	 * if the element has a navigation source and can be selected
	 */
	public Collection<GoToInfo> hasGoToSource();
}
