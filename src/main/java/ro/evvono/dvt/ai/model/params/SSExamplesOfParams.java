/*
 * Holds an examples type string and a maximum count, both read from the JSON into private fields;
 * equality and hash use both fields.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import ro.evvono.dvt.symbolcollector.SymbolQueryKey;

public class SSExamplesOfParams {
	
	@SerializedName("examplesType")
	private String examplesType;
	
	@SerializedName("maxNumberOfExamples")
	private int maxNumberOfExamples;
	
	
	@Override
	public int hashCode() {
		return Objects.hash(examplesType, maxNumberOfExamples);
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SSExamplesOfParams other = (SSExamplesOfParams) obj;
		if (!Objects.equals(examplesType, other.examplesType) || maxNumberOfExamples != other.maxNumberOfExamples)
			return false;
		return true;
	}
	
	
	public int getMaxNumberOfExamples() {
		return maxNumberOfExamples;
	}
	
	
	/**
	 * Converts the string with SymbolQueryKey.getEnumValue and returns the key only when it is
	 * non-null and isUvmSpecific() is true. Any other string yields null, so callers must check
	 * the result.
	 */
	public SymbolQueryKey getType() {
		final SymbolQueryKey queryKey = SymbolQueryKey.getEnumValue(examplesType);
		
		if (queryKey != null && queryKey.isUvmSpecific()) {
			return queryKey;
		} else {
			return null;
		}
	}
}
