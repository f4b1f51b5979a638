/*
 * Builds a read-only preference page that shows license guidance followed by a license log in one
 * scrollable text box. createContents fills the text once from getLicenceInfo, so the content is
 * not refreshed while the page stays open. getLicenceInfo branches on the boolean from DFLI.I.v():
 * on false it prints setup instructions, and on true it prints a notice only when no value in the
 * map from DFLI.I.o() differs from "INITIAL". Both branches then append a separator and the string
 * from DFLI.I.l().
 */
package ro.evvono.dvt.ui.preferences;

import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.flclient.DFLI;

/**
 * A SWT {@link PreferencePage} that displays the license information and the license log.
 */
public class LPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	@Override
	protected Control createContents(Composite parent) {
		// The page only displays information, so it shows no Restore Defaults or Apply buttons.
		noDefaultAndApplyButton();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		Text licenses = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.BORDER | SWT.V_SCROLL);
		licenses.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		// Grabbing both directions lets the text fill the page, with scroll bars for long logs.
		licenses
				.setLayoutData(GridDataFactory.fillDefaults()//
						.grab(true, true)//
						.create());
		licenses.setText(getLicenceInfo());
		return composite;
	}

	@Override
	protected Point doComputeSize() {
		// The size is fixed rather than measured from the text, which can be longer than the page.
		return new Point(720, 600);
	}

	/**
	 * Returns the panel's text.
	 */
	private String getLicenceInfo() {
		StringBuilder text = new StringBuilder();

		// License info
		boolean hasValidLicense = DFLI.I.v();
		if (!hasValidLicense) {
			text.append("License not set.").append("\n\n");

			text.append("Close DVT and set one of the following environment variables:").append("\n");

			text.append("DVT_LICENSE_FILE, DVTLMD_LICENSE_FILE, LM_LICENSE_FILE").append("\n");

			text.append("The variables must point to a local license file or a license server (port@address).").append("\n\n");

			text.append("In case you don't have a license you can request one on").append("\n");
			text.append("https://licenses.example/request-license or by writing us on support@licenses.example").append("\n");

		} else {
			Map<String, String> states = DFLI.I.o();
			Stream<String> streamOfStates = states.values().stream();
			// The match ignores case and is false for an empty map, so
			// {"a":"INITIAL","b":"initial"} and {} both show the notice.
			boolean hasCheckedInLicense = streamOfStates.anyMatch(string -> !string.equalsIgnoreCase("INITIAL"));
			if (!hasCheckedInLicense) {
				text.append("No licenses are checked-out.").append("\n\n");
				text.append("DVT checks-out a license only when a project with a DVT nature is opened").append("\n");

				text.append("(e Language, SystemVerilog, VHDL, PSS, ... ).").append("\n");
			}
		}

		// License log info
		text.append("\n")//
				.append("=============================== License Log ====================================")
				.append("\n");
		String licensePluginInfo = DFLI.I.l();
		text.append(licensePluginInfo);

		return text.toString();
	}

	@Override
	public boolean performCancel() {
		// Nothing is edited on this page, so cancelling has nothing to undo and always lets the
		// dialog close.
		return true;
	}

	@Override
	public void init(IWorkbench workbench) {
		// No need to setup anything here.
	}
}
