package ro.evvono.dvt.interpreter;

import java.util.Objects;

/**
 * Key of a variable shown by the debugger: its name and the kind of scope it is resolved from.
 * Equal name and type make equal keys.
 */
public class DVTXVariableInfo {

	private final String variableName;

	private final DVTXVariableType variableType;

	public DVTXVariableInfo(String variableName, DVTXVariableType variableType) {
		this.variableName = variableName;
		this.variableType = variableType;
	}

	public String getVariableName() {
		return variableName;
	}

	public DVTXVariableType getVariableType() {
		return variableType;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the same name and type give the same hash.
		return Objects.hash(variableName, variableType);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DVTXVariableInfo)) {
			return false;
		}
		DVTXVariableInfo other = (DVTXVariableInfo) obj;
		// The type is an enum and compared by identity.
		return Objects.equals(variableName, other.variableName) && variableType == other.variableType;
	}

	@Override
	public String toString() {
		// Only the name, so keys with the same name and different types print alike.
		return variableName;
	}
}
