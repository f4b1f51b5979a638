/*
 * Describes an isolation cell created from a cell name and power and ground pins, with setters for
 * enable, always-on, auxiliary and switchable pins, location, clamp, no-enable and pin groups.
 * None of the setters keeps state; only the nested PinGroup holds values.
 */
package ro.evvono.dvt.power.format;

import java.util.List;

public class DVTPFIsolationCellInfo {

	public DVTPFIsolationCellInfo(String cell, String power, String ground) {
	}

	public void setEnablePin(String enablePin) {
		
	}

	public void setAlwaysOnPins(List<String> alwaysOnPinsList) {
		
	}

	public void setAuxEnables(List<String> auxEnablesList) {
		
	}

	public void setSwitchableGroundPin(String switchableGroundPin) {
		
	}

	public void setSwitchablePowerPin(String switchablePowerPin) {
		
	}

	public void setNonDedicated(boolean isNonDedicated) {
		
	}

	public void setValidLocation(UPFValidLocation validLocation) {
		
	}

	public void setClampCell(UPFClampValue cellType) {
		
	}

	public enum UPFValidLocation {
		SOURCE, SINK, ON, OFF, ANY
	}
	
	public enum UPFNoEnableValue {
		HIGH, LOW, HOLD
	}
	
	public enum UPFClampValue {
		HIGH, LOW, UNDEFINED
	}
	
	/**
	 * Holds one input pin, output pin and enable signal together; the fields are package-visible,
	 * so code in this package can read them without the getters.
	 */
	public static class PinGroup{
		public PinGroup(String input, String output, String enable) {
			this.inputPin = input;
			this.outputPin = output;
			this.enableSignal = enable;
		}
		String inputPin;
		String outputPin;
		String enableSignal;
		public String getInputPin() {
			return inputPin;
		}
		public String getOutputPin() {
			return outputPin;
		}
		public String getEnableSignal() {
			return enableSignal;
		}
	}

	public void setPinGroups(List<PinGroup> pinGroupsList) {
		
	}

	public void setNoEnable(UPFNoEnableValue noEnableValue) {
		
	}
}
