package ro.evvono.dvt.ui.editor.spelling.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A dictionary read from a word list (one word per line). Made on a file, it is the user dictionary:
 * words added to it are appended to the file.
 */
public class WordListDictionary extends AbstractSpellDictionary {

	private final URL fURL;

	private final File fFile;

	public WordListDictionary(URL url) {
		fURL = url;
		fFile = null;
	}

	/**
	 * A dictionary on a file that takes new words; the file need not exist yet.
	 */
	public WordListDictionary(File file) throws MalformedURLException {
		fURL = file.toURI().toURL();
		fFile = file;
	}

	public File getFile() {
		return fFile;
	}

	@Override
	protected URL getURL() {
		// A user dictionary whose file has not been created yet reports no URL, so there is
		// nothing to read from it until the first word is added.
		return fFile != null && !fFile.exists() ? null : fURL;
	}

	@Override
	public boolean acceptsWords() {
		return fFile != null;
	}

	@Override
	public void addWord(String word) {
		// Known words are not added again, so this method never appends a duplicate line to the
		// file.
		if (isCorrect(word)) {
			return;
		}
		super.addWord(word);
		if (fFile == null) {
			return;
		}
		// Appends in UTF-8, one word per line, after super.addWord has already run. A write
		// failure is only logged and not rethrown.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(fFile, true), StandardCharsets.UTF_8)) {
			writer.write(word);
			writer.write('\n');
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
