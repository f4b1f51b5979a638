package ro.evvono.dvt.test;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * This class is for keeping production scope free of test code only for informing the test layer that
 * notifications have passed at the GUI.
 */
@ForTestingOrDebuggingOnly
class DummyObjectionManager extends ObjectionManager
{

  /**
   * A no-op objection manager, so product code can notify it without test behavior.
   */
  @Override
  @ProductSafe
  public void clear(Objection objection) {

  }

  @Override
  @ProductSafe
  public void clearForOnlyBuildConfig() {

  }

  @Override
  @ProductSafe
  public void conditionalClear(boolean isSuccess, Objection objection) {

  }

  @Override
  @ProductSafe
  public void clear(DVTProblemCategory dvtProblemCategory) {

  }

  @Override
  @ProductSafe
  public boolean isObjected(Objection objection) {
    // nothing waits outside tests
    return false;
  }

  @Override
  public void waitFor(Collection<Objection> objections)
  {
    // Do nothing
  }

  @Override
  public void debugPrintQueue()
  {
    // Do nothing
  }

  @Override
  public void clearQueue()
  {
    // Do nothing
  }

  @Override
  public void setWaiting(boolean waiting)
  {
    // Do nothing
  }

  @Override
  public void ensureProblemsViewListenerRegistered()
  {
    // Do nothing
  }

  @Override
  public void ensureProblemsViewListenerRemoved()
  {
    // Do nothing
  }

  @Override
  @ProductSafe
  public void clear(IUpdateJobImpl dependent)
  {
    // Do nothing
  }

  @Override
  @ProductSafe
  public void clearForMembers(AbstractFilteredView lazyView)
  {
    // Do nothing
  }

  /**
   * Never throws, so watchers pass right away.
   */
  @Override
  public void watchForUnexpected(long timeoutLong, Objection... unexpectedObjections) throws UnexpectedObjectionException
  {
    // Do nothing
  }

  @Override
  public void watchForExpected(long timeOutLong, Objection... objectionListToWatch) throws ObjectionNeverClearedException
  {
    // Do nothing
  }

  @Override
  @ProductSafe
  public void clear(IDVTLazyView dvtLazyView)
  {
    // Do nothing
  }

  @Override
  public Map<String, Collection<RuntimeException>> getTimeoutExceptionMap()
  {
    // Returns an immutable empty map.
    return Collections.emptyMap();
  }

  @Override
  public void suspendObjectionSyncAndRun(Runnable r)
  {
    // Runs the task at once on the calling thread with no suspension.
    r.run();
  }

  @Override
  public <T> T suspendObjectionSyncAndGet(Supplier<T> supplierFunction)
  {
    return supplierFunction.get();
  }
}
