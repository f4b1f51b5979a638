/*
 * Settings for one exploratory run: the commands to execute, the target, part and filters, whether
 * to skip recompiled files, and the generated-waiver switch with its runtime and occurrence
 * values.
 */
package ro.evvono.dvt.exploratory;

import java.util.List;

/**
 * Provide the configuration for the current execution
 */
public interface IXPLConfig {

	List<BaseExplorationCommand> getCommandsList();
	void setCommandsList(List<BaseExplorationCommand> commandsList);
	
	String getTarget();
	void setTarget(String target);
	
	String getPart();

	void setPart(String part);
	
	String getFilters();
	void setFilters(String filters);
	
	boolean isSkipRecompiledFiles();
	void setSkipRecompiledFiles(boolean skipRecompiledFiles);
	  
	/**
	 * When this returns false, dumpGeneratedWaivers writes no file.
	 */
	boolean isGeneratedWaiversEnabled();
	int getGeneratedWaiverRuntime();
	int getGeneratedWaiverOccurrences();
	
	void setGeneratedWaiversSpecifications(int runtime, int occurrences);
}
