/*
 * Builds content assist proposals from the registered string variables, sorted by name, each
 * labelled with its name and described by the variable's description. What is proposed depends on
 * whether the caret sits inside an unclosed reference.
 */
package ro.evvono.dvt.launch.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.variables.IStringVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Proposes the string variables (<code>${name}</code>) for a command text: after an unclosed
 * <code>${</code> the variables whose names start with what follows it, elsewhere all of them.
 */
public class VariableProposalProvider implements IContentProposalProvider {

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		// Caps the position at the text length, so substring cannot go past the end.
		String before = contents.substring(0, Math.min(position, contents.length()));
		int open = before.lastIndexOf("${"); //$NON-NLS-1$
		String prefix = null;
		// A '}' after the last "${" means that reference is closed, so the caret is outside any
		// variable.
		if (open >= 0 && before.indexOf('}', open) < 0) {
			// Takes what is typed after "${": for "run ${work" with the caret at the end, the
			// prefix is "work".
			prefix = before.substring(open + 2);
		}
		IStringVariable[] variables = VariablesPlugin.getDefault().getStringVariableManager().getVariables();
		Arrays.sort(variables, Comparator.comparing(IStringVariable::getName));
		List<IContentProposal> proposals = new ArrayList<>();
		for (IStringVariable variable : variables) {
			String name = variable.getName();
			if (prefix == null) {
				proposals.add(new ContentProposal("${" + name + "}", name, variable.getDescription())); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (name.startsWith(prefix)) {
				// Proposes only the rest of the name plus the closing brace, so inserting it at
				// the caret completes the reference. With prefix "work" and name "workspace_loc",
				// the proposal is "space_loc}".
				proposals.add(new ContentProposal(name.substring(prefix.length()) + "}", name, variable.getDescription())); //$NON-NLS-1$
			}
		}
		return proposals.toArray(new IContentProposal[proposals.size()]);
	}
}
