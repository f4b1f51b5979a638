package ro.evvono.dvt.diagrams.ch.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMPort;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.ch.utils.ICHFilter.CHFilterKind;
import ro.evvono.dvt.diagrams.filters.IDiagramFilter;
import ro.evvono.dvt.diagrams.filters.IDiagramFilterSet;

/**
 * 
 * CH filter set
 *
 */
public class CHFilterSet implements IDiagramFilterSet {

	/**
	 * Construct a filter set
	 * 
	 * @param name
	 */
	public CHFilterSet(String name) {
		// A null name throws here, so callers must pass a non-null name; surrounding whitespace is
		// dropped so equal names compare equal.
		this.name = name.trim();
	}

	/**
	 * Get list of filters
	 * If no filter exists, an empty list is being returned.
	 * 
	 * @return filter list or an empty list if no filter exists
	 */
	public List<ICHFilter> getFilters() {
		// Only non-color filters are stored here; color filters live in the per-kind lists and are
		// not returned.
		if (allFilters == null) {
			return Collections.emptyList();
		} else {
			return allFilters;
		}
	}

	/**
	 * Name of the filter set
	 */
	private String name;

	/**
	 * Filter set name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * List of filters to be used for instances and blocks
	 */
	private List<ICHFilter> instanceColorFilters;

	/**
	 * List of filters to be used for connections
	 */
	private List<ICHFilter> connectionColorFilters;

	/**
	 * List of filters to be used for ports
	 */
	private List<ICHFilter> portColorFilters;

	/**
	 * List of all filters
	 */
	private List<ICHFilter> allFilters;

	/**
	 * Whether blocks without ports are reduced
	 */
	public boolean reduceBlocksWithoutPorts() {
		return reduceBlocks;
	}

	public void setReduceBlocksWithoutPorts(final boolean reduceGates) {
		this.reduceBlocks = reduceGates;
	}

	public boolean reducePortsWithoutConnections() {
		return reducePorts;
	}

	public void setReducePortsWithoutConnections(final boolean reducePorts) {
		this.reducePorts = reducePorts;
	}

	private boolean reduceBlocks;

	private boolean reducePorts;

	/**
	 * Get applicable filter to be used for selected connection.
	 * 
	 * @param connection whose filter is sought
	 * @return selected filter (last definition), <code>null</code> if not found
	 */
	public ICHFilter getConnectionColoringFilter(final CHConnection connection) {
		// Returns null both when nothing matches and when no transaction type color filter was
		// ever added.
		if (connection == null || connectionColorFilters == null) {
			return null;
		}

		final String path = CHUtils.getPathForConnection(connection);
		final CHPort source = connection.getSource();
		// Only UVM ports carry a data type; for others the filter is matched against the bare
		// path, e.g. "top/env/" with an empty label.
		final String label = source instanceof CHUVMPort ? ((CHUVMPort) source).getDataType() : "";

		ICHFilter result = null;

		// get the last matching filter
		for (final ICHFilter filter : connectionColorFilters) {
			if (filter.matches(path + label, false)) {
				result = filter;
			}
		}

		// return result
		return result;
	}

	/**
	 * Get applicable filter to be used for selected port.
	 * 
	 * @param port whose filter is sought
	 * @return selected filter (last definition), <code>null</code> if not found
	 */
	public ICHFilter getPortColoringFilter(final CHPort port, final LanguageKind lang) {
		if (port == null || portColorFilters == null) {
			return null;
		}

		// get data
		final String portPath = CHUtils.getPathForFilters(port);
		final String portType = port.getSanitizedType(lang, false);

		ICHFilter result = null;

		// get the last matching filter
		for (final ICHFilter filter : portColorFilters) {
			// The && binds tighter than ||, so a filter matches either by port name under its PORT
			// kind or by port type under its PORT_TYPE kind.
			if (filter.getKinds().contains(CHFilterKind.PORT)
					&& filter.matches(portPath + port.getName(), false)
					|| filter.getKinds().contains(CHFilterKind.PORT_TYPE)
							&& filter.matches(portPath + portType, false)) {
				result = filter;
			}
		}

		// return result
		return result;
	}

	/**
	 * Get applicable filter to be used for selected instance.
	 * 
	 * @param component whose filter is sought
	 * @return selected filter (last definition), <code>null</code> if not found
	 */
	public ICHFilter getBlockColoringFilter(final CHContainer component, final LanguageKind lang) {
		if (component == null || instanceColorFilters == null) {
			return null;
		}

		// get data
		final String path = CHUtils.getPathForFilters(component);
		final String typePath = component.getSanitizedType(lang, false);

		ICHFilter result = null;

		// get the last matching filter
		for (final ICHFilter filter : instanceColorFilters) {
			// A filter holding both INSTANCE and TYPE matches on either the instance name or its
			// sanitized type.
			if (filter.getKinds().contains(CHFilterKind.INSTANCE)
					&& filter.matches(path + component.getName(), false)
					|| filter.getKinds().contains(CHFilterKind.TYPE)
							&& filter.matches(path + typePath, false)) {
				result = filter;
			}
		}

		// return result
		return result;
	}

	public void addFilter(final IDiagramFilter filter) {
		// ignore not CH filters 
		if (!(filter instanceof ICHFilter)) {
			return;
		}

		// narrow the type
		final ICHFilter chFilter = (ICHFilter) filter;

		// non-color filters go to the general list
		if (!chFilter.isColorFilter()) {
			if (allFilters == null) {
				allFilters = new ArrayList<>();
			}

			allFilters.add(chFilter);
			return;
		}

		// add color filters separately per kind
		for (final CHFilterKind kind : chFilter.getKinds()) {
			switch (kind) {
			case INSTANCE:
			case TYPE:
				if (instanceColorFilters == null) {
					instanceColorFilters = new ArrayList<>();
				}
				instanceColorFilters.add(chFilter);
				break;
			case PORT:
			case PORT_TYPE:
				if (portColorFilters == null) {
					portColorFilters = new ArrayList<>();
				}
				portColorFilters.add(chFilter);
				break;
			case TRANSACTION_TYPE:
				if (connectionColorFilters == null) {
					connectionColorFilters = new ArrayList<>();
				}
				connectionColorFilters.add(chFilter);
				break;
			}
		}
	}

	/**
	 * Deserialize a single filter set
	 * 
	 * @param stringInput input string to deserialize
	 * @param initialSet populate resulting set with filters from this set
	 * @return set of filters deserialized 
	 */
	public static CHFilterSet deserializeSingleSet(final String stringInput, final CHFilterSet initialSet) {
		// Null or empty input yields null, not an empty set, and leaves initialSet untouched.
		if (stringInput == null || stringInput.isEmpty()) {
			return null;
		}

		// split content on lines
		final String[] elements = stringInput.split("\n");

		// reuse current filter set or create new
		CHFilterSet result = initialSet != null ? initialSet : new CHFilterSet(elements[0].trim());

		// remove all filters
		if (result.allFilters != null) {
			result.allFilters.clear();
		}
		if (result.instanceColorFilters != null) {
			result.instanceColorFilters.clear();
		}
		if (result.portColorFilters != null) {
			result.portColorFilters.clear();
		}
		if (result.connectionColorFilters != null) {
			result.connectionColorFilters.clear();
		}
		result.reduceBlocks = false;
		result.reducePorts = false;

		// there are no filters defined
		if (elements.length == 1) {
			return result;
		}

		int start = 1;
		// the next line identifies what to do with ports
		if ("reducePorts".equals(elements[start])) {
			result.reducePorts = true;
			start++;
		}

		// the next line identifies what to do with blocks
		if (elements.length > start && "reduceBlocks".equals(elements[start])) {
			result.reduceBlocks = true;
			start++;
		}

		// add rules
		for (int i = start; i < elements.length; i++) {
			// discard comments
			if (elements[i].trim().startsWith("#")) {
				continue;
			}

			// variables for hide or show instruction
			String expression = "";
			String elementKinds = "";
			boolean include = false;
			boolean isColorFilter = false;
			RGB color = null;

			// determine type of rule
			if (elements[i].toLowerCase().contains("matching")) {
				String originalFilter = elements[i].trim();
				String lowercaseFilter = originalFilter.toLowerCase();

				// determine exclude or color filter, then extract parameters
				if (lowercaseFilter.startsWith("show")) {
					include = true;
					// Kinds text lies between the keyword and "matching": in "show types matching
					// a/b" it is " types ".
					elementKinds = lowercaseFilter.substring(4, lowercaseFilter.indexOf("matching"));
					// The 8 skips the length of "matching".
					expression = originalFilter.substring(lowercaseFilter.indexOf("matching") + 8).trim();
				} else if (lowercaseFilter.startsWith("hide")) {
					elementKinds = lowercaseFilter.substring(4, lowercaseFilter.indexOf("matching"));
					expression = originalFilter.substring(lowercaseFilter.indexOf("matching") + 8).trim();
				} else if (lowercaseFilter.startsWith("color")) {
					isColorFilter = true;
					elementKinds = lowercaseFilter.substring(5, lowercaseFilter.indexOf("matching"));
					expression = originalFilter.substring(lowercaseFilter.indexOf("matching") + 8).trim();
					// check for an explicit color
					if (lowercaseFilter.contains("using")) {
						expression = originalFilter
								.substring(lowercaseFilter.indexOf("matching") + 8, lowercaseFilter.indexOf("using"))
								.trim();
						color = IDiagramFilterSet.getRGB(lowercaseFilter.substring(lowercaseFilter.indexOf("using") + 5)
								.trim(), expression);
					}
				} else {
					// invalid statement
					continue;
				}

				// validate kinds and expression
				if (elementKinds.trim().isEmpty() || expression.trim().isEmpty()) {
					continue;
				}

				// try to identify a path
				String path = "";
				// Everything up to and including the last slash becomes the path, e.g.
				// "top/env/agent*" gives path "top/env/" and expression "agent*".
				if (expression.contains("/")) {
					path = expression.substring(0, expression.lastIndexOf("/") + 1);
					expression = expression.substring(path.length()).trim();
				}

				// build the kinds for this filter
				final String[] stringKinds = elementKinds.split(",");
				final Set<CHFilterKind> kinds = EnumSet.noneOf(CHFilterKind.class);

				for (final String kind : stringKinds) {
					if (kind.trim().isEmpty()) {
						continue;
					}

					// Unknown kind words are ignored, so a line with only unknown kinds still adds
					// a filter with an empty kind set; such a color filter goes into no list.
					switch (kind.trim()) {
					case "type":
					case "types":
						kinds.add(CHFilterKind.TYPE);
						break;
					case "instance":
					case "instances":
						kinds.add(CHFilterKind.INSTANCE);
						break;
					case "transaction type":
					case "transaction types":
						kinds.add(CHFilterKind.TRANSACTION_TYPE);
						break;
					case "port":
					case "ports":
						kinds.add(CHFilterKind.PORT);
						break;
					case "port type":
					case "port types":
						kinds.add(CHFilterKind.PORT_TYPE);
						break;
					}
				}

				// add this filter
				if (isColorFilter) {
					// Spaces are removed from the path only; the name expression keeps inner
					// spaces.
					result.addFilter(new CHColorFilter(expression, path.replaceAll(" ", ""), kinds, color));
				} else {
					result.addFilter(new CHExcludeFilter(expression, path.replaceAll(" ", ""), kinds, include));
				}
			}
		}
		return result;
	}

	/**
	 * The reduce flags are left out of both hashCode and equals, so sets differing only in them
	 * compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((allFilters == null) ? 0 : allFilters.hashCode());
		result = prime * result + ((instanceColorFilters == null) ? 0 : instanceColorFilters.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((portColorFilters == null) ? 0 : portColorFilters.hashCode());
		result = prime * result + ((connectionColorFilters == null) ? 0 : connectionColorFilters.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CHFilterSet other = (CHFilterSet) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (allFilters == null) {
			if (other.allFilters != null)
				return false;
		} else if (!allFilters.equals(other.allFilters))
			return false;
		if (instanceColorFilters == null) {
			if (other.instanceColorFilters != null)
				return false;
		} else if (!instanceColorFilters.equals(other.instanceColorFilters))
			return false;
		if (portColorFilters == null) {
			if (other.portColorFilters != null)
				return false;
		} else if (!portColorFilters.equals(other.portColorFilters))
			return false;
		if (connectionColorFilters == null) {
			if (other.connectionColorFilters != null)
				return false;
		} else if (!connectionColorFilters.equals(other.connectionColorFilters))
			return false;
		return true;
	}
}
