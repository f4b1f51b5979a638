/*
 * Records one power switch: its name, the file and line range of the command that declared it, and
 * up to four supply ports (input, output, control, acknowledge) attached later through setters.
 * Each setter ignores null, so a set port can be replaced but never cleared, and a getter returns
 * null only while its port was never set.
 */
package ro.evvono.dvt.power.format.upf;

public class DVTUPFPowerSwitchInfo {

	/** name of the power switch */
	private String powerSwitchName;
	/** the input_supply_port */
	private DVTUPFSupplyPortInfo inputPort;
	/** the output_supply_port */
	private DVTUPFSupplyPortInfo outputPort;
	/** the control_port */
	private DVTUPFSupplyPortInfo controlPort;
	/** the acknowledge_port */
	private DVTUPFSupplyPortInfo ackPort;

	/** command file path */
	private String filePath;
	/** command start line */
	private int startLine;
	/** command end line */
	private int endLine;

	/**
	 * Only the name and source location are fixed here; none of them has a setter, and all ports
	 * start unset.
	 */
	public DVTUPFPowerSwitchInfo(String powerSwitchName, String filePath,
			int startLine, int endLine) {
		this.powerSwitchName = powerSwitchName;
		this.filePath = filePath;
		this.startLine = startLine;
		this.endLine = endLine;
	}

	public String getName() {
		return powerSwitchName;
	}

	public DVTUPFSupplyPortInfo getInputPort() {
		return inputPort;
	}

	public void setInputPort(DVTUPFSupplyPortInfo inputPort) {
		// A null argument keeps any earlier input port instead of erasing it.
		if (inputPort == null)
			return;

		this.inputPort = inputPort;
	}

	public DVTUPFSupplyPortInfo getOutputPort() {
		return outputPort;
	}

	public void setOutputPort(DVTUPFSupplyPortInfo outputPort) {
		if (outputPort == null)
			return;
		this.outputPort = outputPort;
	}

	public DVTUPFSupplyPortInfo getControlPort() {
		return controlPort;
	}

	public void setControlPort(DVTUPFSupplyPortInfo controlPort) {
		if (controlPort == null)
			return;
		this.controlPort = controlPort;
	}

	public DVTUPFSupplyPortInfo getAckPort() {
		return ackPort;
	}

	public void setAckPort(DVTUPFSupplyPortInfo ackPort) {
		if (ackPort == null)
			return;
		this.ackPort = ackPort;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

}
