/*
 * Toolbar action that builds a popup through the supplied function and passes it to
 * DEditorDialogFactory.openDialog, which closes any popup already open first. Fired from a tool
 * item, the popup is anchored just right of that item. A plain run passes a null location, which
 * DEditorDialog treats as "center on the canvas".
 */
package ro.evvono.dvt.diagrams.editor.utils;

import java.util.function.BiFunction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;

public class DEditorToolbarDialogAction extends Action {
	private final DDiagramEditor diagramEditor;
	private final BiFunction<DDiagramEditor, Point, Window> dialogCreator;

	public DEditorToolbarDialogAction(DDiagramEditor diagramEditor, String text, ImageDescriptor image, BiFunction<DDiagramEditor, Point, Window> dialogCreator) {
		super(text, image);
		this.diagramEditor = diagramEditor;
		this.dialogCreator = dialogCreator;
	}

	@Override
	public void runWithEvent(Event event) {
		// Events from anything but a tool item do nothing here; they do not fall back to run.
		if (!(event.widget instanceof ToolItem)) {
			return;
		}
		// place the dialog to the right of the toolbar item
		ToolItem item = (ToolItem) event.widget;
		Rectangle itemBounds = item.getBounds();
		// Converts toolbar coordinates to display coordinates. Example: an item at x=40, width 24,
		// y=2 gives toolbar point (69,2).
		Point location = item.getParent().toDisplay(itemBounds.x + itemBounds.width + 5, itemBounds.y);
		Window dialog = dialogCreator.apply(diagramEditor, location);
		DEditorDialogFactory.openDialog(dialog);
	}

	@Override
	public void run() {
		Window dialog = dialogCreator.apply(diagramEditor, null);
		DEditorDialogFactory.openDialog(dialog);
	}
}
