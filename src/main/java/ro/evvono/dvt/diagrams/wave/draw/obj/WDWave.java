/*
 * Couples a wave's name with the rectangle that paints its background.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;

public class WDWave {
  private String name;
  private DRectangle background;

  public WDWave(String name, DRectangle background) {
    this.name = name;
    this.background = background;
  }

  public String getName() { return name; }

  public void paintBackground(DContext dc) {
    background.paint(dc);
  }
}
