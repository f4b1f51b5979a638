/*
 * Base for popup dialogs that share the plugin's dialog settings. The first time a dialog with a
 * given id opens, its shell is resized with Utils.computeSizeConstraints, and an entry keyed by
 * getId records that this was done.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.Utils;

public abstract class DVTPopupDialog extends PopupDialog {

    /**
     * Static, so one settings object is read when the class loads and shared by every subclass.
     */
    private static final IDialogSettings DIALOG_SETTINGS = DVTPlugin.getDefault().getDialogSettings();

    protected DVTPopupDialog(Shell parent, int shellStyle, boolean takeFocusOnOpen, boolean persistSize, boolean persistLocation, boolean showDialogMenu, boolean showPersistActions, String titleText, String infoText) {
        super(parent, shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu, showPersistActions, titleText, infoText);
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // Once the id entry exists, later opens keep the bounds that super.initializeBounds set.
        if (DIALOG_SETTINGS.get(getId()) == null) {
            Point point = Utils.computeSizeConstraints(getShell(), 50, 20);

            getShell().setSize(point.x, point.y);
            DIALOG_SETTINGS.put(getId(), getId());
        }
    }

    protected IDialogSettings getDialogSettings() {
        return DIALOG_SETTINGS;
    }

    /**
     * Keys the first-open entry, so each dialog kind needs its own stable id.
     */
    protected abstract String getId();
}
