/*
 * Base for the "extract to local variable" command. run checks that the editor is a DVTEditor with
 * a document and a non-empty text selection, then asks the subclass for proposals. It shows a
 * dialog for the variable name and the replace-all choice, and applies the matching proposal to
 * the document. Subclasses supply the proposals and the language name used in messages.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistExtractVariableProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTExtractToVariableDialog;

public abstract class DVTRefactorExtractToVariableAction extends TextEditorAction {
	protected ITextViewer fViewer;

	public DVTRefactorExtractToVariableAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		ITextEditor textEditor = getTextEditor();
		if (textEditor == null || !(textEditor instanceof DVTEditor)) {
			return;
		}
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}
		// the document
		IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null) {
			return;
		}
		// The viewer is stored before getProposals runs, so an implementation can read the
		// selection through fViewer.
		fViewer = ((DVTEditor) textEditor).getTextViewer();
		ISelection selection = fViewer.getSelectionProvider().getSelection();
		if (!(selection instanceof ITextSelection)) {
			popEmptySelection();
			return;
		}
		String selectionText = ((ITextSelection) selection).getText();
		if (selectionText == null || selectionText.isEmpty()) {
			popEmptySelection();
			return;
		}

		ICompletionProposal[] proposals = getProposals();
		if (proposals == null || proposals.length == 0) {
			popUnsupportedElement(selectionText);
			return;
		}
		DVTExtractToVariableDialog dialog = new DVTExtractToVariableDialog(DVTUiUtils.getActiveWorkbenchShell(),
				selectionText, "Extract to local variable");
		if (dialog.open() == Window.CANCEL) {
			return;
		}
		boolean isReplaceAll = dialog.isReplaceAll();
		String varName = dialog.getVarName();

		DVTAbstractQuickAssistExtractVariableProposal extractToVarProposal = null;
		DVTAbstractQuickAssistExtractVariableProposal extractToVarReplaceAllProposal = null;
		// Proposals are matched by their display text, ignoring case. Proposals of other types are
		// skipped, and if several share a text the last one wins.
		for (ICompletionProposal currProposal : proposals) {
			if (!(currProposal instanceof DVTAbstractQuickAssistExtractVariableProposal))
				continue;
			if (currProposal.getDisplayString()
					.equalsIgnoreCase("Extract to local variable (replace all occurrences)")) {
				extractToVarReplaceAllProposal = (DVTAbstractQuickAssistExtractVariableProposal) currProposal;
			}
			if (currProposal.getDisplayString().equalsIgnoreCase("Extract to local variable")) {
				extractToVarProposal = (DVTAbstractQuickAssistExtractVariableProposal) currProposal;
			}
		}
		// Replace-all is used only when chosen and offered. Otherwise, and also when replace-all
		// was chosen but not offered, the single-occurrence proposal is applied if there is one,
		// else nothing happens.
		if (isReplaceAll && extractToVarReplaceAllProposal != null) {
			applyProposal(extractToVarReplaceAllProposal, varName, document);
			return;
		}
		if (extractToVarProposal != null) {
			applyProposal(extractToVarProposal, varName, document);
		}
	}

	protected void popUnsupportedElement(final String selectionText) {
		// In test mode no dialog is shown. Otherwise the message is posted with asyncExec to the
		// display thread.
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Extract to local variable", // title
						null, // icon
						"The operation is unavailable on the current selection: '" + selectionText.replaceAll("\\R", " ")
								+ "'\nPlease select a valid " + getLanguageString() + " expression.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	protected void popEmptySelection() {
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Extract to local variable", // title
						null, // icon
						"Cannot perform extract to local variable on empty selection.\nPlease select a valid "
								+ getLanguageString() + " expression.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	protected void applyProposal(DVTAbstractQuickAssistExtractVariableProposal proposal, String varName,
			IDocument document) {
		// An empty name leaves the proposal to choose its own variable name.
		if (!varName.isEmpty()) {
			proposal.setSpecifiedVarName(true);
			proposal.setSpecifiedVarName(varName);
		}
		proposal.apply(document);
	}

	protected abstract ICompletionProposal[] getProposals();

	protected abstract String getLanguageString();
}
