/*
 * Defines string keys and an integer kind code for quick fixes, plus a set of implemented kinds
 * that is filled once when the class loads.
 */
package ro.evvono.dvt.power.format.utils;

import java.util.HashSet;
import java.util.Set;

public class PFQuickFixConstants {
	
	public static final String QUICKFIX_ELEMENT_NAME = "QUICKFIX_ELEMENT_NAME",
			QUICKFIX_SCOPE_OFFSET = "QUICKFIX_SCOPE_OFFSET", QUICKFIX_KIND = "QUICKFIX_KIND";
	public static final int KIND_DID_YOU_MEAN = 0x01;
	
	public static final Set<Integer> IMPLEMENTED_QUICK_FIXES;
	
	static {
		IMPLEMENTED_QUICK_FIXES = new HashSet<Integer>();
		IMPLEMENTED_QUICK_FIXES.add(KIND_DID_YOU_MEAN);
	}
}
