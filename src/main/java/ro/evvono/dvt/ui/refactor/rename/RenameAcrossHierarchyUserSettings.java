/*
 * Wraps a DVTRenameRefactorInfo, which is set once at construction and can then only be read
 * through its getter.
 */
package ro.evvono.dvt.ui.refactor.rename;

public class RenameAcrossHierarchyUserSettings {
	private DVTRenameRefactorInfo fRenameInfo;

	/**
	 * @param renameInfo
	 */
	public RenameAcrossHierarchyUserSettings(DVTRenameRefactorInfo renameInfo) {
		super();
		fRenameInfo = renameInfo;
	}

	/**
	 * @return the rename info
	 */
	public DVTRenameRefactorInfo getRenameInfo() {
		return fRenameInfo;
	}
}
