/*
 * Shows the variables of a chosen named element in a small pop-up with a lazily filled two-column
 * tree (name and value), and jumps to the source of a variable the user double-clicks. setInput
 * creates the model through getModel, hands it the element and calls update, which has the lazy
 * tree rebuild itself from this view and that model. The label provider and the model are each
 * created on first request and then reused. The filter accessors all read the text filter
 * registered under "default-filter" in the constructor. Every failed navigation step closes the
 * pop-up and shows one shared error dialog.
 */
package ro.evvono.dvt.debug.ui.view;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.core.intrp.model.IntrpVariable;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IQuickLazyCollapsableView;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;
import ro.evvono.dvt.utils.StringMatcher;

public class QuickLazyDVTVariablesView extends DVTQuickLazyView implements IRfFilterableTreeAccessor, IDVTLazyTable, IQuickLazyCollapsableView {
	
	/**
	 * Stays null until getModel first runs; after that the same instance is kept and reused by
	 * setInput and update.
	 */
	private LazyDVTVariablesModel model;
	protected DVTBaseLabelProvider labelProvider;
	
	private static final String TITLE = "Quick Variables View";
	private static final String ID = "ro.evvono.dvt.debug.ui.view.QuickLazySearchView";
	/**
	 * Percentage of the tree width given to each column; with two columns at 50 each, they fill
	 * the whole width.
	 */
	private static final int COLUMN_SIZE = 50;
	
	/**
	 * The editor supplies the project whose variables are shown.
	 */
	public QuickLazyDVTVariablesView(DVTEditor editor) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.RESIZE | SWT.TITLE, editor.getProject());
		setTextFilterMessage("default-filter", "Filter by: name");
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable#setCancelActionEnabled(boolean)
	 */
	@Override
	public void setCancelActionEnabled(boolean enabled) {
		// not supported by this view
	};
	
	@Override
	public IProject getProject() {
		return project;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable#getModel(java.lang.Class)
	 */
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass){
		// The modelClass argument is ignored; every call returns the one cached model.
		if(model == null){
			model = new LazyDVTVariablesModel(labelProvider, project);
		}
		return model;
	}
	
	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.QUICK_LAZY_SEARCH_VARIABLES;
	}
	
	@Override
	public Objection getObjection() {
		return Objection.QUICK_VARIABLES;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable#getLazyTreeTestUtils()
	 */
	@Override
	public ILazyTreeTestUtils getLazyTreeTestUtils() {
		return null;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable#supportsDecorations()
	 */
	@Override
	public boolean supportsDecorations() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyTable#getMessageText()
	 */
	@Override
	public String getMessageText() {
		return LazyTreeMessageCompositeType.NO_DATA.getMessage();
	}

	@Override
	public void createAndSyncTreeColumns(Table topTable, Tree tree, ScrolledComposite scrolledComposite) {
		
		int treeWidth = tree.getSize().x;
		// The tree reports width 0 before it is laid out; falling back to 1000 gives each column
		// 1000 * 50 / 100 = 500 pixels.
		if (treeWidth == 0) {
			treeWidth = 1000;	
		}
		
		TableColumn fNameColumn = new TableColumn(topTable, SWT.LEFT);
		fNameColumn.setText("Name");
		fNameColumn.setWidth(treeWidth * COLUMN_SIZE / 100);
		
		TreeColumn treeNameColumn = new TreeColumn(tree, SWT.LEFT);
		treeNameColumn.setWidth(fNameColumn.getWidth());
		
		TableColumn fValueColumn = new TableColumn(topTable, SWT.LEFT);
		fValueColumn.setText("Value");
		fValueColumn.setWidth(treeWidth * COLUMN_SIZE / 100);

		TreeColumn treeValueColumn = new TreeColumn(tree, SWT.LEFT);
		treeValueColumn.setWidth(fValueColumn.getWidth());
		
		// The header table and the tree have separate columns, so resizing a header column copies
		// its width to the matching tree column. The scrolled composite's minimum width is set to
		// the sum of both columns so it scrolls horizontally once they are wider than the visible
		// area.
		fNameColumn.addListener ( SWT.Resize, event -> {
			int totalWidth = fNameColumn.getWidth() + fValueColumn.getWidth();
			scrolledComposite.setMinWidth(totalWidth);
			treeNameColumn.setWidth(fNameColumn.getWidth());
		});

		fValueColumn.addListener ( SWT.Resize, event -> {
			int totalWidth = fNameColumn.getWidth() + fValueColumn.getWidth();
			scrolledComposite.setMinWidth(totalWidth);
			treeValueColumn.setWidth(fValueColumn.getWidth());
		});
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return getLabelProvider();
	}

	@Override
	public StringMatcher[] getTreeSearchSegments() {
		// The key must match the one registered in the constructor; null means no filter exists
		// and callers get no search segments.
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if(textFilterObject == null) {
			return null;
		}
		return textFilterObject.getSearchSegments();
	}

	@Override
	public boolean[] getTreeSearchStrictness() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if(textFilterObject == null) {
			return null;
		}
		return textFilterObject.getSearchTextStrictness();
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}
	
	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}
	
	@Override
	public void setInput(Object namedElement) {
		// Any other kind of input is ignored silently, and the tree keeps whatever it showed
		// before.
		if (!(namedElement instanceof IRfNamedElement)){
			return;
		}
		
		getModel(null);
		
		if(model == null){
			throw new IllegalStateException("Unable to compute model for Quick Variables View");
		}
		
		// An exception from any step below is logged rather than thrown, so the pop-up stays open
		// with its earlier content.
		try{
			// Nothing is shown or updated when the plugin's collect check fails for this project.
			if (false == DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				return;
			}
			
			getShell().setText(getTitle());
			setTitleText(getTitle());
			// The element must be set on the model before update, because the tree rebuild reads
			// from the model.
			model.setElementToInspect(namedElement);
			update();
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean isFiltered() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if(textFilterObject == null) {
			return false;
		}
		return textFilterObject.isFiltered();
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}
	
	@Override
	protected String getTitle() {
		return TITLE;
	}
	
	@Override
	public DVTBaseLabelProvider getLabelProvider() {
		if (labelProvider == null) {
			labelProvider = new VlogQuickSearchVariablesLabelProvider();
		}
		return labelProvider;
	}
	
	@Override
	protected void gotoSelectedElement() {
		// Without a project, a double-click does nothing and no error dialog appears, unlike the
		// failures in goToElement.
		if (project == null) {
			return;
		}
		TreePath selectedPath = getSelectedPath();
		if (selectedPath == null){
			return;
		}
		goToElement(selectedPath);
	}

	@Override
	protected void goToElement(TreePath selectedPath) {
		if(selectedPath == null){
			closeViewAndOpenErrorDialog();
			return;
		}
		Object element = selectedPath.getElement();
		// Tree rows may hold a wrapper, so the underlying element is taken out before the type
		// check.
		if (element instanceof IDVTElementWrapper){
			element = ((IDVTElementWrapper)element).getRfElement();
		}
		// Only interpreter variables can be navigated; any other row, such as a placeholder,
		// closes the view with an error.
		if((element == null) || (!(element instanceof IntrpVariable))){
			closeViewAndOpenErrorDialog();
			return;
		}
		
		IELParamValue xValue = ((IntrpVariable)element).getxValue();
		if(xValue == null){
			closeViewAndOpenErrorDialog();
			return;
		}
		
		IRfNamedElement namedElement = xValue.getElement();
		if(namedElement == null){
			// fall back to the element behind the referenced value holder
			if(xValue instanceof XValueHolder){
				// When the value has no element of its own, the reference chain is followed
				// through XUtils.getRefValue, and the element behind the resulting holder is used.
				// The cast assumes that the resolved value is also an XValueHolder.
				XValueHolder refValueHolder = ((XValueHolder)XUtils.getRefValue(((XValueHolder)xValue).getRefValueHolder()));
				XNamedElement xNamedElement = refValueHolder.getXNamedElement();
				if(xNamedElement != null){
					namedElement = xNamedElement.getNamedElement();
				}
			}
			if(namedElement == null){
				closeViewAndOpenErrorDialog();
				return;
			}
		}
		
		// A named element without a source location also counts as a failure.
		GoToInfo goToInfo = GoToInfo.sourceOf(namedElement);
		if(goToInfo == null){
			closeViewAndOpenErrorDialog();
			return;
		}
		goToInfo.open(project, true);
	}
	
	@Override
	protected void addMouseListenerHyperlink(Tree tree) {
		tree.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click navigation goes through the inherited handler using the
				// "default-tree" key.
				gotoSelectedElement("default-tree");
			}
		});
	}

	@Override
	public void update() {
		// Each update rebuilds the tree from this view and the model with all nodes collapsed, and
		// tags the action with this view's objection.
		getLazyTree().doAction(LazyTreeAction.UPDATE_VIEW, 
				new LazyTreeUpdateViewActionArguments(this, model, ExpandCollapseState.COLLAPSED, null, false, true, true, getObjection()));
	}
	
	@Override
	protected String getId() {
		return ID;
	}

	@Override
	public int getViewColumnCount() {
		// Must match the two columns added in createAndSyncTreeColumns.
		return 2;
	}
	
	private void closeViewAndOpenErrorDialog(){
		// The view closes first, and the dialog is parented on the workbench window's shell rather
		// than the view's shell.
		close();
		MessageDialog.open(MessageDialog.ERROR, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				"Quick Variables View Error", 
				"An error occurred while trying to go to the selected element.", 
				SWT.NONE);
	}
}
