/*
 * Proposes query keys for the search field, using the text before the cursor as a prefix. It finds
 * the language kinds whose natures the last selected project has, then gathers each supported key
 * of those kinds that starts with the prefix. Proposals go into a sorted set, so a key shared by
 * several language kinds appears once and all come out in content order. A null result means there
 * is nothing to propose.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;

/**
 * A content assist provider (CAP) for the {@code Quick Query} search field.
 * <p>
 * Suggests proposals only for the query key and ignores the search string within the 
 * {@code <query_key>:<search_string>} pattern.
 * </p>
 */
public class QuickQueryContentAssistProvider implements IContentProposalProvider {
	
	/**
	 * Orders proposals by content, so equal content counts as a duplicate in the TreeSet; this is
	 * how keys repeated across language kinds collapse into one.
	 */
	private static final Comparator<IContentProposal> PROPOSAL_COMPARATOR =  (o1, o2) -> {
		if(o1 == o2) {
			return 0;
		}
		if(o1 == null) {
			return -1;
		}
		if(o2 == null) {
			return 1;
		}
		return o1.getContent().compareTo(o2.getContent());
	};
	
	private static class InstanceHolder {
		private static final QuickQueryContentAssistProvider INSTANCE = 
				new QuickQueryContentAssistProvider();
	}
	
	public static QuickQueryContentAssistProvider getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	private QuickQueryContentAssistProvider() {
	}

	@Override
	public IContentProposal[] getProposals(String query, int position) {
		if(query == null) {
			return null;
		}
		int colonPosition = query.indexOf(":");
		// Once the cursor is past the colon, the user is typing the search string rather than the
		// key, so nothing is proposed.
		if(colonPosition >= 0 && position > colonPosition) {
			return null;
		}
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		if(project == null || !project.isAccessible()) {
			return null;
		}
		EnumSet<LanguageKind> languageKinds = getLanguageKinds(project);
		if(languageKinds == null || languageKinds.isEmpty()) {
			return null;
		}
		// For the text "abc:x" with the cursor at position 2, the prefix is "ab".
		String queryKeyPrefix = query.substring(0, position);
		Set<IContentProposal> proposals = new TreeSet<>(PROPOSAL_COMPARATOR);
		for(LanguageKind languageKind : languageKinds) {
			Set<String> queryKeys = SymbolQueryKey.getSupportedQueryKeys(languageKind);
			if(queryKeys == null) {
				continue;
			}
			for(String queryKey : queryKeys) {
				if(!queryKey.startsWith(queryKeyPrefix)) {
					continue;
				}
				proposals.add(new ContentProposal(queryKey));
			}
		}
		return proposals.toArray(new IContentProposal[proposals.size()]);
	}
	
	/**
	 * Gets all supported language kinds for the given {@code project}.
	 */
	private EnumSet<LanguageKind> getLanguageKinds(IProject project) {
		EnumSet<LanguageKind> result = EnumSet.noneOf(LanguageKind.class);
		try {
			EnumSet<LanguageKind> allLanguageKinds = SymbolQueryKey.getAllSupportedLanguageKinds();
			for(LanguageKind languageKind : allLanguageKinds) {
				if(project.hasNature(languageKind.NATURE_ID)) {
					result.add(languageKind);
				}
			}
			return result;
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

}
