/*
 * Schematic diagram of a named element at a given depth, with an optional list of copied netlist
 * elements, used as a parent for action diagrams such as the port-based one. Its scene generator
 * builds the action graph from this diagram, lays it out and turns it into a design scene, in that
 * order. The list stays null unless given to the five-argument constructor or set through
 * setCopyElement.
 */
package ro.evvono.dvt.diagrams.design;

import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Schematic diagram that holds a list of copied netlist elements. It serves
 * as a parent for different action diagrams.
 * 
 * Two instances are equal only if they are the same object.
 */
public class DActionSchematicDiagram extends DSchematicDiagram {
	/**
	 * One static builder for all instances; getSceneGenerator binds the current diagram as input
	 * on each call.
	 */
	private static final DGenerator.Builder<DActionSchematicDiagram, DDesignScene> SCENE_GENERATOR = //
			DGenerator.Builder.input(DActionSchematicDiagram.class) //
					.phase(DDesignPhases::createActionKNode) //
					.phase(DPhases::layoutKNode) //
					.phase(DDesignPhases::createDesignScene);

	private List<NLAbstractBase> copyElements;

	public DActionSchematicDiagram(int depth, IRfNamedElement namedElement, NLConfig config, ElementPath topPath) {
		// The title prefix is always "Edited Schematic of " regardless of the caller.
		super(depth, namedElement, "Edited Schematic of ", config, topPath);
	}

	public DActionSchematicDiagram(int depth, IRfNamedElement namedElement, NLConfig config, ElementPath topPath,
			List<NLAbstractBase> copyElement) {
		// The basic constructor runs first, then the copied list is attached.
		this(depth, namedElement, config, topPath);
		this.copyElements = copyElement;
	}

	public List<NLAbstractBase> getCopyElements() {
		return copyElements;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}

	/**
	 * Replaces the whole list reference; a null argument clears it.
	 */
	public void setCopyElement(List<NLAbstractBase> copyElements) {
		this.copyElements = copyElements;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The inherited hash is mixed with the list hash using 31, and a null list contributes 0.
		result = prime * result + ((copyElements == null) ? 0 : copyElements.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the same object counts as equal, so subclasses such as the port-based diagram also
		// compare by identity.
		if (this == obj)
			return true;
		return false;
	}
}
