/*
 * A dialog that shows one radio button per InspectLayout constant, in declaration order, with the
 * editor's current layout preselected. Choosing a radio stores that constant under the
 * inspect.diagram_editor_layout preference and closes the dialog.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import org.apache.commons.lang.WordUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorCommon;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;

public class DInspectLayoutDialog extends DEditorDialog {

	private Button[] radios;
	
	public DInspectLayoutDialog(DDiagramEditor diagramEditor, Point location) {
		super(diagramEditor, location, false);
	}

	
	@Override
	protected void createMainArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		createRadioComposite(composite);
	}

	private void createRadioComposite(Composite paren){
		Composite composite = new Composite(paren, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(false, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		DDiagramEditorCommon.InspectLayout[] inspectLayouts = DDiagramEditorCommon.InspectLayout.values();
		// The radios are indexed like values(), so a constant's ordinal gives its button in
		// setDefaults and apply.
		radios = new Button[inspectLayouts.length];
		
		for (int i = 0; i < inspectLayouts.length; i++) {
			
			radios[i] = createButton(composite, SWT.RADIO,
						WordUtils.capitalizeFully(inspectLayouts[i].name()), ()->apply());
		
		}
		
	}
	
	private void apply() {
		
		DDiagramEditorCommon.InspectLayout[] inspectLayouts = DDiagramEditorCommon.InspectLayout.values();

		for(int i = 0; i < inspectLayouts.length; i++){
			if(radios[i].getSelection()){
				// Saves the selected constant's name; apply runs on radio selection events, and the
				// deselection event of the previous radio finds none selected and does nothing.
				DVTPlugin.getDefault().getPreferenceStore()
				.setValue("inspect.diagram_editor_layout", inspectLayouts[i].toString());
				close();
				break;
			}
		}
	}
	
	@Override
	protected void setDefaults() {
		// Depends on createMainArea having filled radios first; the ordinal of the editor's layout
		// picks the button to check.
		radios[getDiagramEditor().getInspectLayout().ordinal()].setSelection(true);
	}
}
