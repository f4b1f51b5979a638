package ro.evvono.dvt.ui.views.projectexplorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;
import org.eclipse.ui.navigator.INavigatorFilterService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;

/**
 * 
 * DVT-Examples is hidden by using the Common Filters functionality in the Project Explorer.
 * Each entry in the Customize View window of the Project Explorer's View Menu is represented by
 * such a filter. Filters are associated with a patterns, and they can be hidden/shown depending on
 * the resources/elements they match.
 *
 */
public class PEHideNodeHandler extends AbstractHandler {

    /**
     * Id of the common filter that hides the examples node; it is appended to the active filter
     * ids when hiding.
     */
    public static final String FILTER_ID = "org.eclipse.ui.navigator.resources.filters.DVTExamples";

    /**
     * Only the first selected element is considered, and the instructions dialog appears only
     * after a PENode was hidden.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {

        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (selection == null || selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
            return null;
        }
        IStructuredSelection structSel = (IStructuredSelection) selection;
        Object firstEl = structSel.getFirstElement();
        if (firstEl != null && firstEl instanceof PENode) {
            PENode node = (PENode) firstEl;
            hide(node);
        }
        else {
            return null;
        }

        howToShowDialog();

        return null;
    }

    /**
     * Creates and opens a message dialog which explains how to show DVT-Examples again in the
     * Project Explorer view (under Customize View).
     */
    private void howToShowDialog() {
        String message =
            "You have chosen to hide DVT-Examples from the Project Explorer!\n" + "\n" + "To show it again, click the View Menu button in the Project Explorer,\n" +
                            "then pick the Customize View sub-menu.";
        MessageDialog dialog = new MessageDialog( Utils.getActiveShell(), "Hide DVT-Examples", null, message, MessageDialog.INFORMATION,
            new String[] { IDialogConstants.OK_LABEL }, 0 ) {

            // Replaces the plain message label with a Link so the text is rendered with the
            // platform link colour; the listener added below does nothing on click.
            @Override
            protected Control createMessageArea( Composite composite ) {
                // create image
                Image image = getImage();
                if ( image != null && message != null ) {
                    imageLabel = new Label( composite, SWT.NULL );
                    image.setBackground( imageLabel.getBackground() );
                    imageLabel.setImage( image );
                    GridDataFactory.fillDefaults().align( SWT.CENTER, SWT.BEGINNING ).applyTo( imageLabel );
                    Link link = new Link( composite, getMessageLabelStyle() );
                    link.setText( message );
                    DVTUiUtils.setPlatformLinkColor( link );
                    GridDataFactory.fillDefaults().align( SWT.FILL, SWT.BEGINNING ).grab( true, false )
                                    .hint( convertHorizontalDLUsToPixels( IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH ), SWT.DEFAULT ).applyTo( link );
                    link.addSelectionListener( new SelectionAdapter() {
                    } );
                    return composite;
                }
                // no image or message
                return composite;
            }
        };
        dialog.open();
    }

    /**
     * Activates the DVT-Examples viewer filter in the Project Explorer, keeping the filters that
     * are already active, so that the examples node is hidden.
     */
    private void hide(PENode node) {

        try {

            IWorkbenchPage page = DVTUiUtils.getActivePage();
            if (page == null) {
                return;
            }

            // showView opens or activates the Project Explorer; the cast assumes that view id is a
            // CommonNavigator.
            CommonNavigator view = (CommonNavigator) page.showView("org.eclipse.ui.navigator.ProjectExplorer");
            if (view == null) {
                return;
            }

            INavigatorFilterService filterService = view.getNavigatorContentService().getFilterService();
            if (filterService == null) {
                return;
            }

            // Visible filters (visible in Customize View window)
            // Also get the active filters. The active ones are either visible, or invisible but
            // included in the list of activated by customize view.
            ICommonFilterDescriptor[] filterDescriptors = filterService.getVisibleFilterDescriptors();
            // activateFilterIdsAndUpdateViewer replaces the whole active set, so the currently
            // active visible filters must be collected first or they would be switched off.
            if (filterDescriptors == null) {
                return;
            }
            List<ViewerFilter> visibleActiveFilters = Arrays.asList(filterService.getVisibleFilters(true));

            List<String> activeFilterIds = new ArrayList<>();

            for (ICommonFilterDescriptor filterDescriptor : filterDescriptors) {
                ViewerFilter filter = filterService.getViewerFilter(filterDescriptor);
                // Matching is by filter instance, so this relies on getViewerFilter returning the
                // same objects the service reports as active.
                if (visibleActiveFilters.contains(filter)) {
                    activeFilterIds.add(filterDescriptor.getId());
                }
            }

            // Added unconditionally; if it was already active the id appears twice in the array.
            activeFilterIds.add(FILTER_ID);

            filterService.activateFilterIdsAndUpdateViewer(activeFilterIds.toArray(new String[activeFilterIds.size()]));
            // Persisting keeps the examples node hidden across workbench restarts.
            filterService.persistFilterActivationState();
        }
        catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
