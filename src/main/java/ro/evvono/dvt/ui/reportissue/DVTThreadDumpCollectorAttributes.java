/*
 * Maps profile attributes to intervals in milliseconds, where ALL matches every attribute and
 * supplies the fallback interval.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DVTThreadDumpCollectorAttributes implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_PERIOD_MS = 500;
	
	public enum DVTProfileAttribute {
		VLOG_RI,
		VLOG_RC,
		VLOG_RD,
		VLOG_US,
		VLOG_EP,
		VLOG_CP,
		ELAB,
		UNEL,
		VHDL_RU,
		VHDL_RT,
		VHDL_RD,
		VHDL_US,
		VHDL_USBD,
		VHDL_CP,
		ALL
	}
	
	private Map<DVTProfileAttribute, Integer> fAttributes;
	
	/**
	 * True for any attribute once ALL is present.
	 */
	public boolean hasAttribute(final DVTProfileAttribute attrib) {
		if (fAttributes.containsKey(DVTProfileAttribute.ALL) ||
				fAttributes.containsKey(attrib)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tries the specific key, then ALL, then 500; with {ELAB=100, ALL=200}, ELAB gives 100, UNEL
	 * gives 200 and an empty map gives 500.
	 */
	public int getInterval(final DVTProfileAttribute key) {
		if (fAttributes.containsKey(key)) {
			return fAttributes.get(key);
		} else if (fAttributes.containsKey(DVTProfileAttribute.ALL)) {
			return fAttributes.get(DVTProfileAttribute.ALL);
		}
		return DEFAULT_PERIOD_MS;
	}
	
	public DVTThreadDumpCollectorAttributes() {
		fAttributes = new EnumMap<>(DVTProfileAttribute.class);
	}
	
	/**
	 * Adding a key again replaces its earlier value.
	 */
	public void addAttribute(final DVTProfileAttribute attrib, final int value) {
		fAttributes.put(attrib, value);
	}
	
	public boolean isEmpty() {
		if (fAttributes == null || fAttributes.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * EnumMap iterates in declaration order, for example "ELAB@100ms, ALL@200ms".
	 */
	@Override
	public String toString() {
		if (fAttributes == null || fAttributes.isEmpty()) {
			return "none";
		}
		return fAttributes.entrySet().stream()
				.map(e -> e.getKey()+"@"+e.getValue()+"ms")
				.collect(Collectors.joining(", "));
	}
	
	/**
	 * Both hashCode and equals depend only on the map contents.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fAttributes == null) ? 0 : fAttributes.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof DVTThreadDumpCollectorAttributes)) {
			return false;
		}
		
		DVTThreadDumpCollectorAttributes other = (DVTThreadDumpCollectorAttributes) obj;
		if (fAttributes == null) {
			if (other.fAttributes != null) {
				return false;
			}
		} else if (!fAttributes.equals(other.fAttributes)) {
			return false;
		}
		
		return true;
	}
	
}
