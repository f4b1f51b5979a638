/*
 * Keeps at most one report-issue record per Eclipse project, in a single shared enum instance, and
 * turns its recorded reasons into notification text. addDirtyResource stores the first record for
 * a project and merges the reasons of later ones into it, but only while the report-issue
 * notification preference is on. The remove methods drop map entries at once and queue disposal of
 * the matching floating widgets on the SWT display thread.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public enum FReportIssueNotificationTracker implements IFNotificationTracker {
	INSTANCE;

	/**
	 * Holds one record per project; later additions for the same project go into this first stored
	 * record rather than replacing it.
	 */
	private HashMap<IProject, FReportIssueDirtyResource> dirtyResourcesMap = new HashMap<>(1);

	@Override
	public void addDirtyResource(IProject project, FNotificationDirtyResource dirtyResource) {
		if (project == null) {
			return;
		}
		// Records of any other kind are ignored silently, which makes the casts below valid.
		if (!(dirtyResource instanceof FReportIssueDirtyResource)) {
			return;
		}

		if (!PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.REPORT_AN_ISSUE_NOTIFICATION_ENABLED")) {
			return;
		}

		FReportIssueDirtyResource existingDirtyResource = dirtyResourcesMap.get(project);
		if (existingDirtyResource != null) {
			// Merges only the incoming record's current reason, with the detail text its reasons
			// map holds for it, into the stored record.
			FReportIssueDirtyResource reportIssueDirtyResource = (FReportIssueDirtyResource) dirtyResource;
			FNotificationDirtyReason reason = reportIssueDirtyResource.getReason();
			existingDirtyResource.addReason(reason, reportIssueDirtyResource.getReasons().get(reason));
		} else {
			dirtyResourcesMap.put(project, (FReportIssueDirtyResource) dirtyResource);
		}
	}

	@Override
	public void removeDirtyResource(IProject project, IResource resource) {
		// The resource argument is not used; the whole project entry is dropped.
		dirtyResourcesMap.remove(project);

		// dispose all messages
		Display.getDefault().asyncExec(() -> {
			FWidgetFactory.INSTANCE.disposeAll(FWidgetType.REPORT_ISSUE, project);
		});
	}

	public void removeAllDirtyResources() {
		dirtyResourcesMap.clear();

		// dispose all messages
		Display.getDefault().asyncExec(() -> {
			FWidgetFactory.INSTANCE.disposeAll(FWidgetType.REPORT_ISSUE);
		});
	}

	@Override
	public List<FNotificationDirtyResource> getDirtyResources(IProject project) {
		if (project == null) {
			return Collections.emptyList();
		}
		FReportIssueDirtyResource dirtyProject = dirtyResourcesMap.get(project);
		if (dirtyProject == null) {
			return Collections.emptyList();
		}
		// Returns a one-element list because each project holds a single merged record.
		return Arrays.asList(dirtyProject);
	}

	@Override
	public boolean isDirty(IProject project) {
		if (project == null) {
			return false;
		}
		return dirtyResourcesMap.containsKey(project);
	}

	@Override
	public String getNotificationText(IProject project) {
		StringBuilder message = new StringBuilder();
		// Each reason becomes one line: its message, then a space and its detail if the detail is
		// non-null.
		for (Map.Entry<FNotificationDirtyReason, String> reason : dirtyResourcesMap.get(project).getReasons().entrySet()) {
			message.append(getMessageForReason(reason.getKey()));
			if (reason.getValue() != null) {
				message.append(" ").append(reason.getValue());
			}
			message.append(DVTStringUtil.LINE_SEPARATOR);
		}
		message.append(DVTStringUtil.LINE_SEPARATOR)
				.append(new StringBuilder(" Sending a DVT Issue Report is recommended.").append(DVTStringUtil.LINE_SEPARATOR)
						.append(DVTStringUtil.LINE_SEPARATOR)
						.append(DVTStringUtil.LINE_SEPARATOR)
						.append(" Dismiss notification.")
						.append(DVTStringUtil.LINE_SEPARATOR).toString());
		return message.toString();
	}

	/**
	 * Reasons without a case here give an empty string, so their line holds only the detail, if
	 * any.
	 */
	public String getMessageForReason(FNotificationDirtyReason reason) {
		switch (reason) {
		case PRECOMPILED_AUTO_INFINITE_LOOP:
			return " Unable to precompile the following libraries so they were fully built: ";
		case INCREMENTAL_THREAD_DUMP_COLLECTED:
			return " Incremental build took longer than expected.";
		default:
			return "";
		}
	}
}
