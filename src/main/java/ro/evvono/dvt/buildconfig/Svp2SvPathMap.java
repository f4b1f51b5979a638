/*
 * Holds an ordered string-to-string mapping that is serializable and compares by its contents.
 * Backed by a LinkedHashMap, so keySet and toString follow first-insertion order, and put on an
 * existing key replaces the value without moving it.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Svp2SvPathMap implements Serializable{
	private static final long serialVersionUID = 1L;

	private Map<String, String> fMap = new LinkedHashMap<String, String>();


	@Override
	public String toString() {
		// Example: entries a->b then c->d print as "a={b}" and "c={d}" on separate lines, with no
		// trailing newline.
		if (fMap.isEmpty()) {
			return "No mapping";
		}

		StringBuilder sb = new StringBuilder();

		for (Iterator<String> iterator = fMap.keySet().iterator(); iterator
				.hasNext();) {
			String svp_prefix = iterator.next();
			sb.append(svp_prefix).append("=");
			sb.append("{");
			String rtl_prefix = fMap.get(svp_prefix);
			sb.append(rtl_prefix);
			sb.append("}");
			if (iterator.hasNext()) {
				sb.append("\n");
			}

		}

		return sb.toString();
	}

	/**
	 * Live view of the backing map's keys, in insertion order.
	 */
	public Set<String> keySet() {
		return fMap.keySet();
	}


	public String get(String key) {
		return fMap.get(key);
	}


	public void put(String key, String value) {
		fMap.put(key, value);
	}

	public boolean isEmpty() {
		return fMap.isEmpty();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality both depend only on the map contents, so equal instances hash alike.
		result = prime * result + ((fMap == null) ? 0 : fMap.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Svp2SvPathMap))
			return false;
		Svp2SvPathMap other = (Svp2SvPathMap) obj;
		if (fMap == null) {
			if (other.fMap != null)
				return false;
		} else if (!fMap.equals(other.fMap))
			return false;
		return true;
	}



}
