/*
 * Serializable value object pairing a power-format file path with its format kind; equality and
 * hashing use both fields.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

public class DVTPowerFormatBCInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String powerFormatFilePath ;
	
	private DVTPowerFormatKind kind;

	public DVTPowerFormatBCInfo(String powerFormatFilePath, DVTPowerFormatKind kind) {
		this.powerFormatFilePath = powerFormatFilePath;
		this.kind = kind;
	}

	public String getPowerFormatFilePath() {
		return powerFormatFilePath;
	}

	/**
	 * Both setters change fields used by hashCode, so an instance must not be mutated while it
	 * sits in a hash-based collection.
	 */
	public void setPowerFormatFilePath(String powerFormatFilePath) {
		this.powerFormatFilePath = powerFormatFilePath;
	}

	public DVTPowerFormatKind getKind() {
		return kind;
	}

	public void setKind(DVTPowerFormatKind kind) {
		this.kind = kind;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: with kind and path both null, result goes 1, then 31*1+0 = 31, then 31*31+0 =
		// 961.
		result = prime * result + ((kind == null) ? 0 : kind.hashCode());
		result = prime
				* result
				+ ((powerFormatFilePath == null) ? 0 : powerFormatFilePath
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof lets a subclass instance compare equal to this type when both fields match.
		if (!(obj instanceof DVTPowerFormatBCInfo))
			return false;
		DVTPowerFormatBCInfo other = (DVTPowerFormatBCInfo) obj;
		// Enum constants are singletons, so reference comparison suffices for kind.
		if (kind != other.kind)
			return false;
		if (powerFormatFilePath == null) {
			if (other.powerFormatFilePath != null)
				return false;
		} else if (!powerFormatFilePath.equals(other.powerFormatFilePath))
			return false;
		return true;
	}

}
