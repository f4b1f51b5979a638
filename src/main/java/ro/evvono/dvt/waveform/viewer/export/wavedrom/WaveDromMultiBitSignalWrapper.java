/*
 * Adds a text data buffer to a signal. Each appended part is followed by one space, so appending
 * "a" then "b" gives "a b ", with a trailing space.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.TreeMap;

final class WaveDromMultiBitSignalWrapper
extends WaveDromSignalWrapper
{
	private StringBuilder _data;

	public
	WaveDromMultiBitSignalWrapper(int id, String name,
								  TreeMap<Long, String> valueModifsByTime)
	{
		super(id, name, valueModifsByTime);

		_data = new StringBuilder();
	}

	public void
	appendData(String dataPart)
	{
		_data.append(dataPart).append(" ");
	}

	public StringBuilder
	getData()
	{
		return _data;
	}
}
