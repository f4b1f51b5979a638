/*
 * A base for types-view contributors, which connects named model elements to labels, grouping and
 * symbol collection. The two label providers are fixed at construction and returned unchanged.
 * Elements are reached through IDVTElementWrapper, and only wrapped IRfNamedElement instances
 * count as named. Subclasses supply the view input and the kind lookups. Those kinds drive both
 * the Members-view grouping and the matching of symbols against a query key, where a typedef may
 * match through its own kind or through its translated type.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;

@SuppressWarnings("nls")
public abstract 
class BaseTypesViewContributor implements ITypesViewContributor {

	private IMembersLabelProvider fMembersLabelProvider;
	private DVTBaseLabelProvider fLabelProvider;
	
	protected BaseTypesViewContributor(DVTBaseLabelProvider typesViewLabelProvider,
										IMembersLabelProvider typesViewMembersLabelProvider) {
		fMembersLabelProvider = typesViewMembersLabelProvider;
		fLabelProvider = typesViewLabelProvider;
	}

	protected IRfNamedElement getNamedElement(Object dvtElementWrapper) {
		// Null unless the argument is a wrapper whose model element is named, so callers need only
		// one null check.
		if (!(dvtElementWrapper instanceof IDVTElementWrapper)) {
			return null;
		}
		if (!(((IDVTElementWrapper) dvtElementWrapper).getRfElement() instanceof IRfNamedElement)) {
			return null;
		}
		return (IRfNamedElement) ((IDVTElementWrapper) dvtElementWrapper).getRfElement();
	}

	@Override
	public String getComment(Object dvtElementWrapper) {
		// An element that is not named gets an empty comment rather than null.
		return getNamedElement(dvtElementWrapper) == null ?
					"" : getNamedElement(dvtElementWrapper).getComment();
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object dvtElementWrapper) {
		return fLabelProvider;
	}

	@Override
	public IMembersLabelProvider getMembersViewLabelProvider() {
		return fMembersLabelProvider;
	}

	@Override
	public Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
		// return comparator used for group display in Members view
		return (o1, o2) -> {
			// Orders by the ordinal of each element's kind as given by the subclass's getKind, so
			// groups follow the kind enum order.
			if(o1.getRfElement() instanceof IRfNamedElement && o2.getRfElement() instanceof IRfNamedElement) {
				IRfNamedElement ne1 = (IRfNamedElement)o1.getRfElement();
				IRfNamedElement ne2 = (IRfNamedElement)o2.getRfElement();
				//types of different kinds
				return (getKind(ne1)).ordinal() - (getKind(ne2)).ordinal();
			} else if(o1.getRfElement() instanceof IRfNamedElement) {
				// Named elements sort after unnamed ones, and two unnamed elements compare as
				// equal.
				return 1;
			} else if(o2.getRfElement() instanceof IRfNamedElement) {
				return -1;
			} else { 
				return 0;
			}
		};
	}

	/**
	 * Returns the symbols used in the content provider of the types view
	 */
	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator symbolConfigurator) {
		// A fresh input configurator wraps the symbol configurator. A null input or an empty
		// element list gives an empty list, and otherwise the elements are copied into a new list.
		TypesViewInput input = getInput(new TypesViewInputConfigurator(symbolConfigurator));
		if (input == null) {
			return Collections.emptyList();
		}
		
		List<IDVTElementWrapper> elements = input.getElements();
		if (elements == null || elements.isEmpty()) {
			return Collections.emptyList();
		}
		return new ArrayList<>(elements);
	}
	/**
	 * Similar to shouldCollectSymbol but also counts the symbols.
	 */
	protected final boolean shouldAddType(IDVTElementWrapper wrapper, TypesViewInputConfigurator configurator) {
		if (wrapper == null || configurator == null) {
			return false;
		}
		
		// When the configurator is not collecting symbols, every non-null wrapper is accepted and
		// nothing is counted.
		if (!configurator.isCollectingSymbols()) {
			return true;
		}
		
		if (!shouldCollectSymbol(wrapper, configurator.getSymbolConfigurator())) {
			return false; 
		} 
		
		// A symbol is counted only after shouldCollectSymbol accepts it.
		configurator.countNewSymbol();
		return true; 
	}

	@Override
	public boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite symbolPrerequisite,
	        SymbolCollectorConfigurator configurator) {

		if (!(symbolPrerequisite instanceof IDVTElementWrapper)
		        	|| configurator == null) {
			return false;
		}
		
		final String queryKey = configurator.getQueryKey();
		// An empty query key accepts every wrapper, even one whose element is not named.
		if (queryKey.isEmpty()) {
			return true;
		}
		/*
		 * most symbols may be accepted. No type would be ignored.
		 */
		if (SymbolQueryKey.TYPE.isEqualTo(queryKey)) {
			return true;
		}
		final Object element = ((IDVTElementWrapper) symbolPrerequisite).getRfElement();
		if (!(element instanceof IRfNamedElement)) {
			return false;
		}
		
		IRfNamedElement namedElement = (IRfNamedElement) element;
		if (namedElement instanceof IRfTypeAliasElement) {
			// A typedef that has no kind is rejected before any matching.
			IRfKind rfKind = getKind(namedElement);
			if (rfKind == null) {
				return false;
			}
			
			/*
			 *  if the symbol is a typedef, check if its kind is accepted by the query key
			 */
			if  (SymbolQueryKey.symbolMatchesQueryKey(rfKind.getName(), queryKey)) {
				return true;
			}
			
			// get the translated element for the typedef
			namedElement = ((IRfTypeAliasElement)namedElement).getTranslatedType();
			if (namedElement == null) {
				return false;
			}
		}
		
		return SymbolQueryKey.symbolMatchesQueryKey(namedElement.getKindName(), queryKey);
	}

	public abstract IRfKind getKind(String kindName);

	protected abstract IRfKind getKind(IRfNamedElement namedElement);
}
