/*
 * Wraps an arbitrary model object as a node of a view tree, keeping a parent link and a lazily
 * created child list alongside per-node display state such as overlay, gray icon, expansion,
 * selection and a forced line number. Children added through addChild or addChildren get this node
 * as parent, while setChildren swaps the list in without touching parents. getAdapter,
 * getLanguageKind and getProject answer by checking the runtime type of the wrapped object, and
 * getProject caches a project found through a named element. deepClean walks the subtree depth
 * first and drops every reference it holds.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Basic implementation for a wrapper
 */
public class DVTTreeElementWrapper extends IDVTElementWrapper {

	/**
	 * Capacity of the child list created by the first addChild call.
	 */
	private static final int INITIAL_CAPACITY = 4;
	
	/**
	 * Null until a child is added or setChildren is called, so getChildren can return null.
	 */
	protected List<DVTTreeElementWrapper> fChildren;
	/**
	 * If element is in tree root. Trees can have more than one root.
	 */
	private boolean fInTreeRoot;
	private boolean fOverlayStatus; 
	private boolean fAccessDecoratorEnable; 
	private DVTTreeElementWrapper fSelected; 
	private DVTTreeElementWrapper fParent; 
	private boolean fGrayIcon; 
	private int fLineNumber;
	private boolean fOverrideLine=false;
	private Object fItem;
	private int fExpanded;
	private IRfNamedElement fInstanceType;
	private long uniqueID;
	private String fTreeName;
	/**
	 * Set together by setAssociatedElements from the left-arrow element, the binding result and
	 * the right-arrow element, and read back through getConnectComponent, getConnectBind and
	 * getConnectDesign.
	 */
	private IRfNamedElement fComponent;
	private BindingRuleWrapper fBindResult;
	private IRfNamedElement fEntity;
	
	public DVTTreeElementWrapper(Object element, boolean fAccess) {
		super(element);
		this.fElement = element;
		this.fAccessDecoratorEnable = fAccess;
	}

	public DVTTreeElementWrapper(Object element) {
		super(element);
		this.fElement = element;
		this.fAccessDecoratorEnable = false;
	}

	public DVTTreeElementWrapper() {
		super(null);
	}

	public void addChild(IDVTElementWrapper child) {
		if (fChildren == null)
			fChildren = new ArrayList<>(INITIAL_CAPACITY);

		((DVTTreeElementWrapper)child).setParent(this);
		fChildren.add((DVTTreeElementWrapper)child);
	}

	@Override
	public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
		// The given list is stored as is, so later changes to it show up here, and the parents of
		// its elements are not set.
		this.fChildren = (List<DVTTreeElementWrapper>) children;
	}
	public List<DVTTreeElementWrapper> getChildren() {
		return fChildren;
	}
	@Override
	public IDVTElementWrapper getFirstChild() {
		if(fChildren!=null&&!fChildren.isEmpty()){
			return fChildren.get(0);	
		}
		return null;
	}

	/**
	 * Linear search comparing each child's wrapped element with equals; the first match wins and
	 * null means no match or no child list.
	 */
	public DVTTreeElementWrapper getChild(Object unwrapped) {
		if (fChildren == null)
			return null;
		for (int i = 0; i < fChildren.size(); i++) {
			DVTTreeElementWrapper child = fChildren.get(i);
			if (child.fElement.equals(unwrapped))
				return child;
		}
		return null;
	}

	/**
	 * If element is in tree root. Tree can have more than one root.
	 */
	public boolean isInTreeRoot() {
		return fInTreeRoot;
	}
	
	/**
	 * If element is in tree root. Trees can have more than one root.
	 */
	public void setInTreeRoot(boolean fInTreeRoot) {
		this.fInTreeRoot = fInTreeRoot;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Adapter types are matched by identity. For the named, definition and TCNode types the
		// wrapped element itself is returned when it has that type; for IResource the file comes
		// from the file definition or is resolved with this wrapper's project. Every other
		// combination returns null.
		if (adapter == IResource.class){
			if(fElement instanceof IRfFileDef) {
				return ((IRfFileDef) fElement).getAdapter(adapter);
			}else if(fElement instanceof IDVTFileInstance){
				return DVTRfUtils.getFile((IDVTFileInstance)fElement, getProject());
			}
		}else if(adapter == IRfNamedElement.class){
			if(fElement instanceof IRfNamedElement){
				return fElement;
			}
		}else if(adapter == IRfDefElement.class){
			if(fElement instanceof IRfDefElement){
				return fElement;
			}
		} else if(adapter == TCNode.class) {
			if (fElement instanceof TCNode)
				return fElement;
		}
		return null;
	}

	public boolean getOverlayStatus() {
		return fOverlayStatus;
	}

	public void setOverlayStatus(boolean fOverlayStatus) {
		this.fOverlayStatus = fOverlayStatus;
	}

	public boolean getAccessDecoratorEnable() {
		return fAccessDecoratorEnable;
	}

	public DVTTreeElementWrapper getSelectedElement() {
		return fSelected;
	}

	public void setSelectedElement(DVTTreeElementWrapper fSelected) {
		this.fSelected = fSelected;
	}

	public void setParent(DVTTreeElementWrapper parent){
		this.fParent = parent;
	}

	/**
	 * Parents of any other wrapper type are ignored and the current parent is kept.
	 */
	@Override
	public void setParent(IDVTElementWrapper parent) {
		if(parent instanceof DVTTreeElementWrapper)
			this.setParent((DVTTreeElementWrapper)parent);
	}
	public DVTTreeElementWrapper getParent() {
		return fParent;
	}

	public void setGrayIcon(boolean fGrayIcon) {
		this.fGrayIcon = fGrayIcon;
	}

	public boolean isGrayIcon() {
		return fGrayIcon;
	}
	
	/**
	 * The line number might be changed during editing files so a reconcilier
	 * process is used to update the actual line while the wrapper keeps the old one.
	 * This is used to force the override of the line number.
	 * 
	 * @param line
	 */
	public void overrideLineNumber(int line) {
		// fLineNumber is only assigned here, so getLineNumber returns 0 until an override happens;
		// isOverrideLine tells callers whether the value was forced.
		this.fLineNumber = line;
		this.fOverrideLine = true;
	} 
	
	public int getLineNumber() {
		return this.fLineNumber; 
	}
 
	public boolean isOverrideLine() {
		return fOverrideLine;
	}
	
	@Override
	public void setItem(Object item) {
		this.fItem=item;
	}
	
	public Object getItem() {
		return fItem;
	}

	@Override
	public void setExpanded(int j) {
		this.fExpanded=j;
	}

	public int getExpanded() {
		return fExpanded;
	}
	@Override
	public void setSelectedElement(Object selected) {
		// A selection that is not a tree wrapper is ignored and the previous selection stays.
		if(selected instanceof DVTTreeElementWrapper)
			this.fSelected=(DVTTreeElementWrapper)selected;
	}

	@Override
	public void setInstanceType(IRfDesignElement designElement) {
		// Only this setter assigns fInstanceType, so the cast back to IRfDesignElement in create
		// always holds.
		this.fInstanceType=designElement;
	}

	@Override
	public IRfNamedElement getInstanceType() {
		return fInstanceType;
	}

	@Override
	public void setUniqueID(long uniqueID) {
		this.uniqueID=uniqueID;
	}

	@Override
	public long getUniqueID() {
		return uniqueID;
	}

	@Override
	public void setAssociatedElements(IRfNamedElement leftArrowElement,
			BindingRuleWrapper bindingResult, IRfNamedElement rightArrowElement) {
		this.fComponent=leftArrowElement;
		this.fBindResult=bindingResult;
		this.fEntity=rightArrowElement;
		
	}
	
	@Override
	public IRfNamedElement getConnectComponent() {
		return fComponent;
	}
	@Override
	public BindingRuleWrapper getConnectBind() {
		return fBindResult;
	}
	@Override
	public IRfNamedElement getConnectDesign() {
		return fEntity;
	}

	@Override
	public IDVTElementWrapper create() {
		// The copy shares the wrapped element and instance type but has no children, parent,
		// selection or display state, and its access decorator is off.
		DVTTreeElementWrapper elementWrapper = new DVTTreeElementWrapper(fElement);
		elementWrapper.setInstanceType((IRfDesignElement)fInstanceType);
		return elementWrapper;
	}

	@Override
	public void deepClean() {
		// Children are cleaned before this node's list is dropped, so the whole subtree is
		// cleared; recursion depth equals the tree depth. fTreeName and fGoToElement are not
		// cleared.
		if(fChildren!=null){
			for(DVTTreeElementWrapper wrapper:fChildren){
				wrapper.deepClean();
			}
		}
		fChildren=null;
		fParent=null;
		fSelected=null;
		fBindResult=null;
		fAdditionalInfo = null;
		fComponent=null;
		fElement=null;
		fEntity=null;
		fItem=null;
		fInstanceType=null;
		fProject=null;
	}

	@Override
	public <T extends IDVTElementWrapper> void addChildren(List<T> children) {
		// Null or empty input is a no-op; each child goes through addChild, so parent links are
		// set and the same cast applies.
		if(children==null||children.isEmpty())
			return;
		for(IDVTElementWrapper childWrapper:children){
			this.addChild(childWrapper);
		}
	}
	
	@Override
	public boolean hasChildren(){
		if(fChildren==null||fChildren.isEmpty())
			return false;
		return true;
	}
	
	@Override
	public void removeChild(IDVTElementWrapper child) {
		if(hasChildren()==false)
			return;
		// List.remove drops the first element equal to child; the removed child keeps its parent
		// link.
		fChildren.remove(child);		
	}

	@Override
	public String toString() {
		Object rfElement = getRfElement();
		return rfElement != null ? rfElement.toString() : ""; //$NON-NLS-1$
	}
	
	@Override
	public LanguageKind getLanguageKind(){				
		// A TreePath is unwrapped one level first. The checks run in order, so an element matching
		// several types takes the first kind; holder types whose inner named element is null fall
		// through to the later checks. For example an ElementPath yields PF and a null element
		// yields UNKNOWN.
		Object element=fElement;
		if(element instanceof TreePath){
			element=((TreePath)element).getElement();
		}
		if(element instanceof IRfDefElement)
			return ((IRfDefElement)element).getLanguageKind();
		else if(element instanceof IRfNamedElement)
			return ((IRfNamedElement)element).getLanguageKind();
		else if(element instanceof IRfVHBreadcrumbElement&&((IRfVHBreadcrumbElement)element).getNamedElement()!=null)
			return ((IRfVHBreadcrumbElement)element).getNamedElement().getLanguageKind();
		else if(element instanceof IRfNamedElementAndScope&&((IRfNamedElementAndScope)element).getIRfNamedElement()!=null)
			return ((IRfNamedElementAndScope)element).getIRfNamedElement().getLanguageKind();
		else if(element instanceof TCNode && ((TCNode) element).namedElement != null)
			return ((TCNode) element).namedElement.getLanguageKind();
		else if(element instanceof TCNodeSignalPair && ((TCNodeSignalPair) element).node != null && ((TCNodeSignalPair) element).node.namedElement != null)
			return ((TCNodeSignalPair) element).node.namedElement.getLanguageKind();
		else if(element instanceof IXXVMComponent)
			return ((IXXVMComponent)element).getLanguageKind();
		else if(element instanceof CHUVMComponent)
			return ((CHUVMComponent)element).getLanguageKind();		
		else if(element instanceof ElementPath || element instanceof DVTPFInfo || element instanceof DVTPFIsolationStrategyInfo || element instanceof DVTPFRetentionRuleInfo)
			return LanguageKind.PF;
		else
			return LanguageKind.UNKNOWN;
	}

	public void setTreeName(String fTreeName) {
		this.fTreeName = fTreeName;
	}
	
	public String getTreeName() {
		return fTreeName;
	}
	
	@Override
	public IProject getProject() {
		// Only the named-element branch fills the cache. If the element adapts to a named element
		// without an Rf project, null is returned with no fallback; if the adapter gives null, a
		// wrapped wrapper is asked next, then the superclass.
		if(fProject != null)
			return fProject;
		if (fElement instanceof IAdaptable) {
			IRfNamedElement namedElement = ((IAdaptable)fElement).getAdapter(IRfNamedElement.class);
			if (namedElement != null) {
				IRfSingleLangProject rfProject = namedElement.getRfProject();
				if(rfProject != null)
					return fProject = rfProject.getProject();
				else
					return null;
			}
		} 
		if (fElement instanceof IDVTElementWrapper) {
			return ((IDVTElementWrapper) fElement).getProject();
		} 
		return super.getProject();
	}
	
	private Object fGoToElement;
	public Object getGoToElement() {
		return fGoToElement;
	}
	public void setGoToElement(Object goToElement) {
		fGoToElement = goToElement;
	}

}
