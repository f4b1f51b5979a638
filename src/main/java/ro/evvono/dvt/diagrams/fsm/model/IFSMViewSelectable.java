package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * An FSM model object that a diagram selection can lead back to its source.
 */
public interface IFSMViewSelectable {

	/**
	 * @return the source locations of the object, never null
	 */
	@NotNull
	Set<GoToInfo> hasGoToSource();

	/**
	 * The implementations here open the first source location, and only log when there is none.
	 */
	void goToSource(IProject project, boolean activateEditor);
}
