package ro.evvono.dvt.symbolcollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Singleton entry point; it never throws, since any exception is logged and turned into an empty
 * list.
 */
public enum DVTSymbolCollector {
	
	INSTANCE;

	/**
	 * Collects the prerequisites using the specified request.
	 * 
	 * If the query as described by {@link ISymbolCollectorRequest#getQuery()}
	 * specifies a {@link SymbolQueryKey} then makes the query only on that kind of symbol. Otherwise, will query
	 * the request's default symbol kinds.
	 * 
	 * @param request the request; if null or canceled, nothing is collected
	 * @return a list of prerequisites that match the query
	 */
	public List<ISymbolCollectorPrerequisite> collectSymbolsPrerequisites(ISymbolCollectorRequest request) {
		try {
			List<ISymbolCollectorPrerequisite> allPrerequisites = new ArrayList<ISymbolCollectorPrerequisite>(); 
			if (request == null || request.isCanceled()) {
				return allPrerequisites;
			}
			
			// Built once per request and shared by all symbol kinds, so the parsed query key and
			// pattern are reused.
			SymbolCollectorConfigurator configurator = new SymbolCollectorConfigurator(request);
			
			// look for symbol kind by querying a specific SymbolQueryKey.
			DVTSymbolKind[] symbolKinds = getSymbolKinds(configurator);
			// A query key that names a kind wins over the request's defaults; null or empty kinds
			// yield no results.
			if (symbolKinds == null || symbolKinds.length == 0) {
				return allPrerequisites;
			}

			for (DVTSymbolKind symbolKind : symbolKinds) {
				if (symbolKind == null) {
					continue;
				}
				
				// Cancellation drops everything gathered so far, not just the remaining kinds.
				if (request.isCanceled()) {
					return Collections.emptyList();
				}
				
				// The symbol limit applies per kind: each kind starts again from zero, so with a
				// limit of 100 and three kinds up to 300 symbols may come back.
				configurator.resetSymbolCount();
				List<ISymbolCollectorPrerequisite> prerequisites = collectPrerequisites(symbolKind, configurator);
				if (prerequisites == null || prerequisites.isEmpty()) {
					continue;
				}
				
				allPrerequisites.addAll(prerequisites);
			}
			
			return allPrerequisites;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}
	
	private List<ISymbolCollectorPrerequisite> collectPrerequisites(DVTSymbolKind symbolKind, SymbolCollectorConfigurator configurator) {
		
		if (symbolKind == null || configurator == null || configurator.shouldStopCollecting()) {
			return Collections.emptyList();
		}
		
		List<ISymbolCollectorPrerequisite> result = new ArrayList<ISymbolCollectorPrerequisite>();
		
		for (ISymbolCollectorContributor contributor : symbolKind.getLanguageContributors()) {
			// Checked before each contributor, so once the limit or cancellation is reached the
			// remaining contributors are skipped and the partial result is kept.
			if (configurator.shouldStopCollecting()) {
				return result;
			}
			
			List<ISymbolCollectorPrerequisite> prerequisites = contributor.getSymbolsPrerequisites(configurator);
			if (prerequisites == null) {
				continue;
			}
			
			result.addAll(prerequisites);
		}
		
		return result;
	}
	
	private DVTSymbolKind[] getSymbolKinds(SymbolCollectorConfigurator configurator) {
		
		if (configurator == null) {
			return null;
		}
		
		DVTSymbolKind symbolKind = SymbolQueryKey.getSymbolKind(configurator.getQueryKey());
		if (symbolKind != null) {
			return new DVTSymbolKind[] { symbolKind };
		}
		return configurator.getDefaultSymbolKinds();
	}

}
