/*
 * Maps the five VHDL wrapper kinds to tree icons from the shared DVTImages cache, filled once in
 * the constructor. The libraries group and a single library share the library image, and the
 * packages group and a single package share the package image.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.EnumMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapperKind;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.LabelProvider;

class SpecadorWizardPackagePage$LabelProvider$2 extends EnumMap<CustomElementWrapperKind, Image> {
	private static final long serialVersionUID = 1L;
	final LabelProvider labelProvider;

	/**
	 * class1 becomes the EnumMap key type and must be the CustomElementWrapperKind class for these
	 * puts to succeed.
	 */
	SpecadorWizardPackagePage$LabelProvider$2(LabelProvider labelprovider, Class class1) {
		super(class1);
		labelProvider = labelprovider;
		put(
		CustomElementWrapperKind.VHDL_LIBRARIES,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_LIBRARY));
		put(
		CustomElementWrapperKind.VHDL_LIBRARY,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_LIBRARY));
		put(
		CustomElementWrapperKind.VHDL_ENTITIES,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_ENTITY));
		put(
		CustomElementWrapperKind.VHDL_PACKAGES,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_PACKAGE));
		put(
		CustomElementWrapperKind.VHDL_PACKAGE,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_PACKAGE));
	}
}
