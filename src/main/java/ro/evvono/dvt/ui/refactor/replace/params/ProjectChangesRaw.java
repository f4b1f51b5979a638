package ro.evvono.dvt.ui.refactor.replace.params;

import java.util.List;

import org.eclipse.core.resources.IProject;

/*
 * 
 * This is a very raw representation of the user-provided changes.
 * The high-level representation is project-based.
 * 
 * 
 */
public class ProjectChangesRaw {

	/**
	 * Each instance groups one project's raw changes; the list holds one entry per file touched
	 * within that project.
	 */
	private final IProject project;

	private final List<SingleFileChangesRaw> projectChanges;

	/**
	 * Both references are stored as given, so callers sharing the list see later modifications.
	 */
	public ProjectChangesRaw(IProject project, List<SingleFileChangesRaw> projectChanges) {
		this.project = project;
		this.projectChanges = projectChanges;
	}

	public IProject getProject() {
		return project;
	}

	public List<SingleFileChangesRaw> getProjectChanges() {
		return projectChanges;
	}

}
