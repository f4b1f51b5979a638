/*
 * Hover information control that takes its background and foreground from the tooltip colour keys
 * in the JFace colour registry. Each constructor lets `DefaultInformationControl` build the
 * control first and then applies both colours. The presenter creator is wrapped so that the richer
 * control opened from a hover gets the same colours. Colours are looked up each time a control is
 * built, so registry changes apply to controls created afterwards.
 */
package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

/**
 * Information Control used for hovering, colored with the DVT tooltip colors.
 */
public class DVTInformationControl extends DefaultInformationControl {

	public DVTInformationControl(Shell parent) {
		super(parent);
		setBackgroundColor(
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor")); //$NON-NLS-1$
		setForegroundColor(
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.foregroundColor")); //$NON-NLS-1$
	}

	public DVTInformationControl(Shell parent, IInformationPresenter presenter) {
		super(parent, presenter);
		setBackgroundColor(
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor")); //$NON-NLS-1$
		setForegroundColor(
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.foregroundColor")); //$NON-NLS-1$
	}

	/**
	 * Shows the given status field text and renders content through an `HTMLTextPresenter`.
	 */
	public DVTInformationControl(Shell parent, String statusFieldText) {
		super(parent, statusFieldText, new HTMLTextPresenter(true));
		setBackgroundColor(
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor")); //$NON-NLS-1$
		setForegroundColor(
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.foregroundColor")); //$NON-NLS-1$
	}

	public IInformationControlCreator getInformationPresenterControlCreator() {

		// The superclass creator is captured once, and every control it creates is recoloured
		// before being returned.
		final IInformationControlCreator informationPresenterControlCreator = super.getInformationPresenterControlCreator();
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				IInformationControl informationControl = informationPresenterControlCreator
						.createInformationControl(parent);
				informationControl.setBackgroundColor(
						JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor")); //$NON-NLS-1$
				informationControl.setForegroundColor(
						JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.foregroundColor")); //$NON-NLS-1$
				return informationControl;
			}
		};
	}
}
