/*
 * Supplies text and icons for the build configuration tree. Both getText and getImage first unwrap
 * the tree node, going from a TreePath to its element and then from a wrapper to its model
 * element. They then pick the label or icon by the element's type, checking the types in a fixed
 * order. Any element that matches none of the types gets its toString text and the NONE icon.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.LanguageElementFileInstance;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Labels of the build configuration compile order tree: the build configuration files, the
 * invocations they hold and the language file ranges of each invocation.
 */
public class BCLabelProvider extends DVTBaseLabelProvider {

	@Override
	public String getText(Object element) {
		Object rfElement = unwrap(element);
		if (rfElement instanceof BCFileInstance) {
			BCFileInstance fileInstance = (BCFileInstance) rfElement;
			String name = fileInstance.getShortFileName();
			// An empty short name falls back to the full path when there is one, so "" with path
			// "/a/b.f" shows "/a/b.f"; with no path the label stays "".
			return name.isEmpty() && fileInstance.getFilePath() != null ? fileInstance.getFilePath() : name;
		}
		if (rfElement instanceof BCDvtInit) {
			// For example, invocation number 3 is labelled "Invocation 3".
			return "Invocation " + ((BCDvtInit) rfElement).getInvocNumber();
		}
		if (rfElement instanceof DVTLanguageElement) {
			// String.valueOf turns a null info into the text "null" instead of failing.
			return String.valueOf(((DVTLanguageElement<?>) rfElement).getInfo());
		}
		// A null element gets an empty label.
		return rfElement == null ? "" : rfElement.toString();
	}

	@Override
	public Image getImage(Object element) {
		Object rfElement = unwrap(element);
		if (rfElement instanceof BCFileInstance) {
			// The gray flag is read from the element as passed in, not the unwrapped one, because
			// only the wrapper carries it; a TreePath argument is therefore never drawn gray.
			boolean gray = element instanceof IDVTElementWrapper && ((IDVTElementWrapper) element).isGrayIcon();
			return DVTImages.imageCache.getImage(gray ? DVTImages.DESC_BC_MODULE_GRAY : DVTImages.DESC_BC_MODULE);
		}
		if (rfElement instanceof BCDvtInit) {
			return DVTImages.imageCache.getImage(DVTImages.BC_INVOCATION);
		}
		if (rfElement instanceof LanguageElementFileInstance) {
			return getLanguageImage(((LanguageElementFileInstance) rfElement).getLanguageKind());
		}
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	/**
	 * The TreePath is unwrapped before the wrapper, because a path holds a wrapper and not the
	 * other way round; anything else comes back unchanged.
	 */
	private static Object unwrap(Object element) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if (element instanceof IDVTElementWrapper) {
			element = ((IDVTElementWrapper) element).getRfElement();
		}
		return element;
	}

	private static Image getLanguageImage(LanguageKind languageKind) {
		switch (languageKind) {
		case E:
			return DVTImages.imageCache.getImage(DVTImages.E_LANGUAGE);
		case SLN:
			return DVTImages.imageCache.getImage(DVTImages.SLN_LANGUAGE);
		case VLOG:
			return DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE);
		case VHDL:
			return DVTImages.imageCache.getImage(DVTImages.VHDL_LANGUAGE);
		case PSS:
			return DVTImages.imageCache.getImage(DVTImages.PSS_LANGUAGE);
		// Any other language kind gets the blank icon.
		default:
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}
}
