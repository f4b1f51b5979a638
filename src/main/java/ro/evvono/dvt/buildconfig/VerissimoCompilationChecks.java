/*
 * Holds the set of check kinds built from a list of strings, each turned into a
 * VerissimoChecksKind by from; duplicates collapse in the set and a null list leaves it empty.
 * toString joins the kinds with '+', and equality and hash follow the set only.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VerissimoCompilationChecks implements IEnumProvider, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A HashSet, so the order of kinds in toString is not fixed.
	 */
	private Set<VerissimoChecksKind> checksKind = new HashSet<VerissimoChecksKind>();

	public VerissimoCompilationChecks(List<String> checksKindsString) {
		if (checksKindsString != null) {
			for (String check : checksKindsString) {
				checksKind.add(VerissimoChecksKind.from(check));
			}
		}
	}

	/**
	 * Returns the set itself, so a caller's changes alter this object and its equality.
	 */
	public Set<VerissimoChecksKind> getChecksKind() {
		return this.checksKind;
	}

	@Override
	public Class<?> getEnumClass() {
		return VerissimoChecksKind.class;
	}

	@Override
	public String toString() {
		if (checksKind == null || checksKind.isEmpty()) {
			return "No default value!";
		}
		StringBuilder result;
		result = new StringBuilder();
		for (VerissimoChecksKind checkKind : checksKind) {
			// Each kind is followed by '+', and the last one is removed below, e.g. kinds A and B
			// give "A+B".
			result.append(checkKind.toString()).append("+");
		}
		result.deleteCharAt(result.length() - 1);
		return result.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((checksKind == null) ? 0 : checksKind.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof VerissimoCompilationChecks))
			return false;
		VerissimoCompilationChecks other = (VerissimoCompilationChecks) obj;
		if (checksKind == null) {
			if (other.checksKind != null)
				return false;
		} else if (!checksKind.equals(other.checksKind))
			return false;
		return true;
	}
}
