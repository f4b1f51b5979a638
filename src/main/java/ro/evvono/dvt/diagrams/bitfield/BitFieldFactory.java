package ro.evvono.dvt.diagrams.bitfield;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum BitFieldFactory {

    /** Singleton */
    INSTANCE;

    /**
     * Upper bound in bits for a diagram, 4096 unless the environment variable holds an integer; a
     * non-integer value makes class loading fail with NumberFormatException.
     */
    private static final int BITFIELD_SIZE_LIMIT;
    static {
        // allow override of bitfield size limit through an environment variable
        BITFIELD_SIZE_LIMIT =
                (System.getenv("DVT_BITFIELD_SIZE_LIMIT") != null)
                        ? Integer.parseInt(System.getenv("DVT_BITFIELD_SIZE_LIMIT"))
                        : 4096;
    }

    /**
     * Return a {@link BitFieldModel} instance for the supplied <code>candidate</code>.
     */
    public static BitFieldModel getModel(IRfNamedElement candidate, ElementPath path) {
        // Only elements that resolve to a bitfield register can be drawn; anything else yields
        // null.
        IBitFieldRegister register = BitFieldUtils.getBitFieldRegisterElement(candidate);
        if (register == null) {
            return null;
        }

        // we need a non-null ElementPath instance
        if (path == null) {
            // The register calls below get a non-null path, so a missing path means the empty
            // path.
            path = ElementPath.EMPTY_PATH;
        }

        // calculate diagram size first
        int size = register.getBitFieldDiagramSize(path);

        // sanity check
        if (size < 1) {
            DVTLogger.INSTANCE.logDebug("[BitField Diagram Generator]: "
                    + candidate.getName() + "(" + size + ") invalid size!");
            return null;
        }

        // don't allow enormous diagrams
        if (size > BITFIELD_SIZE_LIMIT) {
            DVTLogger.INSTANCE.logDebug("[BitField Diagram Generator]: "
                    + candidate.getName() + "(" + size + ") exceeds the size limit of " + BITFIELD_SIZE_LIMIT + " bits!");
            return null;
        }

        // get bitfield entries
        Map<Integer, List<BitField>> bitfields = register.getBitFields(path, size);

        // sanity check
        if (bitfields.isEmpty()) {
            DVTLogger.INSTANCE.logDebug("[BitField Diagram Generator]: "
                    + candidate.getName() + " no bitfields found!");
            return null;
        }

        // Every null return above is logged at debug level only, so callers just see null.
        return new BitFieldModel(register, candidate, size, bitfields);
    }
}
