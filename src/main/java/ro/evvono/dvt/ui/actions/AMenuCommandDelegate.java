package ro.evvono.dvt.ui.actions;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.DFSMEditorFactory;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Base for menu command delegates: wraps the element-level checks of the common base with
 * wrapper-level checks and opens port, design and FSM diagrams. Every diagram opener catches any
 * Throwable, logs it and returns false instead of propagating.
 */
public abstract class AMenuCommandDelegate extends AMenuCommandDelegateCommon {

	/**
	 * Show port connections
	 * 
	 * @param wrapper
	 *            selected wrapper
	 * @param portElement
	 *            port
	 * @return true if action was performed, false otherwise
	 */
	protected boolean showConnectionsOnPortDiagram(IDVTElementWrapper wrapper, IRfPortElement portElement) {
		// The selected wrapper must carry a PORT_INSTANCE wrapper; if it is absent, the
		// dereference below throws and is caught, so the method returns false.
		try {
			IDVTElementWrapper portInstance = (IDVTElementWrapper) wrapper
					.getAdditionalInfo(IDVTElementWrapper.Attribute.PORT_INSTANCE);

			Object parentElement = null;
			Object instanceElement = null;

			// prefer the design hierarchy tree path of the port instance, if available
			final TreePath portInstanceTreePath = (TreePath) portInstance
					.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
			// A tree path from the design hierarchy gives the exact elaborated location, so it is
			// preferred over the bare element.
			if (portInstanceTreePath != null) {
				instanceElement = portInstanceTreePath;
			} else {
				instanceElement = portInstance.getRfElement();
			}

			List<BreadcrumbSegment> breadcrumb = null;

			if (instanceElement instanceof TreePath) {
				final TreePath parentTreePath = ((TreePath) instanceElement).getParent();
				// A top-level item has no real parent, so it serves as its own parent; the dummy
				// top path counts the same as no parent.
				parentElement = (parentTreePath == null || parentTreePath.equals(TreePath.TOP_DUMMY_TREE_PATH))
						? instanceElement : parentTreePath.getElement();

				// if item is top, generate breadcrumb including the item itself, otherwise
				// without it
				final boolean itemIsTop = parentTreePath == null
						|| parentTreePath.equals(TreePath.TOP_DUMMY_TREE_PATH);
				// For a top item the breadcrumb must include the item itself, or it would be
				// empty; otherwise the parent chain ends the breadcrumb.
				breadcrumb = DHBreadcrumbUtils.getSegmentsFromPath((TreePath) instanceElement, itemIsTop);
				// replace the tree path with its element
				instanceElement = ((TreePath) instanceElement).getElement();

			} else {
				// Without a tree path the wrapper parent stands in for the diagram parent and
				// supplies the breadcrumb; a wrapper with no parent acts as its own parent.
				parentElement = portInstance.getParent() == null ? portInstance.getRfElement()
						: portInstance.getParent().getRfElement();
				breadcrumb = portInstance.getParent() == null ? portInstance.getAllElementsToRoot(true, false)
						: portInstance.getParent().getAllElementsToRoot(true, false);
			}

			// Both instance and parent must resolve to named elements, otherwise the diagram
			// cannot be built and nothing opens.
			if (!(instanceElement instanceof IRfNamedElement)) {
				return false;
			}

			// A top item set the whole tree path as its parent above, so it is unwrapped here
			// before the type check.
			if (parentElement instanceof TreePath) {
				parentElement = ((TreePath) parentElement).getElement();
			}

			if (!(parentElement instanceof IRfNamedElement)) {
				return false;
			}

			// Copied from the factory default so changing the action kind and breadcrumb does not
			// alter the shared default configuration.
			NLConfig config = new NLConfig(DDesignEditorFactory.getInstance().getDefaultNLConfiguration());
			config.setActionKind(DMenuActionKind.SHOW_CONNECTIONS);

			IProject project = portInstance.getProject();
			BreadcrumbInput bcInput = new BreadcrumbInput(project, breadcrumb,
					DiagramBreadcrumbUtils.getInstance().getBreadcrumbSerializer());
			config.setBreadcrumbInput(bcInput);

			// Passes 1 as the first argument to the factory; the element path comes from the
			// breadcrumb input just built.
			DDesignEditorFactory.getInstance()
					.newActionOnPortDiagram(1, (IRfNamedElement) parentElement,
							(IRfNamedElement) instanceElement, portElement, config, bcInput.getElementPath())
					.openEditor();
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Show a design diagram for the given element, of the starting type set in the
	 * preferences.
	 * 
	 * @param wrapper
	 *            selected wrapper
	 * @param partID
	 *            id of the part the diagram is started from
	 * @param namedElement
	 *            selected element
	 * @return true if action was performed, false otherwise
	 */
	protected boolean showDesignDiagramWithBreadcrumb(final IDVTElementWrapper wrapper, final String partID,
			IRfNamedElement namedElement) {

		try {
			// Every missing link in element, project, ELManager chain returns false before any
			// diagram is opened.
			if (namedElement == null) {
				return false;
			}
			IRfSingleLangProject slProject = namedElement.getRfProject();
			if (slProject == null)
				return false;
			IProject project = slProject.getProject();

			if (project == null) {
				return false;
			}

			ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);

			if (elManager == null) {
				return false;
			}
			IELMemory elaboration = elManager.getMemory();

			// identification of current breadcrumb segments inherited from the current
			// selected part/element
			List<BreadcrumbSegment> breadcrumbSegments = null;
			ElementPath elaborationPath = null;

			// The breadcrumb origin depends on the part the command came from; an unknown part
			// leaves both breadcrumb and path null.
			if ("ro.evvono.dvt.ui.views.LazyDesignHierarchyView".equals(partID)) {
				// if design diagram should be started from DesignHierarchy view, the breadcrumb
				// is constructed using the TreePath associated with the corresponding selected
				// item
				TreePath path = (TreePath) wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
				breadcrumbSegments = DHBreadcrumbUtils.getSegmentsFromPath(path, true);
			} else if ("ro.evvono.dvt.ui.editor.breadcrumb.DHBreadcrumbViewer".equals(partID)
					|| "ro.evvono.dvt.ui.editor.breadcrumb.ScopeBreadcrumbViewer".equals(partID)) {
				// if design diagram should be started from a breadcrumb part, start diagram
				// with the breadcrumb taken from the active editor
				IRfNamedElement scopeElement = null;
				// Design elements take their scope from the wrapper; instances are their own
				// scope; other kinds leave scope null.
				if (namedElement instanceof IRfDesignElement) {
					scopeElement = AMenuCommandDelegateUtils.getInstance()
							.getScopeElement(wrapper.getRfElement(IRfNamedElementAndScope.class), true);
				} else if (namedElement instanceof IRfInstanceElement) {
					scopeElement = namedElement;
				}
				breadcrumbSegments = AMenuCommandDelegateUtils.getInstance().getDHBreadcrumbFromEditor(
						DVTFileUtils.getInstance().getActiveEditor(), getNamedElement(wrapper), scopeElement,
						"ro.evvono.dvt.ui.editor.breadcrumb.DHBreadcrumbViewer".equals(partID));
			} else if ("ro.evvono.dvt.ui.editor.DVTEditor".equals(partID)) {
				// if diagram is started from text editor, get current active part
				// and get current elaboration path
				final IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();

				if (activeEditor instanceof DVTEditor) {
					IRfNamedElement scopeElement = null;
					if (namedElement instanceof IRfDesignElement) {
						scopeElement = AMenuCommandDelegateUtils.getInstance()
								.getScopeElement(wrapper.getRfElement(IRfNamedElementAndScope.class), true);
					} else if (namedElement instanceof IRfInstanceElement) {
						scopeElement = namedElement;
					}

					elaborationPath = scopeElement == null ? null
							: DesignPathManager.getInstance().getPathFor((DVTEditor) activeEditor,
									scopeElement.getOffset(), scopeElement, null, true, false, true);
				}
				// The frozen-manager marker is not a usable path, so it is treated as no path.
				if (elaborationPath == DesignPathManager.FROZEN_MANAGER_EL_PATH)
					elaborationPath = null;

				breadcrumbSegments = DHBreadcrumbUtils.toBreadcrumbSegments(elaborationPath, true);
			}

			// retrieve the elaboration path, if available
			ElementPath instancePath = elaborationPath;

			// Only when no origin yielded a path or breadcrumb does the first elaborated instance
			// of the design supply both; otherwise the path is read from the breadcrumb's last
			// segment.
			if (elaborationPath == null && breadcrumbSegments == null
					&& (namedElement instanceof IRfDesignElement || namedElement instanceof IRfInstanceElement)) {
				// if neither a path nor a breadcrumb exist, construct a path from an available
				// instance of the selected element
				IRfDesignElement design = DesignUtils.getDesignElement(namedElement,
						wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH));

				// Asks for at most one instance; an empty or null result leaves path and
				// breadcrumb null.
				List<ELInstance> instances = elaboration.getInstancesFor(design, false, 1);
				if (instances != null && !instances.isEmpty()) {
					// take first available instance from elaboration
					ELInstance elDesign = instances.get(0);
					final ElementPath hierarchyPath = elDesign.getHierarchyPath();
					breadcrumbSegments = DHBreadcrumbUtils.toBreadcrumbSegments(hierarchyPath, true);

					instancePath = hierarchyPath;
				}
			} else {
				// otherwise use the path constructed from the breadcrumb
				instancePath = getPathFromSegments(breadcrumbSegments);
			}

			// extract named element from corresponding project
			namedElement = AMenuCommandDelegateUtils.getInstance().getNamedElement(project, namedElement,
					breadcrumbSegments);

			// The element is re-resolved against the project and breadcrumb, so it may differ from
			// the argument; null aborts.
			if (namedElement == null) {
				return false;
			}

			// Last resort: a one-segment path with just the element name, so the diagram still
			// gets a root.
			if (instancePath == null) {
				// as final workaround, create a path starting with design unit
				instancePath = ElementPath.create(Arrays.asList(namedElement.getName()));
			}

			NLConfig configuration = new NLConfig(DDesignEditorFactory.getInstance().getDefaultNLConfiguration());
			configuration.setFlowShowBoundaryConnections(PrefConst.getFlowShowBoundaryConnections());
			BreadcrumbInput breadcrumbInput = new BreadcrumbInput(project, breadcrumbSegments,
					DiagramBreadcrumbUtils.getInstance().getBreadcrumbSerializer());

			// set the breadcrumb input to the new configuration
			configuration.setBreadcrumbInput(breadcrumbInput);

			// based on the starting diagram type in the plugin preferences, open a diagram of
			// the same type
			String diagramTypeStartName = DVTPlugin.getDefault().getPreferenceStore()
					.getString("designdiagrams.starting_type");

			// The starting type preference picks the diagram; an unmatched value opens nothing yet
			// still returns true.
			if (KLayDiagramKind.BLOCK.getName().equals(diagramTypeStartName)) {
				DDesignEditorFactory.getInstance().newBlockDiagram(namedElement, configuration, instancePath)
						.openEditor();
			} else if (KLayDiagramKind.FLOW.getName().equals(diagramTypeStartName)) {
				DDesignEditorFactory.getInstance().newFlowDiagram(namedElement, configuration, instancePath)
						.openEditor();
			} else if (KLayDiagramKind.SCHEMATIC.getName().equals(diagramTypeStartName)) {
				DDesignEditorFactory.getInstance()
						.newSchematicDiagram(namedElement, configuration, instancePath).openEditor();
			}

		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}

		return true;
	}

	/**
	 * Returns null for empty segments, a null last segment, or a last element that is not an
	 * ElementPath.
	 */
	private ElementPath getPathFromSegments(final List<BreadcrumbSegment> segments) {
		if (segments == null || segments.isEmpty())
			return null;
		// the last breadcrumb segment holds the path
		final BreadcrumbSegment last = segments.get(segments.size() - 1);
		if (last == null)
			return null;
		final IRfBreadcrumbElement breadcrumbElement = last.getElement();
		if (!(breadcrumbElement instanceof ElementPath))
			return null;
		final ElementPath breadcrumbPath = (ElementPath) breadcrumbElement;
		// convert the breadcrumb path to its elaboration form
		return breadcrumbPath.toElaborationForm();
	}

	/**
	 * Opens an FSM diagram for the field; assumes namedElement is an IRfFieldElement, else the
	 * cast throws, as there is no catch here.
	 */
	protected boolean showFSMDiagram(IDVTElementWrapper wrapper, IRfNamedElement namedElement,
			Class<? extends IRfMethodElement> function) {

		IRfNamedElement selectedScopeElement = null;
		IRfNamedElement scope = null;
		selectedScopeElement = AMenuCommandDelegateUtils.getInstance()
				.getScopeElement(wrapper.getRfElement(IRfNamedElementAndScope.class), false);
		// get the enclosing design scope of the selected element
		if (selectedScopeElement != null) {
			// A design scope takes precedence; the enclosing scope of the given function kind is
			// only a fallback.
			scope = (IRfNamedElement) selectedScopeElement.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
		}

		// if no design scope is found, get the enclosing scope of the given function class
		if (scope == null)
			scope = selectedScopeElement != null ? selectedScopeElement.getEnclosingScope(function) : null;

		// create the FSM transition table data unless disabled in the preferences
		final boolean fsmTableDisabled = DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("designdiagrams.fsm_transition_table_disabled");
		// A null table data tells the factory to skip building the transition table.
		FSMTransitionTableData transitionTableData = fsmTableDisabled ? null : new FSMTransitionTableData();
		DFSMEditorFactory.newFSMDiagram((IRfFieldElement) namedElement, scope, transitionTableData,
				FSMDiagramConfiguration.getDefault()).openEditor();
		return true;
	}

	/////////////////////////////////////////////////////////////////////////////
	////////////////////////IMenuCommandDelegate common methods//////////////////
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean showInFactoryOverrides(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canShowUsages(IDVTElementWrapper wrapper) {
		// element has a project
		if (wrapper.getProject() == null)
			return false;

		if (!canShowUsages(getNamedElement(wrapper))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canShowDesignHierarchy(IDVTElementWrapper wrapper) {
		// element has a project
		if (wrapper.getProject() == null)
			return false;

		if (!canShowDesignHierarchy(getNamedElement(wrapper))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canShowInFactoryOverrides(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canShowTypeHierarchy(IDVTElementWrapper wrapper) {
		// Register blocks never offer type hierarchy, checked before the project test.
		if (wrapper.getRfElement() instanceof IXXVMRegBlock)
			return false;
		if (wrapper.getProject() == null)
			return false;
		if (canShowHierarchy(getNamedElement(wrapper)) == true) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canShowDiagram(IDVTElementWrapper wrapper, String partID) {
		// element has a project
		if (wrapper.getProject() == null)
			return false;

		// Factory overrides view never offers diagrams.
		if ("ro.evvono.dvt.ui.views.FactoryOverridesView".equals(partID)) {
			return false;
		}

		// from the verification hierarchy view, only component diagrams can be shown
		if ("ro.evvono.dvt.ui.views.VerificationHierarchyView".equals(partID)) {
			return canShowComponentDiagram(wrapper);
		}

		return canShowDiagram(wrapper);
	}

	@Override
	public boolean canCopyInView(IDVTElementWrapper wrapper) {
		if (wrapper.getProject() == null)
			return false;

		if (!canCopyInView(getNamedElement(wrapper))) {
			return false;
		}
		return true;

	}

	@Override
	public boolean canShowUVMSequenceTree(IDVTElementWrapper wrapper) {

		if (wrapper.getProject() == null)
			return false;

		if (!canShowUVMSequenceTree(getNamedElement(wrapper))) {
			return false;
		}

		return true;

	}

	@Override
	public boolean canShowConstraints(IDVTElementWrapper wrapper, String viewId) {
		if (wrapper.getRfElement() instanceof IXXVMRegBlock)
			return false;
		// Declarations are used everywhere except the types view.
		return canShowConstraints(getNamedElement(wrapper),
				viewId == null || !"ro.evvono.dvt.ui.views.TypesView".equals(viewId));
	}

	@Override
	public boolean canShowInstances(IDVTElementWrapper wrapper) {
		return canShowInstances(getNamedElement(wrapper));
	}

	@Override
	public boolean canShowInstancesInDH(IDVTElementWrapper wrapper) {
		return canShowInstances(getNamedElement(wrapper));
	}

	@Override
	public boolean canShowAllInstancesInDH(IDVTElementWrapper wrapper) {
		IProject project = wrapper.getProject();
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null)
			return false;
		IRfNamedElement namedElement = getNamedElement(wrapper);
		// For an instance, the check runs against the type it is bound to, found via its tree path
		// in the elaboration.
		if (namedElement instanceof IRfInstanceElement) {// if the selection is an instance, then the element that
															// should be inspected is the type of the instance
			Object treePathInfo = wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
			if (!(treePathInfo instanceof TreePath))
				return false;
			// The tree path is rendered with dots and reparsed so it matches elaboration path
			// form.
			String pathToBeFound = ((TreePath) treePathInfo).toString(".");
			final ElementPath elaborationPath = ElementPath.from(pathToBeFound, ".");
			ELInstance instance = memory.instanceFor(elaborationPath);
			if (instance == null) {
				return false;
			}
			// get binding of the instance
			IRfNamedElement binding = instance.getBinding(false);
			// The binding may be null, in which case the instantiable check decides.
			namedElement = binding;
		}
		return canShowInstances(namedElement);
	}

	@Override
	public boolean canShowReaders(IDVTElementWrapper wrapper) {
		if (wrapper.getRfElement() instanceof IXXVMRegBlock)
			return false;

		return canShowReaders(getNamedElement(wrapper));
	}

	@Override
	public boolean canShowWriters(IDVTElementWrapper wrapper) {
		if (wrapper.getRfElement() instanceof IXXVMRegBlock)
			return false;
		return canShowWriters(getNamedElement(wrapper));
	}

	@Override
	public boolean canShowCallHierarchy(IDVTElementWrapper wrapper) {
		// element has a project
		if (wrapper.getProject() == null)
			return false;

		if (!canShowCallHierarchy(getNamedElement(wrapper))) {
			return false;
		}
		return true;

	}

	public boolean canShowInstances(IRfNamedElement namedElement) {
		return RfSearchUtils.isInstantiable(namedElement);
	}

}
