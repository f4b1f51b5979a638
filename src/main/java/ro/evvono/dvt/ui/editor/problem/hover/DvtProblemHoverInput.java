package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.dnd.DND;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class DvtProblemHoverInput {
	private final ITextViewer viewer;
	private final String extraTooltipInfo;
	private Map<Annotation, DVTProblemHoverAnnotationInfo> annotationInfos;
	
	public DvtProblemHoverInput(ITextViewer viewer, String extraToolTipInfo,
			Map<Annotation, DVTProblemHoverAnnotationInfo> allAnnotationInfos) {
		this.viewer = viewer;
		this.extraTooltipInfo = extraToolTipInfo;
		this.annotationInfos = allAnnotationInfos;
	}

	public ITextViewer getViewer() {
		return viewer;
	}

	public String getExtraTooltipInfo() {
		return extraTooltipInfo;
	}

	public Map<Annotation, DVTProblemHoverAnnotationInfo> getAnnotationInfos() {
		return annotationInfos;
	}
	
	public void setAnnotationInfos(Map<Annotation, DVTProblemHoverAnnotationInfo> annotationInfos) {
		this.annotationInfos = annotationInfos;
	}
	
	/**
	 * ADVANCED TESTING ACTION
	 * 
	 * Add a toolbar action which will copy the contents of the existing annotations to the
	 * clipboard, as visible to the end user.
	 *  
	 * @param manager
	 */
	public void testAddCopyTooltipButton(ToolBarManager manager) {
		TestCopyHoverToClipboard action = new TestCopyHoverToClipboard(this);
		manager.add(action);
	}
	
	private static final class TestCopyHoverToClipboard extends Action {
		private final DvtProblemHoverInput annotationInput;
		
		public TestCopyHoverToClipboard(DvtProblemHoverInput annotationInput) {
			super();
			this.annotationInput = annotationInput;
			super.setImageDescriptor(DVTImages.INFORMATION);
			super.setToolTipText("Test Mode: Copy tooltip to clipboard");
		}
		
		public @Override void run() {
			String content = annotationInput.testGetTooltipString();			
			Utils.copyToClipboard(content, DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
		}
		
	}

	// ADVANCED TESTING METHOD START
	// used for testing, to retrieve the actual displayed contents.
	public String testGetTooltipString() {
		List<String> allStrings = new ArrayList<String>();
		
		// With no annotations, only the extra tooltip info can end up in the result.
		if (this.annotationInfos == null || this.annotationInfos.isEmpty()) {
			// skip to the end
		} else {
			for (Map.Entry<Annotation, DVTProblemHoverAnnotationInfo> annotationInfoEntry : annotationInfos.entrySet()) {
				Annotation annotation = annotationInfoEntry.getKey();
				DVTProblemHoverAnnotationInfo annotationInfo = annotationInfoEntry.getValue();
				
				// Each annotation's text comes first, followed by the display strings of its
				// proposals, in the map's iteration order.
				allStrings.add(annotation.getText());
				
				ICompletionProposal[] allProposals = annotationInfo.getCompletionProposals();
				if (allProposals == null || allProposals.length == 0) {
					// nothing to inspect
				} else {
					for (ICompletionProposal proposal : allProposals) {
						allStrings.add(proposal.getDisplayString());
					}
				}
			}
		}
		
		// Extra stuff
		if (this.extraTooltipInfo != null && !this.extraTooltipInfo.isEmpty()) {
			String trimmedTooltip = this.extraTooltipInfo;
			
			// Decode the escaped HTML angle brackets
			trimmedTooltip = trimmedTooltip.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
			
			if (trimmedTooltip != null) {
				// Collapse runs of spaces into a single space
				trimmedTooltip = trimmedTooltip.replaceAll("[ ]+", " ");
				// Turn line breaks into new lines and drop bold tags
				trimmedTooltip = trimmedTooltip.replaceAll("<br>", "\n").replaceAll("</?b>", "").trim();
				if (trimmedTooltip != null) {
					allStrings.add(trimmedTooltip);
				}
			}
			
		}
		if (allStrings.isEmpty()) {
			return "";
		}
		// Entries are joined with the platform separator, while <br> breaks inside the extra info
		// use "\n".
		return DVTStringUtil.join(allStrings, System.lineSeparator());
	} 
}
// ADVANCED TESTING METHOD END
