/*
 * Marks a separator entry, which carries only an ID and a name.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

class WaveDromSeparatorWrapper
extends WaveDromElementWrapper
{
	public
	WaveDromSeparatorWrapper(int id, String name)
	{
		super(id, name);
	}
}
