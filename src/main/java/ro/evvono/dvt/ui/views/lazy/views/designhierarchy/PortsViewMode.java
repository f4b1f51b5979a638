package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

/**
 * Describes the possible modes to show ports in Design Hierarchy view
 */
public enum PortsViewMode {
	HIDE("Hide Ports"),BELOW("Show Ports Below"),RIGHT("Show Ports to the Right");
	
	/**
	 * The label is shown in the GUI and is fixed per constant by the constructor.
	 */
	private String label;
	private PortsViewMode(String label){
		this.label = label;
	}
	
	/**
	 * Returns a label for the GUI
	 */
	public String getLabel(){
		return label;
	}
}
