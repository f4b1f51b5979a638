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
 * Represents a schematic design diagram.
 * 
 */
public class DSchematicDiagram extends DTopPathDiagram {
  /**
   * The scene is built in three ordered phases: create the schematic graph, lay it out, then turn
   * the laid-out graph into a design scene. The layout phase needs the graph from the first phase,
   * and the scene phase reads the positions the layout produces, so the order cannot change.
   */
  private static final DGenerator.Builder<DSchematicDiagram, DDesignScene> SCENE_GENERATOR =
                                                                                DGenerator.Builder.input(DSchematicDiagram.class).phase(DDesignPhases::createSchematicKNode)
                                                                                          .phase(DPhases::layoutKNode)
                                                                                          .phase(DDesignPhases::createDesignScene);

  /**
   * The number of hierarchy levels whose instances are shown. A value of 1 or less leaves the
   * diagram name without a depth suffix.
   */
  private final int depth;

  /**
   * Creates a Schematic diagram for given initial instance. In the lower level hierarchy, the instances are not
   * displayed.
   * 
   * @param depth
   *          the depth on which the instances are displayed
   * @param namedElement
   *          the named element ( an instance )
   * @param config
   *          the netlist configuration
   * @param topPath
   *          the top path in the design
   * @param generateShallowIfNotElaborated
   *          if 'true' then only shallow elaboration will be performed if the named design instance in not yet
   *          elaborated. If not 'true' then the existing elaboration is reused.
   */
  public DSchematicDiagram(int depth, IRfNamedElement namedElement, NLConfig config, ElementPath topPath,
                           boolean generateShallowIfNotElaborated) {
    // The title prefix is fixed here, while the other constructor takes a caller-supplied title
    // and never asks for shallow elaboration.
    super(namedElement, "Schematic of ", config, topPath, generateShallowIfNotElaborated);

    this.depth = depth;
  }

  /**
   * Creates a Schematic diagram for given initial instance. In the lower level hierarchy, the instances are not
   * displayed.
   * 
   * @param depth
   *          the depth on which the instances are displayed
   * @param namedElement
   *          the named element ( an instance )
   * @param title
   *          the title
   * @param config
   *          the netlist configuration
   * @param topPath
   *          the top path in the design
   */
  public DSchematicDiagram(int depth, IRfNamedElement namedElement, String title, NLConfig config, ElementPath topPath) {
    super(namedElement, title, config, topPath, false);

    this.depth = depth;
  }

  /**
   * The depth of instances displayed on the lower level hierarchies.
   * 
   * @return the depth
   */
  public int getDepth() {
    return depth;
  }

  @Override
  public String getName() {
    String name = super.getName();
    // The depth suffix is added only above 1. For example, depth 3 yields "<base name> depth 3",
    // while depth 1 keeps the base name unchanged.
    if (depth > 1) {
      name += " depth " + depth;
    }

    return name;
  }

  @Override
  public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
    // A new generator is built for each call, bound to this diagram, from the shared static
    // builder.
    return SCENE_GENERATOR.build(this);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Depth is mixed into the hash because equals compares it too. Two schematics that differ only
    // in depth therefore stay distinct.
    result = prime * result + depth;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    // This exact class check means a subclass instance never equals a plain schematic, even when
    // all fields match.
    if (getClass() != obj.getClass()) {
      return false;
    }
    DSchematicDiagram other = (DSchematicDiagram) obj;
    if (depth != other.depth) {
      return false;
    }
    return true;
  }
}
