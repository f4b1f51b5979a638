/*
 * Puts off building a string until toString is called; each call runs the evaluator again and
 * keeps no result.
 */
package ro.evvono.dvt.utils;

public class LazyString {

  private ILazyEvaluator<String> lazyEvaluator;

  public static LazyString create(final ILazyEvaluator<String> lazyEvaluator) {
    return new LazyString(lazyEvaluator);
  }

  private LazyString(final ILazyEvaluator<String> lazyEvaluator) {
    this.lazyEvaluator = lazyEvaluator;
  }

  @Override
  public String toString() {
    return lazyEvaluator.evaluate();
  }

}
