package ro.evvono.dvt.ui.waveviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditorCommon;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Common utility methods for handling an empty waveform viewer.
 */
public abstract class EmptyWaveformViewerUtilsCommon {

	/**
	 * Name of the empty editor opened in the waveform viewer.
	 */
	public static final String EMPTY_WAVEFORM_VIEWER_EDITOR_LABEL = "Waveform Viewer";

	/**
	 * Name of the job responsible for finding matching signals by design path in empty waveform viewer.
	 */
	public static final String MATCH_BY_DESIGN_PATH_JOB_NAME = "Waveform Viewer - Match By Design Path Job";

	/**
	 * Default path where the saved config file is located.
	 */
	public static final String DEFAULT_CONFIG_FILE_PATH = "/dvt_wave/default.wcfg";

	/**
	 * Map that holds the supported types with their packed dimension.
	 */
	private static final Map<String, String> BASE_TYPE_TO_PACKED_DIMENSION = Map.of(
			"byte", "[7:0]",
			"shortint", "[15:0]",
			"longint", "[63:0]"
	);

	/**
	 * Adds the given element to the empty waveform viewer.
	 *
	 * @param editor
	 * 		the current open waveform editor
	 * @param namedElement
	 * 		the element to add to the waveform viewer
	 * @param elementPath
	 * 		the path with corner states of the added element
	 * @param mode
	 * 		the mode used to identify what element to add
	 * @return the given waveform editor
	 */
	public WaveDiagramEditor addElementToEmptyEditor(
			WaveDiagramEditor editor,
			IRfNamedElement namedElement,
			ElementPath elementPath,
			AddToWaveMode mode) {
		// A null or empty result leaves the editor untouched and returns it as is, so callers can
		// always chain on the return value.
		List<AbstractDVTWaveformSignalWrapper> wrappers = collectSignalWrappers(namedElement, elementPath, mode);

		if(wrappers == null || wrappers.isEmpty()) {
			return editor;
		}

		// Get the group names for selection
		Set<String> parentGroupNames = DVTVCDUtils.getParentGroupNamesForSelection(editor);
		// If it exist a group in the selection, add the children to the group
		if(parentGroupNames != null && !parentGroupNames.isEmpty()) {
			// Go through all the group name selected and add the element to them
			for(String parentGroups : parentGroupNames) {
				// The same wrapper list is added to every selected group, so one signal can appear
				// under several groups.
				addSignalsToEmptyEditor(editor, parentGroups, wrappers);
			}
		} else {
			// With no group selected, everything goes into the group named "default", which
			// addAllSignalsInGroupEmptyEditor creates on demand.
			parentGroupNames = new HashSet<String>();
			parentGroupNames.add("default");
			// Go through all the group name selected and add the element to them
			for(String parentGroups : parentGroupNames) {
				addSignalsToEmptyEditor(editor, parentGroups, wrappers);
			}
		}

		return editor;
	}

	/**
	 * Collects {@link AbstractDVTWaveformSignalWrapper} objects with the given signal information.
	 *
	 * @param namedElement
	 * 		the element to add to the waveform viewer
	 * @param elementPath
	 * 		the path with corner states of the added element
	 * @param mode
	 * 		the mode used to identify what element to add
	 *
	 * @return the list of created signal wrappers
	 */
	private List<AbstractDVTWaveformSignalWrapper> collectSignalWrappers(IRfNamedElement namedElement, ElementPath elementPath, AddToWaveMode mode) {
		// Only SELECTED_SIGNALS wraps the element itself; every other mode expands an instance or
		// design into its ports or local signals.
		if(AddToWaveMode.SELECTED_SIGNALS.equals(mode)) {
			return createSignalWrappers(namedElement, elementPath);
		} else {
			// Collect all ports or all signals of instance / design
			List<IRfNamedElement> elementsFromDesign = collectElementsFromDesign(namedElement, mode);
			if(elementsFromDesign.isEmpty()) {
				return Collections.<AbstractDVTWaveformSignalWrapper>emptyList();
			}

			// The wrappers keep the name-sorted order of the collected elements, and each element
			// may contribute several wrappers when it is an unpacked array.
			List<AbstractDVTWaveformSignalWrapper> signalWrappers = new LinkedList<>();

			for(IRfNamedElement element : elementsFromDesign) {
				signalWrappers.addAll(createSignalWrappers(element, elementPath));
			}

			return signalWrappers;
		}
	}

	/**
	 * Check if an input waveform viewer exists to add to.
	 *
	 * @param project
	 * 		the project whose input waveform viewer is checked
	 * @return true if the input Wave Viewer exists and an empty waveform viewer
	 * is not currently active for the provided project; false otherwise
	 */
	public static boolean shouldEnableActionsForEmptyWaveform(IProject project) {
		WaveDiagramEditor editor = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(project);
		return editor != null && !isEmptyWaveformViewer(editor);
	}

	/**
	 * Check if elements can be added to an empty waveform viewer.
	 *
	 * @param editor
	 * 		the current waveform viewer editor
	 * @return true if the "add to empty waveform viewer" mode is enabled and we are not
	 * in a non-empty waveform viewer; false otherwise
	 */
	public static boolean canAddInEmptyWaveform(WaveDiagramEditorCommon editor) {
		// When the interpreter debug flag is off, adding to an empty viewer is never allowed,
		// whatever editor is passed.
		if (!XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
			return false;
		}

		// Check for generic waveform viewer case
		if (editor != null && !isEmptyWaveformViewer(editor)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Checks if the waveform viewer from the given editor is empty.
	 * Uses the source file name parameter to differentiate between workspace
	 * waveform viewer and empty waveform viewer.
	 *
	 * @param editor
	 * 		the current waveform viewer editor
	 * @return true if the waveform viewer has no file name associated, meaning that
	 * it is an empty viewer; false otherwise
	 */
	public static boolean isEmptyWaveformViewer(WaveDiagramEditorCommon editor) {
		// A null editor or one without a WCanvas is reported as not empty, so callers treat it
		// like a file-backed viewer.
		if (editor == null) {
			return false;
		}
		
		Canvas editorCanvas = editor.getCanvas();
		if (!(editorCanvas instanceof WCanvas)) {
			return false;
		}

		WCanvas canvas = (WCanvas) editorCanvas;

		WViewport viewport = canvas.getViewport();
		return isEmptyWaveformViewer(viewport);
	}

	/**
	 * Checks if the waveform viewer from the given viewport is empty.
	 * Uses the source file name parameter to differentiate between workspace
	 * waveform viewer and empty waveform viewer.
	 * @param viewport
	 *      the viewport to check for an empty waveform status
	 * @return true if the waveform viewer has no file name associated, meaning that
	 * it is an empty viewer; false otherwise
	 */
	public static boolean isEmptyWaveformViewer(WViewport viewport) {
		String sourceFileName = DVTVCDUtils.getSourceFileName(viewport);
		// An empty viewer is recognised only by this exact placeholder source name; changing the
		// text elsewhere would make every viewer look file-backed.
		return "[file name N/A]".equals(sourceFileName);
	}

	/**
	 * Adds the given signals to the group with the given name in the empty waveform viewer.
	 *
	 * @return the group to which signals were added, or null if they were not added anywhere
	 */
	public abstract WSignalsTableGroup addSignalsToEmptyEditor(WaveDiagramEditor editor, String groupName, List<AbstractDVTWaveformSignalWrapper> wrappers);

	/**
	 * Associates a VCD with the given empty waveform viewer editor.
	 */
	public abstract WaveDiagramEditor associateVCDWithEmptyWaveform(WaveDiagramEditor editor, String groupName, IProject project);

	/**
	 * Adds the signals found in the given group name from the tree table to the waveform viewer.
	 * If the group name is invalid, tries to add the new signals to the default group and create
	 * that group if it does not exist already.
	 *
	 * @return the group to which signals were added, or null if they were not added anywhere
	 */
	protected WSignalsTableGroup addAllSignalsInGroupEmptyEditor(WaveDiagramEditor editor, String groupName, List<AbstractDVTWaveformSignalWrapper> wrappers) {
		// Find the viewport for the current waveform viewer canvas
		WCanvas wavCanvas;
		Canvas canvas = editor.getCanvas();
		if (canvas instanceof WCanvas) {
			wavCanvas = (WCanvas) canvas;
		} else {
			return null;
		}

		WViewport viewport = wavCanvas.getViewport();
		if(viewport == null) {
			return null;
		}

		// Add on the root node in the signals table
		TreeSet<WSignalsTableElement> signalsTableElements = viewport.getSignalsTableElements();
		WSignalsTableGroup group = DVTVCDUtils.getExistingGroup(groupName, signalsTableElements);
		// Only the "default" group is created when missing; any other unknown group name makes the
		// add fail with null.
		if(group == null && "default".equals(groupName)) {
			group = DVTVCDUtils.createDefaultGroupAndSetSelection(wavCanvas, signalsTableElements);
		}

		// return null if the group is still missing
		if(group == null) {
			return null;
		}

		// Add the signals to the selected group
		addSignalsToEmptyEditor(group, wrappers, editor.getParser().getProject());
		viewport.addSignalsTableNode(group);
		DVTVCDUtils.refreshWaveViewer(editor.getSignalsTable(), wavCanvas);

		return group;
	}

	/**
	 * Adds the signals to the selected group.
	 */
	private void addSignalsToEmptyEditor(
			WSignalsTableGroup selectedGroupInTable,
			List<AbstractDVTWaveformSignalWrapper> wrappers,
			IProject project) {
		// Signal set preparation for the selection
		TreeSet<WSignalsTableElement> childElements = selectedGroupInTable.getChildElements();
		// New signals get order ids that continue after the existing children, e.g. a group with 3
		// children numbers new ones from 3.
		int nodeOrderId = childElements.size();

		// Create and add the new signals to the group
		for(AbstractDVTWaveformSignalWrapper wrapper : wrappers) {
			// The counter advances only when the set accepts the signal, so a duplicate rejected
			// by the TreeSet leaves no gap in the ids.
			if(childElements.add(WSignalsTableElementsFactory.INSTANCE.createSignal(nodeOrderId, wrapper, project))) {
				nodeOrderId++;
			}
		}
	}

	/**
	 * Creates the default configuration path for the saved config file in the associated project.
	 *
	 * @param project
	 * 		the project associated with the empty waveform viewer
	 * @return the default config file path if it exists in the associated project; null if it does not exist
	 */
	public static String createDefaultConfigPath(IProject project) {
		if(project == null) {
			return null;
		}

		// A project with no local file-system location yields null rather than a path.
		IPath projectLocation = project.getLocation();
		if (projectLocation == null) {
			return null;
		}

		// Determine the path to the saved default config file in the associated project
		String defaultConfigPath = new StringBuilder(projectLocation.toOSString())
				.append(DEFAULT_CONFIG_FILE_PATH)
				.toString();

		File configFile = new File(defaultConfigPath);
		File parentDir = configFile.getParentFile();
		// Create the parent directory for this default config file if it does not already exist
		if (parentDir != null && !parentDir.mkdirs()) {
			if (!parentDir.exists()) {
				return null;
			}
		}

		// Only the parent directory is made sure to exist; the returned path may name a file that
		// is not there yet.
		return defaultConfigPath;
	}

	/**
	 * Collects and sorts all the interface signals/signals found in the current element.
	 *
	 * @param namedElement
	 * 		the element from which signals/ports are collected
	 * @param mode
	 * 		the mode used to identify what signals to return as this method is used for
	 * 		multiple purposes
	 * @return a sorted list containing all the collected elements
	 */
	private static List<IRfNamedElement> collectElementsFromDesign(IRfNamedElement namedElement, AddToWaveMode mode) {
		// If an instance is given it will be replaced with the corresponding design
		IRfDesignElement designElement = null;
		// An instance is replaced by its instantiated design; any other element kind yields an
		// empty list.
		if(namedElement instanceof IRfInstanceElement) {
			designElement = ((IRfInstanceElement)namedElement).getInstantiatedDesign();
		} else if(namedElement instanceof IRfDesignElement) {
			designElement = (IRfDesignElement)namedElement;
		}
		if(designElement == null) {
			return Collections.<IRfNamedElement>emptyList();
		}

		// Collect all the ports or signals depending on the given mode
		Set<IRfNamedElement> elements = new LinkedHashSet<>();
		if(AddToWaveMode.ALL_SIGNALS.equals(mode)) {
			elements.addAll(designElement.getLocalSignals());
		}
		if(AddToWaveMode.PORTS.equals(mode)) {
			elements.addAll(designElement.getLocalPorts());
		}

		// Sort the elements by their name before returning the list
		return elements.stream()
				.sorted(Comparator.comparing(IRfNamedElement::getName))
				.collect(Collectors.toList());
	}

	/**
	 * Creates all signal wrappers for the given design element.
	 *
	 * @param namedElement
	 * 		the current element to add to the open waveform viewer
	 * @param elementPath
	 * 		the path with corner states of the added element
	 * @return The list with all signal wrappers for the given design element if the element is a decodable signal;
	 * empty list otherwise
	 */
	private List<AbstractDVTWaveformSignalWrapper> createSignalWrappers(IRfNamedElement namedElement, ElementPath elementPath) {
		// Only field elements can become signals; anything else, or a field without waveform info,
		// gives an empty list.
		if(!(namedElement instanceof IRfFieldElement)) {
			return Collections.<AbstractDVTWaveformSignalWrapper>emptyList();
		}

		// Get the waveform viewer information
		IRfFieldElement fieldElement = (IRfFieldElement)namedElement;
		AbstractDVTWaveformSignalRfInfo<?> signalInfo = fieldElement.getWaveformViewerInfo(elementPath);
		if(signalInfo == null) {
			return Collections.<AbstractDVTWaveformSignalWrapper>emptyList();
		}

		// If the signal is an array, we need to unpack it depending on its dimensions
		if(signalInfo instanceof DVTWaveformArraySignalRfInfo) {
			return createArraySignalWrappers(fieldElement, elementPath, (DVTWaveformArraySignalRfInfo)signalInfo);
		}

		// Get default information
		int bitWidth = signalInfo.getBitWidth();
		String type = signalInfo.getType();
		String baseType = signalInfo.getBaseType();
		WSignalElementPath path = null;

		// Create a path based on the gathered information
		if(signalInfo.isStruct()) {
			// A struct gets a range from its bit width, e.g. width 8 gives "[7:0]"; a width of 1
			// gets no range at all.
			path = new WSignalElementPath(fieldElement.getName(),
					bitWidth == 1 ? "" : "[" + (bitWidth - 1) + ":0]", elementPath);
		} else {
			// Other scalars take their range from the base type, which is empty for types not in
			// the map.
			path = new WSignalElementPath(fieldElement.getName(),
					getPackedDimensionFromBaseType(baseType), elementPath);
		}

		return List.of(new DVTWaveformSignalWrapper("", type, String.valueOf(bitWidth), path));
	}

	/**
	 * Creates and returns a wrapper for each member in the array.
	 *
	 * @param fieldElement
	 * 		the waveform viewer signal that represents the array signal to unpack
	 * @param elementPath
	 * 		the path of RF elements leading from the workspace to the array signal
	 * @param rfInfo
	 * 		the reflection information for the array signal
	 * @return the list of signal wrappers for the given array signal
	 */
	private List<AbstractDVTWaveformSignalWrapper> createArraySignalWrappers(IRfFieldElement fieldElement, ElementPath elementPath, DVTWaveformArraySignalRfInfo rfInfo) {
		List<ElementRange> unpackedRanges = rfInfo.getUnpackedDimensions();
		List<ElementRange> packedRanges = rfInfo.getPackedDimensions();
		List<String> indexes = new ArrayList<>();

		// Get all the unpacked dimensions of the array
		createUnpackedDimensions(unpackedRanges, 0, "", indexes);

		int totalPackedSize = computeTotalPackedSize(packedRanges);
		String name = fieldElement.getName();
		List<AbstractDVTWaveformSignalWrapper> wrappers = new ArrayList<>();

		// A total of -1 marks an array without packed dimensions.
		boolean hasPackedDimension = (totalPackedSize != -1);

		String dimension = getArrayDimension(rfInfo, totalPackedSize, hasPackedDimension);
		String bitWidth = getArrayBitWidth(rfInfo, totalPackedSize, hasPackedDimension);

		// Create a wrapper for each member in the array
		for(String index : indexes) {
			// Each unpacked index gets its own wrapper, all sharing the same packed range and bit
			// width.
			WSignalElementPath path = new WSignalElementPath(name + index, dimension, elementPath);
			wrappers.add(new DVTWaveformSignalWrapper("", rfInfo.getType(), bitWidth, path));
		}

		return wrappers;
	}

	/**
	 * Gets the appropriate bit range of the signal so that it can be properly 
	 * represented in the waveform viewer. If a struct, it computed based on the bit width of
	 * the signal; otherwise, if there is a packed dimension it uses the range of the packed
	 * dimension; otherwise, it infers the range from the signal's base type.
	 *
	 * @param rfInfo
	 * 		the signal's reflection information
	 * @param totalPackedSize
	 * 		the size of the signal's packed dimension; -1 if there are no packed dimensions
	 * @param hasPackedDimension
	 * 		flag to check if an array has any packed dimensions
	 * @return the appropriate dimension of the signal so that it can be properly 
	 * represented in the waveform viewer
	 */
	private String getArrayDimension(DVTWaveformArraySignalRfInfo rfInfo, int totalPackedSize, boolean hasPackedDimension) {
		// Support AIDS = Array of integral data structures
		if (rfInfo.isStruct() && !hasPackedDimension) {
			// A struct array without packed dimensions uses the element bit width, e.g. 32 gives
			// "[31:0]".
			return "[" + (rfInfo.getBitWidth() - 1) + ":0]";
		}
		if (!hasPackedDimension) {
			// Non-struct arrays without packed dimensions fall back to the base type range, which
			// may be empty.
			return getPackedDimensionFromBaseType(rfInfo.getBaseType());
		} else {
			// Support AIDS = Array of integral data structures
			return "[" + (totalPackedSize * rfInfo.getBitWidth() - 1) + ":0]";
		}
	}

	/**
	 * Gets the appropriate bit width of the signal so that it can be properly represented 
	 * in the waveform viewer. Based on the total physical width of the signal/array,
	 * calculated from the size of the packed dimension of the signal/array.
	 * @param rfInfo
	 * 		signal's reflection information
	 * @param totalPackedSize
	 * 		the size of the signal's packed dimension
	 * @param hasPackedDimension
	 * 		flag to check if an array has any packed dimensions
	 * @return - the appropriate bit width of the signal so that it can be properly represented 
	 * in the waveform viewer
	 */
	private String getArrayBitWidth(DVTWaveformArraySignalRfInfo rfInfo, int totalPackedSize, boolean hasPackedDimension) {
		if (!hasPackedDimension) {
			return String.valueOf(rfInfo.getBitWidth());
		} else {
			// Support AIDS = Array of integral data structures
			return String.valueOf(totalPackedSize * rfInfo.getBitWidth());
		}
	}


	/**
	 * @return the packed dimension range for a native SV/C integral type;
	 * default value is empty (e.g. for when String type is passed as input)
	 */
	private String getPackedDimensionFromBaseType(String baseType) {
		// Types missing from the map, such as strings, get an empty range.
		return BASE_TYPE_TO_PACKED_DIMENSION.getOrDefault(baseType, "");
	}

	/**
	 * Computes the total size of packed range dimension.
	 *
	 * @param packedDimensions
	 * 		the array packed dimensions from the reflection information
	 * @return the total size of packed dimensions; -1 if the array does not have any packed dimensions
	 */
	private int computeTotalPackedSize(List<ElementRange> packedDimensions) {
		if (packedDimensions == null || packedDimensions.isEmpty()) {
			return -1;
		}

		int totalSize = 1;
		for (ElementRange range : packedDimensions) {
			// Works for ascending and descending ranges alike, e.g. [7:0] and [0:7] both give 8.
			int size = Math.abs(range.getLeft() - range.getRight()) + 1;
			// Dimensions multiply, e.g. [3:0][1:0] gives 4 * 2 = 8; very large ranges can overflow
			// int.
			totalSize *= size;
		}

		return totalSize;
	}

	/**
	 * Creates unpacked dimensions recursively.
	 *
	 * @param elementRanges
	 * 		the unpacked ranges of the array
	 * @param index
	 * 		the index at which we are working on in the array
	 * @param current
	 * 		the current index string to be appended to the signal's name
	 * @param result
	 * 		the list of dimension string to be appended to the array's name
	 */
	private void createUnpackedDimensions(List<ElementRange> elementRanges, int index, String current, List<String> result) {
		// Reaching past the last dimension emits the accumulated suffix; with no unpacked
		// dimensions this emits one empty suffix, so a single wrapper is made.
		if (index == elementRanges.size()) {
			result.add(current);
			return;
		}
		ElementRange range = elementRanges.get(index);
		List<String> rangeIndices = range.getIndices();
		for (String value : rangeIndices) {
			// Earlier dimensions vary slowest, giving row-major order of the generated suffixes.
			createUnpackedDimensions(elementRanges, index + 1, current + value, result);
		}
	}
}
