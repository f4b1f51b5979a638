package ro.evvono.dvt.ui.editor.hover;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A popup that lists the annotations of a ruler line, one row each; a click on a row is handed to
 * the single click listeners, which find the row's {@link Item} as the data of the clicked widget.
 */
public class AnnotationExpansionControl {

	/**
	 * An annotation shown in the popup, with its position in the document.
	 */
	public static class Item {

		public final Annotation fAnnotation;

		public final Position fPosition;

		public Item(Annotation annotation, Position position) {
			fAnnotation = annotation;
			fPosition = position;
		}
	}

	private final Shell fShell;

	private final List<ISingleClickListener> fListeners = new CopyOnWriteArrayList<>();

	public AnnotationExpansionControl(Shell parent) {
		fShell = new Shell(parent, SWT.TOOL | SWT.ON_TOP | SWT.BORDER);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 1;
		fShell.setLayout(layout);
	}

	public void addSingleClickListener(ISingleClickListener listener) {
		fListeners.add(listener);
	}

	public void removeSingleClickListener(ISingleClickListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * Shows one row per item.
	 */
	public void setInput(List<Item> items) {
		for (org.eclipse.swt.widgets.Control child : fShell.getChildren()) {
			child.dispose();
		}
		for (Item item : items) {
			Label row = new Label(fShell, SWT.NONE);
			row.setText(item.fAnnotation.getText() != null ? item.fAnnotation.getText() : item.fAnnotation.getType());
			row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			row.setData(item);
			row.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					for (ISingleClickListener listener : fListeners) {
						listener.singleClick(e);
					}
				}
			});
		}
		fShell.pack();
	}

	public void setLocation(int x, int y) {
		fShell.setLocation(x, y);
	}

	public void setVisible(boolean visible) {
		fShell.setVisible(visible);
	}

	public void dispose() {
		fShell.dispose();
	}

	public boolean isDisposed() {
		return fShell.isDisposed();
	}
}
