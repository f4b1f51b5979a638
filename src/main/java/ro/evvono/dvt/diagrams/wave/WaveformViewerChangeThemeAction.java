/*
 * Toolbar item that opens a drop-down of waveform viewer themes. Pressing the button converts the
 * item's top-right corner to screen coordinates and shows a menu there. The menu is rebuilt from
 * the theme enum each time it appears, with a check icon on the theme currently in the
 * preferences. Choosing an entry checks the license against the canvas, saves the theme and
 * rerenders every open waveform viewer editor.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WaveformViewerThemes;

/**
 * Action for selecting a specific theme in which the waveform viewer should be
 * rendered
 */
public class WaveformViewerChangeThemeAction extends ContributionItem {
	/**
	 * Used only for the license check when a theme is picked.
	 */
	private WCanvas canvas;

	public WaveformViewerChangeThemeAction(WCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void fill(ToolBar parent, int index) {
		ToolItem changeThemeToolItem = new ToolItem(parent, SWT.PUSH, index);

		// The icon follows the IDE's dark or light UI, not the chosen waveform theme.
		ImageDescriptor imageDesc = DVTThemeUtils.isDarkUI() ? DVTImages.WAVEFORM_COLOR_MODE_DARK_THEME : DVTImages.WAVEFORM_COLOR_MODE_LIGHT_THEME;
		changeThemeToolItem.setImage(DVTImages.imageCache.getImage(imageDesc));
		changeThemeToolItem.setToolTipText("Change Theme");
		changeThemeToolItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Right edge and top of the button, in toolbar coordinates; for example bounds
				// x=40, width=24, y=2 give (64, 2) before conversion to display coordinates.
				int x = changeThemeToolItem.getBounds().x + changeThemeToolItem.getBounds().width;
				int y = changeThemeToolItem.getBounds().y;
				Point pt = parent.toDisplay(x, y);
				showMenu(parent, pt.x, pt.y);
			}
		});
	}

	private void showMenu(ToolBar parent, int x, int y) {
		MenuManager rootManager = new MenuManager();
		// Each showing empties the menu and the listener refills it, so the check mark always
		// reflects the current preference.
		rootManager.setRemoveAllWhenShown(true);

		rootManager.addMenuListener(manager -> {
			createMenu(manager);
		});

		Menu swtMenu = rootManager.createContextMenu(parent);
		swtMenu.setLocation(x, y);
		swtMenu.setVisible(true);

		parent.setMenu(swtMenu);
	}

	private void createMenu(IMenuManager manager) {
		String waveformViewerTheme = PrefConst.getWaveformViewerTheme();

		for (WaveformViewerThemes theme : WaveformViewerThemes.values()) {
			// The stored theme is compared by its string value and must not be null here.
			manager.add(new Action(theme.getValue(), waveformViewerTheme.equals(theme.getValue()) ? DVTImages.CHECK : null) {
				@Override
				public void run() {
					// Without a license nothing is saved or rerendered.
					if (!DVTVCDUtils.getInstance().hasLicense(canvas)) {
						return;
					}

					PrefConst.setWaveformViewerTheme(theme.getValue());
					// The preference is set and saved before the editors are rerendered.
					DVTPlugin.getDefault().savePreferences();
					DVTVCDUtils.getInstance().rerenderAllWaveformViewerEditors();
				}
			});
		}
	}
}
