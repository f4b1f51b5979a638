package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Value of a directive that takes one or more constants of an enum (+name+A+B). Occurrences add
 * to the values gathered so far; the enum type gives the allowed names.
 */
public class AdditiveValueEnumList<E extends Enum<E>> implements Serializable, Iterable<E> {

	private static final long serialVersionUID = 1L;

	private final List<E> fData;

	private final Class<E> fType;

	public AdditiveValueEnumList(Class<E> type) {
		fType = type;
		// The list is immutable, so a value built from the type alone stays empty.
		fData = Collections.emptyList();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AdditiveValueEnumList(List<Enum> values, Class type) {
		fType = type;
		List<E> data = new ArrayList<E>();
		for (Enum value : values) {
			data.add((E) value);
		}
		fData = Collections.unmodifiableList(data);
	}

	public List<E> getData() {
		return fData;
	}

	public Class<E> getType() {
		return fType;
	}

	public int length() {
		return fData.size();
	}

	/**
	 * The names a directive of this kind accepts, comma separated.
	 */
	public String getPossibleValues() {
		return DVTStringUtil.join(fType.getEnumConstants(), ", ");
	}

	@Override
	public Iterator<E> iterator() {
		return fData.iterator();
	}

	@Override
	public String toString() {
		return DVTStringUtil.join(fData.toArray(), "+");
	}

	@Override
	public int hashCode() {
		// Two empty lists of different enum types hash alike but are not equal, because equals
		// also compares the type by identity.
		return fData.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AdditiveValueEnumList && fType == ((AdditiveValueEnumList<?>) obj).fType
				&& fData.equals(((AdditiveValueEnumList<?>) obj).fData);
	}
}
