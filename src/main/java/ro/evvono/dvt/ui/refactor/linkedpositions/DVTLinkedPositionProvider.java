package ro.evvono.dvt.ui.refactor.linkedpositions;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.InclusivePositionUpdater;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Builds linked position groups in a document and enters linked mode. Each added position is also
 * recorded under fCategory so an inclusive updater keeps it in step with edits.
 */
public class DVTLinkedPositionProvider implements DVTLinkedPositionProviderCommon {
	private InclusivePositionUpdater fUpdater;
	private LinkedModeModel fLinkedProposalModel;
	private String fCategory;
	private boolean fHasPositions;
	private DVTEditor fTriggerEditor;
	private DVTEditor fTargetEditor;
	private LinkedModeUI.IExitPolicy fExitPolicy;
	private boolean fLinkedPositionOnTarget;

	/**
	 * Create a linked position proposal provider
	 * 
	 * @param triggerEditor
	 *                linked mode trigger editor
	 * @param targetEditor
	 *                the editor where linked position will be triggered
	 * @param linkedProposalModel
	 *                linked mode provider
	 * @param category
	 *                category associated to config
	 * @param hasPositions
	 *                marks if there's a change to have entered linked mode at
	 *                the end of provider activation
	 * @param linkedPositionOnTarget
	 *                marks if linked position should be trigger on target editor
	 * @param textFileChange
	 *                the change
	 */
	public DVTLinkedPositionProvider(DVTEditor triggerEditor, DVTEditor targetEditor, LinkedModeModel linkedProposalModel,
	        String category, boolean hasPositions, boolean linkedPositionOnTarget, DVTTextFileChange textFileChange) {
		// The text file change argument is ignored; this is the same as the six-argument
		// constructor.
		this(triggerEditor, targetEditor, linkedProposalModel, category, hasPositions, linkedPositionOnTarget);
	}

	/**
	 * Create a linked position proposal provider
	 * 
	 * @param editor
	 *                the editor where linked position will be triggered
	 * @param linkedProposalModel
	 *                linked mode provider
	 * @param category
	 *                category associated to config
	 * @param hasPositions
	 *                marks if there's a change to have entered linked mode at
	 *                the end of provider activation
	 * @param textFileChange
	 *                the change
	 */
	public DVTLinkedPositionProvider(DVTEditor editor, LinkedModeModel linkedProposalModel, String category, boolean hasPositions,
	        DVTTextFileChange textFileChange) {
		// The text file change argument is ignored.
		this(editor, linkedProposalModel, category, hasPositions);
	}

	/**
	 * Create a linked position proposal provider
	 * 
	 * @param editor
	 *                the editor where linked position will be triggered
	 * @param linkedProposalModel
	 *                linked mode provider
	 * @param category
	 *                category associated to config
	 * @param hasPositions
	 *                marks if there's a change to have entered linked mode at
	 *                the end of provider activation
	 */
	public DVTLinkedPositionProvider(DVTEditor editor, LinkedModeModel linkedProposalModel, String category, boolean hasPositions) {
		// Trigger and target are the same editor here, so linked mode runs in that editor's
		// viewer.
		fLinkedProposalModel = linkedProposalModel;
		fCategory = category;
		setHasPositions(hasPositions);
		fTargetEditor = editor;
		fTriggerEditor = editor;
		// Repeats the setHasPositions call above; the result is the same value.
		fHasPositions = hasPositions;
	}

	/**
	 * Create a linked position proposal provider
	 * 
	 * @param triggerEditor
	 *                linked mode trigger editor
	 * @param targetEditor
	 *                the editor where linked position will be triggered
	 * @param linkedProposalModel
	 *                linked mode provider
	 * @param category
	 *                category associated to config
	 * @param hasPositions
	 *                marks if there's a change to have entered linked mode at
	 *                the end of provider activation
	 * @param linkedPositionOnTarget
	 *                marks if linked position should be trigger on target editor
	 */

	public DVTLinkedPositionProvider(DVTEditor triggerEditor, DVTEditor targetEditor, LinkedModeModel linkedProposalModel,
	        String category, boolean hasPositions, boolean linkedPositionOnTarget) {
		fLinkedProposalModel = linkedProposalModel;
		fCategory = category;
		setHasPositions(hasPositions);
		fTriggerEditor = triggerEditor;
		fTargetEditor = targetEditor;
		fHasPositions = hasPositions;
		fLinkedPositionOnTarget = linkedPositionOnTarget;
	}

	/**
	 * Add multiple linked positions
	 * 
	 * @param regionsCollection
	 *                the collection of regions to link
	 * @param document
	 *                the document where linked positions will be added
	 * @param masterOffset
	 *                the master's offset
	 * @throws Exception
	 *                 general exception
	 */
	public void addMultipleLinkedPosition(Collection<IRegion> regionsCollection, IDocument document, int masterOffset)
	        throws Exception {
		// All regions go in one group, so typing in one of them edits them all.
		LinkedPositionGroup multiplePositionsGroup = new LinkedPositionGroup();

		// The master region comes first, so it is the first position in the group.
		List<IRegion> absoluteRegions = addMultipleLinkedPosition(regionsCollection, masterOffset);
		
		// Add linked positions using provided info
		for (IRegion absoluteRegion : absoluteRegions) {
			// Runs for each region, but only the first call installs anything. Later calls find
			// the category present.
			ensurePositionCategoryInstalled(document);
			document.addPosition(fCategory, new DVTPosition(absoluteRegion.getOffset(), absoluteRegion.getLength()));
			multiplePositionsGroup
			        .addPosition(new LinkedPosition(document, absoluteRegion.getOffset(), absoluteRegion.getLength()));
		}

		fLinkedProposalModel.addGroup(multiplePositionsGroup);
	}

	/**
	 * Add a single linked position
	 * 
	 * @param offset
	 *                the offset for the link
	 * @param length
	 *                the length for the link
	 * @param document
	 *                the document where the position is located
	 * @throws BadLocationException
	 *                 document error
	 * @throws BadPositionCategoryException
	 *                 category error
	 */
	public void addSingleLinkedPosition(int offset, int length, IDocument document)
	        throws BadLocationException, BadPositionCategoryException {
		// Positions partly or wholly outside the document are silently skipped, e.g. offset 10
		// with length 5 in a 12-character document.
		if (offset >= 0 && (offset + length <= document.getLength())) {
			LinkedPositionGroup singlePositionGroup = new LinkedPositionGroup();
			ensurePositionCategoryInstalled(document);
			document.addPosition(fCategory, new DVTPosition(offset, length));
			singlePositionGroup.addPosition(new LinkedPosition(document, offset, length));
			fLinkedProposalModel.addGroup(singlePositionGroup);
		}
	}

	/**
	 * Install the position category on a document if it is missing
	 * 
	 * @param document
	 */
	private void ensurePositionCategoryInstalled(IDocument document) {
		// Installs the category, its updater and a listener that removes both when linked mode is
		// left. It does this once per document until removal. fUpdater holds only the latest
		// updater, so one provider should serve one document at a time.
		if (!document.containsPositionCategory(fCategory)) {
			document.addPositionCategory(fCategory);
			fUpdater = new InclusivePositionUpdater(fCategory);
			document.addPositionUpdater(fUpdater);

			fLinkedProposalModel.addLinkingListener(new ILinkedModeListener() {
				public void left(LinkedModeModel environment, int flags) {
					ensurePositionCategoryRemoved(document);
				}

				public void suspend(LinkedModeModel environment) {
				}

				public void resume(LinkedModeModel environment, int flags) {
				}
			});
		}
	}

	/**
	 * Remove the position category from a document if it is present
	 * 
	 * @param document
	 */
	private void ensurePositionCategoryRemoved(IDocument document) {
		if (document.containsPositionCategory(fCategory)) {
			try {
				document.removePositionCategory(fCategory);
			} catch (BadPositionCategoryException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			// Runs even if category removal failed, so the updater is not left attached.
			document.removePositionUpdater(fUpdater);
		}
	}

	/**
	 * Enter in linked mode
	 * 
	 * @param document
	 *                the document where linked mode is executed
	 * @param config
	 *                linked mode configuration object
	 */
	public void enterLinkedMode(IDocument document, DVTExitPolicyConfig config) {
		// Without a config no custom exit policy is set, unless one was set by an earlier call.
		if (config != null) {
			config.setTargetEditor(fTargetEditor);
			config.setTriggerEditor(fTriggerEditor);
			config.setLinkedModeModel(fLinkedProposalModel);
			fExitPolicy = DVTExitPolicyProvider.createExitPolicy(config);
		}
		try {
			if (hasPositions()) {
				ITextViewer viewer = fTriggerEditor.getTextViewer();
				// When positions live in another file, the linked UI must run on the target's
				// viewer.
				if (fLinkedPositionOnTarget) {
					viewer = fTargetEditor.getTextViewer();
				}
				// forceInstall is used so that linked mode is entered even when the model
				// conflicts with an existing linked mode.
				fLinkedProposalModel.forceInstall();
				LinkedModeUI ui = new LinkedModeUI(fLinkedProposalModel, viewer);
				if (fExitPolicy != null) {
					ui.setExitPolicy(fExitPolicy);
				}
				ui.enter();
			} else {
				// With no positions linked mode is skipped, so the left listener never fires. The
				// category is removed here instead.
				ensurePositionCategoryRemoved(document);
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public boolean hasPositions() {
		return fHasPositions;
	}

	public void setHasPositions(boolean fHasPositions) {
		this.fHasPositions = fHasPositions;
	}
}
