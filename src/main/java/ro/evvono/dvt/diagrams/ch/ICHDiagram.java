/*
 * Describes a component-hierarchy diagram request that CHPhases consumes: its config, optional
 * focus component, depth, element wrapper and model. The defaults report explicit vif connections
 * as on, ignore both setters and return no model, so implementations override only what they
 * support.
 */
package ro.evvono.dvt.diagrams.ch;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public interface ICHDiagram extends DDiagram {
	LanguageKind getLanguageKind();
	
	int getDepth();
	
	CHConfig getConfig();
	
	void setComponent(CHUVMComponent component);
	
	CHUVMComponent getComponent();
	
	ICHDiagram getCopy(CHConfig config, int depth, boolean isGroupPortsAndInterfaces);
	
	default boolean isExplicitVifConnections() {
		return true;
	}
	
	default void setExplicitVifConnections(boolean isExplicitVifConnections) {
		
	}
	
	IDVTElementWrapper getWrapper();
	
	default void setGeneratedAfterElab(boolean isGeneratedAfterElab) {
		
	}
	
	default ICHModel getModel() {
		return null;
	}
	
}
