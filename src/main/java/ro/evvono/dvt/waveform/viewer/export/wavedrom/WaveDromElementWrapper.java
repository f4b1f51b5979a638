package ro.evvono.dvt.waveform.viewer.export.wavedrom;

/**
 * An element of a WaveDrom export (signal, group or separator), identified by the id the exporter
 * hands out in order; two wrappers with the same id are the same element.
 */
abstract class WaveDromElementWrapper
{
	private final int _id;

	private final String _name;

	protected
	WaveDromElementWrapper(int id, String name)
	{
		_id = id;
		_name = name;
	}

	public int
	getId()
	{
		return _id;
	}

	public String
	getName()
	{
		return _name;
	}

	@Override
	public int
	hashCode()
	{
		// Hashes the id alone, matching equals; the name plays no part.
		return Integer.hashCode(_id);
	}

	@Override
	public boolean
	equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// Exact class compare, so a signal and a group with the same id are not equal.
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		return _id == ((WaveDromElementWrapper) obj)._id;
	}
}
