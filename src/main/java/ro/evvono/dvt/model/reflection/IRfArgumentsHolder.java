/*
 * Derives a holder's arguments from its direct members, keeping field elements flagged as
 * arguments and expanding duplicate groups so that each group contributes at most one entry.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public interface IRfArgumentsHolder extends IRfNamedElement {

	/**
	 * Returns an empty list, never null, when there are no members. Example: members [a argument,
	 * d duplicate holding x non-argument then y and z arguments, b non-argument] yield [a, y].
	 */
	default List<? extends IRfFieldElement> getArguments() {
		Collection<? extends IRfNamedElement> members = getMembers(true, false);
		if (members == null || members.isEmpty()) {
			return Collections.emptyList();
		}
		List<IRfFieldElement> ret = new ArrayList<>();
		for (IRfNamedElement m: members) {
			IRfDuplicateElement duplicate = m instanceof IRfDuplicateElement ? (IRfDuplicateElement)m : null;
			if (duplicate != null) {
				// only the first argument among the duplicates is taken
				members = duplicate.getMembers(true, false);
				// Reassigning members does not disturb the outer loop, whose iterator was taken
				// when that loop started.
				for (IRfNamedElement mm: members) {
					IRfFieldElement f = mm instanceof IRfFieldElement ? (IRfFieldElement)mm : null;
					if (f == null || !f.isArgument()) {
						continue;
					}
					ret.add(f);
					break;
				}
				continue;
			}
			IRfFieldElement f = m instanceof IRfFieldElement ? (IRfFieldElement)m : null;
			if (f == null || !f.isArgument()) {
				continue;
			}
			ret.add(f);
		}
		return ret;
	}

	/**
	 * Lookup by name with the same duplicate handling: only a duplicate group carrying the
	 * requested name is expanded, and its first argument member is returned; a group without an
	 * argument is skipped and the search goes on. A null name or no members gives null.
	 */
	default IRfFieldElement getArgument(String name) {
		Collection<? extends IRfNamedElement> members = getMembers(true, false);
		if (members == null || members.isEmpty() || name == null) {
			return null;
		}
		for (IRfNamedElement m : members) {
			IRfDuplicateElement duplicate = m instanceof IRfDuplicateElement ? (IRfDuplicateElement) m : null;
			if (duplicate != null && name.equals(m.getName())) {
				members = duplicate.getMembers(true, false);
				for (IRfNamedElement mm : members) {
					IRfFieldElement f = mm instanceof IRfFieldElement ? (IRfFieldElement) mm : null;
					if (f == null || !f.isArgument()) {
						continue;
					}
					return f;
				}
				continue;
			}
			IRfFieldElement f = m instanceof IRfFieldElement ? (IRfFieldElement) m : null;
			if (f == null || !f.isArgument() || !name.equals(f.getName())) {
				continue;
			}
			return f;
		}
		return null;
	}
}
