package ro.evvono.dvt.wizards.util;

import org.eclipse.jface.text.templates.Template;

/**
 * Labels of the file templates offered by {@link FileTemplateSelector}: the template name, which
 * the selector's filter also matches against.
 */
public class LabelProvider extends org.eclipse.jface.viewers.LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof Template) {
			return ((Template) element).getName();
		}
		// Other elements fall back to the JFace default: toString, or "" for null.
		return super.getText(element);
	}
}
