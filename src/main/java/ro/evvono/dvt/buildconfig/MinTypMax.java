/*
 * Maps the three delay-selection directives to values; from needs an exact match and returns null
 * otherwise, and getHelp gives text such as "Use min timing delay from min:typ:max expressions".
 */
package ro.evvono.dvt.buildconfig;

public enum MinTypMax {
	MIN("+mindelays"), TYP("+typdelays"), MAX("+maxdelays"), ;

	private String directive;

	MinTypMax(String directive) {
		this.directive = directive;
	}

	public String getDirective() {
		return directive;
	}

	static MinTypMax from(String directive) {
		if (directive == null)
			return null;
		for (MinTypMax value : MinTypMax.values()) {
			if (value.directive.equals(directive)) {
				return value;
			}
		}
		return null;
	}

	public String getHelp() {
		return "Use " + toString().toLowerCase() + " timing delay from min:typ:max expressions";
	}
}
