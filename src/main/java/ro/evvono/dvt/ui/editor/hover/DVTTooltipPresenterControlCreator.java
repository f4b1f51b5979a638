package ro.evvono.dvt.ui.editor.hover;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Factory that creates a {@link DVTTooltipInformationControl}, i.e. an
 * information presenter of the focus variant.
 */
public class DVTTooltipPresenterControlCreator extends AbstractReusableInformationControlCreator {

	@Override
	protected IInformationControl doCreateInformationControl(Shell parent) {
		return new DVTTooltipInformationControl(parent, new ToolBarManager(SWT.NONE));
	}
}
