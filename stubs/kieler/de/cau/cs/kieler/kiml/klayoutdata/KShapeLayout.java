// KIELER stand-in (de.cau.cs.kieler): position and size of a node, port or label.
package de.cau.cs.kieler.kiml.klayoutdata;

import de.cau.cs.kieler.core.kgraph.KGraphData;

public interface KShapeLayout extends KGraphData {

    float getXpos();

    void setXpos(float x);

    float getYpos();

    void setYpos(float y);

    void setPos(float x, float y);

    float getWidth();

    void setWidth(float width);

    float getHeight();

    void setHeight(float height);

    void setSize(float width, float height);
}
