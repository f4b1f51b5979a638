package ro.evvono.dvt.diagrams.wavedrom;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Builds the bit field model of a register.
 */
public enum BitFieldFactory {

    INSTANCE;

    /**
     * The largest register drawn, in bits; DVT_BITFIELD_SIZE_LIMIT in the environment changes it.
     */
    private static final int BITFIELD_SIZE_LIMIT = System.getenv("DVT_BITFIELD_SIZE_LIMIT") != null
            ? Integer.parseInt(System.getenv("DVT_BITFIELD_SIZE_LIMIT"))
            : 4096;

    /**
     * @return the model of the register the candidate resolves to, or null when it is no register,
     *         has no fields or is too large
     */
    public static BitFieldModel getModel(IRfNamedElement candidate, ElementPath path) {
        IBitFieldRegister register = BitFieldUtils.getBitFieldRegisterElement(candidate);
        if (register == null) {
            return null;
        }
        // A missing path is treated as the empty path.
        ElementPath elementPath = path != null ? path : ElementPath.EMPTY_PATH;

        int size = register.getBitFieldDiagramSize(elementPath);
        // The range is inclusive: with the default limit, 4096 bits is drawn, while 0 and 4097 are
        // refused.
        if (size < 1 || size > BITFIELD_SIZE_LIMIT) {
            DVTLogger.INSTANCE.logDebug("[BitField Diagram Generator]: " + candidate.getName() + "(" + size
                    + ") is not a size that can be drawn (1 to " + BITFIELD_SIZE_LIMIT + " bits)!");
            return null;
        }

        // The size is passed on as the hexColSize argument.
        Map<Integer, List<BitField>> bitfields = register.getBitFields(elementPath, size);
        // A null map and an empty map both mean no fields, so a model always has at least one
        // lane.
        if (bitfields == null || bitfields.isEmpty()) {
            DVTLogger.INSTANCE.logDebug("[BitField Diagram Generator]: " + candidate.getName() + " no bitfields found!");
            return null;
        }
        return new BitFieldModel(register, candidate, size, bitfields);
    }
}
