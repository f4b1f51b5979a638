package ro.evvono.dvt.model.preproc;

/**
 * Factory class responsible for returning or creating the correct DiffAlgorithm, depending on an input flag
 */
public enum DiffAlgorithmFactory {

    INSTANCE; // singleton class

    /**
     * Returns an algorithm based on the given type
     * @param algorithmType indicates which algorithm type is to be generated; see {@link DiffAlgorithmType}
     * @return an object that implements the {@link IDiffAlgorithm} interface and has the same functionality as
     * 		   indicated by the type; or null if the given type is not an entry from {@link DiffAlgorithmType}
     */
    public IDiffAlgorithm getAlgorithm(DiffAlgorithmType algorithmType) {
        // Each type maps to a shared singleton, so the algorithms must not keep state between
        // calls.
        if (DiffAlgorithmType.ECLIPSE == algorithmType) {
            return EclipseDiffAlgorithm.INSTANCE;
        } else if (DiffAlgorithmType.DIFFLIB == algorithmType) {
            return DifflibDiffAlgorithm.INSTANCE;
        } else if (DiffAlgorithmType.GOOGLE == algorithmType) {
            return GoogleDiffAlgorithm.INSTANCE;
        } else {
            // A null type returns null too, so callers must check the result.
            return null;
        }
    }

}
