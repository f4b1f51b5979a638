/*
 * Pairs a view type with an XThread; both are set only in the constructor and exposed through
 * getters.
 */
package ro.evvono.dvt.interpreter;

public class ThreadByViewWrapper {

  private ThreadByViewType viewType;
  private XThread xThread;
  
  public ThreadByViewWrapper(ThreadByViewType viewType, XThread xThread) {
    this.viewType = viewType;
    this.xThread = xThread;
  }

  public ThreadByViewType getViewType() {
    return viewType;
  }

  public XThread getXThread() {
    return xThread;
  }
  
}
