/*
 * Shows a list of selectable elements, usually history items for UVM tests, together with options
 * for UVM runtime elaboration: an enable checkbox, verbosity, seed, builtin DPI-C and additional
 * arguments. Selecting a row fills the options from one of three sources: state kept in memory for
 * that row, build-configuration defaults, or the runtime settings of an existing elaboration
 * model. Before the selection moves to another row, the current widget values are stored under the
 * previously selected row, and close() discards that map. A background job parses run arguments
 * from the active build and writes them into the arguments editor on the UI thread. On OK the
 * widget values are copied into fields, so the getters still answer after the widgets are gone.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.interpreter.DVTXUtils;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.AbstractElementUVMTestSelectionListSelectionDialog;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.UVMTestSelectionFilteredList;

public class UVMTestSelectionDialog extends AbstractElementUVMTestSelectionListSelectionDialog {

	/**
	 * Array handed to setListElements in createDialogArea, so setElements must be called before
	 * the dialog area is built.
	 */
	private Object[] fElements;
	/**
	 * When true, createButtonsForButtonBar adds an Open button that loads a build phase model from
	 * an XML file.
	 */
	private final boolean isSaveLoadBuildPhaseModel;
	
	private Button performElab;
	private Combo verb;
	private Text seedText;
	private Button builtinDPI;
	private DVTUVMReAdditionalArgsTextBox argsEditor;
	/**
	 * These five fields are filled only in okPressed; until then the getters return null or false.
	 */
	private String argsString;
	private String verbString;
	private String seedString;
	private boolean isBuiltinValue;
	private boolean isPerformElabValue;
	/**
	 * Row whose widget values saveLastHistoryItemState writes back. It is null until the first row
	 * with a non-empty element name is selected, and it is reset by close().
	 */
	private HistoryItem lastHistoryItemSelected;
	
	/**
	 * Stored options for one row. The defaults match the widget defaults: verbosity "UVM_MEDIUM",
	 * seed "1", builtin DPI-C checked, elaboration off.
	 */
	static class TestSelectionState {
		String additionalArgs = "";
		String seedText = "1";
		String verbString = "UVM_MEDIUM";
		boolean isBuiltinValue = true;
		boolean isPerformElabValue;
	}
	/**
	 * Entries are created only by saveLastHistoryItemState, so a row that has never been left has
	 * no entry; close() empties the map.
	 */
	private Map<HistoryItem, TestSelectionState> historyItemToTestSelectionState = new HashMap<HistoryItem, TestSelectionState>(); 

	private Label infoLabel;
	private Label infoImageLabel;
	private Label loadingImageLabel;
	private Label loadingLabel;
	private Label parsingImageLabel;
	private Label parsingLabel;
	private UVMTestSelectionFilteredList filteredList;
	protected RfMixedLangProject rfProject;
	private Composite runtimeOpts;
	/**
	 * createDialogArea assigns the verbosity and seed from the build configuration, and
	 * setBuildSeed and setUvmVerbosity also assign them. The test name is set only through
	 * setUvmTestName; while it is null, no row gets these defaults.
	 */
	private String buildSpecifiedUvmVerbosity;
	private String buildSpecifiedSeed;
	private String buildSpecifiedUvmTestName;
	/**
	 * Created in createDialogArea but not started; only computeBuildConfigArgs schedules it.
	 */
	private Job fComputeAdditionalArgs;
	
	/**
	 * @see #infoLabel   used to display messages about loading snapshot.
	 * @see #loadingLabel   used to display messages about computing xvm factory.
	 * @see #updateLabelInfo
	 */
	public UVMTestSelectionDialog(Shell parent, ILabelProvider renderer, boolean isSaveLoadBuildPhaseModel, RfMixedLangProject rfProject) {
		// rfProject must not be null, because createDialogArea calls hasNature on it and the
		// arguments job reads its project.
		super(parent, renderer);
		this.isSaveLoadBuildPhaseModel=isSaveLoadBuildPhaseModel;
		this.rfProject = rfProject;
	}
	
	/**
	 * Same as the other constructor but without the Open button.
	 */
	public UVMTestSelectionDialog(Shell parent, ILabelProvider renderer, RfMixedLangProject rfProject) {
		super(parent, renderer);
		this.isSaveLoadBuildPhaseModel=false;
		this.rfProject = rfProject;
	}
	
	public Object[] getElements() {
		return fElements;
	}

	public void setElements(Object[] elements) {
		fElements = elements;
	}

	@Override
	protected void computeResult() {
		// The result is the list's current selection wrapped as a List.
		setResult(Arrays.asList(getSelectedElements()));
	}

	/**
	 * Builds the message, filter and list first, then the elaboration options, and only then loads
	 * the elements and the initial selection. The status labels are added last, below everything
	 * else. The options start disabled, and the arguments job is prepared here but not run.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite contents= (Composite) super.createDialogArea(parent);
		createMessageArea(contents);
		createFilterText(contents);
		createFilteredList(contents);
		
		Composite container = new Composite(contents, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.FILL)
		.grab(true, true)
		.applyTo(container);
		GridLayoutFactory.fillDefaults()
		.applyTo(container);		
		
		Composite start = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults()
		.numColumns(2)
		.applyTo(start);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, SWT.TOP)
		.grab(true, false)
		.applyTo(start);
		
		performElab = new Button(start, SWT.CHECK);				
		GridDataFactory.fillDefaults()
		.align(GridData.BEGINNING, GridData.CENTER)
		.grab(false, false)
		.applyTo(performElab);		
		performElab.setText("Perform UVM runtime elaboration");
				
		// If no project was selected, the checkbox keeps its default enabled state.
		IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		if (project != null) {
			performElab.setEnabled(VHViewUtils.hasAnyPerformElaborationNature(project));
		}
		
		// defaults taken from the build configuration
		buildSpecifiedUvmVerbosity = BuildConfigManager.getUvmVerbosity(project).toString();
		buildSpecifiedSeed = Integer.toString(BuildConfigManager.getSeed(project));
				
		Label sep = new Label(start, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.CENTER)
		.grab(true, false)
		.applyTo(sep);

		runtimeOpts=new Composite(container, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.FILL)
		.grab(true, true)
		.applyTo(runtimeOpts);
		GridLayoutFactory.fillDefaults()
		.applyTo(runtimeOpts);
		
		// Checking the box enables the options, hides the info line and may start the
		// build-arguments job. Unchecking it shows the info line only when the selected row has an
		// elaboration model and the starter returns runtime settings for it.
		performElab.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Utils.setEnabledRecursive(runtimeOpts, performElab.getSelection());
				
				if (performElab.getSelection()) {
					infoLabel.setVisible(false);
					infoImageLabel.setVisible(false);
					
					computeBuildConfigArgs();
				} else {
					// update details: 
					// - if the elaborated design does not exist - show nothing
					// - if the elaborated design exists - show the same details as if not performing design elaboration
					Object[] selections = filteredList.getSelection();
					// With nothing selected, the info labels keep their current visibility.
					if(selections==null||selections.length==0) {
						return;
					}
					
					Object selection = selections[0];
                    if(!(selection instanceof HistoryItem)) {
                    	return;
                    }
                    
                    HistoryItem historyItem = (HistoryItem) selection;                                                                                                                  
                    if (!historyItem.hasUVMElabModel()) {
                    	infoLabel.setVisible(false);
						infoImageLabel.setVisible(false);
						return;
                    }                
                    
                    String elementName = historyItem.getElementName();
					IXUVMElaborationStarter xUVMElaborationManager = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
					if (xUVMElaborationManager == null) {
						DVTLogger.INSTANCE.logError("Unable to locate UVM Elaboration Starter!");
						return;
					}
					
					UVMRuntimeSettings runtimeSettings = xUVMElaborationManager.getRuntimeSettings(historyItem.getProject(), elementName);
					
    				// When the settings are null, the labels are left as they are.
    				if (runtimeSettings!=null) {                        					
    					infoLabel.setVisible(true);
    					infoImageLabel.setVisible(true);
    				} 
				}
			}
		});

		Composite c1=new Composite(runtimeOpts, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.BEGINNING)
		.grab(true, false)
		.applyTo(c1);
		GridLayoutFactory.fillDefaults()
		.numColumns(4)
		.applyTo(c1);
		
		Label verbLabel=new Label(c1, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.BEGINNING, GridData.CENTER)
		.grab(false, false)
		.applyTo(verbLabel);
		verbLabel.setText("Verbosity:");
		
		verb=new Combo(c1, SWT.NONE);
		// An SWT.NONE Combo is editable, so the user may type a value that is not in this list,
		// and getVerbosity returns that text as typed.
		verb.setItems(new String[] {"UVM_NONE", "UVM_LOW", "UVM_MEDIUM", "UVM_HIGH", "UVM_FULL", "UVM_DEBUG"});
		verb.setText("UVM_MEDIUM");
		GridDataFactory.fillDefaults()
		.align(GridData.BEGINNING, GridData.CENTER)
		.grab(false, false)
		.applyTo(verb);
		
		Label seedLabel=new Label(c1, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.BEGINNING, GridData.CENTER)
		.grab(false, false)
		.applyTo(seedLabel);
		seedLabel.setText("Seed:");
		
		seedText=new Text(c1, SWT.BORDER);
		// The message is only a hint and not a value: the field stays empty until a row selection
		// or the user fills it.
		seedText.setMessage("1");
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.CENTER)
		.grab(true, false)
		.applyTo(seedText);
		
		Composite argsGroup=new Composite(runtimeOpts, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.FILL)
		.grab(true, true)
		.applyTo(argsGroup);
		GridLayoutFactory.fillDefaults()
		.applyTo(argsGroup);	
		
		builtinDPI=new Button(argsGroup, SWT.CHECK);
		builtinDPI.setSelection(true);
		builtinDPI.setText("Use builtin DPI-C");
		
		Label argsLabel=new Label(argsGroup, SWT.NONE);
		argsLabel.setText("Additional arguments:");
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, SWT.TOP)
		.grab(true, false)
		.applyTo(argsLabel);
		
		argsEditor=new DVTUVMReAdditionalArgsTextBox(argsGroup);
		
		Label sepEnd = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.CENTER)
		.grab(true, false)
		.applyTo(sepEnd);

		// Uses fElements, which is why setElements has to run before the dialog area is built.
		setListElements(fElements);
		autoResize();
		setSelection(getInitialElementSelections().toArray());
		
		// The options stay disabled until the checkbox is checked, or until a selected row
		// restores a saved state that had elaboration on.
		Utils.setEnabledRecursive(runtimeOpts, false);
		
		createInfoLabel(contents);
		
		// show loading label only for Vlog projects whose XVM factory is not computed yet
		if(rfProject.hasNature("ro.evvono.vlogdt.VlogNature") && !rfProject.isXVMFactoryInitDone()) {
			createLoadingLabel(contents);
		}
		
		// Created hidden; computeBuildConfigArgs shows it when it schedules the job, and the job
		// hides it again.
		createParsingLabel(contents);
		
		// The build is parsed off the UI thread, while all widget access happens inside syncExec.
		// Saving the state after setArgs records the parsed arguments for the selected row, so
		// later calls to computeBuildConfigArgs for that row see non-empty arguments and do not
		// start the job again.
		fComputeAdditionalArgs = new Job("Analyzing build configuration...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String parsedArgs = DVTXUtils.parseRunArgsFromActiveBuild(rfProject.getProject());
					Display.getDefault().syncExec(() -> {
						parsingLabel.setVisible(false);
						parsingImageLabel.setVisible(false);
						// the user may have entered something meanwhile, in this case do not overwrite it
						if (argsEditor.getArgs() != null
								&& !argsEditor.getArgs().isEmpty()
								&& !argsEditor.getArgs().equals(parsedArgs)) {
							return;
						}
						// Example: if the editor holds "+a" and the parsed text is "+b", the
						// return above keeps "+a"; if the editor is empty or already holds "+b",
						// then "+b" is written and stored for the row.
						argsEditor.setArgs(parsedArgs);
						saveLastHistoryItemState();
					});
				} catch (Throwable e) {
					DVTLogger.INSTANCE.logError(e);
					return Status.CANCEL_STATUS;
				}
					
				return Status.OK_STATUS;
			}
		};
		
		return contents;
	}

	/**
	 * @see #infoLabel   is used to display messages about loading snapshot.
	 * @see #loadingLabel   is used to display messages about computing xvm factory.
	 * @see #updateLabelInfo
	 */
	public void updateElements(Object[] fElements) {
		// Replaces both the stored array and the visible list contents.
		setElements(fElements);
		setListElements(fElements);
	}

	/**
	 * @see #infoLabel   is used to display messages about loading snapshot.
	 * @see #loadingLabel   is used to display messages about computing xvm factory.
	 * @see #updateLabelInfo
	 */
	private void createInfoLabel(Composite contents) {
		// Created hidden; it is shown for a row whose elaboration snapshot exists while
		// elaboration is not being performed.
		Composite c1 = new Composite(contents, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.BEGINNING)
		.grab(true, false)
		.applyTo(c1);
		GridLayoutFactory.fillDefaults()
		.numColumns(2)
		.applyTo(c1);
		
		infoImageLabel=new Label(c1, SWT.NONE);
		infoImageLabel.setImage(DVTImages.imageCache.getImage(DVTImages.INFORMATION));
		infoImageLabel.setVisible(false);
		
		infoLabel= new Label(c1, SWT.NONE);
		infoLabel.setText("Loads the UVM Runtime Elaboration Snapshot.");
		infoLabel.setVisible(false);
	}
	
	/**
	 * @see #infoLabel   is used to display messages about loading snapshot.
	 * @see #loadingLabel   is used to display messages about computing xvm factory.
	 * @see #updateLabelInfo
	 */
	private void createLoadingLabel(Composite contents) {
		Composite c1 = new Composite(contents, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.BEGINNING)
		.grab(true, false)
		.applyTo(c1);
		GridLayoutFactory.fillDefaults()
		.numColumns(2)
		.applyTo(c1);
		
		// Visible from the start; updateLabelInfo hides it once the XVM factory is ready.
		loadingImageLabel=new Label(c1, SWT.NONE);
		loadingImageLabel.setImage(DVTImages.imageCache.getImage(DVTImages.INFORMATION));
		loadingImageLabel.setVisible(true);
		
		loadingLabel= new Label(c1, SWT.NONE);
		loadingLabel.setText("Computing XVM factory...");
		loadingLabel.setVisible(true);
	}
	
	private void createParsingLabel(Composite contents) {
		Composite c1 = new Composite(contents, SWT.NONE);
		GridDataFactory.fillDefaults()
		.align(GridData.FILL, GridData.BEGINNING)
		.grab(true, false)
		.applyTo(c1);
		GridLayoutFactory.fillDefaults()
		.numColumns(2)
		.applyTo(c1);
		
		parsingImageLabel=new Label(c1, SWT.NONE);
		parsingImageLabel.setImage(DVTImages.imageCache.getImage(DVTImages.INFORMATION));
		parsingImageLabel.setVisible(false);
		
		parsingLabel= new Label(c1, SWT.NONE);
		parsingLabel.setText("Analyzing build configuration...");
		parsingLabel.setVisible(false);
	}
	
	/**
	 * Overrides button creation method adding the default behavior for buttons and, when enabled, a button
	 * opening an xml build phase model.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Captured so the inner listener can close this dialog.
		final UVMTestSelectionDialog elementDialog=this;
		if(isSaveLoadBuildPhaseModel){
			Button openButton = createButton(parent, IDialogConstants.OPEN_ID,IDialogConstants.OPEN_LABEL, true);
			openButton.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e){
					FileDialog dialog = new FileDialog(getShell());
					dialog.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());					
									
					String path = dialog.open();
					// Cancelling the file dialog returns null, so this dialog stays open.
					if (path == null || path.length() == 0) 
						return;
					// This dialog is closed before the chosen file is parsed for the last selected
					// project.
					elementDialog.close();
					XVMBuildPhaseXMLParser.INSTANCE.parse(new File(path), DVTPlugin.getSelectionManager().getLastSelectedProject());					
				}
			});
		}
		// The parent's buttons are added after Open, so Open comes first in the bar.
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected UVMTestSelectionFilteredList createFilteredList(Composite parent) {
		// Each selection of a row with a non-empty element name first saves the widgets into the
		// previous row, and then refills them for the new row. Rows without a HistoryItem or
		// without a name are ignored entirely, so nothing is saved and the remembered row does not
		// change.
		filteredList = super.createFilteredList(parent);
		
		filteredList.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object source = e.item;
				
				if (!(source instanceof TableItem)) {
					return;
				}
				
				Object data = ((TableItem)source).getData();
				
				if (!(data instanceof HistoryItem)) {
					return;
				}
				
				HistoryItem historyItem = (HistoryItem) data;
				String elementName = historyItem.getElementName();
				if (elementName == null || elementName.isEmpty()) {
					return;
				}
				
				// The order matters: saving after reassigning lastHistoryItemSelected would store
				// the old row's values under the new row.
				saveLastHistoryItemState();
				lastHistoryItemSelected = historyItem;
				
				// A row without an elaboration model is restored from the map, or from defaults if
				// it has never been left. getOrDefault does not insert into the map; the entry
				// appears only when the row is later saved.
				if(!historyItem.hasUVMElabModel()){
					infoLabel.setVisible(false);
					infoImageLabel.setVisible(false);
					
					TestSelectionState testSelectionState = historyItemToTestSelectionState.getOrDefault(historyItem, new TestSelectionState());
					
					// Build defaults apply only on the first visit to the row named like the
					// build's test. Example: with the test name "t1", the first selection of "t1"
					// takes the verbosity and seed from the build; once the row is left, its saved
					// values win.
					if (elementName.equals(buildSpecifiedUvmTestName)
							&& !historyItemToTestSelectionState.containsKey(historyItem)) {
						testSelectionState.verbString = buildSpecifiedUvmVerbosity;
						testSelectionState.seedText = buildSpecifiedSeed;
					}
					
					verb.setText(testSelectionState.verbString);
					seedText.setText(testSelectionState.seedText);
					argsEditor.setArgs(testSelectionState.additionalArgs);
					builtinDPI.setSelection(testSelectionState.isBuiltinValue);
					performElab.setSelection(testSelectionState.isPerformElabValue);
					// Enablement follows the restored checkbox, because setSelection does not fire
					// the checkbox listener.
					Utils.setEnabledRecursive(runtimeOpts, testSelectionState.isPerformElabValue);
					
					
					return;
				}
				
				// A row with an elaboration model takes its values from the starter's runtime
				// settings; the checkbox and the enablement are left as they are.
				IXUVMElaborationStarter xUVMElaborationManager = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
				if (xUVMElaborationManager == null) {
					DVTLogger.INSTANCE.logError("Unable to locate UVM Elaboration Starter!");
					return;
				}
				
				UVMRuntimeSettings runtimeSettings = xUVMElaborationManager.getRuntimeSettings(historyItem.getProject(), elementName);

                // With no settings, the widgets are reset to the defaults, but the checkbox is not
                // changed.
                if(runtimeSettings==null){
                	if (performElab.getSelection()) {
                		infoLabel.setVisible(false);
    					infoImageLabel.setVisible(false);                		
                	}
                	
                	verb.setText("UVM_MEDIUM");
    				seedText.setText("1");
    				argsEditor.setArgs("");
    				builtinDPI.setSelection(true);
    				
    				return;
                }
                
                if (!performElab.getSelection()) {
                	infoLabel.setVisible(true);
                	infoImageLabel.setVisible(true);
                }
				
				// Missing values fall back to "UVM_MEDIUM", "1" and an empty argument string.
				verb.setText(runtimeSettings.getVerbosity()!=null?runtimeSettings.getVerbosity():"UVM_MEDIUM");
				seedText.setText(runtimeSettings.getSeed()!=null?runtimeSettings.getSeed():"1");
				argsEditor.setArgs(runtimeSettings.getAddArguments()!=null?runtimeSettings.getAddArguments():"");
				builtinDPI.setSelection(runtimeSettings.isUseBuiltinDPIC());
			}
		});
		
		return filteredList;
	}
	
	/**
	 * Valid after OK; these values are captured in okPressed.
	 */
	public boolean isPerformElab() {
		return isPerformElabValue;
	}
	
	public String getVerbosity() {
		return verbString;
	}

	public String getSeed() {
		return seedString;
	}

	public boolean isBUiltinDPIC() {
		return isBuiltinValue;
	}

	public String getAdditionalArgs() {
		return argsString;
	}
	
	/**
	 * Schedules the arguments job only when all of these hold: the selected row is the build's
	 * test, the row has a saved state or the checkbox is checked, the saved arguments are empty,
	 * and the job is not running. From the checkbox listener the box is always checked, so the
	 * second test never returns there.
	 */
	protected void computeBuildConfigArgs() {
		if (lastHistoryItemSelected == null
				|| buildSpecifiedUvmTestName == null
				|| !buildSpecifiedUvmTestName.equals(lastHistoryItemSelected.getElementName())) {
			return;
		}
		
		TestSelectionState state = historyItemToTestSelectionState.get(lastHistoryItemSelected);
		if (state == null && performElab.getSelection() == false) {
			return;
		}
		
		if (state != null && !state.additionalArgs.isEmpty()) {
			return;
		}
		
		// A request made while the job is running is dropped, and the parsing labels are shown
		// only when a run is actually scheduled.
		if (fComputeAdditionalArgs.getState() != Job.RUNNING) {
			parsingLabel.setVisible(true);
			parsingImageLabel.setVisible(true);
			fComputeAdditionalArgs.schedule();
		}
	}
	
	/**
	 * Copies all five widget values into the row's entry, reusing an existing entry or creating
	 * one. It runs before switching rows and after the job fills the arguments.
	 */
	protected void saveLastHistoryItemState() {
		if (lastHistoryItemSelected == null) {
			return;
		}
		
		
		TestSelectionState testSelectionState = historyItemToTestSelectionState.getOrDefault(lastHistoryItemSelected, new TestSelectionState());
		testSelectionState.additionalArgs = argsEditor.getArgs();
		testSelectionState.isBuiltinValue = builtinDPI.getSelection();
		testSelectionState.isPerformElabValue = performElab.getSelection();
		testSelectionState.seedText = seedText.getText();
		testSelectionState.verbString = verb.getText();
		
		historyItemToTestSelectionState.put(lastHistoryItemSelected, testSelectionState);
	}
	
	@Override
	protected void okPressed() {
		// The values are read before super.okPressed, which closes the dialog and disposes the
		// widgets.
		argsString = argsEditor.getArgs();
	 	verbString = verb.getText();
	 	seedString = seedText.getText();
	 	isBuiltinValue = builtinDPI.getSelection();
	 	isPerformElabValue = performElab.getSelection();
		
		super.okPressed();
	}
	

	@Override
	protected void handleDefaultSelected() {
		/** 
		 * Override the default behavior, which would start on 'return' key being pressed while 
		 * the list has the focus. Any selection should occur only upon "ok" button being pressed.
		 */
	}

	/**
	 * Hides the {@link #loadingLabel} and selects the first element of the list.
	 * @see #infoLabel   is used to display messages about loading snapshot.
	 * @see #loadingLabel   is used to display messages about computing xvm factory.
	 */
	public void updateLabelInfo() {
		// Acts only when the loading label was created. The label is hidden through syncExec, so
		// this works from any thread. new int[1] is {0}, so the first row is selected.
		if (loadingLabel != null && loadingImageLabel != null ) {
			Display.getDefault().syncExec(() -> {
				loadingLabel.setVisible(false);
				loadingImageLabel.setVisible(false);
			});
			int[] selection = new int[1];
			filteredList.setSelection(selection);
		}
	}
	
	@Override
	public boolean close() {
		// Clears the per-row state so that a reopened dialog starts without stale values.
		lastHistoryItemSelected = null;
		historyItemToTestSelectionState.clear();
        return super.close();
	}
	
	public void setBuildSeed(String seed) {
		this.buildSpecifiedSeed = seed;
	}
	
	public void setUvmVerbosity(String uvmVerbosity) {
		this.buildSpecifiedUvmVerbosity = uvmVerbosity;
	}
	
	/**
	 * This name decides which row receives the build's verbosity and seed and the parsed build
	 * arguments; null turns off both.
	 */
	public void setUvmTestName(String uvmTestName) {
		this.buildSpecifiedUvmTestName = uvmTestName;
	}
}
