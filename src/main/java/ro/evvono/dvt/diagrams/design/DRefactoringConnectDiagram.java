package ro.evvono.dvt.diagrams.design;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.designelement.RefactorDesignElementOperation;

/**
 * A diagram used to show side effects in case of a forward or backward
 * refactoring in case of a connection.
 * Implements {@link DDiagram}.
 */
public class DRefactoringConnectDiagram implements DDiagram{
	
	/* constants */
	private static final String ROOT_NAME = "root";
	private static final String REFACTORING_CONNECT_DIAGRAM_NAME = "Refactoring Connect";
	
	private IProject project;
	private NLConfig config;
	private Set<RefactorInputWrapper> inputWrappers;
	private RefactorInputWrapper fTopWrapper;
	private LinkedHashSet<RefactorInputWrapper> fResult;
	private String[] srcPath;
	private String[] dstPath;
	private String[] rootPath;
	private IRfNamedElement srcPort;
	private IRfNamedElement dstPort;
	private DVTRefactorConnectWizardInput info;
	private int fTopIndex;
	private boolean hideSideEffects;

	
	/**
	 * Paths are stored as given and not copied; srcPath and dstPath are compared by Arrays.equals
	 * against wrapper paths, so they must hold segments without the "root" prefix.
	 */
	public DRefactoringConnectDiagram(IProject project, NLConfig config, Set<RefactorInputWrapper> input, DVTRefactorConnectWizardInput info, String[] sourcePath,
											String [] destinationPath, IRfNamedElement srcPort, IRfNamedElement dstPort, String[] rootPath, boolean hideSideEffects) {
		this.project = project;
		this.config = config;
		inputWrappers = input;
		this.info = info;
		this.srcPath = sourcePath;
		this.dstPath = destinationPath;
		this.srcPort = srcPort;
		this.dstPort = dstPort;
		this.rootPath = rootPath;
		this.hideSideEffects = hideSideEffects;
	}

	/**
	 * Diagram builder
	 */
	private static final DGenerator.Builder<DRefactoringConnectDiagram, DDesignScene> SCENE_GENERATOR = DGenerator.Builder.input(DRefactoringConnectDiagram.class)
																									//generate the elements for refactoringConnect
																									.phase(DDesignPhases::createRefactoringConnectKNode)
																									//layout the elements created for refactoringConnect
																									.phase(DPhases::layoutKNode)
																									//create scene from the digram info
																									.phase(DDesignPhases::createDesignScene);

	/**
	 * Returns the diagram builder.
	 * 
	 * @return the associated builder to this diagram.
	 */
	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		// A new generator is built on each call, so the phases run against this diagram's state at
		// that time; addSideEffects and computeTopElement must have run before the KNode phase
		// reads the result and top element.
		return SCENE_GENERATOR.build(this);
	}
	
	public NLConfig getConfig() {
		return config;
	}
	
	@Override
	public IProject getProject() {
		return project;
	}
	
	/**
	 * Returns the Refactoring Connect's title.
	 * 
	 * @return the Refactoring Connect title.
	 */
	@Override
	public String getTitle() {
		return REFACTORING_CONNECT_DIAGRAM_NAME;
	}
	
	/**
	 * Returns the Refactoring Connect's name.
	 * 
	 * @return the Refactoring Connect name.
	 */
	@Override
	public String getName() {
		return REFACTORING_CONNECT_DIAGRAM_NAME;
	}
	
	/**
	 * Null until addSideEffects runs; after it, an empty set when no elaboration memory or input
	 * is present.
	 */
	public Set<RefactorInputWrapper> getResult() {
		return fResult;
	}
	

	/**
	 * Method used to determine top level element for side effect display
	 */
	public void computeTopElement() {
		RefactorInputWrapper topWrapper = null;
		for (RefactorInputWrapper wrapper : fResult) {
			if (topWrapper == null) {
				topWrapper = wrapper;
			} else {
				String[] currentInfoInstancePath = wrapper.getPath();
				String[] topInfoInstancePath = topWrapper.getPath();
				List<String> workingInstancePath = new ArrayList<>();
				if (currentInfoInstancePath != null && topInfoInstancePath != null) {
					// Matching stops at the first mismatch, so only the common prefix is kept;
					// with paths [root,a,b] and [root,c,b], the working path
					// becomes [root].
					for (int i = 0; i < Integer.min(currentInfoInstancePath.length, topInfoInstancePath.length); i++) {
						String currentDesignInstance = currentInfoInstancePath[i];
						String topDesignInstance = topInfoInstancePath[i];
						if (currentDesignInstance != null && topDesignInstance != null) {
							if (currentDesignInstance.equals(topDesignInstance)) {
								workingInstancePath.add(currentDesignInstance);
							} else {
								if (!workingInstancePath.isEmpty()) {
									// The synthetic top has no target element and takes its path
									// from the shared prefix so far, with the other fields copied
									// from the current wrapper.
									topWrapper = new RefactorInputWrapper(wrapper.getRefactorOperation(), null,
											workingInstancePath.toArray(new String[0]), wrapper.isOutput(), wrapper.getNewElementName(), wrapper.getDirection(),  wrapper.getType(), wrapper.getConnectionExpression(), wrapper.getWidth(), wrapper.getGenericDefaultValue(), wrapper.isInsideBlock(), wrapper.isInitialGate());
								}
								break;
							}
						}
					}
					// A wrapper whose entire path is a prefix of the current top replaces it, so a
					// shallower element becomes the top: [root,a] wins over [root,a,b].
					if (workingInstancePath.size() == wrapper.getPath().length) {
						topWrapper = wrapper;
					} 
				}					
			}
		}
		// Reached only when fResult is empty; the placeholder keeps getTopWrapper non-null with a
		// one-segment path, so fTopIndex becomes 1.
		if(topWrapper == null) {
			String[] rootString = new String[1];
			rootString[0] = ROOT_NAME;
			topWrapper = new RefactorInputWrapper(RefactorDesignElementOperation.ADD_WIRE, 
					null, rootString, false, "", "", "", "", "", "", false, false);
		}
		fTopWrapper = topWrapper;
		if(topWrapper != null){
			if (topWrapper.getPath() != null) {
				// fTopIndex keeps its previous value, 0 on a fresh diagram, when the top wrapper
				// has no path.
				fTopIndex = topWrapper.getPath().length;
			}
		}
	}
	
	public RefactorInputWrapper getTopWrapper() {
		return fTopWrapper;
	}
	
	public int getTopIndex() {
		return fTopIndex;
	}

	public DVTRefactorConnectWizardInput getInfo() {
		return info;
	}

	/**
	 * This method updates the refactorInputWrapper list to add in front of the 
	 * given paths the root name (will be later used to display them in the Refactor Connect Diagram).
	 * It also calls the isSideEffect method in order to mark side effects on the corresponding objects and
	 * depending on the hideSideEffects flag skips those side effects when it is true.
	 */
	public void addSideEffects(){
		// The set is reset first so a repeat call never mixes old and new entries, and the early
		// returns below leave it empty rather than null.
		fResult = new LinkedHashSet<RefactorInputWrapper>();
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if (memory == null) {
			return;
		}
		if (inputWrappers == null || inputWrappers.isEmpty()) {
			return;
		}
		
		for (RefactorInputWrapper wrapper : inputWrappers) {
			
			IRfNamedElement targetElement = wrapper.getTargetElement();
			
			//not an instance -> add the object with the root-prefixed path
			if (!(targetElement instanceof IRfInstanceElement)) {
				// A wrapper counts as the initial gate when its unprefixed path equals either
				// endpoint path exactly.
				boolean isInitialGate = Arrays.equals(srcPath, wrapper.getPath()) || Arrays.equals(dstPath, wrapper.getPath());
				String[] newName = appendAtiBeginning(wrapper.getPath(), ROOT_NAME);
				RefactorInputWrapper currentWrapper = new RefactorInputWrapper(wrapper.getRefactorOperation(),
						wrapper.getTargetElement(),newName , wrapper.isOutput(), wrapper.getNewElementName(),
						wrapper.getDirection(),  wrapper.getType(), wrapper.getConnectionExpression(), 
						wrapper.getWidth(), wrapper.getGenericDefaultValue(), wrapper.isInsideBlock(), isInitialGate);
				// hideSideEffects is not checked in this branch, so non-instance side effects are
				// always kept.
				if(DVTRefactorDesignElementUtils.isSideEffect(wrapper.getPath(), srcPath, dstPath)) {
					currentWrapper.setIsSideEffect();
				} 
				fResult.add(currentWrapper);
				continue;
			}
			
			//otherwise check for hierarchical refactoring paths and add side effects if that is the case
			List<ELInstance> instancesFor = memory.getInstancesFor((IRfInstanceElement) targetElement, Integer.MAX_VALUE);
			if (instancesFor == null || instancesFor.isEmpty()) {
				continue;
			}
			for (ELInstance instanceFor : instancesFor) {
				ElementPath hierarchyPath = instanceFor.getHierarchyPath();
				String[] segments = hierarchyPath.getSegments();
				boolean isInitialGate = Arrays.equals(srcPath, segments) || Arrays.equals(dstPath, segments);
				String[] newName = appendAtiBeginning(segments, ROOT_NAME);
				RefactorInputWrapper currentWrapper = new RefactorInputWrapper(wrapper.getRefactorOperation(),
						wrapper.getTargetElement(),newName , wrapper.isOutput(), wrapper.getNewElementName(),
						wrapper.getDirection(),  wrapper.getType(), wrapper.getConnectionExpression(), wrapper.getWidth(),
						wrapper.getGenericDefaultValue(), wrapper.isInsideBlock(), isInitialGate);
				if(DVTRefactorDesignElementUtils.isSideEffect(segments, srcPath, dstPath)) {
					currentWrapper.setIsSideEffect();
				} 
				// Hiding happens after the flag is set, so only instance paths flagged as side
				// effects are dropped.
				if(hideSideEffects && currentWrapper.isSideEffect()) {
					continue;
				}
				fResult.add(currentWrapper);
			}
		}
		
		//sort elements based on side effects existance and path length
		List<RefactorInputWrapper> listInput = new ArrayList<>(fResult);
		// Non-side-effects sort before side effects, and within each group shorter paths come
		// first. Because the sort is stable, null paths keep their insertion order inside a group.
		Collections.sort(listInput, (o1, o2) -> { 
			if(o1.isSideEffect() == o2.isSideEffect() && o1.getPath() != null && o2.getPath() != null) { 
				return (o1.getPath().length - o2.getPath().length);
			} else {
				if(o1.isSideEffect()) {
					return 1;
				} else {
					if(o2.isSideEffect()) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		});
		// Rebuilding as a LinkedHashSet keeps the sorted order for iteration in computeTopElement
		// and the diagram phases.
		fResult = new LinkedHashSet<>(listInput);
	}

	/**
	 * Returns a new array one longer, with the name in slot 0: ([a,b], "root") gives [root,a,b]. A
	 * null instance array throws.
	 */
	private static String[] appendAtiBeginning(String[] instance, String instance2) {
		String[] temp = new String[instance.length + 1];
		temp[0] = instance2;
		System.arraycopy(instance, 0, temp, 1, instance.length);
		return temp;
	}
	
	public String[] getDstPath() {
		return dstPath;
	}

	public String[] getSrcPath() {
		return srcPath;
	}

	public IRfNamedElement getSrcPort() {
		return srcPort;
	}

	public IRfNamedElement getDstPort() {
		return dstPort;
	}

	public String[] getRootPath() {
		return rootPath;
	}

}
