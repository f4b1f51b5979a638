/*
 * Enum singleton that keeps the out-of-sync floating widgets in step with the auto-build setting.
 * When the automatic-build-notifications property or the workspace auto-building preference
 * changes, it refreshes the tracker's auto-build state, drops widget details in visible DVT
 * editors, and repaints or disposes the DB_OUT_OF_SYNC widgets. While auto-build is off, each
 * post-change resource delta is split per project and run through every enabled
 * AbstractBuildContributor to find changed files. Each changed file that carries an imported-file
 * property of a known language is recorded as dirty with the BUILD_AUTO_DISABLED reason, and the
 * widgets are then repainted.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.DVTMixedLangBuilder;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTBuildContributor;
import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.editor.floatingwidgets.IFWidget;
import ro.evvono.dvt.ui.preferences.EclipsePreferencesUtils;

/**
 * Singleton that listens to auto-build preference changes
 */
public enum FIncrementalBuildAutoChangeListener
		implements IPropertyChangeListener, IEclipsePreferences.IPreferenceChangeListener, IResourceChangeListener {
	INSTANCE;

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Property changes with any other key are ignored.
		if (!"show.automatic.build.notifications".equals(event.getProperty())) {
			return;
		}

		FIncrementalNotificationTracker.INSTANCE.setAutoBuildState();
		disposeFloatingWidgetsDetails();
		FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC);
	}

	@Override
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		if (!"description.autobuilding".equals(event.getKey())) {
			return;
		}

		FIncrementalNotificationTracker.INSTANCE.setAutoBuildState();
		disposeFloatingWidgetsDetails();
		// If auto-build was turned back on, the out-of-sync widgets are disposed later on the UI
		// thread through asyncExec; otherwise they are repainted at once.
		if (!FIncrementalNotificationTracker.INSTANCE.isAutoBuildDisabled()) {
			Display.getDefault().asyncExec(() -> {
				FWidgetFactory.INSTANCE.disposeAll(FWidgetType.DB_OUT_OF_SYNC);
			});
		} else {
			FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC);
		}
	}

	/**
	 * Editors that are not DVTEditor instances are skipped, and every floating widget of each
	 * remaining visible editor loses its details while the widget itself is kept.
	 */
	void disposeFloatingWidgetsDetails() {
		List<IEditorPart> visibleEditors = Utils.computeVisibleEditors();
		for (IEditorPart visibleEditor : visibleEditors) {
			if (!(visibleEditor instanceof DVTEditor)) {
				continue;
			}

			Collection<IFWidget> floatingWidgets = FWidgetFactory.INSTANCE.getWidgets((DVTEditor) visibleEditor);
			for (IFWidget floatingWidget : floatingWidgets) {
				floatingWidget.disposeDetails();
			}
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Dirty files are tracked only while auto-build is off; with it on, every resource
			// event returns here.
			if (EclipsePreferencesUtils.isAutobuildOn()) {
				return;
			}

			if (event == null) {
				return;
			}

			// Only POST_CHANGE events are handled; any other event type returns early.
			if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
				return;
			}

			IResourceDelta delta = event.getDelta();
			if (delta == null || delta.getResource() == null) {
				return;
			}

			// The workspace delta is cut into one sub-delta per affected project, so each
			// project's contributors see only their own changes.
			Map<IProject, IResourceDelta> projects = computeDeltaPerProject(delta);
			// The widgets are repainted once per project, after all of that project's contributors
			// have run.
			for (Map.Entry<IProject, IResourceDelta> entry : projects.entrySet()) {
				IProject project = entry.getKey();
				List<IDVTBuildContributor> buildContributors = DVTMixedLangBuilder.getEnabledContributors(project);
				Map<LanguageKind, Set<FileCompileInfo>> changedFilesInfo = new EnumMap<>(LanguageKind.class);
				for (IDVTBuildContributor contributor : buildContributors) {
					if (contributor instanceof AbstractBuildContributor) {
						// One map is reused across contributors and cleared first, so no
						// contributor's files get marked with the next contributor's notification
						// provider.
						changedFilesInfo.clear();

						AbstractBuildContributor abstractBuildContributor = (AbstractBuildContributor) contributor;
						// The contributor is pointed at this project before it analyses that
						// project's delta.
						abstractBuildContributor.setProject(project);
						abstractBuildContributor.analyzeDelta(entry.getValue(), new NullProgressMonitor(),
								changedFilesInfo);
						// Changed files from every language found by this contributor are marked
						// dirty under its own notification provider.
						addDirtyFiles(changedFilesInfo.values(), project, abstractBuildContributor.getFNotificationProvider());
					}
				}

				// Draw
				FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC);
			}
		} catch (CoreException e) {
			// A CoreException from visiting or analysing a delta is logged, and any projects not
			// yet processed are skipped for this event.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Flattens the per-language sets and passes on only the files that isCompiled accepts, each as
	 * an FIncrementalDirtyFile added to the tracker under the given project.
	 */
	private void addDirtyFiles(Collection<Set<FileCompileInfo>> changedFiles, IProject project,
			DVTFNotificationProvider notificationProvider) {
		for (Set<FileCompileInfo> fileInfos : changedFiles) {
			for (FileCompileInfo fileInfo : fileInfos) {
				IFile file = fileInfo.getFile();
				if (isCompiled(file)) {
					FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project,
							(new FIncrementalDirtyFile(file, FNotificationDirtyReason.BUILD_AUTO_DISABLED,
									notificationProvider)));
				}
			}
		}
	}

	/**
	 * The visitor descends from the workspace root and stores the first delta it meets per project
	 * without going below it; for example, a change to a file in project p1 stores p1's delta and
	 * skips p1's subtree.
	 */
	private Map<IProject, IResourceDelta> computeDeltaPerProject(IResourceDelta delta) throws CoreException {
		Map<IProject, IResourceDelta> result = new HashMap<>();
		delta.accept(new IResourceDeltaVisitor() {
			@Override
			public boolean visit(IResourceDelta delta) throws CoreException {
				IResource resource = delta.getResource();
				if (resource == null) {
					return false;
				}

				// Returning true for the root lets the visitor reach its project children.
				if (resource instanceof IWorkspaceRoot) {
					return true;
				} else if (resource instanceof IProject) {
					result.put((IProject) resource, delta);
					return false;
				} else {
					// A delta rooted below project level is mapped to its own project; a resource
					// with no project is descended into instead.
					IProject project = resource.getProject();
					if (project == null) {
						return true;
					}

					result.put(project, delta);
					return false;
				}
			}
		});
		return result;
	}

	/**
	 * Check if a file could be imported or not
	 */
	private boolean isCompiled(IFile file) {
		// A file without the imported-file persistent property counts as not compiled.
		LazyPersistentPropertiesManager.IPropertyValue property = LazyPersistentPropertiesManager.INSTANCE.getProperty(file,
				new LazyPersistentPropertiesManager.PropertyKind(PropertyTypes.QN_IMPORTED_FILE));
		if (property == null) {
			return false;
		}
		// A property value that maps to no language syntax gives null, which also rejects the
		// file.
		IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax
				.from(property.value());
		if (languageSyntax == null) {
			return false;
		}
		// The file is accepted only when its syntax belongs to a language listed in ALL_LANGS.
		if (!IBuildConfigParserConstants.ALL_LANGS.contains(languageSyntax.languageKind)) {
			return false;
		}
		return true;
	}
}
