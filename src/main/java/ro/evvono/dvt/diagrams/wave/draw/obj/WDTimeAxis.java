/*
 * Builds and paints the time axis of a wave diagram: one horizontal axis line plus any number of
 * tick labels and unlabelled tick markings. Callers add labels and markings with the add methods,
 * and paint then draws them in a fixed order. Every line takes a gray chosen from the dark or
 * light theme when it is created.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;

public class WDTimeAxis {

  private DLine timeAxisLine;
  private List<WDTimeAxisLabel> timeAxisLabels;
  private List<DLine> timeAxisMarkings;

  public WDTimeAxis(int x1, int y1, int x2, int y2) {
    // The coordinates are packed as {x1, y1, x2, y2} for DLine.
    timeAxisLine = new DLine(new int[]{x1, y1, x2, y2});
    // The theme is read once here, so a theme change only shows on axes built afterwards.
    timeAxisLine.setLineColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.GRAY :
        DVTVCDUtils.LIGHT_THEME_GRAY);
    timeAxisLabels = new ArrayList<>();
    timeAxisMarkings = new ArrayList<>();

  }

  public WDTimeAxisLabel addTimeAxisLabel(int x, int y, int verticalLineHeight, long time,
                                          DVTVCDUtilsCommon.TimeScales timescale) {
    WDTimeAxisLabel timeAxisLabel = new WDTimeAxisLabel(x, y, verticalLineHeight, time, timescale);
    timeAxisLabels.add(timeAxisLabel);
    return timeAxisLabel;
  }

  public void addTimeAxisMarking(int x, int y, int verticalLineHeight) {
    // A vertical marking starts at y and extends verticalLineHeight pixels in the direction of
    // increasing y.
    DLine timeAxisMarking = new DLine(new int[]{x, y, x, y + verticalLineHeight});
    timeAxisMarking.setLineColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.GRAY :
        DVTVCDUtils.LIGHT_THEME_GRAY);
    timeAxisMarkings.add(timeAxisMarking);
  }

  public WDTimeAxisLabel addEndTimeAxisLabel(int maxX, int y, long highestVisibleTime,
                                             DVTVCDUtilsCommon.TimeScales timescale) {

    // Right-aligns the last label to the axis end, with a 2 px margin: maxX 800 and a 60 px label
    // width give x = 738.
    int x = maxX - DVTVCDUtils.getLabelWidth(highestVisibleTime, timescale) - 2;
    // A zero height gives a degenerate tick, so the end label shows only text.
    WDTimeAxisLabel timeAxisLabel = new WDTimeAxisLabel(x, y, 0, highestVisibleTime, timescale);
    timeAxisLabels.add(timeAxisLabel);
    return timeAxisLabel;
  }

  public void paint(DContext dc) {
    // The axis line is drawn first, then the labels, then the markings, so later items overlay
    // earlier ones.
    timeAxisLine.paint(dc);
    for (WDTimeAxisLabel timeAxisLabel : timeAxisLabels) {
      timeAxisLabel.paint(dc);
    }
    for (DLine timeAxisMarking : timeAxisMarkings) {
      timeAxisMarking.paint(dc);
    }

  }
}
