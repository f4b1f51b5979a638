/*
 * Labels the segments shown in the breadcrumb bar itself. Text and icon come from
 * ScopeBreadcrumbUtils, and text is truncated to fit. Errors are logged and turned into an empty
 * string or a null image. The background comes from a named color in the JFace color registry.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCInputLabelProvider;

public class ScopeBCInputLabelProvider extends BCInputLabelProvider {

    private ScopeBreadcrumbUtils scopeBreadcrumbUtils;
    /**
     * Maximum label length kept before "..." is appended. A 40-character text becomes its first 37
     * characters plus "...", which is 40 characters again; text of exactly 37 characters is kept
     * whole.
     */
    private static final int THRESHOLD = 37;

    public ScopeBCInputLabelProvider(
            ScopeBreadcrumbUtils scopeBreadcrumbUtils) {

        this.scopeBreadcrumbUtils = scopeBreadcrumbUtils;
    }

    @Override
    public String getText(Object element) {

        try {

            // false here and true in the drop-down provider request different forms of the same
            // element's text.
            String scopeText = scopeBreadcrumbUtils.getText(element, false);

            if (scopeText == null) {
                return "";
            }

            return scopeText.length() <= THRESHOLD ? scopeText : scopeText
                    .substring(0, THRESHOLD) + "...";

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

        return "";

    }

    @Override
    public Image getImage(Object element) {

        try {

            return scopeBreadcrumbUtils.getImage(element);

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

        return null;

    }

    @Override
    public Color getBackground(Object element) {

        return JFaceResources
                .getColorRegistry()
                .get(
                        "ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");

    }

    @Override
    public Color getForeground(Object element) {
        // A null foreground tells JFace to use the default color.
        return null;
    }
}
