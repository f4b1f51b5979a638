package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProviderCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

/**
 * Working implementation of BreadcrumbUtils interface for elaborated designs
 *
 */
public abstract class DHBreadcrumbUtilsCommon extends ThickBreadcrumbUtils {
	
	/**
	 * Number of levels of breadcrumb children wrappers.
	 *
	 */
	public static final int DH_WRAPPER_CHILDREN_LEVEL = 1;

	@Override
	public BreadcrumbInput computeBreadcrumbInput(IDVTBreadcrumbHost activeEditor,
			AbstractBreadcrumbConfiguration configuration, boolean enabled) {
		try {
			// diagram editors other than top path diagrams get no breadcrumb
			if (shouldRemoveBreadcrumb(activeEditor)) {
				activeEditor.setBCCache(null, DHBreadcrumbViewer.class);
				return BreadcrumbInput.REMOVE_BREADCRUMB;
			}
			if(!DesignPathManager.getInstance().isEligible(activeEditor))
				return null;

			RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(activeEditor.getProject(), false);
			// The breadcrumb is not updated while the workbench is still loading elements, that
			// is, when the build is not done, the project was not just restored, and no LS run is
			// active.
			if (!rfProject.isBuildDone() && !rfProject.isState(RfProjectState.RESTORED) && !DVTStartupConstants.isLSRunning.get()) {
				// we will not update the breadcrumb while the workbench is loading elements, i.e. when:
				// 		1) build was not done 
				//		2) the project was not just restored 
				// 		3) we are not during LS run
				return null;
			}

			if(shouldInhibitDesignBreadcrumb(activeEditor))
				return null;
			
			if (!(configuration instanceof DHBreadcrumbConfiguration)) {
				return null;
			}
			// The cast assumes that every eligible host passing the checks above is a DVTEditor.
			// Any other host would throw here and be logged by the catch.
			return computeTextEditorBreadcrumbInput(
					(DVTEditor) activeEditor,
					(DHBreadcrumbConfiguration) configuration,
					enabled
			);
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Compute the current region input.
	 *
	 * @param bcHost the bc host
	 * @param config the breadcrumb config
	 * @return the breadcrumb input
	 */
	protected BreadcrumbInput computeCurrentRegionInput(IDVTBreadcrumbTextHost bcHost, AbstractBreadcrumbConfiguration config) {
		if (!(config instanceof DHBreadcrumbConfiguration)) {
			return null;
		}
		BreadcrumbInput bcInput = toBreadcrumbInput(
				DesignPathManager.getInstance().getPathFor(
						bcHost,
						((DHBreadcrumbConfiguration)config).getCursor(),
						true, //bind it
						true //lazy boolean
				), 
				bcHost
			);
		// With no path at the cursor, the result tells apart a file that has elaborated elements
		// elsewhere from a file with none.
		if(bcInput == null){
			return DesignPathManager.getInstance().hasElaboratedDesignElements(bcHost)?
					BreadcrumbInput.NO_ELAB_ELEM_AT_CURSOR : 
					BreadcrumbInput.NO_ELAB_ELEM_IN_FILE; 
		}
		return bcInput;
	}

	
	/**
	 * Gets the breadcrumb elements from the element path and creates the BreadcrumbInput
	 *
	 * @param elementPath the element path, which are the elements for the Breadcrumb
	 * @param bcHost the breadcrumb host, to get the project
	 * @return the {@link BreadcrumbInput}
	 */
	public BreadcrumbInput toBreadcrumbInput(ElementPath elementPath, IDVTBreadcrumbHost bcHost) {
		if (elementPath == null || bcHost == null) {
			return null;
		}
		IProject project = bcHost.getProject();
		if (project == null) {
			return null;
		}
		return new BreadcrumbInput(
    			project,
    			toBreadcrumbSegments(elementPath, true),
    			getBreadcrumbSerializer()
    	);
	}

	
	/**
	 * Convert {@link ElementPath} to list of {@link BreadcrumbSegment}
	 *
	 * @param path the path
	 * @param reverseOrder the reverse order
	 * @return the list
	 */
	public static List<BreadcrumbSegment> toBreadcrumbSegments(ElementPath path, boolean reverseOrder) {
		// Null or empty paths give an immutable empty list with no dummy root, so callers must not
		// add to the result.
		if(path == null || path.isEmpty())
			return Collections.emptyList();
		ElementPath elementPath = path.toElaborationForm();
		LinkedList<BreadcrumbSegment> bcSegments = new LinkedList<>();
		// Each pass emits the full path, then drops its last segment, so a path a.b.c yields
		// segments for a.b.c, a.b and a. Each segment is re-rooted under the root name path, so it
		// matches the children that getChildrenPaths produces.
		while (!elementPath.isEmpty()) {
			BreadcrumbSegment segment = new BreadcrumbSegment(
					ElementPath.join(
							ElementPath.$ROOT_NAME_PATH,
							Arrays.asList(elementPath.getSegments())
					)
			);
			if(reverseOrder)
				bcSegments.addFirst(segment);
			else
				bcSegments.add(segment);
			elementPath = elementPath.removeLastSegment();
		}
		// A root-only segment always closes the list. With reverseOrder it ends up first, giving
		// root, a, a.b, a.b.c, and isDummyRootItem recognises it by identity.
		BreadcrumbSegment dummySegment =new BreadcrumbSegment(
								ElementPath.$ROOT_NAME_PATH
				);
		if(reverseOrder)
			bcSegments.addFirst(dummySegment); 
		else
			bcSegments.add(dummySegment);
		
		
		return bcSegments;
	}
	

	
	/**
	 * Compute the list of {@link BreadcrumbSegment} obtained by appending an instance
	 * to the given breadcrumb input.
	 *
	 * @param dvtEditor the current editor
	 * @param breadcrumbInput the original breadcrumb input
	 * @param memory the EL memory
	 * @param instanceToAppend the instance to append
	 * @return the breadcrumb segments or null if they cannot be computed
	 */
	public static List<BreadcrumbSegment> computeBCSegmentsForInstance(
			IDVTBreadcrumbHost dvtEditor, 
			BreadcrumbInput breadcrumbInput, 
			IELMemory memory,
			IRfNamedElement instanceToAppend
			) {
		BreadcrumbInput bcInput = appendInstanceToBreadcrumbInput(dvtEditor, breadcrumbInput, memory, instanceToAppend);
		return bcInput != null ? bcInput.getInputSegments() : null;
	}
	
	/**
	 * Append an instance to a breadcrumb input. The processing type will be decided based on the
	 * instance parameter.
	 *
	 * @param dvtEditor the dvt editor
	 * @param breadcrumbInput the breadcrumb input
	 * @param memory the EL memory
	 * @param instanceToAppend the instance to append
	 * 
	 * @return the breadcrumb input
	 */
	public static BreadcrumbInput appendInstanceToBreadcrumbInput(
			IDVTBreadcrumbHost dvtEditor, 
			BreadcrumbInput breadcrumbInput,
			IELMemory memory,
			IRfNamedElement instanceToAppend) {
		
		final AbstractBreadcrumbUtils breadcrumbUtils = dvtEditor.getBreadcrumbUtils(DHBreadcrumbViewer.class);
		IRfBreadcrumbElement elemInBc = getElemInBc(breadcrumbInput, instanceToAppend, breadcrumbUtils);
		// If the design of the instance already appears in the breadcrumb, the breadcrumb is cut
		// back to that segment instead of growing. This lookup runs before the null check on
		// instanceToAppend, so getElemInBc must tolerate a null element.
		if (elemInBc != null) {
			// hyperlinkScope already exists in inputSegments up to this point or it is a BC navigation
			List<BreadcrumbSegment> segmentsUpTo = breadcrumbInput.getSegmentsUpTo(elemInBc);
			return new BreadcrumbInput(breadcrumbInput.getProject(), segmentsUpTo, breadcrumbUtils.getBreadcrumbSerializer());
		}
		if(instanceToAppend == null)
			return null;
		// at this point hyperlinkScope does not exist yet in breadcrumbInput and
		// we are doing a Hyperlink Navigation
		boolean isBoundInstance = instanceToAppend instanceof IRfInstanceElement && ((IRfInstanceElement)instanceToAppend).isInstanceToBind();
		// Bound instances can only be placed through elaborated memory. Without memory there is no
		// hierarchy to take, so no breadcrumb is built.
		if(memory == null && isBoundInstance) {
			// do not compute the BC for bound instances if we have no elaboration
			return null;
		}
		
		if(isBoundInstance)  {
			// use the hierarchy of an elaborated instance to compute the BC segments
			List<BreadcrumbSegment> bcSegmentsForBoundInstance = computeBCSegmentsForBoundInstance((IRfInstanceElement)instanceToAppend, memory);
			return new BreadcrumbInput(instanceToAppend.getRfProject().getProject(), bcSegmentsForBoundInstance, breadcrumbUtils.getBreadcrumbSerializer());
		}
		
		// here are the cases when hyperlinkScope can only be a normal instance or a library def. name
		IRfScopeElement instanceScope = instanceToAppend.getEnclosingScope();
		if(instanceScope == null)
			return null;
		// A scope that is a library means the instance is a top instance. The breadcrumb then
		// restarts as that single segment instead of extending the current path.
		if(instanceScope instanceof IRfLibraryElement) {
			// the instance is a top/root instance
			ArrayList<BreadcrumbSegment> bcSegments = new ArrayList<>(1);
			bcSegments.add(new BreadcrumbSegment(instanceToAppend));
			return new BreadcrumbInput(instanceToAppend.getRfProject().getProject(), bcSegments, breadcrumbUtils.getBreadcrumbSerializer());
		}
		
		

		// at this point the scope of the instance to be appended is a IRfDefElement or a named element
		// and the instance is not a top instance
		final IRfDesignElement bcLeafDesign = breadcrumbInput.getLeafDesignElement();
		if(bcLeafDesign == null)
			return null;
		final IRfDefElement bcScope = bcLeafDesign.getDeclaration();
		if(bcScope == null)
			return null;
		final int bcScopeStartOffset = bcScope.getStartOffset();
		final int bcScopeEndOffset 	 = bcScope.getEndOffset();
		// Negative offsets mean the leaf declaration has no known source range, so containment
		// cannot be decided.
		if(bcScopeStartOffset < 0 || bcScopeEndOffset < 0)
			return null;

		int designScopeStartOffset = -1;
		int designScopeEndOffset =	 -1;
		// based on the instance scope, get the offsets
		if(instanceScope instanceof IRfNamedElement) {
			designScopeStartOffset = ((IRfNamedElement)instanceScope).getDeclaration().getStartOffset();
			designScopeEndOffset   = ((IRfNamedElement)instanceScope).getDeclaration().getEndOffset();
		}else
		if(instanceScope instanceof IRfDefElement) {
			designScopeStartOffset = ((IRfDefElement)instanceScope).getStartOffset();
			designScopeEndOffset   = ((IRfDefElement)instanceScope).getEndOffset();
		}
		// A negative offset on either end means the scope has no usable source range, and so does
		// a scope that is neither named nor a def. Both cases stop here rather than running the
		// containment test.
		if(designScopeStartOffset < 0 || designScopeEndOffset < 0) {
			return null;		
		}
		// check if the hyperlinkScope IS WITHIN the scope of BC_Leaf_Element (that being the leaf Design El)
		if(!(designScopeStartOffset >= bcScopeStartOffset && designScopeEndOffset <= bcScopeEndOffset)) {
			//scope of hyperlinkScope is not within scope of BC_Leaf_Element
			return null;
		}
		// extend the current BC path with the instance
		return appendToBCInput(breadcrumbInput, instanceToAppend, memory, breadcrumbUtils.getBreadcrumbSerializer());
	}
	
	/**
	 * Append instance to breadcrumb input.
	 *
	 * @param breadcrumbInput the breadcrumb input
	 * @param hyperlinkScope the scope to append
	 * @param memory the memory
	 * @param bcSerializer the bc serializer
	 * @return the breadcrumb input
	 */
	private static BreadcrumbInput appendToBCInput(BreadcrumbInput breadcrumbInput, IRfScopeElement hyperlinkScope, IELMemory memory, IBreadcrumbSerializer bcSerializer) {
		if(!(hyperlinkScope instanceof IRfInstanceElement))
			return null;
		
		// current scope is a normal instance in the design
		IRfBreadcrumbElement leafElem = breadcrumbInput.getLeafSegment();
		// Only ElementPath leaves can be extended. Other breadcrumb elements have no elaboration
		// form to prefix.
		if(!(leafElem instanceof ElementPath))
			return null;
		
		ElementPath currentBCPath = ((ElementPath)leafElem).toElaborationForm();
		if(currentBCPath.isEmpty())
			return null;

			
		// The new path is the current elaborated leaf path extended down to the instance. A null
		// result means the instance is not reachable under that prefix.
		ElementPath newBCPath = IDesignPathProviderCommon.getPathPrefixedBy(memory,
				currentBCPath, 
				(IRfInstanceElement)hyperlinkScope,
				false
		);
		
		if(newBCPath == null)
			return null;
		
		return new BreadcrumbInput(
				breadcrumbInput.getProject(),
				toBreadcrumbSegments(newBCPath, true),
				bcSerializer
		);
	}
	
	/**
	 * Compute bc segments for a bound instance.
	 *
	 * @param boundInstance the bound instance
	 * @param memory the memory
	 * @return the list
	 */
	private static List<BreadcrumbSegment> computeBCSegmentsForBoundInstance(IRfInstanceElement boundInstance, IELMemory memory) {
		if (!boundInstance.isInstanceToBind())
			return Collections.emptyList();
		// only the first elaborated instance is needed
		List<ELInstance> instancesFor = memory.getInstancesFor(boundInstance, 1);
		if(instancesFor.isEmpty())
			return Collections.emptyList();
		return toBreadcrumbSegments(instancesFor.get(0).getHierarchyPath(), true);
	}

	/**
	 * Returns a children of the element with this path.
	 *
	 * @param project the project
	 * @param parent the parent
	 * @param limit the limit
	 * @return the children paths
	 */
	protected static List<ElementPath> getChildrenPaths(IProject project, ElementPath parent, int limit) {
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null) {
			return Collections.emptyList();
		}
		if(parent == null || parent.isEmpty()) {
			return Collections.emptyList();
		}
		// The dummy root does not appear in elaboration memory, so its children are the top
		// instances of the root design.
		if(ElementPath.$ROOT_NAME_PATH.equals(parent)) {// request for top elements
			return getTopPaths(elManager);
		}
		ElementPath elToBeSearched = parent.toElaborationForm();
		Map<ElementPath, ELInstance> subTree = elManager.getMemory().subtreeOf(elToBeSearched, false);
		if(subTree == null) {
			return Collections.emptyList();
		}
		
		List<ElementPath> children = new ArrayList<>();
		for (ElementPath candidate : subTree.keySet()) {
			// The subtree holds every descendant, so only entries exactly one segment deeper than
			// the parent are direct children.
			if (candidate.length() == elToBeSearched.length() + 1) {
				children.add(
						ElementPath.join(
								ElementPath.$ROOT_NAME_PATH, 
								Arrays.asList(candidate.getSegments())
						)
				);
			}
			// The limit is checked after each candidate, so a limit of zero or less still returns
			// at most one child.
			if(children.size() >= limit) {
				return children;
			}
		} 
		return children;
	}
	
	/**
	 * Get top elements at the top of memory.
	 *
	 * @param manager the manager
	 * @return the array list
	 */
	public static List<ElementPath> getTopPaths(ELManager manager) {
		RootDesignElement root = manager.getRoot();
		if(root == null)
			return Collections.emptyList();
		final Collection<? extends IRfInstanceElement> topList = root.getLocalInstances();
		if(topList == null || topList.isEmpty())
			return Collections.emptyList();		
		List<ElementPath> children = new ArrayList<>();

		for(IRfInstanceElement top:topList) {
			children.add(ElementPath.join(ElementPath.$ROOT_NAME_PATH, top.getName()));
		}
		return children;
	}
	
	public static boolean hasMultipleTops(IProject project) {
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if(elManager == null)
			return false;
		RootDesignElement root = elManager.getRoot();
		if(root == null)
			return false;
		final Collection<? extends IRfInstanceElement> topList = root.getLocalInstances();
		if(topList == null || topList.isEmpty())
			return false;
		// Returns true only for two or more top instances. Missing managers, roots or tops all
		// count as a single top.
		return topList.size() > 1 ? true : false;
	}
	
	/**
	 * Get and return design element from {@link ELManager}, for the element path
	 */
	public static IRfNamedElement getDestinationElement(IProject project, Object clickedElement, boolean onlyDesign) {
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null) {
			return null;
		}
		
		if(!(clickedElement instanceof ElementPath)) {
			return null;
		}
		// Memory is keyed by elaboration-form paths, so the clicked path must be converted before
		// the lookup.
		ElementPath instanceElPath = ((ElementPath)clickedElement).toElaborationForm();
		
		ELInstance instanceFor = elManager.getMemory().instanceFor(instanceElPath);
		if(instanceFor == null) {
			return null;
		}
		IRfInstanceElement description = instanceFor.getDescription();
		if(!onlyDesign) {
			return description;
		}
		IRfNamedElement design = instanceFor.getBinding(false);
		// If the binding is missing or has no declaration, the instance description is returned,
		// so the caller always gets something navigable.
		if(design == null || design.getDeclaration() == null) {
			return description;
		}
		return design;
	}
	
	/**
	 * Given the tree path, return the list of {@link BreadcrumbSegment} for it. (If the tree path has also segments other than those
	 * belonging to an elaborated IL model, we will lose them). Will include also the element from the tree path if includeSelf was given.
	 */
	public static List<BreadcrumbSegment> getSegmentsFromPath(TreePath path, boolean includeSelf) {
		// Only tree paths whose element is a breadcrumb element are converted. Segments that are
		// not elaboration elements are dropped by the helper.
		if (path == null || !(path.getElement() instanceof IRfBreadcrumbElement)) {
			return Collections.emptyList();
		}
		List<ElementPath> elements = TreePathUtils.getELElementsFromPath(path, includeSelf);
		List<BreadcrumbSegment> segments = new ArrayList<>();
		for (ElementPath element : elements) {
			segments.add(new BreadcrumbSegment(element));
		}
		return segments;
	}
	
	/**
	 * Finds the breadcrumb element whose design matches the given element.
	 *
	 * @param breadcrumbInput the breadcrumb input
	 * @param namedElement the named element
	 * @param breadcrumbUtils the breadcrumb utils
	 * @return the matching breadcrumb element or null
	 */
	public static IRfBreadcrumbElement getElemInBc(BreadcrumbInput breadcrumbInput, 
			IRfNamedElement namedElement, 
			AbstractBreadcrumbUtils breadcrumbUtils) {
		// Only the design breadcrumb utilities provide entity resolution, so other utilities never
		// match.
		if (!(breadcrumbUtils instanceof DHBreadcrumbUtils)) {
			return null;
		}
		IRfNamedElement elementDesign = namedElement instanceof IRfInstanceElement ?
				DesignUtils.getDesign(DesignUtils.DesignRequest.of(namedElement)) : namedElement;
		IProject project = breadcrumbInput.getProject();
		List<BreadcrumbSegment> inputSegments = breadcrumbInput.getInputSegments();
		for (BreadcrumbSegment segment : inputSegments)
		{
			if (isElemInBc(elementDesign, segment.getDesignElement(project), (DHBreadcrumbUtils)breadcrumbUtils))
				return segment.getElement();
		}
		return null;
	}
	
	private static boolean isElemInBc(
			IRfNamedElement elem, 
			IRfNamedElement elemDesign,
			DHBreadcrumbUtils breadcrumbUtils
		) {
		elemDesign = breadcrumbUtils.resolveToEntity(elemDesign);
		elem = breadcrumbUtils.resolveToEntity(elem);
		// Matching is by identity after both sides are resolved. Subclasses can override
		// resolveToEntity so that different views of the same design compare equal.
		if(elem == elemDesign)
			return true;
		return false;
	}
	
	/**
	 * Resolve to entity.
	 *
	 * @param elem the elem
	 * @return the resolved element
	 */
	public IRfNamedElement resolveToEntity (IRfNamedElement elem) {
		return elem;
	}
	
	/**
	 * Resolve to arch.
	 *
	 * @param elem the elem
	 * @return the resolved element
	 */
	public IRfNamedElement resolveToArchitecture (IRfNamedElement elem) {
		return elem;
	}
	
	
	/**
	 * Should remove breadcrumb
	 *
	 * @param activeEditor the active editor
	 * @return true if the editor is a diagram editor not showing a top path diagram
	 */
	protected boolean shouldRemoveBreadcrumb(IDVTBreadcrumbHost activeEditor) {
		if (!(activeEditor instanceof DDiagramEditor)) {
			return false;
		}
		
		DDiagramEditor diagramEditor = (DDiagramEditor) activeEditor;
		DDiagramEditorInput diagramEditorInput = diagramEditor.getInput();
		if (diagramEditorInput == null) {
			return false;
		}
		DDiagram diagram = diagramEditorInput.getDiagram();
		return !(diagram instanceof DTopPathDiagram);
	}
	
	/**
	 * Validate scope for breadcrumb.
	 *
	 * @param elem the element
	 * @return false
	 */
	@Override
	public boolean validateScopeForBreadcrumb(IRfBreadcrumbElement elem) {
		// Design breadcrumbs never accept an arbitrary element as a scope.
		return false;
	}
	
	/**
	 * Compute open hyperlink input. The 'current' scope to be used will be used here, for bound instances the destination instance.
	 *
	 * @param activeEditor the active editor
	 * @param scope the scope
	 * @param offset the offset
	 * @return the {@link ElementPath} path for which to open (or try to) the breadcrumb or null if not possible to compute
	 */
	public ElementPath computeOpenHyperlinkInput(DVTEditor activeEditor, IRfScopeElement scope, int offset) {
		if(!DesignPathManager.getInstance().isEligible(activeEditor))
			return null;

		// When a def stands for an instance, it is replaced by its named element, so the
		// instance-specific path lookup below is used.
		if (scope instanceof IRfDefElement && 
			activeEditor.getDesignPathProvider().isInstanceDef((IRfDefElement) scope)) 
		{
			scope = ((IRfDefElement) scope).getNamedElement();
		}
		ElementPath pathAtCursor = null;
		if(scope instanceof IRfInstanceElement) {
			pathAtCursor = DesignPathManager.getInstance()
				.getPathFor(
						activeEditor, 
						offset, 
						(IRfNamedElement) scope,
						null,
						true, // bind
						TestHelper.isTestMode(),
						true //lazy 
				);
		}else {
			pathAtCursor = DesignPathManager.getInstance().getPathFor(
					activeEditor, 
					offset, 
					true, //bind
					TestHelper.isTestMode()
			);
		}
		// The design path manager update objection is released whichever lookup ran.
		ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_UPDATE);
		return pathAtCursor;
	}
	
	/**
	 * An item is the dummy root if it holds the root name path.
	 */
	@Override
	public boolean isDummyRootItem(AbstractBreadcrumbItem item) {
		if(item == null) {
			return false;
		}
		// This is a reference comparison, so only the shared root constant counts as the dummy
		// root. An equal but distinct path is not treated as the root.
		if(item.getData() == ElementPath.$ROOT_NAME_PATH) {
			return true;
		}
		return false;
	}
	
	/**
	 *  
	 * @return get the correct breadcrumb mode to be used when shifting between views
	 */
	@Override
	public String getBCType() {
		return BreadcrumbMode.DESIGN.getName();
	}
	
		
	/**
	 * The root name path asks for the top instances. Any other path is converted to elaboration
	 * form before its children are looked up, and the result is capped at limit.
	 */
	public static List<ELInstance> getChildInstances(final ElementPath inputElement, IProject project, int limit) {
		if (inputElement == null) {
			return Collections.emptyList();
		}
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null) {
			return Collections.emptyList();
		}
		if(ElementPath.$ROOT_NAME_PATH.equals(inputElement)) {
			return getTopInstances(elManager, limit);
		}
		
		return ELUtils.getChildInstances(elManager.getMemory(), inputElement.toElaborationForm(), limit);
		
	}
	
	

	
	private static List<ELInstance> getTopInstances(ELManager elManager, int limit) {
		if (elManager == null) {
			return Collections.emptyList();
		}
		List<ElementPath> topElementPaths = getTopPaths(elManager);
		if (topElementPaths == null || topElementPaths.isEmpty()) {
			return Collections.emptyList();
		}
		IELMemory memory = elManager.getMemory();
		if (memory == null) {
			return Collections.emptyList();
		}
		List<ELInstance> childInstanceList = new ArrayList<>();
		for (ElementPath topElementPath : topElementPaths) {
			// Top paths are built under the root name path, so they are converted to elaboration
			// form before the memory lookup. Tops that memory lacks are skipped.
			ELInstance instance = memory.instanceFor(topElementPath.toElaborationForm());
			if (instance == null)
				continue;
			childInstanceList.add(instance);
			// This uses equality rather than >=, so a limit of zero or less never stops early and
			// every top instance is returned.
			if (childInstanceList.size() == limit) {
				return childInstanceList;
			}			
		}
		return childInstanceList;
	}
	
	/**
	 * Computes breadcrumb input for text editors or views with text
	 *
	 * @param bcHost the bc host
	 * @param config the breadcrumb configuration
	 * @param enabled the enabled
	 * @return the breadcrumb input
	 */
	protected abstract BreadcrumbInput computeTextEditorBreadcrumbInput(IDVTBreadcrumbTextHost bcHost, DHBreadcrumbConfiguration config, boolean enabled);

	
	/**
	 * Show notification
	 *
	 * @param activeEditor the active editor
	 * @param enabled the enabled
	 * @param design the design
	 */
	protected abstract void showNotifications (IDVTBreadcrumbHost activeEditor, boolean enabled, IRfDesignElement design, boolean showWarning, boolean forceShow);


	/**
	 * @return true if we should stop design breadcrumb computation
	 */
	protected abstract boolean shouldInhibitDesignBreadcrumb(IDVTBreadcrumbHost activeEditor);



	/**
	 * Lets callers pause or resume design path manager updates for the given editor.
	 */
	public abstract void inhibitDPMUpdate(DVTEditor activeEditor, boolean inhibit);


}
