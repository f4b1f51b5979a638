/*
 * Wraps a macro object for the macros view and hands it back unchanged from getRfElement, always
 * reporting the C++ language kind. It also carries an optional attribute-to-value map, which is
 * created on the first setAdditionalInfo call.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;

public class CDTMacroWrapper {

	/**
	 * Additional information types
	 */
	public static enum Attribute {		
		
		CDT_MACRO_EXPANSION,
		
	}
	
	protected Map<Object,Object> fAdditionalInfo;
	private Object macroInfo;
	
	/**
	 * Default constructor
	 * @param macroTypeInfo
	 */
	public CDTMacroWrapper(final Object macroTypeInfo) {
		this.macroInfo = macroTypeInfo;
	}

	public <V> V getAdditionalInfo(final Object attribute) {
		V value = null;
		// Before any setAdditionalInfo call the map does not exist, so every lookup yields null.
		if (this.fAdditionalInfo == null) {
			value = null;
		} else {
			// The cast is unchecked, so a caller that asks for the wrong type fails only when it
			// uses the returned value.
			value = (V) this.fAdditionalInfo.get(attribute);
		}
		return value;
	}

	public <T, V> void setAdditionalInfo(final T attribute, final V additionalInfo) {
		if (this.fAdditionalInfo == null) {
			this.fAdditionalInfo = new HashMap<Object, Object>();
		}
		this.fAdditionalInfo.put(attribute, additionalInfo);
	}
	
	public Object getRfElement() {
		return macroInfo;
	}
	
	public LanguageKind getLanguageKind() {
		return LanguageKind.CPP;
	}
	
}
