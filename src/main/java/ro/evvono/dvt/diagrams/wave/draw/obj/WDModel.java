/*
 * Builds the drawable waves for the signal-table rows that fit on the canvas. computeWaves reads
 * the visible tree paths, the parsed signal model and the viewport. It returns an empty list if
 * any of them is missing. It then walks the rows twice: first to build a key for each visible
 * signal, then, after each key's time-to-value map is computed in parallel, to create group,
 * separator, single-bit and multi-bit waves stacked from top to bottom. For an FST provider it
 * then compares those keys with the visibleSignals set held by the base class, and if they changed
 * or a refresh was requested it schedules a task that gives the reader the visible id range.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.LatestTaskOnlyScheduler;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDNetArrayWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitSignal;

/**
 * Wave Viewer model containing the waves to be displayed for the rows of the {@link WaveViewerSignalTableView WaveViewerSignalTableView}.<br>
 * Only the rows currently visible on screen are turned into waves (groups, separators, single bit and multi bit signals).<br>
 * For FST files, the reader is also told which signals are visible so it can load their values.
 */
public class WDModel extends WDModelCommon {

	public WDModel(WCanvas canvas, Set<String> visibleSignals, LatestTaskOnlyScheduler latestOnlyScheduler) {
		super(canvas, visibleSignals, latestOnlyScheduler);
	}

	@Override
	protected List<WDWave> computeWaves() {
		// Each guard below returns an empty list, so a canvas with no table, tree, rows, parser,
		// model, signals or viewport draws no waves.
		WaveViewerSignalTableView signalsTableView = canvas.getSignalsTableView();
		if(signalsTableView == null) {
			return Collections.emptyList();
		}
		LazyTree lazyTree = signalsTableView.getLazyTree();
		if(lazyTree == null) {
			return Collections.emptyList();
		}
		List<TreePath> viewContent = lazyTree.getViewContent();
		if(viewContent == null || viewContent.isEmpty()) {
			return Collections.emptyList();
		}
		
		DVTVCDParser provider = canvas.getProvider();
		if(provider == null) {
			return Collections.emptyList();
		}
		DVTVCDModel vcdModel = provider.getVcdModel();
		if(vcdModel == null) {
			return Collections.emptyList();
		}
		LinkedHashMap<String,DVTVCDSignalWrapper> signalsByID = vcdModel.getSignalsByModelId();
		if(signalsByID == null || signalsByID.isEmpty()) {
			return Collections.emptyList();
		}
		
		WViewport viewport = canvas.getViewport();
		if(viewport == null) {
			return Collections.emptyList();
		}
		
		List<WDWave> waves = new ArrayList<>();
		// Every wave spans from the times-text offset to the last drawable x, so wavesLength is
		// that width in pixels.
		int wavesStartX = viewport.getTimesTextXOffset();
		int wavesEndX = viewport.getMaxXToDrawAt();
		long lowestVisibleTime = viewport.getLowestVisibleTime();
		long highestVisibleTime =viewport.getHighestVisibleTime();
		double timeUnitsSizeOnScreen = viewport.getTimeUnitSizeOnScreen();
		int wavesLength = wavesEndX - wavesStartX;
		// Rows start below the selected-signals table and its search bar, minus the horizontal
		// slider height; for example 40 + 20 - 10 puts the first row at y = 50.
		int wavesStartY = canvas.getSelectedSignalsTableHeight() + canvas.getSignalsTableSearchBarHeight() - canvas.getHorizontalSliderHeight();
		int wavesEndY = canvas.getSize().y;
		int waveY = wavesStartY;

		String firstVisibleId = null;
		String lastVisibleId = null;

		// Holds the keys of the rows reached in the first pass; because it is a set, a key that
		// appears in several rows is computed once.
		Set<String> currentSignals = new HashSet<String>();

		//first iteration: collect the ids of the visible signals
		for(TreePath nodeTreePath: viewContent) {
			// Stops once the running y is past the canvas bottom; a row that starts exactly at the
			// bottom edge is still processed, and rows after it are skipped.
			if(waveY > wavesEndY) {
				break;
			}
			if(nodeTreePath == null){
				continue;
			}
			Object nodeElement = nodeTreePath.getElement();
			if(!(nodeElement instanceof WSignalsTableElement)){
				continue;
			}

			WSignalsTableElement signalsTableElement = (WSignalsTableElement) nodeElement;
			// Every row gets the same height, taken from the lazy tree's item height.
			int waveHeight = DVTVCDUtils.getInstance().getTreeItemHeight(lazyTree);
			// In this pass groups and separators only use up vertical space, since they carry no
			// values.
			if(signalsTableElement instanceof WSignalsTableGroup || signalsTableElement instanceof WSignalsTableSeparator){
				waveY += waveHeight;
			} else if(signalsTableElement instanceof WSignalsTableSignal){
				WSignalsTableSignal signalsTableSignal = (WSignalsTableSignal) signalsTableElement;
				
				// firstVisibleId keeps the plain table id of the first signal row and is never
				// replaced afterwards.
				if(firstVisibleId == null) {
					firstVisibleId = signalsTableSignal.getVcdId();
				}
				lastVisibleId = signalsTableSignal.getVcdId();
				DVTVCDSignalWrapper signalWrapper = signalsByID.get(lastVisibleId);

				// For a child bit of a net array, the key is the child's own var id when the array
				// has a child wrapper at that index; otherwise the index is appended as for other
				// children.
				if(signalWrapper instanceof DVTVCDNetArrayWrapper && signalsTableSignal instanceof WSignalsTableSingleBitChildSignal) {
					DVTVCDNetArrayWrapper netArrayWrapper = (DVTVCDNetArrayWrapper) signalWrapper;
					DVTVCDSignalWrapper childSignalWrapper = netArrayWrapper.getChildSignal(((WSignalsTableSingleBitChildSignal)signalsTableSignal).getIndex());
					if(childSignalWrapper != null) {
						lastVisibleId = childSignalWrapper.getVarID();
					} else {
						lastVisibleId += " " + ((WSignalsTableSingleBitChildSignal)signalsTableSignal).getIndex();
					}
				} else if(signalsTableSignal instanceof WSignalsTableSingleBitChildSignal) {
					// Other single-bit children get keys of the form "<id> <index>", for example
					// "<id> 3".
					lastVisibleId += " " + ((WSignalsTableSingleBitChildSignal)signalsTableSignal).getIndex();
				} else if(signalsTableSignal instanceof WSignalsTableMultiBitChildSignal) {
					// Multi-bit children and multi-dimensional rows get keys of the form "<id>
					// <start> <end>".
					lastVisibleId += " " + ((WSignalsTableMultiBitChildSignal)signalsTableSignal).getStartIndex() + " " + ((WSignalsTableMultiBitChildSignal)signalsTableSignal).getEndIndex();
				} else if(signalsTableSignal instanceof WSignalsTableMultiDimensionalSignal) {
					lastVisibleId += " " + ((WSignalsTableMultiDimensionalSignal)signalsTableSignal).getStartIndex() + " " + ((WSignalsTableMultiDimensionalSignal)signalsTableSignal).getEndIndex();
				}
				
				currentSignals.add(lastVisibleId);
				waveY += waveHeight;
			}
		}
		
		// ids have the form "<signal id>[ <index>[ <end index>]]"
		Map<String, TreeMap<Long, String>> signalValuesByTime = currentSignals.parallelStream().collect(Collectors.toConcurrentMap(id -> id, id -> {
			// Splitting the key gives back the base id and any indices. The base id's bit width,
			// not the row type, picks the computation: width "1" gives single-bit values;
			// otherwise three tokens give a slice, two tokens one bit of the vector, and one token
			// the whole vector. For example, "<id> 7 4" calls computeMultiBitChildSignal with 7
			// and 4.
			String[] signalIdAndIndex = id.trim().split(" ");
			String signalId = signalIdAndIndex[0];
			DVTVCDSignalWrapper signalWrapper = signalsByID.get(signalId);
			if(signalWrapper.getBitWidth().equals("1")) {
				return computeSingleBitSignalValuesByTime(signalWrapper, lowestVisibleTime, highestVisibleTime, timeUnitsSizeOnScreen);
			} else {
				if(signalIdAndIndex.length > 1) {
					if(signalIdAndIndex.length > 2) {
						return computeMultiBitChildSignal(signalWrapper, lowestVisibleTime, highestVisibleTime, timeUnitsSizeOnScreen, Integer.parseInt(signalIdAndIndex[1]), Integer.parseInt(signalIdAndIndex[2]));
					} else {
						return computeSingleBitChildSignal(signalWrapper, lowestVisibleTime, highestVisibleTime, timeUnitsSizeOnScreen, Integer.parseInt(signalIdAndIndex[1]));
					}
				} else {
					return computeMultiBitSignalValuesByTime(signalWrapper, lowestVisibleTime, highestVisibleTime, timeUnitsSizeOnScreen);
				}
			}
		}));

		// build waves using computed value changes
		waveY = wavesStartY;
		// The second pass must build exactly the keys of the first pass, or signalValuesByTime.get
		// finds no values for a row, so any change to the key logic has to be made in both loops.
		for(TreePath nodeTreePath: viewContent) {
			if(waveY > wavesEndY) {
				break;
			}
			if(nodeTreePath == null){
				continue;
			}
			Object nodeElement = nodeTreePath.getElement();
			if(!(nodeElement instanceof WSignalsTableElement)){
				continue;
			}

			WSignalsTableElement signalsTableElement = (WSignalsTableElement) nodeElement;
			int waveHeight = DVTVCDUtils.getInstance().getTreeItemHeight(lazyTree);
			if(signalsTableElement instanceof WSignalsTableGroup || signalsTableElement instanceof WSignalsTableSeparator){
				waves.add(computeWDWave(wavesStartX, waveY, wavesLength, waveHeight, signalsTableElement));
				waveY += waveHeight;
			} else if(signalsTableElement instanceof WSignalsTableSignal){
				WSignalsTableSignal signalsTableSignal = (WSignalsTableSignal) signalsTableElement;
				// Stores the row's height and y on the table element itself.
				signalsTableSignal.setWaveHeight(waveHeight);
				signalsTableSignal.setWaveY(waveY);
				
				if(firstVisibleId == null) {
					firstVisibleId = signalsTableSignal.getVcdId();
				}
				lastVisibleId = signalsTableSignal.getVcdId();
				DVTVCDSignalWrapper signalWrapper = signalsByID.get(lastVisibleId);

				if(signalWrapper instanceof DVTVCDNetArrayWrapper && signalsTableSignal instanceof WSignalsTableSingleBitChildSignal) {
					DVTVCDNetArrayWrapper netArrayWrapper = (DVTVCDNetArrayWrapper) signalWrapper;
					DVTVCDSignalWrapper childSignalWrapper = netArrayWrapper.getChildSignal(((WSignalsTableSingleBitChildSignal)signalsTableSignal).getIndex());
					if(childSignalWrapper != null) {
						lastVisibleId = childSignalWrapper.getVarID();
					} else {
						lastVisibleId += " " + ((WSignalsTableSingleBitChildSignal)signalsTableSignal).getIndex();
					}
				} else if(signalsTableSignal instanceof WSignalsTableSingleBitChildSignal) {
					lastVisibleId += " " + ((WSignalsTableSingleBitChildSignal)signalsTableSignal).getIndex();
				} else if(signalsTableSignal instanceof WSignalsTableMultiBitChildSignal) {
					lastVisibleId += " " + ((WSignalsTableMultiBitChildSignal)signalsTableSignal).getStartIndex() + " " + ((WSignalsTableMultiBitChildSignal)signalsTableSignal).getEndIndex();
				} else if(signalsTableSignal instanceof WSignalsTableMultiDimensionalSignal) {
					lastVisibleId += " " + ((WSignalsTableMultiDimensionalSignal)signalsTableSignal).getStartIndex() + " " + ((WSignalsTableMultiDimensionalSignal)signalsTableSignal).getEndIndex();
				}
				
				// Rows of other signal types add no wave but still advance y below.
				if(signalsTableSignal instanceof WSignalsTableSingleBitSignal) {
					waves.add(computeSingleBitWave(wavesStartX, waveY, wavesLength, waveHeight, (WSignalsTableSingleBitSignal)signalsTableSignal,  viewport, signalValuesByTime.get(lastVisibleId)));
				} else if(signalsTableSignal instanceof WSignalsTableMultiDimensionalSignal) {
					waves.add(computeMultiBitWave(wavesStartX, waveY, wavesLength, waveHeight, (WSignalsTableMultiBitSignal)signalsTableSignal, viewport, signalValuesByTime.get(lastVisibleId)));
				} else if(signalsTableSignal instanceof WSignalsTableMultiBitSignal) {
					waves.add(computeMultiBitWave(wavesStartX, waveY, wavesLength, waveHeight, (WSignalsTableMultiBitSignal)signalsTableSignal, viewport, signalValuesByTime.get(lastVisibleId)));
				}

				waveY += waveHeight;
			}			
		}
		
		// Only an FST provider is told which signals are visible; for other providers the waves
		// are returned as they are.
		if(provider instanceof FSTReader) {
			FSTReader fstReader = (FSTReader) canvas.getProvider();
			// If no refresh is pending and every current key was already visible, the reader
			// already covers these rows, so nothing is scheduled.
			if(!fstReader.needsRefresh()) {
				if((visibleSignals.containsAll(currentSignals))) {
					return waves;
				}
			} else {
				// A pending refresh forces the reload below, and the flag is cleared here.
				fstReader.setRefresh(false);
			}
			
			// The current keys are kept so that the next call can compare against them.
			visibleSignals = currentSignals;
			String startId = firstVisibleId;
			// No signal row was reached, so there is no id range to send.
			if(lastVisibleId == null) {
				return waves;
			}
			// The end id is the base id of the last key, with any index suffix removed.
			String endId = lastVisibleId.trim().split(" ")[0];
			Runnable task = () -> {
				// Setting the bounds, re-rendering and updating the table values all run while
				// holding the provider's monitor.
				synchronized (provider) {
					fstReader.setBounds(startId, endId, signalsTableView.getAllSignalsTableTreePaths());
					viewport.getCanvas().getRenderer().renderOnFstRead();
					WCursor primaryCursor = viewport.getPrimaryCursor();
					// Table values are updated only when a primary cursor exists at a non-negative
					// time.
					if(primaryCursor != null && primaryCursor.getTime() >= 0) {
						viewport.updateTableValues();
					}
				}
			};
			latestOnlyScheduler.submit(task);
		}
		
		return waves;
	}	
}
