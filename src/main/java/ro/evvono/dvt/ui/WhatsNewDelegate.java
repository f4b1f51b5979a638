/*
 * Asks the user for permission to go online, then opens a resizable dialog with one tab of online
 * release notes per language perspective. Each tab holds a link to its start page, a back button
 * and an embedded browser. The browser's location listener allows only pages on the documentation
 * site. Any such navigation not started by the code is vetoed and first probed from a background
 * thread with a ten-second limit. The page is then loaded on the UI thread with a marker so the
 * listener lets it through. The tab whose perspective id matches the active perspective is
 * preselected.
 */
package ro.evvono.dvt.ui;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class WhatsNewDelegate extends AbstractHandler{
	
	static class WhatsNewDialog extends Dialog {
		
		static class WhatNewTabItemWrapper {
			
			/**
			 * Used as a substring test on every location, so any URL containing this text counts
			 * as part of the documentation site; it also appears in the failure text.
			 */
			private static final String DVT_ECLIPSE_SITE = "dvt-docs.example";
			private static final String BACK_MSG = "Back to What's New page";
			private static final String NETWORK_CONNECTION_MSG = "Connecting...";
			/**
			 * Written with <br> because it is shown as HTML through Browser.setText.
			 */
			private static final String NETWORK_FAILURE_MSG =
					"Failed to connect!" +
					"<br>This can happen if there is no Internet connection or the " + DVT_ECLIPSE_SITE + " site is down." +
					"<br>You can try again by pressing '" + BACK_MSG + "'.";
			/**
			 * Milliseconds; with 10 ms polls this gives 1000 checks.
			 */
			private static final int NETWORK_TIMEOUT = 10000;
			/**
			 * The tab's start page, used by the link, the back button and the first load.
			 */
			String fLink;
			private String fPerspectiveId;
			/**
			 * Supplies the Display for posting results from background threads and tells whether
			 * the dialog is already closed.
			 */
			final Shell fShell;
			private final CTabItem fTabItem;
			/**
			 * Stays null if the browser cannot be created, which is why every user of it checks
			 * for null.
			 */
			Browser fBrowser;
			
			public WhatNewTabItemWrapper(CTabFolder parent, String title, Image image, String tooltip, String link, String perspectiveId) {
				fLink = link;
				fPerspectiveId = perspectiveId;
				fShell = parent.getShell();
				
				fTabItem = new CTabItem(parent, SWT.NONE);
				fTabItem.setText("  " + title);
				fTabItem.setImage(image);
				fTabItem.setToolTipText(tooltip);
				fTabItem.setControl(createTabComposite(parent));
			}

			public CTabItem getTabItem() {
				return fTabItem;
			}

			public String getPerspectiveId() {
				return fPerspectiveId;
			}

			private Composite createTabComposite(CTabFolder aTabFolder) {
				Composite tabComposite = new Composite(aTabFolder, SWT.NONE);
				tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				tabComposite.setLayout(new GridLayout(2, false));
				
				Link link = new Link(tabComposite, SWT.WRAP);
				link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				link.setText("This data is fetched from: <A>" + fLink + "</A>");
				DVTUiUtils.setPlatformLinkColor(link);
				link.addListener(SWT.Selection, new Listener() {

					@Override
					public void handleEvent(Event event) {
						// Opens the start page in the system's default program instead of the
						// embedded browser.
						Program.launch(fLink);
					}
				});
				
				Button button = new Button(tabComposite, SWT.PUSH);
				button.setText(BACK_MSG);
				button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						if (fBrowser!= null) {
							// This goes through the location listener without the marker, so it is
							// probed again before loading.
							fBrowser.setUrl(fLink);
						}
					}
				});
				
				try {
					// SWT throws SWTError when no browser can be created on the platform; the tab
					// then keeps only the link and the button.
					fBrowser = new Browser(tabComposite, SWT.BORDER );
					fBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
				
					fBrowser.addLocationListener(new org.eclipse.swt.browser.LocationListener() {
						public void changing(org.eclipse.swt.browser.LocationEvent event) {
							if (event.location != null) {
								// Try to open only pages from the documentation site.
								if (event.location.contains(DVT_ECLIPSE_SITE)) {
									// Non-null data is the marker set by setBrowserURL; clearing
									// it means only that one navigation skips the check.
									if ((event.widget instanceof Browser) && (((Browser)event.widget).getData() != null)) {
										// it means the page was set from the code and comes to be displayed in the current tab.
										((Browser)event.widget).setData(null);
									} else {
										// the page is to be opened from a link
										
										if ((fShell == null) || fShell.isDisposed()) {
											// The shell is already disposed.
											return;
										}
										
										// Check if we can connect.
										event.doit = false;
										// The navigation has just been vetoed, so the location is
										// copied for the thread to load once the probe succeeds.
										final String location = event.location;
										final Display display = fShell.getDisplay();
										// Probing runs off the UI thread so a slow network does
										// not freeze the dialog; results come back through
										// asyncExec.
										Thread checkNetworkConnectionThread = new Thread(new Runnable() {
											public void run() {
												setBrowserMessage(NETWORK_CONNECTION_MSG);
												// Build the connection
												final URL url;
												URLConnection connection = null;
												try {
													url = new URL(location);
													connection = url.openConnection();
												} catch (Exception e) {
													// Can't build the connection.
													setBrowserMessage(NETWORK_FAILURE_MSG);
													return;
												}
												if (!(connection instanceof HttpURLConnection)) {
													// Can't open a HttpURLConnection
													setBrowserMessage(NETWORK_FAILURE_MSG);
													return;
												}
												final HttpURLConnection httpConnection = (HttpURLConnection) connection;
												// Redirects are followed so a redirecting
												// documentation URL still counts as reachable.
												httpConnection.setInstanceFollowRedirects(true);
												httpConnection.setRequestProperty("User-agent", "DVT");
												// Try to connect on another thread in order to introduce a timeout
												final Boolean[] isConnected = new Boolean[] {false};
												// connect() may block for a long time, so it runs on
												// its own thread while this thread limits how long
												// it waits.
												new Thread(new Runnable() {
													
													public void run() {
														try {
															httpConnection.connect();
															synchronized (isConnected) {
																// Got connection
																isConnected[0] = true;
															}
														} catch (SocketTimeoutException ste) {
															// No connection
														} catch (IOException ie) {
															// No connection
														} finally {
															// The connection only tests reachability; the page
															// itself is loaded later by the browser.
															httpConnection.disconnect();
														}
													}
												}).start();
												
												int delta = 10; // ms
												// The loop waits at most 1000 × 10 ms = 10 s, and
												// stops early once the flag turns true.
												int maxIterations = NETWORK_TIMEOUT / delta;
												// Wait for connection and don't wait for it longer than NETWORK_TIMEOUT
												try {
													for (int i = 0; i < maxIterations; i++) {
														synchronized (isConnected) {
															if (isConnected[0]) {
																// connected
																break;
															}
														}
														Thread.sleep(delta);
													}
												} catch (InterruptedException e) {
												}
												// Check final status
												if (isConnected[0]) {
													// Connected, open the page now
													setBrowserURL(location);
												} else {
													// Reached both on a failed connect and when the ten
													// seconds run out.
													setBrowserMessage(NETWORK_FAILURE_MSG);
												}
											}

											// Runs asynchronously on the UI thread, and skips the
											// update if the browser is gone or was never created.
											private void setBrowserMessage(final String text) {
												// Make sure the text message is displayed in the UI thread
												display.asyncExec(new Runnable() {
													@Override
													public void run() {
														if ((fBrowser != null) && !fBrowser.isDisposed()) {
															fBrowser.setText(text);
														}
													}
												});
											}
											
											private void setBrowserURL(final String url) {
												// Make sure the url is displayed in the UI thread
												display.asyncExec(new Runnable() {
													@Override
													public void run() {
														if ((fBrowser != null) && !fBrowser.isDisposed()) {
															// Sets the marker before setUrl so that changing()
															// accepts this navigation without another probe.
															fBrowser.setData(new Object());
															fBrowser.setUrl(url);
														}
													}
												});
											}
											
										});
										checkNetworkConnectionThread.start();
									}
								} else if (!event.location.equals("about:blank")) {
									// Locations outside the documentation site are blocked, except
									// about:blank.
									event.doit = false;
								}
							}
						}
						
						public void changed(LocationEvent event) {
						}
					});
					// The start page carries no marker, so even this first load shows
					// "Connecting..." and is probed first.
					fBrowser.setUrl(fLink);
				} catch (SWTError e) {
					// SWTError is not an Exception, so it is wrapped before logging.
					DVTLogger.INSTANCE.logError(new Exception(e));
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}

				return tabComposite;
			}
		}
		
		protected WhatsNewDialog(Shell shell) {
			super(shell);
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("What's New in DVT");
			shell.setImage(DVTImages.imageCache.getImage(DVTImages.WHATS_NEW_IMAGE));
		}
		
		protected void createButtonsForButtonBar(Composite parent) {
			// Only an OK button is created, so the dialog offers no cancel action.
			createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		}
		
		protected boolean isResizable() {
			return true;
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Control container = super.createDialogArea(parent);
			
			Composite composite = new Composite((Composite)container, SWT.NONE);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			// Keeps the embedded pages readable at 800 by 600 pixels or larger.
			gd.minimumHeight = 600;
			gd.minimumWidth = 800;
			composite.setLayoutData(gd);
			composite.setLayout(new GridLayout());
			
			// The version shown is the one read from the running plug-in bundle.
			final String currentVersion = DVTPlugin.getDefault().getBundle().getVersion().toString();
			Label label = new Label(composite, SWT.WRAP);
			label.setText("Your current DVT version is: " + currentVersion);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			CTabFolder tabFolder = new CTabFolder(composite, SWT.NONE);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			// Tabs appear in the order they are added here.
			ArrayList<WhatNewTabItemWrapper> tabWrappers = new ArrayList<WhatNewTabItemWrapper>();
			tabWrappers.add(new WhatNewTabItemWrapper(
					tabFolder,
					"eDT",
					DVTImages.imageCache.getImage(DVTImages.E_PERSPECTIVE),
					"eDT - What's new",
					"https://dvt-docs.example/documentation/eclipse/elang/toc/whats-new",
					"ro.evvono.edt.ui.perspectives.EDTPerspective"));

			tabWrappers.add(new WhatNewTabItemWrapper(
					tabFolder,
					"VlogDT",
					DVTImages.imageCache.getImage(DVTImages.VLOG_PERSPECTIVE),
					"VlogDT - What's new",
					"https://dvt-docs.example/documentation/eclipse/sv/toc/whats-new",
					"ro.evvono.vlogdt.ui.perspectives.VlogPerspective"));
			
			tabWrappers.add(new WhatNewTabItemWrapper(
					tabFolder,
					"VhdlDT",
					DVTImages.imageCache.getImage(DVTImages.VHDL_PERSPECTIVE),
					"VhdlDT - What's new",
					"https://dvt-docs.example/documentation/eclipse/vhdl/toc/whats-new",
					"ro.evvono.vhdldt.ui.perspectives.VhdlPerspective"));
			
			tabWrappers.add(new WhatNewTabItemWrapper(
					tabFolder,
					"PssDT",
					DVTImages.imageCache.getImage(DVTImages.PSS_PERSPECTIVE),
					"PssDT - What's new",
					"https://dvt-docs.example/documentation/eclipse/pss/toc/whats-new",
					"ro.evvono.pssdt.ui.perspectives.PSSPerspective"));
			
			// If no tab's perspective id matches the active perspective, the folder's default
			// selection is kept.
			IPerspectiveDescriptor iPerspectiveDescriptor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
			for (WhatNewTabItemWrapper whatNewTabItemWrapper : tabWrappers) {
				if (iPerspectiveDescriptor.getId().equals(whatNewTabItemWrapper.getPerspectiveId())) {
					tabFolder.setSelection(whatNewTabItemWrapper.getTabItem());
					tabFolder.setFocus();
				}
			}
			
			return container;
		}
	}
	/**
	 * Left empty on purpose; the handler holds no resources.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageDialog messageDialog = new MessageDialog(
				shell,
				"What's New in DVT",
				DVTImages.imageCache.getImage(DVTImages.WHATS_NEW_IMAGE),
				"In order to obtain What's New information, DVT will connect to Internet. Do you want to proceed?",
				MessageDialog.QUESTION,
				new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
				0);
		
		// open() returns the index of the pressed button, so 0 means "Yes". Closing or choosing
		// "No" shows nothing.
		if (messageDialog.open() == 0) { // index 0 is "Yes"
			WhatsNewDialog dialog = new WhatsNewDialog(shell);
			dialog.open();
		}
		
		// Returns null because the command produces no result value.
		return null;
	}
}
