package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public enum SearchHitKind {

  /** Exact elements */
  EXACT,
  /** Potential items */
  POTENTIAL,
  /** Overall */
  ALL,

}
