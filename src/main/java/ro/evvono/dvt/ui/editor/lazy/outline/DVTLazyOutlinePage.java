/*
 * Shows the attached editor's content as a lazily filled tree with a name filter, backed by either
 * a plain outline model or, for some languages when a toggle command is on, an AST model.
 * createControl builds the widgets and gets the model through getModel, which also drops and
 * rebuilds the model and provider when the toggle no longer matches the model kind. Build events
 * from the editor's project, preference changes and update() all go through doUpdate, which clears
 * the model cache and sends an UPDATE_VIEW action to the LazyTree. Clicks, Enter, selection and
 * focus in the tree either move the editor to the element's line or republish the selection to
 * page listeners. A StackLayout flips between the tree and a message text, and dispose nulls the
 * shared fields and unregisters the build listener. createToolBar reads cancelAction, which
 * createControl creates, so the toolbar belongs after createControl.
 */
package ro.evvono.dvt.ui.editor.lazy.outline;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.State;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.DVTHelpListener;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewManagerCommon;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IFilterableView;
import ro.evvono.dvt.ui.views.MenuCommandInstaller;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIteratorEventType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.CollapseAllAction;
import ro.evvono.dvt.ui.views.lazy.views.ExpandAllAction;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Lazy outline page of a DVT editor; for some languages it can show the ANTLR produced AST.
 *
 */
public abstract class DVTLazyOutlinePage extends ContentOutlinePage implements IDVTLazyView,
		IFilterableView, IRfFilterableTreeAccessor {

	/**
	 * Same id as the platform's standard content outline view, so this page is looked up under the
	 * generic Outline view id.
	 */
	public static final String ID = "org.eclipse.ui.views.ContentOutline";
	
	/**
	 * Id handed to the default text filter so UI tests can find it; it is derived from this
	 * class's canonical name.
	 */
	public final static String TEXT_FILTER_SWTBOT_ID = DVTLazyOutlinePage.class.getCanonicalName() + ".textFilterSWTBotId";


	/** The lazy tree. */
	private LazyTree lazyTree;

	/**
	 * Holds either a LazyOutlineModel or a LazyOutlineASTModel; getModel creates it when null, and
	 * clean or dispose reset it to null.
	 */
	protected ILazyOutlineModel model;
	
	/** The editor. */
	protected DVTEditor editor;
	
	/** The provider. */
	public AbstractLazyOutlineProvider provider;

	/** The build listener. */
	private IBuildEventManagerListener buildListener;

	/** The property change listener. */
	protected IPropertyChangeListener propertyChangeListener;

	/** The child composite. */
	private Composite childComposite;

	/** The cancel action. */
	protected Action cancelAction;

	/** The set category action. */
	protected Action categorySelectAction;

	/** The set lexical sorting action. */
	protected Action lexicalSortingAction;

	/** The set category sorting action. */
	protected Action categorySortingAction;

	/** The text filters. */
	private Map<String, TextFilterObject> textFilters;

	/** The parent. */
	protected Composite parent;
	
	/**
	 * Only editors of these language kinds can show the AST; for every other kind isShowAST
	 * returns false whatever the toggle state is.
	 */
	private static final Set<LanguageKind> LANGUAGES_WITH_AST = EnumSet.of(LanguageKind.E, LanguageKind.PSS,
			LanguageKind.SLN);

	/**
	 * The composite holding the message text box.
	 */
	private Composite textBoxComposite;

	/** The select root text box. */
	private Text selectRootTextBox;
	
	/**
	 * Its icon and enabled state show whether content filters hid elements; createControl sets
	 * them and the tree iterator listener refreshes them.
	 */
	private Label contentFiltersLabel;

	private Image contentFiltersEnabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI);

	private Image contentFiltersDisabledIcon = DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI_DISABLED);
	
	/**
	 * Created in the constructor with a reference to this page, returned by getLazyTreeTestUtils
	 * and set to null by dispose.
	 */
	private LazyOutlineTestUtils testUtils;
	
	/**
	 * Only isDirty and setDirty read or write this flag in this class.
	 */
	private boolean isDirty;
	
	public static final String OUTLINE_DIALOG_TITLE = "Outline Element Filters";
	
	/**
	 * Key under which createControl stores the single name filter in textFilters; the search
	 * accessors at the end of the class read it back by this key.
	 */
	public static final String DEFAULT_FILTER_ID = "default-filter";
	
	/**
	 * Tree id passed to the default filter and to gotoSelectedElement; this page has one tree, so
	 * setFocusOnTree ignores the id.
	 */
	public static final String DEFAULT_TREE_ID = "default-tree";

	/**
	 * Instantiates a new outline.
	 *
	 * @param editor
	 *            the editor
	 */
	protected DVTLazyOutlinePage(DVTEditor editor) {
		// createControl builds this map again when dispose has set it to null.
		textFilters = new HashMap<String, TextFilterObject>();
		this.editor = editor;
		testUtils = new LazyOutlineTestUtils(this);
		// The listener is registered at construction, so build events can arrive before
		// createControl; its callbacks then reach doUpdate or swapToMessageComposite, which return
		// early while lazyTree is null.
		buildListener = createBuildListener();
		BuildEventManager.getInstance().registerListener(buildListener);
	}

	/**
	 * Every callback ignores builds of other projects and does nothing when no editor is attached.
	 * The projects are compared by equality, not by reference.
	 */
	private IBuildEventManagerListener createBuildListener() {
		return new IBuildEventManagerListener() {

			@Override
			public void notifyCleanBuild(IProject project) {
				if (editor == null) {
					return;
				}
				if (!Objects.equals(project, editor.getProject())) {
					return;
				}
				// A clean build only drops the model's cached data and shows the message pane;
				// with no model yet there is nothing to clear.
				if (model != null) {
					model.clearCache();
					swapToMessageComposite();
				}
			}

			@Override
			public void notifyFullBuild(IProject project) {
				if (editor == null) {
					return;
				}
				if (!Objects.equals(project, editor.getProject())) {
					return;
				}
				// A full build asks for the top of the tree to be reset, while an incremental
				// build passes false and keeps the current position.
				doUpdate(true);
			}

			@Override
			public void notifyIncrementalBuild(IProject project,
					Map<LanguageKind, Set<FileCompileInfo>> changedFiles, Set<String> updateViewIds) {
				if (editor == null) {
					return;
				}
				if (!Objects.equals(project, editor.getProject())) {
					return;
				}
				doUpdate(false);
			}
		};
	}

	/**
	 * Creates the property change listener.
	 *
	 * @return the i property change listener
	 */
	protected IPropertyChangeListener createPropertyChangeListener() {
		return new IPropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Only this preference key triggers a refresh, and it keeps the tree's top
				// position.
				if (event.getProperty().equals("outline.prefs_changed")) {
					doUpdate(false);
				}
			}
		};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.contentoutline.ContentOutlinePage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// These three checks restore fields that dispose sets to null, and the build listener is
		// registered again only in that case, so it is never registered twice.
		if (textFilters == null) {
			textFilters = new HashMap<String, TextFilterObject>();
		}
		if (provider == null) {
			provider = createOutlineProvider();
		}
		if (buildListener == null) {
			buildListener = createBuildListener();
			BuildEventManager.getInstance().registerListener(buildListener);
		}
		// The cast assumes both model kinds implement ILazyOutlineModel; the model must be
		// non-null here because the label setup below calls it, so an editor has to be attached
		// first.
		model = (ILazyOutlineModel) getModel(IModel.class);
		parent.addHelpListener(DVTHelpListener.getInstance());
		this.parent = parent;
		
		// create a processor which encapsulates the tree view logic
		final LazyTree theLazyTree = new LazyTree(this);
		// Stored before any listener is added, so every callback below can reach the tree through
		// getLazyTree.
		setLazyTree(theLazyTree);

		// Takes the label provider from the provider, which the lines above or getModel have
		// created.
		theLazyTree.setLabelProvider(getLabelProvider(), true);
		
		// create child composite
		childComposite = new Composite(parent, SWT.NONE);

		// customize child composite
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// childComposite is the control this page returns from getControl; the grid has zero
		// margins and spacing so the filter row and tree sit flush.
		childComposite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		childComposite.setLayout(layout);
		
		Composite filterComposite = new Composite(childComposite, SWT.NONE);
		// Two columns for the filter row: the content-filter indicator label, then the name filter
		// created below in the same parent.
		GridLayout filterLayout = new GridLayout(2, false);
		filterLayout.marginWidth = 0;
		filterLayout.marginHeight = 0;
		filterLayout.verticalSpacing = 0;
		GridData filterData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		filterComposite.setLayout(filterLayout);
		filterComposite.setLayoutData(filterData);

		contentFiltersLabel = new Label(filterComposite, SWT.NONE);
		GridData indicationGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		indicationGridData.horizontalIndent = 5;
		contentFiltersLabel.setLayoutData(indicationGridData);

		// When this check is true the icon switches between the enabled and disabled images;
		// otherwise the enabled image stays and only setEnabled greys it out.
		if (EclipseUtils.isAtLeastEclipse419()) {
			contentFiltersLabel
					.setImage(model.hasContentFilteredElements() ? contentFiltersEnabledIcon
							: contentFiltersDisabledIcon);
		}
		else {
			contentFiltersLabel.setImage(contentFiltersEnabledIcon);
		}
		contentFiltersLabel.setToolTipText("Content Filters matched!");
		contentFiltersLabel.setEnabled(model.hasContentFilteredElements());

		// The filter is registered in textFilters by createTextFilter and then fetched back by the
		// same id to set its prompt and test id.
		createTextFilter(DEFAULT_FILTER_ID, filterComposite, DEFAULT_TREE_ID, false);
		TextFilterObject filter = getTextFilterObject(DEFAULT_FILTER_ID);
		filter.setTextFilterMessage("Filter by: name");
		filter.setTextFilterSWTBotId(TEXT_FILTER_SWTBOT_ID);
		
		// Cancelling stops the tree's running operations and disables the button;
		// setCancelActionEnabled turns it back on.
		cancelAction = new Action("", DVTImages.STOP_CURRENT_BUILD_PROCESS) {

			@Override
			public void run() {
				getLazyTree().cancelOperations();
				setEnabled(false);
			}
		};
		// Starts disabled, since no tree operation is running right after creation.
		cancelAction.setEnabled(false);
		cancelAction.setToolTipText("Cancel Current Operation");
				
		// The filter is set as the tree's search bar before install hands childComposite to the
		// tree.
		theLazyTree.setSearchBar(filter);

		theLazyTree.install(childComposite);

		// navigate to the selected element on mouse click or Enter
		theLazyTree.getTree().addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Navigation happens on mouse down, so a single click already moves the editor;
				// double-click does nothing extra.
				gotoSelectedElement(DEFAULT_TREE_ID);
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		
		theLazyTree.getTree().addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// The Enter key navigates to the selected element the same way a click does.
				if(e.keyCode==SWT.CR)
					gotoSelectedElement(DEFAULT_TREE_ID);
				
			}
		});
		
		theLazyTree.getTree().addListener(SWT.Selection, event -> {
			// Each native selection change is republished as a page selection event carrying the
			// wrapped selection built by getSelection.
			selectionChanged(new SelectionChangedEvent(DVTLazyOutlinePage.this, getSelection()));
		});
		
		theLazyTree.getTree().addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Focus gain republishes the current selection too, so listeners see it again
				// after switching back to this view.
				selectionChanged(new SelectionChangedEvent(DVTLazyOutlinePage.this, getSelection()));
				
			}
		});
		
		// Installs the context menu for this page on the tree control.
		MenuCommandInstaller.installContextMenu(this, getLazyTree().getTree());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.contentoutline.ContentOutlinePage#getControl()
	 */
	public Control getControl() {
		return childComposite;
	}

	/**
	 * Gets the text filter object.
	 *
	 * @param textFilterId the text filter id
	 * @return the text filter object
	 */
	protected TextFilterObject getTextFilterObject(String textFilterId) {
		// Returns null for a null id and after dispose, when textFilters has been set to null.
		if (textFilterId == null) {
			return null;
		}
		if (textFilters == null) {
			return null;
		}
		return textFilters.get(textFilterId);
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView#addViewSpecificListeners(ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator)
	 */
	@Override
	public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {
		if (treeIterator == null) {
			return;
		}
		treeIterator.addStateListener(event -> {
			// Only the GUI-filtered indication event is handled; every other iterator event is
			// ignored.
			if (event.getEventType() != TreeIteratorEventType.UPDATE_GUI_FILTERED_INDICATION) {
				return;
			}
			// The label update is posted to the display thread; the null checks inside cover a
			// page that was disposed before the runnable ran, since dispose sets model to null.
			Display.getDefault().asyncExec(() -> {
				if (model == null) {
					return;
				}
				if (contentFiltersLabel == null) {
					return;
				}
				if (EclipseUtils.isAtLeastEclipse419()) {
					contentFiltersLabel
							.setImage(model.hasContentFilteredElements() ? contentFiltersEnabledIcon
									: contentFiltersDisabledIcon);
				}
				contentFiltersLabel.setEnabled(model.hasContentFilteredElements());
			});
		});
	}

	/**
	 * Creates the text filter.
	 *
	 * @param textFilterId the text filter id
	 * @param parent the parent
	 * @param treeId the tree id
	 * @param searchForPorts <code>true</code> if should search for ports
	 * <code>false</code> otherwise
	 */
	protected void createTextFilter(String textFilterId, Composite parent, String treeId,
			boolean searchForPorts) {
		// Overload that passes no quick search preferences.
		createTextFilter(textFilterId, parent, treeId, searchForPorts, null);
	}

	protected void createTextFilter(String textFilterId, Composite parent, String treeId,
			boolean searchForPorts, List<String> quickSearchPreferences) {
		// Creating a filter with an id already in the map replaces the earlier filter object.
		textFilters
				.put(textFilterId, new TextFilterObject(this, textFilterId, parent, treeId,
						searchForPorts, quickSearchPreferences));
	}

	/**
	 * Gets the lazy tree graphical view selected additional main element (look, for example, the
	 * <code>lazyTree</code>).
	 *
	 * @return the lazy tree
	 */
	@Override
	public LazyTree getLazyTree() {
		return lazyTree;
	}

	/**
	 * Sets the lazy tree graphical view selected additional main element.
	 *
	 * @param lazyTree the new lazy tree
	 */
	public void setLazyTree(LazyTree lazyTree) {
		this.lazyTree = lazyTree;
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		// Tells the lazy tree machinery that this view iterates outline content.
		return LazyTreeIteratorType.LAZY_OUTLINE;
	}

	/**
	 * Sets the focus.
	 */
	public void setFocus() {
		// Focuses childComposite, the control returned by getControl.
		getControl().setFocus();
	}

	/* (non-Javadoc)
	* @see ro.evvono.dvt.ui.views.IFilterableView#setCancelActionEnabled(boolean)
	*/
	@Override
	public void setCancelActionEnabled(boolean enabled) {
		// cancelAction is null before createControl and after dispose, so the call is ignored
		// then.
		if (cancelAction == null) {
			return;
		}
		cancelAction.setEnabled(enabled);
	}

	/**
	 * Create the toolbar stuff for the view.
	 */
	@Override
	public final void createToolBar() {
		IActionBars actionBars = getSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		// Runs first so subclasses can set the category and sorting action fields before the
		// checks below read them.
		createLanguageSpecificActions();
		toolBarManager.add(cancelAction);
		toolBarManager.add(new Separator());

		if (categorySelectAction != null) {
			toolBarManager.add(categorySelectAction);
			toolBarManager.add(new Separator());
		}

		if (lexicalSortingAction != null) {
			toolBarManager.add(lexicalSortingAction);
		}
		if (categorySortingAction != null) {
			toolBarManager.add(categorySortingAction);
		}

		// Example with only lexicalSortingAction set: cancel, separator, lexical sort, separator,
		// expand all, collapse all.
		if (lexicalSortingAction != null || categorySelectAction != null) {
			toolBarManager.add(new Separator());
		}
		

		CollapseAllAction collapseAllAction = new CollapseAllAction(lazyTree);
		// Expand all is added before collapse all, so it appears first on the toolbar.
		toolBarManager.add(new ExpandAllAction(lazyTree));
		toolBarManager.add(collapseAllAction);

		toolBarManager.update(true);
	}

	/**
	 * Gets the model for the outline. The model contains a processor instance could be that using
	 * the ANTLR AST or an instance of plain processor.
	 *
	 * @param modelClass the model class
	 * @return the model
	 */
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		// Only a request for IModel.class is served; any other model class gets null.
		if (modelClass != IModel.class) {
			return null;
		}
		// When the AST toggle no longer matches the current model kind, the old model and provider
		// are discarded so a fresh pair is built below.
		if (switchModels()) {
			clean();
		}
		if (editor == null) {
			return null;
		}
		if (provider == null) {
			provider = createOutlineProvider();
		}
		// The AST model takes only the provider, while the plain model also receives this page.
		if (model == null) {
			if (isShowAST()) {
				model = new LazyOutlineASTModel(provider);
			}
			else {
				model = new LazyOutlineModel(provider, this);
			}
		}
		return model;
	}

	/**
	 * Clean.
	 */
	private void clean() {
		if (model != null) {
			model.clean();
		}
		if (provider != null) {
			provider.clean();
		}
		if (lazyTree != null) {
			// Tells the tree to clean up for this view's objection before the fields are dropped,
			// so the next getModel call builds new ones.
			lazyTree.doAction(LazyTreeAction.CLEAN, new LazyTreeActionArguments(getObjection()));
		}
		model = null;
		provider = null;
	}
	
	@Override
	public Objection getObjection() {
		// Identifies this outline view in the objection passed with every LazyTree action.
		return Objection.OUTLINE;
	}

	/**
	 * Goto selected element.
	 *
	 * @param treeId the tree id
	 */
	@Override
	public void gotoSelectedElement(String treeId) {
		try {
			if (editor == null) {
				return;
			}
			TreePath selection = lazyTree.getSelection();
			if (selection == null) {
				return;
			}
			Object element = selection.getElement();
			if (element == null) {
				return;
			}

			int line = -1;
			// A line is found only for reflection definition elements or wrappers around an ANTLR
			// AST node; any other element is ignored.
			if (element instanceof IRfDefElement) {
				line = ((IRfDefElement) element).getStartLine();
			} else if (element instanceof IDVTElementWrapper
					&& ((IDVTElementWrapper) element).getRfElement() instanceof AST) {
				line = ((AST) ((IDVTElementWrapper) element).getRfElement()).getLine();
			} else {
				return;
			}

			line = line == 0 ? 0 : line - 1;
			IDocument document = editor.getDocument();
			if (document == null) {
				return;
			}
			// Selects the whole target line; a line past the document's end makes the document
			// throw, and the catch below logs it.
			editor.selectAndReveal(document.getLineOffset(line), document.getLineLength(line));

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Checks if is dirty.
	 *
	 * @return true, if is dirty
	 */
	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Sets the dirty.
	 *
	 * @param dirty the new dirty
	 */
	public void setDirty(boolean dirty) {
		isDirty = dirty;
	}

	/**
	 * @return the editor
	 */
	public Object getEditor() {
		// Returns the editor typed as Object.
		return editor;
	}

	/**
	 * @param editor the editor to set
	 */
	public void setEditor(DVTEditor editor) {
		this.editor = editor;
	}

	/**
	 * Updates the view.
	 *
	 * @param force whether the top of the tree is reset
	 */
	public void update(boolean force) {
		// Public entry point; force is passed to doUpdate as the reset-top flag.
		doUpdate(force);
	}

	/**
	 * Update the tree with new value(s)
	 * 
	 * @param isResetTop
	 */
	protected void doUpdate(boolean isResetTop) {
		// Nothing to update before createControl has built the tree or after dispose.
		if (lazyTree == null) {
			return;
		}
		// Refreshes the model when it is missing or when the AST toggle changed since it was
		// built.
		if (model == null || switchModels()) {
			model = (ILazyOutlineModel) getModel(IModel.class);
		}
		if (model != null) {
			model.clearCache();
		}
		
		
		// getModel returns the same model chosen above, unless the toggle changes in between.
		lazyTree.doAction(
				LazyTreeAction.UPDATE_VIEW,
				new LazyTreeUpdateViewActionArguments(this, getModel(IModel.class),
						false, isResetTop, true, getObjection()));
	}

	/**
	 * Example: a plain model while the toggle is on gives true, and so does an AST model while it
	 * is off; a null model gives false.
	 */
	private boolean switchModels() {
		boolean showAST = isShowAST();
		if (model instanceof LazyOutlineModel && showAST) {
			return true;
		}
		if (model instanceof LazyOutlineASTModel && !showAST) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the focus on the lazy tree.
	 */
	@Override
	public void setFocusOnTree(String treeId) {
		// The tree id is ignored because this page has a single tree.
		lazyTree.getTree().setFocus();
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.IFilterableView#swapToMessageComposite()
	 */
	@Override
	public void swapToMessageComposite() {
		// syncExec runs the swap on the display thread and waits for it, so the message is in
		// place when the call returns.
		Display.getDefault().syncExec(() -> {
			LazyTree lazyTree = getLazyTree();
			if (lazyTree == null) {
				return;
			}
			final Composite stackComposite = lazyTree.getStackComposite();
			if (stackComposite == null || stackComposite.isDisposed()) {
				return;
			}
			final Layout layout = stackComposite.getLayout();
			// The swap works only when the tree's stack composite uses a StackLayout; otherwise
			// nothing changes.
			if (!(layout instanceof StackLayout)) {
				return;
			}

			// The message pane is built once and reused, and built again only after it or its text
			// box was disposed.
			if (textBoxComposite == null || textBoxComposite.isDisposed() || selectRootTextBox == null
					|| selectRootTextBox.isDisposed()) {

				// create the composite holding the message
				textBoxComposite = new Composite(stackComposite, 16);

				GridLayout textBox = new GridLayout();
				textBox.marginBottom = 0;
				textBox.marginHeight = 0;
				textBox.marginLeft = 0;
				textBox.marginRight = 0;
				textBox.marginTop = 0;
				textBox.marginWidth = 0;
				textBoxComposite.setLayout(textBox);
				GridData textBoxCompositeGridData = new GridData(GridData.FILL_BOTH);
				textBoxCompositeGridData.grabExcessHorizontalSpace = true;
				textBoxCompositeGridData.grabExcessVerticalSpace = true;
				textBoxComposite.setLayoutData(textBoxCompositeGridData);

				// A read-only, multi-line, wrapping text box, so long messages wrap instead of
				// scrolling sideways.
				selectRootTextBox = new Text(textBoxComposite, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
				GridData textBoxGridData = new GridData(GridData.FILL_BOTH);
				textBoxGridData.grabExcessHorizontalSpace = true;
				textBoxGridData.grabExcessVerticalSpace = true;
				selectRootTextBox.setLayoutData(textBoxGridData);
			}

			// put the message
			selectRootTextBox.setText(getMessageText()); 

			// show the text composite
			((StackLayout) layout).topControl = textBoxComposite;

			// redraw the layout
			stackComposite.layout();

		});
	}

	/**
	 * Gets the message text.
	 *
	 * @return the message text
	 */
	@Override
	public String getMessageText() {
		// With filter text, a search hit hidden by content filters wins over one hidden by outline
		// preferences, then no matches; without filter text the order is reversed: preference
		// filtering, then content filtering, then no data.
		if (!getTextFilterObject(DEFAULT_FILTER_ID).getTextFilterText().isEmpty()) {
			if (model.hasSearchedElementContentFiltered()) {
				return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
			} else if (model.hasSearchedElementPreferenceFiltered()) {
				return LazyTreeMessageCompositeType.OUTLINE_ELEMENT_FILTERED.getMessage();
			} else {
				return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
			}
		} else {
			if (model.hasPreferenceFilteredElements()) {
				return LazyTreeMessageCompositeType.OUTLINE_ELEMENT_FILTERED.getMessage();
			} else if (model.hasContentFilteredElements()) {
				return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
			} else {
				return LazyTreeMessageCompositeType.NO_DATA.getMessage();
			}
		}
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.IFilterableView#swapToTreeComposite()
	 */
	@Override
	public void swapToTreeComposite() {
		// Puts the tree back on top of the stack; the message pane is kept for the next swap.
		Display.getDefault().syncExec(() -> {
			LazyTree lazyTree = getLazyTree();
			if (lazyTree == null) {
				return;
			}
			final Composite stackComposite = lazyTree.getStackComposite();
			if (stackComposite == null || stackComposite.isDisposed()) {
				return;
			}
			final Layout layout = stackComposite.getLayout();
			if (!(layout instanceof StackLayout)) {
				return;
			}
			((StackLayout) layout).topControl = lazyTree.getTableAndTreeComposite();
			stackComposite.layout();
		});
	}

	@Override
	public String prepareText(String textFilterId, String text) {
		// Filter text is used exactly as typed, with no transformation.
		return text;
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
		// Each time the filter's matcher changes, a SEARCH action runs on the tree with the
		// current model.
		lazyTree.doAction(LazyTreeAction.SEARCH, new LazyTreeSearchActionArguments(true, true, getModel(IModel.class), getObjection()));
	}

	@Override
	public IProject getProject() {
		// No project without an attached editor, so the GUI filter lookup in isFiltered receives
		// null then.
		if (editor == null) {
			return null;
		}
		return editor.getProject();
	}

	@Override
	public ISelection getSelection() {
		if (lazyTree == null) {
			return null;
		}
		// Only items whose data is a TreePath are kept; an empty tree selection gives an empty
		// StructuredSelection.
		List<Object> list = new ArrayList<>();
		for (TreeItem treeItem : lazyTree.getTreeItemSelection()) {
			if (treeItem.getData() != null) {
				Object data = treeItem.getData();
				if (data instanceof TreePath) {
					Object element = ((TreePath) data).getElement();
					IDVTElementWrapper wrapper;
					if (element instanceof IDVTElementWrapper) {
						wrapper = (IDVTElementWrapper) element;
					} else {
						// Elements that are not wrappers yet get a new DVTTreeElementWrapper so
						// every entry carries the same extra attributes.
						wrapper = new DVTTreeElementWrapper(element);
					}
					wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, data);
					// The label text is computed from the TreePath data, which is what the tree's
					// label provider is given.
					wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TO_STRING, getLabelProvider().getText(data));
					list.add(wrapper);
				}
			}
		}
		
		return new StructuredSelection(list.toArray());
	}

	@Override
	public boolean supportsDecorations() {
		return true;
	}

	@Override
	public void selectionChanged() {
	}

	public Comparator<TreePath> getComparator() {
		// No comparator exists before a model is built or after dispose.
		if (model == null) {
			return null;
		}
		return model.getComparator();
	}

	@Override
	public boolean isFiltered() {
		// True as soon as any GUI filter is configured for the outline in this project, whether or
		// not it hides anything.
		List<GUIFilter> guiFilters = DVTViewManagerCommon.getGuiFilters(getProject(), ViewSet.ViewName.OUTLINE);
		if(guiFilters == null || guiFilters.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		// Delegates to the provider, which createControl or getModel creates on demand.
		return provider.getLabelProvider();
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}
	
	@Override
	public void dispose() {
		cancelAction = null;
		categorySelectAction = null;
		categorySortingAction = null;
		lexicalSortingAction = null;
		textFilters = null;
		if (lazyTree != null) {
			// Running operations are cancelled before the cache is cleared, so no operation works
			// on cleared data.
			lazyTree.cancelOperations();
			lazyTree.doAction(LazyTreeAction.CLEAR_CACHE, new LazyTreeActionArguments(getObjection()));
		}
		lazyTree = null;
		testUtils = null;
		if (model != null) {
			model.clean();
		}
		if (provider != null) {
			provider.clean();
		}
		model = null;
		provider = null;
		if (buildListener != null) {
			// Unregistering stops build events from reaching this page once its fields are null.
			BuildEventManager.getInstance().unregisterListener(buildListener);
		}
		buildListener = null;
		editor = null;
		// The base page is disposed last, after all outline state has been released.
		super.dispose();
	}
	

	/**
	 * Exposes the content-filter indicator label for tests.
	 */
	public Label testGetContentFiltersLabel() {
		return contentFiltersLabel;
	}
	
	/**
	 * Called lazily by getModel and createControl whenever provider is null; the provider supplies
	 * the label provider used across this page.
	 */
	protected abstract AbstractLazyOutlineProvider createOutlineProvider();

	/**
	 * Called by createToolBar before any action is added; may set the category and sorting action
	 * fields.
	 */
	protected abstract void createLanguageSpecificActions();
	
	@Override
	public ILazyTreeTestUtils getLazyTreeTestUtils() {
		return testUtils;
	}
	
	/**
	 * Reads the toggle state of a command from the active workbench window; any missing piece
	 * gives false, and any throwable along the way is logged and counted as false.
	 */
	private boolean isShowAST() {
		try {
			if (editor == null) {
				return false;
			}
			if (!LANGUAGES_WITH_AST.contains(editor.getLanguageKind())) {
				return false;
			}
			ICommandService commandService = Utils.getActiveWorkbenchWindow().getService(
					ICommandService.class);
			if (commandService == null) {
				return false;
			}
			ParameterizedCommand actualCommand = ParameterizedCommand.generateCommand(commandService
					.getCommand("ro.evvono.dvt.testutilities.EOutlineShowASTHandler"), null);
			if (actualCommand == null) {
				return false;
			}
			// The platform's standard toggle state id; the AST is shown only when its value is a
			// Boolean true.
			State state = actualCommand.getCommand().getState("org.eclipse.ui.commands.toggleState");
			if (state == null) {
				return false;
			}
			if (!(state.getValue() instanceof Boolean)) {
				return false;
			}
			return (Boolean) state.getValue();
		}catch(Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return false;
		}
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		// The tree uses the same label provider as the page.
		return getLabelProvider();
	}

	@Override
	public StringMatcher[] getTreeSearchSegments() {
		// Before createControl or after dispose there is no default filter, so the search
		// accessors here return an empty array or an empty string instead of null.
		TextFilterObject textFilterObject = getTextFilterObject(DEFAULT_FILTER_ID);
		if (textFilterObject == null) {
			return new StringMatcher[0];
		}
		return textFilterObject.getSearchSegments();
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		TextFilterObject textFilterObject = getTextFilterObject(DEFAULT_FILTER_ID);
		if (textFilterObject == null) {
			return new boolean[0];
		}
		return textFilterObject.getSearchTextStrictness();
	}

	@Override
	public String getTreeSearchPort() {
		TextFilterObject textFilterObject = getTextFilterObject(DEFAULT_FILTER_ID);
		if (textFilterObject == null) {
			return "";
		}
		return textFilterObject.getSearchPort();
	}
}
