package ro.evvono.dvt.diagrams.design;

import java.util.EnumSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * Represents a top path diagram.
 */
public abstract class DTopPathDiagram extends DNamedElementDiagram {
  private final NLConfig config;
  private final ElementPath topPath;
  private final boolean onlyShallowElaboration;

  protected DTopPathDiagram(IRfNamedElement namedElement, String namePrefix, NLConfig config, ElementPath topPath,
                            boolean generateShallowIfNotElaborated) {
    super(namedElement, namePrefix, topPath);
    this.config = config;
    // The stored path is converted to elaboration form, so lookups, equals and hashCode all use
    // that form. The full name below is still built from the path as the caller passed it.
    this.topPath = topPath == null ? null : topPath.toElaborationForm();

    // Runs after super, so it can override the full name the parent class already computed.
    this.fullName = makeFullName(fullName, namePrefix, namedElement, topPath);

    // if should generate shallow elaboration and the element is NOT elaborated
    onlyShallowElaboration = generateShallowIfNotElaborated && namedElement instanceof IRfDesignElement
                                                              && ((IRfDesignElement) namedElement).getSemanticEnableRaw() < 3;
  }

  /**
   * Instance elements get the name "prefix + label (design path)". Any other element keeps the
   * given full name unchanged.
   */
  protected String makeFullName(String fullName, String namePrefix, IRfNamedElement namedElement, ElementPath topPath) {
    if (namedElement instanceof IRfInstanceElement) {
      StringBuilder sb = new StringBuilder();
      sb.append(namePrefix);
      // With no top path, the label falls back to the element's own name.
      String firstPart = NLUtils.getNLLabel(topPath != null ? topPath.toString(".") : namedElement.getName());
      sb.append(firstPart);

      // in case it is an instance element, we should add the design as second part (in brackets)
      Object design = namedElement;
      IRfSingleLangProject rfProject = namedElement.getRfProject();
      if (rfProject != null) {
        IELMemory memory = RfMixedLangManager.getInstance().getELMemory(rfProject.getProject());
        if (memory != null) {
          // When elaboration memory exists, the design is resolved from the instance at the top
          // path. Otherwise the named element itself is used to look up the design.
          design = memory.instanceFor(topPath);
        }
      }
      IRfNamedElement instanceWithFullDesignName = NLUtils.getNLDesign(design);
      RfElementPath designElementPath = instanceWithFullDesignName != null ? RfElementPath.path(instanceWithFullDesignName) : null;
      // The bracketed design part is left out when no design can be resolved.
      if (designElementPath != null) {
        sb.append(" (").append(designElementPath.toNiceString()).append(")");
      }

      return sb.toString();
    } else {
      // the name remains the same
      return fullName;
    }
  }

  /**
   * Returns the netlist configuration.
   * 
   * @return the netlist configuration
   */
  public NLConfig getConfig() {
    return config;
  }

  /**
   * The top path of diagram..
   * 
   * @return the top path
   */
  public ElementPath getTopPath() {
    return topPath;
  }

  /**
   * Returns a memory accessor for diagram. Depending on 'onlyShallowElaboration' field either a local elaboration will
   * be performed and memory accessor will be created from local memory, either RF elaboration will be reused and memory
   * accessor will be created from global memory.
   * 
   * @param depth
   *          the local elaboration depth
   * 
   * @param monitor
   *          the progress monitor
   * 
   * @return the memory accessor
   */
  public DMemoryAccessor getMemoryAccessor(int depth, IProgressMonitor monitor) {
    IRfNamedElement namedElement = getNamedElement();
    IELMemory elMemory = null;
    // Shallow mode elaborates just this element locally down to the given depth. Otherwise the
    // project-wide elaboration memory is reused, and that memory may be null.
    if (onlyShallowElaboration) {
      elMemory = elaborateLocal((IRfDesignElement) namedElement, depth, getProject(), monitor);
    } else {
      elMemory = RfMixedLangManager.getInstance().getELMemory(getProject());
    }
    return new DMemoryAccessor(elMemory);
  }

  /**
   * Performs a local shallow elaboration of the design element and returns the elaboration memory.
   * 
   * @param design
   *          the design element to be elaborated
   * @param depth
   *          the local elaboration depth
   * 
   * @param project
   *          the IProject
   * @param monitor
   *          the progress monitor
   * @return the elaboration memory
   */
  private static IELMemory elaborateLocal(IRfDesignElement design, int depth, IProject project,
                                          IProgressMonitor monitor) {
    // Returns null when there is no design or no project. The accessor is then built over null
    // memory.
    if (design != null && project != null) {
      final int ELABORATION_LOOP_BLOCK_CUTOFF = BuildConfigManager.getElaborationLoopBlockCutoff(project);
      final int ELABORATION_LOOP_STATEMENT_CUTOFF = BuildConfigManager.getElaborationLoopStatementCutoff(project);
      EnumSet<ElaborationControl> elabControlSet = BuildConfigManager.getElaborationControl(project);

      // The loop cutoffs and elaboration controls come from the project build configuration, so
      // local elaboration follows the same limits as the project.
      ELManagerConfiguration config = ELManagerConfiguration.newElabLocalConfig(project, depth,
                                                                                (byte) 0, false,
                                                                                ELABORATION_LOOP_BLOCK_CUTOFF,
                                                                                ELABORATION_LOOP_STATEMENT_CUTOFF,
                                                                                false, elabControlSet);

      return design.elaborateLocal(ELBuildPhase.NONE, config, new ELConstantsManager(),
                                   EnumSet.noneOf(ElaborationDebugZone.class), monitor);
    } else {
      return null;
    }
  }

  @Override
  public IRfNamedElement getNamedElement() {
    // With no top path, or when any lookup step below finds nothing, the element given at
    // construction is returned. Otherwise the element comes from the current elaboration, so it
    // reflects the latest build.
    if (topPath == null) {
      return super.getNamedElement();
    }

    ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
    if (elManager == null) {
      return super.getNamedElement();
    }
    ELInstance instanceFor = elManager.getMemory().instanceFor(topPath);
    if (instanceFor == null) {
      return super.getNamedElement();
    }
    IRfInstanceElement description = instanceFor.getDescription();
    if (description == null) {
      return super.getNamedElement();
    }
    return description;
  }

  /**
   * @return the onlyShallowElaboration flag
   */
  public boolean isOnlyShallowElaboration() {
    return onlyShallowElaboration;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // The shallow-elaboration flag is not part of hashCode or equals. Two diagrams that differ
    // only in that flag compare as equal.
    result = prime * result + (config == null ? 0 : config.hashCode());
    result = prime * result + (topPath == null ? 0 : topPath.hashCode());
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
    DTopPathDiagram other = (DTopPathDiagram) obj;
    if (config == null) {
      if (other.config != null) {
        return false;
      }
    } else if (!config.equals(other.config)) {
      return false;
    }
    if (topPath == null) {
      if (other.topPath != null) {
        return false;
      }
    } else if (!topPath.equals(other.topPath)) {
      return false;
    }
    return true;
  }
}
