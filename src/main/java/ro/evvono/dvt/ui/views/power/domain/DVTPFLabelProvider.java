/*
 * Turns Power Domains tree nodes into a label and an icon. Nodes come in as a TreePath or a
 * DVTTreeElementWrapper, and both methods first dig out the underlying element, then choose by its
 * type. Icons for elaborated design paths are looked up in the project's elaboration memory, so
 * setProject has to be called before those paths can get a design icon.
 */
package ro.evvono.dvt.ui.views.power.domain;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Specific label provider code for Power Domains View.
 *
 */
public class DVTPFLabelProvider extends DVTBaseLabelProvider implements ILabelProvider {

	/** The project the view refers to. */
	private IProject project;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object wrapper) {
		// A null node gets an empty label rather than an exception, so the viewer can still render
		// it.
		if (wrapper == null) {
			return "";
		}

		if (wrapper instanceof RootDesignElement) {
			return "$root";
		}

		// Only TreePath and DVTTreeElementWrapper nodes have an element to unwrap; anything else
		// keeps element null and falls through to the empty label at the end.
		Object element = null;
		if (wrapper instanceof TreePath) {
			element = ((TreePath) wrapper).getElement();
		}
		if (wrapper instanceof DVTTreeElementWrapper) {
			element = ((DVTTreeElementWrapper) wrapper).getRfElement();
		}

		// Each node kind shows its own name; an ElementPath shows its full path text, and unknown
		// element types get an empty label.
		if (element instanceof DVTPFInfo) {
			return ((DVTPFInfo) element).getPowerDomainName();
		}

		if (element instanceof ElementPath) {
			return element.toString();
		}

		if (element instanceof PowerFormatContributor.PowerFormatItems) {
			return ((PowerFormatContributor.PowerFormatItems) element).getName();
		}

		if (element instanceof DVTPFIsolationStrategyInfo) {
			return ((DVTPFIsolationStrategyInfo) element).getStrategyName();
		}

		if (element instanceof DVTPFRetentionRuleInfo) {
			return ((DVTPFRetentionRuleInfo) element).getRuleName();
		}

		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object wrapper) {
		Object element = null;
		TreePath treePath = null;

		// The TreePath comes either from the node itself or from the TREE_PATH attribute of an
		// IDVTElementWrapper; with neither, element stays null and no image is returned.
		if (wrapper instanceof TreePath) {
			treePath = (TreePath) wrapper;
		} else if (wrapper instanceof IDVTElementWrapper) {
			treePath = (TreePath) ((IDVTElementWrapper) wrapper)
					.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
		}

		if (treePath != null) {
			Object treePathElement = treePath.getElement();

			element = treePathElement;
			wrapper = new DVTTreeElementWrapper(treePathElement);
		}

		if (element == null) {
			return null;
		}

		// These checks are separate ifs, not else-ifs, so when several match, the last matching
		// one decides the image.
		Image result = null;

		if (element instanceof DVTPFInfo) {
			result = DVTImages.imageCache.getImage(DVTImages.POWER_DOMAIN);
		}

		if (element.equals(PowerFormatContributor.PowerFormatItems.INSTANCES)) {
			result = DVTImages.imageCache.getImage(DVTImages.POWER_DOMAIN_INSTANCES);
		}

		if (element.equals(PowerFormatContributor.PowerFormatItems.ISOLATION_STRATEGIES)) {
			result = DVTImages.imageCache.getImage(DVTImages.POWER_DOMAIN_IS_STRATEGIES);
		}

		if (element.equals(PowerFormatContributor.PowerFormatItems.RETENTION_RULES)) {
			result = DVTImages.imageCache.getImage(DVTImages.POWER_DOMAIN_R_RULES);
		}

		if (element instanceof DVTPFIsolationStrategyInfo) {
			result = DVTImages.imageCache.getImage(DVTImages.POWER_DOMAIN_IS_STRATEGY);
		}

		if (element instanceof DVTPFRetentionRuleInfo) {
			result = DVTImages.imageCache.getImage(DVTImages.POWER_DOMAIN_R_RULE);
		}

		// Design paths take their icon from the elaborated instance; if the project's
		// mixed-language data or its elaboration manager is missing, no icon is shown at all.
		if (element instanceof ElementPath) {
			IRfNamedElement binding;

			RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
			if (mixedLangProject == null) {
				return null;
			}
			ELManager elManager = mixedLangProject.getELManager();
			if (elManager == null) {
				return null;
			}
			ELInstance elInstance = elManager.getMemory().instanceFor((ElementPath) element);
			if (elInstance == null) {
				// When the path names no instance, it is treated as a member of its parent
				// instance: the parent path is looked up and the last segment is used as a field
				// or port name there.
				elInstance = elManager.getMemory().instanceFor(((ElementPath) element).removeLastSegment());
				if (elInstance == null) {
					return DVTImages.imageCache.getImage(DVTImages.NONE);
				}
				binding = elInstance.getBinding(false);

				String portName = ((ElementPath) element).lastSegment();
				// An indexed segment is cut to its base name before the lookup, e.g. "data[3]"
				// becomes "data", since fields are declared without the index.
				if (portName.contains("[")) {
					portName = portName.substring(0, portName.indexOf('['));
				}
				// Display icon for: variable, port, module.
				IRfNamedElement field = DesignUtils.getFieldOrInstanceByName(portName,
						DesignUtils.DesignRequest.of(binding));
				if (field == null) {
					return DVTImages.imageCache.getImage(DVTImages.NONE);
				}

				if (field instanceof IRfPortElement) {
					IRfPortElement port = (IRfPortElement) field;

					// Directional ports keep their own direction icon; ports without a direction
					// are told apart as modport, interface port, or plain no-direction port.
					if (port.isInput() || port.isOutput() || port.isInout()) {
						return port.getImage();
					} else if (port.isModportPort()) {
						return DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODPORT);
					} else if (port.isInterfacePort()) {
						return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_PORT);
					} else {
						return DVTImages.imageCache.getImage(DVTImages.OUTLINE_NODIR_PORT);
					}
				}

				return field.getImage();
			}

			// A path that resolves directly to an instance shows the icon of the design element it
			// is bound to.
			binding = elInstance.getBinding(false);
			result = DesignUtils.getDesignImage(binding);
		}

		return result;
	}

	/**
	 * Sets the project the view refers to.
	 *
	 * @param project The project the view refers to.
	 */
	public void setProject(IProject project) {
		this.project = project;
	}

}
