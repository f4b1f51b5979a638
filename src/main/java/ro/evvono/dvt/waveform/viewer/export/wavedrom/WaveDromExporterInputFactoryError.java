/*
 * Supplies the user-facing messages for the failures the input factory reports, each a
 * MessageFormat template with at most one placeholder.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.text.MessageFormat;

enum WaveDromExporterInputFactoryError
{
	MISSING_WAVEFORM_VIEWER_PROJECT_ASSOCIATION("No Waveform Viewer associated with the {0} project."),
	DESIGN_SCOPE_NOT_FOUND("Design scope {0} not found in the project associated Waveform Viewer."),
	NO_DESIGN_SCOPE_UNDER_CURSOR("Please place the cursor on a design scope.");

	private String _messageTemplate;

	WaveDromExporterInputFactoryError(String messageTemplate)
	{
		_messageTemplate = messageTemplate;
	}

	/**
	 * With no arguments the template comes back unchanged, "{0}" included; otherwise only the
	 * first argument is used, and a null or blank one becomes "N/A". For example,
	 * MISSING_WAVEFORM_VIEWER_PROJECT_ASSOCIATION with "cpu" gives "No Waveform Viewer associated
	 * with the cpu project."
	 */
	public String
	getMessage(String... messageArgs)
	{
		if (messageArgs.length == 0)
		{
			return _messageTemplate;
		}

		String messageArg = messageArgs[0];

		if (messageArg == null || messageArg.isBlank())
		{
			messageArg = "N/A";
		}

		return MessageFormat.format(_messageTemplate, messageArg);
	}
}
