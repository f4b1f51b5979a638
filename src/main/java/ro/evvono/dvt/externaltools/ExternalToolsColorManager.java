/*
 * Assigns text styles (color, font flags, border and a foreground-or-background flag) to messages
 * from external tools, per project and per named pattern. User log style files are parsed into
 * containers keyed by pattern name, each holding a style plus exact-value constraints on named
 * message variables; getMessageStyle returns the first container whose constraints match. When
 * nothing matches, errors and warnings get fixed red and orange bold styles. Other messages get a
 * plain note style, or, when they carry an INSTANCE variable, the next entry of a built-in palette
 * that is then remembered for that instance. All state lives in one singleton's map from project
 * name to ProjectColorMap, which init and load replace and which lookups themselves extend.
 */
package ro.evvono.dvt.externaltools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.XMLParser;

/**
 * Only creation of the single instance is synchronized; the per-project map is a plain HashMap
 * that both load and getMessageStyle read and write.
 */
public class ExternalToolsColorManager {

    /**
     * A message gets a palette color only if one of its variables has exactly this name, compared
     * case-sensitively with equals; otherwise it gets PREDEFINED_NOTE_STYLE.
     */
    private static final String INSTANCE_KEYWORD = "INSTANCE";
    /**
     * Lock guarding the one-time construction in getInstance.
     */
    private static final Object fSyncInstance = new Object();
    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
     * object once the reference is set.
     */
    private static volatile ExternalToolsColorManager fInstance;
    /**
     * Pure red, used bold and without border by PREDEFINED_ERROR_STYLE for ERROR severity when no
     * configured entry matches.
     */
    public static final Color PREDEFINED_ERROR_COLOR = DVTColorUtil.INSTANCE.getColor(255, 0, 0);
    private static final ExternalToolsMessageStyle PREDEFINED_ERROR_STYLE = new ExternalToolsMessageStyle(PREDEFINED_ERROR_COLOR, SWT.BOLD, SWT.NONE, false);
    /**
     * Orange, used bold and without border by PREDEFINED_WARNING_STYLE for WARNING severity when
     * no configured entry matches.
     */
    public static final Color PREDEFINED_WARNING_COLOR = DVTColorUtil.INSTANCE.getColor(255, 140, 0);
    private static final ExternalToolsMessageStyle PREDEFINED_WARNING_STYLE = new ExternalToolsMessageStyle(PREDEFINED_WARNING_COLOR, SWT.BOLD, SWT.NONE, false);
    /**
     * Bold black, or black passed through invertRGB when the UI is dark. It is the fallback for
     * notes and the base whose values decodePreference copies into each configured line. Because
     * this is a static initializer, the theme is read once at class load, so a later theme switch
     * does not recolor any of these styles.
     */
    private static final ExternalToolsMessageStyle PREDEFINED_NOTE_STYLE = new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 0, 0)) : DVTColorUtil.INSTANCE.getColor(0, 0, 0), SWT.BOLD, SWT.NONE, false);
    /**
     * The JVM's path.separator property, for example ':' on Unix-like systems and ';' on Windows.
     */
    public static final String DEFAULT_PATH_SPLIT_SEPARATOR = System.getProperty("path.separator");
    /**
     * load picks the parser by file name suffix: names ending in LOG_COLOR_USER_FILE are read as
     * XML, names ending in this bare name are read line by line.
     */
    public static final String LOG_COLOR_USER_FILE_DEPRECATED = "log_styles";
    public static final String LOG_COLOR_USER_FILE = "log_styles.xml";
    /**
     * Palette used in FOREGROUND mode: bold text, no border and the background flag false.
     * getRandomNoteMessageStyle indexes it with ProjectColorMap.fRandomColorCount, and once the
     * count reaches its length every new instance falls back to PREDEFINED_NOTE_STYLE.
     */
    private static final ExternalToolsMessageStyle PREDEFINED_NOTE_RANDOM_FOREGROUND[] = {
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 0, 204)) : DVTColorUtil.INSTANCE.getColor(0, 0, 204), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 102, 0)) : DVTColorUtil.INSTANCE.getColor(0, 102, 0), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 102, 204)) : DVTColorUtil.INSTANCE.getColor(0, 102, 204), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 139, 139)) : DVTColorUtil.INSTANCE.getColor(0, 139, 139), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 153, 0)) : DVTColorUtil.INSTANCE.getColor(0, 153, 0), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 153, 102)) : DVTColorUtil.INSTANCE.getColor(0, 153, 102), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 191, 255)) : DVTColorUtil.INSTANCE.getColor(0, 191, 255), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 51, 102)) : DVTColorUtil.INSTANCE.getColor(51, 51, 102), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 51, 0)) : DVTColorUtil.INSTANCE.getColor(102, 51, 0), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 51, 102)) : DVTColorUtil.INSTANCE.getColor(102, 51, 102), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 51, 153)) : DVTColorUtil.INSTANCE.getColor(102, 51, 153), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 102, 102)) : DVTColorUtil.INSTANCE.getColor(102, 102, 102), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 102, 153)) : DVTColorUtil.INSTANCE.getColor(102, 102, 153), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 205, 0)) : DVTColorUtil.INSTANCE.getColor(102, 205, 0), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(138, 43, 226)) : DVTColorUtil.INSTANCE.getColor(138, 43, 226), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 102, 0)) : DVTColorUtil.INSTANCE.getColor(153, 102, 0), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 102, 102)) : DVTColorUtil.INSTANCE.getColor(153, 102, 102), SWT.BOLD, SWT.NONE, false),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 0, 204)) : DVTColorUtil.INSTANCE.getColor(204, 0, 204), SWT.BOLD, SWT.NONE, false)};
    /**
     * Keyed by IProject.getName(). Filled by load, extended by getRandomNoteMessageStyle during
     * lookups, and emptied entirely by init.
     */
    private final HashMap<String, ProjectColorMap> fColorPaternNameMap = new HashMap<String, ProjectColorMap>();
    /**
     * Palette used in BACKGROUND mode: normal weight, no border, background flag true. It is
     * longer than the foreground palette, so more distinct instances get their own color before
     * falling back to the note style.
     */
    private static final ExternalToolsMessageStyle PREDEFINED_NOTE_RANDOM_BACKGROUND[] = {
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(173, 255, 47)) : DVTColorUtil.INSTANCE.getColor(173, 255, 47), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(122, 197, 205)) : DVTColorUtil.INSTANCE.getColor(122, 197, 205), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(138, 43, 226)) : DVTColorUtil.INSTANCE.getColor(138, 43, 226), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(233, 150, 122)) : DVTColorUtil.INSTANCE.getColor(233, 150, 122), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(189, 183, 109)) : DVTColorUtil.INSTANCE.getColor(189, 183, 109), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(238, 201, 0)) : DVTColorUtil.INSTANCE.getColor(238, 201, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(202, 255, 112)) : DVTColorUtil.INSTANCE.getColor(202, 255, 112), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 20, 147)) : DVTColorUtil.INSTANCE.getColor(255, 20, 147), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(127, 255, 212)) : DVTColorUtil.INSTANCE.getColor(127, 255, 212), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(205, 183, 158)) : DVTColorUtil.INSTANCE.getColor(205, 183, 158), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 204, 204)) : DVTColorUtil.INSTANCE.getColor(0, 204, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 255, 204)) : DVTColorUtil.INSTANCE.getColor(102, 255, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 204, 153)) : DVTColorUtil.INSTANCE.getColor(102, 204, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 204, 153)) : DVTColorUtil.INSTANCE.getColor(153, 204, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 102, 153)) : DVTColorUtil.INSTANCE.getColor(204, 102, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 153, 102)) : DVTColorUtil.INSTANCE.getColor(204, 153, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 204, 153)) : DVTColorUtil.INSTANCE.getColor(204, 204, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 255, 255)) : DVTColorUtil.INSTANCE.getColor(0, 255, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 204, 51)) : DVTColorUtil.INSTANCE.getColor(102, 204, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 102, 102)) : DVTColorUtil.INSTANCE.getColor(255, 102, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 255, 51)) : DVTColorUtil.INSTANCE.getColor(255, 255, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 255, 204)) : DVTColorUtil.INSTANCE.getColor(255, 255, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 102, 0)) : DVTColorUtil.INSTANCE.getColor(255, 102, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 153, 255)) : DVTColorUtil.INSTANCE.getColor(153, 153, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 153, 255)) : DVTColorUtil.INSTANCE.getColor(102, 153, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 255, 51)) : DVTColorUtil.INSTANCE.getColor(102, 255, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 102, 204)) : DVTColorUtil.INSTANCE.getColor(255, 102, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 204, 0)) : DVTColorUtil.INSTANCE.getColor(51, 204, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 102, 255)) : DVTColorUtil.INSTANCE.getColor(255, 102, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 255, 102)) : DVTColorUtil.INSTANCE.getColor(102, 255, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 153, 51)) : DVTColorUtil.INSTANCE.getColor(153, 153, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 255, 0)) : DVTColorUtil.INSTANCE.getColor(51, 255, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 204, 102)) : DVTColorUtil.INSTANCE.getColor(204, 204, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 102, 255)) : DVTColorUtil.INSTANCE.getColor(204, 102, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 204, 153)) : DVTColorUtil.INSTANCE.getColor(255, 204, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 204, 0)) : DVTColorUtil.INSTANCE.getColor(204, 204, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 204, 51)) : DVTColorUtil.INSTANCE.getColor(204, 204, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 204, 255)) : DVTColorUtil.INSTANCE.getColor(102, 204, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 255, 0)) : DVTColorUtil.INSTANCE.getColor(204, 255, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 204, 0)) : DVTColorUtil.INSTANCE.getColor(102, 204, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 255, 51)) : DVTColorUtil.INSTANCE.getColor(204, 255, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 255, 255)) : DVTColorUtil.INSTANCE.getColor(102, 255, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 153, 51)) : DVTColorUtil.INSTANCE.getColor(204, 153, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 204, 255)) : DVTColorUtil.INSTANCE.getColor(51, 204, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 255, 153)) : DVTColorUtil.INSTANCE.getColor(0, 255, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 153, 0)) : DVTColorUtil.INSTANCE.getColor(204, 153, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 153, 0)) : DVTColorUtil.INSTANCE.getColor(255, 153, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 255, 0)) : DVTColorUtil.INSTANCE.getColor(255, 255, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 255, 255)) : DVTColorUtil.INSTANCE.getColor(255, 255, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 153, 153)) : DVTColorUtil.INSTANCE.getColor(102, 153, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 255, 153)) : DVTColorUtil.INSTANCE.getColor(153, 255, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 102, 153)) : DVTColorUtil.INSTANCE.getColor(255, 102, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 153, 102)) : DVTColorUtil.INSTANCE.getColor(255, 153, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 153, 204)) : DVTColorUtil.INSTANCE.getColor(102, 153, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 255, 255)) : DVTColorUtil.INSTANCE.getColor(51, 255, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 153, 0)) : DVTColorUtil.INSTANCE.getColor(255, 153, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 255, 153)) : DVTColorUtil.INSTANCE.getColor(51, 255, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 204, 153)) : DVTColorUtil.INSTANCE.getColor(0, 204, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 255, 102)) : DVTColorUtil.INSTANCE.getColor(204, 255, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 153, 255)) : DVTColorUtil.INSTANCE.getColor(204, 153, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 204, 0)) : DVTColorUtil.INSTANCE.getColor(255, 204, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 153, 102)) : DVTColorUtil.INSTANCE.getColor(153, 153, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 204, 204)) : DVTColorUtil.INSTANCE.getColor(102, 204, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 153, 204)) : DVTColorUtil.INSTANCE.getColor(255, 153, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 255, 204)) : DVTColorUtil.INSTANCE.getColor(204, 255, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 255, 51)) : DVTColorUtil.INSTANCE.getColor(51, 255, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 204, 255)) : DVTColorUtil.INSTANCE.getColor(153, 204, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 255, 102)) : DVTColorUtil.INSTANCE.getColor(0, 255, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 153, 204)) : DVTColorUtil.INSTANCE.getColor(204, 153, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 153, 153)) : DVTColorUtil.INSTANCE.getColor(255, 153, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 204, 102)) : DVTColorUtil.INSTANCE.getColor(153, 204, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 204, 204)) : DVTColorUtil.INSTANCE.getColor(255, 204, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 153, 204)) : DVTColorUtil.INSTANCE.getColor(153, 153, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 255, 255)) : DVTColorUtil.INSTANCE.getColor(204, 255, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 255, 204)) : DVTColorUtil.INSTANCE.getColor(51, 255, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 204, 51)) : DVTColorUtil.INSTANCE.getColor(51, 204, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 255, 153)) : DVTColorUtil.INSTANCE.getColor(255, 255, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 153, 0)) : DVTColorUtil.INSTANCE.getColor(153, 153, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 255, 51)) : DVTColorUtil.INSTANCE.getColor(153, 255, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 204, 255)) : DVTColorUtil.INSTANCE.getColor(0, 204, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 153, 255)) : DVTColorUtil.INSTANCE.getColor(255, 153, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 153, 51)) : DVTColorUtil.INSTANCE.getColor(255, 153, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 255, 255)) : DVTColorUtil.INSTANCE.getColor(153, 255, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 204, 255)) : DVTColorUtil.INSTANCE.getColor(255, 204, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 255, 0)) : DVTColorUtil.INSTANCE.getColor(0, 255, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 255, 102)) : DVTColorUtil.INSTANCE.getColor(51, 255, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 153, 153)) : DVTColorUtil.INSTANCE.getColor(204, 153, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 204, 255)) : DVTColorUtil.INSTANCE.getColor(204, 204, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 204, 204)) : DVTColorUtil.INSTANCE.getColor(153, 204, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 102, 51)) : DVTColorUtil.INSTANCE.getColor(255, 102, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 255, 153)) : DVTColorUtil.INSTANCE.getColor(204, 255, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 204, 0)) : DVTColorUtil.INSTANCE.getColor(153, 204, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 204, 204)) : DVTColorUtil.INSTANCE.getColor(204, 204, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 255, 204)) : DVTColorUtil.INSTANCE.getColor(153, 255, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 204, 51)) : DVTColorUtil.INSTANCE.getColor(153, 204, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 255, 102)) : DVTColorUtil.INSTANCE.getColor(153, 255, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 204, 204)) : DVTColorUtil.INSTANCE.getColor(51, 204, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 255, 102)) : DVTColorUtil.INSTANCE.getColor(255, 255, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 255, 204)) : DVTColorUtil.INSTANCE.getColor(0, 255, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 204, 153)) : DVTColorUtil.INSTANCE.getColor(51, 204, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(51, 204, 102)) : DVTColorUtil.INSTANCE.getColor(51, 204, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 255, 153)) : DVTColorUtil.INSTANCE.getColor(102, 255, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(153, 153, 153)) : DVTColorUtil.INSTANCE.getColor(153, 153, 153), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(0, 255, 51)) : DVTColorUtil.INSTANCE.getColor(0, 255, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 204, 51)) : DVTColorUtil.INSTANCE.getColor(255, 204, 51), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 204, 102)) : DVTColorUtil.INSTANCE.getColor(102, 204, 102), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(204, 102, 204)) : DVTColorUtil.INSTANCE.getColor(204, 102, 204), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 51, 255)) : DVTColorUtil.INSTANCE.getColor(255, 51, 255), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(102, 255, 0)) : DVTColorUtil.INSTANCE.getColor(102, 255, 0), SWT.NORMAL, SWT.NONE, true),
        new ExternalToolsMessageStyle(isDarkUI() ? DVTColorUtil.INSTANCE.getColor(ColorFactory.getInstance().invertRGB(255, 204, 102)) : DVTColorUtil.INSTANCE.getColor(255, 204, 102), SWT.NORMAL, SWT.NONE, true)};
    /**
     * Cached theme flag. The field has no initializer, so the value stored while the palette
     * initializers above call isDarkUI() survives; Java does not reset it when this declaration is
     * reached.
     */
    private static Boolean isDarkUI;
    /**
     * The two values ProjectColorMap.fHighlightMode takes; they choose which palette is used and
     * the background flag given to configured lines.
     */
    public static final int FOREGROUND = 0;
    public static final int BACKGROUND = 1;

    /**
     * Lazily creates the single instance using double-checked locking; later calls return the same
     * object without taking the lock.
     */
    public static ExternalToolsColorManager getInstance() {
        if (fInstance == null) {
            synchronized(fSyncInstance)
            {
                // Re-checked under the lock so that two threads that both saw null before locking
                // still create only one instance.
                if (fInstance == null) {
                    fInstance = new ExternalToolsColorManager();
                }
            }
        }
        return fInstance;
    }

    /**
     * Drops every project's entries, including palette colors already handed out, then loads only
     * the given project. With a null project, load returns at once and the map stays empty.
     */
    public void init(IProject project) {
        fColorPaternNameMap.clear();
        load(project);
    }

    /**
     * Per-project state: configured and randomly assigned containers, the palette cursor and the
     * highlight mode.
     */
    static class ProjectColorMap {

        /**
         * Pattern name to containers in priority order. Configured lines come first, each inserted
         * at the front so later lines win, and palette assignments are appended at the end.
         */
        private final HashMap<String, ArrayList<VariablesColorContainer>> fPaternNameMap = new HashMap<String, ArrayList<VariablesColorContainer>>();
        /**
         * Index of the next palette entry, equal to the number of fresh palette colors handed out.
         * load sets it to 1000, above both palette lengths, to switch palette assignment off.
         */
        int fRandomColorCount = 0;
        /**
         * Set by the last HIGHLIGHT_MODE line parsed. It also fixes the background flag of each
         * configured line decoded after it.
         */
        int fHighlightMode = FOREGROUND;

        public ProjectColorMap() {
        }

        public HashMap<String, ArrayList<VariablesColorContainer>> getMap() {
            return fPaternNameMap;
        }
    }

    /**
     * One style together with exact-value constraints on named message variables; a container with
     * no constraints matches any variables.
     */
    static class VariablesColorContainer {

        /**
         * Returned when match succeeds. When a palette assignment finds an equal constraint set,
         * it shares the style object by reference with that container.
         */
        private ExternalToolsMessageStyle fMessageStyle;
        /**
         * Variable name to an anchored, quoted regex. It stays null until the first addVariable,
         * which is what makes an unconstrained container match everything.
         */
        private HashMap<String, Pattern> fVariablePatterns;

        /**
         * Pattern.quote makes the value literal and ^...$ forces a whole-value match, so a value
         * "a.b*" matches only the text "a.b*", not "axb". A repeated name replaces its earlier
         * pattern. A null argument is ignored, and any exception while quoting or compiling is
         * logged and the variable is skipped.
         */
        public void addVariable(ExternalToolsNameValue namePattern) {
            if (namePattern == null) {
                return;
            }
            if (fVariablePatterns == null) {
                fVariablePatterns = new HashMap<String, Pattern>();
            }
            try {
                fVariablePatterns.put(namePattern.fName, Pattern.compile(new StringBuilder().append("^").append(Pattern.quote(namePattern.fValue)).append("$").toString()));
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }

        /**
         * Order of checks: no constraints matches; no message variables matches; different counts
         * fail; then each message variable that has a constraint must match it. For example,
         * constraints {INSTANCE: top.u1} match [INSTANCE=top.u1] but not [INSTANCE=top.u12],
         * because the pattern is anchored.
         */
        public boolean match(ArrayList<ExternalToolsNameValue> variables) {
            if (fVariablePatterns == null || fVariablePatterns.size() == 0) {
                return true;
            }
            // A message with no variables matches even a constrained container.
            if (variables == null || variables.isEmpty()) {
                return true;
            }
            // Counts must be equal, so a container constraining two variables never matches a
            // message with one.
            if (variables.size() != fVariablePatterns.size()) {
                return false;
            }
            // Message variables whose names are not constrained are not checked. With constraints
            // {INSTANCE, UNIT}, the variables [INSTANCE=x, FILE=y] pass the size test and only
            // INSTANCE is compared.
            for (ExternalToolsNameValue variable : variables) {
                if (fVariablePatterns.containsKey(variable.fName)) {
                    Pattern p = fVariablePatterns.get(variable.fName);
                    Matcher m = p.matcher(variable.fValue);
                    // The pattern is anchored at both ends, so find succeeds only when the whole
                    // value equals the literal.
                    if(!m.find()) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public String toString() {
            // An unconstrained container prints as an empty string.
            if (fVariablePatterns == null) {
                return "";
            }
            return fVariablePatterns.toString();
        }

        /**
         * True only when both containers have constraints with the same names and identical regex
         * text. A container without constraints never compares equal here, not even to another one
         * without constraints.
         */
        public boolean hasSameVarPatterns(VariablesColorContainer vcc) {
            if (fVariablePatterns == null) {
                return false;
            }
            // Pattern has no value equality, so the regular expressions are compared
            if (vcc.fVariablePatterns == null || fVariablePatterns.size() != vcc.fVariablePatterns.size()) {
                return false;
            }
            for (Map.Entry<String, Pattern> entry : fVariablePatterns.entrySet()) {
                Pattern other = vcc.fVariablePatterns.get(entry.getKey());
                if (other == null || !other.pattern().equals(entry.getValue().pattern())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Requires a non-null project, since its name is read at once. A lookup can add state: the
     * fallback path may create the project's entry and append a palette container, so the next
     * identical message is answered by the loop below.
     */
    public ExternalToolsMessageStyle getMessageStyle(IProject project, String patternName, int severity, ArrayList<ExternalToolsNameValue> variables) {
        ProjectColorMap projectColorMap = null;
        // A project never loaded still goes through the defaults, which may create its entry on
        // the fly.
        if (!fColorPaternNameMap.containsKey(project.getName())) {
            return getDefaultSeverityMessageStyle(project, patternName, severity, variables);
        }

        projectColorMap = fColorPaternNameMap.get(project.getName());
        // An empty map, for example when load found no usable files, behaves like an unknown
        // project.
        if (projectColorMap == null || projectColorMap.getMap().size() == 0) {
            return getDefaultSeverityMessageStyle(project, patternName, severity, variables);
        }
        if (projectColorMap.getMap().containsKey(patternName)) {
            ArrayList<VariablesColorContainer> containers = projectColorMap.getMap().get(patternName);
            if (containers == null) {
                return getDefaultSeverityMessageStyle(project, patternName, severity, variables);
            }
            // The first matching container in list order wins. Configured lines sit at the front,
            // so an unconstrained line for this pattern name hides every container behind it.
            for (VariablesColorContainer container : containers) {
                if (container.match(variables)) {
                    return container.fMessageStyle;
                }
            }
        }
        // Reached when the pattern name is absent or no container's constraints matched the
        // variables.
        return getDefaultSeverityMessageStyle(project, patternName, severity, variables);
    }

    /**
     * Severity ExternalToolsProblem.ERROR is shown as an error and WARNING as a warning. Any other value is treated as a note.
     */
    private ExternalToolsMessageStyle getDefaultSeverityMessageStyle(IProject project, String patternName, int severity, ArrayList<ExternalToolsNameValue> variables) {
        // Error and warning styles are fixed; neither the highlight mode nor any configuration
        // file changes them.
        if (severity == ExternalToolsProblem.ERROR) {
            return PREDEFINED_ERROR_STYLE;
        }
        if (severity == ExternalToolsProblem.WARNING) {
            return PREDEFINED_WARNING_STYLE;
        }

        // Every other severity takes the note path, which may return a palette color instead of
        // the plain note style.
        return getRandomNoteMessageStyle(project, patternName, severity, variables);
    }

    /**
     * Gives each distinct set of variables containing INSTANCE its own palette color and remembers
     * it. For example, in FOREGROUND mode with count 0, [INSTANCE=top.a] under pattern P gets
     * foreground[0] and count becomes 1. The same variables under pattern Q reuse foreground[0]
     * and leave the count at 1. [INSTANCE=top.b] then gets foreground[1] and count becomes 2.
     */
    private ExternalToolsMessageStyle getRandomNoteMessageStyle(IProject project, String patternName, int severity, ArrayList<ExternalToolsNameValue> variables) {
        if (variables == null || variables.isEmpty()) {
            return PREDEFINED_NOTE_STYLE;
        }
        // Only the name is checked here; the INSTANCE value itself matters only through the
        // container built below.
        boolean containsInstance = false;
        for (ExternalToolsNameValue nameValue : variables) {
            if (nameValue.fName.equals(INSTANCE_KEYWORD)) {
                containsInstance = true;
                break;
            }
        }
        if (!containsInstance) {
            return PREDEFINED_NOTE_STYLE;
        }

        // Creates the project's entry if a lookup arrives before any load; getMessageStyle will
        // then find the project on later calls.
        ProjectColorMap projectNameMap = null;
        if (fColorPaternNameMap.containsKey(project.getName())) {
            projectNameMap = fColorPaternNameMap.get(project.getName());
        } else {
            projectNameMap = new ProjectColorMap();
            fColorPaternNameMap.put(project.getName(), projectNameMap);
        }
        // When the palette for the current mode is used up, nothing is recorded, so each new
        // instance repeats this check and gets the note style. After load sets the count to 1000,
        // every call ends here.
        if (projectNameMap.fHighlightMode == FOREGROUND && projectNameMap.fRandomColorCount >= PREDEFINED_NOTE_RANDOM_FOREGROUND.length) {
            return PREDEFINED_NOTE_STYLE;
        }
        if (projectNameMap.fHighlightMode == BACKGROUND && projectNameMap.fRandomColorCount >= PREDEFINED_NOTE_RANDOM_BACKGROUND.length) {
            return PREDEFINED_NOTE_STYLE;
        }

        // The container constrains all of the message's variables, not only INSTANCE, so the same
        // instance with a different value in another variable gets a container of its own.
        VariablesColorContainer container = new VariablesColorContainer();
        for (ExternalToolsNameValue variable : variables) {
            container.addVariable(variable);
        }

        ArrayList<VariablesColorContainer> containers = null;
        if (projectNameMap.getMap().containsKey(patternName)) {
            containers = projectNameMap.getMap().get(patternName);
        } else {
            containers = new ArrayList<VariablesColorContainer>();
            projectNameMap.getMap().put(patternName, containers);
        }
        // Added before the search so the next identical message matches in getMessageStyle; the
        // identity check below keeps the search from finding this container itself.
        containers.add(container);

        HashMap<String, ArrayList<VariablesColorContainer>> allPaternNames = projectNameMap.getMap();
        // Searches every pattern name, configured lines included, for an identical constraint set,
        // and on success shares that style without consuming a palette entry. Among several
        // candidates, the first in HashMap iteration order is used.
        for (ArrayList<VariablesColorContainer> vccs : allPaternNames.values()) {
            for (VariablesColorContainer vcc : vccs) {
                if (vcc != container) {
                    if (vcc.hasSameVarPatterns(container)) {
                        return container.fMessageStyle = vcc.fMessageStyle;
                    }
                }
            }

        }

        // The palette follows the mode set by the last HIGHLIGHT_MODE line loaded.
        if (projectNameMap.fHighlightMode == FOREGROUND) {
            container.fMessageStyle = PREDEFINED_NOTE_RANDOM_FOREGROUND[projectNameMap.fRandomColorCount];
        } else if (projectNameMap.fHighlightMode == BACKGROUND) {
            container.fMessageStyle = PREDEFINED_NOTE_RANDOM_BACKGROUND[projectNameMap.fRandomColorCount];
        }

        // Advanced only when a fresh palette color is used, so the count equals the number of
        // distinct colors handed out.
        projectNameMap.fRandomColorCount++;
        return container.fMessageStyle;
    }

    /**
     * Replaces the project's entry with an empty one, discarding its earlier configuration and
     * palette assignments. It then reads the global LOG_STYLES files followed by the project's own
     * file. The try wraps the whole loop, so an exception in one file is logged and every file
     * after it is skipped.
     */
    public void load(IProject project) {
        try {
            if (project == null) {
                return;
            }
            ProjectColorMap projectNameMap = new ProjectColorMap();
            fColorPaternNameMap.put(project.getName(), projectNameMap);
            ArrayList<File> userFiles = getPropertyFiles(project);
            for(File userFile : userFiles) {
                // getPropertyFiles may add a null entry when the project path could not be built,
                // and configured files need not exist.
                if (userFile == null || !userFile.exists()) {
                    continue;
                }
                String fileName = userFile.getAbsolutePath();
                // XML format: the root element is attributes, version must be "1", and the array
                // items must be non-empty; otherwise the file is skipped.
                if (fileName.endsWith(LOG_COLOR_USER_FILE)) {
                    XMLParser parser = new XMLParser("attributes");
                    parser.load(userFile.getAbsolutePath());
                    String version = parser.get("version");
                    if (version.equals("1")) {
                        Map allArrayItems = parser.getAllArrayItems();
                        if (allArrayItems != null && !allArrayItems.isEmpty()) {
                            String useRandomDefaults = parser.get("use-random-defaults");
                            // An absent or "false" use-random-defaults sets the count to 1000,
                            // which turns palette assignment off for the whole project. Nothing
                            // here lowers the count again, so a single such file disables palette
                            // colors even if another file sets it to true.
                            if (useRandomDefaults == null || useRandomDefaults.equals("false")) {
                                // exhausts the random palettes so no random colors are assigned
                                projectNameMap.fRandomColorCount = 1000;
                            }
                            // Entries of the log_styles array are parsed like text lines, with
                            // index plus one reported as the line number in error messages.
                            String[] items = (String[]) allArrayItems.get("log_styles");
                            if (items == null) {
                                continue;
                            }
                            for (int i = 0; i < items.length; i++) {
                                decodePreference(projectNameMap, items[i].trim(), i + 1, fileName);
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }else   
                if (fileName.endsWith(LOG_COLOR_USER_FILE_DEPRECATED)) {
                    // Deprecated plain-text format with one entry per line. try-with-resources
                    // closes the reader even when decoding fails; blank and comment lines are
                    // dropped by decodePreference.
                    try (BufferedReader input = new BufferedReader(new FileReader(userFile))) {
                        String text = null;
                        int lineNumber = 1;
                        while ((text = input.readLine()) != null) {
                            decodePreference(projectNameMap, text.trim(), lineNumber, fileName);
                            lineNumber++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Parses one comma-separated entry of KEY=VALUE properties into a container and stores it
     * under its PATTERN_NAME. For example, "PATTERN_NAME=lint, INSTANCE=top.u1, COLOR=#1E90FF,
     * FONT_STYLE=BOLD|ITALIC" stores, under lint, a container that matches exactly INSTANCE=top.u1
     * and has the color 30,144,255, bold and italic.
     */
    private void decodePreference(ProjectColorMap projectNameMap, String lineText, int lineNumber, String fileName) {
        if (lineText.length() == 0) {
            return;
        }
        // Lines starting with //, -- or # are comments; the caller has already trimmed leading
        // spaces.
        if (lineText.startsWith("//") || lineText.startsWith("--") || lineText.startsWith("#")) {
            return;
        }
        // Whitespace around commas is absorbed, so a value cannot itself contain a comma.
        String propertyes[] = lineText.split(new StringBuilder().append("\\s*").append(",").append("\\s*").toString());
        VariablesColorContainer container = new VariablesColorContainer();
        // Each line starts from the note style's color, font and border. The background flag comes
        // from the mode in force now, so a HIGHLIGHT_MODE line affects only the lines decoded
        // after it.
        container.fMessageStyle = new ExternalToolsMessageStyle(PREDEFINED_NOTE_STYLE.getColor(), PREDEFINED_NOTE_STYLE.getFontStyle(), PREDEFINED_NOTE_STYLE.getBorderStyle(),
                projectNameMap.fHighlightMode == BACKGROUND);
        String pattenName = null;
        for (String property : propertyes) {
            String decoded[] = property.split(new StringBuilder().append("\\s*").append("=").append("\\s*").toString());
            // A property with no '=' or with more than one '=' is logged and skipped; the
            // remaining properties on the line are still applied.
            if (decoded.length != 2) {
                DVTLogger.INSTANCE.logError(new StringBuilder().append("External Tool Color Manager ERROR: Wrong property format: '").append(property).append("' at line ").append(lineNumber).append(" file ").append(fileName).toString());
                continue;
            }
            // HIGHLIGHT_MODE returns as soon as it is handled, so a line carrying it stores no
            // container and any properties after it on that line are ignored. The mode also
            // selects which palette the project uses.
            if (decoded[0].equalsIgnoreCase("HIGHLIGHT_MODE")) {
                if (decoded[1].equalsIgnoreCase("FOREGROUND")) {
                    projectNameMap.fHighlightMode = FOREGROUND;
                } else if (decoded[1].equalsIgnoreCase("BACKGROUND")) {
                    projectNameMap.fHighlightMode = BACKGROUND;
                } else {
                    DVTLogger.INSTANCE.logError(new StringBuilder().append("External Tool Color Manager ERROR: Unknown HIGHLIGHT_MODE: '").append(decoded[1].toUpperCase()).append("' only BACKGROUND and FOREGROUND supported at line ").append(lineNumber).append(" file ").append(fileName).toString());
                }
                return;
            }
            // Border values are case-insensitive. An unknown value is logged and leaves the border
            // copied from the note style.
            if (decoded[0].equalsIgnoreCase("BORDER_STYLE")) {
                if (decoded[1].equalsIgnoreCase("SOLID")) {
                    container.fMessageStyle.setBorderStyle(SWT.BORDER_SOLID);
                } else if (decoded[1].equalsIgnoreCase("DOT")) {
                    container.fMessageStyle.setBorderStyle(SWT.BORDER_DOT);
                } else if (decoded[1].equalsIgnoreCase("NONE")) {
                    container.fMessageStyle.setBorderStyle(SWT.NONE);
                } else {
                    DVTLogger.INSTANCE.logError(new StringBuilder().append("External Tool Color Manager ERROR: Unknown BORDER_STYLE: '").append(decoded[1].toUpperCase()).append("' only SOLID, DOT and NONE supported at line ").append(lineNumber).append(" file ").append(fileName).toString());
                }
            } else if (decoded[0].equalsIgnoreCase("COLOR")) {
                try {
                    // Requires '#' followed by exactly six characters. Non-hex digits make
                    // parseInt throw, which the catch below logs; in either case the color copied
                    // from the note style stays.
                    if (!decoded[1].startsWith("#") || decoded[1].length() != "#XXXXXX".length()) {
                        DVTLogger.INSTANCE.logError(new StringBuilder().append("External Tool Color Manager ERROR: Unknown COLOR: '").append(decoded[1].toUpperCase()).append("' only #XXXXXX format supported at line ").append(lineNumber).append(" file ").append(fileName).toString());
                        continue;
                    }
                    // Each pair of hex digits becomes one channel; for example 1E90FF gives red
                    // 0x1E=30, green 0x90=144, blue 0xFF=255.
                    String colorCode = decoded[1].substring(1);
                    container.fMessageStyle.setColor(DVTColorUtil.INSTANCE.getColor(Integer.parseInt(colorCode.substring(0, 2), 16), Integer.parseInt(colorCode.substring(2, 4), 16), Integer.parseInt(colorCode.substring(4, 6), 16)));
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(new StringBuilder().append("External Tool Color Manager ERROR: Unknown COLOR: '").append(decoded[1].toUpperCase()).append("' only #XXXXXX format supported at line ").append(lineNumber).append(" file ").append(fileName).toString());
                    DVTLogger.INSTANCE.logError(e);
                }
            } else if (decoded[0].equalsIgnoreCase("FONT_STYLE")) {
                // Combined values are ORed onto the flags copied from PREDEFINED_NOTE_STYLE, which
                // is built with SWT.BOLD. So ITALIC|ITALIC ends up bold and italic, while a single
                // ITALIC below replaces the flags and drops bold.
                if (decoded[1].contains("|")) {
                    // Each part is checked separately. An unknown part is logged with the whole
                    // value, and the known parts are still applied.
                    String split[] = decoded[1].split(new StringBuilder().append("\\s*").append("[|]").append("\\s*").toString());
                    for (int k = 0; k < split.length; k++) {
                        if (split[k].equalsIgnoreCase("BOLD")) {
                            container.fMessageStyle.setFontStyle(container.fMessageStyle.getFontStyle() | SWT.BOLD);
                        } else if (split[k].equalsIgnoreCase("ITALIC")) {
                            container.fMessageStyle.setFontStyle(container.fMessageStyle.getFontStyle() | SWT.ITALIC);
                        } else {
                            DVTLogger.INSTANCE.logError(new StringBuilder().append("External Tool Color Manager ERROR: Unknown FONT_STYLE: '").append(decoded[1].toUpperCase()).append("' only ITALIC and BOLD supported at line ").append(lineNumber).append(" file ").append(fileName).toString());
                        }
                    }

                } else if (decoded[1].equalsIgnoreCase("BOLD")) {
                    // A single value replaces the font flags instead of adding to them.
                    container.fMessageStyle.setFontStyle(SWT.BOLD);
                } else if (decoded[1].equalsIgnoreCase("ITALIC")) {
                    container.fMessageStyle.setFontStyle(SWT.ITALIC);
                } else {
                    DVTLogger.INSTANCE.logError(new StringBuilder().append("External Tool Color Manager ERROR: Unknown FONT_STYLE: '").append(decoded[1].toUpperCase()).append("' only ITALIC and BOLD supported at line ").append(lineNumber).append(" file ").append(fileName).toString());
                }
            } else if (decoded[0].equalsIgnoreCase("PATTERN_NAME")) {
                // If PATTERN_NAME appears more than once, the last value wins. It is used as
                // given, so lookup by pattern name is case-sensitive.
                pattenName = decoded[1];
            } else {
                // Any other key becomes an exact-value constraint. The name is kept as written and
                // compared case-sensitively with message variable names.
                container.addVariable(new ExternalToolsNameValue(decoded[0], decoded[1]));
            }
        }
        // A line without PATTERN_NAME is parsed and logged as usual but then discarded.
        if (pattenName != null) {
            ArrayList<VariablesColorContainer> containers = null;
            if (projectNameMap.getMap().containsKey(pattenName)) {
                containers = projectNameMap.getMap().get(pattenName);
            } else {
                containers = new ArrayList<VariablesColorContainer>();
                projectNameMap.getMap().put(pattenName, containers);
            }
            // Inserting at the front gives later lines, and the project file loaded after the
            // global files, precedence in getMessageStyle.
            containers.add(0, container);
        }
    }

    /**
     * Builds the project location, then "/.dvt/", then ".dvt_" when withPrefix is set, then the
     * file name. Any exception while resolving the project location is logged and null is
     * returned.
     */
    private String getPathToPropertyFile(IProject project, String fileName, boolean withPrefix) {
        try {
            return new StringBuilder().append(project.getLocation().toOSString()).append('/').append(".dvt").append('/').append(withPrefix ? ".dvt_" : "").append(fileName).toString();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Global LOG_STYLES files come first and the project's own file last; with front insertion in
     * decodePreference, the project file's lines win over global ones.
     */
    private ArrayList<File> getPropertyFiles(IProject project) {
        ArrayList<File> result = new ArrayList<File>();
        List<File> preferenceFiles = DVTSFiles.LOG_STYLES.getAllFiles(true);
        if (preferenceFiles != null && !preferenceFiles.isEmpty()) {
            result.addAll(preferenceFiles);
        }
        String path = getPathToPropertyFile(project, LOG_COLOR_USER_FILE, false);
        // A null path is kept as a null entry, which load skips.
        result.add(path == null ? null : (new File(path)));
        return result;
    }

    /**
     * Reads the theme once and caches it. The first call happens while the static palettes are
     * being built, so every later call returns that same value.
     */
    private static boolean isDarkUI() {
        if (isDarkUI == null) {
            isDarkUI = DVTThemeUtils.isDarkUI();
        }
        return isDarkUI;
    }
}
