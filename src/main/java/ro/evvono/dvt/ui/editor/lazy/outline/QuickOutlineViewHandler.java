/*
 * Command handler that opens the quick outline popup for the active editor; execute ignores the
 * event and always returns null.
 */
package ro.evvono.dvt.ui.editor.lazy.outline;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

public class QuickOutlineViewHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        openQuickLazyOutlineView();
        return null;
    }

    public static QuickLazyOutlineView openQuickLazyOutlineView() {

        // Returns null without opening anything when the active editor is not a DVTEditor, when
        // this check on its project returns false, or when the editor creates no view.
        IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
        DVTEditor editor;
        if (activeEditor instanceof DVTEditor) {
            editor = (DVTEditor) activeEditor;
        } else {
            return null;
        }

        if (!DVTPlugin.getDefault().collect().c(editor.getProject(), "F636F7265")) {
            return null;
        }

        QuickLazyOutlineView view = editor.createQuickOutlineView();
        if (view == null) {
            return null;
        }

        // setInput sets the title and fills the tree before the popup opens; then the shell is
        // focused and forced active to the front.
        view.setInput(null);
        view.open();
        view.setFocus();
        view.getShell().forceActive();

        return view;
    }

}
