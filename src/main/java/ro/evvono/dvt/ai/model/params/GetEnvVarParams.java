package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * The Java field variable maps to the JSON key var, so renaming the field does not change the wire
 * format.
 */
public class GetEnvVarParams {
	
	@SerializedName("var")
	public String variable;
}
