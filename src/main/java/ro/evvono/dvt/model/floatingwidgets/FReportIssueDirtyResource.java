package ro.evvono.dvt.model.floatingwidgets;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the reason why something failed.
 * 
 */
public class FReportIssueDirtyResource extends FNotificationDirtyResource {
	/**
	 * EnumMap keeps reasons in declaration order with one message per reason, so adding the same
	 * reason again replaces its message.
	 */
	private Map<FNotificationDirtyReason, String> reasons = new EnumMap<>(FNotificationDirtyReason.class);

	public FReportIssueDirtyResource(FNotificationDirtyReason dirtyReason) {
		super(dirtyReason);

		// also records the reason in the reasons map
		reasons.put(dirtyReason, null);
	}

	/**
	 * Custom constructor
	 * 
	 * @param dirtyReason the reason why something failed
	 * @param message     extra info or null
	 */
	public FReportIssueDirtyResource(FNotificationDirtyReason dirtyReason, String message) {
		super(dirtyReason);

		// also records the reason with message in the reasons map
		reasons.put(dirtyReason, message);
	}

	/**
	 * Adds secondary reason
	 * 
	 * @param secondaryDirtyReason more reasons can be added
	 */
	public void addReason(FNotificationDirtyReason secondaryDirtyReason) {
		addReason(secondaryDirtyReason, null);
	}

	/**
	 * Adds secondary reason with message
	 * 
	 * @param dirtyReason        the secondary reason
	 * @param message extra info about the reason
	 */
	public void addReason(FNotificationDirtyReason dirtyReason, String message) {
		reasons.put(dirtyReason, message);
	}

	public Map<FNotificationDirtyReason, String> getReasons() {
		// Returns the live map; changes made by callers affect this resource.
		return reasons;
	}
}
