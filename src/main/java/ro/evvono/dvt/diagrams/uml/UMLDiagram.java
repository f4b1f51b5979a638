package ro.evvono.dvt.diagrams.uml;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * A UML class diagram of the types held by a {@link UMLModel}.
 */
public class UMLDiagram implements DDiagram {

	/**
	 * One builder is shared by every diagram. The phases run in order: the scene is made from the
	 * laid out node, so layout has to stay between the other two phases.
	 */
	private static final DGenerator.Builder<UMLDiagram, DUMLScene> SCENE_GENERATOR = DGenerator.Builder
			.input(UMLDiagram.class)
			.phase(UMLDiagramPhases::createUMLKNode)
			.phase(DPhases::layoutKNode)
			.phase(UMLDiagramPhases::createUMLScene);

	private final String fullName;
	private final String name;
	private final UMLModel model;

	/**
	 * @param fullName the details of the diagram, shown as tooltip
	 * @param name     the name of the diagram
	 * @param model    the model the diagram draws
	 */
	public UMLDiagram(String fullName, String name, UMLModel model) {
		this.fullName = fullName;
		this.name = name;
		this.model = model;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		// Each call builds a generator bound to this diagram.
		return SCENE_GENERATOR.build(this);
	}

	public UMLModel getModel() {
		return model;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public IProject getProject() {
		// A diagram without a model has no project.
		return model != null ? model.getProject() : null;
	}

	@Override
	public int hashCode() {
		// fullName is left out, so diagrams of the same model and name that differ only in their
		// tooltip are equal.
		return Objects.hash(name, model);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		UMLDiagram other = (UMLDiagram) obj;
		return Objects.equals(name, other.name) && Objects.equals(model, other.model);
	}
}
