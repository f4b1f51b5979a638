package ro.evvono.dvt.ui.editor.hover;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.comment.formatter.CommentLinkResolverContributor;
import ro.evvono.dvt.diagrams.mermaid.MermaidManager;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.CopyTooltipToClipboardHelper;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;

public class DVTTooltipInformationControl extends AbstractInformationControl implements IInformationControlExtension2 {

	private static final String TOOLTIP_HTML_TEMPLATE;
	
	/**
	 * Maximum width of the info popup
	 */
	static final int TOOLTIP_MAX_WIDTH = 940;
	/**
	 * Maximum height of the info popup
	 */
	static final int TOOLTIP_MAX_HEIGHT = 720;
	
	/**
	 * Minimum width of the info popup
	 */
	static final int TOOLTIP_MIN_WIDTH = 384;
	/**
	 * Minimum height of the info popup
	 */
	static final int TOOLTIP_MIN_HEIGHT = 216;
	
	private int computedContentWidth = TOOLTIP_MIN_WIDTH;
	private int computedContentHeight = TOOLTIP_MIN_HEIGHT;
	
	/**
	 * The tooltip min font size
	 */
	private static final int TOOLTIP_MIN_FONT_SIZE = 4;
	
	/**
	 * The number of ms to wait for the browser component to load content
	 */
	private static final int TOOLTIP_BROWSER_DELAY = 200;
	
	/**
	 * The tag in the HTML which will be replaced with the content UUID.
	 */
	public static final String HTML_CONTENT_UUID_TAG = "CONTENT_UUID_VALUE";
	/**
	 * The tag in the HTML which will be replaced with the tooltip title
	 */
	private static final String HTML_TOOLTIP_TITLE_TAG = "TOOLTIP_TITLE_VALUE";
	/**
	 * The tag in the HTML which will be replaced with the tooltip content, code comment or signature
	 */
	private static final String HTML_TOOLTIP_CONTENT_TAG = "TOOLTIP_CONTENT_VALUE";
	/**
	 * HTML element attribute that is used to identify the main tooltip container
	 */
	private static final String HTML_TOOLTIP_CONTAINER_ID = "container";
	
	/**
	 * The tag in the CSS Style which will be replaced with the background color RGB.
	 */
	private static final String CSS_BACKGROUND_COLOR_TAG = "BACKGROUND_COLOR_VALUE";
	/**
	 * The tag in the CSS Style which will be replaced with the foreground color RGB.
	 */
	private static final String CSS_FOREGROUND_COLOR_TAG = "FOREGROUND_COLOR_VALUE";
	
	/**
	 * The tag in the CSS Style which will be replaced with the hyperlink color RGB.
	 */
	private static final String CSS_HYPERLINK_COLOR_TAG = "HYPERLINK_COLOR_VALUE";
	
	/**
	 * The tag in the CSS Style which will be replaced with the font size.
	 */
	private static final String CSS_FONT_SIZE_TAG = "FONT_SIZE_VALUE";
	/**
	 * The tag in the CSS Style which will be replaced with the font family.
	 */
	private static final String CSS_FONT_FAMILY_TAG = "FONT_FAMILY_VALUE";
	
	private static final String CSS_PRE_COLOR_TAG = "PRE_COLOR_VALUE";
	
	private static final String JS_MERMAID_TAG = "MERMAID_VALUE";
	
	private static final String UNIT;
	
	private static final String SET_STYLE_OVERFLOW_HIDDEN = "document.body.style.overflow = \"hidden\";";
	private static final String SET_STYLE_OVERFLOW_SCROLL = "document.body.style.overflow = \"auto\";";
	/**
	 * Contains the HTML content of the browser component
	 */
	private static String browserHTMLContent;
	/**
	 * Set to true when the browser component finished loading its content
	 */
	private static AtomicBoolean browserLoadCompleted = new AtomicBoolean(false);
	
	/**
	 * Set to true when the browser component is displaying mermaid diagram
	 */
	private static AtomicBoolean isMermaidContent = new AtomicBoolean(false);
	
	private enum BrowserProvider {
		INSTANCE;
		
		private Shell browserDummyShell;
		Browser browserComponent;
		
		AtomicBoolean browserResizeShellAfterLoad = new AtomicBoolean();
		
		/**
		 * A single browser is created once and moved between tooltip shells with setParent, so its
		 * content and JavaScript functions survive across tooltips. When no working browser exists
		 * browserComponent stays null and every method below becomes a no-op.
		 */
		private BrowserProvider(){
			try {
				if(!EclipseUtils.hasWorkingBrowser())
					return;
				// The hidden shell keeps the browser alive between tooltips; it is sized to the
				// maximum tooltip so content is laid out at full width before it is shown.
				browserDummyShell = new Shell();
				browserDummyShell.setSize(TOOLTIP_MAX_WIDTH, TOOLTIP_MAX_HEIGHT);
				browserDummyShell.setLayout(GridLayoutFactory.fillDefaults().create());
				browserComponent = new Browser(browserDummyShell, SWT.NONE);
				browserComponent.setSize(TOOLTIP_MAX_WIDTH, TOOLTIP_MAX_HEIGHT);
				
				// Creating a BrowserFunction registers it with the browser, so the instance need
				// not be kept.
				@SuppressWarnings("unused")
				OpenLinkJSFunction function = new OpenLinkJSFunction(browserComponent);
				
				@SuppressWarnings("unused")
				MermaidResizeCallback callback = new MermaidResizeCallback(browserComponent);
				
				// Both the listener and the empty menu suppress the browser's own context menu.
				browserComponent.addListener(SWT.MenuDetect, event -> event.doit = false);
		        browserComponent.setMenu(new Menu(browserDummyShell, SWT.NONE));
		        
		        browserComponent.addProgressListener(new ProgressListener() {

					@Override
					public void completed(ProgressEvent event) {
						// While a mermaid diagram objection is pending, completion is ignored; the
						// mermaid callback resizes the tooltip and clears the objection once the
						// diagram is rendered.
						if(!ObjectionManager.getInstance().isObjected(Objection.TOOLTIP_JAVASCRIPT_DIAGRAM)) {
							browserLoadCompleted.set(true);
							if(browserResizeShellAfterLoad.get()) {
								// Resizing is deferred with asyncExec so it runs after the
								// progress event finishes, when browserLoadCompleted is already
								// true and computeSizeHint returns the computed size instead of
								// the minimum.
								Display.getDefault().asyncExec(() -> getCurrentInstance().getShell().setSize(getCurrentInstance().computeSizeHint()));
							}
							if(browserContentUUID!=null) {
								if(browserComponent!=null && !browserComponent.isDisposed())
									browserComponent.setUrl("javascript:updateUUID('" + browserContentUUID + "');");
							}
						}
					}

					@Override
					public void changed(ProgressEvent event) {
						// Scrollbars stay hidden while a diagram is still rendering, so the
						// measured size excludes them.
						if(ObjectionManager.getInstance().isObjected(Objection.TOOLTIP_JAVASCRIPT_DIAGRAM)) {
							//have some content and a mermaid diagram, wait for it to resize and then display
							browserComponent.execute(SET_STYLE_OVERFLOW_HIDDEN);
						} else {
							// Scrolling is only enabled for a resizable tooltip; a plain hover
							// keeps its overflow setting.
							if(getCurrentInstance()!=null && getCurrentInstance().isResizable())
								browserComponent.execute(SET_STYLE_OVERFLOW_SCROLL);
						}
					}});
			} catch (SWTError codeE) {
				DVTLogger.INSTANCE.logError(new Exception(codeE));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		/**
		 * @see AbstractInformationControl#setParent(Composite)
		 */
		public boolean setParent(Composite parent) {
			if(parent!=null && !parent.isDisposed() && browserComponent!=null) {
				// Re-enabling scrolling is only meaningful once a page has loaded in the browser.
				if(browserLoadCompleted.get() && getCurrentInstance()!=null && getCurrentInstance().isResizable())
					browserComponent.execute(SET_STYLE_OVERFLOW_SCROLL);
				boolean setParentResult = browserComponent.setParent(parent);
				return setParentResult;
			}
			return false;
		}
		
		/**
		 * @see AbstractInformationControl#setInformation(String)
		 */
		public synchronized void updateContent(Object input, boolean resize) {
			if(browserComponent == null)
				return;
			Object inputObject = input;
			DVTTooltipContent content;
			// The cast-and-compare always holds once the instanceof passes; it only binds content
			// for the mermaid check.
			if(inputObject instanceof DVTTooltipContent && (content = (DVTTooltipContent)inputObject)==(DVTTooltipContent)inputObject) {
				if(content.has(DVTTooltipContent.TooltipContent.MERMAID_DIAGRAM)) {
					isMermaidContent.set(true);
				} else {
					isMermaidContent.set(false);
				}
			} else {
				
				isMermaidContent.set(false);
			}
			//update content with random uuid so that we know when the content is actually up to date
			browserContentUUID = UUID.randomUUID().toString();
			
			// The mermaid flag must be set before building the page, since getHTMLPage reads it to
			// decide whether to inline the mermaid script.
			browserHTMLContent = getHTMLPage(input);
			// Cleared before setText so computeSizeHint waits for this load and does not report
			// the size of the previous page.
			browserLoadCompleted.set(false);
			
			browserResizeShellAfterLoad.set(resize);
			browserComponent.setText(browserHTMLContent.replace(HTML_CONTENT_UUID_TAG, browserContentUUID));
		}
		
		
		void setURL(String link) {
			if(browserComponent == null)
				return;
			browserComponent.setUrl(link);
		}
		
		void setRedraw(boolean value) {
			if(browserComponent == null)
				return;
			
			browserComponent.setRedraw(value);
		}
		
		void setSize(int width, int height) {
			if(browserComponent == null)
				return;
			browserComponent.setSize(width, height);
		}
		
		/**
		 * @see AbstractInformationControl#handleDispose()
		 */
		void resetParent() {
			if(browserComponent == null || browserComponent.isDisposed())
				return;
			if(browserDummyShell == null || browserDummyShell.isDisposed())
				return;
			browserComponent.setParent(browserDummyShell);
			browserComponent.setSize(TOOLTIP_MAX_WIDTH, TOOLTIP_MAX_HEIGHT);
		}
	}
	
	/**
	 * Helper class to be able to declare a callback function that will be called from the javascript (in browser component) whenever a link is clicked
	 * In order to be able to load content inside the same tooltip
	 *
	 */
	@SuppressWarnings("unused")
	private static final class OpenLinkJSFunction extends BrowserFunction {
		/**
		 * Creates the function
		 * @param browser
		 */
		public OpenLinkJSFunction(Browser browser) {
			super(browser, "DVTOpenLink");
		}
		/**
		 * The callback function, called from JavaScript with two parameters: the link and the status CTRL_PRESSED
		 */
		@Override
		public Object function(Object[] arguments) {
			super.function(arguments);
			// Calls with missing or wrongly typed arguments are ignored rather than failing inside
			// JavaScript.
			if(arguments==null || arguments.length < 2 || !(arguments[0] instanceof String) || !(arguments[1] instanceof Boolean))
				return null;
			if(((Boolean)arguments[1])) {
				getCurrentInstance().handleCtrlClickOnLinkEvent((String)arguments[0]);//CTRL_PRESSED - navigate to link
			} else {
				getCurrentInstance().handleClickOnLinkEvent((String)arguments[0]);//CTRL_NOT_PRESSED - load link content
			}
			return null;
		}
	}
	
	/**
	 * Helper class to be able to declare a callback function that will be called from the javascript (in browser component)
	 * once a mermaid diagram has been rendered, so that the tooltip can be resized to fit it
	 *
	 */
	@SuppressWarnings("unused")
	private static final class MermaidResizeCallback extends BrowserFunction {
		public MermaidResizeCallback(Browser browser) {
			super(browser, "mermaidResizeCallback");
		}
		/**
		 * The callback function, called from JavaScript with three parameters: the content width, the content height and the diagram
		 */
		@Override
		public Object function(Object[] arguments) {
			super.function(arguments);
			// JavaScript numbers arrive as Double, so integer sizes must be sent as numbers and
			// are truncated by intValue.
			if(arguments==null || arguments.length < 3 || !(arguments[0] instanceof Double) || !(arguments[1] instanceof Double) || !(arguments[2] instanceof String))
				return null;
			Double realWidth = (Double)arguments[0];
			Double realHeight = (Double)arguments[1];
			String diagram = (String)arguments[2];

			resizeTooltip(realWidth.intValue(), realHeight.intValue(), true);
			
			CopyTooltipToClipboardHelper.setMermaidDiagram(diagram);
			
			// Clearing the objection lets the next progress completion mark the load as done.
			ObjectionManager.getInstance().clear(Objection.TOOLTIP_JAVASCRIPT_DIAGRAM);
			return null;
		}
	}
	
	/**
	 * Resize tooltip
	 * @param realWidth - content width
	 * @param realHeight - content height
	 * @param updateShell - apply size on shell (should be false when calculating hint)
	 */
	static void resizeTooltip(int realWidth, int realHeight, boolean updateShell) {
		DVTTooltipInformationControl tooltipInstance = getCurrentInstance();
		Rectangle computeTrim = tooltipInstance.computeTrim();
		tooltipInstance.computedContentWidth = Math.min(realWidth + computeTrim.width, TOOLTIP_MAX_WIDTH);
		tooltipInstance.computedContentHeight = Math.min(realHeight + computeTrim.height, TOOLTIP_MAX_HEIGHT);
		
		if(updateShell)
			tooltipInstance.getShell().setSize(tooltipInstance.computedContentWidth,tooltipInstance.computedContentHeight);
		
	}
	
	static {
		// If the template cannot be read the template stays empty, so every page built from it is
		// empty.
		String tooltipHTMLSource = "";
		try {
			InputStream fileStream = JarUtils.getFileStream("/resources/tooltip/tooltip.html", DVTTooltipInformationControl.class);
			tooltipHTMLSource = DVTStringUtil.streamToString(fileStream);
			fileStream.close();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		TOOLTIP_HTML_TEMPLATE = tooltipHTMLSource;
		
		/* Font size unit: px on Mac, pt elsewhere */
		UNIT = Util.isMac() ? "px" : "pt";
	}
	
	/**
	 * Gets the instance of the tooltip.
	 * There can be only one tooltip.
	 * @return a DVTTooltipInformationControls
	 */
	public static DVTTooltipInformationControl getCurrentInstance() {
		return currentInstance;
	}

	/**
	 * Handle the tooltip instance exposure.
	 */
	private static synchronized void saveCurrentInstance(DVTTooltipInformationControl instance) {
		currentInstance = instance;
	}

	/**
	 * The information control gets an instance only when the information is needed
	 * (not only with private fields) so it is saved statically
	 */
	private static DVTTooltipInformationControl currentInstance;
    
	/**
	 * Size of the scrollbars, added to the trim when the tooltip is resizable.
	 */
	private Point fgScrollBarSize;
	

	/** DESIGN NOTE: The tooltip input can be either of type String or DVTTooltipContent */
	private Object fTooltipInput;
	/**
	 * A UUID that we associate with every request made to the browser component so that we know where did the result come from
	 */
	private static String browserContentUUID;
	/**
	 * Creates the tooltip control and saves it as the current instance.
	 * 
	 */
	public DVTTooltipInformationControl(Shell parent, String statusFieldText) {
		super(parent, statusFieldText);
		
		// The instance is saved before create(), because createContent and the browser callbacks
		// reach it through getCurrentInstance.
		saveCurrentInstance(this);
		create();
	}
	
	/**
	 * Creates the tooltip control and saves it as the current instance.
	 * 
	 */
	public DVTTooltipInformationControl(Shell parent, ToolBarManager toolBarManager) {
		super(parent, toolBarManager);
		
		saveCurrentInstance(this);
		create();
	}

	/**
	 * Create ControlComposite which wraps:
	 * <ul>
	 *     <li>Text component</li>
	 *     <li>InformationPresenter</li>
	 *     <li>Browser</li>
	 * </ul>
	 * @see AbstractInformationControl#createContent(Composite)
	 */
	@Override
	protected void createContent(Composite parent) {
		//parent tree:
		//- shell 
		//   - container (hidden)
		//  	- tip (visible)
		BrowserProvider.INSTANCE.setParent(parent);
		
		DVTColorUtil.INSTANCE.setBackgroundRecursive(parent.getParent(), JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor"));
		DVTColorUtil.INSTANCE.setForegroundRecursive(parent.getParent(), JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.foregroundColor"));
		// Temporary sliders are created only to measure scrollbar sizes for computeTrim, then
		// disposed.
		Slider sliderV = new Slider(parent, SWT.VERTICAL);
		Slider sliderH = new Slider(parent, SWT.HORIZONTAL);
		int width = sliderV.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		int height = sliderH.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		fgScrollBarSize = new Point(width, height);
		sliderV.dispose();
		sliderH.dispose();
	}

	/**
	 * @see org.eclipse.jface.text.IInformationControlExtension2#setInput(java.lang.Object)
	 */
	@Override
	public void setInput(Object input) {
		// Only String and DVTTooltipContent inputs are accepted; null input fails here on
		// getClass.
		if(!(input instanceof String) && !(input instanceof DVTTooltipContent)){
			DVTLogger.INSTANCE.logError("DVTTooltipInformationControl: Unexpected input " + input.getClass().getCanonicalName());
			return;
		}
		fTooltipInput = input;

		Shell shell = getShell();
		Control[] children = shell.getChildren();
		// The browser is moved into the shell's first composite, which may differ from the one
		// used in createContent.
		if(children != null && children.length > 0) {
			if(children[0] instanceof Composite) {
				BrowserProvider.INSTANCE.setParent((Composite)children[0]);
			}
		}
		// A resizable tooltip is not reloaded here; it keeps the content already shown in the
		// shared browser.
		if(!isResizable()){
			BrowserProvider.INSTANCE.updateContent(input,false);
		}
		if(getToolBarManager()!=null){
			fillToolbar();
			getToolBarManager().update(true);
		}
	}
	
	protected void fillToolbar() {
		// The copy action is added only in test mode.
		if(!TestHelper.isTestMode())
			return;
		ToolBarManager toolBarManager = getToolBarManager();
		if(toolBarManager == null)
			return;
			CopyTooltipToClipboardHelper action = new CopyTooltipToClipboardHelper();
		toolBarManager.add(action);
	}

	/**
	 * Get the HTML page (with applied style and user content)
	 * @param input
	 * @return the HTML page
	 */
	private static String getHTMLPage(Object input){
		String title = (input instanceof DVTTooltipContent) ? DVTTooltipInformationUtils.getInstance().extractTitle((DVTTooltipContent)input) : "";
		String content = (input instanceof DVTTooltipContent) ? DVTTooltipInformationUtils.getInstance().extractContent((DVTTooltipContent)input) : (String)input;
		String temp = TOOLTIP_HTML_TEMPLATE.replace(HTML_TOOLTIP_TITLE_TAG, DVTStringUtil.replaceAll(DVTStringUtil.NEW_LINE, title, "<br>"));
		// The separator is added only when title and content are both non-blank and neither is a
		// bare "<br>"; a bare "<br>" content is dropped entirely.
		String delim = !content.trim().isEmpty() && !title.trim().isEmpty() && !content.equals("<br>")  && !title.equals("<br>")? CommentUtils.getInstance().getHorizontalLine(CommentUtils.useHtml()) : "";
		temp = temp.replace(HTML_TOOLTIP_CONTENT_TAG, content.equals("<br>") ? "" : (delim + content));
		temp = temp.replace(CSS_BACKGROUND_COLOR_TAG, getHexColor(JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor")));
		temp = temp.replace(CSS_FOREGROUND_COLOR_TAG, getHexColor(JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.foregroundColor")));
		temp = temp.replace(CSS_HYPERLINK_COLOR_TAG, getHexColor(JFaceResources.getColorRegistry().get("HYPERLINK_COLOR")));
		// The pre color is the background shifted by 20 per channel, darker on light themes and
		// lighter on dark ones.
		temp = temp.replace(CSS_PRE_COLOR_TAG, getHexColor(alterColor(JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor"))));
		
		if(isMermaidContent.get())
			temp = temp.replace(JS_MERMAID_TAG, MermaidManager.getMermaidJS());
		else
			temp = temp.replace(JS_MERMAID_TAG, "");
		Font font = JFaceResources.getFont(JFaceResources.DIALOG_FONT);
		if(font != null){
			// The dialog font height is clamped to at least 4, so a font of height 2 renders at 4.
			int size = Math.max(TOOLTIP_MIN_FONT_SIZE, font.getFontData()[0].getHeight());
			String familyFont = "'" + font.getFontData()[0].getName() + "'";
			temp = temp.replace(CSS_FONT_SIZE_TAG, size + UNIT);
			temp = temp.replace(CSS_FONT_FAMILY_TAG, familyFont);
		}else{
			temp = temp.replace(CSS_FONT_SIZE_TAG, "");
			temp = temp.replace(CSS_FONT_FAMILY_TAG, "");
		}
		
		return temp;
	}
	
	private boolean isEmptyLink(String link) {
		if(link == null || link.isEmpty() || link.equals("about:blank"))
			return true;
		return false;
	}
	
	private void openPreferencePage(String link) {
		// A hover shell that is not the workbench window is closed before opening the dialog so it
		// does not stay on top.
		Shell parentShell = getShell().getParent().getShell();
		if(!PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().equals(parentShell)) {
			parentShell.close();
		}
		// The page id is the text before the first '?', which isPreferenceDialogLink guarantees is
		// present.
		PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(getShell(), link.substring(0, link.indexOf('?')), null, null);
		  if (preferenceDialog != null) {
			 preferenceDialog.open();
		  }
	}
	private boolean isPreferenceDialogLink(String link) {
		return link.endsWith("?openPreferenceDialog");
	}
	/**
	 * Handle clicking on an hyperlink in the tooltip<br>
	 * The method is supposed to be called only from javascript executing in the browser component
	 * The method also handles clicks on local links that point to files on disk
	 * @param link
	 */
	public void handleClickOnLinkEvent(String link) {
		try{
			getShell().forceFocus();
			if(isEmptyLink(link)) {
				return;
			}
			if(isPreferenceDialogLink(link)) {
				openPreferencePage(link);
				return;
			}
			DVTTooltipContent tooltipContentFromLink = null;
			//check if we clicked on another content link or code link
			Matcher m = CommentConstants.TOOLTIP_LINK_PATTERN.matcher(link);
			IProject project = getTooltipProject();
			// Links matching the tooltip pattern carry an element path whose first segment names
			// the language used to resolve it.
			if(m != null && m.find() && m.groupCount() >= 1){
				String elementPath = m.group(1);
				LanguageKind kind = getNatureFromLink(elementPath);
				if(kind==null){
					DVTLogger.INSTANCE.logError("Invalid tooltip hyperlink: " + link);
					return;
				}
				tooltipContentFromLink = CommentLinkResolverContributor.get(kind).getCommentFromLink(m.group(1), project);
				if(tooltipContentFromLink == null) {
					DVTLogger.INSTANCE.logError("Invalid tooltip hyperlink link: " + link);
					return;
				}
			}
			//No content to load from the link: open it as a file or URL
			if(tooltipContentFromLink==null || (tooltipContentFromLink.getSignature().equals("") && tooltipContentFromLink.getComment().equals(""))){
				
				if(link.startsWith("file://") && !link.contains("#")) {//is a local file
					int index = link.indexOf("file://");
					String filePath = link.substring(index + "file://".length());
					IFile iFile = DVTFileUtils.getInstance().findProjectFile(project, filePath);
					if(iFile != null) {//the file is part of the workspace
						DVTFileUtils.getInstance().openEditor(iFile,0/*the position, don't mind*/,null);
					} else {//some file from the system
						IEditorDescriptor editorDescriptor = IDE.getEditorDescriptor(new File(filePath).getName(), true, true);
						DVTFileUtils.getInstance().openEditor(new File(filePath),0/*the position, don't mind*/,editorDescriptor.getId());
					}
					return;
				} 
				BrowserProvider.INSTANCE.setURL(link);
				return;

			}
			
			BrowserProvider.INSTANCE.updateContent(tooltipContentFromLink,true);
			// The shell is resized after the new content loads, via the async queue.
			Display.getDefault().asyncExec(() -> getShell().setSize(computeSizeHint()));
		}
		catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
	}
	/**
	 * Handle CTRL+click on an hyperlink in the tooltip<br>
	 * The method is supposed to be called only from javascript executing in the browser component
	 * The method does nothing when the tooltip is not in resizable mode
	 * This method only goes to the declaration of the linked element
	 * @param link the link clicked by the user
	 */
	public void handleCtrlClickOnLinkEvent(String link) {
		// Navigation by Ctrl+click is only offered in the resizable tooltip.
		if(!isResizable()) {
			return;
		}
		getShell().forceFocus();
		if(isEmptyLink(link)) {
			return;
		}
		
		Matcher m = CommentConstants.TOOLTIP_LINK_PATTERN.matcher(link);
		
		if(m != null && m.find() && m.groupCount() >= 1){
			String elementPath = m.group(1);
			LanguageKind kind = getNatureFromLink(elementPath);
			if(kind==null)
				return;
			CommentLinkResolverContributor.get(kind).goToDeclarationOfElementFromLink(elementPath, getTooltipProject());
			return;
		}
		
	}
	
	/**
	 * Return the project of tooltip - either the one from tooltip content (if available) or
	 * the last one selected
	 * @return the tooltip project
	 */
	private IProject getTooltipProject() {
		if(fTooltipInput instanceof DVTTooltipContent) {
			IProject project = ((DVTTooltipContent)fTooltipInput).getProject();
			if(project != null)
				return project;
		}

		return DVTPlugin.getSelectionManager().getLastSelectedProject();
	}
	
	public LanguageKind getNatureFromLink(String link) {
		String[] segments = DVTStringUtil.split(RfElementPath.SPLIT_PATTERN, link);
		if(segments.length<1)
			return null;
		return LanguageKind.from(segments[0]);
	}

	/**
	 * Checks whether the tooltip contains any contents.
	 * @return true if there are text contents.
	 */
	public boolean hasContents() {
		if(fTooltipInput instanceof DVTTooltipContent) {
			if(DVTTooltipInformationUtils.getInstance().extractTitle((DVTTooltipContent)fTooltipInput).isEmpty()
		    && DVTTooltipInformationUtils.getInstance().extractContent((DVTTooltipContent)fTooltipInput).isEmpty())
				return false;
			return true;
		}
		else if(fTooltipInput instanceof String){
			return !((String)fTooltipInput).isEmpty();
		}
		return false;
	}

	/**
	 * Calculate the needed trimmings so that the tooltip control can be
	 * resized with a minimal effort.
	 * @return the needed trimmings
	 */
	@Override
	public Rectangle computeTrim() 
	{
		if(getShell().isDisposed())
			return new Rectangle(0, 0, 0, 0);
		
		Rectangle trim = super.computeTrim();
		
		// Scrollbar room is added only when resizable; on right-to-left shells the trim also
		// shifts left by the scrollbar width.
		if (isResizable()) {
			boolean RTL= (getShell().getStyle() & SWT.RIGHT_TO_LEFT) != 0;
			
			if (RTL)
				trim.x-= fgScrollBarSize.x;
			
			trim.width+= fgScrollBarSize.x;
			trim.height+= fgScrollBarSize.y;
		}
		
		return trim;
	}
	
	/**
	 * Calculate the content size, waiting briefly for the browser to load.
	 * @return the computed content size or the minimum size if loading did not complete
	 */
	@Override
	public Point computeSizeHint() {
		Shell shell = getShell();
		Display display = shell.getDisplay();
		// Pumps the display loop for up to 200 ms so the browser can finish loading; this blocks
		// the caller on the UI thread meanwhile.
		long timeout = System.currentTimeMillis() + TOOLTIP_BROWSER_DELAY;
		while(!browserLoadCompleted.get() && System.currentTimeMillis() < timeout
				&& !shell.isDisposed() && !display.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// If loading did not finish in time the minimum size is returned instead of a stale size.
		if(!browserLoadCompleted.get()) {
			return new Point(TOOLTIP_MIN_WIDTH, TOOLTIP_MIN_HEIGHT);
		}
		return new Point(computedContentWidth, computedContentHeight);
	}
	
	/** 
	 * Set size so that the tooltip has no flickering effect.
	 */
	@Override
	public void setSize(int width, int height) {
		// Redraw is suspended while the shell and browser are resized, and always restored in
		// finally even if the resize fails.
		BrowserProvider.INSTANCE.setRedraw(false);
		try {
			super.setSize(width, height);
			
		} finally {
			BrowserProvider.INSTANCE.setSize(width, height);
			BrowserProvider.INSTANCE.setRedraw(true);
		}
	}
	
	/**
	 * Handle the disposing of the control.
	 */
	@Override
	protected void handleDispose() {
		// The browser is detached before the superclass disposes the shell.
		BrowserProvider.INSTANCE.resetParent();
		super.handleDispose();
	}
	
	/**
	 * Transform SWT Color to a hex color representation (ex: #FFFFFF)
	 * @param color - color to be converted
	 * @return the hex representation
	 */
	private static String getHexColor(Color color){
		if(color==null)
			return "#FFFFFF";
		
		// Each channel is two uppercase hex digits, for example RGB 255,128,0 gives #FF8000.
		String hexColor = "#" + String.format("%02X", color.getRed()) + String.format("%02X", color.getGreen()) + String.format("%02X", color.getBlue());
		
		return hexColor;
	}
	/**
	 * Darken a light color or lighten a dark color
	 * @param color - input color
	 * @return the altered color
	 */
	private static Color alterColor(Color color){
		if(color==null)
			return null;
		// Colors with perceived brightness above 127.5, half of 255, count as light.
		boolean isLightColor = calculateHSP(color.getRed(), color.getGreen(), color.getBlue()) > 127.5;
		if(isLightColor)
			return new Color(color.getDevice(), Math.max(0, color.getRed() - 20), Math.max(0, color.getGreen() - 20), Math.max(0, color.getBlue() - 20));
		return new Color(color.getDevice(), Math.min(255, color.getRed() + 20), Math.min(255, color.getGreen() + 20), Math.min(255, color.getBlue() + 20));
	}
	
	/**
	 * Compute the perceived brightness of a color
	 * @param R - red amount
	 * @param G - green amount
	 * @param B - blue amount
	 * @return the perceived brightness
	 */
	private static double calculateHSP(int R, int G, int B){
		// Weighted root of squared channels; white gives 255 and black 0, for example pure green
		// 0,255,0 gives about 195.
		double hsp = Math.sqrt(
		        0.299 * (R * R) +
		        0.587 * (G * G) +
		        0.114 * (B * B)
		    );
		return hsp;
	}

	/**
	 * Update the displayed tooltip
	 * @param updatedTooltip - the updated tooltip content
	 */
	public static void updateCurrentTooltip(DVTTooltipContent updatedTooltip){
		DVTTooltipInformationControl currentInstance = getCurrentInstance();
		if(currentInstance==null || currentInstance.getShell()==null || currentInstance.getShell().isDisposed())
			return;
		//only update the tooltip if it still has the same content
		if(updatedTooltip!=currentInstance.getInput())
			return;
		// The reload runs on the UI thread because the browser may only be touched there.
		Display.getDefault().asyncExec(() -> {
			BrowserProvider.INSTANCE.updateContent(updatedTooltip, true);
		});
	}
	
	public DVTTooltipContent getInput() {
		if(fTooltipInput instanceof DVTTooltipContent) {
			return (DVTTooltipContent)fTooltipInput;
		}
		return null;
	}

}
