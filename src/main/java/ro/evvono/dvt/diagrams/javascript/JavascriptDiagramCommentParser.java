package ro.evvono.dvt.diagrams.javascript;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.mermaid.MermaidPayload;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;

public abstract class JavascriptDiagramCommentParser {
	public static final String MERMAID_NOT_SUPPORTED_IN_TOOLTIP = "Mermaid diagram not supported in tooltip!";

	public static enum ParserState {SUCCESS, FAIL, ERROR}

	public static record ParserResult<T extends JavascriptDiagramPayload>(ParserState resultState, T content, ParserError error) {
		public static <T extends JavascriptDiagramPayload> ParserResult<T> success(T content) { return new ParserResult<>(ParserState.SUCCESS, content, null); }
		
		public static <T extends JavascriptDiagramPayload> ParserResult<T> fail() { return new ParserResult<>(ParserState.FAIL, null, null); }

		public static <T extends JavascriptDiagramPayload> ParserResult<T> error(ParserError error) { return new ParserResult<>(ParserState.ERROR, null, error); }
		
		public boolean isSuccess() { return resultState == ParserState.SUCCESS; }
		
		public boolean isFail() { return resultState == ParserState.FAIL; }
		
		public boolean isError() { return resultState == ParserState.ERROR; }
	}

	public static enum ParserErrorType {TOO_LONG, FILE_NOT_FOUND, WRONG_FILE_EXT}

	public static record ParserError(ParserErrorType type, String message) {}

	public static enum JavascriptDiagramTrigger {TOOLTIP, INSPECT, SHOW_DIAGRAM}

	public static final Pattern WAVEDROM_FILE_PATTERN = Pattern.compile("@WAVEDROM_FILE\\s+([^\\s]+)");

	/**
	 * Gets the current partition in which the offset points to, if anything.
	 *
	 */
	private static String getCurrentPartition(IDocument document, String editorPartition, int offset) {
		// On any failure, including a document that is not an IDocumentExtension3, an empty
		// partition name is returned, which never matches a comment partition, so scanning stops.
		String result = "";
		try {
			result = ((IDocumentExtension3) document).getContentType(editorPartition, offset, false);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * Casts {@link ParserResult} of a subtype of {@link JavascriptDiagramPayload} to {@link ParserResult} of {@link JavascriptDiagramPayload}.
	 * 
	 * @param result original {@link ParserResult}
	 * @return {@link ParserResult} of {@link JavascriptDiagramPayload}
	 */
	public static ParserResult<JavascriptDiagramPayload> widen(ParserResult<? extends JavascriptDiagramPayload> result) {
		// Records are immutable, so widening builds a new result with the same state, content and
		// error.
		return new ParserResult<>(result.resultState(), result.content(), result.error());
	}

	/**
	 * Parses for comments in the file and returns the text from the comment that represents the diagram specified
	 * as a String in a payload. If anything goes wrong, returns failed result.
	 * 
	 * @param document document to be parsed
	 * @param file file to be parsed
	 * @param offset offset around which comment should be looked for
	 * @param editorPartition the partitioning of the editor
	 * @param commentPartition the partition that indicates that parsed text is comment and not other type of code
	 * @return diagram payload of all diagram types
	 */
	public static ParserResult<JavascriptDiagramPayload> parseCommentDiagramText(IDocument document, IFile file, int offset, String editorPartition, String commentPartition, JavascriptDiagramTrigger trigger) {
		ParserResult<? extends JavascriptDiagramPayload> err = null;
		
		ParserResult<? extends JavascriptDiagramPayload> result = getWaveform(document, file, offset, editorPartition, commentPartition, trigger);
		if (result.isSuccess()) return widen(result);
		// A WaveDrom error such as TOO_LONG is kept and reported only if the Mermaid lookup does
		// not succeed; a Mermaid success takes precedence.
		if (result.isError()) err = result;
		
		result = getMermaidText(document, file, offset, editorPartition, commentPartition, trigger);
		if (result.resultState() == ParserState.SUCCESS) return widen(result);
		
		return err != null ? widen(err) : ParserResult.fail();
	}

	/**
	 * Parses for comments in the file and returns the text from the comment that represents the Mermaid diagram.
	 * If anything goes wrong, returns failed result. 
	 * 
	 * @param document document to be parsed
	 * @param file file to be parsed
	 * @param offset offset around which comment should be looked for
	 * @param editorPartition the partitioning of the editor
	 * @param mermaidPartition the partition that indicates that parsed text is Mermaid comment and not other type of code
	 * @param trigger visualization trigger
	 * @return Mermaid payload
	 */
	public static ParserResult<MermaidPayload> getMermaidText(IDocument document, IFile file, int offset, String editorPartition, String mermaidPartition, JavascriptDiagramTrigger trigger) {
		if (!DVTPlugin.getDefault().collect().c()) return ParserResult.fail();

		StringBuilder mermaidText = new StringBuilder();
		char currentCharacter;

		DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, offset, true);
		boolean potentialPragma = false;
		StringBuilder pragmaFinder = new StringBuilder();

		// Scanning forward from the offset collects characters up to @MERMAID_END. It stops at the
		// first character outside the comment partition, except whitespace in the default
		// partition, which lets text continue across line comment gaps.
		while ((currentCharacter = (char)scanner.read()) != '\uffff') {
			// The forward read has already advanced the offset, so the partition of the character
			// just read is at offset - 1; the backward loop uses getOffset directly.
			String currentPartition = getCurrentPartition(document, editorPartition, scanner.getOffset() - 1);
			if (!currentPartition.equals(mermaidPartition) && !(currentPartition.equals(IDocument.DEFAULT_CONTENT_TYPE) && Character.isWhitespace(currentCharacter))) {
				break;
			}

			mermaidText.append(currentCharacter);
			if (currentCharacter == '@') {
				potentialPragma = true;
				pragmaFinder.setLength(0);
			}
			if (potentialPragma) {
				pragmaFinder.append(currentCharacter);
			}

			if (pragmaFinder.length() == "@MERMAID_END".length()) {
				if (pragmaFinder.toString().equals("@MERMAID_END")) {
					break;
				}
			} else if (pragmaFinder.length() == "@MERMAID_START".length()) {
				if (pragmaFinder.toString().equals("@MERMAID_START")) {
					return ParserResult.fail();
				}

				pragmaFinder.setLength(0);
				potentialPragma = false;
			}
		}

		// failed to find end pragma
		if (!mermaidText.toString().endsWith("@MERMAID_END")) return ParserResult.fail();
		// Reversed so the backward loop can keep appending; the text is reversed again afterwards
		// to restore order, with the backward part first.
		mermaidText = mermaidText.reverse();

		scanner.setOffset(offset);
		scanner.setBackwardDirection();

		pragmaFinder.setLength(0);
		potentialPragma = false;

		while ((currentCharacter = (char)scanner.read()) != '\uffff') {
			String currentPartition = getCurrentPartition(document, editorPartition, scanner.getOffset());
			if (!currentPartition.equals(mermaidPartition) && !(currentPartition.equals(IDocument.DEFAULT_CONTENT_TYPE) && Character.isWhitespace(currentCharacter))) {
				break;
			}

			mermaidText.append(currentCharacter);

			if (currentCharacter == '@') {
				if (mermaidText.toString().endsWith(new StringBuilder("@MERMAID_START").reverse().toString())) {
					break;
				}
			}
		}

		// failed to find start pragma
		mermaidText = mermaidText.reverse();
		if (!mermaidText.toString().startsWith("@MERMAID_START")) return ParserResult.fail();

		return ParserResult.success(new MermaidPayload(formatExtractedComment(mermaidText.toString(), mermaidPartition, editorPartition, "@MERMAID_START", "@MERMAID_END")));
	}

	/**
	 * Parses for comments in the file and returns the text from the comment that represents the waveform.
	 * If anything goes wrong, returns failed result. 
	 * 
	 * @param document document to be parsed
	 * @param file file to be parsed
	 * @param offset offset around which comment should be looked for
	 * @param editorPartition the partitioning of the editor
	 * @param waveformPartition the partition that indicates that parsed text is waveform comment and not other type of code
	 * @return WaveDrom payload
	 */
	public static ParserResult<WavedromPayload> getWaveform(IDocument document, IFile file, int offset, String editorPartition, String waveformPartition, JavascriptDiagramTrigger javascriptDiagramTrigger) {
		if (!DVTPlugin.getDefault().collect().c()) return ParserResult.fail();

		// Check if a wavedrom file is included on this line and use it instead if file exists in the system
		if (file != null && file.exists()) {
			try {
				int line = document.getLineOfOffset(offset);
				int lineOffset = document.getLineOffset(line);
				int lineLength = document.getLineLength(line);

				String lineContent = document.get(lineOffset, lineLength);
				Matcher matcher = WAVEDROM_FILE_PATTERN.matcher(lineContent);
				if (matcher.find()) {
					String fileName = matcher.group(1);
					int filePragmaOffset = lineOffset + lineContent.indexOf(fileName);
					String pragmaPartition = getCurrentPartition(document, editorPartition, filePragmaOffset);
					if (pragmaPartition.equals(waveformPartition)) {
						return WaveDromManager.getInstance().searchWaveformInFileLocations(fileName);
					}
				}
			} catch (BadLocationException ex) {
				DVTLogger.INSTANCE.logError(ex);
				return ParserResult.fail();
			}

		}

		StringBuilder waveform = new StringBuilder();

		DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, offset, true);
		char currentCharacter;
		boolean potentialPragma = false;
		StringBuilder pragmaFinder = new StringBuilder();

		while ((currentCharacter = (char)scanner.read()) != '\uffff') {
			// Tooltip and inspect triggers have a length limit; SHOW_DIAGRAM reads without limit.
			if (javascriptDiagramTrigger != JavascriptDiagramTrigger.SHOW_DIAGRAM 
					&& scanner.getOffset() >= offset + WaveDromManager.getInstance().getWaveformMaxLength(javascriptDiagramTrigger)) {
				// too long
				return ParserResult.error(
						new ParserError(
								ParserErrorType.TOO_LONG,
								WaveDromManager.getInstance().getWavedromTooLargeErrorMessage(javascriptDiagramTrigger)));
			}

			String currentPartition = getCurrentPartition(document, editorPartition, scanner.getOffset() - 1);
			if (!currentPartition.equals(waveformPartition) && !(currentPartition.equals(IDocument.DEFAULT_CONTENT_TYPE) && Character.isWhitespace(currentCharacter))) {
				break;
			}

			waveform.append(currentCharacter);
			if (currentCharacter == '@') {
				potentialPragma = true;
				pragmaFinder.setLength(0);
			}
			if (potentialPragma) {
				pragmaFinder.append(currentCharacter);
			}

			if (pragmaFinder.length() == "@WAVEDROM_END".length()) {
				if (pragmaFinder.toString().equals("@WAVEDROM_END")) {
					break;
				}
			} else if (pragmaFinder.length() == "@WAVEDROM_START".length()) {
				if (pragmaFinder.toString().equals("@WAVEDROM_START")) {
					return ParserResult.fail();
				}

				pragmaFinder.setLength(0);
				potentialPragma = false;
			}
		}

		// failed to find the end pragma
		if (!waveform.toString().endsWith("@WAVEDROM_END")) return ParserResult.fail();
		waveform = waveform.reverse();

		// Characters used going forward are taken from the limit, so forward and backward together
		// stay within it. E.g. a limit of 1000 with 300 read forward allows about 700 backwards.
		int charactersRead = scanner.getOffset() - offset;

		scanner.setOffset(offset);
		scanner.setBackwardDirection();

		pragmaFinder.setLength(0);
		potentialPragma = false;

		while ((currentCharacter = (char)scanner.read()) != '\uffff') {
			if (javascriptDiagramTrigger != JavascriptDiagramTrigger.SHOW_DIAGRAM 
					&& scanner.getOffset() <= offset - (WaveDromManager.getInstance().getWaveformMaxLength(javascriptDiagramTrigger) - charactersRead)) {
				// too long
				return ParserResult.error(
						new ParserError(
								ParserErrorType.TOO_LONG,
								WaveDromManager.getInstance().getWavedromTooLargeErrorMessage(javascriptDiagramTrigger)));
			}

			String currentPartition = getCurrentPartition(document, editorPartition, scanner.getOffset());
			if (!currentPartition.equals(waveformPartition) && !(currentPartition.equals(IDocument.DEFAULT_CONTENT_TYPE) && Character.isWhitespace(currentCharacter))) {
				break;
			}

			waveform.append(currentCharacter);
			if (currentCharacter == '@') {
				if (waveform.toString().endsWith(new StringBuilder("@WAVEDROM_START").reverse().toString())) {
					break;
				}
			}
		}

		// failed to find the start pragma
		waveform = waveform.reverse();
		if (!waveform.toString().startsWith("@WAVEDROM_START")) return ParserResult.fail();

		return ParserResult.success(new WavedromPayload(formatExtractedComment(waveform.toString(), waveformPartition, editorPartition, "@WAVEDROM_START", "@WAVEDROM_END")));
	}

	private static final Pattern SL_SLASH_COMMENT = Pattern.compile("(?m)^\\s*[/]{2,}");
	private static final Pattern SL_DASH_COMMENT = Pattern.compile("(?m)^\\s*[-]{2,}");
	/**
	 * Strips leading whitespace and any run of asterisks from each line in block comments; with
	 * zero asterisks it still removes indentation.
	 */
	private static final Pattern ML_COMMENT = Pattern.compile("(?m)^\\s*[*]*");

	/**
	 * Strips the pragmas and the comment markers from the extracted comment.
	 */
	private static String formatExtractedComment(String comment, String partition, String editorPartition, String startPragma, String endPragma) {
		if (comment == null || comment.isEmpty()) {
			return "";
		}
		comment = comment.replace(startPragma, "");
		comment = comment.replace(endPragma, "");

		// Only these partitionings are handled; for any other one the diagram text becomes empty.
		if ("__vlog_partitioning".equals(editorPartition) || "__pss_partitioning".equals(editorPartition)) {
			// remove slashes from the beginning of each line
			return DVTEditor.isSingleLineComment(partition) ? //
					SL_SLASH_COMMENT.matcher(comment).replaceAll("") : //
					ML_COMMENT.matcher(comment).replaceAll("");
		} else if ("__vhdl_partitioning".equals(editorPartition) ) {
			return DVTEditor.isSingleLineComment(partition) ? //
					SL_DASH_COMMENT.matcher(comment).replaceAll("") : //
					ML_COMMENT.matcher(comment).replaceAll("");
		} else if ("__e_partitioning".equals(editorPartition) ) {
			// remove both double slash and double dash from the beginning of a line
			return DVTEditor.isSingleLineComment(partition) ? 
					SL_DASH_COMMENT.matcher(SL_SLASH_COMMENT.matcher(comment).replaceAll("")).replaceAll("") : // 
					ML_COMMENT.matcher(comment).replaceAll("");
		}
		return "";
	}
}
