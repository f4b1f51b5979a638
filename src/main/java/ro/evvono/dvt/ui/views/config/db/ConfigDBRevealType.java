package ro.evvono.dvt.ui.views.config.db;

/**
 * Different AddonActions for Setter and Getter
 */
public enum ConfigDBRevealType {
	/**
	 * Each value names which setter or getter elements to reveal.
	 */
	REVEAL_ASSOCIATED_GETTERS_FOR_SETTER,
	REVEAL_ASSOCIATED_SETTER_FOR_GETTER,
	REVEAL_GETTER,
	REVEAL_SETTER
}
