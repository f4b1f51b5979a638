/*
 * Shows profiled functions as a flat two-column table of function name and sample count, sorted by
 * sample count with the largest first and cut to the first MAX_PROFILER_ENTRIES rows. Callers pass
 * a map from named element to sample count through setData or updateData. updateElements sorts the
 * entries and rebuilds the shared fElements list, and the inner ContentProvider reads that list
 * both for the rows and for their labels. Double-clicking a row opens the element's declaration at
 * its start line, using the workspace file when there is one and otherwise the file on disk.
 * customCreatePartControl must run before setData, updateData, update, clean or setFocus, because
 * those use the tree and viewer it builds.
 */
package ro.evvono.dvt.debug.core.intrp.model.profiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryAction;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.layers.ILayersViewContributor;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public class IntrpProfilerView extends AbstractFilteredView {
	/**
	 * One table row. It copies the label, the sample count and the declaration out of a profiling
	 * map entry, so later lookups do not need the original element key. Equality and hashing
	 * depend only on fullNameLabel, so two nodes with the same label and different counts compare
	 * equal.
	 */
	private static class ProfilerNode {
		private String fullNameLabel;
		private int samples;
		private IRfDefElement declaration;

		/**
		 * Create an entry for the profiler node
		 * 
		 * @param fullNameLabel The full element name
		 * @param samples The number of cpu samples used by the element
		 * @param declaration The element declaration
		 */
		public ProfilerNode(String fullNameLabel, int samples, IRfDefElement declaration) {
			super();
			this.fullNameLabel = fullNameLabel;
			this.samples = samples;
			this.declaration = declaration;
		}
		@Override
		public int hashCode() {
			// Hashes only the label, matching equals. A null label hashes to 31 * 1 + 0 = 31.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fullNameLabel == null) ? 0 : fullNameLabel.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ProfilerNode other = (ProfilerNode) obj;
			if (fullNameLabel == null) {
				if (other.fullNameLabel != null)
					return false;
			} else if (!fullNameLabel.equals(other.fullNameLabel))
				return false;
			return true;
		}
		
		/**
		 * Returns -1 when there is no declaration, and gotoSelectedElement treats any negative
		 * line as nothing to open.
		 */
		public int getLine() {
			return declaration == null ? -1 : declaration.getStartLine();
		}
		/**
		 * Walks from the declaration to its definition file to the parser path, and returns null
		 * if any step is missing. The resulting path is used as a plain disk file when no
		 * workspace file can be found.
		 */
		public File getFile() {
			if (declaration == null)
				return null;
			
			IRfFileDef defFile = declaration.getDefFile();
			if (defFile == null)
				return null;
			ParserPath parserPath = defFile.getParserPath();
			if (parserPath == null)
				return null;
			
			return  new File(parserPath.path);
		}
		
		/**
		 * Adapts the definition file to a workspace resource. Returns null when there is no
		 * declaration, no definition file, or the adapter yields something that is not an IFile.
		 */
		public IFile getIFile() {
			if (declaration == null)
				return null;
			
			IRfFileDef defFile = declaration.getDefFile();
			if (defFile == null)
				return null;
			IResource resource = (IResource) defFile.getAdapter(IResource.class);
			return resource instanceof IFile ? (IFile) resource : null;
		}
	}


	// fields
	public static final String ID = "ro.evvono.dvt.ui.views.IntrpProfilerView"; //$NON-NLS-1$
	public static final EnumSet<ViewKind> VIEW_KIND=EnumSet.of( ViewKind.FIXED_ELEMENT_INFORMATION );
	
	/**
	 * Upper bound on the rows kept by updateElements. With 150 profiled elements, only the 100
	 * with the most samples are shown.
	 */
	public static  final int MAX_PROFILER_ENTRIES = 100;
	public static  final int PROFILER_SAMPLE_PERIOD = 150;
	
	// fields
	private Label fInfo;
	/**
	 * Replaced with a new list on every updateElements call, and null until the first setData or
	 * updateData. While it is null, getElements returns an empty array.
	 */
	private List<ProfilerNode> fElements;
	
	private TreeViewer fTreeViewer;
	private Tree fTree;

	/**
	 * A single object acts as both the content provider and the table label provider for the
	 * viewer.
	 */
	private ContentProvider fLabelProvider;

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	@Override
	public void customCreatePartControl( Composite parent ) {
		final Composite composite= new Composite(parent, SWT.NULL);
		// Three-column grid with no margins or spacing. The sash below spans all three columns and
		// takes all the free space.
		GridLayout layout= new GridLayout(3, false);
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		layout.verticalSpacing= 0;
		composite.setLayout(layout);
		SashForm fSashForm;
		fSashForm= new SashForm(composite, SWT.VERTICAL | SWT.BORDER);
		fSashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));

		// SWT.SINGLE allows one selected row, which gotoSelectedElement depends on when it reads
		// only the first selection entry. SWT.VIRTUAL lets items be created lazily as they scroll
		// into view.
		fTree=new Tree( fSashForm, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.VIRTUAL );
		fTree.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true ));
		fTree.setHeaderVisible( true );

		fTreeViewer = new TreeViewer(fTree);
		fLabelProvider=new ContentProvider();
		fTreeViewer.setContentProvider( fLabelProvider );
		fTreeViewer.setLabelProvider( fLabelProvider );
		// getElements ignores the input object and always reads fElements, so this input leaves
		// the table empty until profiling data is set.
		fTreeViewer.setInput(TemplatesViewUtils.createTemplatesHierarchy());

		// Column order must match the indices in getColumnText and getColumnImage: 0 is the name
		// and 1 is the sample count.
		TreeColumn nameColumn=new TreeColumn( fTree, SWT.LEFT );
	    nameColumn.setText( "Function Name" );
	    nameColumn.setWidth( 600 );

	    TreeColumn projectColumn=new TreeColumn( fTree, SWT.LEFT );
	    projectColumn.setText( "Number of Samples" );
	    projectColumn.setWidth( 100 );
	    
		// Both the key listener and the double-click handler use the "default-tree" id. getTree
		// ignores the id, so they always reach fTree.
		fTree.addKeyListener( getKeyListener( "default-filter", "default-tree" ) );
		fTree.addMouseListener( new MouseAdapter() {
			public void mouseDoubleClick( MouseEvent e ){
		        gotoSelectedElement("default-tree");				
			}

			@Override
            public void mouseDown( MouseEvent e ){
			}

		} );
	    
		installContextMenuAndSelectionListener(fTree);
	}

	@Override
    public void setInput(ViewDataContainer dataContainer) {
		super.setInput(dataContainer);
	}

	@Override
	public void update(BuildEvents updateEvent) {
		try {
			// Setting the input again makes the viewer call getElements again and rebuild every
			// row from the current fElements. Any failure is logged and not passed on.
			fTreeViewer.setInput(fElements);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void dispose() {
        // Widgets are disposed before their fields are cleared. Calling dispose a second time
        // finds null fields and skips disposal.
        if( ( fTree != null ) && ( !fTree.isDisposed() ) ) {
            fTree.dispose();
        }
        if( ( fInfo != null ) && ( !fInfo.isDisposed() ) ) {
            fInfo.dispose();
        }

        fTree=null; 
        fInfo=null;
        fInfo=null;
        fTreeViewer=null;

        super.dispose();
	}

	@Override
	public void setFocus() {
		fTree.setFocus();
	}

	/**
	 * Looks up the layers-view contributor registered for the wrapper in the shared contributor
	 * registry.
	 */
	private ILayersViewContributor getViewContributor( IDVTElementWrapper wrapper ){
		return DVTViewContributors.getInstance().getViewContributor(wrapper, ILayersViewContributor.class);
	}

	
    @Override
    public void gotoSelectedElement(String treeId) {
    	// Returns early when nothing is selected, when the row has no data, or when the data is
    	// not a ProfilerNode.
    	TreeItem[] sel = getTree(treeId).getSelection();
    	if (sel == null || sel.length == 0 || sel[0].getData() == null) 
    		return;

    	if (!(sel[0].getData() instanceof ProfilerNode))
    		return;

		ProfilerNode selected = (ProfilerNode) sel[0].getData();
		int line = selected.getLine();
		if (line < 0)
			return;
		
		// Get the IFile
		IFile iFile = selected.getIFile();
		// A workspace file is opened with the default editor and wins over the disk path. When
		// there is no workspace file, the disk file is opened with an explicit editor id.
		if (iFile != null) {
			DVTFileUtils.getInstance().openEditor(iFile, line, null);
			return;
		}
		
		// Get the file
		File file = selected.getFile();
		if (file != null) {
			// vlog editor
			DVTFileUtils.getInstance().openEditor(file, line, "ro.evvono.vlogdt.ui.editor.VlogEditor");
		}
    }

    /**
     * Since a single tree is present only, return it without consideration to the parameter
     */
    @Override
    public Tree getTree(String treeId){
        return fTree;
    }
    

    @Override
    public Object getTreeRootElement(String treeId){
        // Returns the live list, which is null before any data has been set.
        return fElements;
    }

	/**
	 * Stores the radio-button state in the shared layer preferences. It refreshes through
	 * update(null) only when the action becomes checked, not when it is unchecked.
	 */
	class ShowVlogSupertypeAction extends Action {

		ShowVlogSupertypeAction() {
			super("Show Supertype Layers",IAction.AS_RADIO_BUTTON);
			setDescription("Show Supertype Layers");
			setToolTipText("Show Supertype Layers");
			setImageDescriptor(DVTImages.SUPER_CO);
			setChecked(PrefConst.getLayersViewShowVlogSupertypeLayers());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			PrefConst.setLayersViewShowVlogSupertypeLayers(isChecked());


			if( isChecked() )
				update(null);
		}
	}

	class ShowVlogSubtypeAction extends Action {

		ShowVlogSubtypeAction() {
			super("Show Subtype Layers",IAction.AS_RADIO_BUTTON);
			setDescription("Show Subtype Layers");
			setToolTipText("Show Subtype Layers");
			setImageDescriptor(DVTImages.SUB_CO);
			setChecked(PrefConst.getLayersViewShowVlogSubtypeLayers());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			PrefConst.setLayersViewShowVlogSubtypeLayers(isChecked());

			if( isChecked() )
				update(null);
		}
	}

	class ShowVlogTypeAction extends Action {

		ShowVlogTypeAction() {
			super("Show Full Type Layers",IAction.AS_RADIO_BUTTON);
			setDescription("Show Full Type Layers");
			setToolTipText("Show Full Type Layers");
			setImageDescriptor(DVTImages.HIERARCHY_CO);
			setChecked(PrefConst.getLayersViewShowVlogTypeLayers());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			PrefConst.setLayersViewShowVlogTypeLayers(isChecked());

			if( isChecked() )
				update(null);
		}
	}	

	/**
	 * openHistoryItem casts the item to UpdateViewEvent, so any other HistoryItem type throws a
	 * ClassCastException. It resolves the project by name, sets a new data container and then
	 * refreshes. checkHistoryItem accepts every item.
	 */
	class LayersHistoryAction extends HistoryAction{

		@Override
		public void openHistoryItem(HistoryItem item) {
			IProject newProject = Utils.getProject(((UpdateViewEvent)item).getProjectName());
			IntrpProfilerView.this.setInput(new ViewDataContainer( newProject, item ));
			IntrpProfilerView.this.update(null);
		}

		@Override
		public boolean checkHistoryItem(HistoryItem item) {
			return true;
		}
	}

	/**
	 * Provides a flat list: getChildren is always empty, getParent is always null and hasChildren
	 * is always false. Label listeners are accepted and ignored, so only a refresh or a new input
	 * updates the labels.
	 */
	private class ContentProvider implements ITreeContentProvider, ITableLabelProvider {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			if (fElements == null)
				return new Object[] {};
			return fElements.toArray();
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement) {
			return new Object[] {};
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			return null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element) {
			return false;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object object, int index) {
			// Only the name column shows the function icon. The sample column gets no image.
			return index == 0 ? DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION) : null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object object, int index) {
			// Casts the element without checking its type. This holds because getElements returns
			// only the contents of fElements, which holds ProfilerNode objects. Any column index
			// above 1 gets an empty string.
			if (index == 0)
				return ((ProfilerNode) object).fullNameLabel;
			if (index == 1)
				return Integer.toString(((ProfilerNode) object).samples);
			return "";
		}
	}

	class ShowESupertypeAction extends Action {

		ShowESupertypeAction() {
			super("Show Supertype Layers",IAction.AS_RADIO_BUTTON);
			setDescription("Show Supertype Layers");
			setToolTipText("Show Supertype Layers");
			setImageDescriptor(DVTImages.SUPER_CO);
			setChecked(PrefConst.getLayersViewShowESupertypeLayers());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			PrefConst.setLayersViewShowESupertypeLayers(isChecked());


			if( isChecked() )
				update(null);
		}
	}

	class ShowESubtypeAction extends Action {

		ShowESubtypeAction() {
			super("Show Subtype Layers",IAction.AS_RADIO_BUTTON);
			setDescription("Show Subtype Layers");
			setToolTipText("Show Subtype Layers");
			setImageDescriptor(DVTImages.SUB_CO);
			setChecked(PrefConst.getLayersViewShowESubtypeLayers());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			PrefConst.setLayersViewShowESubtypeLayers(isChecked());

			if( isChecked() )
				update(null);
		}
	}

	class ShowESubtypeSupertypeAction extends Action {

		ShowESubtypeSupertypeAction() {
			super("Show Subtype && Supertype Layers",IAction.AS_RADIO_BUTTON);
			setDescription("Show Subtype && Supertype Layers");
			setToolTipText("Show Subtype && Supertype  Layers");
			setImageDescriptor(DVTImages.HIERARCHY_CO);
			setChecked(PrefConst.getLayersViewShowESubtypeSupertypeLayers());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			PrefConst.setLayersViewShowESubtypeSupertypeLayers(isChecked());

			if( isChecked() )
				update(null);
		}
	}	

	
	class ShowETypeAction extends Action {

		ShowETypeAction() {
			super("Show Full Type Layers",IAction.AS_RADIO_BUTTON);
			setDescription("Show Full Type Layers");
			setToolTipText("Show Full Type Layers");
			setImageDescriptor(DVTImages.ALL_CO);
			setChecked(PrefConst.getLayersViewShowETypeLayers());
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			PrefConst.setLayersViewShowETypeLayers(isChecked());

			if( isChecked() )
				update(null);
		}
	}	



	@Override
	public void stringMatcherUpdated(String textFilterId) {
		try{
			// Redraw is turned off while the rows are rebuilt so the tree does not repaint in
			// between. update logs its own exceptions, so this try block mainly guards the redraw
			// calls.
			fTree.setRedraw(false);
			update(null);
			fTree.setRedraw(true);
		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}

	}
    
    @Override
	public void refreshSelection(IResource resource){
    }

	@Override
	public void clean(){
		fTreeViewer.setInput(null);
	}

    @Override
    public TreeViewContentProvider getExpandableContentProvider(){
        return null;
    }

	/**
	 * @return the control to be colored with the information background color when some filter is applied
	 */
	@Override
	public Control getControlToColorBg(){
		return fInfo;
	}

	/**
	 * @return the control to be colored with the information foreground color when some filter is applied
	 */
	@Override
	public Control getControlToColorFg(){
		return fInfo;
	}

	/**
	 * Set the profiling data, keeping at most MAX_PROFILER_ENTRIES elements
	 * 
	 * @param profilingData The profiling data to be set
	 */
	public void setData(Map<IRfNamedElement, Integer> profilingData) {
		// Setting a new input rebuilds the viewer from scratch, so expansion and selection state
		// is lost. updateData below refreshes instead and keeps that state.
		updateElements(profilingData);
		fTreeViewer.setInput(fElements);
	}
	
	
	/**
	 * Update the profiling data but keep as expanded the items that were already expanded 
	 * 
	 * @param profilingData The profiling data used to update the UI
	 */
	public void updateData(Map<IRfNamedElement, Integer> profilingData) {
		updateElements(profilingData);
		// refresh calls getElements again, which reads the new fElements even though the viewer's
		// input object has not changed.
		fTreeViewer.refresh();
	}

	/**
	 * Rebuilds fElements from the map. A null map throws at profilingData.size(). Example: {a=5,
	 * b=12, c=5} sorts to b(12) first and then a and c. Collections.sort is stable, so tied counts
	 * keep the map's iteration order.
	 */
	private void updateElements(Map<IRfNamedElement, Integer> profilingData) {
		// Sort the profiling data list descending by occurrence number
		List<Map.Entry<IRfNamedElement, Integer>> sortedData = new ArrayList<Map.Entry<IRfNamedElement,Integer>>(profilingData.size());
		sortedData.addAll(profilingData.entrySet());
		Collections.sort(sortedData, (Map.Entry<IRfNamedElement, Integer> o1, Map.Entry<IRfNamedElement, Integer> o2) -> {
			// Subtracting o1's value from o2's sorts the entries in descending order of sample
			// count.
			return (o2.getValue() - o1.getValue());
		});
		
		// Fill the elements list with first MAX_PROFILER_ENTRIES values
		int index = 0;
		fElements = new ArrayList<ProfilerNode>(MAX_PROFILER_ENTRIES);
		
		/* Each IRfNamedElement is converted to a ProfilerNode to keep the fullNameLabel and the number of samples */
		for (Map.Entry<IRfNamedElement, Integer> entry : sortedData) {
			// Stops once MAX_PROFILER_ENTRIES rows have been added, so entries below the top 100
			// are dropped.
			if (index == MAX_PROFILER_ENTRIES)
				break;
			// The label and the declaration are read once here. Later changes to the element are
			// not seen until the next updateElements call.
			fElements.add(new ProfilerNode(entry.getKey().getFullNameLabel(), entry.getValue(), entry.getKey().getDeclaration()));
			index++;
		}

	}

}
