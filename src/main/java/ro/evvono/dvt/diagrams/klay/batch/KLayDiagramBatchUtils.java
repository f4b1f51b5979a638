/*
 * Turns a generation argument into the text used when reporting output: a short display name, a
 * file extension, and a one-line message built from both. Arguments that are not one of the three
 * generation flags fall back to generic defaults.
 */
package ro.evvono.dvt.diagrams.klay.batch;

public final class KLayDiagramBatchUtils {

    private KLayDiagramBatchUtils() {
    }

    /**
     * For example, ("-gen_diagram_svg", "UML", "top") gives: Generated uml svg for "top". A null
     * diagramKind throws on toLowerCase.
     */
    public static String infoMessageFromArgument(final String argument, final String diagramKind, final String elementName) {
        StringBuilder builder = new StringBuilder();
        builder.append("Generated ").append(diagramKind.toLowerCase()).append(" ");
        builder.append(KLayDiagramBatchUtils.getNiceNameFromArgument(argument)).append(" ");
        builder.append("for \"").append(elementName).append("\"");
        return builder.toString();
    }

    public static String getNiceNameFromArgument(final String argument) {
        // A switch on a null String throws NullPointerException. Matching is exact and
        // case-sensitive.
        switch (argument) {
            case KLayDiagramBatchConstants.ARGUMENT_GEN_ORIG_MODEL:
                return "orig_model";
            case KLayDiagramBatchConstants.ARGUMENT_GEN_KLAY_MODEL:
                return "klay_model";
            case KLayDiagramBatchConstants.ARGUMENT_GEN_SVG:
                return "svg";
        }
        // Any unrecognised argument is reported with the generic name "diagram".
        return "diagram";
    }

    public static String getFileExtensionFromArgument(final String argument) {
        switch (argument) {
            case KLayDiagramBatchConstants.ARGUMENT_GEN_ORIG_MODEL:
                return ".txt";
            case KLayDiagramBatchConstants.ARGUMENT_GEN_KLAY_MODEL:
                return ".kgx";
            case KLayDiagramBatchConstants.ARGUMENT_GEN_SVG:
                return ".svg";
        }
        // The fallback is the same ".kgx" extension as the KLay model flag, so an unknown argument
        // is written as a KLay model file.
        return ".kgx";
    }

}
