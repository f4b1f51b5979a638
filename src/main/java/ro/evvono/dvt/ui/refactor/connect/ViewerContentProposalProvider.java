package ro.evvono.dvt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.viewers.Viewer;

import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Proposes, for a text field of a viewer (or of a page), the names set on it that match the text
 * typed before the cursor (camel case or regular expression, case insensitive); each proposal
 * replaces the whole field (see {@link CustomTextContentAdapter}).
 */
public class ViewerContentProposalProvider implements IContentProposalProvider {

	private final Viewer fViewer;

	private String[] fProposals = new String[0];

	/**
	 * @param viewer the viewer the field edits a cell of, or null for a field of a page
	 */
	public ViewerContentProposalProvider(Viewer viewer) {
		fViewer = viewer;
	}

	public Viewer getViewer() {
		return fViewer;
	}

	public void setProposals(String[] proposals) {
		// A null array is stored as empty, so getProposals never iterates null.
		fProposals = proposals != null ? proposals : new String[0];
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		// The position is clamped to 0..length: for "abcd", position 9 gives "abcd" and position
		// -1 gives "".
		String typed = contents == null ? "" : contents.substring(0, Math.min(Math.max(position, 0), contents.length())); //$NON-NLS-1$
		StringMatcher matcher = ViewsUtils.createCamelCaseOrRegexMatcher(typed, true, false);
		List<IContentProposal> result = new ArrayList<>();
		for (String proposal : fProposals) {
			if (ViewsUtils.matchCamelCaseOrRegex(matcher, proposal)) {
				result.add(new ContentProposal(proposal));
			}
		}
		// Proposals keep the order given to setProposals.
		return result.toArray(new IContentProposal[result.size()]);
	}
}
