/*
 * Structural flow diagram of a named element under a top path. Its generator builds a flow graph
 * using one level of memory access, lays it out and converts it into a design scene. The title
 * prefix defaults to "Flow of " but subclasses can pass their own, as the edited flow diagram
 * does.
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

/**
 * Structural flow diagram
 * 
 * 
 */
public class DFlowDiagram extends DTopPathDiagram {
	/**
	 * Typed to this class, so subclasses with other phases declare their own builder and override
	 * getSceneGenerator.
	 */
	private static final DGenerator.Builder<DFlowDiagram, DDesignScene> SCENE_GENERATOR = //
			DGenerator.Builder.input(DFlowDiagram.class) //
					.phase(DDesignPhases::createFlowKNode) //
					.phase(DPhases::layoutKNode) //
					.phase(DDesignPhases::createDesignScene);

	/**
	 * Lets subclasses choose the title prefix; the flag is forwarded unchanged to the base class.
	 */
	public DFlowDiagram(IRfNamedElement namedElement, String title, NLConfig config, ElementPath topPath,
			boolean generateShallowIfNotElaborated) {
		super(namedElement, title, config, topPath, generateShallowIfNotElaborated);
	}

	public DFlowDiagram(IRfNamedElement namedElement, NLConfig config, ElementPath topPath,
			boolean generateShallowIfNotElaborated) {
		// Delegates with the default prefix so both constructors share one initialisation path.
		this(namedElement, "Flow of ", config, topPath, generateShallowIfNotElaborated);
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}
}
