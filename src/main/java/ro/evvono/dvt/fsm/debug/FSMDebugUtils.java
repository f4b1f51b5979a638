/*
 * Gated logging for FSM code plus a model dump. Each public level method adds a level prefix and
 * routes through debugOnLevel, which logs only when that level's constant and the caller's
 * condition are both true. printModel walks a model breadth-first and logs each state and
 * transition.
 */
package ro.evvono.dvt.fsm.debug;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMExecutors;
import ro.evvono.dvt.fsm.utils.FSMVisitors;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class FSMDebugUtils {

    /**
     * Private so the class holds only static helpers.
     */
    private FSMDebugUtils() {

    }

    /**
     * Same as the conditional form with the condition fixed to true.
     */
    public static final void debugLevelOne(String msg, Object... objs) {
        debugLevelOne(true, msg, objs);
    }

    public static final void debugLevelOne(boolean condition, String msg, Object... objs) {
        debugOnLevel(FSMDebugConstants.DEBUG_ONE, condition, "DEBUG ONE ### " + msg, objs);
    }

    public static final void debugLevelTwo(String msg, Object... objs) {
        debugLevelTwo(true, msg, objs);
    }

    public static final void debugLevelTwo(boolean condition, String msg, Object... objs) {
        debugOnLevel(FSMDebugConstants.DEBUG_TWO, condition, "DEBUG TWO ### " + msg, objs);
    }

    public static final void debugLevelThree(String msg, Object... objs) {
        debugLevelThree(true, msg, objs);
    }

    public static final void debugLevelThree(boolean condition, String msg, Object... objs) {
        debugOnLevel(FSMDebugConstants.DEBUG_THREE, condition, "DEBUG THREE ### " + msg, objs);
    }

    private static final void debugOnLevel(boolean debugCondition, boolean condition, String msg, Object... objs) {

        // The level constants are fixed when FSMDebugConstants loads, so switching debug mode
        // later does not change this.
        if (debugCondition == false) {
            return;
        }

        // either extra condition or general log file
        if (condition) {

            // The leading newline starts each message on its own line. For msg x and objects 1 and
            // 2, the objects are joined with ", " and appended right after x, with no separator
            // between.
            StringBuilder sb = new StringBuilder(("\n" + msg));
            if (objs != null && objs.length > 0) {
                sb.append(DVTStringUtil.join(objs, ", "));
            }
            DVTLogger.INSTANCE.logInfo(sb.toString());
        }

    }

    public static void printModel(IFSMModel model) {

        if (model == null) {
            // A null model is reported only through level one, so it stays silent when that level
            // is off.
            debugLevelOne("Model is NULL");
            return;
        }

        // Debug is passed as false and progress is not tracked. The visitor's states and
        // transitions go to the info log whatever the debug levels are.
        FSMExecutors.newBFS().setModel(model, false, new NullProgressMonitor()).addVisitor(new FSMVisitors.StateTransitionVisitor() {
            @Override
            public void visit(IFSMState state) {
                DVTLogger.INSTANCE.logInfo("State: " + state);
            }

            @Override
            public void visit(IFSMTransition transition) {
                DVTLogger.INSTANCE.logInfo("** " + transition);
            }
        }).start();

    }

}
