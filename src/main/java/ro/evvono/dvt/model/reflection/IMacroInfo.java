package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;

/**
 * Top reflection element layer
 * dedicated to macros.
 *
 */
public interface IMacroInfo extends ISymbolCollectorPrerequisite {
	/**
	 * Getter.
	 *
	 * @return		This part of the object responsible with storing 
	 * 				macro semantic content as a collection of {@link StringReplace}.
	 */
	public IMacroText getMacroText();
	/**
	 * @return		If this macro have arguments, them are listed along macro name.
	 */
	public String getSignature(boolean isPrefix, boolean addReplacement);	
	/**
	 * Getter.
	 *
	 * @return	The structure of the semantic unit related to this macro.
	 */
	public IRfNamedElement getCategory();
	
	/**
	 * @return
	 * 		{@code true} when the macro is defined. <br> 
	 * 		{@code false} when the macro is therefore a sign (good enough for 
	 * content assist) that the macro is undefined.
	 */
	public boolean hasReplacement();
}
