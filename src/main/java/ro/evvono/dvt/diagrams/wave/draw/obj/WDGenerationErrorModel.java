/*
 * Draws a full-canvas error screen in place of the wave model. The constructor fills the canvas
 * size with the theme background and turns the error set into rows of centred text; paint draws
 * the background, then each row. Both are computed once from the canvas size at construction, so
 * they reflect the size at that moment.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WaveViewerGenerationError;

public class WDGenerationErrorModel implements IWDModel {

	private static final String DIAGRAM_GENERATION_FAILED = "Waveform Viewer could not be opened!";

	private DRectangle canvasBackground;
	private List<DText> errorTextList;

	public WDGenerationErrorModel(WCanvas canvas, Set<WaveViewerGenerationError> generationErrors) {
		canvasBackground = computeCanvasBackground(canvas);
		errorTextList = computeErrorTextList(generationErrors, canvas);
	}

	private DRectangle computeCanvasBackground(WCanvas canvas) {
		Point canvasSize = canvas.getSize();
		DRectangle canvasBackground = new DRectangle(0, 0, canvasSize.x, canvasSize.y);
		canvasBackground.setFillColor(DVTVCDUtils.getInstance().getBackgroundColor(canvas));
		return canvasBackground;
	}

	private List<DText> computeErrorTextList(Set<WaveViewerGenerationError> generationErrors, WCanvas canvas) {
		List<DText> errTextList = new ArrayList<>();
		Point canvasSize = canvas.getSize();

		// A license error overrides every other error. Its message is split on the platform line
		// separator, each part becomes its own row starting at row 1, and no generic heading is
		// added.
		if (generationErrors.contains(WaveViewerGenerationError.LICENSE_NOT_AVAILABLE)) {
			String errorMessage = WaveViewerGenerationError.LICENSE_NOT_AVAILABLE.getErrorMessage();
			String[] messageParts = errorMessage.split(System.lineSeparator());
			for (int i = 0; i < messageParts.length; ++i)
				errTextList.add(computeErrorText(messageParts[i], canvasSize.x, i + 1));
			return errTextList;
		}

		// Otherwise row 1 is the generic failure heading and each error's message takes the next
		// row, in the set's iteration order. With an empty set only the heading appears.
		int idx = 1;
		errTextList.add(computeErrorText(DIAGRAM_GENERATION_FAILED, canvasSize.x, idx));
		for (WaveViewerGenerationError generationError : generationErrors)
			errTextList.add(computeErrorText(generationError.getErrorMessage(), canvasSize.x, ++idx));

		return errTextList;
	}

	private DText computeErrorText(String errorMessage, int canvasWidth, int idx) {
		// Each row uses a 20-point Sans font, is centred by its own measured width, and is placed
		// at idx times its own height, so rows 24 pixels high land at y 24, 48, 72.
		FontData fontData = FontFactory.getInstance().getFontData("Sans", 20, SWT.NORMAL);
		Point errorTextExtent = FontFactory.getInstance().stringExtent(errorMessage, fontData);
		DText errorText = new DText(errorMessage, (canvasWidth - errorTextExtent.x) / 2, idx * errorTextExtent.y,
				fontData);
		errorText.setTextColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.WHITE : DVTVCDUtils.BLACK);
		return errorText;
	}

	@Override
	public void paint(DContext dc) {
		canvasBackground.paint(dc);
		for (DText errorText : errorTextList)
			errorText.paint(dc);
	}

	@Override
	public DRectangle getCanvasBackground() {
		return canvasBackground;
	}

}
