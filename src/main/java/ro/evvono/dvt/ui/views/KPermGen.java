package ro.evvono.dvt.ui.views;

import java.util.NoSuchElementException;

/**
 * Enumerates the k-permutations of the indexes 0..n-1: every ordered choice of k distinct indexes,
 * in lexicographic order ([0,1], [0,2], [1,0], [1,2], [2,0], [2,1] for n=3, k=2).
 */
public class KPermGen {

	private final int n;
	private final int k;
	/** The next permutation to hand out; null when all were handed out */
	private int[] next;

	public KPermGen(int n, int k) {
		this.n = n;
		this.k = k;
		// With k above n there is no permutation: next stays null and hasNext is false at once. A
		// k of 0 gives a single empty permutation.
		if (k <= n) {
			next = new int[k];
			for (int i = 0; i < k; i++) {
				next[i] = i;
			}
		}
	}

	public boolean hasNext() {
		return next != null;
	}

	public int[] next() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		// Handed out as a copy, so changes made by the caller cannot alter the following
		// successor.
		int[] result = next.clone();
		next = successor(result);
		return result;
	}

	/**
	 * The lexicographically next k-permutation, or null after the last one.
	 */
	private int[] successor(int[] current) {
		int[] perm = current.clone();
		boolean[] used = new boolean[n];
		for (int value : perm) {
			used[value] = true;
		}
		// from the last position backwards, raise the first value that can be raised
		for (int pos = k - 1; pos >= 0; pos--) {
			// Positions after pos were freed on earlier turns, so all of them can be refilled
			// below.
			used[perm[pos]] = false;
			for (int candidate = perm[pos] + 1; candidate < n; candidate++) {
				if (!used[candidate]) {
					perm[pos] = candidate;
					used[candidate] = true;
					// fill the remaining positions with the smallest unused values
					int fill = 0;
					for (int rest = pos + 1; rest < k; rest++) {
						while (used[fill]) {
							fill++;
						}
						perm[rest] = fill;
						used[fill] = true;
					}
					return perm;
				}
			}
		}
		return null;
	}
}
