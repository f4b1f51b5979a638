/*
 * Wraps one ELInstance and forwards configuration, path, liblist, rules, binding, parameter and
 * specialization queries to it, while also collecting the instances whose defparams apply to it.
 * The constructor is private, and the static factory returns null for a null instance, so every
 * context holds a non-null instance. The defparam list is created on the first add and read back
 * as parameter values.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Container class used to hold both a ELInstance and all associated defparam parents.
 * The final values, necessary for evaluation, are kept in the associated ELInstance.
 */
public class ELContext
{

  private final ELInstance instance;
  /**
   * Stays null until the first addDefparamInstance call; duplicates are not filtered, so an
   * instance added twice contributes its values twice.
   */
  private List<ELInstance> defparamInstances;

  private ELContext(ELInstance instance)
  {
    this.instance = instance;
  }

  /** The main way of obtaining a valid ELContext from an ELInstance; returns null for a null instance */
  public static ELContext of(ELInstance instance)
  {
    if (instance == null) {
      return null;
    }
    return new ELContext(instance);
  }

  /**
   * Defparam instances collected on this context are not carried into the new one, and a null
   * newInstance yields null.
   */
  public ELContext newContext(ELInstance newInstance)
  {
    return ELContext.of(newInstance);
  }

  public IRfConfiguration getConfig()
  {
    return instance.getElaborationConfig();
  }

  public ElementPath getHierarchyPath()
  {
    return instance.getHierarchyPath();
  }

  public ELLiblist getLiblist()
  {
    return instance.getElaborationLiblist();
  }

  public Collection<? extends IRfConfigurationRule> getChildrenRules()
  {
    return instance.getElaborationChildrenRules();
  }

  public IRfNamedElement getBinding(boolean stripToEntity)
  {
    if (instance == null) {
      return null;
    }
    return instance.getBinding(stripToEntity);
  }

  public void addDefparamInstance(ELInstance defparamInstance)
  {
    if (defparamInstances == null) {
      defparamInstances = OptimizedUtils.listCreate(1);
    }
    defparamInstances.add(defparamInstance);
  }

  public ELParamValues getParamValues()
  {
    return instance.getParamValues();
  }

  public ELSpecialization getSpecialization()
  {
    return instance.getSpecialization();
  }

  /**
   * Returns null rather than an empty list when nothing was added. Otherwise it keeps, in
   * insertion order, only non-null, non-empty value sets, so two parents with empty values still
   * give an empty list.
   */
  public List<ELParamValues> getParamValuesForDefparams()
  {
    if (defparamInstances == null || defparamInstances.isEmpty()) {
      return null;
    }
    List<ELParamValues> values = new ArrayList<>();
    for (ELInstance defparamParent : defparamInstances) {
      ELParamValues defparamContext = defparamParent.getParamValues();
      if (defparamContext != null && !defparamContext.isEmpty()) {
        values.add(defparamContext);
      }
    }
    return values;
  }

  @Override
  public String toString()
  {
    // The defparam list is appended only when it has entries, so a plain context prints as its
    // instance alone.
    StringBuilder str = new StringBuilder().append(instance);
    if (defparamInstances != null && !defparamInstances.isEmpty()) {
      str.append(defparamInstances);
    }
    return str.toString();
  }

}
