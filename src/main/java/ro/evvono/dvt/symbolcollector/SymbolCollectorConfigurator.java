package ro.evvono.dvt.symbolcollector;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Per-request state: the parsed query and a mutable count of symbols taken for the current kind;
 * it is not synchronized.
 */
public class SymbolCollectorConfigurator {

	private final String queryKey;
	private final StringMatcher queryPatternMatcher;
	private final ISymbolCollectorRequest request;
	
	private int symbolCount;
	
	protected SymbolCollectorConfigurator(ISymbolCollectorRequest request) {
		// The request must not be null here, even though later methods guard against a null
		// request.
		SymbolQueryWrapper queryWrapper = SymbolQueryUtils.processQuery(request.getQuery());
		
		this.queryKey = queryWrapper.getQueryKey();
		this.queryPatternMatcher = queryWrapper.getQueryPatternMatcher();
		this.request = request;
		this.symbolCount = 0;
	}
	
	/**
	 * Static and shared by all configurators; it reports no filtering and empty search segments
	 * and strictness.
	 */
	private static IRfFilterableTreeAccessor DUMMY_VIEW = new IRfFilterableTreeAccessor() {

		@Override
		public boolean isFiltered() {
			
			return false;
		}

		@Override
		public UpdateJob getUpdateJob() {

			return null;
		}

		@Override
		public boolean[] getTreeSearchStrictness() {
			return ViewsUtils.EMPTY_SEARCH_STRICTNESS;
		}

		@Override
		public StringMatcher[] getTreeSearchSegments() {
			return ViewsUtils.EMPTY_SEARCH_SEGMENTS;
		}

		@Override
		public String getTreeSearchPort() {
			return null;
		}

		@Override
		public ILabelProvider getTreeLabelProvider() {
			
			return null;
		}

		@Override
		public List<String> getMemberNames(IDVTElementWrapper node) {
			return null;
		}
	};
	
	public boolean shouldStopCollecting() {
		// Cancellation is checked before the count, so a canceled request stops even below the
		// limit.
		if (isSymbolCollectionCanceled()) {
			return true;
		}
		
		// Uses >=, so with a limit of 5 collection stops once the fifth symbol is counted.
		if (symbolCount >= request.getMaxSymbolsPerCategory()) {
			return true;
		}
		
		return false;
	}
	
	public boolean isSymbolCollectionCanceled() {
		
		// A missing request counts as canceled.
		if (request != null && !request.isCanceled()) {
			return false;
		}
		
		return true;
	}
	
	public void countNewSymbol() {
		symbolCount++;
	}
	
	protected DVTSymbolKind[] getDefaultSymbolKinds() {
		
		if (request == null) {
			return null;
		}
		
		return request.getDefaultSymbolKinds();
	}
	
	public IProject getProject() {
		
		if (request == null) {
			return null;
		}
		
		return request.getProject();
	}
	
	public StringMatcher getQueryPatternMatcher() {
		
		return queryPatternMatcher;
	}
	
	public String getQueryKey() {
		
		return queryKey;
	}
	
	protected void resetSymbolCount() {
		
		symbolCount = 0;
	}
	
	protected IRfFilterableTreeAccessor getView() {

		// DUMMY_VIEW is used as a workaround to prevent possible NullPointerExceptions in the language specific code
		return DUMMY_VIEW;
	}
	
	/**
	 * Signals that symbols should be sorted by category.
	 * 
	 * @return true if sorted, false otherwise.
	 */
	protected boolean sortByCategory() {
		
		if (request == null) {
			return false;
		}
		
		return request.sortByCategory();
	}
	
	/**
	 * Signals that contributors should not take into account content filters. Check {@link #getView()} for
	 * further information.
	 * 
	 * @return false if filters should be applied, and true if they should be ignored.
	 */
	public boolean ignoreContentFilters() {
		
		if (request == null) {
			return false;
		}
		
		return request.ignoreContentFilters();
	}
	
	/**
	 * Signals that the symbol collectors should / should not collect the symbol represented by the {@code symbolPrerequisite}.
	 * <p>
	 * When {@code true} is returned, a symbol is not added in the result list.
	 * 
	 * @param symbolPrerequisite the prerequisite element that will be added in the result list
	 * 
	 * @return true if symbol should be ignored and not collected, false otherwise
	 */
	protected boolean shouldSkipSymbol(ISymbolCollectorPrerequisite symbolPrerequisite) {
		
		if (request == null) {
			return false;
		}
		
		return request.shouldSkipSymbol(symbolPrerequisite);
	}
	
}
