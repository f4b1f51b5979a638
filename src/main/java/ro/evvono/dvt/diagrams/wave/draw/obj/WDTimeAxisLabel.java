/*
 * Pairs a formatted time string with a vertical tick line at the same x, both coloured for the
 * current theme. WDTimeAxis creates these and paints them as part of the axis.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;

public class WDTimeAxisLabel {

  private DText timeLabel = null;
  private DLine verticalLine = null;

  public WDTimeAxisLabel(int x, int y, int verticalLineHeight, long time,
                         DVTVCDUtilsCommon.TimeScales timescale) {

    String label = DVTVCDUtils.computeTimeLabel(time, timescale);

    // The text sits 10 px above the tick's starting y, so the label stays clear of the tick.
    timeLabel = new DText(label, x, y - 10, DVTVCDUtils.getFontData());
    timeLabel.setTextColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.WHITE :
        DVTVCDUtils.BLACK);

    verticalLine = new DLine(new int[]{x, y, x, y + verticalLineHeight});
    verticalLine.setLineColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.GRAY :
        DVTVCDUtils.LIGHT_THEME_GRAY);
  }

  /**
   * The tick is painted before the text, so the text stays on top of it.
   */
  public void paint(DContext dc) {
    verticalLine.paint(dc);
    timeLabel.paint(dc);
  }

  public DText getLabel() { return timeLabel; }
}
