package ro.evvono.dvt.model.preproc;

import java.io.Serializable;

import ro.evvono.dvt.buildconfig.PVlogCompilePreprocDebugKind;

/**
 * Selects the diff algorithm used for preprocessed files.
 */
public enum DiffAlgorithmType implements Serializable {
    /**
     * Uses {@link EclipseDiffAlgorithm}.
     */
    ECLIPSE,
    /**
     * Uses the java-diff-utils library ({@link DifflibDiffAlgorithm}).
     */
    DIFFLIB,

    /**
     * Uses {@link GoogleDiffAlgorithm}.
     */
    GOOGLE;

    /**
     * Directive arguments selecting each algorithm
     */
    private static final String GOOGLE_ARGUMENT = "ALGORITHM_1";
    /**
     * The strings are matched ignoring case, and they do not follow the enum order: ALGORITHM_1
     * selects GOOGLE.
     */
    private static final String DIFFLIB_ARGUMENT = "ALGORITHM_2";
    private static final String ECLIPSE_ARGUMENT = "ALGORITHM_3";

    /**
     * Retrieves a new debug compilation preprocessor kind based on an argument
     * 
     * @param directiveArgument
     *            can be any of (all values are case independent):
     *            <ul>
     *            <li>"true" - enabled, without an explicit algorithm
     *            <li>"false" - disabled
     *            <li>"ALGORITHM_1" - in which the google diff algorithm will be used (see {@link #GOOGLE_ARGUMENT} )
     *            <li>"ALGORITHM_2" - in which the DiffLib diff algorithm will be used (see {@link #DIFFLIB_ARGUMENT} )
     *            <li>"ALGORITHM_3" - in which Eclipse's diff algorithm will be used (see {@link #ECLIPSE_ARGUMENT} )
     *            </ul>
     * @return a new {@link PVlogCompilePreprocDebugKind} that matches the given <code>directiveArgument</code>, or
     *         <code>null</code> if the <code>directiveArgument</code> does not match any of the above.
     */
    public static PVlogCompilePreprocDebugKind getCompilePreprocDebugKind(String directiveArgument) {
        // A null argument matches none of the cases and yields null. "true" turns the feature on
        // without naming an algorithm.
        if ("true".equalsIgnoreCase(directiveArgument)) {
            return new PVlogCompilePreprocDebugKind(true);
        } else if ("false".equalsIgnoreCase(directiveArgument)) {
            return new PVlogCompilePreprocDebugKind(false);
        } else if (GOOGLE_ARGUMENT.equalsIgnoreCase(directiveArgument)) {
            return new PVlogCompilePreprocDebugKind(true, GOOGLE);
        } else if (DIFFLIB_ARGUMENT.equalsIgnoreCase(directiveArgument)) {
            return new PVlogCompilePreprocDebugKind(true, DIFFLIB);
        } else if (ECLIPSE_ARGUMENT.equalsIgnoreCase(directiveArgument)) {
            return new PVlogCompilePreprocDebugKind(true, ECLIPSE);
        } else {
            return null;
        }
    }
}
