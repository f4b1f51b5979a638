package ro.evvono.dvt.ui;

import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.internal.filebuffers.SynchronizableDocument;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.util.IPropertyChangeListener;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;

public abstract class UtilsCommon {

	/**
	 * Matches CRLF as a single break first, then a lone CR or LF.
	 */
	protected static final Pattern NEWLINE_PATTERN = Pattern.compile("(?:\\r\\n)|(?:[\\r\\n])");

	/**
	 * Formats the string based on the format settings and the given initial
	 * indentation.
	 *
	 * @param createConfig
	 *            supplier of the configuration providing the formatter
	 * @param text
	 *            String to format
	 * @param detectIndentationDoc
	 *            document whose indentation settings will be used
	 * @param indentation
	 *            indentation to prepend to the formatted string
	 * @param ignoreFirstLine
	 *            whether the first line is left unindented
	 * @return the formatted result
	 */
	public static String formatString(Supplier<DVTSourceViewerConfiguration> createConfig, String text, IDocument detectIndentationDoc,
			String indentation, boolean ignoreFirstLine) {
		return formatStringInternal(createConfig, text, detectIndentationDoc, indentation, ignoreFirstLine, false);
	}

	public static String indentString(Supplier<DVTSourceViewerConfiguration> createConfig, String text, IDocument detectIndentationDoc,
			String indentation, boolean ignoreFirstLine) {
		return formatStringInternal(createConfig, text, detectIndentationDoc, indentation, ignoreFirstLine, true);
	}

	/**
	 * Returns null if the supplier, text or config is null; an empty text comes back unchanged.
	 */
	private static String formatStringInternal(Supplier<DVTSourceViewerConfiguration> createConfig, String text, IDocument detectIndentationDoc,
			String indentation, boolean ignoreFirstLine, boolean onlyIndent) {
		if (createConfig == null || text == null) {
			return null;
		}
		DVTSourceViewerConfiguration config = createConfig.get();
		if (config == null) {
			return null;
		}
		if (text.isEmpty()) {
			return text;
		}
		DVTContentFormatter formatter = (DVTContentFormatter) config.getContentFormatter(null);
		// Indentation is detected before the document is built so the formatter uses the target
		// document's settings.
		config.detectIndentation(detectIndentationDoc);
		IDocument insertDoc = createDocument(config, text);
		if (insertDoc == null) {
			return null;
		}
		// Tabs in the indentation become spaces at the config's tab width, so the prefix has a
		// fixed visual width.
		indentation = TextUtils.replaceTabsWithSpacesVisual(indentation, config.getTabWidth());
		formatter.format(insertDoc, new Region(0, insertDoc.getLength()), indentation,
				ignoreFirstLine, config.getLanguageKind(), onlyIndent);
		// release the configuration once the document is formatted
		config.dispose();
		return insertDoc.get();
	}

	/**
	 * Utility-method creating an <code>IDocument</code> holding the given
	 * <code>text</code>, partitioned by the given configuration.
	 *
	 * @param config the configuration from which to extract the partitioner
	 * @param text   the text to put into the document
	 * @return an IDocument or null if config or text is null
	 */
	public static IDocument createDocument(DVTSourceViewerConfiguration config, String text) {
		if (config == null || text == null) {
			return null;
		}

		IDocument document = new SynchronizableDocument();
		document.set(text);
		config.setupDocumentPartitioner(document);
		return document;
	}

	/**
	 * This method computes the indentation for a given line, from the line's own
	 * indentation or, if it has none, from the closest previous non-empty line.
	 *
	 * @param lineNo   Current line
	 * @param document The document on which formatting a line
	 * @return The indentation
	 */
	public static String getStartIndentation(int lineNo, IDocument document) {
		// A negative line number gives no indentation.
		if (lineNo < 0) {
			return "";
		}
		try {
			int lineLength = document.getLineLength(lineNo);
			int lineOffset = document.getLineOffset(lineNo);
			String currentLine = document.get(lineOffset, lineLength);
			int currentLineIndent = Utils.getTrimOffset(currentLine);
			if (currentLineIndent > -1) {
				return getReplacementString(currentLineIndent);
			}
			int prevLineOffset = document.getLineOffset(lineNo - 1);
			int prevLineLength = document.getLineLength(lineNo - 1);
			String prevLine = document.get(prevLineOffset, prevLineLength);
			String prevLineTrim = prevLine.trim();
			// Walks back over blank lines until one has text or line 0 is reached.
			while (prevLineTrim.isEmpty() && lineNo > 0) {
				lineNo--;
				prevLineOffset = document.getLineOffset(lineNo - 1);
				prevLineLength = document.getLineLength(lineNo - 1);
				prevLine = document.get(prevLineOffset, prevLineLength);
				prevLineTrim = prevLine.trim();
			}
			return getReplacementString(Utils.getTrimOffset(prevLine));
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * This method creates a string that have length space characters
	 *
	 * @param length Length of the string
	 * @return The desired string
	 */
	public static String getReplacementString(int length) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < length; i++) {
			str.append(' ');
		}
		return str.toString();
	}

	/**
	 * This methods computes the line indentation by doing an lstrip with computing
	 * tab spaces rather than characters.
	 *
	 * @param line The line which we will compute the indentation.
	 * @return The offset of the first non whitespace character
	 */
	public static int getTrimOffset(String line) {
		String lineTrimmed = line.trim();
		if (lineTrimmed.isEmpty() && !line.isEmpty()) {
			// the line is full of spaces, we don't care what it ends with, as long as it
			// doesn't end without a newline (which would be the case for the last line only!)
			Pattern pNL = NEWLINE_PATTERN;
			StringBuilder buffer = new StringBuilder(line);
			Matcher mNL = pNL.matcher(buffer);
			boolean endsWithNL = mNL.find();
			if (endsWithNL && mNL.start() != 0) {
				return buffer.substring(0, mNL.start()).length();
			} else if (!endsWithNL) {
				return line.length();
			}

		} else if (!lineTrimmed.isEmpty()) {
			// For example, "\t  x" with a tab width of 4 gives 4 + 2 = 6.
			return computeLineOffset(line, lineTrimmed);
		} else if (line.isEmpty()) {
			return -1;
		}
		return -1;
	}


	/**
	 * Get the tab width that is defined in the editor preferences.
	 *
	 * @param store the preference store to get the preference value. It can be null. Then 4 is returned.
	 * @return The value of tab width
	 */
	public static int getTabWidth(IPreferenceStore store) {
		// A null store gives the default of 4.
		if (store == null) {
			return 4;
		}
		return store.getInt("tabWidth");
	}

	/**
	 * Get the tab width that is defined in the editor preferences.
	 *
	 * @return The value of tab width
	 */
	public static int getTabWidth() {

		IPreferenceStore combinedPreferenceStore = DVTPlugin.getDefault().getCombinedPreferenceStore();
		return getTabWidth(combinedPreferenceStore);
	}

	/**
	 * Computes the visual width of the leading whitespace, counting a tab as the
	 * tab width.
	 *
	 * @param line        the original line
	 * @param lineTrimmed the trimmed line
	 * @return the visual offset of the first non whitespace character
	 */
	private static int computeLineOffset(String line, String lineTrimmed) {
		if (line == null || lineTrimmed == null) {
			return 0;
		}
		int indexOfFirstNWSChar = 0;
		int tabWidth = getTabWidth();
		// indexOf finds the first copy of the trimmed text, which starts right after the leading
		// whitespace.
		String trimmedSubstring = line.substring(0, line.indexOf(lineTrimmed));
		for (int i = 0; i < trimmedSubstring.length(); i++) {
			if (trimmedSubstring.charAt(i) == '\t') {
				indexOfFirstNWSChar += tabWidth;
			} else {
				indexOfFirstNWSChar++;
			}
		}
		return indexOfFirstNWSChar;
	}

	/**
	 * Setup the calculation of code folding. The preference is used by the
	 * scanners, so they are updated whenever it changes.
	 *
	 * @param store                       the preference store
	 * @param codeFoldingEnabled          preference name for enabled code
	 *                                    folding
	 * @param manualCodeFoldingEnabled    preference name for enabled manual code
	 *                                    folding
	 * @param codeFoldingNofLines         preference name for number of lines to
	 *                                    fold
	 * @param reconciler                  the reconciler which will be notified
	 *                                    about the change
	 * @param codeScanner
	 * @param commentScanner
	 * @param expansionScanner
	 * @return the registered listener, or null if a required argument is null
	 */
	public static IPropertyChangeListener setUpFoldingPreferencesListener(IPreferenceStore store,
			String codeFoldingEnabled, String manualCodeFoldingEnabled, String codeFoldingNofLines,
			DVTPresentationReconciler reconciler, DVTBaseScanner codeScanner, DVTBaseScanner commentScanner,
			DVTBaseScanner expansionScanner) {
		if (store == null || codeFoldingEnabled == null || manualCodeFoldingEnabled == null
				|| codeFoldingNofLines == null) {
			return null;
		}
		IPropertyChangeListener fPrefListener = event -> {
			int nofLines = store.getInt(codeFoldingNofLines);
			boolean enable = store.getBoolean(codeFoldingEnabled);
			boolean manualEnable = store.getBoolean(manualCodeFoldingEnabled);
			// The new value comes from the event, since the store may not hold it yet.
			if (codeFoldingNofLines.equals(event.getProperty()) && event.getNewValue() instanceof Integer) {
				nofLines = ((Integer) event.getNewValue()).intValue();
			}
			if (codeFoldingEnabled.equals(event.getProperty()) && event.getNewValue() instanceof Boolean) {
				enable = ((Boolean) event.getNewValue()).booleanValue();
			}
			if (manualCodeFoldingEnabled.equals(event.getProperty()) && event.getNewValue() instanceof Boolean) {
				manualEnable = ((Boolean) event.getNewValue()).booleanValue();
			}
			// 0 turns folding off; otherwise the value is the line threshold.
			int foldingEnabled = !enable ? 0 : nofLines;
			// Manual folding also needs automatic folding on; for example, enable=false with
			// manualEnable=true gives 0.
			int manualFoldingEnabled = (!manualEnable) ? 0 : ((!enable) ? 0 : nofLines);
			if (reconciler != null) {
				reconciler.setNofLinesFolding(foldingEnabled);
			}

			if (codeScanner != null) {
				codeScanner.setNofLinesFolding(foldingEnabled);
			}
			if (commentScanner != null) {
				commentScanner.setNofLinesManualFolding(manualFoldingEnabled);
			}
			if (expansionScanner != null) {
				expansionScanner.setNofLinesManualFolding(manualFoldingEnabled);
			}
		};
		// The caller owns the returned listener and has to remove it from the store.
		store.addPropertyChangeListener(fPrefListener);
		return fPrefListener;
	}
}
