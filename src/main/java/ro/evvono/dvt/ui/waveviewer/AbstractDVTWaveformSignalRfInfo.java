/*
 * Holds the bit width, struct flag, type and base type of a signal. Each setter returns the
 * concrete subclass through self(), so calls can be chained without casts.
 */
package ro.evvono.dvt.ui.waveviewer;

public abstract class AbstractDVTWaveformSignalRfInfo<T extends AbstractDVTWaveformSignalRfInfo<T>> {
	private int bitWidth;
	private boolean isStruct;
	private String type;
	private String baseType;
	
	public int getBitWidth() {
		return bitWidth;
	}

	public String getType() {
		return type;
	}

	public String getBaseType() {
		return baseType;
	}
	
	public boolean isStruct() {
		return isStruct;
	}

	public T setBitWidth(int bitWidth) {
		this.bitWidth = bitWidth;
		return self();
	}

	public T setType(String type) {
		this.type = type;
		return self();
	}
	
	public T setStruct(boolean isStruct) {
		this.isStruct = isStruct;
		return self();
	}
	
	public T setBaseType(String baseType) {
		this.baseType = baseType;
		return self();
	}

	/**
	 * Each subclass returns this, typed as T, so that chained setters keep the subclass type.
	 */
	protected abstract T self();
	
}
