/*
 * Shows the results of a search query in the Eclipse search view, either as a flat table or as a
 * tree of files whose children can be per-line match rows, with a text filter above the viewer and
 * a notification strip below it. The framework calls setInput and sends result events; in line
 * mode, match events are rewritten so matches attach to LineElement rows before the base page sees
 * them. Each refresh runs the content provider's filter with the text filter and the optional
 * category filter, re-labels the view with displayed and total counts, and toggles an icon when
 * content filters hid something. Subclasses supply the label provider and the tree content
 * provider. The flat-layout sort order is saved both in dialog settings and in the view memento.
 */
package ro.evvono.dvt.ui.search.text;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.util.DelegatingDragAdapter;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.search.ui.IContextMenuConstants;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.search.ui.text.MatchEvent;
import org.eclipse.search.ui.text.RemoveAllEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.IShowInTargetList;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.IDVTNotificationsHost;
import ro.evvono.dvt.ui.SearchViewDVTNotification;
import ro.evvono.dvt.ui.SimpleDVTNotification;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseFileTreeContentProvider;
import ro.evvono.dvt.ui.search.BaseSearchQuery;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.EditorOpener;
import ro.evvono.dvt.ui.search.IFileSearchContentProvider;
import ro.evvono.dvt.ui.search.ISerchResultCategoryFilter;
import ro.evvono.dvt.ui.search.LineElement;
import org.eclipse.search.internal.ui.text.NewTextSearchActionGroup;
import ro.evvono.dvt.ui.search.SearchMessages;
import ro.evvono.dvt.ui.search.SortAction;
import org.eclipse.search2.internal.ui.OpenSearchPreferencesAction;
import ro.evvono.dvt.ui.views.IFilterableView;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * A page showing the search results as a tree of files and matches in those
 * files.
 */
public abstract class BaseFileSearchPage extends AbstractTextSearchViewPage implements
		IAdaptable, IFilterableView, IDVTNotificationsHost {

	/**
	 * MessageFormat template filled by updateNotification: {0} is the count of out-of-date files,
	 * {1} is the singular or plural noun and {2} is "has" or "have".
	 */
	private static final String NOTIFICATION_TEXT =
			"{0} {1} containing search hits {2} been modified outside DVT.\nUpdate the database to get accurate results (might be time consuming).";

	/**
	 * Plural word that getLabel turns into the singular form when exactly one match is displayed.
	 */
	private static final String MATCHES_STRING = "matches";
	
	/**
	 * Data key that marks the icon label created by showGuiFilteredIndication, so later calls find
	 * and reuse it instead of adding another.
	 */
	public static final String GUI_FILTER_INDICATION = "GUI_FILTER_INDICATION";
	
	public static final String FILTER_MESSAGE_TABLE = "Filter by path";
	
	public static final String FILTER_MESSAGE_TREE = "Filter hierarchically by path / match text";

	/**
	 * The key used to store the results sorting predicate.
	 */
	public static final String KEY_SORTING = "org.eclipse.search.resultpage.sorting";


	/**
	 * Created in setViewPart and disposed in dispose, so setViewPart must run before either
	 * fillContextMenu or dispose.
	 */
	private ActionGroup fActionGroup;
	/**
	 * Null until configureTableViewer or configureTreeViewer runs; each layout switch replaces it
	 * with the provider of the new viewer, and refresh and getLabel dereference it without a null
	 * check.
	 */
	protected IFileSearchContentProvider fContentProvider;
	/**
	 * A BaseFileLabelProvider order constant that is used only by the flat table; it is restored
	 * in restoreState and saved in setSortOrder and saveState.
	 */
	private int fCurrentSortOrder;

	private SortAction fSortByNameAction;
	private SortAction fSortByPathAction;

	protected EditorOpener fEditorOpener = new EditorOpener();

	private boolean fShowPossibleMatches;

	private ApiAccessTreeViewer fTreeViewer;

	private ApiAccessTableViewer fTableViewer;
	
	/**
	 * Created in createControl; handleSearchResultChanged, setLayout and refresh all use it, so
	 * they need the control to exist first.
	 */
	protected TextFilterObject fTextFilter;


	private Composite fNotificationsHostComposite;
	
	/**
	 * At most one notification exists at a time; updateNotification creates it and destroys it.
	 */
	private SimpleDVTNotification fNotification;


	public BaseFileSearchPage() {
		// Sort orders SHOW_LABEL_PATH (name) and SHOW_PATH_LABEL (path) are passed to the label
		// provider. The tree viewer always uses SHOW_LABEL.
		fSortByNameAction= new SortAction(SearchMessages.FileSearchPage_sort_name_label, this, BaseFileLabelProvider.SHOW_LABEL_PATH);
		// Each SortAction holds its own order constant, which addSortActions compares with
		// fCurrentSortOrder to decide which menu item is checked.
		fSortByPathAction= new SortAction(SearchMessages.FileSearchPage_sort_path_label, this, BaseFileLabelProvider.SHOW_PATH_LABEL);
	}


	public boolean getShowPossibleMatches() {
		return fShowPossibleMatches;
	}

	public void setPossibleMatches(boolean showPossibleMatches) {
		this.fShowPossibleMatches = showPossibleMatches;
	}


	/**
	 * Returns the structured viewer of this page or null if the viewer part
	 * is not yet created.
	 */
	public StructuredViewer getViewer() {
		return super.getViewer();
	}

	/**
	 * Lets result rows be dragged out as workspace resources, with copy or link as the allowed
	 * operations.
	 */
	private void addDragAdapters(StructuredViewer viewer) {
		Transfer[] transfers= new Transfer[] {
				ResourceTransfer.getInstance()
		};
		int ops= DND.DROP_COPY | DND.DROP_LINK;
		DelegatingDragAdapter dragAdapter= new DelegatingDragAdapter();
		dragAdapter.addDragSourceListener(new ResourceTransferDragAdapter(viewer));
		viewer.addDragSupport(ops, transfers, dragAdapter);
	}


	/**
	 * The table label provider gets the saved sort order, and the sorter compares its plain
	 * labels; the content provider is captured so that filtering and counts go to this viewer.
	 */
	protected void configureTableViewer(TableViewer viewer) {
		viewer.setUseHashlookup(true);
		BaseFileLabelProvider innerLabelProvider= makeLabelProvider(this, fCurrentSortOrder, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
		viewer.setLabelProvider(innerLabelProvider);
		viewer.setContentProvider(new FileTableContentProvider(this, innerLabelProvider));
		viewer.setSorter(new DecoratorIgnoringViewerSorter(innerLabelProvider));
		fContentProvider= (IFileSearchContentProvider) viewer.getContentProvider();
		addDragAdapters(viewer);
	}

	
	/**
	 * The tree always uses SHOW_LABEL whatever fCurrentSortOrder holds; the content provider comes
	 * from the subclass factory.
	 */
	protected void configureTreeViewer(TreeViewer viewer) {
		viewer.setUseHashlookup(true);
		BaseFileLabelProvider innerLabelProvider= makeLabelProvider(this, BaseFileLabelProvider.SHOW_LABEL, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
		viewer.setLabelProvider(innerLabelProvider);
		viewer.setContentProvider(makeFileTreeContentProvider(this, viewer, innerLabelProvider));
		viewer.setSorter(new DecoratorIgnoringViewerSorter(innerLabelProvider));
		fContentProvider= (IFileSearchContentProvider) viewer.getContentProvider();
		addDragAdapters(viewer);
	}

	/**
	 * The editor is only positioned when both offset and length are non-zero, so a match at offset
	 * 0 just opens the file. Text editors get a direct selection; any other editor is moved with a
	 * temporary marker.
	 */
	protected void showMatch(Match match, int offset, int length, boolean activate) throws PartInitException {
		IFile file= (IFile) match.getElement();
		IEditorPart editor= fEditorOpener.open(file, activate);
		if (offset != 0 && length != 0) {
			if (editor instanceof ITextEditor) {
				ITextEditor textEditor= (ITextEditor) editor;
				textEditor.selectAndReveal(offset, length);
				
				// For DVT editors, the match's line element also updates the design path manager,
				// the same way opening a line row does in handleOpen.
				if (textEditor instanceof DVTEditor && match instanceof BaseFileMatch) {

					BaseFileMatch baseFileMatch=(BaseFileMatch)match;
					DVTEditor dvtEditor=(DVTEditor)textEditor;

					updateDPMForSearchNavigation(baseFileMatch.getLineElement(),
							dvtEditor);
				}

			} else if (editor != null) {
				showWithMarker(editor, file, offset, length);
			}
		}
	}

	/**
	 * Creates a search marker spanning offset to offset + length, for example 40 and 5 give
	 * CHAR_START 40 and CHAR_END 45, and asks the editor to go to it. The marker is deleted in
	 * finally whether or not navigation succeeded. A CoreException from creating the marker is
	 * rethrown as PartInitException, while errors from deleting it are ignored.
	 */
	private void showWithMarker(IEditorPart editor, IFile file, int offset, int length) throws PartInitException {
		IMarker marker= null;
		try {
			marker= file.createMarker(NewSearchUI.SEARCH_MARKER);
			HashMap<String, Integer> attributes= new HashMap<String, Integer>(4);
			attributes.put(IMarker.CHAR_START, Integer.valueOf(offset));
			attributes.put(IMarker.CHAR_END, Integer.valueOf(offset + length));
			marker.setAttributes(attributes);
			IDE.gotoMarker(editor, marker);
		} catch (CoreException e) {
			throw new PartInitException(SearchMessages.FileSearchPage_error_marker, e);
		} finally {
			if (marker != null)
				try {
					marker.delete();
				} catch (CoreException e) {
					// ignore
				}
		}
	}
	

	protected void fillContextMenu(IMenuManager mgr) {
		super.fillContextMenu(mgr);
		addSortActions(mgr);
		fActionGroup.setContext(new ActionContext(getSite().getSelectionProvider().getSelection()));
		fActionGroup.fillContextMenu(mgr);
	}

	/**
	 * Sorting by name or path only applies to the flat table, so the tree layout gets no sort
	 * submenu.
	 */
	private void addSortActions(IMenuManager mgr) {
		if (getLayout() != FLAG_LAYOUT_FLAT)
			return;
		MenuManager sortMenu= new MenuManager(SearchMessages.FileSearchPage_sort_by_label);
		sortMenu.add(fSortByNameAction);
		sortMenu.add(fSortByPathAction);
		fSortByNameAction.setChecked(fCurrentSortOrder == fSortByNameAction.getSortOrder());
		fSortByPathAction.setChecked(fCurrentSortOrder == fSortByPathAction.getSortOrder());
		mgr.appendToGroup(IContextMenuConstants.GROUP_VIEWER_SETUP, sortMenu);
	}

	public void setViewPart(ISearchResultViewPart part) {
		super.setViewPart(part);
		// The action group needs the view part, so it can only be built here and not in the
		// constructor.
		this.fActionGroup= new NewTextSearchActionGroup(part);
	}

	public void init(IPageSite site) {
		super.init(site);
		IMenuManager menuManager= site.getActionBars().getMenuManager();
		menuManager.appendToGroup(IContextMenuConstants.GROUP_PROPERTIES, new OpenSearchPreferencesAction());
	}

	public void dispose() {
		fActionGroup.dispose();
		super.dispose();
	}

	/**
	 * The notification is re-evaluated after each content change, because the query's set of
	 * out-of-date files can grow while results arrive.
	 */
	protected void elementsChanged(Object[] objects) {
		if (fContentProvider != null)
			fContentProvider.elementsChanged(objects);
		
		updateNotification();
		
	}

	protected void clear() {
		if (fContentProvider != null)
			fContentProvider.clear();
	}


	/**
	 * Pushes the new order into the table's label provider, re-sorts by refreshing, and saves it
	 * to dialog settings. This expects the viewer's label provider to be a DecoratingLabelProvider
	 * that wraps a BaseFileLabelProvider.
	 */
	public void setSortOrder(int sortOrder) {
		fCurrentSortOrder= sortOrder;
		DecoratingLabelProvider lpWrapper= (DecoratingLabelProvider) getViewer().getLabelProvider();
		((BaseFileLabelProvider) lpWrapper.getLabelProvider()).setOrder(sortOrder);
		// re-trigger sorting
		getViewer().refresh();
		getSettings().put(KEY_SORTING, fCurrentSortOrder);
	}

	/**
	 * The order of steps matters: the value from dialog settings comes first, then name order if
	 * that setting is missing or not a number, and finally the memento's value wins whenever it
	 * has one.
	 */
	public void restoreState(IMemento memento) {
		super.restoreState(memento);
		try {
			fCurrentSortOrder= getSettings().getInt(KEY_SORTING);
		} catch (NumberFormatException e) {
			fCurrentSortOrder= fSortByNameAction.getSortOrder();
		}
		if (memento != null) {
			Integer value= memento.getInteger(KEY_SORTING);
			if (value != null)
				fCurrentSortOrder= value.intValue();
		}
	}

	public void saveState(IMemento memento) {
		super.saveState(memento);
		memento.putInteger(KEY_SORTING, fCurrentSortOrder);
	}


	public static final String[] SHOW_IN_TARGETS = new String[] {
			"org.eclipse.ui.navigator.ProjectExplorer" //$NON-NLS-1$
	};

	/**
	 * Returned by getAdapter so the view's Show In menu offers the project explorer.
	 */
	public static final IShowInTargetList SHOW_IN_TARGET_LIST = new IShowInTargetList() {
		public String[] getShowInTargetIds() {
			return SHOW_IN_TARGETS;
		}
	};

	public Object getAdapter(Class adapter) {
		if (IShowInTargetList.class.equals(adapter)) {
			return SHOW_IN_TARGET_LIST;
		}
		return null;
	}
	
	
	/**
	 * Finds the first count in the base label, such as "1,234 match" inside "1,234 matches", so
	 * getLabel can replace the count and keep the text that follows.
	 */
	private static final Pattern MATCHES_MATCHER = Pattern.compile("\\d[\\d,]* match");
	
	/*
	 * @see org.eclipse.search.ui.text.AbstractTextSearchViewPage#getLabel()
	 */
	@Override
	public String getLabel()
	{
		// Rewrites the count in the base label using the content provider's numbers. With a base
		// label holding "5 matches", 2 displayed of 5 gives "[2/5] matches", and 5 of 5 gives "5
		// matches". When exactly one is displayed, " matches" is cut to " match", so 1 of 5 gives
		// "[1/5] match". The replacement count is printed without grouping commas.
		String label = super.getLabel();

		AbstractTextSearchResult result = getInput();
		// Without input, the base label is returned unchanged and the content provider is not
		// consulted.
		if (result == null)
			return label;

		int displayed = fContentProvider.getDisplayed();
		int total = fContentProvider.getTotal();

		Matcher matcher = MATCHES_MATCHER.matcher(label);

		if (displayed != total) // partial results
		{
			label =
					matcher.replaceFirst("["
							+ displayed
							+ "/"
							+ total + "] match");
			if (displayed == 1 && label != null) {
				// replace some specific substrings
				int indexOf = label.indexOf(" " + MATCHES_STRING);
				if (indexOf != -1)
					label =
							label.substring(0, indexOf) + " match" + label.substring(indexOf + (" " + MATCHES_STRING).length());
			}
		}
		else {
			label = matcher.replaceFirst(total + " match");
			if (displayed == 1 && label != null) {
				// replace some specific substrings
				int indexOf = label.indexOf(" " + MATCHES_STRING);
				if (indexOf != -1)
					label =
							label.substring(0, indexOf) + " match" + label.substring(indexOf + (" " + MATCHES_STRING).length());
			}

		}
		return label;
	}
	
	
	/**
	 * In line mode only LineElement rows carry matches; file rows report 0, so the base page steps
	 * through line rows when navigating matches.
	 */
	@Override
	public int getDisplayedMatchCount(Object element) {
		if (showLineMatches()) {
			if (element instanceof LineElement) {
				LineElement lineEntry= (LineElement) element;
				return lineEntry.getNumberOfMatches(getInput());
			} else {
				return 0;
			}
		} else {
			return super.getDisplayedMatchCount(element);
		}
		
	}

	@Override
	public Match[] getDisplayedMatches(Object element) {
		if (showLineMatches()) {
			if (element instanceof LineElement) {
				LineElement lineEntry= (LineElement) element;
				return lineEntry.getMatches(getInput());
			} else {
				return new Match[0];
			}
		} else {
			return super.getDisplayedMatches(element);
		}
	}

	/**
	 * In line mode, a file row with no displayed matches is opened directly, without selecting any
	 * match, and any failure is only logged. Otherwise the default handling opens and selects the
	 * match, and then a DVT editor that has become active is synced to the row's design path.
	 */
	@Override
	protected void handleOpen(OpenEvent event) {
		Object firstElement= ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (showLineMatches() && firstElement instanceof IFile && getDisplayedMatchCount(firstElement) == 0) {
			try {
				fEditorOpener.open((IFile) firstElement, false);
			} catch (PartInitException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return;
		}
		
		
		super.handleOpen(event);
		
		IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
		if (!(activeEditor instanceof DVTEditor)) {
			return;
		}
		
		updateDPMForSearchNavigation(firstElement, (DVTEditor)activeEditor);

	}

	/**
	 * Does nothing unless the element is a LineElement that has a design context path; file rows
	 * and table rows are ignored.
	 */
	private void updateDPMForSearchNavigation(Object firstElement,
			DVTEditor editor) {
		if (!(firstElement instanceof LineElement)) {
			return;
		}

		
		LineElement lineElement = (LineElement)firstElement;
		
		if (lineElement.getDesignContextPath() == null) {
			return;
		}
		
		DesignPathManager.getInstance().updateFor(editor, lineElement.getDesignContextPath());
	}


	@Override
	protected void handleSearchResultChanged(SearchResultEvent e) {
		
		// Clearing all results also clears the filter text; syncExec runs this on the UI thread
		// and waits for it, because result events can arrive from other threads.
		if (e instanceof RemoveAllEvent) {
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					fTextFilter.resetTextFilter("id");
					fTextFilter.setTextFilterText("");
					
				}
			});
		}

		// In line mode, each BaseFileMatch in the event is copied, passing its LineElement in the
		// first position where the copy is built, and the offset, length, timestamp and
		// possible-match flag are kept. Array slots whose match is not a BaseFileMatch stay null.
		// The new event keeps the original result and kind.
		if (showLineMatches() && e instanceof MatchEvent) {
			Match[] originalMatches= ((MatchEvent) e).getMatches();
			BaseFileMatch[] fixedMatches= new BaseFileMatch[originalMatches.length];
			for (int i= 0; i < originalMatches.length;i ++) {
				if (originalMatches[i] instanceof BaseFileMatch) {
					BaseFileMatch originalMatch= (BaseFileMatch) originalMatches[i];
					fixedMatches[i]= new BaseFileMatch(originalMatch.getLineElement(), originalMatch.getCreationTimeStamp(),
							originalMatch.getOffset(), originalMatch.getLength(), originalMatch.isPossibleMatch(), originalMatch.getLineElement());
				}
			}


			MatchEventFix newMatchEvent2 = new MatchEventFix(((MatchEvent)e), fixedMatches);


			super.handleSearchResultChanged(newMatchEvent2);
			return;
		}
		
		super.handleSearchResultChanged(e);
	}
	
	
	/**
	 * True only in tree layout with an input whose query is a BaseSearchQuery that is not a
	 * file-name search. Table layout, no input, or a query of another type all return false.
	 */
	public boolean showLineMatches() {
		AbstractTextSearchResult input= getInput();
		
		if (getLayout() != FLAG_LAYOUT_TREE) {
			return false;
		}
		
		if (input == null) {
			return false;
		}
		
		if (!(input.getQuery() instanceof BaseSearchQuery)) {
			return false;
		}
		
		return !((BaseSearchQuery)input.getQuery()).isFileNameSearch();
	}
	

	
	/**
	 * Starts from the viewer input and keeps taking the first sorted child until one has no
	 * children. For example, input, then first file, then its first line row, so the line row is
	 * selected and revealed. The table viewer has only one level below the input, so the first
	 * table row is chosen.
	 */
	protected void selectFirstMatch() {

		if (!(getViewer() instanceof IViewerApiAccess)) {
			return;
		}
	  
	   IViewerApiAccess viewer = (IViewerApiAccess) getViewer();
	   
	   Object firstChild= null;
	   
	   // descend along the first sorted child until reaching a leaf
	   Object[] children = new Object[] {getViewer().getInput()};
	   do {
		   firstChild = children[0];
		   children = viewer.getSortedChildren(children[0]);

	   } while (children != null && children.length > 0);

	   if (firstChild != null) {
		   getViewer().setSelection(new StructuredSelection(new Object [] {firstChild}), true);
	   }
	  
	}
	
	/**
	 * Keeps a typed reference so selectFirstMatch can reach the sorted children through
	 * IViewerApiAccess.
	 */
	protected TreeViewer createTreeViewer(Composite parent) {
		
       fTreeViewer= new ApiAccessTreeViewer(parent, SWT.MULTI | SWT.V_SCROLL
               | SWT.H_SCROLL);
       
       return fTreeViewer;
       
		
	}
	
	
	protected TableViewer createTableViewer(Composite parent) {
		
       fTableViewer= new ApiAccessTableViewer(parent, SWT.MULTI | SWT.V_SCROLL
               | SWT.H_SCROLL);
       
       return fTableViewer;
       
		
	}
	
	
	
	/**
	 * After the base control is built, the search container is switched to a one-column grid. Its
	 * first child, the viewer, fills the space, the notification host is added below it, and the
	 * text filter control is moved above the viewer.
	 */
	public void createControl(Composite parent)
	{
		super.createControl(parent);

		Composite container = getSearchContainer();
		container.setLayout(new GridLayout());

		Control viewer = container.getChildren()[0];
		viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


		fNotificationsHostComposite = new Composite(container, SWT.NONE);
		fNotificationsHostComposite.setBackground(new Color(null, 255, 255, 0));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(fNotificationsHostComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).applyTo(fNotificationsHostComposite);
		
		fTextFilter =new TextFilterObject(this, "id", container, "treeId", false);
		fTextFilter.getControl().moveAbove(viewer);
		
		String message = getViewer() instanceof TreeViewer ? FILTER_MESSAGE_TREE
				: FILTER_MESSAGE_TABLE;
		fTextFilter.setTextFilterMessage(message);
	}

	/**
	 * Switching layout replaces the viewer, so its layout data is set again and the container is
	 * laid out once more. The filter is reset, its hint text switches between tree and table, and
	 * the first match is selected after the refresh.
	 */
	public void setLayout(int layout)
	{
		super.setLayout(layout);

		Composite container = getSearchContainer();

		getViewer().getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		container.layout(true);
		
		fTextFilter.resetTextFilter("id");
		
		String message = getViewer() instanceof TreeViewer ? FILTER_MESSAGE_TREE
				: FILTER_MESSAGE_TABLE;
		
		fTextFilter.setTextFilterMessage(message);
		

		refresh(true);
	}
	
	/**
	 * Expects the page control to be a PageBook whose second child holds the viewer; createControl
	 * and setLayout both depend on this shape.
	 */
	protected Composite getSearchContainer()
	{
		return (Composite) ((PageBook) getControl()).getChildren()[1];
	}
	
	
	/**
	 * Widens the protected getSortedChildren of StructuredViewer to public so selectFirstMatch can
	 * follow the sorted order shown on screen.
	 */
	static class ApiAccessTreeViewer extends TreeViewer implements IViewerApiAccess {
		

		public ApiAccessTreeViewer(Composite parent, int style) {
			super(parent);
		}
		
		public Object [] getSortedChildren(Object parentElementOrTreePath) {
			return super.getSortedChildren(parentElementOrTreePath);
		}
		
	}
	
	
	static class ApiAccessTableViewer extends TableViewer implements IViewerApiAccess {
		

		public ApiAccessTableViewer(Composite parent, int style) {
			super(parent);
		}
		
		public Object [] getSortedChildren(Object parentElementOrTreePath) {
			return super.getSortedChildren(parentElementOrTreePath);
		}
		
	}
	
	interface IViewerApiAccess {
		   Object [] getSortedChildren(Object parentElementOrTreePath);
	}
	
	/**
	 * Orders containers before all other elements, orders two line rows by line number, and orders
	 * everything else by the undecorated label text, with a null label treated as the empty
	 * string.
	 */
	public static class DecoratorIgnoringViewerSorter extends ViewerSorter {

		private final ILabelProvider fLabelProvider;

		public DecoratorIgnoringViewerSorter(ILabelProvider labelProvider) {
			super(null); // lazy initialization
			fLabelProvider= labelProvider;
		}

		public int category(Object element) {
			if (element instanceof IContainer) {
				return 1;
			}
			return 2;
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			int cat1 = category(e1);
			int cat2 = category(e2);

			if (cat1 != cat2)
				return cat1 - cat2;

			String name1 = null;
			String name2 = null;

			if (e1 instanceof LineElement && e2 instanceof LineElement) {
				// compare the line nrs of the matches
				return Integer.signum(((LineElement) e1).getLine() - ((LineElement) e2).getLine());
			} else {

				name1= fLabelProvider.getText(e1);
				name2= fLabelProvider.getText(e2);
				
				if (name1 == null) {
					name1= ""; //$NON-NLS-1$
				}
				if (name2 == null) {
					name2= ""; //$NON-NLS-1$
				}

				return getComparator().compare(name1, name2);
			}
		}
	}

	
	/**
	 * For TextFilterObject
	 */
	@Override
	public void gotoSelectedElement(String treeId) {
		// Opens the first displayed match of the first selected element at its current location.
		// An element with no displayed matches, such as a file row in line mode, does nothing, and
		// any failure is logged instead of thrown.
		Object element = ((IStructuredSelection)getViewer().getSelection()).getFirstElement();

		Match[] apiEntries = getDisplayedMatches(element);

		if (apiEntries.length == 0) {
			return;
		}

		IRegion location = getCurrentMatchLocation(apiEntries[0]);



		try {
			showMatch(apiEntries[0], location.getOffset(), location.getLength(), true);
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public void setFocusOnTree(String treeId) {
		getViewer().getControl().setFocus();
	}
	
	@Override
	public String prepareText(String textFilterId, String text) {
		return text + "//";
	}
	
	/**
	 * Called when the filter's matcher changes; re-filtering and selecting the first match keeps
	 * the selection on a visible row.
	 */
	@Override
	public void stringMatcherUpdated(String UIJobTextFilterId) {
		refresh(true);
	}
	

	/**
	 * Match event that carries a replacement set of matches while keeping the
	 * search result and kind of the original event.
	 */
	public static class MatchEventFix extends MatchEvent
	{
		private static final long serialVersionUID = 1L;

		public MatchEventFix(MatchEvent oldMatchEvent, Match[] newMatches)
		{
			super(oldMatchEvent.getSearchResult());

			setMatches(newMatches);
			setKind(oldMatchEvent.getKind());
		}
	}


	/**
	 * Refreshes the viewer every time, because triggeredFromSetInput is false.
	 */
	public void refresh(boolean selectFirstMatch) {
		refresh(selectFirstMatch, false);
	}


	/**
	 * @param triggeredFromSetInput only refresh tree if search results changed
	 */
	public void refresh(boolean selectFirstMatch, boolean triggeredFromSetInput) {
		// Filtering runs first because both the bold-match state and the GUI-filtered state read
		// from the content provider come from this pass. A refresh started by setInput skips the
		// viewer refresh when nothing was filtered. Updating the view label afterwards makes
		// getLabel show the new displayed and total counts.
		boolean hasFilteredElements = fContentProvider.filter(fTextFilter, getCategoryFilter());

		((BaseFileLabelProvider) (getViewer().getLabelProvider())).setMatchedBold(
			fContentProvider.getMatchedBold());

		if (!triggeredFromSetInput || hasFilteredElements) {
			getViewer().refresh();
		}

		if (selectFirstMatch) {
			selectFirstMatch();
		}

		NewSearchUI.getSearchResultView().updateLabel();

		showGuiFilteredIndication(fContentProvider.isGuiFiltered());
	}
	

	/**
	 * Walks from the PageBook up two parents and takes the first child composite, expected to hold
	 * a Link followed by a Label; it returns quietly if any step of that shape is missing.
	 */
	protected void showGuiFilteredIndication(boolean show) {

		if (getControl() == null) {
			return;
		}

		
		if (!(getControl() instanceof PageBook)) {
			return;
		}
		

		PageBook pageBook = (PageBook)getControl();
		
		if (pageBook.getParent() == null 
				||
			pageBook.getParent().getParent() == null) {
			return;
		}
			
		Composite parent = pageBook.getParent().getParent();


		if (parent.getChildren() == null || parent.getChildren().length == 0) {
			return;
		}

		
		Control control = parent.getChildren()[0];
		
		if (!(control instanceof Composite)) {
			return;
		}
		
		
		Composite composite = (Composite)control;

		Label guiFilteredIndication = null;


		for (Control child : composite.getChildren()) {
			if (child instanceof Label) {
				if (child.getData(GUI_FILTER_INDICATION) != null) {
					guiFilteredIndication = (Label)child;
					break;
				}

			}
		}


		// The first time through, the composite is changed to a two-column grid and a tagged icon
		// label is moved in front of the link. The icon and the link then share the first row, and
		// the text label spans both columns on the second row. If the first two children are not a
		// Link then a Label, no icon is added.
		if (guiFilteredIndication == null) {

			Control [] children;

			children = composite.getChildren();


			if (children == null || children.length < 2) {
				return;
			}


			Link link = null;

			if (children[0] instanceof Link) {
				link = (Link)children[0];
			}


			if (link == null) {
				return;
			}

			
			Label label = null;

			if (children[1] instanceof Label) {
				label = (Label)children[1];
			}



			if (label == null) {
				return;
			}

			
			GridLayout gl = new GridLayout(2, false);
			
			composite.setLayout(gl);
			
			link.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			DVTUiUtils.setPlatformLinkColor(link);
			
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
			
			
			
			guiFilteredIndication = new Label(composite, SWT.NONE);


			guiFilteredIndication.setImage(DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI));

			guiFilteredIndication.setToolTipText("Content Filters matched!");


			GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, true);
			guiFilteredIndication.setLayoutData(gd);


			guiFilteredIndication.setData(GUI_FILTER_INDICATION, "");

			guiFilteredIndication.moveAbove(link);
		}


		// Later calls only enable or disable the existing icon and lay out again, so the icon is
		// built only once.
		guiFilteredIndication.setEnabled(show);

		composite.getParent().layout();

	}

	/**
	 * Expects the current content provider to be a BaseFileTreeContentProvider.
	 */
	protected AbstractTextSearchResult getResult() {
		return ((BaseFileTreeContentProvider) fContentProvider).getResult();
	}

	
	protected abstract BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage searchPage, int showLabel, ILabelDecorator labelDecorator);

	
	protected abstract IContentProvider makeFileTreeContentProvider(BaseFileSearchPage searchPage, TreeViewer viewer, BaseFileLabelProvider fileLabelProvider);
	
	/**
	 * Default of null; the value is passed to the content provider's filter on each refresh.
	 */
	protected ISerchResultCategoryFilter getCategoryFilter() {
		return null;
	}
	
	
	/**
	 * The notification is refreshed before results are filtered and displayed; a null search skips
	 * the refresh, so the viewer is left as the base page set it.
	 */
	@Override
	public void setInput(ISearchResult newSearch, Object viewState) {
		
		super.setInput(newSearch, viewState);
		
		updateNotification();
		
		
		if (newSearch != null) {
			refresh(true, true);
		}
	}
	

	
	public IFileSearchContentProvider getContentProvider() {
		return fContentProvider;
	}

	@Override
	public Composite getNotificationsHostComposite() {
		return fNotificationsHostComposite;
	}

	/**
	 * With no input, or no out-of-date files, any notification is destroyed. Queries that are not
	 * BaseTextSearchQuery leave the notification as it is. An existing notification is never
	 * rebuilt, so its text keeps the count from when it was created. With one file the text uses
	 * "file" and "has"; with three it uses "files" and "have".
	 */
	public void updateNotification() {
		AbstractTextSearchResult input = getInput();
		
		
		if (input == null) {
			if (fNotification != null) {
				fNotification.destroy();
				fNotification = null;
			}
			return;
		}
		
		ISearchQuery query = input.getQuery();
		
		if (!(query instanceof BaseTextSearchQuery)) {
			return;
		}
		
		
		BaseTextSearchQuery searchQuery = (BaseTextSearchQuery)query;
		
		
		Set<ParserPath> unsynchedFiles = searchQuery.getUnsynchedFiles();
		
		
		if (unsynchedFiles == null || unsynchedFiles.isEmpty()) {
			if (fNotification != null) {
				fNotification.destroy();
				fNotification = null;
			}
			return;
		}
		

		if (fNotification != null) {
			return;
		}

		fNotification = new SearchViewDVTNotification(searchQuery, this, SWT.HORIZONTAL, "notification")
		.setText(MessageFormat.format(NOTIFICATION_TEXT, unsynchedFiles.size(), " file" + (unsynchedFiles.size() > 1 ? "s" : ""), (unsynchedFiles.size() > 1 ? "have" : "has")));
		
		fNotification.create();

	}
	
}
