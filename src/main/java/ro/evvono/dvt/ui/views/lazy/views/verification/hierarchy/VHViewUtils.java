package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.ViewsUtils;

/**
 * Static helpers for the verification hierarchy view; the marker lookups delegate to the view
 * contributor registered for a language kind.
 */
public interface VHViewUtils {
	String ADD_PACKAGE_INFO = "package"; //$NON-NLS-1$

	static void popDialog(int messageType, String dialogMessage) {
		ViewsUtils.popOKDialog(messageType, VHViewMessages.fVHPopUpDialogTitle, dialogMessage);
	}

	/**
	 * Returns whatever DVTViewContributors registers for the kind and IVHViewContributor; the
	 * marker helpers below call it directly, without a null check.
	 */
	static IVHViewContributor getViewContributor(LanguageKind kind) {
		return DVTViewContributors.getInstance()
				.getViewContributor(kind, IVHViewContributor.class);
	}

	/**
	 * delegates to the view contributor of the given language kind to find the instance marker
	 * 
	 * @param names
	 *            - a list with the names of the ancestors
	 * @param types
	 *            - a list with the types of the ancestors
	 * @param langKind
	 *            - the language kind
	 * @param project
	 *            - the project
	 * @return - the gotoInfo of the marker
	 */
	static GoToInfo getInstanceMarker(List<String> names, List<String> types, LanguageKind langKind, IProject project) {
		return getViewContributor(langKind).getInstanceMarker(names, types, project);
	}

	/**
	 * delegates to the view contributor of the given language kind to find the port marker
	 * 
	 * @param names
	 *            - a list with the names of the ancestors
	 * @param types
	 *            - a list with the types of the ancestors
	 * @param portName
	 *            - the port name
	 * @param portType
	 *            - the port type
	 * @param langKind
	 *            - the language kind
	 * @param project
	 *            - the project
	 * @return - the gotoInfo of the marker
	 */
	static GoToInfo getPortMarker(List<String> names, List<String> types, String portName, String portType,
			LanguageKind langKind, IProject project) {
		return getViewContributor(langKind).getPortMarker(names, types, portName, portType, project);
	}

	static GoToInfo getTypeMarker(String type, LanguageKind langKind, IProject project) {
		return getViewContributor(langKind).getTypeMarker(type, project);
	}

	/**
	 * True when the project has either the Verilog nature or the e nature; these are the projects
	 * that offer top selection.
	 */
	static boolean hasAnySelectTopNature(IProject project) {
		if (DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature") || //$NON-NLS-1$
				DVTNature.hasNature(project, "ro.evvono.edt.enature")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Narrower than hasAnySelectTopNature: only the Verilog nature allows elaboration.
	 */
	static boolean hasAnyPerformElaborationNature(IProject project) {
		if (DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

}
