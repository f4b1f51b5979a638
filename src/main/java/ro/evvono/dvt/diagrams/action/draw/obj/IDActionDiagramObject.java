/*
 * Interface for action-diagram objects that report go-to targets, inspection text and the path to
 * their action element.
 */
package ro.evvono.dvt.diagrams.action.draw.obj;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfElementPath;

public interface IDActionDiagramObject {
	
	public Collection<GoToInfo> hasGoToSource();

	public String getInspectInfo();

	public RfElementPath getActionElementPath();
}
