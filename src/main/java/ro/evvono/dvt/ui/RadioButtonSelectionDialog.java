package ro.evvono.dvt.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * This is an enhanced TrayDialog class that allows user to select from a list of options
 * using radio buttons.
 * 
 * @param <E>
 *            Any java class
 */
public class RadioButtonSelectionDialog<E> extends TrayDialog {
	/**
	 * Maps each radio button to its option; filled in createDialogArea, so it stays empty until
	 * the dialog area is built.
	 */
	private Map<Button, E> fButtons = new HashMap<>();
	private List<E> fElements;
	private E fDefaultSelection;
	private String fTitle;
	private String fMessage;
	private String fGroupText;
	private E fSelection;

	/**
	 * 
	 * @param title
	 *            the shell title, may be null
	 * @param message
	 *            the message shown above the options, may be null
	 * @param groupText
	 *            the text of the group holding the options, may be null
	 * @param elements
	 *            the options; must not be null or empty
	 * @param defaultSelection
	 *            the initially selected option; must not be null
	 */
	public RadioButtonSelectionDialog(String title, String message,
			String groupText, List<E> elements, E defaultSelection) {
		super(DVTUiUtils.getActiveWorkbenchShell());
		// Rejected up front so getSelection always has a non-null fallback and the dialog never
		// shows an empty group.
		if (elements == null || elements.isEmpty() || defaultSelection == null) {
			throw new IllegalArgumentException();
		}

		this.fTitle = title;
		this.fMessage = message;
		this.fGroupText = groupText;
		this.fElements = elements;
		this.fDefaultSelection = defaultSelection;
		this.setHelpAvailable(false);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (fTitle != null)
			newShell.setText(fTitle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// get the selection from the radio buttons
		for (Entry<Button, E> entry : fButtons.entrySet()) {
			Button b = entry.getKey();
			// At most one SWT.RADIO button in a group is selected, so the first match is the
			// choice; if none is selected, fSelection stays null and the default is reported.
			if (b.getSelection()) {
				fSelection = entry.getValue();
				break;
			}
		}
		super.okPressed();
	}

	/**
	 * @return the selected option, or the default selection if none was chosen
	 */
	public E getSelection() {
		// Also covers a cancelled dialog, since okPressed is the only place fSelection is set.
		if (fSelection == null) {
			return fDefaultSelection;
		} else {
			return fSelection;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control result = super.createDialogArea(parent);
		Composite wrapper = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(wrapper);

		// create message
		Label label = null;
		if (fMessage != null) {
			label = new Label(wrapper, SWT.WRAP);
			label.setText(fMessage);
		}
		Group group = new Group(wrapper, SWT.NONE);
		GridDataFactory.swtDefaults().grab(true, false)
				.align(SWT.FILL, SWT.TOP).applyTo(group);
		GridLayoutFactory.swtDefaults().applyTo(group);
		if (fGroupText != null) {
			group.setText(fGroupText);
		}

		for (E element : fElements) {
			Button button = new Button(group, SWT.RADIO);
			// Compared by identity, not equals: the default is preselected only if it is the same
			// instance held in the element list.
			button.setSelection(element == fDefaultSelection);
			// The option's toString becomes the button label, so elements must not be null.
			button.setText(element.toString());
			fButtons.put(button, element);
		}
		return result;
	}
}
