/*
 * An Eclipse view that lists code templates in a tree of natures, contexts and templates, with a
 * filter bar on top and a read-only preview pane below. TemplatesViewUtils builds the hierarchy
 * that feeds the TreeViewer; ContentProvider sorts each level with the shared comparator and
 * LabelProvider fills the Name, Project and Description columns. Clicking a template configures
 * the preview for its nature and shows its pattern. Insert, new, edit and remove all act on the
 * single selected template node, and each change calls update to rebuild the tree and reapply the
 * filter. customCreatePartControl must run before update, the filter callback or the action
 * methods, because they use the widgets and actions it creates.
 */
package ro.evvono.dvt.ui.views.templates;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.utils.StringMatcher;

public class CodeTemplatesView extends CodeTemplatesViewCommon
{

	/**
	 * Static, so every instance of this view shares one snapshot of workspace project names; it is
	 * set at the end of customCreatePartControl and replaced in partActivated whenever the current
	 * set differs.
	 */
	private static Set<String> fLastProjectNames = new HashSet<>();

	
	// Widgets 
	private Tree fTree;
	
	/**
	 * Wraps fTree. Its input is always the root TemplateHierarchy, so every element it hands out
	 * can be cast to TemplateHierarchy.
	 */
	private TreeViewer fTreeViewer;

	/**
	 * Written in dragSetData and read in dragFinished, so a completed drop inserts the template
	 * whose data was last provided.
	 */
	private CustomTemplate fLastTemplateDragged;
	
	/**
	 * Starts with a plain SourceViewerConfiguration, and mouseDown reconfigures it for the nature
	 * of each template clicked.
	 */
	private DVTPreviewSourceViewer fSourceViewer;
	/**
	 * The lowercased text of this combo becomes the filter mode of CustomViewFilter.
	 */
	private Combo fFilterOptionsCombo;
	
	private InsertTemplate fInsertTemplateItem;
	private Refresh fRefreshItem;
	private NewTemplate fNewTemplateItem;
	private RemoveTemplate fRemoveTemplateItem;
	private EditTemplate fEditTemplateItem;
	
	private Menu fOptionsMenu;

	private SashForm fSashForm;

	private MenuItem fInsertMenuItem;

	private MenuItem fNewMenuItem;

	private MenuItem fEditMenuItem;

	private MenuItem fRemoveMenuItem;

	private MenuItem fShowPrefsPageMenuItem;
	
	/**
	 * Added to the workbench page at the end of customCreatePartControl and removed again in
	 * dispose.
	 */
	private IPartListener2 fPartListener;
	
	@Override
	public void gotoSelectedElement(String treeId) {
	}

	@Override
	public void stringMatcherUpdated(String textFilterId) {
		// Any previous filter is dropped first, so only one CustomViewFilter is active at a time.
		// Unlike update, this adds the filter even when the text is empty. The tree is expanded so
		// that matches deep in the tree are visible.
		BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), () -> {
			fTreeViewer.resetFilters();
			fTreeViewer.addFilter(new CustomViewFilter(getTextFilterText("default-filter"), fFilterOptionsCombo.getText()));
			fTreeViewer.expandAll();
		});
	}

	@Override
	public Tree getTree(String treeId) {
		// There is only one tree, so the id is ignored.
		return fTree;
	}


	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		super.dispose();
		
		// Each widget is null-checked, so dispose works even if the part control was never built.
		if(fTree != null)
			fTree.dispose();
		if(fSashForm != null)
			fSashForm.dispose();
		if(fInsertMenuItem != null)
			fInsertMenuItem.dispose();
		if(fNewMenuItem != null)
			fNewMenuItem.dispose();
		if(fEditMenuItem != null)
			fEditMenuItem.dispose();
		if(fRemoveMenuItem != null)
			fRemoveMenuItem.dispose();
		if(fShowPrefsPageMenuItem != null)
			fShowPrefsPageMenuItem.dispose();
		
		// Without this, the page would keep calling partActivated on this view after it is
		// disposed, and update would then touch disposed widgets.
		getSite().getPage().removePartListener(fPartListener);
	}
	
	@Override
	public void customCreatePartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: the filter label, the combo and the text filter share the first row, and
		// the sash below spans all three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		
		Label filterLabel = new Label(composite, SWT.NONE);
		filterLabel.setFont(composite.getFont());
		GridData layoutFData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		filterLabel.setLayoutData(layoutFData);
		filterLabel.setText("Filter by:");
		
		fFilterOptionsCombo = new Combo(composite, SWT.DROP_DOWN);
		GridData layoutCData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		layoutCData.widthHint = 100;
		fFilterOptionsCombo.setLayoutData(layoutCData);
		// The five entries, lowercased, are exactly the modes CustomViewFilter handles: nature,
		// context, name, project and description. The default "Name" gives mode "name".
		fFilterOptionsCombo.add("Nature", 0);
		fFilterOptionsCombo.add("Context", 1);
		fFilterOptionsCombo.add("Name", 2);
		fFilterOptionsCombo.add("Project", 3);
		fFilterOptionsCombo.add("Description", 4);
		fFilterOptionsCombo.setText("Name");
		
		// The combo is editable (DROP_DOWN), so this fires on typing as well as on selection.
		// Typed text that matches none of the five modes leaves the keep set empty, and the filter
		// then hides every node.
		fFilterOptionsCombo.addModifyListener(e -> {
			setTextFilterMessage("default-filter", "Filter by: Template's " + fFilterOptionsCombo.getText());
			stringMatcherUpdated("default-filter");
		});
		
		// The id "default-filter" links this text field to getTextFilterText in
		// stringMatcherUpdated and update.
		createTextFilter("default-filter", composite, "default-tree", false);
		setTextFilterMessage("default-filter", "Filter by: name");
		getTextFilter("default-filter").setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		fSashForm = new SashForm(composite, SWT.VERTICAL | SWT.BORDER);
		GridData sashData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		fSashForm.setLayoutData(sashData);
		
		// SINGLE selection means getFirstElement is the whole selection in every handler below.
		fTree = new Tree(fSashForm, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.VIRTUAL);
		fTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fTree.setHeaderVisible(true);
		
		fTreeViewer = new TreeViewer(fTree);
		fTreeViewer.setContentProvider(new ContentProvider());
		fTreeViewer.setLabelProvider(new LabelProvider());
		// This is only the initial input; update replaces it with a freshly built hierarchy each
		// time.
		fTreeViewer.setInput(TemplatesViewUtils.createTemplatesHierarchy());
		
		// Dragging from the tree uses a text transfer. Only template nodes can start a drag, and
		// the real insertion happens in dragFinished rather than through the dropped text.
		DragSource dragSource = new DragSource(fTree, DND.DROP_COPY | DND.DROP_MOVE);
	    Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
	    dragSource.setTransfer(types);
	    dragSource.addDragListener(new DragSourceListener() {
	      public void dragStart(DragSourceEvent event) {
	    	ITreeSelection selection = (ITreeSelection) fTreeViewer.getSelection();
	    	if(selection == null) return;
	    	TemplateHierarchy th = (TemplateHierarchy) selection.getFirstElement();
	    	// Setting doit to false cancels the drag when nothing is selected or when a nature or
	    	// context node is selected.
	    	if(th == null) { event.doit=false; return;}
	    	if(! th.getType().equals("template")) {
	    		event.doit=false;
	    		return;
	    	}
	      }

	      public void dragSetData(DragSourceEvent event) {
	    	  ITreeSelection selection = (ITreeSelection) fTreeViewer.getSelection();
		    	if(selection == null) return;
		    	TemplateHierarchy th = (TemplateHierarchy) selection.getFirstElement();
		    	if(th == null) { return;}
	    	  
	        // The dropped text is a placeholder; the template is inserted when the drag finishes
	        if(th.getType().equals("template")) {
	        	event.data = " ";
	        }
	        // dragStart already refused non-template nodes, so this records a template.
	        fLastTemplateDragged = th.getCustomTemplate();
	      }

		@Override
		public void dragFinished(DragSourceEvent event) {
			// This runs on every drag end, and inserts the last recorded template only when
			// the drop completed.
			if(!event.doit || fLastTemplateDragged == null) return;
			TemplatesViewUtils.showTemplateProposalInEditor(fLastTemplateDragged);
		}
	      
	    });
		
		// Columns are created in the same order as the indices used by LabelProvider: 0 is Name, 1
		// is Project, 2 is Description.
		TreeColumn nameColumn = new TreeColumn(fTree, SWT.LEFT);
		nameColumn.setText("Name");
		nameColumn.setWidth(200);
		
		TreeColumn projectColumn = new TreeColumn(fTree, SWT.LEFT);
		projectColumn.setText("Project");
		projectColumn.setWidth(100);
		
		TreeColumn descrColumn = new TreeColumn(fTree, SWT.LEFT);
		descrColumn.setText("Description");
		descrColumn.setWidth(100);

		fTree.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The preview is cleared first, so each early return below (a category node, or a
				// nature with no configuration or partitioner) leaves it empty instead of showing
				// the previous template.
				fSourceViewer.setDocument(new Document());
				
				ITreeSelection selection = (ITreeSelection) fTreeViewer.getSelection();
		    	if(selection == null) return;
		    	TemplateHierarchy th = (TemplateHierarchy) selection.getFirstElement();
		    	if(th == null || !th.getType().equals("template")) { return;}
		    	
		    	CustomTemplate template = th.getCustomTemplate();

		    	// The nature taken from the template's context id selects both the viewer
		    	// configuration and the document partitioner.
		    	String natureId = TemplatesViewUtilsCommon.getNatureFromContextId(template.getContextTypeId());
		    	IDocument document = new Document();
				// Unconfiguring lets the viewer accept a new configuration on every click, since
				// consecutive templates may belong to different natures.
				fSourceViewer.unconfigure();
				SourceViewerConfiguration sourceViewerConfiguration = TemplatesViewUtils.getSourceViewerConfiguration(natureId);
				if(sourceViewerConfiguration == null) return;

				fSourceViewer.configure(sourceViewerConfiguration);
				
				IDocumentPartitioner documentPartitioner = TemplatesViewUtils.getDocumentPartitioner(natureId);
				if(documentPartitioner == null) return;

				// The partitioner is connected before the pattern is set, so the partitions exist
				// when the text arrives. A JFace Document implements IDocumentExtension3, so here
				// the partitioner is registered under the nature's named partitioning.
				documentPartitioner.connect(document);
				if(document instanceof IDocumentExtension3) {
					IDocumentExtension3 dext3 = (IDocumentExtension3) document;
					dext3.setDocumentPartitioner(TemplatesViewUtils.getDocumentPartitioning(natureId), documentPartitioner);
				}
				else {
					document.setDocumentPartitioner(documentPartitioner);
				}
				
				document.set(template.getPattern());
				fSourceViewer.setDocument(document);
				
				fSourceViewer.refresh();
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click inserts the selected template, the same as the Insert menu item
				// and the toolbar button.
				insertTemplateAction();
			}
			
		});
		
		// The context menu belongs to the tree. The menu-detect listener below decides whether it
		// opens at all.
		fOptionsMenu = new Menu(fTree);
		fTree.setMenu(fOptionsMenu);
		// Visibility is decided by the menu-detect listener below.
		fOptionsMenu.addMenuListener(new MenuListener() {

			public void menuShown(MenuEvent e) {
			}

			public void menuHidden(MenuEvent e) {
			}
		});

		
		// The menu opens only when a template node is selected. This means every item, including
		// New..., is reachable from the menu only by right-clicking a template.
		fTree.addMenuDetectListener(e -> {
			ITreeSelection selection = (ITreeSelection) fTreeViewer.getSelection();
	    	if(selection == null) { e.doit=false; return;}
	    	TemplateHierarchy th = (TemplateHierarchy) selection.getFirstElement();
	    	if(th == null || !th.getType().equals("template")) { e.doit=false; return;}
	    	e.doit=true;
		});
		
		// The menu items call the same methods as the toolbar actions, so both paths behave the
		// same way.
		fInsertMenuItem = new MenuItem(fOptionsMenu, SWT.NONE);
		fInsertMenuItem.setText("Insert");
		fInsertMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.INSERT_TEMPLATE));
	    fInsertMenuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				insertTemplateAction();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		new MenuItem(fOptionsMenu, SWT.SEPARATOR);
		
	    fNewMenuItem = new MenuItem(fOptionsMenu, SWT.NONE);
		fNewMenuItem.setText("New...");
		fNewMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.NEW_TEMPLATE));
	    fNewMenuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				createNewTemplateAction();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	    
	    fEditMenuItem = new MenuItem(fOptionsMenu, SWT.NONE);
	    fEditMenuItem.setText("Edit...");
	    fEditMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.EDIT_TEMPLATE));
	    fEditMenuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				editTemplateAction();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	    
	    fRemoveMenuItem = new MenuItem(fOptionsMenu, SWT.NONE);
	    fRemoveMenuItem.setText("Remove");
	    fRemoveMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.DELETE_TEMPLATE));
	    fRemoveMenuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeTemplateAction();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	    
	    new MenuItem(fOptionsMenu, SWT.SEPARATOR);
	    
	    fShowPrefsPageMenuItem = new MenuItem(fOptionsMenu, SWT.NONE);
	    fShowPrefsPageMenuItem.setText("Open Preference Page...");
	    fShowPrefsPageMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.TEMPLATES));
	    fShowPrefsPageMenuItem.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Templates whose project name is "[global]" open the workspace preference page.
				// Any other template opens the property page of its project, and nothing opens if
				// the template has no project.
				ITreeSelection selection = (ITreeSelection) fTreeViewer.getSelection();
		    	if(selection == null) return;
		    	TemplateHierarchy th = (TemplateHierarchy) selection.getFirstElement();
		    	if(th == null || !th.getType().equals("template")) { return;}
		    	
				CustomTemplate template = th.getCustomTemplate();
		    	
				String projectName = template.getProjectName();
				PreferenceDialog pref = null;
				if(projectName.equals("[global]"))
					pref = PreferencesUtil
						.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "ro.evvono.dvt.ui.codetemplates.TemplatesPreferencePage", null, null);
				else {
					template = th.getCustomTemplate();
					IProject project = template.getProject();
					if(project == null) return;
					pref = PreferencesUtil
							.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), project, "ro.evvono.dvt.ui.codetemplates.CodeTemplatesPropertyPage", null, null, SWT.NONE);
				}
				if(pref != null)
					pref.open();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	    
	    // The preview is the second pane of the sash. Weights of 20:10 give the tree two thirds of
	    // the height.
	    Group group = new Group(fSashForm, SWT.NONE);
	    group.setLayout(new GridLayout());
	    Label label = new Label(group, SWT.NONE);
	    label.setText("Preview:");
	    GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
	    label.setLayoutData(data);
	    
	    fSourceViewer = new DVTPreviewSourceViewer(group, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		SourceViewerConfiguration configuration = new SourceViewerConfiguration() ;
		fSourceViewer.configure(configuration);
		
		fSourceViewer.setPreferenceStore(DVTPlugin.getDefault().getCombinedPreferenceStore());
		IDocument document = new Document();
		fSourceViewer.setDocument(document);
		// Read-only, with an arrow cursor instead of a text cursor, so the pane works only as a
		// preview.
		fSourceViewer.setEditable(false);
		Cursor arrowCursor = fSourceViewer.getTextWidget().getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
	    fSourceViewer.getTextWidget().setCursor(arrowCursor);
	    fSourceViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
	    fSourceViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    fSashForm.setWeights(new int[] { 20, 10 });
	    
		// The toolbar actions are created here; update enables and disables them through their
		// fields.
		createToolbar(parent);
		
		 fPartListener = new IPartListener2()
		 {
			
			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}
			
			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				// This runs whenever any part activates, but it rebuilds only when this view is
				// the part activated and the set of project names differs from the snapshot. For
				// example, a project created while the view was in the background triggers one
				// rebuild the next time the view is activated.
				Set<String> allProjectsNamesFromWorkspace = TemplatesViewUtils.getAllProjectsNamesFromWorkspace();
				
				if(partRef.getId().equals("ro.evvono.dvt.ui.views.templates.CodeTemplatesView")) {
					if(!allProjectsNamesFromWorkspace.equals(fLastProjectNames)) {
						// refresh the tree
						fLastProjectNames = allProjectsNamesFromWorkspace;
						update(null);
					}
				}
				
				
			}
		};
		
		getViewSite().getPage().addPartListener(fPartListener);
		
		// Baseline snapshot, so that the first activation does not rebuild a tree that was just
		// built.
		fLastProjectNames = TemplatesViewUtils.getAllProjectsNamesFromWorkspace();
		
	}
	
	/**
	 * Returns null after logging if the page cannot be reached.
	 */
	protected IEditorPart getActiveEditor() {
		try {
			return getSite().getPage().getActiveEditor();
		}
		catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		
	}


	/**
	 * The actions are kept in fields so update can toggle them. The collapse and expand actions
	 * are local because their state never changes.
	 */
	private void createToolbar(Composite parent) {
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager tbm = actionBars.getToolBarManager();
		
		fInsertTemplateItem = new InsertTemplate();
		fRefreshItem = new Refresh();
		fNewTemplateItem = new NewTemplate();
		fRemoveTemplateItem = new RemoveTemplate();
		fEditTemplateItem = new EditTemplate();
		CollapseAllAction collapseAllAction = new CollapseAllAction();
		ExpandAllAction expandAllAction = new ExpandAllAction();
		
		tbm.add(fInsertTemplateItem);
		tbm.add(new Separator());
		tbm.add(fNewTemplateItem);
		tbm.add(fEditTemplateItem);
		tbm.add(fRemoveTemplateItem);
		tbm.add(new Separator());
		tbm.add(fRefreshItem);
		tbm.add(new Separator());
		tbm.add(collapseAllAction);
		tbm.add(expandAllAction);
	}
	
	/**
	 * Rebuilds the hierarchy and sets action states from whether the root has children; New is
	 * always enabled. The active filter is reapplied only when its text is non-empty. The tree is
	 * then expanded and refreshed once immediately and once more through asyncExec, which runs
	 * after the events already queued on the UI thread. The event argument is not used, so callers
	 * pass null.
	 */
	@Override
	public void update(BuildEvents updateEvent) {
		TemplateHierarchy createTemplatesHierarchy = TemplatesViewUtils.createTemplatesHierarchy();
		boolean hasTemplates = createTemplatesHierarchy.hasChildren();
		fInsertTemplateItem.setEnabled(hasTemplates);
		fRefreshItem.setEnabled(hasTemplates);
		fNewTemplateItem.setEnabled(true);
		fRemoveTemplateItem.setEnabled(hasTemplates);
		fEditTemplateItem.setEnabled(hasTemplates);
		
		if(!hasTemplates) {
			fSourceViewer.setDocument(new Document());
		}
		
		// The input must be set before CustomViewFilter is built, because its constructor walks
		// the viewer input to compute what to keep.
		fTreeViewer.setInput(createTemplatesHierarchy);
		fTreeViewer.resetFilters();
		String textFilterText = getTextFilterText("default-filter");
		if(!textFilterText.isEmpty()) {
			fTreeViewer.addFilter(new CustomViewFilter(textFilterText, fFilterOptionsCombo.getText()));	
		}
		fTreeViewer.expandAll();
		
		fTreeViewer.refresh(true);
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			fTreeViewer.refresh(true);
		});
	}
	
	class InsertTemplate extends Action
	{
		public InsertTemplate() {
			super("Insert into Editor", IAction.AS_PUSH_BUTTON);
			setDescription("Insert into Editor");
			setToolTipText("Insert into Editor");
		    setImageDescriptor(DVTImages.INSERT_TEMPLATE);
		}
		
		@Override
		public void run() {
			insertTemplateAction();
			
		}
	}
	
	/**
	 * Does nothing unless a template node is selected; otherwise the template is handed to
	 * TemplatesViewUtils for insertion into the editor.
	 */
	public void insertTemplateAction() {
		ITreeSelection treeSelection = (ITreeSelection) fTreeViewer.getSelection();
    	if(treeSelection == null) return;
    	TemplateHierarchy th = (TemplateHierarchy) treeSelection.getFirstElement();
    	if(th == null || !th.getType().equals("template")) { return;}
    	
    	TemplatesViewUtils.showTemplateProposalInEditor(th.getCustomTemplate());
	}
	
	class Refresh extends Action
	{
		public Refresh() {
			super("Refresh", IAction.AS_PUSH_BUTTON);
			setDescription("Refresh");
			setToolTipText("Refresh");
		    setImageDescriptor(DVTImages.REFRESH);
		}

		@Override
		public void run() {
			// A manual refresh is a full update with no build event.
			CodeTemplatesView.this.update(null);
		}
	}
	
	class NewTemplate extends Action
	{
		public NewTemplate() {
			super("Create a New Template", IAction.AS_PUSH_BUTTON);
			setDescription("Create a New Template");
			setToolTipText("Create a New Template");
		    setImageDescriptor(DVTImages.NEW_TEMPLATE);
		}
		
		@Override
		public void run() {
			createNewTemplateAction();
		}
	}

	/**
	 * A dialog given null creates a new template. A null result means the user cancelled, so
	 * nothing is added.
	 */
	public void createNewTemplateAction() {
		EditTemplateDialog editTemplateDialog = new EditTemplateDialog(null);
		CustomTemplate customTemplateEdited = editTemplateDialog.openCustom();
		if(customTemplateEdited == null) return;
		TemplatesViewUtils.addTemplate(customTemplateEdited);
		update(null);
	}
	
	class EditTemplate extends Action
	{
		public EditTemplate()
		{
			super("Edit the Template", IAction.AS_PUSH_BUTTON);
			setDescription("Edit the Template");
			setToolTipText("Edit the Template");
		    setImageDescriptor(DVTImages.EDIT_TEMPLATE);
		}
		
		@Override
		public void run() {
			editTemplateAction();
		}
	}

	/**
	 * A rename asks whether to replace the old template or keep both. Answer 0 ("Rename") deletes
	 * the original; any other answer keeps it, so the edited copy is added next to it. With the
	 * same name, the original is always deleted before the edited template is added.
	 */
	public void editTemplateAction() {
		ITreeSelection selection = (ITreeSelection) fTreeViewer.getSelection();
    	if(selection == null) return;
    	TemplateHierarchy th = (TemplateHierarchy) selection.getFirstElement();
    	if(th == null || !th.getType().equals("template")) { return;}
    	
    	CustomTemplate customTemplate = th.getCustomTemplate();
		EditTemplateDialog editTemplateDialog = new EditTemplateDialog(customTemplate);
		CustomTemplate customTemplateEdited = editTemplateDialog.openCustom();
		if(customTemplateEdited == null) return;
		
		if(customTemplate.equals(customTemplateEdited)) return; // no changes had been performed
		
		if (!customTemplate.getName().equals(customTemplateEdited.getName())) {
			MessageDialog md = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"", null, "The name of the template has been changed. Click 'Create new' to create an additional"
							+ "template with the new name or 'Rename' to rename the existing one.",
					MessageDialog.NONE, new String[] { "Rename", "Create new" }, 0);
			int answer = md.open();
			if (answer == 0) {
				TemplatesViewUtils.deleteTemplate(customTemplate);
			}
		} else {
			TemplatesViewUtils.deleteTemplate(customTemplate);
		}

		TemplatesViewUtils.addTemplate(customTemplateEdited);
		update(null);
	}
	
	class RemoveTemplate extends Action
	{
		public RemoveTemplate()
		{
			super("Remove the Template", IAction.AS_PUSH_BUTTON);
			setDescription("Remove the Template");
			setToolTipText("Remove the Template");
		    setImageDescriptor(DVTImages.DELETE_TEMPLATE);
		}
		
		@Override
		public void run() {
			removeTemplateAction();
		}
	}
	
	/**
	 * Deletes the selected template without asking for confirmation, then rebuilds the tree.
	 */
	public void removeTemplateAction() {
		ITreeSelection selection = (ITreeSelection) fTreeViewer.getSelection();
    	if(selection == null) return;
    	TemplateHierarchy th = (TemplateHierarchy) selection.getFirstElement();
    	if(th == null || !th.getType().equals("template")) { return;}
    	
		CustomTemplate customTemplate = th.getCustomTemplate();
		TemplatesViewUtils.deleteTemplate(customTemplate);
		update(null);
	}
	
	class CollapseAllAction extends Action
	{
		public CollapseAllAction() {
			super("Collapse All", IAction.AS_PUSH_BUTTON);
			setDescription("Collapse All");
			setToolTipText("Collapse All");
		    setImageDescriptor(DVTImages.COLLAPSE_TREE);
		}

		@Override
		public void run() {
			fTreeViewer.collapseAll();
			
		}
	}
	
	
	class ExpandAllAction extends Action
	{
		public ExpandAllAction() {
			super("Expand All", IAction.AS_PUSH_BUTTON);
			setDescription("Expand All");
			setToolTipText("Expand All");
		    setImageDescriptor(DVTImages.EXPAND_TREE);
		}

		@Override
		public void run() {
			fTreeViewer.expandAll();
			
		}
	}
	
	/**
	 * Converts the TemplateHierarchy tree into viewer elements. Each level is sorted with the
	 * shared comparator in the list returned by getChildren, each time the viewer asks for it.
	 */
	private static class ContentProvider implements ITreeContentProvider
	{
		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

		public Object[] getElements(Object input)
		{
			TemplateHierarchy root = (TemplateHierarchy) input;
			if(root.getType().equals("root")) {
				List<TemplateHierarchy> children = root.getChildren();
				Collections.sort(children, fTemplateHierarchyComparator);
				return children.toArray(new TemplateHierarchy[0]);
			}
			// An input that is not the root node shows an empty tree.
			return new Object[0];
		}

		public Object[] getChildren(Object element)
		{
			TemplateHierarchy th = (TemplateHierarchy) element;
			List<TemplateHierarchy> children = th.getChildren();
			Collections.sort(children, fTemplateHierarchyComparator);
			return children.toArray(new Object[0]);
		}

		public Object getParent(Object element)
		{
			TemplateHierarchy th = (TemplateHierarchy) element;
			return th.getParent();
		}

		public boolean hasChildren(Object element)
		{
			TemplateHierarchy th = (TemplateHierarchy) element;
			return th.hasChildren();
		}
	}

	/**
	 * Column 0 shows an icon chosen by node type and nature name; natures not listed here get the
	 * generic category icon. The other columns have no image.
	 */
	private static class LabelProvider implements ITableLabelProvider
	{	
		public void addListener(ILabelProviderListener listener) {}

		public void dispose() {}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {}
		
		public Image getColumnImage(Object element, int columnIndex) {
			if(columnIndex == 0) {
				TemplateHierarchy th = (TemplateHierarchy) element;
				if(th.getType().equals("template"))
					return DVTImages.imageCache.getImage(DVTImages.TEMPLATE);
				else if(th.getType().equals("nature") && th.getName().equals("ro.evvono.edt.enature"))
					return DVTImages.imageCache.getImage(DVTImages.E_PERSPECTIVE);
				else if(th.getType().equals("nature") && th.getName().equals("ro.evvono.slndt.slnnature"))
					return DVTImages.imageCache.getImage(DVTImages.SLN_PERSPECTIVE);
				else if(th.getType().equals("nature") && th.getName().equals("ro.evvono.msdldt.msdlnature"))
					return DVTImages.imageCache.getImage(DVTImages.SDL_PERSPECTIVE);
				else if(th.getType().equals("nature") && th.getName().equals("ro.evvono.pssdt.pssnature"))
					return DVTImages.imageCache.getImage(DVTImages.PSS_PERSPECTIVE);
				else if(th.getType().equals("nature") && th.getName().equals("ro.evvono.vlogdt.VlogNature"))
					return DVTImages.imageCache.getImage(DVTImages.VLOG_PERSPECTIVE);
				else if(th.getType().equals("nature") && th.getName().equals("ro.evvono.vhdldt.VhdlNature"))
					return DVTImages.imageCache.getImage(DVTImages.VLOG_PERSPECTIVE);
				else return DVTImages.imageCache.getImage(DVTImages.TEMPLATE_CATEGORY);
			}
			else
				return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			TemplateHierarchy th = (TemplateHierarchy) element;
			// Project and Description are filled only for template rows, so nature and context
			// rows show blank cells there.
			if(columnIndex == 0) return th.getNiceName();
			else if(columnIndex == 1 && th.getType().equals("template")) return th.getCustomTemplate().getProjectName();
			else if(columnIndex == 2 && th.getType().equals("template")) return th.getCustomTemplate().getDescription();
			else return "";
		}
	}

	/**
	 * Two templates are ordered by their template names, and any other pair by nice names.
	 * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because uppercase letters
	 * have lower code points.
	 */
	private static Comparator<TemplateHierarchy> fTemplateHierarchyComparator = (first, second) -> {
			if(first.getType().equals("template") && second.getType().equals("template")) {
				return first.getCustomTemplate().getName().compareTo(second.getCustomTemplate().getName());
			}
			else return first.getNiceName().compareTo(second.getNiceName());
	};
	
	/**
	 * Works out in its constructor, once per filter, the set of nodes to show by walking the three
	 * levels nature, context and template; select is then a set lookup. A node is shown only if
	 * its ancestors are also kept, which is why every branch adds the parents of each match.
	 */
	private class CustomViewFilter extends ViewerFilter
	{
		private StringMatcher fMatcher;
		/**
		 * The constructor always overwrites this initial value with the lowercased combo text.
		 */
		private String fFilterBy = "name"; // can have: name, project, context, nature, description
		private Set<TemplateHierarchy> fKeep = new HashSet<>();
		private boolean fNoMatch = false;
		
		public CustomViewFilter(String pattern, String filterBy) {
			// The pattern is wrapped in '*' on both sides before it is given to StringMatcher.
			fMatcher = new StringMatcher("*" +pattern+"*", true, false);
			fFilterBy = filterBy.toLowerCase();
			
			
			// The input is read now, so a filter built before setInput would see the previous
			// hierarchy.
			TemplateHierarchy th = (TemplateHierarchy) fTreeViewer.getInput();
			if(th == null) return;
			// A matching nature keeps its whole subtree, with all its contexts and templates.
			if(fFilterBy.equals("nature")) {
				List<TemplateHierarchy> natures = th.getChildren();
				for(TemplateHierarchy nature: natures) {
					if(fMatcher.match(nature.getNiceName())) {
						fKeep.add(nature);
						List<TemplateHierarchy> contexts = nature.getChildren();
						fKeep.addAll(contexts);
						for(TemplateHierarchy context: contexts) {
							fKeep.addAll(context.getChildren());
						}
					}
				}
			} else if(fFilterBy.equals("context")) {
				List<TemplateHierarchy> natures = th.getChildren();
				for(TemplateHierarchy nature: natures) {
					List<TemplateHierarchy> contexts = nature.getChildren();
					for(TemplateHierarchy context: contexts) {
						if(fMatcher.match(context.getNiceName())) {
							fKeep.add(nature);
							fKeep.add(context);
							fKeep.addAll(context.getChildren());
						}
					}
				}
			} else if(fFilterBy.equals("name") || fFilterBy.equals("description") || fFilterBy.equals("project")) {
				List<TemplateHierarchy> natures = th.getChildren();
				for(TemplateHierarchy nature: natures) {
					List<TemplateHierarchy> contexts = nature.getChildren();
					for(TemplateHierarchy context: contexts) {
						List<TemplateHierarchy> templates = context.getChildren();
						for (TemplateHierarchy template : templates) {
							if ((fFilterBy.equals("name") && fMatcher.match(template.getCustomTemplate().getName()))
									|| (fFilterBy.equals("description")
											&& fMatcher.match(template.getCustomTemplate().getDescription()))
									|| (fFilterBy.equals("project")
											&& fMatcher.match(template.getCustomTemplate().getProjectName()))) {
								fKeep.add(template);
								fKeep.add(context);
								fKeep.add(nature);
							}
						}
					}
				}
			}
			// An empty keep set makes select return false for every node, which is the same result
			// the lookup would give.
			if(fKeep.isEmpty()) fNoMatch = true;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// The constructor always assigns the matcher, so this check does not trigger for
			// filters built here.
			if(fMatcher == null) {
				return false;
			}
			if(fNoMatch) return false;
				
			// Called for nodes at every level. A context missing from the set hides all of its
			// templates, even any that are in the set.
			return fKeep.contains(element);
		}
		
	}
	
	/**
	 * This view keeps no state for the shared base class, so the remaining base-class hooks return
	 * null or do nothing.
	 */
	@Override
	public Object getTreeRootElement(String treeId) {
		return null;
	}

	@Override
	public void refreshSelection(IResource resource) {
		// don't do anything
	}

	@Override
	public void clean() {
		// don't do anything
	}

	@Override
	public TreeViewContentProvider getExpandableContentProvider() {
		return null;
	}

	@Override
	public Control getControlToColorBg() {
		return null;
	}

	@Override
	public Control getControlToColorFg() {
		return null;
	}

	
}
