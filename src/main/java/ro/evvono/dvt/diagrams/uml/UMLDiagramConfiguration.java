/*
 * Holds the display and layout settings for one UML diagram in a map from key id to value, with
 * the UMLConfigKey constants making set and get agree on each value's type. Preset factories fill
 * the keys for particular kinds of diagram. getConfigFromString builds a configuration from a
 * semicolon-separated argument string and records a static prefix derived from that string.
 * convertToString writes the relation, layout and display keys back in the same order the parser
 * reads them. equals and hashCode compare configurations only through that string, so keys it
 * leaves out do not affect equality.
 */
package ro.evvono.dvt.diagrams.uml;

import de.cau.cs.kieler.kiml.options.Direction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration for uml diagrams. Helps communicate specifications about what to display in each
 * component.
 */
public class UMLDiagramConfiguration {

	/**
	 * Static, so every instance's getPrefix returns whatever the most recent getConfigFromString
	 * call built, including a call that then returned null.
	 */
	private static String prefixFromConfig = "";
	/**
	 * Maps each UMLConfigKey id to its value. A key that was never set reads back as null from
	 * get.
	 */
	private Map<String, Object> store = new HashMap<>();
	/**
	 * Held by reference, so copyConfig gives the copy this same list object and changes to the
	 * list show in both.
	 */
	private List<String> prefFilters;

	/**
	 * Ignores the instance and reads the static field, so all configurations report the same
	 * prefix.
	 */
	public String getPrefix() {
		return prefixFromConfig;
	}

	/**
	 * Unboxes the stored Boolean, so SHOW_FULL_METHOD_SIGNATURE must have been set; if it is
	 * unset, get returns null and the unboxing throws NullPointerException.
	 */
	public boolean fullMethodSignature() {
		return (get(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE));
	}

	public List<String> getPrefFilters() {
		return prefFilters;
	}

	public void setPrefFilters(List<String> prefFilters) {
		this.prefFilters = prefFilters;
	}

	/**
	 * Typed key whose parameter fixes the value type that set accepts and get returns; only the id
	 * string goes into the map. The constructor is private, so the constants below are the only
	 * keys, and set can compare them by reference.
	 */
	public static final class UMLConfigKey<T> {
		private String id;

		private UMLConfigKey(String id) {
			this.id = id;
		}

		/**
		 * Each RelationOption key is paired with an Integer depth key. convertToString writes the
		 * depth only when the option is CUSTOM_DEPTH.
		 */
		public static final UMLConfigKey<RelationOption> PARENTS = new UMLConfigKey<>("uml.parents");
		public static final UMLConfigKey<Integer> PARENTS_DEPTH = new UMLConfigKey<>("uml.parents_depth");
		public static final UMLConfigKey<RelationOption> CHILDREN = new UMLConfigKey<>("uml.children");
		public static final UMLConfigKey<Integer> CHILDREN_DEPTH = new UMLConfigKey<>("uml.children_depth");
		public static final UMLConfigKey<RelationOption> ASSOCIATIONS = new UMLConfigKey<>("uml.associations");
		public static final UMLConfigKey<Integer> ASSOCIATIONS_DEPTH = new UMLConfigKey<>("uml.associations_depth");

		public static final UMLConfigKey<Direction> DIRECTION = new UMLConfigKey<>("uml.direction");

		public static final UMLConfigKey<MembersOption> MEMBERS = new UMLConfigKey<>("uml.members");

		public static final UMLConfigKey<Boolean> SHOW_FIELDS = new UMLConfigKey<>("uml.show_fields");
		public static final UMLConfigKey<Boolean> SHOW_METHODS = new UMLConfigKey<>("uml.show_methods");
		public static final UMLConfigKey<Boolean> SHOW_EVENTS = new UMLConfigKey<>("uml.show_events");
		public static final UMLConfigKey<Boolean> ORTHOGONAL_EDGE_ROUTING = new UMLConfigKey<>(
				"uml.orthogonal_edge_routing");
		public static final UMLConfigKey<Boolean> SHOW_PACKAGE_INFORMATION = new UMLConfigKey<>(
				"uml.show_package_information");
		public static final UMLConfigKey<Boolean> SHOW_FULL_METHOD_SIGNATURE = new UMLConfigKey<>(
				"uml.show_full_method_signature");
		public static final UMLConfigKey<Boolean> SHOW_ASSOCIATION_LABELS = new UMLConfigKey<>(
				"uml.show_association_labels");
		public static final UMLConfigKey<Boolean> GROUP_BY_PACKAGE = new UMLConfigKey<>("uml.group_by_package");
		public static final UMLConfigKey<Boolean> FOR_SPECADOR = new UMLConfigKey<>("uml.specador");

	}

	public enum RelationOption {
		NONE, SELECTED, CUSTOM_DEPTH, ALL
	}

	public enum MembersOption {
		NONE, PUBLIC, ALL
	}

	/**
	 * Stores the value under the key's id. Setting ASSOCIATIONS to ALL also forces PARENTS to ALL
	 * and overwrites any earlier PARENTS value, but a later PARENTS call can still change it, so
	 * call order matters. For example, the argument string none; none; all ends with PARENTS at
	 * ALL because the parser reads associations after parents.
	 */
	public <V> void set(UMLConfigKey<V> key, V value) {
		store.put(key.id, value);
		if (key == UMLConfigKey.ASSOCIATIONS && value == RelationOption.ALL) {
			store.put(UMLConfigKey.PARENTS.id, RelationOption.ALL);
		}
	}

	/**
	 * The unchecked cast holds because set only accepts values of the key's type. A missing key
	 * returns null instead of failing.
	 */
	public <V> V get(UMLConfigKey<V> key) {
		@SuppressWarnings("unchecked")
		V value = (V) store.get(key.id);
		return value;
	}

	/**
	 * Tests only that FOR_SPECADOR is present, not its Boolean value. Each preset below that sets
	 * it reports true, and getArchDefault, which never sets it, reports false.
	 */
	public boolean generateForSpecador() {
		if (get(UMLConfigKey.FOR_SPECADOR) != null)
			return true;
		return false;
	}

	/**
	 * Returns false for NONE, for ALL, and when MEMBERS was never set.
	 */
	public boolean getPublicOnly() {
		if (get(UMLConfigKey.MEMBERS) == MembersOption.PUBLIC)
			return true;
		return false;
	}

	/**
	 * Shallow copy: the new instance gets its own map but the same value objects and the same
	 * prefFilters list. The static prefix is not touched.
	 */
	public UMLDiagramConfiguration copyConfig() {
		UMLDiagramConfiguration copy = new UMLDiagramConfiguration();
		for (Map.Entry<String, Object> entry : store.entrySet()) {
			copy.store.put(entry.getKey(), entry.getValue());
		}
		copy.setPrefFilters(getPrefFilters());
		return copy;
	}

	/**
	 * Matching ignores case, and several spellings map to one direction: left-right gives RIGHT
	 * and top-bottom gives DOWN. Anything unrecognised falls back to UP. A null argument throws
	 * NullPointerException from toLowerCase.
	 */
	public Direction getDirectionFromString(String direction) {
		switch (direction.toLowerCase()) {
		case "up":
			return Direction.UP;
		case "right":
			return Direction.RIGHT;
		case "left":
			return Direction.LEFT;
		case "down":
			return Direction.DOWN;
		case "left-right":
			return Direction.RIGHT;
		case "right-left":
			return Direction.LEFT;
		case "top-bottom":
			return Direction.DOWN;
		}
		return Direction.UP;
	}

	/**
	 * Any string other than none, selected or all, such as 3, yields CUSTOM_DEPTH. The number is
	 * not parsed or stored here, so the caller must set the matching depth key.
	 */
	public RelationOption getRelationFromString(String relation) {
		switch (relation.toLowerCase()) {
		case "none":
			return RelationOption.NONE;
		case "selected":
			return RelationOption.SELECTED;
		case "all":
			return RelationOption.ALL;
		}
		return RelationOption.CUSTOM_DEPTH;
	}

	/**
	 * Unrecognised strings fall back to NONE, the same result as an explicit none.
	 */
	public MembersOption getMembersFromString(String members) {
		switch (members.toLowerCase()) {
		case "none":
			return MembersOption.NONE;
		case "all":
			return MembersOption.ALL;
		case "public":
			return MembersOption.PUBLIC;
		}
		return MembersOption.NONE;
	}

	/**
	 * getConfigFromString starts from this result and then changes it through set.
	 */
	public static final UMLDiagramConfiguration getDefault() {
		return UMLConfigDefault.getDefault();
	}

	/**
	 * Sets every key except FOR_SPECADOR. Its convertToString result is none; none; selected;
	 * right; none; fields; events; methods; orthogonal; association labels; group by package; with
	 * a trailing space.
	 */
	public static final UMLDiagramConfiguration getArchDefault() {
		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		config.set(UMLConfigKey.PARENTS, RelationOption.NONE);
		config.set(UMLConfigKey.PARENTS_DEPTH, 1);

		config.set(UMLConfigKey.CHILDREN, RelationOption.NONE);
		config.set(UMLConfigKey.CHILDREN_DEPTH, 1);

		config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.SELECTED);
		config.set(UMLConfigKey.ASSOCIATIONS_DEPTH, 1);

		config.set(UMLConfigKey.DIRECTION, Direction.RIGHT);

		config.set(UMLConfigKey.MEMBERS, MembersOption.NONE);
		config.set(UMLConfigKey.SHOW_METHODS, true);
		config.set(UMLConfigKey.SHOW_FIELDS, true);
		config.set(UMLConfigKey.SHOW_EVENTS, true);

		config.set(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, false);
		config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);
		config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, true);
		config.set(UMLConfigKey.SHOW_PACKAGE_INFORMATION, false);
		config.set(UMLConfigKey.GROUP_BY_PACKAGE, true);

		return config;
	}

	/**
	 * Parents and children are ALL and associations are off, laid out LEFT; only edge routing
	 * comes from the caller. It matches getPackageInheritanceConfig except that package
	 * information is shown here.
	 */
	public static UMLDiagramConfiguration getInheritanceConfig(boolean orthogonalEdgeRouting) {

		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		config.set(UMLConfigKey.PARENTS, RelationOption.ALL);
		config.set(UMLConfigKey.PARENTS_DEPTH, 1);

		config.set(UMLConfigKey.CHILDREN, RelationOption.ALL);
		config.set(UMLConfigKey.CHILDREN_DEPTH, 1);

		config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.NONE);
		config.set(UMLConfigKey.ASSOCIATIONS_DEPTH, 1);

		config.set(UMLConfigKey.MEMBERS, MembersOption.NONE);
		config.set(UMLConfigKey.SHOW_METHODS, true);
		config.set(UMLConfigKey.SHOW_FIELDS, true);
		config.set(UMLConfigKey.SHOW_EVENTS, true);
		config.set(UMLConfigKey.DIRECTION, Direction.LEFT);
		config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, orthogonalEdgeRouting);

		config.set(UMLConfigKey.SHOW_PACKAGE_INFORMATION, true);
		config.set(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, false);
		config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);

		config.set(UMLConfigKey.GROUP_BY_PACKAGE, false);
		config.set(UMLConfigKey.FOR_SPECADOR, true);

		return config;
	}

	/**
	 * Identical to getInheritanceConfig except that SHOW_PACKAGE_INFORMATION is false. The two
	 * presets therefore produce different convertToString results and are not equal.
	 */
	public static UMLDiagramConfiguration getPackageInheritanceConfig(boolean orthogonalEdgeRouting) {

		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		config.set(UMLConfigKey.PARENTS, RelationOption.ALL);
		config.set(UMLConfigKey.PARENTS_DEPTH, 1);

		config.set(UMLConfigKey.CHILDREN, RelationOption.ALL);
		config.set(UMLConfigKey.CHILDREN_DEPTH, 1);

		config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.NONE);
		config.set(UMLConfigKey.ASSOCIATIONS_DEPTH, 1);

		config.set(UMLConfigKey.MEMBERS, MembersOption.NONE);
		config.set(UMLConfigKey.SHOW_METHODS, true);
		config.set(UMLConfigKey.SHOW_FIELDS, true);
		config.set(UMLConfigKey.SHOW_EVENTS, true);
		config.set(UMLConfigKey.DIRECTION, Direction.LEFT);
		config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, orthogonalEdgeRouting);

		config.set(UMLConfigKey.SHOW_PACKAGE_INFORMATION, false);
		config.set(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, false);
		config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);

		config.set(UMLConfigKey.GROUP_BY_PACKAGE, false);
		config.set(UMLConfigKey.FOR_SPECADOR, true);

		return config;
	}

	/**
	 * Parents and associations are both CUSTOM_DEPTH at depth 1 and children are off, laid out UP,
	 * so convertToString begins 1; none; 1; up; none;.
	 */
	public static UMLDiagramConfiguration getCollaborationConfig(boolean orthogonalEdgeRouting) {
		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		config.set(UMLConfigKey.PARENTS, RelationOption.CUSTOM_DEPTH);
		config.set(UMLConfigKey.PARENTS_DEPTH, 1);

		config.set(UMLConfigKey.CHILDREN, RelationOption.NONE);
		config.set(UMLConfigKey.CHILDREN_DEPTH, 1);

		config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.CUSTOM_DEPTH);
		config.set(UMLConfigKey.ASSOCIATIONS_DEPTH, 1);

		config.set(UMLConfigKey.MEMBERS, MembersOption.NONE);
		config.set(UMLConfigKey.SHOW_METHODS, true);
		config.set(UMLConfigKey.SHOW_FIELDS, true);
		config.set(UMLConfigKey.SHOW_EVENTS, true);
		config.set(UMLConfigKey.DIRECTION, Direction.UP);
		config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, orthogonalEdgeRouting);
		config.set(UMLConfigKey.SHOW_PACKAGE_INFORMATION, true);
		config.set(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, false);
		config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);
		config.set(UMLConfigKey.GROUP_BY_PACKAGE, false);
		config.set(UMLConfigKey.FOR_SPECADOR, true);

		return config;
	}

	/**
	 * The only preset here that turns on SHOW_FULL_METHOD_SIGNATURE. It follows associations to
	 * depth 1 with no parents or children, laid out RIGHT.
	 */
	public static UMLDiagramConfiguration getDirectAssociationsConfig(boolean orthogonalEdgeRouting) {
		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		config.set(UMLConfigKey.PARENTS, RelationOption.NONE);
		config.set(UMLConfigKey.PARENTS_DEPTH, 1);

		config.set(UMLConfigKey.CHILDREN, RelationOption.NONE);
		config.set(UMLConfigKey.CHILDREN_DEPTH, 1);

		config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.CUSTOM_DEPTH);
		config.set(UMLConfigKey.ASSOCIATIONS_DEPTH, 1);

		config.set(UMLConfigKey.MEMBERS, MembersOption.NONE);
		config.set(UMLConfigKey.SHOW_METHODS, true);
		config.set(UMLConfigKey.SHOW_FIELDS, true);
		config.set(UMLConfigKey.SHOW_EVENTS, true);

		config.set(UMLConfigKey.DIRECTION, Direction.RIGHT);
		config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, orthogonalEdgeRouting);
		config.set(UMLConfigKey.SHOW_PACKAGE_INFORMATION, true);
		config.set(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, true);
		config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);
		config.set(UMLConfigKey.GROUP_BY_PACKAGE, false);
		config.set(UMLConfigKey.FOR_SPECADOR, true);

		return config;

	}

	/**
	 * Follows children to depth 1 and no other relation. MEMBERS is PUBLIC, so getPublicOnly
	 * reports true.
	 */
	public static UMLDiagramConfiguration getSpecadorConfig(boolean orthogonalEdgeRouting) {

		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		config.set(UMLConfigKey.PARENTS, RelationOption.NONE);
		config.set(UMLConfigKey.PARENTS_DEPTH, 1);

		config.set(UMLConfigKey.CHILDREN, RelationOption.CUSTOM_DEPTH);
		config.set(UMLConfigKey.CHILDREN_DEPTH, 1);

		config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.NONE);
		config.set(UMLConfigKey.ASSOCIATIONS_DEPTH, 1);

		config.set(UMLConfigKey.MEMBERS, MembersOption.PUBLIC);
		config.set(UMLConfigKey.SHOW_METHODS, true);
		config.set(UMLConfigKey.SHOW_FIELDS, true);
		config.set(UMLConfigKey.SHOW_EVENTS, true);
		config.set(UMLConfigKey.DIRECTION, Direction.LEFT);
		config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, orthogonalEdgeRouting);

		config.set(UMLConfigKey.SHOW_PACKAGE_INFORMATION, true);
		config.set(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, false);
		config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);
		config.set(UMLConfigKey.GROUP_BY_PACKAGE, false);
		config.set(UMLConfigKey.FOR_SPECADOR, true);

		return config;
	}

	/**
	 * Same as getDirectAssociationsConfig except for PUBLIC members and short method signatures.
	 */
	public static UMLDiagramConfiguration getSpecadorCollaborationConfig(boolean orthogonalEdgeRouting) {
		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		config.set(UMLConfigKey.PARENTS, RelationOption.NONE);
		config.set(UMLConfigKey.PARENTS_DEPTH, 1);

		config.set(UMLConfigKey.CHILDREN, RelationOption.NONE);
		config.set(UMLConfigKey.CHILDREN_DEPTH, 1);

		config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.CUSTOM_DEPTH);
		config.set(UMLConfigKey.ASSOCIATIONS_DEPTH, 1);
		config.set(UMLConfigKey.MEMBERS, MembersOption.PUBLIC);
		config.set(UMLConfigKey.SHOW_METHODS, true);
		config.set(UMLConfigKey.SHOW_FIELDS, true);
		config.set(UMLConfigKey.SHOW_EVENTS, true);
		config.set(UMLConfigKey.DIRECTION, Direction.RIGHT);
		config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, orthogonalEdgeRouting);
		config.set(UMLConfigKey.SHOW_PACKAGE_INFORMATION, true);
		config.set(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, false);
		config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);
		config.set(UMLConfigKey.GROUP_BY_PACKAGE, false);
		config.set(UMLConfigKey.FOR_SPECADOR, true);

		return config;
	}

	/**
	 * Tokens are trimmed, lowercased and empty ones dropped; inner spaces in tokens such as full
	 * signature are kept. The first three tokens are required and positional: parents, children,
	 * then associations. The remaining tokens are optional, and each stage consumes a token only
	 * if it recognises it. Returns null for fewer than three tokens, or when a positional token is
	 * neither a keyword nor an integer.
	 */
	public static UMLDiagramConfiguration getConfigFromString(String configArgs) {
		List<String> configList = new ArrayList<>();
		for (String arg : configArgs.split(";")) {
			if (arg.trim().length() != 0)
				configList.add(arg.trim().toLowerCase());
		}
		// The prefix is built before the size check, so even rejected input overwrites the shared
		// prefix. For 1; All; none; Group by package the list is 1, all, none, group by package,
		// and the prefix becomes C_1_all_none_group_by_package_.
		prefixFromConfig = "C_" + String.join("_", configList);
		prefixFromConfig = prefixFromConfig.replaceAll(" ", "_");
		prefixFromConfig += "_";
		if (configList.size() < 3)
			return null;

		// Starts from the default preset, so keys the string never mentions keep their default
		// values. These include MEMBERS when no members token appears, SHOW_PACKAGE_INFORMATION
		// and SHOW_FULL_METHOD_SIGNATURE.
		UMLDiagramConfiguration config = getDefault();
		// optional display settings start off and are turned on only by the arguments below
		config.set(UMLConfigKey.SHOW_METHODS, false);
		config.set(UMLConfigKey.SHOW_FIELDS, false);
		config.set(UMLConfigKey.SHOW_EVENTS, false);
		config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, false);
		config.set(UMLConfigKey.DIRECTION, Direction.UP);
		config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, false);
		config.set(UMLConfigKey.GROUP_BY_PACKAGE, false);

		// Any exception makes the whole parse return null, for example a NumberFormatException
		// from a positional token like abc.
		try {

			// A token that is not a keyword is read as the depth: 2 sets PARENTS to CUSTOM_DEPTH
			// with PARENTS_DEPTH 2. The next two tokens follow the same rule.
			switch (configList.get(0)) {
			case "none":
				config.set(UMLConfigKey.PARENTS, RelationOption.NONE);
				break;
			case "selected":
				config.set(UMLConfigKey.PARENTS, RelationOption.SELECTED);
				break;
			case "all":
				config.set(UMLConfigKey.PARENTS, RelationOption.ALL);
				break;
			default:
				config.set(UMLConfigKey.PARENTS, RelationOption.CUSTOM_DEPTH);
				config.set(UMLConfigKey.PARENTS_DEPTH, Integer.parseInt(configList.get(0)));
				break;
			}

			switch (configList.get(1)) {
			case "none":
				config.set(UMLConfigKey.CHILDREN, RelationOption.NONE);
				break;
			case "selected":
				config.set(UMLConfigKey.CHILDREN, RelationOption.SELECTED);
				break;
			case "all":
				config.set(UMLConfigKey.CHILDREN, RelationOption.ALL);
				break;
			default:
				config.set(UMLConfigKey.CHILDREN, RelationOption.CUSTOM_DEPTH);
				config.set(UMLConfigKey.CHILDREN_DEPTH, Integer.parseInt(configList.get(1)));
				break;
			}

			// Parsed after parents, so all here also forces PARENTS to ALL through set, overriding
			// the first token.
			switch (configList.get(2)) {
			case "none":
				config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.NONE);
				break;
			case "selected":
				config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.SELECTED);
				break;
			case "all":
				config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.ALL);
				break;
			default:
				config.set(UMLConfigKey.ASSOCIATIONS, RelationOption.CUSTOM_DEPTH);
				config.set(UMLConfigKey.ASSOCIATIONS_DEPTH, Integer.parseInt(configList.get(2)));
				break;
			}

			// From here on the index advances only when a stage matches. An unrecognised token is
			// offered to each later stage in turn; if none takes it, parsing stops there and
			// ignores everything after it. Optional tokens must therefore follow the fixed order:
			// direction, members, display flags, routing, package, full signature, association
			// labels, group by package.
			int currentIndex = 3;
			if (currentIndex >= configList.size())
				return config;

			// take direction

			switch (configList.get(currentIndex)) {
			// Only the four plain names are accepted, not the aliases getDirectionFromString
			// knows, so left-right is not taken here and passes on to the later stages.
			case "up":
				config.set(UMLConfigKey.DIRECTION, Direction.UP);
				currentIndex++;
				break;
			case "right":
				config.set(UMLConfigKey.DIRECTION, Direction.RIGHT);
				currentIndex++;
				break;
			case "down":
				config.set(UMLConfigKey.DIRECTION, Direction.DOWN);
				currentIndex++;
				break;
			case "left":
				config.set(UMLConfigKey.DIRECTION, Direction.LEFT);
				currentIndex++;
				break;
			}
			// When no direction token was given, the index is unchanged, so a token such as public
			// is tested here without being consumed above.
			if (currentIndex >= configList.size())
				return config;
			// take class members
			switch (configList.get(currentIndex)) {
			case "none":
				config.set(UMLConfigKey.MEMBERS, MembersOption.NONE);
				currentIndex++;
				break;
			case "public":
				config.set(UMLConfigKey.MEMBERS, MembersOption.PUBLIC);
				currentIndex++;
				break;
			case "all":
				config.set(UMLConfigKey.MEMBERS, MembersOption.ALL);
				currentIndex++;
				break;
			}

			if (currentIndex >= configList.size())
				return config;
			// Accepts up to three tokens among fields, methods and events, in any order. A token
			// that matches none of them leaves the index unchanged, so the remaining passes test
			// it again and do nothing. The bounds check stops reads past the end when fewer than
			// three tokens remain.
			for (int i = 0; i < 3; i++) {
				if (currentIndex <= configList.size() - 1)
					switch (configList.get(currentIndex)) {
					case "fields":
						config.set(UMLConfigKey.SHOW_FIELDS, true);
						currentIndex++;
						break;
					case "methods":
						config.set(UMLConfigKey.SHOW_METHODS, true);
						currentIndex++;
						break;
					case "events":
						config.set(UMLConfigKey.SHOW_EVENTS, true);
						currentIndex++;
						break;
					}
			}

			if (currentIndex >= configList.size())
				return config;
			// splines sets the same false value as the reset above, but it must still match so
			// that the index moves past it.
			switch (configList.get(currentIndex)) {
			case "orthogonal":
				config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, true);
				currentIndex++;
				break;

			case "splines":
				config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, false);
				currentIndex++;
				break;
			}

			if (currentIndex >= configList.size())
				return config;

			// Plain equals works on multi-word tokens because they were only trimmed and
			// lowercased, keeping their inner spaces.
			if (configList.get(currentIndex).equals("package")) {
				config.set(UMLConfigKey.SHOW_PACKAGE_INFORMATION, true);
				currentIndex++;
			}

			if (currentIndex >= configList.size())
				return config;

			if (configList.get(currentIndex).equals("full signature")) {
				config.set(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, true);
				currentIndex++;
			}

			if (currentIndex >= configList.size())
				return config;

			if (configList.get(currentIndex).equals("association labels")) {
				config.set(UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);
				currentIndex++;
			}

			if (currentIndex >= configList.size())
				return config;

			// Runs last, so it overrides the earlier routing and direction tokens: up followed
			// later by splines and group by package ends as RIGHT with orthogonal routing. LEFT
			// and RIGHT are kept as given, and any tokens after this one are ignored.
			if (configList.get(currentIndex).equals("group by package")) {
				config.set(UMLConfigKey.GROUP_BY_PACKAGE, true);
				// grouping forces orthogonal edges and a horizontal layout
				config.set(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, true);
				if (config.get(UMLConfigKey.DIRECTION) == Direction.DOWN
						|| config.get(UMLConfigKey.DIRECTION) == Direction.UP)
					config.set(UMLConfigKey.DIRECTION, Direction.RIGHT);
				currentIndex++;
			}

			return config;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Creates a string describing the configuration of the diagram, used to differentiate different
	 * configurations
	 */
	public String convertToString() {
		// Writes tokens in the order getConfigFromString reads them, each followed by a semicolon
		// and a space. Every relation, direction, members and Boolean key must be set, because
		// switching on a null enum or testing a null Boolean throws NullPointerException.
		// FOR_SPECADOR and prefFilters are never written.
		StringBuilder builder = new StringBuilder();
		switch (get(UMLConfigKey.PARENTS)) {
		case NONE:
			builder.append("none; ");
			break;
		case ALL:
			builder.append("all; ");
			break;
		case SELECTED:
			builder.append("selected; ");
			break;
		case CUSTOM_DEPTH:
			// The depth appears only for CUSTOM_DEPTH, for example 2 followed by a semicolon.
			// Configurations that differ only in an unused depth value therefore produce the same
			// string and compare equal.
			builder.append(get(UMLConfigKey.PARENTS_DEPTH) + "; ");
			break;
		}

		switch (get(UMLConfigKey.CHILDREN)) {
		case NONE:
			builder.append("none; ");
			break;
		case ALL:
			builder.append("all; ");
			break;
		case SELECTED:
			builder.append("selected; ");
			break;
		case CUSTOM_DEPTH:
			builder.append(get(UMLConfigKey.CHILDREN_DEPTH) + "; ");
			break;
		}

		switch (get(UMLConfigKey.ASSOCIATIONS)) {
		case NONE:
			builder.append("none; ");
			break;
		case ALL:
			builder.append("all; ");
			break;
		case SELECTED:
			builder.append("selected; ");
			break;
		case CUSTOM_DEPTH:
			builder.append(get(UMLConfigKey.ASSOCIATIONS_DEPTH) + "; ");
			break;
		}

		// Any Direction constant other than the four named ones reaches default and is written as
		// up, the same as UP.
		switch (get(UMLConfigKey.DIRECTION)) {
		case RIGHT:
			builder.append("right; ");
			break;
		case LEFT:
			builder.append("left; ");
			break;
		case UP:
		default:
			builder.append("up; ");
			break;
		case DOWN:
			builder.append("down; ");
			break;
		}

		switch (get(UMLConfigKey.MEMBERS)) {
		case NONE:
			builder.append("none; ");
			break;
		case ALL:
			builder.append("all; ");
			break;
		case PUBLIC:
			builder.append("public; ");
			break;
		}

		// Written as fields, events, methods; the parser's three-pass loop accepts them in this
		// order or any other.
		if (get(UMLConfigKey.SHOW_FIELDS))
			builder.append("fields; ");
		if (get(UMLConfigKey.SHOW_EVENTS))
			builder.append("events; ");
		if (get(UMLConfigKey.SHOW_METHODS))
			builder.append("methods; ");
		// Routing is the one flag always written, as orthogonal or splines; the other flags appear
		// only when true.
		if (get(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING))
			builder.append("orthogonal; ");
		else
			builder.append("splines; ");
		if (get(UMLConfigKey.SHOW_PACKAGE_INFORMATION))
			builder.append("package; ");
		if (get(UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE))
			builder.append("full signature; ");
		if (get(UMLConfigKey.SHOW_ASSOCIATION_LABELS))
			builder.append("association labels; ");
		if (get(UMLConfigKey.GROUP_BY_PACKAGE))
			builder.append("group by package; ");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from the same string that equals compares, so equal configurations always hash
		// alike.
		result = prime * result + convertToString().hashCode();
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
		UMLDiagramConfiguration other = (UMLDiagramConfiguration) obj;
		// Compares the generated strings, so prefFilters, FOR_SPECADOR and unused depth values
		// play no part. Both sides need every written key set, or convertToString throws.
		if (!this.convertToString().equals(other.convertToString()))
			return false;
		return true;
	}

}
