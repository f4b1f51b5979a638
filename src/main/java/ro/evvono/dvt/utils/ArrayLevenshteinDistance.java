package ro.evvono.dvt.utils;

import java.util.Objects;

/**
 * Levenshtein distance between two arrays, counting whole elements: the least number of element
 * insertions, deletions and replacements that turn one array into the other.
 */
public final class ArrayLevenshteinDistance {

	private ArrayLevenshteinDistance() {
	}

	public static <T> int of(T[] a, T[] b) {
		// Only two rows are kept, so memory grows with the length of b alone.
		int[] previous = new int[b.length + 1];
		int[] current = new int[b.length + 1];
		for (int j = 0; j <= b.length; j++) {
			previous[j] = j;
		}
		for (int i = 1; i <= a.length; i++) {
			current[0] = i;
			for (int j = 1; j <= b.length; j++) {
				// Objects.equals makes two nulls match.
				int replace = previous[j - 1] + (Objects.equals(a[i - 1], b[j - 1]) ? 0 : 1);
				current[j] = Math.min(replace, Math.min(previous[j] + 1, current[j - 1] + 1));
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		// After the last swap the final row is in previous; with an empty a this is b.length.
		// Example: [x,y] to [x,z] gives 1.
		return previous[b.length];
	}
}
