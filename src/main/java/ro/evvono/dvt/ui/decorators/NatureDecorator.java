/*
 * Appends to each accessible project's label a lower-cased, comma-separated list of the languages
 * whose nature contributors report a nature on it; images are left unchanged and other objects get
 * no text.
 */
package ro.evvono.dvt.ui.decorators;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;

/**
 * Decorator that shows which accessible projects are installed in DVT mode
 */
public class NatureDecorator extends LabelProvider implements ILabelDecorator {
	@Override
	public Image decorateImage(Image image, Object object) {
		return null;
	}

	@Override
	public String decorateText(String label, Object object) {
		if (object == null) {
			return null;
		}
		
		if (object instanceof IProject) {
			IProject project = (IProject) object;
			if (project.isAccessible() == false) {
				return null;
			}
			return label + getDecoration(project);
		}
		return null;
	}
	
	private String getDecoration(IProject project) {
		StringBuilder result = new StringBuilder();
		try {
			for (INatureContributor contribuitor : NatureContributors.getContributors()) {
				if (contribuitor.hasNature(project)) {
					result.append(contribuitor.getLangName().toLowerCase()).append(", ");
				}
			}
			
			// No matching contributor gives an empty suffix, so the label stays as it is.
			if (result.length() == 0) {
				return "";
			}
			// Drops the trailing ", ": with languages X and Y, "x, y, " becomes "x, y" and then "
			// [dvt: x, y]".
			result.delete(result.length() - 2, result.length());
			result.insert(0, " [dvt: ").append("]");
		} catch (Exception e) {
			// do not display stuff
			return "";
		}
		return result.toString();
		
	}

}
