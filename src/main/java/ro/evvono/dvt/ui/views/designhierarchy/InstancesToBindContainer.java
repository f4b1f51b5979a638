package ro.evvono.dvt.ui.views.designhierarchy;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;

/**
 * Holds the instances that need to be bound together with the last segment names of their target scopes.
 */

public class InstancesToBindContainer {

  /** Instances that need to be bound */
  public Set<IRfInstanceElement> instancesToBind = new LinkedHashSet<>();

  /**
   * For all the instances needed to be bound (instancesToBind) this holds target scope last segment names.
   */
  public Set<String> instancesToBindTargetScopeLastSegment = new HashSet<>();

  public long timestamp;

  /**
   * Copies the sets of the given container, or starts empty when it is null; the given container
   * is never modified. The timestamp is not copied and stays 0.
   */
  public InstancesToBindContainer(InstancesToBindContainer existingInstancesToBindContainer) {

    if (existingInstancesToBindContainer != null) {
      this.instancesToBind.addAll(existingInstancesToBindContainer.instancesToBind);
      this.instancesToBindTargetScopeLastSegment
          .addAll(existingInstancesToBindContainer.instancesToBindTargetScopeLastSegment);
    }

  }

  public static InstancesToBindContainer from(Collection<? extends IRfInstanceElement> newInstances) {

    return from(null, newInstances);

  }

  /**
   * Builds a new container rather than mutating the existing one. Target names are only gathered
   * from the new instances, so duplicates collapse in the sets.
   */
  public static InstancesToBindContainer from(InstancesToBindContainer existingInstancesToBindContainer,
    Collection<? extends IRfInstanceElement> newInstances) {

    InstancesToBindContainer newInstancesToBind = new InstancesToBindContainer(existingInstancesToBindContainer);

    // Null or empty input yields a plain copy of the existing container.
    if (newInstances == null || newInstances.isEmpty()) {
      return newInstancesToBind;
    }

    newInstancesToBind.instancesToBind.addAll(newInstances);
    for (IRfInstanceElement newInstance : newInstances) {
      Collection<? extends String> targetInstanceLastSegmentNameSet =
              newInstance.getTargetInstanceLastSegmentNameSet();
      // Instances with a null or empty target name set still get bound but add no names.
      if (targetInstanceLastSegmentNameSet != null && !targetInstanceLastSegmentNameSet.isEmpty()) {
        newInstancesToBind.instancesToBindTargetScopeLastSegment.addAll(targetInstanceLastSegmentNameSet);
      }
    }

    return newInstancesToBind;
  }
}
