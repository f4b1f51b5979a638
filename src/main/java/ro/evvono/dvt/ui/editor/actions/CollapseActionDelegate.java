/*
 * Builds a pulldown menu whose two items look up editor actions by id on the active text editor
 * and run them. The main button press runs the same collapse-all action as the first item. The
 * editor comes from the inherited getActiveTextEditor, which re-reads the window's active editor
 * when none is cached. When there is no editor, or the editor has no action under that id, every
 * path here returns and does nothing.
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
 * Logic for collapsing all, or all levels except active
 */
public class CollapseActionDelegate extends DVTEditorActionDelegate implements IActionDelegate2, IWorkbenchWindowPulldownDelegate {

	@Override
	public Menu getMenu(Control parent) {
		// A fresh menu is built on each call and parented to the given control, so the items carry
		// no state between openings.
		Menu menu = new Menu(parent);

		/*
		 * Collapse all menu item and listeners
		 */
		MenuItem expandAll = new MenuItem(menu, SWT.NONE);
		expandAll.setText("Collapse All");
		expandAll.addSelectionListener(new SelectionListener() {


			@Override
			public void widgetSelected(SelectionEvent e) {
				ITextEditor editor = getActiveTextEditor();

				if (editor == null)
					return;

				// getAction gives null when the editor has no action under this id, and then the
				// item does nothing.
				IAction collapseAll = editor.getAction("CollapseAllLevels");

				if (collapseAll == null)
					return;

				collapseAll.run();
			}


			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection runs the same logic as a normal selection.
				widgetSelected(e);
			}
		});

		/*
		 * *** collapse preprocessor available menu
		 */
		MenuItem expandFirst = new MenuItem(menu, SWT.NONE);
		expandFirst.setText("Show Active (Preprocessing)");
		expandFirst.addSelectionListener(new SelectionListener() {


			@Override
			public void widgetSelected(SelectionEvent e) {
				ITextEditor editor = getActiveTextEditor();

				if (editor == null)
					return;

				// This id is separate from the collapse-all one, so an editor can support one item
				// and not the other.
				IAction collapseAction = editor.getAction("ShowActivePreprocessing");

				if (collapseAction == null)
					return;

				collapseAction.run();
			}


			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		return menu;
	}


	/**
	 * Nothing to set up here, because the editor is resolved lazily when an item or the button is
	 * used.
	 */
	@Override
	public void init(IAction action) {
	}


	@Override
	public void runWithEvent(IAction action, Event event) {
		// The button click repeats the "Collapse All" item's lookup and run.
		ITextEditor editor = getActiveTextEditor();

		if (editor == null)
			return;

		IAction collapseAll = editor.getAction("CollapseAllLevels");

		if (collapseAll == null)
			return;

		collapseAll.run();
	}
}
