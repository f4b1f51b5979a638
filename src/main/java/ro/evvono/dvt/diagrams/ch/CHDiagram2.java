package ro.evvono.dvt.diagrams.ch;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Component hierarchy diagram of a wrapped element, built from a live model.
 */
public class CHDiagram2 extends CHDiagram2Common {

	/**
	 * Must get a non-null wrapper: the path and name of the element are asked from the model.
	 */
	public CHDiagram2(IDVTElementWrapper wrapper, IProject project, ICHModel model, CHConfig config, int depth,
			boolean isExplicitVifConnections) {
		this.project = project;
		this.model = model;
		this.config = config;
		this.depth = depth;
		this.isExplicitVifConnections = isExplicitVifConnections;
		setWrapper(wrapper);
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		// Each call builds a new scene generator for this diagram.
		return SCENE_GENERATOR.build(this);
	}

	/**
	 * The wrapper is identified by its path, which stays the same when the wrapper is refreshed.
	 */
	@Override
	public int hashCode() {
		// Keep this field list the same as the one equals compares.
		return Objects.hash(config, depth, elementName, model, project, topComponent, wrapperPath,
				isExplicitVifConnections);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CHDiagram2 other = (CHDiagram2) obj;
		// Must compare exactly the fields hashCode hashes, or equal diagrams could hash apart.
		return Objects.equals(config, other.config) && depth == other.depth
				&& Objects.equals(elementName, other.elementName) && Objects.equals(model, other.model)
				&& Objects.equals(project, other.project) && Objects.equals(topComponent, other.topComponent)
				&& Objects.equals(wrapperPath, other.wrapperPath)
				&& isExplicitVifConnections == other.isExplicitVifConnections;
	}
}
