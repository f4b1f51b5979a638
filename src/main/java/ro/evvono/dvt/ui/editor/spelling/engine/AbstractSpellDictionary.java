package ro.evvono.dvt.ui.editor.spelling.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DefaultPhoneticDistanceAlgorithm;
import ro.evvono.dvt.utils.IPhoneticDistanceAlgorithm;

/**
 * A set of correct words, loaded on first use from the location the subclass gives (one word per
 * line), that proposes the words nearest to a misspelled one.
 */
public abstract class AbstractSpellDictionary {

	/** Largest distance (in hundredths of an edit, see {@link DefaultPhoneticDistanceAlgorithm}) of a proposal. */
	private static final int MAX_PROPOSAL_DISTANCE = 200;

	/** Largest difference of length between a misspelled word and a proposal. */
	private static final int MAX_LENGTH_DIFFERENCE = 2;

	private static final IPhoneticDistanceAlgorithm DISTANCE = new DefaultPhoneticDistanceAlgorithm();

	/** The words, as written in the dictionary. */
	private final Set<String> fWords = new HashSet<>();

	/** The words in lower case, for words written with a capital in a text. */
	private final Set<String> fLowerCaseWords = new HashSet<>();

	/**
	 * Set even when loading fails, so a missing list is not read again until unload.
	 */
	private boolean fLoaded;

	/**
	 * @return where the words are read from, or null when the subclass fills the dictionary itself
	 */
	protected abstract URL getURL();

	/**
	 * Reads the words at the location, one per line (blank lines and lines starting with '#' are
	 * skipped).
	 *
	 * @return whether the words could be read
	 */
	protected synchronized boolean load(URL location) {
		if (location == null) {
			return false;
		}
		// Read as UTF-8 whatever the platform charset.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(location.openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty() && line.charAt(0) != '#') {
					hashWord(line);
				}
			}
			return true;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Adds a word to the set held in memory.
	 */
	protected synchronized void hashWord(String word) {
		fWords.add(word);
		// Locale.ROOT keeps lower-casing independent of the default locale. Under the Turkish
		// locale, "I" would become a dotless i.
		fLowerCaseWords.add(word.toLowerCase(Locale.ROOT));
	}

	/**
	 * Forgets all words; the next use loads them again.
	 */
	public synchronized void unload() {
		fWords.clear();
		fLowerCaseWords.clear();
		fLoaded = false;
	}

	private synchronized void ensureLoaded() {
		if (!fLoaded) {
			load(getURL());
			fLoaded = true;
		}
	}

	/**
	 * A word is correct when the dictionary holds it as written, or holds its lower case form and
	 * the word only has a capital first letter or is all capitals.
	 */
	public synchronized boolean isCorrect(String word) {
		ensureLoaded();
		// With "Paris" listed, "PARIS" is correct and "paris" is not. With "house" listed, "House"
		// and "HOUSE" are correct and "hOuse" is not.
		if (fWords.contains(word)) {
			return true;
		}
		String lowerCase = word.toLowerCase(Locale.ROOT);
		if (!fLowerCaseWords.contains(lowerCase)) {
			return false;
		}
		boolean capitalized = word.length() > 0 && Character.isUpperCase(word.charAt(0))
				&& word.substring(1).equals(word.substring(1).toLowerCase(Locale.ROOT));
		boolean upperCase = word.equals(word.toUpperCase(Locale.ROOT));
		return capitalized || upperCase;
	}

	/**
	 * @param word a misspelled word
	 * @param sentence whether the word starts a sentence: the proposals then start with a capital
	 * @return the words near the given one, ranked by closeness (the rank is minus the distance)
	 */
	public synchronized Set<RankedWordProposal> getProposals(String word, boolean sentence) {
		ensureLoaded();
		Set<RankedWordProposal> result = new HashSet<>();
		String lowerCaseWord = word.toLowerCase(Locale.ROOT);
		// The distance limit is the smaller of MAX_PROPOSAL_DISTANCE and the threshold for this
		// word.
		int maxDistance = Math.min(MAX_PROPOSAL_DISTANCE, DVTStringUtil.getWordDistanceThreshold(word));
		for (String candidate : fWords) {
			// A cheap filter before the distance: a 5-letter word is only compared with words of 3
			// to 7 letters.
			if (Math.abs(candidate.length() - word.length()) > MAX_LENGTH_DIFFERENCE) {
				continue;
			}
			int distance = DISTANCE.getDistance(lowerCaseWord, candidate.toLowerCase(Locale.ROOT));
			// The word is never proposed as its own correction.
			if (candidate.equals(word) || distance > maxDistance) {
				continue;
			}
			// Only the first letter is raised. The rest is kept as the dictionary writes it.
			String text = sentence && candidate.length() > 0
					? Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1)
					: candidate;
			// Equality is by text. If "paris" and "Paris" both become "Paris" at a sentence start,
			// the set keeps whichever comes first.
			result.add(new RankedWordProposal(text, -distance));
		}
		return result;
	}

	/**
	 * @return whether {@link #addWord(String)} keeps new words; false unless a subclass stores them
	 */
	public boolean acceptsWords() {
		return false;
	}

	/**
	 * Adds a word for this session; subclasses that store words override this.
	 */
	public void addWord(String word) {
		// Held in memory only, so the word is lost on unload.
		ensureLoaded();
		hashWord(word);
	}
}
