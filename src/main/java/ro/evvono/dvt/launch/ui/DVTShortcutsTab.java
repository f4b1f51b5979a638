/*
 * Builds the "Shortcuts" tab of a launch configuration dialog, where a configuration can get a
 * toolbar button and a key binding. The button uses either a chosen image file or a generated
 * one-character icon on a colored background. createControl lays out the widgets and wires
 * listeners that keep enabled states in step and call isValid and updateLaunchConfigurationDialog
 * after each edit. initializeFrom copies the stored attributes into the widgets and fields, and
 * performApply writes them back only when some value differs from the stored one. The fields
 * fIconPath, fIconLetter and fIconBgColor mirror their text widgets and are read by validation,
 * painting and saving; createControl must run first, and initializeFrom and setDefaults return
 * early until it has.
 */
package ro.evvono.dvt.launch.ui;

import java.io.File;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.keys.KeySequenceText;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.dynamicactions.launchconfigs.DynamicLaunchConfigToolbar;
import ro.evvono.dvt.dynamicactions.launchconfigs.DynamicLaunchConfigUtils;
import ro.evvono.dvt.dynamicactions.launchconfigs.IconGenerator;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The configuration that listeners and validation consult through getCurrentLaunchConfiguration is
 * the one recorded by setCurrentLaunchConfiguration in initializeFrom.
 */
public class DVTShortcutsTab extends DVTBaseLaunchConfigurationTab {

	// Text fields
	private Text fShortcutBinding;
	private Text fIconPathText;
	
	// Checkboxes
	private Button fCreateAccelerator;
	private Button fAddShortcutOnToolbar;
	
	// Push Buttons
	private Button fBrowseForIconLocationButton;
	
	// Required storage fields
	private String fIconPath = "";
	/**
	 * These defaults are the same fallbacks used when reading and writing the SHORTCUT_ICON_LETTER
	 * and SHORTCUT_ICON_BGCOLOR attributes, so a fresh tab and a configuration without them show
	 * the same icon.
	 */
	private String fIconLetter = "1";
	private String fIconBgColor = "ffffff";
	/**
	 * Index 0 is the "Select icon:" image-file choice and index 1 is the "Generate icon:" choice;
	 * listeners, isValid and performApply index both directly, so both must exist before any of
	 * them run.
	 */
	private Button[] fRadioButtons;
	private Text fIconLetterText;
	private Canvas fCanvas;
	/**
	 * Holds the last preview built by the canvas paint listener, so that it can be disposed before
	 * the next one replaces it.
	 */
	private Image fPreviewImage;
	private Text fBackColorText;
	private Group fGenerateIconGroup;
	private Label fIconLetterLb;
	private Button fColorPickButton;
	private Label fToolbarOrderLb;
	private Text fToolbarOrder;
	/**
	 * Checked copy of the position text: its modify listener stores "0" for anything
	 * Integer.parseInt rejects, so "ab" becomes "0" while "12" stays "12".
	 */
	private String fToolbarOrderStr;
	
	/**
	 * Disposes the two text widgets before the base disposal, then asks the shared
	 * DynamicLaunchConfigToolbar instance to refresh.
	 */
	@Override
	public void dispose() {
		if (fShortcutBinding != null) {
			fShortcutBinding.dispose();
		}
		if (fIconPathText != null) {
			fIconPathText.dispose();
		}
		
		super.dispose();
		DynamicLaunchConfigToolbar.INSTANCE.refresh();
	}
	
	/**
	 * Writes nothing unless isValid accepts the widgets and the working copy is writable. The long
	 * condition compares each widget value with the stored attribute, and any single difference
	 * rewrites all seven shortcut attributes together.
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// For example, switching an existing entry from a file icon to a generated one trips the
		// clause that checks for a non-empty stored path, so the save clears SHORTCUT_ICON_PATH
		// even when the letter and color are unchanged.
		if (isValid(configuration) && !configuration.isReadOnly()) {
			try {
				ILaunchConfiguration currentConfig = getCurrentLaunchConfiguration();
				/** 
				 * Check the values that need to be saved
				 * and save only if needed.
				 */
				if ((fAddShortcutOnToolbar.getSelection() && 
						fRadioButtons[0].getSelection() && 
								(! currentConfig.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_PATH", "")
										.equals(fIconPathText.getText().trim())))  ||
					(fAddShortcutOnToolbar.getSelection() && 
							fRadioButtons[1].getSelection() && 
							(! configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_BGCOLOR", "ffffff")
									.equals(fBackColorText.getText().trim()))) ||
					(fAddShortcutOnToolbar.getSelection() && 
							fRadioButtons[1].getSelection() && 
								(! configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_LETTER", "1")
										.equals(fIconLetterText.getText().trim()))) || 
					(fAddShortcutOnToolbar.getSelection() && 
							fRadioButtons[1].getSelection() &&
								(! configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_TOOLBAR_ORDER", "0")
										.equals(fToolbarOrder.getText())))||
					(fAddShortcutOnToolbar.getSelection() && 
							fRadioButtons[1].getSelection() &&
								(! currentConfig.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_PATH", "").isEmpty())) ||
					(fCreateAccelerator.getSelection() && 
					(! currentConfig.getAttribute("ro.evvono.dvt.launch.SHORTCUT_BINDING", "")
							.equals(fShortcutBinding.getText().trim()))) || 
					(currentConfig.getAttribute("ro.evvono.dvt.launch.CREATE_SHORTCUT", false) != fAddShortcutOnToolbar.getSelection()) || 
					(currentConfig.getAttribute("ro.evvono.dvt.launch.CREATE_ACCELERATOR", false) != fCreateAccelerator.getSelection()) ) {
					// The path is stored only in file mode and is written as "" otherwise;
					// initializeFrom relies on that, treating an empty stored path as the
					// generated mode.
					configuration.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_PATH", (fRadioButtons[0].getSelection() ? fIconPathText.getText().trim() : ""));
					// In file mode the color and letter are written as the defaults "ffffff" and
					// "1", the same values initializeFrom falls back to when reading them.
					configuration.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_BGCOLOR", (fRadioButtons[1].getSelection() ? fIconBgColor : "ffffff"));
					configuration.setAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_LETTER", (fRadioButtons[1].getSelection() ? fIconLetter : "1"));
					configuration.setAttribute("ro.evvono.dvt.launch.SHORTCUT_TOOLBAR_ORDER", fToolbarOrder.getText());
					// The binding text is saved even when the accelerator box is unchecked, and
					// initializeFrom puts it back into the field in either case.
					configuration.setAttribute("ro.evvono.dvt.launch.SHORTCUT_BINDING", fShortcutBinding.getText().trim());
					configuration.setAttribute("ro.evvono.dvt.launch.CREATE_SHORTCUT", fAddShortcutOnToolbar.getSelection());
					configuration.setAttribute("ro.evvono.dvt.launch.CREATE_ACCELERATOR", fCreateAccelerator.getSelection());
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns at once if createControl has not built the widgets yet. Otherwise it enables every
	 * control unless the configuration is read-only and loads the icon attributes into fields and
	 * text widgets. For writable configurations it then narrows the enabled states to match the
	 * stored CREATE_SHORTCUT and CREATE_ACCELERATOR flags.
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		if (fShortcutBinding == null || fIconPathText == null) {
			return;
		}
		fAddShortcutOnToolbar.setEnabled(! configuration.isReadOnly());
		fRadioButtons[0].setEnabled(! configuration.isReadOnly());
		fIconPathText.setEnabled(! configuration.isReadOnly());
		fBrowseForIconLocationButton.setEnabled(! configuration.isReadOnly());
		fRadioButtons[1].setEnabled(! configuration.isReadOnly());
		fIconLetterLb.setEnabled(! configuration.isReadOnly());
		fIconLetterText.setEnabled(! configuration.isReadOnly());
		fCanvas.setEnabled(! configuration.isReadOnly());
		fToolbarOrderLb.setEnabled(! configuration.isReadOnly());
		fToolbarOrder.setEnabled(! configuration.isReadOnly());
		fColorPickButton.setEnabled(! configuration.isReadOnly());
		fBackColorText.setEnabled(! configuration.isReadOnly());
		fCreateAccelerator.setEnabled(! configuration.isReadOnly());
		fShortcutBinding.setEnabled(! configuration.isReadOnly());
		
		// Refreshes the shared toolbar before the configuration is recorded as current for the
		// listeners.
		DynamicLaunchConfigToolbar.INSTANCE.refresh();
		setCurrentLaunchConfiguration(configuration);
		try {
			fIconPath = configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_PATH", "");
			fIconLetter = configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_LETTER", "1");
			fIconBgColor = configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_ICON_BGCOLOR", "ffffff");
			fToolbarOrderStr = configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_TOOLBAR_ORDER", "0");
			
			// A stored order that is not an integer, such as "x", is shown as 0, and "007" is
			// shown as "7" after the round trip through parseInt.
			int order = 0;
			try {
				order = Integer.parseInt(fToolbarOrderStr);
			} catch (Exception ex) {
				order = 0;
			}
			
			// Setting text on these widgets fires their modify listeners, which copy the values
			// back into the fields, redraw the preview and rerun isValid.
			fIconPathText.setText(fIconPath);
			fIconLetterText.setText(fIconLetter);
			fBackColorText.setText(fIconBgColor);
			fToolbarOrder.setText(String.valueOf(order));
			
			// For read-only configurations every control was already disabled above, and the
			// checkbox and radio selections are left untouched.
			if (configuration.isReadOnly()) {
				return;
			}
			
			if (configuration.getAttribute("ro.evvono.dvt.launch.CREATE_SHORTCUT", false)) {
				fAddShortcutOnToolbar.setSelection(true);
				fRadioButtons[0].setEnabled(true);
				fRadioButtons[1].setEnabled(true);
				
				// Both radios are cleared before one is set, because selecting an SWT radio button
				// from code does not deselect its siblings.
				fRadioButtons[0].setSelection(false);
				fRadioButtons[1].setSelection(false);
				
				
				// A non-empty stored path selects file mode and an empty one selects generated
				// mode, which mirrors how performApply encodes the choice.
				if (! fIconPath.isEmpty()) {
					fRadioButtons[0].setSelection(true);
					fIconPathText.setEnabled(true);
					fBrowseForIconLocationButton.setEnabled(true);
					
					// disable all the rest
					fIconLetterLb.setEnabled(false);
					fIconLetterText.setEnabled(false);
					fColorPickButton.setEnabled(false);
					fBackColorText.setEnabled(false);
					fToolbarOrderLb.setEnabled(false);
					fToolbarOrder.setEnabled(false);
				} else {
					fRadioButtons[1].setSelection(true);
					fIconPathText.setEnabled(false);
					fBrowseForIconLocationButton.setEnabled(false);
					
					fIconLetterLb.setEnabled(true);
					fIconLetterText.setEnabled(true);
					fColorPickButton.setEnabled(true);
					fBackColorText.setEnabled(true);
					fToolbarOrderLb.setEnabled(true);
					fToolbarOrder.setEnabled(true);
				}
			} else {
				fAddShortcutOnToolbar.setSelection(false);
				fIconPathText.setEnabled(false);
				fBrowseForIconLocationButton.setEnabled(false);
				
				fIconLetterLb.setEnabled(false);
				fIconLetterText.setEnabled(false);
				fColorPickButton.setEnabled(false);
				fBackColorText.setEnabled(false);
				fToolbarOrderLb.setEnabled(false);
				fToolbarOrder.setEnabled(false);
				
				fRadioButtons[0].setEnabled(false);
				fRadioButtons[1].setEnabled(false);
				fIconPathText.setText(fIconPath);
			}

			// The stored binding is restored in both branches, so checking the box later shows the
			// last saved keys.
			if (configuration.getAttribute("ro.evvono.dvt.launch.CREATE_ACCELERATOR", false)) {
				fCreateAccelerator.setSelection(true);
				fShortcutBinding.setEnabled(true);
				fShortcutBinding.setText(configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_BINDING", ""));
			} else {
				fCreateAccelerator.setSelection(false);
				fShortcutBinding.setEnabled(false);
				fShortcutBinding.setText(configuration.getAttribute("ro.evvono.dvt.launch.SHORTCUT_BINDING", ""));
			}
			
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * The grid has three columns. The checkbox rows span all three, and each radio button takes
	 * one column with its controls in the other two.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		Dialog.applyDialogFont(composite);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);

		createMainCompositeContents(composite);
				
		setControl(composite);
	}
	
	/**
	 * Creates the widgets specific to this tab.
	 * 
	 * @param parent
	 *            composite that this tab will draw it's controls into.
	 */
	private void createMainCompositeContents(Composite parent) {
		// Create Shortcut
		fAddShortcutOnToolbar = new Button(parent, SWT.CHECK);
		fAddShortcutOnToolbar.setText("Add toolbar button");
		fAddShortcutOnToolbar.setSelection(false);
		
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(3, 1).applyTo(fAddShortcutOnToolbar);
		// When the toolbar box is on, the controls that are enabled follow the selected radio, so
		// the file-path controls and the generator controls are never both enabled.
		fAddShortcutOnToolbar.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A read-only current configuration counts as unchecked, which keeps every icon
				// control disabled.
				boolean selected = fAddShortcutOnToolbar.getSelection() && !getCurrentLaunchConfiguration().isReadOnly();
				
				if (! selected) {
					// disable all icon related settings
					fRadioButtons[0].setEnabled(selected);
					
					fIconPathText.setEnabled(selected);
					fBrowseForIconLocationButton.setEnabled(selected);
					
					fRadioButtons[1].setEnabled(selected);
					fIconLetterLb.setEnabled(selected);
					fIconLetterText.setEnabled(selected);
					fCanvas.setEnabled(selected);
					fColorPickButton.setEnabled(selected);
					fBackColorText.setEnabled(selected);
					fToolbarOrderLb.setEnabled(selected);
					fToolbarOrder.setEnabled(selected);
				} else {
					fRadioButtons[0].setEnabled(true);
					fRadioButtons[1].setEnabled(true);
					
					boolean b1 = fRadioButtons[0].getSelection();
					
					fIconPathText.setEnabled(b1);
					fBrowseForIconLocationButton.setEnabled(b1);
					
					fIconLetterLb.setEnabled(!b1);
					fIconLetterText.setEnabled(!b1);
					fCanvas.setEnabled(!b1);
					fColorPickButton.setEnabled(!b1);
					fBackColorText.setEnabled(!b1);
					fToolbarOrderLb.setEnabled(!b1);
					fToolbarOrder.setEnabled(!b1);
				}
				
				// isValid is called here only to set or clear the tab's error message before the
				// dialog refreshes its buttons and message area.
				isValid(getCurrentLaunchConfiguration());
				updateLaunchConfigurationDialog();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// Create Icon buttons
		
		fRadioButtons = new Button[2];
		
		fRadioButtons[0] = new Button(parent, SWT.RADIO);
		// File mode is the initial choice until initializeFrom applies the stored state.
		fRadioButtons[0].setSelection(true);
		
		fRadioButtons[0].setText("Select icon:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fRadioButtons[0]);
		fRadioButtons[0].addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				fIconPathText.setEnabled(true);
				fBrowseForIconLocationButton.setEnabled(true);
				
				fIconLetterLb.setEnabled(false);
				fIconLetterText.setEnabled(false);
				fColorPickButton.setEnabled(false);
				fBackColorText.setEnabled(false);
				fToolbarOrderLb.setEnabled(false);
				fToolbarOrder.setEnabled(false);
				
				isValid(getCurrentLaunchConfiguration());
				updateLaunchConfigurationDialog();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		fIconPathText = new Text(parent, SWT.BORDER);
		fIconPathText.setEnabled(false);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(fIconPathText);
		fIconPathText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Keeps fIconPath in step with the text, because isValid checks the field rather
				// than the widget.
				fIconPath = fIconPathText.getText();
				
				isValid(getCurrentLaunchConfiguration());
				updateLaunchConfigurationDialog();				
			}
		});
		
		fBrowseForIconLocationButton = new Button(parent, SWT.PUSH);
		fBrowseForIconLocationButton.setText("Browse...");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fBrowseForIconLocationButton);
		fBrowseForIconLocationButton.setEnabled(false);
		fBrowseForIconLocationButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog opens in the directory remembered by DVTFileUtils, and a chosen file
				// updates that directory for the next browse.
				String filterPath = DVTFileUtils.getInstance().getLastDirectory();

				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterPath(filterPath);
				fileDialog.setFilterExtensions(FILTER_EXTS);

				String selectedFile = fileDialog.open();
				fileDialog.setText(filterPath);

				// open returns null when the dialog is cancelled, and then the path and validation
				// stay as they were.
				if (selectedFile != null) {
					fIconPathText.setText(selectedFile);
					fIconPath = fIconPathText.getText();
					DVTFileUtils.getInstance().setLastDirectory(selectedFile);					
					
					isValid(getCurrentLaunchConfiguration());
					updateLaunchConfigurationDialog();				
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		fRadioButtons[1] = new Button(parent, SWT.RADIO);
		
		fRadioButtons[1].setText("Generate icon:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(fRadioButtons[1]);
		fRadioButtons[1].addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				fIconPathText.setEnabled(false);
				fBrowseForIconLocationButton.setEnabled(false);
				
				fIconLetterLb.setEnabled(true);
				fIconLetterText.setEnabled(true);
				fColorPickButton.setEnabled(true);
				fBackColorText.setEnabled(true);
				fToolbarOrderLb.setEnabled(true);
				fToolbarOrder.setEnabled(true);
				
				isValid(getCurrentLaunchConfiguration());
				updateLaunchConfigurationDialog();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// The generator group spans the two columns to the right of the "Generate icon:" radio and
		// holds its own three-column grid.
		fGenerateIconGroup = new Group(parent, SWT.NONE);
		
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(fGenerateIconGroup);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fGenerateIconGroup);
		
		fIconLetterLb = new Label(fGenerateIconGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fIconLetterLb);
		fIconLetterLb.setText("Label:");
		
		fIconLetterText = new Text(fGenerateIconGroup, SWT.BORDER);
		fIconLetterText.setText(fIconLetter);
		// The label is limited to one character; the modify listener substitutes "1" when the
		// field is emptied, so the preview always has a character to draw.
		fIconLetterText.setTextLimit(1);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(50, SWT.DEFAULT).applyTo(fIconLetterText);
		fIconLetterText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				fIconLetter = fIconLetterText.getText();
				if (fIconLetter.isEmpty()) {
					fIconLetter = "1";
				}
				fCanvas.redraw();
				
				isValid(getCurrentLaunchConfiguration());
				updateLaunchConfigurationDialog();
			}
		});
		
		fCanvas = new Canvas(fGenerateIconGroup, SWT.NONE);
		// The preview canvas spans the three rows of label, color and position, with a 64 by 64
		// minimum size and a 16-pixel left indent.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).span(1, 3).indent(16, 0).minSize(64, 64).applyTo(fCanvas);
		fCanvas.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				try {	
					String character = "1";
					// Only the first character is drawn; an empty letter falls back to "1".
					if (fIconLetter.length() >= 1) {
						character = Character.toString(fIconLetter.charAt(0));
					}
					// Each repaint builds a new preview from the current letter and color, and
					// disposes the previous image first so that only one preview image is held at
					// a time.
					if (fPreviewImage != null) {
						fPreviewImage.dispose();
					}
					fPreviewImage = IconGenerator.generatePreview(character, fIconBgColor);
					e.gc.drawImage(fPreviewImage, 0, 0);
				} catch (Exception ex) {
					
				}
			}
		});
		
		fColorPickButton = new Button(fGenerateIconGroup, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fColorPickButton);
		fColorPickButton.setText("Color...");
		fColorPickButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog cd = new ColorDialog(getShell());
		        RGB colorRGB = cd.open();
		        
		        if (colorRGB == null) {
		            return;
		        }
		        // Setting the hex text fires its modify listener, which copies the value into
		        // fIconBgColor, redraws and revalidates.
		        fBackColorText.setText(IconGenerator.rgbToString(colorRGB));
		        fCanvas.redraw();	
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		fBackColorText = new Text(fGenerateIconGroup, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(50, SWT.DEFAULT).applyTo(fBackColorText);
		fBackColorText.setText(fIconBgColor);
		// Six characters fit an RRGGBB hex string such as the default ffffff.
		fBackColorText.setTextLimit(6);
		fBackColorText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				fIconBgColor = fBackColorText.getText();
				fCanvas.redraw();
				
				isValid(getCurrentLaunchConfiguration());
				updateLaunchConfigurationDialog();
			}
		});
		
		fToolbarOrderLb = new Label(fGenerateIconGroup, SWT.NONE);;
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(fToolbarOrderLb);
		fToolbarOrderLb.setText("Position #:");
		
		fToolbarOrder = new Text(fGenerateIconGroup, SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(50, SWT.DEFAULT).applyTo(fToolbarOrder);
		fToolbarOrder.setText("0");
		// Three characters allow positions from 0 up to 999.
		fToolbarOrder.setTextLimit(3);
		fToolbarOrder.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				String tmp = fToolbarOrder.getText();
				try {
					Integer.parseInt(tmp);
				} catch (Exception ex) {
					tmp = "0";
				}
				fToolbarOrderStr = tmp;
				updateLaunchConfigurationDialog();
			}
		});
		
		// Create Accelerator
		fCreateAccelerator = new Button(parent, SWT.CHECK);
		fCreateAccelerator.setText("Add shortcut:");
		fCreateAccelerator.setSelection(false);
		
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).span(1, 1).applyTo(fCreateAccelerator);
		fCreateAccelerator.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Flips the binding field's enabled state instead of reading the checkbox. This
				// keeps the two in step because createControl and initializeFrom set them to
				// matching states.
				fShortcutBinding.setEnabled(! fShortcutBinding.isEnabled());
				
				isValid(getCurrentLaunchConfiguration());
				updateLaunchConfigurationDialog();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// Binding field
		fShortcutBinding = new Text(parent, SWT.BORDER);
		fShortcutBinding.setEnabled(false);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(fShortcutBinding);
		fShortcutBinding.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				isValid(getCurrentLaunchConfiguration());
				updateLaunchConfigurationDialog();
			}
			
		});
		
		// KeySequenceText takes over the field's key handling so that pressed keys are shown as a
		// key sequence, with at most four keystrokes accepted.
		KeySequenceText keySequenceText = new KeySequenceText(fShortcutBinding);
		keySequenceText.setKeyStrokeLimit(4);
	}

	/**
	 * Resets only the widgets and never the working copy: it clears the binding, unchecks both
	 * features and prefills the icon path with the project location from DynamicLaunchConfigUtils.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		if (fShortcutBinding == null || fIconPathText == null) {
			return;
		}
		fShortcutBinding.setText("");
		fIconPathText.setText(DynamicLaunchConfigUtils.getProjectLocation(configuration));
		fAddShortcutOnToolbar.setSelection(false);
		fCreateAccelerator.setSelection(false);
	}

	@Override
	public String getName() {
		return "Shortcuts";
	}

	/**
	 * Clears earlier messages, then accepts when neither feature is checked. Otherwise it checks
	 * the accelerator before the icon file, stops at the first problem and leaves that problem's
	 * text as the tab's error message.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		setErrorMessage(null);
		setMessage(null);
		
		if (!fAddShortcutOnToolbar.getSelection() && !fCreateAccelerator.getSelection()) {
			return true;
		}
		
		if (fShortcutBinding == null || fIconPathText == null) { // not init yet 
			return false;
		}
		
		// check accelerator
		if (fCreateAccelerator.getSelection() && fShortcutBinding.getText().isEmpty()) {
			setErrorMessage("Key binding must not be empty!"); //$NON-NLS-1$
			return false;
		}
		
		if (fCreateAccelerator.getSelection()) {
			String bindingText = fShortcutBinding.getText();
			
			if (!DynamicLaunchConfigUtils.validateAccelerator(bindingText)) {
				setErrorMessage("Invalid key binding!"); //$NON-NLS-1$
				return false;
			}

			// Any existing binding for the same keys counts as a conflict unless its command
			// resolves to this configuration's name with underscores turned into spaces. For
			// example, a configuration named "run_all" matches a command resolved to "run all".
			List<Binding> currentBindings = DynamicLaunchConfigUtils.getBindingsForAccelerator(bindingText);
			if (currentBindings != null && !currentBindings.isEmpty()) {
				for (Binding currentBinding : currentBindings) {
					ParameterizedCommand command = currentBinding.getParameterizedCommand(); 
					// Bindings without a command cannot conflict with a launch command and are
					// skipped.
					if (command == null) {
						continue;
					}
					
					String commandId = DynamicLaunchConfigUtils.getLaunchConfigurationNameFromCommandId(command.getId());
					
					if (!commandId.equals(getCurrentLaunchConfiguration().getName().replaceAll("_", " "))) {
						String errorMessage = "Go to Preferences > General > Keys to unbind."; //$NON-NLS-1$
						
						// The message names both the command and the scheme when they are known.
						// It uses the scheme alone if the command name is undefined, and a generic
						// message when no scheme is found.
						String schemeName = DynamicLaunchConfigUtils.getSchemeForBinding(currentBinding);
						if (schemeName == null) {
							errorMessage = new StringBuilder("This key binding is already in use!")
									.append(System.lineSeparator()).append(errorMessage).toString();
						} else {
							try {
								errorMessage = new StringBuilder("This key binding is already in use for the '")
										.append(command.getName()).append("' command in ").append(schemeName)
										.append(" scheme!")
										.append(System.lineSeparator()).append(errorMessage).toString();
							} catch (NotDefinedException e) {
								errorMessage = new StringBuilder("This key binding is already in use in ")
										.append(schemeName).append(" scheme!")
										.append(System.lineSeparator()).append(errorMessage).toString();
								DVTLogger.INSTANCE.logError(e);
							}
						}
						
						setErrorMessage(errorMessage);
						
						return false;
					}
				}
			}
		}
		
		// check icon file
		if (fAddShortcutOnToolbar.getSelection() && 
				fRadioButtons[0].getSelection() && 
				fRadioButtons[0].isEnabled()) {
			// These checks run only in file mode while its radio is enabled, so the generated mode
			// and read-only configurations skip them.
			if (fIconPath.isEmpty()) {
				setErrorMessage("Icon path must not be empty!");
				return false;
			}
			
			// A relative path is resolved against the folder holding the launch configuration
			// file; null means it could not be anchored anywhere.
			String absoluteIconPath = getFullPathOfIcon(fIconPath, launchConfig);
			
			if (absoluteIconPath == null) {
				setErrorMessage("Icon path can't be resolved!");
				return false;
			}
			
			File iconFile = new File(absoluteIconPath);
			// A missing file also fails canRead, so this one check covers both nonexistent and
			// unreadable paths.
			if (! iconFile.canRead()) {
				setErrorMessage("Icon file can't be read!");
				return false;
			}
			
			if (iconFile.isDirectory()) {
				setErrorMessage(
						"Icon path points to a directory!");
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.KEYBOARD_SHORTCUTS);
	}
	
	/**
	 * The final "*.*" entry lets the browse dialog show files of any type.
	 */
	private static final String[] FILTER_EXTS = 
		new String[] { "*.png", "*.jpg", "*.gif", "*.bmp", "*.ico", "*.*" };
	
	/**
	 * Converts the path to DVT environment-variable form and expands it again, and returns it
	 * directly when the result is absolute. A relative result such as "icons/a.png", with the
	 * configuration file in /ws/proj, becomes /ws/proj/icons/a.png. Null is returned when any link
	 * in that chain is missing, such as a configuration with no workspace file.
	 */
	public static String getFullPathOfIcon(String fIconPath,
			ILaunchConfiguration launchConfiguration) {
		String translatedIconPath = ResourceFilterUtils.expandDvtEnvVars(ResourceFilterUtils.toDvtEnvVars(fIconPath));
		if (new File(translatedIconPath).isAbsolute()) {
			return translatedIconPath;
		}
		
		if (launchConfiguration == null) {
			return null;
		}
		
		IFile launchFile = launchConfiguration.getFile();
		if (launchFile == null) {
			return null;
		}
		
		IContainer parentDirectory = launchFile.getParent();
		if (parentDirectory == null) {
			return null;
		}
		
		IPath parentDirectroyPath = parentDirectory.getLocation();
		if (parentDirectroyPath == null) {
			return null;
		}
		
		return parentDirectroyPath.append(translatedIconPath).toOSString();
	}
	
}
