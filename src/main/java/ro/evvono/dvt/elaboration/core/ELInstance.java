/*
 * Records, for each elaborated instance, its description element and hierarchy path, which are
 * fixed at construction. Alongside them it keeps a replaceable specialization and the
 * configuration, library list and rules that produced the binding. New instances come from the
 * `of` factories, which reject null inputs and bump the manager's instance counter; from `copyOf`,
 * which moves an existing instance to a new path; or from `rootFor` for the top. Most queries
 * (binding, parameter values, interface ports, skip and array flags) delegate to the
 * specialization, so after `deepClean` sets it to null they throw NullPointerException. Plain
 * equality looks only at the hierarchy path, while `deepEquals` also compares the description,
 * elaboration information and specialization.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.Collection;
import java.util.function.Predicate;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Holds elaboration information for each instance found during elaboration.
 */
public class ELInstance {
    /**
     * Sole identity key: `equals` and `hashCode` use only this path, so two instances with the
     * same path are equal even when bound to different designs.
     */
    private final ElementPath hierarchyPath;

    /**
     * Source element of the instance; `setBinding` changes its parent scope and
     * `storeDependencies` records dependencies on it, so it is mutated through this object.
     */
    private final IRfInstanceElement cachedDescription;

    /** Instantiated design unit and its parameter overrides (specialization). */
	private ELSpecialization spec;

    /**
     * Elaboration information {@link IRfConfiguration} attached to current
     * instance
     */
    private IRfConfiguration elabConfig;

    /** Elaboration information {@link ELLiblist} attached to current instance */
    private ELLiblist elabLiblist;

    /**
     * Elaboration information {@link IRfConfigurationRule} attached to current
     * instance
     */
    private IRfConfigurationRule elabRule;

    /**
     * Elaboration information {@link IRfConfigurationRule IRfConfigRules}
     * attached to current instance
     */
    private Collection<? extends IRfConfigurationRule> elabChildrenRules;

    /**
     * Minimal factory that leaves config, library list and both rule fields null until the
     * package-private setters fill them. It starts the specialization from a null design, so
     * `spec` is non-null and the delegating methods can be called immediately.
     */
    public static ELInstance of(IRfInstanceElement description, ElementPath hierarchyPath, ELManager manager) {
        if (description == null) {
            throw new IllegalArgumentException("Instance description cannot be null");
        }
        if (hierarchyPath == null) {
            throw new IllegalArgumentException("Hierarchy path cannot be null");
        }
        if (manager == null) {
            throw new IllegalArgumentException("Manager cannot be null");
        }

        // Only the two `of` factories bump the counter; `copyOf` and `rootFor` create instances
        // without counting them.
        manager.state.increaseNofInstances();

        ELInstance elInstance = new ELInstance(description, hierarchyPath);

        // Initialize specialization as null design
        elInstance.spec = ELSpecialization.of(null);

        return elInstance;
    }

    /**
     * Full factory; `binding` goes to `ELSpecialization.of` as is. Config, library list and rules
     * are stored unchecked, so any of them may be null.
     */
    public static ELInstance of(IRfInstanceElement description, ElementPath hierarchyPath,
                                IELDesign binding,
                                IRfConfiguration config, ELLiblist liblist, IRfConfigurationRule configRule,
                                Collection<? extends IRfConfigurationRule> childrenRules,
                                ELManager manager) {
        if (description == null) {
            throw new IllegalArgumentException("Instance description cannot be null");
        }
        if (hierarchyPath == null) {
            throw new IllegalArgumentException("Hierarchy path cannot be null");
        }
        if (manager == null) {
            throw new IllegalArgumentException("Manager cannot be null");
        }

        manager.state.increaseNofInstances();

        ELInstance elInstance = new ELInstance(description, hierarchyPath);

        // Initialize specialization with the bound design
        elInstance.spec = ELSpecialization.of(binding);
        elInstance.elabConfig = config;
        elInstance.elabLiblist = liblist;
        elInstance.elabRule = configRule;
        elInstance.elabChildrenRules = childrenRules;

        return elInstance;
    }

    /**
     * Prepare a copy of the given ELInstance with a new hierarchy path; the copy
     * reuses the description element and the binding information. You can
     * specify if the parameter values should be kept as well or not.
     *
     * @param instance The ELInstance to be copied
     * @param hierarchyPath New hierarchy path
     * @param cloneParameterValues Keep all the parameter values or not
     * @return The ELInstance copy
     */
    public static ELInstance copyOf(ELInstance instance, ElementPath hierarchyPath, boolean cloneParameterValues) {
        // Reuses the source's own description element, so both instances share it and a later
        // `setBinding` on either reparents the same element.
        return copyOf(instance, instance.cachedDescription, hierarchyPath, cloneParameterValues);
    }

    /**
     * Three cases decide the new specialization. With `cloneParameterValues` the same object is
     * shared. Otherwise, if the source has one, a new one gets the unstripped binding and
     * interface port instances without parameter values. If the source's was set to null (for
     * example by `deepClean`), an empty one is made from a null design.
     */
    public static ELInstance copyOf(ELInstance instance, IRfInstanceElement description,
            ElementPath hierarchyPath, boolean cloneParameterValues) {

        ELInstance copy = new ELInstance(description, hierarchyPath);

        // Share the specialization (with parameter values) if required
        if (cloneParameterValues) {
            // The specialization object is shared, not duplicated: parameter changes,
            // `setSemanticEnable` or `deepClean` through either instance affect both.
            copy.spec = instance.spec;
        } else if (instance.spec != null) {
            // Keep the original design and ifport instances, but not parameter values
            copy.spec = ELSpecialization.of((IELDesign) instance.spec.getBinding(false),
                                            instance.spec.getInterfacePortInstances());
        } else {
            copy.spec = ELSpecialization.of(null);
        }

        // Copy binding info
        copy.elabConfig = instance.elabConfig;
        // Configuration, library list and rules are copied by reference, including the
        // children-rules collection.
        copy.elabLiblist = instance.elabLiblist;
        copy.elabRule = instance.elabRule;
        copy.elabChildrenRules = instance.elabChildrenRules;

        return copy;
    }

    /** Root ELInstance. */
    @NotNull
    static ELInstance rootFor(RootDesignElement root, final ELLiblist liblist, final IRfConfiguration config) {
        // Root instance wraps the root design in a dummy description named "$root". It has no rule
        // or children rules and does not bump the manager's instance counter.
        ELInstance copy = new ELInstance(DummyInstance.of("$root", root), ElementPath.$ROOT_NAME_PATH);
        copy.spec = ELSpecialization.of(root);
        copy.elabConfig = config;
        copy.elabLiblist = liblist;
        return copy;
    }

    /**
     * No validation here; `copyOf` passes its description argument straight through, so a null
     * description can reach this constructor.
     */
    private ELInstance(IRfInstanceElement description, ElementPath hierarchyPath) {
        this.cachedDescription = description;
        this.hierarchyPath = hierarchyPath;
    }

    /**
     * Get the instance description.
     */
    @NotNull
    public IRfInstanceElement getDescription() {
        return cachedDescription;
    }

    /**
     * Retrieve the hierarchy path of current instance.
     */
    @NotNull
    public ElementPath getHierarchyPath() {
        return hierarchyPath;
    }

    /**
     * Currently bound design component, as held by the specialization.
     */
    public IRfNamedElement getBinding(boolean stripArrays) {
        // `stripArrays` is forwarded unchanged to the specialization, which decides how array
        // wrappers are removed.
        return spec.getBinding(stripArrays);
    }

    /**
     * Replaces the whole specialization with one built from the design alone, so parameter
     * overrides and interface ports held by the old one are no longer reachable from this
     * instance. It then makes the new design the parent scope of the description.
     */
    public void setBinding(IELDesign associatedType) {
        this.spec = ELSpecialization.of(associatedType);
        cachedDescription.setParentScope(associatedType);
    }

    /**
     * Lets elaboration install a prebuilt specialization, which may be shared with other
     * instances.
     */
    void setSpecialization(ELSpecialization spec) {
		this.spec = spec;
	}

    public ELSpecialization getSpecialization() {
		return spec;
    }

    IRfDesignElement getVHDLPreElaborationDesign() {
    	return cachedDescription.getVHDLPreElaborationDesign();
	}

    public IRfConfigurationRule getElaborationRule() {
        return elabRule;
    }

    void setElaborationRule(IRfConfigurationRule elabRule) {
        this.elabRule = elabRule;
    }

    public ELLiblist getElaborationLiblist() {
        return elabLiblist;
    }

    void setElaborationLiblist(ELLiblist bindingLiblist) {
        this.elabLiblist = bindingLiblist;
    }

    public IRfConfiguration getElaborationConfig() {
        return elabConfig;
    }

    void setElaborationConfig(IRfConfiguration bindingConfig) {
        this.elabConfig = bindingConfig;
    }

    public Collection<? extends IRfConfigurationRule> getElaborationChildrenRules() {
        return this.elabChildrenRules;
    }

    void setElaborationChildrenRules(Collection<? extends IRfConfigurationRule> childrenRules) {
        this.elabChildrenRules = childrenRules;
    }

	void setSemanticEnable(byte semanticEnable) {
		spec.setSemanticEnable(semanticEnable);
	}

    String getDefaultNettype() {
        return spec.getDefaultNettype();
    }

    /**
     * Get the parameter values for the current instance.
     */
    public ELParamValues getParamValues() {
    	// The language flag comes from the description element, so the same specialization can
    	// answer differently for a VHDL and a non-VHDL instance.
    	return spec.getParamValues(ELUtils.isVHDL(cachedDescription));
    }

    /**
     * Get parameter values with a filter on the key.
     */
    public ELParamValues getParamValuesWithKeyFilter(Predicate<String> keyFilter) {
		return spec.getParamValuesWithKeyFilter(keyFilter, ELUtils.isVHDL(cachedDescription));
    }

    public ELInterfacePortInstance getInterfacePortInstance(String port) {
		// Passes this instance's hierarchy path, which is the path the specialization gets to look
		// up or build the port instance.
		return spec.getInterfacePortInstance(hierarchyPath, port);
	}

	public void addInterfacePortInstance(String port, ELInterfacePortInstance.InterfacePortInstanceSupplier portInstance){
		spec.addInterfacePortInstance(port, portInstance);
	}

    /**
     * Cleans the specialization before dropping it. If it was shared through `copyOf(..., true)`,
     * other holders see the cleaned state. Path and description survive, so `equals`, `hashCode`
     * and `toString` still work afterwards.
     */
    void deepClean() {
        spec.deepClean();
        spec = null;
        elabConfig = null;
        elabLiblist = null;
        elabRule = null;
        elabChildrenRules = null;
    }

    boolean isArrayOfInstancesBlock() {
        return spec.isArrayOfInstancesBlock();
    }

    boolean isSkipped() {
        return spec.isSkipped();
    }

    public boolean isTop() {
		// Top means the path has exactly one segment; a path of length 2 or more is a nested
		// instance.
		if (hierarchyPath.length() == 1) {
			return true;
		}
    	return false;
	}

    public boolean isEncrypted() {
        IRfInstanceElement description = getDescription();
        // The null check covers descriptions that arrived as null through `copyOf`.
        if (description != null && description.isInsideEncrypted()) {
            return true;
        }
        return false;
    }

    public boolean isBlock() {
        // Unlike the other delegating methods, this one checks `spec` for null, so it returns
        // false after `deepClean` instead of throwing.
        if ((spec != null) && DesignUtils.isBlock(spec.getBinding(false))) {
            return true;
        }
        return false;
    }

    void storeDependencies() {
        // Dependencies are recorded against the unstripped binding together with the current
        // configuration rule.
        cachedDescription.setDependencies(spec.getBinding(false), elabRule);
    }

    /**
     * Return the instance and its binding as a string.
     */
    public String print() {
        // Result is the description's string, then " : ", then the binding's name with its
        // enclosing scope, e.g. "descr : binding".
        IELDescription descr = getDescription();
        StringBuilder result = new StringBuilder();
        result.append(descr);

        IRfNamedElement bin = getBinding(false);
        result.append(" : ").append(bin.getNameAndEnclosing());
        return result.toString();
    }

    @Override
    public String toString() {
        // Concatenating with "" turns a null description into the text "null" instead of throwing.
        return "" + getDescription();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash uses only the hierarchy path, matching `equals`; a null path contributes 0, giving
        // 31.
        result = prime * result + ((hierarchyPath == null) ? 0 : hierarchyPath.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        ELInstance other = (ELInstance) obj;
        if (hierarchyPath == null) {
            if (other.hierarchyPath != null) {
                return false;
            }
        } else if (!hierarchyPath.equals(other.hierarchyPath)) {
            return false;
        }
        return true;
    }

    /**
     * Compare the hierarchy path, the description, the elaboration information
     * and the specialization of both instances.
     */
    boolean deepEquals(Object obj, boolean checkOnlyParamValues) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        ELInstance other = (ELInstance) obj;
        if (hierarchyPath == null) {
            if (other.hierarchyPath != null) {
                return false;
            }
        } else if (!hierarchyPath.equals(other.hierarchyPath)) {
            return false;
        }

        if (cachedDescription == null) {
            if (other.cachedDescription != null) {
                return false;
            }
        } else if (!cachedDescription.equals(other.cachedDescription)) {
            return false;
        }

        // Configurations are compared by reference, so two distinct configuration objects count as
        // different even if they hold the same content.
        if (elabConfig != other.elabConfig) {
            return false;
        }

        if (elabRule == null) {
            if (other.elabRule != null) {
                return false;
            }
        } else if (!elabRule.equals(other.elabRule)) {
            return false;
        }

        if (elabChildrenRules == null) {
            if (other.elabChildrenRules != null) {
                return false;
            }
        } else if (!elabChildrenRules.equals(other.elabChildrenRules)) {
            return false;
        }

        if (spec == null) {
            if (other.spec != null) {
                return false;
            }

        } else if (!spec.equals(other.spec, true, checkOnlyParamValues, true)) {
			return false;
		}

        return true;
    }
}
