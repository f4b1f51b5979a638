/*
 * Extends the shared supply net with a resolve strategy string and a reuse flag, both fixed at
 * construction and only readable afterwards.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;

public class DVTUPFSupplyNetInfo extends DVTPFSupplyNetInfo {

	/** the resolve strategy of the net */
	private String resolveStrategy;
	private boolean reuse;

	public DVTUPFSupplyNetInfo(String name, String resolveStrategy,
			boolean reuse) {
		super(name);
		this.resolveStrategy = resolveStrategy;
		this.reuse = reuse;
	}

	public String getResolveStrategy() {
		return resolveStrategy;
	}

	public boolean isReuse() {
		return reuse;
	}
}
