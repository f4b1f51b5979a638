/*
 * Maps the six Edt wrapper kinds to tree icons from the shared DVTImages cache, built once in the
 * constructor. The packages group and a single package share the package image, and macros reuse
 * the same macros image as the Verilog map.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.EnumMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapperKind;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.LabelProvider;

class SpecadorWizardPackagePage$LabelProvider$3 extends EnumMap<CustomElementWrapperKind, Image> {
	private static final long serialVersionUID = 1L;
	final LabelProvider labelProvider;

	/**
	 * class1 is the EnumMap key class; any enum class other than CustomElementWrapperKind makes
	 * the puts below throw.
	 */
	SpecadorWizardPackagePage$LabelProvider$3(LabelProvider labelprovider, Class class1) {
		super(class1);
		labelProvider = labelprovider;
		put(
		CustomElementWrapperKind.EDT_TESTS,
		DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE));
		put(
		CustomElementWrapperKind.EDT_PACKAGES,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_PACKAGE));
		put(
		CustomElementWrapperKind.EDT_PACKAGE,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_PACKAGE));
		put(
		CustomElementWrapperKind.EDT_MACROS,
		DVTImages.imageCache.getImage(DVTImages.MACROS));
		put(
		CustomElementWrapperKind.EDT_COVERGROUPS,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_COVERGROUP));
		put(
		CustomElementWrapperKind.EDT_CHECKS,
		DVTImages.imageCache.getImage(DVTImages.CHECK));
	}
}
