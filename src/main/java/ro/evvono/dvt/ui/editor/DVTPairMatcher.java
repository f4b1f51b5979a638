/*
 * Caches one pair matcher per language, built on the first request. Later requests reuse it and
 * ignore any new characters and accessor. Vi-mode detection follows a command's toggle state
 * through one listener, and all matchers share its flag.
 */
package ro.evvono.dvt.ui.editor;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.commands.State;
import org.eclipse.ui.commands.ICommandService;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.Utils;

public class DVTPairMatcher extends DVTPairMatcherCommon {

	private static IStateListener fVICommandListener = null;
	private static boolean fVIMode = false;

	private static Map<LanguageKind, DVTPairMatcher> matchers = new EnumMap<>(LanguageKind.class);

	public static DVTPairMatcher makePairMatcher(LanguageKind language, char[] chars, DVTPairMatcherAccessor acc) {
		DVTPairMatcher matcher = matchers.get(language);
		if (matcher == null) {
			matcher = new DVTPairMatcher(chars, acc);
			matchers.put(language, matcher);
		}

		return matcher;
	}

	private DVTPairMatcher(char[] chars, DVTPairMatcherAccessor acc) {
		this.acc = acc;
		fPairs = new DVTPairMatcherCommon.CharPairs(chars);
	}

	@Override
	protected void setDisabled(boolean disabled) {
		this.fDisabled = disabled;
	}

	@Override
	protected boolean isInViMode() {
		// The listener field is set before the command lookup, so the lookup runs only on the
		// first call. If the command or its toggle state is absent then, vi mode stays false
		// afterwards.
		if (fVICommandListener == null) {
			fVICommandListener = new IStateListener() {
				@Override
				public void handleStateChange(State state, Object oldValue) {
					// Non-Boolean state values count as vi mode off.
					if (state.getValue() instanceof Boolean) {
						fVIMode = (boolean) state.getValue();
					} else {
						fVIMode = false;
					}
				}
			};

			ICommandService commandService = Utils.getActiveWorkbenchWindow()
					.getService(ICommandService.class);
			Command command = commandService.getCommand("com.mbartl.viplugineclipse.LoadViAction");
			if (command == null) {
				return false;
			}
			State state = command.getState("org.eclipse.ui.commands.toggleState");
			if (state == null) {
				return false;
			}
			state.addListener(fVICommandListener);
			// This direct call picks up the current toggle value, since the listener only fires on
			// later changes.
			fVICommandListener.handleStateChange(state, null);
		}

		return fVIMode;
	}

	@Override
	public void dispose() {
		clear();
	}

	@Override
	public void clear() {
		fDocument = null;
		fOffset = 0;
		fOrbit = -1;
		fAnchor = -1;
		acc.clear();
	}
}
