/*
 * Block diagram of a named element under a top path, titled "Block of ". Its generator first
 * builds a block graph from the element, configuration and top path, then lays it out and converts
 * the result into a design scene.
 */
package ro.evvono.dvt.diagrams.design;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class DBlockDiagram extends DTopPathDiagram {

	/**
	 * The three phases always run in this order, each taking the previous phase's output.
	 */
	private static final DGenerator.Builder<DBlockDiagram, DDesignScene> SCENE_GENERATOR = //
			DGenerator.Builder.input(DBlockDiagram.class) //
					.phase(DDesignPhases::createBlockKNode) //
					.phase(DPhases::layoutKNode) //
					.phase(DDesignPhases::createDesignScene);

	public DBlockDiagram(IRfNamedElement namedElement, NLConfig config, ElementPath topPath) {
		// Passes false for the base class flag, unlike flow diagrams where the caller chooses it.
		super(namedElement, "Block of ", config, topPath, false);
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}
}
