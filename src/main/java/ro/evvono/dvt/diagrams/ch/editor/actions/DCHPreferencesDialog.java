/*
 * Dialog for changing a CH diagram's depth and, only for Verilog-kind diagrams generated after
 * elaboration, whether explicit Vif connections are shown. createMainArea builds the depth
 * spinner, initialised from the diagram, and the optional checkbox. That checkbox writes its value
 * straight to the diagram on each click. Cancel only closes; New and Apply call openEditor, which
 * rebuilds the diagram through the CHEditorFactory method matching its kind with the spinner's
 * depth. The result opens in a new editor or replaces the current one.
 */
package ro.evvono.dvt.diagrams.ch.editor.actions;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.editor.CHEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;

public class DCHPreferencesDialog extends DEditorDialog {
  
  private Spinner depthSpinner;
  /**
   * Stays null when the checkbox is not shown, and every read treats null as unchecked.
   */
  private Button explicitVifConnectionsCheckbox;
  /**
   * Captured here so openEditor can test the language without reading the diagram again.
   */
  private LanguageKind languageKind;
  
  public DCHPreferencesDialog(DDiagramEditor diagramEditor, Point location) {
    super(diagramEditor, location, false);
  }
  
  @Override
  protected void createMainArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
    
    final ICHDiagram diagram = (ICHDiagram) getDiagramEditor().getInput().getDiagram();
    
    Label depthLabel = new Label(composite, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false)
        .applyTo(depthLabel);
    depthLabel.setText("Depth");
    
    depthSpinner = new Spinner(composite, SWT.BORDER);
    GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).hint(50, -1).grab(false, false)
        .applyTo(depthSpinner);
    // A three-character limit matches the 1 to 999 range set below.
    depthSpinner.setTextLimit(3);
    depthSpinner.setMinimum(1);
    depthSpinner.setMaximum(999);
    depthSpinner.setSelection(diagram.getDepth());
    
    boolean isGeneratedAfterElab = false;
    if ((diagram instanceof CHDiagram2) && (((CHDiagram2) diagram).isGeneratedAfterElab())) {
      isGeneratedAfterElab = true;
      
    }
    languageKind = diagram.getLanguageKind();
    // explicit Vif connections checkbox is shown only for vlog diagrams generated after elaboration
    if (languageKind.equals(LanguageKind.VLOG) && isGeneratedAfterElab) {
      Label explicitVifConnectionsLabel = new Label(composite, SWT.NONE);
      GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false)
          .applyTo(explicitVifConnectionsLabel);
      explicitVifConnectionsLabel.setText("Show Explicit Vif Connections");
      
      explicitVifConnectionsCheckbox = new Button(composite, SWT.CHECK);
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false)
          .applyTo(explicitVifConnectionsCheckbox);
      explicitVifConnectionsCheckbox.setSelection(diagram.isExplicitVifConnections());
      // The listener updates the diagram immediately, before Apply or New is pressed, so Cancel
      // does not undo the change.
      explicitVifConnectionsCheckbox.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          boolean isChecked = explicitVifConnectionsCheckbox.getSelection();
          explicitVifConnectionsCheckbox.setSelection(isChecked);
          diagram.setExplicitVifConnections(isChecked);
        }
      });
    }
  }
  
  @Override
  protected void createBottomArea(Composite parent) {
    // Two columns: the preferences link on one side and the three buttons on the other.
    Composite composite = createBottomComposite(parent, 2);
    
    createPreferencesLink("ro.evvono.dvt.diagrams.CHDPreferencePage", composite);
    
    Composite buttonsComposite = createButtonsComposite(composite, 3);
    
    createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> {
      close();
    });
    createButton(buttonsComposite, SWT.PUSH, "New", () -> {
      openEditor(true);
    });
    createButton(buttonsComposite, SWT.PUSH, "Apply", () -> {
      openEditor(false);
    });
  }
  
  private void openEditor(boolean newEditor) {
    CHEditorFactory chEditorFactory = null;
    ICHDiagram chDiagram = (ICHDiagram) getDiagramEditor().getInput().getDiagram();
    // The component check takes precedence over the class checks, and such a sub-diagram is built
    // with a null config.
    if (chDiagram.getComponent() != null) {
      chEditorFactory =
          CHEditorFactory.newComponentSubDiagram(chDiagram, chDiagram.getComponent(), null,
              depthSpinner.getSelection(),
              ((languageKind.equals(LanguageKind.VLOG)) && (explicitVifConnectionsCheckbox != null))
                  && explicitVifConnectionsCheckbox.getSelection());
    } else if (chDiagram instanceof CHDiagram) {
      CHDiagram diagram = (CHDiagram) chDiagram;
      // File diagrams get no Vif flag; only the depth changes and the existing config is reused.
      chEditorFactory =
          CHEditorFactory.newFileDiagram(diagram.getProject(), diagram.getFile(), diagram.getConfig(),
              depthSpinner.getSelection());
    } else if (chDiagram instanceof CHDiagram2) {
      CHDiagram2 diagram = (CHDiagram2) chDiagram;
      chEditorFactory =
          CHEditorFactory.newComponentDiagram(diagram.getWrapper(), diagram.getProject(), diagram.getModel(),
              diagram.getConfig(), depthSpinner.getSelection(),
              ((languageKind.equals(LanguageKind.VLOG)) && (explicitVifConnectionsCheckbox != null))
                  && explicitVifConnectionsCheckbox.getSelection());
    } else if (chDiagram instanceof CHActionDiagram) {
      CHActionDiagram diagram = (CHActionDiagram) chDiagram;
      chEditorFactory =
          CHEditorFactory.newComponentDiagram(diagram.getWrapper(), diagram.getProject(), diagram.getModel(),
              diagram.getConfig(), depthSpinner.getSelection(),
              ((languageKind.equals(LanguageKind.VLOG)) && (explicitVifConnectionsCheckbox != null))
                  && explicitVifConnectionsCheckbox.getSelection());
    }
    
    // If the diagram matches none of the branches the factory stays null and the dialog just
    // closes.
    close();
    
    if (chEditorFactory != null) {
      if (newEditor) {
        chEditorFactory.openNewEditor();
      } else {
        chEditorFactory.openReuseEditor(getDiagramEditor());
      }
    }
    
  }
}
