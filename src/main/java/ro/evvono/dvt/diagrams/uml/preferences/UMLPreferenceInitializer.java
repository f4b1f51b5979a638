/*
 * Registers the default value of each UML diagram preference in an Eclipse preference store,
 * taking every value from UMLRenderingConstants.DEFAULTS_MAP. A static block fills that map before
 * any instance exists, so init(store) reads populated entries. Colors go through
 * PreferenceConverter as RGB, and line styles are saved as text. Widths, the font name and font
 * sizes use the store's float, String and int setters. The line style text written here is turned
 * back into a LineStyle by getLineStyleFromString, which UMLRendering calls whenever it reads a
 * style from the store.
 */
package ro.evvono.dvt.diagrams.uml.preferences;

import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.uml.rendering.UMLRenderingConstants;

public class UMLPreferenceInitializer
{

    static{
        // Runs once, when this class is initialized, so init(store) never finds the map empty; a
        // later call from another class only puts the same keys again.
        UMLRenderingConstants.init();
    }
    
    /**
     * Only default values are set, which the store falls back to for keys the user has not
     * changed; values already saved by the user are left alone. Each cast below must match the
     * type init() put under that key, or it throws ClassCastException.
     */
    public void init(IPreferenceStore store){

//      **************************
//        Colors 

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.BG_CLASS_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.BG_CLASS_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.BG_SELECTED_CLASS_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.BG_SELECTED_CLASS_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.FG_CLASS_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FG_CLASS_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.FG_EDGE_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FG_EDGE_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.BG_INHERITANCE_EDGE_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.BG_INHERITANCE_EDGE_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.BG_ASSOCIATION_EDGE_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.BG_ASSOCIATION_EDGE_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.LABEL_FG_EDGE_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.LABEL_FG_EDGE_RGB_ID));
        

        
        //*********** COLORS FOR SELECTED ELEMENTS

         PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.SEL_BG_CLASS_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_BG_CLASS_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.SEL_FG_CLASS_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_FG_CLASS_RGB_ID));
        
        PreferenceConverter.setDefault(store,
                UMLRenderingConstants.SEL_FG_PACKAGE_RGB_ID,
                (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_FG_PACKAGE_RGB_ID));


        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.SEL_FG_EDGE_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_FG_EDGE_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.SEL_BG_INHERITANCE_EDGE_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_BG_INHERITANCE_EDGE_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.SEL_BG_ASSOCIATION_EDGE_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_BG_ASSOCIATION_EDGE_RGB_ID));

        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.SEL_LABEL_FG_EDGE_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_LABEL_FG_EDGE_RGB_ID));
        
        PreferenceConverter.setDefault(store,
                                       UMLRenderingConstants.SEL_MEMBER_LABEL_FG_RGB_ID,
                                       (RGB) UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_MEMBER_LABEL_FG_RGB_ID));

        
//        **************************
//          Line Styles
       
        store.setDefault(UMLRenderingConstants.ASSOCIATION_LINE_STYLE_ID,
                         setLineStyleString((LineStyle)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.ASSOCIATION_LINE_STYLE_ID)));

        // Line styles are saved as the enum's toString text, so reading them back depends on
        // getLineStyleFromString recognising that text.
        store.setDefault(UMLRenderingConstants.INHERITANCE_LINE_STYLE_ID,
                         setLineStyleString((LineStyle)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.INHERITANCE_LINE_STYLE_ID)));
        
        store.setDefault(UMLRenderingConstants.NODE_LINE_STYLE_ID,
                         setLineStyleString((LineStyle)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.NODE_LINE_STYLE_ID)));

        // The Float from the map unboxes, so this calls the store's float overload; with the
        // built-in values the normal width is 2.0 and the selected width below is 4.0.
        store.setDefault(UMLRenderingConstants.LINE_WIDTH_ID, (Float)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.LINE_WIDTH_ID));
        
        store.setDefault(UMLRenderingConstants.SEL_LINE_WIDTH_ID, 
                (Float)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.SEL_LINE_WIDTH_ID));
        
//        **************************
//          Fonts

        store.setDefault(UMLRenderingConstants.FONT_NAME_ID, (String)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_NAME_ID));
        
        // Integer values unbox to the int overload; the built-in sizes are 20 for class names, 12
        // for nested labels, 18 for edge labels and 36 for packages.
        store.setDefault(UMLRenderingConstants.FONT_SIZE_CLASS_LABEL_ID, (Integer)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_SIZE_CLASS_LABEL_ID));

        store.setDefault(UMLRenderingConstants.FONT_SIZE_NESTED_LABEL_ID, (Integer)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_SIZE_NESTED_LABEL_ID));
        
        store.setDefault(UMLRenderingConstants.FONT_SIZE_EDGE_LABEL_ID, (Integer)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_SIZE_EDGE_LABEL_ID));
        
        store.setDefault(UMLRenderingConstants.FONT_SIZE_PACKAGE_LABEL_ID, (Integer)UMLRenderingConstants.DEFAULTS_MAP.get(UMLRenderingConstants.FONT_SIZE_PACKAGE_LABEL_ID));


    }
    
    /**
     * Produces the text kept in the store for a style; a null style throws NullPointerException.
     */
    private String setLineStyleString(LineStyle lineStyle)
    {
       return lineStyle.toString();
    }
    
    /**
     * Converts stored text back for the two styles the defaults use: only the exact,
     * case-sensitive text DASH gives LineStyle.DASH, and any other text gives SOLID. A null
     * argument throws NullPointerException.
     */
    public static LineStyle getLineStyleFromString(String lineStyle){
        
        if(lineStyle.equals("DASH"))
            return LineStyle.DASH;
        else return LineStyle.SOLID;
    }
    
}
