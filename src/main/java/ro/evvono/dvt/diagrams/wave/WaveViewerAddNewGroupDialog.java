/*
 * Pop-up dialog that asks for a new group name and an insertion position in the wave viewer's
 * signal table, then creates the group and selects it. The constructor records the group holding
 * the table's current selection, and createDialogArea builds the name field, one radio button per
 * possible position, and Cancel/OK buttons. Each radio button writes its order index into
 * newGroupNodeOrderIDInTable, and okButtonAction reads that index when OK or Enter confirms. OK
 * starts disabled and the name validator is handed the button on every edit; the Enter listener
 * checks the same enabled state.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetMultipleSelectionActionArguments;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;

public class WaveViewerAddNewGroupDialog extends DVTPopupDialog implements IDWaveSignalsGroup {

	/**
	 * Returned by getId, which createDialogArea uses as the shell title.
	 */
	private static final String ID = "Add New Group"; //$NON-NLS-1$
	
	private static final String CHOOSE_POSITION_LABEL = "Choose Position"; //$NON-NLS-1$
	private static final String ADD_TO_TOP_LABEL = "To top"; //$NON-NLS-1$
	private static final String ADD_TO_BOTTOM_LABEL = "To bottom"; //$NON-NLS-1$
	private static final String BEFORE_LABEL = "Before "; //$NON-NLS-1$
	private static final String AFTER_LABEL = "After "; //$NON-NLS-1$
	
	private static final int DIALOG_AREA_WIDTH = 350;
	private static final int DIALOG_AREA_HEIGHT = 375;
	
	private WCanvas canvas;
	private WaveViewerSignalTableView signalsView;

	/**
	 * Group containing the table's first selected row, or that row itself when it is a group; it
	 * stays null when nothing is selected, and then no Before/After choices are offered.
	 */
	private WSignalsTableElement selectedGroupInTable;

	private Composite contentsComposite;
	private Button okButton;

	private WaveViewerNewGroupNameTextArea newGroupNameTextArea;
	
	/**
	 * Insertion index: 0 for top, the selected group's id for before, that id plus one for after,
	 * and the current element count for bottom. It is reset to 0 when the position area is built
	 * and then overwritten by whichever radio button the user selects.
	 */
	private int newGroupNodeOrderIDInTable;
	/**
	 * One listener instance is shared by the name field and every radio button, so Enter confirms
	 * from any of them.
	 */
	private KeyListener enterKeyListener;
	
	public WaveViewerAddNewGroupDialog(WCanvas canvas, WaveViewerSignalTableView signalsView, int shellStyle, boolean takeFocusOnOpen, 
			boolean persistSize, boolean persistLocation, boolean showDialogMenu, boolean showPersistActions,
			String titleText, String infoText) {
		super(canvas.getShell(), shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu, 
				showPersistActions, titleText, infoText);
		
		this.canvas = canvas;
		this.signalsView = signalsView;
		
		// Must run here, before createDialogArea, so that the position area knows whether to offer
		// Before/After buttons.
		setSelectedGroupToSignalsTableSelection();
		
		this.enterKeyListener = new KeyAdapter() {

			 @Override
			 public void keyReleased(KeyEvent event) {
				 // Enter acts only when OK exists and is enabled, so a name the validator has not
				 // accepted cannot be submitted from the keyboard.
				 if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
						 && (WaveViewerAddNewGroupDialog.this.okButton != null && WaveViewerAddNewGroupDialog.this.okButton.isEnabled())) {
					 okButtonAction();
				 }
			 }

		};
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		contentsComposite = new Composite(parent, SWT.NONE);
        
		GridDataFactory.fillDefaults()
            .grab(true, true)
            .hint(DIALOG_AREA_WIDTH, DIALOG_AREA_HEIGHT)
            .applyTo(contentsComposite);
        
        // The vertical spacing of 20 separates the name, position and button sections.
        GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 20).applyTo(contentsComposite);
        
        createAddNewGroupArea();
        createChoosePositionArea();
        
        // Creates okButton, which the modify listener attached below passes to the validator.
        createButtonsArea();
        
        Dialog.applyDialogFont(contentsComposite);
        
        getShell().setText(getId());
        
        Text newGroupText = newGroupNameTextArea.getNewGroupText();
		// The field is cleared before the modify listener is attached, so this does not trigger
		// validation and OK stays disabled.
		newGroupText.setText(""); //$NON-NLS-1$
		newGroupText.requestLayout();
		newGroupText.addKeyListener(enterKeyListener);
		newGroupNameTextArea.getNewGroupText().addModifyListener(e -> newGroupNameTextArea.validateNewGroupText(okButton));
			
		return contentsComposite;
	}

	protected void createAddNewGroupArea() {
		Group addNewGroupComposite = new Group(contentsComposite, SWT.SHADOW_ETCHED_IN);
	
		GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(addNewGroupComposite);
       
        GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(1).applyTo(addNewGroupComposite);
        addNewGroupComposite.setText("Add New Group"); //$NON-NLS-1$
        
        newGroupNameTextArea = new WaveViewerNewGroupNameTextArea(canvas, addNewGroupComposite);		
        
	}
	 
	private void createChoosePositionArea() {
		Group positionGroup = new Group(contentsComposite, SWT.SHADOW_ETCHED_IN);
		GridDataFactory.fillDefaults()
            .grab(true, false)
            .applyTo(positionGroup);
        
        GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(1).applyTo(positionGroup);
        positionGroup.setText(CHOOSE_POSITION_LABEL);
        
        // Add to top radio button
        Button toTopButton = addButton(positionGroup, ADD_TO_TOP_LABEL, 0);
        // Top is preselected, so confirming without touching the radios inserts at index 0.
        toTopButton.setSelection(true);
        newGroupNodeOrderIDInTable = 0;
        
        // Add before and after buttons when there is a selected group
        if (selectedGroupInTable != null) {
        
        	// Example: a selected group with id 3 offers Before at index 3 and After at index 4.
        	int selectedGroupNodeOrderIDInTable = selectedGroupInTable.getId(); 
       		String selectedGroupName = selectedGroupInTable.getName();
        	
        	int newNodeOrderIDBeforeSelectedGroup = selectedGroupNodeOrderIDInTable;
       		addButton(positionGroup, 
       				new StringBuilder(BEFORE_LABEL).append(selectedGroupName).toString(),
       				newNodeOrderIDBeforeSelectedGroup);
       		
    		int newNodeOrderIDAfterSelectedGroup = selectedGroupNodeOrderIDInTable + 1;
    		addButton(positionGroup,
    				new StringBuilder(AFTER_LABEL).append(selectedGroupName).toString(),
    				newNodeOrderIDAfterSelectedGroup);
    		
        }
        
        // Add to bottom
        WViewport viewport = canvas.getViewport();
        // When there is no viewport or element set, the To bottom button is not added; the choices
        // already created remain.
        if (viewport == null) return;
        TreeSet<WSignalsTableElement> signalsTableNodes = viewport.getSignalsTableElements();
        if (signalsTableNodes == null) return;
        // The bottom index equals the element count; for example, 5 elements give index 5, one
        // past the last.
        int signalsTableSize = signalsTableNodes.size();
        
        addButton(positionGroup, ADD_TO_BOTTOM_LABEL, signalsTableSize);
        
	}

	/**
	 * Each button captures its own newNodeOrderIDInTable, and selecting it copies that value into
	 * the shared field.
	 */
	private Button addButton(Group group, String label, int newNodeOrderIDInTable) {
		Button button = new Button(group, SWT.RADIO);
        button.setText(label);
        button.addSelectionListener(new SelectionListener() {
            
			@Override
            public void widgetDefaultSelected(SelectionEvent e) {}
            
            @Override
            public void widgetSelected(SelectionEvent e) {
            	WaveViewerAddNewGroupDialog.this.newGroupNodeOrderIDInTable = newNodeOrderIDInTable;
            }
            
        });
        // Lets Enter confirm while a radio button has focus.
        button.addKeyListener(enterKeyListener);
        
        return button;
	}

	protected void createButtonsArea() {
		Composite buttonsComposite = new Composite(contentsComposite, SWT.NONE);
		// Places the buttons at the bottom right and gives them the spare vertical space.
		GridDataFactory.fillDefaults()
	        .align(SWT.END, SWT.END)
	        .grab(false, true)
	        .applyTo(buttonsComposite);
	    GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(buttonsComposite);
	        
	    Button cancelbutton = new Button(buttonsComposite, SWT.PUSH);
	    GridDataFactory.fillDefaults().applyTo(cancelbutton);
	    cancelbutton.setText("Cancel"); //$NON-NLS-1$
	    cancelbutton.addSelectionListener(new SelectionListener() {
	            
			@Override
	        public void widgetDefaultSelected(SelectionEvent e) {}
	            
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	        	close();
	        }	            
	    });
	    
	    okButton = new Button(buttonsComposite, SWT.PUSH);
	    GridDataFactory.fillDefaults().applyTo(okButton);
	    okButton.setText("OK"); //$NON-NLS-1$
	    // Stays disabled until the name validator enables it.
	    okButton.setEnabled(false);
	    okButton.addSelectionListener(new SelectionListener() {
   
        	@Override
            public void widgetDefaultSelected(SelectionEvent e) {}
        	
	    	@Override
	        public void widgetSelected(SelectionEvent e) {
	    		okButtonAction();
	    	}
	        	
	    });	
		
	}

	/**
	 * Returns without closing when the viewport has no element set; otherwise it creates the
	 * group, refreshes the viewer, queues the selection of the new group and closes.
	 */
	private void okButtonAction() {
		
		WViewport viewport = this.canvas.getViewport();
        TreeSet<WSignalsTableElement> signalsTableNodes = viewport.getSignalsTableElements();
        if (signalsTableNodes == null) {
			return;
		}
		
		
		// Passes createNewGroup the table nodes and the chosen index; a null result still
		// refreshes the viewer but skips selecting the group.
		WSignalsTableGroup group = createNewGroup(signalsTableNodes, this.newGroupNodeOrderIDInTable);
		
		DVTVCDUtils.refreshWaveViewer(signalsView, canvas);
		
		// Select the newly created group
		if (group == null)
			return;
		TreePath groupTreePath = group.getTreePath();
		// A group without a tree path gets one built as a child of the top dummy path at the
		// insertion index, ordered by the children comparator. The path and group are linked both
		// ways so the selection code can resolve the element.
		if (groupTreePath == null) {
			groupTreePath = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, 
					group.getName(), 
					newGroupNodeOrderIDInTable, 
					DVTVCDUtils.CHILDREN_COMPARATOR);
			
			group.setTreePath(groupTreePath);
			groupTreePath.setElement(group);
		}
		
		// Runs later on the UI thread, after close() below has returned.
		Display.getDefault().asyncExec(() -> {
			TreePath newGroupTreePath = group.getTreePath();
			// The iterator's start, selection list and last selection are all set to the new path,
			// so the iterator state matches the selection pushed to the tree.
			MultipleSelectionTreeIterator treeIterator = (MultipleSelectionTreeIterator) signalsView.getLazyTree().getTreeIterator();
			treeIterator.setStartTreePath(newGroupTreePath);
			ArrayList<TreePath> selection = new ArrayList<TreePath>();
			selection.add(newGroupTreePath);
			treeIterator.setSelections(selection);
			treeIterator.setLastSelection(newGroupTreePath);
			signalsView.getLazyTree().doAction(LazyTreeAction.SET_MULTIPLE_SELECTION, 
					new LazyTreeSetMultipleSelectionActionArguments(selection, null));
		
			// The design hierarchy view is optional; when it is absent, only the table selection
			// changes.
			WaveViewerDesignHierarchyView dhView = signalsView.getDHView();
			if (dhView == null) {
				return;
			}
			dhView.updateOnCreateNewGroup(newGroupTreePath);
		});
		
		close();
	}
    
    /**
     * Uses only the first selected row, and a non-group row is mapped to its parent group. A
     * missing lazy tree, an empty selection or a null element leaves selectedGroupInTable null.
     */
    private void setSelectedGroupToSignalsTableSelection() {
		
		LazyTree lazyTree = signalsView.getLazyTree();
		if (lazyTree == null) 
			return;
		
		List<TreePath> selections = lazyTree.getSelections();
		if (selections == null || selections.isEmpty()) {
			return;
		}
		
		WSignalsTableElement selection = (WSignalsTableElement) selections.get(0).getElement();
		if (selection == null) 
			return;
		selectedGroupInTable = (selection instanceof WSignalsTableGroup) ? selection : DVTVCDUtils.getParentGroup(selection);
	}

    @Override
    protected String getId() {
    	return ID;
    }

	/**
	 * Reads the live text widget, so it is only usable after createDialogArea has run.
	 */
	@Override
	public String getNewGroupName() {
		return newGroupNameTextArea.getNewGroupText().getText();
	}

	@Override
	public String getSelectedGroupName() {
		return null;
	}

	@Override
	public WCanvas getCanvas() {
		return canvas;
	}

	@Override
	public WSignalsTableGroup getGroup(String selectedGroupName, TreeSet<WSignalsTableElement> signalsTableNodes) {
		return null;		
	}
}
