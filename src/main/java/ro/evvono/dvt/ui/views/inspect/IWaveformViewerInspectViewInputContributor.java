/*
 * Decides whether a field element can be shown in the inspect view as waveform content, returning
 * an InspectViewInput or null. The default method first checks the element kind and the project's
 * waveform input. With a path given, it asks the waveform factory directly. Otherwise it uses the
 * active editor and the offset, through the getNamedElementAndScope that implementers supply.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.DVTDocumentCommon;

public interface IWaveformViewerInspectViewInputContributor {

    /**
     * @param offset
     *            is the position in a file opened in an IEditorPart; it is ignored if nameAndScope is not null
     * @return a new {@link InspectViewInput} if the reference was a valid <i>WaveformViewerInput</i>
     */
    default InspectViewInput getWaveformInspectViewInput(IProject iProject, IRfNamedElement name, int offset,
            ElementPath nameAndScope) {

        // Only field elements can carry waveform values, so any other kind, null included, yields
        // null.
        if (!(name instanceof IRfFieldElement)) {
            return null;
        }

        // A VCD waveform must be set as the project's input, and it must not be empty.
        if (!DVTWaveViewIDEFactory.getInstance().isVcdSetAsInput(iProject)) {
            return null;
        }

        if (DVTWaveViewIDEFactory.getInstance().isEmptyWaveformSetAsInput(iProject)) {
            return null;
        }

        // With an explicit path, the editor and offset are never consulted.
        if (nameAndScope != null) {
            return DVTWaveViewIDEFactory.getInstance().getInspectViewInput(
                    iProject, nameAndScope, name);
        }

        IEditorPart activeEditor = DVTInspectViewUtils.getInstance().getActiveEditor();

        if (activeEditor == null) {
            return null;
        }

        IRfNamedElementAndScope inspectNameAndScopeObject = getNamedElementAndScope(activeEditor, offset);
        if (inspectNameAndScopeObject == null) {
            return null;
        }
        String inspectViewInputContent = DVTWaveViewIDEFactory.getInstance()
                .getInspectViewInputContent(activeEditor, inspectNameAndScopeObject, offset);
        // Content made only of whitespace counts as no content, so no empty input is built.
        if (inspectViewInputContent == null || inspectViewInputContent.isBlank()) {
            return null;
        }

        return new InspectViewInput(inspectViewInputContent, DVTDocumentCommon.getLineDelimiterByProject(iProject));
    }

    /**
     * Implementers map an editor position to an element and scope; returning null ends the lookup
     * with no input.
     */
    public IRfNamedElementAndScope getNamedElementAndScope(IEditorPart editor, int selectedPosition);

}
