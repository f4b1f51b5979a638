/*
 * Holds a retention cell's name and defines the ActiveState levels used to describe its control
 * pins. ActiveState.from turns a parsed level string into a constant. When the text matches no
 * constant, it reports a power-format problem against the given file, line and command.
 */
package ro.evvono.dvt.power.format;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;

/**
 * 
 * Class holding the info of a retention cell
 *
 */
public class DVTPFRetentionCellInfo {

	private String name;

	public enum ActiveState{

		/**
		 * These lowercase names are what from compares against, so changing one changes which
		 * input text is accepted.
		 */
		HIGH("high"),
		LOW("low"),
		POSEDGE("posedge"), 
		NEGEDGE("negedge"); 

		private String name;
		private ActiveState(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		
		// reports an invalid value problem and returns null if no state matches the level
		public static ActiveState from(String level, DVTPFModel pfModel,
				String currParsedPfFile, int errorLine, String command) {
			// Matching ignores case and walks the constants in declared order, so "PosEdge" or
			// "POSEDGE" both give POSEDGE. A null level matches nothing, because equalsIgnoreCase
			// returns false for null.
			for (ActiveState state : ActiveState.values()) {
				if (state.getName().equalsIgnoreCase(level)) {
					return state;
				}
			}
			DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, level, command);
			return null;
		}
	}
	
	private static class CellFunction {
		String pin;
		ActiveState state;
		public CellFunction(String pin, ActiveState state) {
			super();
			this.pin = pin;
			this.state = state;
		}
	}
		
	public DVTPFRetentionCellInfo(String name, String powerPin, String groundPin) {
		super();
		this.name = name;
		setHoldCheck(new ArrayList<>());
		setAlwaysOnComponents(new ArrayList<IRfNamedElement>());
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public void setAlwaysOnPins(List<String> alwaysOnPins) {
		
	}

	public void setRestoreFunction(String pin, ActiveState state) {
		
	}

	public void setSaveFunction(String pin, ActiveState state) {
		
	}

	public void setRestoreCheck(String restoreCheck) {
		
	}

	public void setSaveCheck(String saveCheck) {
		
	}

	public void setRetentionCheck(String retentionCheck) {
		
	}

	public void setHoldCheck(List<String> holdCheck) {
		
	}

	public void setAlwaysOnComponents(List<IRfNamedElement> alwaysOnComponents) {
		
	}

	public void setSwitchablePowerPin(String switchablePowerPin) {
		
	}

	public void setSwitchableGroundPin(String switchableGroundPin) {
		
	}

	public void setClockPin(String clockPin) {
		
	}

}
