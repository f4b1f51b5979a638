/*
 * Holds an edited flow diagram for a named element together with an optional list of copied
 * netlist elements. Its scene generator runs three phases in order: the action-flow graph is built
 * from this diagram, laid out, and then converted into a design scene. The list is null unless it
 * is passed to the four-argument constructor or set later.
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
 * Used to hold the flow diagram for an entity plus diagram actions, together
 * with the list of copied netlist elements.
 * 
 * Two instances are equal only if they are the same object.
 */
public class DActionFlowDiagram extends DFlowDiagram {
	/**
	 * Shared by all instances; each call to getSceneGenerator binds the calling diagram as the
	 * input of the first phase.
	 */
	private static final DGenerator.Builder<DActionFlowDiagram, DDesignScene> SCENE_GENERATOR = //
			DGenerator.Builder.input(DActionFlowDiagram.class) //
					.phase(DDesignPhases::createActionFlowKNode) //
					.phase(DPhases::layoutKNode) //
					.phase(DDesignPhases::createDesignScene);

	private List<NLAbstractBase> copyElements;

	public DActionFlowDiagram(IRfNamedElement namedElement, NLConfig config, ElementPath topPath) {
		// The title prefix is fixed here, and false is always passed to the flow base constructor
		// for its last flag.
		super(namedElement, "Edited Flow of ", config, topPath, false);
	}

	public DActionFlowDiagram(IRfNamedElement namedElement, NLConfig config, ElementPath topPath,
			List<NLAbstractBase> copyElements) {
		// Chains to the basic constructor so the inherited state is set up before the copied list
		// is stored.
		this(namedElement, config, topPath);
		this.copyElements = copyElements;
	}

	public List<NLAbstractBase> getCopyElements() {
		return copyElements;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}

	public void setCopyElement(List<NLAbstractBase> copyElements) {
		this.copyElements = copyElements;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null list adds 0, so hashing works before any list has been set.
		result = prime * result + ((copyElements == null) ? 0 : copyElements.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is identity only, so two diagrams with equal lists are still different; hash
		// codes stay consistent because an object is always equal to itself.
		if (this == obj)
			return true;
		return false;
	}

}
