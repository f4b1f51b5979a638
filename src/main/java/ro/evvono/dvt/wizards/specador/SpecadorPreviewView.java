/*
 * Hosts an SWT browser that shows a live documentation preview for the element held by
 * SpecadorPreviewListener, and lets the page's JavaScript call back into Java through a function
 * named DVTBridge. BrowserHook turns those calls into jobs that ask the AI host contributor to
 * generate, brush up, improve or save descriptions. The contributor's output comes back through
 * startStream, streamChunk and endStream, which post messages into the page and keep the
 * accumulated text for each session. Two static futures, shared by the hook and the view, pace the
 * generation loop: specadorFuture holds it until the current description is released, and
 * maxSessionsFuture holds it while three sessions are open. A part listener tracks visibility and
 * refreshes the preview when the view is shown again.
 */
package ro.evvono.dvt.wizards.specador;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.dvt.utils.Utils;

public class SpecadorPreviewView extends ViewPart {

	public static final String ID = "ro.evvono.dvt.wizards.htmldoc.SpecadorPreviewBrowser"; //$NON-NLS-1$
	private static final String WELCOME_MESSAGE_PAGE;
	/**
	 * Milliseconds that getHTMLContent keeps pumping UI events while waiting for the page to
	 * finish loading.
	 */
	private static final int BROWSER_LOADING_TIMEOUT = 5000;
	private static final Gson JSON_SERIALIZER = new GsonBuilder().disableHtmlEscaping().create();
	
	static {
		String welcomeMessagePage = "";

		try (InputStream stream = JarUtils.getFileStream("welcome.html", SpecadorPreviewView.class)) {
			welcomeMessagePage = DVTStringUtil.streamToString(stream);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Assigned in finally so the static final field is definitely assigned even when the
			// resource cannot be read; in that case the error is logged and the welcome page is
			// empty.
			WELCOME_MESSAGE_PAGE = welcomeMessagePage;
		}
	}

	/**
	 * Registered on the active page by the constructor, so it receives events for every part on
	 * that page.
	 */
	private class ViewPartListener implements IPartListener2 {

		@Override
		public void partVisible(IWorkbenchPartReference ref) {
			handleViewEvent(ref, true);
		}

		@Override
		public void partHidden(IWorkbenchPartReference ref) {
			handleViewEvent(ref, false);
		}

		private void handleViewEvent(IWorkbenchPartReference ref, boolean visible) {
			// Events for other parts are ignored; getPart(false) avoids restoring a part just to
			// compare it.
			if (ref.getPart(false) != SpecadorPreviewView.this) {
				return;
			}

			setVisible(visible);

			if (visible) {

				// The first visible event only marks the view as initialised, because
				// createPartControl has already loaded the welcome page; later ones schedule
				// refresh on the UI thread.
				if (initialised.get()) {
					Display.getDefault().asyncExec(SpecadorPreviewView.this::refresh);
				} else {
					initialised.set(true);
				}
			}
		}
	}
	/**
	 * Backs the DVTBridge JavaScript function: the first argument is a command name and the second
	 * usually carries that command's data.
	 */
	static class BrowserHook extends BrowserFunction {
		private static final String AI_ASSISTANT_PARSE_COMMAND = "parse";
		private static final String AI_ASSISTANT_IMPROVE_COMMAND = "improve";
		private static final String AI_ASSISTANT_GENERATE_COMMAND = "generate";
		private static final String AI_ASSISTANT_ACCEPT_COMMAND = "accept";
		private static final String AI_ASSISTANT_STOP_COMMAND = "stop";
		private static final String AI_ASSISTANT_FREE_SESSION_SLOT = "freeSessionSlot";
		private Job aiGeneratorJob;
		/**
		 * Maps a session id to the text accumulated so far and the length it had when it was last
		 * rendered to HTML; a concurrent map because generation jobs read its size while the
		 * stream methods add and remove entries.
		 */
		private Map<Long, DVTPair<String, Integer>> sessionPool = new ConcurrentHashMap<>();
		
		public BrowserHook(Browser browser) {
			super(browser, "DVTBridge"); //$NON-NLS-1$
		}
		
		public void addToSessionPool(long sessionId, String entireMessage, int lastUpdate) {
			sessionPool.put(sessionId, new DVTPair<>(entireMessage, lastUpdate));
		}
		
		public DVTPair<String, Integer> getSession(long sessionId) {
			return sessionPool.get(sessionId);
		}
		
		public void deleteFromSessionPool(long sessionId) {
			sessionPool.remove(sessionId);
		}
		
		public int getSessionPoolCount() {
			return sessionPool.size();
		}

		@Override
		public Object function(final Object[] arguments) {
			IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();

			if (aiHostContributor == null) {
				return super.function(arguments);
			}
			
			if (!(arguments[0] instanceof String)) {
				return super.function(arguments);
			}

			String command = (String) arguments[0];
			
			switch (command) {
				case AI_ASSISTANT_PARSE_COMMAND:
					return handleParseCommand(arguments);
				case AI_ASSISTANT_GENERATE_COMMAND:
					handleGenerateCommand(arguments, aiHostContributor);
					break;
				case AI_ASSISTANT_IMPROVE_COMMAND:
					handleImproveCommand(arguments, aiHostContributor);
					break;
				case AI_ASSISTANT_ACCEPT_COMMAND:
					handleAcceptCommand(arguments, aiHostContributor);
					break;
				case AI_ASSISTANT_STOP_COMMAND:
					handleStopCommand(arguments, aiHostContributor);
					break;
				case AI_ASSISTANT_FREE_SESSION_SLOT:
					handleFreeSessionSlot();
					break;
			}
			
			return super.function(arguments);
		}
		
		/**
		 * arguments[1] is an array of [kindAndName, existingComment] pairs, handled one at a time
		 * in a background job. Each item waits for a free session slot, then for its own
		 * description to be released, before the next item starts.
		 */
		private void handleGenerateCommand(Object[] arguments, IAIHostContributor aiHostContributor) {
			aiGeneratorJob = new Job("Generate Description for Specador Live Preview Job") {

				protected IStatus run(IProgressMonitor monitor) {
					try {
						for (Object messageObject : (Object[]) arguments[1]) {
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							
							IRfNamedElement namedElement = SpecadorPreviewListener.INSTANCE.getElement();
							
							if (namedElement == null) {
								continue;
							}
							
							Object[] messageArray = (Object[]) messageObject;
							String message = (String) messageArray[0];
							// Splits on the first space only: "function foo bar" gives kind
							// "function" and name "foo bar", while "module" alone gives kind
							// "module" and falls back to the element's own name.
							String[] messageParts = message.split(" ", 2);
							String elementKind = messageParts.length > 0 ? messageParts[0] : "";
							String elementName = messageParts.length > 1 ? messageParts[1] : namedElement.getName();
							String existingComment = messageArray[1] == null ? "" : (String) messageArray[1];
							String fileName = namedElement.getDeclaration().getFileAdapter().getName();
							// Fresh futures for each item; they are static, so startStream,
							// endStream and the stop and free-slot handlers see the same
							// instances.
							specadorFuture = new CompletableFuture<>();
							maxSessionsFuture = new CompletableFuture<>();
							
							// With three sessions open this blocks until endStream drops the count
							// below three and completes maxSessionsFuture.
							if (getSessionPoolCount() >= MAX_SESSIONS_POOL_SIZE) {
								maxSessionsFuture.get();
							}
							
							if (existingComment.isEmpty()) {
								aiHostContributor.generateSpecadorLivePreviewDescription(elementKind, elementName, fileName);
							} else {
								aiHostContributor.brushUpSpecadorLivePreviewDescription(elementKind, elementName, fileName, existingComment);
							}
							
							// Released when the page sends freeSessionSlot or stop; cancellation
							// is only checked between items, so a cancelled job must first be
							// woken here.
							specadorFuture.get();
						}
					} catch (InterruptedException | ExecutionException e) {
						DVTLogger.INSTANCE.logError(e);
					}

					return Status.OK_STATUS;
				}
			};

			aiGeneratorJob.schedule();
		}
		/**
		 * Runs in a job so saving happens off the UI thread; the model's formatting is switched to
		 * markdown before the messages are handed to the contributor.
		 */
		private void handleAcceptCommand(Object[] arguments, IAIHostContributor aiHostContributor) {
			Job saveDescriptionJob = new Job("Save Descriptions for Specador Live Preview Job") {
				protected IStatus run(IProgressMonitor monitor) {
					Object[] messages = (Object[]) arguments[1];
					SpecadorPreviewListener.INSTANCE.getModel().setDocFormattingType(CommentFormat.MARKDOWN);
					aiHostContributor.saveSpecadorLivePreviewDescriptions(SpecadorPreviewListener.INSTANCE.getElement(), messages, SpecadorPreviewListener.INSTANCE.getModel());

					return Status.OK_STATUS;
				}
			};

			saveDescriptionJob.schedule();
		}
		
		private void handleStopCommand(Object[] arguments, IAIHostContributor aiHostContributor) {
			for (Object sessionItem : (Object[]) arguments[1]) {
				// SWT hands JavaScript numbers to Java as Double, so each session id is converted
				// with longValue.
				Double session = (Double) sessionItem;
				aiHostContributor.stopSpecadorLivePreviewDescription(session.longValue());
			}
			
			// Completing specadorFuture wakes a job blocked on it; the cancel then makes its next
			// loop iteration return CANCEL_STATUS.
			if (aiGeneratorJob != null) {
				specadorFuture.complete(null);
				aiGeneratorJob.cancel();
			}
		}
		
		/**
		 * Runs synchronously so the rendered HTML is returned straight to the calling script; a
		 * non-string argument yields an empty string.
		 */
		private String handleParseCommand(Object[] arguments) {
			if (arguments[1] instanceof String) {
				return parseMarkdown((String) arguments[1]);
			}
			
			return "";
		}
		
		/**
		 * Does nothing unless both the prompt at [1] and the description at [2] are strings; the
		 * job cancels itself when no element is selected.
		 */
		private void handleImproveCommand(Object[] arguments, IAIHostContributor aiHostContributor) {
			if (arguments[1] instanceof String && arguments[2] instanceof String) {
				String userPrompt = (String) arguments[1];
				String userDescription = (String) arguments[2];
				
				Job generateDescriptionJob = new Job("Generate Description for Specador Live Preview Job") {

					protected IStatus run(IProgressMonitor monitor) {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						
						IRfNamedElement namedElement = SpecadorPreviewListener.INSTANCE.getElement();
						
						if (namedElement == null) {
							return Status.CANCEL_STATUS;
						}
						
						String fileName = namedElement.getDeclaration().getFileAdapter().getName();
						aiHostContributor.improveSpecadorLivePreviewDescription(fileName, userPrompt, userDescription);
						
						return Status.OK_STATUS;
					}
				};
				
				generateDescriptionJob.schedule();
			}
		}
		
		/**
		 * The page signals that the current description is done, which lets the generation loop
		 * move to its next item.
		 */
		private void handleFreeSessionSlot() {
			specadorFuture.complete(null);
		}
		
		@Override
		public void dispose() {
			IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
			
			if (aiHostContributor != null) {
				
				for (long session : sessionPool.keySet()) {
					aiHostContributor.stopSpecadorLivePreviewDescription(session);
				}
			}
			
			if (aiGeneratorJob != null) {
				aiGeneratorJob.cancel();
				specadorFuture.complete(null);
			}
			
			super.dispose();
		}
	}
	
	/**
	 * Renders text as markdown in the context of the current element; the key of the formatter's
	 * result pair is what is sent to the page as html.
	 */
	private static String parseMarkdown(String content) {
		IRfNamedElement element = SpecadorPreviewListener.INSTANCE.getElement();
		return CommentFormatter.INSTANCE.format(content, CommentFormat.MARKDOWN, element, null).getKey();
	}
	
	private static CompletableFuture<Void> specadorFuture;
	private static CompletableFuture<Void> maxSessionsFuture;
	/**
	 * Minimum number of new characters in a session before streamChunk renders the whole
	 * accumulated text again.
	 */
	private static final int STREAM_MAX_CHUNK_SIZE = 128;
	private static final int MAX_SESSIONS_POOL_SIZE = 3;
	/**
	 * Empty by default; set only through the test accessors below.
	 */
	private static String testsNewPreferencesFilePath = "";

	public Browser getBrowser() {
		return browser;
	}
	
	static CompletableFuture<Void> getSpecadorFuture() {
		return specadorFuture;
	}
	
	static void setSpecadorFuture(CompletableFuture<Void> future) {
		specadorFuture = future;
	}
	
	static CompletableFuture<Void> getMaxSessionsFuture() {
		return maxSessionsFuture;
	}
	
	static void setMaxSessionsFuture(CompletableFuture<Void> future) {
		maxSessionsFuture = future;
	}

	/**
	 * Needs an active workbench window and page when the view is instantiated.
	 */
	public SpecadorPreviewView() {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		activePage.addPartListener(new ViewPartListener());
	}
	
	/**
	 * Only the dark theme changes the page: it adds the vscode-dark class and sets the foreground
	 * and background CSS variables from the listener's colours. Called after every completed page
	 * load.
	 */
	public void applyTheme() {
		if (DVTThemeUtils.isDarkUI()) {
			String foregroundColor = SpecadorPreviewListener.INSTANCE.getForegroundColor();
			String backgroundColor = SpecadorPreviewListener.INSTANCE.getBackgroundColor();
			getBrowser().execute(
					new StringBuilder("document.documentElement.classList.add('vscode-dark');")
					.append("document.documentElement.style.setProperty('--vscode-editor-foreground', '")
					.append(foregroundColor)
					.append("');")
					.append("document.documentElement.style.setProperty('--vscode-editor-background', '")
					.append(backgroundColor)
					.append("');")
					.toString()
					);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		FillLayout gridLayout = new FillLayout();
		parent.setLayout(gridLayout);

		try {
			browser = new Browser(parent, SWT.NONE);
			browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			hook = new BrowserHook(browser);
			browser.setText(WELCOME_MESSAGE_PAGE);
			browser.addProgressListener(new ProgressListener() {

				@Override
				public void completed(ProgressEvent event) {
					// Every completed load marks the page as loaded and reapplies the theme, since
					// a new document drops the injected class and variables.
					pageLoaded.set(true);
					applyTheme();
				}

				@Override
				public void changed(ProgressEvent event) {
					// ignore
				}

			});
		} catch (SWTError e) {
			DVTLogger.INSTANCE.logError(new Exception(e));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		createToolBar();
	}

	/**
	 * Uses the last selected project when it is accessible and has the DVT nature; otherwise asks
	 * the user to pick one, and stops if there are no projects or the dialog is cancelled.
	 */
	static class EditPreferencesAction extends Action {
		public EditPreferencesAction() {
			super("Set Preferences");
			setToolTipText("Set Preview Preferences");
			setImageDescriptor(DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES);
		}


		@Override
		public void run() {
			try {
				IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();

				if (project == null || !project.isAccessible() || !Utils.hasDvtNature(project)) {
					IProject[] projects = DVTUtilsCommon.getProjects();

					if (projects.length == 0) {
						return;
					}

					project = ProjectSelectionDialog.selectProject();

					if (project == null) {
						return;
					}
				}
				startWizard(project);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		private void startWizard(IProject finalProject) {
			SpecadorPreviewPreferenceWizard wizard = new SpecadorPreviewPreferenceWizard(finalProject);
			// The wizard is not opened when its model ends up without a project.
			if (wizard.getModel().getProject() == null) {
				return;
			}
			wizard.init(PlatformUI.getWorkbench(), null);
			WizardDialog dialog = new WizardDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard) {

				@Override
				protected void configureShell(Shell newShell) {
					super.configureShell(newShell);
					newShell.setText("Set Preview Preferences");
				}
			};
			dialog.open();

		}
	}

	public void createToolBar() {
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();

		// Clearing first keeps repeated calls from adding duplicate buttons.
		toolBarManager.removeAll();
		toolBarManager.add(new EditPreferencesAction());

		toolBarManager.update(true);
	}

	/**
	 * Does nothing while the view is hidden, the browser is missing or disposed, or no element is
	 * selected. Otherwise it resets pageLoaded and schedules a SpecadorJob for the current model
	 * and element.
	 */
	public void refresh() {
		if (!getVisible() || browser == null || browser.isDisposed()) {
			return;
		}

		pageLoaded.set(false);
		IRfNamedElement element = SpecadorPreviewListener.INSTANCE.getElement();

		if (element == null) {
			return;
		}

		SpecadorModel model = SpecadorPreviewListener.INSTANCE.getModel();

		SpecadorJob genJob = new SpecadorJob(model, element);
		genJob.setProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME, model.getProject().getName());
		// The project is the scheduling rule, so this job never runs at the same time as other
		// jobs holding that project's rule; setUser(false) keeps it a background job.
		genJob.setRule(model.getProject());
		genJob.setUser(false);
		genJob.schedule();
	}

	private AtomicBoolean visible = new AtomicBoolean();
	private AtomicBoolean initialised = new AtomicBoolean();
	private AtomicBoolean pageLoaded = new AtomicBoolean();
	private Browser browser;
	private BrowserHook hook;

	/**
	 * Runs on the UI thread and pumps events until the page reports loaded, 5000 ms pass, or the
	 * shell or display is disposed. It then returns the browser text whether or not loading
	 * finished.
	 */
	public String getHTMLContent() {
		StringBuilder result = new StringBuilder();
		Display.getDefault().syncExec(() -> {
			long timeout = System.currentTimeMillis() + BROWSER_LOADING_TIMEOUT;
			Display display = browser.getShell().getDisplay();

			while (!pageLoaded.get() && System.currentTimeMillis() < timeout &&
					!browser.getShell().isDisposed() && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

			result.append(browser.getText());
		});
		return result.toString();
	}

	public boolean getVisible() {
		return visible.get();
	}

	public void openURL(String url) {
		// Resetting the flag makes getHTMLContent wait for the new page rather than the previous
		// one.
		pageLoaded.set(false);
		if (browser != null) {
			browser.setUrl(url);
		}
	}
	
	/**
	 * The page is told to treat the stream as markdown when the tooltip markup preference is auto
	 * or markdown. With three sessions open this call waits on specadorFuture, then registers the
	 * session with empty text and a zero render mark before posting stream_start.
	 */
	public void startStream(long sessionId) {
		String toolTipFormatterPreference = PrefConst.getTooltipMarkupLanguage();
		boolean isMarkdown = CommentFormat.AUTO.getPreferenceName().equals(toolTipFormatterPreference) || CommentFormat.MARKDOWN.getPreferenceName().equals(toolTipFormatterPreference); 
		String script = String.format("window.postMessage({sessionId: %d, type: 'stream_start', isMarkdown: %s}, '*');", sessionId, JSON_SERIALIZER.toJson(isMarkdown));
		
		if (hook.getSessionPoolCount() >= MAX_SESSIONS_POOL_SIZE) {
			try {
				getSpecadorFuture().get();
			} catch (InterruptedException | ExecutionException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		hook.addToSessionPool(sessionId, "", 0);
		Display.getDefault().syncExec(() -> browser.execute(script));
	}
	
	/**
	 * The session must already exist from startStream. Each chunk is appended and sent raw, and
	 * the whole text is rendered again only after more than 128 new characters. Example: mark 0
	 * and text 130 long gives 130 - 0 > 128, so it renders and the mark becomes 130; at length 200
	 * the gap is 70 and html stays empty.
	 */
	public void streamChunk(String content, long sessionId) {
		DVTPair<String, Integer> sessionPair = hook.getSession(sessionId);
		sessionPair.setKey(sessionPair.getKey() + content);
		String markdown = "";
		
		if (sessionPair.getKey().length() - sessionPair.getValue() > STREAM_MAX_CHUNK_SIZE) {
			markdown = JSON_SERIALIZER.toJson(parseMarkdown(sessionPair.getKey()));
			sessionPair.setValue(sessionPair.getKey().length());
		}
		
		// A blank markdown value is serialised to an empty JSON string; otherwise markdown already
		// holds a JSON string literal.
		String script = String.format("window.postMessage({sessionId: %d, type: 'stream', content: %s, html: %s}, '*');", sessionId , JSON_SERIALIZER.toJson(content), markdown.isBlank() ? JSON_SERIALIZER.toJson(markdown) : markdown);
		Display.getDefault().syncExec(() -> browser.execute(script));
	}
	
	public void endStream(long sessionId) {
		// Sends the full text together with its final rendering, then drops the session so its
		// slot counts as free.
		String script = String.format("window.postMessage({sessionId: %d, type: 'stream_end', entireMessage: %s, html: %s}, '*');", sessionId , JSON_SERIALIZER.toJson(hook.getSession(sessionId).getKey()), JSON_SERIALIZER.toJson(parseMarkdown(hook.getSession(sessionId).getKey())));
		Display.getDefault().syncExec(() -> browser.execute(script));
		hook.deleteFromSessionPool(sessionId);
		
		// Releases a generation job that is waiting for a slot, once fewer than three sessions
		// remain open.
		if (hook.getSessionPoolCount() < MAX_SESSIONS_POOL_SIZE && getMaxSessionsFuture() != null) {
			getMaxSessionsFuture().complete(null);
		}
	}

	private void setVisible(boolean value) {
		visible.set(value);
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void dispose() {
		// The hook is disposed before the browser so open sessions are stopped while the bridge
		// still exists; afterwards the listener forgets its location and stops receiving build
		// events.
		if (browser != null) {
			hook.dispose();
			browser.dispose();
		}

		SpecadorPreviewListener.INSTANCE.clearLocation();
		BuildEventManager.getInstance().unregisterListener(SpecadorPreviewListener.INSTANCE);
		super.dispose();
	}
	
	/**
	 * TESTS ONLY
	 */
	public static void setTestNewPreferencesFilePath(String path) {
	    SpecadorPreviewView.testsNewPreferencesFilePath = path;
	}
	
	/**
	 * TESTS ONLY
	 */
	public static String getTestNewPreferencesFilePath() {
	    return testsNewPreferencesFilePath;
	}
}
