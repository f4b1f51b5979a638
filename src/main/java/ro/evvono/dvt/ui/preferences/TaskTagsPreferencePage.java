/*
 * Edits task tags as a two-column table of tag name and priority, plus two checkboxes, all kept in
 * the plugin preference store. Rows are loaded through PrefConst when the GUI starts or defaults
 * are restored, then edited in a symbol dialog whose controls are built and checked as the user
 * types. On OK or Apply, the rows are written back as two semicolon-joined strings. If anything
 * differed from what PrefConst reported, the user is later offered a rebuild of the chosen DVT
 * projects.
 */
package ro.evvono.dvt.ui.preferences;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.ui.preferences.language.TablePreferencePage;
import ro.evvono.dvt.ui.preferences.language.TableSymbol;
import ro.evvono.dvt.utils.DVTBuildUtils;

public class TaskTagsPreferencePage extends TablePreferencePage {

	/**
	 * Set by updateChanged and performOk; when true, performOk schedules the rebuild prompt.
	 */
	private boolean fChanged;

	/**
	 * Gives the base table its row type and two columns: Tag at width 200 and Priority at width
	 * 80.
	 */
	public TaskTagsPreferencePage() {
		super();
		fType = "Task Tag";
		fColumnNames = new String[2];
		fColumnNames[0] = "Tag";
		fColumnNames[1] = "Priority";
		fColumnWidths = new Integer[2];
		fColumnWidths[0] = 200;
		fColumnWidths[1] = 80;
		fChanged = false;
	}
	
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void initGUI() {
		updateFromStore();
		fTableViewer.setInput(fTableSymbols);
	}

	@Override
	protected void performDefaults() {
		// Only the table and checkboxes are reset here; nothing reaches the store until performOk
		// runs.
		updateFromStoreDefaults();
		fTableViewer.setInput(fTableSymbols);
		fCaseFieldEditor.loadDefault();
		fHideTagNamesFieldEditor.loadDefault();
	}

	@Override
	public boolean performOk() {
		// Each comparison runs before the matching write, so the table and checkboxes are checked
		// against the values PrefConst reports before this save.
		updateChanged();
		updateStore();
		
		if(fCaseFieldEditor.getBooleanValue()!=PrefConst.getTaskTagsCaseSensitive())
			fChanged = true;
		if(fHideTagNamesFieldEditor.getBooleanValue()!=PrefConst.getHideTaskTags())
			fChanged = true;
		
		fCaseFieldEditor.store();
		fHideTagNamesFieldEditor.store();
		
		if(fChanged) {
			askForRebuild();
		}
		
		return true;
	}
	
	private void askForRebuild() {
		// The prompt runs later on the display thread, after performOk has already returned true
		// and the page has finished saving.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IProject[] projects = workspace.getRoot().getProjects();
				ArrayList<IProject> candidateProjects = new ArrayList<IProject>();
				// Only open projects with a DVT nature enabled are offered; with none, no dialog
				// appears at all.
				for(IProject project: projects) {
					if(project.isAccessible()) {
						if(DVTNature.hasAnyDVTNatureEnabled(project)) {
							candidateProjects.add(project);
						}
					}
				}
				if(candidateProjects.isEmpty()) {
					return;
				}
		    	MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
		    			"Task Tags Changed",
		    			null,
		    			"You changed the task tags. It is recommended to rebuild projects in order to collect new tasks.",
		    			MessageDialog.WARNING, 
		    			new String[]{"Rebuild Now", "Later"}, 0);
		    	// Button 0, Rebuild Now, is the default and its index equals Window.OK, so Later
		    	// or closing the dialog ends here.
		    	if(dialog.open()!=Window.OK) {
		    		return;
		    	}
		    	ElementListSelectionDialog selDialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new WorkbenchLabelProvider());
		    	selDialog.setElements(candidateProjects.toArray(new IProject[candidateProjects.size()]));
		    	selDialog.setTitle("Projects to rebuild");
		    	selDialog.setMessage("Select the projects you want to rebuild.");
		    	selDialog.setMultipleSelection(true);
		    	if(selDialog.open()!=Window.OK) {
		    		return;
		    	}
		    	// The dialog's elements were all IProject, so each selected result can be cast
		    	// back before building.
		    	Object toRebuild[] = selDialog.getResult();
		    	if(toRebuild==null || toRebuild.length==0) 
		    		return;
		    	for(Object selected: toRebuild) {
		    		doRebuild((IProject)selected);
		    	}
		    }
		});
	}

	@Override
	protected void performApply() {
		// Apply behaves exactly like OK, including the rebuild prompt when something changed.
		performOk();
	}

	private void updateFromStore() {
		if(fTableSymbols==null) {
			fTableSymbols = new ArrayList<TableSymbol>();	
		}
		else
			fTableSymbols.clear();
		String taskTags[] = PrefConst.getTaskTagsNames();
		String taskTagsPriorities[] = PrefConst.getTaskTagsPriorities();
		// Names and priorities are paired by index, so if their counts differ the table stays
		// empty rather than pairing them partly.
		if(taskTags.length != taskTagsPriorities.length)
			return;
		for(int i=0; i<taskTags.length; i++) {
			fTableSymbols.add(new TableSymbol(taskTags[i], taskTagsPriorities[i]));
		}
	}
	
	private void updateFromStoreDefaults() {
		if(fTableSymbols==null) {
			fTableSymbols = new ArrayList<TableSymbol>();	
		}
		else
			fTableSymbols.clear();
		// Same pairing as updateFromStore, but taken from the default arrays.
		String taskTags[] = PrefConst.getDefaultTaskTags();
		String taskTagsPriorities[] = PrefConst.getDefaultTaskTagsPriorities();
		if(taskTags.length != taskTagsPriorities.length) {
			return;
		}
		for(int i=0; i<taskTags.length; i++) {
			fTableSymbols.add(new TableSymbol(taskTags[i], taskTagsPriorities[i]));
		}
	}
	
	private void updateStore() {
		if(fTableSymbols==null)
			fTableSymbols = new ArrayList<TableSymbol> ();
		String taskTagsString = "";
		String taskTagsPrioritiesString = "";
		// Each row adds a leading ';' and the first one is then removed. For example, rows A/p and
		// B/q give "A;B" and "p;q", and an empty table stores two empty strings.
		for(TableSymbol taskTag : fTableSymbols) {
			taskTagsString += ";"+taskTag.getColumnText(0);
			taskTagsPrioritiesString += ";"+taskTag.getColumnText(1);
		}
		taskTagsString = taskTagsString.replaceFirst(";", "");
		taskTagsPrioritiesString = taskTagsPrioritiesString.replaceFirst(";", "");
		getPreferenceStore().setValue("taskTags", taskTagsString);
		getPreferenceStore().setValue("taskTagsPriorities", taskTagsPrioritiesString);
	}
	
	/**
	 * A differing row count marks a change at once. Otherwise rows are compared pair by pair, so
	 * merely reordering rows also counts as a change.
	 */
	private void updateChanged() {
		if(fTableSymbols==null)
			fTableSymbols = new ArrayList<TableSymbol> ();
		fChanged = false;
		String taskTags[] = PrefConst.getTaskTagsNames();
		String taskTagsPriorities[] = PrefConst.getTaskTagsPriorities();
		if(taskTags.length != fTableSymbols.size()) {
			fChanged =  true;
			return;
		}
		for(int i=0; i<taskTags.length; i++) {
			if(!taskTags[i].equals(fTableSymbols.get(i).getColumnText(0))) {
				fChanged = true;
			}
			if(!taskTagsPriorities[i].equals(fTableSymbols.get(i).getColumnText(1))) {
				fChanged = true;
			}
		}
	}
	
	/**
	 * Controls of the add/edit dialog, replaced each time createControls builds the dialog.
	 */
	private Text fTaskTagTextControl;
	private Label fTaskTagTextLabel;
	
	private Combo fTaskTagPriorityControl;
	private Label fTaskTagPriorityLabel;
	
	@Override
	protected void createControls(Composite parent, final SymbolDialog symbolDialog) {
		// Two columns give each line a label on the left and its control on the right.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 2;
				
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		fTaskTagTextLabel = new Label(composite, SWT.NONE);	
		fTaskTagTextLabel.setText("Tag: ");
		fTaskTagTextLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		
		fTaskTagTextControl = new Text(composite, SWT.BORDER);
		fTaskTagTextControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		fTaskTagTextControl.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				// On every edit the trimmed text is checked and the message updated. The OK button
				// may not exist yet while the dialog is being built; buttonsCreated then sets its
				// first state.
				if (!(e.widget instanceof Text))
					return;
				String text = ((Text)e.widget).getText().trim();
				boolean isValidText = isValidText(text);
				if(!isValidText) {
					setErrorMessageForInvalidText(text);
				}
				else {
					symbolDialog.setMessage("");
				}
				if(symbolDialog.getOkButton()==null)
					return;
				symbolDialog.getOkButton().setEnabled(isValidText);
			}
			
			// The first failing rule picks the message. Empty is tested first because it would
			// also fail the word-character check.
			private void setErrorMessageForInvalidText(String text) {
				if(text.isEmpty())
					symbolDialog.setMessage("Task tag cannot be an empty field.", IMessageProvider.ERROR);
				else if(!isAlphanum(text))
					symbolDialog.setMessage("Task tag should be an alphanumeric string.", IMessageProvider.ERROR);
				else if(isDuplicate(text))
					symbolDialog.setMessage("Task tag already in use.", IMessageProvider.ERROR);
			}
		});
		
		fTaskTagPriorityLabel = new Label(composite, SWT.WRAP);	
		fTaskTagPriorityLabel.setText("Priority: ");
		fTaskTagPriorityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
		
		fTaskTagPriorityControl = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		// The read-only combo lets the user pick only from the fixed priority list, starting at
		// the first one.
		fTaskTagPriorityControl.setItems(PrefConst.TASK_PRIORITIES);
		fTaskTagPriorityControl.select(0);
		fTaskTagPriorityControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		applyDialogFont(composite);
	}
	
	/**
	 * An empty string fails because \w+ needs at least one character. buttonsCreated passes
	 * untrimmed text here, while the listener trims first.
	 */
	private boolean isValidText(String text) {
		if(isAlphanum(text) && !isDuplicate(text)) {
			return true;
		}
		return false;
	}
	
	private boolean isAlphanum(String text) {
		// The whole string must be letters, digits or underscore: "FIX_ME1" passes, "FIX-ME"
		// fails.
		return text.matches("\\w+");
	}
		
	@Override
	protected void buttonsCreated(SymbolDialog symbolDialog) {
		symbolDialog.getOkButton().setEnabled(isValidText(fTaskTagTextControl.getText()));
	}

	@Override
	protected void initializeControls(TableSymbol symbol) {
		fTaskTagTextControl.setText(symbol.getColumnText(0));
		// The stored priority text is turned back into the combo index that selects it.
		fTaskTagPriorityControl.select(PrefConst.getTaskTagPriorityIndex(symbol.getColumnText(1)));
	}

	@Override
	protected TableSymbol getSymbol() {
		// Returns null when the tag is empty, no valid priority is selected, or the tag is already
		// in the table; otherwise it builds a new row.
		String text = fTaskTagTextControl.getText().trim();
		int selectedPriorityIndex = fTaskTagPriorityControl.getSelectionIndex();
		
		if(text.equals(""))
			return null;
		if(selectedPriorityIndex<0 ||
				selectedPriorityIndex>(PrefConst.TASK_PRIORITIES.length-1))
			return null;
		
		if(isDuplicate(text))
			return null;
		
		return new TableSymbol(text, PrefConst.TASK_PRIORITIES[selectedPriorityIndex]);
	}
	
	/**
	 * An exact, case-sensitive match against the tag column; empty text never counts as a
	 * duplicate.
	 */
	private boolean isDuplicate(String text) {
		if(text.isEmpty())
			return false;
		
		for(TableSymbol symbol: fTableSymbols) {
			if(text.equals(symbol.getColumnText(0))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checkboxes bound to "taskTagsCase" and "taskTagsHide". They load when created and are
	 * written only in performOk.
	 */
	private BooleanFieldEditor fCaseFieldEditor;
	private BooleanFieldEditor fHideTagNamesFieldEditor;
	@Override
	protected void createCustomContents(Composite composite) {
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		fCaseFieldEditor = new BooleanFieldEditor("taskTagsCase", "Case sensitive", composite);
		fCaseFieldEditor.setPreferenceStore(getPreferenceStore());
		fCaseFieldEditor.load();
		
		fHideTagNamesFieldEditor = new BooleanFieldEditor("taskTagsHide", "Hide tag name in tasks view", composite);
		fHideTagNamesFieldEditor.setPreferenceStore(getPreferenceStore());
		fHideTagNamesFieldEditor.load();
	}

	@Override
	protected String getSymbolDialogTitle() {
		return "Task Tag";
	}
	
	/**
	 * Each selected project is built separately through the plugin's internal builder.
	 */
	private void doRebuild(IProject project) {
		DVTBuildUtils.runInternalBuilder(project);
	}
}
