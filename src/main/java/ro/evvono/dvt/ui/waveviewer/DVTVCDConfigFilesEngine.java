/*
 * Saves and restores the waveform viewer's state as JSON .wcfg files: the visible time window,
 * both cursor times, the markers, and the tree of signal table entries with their colors, radix
 * and children. Export first copies the viewport state on the caller's thread, then a background
 * Job builds the JSON and writes the file. Import reads a file chosen in a dialog, and a
 * background Job rebuilds the entries while holding the editor's parser swap lock. Signals are
 * matched to the loaded dump by design path or, in an empty viewer, rebuilt from the stored path
 * text alone. The stored dump paths also let callers find which wave file a config belongs to.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditorCommon;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WMarker;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Single-value enum used as a singleton with no instance fields, so every method works only on its
 * arguments and INSTANCE can be used from both the UI thread and the Jobs it schedules.
 */
public enum DVTVCDConfigFilesEngine {
	INSTANCE;

	private static final String EXPORT_CURRENT_CONFIG_ERROR = "Export Current Config Error";
	private static final String NO_CONFIG_TO_EXPORT = "No valid configuration found!\nCurrent waveform viewer configuration is empty!";

	private static final String IMPORT_CONFIG_ERROR = "Import Config Error";
	private static final String CONFIG_NOT_FOUND = "Selected config file not found!";

	/**
	 * Prefix of the error that is logged, followed by the element name, when a top-level element
	 * matches none of the known kinds during export and is left out of the file.
	 */
	private static final String UNKOWN_SIGNALS_TABLE_ELEMENT_TYPE = "Unkown signals table element type ";

	/**
	 * Export current configuration of the wave diagram editor.
	 * 
	 * @param viewport
	 */
	public void exportCurrentConfig(WViewport viewport) {
		TreeSet<WSignalsTableElement> signalsTableElements = viewport.getSignalsTableElements();

		// Display.getCurrent is only non-null on the UI thread, so this method must be called from
		// there; the same shell parents both the error dialog and the file dialog.
		Shell activeShell = Display.getCurrent().getActiveShell();
		// With an absent or empty table there is nothing to save, so the user gets an error dialog
		// and no file dialog is opened.
		if (signalsTableElements == null || signalsTableElements.isEmpty()) {
			MessageDialog.openError(activeShell, DVTVCDConfigFilesEngine.EXPORT_CURRENT_CONFIG_ERROR,
					DVTVCDConfigFilesEngine.NO_CONFIG_TO_EXPORT);
			return;
		}

		// SWT.SAVE makes this a save dialog; cancelling it returns null, which the check below
		// turns into a silent return.
		FileDialog cfgFileDialog = new FileDialog(activeShell, SWT.SAVE);
		cfgFileDialog.setText("Export Current Config");
		cfgFileDialog.setFilterExtensions(new String[] { "*.wcfg" });
		cfgFileDialog.setFilterIndex(0);
		cfgFileDialog.setFilterPath(DVTVCDUtils.getWaveFileDirectory(viewport));
		String cfgFilePath = cfgFileDialog.open();

		if (cfgFilePath == null || cfgFilePath.isEmpty())
			return;

		// Both dump paths are stored so that a later import or extractFilePathFromConfig can
		// locate the wave file; a null path is simply left out of the JSON.
		String vcdFilePath = DVTVCDUtils.getVcdFilePath(viewport);
		String dstFilePath = DVTVCDUtils.getDstFilePath(viewport);
		serializeDiagramState(viewport, cfgFilePath, vcdFilePath, dstFilePath);
	}

	/**
	 * Export default configuration of the wave diagram editor.
	 * 
	 * @param viewport
	 */
	public void exportDefaultConfig(WViewport viewport) {
		String vcdFilePath = DVTVCDUtils.getVcdFilePath(viewport);
		String dstFilePath = DVTVCDUtils.getDstFilePath(viewport);
		// The VCD path is preferred, and the DST path is used when it is null, empty or the
		// placeholder text "missing source"; both original paths are still written into the file.
		String validFilePath = vcdFilePath;
		if (validFilePath == null || validFilePath.isEmpty() || "missing source".equals(validFilePath))
			validFilePath = dstFilePath;

		if (validFilePath == null || validFilePath.isEmpty())
			return;
		
		WCanvas canvas = viewport.getCanvas();
		if (canvas == null)
			return;
		
		DVTVCDParser parser = canvas.getProvider();
		if (parser == null)
			return;
		
		// An empty viewer has no dump file to sit next to, so its default path comes from the
		// project; otherwise the path is built beside the dump file by getDefaultConfigFilePath.
		String defaultConfigFilePath;
		if (EmptyWaveformViewerUtils.isEmptyWaveformViewer(viewport)) 
			defaultConfigFilePath = EmptyWaveformViewerUtils.createDefaultConfigPath(parser.getProject());
		else
			defaultConfigFilePath = getDefaultConfigFilePath(validFilePath);
		
		if (defaultConfigFilePath == null || defaultConfigFilePath.isEmpty())
			return;
		
		// The parser records the default path before the write is scheduled, so the path is
		// recorded even if the background write later fails.
		parser.setConfigFilePath(defaultConfigFilePath);
		serializeDiagramState(viewport, defaultConfigFilePath, vcdFilePath, dstFilePath);
	}

	/**
	 * Serializes the current diagram state of the viewport.
	 * 
	 * @param viewport
	 */
	public void serializeDiagramState(WViewport viewport, final String cfgFilePath, final String vcdFilePath,
			final String dstFilePath) {

		// Every value is captured here on the caller's thread, and the cursors, markers and table
		// entries are copied through their copy constructors and the elements factory, so the Job
		// serializes a snapshot and later edits in the viewer cannot change what is written.
		final long lowestVisibleTime = viewport.getLowestVisibleTime();
		final long highestVisibleTime = viewport.getHighestVisibleTime();
		final WCursor primaryCursorCopy = new WCursor(viewport.getPrimaryCursor());
		final WCursor secondaryCursorCopy = new WCursor(viewport.getSecondaryCursor());

		List<WMarker> markers = viewport.getMarkers();
		final List<WMarker> markersCopy = new ArrayList<>();
		for (WMarker marker : markers)
			markersCopy.add(new WMarker(marker));

		TreeSet<WSignalsTableElement> signalsTableElements = viewport.getSignalsTableElements();
		// ELEMENTS_COMPARATOR fixes the iteration order of the copy, and that order becomes the
		// order of the JSON "elements" array.
		final TreeSet<WSignalsTableElement> signalsTableElementsCopy = new TreeSet<>(
				WSignalsTableElement.ELEMENTS_COMPARATOR);
		WSignalsTableElementsFactory elementsFactory = WSignalsTableElementsFactory.INSTANCE;
		for (WSignalsTableElement element : signalsTableElements) {
			signalsTableElementsCopy.add(elementsFactory.createCopyOf(element));
		}

		// Runs off the UI thread. Every exception is logged and the Job still reports OK, so a
		// failed export shows only in the log.
		new Job("Exporting current configuration") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					JSONObject root = new JSONObject();

					if (vcdFilePath != null)
						root.put("vcdPath", vcdFilePath);
					if (dstFilePath != null)
						root.put("dstPath", dstFilePath);

					root.put("lowestVisibleTime", lowestVisibleTime);
					root.put("highestVisibleTime", highestVisibleTime);
					root.put("primaryCursorTime", primaryCursorCopy.getTime());
					root.put("secondaryCursorTime", secondaryCursorCopy.getTime());

					List<JSONObject> markersJson = new ArrayList<>();
					for (WMarker marker : markersCopy) {
						JSONObject markerJson = new JSONObject();
						markerJson.put("markerLabel", marker.getLabel());
						markerJson.put("markerTime", marker.getTime());
						markersJson.add(markerJson);
					}
					root.put("markers", markersJson);
					root.put("elements", signalsTableElementsToJSONArray(signalsTableElementsCopy));

					File file = new File(cfgFilePath);
					// The JSON is written indented by two spaces through java.io, outside the
					// Eclipse resource API, which is why the workspace is refreshed afterwards.
					DVTFileUtils.getInstance().writeStringToFile(file, root.toString(2), false);

					IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
					if (workspaceRoot == null) 
						return Status.OK_STATUS;
					
					// getFileForLocation yields null for a location outside every project, and
					// then no refresh is made; DEPTH_ZERO refreshes only this one file so the
					// workspace sees its new contents.
					IFile configFile = workspaceRoot.getFileForLocation(new Path(cfgFilePath));
					try {
						if (configFile != null)
							configFile.refreshLocal(IResource.DEPTH_ZERO, null);
					} catch (CoreException e) {
						// A refresh failure is logged on its own and does not affect the file
						// already written.
						DVTLogger.INSTANCE.logError(e);
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}

				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Top-level entries of an unknown kind are logged and skipped, so the array can be shorter
	 * than the set.
	 */
	private JSONArray signalsTableElementsToJSONArray(TreeSet<WSignalsTableElement> signalsTableElements)
			throws JSONException {
		JSONArray elementsJsonArray = new JSONArray();
		Iterator<WSignalsTableElement> elementsIterator = signalsTableElements.iterator();

		while (elementsIterator.hasNext()) {
			WSignalsTableElement element = elementsIterator.next();
			JSONObject elementJson = signalsTableElementToJSONObject(element);
			if (elementJson == null) {
				DVTLogger.INSTANCE.logError(UNKOWN_SIGNALS_TABLE_ELEMENT_TYPE + element.getName());
				continue;
			}

			elementsJsonArray.put(elementJson);
		}

		return elementsJsonArray;
	}

	/**
	 * Dispatches on the runtime class, testing groups first, then separators, then signals; it
	 * returns null for any other kind and for a signal that is neither single-bit nor multi-bit.
	 */
	private JSONObject signalsTableElementToJSONObject(WSignalsTableElement element) throws JSONException {

		if (element instanceof WSignalsTableGroup) {
			return groupToJSONObject((WSignalsTableGroup) element);
		} else if (element instanceof WSignalsTableSeparator) {
			return separatorToJSONObject((WSignalsTableSeparator) element);
		} else if (element instanceof WSignalsTableSignal) {
			return signalToJSONObject((WSignalsTableSignal) element);
		}

		return null;
	}

	/**
	 * Colors are written as "r, g, b" text, or as the literal "default" when unset, and the import
	 * readers accept both forms.
	 */
	private JSONObject groupToJSONObject(WSignalsTableGroup group) throws JSONException {
		JSONObject groupJson = new JSONObject();

		groupJson.put("elementName", group.getName());
		groupJson.put("elementType", "group");
		groupJson.put("backgroundColor",
				group.getBackgroundColor() != null ? rgbToString(group.getBackgroundColor()) : "default");

		TreeSet<WSignalsTableElement> childElements = group.getChildElements();
		groupJson.put("children", childElementsToJSONArray(childElements));

		return groupJson;
	}

	/**
	 * Children are converted without the filtering and logging done for top-level entries; on
	 * import, array items that are not JSON objects are skipped.
	 */
	private JSONArray childElementsToJSONArray(TreeSet<WSignalsTableElement> childElements) throws JSONException {
		JSONArray childElementsJsonArray = new JSONArray();
		Iterator<WSignalsTableElement> iterator = childElements.iterator();

		while (iterator.hasNext()) {
			WSignalsTableElement childElement = iterator.next();
			childElementsJsonArray.put(signalsTableElementToJSONObject(childElement));
		}

		return childElementsJsonArray;
	}

	private JSONObject separatorToJSONObject(WSignalsTableSeparator separator) throws JSONException {
		JSONObject separatorJson = new JSONObject();

		separatorJson.put("elementName", separator.getName());
		separatorJson.put("elementType", "separator");
		separatorJson.put("backgroundColor",
				separator.getBackgroundColor() != null ? rgbToString(separator.getBackgroundColor())
						: "default");

		return separatorJson;
	}

	/**
	 * Single-bit is tested before multi-bit, so a subclass of either is serialized by that branch.
	 */
	private JSONObject signalToJSONObject(WSignalsTableSignal signal) throws JSONException {
		if (signal instanceof WSignalsTableSingleBitSignal)
			return singleBitSignalToJSONObject((WSignalsTableSingleBitSignal) signal);
		else if (signal instanceof WSignalsTableMultiBitSignal)
			return multiBitSignalToJSONObject((WSignalsTableMultiBitSignal) signal);

		return null;
	}

	private JSONObject singleBitSignalToJSONObject(WSignalsTableSingleBitSignal signal) throws JSONException {
		JSONObject signalJson = new JSONObject();

		signalJson.put("elementName", signal.getName());
		// elementDesignPath is the key used on import to find the signal in the dump model; the
		// path segments are joined with '/' to match the lookup map built there.
		signalJson.put("elementDesignPath", signal.getVcdPath().toString("/"));
		signalJson.put("waveColor",
				signal.getWaveColor() != null ? rgbToString(signal.getWaveColor()) : "default");
		signalJson.put("backgroundColor",
				signal.getBackgroundColor() != null ? rgbToString(signal.getBackgroundColor()) : "default");
		signalJson.put("type", signal.getType());
		// Single-bit entries always store width 1 and carry no radix, text color or children.
		signalJson.put("bitwidth", 1);

		// Child single-bit entries are tagged "sbc" and also store their bit index; plain ones are
		// tagged "sb".
		if (signal instanceof WSignalsTableSingleBitChildSignal) {
			signalJson.put("elementType", "sbc");
			signalJson.put("index", ((WSignalsTableSingleBitChildSignal) signal).getIndex());
		} else
			signalJson.put("elementType", "sb");

		return signalJson;
	}

	private JSONObject multiBitSignalToJSONObject(WSignalsTableMultiBitSignal signal) throws JSONException {
		JSONObject signalJson = new JSONObject();

		signalJson.put("elementName", signal.getName());
		signalJson.put("elementDesignPath", signal.getVcdPath().toString("/"));
		// The radix is stored exactly as getBase returns it, and import restores it only when it
		// reads back as a JSON string.
		signalJson.put("signalRadix", signal.getBase());

		signalJson.put("waveColor",
				signal.getWaveColor() != null ? rgbToString(signal.getWaveColor()) : "default");
		signalJson.put("textColor",
				signal.getTextColor() != null ? rgbToString(signal.getTextColor()) : "default");
		signalJson.put("backgroundColor",
				signal.getBackgroundColor() != null ? rgbToString(signal.getBackgroundColor()) : "default");
		signalJson.put("type", signal.getType());
		signalJson.put("bitwidth", signal.getBitWidth());
		signalJson.put("isBigEndian", signal.isBigEndian());

		// The order of the instanceof tests picks the tag: a multi-bit child becomes "mbc" with
		// its index range, then a struct becomes "str", then a multi-dimensional signal becomes
		// "md", and anything else "mb". On import "mb" and "mbc" have their own readers, while
		// "str", "md" and unknown tags all go to the struct reader.
		if (signal instanceof WSignalsTableMultiBitChildSignal) {
			signalJson.put("elementType", "mbc");
			signalJson.put("startIndex", signal.getStartIndex());
			signalJson.put("endIndex", signal.getEndIndex());
		} else if (signal instanceof WSignalsTableStructSignal)
			signalJson.put("elementType", "str");
		else if (signal instanceof WSignalsTableMultiDimensionalSignal)
			signalJson.put("elementType", "md");
		else
			signalJson.put("elementType", "mb");

		// Every multi-bit kind writes its children, which recurse back through
		// signalsTableElementToJSONObject.
		TreeSet<WSignalsTableElement> childElements = signal.getChildElements();
		signalJson.put("children", childElementsToJSONArray(childElements));

		return signalJson;
	}

	/**
	 * Produces comma-space separated text, e.g. RGB(255, 128, 0) becomes "255, 128, 0";
	 * stringToRgb splits on the commas and trims each part.
	 */
	private String rgbToString(RGB rgb) {
		if (rgb == null)
			return "";

		return new StringBuilder().append(rgb.red).append(",").append(" ").append(rgb.green).append(",").append(" ")
				.append(rgb.blue).toString();
	}

	/**
	 * Import config option for the current waveform viewer.
	 * 
	 * @param canvas
	 * @param signalsView
	 */
	public void importConfig(final WaveViewerSignalTableView signalsView, final WCanvas canvas) {
		// Must run on the UI thread for the same reason as export. The viewport is only used here
		// to choose the dialog's starting directory.
		Shell activeShell = Display.getCurrent().getActiveShell();
		FileDialog cfgFileDialog = new FileDialog(activeShell);
		WViewport viewport = canvas.getViewport();

		cfgFileDialog.setText("Import Config");
		cfgFileDialog.setFilterExtensions(new String[] { "*.wcfg" });
		cfgFileDialog.setFilterPath(DVTVCDUtils.getWaveFileDirectory(viewport));
		String cfgFilePath = cfgFileDialog.open();

		if (cfgFilePath == null || cfgFilePath.isEmpty())
			return;

		// An empty string from readFileContent is reported as a missing file. The text is not
		// parsed here; parsing happens inside the Job.
		String cfgJsonString = DVTFileUtils.getInstance().readFileContent(new File(cfgFilePath));

		if (cfgJsonString.isEmpty()) {
			MessageDialog.openError(activeShell, IMPORT_CONFIG_ERROR, CONFIG_NOT_FOUND);
			return;
		}

		// Without an editor there is no parser swap lock to hold, so the import stops without a
		// message.
		WaveDiagramEditor waveEditor = signalsView.getWaveEditor();
		if (waveEditor == null)
			return;

		loadConfig(waveEditor, canvas, cfgJsonString);
	}

	/**
	 * Loads configuration into the current waveform viewer.
	 * 
	 * @param waveEditor
	 * @param canvas
	 * @param configJsonString
	 */
	public void loadConfig(final WaveDiagramEditorCommon waveEditor, final WCanvas canvas,
			final String configJsonString) {

		// Schedules the Job and returns at once, so every change to the viewer happens on the
		// Job's thread.
		new Job("Importing configuration") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The editor's parser swap lock is held for the whole import. The viewport,
					// parser and project are read inside it, and if any of them is missing the Job
					// is cancelled.
					synchronized (waveEditor.getParserSwapSyncObject()) {
						DVTLogger.INSTANCE.logDebug("Waveform Viewer Import Config: Started");
						WViewport viewport = canvas.getViewport();
						if (viewport == null)
							return Status.CANCEL_STATUS;

						DVTVCDParser vcdParser = canvas.getProvider();
						if (vcdParser == null)
							return Status.CANCEL_STATUS;

						IProject project = vcdParser.getProject();
						if (project == null)
							return Status.CANCEL_STATUS;

						// Malformed text throws JSONException here, which reaches the catch below
						// and shows the "poorly formatted" dialog.
						JSONObject rootJson = new JSONObject(configJsonString);

						// An empty viewer has no dump model, so only the table entries are rebuilt
						// from their stored paths; the time window, cursors and markers in the
						// file are not applied.
						if (EmptyWaveformViewerUtils.isEmptyWaveformViewer(waveEditor)) {
							importSignalsTableElements(waveEditor, rootJson, viewport, null, project);
							DVTVCDUtils.refreshWaveViewer(canvas.getSignalsTableView(), canvas);
							return Status.OK_STATUS;
						}

						DVTVCDModel vcdModel = vcdParser.getVcdModel();

						if (vcdModel == null)
							// returning early if there is no vcd file parsed
							return Status.CANCEL_STATUS;

						deserializeElements(waveEditor, canvas, project, vcdModel, viewport, rootJson);
					}

					return Status.OK_STATUS;
				} catch (final Exception e) {
					// The Job is not on the UI thread, so the error dialog is posted with
					// asyncExec; the Job then falls through to CANCEL_STATUS.
					Display.getDefault().asyncExec(() -> {
						Shell activeShell = Display.getDefault().getActiveShell();
						MessageDialog.openError(activeShell, "Import Config",
								"Import failed due to poorly formated config file!");
					});
					DVTLogger.INSTANCE.logError(e);
				} finally {
					// Runs on every exit path, including the early cancels inside the lock.
					DVTLogger.INSTANCE.logDebug("Waveform Viewer Import Config: Finished");
				}

				return Status.CANCEL_STATUS;
			}
		}.schedule();
	}

	/**
	 * A missing "elements" key throws JSONException from get; a non-array value or an empty array
	 * leaves the table unchanged. vcdModel is null for an empty viewer, and there the empty-viewer
	 * flag keeps it unused.
	 */
	private void importSignalsTableElements(WaveDiagramEditorCommon editor, JSONObject rootJson, WViewport viewport,
			DVTVCDModel vcdModel, IProject project) throws Exception {
		Object object = rootJson.get("elements");
		if (!(object instanceof JSONArray))
			return;

		JSONArray elementsJson = (JSONArray) object;
		if (elementsJson.length() == 0)
			return;

		TreeSet<WSignalsTableElement> signalsTableElements = null;
		boolean isEmptyEditor = EmptyWaveformViewerUtils.isEmptyWaveformViewer(editor);
		signalsTableElements = deserializeSignalsTableElements(elementsJson, vcdModel, project, isEmptyEditor);
		if (signalsTableElements != null)
			viewport.importSignalsTableElements(signalsTableElements);
	}

	private void deserializeElements(WaveDiagramEditorCommon waveEditor, WCanvas canvas, IProject project,
			DVTVCDModel vcdModel, WViewport viewport, JSONObject rootJson) throws Exception {
		// Example: a stored window of 100..900 (delta 800) with a dump ending at 500 gives highest
		// 500 and lowest max(0, 500 - 800) = 0. A window that fits keeps its width, and one that
		// runs past the end slides left and is clipped at 0.
		long lowestVisibleTimeFromConfig = rootJson.getLong("lowestVisibleTime");
		long highestVisibleTimeFromConfig = rootJson.getLong("highestVisibleTime");
		long delta = highestVisibleTimeFromConfig - lowestVisibleTimeFromConfig;

		// the stored window may extend past the end of the dump file
		long highestVisibleTime = Math.min(highestVisibleTimeFromConfig, canvas.getProvider().getLastTimeFromVcd());

		long lowestVisibleTime = Math.max(0, highestVisibleTime - delta);

		// Cursor times are applied as stored, without clamping them to the dump length.
		long primaryCursorTime = rootJson.getLong("primaryCursorTime");
		long secondaryCursorTime = rootJson.getLong("secondaryCursorTime");

		// Markers are parsed before anything is changed, so a malformed marker entry throws before
		// the table or cursors are touched.
		List<WMarker> markers = deserializeMarkers(rootJson);
		if (markers == null)
			return;

		// Order of application: table entries, cursors, markers, visible window, and only then the
		// table values and the log viewer button are refreshed.
		importSignalsTableElements(waveEditor, rootJson, viewport, vcdModel, project);
		viewport.getPrimaryCursor().setFixedTime(primaryCursorTime, viewport);
		viewport.getSecondaryCursor().setFixedTime(secondaryCursorTime, viewport);
		viewport.importMarkers(markers);

		DVTVCDUtils.getInstance().restoreTimeOnImportConfig(lowestVisibleTime, highestVisibleTime, canvas);
		viewport.updateTableValues();
		DVTVCDUtils.getInstance().updateLogViewerActionButton(canvas);
	}

	/**
	 * Package-private reader for the "markers" array. A missing key throws; a non-array value or
	 * an empty array gives an immutable empty list; each entry needs a string label and a numeric
	 * time, or JSONException is thrown.
	 */
	List<WMarker> deserializeMarkers(JSONObject rootJson) throws JSONException {
		Object object = rootJson.get("markers");
		if (!(object instanceof JSONArray))
			return Collections.emptyList();

		JSONArray markersJson = (JSONArray) object;
		if (markersJson.length() == 0)
			return Collections.emptyList();

		List<WMarker> markers = new ArrayList<>();
		for (int i = 0; i < markersJson.length(); ++i) {
			JSONObject markerJson = markersJson.getJSONObject(i);
			String markerLabel = markerJson.getString("markerLabel");
			long markerTime = markerJson.getLong("markerTime");
			markers.add(new WMarker(markerLabel, markerTime));
		}

		return markers;
	}

	private TreeSet<WSignalsTableElement> deserializeSignalsTableElements(JSONArray elementsJson,
			DVTVCDModel vcdModel, IProject project, boolean isEmptyEditor) throws JSONException {
		// Filled only when a dump is loaded and left empty for an empty viewer, where no model
		// exists.
		Map<String, DVTVCDSignalWrapper> signalsByDesignPath = new HashMap<>();
		LinkedHashMap<String, DVTVCDSignalWrapper> signalsById = new LinkedHashMap<>();

		if (!isEmptyEditor) {
			// Each dump signal is keyed by its path joined with '/', matching how export writes
			// elementDesignPath; putIfAbsent keeps the first signal in the model's id order when
			// several ids share a path.
			signalsById = vcdModel.getSignalsByModelId();
			for (Map.Entry<String, DVTVCDSignalWrapper> signalById : signalsById.entrySet())
				signalsByDesignPath.putIfAbsent(signalById.getValue().getPath().toString("/"),
						signalById.getValue());
		}

		TreeSet<WSignalsTableElement> signalsTableElements = new TreeSet<>(WSignalsTableElement.ELEMENTS_COMPARATOR);
		// Top-level ids are the array positions, so an entry that fails to load leaves a gap in
		// the numbering, unlike group and signal children, whose ids count only the entries that
		// loaded.
		for (int i = 0; i < elementsJson.length(); i++) {
			Object elementJson = elementsJson.get(i);
			JSONObject jsonObject;
			// The identity comparison always holds once instanceof has, so it only binds the cast
			// to jsonObject; items that are not objects are skipped. The same form recurs in the
			// loops below.
			if (elementJson instanceof JSONObject
					&& (jsonObject = (JSONObject) elementJson) == (JSONObject) elementJson) {
				WSignalsTableElement element = jsonObjectToSignalsTableElement(jsonObject, signalsByDesignPath, i,
						project, isEmptyEditor);
				if (element != null)
					signalsTableElements.add(element);
			}
		}

		return signalsTableElements;
	}

	private WSignalsTableElement jsonObjectToSignalsTableElement(JSONObject nodeJson,
			Map<String, DVTVCDSignalWrapper> signalsByDesignPath, int elementId, IProject project, boolean isEmptyEditor)
			throws JSONException {
		// Groups and separators need no dump lookup. Anything else is treated as a signal and
		// needs a string design path; when a dump is loaded, a path absent from it drops the
		// entry, so signals missing from the current dump are not restored.
		String elementType = deserializeType(nodeJson.get("elementType"), String.class);
		if (elementType == null)
			return null;
		else if ("group".equals(elementType))
			return jsonObjectToGroup(nodeJson, signalsByDesignPath, elementId, project, isEmptyEditor);
		else if ("separator".equals(elementType))
			return jsonObjectToSeparator(nodeJson, elementId);

		String signalDesignPath = deserializeType(nodeJson.get("elementDesignPath"), String.class);
		if (signalDesignPath == null)
			return null;

		if (!isEmptyEditor) {
			DVTVCDSignalWrapper vcdSignalWrapper = signalsByDesignPath.get(signalDesignPath);
			if (vcdSignalWrapper == null)
				return null;

			// The dump signal's own multi-dimensional metadata is passed down as the struct
			// metadata for this top-level signal.
			return jsonObjectToSignal(nodeJson, vcdSignalWrapper, elementId,
					vcdSignalWrapper.getMultiDimensionalMetadata(project), project, isEmptyEditor);
		} else
			return jsonObjectToSignal(nodeJson, null, elementId, null, project, isEmptyEditor);
	}

	/**
	 * The name and background color must both be strings or the group is dropped; a key that is
	 * absent throws JSONException from get instead.
	 */
	private WSignalsTableGroup jsonObjectToGroup(JSONObject groupJson,
			Map<String, DVTVCDSignalWrapper> signalsByDesignPath, int nodeId, IProject project, boolean isEmptyEditor)
			throws JSONException {
		String name = deserializeType(groupJson.get("elementName"), String.class);
		if (name == null)
			return null;

		String backgroundColor = deserializeType(groupJson.get("backgroundColor"), String.class);
		if (backgroundColor == null)
			return null;

		TreeSet<WSignalsTableElement> childElements = new TreeSet<>(WSignalsTableElement.ELEMENTS_COMPARATOR);
		JSONArray childElementsJson = deserializeType(groupJson.get("children"), JSONArray.class);

		// A children value that is missing as an array or is empty gives an empty group, with its
		// color still applied.
		if (childElementsJson == null || childElementsJson.length() == 0) {
			WSignalsTableGroup group = new WSignalsTableGroup(nodeId, name, null, childElements);
			if ("default".equals(backgroundColor))
				return group;

			group.setBackgroundColor(stringToRgb(backgroundColor));
			return group;
		}

		Object object = null;
		// Children are numbered 0, 1, 2 in the order they load, so a dropped child takes no
		// number. The same signal map and empty-viewer flag are passed down, which lets groups
		// nest to any depth.
		int nodeOrderId = 0;
		for (int i = 0; i < childElementsJson.length(); i++) {
			object = childElementsJson.get(i);
			JSONObject jsonObject;
			if (object instanceof JSONObject && (jsonObject = (JSONObject) object) == (JSONObject) object) {

				WSignalsTableElement childElement = jsonObjectToSignalsTableElement(jsonObject, signalsByDesignPath,
						nodeOrderId, project, isEmptyEditor);
				if (childElement != null) {
					childElements.add(childElement);
					++nodeOrderId;
				}
			}
		}

		WSignalsTableGroup group = new WSignalsTableGroup(nodeId, name, null, childElements);
		if ("default".equals(backgroundColor))
			return group;

		group.setBackgroundColor(stringToRgb(backgroundColor));
		return group;
	}

	/**
	 * Needs a string name and a string background color, like a group; "default" leaves the color
	 * unset.
	 */
	private WSignalsTableSeparator jsonObjectToSeparator(JSONObject separatorJson, int elementId) throws JSONException {
		String name = deserializeType(separatorJson.get("elementName"), String.class);
		if (name == null)
			return null;

		String backgroundColor = deserializeType(separatorJson.get("backgroundColor"), String.class);
		if (backgroundColor == null)
			return null;

		WSignalsTableSeparator separator = new WSignalsTableSeparator(elementId, name, null);
		if ("default".equals(backgroundColor))
			return separator;

		separator.setBackgroundColor(stringToRgb(backgroundColor));

		return separator;
	}

	private WSignalsTableSignal jsonObjectToSignal(JSONObject signalJson, DVTVCDSignalWrapper vcdSignalWrapper,
			int elementId, WMultiDimensionalMetadata structMetadata, IProject project, boolean isEmptyEditor)
			throws JSONException {
		// Children reach this method through the same dispatch and are passed the parent's dump
		// wrapper, so with a loaded dump a child takes its dump id and path from its parent.
		String elementType = deserializeType(signalJson.get("elementType"), String.class);
		if (elementType == null)
			return null;

		if ("sb".equals(elementType))
			return jsonObjectToSingleBitSignal(signalJson, vcdSignalWrapper, elementId, isEmptyEditor);
		else if ("sbc".equals(elementType))
			return jsonObjectToSingleBitChildSignal(signalJson, vcdSignalWrapper, structMetadata, elementId,
					isEmptyEditor);
		else if ("mbc".equals(elementType))
			return jsonObjectToMultiBitChildSignal(signalJson, vcdSignalWrapper, structMetadata, elementId, project,
					isEmptyEditor);
		else if ("mb".equals(elementType))
			return jsonObjectToMultiBitSignal(signalJson, vcdSignalWrapper, elementId, project, isEmptyEditor);

		// any other type is handled as a struct or multi-dimensional signal
		return jsonObjectToStructSignal(signalJson, vcdSignalWrapper, structMetadata, elementId, project, isEmptyEditor);
	}

	/**
	 * Stops at the first non-string attribute: wave and background colors first, then, for
	 * multi-bit signals only, radix and text color. "default" leaves a color as constructed, and
	 * an absent key throws from get. Children are not visited; restoreAttributesRecursive does
	 * that.
	 */
	private void restoreAttributes(JSONObject signalJson, WSignalsTableSignal signalWrapper) throws JSONException {
		String waveColor = deserializeType(signalJson.get("waveColor"), String.class);
		if (waveColor == null)
			return;
		String backgroundColor = deserializeType(signalJson.get("backgroundColor"), String.class);
		if (backgroundColor == null)
			return;

		if (!"default".equals(waveColor))
			signalWrapper.setWaveColor(stringToRgb(waveColor));
		if (!"default".equals(backgroundColor))
			signalWrapper.setBackgroundColor(stringToRgb(backgroundColor));

		if (!(signalWrapper instanceof WSignalsTableMultiBitSignal))
			return;

		String base = deserializeType(signalJson.get("signalRadix"), String.class);
		if (base == null)
			return;

		WSignalsTableMultiBitSignal multiBitWrapper = (WSignalsTableMultiBitSignal) signalWrapper;
		multiBitWrapper.setBase(base);

		String textColor = deserializeType(signalJson.get("textColor"), String.class);
		if (textColor == null)
			return;
		if ("default".equals(textColor))
			return;
		multiBitWrapper.setTextColor(stringToRgb(textColor));
	}

	/**
	 * Does the same steps as restoreAttributes, then reapplies stored child attributes onto
	 * children that the elements factory has already built.
	 */
	private void restoreAttributesRecursive(JSONObject signalJson, WSignalsTableSignal signalWrapper)
			throws JSONException {

		String waveColor = deserializeType(signalJson.get("waveColor"), String.class);
		if (waveColor == null)
			return;
		String backgroundColor = deserializeType(signalJson.get("backgroundColor"), String.class);
		if (backgroundColor == null)
			return;

		if (!"default".equals(waveColor))
			signalWrapper.setWaveColor(stringToRgb(waveColor));
		if (!"default".equals(backgroundColor))
			signalWrapper.setBackgroundColor(stringToRgb(backgroundColor));

		WSignalsTableSignal signal;
		if (!((signal = signalWrapper) instanceof WSignalsTableMultiBitSignal))
			return;

		WSignalsTableMultiBitSignal multiBitWrapper;
		if (!((multiBitWrapper = (WSignalsTableMultiBitSignal) signal) == (WSignalsTableMultiBitSignal) signal))
			return;

		String base = deserializeType(signalJson.get("signalRadix"), String.class);
		if (base == null)
			return;

		multiBitWrapper.setBase(base);

		String textColor = deserializeType(signalJson.get("textColor"), String.class);
		if (textColor == null)
			return;
		if (!"default".equals(textColor))
			multiBitWrapper.setTextColor(stringToRgb(textColor));

		JSONArray childElementsJson = deserializeType(signalJson.get("children"), JSONArray.class);

		if (childElementsJson == null)
			return;

		// Children are matched by name and in order. childAttributesIndex advances only on a
		// match, and a built child whose name differs from the stored entry at that index is
		// skipped. Example: built children a, b, c and stored a, c: a matches index 0, b is
		// skipped against c, c matches index 1. Non-signal children are passed over, and once the
		// index runs past the stored entries opt gives null and the method returns.
		int childAttributesIndex = 0;
		for (WSignalsTableElement childElement : multiBitWrapper.getChildElements()) {

			WSignalsTableSignal childSignal;
			if (!(childElement instanceof WSignalsTableSignal)
					|| (childSignal = (WSignalsTableSignal) childElement) != (WSignalsTableSignal) childElement)
				continue;

			if (childAttributesIndex > childElementsJson.length())
				break;

			Object childAttributes = childElementsJson.opt(childAttributesIndex);
			JSONObject jsonChildAttributes;

			if (!(childAttributes instanceof JSONObject)
					|| (jsonChildAttributes = (JSONObject) childAttributes) != (JSONObject) childAttributes)
				return;

			String elementName = deserializeType(jsonChildAttributes.get("elementName"), String.class);
			if (elementName == null)
				return;

			if (!elementName.equals(childElement.getName()))
				continue;

			restoreAttributesRecursive(jsonChildAttributes, childSignal);
			childAttributesIndex++;
		}
	}

	/**
	 * In an empty viewer the dump id stays empty and the path is parsed from the stored design
	 * path text; otherwise both come from the matched dump signal. A null path drops the signal.
	 */
	private WSignalsTableSingleBitSignal jsonObjectToSingleBitSignal(JSONObject signalJson,
			DVTVCDSignalWrapper vcdSignalWrapper, int elementId, boolean isEmptyEditor) throws JSONException {
		String name = deserializeType(signalJson.get("elementName"), String.class);
		if (name == null)
			return null;

		String type = deserializeType(signalJson.get("type"), String.class);
		if (type == null)
			return null;

		String vcdId = "";
		WSignalElementPath vcdPath = null;

		if (isEmptyEditor) {
			String signalDesignPath = deserializeType(signalJson.get("elementDesignPath"), String.class);
			vcdPath = getSignalElementPath(signalDesignPath);
		} else {
			vcdId = vcdSignalWrapper.getVarID();
			vcdPath = vcdSignalWrapper.getPath();
		}

		if (vcdPath == null)
			return null;

		WSignalsTableSingleBitSignal signal = new WSignalsTableSingleBitSignal(elementId, name, null, vcdId, vcdPath,
				type);
		restoreAttributes(signalJson, signal);
		return signal;

	}

	private WSignalsTableSingleBitChildSignal jsonObjectToSingleBitChildSignal(JSONObject signalJson,
			DVTVCDSignalWrapper vcdSignalWrapper, WMultiDimensionalMetadata structMetadata, int elementId,
			boolean isEmptyEditor) throws JSONException {
		String name = deserializeType(signalJson.get("elementName"), String.class);
		if (name == null)
			return null;

		String type = deserializeType(signalJson.get("type"), String.class);
		if (type == null)
			return null;

		// The stored bit index must read back as a JSON integer, or the entry is dropped.
		Integer index = deserializeType(signalJson.get("index"), Integer.class);
		if (index == null)
			return null;

		String vcdId = "";
		WSignalElementPath vcdPath = null;

		if (isEmptyEditor) {
			String signalDesignPath = deserializeType(signalJson.get("elementDesignPath"), String.class);
			vcdPath = getSignalElementPath(signalDesignPath);
		} else {
			vcdId = vcdSignalWrapper.getVarID();
			vcdPath = vcdSignalWrapper.getPath();
		}

		if (vcdPath == null)
			return null;

		// When the struct metadata describes a one-bit member, the metadata's name replaces the
		// stored element name.
		if (structMetadata != null && structMetadata.getBitWidth() == 1)
			name = structMetadata.getName();

		WSignalsTableSingleBitChildSignal signal = new WSignalsTableSingleBitChildSignal(elementId, name, null, vcdId,
				vcdPath, type, index, null);
		restoreAttributes(signalJson, signal);
		return signal;
	}

	private WSignalsTableSignal jsonObjectToStructSignal(JSONObject signalJson, DVTVCDSignalWrapper vcdSignalWrapper,
			WMultiDimensionalMetadata wMultiDimensionalMetadata, int elementId, IProject project, boolean isEmptyEditor)
			throws JSONException {

		String vcdId = "";
		WSignalElementPath vcdPath = null;
		// In an empty viewer the path is parsed from the stored text, and metadata is looked up
		// from the project when the caller passed none.
		if (isEmptyEditor) {
			String signalDesignPath = deserializeType(signalJson.get("elementDesignPath"), String.class);
			vcdPath = getSignalElementPath(signalDesignPath);
			if (vcdPath == null)
				return null;

			if (wMultiDimensionalMetadata == null)
				wMultiDimensionalMetadata = DVTVCDUtils.getMultiDimensionalMetadata(project, vcdPath);
		}

		if (wMultiDimensionalMetadata == null) {
			// no metadata: let the factory build the signal and only restore the stored attributes
			WSignalsTableSignal signal = WSignalsTableElementsFactory.INSTANCE.createSignal(elementId, vcdSignalWrapper,
					project);
			WSignalsTableSignal typedSignal;
			WSignalsTableMultiBitSignal multibitSignal;
			// Only a multi-bit result gets the stored attributes reapplied; any other result from
			// the factory is returned as built.
			if ((typedSignal = signal) instanceof WSignalsTableMultiBitSignal
					&& (multibitSignal = (WSignalsTableMultiBitSignal) typedSignal) == (WSignalsTableMultiBitSignal) typedSignal) {
				restoreAttributesRecursive(signalJson, multibitSignal);
			}

			return signal;
		}

		String name = deserializeType(signalJson.get("elementName"), String.class);
		if (name == null)
			return null;

		String type = deserializeType(signalJson.get("type"), String.class);
		if (type == null)
			return null;

		Integer bitWidth = deserializeType(signalJson.get("bitwidth"), Integer.class);
		if (bitWidth == null)
			return null;

		if (!isEmptyEditor) {
			vcdId = vcdSignalWrapper.getVarID();
			vcdPath = vcdSignalWrapper.getPath();
		}

		// The stored name is stripped of every SIGNAL_BITS_PATTERN match and split into layers
		// against the metadata name. Each layer other than that name descends one member deeper,
		// so the metadata ends at the member this entry stands for; an unknown member drops the
		// entry.
		Matcher matcher = DVTVCDUtils.SIGNAL_BITS_PATTERN.matcher(name);
		String nameToLookFor = matcher.replaceAll("");

		String[] layers = DVTVCDUtils.parseLayerName(nameToLookFor, wMultiDimensionalMetadata.getName());
		for (String layer : layers) {
			if (layer.equals(wMultiDimensionalMetadata.getName()))
				continue;

			// let's see if we can locate the struct or union member
			wMultiDimensionalMetadata = wMultiDimensionalMetadata.getMember(layer);

			if (wMultiDimensionalMetadata == null)
				return null;
		}

		TreeSet<WSignalsTableElement> childElements = createMultiDimensionalChildren(signalJson, vcdSignalWrapper,
				wMultiDimensionalMetadata, project, isEmptyEditor);
		// isStruct picks the struct class; any other metadata produces a plain multi-dimensional
		// signal. Children are built against the final member's metadata.
		WSignalsTableMultiDimensionalSignal signal = wMultiDimensionalMetadata.isStruct()
				? new WSignalsTableStructSignal(elementId, name, null, vcdId, vcdPath, bitWidth, type,
						wMultiDimensionalMetadata, null)
				: new WSignalsTableMultiDimensionalSignal(elementId, name, null, vcdId, vcdPath, bitWidth, type,
						wMultiDimensionalMetadata, null);

		signal.setChildElements(childElements);
		restoreAttributes(signalJson, signal);

		return signal;
	}

	private WSignalsTableMultiBitSignal jsonObjectToMultiBitSignal(JSONObject signalJson,
			DVTVCDSignalWrapper vcdSignalWrapper, int elementId, IProject project, boolean isEmptyEditor)
			throws JSONException {

		Integer bitWidth = deserializeType(signalJson.get("bitwidth"), Integer.class);
		if (bitWidth == null)
			return null;

		String vcdId = "";
		WSignalElementPath vcdPath = null;
		WMultiDimensionalMetadata wMultiDimensionalMetadata = null;

		// In an empty viewer the metadata comes from a project lookup on the parsed path;
		// otherwise it comes from the dump signal, along with the path and id.
		if (isEmptyEditor) {
			String signalDesignPath = deserializeType(signalJson.get("elementDesignPath"), String.class);
			vcdPath = getSignalElementPath(signalDesignPath);
			if (vcdPath == null)
				return null;

			if (wMultiDimensionalMetadata == null)
				wMultiDimensionalMetadata = DVTVCDUtils.getMultiDimensionalMetadata(project, vcdPath);

		} else {
			wMultiDimensionalMetadata = vcdSignalWrapper.getMultiDimensionalMetadata(project);
			vcdPath = vcdSignalWrapper.getPath();
			vcdId = vcdSignalWrapper.getVarID();
		}

		// Signals with multi-dimensional metadata are rebuilt by the factory, and only their
		// stored attributes are reapplied; the code below handles plain packed vectors.
		if (wMultiDimensionalMetadata != null) {
			// the signal has multi-dimensional metadata, let the factory build it
			WSignalsTableMultiBitSignal signal = (WSignalsTableMultiBitSignal) WSignalsTableElementsFactory.INSTANCE
					.createSignal(elementId, vcdSignalWrapper, project);

			restoreAttributesRecursive(signalJson, signal);
			return signal;
		}

		String name = deserializeType(signalJson.get("elementName"), String.class);
		if (name == null)
			return null;

		String type = deserializeType(signalJson.get("type"), String.class);
		if (type == null)
			return null;

		Boolean isBigEndian = deserializeType(signalJson.get("isBigEndian"), Boolean.class);
		if (isBigEndian == null)
			return null;

		// The start and end indices are derived from the path's dimension, the endianness flag and
		// the width rather than read from the file, since "mb" entries store no index range.
		int[] indexBounds = DVTVCDUtils.getPackedArrayIndexBounds(vcdPath.getDimension(), isBigEndian, bitWidth);
		int startIndex = indexBounds[0];
		int endIndex = indexBounds[1];

		// Null metadata is passed, so any "str" child makes createMultiBitChildren return null and
		// triggers the factory fallback below.
		TreeSet<WSignalsTableElement> childElements = createMultiBitChildren(signalJson, vcdSignalWrapper,
				wMultiDimensionalMetadata, project, isEmptyEditor);
		if (childElements == null) {
			// the stored children could not be restored, let the factory build the signal
			WSignalsTableMultiBitSignal signal = (WSignalsTableMultiBitSignal) WSignalsTableElementsFactory.INSTANCE
					.createSignal(elementId, vcdSignalWrapper, project);

			restoreAttributesRecursive(signalJson, signal);
			return signal;
		}

		WSignalsTableMultiBitSignal signal = new WSignalsTableMultiBitSignal(elementId, name, null, vcdId, vcdPath,
				bitWidth, type, isBigEndian, startIndex, endIndex);

		signal.setChildElements(childElements);
		restoreAttributes(signalJson, signal);
		return signal;
	}

	private WSignalsTableMultiBitSignal jsonObjectToMultiBitChildSignal(JSONObject signalJson,
			DVTVCDSignalWrapper vcdSignalWrapper, WMultiDimensionalMetadata wMultiDimensionalMetadata, int elementId,
			IProject project, boolean isEmptyEditor) throws JSONException {

		Integer bitwidth = deserializeType(signalJson.get("bitwidth"), Integer.class);
		if (bitwidth == null)
			return null;

		// Returns null, dropping the entry, when the metadata has members and the same bit width
		// as this entry.
		if (wMultiDimensionalMetadata != null && !wMultiDimensionalMetadata.getMembers().isEmpty()
				&& wMultiDimensionalMetadata.getBitWidth() == bitwidth)
			return null;

		String name = deserializeType(signalJson.get("elementName"), String.class);
		if (name == null)
			return null;

		String type = deserializeType(signalJson.get("type"), String.class);
		if (type == null)
			return null;

		// Unlike a top-level "mb" entry, the index range and endianness are read from the file.
		Integer startIndex = deserializeType(signalJson.get("startIndex"), Integer.class);
		if (startIndex == null)
			return null;

		Integer endIndex = deserializeType(signalJson.get("endIndex"), Integer.class);
		if (endIndex == null)
			return null;

		Boolean isBigEndian = deserializeType(signalJson.get("isBigEndian"), Boolean.class);
		if (isBigEndian == null)
			return null;

		String vcdId = "";
		WSignalElementPath vcdPath = null;
		if (isEmptyEditor) {
			String signalDesignPath = deserializeType(signalJson.get("elementDesignPath"), String.class);
			vcdPath = getSignalElementPath(signalDesignPath);
		} else {
			vcdId = vcdSignalWrapper.getVarID();
			vcdPath = vcdSignalWrapper.getPath();
		}

		if (vcdPath == null)
			return null;

		TreeSet<WSignalsTableElement> childElements = createMultiBitChildren(signalJson, vcdSignalWrapper,
				wMultiDimensionalMetadata, project, isEmptyEditor);
		// There is no factory fallback here: unreadable children drop the whole entry.
		if (childElements == null)
			return null;

		WSignalsTableMultiBitChildSignal signal = new WSignalsTableMultiBitChildSignal(elementId, name, null, vcdId,
				vcdPath, bitwidth, type, isBigEndian, startIndex, endIndex, null);
		signal.setChildElements(childElements);
		restoreAttributes(signalJson, signal);

		return signal;
	}

	/**
	 * Returns null, abandoning every child, when "children" is not an array, when a child's
	 * elementType is not a string, or when a "str" child appears without struct metadata.
	 * Separators and signals that load are numbered from 0 in order; other failures just skip that
	 * child.
	 */
	private TreeSet<WSignalsTableElement> createMultiBitChildren(JSONObject signalJson,
			DVTVCDSignalWrapper vcdSignalWrapper, WMultiDimensionalMetadata structMetadata, IProject project,
			boolean isEmptyEditor) throws JSONException {
		TreeSet<WSignalsTableElement> childElements = new TreeSet<>(WSignalsTableElement.ELEMENTS_COMPARATOR);

		JSONArray childElementsJson = deserializeType(signalJson.get("children"), JSONArray.class);
		if (childElementsJson == null)
			return null;

		int nodeOrderId = 0;
		for (int i = 0; i < childElementsJson.length(); i++) {
			Object object = childElementsJson.get(i);
			JSONObject jsonObject;
			if (object instanceof JSONObject && (jsonObject = (JSONObject) object) == (JSONObject) object) {

				String elementType = deserializeType(jsonObject.get("elementType"), String.class);
				if (elementType == null)
					return null;

				if ("str".equals(elementType) && structMetadata == null)
					return null;

				if ("separator".equals(elementType)) {
					WSignalsTableElement childElement = jsonObjectToSeparator(jsonObject, nodeOrderId);
					if (childElement != null) {
						childElements.add(childElement);
						++nodeOrderId;
					}
				} else {
					WSignalsTableElement childElement = jsonObjectToSignal(jsonObject, vcdSignalWrapper, nodeOrderId,
							structMetadata, project, isEmptyEditor);
					if (childElement != null) {
						childElements.add(childElement);
						++nodeOrderId;
					}
				}
			}
		}

		return childElements;
	}

	/**
	 * Pairs stored children with the metadata's members. The loop stops at the shorter of the two
	 * lists, so extra stored entries are ignored, and separators also use up a position. Returns
	 * null when "children" is not an array or the metadata has no member list.
	 */
	private TreeSet<WSignalsTableElement> createMultiDimensionalChildren(JSONObject signalJson,
			DVTVCDSignalWrapper vcdSignalWrapper, WMultiDimensionalMetadata wMultiDimensionalMetadata, IProject project,
			boolean isEmptyEditor) throws JSONException {

		TreeSet<WSignalsTableElement> childElements = new TreeSet<>(WSignalsTableElement.ELEMENTS_COMPARATOR);
		JSONArray childElementsJson = deserializeType(signalJson.get("children"), JSONArray.class);

		if (childElementsJson == null)
			return null;

		Object object = null;
		int nodeOrderId = 0;
		int i;

		List<WMultiDimensionalMetadata> structActualChildren = wMultiDimensionalMetadata.getMembers();

		if (structActualChildren == null)
			return null;

		for (i = 0; i < childElementsJson.length() && i < structActualChildren.size(); i++) {
			object = childElementsJson.get(i);
			JSONObject jsonObject;

			if (object instanceof JSONObject && (jsonObject = (JSONObject) object) == (JSONObject) object) {

				WMultiDimensionalMetadata childMetadata;
				String childElementType = deserializeType(jsonObject.get("elementType"), String.class);

				if ("separator".equals(childElementType)) {
					WSignalsTableElement childElement = jsonObjectToSeparator(jsonObject, nodeOrderId);
					if (childElement != null) {
						childElements.add(childElement);
						++nodeOrderId;
					}

				} else {
					// A child's metadata is found by its stored name, falling back to the member
					// at the same position; e.g. a stored child at position 2 whose name matches
					// no member gets member 2.
					String structChildName = deserializeType(jsonObject.get("elementName"), String.class);
					childMetadata = wMultiDimensionalMetadata.getMember(structChildName);
					if (childMetadata == null) {
						childMetadata = structActualChildren.get(i);
					}

					WSignalsTableElement childElement = jsonObjectToSignal(jsonObject, vcdSignalWrapper, nodeOrderId,
							childMetadata, project, isEmptyEditor);
					if (childElement != null) {
						childElements.add(childElement);
						++nodeOrderId;
					}
				}
			}
		}

		return childElements;
	}

	/**
	 * Splits a stored design path at its last '/': everything before it becomes the parent
	 * instance path, and the leaf is the signal name. Every SIGNAL_BITS_PATTERN match in the leaf
	 * is appended in order to the dimension string and removed from the name.
	 */
	private WSignalElementPath getSignalElementPath(String designPath) {
		if (designPath == null || designPath.isEmpty())
			return null;

		int lastSlashIndex = designPath.lastIndexOf('/');

		String parentInstancePath = designPath.substring(0, lastSlashIndex);
		String nameWithDimension = designPath.substring(lastSlashIndex + 1);
		ElementPath elementPath = ElementPath.from(parentInstancePath, "/");
		Matcher bitsMatcher = DVTVCDUtils.SIGNAL_BITS_PATTERN.matcher(nameWithDimension);
		StringBuilder dimension = new StringBuilder();
		while (bitsMatcher.find()) {
			dimension.append(bitsMatcher.group());
		}

		String name = bitsMatcher.replaceAll("");
		WSignalElementPath signalElementPath = new WSignalElementPath(name, dimension.toString(), elementPath);
		return signalElementPath;
	}

	/**
	 * Returns the dump file path stored in a config, or null when the config is null, the path is
	 * missing, is the "missing source" placeholder or does not exist on disk; read and parse
	 * errors are logged and also give null.
	 */
	public String extractFilePathFromConfig(String configFilePath, DVTVCDUtilsCommon.WaveFileFormat fileFormat) {
		try {
			if (configFilePath == null)
				return null;

			File cfgFile = new File(configFilePath);
			String cfgJsonString = DVTFileUtils.getInstance().readFileContent(cfgFile);
			String filePath = null;

			switch (fileFormat) {
			case VCD:
				filePath = INSTANCE.deserializeFilePath("vcdPath", cfgJsonString);
				break;
			case DST:
				filePath = INSTANCE.deserializeFilePath("dstPath", cfgJsonString);
				break;
			case ALL_TYPES:
				filePath = INSTANCE.deserializeFilePath("dstPath", cfgJsonString);
				// ALL_TYPES prefers the DST path and falls back to the VCD path when the DST path
				// is the placeholder or its file does not exist.
				if ("missing source".equals(filePath) || !DVTVCDUtils.checkFileExists(filePath))
					filePath = INSTANCE.deserializeFilePath("vcdPath", cfgJsonString);
				break;
			default:
				break;
			}

			if ("missing source".equals(filePath) || !DVTVCDUtils.checkFileExists(filePath))
				return null;

			return filePath;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * opt returns null for a missing key, so a config without that path yields null, and a value
	 * that is not a string yields null too. fileFormat is the JSON key, "vcdPath" or "dstPath".
	 */
	public String deserializeFilePath(String fileFormat, String configJsonString) throws JSONException {
		JSONObject rootJson = new JSONObject(configJsonString);

		Object filePath = rootJson.opt(fileFormat);
		if (filePath == null)
			return null;

		return deserializeType(filePath, String.class);
	}

	/**
	 * Expects at least three comma-separated integers, as written by rgbToString; empty text gives
	 * null, meaning no color. Colors are obtained from ColorFactory rather than built directly.
	 */
	private RGB stringToRgb(String rgbString) {
		if (rgbString.isEmpty())
			return null;

		String[] rgbSplitString = rgbString.split(",");

		int r = Integer.parseInt(rgbSplitString[0].trim());
		int g = Integer.parseInt(rgbSplitString[1].trim());
		int b = Integer.parseInt(rgbSplitString[2].trim());

		return ColorFactory.getInstance().getRGB(r, g, b);
	}

	/**
	 * Matches the exact runtime class, not instanceof: a value is returned only when its class is
	 * exactly type, and callers treat null as missing. org.json parses small whole numbers as
	 * Integer, so an integer field that parsed as Long or Double yields null.
	 */
	@SuppressWarnings("unchecked")
	private <T> T deserializeType(Object object, Class<T> type) {
		if (type == object.getClass())
			return (T) object;

		return null;
	}

	/**
	 * Builds directory + '/' + base file name + "_default.wcfg" from the dump file path, using
	 * BaseUtils and DVTFileUtils to split the path.
	 */
	public String getDefaultConfigFilePath(String vcdFilePath) {
		StringBuilder cfgFilePathBuilder = new StringBuilder().append(BaseUtils.getFileDirectoryPath(vcdFilePath))
				.append('/').append(DVTFileUtils.getInstance().getBaseFileName(vcdFilePath)).append("_default")
				.append(".").append("wcfg");

		return cfgFilePathBuilder.toString();
	}
}
