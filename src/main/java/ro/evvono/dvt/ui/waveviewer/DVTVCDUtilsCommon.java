/*
 * Holds the waveform viewer's shared constants, small enums and static helpers, which the signals
 * table, canvas, viewport and parser code call. Value lookups combine a signal's recorded changes
 * with its detected clocks to find the value at a time, the next or previous change, or the time
 * under the mouse. The edge searches move the parser's diagram time window, reload the model, and
 * restore the caller's window in a finally block. Clock detection takes changes off the tail of a
 * signal's deque and puts them back if no clock forms. Binary helpers decode varints,
 * zero-terminated strings, raw-deflate blocks and DST metadata from buffers, while abstract
 * methods leave project, dialog, licence and table-update behaviour to a concrete subclass.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.diagrams.wave.DVTOpenMode;
import ro.evvono.dvt.diagrams.wave.RefreshAction;
import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableModel;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.WSWTRenderer;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTUtilsCommon;

import org.eclipse.jface.util.Util;

/**
 * Abstract because project lookup, dialogs, licensing and table refresh are declared here without
 * bodies; several static helpers reach that behaviour through DVTVCDUtils.getInstance().
 */
public abstract class DVTVCDUtilsCommon {
	public static enum WaveFileFormat {
		VCD, DST, ALL_TYPES
	}

	/**
	 * Each action carries a fixed integer id exposed by getId; the ids shown run 0 to 3 in
	 * declaration order, so they equal the ordinal values.
	 */
	public static enum UserActions {
		ZOOM_IN(0),
		PAN_LEFT(1),
		PAN_RIGHT(2),
		ZOOM_OUT(3);
		
		private final int id;
		
		private UserActions(int id) {
			this.id = id;
		}
		
		public int getId() {
			return id;
		}
	}
	
	/**
	 * The exponent counts powers of ten above one femtosecond, rising by 3 per unit, so 1 ns is
	 * 10^6 fs and 1 s is 10^15 fs. This runs in the opposite direction from getTimescaleExponent,
	 * which counts from the second downwards.
	 */
	public static enum TimeScales {
		FEMTO_SECOND("fs", 0),
		PICO_SECOND("ps", 3),
		NANO_SECOND("ns", 6),
		MICRO_SECOND("us", 9),
		MILI_SECOND("ms", 12),
		SECOND("s", 15),
		;
		private final String name;
		private final int exponentOf10;
		
		private TimeScales(String name, int exponentOf10) {
			this.name = name;
			this.exponentOf10 = exponentOf10;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Two times in different units can be brought to a common base by scaling with 10 raised
		 * to the difference of their exponents; for example, 5 us to ns is 5 * 10^(9-6) = 5000.
		 */
		public int getExponentOf10() {
			return exponentOf10;
		}
		
		/**
		 * Matching is exact and case sensitive on the short name: "ps" gives PICO_SECOND, while
		 * "PS", an unknown unit or a null name gives null, because equals(null) is false for every
		 * constant.
		 */
		public static TimeScales getTimeUnit(final String name) {
			if(FEMTO_SECOND.getName().equals(name)) {
				return FEMTO_SECOND;
			} else if(PICO_SECOND.getName().equals(name)) {
				return PICO_SECOND;
			} else if(NANO_SECOND.getName().equals(name)) {
				return NANO_SECOND;
			} else if(MICRO_SECOND.getName().equals(name)) {
				return MICRO_SECOND;
			} else if(MILI_SECOND.getName().equals(name)) {
				return MILI_SECOND;
			} else if(SECOND.getName().equals(name)) {
				return SECOND;
			}
			return null;
		}
	}

	/**
	 * These are the only magnitudes the enum accepts; a timescale such as "10 ns" is split into
	 * TEN and NANO_SECOND elsewhere.
	 */
	public static enum TimeNumbers {
		ONE(1),
		TEN(10),
		HUNDRED(100);
		
		private final int value;
		
		private TimeNumbers(final int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		/**
		 * Any number other than 1, 10 or 100 returns null, so callers must handle a null for
		 * magnitudes like 5 or 1000.
		 */
		public static TimeNumbers getTimeNumber(final int number) {
			if(ONE.getValue() == number) {
				return ONE;
			} else if(TEN.getValue() == number) {
				return TEN;
			} else if(HUNDRED.getValue() == number) {
				return HUNDRED;
			}
			return null;
		}
	}

    /**
     * Read once when the class loads. Boolean.parseBoolean is true only for "true" in any letter
     * case, so an unset variable (null) or any other text leaves conversion enabled.
     */
    public static final boolean DVT_DISABLE_DST_CONVERSION = Boolean.parseBoolean(System.getenv("DVT_DISABLE_DST_CONVERSION"));

    public static final int COMPRESSION_LEVEL = 5;

    public static final String VCD_EXTENSION = "vcd";

    public static final String DST_EXTENSION = "dst";

    public static final String COULD_NOT_GENERATE_DIAGRAM = "Could not generate diagram!";

    public static final String LICENSE_NOT_AVAILABLE_JOB_NAME = "License not available";

    public static final String CURRENT_WAVE_NOT_SET = "No current waveform viewer";

    public static final int DEFAULT_DIAGRAM_LOWER_TIME_LIMIT = 0;

    public static final int DEFAULT_DIAGRAM_UPPER_TIME_LIMIT = 100;

    public static final int DEFAULT_NOF_TIME_CHANGES_TO_PARSE = 100;

    public static final String $TIMESCALE = "$timescale";

    public static final String $SCOPE = "$scope";

    public static final String $UPSCOPE = "$upscope";

    public static final String $DUMPVARS = "$dumpvars";

    public static final String $DUMPON = "$dumpon";

    public static final String $DUMPOFF = "$dumpoff";

    public static final String $DUMPALL = "$dumpall";

    public static final String $VAR = "$var";

    public static final String $END = "$end";

    public static final String $ENDDEFINITIONS = "$enddefinitions";

    public static final String $ENDDEFINITIONS_$END = $ENDDEFINITIONS + " " + $END;

    public static final String $COMMENT = "$comment";

    public static final String EMPTY_STRING = "";

    public static final String SPACE = " ";

    public static final String PERCENT = "%";

    public static final String COMMA = ",";

    public static final String DOT = ".";

    public static final String DOT_DOT_DOT = "...";

    public static final String OPENING_SQUARE_BRACKET = "[";

    public static final String CLOSING_SQUARE_BRACKET = "]";

    public static final String SLASH = "/";

    public static final String SPACED_DASH = " - ";

    public static final String COLON = ":";

    public static final String AT_SIGN = "@";

    public static final String VCD_DH_PATH_SEGMENT_SEPARATOR = SLASH;

    public static final int DATE_TIME_DIMENSION = 100;

    /**
     * One on platforms whose separator is "\n" and two where it is "\r\n"; it is fixed at class
     * load from the running JVM.
     */
    public static final int SYSTEM_LINE_SEPARATOR_LENGTH = System.lineSeparator().length();

    /**
     * Used with find() to pull a digit run out of a timescale string. DIGITS_PATTERN below is
     * wrapped in ".*" so that matches() accepts any whole string containing a digit.
     */
    public static final Pattern TIMESCALE_DIGITS_PATTERN = Pattern.compile("[0-9]+");

    public static final Pattern DIGITS_PATTERN = Pattern.compile(".*[0-9]+.*");

    public static final Pattern DIGITS_CAPTURE_GROUP_PATTERN = Pattern.compile("(\\d+)");

    /**
     * Both this pattern and SHORT_CIRCUIT_PATTERN need matches(), and they accept a whole value
     * when any character in it is z/Z or x/X respectively, for example "01z0".
     */
    public static final Pattern HIGH_IMPEDANCE_PATTERN = Pattern.compile(".*[zZ]+.*");

    public static final Pattern SHORT_CIRCUIT_PATTERN = Pattern.compile(".*[xX]+.*");

    public static final Pattern DOT_SEPARATOR_PATTERN = Pattern.compile("\\" + DOT);

    /**
     * Whole-value check for four-state bit strings; getSignalValueAtTime turns any non-real value
     * that fails it into "X".
     */
    public static final Pattern VCD_SIGNAL_VALUES_PATTERN = Pattern.compile("[zZxX01]+");
    
    /**
     * Accepts an optional minus sign, a digit run, an optional fraction and an optional exponent,
     * so "-1.5e+3" and "42" match while ".5" and "1." do not.
     */
    public static final Pattern REAL_VALUES_PATTERN = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
    
    /**
     * Splits a hierarchical name into bracketed groups and dot-free runs, for example "b[3][4].f"
     * gives "b", "[3]", "[4]", "f"; the dots themselves are never returned.
     */
    public static final Pattern LAYER_PATTERN = Pattern.compile("\\[[^\\]]+\\]|[^.\\[\\]]+");
    
    public static final int CACHE_MAX_TIME_CHANGES = 1000;

    public static final int CLOCK_MIN_TIME_CHANGES = 5;
    
    public static final int AVG_LINE_LENGTH = 7;
    
    public static final int UPDATE_PROVIDER_MODEL_JOB_SCHEDULE_TIME = 200; 

    public static final String UPDATE_SIGNALS_TABLE_VALUES_JOB_NAME = "Update Signals Table Job";
    
    public static final String UPDATE_WAVE_VIEWER_MODEL_JOB = "Update Waveform Viewer Model";

    public static final String NO_WRITING_PERMISSIONS_TITLE = "No writing permissions";

    public static final String CANNOT_CREATE_DST_MESSAGE = "Cannot create .dst file in current directory.";

    public static final String GROUP_NAME_EMPTY_ERROR = "Group name can not be empty!";
    
    public static final String GROUP_NAME_ALREADY_EXISTS_ERROR = "Group name already exists!";
    
    public static final String NO_EXISTING_FILE_ERROR_TITLE = "No existing file";
    
    public static final String NO_VALID_VCD_OR_DST_ERROR = "Could not find any specified Waveform Viewer source files (vcd/dst)!";

    public static final TimeScales DEFAULT_TIME_UNIT = TimeScales.PICO_SECOND;
    
    public static final int DEFAULT_ZOOM_SCALE = 80;

    public static final long DEFAULT_TIME_LABEL_INTERVAL = 1;

    /**
     * Negative, so a cursor left at this value fails the getTime() >= 0 test that
     * addAllSignalsInGroup uses before refreshing table values.
     */
    public static final int DEFAULT_CURSORS_TIME = -100;

    /**
     * Milliseconds, compared against differences of System.currentTimeMillis() in getNextEdge and
     * getPrevEdge, which gives a 10 second limit per search.
     */
    public static final long ACTION_TIMEOUT_THRESHOLD = 10000;

    // Returned by the edge searches when they run longer than ACTION_TIMEOUT_THRESHOLD
    public static final int ACTION_TIMEOUT_RETURN_CODE = -2;

    public static final int FONT_SIZE = 7;

    public static final String BASE_2_PREFIX = "'b";

    public static final String REAL_TYPE = "real";
    
    public static final int TIME_AXIS_LABEL_TEXT_MARGIN_BOTTOM = 10;

    public static final int TIME_AXIS_HIGHEST_TIME_LABEL_OFFSET = 2;

    public static final int WAVE_HEIGHT = 19;

    public static final int LOGIC_WAVE_OPTIMIZATION_THRESHOLD = 3;

    public static final int MULTIBIT_WAVE_OPTIMIZATION_THRESHOLD = 5;

    public static final int NO_WAVE_OPTIMIZATION_X = -100;

    /**
     * Both markers can prefix stored values; getConvertedSignalValue and getEnumItem strip the end
     * marker before they interpret the value.
     */
    public static final String WAVE_OPTIMIZATION_START = "DVT_WAVE_OPTIM_START";
    
    public static final String WAVE_OPTIMIZATION_END = "DVT_WAVE_OPTIM_END";
    
    public static final int MULTIBIT_WAVE_VALUE_CHANGE_X_OFFSET = 2;

    public static final int MULTIBIT_WAVE_VALUE_TEXT_MARGIN_LEFT = 4;
    
    public static final int MULTIBIT_WAVE_VALUE_TEXT_MARGIN_RIGHT = 6;
    
    public static final int UPPER_WAVE_LINE_PADDING = 5;

    public static final int LOWER_WAVE_LINE_PADDING = 2;

    public static final RGB RED = ColorFactory.getInstance().getRGB(0xff, 0x00, 0x00);
    
    public static final RGB GREEN = ColorFactory.getInstance().getRGB(0x00, 0xff, 0x00);
    
    public static final RGB BLUE = ColorFactory.getInstance().getRGB(0x7f, 0x7f, 0xff);
    
    public static final RGB GRAY = ColorFactory.getInstance().getRGB(110, 110, 110);
    
    public static final RGB BLACK = ColorFactory.getInstance().getRGB(0x00, 0x00, 0x00);
    
    public static final RGB WHITE = ColorFactory.getInstance().getRGB(0xff, 0xff, 0xff);

    public static final RGB MARKER_COLOR = ColorFactory.getInstance().getRGB(0x74, 0xff, 0xff);
    
    public static final RGB LIGHT_THEME_DEEP_BLUE = ColorFactory.getInstance().getRGB(0x00, 0x00, 0xFF);

    public static final RGB LIGHT_THEME_YELLOW = ColorFactory.getInstance().getRGB(200, 160, 0);

    public static final RGB LIGHT_THEME_GRAY = ColorFactory.getInstance().getRGB(0xBE, 0xBE, 0xBE);

    public static final RGB LIGHT_THEME_MARKER_COLOR = ColorFactory.getInstance().getRGB(0xD3, 0x00, 0xEB);

    public static final RGB LIGHT_THEME_RED = ColorFactory.getInstance().getRGB(0xFF, 0x00, 0x1E);

    public static final float MIN_SELECTION_COLOR_BRIGHTNESS = 0.5f;

    public static final float MAX_SELECTION_COLOR_BRIGHTNESS = 0.8f;

    public static final int CURSOR_Y = 1;

    public static final int CURSOR_LABEL_TEXT_MARGIN_LEFT = 3;

    public static final int CURSOR_TEXT_Y = 3;

    public static final int CURSOR_LABEL_OUTLINE_HEIGHT = 14;

    public static final String TIME_LABEL = " T=";
    
    // Maximum pixel distance at which computeTime snaps to a nearby edge
    private static final long STICKY_THRESHOLD = 50;

    public static final int LEFT_CLICK = 1;
    
    public static final int RIGHT_CLICK = 3;
    
    public static final int MOUSE_MOVE_THRESHOLD = 10;

    public static final int CURSORS_ZOOM_TO_FIT_PADDING_RIGHT = 10;

    public static final int CURSORS_DELTA_TIME_TEXT_MARGIN_BOTTOM = 12;

    public static final int CURSORS_DELTA_TIME_TEXT_PADDING = 4;

    public static final int CURSORS_DELTA_TIME_LINE_ARROW_SIZE = 8;

    public static final int CURSORS_DELTA_TIME_LINE_ARROW_Y_OFFSET = 5;

    public static final int CURSORS_DELTA_TIME_LINE_ARROW_TEXT_LOWER_TIME_LEFT_MARGIN = 4;

    public static final int CURSORS_DELTA_TIME_LINE_ARROW_TEXT_HIGHER_TIME_RIGHT_MARGIN = 16;

    public static final int CURSORS_DELTA_TIME_LINE_ARROW_TEXT_BOTTOM_MARGIN = 15;

    public static final int MARKER_Y = 1;

    public static final int MARKER_LABEL_TEXT_HORIZONTAL_PADDING = 3;

    public static final int MARKER_LABEL_TEXT_Y = 3;

    public static final int MARKER_LABEL_OUTLINE_HEIGHT = 14;

    public static final int MIDDLE_CLICK = 2;

    public static final String MARKER_NAME = "T=";

    public static final String PAN_ACTION_DEBUG_PATH = "viewport/action/pan";

    public static final String ZOOM_ACTION_DEBUG_PATH = "viewport/action/zoom";

    public static final String RESIZE_ACTION_DEBUG_PATH = "viewport/action/resize";

    public static final String CURSORS_DEBUG_PATH = "viewport/cursors";

    public static final String FILTER_BY_NAME = "Filter by: name";

    public static final String FILTER_BY_HIERARCHICAL_NAME_SIGNAL = "Filter by: hierarchical name .signal";
    
    public static final String SELECT_AN_ELEMENT_TO_SEE_ITS_SIGNALS = "Select an element to see its signals.";
    
    public static final String NO_SIGNALS = "No signals.";
    
    public static final String NO_MATCHES_FOUND = "No matches found.";

    public static final String ADD_SIGNALS_PANEL_TITLE = "Design Panel";
    
    public static final String DEFAULT_GROUP_NAME = "default";
    
    public static final String ADD_GROUP_SIGNAL_LABEL = "Add Group/Signal";

    public static final String ADD_GROUP_LABEL = "Add New Group";
    
    public static final String OPEN_DH_VIEW_LABEL = "Open Design Panel";
    
    public static final String CLOSE_DH_VIEW_LABEL = "Close Design Panel";
    
    public static final String OPEN_DECLARATION = "Open Declaration";

    public static final String OPEN_CONNECTION = "Open Connection";

    public static final String COPY_PATH = "Copy Hierarchy Path";

    public static final String TRACE_DRIVE_AND_LOAD = "Trace Drive and Load";

    public static final String TRACE = "Trace";

    public static final String ADD_NEW_GROUP = "Add new group";

    public static final String GROUP_SELECTION_AREA_TEXT = "Select Group ...";

    public static final String AVAILABLE_SIGNALS = "Available Signals";

    public static final String SELECTED_SIGNALS = "Signals";

    public static final String SIGNALS_VALUE = "Value";

    public static final String WAVE_VIEW_SIGNAL_DIALOG_SHELL_TEXT = "Waveform Viewer Signal Dialog";

    public static final String CANCEL_BUTTON_LABEL = "Cancel";

    public static final String ADD_TO_DIAGRAM = "Add to Diagram";

    public static final String REMOVE_FROM_DIAGRAM = "Remove from Diagram";

    public static final String ADD_BUTTON_LABEL = "Add";

    public static final String ADD_ALL_BUTTON_LABEL = "Add All";

    public static final String ADD_GROUP_BUTTON_LABEL = "Add Group";

    public static final int DEFAULT_DH_SIGNALS_VIEW_WIDTH = 210;

    public static final String SET_WAVE_AS_INPUT = "Set current waveform viewer";

    public static final String SET_WAVE_AS_INPUT_DESCRIPTION = "Set current wave as input for selected project";

    public static final String UNSET_WAVE_AS_INPUT = "Unset current waveform viewer";

    public static final String UNSET_WAVE_AS_INPUT_DESCRIPTION = "Unset current waveform viewer as input for selected project";

    /**
     * Matches a marker such as "@(2)@" inside a composed signal name; addParentSignalPrefix
     * removes every such marker.
     */
    public static final Pattern DUPLICATE_SIGNAL_PATTERN = Pattern.compile("@\\(\\d+\\)@");
    
    /**
     * Matches a packed range such as "[7:0]"; ARRAY_CHILD_PATTERN below instead captures the
     * single index of an element like "[3]".
     */
    public static final Pattern SIGNAL_BITS_PATTERN = Pattern.compile("\\[\\d+:\\d+\\]");
    
    public static final Pattern ARRAY_CHILD_PATTERN = Pattern.compile("\\[(\\d+)\\]");

    public static final String REFRESH_WAVE_VIEWER_LABEL = "Refresh Waveform Viewer";

    public static final String ZOOM_TO_FIT_CURSORS_LABEL = "Zoom To Fit Cursors";

    public static final String ZOOM_TO_FIT_CANVAS_LABEL = "Zoom To Fit Canvas";

    public static final String ZOOM_TO_FIT_TIMES_START_TIME_LESS_THAN_MIN_TIME = "Start time is less than the minimum time [{0}{1}]";
    
    public static final String ZOOM_TO_FIT_TIMES_END_TIME_LESS_THAN_MIN_TIME = "End time is less than the minimum time [{0}{1}]";
    
    public static final String ZOOM_TO_FIT_TIMES_START_TIME_EXCEEDS_THE_MAX_TIME = "Start time exceeds the maximum time [{0}{1}]";
    
    public static final String ZOOM_TO_FIT_TIMES_END_TIME_EXCEEDS_THE_MAX_TIME = "End time exceeds the maximum time [{0}{1}]";

    public static final String WAVEFORM_VIEWER_CONTEXT_MENU_LABEL = "Waveform Viewer";

    public static final String ADD_ALL_SIGNALS_LABEL = "Add All Signals";

    public static final String ADD_SIGNAL_LABEL = "Add Signal";

    public static final String ADD_PORTS_LABEL = "Add Ports";

    public static final String ADD_WITH_DRIVERS_LABEL = "Add With Drivers";

    public static final String SIGNAL_NOT_FOUND_WARNING = "Could not find the selected signal in the VCD file.";

    public static final String DRIVERS_NOT_FOUND_WARNING = "Could not find drivers for the selected signal.";

    public static final String NO_SIGNAL_UNDER_CURSOR_INFO = "Please place the cursor on the signal/instance/design you want to add to the Waveform Viewer.";

    public static final String ADD_WITH_LOADS_LABEL = "Add With Loads";

    public static final String LOADS_NOT_FOUND_WARNING = "Could not find loads for the selected signal.";

    public static final String REVEAL_IN_DVT_WAVE_VIEW_LABEL = "Reveal";

    public static final String CREATE_WAVE_DROM_DIAGRAM_LABEL = "Create WaveDrom Diagram";

    public static final String EXPORT_AS_WAVE_DROM_ACTION_LABEL = "Export as WaveDrom";

    public static final String[] EXPORT_AS_WAVE_DROM_FILE_EXTENSIONS = new String[] { "*.json" };

    public static final String EXPORT_AS_WAVE_DROM_JOB_NAME = "Exporting WaveDrom";
    
    public static final String DETACH_LABEL = "Detach";
    
    public static final String REATTACH_LABEL = "Reattach";

    public static final String LOG_VIEWER_ACTION_LABEL = "Jump To Time in Log Viewer";

    public static final String TIME_NOT_VALID = "Simulation time is not valid in ";

    public static final String CURRENT_LOG_FILE_NOT_SET = "No current log file";

    public static final String NO_CURSOR_PLACED_LABEL = "No cursor placed";
    
    public static final String NEW_GROUP_AFTER_LABEL = "After";
    
    public static final String NEW_GROUP_BEFORE_LABEL = "Before";

    public static final String NEW_GROUP_TOP_LABEL = "To top";
    
    public static final String NEW_GROUP_BOTTOM_LABEL = "To bottom";
    
    public static final String RENAME_GROUP_ACTION_LABEL = "Rename Group";

    public static final String REMOVE_ACTION_LABEL = "Remove";
    
    public static final String ADD_SEPARATOR_ACTION_LABEL = "Add Separator";
    
    public static final String EMPTY_SEPARATOR_NAME = "__dvt_empty_separator";
    
    public static final String CHANGE_SIGNAL_RADIX_ACTION_LABEL = "Change Signal Radix";

    public static final String BASE_2_LABEL = "Base 2";
    
    public static final String BASE_8_LABEL = "Base 8";
    
    public static final String BASE_10_LABEL = "Base 10";
    
    public static final String BASE_16_LABEL = "Base 16";
    
    public static final String ASCII_LABEL = "ASCII";
    
    public static final String ENUM_ITEM_LABEL = "Enum Item";
    
    public static final String BASE_2_VALUE = "2";
    
    public static final String BASE_8_VALUE = "8";
    
    public static final String BASE_10_VALUE = "10";
    
    public static final String BASE_16_VALUE = "16";
    
    public static final String ASCII_VALUE = "ASCII";

    public static final String ENUM_ITEM_VALUE = "ENUM";

    public static final String ENUM_UNDEFINDED_ITEM = "[undefined enum item]";

    public static final String BASE_16_PREFIX = "'h";

    public static final String NOT_PRINTABLE_ASCII = "[not printable ascii]";

    public static final String SHORT_CIRCUIT = "X";

    public static final String HIGH_IMPEDANCE = "Z";

    /**
     * Its insertion order is kept by LinkedHashMap, so iteration lists base 2, 8, 10, 16 and ASCII
     * in the order in which the static block adds them.
     */
    public static final Map<String, String> BASES = new LinkedHashMap<>();

    public static final String CHANGE_COLOR_ACTION_LABEL = "Change Color";
    
    public static final String CHANGE_TEXT_COLOR_ACTION_LABEL = "Text Color";
    
    public static final String CHANGE_WAVES_COLOR_ACTION_LABEL = "Waves Color";
    
    public static final String CHANGE_BACKGROUND_COLOR_ACTION_LABEL = "Background Color";
    
    public static final String JUMP_TO_EDGE_LABEL = "Jump To Change";
    
    public static final String NEXT_EDGE_LABEL = "Next Change";
    
    public static final String NEXT_EDGE_TOOLTIP = NEXT_EDGE_LABEL + "\t( Ctrl+] )";
    
    public static final String PREV_EDGE_LABEL = "Prev Change";
    
    public static final String PREV_EDGE_TOOLTIP = PREV_EDGE_LABEL + "\t( Ctrl+[ )";

    public static final String JUMP_TO_EDGE_TIMEOUT_MESSAGE = "Jump To Change canceled due to time out!";
    
    public static final String MOVE_TO_GROUP = "Move To Group";
    
    public static final String CHANGE_THEME_LABEL = "Change Theme";
    
    public static final String CURSORS_OPERATIONS_LABEL = "Cursors Operations";
    
    public static final String COUNT_EDGES_RESULTS_LABEL = "Count Edges Results";
    
    public static final String ZOOM_TO_FIT_CURSORS_BUTTON_LABEL = "Fit Cursors";
    
    public static final String COUNT_EDGES_BUTTON_LABEL = "Count Edges";
    
    public static final String COUNT_EDGES_TIME_LABEL = "Time: ";

    public static final String NOF_EDGES_LABEL = "Edges: ";

    public static final String NOF_POSEDGES_LABEL = "Posedges: ";

    public static final String NOF_NEGEDGES_LABEL = "Negedges: ";
    
    public static final String TIME_HIGH_LABEL = "Time High: ";
    
    public static final String TIME_LOW_LABEL = "Time Low: ";
    
    public static final String DUTY_CYCLE_LABEL = "Duty Cycle: ";

    public static final String METRIC_NOT_APPLICABLE = "Metric not applicable";
    
    public static final String COUNT_EDGES_JOB_LABEL = "Counting Edges";
    
    public static final String LOGIC_SIGNAL_LOW = "0";
    
    public static final String LOGIC_SIGNAL_HIGH = "1";

    public static final String JUMP_TO_LABEL = "Jump To Time";

    public static final String JUMP_BUTTON_LABEL = "Jump";
    
    public static final String CFG_EXPORT_CONFIG_DIALOG_TITLE = "Export Current Config";
    
    public static final String CFG_IMPORT_CONFIG_DIALOG_TITLE = "Import Config";
    
    public static final String CFG_EXPORT_CONFIG_JOB_NAME = "Exporting current configuration";
    
    public static final String CFG_IMPORT_CONFIG_JOB_NAME = "Importing configuration";
    
    public static final String CFG_IMPORT_POORLY_FORMATED_CONFIG = "Import failed due to poorly formated config file!";
    
    public static final String CFG_FILE_EXTENSION = "wcfg";
    
    public static final String CFG_FILE_EXTENSION_FILTER = "*." + CFG_FILE_EXTENSION;
    
    public static final String CFG_DEFAULT_FILE_SUFFIX = "_default";
    
    public static final String CFG_VCD_PATH = "vcdPath";

    public static final String CFG_DST_PATH = "dstPath";
    
    public static final String CFG_MISSING_SOURCE = "missing source";
    
    public static final String CFG_LOWEST_VISIBLE_TIME = "lowestVisibleTime";
    
    public static final String CFG_HIGHEST_VISIBLE_TIME = "highestVisibleTime";
    
    public static final String CFG_PRIMARY_CURSOR_TIME = "primaryCursorTime";
    
    public static final String CFG_SECONDARY_CURSOR_TIME = "secondaryCursorTime";
    
    public static final String CFG_MARKERS = "markers";
    
    public static final String CFG_MARKER_LABEL = "markerLabel";
    
    public static final String CFG_MARKER_TIME = "markerTime";
    
    public static final String CFG_ELEMENTS = "elements";
    
    public static final String CFG_ELEMENT_NAME = "elementName";
    
    public static final String CFG_ELEMENT_DESIGN_PATH = "elementDesignPath";

    public static final String CFG_SIGNAL_RADIX = "signalRadix";
    
    public static final String CFG_WAVE_COLOR = "waveColor";
    
    public static final String CFG_TEXT_COLOR = "textColor";
    
    public static final String CFG_BACKGROUND_COLOR = "backgroundColor";
    
    public static final String CFG_CHILDREN_ELEMENTS = "children";
    
    public static final String CFG_NODE_ORDER_ID = "nodeOrderId";
    
    public static final String CFG_START_INDEX = "startIndex";
    
    public static final String CFG_END_INDEX = "endIndex";

    public static final String CFG_INDEX = "index";
    
    public static final String CFG_BITWIDTH = "bitwidth";

    public static final String CFG_IS_BIG_ENDIAN = "isBigEndian";
    
    public static final String CFG_TYPE = "type";
    
    public static final String CFG_DEFAULT_COLOR = "default";
    
    public static final String CFG_ELEMENT_TYPE = "elementType";
    
    public static final String CFG_GROUP_TYPE = "group";
    
    public static final String CFG_SEPARATOR_TYPE = "separator";
    
    public static final String CFG_SIGNAL_TYPE = "signal";
    
    public static final String CFG_SINGLE_BIT_SIGNAL_TYPE = "sb";
    
    public static final String CFG_SINGLE_BIT_CHILD_SIGNAL_TYPE = "sbc";
    
    public static final String CFG_MULTI_BIT_SIGNAL_TYPE = "mb";
    
    public static final String CFG_MULTI_BIT_CHILD_SIGNAL_TYPE = "mbc";
    
    public static final String CFG_STRUCT_SIGNAL_TYPE = "str";
    
    public static final String CFG_MULTIDIMENSIONAL_SIGNAL_TYPE = "md";
    
    public static final int CFG_JSON_INDENT_FACTOR = 2;

    public static final int CTRL_A_TIMEOUT_MILISECONDS = 500;

    public static final byte FST_BL_VCDATA = 1;

    public static final byte FST_BL_GEOM = 3;

    public static final byte FST_ST_GEN_ATTRBEGIN = -4;

    public static final byte FST_ST_GEN_ATTREND = -3;

    public static final byte FST_ST_VCD_SCOPE = -2;

    public static final byte FST_ST_VCD_UPSCOPE = -1;

    public static final byte FST_ST_END_HIERARCHY = -5;

    public static final int PREVIOUS_SIGNALS_BUFFER_SIZE = 10000;

    public static final int FORWARD_SIGNALS_BUFFER_SIZE = 10000;

    /**
     * Captures the magnitude and the unit, so "$timescale 10 ns $end" yields "10" and "ns"; the
     * unit must be lower case and the whole directive must be on the matched text.
     */
    public static final Pattern TIMESCALE_PATTERN = Pattern.compile("\\$timescale\\s+([0-9]+)\\s*([a-z]+)\\s*\\$end");

    public static final Pattern WHITE_SPACE_PATTERN = Pattern.compile("\\s+");

    /**
     * These codes are what mapVCDTypeToFST produces and mapFSTtoVCDType consumes; both map every
     * listed VCD type name to and from one of these bytes.
     */
    public static final byte FST_VT_VCD_EVENT = 0;

    public static final byte FST_VT_VCD_INTEGER = 1;

    public static final byte FST_VT_VCD_PARAMETER = 2;

    public static final byte FST_VT_VCD_REAL = 3;

    public static final byte FST_VT_VCD_REG = 4;

    public static final byte FST_VT_VCD_SUPPLY0 = 5;

    public static final byte FST_VT_VCD_SUPPLY1 = 6;

    public static final byte FST_VT_VCD_TIME = 7;

    public static final byte FST_VT_VCD_TRI = 8;

    public static final byte FST_VT_VCD_TRIAND = 9;

    public static final byte FST_VT_VCD_TRIOR = 10;

    public static final byte FST_VT_VCD_TRIREG = 11;

    public static final byte FST_VT_VCD_TRI0 = 12;

    public static final byte FST_VT_VCD_TRI1 = 13;

    public static final byte FST_VT_VCD_WAnd = 14;

    public static final byte FST_VT_VCD_WIRE = 15;

    public static final byte FST_VT_VCD_WOR = 16;

    public static final byte FST_VT_VCD_PORT = 17;

    public static final byte FST_VT_VCD_REALTIME = 19;

    public static final String TIME_UNIT_NOT_AVAILABLE = "[time unit N/A]";

    public static final String SOURCE_FILE_NAME_NOT_AVAILABLE = "[file name N/A]";

    public static final String ACTUAL_VALUE = "Actual value : ";

    public static final String TREE_SPACES = "   ";

    public static final String NEW_LINE = "\n";

    public static final String WAVE_VALUE_LABEL = "// Waveform value: ";

    public static final String NEXT_EDGE_VALUE_LABEL = "Next Change Value: ";

    public static final String PREV_EDGE_VALUE_LABEL = "Prev Change Value: ";

    public static final String NO_CHANGE_FOUND_LABEL = "No change found";

    public static final String VALUE_NOT_AVAILABLE = "N/A";

    public static final int MAX_CHANGES_PER_BLOCK = 1000000;

    public static final int MAX_TIME_POINTS_PER_BLOCK = 100000;

    public static final int BUFFER_SIZE = 33554432;

    public static final long BLOCK_LENGTH_VALUE_SIZE = 8L;

    /**
     * A String.format template whose %s receives the source file extension being converted.
     */
    public static final String CONVERT_EXT_TO_DST_JOB_TITLE = "Waveform: Convert %s to DST";

    public static final String REFRESH_DST_FILE = "Refresh DST file";

    /**
     * MessageFormat placeholders: {0} is the wave file, {1} the project, and {2} the list of
     * unmatched signal paths.
     */
    public static final String DH_DIFFER_WARNING = "The following VCD signal paths from {0} have not been found in the design hierarchy elaborated by DVT for project {1}:\n\n{2}\n\nSome functionalities might not work as intended.";

    public static final String WAVE_VIEWER_DESIGN_HIERARCHY_MISMATCH_TITLE = "Design Hierarchy Mismatch";

    public static final String UNABLE_TO_VERIFY_IF_VCD_IS_VALID_IN_DH = "Could not verify if the VCD signal paths from {0} can be found in the design hierarchy elaborated by DVT for project {1}.\n\nReason: build is not finished or project not restored.";

    public static final String WAVEFORM_VIEWER_DIALOG_TITLE = "Waveform Viewer";

    public static final String UNABLE_TO_FIND_ENCLOSING_PROJECT_MESSAGE = "Could not set current waveform viewer as input!\nSelected project is null or doesn't exist!";
    
    public enum Cursors {
        PRIMARY, SECONDARY
    }

    static {
        // Fills BASES once at class load; the keys are the radix values used by
        // getConvertedSignalValue, and the values are display prefixes padded to equal width.
        BASES.put(BASE_2_VALUE, "Base  2: ");
        BASES.put(BASE_8_VALUE, "Base  8: ");
        BASES.put(BASE_10_VALUE, "Base 10: ");
        BASES.put(BASE_16_VALUE, "Base 16: ");
        BASES.put(ASCII_VALUE, "Ascii: ");
    }

    /**
     * getLabelWidth measures time labels with this same font, so label widths match what the
     * canvas draws.
     */
    public static FontData getFontData() {
        return FontFactory.getInstance().getFontData("Sans", FONT_SIZE, SWT.NORMAL);
    }

    /**
     * The built-in VCD, DST and config extensions must match exactly in lower case, while extra
     * extensions from preferences match ignoring case, so "VCD" passes only if the preferences
     * list it.
     */
    public static boolean isValidFileExtension(final String fileExtension) {
        if(VCD_EXTENSION.equals(fileExtension) || DST_EXTENSION.equals(fileExtension) || CFG_FILE_EXTENSION.equals(fileExtension)) {
            return true;
        }

        for (String extension : PrefConst.getWaveformViewerExtensions()) {
            if(fileExtension.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Actions are enabled either when a waveform is set as input for the project or when the
     * interpreter debug flag is on, regardless of the project.
     */
    public static boolean shouldEnableActions(final IProject project) {
        if(DVTWaveViewIDEFactory.getInstance().isVcdSetAsInput(project) || XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
            return true;
        }
        return false;
    }

    /**
     * Formats a raw bit string in the requested radix. It strips the optimization marker, returns
     * empty and real values unchanged, then parses the bits as a Verilog binary literal and prints
     * them in base 2, 8, 10 or 16, or decodes them as ASCII text.
     */
    public static String getConvertedSignalValue(String signalValue, final String signalBitwidth, final String signalType, final String signalBase) {
        // The marker is only a prefix on stored values and is not part of the bits, so it must go
        // before parsing.
        if(signalValue.startsWith(WAVE_OPTIMIZATION_END)) {
            signalValue = signalValue.substring(WAVE_OPTIMIZATION_END.length());
        }

        if(signalValue == null || signalValue.isEmpty()) {
            return signalValue;
        }

        // Real values are already decimal text and are not re-based.
        if(REAL_TYPE.equals(signalType)) {
            return signalValue;
        }

        // The bit width and the value form a sized binary literal: width "4" and value "1010" give
        // "4'b1010", which then prints as "10" in base 10 or "a" in base 16. An unparseable
        // literal falls back to the raw bits.
        final DVTNumber convertedNumber = ELUtils.parseIntegerNumberVLOG(signalBitwidth + BASE_2_PREFIX + signalValue, null, null);
        if(DVTNumber.isUndefined(convertedNumber)) {
            return signalValue;
        }

        // Any exception from formatting or decoding is logged and yields an empty string rather
        // than the raw value.
        try {
        switch (signalBase) {
		case BASE_2_VALUE:
			return convertedNumber.toNiceString(null, 2, false, false);
		case BASE_8_VALUE:
			return convertedNumber.toNiceString(null, 8, false, false);
		case BASE_10_VALUE:
			return convertedNumber.toNiceString(null, 10, false, false);
		case BASE_16_VALUE:
			return convertedNumber.toNiceString(null, 16, false, false);
		// Values containing X or Z have no byte value, so they are returned unchanged before any
		// numeric conversion.
		case ASCII_VALUE:
			if (signalValue.toUpperCase().contains(SHORT_CIRCUIT)) {
				return signalValue;
			}
			if (signalValue.toUpperCase().contains(HIGH_IMPEDANCE)) {
				return signalValue;
			}
			// The bits go through a decimal string to a BigInteger whose big-endian bytes become
			// characters; for example "01000001" gives 65, the single byte 0x41 and the text "A".
			final String base10SignalValue = convertedNumber.print(10, true, -1, false, false);
			final BigInteger numericValue = new BigInteger(base10SignalValue);
			byte[] charsByteArray = numericValue.toByteArray();
			// A value with any byte outside the printable range is shown as its raw bits followed
			// by the not-printable marker.
			if (!isPrintableAsciiString(charsByteArray)) {
				return signalValue + " " + NOT_PRINTABLE_ASCII;
			}
			return new String(charsByteArray, IDVTConstants.ASCII);
		// A radix key outside the five known ones, such as the enum radix, returns the bits
		// untouched; enum names come from getEnumItem instead.
		default:
			return signalValue;
		}
        } catch (Exception e) {
        	DVTLogger.INSTANCE.logError(e);
        	return "";
        }
    }

    /**
     * Only struct signals flagged as enums translate a value to an item name; every other signal
     * returns the value with its optimization marker removed.
     */
    public static String getEnumItem(final String signalValue, final WSignalsTableMultiBitSignal signal) {
        String value = signalValue;
        if(value.startsWith(WAVE_OPTIMIZATION_END)) {
            value = value.substring(WAVE_OPTIMIZATION_END.length());
        }

        if(value == null || value.isEmpty()) {
            return value;
        }

        // A plain multi-bit signal has no enum items, so its value passes through unchanged.
        if(!(signal instanceof WSignalsTableStructSignal)) {
            return value;
        }
        final WSignalsTableStructSignal structSignal = (WSignalsTableStructSignal) signal;
        if(!structSignal.isEnum()) {
            return value;
        }
        return structSignal.getEnumItemForValue(value);
    }

    /**
     * Accepts bytes from 32 upwards and rejects control bytes below 32; an empty array counts as
     * printable.
     */
    public static boolean isPrintableAsciiString(byte[] charsByteArray) {
        for (byte charByte : charsByteArray) {
            if (charByte < 32 || charByte > 127) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the value shown at a given time. A clock that covers the time wins; otherwise the
     * latest change at or before the time is used, then the signal's time-zero value. The result
     * is checked against the value patterns and trimmed to the bit width.
     */
    public static String getSignalValueAtTime(final DVTVCDSignalWrapper signal, final long time) {
        if (signal == null) {
            return "";
        }

        // When the signal reads from the compressed source, its queue is positioned with
        // setStartTime(time) before iteration, and both loops below then read from that queue
        // instead of the in-memory deque.
        Iterable<DVTVCDVarModificationByTime> varModificationByTime = signal.getVarModificationByTime();
        Iterable<DVTVCDVarModificationByTime> varModifsFromFST = signal.getVarModifsFromFST();
        if(varModifsFromFST != null) {
            varModificationByTime = varModifsFromFST;
            ((DVTVarModifQueue<DVTVCDVarModificationByTime>) varModificationByTime).setStartTime(time);
        }
        String signalValue = null;
        long lastChange = -1;

        // The closest clock may have ended before the time, so containsTime decides whether its
        // value can be used directly.
        DVTVCDVarClockInfo currentClock = getClosestClock(signal, time);
        if (currentClock != null && currentClock.containsTime(time)) {
            signalValue = String.valueOf(currentClock.getValueAtTime(time));
        }

        // For both kinds of source, changes arrive in time order, so each loop stops at the first
        // change after the requested time.
        if (signalValue == null) {
            if(varModificationByTime == null) {
                return "";
            }
            if(varModifsFromFST != null) {
                for(DVTVCDVarModificationByTime varModif: varModificationByTime) {
                    long lastTime = varModif.getTime();
                    if(lastTime > time) {
                        break;
                    }
                    lastChange = lastTime;
                    signalValue = varModif.getValue();
                }
            }
            else {
                for (DVTVCDVarModificationByTime varModif : varModificationByTime) {
                    if (varModif.getTime() <= time) {
                        signalValue = varModif.getValue();
                        lastChange = varModif.getTime();
                    } else {
                        break;
                    }
                }
            }

            // When the closest clock ends later than the last change at or before the time, its
            // value at its own end time replaces that change's value.
            if (currentClock != null && currentClock.getEndTime() > lastChange) {
                signalValue = Long.toString(currentClock.getValueAtTime(currentClock.getEndTime()));
            }

            if (currentClock != null && currentClock.getEndTime() > lastChange) {
                signalValue = Long.toString(currentClock.getValueAtTime(currentClock.getEndTime()));
            }
        }
        // No change at or before the time and no clock value means the time lies before the first
        // change, so the initial value is used.
        if (signalValue == null) {
            signalValue = signal.getValueAtTimeZero();
        }

        if (signalValue == null) {
            return "";
        }

        // Real signals must look like a decimal number and others must be pure 0/1/x/z text;
        // anything else, such as a partly parsed token, is reported as "X".
        if(REAL_TYPE.equals(signal.getType()) && !REAL_VALUES_PATTERN.matcher(signalValue).matches()) {
            return SHORT_CIRCUIT;
        }
        else if(!REAL_TYPE.equals(signal.getType()) && !VCD_SIGNAL_VALUES_PATTERN.matcher(signalValue).matches()) {
            return SHORT_CIRCUIT;
        }
        
        // Values longer than the declared width keep their rightmost bits: with width 4, "001010"
        // becomes "1010". A non-numeric width makes parseInt throw.
        int signalValueLength = signalValue.length();
        final int bitWidth = Integer.parseInt(signal.getBitWidth());
        if (signalValueLength > bitWidth) {
            return signalValue.substring(signalValueLength - bitWidth);
        }

        return signalValue;
    }

    /**
     * Finds the time of the next value change after cursorTime, or -1 if there is none, or
     * ACTION_TIMEOUT_RETURN_CODE. A clock that covers the cursor answers at once. Otherwise the
     * start of the next clock and the first later change compete, and the earlier one wins. When
     * no change has been loaded, the parser's diagram window is paged forward one screen at a time
     * until a change appears or the search limit is reached.
     */
    public static long getNextEdge(final TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes,
            final Iterable<DVTVCDVarModificationByTime> varModificationByTime, final long cursorTime,
            final DVTVCDParser vcdParser, final WViewport viewport, final DVTVCDSignalWrapper selectedSignal, final WSignalsTableElement selectedTableSignal) {
    	final long firstTimeFromVcd = vcdParser.getFirstTimeFromVcd();
        final long lastTimeFromVcd = vcdParser.getLastTimeFromVcd();
    	// Helpers return -1 for none, and any result below the first dump time counts as not
    	// found, so -1 never wins these comparisons.
    	long clockInfoNextEdge = getNextEdgeFromClockInfoContainingCursorTime(cursorTime, clockInfoByStartTimes);
    	if(clockInfoNextEdge >= firstTimeFromVcd) {
    		return clockInfoNextEdge;
    	}
    	// From here the value is the start of the first clock beginning after the cursor, which
    	// acts as an upper bound for the search.
    	clockInfoNextEdge = getNextEdgeFromClockInfos(cursorTime, clockInfoByStartTimes);
    	DVTVCDVarModificationByTime varModifNextEdge = null;
    	// Loaded changes are scanned directly only when the cursor lies in the visible time range;
    	// otherwise the paging search below loads a window starting just after the cursor.
    	if(cursorTime <= viewport.getHighestVisibleTime() && cursorTime >= viewport.getLowestVisibleTime()) {
    		varModifNextEdge = getNextEdgeFromVarModifications(cursorTime, varModificationByTime, selectedSignal, selectedTableSignal);
    	}

    	if(varModifNextEdge != null) {
    		// A clock that starts no later than the first real change is the nearer edge, so it
    		// wins ties as well.
    		if(clockInfoNextEdge >= firstTimeFromVcd && varModifNextEdge.getTime() >= clockInfoNextEdge) {
        		return clockInfoNextEdge;
        	} else {
        		return varModifNextEdge.getTime();
        	}
    	}

    	// The search keeps the current window width, so each step loads the same number of time
    	// units as the screen shows.
    	long diagramTimeUnitsOnScreen = vcdParser.getDiagramUpperTimeLimit() - vcdParser.getDiagramLowerTimeLimit();
        long searchLimit = clockInfoNextEdge >= firstTimeFromVcd ? clockInfoNextEdge : lastTimeFromVcd;

        long currentdiagramLowerTimeLimit = cursorTime + 1;
        long currentdiagramUpperTimeLimit = cursorTime + diagramTimeUnitsOnScreen + 1;

        // The window is clamped so that it does not run past the limit. With width 100, cursor 950
        // and limit 1000, the window [951,1051] becomes [900,1000]; with limit 50 and first time 0
        // it becomes [0,100], because 50-100 would fall before the first time.
        if (currentdiagramUpperTimeLimit > searchLimit && searchLimit - diagramTimeUnitsOnScreen < firstTimeFromVcd) {
            currentdiagramLowerTimeLimit = firstTimeFromVcd;
            currentdiagramUpperTimeLimit = firstTimeFromVcd + diagramTimeUnitsOnScreen;
        } else if(currentdiagramUpperTimeLimit > searchLimit) {
            currentdiagramLowerTimeLimit = searchLimit - diagramTimeUnitsOnScreen;
            currentdiagramUpperTimeLimit = searchLimit;
        }

        long previousDiagramLowerTimeLimit = vcdParser.getDiagramLowerTimeLimit();
        long previousDiagramUpperTimeLimit = vcdParser.getDiagramUpperTimeLimit();

        // The caller's window is saved before this call, and the finally block restores it even
        // when the search returns early.
        vcdParser.setDiagramTimeLimits(currentdiagramLowerTimeLimit, currentdiagramUpperTimeLimit);
        vcdParser.updateModel();

        boolean isNextEdgeFound;
        try {
        	long startTime = System.currentTimeMillis();
        	// For sources that are not a ConcurrentLinkedDeque this reports found immediately, so
        	// the paging loop runs only for deque-backed signals.
        	isNextEdgeFound = isEdgeInVarModifFound(cursorTime, varModificationByTime, true);

        	while (!isNextEdgeFound && currentdiagramUpperTimeLimit < searchLimit)
            {
        		// The clock is checked before each further page, so a slow file stops within about
        		// ACTION_TIMEOUT_THRESHOLD and the caller receives the timeout code instead of a
        		// time.
        		if(System.currentTimeMillis() - startTime > ACTION_TIMEOUT_THRESHOLD) {
                    return ACTION_TIMEOUT_RETURN_CODE;
                }
                // The step is at least one time unit, so a zero-width window still moves forward
                // and the loop can end.
                currentdiagramLowerTimeLimit += diagramTimeUnitsOnScreen > 0 ? diagramTimeUnitsOnScreen : 1;
                currentdiagramUpperTimeLimit += diagramTimeUnitsOnScreen > 0 ? diagramTimeUnitsOnScreen : 1;

                // The last page is pinned so that its upper edge sits exactly on the limit, and
                // the loop condition then fails after this page.
                if(currentdiagramUpperTimeLimit > searchLimit) {
                    currentdiagramUpperTimeLimit = searchLimit;
                    currentdiagramLowerTimeLimit = searchLimit - diagramTimeUnitsOnScreen;
                }

                vcdParser.setDiagramTimeLimits(currentdiagramLowerTimeLimit, currentdiagramUpperTimeLimit);
                vcdParser.updateModel();

                isNextEdgeFound = isEdgeInVarModifFound(cursorTime, varModificationByTime, true);
            }

            // If paging reached the limit without loading any later change, the next clock start
            // (or -1) is the answer.
            if(!isNextEdgeFound) {
            	return clockInfoNextEdge;
            }

            varModifNextEdge = getNextEdgeFromVarModifications(cursorTime, varModificationByTime, selectedSignal, selectedTableSignal);

            if(varModifNextEdge == null) {
            	return clockInfoNextEdge;
            }
            // Same tie rule as above: the clock start wins when it is not after the change.
            if(clockInfoNextEdge >= firstTimeFromVcd && clockInfoNextEdge <= varModifNextEdge.getTime()) {
        		return clockInfoNextEdge;
        	} else {
        		return varModifNextEdge.getTime();
        	}
        } finally {
            // Restoring and reloading here leaves the viewer's window as the caller had it,
            // whichever return path was taken.
            vcdParser.setDiagramTimeLimits(previousDiagramLowerTimeLimit, previousDiagramUpperTimeLimit);
            vcdParser.updateModel();
        }
    }

    /**
     * Returns the first change after cursorTime whose value differs from the value before it,
     * narrowed to the selected bit or bit range for child rows. It returns null if the deque has
     * no later change. Changes at or before the cursor only update the baseline.
     */
    private static DVTVCDVarModificationByTime getNextEdgeFromVarModifications(final long cursorTime,
    		final Iterable<DVTVCDVarModificationByTime> varModificationByTime, final DVTVCDSignalWrapper selectedSignal, final WSignalsTableElement selectedTableSignal) {

        DVTVCDVarModificationByTime lastVarModif = null;
        String lastValue = null;
        String currentValue = null;
        for(final DVTVCDVarModificationByTime varModif:  varModificationByTime) {
        	if(cursorTime < varModif.getTime()) {
            // When nothing at or before the cursor has been seen, there is no baseline to compare
            // with, so the first later change counts as an edge.
            if(lastVarModif == null)
              return varModif;
            
            // For a single-bit child of a vector, only that bit is compared. With index 2, "0100"
            // then "0110" both give '1' at that position, so the later change is skipped.
            if (selectedTableSignal instanceof WSignalsTableSingleBitChildSignal && !selectedSignal.isChildOfNetArray()) {
                if (lastValue == null) {
                    lastValue = DVTVCDUtils.getValueAtIndex(((WSignalsTableSingleBitChildSignal) selectedTableSignal).getIndex(),
                            lastVarModif.getValue(), Integer.parseInt(selectedSignal.getBitWidth()), selectedSignal.isBigEndian());
                }
                
                currentValue = DVTVCDUtils.getValueAtIndex(((WSignalsTableSingleBitChildSignal) selectedTableSignal).getIndex(),
                        varModif.getValue(), Integer.parseInt(selectedSignal.getBitWidth()), selectedSignal.isBigEndian());
                
                if (currentValue.equals(lastValue)) {
                    continue;
                }
            }
            
            else if (selectedTableSignal instanceof WSignalsTableMultiBitChildSignal) {
            	// For a bit-range child, only the slice from start to end index is compared, so
            	// changes outside the slice are not edges.
            	if (lastValue == null) {
            		lastValue = DVTVCDUtils.getMultibitValueAtIndex(((WSignalsTableMultiBitChildSignal) selectedTableSignal).getStartIndex(),
                            ((WSignalsTableMultiBitChildSignal) selectedTableSignal).getEndIndex(), lastVarModif.getValue(), Integer.parseInt(selectedSignal.getBitWidth()));
            	}
            	
            	currentValue = DVTVCDUtils.getMultibitValueAtIndex(((WSignalsTableMultiBitChildSignal) selectedTableSignal).getStartIndex(),
                        ((WSignalsTableMultiBitChildSignal) selectedTableSignal).getEndIndex(), varModif.getValue(), Integer.parseInt(selectedSignal.getBitWidth()));
            	
            	if (currentValue.equals(lastValue)) {
                    continue;
                }
            }
            
            else {
            	// For a whole signal, the baseline is the value displayed at the cursor, which may
            	// come from a clock rather than from the last raw change.
            	if (lastValue == null) {
            		lastValue = DVTVCDUtils.getSignalValueAtTime(selectedSignal, cursorTime);
            	}
            	
                if (varModif.getValue().equals(lastValue)) {
                    continue;
                }
            }
            
            // The first later change that survives the comparison is returned, so at most one
            // differing change is examined past the baseline.
            return varModif;
            
        	}
        	else {
        		// Only changes at or before the cursor become the baseline; later ones that repeat
        		// the value leave it unchanged.
        		lastVarModif = varModif;
        	}
        }
    	return null;
    }

    /**
     * Clocks are visited in start-time order, so the scan stops with -1 once a clock starts after
     * the cursor. A clock whose [start, end) range holds the cursor supplies its next toggle.
     */
    private static long getNextEdgeFromClockInfoContainingCursorTime(final long cursorTime, final TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes) {
    	if(clockInfoByStartTimes == null || clockInfoByStartTimes.isEmpty()) {
    		return -1;
    	}
    	for(DVTVCDVarClockInfo clockInfo : clockInfoByStartTimes.values()) {
    		if(clockInfo.getStartTime() > cursorTime) {
    			return -1;
    		}
    		// The end time is exclusive here, so a cursor sitting on a clock's last toggle looks
    		// past that clock for the next edge.
    		if(clockInfo.getStartTime() <= cursorTime && clockInfo.getEndTime() > cursorTime) {
    			return clockInfo.getNextTimeChange(cursorTime);
    		}
    	}
    	return -1;
    }

    /**
     * Returns the start time of the earliest clock beginning strictly after the cursor, or -1 when
     * no clock does.
     */
    private static long getNextEdgeFromClockInfos(final long cursorTime, final TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes) {
    	if(clockInfoByStartTimes == null || clockInfoByStartTimes.isEmpty()) {
    		return -1;
    	}
    	for(DVTVCDVarClockInfo clockInfo : clockInfoByStartTimes.values()) {
    		if(clockInfo.getStartTime() > cursorTime) {
    			return clockInfo.getStartTime();
    		}
    	}
    	return -1;
    }

    /**
     * Tells the paging loops whether the loaded window already reaches past the cursor: for the
     * next-edge search the last loaded change must be later than the cursor, and for the
     * previous-edge search the first loaded change must be earlier. An empty deque is never
     * enough.
     */
    private static boolean isEdgeInVarModifFound(final long cursorTime, final Iterable<DVTVCDVarModificationByTime> varModificationByTimeIterable, final boolean isNext)
    {
    	// Other iterables, such as the queue for the compressed source, are treated as complete
    	// and skip the paging.
    	if(!(varModificationByTimeIterable instanceof ConcurrentLinkedDeque)) {
    		return true;
    	}
    	final ConcurrentLinkedDeque<DVTVCDVarModificationByTime> varModificationByTime = (ConcurrentLinkedDeque<DVTVCDVarModificationByTime>) varModificationByTimeIterable;
    	if(varModificationByTime.isEmpty()){
    		return false;
    	}
    	// Relies on the deque holding changes in ascending time order, so its ends bound the
    	// loaded window.
    	if(isNext) {
    		if(varModificationByTime.getLast().getTime() > cursorTime) {
        		return true;
        	} else {
        		return false;
        	}
    	}
    	if(varModificationByTime.getFirst().getTime() < cursorTime) {
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * Mirror of getNextEdge going backwards. A clock covering the cursor answers at once;
     * otherwise the end of the last earlier clock competes with the last real change before the
     * cursor, and the later one wins. Pages step backwards toward that clock end or the first dump
     * time.
     */
    public static long getPrevEdge(final TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes,
            final Iterable<DVTVCDVarModificationByTime> varModificationByTime, final long cursorTime,
            final DVTVCDParser vcdParser, final WViewport viewport, final DVTVCDSignalWrapper selectedSignal, final WSignalsTableElement selectedTableSignal) {
    	final long firstTimeFromVcd = vcdParser.getFirstTimeFromVcd();
    	// Values below the first dump time, including -1, count as no clock edge.
    	long clockInfoPrevEdge = getPrevEdgeFromClockInfoContainingCursorTime(cursorTime, clockInfoByStartTimes);
    	if(clockInfoPrevEdge >= firstTimeFromVcd) {
    		return clockInfoPrevEdge;
    	}
    	clockInfoPrevEdge = getPrevEdgeFromClockInfos(cursorTime, clockInfoByStartTimes);
    	DVTVCDVarModificationByTime varModifPrevEdge = null;
    	// As in the forward search, loaded changes are read directly only when the cursor is in
    	// the visible range.
    	if(cursorTime <= viewport.getHighestVisibleTime() && cursorTime >= viewport.getLowestVisibleTime()) {
    		varModifPrevEdge = getPrevEdgeFromVarModifications(cursorTime, varModificationByTime, selectedSignal, selectedTableSignal);
    	}
    	if(varModifPrevEdge != null) {
    		// The clock end wins whenever the change is not later than it, ties included.
    		if(clockInfoPrevEdge >= firstTimeFromVcd && varModifPrevEdge.getTime() <= clockInfoPrevEdge) {
        		return clockInfoPrevEdge;
        	} else {
        		return varModifPrevEdge.getTime();
        	}
    	}

    	// The window width is kept, as in the forward search.
    	long diagramTimeUnitsOnScreen = vcdParser.getDiagramUpperTimeLimit() - vcdParser.getDiagramLowerTimeLimit();
    	long searchLimit = clockInfoPrevEdge >= firstTimeFromVcd ? clockInfoPrevEdge : firstTimeFromVcd;

    	// The first page ends one unit before the cursor: with cursor 500 and width 100 it covers
    	// [399,499]; if that starts before the limit, it is moved up to [limit, limit+100].
    	long currentdiagramLowerTimeLimit = cursorTime - diagramTimeUnitsOnScreen - 1;
    	long currentdiagramUpperTimeLimit = cursorTime - 1;

    	// The search never looks earlier than the end of the previous clock, because anything
    	// before it would be older than that clock edge.
    	if(currentdiagramLowerTimeLimit < searchLimit) {
    		currentdiagramLowerTimeLimit = searchLimit;
    		currentdiagramUpperTimeLimit = searchLimit + diagramTimeUnitsOnScreen;
    	}

        long previousDiagramLowerTimeLimit = vcdParser.getDiagramLowerTimeLimit();
        long previousDiagramUpperTimeLimit = vcdParser.getDiagramUpperTimeLimit();

    	vcdParser.setDiagramTimeLimits(currentdiagramLowerTimeLimit, currentdiagramUpperTimeLimit);
        vcdParser.updateModel();

        try {
        long startTime = System.currentTimeMillis();
    	boolean isPrevEdgeFound = isEdgeInVarModifFound(cursorTime, varModificationByTime, false);
    	// The loop stops when a change earlier than the cursor is loaded, when the window's lower
    	// edge reaches the limit, or on timeout.
    	while (!isPrevEdgeFound && currentdiagramLowerTimeLimit > searchLimit) {
            if (System.currentTimeMillis() - startTime > ACTION_TIMEOUT_THRESHOLD) {
                return ACTION_TIMEOUT_RETURN_CODE;
            }
    		// Each page moves back by exactly one screen width, and the next check clamps it at
    		// the limit.
    		currentdiagramLowerTimeLimit -= diagramTimeUnitsOnScreen;
    		currentdiagramUpperTimeLimit -= diagramTimeUnitsOnScreen;
    		if(currentdiagramLowerTimeLimit < searchLimit) {
    			currentdiagramLowerTimeLimit = searchLimit;
    			currentdiagramUpperTimeLimit = searchLimit + diagramTimeUnitsOnScreen;
    		}

    		vcdParser.setDiagramTimeLimits(currentdiagramLowerTimeLimit, currentdiagramUpperTimeLimit);
            vcdParser.updateModel();

            isPrevEdgeFound = isEdgeInVarModifFound(cursorTime, varModificationByTime, false);
    	}

    	// With no change found and no earlier clock, the search settles on the first time in the
    	// dump.
    	if(!isPrevEdgeFound && clockInfoPrevEdge < firstTimeFromVcd) {
    		return firstTimeFromVcd;
    	}

        varModifPrevEdge = getPrevEdgeFromVarModifications(cursorTime, varModificationByTime, selectedSignal, selectedTableSignal);

        if(varModifPrevEdge == null) {
        	return clockInfoPrevEdge;
        }
		// Same rule as above: the later of the clock end and the real change is the previous edge.
		if (clockInfoPrevEdge >= firstTimeFromVcd && clockInfoPrevEdge >= varModifPrevEdge.getTime()) {
			return clockInfoPrevEdge;
		} else {
			return varModifPrevEdge.getTime();
		}
        } finally {
            // Restores the caller's window on every exit, including the timeout return.
            vcdParser.setDiagramTimeLimits(previousDiagramLowerTimeLimit, previousDiagramUpperTimeLimit);
            vcdParser.updateModel();
        }
    }

    /**
     * Returns the previous toggle of the clock whose (start, end] range holds the cursor, or -1
     * once a clock starts at or after the cursor.
     */
    private static long getPrevEdgeFromClockInfoContainingCursorTime(
    		final long cursorTime, final TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes) {
    	if (clockInfoByStartTimes == null || clockInfoByStartTimes.isEmpty()) {
    		return -1;
    	}
        for (final DVTVCDVarClockInfo clockInfo : clockInfoByStartTimes.values()) {
            if (clockInfo.getStartTime() >= cursorTime) {
				return -1;
            }
            // The start time is excluded and the end time included, the opposite of the forward
            // helper, so a cursor on a clock's first toggle looks at earlier data.
            if (clockInfo.getStartTime() < cursorTime && clockInfo.getEndTime() >= cursorTime) {
            	return clockInfo.getPrevTimeChange(cursorTime);
            }
        }
    	return -1;
    }

    /**
     * Returns the end time of the last clock that ends at or before the cursor. With clocks ending
     * at 100 and 300 and the cursor at 250, the answer is 100; with no such clock it is -1.
     */
    private static long getPrevEdgeFromClockInfos(
    		final long cursorTime, final TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes) {
    	if (clockInfoByStartTimes == null || clockInfoByStartTimes.isEmpty()) {
    		return -1;
    	}
    	long prevEdgeTime = -1;
        for (final DVTVCDVarClockInfo clockInfo : clockInfoByStartTimes.values()) {
            if (clockInfo.getEndTime() > cursorTime) {
				return prevEdgeTime;
            }
            // The clocks come in start order, so the running end time is the latest one seen so
            // far before the first clock that extends past the cursor.
            prevEdgeTime = clockInfo.getEndTime();
        }
    	return prevEdgeTime;
    }

    /**
     * Returns the last change before cursorTime whose value differs from the change before it,
     * using bit or slice views for child rows, or null when the deque holds no change before the
     * cursor. For "0" at 10, "1" at 20 and "1" at 30 with the cursor at 40, it returns the change
     * at 20.
     */
    private static DVTVCDVarModificationByTime getPrevEdgeFromVarModifications(
    		final long cursorTime, final Iterable<DVTVCDVarModificationByTime> varModificationByTime,
    		final DVTVCDSignalWrapper selectedSignal, final WSignalsTableElement selectedTableSignal) {
    	DVTVCDVarModificationByTime lastVarModif = null;
    	String lastValue = null;
        String currentValue = null;
    	for(final DVTVCDVarModificationByTime varModif:  varModificationByTime) {
    		// Stopping at the first change at or after the cursor means a change exactly at the
    		// cursor is not its own previous edge.
    		if(varModif.getTime() >= cursorTime) {
    			return lastVarModif;
    		}
    		// The first change before the cursor has nothing to compare with, so it always becomes
    		// the candidate.
    		if(lastVarModif != null) {
    		    if (selectedTableSignal instanceof WSignalsTableSingleBitChildSignal && !selectedSignal.isChildOfNetArray()) {
    		        lastValue = DVTVCDUtils.getValueAtIndex(((WSignalsTableSingleBitChildSignal) selectedTableSignal).getIndex(),
        		            lastVarModif.getValue(), Integer.parseInt(selectedSignal.getBitWidth()), selectedSignal.isBigEndian());
    		        currentValue = DVTVCDUtils.getValueAtIndex(((WSignalsTableSingleBitChildSignal) selectedTableSignal).getIndex(),
        		            varModif.getValue(), Integer.parseInt(selectedSignal.getBitWidth()), selectedSignal.isBigEndian());
    		        if (currentValue.equals(lastValue)) {
    		            continue;
    		        }
    		    }

    		    else if (selectedTableSignal instanceof WSignalsTableMultiBitChildSignal) {
    		    	lastValue = DVTVCDUtils.getMultibitValueAtIndex(((WSignalsTableMultiBitChildSignal) selectedTableSignal).getStartIndex(),
	    		            ((WSignalsTableMultiBitChildSignal) selectedTableSignal).getEndIndex(), lastVarModif.getValue(), Integer.parseInt(selectedSignal.getBitWidth()));
		    		
    		    	currentValue = DVTVCDUtils.getMultibitValueAtIndex(((WSignalsTableMultiBitChildSignal) selectedTableSignal).getStartIndex(),
	    		            ((WSignalsTableMultiBitChildSignal) selectedTableSignal).getEndIndex(), varModif.getValue(), Integer.parseInt(selectedSignal.getBitWidth()));
		    		
    		    	if (currentValue.equals(lastValue)) {
    		            continue;
    		        }
    		    }

    		    else {
    		        // Whole signals compare raw values; a repeated value is skipped, so the
    		        // candidate stays on the earlier change that introduced it.
    		        lastValue = lastVarModif.getValue();
    		        if (varModif.getValue().equals(lastValue)) {
    		            continue;
    		        }
    		    }
    		}
    		lastVarModif = varModif;
    	}
    	return lastVarModif;
    }

    /**
     * A member wider than one bit is cut out as a slice between its start and end indices; a
     * one-bit member is read as a single bit using the parent's endianness.
     */
    public static String getMultiDimensionalChildValue(final DVTVCDSignalWrapper structWrapper, final String structValue,
    		final WMultiDimensionalMetadata multiDimensionalChildMetadata) {
    	final int structChildBithWidth = multiDimensionalChildMetadata.getBitWidth();
    	if (structChildBithWidth > 1) {
    		return getMultibitValueAtIndex(multiDimensionalChildMetadata.getStartIndex(),
    				multiDimensionalChildMetadata.getEndIndex(), structValue, structChildBithWidth);
    	}
    	return getValueAtIndex(multiDimensionalChildMetadata.getStartIndex(), structValue, structChildBithWidth, structWrapper.isBigEndian());
    }

    /**
     * Reads one bit, counting the index from the rightmost character (bit 0 is the last
     * character). In big-endian order the index is mirrored first: width 8, index 0 becomes 7.
     */
    public static String getValueAtIndex(int index, final String value, final int bitwidth, final boolean isBigEndian) {
        // For big-endian vectors such as [0:7], index 0 is the leftmost bit, so it is mirrored
        // into the right-counted position.
        if (isBigEndian) {
            index = bitwidth - index - 1;
        }

        if (isIndexInBounds(index, value)) {
            return String.valueOf(value.charAt(value.length() - 1 - index));
        }
        // An empty value gives "0".
        if (value.isEmpty()) {
            return "0";
        }
        // A value shorter than the index is extended using its first character, but a leading '1'
        // extends as '0'. So "x1" read at bit 3 gives "x", and "10" gives "0".
        char fillChar = value.charAt(0);
        if (fillChar == '1') {
            fillChar = '0';
        }
        return String.valueOf(fillChar);
    }

    /**
     * Returns the bits between startIndex and endIndex, counting from the right, as a substring.
     * Example: "11001010" with start 3 and end 0 gives "1010", the rightmost four characters.
     */
    public static String getMultibitValueAtIndex(int startIndex, int endIndex, final String value, final int bitWidth) {
        // An ascending range is mirrored into right-counted positions: width 8, start 0, end 3
        // becomes start 7, end 4, which selects the leftmost four characters.
        if (startIndex < endIndex) {
            startIndex = bitWidth - startIndex - 1;
            endIndex = bitWidth - endIndex - 1;
        }

        if (isMultibitIndexInBounds(endIndex, value)) {
            // A start beyond the value's left edge is clamped to position 0, so a short value
            // yields its available upper part instead of failing.
            startIndex = value.length() - 1 - startIndex >= 0 ? value.length() - 1 - startIndex : 0;
            return value.substring(startIndex, value.length() - endIndex);
        }
        if (value.isEmpty()) {
            return "0";
        }
        char fillChar = value.charAt(0);
        if (fillChar == '1') {
            fillChar = '0';
        }
        return String.valueOf(fillChar);
    }

    /**
     * Both bounds helpers check that the position counted from the right still falls inside the
     * string.
     */
    private static boolean isMultibitIndexInBounds(final int endIndex, final String value) {
        if (value.length() - 1 - endIndex >= 0) {
            return true;
        }

        return false;
    }

    private static boolean isIndexInBounds(final int index, final String value) {
        if (value.length() - 1 - index >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Accepts a tree path whose element may itself be a tree path, and unwraps one level before
     * checking for a table element.
     */
    public static WSignalsTableElement getSignalsTableElement(TreePath selection) {
    	WSignalsTableElement signalsTableElement = null;
        if (selection == null) {
            return null;
        }
        Object selectedElement = selection.getElement();
        if (selectedElement == null) {
            return null;
        }
        // Only one level of nesting is unwrapped.
        if (selectedElement instanceof TreePath) {
            selectedElement = ((TreePath) selectedElement).getElement();
        }
        if (selectedElement instanceof WSignalsTableElement) {
            signalsTableElement = (WSignalsTableElement) selectedElement;
        }
        return signalsTableElement;
    }

    /**
     * Returns null, not an empty list, for null or empty input; paths whose element is not a table
     * element are dropped, and the input order is kept.
     */
    public static List<WSignalsTableElement> getSignalTableElements(final List<TreePath> treePaths) {
        if(treePaths == null || treePaths.isEmpty()) {
            return null;
        }

        final List<WSignalsTableElement> result = new ArrayList<>();
        for (final TreePath treePath : treePaths) {
            final WSignalsTableElement signalsTableElement = DVTVCDUtils.getSignalsTableElement(treePath);
            if (signalsTableElement == null) {
                continue;
            }
            result.add(signalsTableElement);
        }

        return result;
    }

    /**
     * Walks the whole table from the hidden root and returns parents before their children,
     * omitting the descendants of collapsed paths.
     */
    public static List<WSignalsTableElement> getAllSignalsTableElements(final WaveViewerSignalTableModel model, final AbstractTreeIterator treeIterator) {
        return getSignalsTableChildElements(TreePath.TOP_DUMMY_TREE_PATH, model, treeIterator);
    }

    /**
     * All children of each path are fetched with a NullProgressMonitor, so this call cannot be
     * cancelled.
     */
    private static List<WSignalsTableElement> getSignalsTableChildElements(final TreePath treePath,
    		final WaveViewerSignalTableModel model, final AbstractTreeIterator treeIterator) {
        final List<TreePath> childTreePaths = model.getChildren(treePath, 0, Integer.MAX_VALUE, new NullProgressMonitor());
        final List<WSignalsTableElement> childStElements = new ArrayList<>();
        for (final TreePath childTreePath : childTreePaths) {
            final WSignalsTableElement childStElement = getSignalsTableElement(childTreePath);
            if (childStElement == null) {
                continue;
            }
            childStElements.add(childStElement);
            // A collapsed node is listed, but its subtree is not visited.
            if (treeIterator.isCollapsed(childTreePath)) {
                continue;
            }
            childStElements.addAll(getSignalsTableChildElements(childTreePath, model, treeIterator));
        }
        return childStElements;
    }

    /**
     * Removes the element with the given id and lowers every later sibling's id by one, so ids
     * stay contiguous. For example, ids 0,1,2,3 minus 1 become 0,1,2. This depends on the set
     * iterating in id order.
     */
    public static void removeSignalsTableElement(final TreeSet<WSignalsTableElement> elementSiblings, final int elementId) {
        WSignalsTableElement element = null;
        Iterator<WSignalsTableElement> iterator = elementSiblings.iterator();
        while (iterator.hasNext()) {
            element = iterator.next();
            if (elementId == element.getId()) {
                iterator.remove();
                break;
            }
        }
        // Continues on the same iterator, so only siblings after the removed one are renumbered;
        // if the id is absent, the first loop has consumed everything and nothing is renumbered.
        while (iterator.hasNext()) {
            element = iterator.next();
            element.setId(element.getId() - 1);
        }
    }

    /**
     * Each item's dimension is its size in bytes in the metadata block, and readDSTMetadataItems
     * reads the items in declaration order.
     */
    enum DSTMetadataItem {
        IncompleteHierarchy(1),
        VCDFilePath(4096);

        int dimension;

        DSTMetadataItem(int dimension) {
            this.dimension = dimension;
        }

        public int getDimension() {
            return dimension;
        }

        /**
         * Sums the item sizes, 1 + 4096 = 4097 bytes for the two items.
         */
        public static int getAllMetadataSize() {
            return Arrays.stream(values()).map(DSTMetadataItem::getDimension).reduce(0, Integer::sum);
        }
    }

    /**
     * Unknown type names, including names in a different letter case, map to the wire code.
     */
    public static byte mapVCDTypeToFST(String vcdType) {
        switch (vcdType) {
            case "event": return FST_VT_VCD_EVENT;
            case "integer": return FST_VT_VCD_INTEGER;
            case "parameter": return FST_VT_VCD_PARAMETER;
            case "real": return FST_VT_VCD_REAL;
            case "reg": return FST_VT_VCD_REG;
            case "supply0": return FST_VT_VCD_SUPPLY0;
            case "supply1": return FST_VT_VCD_SUPPLY1;
            case "time": return FST_VT_VCD_TIME;
            case "tri": return FST_VT_VCD_TRI;
            case "triand": return FST_VT_VCD_TRIAND;
            case "trior": return FST_VT_VCD_TRIOR;
            case "trireg": return FST_VT_VCD_TRIREG;
            case "tri0": return FST_VT_VCD_TRI0;
            case "tri1": return FST_VT_VCD_TRI1;
            case "wand": return FST_VT_VCD_WAnd;
            case "wire": return FST_VT_VCD_WIRE;
            case "wor": return FST_VT_VCD_WOR;
            case "port": return FST_VT_VCD_PORT;
            case "realtime": return FST_VT_VCD_REALTIME;
            default: return FST_VT_VCD_WIRE;
        }
    }

    /**
     * Codes with no case here, for example 18, come back as "wire", the same fallback used for
     * names.
     */
    public static String mapFSTtoVCDType(byte fstType) {
        switch (fstType) {
            case FST_VT_VCD_EVENT: return "event";
            case FST_VT_VCD_INTEGER: return "integer";
            case FST_VT_VCD_PARAMETER: return "parameter";
            case FST_VT_VCD_REAL: return "real";
            case FST_VT_VCD_REG: return "reg";
            case FST_VT_VCD_SUPPLY0: return "supply0";
            case FST_VT_VCD_SUPPLY1: return "supply1";
            case FST_VT_VCD_TIME: return "time";
            case FST_VT_VCD_TRI: return "tri";
            case FST_VT_VCD_TRIAND: return "triand";
            case FST_VT_VCD_TRIOR: return "trior";
            case FST_VT_VCD_TRIREG: return "trireg";
            case FST_VT_VCD_TRI0: return "tri0";
            case FST_VT_VCD_TRI1: return "tri1";
            case FST_VT_VCD_WAnd: return "wand";
            case FST_VT_VCD_WIRE: return "wire";
            case FST_VT_VCD_WOR: return "wor";
            case FST_VT_VCD_PORT: return "port";
            case FST_VT_VCD_REALTIME: return "realtime";
            default: return "wire";
        }
    }

    /**
     * Gives the power of ten below one second: "ns" gives 9 because 1 ns is 10^-9 s, and "s" gives
     * 0. An unknown unit falls back to 9, the same as nanoseconds.
     */
    public static byte getTimescaleExponent(String timeUnit) {
        switch(timeUnit) {
            case "s": return 0;
            case "ms": return 3;
            case "us": return 6;
            case "ns": return 9;
            case "ps": return 12;
            case "fs": return 15;
            default: return 9;
        }
    }

    /**
     * Makes room at the element's id by raising every sibling with an id at or above it by one,
     * then inserts. Inserting id 1 into 0,1,2 leaves 0,2,3 plus the new 1.
     */
    public static void addSignalsTableElement(final TreeSet<WSignalsTableElement> elementSiblings, final WSignalsTableElement element) {
        final int elementId = element.getId();
        WSignalsTableElement sibling = null;
        Iterator<WSignalsTableElement> iterator = elementSiblings.iterator();
        while (iterator.hasNext()) {
            sibling = iterator.next();
            int siblingId = sibling.getId();
            if (siblingId < elementId) {
                continue;
            }
            sibling.setId(siblingId + 1);
        }
        elementSiblings.add(element);
    }

    /**
     * Decides whether a new 0/1 change at currentTime continues a periodic clock, starts one, or
     * breaks one, updating the signal's clocks as a side effect. Returning true means the change
     * is covered by a clock; false means it should be stored as an ordinary change.
     */
    public static boolean isCurrentVarModifInClock(DVTVCDSignalWrapper signal, long currentTime, String currentValue) {
        TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes = signal.getClockInfoByStartTimes();
        ConcurrentLinkedDeque<DVTVCDVarModificationByTime> varModificationByTime = signal.getVarModificationByTime();
        
        // Only plain 0 or 1 values can belong to a clock; any other value closes an open clock at
        // currentTime.
        if (currentValue.equals("0") || currentValue.equals("1")) {
            DVTVCDVarClockInfo lastClock = null;
            if (clockInfoByStartTimes != null && !clockInfoByStartTimes.isEmpty()) {
                lastClock = clockInfoByStartTimes.lastEntry().getValue();
            }

            // Extending is tried only while the latest clock is open or still reaches currentTime;
            // otherwise the deque is checked for a new pattern.
            if (lastClock != null && (!lastClock.isClosed() || lastClock.getEndTime() >= currentTime)) {
                if (isContainedInAClock(signal, currentTime)) {
                    return true;
                }
                // A time before the clock's start, or a clock already closed, cannot be extended
                // by this change.
                if (currentTime < lastClock.getStartTime()) {
                    return false;
                } else if(lastClock.isClosed()) {
                    return false;
                }
                else if (currentTime == lastClock.getEndTime() + lastClock.getChangeInterval()) {
                    // The change must land exactly one interval after the clock's end. The
                    // expected value follows from the parity of elapsed intervals: start value 0,
                    // interval 5, start 0 and time 25 give 5 intervals, which is odd, so 1 is
                    // expected.
                    long noOfIntervalsInBetween = (currentTime - lastClock.getStartTime()) / lastClock.getChangeInterval();
                    long expectedValue = lastClock.getStartingValue();

                    if(noOfIntervalsInBetween % 2 == 1) {
                        expectedValue = 1 - expectedValue;
                    }
                    
                    int actualValue = Integer.parseInt(currentValue);
                    if (actualValue != expectedValue) {
                        signal.closeClock(currentTime);
                        return false;
                    }
                    lastClock.setEndTime(currentTime);
                    return true;
                }
                else {
                    // A toggle off the clock's rhythm ends the clock at currentTime.
                    signal.closeClock(currentTime);
                    return false;
                }
            } else {
                // Detection needs at least one earlier change to measure an interval against.
                if (varModificationByTime.isEmpty()) {
                    return false;
                }

                // A new clock needs four earlier changes that alternate in value with equal
                // spacing up to this change. For 0 at 10, 1 at 15, 0 at 20 and 1 at 25, with 0
                // arriving at 30, this gives a clock with interval 5 starting at 10 with value 0.
                int clockChangesNeededCnt = 4;
                long clockInterval = -1;
                long lastKnownVarModifTime = 0;
                int lastChangedValue = 0;
                ConcurrentLinkedDeque<DVTVCDVarModificationByTime> auxVarModificationByTime = new ConcurrentLinkedDeque<>();

                while (clockChangesNeededCnt > 0 && !varModificationByTime.isEmpty()) {
                    // Changes are taken from the tail of the shared deque and kept in aux in
                    // ascending order, so they can be handed to the clock or put back unchanged.
                    DVTVCDVarModificationByTime lastVarModification = varModificationByTime.pollLast();
                    auxVarModificationByTime.addFirst(lastVarModification);
                    lastKnownVarModifTime = lastVarModification.getTime();
                    // A stored change later than the time being tested ends the walk, but it is
                    // still in aux and will be restored.
                    if (lastKnownVarModifTime > currentTime) {
                        break;
                    }

                    String lastKnownVarModifValue = lastVarModification.getValue();
                    // Non-binary values break the pattern.
                    if (lastKnownVarModifValue.equals("0") || lastKnownVarModifValue.equals("1")) {
                    	int currentChangeValue = Integer.parseInt(currentValue);
                    	lastChangedValue = Integer.parseInt(lastKnownVarModifValue);
                    	// Two equal neighbouring values are not a toggle, so the walk stops.
                    	if(currentChangeValue == lastChangedValue) {
                    		break;
                    	}

                        // The first gap fixes the interval; any later gap that differs stops the
                        // walk.
                        if (clockInterval == -1) {
                            clockInterval = currentTime - lastKnownVarModifTime;
                        } else if (currentTime - lastKnownVarModifTime != clockInterval) {
                            break;
                        }

                        // Moving the reference back one change lets the next iteration compare the
                        // following older pair.
                        currentTime = lastKnownVarModifTime;
                        currentValue = lastKnownVarModifValue;
                    } else {
                        break;
                    }
                    clockChangesNeededCnt--;
                }

                // When fewer than four toggles were found, the polled changes are appended back in
                // their original order, so the deque is as before.
                if (clockChangesNeededCnt > 0) {
                    for (DVTVCDVarModificationByTime varModif : auxVarModificationByTime) {
                        varModificationByTime.addLast(varModif);
                    }
                    return false;
                } else {
                    // On success, the polled changes leave the deque and go to the new clock,
                    // along with the earliest time and value of the pattern.
                    signal.createClock(clockInterval, lastKnownVarModifTime, lastChangedValue, auxVarModificationByTime);
                    return true;
                }
            }
        } else {
            // A non-binary value ends any open clock at this time.
            signal.closeClock(currentTime);
            return false;
        }
    }

    /**
     * True when the closest clock at or before currentTime actually contains that time.
     */
    public static boolean isContainedInAClock(final DVTVCDSignalWrapper signal, final long currentTime) {
        if(getClockAt(signal, currentTime) != null) {
            return true;
        }
        return false;
    }

    /**
     * True only when a single clock covers both ends of the interval; two adjacent clocks do not
     * count.
     */
    public static boolean isClock(final DVTVCDSignalWrapper signal, final long intervalStart, final long intervalEnd) {
        final DVTVCDVarClockInfo clockAtIntervalStart = getClockAt(signal, intervalStart);
        if(clockAtIntervalStart != null && clockAtIntervalStart.containsTime(intervalEnd)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the clock starting exactly at the time or, failing that, the one with the latest
     * start before it, without checking that it still covers the time; returns null if none starts
     * at or before it.
     */
    public static DVTVCDVarClockInfo getClosestClock(final DVTVCDSignalWrapper signal, final long time) {
        TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes = signal.getClockInfoByStartTimes();
        if (clockInfoByStartTimes == null || clockInfoByStartTimes.isEmpty()) {
            return null;
        }

        DVTVCDVarClockInfo clock = clockInfoByStartTimes.get(time);
        if(clock != null) {
            return clock;
        }

        // lowerEntry is strictly lower; the exact match was handled by get above.
        Map.Entry<Long, DVTVCDVarClockInfo> closestClockEntryToTime = clockInfoByStartTimes.lowerEntry(time);
        if(closestClockEntryToTime == null) {
            return null;
        }
        return closestClockEntryToTime.getValue();
    }

    /**
     * Adds the containment check that getClosestClock leaves out.
     */
    public static DVTVCDVarClockInfo getClockAt(final DVTVCDSignalWrapper signal, final long time) {
        final DVTVCDVarClockInfo closestClockToTime = getClosestClock(signal, time);
        if(closestClockToTime != null && closestClockToTime.containsTime(time)) {
            return closestClockToTime;
        }

        return null;
    }

    /**
     * The table updates synchronously, while the canvas repaint is queued for the UI thread.
     */
    public static void refreshWaveViewer(final WaveViewerSignalTableView signalsView, final WCanvas canvas) {
        signalsView.update();
        refreshWaveDiagram(canvas);
    }
    
    public static void refreshWaveDiagram(final WCanvas canvas) {
        final WSWTRenderer renderer = canvas.getRenderer();
        // asyncExec returns at once and runs the render later on the display thread.
        Display.getDefault().asyncExec(() -> renderer.render());
    }

    /**
     * Climbs through parent tree paths until it reaches a group, so signals nested inside struct
     * rows still find their group; returns null when there is no parent path or the parent is not
     * a table element.
     */
    public static WSignalsTableGroup getParentGroup(final WSignalsTableElement element) {
        TreePath parentTreePath = getParentTreePath(element);
        if(parentTreePath == null) {
            return null;
        }
        Object parentElement = parentTreePath.getElement();

        if(parentElement == null || !(parentElement instanceof WSignalsTableElement)) {
            return null;
        }

        // A non-group parent, such as a struct signal, recurses upward from that parent.
        if(!(parentElement instanceof WSignalsTableGroup)) {
            return getParentGroup((WSignalsTableElement) parentElement);
        }
        return (WSignalsTableGroup) parentElement;
    }

    public static TreePath getParentTreePath(final WSignalsTableElement signal) {
        if(signal == null) {
            return null;
        }
        final TreePath treePath = signal.getTreePath();
        if(treePath == null) {
            return null;
        }
        return treePath.getParent();
    }

    /**
     * Collects the names of selected groups and of the groups enclosing other selected items; it
     * returns null when no table exists or nothing is selected, and the set removes duplicate
     * names.
     */
    public static Set<String> getParentGroupNamesForSelection(final WaveDiagramEditor inputWaveEditor) {
        final WaveViewerSignalTableView signalsTableView = inputWaveEditor.getSignalsTable();
        if(signalsTableView == null) {
            return null;
        }

        final List<WSignalsTableElement> selectedElements = signalsTableView.getSelectedElements();
        if(selectedElements == null || selectedElements.isEmpty()) {
            return null;
        }

        final Set<String> groupNames = new HashSet<>();
        for (WSignalsTableElement element : selectedElements) {
            if (element instanceof WSignalsTableGroup) {
                groupNames.add(element.getName());
            } else {
                WSignalsTableGroup parentGroup = getParentGroup(element);
                if (parentGroup == null) {
                    continue;
                }

                groupNames.add(parentGroup.getName());
            }
        }
        return groupNames;
    }

    /**
     * Returns every signal in the model, in the insertion order of the model-id map; an editor
     * without a wave canvas gives an empty list.
     */
    public static List<DVTVCDSignalWrapper> getSignalWrappers(final WaveDiagramEditor editor) {
        if (editor == null) {
            return Collections.emptyList();
        }
        final Canvas canvas = editor.getCanvas();
        if (!(canvas instanceof WCanvas)) {
            return Collections.emptyList();
        }
        final DVTVCDParser provider = ((WCanvas) canvas).getProvider();
        final DVTVCDModel vcdModel = provider.getVcdModel();
        final LinkedHashMap<String, DVTVCDSignalWrapper> variablesByID = vcdModel.getSignalsByModelId();
        final List<DVTVCDSignalWrapper> result = new ArrayList<>();
        for (final Map.Entry<String, DVTVCDSignalWrapper> signalById : variablesByID.entrySet()) {
            result.add(signalById.getValue());
        }
        return result;
    }

    /**
     * Returns the scope's signals in name order, because they come from a TreeMap keyed by name;
     * each missing link in the chain gives an empty list.
     */
    protected static List<DVTVCDSignalWrapper> getSignalsWrappers(final TreePath scopeTreePath, final WaveDiagramEditor editor) {
        final Object element = scopeTreePath.getElement();
        if (!(element instanceof DVTVCDHierarchicalScope)) {
            return Collections.emptyList();
        }
        final ElementPath scopePath = ((DVTVCDHierarchicalScope) element).getPath();
        if (scopePath == null || scopePath.isEmpty()) {
            return Collections.emptyList();
        }
        DVTVCDParser parser = editor.getParser();
        if(parser == null) {
        	return Collections.emptyList();
        }
        DVTVCDModel model = parser.getVcdModel();
        if(model == null) {
        	return Collections.emptyList();
        }
        final DVTWaveHierarchicalScopeInfo scopeInfo = model.getScopeInfo(scopePath);
        if (scopeInfo == null) {
            return Collections.emptyList();
        }
        final TreeMap<String, DVTVCDSignalWrapper> signalWrappersByName = scopeInfo.getSignalWrappersByName();
        if (signalWrappersByName == null || signalWrappersByName.isEmpty()) {
            return Collections.emptyList();
        }
        // The list is a new copy, so callers can change it without touching the scope info.
        final List<DVTVCDSignalWrapper> signalsWrappers = signalWrappersByName.values().stream().collect(Collectors.toList());
        return signalsWrappers;
    }

    /**
     * Each missing link returns a new empty map rather than null, so callers can iterate without
     * checks.
     */
    public static TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> getOrderedScopeInfos(final WaveDiagramEditor editor) {
        if(editor == null) {
            return new TreeMap<>();
        }
        final Canvas canvas = editor.getCanvas();
        if(!(canvas instanceof WCanvas)) {
            return new TreeMap<>();
        }
        final DVTVCDParser provider = ((WCanvas) canvas).getProvider();
        if(provider == null) {
            return new TreeMap<>();
        }
        final DVTVCDModel vcdModel = provider.getVcdModel();
        if(vcdModel == null) {
            return new TreeMap<>();
        }
        return vcdModel.getOrderedScopeInfos();
    }

    /**
     * Adds a child variable node to the scope for each named signal, skipping elements of net
     * arrays and signals without a path or name.
     */
    public static void setChildrenSignalsInTreePath(final TreePath scopeTreePath, final WaveDiagramEditor diagramEditor) {
        final Object element = scopeTreePath.getElement();
        if (!(element instanceof DVTVCDHierarchicalScope)) {
            return;
        }
        final DVTVCDHierarchicalScope scope = (DVTVCDHierarchicalScope) element;
        final List<DVTVCDSignalWrapper> signalsWrappers = getSignalsWrappers(scopeTreePath, diagramEditor);
        for (final DVTVCDSignalWrapper signalWrapper : signalsWrappers) {
            // Elements of net arrays are skipped here; addSignal excludes them in the same way.
            if(signalWrapper.isChildOfNetArray()) {
                continue;
            }
        	final WSignalElementPath signalPath = signalWrapper.getPath();
            if(signalPath == null) {
            	continue;
            }
            
        	final String signalName = signalPath.getNameWithDimension();
            if (signalName == null || signalName.isEmpty()) {
                continue;
            }
            scope.addChildSignal(new DVTVCDHierarchicalVar(signalName, signalPath, signalWrapper.getType(), signalWrapper.getVarID()));
        }
    }

    /**
     * Starts from the icon for the VCD variable type and replaces it with the design element's
     * icon only when a project exists, a waveform is set as its input, and the element is
     * resolved.
     */
    public static Image getSignalImage(final String type, final WSignalElementPath signalPath) {
        final Image imageFromVCDVarType = WaveViewerSignalType.getSignalTypeFromString(type).getImage();
        if(signalPath == null) {
            return imageFromVCDVarType;
        }
        final IProject lastSelectedProject = DVTVCDUtils.getInstance().getLastSelectedProject();

        if (lastSelectedProject == null || !lastSelectedProject.exists()) {
            return imageFromVCDVarType;
        }

        // Without a waveform set as input there is no design mapping to consult.
        if(!DVTWaveViewIDEFactory.getInstance().isVcdSetAsInput(lastSelectedProject)) {
            return imageFromVCDVarType;
        }
        final IRfNamedElement namedElement = getSignalNamedElementFromPath(signalPath, lastSelectedProject);
        if (namedElement == null) {
            return imageFromVCDVarType;
        }
        return namedElement.getImage();
    }

    /**
     * Used by getSignalImage and getCurrentWaveformViewport to choose the project whose design and
     * input editor apply.
     */
    public abstract IProject getLastSelectedProject();

    /**
     * Reads a leading int giving the total metadata size, then the items in enum order while the
     * size stays positive, and finally skips any leftover bytes. Size 1 reads only the one-byte
     * item; size 5000 reads both items and skips 903 bytes.
     */
    public static Map<DSTMetadataItem, Object> readDSTMetadataItems(ByteBuffer buffer) {
    	Map<DSTMetadataItem, Object> metadatas = new EnumMap<>(DSTMetadataItem.class);
    	// The stated size bounds how many items are read, so a block written with fewer items
    	// leaves the later ones absent from the map.
    	int metadataSize = buffer.getInt();
    	for (DSTMetadataItem metadataItem : DSTMetadataItem.values()) {
    		if(metadataSize <= 0) {
    			break;
    		}
    		metadataSize -= metadataItem.getDimension();
    		// Dimensions of 1, 4 and 8 are read as byte, int and long; 4096 is read as a fixed
    		// text field.
    		switch (metadataItem.getDimension()) {
			case 1:
				metadatas.put(metadataItem, buffer.get());
				break;
			case 4:
				metadatas.put(metadataItem, buffer.getInt());
				break;
			case 8:
				metadatas.put(metadataItem, buffer.getLong());
				break;
			case 4096:
			    byte[] strContent = new byte[4096];
			    buffer.get(strContent);
			    // The bytes are decoded with the platform charset, and trim drops the NUL padding
			    // and spaces at both ends.
			    metadatas.put(metadataItem, new String(strContent).trim());
			    break;
			default:
				break;
			}
    	}
    	// skip the remaining metadata bytes that have no known item
		while (metadataSize > 0) {
			buffer.get();
			metadataSize--;
		}
    	return metadatas;
    }

    /**
     * Decodes an unsigned little-endian base-128 integer: each byte gives 7 bits and a set high
     * bit means more follow. Bytes 0xAC 0x02 decode to 44 + (2 << 7) = 300. Reading past the
     * buffer limit throws BufferUnderflowException.
     */
    public static int readVarint(final ByteBuffer buffer) {
    	int value = 0;
    	int shift = 0;
    	byte b;
    	do {
    		b = buffer.get();
    		// Groups are added from least to most significant, so earlier bytes hold the low bits.
    		value |= (b & 0x7F) << shift;
    		shift += 7;
    	} while ((b & 0x80) != 0);
    	return value;
    }

    /**
     * Same decoding as the ByteBuffer version, but running out of bytes mid-number throws
     * EOFException instead of returning a partial value.
     */
    public static int readVarint(final ByteArrayInputStream stream) throws IOException {
    	int value = 0;
    	int shift = 0;
    	int b;
    	do {
    		b = stream.read();
    		if (b == -1) {
    			throw new EOFException("Unexpected end of stream while reading varint");
    		}
    		value |= (b & 0x7F) << shift;
    		shift += 7;
    	} while ((b & 0x80) != 0);
    	return value;
    }

    /**
     * Decodes a zigzag-encoded signed integer, mapping 0, 1, 2, 3 to 0, -1, 1, -2.
     */
    public static int readSvarint(final ByteArrayInputStream stream) throws IOException {
    	int value = 0;
    	int shift = 0;
    	int b;
    	do {
    		b = stream.read();
    		if (b == -1) {
    			throw new EOFException("Unexpected end of stream while reading svarint");
    		}
    		value |= (b & 0x7F) << shift;
    		shift += 7;
    		// The shift check runs after each byte, so a fifth byte always throws, and values must
    		// fit in four bytes (28 bits).
    		if (shift > 32) {
    			throw new IOException("Variable length quantity is too long");
    		}
    	} while ((b & 0x80) != 0);
    	// Shifting right drops the sign bit stored in bit 0, and XOR with its negation restores
    	// negative values.
    	return (value >>> 1) ^ -(value & 1);
    }

    /**
     * Same decoding from a ByteBuffer; buffer underflow surfaces as BufferUnderflowException
     * rather than EOFException.
     */
    public static int readSvarint(final ByteBuffer stream) throws IOException {
    	int value = 0;
    	int shift = 0;
    	int b;
    	do {
    		// The byte is sign-extended to int, but only the low 8 bits are tested and used, so
    		// the result is unaffected.
    		b = stream.get();
    		value |= (b & 0x7F) << shift;
    		shift += 7;
    		if (shift > 32) {
    			throw new IOException("Variable length quantity is too long");
    		}
    	} while ((b & 0x80) != 0);
    	return (value >>> 1) ^ -(value & 1);
    }

    /**
     * Reads bytes up to and including a zero byte and returns the text before it; each byte
     * becomes one char by a plain cast, with no charset decoding.
     */
    public static String readString(final ByteBuffer buffer) {
    	StringBuilder sb = new StringBuilder();
    	byte b;
    	while ((b = buffer.get()) != 0) {
    		sb.append((char) b);
    	}
    	return sb.toString();
    }

    /**
     * Inflates raw deflate data into a new array of exactly uncompressedLength bytes. It reads
     * until the array is full or the stream ends, so short data leaves trailing zeros and any
     * extra output is ignored.
     */
    public static byte[] decompress(final byte[] compressedData, final int uncompressedLength) throws IOException
    {
    	ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
        // The true flag selects raw deflate with no zlib header or checksum, so the input must not
        // carry them.
        Inflater inflater = new Inflater(true);
        InflaterInputStream inflaterIn = new InflaterInputStream(bis, inflater);
        byte[] decompressed = new byte[uncompressedLength];
        int bytesRead;
        int totalRead = 0;
        // A single read may return fewer bytes than requested, so the loop accumulates reads until
        // the array is full.
        while (totalRead < uncompressedLength && (bytesRead = inflaterIn.read(decompressed, totalRead, uncompressedLength - totalRead)) != -1)
        {
        	totalRead += bytesRead;
        }
        inflaterIn.close();
        return decompressed;
    }

    /**
     * The input holds nOfVars zero-terminated strings back to back, read in order; too few strings
     * make readString hit the end of the buffer.
     */
    public static String[] readInitialValues(final int nOfVars, final byte[] compressedBits) {
    	String[] initialValues = new String[nOfVars];
    	ByteBuffer bitsInputBuffer = ByteBuffer.wrap(compressedBits);
    	for (int i = 0; i < nOfVars; i++) {
    		initialValues[i] = readString(bitsInputBuffer);
    	}
    	return initialValues;
    }

    /**
     * Layout read in order: a varint and one byte, both skipped, then the uncompressed and
     * compressed lengths as longs, then the compressed bytes. Equal lengths mean the data was
     * stored uncompressed and is returned as read.
     */
    public static byte[] extractWaveData(ByteBuffer mappedBuffer) throws IOException {
    	// The skipped values are read only to advance the buffer position to the length fields.
    	readVarint(mappedBuffer);
    	mappedBuffer.get();
        long wavesUncompressedLength = mappedBuffer.getLong(); // read waves uncompressed length
        long wavesCompressedLength = mappedBuffer.getLong(); // read waves compressed length
        byte[] waveData = new byte[(int) wavesCompressedLength];
        mappedBuffer.get(waveData);
        // Lengths are cast to int, so the array sizes are limited to int range.
        if(wavesCompressedLength != wavesUncompressedLength) {
        	return decompress(waveData, (int) wavesUncompressedLength);
        }
        return waveData;
    }

    public static boolean selectionContainsGroups(final List<WSignalsTableElement> selectedElements) {
    	for(WSignalsTableElement element : selectedElements) {
    		if (element instanceof WSignalsTableGroup) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Converts a pixel offset into a time, truncated or rounded. With a signal given, it snaps to
     * that signal's next or previous change when one lies within STICKY_THRESHOLD pixels. Offsets
     * at or beyond the edges clamp to the visible time range.
     */
    public static long computeTime(final int relativeX, final WSignalsTableSignal currentSignal, final WViewport viewport, final boolean isRound) {
        if(relativeX <= 0) {
            return viewport.getLowestVisibleTime();
        }
        if(relativeX >= viewport.getMaxXToDrawAt()) {
            return viewport.getHighestVisibleTime();
        }
        long relativeDeltaTime = 0;
        // Truncation keeps the time whose unit starts at or before the pixel, while rounding picks
        // the nearest unit boundary.
        if(!isRound) {
            relativeDeltaTime = (long) (relativeX / viewport.getTimeUnitSizeOnScreen());
        } else {
            relativeDeltaTime = Math.round(relativeX / viewport.getTimeUnitSizeOnScreen());
        }
        
        long currentTime = viewport.getLowestVisibleTime() + relativeDeltaTime;
        if(currentSignal == null) {
            return currentTime;
        }
        // Assumes the viewport's canvas has a provider and that the model knows the signal's id.
        final DVTVCDParser vcdParser = viewport.getCanvas().getProvider();
        final DVTVCDModel vcdModel = vcdParser.getVcdModel();
        final DVTVCDSignalWrapper varWrapper = vcdModel.getSignalsByModelId().get(currentSignal.getVcdId());
        final TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes = varWrapper.getClockInfoByStartTimes();
        Iterable<DVTVCDVarModificationByTime> varModificationByTime = varWrapper.getVarModificationByTime();
        DVTVarModifQueue<DVTVCDVarModificationByTime> varModifsFromFST = varWrapper.getVarModifsFromFST();
        // The compressed-source queue is positioned at the computed time before the edge searches
        // iterate it.
        if(varModifsFromFST != null) {
            varModifsFromFST.setStartTime(currentTime);
            varModificationByTime = varModifsFromFST;
        }

        // Searching from one unit before and one unit after the time lets an edge exactly at
        // currentTime be found by either search.
        final long nextTime = getNextEdge(clockInfoByStartTimes, varModificationByTime, currentTime - 1, vcdParser, viewport, varWrapper, currentSignal);
        final long prevTime = getPrevEdge(clockInfoByStartTimes, varModificationByTime, currentTime + 1, vcdParser, viewport, varWrapper, currentSignal);

        // A timeout or a missing next edge gives -1, which excludes it from snapping; pixel
        // positions are measured from the lowest visible time.
        final long nextX = (nextTime != -1 && nextTime != ACTION_TIMEOUT_RETURN_CODE) ? (long) ((nextTime - viewport.getLowestVisibleTime()) * viewport.getTimeUnitSizeOnScreen()) : -1;
        final long prevX = (prevTime != -1) ? (long) ((prevTime - viewport.getLowestVisibleTime()) * viewport.getTimeUnitSizeOnScreen()) : -1;

        // The next edge wins only when it is nearer than the previous one, still on screen, and
        // within the threshold. With the mouse at 100, the previous edge at 80 and the next at
        // 130, the next edge is 30 away against 20, so the previous-edge branch returns prevTime.
        if(nextX - relativeX < relativeX - prevX && nextX <= viewport.getMaxXToDrawAt() && nextX != -1 && nextX - relativeX <= STICKY_THRESHOLD) {
            return nextTime;
        }
        else if(prevX >= 0 && relativeX - prevX <= STICKY_THRESHOLD) {
            // Without a qualifying next edge, the previous one snaps if it is on screen and within
            // STICKY_THRESHOLD pixels.
            return prevTime;
        }
        
        return currentTime;
    }

    /**
     * Snaps a pixel offset to the pixel of the nearest whole time unit, clamped to 0 and the last
     * drawable x.
     */
    public static int computeClosestTimeX(final int relativeX, final WViewport viewport) {
        if (relativeX <= 0) {
            return 0;
        }
        if (relativeX >= viewport.getMaxXToDrawAt()) {
            return viewport.getMaxXToDrawAt();
        }

        // Rounding to a whole unit and then scaling back moves the x onto a unit boundary.
        long relativeTime = Math.round(relativeX / viewport.getTimeUnitSizeOnScreen());
        
        return (int) (relativeTime * viewport.getTimeUnitSizeOnScreen());
    }

    /**
     * Returns the missing-source marker instead of null when there is no provider or no VCD path,
     * so the value can go into a config file unchecked.
     */
    public static String getVcdFilePath(final WViewport viewport) {
        final DVTVCDParser provider = viewport.getCanvas().getProvider();
        if (provider == null) {
            return CFG_MISSING_SOURCE;
        }
        String filePath = provider.getVcdFilePath();
        if (filePath == null) {
            return CFG_MISSING_SOURCE;
        }
        return filePath;
    }

    /**
     * Only an FSTReader provider has a DST path; any other provider gives the missing-source
     * marker.
     */
    public static String getDstFilePath(final WViewport viewport) {
        final DVTVCDParser provider = viewport.getCanvas().getProvider();
        if (!(provider instanceof FSTReader)) {
            return CFG_MISSING_SOURCE;
        }
        String filePath = ((FSTReader) provider).getDstFilePath();
        if (filePath == null) {
            return CFG_MISSING_SOURCE;
        }
        return filePath;
    }
    
    /**
     * Prefers the DST path and falls back to the VCD path, which may itself be the missing-source
     * marker.
     */
    public static String getFirstAvailableFilePath(final WViewport viewport) {
        final String dstFilePath = getDstFilePath(viewport);
        if (CFG_MISSING_SOURCE.equals(dstFilePath)) {
            return getVcdFilePath(viewport);
        }
        return dstFilePath;
    }

    public static boolean checkFileExists(final String filePath) {
        if (filePath == null) {
            return false;
        }

        File file = new File(filePath);
        return file.exists();
    }

	/**
	 * Uses the VCD file's directory when one is known, and otherwise the directory derived from
	 * the DST path.
	 */
	public static String getWaveFileDirectory(final WViewport viewport) {
		String vcdFilePath = getVcdFilePath(viewport);
		String dstFilePath = getDstFilePath(viewport);
		String directoryPath = null;
		if (vcdFilePath != null && !CFG_MISSING_SOURCE.equals(vcdFilePath)) {
			directoryPath = BaseUtils.getFileDirectoryPath(vcdFilePath);
		}
		if (directoryPath == null) {
			directoryPath = BaseUtils.getFileDirectoryPath(dstFilePath);
		}
		return directoryPath;
	}
    
    /**
     * Shifts every element's id up by one so that the new group takes id 0 at the top, then
     * registers it with the viewport. A null canvas returns null before any id changes.
     */
    public static WSignalsTableGroup createNewDefaultGroup(final TreeSet<WSignalsTableElement> signalsTableElements, final WCanvas canvas) {
    	if (canvas == null) {
    		return null;
    	}
        // Renumbering first keeps ids unique once id 0 is inserted.
        for(WSignalsTableElement node: signalsTableElements) {
            node.setId(node.getId() + 1);
        }
        WSignalsTableGroup defaultGroup = new WSignalsTableGroup(0, DEFAULT_GROUP_NAME, null, null);

        final WViewport viewport = canvas.getViewport();
        viewport.addSignalsTableNode(defaultGroup);

        return defaultGroup;
    }
    
    /**
     * Creates the default group and makes it the only selection, the start path and the last
     * selection of the table's tree iterator.
     */
    public static WSignalsTableGroup createDefaultGroupAndSetSelection(final WCanvas canvas, final TreeSet<WSignalsTableElement> signalsTableNodes) {
        final WSignalsTableGroup defaultGroup = createNewDefaultGroup(signalsTableNodes, canvas);
        if (defaultGroup == null) {
        	return null;
        }
        // A missing tree path is built under the hidden root, ordered by CHILDREN_COMPARATOR and
        // linked to the group, because the selection below needs a path.
        if(defaultGroup.getTreePath() == null) {
            TreePath child = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, defaultGroup.getName(), defaultGroup.getId(), CHILDREN_COMPARATOR);
            
            defaultGroup.setTreePath(child);
            child.setElement(defaultGroup);
        }
        TreePath groupTreePath = defaultGroup.getTreePath();
        final LazyTree lazyTree = canvas.getSignalsTableView().getLazyTree();
        final MultipleSelectionTreeIterator treeIterator = (MultipleSelectionTreeIterator) lazyTree.getTreeIterator();
        List<TreePath> selection = new ArrayList<>();
        selection.add(groupTreePath);
        // Assumes the lazy tree uses a MultipleSelectionTreeIterator; another iterator type would
        // fail the cast.
        treeIterator.setStartTreePath(groupTreePath);
        treeIterator.setSelections(selection);
        treeIterator.setLastSelection(groupTreePath);
        
        return defaultGroup;
    }
    
    /**
     * Adds the given signal ids to an existing group or, when none is given and the name is the
     * default one, to a new selected default group. Any other name without a group returns null.
     * The group is then registered with the viewport, values are refreshed when the primary cursor
     * is placed, and the viewer redraws.
     */
    public WSignalsTableGroup addAllSignalsInGroup(final WCanvas canvas, final WSignalsTableGroup existingGroup, final String groupName, final Set<String> signalsToAddVCDIds) {
        final DVTVCDParser vcdParser = canvas.getProvider();
        final DVTVCDModel vcdModel = vcdParser.getVcdModel();
        final LinkedHashMap<String, DVTVCDSignalWrapper> signalsById = vcdModel.getSignalsByModelId();
        final WViewport viewport = canvas.getViewport();

        WSignalsTableGroup group = existingGroup;
        // Only the default name creates a group here; other names must come with an existing
        // group.
        if (group == null && DEFAULT_GROUP_NAME.equals(groupName)) {
        	group = createDefaultGroupAndSetSelection(canvas , viewport.getSignalsTableElements());
        }
        if (group == null) {
        	return null;
        }
    	addAllSignals(group, signalsById, signalsToAddVCDIds, vcdParser.getProject());
        viewport.addSignalsTableNode(group);
        
        final WCursor primaryCursor = viewport.getPrimaryCursor();
        // Values are refreshed only for a cursor at time 0 or later, so a cursor left at
        // DEFAULT_CURSORS_TIME is skipped.
        if(primaryCursor != null && primaryCursor.getTime() >= 0) {
            updateTableValues(viewport, canvas, signalsToAddVCDIds);
        }
        refreshWaveViewer(canvas.getSignalsTableView(), canvas);
        return group;
    }
    
	/**
	 * New signals get order ids continuing from the group's current child count, and only
	 * successful additions use up an id: with 3 children, the added signals receive 3, 4, 5 and so
	 * on. Null ids are skipped.
	 */
	public static void addAllSignals(WSignalsTableGroup selectedGroupInTable,
			LinkedHashMap<String, DVTVCDSignalWrapper> signalsById, Set<String> signalToAddVCDIds,
			IProject project) {
		// Sizing from the existing children appends the new signals after them.
		int nodeOrderId = selectedGroupInTable.getChildElements().size();
		for (String signalToAddVCDId : signalToAddVCDIds) {
			if (signalToAddVCDId == null) {
				continue;
			}
			if (!addSignal(selectedGroupInTable, signalToAddVCDId, nodeOrderId, signalsById, project)) {
				continue;
			}
			nodeOrderId++;
		}
	}
    
	/**
	 * Returns false, adding nothing, when the id is unknown or the signal is an element of a net
	 * array.
	 */
	public static boolean addSignal(WSignalsTableGroup selectedGroupInTable, String signalToAddVCDId, int nodeOrderId,
			LinkedHashMap<String, DVTVCDSignalWrapper> signalsById, IProject project) {
		final DVTVCDSignalWrapper signalWrapper = signalsById.get(signalToAddVCDId);
		if (signalWrapper == null) {
			return false;
		}
		// Elements of net arrays are never added as rows on their own;
		// setChildrenSignalsInTreePath skips them too.
		if (signalWrapper.isChildOfNetArray()) {
			return false;
		}
		selectedGroupInTable.getChildElements().add(
				WSignalsTableElementsFactory.INSTANCE.createSignal(nodeOrderId, signalWrapper, project));
		return true;
	}
    
	/**
	 * Searches only the given elements, not their children, and returns the first group whose name
	 * matches exactly.
	 */
	public static WSignalsTableGroup getExistingGroup(final String selectedGroupName, final TreeSet<WSignalsTableElement> signalsTableElements) {
        for (final WSignalsTableElement signalsTableElement : signalsTableElements) {
            if (signalsTableElement instanceof WSignalsTableGroup && selectedGroupName.equals(signalsTableElement.getName())) {
                return (WSignalsTableGroup) signalsTableElement;
            }
        }
        return null;
    }

    /**
     * Finds the element after currentElement: its next sibling within its expandable parent or,
     * for a last child, the element after that parent; top-level elements use the given set.
     * Returns null past the end.
     */
    public static WSignalsTableElement nextInTable(final TreeSet<WSignalsTableElement> signalsTableElements, final WSignalsTableElement currentElement) {
        if(currentElement == null) {
            return null;
        }
        final WSignalsTableElement parent = DVTVCDUtils.getParentElement(currentElement);
        // Elements without an expandable parent are ordered directly in the top-level set.
        if(!(parent instanceof ISignalsTableExpandableElement)) {
            return signalsTableElements.higher(currentElement);
        }
        final WSignalsTableElement nextSibling = ((ISignalsTableExpandableElement) parent).getChildElements().higher(currentElement);
        if(nextSibling != null) {
            return nextSibling;
        }
        // The recursion climbs one level per call until some ancestor has a following sibling.
        return nextInTable(signalsTableElements, parent);
    }

    /**
     * Assumes the parent path's element is a table element; any other element type makes the cast
     * throw.
     */
    public static WSignalsTableElement getParentElement(final WSignalsTableElement signal) {
        TreePath parentTreepath = getParentTreePath(signal);
        if (parentTreepath == null) {
            return null;
        }
        return (WSignalsTableElement) parentTreepath.getElement();
    }

    /**
     * Compares the first two numbers in a dimension string: "[0:7]" is big-endian because 0 < 7,
     * while "[7:0]", equal bounds, a single index, no digits and "$end" are not.
     */
    public static boolean isBigEndian(final String dimension)
    {
        if (dimension == null || dimension.equals("$end"))
        {
            return false;
        }

        Matcher matcher = DIGITS_CAPTURE_GROUP_PATTERN.matcher(dimension);
        if (!matcher.find())
            return false;

        String msb = matcher.group();
        if (!matcher.find())
            return false;

        String lsb = matcher.group();
        // Numbers are compared as integers, so "[2:10]" counts as big-endian even though "2" sorts
        // after "10" as text.
        if (Integer.valueOf(msb) < Integer.valueOf(lsb))
            return true;
        else
            return false;
    }

    /**
     * Returns the first number in the dimension, for example 3 from "[3]" or 7 from "[7:0]", and
     * -1 for null or no digits.
     */
    public static int getIndex(final String dimension)
    {
        if (dimension == null)
            return -1;
        
        Matcher matcher = DIGITS_CAPTURE_GROUP_PATTERN.matcher(dimension);
        if (!matcher.find())
            return -1;

        String msb = matcher.group();
        return Integer.parseInt(msb);
    }
    
    /**
     * Resolves the enclosing design or instance first, then looks the signal name up within it.
     */
    public static IRfNamedElement getSignalNamedElementFromPath(final WSignalElementPath signalElementPath, final IProject project) {
        final IRfNamedElement instanceOrDesign = getDesignElementFromElementPath(signalElementPath, project);
        return getSignalNamedElementFromDesign(signalElementPath.getNameWithDimension(), instanceOrDesign);
    }
    
    /**
     * Returns the [first index, second index] bounds parsed from the dimension, or default bounds
     * derived from the bit width and endianness when the dimension has fewer than two indices.
     */
    public static int[] getPackedArrayIndexBounds(String dimension, boolean isBigEndian, int bitWidth) {
    	// The default is [0, width-1] for big-endian and [width-1, 0] otherwise, so width 8 gives
    	// {0,7} or {7,0}; "[15:8]" gives {15,8}, and a single index such as "[3]" falls back to
    	// the default.
    	int[] defaultBounds = isBigEndian ? new int[]{0, bitWidth - 1} : new int[]{bitWidth - 1, 0};
    	if (dimension == null) {
    		return defaultBounds;
    	}

    	int[] bounds = new int[2];
    	Matcher matcher = DVTVCDUtils.DIGITS_CAPTURE_GROUP_PATTERN.matcher(dimension);
    	if (!matcher.find()) {
    		return defaultBounds;
    	}

    	String msb = matcher.group();
    	bounds[0] = Integer.parseInt(msb);
    	// A one-number dimension discards the partly filled array and returns the defaults.
    	if (!matcher.find()) {
    		return defaultBounds;
    	}

    	String lsb = matcher.group();
    	bounds[1] = Integer.parseInt(lsb);

    	return bounds;
    }
    
    /**
     * Maps the signal's parent instance path onto design segments and returns the deepest one, or
     * null when nothing resolves.
     */
    public static IRfNamedElement getDesignElementFromElementPath(final WSignalElementPath signalElementPath, final IProject project) {
        final DesignPathManager dpm = DesignPathManager.getInstance();
        final List<IRfNamedElement> designSegmentsFromElementPath = dpm.getDesignSegmentsFromElementPath(project, signalElementPath.getParentInstancePath());
        if (designSegmentsFromElementPath == null || designSegmentsFromElementPath.isEmpty()) {
            return null;
        }
        // The last segment corresponds to the innermost instance on the path.
        return designSegmentsFromElementPath.get(designSegmentsFromElementPath.size() - 1);
    }
    
    /**
     * Looks up a signal by its base name in a design or instance: first local parameters, then
     * ports, each sorted by the signal-view comparator, then fields or instances by name. The
     * first exact name match wins, so a parameter shadows a port with the same name.
     */
    public static IRfNamedElement getSignalNamedElementFromDesign(String signalName, final IRfNamedElement designOrInstanceElement) {
        // Any index suffix is dropped, so "data[3]" is looked up as "data".
        if(signalName.contains("[")) {
            signalName = signalName.substring(0, signalName.indexOf('['));
        }
        if (designOrInstanceElement == null) {
            return null;
        }

        List<IRfNamedElement> dhPortsAndParamsDesignElement = new ArrayList<>();
        final IRfNamedElement designElement = designOrInstanceElement instanceof IRfDesignElement ? designOrInstanceElement : DesignUtils.getDesign(DesignUtils.DesignRequest.of(designOrInstanceElement, designOrInstanceElement));
        if (designElement == null) {
            return null;
        }
        // For a design element its own parameters are used; for an instance those of its resolved
        // design are used.
        final Collection<? extends IRfNamedElement> parameters = designOrInstanceElement instanceof IRfDesignElement ? designOrInstanceElement.getLocalParameters() : designElement.getLocalParameters();
        if (parameters != null && !parameters.isEmpty()) {
            final List<IRfNamedElement> parametersCopy = new ArrayList<>(parameters);
            Collections.sort(parametersCopy, new DHViewUtilsCommon.SignalViewComparator(null, true));
            dhPortsAndParamsDesignElement.addAll(parametersCopy);
        }
        final List<IRfPortElement> ports = DesignUtils.getPorts(DesignUtils.DesignRequest.of(designElement,designElement), false, null);
        if (!ports.isEmpty()) {
            Collections.sort(ports, new DHViewUtilsCommon.SignalViewComparator(null, true));
            dhPortsAndParamsDesignElement.addAll(ports);
        }
        // The combined list keeps parameters before ports, which sets the precedence on duplicate
        // names.
        for (final IRfNamedElement dhPortOrParam : dhPortsAndParamsDesignElement) {
            final String name = dhPortOrParam.getName();
            if (name.equals(signalName)) {
                return dhPortOrParam;
            }
        }
        // Reached only when no parameter or port matches.
        return DesignUtils.getFieldOrInstanceByName(signalName, DesignUtils.DesignRequest.of(designElement));
    }
    
    /**
     * Navigates from the first selected signal to its design element. Nothing happens unless the
     * project exists with a waveform set as input and the whole path, element and enclosing design
     * resolve. CONNECTION and DECLARATION are the only modes acted on.
     */
    public static void openSelectedElement(final IProject project, final List<WSignalsTableElement> selectedElements, final DVTOpenMode openMode) {
        if (project == null) {
            return;
        }
        if (!project.exists()) {
            return;
        }
        if(!DVTWaveViewIDEFactory.getInstance().isVcdSetAsInput(project)) {
            return;
        }
        if (selectedElements == null || selectedElements.isEmpty()) {
            return;
        }
        // Only the first selection is used, and it must be a signal row.
        final WSignalsTableElement firstSelection = selectedElements.get(0);
        if (!(firstSelection instanceof WSignalsTableSignal)) {
            return;
        }
        WSignalElementPath  signalElementPath = getSignalVCDPath(firstSelection);
        if (signalElementPath == null) {
            return;
        }
        final ElementPath parentInstancePath = signalElementPath.getParentInstancePath();
        if (parentInstancePath == null) {
            return;
        }
        final IRfNamedElement element = DVTVCDUtils.getSignalNamedElementFromPath(signalElementPath, project);
        if (element == null) {
            return;
        }
        final IRfNamedElement instanceOrDesign = DVTVCDUtils.getDesignElementFromElementPath(signalElementPath, project);
        if (instanceOrDesign == null) {
            return;
        }
        DesignUtils.DesignRequest designRequest = DesignUtils.DesignRequest.of(instanceOrDesign, true);
        // Breadcrumb data is set on the declaring file before navigation opens it.
        setBreadcrumbData(instanceOrDesign);

        // Parameters and type parameters go through the generic connection lookup; everything else
        // uses port connection lookup, whose returned mode then drives the breadcrumb update.
        if(openMode == DVTOpenMode.CONNECTION) {
        	if((element instanceof IRfFieldElement && (((IRfFieldElement) element).isParameter() || ((IRfFieldElement) element).isTypeParameter())) 
        			&& designRequest != null) {
        		DVTRfUtils.goToGenericConnectionOrDeclarationFromWaveViewer((IRfFieldElement) element, instanceOrDesign.getRfProject(), signalElementPath, true);
        	}
        	else {
        		DVTOpenMode newOpenMode = DVTRfUtils.goToPortConnectionOrDeclaration(element, designRequest,  new LinkedHashMap<>(), true);
        		DVTVCDUtils.updateBreadcrumbForEditor(signalElementPath, newOpenMode);
        	}
        }
        else if(openMode == DVTOpenMode.DECLARATION) {
            // Declaration mode always records DECLARATION for the breadcrumb.
            DVTRfUtils.goToDeclaration(element, true);
            DVTVCDUtils.updateBreadcrumbForEditor(signalElementPath, DVTOpenMode.DECLARATION);
        }
    }
    
    /**
     * Marks the resource of the element's declaring file with the INHIBIT_DPM_UPDATE_QN session
     * property; missing declaration, file or resource returns quietly, and exceptions are logged
     * rather than thrown.
     */
    public static void setBreadcrumbData(IRfNamedElement element) {
        try {
            if(element == null) {
                return;
            }
            final IRfDefElement declaration = element.getDeclaration();
            if(declaration == null || declaration.getDefFile() == null) {
                return;
            }
            IResource file = (IResource) declaration.getDefFile().getAdapter(IResource.class);
            if(file == null) {
                return;
            }
            // A fresh Object serves as the property value; only its presence under this key is set
            // here.
            file.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, new Object());
        }catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Accepts either a tree path or an element and returns the VCD path only for signal rows.
     */
    public static WSignalElementPath getSignalVCDPath(Object treePath) {
        if(treePath instanceof TreePath) {
            treePath = ((TreePath) treePath).getElement();
        }

        if(!(treePath instanceof WSignalsTableSignal)) {
            return null;
        }

        return ((WSignalsTableSignal) treePath).getVcdPath();
    }

    /**
     * True for a separator that has no parent element, meaning it sits at the top level rather
     * than inside a group.
     */
    public static boolean isSeparatorInRoot(final WSignalsTableElement element) {
        if(!(element instanceof WSignalsTableSeparator)) {
            return false;
        }
        final WSignalsTableElement parentElement = getParentElement(element);
        if(parentElement != null) {
            return false;
        }
        return true;
    }

	/**
	 * Scans the file from the end for the first line starting with '#' and stops there, so a file
	 * with no such line is read completely backwards. If none is found, or reading fails, the
	 * refresh action is enabled and the monitor is cancelled.
	 */
	public static boolean existsTimeInVcd(final WCanvas canvas, final String vcdFilePath, IProgressMonitor monitor) {
		final Path filePath = Path.of(vcdFilePath);

		boolean foundTime = false;
		// Reads backwards in 4096-byte blocks as UTF-8, so a large file that ends with a time line
		// is checked after reading only its tail.
		try (final ReversedLinesFileReader rev = new ReversedLinesFileReader(filePath.toFile(), 4096, StandardCharsets.UTF_8)) {
			for (String line= rev.readLine(); line != null; line = rev.readLine()) {
				if (line.startsWith("#")) {
					foundTime = true;
					break;
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// An IO error also leaves foundTime false, so it triggers the same enable-and-cancel path.
		if (!foundTime) {
			final WViewport viewport = canvas.getViewport();
			viewport.setToolBarActionEnabled(RefreshAction.class, true);
			monitor.setCanceled(true);
		}
		
		return foundTime;
	}

    public abstract void restoreTimeOnImportConfig(long oldPrimaryCursorTime, long oldSecondaryCursorTime, WCanvas canvas);

    /**
     * Joins the time and unit with one space, for example 250 and NANO_SECOND give "250 ns".
     */
    public static String computeTimeLabel(final long time, final TimeScales timescale) {
        return String.valueOf(time) + " " + timescale.getName();
    }

    /**
     * Measures the label in pixels with the viewer font from getFontData.
     */
    public static int getLabelWidth(final long time, final TimeScales timescale) {
        final String label = computeTimeLabel(time, timescale);
        final Point labelSize = FontFactory.getInstance().stringExtent(label, DVTVCDUtils.getFontData());
        return labelSize.x;
    }


    /**
     * Climbs upperPathOf until the next step is null or empty and returns the last non-empty
     * ancestor; a path with no upper path returns itself, and null stays null.
     */
    public static ElementPath getTopElementPath(final ElementPath path) {
        if(path == null) {
            return null;
        }
        ElementPath upperPathOf = ElementPath.upperPathOf(path);
        if(upperPathOf == null) {
            return path;
        }
        ElementPath topElementPath = upperPathOf;
        // An empty upper path ends the climb, so the root's empty path is never returned.
        while (upperPathOf != null && !upperPathOf.isEmpty()) {
            topElementPath = upperPathOf;
            upperPathOf = ElementPath.upperPathOf(upperPathOf);
        }
        return topElementPath;
    }

    /**
     * Returns the port names of the design or instance in the order DesignUtils gives them,
     * skipping null or empty names.
     */
    public static List<String> getPortsName(final IRfNamedElement instanceOrDesign)
    {
        if(instanceOrDesign == null)
            return Collections.emptyList();

        final List<IRfPortElement> ports = DesignUtils.getPorts(DesignUtils.DesignRequest.of(instanceOrDesign), false, new HashMap<>());

        if(ports == null || ports.isEmpty())
            return Collections.emptyList();

        final List<String> portsNames = new ArrayList<>();

        for (final IRfPortElement port : ports)
        {
            final String portName = port.getName();
            if(portName == null || portName.isEmpty())
            {
                continue;
            }
            portsNames.add(portName);
        }
        return portsNames;
    }

    /**
     * Gives a row's display path: "group 'name'", "separator" or "separator 'name'", a plain name
     * for other non-signals, or the signal's VCD path.
     */
    public static String getSignalPath(Object element, final boolean isSignalDelim) {
        if (element instanceof TreePath) {
            element = ((TreePath) element).getElement();
        }
        if (!(element instanceof WSignalsTableElement)) {
            return EMPTY_STRING;
        }

        final WSignalsTableElement signalTableElement = (WSignalsTableElement) element;
        if (element instanceof WSignalsTableGroup) {
            return "group '" + signalTableElement.getName() + "'";
        } else if (element instanceof WSignalsTableSeparator) {
            if (signalTableElement.getName().equals(EMPTY_SEPARATOR_NAME)) {
                return "separator";
            }
            return "separator '" + signalTableElement.getName() + "'";
        } else if (!(element instanceof WSignalsTableSignal)) {
            return signalTableElement.getName();
        }

        final WSignalsTableSignal signal = (WSignalsTableSignal) signalTableElement;
        // With isSignalDelim false, the path segments are joined with "/"; otherwise "/" and "."
        // are passed to toStringWithSignalDelim.
        return !isSignalDelim ? signal.getVcdPath().toString(SLASH) : signal.getVcdPath().toStringWithSignalDelim(SLASH, DOT);
    }

    /**
     * Chooses the parser routine for a signal's values between two times: by bit width when there
     * is no table row, by row type otherwise. Unknown row types, bad widths and a missing parser
     * give an empty map.
     */
    public static TreeMap<Long, String> computeSignalValuesByTime(final DVTVCDParser parser, final DVTVCDSignalWrapper vcdSignalWrapper,
    		final WSignalsTableElement stSignal, final long startTime, final long endTime) {
    	if(parser == null) {
    		return new TreeMap<>();
    	}
    	
    	// Without a row, a width of 1 gives single-bit values and a larger width gives multi-bit
    	// values; non-numeric or zero widths return empty.
    	if(stSignal == null ) {
    		final String bitWidthString = vcdSignalWrapper.getBitWidth();
    		if(bitWidthString == null || bitWidthString.isEmpty()) {
    			return new TreeMap<>();
    		}
    		Integer bitWidth = -1;
    		try {
				bitWidth = Integer.valueOf(bitWidthString);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return new TreeMap<>();
			}
    		if(bitWidth < 1) {
    			return new TreeMap<>();
    		}
    		if(bitWidth == 1) {
    			return parser.computeSingleBitSignalValuesByTime(vcdSignalWrapper, startTime, endTime);
    		}
    		if(bitWidth > 1) {
    			return parser.computeMultiBitSignalValuesByTime(vcdSignalWrapper, startTime, endTime);
    		}
    	}
    	
    	// A single-bit child row reads one bit at its index from the parent's values.
    	if(stSignal instanceof WSignalsTableSingleBitChildSignal) {
    		WSignalsTableSingleBitChildSignal stSingleBitChildSignal = (WSignalsTableSingleBitChildSignal) stSignal;
    		return parser.computeSingleBitChildSignal(vcdSignalWrapper, startTime, endTime, stSingleBitChildSignal.getIndex());
    	}
    	
    	if(stSignal instanceof WSignalsTableSingleBitSignal) {
    		return parser.computeSingleBitSignalValuesByTime(vcdSignalWrapper, startTime, endTime);
    	}
    	
    	if(stSignal instanceof WSignalsTableMultiBitSignal) {
    		WSignalsTableMultiBitSignal stMultiBitSignal = (WSignalsTableMultiBitSignal) stSignal;
    		int startIndex = stMultiBitSignal.getStartIndex();
    		int endIndex = stMultiBitSignal.getEndIndex();
    		// A multi-bit row with start and end both 0 is treated as the whole signal; any other
    		// range is computed as a slice.
    		if(startIndex == 0 && startIndex == endIndex) {
    			return parser.computeMultiBitSignalValuesByTime(vcdSignalWrapper, startTime, endTime);
    		}
    		return parser.computeMultiBitChildSignal(vcdSignalWrapper, startTime, endTime, startIndex, endIndex);
    	}
    	
    	return new TreeMap<>();
    }

    /**
     * True when either cursor exists and lies inside the canvas.
     */
    public boolean isCursorPlaced(final WCanvas canvas) {
        final WViewport viewport = canvas.getViewport();
        if (viewport == null) {
            return false;
        }
        final WCursor primaryCursor = viewport.getPrimaryCursor();
        final WCursor secondaryCursor = viewport.getSecondaryCursor();

        if ((primaryCursor != null && primaryCursor.isInCanvas(canvas)) || (secondaryCursor != null && secondaryCursor.isInCanvas(canvas))) {
            return true;
        }

        return false;
    }

    /**
     * Builds a log-viewer filter from the cursors inside the canvas: with both, "timestamp >= low
     * && timestamp <= high" (cursors at 300 and 120 give 120 and 300); with one, "timestamp >= t".
     */
    public String getLogViewerQueryFromCursors(final WCanvas canvas) {
    	final WViewport viewport = canvas.getViewport();
    	if (viewport == null) {
    		return null;
    	}
    	final WCursor primaryCursor = viewport.getPrimaryCursor();
    	final WCursor secondaryCursor = viewport.getSecondaryCursor();
    	// Both cursor objects must exist, even when only one of them is inside the canvas.
    	if (primaryCursor == null || secondaryCursor == null) {
    		return null;
    	}
    	if (!primaryCursor.isInCanvas(canvas) && !secondaryCursor.isInCanvas(canvas)) {
    		return null;
    	}

    	final DVTStringBuilder queryStringBuilder = new DVTStringBuilder();
    	// Ordering the two times makes the range valid whichever cursor is earlier.
    	if (primaryCursor.isInCanvas(canvas) && secondaryCursor.isInCanvas(canvas)) {
    		long lowestTime = primaryCursor.getTime() < secondaryCursor.getTime() ? primaryCursor.getTime() : secondaryCursor.getTime();
    		long highestTime = primaryCursor.getTime() > secondaryCursor.getTime() ? primaryCursor.getTime() : secondaryCursor.getTime();
    		queryStringBuilder.append("timestamp")
    		.append(" ")
    		.append(">=")
    		.append(" ")
    		.append(lowestTime)
    		.append(" ")
    		.append("&&")
    		.append(" ")
    		.append("timestamp")
    		.append(" ")
    		.append("<=")
    		.append(" ")
    		.append(highestTime);
    	} else {
    		// Only one cursor is in the canvas here, so its time becomes an open-ended lower
    		// bound.
    		long fixedTime = primaryCursor.isInCanvas(canvas)
    				? primaryCursor.getTime() : secondaryCursor.getTime();
    				queryStringBuilder.append("timestamp")
    				.append(" ")
    				.append(">=")
    				.append(" ")
    				.append(fixedTime);
    	}

    	if(queryStringBuilder.length() == 0) {
    		return null;
    	}
    	return queryStringBuilder.toString();
    }

    /**
     * Both bounds are inclusive, so the first and last dump times are valid.
     */
    public static boolean isTimeValidInVcd(final long time, final WCanvas canvas) {
	final DVTVCDParser provider = canvas.getProvider();
	if (provider == null) {
	    return false;
	}
	final long firstTimeFromVcd = provider.getFirstTimeFromVcd();
	final long lastTimeFromVcd = provider.getLastTimeFromVcd();
	if (time < firstTimeFromVcd || time > lastTimeFromVcd) {
	    return false;
	}
	
	return true;
    }

    /**
     * Resolves the input waveform editor for the last selected project and returns its viewport,
     * or null when there is no editor or its canvas is not a wave canvas.
     */
    public WViewport getCurrentWaveformViewport() {
    	final WaveDiagramEditor inputWaveEditor = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(getLastSelectedProject());
    	if(inputWaveEditor == null) {
    		return null;
    	}
	    final Canvas editorCanvas = inputWaveEditor.getCanvas();
	    if (!(editorCanvas instanceof WCanvas)) {
            return null;
        }
	    final  WCanvas canvas = (WCanvas) editorCanvas;
	    final  WViewport viewport = canvas.getViewport();
	    return viewport;
    }

    /**
     * Falls back to a placeholder text instead of null when there is no viewport or timescale.
     */
    public static String getTimeUnit(final WViewport viewport) {
        if(viewport == null) {
            return TIME_UNIT_NOT_AVAILABLE;
        }
        final TimeScales timescale = viewport.getTimescale();
        if(timescale == null) {
            return TIME_UNIT_NOT_AVAILABLE;
        }
        return timescale.getName();
    }

    /**
     * Tries the VCD path first, then the DST path, and returns only the file name, or a
     * placeholder when neither yields one.
     */
    public static String getSourceFileName(final WViewport viewport) {
        if(viewport == null) {
            return SOURCE_FILE_NAME_NOT_AVAILABLE;
        }
        String filePath = DVTVCDUtils.getVcdFilePath(viewport);
        if (filePath == null || filePath.isEmpty() || CFG_MISSING_SOURCE.equals(filePath)) {
            filePath = DVTVCDUtils.getDstFilePath(viewport);
        }
        if (filePath == null || filePath.isEmpty() || CFG_MISSING_SOURCE.equals(filePath)) {
            return SOURCE_FILE_NAME_NOT_AVAILABLE;
        }
        final String fileName = BaseUtils.getFileName(filePath);
        if(fileName == null || fileName.isEmpty()) {
            return SOURCE_FILE_NAME_NOT_AVAILABLE;
        }
        return fileName;
    }

    /**
     * Strips leading zeros but always keeps the last character, so "00101" becomes "101" and "000"
     * becomes "0"; null or empty input returns null.
     */
    public static String removeStartingZerosFromBinaryString(final String binaryString) {
    	if (binaryString == null || binaryString.isEmpty()) {
    		return null;
    	}

    	int i = 0;
    	final int len = binaryString.length();

    	// The loop stops one short of the end, which is what keeps a single "0" for an all-zero
    	// string.
    	for (; i < len - 1; i++) {
    		if (binaryString.charAt(i) != '0') {
    			break;
    		}
    	}

    	if (i > 0) {
    		return binaryString.substring(i);
    	} else {
    		return binaryString;
    	}
    }
    
    /**
     * Resolves the signal to a typed design element and asks its computed struct type for layout
     * metadata. The starting bit is 0 for big-endian dimensions and bitSize-1 otherwise. Missing
     * parts return null, and exceptions are logged and return null.
     */
    public static WMultiDimensionalMetadata getMultiDimensionalMetadata(IProject project, WSignalElementPath designPath) {
    	try {	
    		if(project == null) {
    			return null;
    		}
    		final IRfNamedElement namedElement = DVTVCDUtils.getSignalNamedElementFromPath(designPath, project);
    		if(!(namedElement instanceof IRfAssociatedTypeElement)) {
    			return null;
    		}
    		final IRfAssociatedTypeElement associatedTypeElement = (IRfAssociatedTypeElement) namedElement;
    		final IWaveViewerComputedMultiDimensionalElement register = associatedTypeElement.getWaveViewerComputedStructAssociatedType(designPath.getParentInstancePath());
    		if(register == null) {
    			return null;
    		}
    		if(register.getBitSize() < 1) {
				return null;
			}
    		// Endianness comes from the VCD dimension text, using the same rule as isBigEndian.
    		final boolean isBigEndian = DVTVCDUtils.isBigEndian(designPath.getDimension());
    		return register.getMultiDimensionalMetadata(designPath.getName(), isBigEndian,
                    (isBigEndian ? 0 : (register.getBitSize() - 1)));
    	} catch (Exception e) {
    		DVTLogger.INSTANCE.logError("Failed to get info for struct: " + designPath + "/" + designPath.getName(), e);
    	}
    	return null;
    }
    
    /**
     * Builds the display name of a child signal by prefixing its struct ancestors and removing
     * duplicate markers such as "@(2)@". Top-level signals and signals without a group keep their
     * plain name, and non-signals give "".
     */
    public static String addParentSignalPrefix(final ISignalsTableHierarchialElement element) {
    	if (element instanceof WSignalsTableSignal) {
    		WSignalsTableSignal signal = (WSignalsTableSignal) element;
    		if (!element.isChildElement()) {
    			return signal.getName();
    		}
    		
    		WSignalsTableGroup parentGroup = getParentGroup(signal);
    		if (parentGroup == null) {
    			return signal.getName();
    		}
    		
    		// The ancestor path is prepended to the full child name before the markers are
    		// stripped, so no marker survives in the prefix.
    		String newName = element.getStructAncestorPath() + signal.getCompleteName();
    		Matcher matcher = DVTVCDUtils.DUPLICATE_SIGNAL_PATTERN.matcher(newName);
    		return matcher.replaceAll("");
    	}
    	return "";
    }

    /**
     * isInstance also matches subclasses of the requested type, and the stream stops at the first
     * match.
     */
    public static boolean containsType(final List<WSignalsTableElement> tableElements, final Class<? extends WSignalsTableElement> type) {
		final WSignalsTableElement toContainElement = tableElements
				.stream()
				.filter(type::isInstance)
				.findFirst()
				.orElse(null);
    	
    	if (toContainElement == null) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Locates element index of an array of equal structs inside a packed vector. With array width
     * 32, struct width 8 and index 1, big-endian gives bits 8 to 15, while the other order counts
     * from the opposite end and gives start 15 and end 8.
     */
    public static int getStructStartIndexInArray(WMultiDimensionalMetadata structMetadata, int index, boolean isBigEndian, int arrayBitWidth) {
    	int structBitWidth = structMetadata.getBitWidth();
    	if (isBigEndian) {
    		return index * structBitWidth;
    	}
    	// The element count is arrayBitWidth / structBitWidth, so a width that does not divide
    	// evenly drops the remainder; the index is mirrored before conversion.
    	int actualIndex = ((arrayBitWidth / structBitWidth) - 1 - index);
    	return arrayBitWidth - actualIndex * structBitWidth - 1;
    }
    
    /**
     * Companion to the start index, giving the bit at the other end of the same struct; the two
     * together bound the slice passed to the bit-range helpers.
     */
    public static int getStructEndIndexInArray(WMultiDimensionalMetadata structMetadata, int index, boolean isBigEndian, int arrayBitWidth) {
    	int structBitWidth = structMetadata.getBitWidth();
    	if (isBigEndian) {
    		return (index + 1) * structBitWidth - 1;
    	}
    	int actualIndex = ((arrayBitWidth / structBitWidth) - 1 - index);
    	return arrayBitWidth - (actualIndex + 1) * structBitWidth;
    }

    /**
     * Wave and text colours depend on the theme reported by the singleton: green or deep blue for
     * waves, white or black for text.
     */
    public RGB getDefaultWaveColor() {
        return DVTVCDUtils.getInstance().isDarkTheme() ? GREEN : LIGHT_THEME_DEEP_BLUE;
    }
    
    public RGB getDefaultTextColor() {
        return DVTVCDUtils.getInstance().isDarkTheme() ? WHITE : BLACK;
    }
    
    /**
     * A null background uses the theme's default text colour; otherwise ColorFactory picks black
     * or white to contrast with it.
     */
    public RGB getTextColorFromBackground(final RGB backgroundColor) {
        if(backgroundColor == null) {
            return getDefaultTextColor();
        }

        return ColorFactory.getInstance().invertToBlackOrWhite(backgroundColor);
    }
    
    /**
     * Checks only the direct parent, not higher ancestors, and only for hierarchical elements
     * whose parent is itself a table element.
     */
    public static boolean containsElementParent(WSignalsTableElement element, Set<WSignalsTableElement> elementsSet) {
    	if (element instanceof ISignalsTableHierarchialElement) {
    		ISignalsTableHierarchialElement hierarchicalElement = (ISignalsTableHierarchialElement) element;
    		ISignalsTableExpandableElement parent = hierarchicalElement.getParent();
    		
    		if (parent != null && parent instanceof WSignalsTableElement) {
    			WSignalsTableElement parentElement = (WSignalsTableElement) parent;
    			if (elementsSet.contains(parentElement)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Builds the shell command that runs a conversion script on one file. Every "${dump_file}" in
     * the script is replaced by a reference to the path instead of the path itself: bash -c on
     * Unix-like systems, cmd with delayed expansion on Windows.
     */
    public static List<String> createCommandAndArgumentsForExternalConversion(final String conversionScript, final String filePath) {
		List<String> commandAndArguments = new ArrayList<>();

		if(!Util.isWindows()) {
			commandAndArguments.add("bash");
			commandAndArguments.add("-c");
		}
		else {
			commandAndArguments.add("cmd");
			commandAndArguments.add("/v:on");
			commandAndArguments.add("/c");
		}
		// One matcher serves both branches, and replaceAll substitutes every occurrence of the
		// placeholder.
		final Matcher conversionCommandDumpFileMatcher = DUMP_FILE_PATTERN.matcher(conversionScript);
		if(!Util.isWindows()) {
			// the file path is passed to bash as the first positional parameter, so the script refers to it as ${1}
			commandAndArguments.add(conversionCommandDumpFileMatcher.replaceAll(Matcher.quoteReplacement("${1}")));
			// With bash -c, the first argument after the script becomes $0 and the next becomes
			// $1, so "bash" fills $0 and the path lands in ${1}.
			commandAndArguments.add("bash");
			commandAndArguments.add(filePath);
		}
		else {
			// the file path is passed to cmd in the DUMP_FILE_VARIABLE environment variable set by the caller; delayed
			// expansion inserts it after the command line is parsed, so the characters of the path are not interpreted
			commandAndArguments.add(conversionCommandDumpFileMatcher.replaceAll(Matcher.quoteReplacement("!" + DUMP_FILE_VARIABLE + "!")));
		}
		
		return commandAndArguments;
    }
    
    /**
     * Matches the literal text "${dump_file}"; quoteReplacement above keeps the "$" in "${1}" from
     * being read as a group reference.
     */
    private static final Pattern DUMP_FILE_PATTERN = Pattern.compile("\\$\\{dump_file\\}");

    public static final String DUMP_FILE_VARIABLE = "DVT_DUMP_FILE";

    /**
     * Splits a hierarchical element name into layers. When the name starts with
     * nameWithUnpackedSize, that prefix is the first layer, and every occurrence of it is removed
     * before the rest is split with LAYER_PATTERN. "mem[2][3].f" with "mem[2]" gives "mem[2]",
     * "[3]", "f".
     */
    public static String[] parseLayerName(final String nameToLookFor, final String nameWithUnpackedSize) {
		final List<String> layers = new ArrayList<>();
		
		if(nameToLookFor.startsWith(nameWithUnpackedSize)) {
		    layers.add(nameWithUnpackedSize);
		}
		
		// String.replace removes every occurrence, not only the leading one, before the remainder
		// is split.
		String auxName = nameToLookFor.replace(nameWithUnpackedSize, "");
		
		final Matcher matcher = LAYER_PATTERN.matcher(auxName);
		
		while (matcher.find()) {
		    layers.add(matcher.group());
		}
		return layers.toArray(new String[0]);
    }

    /**
     * Zooms to a time range after checking the licence, the viewport and the parser. A start at or
     * after the last time, or an end at or before the first time, is rejected with a message; ends
     * outside the dump are clamped with a message. For example, with dump times 0 to 1000, a
     * request for -50 to 1200 shows two messages and zooms to 0 to 1000.
     */
    public static boolean zoomToFitTimes(final WCanvas canvas, long startTime, long endTime) {
		if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
		    return false;
		}
		
		final WViewport viewport = canvas.getViewport();
		if (viewport == null) {
		    return false;
		}
		
		final DVTVCDParser parser = canvas.getProvider();
		if (parser == null) {
		    return false;
		}
		String timeUnit = EMPTY_STRING;
		final TimeScales vcdFileTimeUnit = parser.getVcdFileTimeUnit();
		if (vcdFileTimeUnit != null) {
		    timeUnit = vcdFileTimeUnit.getName();
		}
		
		final long lastTimeFromVcd = parser.getLastTimeFromVcd();
		// Rejections come before clamping, so a range lying fully outside the dump never reaches
		// the viewport.
		if(startTime >= lastTimeFromVcd) {
		    String message = MessageFormat.format(ZOOM_TO_FIT_TIMES_START_TIME_EXCEEDS_THE_MAX_TIME, lastTimeFromVcd, timeUnit);
		    DVTVCDUtils.getInstance().displayInfo(WAVEFORM_VIEWER_CONTEXT_MENU_LABEL, message);
		    return false;
		}
		
		final long firstTimeFromVcd = parser.getFirstTimeFromVcd();
		if(endTime <= firstTimeFromVcd) {
		    String message = MessageFormat.format(ZOOM_TO_FIT_TIMES_END_TIME_LESS_THAN_MIN_TIME, firstTimeFromVcd, timeUnit);
		    DVTVCDUtils.getInstance().displayInfo(WAVEFORM_VIEWER_CONTEXT_MENU_LABEL, message);
		    return false;
		}

		// Clamping only moves the bounds inward, and each adjustment is reported separately.
		if (startTime < firstTimeFromVcd) {
		    String message = MessageFormat.format(ZOOM_TO_FIT_TIMES_START_TIME_LESS_THAN_MIN_TIME, firstTimeFromVcd, timeUnit);
		    DVTVCDUtils.getInstance().displayInfo(WAVEFORM_VIEWER_CONTEXT_MENU_LABEL, message);
		    startTime = firstTimeFromVcd;
		}
		
		if(endTime > lastTimeFromVcd) {
		    String message = MessageFormat.format(ZOOM_TO_FIT_TIMES_END_TIME_EXCEEDS_THE_MAX_TIME, lastTimeFromVcd, timeUnit);
		    DVTVCDUtils.getInstance().displayInfo(WAVEFORM_VIEWER_CONTEXT_MENU_LABEL, message);
		    endTime = lastTimeFromVcd;
		}
		
		viewport.zoomToFitTimes(startTime, endTime);

		return true;
    }
	
	/**
	 * Waits for the conversion process to exit and returns "" on success. On a non-zero exit it
	 * returns a message listing the command and the captured error output. Interruption or read
	 * failure gives a message with the stack trace, and every non-empty message is logged.
	 */
	public static String catchExternalConversionError(String fileExtension, List<String> commandAndArguments, Process externalConversionProcess) {
		String errorMessage = "";
		try {
			// waitFor blocks the calling thread until the process ends.
			int externalConversionExitCode = externalConversionProcess.waitFor();
			if (externalConversionExitCode != 0) {
				// The error stream is read only after exit and only for failures, then closed
				// here.
				InputStream errorStream = externalConversionProcess.getErrorStream();
				String error = new String(errorStream.readAllBytes(), StandardCharsets.UTF_8);
				errorStream.close();

				StringBuilder details = new StringBuilder();
				details.append("Execution of:\n");
				for (String commandOrArgument : commandAndArguments) {
					details.append(" ").append(commandOrArgument);
				}

				details.append("\n\n");
				details.append("Finished with error:\n ")
				.append(error);

				errorMessage = "The conversion from " + fileExtension + " to DST couldn't complete successfully!" + " " + details.toString();
			}
		} catch (InterruptedException | IOException e) {
			// The same prefix is used for failures to wait or read, with the exception's stack
			// trace in place of the process output.
			errorMessage = "The conversion from " + fileExtension + " to DST couldn't complete successfully!" + " " + DVTUtilsCommon.INSTANCE.getStackTrace(e);
		}
		if(!errorMessage.isEmpty()) {
			DVTLogger.INSTANCE.logError(errorMessage);
		}
		return errorMessage;
	}
	
  public static final String WAVE_VIEWER_CREATE_SEPARATOR_DIALOG_ID = "ro.evvono.dvt.ui.waveviewer.WaveViewerCreateSeparatorDialog";
  public static final String WAVE_VIEWER_CREATE_SEPARATOR_DIALOG_TITLE = "Waveform Viewer Create Separator Dialog";
  public static final String NAME_TEXT_MESSAGE = "Choose a name";
  public static final String NAME_GROUP_LABEL = "Name";
  public static final String POSITION_GROUP_LABEL = "Position";
  public static final String ABOVE_BUTTON_LABEL = "Above";
  public static final String BELOW_BUTTON_LABEL = "Below";
  public static final String MENU_SEPARATOR = "Separator";

  public abstract void displayConversionFailedError(String fileExtension, String errorMessage, WaveDiagramEditor inputWaveEditor);

  public abstract void displayConversionConfigurationNotFoundError(String errorTitle, String errorMessage);

  public abstract void displayWarning(String title, String message);

  public abstract void displayInfo(String title, String message);

  /**
   * zoomToFitTimes calls this first and does nothing when it returns false.
   */
  public abstract boolean hasLicense(Canvas canvas);

  public abstract int getTreeItemHeight(LazyTree tree);

  /**
   * Called by addAllSignalsInGroup only when the primary cursor sits at time 0 or later.
   */
  public abstract void updateTableValues(WViewport viewport, WCanvas canvas, Set<String> signalsToAddVCDIds);

  protected abstract void openWaveformViewerFromParser(final String existingFilePath, final IProject project, final FSTReader parser);

  public abstract String getExternalConversionCommand(String fileExtension);

  public abstract WaveDiagramEditor getEditor(DVTVCDParser parser);

  public static final ConcurrentHashMap<String, Object> DST_FILE_LOCKS = new ConcurrentHashMap<>();
  public static final int TIMESTAMPS_UNTIL_REFRESH = 2000;
  /**
   * Orders tree paths by their index arrays element by element, then by segment count, then by
   * last segment name. For example, [0,2] sorts before [0,5], and with equal indices a shorter
   * path sorts first.
   */
  public static final Comparator<TreePath> CHILDREN_COMPARATOR = (t1, t2) -> {
    int[] t1Indices = t1.getIndices();
    int[] t2Indices = t2.getIndices();

    int maxCommonLength = Math.min(t1Indices.length, t2Indices.length);

    for (int i = 0; i < maxCommonLength; i++) {
      int deltaIndex = t1Indices[i] - t2Indices[i];
      if (deltaIndex != 0) {
        return deltaIndex;
      }
    }

    // Reached only when one index array is a prefix of the other; the shorter path sorts first.
    int t1Length = t1.getSegments().length;
    int t2Length = t2.getSegments().length;
    int deltaLength = t1Length - t2Length;
    if (deltaLength != 0) {
      return deltaLength;
    }

    String t1LastSegment = t1.getLastSegment();
    String t2LastSegment = t2.getLastSegment();

    // The name comparison breaks ties between paths with equal indices and depth, so siblings with
    // the same index stay distinct in a sorted set.
    return t1LastSegment.compareTo(t2LastSegment);
  };
}
