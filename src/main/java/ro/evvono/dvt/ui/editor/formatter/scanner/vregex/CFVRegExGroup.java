/*
 * Holds one named match group as an immutable value, with its name, the matched text, and its
 * start and end offsets within the line, all set by the constructor and read only through getters.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

public class CFVRegExGroup {

    private String fName;
    private String fValue;
    private int fStartOffsetInLine;
    private int fEndOffsetInLine;

    public CFVRegExGroup(String name, String value, int startOffsetInLine, int endOffsetInLine) {
        super();
        this.fName = name;
        this.fValue = value;
        this.fStartOffsetInLine = startOffsetInLine;
        this.fEndOffsetInLine = endOffsetInLine;
    }

    public String getName() {
        return fName;
    }

    public String getValue() {
        return fValue;
    }

    public int getStartOffsetInLine() {
        return fStartOffsetInLine;
    }

    public int getEndOffsetInLine() {
        return fEndOffsetInLine;
    }
}
