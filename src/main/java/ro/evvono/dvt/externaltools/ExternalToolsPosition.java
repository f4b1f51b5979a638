/*
 * Marks a text range by offset and length through DVTPosition, and attaches an
 * ExternalToolsMessageStyle that is fixed at construction and read back by getMessageStyle.
 */
package ro.evvono.dvt.externaltools;

import ro.evvono.dvt.ui.editor.DVTPosition;

/**
 * Extension of the DVTPosition class.
 * 
 */
public class ExternalToolsPosition extends DVTPosition
{
	public static final String				EXTERNAL_TOOLS_CATEGORY	= "ro.evvono.dvtExternalToolsCategory";

	private ExternalToolsMessageStyle	fMessageStyle;


	public ExternalToolsPosition(int offset, int length, ExternalToolsMessageStyle messageStyle)
	{
		super(offset, length);
		// The style is stored exactly as given, with no null check, so getMessageStyle returns
		// null if null was passed.
		fMessageStyle = messageStyle;
	}


	public ExternalToolsMessageStyle getMessageStyle()
	{
		return fMessageStyle;
	}
}
