package ro.evvono.dvt.specador.templates;

import java.util.List;

/**
 * Template view of an always block or process.
 */
public interface IAlwaysBlockWrapper extends IFreeMarkerWrapper {
	public boolean containsFSMDiagrams();
	
	/**
	 * 
	 * @return a neutral value (generic for HDL/VHDL/SV)
	 */
	public String getType();
	
	/**
	 * 
	 * @return the FSM diagram names associated to this always block
	 * @see getName / getInstanceName
	 */
	public List<String> getFSMDiagrams();
}
