/*
 * Carries the outcome of a top-design lookup: the list of tops, a result type telling how they
 * were obtained, and a configuration name that stays null until setConfigName is called.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class GetTopsResult {
	private List<IRfNamedElement> tops;
	private GetTopsResultType resultType;
	private String topConfigName;

	public GetTopsResult(GetTopsResultType resultType, List<IRfNamedElement> tops) {
		this.resultType = resultType;
		this.tops = tops;
	}

	public List<IRfNamedElement> getTops() {
		return tops;
	}

	public GetTopsResultType getResultType() {
		return resultType;
	}

	public String getTopConfigName() {
		return topConfigName;
	}

	public void setConfigName(String configName) {
		this.topConfigName = configName;
	}
}
