/*
 * Proposal that can report the path of the file it would create.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

public interface ICreateFileQuickFixProposal {

    String getNewFilePath();

}
