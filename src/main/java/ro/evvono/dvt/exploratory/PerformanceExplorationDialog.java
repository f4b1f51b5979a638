/*
 * Builds a resizable dialog that collects an exploration configuration and starts the run when OK
 * is pressed. The user picks one or more features from a column of checkboxes, a target (project
 * or current file), a part of the project, optional path filters and optional thresholds for
 * generated waivers. Checkbox, text and selection listeners share the feature counter and the
 * widget fields, and each calls validateWizard, which keeps OK disabled until the inputs are
 * complete. okPressed turns the checked boxes into command objects, packs every choice into an
 * XPLConfig and passes it to LaunchExplorationTrigger before the dialog closes.
 */
package ro.evvono.dvt.exploratory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.exploratory.contentassist.BaseContentAssistCommand;
import ro.evvono.dvt.exploratory.hyperlink.BaseHyperlinkCommand;
import ro.evvono.dvt.exploratory.incremental.BaseIncrementalCommand;
import ro.evvono.dvt.exploratory.references.BaseReferencesCommand;

/**
 * Exploratory features: Hyperlinks, Incremental compilation, Auto-completion or References.
 * Selects the project or the current file option.
 * Selects which part of the project to be analyzed.
 * Textbox for filters.
 */
public class PerformanceExplorationDialog extends Dialog {
	
	/**
	 * Checkbox i shows FEATURES[i], and okPressed maps each index to its command class, so adding,
	 * removing or reordering entries here also needs a matching change in okPressed.
	 */
	private static final String[] FEATURES = new String[] { "Hyperlinks", "Incremental Compilation", "Content Assist", "References" };
	
	private static final String DIALOG_TITLE = "Performance Exploration";
	private static final String FEATURE_LABEL = "Feature:";
	private static final String TARGET_LABEL = "Target:";
	private static final String PART_LABEL = "Part:        ";
	private static final String FILE_LABEL = "Explore only the files matching the path(s) below or leave empty to explore the whole project:";
	private static final String GENERATE_WAIVERS_LABEL = "Generate automatic waivers";
	private static final String RUNTIME_LABEL = "Runtime:";
	private static final String OCCURRENCE_LABEL = "Occurences:";
	
	private static final String RUNTIME_PLACEHOLDER = "X ms";
	private static final String OCCURRENCE_PLACEHOLDER = "X times";
	
	private static final String GENERATE_AUTOMATIC_WAIVERS_EXPLANATION = "Automatically generate a performance exploration waiver for the curent scope when the \n" + 
			"feature execution takes more than 'Runtime' milliseconds, more than 'Occurences' times.";
	
	private static final String SKIP_DUPLICATE_COMPILED_FILES_LABEL = "Skip analysing files compiled multiple times";
	
	private Combo targetCombo;
	private Combo partCombo;
	private Text filterText;
	private Button checkboxForGeneratedWaivers;
	private Button checkboxForSkipFiles;
	
	private Text runtimeText;
	private Text occurencesText;
	
	/**
	 * Count of feature checkboxes currently checked, kept by the checkbox listeners;
	 * validateWizard disables OK while it is zero or below.
	 */
	private int numberOfFeaturesInUse;
	
	private Button featureCheckboxes[] = new Button[FEATURES.length];

	public PerformanceExplorationDialog(Shell parent) {
		super(parent);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(DIALOG_TITLE);
		super.configureShell(newShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		// The container is a single column, so each group below takes a full-width row in the
		// order it is created.
		GridLayoutFactory.fillDefaults().margins(5, 5).equalWidth(true).applyTo(container);

		//Features and Target composite
		Composite featuresAndTargetComposite = new Composite(container, SWT.FILL);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(featuresAndTargetComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(featuresAndTargetComposite);
		//Feature composite
		Label featureLabel = new Label(featuresAndTargetComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(featureLabel);
		featureLabel.setText(FEATURE_LABEL);
		Composite checkboxComposite = new Composite(featuresAndTargetComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(checkboxComposite);
		
		for (int i = 0; i < FEATURES.length; i++) {
			featureCheckboxes[i] = new Button(checkboxComposite, SWT.CHECK);
			featureCheckboxes[i].setText(FEATURES[i]);
		}

		// Listeners are attached only after the loop has filled every slot of featureCheckboxes,
		// because the listener method walks the whole array.
		addListenersToFeatureCheckboxes();		

		//Target composite
		Label targetLabel = new Label(featuresAndTargetComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(targetLabel);
		targetLabel.setText(TARGET_LABEL);
		targetCombo = new Combo(featuresAndTargetComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(targetCombo);
		targetCombo.add("Project");
		targetCombo.add("Current File");
		// Project is the default target, so the part and filter group starts enabled.
		targetCombo.select(0);
		
		//Content composite
		Composite partAndFiltersComposite = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(partAndFiltersComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(partAndFiltersComposite);
		//Part composite
		Composite partComposite = new Composite(partAndFiltersComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(partComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(partComposite);
		Label partLabel = new Label(partComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(partLabel);
		partLabel.setText(PART_LABEL);
		partCombo = new Combo(partComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(partCombo);
		partCombo.add("1/5");
		partCombo.add("2/5");
		partCombo.add("3/5");
		partCombo.add("4/5");
		partCombo.add("5/5");
		partCombo.add("FULL");
		// Index 5 selects FULL, the last of the six entries, as the default part.
		partCombo.select(5);
		//Filters composite
		Label filterLabel = new Label(partAndFiltersComposite, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(filterLabel);
		filterLabel.setText(FILE_LABEL);
		filterText = new Text(partAndFiltersComposite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		// The height hint of five line heights gives the filter box room for about five lines
		// before it scrolls.
		GridDataFactory.fillDefaults()
		.hint(SWT.DEFAULT, 5 * filterText.getLineHeight())
		.align(SWT.FILL, SWT.FILL)
		.grab(true, true)
		.applyTo(filterText);
		
		// Choosing Current File disables the whole part and filter group, including its labels,
		// and choosing Project enables it again; the listener is added after select(0), so the
		// default selection does not trigger it.
		targetCombo.addModifyListener(e -> setEnabled(partAndFiltersComposite, targetCombo.getText().equals("Project")));
		
		Composite generatedWaiversComposite = new Composite(container, SWT.FILL);
		GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(generatedWaiversComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(generatedWaiversComposite);
		
		// Adds the skip-recompiled checkbox, the waiver checkbox and the runtime and occurrence
		// fields, all below the other groups.
		createRuntimeAndOccurrenceComposite(generatedWaiversComposite);
	
		return container;
	}
	
	/**
	 * Enables OK only when at least one feature is checked and, if waivers are requested, both
	 * threshold fields are filled and occurrences is not zero; it runs after every feature toggle,
	 * waiver toggle and text edit.
	 */
	private void validateWizard() {
		Button okButton = getButton(OK);
		
		String runtime = runtimeText.getText();
		String occurrence = occurencesText.getText();
		
		boolean shouldGenerateWaivers = checkboxForGeneratedWaivers.getSelection();
		
		// Example: one feature checked, waivers on, runtime 200 and occurrences 0 leaves OK
		// disabled; with occurrences 3 it is enabled, and with waivers off the text fields are not
		// checked at all.
		if(numberOfFeaturesInUse <= 0 || 
				(shouldGenerateWaivers == true && 
					(runtime.isEmpty() || occurrence.isEmpty() || Integer.parseInt(occurrence) == 0)
				)
		) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}
	
	/**
	 * Every feature checkbox gets its own listener that moves the counter by one per toggle, so
	 * the counter follows the number of checked boxes as long as selection events are the only way
	 * they change.
	 */
	public void addListenersToFeatureCheckboxes() {
		for (int i = 0; i < FEATURES.length; i++) {
			featureCheckboxes[i].addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent event) {
					Button button = (Button) event.widget;
					
					if(button.getSelection()) {
						numberOfFeaturesInUse++;
					} else {
						numberOfFeaturesInUse--;
					}
					
					validateWizard();
				}
				public void widgetDefaultSelected(SelectionEvent event) {}
			});
		}
	}
	
	/**
	 * Shared by the runtime and occurrence fields; it lets an edit through only if the resulting
	 * text is empty or parses as an unsigned int, so validateWizard and okPressed see either empty
	 * text or digits.
	 */
	private final VerifyListener fVerifyListener = e -> {
		Text text = (Text) e.getSource();
		String oldValue = text.getText();
		
		// Builds the text as it would look after the edit by replacing the range start to end with
		// the inserted text; for example, typing 'a' after "12" gives "12a", which is rejected.
		String newValue = oldValue.substring(0, e.start) + e.text + oldValue.substring(e.end);
		
		// Empty text is allowed so that a field can be cleared completely; validateWizard then
		// treats it as missing input.
		if(newValue.isEmpty()) {
			return;
		}
		
		try {
			Integer.parseUnsignedInt(newValue);
		} catch (NumberFormatException e1) {
			e.doit = false;
		}
	};
	
	/**
	 * Every widget of the threshold group starts disabled and the waiver checkbox toggles the
	 * whole group, so thresholds can only be typed while waivers are requested.
	 */
	private void createRuntimeAndOccurrenceComposite(Composite parent) {
		checkboxForSkipFiles = new Button(parent, SWT.CHECK);
		checkboxForSkipFiles.setText(SKIP_DUPLICATE_COMPILED_FILES_LABEL);
		// Skipping files compiled more than once is on by default, and its state is read only in
		// okPressed.
		checkboxForSkipFiles.setSelection(true);
		
		checkboxForGeneratedWaivers = new Button(parent, SWT.CHECK);
		checkboxForGeneratedWaivers.setText(GENERATE_WAIVERS_LABEL);
		
		Composite generatedWaiversComposite = new Composite(parent, SWT.FILL);
		GridLayoutFactory.fillDefaults().applyTo(generatedWaiversComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(generatedWaiversComposite);
		
		Composite maxRuntimeAndMinOccurencesComposite = new Composite(generatedWaiversComposite, SWT.FILL);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(maxRuntimeAndMinOccurencesComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(maxRuntimeAndMinOccurencesComposite);
		
		Label maxRuntimeLabel = new Label(maxRuntimeAndMinOccurencesComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(maxRuntimeLabel);
		maxRuntimeLabel.setText(RUNTIME_LABEL);
		maxRuntimeLabel.setEnabled(false);
		runtimeText = new Text(maxRuntimeAndMinOccurencesComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(runtimeText);
		runtimeText.setEnabled(false);
		runtimeText.addModifyListener(e -> validateWizard());
		runtimeText.addVerifyListener(fVerifyListener);
		
		Label minOccurencesLabel = new Label(maxRuntimeAndMinOccurencesComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(maxRuntimeLabel);
		minOccurencesLabel.setText(OCCURRENCE_LABEL);
		minOccurencesLabel.setEnabled(false);
		occurencesText = new Text(maxRuntimeAndMinOccurencesComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(occurencesText);
		occurencesText.setEnabled(false);
		occurencesText.addModifyListener(e -> validateWizard());
		occurencesText.addVerifyListener(fVerifyListener);
		
		Label generateAutomaticWaiversExplanation = new Label(generatedWaiversComposite, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(generateAutomaticWaiversExplanation);
		generateAutomaticWaiversExplanation.setText(GENERATE_AUTOMATIC_WAIVERS_EXPLANATION);
		generateAutomaticWaiversExplanation.setEnabled(false);

		// Enabling the group also shows the placeholder hints in the empty fields, and disabling
		// it clears them; typed values stay in the fields either way.
		checkboxForGeneratedWaivers.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent event) {
					Button button = (Button) event.widget;
					
					if(button.getSelection()) {
						setEnabled(generatedWaiversComposite, true);
						runtimeText.setMessage(RUNTIME_PLACEHOLDER);
						occurencesText.setMessage(OCCURRENCE_PLACEHOLDER);
					} else {
						setEnabled(generatedWaiversComposite, false);
						runtimeText.setMessage("");
						occurencesText.setMessage("");
					}
					
					validateWizard();
				}
				public void widgetDefaultSelected(SelectionEvent event) {}
			});
	}
	
	@Override
    protected void createButtonsForButtonBar(Composite parent) {	        
	        // OK is the default button, so pressing Enter triggers it when it is enabled.
	        createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	        
	        Button okButton = getButton(OK);
	        // OK starts disabled because no feature is checked yet; afterwards only validateWizard
	        // changes its state.
	        okButton.setEnabled(false);
	}
	
	 /**
	  * Sets the enabled state on the control and, when it is a Composite, on every descendant
	  * recursively, so labels inside a group grey out together with their inputs.
	  */
	 private void setEnabled (Control control, boolean enabled)
	 {
	    control.setEnabled (enabled);
	    if (!(control instanceof Composite))
	    {
	       return;
	    }

	    for (Control child : ((Composite) control).getChildren ()) {
	      setEnabled (child, enabled);
	    }
	 }
	
	 protected boolean isResizable() {
	        return true;
	 }
	
	 @Override
	 protected void okPressed() {
		 // An empty filter box becomes null, which marks that the whole project is explored.
		 String filters = filterText.getText().isEmpty() ? null : filterText.getText();	
		 
		 List<BaseExplorationCommand> commandsList = new ArrayList<>();	
		 
		 // The text of each checked box is compared with all four names, so it adds exactly one
		 // command, and the list follows FEATURES order, not the order in which the boxes were
		 // clicked.
		 for(int i = 0; i < FEATURES.length; i++) {
			 if(featureCheckboxes[i].getSelection() && featureCheckboxes[i].getText().equals(FEATURES[0])) {
				 commandsList.add(new BaseHyperlinkCommand(false));
			 }
			 if(featureCheckboxes[i].getSelection() && featureCheckboxes[i].getText().equals(FEATURES[1])) {
				 commandsList.add(new BaseIncrementalCommand(false));
			 }			 
			 if(featureCheckboxes[i].getSelection() && featureCheckboxes[i].getText().equals(FEATURES[2])) {
				 commandsList.add(new BaseContentAssistCommand(false));
			 }			
			 if(featureCheckboxes[i].getSelection() && featureCheckboxes[i].getText().equals(FEATURES[3])) {
				 commandsList.add(new BaseReferencesCommand(false));
			 }
		 }		 

		 XPLConfig xplConfig = new XPLConfig();
		 xplConfig.setCommandsList(commandsList);
		 xplConfig.setTarget(targetCombo.getText());
		 xplConfig.setPart(partCombo.getText());
		 xplConfig.setFilters(filters);
		 xplConfig.setSkipRecompiledFiles(checkboxForSkipFiles.getSelection());
		 
		 // The thresholds are parsed only when waivers are requested; OK can only be pressed then
		 // with both fields non-empty, and the verify listener has limited them to digits.
		 if(checkboxForGeneratedWaivers.getSelection()) {
			 xplConfig.setGeneratedWaiversSpecifications(Integer.parseInt(runtimeText.getText()), 
			 Integer.parseInt(occurencesText.getText()));
		 }
		 
		 // Exploration is started before super.okPressed closes the dialog, so the widgets are
		 // still available while the configuration is built.
		 LaunchExplorationTrigger.startExploration(xplConfig);
		 super.okPressed();
	 } 	 
}
