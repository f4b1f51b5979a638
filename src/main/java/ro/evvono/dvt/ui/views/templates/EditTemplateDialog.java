/*
 * Builds and runs a modal dialog for creating a new template or editing an existing
 * CustomTemplate, and returns the result as a CustomTemplate. createDialogArea lays out the
 * widgets on a six-column grid and chains them: choosing a project fills the nature combo,
 * choosing a nature fills the context combo and reconfigures the pattern viewer for that nature,
 * and every edit runs validate to update the dialog status. In edit mode the project and nature
 * are fixed and the widgets start from the template's values. okPressed copies the widget values
 * into plain fields, and openCustom reads those fields after the dialog closes to build the
 * returned template.
 */
package ro.evvono.dvt.ui.views.templates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;

/**
 * Template Editor Dialog
 */
public class EditTemplateDialog extends StatusDialog {

	/** The opened template, if it is from edit mode */
	private CustomTemplate fCustomTemplate;

	/** The name text field */
	private Text fNameText;

	/** The context combo box */
	private Combo fContextCombo;

	/** The project checkbox for automatically inserting template */
	private Button fAutoInsert;

	/** The description text field */
	private Text fDescriptionText;

	/** The location combo box */
	private Combo fLocationCombo;

	/** The source viewer */
	private DVTPreviewSourceViewer fSourceViewer;

	/** The nature combo box */
	private Combo fNatureCombo;

	/** The template name holder */
	private String fName;

	/** The template context id holder */
	private String fNiceContextId;

	/** The automatically insert setting holder */
	private boolean fAutoIns;

	/** The template description holder */
	private String fDescription;

	/** The template location holder */
	private String fLocation;

	/** The template source holder */
	private String fSource;

	/** The template nature holder */
	private String fNature;

	/**
	 * Template Editor Dialog
	 * 
	 * @param templ
	 *            the custom template
	 */
	public EditTemplateDialog(CustomTemplate templ) {
		// Uses the active workbench window's shell as the parent, so construction needs a running
		// workbench with an active window.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

		// A null template selects "new" mode; each null check on this field in createDialogArea
		// switches between new and edit behaviour.
		fCustomTemplate = templ;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		// The grid has six columns; each row's spans add up to that width, e.g. name label 1 +
		// name text 4 + auto-insert checkbox 1.
		comp.setLayout(new GridLayout(6, false));

		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		layoutData.widthHint = 800;
		layoutData.heightHint = 600;
		comp.setLayoutData(layoutData);

		Label nameLabel = new Label(comp, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		nameLabel.setText("Name:");

		fNameText = new Text(comp, SWT.BORDER);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

		if (fCustomTemplate != null) {
			fNameText.setText(fCustomTemplate.getName());
		}

		// Any change to the name re-runs validation, so clearing the name shows the empty-name
		// error straight away.
		fNameText.addModifyListener(e -> validate());

		fAutoInsert = new Button(comp, SWT.CHECK);
		fAutoInsert.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false));
		fAutoInsert.setText("Automatically Insert");

		if (fCustomTemplate != null) {
			fAutoInsert.setSelection(fCustomTemplate.isAutoInsertable());
		}

		Label locationLabel = new Label(comp, SWT.NONE);
		locationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		locationLabel.setText("Project:");

		fLocationCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		fLocationCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		List<String> projNames = new ArrayList<>(TemplatesViewUtils.getAllProjectsNamesFromWorkspace());
		// The list starts with "[global]" at index 0, ahead of the workspace project names;
		// openCustom treats that entry as "no project".
		projNames.add(0, "[global]");
		fLocationCombo.setItems(projNames.toArray(new String[0]));

		fLocationCombo.addModifyListener(event -> {
			// This listener can fire from the setText call below, before the nature combo exists;
			// in that case it does nothing and the nature combo is filled later in edit mode.
			if (fNatureCombo == null) {
				return;
			}

			String projectName = fLocationCombo.getText();

			// The global location offers a fixed list of six natures and preselects the first one;
			// this branch returns without calling validate.
			if (projectName.equals("[global]")) {
				String[] items = {
					TemplatesViewUtils.getNatureNiceName("ro.evvono.edt.enature"),
					TemplatesViewUtils.getNatureNiceName("ro.evvono.slndt.slnnature"),
					TemplatesViewUtils.getNatureNiceName("ro.evvono.msdldt.msdlnature"),
					TemplatesViewUtils.getNatureNiceName("ro.evvono.pssdt.pssnature"),
					TemplatesViewUtils.getNatureNiceName("ro.evvono.vhdldt.VhdlNature"),
					TemplatesViewUtils.getNatureNiceName("ro.evvono.vlogdt.VlogNature"),
				};

				fNatureCombo.setItems(items);
				fNatureCombo.setEnabled(true);
				fNatureCombo.setText(fNatureCombo.getItem(0));

				return;
			}

			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

			if (project == null) {
				return;
			}

			// For a real project, only the natures that project has are offered, each shown by its
			// nice name; if the project has none, the combo is left empty but still enabled.
			List<String> natures = TemplatesViewUtils.getProjectNatures(project);

			List<String> naturesNames = new ArrayList<>();

			for (String nature : natures) {
				naturesNames.add(TemplatesViewUtils.getNatureNiceName(nature));
			}

			fNatureCombo.setItems(naturesNames.toArray(new String[0]));

			if (!naturesNames.isEmpty()) {
				fNatureCombo.setText(fNatureCombo.getItem(0));
			}

			fNatureCombo.setEnabled(true);

			validate();
		});

		if (fCustomTemplate != null) {
			fLocationCombo.setText(fCustomTemplate.getProjectName());
			// When editing, the project is shown but locked, so an edited template stays in its
			// original location.
			fLocationCombo.setEnabled(false);
		}

		Label natureLabel = new Label(comp, SWT.NONE);
		natureLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		natureLabel.setText("Nature:");

		fNatureCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		fNatureCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		if (fCustomTemplate != null) {
			// In edit mode the nature is derived from the template's context type id and becomes
			// the only, locked item.
			String niceNatureId = TemplatesViewUtils.getNatureNiceName(
					TemplatesViewUtilsCommon.getNatureFromContextId(fCustomTemplate.getContextTypeId()));
			fNatureCombo.add(niceNatureId, 0);
			fNatureCombo.setItems(new String[] { niceNatureId });
			fNatureCombo.setText(niceNatureId);

			fNatureCombo.setEnabled(false);
		}

		fNatureCombo.addModifyListener(event -> {
			// Exits early when the nature text is empty, since there is no nature whose contexts
			// could be loaded.
			if (fNatureCombo.getText().isEmpty()) {
				return;
			}

			// The combo holds nice names; the registry lookup needs the full nature id, so the
			// name is mapped back first.
			String fullNatureId = TemplatesViewUtils.getNatureFullNameFromNiceName(fNatureCombo.getText());

			if (fullNatureId == null || fullNatureId.isEmpty()) {
				return;
			}

			// set the context items for the newly selected nature
			ContextTypeRegistry contextReg = TemplatesViewUtils.getContextTypeRegistry(fullNatureId);

			List<String> contexts = new LinkedList<>();
			Iterator<?> contextTypes = contextReg.contextTypes();

			while (contextTypes.hasNext()) {
				TemplateContextType tct = (TemplateContextType) contextTypes.next();
				String contextId = tct.getId();
				String niceStr = TemplatesViewUtils.getNiceContextId(contextId);

				contexts.add(niceStr);
			}

			fContextCombo.setItems(contexts.toArray(new String[0]));
			// Selecting the first context makes a context chosen by default, so validate does not
			// report an empty context after a nature change.
			fContextCombo.setText(fContextCombo.getItem(0));

			// The pattern viewer is created further down in createDialogArea, so a nature change
			// fired before then only updates the context list.
			if (fSourceViewer == null) {
				return;
			}

			// set the necessary configurations
			String natureId = fNatureCombo.getText();
			natureId = TemplatesViewUtils.getNatureFullNameFromNiceName(natureId);
			IDocument document = fSourceViewer.getDocument();

			// The viewer is unconfigured before it is configured for the new nature, and the
			// existing document is kept so the typed pattern survives the switch.
			fSourceViewer.unconfigure();
			SourceViewerConfiguration sourceViewerConfiguration = TemplatesViewUtils.getSourceViewerConfiguration(natureId);
			// If the nature has no viewer configuration or partitioner, the method stops here and
			// skips the final validate call.
			if (sourceViewerConfiguration == null) {
				return;
			}
			fSourceViewer.configure(sourceViewerConfiguration);

			IDocumentPartitioner documentPartitioner = TemplatesViewUtils.getDocumentPartitioner(natureId);
			if (documentPartitioner == null) {
				return;
			}
			// The partitioner is connected to the document before being installed on it, then the
			// document is set again so the viewer picks up the new partitioning.
			documentPartitioner.connect(document);
			document.setDocumentPartitioner(documentPartitioner);

			fSourceViewer.setDocument(document);
			fSourceViewer.refresh();

			validate();
		});

		Label contextLabel = new Label(comp, SWT.NONE);
		contextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		contextLabel.setText("Context:");

		fContextCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		fContextCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		if (fCustomTemplate != null) {
			String natureId = TemplatesViewUtilsCommon.getNatureFromContextId(fCustomTemplate.getContextTypeId());
			// Edit mode fills the context combo directly, because the nature listener was not yet
			// registered when the nature combo was set above.
			ContextTypeRegistry contextReg = TemplatesViewUtils.getContextTypeRegistry(natureId);

			List<String> contexts = new LinkedList<>();
			Iterator<?> contextTypes = contextReg.contextTypes();

			while (contextTypes.hasNext()) {
				TemplateContextType tct = (TemplateContextType) contextTypes.next();
				String contextId = tct.getId();
				String niceStr = TemplatesViewUtils.getNiceContextId(contextId);
				contexts.add(niceStr);
			}

			fContextCombo.setItems(contexts.toArray(new String[0]));
			// The preselected item is the nice form of the template's own context id.
			fContextCombo.setText(TemplatesViewUtils.getNiceContextId(fCustomTemplate.getContextTypeId()));
		}

		Label descLabel = new Label(comp, SWT.NONE);
		descLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		descLabel.setText("Description:");

		fDescriptionText = new Text(comp, SWT.BORDER);
		fDescriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));

		if (fCustomTemplate != null) {
			fDescriptionText.setText(fCustomTemplate.getDescription());
		}

		Label patternLabel = new Label(comp, SWT.NONE);
		patternLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		patternLabel.setText("Pattern:");

		int styles = SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;
		fSourceViewer = new DVTPreviewSourceViewer(comp, styles);
		fSourceViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		fSourceViewer.setPreferenceStore(DVTPlugin.getDefault().getCombinedPreferenceStore());
		fSourceViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));
		fSourceViewer.setEditable(true);

		// Each text change in the pattern re-runs validation, so template syntax errors show while
		// typing.
		fSourceViewer.addTextListener(event -> {
			validate();
		});

		// New templates start with a default configuration and an empty document; the nature
		// listener gives the viewer a nature-specific setup once a nature is chosen.
		if (fCustomTemplate == null) {
			SourceViewerConfiguration configuration = new SourceViewerConfiguration();
			fSourceViewer.configure(configuration);
			IDocument document = new Document();
			fSourceViewer.setDocument(document);
		} else {
			String natureId = TemplatesViewUtilsCommon.getNatureFromContextId(fCustomTemplate.getContextTypeId());

			IDocument document = new Document();
			fSourceViewer.unconfigure();
			fSourceViewer.configure(TemplatesViewUtils.getSourceViewerConfiguration(natureId));

			IDocumentPartitioner documentPartitioner = TemplatesViewUtils.getDocumentPartitioner(natureId);
			documentPartitioner.connect(document);

			// Documents that support multiple partitionings get the partitioner under the nature's
			// partitioning name; other documents get it as their single default partitioner.
			if (document instanceof IDocumentExtension3) {
				((IDocumentExtension3) document).setDocumentPartitioner(
						TemplatesViewUtils.getDocumentPartitioning(natureId), documentPartitioner);
			} else {
				document.setDocumentPartitioner(documentPartitioner);
			}

			// The pattern is loaded after the partitioner is installed, so the existing text is
			// partitioned from the start.
			document.set(fCustomTemplate.getPattern());
			fSourceViewer.setDocument(document);
			fSourceViewer.refresh();
		}

		// Empty label filling the first column, so the button lines up under the pattern viewer.
		new Label(comp, SWT.NONE);

		Button insertVarsButton = new Button(comp, SWT.NONE);
		insertVarsButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 4, 1));
		insertVarsButton.setText("Insert Variables");

		insertVarsButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent arg0) {
				List<String> vars = new LinkedList<>();
				vars.add("cursor - The cursor position after editing template variables");
				vars.add("date - Current date");
				vars.add("dollar - The dollar symbol");
				vars.add("file_name - File name");
				vars.add("line_selection - The selected lines");
				vars.add("project_name - Project name");
				vars.add("time - Current time");
				vars.add("user - User name");
				vars.add("word_selection - The selected word");
				vars.add("year - Current year");

				ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new LabelProvider());
				dialog.setTitle("Variable Selection");
				dialog.setMessage("Select a Variable (* = any string, ? = any char):");
				dialog.setElements(vars.toArray(new String[0]));

				dialog.open();

				// The first result is null when the user cancels or picks nothing, and the method
				// then inserts nothing.
				String selection = (String) dialog.getFirstResult();

				if (selection == null || selection.isEmpty()) {
					return;
				}

				// Keeps the variable name before " - "; for example "date - Current date" becomes
				// "date" and is then wrapped as "${date}", while "dollar" becomes the escaped
				// "$$".
				selection = selection.split("\\s\\-\\s")[0].trim();

				if (selection.equals("dollar")) {
					selection = "$$";
				} else {
					selection = "${" + selection + "}";
				}

				StyledText text = fSourceViewer.getTextWidget();
				text.setFocus();

				// The text is split at the caret and rebuilt; for content "ab" with the caret at
				// 1, inserting "${date}" gives "a${date}b" with the caret moved to 1 + 7 = 8.
				int offset = text.getCaretOffset();

				IDocument doc = fSourceViewer.getDocument();
				String content = doc.get();

				String before = content.substring(0, offset);
				String after = content.substring(offset);
				text.setText(before + selection + after);

				text.setCaretOffset(offset + selection.length());
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		if (fCustomTemplate == null) {
			setTitle("New Template");
		} else {
			setTitle("Edit Template");
		}

		return comp;
	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// The widget values are copied into fields only when validation passes; openCustom reads
		// these fields after the dialog has closed and its widgets are gone.
		if (validate()) {
			// if validation passes, save the current values from the editor, to
			// use later on
			fName = fNameText.getText();
			fAutoIns = fAutoInsert.getSelection();
			fLocation = fLocationCombo.getText();
			fNature = fNatureCombo.getText();
			fNiceContextId = fContextCombo.getText();
			fDescription = fDescriptionText.getText();
			fSource = fSourceViewer.getDocument().get();
		}

		super.okPressed();
	}

	public CustomTemplate openCustom() {
		// Relies on open blocking until the dialog closes, so okPressed has already run by the
		// time the fields below are read.
		super.open();

		// if any required value is missing, return null
		if (fName == null || fName.isEmpty() || fLocation.isEmpty() || fNature.isEmpty() || fNiceContextId.isEmpty()) {
			return null;
		}

		// The nature nice name is turned back into its full id, which is then combined with the
		// nice context name to rebuild the full context type id stored in the template.
		String fullNatureName = TemplatesViewUtils.getNatureFullNameFromNiceName(fNature);
		String fullContextId = TemplatesViewUtilsCommon.getFullContextId(fullNatureName, fNiceContextId);
		Template template = new Template(fName, fDescription, fullContextId, fSource, fAutoIns);
		String location = fLocation;
		IProject project = null;

		// "[global]" leaves the project null, which CustomTemplate treats as a global template.
		if (!location.equals("[global]")) {
			project = TemplatesViewUtils.getProject(location);
		}

		if (fNameText != null) {
			fNameText.dispose();
		}

		if (fAutoInsert != null) {
			fAutoInsert.dispose();
		}

		if (fLocationCombo != null) {
			fLocationCombo.dispose();
		}

		if (fNatureCombo != null) {
			fNatureCombo.dispose();
		}

		if (fContextCombo != null) {
			fContextCombo.dispose();
		}

		if (fDescriptionText != null) {
			fDescriptionText.dispose();
		}

		return new CustomTemplate(template, project);
	}

	/**
	 * Validate the current configuration of the editor
	 */
	private boolean validate() {
		// The checks run in a fixed order and only the first failure is reported; the isDisposed
		// checks let the method run after the widgets are torn down.
		if (fNameText != null && !fNameText.isDisposed() && fNameText.getText().isEmpty()) {
			updateStatus(new Status(IStatus.ERROR, "DVT", "Template's name must not be empty!"));
			return false;
		}

		if (fLocationCombo != null && !fLocationCombo.isDisposed() && fLocationCombo.getText().isEmpty()) {
			updateStatus(new Status(IStatus.ERROR, "DVT", "You must select a project for this template!"));
			return false;
		}

		if (fNatureCombo != null && !fNatureCombo.isDisposed() && fNatureCombo.getText().isEmpty()) {
			updateStatus(new Status(IStatus.ERROR, "DVT", "Template's nature must not be empty!"));
			return false;
		}

		if (fContextCombo != null && !fContextCombo.isDisposed() && fContextCombo.getText().isEmpty()) {
			updateStatus(new Status(IStatus.ERROR, "DVT", "Template's context must not be empty!"));
			return false;
		}

		TemplateTranslator templateTranslator = new TemplateTranslator();

		try {
			String text = fSourceViewer.getTextWidget().getText();

			// An empty pattern skips the translator, so a template with no pattern passes
			// validation.
			if (!(text == null || text.isEmpty())) {
				templateTranslator.translate(text);
			}

		} catch (TemplateException e) {
			// A translation failure blocks the dialog only when the translator has an error
			// message; otherwise the code falls through to the OK status.
			if (templateTranslator.getErrorMessage() != null) {
				updateStatus(new Status(IStatus.ERROR, "DVT", templateTranslator.getErrorMessage()));
				return false;
			}
		}

		updateStatus(new Status(IStatus.OK, "DVT", ""));
		return true;
	}
}
