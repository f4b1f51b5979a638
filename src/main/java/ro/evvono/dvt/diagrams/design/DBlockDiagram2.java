package ro.evvono.dvt.diagrams.design;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Second block diagram variant, built from a named element alone. Its generator has a single phase
 * that produces a drawing group directly, with no graph layout step.
 */
public class DBlockDiagram2 extends DNamedElementDiagram {

	private static final DGenerator.Builder<DBlockDiagram2, DGroup> SCENE_GENERATOR = //
			DGenerator.Builder.input(DBlockDiagram2.class) //
					.phase(DDesignPhases::createBlockDiagram2DesignScene);

	public DBlockDiagram2(IRfNamedElement namedElement) {
		// null is passed as the third base-class argument, since this variant has no
		// configuration.
		super(namedElement, "Block of ", null);
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}
}
