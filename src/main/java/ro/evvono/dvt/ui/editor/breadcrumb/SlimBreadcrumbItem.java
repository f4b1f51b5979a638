package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.swt.widgets.Composite;

/**
 * The slim variant of the breadcrumb item.
 */
public class SlimBreadcrumbItem extends AbstractBreadcrumbItem {
    
    /**
     * Constructs a new slim breadcrumb item.
     * 
     * @param viewer the parent viewer
     * @param parent the parent composite
     */
    public SlimBreadcrumbItem(AbstractBreadcrumbViewer viewer, Composite parent) {
        // fContainer is set up by the superclass constructor, so the details block can only be
        // created after super().
        super(viewer, parent);
        
        // create details container
        fDetailsBlock = new SlimBreadcrumbItemDetails(this, fContainer);
    }

}
