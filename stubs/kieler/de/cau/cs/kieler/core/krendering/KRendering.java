// KIELER stand-in (de.cau.cs.kieler): a figure drawn for a graph element, with its styles.
package de.cau.cs.kieler.core.krendering;

import org.eclipse.emf.common.util.EList;

import de.cau.cs.kieler.core.kgraph.KGraphData;

public interface KRendering extends KGraphData {

    EList<KStyle> getStyles();
}
