package ro.evvono.dvt.elaboration.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.quickfix.QuickFixConstants;
import ro.evvono.dvt.utils.DVTStringUtil;

/** Core elaboration helpers for instance binding. */
public interface ELCore {

    /**
     * Returns the binding of an instance type name. If a non-dummy config has a cell rule for the
     * bound design, the binding is built from that rule.
     */
    public static BindingRuleWrapper getInstanceType(IRfInstanceElement description, String instanceTypeName,
	    ElementPath instancePath, ELLiblist liblist, IRfConfiguration config, IRfLibraryElement parentCellLibrary,
	    boolean ignoreCase) {

	// No binding can be computed without a description, a type name and a liblist.
	if (description == null || instanceTypeName == null || liblist == null) {
	    return null;
	}

	// Use use-clauses from configs only if they are not DUMMY
	List<IRfLibraryElement> configLiblist = config == null || config.isDummyConfig()
		? null : config.getDefaultLiblist();

	BindingRuleWrapper bindingResult = description.elaborateBinding(instanceTypeName, instancePath,
		liblist.content, liblist.isCustom, configLiblist, parentCellLibrary, ignoreCase);
	// Cell rules are looked up only for a real config and a resolved design. Otherwise the plain
	// binding result is returned as it is.
	if (bindingResult == null || bindingResult.design == null || config == null || config.isDummyConfig()) {
	    return bindingResult;
	}

	// The rule is matched on the library of the bound design, so a cell rule can override the
	// binding that came from the liblist.
	IRfConfigurationRule bindingRule = config.getCellRule(bindingResult.design.getEnclosingLibrary(),
		instanceTypeName);
	if (bindingRule != null) {
	    return BindingRuleWrapper.fromRule(bindingRule, instancePath);
	} else {
	    return bindingResult;
	}
    }

    /**
     * Resolves the instance binding (through the config when the binding is one), detects recurrence,
     * stores the binding data on the instance and reports binding problems.
     */
    public static void validateConfigBinding(ELInstance instance, ELInstance context, IRfInstanceElement description,
	    IRfNamedElement binding, String assocTypeName, ELLiblist liblist, IRfConfiguration config,
	    IRfConfigurationRule configRule, Collection<? extends IRfConfigurationRule> childrenRules,
	    boolean isUnderProgram, Set<IRfNamedElement> visited, ELManager manager) {
	// A config bound as an instance type replaces the config, liblist, binding and children rules
	// passed by the caller, so everything below uses the nested config.
	if (binding instanceof IRfConfiguration) {
	    // Replace the config binding with the binding computed from its top design
	    config = (IRfConfiguration) binding;
	    liblist = ELUtils.computeLiblist(context, config);
	    binding = ELUtils.computeBindingFromConfig(config, config.getFirstDesignTop(),
		    instance.getHierarchyPath());
	    childrenRules = ELUtils.computeChildrenRulesFromConfig(config, instance.getHierarchyPath());
	}

	IRfDesignElement entityElement = null;
	// An entity is swapped for its architecture; the entity is kept only so that a binding problem
	// can be reported against it.
	if (binding != null && DesignUtils.isVHDLEntity(binding)) {
	    // Replace binding object from "entity" to "architecture"
	    entityElement = (IRfDesignElement) binding;
	    binding = ((IRfDesignElement) binding).getArchitecture();
	}

	if (binding != null) {
	    // Check whether the binding was already visited
	    if (visited.contains(binding)) {
		// A repeated design is not always recurrence: inside generate blocks it is allowed until
		// the depth limit. Once it counts as recurrence, the binding becomes a placeholder type
		// named after the unwrapped design.
		if (testRecurrenceDepth(description, binding, instance.getHierarchyPath(), manager)) {
		    // Set the instantiated design a placeholder type corresponding to recurrence
		    IRfNamedElement recurrenceElement = ELUtils.unwrapArchitecture(binding);
		    assocTypeName = recurrenceElement.getName();
		    // The placeholder is added to visited too, so the real design stays marked for deeper
		    // instances.
		    binding = ELConstants.RECURRENCE_INSTANCE_TYPE;
		}
	    }
	    // Add binding in visited design
	    visited.add(binding);
	}

	if (configRule != null) {
	    // Check the configRule for binding errors
	    configRule.validate(manager.shouldTriggerElabError(), manager.isPermanentElaboration());
	}

	// All elaboration data is stored before the validity check, because hasValidBinding reads it
	// from the instance.
	instance.setBinding(ELUtils.getValidDesign(binding));
	instance.setElaborationConfig(config);
	instance.setElaborationLiblist(liblist);
	instance.setElaborationRule(configRule);
	instance.setElaborationChildrenRules(childrenRules);

	// If binding was not found, report a binding problem
	if (!ELUtils.hasValidBinding(instance)) {
	    ELUtils.reportBindingProblem(binding, entityElement, description, assocTypeName, configRule,
		    instance.getHierarchyPath(), manager);
	} else if (isUnderProgram
		&& DesignUtils.getDesignKind(binding) != IRfNamedElement.ElementKind.VLOG_CHECKER) {
	    // Raise an error if instance in a program is linked to a non-checker design.
	    IRfDefElement declaration = description.getDeclaration();
	    if (declaration != null) {
		String type = DesignUtils.getDesignKindInstanceText(binding);
		String descrName = description.getName();
		int offsetStart = declaration.getLabelStartOffset();
		// The problem marker covers the instance label, from the label start for the length of the
		// name.
		int offsetEnd = offsetStart + descrName.length();
		int line = declaration.getStartLine();
		Map<String, Object> attributes = new HashMap<>(4); //NOSONAR
		attributes.put("QUICKFIX_ELEMENT_NAME", descrName);
		attributes.put("QUICKFIX_KIND", QuickFixConstants.KIND_NON_CHECKER_INSTANCE_INSIDE_PROGRAM);
		manager.reportProblem(1, ElaborationDebugZone.FIRST_PASS, false,
			"NON_CHECKER_INSTANCE_INSIDE_PROGRAM: "
				+ "{0} instance ''{1}'' not allowed inside program",
			description, declaration, offsetStart, offsetEnd, line, attributes, instance.getHierarchyPath(),
			DVTStringUtil.toTitleCase(type), descrName);
	    }
	}
    }

    /**
     * Tells whether a repeated binding is treated as recurrence: always outside generate blocks, and
     * inside them only once the maximum generate recurrence depth is reached.
     */
    public static boolean testRecurrenceDepth(IRfInstanceElement description,
	    IRfNamedElement binding, ElementPath hierarchyPath, ELManager manager) {
	// An instance whose enclosing scope is not a block is always treated as recurrence when its
	// design repeats.
	if (!DesignUtils.isBlock(description.getEnclosingScope())
		|| manager.maxGenerateRecurrenceDepthReached(binding, hierarchyPath)) {
	    return true;
	}
	return false;
    }
}
