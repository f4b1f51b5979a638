/*
 * Builds a notification strip that offers to turn automatic build on. It has a link that reports
 * unbuilt changed files and runs the workbench Build Project command, plus an optional
 * don't-show-again link. Callers configure it through chained setters (turn-on text,
 * don't-show-again, per-href actions) before its contents are created. Clicks on anchors in the
 * turn-on and don't-show-again links look up a Runnable by the anchor's href in a shared map.
 * updateUnbuildChangesLink caches the last file count and rewrites the changes link through
 * Utils.safeRunAsynchInUIThread.
 */
package ro.evvono.dvt.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;

public class AutomaticBuildDVTNotification extends DVTNotification {
	
	/**
	 * Href used by every anchor that updateUnbuildChangesLink writes; only clicks on this href
	 * start a build.
	 */
	public static final String UNBUILT_CHANGES_ID = "UnbuiltChanges";
	public static final String PERFORM_FULL_ELABORATION_ID = "PerformFullElaboration";
	
	/**
	 * Maps an anchor href to the action run when it is clicked; setListener replaces any earlier
	 * action for the same href.
	 */
	private Map<String, Runnable> listeners = new HashMap<>();
	private String turnNotificationsOnText;
	/**
	 * Initial text of the changes link; it is empty, so nothing shows until
	 * updateUnbuildChangesLink supplies a text.
	 */
	private String changesText = "";
	private String doNotShowAgainText;
	private Composite notificationComposite;
	private Link changesLink;
	/**
	 * Last count given to updateUnbuildChangesLink; it starts at 0, so a first update with 0 does
	 * nothing.
	 */
	private int nofChangedFiles;
	
	

	public AutomaticBuildDVTNotification(IDVTNotificationsHost notificationsHost, int width, String currBuildUid) {
		super(notificationsHost, width, currBuildUid);
	}
	
	@Override
	protected void createNotificationContents(Composite parent) {
		// The turn-on text must be set beforehand, otherwise no content is created and the changes
		// link stays null.
		if (turnNotificationsOnText == null) {
			return;
		}
		
		// Two columns: the inner composite holding the turn-on and changes links, then the
		// don't-show-again link, if enabled.
		notificationComposite = new Composite(parent, SWT.FILL);
		GridLayout gl = new GridLayout(2, false);
		notificationComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		notificationComposite.setLayout(gl);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		
		Composite innerComposite = new Composite(notificationComposite, SWT.LEFT);
		GridLayout innerLayout = new GridLayout(2, false);
		innerLayout.horizontalSpacing = 10;
		innerLayout.verticalSpacing = 0;
		innerLayout.marginHeight = 0;
		innerLayout.marginWidth = 0;
		innerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		innerComposite.setLayout(innerLayout);
		
		// The turn-on link and the changes link fill the two columns of the inner composite, left
		// and right.
		addTurnOnLink(innerComposite);
		
		addChangesLink(innerComposite);

		if (doNotShowAgainText != null) {
			addDoNotShowAgainLink(notificationComposite);
		}
		
		// Must follow addChangesLink, which creates changesLink; before that the method adds no
		// listener.
		addUnbuildChangesLinkListener();
	}
	
	private void addTurnOnLink(Composite innerComposite) {
		Link turnOnLink = new Link(innerComposite, SWT.WRAP);
		turnOnLink.setText(turnNotificationsOnText);
		DVTUiUtils.setPlatformLinkColor(turnOnLink);
		DVTColorUtil.INSTANCE.setForeground(turnOnLink, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor"), true);
		GridData turnOnLinkData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		turnOnLink.setLayoutData(turnOnLinkData);
		turnOnLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// e.text carries the href of the clicked anchor, so each anchor in the turn-on
				// text selects its own action registered through setListener.
				Runnable r = listeners.get(e.text);
				if (r != null) {
					r.run();
				}
				
				// Only the turnAutomaticBuildOn href closes the notification, after its action has
				// run; other hrefs leave it open.
				if (e.text.equals("turnAutomaticBuildOn")) {
					destroy();
				}
			}
		});
	}
	
	private void addChangesLink(Composite innerComposite) {
		// Kept in a field so updateUnbuildChangesLink can replace its text later.
		changesLink = new Link(innerComposite, SWT.FILL);
		changesLink.setText(changesText);
		DVTUiUtils.setPlatformLinkColor(changesLink);
		DVTColorUtil.INSTANCE.setForeground(changesLink, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor"), true);
		GridData buildRecentChagesLinkData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		changesLink.setLayoutData(buildRecentChagesLinkData);
	}
	
	private void addDoNotShowAgainLink(Composite notificationComposite) {
		Link doNotShowAgainLink = new Link(notificationComposite, SWT.WRAP);
		doNotShowAgainLink.setText(doNotShowAgainText);
		DVTUiUtils.setPlatformLinkColor(doNotShowAgainLink);
		DVTColorUtil.INSTANCE.setForeground(doNotShowAgainLink, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor"), true);
		GridData doNotShowAgainLinkData = new GridData(SWT.END, SWT.CENTER, true, false);
		doNotShowAgainLink.setLayoutData(doNotShowAgainLinkData);
		doNotShowAgainLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Runnable r = listeners.get(e.text);
				if (r != null) {
					r.run();
				}
				
				// The doNotShowAgain action saves the preference and shows the info dialog before
				// the notification is destroyed.
				if (e.text.equals("doNotShowAgain")) {
					destroy();
				}
			}
		});
	}
	
	/**
	 * Adds the click handler that runs the Build Project command in the active workbench window;
	 * does nothing if the changes link was never created.
	 */
	protected void addUnbuildChangesLinkListener() {
		if (changesLink == null) {
			return;
		}
		
		changesLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!e.text.equals(UNBUILT_CHANGES_ID)) {
					return;
				}
				
				try {
					// A missing window, service or command skips the build without an error.
					IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
					if (activeWorkbenchWindow == null) {
						return;
					}
					
					IHandlerService handlerService = activeWorkbenchWindow.getService(IHandlerService.class);
					if (handlerService == null) {
						return;
					}
					
					ICommandService commandService = activeWorkbenchWindow.getService(ICommandService.class);
					if (commandService == null) {
						return;
					}
					
					ParameterizedCommand buildProjectCommand = ParameterizedCommand
							.generateCommand(commandService.getCommand(IWorkbenchCommandConstants.PROJECT_BUILD_PROJECT), null);
					if (buildProjectCommand == null) {
						return;
					}
					
					// Runs with no triggering event; command failures are logged, not propagated.
					handlerService.executeCommand(buildProjectCommand, null);
					
				} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e1) {
					DVTLogger.INSTANCE.logError(e1);
				}
			}
		});
		
	}
	
	/**
	 * Example: 3 gives "Build 3 changed" plus DVTStringUtil's form of "file", 51 gives the
	 * full-build text, 0 clears the link and -1 offers a first build.
	 */
	public void updateUnbuildChangesLink(int nofChangedFiles) {
		// The count is stored on the calling thread before the UI update is queued, so repeated
		// calls with the same count queue nothing.
		if (this.nofChangedFiles == nofChangedFiles) {
			return;
		}
		
		this.nofChangedFiles = nofChangedFiles;
		
		Utils.safeRunAsynchInUIThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The link exists only once contents were created with turn-on text; otherwise the
				// update is dropped, yet the count stays recorded.
				if (changesLink == null) {
					return;
				}
				
				// -1 means the project has no previous build
				if (nofChangedFiles == -1) {
					changesLink.setText("<a href=\"" + UNBUILT_CHANGES_ID + "\"> The project was never built. Build it now? </a>");
					// notificationComposite is set whenever changesLink is, so relayout is safe to
					// reach here and resizes the strip to the new text.
					layout();
					return;
				}
				
				if (nofChangedFiles == 0) {
					
					// With no changes, the link is cleared instead of offering an empty build.
					changesLink.setText("");
					layout();
					return;
				}
				
				String unbuiltChangesText = "";
				
				// The bound is strict: 50 still lists "Build 50 changed files", while 51 switches
				// to the full-build text.
				if (nofChangedFiles > 50) {
					unbuiltChangesText = "<a href=\"" + UNBUILT_CHANGES_ID + "\">Full build (more than 50 files changed)</a>";
				} else {
					unbuiltChangesText = "<a href=\"" + UNBUILT_CHANGES_ID + "\">Build " + nofChangedFiles + " changed "
							+ DVTStringUtil.getGrammarFormOf("file", nofChangedFiles) + "</a>";
				}
				
				changesLink.setText(unbuiltChangesText);
				layout();
			}
		});
	}
	
	/**
	 * The text may hold several anchors; each href picks an action from setListener, and
	 * turnAutomaticBuildOn also destroys the notification.
	 */
	public AutomaticBuildDVTNotification setTurnOnText(String turnNotificationsOnText) {
		this.turnNotificationsOnText = turnNotificationsOnText;
		return this;
	}
	
	/**
	 * Registers an action that turns off the show.automatic.build.notifications preference and
	 * shows a preference info dialog; the link appears only if this runs before contents are
	 * created.
	 */
	public AutomaticBuildDVTNotification enableDoNotShowAgainLink() {
		this.doNotShowAgainText = "<a href=\"doNotShowAgain\">Don't show again</a>";
		setListener("doNotShowAgain", () -> {
			DVTPlugin.getDefault().getPreferenceStore().setValue("show.automatic.build.notifications", false);
			DVTPreferencePageInfoDialog.show(new DVTPreferencePageInfoDialog());
		});
		return this;
	}
	
	private void layout() {
		notificationComposite.layout();
	}
	
	/**
	 * Actions are looked up by href at click time, so one registered after the links are built
	 * still takes effect.
	 */
	public AutomaticBuildDVTNotification setListener(String id, Runnable r) {
		this.listeners.put(id, r);
		return this;
	}

}
