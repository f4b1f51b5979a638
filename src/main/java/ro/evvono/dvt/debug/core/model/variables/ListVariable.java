package ro.evvono.dvt.debug.core.model.variables;

import ro.evvono.dvt.debug.core.model.StackFrame;

/**
 * Class representing a list variable.
 */
public class ListVariable extends Variable {

  /**
   * First index of the list iterator.
   */
  private int fSplitRangeStart;
  /**
   * Last index of the list iterator.
   */
  private int fSplitRangeEnd;

  /**
   * Constructor.
   * 
   * @param stackFrame
   * @param name
   * @param value
   * @param path
   * @param typeName
   * @param typeKind
   * @param rangeStart
   * @param rangeEnd
   */
  public ListVariable(StackFrame stackFrame, String name, String value, String path, String typeName,
      String typeKind, int rangeStart, int rangeEnd) {
    // A list variable always reports children; its elements are fetched lazily.
    super(stackFrame, name, path, typeName, typeKind, value, true);
    // The range is sent in toXMLMessage, so the debugger returns only this slice of the list.
    fSplitRangeStart = rangeStart;
    fSplitRangeEnd = rangeEnd;
  }

  @Override
  public int getRangeStart() {
    return fSplitRangeStart;
  }

  @Override
  public int getRangeEnd() {
    return fSplitRangeEnd;
  }

}
