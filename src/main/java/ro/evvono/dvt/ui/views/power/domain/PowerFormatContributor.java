package ro.evvono.dvt.ui.views.power.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;

public class PowerFormatContributor implements IDVTViewContributor {

	/**
	 * Enum to get names of elements under the power domain elements. The
	 * following elements have children:
	 * <ul>
	 * <li>{@link PowerFormatItems#INSTANCES} . The children for it are
	 * {@code ElementPath} object representing the paths to the modules that are
	 * in the power domain.
	 * <li>{@link PowerFormatItems#RETENTION_RULES}. The children for it are
	 * {@link DVTPFRetentionRuleInfo} objects that represent the retention rules
	 * of the power domain.
	 * <li>{@link PowerFormatItems#ISOLATION_STRATEGIES}. The children for it
	 * are {@link DVTPFIsolationStrategyInfo} objects that represent the
	 * isolation strategies of the power domain.
	 */
	public static enum PowerFormatItems {
		INSTANCES("Instances"), RETENTION_RULES("Retention Rules"), ISOLATION_STRATEGIES("Isolation Strategies");

		private String name;

		private PowerFormatItems(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Compares two tree paths. Based on the order in which the tree paths are
	 * built the comparison will execute following this algorithm:
	 * <ol>
	 * <li>If the items passed on one of the {@code TreePath} elements is
	 * {@code null} -> return 0.
	 * <li>If the elements are equal -> return 0.
	 * <li>Delegates to methods in {@link TreePath} to check if one of the
	 * element is parent of the other. If that is the case, return either -1 or
	 * +1.
	 * <li>If both elements are {@link DVTPFInfo} elements return the difference
	 * between their start lines. This is done to preserve the order from the
	 * Power Format file.
	 * <li>If all the other checks fail, call {@link TreePath#getIndices()} and
	 * compare difference between indices.
	 * </ol>
	 */
	public static final Comparator<TreePath> treePathComparator = (t1, t2) -> {
		// A null path compares as equal to anything, so nulls are not pushed to either end of a
		// sorted list.
		if (t1 == null || t2 == null) {
			return 0;
		}
		if (t1.equals(t2)) {
			return 0;
		}
		// A parent always sorts before its descendants, before any element-specific ordering is
		// tried.
		if (TreePath.isParent(t1, t2)) {
			return -1;
		}
		if (TreePath.isParent(t2, t1)) {
			return 1;
		}

		// Check for PD elements
		Object obj1 = t1.getElement();
		Object obj2 = t2.getElement();

		if (obj1 instanceof DVTPFInfo && obj2 instanceof DVTPFInfo) {
			DVTPFInfo pd1 = (DVTPFInfo) obj1;
			DVTPFInfo pd2 = (DVTPFInfo) obj2;

			// Subtracting start lines keeps domains in the order they appear in the power format
			// file, e.g. lines 12 and 40 give -28, so the line-12 domain sorts first.
			return pd1.getStartLine() - pd2.getStartLine();
		}

		// Fallback for non-domain elements: order by their position indices in the tree.
		int[] indices1 = t1.getIndices();
		int[] indices2 = t2.getIndices();

		// Check each index - the first instance when the indices are different
		// means that
		// difference between them should be determined
		for (int i = 0; i < Math.min(indices1.length, indices2.length); i++) {
			if (indices1[i] != indices2[i]) {
				// Indices [1,3] against [1,5] return -2, so the first differing position decides
				// the order.
				return indices1[i] - indices2[i];
			}
		}

		return 0;
	};

	private IProject project;
	private DVTBaseLabelProvider labelProvider;

	/**
	 * Creates a new contributor for the given project.
	 * 
	 * @param project
	 *            the project for which the contributor is created
	 */
	public PowerFormatContributor(IProject project, DVTBaseLabelProvider labelProvider) {
		this.project = project;
		this.labelProvider = labelProvider;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PF;
	}

	@Override
	public boolean adaptsTo(Object wrapper) {
		if (wrapper instanceof DVTPFInfo) {
			return true;
		} else if (wrapper instanceof ElementPath) {
			return true;
		} else if (wrapper instanceof PowerFormatItems) {
			return true;
		} else if (wrapper instanceof DVTPFRetentionRuleInfo || wrapper instanceof DVTPFIsolationStrategyInfo) {
			return true;
		}

		return false;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		return labelProvider;
	}

	@Override
	public String getComment(Object wrapper) {
		return null;
	}

	@Override
	public void gotoElement(IProject project, Object wrapper) {
	}

	@Override
	public boolean isSelectable(Object wrapper, Object referenceData, StringMatcher matcher) {
		return false;
	}

	public String getText(Object wrapper) {
		if (wrapper instanceof DVTPFInfo) {
			return ((DVTPFInfo) wrapper).getPowerDomainName();
		} else if (wrapper instanceof PowerFormatItems) {
			return ((PowerFormatItems) wrapper).getName();
		} else if (wrapper instanceof ElementPath) {
			return wrapper.toString();
		} else if (wrapper instanceof DVTPFIsolationStrategyInfo) {
			return ((DVTPFIsolationStrategyInfo) wrapper).getStrategyName();
		} else if (wrapper instanceof DVTPFRetentionRuleInfo) {
			return ((DVTPFRetentionRuleInfo) wrapper).getRuleName();
		}
		return null;
	}

	/**
	 * Returns the children of the element at the end of the given tree path.
	 * For a DVTPFInfo element these are {@link PowerFormatItems}.
	 * 
	 * Display all 3 nodes (Instances, Retention rules and Isolation Strategies)
	 * only for a domain that contains any instance, isolation strategy or
	 * retetion rule respectively.
	 */
	public List<Object> getChildrenForElement(TreePath treePath, IProgressMonitor monitor) {
		List<Object> results = new ArrayList<>();

		Object wrapper = treePath.getElement();

		// Get the UPF model for the project
		DVTPFModel upfModel = DVTPFUtils.getUpfModel(project);
		if (upfModel == null) {
			return results;
		}

		// Get mixed language project and its elaboration manager
		RfMixedLangProject mixedlangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		// An absent model yields an empty list, but a missing mixed-language project or
		// elaboration manager yields null. Callers must handle both results.
		if (mixedlangProject == null) {
			return null;
		}

		ELManager elManager = mixedlangProject.getELManager();
		if (elManager == null) {
			return null;
		}

		/*
		 * Display all 3 nodes (Instances, Retention rules and Isolation
		 * Strategies) only for a domain that contains any instance, isolation
		 * strategy or retention rule respectively.
		 */

		if (wrapper instanceof DVTPFInfo) {
			// Check if any of the children of the power domain exist.
			// If there is any instance, isolation strategy or
			// retention rule under the domain, add PowerFormatItems to the
			// results.

			Set<ElementPath> instances = ((DVTPFInfo) wrapper).getInstances();
			// A group node is added only when the domain has content for it. Empty domains
			// therefore show no group nodes.
			if (instances != null && !instances.isEmpty()) {
				// Add instances child
				results.add(PowerFormatItems.INSTANCES);
			}

			// Children are added as Instances, then Isolation Strategies, then Retention Rules.
			// This differs from the enum declaration order.
			if (((DVTPFInfo) wrapper).hasIsolationStrategy()) {
				// Add isolation strategy child
				results.add(PowerFormatItems.ISOLATION_STRATEGIES);
			}

			if (((DVTPFInfo) wrapper).hasRetentionRules()) {
				// Add retention rules child
				results.add(PowerFormatItems.RETENTION_RULES);
			}
		}

		// If the wrapper is PowerFormatItems#INSTANCES return as children all
		// the modules present in the power domain .
		if (PowerFormatItems.INSTANCES.equals(wrapper) && treePath.getParent().getElement() instanceof DVTPFInfo) {
			Object parentWrapper = treePath.getParent().getElement();

			Set<ElementPath> instances = ((DVTPFInfo) parentWrapper).getInstances();

			// Iterate through the instances of the power domain and add each
			// ElementPath to the children list.
			for (ElementPath instance : instances) {
				// On cancellation the partial list gathered so far is returned, not an empty one.
				if (monitor.isCanceled()) {
					return results;
				}

				// Add the module name
				results.add(instance);
			}
		}

		// If the wrapper is PowerFormatItems#ISOLATION_STRATEGIES return as
		// children all the isolation strategies present in the power domain .
		if (PowerFormatItems.ISOLATION_STRATEGIES.equals(wrapper)
				&& treePath.getParent().getElement() instanceof DVTPFInfo) {
			Object parentWrapper = treePath.getParent().getElement();
			Set<String> isolationStrategies = ((DVTPFInfo) parentWrapper).getIsolationStategies();
			for (String isolationStategy : isolationStrategies) {
				if (monitor.isCanceled()) {
					return results;
				}

				// add isolation strategy
				results.add(((DVTPFInfo) parentWrapper).getIsolationStrategyByName(isolationStategy));
			}
		}

		// If the wrapper is PowerFormatItems#RETENTION_RULES return as children
		// all the retention rules present in the power domain .
		if (PowerFormatItems.RETENTION_RULES.equals(wrapper) && treePath.getParent().getElement() instanceof DVTPFInfo) {
			Object parentWrapper = treePath.getParent().getElement();
			Set<String> retentionRuleNames = ((DVTPFInfo) parentWrapper).getRetentionRules();
			for (String retentionRuleName : retentionRuleNames) {
				if (monitor.isCanceled()) {
					return results;
				}

				// add retention rule
				results.add(((DVTPFInfo) parentWrapper).getRetentionRuleByName(retentionRuleName));
			}
		}

		// Strategy and rule info nodes expose their element lists directly as children.
		if (wrapper instanceof DVTPFIsolationStrategyInfo) {
			DVTPFIsolationStrategyInfo strategyInfo = (DVTPFIsolationStrategyInfo) wrapper;
			results.addAll(strategyInfo.getElements());
		}

		if (wrapper instanceof DVTPFRetentionRuleInfo) {
			DVTPFRetentionRuleInfo ruleInfo = (DVTPFRetentionRuleInfo) wrapper;
			results.addAll(ruleInfo.getElements());
		}

		return results;
	}

	/**
	 * Returns the list of root power domains defined, sorted by their start
	 * line.
	 */
	public List<Object> getRootPowerDomains() {
		// Get the model for the UPF file
		DVTPFModel upfModel = DVTPFUtils.getUpfModel(project);
		if (upfModel == null) {
			// Returns null, rather than an empty list, when the model or its domain collection is
			// unavailable.
			return null;
		}

		Collection<DVTPFInfo> allPowerDomains = upfModel.getAllPDInfo();
		if (allPowerDomains == null) {
			return null;
		}

		return allPowerDomains.stream()
				// sort the power domains in the order in which they appear in
				// UPF
				.sorted((pd1, pd2) -> {
					// Domains are sorted by start line with the same subtraction used in
					// treePathComparator, so roots keep file order.
					return pd1.getStartLine() - pd2.getStartLine();
				})
				// return a list of the power domains
				.collect(Collectors.toList());
	}

	/**
	 * Returns true if the element is a {@link TreePath} ending in an
	 * {@link ElementPath} whose parent is a {@link DVTPFRetentionRuleInfo}
	 * element, for which a rule definition can be obtained.
	 * 
	 * @param element
	 *            the element for which the menu is analyzed
	 */
	public boolean canShowGotoRuleDefinitionMenu(Object element) {
		if (!(element instanceof TreePath)) {
			return false;
		}

		TreePath parent = ((TreePath) element).getParent();
		if (parent == null) {
			return false;
		}

		Object parentObject = parent.getElement();
		if (!(parentObject instanceof DVTPFRetentionRuleInfo)) {
			return false;
		}

		// The goto-rule menu applies only to leaf ElementPath nodes under a retention rule. The
		// rule and group nodes themselves are excluded.
		return (((TreePath) element).getElement() instanceof ElementPath);
	}

	/**
	 * Returns true if the element is a {@link TreePath} ending in an
	 * {@link ElementPath} whose parent is a {@link DVTPFIsolationStrategyInfo}
	 * element, for which a strategy definition can be obtained.
	 * 
	 * @param element
	 *            the element for which the menu is analyzed
	 */
	public boolean canShowGotoStrategyDefinitionMenu(Object element) {
		if (!(element instanceof TreePath)) {
			return false;
		}

		TreePath parent = ((TreePath) element).getParent();
		if (parent == null) {
			return false;
		}

		Object parentObject = parent.getElement();
		if (!(parentObject instanceof DVTPFIsolationStrategyInfo)) {
			return false;
		}

		// Same rule as the retention variant, but for ElementPath leaves under an isolation
		// strategy.
		return (((TreePath) element).getElement() instanceof ElementPath);
	}

	/**
	 * Despite its name, this method also opens isolation strategies. It jumps to the start line of
	 * the rule or strategy that owns the selected leaf. The column values of -1 leave the column
	 * unset.
	 */
	public void gotoRuleDefinition(IProject project, TreePath element) {
		TreePath parent = element.getParent();
		if (parent == null) {
			return;
		}

		Object parentObject = parent.getElement();
		// Any other parent type leaves this as a no-op.
		if (!(parentObject instanceof DVTPFRetentionRuleInfo) && !(parentObject instanceof DVTPFIsolationStrategyInfo)) {
			return;
		}

		if (parentObject instanceof DVTPFIsolationStrategyInfo) {
			DVTPFIsolationStrategyInfo isolationInfo = (DVTPFIsolationStrategyInfo) parentObject;
			GoToInfo.of(isolationInfo.getFilePath(), -1, -1, isolationInfo.getStartLine(), isolationInfo.getDomainName(),
					LanguageKind.PF).open(project, true);
			return;
		}
		if (parentObject instanceof DVTPFRetentionRuleInfo) {
			DVTPFRetentionRuleInfo retentionInfo = (DVTPFRetentionRuleInfo) parentObject;
			GoToInfo.of(retentionInfo.getFilePath(), -1, -1, retentionInfo.getStartLine(),
					retentionInfo.getDomainName(), LanguageKind.PF).open(project, true);
			return;
		}
	}

	/**
	 * Returns true if the selected tree path has a parent and its element is
	 * one of the nodes placed under a power domain (an {@code ElementPath}, a
	 * {@link PowerFormatItems}, a retention rule or an isolation strategy).
	 */
	public boolean canShowPDDefinitionMenu(TreePath treePath) {
		TreePath parent = treePath.getParent();
		if (parent == null) {
			return false;
		}

		Object selectedObject = treePath.getElement();
		// Only nodes that sit under a power domain qualify. A domain node itself or an unknown
		// element disables the menu.
		if (!(selectedObject instanceof ElementPath) && !(selectedObject instanceof PowerFormatItems)
				&& !(selectedObject instanceof DVTPFRetentionRuleInfo)
				&& !(selectedObject instanceof DVTPFIsolationStrategyInfo)) {
			return false;
		}

		return true;
	}

	/**
	 * Walks upward from the parent until the nearest enclosing power domain is found. If none
	 * exists, nothing is opened.
	 */
	public void gotoPDDefinition(IProject project, TreePath element) {
		TreePath parent = element.getParent();
		// The walk starts at the parent, so a selected domain node never opens itself.
		while (parent != null && !(parent.getElement() instanceof DVTPFInfo)) {
			parent = parent.getParent();
		}

		if (parent != null && parent.getElement() instanceof DVTPFInfo) {
			DVTPFInfo powerDomain = (DVTPFInfo) parent.getElement();
			GoToInfo
					.of(powerDomain.getFilePath(), -1, -1, powerDomain.getStartLine(),
							powerDomain.getPowerDomainName(), LanguageKind.PF)
					.open(project, true);
		}
	}

	/**
	 * The method check if elements in the selected path will be kept selected.
	 * The selected element may become invalid if the parent for it is deleted
	 * {@link DVTPFInfo}.
	 * 
	 * Example: if selection is at
	 * 
	 * <pre>
	 * <code>
	 * DVTPFInfo_1 -> RetentionRules -> RetentionRulesInfo_1
	 * </code>
	 * </pre>
	 * 
	 * and the DVTPFInfo_1 is deleted when the file is parsed again the
	 * selection in the view should be reset, since none of the elements are
	 * valid anymore.
	 * 
	 * This example also shows that a request for the current element validity
	 * may involve a request for the parent validity. In this example validity
	 * of {@code RetentionRulesInfo_1} is obtained by requesting the power
	 * domain info for the parent as well.
	 * 
	 * @param selectedTreePath
	 *            the path that is tested if is valid
	 */
	public boolean shouldKeepSelection(TreePath selectedTreePath) {
		// The Power domain model for the project
		DVTPFModel upfModel = DVTPFUtils.getUpfModel(project);
		if (upfModel == null) {
			return false;
		}

		Object lastElementInSelectedTreePath = selectedTreePath.getElement();

		// The selected Element is a DVTPFInfo object
		if (lastElementInSelectedTreePath instanceof DVTPFInfo) {
			// Validity is decided by the domain name only. A re-parsed domain with the same name
			// keeps the selection even though the object differs.
			if (upfModel.getPDInfoForPDName(((DVTPFInfo) lastElementInSelectedTreePath).getPowerDomainName()) != null) {
				// A power domain with the same name exists in the model
				return true;
			} else {
				// The power domain no longer exists in the model
				return false;
			}
		}

		// The selected Element is one of the grouping elements ( instances,
		// retention rules or isolation strategies)
		if (lastElementInSelectedTreePath instanceof PowerFormatItems) {
			TreePath parentPowerDomainTreePath = selectedTreePath.getParent();
			if (parentPowerDomainTreePath == null) {
				return false;
			}

			Object parentPowerDomain = parentPowerDomainTreePath.getElement();
			if (!(parentPowerDomain instanceof DVTPFInfo)) {
				return false;
			}

			// A group node stays valid as long as its parent domain still exists by name. Whether
			// the group still has children is not checked.
			if (upfModel.getPDInfoForPDName(((DVTPFInfo) parentPowerDomain).getPowerDomainName()) != null) {
				// the PD exists and so the PowerFormatItems
				return true;
			} else {
				return false;
			}
		}

		// Check if the retention rule element is kept selected after re-parsing
		// the file.
		// Retrieve the retention rule parent domain model from the newly parsed
		// information.
		// If there is corresponding model for it search if there is an element
		// with the same
		// name as the selected one. If the element is found then true is
		// returned, if not then the
		// selected element is invalid.

		// The selected Element is one of the basic elements in the tree (
		// RetentionRule or IsolationStrategy Info)
		if (lastElementInSelectedTreePath instanceof DVTPFRetentionRuleInfo
				|| lastElementInSelectedTreePath instanceof DVTPFIsolationStrategyInfo) {
			// nothing to do here, everything will be done in the if sections
			// below
		} else {
			// The parent is one of the value elements in the RuleInfo of
			// strategy info objects
			TreePath parentPath = selectedTreePath.getParent();
			// A parentless leaf cannot be validated, so the selection is dropped.
			if (parentPath == null) {
				return false;
			}

			// From here on the variable holds the element whose validity decides the outcome,
			// which is not necessarily the selected element.
			lastElementInSelectedTreePath = parentPath.getElement();
		}

		// The selected element is a DVTPFRetentionRuleInfo element
		if (lastElementInSelectedTreePath instanceof DVTPFRetentionRuleInfo) {
			// Retrieve current info for the parent domain
			String parentDomainName = ((DVTPFRetentionRuleInfo) lastElementInSelectedTreePath).getDomainName();
			// The rule's stored domain name is resolved against the freshly parsed model. A
			// renamed or removed domain invalidates the rule.
			DVTPFInfo parentDomainInfo = upfModel.getPDInfoForPDName(parentDomainName);
			if (parentDomainInfo == null) {
				return false;
			}

			// Get the retention rule with name corresponding to name of the
			// selected element
			if (parentDomainInfo
					.getRetentionRuleByName(((DVTPFRetentionRuleInfo) lastElementInSelectedTreePath).getRuleName()) != null) {
				return true;
			}

			return false;
		}

		// The selected element is a DVTPFIsolationStrategyInfo
		if (lastElementInSelectedTreePath instanceof DVTPFIsolationStrategyInfo) {
			// Retrieve current info for the parent domain
			String parentDomainName = ((DVTPFIsolationStrategyInfo) lastElementInSelectedTreePath).getDomainName();
			// Mirrors the retention rule check, using the strategy's domain name and strategy
			// name.
			DVTPFInfo parentDomainInfo = upfModel.getPDInfoForPDName(parentDomainName);
			if (parentDomainInfo == null) {
				return false;
			}

			// Get the isolation strategy with name corresponding to name of the
			// selected element
			if (parentDomainInfo.getIsolationStrategyByName(
					((DVTPFIsolationStrategyInfo) lastElementInSelectedTreePath).getStrategyName()) != null) {
				return true;
			}

			return false;
		}

		// Reached when the parent of a leaf is neither a rule nor a strategy. Such selections are
		// not kept.
		return false;
	}
}
