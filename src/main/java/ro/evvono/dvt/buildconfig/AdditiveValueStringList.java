package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Value of a string list directive that can be replaced (+name+a+b), extended (+name_add+a) or
 * cleared (+name_clear). The data list is copied on construction and never changed afterwards.
 */
public class AdditiveValueStringList implements Serializable, Iterable<String> {

	private static final long serialVersionUID = 1L;

	private final List<String> fData;

	public AdditiveValueStringList(String... values) {
		// Copying matters because Arrays.asList writes through to the caller's array. No arguments
		// give an empty list.
		fData = Collections.unmodifiableList(new ArrayList<String>(Arrays.asList(values)));
	}

	public AdditiveValueStringList(List<String> values) {
		// The copy keeps later changes to the caller's list out of this value.
		fData = Collections.unmodifiableList(new ArrayList<String>(values));
	}

	public List<String> getData() {
		return fData;
	}

	public String[] toArray() {
		// Each call returns a new array, so callers may change it freely.
		return fData.toArray(new String[fData.size()]);
	}

	@Override
	public Iterator<String> iterator() {
		return fData.iterator();
	}

	public int length() {
		return fData.size();
	}

	@Override
	public String toString() {
		// The directive name is not included: ["a", "b"] gives "a+b".
		return String.join("+", fData);
	}

	@Override
	public int hashCode() {
		return fData.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AdditiveValueStringList && fData.equals(((AdditiveValueStringList) obj).fData);
	}
}
