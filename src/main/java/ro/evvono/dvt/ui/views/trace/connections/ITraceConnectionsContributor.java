package ro.evvono.dvt.ui.views.trace.connections;

import java.util.List;

import ro.evvono.dvt.ui.trace.connections.model.TCEndSet;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.UpdateJob;

/**
 * Interface representing the contributions of the Trace Connections view.
 */
public interface ITraceConnectionsContributor extends IDVTViewContributor {

    /**
     * ID used in order to provide custom label provider for the Why view.
     */
    String WHY_VIEW_LABEL_PROVIDER_ID = "why-view-label-provider";

    /**
     * ID used in order to provide custom label provider for the Other view of the trace
     * connections.
     */
    String TRACE_CONNECTIONS_VIEW_LABEL_PROVIDER_ID = "trace-connections-label-provider";

    /**
     * Called when Hot view needs to be created.
     *
     * @param startNode
     *            the {@link TCNode} from which the trace connections tree has been created
     * @param forward
     *            whether to use forward connections or not when constructing the tree
     * @param mainUpdateJob
     *            the main {@link UpdateJob} which runs the trace connections algorithm
     *
     * @return the top {@link IDVTElementWrapper} in the trace connections tree
     */
    IDVTElementWrapper makeHotViewTree(TCNode startNode, boolean forward, UpdateJob mainUpdateJob);

    /**
     * Called when Full view needs to be created.
     *
     * @param startNode
     *            the {@link TCNode} from which the trace connections tree has been created
     * @param mainUpdateJob
     *            the main {@link UpdateJob} which runs the trace connections algorithm
     *
     * @return the top {@link IDVTElementWrapper} in the trace connections tree
     */
    IDVTElementWrapper makeFullViewTree(TCNode startNode, UpdateJob mainUpdateJob);

    /**
     * Called when Other view needs to be created.
     *
     * @param startNode
     *            the {@link TCNode} from which the trace connections tree has been created
     * @param sinkPreference
     *            the {@link TCPathPoint} representing the oriented end preferred by the user
     * @param sourceSet
     *            the set of {@link TCEndSet.End} source signals for which trace connections should
     *            be created
     * @param sinkSet
     *            the set of {@link TCEndSet.End} sink signals for which trace connections should be
     *            created
     * @param mainUpdateJob
     *            the main {@link UpdateJob} which runs the trace connections algorithm
     *
     * @return the list of top {@link IDVTElementWrapper} in the trace connections tree
     */
    List<IDVTElementWrapper> makeHotViewList(TCNode startNode, TCPathPoint sinkPreference,
            TCEndSet sourceSet, TCEndSet sinkSet, UpdateJob mainUpdateJob);

    /**
     * Creates the label provider for the Other view of the trace connections, the one with signal
     * values.
     *
     * @param view
     *            the {@link TraceConnectionsView} for which label provider should be created
     *
     * @return label provider for the trace connections Other view
     */
    IMembersLabelProvider getTCPortsLabelProvider(TraceConnectionsView view);

    /**
     * Get custom label provider for a specific view based on the provided label provider id.
     *
     * @param view
     *            the {@link TraceConnectionsView} for which this label provider is created
     * @param labelProviderId
     *            id used to signal whether this label provider is created for the why view or for
     *            the trace connections view
     *
     * @return the label provider
     */
    DVTBaseLabelProvider getCustomLabelProvider(TraceConnectionsView view, String labelProviderId);
}
