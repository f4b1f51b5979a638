/*
 * Shows a popup quick view: a text filter above a lazily filled tree, which also serves as a JFace
 * information control. Creating the dialog builds the filter field first, in the title area or the
 * title menu area depending on hasHeader, and then createDialogArea builds the LazyTree and wires
 * keyboard, mouse and filter listeners around it. Keys typed in the tree are copied into the
 * filter, filter changes come back through stringMatcherUpdated as a SEARCH action, and an
 * iterator state listener jumps to the first match on the display thread. Subclasses supply the
 * title, label provider and navigation, and close releases the filter, the tree cache and the tree
 * in that order.
 */
package ro.evvono.dvt.ui.views.lazy.views.quick;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.core.IPluginConfig;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.views.IFilterableView;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.ITreeIteratorStateListener;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIteratorEvent;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIteratorEventType;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIteratorGoToElementEvent;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeExpandCollapseActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeQuickSearchGoToElementActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetSelectionActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Most IInformationControl methods act directly on the dialog shell; size constraints, information
 * and input are ignored, so content comes only from the lazy tree and its model.
 */
public abstract class DVTQuickLazyView extends DVTPopupDialog implements IDVTLazyView, IInformationControl,
		IInformationControlExtension, IInformationControlExtension2, DisposeListener, IFilterableView {

	/**
	 * Key under which the single default tree is addressed when calls pass a tree id.
	 */
	public static final String DEFAULT_TREE_ID = "default-tree";
	/**
	 * Key of the default search bar in fTextFilters; focus, tab order and backspace handling all
	 * look the filter up under this id.
	 */
	public static final String DEFAULT_FILTER_ID = "default-filter";

	/**
	 * Filters by id. createTextFilter puts into it, so a second filter with the same id replaces
	 * the first.
	 */
	private Map<String, TextFilterObject> fTextFilters = new HashMap<String, TextFilterObject>();
	protected IProject project;
	protected IPluginConfig pluginConfig;

	private LazyTree lazyTree;
	private Text selectRootTextBox;
	private Composite textBoxComposite;

	private Composite fViewMenuButtonComposite;
	private IAction fShowViewMenuAction;
	private Composite fTopComposite;
	/**
	 * Most recently created filter; createDialogArea dereferences it without a null check, so a
	 * filter must already exist when the dialog area is built.
	 */
	private TextFilterObject filter;
	/**
	 * Built in createDialogArea before lazyTree.install, so it already exists whenever
	 * addViewSpecificListeners registers it with an iterator.
	 */
	private ITreeIteratorStateListener treeIteratorStateListener;

	/**
	 * create() builds the whole dialog inside the constructor, so the subclass hooks it reaches
	 * (hasHeader, getTitle, getLabelProvider) run before subclass fields are assigned.
	 */
	protected DVTQuickLazyView(Shell parent, int shellStyle, IProject project) {
		super(parent, shellStyle, true, true, true, true, true, null, null);
		this.project = project;

		if (hasHeader())
			setTitleText("");

		// Called before create(), while fTopComposite is still null, so the override skips the
		// layout; the second call below, made after the area exists, does relayout.
		setInfoText("");

		create();
		setInfoText(getStatusFieldText());
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		fTopComposite = parent;

		// The local shadows the field; setLazyTree makes it the view's tree.
		LazyTree lazyTree = new LazyTree(this);

		setLazyTree(lazyTree);

		// Does nothing unless a filter was already created and a workbench page is active.
		setInitialFilter();

		// The search bar and label provider are set before install so the tree is built with both
		// in place.
		lazyTree.setSearchBar(filter);
		lazyTree.setLabelProvider(getLabelProvider(), true);

		createIteratorStateListener();
		lazyTree.install(parent);

		TreeViewer treeViewer = new TreeViewer(lazyTree.getTree());
		treeViewer.setLabelProvider(getLabelProvider());

		getShell().setText(getTitle());

		final Tree tree = lazyTree.getTree();

		// The subclass hook handleKeyEvent sees every key first, then the built-in handling below
		// runs.
		tree.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent event) {

				handleKeyEvent(event);

				if (event.character == SWT.ESC) {
					dispose();
				} else if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					// Enter navigates to the selected element.
					gotoSelectedElement(DEFAULT_TREE_ID);
				} else if (event.keyCode == SWT.BS) {
					// Backspace removes the last character of the filter text.
					TextFilterObject searchBar = fTextFilters.get(DEFAULT_FILTER_ID);
					// With no default filter or filter text control, backspace is ignored.
					if (searchBar == null) {
						return;
					}

					Text filterText = searchBar.getTextFilter();
					if (filterText == null) {
						return;
					}

					String currentText = filterText.getText();
					filterText.setFocus();
					// Math.max keeps an empty filter empty: "" gives substring(0, 0), and "abc"
					// gives "ab".
					filterText.setText(currentText.substring(0, Math.max(0, currentText.length() - 1)));

					// Make sure we position at the end.
					filterText.setSelection(filterText.getCharCount(), filterText.getCharCount());

				} else if (event.character != 0
						&& (Character.isJavaIdentifierPart(event.character) && event.keyCode != SWT.ESC || event.character == '*' || event.character == '.' || event.character == '?')) {
					// A valid character was entered - update the search
					// pattern

					if (event.character != (char) event.keyCode) {
						// the typed character does not match the pressed key
						return;
					}

					// Only reached when the typed character equals the key code; for example
					// shift+a gives character 'A' but key code 'a', so such keys are not
					// forwarded.
					TextFilterObject searchBar = fTextFilters.get(DEFAULT_FILTER_ID);
					if (searchBar == null) {
						return;
					}

					Text filterText = searchBar.getTextFilter();
					if (filterText == null) {
						return;
					}
					// The character is appended and focus moves to the filter, so the keys that
					// follow go straight into the text field.
					filterText.setText(filterText.getText() + event.character);
					filterText.setFocus();

					// Make sure we position at the end.
					filterText.setSelection(filterText.getCharCount(), filterText.getCharCount());
				} else if (event.keyCode == SWT.ARROW_LEFT) {
					// Left and right arrows act on the first selected item only, whose data is
					// expected to be a TreePath.
					TreeItem[] selectedItems = tree.getSelection();

					if (selectedItems == null || selectedItems.length == 0) {
						return;
					}

					final TreePath selectedPath = (TreePath) selectedItems[0].getData();

					getLazyTree().doAction(LazyTreeAction.COLLAPSE,
							new LazyTreeExpandCollapseActionArguments(selectedPath, Objection.LAZY_TREE_COLLAPSE));

				} else if (event.keyCode == SWT.ARROW_RIGHT) {
					TreeItem[] selectedItems = tree.getSelection();

					if (selectedItems == null || selectedItems.length == 0) {
						return;
					}

					final TreePath selectedPath = (TreePath) selectedItems[0].getData();

					getLazyTree().doAction(LazyTreeAction.EXPAND,
							new LazyTreeExpandCollapseActionArguments(selectedPath, Objection.LAZY_TREE_EXPAND));

				}

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}
		});

		// Default selection, reported by SWT for example on double-click, navigates like Enter
		// does.
		tree.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// not needed
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				gotoSelectedElement();
			}
		});
		
		addMouseListenerHyperlink(tree);

		// In the filter, Enter cancels the pending filter job, and up/down move focus into the
		// tree and reapply the current tree selection through the lazy tree.
		filter.getTextFilter().addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					filter.getFilterJob().cancel();
				}

				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
					setFocusOnTree(getId());
					lazyTree.doAction(LazyTreeAction.SET_SELECTION,
							new LazyTreeSetSelectionActionArguments(getSelectionFromTree(), null));
				}

			}

			// Quick-search navigation fires on release of Enter, after keyPressed has already
			// cancelled the filter job; subclasses can switch it off.
			@Override
			public void keyReleased(KeyEvent e) {
				if (!supportsQuickSearchGoToElement()) {
					return;
				}

				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					lazyTree.doAction(LazyTreeAction.QUICK_SEARCH_GO_TO_ELEMENT,
							new LazyTreeQuickSearchGoToElementActionArguments(DVTQuickLazyView.this, getObjection()));
				}
			}
		});

		// Registers this view on the shell; widgetDisposed has an empty body here.
		addDisposeListener(this);

		return tree;
	}

	/**
	 * Navigates only on a left-button release over the row that is already the first selected
	 * item, so clicks on empty space or on another row just select.
	 */
	protected void addMouseListenerHyperlink(final Tree tree) {
		tree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (tree.getSelectionCount() < 1) {
					return;
				}

				if (e.button != 1) {
					return;
				}

				if (tree.equals(e.getSource())) {
					Object o = tree.getItem(new Point(e.x, e.y));
					TreeItem selection = tree.getSelection()[0];
					if (selection.equals(o))
						gotoSelectedElement();
				}
			}

		});
	}

	/**
	 * Returns the first selected item's path, or null when the tree is gone or nothing is
	 * selected.
	 */
	private TreePath getSelectionFromTree() {
		Tree tree = getTree();
		if (tree == null) {
			return null;
		}

		TreeItem[] selection = tree.getSelection();
		if (selection.length == 0) {
			return null;
		}

		return (TreePath) selection[0].getData();
	}

	/**
	 * Reacts only to WINDOW_GO_TO_FIRST_ELEMENT events that are go-to-element events with a
	 * non-null path.
	 */
	private void createIteratorStateListener() {
		treeIteratorStateListener = new ITreeIteratorStateListener() {
			@Override
			public void stateChanged(TreeIteratorEvent event) {

				TreeIteratorEventType type = event.getEventType();

				if (type != TreeIteratorEventType.WINDOW_GO_TO_FIRST_ELEMENT) {
					return;
				}

				if (!(event instanceof TreeIteratorGoToElementEvent)) {
					return;
				}

				TreePath treePath = ((TreeIteratorGoToElementEvent) event).getTreePath();
				if (treePath == null) {
					return;
				}

				// Any running filter job is cancelled before navigation is queued.
				if (filter.getFilterJob() != null) {
					filter.getFilterJob().cancel();
				}

				// asyncExec queues goToElement on the display thread and returns without waiting.
				Display.getDefault().asyncExec(() -> {
					goToElement(treePath);
				});

			}
		};
	}

	/**
	 * Indicates if the view supports quick search go to element or not. Default implementation returns true.
	 */
	protected boolean supportsQuickSearchGoToElement() {
		return true;
	}

	/**
	 * When the active page selection is non-empty text, that text seeds the filter and is fully
	 * selected, so the first keystroke replaces it; the filter job is cancelled right after
	 * seeding.
	 */
	private void setInitialFilter() {
		if (filter == null)
			return;

		IWorkbenchPage page = Utils.getActivePage();
		if (page == null)
			return;

		ISelection selection = page.getSelection();
		if (selection instanceof TextSelection && !selection.isEmpty()) {
			filter.setTextFilterText(((TextSelection) selection).getText());
			filter.getTextFilter().selectAll();
			filter.getFilterJob().cancel();
		}
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {
		// Attaches the go-to-first-element listener built in createIteratorStateListener.
		treeIterator.addStateListener(treeIteratorStateListener);
	}

	private void setLazyTree(LazyTree lazyTree) {
		this.lazyTree = lazyTree;
	}

	/**
	 * Null-safe because close sets lazyTree to null.
	 */
	private Tree getTree() {
		return lazyTree == null ? null : lazyTree.getTree();
	}

	protected boolean hasHeader() {
		return false;
	}

	/**
	 * Returns the text for the status field.
	 *
	 * @return the text for the status field
	 */
	protected String getStatusFieldText() {
		return "";
	}

	@Override
	public void setVisible(boolean visibility) {
		// Hiding saves the dialog bounds and hides the shell without closing the dialog.
		if (visibility) {
			open();
		} else {
			saveDialogBounds(getShell());
			getShell().setVisible(false);
		}
	}

	/**
	 * Order: dispose the default filter, clear the tree cache, dispose the tree widget, drop the
	 * lazy tree, then close the dialog; afterwards getTree returns null and hasContents is false.
	 */
	@Override
	public boolean close() {
		// Clear filter.
		if (getTextFilterObject(DEFAULT_FILTER_ID) != null) {
			getTextFilterObject(DEFAULT_FILTER_ID).dispose();
		}

		lazyTree.doAction(LazyTreeAction.CLEAR_CACHE, new LazyTreeActionArguments(getObjection()));

		Tree tree = getTree();
		if (tree != null && !tree.isDisposed()) {
			tree.dispose();
		}

		setLazyTree(null);
		return super.close();
	}

	public void dispose() {

	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
	}

	/**
	 * True only between createDialogArea and close, while a lazy tree is set.
	 */
	@Override
	public boolean hasContents() {
		if (getTree() != null) {
			return true;
		}
		return false;
	}

	@Override
	public void setSizeConstraints(int maxWidth, int maxHeight) {
	}

	/**
	 * The hint is the current shell size, not a computed preferred size.
	 */
	@Override
	public Point computeSizeHint() {
		return getShell().getSize();
	}

	/**
	 * The requested location is skipped only when both location and size are persisted and dialog
	 * settings exist, so the persisted bounds win.
	 */
	@Override
	public void setLocation(Point location) {
		if (!getPersistLocation() || !getPersistSize() || getDialogSettings() == null)
			getShell().setLocation(location);
	}

	@Override
	public void setSize(int width, int height) {
		getShell().setSize(width, height);
	}

	@Override
	public void addDisposeListener(DisposeListener listener) {
		getShell().addDisposeListener(listener);
	}

	@Override
	public void removeDisposeListener(DisposeListener listener) {
		getShell().removeDisposeListener(listener);
	}

	@Override
	public void setForegroundColor(Color foreground) {
		applyForegroundColor(foreground, getContents());
	}

	@Override
	public void setBackgroundColor(Color background) {
		applyBackgroundColor(background, getContents());
	}

	/**
	 * Focus counts if it is in the tree or in the default filter; the filter is assumed to exist.
	 */
	@Override
	public boolean isFocusControl() {
		Tree tree = getTree();
		if (tree != null && tree.isFocusControl())
			return true;
		if (getTextFilterObject(DEFAULT_FILTER_ID).isFocusControl())
			return true;
		return false;

	}

	/**
	 * Forces focus to the shell, then puts it in the default filter so typing goes to the search
	 * text.
	 */
	@Override
	public void setFocus() {
		getShell().forceFocus();
		getTextFilterObject(DEFAULT_FILTER_ID).getTextFilter().setFocus();
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		getShell().addFocusListener(listener);
	}

	@Override
	public void removeFocusListener(FocusListener listener) {
		getShell().removeFocusListener(listener);
	}

	/**
	 * Create a search bar with the given id.
	 */
	protected void createTextFilter(String id, Composite parent, String treeId, boolean includePorts) {
		filter = new TextFilterObject(this, id, parent, treeId, includePorts);

		fTextFilters.put(id, filter);
	}

	/**
	 * Sets the message of the search bar with the given id, if there is one.
	 */
	protected void setTextFilterMessage(String id, String message) {
		TextFilterObject searchBar = getTextFilterObject(id);
		if (searchBar == null) {
			return;
		}

		searchBar.setTextFilterMessage(message);
	}

	/**
	 * A null id yields null instead of a map lookup.
	 */
	public TextFilterObject getTextFilterObject(String filterId) {
		if (filterId == null) {
			return null;
		}
		return fTextFilters.get(filterId);
	}

	/**
	 * The getters below answer a missing filter with an empty array, an empty string or null
	 * instead of failing.
	 */
	public StringMatcher[] getSearchSegments(String filterId) {
		TextFilterObject filterObject = getTextFilterObject(filterId);
		if (filterObject == null) {
			return new StringMatcher[0];
		}
		return filterObject.getSearchSegments();
	}

	public String getSearchPort(String filterId) {
		TextFilterObject filterObject = getTextFilterObject(filterId);
		if (filterObject == null) {
			return "";
		}
		return filterObject.getSearchPort();
	}

	public boolean[] getSearchStrictness(String filterId) {
		TextFilterObject filterObject = getTextFilterObject(filterId);
		if (filterObject == null) {
			return new boolean[0];
		}
		return filterObject.getSearchTextStrictness();
	}

	public StringMatcher getStringMatcher(String filterId) {
		TextFilterObject filterObject = getTextFilterObject(filterId);
		if (filterObject == null) {
			return null;
		}
		return filterObject.getStringMatcher();
	}

	/**
	 * With a header, the default filter is created in the menu area instead of the title control.
	 */
	@Override
	protected Control createTitleMenuArea(Composite parent) {
		fViewMenuButtonComposite = (Composite) super.createTitleMenuArea(parent);
		if (hasHeader()) {
			createTextFilter(DEFAULT_FILTER_ID, parent, DEFAULT_TREE_ID, false);
		}

		// Create an action bound to the show view menu command.
		fShowViewMenuAction = new Action("showViewMenu") { //$NON-NLS-1$
			@Override
			public void run() {
				showDialogMenu();
			}
		};
		fShowViewMenuAction.setEnabled(true);
		fShowViewMenuAction.setActionDefinitionId("org.eclipse.ui.window.showViewMenu"); //$NON-NLS-1$

		return fViewMenuButtonComposite;
	}

	/**
	 * Exactly one of this method and createTitleMenuArea creates the default filter, chosen by
	 * hasHeader.
	 */
	@Override
	protected Control createTitleControl(Composite parent) {
		if (hasHeader()) {
			return super.createTitleControl(parent);
		} else {
			createTextFilter(DEFAULT_FILTER_ID, parent, DEFAULT_TREE_ID, false);

			return getTextFilterObject(DEFAULT_FILTER_ID).getTextFilter();

		}
	}

	/**
	 * Sets the set of tab controls.
	 *
	 * @param parent the composite to set the tab order for
	 */
	protected void setTabOrder(Composite parent) {
		// With a header, tabbing goes filter text then the dialog area; without one, the filter
		// control sits inside the menu button composite, which comes before the tree's control
		// parent.
		if (hasHeader()) {
			Control[] tabList = new Control[2];
			tabList[0] = getTextFilterObject(DEFAULT_FILTER_ID).getTextFilter();
			tabList[1] = fTopComposite;
			parent.setTabList(tabList);
		} else {
			Control[] tabList = new Control[1];
			tabList[0] = getTextFilterObject(DEFAULT_FILTER_ID).getControl();
			fViewMenuButtonComposite.setTabList(tabList);

			Control[] tabList2 = new Control[2];
			tabList2[0] = fViewMenuButtonComposite;
			tabList2[1] = getTreeControlParent();
			parent.setTabList(tabList2);
		}
	}

	/**
	 * Returns null at any missing step: no editor, no input, or input that does not adapt to
	 * IFile.
	 */
	protected IProject getProject(ITextEditor editor) {
		if (editor == null) {
			return null;
		}

		IEditorInput input = editor.getEditorInput();
		if (input == null) {
			return null;
		}

		IFile ifile = input.getAdapter(IFile.class);
		if (ifile == null) {
			return null;
		}

		return ifile.getProject();
	}

	/**
	 * Navigate to the selected element in the tree.
	 */
	@Override
	public void gotoSelectedElement(String id) {
		gotoSelectedElement();
	}

	@Override
	public void setFocusOnTree(String id) {
		// The id is ignored; focus goes to the single lazy tree, if it exists.
		Tree tree = getTree();
		if (tree == null) {
			return;
		}
		tree.setFocus();
	}

	@Override
	public String prepareText(String id, String text) {

		// Resets the default filter's background to the view background; the text passes through
		// unchanged.
		DVTColorUtil.INSTANCE.setBackground(getTextFilterObject(DEFAULT_FILTER_ID).getTextFilter(), getBackground());

		return text;
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {

		// The search bar is set again before each search, so the tree uses the current filter
		// object.
		getLazyTree().setSearchBar(filter);

		// search for an element by setting the searchbar
		getLazyTree().doAction(LazyTreeAction.SEARCH,
				new LazyTreeSearchActionArguments(true, true, getModel(IModel.class), getObjection()));
	}

	@Override
	protected void setInfoText(String text) {
		super.setInfoText(text);
		// Before the dialog area exists there is nothing to lay out.
		if (fTopComposite == null) {
			return;
		}
		fTopComposite.layout(true);
	}

	@Override
	public void selectionChanged() {
	}

	/**
	 * Like getSelectionFromTree, but returns null instead of casting when the item data is not a
	 * TreePath.
	 */
	public TreePath getSelectedPath() {

		Tree tree = getTree();
		if (tree == null) {
			return null;
		}

		TreeItem[] sel = tree.getSelection();
		if (sel == null || sel.length == 0) {
			return null;
		}
		if (sel[0].getData() == null) {
			return null;
		}
		if (!(sel[0].getData() instanceof TreePath)) {
			return null;
		}
		return (TreePath) sel[0].getData();
	}

	/**
	 * Gets the control parent of the {@code lazyTree}.
	 * 
	 * @return the control parent, or null if there is no tree
	 */
	protected Control getTreeControlParent() {
		// Null after close, since lazyTree is cleared there.
		return lazyTree == null ? null : lazyTree.getControlParent();
	}

	@Override
	public void createToolBar() {
	}

	@Override
	public void setInformation(String information) {
	}

	@Override
	public void setInput(Object information) {
	}

	protected abstract String getTitle();

	@Override
	public abstract DVTBaseLabelProvider getLabelProvider();

	protected abstract void gotoSelectedElement();

	/**
	 * Go to element specified by tree path.
	 * 
	 * @param treePath
	 */
	protected abstract void goToElement(TreePath treePath);

	public void handleKeyEvent(KeyEvent event) {
	}

	public abstract void update();

	public LazyTree getLazyTree() {
		return lazyTree;
	}

	public void swapToMessageComposite() {
		// syncExec runs the swap on the display thread and blocks the caller until it is done.
		Display.getDefault().syncExec(() -> {
			LazyTree lazyTree = getLazyTree();
			Composite stackComposite = lazyTree.getStackComposite();
			if (stackComposite == null || stackComposite.isDisposed()) {
				return;
			}

			Layout layout = stackComposite.getLayout();
			if (!(layout instanceof StackLayout)) {
				return;
			}

			// The message composite is built on first use and rebuilt only if it or its text box
			// was disposed; otherwise only the text is refreshed.
			if (textBoxComposite == null || textBoxComposite.isDisposed() || selectRootTextBox == null
					|| selectRootTextBox.isDisposed()) {
				textBoxComposite = new Composite(stackComposite, 16);
				GridLayout textBox = new GridLayout();
				textBox.marginBottom = 0;
				textBox.marginHeight = 0;
				textBox.marginLeft = 0;
				textBox.marginRight = 0;
				textBox.marginTop = 0;
				textBox.marginWidth = 0;
				textBoxComposite.setLayout(textBox);
				GridData textBoxCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
				textBoxComposite.setLayoutData(textBoxCompositeGridData);

				selectRootTextBox = new Text(textBoxComposite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
				GridData textBoxGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
				selectRootTextBox.setLayoutData(textBoxGridData);
			}
			selectRootTextBox.setText(getMessageText());

			((StackLayout) layout).topControl = textBoxComposite;
			stackComposite.layout();
		});
	}

	public void swapToTreeComposite() {
		// Puts the tree back on top of the stack layout; does nothing if the stack composite is
		// gone or not using a StackLayout.
		Display.getDefault().syncExec(() -> {
			LazyTree lazyTree = getLazyTree();
			Composite stackComposite = lazyTree.getStackComposite();
			if (stackComposite == null || stackComposite.isDisposed()) {
				return;
			}

			Layout layout = stackComposite.getLayout();
			if (!(layout instanceof StackLayout)) {
				return;
			}

			((StackLayout) layout).topControl = lazyTree.getTableAndTreeComposite();
			stackComposite.layout();
		});

	}

	protected Color getForeground() {
		// Uses the system info colors when the shell style has SWT.NO_FOCUS, and the list colors
		// otherwise.
		if ((getShellStyle() & SWT.NO_FOCUS) != 0) {
			return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
		}
		return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	/**
	 * Mirrors getForeground: info colors with SWT.NO_FOCUS in the shell style, list colors
	 * otherwise.
	 */
	protected Color getBackground() {
		if ((getShellStyle() & SWT.NO_FOCUS) != 0) {
			return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		}
		return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}
}
