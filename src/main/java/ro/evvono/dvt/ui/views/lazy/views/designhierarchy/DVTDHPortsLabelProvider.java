/*
 * Builds ports-view labels from the signal label given by DHViewUtils. The label is optionally
 * prefixed by the power format rule name stored on the wrapper. It is then suffixed with the
 * interface instance text for interface ports, or with the parameter value for other named
 * elements; both come from the owning ports view. Non-wrapper inputs, and wrappers holding neither
 * a string nor a named element, get an empty label.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.designhierarchy.DHPortsLabelProvider;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;

public class DVTDHPortsLabelProvider extends DHPortsLabelProvider {

    LazyDesignHierarchyPortsView view;

    public DVTDHPortsLabelProvider(LazyDesignHierarchyPortsView view) {
        super();
        this.view = view;
        // showUpf is inherited from DHPortsLabelProvider and is set from the preferences once, at
        // construction.
        this.showUpf = PrefConst.getDHViewShowUPF();
    }

    public String getText(Object wrapper) {
        
        if (!(wrapper instanceof IDVTElementWrapper)) {
            return "";
        }

        Object element = ((IDVTElementWrapper) wrapper).getRfElement();

        if (element instanceof String) {
            return (String) element;
        }

        if (!(element instanceof IRfNamedElement)) {
            return "";
        }
        
        String mainLabel = DHViewUtils.getSignalLabelText((IRfNamedElement) element);
        if (showUpf) {
            // The rule name is read from additional info set on the wrapper; when it is absent, no
            // prefix is added. For example, rule R with main label L gives "[R] L".
            String pfRule = (String) ((IDVTElementWrapper) wrapper).getAdditionalInfo(IDVTElementWrapper.Attribute.PF_RULE_NAME);
            if (pfRule != null)
                mainLabel = "[" + pfRule + "] " + mainLabel;
        }

        if (element instanceof IRfPortElement) {
            IRfPortElement port = (IRfPortElement) element;
            if (port.isInterfacePort()) {
                String instanceText = view.getInterfaceInstanceText(port);
                if (instanceText != null) {
                    mainLabel = mainLabel + " : " + instanceText;
                }
            }
        } else {
            // Every named element that is not a port is treated as a parameter. A null value
            // leaves the label unchanged; otherwise " = " and the value are appended.
            String valueText = view.getParamValue((IRfNamedElement) element);
            if (valueText != null) {
                mainLabel = mainLabel + " = " + valueText;
            }
        }

        return mainLabel;
    }
}
