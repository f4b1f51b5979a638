/*
 * Builds the editor's hover tooltip controls. Each control hands out one shared presenter creator
 * for its focused variant, and can replace the default size limits with a fixed 940 by 720 bound.
 */
package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;

public class DVTTooltipControlCreator extends AbstractReusableInformationControlCreator {

	/**
	 * A single presenter creator is shared by every control this creator makes, so each one opens
	 * the same presenter kind.
	 */
	private final IInformationControlCreator fTooltipPresenterControlCreator = new DVTTooltipPresenterControlCreator();
	private final boolean fEnforceCustomSizeConstraints;

	/**
	 * Creates a new tooltip information control creator.
	 *
	 * @param enforceCustomSizeConstraints
	 *            whether or not to enforce custom size constraints
	 */
	public DVTTooltipControlCreator(boolean enforceCustomSizeConstraints) {
		this.fEnforceCustomSizeConstraints = enforceCustomSizeConstraints;
	}

	@Override
	protected IInformationControl doCreateInformationControl(Shell parent) {
		return new DVTTooltipInformationControl(parent, EditorsUI.getTooltipAffordanceString()) {
			@Override
			public IInformationControlCreator getInformationPresenterControlCreator() {
				return fTooltipPresenterControlCreator;
			}

			@Override
			public Point computeSizeConstraints(int widthInChars, int heightInChars) {
				// With enforcement on, the requested sizes are ignored: a request of 80 by 20
				// characters still yields 940 by 720.
				return fEnforceCustomSizeConstraints ? new Point(940, 720)
						: super.computeSizeConstraints(widthInChars, heightInChars);
			}
		};
	}
}
