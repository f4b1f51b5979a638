package ro.evvono.dvt.utils;

import java.util.LinkedList;

/**
 * Implements a very simple string building system
 * Can append to the beginning or end of the string with minimal effort
 * Note that when changing anything in an existing string that was extracted
 * using toString(), you have to do toString() again :
 * DVTStringBuilder dvt;
 * dvt.deleteLastChar().deleteFirstChar();
 * String first = dvt.toString();
 * dvt.deleteLastChar().deleteLastChar().deleteFirstChar();
 * String second = first; // BAD! This does not have all the changes
 * String second = dvt.toString(); // GOOD! As Expected.
 */
public class DVTStringBuilder {
    /**
     * Pieces of the string, in order
     */
    private LinkedList<String> array;

    /**
     * Size of the string. We return this constantly so better compute it once.
     */
    private int size;

    /**
     * Constructs an empty DVTStringBuilder
     */
    public DVTStringBuilder() {
        array = new LinkedList<>();
    }

    /**
     * Method that constructs a DVTStringBuilder from a string
     *
     * @param str String to append to the DVTStringBuilder
     */
    public DVTStringBuilder(String str) {
        this();
        append(str);
    }

    /**
     * Method that constructs a DVTStringBuilder from a CharSeq
     *
     * @param s CharSeq to append to the DVTStringBuilder
     */
    public DVTStringBuilder(CharSequence s) {
        this();
        append(s);
    }

    //Method for appending, calls append(String), first transforms the object to String
    public DVTStringBuilder append(Object obj) {
        // String.valueOf(Object) turns null into "null", so append((Object) null) adds four chars
        // while append((String) null) adds nothing.
        return append(String.valueOf(obj));
    }

    /**
     * Method for appending strings to string array + size
     *
     * @param str String to be added to the end of the DVTStringBuilder
     * @return this
     */
    public DVTStringBuilder append(String str) {
        // Skipping null and empty input keeps every stored piece non-empty, which getFirstChar,
        // getLastChar and the delete methods rely on.
        if (str == null || str.isEmpty()) {
            return this;
        }
        array.addLast(str);
        this.size += str.length();
        return this;
    }

    public DVTStringBuilder append(StringBuffer sb) {
        append(String.valueOf(sb));
        return this;
    }

    public DVTStringBuilder append(CharSequence s) {
        append(String.valueOf(s));
        return this;
    }

    public DVTStringBuilder append(CharSequence s, int start, int end) {
        if (s == null) {
            return this;
        }
        // The range is half-open, [start, end). start == end is allowed and adds nothing, because
        // the empty result is skipped.
        if ((start < 0) || (start > end) || (end > s.length())) {
            throw new IndexOutOfBoundsException(
                    "start " + start + ", end " + end + ", s.length() "
                            + s.length());
        }
        int len = end - start;
        StringBuilder sContent = new StringBuilder(len);

        for (int i = start; i < end; i++) {
            sContent.append(s.charAt(i));
        }
        this.append(sContent.toString());
        return this;
    }

    public DVTStringBuilder append(char[] str) {
        append(String.valueOf(str));
        return this;
    }

    /**
     * Here the third argument is a count, not an end index as in the CharSequence overload.
     */
    public DVTStringBuilder append(char[] str, int offset, int len) {
        append(String.valueOf(str, offset, len));
        return this;
    }

    public DVTStringBuilder append(boolean b) {
        append(String.valueOf(b));
        return this;
    }

    public DVTStringBuilder append(char c) {
        append(String.valueOf(c));
        return this;
    }

    public DVTStringBuilder append(int i) {
        append(String.valueOf(i));
        return this;
    }

    public DVTStringBuilder append(long lng) {
        append(String.valueOf(lng));
        return this;
    }

    public DVTStringBuilder append(float f) {
        append(String.valueOf(f));
        return this;
    }

    public DVTStringBuilder append(double d) {
        append(String.valueOf(d));
        return this;
    }

    /**
     * Adds a string to the beginning of the array
     *
     * @param obj Object to be added at the beginning of the DVTStringBuilder. Will be converted to a string.
     * @return this
     */
    public DVTStringBuilder prepend(Object obj) {
        this.prepend(String.valueOf(obj));
        return this;
    }

    /**
     * Adds a string to the beginning of the array
     *
     * @param str String to be added at the beginning of the DVTStringBuilder
     * @return this
     */
    public DVTStringBuilder prepend(String str) {
        // Same non-empty rule as append. Prepended pieces are counted in size the same way as
        // appended ones.
        if (str == null || str.isEmpty()) {
            return this;
        }
        array.addFirst(str);
        size = size + str.length();
        return this;
    }

    public DVTStringBuilder prepend(char[] str) {
        this.prepend(String.valueOf(str));
        return this;
    }

    public DVTStringBuilder prepend(CharSequence s) {
        this.prepend(String.valueOf(s));
        return this;
    }

    public DVTStringBuilder prepend(CharSequence s, int start, int end) {
        if (s == null) {
            return this;
        }
        // Same half-open [start, end) check as the append overload, made before any char is
        // copied.
        if ((start < 0) || (start > end) || (end > s.length())) {
            throw new IndexOutOfBoundsException(
                    "start " + start + ", end " + end + ", s.length() "
                            + s.length());
        }
        int len = end - start;
        StringBuilder sContent = new StringBuilder(len);
        for (int i = start; i < end; i++) {
            sContent.append(s.charAt(i));
        }
        this.prepend(sContent.toString());
        return this;
    }

    public DVTStringBuilder prepend(boolean b) {
        this.prepend(String.valueOf(b));
        return this;
    }

    public DVTStringBuilder prepend(char c) {
        this.prepend(String.valueOf(c));
        return this;
    }

    public DVTStringBuilder prepend(int i) {
        this.prepend(String.valueOf(i));
        return this;
    }

    public DVTStringBuilder prepend(long l) {
        this.prepend(String.valueOf(l));
        return this;
    }

    public DVTStringBuilder prepend(float f) {
        this.prepend(String.valueOf(f));
        return this;
    }

    public DVTStringBuilder prepend(double d) {
        this.prepend(String.valueOf(d));
        return this;
    }

    /**
     * @return The concatenation of all pieces
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String str : array) {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * @return Size of the string
     */
    public int length() {
        // Kept in step by every append, prepend and delete, so no pieces are walked here.
        return size;
    }

    /**
     * @return First char of the string
     */
    public char getFirstChar() {
        // Throws NoSuchElementException when the builder is empty.
        return array.getFirst().charAt(0);
    }

    /**
     * @return Last char of the string
     */
    public char getLastChar() {
        // Throws NoSuchElementException when empty. The last piece is non-empty, so length() - 1
        // is at least 0.
        String lastWord = array.getLast();
        return lastWord.charAt(lastWord.length() - 1);
    }

    /**
     * Deletes the first char of the string, even if it's the first char of a string from the array
     *
     * @return Modified object (after first char removal)
     */
    public DVTStringBuilder deleteFirstChar() {
        // Pieces are never stored empty, so the first piece always has at least one char. On an
        // empty builder removeFirst throws NoSuchElementException and size is left unchanged.
        String firstWord = array.removeFirst();
        String currentWord = firstWord.substring(1);
        size--;
        // A piece that becomes empty is dropped rather than re-added, keeping the rule that no
        // stored piece is empty. Example: pieces "a","bc" become just "bc".
        if (currentWord.isEmpty()) {
            return this;
        }
        array.addFirst(currentWord);
        return this;
    }

    /**
     * Deletes the last char
     *
     * @return Modified object (after last char removal)
     */
    public DVTStringBuilder deleteLastChar() {
        // Same rule as deleteFirstChar from the other end. An empty builder throws before size is
        // touched, so size stays equal to the total of the piece lengths.
        String lastWord = array.removeLast();
        String currentWord = lastWord.substring(0, lastWord.length() - 1);
        size--;
        if (currentWord.isEmpty()) {
            return this;
        }
        array.addLast(currentWord);
        return this;
    }

    /**
     * Remove all elements from string array and sets size to 0
     */
    public void clear() {
        // A fresh list is assigned rather than emptying the old one. Both resets keep size and the
        // pieces consistent.
        this.array = new LinkedList<>();
        this.size = 0;
    }
}
