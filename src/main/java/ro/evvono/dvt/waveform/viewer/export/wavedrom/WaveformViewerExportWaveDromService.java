/*
 * Produces the WaveDrom JSON comment for the design scope the code factory last cached for a
 * project. It uses the element path route of the input factory and reports failures as the shared
 * base class does.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.waveform.viewer.code.factory.WaveformViewerCodeFactoryInputCacheService;

public class WaveformViewerExportWaveDromService
extends WaveformViewerExportWaveDromServiceCommon
{
	private
	WaveformViewerExportWaveDromService()
	{
		
	}
	
	public static String
	computeWaveJsonCommentFromCodeFactory(IProject project)
	{
		ElementPath cachedInputElementPath =
			WaveformViewerCodeFactoryInputCacheService.getCachedInputElementPath(project);

		// With no cached scope there is nothing to export, so the factory is never called.
		if (cachedInputElementPath == null || cachedInputElementPath.isEmpty())
		{
			return null;
		}

		WaveDromExporterInput input = null;

		try
		{
			input = WaveDromExporterInputFactory.createInputFromElementPath(cachedInputElementPath, project);
		}
		catch (Exception e)
		{
			// After the error is reported, input stays null and the method returns null.
			handleException(e);
		}

		if (input == null)
		{
			return null;
		}

		return WaveDromExporter.computeWaveJsonComment(input);
	}
}
