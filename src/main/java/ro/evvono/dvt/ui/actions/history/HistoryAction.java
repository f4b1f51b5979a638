/*
 * Provides a toolbar drop-down action that keeps a most-recent-first list of at most ten history
 * items and lets the user reopen one. addElement feeds the shared list, the drop-down menu shows
 * up to five entries, and the popup opened by run or by More... lists them all. Both views first
 * drop entries that the subclass's checkHistoryItem rejects, and both hand the chosen entry to
 * openHistoryItem.
 */
package ro.evvono.dvt.ui.actions.history;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.DVTImages;

/**
 * An abstract action that can be pushed onto a toolbar. It provides a popup menu used to display the
 * history. Clients derive different actions based on the menu behavior.
 */
public abstract class HistoryAction extends Action {
	/**
	 * Shared by the action, the menu creator and the popup; index 0 is the most recent entry, and
	 * addElement keeps the size at or below MAX_ENTRIES.
	 */
	private ArrayList<HistoryItem> fElements = new ArrayList<HistoryItem>();

	public static final int MAX_ENTRIES = 10;
	public static final int MAX_DROPDOWN_ENTRIES = 5;
	
	/**
	 * Creates the drop down action with the given text, tooltip and image.
	 */
	public HistoryAction(String text, String tooltip, ImageDescriptor id) {
		super(text, Action.AS_DROP_DOWN_MENU);
		setImageDescriptor(id);
		setToolTipText(tooltip);
		setMenuCreator(new MenuCreator());
	}

	/**
	 * Default constructor with default text, tooltip and image. 
	 */
	public HistoryAction() {
		this("Show History List","Show History List", DVTImages.HISTORY_LIST);
	}

	/**
	 * Add new element to the history list
	 */
	public synchronized void addElement(HistoryItem element) {
		// An equal item already present is moved to the front instead of being added twice;
		// otherwise the new item is prepended and, when 10 entries were already held, the oldest
		// at the end is dropped so the size stays 10.
		if (fElements.contains(element)) {
			fElements.add(0, fElements.remove(fElements.indexOf(element)));
		} else {
			fElements.add(0, element);
			if (fElements.size() > MAX_ENTRIES) {
				fElements.remove(fElements.size() - 1);
			}
		}
	}

	/**
	 * Get one element from history
	 */
	public HistoryItem getElement(int index) {
		// An index outside the list yields null instead of an exception.
		try {
			return fElements.get(index);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Open the history list as a popup box
	 */
	public void run() {
		new HistoryPopUp(getAShell()).open();
	}

	private Shell getAShell() {
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}
	
	

	/**
	 * Open a history item from history list.
	 */
	public abstract void openHistoryItem(HistoryItem historyItem);

	
	/**
	 * Check if a history item is good or should be removed.
	 */
	public abstract boolean checkHistoryItem(HistoryItem nextItem);	

	
	/**
	 * History item action that opens appropriate view when is run
	 */
	class HistoryItemAction extends Action {
		HistoryItem fHistoryItem;

		public HistoryItemAction(HistoryItem historyItem) {
			// The label adds a runtime-elaboration prefix for items with a UVM model and turns
			// each '@' into a space, matching the text shown in the popup list.
			super( (historyItem.hasUVMElabModel()?"[UVM Runtime Elaboration] ":"")+ historyItem.getText().replace('@', ' '), 32);
			fHistoryItem = historyItem;
		}

		public void run() {
			openHistoryItem(fHistoryItem);
		}

		public ImageDescriptor getImageDescriptor() {
			// Chooses an image from the item's language; other languages fall back to the
			// inherited descriptor.
			if (fHistoryItem.getLanguage() == LanguageKind.E)
				return DVTImages.E_PERSPECTIVE;
			else if (fHistoryItem.getLanguage() == LanguageKind.VLOG)
				return DVTImages.VLOG_PERSPECTIVE;
			else if (fHistoryItem.getLanguage() == LanguageKind.VHDL)
				return DVTImages.VHDL_PERSPECTIVE;
			else if (fHistoryItem.getLanguage() == LanguageKind.SLN)
				return DVTImages.SLN_PERSPECTIVE;
			else if (fHistoryItem.getLanguage() == LanguageKind.PSS)
				return DVTImages.PSS_PERSPECTIVE;
			else if (fHistoryItem.getLanguage() == LanguageKind.MSDL)
				return DVTImages.SDL_PERSPECTIVE;
			else
				return super.getImageDescriptor();
		}
	}

	/**
	 * The MenuCreator used by the History Action when creating the Drop Down menu
	 */
	class MenuCreator implements IMenuCreator {
		Menu fMenu;

		public synchronized Menu getMenu(Control parent) {
			// Each request builds a fresh menu, so the previous one is disposed first and only one
			// is kept alive.
			if (fMenu != null) {
				fMenu.dispose();
			}
			fMenu = new Menu(parent);
			ActionContributionItem item = null;
			// The cap counts only kept entries: removing an item and stepping i back rechecks the
			// item that shifted into slot i, so up to five valid entries are shown.
			for (int i = 0; i < fElements.size() && i < MAX_DROPDOWN_ENTRIES; i++) {
				if(!HistoryAction.this.checkHistoryItem(fElements.get(i))){
					HistoryAction.this.fElements.remove(i);
					i--;
				}else{
					HistoryItemAction myAction = new HistoryItemAction(fElements.get(i));
					item = new ActionContributionItem(myAction);
					item.fill(fMenu, -1);
				}
			}
			// More... appears only when more than five entries remain after pruning; entries past
			// the fifth slot are not checked here.
			if (fElements.size() > MAX_DROPDOWN_ENTRIES) {
				new MenuItem(fMenu, SWT.SEPARATOR);
				item = new ActionContributionItem(new Action("More...") {
					public void run() {
						new HistoryPopUp(getAShell()).open();
					}
				});
				item.fill(fMenu, -1);
			}
			new MenuItem(fMenu, SWT.SEPARATOR);
			item = new ActionContributionItem(new Action("Clear History") {
				public void run() {
					// Clearing empties the shared list; the menu shows the change when it is next
					// rebuilt.
					fElements.clear();
				}
			});
			item.fill(fMenu, -1);
			return fMenu;
		}

		/**
		 * No cascading form is offered; only the Control-based menu is built.
		 */
		public Menu getMenu(Menu parent) {
			return null;
		}

		public void dispose() {
			if (fMenu != null) {
				fMenu.dispose();
				fMenu = null;
			}
		}
	}

	/**
	 * History PopUp Dialog
	 */
	public class HistoryPopUp extends PopupDialog {
		private List fList;

		public HistoryPopUp(Shell shell) {
			super(shell, SWT.RESIZE, true, true, true, true,
					true, " History List", null);
		}

		private synchronized void handleDoubleClick() {
			int idx = fList.getSelectionIndex();
			// Because createDialogArea removes rejected items before listing the rest, list row
			// numbers equal indices into the shared list; -1 means nothing is selected, and the
			// popup closes either way.
			if (idx != -1) {
				openHistoryItem(fElements.get(idx));
			}
			close();
		}

		
		/**
		 * Create the history list popup box
		 */
		protected synchronized Control createDialogArea(Composite parent) {
			Composite entryTable = (Composite) super.createDialogArea(parent);

			// list
			fList = new List(entryTable, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
			fList.setFont(parent.getFont());

			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL);
			fList.setLayoutData(data);

			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL);
			data.grabExcessHorizontalSpace = true;
			// The height fits MAX_ENTRIES rows, ten times one item's height, with a fixed width
			// hint of 300.
			data.heightHint = fList.getItemHeight() * MAX_ENTRIES;
			data.widthHint = 300;
			entryTable.setLayoutData(data);
			entryTable.setLayout(new GridLayout());

			// Rejected items are removed and i is stepped back, so the increment at the end
			// revisits the same slot and list rows stay aligned with the shared list.
			for (int i = 0; i < fElements.size();) {
				if(!HistoryAction.this.checkHistoryItem(fElements.get(i))){
					HistoryAction.this.fElements.remove(i);
					i--;
				}else{
					HistoryItem nextHistoryItem = fElements.get(i);
					fList.add((nextHistoryItem.hasUVMElabModel()?"[UVM Runtime Elaboration] ":"")+ nextHistoryItem.getText().replace('@', ' '));
				}
				i++;
			}
			fList.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					handleDoubleClick();
				}
			});

			return entryTable;

		}

	}
}
