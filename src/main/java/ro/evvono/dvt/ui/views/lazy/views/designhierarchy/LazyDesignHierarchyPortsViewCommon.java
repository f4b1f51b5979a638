/*
 * Base for the view that lists the parameters and ports of the design selected in the lazy design
 * hierarchy view. The selected TreePath, set through setSelectedPath, is turned into an
 * ElementPath that keys lookups in the elaboration manager's memory for parameter values,
 * interface instances and instance wrappers. getOrderedPorts builds the filtered, sorted rows and
 * adds power-format domain, isolation and retention details to ports when the project has a
 * power-format model.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.editor.contentasisst.DVTPositionalTooltipsUtils;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.DVTElementWrapperOpt;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtilsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class LazyDesignHierarchyPortsViewCommon extends AbstractFilteredView {

	/**
	 * The ID of this view, as referenced by the extension point. @see
	 * {@link AbstractFilteredView#getId()}
	 */
	@Override
	public String getId() {
		return LazyDesignHierarchyPortsViewCommon.ID;
	}

	/**
	 * The view kind. @see {@link AbstractFilteredView#getKind()}
	 */
	@Override
	public EnumSet<ViewKind> getKind() {
		return LazyDesignHierarchyPortsViewCommon.VIEW_KIND;
	}

	/**
	 * Fails fast on a null provider, because the value lookups below read the project from it.
	 */
	public LazyDesignHierarchyPortsViewCommon(LazyDesignHierarchyView provider) {
		if (provider == null) {
			throw new IllegalArgumentException(
					LazyDesignHierarchyPortsView.class.getName() + " requires non-null " + LazyDesignHierarchyView.class.getName());
		}
		this.lazyView = provider;
	}

	/**
	 * The lookups below read this field on each call, so they always follow the latest selection.
	 */
	public void setSelectedPath(TreePath newPath) {
		this.selectedPath = newPath;
	}

	/** The generics-ports view ID */
	public static final String ID= "ro.evvono.dvt.ui.views.lazydesignhierarchy.LazyDesignHierarchyPortsView";
	public static final EnumSet<ViewKind> VIEW_KIND= EnumSet.of(ViewKind.NO_INFORMATION);
	/** The generics-ports view keeps track of the DHView. */
	protected final LazyDesignHierarchyView lazyView;
	/** The selected tree path */
	protected TreePath selectedPath;

	/**
	 * Walks the project, mixed-language project, elaboration manager, memory, selected path and
	 * parameter values in turn, returning null at the first missing link. Only when all are
	 * present is the value formatted.
	 */
	public String getParamValue(IRfNamedElement param) {
		if (param == null) {
			return null;
		}

		IProject project = lazyView.getProject();
		if (project == null) {
			return null;
		}

		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfMixedLangProject == null) {
			return null;
		}

		ELManager manager = rfMixedLangProject.getELManager();
		if (manager == null) {
			return null;
		}

		IELMemory memory = manager.getMemory();
		if (memory == null) {
			return null;
		}

		ElementPath elementPath = getSelectedElementPath();
		if (elementPath == null) {
			return null;
		}

		ELParamValues paramValuesFor = memory.paramValuesFor(elementPath);
		if (paramValuesFor == null) {
			return null;
		}

		return DVTPositionalTooltipsUtils.getParamValueString(param, manager, elementPath, paramValuesFor, true);
	}

	/**
	 * Follows the same null chain as getParamValue, without the memory step. It then asks the
	 * manager for the interface port instance at the selected path and renders that instance's
	 * hierarchy path as text.
	 */
	public String getInterfaceInstanceText(IRfPortElement element) {
		IProject project = lazyView.getProject();
		if (project == null) {
			return null;
		}

		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfMixedLangProject == null) {
			return null;
		}

		ELManager manager = rfMixedLangProject.getELManager();
		if (manager == null) {
			return null;
		}

		ElementPath elementPath = getSelectedElementPath();
		if (elementPath == null) {
			return null;
		}

		ELInterfacePortInstance actualInstance = manager.getInterfacePortInstance(elementPath, element);

		return (actualInstance == null) ? null : actualInstance.getInstance().getHierarchyPath().toString();
	}

	public ElementPath getSelectedElementPath() {
		return TreePathUtils.getElementPathFromTreePath(selectedPath);
	}

	/**
	 * Builds a wrapper for the elaborated instance at tp, using the selected element only to reach
	 * its project. Returns null for a null element, a missing project or manager, a null or empty
	 * path, or no instance at that path.
	 */
	public static IDVTElementWrapper computeSelectedWrapperFromPath(TreePath tp, IRfNamedElement selectedElement) {
		ElementPath selectedPath = TreePathUtils.getElementPathFromTreePath(tp);

		IRfSingleLangProject lang = (selectedElement == null) ? null : selectedElement.getRfProject();

		if (lang == null) {
			return null;
		}

		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(lang.getProject(),
				false);
		if (mixedLangProject == null) {
			return null;
		}

		ELManager manager = mixedLangProject.getELManager();
		if (manager == null) {
			return null;
		}

		if (selectedPath != null && !selectedPath.isEmpty()) {
			ELInstance instance = manager.getMemory().instanceFor(selectedPath);
			if (instance == null) {
				return null;
			}
			// The wrapper describes the instance, records its bound design as the instance type,
			// and keeps the original TreePath so getOrderedPorts can recover the element path
			// later.
			DVTElementWrapperOpt wrapper = new DVTElementWrapperOpt(instance.getDescription());
			wrapper.setInstanceType((IRfDesignElement)instance.getBinding(false));
			wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, tp);
			return wrapper;
		}

		return null;
	}

	/**
	 * Returns parameters followed by ports as wrappers. Each group is sorted with
	 * portOrGenericToPromote as the promoted name, and encrypted members are skipped. The design
	 * comes from the wrapper's hint, while selectedElement goes with it into the port request and
	 * the power-format lookup.
	 */
	public static List<IDVTElementWrapper> getOrderedPorts(StringMatcher stringMatcher,
			IDVTElementWrapper selectedWrapperPath, IMembersLabelProvider labelProvider, IRfNamedElement selectedElement,
			StringMatcher portOrGenericToPromote, Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {
		List<IDVTElementWrapper> results = new ArrayList<IDVTElementWrapper>();

		// Adding parameters to an IRfDesignElement
		IRfNamedElement selectedDesign= DHViewUtils.getDesignHintFromWrapper(selectedWrapperPath);
		Collection<? extends IRfNamedElement> parameters= (selectedDesign instanceof IRfDesignElement)? ((IRfDesignElement)selectedDesign).getLocalParameters() : null;
		if ((parameters != null) && (! parameters.isEmpty())) {
			List<IRfNamedElement> parametersCopy= new ArrayList<>(parameters);
			Collections.sort(parametersCopy, new DHViewUtilsCommon.SignalViewComparator(portOrGenericToPromote, true));
			for (IRfNamedElement parameter : parametersCopy) {
				if (parameter.isInsideEncrypted()) {
					continue;
				}
				BasicElementWrapper bw= new BasicElementWrapper(parameter);
				// Applying the filter
				if (stringMatcher != null && ! ViewsUtils.matchCamelCaseOrRegex(stringMatcher, labelProvider.getText(bw)))
					continue;
				results.add(bw);
			}
		}
		
		// Adding ports to an IRfNamedElement
		List<IRfPortElement> ports= DesignUtils.getPorts(DesignUtils.DesignRequest.of(selectedElement, selectedDesign), false, dummyPortMap);
		if (! ports.isEmpty()) {
			// The TREE_PATH attribute is set by computeSelectedWrapperFromPath; any other value
			// gives a null element path.
			Object treePath = selectedWrapperPath.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
			
			ElementPath elementPath = treePath instanceof TreePath
					? TreePathUtils.getElementPathFromTreePath((TreePath) treePath)
					: null;
			// Looked up once for all ports, since every port here belongs to the same selected
			// instance.
			DVTPFInfo pdInfo = getPFInfoForPort(selectedElement, elementPath);
			
			Collections.sort(ports, new DHViewUtilsCommon.SignalViewComparator(portOrGenericToPromote, true));
			// Encrypted ports are skipped before any wrapper or power-format data is built.
			for (IRfPortElement port : ports) {
				if (port.isInsideEncrypted()) {
					continue;
				}
				BasicElementWrapper bw= new BasicElementWrapper(port);
				
				if(pdInfo != null) {
					bw.setAdditionalInfo(
							IDVTElementWrapper.Attribute.POWER_DOMAIN_NAME, 
							pdInfo.getPowerDomainName());
					
					// Power-format rules are looked up per port, keyed by the instance path joined
					// with the port name.
					ElementPath portPath = ElementPath.join(elementPath, port.getName());
					
					String isolationStrategyName = pdInfo.getIsolationStrategyByElement(portPath);
					if(isolationStrategyName != null) {
						bw.setAdditionalInfo(
								IDVTElementWrapper.Attribute.PF_RULE_NAME,
								isolationStrategyName);
						
						// The clamp value is shown only when the strategy named for the element
						// can also be found by name, and it is upper-cased for display.
						DVTPFIsolationStrategyInfo isolationStrategyByName = 
								pdInfo.getIsolationStrategyByName(isolationStrategyName);
						if(isolationStrategyByName != null) {
							bw.setAdditionalInfo(
									IDVTElementWrapper.Attribute.CLAMP_VALUE, 
									isolationStrategyByName.getClampValue().toUpperCase());
						}
					}
					
					// Retention is checked after isolation and written under the same PF_RULE_NAME
					// key, after the isolation name.
					String retentionRuleName = pdInfo.getRetentionRuleByElement(portPath);
					if(retentionRuleName != null) {
						bw.setAdditionalInfo(
								IDVTElementWrapper.Attribute.PF_RULE_NAME, 
								retentionRuleName);
					}
				}
				
				// some additional information needed to trigger the
				// elaborator's computation of the instance value
				bw.setAdditionalInfo(IDVTElementWrapper.Attribute.PORT_INSTANCE, selectedWrapperPath);
				
				// Applying the filter
				if (ViewsUtils.matchCamelCaseOrRegex(stringMatcher, labelProvider.getText(bw)))
					results.add(bw);
			}
			return results;
			
		}
		return results;
	}
	
	/**
	 * Resolves the power-format domain info for the instance at elementPath through the selected
	 * element's project. Returns null when the element, project or power-format model is missing.
	 */
	private static DVTPFInfo getPFInfoForPort(IRfNamedElement selectedElement, ElementPath elementPath) {
		IRfSingleLangProject lang = (selectedElement == null) ? null : selectedElement.getRfProject();

		if (lang == null) {
			return null;
		}

		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(lang.getProject(),
				false);
		if (mixedLangProject == null) {
			return null;
		}

		DVTPFModel pfModel = mixedLangProject.getPFModel();
		if(pfModel == null) {
			return null;
		}
		return pfModel.getPDInfoForInstance(elementPath); 
	}
	
}
