// KIELER stand-in (de.cau.cs.kieler): an identifier attached to a graph element.
package de.cau.cs.kieler.kiml.klayoutdata;

import de.cau.cs.kieler.core.kgraph.KGraphData;

public interface KIdentifier extends KGraphData {

    String getId();

    void setId(String id);
}
