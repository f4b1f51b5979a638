/*
 * Pops up a check menu that lists every breadcrumb mode, pre-checked from the breadcrumb_type
 * preference. When the user picks an item, it writes the checked set back to that preference and
 * then closes the menu.
 */
package ro.evvono.dvt.ui.actions.breadcrumb;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Used to choose the active breadcrumbs
 *
 */
public class ChooseBreadcrumbHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		Menu menu = new Menu(DVTUiUtils.getActiveWorkbenchShell());
		SelectionListener selectionListener = new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT flips a check item before notifying, so the filter sees the new choice. Enum
				// constant names are joined in declaration order: with DESIGN and SCOPE checked
				// and Filesystem added, the result is "DESIGN,SCOPE,FILESYSTEM". fromCsv parses
				// that back, which it could not do with the display names from getName.
				String newPreferenceVal = Arrays.asList(menu.getItems()).stream()
						.filter(item -> item.getSelection())
						.map(item -> ((BreadcrumbMode)item.getData()).toString())
						.collect(Collectors.joining(","));
				
				DVTPlugin.getDefault().getPreferences().put("breadcrumb_type", newPreferenceVal);
				
				// Disposing after one pick means each write differs from the previous value by a
				// single mode, the only kind of change BreadcrumbMode.computeBCChangedMode acts
				// on.
				menu.dispose();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		};

		String breadcrumbModePreference = DVTPlugin.getDefault().getPreferenceStore().getString("breadcrumb_type");
		List<BreadcrumbMode> selectedBreadcrumbModes = BreadcrumbMode.fromCsv(breadcrumbModePreference);
		for (BreadcrumbMode breadcrumbMode : BreadcrumbMode.values()) {
			MenuItem item = new MenuItem(menu, SWT.CHECK);
			item.setText(breadcrumbMode.getName());
			item.setData(breadcrumbMode);
			item.addSelectionListener(selectionListener);
			item.setSelection(selectedBreadcrumbModes.contains(breadcrumbMode));
		}

		menu.setVisible(true);
		
		return null;
	}
}
