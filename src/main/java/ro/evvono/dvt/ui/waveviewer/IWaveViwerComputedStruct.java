package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

public interface IWaveViwerComputedStruct{
	int getBitSize();
	
	/**
	 * Metadata for the struct value at the given time, honoring the endian flag.
	 */
	WStructMetadata getStructMetadata(String currTime, boolean reverseEndian);
	
	List<WStructMetadata> getBigEndianMembersMetadata(int bitSize);
	
	List<WStructMetadata> getLittleEndianMembersMetadata(int bitSize);
}
