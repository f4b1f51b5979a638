/*
 * Swaps the word fragment before the cursor for other words that start with it, and each repeated
 * call goes on to the next one. SearchState outlives calls. init decides whether a call continues
 * the last cycle or starts over, internalRun looks up and inserts the next word, and update and
 * reset record or clear where that happened.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTWordFinder;

public class DVTHippieCompleteAction extends TextEditorAction {
	private DVTEditor editor;
	private SearchState searchState;
	private DVTWordFinder wordFinder;

	/**
	 * Cycle state kept between runs. previousWords holds each word already offered so it is not
	 * offered again, and insertOffset is -1 when no cycle is running.
	 */
	private static class SearchState {
		int insertOffset;
		int prevProposalLength;
		int prevProposalOffset;
		String prefix;
		IDocument document;
		Set<String> previousWords = new HashSet<>();

		public void init(DVTEditor editor) throws Exception {
			IDocument editorDocument = editor.getDocument();
			if (document != null && document.equals(editorDocument)) {
				// The cycle continues only if the cursor sits just after the inserted word and
				// that word still begins with the saved prefix. Anything else clears the prefix
				// and starts over.
				if (insertOffset + prevProposalLength == editor.getCursor()) {
					// cursor is unchanged since previous replacement
					String currentWord = document.get(insertOffset, prevProposalLength);
					if (currentWord.startsWith(prefix)) {
						return;
					}
				}
			} else {
				document = editorDocument;
			}
			// This is a fresh document or the cursor has moved since last replacement. Reset.
			prefix = null;
			reset();
		}

		private void reset() {
			insertOffset = -1;
			prevProposalOffset = 0;
			prevProposalLength = 0;
			previousWords.clear();
		}

		/**
		 * The found word is copied as it is, so prevProposalLength is also the length of the text
		 * now at insertOffset. The next search starts just after the found word.
		 */
		public void update(IRegion currentProposalPosition, int replaceStartOffset) {
			insertOffset = replaceStartOffset;
			prevProposalOffset = currentProposalPosition.getOffset();
			prevProposalLength = currentProposalPosition.getLength();
		}
	}

	public DVTHippieCompleteAction(ResourceBundle bundle, String prefix, DVTEditor editor) {
		super(bundle, prefix, editor);
		this.editor = editor;
		this.wordFinder = editor.getWordFinder();
		searchState = new SearchState();
	}

	@Override
	public void run() {
		if (!validateEditorInputState())
			return;

		try {
			searchState.init(editor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}

		internalRun();
	}

	private void internalRun() {
		try {
			IDocument document = searchState.document;
			if (document == null) {
				return;
			}
			int cursorOffset = editor.getCursor();
			int startOfWord = wordFinder.goToStartOfWord(document, cursorOffset);
			if (startOfWord == 0) {
				return;
			}
			// In a continued cycle the cursor sits after the last inserted word, so this region
			// covers that word and the replace below swaps it. For example, with prefix "cl",
			// "class" is inserted first and then replaced by "clock".
			Region prefixRegion = new Region(startOfWord, cursorOffset - startOfWord);
			if (searchState.prefix == null || searchState.prefix.isEmpty()) {
				// first time invoking => take the prefix from the text before the cursor
				searchState.prefix = document.get(prefixRegion.getOffset(), prefixRegion.getLength());
			}
			// the last replacement(insert)
			IRegion editingRegion = new Region(searchState.insertOffset, searchState.prevProposalLength);
			IRegion proposalRegion = wordFinder.getRegionOfWordWithPrefix(document, searchState.prefix,
					searchState.prevProposalOffset + searchState.prevProposalLength, searchState.previousWords,
					editingRegion);

			String proposalText = "";
			if (proposalRegion == null) {
				// A cycle with at least one word ends by putting the prefix back. The reset makes
				// the next init start a fresh cycle from the text before the cursor.
				if (searchState.previousWords.isEmpty()) {
					// no previous proposal so we got nothing to insert
					searchState.reset();
					return;
				}
				searchState.reset(); // when it finds nothing, it reinits but still inserts back prefix
				proposalText = searchState.prefix;
			} else {
				proposalText = document.get(proposalRegion.getOffset(), proposalRegion.getLength());
				searchState.update(proposalRegion, prefixRegion.getOffset());
				searchState.previousWords.add(proposalText);
			}
			document.replace(prefixRegion.getOffset(), prefixRegion.getLength(), proposalText);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
