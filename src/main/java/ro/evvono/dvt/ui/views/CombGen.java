package ro.evvono.dvt.ui.views;

import java.util.NoSuchElementException;

/**
 * Enumerates the k-combinations of the indexes 0..n-1 as increasing index arrays, in
 * lexicographic order ([0,1], [0,2], [1,2] for n=3, k=2).
 */
public class CombGen {

	private final int n;
	private final int k;
	/** The next combination to hand out; null when all were handed out */
	private int[] next;

	public CombGen(int n, int k) {
		this.n = n;
		this.k = k;
		// For k greater than n there is no combination, so hasMore is false at once. k = 0 gives a
		// single empty one.
		if (k <= n) {
			next = new int[k];
			for (int i = 0; i < k; i++) {
				next[i] = i;
			}
		}
	}

	public boolean hasMore() {
		return next != null;
	}

	public int[] getNext() {
		if (next == null) {
			throw new NoSuchElementException();
		}
		int[] result = next.clone();
		// raise the rightmost index that still has room, and reset the ones after it
		int pos = k - 1;
		// Position pos is at its maximum when it holds n-k+pos; for n=4, k=2, [1,3] is raised to
		// [2,3].
		while (pos >= 0 && next[pos] == n - k + pos) {
			pos--;
		}
		if (pos < 0) {
			next = null;
		} else {
			next[pos]++;
			for (int i = pos + 1; i < k; i++) {
				next[i] = next[i - 1] + 1;
			}
		}
		return result;
	}
}
