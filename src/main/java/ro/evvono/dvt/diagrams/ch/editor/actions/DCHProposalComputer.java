/*
 * Computes content-assist proposals for a show, hide or color filter expression from the
 * expression text and the cursor offset. While only a few characters precede the cursor it offers
 * the command keywords. After a command word it offers the target kinds, then "matching". Inside
 * the pattern it hands off to the platform's regular-expression proposal provider. For color it
 * then offers "using" and finally color names or "random". Keyword proposals gather through the
 * inherited add methods and are returned after the priority proposals.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.text.FindReplaceDocumentAdapterContentProposalProvider;

import ro.evvono.dvt.diagrams.editor.actions.DAbstractProposalComputer;
import ro.evvono.dvt.draw.utils.ColorMap;

public class DCHProposalComputer extends DAbstractProposalComputer {

	private static final String RANDOM_STRING = "random"; //$NON-NLS-1$
	
	public DCHProposalComputer(String expression, int offset) {
		super(expression, offset);
	}
	
	@Override
	public IContentProposal[] computeProposals() {
		
		// Fewer than 5 trimmed characters before the cursor means a command word is still being
		// typed. For example, "sh" (length 2) gets hide, show and color. "colo" (length 4) gets
		// only color, because the inner check below drops hide and show once 4 characters are
		// typed.
		if(getExpression().substring(0, getOffset()).trim().length() < 5) {
			
			String prolog = getExpression().substring(0, getOffset()).trim();

			if(getExpression().substring(0, getOffset()).trim().length() < 4) {
				addKeywordProposal("hide ", 5, 0, prolog, "hide", "Hide elements of the specified types by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				addKeywordProposal("show ", 5, 0, prolog, "show", "Show previously hidden elements of the specified types by name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			addKeywordProposal("color ", 6, 0, prolog, "color", "Color elements of the specified types by name. You may also specify the color to be used by adding \"using [color_code_or_name]\". color_code_or_name may be either a 6-digit or a 3-digit hexadecimal code, a comma-separated list of three integers representing RGB values, or any standard CSS color name."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// The whole expression is tested, not just the part before the cursor, so target kinds are
		// offered anywhere after a command word and whitespace.
		if(getExpression().matches("\\s*(?i)(show|hide|color)\\s+.*")) { //$NON-NLS-1$
			addTypeProposal("instances", 9, "instances", "Apply this filter to component instances"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			addTypeProposal("types", 5, "types", "Apply this filter to types of components"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			addTypeProposal("ports", 5, "ports", "Apply this filter to ports"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			addTypeProposal("port types", 10, "port types", "Apply this filter to types of ports"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			addTypeProposal("transaction types", 17, "transaction types", "Apply this filter to connections with the specified transaction type"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// Command and optional comma-separated target kinds, followed by nothing or a partial
		// "matching" (m through matchin), means "matching" is the next keyword to offer.
		if(getExpression().matches("\\s*(?i)(show|hide|color)\\s+((port(s{0,1})|instance(s{0,1})|type(s{0,1})|transaction type(s{0,1})|port type(s{0,1})){0,1},{0,1} *)*\\s+(m|ma|mat|matc|match|matchi|matchin){0,1}")) { //$NON-NLS-1$

			// Group 9 is the trailing "(.*)", i.e. the partial keyword typed so far, used as the
			// prolog; groups 1 to 8 are the command, the repeated target list and its inner
			// alternatives.
			Pattern pattern = Pattern.compile("\\s*(?i)(show|hide|color)\\s+((port(s{0,1})|instance(s{0,1})|type(s{0,1})|transaction type(s{0,1})|port type(s{0,1})){0,1},{0,1} *)*\\s+(.*)"); //$NON-NLS-1$
			Matcher matcher = pattern.matcher(getExpression());

			String prolog = ""; //$NON-NLS-1$
			if(matcher.find()) {
				prolog = matcher.group(9);
			}

			addKeywordProposal("matching ", 9, 0, prolog, "matching", "Keyword introducing the regular expression matching the diagram elements you want to filter"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else if(getExpression().matches("\\s*(?i)(show|hide|color)\\s+((port(s{0,1})|instance(s{0,1})|type(s{0,1})|transaction type(s{0,1})|port type(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*")) { //$NON-NLS-1$
			
			// Applies only with the cursor past the end of "matching" (its index plus its 8
			// letters) and before any "using". The regex provider's proposals are then returned at
			// once, so any keyword proposals added above are dropped.
			if(getOffset() > getExpression().indexOf("matching")+8) { //$NON-NLS-1$
				if(!getExpression().contains("using") || getOffset() < getExpression().indexOf("using")) { //$NON-NLS-1$ //$NON-NLS-2$
					return (new FindReplaceDocumentAdapterContentProposalProvider(true)).getProposals(getExpression(), getOffset());
				}
			}
		}
		else if(getExpression().matches("\\s*(?i)(color)\\s+((port(s{0,1})|instance(s{0,1})|type(s{0,1})|transaction type(s{0,1})|port type(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*\\s+(u|us|usi|usin){0,1}")) { //$NON-NLS-1$
		
			// Same as the "matching" case: group 9 captures the partial "using" after the pattern
			// token, so it can be completed.
			Pattern pattern = Pattern.compile("\\s*(?i)(color)\\s+((port(s{0,1})|instance(s{0,1})|type(s{0,1})|transaction type(s{0,1})|port type(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*\\s+(.*)"); //$NON-NLS-1$
			Matcher matcher = pattern.matcher(getExpression());

			String prolog = ""; //$NON-NLS-1$
			if(matcher.find()) {
				prolog = matcher.group(9);
			}

			addKeywordProposal("using ", 6, 0, prolog, "using", "Keyword introducing the code or name of the color to be used"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else if(getExpression().matches("\\s*(?i)(color)\\s+((port(s{0,1})|instance(s{0,1})|type(s{0,1})|transaction type(s{0,1})|port type(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*\\s+using\\s+.*")) { //$NON-NLS-1$

			// Group 9 starts the color argument, and its start offset is passed to each proposal
			// along with the text typed so far.
			Pattern pattern = Pattern.compile("\\s*(?i)(color)\\s+((port(s{0,1})|instance(s{0,1})|type(s{0,1})|transaction type(s{0,1})|port type(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*\\s+using\\s+(.*)"); //$NON-NLS-1$
			Matcher matcher = pattern.matcher(getExpression());
			
			String prolog = ""; //$NON-NLS-1$
			int start = 0;
			if(matcher.find()) {
				start = matcher.start(9);
				// If the cursor sits before the argument, the prolog stays empty and start still
				// marks the argument.
				if(getOffset() > start) {
					prolog = getExpression().substring(start, getOffset());
				}
			}
			
			// With prolog "r", "random" is offered because it starts with "r", along with each
			// name ColorMap returns for "r". An empty prolog always offers "random".
			if(RANDOM_STRING.startsWith(prolog)) {
				addKeywordProposal(RANDOM_STRING, RANDOM_STRING.length(), start, prolog, RANDOM_STRING, null);
			}

			for(String colorName : ColorMap.getNamesStartingWith(prolog)) {
				addKeywordProposal(colorName, colorName.length(), start, prolog, colorName, null);
			}
		}
		
		// Priority proposals come first in the returned array, followed by every ordinary
		// proposal.
		getPriorityProposals().addAll(getProposals());

		return getPriorityProposals().toArray(new IContentProposal[getProposals().size()]);
	}

}
