package ro.evvono.dvt.ui.views.inspect;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;

/**
 * Produces inspect view content for one kind of selection, together with its event, previewer and
 * compile information.
 */
public interface IInspectViewContributor extends IDVTViewContributor {
	InspectViewUpdateEvent createEventFromPreliminary(InspectViewUpdateEvent previousEvent);
	
	InspectViewInput getInput(InspectViewUpdateEvent event);
	
	void updatePreviewer(DVTPreviewSourceViewer sourceViewer, IHyperlinkDetector hyperlinkDetector, boolean isNew);
	
	FileCompileInfo getCompileInfo(IFile file);

	/**
	 * For a Problem hit the Linter Problems View title and description should be displayed
	 * in the dummy problem (if no problem is selected).
	 *
	 * @param linterHit The linter or the QA problem hit
	 * @return The list of components which identify the problem hit under the linter group
	 */
	default List<String> getLinterProblemsViewTitleAndDescription(Object linterHit) {
		// Null by default, meaning the contributor supplies no linter title or description;
		// implementations override it only for problem hits.
		return null;
	}
}
