package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Contains Verilog specific logic for elaboration.
 */
public interface ELVLOGCore {

	// return a configuration rule of a specific type for a given instance path or cell name
	static IRfConfigurationRule getConfigurationRule(IRfConfiguration configuration, IRfConfigurationRule.ConfigKind configKind,
			ElementPath instancePath, String instanceTypeName)
	{
		// check for instance rule first
		final IRfConfigurationRule instanceRule = configuration.getInstanceRule(configKind, instancePath);
		// Instance-path rules take precedence over cell rules for the same kind.
		if (instanceRule != null) {
			return instanceRule;
		}

		// check for cell rule
		final IRfConfigurationRule cellRule = configuration.getCellRule(configKind, instanceTypeName);
		return cellRule != null ? cellRule : null;
	}

	static void computeConfigBinding(ELInstanceInContext instanceInContext, ELManager manager)
	{
		final ELInstance instance = instanceInContext.instance;
		final ELInstance context  = instanceInContext.context;

		final IRfInstanceElement description = instance.getDescription();
		final String assocTypeName = description.getAssociatedTypeName();
		final IRfConfiguration  config       = context.getElaborationConfig();
		final ElementPath       instancePath = instance.getHierarchyPath();
		// these values may be used later for validation/binding computation
		ELLiblist liblist                  = null;
		IRfNamedElement  binding            = null;
		IRfConfigurationRule  configRule    = null;

		// A USE rule gives the binding directly; only when none matches is a LIBLIST rule looked
		// for, so both never apply together.
		if (config != null && !(config instanceof DVTImplicitConfiguration)) {
			// check for matching rule to get binding/liblist
			configRule = getConfigurationRule(config, IRfConfigurationRule.ConfigKind.USE, instancePath, assocTypeName);
			if (configRule != null) {
				binding = configRule.getResolvedDesignMapping(instancePath);
			} else {
				configRule = getConfigurationRule(config, IRfConfigurationRule.ConfigKind.LIBLIST, instancePath, assocTypeName);
				if (configRule != null) {
					// A liblist from a configuration rule replaces the default one computed below.
					liblist = ELLiblist.of(configRule. getResolvedLiblist(), true);
				}
			}
		}

		// if we didn't get the liblist from config get the regular/default one
		if (liblist == null) {
			liblist = ELUtils.computeLiblist(context, config);
		}

		// Checked even when a USE rule gave a binding, so an empty default liblist still makes the
		// instance unresolved.
		if (liblist == null || liblist.isEmpty()) {
			// can't get a match on an empty list

			// set the configuration and erase the previous binding
			instance.setElaborationConfig(config);
			instance.setBinding(ELConstants.UNRESOLVED_INSTANCE_TYPE);

			// report problem
			manager.reportProblemForElement(ElaborationDebugZone.FIRST_PASS, false,
					"INVALID_LIBLIST: Liblist is empty for ''{0}''", description, instance.getHierarchyPath(),
					description.getName());

			return;
		}

		if (binding == null) {
			// no binding specified by configuration
			binding = description.getPredefinedGate();
		}
		// When the configuration gave no binding, the lookup result's rule replaces configRule,
		// which may still hold a LIBLIST rule.
		if (binding == null) {
			IRfNamedElement contextBinding = context.getBinding(false);
			final BindingRuleWrapper bindingRes = ELCore.getInstanceType(
					description, assocTypeName, instancePath,
					liblist, config, contextBinding != null ? contextBinding.getEnclosingLibrary() : null,
					ELUtils.isVHDL(description));
			if (bindingRes != null) {
				binding = bindingRes.design;
				configRule = bindingRes.rule;
			}
		}

		// Verilog configurations pass no children rules.
		ELCore.validateConfigBinding(instance, context, description, binding,
				assocTypeName, liblist, config, configRule, null,
				instanceInContext.isUnderProgram(), instanceInContext.visited, manager);
	}

}
