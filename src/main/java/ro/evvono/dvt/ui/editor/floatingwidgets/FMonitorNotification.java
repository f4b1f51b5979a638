/*
 * Shows a floating notification that lists the directories the resource monitor's tracker marks as
 * dirty, either for a scanning timeout or for too many files, and turns parts of its text into
 * links. The tracker supplies the text. styleNotificationText bolds the header, stores each link's
 * StyleRange in linkRanges, and sets the indent and bullets. The click and hover listeners from
 * addNotificationTextListeners use those ranges and lines to map a mouse position back to a link
 * or a line. Project links open the resource filter dialog, the configure link opens a preference
 * page, and the update link or fix button schedules a job that appends filters for every dirty
 * path.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.floatingwidgets.FMonitorDirtyResource;
import ro.evvono.dvt.model.floatingwidgets.FMonitorNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.resourcefilters.NewProjectResourceFiltersWrapper;
import ro.evvono.dvt.resourcefilters.ResourceFilterMessageDialog;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.resourcemonitor.DVTResourceMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;

public class FMonitorNotification extends FNotification {

	/**
	 * Link ranges of the notification text, built in
	 * styleNotificationText(...). Project links map to their project, the
	 * other links map to null.
	 */
	private Map<StyleRange, IProject> linkRanges;

	/**
	 * Text placed after the directory name in the hover tooltip, keyed by why the directory is
	 * dirty. Only the two reasons filled in below have entries, so any other reason gets empty
	 * text through getOrDefault.
	 */
	private static final Map<FNotificationDirtyReason, String> reasonMessages = new EnumMap<FNotificationDirtyReason, String>(
			FNotificationDirtyReason.class);

	private static final Map<FNotificationDirtyReason, String> reasonMessagesSuffixes = new EnumMap<FNotificationDirtyReason, String>(
			FNotificationDirtyReason.class);

	/**
	 * Preference keys whose integer value is the threshold printed in the tooltip between the
	 * reason message and its suffix.
	 */
	private static final Map<FNotificationDirtyReason, String> reasonMessagesPreferencesIds = new EnumMap<FNotificationDirtyReason, String>(
			FNotificationDirtyReason.class);

	static {
		reasonMessages.put(FNotificationDirtyReason.DIRECTORY_TIMEOUT, FMonitorNotificationConstants.TIMEOUT_MESSAGE);
		reasonMessages.put(FNotificationDirtyReason.DIRECTORY_CHILDREN_COUNT,
				FMonitorNotificationConstants.EXCEEDED_COUNT_MESSAGE);

		reasonMessagesSuffixes.put(FNotificationDirtyReason.DIRECTORY_TIMEOUT,
				FMonitorNotificationConstants.TIMEOUT_MESSAGE_SUFFIX);
		reasonMessagesSuffixes.put(FNotificationDirtyReason.DIRECTORY_CHILDREN_COUNT,
				FMonitorNotificationConstants.EXCEEDED_COUNT_MESSAGE_SUFFIX);

		reasonMessagesPreferencesIds.put(FNotificationDirtyReason.DIRECTORY_TIMEOUT,
				"ro.evvono.dvt.RESOURCE_MONITOR_TIMEOUT");
		reasonMessagesPreferencesIds.put(FNotificationDirtyReason.DIRECTORY_CHILDREN_COUNT,
				"ro.evvono.dvt.RESOURCE_MONITOR_THRESHOLD");
	}

	protected FMonitorNotification(IFNotificationHost editor) {
		super(editor);
	}

	/**
	 * Opens the resource filter dialog on the project's raw location. When the returned wrapper
	 * has no excluded path set, nothing is applied; otherwise the chosen paths are applied as the
	 * project's DVT filters.
	 */
	private void openResourceFiltersDialogLink(IProject project) {
		ResourceFilterMessageDialog dialog = new ResourceFilterMessageDialog(FMonitorNotificationConstants.DIALOG_MESSAGE,
				project.getRawLocation().toOSString(), project, false, false);
		NewProjectResourceFiltersWrapper resourceFilterWrapper = dialog.openCustom();

		if (resourceFilterWrapper.getExcludedPaths() == null)
			return;

		// apply new filters
		ResourceFilterUtils.applyDvtFilters(project, resourceFilterWrapper.getExcludedPaths(), true);
	}

	@Override
	protected void handleFixButtonClick() {
		// The filter work runs in a background job, so the UI thread returns at once, and the
		// notification is disposed before the job has finished.
		final Job fixJob = new Job(
				"Applying DVT Resource Filters for problematic directories found by the Resource Monitor") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// stop the resource monitor before applying the filters
				DVTResourceMonitor.stop(false, true);

				// Each project maps to its dirty resources, and their path strings are collected
				// into a set so a path is appended only once.
				Map<IProject, Set<FMonitorDirtyResource>> dirtyResources = FMonitorNotificationTracker.INSTANCE
						.getAllDirtyResources();
				int count = 0;
				for (Map.Entry<IProject, Set<FMonitorDirtyResource>> entry : dirtyResources.entrySet()) {
					try {
						HashSet<String> pathsSet = new HashSet<>();
						entry.getValue().forEach(dr -> pathsSet.add(dr.getPathString()));
						// The last argument is true only when count equals size - 1; with three
						// projects and no failures it is false, false, true. An exception for one
						// project is logged and the loop goes on to the next project.
						ResourceFilterUtils.appendDvtFilters(entry.getKey(), pathsSet,
								count == dirtyResources.size() - 1);
						count++;
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
				return Status.OK_STATUS;
			}

		};
		// The Jobs API keeps system jobs out of the progress presentation shown to users.
		fixJob.setSystem(true);
		fixJob.schedule();

		// the filters will be applied so the notification is no longer needed
		disposeNotification();
		return;
	}

	@Override
	protected void addNotificationTextListeners() {

		super.addNotificationTextListeners();

		// Maps a mouse-down offset to the link range that contains it. Project links carry their
		// project, while the two null-valued links are told apart by comparing the widget text
		// under the range with the constants.
		detailsClickListener = (final Event event) -> {
			try {
				// StyledText throws IllegalArgumentException when the point is not over a
				// character; the catch at the end ignores that case.
				int offset = notificationTextWidget.getOffsetAtLocation(new Point(event.x, event.y));
				if (offset == -1) {
					return;
				}
				for (Map.Entry<StyleRange, IProject> entry : linkRanges.entrySet()) {
					StyleRange style = entry.getKey();
					// The range end is exclusive: a link starting at 40 with length 12 matches
					// offsets 40 to 51.
					if (offset >= style.start && offset < style.start + style.length) {
						IProject value = entry.getValue();
						// The configure range starts after CONFIGURE's leading space, and
						// getText's end is inclusive, so getText(start - 1, start + length - 1)
						// reads the whole constant. At index 100 the range is 101..112 and the
						// text read is 100..112, thirteen characters. The update range starts on
						// its leading space but drops the last character, so getText(start, start
						// + length) again reads the full constant.
						if (value != null) {
							openResourceFiltersDialogLink(value);
							disposeDetails(); // dispose details after opening
												// the Resource Filters dialog
							return;
						} else if (FMonitorNotificationConstants.CONFIGURE
								.equals(notificationTextWidget.getText(style.start - 1, (style.start + style.length) - 1))) {
							PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"ro.evvono.dvt.ResourceMonitorPreferencePage", null, null);
							if (dialog != null) {
								dialog.open();
								disposeDetails(); // dispose details after
													// configuring
								return;
							}
						} else if (FMonitorNotificationConstants.UPDATE_TO_FIX
								.equals(notificationTextWidget.getText(style.start, style.start + style.length))) {
							// handleFixButtonClick disposes the notification
							handleFixButtonClick();
							return;
						}
					}
				}
			} catch (IllegalArgumentException ia) {
				// do nothing, the user clicked outside of an actual link
			}
		};
		notificationTextWidget.addListener(SWT.MouseDown, detailsClickListener);

		// Hover tooltips are chosen by the whole line under the cursor rather than by link ranges.
		notificationTextWidget.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseHover(final MouseEvent e) {
				try {
					int offset = notificationTextWidget.getOffsetAtLocation(new Point(e.x, e.y));
					if (offset < 0) {
						DVTUiUtils.hideTooltipFloatingNotification(notificationTextWidget);
						return;
					}
					int line = notificationTextWidget.getLineAtOffset(offset);
					if (line < 0) {
						DVTUiUtils.hideTooltipFloatingNotification(notificationTextWidget);
						return;
					}
					String lineString = notificationTextWidget.getLine(line);
					if (lineString == null) {
						DVTUiUtils.hideTooltipFloatingNotification(notificationTextWidget);
						return;
					}
					// The tooltip is placed 5 pixels to the right of and below the cursor.
					Point tooltipDestination = new Point(e.x + 5, e.y + 5);

					// The tracker resolves a line's text to a dirty resource. On null, the line is
					// instead matched against the link constants and the dirty project names.
					FMonitorDirtyResource dirtyResource = FMonitorNotificationTracker.INSTANCE
							.getDirtyResource(lineString);
					if (dirtyResource == null) {
						// Drops the last character of the line to get a candidate project name. An
						// empty line makes substring throw, and the catch below then hides the
						// tooltip.
						String possibleProjectName = lineString.substring(0, lineString.length() - 1);
						if (lineString.equals(FMonitorNotificationConstants.CONFIGURE)) {
							DVTUiUtils.installTooltipFloatingNotification(notificationTextWidget,
									FMonitorNotificationConstants.CONFIGURE_TOOLTIP, tooltipDestination);
						} else if (lineString.equals(FMonitorNotificationConstants.UPDATE_TO_FIX)) {
							DVTUiUtils.installTooltipFloatingNotification(notificationTextWidget,
									FMonitorNotificationConstants.UPDATE_TOOLTIP, tooltipDestination);
						} else if (FMonitorNotificationTracker.INSTANCE.isDirtyProject(possibleProjectName)) {
							DVTUiUtils.installTooltipFloatingNotification(notificationTextWidget,
									new StringBuilder(FMonitorNotificationConstants.PROJECT_LINK_DESCRIPTION).append("'")
											.append(possibleProjectName).append("'").toString(),
									tooltipDestination);
						} else {
							DVTUiUtils.hideTooltipFloatingNotification(notificationTextWidget);
						}
					} else
					{
						// Builds the file name, reason message, threshold from preferences,
						// suffix, measured value and ')', e.g. "out exceeds the file count
						// threshold of 5000 files (7342)". The value is cast to int for the count
						// reason, so it prints without a fraction.
						StringBuilder sb = new StringBuilder(dirtyResource.getPath().getFileName().toString())
								.append(reasonMessages.getOrDefault(dirtyResource.getReason(), "")).append(
										DVTPlugin.getDefault().getPreferenceStore().getInt(
												reasonMessagesPreferencesIds.get(dirtyResource.getReason())))
								.append(reasonMessagesSuffixes.getOrDefault(dirtyResource.getReason(), ""));
						if (dirtyResource.getReason() == FNotificationDirtyReason.DIRECTORY_CHILDREN_COUNT)
							sb.append((int) dirtyResource.getValue());
						else
							sb.append(dirtyResource.getValue());
						sb.append(')');

						DVTUiUtils.installTooltipFloatingNotification(notificationTextWidget, sb.toString(),
								tooltipDestination);
					}
				} catch (Exception e1) {
					// Any failure while building the tooltip hides it.
					DVTUiUtils.hideTooltipFloatingNotification(notificationTextWidget);

				}
			}

		});

	}

	@Override
	protected String getNotificationText() {
		return FMonitorNotificationTracker.INSTANCE.getNotificationText(null);
	}

	@Override
	protected void styleNotificationText(final Rectangle notificationArea) {
		// A fresh map is built on each styling pass, so ranges from earlier text do not remain.
		linkRanges = new HashMap<StyleRange, IProject>();
		// Bolds the first BIG_DIRECTORIES.length() + 1 characters of the text.
		notificationTextWidget.setStyleRange(
				new StyleRange(0, FMonitorNotificationConstants.BIG_DIRECTORIES.length() + 1, null, null, SWT.BOLD));

		String text = notificationTextWidget.getText();

		//get all dirty projects
		final Map<IProject, Set<FMonitorDirtyResource>> dirtyResources = FMonitorNotificationTracker.INSTANCE
				.getAllDirtyResources();
		final Set<IProject> dirtyProjects = dirtyResources.keySet();

		// set projects as links
		for (IProject project : dirtyProjects) {
			String projectName = project.getName();
			// Only the first occurrence of a name becomes a link, and a project whose name is
			// absent from the text gets none.
			int start = text.indexOf(projectName);
			if (start < 0) {
				continue;
			}
			StyleRange style = FNotificationStylingUtils.getLinkStyle(start, projectName.length());
			notificationTextWidget.setStyleRange(style);
			linkRanges.put(style, project);

		}

		//add configure link and update link
		addNonProjectLinks(text);

		// set indent
		final int indentValue = FNotificationStylingUtils.getIndentValue(notificationArea.x);
		FNotificationStylingUtils.setIndent(notificationTextWidget, FMonitorNotificationConstants.BULLET_START_LINE,
				notificationArea.x);

		//setting line bullets
		Bullet reasonBullet = FNotificationStylingUtils.getReasonBullet(indentValue);
		Bullet resourceBullet = FNotificationStylingUtils.getResourceBullet(indentValue);
		int currentLine = FMonitorNotificationConstants.BULLET_START_LINE;

		// Holds one entry per open project, giving its number of dirty resources. Closed projects
		// are left out, and with none open, no bullets are set.
		final int[] filesCounts = dirtyResources.entrySet().stream().filter(e -> e.getKey().isOpen())
				.mapToInt(e -> e.getValue().size()).toArray();
		if ((filesCounts == null) || (filesCounts.length == 0)) {
			return;
		}
		// Bullets start at BULLET_START_LINE and are laid out by setLineBullets from these counts,
		// in the map's iteration order.
		FNotificationStylingUtils.setLineBullets(notificationTextWidget, reasonBullet, resourceBullet, currentLine,
				Arrays.stream(filesCounts).boxed().collect(Collectors.toList()));
	}

	/**
	 * Adds the configure link and the update filters link.
	 * @param text The text of the notification widget
	 */
	private void addNonProjectLinks(String text) {
		// make the configure link
		int configureIndex = text.indexOf(FMonitorNotificationConstants.CONFIGURE);
		// The configure link skips CONFIGURE's leading space, hence start + 1 and length - 1.
		StyleRange style = FNotificationStylingUtils.getLinkStyle(configureIndex + 1,
				FMonitorNotificationConstants.CONFIGURE.length() - 1);
		notificationTextWidget.setStyleRange(style);
		linkRanges.put(style, null);

		// make the update link so we can click on it to update the filters
		int updateToFixIndex = text.indexOf(FMonitorNotificationConstants.UPDATE_TO_FIX);
		// The update link starts on UPDATE_TO_FIX's leading space and stops before its last
		// character.
		style = FNotificationStylingUtils.getLinkStyle(updateToFixIndex,
				FMonitorNotificationConstants.UPDATE_TO_FIX.length() - 1);
		notificationTextWidget.setStyleRange(style);
		linkRanges.put(style, null);
	}

	@Override
	public void onMouseClick(final Event e) {
		// Clicks are ignored while the tracker reports nothing dirty.
		if (!FMonitorNotificationTracker.INSTANCE.isDirty()) {
			return;
		}

		super.onMouseClick(e);
	}

	@Override
	protected String getButtonTooltipText() {
		return FMonitorNotificationConstants.UPDATE_FILTERS;
	}

	@Override
	protected boolean isReady() {
		// The notification is ready only when the tracker holds dirty resources for this
		// notification's project.
		return FMonitorNotificationTracker.INSTANCE.isDirty(this.project);
	}

	@Override
	public FWidgetType getType() {
		return FWidgetType.RESOURCE_MONITOR;
	}

	@Override
	public void disposeDetails() {
		// The click listener reads linkRanges, and styleNotificationText rebuilds it on the next
		// styling pass.
		linkRanges = null;
		DVTUiUtils.hideTooltipFloatingNotification(notificationTextWidget);
		super.disposeDetails();
	}

	@Override
	protected int getDetailsHeight() {
		int minimumHeight = detailsComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		// Caps the details area at 216 pixels; shorter content keeps its own preferred height.
		return Math.min(minimumHeight, 216);
	}

	@Override
	protected Image getFixButtonImage() {
		return DVTImages.imageCache
				.getImage(IS_DARK ? DVTImages.F_RESOURCE_MONITOR_NOTIFICATION_DARK
						: DVTImages.F_RESOURCE_MONITOR_NOTIFICATION_LIGHT);
	}

}
