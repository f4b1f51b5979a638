/*
 * Asks in a warning dialog with Rebuild Now and Cancel whether to rebuild precompiled databases,
 * and returns true only for Rebuild Now. If the message contains the sentence about deleting the
 * existing database, that sentence is cut from the main message and shown separately in bold red.
 * Optional extra text is shown in a read-only field.
 */
package ro.evvono.dvt.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;

public class PrecompiledDatabaseRebuildDialog extends MessageDialog {

	/**
	 * Optional text shown in a read-only field so it can be selected.
	 */
	String selectableMessage;
	/**
	 * The deletion sentence, or null when the message does not contain it.
	 */
	String redBoldMessage;

	private PrecompiledDatabaseRebuildDialog(Shell parentShell,
			String dialogTitle, Image dialogTitleImage, String dialogMessage,
			String selectableText, String redBoldMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		selectableMessage = selectableText;
		this.redBoldMessage = redBoldMessage;
	}

	public static boolean openWarning(String title, String dialogMessage) {
		return openWarning(title, dialogMessage, null);
	}

	public static boolean openWarning(final String title,
			final String message, final String selectableText) {
		// A one-element array lets the lambda run by syncExec report the choice back; syncExec
		// returns only after the dialog closes.
		final boolean[] isPrecompileDbAndBuild = new boolean[1];
		String tempRedBoldMessage = null;
		String tempMessage = message;
		// For example, "Rebuild now? The existing precompiled database will be deleted." leaves
		// "Rebuild now? " as the message and the sentence as the red bold part.
		if (message.contains("The existing precompiled database will be deleted.")) {
			tempRedBoldMessage = "The existing precompiled database will be deleted.";
			tempMessage = tempMessage
					.replace(
							"The existing precompiled database will be deleted.",
							"");
		}
		final String finalMessage = tempMessage;
		final String finalRedBoldMessage = tempRedBoldMessage;
		PlatformUI
				.getWorkbench()
				.getDisplay()
				.syncExec(
						() -> {
							Shell shell = PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell();

							PrecompiledDatabaseRebuildDialog dialog = new PrecompiledDatabaseRebuildDialog(
									shell, title, null, finalMessage,
									selectableText, finalRedBoldMessage,
									MessageDialog.WARNING, new String[] {
											"Rebuild Now", "Cancel" }, 0);
							// Index 0 is Rebuild Now; Cancel or closing the window leaves the
							// result false.
							if (dialog.open() == 0) {
								isPrecompileDbAndBuild[0] = true;
							}
						});
		return isPrecompileDbAndBuild[0];
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		// With neither extra text, no custom area is created.
		if (selectableMessage == null && redBoldMessage == null) {
			return null;
		}
		Composite mainComposite = new Composite(parent, SWT.NONE);
		// The default FillLayout is horizontal, so when both texts exist they sit side by side.
		mainComposite.setLayout(new FillLayout());

		if (selectableMessage != null) {
			Text selectableText = new Text(mainComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
			StringBuilder sb = DVTStringUtil.textWrap2(60, selectableMessage);
			selectableText.setText(sb.toString());
			DVTColorUtil.INSTANCE.setBackground(selectableText,
					DVTColorUtil.INSTANCE.getBackground(parent), true);
		}

		if (redBoldMessage != null) {
			StyledText styledText = new StyledText(mainComposite, SWT.MULTI
					| SWT.READ_ONLY | SWT.WRAP);
			styledText.setText(redBoldMessage);
			DVTColorUtil.INSTANCE.setBackground(styledText,
					DVTColorUtil.INSTANCE.getBackground(parent), true);
			// One style range spanning the whole text makes all of it bold and red.
			StyleRange boldStyle = new StyleRange();
			boldStyle.start = 0;
			boldStyle.length = redBoldMessage.length();
			boldStyle.fontStyle = SWT.BOLD;
			boldStyle.foreground = DVTColorUtil.INSTANCE.getColor(255, 0, 0);
			styledText.setStyleRange(boldStyle);
		}

		return mainComposite;
	}

}
