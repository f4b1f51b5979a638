/*
 * Maps override-indicator annotations to image descriptors in two steps. getImageDescriptorId
 * reads the annotation's override kind and returns one of five string ids, and getImageDescriptor
 * turns such an id into the matching DVTImages descriptor. The ids only link these two calls, so
 * each constant must appear in both switches. No managed image is supplied.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

import ro.evvono.dvt.ui.DVTImages;

public class DVTOverrideImageProvider implements IAnnotationImageProvider {

	private static final String OVERRIDE_IMG_DESC_ID = "DVTImages.DESC_OBJ_OVERRIDES";
	private static final String IMPLEMENTS_IMG_DESC_ID = "DVTImages.DESC_OBJ_IMPLEMENTS";
	private static final String SHADOWS_IMG_DESC_ID = "DVTImages.DESC_OBJ_SHADOWS";
	private static final String EXTENDS_IMG_DESC_ID = "DVTImages.DESC_OBJ_EXTENDS";
	private static final String FACTORY_OVERRIDE_IMG_DESC_ID = "DVTImages.DESC_OBJ_FACTORY_OVERRIDES";

	@Override
	public Image getManagedImage(Annotation annotation) {
		return null;
	}

	@Override
	public String getImageDescriptorId(Annotation annotation) {

		// Only annotations whose type string equals the override-indicator id are handled. Null or
		// other annotations get a null id, which also keeps the cast in getOverrideKind from
		// failing.
		if (!isImageProviderFor(annotation)) {
			return null;
		}

		int kind = getOverrideKind(annotation);

		switch (kind) {
		case DVTEditorCommon.OverrideIndicator.OVERRIDES_KIND:
			return OVERRIDE_IMG_DESC_ID;
		case DVTEditorCommon.OverrideIndicator.IMPLEMENTS_KIND:
			return IMPLEMENTS_IMG_DESC_ID;
		case DVTEditorCommon.OverrideIndicator.EXTENDS_KIND:
			return EXTENDS_IMG_DESC_ID;
		case DVTEditorCommon.OverrideIndicator.FACTORY_OVERRIDES_KIND:
			return FACTORY_OVERRIDE_IMG_DESC_ID;
		// Any other kind value falls back to the shadows image.
		default:
			return SHADOWS_IMG_DESC_ID;
		}
	}

	@Override
	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		switch (imageDescritporId) {
		case OVERRIDE_IMG_DESC_ID:
			return DVTImages.DESC_OBJ_OVERRIDES;
		case IMPLEMENTS_IMG_DESC_ID:
			return DVTImages.DESC_OBJ_IMPLEMENTS;
		case SHADOWS_IMG_DESC_ID:
			return DVTImages.DESC_OBJ_SHADOWS;
		case EXTENDS_IMG_DESC_ID:
			return DVTImages.DESC_OBJ_EXTENDS;
		case FACTORY_OVERRIDE_IMG_DESC_ID:
			return DVTImages.DESC_OBJ_FACTORY_OVERRIDES;
		default:
			return null;
		}
	}

	private boolean isImageProviderFor(Annotation annotation) {
		if ((annotation != null) && "ro.evvono.dvt.OverrideIndicator".equals(annotation.getType())) {
			return true;
		}
		return false;
	}

	/**
	 * Casts without checking, so callers must first pass isImageProviderFor.
	 */
	private int getOverrideKind(Annotation annotation) {
		return (((DVTEditorCommon.OverrideIndicator) annotation).getOverrideKind());
	}
}
