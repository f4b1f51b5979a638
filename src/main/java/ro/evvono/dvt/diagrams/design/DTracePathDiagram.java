package ro.evvono.dvt.diagrams.design;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

/**
 * Represents a trace diagram.
 * 
 */
public class DTracePathDiagram extends DTraceDiagram {
  /**
   * The phases are ordered: build the trace-path graph, lay it out, then create the design scene
   * from the laid-out graph.
   */
  private static final DGenerator.Builder<DTracePathDiagram, DDesignScene> SCENE_GENERATOR =
                                                                                DGenerator.Builder.input(DTracePathDiagram.class).phase(DDesignPhases::createTracePathKNode)
                                                                                          .phase(DPhases::layoutKNode)
                                                                                          .phase(DDesignPhases::createDesignScene);

  /**
   * The traced point is separate from the start point. One path diagram can therefore trace a
   * point reached from a different trace-all start.
   */
  private final TCPathPoint point;
  private final TCEndSet sources;
  private final TCPathChain driveCausedBy;
  private final TCEndSet destinations;
  private final TCPathChain loadCausedBy;
  private final TCPathPoint startPoint;
  private final TCOperation operation;

  /**
   * Creates a trace diagram.
   * 
   * @param name
   *          the debug label
   * @param topNode
   *          the top node of tracing chain
   * @param point
   *          the path point under trace
   * @param sources
   *          the sources
   * @param driveCausedBy
   *          the chains indicating where drive ends are caused by
   * @param destinations
   *          the destinations
   * @param loadCausedBy
   *          the chains indicating where load ends are caused by
   * @param startPoint
   *          the start point for trace-all
   * @param operation
   *          the operation made for starting point
   * @param config
   *          the netlist configuration
   */
  public DTracePathDiagram(String name, TCNode topNode, TCPathPoint point, TCEndSet sources, TCPathChain driveCausedBy,
                           TCEndSet destinations, TCPathChain loadCausedBy, TCPathPoint startPoint,
                           TCOperation operation, NLConfig config) {
    // The name, top node and config go to the parent class, which handles them in its own equals
    // and hashCode.
    super(name, topNode, config);
    this.point = point;
    this.sources = sources;
    this.driveCausedBy = driveCausedBy;
    this.destinations = destinations;
    this.loadCausedBy = loadCausedBy;
    this.startPoint = startPoint;
    this.operation = operation;
  }

  /**
   * @return the point
   */
  public TCPathPoint getPoint() {
    return point;
  }

  /**
   * @return the sources
   */
  public TCEndSet getSources() {
    return sources;
  }

  /**
   * @return the driveCausedBy
   */
  public TCPathChain getDriveCausedBy() {
    return driveCausedBy;
  }

  /**
   * @return the destinations
   */
  public TCEndSet getDestinations() {
    return destinations;
  }

  /**
   * @return the loadCausedBy
   */
  public TCPathChain getLoadCausedBy() {
    return loadCausedBy;
  }

  /**
   * The start point for trace-point.
   * 
   * @return the startPoint
   */
  public TCPathPoint getStartPoint() {
    return startPoint;
  }

  /**
   * @return the operation made for starting point
   */
  public TCOperation getOperation() {
    return operation;
  }

  @Override
  public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
    return SCENE_GENERATOR.build(this);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Only the operation, point and start point are hashed. Sources, destinations and the causing
    // chains are ignored here, just as equals ignores them.
    result = prime * result + (operation == null ? 0 : operation.hashCode());
    result = prime * result + (point == null ? 0 : point.hashCode());
    result = prime * result + (startPoint == null ? 0 : startPoint.hashCode());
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
    if (getClass() != obj.getClass()) {
      return false;
    }
    DTracePathDiagram other = (DTracePathDiagram) obj;
    // The operation is compared by identity, so it behaves as an enum-like constant.
    if (operation != other.operation) {
      return false;
    }
    // Equality rests only on the operation, the traced point and the start point, on top of what
    // the parent class compares. Differing end sets or chains do not make two diagrams unequal.
    if (point == null) {
      if (other.point != null) {
        return false;
      }
    } else if (!point.equals(other.point)) {
      return false;
    }
    if (startPoint == null) {
      if (other.startPoint != null) {
        return false;
      }
    } else if (!startPoint.equals(other.startPoint)) {
      return false;
    }
    return true;
  }

}
