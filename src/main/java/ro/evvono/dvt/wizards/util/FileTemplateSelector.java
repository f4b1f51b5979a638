/*
 * Shows a dialog that lists code templates for one project, filtered by allowed context type ids
 * and by the chosen language nature, with a read-only preview and a description label. The
 * constructor stores the inputs and fetches the viewer configuration and partitioner for the
 * nature. createDialogArea then builds a nature combo, moves the filter text and list into a group
 * next to the preview, and fills the list from getTemplates. Picking a list item shows its pattern
 * and description, and typing re-filters through MyFilterMatcher, whose fFilterMatchedOnce flag
 * decides the preview text. Changing the nature reloads configuration, partitioner and templates,
 * and getFirstResult returns the chosen template together with the nature id.
 */
package ro.evvono.dvt.wizards.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class FileTemplateSelector extends ElementListSelectionDialog {
	private static final String NO_PREVIEW_AVAILABLE = "No preview available!";
	private static final String UPDATING_TEMPLATES = "Updating Templates...";
	private static final String NO_TEMPLATES_AVAILABLE = "No Templates Available";
	private static final String ERROR_MESSAGE = "Directory name must be relative to workspace root e.g. /projectName/target/directory/ and the target project must have a valid nature";


	/**
	 * Shared with the filter-text listener and refreshTemplates, which read and reset its
	 * fFilterMatchedOnce flag.
	 */
	private MyFilterMatcher fFilterMatcher;
	private Text fFilterText;
	private Template fFirstSelection;
	private SourceViewerConfiguration fSourceViewerConfiguration;
	private IDocumentPartitioner fPartitioner;
	private SourceViewer fPatternViewer;
	private Label fTemplateDescription;
	private IProject fProject;
	/**
	 * Current nature id; the combo changes it, and it decides which templates and which
	 * highlighting are used.
	 */
	private String fNatureName;
	private Combo fTemplateCategoryCombo;
	/**
	 * Context type ids a template must have to be listed.
	 */
	private List<String> fContextList = new ArrayList<String>();

	public FileTemplateSelector(List<String> contextList, Template firstSelection,IProject project, String natureName) {
		super(DVTUiUtils.getActiveWorkbenchShell(), new LabelProvider());
		fContextList = contextList;
		fFirstSelection = firstSelection;
		fProject = project;
		fNatureName = natureName;
		fSourceViewerConfiguration = TemplatesViewUtils.getSourceViewerConfiguration(fNatureName);
		fPartitioner = TemplatesViewUtils.getDocumentPartitioner(fNatureName);
	}

	@Override
	protected FilteredList createFilteredList(Composite parent) {
		// The superclass builds fFilteredList; only its matcher and selection handling are
		// replaced here.
		super.createFilteredList(parent);
		fFilterMatcher = new MyFilterMatcher();
		fFilteredList.setFilterMatcher(fFilterMatcher);
		fFilteredList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selection can fire while the list is filled in createDialogArea, before
				// fTemplateDescription exists, so every widget is checked first.
				if ((fPatternViewer != null)
						&& (fFilteredList != null)
						&& (fTemplateDescription != null)
						&& (!fFilteredList.isDisposed())
						&& (fFilteredList.getSelection().length != 0)) {
					fPatternViewer.getTextWidget().setText("");
					fTemplateDescription.setText("");
					
					// Elements come from getTemplates or refreshTemplates, so each one is a
					// Template.
					Template selectedTemplate = (Template) fFilteredList.getSelection()[0];
					if (selectedTemplate == null) {
						return;
					}
					fPatternViewer.getTextWidget().setText(selectedTemplate.getPattern());
					fTemplateDescription.setText(selectedTemplate.getDescription());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A double-click or Enter updates the preview the same way as a single selection.
				widgetSelected(e);
			}
		});
		return fFilteredList;
	}

	@Override
	protected Text createFilterText(Composite parent) {
		// Removing every existing Modify listener keeps the superclass from filtering a second
		// time; the new listener filters and also manages the preview.
		fFilterText = super.createFilterText(parent);
		// replace the default modify listeners with one that also updates the preview
		Listener[] listenerList = fFilterText.getListeners(SWT.Modify);
		if (listenerList.length > 0) {
			for (Listener l : listenerList) {
				fFilterText.removeListener(SWT.Modify, l);
			}
		}
		fFilterText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				fFilteredList.setFilter(fFilterText.getText());
				// If any element matched since the last reset, the preview shows "Updating
				// Templates..."; otherwise it is cleared. The flag is then reset for the next
				// keystroke.
				if (fFilterMatcher.fFilterMatchedOnce) {
					fPatternViewer.getTextWidget().setText(UPDATING_TEMPLATES);
					fTemplateDescription.setText("");
				} else {
					fPatternViewer.getTextWidget().setText("");
					fTemplateDescription.setText("");
				}
				fFilterMatcher.fFilterMatchedOnce = false;
			}
		});
		
		DVTColorUtil.INSTANCE.setForeground(fFilterText, 
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.foregroundColor"), true);
		fFilterText.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Each key press enables the list again, since handleEmptyList may have disabled
				// it.
				fFilteredList.setEnabled(true);
				// Up or down arrow moves focus into the list so the user can move from typing to
				// choosing.
				if (e.keyCode == SWT.ARROW_DOWN) {
					fFilteredList.setFocus();
				} else if (e.keyCode == SWT.ARROW_UP) {
					fFilteredList.setFocus();
				}
				setFilterTextColor();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				setFilterTextColor();
			}
			
			// An empty filter gets the "emptyBackgroundColor" registry color and non-empty text
			// gets "backgroundColor", checked on both key press and release.
			private void setFilterTextColor() {
				if (fFilterText.getText().length() == 0) {
					DVTColorUtil.INSTANCE.setBackground(fFilterText, 
							JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
				} else {
					DVTColorUtil.INSTANCE.setBackground(fFilterText, 
							JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"));
				}
			}
		});

		return fFilterText;
	}

	@Override
	protected void handleEmptyList() {
		fPatternViewer.getTextWidget().setText("");
		fTemplateDescription.setText("");
		// With no templates the filter and list are disabled; selecting a nature that has
		// templates enables them again.
		fFilterText.setEnabled(false);
		fFilteredList.setEnabled(false);
		// Lets the superclass refresh the OK button for the now empty list.
		updateOkState();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// fFilterText and fFilteredList are used below without being created here, so this relies
		// on createFilterText and createFilteredList having run inside the superclass call.
		Composite area = (Composite) super.createDialogArea(parent);

		Group templatecategoryGroup = new Group(area, SWT.NONE);
		templatecategoryGroup.setText("Template nature");
		templatecategoryGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		templatecategoryGroup.setLayout(new GridLayout(2, false));
						
		Label langSelectorLabel = new Label(templatecategoryGroup, SWT.NONE);
		langSelectorLabel.setText("Select nature:");
		langSelectorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
						
		fTemplateCategoryCombo = new Combo(templatecategoryGroup, SWT.READ_ONLY);
		List<String> naturesTmp = new ArrayList<String>();
		
		try{
			// A nature is offered only when its plugin bundle is installed and the project has
			// that nature; if a check throws, the error is logged and the combo keeps the entries
			// added before it.
			if (Platform.getBundle("ro.evvono.vlogdt") != null && fProject.hasNature("ro.evvono.vlogdt.VlogNature"))naturesTmp.add("SystemVerilog");
			if (Platform.getBundle("ro.evvono.edt") != null && fProject.hasNature("ro.evvono.edt.enature"))naturesTmp.add("e Language");
			if (Platform.getBundle("ro.evvono.slndt") != null && fProject.hasNature("ro.evvono.slndt.slnnature"))naturesTmp.add("SLN");
			if (Platform.getBundle("ro.evvono.vhdldt") != null && fProject.hasNature("ro.evvono.vhdldt.VhdlNature"))naturesTmp.add("VHDL");
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		fTemplateCategoryCombo.setItems(naturesTmp.toArray(new String[0]));
		fTemplateCategoryCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		// Maps the starting nature id to a display name: the Verilog nature gives "SystemVerilog",
		// the e nature gives "e Language", and any other id gives "VHDL".
		fTemplateCategoryCombo.setText(fNatureName.equals("ro.evvono.vlogdt.VlogNature") ? "SystemVerilog" : fNatureName.equals("ro.evvono.edt.enature") ? "e Language": "VHDL");
		fTemplateCategoryCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Maps the display name back to a nature id, with the Verilog nature as the
				// fallback, then reloads the viewer and the list for it.
				if(fTemplateCategoryCombo.getText().equals("VHDL"))fNatureName = "ro.evvono.vhdldt.VhdlNature";
				else if(fTemplateCategoryCombo.getText().equals("e Language"))fNatureName = "ro.evvono.edt.enature";
				else if(fTemplateCategoryCombo.getText().equals("SLN"))fNatureName = "ro.evvono.slndt.slnnature";
				else if(fTemplateCategoryCombo.getText().equals("M-SDL"))fNatureName = "ro.evvono.msdldt.msdlnature";
				else if(fTemplateCategoryCombo.getText().equals("PSS"))fNatureName = "ro.evvono.pssdt.pssnature";
				else fNatureName = "ro.evvono.vlogdt.VlogNature";
				refreshTemplates();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		
		Group listGroup = new Group(area, SWT.BORDER);
		// Three equal columns: the preview takes two columns and two rows, and the list and filter
		// take the remaining column.
		listGroup.setLayout(new GridLayout(3, true));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 800;
		listGroup.setLayoutData(gd);
		listGroup.setText("Select a file template");

		fFilterText.setParent(listGroup);

		fPatternViewer = new SourceViewer(listGroup, null, null, false, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		if (fSourceViewerConfiguration == null) {
			fPatternViewer.configure(new SourceViewerConfiguration());
		} else {
			fPatternViewer.configure(fSourceViewerConfiguration);
		}
		IDocument document = new Document();
		// The partitioner is connected to a fresh document so the preview can split pattern text
		// by the nature's partition types for highlighting.
		fPartitioner.connect(document);
		document.setDocumentPartitioner(fPartitioner);
		fPatternViewer.setDocument(document);
		fPatternViewer.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalSpan = 2;
		gd.horizontalSpan = 2;
		gd.heightHint = 400;
		fPatternViewer.getControl().setLayoutData(gd);

		// With no first selection the preview shows "No preview available!" until an item is
		// chosen.
		String previewMessage = NO_PREVIEW_AVAILABLE;
		if (fFirstSelection != null) {
			previewMessage = fFirstSelection.getPattern();
		}
		fPatternViewer.getTextWidget().setText(previewMessage);

		fFilteredList.setParent(listGroup);
		// Filling and selecting here can fire the list's selection listener while
		// fTemplateDescription is still null, which is why that listener checks it.
		fFilteredList.setElements(getTemplates());
		if (fFirstSelection != null) {
			fFilteredList.setSelection(new Template[] { fFirstSelection });
		}

		Group infoGroup = new Group(area, SWT.BORDER);
		infoGroup.setLayout(new GridLayout());
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		infoGroup.setLayoutData(gd);
		infoGroup.setText("Template Description");

		fTemplateDescription = new Label(infoGroup, SWT.WRAP);
		fTemplateDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (fFirstSelection != null) {
			fTemplateDescription.setText(fFirstSelection.getDescription());
		}

		// The href values "globalTemplates" and "projectTemplates" come back as e.text and pick
		// the page to open.
		Link l = new Link(area, SWT.WRAP);
		l.setText("To add/modify templates go to the <a href=\"globalTemplates\">"
				+ "Code templates preference page</a> for global templates (saved in the workspace directory)" + "\n"
				+ "or to the <a href=\"projectTemplates\">"
				+ "Project templates property page</a> for project templates (saved in the my_project/.dvt directory)");
		DVTUiUtils.setPlatformLinkColor(l);
		l.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.text.equals("globalTemplates")) {
					openGlobalTemplatesPage();
				} else if (e.text.equals("projectTemplates")) {
					openProjectTemplatesPage();
				}
			}
		});
		// Shows an error dialog when the project is missing or has none of the known natures; the
		// dialog area is still returned either way.
		checkProjectName();
		fFilteredList.setEnabled(true);
		return area;
	}

	/**
	 * Returns true only when the project exists and has at least one of the six nature ids. A
	 * missing project, no matching nature, or an exception from getNature each open the same error
	 * dialog and return false.
	 */
	private boolean checkProjectName(){
		if (fProject != null && fProject.exists()) {
			try {
				if(fProject.getNature("ro.evvono.vlogdt.VlogNature") == null && fProject.getNature("ro.evvono.edt.enature") == null && fProject.getNature("ro.evvono.slndt.slnnature") == null && fProject.getNature("ro.evvono.msdldt.msdlnature") == null && fProject.getNature("ro.evvono.pssdt.pssnature") == null && fProject.getNature("ro.evvono.vhdldt.VhdlNature") == null ){
					MessageDialog.openError(this.getShell(), "Link error", ERROR_MESSAGE);
					return false;
				}
			} catch (Exception e) {
				MessageDialog.openError(this.getShell(), "Link error", ERROR_MESSAGE);
				return false;	
			}
		} else {
			MessageDialog.openError(this.getShell(), "Link error", ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	public void openGlobalTemplatesPage() {
		// Does nothing when no nature is set.
		if(fNatureName == null || fNatureName.isEmpty()) return;
		PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "ro.evvono.dvt.ui.codetemplates.TemplatesPreferencePage", null, null);
		if (pref != null) {
			// This selector closes before the preference dialog opens and is not reopened
			// afterwards.
			close();
			pref.open();
		}
		
	}

	public void openProjectTemplatesPage() {
		// Project property pages need a valid project, so a failed check stops here after its
		// error dialog.
		if(!checkProjectName())return;
		PreferenceDialog prop = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), fProject, "ro.evvono.dvt.ui.codetemplates.CodeTemplatesPropertyPage", null, null);
		if (prop != null) {
			close();
			prop.open();
		}
		
	}


	/**
	 * Global templates come first, then project templates, each kept only if its context type id
	 * is in fContextList; the two lists are joined without removing duplicates, and a null project
	 * gives an empty array.
	 */
	private Template[] getTemplates(){
		if (fProject == null) {
			return new Template[0];
		}
		List<Template> fileContextTemplates = TemplatesViewUtils.getGlobalTemplates(fNatureName);
		List<Template> projectTemplates = TemplatesViewUtils.getProjectTemplates(fProject, fNatureName);
		List<Template> allTemplates = new ArrayList<Template>();
		for (Template template : fileContextTemplates) {
			if(fContextList.contains(template.getContextTypeId()))allTemplates.add(template);
		}
		for (Template template : projectTemplates) {
			if(fContextList.contains(template.getContextTypeId()))allTemplates.add(template);
		}
		return allTemplates.toArray(new Template[0]);
	}
	
	private void refreshTemplates(){
		fTemplateDescription.setText("");
		fSourceViewerConfiguration = TemplatesViewUtils.getSourceViewerConfiguration(fNatureName);
		fPartitioner = TemplatesViewUtils.getDocumentPartitioner(fNatureName);
		// The viewer is rebuilt only when the nature has both a configuration and a partitioner;
		// otherwise the list is emptied and the preview says no templates are available.
		if (fSourceViewerConfiguration != null && fPartitioner != null) {
			// Unconfigure must come before configure so the viewer can accept the new nature's
			// configuration.
			fPatternViewer.unconfigure();
			fPatternViewer.configure(fSourceViewerConfiguration);
			IDocument document = new Document();
			fPartitioner.connect(document);
			document.setDocumentPartitioner(fPartitioner);
			fPatternViewer.setDocument(document);
			fPatternViewer.refresh();
			fPatternViewer.getTextWidget().setText(UPDATING_TEMPLATES);
			Template[] templates = getTemplates();
			if(templates.length == 0) fPatternViewer.getTextWidget().setText(NO_TEMPLATES_AVAILABLE);
			fFilteredList.setElements(templates);
			// The filter and list are enabled only when templates exist, which undoes
			// handleEmptyList.
			if (templates.length != 0) {
				fFilterText.setEnabled(true);
				fFilteredList.setEnabled(true);
			}
			fFilteredList.update();
			// The preview keeps its message only if the matcher found something since the flag was
			// last cleared; otherwise it is blanked, and the flag is then reset.
			if (!fFilterMatcher.fFilterMatchedOnce) {
				fPatternViewer.getTextWidget().setText("");
			}
			fFilterMatcher.fFilterMatchedOnce = false;
		} else {
			fPatternViewer.getTextWidget().setText(NO_TEMPLATES_AVAILABLE);
			fFilteredList.setElements(new Object[] {});
			fFilteredList.update();
		}
	}
	
	@Override
	public Object getFirstResult() {
		// Returns a two-element List rather than the template itself, so callers must cast.
		// Element 0 is the selected template (or null), and element 1 is the nature id, for
		// example "ro.evvono.edt.enature" after choosing "e Language".
		List<Object> result = new ArrayList<Object>();
		Object template = super.getFirstResult();
		result.add(template);
		result.add(fNatureName);
		return result;
	}
	
	class MyFilterMatcher implements FilteredList.FilterMatcher {

		/**
		 * Set to true by match when any element matches, and left true until the owning dialog
		 * resets it.
		 */
		public boolean fFilterMatchedOnce;
		private StringMatcher fMatcher;

		public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
			// Wrapping the pattern in '*' makes it a substring match; typing "cls" gives "*cls*",
			// which matches the label "my_cls_template".
			fMatcher = new StringMatcher('*' + pattern + '*', ignoreCase, ignoreWildCards);
		}

		public boolean match(Object element) {
			if (element == null) {
				return false;
			}
			// Matches against the list's label text for the element, not against the template
			// pattern.
			boolean result = fMatcher.match(fFilteredList.getLabelProvider().getText(element));
			fFilterMatchedOnce |= result;
			return result;
		}
	}
}
