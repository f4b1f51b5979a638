package ro.evvono.dvt.ui.views.inspect;

import java.util.Set;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;

public abstract class InspectViewCommon extends ViewPart {

    public static final String ID = "ro.evvono.dvt.ui.views.InspectView";

    /**
     * The set is keyed by identity and shared by all views. It is changed in createPartControl and
     * dispose and read during update, so these calls are expected on one thread; the initial
     * capacity of 3 is only a hint.
     */
    protected static final Set<InspectView> ALL_ACTIVE_INSTANCES = new IdentityHSet<>(3);

    public static final String DISABLE_INSPECT_VIEW_ENV_VAR = "DISABLE_INSPECT_VIEW";

    /** component used for inspectable objects */
    protected InspectViewComponent fInspectViewComponent;

    /** The last update event since the last update call on the view */
    protected InspectViewUpdateEvent lastEvent;

    /**
     * This is a marker event with no element and no selection. It asks for a refresh, and the
     * implementations resolve it against the stored last event.
     */
    public static final InspectViewUpdateEvent LAST_EVENT_UPDATE =
            new InspectViewUpdateEvent((IDVTElementWrapper) null, (SelectionChangedEvent) null);

    public void update(InspectViewUpdateEvent event) {
        try {
            for (InspectView inspectViewInstance : ALL_ACTIVE_INSTANCES) {
                // The LAST_EVENT_UPDATE marker stands for this view's stored event while one is
                // pending, so the marker does not replace it.
                InspectViewUpdateEvent instanceEvent = event == LAST_EVENT_UPDATE && inspectViewInstance.lastEvent != null
                        ? inspectViewInstance.lastEvent : event;
                // The event is recorded before the ignore check. It stays stored if the view skips
                // it, and is cleared once the view handles it.
                updateInspectInstanceLastEvent(inspectViewInstance, instanceEvent);

                // only update visible views; if not visible, set update when toggled to visible:
                if (shouldIgnoreUpdateEvent(inspectViewInstance, instanceEvent))
                    continue;

                // handle browser view update
                if (shouldUpdateBrowserInspect(inspectViewInstance, instanceEvent)) {
                    updateBrowserInspect(inspectViewInstance, instanceEvent);
                } else {
                    updateInspect(inspectViewInstance, instanceEvent);
                }

                // the event is handled now, so clear the stored last event
                updateInspectInstanceLastEvent(inspectViewInstance, null);

                // force layout of the view and its parent
                layoutInspectView(inspectViewInstance);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    protected void updateInspectInstanceLastEvent(InspectView inspectViewInstance, InspectViewUpdateEvent event) {
        inspectViewInstance.lastEvent = event;
    }

    protected abstract boolean shouldIgnoreUpdateEvent(InspectView inspectViewInstance, InspectViewUpdateEvent event);

    protected abstract boolean shouldUpdateBrowserInspect(InspectView inspectViewInstance,
            InspectViewUpdateEvent event);

    protected abstract void updateInspectInstanceLastIgnoredEvent(InspectView inspectViewInstance,
            InspectViewUpdateEvent event);

    protected abstract void updateBrowserInspect(InspectView inspectViewInstance, InspectViewUpdateEvent event);

    protected abstract void updateInspect(InspectView inspectViewInstance, InspectViewUpdateEvent event);

    protected abstract void layoutInspectView(InspectView inspectViewInstance);

    public abstract void refreshBrowserInspect();

}
