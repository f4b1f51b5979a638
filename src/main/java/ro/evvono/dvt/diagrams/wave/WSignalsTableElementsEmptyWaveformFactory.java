/*
 * Rebuilds a signals-table element tree against another waveform model and gives each copy a new
 * index. Signals are looked up again by scope path and name, groups are rebuilt from their rebuilt
 * children, and separators are copied with their name and tree path. createNewElements dispatches
 * on the element kind and recurses through createNewGroupElement for nested groups.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.TreeSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

public class WSignalsTableElementsEmptyWaveformFactory
{

  /**
   * Returns null for an unknown element kind or a signal missing from the model; group children that
   * come back null are dropped.
   */
  public static WSignalsTableElement createNewElements(WSignalsTableElement elem,
      int newElementIndex, DVTVCDModel vcdModel, IProject lastSelectedProject)
  {
    WSignalsTableSignal signalElem;
    // The assignment inside the condition only binds the cast variable; the identity comparison
    // that follows holds whenever instanceof does.
    if(elem instanceof WSignalsTableSignal &&
        (signalElem = (WSignalsTableSignal)elem) == elem)
    {
      return createNewSignalElement(vcdModel, lastSelectedProject, signalElem, newElementIndex);
    }
    WSignalsTableGroup groupElem;
    if(elem instanceof WSignalsTableGroup &&
        (groupElem = (WSignalsTableGroup)elem) == elem)
    {
      return createNewGroupElement(newElementIndex, vcdModel, lastSelectedProject, groupElem);
    }
    WSignalsTableSeparator separElem;
    if(elem instanceof WSignalsTableSeparator &&
        (separElem = (WSignalsTableSeparator)elem) == elem)
    {
      return new WSignalsTableSeparator(newElementIndex, separElem.getName(), separElem.getTreePath());
    }
    return null;
  }

  private static WSignalsTableElement createNewGroupElement(int newElementIndex, DVTVCDModel vcdModel,
      IProject lastSelectedProject, WSignalsTableGroup groupElem)
  {
    TreeSet<WSignalsTableElement> newchildElements = new TreeSet<>(WSignalsTableElement.ELEMENTS_COMPARATOR);
    TreeSet<WSignalsTableElement> oldChildElements = groupElem.getChildElements();
    // Indexes count only the kept children, so with children A, B and C where B is gone from the
    // model, A gets 0 and C gets 1.
    int groupChildElementId = 0;
    for (WSignalsTableElement childElement : oldChildElements)
    {
      WSignalsTableElement newElem =
          createNewElements(childElement, groupChildElementId, vcdModel, lastSelectedProject);
      if(newElem == null)
      {
        continue;
      }
      // The TreeSet keeps only one of any children that the comparator ranks as equal.
      newchildElements.add(newElem);
      groupChildElementId++;
    }
    // The rebuilt group has no tree path and is returned even when every child was dropped.
    return new WSignalsTableGroup(newElementIndex, groupElem.getName(), null, newchildElements);
  }

  private static WSignalsTableElement createNewSignalElement(DVTVCDModel vcdModel, IProject lastSelectedProject,
      WSignalsTableSignal signalElem, int newElemIndex)
  {
    // Returns null if the scope or the signal is missing in the new model; createSignal gives null
    // for a missing signal wrapper.
    DVTWaveHierarchicalScopeInfo scopeInfo = vcdModel.getScopeInfo(signalElem.getVcdPath().getParentInstancePath());
    if(scopeInfo == null)
    {
      return null;
    }
    DVTVCDSignalWrapper signalWrapper = scopeInfo.getSignalWrapper(signalElem.getCompleteName());
    return WSignalsTableElementsFactory.INSTANCE
        .createSignal(newElemIndex, signalWrapper, lastSelectedProject);
  }
}
