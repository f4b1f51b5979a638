/*
 * Builds autocompletion proposals for the filter command typed into the side panel, working from
 * the whole expression and the caret offset kept by the base class. The command grammar is checked
 * stage by stage: a command word (hide, show or color), element type names, the keyword "matching"
 * followed by a regular expression and, for color only, "using" followed by a color value. Each
 * stage adds proposals through the inherited helpers. At the regular expression stage, the JFace
 * find/replace provider's proposals are returned instead. Otherwise the regular proposals are
 * appended to the priority list and that list is returned as an array.
 */
package ro.evvono.dvt.diagrams.design.editor.actions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.text.FindReplaceDocumentAdapterContentProposalProvider;

import ro.evvono.dvt.diagrams.editor.actions.DAbstractProposalComputer;
import ro.evvono.dvt.draw.utils.ColorMap;

/**
 * DDesignProposalComputer provides all proposals for the filter text-field
 * in the side panel of the design diagram editor
 * 
 */
public class DDesignProposalComputer extends DAbstractProposalComputer {

	/**
	 * Color value offered alongside the color names after "using".
	 */
	private static final String RANDOM_STRING = "random";


	/**
	 * Instantiates a new DDesignProposalComputer.
	 *
	 * @param expression filter control text
	 * @param offset     caret position
	 */
	public DDesignProposalComputer(String expression, int offset) {
		super(expression, offset);
	}

	@Override
	public IContentProposal[] computeProposals() {
		// Command words are proposed only while the trimmed text before the caret is under 5
		// characters. For example, "col" (3) gets hide, show and color, while "colo" (4) gets only
		// color.
		if (getExpression().substring(0, getOffset()).trim().length() < 5) {
			String prolog = getExpression().substring(0, getOffset()).trim();
			if (getExpression().substring(0, getOffset()).trim().length() < 4) {
				addKeywordProposal("hide ", 5, 0, prolog, "hide", "Hide elements of the specified types by name");
				addKeywordProposal("show ", 5, 0, prolog, "show", "Show previously hidden elements of the specified types by name");
			}
			addKeywordProposal("color ", 6, 0, prolog, "color", "Color elements of the specified types by name. You may also specify the color to be used by adding \"using [color_code_or_name]\". color_code_or_name may be either a 6-digit or a 3-digit hexadecimal code, a comma-separated list of three integers representing RGB values, or any standard CSS color name.");
		}
		// The (?i) flag makes the command and type words case-insensitive. Type proposals appear
		// as soon as a command word and some whitespace are present.
		if (getExpression().matches("\\s*(?i)(show|hide|color)\\s+.*")) {
			addTypeProposal("blocks", 6, "blocks", "Apply this filter to logic blocks and design instances");
			addTypeProposal("instances", 9, "instances", "Apply this filter to design instances");
			addTypeProposal("ports", 5, "ports", "Apply this filter to ports");
			addTypeProposal("input ports", 11, "input ports", "Apply this filter to input ports");
			addTypeProposal("output ports", 12, "output ports", "Apply this filter to output ports");
			addTypeProposal("inout ports", 11, "inout ports", "Apply this filter to inout ports");
			addTypeProposal("signals", 7, "signals", "Apply this filter to signals");
			addTypeProposal("types", 5, "types", "Apply this filter to design elements");
		}
		// Matches a command, an optional comma or space separated type list, whitespace and then a
		// partial "matching" (for example "show ports ma"). The full word is left to the next
		// branch.
		if (getExpression().matches("\\s*(?i)(show|hide|color)\\s+((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+(m|ma|mat|matc|match|matchi|matchin){0,1}")) {
			// Group 12 is the trailing (.*), since groups 1 to 11 are the command, the list item,
			// the type alternation and the eight optional plural "s" groups. Group 12 holds the
			// partial keyword used as the prolog.
			Pattern pattern = Pattern.compile("\\s*(?i)(show|hide|color)\\s+((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+(.*)");
			Matcher matcher = pattern.matcher(getExpression());
			String prolog = "";
			if (matcher.find()) {
				prolog = matcher.group(12);
			}
			addKeywordProposal("matching ", 9, 0, prolog, "matching",
					"Keyword introducing the regular expression matching the diagram elements you want to filter");
		} else if (getExpression().matches("\\s*(?i)(show|hide|color)\\s+((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*")) {
			// Regex proposals apply only when the caret lies past the 8 characters of "matching"
			// and before "using", if present. Returning here skips the merge with the priority
			// list.
			if (getOffset() > getExpression().indexOf("matching") + 8) {
				if (!getExpression().contains("using") || getOffset() < getExpression().indexOf("using")) {
					return new FindReplaceDocumentAdapterContentProposalProvider(true).getProposals(getExpression(),
							getOffset());
				}
			}
		} else if (getExpression()
				.matches("\\s*(?i)(color)\\s+((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*\\s+(u|us|usi|usin){0,1}")) {
			// The group numbering matches the earlier pattern, so group 12 again holds the partial
			// "using" keyword.
			Pattern pattern = Pattern.compile("\\s*(?i)(color)\\s+((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*\\s+(.*)");
			Matcher matcher = pattern.matcher(getExpression());
			String prolog = "";
			if (matcher.find()) {
				prolog = matcher.group(12);
			}
			addKeywordProposal("using ", 6, 0, prolog, "using", "Keyword introducing the code or name of the color to be used");
		} else if (getExpression()
				.matches("\\s*(?i)(color)\\s+((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*\\s+using\\s+.*")) {
			// Color values are completed from the start of group 12 up to the caret. If the caret
			// is at or before that start, the prolog stays empty.
			Pattern pattern = Pattern.compile("\\s*(?i)(color)\\s+((port(s{0,1})|block(s{0,1})|instance(s{0,1})|type(s{0,1})|signal(s{0,1})|input port(s{0,1})|output port(s{0,1})|inout port(s{0,1})){0,1},{0,1} *)*\\s+matching\\s+\\S*\\s+using\\s+(.*)");
			Matcher matcher = pattern.matcher(getExpression());
			String prolog = "";
			int start = 0;
			if (matcher.find()) {
				start = matcher.start(12);
				if (getOffset() > start) {
					prolog = getExpression().substring(start, getOffset());
				}
			}
			// An empty prolog proposes "random", and so does a prefix such as "ra". The start
			// index is passed on so that the replacement begins at the color value rather than at
			// 0.
			if (RANDOM_STRING.startsWith(prolog)) {
				addKeywordProposal(RANDOM_STRING, RANDOM_STRING.length(), start, prolog, RANDOM_STRING, null);
			}
			for (String colorName : ColorMap.getNamesStartingWith(prolog)) {
				addKeywordProposal(colorName, colorName.length(), start, prolog, colorName, null);
			}
		}
		// The priority proposals stay first in the returned array.
		getPriorityProposals().addAll(getProposals());
		return getPriorityProposals().toArray(new IContentProposal[getProposals().size()]);
	}
}
