/*
 * Holds a project, a name, a title and a file given at construction, and treats two diagrams as
 * equal when they have the same exact class and all four values are equal.
 */
package ro.evvono.dvt.diagrams;

import java.io.File;
import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.ch.ICHDiagram;

/**
 * A component hierarchy diagram read from a file of a project.
 */
public abstract class DFileDiagram implements ICHDiagram {
	private final IProject project;
	private final String name;
	private final String title;
	private final File file;

	protected DFileDiagram(IProject project, String name, String title, File file) {
		this.project = project;
		this.name = name;
		this.title = title;
		this.file = file;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public File getFile() {
		return file;
	}

	@Override
	public int hashCode() {
		return Objects.hash(project, name, title, file);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass rather than instanceof means two different subclasses are never equal even with
		// equal fields; hashCode uses the same four fields, and null fields are allowed on both
		// sides.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DFileDiagram other = (DFileDiagram) obj;
		return Objects.equals(project, other.project) && Objects.equals(name, other.name)
				&& Objects.equals(title, other.title) && Objects.equals(file, other.file);
	}
}
