/*
 * Edits an integer preference in a text field and accepts only integers inside an inclusive range.
 * The range starts as the whole int range, and setValidRange narrows it. Each time the range
 * changes, the error message is rebuilt, and checkState uses that message when parsing or the
 * range check fails. Load, default and store move values between the field and the preference
 * store as ints.
 */
package ro.evvono.dvt.utils;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Field editor for an integer preference, with a text field of the given width (in characters) and
 * an optional valid range.
 */
public class IntegerFieldEditor extends StringFieldEditor {

	/**
	 * The full-int defaults mean "no range"; updateErrorMessage tests for exactly these two
	 * values.
	 */
	private int fMinValidValue = Integer.MIN_VALUE;

	private int fMaxValidValue = Integer.MAX_VALUE;

	private static final int DEFAULT_WIDTH = 10;

	public IntegerFieldEditor(String name, String labelText, Composite parent) {
		this(name, labelText, DEFAULT_WIDTH, parent);
	}

	public IntegerFieldEditor(String name, String labelText, int width, Composite parent) {
		super(name, labelText, width, parent);
		setEmptyStringAllowed(false);
		// Called here so the message is set before any check can show it.
		updateErrorMessage();
	}

	/**
	 * Values outside [min, max] are not valid.
	 */
	public void setValidRange(int min, int max) {
		fMinValidValue = min;
		fMaxValidValue = max;
		updateErrorMessage();
	}

	private void updateErrorMessage() {
		// Only the untouched default pair counts as no range. After setValidRange(1, 100) the
		// message reads "Value must be an integer between 1 and 100".
		if (fMinValidValue == Integer.MIN_VALUE && fMaxValidValue == Integer.MAX_VALUE) {
			setErrorMessage("Value must be an integer"); //$NON-NLS-1$
		} else {
			setErrorMessage("Value must be an integer between " + fMinValidValue + " and " + fMaxValidValue); //$NON-NLS-1$ //$NON-NLS-2$
		}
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
			// Integer.parseInt rejects "3.0" and values beyond int, such as "3000000000". Both
			// reach the error branch through the exception.
			int number = Integer.parseInt(value);
			// Both bounds are inclusive: with range 1..100, "100" passes and "101" fails.
			if (number >= fMinValidValue && number <= fMaxValidValue) {
				clearErrorMessage();
				return true;
			}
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
			String value = String.valueOf(getPreferenceStore().getInt(getPreferenceName()));
			text.setText(value);
			// Keeps oldValue in step with the loaded text, so later change events compare against
			// the stored value.
			oldValue = value;
		}
	}

	@Override
	protected void doLoadDefault() {
		Text text = getTextControl();
		if (text != null) {
			text.setText(String.valueOf(getPreferenceStore().getDefaultInt(getPreferenceName())));
		}
		valueChanged();
	}

	@Override
	protected void doStore() {
		Text text = getTextControl();
		if (text != null) {
			String value = text.getText().trim();
			// Blank text resets the preference to its default rather than being parsed.
			if (value.isEmpty()) {
				getPreferenceStore().setToDefault(getPreferenceName());
			} else {
				getPreferenceStore().setValue(getPreferenceName(), Integer.parseInt(value));
			}
		}
	}

	/**
	 * @throws NumberFormatException
	 *             if the text is not an integer
	 */
	public int getIntValue() throws NumberFormatException {
		// Trims as checkState does, so " 42 " gives 42. No range check is made here.
		return Integer.parseInt(getStringValue().trim());
	}
}
