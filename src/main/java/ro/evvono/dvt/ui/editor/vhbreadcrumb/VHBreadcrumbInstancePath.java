/*
 * Represents one instance path as a top element plus an ordered list of elements below it, the
 * last of which is the leaf. The path can be rendered as an ElementPath or as a dotted name.
 * Equality compares the dotted names, while hashCode combines the list and top.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.List;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

public class VHBreadcrumbInstancePath  {

	/**
	 * Elements below top in order; the last one is the leaf. The list is stored as given, without
	 * a copy.
	 */
	private List<IRfVHBreadcrumbElement> paths;
	private IRfVHBreadcrumbElement top;
	
	public VHBreadcrumbInstancePath(List<IRfVHBreadcrumbElement> resultPath, IRfVHBreadcrumbElement namedElement) {
		this.top = namedElement;
		this.paths = resultPath;
	}

	/**
	 * Returns null for an empty list even though top is still set; getInstance falls back to top
	 * instead.
	 */
	public IRfVHBreadcrumbElement getLeaf() {
		if(paths.isEmpty())
			return null;
		return paths.get(paths.size() -1);
	}
	
	public IRfVHBreadcrumbElement getTop() {
		return top;
	}
	
	public List<IRfVHBreadcrumbElement> getPath() {
		return paths;
	}
	
	public ElementPath getInstancePath() {
		ElementPath path = ElementPath.EMPTY_PATH;
		// An IXXVMComponent top contributes the name from BreadcrumbInput.getXXVMName instead of
		// getName, whereas getFullName uses getName.
		path = ElementPath.join(path, (top instanceof IXXVMComponent) ? 
				BreadcrumbInput.getXXVMName((IXXVMComponent) top): top.getName());
		for(IRfVHBreadcrumbElement instance : paths)
			path = ElementPath.join(path, instance.getName());
		
		return path;
	}
	
	public String getFullName() {
		if(paths == null)
			return "";
		
		StringBuilder sb = new StringBuilder();
		// Every name is followed by a '.'; the last one is removed below.
		sb.append(top.getName()).append(".");
		for(IRfVHBreadcrumbElement element: paths)
			sb.append(element.getName()).append(".");
		
		// For top 'top' and path [a, b], 'top.a.b.' becomes 'top.a.b'; an empty list gives 'top'.
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return getFullName();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((paths == null) ? 0 : paths.hashCode());
		result = prime * result + ((top == null) ? 0 : top.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two paths are equal when their dotted names match, regardless of which element objects
		// produced them.
		if(!(obj instanceof VHBreadcrumbInstancePath))
			return false;
		
		return getFullName().equals(((VHBreadcrumbInstancePath)obj).getFullName());
	}

	/**
	 * Returns the leaf's named element, or the top's when the list is empty.
	 */
	public IRfNamedElement getInstance() {
		if(paths.isEmpty())
			return top.getNamedElement();
		
		return paths.get(paths.size() -1).getNamedElement();
	}
	
}
