/*
 * Records one timed operation on a word at a source position and renders it as a CSV row whose
 * columns follow getCsvHeader. Instances sort by descending time. Equality and hashing use all six
 * fields together, so two records that differ only in time are distinct.
 */
package ro.evvono.dvt.exploratory;

import java.util.regex.Pattern;

public class IdOperationTimePair implements Comparable<IdOperationTimePair> {

	/**
	 * (?s) lets the dot match line terminators too, so replacing its matches swaps every character
	 * for x and keeps only the length: a word made of a, b, a newline and c becomes xxxx.
	 */
	private static final Pattern ANY = Pattern.compile("(?s).");
	
	private long time;
	private String word;
	private int line;
	private int column;
	private String simpleName;
	private String fullName;
	
	public IdOperationTimePair(long time, String word, String simpleName,
			int line, int column, String fullName) 
	{
		super();
		this.time = time;
		this.word = word;
		this.simpleName = simpleName;
		this.line = line;
		this.column = column;
		this.fullName = fullName;
	}

	public long getTime() {
		return time;
	}

	public String getWord() {
		return word;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * The default delimiter is a comma followed by a space, the same as in the default toCSVRow.
	 */
	public static String getCsvHeader() {
		return getCsvHeader(", ");
	}
	public static String getCsvHeader(String delimiter) {
		StringBuilder result = new StringBuilder();
		result.append("Time");
		result.append(delimiter);
		result.append("Word");
		result.append(delimiter);
		result.append("File Name");
		result.append(delimiter);
		result.append("Line");
		result.append(delimiter);
		result.append("Column");
		result.append(delimiter);
		result.append("Full Path");
		result.append(System.lineSeparator());
		return result.toString();
	}
	
	public String toCSVRow() {
		return toCSVRow(", ", false);
	}

	public String toCSVRow(boolean obfuscate) {
		return toCSVRow(", ", obfuscate);
	}

	public String toCSVRow(String delimiter) {
		return toCSVRow(delimiter, false);
	}
	
	/**
	 * The field order must stay aligned with getCsvHeader: time, word, simple name, line, column,
	 * full name. Values are not quoted, so a delimiter inside a name is written as is, and a null
	 * field prints as null.
	 */
	public String toCSVRow(String delimiter, boolean obfuscate) {
		StringBuilder result = new StringBuilder();
		result.append(time);
		result.append(delimiter);
		// With the flag set, a word such as foo is written as xxx.
		result.append(obfuscate? ANY.matcher(word).replaceAll("x") : word);
		result.append(delimiter);
		result.append(simpleName);
		result.append(delimiter);
		result.append(line);
		result.append(delimiter);
		result.append(column);
		result.append(delimiter);
		result.append(fullName);
		result.append(System.lineSeparator());
		return result.toString();
	}

	@Override
	public int compareTo(IdOperationTimePair o) {
		// The difference is taken as o minus this, so larger times sort first: with this at 10 and
		// o at 5 the difference is -5, which gives -1.
		long result = o.getTime() - getTime();
		if (result < 0)
			return -1;
		if (result == 0)
			return 0;
		return 1;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + column;
		result = prime * result + ((fullName == null) ? 0 : fullName.hashCode());
		result = prime * result + line;
		result = prime * result + ((simpleName == null) ? 0 : simpleName.hashCode());
		// Folds the 64-bit time into an int by XORing its high and low halves.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + ((word == null) ? 0 : word.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IdOperationTimePair other = (IdOperationTimePair) obj;
		if (column != other.column)
			return false;
		if (fullName == null) {
			if (other.fullName != null)
				return false;
		} else if (!fullName.equals(other.fullName))
			return false;
		if (line != other.line)
			return false;
		if (simpleName == null) {
			if (other.simpleName != null)
				return false;
		} else if (!simpleName.equals(other.simpleName))
			return false;
		if (time != other.time)
			return false;
		if (word == null) {
			if (other.word != null)
				return false;
		} else if (!word.equals(other.word))
			return false;
		return true;
	}
}
