/*
 * Holds one content assist measurement: the timing and position data kept by IdOperationTimePair,
 * plus the proposal index (score) and how many letters into the token the cursor was. Instances
 * are written as CSV rows, optionally with the word masked. compareTo orders them so that the
 * entries hardest to match come first, and ContentAssistReporter relies on that order for its
 * sorted sets and lists.
 */
package ro.evvono.dvt.exploratory.contentassist;

import java.util.regex.Pattern;

import ro.evvono.dvt.exploratory.IdOperationTimePair;

/**
 * This class describes the entry of the content assist report/log file in which details about the content assist
 * action performed are added.
 */
public class ContentAssistEntryPair extends IdOperationTimePair {

	/**
	 * Matches any single character including line breaks, so replaceAll turns a word into x's of
	 * the same length; for example, "count" becomes "xxxxx".
	 */
	private static final Pattern ANY = Pattern.compile("(?s).");
	/**
	 * Index of the matched proposal, or -1 when none matched.
	 */
	private int score;
	private int distanceFromOffset;

	public ContentAssistEntryPair(long time, String word, String simpleFileName, int line, int column, String fullFileName,
	  int score, int distanceFromOffset) {
		super(time, word, simpleFileName, line, column, fullFileName);
		this.score = score;
		this.distanceFromOffset = distanceFromOffset;
	}

	public int getScore() {
		return this.score;
	}

	public int getDistanceFromOffset() {
		return this.distanceFromOffset;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContentAssistEntryPair other = (ContentAssistEntryPair) obj;
		if (getColumn() != other.getColumn())
			return false;
		if (getFullName() == null) {
			if (other.getFullName() != null)
				return false;
		} else if (!getFullName().equals(other.getFullName()))
			return false;
		if (getLine() != other.getLine())
			return false;
		if (getSimpleName() == null) {
			if (other.getSimpleName() != null)
				return false;
		} else if (!getSimpleName().equals(other.getSimpleName()))
			return false;
		if (getTime() != other.getTime())
			return false;
		if (getWord() == null) {
			if (other.getWord() != null)
				return false;
		} else if (!getWord().equals(other.getWord()))
			return false;
		// Beyond the inherited fields, score and cursor distance must match too.
		if (score != other.score)
			return false;
		if (distanceFromOffset != other.distanceFromOffset)
			return false;
		return true;
	}

	public static String getCsvHeader() {
		return getCsvHeader(", ");
	}

	public static String getCsvHeader(String delimiter) {
		return new StringBuilder()
			.append("Time").append(delimiter)
			.append("Word").append(delimiter)
			.append("File Name").append(delimiter)
			.append("Line").append(delimiter)
			.append("Column").append(delimiter)
			.append("Full Path").append(delimiter)
			.append("Score").append(delimiter)
			.append("Distance From Offset")
			.append(System.lineSeparator())
			.toString();
	}

	@Override
	public String toCSVRow(String delimiter, boolean obfuscate) {
		return new StringBuilder()
			.append(this.getTime()).append(delimiter)
			.append(obfuscate ? ANY.matcher(this.getWord()).replaceAll("x") : this.getWord()).append(delimiter)
			.append(this.getSimpleName()).append(delimiter)
			.append(this.getLine()).append(delimiter)
			.append(this.getColumn()).append(delimiter)
			.append(this.getFullName()).append(delimiter)
			.append(this.score).append(delimiter)
			.append(this.distanceFromOffset)
			.append(System.lineSeparator())
			.toString();
	}

	@Override
	public int compareTo(IdOperationTimePair other) {
		if (this == other) {
			return 0;
		}

		ContentAssistEntryPair obj;
		if (other instanceof ContentAssistEntryPair) {
			obj = (ContentAssistEntryPair) other;
		} else {
			// Comparisons with other IdOperationTimePair kinds fall back to the parent ordering.
			return super.compareTo(other);
		}

		// the score is inverted
		return_result: {
			int compareResult;
			// The arguments are swapped so that higher scores sort first: score 7 comes before
			// score 2, which puts proposals found deeper in the list at the front.
			compareResult = Integer.compare(obj.score, this.score);
			if (compareResult != 0) {
				return compareResult;
			}

			// Ties go to the larger cursor distance first, then to the longer time.
			compareResult = Integer.compare(obj.distanceFromOffset, this.distanceFromOffset);
			if (compareResult != 0) {
				return compareResult;
			}

			long functionalityCompare = Long.compare(obj.getTime(), this.getTime());
			if (functionalityCompare != 0) {
				// Long.compare yields only -1, 0 or 1, so the int cast loses nothing.
				return (int) functionalityCompare;
			}
		}

		// Entries with equal score, distance and time compare as 0 even when their word or file
		// differ.
		return 0;
	}
}
