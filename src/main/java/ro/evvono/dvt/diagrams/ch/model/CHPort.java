package ro.evvono.dvt.diagrams.ch.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

public abstract class CHPort extends CHObject {
	
	/**
	 * Represents the kind of a port from the component implementation point of view.
	 * 
	 * UNKNOWN = kind of the port cannot be established
	 * PORT = port on the current instance
	 * EXPORT = export on the current instance
	 * IMPLEMENTATION = implementation of the current instance
	 * INTERFACE = Interface type
	 */
	public enum Kind {
		UNKNOWN, PORT, EXPORT, IMPLEMENTATION, INTERFACE;
		
		/**
		 * Returns the Kind for the given kind string or, if that is null, for the given type string.
		 */
		public static Kind fromString (String kind, String type) {
			
			// the kind has higher priority than the type
			
			if (kind != null) {
				if (kind.equals("port")) return PORT;
				if (kind.equals("export")) return EXPORT;
				if (kind.equals("implementation")) return IMPLEMENTATION;
			} else if (type != null) {
				// Suffix checks run before the substring checks, so a type ending in "_port" is
				// PORT even if it also contains "_export_" or "_imp" elsewhere.
				if (type.endsWith("_port")) return PORT;
				if (type.endsWith("_export")) return EXPORT;
				if (type.endsWith("_imp")) return IMPLEMENTATION;
				
				if (type.contains("_port_")) return PORT;
				if (type.contains("_export_")) return EXPORT;
				// Unlike the two checks above, "_imp" needs no trailing underscore, so any type
				// containing "_imp" anywhere falls back to IMPLEMENTATION.
				if (type.contains("_imp")) return IMPLEMENTATION;
			}
			
			// Reached for a non-null kind that matches none of the three words; the type is not
			// consulted in that case.
			return UNKNOWN;
		}
	}
	
	/**
	 * PUT = can send transactions.
	 * GET = can request transactions.
	 * BIDIRECTIONAL = can both send and receive.
	 * ANALYSIS = monitor type for sending transactions.
	 */
	public enum DirectionKind {
		UNKNOWN, PUT, GET, BIDIRECTIONAL, ANALYSIS, NONE;
		
		public static DirectionKind fromString (String t) {
			if (t == null) return UNKNOWN;
			// Order matters: a type containing both "_put_" and "_get_" is PUT, and GET wins over
			// ANALYSIS and BIDIRECTIONAL.
			if (t.contains("_put_")) return PUT;
			
			if (t.contains("_get_") || t.contains("_peek_") || t.contains("_pull_")) return GET;
			if (t.contains("_analysis_")) return ANALYSIS;
			
			if (t.contains("_master_") || t.contains("_slave_") || t.contains("_transport_")) return BIDIRECTIONAL;
			
			return UNKNOWN;
		}
	}
	
	private Kind kind;
	private DirectionKind directionKind;
	/**
	 * Created lazily on the first added connection; the insertion-ordered set keeps the add order
	 * and ignores duplicates.
	 */
	private Collection<CHConnection> connections;
	private IProject project;
	private LanguageKind lang;
	
	// instance marker for hierarchy viewer 
	private List<String>	portParentsTypes;
	private List<String> portParentsNames;
	
	private boolean	isSelected;
	
	private GoToInfo	instanceMarker;
	

//	Markers to check the ports that are already part of the endpoints:
	private boolean isEndpointDestinatination;
	private boolean isEndpointSource;
	
	protected CHPort(String path, String name, String type, String svType, Kind portType, DirectionKind directionType, CHContainer parent, IProject proj, LanguageKind lkind) {
		super(path, name, type,  svType, parent);
		kind = portType;
		directionKind = directionType;
		project = proj;
		lang = lkind;
	}
	
	public Kind getKind() {
		return kind;
	}
	
	public DirectionKind getDirectionKind() {
		return directionKind;
	}
	
	public abstract CHPort getCopy(CHContainer parent);
	
	/**
	 * The new path is ignored here; subclasses that need it override this overload.
	 */
	public CHPort getCopy(CHContainer parent, String newPath) {
		return getCopy(parent);
	}
	
	public void addConnection(CHConnection conn) {
		if (connections == null) {
			connections = new LinkedHashSet<>(4);
		}
		
		connections.add(conn);
	}
	
	public void removeConnection(CHConnection conn) {
		if (connections == null) {
			return;
		}
		
		connections.remove(conn);
	}
	
	public Collection<CHConnection> getConnections() {
		// Returns a shared empty set while no connection was ever added, so callers must not add
		// to the result.
		return connections != null ? connections : Collections.<CHConnection>emptySet();
	}
	
	public IProject getProject() {
		return project;
	}
	
	public LanguageKind getLanguageKind() {
		return lang;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public GoToInfo getInstanceMarker() {
		if (project != null && instanceMarker == null) {
			// Computed once and cached; while the project is null nothing is cached and null is
			// returned.
			instanceMarker = VHViewUtils.getPortMarker(getParentsNames(), getParentsTypes(), getName(), getSanitizedType(lang, false), lang, project);
			return instanceMarker;		
		}
		
		return instanceMarker;
		
	};
	
	@Override
	public GoToInfo getInspectViewMarker() {
		// create instance marker if not present
		return instanceMarker != null ? instanceMarker : getInstanceMarker();
	}
	
	
	public List<String> getParentsNames() {
		// Stays empty until computeParentsNames has run, so a marker built before that gets no
		// parent path.
		return portParentsNames != null ? portParentsNames : Collections.<String>emptyList() ;
	}

	public List<String> getParentsTypes() {
		return portParentsTypes != null ? portParentsTypes : Collections.<String>emptyList();
	}
	
	public void computeParentsNames() {
		
		// Runs only once; later changes to the hierarchy are not reflected.
		if (portParentsNames != null) return;
		
		portParentsNames = new ArrayList<>();
		CHObject parent = getParent();
		// Assumes the port has a parent; a null parent would fail on the first iteration.
		do {
			portParentsNames.add(parent.getName());
			parent = parent.getParent();
		} while (parent != null);
		
		// Collected from the nearest parent upward, then reversed so the list reads from the top
		// down, e.g. [top, env, agent].
		Collections.reverse(portParentsNames);
	}
	
	public void computeParentsTypes() {
		
		if (portParentsTypes != null) return;
		
		portParentsTypes = new ArrayList<>();
		
		CHObject parent = getParent();
		do {
			// Parent types are sanitized with acceptName true, unlike the port's own type, which
			// uses false.
			portParentsTypes.add(parent.getSanitizedType(lang, true));
			parent = parent.getParent();
		} while (parent != null);
		
		Collections.reverse(portParentsTypes);

	}
	
	public void setEndpointDestination() {		this.isEndpointDestinatination = true;	}
	
	public boolean isEndpointDestination() {		return this.isEndpointDestinatination;	}
	
	public void setEndpointSource() {		this.isEndpointSource = true;	}
	
	public boolean isEndpointSource() {		return this.isEndpointSource;	}
}
