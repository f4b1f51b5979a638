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
import ro.evvono.dvt.ui.trace.connections.model.TCPathRedundance;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

/**
 * Represents a trace all diagram.
 * 
 */
public class DTraceAllDiagram extends DTraceDiagram {
  /**
   * The phases run in a fixed order: build the trace-all graph, lay it out, then create the design
   * scene. Each phase consumes the output of the one before it.
   */
  private static final DGenerator.Builder<DTraceAllDiagram, DDesignScene> SCENE_GENERATOR =
                                                                                DGenerator.Builder.input(DTraceAllDiagram.class).phase(DDesignPhases::createTraceAllKNode)
                                                                                          .phase(DPhases::layoutKNode)
                                                                                          .phase(DDesignPhases::createDesignScene);

  /**
   * All fields are stored as given, with no copying and no null checks. Any of them may be null,
   * and equals and hashCode allow for that.
   */
  private final TCPathPoint startPoint;
  private final TCEndSet sources;
  private final TCPathChain driveCausedBy;
  private final TCPathRedundance driveRedundance;
  private final TCEndSet destinations;
  private final TCPathChain loadCausedBy;
  private final TCPathRedundance loadRedundance;
  private final TCOperation operation;

  /**
   * Creates a trace all diagram.
   * 
   * @param name
   *          the debug label
   * @param topNode
   *          the top node of tracing chain
   * @param startPoint
   *          the start point for trace-all
   * @param sources
   *          the sources
   * @param driveCausedBy
   *          the chains indicating where drive ends are caused by (including drive redundance)
   * @param driveRedundance
   *          the drive redundance for top node
   * @param destinations
   *          the destinations
   * @param loadCausedBy
   *          the chains indicating where load ends are caused by (including load redundance)
   * @param loadRedundance
   *          the load redundance for top node
   * @param operation
   *          the operation made for starting point
   * @param config
   *          the netlist configuration
   */
  public DTraceAllDiagram(String name, TCNode topNode, TCPathPoint startPoint, TCEndSet sources,
                          TCPathChain driveCausedBy, TCPathRedundance driveRedundance, TCEndSet destinations,
                          TCPathChain loadCausedBy, TCPathRedundance loadRedundance, TCOperation operation, NLConfig config) {
    // The name, top node and config are handled by the parent class, including its part of
    // equality.
    super(name, topNode, config);
    this.startPoint = startPoint;
    this.sources = sources;
    this.driveCausedBy = driveCausedBy;
    this.driveRedundance = driveRedundance;
    this.destinations = destinations;
    this.loadCausedBy = loadCausedBy;
    this.loadRedundance = loadRedundance;
    this.operation = operation;
  }

  /**
   * @return the startPoint
   */
  public TCPathPoint getStartPoint() {
    return startPoint;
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
   * @return the driveRedundance
   */
  public TCPathRedundance getDriveRedundance() {
    return driveRedundance;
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
   * @return the loadRedundance
   */
  public TCPathRedundance getLoadRedundance() {
    return loadRedundance;
  }

  /**
   * @return the operation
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
    // Sources and destinations are left out of the hash. This matches equals, which also ignores
    // them.
    result = prime * result + (driveCausedBy == null ? 0 : driveCausedBy.hashCode());
    result = prime * result + (driveRedundance == null ? 0 : driveRedundance.hashCode());
    result = prime * result + (loadCausedBy == null ? 0 : loadCausedBy.hashCode());
    result = prime * result + (loadRedundance == null ? 0 : loadRedundance.hashCode());
    // The hash covers exactly the fields that equals compares, so equal diagrams always produce
    // equal hashes.
    result = prime * result + (operation == null ? 0 : operation.hashCode());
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
    DTraceAllDiagram other = (DTraceAllDiagram) obj;
    // The operation is compared by reference, so it behaves as an enum-like constant.
    if (operation != other.operation) {
      return false;
    }
    // Only the start point, the causing chains and the redundances decide equality. Two diagrams
    // with the same causes but different end sets are considered equal.
    if (startPoint == null) {
      if (other.startPoint != null) {
        return false;
      }
    } else if (!startPoint.equals(other.startPoint)) {
      return false;
    }
    if (driveCausedBy == null) {
      if (other.driveCausedBy != null) {
        return false;
      }
    } else if (!driveCausedBy.equals(other.driveCausedBy)) {
      return false;
    }
    if (driveRedundance == null) {
      if (other.driveRedundance != null) {
        return false;
      }
    } else if (!driveRedundance.equals(other.driveRedundance)) {
      return false;
    }
    if (loadCausedBy == null) {
      if (other.loadCausedBy != null) {
        return false;
      }
    } else if (!loadCausedBy.equals(other.loadCausedBy)) {
      return false;
    }
    if (loadRedundance == null) {
      if (other.loadRedundance != null) {
        return false;
      }
    } else if (!loadRedundance.equals(other.loadRedundance)) {
      return false;
    }
    return true;
  }
}
