/*
 * Replaces the equals-based lookups of ArrayList with reference comparison; contains and
 * remove(Object) both go through the identity indexOf.
 */
package ro.evvono.dvt.utils;

import java.util.ArrayList;

/**
 * A list that finds and removes elements by identity (==) and not by equals.
 */
public class DVTIdentityArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < size(); i++) {
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		// Removes by index, so the matched instance goes even when an equal but different object
		// sits earlier in the list.
		remove(index);
		return true;
	}
}
