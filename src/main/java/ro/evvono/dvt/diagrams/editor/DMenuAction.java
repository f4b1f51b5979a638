package ro.evvono.dvt.diagrams.editor;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Menu item implementation that knows details about the DVT diagrams.
 *
 */
public abstract class DMenuAction extends DMenuActionCommon {


	/**
	 * Listener that will fire the runnable
	 */
	private static final SelectionListener LISTENER = new SelectionListener() {

		// One shared stateless listener serves every item; the action to run travels in the item's
		// data, so a selection on an item whose data is not a Runnable does nothing.
		@Override
		public void widgetSelected(SelectionEvent e) {
			Object src = e.getSource();
			if (src instanceof MenuItem) {
				Object obj = ((MenuItem) src).getData();
				if (obj instanceof Runnable) {
					((Runnable) obj).run();
				}
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// Default selection is treated the same as a normal selection so either way of
			// activating the item runs the action.
			widgetSelected(e);
		}

	};

	/**
	 * The image for the item. May be <code>null</code>
	 */
	private final Image image;

	/**
	 * Create a new menu action with the given text.
	 * 
	 * @param diagram the diagram of the diagram editor
	 * @param text
	 *            the menu action text. it cannot be <code>null</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             if the text is <code>null</code>.
	 */

	protected DMenuAction(DDiagram diagram, String text) {
		this(diagram, text, null);
	}

	/**
	 * Create a new menu action with the given text and image.
	 * 
	 * @param diagram the diagram of the diagram editor
	 * @param text
	 *            the menu action text. it cannot be <code>null</code>.
	 * @param image
	 *            the menu image. It may be <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if the text is <code>null</code>.
	 */

	protected DMenuAction(DDiagram diagram,String text, Image image) {
		// Only the text is checked; the diagram and the image may be null.
		if (text == null){
			throw new IllegalArgumentException();
		}
		this.diagram = diagram;
		this.text = text;
		this.image = image;
	}



	@Override
	public void create(Menu menu) {
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(text);
		menuItem.setImage(image);
		// Enablement is read once, when the item is built, and is not updated while the menu stays
		// open.
		menuItem.setEnabled(isEnabled());
		// The cast is needed to turn the method reference into a Runnable, which is what the
		// shared listener looks for in the item data.
		menuItem.setData((Runnable) this::run);
		menuItem.addSelectionListener(LISTENER);
	}
	
	/**
	 * Get the current active editor. Return null if the active editor is not a
	 * diagram editor
	 * 
	 * @return the active diagram editor or <code>null</code>.
	 */
	@Override
	protected IDVTBreadcrumbHost getEditor() {
		IEditorPart activeEditor = DVTFileUtils.getInstance()
				.getActiveEditor();
		// Any other kind of active editor, or none at all, gives null, so callers must handle a
		// missing editor.
		if (!(activeEditor instanceof DDiagramEditor)) {
			return null;
		}
		return (DDiagramEditor)activeEditor;
	}
	
	/**
	 * Return the action name with its key binding appended after a tab (if a
	 * key binding exists).
	 * 
	 * @return action name with key binding.
	 */
	public static String getNameWithKeyBinding(String actionTitle,
			String commandID) {
		StringBuilder builder = new StringBuilder();
		builder.append(actionTitle);
	
		String keySequence = null;
	
		// Try to get the key sequence associated to this action
		// Here using the binding service for obtaining information about the
		// keyBindings used in workbench at this level
	
		IBindingService service = PlatformUI.getWorkbench()
				.getAdapter(IBindingService.class);
		if (service != null) {
			// Obtain the key sequence
			keySequence = service.getBestActiveBindingFormattedFor(commandID);
		}
	
		// With no binding service, or no binding for the command, the title is returned unchanged,
		// with no trailing tab.
		if (keySequence != null) {
			// Add the key sequence to the builder
			builder.append("\t").append(keySequence); //$NON-NLS-1$
		}
	
		return builder.toString();
	}
	
	@Override
	protected IProject getProject() {
		IDVTBreadcrumbHost editor = getEditor();
		if (editor == null){
			return null;
		}
		return editor.getProject();
	}
	
	@Override
	protected List<BreadcrumbSegment> getBreadcrumbSegments() {
		return DiagramBreadcrumbUtils.getInstance().getBreadcrumbSegments();
	}
	@Override
	protected void openEditor(DDiagramEditorFactory editorFactory) {
		// A null factory is ignored without any error.
		if (editorFactory == null){
			return;
		}
		editorFactory.openEditor();
		
	}
	@Override
	protected void openEditor(DDiagramEditorFactory editorFactory, boolean openNewEditor) {
		if (editorFactory == null) {
			return;
		}

		if (openNewEditor) {
			editorFactory.openNewEditor();
		} else {
			editorFactory.openEditor();
		}
	}
	@Override
	protected void openReuseEditor(DDiagramEditorFactory factory,DDiagramEditor diagramEditor) {
		// Unlike the openEditor overloads, this does not check for a null factory.
		factory.openReuseEditor(diagramEditor);
		
	}
}
