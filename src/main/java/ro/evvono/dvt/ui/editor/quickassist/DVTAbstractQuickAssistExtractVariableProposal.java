/*
 * Holds the shared state and behaviour for proposals that extract a selected expression into a new
 * variable. The offsets, occurrence list, linked-mode model and display string are protected and
 * are not set here; getDisplayStringInternal simply returns the display string.
 * preApplyQuickAssist binds the document and looks up its editor before any change is created.
 * getAffectedFiles then turns the text change's affected objects into the file array that apply
 * passes to edit validation.
 */
package ro.evvono.dvt.ui.editor.quickassist;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;

/**
 * Common base for the "Extract to variable" quick assist proposals.
 */
public abstract class DVTAbstractQuickAssistExtractVariableProposal
		extends DVTAbstractQuickAssistProposal {

	protected static final String VARIABLE_NAME = "var_name"; //$NON-NLS-1$
	protected static final String NEWLINE = System.lineSeparator();

	protected int startOffset;
	protected int endOffset;
	protected int varTypeOffset;
	protected int varTypeLength;

	protected DVTLinkedPositionProvider linkedPositionMaker;

	protected List<IRegion> multipleOccurrences;

	protected String displayString;

	protected boolean multiple;
	protected boolean hasPositions;

	protected LinkedModeModel linkedProposalModel;

	protected boolean declareBeforeBegin;

	protected boolean isSpecifiedVarName;

	/**
	 * Starts as an empty string rather than null, so the getter returns a string until a caller
	 * stores null.
	 */
	protected String specifiedVarName = "";

	@Override
	public Image getImage() {
	    return DVTImages.imageCache.getImage(DVTImages.OUTLINE_VARIABLE);
	}

	@Override
	protected IFile[] getAffectedFiles() throws Exception {
		// Needs textFileChange to be set already; if it is null the exception reaches apply's
		// catch, which shows the error popup and logs it.
		Object[] affectedObjects = textFileChange.getAffectedObjects();
		// The array keeps the same length and order as the affected objects, and entries that are
		// not IFile stay null. For example, [fileA, someOtherObject] gives [fileA, null].
		IFile[] affectedFiles = new IFile[affectedObjects.length];
		for (int i = 0; i < affectedObjects.length; i++) {
			Object affectedObject = affectedObjects[i];
			if (affectedObject instanceof IFile) {
				affectedFiles[i] = (IFile) affectedObject;
			}
		}

		return affectedFiles;
	}

	@Override
	protected void preApplyQuickAssist(IDocument document) {
		this.document = document;
		// The cast throws if the editor found for the document is not a DVTEditor, and apply
		// reports that like any other failure.
		this.editor = (DVTEditor) DVTUiUtils.getEditor(document);
	}

	@Override
	protected String getProposalName() {
		return "Extract to variable";
	}

	@Override
	protected String getDisplayStringInternal() throws Exception {
		// Returns null if nothing has set the field; getDisplayString passes that through
		// unchanged.
		return displayString;
	}

	protected String getCategory() {
		// The key depends on toString(), for example "QuickAssistProposalCategory_" followed by
		// this object's string form.
		return new StringBuilder("QuickAssistProposalCategory_").append(toString()).toString();
	}

	
	public boolean isSpecifiedVarName() {
		return isSpecifiedVarName;
	}

	
	/**
	 * This boolean overload and the String overload below are independent: storing a name does not
	 * set this flag.
	 */
	public void setSpecifiedVarName(boolean isSpecifiedVarName) {
		this.isSpecifiedVarName = isSpecifiedVarName;
	}

	
	public String getSpecifiedVarName() {
		return specifiedVarName;
	}

	
	public void setSpecifiedVarName(String specifiedVarName) {
		this.specifiedVarName = specifiedVarName;
	}
	
	
}
