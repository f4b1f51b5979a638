/*
 * Computes content-assist proposals for the line of a multi-line text that holds the cursor. The
 * constructor cuts that line out of the whole text and rebases the offset onto it. Subclasses
 * implement computeProposals and call addKeywordProposal or addTypeProposal for each candidate.
 * Each add method matches the candidate against the text typed before the cursor. A candidate that
 * overlaps the typed text goes into priorityProposals, trimmed by the part already typed; any
 * other candidate goes whole into proposals.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import java.util.ArrayList;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;

public abstract class DAbstractProposalComputer {
	private final String expression;
	private final int offset;
	private final ArrayList<IContentProposal> priorityProposals;
	private final ArrayList<IContentProposal> proposals;
	/**
	 * True when the cursor follows an odd number of backslashes, so the last one is escaped.
	 */
	private final boolean isEscape;

	public DAbstractProposalComputer(String expression, int offset) {
		int expressionStart = 0;
		int expressionEnd = 0;
		if (expression.contains("\n")) {
			// Example: expression "ab\ncd" with offset 4 gives start 3 (just after the newline)
			// and end 5 (no later newline), so the line is "cd" and the rebased offset is 1.
			expressionStart = expression.lastIndexOf("\n", offset - 1) + 1;
			expressionEnd = expression.indexOf("\n", offset) >= 0 ? expression.indexOf("\n", offset) : expression.length();
			this.expression = expression.substring(expressionStart, expressionEnd);
		} else {
			this.expression = expression;
		}
		this.offset = offset - expressionStart;
		proposals = new ArrayList<IContentProposal>();
		priorityProposals = new ArrayList<IContentProposal>();
		boolean isEscape = false;
		// Counts backslashes in the full original text right before the original offset, flipping
		// once per backslash: one backslash gives true, two give false.
		for (int i = offset - 1; i >= 0 && expression.charAt(i) == '\\'; i--) {
			isEscape = !isEscape;
		}
		this.isEscape = isEscape;
	}

	public abstract IContentProposal[] computeProposals();

	public void addKeywordProposal(String proposal, int cursorPosition, int start, String prolog, String displayString,
			String additionalInfo) {

		// Only the prolog is lowercased, so proposal text is matched against the lowercase form of
		// what was typed.
		prolog = prolog.toLowerCase();

		if (!prolog.isEmpty() && !proposal.startsWith(prolog)) {
			return;
		}

		// start is a position in the rebased line; with the cursor before it, nothing is proposed.
		if (getOffset() < start) {
			return;
		}

		// A typed backslash that is not itself escaped makes a backslash keyword match from its
		// start, so the full proposal is offered.
		if (!isEscape && prolog.endsWith("\\") && proposal.startsWith("\\")) {
			getProposals().add(new ContentProposal(proposal, displayString, additionalInfo, cursorPosition));
			return;
		}

		// Finds the shortest leading part of the proposal that ends the prolog. Example: proposal
		// "show", cursorPosition 4, prolog "sh": "s" fails, "sh" matches, postfix is "" and so
		// always found ahead, and "ow" is added with cursor 2.
		for (int i = 1; i <= cursorPosition; i++) {
			String prefix = proposal.substring(0, i);
			if (prolog.endsWith(prefix)) {
				String postfix = proposal.substring(cursorPosition);
				String epilog = getExpression().toLowerCase().substring(getOffset());
				// When the text after the cursor already starts with the proposal's tail beyond
				// cursorPosition, only the part up to cursorPosition is inserted, so the tail is
				// not typed twice.
				if (epilog.startsWith(postfix)) {
					getPriorityProposals().add(
							new ContentProposal(proposal.substring(i, cursorPosition), displayString, additionalInfo,
									cursorPosition - i));
				} else {
					getPriorityProposals().add(
							new ContentProposal(proposal.substring(i), displayString, additionalInfo, cursorPosition - i));
				}
				return;
			}
		}
		// No overlap with the typed text, so the whole proposal goes into the ordinary list.
		getProposals().add(new ContentProposal(proposal, displayString, additionalInfo, cursorPosition));
	}

	public void addTypeProposal(String proposal, int cursorPosition, String displayString, String additionalInfo) {
		String prolog = "";

		// The prolog is the text after the last comma before the cursor. Without a comma, it is
		// the text after a leading show, hide or color keyword.
		if (getExpression().contains(",")) {
			try {
				// lastIndexOf returns -1 when no comma precedes the offset, so the prolog then
				// starts at the beginning of the line; a substring that fails leaves the prolog
				// empty.
				prolog = getExpression().substring(getExpression().lastIndexOf(",", getOffset()) + 1, getOffset()).trim()
						.toLowerCase();
			} catch (Exception e) {

				prolog = "";
			}

		} else if (getExpression().toLowerCase().trim().startsWith("show")) {
			// With the cursor still inside the keyword there is nothing to complete.
			if (getOffset() < getExpression().toLowerCase().indexOf("show") + 4) {
				return;
			}
			prolog = getExpression().substring(getExpression().toLowerCase().indexOf("show") + 4, getOffset()).trim();
		} else if (getExpression().toLowerCase().trim().startsWith("hide")) {
			if (getOffset() < getExpression().toLowerCase().indexOf("hide") + 4) {
				return;
			}
			prolog = getExpression().substring(getExpression().toLowerCase().indexOf("hide") + 4, getOffset()).trim();
		} else if (getExpression().toLowerCase().trim().startsWith("color")) {
			if (getOffset() < getExpression().toLowerCase().indexOf("color") + 5) {
				return;
			}
			prolog = getExpression().substring(getExpression().toLowerCase().indexOf("color") + 5, getOffset()).trim();
		} else {
			// A line with no comma and no recognised keyword gets no type proposals.
			return;
		}

		if (!prolog.isEmpty() && !proposal.startsWith(prolog)) {
			return;
		}
		// A prolog as long as the proposal leaves nothing to insert.
		if (prolog.length() >= proposal.length()) {
			return;
		}

		if (!isEscape && prolog.endsWith("\\") && proposal.startsWith("\\")) {
			getProposals().add(new ContentProposal(proposal, displayString, additionalInfo, cursorPosition));
			return;
		}

		for (int i = 1; i <= cursorPosition; i++) {
			String prefix = proposal.substring(0, i);
			if (prolog.endsWith(prefix)) {
				String postfix = proposal.substring(cursorPosition);
				String epilog = getExpression().substring(getOffset());
				if (epilog.startsWith(postfix)) {
					getPriorityProposals().add(
							new ContentProposal(proposal.substring(i, cursorPosition), displayString, additionalInfo,
									cursorPosition - i));
				} else {
					getPriorityProposals().add(
							new ContentProposal(proposal.substring(i), displayString, additionalInfo, cursorPosition - i));
				}
				return;
			}
		}

		getProposals().add(new ContentProposal(proposal, displayString, additionalInfo, cursorPosition));
	}

	public String getExpression() {
		return expression;
	}

	public int getOffset() {
		return offset;
	}

	public ArrayList<IContentProposal> getPriorityProposals() {
		return priorityProposals;
	}

	public ArrayList<IContentProposal> getProposals() {
		return proposals;
	}

}
