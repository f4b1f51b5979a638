package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.filters.IDiagramFilter;
import ro.evvono.dvt.diagrams.filters.IDiagramFilterSet;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.INLFilter.NLFilterKind;
import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * A set of filters for the netlist diagram
 */
public class NLFilterSet implements IDiagramFilterSet {
	/** Name of this set */
	private String name;
	
	/** Block (instance) color filters */
	private List<INLFilter> blockColorFilters;
	
	/** Signal color filters */
	private List<INLFilter> signalColorFilters;
	
	/** Port color filters */
	private List<INLFilter> portColorFilters;
	
	/** Non-color filters */
	private List<INLFilter> allFilters;
	
	/** Indicates whether gates without (non-NC) ports should be hidden */
	private boolean reduceGates;
	
	/** Indicates whether ports without (non-NC) connections should be hidden */
	private boolean reducePorts;
	
	/** Indicates whether assigns without logic should be hidden */
	private boolean hidePlainAssigns;
	
	
	/**
	 * Constructor
	 */
	public NLFilterSet(String name) {
		// Throws NullPointerException on a null name; the name is stored trimmed.
		this.name = name.trim();
	}
	
	/**
	 * Returns all "show" and "hide" filters in this set 
	 */
	public List<INLFilter> getFilters() {
		// Returns an immutable empty list when no show/hide filter was added, so callers must not
		// add to the result.
		return allFilters == null ? Collections.<INLFilter>emptyList() : allFilters;
	}

	/**
	 * Returns the name of this filter set
	 */
	@Override
	public String getName() {
		return name;
	}

	
	/**
	 * Indicates whether gates without (non-NC) ports should be hidden 
	 */
	public boolean reduceGatesWithoutPorts() {
		return reduceGates;
	}

	/**
	 * Sets the gate reduction flag
	 */
	public void setReduceGatesWithoutPorts(boolean reduceGates) {
		this.reduceGates = reduceGates;
	}
	
	/**
	 * Indicates whether ports without (non-NC) connections should be hidden 
	 */
	public boolean reducePortsWithoutConnections() {
		return reducePorts;
	}

	/**
	 * Sets the ports reduction flag
	 */
	public void setReducePortsWithoutConnections(boolean reducePorts) {
		this.reducePorts = reducePorts;
	}
	
	/**
	 * Indicates whether assigns without logic should be hidden 
	 */
	public boolean hidePlainAssigns() {
		return hidePlainAssigns;
	}

	/**
	 * Sets the plain assigns reduction flag
	 */
	public void setHidePlainAssigns(boolean value) {
		hidePlainAssigns = value;
	}


	/**
	 * Returns the color filter for the given connection, if any
	 * @param connection the connection
	 */
	public INLFilter getConnectionColoringFilter(NLConnection connection) {
		if (connection != null && signalColorFilters != null) {
			NLGate enclosingGate = connection.getEnclosingGate();
			// Only instance gates carry a language; every other enclosing gate is matched as
			// Verilog.
			LanguageKind language = (enclosingGate instanceof NLInstanceGate) ? 
					((NLInstanceGate) enclosingGate).getLanguageKind() : LanguageKind.VLOG;  // logic gates are always Verilog
			String path = NLUtils.getDiagramPath(enclosingGate).toString("/");
			
			INLFilter foundFilter = null;
			
			// for edges, if multiple signal paths correspond, we only color them if they all match
			if (connection.isEdge()) {
				RGB filterColor = null;
				// An edge can stand for several flow signals; each is matched separately against
				// every signal color filter.
				for (NLConnection signal : connection.getCachedFlowSignals()) {
					for (INLFilter filter : signalColorFilters) {
						// the first matching filter is kept; a differently colored match cancels coloring
						if (filter.matches(path + "/" + signal.getLabel(), language, false)) {
							if (filterColor == null) {
								filterColor = filter.getColor();
								foundFilter = filter;
							} else if (!filter.getColor().equals(filterColor)) {
								return null;
							}
						}
					}
				}
			} else {
				// for single edges, we just take the last matching filter
				for (INLFilter filter : signalColorFilters) {
					StringBuilder label = new StringBuilder(path + "/" + connection.getLabel());
					// The target ports' PF info is appended to the label before matching, so
					// filters can select on it.
					addConnectionPfInfo(connection, label);
					if (filter.matches(label.toString(), language, false)) {
						foundFilter = filter;
					}						
				}
			}
				
			return foundFilter;
		}
		
		return null;
	}
	
	/**
	 * Appends PF information for the given connection, if any
	 * 
	 * @param connection the connection
	 * @param label the label that must be modified (appended)
	 */
	private void addConnectionPfInfo(NLConnection connection, StringBuilder label) {
		Collection<NLPort> targets = connection.getTargets();
		// A connection without targets keeps its label unchanged.
		if (targets == null) return;
		
		// look for pf information on edge targets
		for (NLPort tg : targets) {
			if (tg.getPfInfo() != null) {
				label.append(tg.getPfInfo());
			}
		}
	}

	/**
	 * Returns the color filter for the given port, if any
	 * @param port the port
	 */
	public INLFilter getPortColoringFilter(NLPort port) {
		// ignore edge ports, they're never used for filtering
		if (port == null || port.isEdgePort() || portColorFilters == null) {
			return null;
		}
		
		NLGate enclosingGate = port.getEnclosingGate();
		LanguageKind language = (enclosingGate instanceof NLInstanceGate) ? 
				((NLInstanceGate) enclosingGate).getLanguageKind() : LanguageKind.VLOG;  // logic gates are always Verilog
		String path = NLUtils.getDiagramPath(enclosingGate).toString("/");
		// The port label is extended with PF info when present, matching the format used for
		// signals.
		String portPath = path + "/" + port.getLabel() + (port.getPfInfo() != null ? port.getPfInfo() : "");
		
		INLFilter foundFilter = null;
		
		// we take the last matching filter (order is important)
		for (INLFilter filter : portColorFilters) {
			// A filter restricted to a port direction is skipped when the direction differs; inout
			// ports pass both the input and output checks.
			if (filter.getKinds().contains(NLFilterKind.INPUT_PORT) && port.getDirection() != NLPortDirection.DIR_IN 
					&& port.getDirection() != NLPortDirection.DIR_INOUT || 
					filter.getKinds().contains(NLFilterKind.OUTPUT_PORT) && port.getDirection() != NLPortDirection.DIR_OUT 
						&& port.getDirection() != NLPortDirection.DIR_INOUT ||
					filter.getKinds().contains(NLFilterKind.INOUT_PORT) && port.getDirection() != NLPortDirection.DIR_INOUT) {
				continue;
			}

			if (filter.matches(portPath, language, false)) {
				foundFilter = filter;
			}
		}
		
		return foundFilter;

	}

	/**
	 * Returns the color filter for the given instance, if any
	 * @param gate the instance
	 */
	public INLFilter getBlockColoringFilter(NLGate gate) {
		// ignore top gates and logic gates, they're never used for filtering
		if (gate == null || gate.isTopGate() || gate.getKind() == NLGateKind.LOGIC || blockColorFilters == null) {
			return null;
		}
		
		LanguageKind language = (gate instanceof NLInstanceGate) ? 
				((NLInstanceGate) gate).getLanguageKind() : LanguageKind.VLOG;  // logic gates are always Verilog
		ElementPath diagramPath = NLUtils.getDiagramPath(gate);
		String gatePath = diagramPath.toString("/"); //full path to gate			
		String gateType = ""; //block type
		String label = gate.getLabel();
		// A multi-line label is assumed to end with the type in parentheses, e.g. "u1\n(fifo)"
		// gives type "fifo"; a label without "(" would take the substring from index 0.
		if (label != null && label.contains("\n")) {				
			gateType =  label.substring(label.indexOf("(") + 1, label.length()-1);
			
		}
		// The type path replaces the instance name by its type, e.g. "top/u1" with type "fifo"
		// becomes "top/fifo".
		String typePath = diagramPath.removeLastSegment().toString("/") + "/" + gateType; //path without gate name
		
		INLFilter foundFilter = null;
		
		// we take the last matching filter (order is important)
		for (INLFilter filter : blockColorFilters) {
			// Instance and type kinds apply only to plain instance gates, not to logic or bundle
			// gates.
			if (gate instanceof NLInstanceGate && !(gate instanceof NLLogicGate) && !(gate instanceof NLBundleGate)) {
				// only instance gates (not logic) have filter kind instance 
				if (filter.getKinds().contains(NLFilterKind.INSTANCE)) {					
					// match on path (if gate is actually an instance)
					if (filter.matches(gatePath, language, false)) {
						foundFilter = filter;
					}
				}
				if (filter.getKinds().contains(NLFilterKind.TYPE)) {
					// match on type (if gate is actually an instance, not just a block)
					if (filter.matches(typePath, language, false)) {
						foundFilter = filter;
					}
				}			
			}
			
			// A block filter with text ".*" colors any gate with an empty path unconditionally,
			// and otherwise only gates whose path matches.
			if (filter.getKinds().contains(NLFilterKind.GATE) && filter.getText().equals(".*")) {
				// we allow filters of type gate to match all gates, excepting top gates and 
				// match only instances and blocks if they match the filter
				if (!gatePath.isEmpty() && !filter.matches(gatePath, language, false)) {
					continue;
				}
				foundFilter = filter;
				
			} else if (filter.getKinds().contains(NLFilterKind.GATE) && label != null && !label.isEmpty()) {
				if (filter.matches(gatePath, language, false)) {
					foundFilter = filter;
				}
			}
		}
		
		return foundFilter;
	}
	
	
	/**
	 * Adds a filter to this set (the filter is appended to the existing ones)
	 * @param filter the filter to add
	 */
	public void addFilter(IDiagramFilter filter) {
		if (!(filter instanceof INLFilter)) {
			return;
		}
		INLFilter nlFilter = (INLFilter) filter;
		
		if (!nlFilter.isColorFilter()) {
			// hide or show filter
			if (allFilters == null) {
				allFilters = new ArrayList<INLFilter>();
			}
			allFilters.add(nlFilter);
			
		} else {
			// color filter
			for (NLFilterKind kind : nlFilter.getKinds()) {
				switch (kind) {
				case GATE:
				case INSTANCE:
				case TYPE:
					if (blockColorFilters == null) {
						blockColorFilters = new ArrayList<INLFilter>();
					}
					blockColorFilters.add(nlFilter);
					break;
				case PORT:
				case INPUT_PORT:
				case OUTPUT_PORT:
				case INOUT_PORT:
					if (portColorFilters == null) {
						portColorFilters = new ArrayList<INLFilter>();
					}
					portColorFilters.add(nlFilter);
					break;
				case SIGNAL:
					if (signalColorFilters == null) {
						signalColorFilters = new ArrayList<INLFilter>();
					}
					signalColorFilters.add(nlFilter);
					break;				
				}
			}
		}
		
	}

	
	/**
	 * Parses the newline-separated text: the first line is the set name, then optional flags in
	 * the fixed order reducePorts, reduceGates, hidePlainAssigns, then one filter per line.
	 * Returns null for null or empty input.
	 */
	public static NLFilterSet deserializeSingleSet(String stringInput, NLFilterSet initialSet) {
		// The text representation of the filters
		if (stringInput != null && !stringInput.isEmpty()) {
			String[] elements = stringInput.split("\n");

			// When an existing set is reused, its name is kept and the first line is ignored.
			NLFilterSet nlFilterSet = initialSet != null ? initialSet : new NLFilterSet(elements[0].trim());
			// clear previous values
			if (nlFilterSet.allFilters != null) {
				nlFilterSet.allFilters.clear();
			}
			if (nlFilterSet.blockColorFilters != null) {
				nlFilterSet.blockColorFilters.clear();
			}
			if (nlFilterSet.portColorFilters != null) {
				nlFilterSet.portColorFilters.clear();
			}
			if (nlFilterSet.signalColorFilters != null) {
				nlFilterSet.signalColorFilters.clear();
			}
			
			nlFilterSet.reduceGates = false;
			nlFilterSet.reducePorts = false;
			nlFilterSet.hidePlainAssigns = false;
			
			// only the name is present
			if (elements.length == 1) {
				return nlFilterSet;
			}
			
			// starting index for other filters
			int idx = 1;
			// parse optional reducePorts flag
			if ("reducePorts".equals(elements[idx])) {
				nlFilterSet.reducePorts = true;
				idx++;
			}
			// parse optional reduceGates flag
			if (elements.length > idx && "reduceGates".equals(elements[idx])) {
				nlFilterSet.reduceGates = true;
				idx++;
			}
			// parse optional hidePlainAssigns flag
			if (elements.length > idx && "hidePlainAssigns".equals(elements[idx])) {
				nlFilterSet.hidePlainAssigns = true;
				idx++;
			}
			for (int i = idx; i < elements.length; i++) {
				// used to store filter details
				String text = "", kindsText = "";
				boolean hide_show = false;
				boolean isColorFilter = false;
				RGB color = null;
				
				// Lines starting with "#" are comments.
				if (elements[i].trim().startsWith("#")) {
					continue;
				}
				
				if (elements[i].toLowerCase().contains("matching")) {
					String eachElement = elements[i].trim();
					String eachElementLowerCase = eachElement.toLowerCase();
					
					if (eachElementLowerCase.startsWith("show")) {
						// filter defines a show								
						hide_show = true;
						
						// The kinds lie between the 4-letter keyword and "matching"; "+ 8" skips
						// the word "matching" itself.
						kindsText = eachElementLowerCase.substring(4, eachElementLowerCase.indexOf("matching"));								
						text = eachElement.substring(eachElementLowerCase.indexOf("matching") + 8).trim();
						 
						
					} else if (eachElementLowerCase.startsWith("hide")) {
						// hide filter
						kindsText = eachElementLowerCase.substring(4, eachElementLowerCase.indexOf("matching"));								
						text = eachElement.substring(eachElementLowerCase.indexOf("matching") + 8).trim();
					} else if (eachElementLowerCase.startsWith("color")) {
						// it's a color filter													
						isColorFilter = true;
						
						kindsText = eachElementLowerCase.substring(5, eachElementLowerCase.indexOf("matching"));						
						text = eachElement.substring(eachElementLowerCase.indexOf("matching") + 8).trim();
						
						// With "using", the expression ends before it and the color is read from
						// the rest, e.g. "color signals matching clk using red".
						if (eachElementLowerCase.contains("using")) {
							text = eachElement.substring(eachElementLowerCase.indexOf("matching") + 8, eachElementLowerCase.indexOf("using")).trim();																
							color = IDiagramFilterSet.getRGB(eachElementLowerCase.substring(eachElementLowerCase.indexOf("using") + 5).trim(), text);								
						}																
					} else {
						continue;
					}
					
					// Lines without kinds or expression are ignored.
					if (kindsText.trim().isEmpty() || text.trim().isEmpty()) {
						continue;							
					}
					
					String path = "";
					// verify if expression contains a partial path
					if (text.contains("/")) {
						path = text.substring(0, text.lastIndexOf("/") + 1);
						text = text.substring(path.length()).trim();
					}
					
					String[] kinds = kindsText.split(",");
					
					Set<NLFilterKind> filterKinds = EnumSet.noneOf(NLFilterKind.class);				
					for (String kind : kinds) {			
						if (kind.trim().isEmpty()) {
							continue;
						}
						// Kinds are matched in lowercase, singular or plural; unknown kinds are
						// dropped, which can leave an empty kind set.
						switch(kind.trim()) {
						case "blocks" : 
						case "block" : filterKinds.add(NLFilterKind.GATE); break;
						case "types" :
						case "type" : filterKinds.add(NLFilterKind.TYPE); break;
						case "instances" :
						case "instance" : filterKinds.add(NLFilterKind.INSTANCE); break;
						case "ports" : 
						case "port" : filterKinds.add(NLFilterKind.PORT); break;
						case "inout ports" :
						case "inout port" : filterKinds.add(NLFilterKind.INOUT_PORT); break;
						case "input ports" :
						case "input port" : filterKinds.add(NLFilterKind.INPUT_PORT); break;
						case "output ports" :
						case "output port" : filterKinds.add(NLFilterKind.OUTPUT_PORT); break;
						case "signals" :
						case "signal" : filterKinds.add(NLFilterKind.SIGNAL); break;
						}
					}
					
					if (isColorFilter) {
						// Spaces are removed from the path but kept in the text.
						nlFilterSet.addFilter(new NLColorFilter(text, path.replaceAll(" ", ""), filterKinds, color));									
					} else {
						nlFilterSet.addFilter(new NLExcludeFilter(text, path.replaceAll(" ", ""), filterKinds, hide_show));
					}							
				}								
			}
			return nlFilterSet;
		}
		return null;
	}


	/**
	 * The reduce flags are not part of hashCode or equals; only name and filter lists are
	 * compared, and a null list differs from an empty one.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((allFilters == null) ? 0 : allFilters.hashCode());
		result = prime * result + ((blockColorFilters == null) ? 0 : blockColorFilters.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((portColorFilters == null) ? 0 : portColorFilters.hashCode());
		result = prime * result + ((signalColorFilters == null) ? 0 : signalColorFilters.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NLFilterSet other = (NLFilterSet) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (allFilters == null) {
			if (other.allFilters != null) {
				return false;
			}
		} else if (!allFilters.equals(other.allFilters)) {
			return false;
		}
		if (blockColorFilters == null) {
			if (other.blockColorFilters != null) {
				return false;
			}
		} else if (!blockColorFilters.equals(other.blockColorFilters)) {
			return false;
		}
		if (portColorFilters == null) {
			if (other.portColorFilters != null) {
				return false;
			}
		} else if (!portColorFilters.equals(other.portColorFilters)) {
			return false;
		}
		if (signalColorFilters == null) {
			if (other.signalColorFilters != null) {
				return false;
			}
		} else if (!signalColorFilters.equals(other.signalColorFilters)) {
			return false;
		}
		return true;
	}
	
	
}
