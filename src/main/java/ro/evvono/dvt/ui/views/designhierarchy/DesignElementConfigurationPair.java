/*
 * Pairs a design element with an optional configuration. Missing parts are reported as placeholder
 * names rather than null: "DEFAULT_CONFIG" when there is no configuration and "[null]" when there
 * is no element. getElement returns the raw element, which may be null.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDesignElement;

public class DesignElementConfigurationPair {

	private final IRfDesignElement element;
	private final IRfConfiguration configuration;
	
	public DesignElementConfigurationPair(IRfDesignElement element, IRfConfiguration configuration){
		this.element = element;
		this.configuration = configuration;
	}
	
	public String getConfigurationName(){
		if(configuration==null)
			return "DEFAULT_CONFIG";
		return configuration.getName();
	}
	
	public String getElementName(){
		if(element==null)
			return "[null]";
		return element.getName();
	}
	
	public IRfDesignElement getElement(){
		return element;
	}
}
