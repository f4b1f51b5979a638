package ro.evvono.dvt.ui.views.inspect;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.script.ScriptException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.tables.TableExportUtils;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.icons.IconImageDescriptor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;

/**
 * This class encapsulates the {@link Browser} responsible for displaying Wavedrom SVG diagrams inside of {@link InspectView}
 */
public class InspectViewWavedromComponent {
    private static final String WAVEDROM_HTML_PAGE_PATH = "/resources/wavedrom/inspect_view_wavedrom.html";
    /**
     * Loaded once when the class initializes; on any read failure it is the empty string, so every
     * later replace finds nothing and the browser shows a blank page.
     */
    private static final String WAVEDROM_HTML_PAGE_CONTENT = getHTMLPageContent();
    /**
     * Icons are embedded as data URIs so the layout button works inside a page set through
     * setText, which has no base location to resolve relative image paths.
     */
    private static final String BITFIELD_SINGLE_LANE_IMAGE_BASE64 = getEncodedImageBase64((IconImageDescriptor) DVTImages.INSPECT_BITFIELD_V_LAYOUT);
    private static final String BITFIELD_MULTIPLE_LANES_IMAGE_BASE64 = getEncodedImageBase64((IconImageDescriptor) DVTImages.INSPECT_BITFIELD_H_LAYOUT);

    /** Actual page content wrapper */
    private Browser browser;

    /** Flag indicating that the page has completed loading */
    private AtomicBoolean browserPageLoadCompleted = new AtomicBoolean();

    /**
     * Browser page unique UUID used to determine if it is a reload of the HTML
     * page or user changed the current page by opening a link, or the page
     * completed its load.
     */
    private String browserPageUUID = UUID.randomUUID().toString();

    /** Flag indicating whether the bitfield diagram is shown in split mode */
    private final AtomicBoolean bitfieldSplitMode = new AtomicBoolean(PrefConst.getBitfieldViewMode().equals(BitfieldViewMode.SPLIT));

    /** Minimum size of bitfield to have enabled pan&zoom functionality */
    private static final int ENABLE_ZOOM_BIT_THRESHOLD = 36;

    /** current SVG diagram content */
    private String svgDiagram = "";

    /** cached reference to last input object, so we avoid recomputing SVGs */
    private Object lastInput;

    /** Button inserted in the bitfield title to toggle the bitfield layout */
    private static final String BITFIELD_LAYOUT_BUTTON_HTML = "<button onclick='changeBitfieldLayout()' style = \"position:relative; left:10px;\" type='submit'><img title=\"Change Bit Field layout\" src=\"{0}\" /></img></button>";

    /**
     * Construction failures, including a missing native browser (SWTError), are only logged,
     * leaving browser null; the public methods check for null before use.
     */
    public InspectViewWavedromComponent(Composite parent) {
        try {
            browser = new Browser(parent, SWT.NONE);
            browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            // Register function to open preference pages or files in an editor
            new OpenLinkJSFunction(browser);
            // Register method to toggle bitfield layout
            new ToggleBitfieldLayout(browser);

            // Set base HTML code and add Wavedrom script logic
            browser.setText(WAVEDROM_HTML_PAGE_CONTENT.replace("CONTENT-UUID", browserPageUUID).replace("CONTENT", ""));

            browser.addProgressListener(new ProgressListener() {
                @Override
                public void completed(ProgressEvent event) {
                    // clear objections once the bitfield diagram page has loaded
                    if (!svgDiagram.isEmpty() && lastInput instanceof BitFieldModel) {
                        ObjectionManager.getInstance().clear(Objection.INSPECT);
                        ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
                    }

                    // Under Chromium the loaded text is not checked for the UUID marker; the page
                    // is simply treated as ours whenever loading completes.
                    boolean isChromative = Objects.equals(System.getProperty("org.eclipse.swt.browser.DefaultType"), "chromium");
                    // check if this is the HTML page loaded by DVT or the user changed the page by opening a link
                    if (isChromative || browser.getText().contains(browserPageUUID)) {
                        // page was loaded already
                        browserPageLoadCompleted.set(true);

                        // switch to dark mode if needed
                        if (Wavedrom.getInstance().isDarkTheme()) {
                            browser.execute("document.documentElement.classList.add('dark-mode');");
                        } else {
                            browser.execute("document.documentElement.classList.remove('dark-mode');");
                        }

                        // add pan&zoom functionality for elements in DOM, so it can be used when changing the view BF layout
                        if (lastInput instanceof BitFieldModel) {
                            // support for Eclipse <4.11
                            if (!EclipseUtils.isAtLeastEclipse411()) {
                                browser.execute("setupOldBrowserMode()");
                            }

                            // no zoom capability for UVM RegModels
                            if (((BitFieldModel) lastInput).isUvmRegister()) {
                                return;
                            }

                            // no zoom capability for small single lane bitfields
                            if (((BitFieldModel) lastInput).view != BitfieldViewMode.LINKED || ((BitFieldModel) lastInput).getSize() <= ENABLE_ZOOM_BIT_THRESHOLD) {
                                return;
                            }

                            browser.execute("addPanZoom();");
                        }
                    }
                }

                @Override
                public void changed(ProgressEvent event) {

                }
            });

            // add right-click menu to save wavedrom as SVG / copy table as dropdown
            Menu saveAsMenu = new Menu(browser.getShell(), SWT.POP_UP);
            final MenuItem saveAsSVGMenuItem = new MenuItem(saveAsMenu, SWT.PUSH);
            saveAsSVGMenuItem.setText("Save Diagram...");
            saveAsSVGMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_TAB_GRAPHVIZ_SAVEAS));

            saveAsSVGMenuItem.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        // strip the dark mode class from the exported SVG
                        String svgDiagramContent = getSVGDiagram().replace("dark-mode", "");
                        JavascriptDiagramSaveDialog dialog = new JavascriptDiagramSaveDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), svgDiagramContent, (lastInput instanceof BitFieldModel)
                                ? "bitfields_of_" + ((BitFieldModel) lastInput).getName()
                                : "waveform");
                        dialog.open();
                    } catch (Exception er) {
                        DVTLogger.INSTANCE.logError(er);
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            });

            // add right click menu to copy Table to Clipboard in all formats supported
            createCopyToClipboardMenu(saveAsMenu);

            // set right-click menu on browser
            browser.setMenu(saveAsMenu);
            saveAsSVGMenuItem.setEnabled(true);
        } catch (SWTError e) {
            //on browser error we just log the exception
            DVTLogger.INSTANCE.logError(new Exception(e));
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Builds a cascade item with one entry per TableExportFormat; each entry copies the current
     * bitfield table and does nothing for other inputs.
     */
    private void createCopyToClipboardMenu(Menu saveAsMenu) {
        MenuItem copyTableMenuItem = new MenuItem(saveAsMenu, SWT.CASCADE);
        copyTableMenuItem.setText("Copy Table As...");
        copyTableMenuItem.setToolTipText("Copy Table to Clipboard As...");
        copyTableMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_TAB_GRAPHVIZ_COPY));
        Menu saveType = new Menu(browser.getShell(), SWT.DROP_DOWN);
        copyTableMenuItem.setMenu(saveType);

        for (TableExportFormat extension : TableExportFormat.values()) {
            MenuItem format = new MenuItem(saveType, SWT.PUSH);
            format.setText(extension.toString());
            format.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        if (!(lastInput instanceof BitFieldModel)) {
                            return;
                        }
                        TableExportUtils.INSTANCE.copyToClipboard(extension, (BitFieldModel) lastInput);
                    } catch (Exception err) {
                        DVTLogger.INSTANCE.logError(err);
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {

                }
            });
        }

        // enable Copy Table As... menu only when it is possible
        saveAsMenu.addListener(SWT.Show, event -> {
            copyTableMenuItem.setEnabled(lastInput instanceof BitFieldModel);
        });
    }

    /**
     * Provides access to SWT Browser component.
     */
    public Browser getBrowser() {
        return browser;
    }

    /**
     * Generates new Wavedrom SVG diagram from input. The following input types are supported:
     * <ul>
     * <li>{@link String} for WaveDrom descriptions</li>
     * <li>{@link BitFieldModel} for bitfield records</li>
     * </ul>
     * Any other input type makes the Inspect View to display its empty
     * screen.
     *
     * @param input data source
     */
    public void generateWavedromDiagram(final Object input) {
        if ((browser == null) || browser.isDisposed() || (input == null) || input.equals(lastInput)) {
            ObjectionManager.getInstance().clear(Objection.INSPECT);
            ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
            return;
        }

        // mind about the current view and keep it when selecting a similar register model from the Outline View.
        if ((input instanceof BitFieldModel) && (lastInput instanceof BitFieldModel)) {
            if (!((BitFieldModel) input).getName().equals(((BitFieldModel) lastInput).getName())) {
                bitfieldSplitMode.set(PrefConst.getBitfieldViewMode().equals(BitfieldViewMode.SPLIT));
            }
        } else {
            bitfieldSplitMode.set(PrefConst.getBitfieldViewMode().equals(BitfieldViewMode.SPLIT));
        }

        // add message that diagram is being computed
        Display.getDefault().asyncExec(() -> {
            browser.execute("document.getElementById('content').innerHTML='Computing diagram for Inspect View...'");
        });

        // Recorded before the job runs, so a repeated request for this input is ignored while the
        // diagram is still being computed.
        lastInput = input;
        Job job = new Job("Computing diagram for Inspect View...") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // first element is HTML String, second is WaveDrom SVG
                String[] waveform = {"", ""};
                try {
                    // generate data and convert it to SVG for the corresponding input
                    if (input instanceof String) {
                        // This prefix marks an oversized description that should not be rendered;
                        // the prepared error message is shown and the job is cancelled.
                        if (((String) input).startsWith("WaveDrom description exceeds")) {
                            Display.getDefault().asyncExec(() -> {
                                browser.execute("document.getElementById('content').innerHTML='" + WaveDromManager.getInstance().getWavedromTooLargeErrorMessage(JavascriptDiagramCommentParser.JavascriptDiagramTrigger.INSPECT) + "'");
                            });
                            return Status.CANCEL_STATUS;
                        } else {
                            waveform[0] = Wavedrom.getInstance().generateSVG((String) input);
                            svgDiagram = waveform[0];
                        }
                    } else if (input instanceof BitFieldModel) {
                        waveform[0] = Wavedrom.getInstance().generateHTMLBitfieldTitle((BitFieldModel) input);
                        waveform[1] = Wavedrom.getInstance().generateBitfieldSVG((BitFieldModel) input);
                        svgDiagram = waveform[1];
                    }

                    // process result asynchronously
                    Display.getDefault().asyncExec(() -> {
                        try {
                            if (input instanceof BitFieldModel) {
                                // The toggle button goes into the first closing div of the title.
                                // Its icon shows the layout the click would switch to, not the
                                // current one.
                                waveform[0] = waveform[0].replace("</div>",
                                        MessageFormat.format(BITFIELD_LAYOUT_BUTTON_HTML,
                                                (bitfieldSplitMode.get() ? BITFIELD_SINGLE_LANE_IMAGE_BASE64 : BITFIELD_MULTIPLE_LANES_IMAGE_BASE64)) + "</div>");

                                //bit field case, we generate new html code
                                browser.setText(WAVEDROM_HTML_PAGE_CONTENT.replace("CONTENT-UUID", browserPageUUID).replace("CONTENT", waveform[0] + waveform[1]));
                            } else {
                                // for other inputs, we only replace the html page content
                                if (browserPageLoadCompleted.get()) {
                                    //escape illegal characters so execute can do its job well!
                                    browser.execute("document.getElementById('content').innerHTML='" + StringEscapeUtils.escapeJavaScript(waveform[0]) + "'");
                                }
                                ObjectionManager.getInstance().clear(Objection.INSPECT);
                                ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
                            }
                        } catch (Exception e1) {
                            DVTLogger.INSTANCE.logError(e1);
                        }
                    });

                    return Status.OK_STATUS;
                } catch (ScriptException e) {
                    DVTLogger.INSTANCE.logError(e);
                    Display.getDefault().asyncExec(() -> {
                        browser.execute("document.getElementById('content').innerHTML='" + StringEscapeUtils.escapeJavaScript(e.getMessage()) + "'");
                    });
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }

                return Status.CANCEL_STATUS;
            }
        };

        job.schedule();
    }

    /**
     * Returns the SVG XML diagram corresponding to the last generated one.
     *
     * @return SVG diagram as String.
     */
    public String getSVGDiagram() {
        return "<?xml version=\"1.0\" standalone=\"no\"?>\n" + "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n" + svgDiagram.replace(" xlink=", " xmlns:xlink=").replace("foreignobject", "foreignObject");
    }

    /**
     * Exposed to page script as ToggleBitfieldLayout. It flips the split flag and regenerates from
     * a copy in the new view mode; the copy is a distinct input, so the equality check does not
     * skip it.
     */
    private final class ToggleBitfieldLayout extends BrowserFunction {
        public ToggleBitfieldLayout(Browser browser) {
            super(browser, "ToggleBitfieldLayout");
        }

        @Override
        public Object function(Object[] arguments) {
            super.function(arguments);

            if (lastInput instanceof BitFieldModel) {
                bitfieldSplitMode.set(!bitfieldSplitMode.get());
                BitFieldModel copy = BitFieldModel.copy((BitFieldModel) lastInput);
                copy.view = bitfieldSplitMode.get() ? BitfieldViewMode.SPLIT : BitfieldViewMode.LINKED;
                generateWavedromDiagram(copy);
            }
            return null;
        }
    }

    /**
     * Function that opens the editors preference page or a readable file in the default text editor
     */
    private final static class OpenLinkJSFunction extends BrowserFunction {

        public OpenLinkJSFunction(Browser browser) {
            super(browser, "DVTOpenLink");
        }

        /**
         * One string argument opens the editors preference page if it is named. Three arguments
         * (path, line, column) open a readable file at that position. JavaScript numbers arrive as
         * Double, so anything else is ignored.
         */
        @Override
        public Object function(Object[] arguments) {
            super.function(arguments);
            if ((arguments == null) || (arguments.length == 0)) {
                return null;
            } else if (!(arguments[0] instanceof String)) {
                return null;
            } else if (arguments.length == 1) {
                // only the link argument, open preference page
                Display.getDefault().getActiveShell().forceFocus();

                if (((String) arguments[0]).contains("ro.evvono.dvt.EditorsPreferencePage")) {
                    PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(Display.getDefault().getActiveShell(),
                            "ro.evvono.dvt.EditorsPreferencePage",
                            null,
                            null);
                    if (preferenceDialog != null) {
                        preferenceDialog.open();
                    }
                }
                return null;
            } else if (!(arguments[1] instanceof Double) || !(arguments[2] instanceof Double)) {
                return null;
            }

            File file = new File((String) arguments[0]);
            if (file.canRead()) {
                // Open absolute file paths inside the default text editor and go at line/column specified as arguments[1] and arguments[2]
                DVTFileUtils.getInstance().openEditorWithOffset(file, ((Double) arguments[1]).intValue(), ((Double) arguments[2]).intValue(), true, "org.eclipse.ui.DefaultTextEditor");
            }

            return null;
        }
    }

    /**
     * Shows/Hides this component on request.
     *
     * @param isVisible true: sets the browser viewer visible on screen
     */
    public void setVisible(boolean isVisible) {
        if (browser == null) {
            return;
        }

        // The parent is hidden rather than the browser, so the surrounding layout area is hidden
        // as well.
        Composite parent = browser.getParent();
        parent.setVisible(isVisible);
    }

    private static String getHTMLPageContent() {
        try (InputStream file = JarUtils.getFileStream(WAVEDROM_HTML_PAGE_PATH, InspectViewWavedromComponent.class)) {
            return DVTStringUtil.streamToString(file);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return "";
    }

    private static String getEncodedImageBase64(final IconImageDescriptor icon) {
        try (InputStream file = JarUtils.getFileStream(icon.getURL().getPath(), InspectViewWavedromComponent.class)) {
            return "data:image/gif;base64," + Base64.getEncoder().encodeToString(IOUtils.toByteArray(file));
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return "";
    }

    /**
     * Test utility that gets a textual JSON representation of
     * {@code lastInput} data as {@link String} for {@link BitFieldModel}.
     *
     * @return a JSON RegisterModel's description; or empty string
     */
    public String getRegisterModelDescription() {
        if (!(lastInput instanceof BitFieldModel)) {
            return "";
        }

        return "Register model " + ((BitFieldModel) lastInput).getName() + " WaveJSON format:\n------------------------------------\n" + (((BitFieldModel) lastInput).toWaveJSON());
    }

    /**
     * Assumes lastInput is a BitFieldModel; any other input raises ClassCastException, unlike the
     * all-formats variant.
     */
    public String testGetExportTable(TableExportFormat format) {
        StringBuilder sb = new StringBuilder();
        sb.append(TableExportUtils.INSTANCE.exportTableToFormat(format, (BitFieldModel) lastInput))
                .append(System.lineSeparator()).append(System.lineSeparator());
        return sb.toString();
    }

    public String testGetExportTableInAllFormats() {
        if (!(lastInput instanceof BitFieldModel)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Stream.of(TableExportFormat.values()).forEach(f -> {
            sb.append("[" + f.toString() + "]").append(System.lineSeparator())
                    .append(TableExportUtils.INSTANCE.exportTableToFormat(f, (BitFieldModel) lastInput))
                    .append(System.lineSeparator()).append(System.lineSeparator());
        });
        return sb.toString();
    }
}
