/*
 * Drag effect for the signal tree that replaces the drag image with a 63 by 63, 32-bit image built
 * at each drag start. Only one image is kept at a time: it is disposed before a new one is made
 * and again when the drag finishes.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TreeDragSourceEffect;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

public class DWaveSignalTableDragSourceEffect extends TreeDragSourceEffect {

	Image waveDragImage;

	public DWaveSignalTableDragSourceEffect(Tree tree) {
		super(tree);
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		event.image = getWaveDragImage(event.display);
	} //end dragStart method

	private Image getWaveDragImage(Display display) {

		if (waveDragImage != null) {
			waveDragImage.dispose();
		}

		//alpha works as a mask for transparency
		PaletteData palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		ImageData imageData = new ImageData(63, 63, 32, palette);
		// One alpha byte per pixel, 63 * 63 = 3969 entries.
		imageData.alphaData = new byte[63 * 63];

		waveDragImage = new Image(display, imageData);
		return waveDragImage;

	} //end getWaveDragImage method

	@Override
	public void dragFinished(DragSourceEvent event) {
		if (waveDragImage != null) {
			waveDragImage.dispose();
		}

		waveDragImage = null;
	} //end dragFinished method

}
