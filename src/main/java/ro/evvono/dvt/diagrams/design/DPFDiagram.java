/*
 * Supply network diagram for a project, limited to a set of selected power domains. Its generator
 * builds a graph from the project's power-format model, the configuration and the selected
 * domains, lays it out and converts it into a design scene. Equality and hashing use only the
 * project and the selected set, so two diagrams that differ just in configuration count as equal.
 */
package ro.evvono.dvt.diagrams.design;

import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.power.format.DVTPFModel;

public class DPFDiagram implements DDiagram {
	private IProject project;
	private NLConfig config;
	private Set<String> selectedPDs;

	/**
	 * Built once and bound to each diagram on every getSceneGenerator call.
	 */
	private static final DGenerator.Builder<DPFDiagram, DDesignScene> SCENE_GENERATOR = //
			DGenerator.Builder.input(DPFDiagram.class) //
					.phase(DDesignPhases::createPFKNode) //
					.phase(DPhases::layoutKNode) //
					.phase(DDesignPhases::createDesignScene);

	public DPFDiagram(IProject project, NLConfig config, Set<String> selectedPDs) {
		this.project = project;
		this.config = config;
		this.selectedPDs = selectedPDs;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	public DVTPFModel getPFModel() {
		// The model is looked up on each call rather than stored, so it follows the current state
		// of the project.
		final RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(getProject(), false);
		if (mixedLangProject == null) {
			return null;
		}
		return mixedLangProject.getPFModel();
	}

	@Override
	public String getTitle() {
		// The title is always empty; the descriptive text comes from getName instead.
		return "";
	}

	@Override
	public String getName() {
		// Dereferences the project, so it needs a non-null project, whereas hashCode and equals
		// handle null.
		return new StringBuilder("Supply Network of ") //
				.append(project.getName()) //
				.toString();
	}

	public NLConfig getConfig() {
		return this.config;
	}

	public Set<String> getSelectedPDs() {
		return this.selectedPDs;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Config is left out here to match equals, keeping equal diagrams at equal hash codes.
		result = prime * result + ((project == null) ? 0 : project.hashCode());
		result = prime * result + ((selectedPDs == null) ? 0 : selectedPDs.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class check, so an instance of a subclass never equals a plain instance.
		if (getClass() != obj.getClass())
			return false;
		DPFDiagram other = (DPFDiagram) obj;
		if (project == null) {
			if (other.project != null)
				return false;
		} else if (!project.equals(other.project))
			return false;
		if (selectedPDs == null) {
			if (other.selectedPDs != null)
				return false;
		} else if (!selectedPDs.equals(other.selectedPDs))
			return false;
		return true;
	}
}
