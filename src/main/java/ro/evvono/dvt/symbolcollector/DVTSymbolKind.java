/*
 * Defines the symbol kinds, each tied to a contributor interface. Creating a constant builds a
 * label provider for that interface with the "default-tree" setting. It also fetches every
 * registered contributor that implements the interface. The collector walks each kind's
 * contributors, and pattern matching uses of() to classify a prerequisite and then the kind's
 * label provider to get its text.
 */
package ro.evvono.dvt.symbolcollector;

import java.util.List;

import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.macros.IMacrosViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.types.ITypesViewContributor;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * This enum glues the concepts of {@link IDVTViewContributor}s, to {@link DVTLabelProviderProxy}. For each {@link DVTSymbolKind}
 * there is a concrete implementation of {@link IDVTViewContributor}s and a label provider.
 * 
 */
public enum DVTSymbolKind {
	
	TYPE(ITypesViewContributor.class),
	MACRO(IMacrosViewContributor.class),
	COMPILED_FILE(ICompileOrderViewContributor.class);

	private DVTLabelProviderProxy<? extends ISymbolCollectorContributor> labelProvider;
	private List<? extends ISymbolCollectorContributor> languageContributors;
	
	private DVTSymbolKind(Class <? extends ISymbolCollectorContributor> contributorClass) {
		
		labelProvider = new DVTLabelProviderProxy<>(contributorClass, "default-tree");
		// The lookup runs once, when the enum constants are created, and the same list is reused
		// for every collection.
		languageContributors = DVTViewContributors.getInstance().getAllInstanceOf(contributorClass);
	}

	public DVTLabelProviderProxy <? extends IDVTViewContributor> getLabelProvider() {
		return labelProvider;
	}
	
	protected List<? extends ISymbolCollectorContributor> getLanguageContributors() {
		
		return languageContributors;
	}
	
	public static DVTSymbolKind of(ISymbolCollectorPrerequisite prerequisite) {
		
		if (prerequisite == null) {
			return null;
		}
		
		// The macro check comes before the wrapper check, so a macro info is MACRO even if it is
		// also a wrapper.
		if (prerequisite instanceof IMacroInfo) {
			return MACRO;
		}
		
		// A prerequisite that is neither a macro info nor a wrapper gets null, which makes
		// symbolMatchesQueryPattern reject it.
		if (!(prerequisite instanceof IDVTElementWrapper)) {
			return null;
		}
		
		IDVTElementWrapper wrapper = (IDVTElementWrapper)prerequisite;
		Object wrappedElement = wrapper.getRfElement();
		
		// instanceof is false for null, so a wrapper with no wrapped element falls through to
		// TYPE.
		if (wrappedElement instanceof IDVTFileInstance || wrappedElement instanceof IRfFileDef) {
			return COMPILED_FILE;
		}
		
		return TYPE;
	}
	
}
