/*
 * Exposes a definition's children; the default returns null, so callers must check.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;

public interface IRfDefContainer {
	default Collection<?> getChildren() {
		return null;
	}
}
