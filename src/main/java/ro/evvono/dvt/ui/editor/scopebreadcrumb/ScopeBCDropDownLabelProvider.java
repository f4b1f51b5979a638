/*
 * Supplies the text, icon and tooltip for each entry of the breadcrumb drop-down list. Text and
 * icon come from the shared ScopeBreadcrumbUtils, and the tooltip comes from the given tooltip
 * provider. Every call catches any Throwable, logs it and falls back to an empty string or a null
 * image, so one bad element yields a blank entry instead of an exception.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownLabelProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.BCToolTipProvider;

public class ScopeBCDropDownLabelProvider extends BCDropDownLabelProvider {

    private ScopeBreadcrumbUtils scopeBreadcrumbUtils;
    private BCToolTipProvider tooltipProvider;

    public ScopeBCDropDownLabelProvider(
            ScopeBreadcrumbUtils scopeBreadcrumbUtils,
            BCToolTipProvider inputTooltipProvider) {

        this.scopeBreadcrumbUtils = scopeBreadcrumbUtils;
        this.tooltipProvider = inputTooltipProvider;

    }

    @Override
    public String getText(Object element) {

        try {

            // Passes true where the input label provider passes false, so drop-down entries get a
            // different form of the scope text.
            return scopeBreadcrumbUtils.getText(element, true);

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

    /**
     * Not marked as an override. It forwards to the tooltip provider given at construction and
     * returns "" on failure.
     */
    public String getToolTipText(Object element) {
        try {

            return tooltipProvider.getText(element);

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

        return "";
    }

}
