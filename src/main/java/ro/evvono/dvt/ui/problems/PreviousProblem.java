package ro.evvono.dvt.ui.problems;

/**
 * Handler that opens the previous marker shown in the Problems view.
 * 
 */
public class PreviousProblem extends NextProblem {
}
