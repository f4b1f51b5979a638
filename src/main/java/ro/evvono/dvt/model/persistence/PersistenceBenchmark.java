package ro.evvono.dvt.model.persistence;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.utils.benchmark.Counter;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Benchmark the tasks required for dictionary Persistence (serialization/deserialization)
 * 
 */
public class PersistenceBenchmark {

    /**
     * Prefix of the tags for various metrics. A certain Tag ID is assigned based on parameters passed on construction
     * <ul>
     * <li>for regular persistence mode: is empty
     * <li>for an invocation: (invocation number (ID))
     * <li>for library handling: (library name)
     * </ul>
     * 
     * .. and so the final tag is + the name of the task (eg. "Object Map")
     */
    public static final String TAG_PATTERN = "[PERSISTENCE%s] ";
    /**
     * Fixed per instance from TAG_PATTERN, e.g. "[PERSISTENCE - lib] " for library "lib"; every
     * metric name starts with it.
     */
    private String             tag;
    private boolean            fExtendedBenchmark;

    public PersistenceBenchmark(IProject project,
            BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper) {
        // Per-object read timing and counting, and metric printing, run only when this flag is
        // set.
        fExtendedBenchmark = BuildConfigManager.isBenchmarkSerdes(project);
        // setup the tag prefix for the measured metrics
        tag = String.format(TAG_PATTERN, getTagId(persistenceModeWrapper));
    }

    /**
     * Generate the tag for the benchmark metrics, based on the task the PersistenceBenchmark is benchmarking. If it is
     * an invocation, invocation number is used for id, a library name if library, empty for regular persistence mode
     * 
     * @param persistenceModeWrapper
     * @return
     */
    public final static String getTagId(BuildConfigManagerCommon.PersistenceModeWrapper persistenceModeWrapper) {

        // REGULAR wins even when an invocation or library name is set. Invocation is checked
        // before library name.
        if (persistenceModeWrapper.persistenceMode == BuildConfigManagerCommon.PersistenceMode.REGULAR) {
            return "";
        } else if (persistenceModeWrapper.invocation != null) {
            return " - invocation " + persistenceModeWrapper.invocation.getState().invocationNumber;
        } else if (persistenceModeWrapper.libraryName != null) {
            return " - " + persistenceModeWrapper.libraryName;
        }
        // Non-regular mode with neither an invocation nor a library name gets the same empty id as
        // regular mode.
        return "";
    }

    public void setExtended(boolean extended) {
        fExtendedBenchmark = extended;
    }

    public void readStart(Object object) {
        if (!fExtendedBenchmark) {
            return;
        }
        // Shadows the field: the metric key is prefix plus class name, e.g. "[PERSISTENCE] [NE ]
        // a.B". A null object throws here.
        String tag = getPrefix(object) + object.getClass().getName();
        // A nested read of the same type does not restart the running watch; the counter still
        // counts every read.
        if (!StopWatch.get(tag).isRunning()) {
            StopWatch.start(tag);
        }
        Counter.inc(tag);

    }

    private String getPrefix(Object object) {
        String prefix = tag;
        // Order matters: an object implementing several of these types gets only the first
        // matching label.
        if (object instanceof IRfNamedElement) {
            prefix = prefix + "[NE ] ";
        } else if (object instanceof IRfDefElement) {
            prefix = prefix + "[DE ] ";
        } else if (object instanceof Hid) {
            prefix = prefix + "[HID] ";
        } else if (object instanceof HidImplicit) {
            prefix = prefix + "[HIM] ";
        } else if (object instanceof HidHolder) {
            prefix = prefix + "[HH ] ";
        }
        return prefix;
    }

    public void readEnd(Object object) {
        if (!fExtendedBenchmark) {
            return;
        }
        String tag = getPrefix(object) + object.getClass().getName();
        if (StopWatch.get(tag).isRunning()) {
            StopWatch.stop(tag);
        }
    }

    /**
     * Unlike readStart/readEnd, these run whether or not extended benchmarking is on.
     */
    public void start(String name) {
        StopWatch.start(tag + name);
    }

    public void stop(String name) {
        StopWatch.stop(tag + name);
    }

    public String get(String name) {
        return String.valueOf(StopWatch.get(tag + name).timeMillis()) + " ms";
    }

    /**
     * Clears only metrics whose names use this instance's tag, leaving other tags' metrics
     * untouched.
     */
    public void resetSerdesMetrics() {
        StopWatch.resetAll(tag);
        Counter.clearAll(tag);
    }

    public void printSerdesMetrics() {
        if (!fExtendedBenchmark) {
            return;
        }
        StopWatch.printAll(tag);
        Counter.printAll(tag);
    }

}
