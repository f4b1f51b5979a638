package ro.evvono.dvt.buildconfig;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * Stores all the required structures and counters, that help build a graph of
 * dependencies.
 */
public class AutoconfigFileGraphNode {

	/**
	 * The Enum FileDependencyType.
	 */
	enum FileDependencyType {

		/** The macro. */
		MACRO(10000),
		/** The package. */
		PACKAGE(100),
		/** The ifdef */
		IFDEF(1),
		/** The VHDL package. */
		VHDL_PACKAGE(10000),
		/** The entity. */
		ENTITY(10000),
		/** The component. */
		COMPONENT(10000),
		/** The configuration. */
		CONFIGURATION(10000);

		/** The weight of the dependency */
		private final Integer weight;

		/**
		 * Gets the weight.
		 *
		 * @return the weight
		 */
		public Integer getWeight() {
			return weight;
		}

		/**
		 * Instantiates a new dependency type.
		 *
		 * @param weight
		 *            the weight
		 */
		FileDependencyType(Integer weight) {
			// Weights set the relative pull of each dependency kind: one macro, entity, component,
			// configuration or VHDL package outweighs 99 packages or 9999 ifdefs.
			this.weight = weight;
		}
	}

	/** The provide and require sets of this file, per dependency type. */
	private Map<FileDependencyType, ProvideRequirePair> provideAndRequire;

	/** The path of the file represented by this node */
	private final IPath path;

	/** The required count of this node */
	private int requiredCount = 0;

	/** The provided count of this node */
	private int providedCount = 0;

	/** The vertex in degree property */
	public int inDegree = 0;

	/** The vertex out degree property */
	public int outDegree = 0;

	/**
	 * Instantiates a new autoconfig file graph node.
	 *
	 * @param path
	 *            path of the file
	 */
	public AutoconfigFileGraphNode(IPath path) {
		this.path = path;
		// EnumMap iterates in enum declaration order. It holds one pair per type, so a later call
		// for the same type replaces that type's sets.
		provideAndRequire = new EnumMap<FileDependencyType, ProvideRequirePair>(FileDependencyType.class);
	}

	/**
	 * Gets the path.
	 *
	 * @return the path
	 */
	public IPath getPath() {
		return path;
	}

	/**
	 * Add a provide/require pair to the file.
	 *
	 * @param type
	 *            the type
	 * @param provide
	 *            the provide
	 * @param require
	 *            the require
	 */
	public void addProvideRequirePair(FileDependencyType type, Set<String> provide, Set<String> require) {
		// A null set counts as size zero. The sets are stored as given, not copied, so later
		// changes by the caller show up in edge scoring.
		int requireSize = require == null ? 0 : require.size();
		int provideSize = provide == null ? 0 : provide.size();
		provideAndRequire.put(type, new ProvideRequirePair(provide, require));
		// Counts are weighted sums. For example, 2 required macros (10000) and 3 required packages
		// (100) give 20300. They drive the NUM_REQUIRED_DEPENDENCIES ordering and the best-vertex
		// score.
		requiredCount += requireSize * type.getWeight();
		providedCount += provideSize * type.getWeight();
	}

	/**
	 * Gets the provide list for the specified type.
	 *
	 * @param type
	 *            the type
	 * @return the provide
	 */
	public Set<String> getProvide(FileDependencyType type) {
		ProvideRequirePair provideRequirePair = provideAndRequire.get(type);
		// Null when no pair was added for this type. The graph scores a null set as zero.
		return provideRequirePair != null ? provideRequirePair.getProvide() : null;
	}

	/**
	 * Gets the require list for the specified type.
	 *
	 * @param type
	 *            the type
	 * @return the require
	 */
	public Set<String> getRequire(FileDependencyType type) {
		ProvideRequirePair provideRequirePair = provideAndRequire.get(type);
		return provideRequirePair != null ? provideRequirePair.getRequire() : null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof AutoconfigFileGraphNode)) {
			return false;
		}

		AutoconfigFileGraphNode node = (AutoconfigFileGraphNode) obj;
		// Identity is the path alone. Two nodes with the same path are equal whatever their
		// dependency sets.
		return getPath().equals(node.getPath());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the last segment is shown, so files with the same name in different folders print
		// alike.
		return getPath().lastSegment();
	}

	/**
	 * Gets the required count.
	 *
	 * @return the required count
	 */
	public int getRequiredCount() {
		return requiredCount;
	}

	/**
	 * Gets the provided count.
	 *
	 * @return the provided count
	 */
	public int getProvidedCount() {
		return providedCount;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	/**
	 * Pair of provide and require sets.
	 */
	private static class ProvideRequirePair {

		/** The provide list. */
		private Set<String> provide;

		/** The require list. */
		private Set<String> require;

		/**
		 * Instantiates a new provide require pair.
		 *
		 * @param provide
		 *            the provide
		 * @param require
		 *            the require
		 */
		public ProvideRequirePair(Set<String> provide, Set<String> require) {
			this.provide = provide;
			this.require = require;
		}

		/**
		 * Gets the provide list.
		 *
		 * @return the provide list
		 */
		public Set<String> getProvide() {
			return provide;
		}

		/**
		 * Gets the require list.
		 *
		 * @return the require list
		 */
		public Set<String> getRequire() {
			return require;
		}

	}
}
