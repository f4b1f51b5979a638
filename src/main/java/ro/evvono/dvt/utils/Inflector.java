package ro.evvono.dvt.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to create plural and singular form from an input String
 * 
 */
public class Inflector {

	/**
	 * Represents a single pluralizing/singularizing replacement rule
	 */

	private static class ReplacementRule {

		private Pattern fPattern;
		private Matcher fMatcher;
		private String fString;

		/**
		 * Constructs a new replacement rule
		 * 
		 * @param regexp
		 *            A regular expression to find
		 * @param replacement
		 *            The replacement string, which can contain expressions to
		 *            match regular expression fields (such as "$1")
		 */

		public ReplacementRule(String regexp, String replacement) {
			fPattern = Pattern.compile(regexp);
			fString = replacement;
		}

		/**
		 * Indicates whether "replace" would do anything (i.e., whether the
		 * input word matches the pattern)
		 * 
		 * @param word
		 *            The word to check for a potential replacement
		 * @return true if replace would have an effect, false if not
		 */

		public boolean find(String word) {
			fMatcher = fPattern.matcher(word);
			return fMatcher.find();
		}

		/**
		 * Replaces all full matches to "pattern" with "replacement" in the
		 * given word
		 * 
		 * @param word
		 *            The word to replace within
		 * @return The new string
		 */

		public String replace(String word) {
			fMatcher = fPattern.matcher(word);
			return fMatcher.replaceAll(fString);
		}
	}

	/**
	 * Static initializers run in textual order. The singulars block creates fSingulars before the
	 * irregulars block calls irregular(), which adds to it, so that order must be kept.
	 */
	private static ArrayList<ReplacementRule> fPlurals = new ArrayList<ReplacementRule>();
	private static ArrayList<ReplacementRule> fSingulars;
	private static ArrayList<String> fUncountables;

	/**
	 * Plurals
	 */
	static {
		// Each rule is inserted at index 0, so rules added later are tried first. pluralize and
		// singularize stop at the first match, which makes "$" the last-resort rule for any word.
		fPlurals.add(0, new ReplacementRule("$", "s"));
		fPlurals.add(0, new ReplacementRule("(?i)s$", "s"));
		fPlurals.add(0, new ReplacementRule("(?i)(ax|test)is$", "$1es"));
		fPlurals.add(0, new ReplacementRule("(?i)(octop|vir)us$", "$1i"));
		fPlurals.add(0, new ReplacementRule("(?i)(alias|status)$", "$1es"));
		fPlurals.add(0, new ReplacementRule("(?i)(bus)$", "$1es"));
		fPlurals.add(0, new ReplacementRule("(?i)(buffal|tomat)o$", "$1oes"));
		fPlurals.add(0, new ReplacementRule("(?i)([ti])um$", "$1a"));
		fPlurals.add(0, new ReplacementRule("sis$", "ses"));
		// Only one of the two groups matches, and an unmatched group is replaced by nothing.
		// "knife" gives $1="i" and becomes "knives"; "wolf" gives $2="l" and becomes "wolves".
		fPlurals.add(0, new ReplacementRule("(?i)(?:([^f])fe|([lr])f)$", "$1$2ves"));
		fPlurals.add(0, new ReplacementRule("(?i)(hive)$", "$1s"));
		fPlurals.add(0, new ReplacementRule("(?i)([^aeiouy]|qu)y$", "$1ies"));
		fPlurals.add(0, new ReplacementRule("(?i)(x|ch|ss|sh)$", "$1es"));
		fPlurals.add(0, new ReplacementRule("(?i)(matr|vert|ind)(?:ix|ex)$", "$1ices"));
		fPlurals.add(0, new ReplacementRule("(?i)([m|l])ouse$", "$1ice"));
		// Anchored at both ends, so only the whole word "ox" becomes "oxen". "box" falls through
		// to the "x" rule and becomes "boxes".
		fPlurals.add(0, new ReplacementRule("^(?i)(ox)$", "$1en"));
		fPlurals.add(0, new ReplacementRule("(?i)(quiz)$", "$1zes"));
	}

	/**
	 * Singulars
	 */
	static {
		fSingulars = new ArrayList<ReplacementRule>();

		// Lowest-priority singular rule: it strips a trailing "s" when no more specific ending
		// matches.
		fSingulars.add(0, new ReplacementRule("s$", ""));
		fSingulars.add(0, new ReplacementRule("(n)ews$", "$1ews"));
		fSingulars.add(0, new ReplacementRule("([ti])a$", "$1um"));
		fSingulars
				.add(0,
						new ReplacementRule("((a)naly|(b)a|(d)iagno|(p)arenthe|(p)rogno|(s)ynop|(t)he)ses$", "$1$2sis"));
		fSingulars.add(0, new ReplacementRule("(^analy)ses$", "$1sis"));
		fSingulars.add(0, new ReplacementRule("([^f])ves$", "$1fe"));
		fSingulars.add(0, new ReplacementRule("(hive)s$", "$1"));
		fSingulars.add(0, new ReplacementRule("(tive)s$", "$1"));
		fSingulars.add(0, new ReplacementRule("([lr])ves$", "$1f"));
		fSingulars.add(0, new ReplacementRule("([^aeiouy]|qu)ies$", "$1y"));
		fSingulars.add(0, new ReplacementRule("(s)eries$", "$1eries"));
		fSingulars.add(0, new ReplacementRule("(m)ovies$", "$1ovie"));
		fSingulars.add(0, new ReplacementRule("(x|ch|ss|sh)es$", "$1"));
		fSingulars.add(0, new ReplacementRule("([m|l])ice$", "$1ouse"));
		fSingulars.add(0, new ReplacementRule("(bus)es$", "$1"));
		fSingulars.add(0, new ReplacementRule("(o)es$", "$1"));
		fSingulars.add(0, new ReplacementRule("(shoe)s$", "$1"));
		fSingulars.add(0, new ReplacementRule("(cris|ax|test)es$", "$1is"));
		fSingulars.add(0, new ReplacementRule("(octop|vir)i$", "$1us"));
		fSingulars.add(0, new ReplacementRule("(alias|status)es$", "$1"));
		fSingulars.add(0, new ReplacementRule("(ox)en$", "$1"));
		fSingulars.add(0, new ReplacementRule("(virt|ind)ices$", "$1ex"));
		fSingulars.add(0, new ReplacementRule("(matr)ices$", "$1ix"));
		fSingulars.add(0, new ReplacementRule("(quiz)zes$", "$1"));
	}

	/**
	 * Irregulars
	 */
	static {

		// Irregulars are registered last, so they sit at the front of both lists and take
		// precedence over every regular rule.
		irregular("person", "people");
		irregular("man", "men");
		irregular("child", "children");
		irregular("sex", "sexes");
		irregular("move", "moves");
		irregular("cow", "kine");
	}

	/**
	 * Uncountables
	 */
	static {
		// The capacity matches the eight words added below.
		fUncountables = new ArrayList<String>(8);
		fUncountables.add("equipment");
		fUncountables.add("information");
		fUncountables.add("rice");
		fUncountables.add("money");
		fUncountables.add("species");
		fUncountables.add("series");
		fUncountables.add("fish");
		fUncountables.add("sheep");
	}

	/**
	 * Convenience method to register an irregular noun rule
	 */
	private static void irregular(String singular, String plural) {
		String regexp, repl;
		// When the first letters agree ignoring case, that letter is captured so the input's case
		// is kept. "Person" matches "(?i)(p)erson$" and becomes "People". The pattern is not
		// anchored at the start, so "salesperson" becomes "salespeople".
		if (singular.substring(0, 1).equalsIgnoreCase(plural.substring(0, 1))) {
			String firstLetter = "(?i)(" + singular.substring(0, 1) + ")";

			regexp = firstLetter + singular.substring(1) + "$";
			repl = "$1" + plural.substring(1);

			fPlurals.add(0, new ReplacementRule(regexp, repl));

			regexp = "(?i)(" + plural.substring(0, 1) + ")" + plural.substring(1) + "$";
			repl = "$1" + singular.substring(1);
			fSingulars.add(0, new ReplacementRule(regexp, repl));
		} else {
			// When the first letters differ, no group can carry the case across. Separate upper-
			// and lower-case rules are built instead, so "Cow" becomes "Kine" and "cow" becomes
			// "kine".
			String fl0 = singular.substring(0, 1).toUpperCase();
			String fl1 = singular.substring(0, 1).toLowerCase();
			String fl2 = plural.substring(0, 1).toUpperCase();
			String fl3 = plural.substring(0, 1).toLowerCase();

			// (?i) comes after the first letter, so that letter is matched case-sensitively and
			// only the rest of the word ignores case.
			regexp = fl0 + "(?i)" + singular.substring(1) + "$";
			repl = fl2 + plural.substring(1);
			fPlurals.add(0, new ReplacementRule(regexp, repl));

			regexp = fl1 + "(?i)" + singular.substring(1) + "$";
			repl = fl3 + plural.substring(1);
			fPlurals.add(0, new ReplacementRule(regexp, repl));

			regexp = fl2 + "(?i)" + plural.substring(1) + "$";
			repl = fl0 + singular.substring(1);
			fSingulars.add(0, new ReplacementRule(regexp, repl));

			regexp = fl3 + "(?i)" + plural.substring(1) + "$";
			repl = fl1 + singular.substring(1);
			fSingulars.add(0, new ReplacementRule(regexp, repl));
		}
	}

	/**
	 * Returns the plural form of the word in the string.
	 * 
	 * Examples:
	 * <p>
	 * 
	 * <pre>
	 *   inflector.pluralize(&quot;post&quot;)               #=&gt; &quot;posts&quot;
	 *   inflector.pluralize(&quot;octopus&quot;)            #=&gt; &quot;octopi&quot;
	 *   inflector.pluralize(&quot;sheep&quot;)              #=&gt; &quot;sheep&quot;
	 *   inflector.pluralize(&quot;words&quot;)              #=&gt; &quot;words&quot;
	 *   inflector.pluralize(&quot;CamelOctopus&quot;)       #=&gt; &quot;CamelOctopi&quot;
	 * </pre>
	 * 
	 * @param word
	 *            The word to pluralize.
	 * @return The pluralized form of the word, or the word itself if it could
	 *         not be pluralized
	 * @see #singularize(String)
	 *            Inflector.singularize(String) is the inverse of this method
	 */
	public static String pluralize(String word) {
		String out = word;

		// Uncountables match only as the whole lower-cased word: "Sheep" is unchanged, but a
		// longer word ending in "sheep" is not. An empty word skips this check, and the "$" rule
		// turns it into "s".
		if (out.length() != 0 && fUncountables.contains(word.toLowerCase())) {
			return out;
		} else {
			for (ReplacementRule r : fPlurals) {
				if (r.find(word)) {
					out = r.replace(word);
					break;
				}
			}
		}

		return out;
	}

	/**
	 * Returns the singular form of the word in the string.
	 * 
	 * Examples:
	 * <p>
	 * 
	 * <pre>
	 *   inflector.singularize(&quot;posts&quot;)             #=&gt; &quot;post&quot;
	 *   inflector.singularize(&quot;octopi&quot;)            #=&gt; &quot;octopus&quot;
	 *   inflector.singularize(&quot;sheep&quot;)             #=&gt; &quot;sheep&quot;
	 *   inflector.singularize(&quot;words&quot;)             #=&gt; &quot;word&quot;
	 *   inflector.singularize(&quot;CamelOctopi&quot;)       #=&gt; &quot;CamelOctopus&quot;
	 * </pre>
	 * 
	 * @param word
	 *            The word to singularize.
	 * @return The singular form of the word, or the word itself if it could not
	 *         be singularized
	 * @see #pluralize(String)
	 *            Inflector.pluralize(String) is the inverse of this method
	 */
	public static String singularize(String word) {
		String out = word;

		// The empty word matches no singular rule and is returned unchanged.
		if (out.length() != 0 && fUncountables.contains(out.toLowerCase())) {
			return out;
		} else {
			for (ReplacementRule r : fSingulars) {
				if (r.find(word)) {
					out = r.replace(word);
					break;
				}
			}
		}

		return out;
	}
}
