/*
 * Keeps a name, a top node and a config. The name also serves as the title, and the project is
 * reached through the named element of the top node. Two diagrams are equal when they have the
 * same class and equal name, top node and config.
 */
package ro.evvono.dvt.diagrams.design;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;

/**
 * A diagram of traced connections, drawn inside the node the trace started from.
 */
public abstract class DTraceDiagram implements DDiagram {
	private final String name;
	private final TCNode topNode;
	private final NLConfig config;

	protected DTraceDiagram(String name, TCNode topNode, NLConfig config) {
		this.name = name;
		this.topNode = topNode;
		this.config = config;
	}

	public TCNode getTopNode() {
		return topNode;
	}

	public NLConfig getConfig() {
		return config;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		return name;
	}

	/**
	 * @return the project of the element of the top node, or null
	 */
	@Override
	public IProject getProject() {
		// A missing top node, a top node with no named element, or an element with no project all
		// give null.
		if (topNode == null || topNode.namedElement == null) {
			return null;
		}
		IRfSingleLangProject rfProject = topNode.namedElement.getRfProject();
		return rfProject != null ? rfProject.getProject() : null;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal diagrams give equal hash
		// codes.
		return Objects.hash(name, topNode, config);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DTraceDiagram other = (DTraceDiagram) obj;
		return Objects.equals(name, other.name) && Objects.equals(topNode, other.topNode)
				&& Objects.equals(config, other.config);
	}
}
