/*
 * A toolbar pulldown for folding. Each menu item runs the active editor's action with a given id,
 * and clicking the button itself runs "ExpandAllLevels". If there is no active text editor or no
 * action with that id, nothing happens.
 */
package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Pulldown delegate offering the editor's expand actions.
 */
public class ExpandActionDelegate extends DVTEditorActionDelegate implements IActionDelegate2,
		IWorkbenchWindowPulldownDelegate {

	/**
	 * Create the menu
	 */
	@Override
	public Menu getMenu(Control parent) {
		Menu menu = new Menu(parent);

		createMenuItem(menu, "Expand All", "ExpandAllLevels");
		createMenuItem(menu, "Expand First", "ExpandFirstLevel");
		createMenuItem(menu, "Expand All In Scope", "ToggleExpandScope");

		return menu;
	}

	private void createMenuItem(Menu menu, String text, final String actionName) {
		MenuItem expandAll = new MenuItem(menu, SWT.NONE);
		expandAll.setText(text);
		// A default selection, such as Enter, behaves the same as a normal click.
		expandAll.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ITextEditor activeTextEditor = getActiveTextEditor();
				if (activeTextEditor == null) {
					return;
				}
				IAction action = activeTextEditor.getAction(actionName);
				if (action == null) {
					return;
				}
				action.run();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}


	@Override
	public void init(IAction action) {
		// nothing to initialize
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		ITextEditor activeTextEditor = getActiveTextEditor();
		if (activeTextEditor == null) {
			return;
		}
		// just run the normal editor action (expand all)
		IAction expandAllAction = activeTextEditor.getAction("ExpandAllLevels");
		if (expandAllAction == null) {
			return;
		}
		expandAllAction.run();
	}
}
