/*
 * Holds the element names and exclude names of a retention list. Empty strings are dropped and a
 * null array becomes an empty one, so neither getter returns null.
 */
package ro.evvono.dvt.power.format;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class DVTPFRetentionListInfo {

	private String[] elements;
	private String[] excludeElements;
	
	public DVTPFRetentionListInfo(String[] elements, String[] excludeElements) {
		super();
		if(elements != null){
			// For example {"a", "", "b"} becomes {"a", "b"}.
			this.elements = Arrays.stream(elements).filter(e -> !e.isEmpty()).toArray(String[]::new);
		}else{
			this.elements = ArrayUtils.EMPTY_STRING_ARRAY;
		}
		
		if(excludeElements !=null){
			this.excludeElements = Arrays.stream(excludeElements).filter(e -> !e.isEmpty()).toArray(String[]::new);
		}else{
			this.excludeElements = ArrayUtils.EMPTY_STRING_ARRAY;
		}
	}

	/**
	 * @return the elements
	 */
	public String[] getElements() {
		return elements;
	}

	/**
	 * @return the excludeElements
	 */
	public String[] getExcludeElements() {
		return excludeElements;
	}
}
