/*
 * Holds one public string constant for the interpreter evaluator model.
 */
package ro.evvono.dvt.debug.core.intrp.model;

public class IIntrpEvaluatorConstants {
	public static final String DVT_SIM_RUN_MODE = "+dvt_sim_run_mode";
}
