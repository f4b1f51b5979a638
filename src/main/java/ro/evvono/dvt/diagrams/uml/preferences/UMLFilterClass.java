/*
 * A class-name filter entry: a name pattern plus a withDescendants flag, with a text form and a
 * lazily compiled regular expression. In the name, '*' matches any run of characters, while '.'
 * and every other character match literally. A single entry serializes as flag+name, a list joins
 * entries with '#', and the read methods reverse both forms. Static methods supply the built-in
 * include and exclude lists for architecture and sequence diagrams in a fixed order.
 */
package ro.evvono.dvt.diagrams.uml.preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UMLFilterClass {
	private static final String fieldSeparator = "+";
	private static final String classSeparator = "#";

	/**
	 * Maps each special name character to the regex text it becomes; every other character is
	 * quoted literally.
	 */
	private static Map<Character, String> customReplaces = new HashMap<>();
	static {
		customReplaces.put('.', Pattern.quote("."));
		customReplaces.put('*', ".*");
	}

	public final String name;
	public final boolean withDescendants;

	/**
	 * Built on the first getPattern call and then reused, since name is final.
	 */
	private Pattern pattern;

	@SuppressWarnings("serial")
	public static class InvalidStringRepresentationException extends Exception {}

	public UMLFilterClass(String name, boolean withDescendants) {
		// Rejects an empty name; a null name fails with NullPointerException at length().
		if (name.length() == 0) {
			throw new IllegalArgumentException("Empty name");
		}
		this.name = name;
		this.withDescendants = withDescendants;
	}

	public Pattern getPattern() {
		if (pattern==null) {
			StringBuilder sb = new StringBuilder();
			
			// Each pass quotes the text up to the nearest special character and appends that
			// character's replacement. Setting i=j plus the loop increment then skips past it. For
			// "*.type_id": the pass at 0 quotes "" and adds ".*", the pass at 1 quotes "" and adds
			// the quoted ".", and the pass at 2 quotes "type_id" and ends.
			for (int i = 0; i < name.length(); i++) {
				int j = name.length();
				
				// Keeps the smallest index of any special character, so the map's iteration order
				// does not matter.
				for (char c : customReplaces.keySet()) {
					int x = name.indexOf(c, i);
					if (x != -1 && x < j) {
						j = x;
					}
				}
				
				sb.append(Pattern.quote(name.substring(i, j)));
				
				if (j < name.length()) {
					sb.append(customReplaces.get(name.charAt(j)));
				}
				
				i = j;
			}
			
			pattern = Pattern.compile(sb.toString());
		}		
		
		return pattern;
	}

	@Override
	public String toString() {
		// For example, name vmm* with descendants becomes "true+vmm*".
		return String.valueOf(withDescendants) + fieldSeparator + name;
	}
	
	public static UMLFilterClass readClassFromString(String str) throws InvalidStringRepresentationException {
		// A name containing '+' splits into more than two parts and is rejected. Boolean.valueOf
		// turns any flag text other than "true", ignoring case, into false.
		String[] items = str.split(Pattern.quote(fieldSeparator));
		if (items.length!=2) {
			throw new InvalidStringRepresentationException();
		}
		return new UMLFilterClass(items[1], Boolean.valueOf(items[0]));
	}
	
	public static String toString(Collection<UMLFilterClass> items) {
		StringBuilder result = new StringBuilder();
		
		// Separators go only between entries, so an empty collection gives an empty string.
		boolean first = true;
		for (UMLFilterClass item:items) {
			if (first) {
				first = false;
			} else {
				result.append(classSeparator);
			}
			result.append(item.toString());
		}
		
		return result.toString();
	}
	
	public static Collection<UMLFilterClass> readClassesFromString(String str) throws InvalidStringRepresentationException {
		// Empty pieces are skipped, so an empty input gives an empty collection; one malformed
		// piece throws and discards the whole read.
		String[] classStrings = str.split(Pattern.quote(classSeparator));
		
		Collection<UMLFilterClass> result = new ArrayList<>(classStrings.length);
		
		for (String s : classStrings) {
			if (s.isEmpty()) {
				continue;
			} else {
				result.add(readClassFromString(s));
			}
		}
		
		return result;
	}

	/**
	 * Entries come out in the map's iteration order; the default-list callers pass a LinkedHashMap
	 * so their lists keep the order written.
	 */
	private static Collection<UMLFilterClass> make(Map<String, Boolean> namesAndDescendants) {
		Collection<UMLFilterClass> result = new ArrayList<>(namesAndDescendants.size());
		
		for (Map.Entry<String, Boolean> e : namesAndDescendants.entrySet()) {
			result.add(new UMLFilterClass(e.getKey(), e.getValue()));
		}
		
		return result;
	}
	
	/**
	 * Each key is a name pattern and each value is that entry's withDescendants flag.
	 */
	public static Collection<UMLFilterClass> getDefaultArchIncludes() {
		Map<String, Boolean> map = new LinkedHashMap<>();
		
		map.put("uvm_pkg::uvm*", true);
		map.put("ovm_pkg::ovm*", true);
		
		map.put("main::uvm*", true);
		map.put("main::ovm*", true);
		
		map.put("*::vmm*", true);
		map.put("vmm*", true);
		
		return make(map);
	}

	public static Collection<UMLFilterClass> getDefaultArchExcludes() {
		Map<String, Boolean> map = new LinkedHashMap<>();
		
		map.put("uvm_pkg::*", false);
		map.put("uvm_pkg::uvm_sequence", true);
		map.put("uvm_pkg::uvm_test", true);
		map.put("uvm_pkg::uvm_reg", true);
		
		map.put("ovm_pkg::*", false);
		map.put("*.type_id", false);
		map.put("ovm_pkg::ovm_sequence", true);
		map.put("ovm_pkg::ovm_test", true);
		
		map.put("main::uvm*", false);
		map.put("main::ovm*", false);
		
		map.put("*::vmm*", false);
		map.put("vmm*", false);
		
		map.put("*::vmm_data", true);
		map.put("vmm_data", true);
		
		map.put("*::vmm*scenario*", true);
		map.put("vmm*scenario*", true);
		
		return make(map);
	}
	
	public static Collection<UMLFilterClass> getDefaultSeqIncludes() {
		Map<String, Boolean> map = new LinkedHashMap<>();
		
		map.put("uvm_pkg::uvm_sequence", true);
		map.put("ovm_pkg::ovm_sequence", true);
		map.put("*::any_sequence", true);
		
		map.put("*::vmm_data", true);
		map.put("vmm_data", true);
		
		map.put("*::vmm*scenario*", true);
		map.put("vmm*scenario*", true);
		
		return make(map);
	}

	public static Collection<UMLFilterClass> getDefaultSeqExcludes() {
		Map<String, Boolean> map = new LinkedHashMap<>();
		
		map.put("uvm_pkg::*", false);
		map.put("ovm_pkg::*", false);
		map.put("*.type_id", false);
		map.put("*::any_sequence", false);
		
		map.put("*::vmm*", false);
		map.put("vmm*", false);
		
		map.put("*::vmm*scenario*", false);
		map.put("vmm*scenario*", false);
		
		return make(map);
	}
}
