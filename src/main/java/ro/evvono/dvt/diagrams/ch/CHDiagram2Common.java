/*
 * Abstract base that holds the state and accessors shared by the wrapper-based component hierarchy
 * diagrams. Its scene generator is typed to CHDiagram2 and runs component-diagram building, KNode
 * layout and scene creation. setWrapper derives the wrapper path and element name from the model,
 * so a subclass must assign the model first. getNewWrapperFromTreePath rebuilds the wrapper from a
 * saved tree path by resolving it again against the top elements of the view's lazy model.
 */
package ro.evvono.dvt.diagrams.ch;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

public abstract class CHDiagram2Common implements ICHDiagram {
	
	/**
	 * Protected and typed to CHDiagram2, so only CHDiagram2 instances can be passed to build.
	 */
	protected static final DGenerator.Builder<CHDiagram2, CHDScene> SCENE_GENERATOR = DGenerator.Builder
			.input(CHDiagram2.class)
			.phase(CHPhases::makeComponentDiagram)
			.phase(DPhases::layoutKNode)
			.phase(CHPhases::createCHDScene);
	
	protected CHConfig config;
	/**
	 * The model this diagram was built from
	 */
	protected ICHModel model;
	/**
	 * Project of the diagram
	 */
	protected IProject project;	
	/**
	 * Wrapper for the element which construct the Component hierarchy diagram
	 */
	protected IDVTElementWrapper wrapper;
	/**
	 * Path of the wrapped element, as given by the model.
	 */
	protected String wrapperPath;
	/**
	 * Name of the element this diagram is built for
	 */
	protected String elementName;

	protected int depth;
	
	/**
	 * Defaults to true; getCopy passes its own argument on rather than this field.
	 */
	protected boolean isExplicitVifConnections = true;
	
	/**
	 * If this flag is set on true, the model used for the diagram was created after elaboration
	 */
	protected boolean isGeneratedAfterElab;
	
	protected CHUVMComponent topComponent;
	
	@Override
	public IProject getProject() {
		return project;
	}
	
	@Override
	public String getTitle() {
		return wrapper != null ? model.getNameFor(wrapper.getRfElement()) : "";
	}
	
	@Override
	public String getName() {
		return elementName != null ? "UVM Components of " + elementName : "";
	}

	@Override
	public ICHModel getModel() {
		return model;
	}
	
	@Override
	public void setComponent(CHUVMComponent component) {
		this.topComponent = component;
	}
	
	@Override
	public CHUVMComponent getComponent() {
		return topComponent;
	}

	@Override
	public int getDepth() {
		return depth;
	}
	
	@Override
	public CHConfig getConfig() {
		return config;
	}
	
	@Override
	public boolean isExplicitVifConnections() {
		return isExplicitVifConnections;
	}
	
	@Override
	public void setExplicitVifConnections(boolean isExplicitVifConnections) {
		this.isExplicitVifConnections = isExplicitVifConnections;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return model.getLanguageKind();
	}
	
	public boolean isGeneratedAfterElab() {
		return isGeneratedAfterElab;
	}
	
	@Override
	public void setGeneratedAfterElab(boolean isGeneratedAfterElab) {
		this.isGeneratedAfterElab = isGeneratedAfterElab;
	}

	@Override
	public IDVTElementWrapper getWrapper() {
		return wrapper;
	}

	/**
	 * The wrapper must not be null and the model must already be set, since both are dereferenced
	 * here.
	 */
	public void setWrapper(IDVTElementWrapper wrapper) {
		this.wrapper = wrapper;
		this.wrapperPath = model.getPath(wrapper, "");
		this.elementName = model.getNameFor(wrapper.getRfElement());
	}
	
	@Override
	public ICHDiagram getCopy(CHConfig config, int depth, boolean isExplicitVifConnections) {
		// A null config falls back to this diagram's config, while depth and the vif flag come
		// from the arguments.
		CHDiagram2 copy = new CHDiagram2(getWrapper(), getProject(),
				getModel(), config != null ? config : getConfig(), depth, isExplicitVifConnections);
		return copy;
	}
	
	@SuppressWarnings({ "restriction" })
	public void getNewWrapperFromTreePath(TreePath treePath, VerificationHierarchyView view) {
		if (treePath == null) {
			return;
		}

		// The instanceof check also rejects a null model.
		IDVTModel model = view.getModel(IModel.class);
		if (!(model instanceof IModel)) {
			return;
		}
		final IModel lazyModel = (IModel) model;
		
		TreePath restoredTreePath = restoreTreePath(treePath, lazyModel, view);
		if (restoredTreePath == null) {
			return;
		}
		
		DVTTreeElementWrapper newWrapper = new DVTTreeElementWrapper(restoredTreePath.getElement());
		// The new wrapper takes this diagram's project and keeps the restored path as its
		// tree-path attribute.
		newWrapper.setProject(this.getProject()); 
		newWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, restoredTreePath);
		
		final TreePath parent = restoredTreePath.getParent();
		// A parent wrapper is attached only when the restored element sits directly under the top
		// dummy path.
		if (parent != null && parent.equals(TreePath.TOP_DUMMY_TREE_PATH)) {
			newWrapper.setParent(new DVTTreeElementWrapper(parent));
		}
		
		setWrapper(newWrapper);
	}
		
	@SuppressWarnings({ "restriction" })
	private TreePath restoreTreePath(TreePath treePath, IModel model, VerificationHierarchyView view) {
		Set<TreePath> startPathsCopy = new HashSet<>();
		startPathsCopy.add(treePath);
		Set<TreePath> restoredPaths = new HashSet<>();
		
		// get top elements of the hierarchy.
		final List<TreePath> tops = model.getChildren(TreePath.TOP_DUMMY_TREE_PATH, 0, Integer.MAX_VALUE, new NullProgressMonitor());
		
		if (tops == null || tops.isEmpty()) {
			return null;
		}
		
		TreePath startTreePathCandidate = TreePathUtils.restorePathsStartingFromRootPath(treePath, tops,
				startPathsCopy, restoredPaths, view, new NullProgressMonitor());
		
		if (startTreePathCandidate == null) {
			return null;
		}
		return startTreePathCandidate;
	}
}
