/*
 * Builds the preview diagram for renaming a port or signal across the design hierarchy.
 * addSideEffects expands each entry of the preview info into one PreviewDiagramInstanceInfo per
 * elaborated hierarchy path, each prefixed with a shared dummy root, and flags paths that leave
 * the initial design instance's branch as side effects. computeTopElement then narrows
 * fullDiagramInfo to its deepest common ancestor path and sets breadcrumbStartIndex from that
 * path's length. addSideEffects must run first, because computeTopElement reads fullDiagramInfo;
 * topElement is never reset, so calling computeTopElement again starts from the previous top.
 */
package ro.evvono.dvt.diagrams.design;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInfo;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInstanceInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyUserSettings;
import ro.evvono.dvt.ui.refactor.rename.RenameConflictType;

public class DRefactoringDiagram implements DDiagram{
	private IProject project;
	private PreviewDiagramInfo previewDiagramInfo;
	/**
	 * Starts empty and grows only through addRefactoringElement, one entry per expanded hierarchy
	 * path.
	 */
	private List<PreviewDiagramInstanceInfo> fullDiagramInfo;
	private NLConfig config;
	/**
	 * Null until computeTopElement runs; afterwards it holds either an existing entry or a
	 * synthetic common-ancestor entry.
	 */
	private PreviewDiagramInstanceInfo topElement;
	/**
	 * Length of the top element's instance path, including the dummy root segment, or 0 when that
	 * path is null.
	 */
	private int breadcrumbStartIndex;
	private RenameAcrossHierarchyUserSettings userSettings;
	/**
	 * One dummy element is shared by every path, so root segments compare equal by identity when
	 * paths are matched.
	 */
	private RfDummyElement rootElement;

	public DRefactoringDiagram(IProject project, NLConfig config, PreviewDiagramInfo refactoringInfo) {
		this.project = project;
		this.previewDiagramInfo = refactoringInfo;
		this.config = config;
		this.fullDiagramInfo = new ArrayList<PreviewDiagramInstanceInfo>();
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}
	
	/**
	 * Diagram builder
	 */
	private static final DGenerator.Builder<DRefactoringDiagram, DDesignScene> SCENE_GENERATOR = DGenerator.Builder.input(DRefactoringDiagram.class)
																									//createRefactoringKNode generates the elements for refactoring
																									.phase(DDesignPhases::createRefactoringKNode)
																									//layout the elements created for refactoring
																									.phase(DPhases::layoutKNode)
																									//create scene from the digram info
																									.phase(DDesignPhases::createDesignScene);
	
	public NLConfig getConfig() {
		return config;
	}
	
	@Override
	public IProject getProject() {
		return project;
	}
	
	/**
	 * Returns the Refactoring's title.
	 * 
	 * @return an empty title.
	 */
	@Override
	public String getTitle() {
		return "";
	}
	
	/**
	 * Returns the Refactoring's name.
	 * 
	 * @return the Refactoring name.
	 */
	@Override
	public String getName() {
		StringBuilder builder = new StringBuilder();
		// For example, renaming clk to clk_i gives "Refactoring of clk to clk_i".
		builder.append("Refactoring of ").append(previewDiagramInfo.getRenamedPortOrSignal().getName()).append(" to ").append(previewDiagramInfo.getNewName());
		return builder.toString();
	}

	public PreviewDiagramInstanceInfo getTopElement() {
		return topElement;
	}

	public int getBreadcrumbStartIndex() {
		return breadcrumbStartIndex;
	}
	
	public List<PreviewDiagramInstanceInfo> getFullDiagramInfo() {
		return fullDiagramInfo;
	}
	
	public String getNewName() {
		return previewDiagramInfo.getNewName();
	}
	
	public void setUserSettings(RenameAcrossHierarchyUserSettings renameAcrossHierarchyUserSettings) {
		this.userSettings = renameAcrossHierarchyUserSettings;
	}
	
	public RenameAcrossHierarchyUserSettings getUserSettings() {
		return userSettings;
	}
	
	public void addSideEffects() {
		try {
			// Holds paths found while expanding one entry whose leaf is another key of
			// refactoringElements; when that key is processed, these stored paths are used instead
			// of querying the elaboration memory.
			Map<IRfNamedElement, List<List<IRfNamedElement>>> instanceToDesignPaths = new HashMap<IRfNamedElement, List<List<IRfNamedElement>>>();
			Map<IRfNamedElement, PreviewDiagramInstanceInfo> refactoringElements = previewDiagramInfo.getPreviewDiagramInstanceInfos();
			
			if (refactoringElements == null || refactoringElements.isEmpty()) {
				return;
			}
			
			List<IRfNamedElement> initialDesignInstance = previewDiagramInfo.getInitialDesignInstance();
			if (initialDesignInstance == null || initialDesignInstance.isEmpty()) {
				return;
			}
			
			IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(project);
			for (Map.Entry<IRfNamedElement, PreviewDiagramInstanceInfo> entry : refactoringElements.entrySet()) {
				IRfNamedElement instance = entry.getKey();
				if (instance == null) {
					continue;
				}
				
				IRfDesignElement designElement = null;
				PreviewDiagramInstanceInfo originalPreviewInfo = entry.getValue();
				// A design element is used as is; an instance is resolved through its associated
				// type, unwrapping an entity complement to its entity; every other kind of key is
				// skipped.
				if (instance instanceof IRfDesignElement) {
					designElement = (IRfDesignElement) instance;
				} else if (instance instanceof IRfInstanceElement) {
					IRfNamedElement assocType = ((IRfInstanceElement) instance).getAssociatedType();
					if (assocType instanceof IRfEntityComplement) {
						assocType = ((IRfEntityComplement) assocType).getEntity();
					}
					
					if (assocType instanceof IRfDesignElement) {
						designElement = (IRfDesignElement) assocType;
					} else {
						continue;
					}
				} else {
					continue;
				}
				
				List<List<IRfNamedElement>> designPaths = instanceToDesignPaths.get(instance);
				if (designPaths != null) {
					for (List<IRfNamedElement> designPath : designPaths) {
						// The stored lists are the ones taken from DesignPathManager, so the root
						// is inserted into them in place before they are recorded.
						designPath.add(0, getRootElement());
						addRefactoringElement(designPath, originalPreviewInfo, initialDesignInstance);
					}
				} else if (elMemory != null) {
					
					List<ElementPath> instancePaths = elMemory.getInstancePathsFor(designElement, Integer.MAX_VALUE);
					if (instancePaths == null || instancePaths.isEmpty()) {
						
						continue;
					}

					for (ElementPath path : instancePaths) {
						List<IRfNamedElement> designSegments = DesignPathManager.getInstance().getDesignSegmentsFromElementPath
								(project, path);
						
						if (designSegments == null || designSegments.isEmpty()) {
							
							continue;
						}

						IRfNamedElement leaf = designSegments.get(designSegments.size() - 1);
						// A path ending at another refactoring key is deferred to that key's own
						// entry, so it is recorded with that key's preview info rather than this
						// one; the contains check stops the same path being stored twice.
						if (!refactoringElements.containsKey(leaf) || leaf.equals(instance)) {
							designSegments.add(0, getRootElement());
							addRefactoringElement(designSegments, originalPreviewInfo, initialDesignInstance);
						} else {
							//the leaf is handled as its own refactoring element, keep the path for it
							List<List<IRfNamedElement>> computedDesignPaths = instanceToDesignPaths.get(leaf);
							if (computedDesignPaths  == null) {
								computedDesignPaths = new ArrayList<List<IRfNamedElement>>();
							}
							
							if (!computedDesignPaths.contains(designSegments)) {
								computedDesignPaths.add(designSegments);
								instanceToDesignPaths.put(leaf, computedDesignPaths);
							}
						}
						
					}
				}
			}
		} catch (Exception e) {
			// Entries added before the failure stay in fullDiagramInfo, and the test-mode sort
			// below still runs.
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Only in test mode are entries ordered: nulls go last, then paths compare segment by
		// segment on names, and a shared prefix puts the shorter path first, e.g. [root,a] before
		// [root,a,b].
		if (TestHelper.isTestMode()) {
			fullDiagramInfo.sort(new Comparator<PreviewDiagramInstanceInfo>() {

				@Override
				public int compare(PreviewDiagramInstanceInfo o1, PreviewDiagramInstanceInfo o2) {
					if (o1 == null)
						return 1;
					if (o2 == null)
						return -1;
					List<IRfNamedElement> instancePath1 = o1.getInstancePath();
					List<IRfNamedElement> instancePath2 = o2.getInstancePath();
					if (instancePath1 == null)
						return 1;
					if (instancePath2 == null)
						return -1;
					int iterationLength = Integer.min(instancePath1.size(), instancePath2.size());
					for (int i = 0; i < iterationLength; i++) {
						IRfNamedElement namedElement1 = instancePath1.get(i);
						IRfNamedElement namedElement2 = instancePath2.get(i);
						if (namedElement1 == null)
							return 1;
						if (namedElement2 == null)
							return -1;
						if (namedElement1.getName() == null)
							return 1;
						if (namedElement2.getName() == null)
							return -1;
						int result =  namedElement1.getName().compareTo(namedElement2.getName());
						if (result != 0)
							return result;
					}
					if (iterationLength == instancePath1.size())
						return -1;
					return 1;
				}
				
			});
		}
	}
	
	/**
	 * Records one expanded path, deciding whether it is a side effect or the initial element by
	 * comparing it with the initial design instance after the root is prefixed.
	 */
	private void addRefactoringElement(List<IRfNamedElement> instancePath, PreviewDiagramInstanceInfo originalPreviewInfo, List<IRfNamedElement> initialDesignInstance) {
		IRfNamedElement segmentTop = instancePath.get(0);
		IRfNamedElement designInstanceTop = initialDesignInstance.get(0);
		
		if (designInstanceTop instanceof DummyInstance) {
			designInstanceTop = ((DummyInstance) designInstanceTop).design;
		}
		if (segmentTop instanceof DummyInstance) {
			segmentTop = ((DummyInstance) segmentTop).design;
		}
		
		List<IRfNamedElement> initialDesignInstanceWithRoot = new ArrayList<IRfNamedElement>(initialDesignInstance);
		initialDesignInstanceWithRoot.add(0, getRootElement());
		// Example: initial [root,top,u1] and path [root,top,u2,x] share 2 segments while min(3,4)
		// is 3, so this is a side effect; an ancestor path [root,top] shares 2, which equals
		// min(3,2), so it is not.
		int designInstanceCommonSegmentsLength = getDesignInstanceCommonSegmentsLength(initialDesignInstanceWithRoot, instancePath);
		int initialPathSize = instancePath.size();
		boolean isSideEffect =  designInstanceCommonSegmentsLength != Integer.min(initialDesignInstanceWithRoot.size(), initialPathSize);
		
		//block segments are dropped from the displayed path
		Iterator<IRfNamedElement> it = instancePath.iterator();
		while(it.hasNext()) {
			IRfNamedElement namedElement = it.next();
			if (DesignUtils.isBlock(namedElement)) {
				it.remove();
			}
		}
		
		PreviewDiagramInstanceInfo previewDiagramInfo = new PreviewDiagramInstanceInfo(originalPreviewInfo, instancePath, isSideEffect);
		
		// Set only when the path matches the initial design instance exactly, with equal lengths
		// and all segments in common.
		if (designInstanceCommonSegmentsLength == initialPathSize && designInstanceCommonSegmentsLength == initialDesignInstanceWithRoot.size()) {
			previewDiagramInfo.setInitialElement();
		}
		
		fullDiagramInfo.add(previewDiagramInfo);
		
		return;
	}
	
	/**
	 * Returns the index of the first differing segment, or the shorter length when one path is a
	 * prefix of the other; any exception, such as a null segment in the initial path, is logged
	 * and gives 0.
	 */
	private int getDesignInstanceCommonSegmentsLength(List<IRfNamedElement> initialDesignPath, List<IRfNamedElement> designPath) {
		try {
			int minLength = Integer.min(initialDesignPath.size(), designPath.size());
			
			for (int i = 0; i < minLength; i++) {
				if (!initialDesignPath.get(i).equals(designPath.get(i))) {
					return i;
				}
			}
			
			return minLength;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}
	} 
	
	/**
	 * Folds every entry into topElement: on a mismatch after a shared prefix, a synthetic entry
	 * for that prefix replaces the top; an entry whose whole path is a prefix of the top's path
	 * becomes the new top; a deeper entry on the same branch leaves the top unchanged.
	 */
	public void computeTopElement() {
		try {
			if (fullDiagramInfo == null) {
				return;
			}
			
			for (PreviewDiagramInstanceInfo diagramInstanceInfo : fullDiagramInfo) {
				if (topElement == null) {
					topElement = diagramInstanceInfo;
				} else {
					List<IRfNamedElement> currentInfoInstancePath = diagramInstanceInfo.getInstancePath();
					List<IRfNamedElement> topInstancePath = topElement.getInstancePath();
					List<IRfNamedElement> workingInstancePath = new ArrayList<>();
					if (currentInfoInstancePath != null && topInstancePath != null) {
						// Null segments are skipped without being added, so they never count
						// toward the shared prefix. Example: [root,top,a] against [root,top,b]
						// stops at index 2 with the working path [root,top].
						for (int i = 0; i < Integer.min(currentInfoInstancePath.size(), topInstancePath.size()); i++) {
							IRfNamedElement currentDesignInstance = currentInfoInstancePath.get(i);
							IRfNamedElement topDesignInstance = topInstancePath.get(i);
							if (currentDesignInstance != null && topDesignInstance != null) {
								if (currentDesignInstance.equals(topDesignInstance)) {
									workingInstancePath.add(currentDesignInstance);
								} else {
									if (!workingInstancePath.isEmpty()) {
										// The synthetic top takes the last shared segment as its
										// element and shares workingInstancePath by reference.
										topElement = new PreviewDiagramInstanceInfo(workingInstancePath.get(workingInstancePath.size() - 1), false, RenameConflictType.NO_CONFLICT, false);
										topElement.setInstancePath(workingInstancePath);
									}
									break;
								}
							}
						}
						// Also true when both paths are equal, so among identical paths the later
						// entry becomes the top.
						if (workingInstancePath.size() == diagramInstanceInfo.getInstancePath().size()) {
							topElement = diagramInstanceInfo;
						} 
					}					
				}
			}
			
			// With no entries, the top falls back to the renamed port or signal, placed at the
			// initial design instance path with the root prefixed.
			if (topElement == null) {
				IRfNamedElement modifiedPortOrSignal = previewDiagramInfo.getRenamedPortOrSignal();
				topElement = new PreviewDiagramInstanceInfo(modifiedPortOrSignal, true, RenameConflictType.NO_CONFLICT, true);
				List<IRfNamedElement> instancePath = new ArrayList<IRfNamedElement>(previewDiagramInfo.getInitialDesignInstance());
				instancePath.add(0, getRootElement());
				topElement.setInstancePath(instancePath);
				topElement.addPort(modifiedPortOrSignal, false);
			}
			
			breadcrumbStartIndex = topElement.getInstancePath() != null ? topElement.getInstancePath().size() : 0;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Created on first use and then reused, which keeps the root identical across every path built
	 * here.
	 */
	public IRfNamedElement getRootElement() {
		if (rootElement == null) {
			rootElement = new RfDummyElement("");
		}
		return rootElement;
	}
}
