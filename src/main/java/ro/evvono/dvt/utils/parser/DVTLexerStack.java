/*
 * Remembers one line number, -1 until set; Comment compares it with a comment's start line.
 */
package ro.evvono.dvt.utils.parser;

public abstract class DVTLexerStack {
  private int fLastLine = -1;

  public void setLastLine(int line) {
    fLastLine = line;
  }

  public int getLastLine() {
    return fLastLine;
  }
}
