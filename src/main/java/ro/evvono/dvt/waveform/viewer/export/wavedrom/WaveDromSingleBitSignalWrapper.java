/*
 * Marks a single-bit signal; it adds no state to its base class.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.TreeMap;

final class WaveDromSingleBitSignalWrapper
extends WaveDromSignalWrapper
{
	public
	WaveDromSingleBitSignalWrapper(int id, String name,
								   TreeMap<Long, String> valueModifsByTime)
	{
		super(id, name, valueModifsByTime);
	}
}
