/*
 * Computes hover text for a word in a build config editor. getWord cuts the word around the
 * hovered offset between delimiter characters, and that word is then resolved as system variable
 * syntax, as a keyword with help text, or against the environment variables that
 * BuildConfigManager reports for that line and column. The editor, project and resource captured
 * in the constructor are shared state; if the editor is not a BCEditor they stay null and the
 * ITextHover entry point returns null. Subclasses only supply the test-mode clipboard hook, and
 * prepare formats every result before display.
 */
package ro.evvono.dvt.ui.buildconfig.editor.hover;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.buildconfig.editor.IBCConstants;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class BCTextHoverCommon implements ITextHover {

	/**
	 * Word boundaries for getWord: in "-define FOO=1", hovering inside FOO yields "FOO" because a
	 * space and '=' bound it.
	 */
	protected static final Set<Character> DELIMITERS = new HashSet<Character>(
			Arrays.asList('+', '-', '=', '\n', '\r', ' '));
	
	/**
	 * The Unicode line separator, which prepare turns into a plain newline before wrapping.
	 */
	private final static Pattern hiddenSpecialChar = Pattern.compile("\u2028");

	protected BCEditor fEditor;
	protected IProject fProject;
	protected IResource fResource;

	protected BCTextHoverCommon(ITextEditor editor) {
		if (!(editor instanceof BCEditor)) {
			// don't compute anything -- editor is of the wrong type
			return;
		}

		fEditor = (BCEditor) editor;
		fProject = fEditor.getProject();
		// When the editor does not adapt to a resource this stays null, and getHoverInfo then uses
		// an empty environment map.
		fResource = (IResource) fEditor.getAdapter(IResource.class);
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion region) {
		if ((textViewer == null) || (fEditor == null) || (region == null)) {
			return null;
		}
		IDocument document = textViewer.getDocument();
		if (document == null) {
			return null;
		}

		return getHoverInfo(textViewer, document, region);
	}

	public String getHoverInfo(ITextViewer textViewer, IDocument document, IRegion region) {
		if (region == null || document == null) {
			return null;
		}

		final int offset = region.getOffset();
		String word = getWord(offset, document);
		if (word == null) {
			return null;
		}

		// Fallback values that are kept when the offset cannot be mapped to a line.
		int line = 1;
		int column = 1;
		try {
			line = document.getLineOfOffset(offset);
			column = offset - document.getLineOffset(line);
			
			// line and column indexes start from 1
			line++;
			column++;
			
			// copy hovered line and column information to the clipboard
			if (TestHelper.isTestMode())
				copyTooltipToClipboard(textViewer, line, column);
		} catch (BadLocationException e) {
			// if line or column invalid keep their default value
		}
		
		// The environment is computed for the hovered position, so the same name can resolve
		// differently on different lines.
		Map<String, String> envVariables = fResource == null ? Collections.emptyMap() : BuildConfigManager
				.getenv(fProject, fResource.getLocation().toOSString(), line, column, true);

		String hoverText = null;
		
		// Order decides precedence: a word containing system variable syntax is expanded, with
		// unknown names replaced by empty text, and otherwise keyword help wins over an
		// environment variable of the same name.
		if (IDVTConstants.SYSTEM_VARIABLE_PATTERN.matcher(word).find()) {
			hoverText = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(word,
					DVTUtilsCommon.ReplaceSysvarsPolicy.REPLACE_WITH_EMPTY, name -> {
						return envVariables.get(name);
					});
		} else if (IBCConstants.ALL_KEYWORDS_HELP_TEXT.containsKey(word)) {
			hoverText = IBCConstants.ALL_KEYWORDS_HELP_TEXT.get(word);
		} else if (envVariables.containsKey(word)) {
			hoverText = envVariables.get(word);
		}

		return prepare(hoverText);
	}

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// A zero-length region at the offset is enough, because getHoverInfo uses only the offset
		// and finds the word itself.
		return new Region(offset, 0);
	}
	
	/**
	 * Scans back from the offset to the nearest delimiter, then forward from offset + 1 to the
	 * next delimiter or the document end. In "a +foo+bar", a hover at offset 4 finds '+' at 2 and
	 * '+' at 6, giving get(3, 3) = "foo". A hover on a delimiter yields the word after it. If no
	 * delimiter precedes the offset, the loop ends and null is returned.
	 */
	private String getWord(int offset, IDocument document) {
		char ch = 0;
		int n = offset, m = offset + 1;
		try {
			ch = document.getChar(offset);
			for (; n >= 0; --n) {
				ch = document.getChar(n);
				if (DELIMITERS.contains(ch)) {
					for (; ch != (char) -1 && m < document.getLength(); ++m) {
						ch = document.getChar(m);
						if (DELIMITERS.contains(ch)) {
							return document.get(n + 1, m - n - 1);
						}
					}
					// Reached when no delimiter follows, so the word runs to the end of the
					// document.
					return document.get(n + 1, m - n - 1);
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * 
	 * Prepares the text for displaying
	 * 
	 * @param text Information that needs to be displayed.
	 * 
	 * @return Formatted text ready for displaying
	 */
	private String prepare(String text) {
		if (text == null) {
			return null;
		}

		// Runs of more than 75 non-whitespace characters are broken first so that the wrap at 40
		// columns can split them. Escaping comes last, so the breaking and wrapping measure the
		// raw text rather than XML entities.
		final int MAX_CHARACTERS = 75;

		text = DVTStringUtil.breakLongNonWhitespaceSequences(text, MAX_CHARACTERS, '\n');
		text = hiddenSpecialChar.matcher(text).replaceAll("\n");
		text = DVTStringUtil.textWrap(40, text).toString();
		text = DVTStringUtil.escapeXMLString(text, true);

		return text;
	}
	
	/**
	 * Copy the line and column of the hovered region and the file name to the
	 * clipboard.
	 * 
	 * @param textViewer
	 *            - the text viewer used to get the file
	 * @param line
	 *            - the hovered line
	 * @param column
	 *            - the hovered column
	 */
	protected abstract void copyTooltipToClipboard(ITextViewer textViewer, int line, int column);
}
