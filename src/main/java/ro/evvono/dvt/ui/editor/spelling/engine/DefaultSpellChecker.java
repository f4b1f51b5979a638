/*
 * Checks each word an iterator yields and reports problems to the listeners as SpellEvents. A word
 * is first passed over if it is on the ignore list or the option flags exclude it; otherwise it is
 * looked up in the dictionaries in order. It is reported when no dictionary holds it, or when it
 * is known but opens a sentence in lower case. Proposals are merged from all dictionaries, and a
 * new word goes to the first dictionary that accepts words. The lists are copy-on-write, so adding
 * or removing items while a check runs does not disturb the loops in execute and fire.
 */
package ro.evvono.dvt.ui.editor.spelling.engine;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks words against a list of dictionaries and the words ignored for the session, following the
 * spelling options (ignore words with digits, mixed case words, all capital words, missing capital
 * at sentence start).
 */
public class DefaultSpellChecker implements ISpellChecker {

	/**
	 * Kept in insertion order: isCorrect stops at the first dictionary holding the word, and
	 * addWord writes only to the first one that accepts words.
	 */
	private final List<AbstractSpellDictionary> fDictionaries = new CopyOnWriteArrayList<>();

	private final List<ISpellEventListener> fListeners = new CopyOnWriteArrayList<>();

	/**
	 * Consulted by isSkipped, so the word is never checked, and by isCorrect, so direct callers
	 * also get true for it.
	 */
	private final Set<String> fIgnoredWords = Collections.synchronizedSet(new HashSet<>());

	private volatile boolean fIgnoreDigits;

	private volatile boolean fIgnoreMixed;

	private volatile boolean fIgnoreSentence;

	private volatile boolean fIgnoreUpper;

	public void addDictionary(AbstractSpellDictionary dictionary) {
		// Adding the same dictionary again leaves a single entry, so it is not consulted twice per
		// word.
		if (!fDictionaries.contains(dictionary)) {
			fDictionaries.add(dictionary);
		}
	}

	public void removeDictionary(AbstractSpellDictionary dictionary) {
		fDictionaries.remove(dictionary);
	}

	public void setOptions(boolean ignoreDigits, boolean ignoreMixed, boolean ignoreSentence, boolean ignoreUpper) {
		fIgnoreDigits = ignoreDigits;
		fIgnoreMixed = ignoreMixed;
		fIgnoreSentence = ignoreSentence;
		fIgnoreUpper = ignoreUpper;
	}

	@Override
	public void addListener(ISpellEventListener listener) {
		fListeners.add(listener);
	}

	@Override
	public void removeListener(ISpellEventListener listener) {
		fListeners.remove(listener);
	}

	@Override
	public void execute(ISpellCheckIterator iterator) {
		while (iterator.hasNext()) {
			String word = iterator.next();
			if (word == null || word.isEmpty() || isSkipped(word)) {
				continue;
			}
			boolean sentenceStart = iterator.startsSentence();
			// An unknown word is reported with dictionaryMatch false; for example "Teh" opening a
			// sentence gives SpellEvent("Teh", begin, end, true, false).
			if (!isCorrect(word)) {
				fire(new SpellEvent(word, iterator.getBegin(), iterator.getEnd(), sentenceStart, false));
			} else if (!fIgnoreSentence && sentenceStart && Character.isLowerCase(word.charAt(0))) {
				fire(new SpellEvent(word, iterator.getBegin(), iterator.getEnd(), true, true));
			}
		}
	}

	/**
	 * @return whether the options say the word is not to be checked
	 */
	private boolean isSkipped(String word) {
		if (fIgnoredWords.contains(word)) {
			return true;
		}
		// A single pass collects whether the word has a digit and a letter, whether every letter
		// is a capital, and whether any capital follows the first character.
		boolean hasDigit = false;
		boolean hasLetter = false;
		boolean allUpper = true;
		boolean innerUpper = false;
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (c == '_') {
				// an identifier, not a word
				return true;
			}
			if (Character.isDigit(c)) {
				hasDigit = true;
			} else if (Character.isLetter(c)) {
				hasLetter = true;
				if (Character.isLowerCase(c)) {
					allUpper = false;
				} else if (i > 0) {
					innerUpper = true;
				}
			}
		}
		// A word without letters, such as "42", is never checked.
		if (!hasLetter) {
			return true;
		}
		if (hasDigit && fIgnoreDigits) {
			return true;
		}
		if (allUpper && fIgnoreUpper) {
			return true;
		}
		// For "getName", allUpper is false and innerUpper is true, so the word is skipped under
		// the mixed-case option; "HTML" is all capitals and depends only on the upper-case option.
		return !allUpper && innerUpper && fIgnoreMixed;
	}

	private void fire(SpellEvent event) {
		for (ISpellEventListener listener : fListeners) {
			listener.handle(event);
		}
	}

	@Override
	public boolean isCorrect(String word) {
		if (fIgnoredWords.contains(word)) {
			return true;
		}
		for (AbstractSpellDictionary dictionary : fDictionaries) {
			if (dictionary.isCorrect(word)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Set<RankedWordProposal> getProposals(String word, boolean sentence) {
		// RankedWordProposal equality is on text only, so a word proposed by two dictionaries
		// keeps the entry added first, with its rank.
		Set<RankedWordProposal> result = new HashSet<>();
		for (AbstractSpellDictionary dictionary : fDictionaries) {
			result.addAll(dictionary.getProposals(word, sentence));
		}
		return result;
	}

	@Override
	public boolean acceptsWords() {
		for (AbstractSpellDictionary dictionary : fDictionaries) {
			if (dictionary.acceptsWords()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addWord(String word) {
		// If no dictionary accepts words, the word is dropped without notice.
		for (AbstractSpellDictionary dictionary : fDictionaries) {
			if (dictionary.acceptsWords()) {
				dictionary.addWord(word);
				return;
			}
		}
	}

	@Override
	public void ignoreWord(String word) {
		fIgnoredWords.add(word);
	}
}
