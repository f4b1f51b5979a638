package ro.evvono.dvt.ui.refactor.linkedpositions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.utils.DVTDocumentUtils;

/**
 * Shared ordering rule for providers that link several regions.
 */
public interface DVTLinkedPositionProviderCommon {

    /**
     * Returns the regions to be linked, sorted in order of appearance, with the region
     * containing the master offset (the editable position) placed first.
     */
    default List<IRegion> addMultipleLinkedPosition(Collection<IRegion> regionsCollection, int masterOffset) {
        // sort the regions in increasing offset order, the editable position should be placed first
        List<IRegion> absoluteRegions = new ArrayList<IRegion>(regionsCollection);
        // The region holding masterOffset sorts before all others; the rest go by ascending
        // offset. For example, regions at 40, 5, 20 with master 22 inside the 20 region give 20,
        // 5, 40. If more than one region contains masterOffset, their relative order is not
        // defined by the offset.
        Collections.sort(absoluteRegions, (r1, r2) -> {
            if (DVTDocumentUtils.regionContains(r1, masterOffset))
                return -1;
            if (DVTDocumentUtils.regionContains(r2, masterOffset))
                return 1;
            // Subtraction cannot overflow because document offsets are non-negative ints.
            return r1.getOffset() - r2.getOffset();
        });
        return absoluteRegions;
    }

}
