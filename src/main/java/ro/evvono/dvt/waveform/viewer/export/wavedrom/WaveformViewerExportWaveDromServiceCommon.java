/*
 * Provides the shared static export entry points. Each one builds the input through
 * WaveDromExporterInputFactory, passes any exception to handleException, and returns null when no
 * input was built. Otherwise it returns the text WaveDromExporter produces.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.List;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

abstract class WaveformViewerExportWaveDromServiceCommon
{
	public static String
	computeWaveJsonCommentFromEditor(IRfNamedElementAndScope elementAndScope,
									 ITextEditor textEditor,
									 int cursorPositionOffset)
	{
		WaveDromExporterInput input = null;

		try
		{
			input =
				WaveDromExporterInputFactory.createInputFromEditor(elementAndScope, textEditor,
									  cursorPositionOffset);
		}
		catch (Exception e)
		{
			handleException(e);
		}

		if (input == null)
		{
			return null;
		}

		return WaveDromExporter.computeWaveJsonComment(input);
	}

	/**
	 * Unlike the editor entry point, returns computeWaveJson rather than the comment form.
	 */
	public static String
	computeWaveJsonFromSignalsTableElements(List<WSignalsTableElement> inputWSTableElements,
											WCanvas inputCanvas)
	{
		WaveDromExporterInput input = null;
		
		try
		{
			input = WaveDromExporterInputFactory.createInputFromSignalsTableElements(inputWSTableElements, inputCanvas);
		}
		catch (Exception e)
		{
			handleException(e);
		}
		
		if (input == null) { return null; }
		
		return WaveDromExporter.computeWaveJson(input);
	}
	
	/**
	 * Only WaveDromExporterException messages are shown to the user as an info message under
	 * "Waveform Viewer"; every exception, including those, is logged.
	 */
	protected static void
	handleException(Exception e)
	{
		if (e instanceof WaveDromExporterException)
		{
			DVTVCDUtils.getInstance().displayInfo("Waveform Viewer", e.getMessage());
		}
		
		DVTLogger.INSTANCE.logError(e);
	}
}
