/*
 * Serializable identifier carrying a name, source line and offset, built either directly or from a
 * parser token. The name passes through DVTStringUtil.intern. A select string and a config flag
 * are set only after construction.
 */
package ro.evvono.dvt.model.reflection;

import antlr.Token;

import java.io.Serializable;

import ro.evvono.dvt.utils.DVTStringUtil;

public class Identifier implements Serializable {
  private static final long serialVersionUID = 1L;

  private String name;

  private String select;

  private int line;

  private int offset;

  private boolean isConfig;

  public Identifier(Token token) {
    this(token.getText(), token.getLine(), token.getOffset());
  }

  public Identifier(String name, int line, int offset) {
    this.name = DVTStringUtil.intern(name);
    this.line = line;
    this.offset = offset;
    this.isConfig = false;
  }

  public String getName() {
    return name;
  }

  public int getLine() {
    return line;
  }

  public int getOffset() {
    return offset;
  }

  public void setIsConfig() {
    this.isConfig = true;
  }

  public boolean isConfig() {
    return this.isConfig;
  }

  public void setSelect(String select) {
    this.select = select;
  }

  public String getSelect() {
    return select;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append('[').append(name).append(':').append(line).append(':').append(isConfig).append(']');
    return buf.toString();
  }

}
