/*
 * Classifies a match as port, signal or none; toString gives its label, empty for NO_MATCH.
 */
package ro.evvono.dvt.ui.search;

public enum PortSignalEnum {	
	NO_MATCH, 
	PORT_MATCH, 
	SIGNAL_MATCH; 
	
	public boolean matches(){
		return (this == NO_MATCH)? false: true;
	}

	public String toString(){
		if (this == PORT_MATCH)
			return "port";
		if (this == SIGNAL_MATCH)
			return "signal";
		return "";
	}

}
