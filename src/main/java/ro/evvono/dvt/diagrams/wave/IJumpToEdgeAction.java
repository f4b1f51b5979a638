/*
 * Moves the primary cursor of a waveform canvas to the next or previous value change of the one
 * signal selected in the signals table. Implementers supply the direction through getActionType
 * and a reaction to a timed-out search through notifyTimeout. The default jumpToEdge does the
 * work: it gathers the parser, viewport, model, selected signal and cursor, returning silently
 * when any of them is missing. It then asks DVTVCDUtils for the edge time, moves the cursor there
 * and pans only when the edge lies outside the diagram's time window.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarClockInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarModificationByTime;
import ro.evvono.dvt.ui.waveviewer.DVTVarModifQueue;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

public interface IJumpToEdgeAction
{
  /**
   * Compared against "Next Change" and "Prev Change"; any other value runs no search, and the
   * method ends as it does for a signal with no edge.
   */
  String getActionType();

  /**
   * Called by jumpToEdge after the diagram limits have been restored, when the edge search returns
   * ACTION_TIMEOUT_RETURN_CODE.
   */
  void notifyTimeout();

  default void jumpToEdge(WaveViewerSignalTableView signalsView)
  {
    WCanvas canvas = signalsView.getCanvas();
    if (canvas == null)
    {
      return;
    }
    DVTVCDParser vcdParser = canvas.getProvider();
    WViewport viewport = canvas.getViewport();
    if (vcdParser != null && viewport != null)
    {
      DVTVCDModel model = vcdParser.getVcdModel();
      if (model == null)
      {
        return;
      }

      LazyTree lazyTree = signalsView.getLazyTree();
      List<TreePath> selections = lazyTree.getSelections();
      // Exactly one selected row is required; an empty selection or several rows end the action.
      if (selections == null || selections.size() != 1)
      {
        return;
      }
      WSignalsTableElement selectedElement = DVTVCDUtils.getSignalsTableElement(selections.get(0));
      if(!(selectedElement instanceof WSignalsTableSignal))
      {
        return;
      }

      //get the corresponding VCD signal
      LinkedHashMap<String, DVTVCDSignalWrapper> variablesByID = model.getSignalsByModelId();
      if (variablesByID == null || variablesByID.isEmpty())
      {
        return;
      }

      DVTVCDSignalWrapper selectedSignal = variablesByID.get(
          ((WSignalsTableSignal) selectedElement).getVcdId());
      if (selectedSignal == null)
      {
        return;
      }

      //get the cursor
      WCursor cursor = viewport.getPrimaryCursor();
      if (cursor == null)
      {
        return;
      }
      long cursorTime = cursor.getTime();

      long firstTimeFromVcd = vcdParser.getFirstTimeFromVcd();
      // A cursor before the first dump time has no edge to search from, so it is placed on the
      // first time instead; for example, cursor 0 with first time 10 puts the cursor at 10 and
      // pans there.
      if(cursorTime < firstTimeFromVcd)
      {
        // jump diagram to first time
        viewport.updatePrimaryCursorAtFixedTime(firstTimeFromVcd);
        viewport.panToTime(firstTimeFromVcd);
        return;
      }

      TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes = selectedSignal.getClockInfoByStartTimes();
      Iterable<DVTVCDVarModificationByTime> varModificationByTime =
          selectedSignal.getVarModificationByTime();
      DVTVarModifQueue<DVTVCDVarModificationByTime> varModifsFromFST = selectedSignal.getVarModifsFromFST();
      // When the signal has an FST queue, its start time is set to the cursor so changes are read
      // from there, and the queue replaces the in-memory change list as the source that is
      // searched.
      if (varModifsFromFST != null)
      {
        varModifsFromFST.setStartTime(cursorTime);
        varModificationByTime = varModifsFromFST;
      }

      // Captured before the search so the window can be put back when no edge is found or the
      // search times out.
      long initialDiagramLowerTimeLimit = vcdParser.getDiagramLowerTimeLimit();
      long initialDiagramUpperTimeLimit = vcdParser.getDiagramUpperTimeLimit();
      long edgeTime = -1;
      if ("Next Change".equals(getActionType()))
      {
        edgeTime = DVTVCDUtils.getNextEdge(clockInfoByStartTimes, varModificationByTime,
            cursorTime, vcdParser, viewport, selectedSignal, selectedElement);
      }
      else if ("Prev Change".equals(getActionType()))
      {
        edgeTime = DVTVCDUtils.getPrevEdge(clockInfoByStartTimes, varModificationByTime,
            cursorTime, vcdParser, viewport, selectedSignal, selectedElement);
      }

      // ACTION_TIMEOUT_RETURN_CODE signals that the model update timed out
      if (edgeTime == DVTVCDUtils.ACTION_TIMEOUT_RETURN_CODE)
      {
        vcdParser.setDiagramTimeLimits(initialDiagramLowerTimeLimit, initialDiagramUpperTimeLimit);
        vcdParser.updateModel();
        notifyTimeout();
        return;
      }
      // -1 means no edge in the chosen direction, or an unknown action type; the cursor stays
      // where it was.
      if (edgeTime == -1)
      {
        vcdParser.setDiagramTimeLimits(initialDiagramLowerTimeLimit, initialDiagramUpperTimeLimit);
        vcdParser.updateModel();
        return;
      }

      //update the cursor time for current modifEdge time
      viewport.updatePrimaryCursorAtFixedTime(edgeTime);

      // Both bounds are exclusive: with limits 100 and 500, an edge at 300 keeps the current view,
      // while an edge at 500 or 50 pans to it.
      if (initialDiagramLowerTimeLimit < edgeTime && edgeTime < initialDiagramUpperTimeLimit)
      {
        return;
      }

      viewport.panToTime(edgeTime);
    }
  }

}
