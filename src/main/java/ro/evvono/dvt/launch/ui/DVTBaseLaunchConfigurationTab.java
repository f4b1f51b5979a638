package ro.evvono.dvt.launch.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the tabs of the DVT launch configurations: remembers the configuration the tab shows
 * and has the helpers the tabs share.
 */
public abstract class DVTBaseLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	/**
	 * Set by initializeFrom after the fields are loaded. It stays null until a configuration has
	 * been shown.
	 */
	private ILaunchConfiguration fCurrentLaunchConfiguration;

	/**
	 * @return the configuration last shown by the tab, or <code>null</code>
	 */
	protected ILaunchConfiguration getCurrentLaunchConfiguration() {
		return fCurrentLaunchConfiguration;
	}

	protected void setCurrentLaunchConfiguration(ILaunchConfiguration configuration) {
		fCurrentLaunchConfiguration = configuration;
	}

	/**
	 * @return the trimmed text of the field, or <code>null</code> when it is empty (the attribute
	 *         is then removed)
	 */
	protected String getAttributeValueFrom(Text text) {
		return valueOf(text.getText());
	}

	/**
	 * @return the trimmed text of the field, or <code>null</code> when it is empty
	 */
	protected String getAttributeValueFrom(StyledText text) {
		return valueOf(text.getText());
	}

	/**
	 * Text made only of whitespace counts as empty, and " sim " becomes "sim". Returning null
	 * makes setAttribute remove the attribute rather than store an empty string.
	 */
	private static String valueOf(String content) {
		String value = content.trim();
		return value.isEmpty() ? null : value;
	}

	protected Button createPushButton(Composite parent, String label) {
		// The button is created with no image.
		return createPushButton(parent, label, null);
	}

	/**
	 * Adds a small gap below the buttons of a button column.
	 */
	protected void createSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.NONE);
		// The invisible label only takes up space; heightHint 4 is the gap in pixels.
		separator.setVisible(false);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.BEGINNING;
		gridData.heightHint = 4;
		separator.setLayoutData(gridData);
	}
}
