package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ProblemsFromSelectedType;

/**
 * Chooses which problems to gather: error and warning flags, a count limit, a selection type enum,
 * and whether to include the problematic code. Absent flags read as false.
 */
public class SSProblemsFromSelectedParams {
	
	@SerializedName("includeErrors")
	public boolean includeErrors;
	
	@SerializedName("includeWarnings")
	public boolean includeWarnings;
	
	@SerializedName("maxNumberOfProblems")
	public int maxNumberOfProblems;
	
	@SerializedName("selectionType")
	public ProblemsFromSelectedType selectionType;
	
	@SerializedName("includeProblematicCode")
	public boolean includeProblematicCode;
}
