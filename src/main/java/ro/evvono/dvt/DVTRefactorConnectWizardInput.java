/*
 * Holds the Verilog and VHDL values for a connect operation (two port names, a parent signal, a
 * signal type and a width), each starting from a default and replaced as a group by the matching
 * update method, or singly for type and width through the setters.
 */
package ro.evvono.dvt;

/**
 * Represents the dialog input populated by the Refactor>>Connect wizard.
 *
 */
public class DVTRefactorConnectWizardInput
{
	// the user input from the wizard pages
	private String vlogOutputPortName = "out_port";
	private String vlogInputPortName = "in_port";
	private String vlogParentSignal = "connect_root";
	private String vlogSignalType = "wire";
	/**
	 * Width starts empty in both languages and is never checked or converted here.
	 */
	private String vlogSignalWidth = "";
	private String vhdlOutputPortName = "out_port";
	private String vhdlInputPortName = "in_port";
	private String vhdlParentSignal = "connect_root";
	/**
	 * Only the signal type default differs between the two languages.
	 */
	private String vhdlSignalType = "std_logic";
	private String vhdlSignalWidth = "";

	/**
	 * Replaces all five Verilog values without touching the VHDL ones; arguments are stored
	 * unchecked, so a null or empty string overwrites the default.
	 */
	public void updateVlogConnectInput(String vlogOutputPortName, String vlogInputPortName, String vlogParentSignal,
		String vlogSignalType, String vlogSignalWidth)
	{
		this.vlogOutputPortName = vlogOutputPortName;
		this.vlogInputPortName = vlogInputPortName;
		this.vlogParentSignal = vlogParentSignal;
		this.vlogSignalType = vlogSignalType;
		this.vlogSignalWidth = vlogSignalWidth;
	}

	/**
	 * The two groups are independent, so a caller can update only the language it needs.
	 */
	public void updateVhdlConnectInput(String vhdlOutputPortName, String vhdlInputPortName, String vhdlParentSignal,
		String vhdlSignalType, String vhdlSignalWidth)
	{
		this.vhdlOutputPortName = vhdlOutputPortName;
		this.vhdlInputPortName = vhdlInputPortName;
		this.vhdlParentSignal = vhdlParentSignal;
		this.vhdlSignalType = vhdlSignalType;
		this.vhdlSignalWidth = vhdlSignalWidth;
	}
	
	public String getVlogOutputPortName() 
	{
		return vlogOutputPortName;
	}
	
	public String getVlogInputPortName() 
	{
		return vlogInputPortName;
	}
	
	public String getVlogParentSignal() 
	{
		return vlogParentSignal;
	}
	
	public String getVlogSignalType() 
	{
		return vlogSignalType;
	}
	
	/**
	 * Type and width have setters, while port names and parent signal change only through the
	 * update methods.
	 */
	public void setVlogSignalType(String vlogSignalType) 
	{
		this.vlogSignalType = vlogSignalType;
	}
	
	public String getVlogSignalWidth() 
	{
		return vlogSignalWidth;
	}
	
	public void setVlogSignalWidth(String vlogSignalWidth) 
	{
		this.vlogSignalWidth = vlogSignalWidth;
	}
	
	public String getVhdlOutputPortName() 
	{
		return vhdlOutputPortName;
	}
	
	public String getVhdlInputPortName() 
	{
		return vhdlInputPortName;
	}
	
	public String getVhdlParentSignal() 
	{
		return vhdlParentSignal;
	}
	
	public String getVhdlSignalType() 
	{
		return vhdlSignalType;
	}
	
	public void setVhdlSignalType(String vhdlSignalType) 
	{
		this.vhdlSignalType = vhdlSignalType;
	}
	
	public String getVhdlSignalWidth() 
	{
		return vhdlSignalWidth;
	}
	
	public void setVhdlSignalWidth(String vhdlSignalWidth) 
	{
		this.vhdlSignalWidth = vhdlSignalWidth;
	}
}
