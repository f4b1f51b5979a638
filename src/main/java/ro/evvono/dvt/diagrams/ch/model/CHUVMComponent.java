/*
 * Models a UVM component node in the hierarchy diagram, carrying its project, language and lazily
 * resolved navigation markers. computeNames and computeTypes fill the hierarchy name and type
 * lists once from the parent chain, or in a shorter form for E and SLN. getInstanceMarker passes
 * whatever lists are present to VHViewUtils and keeps a non-null result. getCopy carries these
 * lists and markers over to a new node under a given parent.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

public class CHUVMComponent extends CHContainer implements IRfVHBreadcrumbElement{

	private String problemLabel;
	private IProject project;
	private LanguageKind lang;
	private String topInstanceType;
	private GoToInfo	instanceMarker;
	private GoToInfo	typeMarker;
	private int 	depth;
	/** Custom names for hierarchy */
	private List<String> names;
	/** Custom types for hierarchy */
	private List<String> types;

	public CHUVMComponent(String path, String name, String type, String svType, CHContainer parent, LanguageKind lang, String topInstanceType, IProject project, IDVTElementWrapper element) {
		super(path, name, type, svType, parent, element);
		this.project = project;
		this.lang = lang;
		this.topInstanceType = topInstanceType;
	}	
	
	public CHUVMComponent getCopy(CHContainer parent) {
		// The wrapper and the names and types lists are passed by reference; if the original lists
		// were null, the copy receives a non-null empty list, so computeNames and computeTypes on
		// the copy return at once.
		CHUVMComponent copy = new CHUVMComponent(getPath(), getName(), getType(), getSVType(), parent, lang, getTopInstanceType(), project, wrapper);
		
		copy.setNames(getNames());
		copy.setTypes(getTypes());
		copy.setInterpMode(isInterpMode());
		copy.setVisible(isVisible());
		copy.setProblemLabel(problemDetected());
		copy.setDepth(getDepth());
		// Markers already resolved on the original are reused, so the copy needs no new lookup.
		copy.setTypeMarker(typeMarker);
		copy.setInstanceMarker(instanceMarker);
		copy.setExpanded(isExpanded());
		copy.setIsRelevant(isRelevant());
		copy.setParameters(getParameters().getCopy());
		// Set only when true, since no call here clears the flag.
		if(isConnected()){
			copy.setIsConnected();
		}
		
		return copy;
	}
	
	public GoToInfo getTypeMarker() {
		// Resolved lazily from the sanitized type; without a project no lookup happens, and a null
		// lookup result is retried on the next call.
		if (project != null && typeMarker == null) {
			typeMarker = VHViewUtils.getTypeMarker(getSanitizedType(lang, true), lang, project);
			return typeMarker;
		} else {
			return typeMarker;
		}
	}

	public GoToInfo getInstanceMarker() {
	
		if (project != null && instanceMarker == null) {
			// First looks up the instance by hierarchy names and types; if that fails, falls back
			// to the create-call location of the wrapped element when it is an IXXVMComponent.
			instanceMarker = VHViewUtils.getInstanceMarker(getNames(), getTypes(), lang, project);
			if(instanceMarker!=null)
				return instanceMarker;
			// Returns null without caching, so later calls try the lookup again.
			if (wrapper == null) {
				return null;
			}
			
			Object elem = wrapper.getRfElement();
			
			instanceMarker = elem instanceof IXXVMComponent ?
					((IXXVMComponent) elem).getCreateCallGoToInfo() : null;
					
			return instanceMarker;
		}
	
		return instanceMarker;
	}


	@Override
	public GoToInfo getInspectViewMarker() {
		// in this case we want either the instance marker or the type marker, whichever is available
		return getInstanceMarker() != null ? getInstanceMarker() : getTypeMarker();
	}

	
	public void setDepth(int depth){
		this.depth =depth;
	}
	@Override
	public int getDepth(){
		return depth;
	}
	
	public List<String> getNames() {
		return names != null ? names : Collections.<String>emptyList();
	}
	
	public List<String> getTypes() {
		return types != null ? types : Collections.<String>emptyList();
	}
	
	public void setNames(List<String> names) {
		this.names = names;
	}
	
	public void setTypes(List<String> types) {
		this.types = types;
	} 
	
	public void computeNames() {
		if (names != null) return;
		
		names = new ArrayList<>();
		
		CHObject parent = this;
		String temp;
		// For E only the node's own name is kept, cut at the first '[' when it holds "[]", so
		// "mons[]" becomes "mons"; other languages list names from the root down.
		if (lang != LanguageKind.E ) {
			do {
				names.add(parent.getName());
				parent = parent.getParent();
			} while (parent != null && lang != LanguageKind.E);
			Collections.reverse(names);
		}
		else {
			temp = parent.getName();
			if (temp.contains("[]"))
				temp = temp.substring(0, temp.indexOf('[') );
			names.add(temp);
		}
	}

	public void computeTypes() {
		
		if (types != null) return;
		
		types = new ArrayList<>();
		
		CHObject parent = this;
		// E and SLN get exactly two entries: the parent's type (or the top instance type when
		// there is no parent, or an empty string if neither exists), then the node's own type,
		// e.g. ["env", "agent"].
		if (lang != LanguageKind.E && lang != LanguageKind.SLN) {
			do {
				types.add(parent.getSanitizedType(lang, true));
				parent = parent.getParent();
			} while (parent != null);
			Collections.reverse(types);
		}
		else {
			String parentType = "";
			if(getParent()!=null){
				parentType =getParent().getSanitizedType(lang, true);	
			}
			else if(getTopInstanceType()!=null){
				parentType = getTopInstanceType();
			}
			types.add(parentType);
			types.add(getSanitizedType(lang, true));
		}
	}
	
	public String problemDetected(){
		return problemLabel;
	}

	public void setProblemLabel(String name){
		this.problemLabel = name;
	}
	
	public LanguageKind getLanguageKind() {
		return lang;
	}
	
	/**
	 * CHUVMComponents share the same name space as their named elements
	 */
	@Override
	public IRfScopeElement getEnclosingScope() {
		IRfNamedElement namedElement = getNamedElement();
		if (namedElement == null) {
			return null;
		}
		
		return namedElement.getEnclosingScope();
	}

	public String getTopInstanceType() {
		return topInstanceType;
	}
	
	public void setTypeMarker(GoToInfo typeMarker) {
		this.typeMarker = typeMarker;
	}
	
	public void setInstanceMarker(GoToInfo instanceMarker) {
		this.instanceMarker = instanceMarker;
	}
}
