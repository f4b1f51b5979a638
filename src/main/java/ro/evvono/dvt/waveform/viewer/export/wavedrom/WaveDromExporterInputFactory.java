/*
 * Builds the WaveDrom exporter input from one of three sources: a design editor and a cursor
 * offset, a design element path plus its project, or the rows picked in the waveform viewer's
 * signals table. The editor route resolves an element path and then follows the element path
 * route. Both the element path route and the table route take the export time window from the
 * viewport cursors. They then turn each signal's value changes inside that window into wrappers
 * and index those wrappers by change time. Failures the user should see are thrown as
 * WaveDromExporterException with text from WaveDromExporterInputFactoryError, while other missing
 * prerequisites make the methods return null.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import static ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind.VLOG_INSTANCE;
import static ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind.VLOG_INTERFACE;
import static ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind.VLOG_MODULE;
import static ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveDromExporterInputFactoryError.DESIGN_SCOPE_NOT_FOUND;
import static ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveDromExporterInputFactoryError.MISSING_WAVEFORM_VIEWER_PROJECT_ASSOCIATION;
import static ro.evvono.dvt.waveform.viewer.export.wavedrom.WaveDromExporterInputFactoryError.NO_DESIGN_SCOPE_UNDER_CURSOR;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * Holds only static methods, which keep no state between calls.
 */
class WaveDromExporterInputFactory
{
	// Cursor time reported when the cursor is not placed
	private static final long NO_TIME = -100L;

	/**
	 * Private so the factory cannot be instantiated.
	 */
	private
	WaveDromExporterInputFactory()
	{
		
	}
	
	/**
	 * Returns null when the editor is not a breadcrumb host, has no project, or yields no element
	 * path, and throws when the element under the cursor is not a design scope.
	 */
	public static WaveDromExporterInput
	createInputFromEditor(IRfNamedElementAndScope elementAndScope,
						  ITextEditor textEditor,
						  int cursorPositionOffset)
					    throws Exception
	{
		// The breadcrumb host is what supplies the project and takes part in resolving the element
		// path, so other editors are skipped.
		if (!(textEditor instanceof IDVTBreadcrumbHost)) { return null; }

		IDVTBreadcrumbHost inputDesignEditor = (IDVTBreadcrumbHost) textEditor;

		IProject inputProject = inputDesignEditor.getProject();
		if (inputProject == null) { return null; }

		IRfNamedElement inputRfNamedElement = elementAndScope.getIRfNamedElement();

		// Checked before resolving the path, so the user gets a specific message rather than a
		// silent null.
		if (!isValidDesignScope(inputRfNamedElement))
		{
			throw new WaveDromExporterException(NO_DESIGN_SCOPE_UNDER_CURSOR.getMessage());
		}

		ElementPath inputElementPath =
			DVTWaveViewIDEFactory.getInstance()
								 .getSignalElementPathInEditor(elementAndScope,
															   inputDesignEditor,
															   cursorPositionOffset);

		if (inputElementPath == null || inputElementPath.isEmpty()) { return null; }

		return createInputFromElementPath(inputElementPath, inputProject);
	}

	/**
	 * Accepts any instance element, and a design element only when its kind is a module, interface
	 * or instance; every other element, including null, is rejected.
	 */
	private static boolean
	isValidDesignScope(IRfNamedElement inputRfNamedElement)
	{
		if (inputRfNamedElement instanceof IRfInstanceElement)
		{
			return true;
		}

		if (inputRfNamedElement instanceof IRfDesignElement)
		{
			ElementKind kind = ((IRfDesignElement) inputRfNamedElement).getKind();

			if (kind != VLOG_MODULE && kind != VLOG_INTERFACE && kind != VLOG_INSTANCE)
			{
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Steps run in this order: find the wave editor bound to the project, get its canvas, take the
	 * export window, get the parser, look up the scope, gather its signals, load them into the
	 * model, then build the input.
	 */
	public static WaveDromExporterInput
	createInputFromElementPath(ElementPath inputElementPath,
							   IProject inputProject)
						 throws Exception
	{
		if (inputElementPath == null) { return null; }

		if (inputProject == null) { return null; }

		WaveDiagramEditor inputWaveEditor =
			DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(inputProject);

		// Thrown rather than returning null, so the message naming the project reaches the user
		// through handleException.
		if (inputWaveEditor == null) {
			throw new WaveDromExporterException(MISSING_WAVEFORM_VIEWER_PROJECT_ASSOCIATION.getMessage(inputProject.getName()));
		}

		Canvas inputWaveEditorCanvas = inputWaveEditor.getCanvas();

		// Only a WCanvas exposes the viewport and the cursors that the export window is read from.
		if (!(inputWaveEditorCanvas instanceof WCanvas)) { return null; }

		WCanvas inputWCanvas = (WCanvas) inputWaveEditorCanvas;

		EnumMap<ExportTimeInterval, Long>
			exportTimeInterval = getExportTimeInterval(inputWCanvas);

		if (exportTimeInterval == null) { return null; }

		DVTVCDParser inputWaveEditorParser = inputWaveEditor.getParser();
		if (inputWaveEditorParser == null) { return null; }

		DVTWaveHierarchicalScopeInfo inputWHierarchicalScopeInfo =
			DVTWaveViewIDEFactory.getInstance()
								 .getWaveformViewerScopeInfo(inputElementPath,
															 inputWaveEditorParser);

		if (inputWHierarchicalScopeInfo == null) {
			// The scope path is shown joined with "/" in the message.
			throw new WaveDromExporterException(DESIGN_SCOPE_NOT_FOUND.getMessage(inputElementPath.toString("/")));
		}

		TreeMap<String, DVTVCDSignalWrapper> signalWrappersByName =
			inputWHierarchicalScopeInfo.getSignalWrappersByName();

		if (signalWrappersByName == null || signalWrappersByName.isEmpty()) { return null; }

		Set<String> inputSignalIds = new HashSet<>();
		List<DVTVCDSignalWrapper> inputSignalWrappers = new ArrayList<>();

		Set<Entry<String, DVTVCDSignalWrapper>>
			signalWrapperEntries = signalWrappersByName.entrySet();

		// Iterates the TreeMap in ascending name order, so the exported signals come out sorted by
		// name.
		for (Entry<String, DVTVCDSignalWrapper> signalWrapperEntry : signalWrapperEntries)
		{
			DVTVCDSignalWrapper signalWrapper = signalWrapperEntry.getValue();
			if (signalWrapper == null)
			{
				continue;
			}

			// Wrappers flagged as children of a net array are left out of the export.
			if (signalWrapper.isChildOfNetArray())
			{
				continue;
			}

			String signalId = signalWrapper.getVarID();
			if (signalId == null) { continue; }

			inputSignalWrappers.add(signalWrapper);
			// The set removes duplicate IDs before they are handed to the parser, while the list
			// keeps every wrapper that passed the checks.
			inputSignalIds.add(signalId);
		}

		// Runs before createSignalsOnlyInput, which reads each signal's values through the canvas
		// provider.
		inputWaveEditorParser.addSignalsToModel(inputSignalIds);

		WViewport inputWViewport = inputWCanvas.getViewport();

		// The viewport's source file name is passed as the export title.
		return createSignalsOnlyInput(inputWCanvas, inputSignalWrappers,
								      exportTimeInterval.get(ExportTimeInterval.START_TIME),
								      exportTimeInterval.get(ExportTimeInterval.END_TIME),
								      DVTVCDUtils.getTimeUnit(inputWViewport),
								      DVTVCDUtils.getSourceFileName(inputWViewport));
	}

	/**
	 * Picks the window from the cursor state and returns null only when the canvas has no
	 * viewport.
	 */
	private static EnumMap<ExportTimeInterval, Long>
	getExportTimeInterval(WCanvas inputWCanvas)
	{
		WViewport inputWViewport = inputWCanvas.getViewport();
		if (inputWViewport == null)
		{
			return null;
		}

		WCursor wPrimaryCursor = inputWViewport.getPrimaryCursor();
		WCursor wSecondaryCursor = inputWViewport.getSecondaryCursor();

		long wPrimaryCursorTime = wPrimaryCursor.getTime();
		long wSecondaryCursorTime = wSecondaryCursor.getTime();

		EnumMap<ExportTimeInterval, Long>
			exportTimeInterval = new EnumMap<>(ExportTimeInterval.class);

		// Neither cursor is placed, so the visible range is exported, for example 0 to 1000 when
		// the view shows 0 to 1000.
		if (wPrimaryCursorTime == NO_TIME && wSecondaryCursorTime == NO_TIME)
		{
			exportTimeInterval.put(ExportTimeInterval.START_TIME, inputWViewport.getLowestVisibleTime());
			exportTimeInterval.put(ExportTimeInterval.END_TIME, inputWViewport.getHighestVisibleTime());

			return exportTimeInterval;
		}

		// Both cursors are placed, so the window spans them in either order; primary 500 and
		// secondary 200 give the window 200 to 500.
		if (wPrimaryCursorTime != NO_TIME && wSecondaryCursorTime != NO_TIME)
		{
			if (wPrimaryCursorTime != NO_TIME && wSecondaryCursorTime != NO_TIME)
			{
				long exportStartTime =
					wPrimaryCursorTime < wSecondaryCursorTime ?
						wPrimaryCursorTime : wSecondaryCursorTime;
				long exportEndTime =
					wPrimaryCursorTime > wSecondaryCursorTime ?
						wPrimaryCursorTime : wSecondaryCursorTime;

				exportTimeInterval.put(ExportTimeInterval.START_TIME, exportStartTime);
				exportTimeInterval.put(ExportTimeInterval.END_TIME, exportEndTime);

				return exportTimeInterval;
			}
			else
			{
				return null;
			}
		}

		// Exactly one cursor is placed, so the window runs between the lowest visible time and
		// that cursor; lowest visible time 100 with cursor 350 gives 100 to 350, and cursor 50
		// gives 50 to 100.
		long wLowestVisibleTime = inputWViewport.getLowestVisibleTime();
		long wCursorTime = wPrimaryCursorTime != NO_TIME ?
						 wPrimaryCursorTime : wSecondaryCursorTime;
		long exportStartTime =
			wLowestVisibleTime < wCursorTime ?
				wLowestVisibleTime : wCursorTime;
		long exportEndTime =
			wLowestVisibleTime > wCursorTime ?
				wLowestVisibleTime : wCursorTime;

		exportTimeInterval.put(ExportTimeInterval.START_TIME, exportStartTime);
		exportTimeInterval.put(ExportTimeInterval.END_TIME, exportEndTime);

		return exportTimeInterval;
	}

	/**
	 * Builds a flat input with no groups or separators, taking the signals in list order.
	 */
	private static WaveDromExporterInput
	createSignalsOnlyInput(WCanvas inputWCanvas,
						   List<DVTVCDSignalWrapper> inputSignalWrappers,
						   Long exportStartTime, Long exportEndTime,
						   String exportTimeUnit, String exportTitle)
	{
		DVTVCDParser inputVCDParser = inputWCanvas.getProvider();
		if (inputVCDParser == null) { return null; }

		List<WaveDromElementWrapper> wdElements = new ArrayList<>();
		// Maps each change time, in ascending order, to the set of signals that have a value entry
		// at that time.
		TreeMap<Long, Set<WaveDromSignalWrapper>> wdsByTimeChange = new TreeMap<>();

		int wdId = 0;
		for (DVTVCDSignalWrapper signalWrapper : inputSignalWrappers)
		{
			TreeMap<Long, String>
				signalValuesByTime =
					DVTVCDUtils.computeSignalValuesByTime(inputVCDParser,
														  signalWrapper,
														  null,
														  exportStartTime,
														  exportEndTime);

			// Signals with no values inside the window are skipped before an ID is taken, so IDs
			// count up from 0 over the remaining signals.
			if (signalValuesByTime == null || signalValuesByTime.isEmpty())
			{
				continue;
			}

			WaveDromSignalWrapper
				wdSignal = WaveDromElementWrapperFactory.createWaveDromSignalWrapper(wdId++,
												   signalWrapper,
												   signalValuesByTime);
			// The ID was already taken here, so a null wrapper leaves a gap in the numbering.
			if (wdSignal == null)
			{
				continue;
			}

			wdElements.add(wdSignal);

			Set<Entry<Long, String>> wSignalValuesByTimeEntries =
				signalValuesByTime.entrySet();

			// Registers this signal under each time at which it has a value; for example, changes
			// at 10 and 30 add it to the sets for 10 and 30.
			for (Entry<Long, String> wSignalValueByTimeEntry : wSignalValuesByTimeEntries)
			{
				Long timeChange = wSignalValueByTimeEntry.getKey();

				Set<WaveDromSignalWrapper>
					wdTimeChangeSignals = wdsByTimeChange.get(timeChange);

				if (wdTimeChangeSignals == null)
				{
					wdTimeChangeSignals = new HashSet<>();
					wdsByTimeChange.put(timeChange, wdTimeChangeSignals);
				}

				wdTimeChangeSignals.add(wdSignal);
			}
		}

		return new WaveDromExporterInput(wdElements, wdsByTimeChange,
										 exportStartTime, exportEndTime,
										 exportTimeUnit, exportTitle);
	}

	/**
	 * Table rows are processed in the given order, and each group row opens a group that collects
	 * the rows after it; returns null when the canvas, viewport, parser or model is missing, when
	 * the model has no signals, or when there is no export window.
	 */
	public static WaveDromExporterInput
	createInputFromSignalsTableElements(List<WSignalsTableElement> inputWSTableElements,
										WCanvas inputWCanvas)
	{
		if (inputWCanvas == null) { return null; }

		WViewport inputWViewport = inputWCanvas.getViewport();
		if (inputWViewport == null) { return null; }

		DVTVCDParser inputWVCDParser = inputWCanvas.getProvider();
		if (inputWVCDParser == null) { return null; }

		DVTVCDModel inputWVCDModel = inputWVCDParser.getVcdModel();
		if (inputWVCDModel == null) { return null; }

		LinkedHashMap<String, DVTVCDSignalWrapper>
			signalsByModelId = inputWVCDModel.getSignalsByModelId();
		if (signalsByModelId == null || signalsByModelId.isEmpty()) { return null; }

		EnumMap<ExportTimeInterval, Long>
			exportTimeInterval = getExportTimeInterval(inputWCanvas);

		if (exportTimeInterval == null) { return null; }

		Long exportStartTime = exportTimeInterval.get(ExportTimeInterval.START_TIME);
		Long exportEndTime = exportTimeInterval.get(ExportTimeInterval.END_TIME);

		List<WaveDromElementWrapper> wdElements = new ArrayList<>();
		TreeMap<Long, Set<WaveDromSignalWrapper>> wdsByTimeChange = new TreeMap<>();

		// The group currently open, which later signals and nested separators are attached to.
		WaveDromGroupWrapper wdGroupElement = null;
		int wdId = 0;

		for (WSignalsTableElement inputWSTableElement : inputWSTableElements)
		{
			if (inputWSTableElement == null) { continue; }

			WaveDromElementWrapper wdElement =
				WaveDromElementWrapperFactory.createWaveDromElementWrapper(wdId++,
											 inputWSTableElement,
											 exportStartTime,
											 exportEndTime,
											 inputWCanvas, 
											 signalsByModelId);

			if (wdElement == null) { continue; }

			// A new group is added at the top level and replaces the open group, which implicitly
			// closes the previous one.
			if (wdElement instanceof WaveDromGroupWrapper)
			{
				wdGroupElement = (WaveDromGroupWrapper) wdElement;
				wdElements.add(wdGroupElement);
			}
			else if (wdElement instanceof WaveDromSeparatorWrapper)
			{
				WaveDromSeparatorWrapper wdSepElement =
					(WaveDromSeparatorWrapper) wdElement;

				// A separator that comes before any group goes to the top level.
				if (wdGroupElement == null)
				{
					wdElements.add(wdSepElement);
					continue;
				}

				TreePath elementTreePath = inputWSTableElement.getTreePath();
				if (elementTreePath == null)
				{
					continue;
				}

				String[] elementTreePathSegments = elementTreePath.getSegments();

				// While a group is open, a separator whose tree path is null or empty is dropped.
				if (elementTreePathSegments == null || elementTreePathSegments.length == 0)
				{
					continue;
				}

				// A separator with a one-segment tree path sits at the top level, so it closes the
				// open group and is added beside it.
				if (elementTreePathSegments.length == 1)
				{
					wdGroupElement = null;
					wdElements.add(wdSepElement);
					continue;
				}

				// A separator with a deeper tree path is nested inside the open group.
				wdGroupElement.addChildElement(wdSepElement);
			}
			else
			{
				// Signals and other elements outside a group are not exported.
				if (wdGroupElement == null) { continue; }

				wdGroupElement.addChildElement(wdElement);

				// Only signals placed in a group are indexed by change time, using the value
				// changes the element factory computed for them.
				if (wdElement instanceof WaveDromSignalWrapper)
				{
					WaveDromSignalWrapper wdSignal = (WaveDromSignalWrapper) wdElement;

					TreeMap<Long, String> valueModifsByTime = wdSignal.getValueModifsByTime();

					if (valueModifsByTime == null || valueModifsByTime.isEmpty())
					{
						continue;
					}

					Set<Entry<Long, String>> valueModifEntries = valueModifsByTime.entrySet();

					for (Entry<Long, String> valueModifEntry : valueModifEntries)
					{
						Long timeChange = valueModifEntry.getKey();

						Set<WaveDromSignalWrapper>
							wdTimeChangeSignals = wdsByTimeChange.get(timeChange);

						if (wdTimeChangeSignals == null)
						{
							wdTimeChangeSignals = new HashSet<>();
							wdsByTimeChange.put(timeChange, wdTimeChangeSignals);
						}

						wdTimeChangeSignals.add(wdSignal);
					}
				}
			}
		}

		return new WaveDromExporterInput(wdElements, wdsByTimeChange,
										 exportStartTime, exportEndTime,
										 DVTVCDUtils.getTimeUnit(inputWViewport),
										 DVTVCDUtils.getSourceFileName(inputWViewport));
	}

	/**
	 * Keys of the map that getExportTimeInterval returns.
	 */
	private enum ExportTimeInterval
	{
		START_TIME,
		END_TIME
	}
}
