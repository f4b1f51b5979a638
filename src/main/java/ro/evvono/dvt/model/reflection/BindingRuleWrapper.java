/*
 * Pairs a configuration rule with the design element it maps to; fromRule resolves the design
 * under a prefix path, while fromDesign wraps a design alone with a null rule.
 */
package ro.evvono.dvt.model.reflection;

/**
 * Stores a reference to a resolved {@link IRfConfigurationRule} instance and a
 * resolved Design element.
 */
public class BindingRuleWrapper {
	public final IRfNamedElement design;
	public final IRfConfigurationRule rule;

	private BindingRuleWrapper(IRfNamedElement elaboratedDesign, IRfConfigurationRule rule) {
		this.design = elaboratedDesign;
		this.rule = rule;
	}

	public static BindingRuleWrapper fromRule(IRfConfigurationRule rule, ElementPath prefixPath) {
		// A null rule gives null instead of a wrapper.
		if (rule == null)
			return null;
		IRfNamedElement elaboratedDesign = rule.getResolvedDesignMapping(prefixPath);
		return new BindingRuleWrapper(elaboratedDesign, rule);
	}

	public static BindingRuleWrapper fromDesign(IRfNamedElement elaboratedDesign) {
		return new BindingRuleWrapper(elaboratedDesign, null);
	}
}
