package ro.evvono.dvt.ui.views.compileorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Base implementation for Compile order view contributors.
 */
public abstract class BaseCompileOrderViewContributor implements ICompileOrderViewContributor {

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator symbolConfigurator) {

		// The configurator built from the symbol configurator searches with one non-strict query
		// pattern, so the contributor's own filtering drives which elements come back.
		CompileOrderViewInput input = getInput(new CompileOrderViewInputConfigurator(symbolConfigurator));
		if (input == null) {
			return Collections.emptyList();
		}

		// Returns the input's own list; the copy below keeps callers from changing it.
		final List<IDVTElementWrapper> elements = input.getElements();

		if (elements == null || elements.isEmpty()) {
			return Collections.emptyList();
		}

		// Copied into a new list so the result has the prerequisite element type.
		return new ArrayList<>(elements);
	}

	/**
	 * Compile order does not take into account the query key.
	 */
	@Override
	public final boolean symbolMatchesQueryKey(final ISymbolCollectorPrerequisite symbolPrerequisite,
			final SymbolCollectorConfigurator configurator) {
		// Always true, so every element the input returns reaches the symbol collector regardless
		// of the query.
		return true;
	}

	/**
	 * Checks if a symbol can be collected and counts the files that are collected.
	 * If it can be added increments the collected symbols
	 */
	protected final boolean shouldAddFile(final ISymbolCollectorPrerequisite externalSymbolCollectorPrerequisite,
										  final CompileOrderViewInputConfigurator inputConfigurator) {
		// A null prerequisite or configurator is never added and never counted.
		if (externalSymbolCollectorPrerequisite == null || inputConfigurator == null) {
			return false;
		}

		// Outside symbol collection every file is shown and no symbol count is kept.
		if (!inputConfigurator.isCollectingSymbols()) {
			return true;
		}

		// A symbol rejected by the collector is neither added nor counted.
		if (!shouldCollectSymbol(externalSymbolCollectorPrerequisite, inputConfigurator.getSymbolConfigurator())) {
			return false;
		}

		inputConfigurator.countNewSymbol();
		return true;
	}

}
