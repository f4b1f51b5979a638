/*
 * Performs the copy half of SmartCopy from an editor. run resolves a DVT editor, either directly
 * or as the selected page of a multi-page editor, waits for reparse jobs, and finds the element
 * under the cursor. When the selection is empty or exactly matches the element's name, it hands
 * the element to giveOrder in the base class. The order's file comes from the editor's resource
 * and its offset from the cursor. Failures are reported on the status bar, not thrown.
 */
package ro.evvono.dvt.ui.smartcopy;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.MultiPageEditorPart;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTBuildUtils;

/**
 * This Class is responsible to run an Start_Action for the SmartCopy Operation
 *
 */
public class SmartCopyEditorStartAction extends SmartCopyEditorStartActionCommon {

	// ======================================================================
    // Public Constructors
    // ======================================================================
    
    /**
     * 
     * @param editor
     *            with the cursor on the DVT Design Element
     */
    public SmartCopyEditorStartAction(IEditorPart editor) {
        // run may later replace this editor with the DVT page of a multi-page editor.
        this.editor = editor;
    }
	
    // ======================================================================
    // Public Methods
    // ======================================================================
    
	/**
	 * Give the Scope Order to SmartCopy Service
	 */
	@Override
	public void run() {

		if (!(editor instanceof DVTEditor) &&
				!(editor instanceof MultiPageEditorPart)) {
			return;
		}
		if (editor instanceof MultiPageEditorPart) {
			
			Object selectedPage = ((MultiPageEditorPart) editor).getSelectedPage();
			if (!(selectedPage instanceof DVTEditor)) {
				return;
			}
			// Reassigns the field, so any later use of this action works on the inner page.
			editor = (DVTEditor)selectedPage;
		}

		// Wait for any reparse job before giving the order (to make sure we get an up-to-date model)
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
		// Past the checks above, editor is always a DVTEditor, so this cast holds.
		ISelectionProvider selectionProvider = ((DVTEditor) editor).getSelectionProvider();
		if (selectionProvider == null) {
			return;
		}
		ISelection selection = selectionProvider.getSelection();
		// Only text selections are handled; the instanceof test would already reject null.
		if (selection == null || !(selection instanceof ITextSelection)) {
			return;
		}
		IRfNamedElementAndScope namedElementAndScope = ((DVTEditor) editor).getCursorElement();			
		if (namedElementAndScope == null) {
            updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_ERROR_NULL_SCOPE, true);
            return;
		}
		IRfNamedElement element = namedElementAndScope.getIRfNamedElement();
		if (element == null) {
		    updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_ERROR_NULL_SCOPE, true);
            return;
		}	
		ITextSelection textSelection = (ITextSelection) selection;
		String selectedText = textSelection.getText();
		if (selectedText != null) {
			selectedText = selectedText.trim();
		}
		// For example, a selection of " clk " trimmed to "clk" on element clk gives the order,
		// while selecting "clk_en" with the cursor on clk reports an error.
		if (selectedText == null || selectedText.isEmpty() || selectedText.equals(element.getName())) {
			
			giveOrder((DVTEditor) editor, element);
		}
		else {
		    updateStatusBar(SmartCopyMessages.STATUS_MESSAGE_ERROR_NULL_SCOPE, true);
		}
	}

	   @Override
	    public void updateStatusBar(String message, boolean isError) {
	        if (isError) {
	            SmartCopyUtils.updateStatusBarWithError(message);            
	        } else {
	            SmartCopyUtils.updateStatusBarWithInfo(message);
	        }
	    }
	   
	   @Override
	    public IFile getFile(DVTEditor editor) {
	        return ResourceUtil.getFile(editor);
	    }

	    @Override
	    public int getOffset(DVTEditor editor) {
	        // The order's offset is the editor's cursor position, not the start of the selection.
	        return editor.getCursor();
	    }
	    
	    /**
	     * Left empty, so the editor variant precomputes no templates.
	     */
	    @Override
	    protected void computeTemplatesBeforehand(DVTEditor dvtEditor) {
	    }
	
}
