/*
 * Describes a computed struct value: its total bit width, its metadata at a given time, and its
 * members' metadata in big- or little-endian order.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

public interface IWaveViwerComputedStruct{
	int getBitSize();
	
	WMultiDimensionalMetadata getStructMetadata(String currTime, boolean reverseEndian);
	
	List<WMultiDimensionalMetadata> getBigEndianMembersMetadata(int bitSize);
	
	List<WMultiDimensionalMetadata> getLittleEndianMembersMetadata(int bitSize);
}
