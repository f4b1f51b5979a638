/*
 * Maps each Verilog wrapper kind to its tree icon, fetching every image from the shared DVTImages
 * cache once, while the map is built. Several kinds reuse one icon: the package group and a single
 * package share the package image, and the library group and a single library share the library
 * image. Macros and ifndef guards both use the macros image. A kind not put here yields null from
 * get.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.EnumMap;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapperKind;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.LabelProvider;

class SpecadorWizardPackagePage$LabelProvider$1 extends EnumMap<CustomElementWrapperKind, Image> {
	private static final long serialVersionUID = 1L;
	final LabelProvider labelProvider;

	/**
	 * class1 is handed to EnumMap as its key type; it must be the CustomElementWrapperKind class,
	 * or EnumMap rejects the typed puts below.
	 */
	SpecadorWizardPackagePage$LabelProvider$1(LabelProvider labelprovider, Class class1) {
		super(class1);
		labelProvider = labelprovider;
		put(
		CustomElementWrapperKind.VLOG_PACKAGES,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_PACKAGE));
		put(
		CustomElementWrapperKind.VLOG_PACKAGE,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_PACKAGE));
		put(
		CustomElementWrapperKind.VLOG_GLOBAL_SCOPE,
		DVTImages.imageCache.getImage(
								DVTImages.PACKAGE_GRAY));
		put(
		CustomElementWrapperKind.VLOG_MACROS,
		DVTImages.imageCache.getImage(DVTImages.MACROS));
		put(
		CustomElementWrapperKind.VLOG_CONTROL_DEFINES,
		DVTImages.imageCache.getImage(
								DVTImages.PREPROC_IFDEF));
		put(
		CustomElementWrapperKind.VLOG_IFNDEF_GUARDS,
		DVTImages.imageCache.getImage(DVTImages.MACROS));
		put(
		CustomElementWrapperKind.VLOG_MODULES,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_MODULE));
		put(
		CustomElementWrapperKind.VLOG_PROGRAMS,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_PROGRAM));
		put(
		CustomElementWrapperKind.VLOG_INTERFACES,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_INTERFACE));
		put(
		CustomElementWrapperKind.VLOG_ALL_ASSERTIONS,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_ASSERT_IMMEDIATE));
		put(
		CustomElementWrapperKind.VLOG_ALL_COVERGROUPS,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_COVERGROUP));
		put(
		CustomElementWrapperKind.VLOG_LIBRARIES,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_LIBRARY));
		put(
		CustomElementWrapperKind.VLOG_LIBRARY,
		DVTImages.imageCache.getImage(
								DVTImages.OUTLINE_LIBRARY));
	}
}
