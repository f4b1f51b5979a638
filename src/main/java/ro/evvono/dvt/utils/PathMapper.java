package ro.evvono.dvt.utils;

import java.nio.file.FileSystem;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This is the entry point in path mapping.
 * Mapping is done from A to B.
 * Mapping constraints are regular expressions used to guide the code.
 *
 */
public class PathMapper {

	/**
	 * Wraps a path string with its parsed java.nio path and its name segments stored in reverse,
	 * so segments[0] is the file name and the root, if any, comes last.
	 */
	private static class Path
		implements Comparable<Path> {

		private final String text;
		private final java.nio.file.Path path;
		private final String[] segments;

		private Path(String text) {

			// Prereq.

			this.text = Objects.requireNonNull(text);
			this.path = Paths.get(text);
			this.segments = computeSegments(this.path);

		}

		/**
		 * Example: "/a/b/c.txt" gives ["c.txt", "b", "a", "/"]; "x/y" gives ["y", "x"]. A path
		 * with no names and no root gives an empty array.
		 */
		private static String[] computeSegments(java.nio.file.Path path) {

			int count = path.getNameCount();
			java.nio.file.Path root = path.getRoot();
			String[] result = null;
			if (root != null) {
				result = new String[count + 1];
				result[count] = root.toString();
			} else {
				result = new String[count];
			}
			for (int i = 0; i < count; i++) {
				result[count - i - 1] = path.getName(i).toString();
			}
			return result;

		}

		@Override
		public int compareTo(Path obj) {
			// Ordering, hashing and equality all use the parsed path, not the text, so two
			// spellings that parse to the same path are one element.
			return this.path.compareTo(obj.path);
		}

		@Override
		public int hashCode() {
			return this.path.hashCode();
		}

		@Override
		public boolean equals(Object obj) {

			// Identity.

			if (this == obj) {
				return true;
			}

			// Null.

			if (obj == null) {
				return false;
			}

			// Type.

			if (getClass() != obj.getClass()) {
				return false;
			}

			// Content

			if (this.hashCode() != obj.hashCode()) { // Fast
				return false;
			}
			return this.path.equals(((Path)obj).path); // Slow

		}

		@Override
		public String toString() {
			return this.text;
		}

	}

	/**
	 * Predefined matchers are added with the '+' character.
	 *
	 */
	public enum DefaultMatchers {

		PERL {
			@Override
			protected Matcher create(String pattern) {
				// The full pattern is a java.util.regex expression matched against the whole
				// parsed path, not a substring of it.
				PathMatcher matcher = FILE_SISTEM.getPathMatcher("regex:" + pattern);
				return (path) -> matcher.matches(path.path);
			}
		},

		GLOB {
			@Override
			protected Matcher create(String pattern) {
				PathMatcher matcher = FILE_SISTEM.getPathMatcher("glob:" + pattern);
				return (path) -> matcher.matches(path.path);
			}
		},

		SIMPLE {
			@Override
			protected Matcher create(String pattern) {
				// Without '*' or '?' the pattern is a path prefix compared by whole name elements,
				// so "a/b" matches "a/b/c" but not "a/bc".
				if (!pattern.contains("*") && !pattern.contains("?")) {
					java.nio.file.Path patternPath = Paths.get(pattern);
					return (path) -> path.path.startsWith(patternPath);
				} else {
					// Wildcard patterns are matched on the raw text, ignoring case only on macOS.
					StringMatcher matcher = new StringMatcher(pattern, IS_MACOS, false, true);
					return (path) -> matcher.match(path.text);
				}
			}
		};

		private static final FileSystem FILE_SISTEM;
		private static final boolean IS_MACOS;
		static {
			// The file system is taken from the working directory, so matcher syntax follows the
			// platform's path rules.
			FILE_SISTEM = Paths.get(System.getProperty("user.dir")).getFileSystem();
			IS_MACOS = System.getProperty("os.name").toLowerCase().contains("mac");
		}

		/**
		 * Descendant implement creation of specific matchers.
		 *
		 * @param pattern pattern to be used in matching
		 * @return matcher
		 */
		protected abstract Matcher create(String pattern);

		/**
		 * Parse a mapping into a pair of mapping matchers.
		 *
		 * @param mapping mapping string, pattern(A)=pattern(B)
		 * @return pair of matchers
		 */
		public static Pair<Matcher> fromMapping(String mapping) {

			// Prereq

			Objects.requireNonNull(mapping);

			// Split

			String[] parts = mapping.split("=");
			// split drops trailing empty strings, so "x=" yields one part and is rejected, and
			// "a=b=c" reports two '='.
			if (parts.length != 2) {
				throw new IllegalArgumentException("mapping must contain exactly one '=', this one contains " + (parts.length - 1));
			}

			// Use default matcher

			for (DefaultMatchers matcher : values()) {
				// A prefix such as "glob+" selects the matcher, case-insensitively; it is stripped
				// from the A side only, so B must not repeat it. Without a prefix both sides are
				// regexes.
				int nameLength = matcher.name().length();
				if (
					parts[0].length() > nameLength &&
					parts[0].charAt(nameLength) == '+' &&
					parts[0].substring(0, nameLength).equalsIgnoreCase(matcher.name())
				) {
					return new Pair<>(
						matcher.create(parts[0].substring(nameLength + 1)),
						matcher.create(parts[1]));
				}
			}

			// Use default

			return new Pair<>(
				PERL.create(parts[0]),
				PERL.create(parts[1]));

		}

	}

	/**
	 * Holds the bidirectional mapping, the unmapped elements of each side and the run statistics.
	 */
	public static class Result {

		/** Statistics */
		private final Stats stats;

		/** Map a matched input of a to b. */
		private final Map<String, String> mapAB;

		/** Map a matched input of b to a. */
		private final Map<String, String> mapBA;

		/** A unmapped. */
		private final Set<String> unmappedA;

		/** B unmapped. */
		private final Set<String> unmappedB;

		/**
		 * Create a result.
		 *
		 * @param input input
		 */
		private Result(Pair<Collection<String>> input) {
			this.stats = new Stats(input);
			this.mapAB = new HashMap<>();
			this.mapBA = new HashMap<>();
			this.unmappedA = new HashSet<>();
			this.unmappedB = new HashSet<>();
		}

		/**
		 * Mark the end of the mapping. The end is when statistics are collected.
		 */
		private void end() {
			this.stats.end(this);
		}

		/**
		 * Add a mapping
		 *
		 * @param a A
		 * @param b B
		 */
		private void add(String a, String b) {
			// Each element may be mapped once on each side; a second mapping of either end throws
			// and keeps the two maps inverse of each other.
			if (this.mapAB.put(a, b) != null) {
				throw new IllegalStateException("Map A->B already contains a mapping for " + a);
			}
			if (this.mapBA.put(b, a) != null) {
				throw new IllegalStateException("Map B->A already contains a mapping for " + b);
			}
		}

		/**
		 * Add unmapped A elements.
		 *
		 * @param a input elements
		 */
		private void addUnmappedA(Collection<String> a) {
			this.unmappedA.addAll(a);
		}

		/**
		 * Add unmapped B elements.
		 *
		 * @param b input elements
		 */
		private void addUnmappedB(Collection<String> b) {
			this.unmappedB.addAll(b);
		}

		/**
		 * Increment a timer.
		 *
		 * @param name timer name
		 */
		private void timer(String name) {
			this.stats.timer(name);
		}

		/**
		 * Get the A mapping of an element from B.
		 *
		 * @param b element
		 * @return associated A mapping
		 */
		public String getA(String b) {
			return this.mapBA.get(b);
		}

		/**
		 * Get the B mapping of an element from A.
		 *
		 * @param a element
		 * @return associated B mapping
		 */
		public String getB(String a) {
			return this.mapAB.get(a);
		}

		/**
		 * Return true if A is not mapped.
		 *
		 * @param a element
		 * @return {@code true} if not associated, {@code false} otherwise
		 */
		public boolean isUnmappedA(String a) {
			return this.unmappedA.contains(a);
		}

		/**
		 * Return true if B is not mapped.
		 *
		 * @param b element
		 * @return {@code true} if not associated, {@code false} otherwise
		 */
		public boolean isUnmappedB(String b) {
			return this.unmappedB.contains(b);
		}

		/**
		 * Get mapping statistics.
		 *
		 * @return statistic string
		 */
		public String stats() {
			return this.stats.toString();
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : this.mapAB.entrySet()) {
				sb.append(entry.getKey()).append(" -> ").append(entry.getValue()).append('\n');
			}
			return sb.toString();
		}

	}

	/**
	 * Accumulates named timers and, after end, formats a report from the input and the final
	 * result.
	 */
	private static class Stats {

		/** Timers */
		private final Map<String, Long[]> timers;

		/** Used input */
		private final Pair<Collection<String>> input;

		/** Used output */
		private Result output;

		private Stats(Pair<Collection<String>> input) {
			this.timers = new LinkedHashMap<>();
			this.input = input;
			this.timer("total");
		}

		private void end(Result result) {
			this.timer("total");
			this.output = result;
		}

		private void timer(String name) {
			long time = System.nanoTime();
			// Each timer holds {elapsed ns, start ns or 0, completed count}; calls alternate
			// between start and stop, so every start needs a matching stop.
			Long[] timer = this.timers.computeIfAbsent(name, (_name) -> new Long[] {0l, 0l, 0l});
			if (timer[1] > 0) {
				timer[0] += (time - timer[1]);
				timer[1] = 0l;
				timer[2]++;
			} else {
				timer[1] = time;
			}
		}

		@Override
		public String toString() {

			// Mapped stats

			String format = null;
			List<Map.Entry<String, String>> mappedEntries = new ArrayList<>(this.output.mapAB.entrySet());
			mappedEntries.sort(Map.Entry.comparingByKey());
			// When nothing was mapped the width falls back to 1; the format is then unused.
			format = "%-" + mappedEntries.stream().mapToInt((e) -> e.getKey().length()).max().orElse(1) + "s";
			int nExact = 0;
			int nSimilar = 0;
			StringBuilder sbExact = new StringBuilder();
			StringBuilder sbSimilar = new StringBuilder();
			for (Map.Entry<String, String> entry : mappedEntries) {
				if (entry.getKey().equals(entry.getValue())) {
					sbExact.append("   ").append(String.format(format, entry.getKey())).append(" -> ").append(entry.getValue()).append('\n');
					nExact++;
				} else {
					sbSimilar.append("   ").append(String.format(format, entry.getKey())).append(" -> ").append(entry.getValue()).append('\n');
					nSimilar++;
				}
			}

			// Unmapped

			StringBuilder sbUnmappedA = new StringBuilder();
			List<String> unmmapedAEntries = new ArrayList<>(this.output.unmappedA);
			Collections.sort(unmmapedAEntries);
			for (String entry : unmmapedAEntries) {
				sbUnmappedA.append("   ").append(entry).append('\n');
			}
			StringBuilder sbUnmappedB = new StringBuilder();
			List<String> unmmapedBEntries = new ArrayList<>(this.output.unmappedB);
			Collections.sort(unmmapedBEntries);
			for (String entry : unmmapedBEntries) {
				sbUnmappedB.append("   ").append(entry).append('\n');
			}

			// Timers

			format = "%-" + this.timers.entrySet().stream().mapToInt((e) -> e.getKey().length()).max().getAsInt() + "s";
			StringBuilder sbTimers = new StringBuilder();
			for (Map.Entry<String, Long[]> entry : this.timers.entrySet()) {
				sbTimers.append("   ").append(String.format(format, entry.getKey()))
					.append(" : ").append(entry.getValue()[0] / 1_000_000).append(" ms (").append(entry.getValue()[2]).append(")")
					.append('\n');
			}

			// Result

			return
				"================================================================================" + '\n' +
				"- Exact" + '\n' +
				sbExact + '\n' +
				"- Similar" + '\n' +
				sbSimilar + '\n' +
				"- Unmapped A" + '\n' +
				sbUnmappedA + '\n' +
				"- Unmapped B" + '\n' +
				sbUnmappedB + '\n' +
				"================================================================================" + '\n' +
				"- Initial" + '\n' +
				"   A         : " + this.input.a.size() + '\n' +
				"   B         : " + this.input.b.size() + '\n' +
				"- Unique" + '\n' +
				"   A         : " + (this.output.mapAB.size() + this.output.unmappedA.size()) + '\n' +
				"   B         : " + (this.output.mapBA.size() + this.output.unmappedB.size()) + '\n' +
				"- Unmapped" + '\n' +
				"   A         : " + this.output.unmappedA.size() + '\n' +
				"   B         : " + this.output.unmappedB.size() + '\n' +
				"- Mapped " + '\n' +
				"   Similar   : " + nSimilar + '\n' +
				"   Exact     : " + nExact + '\n' +
				"================================================================================" + '\n' +
				"- Timers" + '\n' +
				sbTimers +
				"================================================================================" + '\n';

		}

	}

	/**
	 * Simple matching contract to filter elements.
	 *
	 */
	@FunctionalInterface
	private interface Matcher {

		/**
		 * Check if {@code path} matches criteria,
		 *
		 * @param path path
		 * @return {@code true} matching, {@code false} otherwise
		 */
		boolean matches(Path path);

	}

	/**
	 * Simple pair class.
	 *
	 * @param <T> element type.
	 */
	private static class Pair<T> {

		/** Element 1 */
		private final T a;

		/** Element 2 */
		private final T b;

		/**
		 * Neither element may be null.
		 */
		private Pair(T a, T b) {
			this.a = Objects.requireNonNull(a);
			this.b = Objects.requireNonNull(b);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 31 + this.a.hashCode();
			return prime * result + this.b.hashCode();
		}

		@Override
		public boolean equals(Object obj) {

			// Identity

			if (this == obj) {
				return true;
			}

			// Null

			if (obj == null) {
				return false;
			}

			// Type

			if (getClass() != obj.getClass()) {
				return false;
			}

			// Content

			if (this.hashCode() != obj.hashCode()) { // Fast
				return false;
			}

			if (this.a.equals(((Pair<?>)obj).a) && this.b.equals(((Pair<?>)obj).b)) { // Slow
				return true;
			}

			return false;

		}

		@Override
		public String toString() {
			return new StringBuilder(this.a.toString()).append(" -> ").append(this.b.toString()).toString();
		}

	}

	/** Prevent initialization */
	private PathMapper() {
	}

	/**
	 * Maps each path of a to at most one path of b. Mappings are "A=B" constraint patterns tried
	 * in order; null means none. Any invalid mapping fails the whole call, its message flattened
	 * to one line.
	 */
	public static Result map(Collection<String> a, Collection<String> b, Collection<String> mappings) {

		// Prereq.

		Objects.requireNonNull(a);
		Objects.requireNonNull(b);

		// Get mapping matchers

		List<Pair<Matcher>> matchers = new ArrayList<>();
		if (mappings != null) {
			for (String mapping : mappings) {
				try {
					matchers.add(DefaultMatchers.fromMapping(mapping));
				} catch (Exception e) {
					String message = "";
					if (e.getMessage() != null) {
						message = "(" + e.getMessage().replaceAll("\\R", " ") + ")";
					}
					throw new IllegalArgumentException("Mapping '" + mapping + "' is invalid " + message, e);
				}
			}
		}

		// Process

		return PathMapper.map(new Pair<>(a, b), matchers);

	}

	/**
	 * Order: exact string matches first, then grouping by file name, then per group a lone pair,
	 * the constraints, and finally edit distance on the rest.
	 */
	private static Result map(Pair<Collection<String>> input, Collection<Pair<Matcher>> matchers) {

		// Output

		Result result = new Result(input);
		try {

			// Convert input

			Pair<Set<String>> inputSets = PathMapper.convertToSets(result, input);

			// Match exact elements : O(n)

			PathMapper.mapExactMatches(result, inputSets);

			// Abort if input is empty

			if (PathMapper.clearEmptyInput(result, inputSets)) {
				return result;
			}

			// Convert string input to path

			Pair<Set<Path>> pathSets = PathMapper.convertToPathSets(result, inputSets);

			// Group by file name (last path segment)

			Map<String, Pair<List<Path>>> groupMap = PathMapper.groupByName(result, pathSets);

			// Process groups

			for (Pair<List<Path>> group : groupMap.values()) {

				// Process empty group

				if (PathMapper.clearEmptyGroup(result, group)) {
					continue;
				}

				// Map simple group

				if (PathMapper.mapSimpleGroup(result, group)) {
					continue;
				}

				// Sort

				Collections.sort(group.a);
				Collections.sort(group.b);

				// Process more complex filters, could act as constraints.

				forMatchers : for (Pair<Matcher> matcher : matchers) {

					// All mapped ?

					if (group.a.isEmpty() || group.b.isEmpty()) {
						break forMatchers;
					}

					// Apply filter

					Pair<List<Path>> subGroup = PathMapper.groupByMatcher(result, matcher, group);
					if (subGroup.a.isEmpty() || subGroup.b.isEmpty()) {
						continue;
					}

					// Simple filtered map

					if (PathMapper.mapSimpleGroup(result, subGroup)) {
						// Elements taken by a constraint leave the group so later constraints and
						// the fallback cannot reuse them.
						group.a.removeAll(subGroup.a);
						group.b.removeAll(subGroup.b);
						continue;
					}

					// Score + order by scores + reject the rest ("Pick then shift" greedy algorithm)

					List<Pair<Path>> matches = PathMapper.mapByLevenshteinDistance(result, subGroup);
					for (Pair<Path> match : matches) {
						group.a.remove(match.a);
						group.b.remove(match.b);
						result.add(match.a.toString(), match.b.toString());
					}

				}

				// Process a non-matched group derived from complex filters

				if (!PathMapper.clearEmptyGroup(result, group)) {

					// Map simple group

					if (PathMapper.mapSimpleGroup(result, group)) {
						continue;
					}

					// Score + order by scores + reject the rest ("Pick then shift" greedy algorithm)

					List<Pair<Path>> matches = PathMapper.mapByLevenshteinDistance(result, group);
					for (Pair<Path> match : matches) {
						group.a.remove(match.a);
						group.b.remove(match.b);
						result.add(match.a.toString(), match.b.toString());
					}

					// Clear non mapped

					if (!PathMapper.clearEmptyGroup(result, group)) {
						// The greedy pass pairs until one side is empty, so the group must be
						// empty on one side here.
						throw new IllegalStateException();
					}

				}

			}

			return result;

		} finally {
			result.end();
		}

	}

	/**
	 * Greedy pairing: repeatedly takes the pair with the lowest score among unused indices and
	 * retires both, giving min(|A|,|B|) pairs. Ties go to the first pair found in sorted order.
	 */
	private static List<Pair<Path>> mapByLevenshteinDistance(Result result, Pair<List<Path>> group) {

		// Timer

		result.timer("map by Levenshtein distance");

		// Get scores

		List<Pair<Path>> matches = new ArrayList<>();
		int[][] scores = PathMapper.calculateLevenshteinScores(result, group);
		Pair<Set<Integer>> indices = new Pair<>(new LinkedHashSet<>(), new LinkedHashSet<>());
		for (int i = 0; i < group.a.size(); i++) {
			indices.a.add(i);
		}
		for (int j = 0; j < group.b.size(); j++) {
			indices.b.add(j);
		}
		while (!indices.a.isEmpty() && !indices.b.isEmpty()) {
			int minScore = Integer.MAX_VALUE;
			int minIndexA = -1;
			int minIndexB = -1;
			for (int i : indices.a) {
				for (int j : indices.b) {
					if (scores[i][j] < minScore) {
						minScore = scores[i][j];
						minIndexA = i;
						minIndexB = j;
					}
				}
			}
			indices.a.remove(minIndexA);
			indices.b.remove(minIndexB);
			matches.add(new Pair<>(group.a.get(minIndexA), group.b.get(minIndexB)));
		}

		// Timer

		result.timer("map by Levenshtein distance");

		return matches;

	}

	private static int[][] calculateLevenshteinScores(Result result, Pair<List<Path>> pair) {

		// Timer

		result.timer("calculate Levenshtein scores");

		// Process

		int[][] scores = new int[pair.a.size()][pair.b.size()];
		for (int i = 0; i < pair.a.size(); i++) {
			for (int j = 0; j < pair.b.size(); j++) {
				// Distance counts segment edits, not characters, starting from the file name.
				scores[i][j] = ArrayLevenshteinDistance.of(pair.a.get(i).segments, pair.b.get(j).segments);
			}
		}

		// Timer

		result.timer("calculate Levenshtein scores");

		return scores;

	}

	private static Pair<List<Path>> groupByMatcher(Result result, Pair<Matcher> matcher, Pair<List<Path>> group) {

		// Timer

		result.timer("group by matcher");

		// Group by matcher

		Pair<List<Path>> list = new Pair<>(
			group.a.stream().filter(matcher.a::matches).collect(Collectors.toList()),
			group.b.stream().filter(matcher.b::matches).collect(Collectors.toList()));

		// Timer

		result.timer("group by matcher");

		return list;

	}

	private static Pair<Set<String>> convertToSets(Result result, Pair<Collection<String>> input) {

		// Timer

		result.timer("convert to sets");

		// Convert

		Pair<Set<String>> set = new Pair<>(
			new HashSet<>(input.a),
			new HashSet<>(input.b));

		// Timer

		result.timer("convert to sets");

		return set;

	}

	private static Pair<Set<Path>> convertToPathSets(Result result, Pair<Set<String>> inputSet) {

		// Timer

		result.timer("convert to path sets");

		// Convert

		Pair<Set<Path>> pathSets = new Pair<>(
			inputSet.a.stream().map((s) -> new Path(s)).collect(Collectors.toSet()),
			inputSet.b.stream().map((s) -> new Path(s)).collect(Collectors.toSet()));

		// Timer

		result.timer("convert to path sets");

		return pathSets;

	}

	/**
	 * Maps a group only when it is exactly one to one.
	 */
	private static boolean mapSimpleGroup(Result result, Pair<List<Path>> pair) {
		if (pair.a.size() == 1 && pair.b.size() == 1) {
			result.add(pair.a.get(0).toString(), pair.b.get(0).toString());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when a side is empty, after reporting the other side's elements as unmapped;
	 * two empty sides add nothing.
	 */
	private static boolean clearEmptyGroup(Result result, Pair<List<Path>> pair) {

		// Nothing left

		if (!pair.a.isEmpty() && !pair.b.isEmpty()) {
			return false;
		}

		// Unmapped stuff

		if (pair.a.isEmpty()) {
			result.addUnmappedB(pair.b.stream().map(Path::toString).collect(Collectors.toList()));
		}
		if (pair.b.isEmpty()) {
			result.addUnmappedA(pair.a.stream().map(Path::toString).collect(Collectors.toList()));
		}

		return true;

	}

	private static boolean clearEmptyInput(Result result, Pair<Set<String>> inputSet) {

		// Nothing left

		if (!inputSet.a.isEmpty() && !inputSet.b.isEmpty()) {
			return false;
		}

		// Unmapped stuff

		if (inputSet.a.isEmpty()) {
			result.addUnmappedB(inputSet.b);
		}
		if (inputSet.b.isEmpty()) {
			result.addUnmappedA(inputSet.a);
		}

		return true;

	}

	private static Map<String, Pair<List<Path>>> groupByName(Result result, Pair<Set<Path>> pathSet) {

		// Timer

		result.timer("group by name");

		// Group:

		Map<String, Pair<List<Path>>> groups = new HashMap<>();
		for (Path path : pathSet.a) {
			// The key is the file name, the first reversed segment; an element with no segments
			// would fail here.
			groups.computeIfAbsent(path.segments[0], (k) -> new Pair<>(new ArrayList<>(), new ArrayList<>())).a.add(path);
		}
		for (Path path : pathSet.b) {
			groups.computeIfAbsent(path.segments[0], (k) -> new Pair<>(new ArrayList<>(), new ArrayList<>())).b.add(path);
		}

		// Timer

		result.timer("group by name");

		return groups;
	}

	/**
	 * Map identical matches.
	 *
	 * @param result output result.
	 * @param inputSet input sets
	 */
	private static void mapExactMatches(Result result, Pair<Set<String>> inputSet) {

		// Timer

		result.timer("map exact matches");

		// Map exact matches

		Iterator<String> iterator = inputSet.a.iterator();
		while (iterator.hasNext()) {
			String aString = iterator.next();
			if (inputSet.b.contains(aString)) {
				result.add(aString, aString);
				inputSet.b.remove(aString);
				iterator.remove();
			}
		}

		// Timer

		result.timer("map exact matches");

	}

}
