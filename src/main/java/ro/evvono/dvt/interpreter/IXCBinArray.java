package ro.evvono.dvt.interpreter;

import java.util.List;

/**
 * Base wrapper interface for coverage 'bins' values
 *
 */
public interface IXCBinArray {
    /**
     * Gives the coverage bins held by this value.
     */
    List<XCBinValueHolder> getBins();
}
