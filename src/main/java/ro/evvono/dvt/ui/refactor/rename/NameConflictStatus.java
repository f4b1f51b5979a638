/*
 * Carries a status for a rename name conflict, with an optional list of conflicting candidate
 * elements and a NameConflictStatusType tag. The three-argument constructor leaves the tag null.
 * hasConflicts is true only when a non-empty candidate list has been set.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.List;

import org.eclipse.core.runtime.Status;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class NameConflictStatus<T extends IRfNamedElement> extends Status {

	private List<T> fCandidates;

	private NameConflictStatusType nameConflictStatusType;

	public NameConflictStatus(int severity, String pluginId, String message) {
		super(severity, pluginId, message);
	}

	public NameConflictStatus(int severity, String pluginIn, String message, NameConflictStatusType nameConflictStatusType) {
		this(severity, pluginIn, message);
		this.nameConflictStatusType = nameConflictStatusType;
	}

	public void setConflicting(List<T> candidates) {
		// Stores the caller's list without copying it.
		fCandidates = candidates;
	}

	public List<T> getCandidates() {
		return fCandidates;
	}

	public boolean hasConflicts() {
		if (fCandidates == null || fCandidates.isEmpty()) {
			return false;
		} else {
			return true;
		}

	}

	public NameConflictStatusType getNameConflictStatusType() {
		return nameConflictStatusType;
	}
}
