package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;

/**
 * One rule of a configuration; the default bodies below suit a rule with no local rules, no block
 * scope and no component specification.
 */
public interface IRfConfigurationRule extends IRfNamedElement {
	
	/**
	 * USE selects a design unit and LIBLIST selects the library search list; these are the two
	 * rule kinds passed to the configuration lookups.
	 */
	public enum ConfigKind {USE, LIBLIST}
	public enum ConfigCoverage {INSTANCE, CELL, DEFAULT, LIST, OTHERS, ALL};
	String COMMON_NAME = "RULE";
	

	ConfigCoverage getRuleCoverage();


	ConfigKind getRuleKind();
	
	// return simple list of names not elements, so as not to force element resolution
	List<Identifier> list();

	void setResolvedLiblist(List<IRfLibraryElement> resolvedUseValues);

	List<IRfLibraryElement> getResolvedLiblist();
	
	void setResolvedDesignMapping(IRfNamedElement design);
	IRfNamedElement getResolvedDesignMapping(ElementPath rhPath);

	ElementPath getElementDescription();
	
	
	// START interface for VLOG parameter overrides
	
	/**
	 * Returns the parameter overrides as a map [parameter name => expression] 
	 * @param noErr - if this value is false, then initial values of the parameters defined in the implicit defparam values
	 * which contain syntax errors will also be returned 
	 * @param noElabOperators - if this parameter is set to true, then this method will only look for parameter overrides 
	 * which are declared using the "normal" Verilog 2005 declaration syntax and will not look for parameter overrides with the 
	 * elaboration operators (e.g. #(<<...>>, #(<<run...>>, #[4] etc.) 
	 * @return a map parameterOverrideName => expressionOfParameterOverride for the current parameteOverrides,
	 * or null if there is no parameter override list   
	 */
	public Map<String, HidOperatorWrapper> getParameterOverrides(boolean noErr, boolean noElabOperators);
	
	// END interface for VLOG parameter overrides
	
	// START interface for VLOG hierarchical connections
	
	/**
	 * Returns the port connections as a list
	 * @param noErr - if this value is false, then port connections which contain syntax errors will also be returned 
	 * @param xContainsNames - this will hold a slot with the <b>true</b> value if the
	 * port connections are defined with an explicit list, separated by commas, and <b>false</b> otherwise
	 * @param resolveValues - if this function should attempt to resolve the value expressions (e.g. "this" to an actual field) 
	 */
    public List<HidOperatorWrapper> getPortConnections(boolean noErr, boolean xContainsNames, boolean resolveValues);
	
	// END interface for VLOG hierarchical connections
	
	
	/**
	 * Creates a string that will be set as name
	 * offset, virtualOffset, line - match the implicit defparam declaration
	 */
	public  static String getUniqueName(int offset, int virtualOffset, int line){
		// For offset 12, virtual offset 0 and line 3 this yields "__RULE@3:12:0__", so rules
		// declared at different positions get distinct names.
		return "__" + COMMON_NAME + "@" + line + ":" + offset + ":" + virtualOffset + "__";
	}
	

	default Collection<? extends IRfConfigurationRule> getLocalRules() { 
		return null;
	}

	
	default IRfDesignElement isValidForDesign(IRfDesignElement cell) { 
		return null;
	}

	
	default boolean isValidForIndex(int index, ELParamValues parameterValues, ELManager manager) { 
		return false;
	}
	

	default boolean isBlockRule() {
		return false;
	}
	

	/**
	 * Returns:
	 *  - the component if specification is a component name (verilog specs always has speccomp == null)
	 *  - null if spec is an instance path
	 */
	default IRfDesignElement getComponentElement() {
		return null;
	}

	
	/**
	 * Returns:
	 *  - one instance element for compName.instName specification
	 *  - more local instance elements for comp_name specification
	 *  - null if spec is an instance path
	 */
	default List<? extends IRfInstanceElement> getSpecificationInstances() {
		return null;
	}

	
	default void validate(boolean noErrors, boolean noElabOperators) {
	}

	
	default boolean isImplicit() {
		return false;
	}
}
