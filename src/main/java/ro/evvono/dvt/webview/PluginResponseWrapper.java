/*
 * Wraps a single result for Gson serialization under the JSON names "err" and "value".
 */
package ro.evvono.dvt.webview;

import com.google.gson.annotations.SerializedName;

public class PluginResponseWrapper<T> {
	/**
	 * err is always null, and Gson by default omits null fields, so it appears only when nulls are
	 * serialized.
	 */
	@SerializedName("err")
	public final Object err = null;
	
	@SerializedName("value")
	public final T value;
	
	private PluginResponseWrapper(T value) {
		this.value = value;
	}
	
	public static<T> PluginResponseWrapper<T> of(T value) {
		return new PluginResponseWrapper<T>(value);
	}
}
