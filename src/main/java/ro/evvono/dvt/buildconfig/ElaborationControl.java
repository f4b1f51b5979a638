package ro.evvono.dvt.buildconfig;

import java.util.EnumSet;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum ElaborationControl implements IBuildConfigEnum {
	EACH_GENERATE_BLOCK_ONCE, EACH_SPEC_ONCE, NO_GENERATE_BLOCKS, NO_PARAM_EVAL, NO_SUBINSTANCE_COPIES;

	/**
	 * A fixed two-member set, built once when the enum loads, grouping EACH_GENERATE_BLOCK_ONCE
	 * with NO_PARAM_EVAL.
	 */
	public static final EnumSet<ElaborationControl> UNELABORATED_CONTROL_SET = EnumSet
			.of(ElaborationControl.EACH_GENERATE_BLOCK_ONCE, ElaborationControl.NO_PARAM_EVAL);

	/**
	 * Upper-cases input first, so "no_param_eval" yields NO_PARAM_EVAL; an unknown name or null
	 * input is logged and returns null.
	 */
	public static ElaborationControl from(String s) {
		try {
			return ElaborationControl.valueOf(s.toUpperCase());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);		
			return null;
		}
	}
	
}
