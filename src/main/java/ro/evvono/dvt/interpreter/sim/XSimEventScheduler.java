/*
 * Runs an event-driven simulation of an elaborated design. Time slots sit in a queue sorted by
 * time, and each slot runs its own regions. createTimeZeroSlot queues a global init thread in a
 * negative-time slot; when that thread runs, it collects instances, converts their initial,
 * always, always_comb, VHDL process, final and concurrent-assertion blocks, and forks one thread
 * per block. executeSimulation then pops slots in time order until none remain, a timeout hits, or
 * the run is terminated. While it runs, the fork, yield, wait and valueChanged entry points put
 * evaluation or update events into the current or a later slot. The thread map (guarded by
 * threadsLock), the current slot, the active thread and the per-cascade change set are state
 * shared by all of these methods.
 */
package ro.evvono.dvt.interpreter.sim;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.openhft.affinity.AffinityLock;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.IXThreadListener;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XAlwaysBlockEvalScope;
import ro.evvono.dvt.interpreter.XConcurrentAssertBlockEvalScope;
import ro.evvono.dvt.interpreter.XConcurrentAssertThread;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XStopThreadException;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.dpi.IVPIConstants;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.assertion.AssertTMCursor;
import ro.evvono.dvt.model.reflection.assertion.SVAInfo;
import ro.evvono.dvt.model.reflection.assertion.XEventControlKey;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.Stack;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Scheduler for interpreted threads. A thread runs only when an event for it is executed by the
 * time slot holding that event, so every fork and resume below works by queuing an event instead
 * of running code directly; the only exception is final blocks.
 */
public class XSimEventScheduler implements IXThreadScheduler {

	/**
	 * Classifies collected blocks. INITIAL, ALWAYS and PROCESS are forked in the time-zero slot;
	 * event-controlled ALWAYS and ALWAYS_COMB wait in a separate list; FINAL runs at termination;
	 * ASSERT entries are grouped per clocking event into assertion spawner threads.
	 */
	private enum ActionKind { INITIAL, ALWAYS_COMB, ALWAYS, PROCESS, FINAL, ASSERT }
	
	/**
	 * Pairs a source action block with the instance value holder it runs in and the operator it
	 * was converted to. The comparator in createTimeZeroSlot sorts these, and they later become
	 * thread definitions.
	 */
	public static class XActionBlock {
		private ActionKind actionKind;
		private IRfActionBlockElement actionBlock;
		private XInstValueHolder instanceValueHolder;
		/** operator corresponding to this action block */
		private IHidOperator hidOperator;

		public XActionBlock(ActionKind actionKind, IRfActionBlockElement actionBlock, XInstValueHolder instanceValueHolder, IHidOperator hidOperator) {
			this.actionKind = actionKind;
			this.actionBlock = actionBlock;
			this.instanceValueHolder = instanceValueHolder;
			this.hidOperator = hidOperator;
		}
		
		public IHidOperator getHidOperator() {
			return hidOperator;
		}

		public XInstValueHolder getInstanceValueHolder() {
			return instanceValueHolder;
		}
		
		public IRfActionBlockElement getActionBlock() {
			return actionBlock;
		}
	}
	
	/**
	 * Deduplication key for visitedChanges: one variable identified by its unique id, together
	 * with its new numeric value. Values that are not ParamValueNumber keep a null number, so all
	 * non-numeric changes of the same id compare equal.
	 */
	private static class Change {

		private int uniqueId;
		private DVTNumber currNumber;

		public Change(int uniqueId, IELParamValue currValue) {
			this.uniqueId = uniqueId;
			// Only numeric values are kept. For example, id 4 changing to 0 and then to 1 gives
			// two distinct keys, but two non-numeric changes of id 4 give one.
			this.currNumber = (currValue instanceof ELParamValues.ParamValueNumber ? currValue.getDVTNumber() : null);
		}

		/**
		 * Hashes only the id, which stays consistent with equals because equal keys always share
		 * the id. Changes of one variable with different values share a bucket but are not equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + uniqueId;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			Change other = (Change) obj;
			if (uniqueId != other.uniqueId) return false;
			if (currNumber == null) {
				if (other.currNumber != null) return false;
			} else if (!currNumber.equals(other.currNumber)) return false;
			return true;
		}
	}

	/**
	 * Parser path of the global init thread. getCurrentParserPath compares against it by reference
	 * to detect that thread, and the init stack trace prints it when no path is set.
	 */
	public final static ParserPath INIT_PARSER_PATH = new ParserPath("<init>");
	
	/**
	 * Read once when the class loads, and true only when the environment variable is exactly
	 * "true". It seeds the step-into flag, which is passed to the first thread forked during
	 * time-zero setup and then cleared.
	 */
	public final static boolean BREAK_ON_FIRST_THREAD_STATEMENT = "true".equals(System.getenv("DVTX_BREAK_ON_FIRST_THREAD_STATEMENT"));
	
	/**
	 * Shared description given to every instance that runtime elaboration leaves out of its path
	 * set, so such instances still get a value holder but none of their own blocks.
	 */
	public static final IRfInstanceElement BBOX_INSTANCE = DummyInstance.of("bbox", ErrorDesignElement.BLACK_BOX_TYPE); 			
	
	/**
	 * Name of the file, under the project location, that lists the instances collected by runtime
	 * elaboration together with the reason each was kept.
	 */
	public static final String DVT_DEBUG_UVMRE_LOG = "dvt_debug_uvmre.log"; 		
	
	private final IXSim xSim;
	/**
	 * Live threads keyed by the threadCounter value at the time addThread was called. The linked
	 * map keeps insertion order for iteration, and all reads and writes go through threadsLock.
	 */
	private final Int2ObjectLinkedOpenHashMap<XThread> threads;
	private final Object threadsLock;
	private final Set<IXThreadListener> listeners = new LinkedHashSet<>();
	/**
	 * Pending slots, kept in ascending time order by getTimeSlot. executeSimulation pops the head,
	 * so the slot being executed is no longer in this list.
	 */
	private final LinkedList<XSimTimeSlot> timeSlots = new LinkedList<>();
	private XSimTimeSlot currTimeSlot;
	/**
	 * Simulation time seen by threads. It is zero while the negative-time init slot runs, so
	 * delays scheduled during initialization are measured from time zero.
	 */
	private BigDecimal currentSimTime;
	private XThread xActiveThread;
	/**
	 * Read by XThread constructors before addThread increments it, so a thread created and then
	 * added holds the same number as its map key.
	 */
	protected int threadCounter = 0;
	/**
	 * Volatile because terminate may set it while the main loop reads it. Once it is true,
	 * valueChanged, executeFinalBlocks and terminate all return immediately.
	 */
	protected volatile boolean isTerminated = false;
	/**
	 * Wall-clock milliseconds spent running, added up across suspend and resume pairs.
	 */
	private long simulationTime;
	private boolean isSimStopped;
	/**
	 * Nesting depth of valueChanged calls. visitedChanges is cleared when the outermost call
	 * returns.
	 */
	private int valueChangeStackCount;
	/**
	 * Changes already propagated in the current cascade. A value change that returns to the same
	 * numeric value is not propagated twice. The set is also cleared at the start of each time
	 * slot.
	 */
	private final Set<Change> visitedChanges;
	/**
	 * Scheduler-wide event sets for four regions only. executeRegion does nothing for any other
	 * region kind, because get returns null for it.
	 */
	protected final EnumMap<XSimRegion.XRegionKind, Set<IXSimEvent>> regionEvents;
	/**
	 * Filled when the global init thread runs, not when createTimeZeroSlot returns.
	 * executeFinalBlocks sets it to null, so final blocks run at most once.
	 */
	private List<XActionBlock> xFinalActionBlocks;
	private final IProgressMonitor monitor;
	/**
	 * True while forces are being applied in updateEvents. Nested updateEvents calls without a
	 * force of their own return early while it is set.
	 */
	private boolean isForceApplyLock;
	/** Simulation timeout in seconds **/
	private int timeout;
	private long startTime;

	/**
	 * Creates the thread map, the four region sets and a single initial slot at a negative time.
	 * executeSimulation recognises that slot as the initialization pass. The timeout in seconds
	 * comes from the project build configuration.
	 */
	public XSimEventScheduler(IXSim xSim, IProgressMonitor monitor) {
		this.xSim = xSim;
		threads = new Int2ObjectLinkedOpenHashMap<>();
		threadsLock = new Object();
		visitedChanges = new HashSet<>();
		regionEvents = new EnumMap<>(XSimRegion.XRegionKind.class);
		regionEvents.put(XSimRegion.XRegionKind.Preponed, new LinkedHashSet<IXSimEvent>());
		regionEvents.put(XSimRegion.XRegionKind.PreActive, new LinkedHashSet<IXSimEvent>());
		regionEvents.put(XSimRegion.XRegionKind.PrePostponed, new LinkedHashSet<IXSimEvent>());
		regionEvents.put(XSimRegion.XRegionKind.Postponed, new LinkedHashSet<IXSimEvent>());
		currTimeSlot = new XSimTimeSlot(this, XUtils.MINUS_ONE_DECIMAL);
		currentSimTime = currTimeSlot.getTime();
		timeSlots.add(currTimeSlot);
		timeout = BuildConfigManager.getXTimeoutFinish(xSim.getProject());
		this.monitor = monitor;
	}

	/**
	 * Main loop. Each iteration pops the earliest slot, updates currentSimTime, clears the change
	 * set, and runs every region of the slot through the factory hooks. The loop ends when no
	 * slots remain (final blocks then run), on termination, on timeout, or after the first real
	 * slot outside simulator mode.
	 */
	public void executeSimulation() {
		// Pins the simulation thread to a CPU core for the whole run; try-with-resources releases
		// the lock.
		try (AffinityLock lock = AffinityLock.acquireLock()) {
			XUtils.startSimulation();

			XValueHolderFactory factory = xSim.getFactory();
			startTime = System.currentTimeMillis();
			simulationTime = 0;
			// Queues the global init thread into the negative-time slot. The list returned is
			// filled later, when that thread runs in the first loop iteration.
			xFinalActionBlocks = createTimeZeroSlot();
			isSimStopped = false;

			boolean isRunMode = xSim.getEvaluationGuardian(false).isRunMode();

			// Clears the run-started objection before any VPI callback fires.
			ObjectionManager.getInstance().clear(Objection.RUN_SIM_STARTED);

			// The callback reasons are passed unchanged to the factory's VPI callback handling;
			// cbEndOfSimulation is triggered in prepareEndSimulation.
			factory.triggerVPICallbackEvents(IVPIConstants.cbEndOfCompile);
			factory.triggerVPICallbackEvents(IVPIConstants.cbStartOfSimulation);
			factory.registerVPICallbackEvents();


			// outer loop: advance to next time slot
			while (!isTerminated) {
				if (isMonitorCanceled()) {
					throw new BuildCancelException();
				}

				// An empty queue means no thread is waiting on time any more; final blocks run
				// here because terminate is never called on this path.
				if (timeSlots.isEmpty()) {
					executeFinalBlocks();
					break;
				}
				currTimeSlot = timeSlots.pop();
				BigDecimal tempSimTime = currTimeSlot.getTime();
				factory.startOfTimeSlot(tempSimTime);

				// Only the constructor's initial slot has negative time. It is reported to threads
				// as time zero but still counts as initialization for the mode check below.
				final boolean isInitTimeSlot = tempSimTime.signum() < 0;
				currentSimTime = isInitTimeSlot ? BigDecimal.ZERO : tempSimTime;

				visitedChanges.clear();

				// execute all regions in current time slot
				factory.incDeltaCycleCount();

				currTimeSlot.execute(factory);
				
				factory.endOfTimeSlot(tempSimTime);
				
				// The timeout counts wall-clock time since startTime, which resumeExecution
				// resets. For example, with timeout 60 the run stops after 60000 ms of
				// uninterrupted execution, and terminate(false, true) skips final blocks.
				if(isRunMode && timeout > 0) {
					long currTime = System.currentTimeMillis();					

					if (currTime - startTime >= timeout * 1000) {
						terminate(false, true);
						break;
					}
				}
	
				// Outside full simulation mode, the loop runs the init slot and then exactly one
				// further slot before stopping.
				if (xSim.simulatorMode() != IXSim.XSimMode.SIMULATOR && !isInitTimeSlot) {
					break;
				}
			}
			
		} catch (BuildCancelException e) {
			// nothing to print
		}
		finally {
			XUtils.endSimulation();
		}
	}

	/**
	 * Adds elapsed wall time to simulationTime only on the first of repeated calls, so calling
	 * twice does not count the same interval twice.
	 */
	@Override
	public void suspendExecution() {
		if (!isSimStopped) {
			simulationTime += System.currentTimeMillis() - startTime;
		}
		isSimStopped = true;
	}

	@Override
	public void resumeExecution() {
		// Restarts the clock only when stopped, so elapsed time is not lost by a redundant resume.
		if (isSimStopped) {
			startTime = System.currentTimeMillis();
		}
		isSimStopped = false;
	}

	/**
	 * Suspends first so that the time since the last resume is included in the printed total.
	 */
	public void printSimDuration() {
		suspendExecution();
		xSim.logMessage("Duration: " + simulationTime + " ms\n");
	}

	public XSimTimeSlot getCurrTimeSlot() {
		return currTimeSlot;
	}

	/**
	 * Returns an empty list, and queues nothing, when there is no elaboration manager. Otherwise
	 * it builds the global init thread, whose scope does all setup when executed, queues it in the
	 * Active region of the current (negative-time) slot, and returns the final-block list that
	 * this scope fills in.
	 */
	public List<XActionBlock> createTimeZeroSlot() {
		ELManager elManager = xSim.getELManager();
		if (elManager == null) {
			return Collections.emptyList();
		}

		XValueHolderFactory factory = xSim.getFactory();
		IXSampledValueFactory sampledValueFactory = factory.getVlogContributor().getSampledValueFactory();

		// Static holder named "[global init]" that serves as the evaluator of the init scope.
		IELParamValue evaluator = factory.createStaticValueHolder(XNamedElement.create(new RfDummyElement("[global init]"), null, true, factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()));

		XThreadDefinition xThreadDefinition = xSim.createThreadDefinition(null, null, INIT_PARSER_PATH, "elaborate", XThreadDefinition.ThreadKind.GLOBAL_INIT);
		// Uses -2 in the slot where forkThread passes the forking thread's id (-1 when there is
		// none).
		XThread xGlobalThread = new XThread(xThreadDefinition, threadCounter, -2, null, this, null);
		xThreadDefinition.setXThread(xGlobalThread, false);
		List<XActionBlock> xActionBlocks = new ArrayList<>();
		List<XActionBlock> xWaitingAlwaysBlocks = new ArrayList<>();
		// Concurrent assertions grouped by clocking event. Each key becomes one assertion_spawner
		// thread.
		Map<XEventControlKey, List<XActionBlock>> xConcurrentAssertionBlocks = new HashMap<>();
		List<XActionBlock> xFinalActionBlocks = new ArrayList<>();

		int runtimeElabMaxDepth = BuildConfigManager.getXRuntimeElabMaxDepth(xSim.getProject());

		boolean isAddExtraDebugInfo = factory.isAddExtraDebugInfo();
		
		// Anonymous scope whose execute runs the whole elaboration inside the global thread. The
		// helper methods below share its guardian and the lists captured from createTimeZeroSlot.
		XEvalScope xEvalScope = new XFrameBlockEvalScope(null, evaluator, null, xThreadDefinition.getHidEvaluationGuardian(), null, xThreadDefinition.getFirstStatementParserPath(), null, false) {

			// Only the first thread forked during setup gets the step-into flag; each fork below
			// clears it.
			boolean isStepIntoThread = BREAK_ON_FIRST_THREAD_STATEMENT;			
			
			// Order matters. Instances are collected and given holders, members are declared,
			// blocks are collected and sorted, values are propagated, and only then are threads
			// forked. The global thread pops its scope and terminates at the end.
			@Override
			public ELParamValueScope execute(XThread xThread) {

				List<IELMemory> elMemories = getTopMemories(elManager, factory);
				
				RfMixedLangProject mixedLangProject = xSim.getRfMixedLangProject();
				IRfSingleLangProject vlogLangProject = mixedLangProject.getSingleLangProject(LanguageKind.VLOG.NATURE_ID);
				// Without a Verilog project there is nothing to elaborate, so no block threads are
				// created and the global thread is not terminated here.
				if (vlogLangProject == null) {
					return ELParamValueScope.IMPLICIT_RESULT;
				}
				
				factory.createStaticValueHolder(XNamedElement.create((IRfNamedElement) vlogLangProject, null, true, factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode())); 
				
				boolean isRuntimeElab = guardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB;
				// Optimized runtime elaboration needs runtime-elaboration mode, a positive maximum
				// depth, and the optimization not disabled in the factory.
				boolean isRuntimeElabOptimizedMode = isRuntimeElab && (runtimeElabMaxDepth > 0) && !factory.getRuntimeElabDisableOpt();
				boolean isSim = guardian.simulatorMode() == IXSim.XSimMode.SIMULATOR;
				IProject project = mixedLangProject.getProject();
				List<ElementPath> bboxPaths = BuildConfigManager.getXRuntimeElabBBoxFilterPrefixes(project);
				
				if (isSim && elManager.hasSimRelevantProblems()) {
					guardian.logWarning("Design elaboration is incomplete. Rebuild project with +dvt_elaboration_debug+STATS+EVAL for details.", false);
				}
				
				List<ELInstance> instances = new ArrayList<>();

				// collect instances and static holders
				long time = System.currentTimeMillis();
				// Picks the collection strategy once per memory: depth-limited runtime collection,
				// black-box prefix filtering, or every instance.
				for (IELMemory elMemory : elMemories) {
					if (isRuntimeElabOptimizedMode) {
						collectRuntimeElabInstances(instances, elMemory, elManager, bboxPaths, runtimeElabMaxDepth, project, factory, guardian);
					} else if (isRuntimeElab) {
						collectInstances(instances, elMemory, bboxPaths, guardian);
					} else {
						collectInstances(instances, elMemory, null, guardian);
					}
				}
				factory.printExtraDebugMessage(isAddExtraDebugInfo, "Collect relevant instances", time);
				
				if (isRuntimeElab && !isRuntimeElabOptimizedMode) {
					guardian.logWarning("UVM runtime elaboration optimizations are disabled (using " + XUtils.getNofInstances() + " instances).", false);
				} else if (isRuntimeElab && isRuntimeElabOptimizedMode) {
					guardian.logWarning("UVM runtime elaboration optimizations are enabled (using " + XUtils.getNofInstances() + " instances).", false);					
				}

				factory.createStaticHoldersForPackages(vlogLangProject);
				IRfSingleLangProject vhdlLangProject = mixedLangProject.getSingleLangProject(LanguageKind.VHDL.NATURE_ID);
				if (vhdlLangProject != null) {
					factory.createStaticHoldersForPackages(vhdlLangProject);
				}
				
				// sort instances, so that "children" are executed after "parents"
				List<ELInstance> instancesCopy = new ArrayList<>(instances);
				Collections.sort(instancesCopy, (o1, o2) -> o1.getHierarchyPath().compareTo(o2.getHierarchyPath()));

				// create instance value holders (needed for simulation elements)
				time = System.currentTimeMillis();
				for (ELInstance instance : instancesCopy) {
					IRfNamedElement binding = instance.getBinding(false);
					xSim.setCurrentLineNumber(binding);

					ElementPath elementPath = instance.getHierarchyPath();
					factory.createInstanceValueHolder(instance, xGlobalThread);
					// Each clocking block gets its own instance holder under the path of its
					// instance extended by the block name, so references through the clocking
					// block resolve like instance members.
					List<? extends IRfClockingBlockElement> clockingBlocks = binding.xGetClockingBlocks();
					if (clockingBlocks != null && !clockingBlocks.isEmpty()) {
						for (IRfClockingBlockElement clockingBlock : clockingBlocks) {
							ElementPath cbElementPath = ElementPath.join(elementPath, clockingBlock.getName());
							ELInstance cbInstance = ELInstance.of(DummyInstance.of(clockingBlock.getName(), clockingBlock), cbElementPath, elManager);
							cbInstance.setBinding(clockingBlock);
							factory.createInstanceValueHolder(cbInstance, xGlobalThread);
						}
					}
				}
				factory.printExtraDebugMessage(isAddExtraDebugInfo, "Create all instances", time);

				// Create all variables with default values. 
				// Declare all nets. Add multiple driver declarations. Add port connections.
				List<Runnable> constantAssigns = new ArrayList<>();
				time = System.currentTimeMillis();
				factory.initInstancesMembers1(constantAssigns, isRuntimeElabOptimizedMode, guardian);
				factory.printExtraDebugMessage(isAddExtraDebugInfo, "Variable declaration, assigns, port connections, multiple-drivers", time);
				
				// Create sensitivity list map to be able to concat all blocks
				Map<String, ListContainer<IHidObject>> sensitivityMap = new LinkedHashMap<>();
				
				// Collect initial and always blocks
				time = System.currentTimeMillis();
				// Processes children before their parents, in the order explained at
				// instancesSort.
				List<ELInstance> sortedInstances = instancesSort(instances);
				for (ELInstance instance : sortedInstances) {
					IRfNamedElement binding = instance.getBinding(false);

					if (binding == null) {
						continue;
					}

					xSim.setCurrentLineNumber(binding);

					// UDP instantiations carry their own drive strength and delay control
					boolean isUDPInstantiation = DesignUtils.getDesignKind(binding) == IRfNamedElement.ElementKind.VLOG_PRIMITIVE;
					IRfInstanceElement description = instance.getDescription();
					// Drive strength and delay are looked up only for primitive instantiations and
					// passed into block extraction; for other bindings they are null.
					HidOperator driveStrength = isUDPInstantiation ? XUtils.getInstanceDriveStrength(description) : null;
					HidOperator delayControl = isUDPInstantiation ? XUtils.getInstanceDelayControl(description) : null;

					try {
						ElementPath path = instance.getHierarchyPath();
						
						XInstValueHolder instanceValueHolder = factory.getInstValueHolder(path);

						List<IRfActionBlockElement> actionBlocks = binding.xGetExecBlocks(driveStrength, delayControl, false, instanceValueHolder, guardian);
						// Only top instances get a VCD block, and only the first enabled
						// contributor that returns one is used.
						if (xSim.isGenerateVcdFile() && instance.isTop()) {
							
							List<IReflectionContributor>  enabledContributors = RfMixedLangManager.getInstance().getEnabledContributors(project);
							
							for (IReflectionContributor contributor: enabledContributors) {
								
								// will take only the 1st action block in case the contributor returns a valid one
								IRfActionBlockElement vcdActionBlock = contributor.createVcdActionBlock(binding);
								if (vcdActionBlock == null) continue;
								
								if (actionBlocks == null) {
									actionBlocks = new ArrayList<>();
								}							
								
								actionBlocks.add(vcdActionBlock);
								
								// 1st => break loop
								break;
							}
						}
						
						if (actionBlocks != null && !actionBlocks.isEmpty()) {
							sampledValueFactory.collectSampledValues(instanceValueHolder);
							
							for (IRfActionBlockElement actionBlock : actionBlocks) {
								// In optimized runtime elaboration only initial blocks are kept;
								// always and final blocks of the kept instances are dropped.
								if (isRuntimeElabOptimizedMode) {
									if (!XUtils.isInitialBlock(actionBlock)) {
										continue;
									}
								}

								boolean isSVAEvaluationEnabled = guardian.isConcurrentAssertionEnabled();
								IHidOperator statementBlock = null;
								// Concurrent assertions are converted only when SVA evaluation is
								// enabled. Otherwise the block takes the ordinary conversion path
								// and its later classification.
								boolean isConcurrentAssertionStatement = isSVAEvaluationEnabled && XUtils.isConcurrentAssertion(actionBlock);
								List<HidEvalCenter.ConcurrentAssertStatement> embeddedConcurrentAssertStatements = new LinkedList<>();
								statementBlock = isConcurrentAssertionStatement ? HidEvalConverter.INSTANCE.convertConcurrentAssertion((IRfAssertExpectElement) actionBlock, guardian, instanceValueHolder)
										: HidEvalConverter.INSTANCE.convertElement(actionBlock, guardian, instanceValueHolder, embeddedConcurrentAssertStatements);
								// Blocks that fail conversion are skipped without creating a
								// thread.
								if (statementBlock == null) {
									continue;
								}
								// Assertions found inside procedural code during conversion are
								// grouped by clock just like standalone ones.
								if (embeddedConcurrentAssertStatements != null && !embeddedConcurrentAssertStatements.isEmpty()) {
									for (HidEvalCenter.ConcurrentAssertStatement embeddedAssert : embeddedConcurrentAssertStatements) {
										optimizeConcurrentAssertion(embeddedAssert, instanceValueHolder, (IRfActionBlockElement) embeddedAssert.getNamedElement());
									}
								}
								// Classification order matters: assertion, then initial, final,
								// always_comb or always_latch (both become ALWAYS_COMB), and
								// finally always.
								if (isConcurrentAssertionStatement) {
									optimizeConcurrentAssertion((HidEvalCenter.ConcurrentAssertStatement) statementBlock, instanceValueHolder, actionBlock);
								} else if (actionBlock.isInitial()) {
									xActionBlocks.add(new XActionBlock(ActionKind.INITIAL, actionBlock, instanceValueHolder, statementBlock));
								} else if (actionBlock.isFinal()) {
									xFinalActionBlocks.add(new XActionBlock(ActionKind.FINAL, actionBlock, instanceValueHolder, statementBlock));
								} else if (XUtils.isAlwaysComb(actionBlock) || XUtils.isAlwaysLatch(actionBlock)) {
									xWaitingAlwaysBlocks.add(new XActionBlock(ActionKind.ALWAYS_COMB, actionBlock, instanceValueHolder, statementBlock));
								} else if (XUtils.isAlwaysBlock(actionBlock)) {
									ListContainer<IHidObject> statements = statementBlock.getRHValues();
									if (statements == null) {
										continue;
									}
									// For an implicit sensitivity list, the first statement is
									// replaced by an explicit event control. If the block is not
									// merged into another, it falls through to the waiting ALWAYS
									// list below.
									if (!statements.isEmpty() && XUtils.isSensitiveAllEdgeControl(statements.get(0))) {
										// adjust edge control with 'AND' conditions
										HidOperator snstvtEventControl = actionBlock.xGetSnsvtEventControlOperator((HidOperator) statements.get(0), true, instanceValueHolder, guardian);
										snstvtEventControl.addQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER);
										if (statements.size() == 1) {
											((HidOperator) statementBlock).setRHValues(snstvtEventControl);
										} else {
											((ArrayListContainer<IHidObject>) statements).set(0, snstvtEventControl);
										}
										if (concatenateAlwaysBlocks(sensitivityMap, snstvtEventControl, statements, instanceValueHolder, actionBlock)) {
											XUtils.increment("concat blocks");
											continue;
										}
									} else if (statements.isEmpty() || !XUtils.isEventControl(statements.get(0))) {
										xActionBlocks.add(new XActionBlock(ActionKind.ALWAYS, actionBlock, instanceValueHolder, statementBlock));
										continue;
									} else {
										// Explicit event control: first try the change-count
										// optimization, then try merging with an earlier block on
										// the same event.
										HidOperator snstvtEventControl = (HidOperator) statements.get(0);
										snstvtEventControl.addQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER);
										ListContainer<IHidObject> newRHValues = optimizeAlwaysBlock(actionBlock, statements, snstvtEventControl, instanceValueHolder);
										if (newRHValues != null) {
											((HidOperator)statementBlock).setRHValues(newRHValues);
										}
										if (concatenateAlwaysBlocks(sensitivityMap, snstvtEventControl, statementBlock.getRHValues(), instanceValueHolder, actionBlock)) {
											XUtils.increment("concat blocks");
											continue;
										}
										
										// VHDL blocks become PROCESS threads, which are forked
										// with initial blocks in the time-zero slot instead of as
										// waiting always threads.
										if (snstvtEventControl.getLanguageKind() == LanguageKind.VHDL) {
											// execute procedural code for VHDL on event control
											xActionBlocks.add(new XActionBlock(ActionKind.PROCESS, actionBlock, instanceValueHolder, statementBlock));
											continue;
										}
									}
									xWaitingAlwaysBlocks.add(new XActionBlock(ActionKind.ALWAYS, actionBlock, instanceValueHolder, statementBlock));
								} // always block
							} // action block
						}
					} catch (BuildCancelException | XStopThreadException e) {
						continue;
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				} // instances			
				
				// Orders blocks by instance hierarchy and then by source position. Matching path
				// segments are compared by their indices; for example u.a[0] comes before u.a[1].
				// At the first differing segment name, or where one path extends the other, the
				// declarations of those sub-instances are compared instead. Ties are broken by
				// file index, then offset, then virtual offset, and a missing value counts as -1
				// and sorts first.
				Comparator<? super XActionBlock> actionBlockComparator = (b1, b2) -> {
					ElementPath path1 = b1.instanceValueHolder != null ? b1.instanceValueHolder.getInstancePath() : null;
					ElementPath path2 = b2.instanceValueHolder != null ? b2.instanceValueHolder.getInstancePath() : null;
					IRfDefElement decl1 = b1.actionBlock != null ? b1.actionBlock.getDeclaration() : null;
					IRfDefElement decl2 = b2.actionBlock != null ? b2.actionBlock.getDeclaration() : null;
					int off1 = decl1 != null ? decl1.getStartOffset() : -1;
					int off2 = decl2 != null ? decl2.getStartOffset() : -1;
					int voff1 = decl1 != null ? decl1.getStartVirtualOffset() : -1;
					int voff2 = decl2 != null ? decl2.getStartVirtualOffset() : -1;
					int fileOff1 = decl1 != null && decl1.getDefFile() != null ? decl1.getDefFile().getIndex() : -1;
					int fileOff2 = decl2 != null && decl2.getDefFile() != null ? decl2.getDefFile().getIndex() : -1;
					List<ElementPath> subPaths1 = path1 != null ? path1.getSubPaths() : Collections.emptyList();
					List<ElementPath> subPaths2 = path2 != null ? path2.getSubPaths() : Collections.emptyList();
					boolean pathsMatch = true;
					for (int i = 0; i < subPaths1.size() && i < subPaths2.size(); i++) {
						String n1 = subPaths1.get(i).getSegmentName();
						String n2 = subPaths2.get(i).getSegmentName();
						int[] indices1 = subPaths1.get(i).getSegmentIndices();
						int[] indices2 = subPaths2.get(i).getSegmentIndices();
						if (!Objects.equals(n1, n2)) {
							ElementPath subPath1 = subPaths1.get(i);
							ElementPath subPath2 = subPaths2.get(i);
							IRfNamedElement el1 = null;
							IRfNamedElement el2 = null;
							// Searches every top memory until both sub-instances are found, since
							// they may come from different memories.
							for (IELMemory memory : elMemories) {
								if (el1 == null) {
									ELInstance inst = memory.instanceFor(subPath1);
									el1 = inst != null ? inst.getDescription() : null;
								}
								if (el2 == null) {
									ELInstance inst = memory.instanceFor(subPath2);
									el2 = inst != null ? inst.getDescription() : null;
								}
								if (el1 != null && el2 != null) {
									break;
								}
							}
							IRfDefElement def1 = el1 != null ? el1.getDeclaration() : null;
							IRfDefElement def2 = el2 != null ? el2.getDeclaration() : null;
							off1 = def1 != null ? def1.getStartOffset() : -1;
							off2 = def2 != null ? def2.getStartOffset() : -1;
							voff1 = def1 != null ? def1.getStartVirtualOffset() : -1;
							voff2 = def2 != null ? def2.getStartVirtualOffset() : -1;
							fileOff1 = def1 != null && def1.getDefFile() != null ? def1.getDefFile().getIndex() : -1;
							fileOff2 = def2 != null && def2.getDefFile() != null ? def2.getDefFile().getIndex() : -1;
							pathsMatch = false;
							break;
						}
						int result = Arrays.compare(indices1, indices2);
						if (result != 0) {
							return result;
						}
					}
					// When one path is a prefix of the other, the deeper path's next sub-instance
					// declaration is compared with the shorter path's own block declaration.
					if (pathsMatch) {
						if (subPaths1.size () < subPaths2.size()) {
							ElementPath subPath2 = subPaths2.get(subPaths1.size());
							IRfNamedElement el = null;
							for (IELMemory memory : elMemories) {
								ELInstance inst = memory.instanceFor(subPath2);
								el = inst != null ? inst.getDescription() : null;
								if (el != null) {
									break;
								}
							}
							IRfDefElement def = el != null ? el.getDeclaration() : null;
							off2 = def != null ? def.getStartOffset() : -1;
							voff2 = def != null ? def.getStartVirtualOffset() : -1;
							fileOff2 = def != null && def.getDefFile() != null ? def.getDefFile().getIndex() : -1;
						} else if (subPaths2.size () < subPaths1.size()) {
							ElementPath subPath1 = subPaths1.get(subPaths2.size());
							IRfNamedElement el = null;
							for (IELMemory memory : elMemories) {
								ELInstance inst = memory.instanceFor(subPath1);
								el = inst != null ? inst.getDescription() : null;
								if (el != null) {
									break;
								}
							}
							IRfDefElement def = el != null ? el.getDeclaration() : null;
							off1 = def != null ? def.getStartOffset() : -1;
							voff1 = def != null ? def.getStartVirtualOffset() : -1;
							fileOff1 = def != null && def.getDefFile() != null ? def.getDefFile().getIndex() : -1;
						}
					}
					int fileComparatorResult = Integer.compare(fileOff1, fileOff2);
					if (fileComparatorResult != 0) {
						return fileComparatorResult;
					}
					int offsetComparatorResult = Integer.compare(off1, off2);
					if (offsetComparatorResult != 0) {
						return offsetComparatorResult;
					}
					return Integer.compare(voff1, voff2);					
				};
				
				// All three lists use the same order, so thread creation and final-block execution
				// follow hierarchy and then source position.
				xActionBlocks.sort(actionBlockComparator);
				xFinalActionBlocks.sort(actionBlockComparator);
				xWaitingAlwaysBlocks.sort(actionBlockComparator);

				factory.printExtraDebugMessage(isAddExtraDebugInfo, "Collect initial, always and final blocks", time);
				
				// Initialize and propagate values
				time = System.currentTimeMillis();
				factory.initInstancesMembers2(constantAssigns);
				factory.printExtraDebugMessage(isAddExtraDebugInfo, "Initialize and propagate values", time);
				
				// add always threads
				for (XActionBlock xActionBlock : xWaitingAlwaysBlocks) {
					IRfDefElement declaration = xActionBlock.actionBlock.getDeclaration();
					xSim.setCurrentParserPath(declaration.getParserPath());
					xSim.setCurrentLineNumber(declaration.getStartLine());
					if (xActionBlock.actionKind == ActionKind.ALWAYS) {
						XThreadDefinition xThreadDefinition = xSim.createThreadDefinition(xActionBlock.hidOperator, xActionBlock.instanceValueHolder, declaration.getParserPath(), "always", XThreadDefinition.ThreadKind.ALWAYS);
						forkThread(null, XUtils.getName(xActionBlock.actionBlock), xThreadDefinition, true, isStepIntoThread, xActionBlock.instanceValueHolder);
						isStepIntoThread = false;
					}
				}
				
				// add assertion_spawner process
				IHidBuilders hidBuilders = vlogLangProject.getHidBuilders();
				// One spawner thread per clocking event. Its sequence block starts with the event
				// control, followed by each grouped assertion's leading operator or trigger
				// statement.
				for (Map.Entry<XEventControlKey, List<XActionBlock>> assertionEntry : xConcurrentAssertionBlocks.entrySet()) {
					XEventControlKey eventControlKey = assertionEntry.getKey();
					List<XActionBlock> xActionBlocks = assertionEntry.getValue();
					XInstValueHolder instanceValueHolder = (XInstValueHolder) eventControlKey.getEvaluator();
					ParserPath parserPath = instanceValueHolder.getNamedElement().getDeclaration().getParserPath();
					ArrayListContainer<IHidObject> statements = new ArrayListContainer<>(2);
					IHidOperator drivenEdgeOperator = eventControlKey.getEventControlOp();
					statements.add(drivenEdgeOperator);
					for (XActionBlock xActionBlock : xActionBlocks) {
						IHidOperator hidOperator = xActionBlock.getHidOperator();
						HidEvalCenter.ConcurrentAssertStatement assertStatement;
						// For an assertion statement, only its leading operator is added, and
						// entries without one are skipped. Trigger operators are added as they
						// are.
						if (hidOperator instanceof HidEvalCenter.ConcurrentAssertStatement && (assertStatement = ((HidEvalCenter.ConcurrentAssertStatement) hidOperator)) == (HidEvalCenter.ConcurrentAssertStatement) hidOperator) {
							IHidObject operator1 = assertStatement.getLeadingOperator();
							if (operator1 == null) continue;
							statements.add(operator1);
						} else {
							statements.add(hidOperator);
						}
					}
					HidEvalCenter.SeqBlockStatement dummyAssertionSpawnerBlockStatement = hidBuilders.buildSeqBlockStatement("", statements, instanceValueHolder.getNamedElement(), HidOperatorOccurrence.DUMMY_OCCURRENCE);
					XThreadDefinition xThreadDefinition = xSim.createThreadDefinition(dummyAssertionSpawnerBlockStatement, instanceValueHolder, parserPath, "assertion_spawner", XThreadDefinition.ThreadKind.PREPONED);
					forkThread(null, new StringBuilder("assertion_fork ").append(HidUtils.toNiceString(drivenEdgeOperator)).toString(), xThreadDefinition, true, isStepIntoThread, instanceValueHolder);
					isStepIntoThread = false;
				}
				// Switches to the time-zero slot so that initial blocks, free-running always
				// blocks and processes start there. The init slot is restored before the scope
				// returns.
				XSimTimeSlot prevTimeSlot = currTimeSlot;
				currTimeSlot = getTimeSlot(BigDecimal.ZERO);
				time = System.currentTimeMillis();
				for (XActionBlock xActionBlock : xActionBlocks) {
					IRfDefElement declaration = xActionBlock.actionBlock.getDeclaration();
					xSim.setCurrentParserPath(declaration.getParserPath());
					xSim.setCurrentLineNumber(declaration.getStartLine());
					switch (xActionBlock.actionKind) {
						case ALWAYS: {
							XThreadDefinition xThreadDefinition = xSim.createThreadDefinition(xActionBlock.hidOperator, xActionBlock.instanceValueHolder, declaration.getParserPath(), "always", XThreadDefinition.ThreadKind.ALWAYS);
							forkThread(null, XUtils.getName(xActionBlock.actionBlock), xThreadDefinition, true, isStepIntoThread, xActionBlock.instanceValueHolder);
							isStepIntoThread = false;
							break;
						}
						case INITIAL: {
							XThreadDefinition xThreadDefinition = xSim.createThreadDefinition(xActionBlock.hidOperator, xActionBlock.instanceValueHolder, declaration.getParserPath(), "initial", XThreadDefinition.ThreadKind.INITIAL);
							forkThread(null, XUtils.getName(xActionBlock.actionBlock), xThreadDefinition, false, isStepIntoThread, xActionBlock.instanceValueHolder);
							isStepIntoThread = false;
							break;
						}
						case PROCESS: {
							// A VHDL process body arrives as event control followed by statements.
							// The leading sensitivity operator is removed from the front and
							// re-added to the operator through addRHValue, so it no longer runs
							// first.
							ListContainer<IHidObject> rhValues = xActionBlock.hidOperator.getRHValues();
							if (rhValues instanceof ArrayListContainer && rhValues.size() > 1 && rhValues.get(0) instanceof HidOperator 
									&& ((HidOperator)rhValues.get(0)).hasOccurrence(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER)) {
								IHidObject edgeOperator = ((ArrayListContainer<IHidObject>)rhValues).remove(0);
								((HidOperator)xActionBlock.hidOperator).addRHValue(edgeOperator, false);
							}
							XThreadDefinition xThreadDefinition = xSim.createThreadDefinition(xActionBlock.hidOperator, xActionBlock.instanceValueHolder, declaration.getParserPath(), "process", XThreadDefinition.ThreadKind.PROCESS);
							forkThread(null, XUtils.getName(xActionBlock.actionBlock), xThreadDefinition, true, isStepIntoThread, xActionBlock.instanceValueHolder);
							isStepIntoThread = false;
							break;
						}
						default: {
							break;							
						}
					}
				}
				// add always_comb threads
				for (XActionBlock xActionBlock : xWaitingAlwaysBlocks) {
					IRfDefElement declaration = xActionBlock.actionBlock.getDeclaration();
					xSim.setCurrentParserPath(declaration.getParserPath());
					xSim.setCurrentLineNumber(declaration.getStartLine());
					if (xActionBlock.actionKind == ActionKind.ALWAYS_COMB) {
						ListContainer<IHidObject> rhValues = xActionBlock.hidOperator.getRHValues();
						// The appended event control follows the body, so the body runs once at
						// time zero before the block first waits. An empty body gets no event
						// control.
						if (!rhValues.isEmpty()) {
							// append the implicit sensitivity list at the end of the block
							HidOperator edgeOperator = xActionBlock.actionBlock.xCreateEventControlOperator(xActionBlock.instanceValueHolder, guardian);
							edgeOperator.addQualifier(HidQualifierCache.IS_ALWAYS_SENSITIVITY_LIST_QUALIFIER);
							((ArrayListContainer<IHidObject>) rhValues).add(edgeOperator);
						}
						XThreadDefinition xThreadDefinition = xSim.createThreadDefinition(xActionBlock.hidOperator, xActionBlock.instanceValueHolder, declaration.getParserPath(), "always_comb", XThreadDefinition.ThreadKind.ALWAYS_COMB);
						forkThread(null, XUtils.getName(xActionBlock.actionBlock), xThreadDefinition, true, isStepIntoThread, xActionBlock.instanceValueHolder);
						isStepIntoThread = false;
					}
				}
				sampledValueFactory.forkSamplingEvents();
				factory.printExtraDebugMessage(isAddExtraDebugInfo, "Create threads for initial and always blocks", time);
				
				xSim.setCurrentParserPath(null);
				// Restores the init slot, then pops this scope and ends the global thread, whose
				// work is finished.
				currTimeSlot = prevTimeSlot;
				xGlobalThread.popEvalScope();
				xThread.localTerminate(false);

				return ELParamValueScope.IMPLICIT_RESULT;
			}

			// Groups an assertion under the key built from its leading clock's canonical text, the
			// clock operator and the instance. It also files each trigger statement under that
			// trigger's own key. An assertion without a leading clock event is not grouped, so no
			// spawner is created for it.
			private void optimizeConcurrentAssertion(HidEvalCenter.ConcurrentAssertStatement concurrentAssert, XInstValueHolder instanceValueHolder, IRfActionBlockElement actionBlock) {
				HidOperator edgeOperator = (HidOperator) concurrentAssert.getLeadingClockEvent();
				if (edgeOperator == null) {
					return;
				}
				String edgeControlKey = edgeOperator.xGetCanonicEventControlKey(instanceValueHolder, guardian);
				XEventControlKey eventControlKey = new XEventControlKey(edgeControlKey, edgeOperator, instanceValueHolder);
				List<XActionBlock> similarEdgeSensitiveConcurrentAssertStatement = xConcurrentAssertionBlocks.get(eventControlKey);
				if (similarEdgeSensitiveConcurrentAssertStatement == null) {
					similarEdgeSensitiveConcurrentAssertStatement = new ArrayList<>();
					xConcurrentAssertionBlocks.put(eventControlKey, similarEdgeSensitiveConcurrentAssertStatement);
				} else {
					XUtils.increment("concat concurrent asserts");
				}
				similarEdgeSensitiveConcurrentAssertStatement.add(new XActionBlock(ActionKind.ASSERT, actionBlock, instanceValueHolder, concurrentAssert));
				Map<XEventControlKey, IHidOperator> triggerStatements = concurrentAssert.getAssertTM().getTriggerStatements();
				if (triggerStatements != null && !triggerStatements.isEmpty()) {
					for (Map.Entry<XEventControlKey, IHidOperator> entry : triggerStatements.entrySet()) {
						XEventControlKey keyPair = entry.getKey();
						IHidOperator triggerEvent = entry.getValue();
						List<XActionBlock> actionBlocks = xConcurrentAssertionBlocks.get(keyPair);
						if (actionBlocks == null) {
							actionBlocks = new ArrayList<>();
							xConcurrentAssertionBlocks.put(keyPair, actionBlocks);
						}
						actionBlocks.add(new XActionBlock(ActionKind.ASSERT, actionBlock, instanceValueHolder, triggerEvent));
					}
				}
			}

			// For clock or reset controlled blocks, wraps the body in an if whose condition is
			// true only when a tracked load or driver changed since the condition last ran. It
			// returns null, leaving the block unchanged, for internal named blocks (name starting
			// with "<"), blocks with delay or blocking statements, blocks without drivers, a
			// single skip driver, or when a tracked object cannot be resolved.
			private ListContainer<IHidObject> optimizeAlwaysBlock(IRfActionBlockElement actionBlock, ListContainer<IHidObject> rhValues, HidOperator snstvtEventControl, XInstValueHolder instanceValueHolder) {
				if (!XUtils.isClockResetEventControl(snstvtEventControl, guardian)) {
					return null;
				}

				String name = actionBlock.getName();
				boolean isInternalBlock = !actionBlock.isAnonymous() && name.startsWith("<");
				if (isInternalBlock) {
					return null;
				}

				if (XUtils.hasDelayBlockingStatement(rhValues)) {
					return null;
				}
				
				XUtils.increment("optimized blocks (total candidates)");

				Set<IHidObject> drivers = new LinkedHashSet<>();
				Set<IHidObject> loads = new LinkedHashSet<>();
				actionBlock.xCollectDrivers(Collections.newSetFromMap(new IdentityHashMap<>()), drivers, loads, true, snstvtEventControl, instanceValueHolder, guardian.copy());
				if (drivers.isEmpty()) {
					return null;
				}
				if (drivers.size() == 1) {
					IHidObject driver = drivers.iterator().next();
					if (driver == Hid.EVALUATE_SKIP_HID) {
						return null;
					}
				}
				// add condition with detectRaceEdge/countOfChangedVariables
				Int2IntOpenHashMap uniqueIds = new Int2IntOpenHashMap(8);
				uniqueIds.defaultReturnValue(-1);
				try {
					guardian.setDisableNullChecks(true);
					// Loads start at 0 and drivers at -1, so a driver counts as changed on the
					// first evaluation unless the factory reports -1 for it. Drivers are
					// registered second, so an id that is both a load and a driver ends up at -1.
					registerChange(factory, instanceValueHolder, loads, uniqueIds, false);
					registerChange(factory, instanceValueHolder, drivers, uniqueIds, true);
				} catch (UnsupportedOperationException e) {
					return null;
				}
				finally {
					guardian.setDisableNullChecks(false);
				}				

				// For example, stored {5→0, 9→-1} with factory counts {5→0, 9→2} gives 1 and
				// stores 9→2; the next evaluation with no new changes gives 0.
				HidOperator condition = new HidOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "@" + drivers.toString(), -1, -1, -1, -1, 0) {
					private static final long	serialVersionUID	= 1L;
					
					@Override
					public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
						boolean hasChange = false;
						ObjectIterator<Int2IntMap.Entry> it = uniqueIds.int2IntEntrySet().fastIterator();
						while (it.hasNext()) {
							Int2IntMap.Entry entry = it.next();
							int currCount = factory.getChangedVariableCount(entry.getIntKey());
							if (entry.getIntValue() != currCount) {
								entry.setValue(currCount);
								hasChange = true;
							}
						}
						return ELParamValueScope.of(ELParamValues.ParamValueNumber.of(hasChange ? VlogBitVector.ONE : VlogBitVector.ZERO));
					}
					
					@Override
					public LanguageKind getLanguageKind() {
						return snstvtEventControl.getLanguageKind();
					}
				};
				ListContainer<IHidObject> statements;
				// With exactly two entries, the second is used directly as the if body; otherwise
				// entries 1..n are copied into a new container, which stays empty if the input is
				// not an ArrayListContainer.
				if (rhValues.size() == 2) {
					statements = rhValues.get(1);
				} else {
					statements = new ArrayListContainer<>(rhValues.size() - 1);
					ListContainer<IHidObject> container = rhValues;
					ArrayListContainer<IHidObject> rhv;
					if (container instanceof ArrayListContainer && (rhv = (ArrayListContainer<IHidObject>) container) == (ArrayListContainer<IHidObject>) container) {
						for (int i = 1; i < rhv.size(); i++) {
							((ArrayListContainer<IHidObject>) statements).add(rhv.get(i));
						}
					}
				}
				// The rewritten block is the same event control followed by a single guarded if
				// statement.
				HidOperator condStatement = HidEvalCenter.INSTANCE.createIfStatement(condition, statements);
				ArrayListContainer<IHidObject> newRHValues = new ArrayListContainer<>(2);
				newRHValues.add(snstvtEventControl);
				newRHValues.add(condStatement);
				XUtils.increment("optimized blocks");
				return newRHValues;
			}

			// Resolves each object to its Hid (the parent Hid for an access), evaluates it to find
			// the underlying variable's unique id, and registers that id with the factory. Any
			// other object kind, or a failed evaluation, throws UnsupportedOperationException,
			// which makes optimizeAlwaysBlock give up.
			private void registerChange(XValueHolderFactory factory, XInstValueHolder instanceValueHolder, Set<IHidObject> hidObjects, Int2IntOpenHashMap uniqueIds, boolean isStartWithChange) {
				for (IHidObject hidObject : hidObjects) {
					Hid hid = null;
					if (hidObject instanceof Hid) {
						hid = (Hid) hidObject;
					} else if (hidObject instanceof HidAccess) {
						hid = ((HidAccess) hidObject).getParentHid();
					} else {
						throw new UnsupportedOperationException();
					}
					IELParamValue value = XUtils.getValue(ELUtils.evaluate(hid, instanceValueHolder, null, guardian.copy()));
					if (ELUtils.isUnsuccessfulEval(value)) {
						throw new UnsupportedOperationException();
					}
					value = XUtils.getOriginal(value, true);
					int uniqueId = factory.getUniqueId(value, true);
					factory.putChangedVariableCount(uniqueId);
					uniqueIds.put(uniqueId, isStartWithChange ? -1 : 0);
				}
			}

			// Works only in run mode and only without delays or blocking statements. The first
			// block with a given key becomes the host and gets its own thread (returns false).
			// Later blocks append their non-sensitivity statements to the host list, wrapped with
			// their own instance holder and parser path, and return true, so they get no thread of
			// their own.
			private boolean concatenateAlwaysBlocks(Map<String, ListContainer<IHidObject>> sensitivityMap, HidOperator snstvtEventControl, ListContainer<IHidObject> statements,
					XInstValueHolder instanceValueHolder, IRfActionBlockElement actionBlock) {
				if (!xSim.getEvaluationGuardian(false).isRunMode()) {
					return false;
				}
				if (XUtils.hasDelayBlockingStatement(statements)) {
					return false;
				}
				String edgeOperatorKey = snstvtEventControl.xGetCanonicEventControlKey(instanceValueHolder, guardian);
				if (edgeOperatorKey == null) {
					return false;
				}
				ListContainer<IHidObject> existingStatements = sensitivityMap.get(edgeOperatorKey);
				// If the stored list is not an ArrayListContainer, the current block replaces it
				// as the host for that key.
				if (existingStatements != null && existingStatements instanceof ArrayListContainer) {
					ParserPath parserPath = XUtils.getParserPath(actionBlock, null);
					for (IHidObject statement : statements) {
						if (statement instanceof HidOperator && ((HidOperator) statement).hasOccurrence(HidOperatorQualifier.IS_ALWAYS_SENSITIVITY_LIST)) {
							continue;
						}
						((ArrayListContainer<IHidObject>) existingStatements).add(new XInstValueHolder.XEvalOverrideHidOperator(instanceValueHolder, (HidOperator) statement, parserPath));
					}
					sensitivityMap.put(edgeOperatorKey, existingStatements);
					return true;
				}
				// consider it first of all concatenated blocks
				sensitivityMap.put(edgeOperatorKey, statements);
				return false;
			}

			// Without configured top paths, the whole memory is used. Otherwise one sub-memory is
			// used per path, and each missing or empty path is logged and skipped, so the result
			// can be empty and then no instances are collected.
			private List<IELMemory> getTopMemories(ELManager elManager, XValueHolderFactory factory) {
				List<IELMemory> elMemories = new ArrayList<>();
				// concatenate paths from multiple +dvt_top options
				List<ElementPath> topModulePaths = factory.getTopModulePaths();
				IELMemory elMemory = elManager.getMemory();
				if (topModulePaths == null || topModulePaths.isEmpty()) {
					elMemories.add(elMemory);
				} else {
					for (ElementPath topModulePath : topModulePaths) {
						IELMemory elSubMemory = elMemory.subMemory(topModulePath);
						if (elSubMemory != null && !elSubMemory.isEmpty()) {
							elMemories.add(elSubMemory);
						} else {
							guardian.logError("Top module '" + topModulePath + "' specified as " + "+dvt_top=" + " argument does not exist.");
						}
					}
				}
				return elMemories;
			}
		};
		// The global thread is queued in the Active region of the current slot, which is still the
		// negative-time init slot when called from executeSimulation.
		xGlobalThread.pushEvalScope(xEvalScope);
		addThread(xGlobalThread);
		XSimEvaluationEvent evaluationEvent = new XSimEvaluationEvent(xGlobalThread);
		currTimeSlot.addEvent(XSimRegion.XRegionKind.Active, evaluationEvent);
		return xFinalActionBlocks;
	}

	/**
	 * Two passes. The first records, within the maximum depth, the paths worth elaborating
	 * together with a reason: virtual interfaces, interfaces under a recorded parent, instances
	 * with initial blocks that are not ignored, and generate blocks holding type aliases under a
	 * recorded parent. The second keeps recorded paths, gives the other paths one level deeper a
	 * black-box instance, and skips descendants of black boxes. For example, with depth 3 a
	 * depth-4 child of a kept instance becomes a black box and depth-5 paths are dropped.
	 */
	private void collectRuntimeElabInstances(List<ELInstance> instances, IELMemory elMemory, ELManager elManager, List<ElementPath> bboxPaths, int runtimeElabMaxDepth, IProject project, XValueHolderFactory factory, IHidEvaluationGuardian guardian) {
		try {
			Set<IRfNamedElement> virtualInterfaces = new IdentityHSet<>(64);
			RfMixedLangProject rfMixedLangProject = xSim.getRfMixedLangProject();
			if (rfMixedLangProject != null) {
				IRfSingleLangProject rfVlogProject = rfMixedLangProject.getSingleLangProject("ro.evvono.vlogdt.VlogNature");
				if (rfVlogProject != null) {
					rfVlogProject.xCollectVirtualInterfaces(virtualInterfaces);
				}
			}
			TreeMap<ElementPath, String> runtimeElabPaths = new TreeMap<>();
			// first collect all runtime elaboration paths
			elMemory.visitBindings(new IELMemory.IELMemoryVisitor() {
				@Override
				public boolean visitBindings(ElementPath path, ELInstance instance) {
					XUtils.incrementNofInstancesTotal();
					if (path.length() > runtimeElabMaxDepth) {
						// nothing to do: deep instances have initial blocks eliminated and are marked as bbox instances
						return true;
					}

					IRfNamedElement binding = instance.getBinding(false);
					if (binding instanceof IRfInterface && virtualInterfaces.contains(binding)) {
						XUtils.addRuntimeElabPath(runtimeElabPaths, path, bboxPaths, "virtual_interface");
						return true;
					}
					// Parent lookups only see parents already recorded earlier in this same visit.
					if (binding instanceof IRfInterface && runtimeElabPaths.containsKey(path.removeLastSegment())) {
						runtimeElabPaths.put(path, "subinstance_interface");
						return true;
					}
					
					List<IRfActionBlockElement> initialBlocks = binding.xGetExecBlocks(null, null, true, null, guardian);
					if (initialBlocks != null && !initialBlocks.isEmpty()) {
						boolean isIgnoreInitialBlock = true;
						for (IRfActionBlockElement initialBlock : initialBlocks) {
							// If every initial block of the instance is ignored, the path is not
							// recorded and the instance ends up as a black box.
							if (!XUtils.isIgnoreInitialBlock(initialBlock, elMemory, instance, runtimeElabPaths, bboxPaths)) {
								isIgnoreInitialBlock = false;
								break;
							}
						}
						if (isIgnoreInitialBlock) {
							return true;
						}
							
						XUtils.addRuntimeElabPath(runtimeElabPaths, path, bboxPaths, "initial_blocks_" + initialBlocks.size());
						return true;
					}
					
					if (binding instanceof IRfBlockElement && runtimeElabPaths.containsKey(path.removeLastSegment()) && !runtimeElabPaths.containsKey(path)) {
						Collection<? extends IRfNamedElement> members = binding.getMembers(true, true);
						if (members == null || members.isEmpty()) {
							return true;
						}
						for (IRfNamedElement member : members) {
							if (member instanceof IRfTypeAliasElement) {
								XUtils.addRuntimeElabPath(runtimeElabPaths, path, bboxPaths, "generate_block");
								return true;
							}
						}
						return true;
					}
					
					return true;
				}
			});
			
			Set<ElementPath> bboxes = new TreeSet<>();
			// now visit all instances and collect relevant ones
			elMemory.visitBindings(new IELMemory.IELMemoryVisitor() {
				@Override
				public boolean visitBindings(ElementPath path, ELInstance instance) {
					if (path.length() > runtimeElabMaxDepth + 1) {
						return true;
					}
					
					// A child of a black box is marked as a black box itself but is not added, so
					// whole subtrees collapse into their root.
					ElementPath parentPath = path.removeLastSegment();
					if (bboxes.contains(parentPath)) {
						bboxes.add(path);
						// nothing to do
						return true;
					}
					
					if (!runtimeElabPaths.containsKey(path)) {
						ELInstance bbox = ELInstance.of(BBOX_INSTANCE, path, elManager);
						bbox.setBinding((IELDesign)BBOX_INSTANCE.getAssociatedBaseType());
						instances.add(bbox);
						bboxes.add(path);
						return true;
					}
					
					instances.add(instance);
					XUtils.incrementNofInstancesUsed();
					return true;
				}
			});
			
			boolean isAddExtraDebugInfo = factory.isAddExtraDebugInfo();
			// Writes one line per collected instance: path, binding name and recorded reason (null
			// for black boxes). The file is written with false as the last argument of
			// writeStringToFile.
			if (isAddExtraDebugInfo) {
				StringBuilder textToFile = new StringBuilder();
				for (ELInstance instance : instances) {
					IRfNamedElement binding = instance.getBinding(true);
					if (binding == null) {
						continue;
					}
					ElementPath elementPath = instance.getHierarchyPath();
					if (elementPath == null) {
						continue;
					}
					textToFile.append(elementPath.toString()).append(", ").append(binding.getName()).append(", ").append(runtimeElabPaths.get(elementPath)).append("\n");
				}
				IPath filePath = project.getLocation().append(DVT_DEBUG_UVMRE_LOG);
				DVTFileUtils.getInstance().writeStringToFile(filePath.toFile(), textToFile.toString(), false);
				factory.printExtraDebugMessage(true, "Write info to debug file '" + filePath.toOSString() + "' done", -1);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reorders instances with a stack keyed on path length so that children come before their
	 * parents. Trace for [a, a.b, a.b.c, a.d]: push a, a.b, a.b.c; a.d pops a.b.c and a.b (length
	 * ≥ 2) and is pushed; draining gives [a.b.c, a.b, a.d, a].
	 */
	private List<ELInstance> instancesSort(List<ELInstance> instances) {
		List<ELInstance> sortedInstances = new ArrayList<ELInstance>(instances.size());
		
		Stack<ELInstance> instancesStack = new Stack<>();
		
		for (ELInstance instance : instances) {
			int length = pathLength(instance);
			
			if (instancesStack.isEmpty()) {				 
				instancesStack.push(instance);
				continue;				 
			} else if (pathLength(instancesStack.peek()) < length) {
				instancesStack.push(instance);
				continue;
			}
			
			while (!instancesStack.isEmpty() && (pathLength(instancesStack.peek()) >= length)) {
				sortedInstances.add(instancesStack.pop());
			}
			
			instancesStack.push(instance);			
		}
		
		while (!instancesStack.isEmpty()) {
			sortedInstances.add(instancesStack.pop());
		}
		
		return sortedInstances;
		
	}

	/**
	 * Adds every visited instance except descendants of a black-box prefix. Unresolved bindings
	 * are logged but still added, and both total and used counters are updated.
	 */
	private void collectInstances(List<ELInstance> instances, IELMemory elMemory, List<ElementPath> bboxPaths, IHidEvaluationGuardian guardian) {
		try {
			elMemory.visitBindings(new IELMemory.IELMemoryVisitor() {
				@Override
				public boolean visitBindings(ElementPath elementPath, ELInstance instance) {
					IRfNamedElement binding = instance.getBinding(false);
					IRfInstanceElement description = instance.getDescription();
					if (binding instanceof ErrorDesignElement) {
						guardian.logError("Instance '" + elementPath + "' could not be resolved.", description.getDeclaration());
					}
					XUtils.incrementNofInstancesTotal();
					if (bboxPaths != null && !bboxPaths.isEmpty()) {
						// check if we have to "ignore" some instances
						for (ElementPath bboxPath : bboxPaths) {
							// if current element path is descendent of bboxPath
							// then ignore it
							if (bboxPath.isPrefixOf(elementPath)) {
								return true;
							}
						}					
					}
					XUtils.incrementNofInstancesUsed();
					instances.add(instance);
					return true;
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Treats a null instance or a null path as length 0.
	 */
	private int pathLength(ELInstance instance) {
		if (instance != null && instance.getHierarchyPath() != null) {
			return instance.getHierarchyPath().length();
		} else {
			return 0;
		}
	}

	/**
	 * Always runs prepareEndSimulation, even after cancellation or errors. On cancellation,
	 * contributors are first told about error mode when a run build phase handler exists.
	 */
	@Override
	public void start() {
		try {
			prepareBeginSimulation();
			executeSimulation();
		} catch (BuildCancelException e) {
			if (xSim != null && xSim.getRunBuildPhaseHandler() != null) {
				XUVMElaborationStarters.getStarter(LanguageKind.VLOG).notifyContributorsErrorMode(xSim.getRunBuildPhaseHandler().getCurrJobUvmRESetup());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		finally {
			prepareEndSimulation();
		}
	}

	/**
	 * Fails fast with IllegalStateException instead of returning null.
	 */
	protected XValueHolderFactory getFactory() {
		XValueHolderFactory factory = xSim.getFactory();
		if (factory == null) {
			throw new IllegalStateException("Unable to locate factory in sim environment");
		}
		return factory;
	}

	private void prepareBeginSimulation() {
		getFactory().prepareBeginSimulation();
	}

	/**
	 * Fires the end-of-simulation VPI callback before the factory's own shutdown and before the
	 * simulator is terminated.
	 */
	private void prepareEndSimulation() {
		XValueHolderFactory factory = getFactory();
		factory.triggerVPICallbackEvents(IVPIConstants.cbEndOfSimulation);
		factory.prepareEndSimulation();
		xSim.terminate();
	}

	@Override
	public IXThreadImpl getActiveThreadImpl() {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return null;
		}
		return activeThread.getXThreadDefinition().getXThreadImpl();
	}

	protected int getActiveThreadId() {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return -1;
		}
		return activeThread.getId();
	}

	/**
	 * Runs one of the scheduler-wide region sets in insertion order. Persistent events stay for
	 * the next pass, and all others are removed after running once.
	 */
	public void executeRegion(XSimRegion.XRegionKind regionKind) {
		Set<IXSimEvent> events = regionEvents.get(regionKind);
		if (events == null || events.isEmpty()) {
			return;
		}
		// Before Postponed events run, currTimeSlot is moved to the next queued slot, so events
		// those handlers schedule through currTimeSlot go to the following slot and not to the one
		// finishing.
		if (regionKind == XSimRegion.XRegionKind.Postponed && !timeSlots.isEmpty()) {
			currTimeSlot = timeSlots.peek();
		}
		for (Iterator<IXSimEvent> iterator = events.iterator(); iterator.hasNext();) {
			IXSimEvent evalEvent = iterator.next();
			evalEvent.execute();
			if (evalEvent.isPersistent()) {
				continue;
			}
			iterator.remove();
		}
	}

	public void addListener(IXThreadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IXThreadListener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean isTerminated() {
		return isTerminated;
	}

	/**
	 * Only empties queued and current slots; it does not set isTerminated or stop threads.
	 */
	@Override
	public void terminate() {
		try {
			for (XSimTimeSlot timeSlot : timeSlots) {
				timeSlot.clean();
			}
			currTimeSlot.clean();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Idempotent through isTerminated. Final blocks run first unless stopped by timeout, then the
	 * flag is set, every live thread is terminated from a copy, and queues, the thread map, the
	 * change set and the region sets are cleared. Cancellation during this is ignored.
	 */
	@Override
	public void terminate(boolean isDollarFinished, boolean isTimeout) {
		try {
			if (isTerminated) {
				return;
			}
			if (!isTimeout) {
				// final blocks are not executed when the simulation ends due to timeout
				executeFinalBlocks();
			}
			// Must come after executeFinalBlocks, which returns at once when the flag is set.
			isTerminated = true;
			synchronized (threadsLock) {
				Collection<XThread> threads = getThreads();
				
				/*
				 * Iterate over a copy of the collection in order to avoid a
				 * "java.util.ConcurrentModificationException"
				 */
				List<XThread> threadsWorkingCopy = new ArrayList<>(threads);
				
				for (XThread xThread : threadsWorkingCopy) {
					if (xThread.isTerminated()) {
						continue;
					}
					try {
						xThread.localTerminate(false);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
			timeSlots.clear();
			currTimeSlot.clean();
			threads.clear();
			visitedChanges.clear();
			for (XSimTimeSlot timeSlot : timeSlots) {
				timeSlot.clean();
			}
			for (Set<IXSimEvent> region : regionEvents.values()) {
				region.clear();
			}
			XValueHolderFactory factory = xSim.getFactory();
			if (isTimeout) {
				factory.logWarning("Simulation finished due to timeout");
			}
			factory.setSimTerminated(true);
			printSimDuration();
		}
		catch(BuildCancelException e) {
			// nothing to do					
		}
	}

	/**
	 * Skipped in UVM runtime elaboration mode. The list is copied and set to null first, so a
	 * second call does nothing. Each final block then runs to completion synchronously on a fresh
	 * thread labelled "final" that is never put in the thread map.
	 */
	private void executeFinalBlocks() {
		if (isTerminated) {
			return;
		}
		if (xSim.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB) {
			return;
		}
		
		if (xFinalActionBlocks == null || xFinalActionBlocks.isEmpty()) {
			return;
		}
		XActionBlock[] workingCopy = xFinalActionBlocks.toArray(new XActionBlock[xFinalActionBlocks.size()]);
		xFinalActionBlocks.clear();
		xFinalActionBlocks = null;
		for (final XActionBlock xFinalBlock : workingCopy) {
			IRfDefElement declaration = xFinalBlock.actionBlock.getDeclaration();
			XThreadDefinition xThreadDefinition = xSim.createThreadDefinition(xFinalBlock.hidOperator, xFinalBlock.instanceValueHolder, declaration.getParserPath(), "final", XThreadDefinition.ThreadKind.FINAL);
			XThread xThread = new XThread(xThreadDefinition, threadCounter, -1, Collections.singleton("final"), this, xFinalBlock.instanceValueHolder);
			xThreadDefinition.setXThread(xThread, false);
			XEvalScope xEvalScope = new XFrameBlockEvalScope(null, xThreadDefinition.getHidEvaluator(), null, xThreadDefinition.getHidEvaluationGuardian(), xThreadDefinition.getFirstStatement(), 
					xThreadDefinition.getFirstStatementParserPath(), null, false);
			xThread.pushEvalScope(xEvalScope);
			setActiveThread(xThread);
			xThread.run();
		}
	}

	/**
	 * Clears the active thread before yielding. This method queues no event for the thread.
	 */
	@Override
	public void yieldThread(boolean reExecuteStatement) {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return;
		}
		setActiveThread(null);
		activeThread.doYield(reExecuteStatement);
	}

	@Override
	public void disableFork() {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return;
		}
		// kill all descendent threads
		killTree(activeThread);
	}

	/**
	 * Repeatedly scans for a live thread whose spawner id or nearest live ancestor id is in the
	 * set, terminates it, adds its id, and restarts the scan after each kill. It stops when a full
	 * scan kills nothing. For example, A spawns B and B spawns C: pass one kills B, pass two kills
	 * C, pass three finds none. The starting thread itself is never killed here.
	 */
	private void killTree(XThread activeThread) {
		IntOpenHashSet ancestorsThreadIds = new IntOpenHashSet();		
		ancestorsThreadIds.add(activeThread.getId());
		
		while (true) {
			boolean isAllIgnored = true;

			for (XThread xThreadCandidate : getThreads()) {

				if ((activeThread == xThreadCandidate) || xThreadCandidate.isTerminated()) {
					continue;
				}
				int spawnedById = xThreadCandidate.getSpawnedById();
				int nonTerminatedAncestorId = xThreadCandidate.getNonTerminatedAncestorId();
				
				if (ancestorsThreadIds.contains(spawnedById) || ancestorsThreadIds.contains(nonTerminatedAncestorId)) {
					isAllIgnored = false;
					xThreadCandidate.localTerminate(true);
					int threadId = xThreadCandidate.getId();
					if (!ancestorsThreadIds.contains(threadId))	{
						ancestorsThreadIds.add(threadId);
					}
					break;
				}
			}

			if (isAllIgnored) {
				break;
			}
		}
	}

	/**
	 * Every thread carrying the label as an ancestor label is flagged as disabled. Threads other
	 * than the caller get an Active event so they run and observe the flag; the caller just
	 * continues with the flag set. Nothing happens without an active thread.
	 */
	@Override
	public void disable(IHid hid, IHidEvaluator evaluator) {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return;
		}
		String disableLabel = XUtils.getName(hid);
		for (XThread xThreadCandidate : getThreads()) {
			boolean hasLabel = xThreadCandidate.hasAncestorLabel(disableLabel);
			if (!hasLabel) {
				continue;
			}
			xThreadCandidate.setDisabled(disableLabel);
			if (xThreadCandidate == activeThread) {
				continue;
			}
			XSimEvaluationEvent evaluationEvent = new XSimEvaluationEvent(xThreadCandidate);
			currTimeSlot.addEvent(XSimRegion.XRegionKind.Active, evaluationEvent);
		}
	}

	/**
	 * Descendants are killed before the thread itself; an unknown id is ignored.
	 */
	@Override
	public void kill(int xThreadId) {
		XThread xThread = getThread(xThreadId);
		if (xThread == null) {
			return;
		}
		// we should, firstly, kill all descendent threads
		killTree(xThread);
		// now kill current thread 
		xThread.localTerminate(true);
	}

	/**
	 * The header line is written for every thread, even when that thread has no stack trace.
	 */
	@Override
	public String getAllThreadStackTraceString() {
		StringBuilder result = new StringBuilder();
		for (XThread xThread : getThreads()) {
			result.append("Thread ").append(xThread.getId()).append(" Stack Trace:\n");
			String stackTraceString = xThread.getStackTraceString();
			if (stackTraceString == null) {
				continue;
			}
			result.append(stackTraceString);
		}
		return result.toString();
	}

	@Override
	public String getActiveThreadStackTraceString() {
		XThread activeThread = getActiveThread();
		if (activeThread != null) {
			return activeThread.getStackTraceString();
		}
		
		// special case for global init
		ParserPath currentParserPath = xSim.getCurrentParserPath();
		int currentLineNumber = xSim.getCurrentLineNumber();
		String path = currentParserPath == null ? INIT_PARSER_PATH.toString() : currentParserPath.toString();
		return DVTStringUtil.appendString("    ", "[global init]", " at line ", currentLineNumber > -1 ? currentLineNumber : 0, " in ", path);
	}

	@Override
	public String getActiveThreadStackPeekString() {
		IXThreadImpl activeThreadImpl = getActiveThreadImpl();
		if (activeThreadImpl == null) {
			return null;
		}
		return activeThreadImpl.getStackPeekString();
	}

	/**
	 * Null scopes and method scopes without a parser path are not forwarded; only the active
	 * thread receives the rest.
	 */
	@Override
	public void startEvalScope(XEvalScope xEvalScope) {
		if (xEvalScope == null) {
			return;
		}
		if (xEvalScope instanceof XMethodBlockEvalScope && ((XMethodBlockEvalScope) xEvalScope).getParserPath() == null) {
			return;
		}
		XThread activeThread = getActiveThread();
		if (activeThread != null) {
			activeThread.startEvalScope(xEvalScope);
		}
	}

	/**
	 * Mirrors startEvalScope so scope start and end stay paired on the active thread.
	 */
	@Override
	public void endEvalScope(XEvalScope xEvalScope) {
		if (xEvalScope == null) {
			return;
		}
		if (xEvalScope instanceof XMethodBlockEvalScope && ((XMethodBlockEvalScope) xEvalScope).getParserPath() == null) {
			return;
		}
		XThread activeThread = getActiveThread();
		if (activeThread != null) {
			activeThread.endEvalScope(xEvalScope);
		}
	}

	/**
	 * The new thread inherits the forking thread's instance scope when none is given, and records
	 * the forker's id (-1 when there is none). Always threads get an always-block scope, and all
	 * others a frame scope. Sampling and preponed threads go to the Preponed region, fork blocks
	 * through addEvent0, and everything else to Active, all in the current slot.
	 */
	@Override
	public XThread forkThread(IHidOperator parentOperator, String forkLabel, XThreadDefinition xThreadDefinition, boolean isAlwaysThread, boolean isStepInto, XInstValueHolder instanceScope) {
		XThread activeThread = getActiveThread();
		// inherit the instance scope of the forking thread
		if (instanceScope == null && activeThread != null) {
			instanceScope = activeThread.getInstanceScope();
		}

		XThread xThread = new XThread(xThreadDefinition, threadCounter, activeThread == null ? -1 : activeThread.getId(), XUtils.getAncestorLabels(forkLabel, activeThread), this, instanceScope);
		xThreadDefinition.setXThread(xThread, isStepInto);
		XEvalScope xEvalScope;
		if (isAlwaysThread) {
			xEvalScope = new XAlwaysBlockEvalScope(parentOperator, xThreadDefinition.getHidEvaluator(), null, xThreadDefinition.getHidEvaluationGuardian(), xThreadDefinition.getFirstStatement(), 
					xThreadDefinition.getFirstStatementParserPath(), null, false);
		} else {
			xEvalScope = new XFrameBlockEvalScope(parentOperator, xThreadDefinition.getHidEvaluator(), null, xThreadDefinition.getHidEvaluationGuardian(), xThreadDefinition.getFirstStatement(), 
					xThreadDefinition.getFirstStatementParserPath(), null, false);
		}
		xThread.pushEvalScope(xEvalScope);
		addThread(xThread);
		if (activeThread != null) {
			activeThread.addSpawnedThread(xThread);
		}
		boolean isSamplingEvent = xThreadDefinition.isSampling() || xThreadDefinition.isPreponed();
		IXSimEvent evaluationEvent = new XSimEvaluationEvent(xThread, isSamplingEvent);
		if (isSamplingEvent) {					
			currTimeSlot.addEvent(XSimRegion.XRegionKind.Preponed, evaluationEvent);
		} else if (xThreadDefinition.isForkBlock()) {
			currTimeSlot.addEvent0(evaluationEvent);
		} else {
			currTimeSlot.addEvent(XSimRegion.XRegionKind.Active, evaluationEvent);
		}
		return xThread;
	}

	@Override
	public XThread forkConcurrentAssertion(String forkLabel, XThreadDefinition xThreadDefinition, XValueHolder evaluator) {
		return startConcurrentAssertionCursor(forkLabel, xThreadDefinition, evaluator, null);
	}

	/**
	 * Needs an interpreter guardian. The disable iff expression is evaluated first, and a stop
	 * there means no thread. The thread is embedded when forked from a non-preponed always or
	 * initial thread without runtime info. If no cursor can be spawned, an ERROR result is
	 * registered and the assertion model removed, though the thread stays in the map. On success
	 * the event goes to the Observed region.
	 */
	@Override
	public XThread startConcurrentAssertionCursor(String forkLabel, XThreadDefinition xThreadDefinition, XValueHolder evaluator,
			SVAInfo runtimeInfo) {
		IHidEvaluationGuardian guardian = xThreadDefinition.getHidEvaluationGuardian();
		if (!guardian.isInterpreter()) {
			guardian.logError("Unsuported concurrent assert evaluation. Expected runtime guardian");
			return null;
		}
		
		XInstValueHolder instanceScope = evaluator.getInstanceScope() == null && xActiveThread != null ? xActiveThread.getInstanceScope() : evaluator.getInstanceScope();
		IHidObject statement = xThreadDefinition.getFirstStatement();
		if (statement instanceof HidEvalCenter.ConcurrentAssertStatement && ((HidEvalCenter.ConcurrentAssertStatement) statement).getAssertTM() != null) {
			HidEvalCenter.ConcurrentAssertStatement concurrentAssertionStatement = (HidEvalCenter.ConcurrentAssertStatement) statement;
			AssertTM assertTM = concurrentAssertionStatement.getAssertTM();
			
			try {
				assertTM.evaluateDisableIffExpression(evaluator);
			} catch (XStopThreadException e) {
				return null;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				return null;
			}
			
			boolean isEmbedded = xActiveThread != null && ( xActiveThread.isAlwaysBlock() || xActiveThread.isInitialBlock() ) 
					&& runtimeInfo == null && !xActiveThread.isPreponed();
			
			XConcurrentAssertBlockEvalScope xEvalScope = new XConcurrentAssertBlockEvalScope(xThreadDefinition.getHidEvaluator(), 
					null, guardian, concurrentAssertionStatement, xThreadDefinition.getFirstStatementParserPath(), false);
			XThread xThread = new XConcurrentAssertThread(xEvalScope, xThreadDefinition, threadCounter, 
					isEmbedded ? xActiveThread.getId() : -1, XUtils.getAncestorLabels(forkLabel, xActiveThread), this, instanceScope);
			xThreadDefinition.setXThread(xThread, false);
			
			xThread.pushEvalScope(xEvalScope);
			addThread(xThread);
			
			// A parent that is itself a concurrent assertion also tracks the new thread as
			// spawned, even when it is not embedded.
			if (isEmbedded || (xActiveThread != null && xActiveThread.isConcurrentAssert())) {
				xActiveThread.addSpawnedThread(xThread);
			}			

			AssertTMCursor cursor = assertTM.spawnCursor(xThread, runtimeInfo);
			if (cursor == null) {
				XValueHolderFactory factory = getFactory();
				factory.registerAssertResult(instanceScope.getInstancePath(), assertTM.getAssertElement(), AssertTM.AssertResult.ERROR);
				factory.removeAssertTM(evaluator, assertTM);
				return null;
			}
			xEvalScope.setCursor(cursor);
			IXSimEvent event = isEmbedded ? XEmbeddedConcurrentAssertEvent.create(xThread) : new XSimEvaluationEvent(xThread);
			if (event == null) {
				return null;
			}

			currTimeSlot.addEvent(XSimRegion.XRegionKind.Observed, event);
			return xThread;
		}
		guardian.logError("Fail to start assertion '" + HidUtils.toNiceString(statement) + "' in scope '" + evaluator + "'");
		return null;
	}

	@Override
	public XThread forkDeferredAssertion(String forkLabel, XThreadDefinition xThreadDefinition, XInstValueHolder instanceScope,
			IRfAssertExpectElement.AssertKind assertKind) {
		// Needs an active thread as parent. Final deferred assertions run in the Postponed region,
		// and the others in ReActive.
		if (xActiveThread == null) {
			// special case - return null
			xSim.getEvaluationGuardian(false).logError("Fail to determine current active thread when evaluation deferred assertion '" + forkLabel + "'");
			return null;
		}

		XThread xThread = new XThread(xThreadDefinition, threadCounter, xActiveThread.getId(), XUtils.getAncestorLabels(forkLabel, xActiveThread), this, instanceScope);
		xThreadDefinition.setXThread(xThread, false);
		addThread(xThread);
		xActiveThread.addSpawnedThread(xThread);
		XEvalScope xEvalScope = new XFrameBlockEvalScope(null, xThreadDefinition.getHidEvaluator(), null, xThreadDefinition.getHidEvaluationGuardian(), xThreadDefinition.getFirstStatement(), 
				xThreadDefinition.getFirstStatementParserPath(), "deferred_assert", false);
		xThread.pushEvalScope(xEvalScope);
		
		XDeferredAssertEvent deferredAssert = XDeferredAssertEvent.create(xThread, xActiveThread);
		if(deferredAssert == null) {
			xSim.getEvaluationGuardian(false).logError("Fail to evaluate deferred assertion '" + forkLabel + "'");
			return null;
		}
		
		currTimeSlot.addEvent(assertKind == IRfAssertExpectElement.AssertKind.DEFFERED_FINAL ? XSimRegion.XRegionKind.Postponed : XSimRegion.XRegionKind.ReActive, deferredAssert);
		return xThread;
	}

	/**
	 * Uses -3 for both id arguments and is not added to the thread map, so getThread and disable
	 * never see it. Its sequence-block scope is queued in the Active region of the current slot.
	 */
	@Override
	public XThread newThread(XThreadDefinition xThreadDefinition, XInstValueHolder instanceScope) {
		XThread xThread = new XThread(xThreadDefinition, -3, -3, null, this, instanceScope);
		xThreadDefinition.setXThread(xThread, false);
		XEvalScope xEvalScope = new XSeqBlockEvalScope(null, xThreadDefinition.getHidEvaluator(), null, xThreadDefinition.getHidEvaluationGuardian(), xThreadDefinition.getFirstStatement());
		xThread.pushEvalScope(xEvalScope);
		XSimEvaluationEvent evaluationEvent = new XSimEvaluationEvent(xThread);
		currTimeSlot.addEvent(XSimRegion.XRegionKind.Active, evaluationEvent);
		return xThread;
	}

	/**
	 * The key is taken before the increment, so keys start at the counter's initial value and rise
	 * by one per added thread.
	 */
	@Override
	public void addThread(XThread xThread) {
		synchronized (threadsLock) {
			threads.put(threadCounter, xThread);
			threadCounter++;
		}
	}

	/**
	 * Returns the map's live values view, not a copy; later map changes show through it.
	 */
	@Override
	public Collection<XThread> getThreads() {
		synchronized (threadsLock) {
			return threads.values();
		}
	}

	@Override
	public XThread getThread(int xThreadId) {
		synchronized (threadsLock) {
			return threads.get(xThreadId);
		}
	}

	@Override
	public void resumeThread(XThread xThread) {
		// Only yielding threads are rescheduled, so resuming a running thread has no effect.
		if (!xThread.isYielding()) {
			return;
		}
		
		// A resumed concurrent assertion thread is added in the Observed region.
		// An embedded assertion thread gets a XEmbeddedConcurrentAssertEvent, any other thread a regular XSimEvaluationEvent.

		IXSimEvent evaluationEvent = xThread.isEmbeddedConcurrentAssert() ? XEmbeddedConcurrentAssertEvent.create(xThread) : new XSimEvaluationEvent(xThread, xThread.isSampling() || xThread.isConcurrentAssert() || xThread.isPreponed());
		
		// Sampling threads go to Postponed and all others to Active. Preponed threads land in
		// Active but with the sampling flag on their event.
		currTimeSlot.addEvent(xThread.isConcurrentAssert() ? XSimRegion.XRegionKind.Observed
						    : xThread.isSampling() ? XSimRegion.XRegionKind.Postponed
						    					   : XSimRegion.XRegionKind.Active, evaluationEvent);
	}

	/**
	 * Keeps the active thread set and queues nothing. The true argument asks that the blocked
	 * statement be executed again on resume.
	 */
	@Override
	public void yieldWaitThread() {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return;
		}
		
		activeThread.doYield(true);
	}

	/**
	 * The BigDecimal.ZERO constant schedules into the Inactive region of the current slot. Other
	 * delays schedule into the Active region of the slot at currentSimTime plus the delay, which
	 * is created if needed.
	 */
	@Override
	public void yieldThread(BigDecimal delay) {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return;
		}
		setActiveThread(null);
		XSimEvaluationEvent evaluationEvent = new XSimEvaluationEvent(activeThread);
		if (delay == BigDecimal.ZERO) {
			currTimeSlot.addEvent(XSimRegion.XRegionKind.Inactive, evaluationEvent);
		} else {
			XSimTimeSlot timeSlot = getTimeSlot(delay);
			timeSlot.addEvent(XSimRegion.XRegionKind.Active, evaluationEvent);			
		}
		activeThread.doYield(false);
	}

	/**
	 * Registers a listener and yields. With all, the thread resumes when the passed set becomes
	 * empty; otherwise it resumes on the first termination that actually removes a member. For
	 * example, with {T1, T2} and any, T3 ending changes nothing, while T1 ending resumes. The
	 * caller's set is modified as members end.
	 */
	@Override
	public void waitJoin(Set<XThread> threads, boolean all) {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return;
		}
		IXThreadListener forkListener = new IXThreadListener() {
			@Override
			public void isTerminated(XThread xThread) {
				int size = threads.size();
				threads.remove(xThread);
				if (all && !threads.isEmpty()) {
					return;
				}
				if (!all && (size == threads.size())) {
					return;
				}
				removeListener(this);
				XSimEvaluationEvent evaluationEvent = new XSimEvaluationEvent(activeThread);
				// Queued through addEvent0 of whichever slot is current when the last needed
				// thread ends.
				currTimeSlot.addEvent0(evaluationEvent);
			}
		};
		addListener(forkListener);
		activeThread.doYield(false);
	}

	/**
	 * Waits only for threads whose spawner id is the active thread, not grandchildren. If there
	 * are none, it returns without yielding.
	 */
	@Override
	public void waitFork() {
		XThread activeThread = getActiveThread();
		if (activeThread == null) {
			return;
		}
		Set<XThread> allSpawnedThreads = new IdentityHSet<>(16);
		for (XThread xThread : getThreads()) {
			if (activeThread == xThread || activeThread.getId() != xThread.getSpawnedById()) {
				continue;
			}
			allSpawnedThreads.add(xThread);
		}
		if (allSpawnedThreads.isEmpty()) {
			// no threads forked, nothing to do!
			return;
		}
		IXThreadListener forkListener = new IXThreadListener() {
			@Override
			public void isTerminated(XThread xThread) {
				allSpawnedThreads.remove(xThread);
				if (!allSpawnedThreads.isEmpty()) {
					return;
				}
				removeListener(this);				
				XSimEvaluationEvent evaluationEvent = new XSimEvaluationEvent(activeThread);
				currTimeSlot.addEvent(XSimRegion.XRegionKind.Active, evaluationEvent);
			}
		};
		addListener(forkListener);
		activeThread.doYield(false);
	}

	/**
	 * Finds the slot at currentSimTime plus the delay by linear search, using compareTo so that
	 * 1.0 and 1.00 match. Otherwise it inserts a new slot before the first later one, or at the
	 * end. For example, slots [5, 10] with current time 2 and delay 5 give [5, 7, 10]. The slot
	 * being executed has been popped and is never returned.
	 */
	protected XSimTimeSlot getTimeSlot(BigDecimal delay) {
		BigDecimal absoluteDelay = delay.add(currentSimTime); 
		int index = -1;
		int i = 0;
		for (XSimTimeSlot timeSlot : timeSlots) {
			int compareTo = timeSlot.getTime().compareTo(absoluteDelay);
			if (compareTo == 0) {
				return timeSlot;
			} else if (compareTo > 0) {
				index = i;
				break;
			}
			i++;
		}
		XSimTimeSlot timeSlot = new XSimTimeSlot(this, absoluteDelay);
		if (index < 0) {
			timeSlots.add(timeSlot);
		} else {
			timeSlots.add(index, timeSlot);
		}
		return timeSlot;
	}	

	@Override
	public void processDelayedAssign(BigDecimal delay, XSimRegion.XRegionKind regionKind, IXSimEvent updateEvent) {
		XSimTimeSlot timeSlot = currTimeSlot;
		// Positive delays go to a later slot. A zero delay during the negative-time init slot
		// moves to the time-zero slot, because currentSimTime is 0 there. A null or other zero
		// delay stays in the current slot.
		if (delay != null && (delay.signum() > 0 || timeSlot.getTime().signum() < 0 && delay.signum() == 0)) {
			timeSlot = getTimeSlot(delay);
		}
		timeSlot.addEvent(regionKind, updateEvent);
	}

	// during initialization and event evaluation a NBA might be triggered!
	// NBA wakes ups event controls
	// new changes are generated consequently
	@Override
	public void valueChanged(int uniqueId, IHidOperator parentOperator, IHidEvaluator evaluator, IELParamValue currValue) {
		// The counter is raised before the id check so that finally always balances it. Negative
		// ids are ignored. A repeat of the same id and numeric value in one cascade is skipped
		// unless it comes from a procedural force. For example, id 12 set to 0 twice in a cascade
		// propagates once, and set to 1 afterwards propagates again.
		try {
			if (isTerminated) {
				return;
			}
			valueChangeStackCount++;
			if (uniqueId < 0) {
				return;
			}
			boolean isForcedOperator = parentOperator.hasOccurrence(HidQualifierCache.IS_PROCESSED_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
			Change change = new Change(uniqueId, currValue);
			if (visitedChanges.contains(change) && !isForcedOperator) {
				return;
			}
			visitedChanges.add(change);
			updateEvents(uniqueId, currValue, parentOperator, (XValueHolder) evaluator);
		} finally {
			valueChangeStackCount--;
			if (valueChangeStackCount == 0) {
				visitedChanges.clear();
			}
		}
	}

	@Override
	public void addEvent(XSimRegion.XRegionKind kind, IXSimEvent event) {
		currTimeSlot.addEvent(kind, event);
	}

	@Override
	public void addEvent0(IXSimEvent event) {
		currTimeSlot.addEvent0(event);
	}

	/**
	 * Removes any force and procedural values of this id during propagation and restores them in
	 * finally. With a force present, constant-driven assigns are evaluated at once, the forces are
	 * applied, and then the other assigns are evaluated. Without one, assigns are scheduled,
	 * unless a force application is in progress higher up the stack.
	 */
	protected void updateEvents(int uniqueId, IELParamValue currValue, IHidOperator parentOperator, XValueHolder currEvaluator) {
		XValueHolderFactory factory = xSim.getFactory();		
		IHidEvaluationGuardian guardian = xSim.getEvaluationGuardian(false);
		XValueHolderFactory.ForceValue forceValue = factory.removeForceValue(uniqueId);
		XValueHolderFactory.ForceValue proceduralValue = factory.removeProceduralValue(uniqueId);
		try {
			Collection<XInstValueHolder.XEvalOverrideHidOperator> operators = factory.getAssignOperators(uniqueId);
			if (forceValue != null || proceduralValue != null) {
				try {
					isForceApplyLock = true;
					// we have to evaluate the assigns first, then apply forces, finally evaluate them again
					applyAssignOperators(operators, parentOperator, currEvaluator, true, guardian);
					factory.applyForceOperators(forceValue, proceduralValue, currValue, guardian);
				}
				finally {
					isForceApplyLock = false;
				}
				applyAssignOperators(operators, parentOperator, currEvaluator, false, guardian);				
			} else {
				if (isForceApplyLock) {
					return;
				}
				scheduleAssignOperators(parentOperator, operators, currValue.isTristate(), guardian);
			}
		} finally {			
			factory.addForceValue(uniqueId, forceValue);
			factory.addProceduralValue(uniqueId, proceduralValue);
		}
	}

	/**
	 * Under a deposit, constant-driven assigns are left alone. For a tristate value each assign is
	 * evaluated immediately; otherwise each assign gets an update event in the Active region of
	 * the current slot.
	 */
	private void scheduleAssignOperators(IHidOperator parentOperator, Collection<XInstValueHolder.XEvalOverrideHidOperator> operators, boolean isTristate, IHidEvaluationGuardian guardian) {
		if (operators == null || operators.isEmpty()) {
			return;
		}
		boolean isDepositAssign = parentOperator.hasOccurrence(HidOperatorQualifier.IS_PROCEDURAL_DEPOSIT.value());
		for (XInstValueHolder.XEvalOverrideHidOperator operator : operators) {
			boolean isConstantAssign = operator.hasOccurrence(HidOperatorQualifier.IS_DRIVEN_BY_CONSTANT.value());
			if (isConstantAssign && isDepositAssign) {
				continue;
			}
			if (isTristate) {
				ELUtils.evaluate(operator, null, null, guardian.copy());
				continue;
			}
			addEvent(XSimRegion.XRegionKind.Active, new XSimUpdateEvent(operator, guardian));
		}
	}

	/**
	 * Skips the assign that produced this change in the same evaluator, so it is not re-driven by
	 * its own result. The flag selects constant-driven assigns on the first call and all others on
	 * the second.
	 */
	private void applyAssignOperators(Collection<XInstValueHolder.XEvalOverrideHidOperator> operators, IHidOperator parentOperator, XValueHolder currEvaluator, boolean constantAssigns, IHidEvaluationGuardian guardian) {
		if (operators == null || operators.isEmpty()) {
			return;
		}
		for (XInstValueHolder.XEvalOverrideHidOperator operator : operators) {
			IHidOperator overrideOperator = operator.getOverrideOperator();
			XValueHolder overrideEvaluator = operator.getOverrideEvaluator();
			if (overrideOperator == parentOperator && currEvaluator == overrideEvaluator) {
				continue;
			}
			boolean isConstantAssign = operator.hasOccurrence(HidOperatorQualifier.IS_DRIVEN_BY_CONSTANT.value());
			if (isConstantAssign && constantAssigns) {
				ELUtils.evaluate(overrideOperator, overrideEvaluator, null, guardian.copy());
			} else if (!isConstantAssign && !constantAssigns) {
				ELUtils.evaluate(overrideOperator, overrideEvaluator, null, guardian.copy());
			}
		}
	}

	/**
	 * The factory call is deferred into an Active-region event of the current slot; without a
	 * current slot nothing is queued.
	 */
	@Override
	public void resumeAwaitingThreads(final int threadId) {
		if (currTimeSlot == null) {
			return;
		}
		final XValueHolderFactory factory = xSim.getFactory();
		currTimeSlot.addEvent(XSimRegion.XRegionKind.Active, () -> factory.resumeAwaitingThreads(threadId));
	}

	/**
	 * A non-null thread also sets the simulator's current parser path to that thread's path;
	 * clearing to null leaves the path unchanged.
	 */
	@Override
	public void setActiveThread(XThread xThread) {
		if (xThread != null) {
			xSim.setCurrentParserPath(xThread.getParserPath());
		}
		xActiveThread = xThread;
	}

	@Override
	public XThread getActiveThread() {
		return xActiveThread;
	}
	
	/**
	 * Listeners are told before the thread leaves the map, and they run while threadsLock is held.
	 * An active thread that is being removed is cleared as well.
	 */
	@Override
	public void removeTerminated(XThread xThread) {
		synchronized (threadsLock) {
			/*
			 * Iterate over a copy of the listeners, since listeners may remove themselves
			 */
			List<IXThreadListener> listenersWorkingCopy = new ArrayList<>(listeners);
			
			for(IXThreadListener listener : listenersWorkingCopy) {				
				listener.isTerminated(xThread);
			}
			threads.remove(xThread.getId());
			if (xActiveThread == xThread) {
				xActiveThread = null;
			}
			xThread = null;
		}
	}

	/**
	 * Zero during the init slot, and the popped slot's time afterwards.
	 */
	@Override
	public BigDecimal getCurrSimTime() {
		return currentSimTime;
	}

	/**
	 * The active thread's path wins unless it is the init path object itself; otherwise the path
	 * last set on the simulator is returned.
	 */
	@Override
	public ParserPath getCurrentParserPath() {
		if (xActiveThread != null) {
			ParserPath parserPath = xActiveThread.getParserPath();
			if (parserPath != INIT_PARSER_PATH) {
				return parserPath;
			}
		}
		return xSim.getCurrentParserPath();
	}

	@Override
	public int getCurrentLineNumber() {
		return xSim.getCurrentLineNumber();
	}

	@Override
	public void setCurrentParserPath(ParserPath parserPath) {
		xSim.setCurrentParserPath(parserPath);
	}
	
	/**
	 * 
	 * @return true - If the operation has been canceled from the monitor,false otherwise
	 */
	@Override
	public boolean isMonitorCanceled() {
		// A missing monitor is never reported as canceled. executeSimulation polls this once per
		// time slot and throws BuildCancelException when it returns true.
		if(monitor != null) {
			return monitor.isCanceled();
		}
		return false;
	}
}
