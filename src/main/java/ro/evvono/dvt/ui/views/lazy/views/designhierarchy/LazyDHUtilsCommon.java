/*
 * Shared logic for picking a design hierarchy root. A subclass supplies getTops and
 * getTopsForElab, and the methods here turn the chosen top into a TreePath root or into a
 * GetTopsResult. computeTreeRootInternal is the common path for both root builders, while
 * getTopFromBuildConfig and getTopNamedElement are the two ways subclasses wrap tops into results.
 * A static helper also gathers a design's sorted parameters and ports.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

public abstract class LazyDHUtilsCommon {
	public static final String $ROOT = "$root";

	public abstract GetTopsResult getTops(IProject project);

	/**
	 * The non-elaboration root is always built from the first top, untrimmed.
	 */
	public TreePath computeTreeRootNonElab(IProject project) {
		TreePath elabTops = computeTreeRootInternal(project, false, false);
		return elabTops;
	}

	public TreePath computeTreeRootForElab(IProject project, boolean lastTop, boolean trimMode) {
		TreePath elabTops = computeTreeRootInternal(project, lastTop, trimMode);
		return elabTops;
	}

	/**
	 * Returns null when there is no result, no tops, or the chosen top is null or encrypted.
	 * lastTop picks the last element instead of the first: with three tops, index 2 instead of 0.
	 */
	private TreePath computeTreeRootInternal(IProject project, boolean lastTop, boolean trimMode) {
		GetTopsResult result = getTops(project);
		if (result == null) {
			return null;
		}

		List<IRfNamedElement> tops = result.getTops();
		if (tops == null || tops.isEmpty()) {
			return null;
		}

		int topIndex = 0;
		if (lastTop) {
			topIndex = tops.size() - 1;
		}

		IRfNamedElement top = tops.get(topIndex);

		if ((top == null) || (top.isInsideEncrypted())) {
			return null;
		}

		// Trim mode replaces a VHDL architecture or configuration with its entity before asking
		// for the trimmed path.
		if (trimMode) {
			if (DesignUtils.getDesignKind(top) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
					|| DesignUtils.getDesignKind(top) == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
				top = ((IRfEntityComplement) top).getEntity();
			}
			return TreePathUtils.getElabTopTrimmedTreePath(project, top);

		} else {
			// Without a mixed-language project and an elaboration manager there is no root.
			RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project,
					false);
			if (mixedLangProject == null) {
				return null;
			}

			ELManager manager = mixedLangProject.getELManager();

			if (manager == null) {
				return null;
			}

			IRfNamedElement baseTop = top;
			if (DesignUtils.getDesignKind(top) == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
					|| DesignUtils.getDesignKind(top) == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
				baseTop = ((IRfEntityComplement) top).getEntity();
			}
			// The node is named after the entity for architectures and configurations, but its
			// element stays the original top, so the label and the bound element can differ.
			TreePath childTreePath = TreePath.child(null, baseTop.getName(), 0);
			childTreePath.setElement(top);
			return childTreePath;
		}
	}

	abstract public List<IRfDesignElement> getTopsForElab(RfMixedLangProject rfProject);

	/**
	 * Copies the tops into a new list of the wider IRfNamedElement type, and returns null when no
	 * tops are selected.
	 */
	protected GetTopsResult getTopFromBuildConfig(IProject project) {
		List<IRfDesignElement> tops = getAllSelectedTops(project);

		if (tops == null) {
			return null;
		}

		GetTopsResult result = new GetTopsResult(GetTopsResultType.COMPUTED_FROM_BUILD_CONFIG, new ArrayList<>(tops));

		return result;
	}

	/**
	 * Returns null, never an empty list, when the project or its tops are missing, so callers only
	 * need to test for null.
	 */
	public List<IRfDesignElement> getAllSelectedTops(IProject project) {
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(project, true);

		if (mixedLangProject == null) {
			return null;
		}

		List<IRfDesignElement> tops = getTopsForElab(mixedLangProject);

		if (tops == null || tops.isEmpty()) {
			return null;
		}

		return tops;
	}

	protected GetTopsResult getTopNamedElement(NamedElementAndConfigInfo topAndConfig) {

		if (topAndConfig == null) {
			return null;
		}

		IRfNamedElement top = topAndConfig.getNamedElement();

		if ((top == null) || (top.isInsideEncrypted())) {
			return null;
		}

		// A missing config name is stored as DEFAULT_CONFIG rather than null.
		String configName = topAndConfig.getConfigName() == null
				? "DEFAULT_CONFIG" : topAndConfig.getConfigName();
		// Results built from a saved top always hold exactly one element.
		List<IRfNamedElement> tops = Collections.singletonList(top);
		GetTopsResult result = new GetTopsResult(GetTopsResultType.RECOVERD_FROM_BUILD_CONFIG_XML, tops);
		result.setConfigName(configName);

		return result;
	}

	/**
	 * Parameters come first, and only for IRfDesignElement designs; ports follow. Each group is
	 * sorted with the signal comparator, with no name promoted.
	 */
	public static List<IRfNamedElement> getDHPortsAndParamsDesignElement(IRfNamedElement selectedElement,
			IRfNamedElement selectedDesign) {
		List<IRfNamedElement> results = new ArrayList<IRfNamedElement>();
		// Adding parameters to an IRfDesignElement
		Collection<? extends IRfNamedElement> parameters = selectedDesign instanceof IRfDesignElement
				? ((IRfDesignElement) selectedDesign).getLocalParameters()
				: null;
		if (parameters != null && !parameters.isEmpty()) {
			// The parameters are copied before sorting, while the ports list returned by getPorts
			// is sorted directly.
			List<IRfNamedElement> parametersCopy = new ArrayList<>(parameters);
			Collections.sort(parametersCopy, new DHViewUtilsCommon.SignalViewComparator(null, true));
			results.addAll(parametersCopy);
		}

		// Adding ports to an IRfNamedElement
		List<IRfPortElement> ports = DesignUtils.getPorts(DesignUtils.DesignRequest.of(selectedElement, selectedDesign),
				false, null);
		if (!ports.isEmpty()) {
			Collections.sort(ports, new DHViewUtilsCommon.SignalViewComparator(null, true));
			results.addAll(ports);
		}

		return results;
	}

}
