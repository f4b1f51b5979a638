/*
 * Lazily created shared service that ties source editors, schematic diagrams and the design
 * hierarchy to one waveform viewer editor per project. The per-project map of input
 * WaveDiagramEditor objects is filled by setInputWaveEditor and emptied by clearInput, and most
 * methods read it before doing anything else. Signals are matched to design elements by comparing
 * the slash-joined parent instance path, with any leading '/' removed, and the signal name cut at
 * its first '['. The results become tooltip, Inspect View and info-bar text, signals added to
 * viewer groups, revealed table rows, or ports handed to the editor for schematic loading.
 * Registered listeners are told each time a project's current wave editor is set or cleared.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLBusUtils;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerFactoryInput;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManagerUtils;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.SearchHitConnectedElementInfo;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTDocumentCommon;

public class DVTWaveViewIDEFactory {

  /**
   * Shared empty result that the gate scope lookups return for "no candidate scope". Within this
   * class it is only read: callers test isEmpty or copy it with addAll.
   */
  private static final LinkedHashSet<DVTWaveHierarchicalScopeInfo> SCOPE_INFO_EMPTY_LINKED_HASH_SET = new LinkedHashSet<>();
  /**
   * Returned by getWaveformInfoBarString whenever there is no usable project, editor, canvas,
   * viewport, placed cursor or parser.
   */
  private static final String NO_WAVEFORM_INFO_TEXT = "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
  /**
   * Port names are cut at the first occurrence of this marker, and only the text before it is
   * kept, by both port-name helpers at the end of the class.
   */
  private static final String NL_PORT_DVT_SELF_LOOP_SUFFIX = "__dvt__internal__self__loop_ port";
  /**
   * Created on the first getInstance call and never replaced afterwards.
   */
  private static DVTWaveViewIDEFactory fInstance = null;

  /**
   * Synchronized so that two racing first calls still end up sharing a single instance.
   */
  public static synchronized DVTWaveViewIDEFactory getInstance() {
    if (fInstance == null) {
      fInstance = new DVTWaveViewIDEFactory();
    }
    return fInstance;
  }

  //project and Wave Editor
  private HashMap<IProject, WaveDiagramEditor> inputWaveEditorsMap = new HashMap<IProject, WaveDiagramEditor>();
  //listeners
  private List<ICurrentWaveListener> currentWaveListeners;

  /**
   * Makes inputWaveEditor the current viewer for project. Listeners hear of it before the map
   * changes, so a listener that calls getInputWaveEditor still sees the old editor. The replaced
   * editor's input action is unchecked, and then the log viewer button is refreshed on the new
   * canvas and, when there is one, the old canvas. Both canvases are cast to WCanvas without a
   * check, so they must be WCanvas instances.
   */
  public void setInputWaveEditor(IProject project, WaveDiagramEditor inputWaveEditor) {
    notifyCurrentWaveListeners(inputWaveEditor);
    WaveDiagramEditor prevInputWaveEditor = null;
    // Only an editor already mapped for the same project is treated as replaced. Editors of other
    // projects keep their state.
    if (inputWaveEditorsMap.containsKey(project)) {
      prevInputWaveEditor = inputWaveEditorsMap.get(project);
      WaveViewerFactoryInput waveViewerFactoryInputAction = prevInputWaveEditor.getWaveViewerFactoryInputAction();
      if (waveViewerFactoryInputAction != null) {
        // Clearing the check mark means the replaced editor's toggle no longer shows it as the
        // input for this project.
        waveViewerFactoryInputAction.setChecked(false);
      }
    }
    // put overwrites the old entry, so each project has at most one input editor at a time.
    inputWaveEditorsMap.put(project, inputWaveEditor);
    DVTVCDUtils.getInstance().updateLogViewerActionButton((WCanvas) inputWaveEditor.getCanvas());
    if (prevInputWaveEditor != null) {
      DVTVCDUtils.getInstance().updateLogViewerActionButton((WCanvas) prevInputWaveEditor.getCanvas());
    }
  }

  /**
   * A null project gives null without a lookup. A project with no viewer set also gives null, so
   * callers cannot tell these two cases apart.
   */
  public WaveDiagramEditor getInputWaveEditor(IProject project) {
    if (project == null) {
      return null;
    }
    return inputWaveEditorsMap.get(project);
  }

  /**
   * Follows editor, WCanvas, viewport and primary cursor in that order. Any missing link, or a
   * negative cursor time such as an unplaced cursor, reads as time 0, so value lookups always get
   * a non-negative time.
   */
  private long getCursorTime(WaveDiagramEditor inputWaveEditor) {
    if (inputWaveEditor == null) {
      return 0;
    }
    Canvas canvas = inputWaveEditor.getCanvas();
    if (!(canvas instanceof WCanvas)) {
      return 0;
    }
    WViewport viewPort = ((WCanvas) canvas).getViewport();
    if (viewPort == null) {
      return 0;
    }
    WCursor primaryCursor = viewPort.getPrimaryCursor();
    if (primaryCursor == null || primaryCursor.getTime() < 0) {
      return 0;
    }
    return primaryCursor.getTime();
  }

  //VCDH - Waveform Viewer synchronize

  /**
   * Compute the scopes of the Waveform Viewer (for the current VCD file set in the editor)
   * that have no matching instance in the Design Hierarchy of the project.
   * <br>The scopes that are clocking, begin, task and functions will not be considered.
   *
   * @param iproject
   * @param limit    the maximum number of scopes that will be returned
   * @return the Waveform Viewer scopes without a Design Hierarchy instance
   */
  public Set<ElementPath> computeVCDDHValidInProject(IProject iproject, int limit) {
    // With no elaboration manager there is no design hierarchy to compare against. In that case,
    // as on every other early exit here, the result is null rather than an empty set.
    ELManager elManager = RfMixedLangManager.getInstance().getELManager(iproject);
    if (elManager == null) {
      return null;
    }
    // Only the project's current input editor is compared. A project without one gets null.
    WaveDiagramEditor waveEditor = inputWaveEditorsMap.get(iproject);
    if (waveEditor == null) {
      return null;
    }
    // Everything that follows runs while holding the editor's parser swap object, the same lock
    // other holders of that object take, so the scope map, parser and model are read under it
    // together.
    synchronized (waveEditor.getParserSwapSyncObject()) {
      DVTLogger.INSTANCE.logDebug("Waveform Viewer Compare DH: Started");
      // The scopes arrive in the order DVTVCDUtils gives them, and that order decides which scopes
      // survive when the limit stops the loop early.
      Map<ElementPath, DVTWaveHierarchicalScopeInfo> scopeInfos = DVTVCDUtils.getOrderedScopeInfos(waveEditor);
      // An empty scope map also ends with null, not an empty set.
      if (scopeInfos.isEmpty()) {
        return null;
      }
      DVTVCDParser parser = waveEditor.getParser();
      if (parser == null) {
        return null;
      }
      DVTVCDModel vcdModel = parser.getVcdModel();
      if (vcdModel == null) {
        return null;
      }
      Set<ElementPath> result = new HashSet<ElementPath>();
      for (Map.Entry<ElementPath, DVTWaveHierarchicalScopeInfo> scopeInfosEntry : scopeInfos.entrySet()) {
        ElementPath scopePath = scopeInfosEntry.getKey();
        // A scope counts only when the elaborated memory has no instance at exactly that path.
        if (elManager.getMemory().instanceFor(scopePath) == null) {
          DVTWaveHierarchicalScopeInfo scopeInfo = scopeInfosEntry.getValue();
          if (scopeInfo == null) {
            DVTLogger.INSTANCE.logDebug(MessageFormat.format("Waveform Viewer Compare DH: Scope Info not found for path: {0}", scopePath));
            continue;
          }
          DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType scopeType = scopeInfo.getScopeType();
          // Any scope type not named in this test counts, including types that do not appear here
          // at all.
          if (!DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType.CLOCKING.equals(scopeType)
            && !DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType.BEGIN.equals(scopeType)
            && !DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType.TASK.equals(scopeType)
            && !DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType.FUNCTION.equals(scopeType)) {
            result.add(scopePath);
            // Returns as soon as the limit is reached, and the "Finished" debug line is then
            // skipped. With limit 3 and five unmatched module scopes, the first three in map order
            // come back. With a limit of 0 or less, the first added scope already meets the test,
            // so exactly one path is returned.
            if (result.size() >= limit) {
              return result;
            }
          }
        }
      }
      DVTLogger.INSTANCE.logDebug("Waveform Viewer Compare DH: Finished");
      return result;
    }
  }

  /**
   * Resolves the element at the editor offset to a waveform signal. The element's design path from
   * getSignalElementPathInEditor must equal the signal's parent instance path, and the element
   * name must equal the signal name up to its first '['. The first wrapper that matches is
   * returned, and null is returned on any missing input.
   */
  private DVTVCDSignalWrapper findSignalWrapperFromEditor(IDVTBreadcrumbHost textEditor,
                                                          IRfNamedElementAndScope elementAndScope, int offset) {
    IProject project = textEditor.getProject();
    if (project == null) {
      return null;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return null;
    }
    // Wrappers come from the project's input editor, so only signals loaded in that viewer can
    // match.
    List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);
    if (textEditor == null || signalsWrappers == null || signalsWrappers.isEmpty() || elementAndScope == null) {
      return null;
    }
    IRfNamedElement element = elementAndScope.getIRfNamedElement();
    if (element == null) {
      return null;
    }
    // The design path is computed once and then compared against each wrapper's parent path.
    ElementPath signalElementPath = getSignalElementPathInEditor(elementAndScope, textEditor, offset);
    if (signalElementPath == null) {
      return null;
    }
    String elementInEditorName = element.getName();
    for (DVTVCDSignalWrapper signalWrapper : signalsWrappers) {
      WSignalElementPath signalPath = signalWrapper.getPath();
      ElementPath parentInstancePath = signalPath.getParentInstancePath();
      if (parentInstancePath == null) {
        continue;
      }
      // A joined path such as "/top/u1" becomes "top/u1" before it is compared with the editor's
      // slash-joined path. A path without a leading '/' is kept as it is.
      String designPathString = parentInstancePath.toString("/").trim();
      designPathString = !designPathString.isEmpty() && designPathString.startsWith("/")
        ? designPathString.substring(1) : designPathString;
      if (!designPathString.equals(signalElementPath.toString("/"))) {
        continue;
      }
      // A name like "data[7:0]" becomes "data", so a vector signal matches the plain identifier
      // the editor shows.
      String signalName = signalPath.getNameWithDimension();
      int indexOf = signalName.indexOf('[');
      if (indexOf >= 0) {
        signalName = signalName.substring(0, indexOf);
      }
      if (signalName.equals(elementInEditorName)) {
        return signalWrapper;
      }
    }
    return null;
  }


  /**
   * Get Signal wrapper associated with the element described by the scope path and the element name.
   * Calls getWaveformViewerScopeInfo method to obtain the scope info for the elementPath object.
   *
   * @param elementPath
   * @param element
   * @param project
   * @return signal value from Waveform Viewer associated with the provided information
   */
  public String getSignalValueForElementPath(ElementPath elementPath, String element, IProject project) {
    // Every failure returns "". On success the result is the converted value of signal element, in
    // the scope at elementPath, at the primary cursor time.
    if (project == null || element == null) {
      return "";
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return "";
    }
    DVTVCDParser parser = inputWaveEditor.getParser();
    if (parser == null) {
      return "";
    }

    // The scope is found by looking up elementPath itself through the VCD model.
    DVTWaveHierarchicalScopeInfo scopeInfo = getWaveformViewerScopeInfo(elementPath, parser);

    if (scopeInfo == null) {
      return "";
    }

    // The signal is looked up by its name inside that one scope, with no search in parent scopes.
    DVTVCDSignalWrapper signalWrapper = scopeInfo.getSignalWrapper(element);
    if (signalWrapper == null) {
      return "";
    }
    // The var ID is added to the parser's model before the value is read at cursor time.
    parser.addSignalToModel(signalWrapper.getVarID());
    long cursorTime = getCursorTime(inputWaveEditor);
    String signalValueAtTime = DVTVCDUtils.getSignalValueAtTime(signalWrapper, cursorTime);
    // Real signals are converted in base 10 and all other types in base 16. The bit width is
    // passed as a string.
    String convertedSignalValue = DVTVCDUtils.getConvertedSignalValue(signalValueAtTime, String.valueOf(signalWrapper.getBitWidth()), signalWrapper.getType(),
      "real".equals(signalWrapper.getType()) ? "10" : "16");
    return convertedSignalValue;
  }

  /**
   * Get tooltip message for a signal associated with the represented in the text editor.
   *
   * @param textEditor
   * @param elementAndScope
   * @param delim
   * @param offset
   * @return
   */
  public String getTooltipForSignalValueInEditor(IDVTBreadcrumbHost textEditor,
                                                 IRfNamedElementAndScope elementAndScope, String delim, int offset) {
    // textEditor is used at once, so it must not be null here.
    IProject project = textEditor.getProject();
    if (project == null) {
      return "";
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    // An empty waveform viewer holds no values, so it gives "" just like having no viewer.
    if (inputWaveEditor == null || EmptyWaveformViewerUtils.isEmptyWaveformViewer(inputWaveEditor)) {
      return "";
    }
    DVTVCDSignalWrapper signalWrapper = findSignalWrapperFromEditor(textEditor, elementAndScope, offset);
    if (signalWrapper == null) {
      return "";
    }
    DVTVCDParser parser = inputWaveEditor.getParser();
    // The signal is registered with the parser before its value at the cursor is read.
    parser.addSignalToModel(signalWrapper.getVarID());
    // The time unit comes from the parser's VCD file, not from the viewport.
    DVTVCDUtilsCommon.TimeScales vcdFileTimeUnit = parser.getVcdFileTimeUnit();
    String timeUnitName = vcdFileTimeUnit.getName();
    String signalValueAtTime = DVTVCDUtils.getSignalValueAtTime(signalWrapper, getCursorTime(inputWaveEditor));
    String convertedSignalValue = DVTVCDUtils.getConvertedSignalValue(signalValueAtTime, String.valueOf(signalWrapper.getBitWidth()), signalWrapper.getType(),
      "real".equals(signalWrapper.getType()) ? "10" : "16");
    // If conversion gives null or "", the text is just "0". Otherwise, for value "ff" at cursor
    // 120 with a unit name of "ns", it reads "Value: ff @ 120ns".
    String tooltipMessage = (convertedSignalValue == null || convertedSignalValue.isEmpty()) ? "0" : "Value: " + convertedSignalValue + " @ "
      + getCursorTime(inputWaveEditor) + timeUnitName;
    // " from " and the editor title are added only when the title is non-empty.
    String vcdTitle = inputWaveEditor.getTitle();
    if (vcdTitle != null && !vcdTitle.isEmpty()) {
      return tooltipMessage + " from " + inputWaveEditor.getTitle();
    }
    return tooltipMessage;
  }

  /**
   * Get Inspect View Input String content.
   *
   * @param textEditor
   * @param elementAndScope
   * @param offset
   * @return
   */
  public String getInspectViewInputContent(IEditorPart textEditor, IRfNamedElementAndScope elementAndScope, int offset) {
    // The viewer is chosen by the last project recorded by DVTVCDUtils, not by the editor's own
    // project.
    IProject project = DVTVCDUtils.getInstance().getLastSelectedProject();
    if (project == null) {
      return "";
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return "";
    }
    // Only breadcrumb hosts can be passed to findSignalWrapperFromEditor, so any other editor
    // gives "".
    if (!(textEditor instanceof IDVTBreadcrumbHost)) {
      return "";
    }
    IDVTBreadcrumbHost breadcrumbHost = (IDVTBreadcrumbHost) textEditor;
    DVTVCDSignalWrapper signalWrapper = findSignalWrapperFromEditor(breadcrumbHost, elementAndScope, offset);
    if (signalWrapper == null) {
      return "";
    }
    // Null metadata means the whole signal is shown, not one struct child.
    return getInspectViewContent(inputWaveEditor, signalWrapper, null);
  }

  /**
   * Builds the Inspect View text in this order: a header with the value at the cursor, one line
   * per base in DVTVCDUtils.BASES, then the next-change and previous-change lines. When
   * wMultiDimensionalChildMetadata is not null, the value and the bit width come from that child
   * only.
   */
  private String getInspectViewContent(WaveDiagramEditor inputWaveEditor, DVTVCDSignalWrapper signalWrapper,
                                       WMultiDimensionalMetadata wMultiDimensionalChildMetadata) {
    DVTVCDParser parser = inputWaveEditor.getParser();
    // The parser must not be null, because it is used directly. The signal is registered before
    // any value is read.
    parser.addSignalToModel(signalWrapper.getVarID());
    DVTVCDUtilsCommon.TimeScales vcdFileTimeUnit = parser.getVcdFileTimeUnit();
    String timeUnitName = vcdFileTimeUnit.getName();
    // The same cursor time is used for the header and for every base line, so they all show one
    // moment.
    long primaryCursorTime = getCursorTime(inputWaveEditor);
    String signalValue = getSignalValue(signalWrapper, wMultiDimensionalChildMetadata, primaryCursorTime);
    String convertedSignalValue = getConvertedSignalValue(signalValue, signalWrapper, wMultiDimensionalChildMetadata, "16");
    // Gives "N/A" when nothing converts. Otherwise for example "1010 @ 40ns": the hex value, the
    // cursor time and the file's unit name.
    String valueAtCursorTime = (convertedSignalValue == null || convertedSignalValue.isEmpty()) ? "N/A" :
      convertedSignalValue + " @ " + primaryCursorTime + timeUnitName;
    StringBuilder inspectViewContent = new StringBuilder();
    inspectViewContent.append("\n");
    inspectViewContent.append("// Waveform value: ").append(valueAtCursorTime).append("\n");
    // Each map key is the target base and each map value is the label printed before the converted
    // value.
    for (Map.Entry<String, String> base : DVTVCDUtils.BASES.entrySet()) {
      inspectViewContent.append("   ").append(base.getValue())
        .append(getConvertedSignalValue(signalValue, signalWrapper, wMultiDimensionalChildMetadata, base.getKey())).append("\n");
    }
    inspectViewContent.append("\n");
    // Each edge line appears unless computeEdgeContent returns null. A search that finds no edge
    // still produces a "No change found" line.
    String nextEdgeValue = computeEdgeContent(signalWrapper, wMultiDimensionalChildMetadata, "Next Change", parser);
    if (nextEdgeValue != null) {
      inspectViewContent.append("Next Change Value: ").append(nextEdgeValue).append("\n");
    }
    String prevEdgeValue = computeEdgeContent(signalWrapper, wMultiDimensionalChildMetadata, "Prev Change", parser);
    if (prevEdgeValue != null) {
      inspectViewContent.append("Prev Change Value: ").append(prevEdgeValue).append("\n");
    }
    return inspectViewContent.toString();
  }

  /**
   * Reads the full signal value at the given time. With child metadata, only that child's slice of
   * the full value is returned.
   */
  private String getSignalValue(DVTVCDSignalWrapper signalWrapper,
                                WMultiDimensionalMetadata multiDimensionalChildMetadata,
                                long primaryCursorTime) {
    String signalValueAtTime = DVTVCDUtils.getSignalValueAtTime(signalWrapper, primaryCursorTime);
    if (multiDimensionalChildMetadata == null) {
      return signalValueAtTime;
    }
    return DVTVCDUtilsCommon.getMultiDimensionalChildValue(signalWrapper, signalValueAtTime, multiDimensionalChildMetadata);
  }

  /**
   * A real signal always converts in base 10, whatever base is asked for, so every base line of a
   * real signal shows decimal. The bit width comes from the child metadata when present and
   * otherwise from the wrapper.
   */
  private String getConvertedSignalValue(String signalValue, DVTVCDSignalWrapper signalWrapper,
                                         WMultiDimensionalMetadata structChildMedata, String newBase) {
    if ("real".equals(signalWrapper.getType())) {
      newBase = "10";
    }
    String bitWidth;
    if (structChildMedata == null) {
      bitWidth = signalWrapper.getBitWidth();
    } else {
      bitWidth = String.valueOf(structChildMedata.getBitWidth());
    }
    return DVTVCDUtils.getConvertedSignalValue(signalValue, bitWidth, signalWrapper.getType(), newBase);
  }

  /**
   * Gets the Inspect View input for a signal path and an instance path.
   *
   * @param project {@link IProject}
   * @param scopePath {@link ElementPath} It's the instance file path
   * @param bcElement {@link IRfBreadcrumbElement} it's the signal path into the instance
   * @return {@link InspectViewInput}
   */
  public InspectViewInput getInspectViewInput(IProject project, ElementPath scopePath, IRfBreadcrumbElement bcElement) {

    // Builds Inspect View input for a field named by bcElement, searching upward from scopePath
    // for a scope that holds the signal. Any missing editor, parser, model, field or signal gives
    // null.
    final WaveDiagramEditor waveformEditor = getInstance().getInputWaveEditor(project);
    if (waveformEditor == null) {
      return null;
    }

    DVTVCDParser parser = waveformEditor.getParser();
    if (parser == null) {
      return null;
    }

    DVTVCDModel model = parser.getVcdModel();
    if (model == null) {
      return null;
    }

    // An empty scope path gives null before any name work starts.
    if (scopePath == null || scopePath.isEmpty()) {
      return null;
    }

    IRfNamedElement element = null;
    // A hierarchical element gives its last segment, any other named element is used as it is, and
    // anything else leaves element null.
    if (bcElement instanceof HierarchicalElement){
      element = ((HierarchicalElement) bcElement).getLastSegment();
    }else if (bcElement instanceof IRfNamedElement){
      element = (IRfNamedElement)bcElement;
    }

    // Only fields, such as signals, can have waveform values, so any other element kind ends here.
    if (! (element instanceof IRfFieldElement)) {
      return null;
    }

    // The project's line delimiter is used both in the header and in the returned input.
    final String projectLineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(project);

    StringBuilder inspectViewContent = new StringBuilder();
    // For a hierarchical element, its full name is the first line, followed by two delimiters.
    if (bcElement instanceof HierarchicalElement){
      inspectViewContent.append(((HierarchicalElement) bcElement).getFullName())
        .append(projectLineDelimiter).append(projectLineDelimiter);
    }

    // Trailing segments that name always blocks, assigns or aliases are climbed over, so the
    // search starts at the nearest segment that is not such a block. If the path runs out, the
    // result is null.
    String lastSegment = scopePath.lastSegment();
    while (isLogicGateSegment(lastSegment)) {
      scopePath = ELUtils.upperPathOf(scopePath);
      if (scopePath == null || scopePath.isEmpty()) {
        return null;
      }
      lastSegment = scopePath.lastSegment();
    }

    String signalFullName = null;
    if (bcElement instanceof HierarchicalElement){
      signalFullName = ((HierarchicalElement) bcElement).getFullName();
    }else{
      signalFullName = element.getName();
    }

    if (signalFullName == null || signalFullName.isEmpty()) {
      return null;
    }

    // For "bus.field.sub" the access chain keeps all of "bus.field.sub", and only "bus" is
    // searched as the signal name.
    String signalHierarchicalAccess = null;
    int indexOfDot = signalFullName.indexOf(".");
    if (indexOfDot != -1) {
      signalHierarchicalAccess = signalFullName;
      signalFullName = signalFullName.substring(0, indexOfDot);
    }

    DVTVCDSignalWrapper signalWrapper = null;
    String prevLastSegment = null;
    // Walks from scopePath towards the root. A level without scope info just records its last
    // segment and moves up. At a level with scope info, the recorded child segment is tried first
    // as a signal, then the signal name itself.
    while (scopePath != null && !scopePath.isEmpty()) {
      DVTWaveHierarchicalScopeInfo scopeInfo = model.getScopeInfo(scopePath);

      if (scopeInfo == null) {
        prevLastSegment = scopePath.lastSegment();
        scopePath = ELUtils.upperPathOf(scopePath);
        continue;
      }

      if (prevLastSegment != null) {
        signalWrapper = scopeInfo.getSignalWrapper(prevLastSegment);
        // If the child segment is the signal name itself, the wrapper is the signal and no access
        // chain is needed.
        if (signalWrapper != null && prevLastSegment.equals(signalFullName)) {
          break;
        }else if (signalWrapper != null) {
          // If the child segment is a signal but not the searched name, it is treated as an
          // enclosing struct. For example, with no scope at "top/u1/s", "s" found in "top/u1", and
          // the name "a", the access becomes "s.a". An existing chain "a.b" becomes "s.a.b".
          signalHierarchicalAccess = prevLastSegment + "." + (signalHierarchicalAccess != null ? signalHierarchicalAccess : signalFullName);
          break;
        }
      }

      // If the child segment did not match, the plain signal name is tried in this scope.
      signalWrapper = scopeInfo.getSignalWrapper(signalFullName);
      if (signalWrapper != null) {
        break;
      }

      // This level's last segment is recorded before climbing, so the parent level can test it as
      // a signal name.
      prevLastSegment = scopePath.lastSegment();
      scopePath = ELUtils.upperPathOf(scopePath);
    }

    if (signalWrapper == null) {
      return null;
    }

    String signalValueInspectViewContent = null;
    // With an access chain the value shown is the struct child's. Without one it is the whole
    // signal.
    if (signalHierarchicalAccess != null) {
      signalValueInspectViewContent = getStructChildInspectViewContent(signalWrapper, signalHierarchicalAccess, waveformEditor, parser.getProject());
    } else {
      signalValueInspectViewContent = getInspectViewContent(waveformEditor, signalWrapper, null);
    }

    // A struct child that cannot be resolved gives null rather than a header with no value.
    if (signalValueInspectViewContent == null || signalValueInspectViewContent.isEmpty()) {
      return null;
    }

    // strip removes the leading blank line and the trailing newline of the generated text, so it
    // sits directly under the header.
    inspectViewContent.append(signalValueInspectViewContent.strip());

    return new InspectViewInput(inspectViewContent.toString(), projectLineDelimiter);
  }

  /**
   * Uses contains, case-sensitive, so any segment holding one of the four kind names counts. For
   * example "u_ASSIGN_3" matches, while "assign" does not.
   */
  private boolean isLogicGateSegment(String segment) {
    if (segment.contains(TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK.name())) {
      return true;
    } else if (segment.contains(TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK.name())) {
      return true;
    } else if (segment.contains(TCStatement.TCStatementKind.ASSIGN.name())) {
      return true;
    } else if (segment.contains(TCStatement.TCStatementKind.ALIAS.name())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Resolves the metadata of the child named by the dotted access from the struct wrapper's
   * multi-dimensional data for the project. No matching child gives null.
   */
  private String getStructChildInspectViewContent(DVTVCDSignalWrapper structWrapper, String signalHierarchicalAccess,
                                                  WaveDiagramEditor waveformEditor, IProject project) {
    WMultiDimensionalMetadata structChildMetadata = WaveformViewerSchematicDiagramUtils.getStructChildMetadata(
      structWrapper.getMultiDimensionalMetadata(project), signalHierarchicalAccess);
    if (structChildMetadata == null) {
      return null;
    }
    return getInspectViewContent(waveformEditor, structWrapper, structChildMetadata);
  }

  /**
   * Get the generic schematic diagram actions depending on diagram elements selection.
   *
   * @param selection
   * @return
   */
  public List<DMenuActionKind> getDiagramActions(Set<DSelectable> selection) {
    // An empty selection gets an empty list.
    Iterator<DSelectable> selectionItr = selection.iterator();
    if (!selectionItr.hasNext()) {
      return Collections.emptyList();
    }
    // A single instance gate gets gate actions and a single port gets port actions. Any other
    // single element falls through to the loop below and gets an empty list there, and an unmapped
    // one gets it at once.
    if (selection.size() == 1) {
      DSelectable selectionElem = selectionItr.next();
      INLViewSelectable selectable = KLayDrawUtils.getNLViewSelectable(selectionElem);
      if (selectable == null) {
        return Collections.emptyList();
      }
      if (selectable instanceof NLInstanceGate) {
        return WaveformViewerSchematicDiagramUtils.GATE_ACTIONS;
      } else if (selectable instanceof NLPort) {
        return WaveformViewerSchematicDiagramUtils.PORT_ACTIONS;
      }
    }
    // With several elements, PORTS_ACTIONS is returned only when every one of them maps to an
    // NLPort. One element of any other kind, or an unmapped one, gives an empty list.
    for (DSelectable selectionElem : selection) {
      INLViewSelectable selectableElem = KLayDrawUtils.getNLViewSelectable(selectionElem);
      if (!(selectableElem instanceof NLPort)) {
        return Collections.emptyList();
      }
    }
    return WaveformViewerSchematicDiagramUtils.PORTS_ACTIONS;
  }

  /**
   * Null when there is no editor or its canvas is not a WCanvas.
   */
  private WViewport getViewport(WaveDiagramEditor inputWaveEditor) {
    if (inputWaveEditor == null) {
      return null;
    }
    Canvas canvas = inputWaveEditor.getCanvas();
    if (!(canvas instanceof WCanvas)) {
      return null;
    }
    return ((WCanvas) canvas).getViewport();
  }

  /**
   * type must be exactly "Next Change" or "Prev Change", and any other text gives null. The editor
   * used is the input editor of the parser's project, and the search starts from that editor's
   * cursor time.
   */
  private String computeEdgeContent(DVTVCDSignalWrapper signalWrapper,
                                    WMultiDimensionalMetadata wMultiDimensionalChildMetadata,
                                    String type, DVTVCDParser parser) {
    if (signalWrapper == null || parser == null) {
      return null;
    }
    IProject project = parser.getProject();
    if (project == null) {
      return null;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return null;
    }
    long cursorTime = getCursorTime(inputWaveEditor);
    TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes = signalWrapper.getClockInfoByStartTimes();
    Iterable<DVTVCDVarModificationByTime> varModificationByTime = signalWrapper.getVarModificationByTime();
    DVTVarModifQueue<DVTVCDVarModificationByTime> varModifsFromFST = signalWrapper.getVarModifsFromFST();
    // When the wrapper has an FST modification queue, that queue is positioned at the cursor time
    // and used instead of the plain modification list. setStartTime changes the wrapper's own
    // queue.
    if (varModifsFromFST != null) {
      varModifsFromFST.setStartTime(cursorTime);
      varModificationByTime = varModifsFromFST;
    }
    // The unit name comes from the parser's file time unit and is added after the edge time.
    DVTVCDUtilsCommon.TimeScales vcdFileTimeUnit = parser.getVcdFileTimeUnit();
    String timeUnitName = vcdFileTimeUnit.getName();
    WViewport viewport = getViewport(inputWaveEditor);
    // The edge search needs the viewport, so without one there is no edge line.
    if (viewport == null) {
      return null;
    }
    if ("Next Change".equals(type)) {
      return findNextEdge(signalWrapper, wMultiDimensionalChildMetadata, cursorTime, clockInfoByStartTimes, parser, viewport, varModificationByTime, timeUnitName);
    } else if ("Prev Change".equals(type)) {
      return findPrevEdge(signalWrapper, wMultiDimensionalChildMetadata, cursorTime, clockInfoByStartTimes, parser, viewport, varModificationByTime, timeUnitName);
    }
    return null;
  }

  private String findNextEdge(DVTVCDSignalWrapper signalWrapper,
                              WMultiDimensionalMetadata wMultiDimensionalChildMetadata,
                              long cursorTime, TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes,
                              DVTVCDParser parser, WViewport viewport,
                              Iterable<DVTVCDVarModificationByTime> varModificationByTime, String timeUnit) {
    // Gets the time of the first change after the cursor, reads the value at that time with the
    // same child metadata, and formats the result.
    long nextEdgeTime = DVTVCDUtils.getNextEdge(clockInfoByStartTimes, varModificationByTime, cursorTime, parser, viewport, signalWrapper, null);
    return computeEdgeInspectViewText(signalWrapper, wMultiDimensionalChildMetadata,
      getSignalValue(signalWrapper, wMultiDimensionalChildMetadata, nextEdgeTime), nextEdgeTime, timeUnit);
  }

  private String findPrevEdge(DVTVCDSignalWrapper signalWrapper,
                              WMultiDimensionalMetadata wMultiDimensionalChildMetadata,
                              long cursorTime, TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes,
                              DVTVCDParser parser, WViewport viewport,
                              Iterable<DVTVCDVarModificationByTime> varModificationByTime, String timeUnit) {
    // The same as the next-edge path, but searching backwards from the cursor.
    long prevEdgeTime = DVTVCDUtils.getPrevEdge(clockInfoByStartTimes, varModificationByTime, cursorTime, parser, viewport, signalWrapper, null);
    return computeEdgeInspectViewText(signalWrapper, wMultiDimensionalChildMetadata,
      getSignalValue(signalWrapper, wMultiDimensionalChildMetadata, prevEdgeTime), prevEdgeTime, timeUnit);
  }

  /**
   * A time of -1 or a null value gives "No change found", and a value that will not convert gives
   * "N/A". Otherwise the hex value, or decimal for real signals, comes back as for example "1 @
   * 250ns".
   */
  private String computeEdgeInspectViewText(DVTVCDSignalWrapper signalWrapper,
                                            WMultiDimensionalMetadata wMultiDimensionalChildMetadata,
                                            String value, long time, String timeUnit) {
    if (time == -1 || value == null) {
      return "No change found";
    }
    String convertedSignalValue = getConvertedSignalValue(value, signalWrapper, wMultiDimensionalChildMetadata, "16");
    if (convertedSignalValue == null || convertedSignalValue.isEmpty()) {
      return "N/A";
    }
    return convertedSignalValue + " @ " + time + timeUnit;
  }

  /**
   * Find the signal ElementPath in the editor using the element and scope at the given offset.
   *
   * @param elementAndScope
   * @param textEditor
   * @param offset
   * @return
   */
  public ElementPath getSignalElementPathInEditor(IRfNamedElementAndScope elementAndScope, IDVTBreadcrumbHost textEditor, int offset) {
    // Delegates to DesignPathManager with the element and its scope. textEditor is cast to
    // DVTEditor, so it must be one. A null path from the manager is returned as null.
    IRfScopeElement initialScope = elementAndScope.getScope();
    IRfNamedElement element = elementAndScope.getIRfNamedElement();
    ElementPath signalElementPath = DesignPathManager.getInstance().getPathFor((DVTEditor) textEditor, offset, element,
      initialScope, false, false, true);
    if (signalElementPath == null) {
      return null;
    }
    return signalElementPath;
  }

  /**
   * isError sends the text to the status bar as an error, and otherwise it is shown as plain info.
   */
  public void updateStatusBar(String Text, boolean isError) {
    if (isError) {
      SmartCopyUtils.updateStatusBarWithError(Text);
      return;
    }
    SmartCopyUtils.updateStatusBarWithInfo(Text);

  }

  /**
   * True only when the editor, compared with equals, is the current input of some project. A null
   * editor gives false.
   */
  public boolean isVcdSetAsInput(WaveDiagramEditor inputWaveEditor) {
    if (inputWaveEditor == null) {
      return false;
    }
    return inputWaveEditorsMap.containsValue(inputWaveEditor);
  }

  /**
   * True when the project has any input editor, including an empty waveform viewer.
   */
  public boolean isVcdSetAsInput(IProject project) {
    if (project == null) {
      return false;
    }
    return inputWaveEditorsMap.containsKey(project);
  }

  /**
   * True only when the project's input editor exists and is an empty waveform viewer.
   */
  public boolean isEmptyWaveformSetAsInput(IProject project) {
    if (project == null) {
      return false;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return false;
    }
    return EmptyWaveformViewerUtils.isEmptyWaveformViewer(inputWaveEditor);
  }

  /**
   * Adds what is under the editor offset to the viewer. The element and its design path must
   * resolve, or a hint is shown instead. An empty waveform viewer receives the element directly.
   * Otherwise the element kind and the mode decide which names are added to the input editor.
   */
  public void addToWaveFromEditor(IDVTBreadcrumbHost textEditor, IRfNamedElementAndScope elementAndScope, int offset, AddToWaveMode mode) {
    if (textEditor == null || elementAndScope == null) {
      return;
    }
    IProject project = textEditor.getProject();
    if (project == null) {
      return;
    }
    IRfNamedElement element = elementAndScope.getIRfNamedElement();
    if (element == null) {
      DVTVCDUtils.getInstance().displayInfo("Waveform Viewer",
        "Please place the cursor on the signal/instance/design you want to add to the Waveform Viewer.");
      return;
    }
    ElementPath elementPath = getSignalElementPathInEditor(elementAndScope, textEditor, offset);
    if (elementPath == null) {
      DVTVCDUtils.getInstance().displayInfo("Waveform Viewer",
        "Please place the cursor on the signal/instance/design you want to add to the Waveform Viewer.");
      return;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    // This runs before the null check, so canAddInEmptyWaveform gets a possibly null editor. When
    // it agrees, the empty-viewer path handles every mode and nothing below runs.
    if (EmptyWaveformViewerUtils.canAddInEmptyWaveform(inputWaveEditor)) {
      inputWaveEditor = EmptyWaveformViewerUtils.getInstance().addElementToEmptyEditor(inputWaveEditor, element, elementPath, mode);
      return;
    }
    if (inputWaveEditor == null) {
      return;
    }
    // A viewer with no loaded signals gets nothing added, and no message is shown.
    List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);
    if (signalsWrappers == null || signalsWrappers.isEmpty()) {
      return;
    }
    List<String> signalsName = new ArrayList<String>();
    // A field is added by its own name only in SELECTED_SIGNALS mode. An element that is neither a
    // field in that mode nor an instance or design gets the placement hint.
    if (element instanceof IRfFieldElement && mode == AddToWaveMode.SELECTED_SIGNALS) {
      String elementInEditorName = element.getName();
      signalsName.add(elementInEditorName);
    } else if (element instanceof IRfInstanceElement || element instanceof IRfDesignElement) {
      // PORTS adds the element's port names, and ALL_SIGNALS hands off at once. Any other mode
      // leaves the name list empty, so addToWave returns without adding anything.
      if (mode == AddToWaveMode.PORTS) {
        signalsName.addAll(DVTVCDUtils.getPortsName(element));
      } else if (mode == AddToWaveMode.ALL_SIGNALS) {
        // addAllSignalsInPathToWave picks the editor of the last selected project, not the one
        // found above.
        getInstance().addAllSignalsInPathToWave(elementPath);
        return;
      }
    } else {
      DVTVCDUtils.getInstance().displayInfo("Waveform Viewer",
        "Please place the cursor on the signal/instance/design you want to add to the Waveform Viewer.");
      return;
    }
    addToWave(inputWaveEditor, elementPath, signalsName, signalsWrappers);
  }

  /**
   * Add the elements that exists in the module/interface to the Waveform Viewer.
   */
  public void addToWave(WaveDiagramEditor inputWaveEditor, ElementPath moduleOrInterfacePath,
                        List<String> portsName, List<DVTVCDSignalWrapper> signalWrappers) {
    // Any null or empty argument ends the call with no change. inputWaveEditor itself must not be
    // null, because it is used directly.
    if (moduleOrInterfacePath == null || portsName == null || portsName.isEmpty() || signalWrappers == null || signalWrappers.isEmpty()) {
      return;
    }
    Canvas canvas = inputWaveEditor.getCanvas();
    if (!(canvas instanceof WCanvas)) {
      return;
    }
    // The IDs of signals under exactly this path whose base names are in portsName, in wrapper
    // order.
    Set<String> signalsToAdd = getVcdIds(moduleOrInterfacePath, portsName, signalWrappers);
    if (signalsToAdd == null || signalsToAdd.isEmpty()) {
      return;
    }
    // Signals go into every group selected in the viewer. With no group selected they go into a
    // single group named "default", and the same ID set is added to each group.
    Set<String> parentGroupNames = DVTVCDUtils.getParentGroupNamesForSelection(inputWaveEditor);
    if (parentGroupNames == null || parentGroupNames.isEmpty()) {
      parentGroupNames = new HashSet<String>();
      parentGroupNames.add("default");
    }
    for (String parentGroupName : parentGroupNames) {
      DVTVCDUtils.getInstance().addSignalsAction(inputWaveEditor, parentGroupName, signalsToAdd);
    }
  }

  /**
   * Add the all the signals that exists in the module/interface.
   *
   * @param moduleOrInterfacePath
   */
  public void addAllSignalsInPathToWave(ElementPath moduleOrInterfacePath) {
    // Adds every signal whose parent instance path equals moduleOrInterfacePath, using the last
    // selected project's editor and the same group rule as addToWave.
    if (moduleOrInterfacePath == null) {
      return;
    }
    IProject project = DVTVCDUtils.getInstance().getLastSelectedProject();
    if (project == null) {
      return;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return;
    }
    Canvas canvas = inputWaveEditor.getCanvas();
    if (!(canvas instanceof WCanvas)) {
      return;
    }
    // Signals in nested instances are not included, because the path has to match exactly.
    Set<String> signalsToAdd = getAllSignalsForPath(moduleOrInterfacePath);
    if (signalsToAdd == null || signalsToAdd.isEmpty()) {
      return;
    }
    Set<String> parentGroupNames = DVTVCDUtils.getParentGroupNamesForSelection(inputWaveEditor);
    if (parentGroupNames == null || parentGroupNames.isEmpty()) {
      parentGroupNames = new HashSet<String>();
      parentGroupNames.add("default");
    }
    for (String parentGroupName : parentGroupNames) {
      DVTVCDUtils.getInstance().addSignalsAction(inputWaveEditor, parentGroupName, signalsToAdd);
    }
  }

  /**
   * Add the signal that corresponds to the module/interface elements paths.
   *
   * @param allSignalsToSendDifferentPaths - list of signals element paths
   * @param signalWrappers
   */
  public void addToWave(Set<ElementPath> allSignalsToSendDifferentPaths, List<DVTVCDSignalWrapper> signalWrappers) {
    // Adds signals given as full paths, each a parent path plus a name. The order of the given set
    // is kept, and the editor comes from the last selected project.
    if (allSignalsToSendDifferentPaths == null || allSignalsToSendDifferentPaths.isEmpty()) {
      return;
    }
    IProject project = DVTVCDUtils.getInstance().getLastSelectedProject();
    if (project == null) {
      return;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return;
    }
    Canvas canvas = inputWaveEditor.getCanvas();
    if (!(canvas instanceof WCanvas)) {
      return;
    }
    // The editor's own wrappers are not read here. Matching uses the signalWrappers passed in.
    Set<String> signalsToAdd = getVcdIds(allSignalsToSendDifferentPaths, signalWrappers);
    if (signalsToAdd == null || signalsToAdd.isEmpty()) {
      return;
    }
    Set<String> parentGroupNames = DVTVCDUtils.getParentGroupNamesForSelection(inputWaveEditor);
    if (parentGroupNames == null || parentGroupNames.isEmpty()) {
      parentGroupNames = new HashSet<String>();
      parentGroupNames.add("default");
    }
    for (String parentGroupName : parentGroupNames) {
      DVTVCDUtils.getInstance().addSignalsAction(inputWaveEditor, parentGroupName, signalsToAdd);
    }
  }

  /**
   * Get All Signals within a Path.
   *
   * @param moduleOrInterfacePath
   * @return
   */
  private Set<String> getAllSignalsForPath(ElementPath moduleOrInterfacePath) {
    // Collects the var IDs of every wrapper whose parent path, with any leading '/' removed,
    // equals the given path string. The LinkedHashSet keeps wrapper order and drops repeated IDs.
    // With no project or editor the result is an immutable empty set.
    IProject project = DVTVCDUtils.getInstance().getLastSelectedProject();
    if (project == null) {
      return Collections.emptySet();
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return Collections.emptySet();
    }
    List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);

    String lookupSignalDesignPath = moduleOrInterfacePath.toString("/");
    Set<String> lookupSignalsVCDIds = new LinkedHashSet<String>();
    for (DVTVCDSignalWrapper signalWrapper : signalsWrappers) {
      WSignalElementPath signalWrapperPath = signalWrapper.getPath();
      if (signalWrapperPath == null) {
        continue;
      }
      ElementPath parentInstancePath = signalWrapperPath.getParentInstancePath();
      if (parentInstancePath == null || parentInstancePath.isEmpty()) {
        continue;
      }
      String signalWrapperDesignPathString = parentInstancePath.toString("/").trim();
      signalWrapperDesignPathString = !signalWrapperDesignPathString.isEmpty()
        && signalWrapperDesignPathString.startsWith("/") ? signalWrapperDesignPathString.substring(1) : signalWrapperDesignPathString;
      // Exact string match: "top/u1" does not match "top/u1/u2", so child instances are left out.
      if (!signalWrapperDesignPathString.equals(lookupSignalDesignPath)) {
        continue;
      }
      lookupSignalsVCDIds.add(signalWrapper.getVarID());
    }
    return lookupSignalsVCDIds;
  }

  /**
   * Get VCDIDs for a specific signal from the Waveform Viewer.
   *
   * @param moduleOrInterfacePath
   * @param lookupSignalNames
   * @param signalsWrappers
   * @return
   */
  private Set<String> getVcdIds(ElementPath moduleOrInterfacePath, List<String> lookupSignalNames,
                                List<DVTVCDSignalWrapper> signalsWrappers) {
    // Uses the same path filter as getAllSignalsForPath and also requires the wrapper's base name
    // to be in lookupSignalNames. For example, the lookup ["clk","data"] with "data[7:0]" under
    // "top/u1" adds that wrapper's ID.
    String lookupSignalDesignPath = moduleOrInterfacePath.toString("/");
    Set<String> lookupSignalsVCDIds = new LinkedHashSet<String>();
    for (DVTVCDSignalWrapper signalWrapper : signalsWrappers) {
      WSignalElementPath signalWrapperPath = signalWrapper.getPath();
      if (signalWrapperPath == null) {
        continue;
      }
      ElementPath parentInstancePath = signalWrapperPath.getParentInstancePath();
      if (parentInstancePath == null || parentInstancePath.isEmpty()) {
        continue;
      }
      String signalWrapperDesignPathString = parentInstancePath.toString("/").trim();
      signalWrapperDesignPathString = !signalWrapperDesignPathString.isEmpty()
        && signalWrapperDesignPathString.startsWith("/") ? signalWrapperDesignPathString.substring(1) : signalWrapperDesignPathString;
      if (!signalWrapperDesignPathString.equals(lookupSignalDesignPath)) {
        continue;
      }
      String signalNameInVCD = signalWrapperPath.getNameWithDimension();
      int bracketIndex = signalNameInVCD.indexOf('[');
      if (bracketIndex >= 0) {
        signalNameInVCD = signalNameInVCD.substring(0, bracketIndex);
      }
      // All wrappers that share a base name, such as bit slices "data[0]" and "data[1]", add their
      // IDs.
      for (String lookupSignalName : lookupSignalNames) {
        if (!signalNameInVCD.equals(lookupSignalName)) {
          continue;
        }
        lookupSignalsVCDIds.add(signalWrapper.getVarID());
      }
    }
    return lookupSignalsVCDIds;
  }

  /**
   * Get VCDIDs for the given signal element paths, in the order of the paths.
   *
   * @param allSignalsToSendDifferentPaths
   * @param signalsWrappers
   * @return
   */
  private Set<String> getVcdIds(Set<ElementPath> allSignalsToSendDifferentPaths, List<DVTVCDSignalWrapper> signalsWrappers) {
    // Putting each path in first with null fixes the output order to the order of the input set,
    // whatever the wrapper order is.
    Map<ElementPath, String> orderedSignalsByPath = new LinkedHashMap<ElementPath, String>();
    for (ElementPath allSignalsToSendDifferentPath : allSignalsToSendDifferentPaths) {
      orderedSignalsByPath.put(allSignalsToSendDifferentPath, null);
    }
    for (DVTVCDSignalWrapper signalWrapper : signalsWrappers) {
      WSignalElementPath signalWrapperPath = signalWrapper.getPath();
      ElementPath parentInstancePath = signalWrapperPath.getParentInstancePath();
      if (parentInstancePath == null) {
        continue;
      }
      String signalNameInVCD = signalWrapperPath.getNameWithDimension();
      if (signalNameInVCD == null || signalNameInVCD.isEmpty()) {
        continue;
      }
      int bracketIndex = signalNameInVCD.indexOf('[');
      if (bracketIndex >= 0) {
        signalNameInVCD = signalNameInVCD.substring(0, bracketIndex);
      }
      // The wrapper's parent path is normalized once here, and the same normalization is applied
      // to each lookup scope below.
      String currentSignalPathStripped = parentInstancePath.toString("/").trim();
      currentSignalPathStripped = !currentSignalPathStripped.isEmpty()
        && currentSignalPathStripped.startsWith("/") ? currentSignalPathStripped.substring(1) : currentSignalPathStripped;
      for (ElementPath lookupSignalPath : allSignalsToSendDifferentPaths) {
        String lookupSignalName = lookupSignalPath.lastSegment();
        // Each lookup path is split into its last segment, the name, and its upper path, the
        // scope. For "top/u1/clk" these are "clk" and "top/u1", and both must match the wrapper.
        String lookupSignalPathPathStripped = ElementPath.upperPathOf(lookupSignalPath).toString("/").trim();
        lookupSignalPathPathStripped = !lookupSignalPathPathStripped.isEmpty()
          && lookupSignalPathPathStripped.startsWith("/") ? lookupSignalPathPathStripped.substring(1) : lookupSignalPathPathStripped;
        if (!signalNameInVCD.equals(lookupSignalName) || !currentSignalPathStripped.equals(lookupSignalPathPathStripped)) {
          continue;
        }
        // If several wrappers match the same path, the last one in wrapper order wins.
        orderedSignalsByPath.put(lookupSignalPath, signalWrapper.getVarID());
      }
    }
    // Paths with no match keep null, and the LinkedHashSet keeps those as one null element. Equal
    // IDs collapse into the position where they first appear.
    return new LinkedHashSet<String>(orderedSignalsByPath.values());
  }


  /**
   * Removes the project entry whose editor equals the given one. If no entry matches, nothing
   * changes and no listener is notified. After removal, listeners get null and the editor's log
   * viewer button is refreshed.
   */
  public void clearInput(WaveDiagramEditor inputWaveEditor) {
    IProject inputProject = null;
    // The loop does not stop at a match, so if the editor is mapped for several projects, the last
    // one visited is removed.
    for (Map.Entry<IProject, WaveDiagramEditor> entry : inputWaveEditorsMap.entrySet()) {
      if (!entry.getValue().equals(inputWaveEditor)) {
        continue;
      }
      inputProject = entry.getKey();
    }
    if (inputProject == null) {
      return;
    }
    inputWaveEditorsMap.remove(inputProject);
    notifyCurrentWaveListeners(null);
    // The canvas is cast to WCanvas without a check.
    DVTVCDUtils.getInstance().updateLogViewerActionButton((WCanvas) inputWaveEditor.getCanvas());
  }

  /**
   * Works on the project passed in, not on the editor's own project, and delegates for the single
   * element under the offset.
   */
  public void addDriversLoadsToWaveFromEditor(IDVTBreadcrumbHost textEditor,
                                              IRfNamedElementAndScope elementAndScope, int offset,
                                              RWKind rwKind, IProject project) {
    if (textEditor == null || elementAndScope == null) {
      return;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return;
    }
    List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);
    if (signalsWrappers == null || signalsWrappers.isEmpty()) {
      return;
    }

    IRfNamedElement element = elementAndScope.getIRfNamedElement();
    if (element == null) {
      return;
    }
    ElementPath initialElementPath
      = getSignalElementPathInEditor(elementAndScope, textEditor, offset);
    if (initialElementPath == null) {
      return;
    }
    // The path passed on is the element's design scope path, and the element is wrapped in a
    // one-item list.
    getInstance().addToWaveDriverLoadsForSignals(initialElementPath,
      Collections.singletonList(element), project, rwKind);
  }

  /**
   * Add to Waveform Viewer drivers/loads.
   *
   * @param selectedNamedElementInitialPath    The initial path of the selected named element.
   * @param lookupSignalsNamedElements         The named elements to search for.
   * @param project                            The Project object.
   * @param rwKind                             The RW Kind to use for the search (R or W).
   */
  public void addToWaveDriverLoadsForSignals(ElementPath selectedNamedElementInitialPath,
                                             List<IRfNamedElement> lookupSignalsNamedElements, IProject project, RWKind rwKind) {
    // For each element, runs a reference search keeping hits of rwKind, maps every connected
    // element to the scope that encloses it, turns that scope into a design path under the initial
    // path, and collects the connected signal paths. The resulting paths are then sent to
    // addToWave.
    if (selectedNamedElementInitialPath == null || lookupSignalsNamedElements == null || lookupSignalsNamedElements.isEmpty()
      || project == null) {
      return;
    }
    ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
    if (elManager == null) {
      return;
    }
    IELMemory memory = elManager.getMemory();
    if (memory == null) {
      return;
    }

    // The first set keeps insertion order: each lookup signal, then its connections. The TreeSet
    // sorts one signal's connections and is emptied after each signal. The map links each
    // connected element to its enclosing scope, is filled by the listener, and is emptied after
    // each signal.
    Set<ElementPath> allSignalsReferencesElementPath = new LinkedHashSet<ElementPath>();
    Set<ElementPath> signalConnectionsElementPath = new TreeSet<ElementPath>();
    Map<IRfNamedElement, IRfNamedElement> referencedElementsByScope = new HashMap<IRfNamedElement, IRfNamedElement>();
    // The listener closes over rwKind, project and referencedElementsByScope, so computeReferences
    // fills the map as a side effect. getMatches returns null because no hits are kept.
    IReportHitsListener<SearchHit> rwKindHitListener = new IReportHitsListener<SearchHit>() {

      @Override
      public boolean shouldFilterIHidObject(IHidObject hidObject, IRfClassElement enclosingScope) {
        return IReportHitsListener.super.shouldFilterIHidObject(hidObject, enclosingScope);
      }

      @Override
      public void addMatch(final SearchHit match) {
        // Hits with another access kind, or without a parser path, add nothing.
        if (match.getAccess() != rwKind) {
          return;
        }
        if (match.getParserPath() == null) {
          return;
        }
        Set<SearchHitConnectedElementInfo> connectedElements = match.getConnectedElements();
        if (connectedElements == null) {
          return;
        }
        for (SearchHitConnectedElementInfo connectedElement : connectedElements) {
          IRfNamedElement element = connectedElement.getElement();
          int line = connectedElement.getLine();
          int offset = connectedElement.getOffset();
          ParserPath parserPath = connectedElement.getParserPath();
          // RfSearchUtils.getScope resolves the definition that encloses the connected element's
          // line and offset in its file. Its named element becomes the map value, and a repeated
          // element key overwrites the earlier scope.
          IRfDefElement realScope
            = RfSearchUtils.getScope(project, parserPath,
            line, offset);
          referencedElementsByScope.put(element, realScope.getNamedElement());
        }
      }

      @Override
      public Set<SearchHit> getMatches() {
        return null;
      }

    };
    // A single monitor, file map and file manager are shared by every computeReferences call in
    // the loop.
    NullProgressMonitor monitor = new NullProgressMonitor();

    HashMap<IProject, Set<ParserPath>> hashMap = new HashMap<IProject, Set<ParserPath>>();
    FileSynchedAndAvailableManager fileManager = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(hashMap), monitor);

    boolean hasDriversOrLoads = false;
    for (IRfNamedElement lookupSignalNamedElement : lookupSignalsNamedElements) {
      // Elements that cannot be read or written are skipped completely and add no path at all.
      if (!RfSearchUtils.canBeReadOrWritten(lookupSignalNamedElement)) {
        continue;
      }
      String lookupSignalName = lookupSignalNamedElement.getName();
      RfSearchUtils.computeReferences(rwKindHitListener, project, lookupSignalNamedElement, null, lookupSignalName,
        monitor, hashMap, fileManager, false,
        false, false, false, false);
      // The lookup signal itself is always added, even when it has no drivers or loads.
      allSignalsReferencesElementPath.add(ELUtils.appendToPath(selectedNamedElementInitialPath, lookupSignalName));
      // For example, with the initial path "top/u1" and connected element "q" in a scope whose
      // path under it is "top/u1/u2", the added path is "top/u1/u2/q".
      for (Map.Entry<IRfNamedElement, IRfNamedElement> referencedElementEntry : referencedElementsByScope.entrySet()) {
        IRfNamedElement refElement = referencedElementEntry.getKey();
        // Only the path of the scope that encloses this key is used; the map also holds the
        // prefix's own binding even when that is another scope.
        Map<IRfNamedElement, ElementPath> referencedElementPaths = DesignPathManagerUtils.getAllPathsWithPrefix(
          new HashSet<IRfNamedElement>(Collections.singleton(referencedElementEntry.getValue())),
          selectedNamedElementInitialPath, project);
        // A null here means the scope has no path under the initial path, so that connection is
        // dropped.
        ElementPath matchingPath = referencedElementPaths.get(referencedElementEntry.getValue());
        if (matchingPath != null) {
          signalConnectionsElementPath.add(ELUtils.appendToPath(matchingPath, refElement.getName()));
          // The flag spans all lookup signals, so one signal with connections is enough to
          // continue.
          hasDriversOrLoads = true;
        }
      }
      allSignalsReferencesElementPath.addAll(signalConnectionsElementPath);
      // Both collections are emptied so that the next signal's connections are not mixed with this
      // one's.
      referencedElementsByScope.clear();
      signalConnectionsElementPath.clear();
    }
    // This is reached only when every element was skipped as not readable or writable.
    if (allSignalsReferencesElementPath.isEmpty()) {
      DVTVCDUtils.getInstance().displayWarning("Waveform Viewer", "Could not find the selected signal in the VCD file.");
      return;
    }
    // With READ or WRITE and no connections found, a warning is shown and nothing is added. Any
    // other RWKind value goes on and adds just the lookup signals.
    if (!hasDriversOrLoads && RWKind.READ.equals(rwKind)) {
      DVTVCDUtils.getInstance().displayWarning("Waveform Viewer", "Could not find loads for the selected signal.");
      return;
    }
    if (!hasDriversOrLoads && RWKind.WRITE.equals(rwKind)) {
      DVTVCDUtils.getInstance().displayWarning("Waveform Viewer", "Could not find drivers for the selected signal.");
      return;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return;
    }
    // The wrappers come from this project's editor, while addToWave picks its editor from the last
    // selected project.
    List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);

    getInstance().addToWave(allSignalsReferencesElementPath, signalsWrappers);
  }

  /**
   * Reveal in DVT Wave View
   *
   * @param textEditor
   * @param elementAndScope
   * @param offset
   */
  public void revealInDVTWaveViewInEditor(IDVTBreadcrumbHost textEditor,
                                          IRfNamedElementAndScope elementAndScope, int offset) {
    // Reveals the element under the offset in the signals table. The editor, project, input
    // editor, element and design path must all resolve, or nothing happens.
    if (textEditor == null || elementAndScope == null) {
      return;
    }
    IProject project = textEditor.getProject();
    if (project == null) {
      return;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return;
    }
    IRfNamedElement element = elementAndScope.getIRfNamedElement();
    if (element == null) {
      return;
    }
    ElementPath signalElementPath
      = getSignalElementPathInEditor(elementAndScope, textEditor, offset);
    if (signalElementPath == null) {
      return;
    }
    // An empty waveform viewer skips the loaded-signals check and goes straight to the reveal.
    if (!EmptyWaveformViewerUtils.isEmptyWaveformViewer(inputWaveEditor)) {
      List<DVTVCDSignalWrapper> signalsWrappers = DVTVCDUtils.getSignalWrappers(inputWaveEditor);
      if (signalsWrappers == null || signalsWrappers.isEmpty()) {
        return;
      }
    }
    // The element name is joined to its design path. For "top/u1" and "data" this gives the string
    // "top/u1/data".
    String signalPathString = ElementPath.join(signalElementPath, element.getName()).toString("/");
    revealInDVTWaveView(signalPathString);
  }

  /**
   * Reveal in DVT Wave View
   *
   * @param dhSelectionElementPath
   * @param signalsName
   */
  public void revealInDVTWaveView(ElementPath dhSelectionElementPath, String signalsName) {
    // Only a null name is rejected here. The path is joined as it is given.
    if (signalsName == null) {
      return;
    }
    String signalPathString = ElementPath.join(dhSelectionElementPath, signalsName).toString("/");
    revealInDVTWaveView(signalPathString);
  }

  /**
   * Finds the first table row whose parent path plus base name matches signalPathString exactly,
   * with no '/' stripping. For example "top/u1/data" matches a row "data[7:0]" under "top/u1". The
   * editor comes from the last selected project.
   */
  private void revealInDVTWaveView(String signalPathString) {
    IProject project = DVTVCDUtils.getInstance().getLastSelectedProject();
    if (project == null) {
      return;
    }
    WaveDiagramEditor inputWaveEditor = inputWaveEditorsMap.get(project);
    if (inputWaveEditor == null) {
      return;
    }
    WaveViewerSignalTableView signalsTable = inputWaveEditor.getSignalsTable();
    // Rows are tested in the order the table gives, and only WSignalsTableSignal rows can match.
    List<TreePath> allSignalsTableTreePaths = signalsTable.getAllSignalsTableTreePaths();
    if (allSignalsTableTreePaths == null || allSignalsTableTreePaths.isEmpty()) {
      return;
    }
    TreePath searchedTreePath = null;
    for (TreePath treePath : allSignalsTableTreePaths) {
      Object element = treePath.getElement();
      if (!(element instanceof WSignalsTableSignal)) {
        continue;
      }
      WSignalElementPath signalFullPath = ((WSignalsTableSignal) element).getVcdPath();
      String signalName = signalFullPath.getNameWithDimension();
      ElementPath parentInstanceDesignPath = signalFullPath.getParentInstancePath();
      int bracketIndex = signalName.indexOf('[');
      if (bracketIndex >= 0) {
        signalName = signalName.substring(0, bracketIndex);
      }
      ElementPath signalTrimmedFullPath = ElementPath.join(parentInstanceDesignPath, signalName);
      if (signalPathString.equals(signalTrimmedFullPath.toString("/"))) {
        searchedTreePath = treePath;
        break;
      }
    }
    // searchedTreePath is still null when no row matched, and it is passed to the table as it is.
    signalsTable.revealInDVTWaveView(searchedTreePath);
  }

  /**
   * Add new listener to the list to be notified when a new WaveDiagramEditor is set as current for a project
   *
   * @param cWaveStatusBarIndicator
   */
  public void addCurrentWaveListener(ICurrentWaveListener cWaveStatusBarIndicator) {
    // The list is created on the first add. Duplicates are kept, so a listener added twice is
    // notified twice.
    if (currentWaveListeners == null) {
      currentWaveListeners = new ArrayList<ICurrentWaveListener>();
    }
    currentWaveListeners.add(cWaveStatusBarIndicator);
  }

  /**
   * Remove existing listener from the current listener list
   *
   * @param cWaveStatusBarIndicator
   */
  public void removeCurrentWaveListener(ICurrentWaveListener cWaveStatusBarIndicator) {
    // With no list yet there is nothing to remove. List.remove drops only the first equal entry.
    if (currentWaveListeners == null) {
      return;
    }
    currentWaveListeners.remove(cWaveStatusBarIndicator);
  }

  /**
   * Notify current wave listeners with the new WaveDiagramEditor set as input for a project
   *
   * @param waveEditor
   */
  private void notifyCurrentWaveListeners(WaveDiagramEditor waveEditor) {
    // Called with the new editor on set and with null on clear, in registration order. The
    // ArrayList is iterated directly, so listeners must not add or remove listeners while being
    // notified.
    if (currentWaveListeners == null) {
      return;
    }
    for (ICurrentWaveListener iCurrentWaveListener : currentWaveListeners) {
      iCurrentWaveListener.notifyCurrentWaveChanged(waveEditor);
    }
  }

  /**
   * Retrieve DVTWaveHierarchicalScopeInfo associated with an ElementPath
   *
   * @param elementPath - search scopes that ends with elementPath
   * @param parser      where the scope is searched
   * @return DVTWaveHierarchicalScopeInfo that ends with the elementPath
   */
  public DVTWaveHierarchicalScopeInfo getWaveformViewerScopeInfo(ElementPath elementPath, DVTVCDParser parser) {
    // Null when the parser or its model is missing. Otherwise the result is whatever the model's
    // getScopeInfo returns for elementPath, including null.
    if (parser == null) {
      return null;
    }
    DVTVCDModel vcdModel = parser.getVcdModel();
    if (vcdModel == null) {
      return null;
    }
    return vcdModel.getScopeInfo(elementPath);
  }

  /**
   * Get the Waveform Info Message for the InfoBar
   *
   * @param project
   * @param setDefaultTime true if an unplaced Primary Cursor should be treated as placed at time 0
   * @return
   */
  public String getWaveformInfoBarString(IProject project, boolean setDefaultTime) {
    // Every missing or unusable piece, from the project through to the parser, gives
    // NO_WAVEFORM_INFO_TEXT.
    if (project == null || !project.exists()) {
      return NO_WAVEFORM_INFO_TEXT;
    }
    WaveDiagramEditor waveformEditor = getInputWaveEditor(project);
    if (waveformEditor == null || EmptyWaveformViewerUtils.isEmptyWaveformViewer(waveformEditor)) {
      return NO_WAVEFORM_INFO_TEXT;
    }
    Canvas canvas = waveformEditor.getCanvas();
    if (!(canvas instanceof WCanvas)) {
      return NO_WAVEFORM_INFO_TEXT;
    }
    WViewport viewport = ((WCanvas) canvas).getViewport();
    if (viewport == null) {
      return NO_WAVEFORM_INFO_TEXT;
    }
    WCursor primaryCursor = viewport.getPrimaryCursor();
    if (primaryCursor == null) {
      return NO_WAVEFORM_INFO_TEXT;
    }
    long cursorTime = primaryCursor.getTime();
    // DEFAULT_CURSORS_TIME marks a primary cursor that is not yet placed; with setDefaultTime it is
    // shown as time 0, otherwise it stays negative and the no-waveform text is returned below.
    if (cursorTime == DVTVCDUtilsCommon.DEFAULT_CURSORS_TIME) {
      cursorTime = setDefaultTime ? 0 : DVTVCDUtilsCommon.DEFAULT_CURSORS_TIME;
    }
    // Any other negative cursor time also gives the no-waveform text.
    if (cursorTime < 0) {
      return NO_WAVEFORM_INFO_TEXT;
    }
    DVTVCDParser parser = waveformEditor.getParser();
    if (parser == null) {
      return NO_WAVEFORM_INFO_TEXT;
    }
    // This uses the viewport timescale, not the parser's file time unit that the tooltip uses.
    DVTVCDUtilsCommon.TimeScales timescale = viewport.getTimescale();
    String timescaleName = timescale.getName();
    String sourceFileName = DVTVCDUtils.getSourceFileName(viewport);
    // MessageFormat formats the long with the locale's grouping. For example, time 12000 in an
    // English locale with a unit name "ns" reads "Signal values @ 12,000ns from " followed by the
    // source file name.
    return MessageFormat.format("Signal values @ {0}{1} from {2}", cursorTime, timescaleName, sourceFileName);
  }

  /**
   * Add Schematic Diagram Information for the top gate that will be loaded into the Waveform Viewer
   *
   * @param topGate - the gate to be loaded
   */
  public void addSchematicDiagramWaveformInfo(NLInstanceGate topGate) {
    // Works only when the gate's project exists and has an input editor. All ports are collected
    // first, and only then is the editor asked to load them.
    IRfSingleLangProject rfProject = topGate.getRfProject();
    if (rfProject == null) {
      return;
    }
    IProject project = rfProject.getProject();
    if (project == null || !project.exists()) {
      return;
    }
    WaveDiagramEditor waveformViewerEditor = getInputWaveEditor(project);
    if (waveformViewerEditor == null) {
      return;
    }
    collectNLPortsToLoad(topGate, waveformViewerEditor);
    waveformViewerEditor.loadSchematicDiagramPorts();
  }

  /**
   * Depth-first: the gate's own ports come first, then each sub-gate in order. Only instance gates
   * are descended into.
   */
  private void collectNLPortsToLoad(NLGate gate, WaveDiagramEditor waveformViewerEditor) {
    collectNLPortsToLoadFromGate(gate, waveformViewerEditor);
    if (!(gate instanceof NLInstanceGate)) {
      return;
    }
    Collection<? extends NLGate> subGates = ((NLInstanceGate) gate).getSubGates();
    if (subGates == null || subGates.isEmpty()) {
      return;
    }
    for (NLGate subGate : subGates) {
      collectNLPortsToLoad(subGate, waveformViewerEditor);
    }
  }

  /**
   * Gates with no ports or no candidate scopes register nothing. Each port with a usable name is
   * looked up in the candidate scopes in order, and the first one that has a wrapper of that name
   * wins.
   */
  private void collectNLPortsToLoadFromGate(NLGate gate, WaveDiagramEditor waveformViewerEditor) {
    Collection<NLPort> ports = gate.getPorts();
    if (ports == null || ports.isEmpty()) {
      return;
    }
    LinkedHashSet<DVTWaveHierarchicalScopeInfo> potentialScopeInfos = getGateScopeInfo(gate, waveformViewerEditor);
    if (potentialScopeInfos == null || potentialScopeInfos.isEmpty()) {
      return;
    }
    DVTVCDSignalWrapper signalWrapper;
    String portName;
    for (NLPort port : ports) {
      portName = getNLPortToLoadName(port);
      if (portName == null || portName.isEmpty()) {
        continue;
      }
      signalWrapper = null;
      for (DVTWaveHierarchicalScopeInfo scopeInfo : potentialScopeInfos) {
        signalWrapper = scopeInfo.getSignalWrapper(portName);
        if (signalWrapper != null) {
          break;
        }
      }
      // A port with no match is still registered, with a null wrapper.
      waveformViewerEditor.addSchematicDiagramPortToLoad(port, signalWrapper);
    }
  }

  /**
   * Logic and bundle gates are tested before instance gates, so a gate that is also an
   * NLInstanceGate is routed by its more specific kind. Any other gate kind, or null, gets the
   * shared empty set.
   */
  private LinkedHashSet<DVTWaveHierarchicalScopeInfo> getGateScopeInfo(NLGate gate, WaveDiagramEditor waveformViewerEditor) {
    if (gate == null) {
      return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
    }
    if (gate instanceof NLLogicGate) {
      return getNLLogicGateScopeInfo((NLLogicGate) gate, waveformViewerEditor);
    } else if (gate instanceof NLBundleGate) {
      return getNLBundleGateScopeInfo((NLBundleGate) gate, waveformViewerEditor);
    } else if (gate instanceof NLInstanceGate) {
      return getNLInstanceGateScopeInfo((NLInstanceGate) gate, waveformViewerEditor);
    }
    return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
  }

  /**
   * A logic gate has no scope of its own. It collects the scopes of every enclosing gate from the
   * nearest outwards, skipping enclosing logic gates, so port lookup tries the innermost scope
   * first.
   */
  private LinkedHashSet<DVTWaveHierarchicalScopeInfo> getNLLogicGateScopeInfo(NLLogicGate logicGate, WaveDiagramEditor waveformViewerEditor) {
    if (logicGate == null) {
      return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
    }
    LinkedHashSet<DVTWaveHierarchicalScopeInfo> enclosingGatesScopeInfo = new LinkedHashSet<DVTWaveHierarchicalScopeInfo>();
    NLInstanceGate enclosingGate = logicGate.getEnclosingGate();
    while (enclosingGate != null) {
      if (!(enclosingGate instanceof NLLogicGate)) {
        enclosingGatesScopeInfo.addAll(getGateScopeInfo(enclosingGate, waveformViewerEditor));
      }
      enclosingGate = enclosingGate.getEnclosingGate();
    }
    return enclosingGatesScopeInfo;
  }

  private LinkedHashSet<DVTWaveHierarchicalScopeInfo> getNLBundleGateScopeInfo(NLBundleGate bundleGate, WaveDiagramEditor waveformViewerEditor) {
    if (bundleGate == null) {
      return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
    }
    // A bundle gate uses the scopes of the gate that encloses it.
    return getGateScopeInfo(bundleGate.getEnclosingGate(), waveformViewerEditor);
  }

  private LinkedHashSet<DVTWaveHierarchicalScopeInfo> getNLInstanceGateScopeInfo(NLInstanceGate instanceGate, WaveDiagramEditor waveformViewerEditor) {
    if (instanceGate == null) {
      return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
    }
    // The gate path comes from a DiagramInstanceWrapper hierarchy path or from a TCNode element
    // path. Any other mapping gives no scope.
    Object mapping = instanceGate.getMapping();
    if (!(mapping instanceof DiagramInstanceWrapper) && !(mapping instanceof TCNode)) {
      return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
    }
    ElementPath gatePath = mapping instanceof DiagramInstanceWrapper ? ((DiagramInstanceWrapper) mapping).getHierarchyPath()
      : ((TCNode) mapping).getElementPath();
    if (gatePath == null || gatePath.isEmpty()) {
      return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
    }
    DVTVCDParser parser = waveformViewerEditor.getParser();
    if (parser == null) {
      return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
    }
    // An instance gate yields at most its own scope, looked up by its exact path.
    DVTWaveHierarchicalScopeInfo scopeInfo = getWaveformViewerScopeInfo(gatePath, parser);
    if (scopeInfo == null) {
      return SCOPE_INFO_EMPTY_LINKED_HASH_SET;
    }
    // A fresh set is returned, so callers that copy from it never touch the shared empty constant.
    LinkedHashSet<DVTWaveHierarchicalScopeInfo> result = new LinkedHashSet<DVTWaveHierarchicalScopeInfo>();
    result.add(scopeInfo);
    return result;
  }

  /**
   * Gives the name used to find a port's signal. It is null when the port has no non-null GoTo
   * source. A port of a bundle gate uses the bundle's name. Otherwise the name is cut at the
   * self-loop marker and then at the first '.'.
   */
  private String getNLPortToLoadName(NLPort port) {
    if (port == null) {
      return null;
    }
    Collection<GoToInfo> goToSource = port.getGoToSource();
    if (goToSource == null) {
      return null;
    }
    boolean isNullGoToSource = true;
    // The loop only checks whether at least one non-null GoTo entry exists.
    for (GoToInfo goToInfo : goToSource) {
      if (goToInfo == null) {
        continue;
      }
      isNullGoToSource = false;
      break;
    }
    if (isNullGoToSource) {
      return null;
    }
    String portName;
    NLGate enclosingGate = port.getEnclosingGate();
    // The bundle check runs before the port name check, so a bundle port returns the bundle name
    // as it is, even when that is null.
    if (enclosingGate instanceof NLBundleGate) {
      return enclosingGate.getName();
    }
    portName = port.getName();
    if (portName == null || portName.isEmpty()) {
      return null;
    }
    int indexOfSelfLoopPortSuffix = portName.indexOf(NL_PORT_DVT_SELF_LOOP_SUFFIX);
    if (indexOfSelfLoopPortSuffix != -1) {
      portName = portName.substring(0, indexOfSelfLoopPortSuffix);
    }
    // A dot at index 0 is left in place: "bus.a" becomes "bus", but ".a" stays ".a".
    int indexOfDot = portName.indexOf(".");
    if (indexOfDot > 0) {
      portName = portName.substring(0, indexOfDot);
    }
    return portName;
  }

  /**
   * Gives a display name for the port: its clean name cut at the self-loop marker, prefixed with
   * the bundle name and '.' when the port sits in a bundle gate whose name is different. For
   * example bundle "bus" with port "a" gives "bus.a", and a port named "bus" gives "bus".
   */
  public String getNLPortNameWithHierarchicalAccess(NLPort port) {
    if (port == null) {
      return null;
    }
    String name = NLBusUtils.getCleanPortName(port);
    if (name == null || name.isEmpty()) {
      return null;
    }
    int indexOfSelfLoopPortSuffix = name.indexOf(NL_PORT_DVT_SELF_LOOP_SUFFIX);
    if (indexOfSelfLoopPortSuffix != -1) {
      name = name.substring(0, indexOfSelfLoopPortSuffix);
    }
    NLGate enclosingGate = port.getEnclosingGate();
    if (!(enclosingGate instanceof NLBundleGate)) {
      return name;
    }
    String bundleGateName = enclosingGate.getName();
    // An empty or null bundle name, or one equal to the port name, leaves the plain name without a
    // prefix.
    if (bundleGateName == null || bundleGateName.isEmpty() || bundleGateName.equals(name)) {
      return name;
    }
    return bundleGateName + "." + name;
  }
}
