/*
 * Models a port on a UVM component: copies may only sit under a CHUVMComponent and get their
 * parent name and type lists computed right away, and getDataType pulls the transaction type out
 * of the SV type with one of two patterns.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;

public class CHUVMPort extends CHPort {

	/**
	 * Matches a parameterized type such as "uvm_analysis_port#(pkg::my_item)", capturing "my_item"
	 * without the scope; no spaces are allowed after "#(".
	 */
	private final static Pattern VLOG_PARAMETER_PATTERN = Pattern.compile("^[a-zA-Z_$][a-zA-Z\\d_$]*#\\((?:[a-zA-Z_$][a-zA-Z\\d_$]*::)?([a-zA-Z_$][a-zA-Z\\d_$]*)[,)].*");
	/**
	 * Group 2 is the text after the last " of " that follows an earlier " of ": "p of out of
	 * my_item" gives "my_item".
	 */
	private final static Pattern E_PARAMETER_PATTERN = Pattern.compile("^.*(\\sof\\s.*?)\\sof\\s(.*)");
	
	public CHUVMPort(String path, String name, String type, String svType, Kind kind, DirectionKind directionKind, CHUVMComponent parent, IProject project, LanguageKind lang) {
		super(path, name, type, svType, kind, directionKind, parent, project, lang);
	}
	
	@Override
	public CHPort getCopy(CHContainer parent) {
		if (!(parent instanceof CHUVMComponent)) {
			return null;
		}
		
		CHUVMPort copy = new CHUVMPort(getPath(), getName(), getType(), getSVType(), getKind(), getDirectionKind(), (CHUVMComponent)parent, getProject(), getLanguageKind());
		copy.setInterpMode(isInterpMode());
		copy.setIsRelevant(isRelevant());
		copy.setVisible(isVisible());
		// The copy's lists are null on construction, so these calls fill them from the new parent
		// chain.
		copy.computeParentsNames();
		copy.computeParentsTypes();
		copy.setParameters(getParameters().getCopy());
		
		return copy;
	}
	
	public String getDataType() {
		String portSVType = getSVType();
		if (portSVType ==  null) {
			return null;
		}
		
		Matcher matcher = VLOG_PARAMETER_PATTERN.matcher(portSVType);
		if (matcher.matches()) {
			return matcher.group(1);
		}
		
		matcher = E_PARAMETER_PATTERN.matcher(portSVType);
		if (matcher.matches()) {
			return matcher.group(2).trim();
		}
		
		return null;
	}
	
}
