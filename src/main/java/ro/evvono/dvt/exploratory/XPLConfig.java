/*
 * Holds the settings of one exploration run: the commands to execute, target, part, path filters,
 * the skip-recompiled flag and the thresholds for generated waivers. Each value is stored by a
 * setter and returned unchanged by its getter.
 */
package ro.evvono.dvt.exploratory;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration master file for exploratory activities
 */
public class XPLConfig implements IXPLConfig {

	private List<BaseExplorationCommand> commandsList;
	private String target;
	private String part;
	private String filters;
	/**
	 * False until setGeneratedWaiversSpecifications is called, and no method sets it back to
	 * false.
	 */
	private boolean isGeneratedWaiversEnable;
		
	/**
	 * Maximum number of milliseconds that a run is allowed to take for it to be found as good.
	 */
	private int generatedWaiverRuntime;
	/**
	 * Number of occurrences after which to generate an exploratory waiver. 
	 */
	private int generatedWaiversOccurrences;
	
	private boolean skipRecompiledFiles;
	
	public XPLConfig() {
		commandsList = new ArrayList<BaseExplorationCommand>();
	}
	
	@Override
	public List<BaseExplorationCommand> getCommandsList() {
		return commandsList;
	}

	@Override
	public void setCommandsList(List<BaseExplorationCommand> newCommandsList) {
		// Stores the given list reference itself, replacing the empty list made in the
		// constructor.
		commandsList = newCommandsList;
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public void setTarget(String newTarget) {
		target = newTarget;
	}

	@Override
	public String getPart() {
		return part;
	}

	@Override
	public void setPart(String newPart) {
		part = newPart;
	}

	@Override
	public String getFilters() {
		return filters;
	}

	@Override
	public void setFilters(String newFilters) {
		filters = newFilters;
	}
	
	@Override
	public void setSkipRecompiledFiles(boolean newSkipRecompiledFiles) {
		skipRecompiledFiles = newSkipRecompiledFiles;
	}
	
	@Override
	public boolean isSkipRecompiledFiles() {
		return skipRecompiledFiles;
	}

	@Override
	public boolean isGeneratedWaiversEnabled() {
		return isGeneratedWaiversEnable;
	}
	
	@Override
	public int getGeneratedWaiverRuntime() {
		return generatedWaiverRuntime;
	}
	
	@Override
	public int getGeneratedWaiverOccurrences() {
		return generatedWaiversOccurrences;
	}
	
	@Override
	public void setGeneratedWaiversSpecifications(int maxRuntime, int minFrequency) {
		// The flag and both thresholds are set together, so the thresholds are meaningful only
		// when isGeneratedWaiversEnabled returns true; otherwise both stay at zero.
		isGeneratedWaiversEnable = true;
		generatedWaiverRuntime = maxRuntime;
		generatedWaiversOccurrences = minFrequency;
	}
	
}
