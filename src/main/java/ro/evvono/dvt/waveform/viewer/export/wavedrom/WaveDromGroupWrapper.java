/*
 * Holds a named group and its child elements in the order they were added; the input factory
 * attaches signals and nested separators to the most recent group.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.ArrayList;
import java.util.List;

class WaveDromGroupWrapper
extends WaveDromElementWrapper
{
	private final List<WaveDromElementWrapper> _childElements;

	public
	WaveDromGroupWrapper(int id, String name)
	{
		super(id, name);

		_childElements = new ArrayList<>();
	}

	public void
	addChildElement(WaveDromElementWrapper childElement)
	{
		_childElements.add(childElement);
	}

	/**
	 * Returns the internal list itself, so changes made by callers affect the group.
	 */
	public List<WaveDromElementWrapper>
	getChildElements()
	{
		return _childElements;
	}
}
