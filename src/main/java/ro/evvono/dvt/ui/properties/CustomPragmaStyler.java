package ro.evvono.dvt.ui.properties;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.TextStyle;

import ro.evvono.dvt.ui.custompragma.CustomPragma;

class CustomPragmaStyler extends StyledString.Styler {

    private final CustomPragma customPragma;
    final CustomPragmasPrefPage.CustomPragmaLabelProvider labelProvider;

    CustomPragmaStyler(CustomPragmasPrefPage.CustomPragmaLabelProvider labelProvider, CustomPragma customPragma) {
        super();
        this.labelProvider = labelProvider;
        this.customPragma = customPragma;
    }

    @Override
    public void applyStyles(TextStyle textStyle) {
        if (customPragma.isOverriden()) {
            textStyle.strikeout = true;
        }
        if (customPragma.isGlobal()) {
            // If the registry holds no color under this key, get returns null and the text keeps
            // its default foreground.
            textStyle.foreground = JFaceResources.getColorRegistry().get(
                    "ro.evvono.dvt.ui.prefpages.settingsManagementCustomPragmasForegroundColor"); //$NON-NLS-1$
        }
    }

}
