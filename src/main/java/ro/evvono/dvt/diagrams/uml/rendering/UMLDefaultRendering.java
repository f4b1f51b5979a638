/*
 * Supplies rendering objects and style values for UML diagram elements from the built-in values in
 * UMLRenderingConstants.DEFAULTS_MAP alone, with no preference store. Shape getters create a fresh
 * rendering on every call, and the font getters choose a size or bold flag from a label's text and
 * its element. UMLRendering extends this class and overrides the value getters to read user
 * preferences instead.
 */
package ro.evvono.dvt.diagrams.uml.rendering;

import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

/**
 * Here are defined all default rendering values.
 * 
 */
abstract public class UMLDefaultRendering {

    /**
     * EMF factory singleton; each create call returns a new object, so callers never share a
     * rendering.
     */
    static final KRenderingFactory RENDERING_FACTORY = KRenderingFactory.eINSTANCE;

    public UMLDefaultRendering() {
        super();
    }

    static {
        // Fills DEFAULTS_MAP when this class or a subclass is first initialized, so the getters
        // find their keys.
        UMLRenderingConstants.init();
    }

    public RGB getColor(String colorID) {

        return (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(colorID);
    }

    
    
    public KRendering getDummyNodeRenderingOrDefault() {
        return RENDERING_FACTORY.createKRectangle();
    }

    

    public KRendering getNodeRenderingOrDefault() {
        return RENDERING_FACTORY.createKRectangle();
    }



    public float getLineWidth(String id) {
        // Unboxes the Float, so an ID with no entry throws NullPointerException.
        return (Float) UMLRenderingConstants.DEFAULTS_MAP.get(id);
    }


    public LineStyle getLineStyleOrDefault(String nodeLineStyleId) {
    
        return (LineStyle) UMLRenderingConstants.DEFAULTS_MAP.get(nodeLineStyleId);
    }



    public KRendering getPortRenderingOrDefault() {
        return RENDERING_FACTORY.createKRectangle();
    }



    public KRendering getEdgeRenderingOrDefault(UMLDiagramConfiguration config) {
        
        // Orthogonal routing is drawn with polylines; otherwise edges get splines.
        if(!config.get(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING)){
            return RENDERING_FACTORY.createKSpline();

        }
        else
            return  RENDERING_FACTORY.createKPolyline();
    }

    

    public KText getLabelRenderingOrDefault() {
        return RENDERING_FACTORY.createKText();
    }


    public int getFontSize(KLabel label, IUMLElement elem) {

        // A blank label gets a fixed size of 18 instead of a configured one.
        if (label.getText().trim().length() == 0)
            return 18;
        else {
            char x = label.getText().trim().charAt(0);

            // With blank labels already handled, only a label made entirely of underscores fails
            // this test and takes the nested size.
            if (!label.getText().matches("\\s*") && !label.getText().trim().matches("_*")) {
                // A leading visibility mark marks a member line: "+ getName()" gets the nested
                // size, 12 by default.
                if (x == '+' || x == '-' || x == '#' || x == '~') {
                    return (Integer) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_SIZE_NESTED_LABEL_ID);
                } else {
                    // Other text gets the class size on a node ("Customer" gives 20) and the edge
                    // size elsewhere ("1..*" gives 18).
                    if (elem instanceof UMLNode) {
                        return (Integer) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_SIZE_CLASS_LABEL_ID);
                    } else
                        return (Integer) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_SIZE_EDGE_LABEL_ID);
                }

            } else {
                return (Integer) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_SIZE_NESTED_LABEL_ID);

            }
        }
    }



    public String getFontName() {
        return (String) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_NAME_ID);
    }



    public KFontBold getFontBoldOrDefault(KLabel label, IUMLElement elem) {
        KFontBold fontBold = RENDERING_FACTORY.createKFontBold();
        fontBold.setBold(false);
        // Bold only for a node's title: the trimmed label must equal the node's name or full name.
        if (elem instanceof UMLNode
                        && (((UMLNode) elem).getName().equals(label.getText().trim()) || ((UMLNode) elem).getFullName().equals(label.getText().trim()))
           )
                    fontBold.setBold(true);

        return fontBold;
    }


}
