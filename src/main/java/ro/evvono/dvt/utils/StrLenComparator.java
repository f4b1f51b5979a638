package ro.evvono.dvt.utils;

import java.util.Comparator;

/**
 * Orders strings by their length, shortest first.
 */
public class StrLenComparator implements Comparator<String> {

	public static final StrLenComparator INSTANCE = new StrLenComparator();

	@Override
	public int compare(String s1, String s2) {
		// Strings of equal length compare as 0, so a stable sort keeps their order.
		return Integer.compare(s1.length(), s2.length());
	}
}
