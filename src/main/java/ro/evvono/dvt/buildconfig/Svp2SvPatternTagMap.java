/*
 * Keeps pairs of file-name patterns whose angle-bracketed tags stand for variable text, such as
 * "<n>.sv" paired with "<n>.svp", and turns a file name from one side of a pair into the other.
 * putWithErrorReporting parses both strings into TagPattern part lists, requires both to use the
 * same tag names, and stores the pair in two maps, one keyed by each side. A lookup picks the map
 * by direction, lets each key's parseTags bind tag values from the name, and has the paired
 * pattern's fillTags rebuild a name from them. Parse and tag errors are BaseTagException
 * subclasses, handed back to the caller as text.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.preproc.PreprocMappingsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class Svp2SvPatternTagMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final char TAG_START_CHAR = '<';
	private static final char TAG_END_CHAR = '>';

	private static final String ERROR_NO_PATTERN = "No pattern found";
	private static final String ERROR_UNBALANCED_BRACKETS = "Unbalanced angled brackets";
	private static final String ERROR_UNNAMED_TAG = "Unnamed tag";
	private static final String ERROR_SINGLE_TAG = "Pattern cannot be used without a constant part";
	private static final String ERROR_ADJACENT_TAGS = "Adjacent tags";

	private static final String DEFAULT_VALUE = "No mapping";

	/**
	 * Keyed by the sv pattern with the svp pattern as value and used for G_TO_P lookups;
	 * fSvp2SvMap holds the same pairs reversed. Insertion order is kept, so the earliest added
	 * matching pair wins in getFirstPairFileName, and re-adding an equal key replaces its value
	 * but keeps its first position.
	 */
	private Map<TagPattern, TagPattern> fSv2SvpMap = new LinkedHashMap<TagPattern, TagPattern>();
	private Map<TagPattern, TagPattern> fSvp2SvMap = new LinkedHashMap<TagPattern, TagPattern>();

	/**
	 * Returns null when the pair was stored and the error explanation otherwise; svp is parsed
	 * first, so when both strings are bad the svp error is the one reported. Nothing is stored
	 * unless both parse and their tag sets agree, e.g. "<a>_<b>.svp" with "<a>.sv" returns "Unused
	 * tag: b".
	 */
	public String putWithErrorReporting( String sv, String svp ) {
		try {
			TagPattern svpPattern = new TagPattern( svp );
			TagPattern svPattern = new TagPattern( sv );
			testUsedTags( svpPattern, svPattern );
			fSv2SvpMap.put( svPattern, svpPattern );
			fSvp2SvMap.put( svpPattern, svPattern );
			return null;
		} catch ( BaseTagException ex ) {
			return ex.getExplanation();
		}
	}

	private void testPatternOverlap( TagPattern pattern ) throws BaseTagException {
		final String patternString = pattern.toString();
		for ( Map.Entry<TagPattern, TagPattern> p : fSv2SvpMap.entrySet() ) {
			TagPattern sv = p.getKey();
			TagPattern svp = p.getValue();
			final String s_sv = sv.toString();
			final String s_svp = svp.toString();
			if ( sv.parseTags( patternString ) != null ) {
				throw new PatternIsContainedException( patternString, s_sv );
			}
			if ( svp.parseTags( patternString ) != null ) {
				throw new PatternIsContainedException( patternString, s_svp );
			}
			if ( pattern.parseTags( s_sv ) != null ) {
				throw new PatternContainsException( patternString, s_sv );
			}
			if ( pattern.parseTags( s_svp ) != null ) {
				throw new PatternContainsException( patternString, s_svp );
			}
		}
	}

	/**
	 * Throws when a tag name appears on one side only, so every tag that parseTags binds from one
	 * pattern of a stored pair is also every tag the other needs, and fillTags never meets a
	 * missing tag there. Svp-only names are listed before sv-only ones, and a tag repeated within
	 * a pattern counts once.
	 */
	private void testUsedTags( TagPattern svpPattern, TagPattern svPattern ) throws BaseTagException {
		Set<String> svpTags = new LinkedHashSet<String>();
		Set<String> svTags = new LinkedHashSet<String>();
		for ( BasePart part : svpPattern.parts ) {
			if ( part instanceof TagPart ) {
				svpTags.add( part.getContent() );
			}
		}
		for ( BasePart part : svPattern.parts ) {
			if ( part instanceof TagPart ) {
				svTags.add( part.getContent() );
			}
		}
		Set<String> unusedTags = new LinkedHashSet<String>();
		for ( String svpTag : svpTags ) {
			if ( !svTags.contains( svpTag ) ) {
				unusedTags.add( svpTag );
			}
		}
		for ( String svTag : svTags ) {
			if ( !svpTags.contains( svTag ) ) {
				unusedTags.add( svTag );
			}
		}
		if ( !unusedTags.isEmpty() ) {
			throw new UnusedTagsException( unusedTags );
		}
	}

	/**
	 * Extract file name matching the return value to the existing patterns
	 * mappings
	 * 
	 * @param fileName
	 *            - the name of the file to apply the mapped pattern on
	 * @param mappingDirection
	 *            - which way to apply the mapped pattern PreprocMappingsUtils
	 *            .PreprocMappingDirection:
	 *            PreprocMappingsUtils.PreprocMappingDirection.G_TO_P -
	 *            generated file (input) to preprocessed (output)
	 *            PreprocMappingsUtils.PreprocMappingDirection.P_TO_G - reverse
	 * @return Return value: String - first matching pair file full name
	 */
	public String getFirstPairFileName( String fileName, PreprocMappingsUtils.PreprocMappingDirection mappingDirection ) {
		// Asks for at most one match; null when no stored pattern matches, including when nothing
		// was added.
		List<String> result = getPairFileNames( fileName, mappingDirection, 1 );
		if ( result.isEmpty() ) {
			return null;
		} else {
			return result.get( 0 );
		}
	}

	/**
	 * Extract file name matching the return value to the existing patterns
	 * mappings
	 * 
	 * @param fileName
	 *            - the name of the file to apply the mapped pattern on
	 * @param mappingDirection
	 *            - which way to apply the mapped pattern PreprocMappingsUtils
	 *            .PreprocMappingDirection:
	 *            PreprocMappingsUtils.PreprocMappingDirection.G_TO_P -
	 *            generated file (input) to preprocessed (output)
	 *            PreprocMappingsUtils.PreprocMappingDirection.P_TO_G - reverse
	 * @param limit
	 *            - the maximum number of file name to return
	 * @return Return value: List<String> - a list of full matching pair file
	 *         names
	 */
	public List<String> getPairFileNames( String fileName, PreprocMappingsUtils.PreprocMappingDirection mappingDirection, int limit ) {
		// Any direction other than G_TO_P, null included, uses the svp-keyed map.
		if ( PreprocMappingsUtils.PreprocMappingDirection.G_TO_P.equals( mappingDirection ) ) {
			return getPairFileNames( fileName, fSv2SvpMap, limit );
		} else {
			return getPairFileNames( fileName, fSvp2SvMap, limit );
		}
	}

	/**
	 * Walks the pairs in insertion order and, for each key that matches the whole name, adds the
	 * value pattern filled with the bound tags, e.g. key "<n>.sv" on "top.sv" binds n=top and
	 * value "<n>.svp" gives "top.svp". Returns as soon as limit results are collected; the list
	 * may be empty.
	 */
	private List<String> getPairFileNames( String fileName, Map<TagPattern, TagPattern> patternTagMap, int limit ) {
		List<String> result = new LinkedList<String>();
		for ( Map.Entry<TagPattern, TagPattern> i : patternTagMap.entrySet() ) {
			// Tested before any parsing, so a limit of zero or less returns an empty list without
			// looking at a pattern.
			if ( limit <= 0 ) {
				return result;
			}
			TagPattern key = i.getKey();
			Map<String, String> tagToVariableMap = key.parseTags( fileName );
			if ( tagToVariableMap != null ) {
				TagPattern value = i.getValue();
				result.add( value.fillTags( tagToVariableMap ) );
				--limit;
			}
		}
		return result;
	}

	/**
	 * Content is the literal text for a fixed part and the tag name without brackets for a tag
	 * part.
	 */
	public static abstract class BasePart implements Serializable {
		private static final long serialVersionUID = 1L;

		String content;

		protected BasePart( String content ) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}
	}

	private static class FixedPart extends BasePart {
		public FixedPart( String content ) {
			super( content );
		}

		@Override
		public String toString() {
			return getContent();
		}

		@Override
		public boolean equals( Object obj ) {
			if ( obj != null && obj instanceof FixedPart ) {
				return content.equals( ( (FixedPart)obj ).getContent() );
			} else {
				return false;
			}
		}

		/**
		 * toString is the content itself, so the hash agrees with equals.
		 */
		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}

	private static class TagPart extends BasePart {
		public TagPart( String content ) {
			super( content );
		}

		@Override
		public String toString() {
			return TAG_START_CHAR + getContent() + TAG_END_CHAR;
		}

		@Override
		public boolean equals( Object obj ) {
			// A fixed part and a tag part with the same content are never equal, so "a" and "<a>"
			// are different patterns.
			if ( obj != null && obj instanceof TagPart ) {
				return content.equals( ( (TagPart)obj ).getContent() );
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}

	private static class TagPattern implements Serializable {
		private static final long serialVersionUID = 1L;
		private static final int DEFAULT_PATTERN_SIZE = 4;
		/**
		 * Parts in pattern order; no two TagParts are adjacent, and a pattern that was built
		 * without error holds at least one FixedPart.
		 */
		private List<BasePart> parts = new ArrayList<BasePart>( DEFAULT_PATTERN_SIZE );

		public TagPattern( String pattern ) throws BaseTagException {
			createPartsFromPattern( pattern );
		}

		/**
		 * Scans once, cutting the text before each '<' into a fixed part and each "<name>" into a
		 * tag part, e.g. "lib_<n>.sv" becomes fixed "lib_", tag n, fixed ".sv". Null or empty
		 * input, a stray or unclosed bracket, "<>", two tags in a row and a pattern made only of
		 * tags each throw.
		 */
		private void createPartsFromPattern( String pattern ) throws BaseTagException {
			if ( pattern == null || pattern.isEmpty() ) {
				throw new NoPatternException( pattern );
			}
			int tagStartIndex = -1;
			int lastPartEndIndex = -1;
			int currIndex = 0;
			boolean atLeastOneFixedPart = false;
			while ( currIndex < pattern.length() ) {
				if ( pattern.charAt( currIndex ) == TAG_START_CHAR ) {
					// Skipped when the '<' starts the pattern or directly follows the previous
					// part, so no empty fixed parts are made.
					if ( lastPartEndIndex + 1 < currIndex ) {
						parts.add( new FixedPart( pattern.substring( lastPartEndIndex + 1, currIndex ) ) );
						atLeastOneFixedPart = true;
					}
					tagStartIndex = currIndex + 1;
					// The continue skips the shared increment below, so the index moves by one
					// only.
					++currIndex;
					continue;
				} else if ( pattern.charAt( currIndex ) == TAG_END_CHAR ) {
					if ( tagStartIndex == -1 ) {
						throw new UnbalancedBracketsException( pattern, currIndex );
					}
					if ( tagStartIndex == currIndex ) {
						throw new UnnamedTagException( pattern, currIndex );
					}
					int currSize = parts.size();
					// parseTags ends a tag where the next fixed text is found, so two tags in a
					// row could not be split; e.g. "<a><b>.sv" fails at its second '>'.
					if ( currSize >= 1 ) {
						if ( parts.get( currSize - 1 ) instanceof TagPart ) {
							throw new AdjacentTagsException( pattern, currIndex );
						}
					}
					parts.add( new TagPart( pattern.substring( tagStartIndex, currIndex ) ) );
					// Points at the '>', so the next fixed part starts right after it.
					lastPartEndIndex = currIndex;
					tagStartIndex = -1;
				}
				++currIndex;
			}
			// A tag still open at the end, e.g. "a<b", is unbalanced; the index equals the length
			// here and the exception clamps it.
			if ( tagStartIndex != -1 ) {
				throw new UnbalancedBracketsException( pattern, currIndex );
			}
			if ( lastPartEndIndex + 1 < currIndex ) {
				parts.add( new FixedPart( pattern.substring( lastPartEndIndex + 1, currIndex ) ) );
				atLeastOneFixedPart = true;
			}
			// A pattern of tags only, e.g. "<n>", is rejected since it has no literal text to
			// anchor a match.
			if ( !atLeastOneFixedPart ) {
				throw new SingleTagPatternException( pattern );
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for ( BasePart i : parts ) {
				sb.append( i.toString() );
			}
			return sb.toString();
		}

		/**
		 * Matches the whole name against the parts left to right and returns tag name to value, or
		 * null on no match. Each tag takes the text from where it starts up to the index found for
		 * the next fixed part, with no retry at a later index, so a failure after that point is
		 * final.
		 */
		public Map<String, String> parseTags( String fileName ) {
			Map<String, String> tagToVariableMap = new HashMap<String, String>();
			int tagStart = 0;
			int currIndex = 0;
			TagPart undiscoveredTagPart = null;
			for ( BasePart i : parts ) {
				if ( i instanceof TagPart ) {
					tagStart = currIndex;
					undiscoveredTagPart = (TagPart)i;
				} else {
					String partContent = i.getContent();
					int foundIndex = DVTStringUtil.matchFirstKMP( partContent, fileName, currIndex );
					// Fixed text not preceded by a tag must sit exactly at currIndex, e.g. a
					// leading "lib_" must be the name's prefix.
					if ( foundIndex == -1 || ( undiscoveredTagPart == null && foundIndex != currIndex ) ) {
						return null;
					}
					if ( undiscoveredTagPart != null ) {
						String discoveredVariable = fileName.substring( tagStart, foundIndex );
						// A tag followed by fixed text must bind at least one character, so
						// "<n>.sv" does not match ".sv".
						if ( discoveredVariable.isEmpty() ) {
							return null;
						}
						String tagString = undiscoveredTagPart.getContent();
						// A tag used twice must bind the same text each time, e.g. "<n>/<n>.sv"
						// matches "top/top.sv" but not "top/bot.sv".
						String existingVariable = tagToVariableMap.get( tagString );
						if ( existingVariable != null ) {
							if ( !discoveredVariable.equals( existingVariable ) ) {
								return null;
							}
						} else {
							tagToVariableMap.put( tagString, discoveredVariable );
						}
						undiscoveredTagPart = null;
					}
					currIndex = foundIndex + partContent.length();
				}
			}
			if ( undiscoveredTagPart != null ) {
				String discoveredVariable = fileName.substring( tagStart );
				String tagString = undiscoveredTagPart.getContent();
				String existingVariable = tagToVariableMap.get( tagString );
				if ( existingVariable != null ) {
					if ( !discoveredVariable.equals( existingVariable ) ) {
						return null;
					}
				} else {
					tagToVariableMap.put( tagString, discoveredVariable );
				}
				currIndex = fileName.length();
			}
			// The name must be used up, so "<n>.sv" does not match "top.svh": ".sv" is found at
			// index 3, currIndex becomes 6 and the length is 7.
			if ( currIndex != fileName.length() ) {
				return null;
			}
			return tagToVariableMap;
		}

		/**
		 * Writes fixed parts as they are and each tag as its bound value; returns null if any tag
		 * has no value.
		 */
		public String fillTags( Map<String, String> tagToVariableMap ) {
			StringBuilder sb = new StringBuilder();
			for ( BasePart i : parts ) {
				if ( i instanceof FixedPart ) {
					sb.append( i.getContent() );
				} else {
					String variable = tagToVariableMap.get( i.getContent() );
					if ( variable == null ) {
						return null;
					}
					sb.append( variable );
				}
			}
			return sb.toString();
		}

		@Override
		public boolean equals( Object obj ) {
			// Equal when the part lists match element by element; hashCode follows the same list,
			// which the two maps need since these patterns are their keys.
			if ( obj != null && obj instanceof TagPattern ) {
				return parts.equals( ( (TagPattern)obj ).parts );
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return parts.hashCode();
		}
	}

	/**
	 * Checked errors from pattern building and tag checks; putWithErrorReporting catches them and
	 * returns getExplanation.
	 */
	private static abstract class BaseTagException extends Exception {
		private static final long serialVersionUID = 1L;

		protected BaseTagException( String extraDetails ) {
			this.extraDetails = extraDetails;
		}

		protected BaseTagException() {
		}

		private String extraDetails;

		/**
		 * Appends ": details" only when details are present and non-empty, e.g. "Unnamed tag: a<>"
		 * for the pattern "a<>.sv".
		 */
		public String getExplanation() {
			String extraDetailsString = "";
			if ( extraDetails != null && !extraDetails.isEmpty() ) {
				extraDetailsString = ": " + extraDetails;
			}
			return getErrorMessage() + extraDetailsString;
		}

		protected abstract String getErrorMessage();
	}

	private static class NoPatternException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public NoPatternException( String extraDetails ) {
			super( extraDetails );
		}

		@Override
		protected String getErrorMessage() {
			return ERROR_NO_PATTERN;
		}
	}

	private static class UnbalancedBracketsException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public UnbalancedBracketsException( String extraDetails, int index ) {
			// Details are the pattern up to and including the offending character; Math.min keeps
			// the end in range when the index equals the length.
			super( extraDetails.substring( 0, Math.min( index + 1, extraDetails.length() ) ) );
		}

		@Override
		protected String getErrorMessage() {
			return ERROR_UNBALANCED_BRACKETS;
		}
	}

	private static class UnnamedTagException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public UnnamedTagException( String extraDetails, int index ) {
			super( extraDetails.substring( 0, Math.min( index + 1, extraDetails.length() ) ) );
		}

		@Override
		protected String getErrorMessage() {
			return ERROR_UNNAMED_TAG;
		}
	}

	private static class SingleTagPatternException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public SingleTagPatternException( String extraDetails ) {
			super( extraDetails );
		}

		@Override
		protected String getErrorMessage() {
			return ERROR_SINGLE_TAG;
		}
	}

	private static class AdjacentTagsException extends BaseTagException {
		private static final long serialVersionUID = 1L;

		public AdjacentTagsException( String extraDetails, int index ) {
			super( extraDetails.substring( 0, Math.min( index + 1, extraDetails.length() ) ) );
		}

		@Override
		protected String getErrorMessage() {
			return ERROR_ADJACENT_TAGS;
		}
	}

	private static class PatternIsContainedException extends BaseTagException {
		private static final long serialVersionUID = 1L;
		private String containedPattern;
		private String containingPattern;

		public PatternIsContainedException( String containedPattern, String containingPattern ) {
			this.containedPattern = containedPattern;
			this.containingPattern = containingPattern;
		}

		@Override
		protected String getErrorMessage() {
			return "Pattern '" + containedPattern + "' is overlapped by '" + containingPattern + "'";
		}
	}

	private static class PatternContainsException extends BaseTagException {
		private static final long serialVersionUID = 1L;
		private String containingPattern;
		private String containedPattern;

		public PatternContainsException( String containingPattern, String containedPattern ) {
			this.containingPattern = containingPattern;
			this.containedPattern = containedPattern;
		}

		@Override
		protected String getErrorMessage() {
			return "Pattern '" + containingPattern + "' overlaps '" + containedPattern + "'";
		}
	}

	private static class UnusedTagsException extends BaseTagException {
		private static final long serialVersionUID = 1L;
		private Set<String> unusedTags;

		public UnusedTagsException( Set<String> unusedTags ) {
			this.unusedTags = unusedTags;
		}

		@Override
		protected String getErrorMessage() {
			// Plural only for more than one name, e.g. "Unused tags: b, c".
			return "Unused tag" + ( unusedTags.size() > 1 ? "s" : "" ) + ": " + DVTStringUtil.join( unusedTags, ", " );
		}
	}

	@Override
	public String toString() {
		return DEFAULT_VALUE;
	}

	/**
	 * Built from both maps; Map equality ignores order, so two instances holding the same pairs
	 * added in different orders are equal, though their lookups may return matches in different
	 * orders.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( fSv2SvpMap == null ) ? 0 : fSv2SvpMap.hashCode() );
		result = prime * result + ( ( fSvp2SvMap == null ) ? 0 : fSvp2SvMap.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( !( obj instanceof Svp2SvPatternTagMap ) )
			return false;
		final Svp2SvPatternTagMap other = (Svp2SvPatternTagMap)obj;
		if ( fSv2SvpMap == null ) {
			if ( other.fSv2SvpMap != null )
				return false;
		} else if ( !fSv2SvpMap.equals( other.fSv2SvpMap ) )
			return false;
		if ( fSvp2SvMap == null ) {
			if ( other.fSvp2SvMap != null )
				return false;
		} else if ( !fSvp2SvMap.equals( other.fSvp2SvMap ) )
			return false;
		return true;
	}
}
