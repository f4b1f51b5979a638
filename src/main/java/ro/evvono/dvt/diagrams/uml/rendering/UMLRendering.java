/*
 * Gives diagram rendering the user's current preference values by overriding UMLDefaultRendering's
 * value getters to read the plugin's preference store. One shared instance is created lazily by
 * getInstance. Colors, widths, font name, font sizes and line styles come from the store, whose
 * defaults UMLPreferenceInitializer registers. Packages also get their own font size and are
 * always bold, while shape getters still create fresh renderings from the EMF factory.
 */
package ro.evvono.dvt.diagrams.uml.rendering;

import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.diagrams.uml.preferences.UMLPreferenceInitializer;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Singleton class that provide all the rendering values for uml diagram elements(ports, nodes,
 * lines, labels etc.);
 * 
 */
public class UMLRendering extends UMLDefaultRendering{

    
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile UMLRendering INSTANCE = null;
    private static final Object SYNC_INSTANCE = new Object();


    public static UMLRendering getInstance() {

        if (INSTANCE == null) {
            synchronized (SYNC_INSTANCE) {
                // This second check, inside the lock, stops two threads that both saw null from
                // each creating an instance.
                if (INSTANCE == null) {
                    INSTANCE = new UMLRendering();
                }
            }
        }
        return INSTANCE;
    }

   
    /**
     * Read once at class initialization, so every call uses this same store; initializing this
     * class first runs the superclass's static block, which fills DEFAULTS_MAP.
     */
    final static IPreferenceStore STORE = DVTPlugin.getDefault().getPreferenceStore();
    /**
     * Same factory instance as the superclass field it hides.
     */
    static final KRenderingFactory RENDERING_FACTORY = KRenderingFactory.eINSTANCE;


    @Override
    public RGB getColor(String colorID) {

        // The store returns the user's color or, if none is saved, the default registered by
        // UMLPreferenceInitializer.
        return PreferenceConverter.getColor(STORE, colorID);
    }
    
    

    @Override
    public float getLineWidth(String id) {
        return STORE.getFloat(id);
    }



    @Override
    public String getFontName() {
        return STORE.getString(UMLRenderingConstants.FONT_NAME_ID);
    }



    @Override
    public int getFontSize(KLabel label, IUMLElement elem) {


        if (label.getText().trim().length() == 0)
            return 18;

        // Checked before any text rule, so a package label gets the package size, 36 by default,
        // whatever its first character.
        if (elem instanceof UMLPackage)
            return STORE.getInt(UMLRenderingConstants.FONT_SIZE_PACKAGE_LABEL_ID);

        char x = label.getText().trim().charAt(0);

        if (!label.getText().matches("\\s*") && !label.getText().trim().matches("_*")) {

            if (x == '+' || x == '-' || x == '#' || x == '~') {
                return STORE.getInt(UMLRenderingConstants.FONT_SIZE_NESTED_LABEL_ID);
            } else {
                if (elem instanceof UMLNode) {
                    return STORE.getInt(UMLRenderingConstants.FONT_SIZE_CLASS_LABEL_ID);
                } else
                    return STORE.getInt(UMLRenderingConstants.FONT_SIZE_EDGE_LABEL_ID);
            }

        } else {
            return STORE.getInt(UMLRenderingConstants.FONT_SIZE_NESTED_LABEL_ID);
        }
    }

    @Override
    public KFontBold getFontBoldOrDefault(KLabel label, IUMLElement elem) {

        KFontBold fontBold = RENDERING_FACTORY.createKFontBold();
        fontBold.setBold(false);
        // Package labels are always bold and skip the name comparison.
        if (elem instanceof UMLPackage) {
            fontBold.setBold(true);
            return fontBold;
        }

        if (elem instanceof UMLNode
                && (((UMLNode) elem).getName().equals(label.getText().trim()) || 
                        ((UMLNode) elem).getFullName().equals(label.getText().trim())))
            fontBold.setBold(true);

        return fontBold;
    }


    @Override
    public @NotNull
    KRendering getEdgeRenderingOrDefault(UMLDiagramConfiguration config) {

        if (!config.get(UMLConfigKey.ORTHOGONAL_EDGE_ROUTING))
            return RENDERING_FACTORY.createKSpline();
        else
            return RENDERING_FACTORY.createKPolyline();
    }


    @Override
    public @NotNull
    KRendering getNodeRenderingOrDefault() {
        return RENDERING_FACTORY.createKRectangle();
    }


    @Override
    public @NotNull
    KRendering getDummyNodeRenderingOrDefault() {
        return RENDERING_FACTORY.createKRectangle();
    }

    @Override
    public @NotNull
    KRendering getPortRenderingOrDefault() {
        return RENDERING_FACTORY.createKRectangle();
    }


    @Override
    public @NotNull
    KText getLabelRenderingOrDefault() {
        return RENDERING_FACTORY.createKText();
    }


    @Override
    public @NotNull
    LineStyle getLineStyleOrDefault(String nodeLineStyleId) {

        // The store holds style text written by UMLPreferenceInitializer; only DASH maps back to a
        // dashed line, and anything else is solid.
        return UMLPreferenceInitializer.getLineStyleFromString(STORE.getString(nodeLineStyleId));

    }


}
