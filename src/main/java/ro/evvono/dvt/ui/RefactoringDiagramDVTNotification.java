/*
 * Shows a persistent notification on a diagram editor that previews a rename across the design
 * hierarchy and lets the user continue or abandon it. The constructor turns the preview into a
 * message with the port name and new name in bold, and createNotificationContents shows it in a
 * wrapping StyledText. Both Resume and Cancel remove the notification and close the editor. Resume
 * then also calls RfGUIReferencesUtils.switchBackToRenameAcrossHierarchyWizard with the settings
 * obtained from that editor.
 */
package ro.evvono.dvt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.editor.PersistentDVTNotification;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInfo;

public class RefactoringDiagramDVTNotification extends PersistentDVTNotification {

	/**
	 * Kept so that the button handlers can close the same editor that hosts the notification.
	 */
	private DDiagramEditor editor;

	private StyledText styledText;


	private String displayString;

	private List<StyleRange> boldRegions = new ArrayList<StyleRange>();

	public RefactoringDiagramDVTNotification(DDiagramEditor host, int style, String family, PreviewDiagramInfo diagramPreview) {
		super(host, style, family);
		this.editor = host;
		this.displayString = computeDiagramInfo(diagramPreview);
	}

	@Override
	protected void createNotificationContents(Composite parent) {

		styledText = new StyledText(parent, SWT.WRAP);
		styledText.setText(this.displayString);

		styledText.setStyleRanges(this.boldRegions.toArray(new StyleRange[boldRegions.size()]));

		GridDataFactory.fillDefaults().grab(true, true).hint(100, -1).applyTo(styledText);

	
	}

	@Override
	protected void createButtons(Composite buttonsComposite) {

		Button resume = ButtonFactory.INSTANCE.create(buttonsComposite, SWT.NONE, 0.75);
		resume.setText("Resume");
		resume.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The order here is: the notification is removed, the editor is closed, and only
				// then does the wizard call receive the settings obtained from this editor.
				RefactoringDiagramDVTNotification.this.destroy();

				editor.close();
				RfGUIReferencesUtils.switchBackToRenameAcrossHierarchyWizard(RfGUIReferencesUtils.getActiveRADHUserSettingsFromEditor(editor));

			}

		});
		Button cancel = ButtonFactory.INSTANCE.create(buttonsComposite, SWT.NONE, 0.75);
		cancel.setText("Cancel");
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RefactoringDiagramDVTNotification.this.destroy();
				editor.close();
			}
		});
	}

	

	/**
	 * Builds "Renaming <kind> <design path><port> to <new name> <depth>direction the design
	 * hierarchy" and records bold ranges for the port name and the new name, each at the builder
	 * length just before it is appended. Without a renamed port or signal, both kind and port are
	 * empty, so the first bold range has length zero. Kind also stays empty when the element has
	 * no project.
	 */
	private String computeDiagramInfo(PreviewDiagramInfo diagramPreview) {

		StringBuilder result = new StringBuilder();
		result.append("Renaming ");
		String fieldType = "";
		String portName = "";
		int renameDepth;
		List<IRfNamedElement> designInstances;

		int boldStart = 0;
		int boldLength = 0;

		IRfNamedElement renamedPortOrSignal = diagramPreview.getRenamedPortOrSignal();
		if (renamedPortOrSignal != null) {

			IRfSingleLangProject rfProject = renamedPortOrSignal.getRfProject();
			if (rfProject != null) {

				IProject project = rfProject.getProject();
				fieldType = RfSearchUtils.getPortOrSignalEnum(renamedPortOrSignal, project).toString();
			}

			portName = renamedPortOrSignal.getName();
		}

		result.append(fieldType).append(" ");

		designInstances = diagramPreview.getInitialDesignInstance();
		result.append(RfSearchUtils.getDesignPath(designInstances));
		boldStart = result.length();
		result.append(portName);
		boldLength = portName.length();
		this.boldRegions.add(new StyleRange(boldStart, boldLength, null, null, SWT.BOLD));
		result.append(" to ");

		boldStart = result.length();
		result.append(diagramPreview.getNewName());
		boldLength = diagramPreview.getNewName().length();
		this.boldRegions.add(new StyleRange(boldStart, boldLength, null, null, SWT.BOLD));
		result.append(" ");
		renameDepth = diagramPreview.getRenameDepth();
		// Depth 0 adds nothing, 1 adds "1 level ", and 3 adds "3 levels ", so a depth of 3 going
		// down only ends with "... 3 levels down the design hierarchy".
		result.append(renameDepth == 0 ? "" : renameDepth + (renameDepth == 1 ? " level " : " levels "));

		// Both flags give "up and down", sub-instances alone gives "down", and every other case,
		// including neither flag being set, gives "up".
		if (diagramPreview.isRenameInSubInstances() && diagramPreview.isRenameInParentInstances()) {
			result.append("up and down");
		} else {
			if (diagramPreview.isRenameInSubInstances()) {
				result.append("down");
			} else {
				result.append("up");
			}
		}
		result.append(" the design hierarchy");

		return result.toString();
	}

}
