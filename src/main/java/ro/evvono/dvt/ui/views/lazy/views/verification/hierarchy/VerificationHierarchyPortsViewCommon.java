package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.comparators.LabelProviderWrapperComparator;
import ro.evvono.dvt.ui.views.comparators.PromoteComparator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.CompositeComparator;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Contains the common code of the {@link VerificationHierarchyPortsView} implementations.
 *
 */
public abstract class VerificationHierarchyPortsViewCommon extends AbstractFilteredView {
    public static final String ID = "ro.evvono.dvt.ui.views.VerificationHierarchyPortsView"; //$NON-NLS-1$

    /**
     * This view contributes no element information of its own.
     */
    public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.NO_INFORMATION);

    // keeps the verification hierarchy path for which this view displays the ports
    protected TreePath selectedPath;

    // keeps the view which contains this view
    protected final VerificationHierarchyView lazyView;

    // used to decorate with bold the port which is also searched in tree
    protected StringMatcher portOrGenericToPromote;

    // label provider used to render the ports and decorate the promoted ones
    protected IMembersLabelProvider tableLabelProvider;

    // the label provider used when no contributor specific one is available
    protected IMembersLabelProvider defaultLabelProvider = new DVTRfLabelProvider();

    /**
     * Creates a new instance. The provided lazy view cannot be {@code null}, otherwise an exception will be thrown.
     * 
     * @param provider
     *            The provider for this view
     */
    protected VerificationHierarchyPortsViewCommon(VerificationHierarchyView provider) {
        // Fails fast here because every lookup of the contributor goes through lazyView.
        if (provider == null) {
            throw new IllegalArgumentException(
                ( VerificationHierarchyPortsView.class.getName()) + " requires non-null " + (VerificationHierarchyView.class.getName()));
        }
        this.lazyView = provider;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public EnumSet<ViewKind> getKind() {
        return VIEW_KIND;
    }

    /**
     * 
     * @param selectionPath
     *            The tree path we want to get the members of.
     * @return the input to pass to the members' table.
     */
    public MembersViewInput getMembersInput(TreePath selectionPath) {
        // The path must not be null; the contributor gets the path's element and the current port
        // filter.
        IVHViewContributor currentContributor = lazyView.getCurrentContributor();
        return currentContributor.getMembersInput(selectionPath.getElement(), getStringMatcherForPorts());
    }

    /**
     * Sorts the provided list so that the ports matching the promote matcher come first and, if enabled in the
     * preferences, the ports are ordered alphabetically.
     * 
     * @param elements
     *            The sorted or unsorted list of ports we are about to display.
     */
    public void sortOrPromotePorts(List<IDVTElementWrapper> elements) {
        // Comparators apply in the order added: promoted ports first, then alphabetical within
        // each group when that preference is on; with neither, the order is left unchanged.
        CompositeComparator<IDVTElementWrapper> compositeComparator = new CompositeComparator<>();
        if (portOrGenericToPromote != null) {
            compositeComparator.add(new PromoteComparator(portOrGenericToPromote, tableLabelProvider));
        }

        if (PrefConst.getVHViewSortAlphabetically()) {
            compositeComparator.add(new LabelProviderWrapperComparator(tableLabelProvider, true));
        }

        // Sorts in place, so the list passed in has to be modifiable.
        Collections.sort(elements, compositeComparator);
    }

    /**
     * @return the label provider to use for displaying the members of this view.
     */
    public IMembersLabelProvider getCurrentTableLabelProvider() {
        // Falls back to the default provider when the contributor has none; returns null only when
        // there is no contributor.
        IVHViewContributor contributor = lazyView.getCurrentContributor();
        if (contributor == null) {
            return null;
        }

        tableLabelProvider = contributor.getMembersViewLabelProvider();

        if (tableLabelProvider == null) {
            tableLabelProvider = defaultLabelProvider;
        }

        return tableLabelProvider;
    }

    /**
     * @param portOrGenericToPromote
     *            The matcher of the members to promote and decorate when displaying the ports
     */
    public void setPortOrGenericToPromote(StringMatcher portOrGenericToPromote) {
        this.portOrGenericToPromote = portOrGenericToPromote;
    }

    public void setSelectedPath(TreePath path) {
        selectedPath = path;
    }

    /**
     * @return An instance of {@link StringMatcher} to be used to filter the content of the ports.
     */
    protected abstract StringMatcher getStringMatcherForPorts();
}
