/*
 * Checks DefaultSpellChecker over a word-list dictionary written to a temporary file. It covers
 * reporting misspelled words with their document offsets, ranking corrections, the option flags,
 * case rules, ignored words, a writable user dictionary and proposals that differ only in case.
 * Each run sends a SpellCheckIterator through the checker and collects the SpellEvents it fires to
 * a listener.
 */
package ro.evvono.dvt.ui.editor.spelling.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.ui.editor.spelling.SpellCheckIterator;

class DefaultSpellCheckerTest {

	@TempDir
	File dir;

	private DefaultSpellChecker checker(String... words) throws Exception {
		File list = new File(dir, "words.txt");
		// The list holds one word per line.
		Files.write(list.toPath(), List.of(words));
		DefaultSpellChecker checker = new DefaultSpellChecker();
		checker.addDictionary(new WordListDictionary(list.toURI().toURL()));
		// All four option flags are on here; later tests switch some of them off.
		checker.setOptions(true, true, true, true);
		return checker;
	}

	private static List<SpellEvent> check(DefaultSpellChecker checker, String text, int offset) {
		List<SpellEvent> events = new ArrayList<>();
		// The listener is removed after the run so that events from later runs on the same checker
		// do not land in this list.
		ISpellEventListener listener = events::add;
		checker.addListener(listener);
		checker.execute(new SpellCheckIterator(text, offset, Locale.US));
		checker.removeListener(listener);
		return events;
	}

	@Test
	void misspelledWordInCommentIsReportedWithRankedCorrections() throws Exception {
		DefaultSpellChecker checker = checker("the", "counter", "counters", "reset", "is", "when", "high");
		// "// the countr is reset" placed at offset 100 of a document
		List<SpellEvent> events = check(checker, "// the countr is reset", 100);
		assertEquals(1, events.size());
		SpellEvent event = events.get(0);
		assertEquals("countr", event.getWord());
		// countr starts at 7 in the text, so 100 + 7 gives 107.
		assertEquals(107, event.getBegin());
		// The end is the offset of the last character, 107 + 6 - 1 = 112.
		assertEquals(112, event.getEnd());
		// isMatch is false because the word is not in the dictionary in any case form.
		assertFalse(event.isMatch());

		List<RankedWordProposal> proposals = new ArrayList<>(checker.getProposals("countr", false));
		// Sorting in reverse order puts the highest rank first.
		Collections.sort(proposals, Collections.reverseOrder());
		// one insertion gives "counter"; two give "counters"
		assertEquals("counter", proposals.get(0).getText());
		assertEquals("counters", proposals.get(1).getText());
		assertTrue(proposals.get(0).getRank() > proposals.get(1).getRank());
	}

	@Test
	void optionsSkipIdentifiersDigitsCapitalsAndMixedCase() throws Exception {
		DefaultSpellChecker checker = checker("value");
		// With every option on, none of these four words is reported, although none of them is in
		// the dictionary.
		assertTrue(check(checker, "my_sig abc12 FIFO fooBar", 0).isEmpty());
		checker.setOptions(false, false, true, false);
		List<SpellEvent> events = check(checker, "abc12 FIFO fooBar", 0);
		// With the first, second and fourth flags off, abc12, FIFO and fooBar are each reported.
		assertEquals(3, events.size());
	}

	@Test
	void sentenceStartAndCapitals() throws Exception {
		DefaultSpellChecker checker = checker("value", "is", "set");
		checker.setOptions(true, true, false, true);
		// "Value" and "VALUE" match "value"; "set" starts a sentence without a capital
		List<SpellEvent> events = check(checker, "Value is set. set is VALUE", 0);
		// Only the lower-case set after the period is reported: it is in the dictionary but starts
		// a sentence without a capital.
		assertEquals(1, events.size());
		assertTrue(events.get(0).isStart());
		assertTrue(events.get(0).isMatch());
		// "Value is set. " is 14 characters long, so the second set begins at 14.
		assertEquals(14, events.get(0).getBegin());

		checker.ignoreWord("Vaule");
		// An ignored word is accepted only in the case it was given: Vaule passes, vaule does not.
		assertTrue(checker.isCorrect("Vaule"));
		assertFalse(checker.isCorrect("vaule"));
	}

	@Test
	void userDictionaryTakesNewWords() throws Exception {
		DefaultSpellChecker checker = checker("value");
		File user = new File(dir, "user.dic");
		// The user dictionary is built from a file that does not exist yet and accepts new words.
		checker.addDictionary(new WordListDictionary(user));
		assertTrue(checker.acceptsWords());
		checker.addWord("uvm");
		assertTrue(checker.isCorrect("uvm"));
		// addWord writes the word to the user file as its own line.
		assertEquals(List.of("uvm"), Files.readAllLines(user.toPath()));
	}

	@Test
	void wordDifferingOnlyInCaseIsProposed() throws Exception {
		DefaultSpellChecker checker = checker("IEEE", "value");
		List<RankedWordProposal> proposals = new ArrayList<>(checker.getProposals("ieee", false));
		// Only the entry that differs from ieee in case alone is proposed.
		assertEquals(1, proposals.size());
		assertEquals("IEEE", proposals.get(0).getText());
	}
}
