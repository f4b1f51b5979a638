/*
 * Labels rows of the lazy debug tree. Each row, passed either as a TreePath or as its bare
 * element, takes its text and icon from its debug element: launches are formatted here and
 * interpreter elements describe themselves.
 */
package ro.evvono.dvt.ui.views.lazy.views.debug;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.debug.core.intrp.model.IIntrpLabelProvider;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class DVTDebugLazyTreeLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object debugElement) {

		if (debugElement instanceof TreePath) {
			debugElement = ((TreePath) debugElement).getElement();
		}

		// A launch shows its configuration name followed by the configuration type name in
		// brackets, e.g. a configuration A of type B shows as "A [B]". Any exception while reading
		// the configuration is logged and the generic text is used instead.
		try {
			if (debugElement instanceof ILaunch) {
				ILaunch launch = (ILaunch) debugElement;
				ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
				return launchConfiguration.getName() + " [" + launchConfiguration.getType().getName() + "]";
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "Unknown debug element";
		}

		if (debugElement instanceof IIntrpLabelProvider) {
			return ((IIntrpLabelProvider) debugElement).getText();
		}
		return "Unknown debug element";
	}

	@Override
	public Image getImage(Object debugElement) {

		if (debugElement instanceof TreePath) {
			debugElement = ((TreePath) debugElement).getElement();
		}

		if (debugElement instanceof ILaunch) {
			return DVTImages.imageCache.getImage(DVTImages.ARROW_LEFT_RIGHT_IMG);
		}

		if (debugElement instanceof IIntrpLabelProvider) {
			return ((IIntrpLabelProvider) debugElement).getImage();
		}
		// Elements of any other kind get the process icon.
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FORK_JOIN_PROCESS);
	}

}
