package ro.evvono.dvt.model.preproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

/**
 * Text diff in the diff-match-patch form: the diff itself is computed by the diff-match-patch
 * library; this class adds the line mode (each distinct line encoded as one character, and the
 * character diffs decoded back to lines).
 */
public class Diff_Match_Patch {

	public enum Operation {
		DELETE, INSERT, EQUAL
	}

	/**
	 * One piece of a diff: text that is deleted, inserted or kept.
	 */
	public static class Diff {
		public Operation operation;
		public String text;

		public Diff(Operation operation, String text) {
			this.operation = operation;
			this.text = text;
		}

		@Override
		public String toString() {
			return "Diff(" + operation + ",\"" + text + "\")";
		}
	}

	/**
	 * Two texts with each line encoded as one character, and the lines by character code.
	 */
	public static class LinesToCharsResult {
		public final String chars1;
		public final String chars2;
		public final List<String> lineArray;

		LinesToCharsResult(String chars1, String chars2, List<String> lineArray) {
			this.chars1 = chars1;
			this.chars2 = chars2;
			this.lineArray = lineArray;
		}
	}

	private final DiffMatchPatch diffMatchPatch = new DiffMatchPatch();

	/**
	 * @param checklines
	 *            true to speed up long texts with a line-level diff first
	 * @return the diffs that turn text1 into text2
	 */
	public LinkedList<Diff> diff_main(String text1, String text2, boolean checklines) {
		LinkedList<Diff> result = new LinkedList<>();
		for (DiffMatchPatch.Diff diff : diffMatchPatch.diffMain(text1, text2, checklines)) {
			// Converts by constant name, so both enums must keep the same names, or valueOf throws
			// IllegalArgumentException.
			result.add(new Diff(Operation.valueOf(diff.operation.name()), diff.text));
		}
		return result;
	}

	/**
	 * Encodes each line (with its line end) of both texts as one character; equal lines get the same
	 * character. Index 0 of the line array is unused.
	 */
	public LinesToCharsResult diff_linesToChars(String text1, String text2) {
		List<String> lineArray = new ArrayList<>();
		Map<String, Integer> lineHash = new HashMap<>();
		// Reserves index 0, so line codes start at 1 and no line is encoded as character 0.
		lineArray.add("");
		String chars1 = linesToChars(text1, lineArray, lineHash);
		String chars2 = linesToChars(text2, lineArray, lineHash);
		return new LinesToCharsResult(chars1, chars2, lineArray);
	}

	private static String linesToChars(String text, List<String> lineArray, Map<String, Integer> lineHash) {
		StringBuilder chars = new StringBuilder();
		int lineStart = 0;
		// An empty text gives an empty string and adds no lines.
		while (lineStart < text.length()) {
			int lineEnd = text.indexOf('\n', lineStart);
			if (lineEnd == -1) {
				// A last line without '\n' runs to the end of the text. Lines keep their '\n', so
				// "a\nb" splits into "a\n" and "b".
				lineEnd = text.length() - 1;
			}
			String line = text.substring(lineStart, lineEnd + 1);
			Integer code = lineHash.get(line);
			if (code == null) {
				lineArray.add(line);
				code = lineArray.size() - 1;
				lineHash.put(line, code);
			}
			chars.append((char) code.intValue());
			lineStart = lineEnd + 1;
		}
		return chars.toString();
	}

	/**
	 * Decodes the texts of diffs made on {@link #diff_linesToChars} output back to lines.
	 */
	public void diff_charsToLines(List<Diff> diffs, List<String> lineArray) {
		for (Diff diff : diffs) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < diff.text.length(); i++) {
				// Each character is a line code used as an index, so the diffs must come from
				// texts encoded with this same line array.
				text.append(lineArray.get(diff.text.charAt(i)));
			}
			// Replaces each diff's text in place.
			diff.text = text.toString();
		}
	}
}
