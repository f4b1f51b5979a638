/*
 * Supplies the set of changed files that destroySession reads when a session ends.
 */
package ro.evvono.dvt.ui.reportissue;

import java.util.Set;

import ro.evvono.dvt.model.reflection.DeltaFileWrapper;

public interface IncrementalDeltaFilesCallback {
	Set<DeltaFileWrapper> getDeltaFiles();
}
