package ro.evvono.dvt.test;

import java.util.List;

@ForTestingOrDebuggingOnly
/**
 * Adjusts a list of objections.
 */
public interface IObjectionListAdjuster
{
  /**
   * Changes the given list in place.
   */
  public void adjust(List<Objection> objections);
}
