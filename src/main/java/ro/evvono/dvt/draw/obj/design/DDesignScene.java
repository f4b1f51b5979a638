/*
 * Root group of a laid-out diagram: it holds the top-level design objects as children, the graph
 * root node, and a two-way lookup between graph elements and design objects. Its bounds are the
 * rectangle given at construction, so adding children never changes its extent.
 */
package ro.evvono.dvt.draw.obj.design;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DGroup;

public class DDesignScene extends DGroup {

    private final Rectangle fixedBounds;
    private final KNode kRoot;

    private final Map<KGraphElement, DDesignObject> kdMap;
    private final Map<DDesignObject, KGraphElement> dkMap;

    public DDesignScene(Rectangle bounds, List<DDesignObject> children, Map<KGraphElement, DDesignObject> map, KNode kRoot) {
        super("scene");
        this.fixedBounds = bounds;
        addChildren(children);
        // Both maps are filled from the caller's map at construction, so later changes to that map
        // are not seen. If two elements map to the same design object, the reverse map keeps
        // whichever entry iteration reaches last.
        this.kdMap = new HashMap<KGraphElement, DDesignObject>(map.size());
        this.dkMap = new HashMap<DDesignObject, KGraphElement>(map.size());
        for (Map.Entry<KGraphElement, DDesignObject> pair : map.entrySet()) {
            kdMap.put(pair.getKey(), pair.getValue());
            dkMap.put(pair.getValue(), pair.getKey());
        }
        this.kRoot = kRoot;
    }

    public DDesignObject getDDesignObject(KGraphElement kElement) {
        return kdMap.get(kElement);
    }

    public KGraphElement getKElement(DDesignObject DDesignObject) {
        return dkMap.get(DDesignObject);
    }

    public KNode getKRoot() {
        return kRoot;
    }

    // =========================================================================

    @Override
    public Rectangle computeBounds() {
        return fixedBounds;
    }

}
