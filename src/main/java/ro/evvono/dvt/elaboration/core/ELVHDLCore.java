package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Contains VHDL specific logic for elaboration.
 */
public interface ELVHDLCore {
	/**
	 * Get component configuration rule.
	 *
	 * @param desc - the gate instance that we need to get the rule for. This can be null. If it's null we're looking
	 * only for the ALL rule
	 * @param descrComponent - component declaration description
	 * @param candidateRules - the rules to search in
	 * @return the configuration rule describing the binding for the instance, or null if no rule was found
	 */
	static IRfConfigurationRule getConfigurationRule(IRfInstanceElement desc, IRfDesignElement descrComponent,
			Collection<? extends IRfConfigurationRule> candidateRules)
	{
		// With a null component no rule can match, so even the ALL rule is not looked up.
		if (candidateRules == null || candidateRules.isEmpty() || descrComponent == null) {
			return null;
		}

		// Instances named by LIST rules seen so far; an OTHERS rule applies only to instances not
		// in here, so the order of candidateRules decides what OTHERS covers.
		final List<IRfInstanceElement> usedInstances = new ArrayList<>();

		for (IRfConfigurationRule rule : candidateRules) {
			// skip the block rules
			if (rule.isBlockRule()) {
				continue;
			}

			// skip the rules that do not correspond to the given component
			final IRfDesignElement computedComponent = rule.getComponentElement();
			if (!descrComponent.equals(computedComponent)) {
				continue;
			}

			switch (rule.getRuleCoverage()) {
				case LIST: {
					// skip instance specific rules that are not for the given instance
					if (desc == null) {
						// With a null instance only ALL rules can match.
						continue;
					}
					final List<? extends IRfInstanceElement> listInstances = rule.getSpecificationInstances();
					if (listInstances == null) {
						continue;
					}
					for (IRfInstanceElement listInstance : listInstances) {
						if (desc.equals(listInstance)) {
							return rule; // match
						} else {
							// Recorded even if a later rule matches, so a later OTHERS rule skips
							// this instance.
							usedInstances.add(listInstance);
						}
					}
					break;
				}

				case OTHERS:
					// Breaking out of the switch moves on to the next candidate rule.
					if (desc == null || usedInstances.contains(desc)) {
						// usable only for an instance not already covered by a LIST rule
						break;
					}
					// fall through to ALL
				case ALL:
					return rule; // match
				default:
			}
		}

		// no match
		return null;
	}

	// returns the block configuration rule that matches the given block and, for loop-generate blocks, the loop index
	static IRfConfigurationRule getBlockConfigurationRule(IRfBlockElement block, ELParamValues blockInstanceValues,
			ELParamValues values, ELManager manager, Collection<? extends IRfConfigurationRule> candidateRules)
	{
		if (block == null || candidateRules == null || candidateRules.isEmpty()) {
			return null;
		}

		for (IRfConfigurationRule candidateRule : candidateRules) {
			if (!candidateRule.isBlockRule()) {
				continue;
			}
			final IRfNamedElement blockSpecification = candidateRule.getResolvedDesignMapping(null);
			if (! (blockSpecification instanceof IRfBlockElement)) {
				continue;
			}
			if (block.equals(blockSpecification)) {
				// check if it is a loop-generate
				if (block.isLoopGenerate()) {
					// For a loop-generate block the rule must also accept the current index; a
					// rule for another index is skipped and later rules are tried.
					if (!matchLoopBlockWithIndex(candidateRule, blockInstanceValues, values, manager)) {
						continue;
					}
				}
				return candidateRule; // match
			}
		}

		// no match
		return null;
	}

	/**
	 * Checks whether the block configuration rule is valid for the index of the enclosing loop.
	 */
	static boolean matchLoopBlockWithIndex(IRfConfigurationRule configRuleBlock, ELParamValues blockInstanceValues,
			ELParamValues values, ELManager manager)
	{
		if (blockInstanceValues == null || blockInstanceValues.isEmpty()) {
			return false;
		}

		// Only the first entry is read; the loop index is taken to be the single value of the
		// block instance.
		final IELParamValue value = blockInstanceValues.getEntries().entrySet().iterator().next().getValue();
		// only bit vector values are used as loop index
		final DVTNumber valueNumber = value.getDVTNumber();

		// Non-bit-vector values give no index, so the rule never matches.
		if (!(valueNumber instanceof VlogBitVector)) {
			return false;
		}

		// it is an integer representation of our loop index
		final int indexValue = valueNumber.intValue();

		// the configuration rule must be valid and must match our index value
		return configRuleBlock.isValidForIndex(indexValue, values, manager);
	}

	static void computeConfigBinding(ELInstanceInContext instanceInContext, ELManager manager) {
		final ELInstance instance = instanceInContext.instance;
		final ELInstance context  = instanceInContext.context;

		final IRfInstanceElement description = instance.getDescription();
		final String assocTypeName = description.getAssociatedTypeName();

		// check if the instance corresponds to a component
		final IRfDesignElement componentCandidate = description.getVHDLPreElaborationDesign();
		final IRfDesignElement componentDesign = DesignUtils.isVHDLComponent(componentCandidate) ?
				componentCandidate : null;

		final IRfConfiguration  config       = context.getElaborationConfig();
		final ElementPath       instancePath = instance.getHierarchyPath();
		// these values may be used later for validation/binding computation
		IRfNamedElement  binding            = null;
		IRfConfigurationRule  configRule    = null; // null if binding not set from config
		Collection<? extends IRfConfigurationRule> childrenRules = null;
		// Implicit configurations have no explicit component rules, so the binding falls back to
		// the predefined gate or the liblist lookup.
		if (componentDesign != null && !(config instanceof DVTImplicitConfiguration)) {
			configRule = getConfigurationRule(description, componentDesign,
					context.getElaborationChildrenRules());
			if (configRule != null) {
				// Children rules are kept only when the binding comes from a configuration rule
				// and are passed on to validation.
				binding = configRule.getResolvedDesignMapping(instancePath);
				// check for children config
				childrenRules = ELUtils.computeChildrenRulesFromConfigRule(configRule);
			}
		}

		final ELLiblist liblist = ELUtils.computeLiblist(context, config);
		// Checked after the configuration lookup, so an empty liblist makes the instance
		// unresolved even when a configuration rule gave a binding.
		if (liblist == null || liblist.isEmpty()) {
			// can't get a match on an empty list

			// set the configuration and erase the previous binding
			instance.setElaborationConfig(config);
			instance.setBinding(ELConstants.UNRESOLVED_INSTANCE_TYPE);

			// report problem
			manager.reportProblemForElement(ElaborationDebugZone.FIRST_PASS, false,
					"INVALID_LIBLIST: Liblist is empty for ''{0}''", description, instancePath, description.getName());

			return;
		}

		// Order of precedence: configuration rule, then predefined gate, then liblist lookup.
		if (binding == null) {
			// no binding specified by configuration
			binding = description.getPredefinedGate();
		}
		if (binding == null) {
			IRfNamedElement contextBinding = context.getBinding(false);
			// The enclosing library of the parent's binding is passed so the lookup can take the
			// parent's library into account.
			final BindingRuleWrapper bindingRes = ELCore.getInstanceType(description, assocTypeName,
					instancePath, liblist, config, contextBinding != null ? contextBinding.getEnclosingLibrary() : null,
					ELUtils.isVHDL(description));
			if (bindingRes != null){
				binding   = bindingRes.design;
				configRule = bindingRes.rule;
			}
		}

		ELCore.validateConfigBinding(instance, context, description, binding, assocTypeName, liblist, config,
				configRule, childrenRules, instanceInContext.isUnderProgram(), instanceInContext.visited, manager);
	}
}
