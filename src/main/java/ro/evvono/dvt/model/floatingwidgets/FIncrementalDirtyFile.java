/*
 * Holds one dirty resource of a project with the notification provider of its language. Equality
 * and hash add the resource to the inherited reason, so the provider plays no part: two entries
 * that differ only in provider are equal.
 */
package ro.evvono.dvt.model.floatingwidgets;

import org.eclipse.core.resources.IResource;

/**
 * A dirty file (or resource) of a project, with the provider of the language it is compiled by.
 */
public class FIncrementalDirtyFile extends FNotificationDirtyResource {

	private final IResource resource;

	private final DVTFNotificationProvider provider;

	public FIncrementalDirtyFile(IResource resource, FNotificationDirtyReason dirtyReason,
			DVTFNotificationProvider provider) {
		super(dirtyReason);
		this.resource = resource;
		this.provider = provider;
	}

	public IResource getResource() {
		return resource;
	}

	public DVTFNotificationProvider getProvider() {
		return provider;
	}

	@Override
	public int hashCode() {
		// A null resource counts as 0, matching the null handling in equals.
		return 31 * super.hashCode() + ((resource == null) ? 0 : resource.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		// super.equals has already rejected null and other classes, so this cast cannot fail.
		IResource otherResource = ((FIncrementalDirtyFile) obj).resource;
		return resource == null ? otherResource == null : resource.equals(otherResource);
	}

	@Override
	public String toString() {
		return String.valueOf(resource);
	}
}
