/*
 * Base for design elements built as groups of primitives from a typed property store. Layout code
 * sets values under the shared keys (colors, widths, line style, layout rectangle, graph element),
 * then create() turns them into child objects. COMPARATOR ranks elements by type for ordering, and
 * the debug strings report the netlist name and the property dump.
 */
package ro.evvono.dvt.draw.obj.design;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Comparator;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;

public abstract class DDesignObject extends DGroup {

    /**
     * Comparator can be used, for example, to sort modules to be rendered in the order specified by this comparator
     */
    public static final Comparator<DDesignObject> COMPARATOR = new Comparator<DDesignObject>() {
        @Override
        public int compare(DDesignObject o1, DDesignObject o2) {
            // Sorting ascending puts nulls first (-1), then unlisted types (0), then modules,
            // labels and edges, with ports last. A subclass takes the rank of the first instanceof
            // test it matches, so a selectable edge ranks as an edge.
            return Integer.compare(position(o1), position(o2));
        }

        private int position(DDesignObject o) {
            if (o == null)
                return -1;
            if (o instanceof DModule)
                return 1;
            if (o instanceof DLabel)
                return 2;
            if (o instanceof DEdge)
                return 3;
            if (o instanceof DPort)
                return 4;
            return 0;
        }
    };

    // KIELER-specific properties

    public static final DProperties.Key<KGraphElement> KELEMENT = new DProperties.Key<KGraphElement>("DDesignObject.KELEMENT");
    public static final DProperties.Key<Rectangle> LAYOUT = new DProperties.Key<Rectangle>("DDesignObject.LAYOUT");

    // Common properties

    public static final DProperties.Key<RGBV> LINE_COLOR = new DProperties.Key<RGBV>("DDesignObject.LINE_COLOR");
    /**
     * DSelectableEdge.select reads either these SELECTED_ keys or their plain counterparts,
     * depending on its select flag.
     */
    public static final DProperties.Key<RGBV> SELECTED_LINE_COLOR = new DProperties.Key<RGBV>("DDesignObject.SELECTED_LINE_COLOR");
    public static final DProperties.Key<RGBV> FILL_COLOR = new DProperties.Key<RGBV>("DDesignObject.FILL_COLOR");
    public static final DProperties.Key<RGBV> SELECTED_FILL_COLOR = new DProperties.Key<RGBV>("DDesignObject.SELECTED_FILL_COLOR");
    public static final DProperties.Key<Integer> LINE_WIDTH = new DProperties.Key<Integer>("DDesignObject.LINE_WIDTH");
    public static final DProperties.Key<Integer> SELECTED_LINE_WIDTH = new DProperties.Key<Integer>("DDesignObject.SELECTED_LINE_WIDTH");
    public static final DProperties.Key<Integer> LINE_STYLE = new DProperties.Key<Integer>("DDesignObject.LINE_STYLE");

    // =========================================================================

    private final DProperties properties = new DProperties();

    // =========================================================================

    /**
     * Returns the property stored on this object for the given key.
     */
    public <T> T getProperty(DProperties.Key<T> key) {
        // The key's type parameter carries the value type, so callers get T back without casting;
        // storage and lookup go to the DProperties instance owned by this object.
        return properties.get(key);
    }

    public <T> void removeProperty(DProperties.Key<T> key) {
        properties.remove(key);
    }

    public <T> void setProperty(DProperties.Key<T> key, T value) {
        properties.put(key, value);
    }

    // =========================================================================

    public abstract void create();

    // =========================================================================

    @Override
    public String shortValueString() {
        return KLayDrawUtils.getNLObjectName(this);
    }

    @Override
    public String longValueString() {
        // Full property dump, appended last by valueString for debugging.
        return properties.toString();
    }

}
