/*
 * Collects element types in a hash set alongside a match flag. Duplicates collapse because
 * ElementType defines value equality.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.HashSet;
import java.util.Set;

public class ElementTypeSet {
	boolean fMatch;
	private HashSet<ElementType> fElementTypes;

	public ElementTypeSet() {
		fElementTypes = new HashSet<>();
	}

	public boolean isMatch() {
		return fMatch;
	}

	public void setMatch(boolean match) {
		fMatch = match;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<ElementType> getElementTypes() {
		return fElementTypes;
	}

	public void addElementType(ElementType elementType) {
		fElementTypes.add(elementType);
	}

	/**
	 * Adds one ElementType for the given name in each of the seven ElementTypeLanguage constants.
	 * Repeating the call with the same name adds nothing new. A language later added to the enum
	 * is not covered unless it is added here.
	 */
	public void addAllLanguagesElementType(ElementType.ElementTypeName elementTypeName) {
		ElementType eElementType = new ElementType(elementTypeName, ElementType.ElementTypeLanguage.E);
		ElementType svElementType = new ElementType(elementTypeName, ElementType.ElementTypeLanguage.SV);
		ElementType vhdlElementType = new ElementType(elementTypeName, ElementType.ElementTypeLanguage.VHDL);
		ElementType pssElementType = new ElementType(elementTypeName, ElementType.ElementTypeLanguage.PSS);
		ElementType slnElementType = new ElementType(elementTypeName, ElementType.ElementTypeLanguage.SLN);
		ElementType msdlElementType = new ElementType(elementTypeName, ElementType.ElementTypeLanguage.MSDL);
		ElementType cppElementType = new ElementType(elementTypeName, ElementType.ElementTypeLanguage.CPP);

		fElementTypes.add(eElementType);
		fElementTypes.add(svElementType);
		fElementTypes.add(vhdlElementType);
		fElementTypes.add(pssElementType);
		fElementTypes.add(slnElementType);
		fElementTypes.add(msdlElementType);
		fElementTypes.add(cppElementType);
	}
}
