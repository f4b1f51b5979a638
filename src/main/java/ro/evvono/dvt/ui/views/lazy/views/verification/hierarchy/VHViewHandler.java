/*
 * Command handler that opens the verification hierarchy view for the element at the cursor in the
 * active DVT editor. It picks a view contributor and a popup message by the editor's language
 * kind. If no contributor is found, including for languages not listed here, it shows the message
 * in a dialog instead. It always returns null.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.utils.DVTFileUtils;

public class VHViewHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// With no active editor, or one that is not a DVTEditor, the command does nothing.
		IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
		if(editor==null)
			return null;
		if(!(editor instanceof DVTEditor))
			return null;
		
		IVHViewContributor contributor = null;
		// This default is the message for any language not matched below.
		String message = VHViewMessages.fVHPopUpDialogTextSV;
		LanguageKind languageKind = ((DVTEditor) editor).getLanguageKind();
		if(LanguageKind.VLOG == languageKind){
			contributor = DVTViewContributors.getInstance().getViewContributor(LanguageKind.VLOG,IVHViewContributor.class);
			message = VHViewMessages.fVHPopUpDialogTextSV;
		}else if(LanguageKind.E == languageKind){
			contributor = DVTViewContributors.getInstance().getViewContributor(LanguageKind.E,IVHViewContributor.class);
			message = VHViewMessages.fVHPopUpDialogTextE;
		}else if(LanguageKind.SLN == languageKind){
			contributor = DVTViewContributors.getInstance().getViewContributor(LanguageKind.SLN,IVHViewContributor.class);
			message = VHViewMessages.fVHPopUpDialogTextSLN;
		}else if(LanguageKind.PSS == languageKind){
			contributor = DVTViewContributors.getInstance().getViewContributor(LanguageKind.PSS,IVHViewContributor.class);
			message = VHViewMessages.fVHPopUpDialogTextPSS;
		}else if(LanguageKind.MSDL == languageKind) {
			contributor = DVTViewContributors.getInstance().getViewContributor(LanguageKind.MSDL, IVHViewContributor.class);
			message = VHViewMessages.fVHPopUpDialogTextMSDL;
		}
		if(contributor==null){
			// No contributor was found, so the message is shown and the view is not opened.
			VHViewUtils.popDialog(2, message);
			return null;
		}
		
		contributor.openViewForElementAtCursor();
		return null;
	}

}
