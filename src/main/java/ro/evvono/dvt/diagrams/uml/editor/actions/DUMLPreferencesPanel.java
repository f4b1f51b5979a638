/*
 * Opens a dialog that edits a copy of the UML diagram configuration and then rebuilds the diagram
 * from it. The fields are filled from the editor's current diagram when the dialog is built, and
 * the widget made in createMainArea edits configCopy directly. Apply and New first copy the
 * member-visibility changes that the widget reports onto the selected nodes. They then build a new
 * diagram from a model copy that carries configCopy, close the dialog and open the result in the
 * current editor or in a new one.
 */
package ro.evvono.dvt.diagrams.uml.editor.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;

public class DUMLPreferencesPanel extends DEditorDialog {
    
    
    /**
     * Field initializers run after the super constructor returns, so getDiagramEditor() must
     * already give back the editor passed to DEditorDialog.
     */
    private UMLDiagram umlDiagram =
            (UMLDiagram) getDiagramEditor().getInput().getDiagram();
    /**
     * The widget edits this copy, so Cancel leaves the model's own configuration unchanged; only
     * openEditor uses it, when it builds the new diagram.
     */
    private UMLDiagramConfiguration configCopy = umlDiagram.getModel().getConfig().copyConfig();

    private UMLPreferencesWidget preferencesWidget;
    
    public DUMLPreferencesPanel(DDiagramEditor diagramEditor,
            Point location) {
        super(diagramEditor, location, false);
    }

    @Override
    public void createMainArea(Composite parent) {
        preferencesWidget = new UMLPreferencesWidget(parent, configCopy);
    }
    
    @Override
    protected void createBottomArea(Composite parent) {
        Composite composite = createBottomComposite(parent, 2);
        // The link targets the preference page registered under this id and sits in the first of
        // the two bottom columns.
        createPreferencesLink("ro.evvono.dvt.diagrams.UMLDiagramPreferencePage", composite);
        Composite buttonsComposite = createButtonsComposite(composite, 3);
        createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> close());
        // New passes true and Apply passes false, which chooses between a new editor and reusing
        // the current one.
        createButton(buttonsComposite, SWT.PUSH, "New", () -> openEditor(true));
        createButton(buttonsComposite, SWT.PUSH, "Apply", () -> openEditor(false));
    };
    /**
     * Launch the editor action
     * @param openNewEditor If true the editor will open in a new DVT Editor instance, otherwise the changes will be
     *                      applied to the selected editor
     */
    private void openEditor(boolean openNewEditor) {
        if (umlDiagram == null)
            return;
        UMLModel model = umlDiagram.getModel();
        
        for (UMLNode node : model.diagramNodes.keySet()) {
            if (node.isSelected()) {
                // Is false when the MEMBERS option is NONE, and that forces every flag written
                // below to false; for example SHOW_METHODS true with MEMBERS NONE gives
                // showMethods false.
                boolean trump = configCopy.get(UMLDiagramConfiguration.UMLConfigKey.MEMBERS)
                        != UMLDiagramConfiguration.MembersOption.NONE;
                // A MEMBERS change rewrites all three flags, and the per-flag checks below write
                // the same expressions again, so the order of these checks does not change the
                // result.
                if (preferencesWidget.hasMembersChanged()) {
                    node.showMethods = configCopy.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_METHODS) && trump;
                    node.showFields = configCopy.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_FIELDS) && trump;
                    node.showEvents = configCopy.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_EVENTS) && trump;
                }
                if (preferencesWidget.hasShowMethodsChanged()) {
                    node.showMethods = configCopy.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_METHODS) && trump;
                }
                if (preferencesWidget.hasShowFieldsChanged()) {
                    node.showFields = configCopy.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_FIELDS) && trump;
                }
                if (preferencesWidget.hasShowEventsChanged()) {
                    node.showEvents = configCopy.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_EVENTS) && trump;
                }
                if (preferencesWidget.hasShowFullMethodSignatureChanged()) {
                    // Runs after the flag updates so that it receives the showMethods value just
                    // set.
                    node.updateMembers(model, false, false, node.showMethods);
                }
                
            }
        }
        
        // The flags are written onto nodes of the current model before the copy is taken, so the
        // copy is made after those changes.
        DUMLEditorFactory editorFactory = 
                DUMLEditorFactory.getInstance().newUMLDiagram(model.getCopy(configCopy));
        close();
        if (editorFactory != null) {
            // the editor will open in a new instance of DVT
            if (openNewEditor) {
                editorFactory.openNewEditor();
            }  else {
                editorFactory.openReuseEditor(getDiagramEditor());
            } 
        }
    }
    
}
