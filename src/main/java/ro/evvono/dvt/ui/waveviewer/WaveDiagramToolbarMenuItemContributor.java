/*
 * Adds a "Wave View" item to a diagram toolbar menu, but only when the interpreter debug flag is
 * on. Choosing the item opens a file dialog and passes the chosen path, together with the last
 * selected project, to the waveform editor factory.
 */
package ro.evvono.dvt.ui.waveviewer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.diagrams.editor.IDiagramToolbarMenuItemProvider;
import ro.evvono.dvt.diagrams.wave.DWaveformEditorFactory;
import ro.evvono.dvt.interpreter.XUtils;

public class WaveDiagramToolbarMenuItemContributor implements IDiagramToolbarMenuItemProvider {
	@Override
	public void addMenuEntry(Menu menu, IStructuredSelection selection, IWorkbenchWindow window) {
		// The flag is checked on every call, so while it is off the menu gets no item at all.
		if (!XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
			return;
		}
		
		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		
		menuItem.setText("Wave View");
        menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectVCDFileDialog();
			}
		});
	}
	
	private void selectVCDFileDialog() {
		// Create a file dialog
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        Shell activeShell = window.getShell();
        FileDialog dialog = new FileDialog(activeShell);
        
        dialog.setText("Open VCD File");
        
        String vcdFilePath = dialog.open();
        // FileDialog.open returns null when the user cancels; in that case, or for an empty path,
        // nothing is opened.
        if (vcdFilePath == null || vcdFilePath.isEmpty())
        	return;
        
        DWaveformEditorFactory.openFromRunAll(vcdFilePath, DVTVCDUtils.getInstance().getLastSelectedProject());
	}
	
	@Override
	public int compareTo(IDiagramToolbarMenuItemProvider o) {
		// Providers compare by name, ignoring case, so "3.C. Wave View" sorts after a provider
		// named "3.b. x".
		return this.getProviderName().compareToIgnoreCase(o.getProviderName());
	}

	@Override
	public String getProviderName() {
		return "3.C. Wave View";
	}
}
