package ro.evvono.dvt.ui.editor;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IPaintPositionManager;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineBackgroundListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaPosition;
import ro.evvono.dvt.ui.custompragma.ICustomPragmaStyleListener;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class LineBackgroundPainter implements IPainter, LineBackgroundListener, IPropertyChangeListener, SelectionListener, ICustomPragmaStyleListener {

    public enum LineBackgroundKind {
        INACTIVE("inactiveCodeHighlightEnable", "inactiveCodeHighlightColor"), //$NON-NLS-1$ //$NON-NLS-2$
        PROTECTED("protectedCodeHighlightEnable", "protectedCodeHighlightColor"), //$NON-NLS-1$ //$NON-NLS-2$
        INSPECT_FILE_INFO("inspect.file_info_enable", "inspect.file_info_color"), //$NON-NLS-1$ //$NON-NLS-2$
        INSPECT_INTEREST("inspect.context_enable", "inspect.context_color"), //$NON-NLS-1$ //$NON-NLS-2$
        INACTIVE_GENERATE_BRANCH("inactiveGenerateBranchHighlightEnable", "inactiveGenerateBranchHighlightColor"), //$NON-NLS-1$ //$NON-NLS-2$
        PVLOG_PREPROC("pvlogPreprocCodeHighlightEnable", "pvlogPreprocCodeHighlightColor"), //$NON-NLS-1$ //$NON-NLS-2$
        PVLOG_GENERATED("pvlogGeneratedCodeHighlightEnable", "pvlogGeneratedCodeHighlightColor"), //$NON-NLS-1$ //$NON-NLS-2$
        CUSTOM("", ""); //$NON-NLS-1$ //$NON-NLS-2$

        private String ENABLE_PREF_KEY;
        private String COLOR_PREF_KEY;

        private LineBackgroundKind(String enablementPrefKey, String colorPrefKey) {
            ENABLE_PREF_KEY = enablementPrefKey;
            COLOR_PREF_KEY = colorPrefKey;
        }
    }

    private static final EnumSet<LineBackgroundKind> ALL = EnumSet.allOf(LineBackgroundKind.class);
    private Map<String, Color> fCustomPragmaColors = new HashMap<String, Color>();

    /**
     * Enabled kinds. EnumSet iterates in declaration order, which decides which kind wins in the
     * fallback loop of lineGetBackground and in testGetLineColor. dispose sets it to null.
     */
    private EnumSet<LineBackgroundKind> painterConfig = EnumSet.noneOf(LineBackgroundKind.class);
    private ITextViewer fTextViewer;
    private IPreferenceStore fPreferenceStore;
    /**
     * Position lists per kind, as handed to setHighlightPositions. findIncludingPosition scans
     * them in list order.
     */
    private Map<LineBackgroundKind, List<Position>> fPositions = new EnumMap<LineBackgroundKind, List<Position>>(LineBackgroundKind.class);
    private Map<LineBackgroundKind, Color> fColors = new EnumMap<LineBackgroundKind, Color>(LineBackgroundKind.class);
    /**
     * True while the listeners are attached, so repeated activate calls do not register this
     * painter twice.
     */
    private boolean fActive;

    public LineBackgroundPainter(ITextViewer textViewer, IPreferenceStore preferenceStore, IProject project) {

        fTextViewer = textViewer;
        fPreferenceStore = preferenceStore;
        if (fPreferenceStore != null)
            fPreferenceStore.addPropertyChangeListener(this);
        // Without a store, fixed default colors are used. isEnabledInPrefStore then returns false
        // for every kind, so only CUSTOM can become enabled, through updateCustomPragmas.
        if (fPreferenceStore == null) {
            // set some default colors
            fColors.put(LineBackgroundKind.INACTIVE, DVTColorUtil.INSTANCE.getColor(210, 210, 210));
            fColors.put(LineBackgroundKind.PROTECTED, DVTColorUtil.INSTANCE.getColor(253, 244, 228));
            fColors.put(LineBackgroundKind.INSPECT_FILE_INFO, DVTColorUtil.INSTANCE.getColor(192, 192, 192));
            fColors.put(LineBackgroundKind.INSPECT_INTEREST, DVTColorUtil.INSTANCE.getColor(255, 255, 255));
            fColors.put(LineBackgroundKind.INACTIVE_GENERATE_BRANCH, DVTColorUtil.INSTANCE.getColor(210, 210, 210));
            fColors.put(LineBackgroundKind.PVLOG_PREPROC, DVTColorUtil.INSTANCE.getColor(210, 210, 210));
            fColors.put(LineBackgroundKind.PVLOG_GENERATED, DVTColorUtil.INSTANCE.getColor(210, 210, 210));
        }
        fActive = false;
        // Enablement is read before colors, so the activate inside setEnablementFromPrefStore may
        // redraw with colors not yet loaded. initializeColorsFromPrefStore then activates again
        // once the colors are in place.
        setEnablementFromPrefStore();
        initializeColorsFromPrefStore();
        updateCustomPragmas(project);
    }

    
     /**
      * Loads a color for every kind. Without a store, setColorFromPrefStore returns at once and
      * the constructor's defaults stay. It redraws only if some kind is enabled.
      */
     private void initializeColorsFromPrefStore() {
        for (LineBackgroundKind kind : LineBackgroundKind.values())
            setColorFromPrefStore(kind);
        if (!painterConfig.isEmpty()) {
            activate();
        }
    }

   
    /**
     * Deactivating with redraw first invalidates the bands of the old positions, so their
     * highlight is cleared. The caller's list is then kept as given, so later changes to it show
     * on the next repaint. Re-activating invalidates the bands of the new positions.
     */
    public void setHighlightPositions(List<Position> lineBackgrounds, LineBackgroundKind kind) {

        if (kind == null)
            return;

        deactivate(true);
        fPositions.put(kind, lineBackgrounds);
        if (!painterConfig.isEmpty())
            activate();
    }

   
    @Override
    public void dispose() {
        // Must run while fTextViewer is still set, because deactivate and its redraw read the
        // widget through it.
        deactivate(true);
        fTextViewer = null;
        fPositions = null;
        if (fPreferenceStore != null)
            fPreferenceStore.removePropertyChangeListener(this);
        painterConfig = null;
    }

    @Override
    public void paint(int reason) {
        if (fTextViewer == null)
            return;

        for (LineBackgroundKind kind : painterConfig)
            redrawPositions(kind);

    }

    
    private void activate() {

        StyledText textWidget = fTextViewer.getTextWidget();
        if (textWidget == null)
            return;

        // Listeners are added only on the first activation, but the redraw below runs on every
        // call so new colors or positions show immediately.
        if (!fActive) {
            fActive = true;
            textWidget.addLineBackgroundListener(this);
            textWidget.addSelectionListener(this);
        }

        for (LineBackgroundKind kind : painterConfig)
            redrawPositions(kind);

    }

   
    /**
     * Finds the document range shown in the widget and skips positions outside it or deleted. For
     * each remaining position it invalidates a band from x 0 across the client width plus the
     * horizontal scroll pixel, running from the top of its first line to the bottom of its last
     * line and clipped to the client area. Any exception ends the redraw of this kind without
     * propagating.
     */
    private void redrawPositions(LineBackgroundKind kind) {

        if (fTextViewer.getDocument() == null)
            return;

        StyledText textWidget = fTextViewer.getTextWidget();
        if (textWidget == null)
            return;

        try {

            int minOffset = getTopIndexStartOffset();
            int maxOffset = fTextViewer.getBottomIndexEndOffset() + 3;

            Rectangle clientArea = textWidget.getClientArea();

            int width = clientArea.width + textWidget.getHorizontalPixel();
            int height = textWidget.getLineHeight();

            List<Position> positions = fPositions.get(kind);
            if (positions == null || positions.isEmpty())
                return;

            for (Position position : positions) {

                // overlapsWith takes an offset and a length. The +1 makes the checked range
                // include both minOffset and maxOffset.
                if (position.isDeleted() || !position.overlapsWith(minOffset, maxOffset - minOffset + 1))
                    continue;

                int widgetOffset = getWidgetOffset(position.offset);
                // A negative value means the offset is not visible in the widget, as mapped by
                // getWidgetOffset.
                if (widgetOffset < 0 || widgetOffset > textWidget.getCharCount())
                    continue;

                Point upperLeft = textWidget.getLocationAtOffset(widgetOffset);
                // Positions starting above the viewport have negative y and are clamped to 0, so
                // the band begins at the top of the client area.
                int upperY = Math.max(Math.min(upperLeft.y, clientArea.height), 0);

                // A zero-length position is painted one line tall. Otherwise the band runs to the
                // end offset's line plus one line height. For example, upperY 40, end line y 80
                // and line height 16 give lowerY 96 and height 56, or less if the client area is
                // shorter.
                if (position.length == 0) {
                    height = textWidget.getLineHeight();
                } else {
                    int lowerWidgetOffset = Math.min(widgetOffset + position.length, textWidget.getCharCount());
                    Point lowerRight = textWidget.getLocationAtOffset(lowerWidgetOffset);
                    int lowerY = Math.min(lowerRight.y + textWidget.getLineHeight(), clientArea.height);
                    height = lowerY - upperY;
                }
                if (height > 0)
                    textWidget.redraw(0, upperY, width, height, false);
            }
        } catch (Exception e) {
        }

    }

    
    /**
     * Converts the top visible line to its widget start offset, clamping the index to the last
     * line, and then maps it to a document offset. Returns -1 when there is no widget.
     */
    private int getTopIndexStartOffset() {
        StyledText textWidget = fTextViewer.getTextWidget();
        if (textWidget == null)
            return -1;
        int top = textWidget.getTopIndex();
        top = textWidget.getOffsetAtLine(Math.min(textWidget.getLineCount() - 1, top));
        if (top >= 0)
            return getDocumentOffset(top);

        return -1;
    }

   
    /**
     * The line-background listener is removed before the redraw, so the invalidated bands are
     * repainted without these colors. That is how dispose and setHighlightPositions clear old
     * highlights.
     */
    public void deactivate(boolean redraw) {
        StyledText textWidget = fTextViewer.getTextWidget();
        if (textWidget == null)
            return;

        textWidget.removeLineBackgroundListener(this);

        if (redraw)
            for (LineBackgroundKind kind : painterConfig)
                redrawPositions(kind);

        textWidget.removeSelectionListener(this);

        fActive = false;
    }

    /*
     * @see org.eclipse.jface.text.IPainter#setPositionManager(org.eclipse.jface.text.IPaintPositionManager)
     */
    @Override
    public void setPositionManager(IPaintPositionManager manager) {
    }

    
    /**
     * With ITextViewerExtension5 the viewer does the mapping, giving -1 for hidden offsets.
     * Otherwise the visible region's start is subtracted. With a region at offset 200 of length
     * 1000, document offset 250 gives 50, and 1300 gives 1100, which exceeds 1000, so the result
     * is -1. Offsets before the region give negative values that callers skip.
     */
    private int getWidgetOffset(int documentOffset) {
        if (fTextViewer instanceof ITextViewerExtension5) {
            ITextViewerExtension5 extension = (ITextViewerExtension5) fTextViewer;
            return extension.modelOffset2WidgetOffset(documentOffset);
        }

        IRegion visible = fTextViewer.getVisibleRegion();
        int widgetOffset = documentOffset - visible.getOffset();
        if (widgetOffset > visible.getLength())
            return -1;

        return widgetOffset;
    }

   
    /**
     * Inverse of getWidgetOffset. With a region at offset 200 of length 1000, widget offset 50
     * gives 250. A widget offset beyond the region's length gives -1.
     */
    private int getDocumentOffset(int widgetOffset) {
        if (fTextViewer instanceof ITextViewerExtension5) {
            ITextViewerExtension5 extension = (ITextViewerExtension5) fTextViewer;
            return extension.widgetOffset2ModelOffset(widgetOffset);
        }

        IRegion visible = fTextViewer.getVisibleRegion();
        if (widgetOffset > visible.getLength())
            return -1;
        return widgetOffset + visible.getOffset();
    }

    /*
     * @see LineBackgroundListener#lineGetBackground(LineBackgroundEvent)
     */
    @Override
    public void lineGetBackground(LineBackgroundEvent event) {
        StyledText textWidget = fTextViewer.getTextWidget();
        if (textWidget == null) {
            return;
        }

        /*
         * Check if color is already set.
         * This is faster than finding the right background color below,
         * but destroys all other background colors.
         * Thus only go this route if the line background is the default color.
         */
        if (event.lineBackground != null) {
            if (!textWidget.getBackground().equals(event.lineBackground))
                return; // Don't destroy line color set per syntax highlighting
        }

        if (computeLineBackground(event, LineBackgroundKind.PVLOG_PREPROC))
            return;

        if (computeLineBackground(event, LineBackgroundKind.PVLOG_GENERATED))
            return;

        if (computeLineBackground(event, LineBackgroundKind.INACTIVE))
            return;

        if (painterConfig.contains(LineBackgroundKind.CUSTOM)) {
            Position find = findIncludingPosition(getDocumentOffset(event.lineOffset), LineBackgroundKind.CUSTOM);
            if (find instanceof CustomPragmaPosition && ((CustomPragmaPosition) find).getPragmaName() != null) {
                event.lineBackground = fCustomPragmaColors.get(((CustomPragmaPosition) find).getPragmaName());
                return;
            }
        }

        // the checks above ensure that this doesn't break any previous functionality
        for (LineBackgroundKind kind : painterConfig) {
            Position find = findIncludingPosition(getDocumentOffset(event.lineOffset), kind);
            if (find != null) {
                event.lineBackground = fColors.get(kind);
                return;
            }
        }

    }

    
    /**
     * Sets the event's color and returns true only if the kind is enabled and a position of that
     * kind covers the offset. Otherwise it leaves the event unchanged.
     */
    private boolean computeLineBackground(LineBackgroundEvent event, LineBackgroundKind kind) {

        if (!painterConfig.contains(kind))
            return false;

        Position find = findIncludingPosition(getDocumentOffset(event.lineOffset), kind);

        if (find == null) {
            return false;
        }

        Color lineColor = fColors.get(kind);
        event.lineBackground = lineColor;
        return true;

    }

    /**
     * Returns the last position in list order that starts at the offset or contains it. The
     * equality test lets zero-length positions match, since includes does not. With [10,30) and
     * [15,20) listed in that order, offset 17 returns [15,20).
     */
    private Position findIncludingPosition(int offset, LineBackgroundKind kind) {

        Position potentialPosition = null; // last position found that contains offset
        List<Position> positions = fPositions.get(kind);
        if (positions == null || positions.isEmpty())
            return null;

        for (Position position : positions) {

            if (position.offset == offset || position.includes(offset)) {
                potentialPosition = position;
                continue;
            }

            if (potentialPosition != null && potentialPosition.offset + potentialPosition.length < offset)
                return potentialPosition;

        }
        return potentialPosition;
    }

    /*
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        for (LineBackgroundKind kind : LineBackgroundKind.values()) {
            if (event.getProperty().equals(kind.COLOR_PREF_KEY)) {
                setColorFromPrefStore(kind);
                if (isEnabledInPrefStore(kind)) {
                    redrawPositions(kind);
                }
                break;
            }

            if (event.getProperty().equals(kind.ENABLE_PREF_KEY)) {
                if (isEnabledInPrefStore(kind)) {
                    painterConfig.add(kind);
                    activate();
                } else {
                    painterConfig.remove(kind);
                    if (painterConfig.isEmpty()) {
                        deactivate(true);
                    } else {
                        activate();
                    }
                }
                break;
            }
        }
    }

    /**
     * Rebuilds painterConfig from scratch, so the preferences overwrite any CUSTOM state added
     * earlier. Without a store the set is left as it is.
     */
    private void setEnablementFromPrefStore() {
        if (fPreferenceStore == null) {
            return;
        }
        painterConfig = EnumSet.noneOf(LineBackgroundKind.class);
        for (LineBackgroundKind kind : LineBackgroundKind.values()) {
            if (isEnabledInPrefStore(kind))
                painterConfig.add(kind);
        }
        if (!painterConfig.isEmpty()) {
            activate();
        }
    }

    private void setColorFromPrefStore(LineBackgroundKind kind) {
        if (fPreferenceStore == null) {
            return;
        }
        RGB highlightColor = PreferenceConverter.getColor(fPreferenceStore, kind.COLOR_PREF_KEY);
        fColors.put(kind, DVTColorUtil.INSTANCE.getColor(highlightColor));
    }

    /**
     * Returns false when there is no store, so with no store no kind is ever enabled from
     * preferences.
     */
    private boolean isEnabledInPrefStore(LineBackgroundKind kind) {
        if (fPreferenceStore == null) {
            return false;
        }
        return fPreferenceStore.getBoolean(kind.ENABLE_PREF_KEY);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * Runs only while active, since the selection listener is attached in activate. Removing and
     * re-adding leaves the line-background listener registered once.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        StyledText textWidget = fTextViewer.getTextWidget();
        if (textWidget == null) {
            return;
        }
        textWidget.removeLineBackgroundListener(this);
        textWidget.addLineBackgroundListener(this);
    }

    /**
     * Unlike lineGetBackground, this checks the enabled kinds in plain declaration order, and the
     * offset is a widget offset mapped to the document. It returns null when no position covers
     * it.
     */
    public Color testGetLineColor(int offset) {
        for (LineBackgroundKind kind : painterConfig) {
            Position find = findIncludingPosition(getDocumentOffset(offset), kind);
            if (find != null) {
                if (find instanceof CustomPragmaPosition) {

                    return fCustomPragmaColors.get(((CustomPragmaPosition) find).getPragmaName());
                } else {

                    return fColors.get(kind);
                }
            }
        }
        return null;
    }

    @Override
    public void updateCustomPragmas(IProject project) {

        if (project == null)
            return;

        List<CustomPragma> customPragmas = BuildConfigManager.getCustomPragmas(project);

        if (customPragmas == null) {
            return;
        }
        fCustomPragmaColors.clear();
        if (customPragmas.isEmpty()) {
            painterConfig.remove(LineBackgroundKind.CUSTOM);
        } else {

            painterConfig.add(LineBackgroundKind.CUSTOM);
        }

        // The runnable runs later on the display thread. It returns if dispose has already set
        // painterConfig to null, and otherwise activates or deactivates to match the new set.
        Display.getDefault().asyncExec(() -> {
            if (painterConfig == null)
                return;
            if (painterConfig.isEmpty())
                deactivate(true);
            else
                activate();

        });

        for (CustomPragma customPragma : customPragmas) {
            if (customPragma.isEnabled() && !customPragma.isOverriden()) {
                if (customPragma.isColorEnabled()) {
                    fCustomPragmaColors.put(customPragma.getName(), customPragma.getColor());
                }
            }
        }

    }
}
