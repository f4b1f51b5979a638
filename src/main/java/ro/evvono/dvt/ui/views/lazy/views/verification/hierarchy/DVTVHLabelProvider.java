/*
 * Provides element text and images for the verification hierarchy tree from one of two sources.
 * When the interpreter flag is set and an interpreter contributor was found, that contributor's
 * label provider answers; otherwise a proxy over IVHViewContributor with id "default-tree"
 * answers. Both methods apply the same test, so an element's text and icon always come from one
 * source.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXVHContributor;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;

/**
 * Label provider for elements displayed in the Verification Hierarchy view
 */
public class DVTVHLabelProvider extends DVTBaseLabelProvider {

	private DVTLabelProviderProxy<IVHViewContributor> labelProvider = new DVTLabelProviderProxy<IVHViewContributor>(IVHViewContributor.class, "default-tree");

	/**
	 * Looked up once, when the provider is built; while it is null, the proxy is used whatever the
	 * flag says.
	 */
	private IXVHContributor xContributor = XViewsUtils.getXVHContributor();
	
	/**
	 * Starts false, so until setIsInterpreterActive(true) is called, labels come from the proxy.
	 */
	boolean isInterpreterActive;

	@Override
	public String getText(Object object) {
		if (isInterpreterActive && xContributor != null) {
			return xContributor.getLabelProvider(null).getText(object);
		}
		return labelProvider.getText(object);
	}

	@Override
	public Image getImage(Object element) {
		if (isInterpreterActive && xContributor != null) {
			return xContributor.getLabelProvider(null).getImage(element);
		}
		return labelProvider.getImage(element);
	}

	/**
	 * @param isIntepreterMode true if labels should come from the interpreter contributor
	 */
	public void setIsInterpreterActive(boolean isIntepreterMode) {
			this.isInterpreterActive = isIntepreterMode;
	}
}
