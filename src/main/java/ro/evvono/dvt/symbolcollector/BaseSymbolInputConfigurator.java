/*
 * Wraps an optional SymbolCollectorConfigurator so that subclasses can ask about symbol collection
 * whether or not one is present. Each accessor forwards to the configurator when it is set.
 * Otherwise it returns a neutral value (false, null or an empty string) or does nothing. The
 * no-argument constructor leaves it null, which means not collecting.
 */
package ro.evvono.dvt.symbolcollector;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class BaseSymbolInputConfigurator {

	/**
	 * Null exactly when the no-argument constructor was used; being final, the collecting mode
	 * cannot change after construction.
	 */
	private final SymbolCollectorConfigurator configurator;
	
	/**
	 * Should be used when symbol collector configuration is not needed.
	 */
	protected BaseSymbolInputConfigurator() {
		this.configurator = null;
	}
	
	/**
	 * Initialize using a SymbolCollectorConfigurator.
	 * 
	 * Should be used in symbol collection mode.
	 * 
	 * @param configurator
	 */
	protected BaseSymbolInputConfigurator(SymbolCollectorConfigurator configurator) {
		
		this.configurator = configurator;
	}
	
	public final SymbolCollectorConfigurator getSymbolConfigurator() {
		
		return configurator;
	}
	
	public final boolean isCollectingSymbols() {
		
		if (configurator != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Without a configurator this never asks to stop. With one it stops on cancel, or once the
	 * count reaches the request's per-category maximum; with a maximum of 50 it turns true after
	 * the 50th countNewSymbol.
	 */
	public final boolean shouldStopCollecting() {
		
		if (configurator == null) {
			return false;
		}
		
		return configurator.shouldStopCollecting();
	}
	
	protected final boolean isSymbolCollectionCanceled() {
		
		if (configurator == null) {
			return false;
		}
		
		return configurator.isSymbolCollectionCanceled();
	}
	
	protected final StringMatcher getQueryPatternMatcher() {
		
		if (configurator == null) {
			return null;
		}
		
		return configurator.getQueryPatternMatcher();
	}
	
	/**
	 * Gives an empty string rather than null, so callers can compare it without a null check.
	 */
	public final String getQueryKey() {
		
		if (configurator == null) {
			return "";
		}
		
		return configurator.getQueryKey();
	}
	
	protected IProject getProject() {
		
		if (configurator == null) {
			return null;
		}

		return configurator.getProject();
	}
	
	protected IRfFilterableTreeAccessor getView() {
		
		if (configurator == null) {
			return null;
		}
		
		return configurator.getView();
	}

	protected final boolean sortByCategory() {
		
		if (configurator == null) {
			return false;
		}
		
		return configurator.sortByCategory();
	}
	
	public final boolean ignoreContentFilters() {
		
		if (configurator == null) {
			return false;
		}
		
		return configurator.ignoreContentFilters();
	}
	
	/**
	 * Does nothing outside collection mode; otherwise it raises the count that
	 * shouldStopCollecting compares against the maximum.
	 */
	public final void countNewSymbol() {
		
		if (configurator == null) {
			return;
		}
		
		configurator.countNewSymbol();
	}
	
}
