/*
 * Builds a filter matcher from an Eclipse marker and runs it once, giving the caller a
 * GUIFilterResult for that marker. The constructor fills the inherited fields in a fixed order:
 * the view from the marker subtype, the project from the marker's resource, the parser path from
 * an attribute or the resource, the precompiled flag, a text provider for the marker message, and
 * finally the project's filters for that view. filterElement then calls the inherited matches().
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.utils.DVTFileUtils;

public class DVTMarkerGUIFilterMatcher extends DVTGUIFilterMatcher {
	private IMarker fMarker;

	private DVTMarkerGUIFilterMatcher(IMarker marker) {

		// A marker that no longer exists leaves every inherited field at its default before
		// matches() runs.
		if (!marker.exists())
			return;

		// A CoreException aborts setup at the failing step, so fields assigned after it keep their
		// defaults.
		try {
			// A marker that is neither a problem nor a task keeps the inherited fViewName, and
			// that value is still used for the filter lookup below.
			if (marker.isSubtypeOf(IMarker.PROBLEM))
				fViewName = ViewSet.ViewName.PROBLEMS;
			else if (marker.isSubtypeOf(IMarker.TASK))
				fViewName = ViewSet.ViewName.TASKS;

			fMarker = marker;
			fProject = fMarker.getResource().getProject();

			Map<String, Object> markerAttributes = marker.getAttributes();
			if (markerAttributes == null)
				return;

			// The stored file name attribute takes precedence; the resource is consulted only when
			// it is absent.
			if (markerAttributes.containsKey("ro.evvono.dvt.file_name"))
				fParserPath = (String) markerAttributes.get("ro.evvono.dvt.file_name");
			else {
				// No file name attribute: derive the parser path from the marker's resource
				ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(fMarker.getResource());
				if (parserPath != null)
					fParserPath = parserPath.path;
			}

			if (fParserPath != null)
				isPrecompiled = PrecompiledDBUtils.isPrecompiledFile(fProject, fParserPath);

			// The message is read when the text is requested, not here, and an empty string stands
			// in for a missing message.
			fTextProvider = () -> {
										return marker.getAttribute(IMarker.MESSAGE, "");
									};

			fFilters = DVTViewManager.getGuiFilters(fProject, fViewName);

		} catch (CoreException e) {
		}
	}

	public static GUIFilterResult filterElement(IMarker marker) {
		return new DVTMarkerGUIFilterMatcher(marker).matches();
	}
}
