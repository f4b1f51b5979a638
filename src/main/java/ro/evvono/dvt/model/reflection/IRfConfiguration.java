package ro.evvono.dvt.model.reflection;

import java.util.List;
import java.util.Set;

/**
 * Configuration that maps instances and cells to libraries and designs; the default lookups return
 * null, meaning no rule applies.
 */
public interface IRfConfiguration extends IRfConstantsHolderElement {
	/**
	 * Name given to the configuration used when none is declared.
	 */
	String DEFAULT_CONFIG_NAME = "DEFAULT_CONFIG";
		

	List<IRfDesignElement> getDesignTops();

	
	IRfDesignElement getFirstDesignTop();


	List<IRfLibraryElement> getDefaultLiblist();
		

	/** 
	 * For VHDL:
	 * 	required ElementPath members: FullName or FullInstancePath; can be one of them or both
	 * 	optional ElementPath member : FullLibraryCellName
	 * 
	 * For Verilog: 
	 * 	Required ElementPath members: FullInstancePath
	 * 	Optional ElementPath members: Layer (if present only instances at that layer will be found)
	 */
	default IRfConfigurationRule getInstanceRule(IRfConfigurationRule.ConfigKind ruleType, ElementPath searchedElementPath) {
		// Null means no instance rule matches, so callers fall back to the cell rules or the
		// default liblist.
		return null;
	}
	

	default IRfConfigurationRule getCellRule(IRfConfigurationRule.ConfigKind ruleType, String libraryName) {
		return null;
	}
	

	default IRfConfigurationRule getCellRule(IRfLibraryElement libraryElement, String cellName) {
		return null;
	}	

	
	/**
	 * A dummy configuration carries no rules of its own, so the rule lookups on it give nothing.
	 */
	boolean isDummyConfig();

	
	default IRfConfigurationRule getSelectedBlockConfigRule() {
		return null;
	}

	
	default boolean hasRelevantPathPrefix(ElementPath instancePrefix) {
		return false;
	}

	
	/**
	 * Null means no liblist path applies to this descriptor.
	 */
	default ElementPath getRelevantLiblistPath(ElementPath fullDescriptorPath, Set<ElementPath> expandInstances) {
		return null;
	}

	
	default void resolveConfiguration(IRfSingleLangProject rfProject) {
	}

	
	default void setDefaultLiblist(List<IRfLibraryElement> defaultLiblist) {		
	}
	

	/**
	 * Null means the instance has no configuration of its own.
	 */
	default IRfConfiguration getRelativeConfig(ElementPath instanceMemberName) {
		return null;
	}
}
