package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Unique holder for the quick query elements.
 * This type exists so the elements can be easy distinguished in a collection.
 */
public class QuickQueryElement {
	
	private final IDVTElementWrapper elementWrapper;
	
	protected QuickQueryElement(IDVTElementWrapper element) {
		elementWrapper = element;
	}
	
	/**
	 * Sets the full name label of the named element as the quick query extra info
	 * of the wrapped {@linkplain IDVTElementWrapper}.
	 * This method is called when similar elements are found in quick query.
	 */
	protected void setAdditionalInfo() {
		// A wrapper with no element, or a non-named element, gets no extra info.
		if(elementWrapper == null) {
			return;
		}
		IRfNamedElement namedElement = getNamedElement();
		if(namedElement == null) {
			return;
		}
		elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.QUICK_QUERY_EXTRA_INFO, 
				namedElement.getFullNameLabel());
	}
	
	/**
	 * Get named element from reflection model.
	 */
	private IRfNamedElement getNamedElement() {
		if(elementWrapper == null) {
			return null;
		}
		Object rfElement = elementWrapper.getRfElement();
		if(!(rfElement instanceof IRfNamedElement)) {
			return null;
		}
		return (IRfNamedElement) rfElement;
	}
	
	@Override
	public int hashCode() {
		// Hash uses the same label and kind name as equals, so equal elements land in one bucket.
		// Elements without a named element all hash to 0.
		IRfNamedElement namedElement = getNamedElement();
		if(namedElement == null) {
			return 0;
		}
		// The name always comes from the TYPE label provider, whatever the wrapped element's kind.
		String name = DVTSymbolKind.TYPE.getLabelProvider().getText(elementWrapper);
		String kind = namedElement.getKindName();
		return Objects.hash(name, kind);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		QuickQueryElement other = (QuickQueryElement) obj;
		String name = DVTSymbolKind.TYPE.getLabelProvider().getText(elementWrapper);
		String otherName = DVTSymbolKind.TYPE.getLabelProvider().getText(other.elementWrapper);
		if(!Objects.equals(name, otherName)) {
			return false;
		}
		IRfNamedElement namedElement = getNamedElement();
		IRfNamedElement otherNamedElement = other.getNamedElement();
		// After the names match, two missing named elements count as equal, but only one missing
		// does not.
		if(namedElement == otherNamedElement) {
			return true;
		}
		if(namedElement == null || otherNamedElement == null) {
			return false;
		}
		return Objects.equals(namedElement.getKindName(), otherNamedElement.getKindName());
	}

}
