/*
 * Lazily created singleton that reads diagram settings from the shared store. It fills in the base
 * class's include/exclude getters with the umldiagrams keys and adds the arrow-key and color flags
 * written by DiagramPreferencePage.
 */
package ro.evvono.dvt.diagrams.preferences;

public class DiagramPreferenceAdapter extends DiagramPreferenceAdapterCommon {
	/**
	 * volatile makes a thread that sees a non-null value also see the fully constructed object.
	 */
	private static volatile DiagramPreferenceAdapter INSTANCE;
	private static final Object SYNC_OBJECT = new Object();

	public static DiagramPreferenceAdapter getInstance() {
		// The outer check skips locking once the instance exists; the inner check inside the lock
		// stops two racing threads from each creating one.
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				if (INSTANCE == null) {
					INSTANCE = new DiagramPreferenceAdapter();
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public String getArchIncludes() {
		return STORE.getString("umldiagrams.architecture_includes");
	}

	@Override
	public String getArchExcludes() {
		return STORE.getString("umldiagrams.architecture_excludes");
	}

	@Override
	public String getSeqIncludes() {
		return STORE.getString("umldiagrams.sequences_includes");
	}

	@Override
	public String getSeqExcludes() {
		return STORE.getString("umldiagrams.sequences_excludes");
	}

	public boolean getDiagramReverseArrows() {
		return STORE.getBoolean("diagram.reverse_arrows");
	}

	public boolean getDiagramInvertColors() {
		return STORE.getBoolean("diagram.invert_colors");
	}
}
