/*
 * Builds and validates the wizard page that gathers a file name, extension, workspace directory
 * and content template for a new source file. createControl lays out the widgets, and
 * initCurrentFileExtension picks a starting extension from the project's natures. Edits to the
 * name, extension combo or directory all call dialogChanged, which takes the project from the
 * directory's first segment, switches fIProject when needed, checks name, path, existence and
 * permissions, and sets page completion. The current file's nature comes from its extension plus
 * the project's natures. It selects the page title, the template list and a remembered template
 * name per nature, which fSerializedTemplates keeps and a preference string persists. The
 * protected setters are read by createControl and initialize, so they must be called before the
 * page control is created.
 */
package ro.evvono.dvt.wizards.newfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.refactor.connect.CustomTextContentAdapter;
import ro.evvono.dvt.ui.refactor.connect.ViewerContentProposalProvider;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.wizards.util.FileTemplateSelector;

/**
 * The "New" wizard page for creating new HDL(*.sv, *.e, *.vhd) files.
 */
public class NewFileWizardPage extends WizardPage {
	/**
	 * Splits a nature id from its template name inside one pair of the persisted preference string
	 * built by serializeTemplates.
	 */
	private static final String NATURE_SEPARATOR = "<nature>";

	/**
	 * Separates the nature/template pairs in the persisted preference string.
	 */
	private static final String TEMPLATE_SEPARATOR = "<template>";

	/**
	 * Template name used as the fallback selection and as the only name for which
	 * updateEmptyTemplateMessage shows a note.
	 */
	private static final String DEFAULT_FILE_TEMPLATE_NAME = "default";

	/**
	 * Prefix put before the default template's description in the note label.
	 */
	private static final String DEFAULT_FILE_TEMPLATE_NOTE = "NOTE: ";

	/**
	 * Page titles keyed by nature id; updatePageTitle looks up the current file's nature here, so
	 * a nature missing from this map yields a null title.
	 */
	private static final Map<String, String> fTitles = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("ro.evvono.vlogdt.VlogNature", "New Verilog/SystemVerilog File");

			put("ro.evvono.edt.enature", "New e Module");

			put("ro.evvono.slndt.slnnature", "New SLN Module");

			put("ro.evvono.msdldt.msdlnature", "New M-SDL File");

			put("ro.evvono.pssdt.pssnature", "New PSS File");

			put("ro.evvono.vhdldt.VhdlNature", "New VHDL File");
		}
	};

	/**
	 * Extension defaults per nature, used when neither the name field nor a selected file supplies
	 * an extension.
	 */
	private static final String VLOG_DEFAULT_EXTENSION = ".sv";

	private static final String E_DEFAULT_EXTENSION = ".e";

	private static final String SLN_DEFAULT_EXTENSION = ".sln";

	private static final String MSDL_DEFAULT_EXTENSION = ".sdl";

	private static final String PSS_DEFAULT_EXTENSION = ".pss";

	private static final String VHDL_DEFAULT_EXTENSION = ".vhd";

	/**
	 * The file extension that was last selected. It is preferred as the initial
	 * extension when it matches one of the current project natures.
	 */
	public static String fLastSelectionExtension;

	/**
	 * Template with an empty pattern in the Verilog file-content context and auto-insert enabled,
	 * exposed as a public constant.
	 */
	public static final Template DEFAULT_TEMPLATE = new Template("Default template", "Default template",
			"ro.evvono.vlogdt.templates.contextType.file_content", "", true);

	/**
	 * Filled in the constructor from two content types; the other lists below are filled by their
	 * own initializers, which run before the constructor body.
	 */
	public final List<String> VLOG_EXTENSIONS = new ArrayList<>();

	/**
	 * Each list holds extensions with the asterisk stripped, for example "*.e" becomes ".e", and
	 * getExtensionNature tests membership against these lists.
	 */
	public final List<String> E_EXTENSIONS = getFileExtensions("ro.evvono.edt.ESource");

	public final List<String> SLN_EXTENSIONS = getFileExtensions("ro.evvono.slndt.SLNSource");

	public final List<String> MSDL_EXTENSIONS = getFileExtensions("ro.evvono.msdldt.MSDLSource");

	public final List<String> PSS_EXTENSIONS = getFileExtensions("ro.evvono.pssdt.PSSSource");

	public final List<String> VHDL_EXTENSIONS = getFileExtensions("ro.evvono.vhdldt.VhdlSource");

	public final List<String> fCurrentProjectExtensions = new ArrayList<>();

	/**
	 * True while the typed name contains a dot; the name is then used exactly as typed and the
	 * extension combo is disabled.
	 */
	public final AtomicBoolean fCustomExtension = new AtomicBoolean(false);

	/**
	 * Context ids a template must have to be offered; getTemplates drops others, and the list is
	 * also handed to FileTemplateSelector.
	 */
	private final List<String> fTemplateContexts = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("ro.evvono.vlogdt.templates.contextType.file_content");

			add("ro.evvono.edt.templates.contextType.file_content");

			add("ro.evvono.msdldt.templates.contextType.file_content");

			add("ro.evvono.slndt.templates.contextType.file_content");

			add("ro.evvono.vhdldt.templates.contextType.file_content");
		}
	};

	//Current file text field extension or the one selected from the combo if the "Name" field does not contain "."
	public String fCurrentFileExtension = "";

	/**
	 * Null until templates are loaded or when a typed template name matches nothing;
	 * getSelectedTemplate returns it as is.
	 */
	private Template fCurrentSelectedTemplate;

	/**
	 * Remembered template name per nature; initSerializedTemplates overwrites it from preferences,
	 * setCurrentTemplateName updates it on each choice, and serializeTemplates writes it back.
	 */
	private final Map<String, String> fSerializedTemplates = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("ro.evvono.vlogdt.VlogNature", DEFAULT_FILE_TEMPLATE_NAME);

			put("ro.evvono.edt.enature", DEFAULT_FILE_TEMPLATE_NAME);

			put("ro.evvono.slndt.slnnature", DEFAULT_FILE_TEMPLATE_NAME);

			put("ro.evvono.msdldt.msdlnature", DEFAULT_FILE_TEMPLATE_NAME);

			put("ro.evvono.vhdldt.VhdlNature", DEFAULT_FILE_TEMPLATE_NAME);
		}
	};

	/**
	 * Starts as an empty array rather than null so the loops over it never need a null check.
	 */
	private Template[] fTemplates = new Template[0];

	private Text fDirectoryText;

	private Text fFileNameText;

	private ISelection fSelection;

	/**
	 * Project whose natures drive extensions, titles and templates; dialogChanged replaces it when
	 * the directory text points into another project.
	 */
	private IProject fIProject;

	private Text fCurrentTemplateName;

	private Button fTemplateSelectorButton;

	private Label fEmptyTemplateNote;

	private Combo fExtensionCombo;

	private ViewerContentProposalProvider fFindProposer;

	/**
	 * When true, all template widgets are created disabled.
	 */
	private boolean fIsCreateFromTemplateDisabled;

	/**
	 * Directory that initialize shows in place of the one derived from the selection or the last
	 * selected project.
	 */
	private IPath fCustomDirectoryPath;

	/**
	 * Null for a plain new-file page; when set, it supplies the title, the description and the
	 * selected part of the prefilled name.
	 */
	private IOperationType foperationType;

	/**
	 * Source for the prefilled file name; initialize calls replaceAll on it whenever
	 * foperationType is set, so it must then be non-null.
	 */
	private String fFileNamePattern;

	/**
	 * Constructor for NewFileWizardPage.
	 * 
	 * @param selection
	 *            used for deciding the initial directory
	 */
	public NewFileWizardPage(ISelection selection) {
		super("NewFileWizardPage");
		// The Verilog list merges the plain and AMS source content types so both map to the
		// Verilog nature.
		VLOG_EXTENSIONS.addAll(getFileExtensions("ro.evvono.vlogdt.VlogSource"));
		VLOG_EXTENSIONS.addAll(getFileExtensions("ro.evvono.vlogdt.VlogAmsSource"));
		setTitle("Name and Location");
		setDescription("Creates a new file");
		setImageDescriptor(DVTImages.NEW_EMPTY_FILE_WIZ);
		// Kept for initialize, which derives the directory from it, and for
		// getSelectedFileExtenstion, which reads a selected file's extension.
		this.fSelection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// Runs before the combo is created so the combo starts with a valid extension for the
		// project.
		initCurrentFileExtension();
		Composite container = new Composite(parent, SWT.NULL);
		// Three columns per row: label, input field, then the combo or a button.
		final GridLayout gridLayout = new GridLayout(3, false);
		container.setLayout(gridLayout);

		Label label = new Label(container, SWT.NULL);
		label.setFont(parent.getFont());
		label.setText("&Name:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		fFileNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		fFileNameText.setFont(parent.getFont());
		fFileNameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// The listener refers to the combo created below; it only fires once the name text
		// changes, which first happens in initialize after all widgets exist.
		fFileNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// A dot marks a custom extension, so "top.sv" disables the combo and takes ".sv"
				// from the name itself.
				fCustomExtension.set(fFileNameText.getText().contains("."));
				dialogChanged();
				final boolean enabled = !fCustomExtension.get();
				fExtensionCombo.setEnabled(enabled);
				if (enabled) {
					final List<String> currentProjectNatures = getCurrentProjectNatures();
					if (currentProjectNatures.isEmpty()) {
						return;
					}
					String currentExtNature = getExtensionNature(fCurrentFileExtension);
					// With no extension yet, the default of the first project nature is used;
					// getCurrentProjectNatures lists Verilog before VHDL, SLN, MSDL, PSS and e, so
					// a project with Verilog and e natures gets ".sv".
					if (fCurrentFileExtension.isEmpty() && !currentProjectNatures.contains(currentExtNature)) {
						String nature = currentProjectNatures.get(0);
						if (nature.equals("ro.evvono.edt.enature")) {
							fCurrentFileExtension = E_DEFAULT_EXTENSION;
						} else if (nature.equals("ro.evvono.slndt.slnnature")) {
							fCurrentFileExtension = SLN_DEFAULT_EXTENSION;
						} else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
							fCurrentFileExtension = MSDL_DEFAULT_EXTENSION;
						} else if (nature.equals("ro.evvono.pssdt.pssnature")) {
							fCurrentFileExtension = PSS_DEFAULT_EXTENSION;
						} else if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
							fCurrentFileExtension = VLOG_DEFAULT_EXTENSION;
						}
						if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
							fCurrentFileExtension = VHDL_DEFAULT_EXTENSION;
						}
					}
					// Items are rebuilt because the preceding dialogChanged may have switched to a
					// project with other natures.
					fExtensionCombo.setItems(getAllFileExtensions().toArray(new String[0]));
					fExtensionCombo.setText(fCurrentFileExtension);
				} else {
					// The extension comes from the typed name; only a change of nature, such as
					// "a.sv" to "a.vhd" in a project with both natures, refreshes the selected
					// template and the title.
					final String ext = getFileExtension();
					final String newNature = getExtensionNature(ext);
					final String currentNature = getExtensionNature(fCurrentFileExtension);
					fCurrentFileExtension = ext;
					if (!newNature.equals(currentNature)) {
						updateSelectedTemplate();
						updatePageTitle();
					}
					// Validates again so the checks see the updated extension and template.
					dialogChanged();
				}
			}
		});

		// Read-only, so only listed extensions can be chosen.
		fExtensionCombo = new Combo(container, SWT.READ_ONLY);
		fExtensionCombo.setItems(getAllFileExtensions().toArray(new String[0]));
		fExtensionCombo.setText(fCurrentFileExtension);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, false, false);
		// This GridData object is also given to the Browse and Pick buttons below, so all three
		// share the 100-pixel width hint.
		layoutData.widthHint = 100;
		fExtensionCombo.setLayoutData(layoutData);
		fExtensionCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// A nature change reloads the template list, the content-assist proposals, the
				// selected template and the title; choosing another extension of the same nature
				// only revalidates.
				final String ext = fExtensionCombo.getItem(fExtensionCombo.getSelectionIndex());
				final String newNature = getExtensionNature(ext);
				final String currentNature = getExtensionNature(fCurrentFileExtension);
				fCurrentFileExtension = ext;
				if (!newNature.equals(currentNature)) {
					fTemplates = getTemplates();
					updateTemplateProposals();
					updateSelectedTemplate();
					updatePageTitle();
				}
				dialogChanged();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		label = new Label(container, SWT.NULL);
		label.setFont(parent.getFont());
		label.setText("&Directory:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		fDirectoryText = new Text(container, SWT.BORDER | SWT.SINGLE);
		fDirectoryText.setFont(parent.getFont());
		fDirectoryText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		fDirectoryText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Validation runs first because it may switch fIProject, and the natures read next
				// must come from the new project.
				dialogChanged();
				final List<String> currentProjectNatures = getCurrentProjectNatures();
				if (currentProjectNatures.isEmpty()) {
					return;
				}

				String currentExtNature = getExtensionNature(fCurrentFileExtension);
				// Same default choice as in the name listener, based on the first project nature
				// when no extension is set yet.
				if (fCurrentFileExtension.isEmpty() && !currentProjectNatures.contains(currentExtNature)) {
					String nature = currentProjectNatures.get(0);
					if (nature.equals("ro.evvono.edt.enature")) {
						fCurrentFileExtension = E_DEFAULT_EXTENSION;
					} else if (nature.equals("ro.evvono.slndt.slnnature")) {
						fCurrentFileExtension = SLN_DEFAULT_EXTENSION;
					} else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
						fCurrentFileExtension = MSDL_DEFAULT_EXTENSION;
					} else if (nature.equals("ro.evvono.pssdt.pssnature")) {
						fCurrentFileExtension = PSS_DEFAULT_EXTENSION;
					} else if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
						fCurrentFileExtension = VLOG_DEFAULT_EXTENSION;
					} else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
						fCurrentFileExtension = VHDL_DEFAULT_EXTENSION;
					}
				}
				// The combo is refreshed only when an extension is known and the name does not
				// carry its own extension.
				if (fCurrentFileExtension != null && !fCurrentFileExtension.isEmpty()
						&& !fFileNameText.getText().contains(".")) {
					fExtensionCombo.setItems(getAllFileExtensions().toArray(new String[0]));
					fExtensionCombo.setText(fCurrentFileExtension);
				}
			}
		});

		Button button = new Button(container, SWT.PUSH);
		button.setLayoutData(layoutData);
		button.setFont(parent.getFont());
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});

		// Null means no template row exists; dialogChanged and disableTemplateSelectorButton check
		// for this.
		fTemplateSelectorButton = null;

		// For these three operation types the page ends after the directory row, so
		// fCurrentTemplateName stays null and updateSelectedTemplate returns early.
		if (QuickFixOrAssistType.EXTRACT_TO_MODULE_TYPE.equals(foperationType)
				|| QuickFixOrAssistType.MOVE_SELECTION_TO_NEW_FILE_TYPE.equals(foperationType)
				|| AIOperationType.COPY_CODE_TO_NEW_FILE.equals(foperationType)) {

			initialize();
			dialogChanged();
			setControl(container);
			return;
		}

		Label currentTemplateLabel = new Label(container, SWT.NULL);
		currentTemplateLabel.setText("Template:");
		currentTemplateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		fCurrentTemplateName = new Text(container, SWT.BORDER);
		// Usually still null here; initialize fills the text once templates are loaded.
		if (fCurrentSelectedTemplate != null) {
			fCurrentTemplateName.setText(fCurrentSelectedTemplate.getName());
		}
		fCurrentTemplateName.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		fCurrentTemplateName.setEditable(true);
		fCurrentTemplateName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// The typed name is looked up among fTemplates by name; with duplicate names the
				// later entry wins, so a project template replaces a global one of the same name.
				String templateName = ((Text) event.widget).getText();
				Map<String, Template> templates = new LinkedHashMap<String, Template>();
				for (final Template template : fTemplates) {
					templates.put(template.getName(), template);
				}
				// No match leaves the selection null, and dialogChanged then reports that the
				// template does not exist whenever templates are loaded.
				fCurrentSelectedTemplate = templates.get(templateName);
				// The typed name is remembered for the current nature even if it matches no
				// template.
				setCurrentTemplateName(templateName);
				updateEmptyTemplateMessage();
				dialogChanged();
			}
		});

		fCurrentTemplateName.setEnabled(!fIsCreateFromTemplateDisabled);
		CustomTextContentAdapter contentAdapter = new CustomTextContentAdapter();
		// Proposals start empty and are supplied by updateTemplateProposals; content assist fires
		// on the characters from getAutoactivationChars.
		fFindProposer = new ViewerContentProposalProvider(null);
		new ContentAssistCommandAdapter(fCurrentTemplateName, contentAdapter, fFindProposer,
				"org.eclipse.ui.edit.text.contentAssist.proposals", getAutoactivationChars(), true);

		fTemplateSelectorButton = new Button(container, SWT.NONE);
		fTemplateSelectorButton.setLayoutData(layoutData);
		fTemplateSelectorButton.setText("Pick...");
		fTemplateSelectorButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Templates are reloaded on each click so ones added through the preference or
				// property pages are offered.
				fTemplates = getTemplates();
				Map<String, Template> templates = new LinkedHashMap<String, Template>();
				for (final Template template : fTemplates) {
					templates.put(template.getName(), template);
				}
				final String currentFileNature = getCurrentFileNature();
				// Without a nature derived from the extension there is nothing to pick, so the
				// selector is not opened.
				if (currentFileNature.isEmpty()) {
					return;
				}
				FileTemplateSelector fts = new FileTemplateSelector(fTemplateContexts, fCurrentSelectedTemplate,
						fIProject, currentFileNature);
				fts.open();
				if (fts.getFirstResult() != null) {
					// The first result is treated as a list whose first element is the chosen
					// template.
					List<Object> list = (List<Object>) fts.getFirstResult();
					Template template = (Template) list.get(0);
					if (template != null) {
						fCurrentSelectedTemplate = template;
						setCurrentTemplateName(template.getName());
						fCurrentTemplateName.setText(fCurrentSelectedTemplate.getName());
						updateEmptyTemplateMessage();
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		fTemplateSelectorButton.setEnabled(!fIsCreateFromTemplateDisabled);

		// Empty label fills the first column so the note sits under the input field and spans the
		// remaining two columns.
		new Label(container, SWT.NONE);
		fEmptyTemplateNote = new Label(container, SWT.NULL);
		fEmptyTemplateNote.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		updateEmptyTemplateMessage();
		fEmptyTemplateNote.setEnabled(!fIsCreateFromTemplateDisabled);

		new Label(container, SWT.NONE);
		// The two anchors are told apart in the listener by their href text, "globalTemplates" and
		// "projectTemplates".
		Link codeTemplatesMesage = new Link(container, SWT.NULL);
		codeTemplatesMesage.setLayoutData(new GridData(GridData.FILL, SWT.BOTTOM, true, true, 3, 1));
		codeTemplatesMesage
				.setText("To add/modify templates go to the <a href=\"globalTemplates\">Code templates preference page</a> for global templates (saved in the workspace directory)\n"
						+ "or to the <a href=\"projectTemplates\">Project templates property page</a> for project templates (saved in the my_project/.dvt directory)");
		DVTUiUtils.setPlatformLinkColor(codeTemplatesMesage);
		codeTemplatesMesage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.text.equals("globalTemplates")) {
					openGlobalTemplatesPage();
				} else if (e.text.equals("projectTemplates")) {
					openProjectTemplatesPage();
				}
			}
		});
		codeTemplatesMesage.setEnabled(!fIsCreateFromTemplateDisabled);

		// Initialization comes before validation so the first error message and completion state
		// reflect the prefilled fields.
		initialize();
		dialogChanged();
		setControl(container);
	}

	private void updateTemplateProposals() {
		// Names are copied in fTemplates order; the proposer is null when the template row was not
		// created.
		int i = 0;
		String[] templatesProposals = new String[fTemplates.length];
		for (Template t : fTemplates) {
			templatesProposals[i++] = t.getName();
		}
		if (fFindProposer != null) {
			fFindProposer.setProposals(templatesProposals);
		}
	}

	private void updateEmptyTemplateMessage() {
		// With nothing selected the label keeps its previous text.
		if (fCurrentSelectedTemplate == null) {
			return;
		}
		String description = fCurrentSelectedTemplate.getDescription();
		if (description == null) {
			description = "";
		}
		// Only a template named exactly "default" shows a note; with description "Empty file" the
		// label reads "NOTE: Empty file", and any other template clears the label.
		if (fCurrentSelectedTemplate.getName().equals(DEFAULT_FILE_TEMPLATE_NAME)) {
			fEmptyTemplateNote.setText(DEFAULT_FILE_TEMPLATE_NOTE + description);
		} else {
			fEmptyTemplateNote.setText("");
		}
	}

	protected char[] getAutoactivationChars() {
		// Activation set is 26 lowercase, 26 uppercase, 10 digits and backspace, 63 characters in
		// all.
		String lowercaseLetters = "abcdefghijklmnopqrstuvwxyz"; //$NON-NLS-1$
		String uppercaseLetters = lowercaseLetters.toUpperCase();
		String numbers = "0123456789"; //$NON-NLS-1$
		String delete = new String(new char[] { '\b' });
		String allChars = lowercaseLetters + uppercaseLetters + numbers + delete;
		return allChars.toCharArray();
	}

	/**
	 * Initializes the page fields from the current selection or from the last
	 * selected project.
	 */
	private void initialize() {
		try {
			updatePageTitle();
			updatePageDescription();
			initSerializedTemplates();
			IContainer container = null;
			if (foperationType != null) {
				// The name is prefilled from the pattern with spaces turned to underscores and
				// lowercased, so "My Module" becomes "my_module", and the first
				// getPattern().length() characters are selected.
				fFileNameText.setText(fFileNamePattern.replaceAll(" ", "_").toLowerCase());
				fFileNameText.setSelection(0, foperationType.getPattern().length());
			}
			if (fSelection != null && !fSelection.isEmpty() && fSelection instanceof IStructuredSelection) {
				IStructuredSelection ssel = (IStructuredSelection) fSelection;
				// With several elements selected the method returns here, leaving the directory
				// blank and the templates unloaded.
				if (ssel.size() > 1) {
					return;
				}
				Object obj = ssel.getFirstElement();
				if (obj instanceof IResource) {
					// A selected folder or project is used directly; a selected file contributes
					// its parent.
					if (obj instanceof IContainer) {
						container = (IContainer) obj;
					} else {
						container = ((IResource) obj).getParent();
					}
					// A custom directory only replaces the text; fIProject still comes from the
					// selected resource.
					if (fCustomDirectoryPath != null) {
						fDirectoryText.setText(DVTAutoLinkManager.getInstance()
								.translateAutoLinkedFileFullPath(
										addFileSeparatorForAutoLinkedNetworkPath(fCustomDirectoryPath)));
					} else {
						fDirectoryText.setText(
								DVTAutoLinkManager.getInstance().translateAutoLinkedFileFullPath(
										addFileSeparatorForAutoLinkedNetworkPath(container.getFullPath())));
					}
					fIProject = container.getProject();
				}
			} else {
				// Without a usable selection, the last selected project is used if accessible,
				// otherwise the workspace is scanned.
				IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
				if (project != null && project.isAccessible()) {
					fIProject = project;
				}
				if (fIProject == null) {
					IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
					if (projects.length != 0) {
						// The loop does not break, so the last accessible project with one of the
						// four checked natures wins.
						for (IProject iProject : projects) {
							if (iProject.isAccessible() && (iProject.hasNature("ro.evvono.edt.enature")
									|| iProject.hasNature("ro.evvono.slndt.slnnature")
									|| iProject.hasNature("ro.evvono.vhdldt.VhdlNature")
									|| iProject.hasNature("ro.evvono.vlogdt.VlogNature"))) {
								fIProject = iProject;
							}
						}
					} else {
						fIProject = null;
					}
				}
				if (fIProject == null) {
					return;
				}
				// Directory priority: custom path, then the last selected folder or the parent of
				// the last selected file, then the project root.
				if (fCustomDirectoryPath != null) {
					fDirectoryText.setText(DVTAutoLinkManager.getInstance().translateAutoLinkedFileFullPath(
							addFileSeparatorForAutoLinkedNetworkPath(fCustomDirectoryPath)));
				} else {
					IResource res = DVTPlugin.getSelectionManager().getLastSelectedResource();
					if (res != null) {
						if (res instanceof IContainer) {
							fDirectoryText.setText(DVTAutoLinkManager.getInstance().translateAutoLinkedFileFullPath(
									addFileSeparatorForAutoLinkedNetworkPath(res.getFullPath())));
						} else if (res instanceof IFile) {
							fDirectoryText.setText(DVTAutoLinkManager.getInstance()
									.translateAutoLinkedFileFullPath(addFileSeparatorForAutoLinkedNetworkPath(
											res.getParent().getFullPath())));
						}
					} else {
						fDirectoryText.setText(DVTAutoLinkManager.getInstance()
								.translateAutoLinkedFileFullPath(
										addFileSeparatorForAutoLinkedNetworkPath(fIProject.getFullPath())));
					}
				}
			}
			// These operation types have no template row, so template loading is skipped.
			if (foperationType != null && (QuickFixOrAssistType.EXTRACT_TO_MODULE_TYPE.equals(foperationType)
					|| QuickFixOrAssistType.MOVE_SELECTION_TO_NEW_FILE_TYPE.equals(foperationType)
					|| AIOperationType.COPY_CODE_TO_NEW_FILE.equals(foperationType))) {
				return;
			}

			// An exact match to the remembered name stops the loop; otherwise a template whose
			// name equals "default" ignoring case is kept, so with remembered "header" and
			// templates [default, header] the result is header.
			fTemplates = getTemplates();
			updateTemplateProposals();
			final String lastTemplateName = getCurrentTemplateName();
			for (int i = 0; i < fTemplates.length; i++) {
				if (fTemplates[i].getName().equals(lastTemplateName)) {
					fCurrentSelectedTemplate = fTemplates[i];
					break;
				}
				if (fTemplates[i].getName().equalsIgnoreCase(DEFAULT_FILE_TEMPLATE_NAME)) {
					fCurrentSelectedTemplate = fTemplates[i];
				}
			}
			if (fCurrentSelectedTemplate != null) {
				// When the fallback was used, the remembered name is updated so the fallback is
				// what gets persisted.
				if (lastTemplateName != null && !lastTemplateName.equals(fCurrentSelectedTemplate.getName())) {
					setCurrentTemplateName(fCurrentSelectedTemplate.getName());
				}
				fCurrentTemplateName.setText(fCurrentSelectedTemplate.getName());
			}
			updateEmptyTemplateMessage();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * It appends a File Separator for Auto Linked paths in order to avoid
	 * malformed inputs.
	 */
	private String addFileSeparatorForAutoLinkedNetworkPath(IPath path) {
		// A null path yields an empty string, which later makes validation report an invalid
		// directory.
		if (path == null || path.toOSString() == null) {
			return "";
		}

		String directoryPath = path.toOSString();
		String autolinkFolderName = "DVT Auto-Linked";

		// On Windows, for paths under the auto-linked folder containing neither ':' nor the other
		// checked character, a separator is inserted right after the folder name, so
		// "\p\<folder>\x" becomes "\p\<folder>\\x"; elsewhere the path is returned unchanged.
		if (DVTAutoLinkManager.getInstance().isWindows() && directoryPath.contains(autolinkFolderName)
				&& directoryPath.indexOf(':') == -1 && directoryPath.indexOf('\u1393') == -1) {
			directoryPath = directoryPath.substring(0, directoryPath.indexOf(autolinkFolderName)
					+ autolinkFolderName.length()) + DVTFileUtils.FILE_SEPARATOR
					+ directoryPath.substring(directoryPath.indexOf(autolinkFolderName) + autolinkFolderName.length());
		}

		return directoryPath;
	}

	/**
	 * It removes a File Separator for Auto Linked paths which was added in the
	 * wizard.
	 */
	public String removeFileSeparatorForAutoLinkedNetworkPath(String path) {
		// Undoes the doubled separator under the same conditions; the replace acts on the whole
		// string, so every doubled separator collapses to one.
		if (DVTAutoLinkManager.getInstance().isWindows() && path.contains("DVT Auto-Linked")
				&& path.contains(DVTFileUtils.FILE_SEPARATOR + DVTFileUtils.FILE_SEPARATOR) && path.indexOf(':') == -1
				&& path.indexOf('\u1393') == -1) {
			return path.replace(DVTFileUtils.FILE_SEPARATOR + DVTFileUtils.FILE_SEPARATOR,
					DVTFileUtils.FILE_SEPARATOR);
		} else {
			return path;
		}
	}

	/**
	 * Uses the standard container selection dialog to choose the new value for
	 * the container field.
	 */

	private void handleBrowse() {
		// The dialog starts at the workspace root unless the directory text resolves to an
		// accessible folder in fIProject.
		IContainer root = ResourcesPlugin.getWorkspace().getRoot();
		final String directoryName = getDirectoryName();
		if (fIProject != null && !directoryName.isEmpty()) {
			try {
				// The first segment is the project name, so it is dropped to get a
				// project-relative path for getFile.
				final IFile eFile = fIProject
						.getFile(new Path(directoryName + File.separator + getFileNameWithExtension())
								.removeFirstSegments(1));
				final IContainer tmp = eFile.getParent();
				if (tmp != null && tmp.isAccessible()) {
					root = tmp;
				}
			} catch (IllegalArgumentException e) {
				// A malformed path makes getFile throw, and the dialog then starts at the project
				// instead.
				root = fIProject;
			}
		}

		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), root, false,
				"Select parent directory for the new file");
		dialog.setValidator(DVTFileUtils.getInstance().makeContainerSelectionValidator());
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			// Only a single chosen container is applied; its workspace full path is shown in
			// translated form.
			if (result.length == 1) {
				fDirectoryText
						.setText(DVTAutoLinkManager.getInstance()
								.translateAutoLinkedFileFullPath(
										addFileSeparatorForAutoLinkedNetworkPath((Path) result[0])));
			}
		}
	}

	/**
	 * Ensures that both text fields are set.
	 */
	private void dialogChanged() {
		try {
			// Checks run in a fixed order and the first failure sets its message and returns,
			// leaving the page incomplete.
			setMessage(null);
			setErrorMessage(null);
			// The project is named by the directory's first segment; getProject returns a handle
			// even for a project that does not exist, hence the accessibility test.
			final IProject newProject = getProjectFromDirectoryLocation();
			if (newProject == null || !newProject.isAccessible()) {
				updateStatus(
						"Directory path is not valid! The path must be relative to a project from the current workspace.");
				return;
			}
			// Switching projects re-derives the extension, the title and, unless one of the three
			// operation types is active, the selected template.
			if (newProject.isAccessible()
					&& (fIProject == null || !newProject.getName().equals(fIProject.getName()))) {
				fIProject = newProject;
				initCurrentFileExtension();
				updatePageTitle();
				if (QuickFixOrAssistType.EXTRACT_TO_MODULE_TYPE.equals(foperationType)
						|| QuickFixOrAssistType.MOVE_SELECTION_TO_NEW_FILE_TYPE.equals(foperationType)
						|| AIOperationType.COPY_CODE_TO_NEW_FILE.equals(foperationType)) {
				} else {
					updateSelectedTemplate();
				}
			}
			final String fileName = getFileName();
			if (fileName.length() == 0) {
				updateStatus("File name must be specified.");
				disableTemplateSelectorButton();
				return;
			}
			// Names containing a space or either slash are rejected, for example "my file" or
			// "rtl/top".
			if (fileName.indexOf(' ') != -1 || fileName.replace('\\', '/').indexOf('/') != -1) {
				updateStatus("Invalid file name.");
				disableTemplateSelectorButton();
				return;
			}

			// The combo is disabled when no extension is known; otherwise it is enabled only for
			// names without a dot.
			if (fCurrentFileExtension.isEmpty() || getFileExtension().isEmpty()) {
				fExtensionCombo.setEnabled(false);
			} else {
				fExtensionCombo.setEnabled(!fileName.contains("."));
			}

			if (fTemplateSelectorButton != null) {
				fTemplateSelectorButton.setEnabled(!fIsCreateFromTemplateDisabled && !getCurrentFileNature().isEmpty());
			}

			if (getDirectoryName().length() == 0) {
				updateStatus("Directory must be specified.");
				disableTemplateSelectorButton();
				return;
			}

			final String eFileName = getFileNameWithExtension();
			String eDir = getDirectoryName();

			// At least two segments are required: the project and the file; a directory of just
			// "/" gives one segment and fails.
			Path path = new Path(eDir + File.separator + eFileName);
			if (path.segmentCount() < 2) {
				updateStatus("Invalid file name.");
				disableTemplateSelectorButton();
				return;
			}
			// Dropping the project segment gives the project-relative path that getFile expects.
			final IFile eFile = fIProject.getFile(path.removeFirstSegments(1));
			final IContainer eFileParent = eFile.getParent();
			if (eFile.exists()) {
				updateStatus("File already exists.");
				disableTemplateSelectorButton();
				return;
			}

			// A read-only parent is reported before a missing one; resources without attributes
			// skip the permission test.
			if (eFileParent != null && eFileParent.getResourceAttributes() != null
					&& eFileParent.getResourceAttributes().isReadOnly()) {
				updateStatus("Directory path does not have write permission.");
				disableTemplateSelectorButton();
				return;
			}

			if (eFileParent != null && !eFile.getParent().isAccessible()) {
				updateStatus("Directory path does not exist.");
				disableTemplateSelectorButton();
				return;
			}

			// Virtual locations are accepted only under the auto-linked folder, where the checks
			// move to the real file system.
			if (eFile.isVirtual() || eFile.getParent().isVirtual()) {
				final int indexAutoLinked = eDir.indexOf("DVT Auto-Linked");
				if (indexAutoLinked == -1) {
					updateStatus("Directory path is virtual.");
					disableTemplateSelectorButton();
					return;
				} else {
					// The part after the auto-linked folder name is translated, and its first
					// segment, if it names an auto-linked root, is swapped for that root's
					// expanded path.
					eDir = eDir.substring(indexAutoLinked + "DVT Auto-Linked".length());

					eDir = DVTAutoLinkManager.getInstance().translateAutoLinkedFileFullPath(eDir);

					IPath filePath = Path.fromOSString(eDir + '/' + eFileName);

					String aliasCandidate = filePath.segment(0);
					Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(eFile.getProject());
					if (autoLinkedRoots.containsKey(aliasCandidate)) {
						filePath = autoLinkedRoots.get(aliasCandidate).getExpandedPath()
								.append(filePath.removeFirstSegments(1));
					}

					// Existence, parent existence and write permission are then checked on the
					// plain file system.
					final File file = filePath.toFile();

					if (file.exists()) {
						updateStatus("File already exists.");
						disableTemplateSelectorButton();
						return;
					} else if (!file.getParentFile().exists()) {
						updateStatus("Directory path does not exist.");
						disableTemplateSelectorButton();
						return;
					} else if (file.getParentFile() != null
							&& (file.getParentFile().exists() && !file.getParentFile().canWrite())) {
						updateStatus("Directory path does not have write permission.");
						disableTemplateSelectorButton();
						return;
					}
				}
			} else if (fTemplates != null && fTemplates.length > 0 && !Arrays.asList(fTemplates)
					.contains(fCurrentSelectedTemplate)
					&& !(QuickFixOrAssistType.EXTRACT_TO_MODULE_TYPE.equals(foperationType)
							|| QuickFixOrAssistType.MOVE_SELECTION_TO_NEW_FILE_TYPE.equals(foperationType)
							|| AIOperationType.COPY_CODE_TO_NEW_FILE.equals(foperationType))) {
				updateStatus("Template does not exist.");
				return;
			}
			updateStatus(null);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void disableTemplateSelectorButton() {
		if (fTemplateSelectorButton != null) {
			fTemplateSelectorButton.setEnabled(false);
		}
	}

	private void updateStatus(String message) {
		// A null message clears the error and marks the page complete; any message marks it
		// incomplete.
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getDirectoryName() {
		// The text field shows translated auto-linked paths, so the inverse translation gives back
		// the workspace form that validation uses.
		return DVTAutoLinkManager.getInstance().inverseTranslateAutoLinkedFileFullPath(fDirectoryText.getText());
	}

	public String getFileName() {
		return fFileNameText.getText();
	}

	public String getFileExtension() {
		// With no dot in the name the combo's text is returned; otherwise the last dot-separated
		// part is used, so "top.pkg.sv" gives ".sv" while "top." splits to one part and gives "".
		if (fFileNameText == null || !fFileNameText.getText().contains(".")) {
			return fExtensionCombo.getText();
		}
		final String[] parts = fFileNameText.getText().split("\\.");
		if (parts.length < 2) {
			return "";
		}
		return "." + parts[parts.length - 1];
	}

	public String getFileNameWithExtension() {
		// A custom extension means the name is used as typed; otherwise the combo's extension is
		// appended, so "top" becomes "top.sv".
		if (fCustomExtension.get()) {
			return getFileName();
		}
		return getFileName() + getFileExtension();
	}

	public List<String> getFileExtensions(String type) {
		// Patterns lose their asterisk, so "*.vhd" becomes ".vhd"; a null array gives an empty
		// list.
		String[] exts = DVTFileUtils.getInstance().getExtensionsForContentType(type, true);
		final List<String> result = new ArrayList<>();
		if (exts == null) {
			return result;
		}
		for (String ext : exts) {
			result.add(ext.replace("*", ""));
		}
		return result;
	}

	public List<String> getAllFileExtensions() {
		// Collects the extensions of every nature the project has, in getCurrentProjectNatures
		// order.
		final List<String> result = new ArrayList<>();
		final List<String> natures = getCurrentProjectNatures();
		for (String nature : natures) {
			if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
				result.addAll(getFileExtensions("ro.evvono.vlogdt.VlogSource"));
				result.addAll(getFileExtensions("ro.evvono.vlogdt.VlogAmsSource"));
				continue;
			}
			if (nature.equals("ro.evvono.edt.enature")) {
				result.addAll(getFileExtensions("ro.evvono.edt.ESource"));
				continue;
			}
			if (nature.equals("ro.evvono.slndt.slnnature")) {
				result.addAll(getFileExtensions("ro.evvono.slndt.SLNSource"));
				continue;
			}
			if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
				result.addAll(getFileExtensions("ro.evvono.vhdldt.VhdlSource"));
				continue;
			}
			if (nature.equals("ro.evvono.msdldt.msdlnature")) {
				result.addAll(getFileExtensions("ro.evvono.msdldt.MSDLSource"));
				continue;
			}
			if (nature.equals("ro.evvono.pssdt.pssnature")) {
				result.addAll(getFileExtensions("ro.evvono.pssdt.PSSSource"));
				continue;
			}
		}
		// After alphabetical sorting, the selected file's extension moves to the front and is
		// added even if none of the project's natures claims it.
		Collections.sort(result);
		final String selectedFileExtenstion = getSelectedFileExtenstion();
		if (!selectedFileExtenstion.isEmpty()) {
			if (result.contains(selectedFileExtenstion)) {
				result.remove(result.indexOf(selectedFileExtenstion));
			}
			result.add(0, selectedFileExtenstion);
		}
		return result;
	}

	/**
	 * Returns the file path as entered in the wizard. The file path may be
	 * relative or absolute.
	 */
	public IPath getFileFullPath() {
		// A relative name is appended to the directory path; an empty name gives null.
		String fileText = fFileNameText.getText();
		IPath path = null;
		if (fileText.length() > 0) {
			path = new Path(fileText);
			if (path != null && !path.isAbsolute()) {
				IPath folderPath = getDirectoryFullPath();
				if (folderPath != null) {
					path = folderPath.append(path);
				}
			}
		}
		return path;
	}

	/**
	 * Returns the directory path as entered in the wizard. The directory path
	 * may be relative or absolute.
	 */
	public IPath getDirectoryFullPath() {
		// The path is made absolute so its first segment is the project name; empty text gives
		// null.
		String text = DVTAutoLinkManager.getInstance().inverseTranslateAutoLinkedFileFullPath(fDirectoryText.getText());
		if (text.length() > 0) {
			Path p = new Path(text);
			return p.makeAbsolute();
		}
		return null;
	}

	public IProject getProjectFromDirectoryLocation() {
		IPath dirPath = getDirectoryFullPath();
		// Null when the directory is empty or has no first segment.
		if (dirPath == null || dirPath.segmentCount() < 1) {
			return null;
		}
		final String pName = dirPath.segment(0);
		if (pName == null || pName.isEmpty()) {
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().getProject(pName);
	}

	public Template getSelectedTemplate() {
		return fCurrentSelectedTemplate;
	}

	private void updatePageTitle() {
		// An operation type's subtitle takes priority over the nature-based title; with no nature
		// the generic title is used.
		if (foperationType != null) {
			setTitle(foperationType.getSubtitle());
			return;
		}

		final String nature = getCurrentFileNature();
		if (nature.isEmpty()) {
			setTitle("New File");
		} else {
			setTitle(fTitles.get(nature));
		}
	}

	private void updatePageDescription() {
		// Only operation types change the description; the constructor's description stays
		// otherwise.
		if (foperationType != null) {
			setDescription(foperationType.getDescription());
		}
	}

	private Template[] getTemplates() {
		// Empty when there is no project or the extension maps to no nature.
		if (fIProject == null) {
			return new Template[0];
		}
		final String currentFileNature = getCurrentFileNature();
		if (currentFileNature.isEmpty()) {
			return new Template[0];
		}
		// Global templates come first and project templates after, each kept only if its context
		// is in fTemplateContexts, so the count equals the list size.
		final List<Template> fileContextTemplates = TemplatesViewUtils.getGlobalTemplates(currentFileNature);
		final List<Template> projectTemplates = TemplatesViewUtils.getProjectTemplates(fIProject, currentFileNature);
		final List<Template> allTemplates = new ArrayList<>();
		int numberOfTemplates = 0;
		for (final Template template : fileContextTemplates) {
			if (fTemplateContexts.contains(template.getContextTypeId())) {
				allTemplates.add(template);
				numberOfTemplates++;
			}
		}
		for (final Template template : projectTemplates) {
			if (fTemplateContexts.contains(template.getContextTypeId())) {
				allTemplates.add(template);
				numberOfTemplates++;
			}
		}
		return allTemplates.toArray(new Template[numberOfTemplates]);
	}

	private void updateSelectedTemplate() {
		// Returns early when the template row was not created or no templates are loaded, leaving
		// the selection unchanged.
		if (fCurrentTemplateName == null) {
			return;
		}
		final Template[] templates = getTemplates();
		if (templates.length == 0) {
			return;
		}
		// An empty remembered name is treated as "default".
		String tname = getCurrentTemplateName();
		if (tname.isEmpty()) {
			tname = DEFAULT_FILE_TEMPLATE_NAME;
		}
		Template emptyFileTemplate = null;
		boolean found = false;
		// An exact name match wins; otherwise the last template named exactly "default" is used,
		// and null if there is none.
		for (Template template : templates) {
			if (template.getName().equals(tname)) {
				fCurrentSelectedTemplate = template;
				found = true;
				break;
			}
			if (template.getName().equals(DEFAULT_FILE_TEMPLATE_NAME)) {
				emptyFileTemplate = template;
			}
		}
		if (!found) {
			fCurrentSelectedTemplate = emptyFileTemplate;
		}
		// A fallback choice becomes the remembered name so later lookups agree with what is shown.
		if (fCurrentSelectedTemplate != null && !tname.equals(fCurrentSelectedTemplate.getName())) {
			setCurrentTemplateName(fCurrentSelectedTemplate.getName());
		}
		updateEmptyTemplateMessage();
		if (fCurrentSelectedTemplate != null) {
			fCurrentTemplateName.setText(fCurrentSelectedTemplate.getName());
		}
	}

	private void initCurrentFileExtension() {
		// Falls back to the last selected project when none has been chosen yet.
		if (fIProject == null) {
			fIProject = DVTPlugin.getSelectionManager().getLastSelectedProject();
		}
		final List<String> currentProjectNatures = getCurrentProjectNatures();
		//Make sure we have a fCurrentFileExtension that is in currentProjectNatures
		if (currentProjectNatures.isEmpty()) {
			fCurrentFileExtension = "";
			return;
		}
		// The last selected extension wins when its nature belongs to the project, except for the
		// extract and move operation types.
		if (!(QuickFixOrAssistType.EXTRACT_TO_MODULE_TYPE.equals(foperationType)
				|| QuickFixOrAssistType.MOVE_SELECTION_TO_NEW_FILE_TYPE.equals(foperationType))
				&& fLastSelectionExtension != null && !fLastSelectionExtension.isEmpty()) {
			final String lastNature = getExtensionNature(fLastSelectionExtension);
			if (currentProjectNatures.contains(lastNature)) {
				fCurrentFileExtension = fLastSelectionExtension;
				return;
			}
		}
		// Next comes the selected file's extension, then defaults in the order e, VHDL, SLN, MSDL,
		// Verilog, each needing both the nature and its bundle installed.
		final String selectedFileExtension = getSelectedFileExtenstion();
		if (!selectedFileExtension.isEmpty()) {
			fCurrentFileExtension = selectedFileExtension;
		} else if (currentProjectNatures.contains("ro.evvono.edt.enature") && Platform.getBundle("ro.evvono.edt") != null) {
			fCurrentFileExtension = E_DEFAULT_EXTENSION;
		} else if (currentProjectNatures.contains("ro.evvono.vhdldt.VhdlNature")
				&& Platform.getBundle("ro.evvono.vhdldt") != null) {
			fCurrentFileExtension = VHDL_DEFAULT_EXTENSION;
		} else if (currentProjectNatures.contains("ro.evvono.slndt.slnnature")
				&& Platform.getBundle("ro.evvono.slndt") != null) {
			fCurrentFileExtension = SLN_DEFAULT_EXTENSION;
		} else if (currentProjectNatures.contains("ro.evvono.msdldt.msdlnature")
				&& Platform.getBundle("ro.evvono.msdldt") != null) {
			fCurrentFileExtension = MSDL_DEFAULT_EXTENSION;
		} else if (currentProjectNatures.contains("ro.evvono.vlogdt.VlogNature")
				&& Platform.getBundle("ro.evvono.vlogdt") != null) {
			fCurrentFileExtension = VLOG_DEFAULT_EXTENSION;
		} else {
			fCurrentFileExtension = "";
		}
	}

	private String getSelectedFileExtenstion() {
		// Only a single selected file whose name has a dot yields an extension, taken from the
		// last dot-separated part; everything else gives "".
		if (fSelection != null && !fSelection.isEmpty() && fSelection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) fSelection;
			if (ssel.size() > 1) {
				return "";
			}
			Object obj = ssel.getFirstElement();
			if (obj instanceof IFile && ((IFile) obj).getName().contains(".")) {
				final String[] parts = ((IFile) obj).getName().split("\\.");
				if (parts.length < 2) {
					return "";
				}
				return "." + parts[parts.length - 1];
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	public String getExtensionNature(String extension) {
		// The first list containing the extension whose nature the project has decides, in the
		// order Verilog, e, SLN, MSDL, PSS, VHDL; no match gives "".
		if (VLOG_EXTENSIONS.contains(extension) && DVTNature.hasNature(fIProject, "ro.evvono.vlogdt.VlogNature")) {
			return "ro.evvono.vlogdt.VlogNature";
		}
		if (E_EXTENSIONS.contains(extension) && DVTNature.hasNature(fIProject, "ro.evvono.edt.enature")) {
			return "ro.evvono.edt.enature";
		}
		if (SLN_EXTENSIONS.contains(extension) && DVTNature.hasNature(fIProject, "ro.evvono.slndt.slnnature")) {
			return "ro.evvono.slndt.slnnature";
		}
		if (MSDL_EXTENSIONS.contains(extension) && DVTNature.hasNature(fIProject, "ro.evvono.msdldt.msdlnature")) {
			return "ro.evvono.msdldt.msdlnature";
		}
		if (PSS_EXTENSIONS.contains(extension) && DVTNature.hasNature(fIProject, "ro.evvono.pssdt.pssnature")) {
			return "ro.evvono.pssdt.pssnature";
		}
		if (VHDL_EXTENSIONS.contains(extension) && DVTNature.hasNature(fIProject, "ro.evvono.vhdldt.VhdlNature")) {
			return "ro.evvono.vhdldt.VhdlNature";
		}

		return "";
	}

	public String getCurrentFileNature() {
		// Combines the extension from the name or combo with the project's natures.
		return getExtensionNature(getFileExtension());
	}

	public String getCurrentFileTemplateContext() {
		// Maps the current nature to its file-content template context id; no nature gives "".
		final String nature = getCurrentFileNature();
		if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
			return "ro.evvono.vlogdt.templates.contextType.file_content";
		} else if (nature.equals("ro.evvono.edt.enature")) {
			return "ro.evvono.edt.templates.contextType.file_content";
		} else if (nature.equals("ro.evvono.slndt.slnnature")) {
			return "ro.evvono.edt.templates.contextType.file_content";
		} else if (nature.equals("ro.evvono.pssdt.pssnature")) {
			return "ro.evvono.pssdt.templates.contextType.file_content";
		} else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
			return "ro.evvono.msdldt.templates.contextType.file_content";
		} else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
			return "ro.evvono.vhdldt.templates.contextType.file_content";
		}
		return "";
	}

	private List<String> getCurrentProjectNatures() {
		// Natures are listed in a fixed order that callers rely on for the first-nature default.
		final List<String> natures = new ArrayList<>();
		try {
			if (fIProject == null) {
				return natures;
			}
			if (fIProject.hasNature("ro.evvono.vlogdt.VlogNature")) {
				natures.add("ro.evvono.vlogdt.VlogNature");
			}
			if (fIProject.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				natures.add("ro.evvono.vhdldt.VhdlNature");
			}
			if (fIProject.hasNature("ro.evvono.slndt.slnnature")) {
				natures.add("ro.evvono.slndt.slnnature");
			}
			if (fIProject.hasNature("ro.evvono.msdldt.msdlnature")) {
				natures.add("ro.evvono.msdldt.msdlnature");
			}
			if (fIProject.hasNature("ro.evvono.pssdt.pssnature")) {
				natures.add("ro.evvono.pssdt.pssnature");
			}
			if (fIProject.hasNature("ro.evvono.edt.enature")) {
				natures.add("ro.evvono.edt.enature");
			}
		} catch (Exception e) {

		}
		return natures;
	}

	public void openGlobalTemplatesPage() {
		// Opens the preferences dialog on the global code templates page over the active window's
		// shell.
		PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"ro.evvono.dvt.ui.codetemplates.TemplatesPreferencePage", null, null);
		if (pref != null) {
			pref.open();
		}
	}

	public void openProjectTemplatesPage() {
		// Without a project there is nothing to open; otherwise the project's properties open on
		// its templates page.
		if (fIProject == null) {
			return;
		}
		PreferenceDialog prop = PreferencesUtil.createPropertyDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), this.fIProject,
				"ro.evvono.dvt.ui.codetemplates.CodeTemplatesPropertyPage", null, null);
		if (prop != null) {
			prop.open();
		}
	}

	/* Templates serialization format: nature1<nature>template1<template>nature2<nature>template2...*/
	public void initSerializedTemplates() {
		// A null preference makes split throw, which is caught and resets to defaults.
		final String lastTemplateName = PrefConst.getLastNewFileTemplate();
		try {
			final String[] templates = lastTemplateName.split(TEMPLATE_SEPARATOR);
			// Exactly six pairs are expected, for example
			// "natureA<nature>default<template>natureB<nature>header..."; any other count resets
			// every nature to "default".
			if (templates.length != 6) {
				setDefaultTemplateNames();
				return;
			}
			for (int i = 0; i < templates.length; i++) {
				String[] tmp = templates[i].split(NATURE_SEPARATOR);
				// A pair that does not split into two parts stops parsing, keeping the pairs read
				// before it.
				if (tmp.length != 2) {
					return;
				}
				fSerializedTemplates.put(tmp[0], tmp[1]);
			}
		} catch (Exception e) {
			setDefaultTemplateNames();
		}
	}

	private void setDefaultTemplateNames() {
		// Resets all six natures, including PSS, which the initial map lacks.
		fSerializedTemplates.put("ro.evvono.vlogdt.VlogNature", DEFAULT_FILE_TEMPLATE_NAME);
		fSerializedTemplates.put("ro.evvono.edt.enature", DEFAULT_FILE_TEMPLATE_NAME);
		fSerializedTemplates.put("ro.evvono.slndt.slnnature", DEFAULT_FILE_TEMPLATE_NAME);
		fSerializedTemplates.put("ro.evvono.msdldt.msdlnature", DEFAULT_FILE_TEMPLATE_NAME);
		fSerializedTemplates.put("ro.evvono.pssdt.pssnature", DEFAULT_FILE_TEMPLATE_NAME);
		fSerializedTemplates.put("ro.evvono.vhdldt.VhdlNature", DEFAULT_FILE_TEMPLATE_NAME);
	}

	public void serializeTemplates() {
		final StringBuilder sb = new StringBuilder();
		// Writes six pairs in a fixed order with no separator after the last, the exact shape
		// initSerializedTemplates accepts.
		sb.append("ro.evvono.vlogdt.VlogNature").append(NATURE_SEPARATOR)
				.append(fSerializedTemplates.get("ro.evvono.vlogdt.VlogNature")).append(TEMPLATE_SEPARATOR);
		sb.append("ro.evvono.edt.enature").append(NATURE_SEPARATOR).append(fSerializedTemplates.get("ro.evvono.edt.enature"))
				.append(TEMPLATE_SEPARATOR);
		sb.append("ro.evvono.slndt.slnnature").append(NATURE_SEPARATOR)
				.append(fSerializedTemplates.get("ro.evvono.slndt.slnnature")).append(TEMPLATE_SEPARATOR);
		sb.append("ro.evvono.msdldt.msdlnature").append(NATURE_SEPARATOR)
				.append(fSerializedTemplates.get("ro.evvono.msdldt.msdlnature")).append(TEMPLATE_SEPARATOR);
		sb.append("ro.evvono.pssdt.pssnature").append(NATURE_SEPARATOR)
				.append(fSerializedTemplates.get("ro.evvono.pssdt.pssnature")).append(TEMPLATE_SEPARATOR);
		sb.append("ro.evvono.vhdldt.VhdlNature").append(NATURE_SEPARATOR)
				.append(fSerializedTemplates.get("ro.evvono.vhdldt.VhdlNature"));
		PrefConst.setLastNewFileTemplate(sb.toString());
	}

	private String getCurrentTemplateName() {
		// Without a nature, or with no remembered entry, the name "default" is returned.
		final String curentNature = getCurrentFileNature();
		if (curentNature.isEmpty()) {
			return DEFAULT_FILE_TEMPLATE_NAME;
		}
		final String result = fSerializedTemplates.get(curentNature);
		if (result == null) {
			return DEFAULT_FILE_TEMPLATE_NAME;
		}
		return result;
	}

	private void setCurrentTemplateName(String name) {
		// Without a nature there is no key to store the name under, so it is dropped.
		final String curentNature = getCurrentFileNature();
		if (curentNature.isEmpty()) {
			return;
		}
		fSerializedTemplates.put(curentNature, name);
	}

	protected void setDisableTemplate(boolean isDisable) {
		// Read when the template widgets are created, so it must be called before createControl.
		fIsCreateFromTemplateDisabled = isDisable;
	}

	protected void setDirectory(IPath path) {
		// Read by initialize, so it must be set before createControl.
		this.fCustomDirectoryPath = path;
	}

	protected void setOperationType(IOperationType assistType) {
		// Also decides whether the template row is built at all, so it must be set before
		// createControl.
		foperationType = assistType;
	}

	protected void setFileNamePattern(String fileNamePattern) {
		// Needed whenever an operation type is set, since initialize derives the prefilled name
		// from it.
		fFileNamePattern = fileNamePattern;
	}

}
