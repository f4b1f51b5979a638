package ro.evvono.dvt.diagrams.wave.draw.render.swt;

/**
 * Overrides each scheduler hook with an empty body, so submitted tasks never run.
 */
public class DummyLatestTaskOnlyScheduler extends LatestTaskOnlyScheduler {
  @Override protected void start() {
  }

  @Override
  public void submit(Runnable task) {
  }

  @Override protected void run() {
  }

}
