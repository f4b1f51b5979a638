/*
 * Checks, loads and stores a float preference through the text field of a string field editor.
 * checkState decides whether the trimmed text is valid and shows or clears the error message.
 * doLoad and doLoadDefault fill the field from the preference store, and doStore writes the parsed
 * number back.
 */
package ro.evvono.dvt.utils;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Field editor for a number (float) preference, with a text field of the given width (in
 * characters).
 */
public class FloatFieldEditor extends StringFieldEditor {

	public FloatFieldEditor(String name, String labelText, int width, Composite parent) {
		super(name, labelText, width, parent);
		// An empty field then fails checkState, so the error message set next is shown for blank
		// input as well as for non-numbers.
		setEmptyStringAllowed(false);
		setErrorMessage("Value must be a number"); //$NON-NLS-1$
	}

	@Override
	protected boolean checkState() {
		Text text = getTextControl();
		if (text == null) {
			return false;
		}
		String value = text.getText().trim();
		if (value.isEmpty() && isEmptyStringAllowed()) {
			clearErrorMessage();
			return true;
		}
		try {
			// Float.parseFloat accepts forms such as "1e3", "2.5f", "NaN" and "Infinity", so all
			// of these count as valid.
			Float.parseFloat(value);
			clearErrorMessage();
			return true;
		} catch (NumberFormatException e) {
			// not valid, shown below
		}
		showErrorMessage();
		return false;
	}

	@Override
	protected void doLoad() {
		Text text = getTextControl();
		if (text != null) {
			String value = String.valueOf(getPreferenceStore().getFloat(getPreferenceName()));
			text.setText(value);
			// Keeping oldValue in step with the loaded text means later edits are compared against
			// the stored value when change events fire.
			oldValue = value;
		}
	}

	@Override
	protected void doLoadDefault() {
		Text text = getTextControl();
		if (text != null) {
			text.setText(String.valueOf(getPreferenceStore().getDefaultFloat(getPreferenceName())));
		}
		// Revalidates the field and reports the change, because setText alone does not go through
		// the editor's checks.
		valueChanged();
	}

	@Override
	protected void doStore() {
		Text text = getTextControl();
		if (text != null) {
			String value = text.getText().trim();
			// Blank text resets the preference to its default instead of calling Float.parseFloat,
			// which would throw on an empty string.
			if (value.isEmpty()) {
				getPreferenceStore().setToDefault(getPreferenceName());
			} else {
				getPreferenceStore().setValue(getPreferenceName(), Float.parseFloat(value));
			}
		}
	}
}
