/*
 * Holds a signal's values keyed by change time, plus a wave string that callers build piece by
 * piece through appendToWave.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.TreeMap;

class WaveDromSignalWrapper
extends WaveDromElementWrapper
{
	private final TreeMap<Long, String> _valueModifsByTime;

	private final StringBuilder _wave;

	public
	WaveDromSignalWrapper(int id, String name,
						  TreeMap<Long, String> valueModifsByTime)
	{
		super(id, name);

		_valueModifsByTime = valueModifsByTime;
		_wave = new StringBuilder();
	}

	public TreeMap<Long, String>
	getValueModifsByTime()
	{
		return _valueModifsByTime;
	}

	/**
	 * Matches the exact time only; a time with no value entry gives null, not the value in force
	 * at that time.
	 */
	public String
	getValueAtTime(Long time)
	{
		return _valueModifsByTime.get(time);
	}

	public void
	appendToWave(String wavePart)
	{
		_wave.append(wavePart);
	}

	public StringBuilder
	getWave()
	{
		return _wave;
	}
}
