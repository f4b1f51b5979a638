/*
 * Offers field-assist completions by taking the text before the caret, isolating its trailing
 * word, and proposing every stored value that starts with that word, ignoring case by default.
 * getProposals cuts the contents at the caret and extracts the word, then getMatchingProposals
 * filters the values through matches and wraps each hit in a proposal that inserts only the
 * untyped remainder. setProposals replaces the shared proposals array and dispose clears it.
 */
package ro.evvono.dvt.ui.widget.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Base DVT Widget Content Provider
 * 
 */
public class DVTWidgetContentAssistProposalProvider implements IContentProposalProvider {
	
	// The proposals
	protected String[] proposals = null;
	// Ignore case sensitive content proposal
	private boolean matchIgnoreCase = true;
	
	/**
	 * Case-insensitive proposal constructor
	 * 
	 * @param proposals
	 *            the list of values proposed by the content assistant
	 */
	public DVTWidgetContentAssistProposalProvider(String[] proposals){
		this(proposals, true);
	}

	/**
	 * Constructor
	 * 
	 * @param proposals
	 *            the list of values proposed by the content assistant
	 */
	public DVTWidgetContentAssistProposalProvider(String[] proposals, boolean matchIgnoreCase) {
		this.proposals = proposals;
		this.matchIgnoreCase = matchIgnoreCase;
	}

	/**
	 * Captures the word characters that end the string: "int foo_b" gives "foo_b", while text
	 * ending in a space or punctuation has no match.
	 */
	private static final Pattern LAST_WORD_PATTERN = Pattern.compile("\\b(\\w+)$");

	/*
	 * (non-Javadoc)
	 * 
	 * @seeorg.eclipse.jface.fieldassist.IContentProposalProvider#getProposals(
	 * java. lang.String, int)
	 */
	public IContentProposal[] getProposals(String contents, int position) {
		// Only text before the caret counts; a position at or past the end keeps the whole string.
		if (position < contents.length())
			contents = contents.substring(0, position);
		Matcher matcher = LAST_WORD_PATTERN.matcher(contents);
		if (matcher.find()) {
			contents = matcher.group(1);
		} else {
			// With no trailing word, the empty prefix makes matches return every proposal.
			contents = "";
		}
		List<IContentProposal> contentProposals = getMatchingProposals(proposals, contents);
		return contentProposals.toArray(new IContentProposal[contentProposals.size()]);
	}

	/**
	 * @param items
	 *            the new list of proposed values
	 */
	public void setProposals(String[] items) {
		this.proposals = items;
	}

	protected List<IContentProposal> getMatchingProposals(String[] proposals, final String contents) {
		List<IContentProposal> contentProposals = new ArrayList<IContentProposal>();
		String[] matchingProposals = matches(proposals, contents);
		for (int i = 0; i < matchingProposals.length; i++) {
			final String proposal = matchingProposals[i];
			contentProposals.add(new IContentProposal() {
				public String getContent() {
					// Inserts only the missing part: with typed "ab" and proposal "abcd" the
					// content is "cd", and typed "AB" also gives "cd" because the rest comes from
					// the proposal.
					return proposal.substring(contents.length());
				}

				public String getDescription() {
					return proposal;
				}

				public String getLabel() {
					return proposal;
				}

				public int getCursorPosition() {
					return proposal.length();
				}
			});
		}
		return contentProposals;
	}

	private String[] matches(String[] values, String contents) {
		// A blank prefix skips filtering and returns the given array itself.
		if (contents.trim().isEmpty()){
			return values;
		}
		List<String> matches = new ArrayList<String>();
		for (int i = 0; i < values.length; i++) {
			// The flag selects one of the two prefix tests, and matches keep their original order
			// and any duplicates.
			if((matchIgnoreCase && startsWithIgnoreCase(values[i], contents)) || (!matchIgnoreCase && values[i].startsWith(contents)))
				matches.add(values[i]);
		}
		return matches.toArray(new String[matches.size()]);
	}
	
	private boolean startsWithIgnoreCase(String string, String prefix) {
		return string.toLowerCase().startsWith(prefix.toLowerCase());
	}

	public void dispose() {
		proposals = null;
	}

}
