/*
 * Builds the Select Top menu entries, grouped by language. While parsing is in progress, or while
 * the XVM factory is being set up for a project with the Vlog nature, it returns only a "..."
 * placeholder, so later calls produce the real list. Serialized tops come from the X contributors
 * registered for the hierarchy view, and static tops come from the view contributors. Both are
 * gathered into one pair per language, with the serialized list as key and the static list as
 * value. Duplicates are then marked, and each language gets its serialized entries followed by its
 * static entries.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.XContributors;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.utils.DVTPair;

public class SelectTopMenu extends AbstractSelectTopMenu {

	public SelectTopMenu(IProject iproject) {
		super(iproject);
	}

	@Override
	public Map<LanguageKind, List<ActionContributionItem>> getTopItemsByProvider() {

		if (BuildStateProvider.getInstance().getBuildState() == BuildState.PARSING)
			return getDummyNodeItem("...");

		Map<LanguageKind, List<ActionContributionItem>> results = new LinkedHashMap<LanguageKind, List<ActionContributionItem>>();
		Map<LanguageKind, DVTPair<List<HistoryItem>, List<HistoryItem>>> allLangHistoryItems = new LinkedHashMap<LanguageKind, DVTPair<List<HistoryItem>, List<HistoryItem>>>();

		// Starts the factory setup and answers with the placeholder, and keeps doing so until
		// isXVMFactoryInitDone reports true.
		if (rfProject.hasNature("ro.evvono.vlogdt.VlogNature") && !rfProject.isXVMFactoryInitDone()) {
			rfProject.initXvmFactory();
			return getDummyNodeItem("...");
		}

		List<IXContributor> xContributors = XContributors.getAnyXContributor("ro.evvono.dvt.ui.views.VerificationHierarchyView");
		for (IXContributor contributor : xContributors) {
			// Contributors of other types are logged and skipped.
			if (!(contributor instanceof IVHViewContributor)) {
				DVTLogger.INSTANCE.logError("Unknown view contributor received " + contributor);
				continue;
			}
			List<HistoryItem> serializedTops = ((IVHViewContributor) contributor).getTops(project);

			// Languages with no serialized tops are not added here, although they can still be
			// added by the static pass below.
			if (serializedTops == null || serializedTops.isEmpty())
				continue;

			List<HistoryItem> currentLanguageSerializedHistoryItems = new ArrayList<HistoryItem>();
			final DVTPair<List<HistoryItem>, List<HistoryItem>> serializedHistoryItems = new DVTPair<>(
					currentLanguageSerializedHistoryItems, new ArrayList<>());

			for (HistoryItem historyItem : serializedTops) {
				currentLanguageSerializedHistoryItems.add(historyItem.copy(false, true));
			}
			// If two contributors report the same language, the later put replaces the earlier
			// pair.
			allLangHistoryItems.put(contributor.getLanguageKind(), serializedHistoryItems);
		}

		final List<IVHViewContributor> contributors = DVTViewContributors.getInstance()
				.getAllInstanceOf(IVHViewContributor.class);

		for (IVHViewContributor contributor : contributors) {
			DVTPair<List<HistoryItem>, List<HistoryItem>> currLangHistoryItems = allLangHistoryItems
					.get(contributor.getLanguageKind());
			// A language known only to view contributors starts with an empty serialized list.
			if (currLangHistoryItems == null)
				currLangHistoryItems = new DVTPair<List<HistoryItem>, List<HistoryItem>>(new ArrayList<>(),
						new ArrayList<>());

			List<HistoryItem> staticTops = contributor.getTops(project);
			// Skipped before the put, so a language with no static tops is kept only if the first
			// pass added it, and then its static list is empty.
			if (staticTops == null || staticTops.isEmpty()) {
				continue;
			}

			List<HistoryItem> allStaticHistoryItems = currLangHistoryItems.getValue();
			allStaticHistoryItems.addAll(staticTops);

			allLangHistoryItems.put(contributor.getLanguageKind(), currLangHistoryItems);
		}

		// A LinkedHashMap keeps languages in the order they were first added, and the menu groups
		// follow that order.
		for (Map.Entry<LanguageKind, DVTPair<List<HistoryItem>, List<HistoryItem>>> historyItemsByLang : allLangHistoryItems
				.entrySet()) {
			LanguageKind language = historyItemsByLang.getKey();
			DVTPair<List<HistoryItem>, List<HistoryItem>> currLangHistoryItems = historyItemsByLang.getValue();

			List<ActionContributionItem> allItemsCurrLanguage = new ArrayList<ActionContributionItem>();
			List<HistoryItem> serializedHistoryItems = currLangHistoryItems.getKey();
			List<HistoryItem> staticHistoryItems = currLangHistoryItems.getValue();

			// Marking has to happen before the actions are built, so that each action receives
			// items that are already flagged.
			SelectVHTopMenuUtils.INSTANCE.markXVMAlreadyRegisteredItems(serializedHistoryItems, staticHistoryItems);

			for (final HistoryItem serializedHistoryItem : serializedHistoryItems) {
				allItemsCurrLanguage.add(new ActionContributionItem(
						new VerificationHierarchyActions.SelectTopUVMElabItemAction(serializedHistoryItem,
								topLabelProvider)));
			}

			for (final HistoryItem staticHistoryItem : staticHistoryItems) {
				allItemsCurrLanguage.add(new ActionContributionItem(
						new VerificationHierarchyActions.SelectTopItemAction(staticHistoryItem, topLabelProvider)));
			}

			results.put(language, allItemsCurrLanguage);
		}

		return results;
	}

	@Override
	protected UVMRuntimeSettings getUVMElabInfo() {
		return uvmElabInfo;
	}
}
