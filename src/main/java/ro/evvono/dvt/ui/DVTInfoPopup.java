package ro.evvono.dvt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * A small popup with a title and a message that may hold links (&lt;a&gt;...&lt;/a&gt;); the link
 * listeners run when a link is clicked, and may be added after the popup is open.
 */
public class DVTInfoPopup extends PopupDialog {

	private final String fMessage;

	/**
	 * Listeners added before the dialog area exists are kept here and attached when the link is
	 * created.
	 */
	private final List<SelectionListener> fLinkListeners = new ArrayList<>();

	private Link fLink;

	/**
	 * @param parent
	 *            the parent shell; null for the active shell
	 */
	public DVTInfoPopup(String title, String message, Shell parent) {
		// Takes focus on open, and keeps neither size nor location. It has no dialog menu, no
		// persist actions and no info text.
		super(parent != null ? parent : Display.getDefault().getActiveShell(), PopupDialog.INFOPOPUP_SHELLSTYLE, true, false,
				false, false, false, title, null);
		fMessage = message;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		fLink = new Link(composite, SWT.WRAP);
		// SWT Link rejects null text, so a null message shows as an empty link.
		fLink.setText(fMessage == null ? "" : fMessage);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fLink);
		for (SelectionListener listener : fLinkListeners) {
			fLink.addSelectionListener(listener);
		}
		return composite;
	}

	public void addLinkListener(SelectionListener listener) {
		fLinkListeners.add(listener);
		// Before the popup is open, and after its link is disposed, the listener is only stored.
		if (fLink != null && !fLink.isDisposed()) {
			fLink.addSelectionListener(listener);
		}
	}
}
