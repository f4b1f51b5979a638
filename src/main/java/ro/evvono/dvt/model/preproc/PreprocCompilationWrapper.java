package ro.evvono.dvt.model.preproc;

import java.io.Serializable;

import ro.evvono.dvt.buildconfig.Svp2SvDirectMap;

/**
 * Container class that holds P to G initial mapping information for a PVlog file.
 * <p>
 * Each of the object's fields are explained below.
 * <ul>
 * <li>pToGMap: the initial mapping between P and G offsets;</li>
 * <li>debugActive: denotes whether a particular PVlog file has the debug mode activated or not. If the value is null
 * then it is treated as "false";</li>
 * <li>diffAlgorithmType: the preprocessing diff algorithm. If the value is null then the Google algorithm is used;</li>
 * <li>runOnSaveConfig: denotes the PVlog file's saved configuration.</li>
 * </ul>
 */
public class PreprocCompilationWrapper implements Serializable {

	/**
	 * Instances are serialized, so a change to the field layout needs a new serialVersionUID to
	 * stop stale saved data from loading.
	 */
	private static final long serialVersionUID = 1L;

	/** The structure holding the initial linkage information between P and G offsets */
	private Svp2SvDirectMap pToGMap;
	/** Boolean flag denoting the debug option used for the configuration */
	private Boolean debugActive;
	/** The preprocessing diff algorithm */
	private DiffAlgorithmType diffAlgorithmType;
	/** The configuration saved for a PVlog enabled file */
	private String runOnSaveConfig;

	/**
	 * Constructor with the four parameters used for initializing each field.
	 * 
	 * @param initialFileLinkage
	 *            The reference to the initial linkage information between P and G offsets.
	 * @param debugActive
	 *            Boolean flag for denoting whether debug mode is active or not for the current PVlog file.
	 * @param diffAlgorithmType
	 *            The preprocessing diff algorithm.
	 * @param runOnSaveConfig
	 *            The saved configuration.
	 */
	protected PreprocCompilationWrapper(Svp2SvDirectMap initialFileLinkage, Boolean debugActive, 
			DiffAlgorithmType diffAlgorithmType, String runOnSaveConfig) {
		this.pToGMap = initialFileLinkage;
		this.debugActive = debugActive;
		this.diffAlgorithmType = diffAlgorithmType;
		this.runOnSaveConfig = runOnSaveConfig;
	}

	/**
	 * Getter used for returning the value of the linkage information between P and G offsets.
	 * 
	 * @return The linkage information between P and G offsets.
	 */
	protected Svp2SvDirectMap getPToGMap() {
		return pToGMap;
	}

	/**
	 * Getter used to return the debug mode status for the current PVlog file.
	 * 
	 * @return The debug mode status for the current PVlog file.
	 */
	protected boolean isDebugActive() {
		// A null flag, as from data saved without it, is read as debug mode off.
		if (debugActive == null) {
			return false;
		}
		return debugActive;
	}

	/**
	 * Getter used for returning the preprocessing diff algorithm.
	 * 
	 * @return The preprocessing diff algorithm, or the Google algorithm if none is set.
	 */
	protected DiffAlgorithmType getDiffAlgorithmType() {
		// A null algorithm, as from data saved without one, selects the Google algorithm.
		if (diffAlgorithmType == null) {
			// The default algorithm employed for computing the diff
			return DiffAlgorithmType.GOOGLE;
		}
		return diffAlgorithmType;
	}

	/**
	 * Getter used for returning the saved configuration of the current PVlog file.
	 * 
	 * @return The configuration content.
	 */
	protected String getRunOnSaveConfig() {
		return runOnSaveConfig;
	}

}
