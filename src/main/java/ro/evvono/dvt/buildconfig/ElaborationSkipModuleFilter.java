/*
 * Skip filter over plain module names: patterns are stored as given and matched against the name
 * unchanged.
 */
package ro.evvono.dvt.buildconfig;

public class ElaborationSkipModuleFilter extends ElaborationSkipFilter<String> {
	private static final long serialVersionUID = 1L;

	@Override
	public String adjustInputPattern(String pattern) {
		return pattern;
	}

	@Override
	public String getStringFromValue(String value) {
		return value;
	}

}
