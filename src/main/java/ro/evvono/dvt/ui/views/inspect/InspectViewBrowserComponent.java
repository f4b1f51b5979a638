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
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.Region;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.mermaid.MermaidManager;
import ro.evvono.dvt.diagrams.mermaid.MermaidPayload;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.tables.TableExportUtils;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.icons.IconImageDescriptor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;

public class InspectViewBrowserComponent {

	/**
	 * Browser where the diagram will be generated and shown
	 */
	private Browser browser;

	/**
	 * Wavedrom HTML page path
	 */
	private static final String WAVEDROM_HTML_PAGE_PATH = "/resources/wavedrom/inspect_view_wavedrom.html";

	/**
	 * Wavedrom HTML page content
	 */
	private static final String WAVEDROM_HTML_PAGE_CONTENT = getFileContent(WAVEDROM_HTML_PAGE_PATH);

	/**
	 * BitField single lane Base64 encoded image string
	 */
	private static final String BITFIELD_SINGLE_LANE_IMAGE_BASE64 = getEncodedImageBase64((IconImageDescriptor) DVTImages.INSPECT_BITFIELD_V_LAYOUT);

	/**
	 * BitField multiple lanes Base64 encoded image string
	 */
	private static final String BITFIELD_MULTIPLE_LANES_IMAGE_BASE64 = getEncodedImageBase64((IconImageDescriptor) DVTImages.INSPECT_BITFIELD_H_LAYOUT);

	/**
	 * Inspect browser content load delay (in milliseconds)
	 */
	private static final int INSPECT_BROWSER_DELAY = 2000;

	/**
	 * Page load completed
	 */
	private AtomicBoolean browserPageLoadCompleted = new AtomicBoolean();

	/**
	 * Browser page content placeholder UUID
	 */
	private String browserPageUUID = UUID.randomUUID().toString();

	/**
	 * Flag for holding the bitfield layout mode, if it should be split or not
	 */
	private final AtomicBoolean bitfieldSplitMode = new AtomicBoolean(PrefConst.getBitfieldViewMode().equals(BitfieldViewMode.SPLIT));

	/**
	 * Register size (in bits) above which pan/zoom will be enabled
	 */
	private final static int ENABLE_ZOOM_BIT_THRESHOLD = 36;

	/**
	 * Data used for the last diagram being generated
	 */
	private JavascriptDiagramPayload lastInput;

	/**
	 * SVG diagram currently displayed in the inspect view
	 */
	private String svgDiagram = "";

	/**
	 * Preference changed flag
	 */
	private boolean bitfieldPreferenceChanged;

	/**
	 * HTML button used to toggle the bitfield layout; {0} is the button image source
	 */
	private static final String BITFIELD_LAYOUT_BUTTON_HTML = "<button onclick='changeBitfieldLayout()' style = \"position:relative; left:10px;\" type='submit'><img title=\"Change Bit Field layout\" src=\"{0}\" /></img></button>";

	/**
	 * Constructor
	 * @param parent Parent composite
	 */
	public InspectViewBrowserComponent(Composite parent) {
		try {
			browser = new Browser(parent, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			browser.setLayoutData(gridData);

			// Create javascript method to open links in editor or preference page
			@SuppressWarnings("unused")
			OpenLinkJSFunction openLinkFoo = new OpenLinkJSFunction(browser);

			// Create javascript method to toggle bitfield layout
			@SuppressWarnings("unused")
			ToggleBitfieldLayout toggleBitfieldLayout = new ToggleBitfieldLayout(browser);

			// Create javascript callback, which is called when the mermaid SVG is generated
			@SuppressWarnings("unused")
			GetMermaidSVGCallback getMermaidSVGCallback = new GetMermaidSVGCallback(browser);

			// Only flags the change; the diagram is redrawn when refresh is next called.
			DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(e -> {
				if (e.getProperty().equals("bitfield.pixels_per_bit") || e.getProperty().equals("bitfield.split_mode_lane_width")
						|| e.getProperty().equals("bitfield.view_mode")) {
					bitfieldPreferenceChanged = true;
				}
			});

			// Create wavedrom browser page
			browser.setText(WAVEDROM_HTML_PAGE_CONTENT.replace("CONTENT-UUID", browserPageUUID).replace("CONTENT", "")
					.replace("MERMAID", MermaidManager.getMermaidJS()));

			browser.addProgressListener(new ProgressListener() {

				@Override
				public void completed(ProgressEvent event) {
					try {
						// A bitfield diagram is set with setText, so its objections are cleared
						// only once the new page has loaded and an SVG exists.
						if (!svgDiagram.isEmpty() && lastInput instanceof BitFieldModel) {
							ObjectionManager.getInstance().clear(Objection.INSPECT);
							ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
						}

						boolean isChromiumBrowser = Objects.equals(System.getProperty("org.eclipse.swt.browser.DefaultType"), "chromium");
						// Non-Chromium engines may fire completed for a page other than the one
						// set here; the UUID marker written into the page identifies ours.
						// Chromium skips this check, since getText is not relied on there.
						if (!isChromiumBrowser && !browser.getText().contains(browserPageUUID)) {
							return;
						}

						if (Wavedrom.getInstance().isDarkTheme()) {
							browser.execute("document.documentElement.classList.add('dark-mode');");
						} else {
							browser.execute("document.documentElement.classList.remove('dark-mode');");
						}

						if (!(lastInput instanceof BitFieldModel)) {
							return;
						}
						if (((BitFieldModel) lastInput).isUvmRegister()) {
							return;
						}
						// Pan/zoom is added only to linked layouts wider than 36 bits; UVM
						// registers never get it.
						if ((((BitFieldModel) lastInput).view == BitfieldViewMode.LINKED && ((BitFieldModel) lastInput).getSize() > ENABLE_ZOOM_BIT_THRESHOLD)) {
							browser.execute("addPanZoom();");
						}
					} finally {
						// Always mark the load done, even on an early return, so a waiting render
						// loop is released at once instead of running out its timeout.
						browserPageLoadCompleted.set(true);
					}

				}

				@Override
				public void changed(ProgressEvent event) {
				}
			});

			Menu saveAsMenu = new Menu(browser.getShell(), SWT.POP_UP);
			
			
			MenuItem saveAsSVGMenuItem = new MenuItem(saveAsMenu, SWT.PUSH);
			saveAsSVGMenuItem.setText("Save Diagram...");
			saveAsSVGMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_TAB_GRAPHVIZ_SAVEAS));
			saveAsSVGMenuItem.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// The dark-mode class is stripped so that a saved file does not carry the
						// view's theme.
						String svgDiagramContent = getSVGDiagram().replace("dark-mode", "");
						String fileName;
						if (lastInput instanceof BitFieldModel) {
							fileName = new StringBuilder("bitfields_of_").append(((BitFieldModel) lastInput).getName()).toString();
						} else if (lastInput instanceof MermaidPayload) {
							fileName = "mermaid_diagram";
						} else {
							fileName = "waveform";
						}
						JavascriptDiagramSaveDialog dialog = new JavascriptDiagramSaveDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								svgDiagramContent, fileName);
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
			
			
			createCopyToClipboardMenu(saveAsMenu);
			
			
			browser.setMenu(saveAsMenu);
			saveAsSVGMenuItem.setEnabled(true);

		} catch (SWTError e) {
			DVTLogger.INSTANCE.logError(new Exception(e));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Create Copy Table to Clipboard As sub-menu in DVT Inspect View
	 * 
	 * @param parentMenu menu entry to attach this submenu
	 */
	private void createCopyToClipboardMenu(Menu parentMenu) {
		MenuItem copyTableMenuItem = new MenuItem(parentMenu, SWT.CASCADE);
		
		copyTableMenuItem.setText("Copy Table As...");
		copyTableMenuItem.setToolTipText("Copy Table to Clipboard As...");
		copyTableMenuItem.setImage(DVTImages.imageCache.getImage(DVTImages.IMG_TAB_GRAPHVIZ_COPY));

		Menu saveType = new Menu(browser.getShell(), SWT.DROP_DOWN);
		copyTableMenuItem.setMenu(saveType);
    	
		for(TableExportFormat extension : TableExportFormat.values()) {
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
				public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {}
			});
		}
		
		// Update tables sub-menu on show. 
		parentMenu.addListener(SWT.Show, event -> copyTableMenuItem.setEnabled(lastInput instanceof BitFieldModel));
	}
	
	/**
	 * Return the browser showing the diagram
	 * @return The browser
	 */
	public Browser getBrowser() {
		return browser;
	}

	/**
	 * Refresh the diagram if needed based on last input and current user preferences
	 */
	protected void refresh() {
		if (bitfieldPreferenceChanged && lastInput instanceof BitFieldModel) {
			// Runs only after a bitfield preference change and only while lastInput is a
			// BitFieldModel. A copy is used so that it differs from lastInput and is not skipped
			// as a duplicate.
			BitFieldModel input = BitFieldModel.copy((BitFieldModel) lastInput);
			generateJavascriptDiagram(input.refreshPreferences());
		}
	}

	/**
	 * Generate a diagram
	 * @param input {@link JavascriptDiagramPayload} stores the content information to be present in the browser
	 */
	public void generateJavascriptDiagram(final JavascriptDiagramPayload input) {
		// Null, unchanged or undisplayable input still clears the objections, so anything waiting
		// on them is released without rendering.
		if (browser == null || browser.isDisposed() || input == null || input.equals(lastInput)) {
			ObjectionManager.getInstance().clear(Objection.INSPECT);
			ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
		} else {
			// The split/linked choice survives re-renders of the same register, such as a toggle
			// or preference refresh, and is reset from preferences only when a different register,
			// or a non-bitfield payload, arrives.
			if (input instanceof BitFieldModel && lastInput instanceof BitFieldModel) {
				if (!((BitFieldModel) input).getName().equals(((BitFieldModel) lastInput).getName())) {
					bitfieldSplitMode.set(PrefConst.getBitfieldViewMode().equals(BitfieldViewMode.SPLIT));
				}
			} else {
				bitfieldSplitMode.set(PrefConst.getBitfieldViewMode().equals(BitfieldViewMode.SPLIT));
			}

			Display.getDefault().asyncExec(() -> browser.execute("document.getElementById('content').innerHTML='Computing diagram for Inspect View...'"));
			
			// lastInput is set before the job runs, so a repeat of the same input is ignored while
			// this one is still being computed.
			lastInput = input;
			bitfieldPreferenceChanged = false;

			Job job = new Job("Computing diagram for Inspect View...") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					
					// Slot 0 holds the markup shown or the bitfield title; slot 1 holds only the
					// bitfield SVG. It is an array so the UI lambda can read values set in the
					// job.
					String[] waveform = new String[] { "", "" };
					try {
						if (input instanceof WavedromPayload) {
							WavedromPayload wavedrom = (WavedromPayload) input;
							// An oversized description arrives as an error text instead of
							// WaveDrom JSON; show the error message and skip SVG generation.
							if (wavedrom.content().startsWith("WaveDrom description exceeds")) {
								Display.getDefault().asyncExec(() -> browser
										.execute("document.getElementById('content').innerHTML='" + WaveDromManager.getInstance().getWavedromTooLargeErrorMessage(JavascriptDiagramCommentParser.JavascriptDiagramTrigger.INSPECT) + "'"));
								return Status.CANCEL_STATUS;
							}

							waveform[0] = Wavedrom.getInstance().generateSVG(wavedrom.content());
							svgDiagram = waveform[0];
						} else if (input instanceof MermaidPayload) {
							MermaidPayload mermaid = (MermaidPayload) input;
							// Mermaid source is HTML-escaped into a div and rendered in the page
							// by renderMermaid; the final SVG arrives later through
							// getMermaidSVGCallback. Until then svgDiagram holds the raw source.
							waveform[0] = new StringBuilder("<div class='mermaid'>").append(StringEscapeUtils.escapeHtml(mermaid.content())).append("</div>").toString();
							svgDiagram = mermaid.content();
						} else if (input instanceof BitFieldModel) {
							BitFieldModel bitfieldModel = (BitFieldModel) input;
							waveform[0] = Wavedrom.getInstance().generateHTMLBitfieldTitle(bitfieldModel);
							waveform[1] = Wavedrom.getInstance().generateBitfieldSVG(bitfieldModel);
							svgDiagram = waveform[1];
						} else {
							DVTLogger.INSTANCE.logError("Illegal payload");
							return Status.CANCEL_STATUS;
						}

						Display.getDefault().asyncExec(() -> {
							try {									
								Shell shell = browser.getShell();
								Display display = shell.getDisplay();
								long timeout = System.currentTimeMillis() + INSPECT_BROWSER_DELAY;
								// Nested event loop on the UI thread: dispatch events until the
								// page reports load completion, for at most INSPECT_BROWSER_DELAY
								// (2000 ms), or until the shell or display is disposed or the job
								// is cancelled. Content is then pushed even if the page never
								// finished loading.
								while (!browserPageLoadCompleted.get() && System.currentTimeMillis() < timeout && !shell.isDisposed() && !display.isDisposed() && !monitor.isCanceled()) {
									if (!display.readAndDispatch()) {
										display.sleep();
									}
								}
								
								if (monitor.isCanceled()) {
									return;
								}
								if (input instanceof WavedromPayload) {
									// Payloads are placed in a single-quoted JS string, so they
									// must be JavaScript-escaped before execute.
									browser.execute("document.getElementById('content').innerHTML='" + StringEscapeUtils.escapeJavaScript(waveform[0]) + "'");
									ObjectionManager.getInstance().clear(Objection.INSPECT);
									ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
								} else if (input instanceof MermaidPayload) {
									// Only INSPECT is cleared here; INSPECT_JAVASCRIPT_DIAGRAM is
									// cleared by getMermaidSVGCallback once the SVG exists.
									browser.execute("document.getElementById('content').innerHTML='" + StringEscapeUtils.escapeJavaScript(waveform[0]) + "'; renderMermaid();");
									ObjectionManager.getInstance().clear(Objection.INSPECT);
								} else if (input instanceof BitFieldModel) {
									// Combine Javascript diagram and toggle bitfield layout button into same row  
									waveform[0] = waveform[0].replace("</div>", 
											MessageFormat.format(BITFIELD_LAYOUT_BUTTON_HTML, bitfieldSplitMode.get() ? BITFIELD_SINGLE_LANE_IMAGE_BASE64 : BITFIELD_MULTIPLE_LANES_IMAGE_BASE64) + "</div>");
									
									browserPageLoadCompleted.set(false);
									browser.setText(WAVEDROM_HTML_PAGE_CONTENT.replace("CONTENT-UUID", browserPageUUID)
											.replace("CONTENT", waveform[0] + waveform[1]).replace("MERMAID", MermaidManager.getMermaidJS()));			
								}
							} catch (Exception ex) {
								DVTLogger.INSTANCE.logError(ex);
							}
						});

					} catch (final ScriptException e) {
						DVTLogger.INSTANCE.logError(e);
						Display.getDefault().asyncExec(
								() -> browser.execute("document.getElementById('content').innerHTML='" + StringEscapeUtils.escapeJavaScript(e.getMessage()) + "'"));
						return Status.CANCEL_STATUS;
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

	/**
	 * Retrieve current SVG diagram content
	 * @return {@link String} containing full SVG diagram content
	 */
	public String getSVGDiagram() {
		return new StringBuilder("<?xml version=\"1.0\" standalone=\"no\"?>\n")
					.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n")
					.append(svgDiagram.replace(" xlink=", " xmlns:xlink=").replace("foreignobject", "foreignObject"))
					.toString();
	}

	/**
	 * Open link JS function for the Inspect view component
	 *
	 */
	private static final class OpenLinkJSFunction extends BrowserFunction {

		public OpenLinkJSFunction(Browser browser) {
			super(browser, "DVTOpenLink");
		}

		@Override
		public Object function(Object[] arguments) {

			super.function(arguments);
			if (arguments != null && arguments.length != 0) {

				// Check DVT link type
				if (!(arguments[0] instanceof String)) {
					return null;
				}

				// Check if the link is to open DVT Preference Page
				if (arguments.length == 1) {
					Display.getDefault().getActiveShell().forceFocus();
					if (((String) arguments[0]).contains("ro.evvono.dvt.EditorsPreferencePage")) {
						PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(Display.getDefault().getActiveShell(),
								"ro.evvono.dvt.EditorsPreferencePage", null, null);
						if (preferenceDialog != null) {
							preferenceDialog.open();
						}
					}
					return null;
				}

				// Editor links carry three arguments: path, offset and length. JavaScript numbers
				// arrive as Double and are truncated to int.
				if (!(arguments[1] instanceof Double) || !(arguments[2] instanceof Double)) {
					return null;
				}

				String filePath = (String) arguments[0];
				File file = new File(filePath);
				// Check file access; if the file is not accessible or could not be opened, do nothing
				if (!file.canRead()) {
					return null;
				}

				int offset = (int) (double) (Double) arguments[1];
				int length = (int) (double) (Double) arguments[2];

				// A workspace file in the last selected project is preferred; otherwise the file
				// is opened from disk in the default text editor.
				IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(DVTPlugin.getSelectionManager().getLastSelectedProject(), filePath);
				if (iFile != null) {
					DVTFileUtils.getInstance().openEditor(iFile, new Region(offset, length));
				} else {
					DVTFileUtils.getInstance().openEditorWithOffset(file, offset, length, true, "org.eclipse.ui.DefaultTextEditor");
				}
			}
			return null;
		}

	}

	/**
	 * Toggle bitfield layout button function
	 */
	private final class ToggleBitfieldLayout extends BrowserFunction {

		public ToggleBitfieldLayout(Browser browser) {
			super(browser, "ToggleBitfieldLayout");
		}

		@Override
		public Object function(Object[] arguments) {
			super.function(arguments);
			if (lastInput instanceof BitFieldModel) {
				// The flag and the model's view are both flipped. The copy differs from lastInput,
				// so the redraw is not skipped.
				bitfieldSplitMode.set(!bitfieldSplitMode.get());

				BitFieldModel input = BitFieldModel.copy((BitFieldModel) lastInput);
				input.view = input.view == BitfieldViewMode.SPLIT ? BitfieldViewMode.LINKED : BitfieldViewMode.SPLIT;
				generateJavascriptDiagram(input);
			}
			return null;
		}
	}

	/**
	 * Get mermaid SVG diagram
	 */
	private final class GetMermaidSVGCallback extends BrowserFunction {

		public GetMermaidSVGCallback(Browser browser) {
			super(browser, "getMermaidSVGCallback");
		}

		@Override
		public Object function(Object[] arguments) {
			super.function(arguments);
			// Any malformed callback still clears the objection so that waiters are not stuck.
			if (arguments == null || arguments.length < 1) {
				ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
				return null;
			}

			if (!(arguments[0] instanceof String)) {
				ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
				return null;
			}
			String svgDiagram = (String) arguments[0];
			InspectViewBrowserComponent.this.svgDiagram = svgDiagram;
			ObjectionManager.getInstance().clear(Objection.INSPECT_JAVASCRIPT_DIAGRAM);
			return null;
		}
	}

	/**
	 * Set the visibility for the Browser
	 * @param isVisible Visible or Invisible
	 */
	public void setVisible(boolean isVisible) {
		if (browser == null)
			return;
		Composite parent = browser.getParent();
		parent.setVisible(isVisible);
	}

	/**
	 * Get the content of a file
	 * @param path Path to the file
	 * @return String with the file content
	 */
	public static String getFileContent(String path) {
		try (InputStream fileStream = JarUtils.getFileStream(path, InspectViewBrowserComponent.class)) {
			return DVTStringUtil.streamToString(fileStream);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// A missing resource yields an empty string, which leaves the browser page blank instead
		// of failing class initialization.
		return "";
	}

	/**
	 * Get encoded image Base64 String which can be directly embedded into the browser content
	 * @param iconImageDescriptor Icon image descriptor
	 * @return Base64 encoded image string
	 */
	private static String getEncodedImageBase64(IconImageDescriptor iconImageDescriptor) {
		try (InputStream fileStream = JarUtils.getFileStream(iconImageDescriptor.getURL().getPath(), InspectViewBrowserComponent.class)) {

			// The icon bytes are embedded as a GIF data URI so the page needs no file access. If
			// reading fails, the result is empty.
			return new StringBuilder("data:image/gif;base64,").append(Base64.getEncoder().encodeToString(IOUtils.toByteArray(fileStream))).toString();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Get the WaveJSON corresponding to the currently displayed register
	 * @return {@link String} with the WaveJSON
	 */
	public String getRegisterModelDescription() {
		if (!(lastInput instanceof BitFieldModel)) {
			return "";
		}
		return new StringBuilder("Register model ").append(((BitFieldModel) lastInput).getName()).append(" WaveJSON format:\n")
				.append("------------------------------------\n").append(((BitFieldModel) lastInput).toWaveJSON()).toString();
	}
	
	/**
	 * Test exporting register table in a specific format 
	 * @param format Table export format
	 * @return {@link String} with the register table in the requested format
	 */
	public String testGetExportTable(TableExportFormat format) {
		StringBuilder sb = new StringBuilder();
		// This assumes that a BitFieldModel is currently displayed.
		sb.append(TableExportUtils.INSTANCE.exportTableToFormat(format, (BitFieldModel) lastInput))
			.append(System.lineSeparator()).append(System.lineSeparator());
		return sb.toString();
	}
	
	/**
	 * Test exporting register tables in all the supported formats
	 * @return {@link String} with the register tables in all the supported formats
	 */
	public String testGetExportTableInAllFormats() {
		if (!(lastInput instanceof BitFieldModel)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Stream.of(TableExportFormat.values())
			.forEach(f -> sb.append(new StringBuilder("[").append(f.toString()).append("]").toString())
				.append(System.lineSeparator()).append(TableExportUtils.INSTANCE.exportTableToFormat(f, (BitFieldModel) lastInput))
				.append(System.lineSeparator()).append(System.lineSeparator()));
		return sb.toString();
	}

}
