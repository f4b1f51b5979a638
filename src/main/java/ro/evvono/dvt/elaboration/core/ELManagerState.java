/*
 * Keeps the shared counters and flags of one elaboration run and renders them as a text report
 * through toString. The counters cover instances, progress of hierarchical operations, cancel
 * requests, one recorded stack-overflow method, per-zone problem tallies and, when the STATS zone
 * is enabled, detailed statistics. Most counters are AtomicInteger or AtomicBoolean, so concurrent
 * increments are not lost, and the stack-overflow method goes through synchronized accessors. The
 * debug zones given to the constructor fix three flags. Many increment methods return at once
 * unless STATS is enabled, so those counters stay zero and the report shows zeros. The
 * specialization counts are recomputed in full from maps passed in rather than accumulated.
 */
package ro.evvono.dvt.elaboration.core;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * This class handles the state of the elaboration manager.
 * It holds the statistics, some control flags, etc.
 */
public class ELManagerState {
    /**
     * True when at least one debug zone is enabled.
     */
    protected final boolean allowAny;
    /**
     * Gates every statistics-only counter; when false those increment and recount methods return
     * before touching anything.
     */
    protected final boolean allowStats;
    /**
     * True when the EVAL zone is in the enabled set.
     */
    protected final boolean allowEval;

    /**
     * The caller's set is stored as given; the three flags above are computed once from it in the
     * constructor.
     */
    public final Set<ElaborationDebugZone> debugZones;

    /**
     * Incremented whether or not STATS is enabled, and used as the denominator for the instance
     * and optimized-instance percentages in the report.
     */
    private final AtomicInteger nofInstances = new AtomicInteger(0);
    private final AtomicInteger nofCompleteInstances = new AtomicInteger(0);
    private final AtomicInteger nofDesignsHidOps = new AtomicInteger(0);
    private final AtomicInteger nofCompleteDesignsHidOps = new AtomicInteger(0);
    /**
     * One slot per ElaborationDebugZone, indexed by ordinal(); every slot starts at zero and only
     * checkNofProblemsLimit increments it.
     */
    private final int[] nofProblemsInZones = new int[ElaborationDebugZone.values().length];
    private final AtomicBoolean hasBuildCancelException = new AtomicBoolean(false);
    private final AtomicBoolean hasElaborationCancelException = new AtomicBoolean(false);
    /**
     * Holds the last non-null method passed to setStackOverflowMethod; null until then.
     */
    private IRfNamedElement stackOverflowMethod;
    private final AtomicBoolean hasSimRelevantProblems = new AtomicBoolean();
    /**
     * The two loop cutoffs are stored only so the report can print them.
     */
    private final AtomicInteger loopCutoffValue = new AtomicInteger(0);
    private final AtomicInteger loopStatementCutoffValue = new AtomicInteger(0);
    private final AtomicInteger nofOptimizedInstances = new AtomicInteger(0);
    private final AtomicInteger nofResolvedInstances = new AtomicInteger(0);
    private final AtomicInteger nofBlocks = new AtomicInteger(0);
    private final AtomicInteger nofOptimizedBlocks = new AtomicInteger(0);
    private final AtomicInteger nofUserMethodCallsEvals = new AtomicInteger(0);
    private final AtomicInteger nofUserMethodCallsSuccEvals = new AtomicInteger(0);
    private final AtomicInteger nofSystemMethodCallsEvals = new AtomicInteger(0);
    private final AtomicInteger nofSystemMethodCallsSuccEvals = new AtomicInteger(0);
    private final AtomicInteger nofParameters = new AtomicInteger(0);
    private final AtomicInteger nofParameterEvals = new AtomicInteger(0);
    /**
     * Running maxima, raised through updateAndGet so a concurrent smaller value can never lower
     * them.
     */
    private final AtomicInteger maxNofParameters = new AtomicInteger(0);
    private final AtomicInteger maxNofParameterOverrides = new AtomicInteger(0);
    private final AtomicInteger nofParameterDefaultEvals = new AtomicInteger(0);
    private final AtomicInteger nofParameterSuccEvals = new AtomicInteger(0);
    private final AtomicInteger nofInterfacePortsComputed = new AtomicInteger(0);
    private final AtomicInteger nofInterfacePortsSuccComputed = new AtomicInteger(0);
    private final AtomicInteger nofPotentialBinds = new AtomicInteger(0);
    private final AtomicInteger nofBinds = new AtomicInteger(0);
    private final AtomicInteger nofPotentialDefparams = new AtomicInteger(0);
    private final AtomicInteger nofDefparams = new AtomicInteger(0);
    private final AtomicInteger nofDataTypeCacheHits = new AtomicInteger(0);
    private final AtomicInteger nofDataTypeCacheCounts = new AtomicInteger(0);
    private final AtomicInteger nofMethodResultCacheHits = new AtomicInteger(0);
    private final AtomicInteger nofMethodResultCacheCounts = new AtomicInteger(0);

    /**
     * These four are overwritten, not accumulated, each time increaseDesignSpecsCount or
     * increaseInstanceSpecsCount runs.
     */
    private final AtomicInteger nofUniqueDesignsCount = new AtomicInteger(0);
    private final AtomicInteger nofDesignSpecsCount = new AtomicInteger(0);
    private final AtomicInteger nofInstanceSpecsCount = new AtomicInteger(0);
    private final AtomicInteger maxNofSpecsPerDesign = new AtomicInteger(0);

    /**
     * The zones set must be non-null because isEmpty and contains are called on it; for example
     * {STATS} gives allowAny true, allowStats true and allowEval false.
     */
    public ELManagerState(Set<ElaborationDebugZone> zones) {
        debugZones = zones;
        allowAny = !zones.isEmpty();
        allowStats = zones.contains(ElaborationDebugZone.STATS);
        allowEval = zones.contains(ElaborationDebugZone.EVAL);
    }

    public void increaseNofInstances() {
        nofInstances.incrementAndGet();
    }

    public int getNofInstances() {
        return nofInstances.get();
    }

    /**
     * Both values are replaced together; nothing else in this class reads them except toString.
     */
    public void setLoopCutoffs(int loopCutoff, int loopStatementCutoff) {
        loopCutoffValue.set(loopCutoff);
        loopStatementCutoffValue.set(loopStatementCutoff);
    }

    /**
     * Counted only with STATS enabled, so the optimized/total ratio in the report is meaningful
     * only then, while nofInstances is always counted.
     */
    public void increaseNofOptimizedInstances() {
        if (!allowStats)
            return;

        nofOptimizedInstances.incrementAndGet();
    }

    public void increaseNofOptimizedBlocks() {
        if (!allowStats)
            return;

        nofOptimizedBlocks.incrementAndGet();
    }

    /**
     * Set the actual number of compiled designs
     * that are involved in hierarchical operations.
     */
    public void increaseNofDesignHidOps(int size) {
        // Overwrites the total rather than adding to it: passing 5 and then 3 leaves 3.
        nofDesignsHidOps.set(size);
    }


    public int getNofDesignsHidOps() {
        return nofDesignsHidOps.get();
    }

    /**
     * Increase the number of completed designs.
     */
    public void increaseNofCompleteDesignsHidOps() {
        // Paired with getNofDesignsHidOps, this gives progress such as 2 of 5 designs done.
        nofCompleteDesignsHidOps.incrementAndGet();
    }

    /**
     * Reset completed design files to 0
     */
    public void resetNofCompleteDesignsHidOps() {
        // Sets the completed count back to zero while leaving the total from
        // increaseNofDesignHidOps unchanged.
        nofCompleteDesignsHidOps.set(0);
    }

    public int getNofCompleteDesignsHidOps() {
        return nofCompleteDesignsHidOps.get();
    }

    public void increaseNofCompleteInstances() {
        nofCompleteInstances.incrementAndGet();
    }

    public int getNofCompleteInstances() {
        return nofCompleteInstances.get();
    }

    public synchronized void setStackOverflowMethod(IRfNamedElement method) {
        // A null argument is ignored, so once a method is recorded it can be replaced by another
        // non-null one but never cleared.
        if (method == null) {
            return; //nothing to mark
        } else {
            stackOverflowMethod = method;
        }
    }

    public synchronized IRfNamedElement getStackOverflowMethod() {
        return stackOverflowMethod;
    }

    public void setHasSimRelevantProblems() {
        // Once true the flag stays true; nothing in this class sets it back to false.
        if (!hasSimRelevantProblems.get())
            hasSimRelevantProblems.set(true);
    }

    public boolean hasSimRelevantProblems() {
        return hasSimRelevantProblems.get();
    }

    public boolean checkNofProblemsLimit(ElaborationDebugZone zone, int limit) {
        // Post-increment compares the count from before this call, and each call increments even
        // after the limit is passed; with limit 2, calls one to three see 0, 1 and 2 and return
        // false, and the fourth sees 3 and returns true.
        if (nofProblemsInZones[zone.ordinal()]++ > limit)
            return true; //you have too many problems!

        return false;
    }

    public void incrementNofBlocks() {
        if (!allowStats)
            return;

        nofBlocks.incrementAndGet();
    }

    public int getNofBlocks() {
        return nofBlocks.get();
    }

    //*** Cancel Management *********************************************************************************************

    public void throwBuildCancelException() {
        // Throws nothing itself; it only raises a flag that callers poll through
        // hasBuildCancelException, and this class never lowers it.
        hasBuildCancelException.set(true);
    }

    public boolean hasBuildCancelException() {
        return hasBuildCancelException.get();
    }

    public void throwElaborationCancelException() {
        // Same polling scheme as the build flag, kept separately so the two kinds of cancel can be
        // told apart.
        hasElaborationCancelException.set(true);
    }

    public boolean hasElaborationCancelException() {
        return hasElaborationCancelException.get();
    }

    //*** General ***********************************************************************************************************************

    public void increaseNofResolvedInstances() {
        if (!allowStats)
            return;

        nofResolvedInstances.incrementAndGet();
    }

    public void increaseNofParameters(int parameterCount) {
        if (!allowStats)
            return;

        // Adds to the running total and raises the maximum with the same count; calls with 3, 7
        // and 2 leave a total of 12 and a maximum of 7.
        nofParameters.addAndGet(parameterCount);
        maxNofParameters.updateAndGet(current -> parameterCount > current ? parameterCount : current);
    }

    public void maxNofParameterOverrides(int nofParameterOverides) {
        if (!allowStats)
            return;

        // Keeps only the largest override count seen; nothing is summed here.
        maxNofParameterOverrides.updateAndGet(current -> nofParameterOverides > current ? nofParameterOverides : current);
    }

    public void increaseNofInterfacePortsComputed() {
        if (!allowStats)
            return;

        nofInterfacePortsComputed.addAndGet(1);
    }

    public void increaseNofInterfacePortsSuccComputed() {
        if (!allowStats)
            return;

        nofInterfacePortsSuccComputed.addAndGet(1);
    }

    public void incrementNofPotentialBinds() {
        if (!allowStats)
            return;

        nofPotentialBinds.incrementAndGet();
    }

    public void incrementNofBinds() {
        if (!allowStats)
            return;

        nofBinds.incrementAndGet();
    }

    public void incrementNofPotentialDefparams() {
        if (!allowStats)
            return;

        nofPotentialDefparams.incrementAndGet();
    }

    public void incrementNofDefparams() {
        if (!allowStats)
            return;

        nofDefparams.incrementAndGet();
    }

    public void increaseNofParameterEvals(IELParamValue finalValue) {
        if (!allowStats)
            return;

        // Every evaluation is counted before the success check, so the success count can never
        // exceed the total, and the difference is printed as unresolved.
        nofParameterEvals.incrementAndGet();

        // ELUtils.isUnsuccessfulEval decides whether the final value counts as a success.
        if (ELUtils.isUnsuccessfulEval(finalValue)) return;

        nofParameterSuccEvals.incrementAndGet();
    }

    public void incrementNofParameterDefaultEvals() {
        if (!allowStats)
            return;

        nofParameterDefaultEvals.incrementAndGet();
    }

    public void incrementUserMethodCalls() {
        if (!allowStats)
            return;

        // Counts only attempts; successes are recorded separately by
        // incrementUserMethodCallsSuccEvals, so a caller must call both for the ratio to hold.
        nofUserMethodCallsEvals.incrementAndGet();
    }

    public void incrementUserMethodCallsSuccEvals(IELParamValue finalValue) {
        if (!allowStats)
            return;

        // Unlike increaseNofParameterEvals, this does not bump the total, which comes only from
        // incrementUserMethodCalls.
        if (ELUtils.isUnsuccessfulEval(finalValue)) return;
        nofUserMethodCallsSuccEvals.incrementAndGet();
    }

    public void incrementSystemMethodCallsEvals() {
        if (!allowStats)
            return;

        // Total for system calls; successes come from incrementSystemMethodCallsSuccEvals.
        nofSystemMethodCallsEvals.incrementAndGet();
    }

    public void incrementSystemMethodCallsSuccEvals(IELParamValue finalValue) {
        if (!allowStats)
            return;

        // Only successful results are counted here; the total must be raised separately.
        if (ELUtils.isUnsuccessfulEval(finalValue)) return;
        nofSystemMethodCallsSuccEvals.incrementAndGet();
    }

    public void incrementDataTypeCacheHits() {
        if (!allowStats)
            return;

        // Hits are reported over nofDataTypeCacheCounts as a percentage.
        nofDataTypeCacheHits.incrementAndGet();
    }

    public void incrementDataTypeCacheCounts() {
        if (!allowStats)
            return;

        nofDataTypeCacheCounts.incrementAndGet();
    }

    public void incrementMethodTypeCacheHits() {
        if (!allowStats)
            return;

        // Despite the method name, this feeds the method-result cache counters printed as "Method
        // Result cache".
        nofMethodResultCacheHits.incrementAndGet();
    }

    public void incrementMethodTypeCacheCounts() {
        if (!allowStats)
            return;

        nofMethodResultCacheCounts.incrementAndGet();
    }


    //*** Specializations ********************************************************************************************************************************

    public int getNofDesignSpecs() {
        return nofDesignSpecsCount.get();
    }

    public int getNofInstanceSpecs() {
        return nofInstanceSpecsCount.get();
    }

    //*** Count Designs and Specializations ********************************************************************************************************************************

    public void increaseDesignSpecsCount(Map<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerDesign) {
        if (!allowStats)
            return;

        // The unique-design count is the map size, so keys whose value is null still count as
        // designs.
        nofUniqueDesignsCount.set(specsPerDesign.size());
        // Reset first so that repeated calls recompute rather than double count; for {A: 3 specs,
        // B: null, C: 5 specs} the result is 3 designs, 8 specs and a maximum of 5.
        nofDesignSpecsCount.set(0);
        int maxSize = 0;

        for (Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> entry : specsPerDesign.entrySet()) {
            ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper> value = entry.getValue();
            // Null values contribute nothing to the spec total or the maximum.
            if (value != null) {
                int size = value.size();
                nofDesignSpecsCount.addAndGet(size);
                if (size > maxSize)
                    maxSize = size;
            }
        }

        maxNofSpecsPerDesign.set(maxSize);
    }


    public void increaseInstanceSpecsCount(Map<IELDescription, Set<ELSpecializationWrapper>> specsPerInstance) {
        if (!allowStats)
            return;

        // Reset before summing so each call reflects only the given map; entries with null values
        // add nothing.
        nofInstanceSpecsCount.set(0);

        for (Map.Entry<IELDescription, Set<ELSpecializationWrapper>> entry : specsPerInstance.entrySet()) {
            Set<ELSpecializationWrapper> value = entry.getValue();
            if (value != null) {
                nofInstanceSpecsCount.addAndGet(value.size());
            }
        }
    }

    @Override
    public String toString() {
        // DecimalFormat here keeps at most two fraction digits and formats in the default locale.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        StringBuilder builder = new StringBuilder();


        builder.append("\nElaboration Statistics:\n");
        // AtomicInteger is appended through its toString, which prints the current value.
        builder.append("\nInstances: ").append(nofResolvedInstances).append("/").append(nofInstances);
        // Each percentage is guarded by a positive denominator to avoid division by zero; with 7
        // resolved of 9, the line reads "Instances: 7/9 (2 unresolved) (77.78%)".
        if (nofInstances.get() > 0) {
            builder.append(" (").append(nofInstances.get() - nofResolvedInstances.get()).append(" unresolved)");
            // Multiplying by 100.0 makes the division floating point, so 1 of 3 gives 33.33 rather
            // than 0.
            builder.append(" (").append(df.format(nofResolvedInstances.get() * 100.0 / nofInstances.get())).append("%)");
        }
        builder.append("\nOptimized instances: ").append(nofOptimizedInstances).append("/").append(nofInstances);
        if (nofInstances.get() > 0) {
            // Without STATS the optimized count stays 0 while nofInstances still grows, so every
            // instance shows as unoptimized.
            builder.append(" (").append(nofInstances.get() - nofOptimizedInstances.get()).append(" unoptimized)");
            builder.append(" (").append(df.format(nofOptimizedInstances.get() * 100.0 / nofInstances.get())).append("%)");
        }
        builder.append("\nParameters: ").append(nofParameters.get());
        builder.append("\nParameter evaluations: ").append(nofParameterSuccEvals).append("/").append(nofParameterEvals);
        if (nofParameterEvals.get() > 0) {
            // The unresolved count is total minus successful evaluations, which is never negative
            // because increaseNofParameterEvals bumps the total first.
            builder.append(" (").append(nofParameterEvals.get() - nofParameterSuccEvals.get()).append(" unresolved)");
            builder.append(" (").append(df.format(nofParameterSuccEvals.get() * 100.0 / nofParameterEvals.get())).append("%)");
        }
        builder.append("\nParameter default evaluations: ").append(nofParameterDefaultEvals.get());
        builder.append("\nMax nof parameters: ").append(maxNofParameters.get());
        builder.append("\nMax nof parameter overrides: ").append(maxNofParameterOverrides.get());

        // Only the loop cutoff is printed here; the statement cutoff appears later in the report.
        builder.append("\nLoop cutoff: ").append(loopCutoffValue);

        builder.append("\nBlocks: ").append(nofBlocks);
        builder.append("\nOptimized Blocks: ").append(nofOptimizedBlocks).append("/").append(nofBlocks);
        // The block total is also gated by STATS, so without it this ratio line shows 0/0 and no
        // percentage.
        if (nofBlocks.get() > 0) {
            builder.append(" (").append(nofBlocks.get() - nofOptimizedBlocks.get()).append(" unoptimized)");
            builder.append(" (").append(df.format(nofOptimizedBlocks.get() * 100.0 / nofBlocks.get())).append("%)");
        }

        // Computed and successful interface-port counts come from two separate methods, so the
        // unresolved figure is correct only if the caller reports every attempt.
        builder.append("\nInterface port connections: ").append(nofInterfacePortsSuccComputed).append("/").append(nofInterfacePortsComputed);
        if (nofInterfacePortsComputed.get() > 0) {
            builder.append(" (").append(nofInterfacePortsComputed.get() - nofInterfacePortsSuccComputed.get()).append(" unresolved)");
            builder.append(" (").append(df.format(nofInterfacePortsSuccComputed.get() * 100.0 / nofInterfacePortsComputed.get())).append("%)");
        }
        builder.append("\nPotential binds: ").append(nofPotentialBinds);
        builder.append("\nBinds: ").append(nofBinds);
        builder.append("\nPotential defparams: ").append(nofPotentialDefparams);
        builder.append("\nDefparams: ").append(nofDefparams);

        builder.append("\nUser method calls evaluations: ").append(nofUserMethodCallsSuccEvals).append("/").append(nofUserMethodCallsEvals);
        if (nofUserMethodCallsEvals.get() > 0) {
            // The user and system call ratios rely on callers recording attempts and successes
            // separately; otherwise the subtraction below can come out negative.
            builder.append(" (").append(nofUserMethodCallsEvals.get() - nofUserMethodCallsSuccEvals.get()).append(" unresolved)");
            builder.append(" (").append(df.format(nofUserMethodCallsSuccEvals.get() * 100.0 / nofUserMethodCallsEvals.get())).append("%)");
        }

        builder.append("\nSystem method calls evaluations: ").append(nofSystemMethodCallsSuccEvals).append("/").append(nofSystemMethodCallsEvals);
        if (nofSystemMethodCallsEvals.get() > 0) {
            builder.append(" (").append(nofSystemMethodCallsEvals.get() - nofSystemMethodCallsSuccEvals.get()).append(" unresolved)");
            builder.append(" (").append(df.format(nofSystemMethodCallsSuccEvals.get() * 100.0 / nofSystemMethodCallsEvals.get())).append("%)");
        }

        builder.append("\nLoop statement cutoff: ").append(loopStatementCutoffValue);

        // These values come from the last recount, not from a running tally.
        builder.append("\nNof Unique Designs: ").append(nofUniqueDesignsCount);
        builder.append("\nNof Design Specs: ").append(nofDesignSpecsCount.get());
        builder.append("\nMax Specs per Design: ").append(maxNofSpecsPerDesign.get());
        builder.append("\nNof Instance Specs: ").append(nofInstanceSpecsCount.get());

        builder.append("\nDataType cache: ").append(nofDataTypeCacheHits).append("/").append(nofDataTypeCacheCounts);
        if (nofDataTypeCacheCounts.get() > 0) {
            // No unresolved figure is printed for caches, only the hit percentage.
            builder.append(" (").append(df.format(nofDataTypeCacheHits.get() * 100.0 / nofDataTypeCacheCounts.get())).append("%)");
        }
        builder.append("\nMethod Result cache: ").append(nofMethodResultCacheHits).append("/").append(nofMethodResultCacheCounts);
        if (nofMethodResultCacheCounts.get() > 0) {
            builder.append(" (").append(df.format(nofMethodResultCacheHits.get() * 100.0 / nofMethodResultCacheCounts.get())).append("%)");
        }

        // A method is reported only when it implements IRfMethodElement; a null or other element
        // skips the section.
        if (stackOverflowMethod instanceof IRfMethodElement) {
            builder.append("\nStackOverflow method: ");
            IRfScopeElement enclosingScope = stackOverflowMethod.getEnclosingScope();
            // When the enclosing scope is named, the method name is qualified with it, joined by a
            // dot.
            if (enclosingScope instanceof IRfNamedElement) {
                builder.append(((IRfNamedElement) enclosingScope).getNameAndEnclosing())
                        .append(".").append(((IRfMethodElement) stackOverflowMethod).getFullName(false));
            } else {
                builder.append(((IRfMethodElement) stackOverflowMethod).getFullName(false));
            }
        }

        // One line per zone in enum declaration order, including zones that were never enabled,
        // which show 0.
        for (ElaborationDebugZone zone : ElaborationDebugZone.values()) {
            builder.append("\nProblems (").append(zone).append("): ").append(nofProblemsInZones[zone.ordinal()]);
        }

        builder.append("\n");
        // Runtime.totalMemory is the heap currently allocated to the JVM, not its maximum,
        // converted to megabytes by DVTUtilsCommon.
        builder.append("\nHeap size: ").append(DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().totalMemory())).append(" MB");
        builder.append("\n");
        return builder.toString();
    }

}
