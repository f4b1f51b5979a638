package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * A Helper class for string manipulation.
 */
public final class DVTStringUtil {

	/** Line separator for the underlying platform */
	public static final String LINE_SEPARATOR = System.lineSeparator();
	/** Empty string object "" */
	public static final String EMPTY_STRING = "";
	/** Space in string object format */
	public static final String SPACE = " ";
	/** 4 Spaces in string object format */
	public static final String FOUR_SPACES = "    ";
	/** Equals in string format "=" */
	public static final String EQUALS = "=";
	/** Colon in string format ":" */
	public static final String COLON = ":";
	/** Less-than in string format "<" */
	public static final String LT = "<";
	/** Greater-than in string format ">" */
	public static final String GT = ">";
	/** Hashtag in string format "#" */
	public static final String HASHTAG = "#";
	/** Dot in string format "." */
	public static final String DOT = ".";

    public static final Pattern NEW_LINE             = Pattern.compile("\r\n|\r|\n");
    public static final Pattern UNICODE_NEW_LINE     = Pattern.compile("\\R");
    public static final Pattern TRAILING_NEW_LINE    = Pattern.compile("\\R$");
	public static final Pattern LEADING_NEW_LINE     = Pattern.compile("^\\R");
	public static final Pattern MULTIPLE_WS          = Pattern.compile("\\s+");
	public static final Pattern TRAILING_WS          = Pattern.compile("[\\s]+$");
	public static final Pattern WS_LINES             = Pattern.compile("^[\\s]+$");
	public static final Pattern COLON_COLON          = Pattern.compile("::");
	public static final Pattern APOSTROPHE           = Pattern.compile("'");
	public static final Pattern BACKSLASH_DOT        = Pattern.compile("\\\\\\.");
	public static final Pattern E_TYPE_LIST_OF       = Pattern.compile("list\\s+of\\s+");
	public static final Pattern LINKED_POSITION_PATTERN = Pattern.compile("(\\$\\{)|\\}");
	public static final Pattern TAB = Pattern.compile("\t");
	public static final Pattern COMMA = Pattern.compile(",");
	public static final Pattern BUILD_CONFIG_ARGS_SPLIT_PATTERN = Pattern.compile("\\+");

	public static final Pattern INTEGER_PATTERN              = Pattern.compile("[1-9]\\d*");
	public static final Pattern METHOD_ARGS_SEPARATOR        = Pattern.compile(", ");
	public static final Pattern SPECIAL_CHARS_PATTERN        = Pattern.compile("\\\\([0-7]{3}|x[0-9a-fA-F]{2})");

	public static final Pattern JAVADOC                     = Pattern.compile("/\\*.*?\\*/", Pattern.MULTILINE | Pattern.DOTALL);
	public static final Pattern PLUS                        = Pattern.compile("\\+");
	public static final Pattern TICK_FOLLOWED_BY_WORD       = Pattern.compile("`\\w+");
	public static final Pattern STARTING_WS                 = Pattern.compile("^[\\s]+");
	public static final Pattern SLASHES                     = Pattern.compile("/+");
	public static final Pattern SINGLE_QUOTE                = Pattern.compile("'");
	public static final Pattern NON_ASCII_PATTERN           = Pattern.compile("[^\\p{ASCII}]");

	public static final String appendString(Object... s) {
		StringBuilder sb = new StringBuilder();
		for (Object object : s) {
			if (object == null) {
				sb.append("null");
			} else {
				sb.append(object.toString());
			}
		}
		return sb.toString();
	}

	public static final String join(int[] list, String separator) {
		ArrayList<Integer> temp = new ArrayList<Integer>();
		for (int i = 0; i < list.length; i++)
			temp.add(list[i]);
		return join(temp, separator);
	}

	public static final String join(byte[] list, String separator) {
		ArrayList<Byte> temp = new ArrayList<Byte>();
		for (int i = 0; i < list.length; i++)
			temp.add(list[i]);
		return join(temp, separator);
	}

	public static final String join(boolean[] list, String separator) {
		ArrayList<Boolean> temp = new ArrayList<Boolean>();
		for (int i = 0; i < list.length; i++)
			temp.add(list[i]);
		return join(temp, separator);
	}

	public static final <T> String join(T[] list, String separator) {
		return join(Arrays.asList(list), separator);
	}

	public static final String join(Iterable<? extends Object> list, String separator) {
		Iterator<? extends Object> iterator;

		if (list != null && (iterator = list.iterator()).hasNext()) {
			Object next = iterator.next();
			// A null first element becomes "", but later nulls are appended as "null".
			StringBuilder result = new StringBuilder(next == null ? EMPTY_STRING : next.toString());

			while (iterator.hasNext())
				result.append(separator).append(iterator.next());
			return result.toString();
		} else {
			return EMPTY_STRING;
		}
	}

	public static final String join(java.util.stream.Stream<? extends Object> list, String separator) {
		Iterator<? extends Object> iterator;

		if (list != null && (iterator = list.iterator()).hasNext()) {
			// Unlike the Iterable overload, a null first element throws NullPointerException here.
			// Later nulls are appended as "null".
			StringBuilder result = new StringBuilder(iterator.next().toString());

			while (iterator.hasNext())
				result.append(separator).append(iterator.next());
			return result.toString();
		} else {
			return EMPTY_STRING;
		}
	}

	/**
	 * Unlike String.split, the separator is literal, not a regex. A trailing empty piece is
	 * dropped, while empty pieces in the middle and at the start are kept. Example: ".a..b." gives
	 * ["", "a", "", "b"]. An empty separator matches at index 0 forever.
	 */
	public static final String[] split(String pattern, String input) {
		List<String> result = new ArrayList<>();
		int currIndex = input.indexOf(pattern);
		int prevIndex = 0;
		while (currIndex >= 0) {
			result.add(input.substring(prevIndex, currIndex));
			prevIndex = currIndex + pattern.length();
			currIndex = input.indexOf(pattern, prevIndex);
		}
		if(prevIndex >= 0 && prevIndex < input.length()) {
			result.add(input.substring(prevIndex));
		}
		return result.toArray(new String[result.size()]);
	}

	public static final String[] splitHierarhicalString(String input) {
		List<String> result = new ArrayList<>();
		int oppenBracketIndex = input.indexOf("[");
		if(oppenBracketIndex == -1) {
			return DVTStringUtil.split(DVTStringUtil.DOT, input);
		} else {
			int nested = 0;
			StringBuilder currentStr = new StringBuilder(EMPTY_STRING);
			for (int i = 0; i < input.length(); i++) {
				char ch = input.charAt(i);
				if(ch == '[') {
					nested ++;
				}
				if(ch == ']') {
					nested --;
				}
				// Dots inside brackets do not split. Example: "a[x.y].b" gives ["a[x.y]", "b"].
				if(ch == '.' && nested == 0) {
					result.add(currentStr.toString().trim());
					currentStr = new StringBuilder(EMPTY_STRING);
				} else {
					currentStr.append(ch);
				}
			}
			result.add(currentStr.toString().trim());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 *
	 * @param lineLength		text max line length
	 * @param text			text
	 * @return				the given text wrapped on whitespace, in a StringBuilder.
	 */
	public static final StringBuilder textWrap(final int lineLength, String text) {
		StringBuilder wrapped = new StringBuilder();

		if (text != null) {
			String[] chunks = MULTIPLE_WS.split(text);
			int threshold = 0;
			for (int i = 0; i < chunks.length; i++) {
				threshold += chunks[i].length();
				// Separating spaces are not counted, so lines can run longer than lineLength by
				// the number of words on them. A single chunk longer than lineLength is never cut.
				if (threshold > lineLength) {
					if (i != 0)
						wrapped.append('\n');
					threshold = chunks[i].length();
				}
				wrapped.append(chunks[i]).append(' ');
			}
		}
		return wrapped;
	}

	/**
	 * Returns null, not an empty list, when there is no '['. Example: "m[1][a[2]]" gives ["1",
	 * "a[2]"]. Text between bracket groups is appended to the current index and then discarded
	 * when the next '[' resets it.
	 */
	public static final List<String> extractArrayIndices(String input) {
		int startIndex = input.indexOf('[');
		if(startIndex == -1) {
			return null;
		} else {
			List<String> indices = new ArrayList<>();
			int nested = 1;
			StringBuilder currentIndex = new StringBuilder(EMPTY_STRING);
			for (int i = startIndex + 1; i < input.length(); i++) {
				char ch = input.charAt(i);
				if(ch == ']' && nested == 1) {
					indices.add(currentIndex.toString().trim());
					nested --;
				} else if(ch == '[' && nested == 0) {
					nested ++;
					currentIndex = new StringBuilder(EMPTY_STRING);
				} else {
					if(ch == '[') {
						nested ++;
					}
					if(ch == ']') {
						nested --;
					}
					currentIndex.append(ch);
				}
			}
			return indices;
		}
	}

   /**
    * Same as textWrap, but cuts the text if the chunk is too long
    * @param lineLength  Max number of character on a line
    * @param text        The text that will be formatted
    */
    public static final StringBuilder textWrap2(final int lineLength, String text) {
        StringBuilder wrapped = new StringBuilder();
        if (text != null) {
            String[] chunks = MULTIPLE_WS.split(text);
            int threshold = 0;
            for (int i = 0; i < chunks.length; i++) {
                String chunk = chunks[i];
                // Unlike textWrap, a chunk longer than lineLength is cut into pieces of exactly
                // lineLength characters. A lineLength of 0 or less makes the cutting loops never
                // end.
                if (threshold + chunk.length() > lineLength) {
                    wrapped.append('\n');

                    while (chunk.length() > lineLength) {

                        wrapped.append(chunk.substring(0, lineLength));
                        wrapped.append('\n');

                        chunk = chunk.substring(lineLength);
                    }
                    wrapped.append(chunk).append(' ');
                    threshold = chunk.length();
                } else {

                    while (chunk.length() > lineLength) {

                        wrapped.append(chunk.substring(0, lineLength));
                        wrapped.append('\n');

                        chunk = chunk.substring(lineLength);
                    }
                    wrapped.append(chunk).append(' ');
                    threshold += chunk.length();
                }
            }
        }
        return wrapped;
    }

	public static final StringBuilder textWrapOnWhitespace(final int breakAfter, String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int counter = 0;
		for (int i = 0; i < text.length(); i++) {
			counter += 1;
			if (text.charAt(i) == '\n' || text.charAt(i) == '\r')
				counter = 0;
			// The break is placed before the whitespace character, so the whitespace starts the
			// new line.
			if (counter >= breakAfter && Character.isWhitespace(text.charAt(i))) {
				sb.append('\n');
				counter = 0;
			}
			sb.append(text.charAt(i));
		}
		return sb;
	}


	 /**
     * Cuts the string when the number of consecutive non whitespace characters is more than a given value
     * @param text          The text that will be formatted
     * @param breakAfter    The number of consecutive characters after which the text will be wrapped
     */
    public static final String breakLongNonWhitespaceSequences(String text, final int breakAfter, final char breakWith ) {
        if (text == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int counter = 0;

        for (int i = 0; i < text.length(); i++) {
            counter += 1;
            if (Character.isWhitespace(text.charAt(i))) {
                counter = 0;
            }


            // The four characters just before i are checked, so the counter resets on the
            // character right after a "<br>".
            if (i >= 4 && "<br>".equals(text.substring(i-4, i))) {
                counter = 0;
            }

            if (counter >= breakAfter) {
                sb.append(breakWith);

                counter = 0;
            }
            sb.append(text.charAt(i));
        }

        return sb.toString();
    }

    /**
     * Receive any input string and do it's best to decide whether the prefix is present in the string, and where
     *
     * @param proposal the text proposal that will be matched. e.g.: myVariableName
     * @param prefix the prefixed typed by the user. e.g.: mVN
     * @param caseSensitive the caseSensitive flag
     * @return the matching score, or -1 if no match found
     */
    public static final int getCamelCaseIndex(String proposal, String prefix, boolean caseSensitive) {

    	String workingPrefix = prefix;
    	String workingProposal = proposal;

        int initialProposalIndex = 0;

    	int prefixMatchingScore = -1;

    	int tokensCountBeforePrefixMatching = 0;

    	if(!caseSensitive) {
    		workingProposal = workingProposal.toLowerCase();
    		workingPrefix = workingPrefix.toLowerCase();
    	}

        //case 1: can matching score be computed without changing the initial indexes? ( = we don't start from the "first" word)

        if(!Character.isUpperCase(workingProposal.charAt(0)) && (proposal.charAt(0) != '_')) {
        	// A proposal that starts lowercase is first scored from index 0. If that fails, later
        	// token starts cost one extra point for the skipped first word.
        	prefixMatchingScore = getScoreForCurrentIndex(workingProposal, workingPrefix);
        	if( prefixMatchingScore > -1 ) {
        		return prefixMatchingScore;
        	}
        	tokensCountBeforePrefixMatching += 1;
        	initialProposalIndex = 1;
        }

        //case 2: case 1 fails => we try the matching from every token start
        //the first token start where the prefix matches gives the score, plus the number of tokens skipped before it
        for (int matchStartingIndex = initialProposalIndex; matchStartingIndex < workingProposal.length(); matchStartingIndex++) {        	
        	if(isBeginningOfToken(matchStartingIndex, proposal)) {
        		// A leading underscore of a token is padding and is skipped before scoring.
        		int proposalPadding = (workingProposal.charAt(matchStartingIndex) == '_') ? 1 : 0;
        		
        		prefixMatchingScore = getScoreForCurrentIndex(workingProposal.substring(matchStartingIndex + proposalPadding), workingPrefix);
        		
        		if( prefixMatchingScore > -1 ) {
        			// Each token skipped before the match adds one to the score, so matches that
        			// start earlier rank better (lower).
        			return prefixMatchingScore + tokensCountBeforePrefixMatching;
        		}
        		tokensCountBeforePrefixMatching += 1;
        	}
        }

        return -1;
    }


 public static final int getScoreForCurrentIndex(String proposal, String prefix) {


    	String lowercaseProposal = proposal.toLowerCase();
    	String lowercasePrefix = prefix.toLowerCase();


    	//if the first characters don't match, there is no match
        //to do: handle the case where value is at first: tabs_dim , prefix: tabs_dime =&gt; it should match
        if(lowercaseProposal.charAt(0) != lowercasePrefix.charAt(0)) {
        	return -1;
        }

		int score = 0;
		int prefixIndex = 0;
        int initialProposalIndex = 0;

        // handle the case starting with Uppercase char or underscore
        // they are treated as "a distinct word", and the first upper char is never seen as the start of a new word

        if(!Character.isUpperCase(proposal.charAt(0)) && (proposal.charAt(0) != '_')) {
        	score += calculateScoreFor(proposal.charAt(0), prefix.charAt(0));
        	prefixIndex = 1;
        	initialProposalIndex = 1;
        }

        //the token count is kept by the caller

        for (int proposalIndex = initialProposalIndex; proposalIndex < proposal.length(); proposalIndex++) {



            //handle the case when we have now moved through the entirety of prefix
            if(prefixIndex == prefix.length()) {
                return score;
            }



            //handle the case when the current character is an underscore '_'
            if(proposal.charAt(proposalIndex) == '_') {

            	//handle the case when the current and the next character are underscores - '__'
            	if(proposalIndex + 1 < proposal.length() && proposal.charAt(proposalIndex + 1) == '_') {
            		continue;
            	}

            	//the current character is single underscore
            	//so if the prefix hasn't started with any underscore,
            	//or hasn't reached the end , then it is robbed of the chance to start a new fullword => we add +1 to the score
            	if(prefix.charAt(prefixIndex) != '_') {
            		score += 1;
            	}

            	//handle the case when the current character is the last of the propsal, reaching the end of the proposal
            	//we have to consume until the end all underscore characters of the prefix
            	if((proposalIndex + 1) == proposal.length()) {
            		prefixIndex =consumeUnderline(prefix, prefixIndex);
                    break;
            	}
            }



            //from here on we compute a TOKEN (or token name beginning with underscore)
            //notify the current begining of token
            //and try to match the best we can
            if(isBeginningOfToken(proposalIndex, proposal)) {
            	
            	int proposalPadding = (proposal.charAt(proposalIndex) == '_') ? 1 : 0;
            	int prefixPadding = consumeUnderline(prefix, prefixIndex) - prefixIndex;
            	
            	//the prefix skips underscores that the proposal doesn't have at this token start => penalize

            	if(prefixPadding > 0 && proposalPadding == 0 && !lastCharIsSkippedUnderline(proposal, proposalIndex)) {
                	score += 1;

                }
                //handle the case where the prefix is fully consumed, no need to check further as they'd increase the score
                if(prefixIndex + prefixPadding == prefix.length()) {
                    return score;
                }
                //return -1 this token doesn't match the prefix
                proposalIndex += proposalPadding;
                prefixIndex += prefixPadding;
                // The token's first character must match even if the case is different; a case
                // mismatch only adds to the score through calculateScoreFor.
                if(lowercaseProposal.charAt(proposalIndex) != lowercasePrefix.charAt(prefixIndex)) {
                	return -1;
                }

                score += calculateScoreFor(proposal.charAt(proposalIndex), prefix.charAt(prefixIndex));
                prefixIndex += 1;
            }

            else {

                //the current character of the token is the next character of the prefix
                if(proposal.charAt(proposalIndex) == prefix.charAt(prefixIndex)) {
                    prefixIndex += 1;
                }

                //a lowercase prefix character that doesn't match
                else if(Character.isLowerCase(prefix.charAt(prefixIndex))) {
                    return -1;
                }
            }
        }

        // Running out of proposal before the prefix is used up means no match.
        if(prefixIndex < prefix.length()) {
            return -1;
        }
        return score;
    }

    /* true when the character at proposalIndex is uppercase and directly follows an underscore */
    private static final boolean lastCharIsSkippedUnderline(String proposal, int proposalIndex) {
        // The index check runs after charAt, so proposalIndex must already be valid.
        if(Character.isUpperCase(proposal.charAt(proposalIndex)) && proposalIndex > 0 && proposal.charAt(proposalIndex - 1) == '_') {
            return true;
        }
        return false;
    }


    private static final int consumeUnderline(String prefix, int index ) {
    	int i = index;
        for (; i < prefix.length(); i++) {
            if (prefix.charAt(i) != '_') {
                return i;
            }
        }
        return i;
    }

    private static final int calculateScoreFor(char proposalCharacter, char prefixCharacter) {
        //here we can play with the scoring function to enable stuff like partialWeight
        return proposalCharacter == prefixCharacter ? 0 : 1;
    }

    private static final boolean isBeginningOfToken(int proposalIndex, String workingProposal) {
        //when we have a UpperCase Letter, the proposal currently begins a new Token
        //when we have an underline, this signals that we have a Token Name beginning with Underscore followed by a LowerCase Letter
        //the underscore is ignored (considered padding)

        if(!Character.isUpperCase(workingProposal.charAt(proposalIndex))
        		&& ((proposalIndex + 1 >= workingProposal.length()) || (workingProposal.charAt(proposalIndex) != '_')
        				|| Character.isUpperCase(workingProposal.charAt(proposalIndex + 1)) || (workingProposal.charAt(proposalIndex + 1) == '_'))) {
            return false;
        }
        return true;
    }

    private static final IPhoneticDistanceAlgorithm distanceAlgorithm = new DefaultPhoneticDistanceAlgorithm();

	/**
	 * Exact match: the name must be equal to the prefix
	 */
	public static final int MATCH_EQUALS = 1;
	/**
	 * Prefix match: the name must start with the prefix
	 */
	public static final int MATCH_PREFIX = 2;
	/**
	 * Should camel case match be applied. Uppercase letters and underscores
	 * in the prefix begin new segments that must match the beginnings of
	 * the words of the name
	 */
	public static final int MATCH_CAMEL_CASE = 4;
	/**
	 * Ingore case flag for case insensitive matching
	 */
	public static final int MATCH_IGNORE_CASE = 8;
	/**
	 * Enable fuzzy string matching
	 */
	public static final int MATCH_MIN_DISTANCE = 16;
	public static final int MATCH_LIMIT_100 = 32;
	public static final int MATCH_GETTER_SETTER = 64;

	public static final int MATCH_CHILD_ONLY = 256;
	public static final int MATCH_PARENT_ONLY = 512;

	private static final int START = 0;
	private static final int LOWERCASE_CHAR = 1;
	private static final int UPPERCASE_CHAR = 2;
	private static final int UNDERSORE_CHAR = 3;


	/**
	 * The fuzzy mode returns before any other mode is tried, so MATCH_MIN_DISTANCE overrides the
	 * other flags.
	 */
	public static final boolean regionMatches(String name, String prefix, int matchType) {
		boolean ignoreCase = (matchType & MATCH_IGNORE_CASE) != 0;
		int prefixLength   = prefix.length();
		// Example: a 4-character prefix gives threshold 200; a 1-character prefix gives 100.
		int DISTANCE_THRESHOLD = getWordDistanceThreshold(prefix);
		if((matchType & MATCH_MIN_DISTANCE) != 0) {
			int dist = distanceAlgorithm.getDistance(prefix, name);
            if (dist < DISTANCE_THRESHOLD) {
            	return true;

            } else if ((matchType & MATCH_GETTER_SETTER) != 0) {

                // With MATCH_GETTER_SETTER the prefix is also tried with "get" and "get_" in
                // front.
                dist = distanceAlgorithm.getDistance("get" + prefix, name);
                if (dist < DISTANCE_THRESHOLD) {
                	return true;
                }

                dist = distanceAlgorithm.getDistance("get_" + prefix, name);
                if (dist < DISTANCE_THRESHOLD) {
                	return true;
                }
            }
        	return false;
        }

		if((matchType & MATCH_EQUALS) != 0) {
			// Comparing over the longer length makes regionMatches fail when the lengths differ,
			// so this checks for equality and not for a prefix.
			int length = Math.max(name.length(), prefixLength);
			return name.regionMatches(ignoreCase, 0, prefix, 0, length);
		}

		// An empty prefix matches everything except in MATCH_EQUALS and fuzzy modes, which are
		// handled above.
		if(prefixLength == 0)
		{
			return true;
		}

		// normal matching against beginning
		if((matchType & MATCH_PREFIX) != 0)
		{
			boolean result = name.regionMatches(ignoreCase, 0, prefix, 0, prefixLength);
			if(result) {
				return result;
			}
		}

		if((matchType & MATCH_CAMEL_CASE) != 0) {
			// camelcase and underbar matching
			if(name.isEmpty()) {
				return false;
			}

			// The transformed name puts '@' before each word start. The cached pattern expects '@'
			// in front of each prefix segment.
			CharSequence name2 = transformFast(name, ignoreCase);

			Matcher m = getCachedPrefixPattern(prefix, ignoreCase).matcher(name2);
			if (m.find()){
				return true;
			}
		}

		return false;
	}

private static final CharSequence transformFast(String name, boolean toLowerCase) {
		//Always start with an @ to mark the beginning.
		StringBuilder result = new StringBuilder("@");
		//state is the class of the current character, pstate the one before it.
		int length = name.length();
		int state = START, pstate = START;
		boolean plowerCase = false;
		char ch, resultCh;
		boolean lowerCase, isDigit;
		for (int i=0; i < length; i++) {
			ch = name.charAt(i);
			resultCh = toLowerCase ? Character.toLowerCase(ch) : ch;
			lowerCase = Character.isLowerCase(ch);
			isDigit = Character.isDigit(ch);
			switch (state) {
				case START:
					// Start after '@', a lowerCase/upperCase/underscore/digit character
					if (ch == '_') {
						// if it's an underscore, then stay in the START mode. append as is.
						result.append(resultCh);
					} else if (lowerCase || isDigit) {
						// if it's a lower/digit case char, then switch to LOWERCASE mode.
						result.append(resultCh);
						pstate = state;
						state = LOWERCASE_CHAR;
					} else {
						// UPPERCASE and others.
						result.append(resultCh);
						pstate = state;
						state = UPPERCASE_CHAR;
					}
					break;
				case LOWERCASE_CHAR:
					// We are in the middle of a word, which was started by
					// a lowercase character.
					if (ch == '_') {
						// An underscore, it's like we marked the end of the previous word.
						result.append('@');
						//Switch to the underscore mode. Append as is.
						pstate = state;
						state = UNDERSORE_CHAR;
					} else if (lowerCase || isDigit) {
						// A lower/digit case char just continue the LOWERCASE mode.
						result.append(resultCh);
					} else {
						// An uppercase char starts a new word.
						result.append('@');
						result.append(resultCh);
						//Switch to uppercase mode, These uppercases are more likely to match.
						pstate = state;
						state = UPPERCASE_CHAR;
					}
					break;
				case UPPERCASE_CHAR:
					// we are gathering upper case chars. When the chars' group end, the prefix
					// could mean something. So far omit them, act like a concatenated string
					// of uppercase characters.
					if (pstate == UPPERCASE_CHAR && !plowerCase && lowerCase) {
						// previous two are uppercase, and now we got a lower case char.
						result.insert(result.length()-1,'@');
						// The raw character is appended here even when toLowerCase is set.
						// Lowercase characters are not changed by that, so this is the same as
						// appending resultCh.
						result.append(ch);
						pstate = state;
						state = LOWERCASE_CHAR;
						break;
					}
					if (ch == '_') {
						//An underscore, it's like we marked the end of the previous word.
						result.append('@');
						//Switch to the underscore mode. Append as is.
						pstate = state;
						state = UNDERSORE_CHAR;
					} else if (lowerCase || isDigit) {
						result.append(resultCh);
						pstate = state;
						state = LOWERCASE_CHAR;
					} else {
						result.append(resultCh);
						pstate = state;
						state = UPPERCASE_CHAR;
					}
					break;
				case UNDERSORE_CHAR:
					if (ch == '_') {
						// not done yet, swallow this.
						pstate = state;
						state = UNDERSORE_CHAR;
					} else if (lowerCase || isDigit) {
						result.append(resultCh);
						pstate = state;
						state = LOWERCASE_CHAR;
					}else {
						// an uppercase char after underscores starts an uppercase word
						result.append(resultCh);
						pstate = state;
						state = UPPERCASE_CHAR;
					}
					break;
			}
			plowerCase = lowerCase;
		}
		return result;
	}

	private final static Map<String, Pattern> fPrefixPatternCacheIC = Collections.synchronizedMap(new LRUCache<String, Pattern>(4));
	private final static Map<String, Pattern> fPrefixPatternCacheCS = Collections.synchronizedMap(new LRUCache<String, Pattern>(4));
	private final static Pattern fDolarSign = Pattern.compile("\\$");
	/**
	 * A zero-width match before each capital that does not follow '_' or start the prefix. That
	 * capital becomes a new segment, and the preceding segment may be padded with further word
	 * characters.
	 */
	private final static Pattern fPrefixSoft = Pattern.compile("(?<=[^_])(?=[A-Z])");
	/**
	 * One or more underscores after a non-underscore end a segment and require a word break ('@')
	 * in the name.
	 */
	private final static Pattern fPrefixHard = Pattern.compile("(?<=[^_])_+");

	/**
	 * Returns a cached pattern for the given prefix pattern and match mode
	 * @param prefix the prefix pattern
	 * @param ignoreCase whether the match is case insensitive
	 * @return the corresponding pattern
	 */
	private final static Pattern getCachedPrefixPattern(String prefix, boolean ignoreCase) {
		Pattern temp;
		Map<String, Pattern> cache = ignoreCase ? fPrefixPatternCacheIC : fPrefixPatternCacheCS;
		// The get and put are two separate synchronized calls. Two threads may compile the same
		// pattern; the later put wins, and both results are the same.
		if ((temp = cache.get(prefix)) == null) {
			String prefixFilling = ignoreCase ? "[a-z0-9]*" : "[A-Za-z0-9]*";
			// The rest of the prefix is used as a regex as it is. Only '$' is escaped, so other
			// regex metacharacters in a prefix change the pattern's meaning.
			String prefix2 = fDolarSign.matcher(prefix).replaceAll("\\\\\\$");//should escape dolar sign.
			// Example (case-sensitive): "mVN" becomes "@m[A-Za-z0-9]*@?V[A-Za-z0-9]*@?N", which
			// matches "@my@Variable@Name".
			prefix2 = fPrefixSoft.matcher(prefix2).replaceAll(prefixFilling+"@?");
			prefix2 = fPrefixHard.matcher(prefix2).replaceAll(prefixFilling+"@");
			prefix2 = "@"+prefix2;
			if(ignoreCase) {
				// Lowercasing happens after the capital boundaries are found, so camel-case
				// segments still come from the prefix as typed.
				prefix2 = prefix2.toLowerCase();
			}

			temp = Pattern.compile(prefix2);

			cache.put(prefix, temp);
		}
		return temp;
	}

	public static final String makeIndent(String zeroIndent, String indent, int level) {
		for (int i = 0; i < level; i++) {
			zeroIndent = zeroIndent.concat(indent);
		}
		return zeroIndent;
	}

	public static final String streamToString(InputStream is) {
		if(is == null) {
			return null;
		}
		// The buffer is 4096 chars.
		char[] buf = new char[1<<12];//4k
		StringBuilder sb = new StringBuilder();
		try {
			Reader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			try {
				for (;;) {
				    int rsz = in.read(buf, 0, buf.length);
				    if (rsz < 0)
				      break;
				    sb.append(buf, 0, rsz);
				}
			}finally{
				in.close();
			}
		}catch(IOException ioe){
			// keep what has been read so far
		}
		return sb.toString();
	}

	/**
	 * Compute the MD5 sum of the UTF-8 bytes of the given string.
	 * @param string the decoded data
	 * @return the MD5 sum
	 */
	public static final byte[] md5sum(String string) {
		if(string == null) {
			return null;
		}
		byte[] md5 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md5 = md.digest(string.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			//this is not suppose to happen.
		}
		return md5;
	}

	/**
	 * From a byte array to hex value
	 * @param bytes the byte array
	 * @return the hex notation
	 */
	public static final String bytes2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(byte b: bytes) {
			// Example: byte -1 formats as "FF", because %X on a Byte prints its two's-complement
			// form.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/**
	 * Number check. accepts numbers from negative to positive, including '_' symbols, i.e '1_000'
	 * @param value the text to check
	 * @return true if the text contains digits and only digits, '_' and a leading '-'
	 */
	public static final boolean isNumber(String value) {
		if(value.isEmpty()) {
			return false;
		}

		boolean hasDigits = false;
		for (int i = 0; i < value.length(); ++i) {
			char ch = value.charAt(i);
			// Precedence makes this (i == 0 && ch == '-') || ch == '_'. Underscores are skipped at
			// any position, so "-" or "___" alone return false because no digit was seen.
			if(i == 0 && ch == '-' || ch == '_') {
				continue;
			} else if(!Character.isDigit(ch)) {
				return false;
			} else {
				hasDigits = true;
			}
		}

		return hasDigits;
	}

	/**
	 * Quotes a sequence of characters by appending a '\' character before every character
	 * that is not a letter or a digit.
	 * @param name the sequence of characters that need quoting
	 * @return the item quoted or null if name is null.
	 */
	public static final String quote(String name) {
		if(name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < name.length(); ++i) {
			char ch = name.charAt(i);
			if(!Character.isLetterOrDigit(ch)) {
				sb.append('\\');
			}
			sb.append(ch);
		}

		return sb.toString();
	}

	/**
	 * Converts a string to Title case, where every first letter of a word is converted to title case,
	 * and all the other letters are kept as they are. The identification of words is by 'whitespace'
	 * Some whitespace characters are ' ', \n, \r, \t. '-' are not recognized. For a more
	 * localized need us {@link #toNiceTitleCase(String)}
	 *
	 * @param text the text that will be formatted as described.
	 * @return the text as a TitleCase
	 */
	public static final String toTitleCase(String text) {
		if(text == null) {
			return text;
		}

	    final int length = text.length();
	    StringBuilder buffer = new StringBuilder(length);
	    boolean capitalizeNext = true;
	    char ch;
	    for (int i = 0; i < length; i++) {
	        ch = text.charAt(i);
	        if (Character.isWhitespace(ch)) {
	            buffer.append(Character.toLowerCase(ch));
	            capitalizeNext = true;
	        } else if (capitalizeNext) {
	            buffer.append(Character.toTitleCase(ch));
	            capitalizeNext = false;
	        } else {
	            buffer.append(ch);
	        }
	    }
	    return buffer.toString();
	}

	public static final String toNiceTitleCase(String text) {
		if(text == null) {
			return text;
		}

	    final int length = text.length();
	    StringBuilder buffer = new StringBuilder(length);
	    boolean capitalizeNext = true;
	    char ch;
	    for (int i = 0; i < length; i++) {
	        ch = text.charAt(i);
	        if (Character.isWhitespace(ch) || ch == '_') {
	            buffer.append(' ');
	            capitalizeNext = true;
	        } else if (capitalizeNext) {
	            buffer.append(Character.toTitleCase(ch));
	            capitalizeNext = false;
	        } else {
	            buffer.append(Character.toLowerCase(ch));
	        }
	    }
	    return buffer.toString();
	}

	/**
	 * Unescapes an escaped identifier. An identifier is considered escaped when its last
	 * character is U+FFF0; in that case the first and the last characters are removed.
	 * @param name the name to be processed
	 * @param intern do we need to intern the result.
	 * @return the unescaped name (interned if requested)
	 */
	public static final String unescapeIdentifier(String name, boolean intern) {
		if(name == null) {
			return null;
		}
		String result = name;
		// Only the last character is checked. The first character is removed whether or not it is
		// a matching opening marker.
		if(name.length() > 0 && name.charAt(name.length()-1) == '\ufff0') {
			//unescape
			result = name.substring(1, name.length()-1);
		}
		return intern ? intern(result) : result;
	}

	/**
	 * A local LRUCache pool for storing related {@link Map} elements between
	 * Java Strings to their lowercase equivalent. Given that the passed elements
	 * will be reused by many languages and there may be repeating values such a
	 * cache would reduce overhead by a considerable factor on call heavy
	 * objects.
	 */
	private final static Map<String, String> fLowercaseStringCache = new LRUCache<String, String>(32);
	/**
	 * Cached replacement for mixedCaseName.toLowerCase().
	 * @param mixedCaseName the name to convert
	 * @return the lowercase name
	 */
	public static final String toLowerCase(String mixedCaseName) {
		if(mixedCaseName == null || mixedCaseName.isEmpty()) {
			return mixedCaseName;
		}
		// LRUCache is used without a synchronized wrapper here. Every access is guarded by this
		// lock instead.
		synchronized(fLowercaseStringCache) {
			String lowerCaseName = fLowercaseStringCache.get(mixedCaseName);
			if(lowerCaseName != null) {
				return lowerCaseName;
			}
			lowerCaseName = mixedCaseName.toLowerCase();
			fLowercaseStringCache.put(mixedCaseName, lowerCaseName);
			// The lowercase form is also stored as its own key, so later calls with
			// already-lowercase names hit the cache. Each call can therefore use two of the 32
			// slots.
			fLowercaseStringCache.put(lowerCaseName, lowerCaseName);
			return lowerCaseName;
		}
	}

	/**
	 * An Interner pool caches for limited memory space to reuse Objects that are
	 * equal to each other according to their hashCode and return just one of
	 * their representatives. This class does NOT doing any reference
	 * counting and is NOT thread-safe
	 */
	private static class Interner<T> {
		/**
		 * The internal cache with a number of buckets
		 */
		private final T[] cache;
		/**
		 * Default constructor.
		 *
		 * @param primeSize special number for the number of buckets that will
		 *            be used in this Interner. Using the hashTable size may be a
		 *            good guess
		 */
		@SuppressWarnings("unchecked")
		public Interner(int primeSize) {
			cache = (T[]) new Object[primeSize];
		}
		/**
		 * Interns t.
		 *
		 * @param t the item to be interned
		 * @return an object x that will satisfy the condition x.equals(t) ==
		 *         true
		 */
		public final T intern(T t) {
			if(t == null) {
				return null;
			}

			final T[] c = cache;
			final int hashCode = t.hashCode();
			// Masking the sign bit keeps the bucket index non-negative for negative hash codes. A
			// colliding string replaces the one stored before, so only the latest string per
			// bucket is kept.
			final int hash = (hashCode & 0x7FFFFFFF) % c.length;
			final T t2 = c[hash];
			if(t2 != null && t.equals(t2)) {
				return t2;
			}
			c[hash] = t;
			return t;
		}
	}

	/**
	 * This is a limited caching memory space for all the distinct strings that
	 * are used in the DVT. TODO should enable GC's listeners to free the
	 * previous names (i.e when Projects, Languages, Files are deleted, this list
	 * should also delete previous names).
	 */
	private static final Interner<String> fInterner = new Interner<String>(32707);

	/**
	 * Intern takes an incoming String, and checks for a similar reference in
	 * it's DVTStringUtils cache. If this reference is not found, the incoming
	 * String is returned and added to the DVTStringUtils cache. If the
	 * reference if found, the found reference is returned.
	 *
	 * @param name the String to intern
	 * @return String the incoming reference or one from it's cache
	 */
	public static final String intern(String name) {
		if(name == null) {
			return null;
		}
		// fInterner is not synchronized, so concurrent callers may race on a bucket. The result
		// still equals name, only its identity may differ.
		return fInterner.intern(name);
	}


	/**
	 * Separators '.', ',' and '_' are dropped, so "1.000" parses as 1000, not 1. A '-' gives
	 * defaultValue. There is no overflow check: values above Integer.MAX_VALUE wrap around.
	 */
	public static int parseInt(String text, int defaultValue) {
		if(text == null || text.isEmpty()) {
			return defaultValue;
		}
		int result = 0;
		int length = text.length();
		for(int i = 0; i < length; ++i) {
			char ch = text.charAt(i);
			if(ch == '.' || ch == ',' || ch == '_') {
				continue;
			}
			if('0' <= ch && ch <= '9') {
				result = result * 10 + (ch - '0');
			} else {
				return defaultValue;
			}
		}
		return result;
	}

	/**
	 * Simple number parsing from Verilog files. These number can be on the form:
	 * 1234_1234 or 'd2843959. Other formats can be 1_12_456_890_10.1, 8'b1111_0001.
	 * Only the form #'[bodhBODH] is being considered.
	 * 
	 * The wildcards are replaced if the third parameter is set to true (e.g. Z/X as 8'hABXX_XXZZ will
	 * become this number => 8'hABFF_FFFF, where the fields that would have been wildcards become 'F').
	 * If it is false, a number with wildcards is not parsed.
	 * 
	 * <p>
	 * if {@code text} is null will not throw NPE.
	 * if {@code defaultValue} is one of [null, Float.MAX_VALUE] parser won't distinguish the two cases.
	 * if parsing fails will return defaultValue 
	 *
	 * @param text the number plain text.
	 * @param defaultValue the value to return if parsing fails.
	 *
	 * @return
	 * 		more or less the exact number or
	 * 		<li>defaultValue if it can't be parsed</li>
	 */
	@Deprecated
	public static final Number parseNumberVLOG(String number, Number defaultValue, boolean replaceWildcardValues) {
		if(number == null) {
			return defaultValue;
		}

		int length = number.length();
		StringBuilder sb = new StringBuilder(length);

		boolean tickAlreadyFound = false;
		int numberBase = 10;

		try {
			for (int i = 0; i < length; i++) {
				char currChar = number.charAt(i);
				// real number
				if(currChar == '.') {
					// A real number is reported as Float.MAX_VALUE rather than defaultValue, so
					// callers can tell "real" apart from "unparsable".
					return Float.MAX_VALUE;
				}

				// skip these
				if(currChar == '_') {
					continue;
				}

				if(currChar == '\'') {
					tickAlreadyFound = true;
					// Digits before the tick are the bit width (8 in 8'hFF), not the value, so
					// they are dropped and only the part after the tick is kept.
					sb.setLength(0);//move to the proper number start
					if(i + 1 >= length) {//if there is no next char, quit
						return defaultValue;
					}
					char first = number.charAt(i+1);
					// we have a base specifier.
					if(Character.isAlphabetic(first)) {
						char baseChar = first;
						i++;
						//skip signedness
						if(first == 's' || first == 'S') {
							if(i + 1 >= length) {
								return defaultValue;
							}
							baseChar = number.charAt(i+1);
							i++;
						}
						//next should be 'baseChar'.
						numberBase = numberBaseVLOG(baseChar);
						if(numberBase <= 0) {
							return defaultValue;
						}
					}
					// After the base letter i points at it, so i+1 is the first digit; with no
					// base letter i still points at the tick. A tick with nothing after the base
					// letter throws here and the catch returns defaultValue.
					first = number.charAt(i+1);
					// skip whitespace
					while(Character.isWhitespace(first)) {
						i++;
						if(i + 1 >= length) {
							return defaultValue;
						}
						first = number.charAt(i+1);
					}
					continue;
				}

				if(Character.isDigit(currChar)) {
					sb.append(currChar);
				} else if (currChar == 'X' || currChar == 'x' || currChar == 'z' || currChar == 'Z' || currChar == '?') {
					// wildcards
					if (!replaceWildcardValues)
						return defaultValue;
					// Wildcards need a power-of-two base to have a maximal digit; in base 10 there
					// is none, so the literal is rejected.
					if (numberBase == 10)
						return defaultValue;
					sb.append(getMaxDigitOfNumberBase(numberBase));
				} else if(!tickAlreadyFound || numberBase != 16) {
					//float scientific notation
					if(Character.toLowerCase(currChar) == 'e') {
						return Float.MAX_VALUE;
					}
					//could be sth weird too, ignore all else
					return defaultValue;
				} else {
					sb.append(currChar);
				}
			}

			if(sb.length() == 0) {
				return defaultValue;
			}

			// Only bases 2, 8, 10 and 16 are parsed; numberBaseVLOG never yields another value, so
			// the default branch falls back to defaultValue for safety.
			switch (numberBase) {
				case 16:
				case 10:
				case 8:
				case 2:
					return new BigInteger(sb.toString(), numberBase);
				default:
					return defaultValue;
			}
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Parses a VHDL integer literal.
	 *
	 * @param number the number plain text.
	 * @param defaultValue the value to return if parsing fails.
	 * @return the parsed number, Float.MAX_VALUE for real numbers, or defaultValue.
	 */
	public static final Number parseNumberVHDL(String number, Number defaultValue) {
		if(number == null) {
			return defaultValue;
		}

		return number.endsWith("\"") ? parseNumberBitLiteralVHDL(number, defaultValue) :
									   parseNumberDecimalLiteralVHDL(number, defaultValue);
	}

	private static final Number parseNumberDecimalLiteralVHDL(String number, Number defaultValue) {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbExp = new StringBuilder();

		int nofTags = 0;
		int numberBase = 10;

		try {
			int length = number.length();

			// Keep only the digits of the value, the base and the exponent.
			for (int i = 0; i < length; i++) {

				char currChar = number.charAt(i);
				// we have a floating point
				if(currChar == '.') {
					// we are interested only in integer literals
					return Float.MAX_VALUE;
				}

				// skip these
				if(currChar == '_') {
					continue;
				}

				if(currChar == '#') {
					nofTags++;
					if(nofTags == 1) {
						String base = sb.toString();
						sb.setLength(0);//move to the proper number start.
						// Text before the first '#' is the base, e.g. 16 in 16#FF#; a non-numeric
						// base throws NumberFormatException and ends in defaultValue.
						numberBase = Integer.parseInt(base);
						//not a valid number base
						if(2 > numberBase || numberBase > 16) {
							return defaultValue;
						}
					}
					// The second '#' closes the based value; an optional E[+]digits exponent may
					// follow. A '-' exponent means a fraction and is reported as real.
					if(nofTags == 2 && i+1 < length) {
						char first = number.charAt(i+1);
						// not a valid exponent sign.
						if(first != 'e' && first != 'E') {
							return defaultValue;
						}
						//now we should have a +|- sign or the exponent value.
						i++;
						// this is unexpected
						if(i + 1 >= length) {
							return defaultValue;
						}
						first = number.charAt(i+1);
						if(first == '-') {
							// negative exponent, not an integer
							return Float.MAX_VALUE;
						}
						if(first == '+') {
							i++;
						}
					}
					//we move to the (possible) index of the exponent.
					continue;
				}
				if(Character.isDigit(currChar)) {
					if(nofTags == 2) {
						sbExp.append(currChar);
					} else {
						sb.append(currChar);
					}
					//continue appending
					continue;
				}
				// After the closing '#', only exponent digits are allowed.
				if(nofTags == 2) {
					return defaultValue;
				}
				if(isValidNumberBaseChar(currChar, numberBase)) {
					sb.append(currChar);
				} else {
					return defaultValue;
				}
			}

			BigInteger exponentCorrection = null;
			if(sbExp.length() > 0) {
				int exponentNumber = Integer.parseInt(sbExp.toString());
				if(exponentNumber > 0) {
					// Example: 16#F#E2 gives F (15) times 16^2 = 256, which is 3840. Math.pow goes
					// through double, so very large exponents lose precision.
					exponentCorrection = BigDecimal.valueOf(Math.pow(numberBase, exponentNumber)).toBigInteger();
				}
			}

			if(sb.length() == 0) {
				return defaultValue;
			}

			BigInteger numberObject = new BigInteger(sb.toString(), numberBase);
			return exponentCorrection != null ? numberObject.multiply(exponentCorrection) : numberObject;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Parses a VHDL bit string literal (e.g. X"FF", B"1010") into an integer.
	 * @param number the literal text
	 * @param defaultValue the value to return if parsing fails
	 * @return the parsed number or defaultValue
	 */
	private static final Number parseNumberBitLiteralVHDL(String number, Number defaultValue) {
		if(number == null || !number.endsWith("\"")) {
			return defaultValue;
		}

		int length = number.length();
		StringBuilder sb = new StringBuilder(length);

		int nofQuotes = 0;
		int numberBase = 10;

		try {
			for (int i = 0; i < length; i++) {
				char currChar = number.charAt(i);
				if(currChar == '_') {
					continue;
				}

				if(currChar == '"') {
					nofQuotes++;
					if(nofQuotes == 2) {
						break;
					}
					continue;
				}
				//we have actual number.
				if(Character.isDigit(currChar)) {
					// Digits before the opening quote would belong to a width prefix and are
					// ignored.
					if(nofQuotes >= 1) {//quote is already consumed.
						sb.append(currChar);
					}
					continue;
				}

				if(nofQuotes == 0) {
					if(!Character.isAlphabetic(currChar)) {
						return defaultValue;
					}
					char baseChar = currChar;
					// A U or S prefix (unsigned or signed) may come before the base letter, as in
					// UX"FF"; only a following letter replaces the base.
					if(currChar == 'U' || currChar == 'u' || currChar == 's' || currChar == 'S') {
						// i + 1 can never exceed length here. If i is the last index, charAt(i+1)
						// throws and the catch returns defaultValue.
						if(i + 1 > length) {
							return defaultValue;
						}
						char first = number.charAt(i+1);
						if(Character.isAlphabetic(first)) {
							baseChar = first;
							i++;
						}
					}
					//next should be 'baseChar'.
					numberBase = numberBaseVHDL(baseChar);
					if(numberBase < 0) {
						return defaultValue;
					}
					continue;
				}
				// we are reading the actual number
				if(isValidNumberBaseChar(currChar, numberBase)) {
					sb.append(currChar);
				} else {
					return defaultValue;
				}
			}

			if(sb.length() == 0) {
				return defaultValue;
			}

			return new BigInteger(sb.toString(), numberBase);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static final int numberBaseVLOG(char baseChar) {
		int numberBase;

		switch (baseChar) {
		case 'B':
		case 'b':
			numberBase = 2;
			break;
		case 'O':
		case 'o':
			numberBase = 8;
			break;
		case 'D':
		case 'd':
			numberBase = 10;
			break;
		case 'H':
		case 'h':
			numberBase = 16;
			break;
		default:
			numberBase = -1;
			break;
		}

		return numberBase;
	}

	public static final int numberBaseVHDL(char baseChar) {
		int numberBase;

		switch (baseChar) {
		case 'B':
		case 'b':
			numberBase = 2;
			break;
		case 'O':
		case 'o':
			numberBase = 8;
			break;
		case 'D':
		case 'd':
			numberBase = 10;
			break;
		case 'X':
		case 'x':
			numberBase = 16;
			break;
		default:
			numberBase = -1;
			break;
		}

		return numberBase;
	}

	public static final boolean isValidNumberBaseChar(Character c, int numberBase) {

		boolean isValid = false;

		// Cases fall through on purpose: base 16 accepts A-F, base 12 only A-B. Decimal digits are
		// not checked here; callers handle them first. Bases of 10 and below accept no letter.
		switch (numberBase) {
		case 16:
			// Example: base 13 accepts A, B and C.
			isValid |= (c == 'F' || c == 'f');
		case 15:
			isValid |= (c == 'E' || c == 'e');
		case 14:
			isValid |= (c == 'D' || c == 'd');
		case 13:
			isValid |= (c == 'C' || c == 'c');
		case 12:
			isValid |= (c == 'B' || c == 'b');
		case 11:
			isValid |= (c == 'A' || c == 'a');
			break;
		default:
			break;
		}

		return isValid;
	}

	/**
	 * Returns the maximum allowed digit for the provided
	 * numberBase
	 *
	 * @param numberBase the number base
	 * @return the maximum digit, or an empty string for unsupported bases
	 */
	public static final String getMaxDigitOfNumberBase(int numberBase) {
		String digit;

		switch (numberBase) {
		case 16:
			digit = "F";
			break;
		case 8:
			digit = "7";
			break;
		case 2:
			digit = "1";
			break;
		default:
			digit = EMPTY_STRING;
			break;
		}

		return digit;
	}

	public static boolean isIdentifier(String name) {
		if(name == null || name.isEmpty()) {
			return false;
		}

		for (int i = 0; i < name.length(); i++) {
			if(!Character.isJavaIdentifierPart(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Escapes the backslashes and dots of an input string for use in regular expressions.
	 * @param str the input string.
	 * @return the escaped string, or an empty string for null or empty input
	 */
	public static final String escapeRegex(String str) {
		if((str == null) || str.isEmpty()) {
			return "";
		}

		return str.replace("\\", "\\\\").replace(".", "\\.");
	}


	public static final String escapeXMLString(String str, boolean escapeSpecialChars) {
		if (str == null) {
			return "";
		}
		// '&' is escaped first so that the entities added below are not escaped twice.
		// unescapeXMLString undoes "&amp;" last for the same reason.
		str = StringUtils.replace(str, "&", "&amp;");
		str = StringUtils.replace(str, "\"", "&quot;");
		str = StringUtils.replace(str, "<", "&lt;");
		str = StringUtils.replace(str, ">", "&gt;");

		if (escapeSpecialChars) {
			str = StringUtils.replace(str, "\t", "&#9;");
			str = StringUtils.replace(str, "\n", "&#10;");
			str = StringUtils.replace(str, "\r", "&#13;");
		}

		return str;
	}

	public static final String unescapeXMLString(String str, boolean escapeSpecialChars) {
		if (str == null)
			return null;

		if (escapeSpecialChars) {
			str = StringUtils.replace(str, "&#13;", "\r");
			str = StringUtils.replace(str, "&#10;", "\n");
			str = StringUtils.replace(str, "&#9;",  "\t");
		}
		str = StringUtils.replace(str, "&gt;",   ">");
		str = StringUtils.replace(str, "&lt;",   "<");
		str = StringUtils.replace(str, "&quot;", "\"");
		str = StringUtils.replace(str, "&amp;",  "&");
		return str;
	}

	//TODO: find a better home for this
	public static final String translatePathPatternToLinuxPattern(String pathPattern) {
		if (pathPattern == null || pathPattern.isEmpty())
			return pathPattern;
		pathPattern = Utils.canonicPath(pathPattern);
		return pathPattern.replace('\\', '/');
	}

	public static final String translatePathPatternToOSPattern(String pathPattern) {
		if (pathPattern == null || pathPattern.isEmpty())
			return pathPattern;
		pathPattern = pathPattern.replace('\\', File.separatorChar);
		pathPattern = pathPattern.replace('/',  File.separatorChar);
		return pathPattern;
	}

    /**
	 * Remove the first and the last character from the given string if
	 * they are both '\''. If not, returns the same string.
	 * @param description the String to remove the ticks from
	 * @return the String without ticks if successful, the original one if no
	 *         ticks are found, or null if it is null or shorter than 2 characters
	 */
	public static final String removeTicks(String description) {
		// null is returned for short input too, so a single character is lost rather than passed
		// through.
		if (description == null || description.length() < 2) {
			return null;
		}

		// A 2-character "''" gives the empty string.
		if (description.charAt(0) == '\'' && description.charAt(description.length() - 1) == '\'') {
			return description.substring(1, description.length() - 1);
		}
		return description;
	}

    /**
	 * Test the word distance and returns it if the word can be treated as
	 * a simular name to the one in the parameter
	 * @param distanceTo the name given
	 * @param word the name that we want to compare with
	 * @return the distance, or Integer.MAX_VALUE if it is above {@link #getWordDistanceThreshold(String)}
	 */
    public static final int getRelevantDistance(String distanceTo, String word) {
        int distance = distanceAlgorithm.getDistance(word, distanceTo);
        int threshold = getWordDistanceThreshold(distanceTo);
        // Values equal to the threshold still count as relevant here. regionMatches requires a
        // value strictly below it.
        if (distance > threshold) {
            return Integer.MAX_VALUE;
        }
        return distance;
    }

	/**
	 * Give the computed word distance threshold that is proportional to the word length
	 * @param word
	 * @return a relevance value less than this returned is considered relevant
	 */
	public static final int getWordDistanceThreshold(String word) {
		//this threshold can be changed to adapt to different conditions.
		//now it's linear.

		return word.length() == 1 ? 100 : word.length()*100/2;
	}

	public static final String trimNumberOfWhitespacesFromBeginningOfString(String string, int trimLength) {
		char[] text = null;
		char chr = 0;
		int i = 0;
		if (trimLength == 0) {
			return string;
		}

		if (string.isEmpty()) {
			return string;
		}

		// removes as many spaces as trimLength states (if present in string)
		text = string.toCharArray();
		for(i = 0; i < text.length; i++) {
			chr = text[i];
			// Stops at the first non-whitespace character or after trimLength whitespace
			// characters, whichever comes first.
			if(Character.isWhitespace(chr) && i < trimLength) {
				continue;
			} else if (Character.isWhitespace(chr) && i >= trimLength){
				break;
			} else if (!Character.isWhitespace(chr)) {
				break;
			}
		}

		return string.substring(i,string.length());
	}

	public static final String concatMethodsSignatures(List<String> methodSignatures, String enclosingContainerIndent,
														String indent, String lineDelimiter, boolean addLineDelimitatorOnFirstLine,
														boolean indentFirstLine) {
		int i = 0, j = 0;
		String result = EMPTY_STRING, signature = EMPTY_STRING;
		String[] lines = null;

		for(i = 0; i < methodSignatures.size(); i++) {
			// take signature
			signature = methodSignatures.get(i);
			// split into lines
			lines = signature.split(lineDelimiter);
			for(j = 0; j < lines.length; j++) {
				if(i == 0 && j == 0) {
					// add indent to first line only if indentFirstLine == true
					if(indentFirstLine) {
						result = DVTStringUtil.appendString(indent, result);
					}
					// placed on next line
					if(addLineDelimitatorOnFirstLine) {
						result = DVTStringUtil.appendString(lineDelimiter, result);
					}
					result = DVTStringUtil.appendString(result, lines[j], lineDelimiter);
				} else {
					result = DVTStringUtil.appendString(result, indent, lines[j], lineDelimiter);
				}
			}
			// append lineDelimitator between methods
			result = DVTStringUtil.appendString(result, lineDelimiter);
		}

		return DVTStringUtil.appendString(result, enclosingContainerIndent);
	}

	/**
	 * Adds spaces at the end of "message" to make the length of the message equals to a desired
	 * size indicated by "size" parameter.
	 * If the message is longer than "size" returns the initial message.
	 * @param message
	 * @param size
	 * @return
	 */
	public static final String padMessage(String message, int size) {
		int messageLength = message.length();
		if(messageLength > size) {
			return message;
		} else {
			StringBuilder resultBuilder = new StringBuilder(message);
			for(int i = 0 ; i < (size - messageLength); i++) {
				resultBuilder.append(' ');
			}
			return resultBuilder.toString();
		}
	}

	/**
	 * The lookahead keeps only the tags b, i and br, open or closed, as markup; every other '<' is
	 * escaped. This includes the "<br>" inserted above, which stays as it is.
	 */
	private static final Pattern ESCAPE_HTML_1 = Pattern.compile("<(?!b>|/b>|i>|/i>|br>|/br>)");
	private static final Pattern ESCAPE_HTML_2 = Pattern.compile("(?<!<b|</b|<i|</i|<br|</br)>");

	public static final String partiallyEscapeHTML(String str) {
		if(str == null) {
			return EMPTY_STRING;
		}
		// "\r\n" is replaced first so that a Windows line break gives one <br>, not two.
		str = str.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
		str = replaceAll(ESCAPE_HTML_1, str, "&lt;");
		str = replaceAll(ESCAPE_HTML_2, str, "&gt;");
		return str;
	}

	public static final String replace(String str, String pattern, String replace, boolean checkWordBoundaries) {
		StringBuilder strBuilder = new StringBuilder();
		int start = 0, end = str.length(), index = 0, patternLength = pattern.length();

		// An empty pattern makes indexOf return start again each time, so the loop never ends.
		while ((index = str.indexOf(pattern, start)) >= 0) {
			end = index;

			// The left boundary is checked at index - 1, the character just before this match.
			if (!checkWordBoundaries
					|| (		(index == 0 || !Character.isJavaIdentifierPart(str.charAt(index - 1)))
							&& (index + patternLength == str.length() || !Character.isJavaIdentifierPart(str.charAt(index + patternLength)))
                            )
			   ) {
				strBuilder.append(str.substring(start, end)).append(replace);
			} else {
				// not on word boundaries, keep the text as it is
				strBuilder.append(str.substring(start, index + patternLength));
			}
			start = index + patternLength;
		}

		// Nothing found to replace, return the original string.
		if(start == 0) {
			return str;
		}

		strBuilder.append(str.substring(start));
		return strBuilder.toString();
	}

	public static final String collapseWhitespaces(String str) {
		StringBuilder strBuilder = new StringBuilder();
		boolean previousWhitespace = false;

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (!Character.isWhitespace(ch)) {
				previousWhitespace = false;
				strBuilder.append(ch);
			} else if (strBuilder.length() > 0 && !previousWhitespace) {
				strBuilder.append(' ');
				previousWhitespace = true;
			}
		}

		// Remove the trailing space
		if(previousWhitespace) {
			strBuilder.deleteCharAt(strBuilder.length()-1);
		}

		return strBuilder.toString();
	}

	public static final String getFirstIdentifier(String str) {
		StringBuilder strBuilder = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (Character.isWhitespace(ch)) {
				if(strBuilder.length() != 0) {
					return strBuilder.toString();
				}
			} else {
				strBuilder.append(ch);
			}
		}

		return strBuilder.toString();
	}

	public static final String removeNewLines(String str, String tail) {
		if ((str == null) || str.isEmpty()) {
			return str;
		}

		StringBuilder strBuilder = new StringBuilder();
		int tailEnd = 0;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// Leading whitespace is dropped. Each later whitespace character becomes one space,
			// not a collapsed run.
			if (strBuilder.length() == 0 && Character.isWhitespace(ch)) {
				continue;
			}

			if (Character.isWhitespace(ch)) {
				tailEnd = strBuilder.length();
				strBuilder.append(' ');
			} else {
				strBuilder.append(ch);
				tailEnd = strBuilder.length();
			}
		}
		// tailEnd holds the end of the last non-whitespace text, so trailing spaces are cut before
		// tail is appended.
		if((tailEnd > 0) && tailEnd < strBuilder.length()) { // trims the last white space if there is any
			strBuilder.delete(tailEnd, strBuilder.length());
		}
		if(tail != null) {
			strBuilder.append(tail);
		}

		return strBuilder.toString();
	}

	public static String replace(String str, String[] patterns, String replace, boolean[] replaced) {
		StringBuilder strBuilder = new StringBuilder();
		int patternLength = 0, patternsLength = patterns.length;
		String pattern = null;

		for(int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			int strBuilderLength = strBuilder.length();
			if (!Character.isWhitespace(ch)) {
				strBuilder.append(ch);
				strBuilderLength = strBuilder.length();

				for(int j = 0; j < patternsLength; j++) {
					pattern = patterns[j];
					patternLength = pattern.length();
					if(strBuilderLength >= patternLength) {
						// Patterns are checked against the end of the output built so far, with
						// whitespace runs folded to one space. The first pattern that matches is
						// replaced, and replaced[0] must be an array of length at least 1.
						if(DVTStringUtil.regionMatches(pattern, strBuilder, strBuilderLength-patternLength, strBuilderLength)) {
							strBuilder.delete(strBuilderLength-patternLength, strBuilderLength);
							strBuilder.append(replace);
							replaced[0] |= true;
							// Only one pattern can occur.
							break;
						}
					}
				}
			} else if(strBuilderLength > 0 && strBuilder.charAt(strBuilderLength-1) != ' ') {
				strBuilder.append(' ');
			}
		}

		return strBuilder.toString();
	}

	private static boolean regionMatches(String pattern, StringBuilder str, int startStr, int endStr) {
		if(pattern.length() != (endStr - startStr)) {
			return false;
		}
		for(int i = startStr; i < endStr; i++) {
			char ch1 = str.charAt(i), ch2 = pattern.charAt(i - startStr);
			if(ch1 != ch2) {
				return false;
			}
		}
		return true;
	}

	public static String capitalizeFirstLetter(String string) {
		if (string == null) {
			return null;
		}
		if (string.isEmpty()) {
			return string;
		}
		// Only the first char is uppercased. A leading surrogate pair is not treated as one
		// character.
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}

	public static int matchFirstKMP(String KMPSequence, String text, int startIndex) {
		List<Integer> KMPResult = matchKMP(KMPSequence, text, startIndex, true);
		if((KMPResult == null) || KMPResult.isEmpty()) {
			return -1;
		} else {
			return KMPResult.get(0); // will never throw IndexOutOfBoundsException
		}
	}

	private static List<Integer> matchKMP(String KMPSequence, String text, int startIndex, boolean getFirstOccurence) {
		if((KMPSequence == null) || (text == null)) return null;
		int sequenceLength = KMPSequence.length(), textLength = text.length();
		if((sequenceLength > textLength) || (sequenceLength == 0)) return null;

		// Build lps array for KMP
		int[] lps = DVTStringUtil.buildLPSArray(KMPSequence);
		if(lps == null) {
			return null;
		}

		// Conducts the actual KMP search
		int i = startIndex, j = 0;
		List<Integer> indexes = new ArrayList<Integer>();

		// The search starts at startIndex, but the length check above uses the whole text. A
		// negative startIndex throws.
		while (i < textLength) {
			if (KMPSequence.charAt(j) != text.charAt(i)) {
				if (j == 0) {  // Nothing match, advance the text index
					i++;
				} else {      // Advance KMP sequence index to the maximum matched length
					j = lps[j - 1];
				}
			} else {
				j++;
				i++;
			}

			if (j == sequenceLength) { // KMP sequence matched
				indexes.add(i - j);
				if(getFirstOccurence) {
					break;
				}
				// After a match, the search continues from the longest border, so overlapping
				// matches are found. Example: "aa" in "aaa" gives 0 and 1.
				j = lps[j - 1];
			}
		}

		return indexes;
	}

	private static int[] buildLPSArray(String KMPSequence) {
		if(KMPSequence == null) {
			return null;
		}

		int sequenceLength = KMPSequence.length();
		if(sequenceLength == 0) {
			return null;
		}

		int[] lps = new int[sequenceLength];
		// Maximum length for each index of the search sequence
		lps[0] = 0;

		int previousLPSLength = 0; // Maximum length for the string substring
		int currIndex = 1;

		while (currIndex < sequenceLength) {
			if (KMPSequence.charAt(currIndex) == KMPSequence.charAt(previousLPSLength)) {
				previousLPSLength++;
				// Example: "abab" gives lps [0, 0, 1, 2].
				lps[currIndex++] = previousLPSLength;
			} else if (previousLPSLength == 0) { // Cannot match sequence occurence
				lps[currIndex++] = 0;
			} else {
				// Move to the previous non matching character
				previousLPSLength = lps[previousLPSLength - 1];
			}
		}

		return lps;
	}

	public static String unindentLinesToLevel(String text, String lineDelimiter) {
		if(text == null) {
			return null;
		}

		// If every line is blank, indent stays Integer.MAX_VALUE; Math.min in
		// trimLeadingWhitespaces then strips all leading whitespace of each line.
		int indent = Integer.MAX_VALUE;
		String[] lines = text.split(lineDelimiter);

		for(String line : lines) {
			// Treat empty lines (containing only white spaces) as they are empty lines
			if (!line.trim().isEmpty()) {
				indent = Math.min(indent, countLeadingWhitespaces(line));
			}
		}

		List<String> newLines = new ArrayList<>();
		for(String line : lines) {
			newLines.add(trimLeadingWhitespaces(line, indent));
		}

		// Lines are re-joined with lineDelimiter as a plain string, while split above treated it
		// as a regex. Delimiters with regex metacharacters do not round-trip.
		return StringUtils.join(newLines, lineDelimiter);
	}

	public static int countLeadingWhitespaces(String str) {
		if(str == null) {
			return 0;
		}
		for(int i = 0; i < str.length(); ++i) {
			if(!Character.isWhitespace(str.charAt(i))) {
				return i;
			}
		}
		// A string made only of whitespace counts as 0, not its length, so blank lines are never
		// trimmed by trimLeadingWhitespaces.
		return 0;
	}

	public static String trimLeadingWhitespaces(String str, int limit) {
		if(str == null) {
			return null;
		}
		return str.substring(Math.min(limit, countLeadingWhitespaces(str)));
	}

	public static int countLeadingTabs(String str) {
		if(str == null) {
			return 0;
		}
		int nofTabs = 0;
		for(int i = 0; i < str.length(); ++i) {
			if(str.charAt(i) == '\t') {
				++nofTabs;
			}
			if(!Character.isWhitespace(str.charAt(i))) {
				return nofTabs;
			}
		}
		// A string with no non-whitespace character reports 0 tabs.
		return 0;
	}

    public static int countEndingWhitespaces(String str) {
        if (str == null) {
            return 0;
        }
        for (int i = str.length() - 1; i >= 0; --i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                // A string of all whitespace returns 0, not its length.
                return str.length() - i - 1;
            }
        }
        return 0;
    }

	public static String getParamRadixPrefix(int numberBase) {
		if (2 == numberBase) {
			return "b";
		} else if (8 == numberBase) {
			return "o";
		} else if (10 == numberBase) {
			return "d";
		} else if (16 == numberBase) {
			return "h";
		}

		// Bases other than 2, 8 and 10 all fall back to the hex prefix.
		return "h";
	}

	public static final String getGrammarFormOf(String text, int occurrences) {
		return occurrences == 1 ? Inflector.singularize(text) : Inflector.pluralize(text);
	}

	/**
	 * A simple global {@link Pattern#matcher(CharSequence)} alternative to {@link String#replaceAll(String, String)}.
	 * We have made this alternative to make clear and evident where the Pattern matchers are used in code.
	 * @param pattern the pattern that is being replaced. (its definition is global to the plugin.)
	 * @param input an input string that will be considered
	 * @param replacement how the pattern will be replaced.
	 * @return the string with all {@code pattern} replaced by {@code replacement}
	 */
	public static final String replaceAll(Pattern pattern, CharSequence input, String replacement) {
		Matcher matcher = pattern.matcher(input);
		return matcher.replaceAll(replacement);
	}

	public static final String replaceDynamicAll(Pattern pattern, CharSequence input, Function<Matcher, String> replacer) {
		Matcher matcher = pattern.matcher(input);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, replacer.apply(matcher));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * A simple global Pattern.matcher alternative to {@link String#replaceFirst(String, String)}
	 * We have made this alternative to make clear and evident where the Pattern matchers are used in code.
	 * @param pattern the pattern that is being replaced. (its definition is global to the plugin.)
	 * @param input an input string that will be considered
	 * @param replacement how the pattern will be replaced.
	 * @return the string with the first {@code pattern} replaced by {@code replacement}
	 */
	public static final String replaceFirst(Pattern pattern, CharSequence input, String replacement) {
		Matcher matcher = pattern.matcher(input);
		return matcher.replaceFirst(replacement);
	}

	public static final String[] split(Pattern pattern, String input) {
		return pattern.split(input, 0);
	}

	public static final String[] split(Pattern pattern, String input, int limit) {
		return pattern.split(input, limit);
	}

	public static final boolean matches(Pattern pattern, CharSequence input) {
		Matcher matcher = pattern.matcher(input);
		return matcher.matches();
	}

	public static final String mapSplitLines(String text, String lineSeparator, BiFunction<String,Integer,String> mapper) {
		AtomicInteger index = new AtomicInteger(-1);

		// we need to distinguish between contents of the form `A\r\nB` and `A\r\nB\r\n`
		// For example in a doc comment we want to keep the trailing new lines but not in the middle of the comment
		Matcher matcher = TRAILING_NEW_LINE.matcher(text);
		// String.lines() drops a final empty line, so a trailing break is doubled to keep one
		// empty last line. Example: "A\nB\n" maps as "A", "B", "".
		text += matcher.find() ? lineSeparator : EMPTY_STRING;

		return text.lines()
			.map(line -> mapper.apply(line, index.incrementAndGet()))
			.collect(Collectors.joining(lineSeparator));
	}

	public static final String unquote(String text) {
		if(text == null) {
			return null;
		}
		int length = text.length();
		if(length >= 2 && text.charAt(0) == '"' && text.charAt(length - 1) == '"') {
			return text.substring(1, length-1);
		}
		return text;
	}

	public static final String truncateLongText(Object object, int nofFirstChars, int maxNofChars) {
		if(object == null) {
			return "null";
		}
		String text = object.toString();

		// this is not long text
		if (text.length() < maxNofChars) {
			return text;
		}

		// skip longer part
		return text.substring(0, nofFirstChars) + "...";
	}

	public static final String unquoteStringContent(String value) {
		value = value.replace("\\\"", "\"");
		value = value.replace("\\n", "\n");
		value = value.replace("\\r", "\r");
		value = value.replace("\\t", "\t");
		value = value.replace("\\f", "\f");
		// Escapes are undone in this order, so "\\n" written as backslash-backslash-n turns into a
		// backslash and a newline, not a literal backslash-n.
		value = value.replace("\\\\", "\\");
		value = value.replace("\0", "");
		return value;
	}

	/**
	 * Obtain the index of the first white space starting from the given index.
	 * @param value the content to search in
	 * @param startIndex the start index to search from in input
	 * @return the index of the first white space or -1 if no white space is found
	 */
	public static int getNextWS(String value, int startIndex) {
		for(int i = startIndex; i < value.length(); ++i) {
			char ch = value.charAt(i);
			if(Character.isWhitespace(ch)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Obtain the index of the first non-whitespace character. The given <code>ignoredChar</code>
	 * will also be skipped thus, the index always points to a non-whitespace character which is
	 * different from <code>ignoredChar</code>.
	 * @param value the value that must be tested
	 * @param ignoredChar the character that must be ignored
	 * @return the index of the lower end of the range
	 */
	public static int getFirstNWSDifferentFromCharIndex(String value, char ignoredChar) {
		for (int i = 0; i < value.length(); ++i) {
			char ch = value.charAt(i);
			if(!Character.isWhitespace(ch) && ch != ignoredChar) {
				return i;
			}
		}

		// Returns 0 both for a match at index 0 and when no such character exists.
		return 0;
	}

	/**
	 * Obtain the reverse index of the last non-whitespace character. The given
	 * <code>ignoredChar</code> will also be skipped thus, the index always points to
	 * a non-whitespace character which is different from <code>ignoredChar</code>.
	 * @param value the value that must be tested
	 * @param ignoredChar the character that must be ignored
	 * @return the reverse index of the higher end of the range
	 */
	public static int getLastNWSDifferentFromCharReverseIndex(String value, char ignoredChar) {
		for (int i = value.length() - 1; i >= 0; --i) {
			char ch = value.charAt(i);
			if(!Character.isWhitespace(ch) && ch != ignoredChar) {
				return value.length() - i - 1;
			}
		}

		// Returns 0 both when the last character qualifies and when none does.
		return 0;
	}

	public static boolean containsAny(String text, String[] strings) {
		for (String str : strings) {
			if (text.contains(str)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isNotTextFileCharacter(char ch) {
		if (Character.isISOControl(ch)) {
			return !Character.isWhitespace(ch);
		}

		switch (Character.getType(ch)) {
			case Character.UNASSIGNED :
			case Character.LINE_SEPARATOR :
			case Character.PARAGRAPH_SEPARATOR :
			case Character.CONTROL :
			case Character.FORMAT :
			case Character.PRIVATE_USE :
			case Character.SURROGATE :
				return true;
			default:
				return false;
		}
	}

	public static String capBytesLength(String string) {
		// Only strings whose encoded form is longer than 65535 bytes are truncated.
		if (string.length() > 21000 && string.getBytes().length > 65535) {
		    String truncated = "...";
		    int truncatedBytes = truncated.getBytes().length;
		    int maxBytes = 65535 - truncatedBytes;

		    CharsetEncoder encoder = Charset.defaultCharset().newEncoder();
		    ByteBuffer bb = ByteBuffer.allocate(maxBytes);
		    CharBuffer cb = CharBuffer.wrap(string);
		    // The encoder stops when the buffer is full. cb.position() is then the number of whole
		    // chars that fit, so the cut never splits an encoded character.
		    encoder.encode(cb, bb, true);
		    string = string.substring(0, cb.position()) + truncated;
		}
		return string;
	}

	public static String insertBeforePatternMatches(Pattern pattern, String string, String toInsert) {
		String replacement = Matcher.quoteReplacement(toInsert);
		// quoteReplacement keeps '$' and '\' in toInsert from being read as group references. Each
		// match is kept and preceded by toInsert.
		return pattern.matcher(string).replaceAll(it -> replacement + Matcher.quoteReplacement(it.group()));
	}
}
