/*
 * Builds the tooltip text for a breadcrumb element. Definition wrappers are unwrapped to their
 * named element. The active editor's scope utilities then choose between action-block text,
 * assertion text or the element's signature, and the result is passed through the inherited
 * splitLine. Any failure or unsupported element yields "".
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCToolTipProvider;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.utils.DVTFileUtils;

public class ScopeBCToolTipProvider extends BCToolTipProvider {

    @Override
    public String getText(Object element) {

        try {

            if (!(element instanceof IRfBreadcrumbElement)) {
                return "";
            }

            // A definition element is replaced by its named element before the type check, so a
            // definition gets the tooltip of what it names.
            if (element instanceof IRfDefElement) {
                element = ((IRfDefElement) element).getNamedElement();
            }

            if (!(element instanceof IRfNamedElement)) {
                return "";
            }

            // The utilities come from whichever editor is active at call time, not from this
            // provider. The tooltip is empty if that editor is not a breadcrumb host.
            IEditorPart activeEditor = DVTFileUtils.getInstance()
                    .getActiveEditor();

            if (!(activeEditor instanceof IDVTBreadcrumbHost)) {
                return "";
            }

            ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) ((IDVTBreadcrumbHost) activeEditor)
                    .getBreadcrumbUtils(ScopeBreadcrumbViewer.class);

            if (breadcrumbUtils == null) {
                return "";
            }

            // Action blocks are checked before asserts; other named elements fall back to their
            // signature.
            if (breadcrumbUtils.isActionBlock(element)) {

                return splitLine(breadcrumbUtils.getActionBlockName(
                        (IRfActionBlockElement) element, true));

            } else if (breadcrumbUtils.isAssert(element)) {

                return splitLine(breadcrumbUtils.getAssertExpectName(element, true));

            } else {

                return splitLine(((IRfNamedElement) element).getSignature());

            }

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

        return "";

    }

}
