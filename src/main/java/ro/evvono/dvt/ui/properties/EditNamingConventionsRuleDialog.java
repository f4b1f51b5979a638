/*
 * A status dialog for creating or editing one naming-convention rule: name, kind, match mode,
 * language, enabled flag, pattern and description. The constructor stores the starting Convention
 * and flags. createDialogArea builds the widgets, fills the language list from the project's
 * natures, then preselects values taken from the starting convention. Edits pass through
 * doTextWidgetChanged, which refills the kind list for the chosen language and recomputes the OK
 * button and status line. okPressed turns the widget values into a new Convention that
 * getConvention returns; fSuppressError hides the missing-name message until the user has touched
 * the name field.
 */
package ro.evvono.dvt.ui.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.text.FindReplaceDocumentAdapterContentProposalProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.namechecker.Convention;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.StatusInfo;

public class EditNamingConventionsRuleDialog extends StatusDialog {

	/**
	 * Ends the grace period on the name field. The first time the field loses focus while errors
	 * are still suppressed, the flag is cleared and updateButtons runs, so a blank name now shows
	 * its error message.
	 */
	private final class FocusListener implements
			org.eclipse.swt.events.FocusListener {
		
		public void focusGained(FocusEvent e) {
		
		}
		
		public void focusLost(FocusEvent e) {
			if (fSuppressError) {
				fSuppressError = false;
				updateButtons();
			}
		}
	}

	private Text fNameText;
	private Text fDescriptionText;
	private Combo fKindCombo, fMatchCombo, fLanguageCombo;
	private Text fPatternEditor;
	private Button fEnabledCheckbox;
	/**
	 * The convention the dialog was opened with; it supplies the initial widget values and is the
	 * fallback for the getters when a widget was never created.
	 */
	private final Convention fOriginalConvention;
	/**
	 * When false, only the pattern and description widgets are built, so fNameText, the three
	 * combos and the checkbox stay null.
	 */
	private boolean fIsNameModifiable;
	private IProject fProject;
	/**
	 * Status passed to updateStatus whenever the name is non-blank; it is created empty in the
	 * constructor.
	 */
	private StatusInfo fValidationStatus;
	/**
	 * Built only in okPressed, so it stays null unless the dialog is closed with OK.
	 */
	private Convention fNewConvention;
	/**
	 * Starts true, so a blank name on open disables OK without showing an error text.
	 */
	private boolean fSuppressError = true;
	

	
	/**
	 * edit only chooses the title; isNameModifiable decides which widgets exist; project is asked
	 * for natures to fill the language list.
	 */
	public EditNamingConventionsRuleDialog(Shell parent,
			Convention convention, boolean edit, boolean isNameModifiable,
			IProject project) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
		String title = edit ? NamingConventionsEditorMessages.EditRuleDialog_title_edit
				: NamingConventionsEditorMessages.EditRuleDialog_title_new;
		setTitle(title);
		fOriginalConvention = convention;
		fIsNameModifiable = isNameModifiable;
		fProject = project;

		fValidationStatus = new StatusInfo();
		
		setHelpAvailable(false);
	}
	
	@Override
	public void create() {
		super.create();
		// Runs after super.create has built the widgets and buttons. A blank name disables OK
		// through updateButtonsEnableState without going through updateStatus, so no message
		// appears yet. A null fNameText counts as valid.
		boolean validName = this.fNameText == null || fNameText.getText().trim().length() != 0;
		if (!validName) {
			StatusInfo statusInfo = new StatusInfo();
			statusInfo
					.setError(NamingConventionsEditorMessages.EditRuleDialog_error_noname);
			updateButtonsEnableState(statusInfo);
		}
	}

	// -------- UI creation ---------

	@Override
	protected Control createDialogArea(Composite ancestor) {
		Composite parent = new Composite(ancestor, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Shared by the name text and the language combo; doTextWidgetChanged tells them apart by
		// the event's source widget.
		ModifyListener listener= new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				doTextWidgetChanged(e.widget);
			}
		};
	
		if (fIsNameModifiable) {
			createLabel(parent, NamingConventionsEditorMessages.EditRuleDialog_name);
			// A four-column subcomposite with zero margins holds the name text and the kind combo,
			// so that row lines up with the outer two-column grid.
			Composite subcomposite= new Composite(parent, SWT.NONE);
			subcomposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			layout= new GridLayout();
			layout.numColumns= 4;
			layout.marginWidth= 0;
			layout.marginHeight= 0;
			subcomposite.setLayout(layout);
			
			fNameText = createText(subcomposite);
			fNameText.addModifyListener(listener);
			fNameText.addFocusListener(new FocusListener());
			
			createLabel(subcomposite, NamingConventionsEditorMessages.EditRuleDialog_context);
			// Left empty here; doTextWidgetChanged fills it from the kind list of whatever
			// language is selected.
			fKindCombo= new Combo(subcomposite, SWT.READ_ONLY);			
			
			createLabel(parent, NamingConventionsEditorMessages.EditRuleDialog_match);
			
			subcomposite= new Composite(parent, SWT.NONE);
			subcomposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			layout= new GridLayout();
			layout.numColumns= 4;
			layout.marginWidth= 0;
			layout.marginHeight= 0;
			subcomposite.setLayout(layout);

			fMatchCombo = new Combo(subcomposite, SWT.READ_ONLY);
			for(int i = 0; i < PrefConst.NAMECHECKER_CONVENTION_MATCH.length; i++) {
				fMatchCombo.add(PrefConst.NAMECHECKER_CONVENTION_MATCH[i]);
			}
			fMatchCombo.select(0);
			
			createLabel(subcomposite, NamingConventionsEditorMessages.EditRuleDialog_language);
		    fLanguageCombo = new Combo(subcomposite, SWT.READ_ONLY);			
		    fLanguageCombo.addModifyListener(listener);
			// Only languages whose project nature is present are offered, and a project with none
			// leaves the combo empty. A CoreException is logged, and the checks after it are
			// skipped, keeping whatever was added so far.
			try {
				if (fProject.hasNature("ro.evvono.edt.enature")) {
					fLanguageCombo.add("e Language");
				}
				if (fProject.hasNature("ro.evvono.slndt.slnnature")) {
					fLanguageCombo.add("SLN");
				}
				if (fProject.hasNature("ro.evvono.msdldt.msdlnature")) {
					fLanguageCombo.add("MSDL");
				}
				if (fProject.hasNature("ro.evvono.pssdt.pssnature")) {
					fLanguageCombo.add("PSS");
				}
				if (fProject.hasNature("ro.evvono.vhdldt.VhdlNature")) {
					fLanguageCombo.add("VHDL");
				}
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			fLanguageCombo.select(0);
			
			// Placed in the match row's subcomposite and initialised from the original convention.
			fEnabledCheckbox = createCheckbox(subcomposite, NamingConventionsEditorMessages.EditRuleDialog_enabled);
			fEnabledCheckbox.setSelection(fOriginalConvention.getEnabled());
		}

		Label patternLabel= createLabel(parent, NamingConventionsEditorMessages.EditRuleDialog_pattern);
		patternLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		fPatternEditor= createText(parent);

		TextContentAdapter contentAdapter = new TextContentAdapter();
		// The pattern field gets regular-expression proposals from the find-side provider,
		// auto-activated after a backslash, '[' or '('.
		FindReplaceDocumentAdapterContentProposalProvider findProposer = new FindReplaceDocumentAdapterContentProposalProvider(
				true);
		new ContentAssistCommandAdapter(
				fPatternEditor, contentAdapter, findProposer,
				"org.eclipse.ui.edit.text.contentAssist.proposals",
				new char[] { '\\', '[', '(' }, true /* auto activation */);
		
		fPatternEditor.setText(fOriginalConvention.getPatternString());
		
		Label descriptionLabel = createLabel(parent,NamingConventionsEditorMessages.EditRuleDialog_description);
		descriptionLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		fDescriptionText = createText(parent);
		fDescriptionText.setText(fOriginalConvention.getDescription());

		// Takes the first cell of the row after the description, in the two-column grid.
		Label filler= new Label(parent, SWT.NONE);
		filler.setLayoutData(new GridData());
		
		if (fIsNameModifiable) {
			// Initial selections are applied only after every widget exists.
			fNameText.setText(fOriginalConvention.getName());
			fNameText.addModifyListener(listener);
			// Language is selected before kind because the kind index is looked up in the original
			// convention's language list. A value that is not found yields -1.
			fLanguageCombo.select(getLanguageIndex(fOriginalConvention.getLanguage()));
			fKindCombo.select(getContextIdIndex(fOriginalConvention.getKind(), fOriginalConvention.getLanguage()));
			fMatchCombo.select(getMatchIndex(fOriginalConvention.getMatch()));
		} else {			
			// Without the name row, the pattern is the first editable field, so it takes focus.
			fPatternEditor.setFocus();
		}
			
		if (fNameText != null) {
			// Puts the caret after the last character of the name.
			fNameText.setSelection(fNameText.getText().length());
		}
		
		applyDialogFont(parent);
		return parent;
	}

	private void doTextWidgetChanged(Widget w) {
		if (w == fNameText) {
			// Emptying the name brings back the grace period: no error text is shown, but OK is
			// disabled.
			if (fNameText.getText().length() == 0) {
				// updateButtons sets an empty status here, which would leave OK enabled. The
				// explicit error status that follows must therefore come second, to disable OK.
				fSuppressError = true;
				updateButtons();
				StatusInfo statusInfo = new StatusInfo();
				statusInfo.setError(NamingConventionsEditorMessages.EditRuleDialog_error_noname);
				updateButtonsEnableState(statusInfo);
			} else {
				// This check does not trim, but updateButtons does. For "  " the length is 2, so
				// suppression ends and updateButtons then shows the no-name error.
				fSuppressError = false;
				updateButtons();
			}
		}
		else if (w == fKindCombo){
			
		} else if (w == fLanguageCombo) {
			// The kind list is rebuilt from the PrefConst array that matches the language text. An
			// unmatched language leaves it empty, and the first entry is then selected.
			fKindCombo.removeAll();
			if (fLanguageCombo.getText().equals("e Language")) {
				for(int i = 0; i < PrefConst.E_NAMECHECKER_CONVENTION_TYPES.length; i++) {
					fKindCombo.add(PrefConst.E_NAMECHECKER_CONVENTION_TYPES[i]);
				}				
			} else if (fLanguageCombo.getText().equals("VHDL")) {
				for(int i = 0; i < PrefConst.VHDL_NAMECHECKER_CONVENTION_TYPES.length; i++) {
					fKindCombo.add(PrefConst.VHDL_NAMECHECKER_CONVENTION_TYPES[i]);
				}				
			} else if (fLanguageCombo.getText().equals("SLN")) {
				for(int i = 0; i < PrefConst.SLN_NAMECHECKER_CONVENTION_TYPES.length; i++) {
					fKindCombo.add(PrefConst.SLN_NAMECHECKER_CONVENTION_TYPES[i]);
				}
			} else if (fLanguageCombo.getText().equals("SDL")) {
				for(int i = 0; i < PrefConst.E_NAMECHECKER_CONVENTION_TYPES.length; i++) {
					fKindCombo.add(PrefConst.E_NAMECHECKER_CONVENTION_TYPES[i]);
				}	
			} else if (fLanguageCombo.getText().equals("MSDL")) {
				for(int i = 0; i < PrefConst.MSDL_NAMECHECKER_CONVENTION_TYPES.length; i++) {
					fKindCombo.add(PrefConst.MSDL_NAMECHECKER_CONVENTION_TYPES[i]);
				}	
			} else if (fLanguageCombo.getText().equals("PSS")) {
				for(int i = 0; i < PrefConst.PSS_NAMECHECKER_CONVENTION_TYPES.length; i++) {
					fKindCombo.add(PrefConst.PSS_NAMECHECKER_CONVENTION_TYPES[i]);
				}	
			} 
			fKindCombo.select(0);
		} 
	}
	
	/**
	 * Each getter returns the widget's value, or the original convention's value when the widget
	 * was never created or has been disposed. This lets okPressed work in both layouts.
	 */
	private String getName() {
		if (fNameText == null || fNameText.isDisposed())
			return fOriginalConvention.getName();

		return fNameText.getText();
	}
	
	private boolean getEnabled() {
		if (fEnabledCheckbox != null) {
			return fEnabledCheckbox.getSelection();
		}
		return fOriginalConvention.getEnabled();
	}
	
	private String getLanguage() {
		if (fLanguageCombo == null || fLanguageCombo.isDisposed())
			return fOriginalConvention.getLanguage();
		return fLanguageCombo.getText();
	}
	
	private String getKind() {
		if (fKindCombo == null || fKindCombo.isDisposed())
			return fOriginalConvention.getKind();
		return fKindCombo.getText();
	}

	private String getMatch() {
		if (fMatchCombo == null || fMatchCombo.isDisposed())
			return fOriginalConvention.getMatch();
		return fMatchCombo.getText();
	}
	
	private static Label createLabel(Composite parent, String name) {
		Label label= new Label(parent, SWT.NONE);
		label.setText(name);
		label.setLayoutData(new GridData());
		return label;
	}
	
	private static Text createText(Composite parent) {
		Text text= new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}
	
	private static Button createCheckbox(Composite parent, String name) {
		Button button= new Button(parent, SWT.CHECK);
		button.setText(name);
		button.setLayoutData(new GridData());
		return button;
	}
	
	/**
	 * Returns the position of contextid in the given language's kind array. This is the order in
	 * which doTextWidgetChanged adds kinds, so the index fits fKindCombo once it holds that
	 * language's kinds. It returns -1 for a null id, an unlisted language or no match; language
	 * itself must not be null.
	 */
	private int getContextIdIndex(String contextid, String language) {
		
		if (contextid == null)
			return -1;
		if (language.equals("e Language")) {
			for(int i = 0; i < PrefConst.E_NAMECHECKER_CONVENTION_TYPES.length; i++) {
				if (contextid.equals(PrefConst.E_NAMECHECKER_CONVENTION_TYPES[i])) {
					return i;
				}
			}
		} else if (language.equals("VHDL")) {
			for(int i = 0; i < PrefConst.VHDL_NAMECHECKER_CONVENTION_TYPES.length; i++) {
				if (contextid.equals(PrefConst.VHDL_NAMECHECKER_CONVENTION_TYPES[i])) {
					return i;
				}
			}
		} else if (language.equals("SLN")) {
			for(int i = 0; i < PrefConst.SLN_NAMECHECKER_CONVENTION_TYPES.length; i++) {
				if (contextid.equals(PrefConst.SLN_NAMECHECKER_CONVENTION_TYPES[i])) {
					return i;
				}
			}
		} else if (language.equals("PSS")) {
			for(int i = 0; i < PrefConst.PSS_NAMECHECKER_CONVENTION_TYPES.length; i++) {
				if (contextid.equals(PrefConst.PSS_NAMECHECKER_CONVENTION_TYPES[i])) {
					return i;
				}
			}
		} else if (language.equals("MSDL")) {
			for(int i = 0; i < PrefConst.MSDL_NAMECHECKER_CONVENTION_TYPES.length; i++) {
				if (contextid.equals(PrefConst.MSDL_NAMECHECKER_CONVENTION_TYPES[i])) {
					return i;
				}
			}
		}

		return -1;
	}
	
	private int getLanguageIndex(String language) {
		
		if (language == null)
			return -1;

		// Searches the combo's current items rather than a fixed list, since those depend on the
		// project's natures. For example, with only the VHDL nature, "VHDL" is at 0 and "e
		// Language" gives -1.
		String[] languages = fLanguageCombo.getItems();
		
		for(int i = 0; i < languages.length; i++) {
			if (language.equals(languages[i])) {
				return i;
			}
		}

		return -1;
	}
	
	private int getMatchIndex(String match) {
		if (match == null)
			return -1;

		// NAMECHECKER_CONVENTION_MATCH is also the order in which fMatchCombo was filled, so the
		// index selects the same entry.
		for (int i = 0; i < PrefConst.NAMECHECKER_CONVENTION_MATCH.length; i++) {
			if (match.equals(PrefConst.NAMECHECKER_CONVENTION_MATCH[i])) {
				return i;
			}
		}
		
		return -1;
	}
	
	/*
	 * Updates the OK button and the status line.
	 */
	private void updateButtons() {
		// A blank name after trimming yields an error status, or an empty status while errors are
		// suppressed; otherwise fValidationStatus is used. With no name field, the name counts as
		// valid.
		boolean validName= fNameText == null || fNameText.getText().trim().length() != 0;
		StatusInfo status;
		
		if (!validName) {
			status= new StatusInfo();
			if (!fSuppressError) {
				status.setError(NamingConventionsEditorMessages.EditRuleDialog_error_noname);
			}
		} else {
			status= fValidationStatus;
		}
		updateStatus(status);
	}
	
	// ---- Action Handling ----------------------------------------------------------------
	
	@Override
	protected void okPressed() {
		// The pattern is read straight from its widget because fPatternEditor exists in both
		// layouts; super.okPressed then closes the dialog with the OK code.
		fNewConvention = new Convention(getLanguage(), getKind(), getName(), getDescription(), 
				getMatch(), fPatternEditor.getText(), getEnabled());
		super.okPressed();
	}
	
	private String getDescription() {
		return fDescriptionText.getText();
	}

	// ---- Value / Message computations ---------------------------------------------------	
			
	/**
	 * Returns the configured convention. The method only returns a valid object if the dialog
	 * was not canceled.
	 * @return the resulting convention
	 */
	public Convention getConvention() {
		return fNewConvention;
	}
}
