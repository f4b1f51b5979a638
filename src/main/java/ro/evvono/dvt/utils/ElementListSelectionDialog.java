/*
 * A list selection dialog that shows a filtered list of elements and returns the selected ones as
 * its result. When built with the save/load flag set, it also offers an Open button that lets the
 * user choose a file, closes the dialog and hands that file to XVMBuildPhaseXMLParser together
 * with the last selected project. Call setElements before the dialog area is created, because
 * createDialogArea reads fElements only at that point.
 */
package ro.evvono.dvt.utils;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;

public class ElementListSelectionDialog extends AbstractElementListSelectionDialog {

	private Object[] fElements;
    /**
     * When true, createButtonsForButtonBar adds the Open button. The two-argument constructor
     * always leaves it false.
     */
    private final boolean isSaveLoadBuildPhaseModel;
	
	public ElementListSelectionDialog(Shell parent, ILabelProvider renderer, boolean isSaveLoadBuildPhaseModel) {
		super(parent, renderer);
		this.isSaveLoadBuildPhaseModel = isSaveLoadBuildPhaseModel;
	}

	public ElementListSelectionDialog(Shell parent, ILabelProvider
			  renderer) {
        super(parent, renderer);
        this.isSaveLoadBuildPhaseModel = false;
    }

	public void setElements(Object[] elements) {
		fElements= elements;
	}

	protected void computeResult() {
		setResult(Arrays.asList(getSelectedElements()));
	}
	
	/*(non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite contents= (Composite)super.createDialogArea(parent);
		
		createMessageArea(contents);
		createFilterText(contents);
		createFilteredList(contents);
		
		// Reads fElements once, when the area is built. A later setElements call only reassigns
		// the field and does not itself refresh the shown list.
		setListElements(fElements);
		
		autoResize();
		
		/* Set initial selection(s) */
		setSelection(getInitialElementSelections().toArray());
		
		return contents;
	}

	@Override
    protected void createButtonsForButtonBar(Composite parent) {
	    // Keeps a reference to the dialog so the anonymous listener can close it.
	    final ElementListSelectionDialog elementDialog = this;
	    
	    if (this.isSaveLoadBuildPhaseModel) {
	        // Button id OPEN_ID. It is marked as default and is created before the standard
	        // buttons so it comes first in the bar.
	        Button openButton = createButton(parent, IDialogConstants.OPEN_ID, IDialogConstants.OPEN_LABEL, true);
	        openButton.addMouseListener(new MouseAdapter() {
	          public void mouseUp(MouseEvent e) {
	            FileDialog dialog = new FileDialog(getShell());
	            dialog.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());
	            String path = dialog.open();
	    
	            // FileDialog.open returns null when the user cancels. In that case the selection
	            // dialog stays open and nothing is parsed.
	            if (path == null || path.length() == 0) {
	              return;
	            } else {
	              // The dialog is closed before parsing starts, so the parse runs after the list
	              // dialog is gone.
	              elementDialog.close();
	              XVMBuildPhaseXMLParser.INSTANCE.parse(new File(path), DVTPlugin.getSelectionManager().getLastSelectedProject());
	            
	            }
	          }
	        });
	      }
	    
	    super.createButtonsForButtonBar(parent);
    }
}
