/*
 * Reflection info for an array signal that adds lists of unpacked and packed dimension ranges.
 * Each setter returns this, so calls can be chained, and self() lets the generic base class return
 * this concrete type.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

public class DVTWaveformArraySignalRfInfo extends AbstractDVTWaveformSignalRfInfo<DVTWaveformArraySignalRfInfo> {
	private List<ElementRange> unpackedDimensions;
	private List<ElementRange> packedDimensions;
	
	public List<ElementRange> getUnpackedDimensions() {
		return unpackedDimensions;
	}

	public List<ElementRange> getPackedDimensions() {
		return packedDimensions;
	}

	public DVTWaveformArraySignalRfInfo setUnpackedDimensions(List<ElementRange> unpackedDimensions) {
		this.unpackedDimensions = unpackedDimensions;
		return this;
	}

	public DVTWaveformArraySignalRfInfo setPackedDimensions(List<ElementRange> packedDimensions) {
		this.packedDimensions = packedDimensions;
		return this;
	}

	@Override
	protected DVTWaveformArraySignalRfInfo self() {
		return this;
	}
}
