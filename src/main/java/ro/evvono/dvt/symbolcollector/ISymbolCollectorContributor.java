package ro.evvono.dvt.symbolcollector;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;

/**
 * This interface defines the behavior for a views contributor that is able to provide prerequisites
 * for symbols. Also sets some additional needed behavior.
 * 
 */
public interface ISymbolCollectorContributor extends IDVTViewContributor {

	/**
	 * Called to get a list with symbol prerequisites.
	 * 
	 * The symbol label is obtained through the label provider of the corresponding {@link DVTSymbolKind}.
	 * 
	 * @param configurator the SymbolCollectorConfigurator built from an ISymbolCollectorRequest
	 * 
	 * @return the prerequisites which will further be used to fill the symbols' additional information.
	 */
	List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator);

	/**
	 * Checks to see if the symbol prerequisite matches the active query.
	 * 
	 * @param symbolPrerequisite
	 * @param configurator the SymbolCollectorConfigurator built from an ISymbolCollectorRequest
	 * 
	 * @return true if the symbol should be collected; false otherwise
	 */
	boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite symbolPrerequisite,
			SymbolCollectorConfigurator configurator);

	/**
	 * Checks to see if the symbol prerequisite should be collected in the result list: collection
	 * must not be stopped, the symbol must match the query key and the query pattern, and the request
	 * must not ask to skip it.
	 * 
	 * @param symbolPrerequisite the prerequisite element that will be added in the result list
	 * @param configurator the SymbolCollectorConfigurator built from an ISymbolCollectorRequest
	 * 
	 * @return true if the symbol should be collected, false otherwise
	 */
	default boolean shouldCollectSymbol(ISymbolCollectorPrerequisite symbolPrerequisite,
			SymbolCollectorConfigurator configurator) {

		// Cheapest checks first: stop and key checks run before the label-based pattern match, and
		// the request's skip filter is asked last.
		if (symbolPrerequisite == null || configurator == null) {
			return false;
		}

		// Contributors must still call countNewSymbol for each collected symbol, otherwise this
		// limit check never trips.
		if (configurator.shouldStopCollecting()) {
			return false;
		}

		if (!symbolMatchesQueryKey(symbolPrerequisite, configurator)) {
			return false;
		}

		if (!symbolMatchesQueryPattern(symbolPrerequisite, configurator)) {
			return false;
		}
		
		if (configurator.shouldSkipSymbol(symbolPrerequisite)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Checks to see if the symbol's label, as given by the label provider of its {@link DVTSymbolKind},
	 * matches the query pattern (camel case or regex).
	 * 
	 * @param symbolPrerequisite the prerequisite element that will be added in the result
	 * @param configurator the SymbolCollectorConfigurator built from an ISymbolCollectorRequest
	 * 
	 * @return true if symbol's label matches query pattern, false otherwise
	 */
	default boolean symbolMatchesQueryPattern(ISymbolCollectorPrerequisite symbolPrerequisite,
			SymbolCollectorConfigurator configurator) {

		if (symbolPrerequisite == null || configurator == null) {
			return false;
		}

		// A prerequisite whose kind cannot be derived, or whose kind has no label provider, never
		// matches.
		DVTSymbolKind symbolKind = DVTSymbolKind.of(symbolPrerequisite);
		if (symbolKind == null) {
			return false;
		}

		ILabelProvider labelProvider = symbolKind.getLabelProvider();
		if (labelProvider == null) {
			return false;
		}

		// Matching is done on the displayed label, so changing a label provider changes which
		// symbols a query finds.
		return ViewsUtilsCommon.matchCamelCaseOrRegex(configurator.getQueryPatternMatcher(),
				labelProvider.getText(symbolPrerequisite));
	}
	
}
