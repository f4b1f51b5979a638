/*
 * Holds process-wide caches, reached through the single INSTANCE constant, for values derived from
 * model elements: per-module time scales, named implicit numbers, decimal character widths by sign
 * and size, member flags, clocking-block and event-control operators, CSP name mappings and
 * per-project simulator objects. Callers look a value up with a getter and, on a miss, compute it
 * and store it with the matching put or set method. clearCache empties every map except the
 * simulator one. The time-scale and implicit-number maps are concurrent maps; the identity maps
 * match keys by reference, not by equals.
 */
package ro.evvono.dvt.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public enum XGlobalCache {
	INSTANCE; // don't remove this one!
	
	
	/**
	 * Key for cachedNumOfChars10 that pairs signedness with bit width; equals and hashCode both
	 * use only these two fields, so two keys built from the same pair find the same entry.
	 */
	private static class Attributes {
		
		private boolean hasSign;
		private int size;
		
		public Attributes(boolean hasSign, int size) {
			this.hasSign = hasSign;
			this.size = size;
		}
	
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
			result = prime * result + (hasSign ? 1231 : 1237);
			result = prime * result + size;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Attributes other = (Attributes) obj;
			if (hasSign != other.hasSign)
				return false;
			if (size != other.size)
				return false;
			return true;
		}
	
	}

	/**
	 * Derives powers of ten from two exponents: unit is 10^unitExponent, scale is 10^scaleExponent
	 * and precision is 10^(unitExponent - scaleExponent); for DEFAULT_TIME_SCALE (6, 0) that gives
	 * unit 1000000, scale 1 and precision 1000000.
	 */
	public static class TimeScale {
		public static final TimeScale DEFAULT_TIME_SCALE = new TimeScale(6, 0);

		public BigDecimal unit;
		public BigDecimal scale;
		public BigDecimal precision;
		
		public int unitExponent;
		public int scaleExponent;
		
		public TimeScale(int unitExponent, int scaleExponent) {
			this.unitExponent = unitExponent;
			this.scaleExponent = scaleExponent;
			// Math.pow works in double before conversion, so a negative exponent such as -3 gives
			// 0.001 rather than failing.
			this.unit = BigDecimal.valueOf(Math.pow(10, unitExponent));
			this.scale = BigDecimal.valueOf(Math.pow(10, scaleExponent));
			this.precision = BigDecimal.valueOf(Math.pow(10, getPrecision()));
		}
		
		public int getPrecision() {
			return unitExponent - scaleExponent;
		}
	}

	/**
	 * TimeScale cache per module
	 */
	private final Map<IRfNamedElement, TimeScale> cachedTimeScales = new ConcurrentHashMap<>();
	/**
	 * implicit numbers cache per name
	 */
	private final Map<String, DVTNumber> cachedImplicitNumbers = new ConcurrentHashMap<>();
	
	/**
	 * number of decimal characters cache per sign and size
	 */
	private final Map<Attributes, Integer> cachedNumOfChars10 = new HashMap<>();
	
	/**
	 * HasMembers cache
	 */
	private final Map<IRfNamedElement, Boolean> cachedHasMembers = new IdentityHashMap<>();
	
	/**
	 * IXSim cache per project
	 */
	private final Map<IProject, IXSim> cachedXSimMap = new IdentityHashMap<>();
	
	
	/**
	 * EventControl cache per ClockingBlockElement
	 */
	private final Map<IRfClockingBlockElement, HidOperator> cachedCBEventControl = new IdentityHashMap<>();
	
	/**
	 * Spirit CSP cache names
	 */
	private final Map<String, String> cachedCspNames = new HashMap<>();
	
	/**
	 * EventControls cache per HidOperator
	 */
	private final Map<HidOperator, List<IHidOperator.XEventControl>> cachedEventControls = new IdentityHashMap<>();
	
	/**
	 * clear the cached data (the IXSim cache is kept)
	 */
	public void clearCache() {
		cachedTimeScales.clear();
		cachedImplicitNumbers.clear();
		cachedNumOfChars10.clear();
		cachedHasMembers.clear();
		cachedCBEventControl.clear();
		cachedCspNames.clear();
		cachedEventControls.clear();
	}
	
	public DVTNumber getImplicit(String name) {
		if (name == null) {
			return null;
		}
		// A name that was never stored gives null, the same result as a null name.
		return cachedImplicitNumbers.get(name);
	}
	
	public DVTNumber putImplicit(String name, DVTNumber number) {
		if (number == null) {
			return null;
		}
		// computeIfAbsent keeps the first number stored under a name; a later call with a
		// different number gets the earlier one back, so callers should use the returned value.
		return cachedImplicitNumbers.computeIfAbsent(name, n -> number);
	}
	
	public TimeScale getTimeScale(IRfNamedElement module) {
		if (module == null) {
			return null;
		}
		return cachedTimeScales.get(module);
	}
	
	public TimeScale putTimeScale(IRfNamedElement module, int unitExponent, int scaleExponent) {
		if (module == null) {
			return null;
		}
		// First call wins: if the module already has a scale, the new exponents are ignored and
		// the cached TimeScale is returned.
		return cachedTimeScales.computeIfAbsent(module, m -> new TimeScale(unitExponent, scaleExponent));
	}

	/**
	 * @return the cached number of decimal characters, or -1 if not cached
	 */
	public int getNumOfChars10(boolean hasSign, int size) {
		// signed 32 and 64 bit sizes have fixed widths
		if (hasSign && (size == 32)) {
			// 11 is the length of -2147483648 and 20 the length of -9223372036854775808, the
			// longest signed 32- and 64-bit values, so these two cases never touch the map.
			return 11; 
		} else if (hasSign && (size == 64)) {
			return 20;
		}
		
		Integer cached = cachedNumOfChars10.get(new Attributes(hasSign, size));
		if (cached == null) {
			return -1;
		}
		return cached.intValue();
	}
	
	public void putNumOfChars10(boolean hasSign, int size, int numOfChars10) {
		// Matches the fixed answers in getNumOfChars10, so those two keys are never stored.
		if (hasSign && ((size == 32) || (size == 64))) {
			return;
		}
		
		cachedNumOfChars10.put(new Attributes(hasSign, size), numOfChars10);
	}
	
	
	/**
	 * Returns a three-state answer: -1 when nothing is cached for the element, 1 for true and 0
	 * for false.
	 */
	public int hasMambers(IRfNamedElement actionBlockElement) {
		Boolean hasMembers = cachedHasMembers.get(actionBlockElement);
		if (hasMembers == null) {
			return -1;
		}
		
		return (hasMembers.booleanValue() ? 1 : 0);
	}
	
	public void hasMambers(IRfNamedElement actionBlockElement, boolean hasMembers) {
		cachedHasMembers.put(actionBlockElement, hasMembers);
	}
	
	public IXSim getXSim(IProject project) {
		return cachedXSimMap.get(project);
	}
	
	
	public void setXSim(IProject project, IXSim xSim) {
		// Replaces any simulator stored earlier for the project; removeXSim returns the removed
		// one, or null if none was stored.
		cachedXSimMap.put(project, xSim);
	}
	
	public IXSim removeXSim(IProject project) {
		return cachedXSimMap.remove(project);
	}
	
	public void cacheCBEventControl(IRfClockingBlockElement clockingBlock, HidOperator eventControl) {
		cachedCBEventControl.put(clockingBlock, eventControl);
	}
	
	public HidOperator getCBEventControl(IRfClockingBlockElement clockingBlock) {
		return cachedCBEventControl.get(clockingBlock);
	}
	
	public void setCachedNameFor(String oldName, String newName) {
		cachedCspNames.put(oldName, newName);
	}
	
	public String getCachedNameFor(String oldName) {
		return cachedCspNames.get(oldName);
	}
	
	public List<IHidOperator.XEventControl> getEventControls(HidOperator hidOperator) {
		return cachedEventControls.get(hidOperator);
	}
	
	public void putEventControls(HidOperator hidOperator, List<IHidOperator.XEventControl> eventControls) {
		// Stores the given list reference itself, so changes the caller later makes to that list
		// show up in what getEventControls returns.
		cachedEventControls.put(hidOperator, eventControls);
	}
}
