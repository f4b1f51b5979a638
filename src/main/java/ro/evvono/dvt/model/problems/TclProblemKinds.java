/*
 * Defines two Tcl problem kinds under the one Tcl category; unlike the bridge kinds, each passes
 * its own message pattern containing a {0} argument slot.
 */
package ro.evvono.dvt.model.problems;

/**
 * problem kinds mappings
 */
public class TclProblemKinds {

    public static final DVTProblemKind TCL_GENERIC = new DVTProblemKind("TCL", TclProblemCategories.TCL_PROBLEM,
            Severity.ERROR, "{0}");

    public static final DVTProblemKind TCL_WARNING = new DVTProblemKind("TCL_UNKNOWN_COMMAND",
            TclProblemCategories.TCL_PROBLEM, Severity.WARNING, "Command ''{0}'' is not defined");

}
