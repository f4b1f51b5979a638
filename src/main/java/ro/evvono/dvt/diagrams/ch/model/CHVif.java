/*
 * Models a virtual interface as a port of kind INTERFACE with direction NONE and no type, so its
 * sanitized type comes from the SV type alone.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.regex.Matcher;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;

public class CHVif extends CHPort {

	public CHVif(String path, String name, String svType, CHUVMComponent parent, IProject project, LanguageKind lang) {
		// for vifs, the type is always null, because the SVType of the port is used
		super(path, name, null, svType, Kind.INTERFACE, DirectionKind.NONE, parent, project, lang);
	}
	
	@Override
	public CHPort getCopy(CHContainer parent, String newPath) {
		// Returns null for any parent other than a CHUVMComponent.
		if (!(parent instanceof CHUVMComponent)) {
			return null;
		}
		
		// This overload copies only interp mode; relevance, visibility and parameters keep their
		// defaults, unlike the overload below.
		CHVif copy = new CHVif(newPath, getName(), getSVType(), (CHUVMComponent)parent, getProject(), getLanguageKind());
		copy.setInterpMode(isInterpMode());
		
		return copy;
	}
	
	@Override
	public CHPort getCopy(CHContainer parent) {
		if (!(parent instanceof CHUVMComponent)) {
			return null;
		}
		
		CHVif copy = new CHVif(getPath(), getName(), getSVType(), (CHUVMComponent)parent, getProject(), getLanguageKind());
		copy.setInterpMode(isInterpMode());
		copy.setIsRelevant(isRelevant());
		copy.setVisible(isVisible());
		copy.setParameters(getParameters().getCopy());
		
		return copy;
	}
	
	@Override
	public String getSanitizedType(LanguageKind lang, boolean acceptName) {
		// Without an SV type the name stands in when acceptName is set; otherwise null.
		if (getSVType() == null) {
			return acceptName ? getName() : null;
		}
		
		Matcher m = TYPE_PATTERN.matcher(getSVType());
		if (!m.matches()) {
			// An SV type that TYPE_PATTERN does not match is returned whole; a match returns its
			// first group.
			return getSVType();
		} 
		
		return m.group(1);
	}
	
}
