/*
 * Opens a dialog that shows the whole DVT problem hierarchy as a tree, starting from the root
 * category held by DVTProblemManager. The content provider walks each category to its
 * subcategories and problem kinds. The label provider marks each entry with [C] for a category or
 * [K] for a kind. The handler only opens the dialog and returns null.
 */
package ro.evvono.dvt.ui.problems;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.ui.Utils;

/** Handler used to show all problem kinds and categories. */
public class ShowAll extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // The return value of open is not used.
        MessageDialog d = new TheDialog();
        d.open();
        return null;
    }

    static class TheDialog extends MessageDialog {

        public TheDialog() {
            // The title and the message text are the same; NONE shows no image, and the single OK
            // button at index 0 is the default.
            super(Utils.getActiveShell(), "DVT Problem Categories and IDs", null, "DVT Problem Categories and IDs", MessageDialog.NONE, new String[] { "OK" }, 0);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            // Replaces the computed shell size with a fixed 600 by 400 pixels.
            shell.setSize(600, 400);
        }

        @Override
        protected Control createCustomArea(Composite parent) {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout());
            area.setLayoutData(new GridData(GridData.FILL_BOTH));
            // The tree fills the area in both directions and scrolls both ways when the hierarchy
            // is larger than the dialog.
            TreeViewer viewer = new TreeViewer(area, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

            viewer.setContentProvider(new ITreeContentProvider() {
                @Override
                public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                }

                @Override
                public void dispose() {
                }

                @Override
                public boolean hasChildren(Object element) {
                    // Every element that is not a kind is treated as expandable, so a category
                    // always shows an expand control, even when it has no children.
                    if (element instanceof DVTProblemKind) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public Object getParent(Object element) {
                    if (element instanceof DVTProblemKind) {
                        // A kind's parent is its category and a category's parent is its parent
                        // category; any other element has no parent.
                        return ((DVTProblemKind) element).getCategory();
                    } else if (element instanceof DVTProblemCategory) {
                        return ((DVTProblemCategory) element).getParent();
                    }
                    return null;
                }

                @Override
                public Object[] getElements(Object inputElement) {
                    // The input is the root category, and the top level lists only its
                    // subcategories, not the root's own kinds.
                    return ((DVTProblemCategory) inputElement).getChildren().toArray();
                }

                @Override
                public Object[] getChildren(Object parentElement) {
                    List<Object> result = new ArrayList<Object>();
                    if (parentElement instanceof DVTProblemCategory) {
                        // Subcategories come before the category's kinds, in the order given by
                        // getChildren and by the values of the kinds map.
                        result.addAll(((DVTProblemCategory) parentElement).getChildren());
                        result.addAll(((DVTProblemCategory) parentElement).getProblemKinds().values());
                    }
                    return result.toArray();
                }
            });

            viewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    // The base text is the element's toString, which then gets a prefix for its
                    // type.
                    String superText = super.getText(element);
                    if (element instanceof DVTProblemCategory) {
                        superText = "[C] " + superText;
                    }
                    if (element instanceof DVTProblemKind) {
                        superText = "[K] " + superText;
                    }
                    return superText;
                }
            });

            // The input is set last, so the tree is filled once both providers are in place.
            viewer.setInput(DVTProblemManager.ROOT_CATEGORY);

            return area;
        }
    }
}
