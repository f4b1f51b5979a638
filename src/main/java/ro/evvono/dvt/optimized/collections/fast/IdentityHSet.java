package ro.evvono.dvt.optimized.collections.fast;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

/**
 * Open addressing hash set that compares its elements by identity (==).
 */
public class IdentityHSet<K> extends ReferenceOpenHashSet<K> {

	private static final long serialVersionUID = 1L;

	/**
	 * expected is the number of elements the table is sized for.
	 */
	public IdentityHSet(int expected) {
		super(expected);
	}
}
