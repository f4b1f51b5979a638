package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a glob, a working directory, a kind string and a stats flag; the flag defaults to false
 * when absent.
 */
public class FindFilesParams {
	
	@SerializedName("glob")
	public String glob;
	
	@SerializedName("cwd")
	public String cwd;
	
	@SerializedName("kind")
	public String kind;
	
	@SerializedName("stats")
	public boolean stats;
}
