package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.IDVTNotificationsHost;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyPortsView;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class AbstractFilteredView extends ViewPart implements IFilterableView, IPropertyChangeListener, IDVTView, ISelectionProvider, IDVTNotificationsHost {
	public final static String FILTER_BY_NAME = "Filter by: name";
	public final static String FILTER_BY_HIERARCHICAL_NAME = "Filter by: hierarchical name";
	public final static String FILTER_BY_HIERARCHICAL_NAME_PORT = "Filter by: hierarchical name .port";
	public final static String FILTER_BY_HIERARCHICAL_NAME_MEMBER = "Filter by: hierarchical name .member";
	public final static String FILTERED_BY_GUI_FILTERS = "All filtered by Content Filters.";
	
	// various static defines
	public final static String NO_DATA = "No data.";
	public final static String NO_DVT_PROJECT_SELECTED = "[no DVT Project or file selected]";

	// view initial content
	public final static List<IDVTElementWrapper> INPUT_SELECT_PROJECT_OR_FILE = new ArrayList<IDVTElementWrapper>(1) {
		private static final long serialVersionUID = 1L;
		{
			add(new BasicElementWrapper("Select a DVT Project or file."));
		}
	};

	public final static List<IDVTElementWrapper> INPUT_LAYERS_VIEW = new ArrayList<IDVTElementWrapper>(3) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Place the editor cursor"));
			add(new BasicElementWrapper(
					"on a class/struct, method etc."));
			add(new BasicElementWrapper(
					"and press Shift + F3."));
		}
	};
	public final static List<IDVTElementWrapper> INPUT_TYPE_HIERARCHY_VIEW = new ArrayList<IDVTElementWrapper>(3) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Place the editor cursor"));
			add(new BasicElementWrapper(
					"on a class/unit/struct etc."));
			add(new BasicElementWrapper(
					"and press F4"));
		}
	};
	public final static List<IDVTElementWrapper> INPUT_SEQUENCE_TREE_VIEW = new ArrayList<IDVTElementWrapper>(3) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Place the editor cursor"));
			add(new BasicElementWrapper(
					"on a UVM/OVM sequence class"));
			add(new BasicElementWrapper(
					"and press Ctrl + Alt + Shift + S"));
		}
	};
	public final static List<IDVTElementWrapper> INPUT_CALL_HIERARCHY_VIEW = new ArrayList<IDVTElementWrapper>(3) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Place the editor cursor"));
			add(new BasicElementWrapper(
					"on a function/task"));
			add(new BasicElementWrapper(
					"and press Ctrl + Alt + H"));
		}
	};
	public final static List<IDVTElementWrapper> INPUT_DESIGN_HIERARCHY_VIEW = new ArrayList<IDVTElementWrapper>(2) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Select a DVT Project or file,"));
			add(new BasicElementWrapper(
					"then click the \"Select Top\" button"));
		}
	};
	public final static List<IDVTElementWrapper> INPUT_DESIGN_HIERARCHY_VIEW_NO_TOP = new ArrayList<IDVTElementWrapper>(2) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Click the \"Select Top\" button or"));
			add(new BasicElementWrapper(
					"Place the editor cursor"));
			add(new BasicElementWrapper(
					"on a module/entity"));
			add(new BasicElementWrapper(
					"and press Shift + F4"));
		}
	};
	public final static List<IDVTElementWrapper> INPUT_VERIFICATION_HIERARCHY_VIEW = INPUT_DESIGN_HIERARCHY_VIEW;
	public final static List<IDVTElementWrapper> INPUT_VERIFICATION_HIERARCHY_NO_TOP = new ArrayList<IDVTElementWrapper>(2) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Click the \"Select Top\" button or"));
			add(new BasicElementWrapper(
					"Place the editor cursor"));
			add(new BasicElementWrapper(
					"on a UVM based class/unit"));
			add(new BasicElementWrapper(
					"and press Shift + F6"));
		}
	};
	public final static List<IDVTElementWrapper> INPUT_TRACE_CONNECTIONS_VIEW = new ArrayList<IDVTElementWrapper>(2) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Use the Design Hierarchy View"));
			add(new BasicElementWrapper(
					"to trace connections."));
		}
	};
	public final static List<BasicElementWrapper> INPUT_DESIGN_HIERARCHY_PORTS_VIEW = new ArrayList<BasicElementWrapper>(3) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper("Select an element in the"));
			add(new BasicElementWrapper("Design Hierarchy tree"));
			add(new BasicElementWrapper("to see its ports."));
		}
	};
	public final static List<BasicElementWrapper> INPUT_TRACE_CONNECTIONS_PORTS_VIEW = new ArrayList<BasicElementWrapper>(3) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper("Select an element in the"));
			add(new BasicElementWrapper("Trace Connections tree"));
			add(new BasicElementWrapper("to see its signals."));
		}
	};

	public final static List<BasicElementWrapper> INPUT_TRACE_CONNECTIONS_WHY_VIEW = new ArrayList<BasicElementWrapper>(3) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(
					"Right-click on a signal"));
			add(new BasicElementWrapper(
					"and select 'Show Path'."));
		}
	};

	// no data messages 
	public final static List<IDVTElementWrapper> NO_DATA_MESSAGE = new ArrayList<IDVTElementWrapper>(1) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(NO_DATA));
		}
	};
	
	public final static List<IDVTElementWrapper> NO_MATCHES_FOUND = new ArrayList<IDVTElementWrapper>(1) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper("No matches found."));
		}
	};
	
	public final static List<IDVTElementWrapper> NO_RESULTS_MESSAGE = new ArrayList<IDVTElementWrapper>(1) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper("No results found."));
		}
	};
	
	public final static List<IDVTElementWrapper> UPDATE_JOB_MESSAGE_INPUT = new ArrayList<IDVTElementWrapper>(1) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper("Updating..."));
		}
	};
	
	public final static List<IDVTElementWrapper> GUI_FILTERED_EMPTY_CONTENT = new ArrayList<IDVTElementWrapper>(1) {
		private static final long serialVersionUID = 1L;

		{
			add(new BasicElementWrapper(FILTERED_BY_GUI_FILTERS));
		}
	};

	// default filter and tree id
	public final static String DEFAULT_FILTER_ID = "default-filter"; //$NON-NLS-1$
	public final static String DEFAULT_TREE_ID = "default-tree"; //$NON-NLS-1$
	
	// map between filter id and the text filter object 
	private Map<String, TextFilterObject> fTextFilters = new HashMap<String, TextFilterObject>();
	
	// view dirtyness
	private AtomicBoolean fIsDirty = new AtomicBoolean(false);

	// expand level normally -1 for full expand, 0 for collapsed; sometimes partial expand 1, 2 etc.
	protected int fExpandLevel;
	
	// container with kept data
	protected ViewDataContainer fDataContainer;
	
	// clear selection flag: this is a bad solution and should be changed...
	protected static boolean fLastSelectInMembersView = false;
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		// The selection provider is set on the site before super.init, so the site already has
		// this view as provider once the base initialization has run.
		site.setSelectionProvider(this);
		
		super.init(site);
	}
	
	@Override
	public void dispose() {
		// The view is unregistered here and again further down; the text filters are disposed and
		// the map is set to null, so getTextFilterObject must check for a null map after dispose.
		DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);
		
		fDataContainer = null;
		
		// dispose the text filters
		for (TextFilterObject textFilter : fTextFilters.values()) {
			textFilter.dispose();
		}
		
		fTextFilters.clear();
		// After this, every filter accessor returns its fallback (null, false, "" or an empty
		// array), because getTextFilterObject returns null for a null map. CustomKeyAdapter reads
		// fTextFilters directly, though, so a key event after dispose would hit the null map.
		fTextFilters = null;
		
		// remove the selection listeners explicitly because they may give non-disposed views and cause leaks
		removeSelectionChangedListener(InspectViewSelectionListener.getInstance());
		
		// unregister from views manager
		DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);
		
		// remove us as property change listener
		DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		
		super.dispose();
	}
	
	/**
	 * Choose the members filter composite (append for ports, members, trace connections or why views)
	 * @param txtFilterId
	 * @param parent Composite where to append
	 * @param treeId
	 * @param forPorts
	 */
	protected void createTextFilter(String txtFilterId, Composite parent, String treeId, boolean forPorts) {
		createTextFilter(txtFilterId, parent, treeId, forPorts, null);
	}
	
	/**
	 * Choose the members filter composite (append for ports, members, trace connections or why views)
	 * @param txtFilterId
	 * @param parent Composite where to append
	 * @param treeId
	 * @param forPorts
	 * @param preferences 
	 */
	protected void createTextFilter(String txtFilterId, Composite parent, String treeId, boolean forPorts, List<String> preferences) {
		fTextFilters.put(txtFilterId, new TextFilterObject(this, txtFilterId, parent, treeId, forPorts, preferences));
	}
	
	/**
	 * Set the text filter message
	 * @param txtFilterId
	 * @param message
	 */
	protected void setTextFilterMessage(String txtFilterId, String message) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}
		
		fto.setTextFilterMessage(message);
	}
	
	/**
	 * Set the text filter SWTBotId
	 * @param txtFilterId
	 * @param id
	 */
	protected void setTextFilterSWTBotId(String txtFilterId, String id) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}
		
		fto.setTextFilterSWTBotId(id);
	}
	
	/**
	 * Set the preferences for the text filter composite
	 * @param textFilterId
	 * @param preferences
	 * @param submitFilterAction a selection listener to be executed when changing the preferences
	 */
	protected void setTextFilterPreferences(String textFilterId, List<String> preferences, SelectionListener submitFilterAction) {
		TextFilterObject fto = getTextFilterObject(textFilterId);
		if (fto == null) {
			return;
		}
		
		fto.setPreferencs(preferences, submitFilterAction);
	}

	/**
	 * Set the text filter font
	 * @param txtFilterId
	 * @param font
	 */
	protected void setTextFilterFont(String txtFilterId, Font font) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}
		
		fto.setTextFilterFont(font);
	}
	
	/**
	 * Set the text filter text; does not put the focus on text filter; does not trigger events
	 * @param txtFilterId
	 * @param text
	 */
	protected void initTextFilterSilent(String txtFilterId, String text) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}
		
		fto.initTextFilterSilent(text);
	}

	/**
	 * Get the filter object by id
	 * @return
	 */
	private TextFilterObject getTextFilterObject(String txtFilterId) {
		if (txtFilterId == null) {
			return null;
		}
		
		if (fTextFilters == null) {
			return null;
		}
		
		return fTextFilters.get(txtFilterId);
	}

	/**
	 * Get the filter text control for the specified id
	 * @param txtFilterId 
	 * @return
	 */
	public Text getTextFilter(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return null;
		}
		
		Text retVal = fto.getTextFilter();
		// A disposed Text gives null, so callers need just one null check; the filter object
		// itself is assumed to return a non-null Text here.
		if (retVal.isDisposed()) {
			return null;
		}
		return retVal;
	}

	/**
	 * Whether or not the filter is active
	 * @param txtFilterId 
	 * @return
	 */
	public boolean isFiltered(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return false;
		}
		
		return fto.isFiltered();
	}
	
	/**
	 * Whether or not the default filter is active
	 * @return
	 */
	public boolean isFiltered() {
		return isFiltered(DEFAULT_FILTER_ID);
	}
	
	/**
	 * Install selection listener if any for the specified control and add a context menu
	 * @param control
	 * @return
	 */
	public MenuManager installContextMenuAndSelectionListener(final Control control) {
		if (control == null || control.isDisposed()) {
			return null;
		}

		control.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (control instanceof Table) {
					// This static flag is shared by all views. Any selection in a Table sets it to
					// true, and nothing in this class resets it.
					fLastSelectInMembersView = true;
				}
				ISelection selection = getSelection(control);
				// In test mode the ports view reports the selection of its default tree, not the
				// selection of the control that fired the event.
				if (TestHelper.isTestMode()
						&& AbstractFilteredView.this instanceof LazyDesignHierarchyPortsView) {
					selection = getSelection(DEFAULT_TREE_ID);
				}
				fireSelectionChanged(new DVTSelectionChangedEvent(AbstractFilteredView.this, selection, e));
			}
		});
		control.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Gaining focus republishes the control's current selection with a null SWT event,
				// so listeners see the selection again even though nothing new was picked.
				fireSelectionChanged(new DVTSelectionChangedEvent(AbstractFilteredView.this, getSelection(control), null));
			}
		});

		// The menu manager is returned so the caller can register or extend it; for a null or
		// disposed control nothing is installed and null is returned.
		return MenuCommandInstaller.installContextMenu(this, control);
	}

	/**
	 * Get the string matcher for the Text or an empty one if WildcardPattern
	 * @param txtFilterId 
	 * @return
	 */
	public StringMatcher getStringMatcher(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return null;
		}
		
		return fto.getStringMatcher();
	}
	
	/**
	 * Set the filter text to the specified text
	 * @param txtFilterId 
	 * @param text
	 */
	public void setTextFilterText(String txtFilterId, String text) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}
		
		fto.setTextFilterText(text);
	}
	
	/**
	 * Get the filter text
	 * @param txtFilterId 
	 * @return
	 */
	public String getTextFilterText(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return "";
		}
		
		return fto.getTextFilterText();
	}
	
	/**
	 * Get the search segments
	 * @param txtFilterId 
	 * @return
	 */
	public StringMatcher[] getSearchSegments(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return new StringMatcher[0];
		}

		return fto.getSearchSegments();
	}

	/**
	 * Get the search text strictness array; true meaning strict; false meaning loose
	 * @return
	 */
	public boolean[] getSearchStrictness(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return new boolean[0];
		}

		return fto.getSearchTextStrictness();
	}

	/**
	 * Returns the unconverted port if user filtered with a port indicator; empty string otherwise
	 * @param txtFilterId 
	 * @return
	 */
	public String getSearchPort(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return "";
		}

		return fto.getSearchPort();
	}
	
	
	/**
	 * Filter some specific characters from the text typed by the user
	 * @param txtFilterId 
	 * @param text
	 * @return
	 */
	@Override
	public String prepareText(String txtFilterId, String text) {
		return text;
	}

	/**
	 * Reset the filter
	 * @param txtFilterId 
	 */
	public void resetTextFilter(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}

		fto.resetTextFilter(txtFilterId);
	}
	
	/**
	 * Set the background color of the text filter
	 * @param txtFilterId 
	 * @param color
	 */
	public void setTextFilterBackground(String txtFilterId, Color color) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}

		fto.setTextFilterBackground(color);
	}
	
	/**
	 * Set the focus on the text filter
	 * @param txtFilterId 
	 */
	public void setTextFilterFocus(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}
		
		fto.setFocus();
	}

	/**
	 * Is our text filter focus control
	 * @param txtFilterId 
	 * @return
	 */
	public boolean isTextFilterFocus(String txtFilterId) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return false;
		}
		
		return fto.isFocusControl();
	}
	
	/**
	 * Set filter selection text
	 * @param txtFilterId 
	 * @param start
	 * @param end
	 */
	public void setTextFilterSelection(String txtFilterId, int start, int end) {
		TextFilterObject fto = getTextFilterObject(txtFilterId);
		if (fto == null) {
			return;
		}

		fto.setSelection(start, end);
	}
	
	/**
	 * Get the selected object
	 * @return the first selected IDVTElementWrapper or null
	 */
	public IDVTElementWrapper getSelectedWrapper(String treeId) {
		// getTree may return null for an unknown id; this call does not check for that.
		TreeItem[] sel = getTree(treeId).getSelection();

		if (sel == null || sel.length == 0) {
			// nothing in the view tree
			return null;
		}
		
		// Only the first selected item is looked at; items with no data or with data that is not a
		// wrapper give null.
		if (sel[0].getData() == null) {
			return null;
		}
		
		if (!(sel[0].getData() instanceof IDVTElementWrapper)) {
			return null;
		}
		
		return (IDVTElementWrapper) sel[0].getData();
	}

	private ListenerList fSelectionChangedListeners = new ListenerList();
	private Composite fControlParent;
	private Composite fNotificationsHostComposite;
	
	public ListenerList getSelectionChangedListeners() {
		return fSelectionChangedListeners;
	}

	/**
	 * This replaces the whole listener list, so listeners added before the call are no longer
	 * notified.
	 */
	public void setSelectionChangedListeners(ListenerList selectionChangedListeners) {
		fSelectionChangedListeners = selectionChangedListeners;
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 * @return ISelection from default tree or null if there is no default tree
	 */
	@Override
	public ISelection getSelection() {
		return getSelection(getTree(DEFAULT_TREE_ID));
	}
	
	/**
	 * Get the selection from the tree identified by treeId
	 * @param treeId
	 * @return ISelection or null if there is no such tree
	 */
	public ISelection getSelection(String treeId) {
		return getSelection(getTree(treeId));
	}

	private ISelection getSelection(Control control) {
		if (control instanceof Tree) {
			return getSelection((Tree) control);
		} else if (control instanceof Table) {
			return getSelection((Table) control);
		}
		
		return null;
	}

	private ISelection getSelection(Tree tree) {
		if (tree == null) {
			return null;
		}
		
		List<Object> list = new ArrayList<Object>();
		
		// Items without data are skipped. A selection made only of such items gives an empty
		// StructuredSelection, not null; null is returned only when there is no tree.
		for (TreeItem item : tree.getSelection()) {
			if (item.getData() != null) {
				list.add(item.getData());
			}
		}
		
		return new StructuredSelection(list.toArray());
	}

	private ISelection getSelection(Table table ) {
		if (table == null) {
			return null;
		}
		
		List<Object> list = new ArrayList<Object>();

		for (TableItem item : table.getSelection()) {
			if (item.getData() != null) {
				list.add(item.getData());
			}
		}
		
		return new StructuredSelection(list.toArray());
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 * @param selection
	 */
	@Override
	public void setSelection(ISelection selection) {
		// NOTE: should not be called
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 * @param listener
	 */
	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionChangedListeners.remove(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 * @param listener
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionChangedListeners.add(listener);
	}

	protected void fireSelectionChanged(final SelectionChangedEvent event) {
		Object[] listeners = fSelectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			// Each listener runs inside SafeRunnable, so an exception in one listener is handled
			// there and the rest are still notified. The listener array is a snapshot, so adding
			// or removing listeners during the loop does not change this notification round.
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(event);
				}
			});
		}
	}
	
	public void testHelpSelectViewItem(TreeItem item, String treeId) {
		testHelpSelectViewItem(item, treeId, false);
	}
	
	/**
	 * Choose some input to be selected in specified tree. Used for tests only.
	 * @param item the item to select.
	 * @param treeId
	 * @param emulateUserSelection whether to preserve and resend synthetic event or not.
	 */
	public void testHelpSelectViewItem(TreeItem item, String treeId, boolean emulateUserSelection) {
		Tree tree = getTree(treeId);
		
		if ((tree == null) || tree.isDisposed()) {
			return;
		}
		
		tree.setSelection(item);
		tree.showSelection();
		// The selection is sent as a synthetic SWT.Selection event, so the listener installed in
		// installContextMenuAndSelectionListener fires just as it would for a user click.
		tree.notifyListeners(SWT.Selection, 
				new DVTSyntheticEvent(emulateUserSelection));
	}

	/**
	 * Get the parent of the control created inside createCustomPartControl()
	 * @return
	 */
	public Composite testHelpGetControlParent() {
		return fControlParent;
	}

	/**
	 * Get the KeyAdapter for AbstractFilteredView
	 * @param txtFilterId
	 * @param treeId
	 * @return
	 */
	protected KeyAdapter getKeyListener(String txtFilterId, String treeId) {
		return new CustomKeyAdapter(txtFilterId, treeId);
	}
	
	/**
	 * Clear expand levels from the wrapper prepared to set on the input, before expand all or collapse all
	 * @param input
	 */
	private void clearExpandLevel(List<IDVTElementWrapper> input) {
		// Recursive: every wrapper in the subtree has its stored expand state reset to IRRELEVANT,
		// so the level passed to setInput decides the result and not the states saved per node.
		if (input == null) {
			return;
		}
		
		for (IDVTElementWrapper w : input) {
			w.setExpanded(IDVTElementWrapper.IRRELEVANT);
			clearExpandLevel(w.getChildren());
		}
	}
	
	/**
	 * ExpandAllAction
	 */
	public class ExpandAllAction extends Action {

		public ExpandAllAction() {
			super("Expand All", IAction.AS_PUSH_BUTTON); //$NON-NLS-1$
			setDescription("Expand All"); //$NON-NLS-1$
			setToolTipText("Expand All"); //$NON-NLS-1$
			setImageDescriptor(DVTImages.EXPAND_TREE);
		}

		@Override
		public void run() {
			// -1 means expand all levels
			fExpandLevel = -1;
			// fExpandLevel is set before the null checks, so it keeps -1 even when there is no
			// provider or input to refresh.
			TreeViewContentProvider contentProvider = getExpandableContentProvider();
			if (contentProvider == null) {
				return;
			}
			
			List<IDVTElementWrapper> input = contentProvider.getInput();
			if (input == null) {
				return;
			}
			
			clearExpandLevel(input);
			
			// input must be a new list or the resource will not refresh
			contentProvider.setInput(new ArrayList<IDVTElementWrapper>(input), -1);
		}
	}

	/**
	 * CollapseAllAction
	 */
	public class CollapseAllAction extends Action {

		public CollapseAllAction() {
			super("Collapse All", IAction.AS_PUSH_BUTTON); //$NON-NLS-1$
			setDescription("Collapse All"); //$NON-NLS-1$
			setToolTipText("Collapse All"); //$NON-NLS-1$
			setImageDescriptor(DVTImages.COLLAPSE_TREE);
		}

		@Override
		public void run() {
			// 0 is the collapsed level, matching the fExpandLevel comment above.
			fExpandLevel = 0;
			TreeViewContentProvider contentProvider = getExpandableContentProvider();
			if (contentProvider == null) {
				return;
			}
			
			List<IDVTElementWrapper> input = contentProvider.getInput();
			if (input == null) {
				return;
			}
			
			clearExpandLevel(input);

			// input must be a new list or the resource will not refresh
			contentProvider.setInput(new ArrayList<IDVTElementWrapper>(input), 0);
		}
	}
	

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}

	@Override
	public void setFocusOnTree(String treeId) {
		Tree tree = getTree(treeId);
		if (tree == null) {
			return;
		}
		tree.setFocus();
	}
	
	/**
	 * Private class for adding filtering on keyboard
	 */
	class CustomKeyAdapter extends KeyAdapter {
		private final String fFilterObjectId;
		private final String fTreeId;
		
		/**
		 * Create a custom key adapter for the main filtered tree
		 * @param txtFilterObjectId
		 * @param treeId
		 */
		public CustomKeyAdapter(String txtFilterObjectId, String treeId) {
			fFilterObjectId = txtFilterObjectId;
			fTreeId = treeId;
		}
		
		/**
		 * @return the fFilterObjectId
		 */
		public String getFilterObjectId() {
			return fFilterObjectId;
		}

		@Override
		public void keyPressed(KeyEvent event) {
			// Enter or keypad Enter opens the element selected in this adapter's tree.
			if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
				gotoSelectedElement(fTreeId);
			} else if (event.keyCode == SWT.BS) {
				// backspace: remove last filter character and set the cursor to the end of the filter 
				TextFilterObject txtFilterObject = fTextFilters.get(fFilterObjectId);
				if (txtFilterObject == null) {
					return;
				}
				Text txtFilter = txtFilterObject.getTextFilter();
				if (txtFilter == null) {
					return;
				}
				
				String currText = txtFilter.getText();
	
				txtFilter.setFocus();
				// Removes the last character; Math.max keeps the end index at 0 for empty text, so
				// backspace on "" stays "" and does not throw. Example: "abc" becomes "ab" and the
				// caret is put at 2.
				txtFilter.setText(currText.substring(0, Math.max(0, currText.length() - 1)));
				txtFilter.setSelection(txtFilter.getCharCount(), txtFilter.getCharCount());
			} else if (event.character != '\0' 
					&& (Character.isJavaIdentifierPart(event.character) 
							&& event.keyCode != SWT.ESC && event.keyCode != SWT.DEL)
					|| event.character == '*' || event.character == '.' || event.character == '?') {
				// A character is accepted only when it equals the key code. Characters made with
				// modifiers such as right-Alt, where the two differ, are ignored, so typing in the
				// tree cannot append them to the filter.
				if (event.character != (char)event.keyCode) {
					// when using rigth-alt on a english keyboard, initially local variable autoexpand is selected
					// then the alt-Q is pressed which adds @ then the text @'@' comes to this function
					// so we check:
					// if it is an printable char
					// and if has specified shift modifier; and shift = keyCodeValue
					// in other situations when we need control characters we wil use other actions when setting the
					//  filter part of the view
					return;
				}
				
				// alpha numeric or . * ?
				TextFilterObject txtFilterObject = fTextFilters.get(fFilterObjectId);
				if (txtFilterObject == null) {
					return;
				}
				Text txtFilter = txtFilterObject.getTextFilter();
				if (txtFilter == null) {
					return;
				}
				// add character to the text filter and set the cursor to the end of the filter
				txtFilter.setText(txtFilter.getText() + event.character);
				txtFilter.setFocus();
				txtFilter.setSelection(txtFilter.getCharCount(), txtFilter.getCharCount());
			} else if (event.keyCode == SWT.ARROW_LEFT) {
				Tree currTree = getTree(fTreeId);
				if (currTree == null) {
					return;
				}
				TreeItem[] sel = currTree.getSelection();
				if (sel.length == 0) {
					return;
				}
				// The tree item is collapsed and the wrapper records COLLAPSED as its collapsed
				// mark. This differs from the IRRELEVANT that clearExpandLevel writes.
				sel[0].setExpanded(false);
				IDVTElementWrapper wrapper = getSelectedWrapper(fTreeId);
				if (wrapper != null) {
					// mark as collapsed
					wrapper.setExpanded(IDVTElementWrapper.COLLAPSED);
				}
			} else if (event.keyCode == SWT.ARROW_RIGHT) {
				Tree currTree = getTree(fTreeId);
				if (currTree == null) {
					return;
				}
				TreeItem[] sel = currTree.getSelection();
				if (sel.length == 0) {
					return;
				}
				// The wrapper records EXPANDED as its expanded mark, so the state can be reapplied
				// when the input is rebuilt.
				sel[0].setExpanded(true);
				IDVTElementWrapper wrapper = getSelectedWrapper(fTreeId);
				if (wrapper != null) {
					// mark as expanded
					wrapper.setExpanded(IDVTElementWrapper.EXPANDED);
				}
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}
	};

	@Override
	public void setInput(ViewDataContainer dataContainer) {
		// A null container is ignored, so the previous data stays in place and is not cleared.
		if (dataContainer == null) {
			return;
		}
		
		fDataContainer = dataContainer;
	}

	@Override
	public IProject getProject() {
		if (fDataContainer == null) {
			return null;
		}
		return fDataContainer.getProject();
	}

	public HistoryItem getHistoryItem() {
		if (fDataContainer == null) {
			return null;
		}
		return fDataContainer.getHistoryItem();
	}
	@Override
	public ViewDataContainer getDataContainer() {
		return fDataContainer;
	}
	
	/**
	 * Builds the wrapper composites first, so fControlParent exists before createUpperPartControl
	 * and customCreatePartControl receive it; the upper part is always created before the lower
	 * part. Registration with the view manager and the preference listener come last, after all
	 * controls exist.
	 */
	public void createPartControl(final Composite parent) {
		createNotificationsHostComposite(parent);
		
		parent.addHelpListener(DVTHelpListener.getInstance());

		createUpperPartControl(fControlParent);
		
		customCreatePartControl(fControlParent); // lower part
		
		addSelectionChangedListener(InspectViewSelectionListener.getInstance());
		
		// register ourselves with views manager and waits for input data
		DVTViewManager.getInstanceByCurrentWorkbenchWindow().registerView(this);

		// listen for changes  
		DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);

		// set default expand level (all levels)
		fExpandLevel = -1;
	}
	
	private void createNotificationsHostComposite(Composite parent) {
		Composite topContainter = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(topContainter);
		// The outer container gets grab-all GridData only when the parent uses GridLayout; other
		// layouts would reject GridData.
		if (parent.getLayout() instanceof GridLayout) {
			GridDataFactory.fillDefaults().grab(true, true).applyTo(topContainter);
		}
		// The notifications host sits above fControlParent in a zero-spacing grid; with no
		// children it takes up no height.
		fNotificationsHostComposite = new Composite(topContainter, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(fNotificationsHostComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(fNotificationsHostComposite);
		
		fControlParent = new Composite(topContainter, SWT.NULL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fControlParent);
		
		// fControlParent copies the parent's layout kind (FillLayout or GridLayout), so subclass
		// controls can be laid out as if they were placed in the original parent. For any other
		// layout it gets no layout set.
		if (parent.getLayout() instanceof FillLayout) {
			fControlParent.setLayout(new FillLayout());
		} else if (parent.getLayout() instanceof GridLayout) {
			GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(fControlParent);
		}
	}
	
	@Override
	public Composite getNotificationsHostComposite() {
		return fNotificationsHostComposite;
	}
	
	@Override
	public void setDirty(boolean isDirty) {
		// An AtomicBoolean holds the dirty flag, so a set from another thread is seen by isDirty
		// without extra locking.
		fIsDirty.set(isDirty);
	}

	@Override
	public boolean isDirty() {
		return fIsDirty.get();
	}
		
	/**
	 * Create the control in the upper place of this view; called before customCreatePartControl(parent)
	 * @param parent
	 */
	public void createUpperPartControl(Composite parent) {
	}
	
	/**
	 * Create the custom control of this view
	 * @param parent
	 */
	public abstract void customCreatePartControl(Composite parent);
	
	/**
	 * Get the SWT tree control by it's id.
	 * @param treeId
	 * @return tree or null
	 */
	public abstract Tree getTree(String treeId);
	
	/**
	 * Get the tree root by it's id
	 * @param treeId
	 * @return
	 */
	public abstract Object getTreeRootElement(String treeId);

	/**
	 * Return true if this view is currently visible on the active page of the active window
	 * @return
	 */
	public boolean isViewVisible() {
		// Any missing workbench, window or page means the view counts as not visible; only the
		// active page of the active window is checked.
		IWorkbench wb = PlatformUI.getWorkbench();
		if (wb == null) {
			return false;
		}
		
		IWorkbenchWindow ww = wb.getActiveWorkbenchWindow();
		if (ww == null) {
			return false;
		}
		
		IWorkbenchPage page = ww.getActivePage();  
		if (page == null) {
			return false;
		}
		
		return page.isPartVisible(this);
	}
}
