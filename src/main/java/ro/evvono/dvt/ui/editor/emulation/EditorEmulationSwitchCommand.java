package ro.evvono.dvt.ui.editor.emulation;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.DVTPlugin;

/**
 * Command handler that switches to the next available editor emulation mode
 */
public class EditorEmulationSwitchCommand extends AbstractHandler {

	public static final String COMMAND_ID = "ro.evvono.dvt.ui.editor.emulation.switch";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Does nothing when emulation is unavailable, so the stored preference stays as it is.
		if (!EditorEmulationMode.isAvailable())
			return null;

		// check active emulation
		String emulationModePreference = DVTPlugin.getDefault().getPreferenceStore()
				.getString("editor_emulation_mode");

		// pick the mode following the active one, wrapping around to the first
		EditorEmulationMode nextEmulationMode = null;
		// Only a mode whose name equals the stored value starts the search; an unknown name leaves
		// the result null.
		if (emulationModePreference != null) {
			List<EditorEmulationMode> availableModes = EditorEmulationMode.getAvailableModes();
			for (int i = 0; i < availableModes.size(); i++) {
				if (availableModes.get(i).getName().equals(emulationModePreference)) {
					// The last mode wraps to the first, so repeated switching cycles through all
					// available modes.
					if (i == availableModes.size() - 1) {
						nextEmulationMode = availableModes.get(0);
					} else {
						nextEmulationMode = availableModes.get(i + 1);
					}
				}
			}
		}

		// No match (unknown or unavailable stored mode) falls back to ECLIPSE instead of cycling.
		if (nextEmulationMode == null) {
			nextEmulationMode = EditorEmulationMode.ECLIPSE;
		}

		// save the preference
		DVTPlugin.getDefault().getPreferences().put("editor_emulation_mode", nextEmulationMode.getName());

		return null;
	}

}
