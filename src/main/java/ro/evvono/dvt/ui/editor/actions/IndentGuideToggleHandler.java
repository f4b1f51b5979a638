package ro.evvono.dvt.ui.editor.actions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.PaintManager;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.osgi.framework.Bundle;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;

/**
 * Toggles the indent guides in the DVT editors and keeps the command state in sync with the indent guide plugin
 * preference.
 */
public class IndentGuideToggleHandler extends AbstractHandler {

	/**
	 * The painter class is named rather than imported so this handler works without the indent
	 * guide plugin installed.
	 */
	private static final String NET_CERTIV_TOOLS_INDENTGUIDE_INDENT_GUIDE_PAINTER = "net.certiv.tools.indentguide.IndentGuidePainter";
	private static final String INDENT_GUIDE_ENABLED_ID = "indentguide.enabled";
	private static final String INDENT_GUIDE_PLUGIN_ID = "net.certiv.tools.indentguide";
	private static final String COMMAND_ID = "ro.evvono.dvt.actions.ToggleIndentGuide";

	/**
	 * Cleared before this handler writes the preference so the listener ignores that single change
	 * event.
	 */
	private boolean shouldToggleState = true;
	private IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener;

	public IndentGuideToggleHandler() {
		Bundle indentGuidePlugin = Platform.getBundle(INDENT_GUIDE_PLUGIN_ID);
		if (indentGuidePlugin == null) {
			return;
		}

		// get the preference node of the indent guide plugin
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(INDENT_GUIDE_PLUGIN_ID);
		if (node == null) {
			return;
		}

		// A missing key means enabled, matching togglePreference, which removes the key to enable.
		String prefValue = node.get(INDENT_GUIDE_ENABLED_ID, "true");
		final boolean prefState = "true".equals(prefValue);

		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
		if (service == null) {
			return;
		}

		final Command command = service.getCommand(COMMAND_ID);
		if (command == null) {
			return;
		}

		try {
			// Toggle only if command state is different from indentguide plugin
			// preference state
			boolean oldState = HandlerUtil.toggleCommandState(command);
			if (oldState == prefState) {
				HandlerUtil.toggleCommandState(command);
			}
		} catch (ExecutionException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Mirrors preference changes made elsewhere onto the command state.
		preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				try {
					if (!INDENT_GUIDE_ENABLED_ID.equals(event.getKey())) {
						return;
					}
					// own preference change, do not toggle the state of command
					if (!shouldToggleState) {
						shouldToggleState = true;
						return;
					}
					// Keep command state in sync with indentguide plugin preference change
					HandlerUtil.toggleCommandState(command);
				} catch (ExecutionException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};

		// add the PartListener2 to all workbench pages
		// will be used to remove an indent guide painter from the closed editor
		IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
		for (int i = 0; i < pages.length; i++) {
			pages[i].addPartListener(new IPartListener2() {

				@Override
				public void partActivated(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partBroughtToTop(IWorkbenchPartReference partRef) {
				}

				// Removes and disposes the indent guide painter of a closing editor; failures are
				// ignored since the editor is going away.
				@Override
				public void partClosed(IWorkbenchPartReference partRef) {
					try {
						DVTProjectionViewer sourceViewer = getSourceViewer(partRef);
						if (sourceViewer == null) {
							return;
						}
						List<?> painters = getPainters(sourceViewer);
						if (painters == null || painters.isEmpty()) {
							return;
						}
						for (Object painter : painters) {
							// find the indent guide painter if it ever existed
							if (!(painter instanceof IPainter)) {
								continue;
							}
							// compare by class name
							if (!NET_CERTIV_TOOLS_INDENTGUIDE_INDENT_GUIDE_PAINTER
									.equals(painter.getClass().getCanonicalName())) {
								continue;
							}
							sourceViewer.removePainter((IPainter) painter);
							((IPainter) painter).dispose();
							return;
						}
					} catch (Exception e) {
						// ignored
					}
				}

				@Override
				public void partDeactivated(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partOpened(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partHidden(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partVisible(IWorkbenchPartReference partRef) {
				}

				@Override
				public void partInputChanged(IWorkbenchPartReference partRef) {
				}
			});
		}

		// add preference change listener
		node.addPreferenceChangeListener(preferenceChangeListener);
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// find the indent guide plugin
			Bundle indentGuidePlugin = Platform.getBundle(INDENT_GUIDE_PLUGIN_ID);
			if (indentGuidePlugin == null) {
				return null;
			}

			IEclipsePreferences node = InstanceScope.INSTANCE.getNode(INDENT_GUIDE_PLUGIN_ID);
			if (node == null) {
				return null;
			}

			// Toggle the command state, if it's not equal to the preference state do not toggle
			// preferences (indentGuidePlugin will do that)
			final Command command = event.getCommand();
			// When the old command state differs from the preference, the preference is already
			// being changed elsewhere and only the command state is updated.
			boolean oldValue = HandlerUtil.toggleCommandState(command);
			boolean newValue = "true".equals(node.get(INDENT_GUIDE_ENABLED_ID, "true"));
			if (oldValue != newValue) {
				return null;
			}

			// Must be set before togglePreference, whose write fires the listener synchronously or
			// later.
			shouldToggleState = false;
			// Removing indent guide only if old value of indent enabled is true
			boolean removePainter = togglePreference(node);

			// iterate trough all editors and add or remove the indent guide painter
			for (IEditorReference editorReference : Utils.getCurrentlyOpenEditorReferences()) {
				DVTProjectionViewer sourceViewer = getSourceViewer(editorReference);
				if (sourceViewer == null) {
					continue;
				}
				List<?> painters = getPainters(sourceViewer);
				// Viewers with no painters are skipped, so an enable never adds a painter to them.
				if (painters == null || painters.isEmpty()) {
					continue;
				}
				boolean hasPainter = false;
				for (Object painter : painters) {
					// find the indent guide painter if it ever existed
					if (!(painter instanceof IPainter)) {
						continue;
					}
					// compare by class name
					if (!NET_CERTIV_TOOLS_INDENTGUIDE_INDENT_GUIDE_PAINTER
							.equals(painter.getClass().getCanonicalName())) {
						continue;
					}
					if (removePainter) {
						// remove the existing painter
						sourceViewer.removePainter((IPainter) painter);
						((IPainter) painter).dispose();
					}
					hasPainter = true;
					break;
				}
				// Adds a painter only when enabling and none is present, so repeated toggles do
				// not stack painters.
				if (!removePainter && !hasPainter) {
					addPainter(sourceViewer, indentGuidePlugin);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return null; // required return type
	}

	private DVTProjectionViewer getSourceViewer(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if (!(part instanceof DVTEditor))
			return null;
		DVTEditor dvtEditor = (DVTEditor) part;
		ITextViewer sourceViewer = dvtEditor.getTextViewer();
		if (!(sourceViewer instanceof DVTProjectionViewer))
			return null;
		return (DVTProjectionViewer) sourceViewer;
	}

	// loads the indent guide painter through reflection

	private void addPainter(DVTProjectionViewer sourceViewer, Bundle indentGuidePlugin) throws Exception {
		Class<?> cIndentGuidePainter = indentGuidePlugin
				.loadClass(NET_CERTIV_TOOLS_INDENTGUIDE_INDENT_GUIDE_PAINTER);
		if (cIndentGuidePainter == null) {
			return;
		}

		// get an instance of IndentGuidePainter and add it to the source viewer
		Constructor<?> ctor = cIndentGuidePainter.getConstructor(ITextViewer.class);
		if (ctor == null) {
			return;
		}
		Object newPainterInstance = ctor.newInstance(sourceViewer);
		if (!(newPainterInstance instanceof IPainter)) {
			return;
		}
		IPainter newIGPainter = (IPainter) newPainterInstance;
		sourceViewer.addPainter(newIGPainter);
	}

	private List<?> getPainters(DVTProjectionViewer sourceViewer) throws Exception {
		PaintManager paintManager = sourceViewer.getPaintManager();
		if (paintManager == null) {
			return null;
		}
		// the painter list is private so I need to use reflection to access it
		Field fPaintersField = PaintManager.class.getDeclaredField("fPainters");
		if (fPaintersField == null) {
			return null;
		}
		fPaintersField.setAccessible(true);
		Object fPaintersRaw = fPaintersField.get(paintManager);
		if (!(fPaintersRaw instanceof List<?>)) {
			return null;
		}
		List<?> painters = (List<?>) fPaintersRaw;
		// Null is also returned for an empty list, so callers treat empty and unavailable the
		// same.
		if (painters == null || painters.isEmpty()) {
			return null;
		}
		return painters;
	}

	/**
	 * Returns the previous enabled value, which tells the caller whether painters should be
	 * removed; it is returned even when the flush fails.
	 */
	private boolean togglePreference(IEclipsePreferences node) {
		String value = node.get(INDENT_GUIDE_ENABLED_ID, "true");
		boolean oldValue = value.equals("true");

		try {
			// enabling removes the key (it defaults to true), disabling stores false
			if (!oldValue) {
				node.remove(INDENT_GUIDE_ENABLED_ID);
			} else {
				node.put(INDENT_GUIDE_ENABLED_ID, "false");
			}
			node.flush();
			return oldValue;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return oldValue;
		}
	}

	@Override
	public void dispose() {
		// Without the plugin no listener was ever registered, and super.dispose is then skipped
		// too.
		Bundle indentGuidePlugin = Platform.getBundle(INDENT_GUIDE_PLUGIN_ID);
		if (indentGuidePlugin == null) {
			return;
		}

		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(INDENT_GUIDE_PLUGIN_ID);
		if (node == null) {
			return;
		}
		node.removePreferenceChangeListener(preferenceChangeListener);
		super.dispose();
	}
}
