/*
 * Shows a notification whose body is a wrapping link text, where each anchor can run its own
 * action. The text and the href-to-action map are set through chained calls before the contents
 * are created; resetText later swaps the text in the existing link and lays the notification out
 * again.
 */
package ro.evvono.dvt.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class SimpleDVTNotification extends DVTNotification {
	
	private Map<String, Runnable> fListeners;
	private String fText;
	private Link fLink;

	public SimpleDVTNotification(IDVTNotificationsHost host, int style, String family) {
		super(host, style, family);
		fListeners = new HashMap<>();
	}
	
	@Override
	protected void createNotificationContents(Composite parent) {
		// Without text no link is created, so fLink stays null.
		if (fText == null) {
			return;
		}
		fLink = new Link(parent, SWT.WRAP);
		fLink.setText(fText);
		DVTUiUtils.setPlatformLinkColor(fLink);
		DVTColorUtil.INSTANCE.setForeground(fLink, 
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor"));
		// The width hint of 100 keeps the link from asking for its full one-line width, so it
		// wraps to the width the grid gives it.
		GridDataFactory.fillDefaults().grab(true, true).hint(100, SWT.DEFAULT).applyTo(fLink);
		fLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For a Link, e.text is the href of the clicked anchor, so each anchor finds its
				// action by href; an href with no registered action does nothing.
				Runnable r = fListeners.get(e.text);
				if (r != null) {
					r.run();
				}
			}
		});
	}
	
	public SimpleDVTNotification setText(String text) {
		fText = text;
		return this;
	}
	/**
	 * Registering the same href again replaces its earlier action.
	 */
	public SimpleDVTNotification setListener(String href, Runnable r) {
		fListeners.put(href, r);
		return this;
	}

	@Override
	public SimpleDVTNotification setShowPreferenceKey(String prefKey) {
		fShowPreferenceKey = prefKey;
		return this;
	}
	
	@Override
	public SimpleDVTNotification disableTimeout() {
		fHasTimeout = false;
		return this;
	}

	/**
	 * The link must already exist, which means the contents were created while the text was
	 * non-null.
	 */
	public void resetText(String text) {
		fText = text;
		fLink.setText(text);
		Composite notificationComposite = getNotificationComposite();
		// The notification composite is laid out again only when it exists.
		if (notificationComposite == null) {
			return;
		}
		notificationComposite.layout();
	}
}
