/*
 * Shared base of the waveform editors: it holds the parser, the canvas, the signals view and the
 * selection, and leaves init, view creation, closing and job scheduling to subclasses. Config
 * loading and default-config export both go through the canvas viewport. A schematic-diagram API
 * lets another thread queue netlist ports per signal id under a lock. loadSchematicDiagramPorts
 * then fills every queued port with the signal value at the primary cursor and empties the queue.
 * External dump formats are converted by a child process whose output feeds a DST conversion job.
 * dispose drops the queues and kills that process.
 */
package ro.evvono.dvt.diagrams.wave;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.VCD2DST;
import ro.evvono.dvt.ui.waveviewer.WMultiDimensionalMetadata;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WaveformViewerSchematicDiagramUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class WaveDiagramEditorCommon extends EditorPart implements ISelectionProvider {

	public static final String ID = "ro.evvono.dvt.diagrams.wave";

	/**
	 * Job responsible for doing a new VCD to DST conversion
	 */
	protected VCD2DST vcd2dstJob;

	/**
	 * The VCD parser, in charge for data retrieval
	 */
	protected DVTVCDParser parser;

	/**
	 * Holds the current selection, on which operations can be performed.
	 */
	protected DDiagramEditorSelection currentSelection = new DDiagramEditorSelection();

	/**
	 * Main Canvas
	 */
	protected Canvas canvas;

	/**
	 * Orders elements by ascending id.
	 */
	protected Comparator<WSignalsTableElement> elementsComparator = (o1, o2) -> o1.getId() - o2.getId();

	/**
	 * The signals view
	 */
	protected WaveViewerSignalTableView signalsView;

	/**
	 * Guards the swap context for the parser
	 */
	private final Object parserSwapSyncObject = new Object();
	
	/**
	 *  maps SignalId -> Set<NL Ports using signal Id>
	 */
	private HashMap<String, HashSet<NLPort>> schematicDiagramPortsToLoad = new HashMap<>();
	/**
	 * Ports whose signal wrapper or variable id was missing; they are marked "[N/A]" at the next
	 * load.
	 */
	private HashSet<NLPort> schematicDiagramPortsToLoadNotFound = new HashSet<>();
	/**
	 * Lock for both port collections, taken by the add, load and dispose methods.
	 */
	private final Object schematicDiagramPortsLoadSyncObject = new Object();
	
	protected WaveViewerFactoryInput waveFactoryInputAction;
	/**
	 * Creates the factory input on first use and reuses it afterwards; the cast needs the editor
	 * to be a WaveDiagramEditor.
	 */
	protected final Supplier<WaveViewerFactoryInput> waveFactoryInputActionSupplier = () ->{
		if (waveFactoryInputAction == null) {
			waveFactoryInputAction = new WaveViewerFactoryInput((WaveDiagramEditor) this);
		}
		return waveFactoryInputAction;
	};

	/**
	 * Holds the exit code of an external conversion to DST. It is set to non-zero only if an error occurred; 0
	 * otherwise
	 */
	protected int externalConversionExitCode;
	
	/**
	 * Child process started by convertExternalExtensionToDST; dispose destroys it if it is still
	 * alive.
	 */
	private Process externalConversionProcess;
	
	protected boolean isParserSelfContained;

	@Override
	public abstract void init(IEditorSite site, IEditorInput input) throws PartInitException;
	
	/**
	 * Method used for creating the signal view
	 */
	protected abstract void createSignalsView();

	/**
	 * Loads the parser's configuration file, if one is set
	 */
	protected void initConfigData() {
		// Needs the parser to be set. A missing path, an empty path or an empty file leaves the
		// configuration untouched.
		String configFilePath = parser.getConfigFilePath();

		if (configFilePath == null || configFilePath.isEmpty()) {
			return;
		}

		String cfgJsonString = DVTFileUtils.getInstance().readFileContent(new File(configFilePath));
		if (cfgJsonString.isEmpty()) {
			return;
		}

		// The cast throws if the canvas is not a WCanvas.
		DVTVCDConfigFilesEngine.INSTANCE.loadConfig(this, (WCanvas) canvas, cfgJsonString);
	}

	/**
	 * Exports the default configuration of the current viewport
	 */
	protected void exportDefaultConfig() {

		// Does nothing unless the canvas is a WCanvas with a viewport and a provider; the local
		// parser here is the canvas provider, not the field.
		if (!(canvas instanceof WCanvas)) {
			return;
		}

		WCanvas wcan = (WCanvas) canvas;

		WViewport vp = wcan.getViewport();

		if (vp == null) {
			return;
		}

		DVTVCDParser parser = wcan.getProvider();

		if (parser == null) {
			return;
		}

		DVTVCDConfigFilesEngine.INSTANCE.exportDefaultConfig(vp);
	}

	@Override
	public ISelection getSelection() {

		return currentSelection;
	}

	@Override
	public void setSelection(ISelection selection) {
		// Only logs. The selection is never replaced, so getSelection keeps returning the editor's
		// own object.
		DVTLogger.INSTANCE.logError(new UnsupportedOperationException());

	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Not implemented

	}

	@Override
	public boolean isDirty() {

		return false;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public String getVCDPath() {

		if (parser == null) {
			return null;
		}
		// For an FST reader the DST file path is returned instead of the dump path.
		if (parser instanceof FSTReader) {
			return ((FSTReader) parser).getDstFilePath();
		} else {
			return parser.getVcdFilePath();
		}

	}

	@Override
	public int hashCode() {
		// Identity follows the editor input, which keeps hashCode consistent with equals below.
		return Objects.hash(getEditorInput());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Editors of different concrete classes never compare equal, even on the same input.
		if (getClass() != obj.getClass()) {
			return false;
		}
		WaveDiagramEditorCommon other = (WaveDiagramEditorCommon) obj;
		return Objects.equals(getEditorInput(), other.getEditorInput());
	}

	public Object getParserSwapSyncObject() {
		return parserSwapSyncObject;
	}
	
	public WaveViewerFactoryInput getWaveViewerFactoryInputAction() {
		return waveFactoryInputActionSupplier.get();
	}
	
	abstract WaveViewerSignalTableView getSignalsTable();

	/********************************** start: external schematic diagram api **********************************/
	/* synchronized so that it can be called from an external thread */
	public void addSchematicDiagramPortToLoad(NLPort port, DVTVCDSignalWrapper signalWrapper) {	
		// After dispose both collections are null and the call does nothing. A port without a
		// wrapper or variable id goes to the not-found set. Otherwise it is grouped under its
		// variable id, and a repeated port is kept once.
		synchronized (schematicDiagramPortsLoadSyncObject) {
		
			if (schematicDiagramPortsToLoad == null || schematicDiagramPortsToLoadNotFound == null) {
				return;
			}
			if (signalWrapper == null) {
				schematicDiagramPortsToLoadNotFound.add(port);
				return;
			}
			String signalId = signalWrapper.getVarID();
			if (signalId == null) {
				schematicDiagramPortsToLoadNotFound.add(port);
				return;
			}
			
			HashSet<NLPort> nlPortsOfSignalId = schematicDiagramPortsToLoad.get(signalId);
			if (nlPortsOfSignalId == null) {
				nlPortsOfSignalId = new HashSet<NLPort>();
				schematicDiagramPortsToLoad.put(signalId, nlPortsOfSignalId);
			}
			nlPortsOfSignalId.add(port);
		}
	}

	/* synchronized so that it can be called from an external thread */
	public void loadSchematicDiagramPorts() {
		
		// These checks run before the lock; if any fails, the queue is left intact for a later
		// call.
		if (!(canvas instanceof WCanvas)) {
			return;
		}
		WViewport vp = ((WCanvas)canvas).getViewport();
		
		if (vp == null) {
			return;			
		}		
		
		WCursor primaryCursor = vp.getPrimaryCursor();
		if (primaryCursor == null) {
			return;
		} 		
		
		if (parser == null) {
			return;
		}
		DVTVCDModel vcdModel = parser.getVcdModel();
		if (vcdModel == null) {
			return;
		}
		
		LinkedHashMap<String, DVTVCDSignalWrapper> signalsByModelId = vcdModel.getSignalsByModelId();
		if (signalsByModelId == null || signalsByModelId.isEmpty()) {
			return;
		}
		
		synchronized (schematicDiagramPortsLoadSyncObject) {
		
			if (schematicDiagramPortsToLoad == null || schematicDiagramPortsToLoadNotFound == null) {
				return;
			}
			
			// Every queued signal id is registered with the parser before any value is read.
			parser.addSignalsToModel(schematicDiagramPortsToLoad.keySet());
			
			// All ports are filled with values at this one cursor time.
			long time = primaryCursor.getTime();
			for (Map.Entry<String, HashSet<NLPort>> entry : schematicDiagramPortsToLoad.entrySet()) {
				HashSet<NLPort> nlPorts = entry.getValue();
				if (nlPorts == null || nlPorts.isEmpty()) {
					continue;
				}
				// Any negative cursor time, including DEFAULT_CURSORS_TIME, counts as no valid time,
				// and all ports of the signal get "[N/A]".
				if (time == DVTVCDUtils.DEFAULT_CURSORS_TIME || time < 0) {
					setNLPortsValuesNotAvailable(nlPorts);					
					continue;
				}
				
				String signalId = entry.getKey();
				if (signalId == null || signalId.isEmpty()) {
					setNLPortsValuesNotAvailable(nlPorts);					
					continue;
				}
				
				// Queued ids are variable ids, looked up here in the model's id map; an id absent
				// from the map marks all its ports "[N/A]".
				DVTVCDSignalWrapper signalWrapper = signalsByModelId.get(signalId);
				if (signalWrapper == null) {
					setNLPortsValuesNotAvailable(nlPorts);					
					continue;					
				}
				
				WMultiDimensionalMetadata signalMultiDimensionalMetadata = signalWrapper.getMultiDimensionalMetadata(parser.getProject());				
				for (NLPort nlPort : nlPorts) {
					if (nlPort == null) {
						continue;
					}
					String portNameWithHierarchicalAccess = DVTWaveViewIDEFactory.getInstance().getNLPortNameWithHierarchicalAccess(nlPort);
					if (portNameWithHierarchicalAccess == null) {
						continue;
					}
					String nlPortWaveformValue = null;
					
					// A dotted port name on a struct signal reads only the named member's value,
					// while any other port gets the whole signal's value.
					if (portNameWithHierarchicalAccess.contains(".") && signalMultiDimensionalMetadata != null && signalMultiDimensionalMetadata.isStruct()) {
						nlPortWaveformValue = 
								WaveformViewerSchematicDiagramUtils.getStructChildSignalValueAtTime(portNameWithHierarchicalAccess, signalWrapper, time, parser.getProject());
					} else {
						nlPortWaveformValue = 
								WaveformViewerSchematicDiagramUtils.getSignalValueAtTime(signalWrapper, time);
					}	
					if (nlPortWaveformValue == null) {
						nlPort.setWaveformValue("[N/A]");
						continue;						
					}
					nlPort.setWaveformValue(nlPortWaveformValue);
				}	
			}
			// clear
			schematicDiagramPortsToLoad.clear();
			setNLPortsValuesNotAvailable(schematicDiagramPortsToLoadNotFound);
			schematicDiagramPortsToLoadNotFound.clear();
		}	
	}
	
	/**
	 * Null entries are skipped.
	 */
	private void setNLPortsValuesNotAvailable(HashSet<NLPort> nlPorts) {
		for (NLPort nlPort : nlPorts) {
			if (nlPort == null) {
				continue;
			}
			nlPort.setWaveformValue("[N/A]");
		}				
	}
	
	/********************************** end: external schematic diagram api **********************************/

	protected void convertExternalExtensionToDST(final List<String> commandAndArguments, final String filePath) {

		// Only an FST reader has a DST target, so other parsers return without starting anything.
		if (!(parser instanceof FSTReader)) {
			return;
		}

		FSTReader fstReader;

		if (!((fstReader = (FSTReader) parser) == (FSTReader) parser)) {
			return;
		}

		final String dstFilePath = fstReader.getDstFilePath();
		// For example "dump.vcd" gives "VCD", used in job and error titles.
		final String extension = FilenameUtils.getExtension(filePath).toUpperCase();

		ProcessBuilder pb = new ProcessBuilder(commandAndArguments);
		// The command learns which file to convert through this environment variable.
		pb.environment().put(DVTVCDUtils.DUMP_FILE_VARIABLE, filePath);

		try {
			externalConversionProcess = pb.start();
			
			// The error check runs on its own thread, so the conversion job below is scheduled
			// without waiting for it. On error it shows a message and sets the exit code to 1.
			new Thread(() -> {
				if (externalConversionProcess == null) {
					return;
				}
				
				String errorDetails = DVTVCDUtils.catchExternalConversionError(extension,
						commandAndArguments, externalConversionProcess);

				if (!errorDetails.isEmpty()) {
					DVTVCDUtils.getInstance()
							.displayConversionFailedError(new StringBuilder()
									.append("The conversion from ").append(extension)
									.append(" to DST couldn't complete successfully.").toString(), errorDetails,
									(WaveDiagramEditor) this);
					externalConversionExitCode = 1;
				}
			}).start();

			// The same refresh callback fills both callback slots of the job.
			Runnable automaticRefreshCallbackFunction = getAutomaticRefreshCallbackFunction(fstReader);
			Runnable doneWithHierarchyCallbackFunction = getDoneWithHierarchyCallbackFunction(dstFilePath);

			// The process's standard output is the stream the conversion job reads.
			InputStream inputStream = externalConversionProcess.getInputStream();
			VCD2DST vcd2fstJob = new VCD2DST(String.format("Waveform: Convert %s to DST", extension),
					inputStream, dstFilePath,
					automaticRefreshCallbackFunction, automaticRefreshCallbackFunction,
					doneWithHierarchyCallbackFunction);

			scheduleConversionJob(vcd2fstJob);

		} catch (IOException e) {
			DVTVCDUtils.getInstance()
					.displayConversionFailedError(new StringBuilder()
							.append("The conversion from ").append(extension)
							.append(" to DST couldn't complete successfully.").toString(),
							DVTUtilsCommon.INSTANCE.getStackTrace(e),
							(WaveDiagramEditor) this);
			DVTLogger.INSTANCE.logError(e);
		}

	}

	public void setParserSelfContained(boolean isParserSelfContained) {
		this.isParserSelfContained = isParserSelfContained;
	}

	public abstract void close();

	protected abstract void scheduleConversionJob(VCD2DST conversionJob);

	protected abstract Runnable getDoneWithHierarchyCallbackFunction(String dstFilePath);

	protected abstract Runnable getAutomaticRefreshCallbackFunction(FSTReader fstReader);

	@Override
	public void dispose() {
		// Nulling the collections under the lock makes later add and load calls return early.
		synchronized (schematicDiagramPortsLoadSyncObject) {
			if (schematicDiagramPortsToLoad != null) {
				schematicDiagramPortsToLoad.clear();
				schematicDiagramPortsToLoad = null;
			}
			if (schematicDiagramPortsToLoadNotFound != null) {
				schematicDiagramPortsToLoadNotFound.clear();
				schematicDiagramPortsToLoadNotFound = null;
			}
		}
		
		if (externalConversionProcess != null && externalConversionProcess.isAlive()) {
			externalConversionProcess.destroy();
			externalConversionProcess = null;
		}
		
		// The superclass dispose runs last, after local cleanup.
		super.dispose();
	}

}
