package ro.evvono.dvt.model.floatingwidgets;

/**
 * Base of the entries a notification tracker keeps: something that is dirty, and why. Two entries
 * are equal when they are of the same class and have the same reason.
 */
public class FNotificationDirtyResource {

	private final FNotificationDirtyReason dirtyReason;

	public FNotificationDirtyResource(FNotificationDirtyReason dirtyReason) {
		this.dirtyReason = dirtyReason;
	}

	public FNotificationDirtyReason getReason() {
		return dirtyReason;
	}

	@Override
	public int hashCode() {
		return 31 + ((dirtyReason == null) ? 0 : dirtyReason.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires the exact same class, so entries of different subclasses never match.
		// Subclasses rely on this before casting.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Reasons are compared with ==, so only the same reason instance matches. Equal entries
		// then always share the hash above.
		return dirtyReason == ((FNotificationDirtyResource) obj).dirtyReason;
	}
}
