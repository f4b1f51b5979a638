package ro.evvono.dvt.launch.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Class to create a Debug group where the user has to choose one nature only. The natures from `naturesToChose` will be put on buttons and only one can be selected at
 * a time.<br/>
 * Use method getDebugTargetNature to get the nature chosen by user
 * 
 */
@SuppressWarnings("javadoc")
public class DVTDebugTargetNatureGroup {

    private Button fEDebug;

    private Button fSVDebug;

    private Button fVHDLDebug;

    /**
     * Creates a group for e/SV/VHDL debugging.<br/>
     * 
     * @param parent
     * @param naturesToChose
     * @param selectNature
     * @return the created group
     */
    public Group createGroup(Composite parent, List<String> naturesToChose, String selectNature) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Debug Target: ");
        GridData groupData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        groupData.widthHint = 400;
        group.setLayoutData(groupData);
        group.setLayout(new GridLayout());
        // When the requested nature is not offered, the first offered one in the order Verilog, e,
        // VHDL is selected; if none of the three is offered, selectNature stays as it was and must
        // not be null.
        if (!naturesToChose.contains(selectNature)) {
            if (naturesToChose.contains("ro.evvono.vlogdt.VlogNature")) {
                selectNature = "ro.evvono.vlogdt.VlogNature";
            } else if (naturesToChose.contains("ro.evvono.edt.enature")) {
                selectNature = "ro.evvono.edt.enature";
            } else if (naturesToChose.contains("ro.evvono.vhdldt.VhdlNature")) {
                selectNature = "ro.evvono.vhdldt.VhdlNature";
            }
        }
        if (naturesToChose.contains("ro.evvono.edt.enature")) {
            fEDebug = new Button(group, SWT.RADIO);
            fEDebug.setText("e Language");
            // Buttons are added in the order e, Verilog, VHDL, and that order is independent of
            // the fallback order above.
            fEDebug.setSelection(selectNature.equals("ro.evvono.edt.enature"));
        }
        if (naturesToChose.contains("ro.evvono.vlogdt.VlogNature")) {
            fSVDebug = new Button(group, SWT.RADIO);
            fSVDebug.setText("System Verilog");
            fSVDebug.setSelection(selectNature.equals("ro.evvono.vlogdt.VlogNature"));
        }
        if (naturesToChose.contains("ro.evvono.vhdldt.VhdlNature")) {
            fVHDLDebug = new Button(group, SWT.RADIO);
            fVHDLDebug.setText("VHDL");
            fVHDLDebug.setSelection(selectNature.equals("ro.evvono.vhdldt.VhdlNature"));
        }

        return group;
    }

    /**
     * @return the nature to be used for debugging (choosed by user)
     */
    public String getDebugTargetNature() {
        // Returns an empty string when no button exists or none is selected; fields stay null for
        // natures that were not offered.
        if (fEDebug != null && fEDebug.getSelection()) {
            return "ro.evvono.edt.enature";
        } else if (fSVDebug != null && fSVDebug.getSelection()) {
            return "ro.evvono.vlogdt.VlogNature";
        } else if (fVHDLDebug != null && fVHDLDebug.getSelection()) {
            return "ro.evvono.vhdldt.VhdlNature";
        }
        return "";
    }
}
