package ro.evvono.dvt.linter.ui;

import org.eclipse.ui.IEditorInput;

/**
 * Input of Linter HTML Reports
 */
public interface ILinterReportInput extends IEditorInput {

    /**
     * Reports have no autofix unless an implementation says otherwise.
     */
    default boolean hasAutofix() {
        return false;
    }
}
