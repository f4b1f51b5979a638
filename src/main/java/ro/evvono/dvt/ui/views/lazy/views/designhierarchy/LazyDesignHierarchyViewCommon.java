/*
 * Shared base for the lazy design hierarchy view. It holds the view's input container, its dirty
 * flag, its EL hierarchy model and its label provider. setInput stores the container and records
 * whether the project defines GUI filters for the design hierarchy view, treating a missing
 * project as having none. getPorts resolves a tree path through the project's EL manager to an
 * elaborated instance, then lists the bound design's local parameters followed by its ports. Two
 * label helpers build header text: the name of the shown top, using the "architecture of entity"
 * form for VHDL, and an instance count taken from the EL model.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTElementWrapperOpt;
import ro.evvono.dvt.ui.views.DVTViewManagerCommon;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class LazyDesignHierarchyViewCommon  extends DVTLazyView {


	/** View id*/
	public static final String ID = "ro.evvono.dvt.ui.views.LazyDesignHierarchyView";
	/** Model for getting hierarchy children from EL Manager*/
	protected IELModel lazyElDesignHierarchyModel;
	protected DVTDHLabelProvider labelProvider = new DVTDHLabelProvider();
	/** Data about this view (top name filter, etc.)*/
	protected ViewDataContainer dataContainer;
	/** Describes if the current hierarchy was modified*/
	protected boolean dirty;
	/** Whether the project has GUI filters for the design hierarchy view*/
	private boolean hasContentFilters;

	@Override
	public void setInput(ViewDataContainer dataContainer) {

		this.dataContainer = dataContainer;

		hasContentFilters = getProject() == null ? false :
		DVTViewManagerCommon.hasGuiFilters(getProject(), ViewSet.ViewName.DESIGN_HIERARCHY);
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return this.dataContainer;
	}

	@Override
	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;
	}

	@Override
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	/**
	 * Returns null when the path is null, its element is not an IRfNamedElement, the project has
	 * no mixed-language project or EL manager, the element path is null or empty, or no instance
	 * exists there. Otherwise the list holds the local parameters first and then the ports, and
	 * may be empty.
	 */
	@Override
	public List<? extends IRfNamedElement> getPorts(TreePath path) {

		if (path == null)
			return null;

		Object rfElement = path.getElement();
		if(!(rfElement instanceof IRfNamedElement))
			return null;

		IDVTElementWrapper wrapper = null;
		ElementPath elementPathFromTreePath = TreePathUtils.getElementPathFromTreePath(path);
		List<IRfNamedElement> result = new ArrayList<IRfNamedElement>();
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), true);
		if(mixedLangProject == null)
			return null;
		ELManager manager = mixedLangProject.getELManager();

		if(manager == null)
			return null;

		if(elementPathFromTreePath == null || elementPathFromTreePath.isEmpty())
			return null;

		ELInstance instance =  manager.getMemory().instanceFor(elementPathFromTreePath);
		if(instance == null)
			return null;
		// The wrapper carries the instance description and its bound design. DHViewUtils turns it
		// into the design hint used for the port request.
		wrapper = new DVTElementWrapperOpt(instance.getDescription());
		// The binding may be null, and in that case no parameters are added.
		IRfDesignElement binding = (IRfDesignElement) instance.getBinding(false);
		wrapper.setInstanceType(binding);
		Collection<? extends IRfNamedElement> parameters = binding != null ? 
				binding.getLocalParameters() : null;

		if(parameters != null && !parameters.isEmpty()){
			result.addAll(parameters);
		}

		List<IRfPortElement> ports = DesignUtils.getPorts(
				DesignUtils.DesignRequest.of((IRfNamedElement)rfElement, DHViewUtils.getDesignHintFromWrapper(wrapper)),false,new IdentityHashMap<>());
		if(ports != null && !ports.isEmpty()){
			result.addAll(ports);
		} 

		return result;

	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return Collections.emptyList();
	}

	/**
	 * Only a request for IELModel yields a model, the EL hierarchy model; any other class, or
	 * null, gives null.
	 */
	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		if(modelClass == null)
			return null;

		if(modelClass == IELModel.class)
			return lazyElDesignHierarchyModel;
		return null;
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {
		//ignore
	}

	@Override
	public boolean supportsDecorations() {
		return false;
	}
	
	/**
	 * Reads the search port from the "default-filter" text filter, or returns "" when no such
	 * filter exists.
	 */
	@Override
	public String getTreeSearchPort() {
		TextFilterObject textFilterObject = getTextFilterObject("default-filter");
		if(textFilterObject == null) return "";
		return textFilterObject.getSearchPort();
	}    

	/**
	 * Builds the header name for the shown top. With no selected top, a name is produced only when
	 * the project has exactly one non-null top; otherwise the result is "". For example, VHDL
	 * architecture rtl of entity cpu gives "rtl of cpu", whether the top is the architecture or
	 * the entity.
	 */
	public String getInputElementNameForLabel(TreePath selectedTop) {
		String inputElementName = "";
		
		if(selectedTop == null){
			GetTopsResult topsResult = LazyDHUtils.getInstance().getTops(getProject());
			if(topsResult != null){
				List<IRfNamedElement> tops = topsResult.getTops();
				if (tops.size() == 1 && tops.get(0) != null) {
					IRfNamedElement topElement = tops.get(0);
					if (topElement instanceof IRfBlockElement && ((IRfBlockElement) topElement).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
						IRfDesignElement entity = ((IRfBlockElement) topElement).getEntity();
						if (entity != null) {
							inputElementName = ((IRfBlockElement) topElement).getName() + " of " + entity.getName();
						}
					} else if (topElement instanceof IRfDesignElement && ((IRfDesignElement) topElement).getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY) {
						IRfDesignElement architecture = ((IRfDesignElement) topElement).getArchitecture();
						if (architecture != null) {
							inputElementName = architecture.getName() + " of " + ((IRfDesignElement) topElement).getName();
						}
					} else {
						//just in case it was neither an entity nor an architecture
						inputElementName = topElement.getName();
					}
				}
			}
		} else {
			String topName = selectedTop.getLastSegment();
			// A selected top falls back to its last path segment. That name is kept when a VHDL
			// architecture has no entity or an entity has no architecture.
			inputElementName = topName; //fallback on name
			Object topElement = selectedTop.getElement();
			if (topElement instanceof IRfBlockElement && ((IRfBlockElement) topElement).getKind() == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				IRfDesignElement entity = ((IRfBlockElement) topElement).getEntity();
				if (entity != null) {
					inputElementName = ((IRfBlockElement) topElement).getName() + " of " + entity.getName();
				} 
			} else if (topElement instanceof IRfDesignElement && ((IRfDesignElement) topElement).getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY) {
				IRfDesignElement architecture = ((IRfDesignElement) topElement).getArchitecture();
				if (architecture != null) {
					inputElementName = architecture.getName() + " of " + ((IRfDesignElement) topElement).getName();
				} 
			}else if (topElement instanceof IRfInstanceElement) {
				// For an instance element the text comes from the label provider, which this cast
				// requires to be a DVTDHLabelProvider.
				inputElementName = ((DVTDHLabelProvider)getLabelProvider()).getTextForLabel(selectedTop);
			}
		}
		
		// A null name from any branch becomes "", so callers never receive null.
		return inputElementName == null ? "" : inputElementName;
	}
	
	/**
	 * Gives "[1 instance]" for one element and "[5 instances]" for five. It gives "" when the
	 * count is zero or no EL model is set.
	 */
	public String getNumOfInstancesForLabel() {
		
		long numOfElements = lazyElDesignHierarchyModel == null ? 0 : lazyElDesignHierarchyModel.getNumberOfElements();
		
		if(numOfElements > 0) {
			return "[" + numOfElements + (numOfElements == 1 ? " instance]" : " instances]");
		} 
		return "";
	}
}
