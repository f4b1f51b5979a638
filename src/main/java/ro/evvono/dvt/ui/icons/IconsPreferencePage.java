package ro.evvono.dvt.ui.icons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.RestartRequiredDialog;
import ro.evvono.dvt.ui.icons.IconColorUtils.HSBInput;
import ro.evvono.dvt.ui.icons.IconColorUtils.PrimaryColor;
import ro.evvono.dvt.ui.icons.IconColorUtils.TransformType;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * This class handles the Preferences for Icon filters. 
 * 
 * It creates a tree containing all DVT icons and allows the user 
 * to apply filters to them in order to obtain different colors. 
 * 
 * You can choose between several predefined Filters from a combo box or 
 * define custom ones in a separate dialog when the Edit button is pressed. 
 * 
 * All user defined filters are stored in the plugin preference store and 
 * are automatically restored the next time DVT is loaded. 
 *
 */
public class IconsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/* List of all icons that will be displayed as a preview when the user
	 * edits a filter. The first icon is replaced by the icon selected in the tree, if any. 
	 */
	private static final List<ImageDescriptor> PREVIEW_IMAGES = Arrays.asList(
			DVTImages.OUTLINE_FIELD,
			DVTImages.OUTLINE_PACKAGE,
			DVTImages.OUTLINE_METHOD,
			DVTImages.OUTLINE_COVERGROUP,
			DVTImages.OUTLINE_SEQUENCE,
			DVTImages.ASSUME,
			DVTImages.OUTLINE_MODULE_INSTANCE,
			DVTImages.OUTLINE_CONDITION,
			DVTImages.OUTLINE_UNIT_EXTEND,
			DVTImages.OUTLINE_LIBRARY,
			DVTImages.TRACE_WHY_PORT_CONNECTION);

	/* Preset filters that allow coloring */
	private static final String[] PRESET_FILTERS = new String[] {
		"Red", "Yellow", "Green", "Cyan", "Blue", "Magenta"
	};
	/* The preset filters set */
	private final static Set<String> PRESET_FILTERS_SET = new HashSet<String>(Arrays.asList(PRESET_FILTERS));
	/* The default 'no filter' filter name */
	private static final String DEFAULT_NO_FILTER_NAME = "Default";
	
	/* Default filter name */
	private static final String FILTER_DEFAULT_NAME = "Custom Color Filter";
	/* Label subtitle text */
	private static final String SUBTITLE_LABEL = "Color Filter";
	/* Edit button text */
	private static final String EDIT_BUTTON_TEXT = "Edit...";
	
	/**
	 * Returns all Image Descriptor that this Preference Page applies a filter to. 
	 * 
	 * @return A Set containing all Image Descriptors that have an applicable filter. 
	 */
	private static Set<ImageDescriptor> allAffectedDescriptors = null;
	/**
	 * Builds the set lazily on first call and caches it in a static field. The LinkedHashSet keeps
	 * first-seen order and holds a descriptor only once, even though many descriptors (Argument,
	 * Field, Library and others) appear in more than one language map.
	 */
	public static Set<ImageDescriptor> getAllAffectedDescriptors() {
		if (allAffectedDescriptors == null) {
			allAffectedDescriptors = new LinkedHashSet<ImageDescriptor>();
			allAffectedDescriptors.addAll(SVNameToIcon.values());
			allAffectedDescriptors.addAll(VHDLNameToIcon.values());
			allAffectedDescriptors.addAll(ENameToIcon.values());
		}
		return allAffectedDescriptors;
	}
	
	/*
	 * The Maps that relate the user visible names of the icons to their DVT ImageDescriptor.
	 * These are used to create the Tree and to get all relevant DVT Image Descriptors. 
	 */
	
	private static final Map<String, ImageDescriptor> SVNameToIcon = new LinkedHashMap<String, ImageDescriptor>() { 
		{
			put("Always", DVTImages.OUTLINE_ALWAYS);
			put("Argument",DVTImages.OUTLINE_ARGUMENT);
			put("Assert Concurrent", DVTImages.OUTLINE_ASSERT_CONCURRENT);
			put("Assert Immediate Deferred", DVTImages.OUTLINE_ASSERT_IMMEDIATE_DEFERRED);
			put("Assign", DVTImages.OUTLINE_ASSIGN);
			put("Assume Immediate Deferred", DVTImages.OUTLINE_ASSUME_IMMEDIATE_DEFERRED);
			put("Checker", DVTImages.OUTLINE_CHECKER);
			put("Checker Instance", DVTImages.OUTLINE_CHECKER_INSTANCE);
			put("Class",DVTImages.OUTLINE_CLASS);
			put("Class Instance", DVTImages.CLASS_INSTANCE);
			put("Class Interface", DVTImages.OUTLINE_INTERFACE_CLASS);
			put("Clocking Block", DVTImages.OUTLINE_CLOCKING);
			put("Configuration", DVTImages.OUTLINE_CONFIGURATION);
			put("Constant", DVTImages.OUTLINE_CONSTANT);
			put("Constraint", DVTImages.OUTLINE_CONSTRAINT);
			put("Constructor", DVTImages.OUTLINE_CONSTRUCTOR);
			put("Cover Concurrent", DVTImages.OUTLINE_COVER_CONCURRENT);
			put("Cover Cross", DVTImages.COVER_CROSS);
			put("Cover Group", DVTImages.OUTLINE_COVERGROUP);
			put("Cover Item", DVTImages.COVER_ITEM);
			put("Cover Immediate", DVTImages.OUTLINE_COVER_IMMEDIATE);
			put("Cover Immediate Deferred", DVTImages.OUTLINE_COVER_IMMEDIATE_DEFERRED);
			put("Cover Transition", DVTImages.COVER_TRANSITION);
			put("Enumeration name", DVTImages.OUTLINE_ENUM_ITEM);
			put("Event", DVTImages.OUTLINE_EVENT);
			put("Field",DVTImages.OUTLINE_FIELD);
			put("Function", DVTImages.OUTLINE_METHOD);
			put("Generate", DVTImages.OUTLINE_CONDITION);
			put("Interface", DVTImages.OUTLINE_INTERFACE);
			put("Interface instance",DVTImages.OUTLINE_INTERFACE_INSTANCE);
			put("Library", DVTImages.OUTLINE_LIBRARY);
			put("Local Parameter", DVTImages.OUTLINE_LOCAL_PARAM);
			put("Modport", DVTImages.OUTLINE_MODPORT);
			put("Module", DVTImages.OUTLINE_MODULE);
			put("Module instance", DVTImages.OUTLINE_MODULE_INSTANCE);
			put("Parameter", DVTImages.OUTLINE_PARAM);
			put("Package", DVTImages.OUTLINE_PACKAGE);
			put("Preproc - Define Match", DVTImages.DEFINE_INSTANCE);
			put("Preproc - Define", DVTImages.PREPROC_DEFINE);
			put("Preproc - Ifdef / Ifndef", DVTImages.PREPROC_IFDEF);
			put("Preproc - Undefine", DVTImages.PREPROC_UNDEF);
			put("Primitive", DVTImages.OUTLINE_PRIMITIVE);
			put("Primitive Instance", DVTImages.OUTLINE_PRIMITIVE_INSTANCE);
			put("Program", DVTImages.OUTLINE_PROGRAM);
			put("Program Instance", DVTImages.OUTLINE_PROGRAM_INSTANCE);
			put("Port - Input", DVTImages.OUTLINE_INPUT_PORT);
			put("Port - Inout", DVTImages.OUTLINE_INOUT_PORT);
			put("Port - Interface", DVTImages.OUTLINE_INTERFACE_PORT);
			put("Port - Output", DVTImages.OUTLINE_OUTPUT_PORT);
			put("Port - Reference", DVTImages.OUTLINE_REF);
			put("Property", DVTImages.OUTLINE_PROPERTY);
			put("Sequence", DVTImages.OUTLINE_SEQUENCE);
			put("Sequence item", DVTImages.OUTLINE_SEQUENCE_ITEM);
			put("Task", DVTImages.OUTLINE_TASK);
			put("Type Parameter", DVTImages.OUTLINE_TYPE_PARAM);
			put("Typedef", DVTImages.OUTLINE_TYPE);
			put("Variable",DVTImages.OUTLINE_VARIABLE);
			put("Virtual Interface", DVTImages.XVM_VIRTUAL_INTERFACE);
			put("Wire", DVTImages.OUTLINE_WIRE);
			put("XVM Component", DVTImages.XVM_CLASS_COMPONENT);
			put("XVM Component Instance", DVTImages.XVM_COMPONENT_INSTANCE);
			put("XVM Factory Registered Field", DVTImages.XVM_FIELD_REGISTERED);
			put("XVM Root", DVTImages.XVM_ROOT);
			put("XVM Test", DVTImages.XVM_TEST);
		}
	};
	
	private static final Map<String, ImageDescriptor> ENameToIcon = new LinkedHashMap<String, ImageDescriptor>() { 
		{
			put("Argument",DVTImages.OUTLINE_ARGUMENT);
			put("Assert", DVTImages.ASSERT);
			put("Assume", DVTImages.ASSUME);
			put("Constraint", DVTImages.OUTLINE_CONSTRAINT);
			put("Constant", DVTImages.OUTLINE_CONSTANT);
			put("Check That", DVTImages.CHECK);
			put("Cover Cross", DVTImages.COVER_CROSS);
			put("Cover Group", DVTImages.OUTLINE_COVERGROUP);
			put("Cover Item", DVTImages.COVER_ITEM);
			put("Cover Transition", DVTImages.COVER_TRANSITION);
			put("Enumeration item", DVTImages.OUTLINE_ENUM_ITEM);
			put("Event", DVTImages.OUTLINE_EVENT);
			put("Expect", DVTImages.EXPECT);
			put("Field",DVTImages.OUTLINE_FIELD);
			put("Library", DVTImages.OUTLINE_LIBRARY);
			put("Method", DVTImages.OUTLINE_METHOD);
			put("Method Type", DVTImages.METHOD_TYPE);
			put("On Event", DVTImages.OUTLINE_ON_EVENT);
			put("Package", DVTImages.OUTLINE_PACKAGE);
			put("Port - Input Buffer", DVTImages.PORT_BUFFER_IN);
			put("Port - Input Event", DVTImages.PORT_EVENT_IN);
			put("Port - Input Interface", DVTImages.PORT_INTERFACE_IN);
			put("Port - Input Method", DVTImages.PORT_METHOD_IN);
			put("Port - Input Simple", DVTImages.PORT_SIMPLE_IN);
			put("Port - Inout Event", DVTImages.PORT_EVENT_INOUT);
			put("Port - Inout Simple", DVTImages.PORT_SIMPLE_INOUT);
			put("Port - Output Buffer", DVTImages.PORT_BUFFER_OUT);
			put("Port - Output Event", DVTImages.PORT_EVENT_OUT);
			put("Port - Output Interface", DVTImages.PORT_INTERFACE_OUT);
			put("Port - Output Method", DVTImages.PORT_METHOD_OUT);
			put("Port - Output Simple", DVTImages.PORT_SIMPLE_OUT);
			put("Preproc - Define", DVTImages.PREPROC_DEFINE);
			put("Preproc - Define As", DVTImages.DEFINE_AS);
			put("Preproc - Define As Computed", DVTImages.DEFINE_AS_COMPUTED);
			put("Preproc - Define As Computed Match", DVTImages.DEFINE_INSTANCE_AS_COMPUTED);
			put("Preproc - Define As Match", DVTImages.DEFINE_AS_INSTANCE);
			put("Preproc - Ifdef / Ifndef", DVTImages.PREPROC_IFDEF);
			put("Preproc - Undefine", DVTImages.PREPROC_UNDEF);
			put("Sequence", DVTImages.OUTLINE_SEQUENCE);
			put("Sequence item", DVTImages.OUTLINE_SEQUENCE_ITEM);
			put("Struct", DVTImages.OUTLINE_STRUCT);
			put("Struct Extend Layer", DVTImages.OUTLINE_STRUCT_EXTEND);
			put("Struct When", DVTImages.OUTLINE_STRUCT_WHEN);
			put("Type", DVTImages.OUTLINE_TYPE);
			put("Type Extend Layer", DVTImages.OUTLINE_TYPE_EXTEND);
			put("Unit", DVTImages.OUTLINE_UNIT);
			put("Unit Extend Layer", DVTImages.OUTLINE_UNIT_EXTEND);
			put("Unit Instance", DVTImages.OUTLINE_UNIT_INSTANCE);
			put("Unit When Subtype", DVTImages.OUTLINE_UNIT_WHEN);
			put("Variable",DVTImages.OUTLINE_VARIABLE);
		}
	};
	
	private static final Map<String, ImageDescriptor> VHDLNameToIcon = new LinkedHashMap<String, ImageDescriptor>() { 
		{
			put("Architecture", DVTImages.OUTLINE_ARCHITECTURE);
			put("Argument",DVTImages.OUTLINE_ARGUMENT);
			put("Attribute",DVTImages.OUTLINE_ATTRIBUTE);
			put("Block", DVTImages.OUTLINE_BLOCK);
			put("Component", DVTImages.OUTLINE_COMPONENT);
			put("Component Instance", DVTImages.OUTLINE_COMPONENT_INSTANCE);
			put("Constant", DVTImages.OUTLINE_CONSTANT);
			put("Configuration", DVTImages.OUTLINE_CONFIGURATION);
			put("Configuration Instance", DVTImages.OUTLINE_CONFIGURATION_INSTANCE);
			put("Entity", DVTImages.OUTLINE_ENTITY);
			put("Entity Instance", DVTImages.OUTLINE_ENTITY_INSTANCE);
			put("Enumeration Literal", DVTImages.OUTLINE_ENUM_ITEM);
			put("Function", DVTImages.OUTLINE_METHOD);
			put("Field",DVTImages.OUTLINE_FIELD);
			put("Generate", DVTImages.OUTLINE_CONDITION);
			put("Generic", DVTImages.OUTLINE_GENERIC);
			put("Library", DVTImages.OUTLINE_LIBRARY);
			put("Package", DVTImages.OUTLINE_PACKAGE);
			put("Procedure", DVTImages.OUTLINE_PROCEDURE);
			put("Property", DVTImages.OUTLINE_PROPERTY);
			put("Port - Buffer", DVTImages.OUTLINE_BUFFER_PORT);
			put("Port - Input", DVTImages.OUTLINE_INPUT_PORT);
			put("Port - Inout", DVTImages.OUTLINE_INOUT_PORT);
			put("Port - Output", DVTImages.OUTLINE_OUTPUT_PORT);
			put("Port - Linkage", DVTImages.OUTLINE_LINKAGE_PORT);
			put("Sequence", DVTImages.OUTLINE_SEQUENCE);
			put("Signal", DVTImages.OUTLINE_SIGNAL);
			put("Type", DVTImages.OUTLINE_TYPE);
			put("Variable",DVTImages.OUTLINE_VARIABLE);
		}
	};
	
	/* After the user makes any changes, we use this flag to avoid applying them twice */
	private boolean fIsApplied;
	
	/******************************************************************************************/
	/**
	 * Class used to create and edit custom filters. 
	 * Allows the user to add, remove or duplicate a filter created. 
	 * Provides a preview of how the real icons will look. 
	 * 
	 *
	 */
	private class CustomFiltersDialog extends Dialog {
		
		private int fCounter = 1;
		
		private List<String> customFilterNames;
		private Map<String, HSBInput> customFilterNameToInput;
		
		private Button fAddButton, fRemoveButton, fDuplicateButton;
		private org.eclipse.swt.widgets.List fCustomFilterList;
		private Text fFilterName;
		private Map<Button, PrimaryColor> fColorButtons;

		private Scale fHueScale, fSatScale, fBriScale, fOverlapScale;
		private Label fSatLabel, fHueLabel, fBriLabel, fOverlapLabel;
		
		private String fCurrentSelection = null;
		
		private ImageDescriptor fPreviewDescriptor;
		
		private List<Image> fOriginalImages;
		private List<Label> fOriginalLabels;
		private List<Label> fPreviewLabels;
		
		public CustomFiltersDialog(Shell parentShell, ImageDescriptor previewImageData) { 
			super(parentShell);
			initializeCustomFilters();
			fPreviewDescriptor = previewImageData;
		}
		
		/**
		 * Initializes the 'custom filter' data structures based on the
		 * 'all' filter data structures. The 'all' data structures contain 
		 * a copy of the initial custom filters that the user loaded in 
		 * the preference page. 
		 * 
		 * During the dialog, the 'custom' data structures are modified
		 * by the user. When the dialog closes with the OK button,
		 * the 'all' data structures are updated based on the 'custom'
		 * ones, while if CANCEL is pressed, this update is not done. 
		 */
		private void initializeCustomFilters() {
			customFilterNames = new ArrayList<String>();
			customFilterNameToInput = new HashMap<String, HSBInput>();
			
			Set<String> predefinedFilterNames = new HashSet<String>(Arrays.asList(PRESET_FILTERS));
			predefinedFilterNames.add(DEFAULT_NO_FILTER_NAME);
			
			for (String filter : allFilterNames) {
				if (predefinedFilterNames.contains(filter)) continue; 
				customFilterNames.add(filter);
				customFilterNameToInput.put(filter , allFilterNameToInput.get(filter));
			}
		}

		@Override
		protected Control createDialogArea(Composite ancestor) {
			Composite parent = (Composite) super.createDialogArea(ancestor);
			parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			parent.setLayout(new GridLayout(2, true));
			
			Composite filterListGroup = new Composite(parent, SWT.NONE);
			filterListGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			filterListGroup.setLayout(new GridLayout(1, true));
			
			createFiltersGroup(filterListGroup);
			
			Composite optionsGroup = new Composite(parent, SWT.NONE);
			optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			optionsGroup.setLayout(new GridLayout(1, true));
			
			createOptionsGroup(optionsGroup);
			
			if (fCustomFilterList.getItemCount() > 0) {
				fCustomFilterList.select(0);
				fCustomFilterList.notifyListeners(SWT.Selection, null);
			}
			else {
				disableOptionsGroup();
			}
			
			return parent;
		}
		
		/**
		 * Disable all the elements in the right side of the Dialog. 
		 * This is the options panel where you can edit the filters. 
		 */
		private void disableOptionsGroup() { 
			fFilterName.setEnabled(false);

			for (Button button : fColorButtons.keySet())
				button.setEnabled(false);
			
			fHueLabel.setEnabled(false);
			fHueScale.setEnabled(false);
			fSatLabel.setEnabled(false);
			fSatScale.setEnabled(false);
			fBriLabel.setEnabled(false);
			fBriScale.setEnabled(false);
			fOverlapLabel.setEnabled(false);
			fOverlapScale.setEnabled(false);
			
			for (int i = 0; i < fOriginalLabels.size(); i++) { 
				fOriginalLabels.get(i).setEnabled(false);
				fPreviewLabels.get(i).setEnabled(false);
			}
		}
		
		/**
		 * Enable all the elements in the right side of the Dialog. 
		 * After you create / select a filter in the left side, you have
		 * to be able to modify that filter in this panel. 
		 */
		private void enableOptionsGroup() { 
			fFilterName.setEnabled(true);
			
			for (Button button : fColorButtons.keySet())
				button.setEnabled(true);
			
			fHueLabel.setEnabled(true);
			fHueScale.setEnabled(true);
			fSatLabel.setEnabled(true);
			fSatScale.setEnabled(true);
			fBriLabel.setEnabled(true);
			fBriScale.setEnabled(true);
			fOverlapLabel.setEnabled(true);
			fOverlapScale.setEnabled(true);
			
			for (int i = 0; i < fOriginalLabels.size(); i++) { 
				fOriginalLabels.get(i).setEnabled(true);
				fPreviewLabels.get(i).setEnabled(true);
			}
		}

		/**
		 * Sets up everything in the right side of the Dialog. 
		 * 
		 * @param parent The composite that we are adding elements into. 
		 */
		private void createOptionsGroup(Composite parent) {
			
			Group groupName = new Group(parent, SWT.NONE);
			groupName.setText("Filter Name");
			groupName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			groupName.setLayout(new GridLayout(1, false));
			
			fFilterName = new Text(groupName, SWT.NONE);
			fFilterName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// setText below fires this listener again. The suffixed name is then checked afresh,
			// and the loop stops once the name no longer matches a preset or another list entry.
			fFilterName.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					int filterIndex = fCustomFilterList.getSelectionIndex();
					
					if (filterIndex < 0) return;
					
					String filterName = fFilterName.getText();
					boolean otherFilter = false;
					for (int i = 0; i < fCustomFilterList.getItemCount(); i++) {
						if (i == filterIndex) continue;	
						if (fCustomFilterList.getItem(i).equals(filterName)) {
							otherFilter = true;
							break;
						}
					}
					
					//If the filter name is already used by another filter or if it is
					//a preset filter, we append a number to the end of the filter to
					//make it unique. 
					if (PRESET_FILTERS_SET.contains(filterName) || otherFilter) {
						// fCounter is shared with Add and Duplicate, so suffixes only ever grow.
						// For example, "Red" becomes "Red (3)" if the counter is at 3.
						filterName = filterName.concat(" (" + fCounter++ + ")");
						fFilterName.setText(filterName);
					}
					
					// Only the list entry is renamed here. The maps keep the old name until
					// updateSelectedFilter runs on the next selection change or on OK.
					fCustomFilterList.setItem(filterIndex, filterName);
				}
			});	
			
			Group colorPickGroup = new Group(parent, SWT.NONE);
			colorPickGroup.setText("Select Primary Colors to Adjust");
			colorPickGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			colorPickGroup.setLayout(new GridLayout(3, true));
			
			//Map of buttons for selecting primary colors.
			fColorButtons = new HashMap<Button, PrimaryColor>();
			
			for (PrimaryColor color : PrimaryColor.values()) {
				Button button = new Button(colorPickGroup, SWT.TOGGLE);
				button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				/* Code to create an image to set on a button */
				Point extent = computeImageSize(parent);
				final Image image = new Image(parent.getDisplay(), extent.x, extent.y);
				GC gc = new GC(image);
				gc.setForeground(fDisplay.getSystemColor(SWT.COLOR_BLACK));
				// The rectangles are inset 2 pixels from the top and bottom, which leaves a small
				// margin around the swatch inside the toggle button.
				gc.drawRectangle(0, 2, extent.x - 1, extent.y - 4); // outside border
				Color buttonColor = IconColorUtils.toColor(color);
				gc.setBackground(buttonColor);
				gc.fillRectangle(1, 3, extent.x - 2, extent.y - 5); // inside
				gc.dispose();
				
				button.setImage(image);
				
				button.addDisposeListener(new DisposeListener() { 
					public void widgetDisposed(DisposeEvent event) { 
						image.dispose();
					}
				});
				
				// Every primary color starts selected; updateOptionsFromInput overrides these
				// states when a filter is shown.
				button.setSelection(true);
				
				//Refresh the preview icons when the button states are changed
				button.addSelectionListener(new SelectionListener() { 
					public void widgetSelected(SelectionEvent e) {
						HSBInput input = readInputFromOptionsPanel();
						updatePreviewImages(input);
					}
					
					public void widgetDefaultSelected(SelectionEvent e) {
						
					}
				});
				
				fColorButtons.put(button, color);
			}
			
			Group hsbPick = new Group(parent, SWT.NONE);
			hsbPick.setText("Adjust Selected Colors");
			hsbPick.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			hsbPick.setLayout(new GridLayout(2, false));
			
			fHueLabel = new Label(hsbPick, SWT.NONE);
			fHueLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			fHueScale = new Scale(hsbPick, SWT.HORIZONTAL);
			fHueScale.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		    fHueScale.setBounds(0, 0, 200, 40);
		    fHueScale.setMaximum(360);
		    fHueScale.setMinimum(0);
		    fHueScale.setSelection(180);
		    fHueScale.setIncrement(10);
		    fHueLabel.setText("Hue: " + 0);
		    fHueScale.addListener(SWT.Selection, new Listener() { 
		    	@Override
				public void handleEvent(Event event) {
		    		// The scale runs from 0 to 360 with 180 as the neutral point, so the shown hue
		    		// is a signed shift. For example, selection 210 shows +30 and selection 150
		    		// shows -30.
		    		int hueValue = fHueScale.getSelection() - fHueScale.getMaximum() / 2;
			        fHueLabel.setText("Hue: " + hueValue);
			        HSBInput input = readInputFromOptionsPanel();
					updatePreviewImages(input);
		    	}
		    });
		    
		    fSatLabel = new Label(hsbPick, SWT.NONE);
			fSatLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			fSatScale = new Scale(hsbPick, SWT.HORIZONTAL);
			fSatScale.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		    fSatScale.setBounds(0, 0, 200, 40);
		    fSatScale.setMaximum(200);
		    fSatScale.setMinimum(0);
		    fSatScale.setSelection(100);
		    fSatScale.setIncrement(10);
		    fSatLabel.setText("Saturation: " + 0);
		    fSatScale.addListener(SWT.Selection, new Listener() { 
		    	@Override
				public void handleEvent(Event event) {
		    		// The scale runs from 0 to 200 with 100 as neutral, and the value is scaled to
		    		// a signed fraction. For example, selection 150 gives 0.5 and selection 40
		    		// gives -0.6.
		    		float satValue = (fSatScale.getSelection() - fSatScale.getMaximum() / 2f) / 100f; 
			        fSatLabel.setText("Saturation: " + satValue);
			        HSBInput input = readInputFromOptionsPanel();
					updatePreviewImages(input);
		    	}
		    });
		    
		    fBriLabel = new Label(hsbPick, SWT.NONE);
			fBriLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			fBriScale = new Scale(hsbPick, SWT.HORIZONTAL);
			fBriScale.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		    fBriScale.setBounds(0, 0, 200, 40);
		    fBriScale.setMaximum(200);
		    fBriScale.setMinimum(0);
		    fBriScale.setSelection(100);
		    fBriScale.setIncrement(10);
		    fBriLabel.setText("Brightness: " + 0);
		    fBriScale.addListener(SWT.Selection, new Listener() { 
		    	@Override
				public void handleEvent(Event event) {
		    		// Uses the same mapping as saturation: selection 100 gives 0.0 and selection
		    		// 200 gives 1.0.
		    		float briValue = (fBriScale.getSelection() - fBriScale.getMaximum() / 2f) / 100f;
			        fBriLabel.setText("Brightness: " + briValue);
			        HSBInput input = readInputFromOptionsPanel();
					updatePreviewImages(input);
		    	}
		    });
		    
		    fOverlapLabel = new Label(hsbPick, SWT.NONE);
			fOverlapLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			fOverlapScale = new Scale(hsbPick, SWT.HORIZONTAL);
			fOverlapScale.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		    fOverlapScale.setBounds(0, 0, 200, 40);
		    fOverlapScale.setMaximum(180);
		    fOverlapScale.setMinimum(0);
		    fOverlapScale.setSelection(60);
		    fOverlapScale.setIncrement(10);
		    fOverlapLabel.setText("Overlap: " + 60);
		    fOverlapScale.addListener(SWT.Selection, new Listener() { 
		    	@Override
				public void handleEvent(Event event) {
		    		// Overlap is passed through unscaled, in the range 0 to 180.
		    		float overlapValue = fOverlapScale.getSelection();
			        fOverlapLabel.setText("Overlap: " + overlapValue);
			        HSBInput input = readInputFromOptionsPanel();
					updatePreviewImages(input);
		    	}
		    });
			
			Group previewGroup = new Group(parent, SWT.NONE);
			previewGroup.setText("Preview");
			previewGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			previewGroup.setLayout(new GridLayout(PREVIEW_IMAGES.size(), true));

			fOriginalImages = new ArrayList<Image>();
			List<ImageDescriptor> previewDescriptors = new ArrayList<ImageDescriptor>(PREVIEW_IMAGES);
			
			if (fPreviewDescriptor != null) { 
				// The first preview slot shows the icon selected in the tree. The cast assumes
				// every descriptor is an IconImageDescriptor.
				previewDescriptors.set(0, fPreviewDescriptor);
			}
			
			fOriginalLabels = new ArrayList<Label>();
			for (ImageDescriptor desc : previewDescriptors) {
				Label label = new Label(previewGroup, SWT.NONE);
				
				Image image = ((IconImageDescriptor) desc).createOriginalImage();
				label.setImage(image);
				
				fOriginalImages.add(image);
				fOriginalLabels.add(label);
			}
			
			fPreviewLabels = new ArrayList<Label>();
			for (int i = 0; i < PREVIEW_IMAGES.size(); i++)
			{
				Label label = new Label(previewGroup, SWT.NONE);
				// Each preview starts as an unfiltered copy of the original in the same slot. It
				// is replaced when the first filter is shown.
				Image image = new Image(fDisplay, fOriginalImages.get(i).getImageData());
				label.setImage(image);
				
				fPreviewLabels.add(label);
			}
		}

		/**
		 * Sets up everything in the left side of the Dialog. 
		 * 
		 * @param filterListGroup The composite that we are adding elements into. 
		 */
		private void createFiltersGroup(Composite filterListGroup) {
			Composite buttonsGroup = new Composite(filterListGroup, SWT.NONE);
			buttonsGroup.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			buttonsGroup.setLayout(new FillLayout());
			
			fAddButton = new Button(buttonsGroup, SWT.NONE);
			fAddButton.setText("Add");
			
			fAddButton.addSelectionListener(new SelectionListener() { 
				public void widgetSelected(SelectionEvent e) {
					if (fCustomFilterList.getItemCount() <= 0)
						enableOptionsGroup();
					
					String filterName = FILTER_DEFAULT_NAME + " (" + fCounter++ + ")";
					
					HSBInput input = new HSBInput(filterName);
					customFilterNames.add(filterName);
					customFilterNameToInput.put(filterName, input);
					
					// The new filter appears at the top of the list but is appended to the end of
					// customFilterNames, so the two orders differ.
					fCustomFilterList.add(filterName, 0);
					fCustomFilterList.select(0);
					fCustomFilterList.notifyListeners(SWT.Selection, null);
				}
				
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			
			fRemoveButton = new Button(buttonsGroup, SWT.NONE);
			fRemoveButton.setText("Remove");

			fRemoveButton.addSelectionListener(new SelectionListener() { 
				public void widgetSelected(SelectionEvent e) {
					int[] indexes = fCustomFilterList.getSelectionIndices();
					
					// The list lacks SWT.MULTI, so at most one index is selected.
					for (Integer index : indexes) {
						String fName = fCurrentSelection != null ? fCurrentSelection : fCustomFilterList.getItem(index);
						
						customFilterNames.remove(fName);
						customFilterNameToInput.remove(fName);
						
						fCustomFilterList.remove(index.intValue());
						fCurrentSelection = null;
						
						if (index < fCustomFilterList.getItemCount())
						{
							fCustomFilterList.select(index);
							fCustomFilterList.notifyListeners(SWT.Selection, null);
						}
						else if (fCustomFilterList.getItemCount() > 0) {
							fCustomFilterList.select(0);
							fCustomFilterList.notifyListeners(SWT.Selection, null);
						}
						
						if (fCustomFilterList.getItemCount() <= 0) { 
							disableOptionsGroup();
						}
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			
			fDuplicateButton = new Button(buttonsGroup, SWT.NONE);
			fDuplicateButton.setText("Duplicate");
			
			fDuplicateButton.addSelectionListener(new SelectionListener() { 
				public void widgetSelected(SelectionEvent e) {
					int[] indexes = fCustomFilterList.getSelectionIndices();
					
					for (Integer index : indexes) {
						String selectedFilterName = fCustomFilterList.getItem(index);
						
						String newName;
						if (selectedFilterName.indexOf('(') > 0) {
							newName = selectedFilterName.substring(0, selectedFilterName.indexOf('(')).
									concat("(" + fCounter++ + ")");
						}
						else {
							newName = selectedFilterName.concat("(" + fCounter++ + ")");
						}
						
						fCustomFilterList.add(newName, index + 1);
						customFilterNames.add(newName);
						// The copy gets its own HSBInput object, built from the values shown for its source.
						HSBInput copy = readInputFromOptionsPanel();
						copy.name = newName;
						customFilterNameToInput.put(newName, copy);
				
						fCustomFilterList.select(index + 1);
						fCustomFilterList.notifyListeners(SWT.Selection, null);
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			
			fCustomFilterList = new org.eclipse.swt.widgets.List(filterListGroup, SWT.BORDER);
			fCustomFilterList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			fCustomFilterList.setItems(customFilterNames.toArray(new String[] {}));
			
			fCustomFilterList.addSelectionListener(new SelectionListener() { 
				public void widgetSelected(SelectionEvent e) {
					// Writes the panel values back into the previously selected filter before the
					// panel is overwritten with the new one. Remove clears fCurrentSelection
					// first, so a deleted filter is never written back.
					if (fCurrentSelection != null) { 
						updateSelectedFilter(fCurrentSelection);
					}
					
					if (fCustomFilterList.getSelectionCount() <= 0)
						return;
					
					String currentFilter = fCustomFilterList.getSelection()[0];
					fCurrentSelection = currentFilter;
					
					HSBInput currentInput = customFilterNameToInput.get(currentFilter);
					updateOptionsFromInput(currentInput, currentFilter);
				}
				
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});
			
		}

		/**
		 * Reads the HSBInput object that represents the filter information
		 * currently set on the options panel. 
		 * 
		 * @return The HSBInput object storing everything set by the user 
		 * 			in the right side of the dialog
		 */
		private HSBInput readInputFromOptionsPanel() { 
			TransformType type = TransformType.HSB;
			// These formulas must stay the inverse of the ones in updateOptionsFromInput, or
			// re-selecting a filter would move the sliders.
			float hue = fHueScale.getSelection() - fHueScale.getMaximum() / 2f;
			float sat = (fSatScale.getSelection() - fSatScale.getMaximum() / 2f) / 100f; 
			float bri = (fBriScale.getSelection() - fBriScale.getMaximum() / 2f) / 100f;
			float overlap = fOverlapScale.getSelection();
			
			boolean red = false, yellow = false, green = false, 
					cyan = false, blue = false, magenta = false;
			for (Entry<Button, PrimaryColor> entry : fColorButtons.entrySet()) {
				Button button = entry.getKey();
				
				switch (entry.getValue()) {
					case RED:
						red = button.getSelection();
						break;
					case YELLOW:
						yellow = button.getSelection();
						break;
					case GREEN:
						green = button.getSelection();
						break;
					case CYAN:
						cyan = button.getSelection();
						break;
					case BLUE:
						blue = button.getSelection();
						break;
					case MAGENTA:
						magenta = button.getSelection();
						break;
				}
			}
			
			HSBInput input = new HSBInput(type, fFilterName.getText(), hue, sat, bri, overlap, 
											red, yellow, green, cyan, blue, magenta);
			
			return input;
		}
		
		/**
		 * Updates the right side of the Dialog with the values set in the given input.
		 * 
		 * @param currentInput The HSBInput object setting the data 
		 * @param name The name of the filter of the input object 
		 */
		private void updateOptionsFromInput(HSBInput currentInput, String name) {
			fFilterName.setText(name);
			if (currentInput == null) return;
			
			for (Entry<Button, PrimaryColor> entry : fColorButtons.entrySet()) {
				Button button = entry.getKey();
				
				if (button == null) 
					continue;
				
				switch (entry.getValue()) {
					case RED:
						button.setSelection(currentInput.red);
						break;
					case YELLOW:
						button.setSelection(currentInput.yellow);
						break;
					case GREEN:
						button.setSelection(currentInput.green);
						break;
					case CYAN:
						button.setSelection(currentInput.cyan);
						break;
					case BLUE:
						button.setSelection(currentInput.blue);
						break;
					case MAGENTA:
						button.setSelection(currentInput.magenta);
						break;
				}
			}
			
			// This is the inverse of the slider mapping: hue -30 gives selection 150, and sat 0.5
			// gives selection 150. The int cast truncates any fractional part.
			int value = (int) (currentInput.hue + fHueScale.getMaximum() / 2f);
			fHueScale.setSelection(value);
	        fHueLabel.setText("Hue: " + currentInput.hue);
	        
	        value = (int) (currentInput.sat * 100 + fSatScale.getMaximum() / 2f); 
	        fSatScale.setSelection(value);
	        fSatLabel.setText("Saturation: " + currentInput.sat);
	        
	        value = (int) (currentInput.bri * 100 + fBriScale.getMaximum() / 2f);
	        fBriScale.setSelection(value);
	        fBriLabel.setText("Brightness: " + currentInput.bri);
	        
	        // Overlap is floored because the scale only accepts whole numbers.
	        value = (int) Math.floor(currentInput.overlap);
	        fOverlapScale.setSelection(value);
	        fOverlapLabel.setText("Overlap: " + currentInput.overlap);
	        
	        updatePreviewImages(currentInput);
		}
		
		/**
		 * Updates the preview icons in the right side of the dialog box
		 * with the filter specified by the HSBInput data object.
		 * 
		 * @param currentInput The HSBInput filter object
		 */
		private void updatePreviewImages(HSBInput currentInput) {
			for (int i = 0; i < PREVIEW_IMAGES.size(); i++) {
				ImageData original = fOriginalImages.get(i).getImageData();
				
				original = IconColorUtils.applyPixelTransform(original, currentInput);
				
				Image toDispose = fPreviewLabels.get(i).getImage();
				fPreviewLabels.get(i).setImage(new Image(fDisplay, original));
				
				toDispose.dispose();
			}
		}
		
		/**
		 * Updates the internal data structures based on the current state
		 * of the options panel. 
		 * 
		 * @param fCurrentSelection The name of the currently selected filter
		 * 			that is being edited. 
		 */
		private void updateSelectedFilter(String fCurrentSelection) {
			
			String newName = fFilterName.getText();
			// An empty name, or one that is already a key, keeps the old name. The unchanged name
			// also matches here and simply maps to itself.
			if (newName == null || newName.isEmpty() || customFilterNames.contains(newName)) { 
				newName = fCurrentSelection;
			}
			
			float hue = fHueScale.getSelection() - fHueScale.getMaximum() / 2f;
			float sat = (fSatScale.getSelection() - fSatScale.getMaximum() / 2f) / 100f; 
			float bri = (fBriScale.getSelection() - fBriScale.getMaximum() / 2f) / 100f;
			float overlap = fOverlapScale.getSelection();
			
			boolean red = false, yellow = false, green = false, 
					cyan = false, blue = false, magenta = false;
			for (Entry<Button, PrimaryColor> entry : fColorButtons.entrySet()) {
				Button button = entry.getKey();
				
				switch (entry.getValue()) {
					case RED:
						red = button.getSelection();
						break;
					case YELLOW:
						yellow = button.getSelection();
						break;
					case GREEN:
						green = button.getSelection();
						break;
					case CYAN:
						cyan = button.getSelection();
						break;
					case BLUE:
						blue = button.getSelection();
						break;
					case MAGENTA:
						magenta = button.getSelection();
						break;
				}
			}
			
			// The panel values are written into the existing HSBInput object in place. Its name
			// field keeps the old name, and only newName records the rename; okPressed relies on
			// this to find the page entry.
			HSBInput input = customFilterNameToInput.get(fCurrentSelection);
			if (input == null) return;
			
			input.hue = hue;
			input.sat = sat;
			input.bri = bri;
			input.overlap = overlap;
			
			input.red = red;
			input.yellow = yellow;
			input.green = green;
			input.cyan = cyan;
			input.blue = blue;
			input.magenta = magenta;
			
			if (!fCurrentSelection.equals(newName))
				input.newName = newName;
		
			// Re-keys both structures under the possibly new name. A renamed filter moves to the
			// end of customFilterNames.
			if (customFilterNames.contains(fCurrentSelection))
				customFilterNames.remove(fCurrentSelection);
			customFilterNames.add(newName);
			
			if (customFilterNameToInput.containsKey(fCurrentSelection))
				customFilterNameToInput.remove(fCurrentSelection);
			customFilterNameToInput.put(newName, input);
		}
		
		@Override 
		protected void cancelPressed() {
			super.cancelPressed();
		}
		
		@Override
		protected void okPressed() {
			if (fCurrentSelection != null) { 
				updateSelectedFilter(fCurrentSelection);
			}
			
			// Merge the edited custom filters back into the page's filter lists and combo
			List<String> filtersToSerialize = new ArrayList<String>(customFilterNames);
			
			Set<String> predef = new HashSet<String>(Arrays.asList(PRESET_FILTERS));
			for (String filterName : new ArrayList<String>(allFilterNames)) {
				if (predef.contains(filterName) || DEFAULT_NO_FILTER_NAME.equals(filterName)) 
					continue;
				
				HSBInput newInput = null;
				// Matches by HSBInput.name, which still holds the name the filter had when the
				// dialog opened, not by map key.
				for (HSBInput input : customFilterNameToInput.values()) {
					if (input != null && input.name != null && input.name.equals(filterName)) {
						newInput = input;
						break;
					}
				}
				
				// No custom input claims this name, so the filter was removed in the dialog. It is
				// dropped from the page lists and from the combo.
				if (newInput == null) {
					if (allFilterNames.contains(filterName))
						allFilterNames.remove(filterName);
					if (allFilterNameToInput.containsKey(filterName))
						allFilterNameToInput.remove(filterName);
					
					if (fAllFiltersCombo.indexOf(filterName) >= 0)
						fAllFiltersCombo.remove(filterName);
					continue;
				}
				
				if (newInput.newName != null && !newInput.newName.isEmpty() 
								&& !newInput.newName.equals(filterName)) {
					newInput.name = newInput.newName;
					
					// Replaces the name in place so the filter keeps its position in
					// allFilterNames and in the combo.
					allFilterNames.set(allFilterNames.indexOf(filterName), newInput.newName);
					allFilterNameToInput.remove(filterName);
					allFilterNameToInput.put(newInput.newName, newInput);
					
					fAllFiltersCombo.setItem(fAllFiltersCombo.indexOf(filterName), newInput.newName);
					
					updateIconsFilterRenamed(filterName, newInput);
					
					customFilterNames.remove(newInput.newName);
				}
				else {
					allFilterNameToInput.put(filterName, newInput);
					customFilterNames.remove(filterName);
				}
			}
			
			// The names remaining here were added or duplicated in the dialog. They are appended
			// after all existing filters.
			for (String filterName : customFilterNames) {
				allFilterNames.add(filterName);
				HSBInput input = customFilterNameToInput.get(filterName);
				if (input == null) 
					continue;
				allFilterNameToInput.put(filterName, input);
				fAllFiltersCombo.add(filterName);
			}
			
			serializeFilters(filtersToSerialize);
			
			super.okPressed();
		}

		/**
		 * Stores the given custom filters in the preference store. 
		 * 
		 * @param filtersToSerialize The names of the filters to store
		 */
		private void serializeFilters(List<String> filtersToSerialize) {
			// The format is one "name=<HSBInput.serialize()>" entry per line, joined with the
			// platform line separator. loadColorFilters parses this same format.
			StringBuilder serial = new StringBuilder();
			
			for (String filter : filtersToSerialize) {
				if (customFilterNameToInput.get(filter) == null) 
					continue;
				
				serial.append(filter);
				serial.append("=");
				serial.append(customFilterNameToInput.get(filter).serialize());
				serial.append(System.getProperty("line.separator"));
			}
			
			PrefConst.setIconColorCustomFilters(serial.toString());
		}
		
		@Override
		public boolean close() {
			// Only the dialog's original images are disposed here. The swatch images are disposed
			// by their buttons' dispose listeners.
			for (Image image : fOriginalImages)
				image.dispose();
			
			return super.close();
		}
	}
	
	/*
	 * Names of all filters (default, preset and custom), in the order shown in the combo. 
	 */
	private static List<String> allFilterNames = null;
	
	/*
	 * The filter name to input map. 
	 */
	private static Map<String, HSBInput> allFilterNameToInput = null;
	
	/*
	 * All icon items of the tree. 
	 */
	private List<TreeItem> allItems;
	
	/*
	 * Preference page widgets. 
	 */
	private Tree fIconTree;
	private Label fSubtitleLabel;
	private Combo fAllFiltersCombo;
	private Button fEditButton;
	
	/*
	 * The display used to create the preview images
	 */
	private Display fDisplay;
	
	/*
	 * The original images of the icons, keyed by icon name
	 */
	private Map<String, Image> fOriginalImages;
	
	/**
	 * Load all the filters that the user created. 
	 * 
	 * We create an HSBInput object for each of the preset filters.
	 * Then we read the format used to store user-created filters from the plugin
	 * options store.  
	 */
	public IconsPreferencePage() { 
		fDisplay = DVTUiUtils.getActiveWorkbenchShell().getDisplay();
		fOriginalImages = new HashMap<String, Image>();
	
		loadColorFilters();
		
		fIsApplied = true;
	}
	
	/**
	 * Loads all the user filters from the preference store 
	 * and converts them into information that can be used by the plugin. 
	 */
	private void loadColorFilters() { 
		
		// The static lists are rebuilt on every page construction. Index 0 is always "Default",
		// followed by the six presets in PRESET_FILTERS order, then the stored custom filters.
		allFilterNames = new ArrayList<String>(Arrays.asList(PRESET_FILTERS));
		allFilterNameToInput = new HashMap<String, HSBInput>();
		
		// We create the preset filters from their color names. 
		for (String filter : allFilterNames) {
			allFilterNameToInput.put(filter, new HSBInput(IconColorUtils.stringToColor(filter)));
		}
		
		// add the default filter name
		allFilterNames.add(0, DEFAULT_NO_FILTER_NAME);
		
		//here, we process the format given in HSBInput.serialize()
		String separator = System.getProperty("line.separator");
		String prefs = PrefConst.getIconColorCustomFilters();
		if (prefs.isEmpty()) {
			return;
		}
		
		// Each line is split on the first "=" and the fields after it on ",". A valid line has
		// exactly 12 fields: "HSB", a name, hue, sat, bri, overlap, then six flags for red through
		// magenta, where "1" means set. Any other field count or type is skipped.
		String[] lines = prefs.split(separator);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String[] split = line.split("=");
			
			String filterName = split[0];
			
			String[] hsbInputPrefs = split[1].split(",");
			if (hsbInputPrefs.length != 12 || (!hsbInputPrefs[0].equals("HSB")))
				continue; // only parse valid hsb inputs
			
			HSBInput input = new HSBInput(TransformType.HSB, hsbInputPrefs[1], 
					Float.parseFloat(hsbInputPrefs[2]), Float.parseFloat(hsbInputPrefs[3]),
					Float.parseFloat(hsbInputPrefs[4]), Float.parseFloat(hsbInputPrefs[5]),
					hsbInputPrefs[6].equals("1"), hsbInputPrefs[7].equals("1"), hsbInputPrefs[8].equals("1"),
					hsbInputPrefs[9].equals("1"), hsbInputPrefs[10].equals("1"), hsbInputPrefs[11].equals("1"));
			
			allFilterNames.add(filterName);
			allFilterNameToInput.put(filterName,  input);
		}
	}

	
	/**
	 * Called by Eclipse to get the panel that must be added to the preferences window.  
	 */
	@Override
	protected Control createContents(Composite ancestor) { 
		Composite parent = new Composite(ancestor, SWT.NONE);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parent.setLayout(new GridLayout(1, true));
		
		initializeUpperPart(parent);
		
		initializeLowerPart(parent);
		
		return parent;
	}

	/**
	 * Initializes the top side of the preference panel. 
	 * Adds the combo box and filter buttons. 
	 * 
	 * @param parent The composite that we are adding elements into. 
	 */
	private void initializeUpperPart(Composite parent) {
		
		Composite upperPart = new Composite(parent, SWT.NONE);
		upperPart.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
		upperPart.setLayout(new GridLayout(4, false));
		
		fSubtitleLabel = new Label(upperPart, SWT.NONE);
		fSubtitleLabel.setText(SUBTITLE_LABEL);
		
		fAllFiltersCombo = new Combo(upperPart , SWT.READ_ONLY);
		// The combo items are set from allFilterNames, so the combo index matches the list index
		// until the dialog's OK appends or removes entries in each.
		fAllFiltersCombo.setItems(allFilterNames.toArray(new String[] {}));
		fAllFiltersCombo.setText(allFilterNames.get(0));
		
		fAllFiltersCombo.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				switch (e.type) {
					case SWT.Selection:
						int selectionIndex = fAllFiltersCombo.getSelectionIndex();
						if (selectionIndex >= 0 && selectionIndex < allFilterNames.size()) {
							HSBInput input = allFilterNameToInput.get(allFilterNames.get(selectionIndex));
							
							if (input != null) { 
								updatePreviewImages(fIconTree.getSelection(), input);
							}
							else { // default no filter
								updatePreviewImages(fIconTree.getSelection(), null);
							}
						}
						else { // default no filter
							updatePreviewImages(fIconTree.getSelection(), null);
						}
						
						break;
				}
			}
		});

		fEditButton = new Button(upperPart, SWT.PUSH);
		fEditButton.setText(EDIT_BUTTON_TEXT);
		
		// Category rows carry no image in column 1, which is how they are told apart from icon
		// rows here and throughout the class.
		fEditButton.addListener(SWT.MouseUp , new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				
				TreeItem[] selection = fIconTree.getSelection();
				ImageDescriptor selectedDescriptor = null; 
				
				if (selection != null && selection.length > 0 && 
						selection[0].getImage(1) != null) { // don't open editor for categories
					TreeItem item = selection[0];
					
					Map<String, ImageDescriptor> map;
					
					// The parent row's text picks the language map, and any unknown parent falls
					// back to SystemVerilog. These strings must match the category texts set in
					// createIconTree.
					switch (item.getParentItem().getText()) {
						case "SystemVerilog":
							map = SVNameToIcon;
							break;
						case "VHDL":
							map = VHDLNameToIcon;
							break;
						case "e Language" :
							map = ENameToIcon;
							break;
						default :
							map = SVNameToIcon;
							break;
					}
					
					selectedDescriptor = map.get(item.getText());
				}
				
				// open() blocks until the dialog closes. The tree is then refreshed whether OK or
				// Cancel was pressed, and the page is marked as changed in both cases.
				new CustomFiltersDialog(parent.getShell(), selectedDescriptor).open();
				refreshAllIconPreviews();
				fIsApplied = false;
			}
		});
	}
	
	/**
	 * Create the lower part of the screen that contains all the preview icons.
	 * 
	 * @param parent The composite that we are adding the tree
	 * 			and its images to. 
	 */
	private void initializeLowerPart(Composite parent) {
		Composite lowerPart = new Composite(parent, SWT.NONE);
		lowerPart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		lowerPart.setLayout(new FillLayout());
		
		fIconTree = createIconTree(lowerPart);
	}

	/**
	 * Updates all preview icons in the tree to reflect the newest filter. 
	 * This should be done after the filters are created and after all filters
	 * are renamed, deleted or modified. 
	 */
	@SuppressWarnings("deprecation")
	private void refreshAllIconPreviews() {
		
		// Each row's filter is looked up again by the name in column 3. A filter that no longer
		// exists resolves to null, so that row reverts to its original image and its column 3 is
		// cleared.
		if (allItems == null || allItems.isEmpty())
			return;
		
		for (TreeItem item : allItems) {
			
			Image image = fOriginalImages.get(item.getText());
			
			if (image == null) continue;
			
			HSBInput input = getInputFromTreeItem(item);
			ImageData previewImageData;
			if (input == null) { 
				previewImageData = image.getImageData();
				item.setText(3, "");
			}
			else { 
				previewImageData = IconColorUtils.applyPixelTransform(image.getImageData(), input);
				item.setText(3, input.name);
			}
			
			Image toDispose = item.getImage(2);
			// The new preview image is set before the old one is disposed, so the item never holds
			// a disposed image.
			item.setImage(2, new Image(fDisplay , previewImageData));
			toDispose.dispose();
		}
	}
	
	
	/**
	 * Method used to obtain the filter currently applied to the given Icon line in the tree. 
	 * 
	 * @param item The TreeItem line we want to obtain the input from 
	 * 
	 * @return The HSBInput object storing the data for the current filter applied
	 * 			on the given tree item, or null if no filter is applied. 
	 */
	private HSBInput getInputFromTreeItem(final TreeItem item) { 
		String filterName = item.getText(3);
		HSBInput input = filterName.isEmpty() ? null : allFilterNameToInput.get(filterName);
		return input;
	}
	
	/**
	 * Returns the ImageDescriptor associated with the TreeItem
	 * 
	 * @param item The TreeItem we need the descriptor for
	 * @return The descriptor of the item's icon, or null for category items
	 */
	private ImageDescriptor getImageDescriptorFromItem(final TreeItem item) {
		if (item == null || item.getParentItem() == null || item.getParentItem().getText() == null) return null;
		
		Map<String, ImageDescriptor> map;
		
		switch (item.getParentItem().getText()) {
			case "SystemVerilog":
				map = SVNameToIcon;
				break;
			case "VHDL":
				map = VHDLNameToIcon;
				break;
			case "e Language" :
				map = ENameToIcon;
				break;
			default :
				map = SVNameToIcon;
		}
		
		return map.get(item.getText());
	}
	
	/**
	 * Recursively apply the given filter to all the given tree items.
	 * The filter is applied to every item in the tree that has the same
	 * ImageDescriptor as one of the given items. 
	 * 
	 * @param items The tree items to be looked as a base 
	 * 	
	 * @param input The HSBInput used to store the filter that must be applied. 
	 */
	@SuppressWarnings("deprecation")
	private void updatePreviewImages(TreeItem[] items, HSBInput input) {
		// If the selection mixes category rows and icon rows, the category rows are dropped so
		// that only the chosen icons change. If only category rows are selected, each one recurses
		// into its children, which filters the whole category.
		List<TreeItem> itemsToUpdate = new ArrayList<TreeItem>(Arrays.asList(items));
		
		// get rid of category items
		boolean regularIconFound = false;
		for (TreeItem item : Arrays.asList(items)) {
			if (item.getImage(1) != null) {
				regularIconFound = true;
				break;
			}
		}
		
		if (regularIconFound) { 
			for (TreeItem item : Arrays.asList(items)) {
				if (item.getImage(1) == null) {
					itemsToUpdate.remove(item);
				}
			}	
		}
		
		for (TreeItem item : itemsToUpdate) {
			
			updatePreviewImages(item.getItems(), input);
			
			fIsApplied = false;
			
			ImageDescriptor imageDescriptor = getImageDescriptorFromItem(item);
			
			if (imageDescriptor == null) continue;
			
			// The filter is applied to every row that shares the same descriptor, including rows
			// under other languages. For example, "Argument" changes in all three groups at once.
			for (TreeItem otherItem : allItems) {
				
				if (!imageDescriptor.equals(getImageDescriptorFromItem(otherItem))) {
					continue;
				}
				
				// fOriginalImages is keyed only by icon name. Rows with the same name under
				// different languages therefore read the same map entry: the image stored last in
				// createIconTree.
				Image image = fOriginalImages.get(otherItem.getText());
				
				if (image == null) continue;
				
				ImageData previewImageData;
				if (input == null) { 
					previewImageData = image.getImageData();
					otherItem.setText(3, "");
				}
				else {
					previewImageData = IconColorUtils.applyPixelTransform(image.getImageData(), input);
					otherItem.setText(3, input.name);
				}
				
				Image toDispose = otherItem.getImage(2);
				otherItem.setImage(2, new Image(fDisplay , previewImageData));
				toDispose.dispose();
			}
		}
	}

	/**
	 * Create the tree containing all DVT icons and filters applied to them. 
	 * You can select a set of icons in this tree, choose a filter (by selecting
	 * something in the combo) and apply that filter to those set of icons. You 
	 * can also use the edit button in order to create custom filters. 
	 * 
	 * @param parent The composite that we are adding the tree
	 * 			and its images to. 
	 * @return The created tree
	 */
	private Tree createIconTree(Composite parent) {
		
		allItems = new ArrayList<TreeItem>();
		
		Tree iconTree = new Tree(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		iconTree.setHeaderVisible(true);
		
		TreeColumn nameColumn = new TreeColumn(iconTree, SWT.LEFT);
		nameColumn.setText("Icon Name");
		nameColumn.setWidth(300);
		
		TreeColumn originalColumn = new TreeColumn(iconTree, SWT.CENTER);
		originalColumn.setText("Original");
		originalColumn.setWidth(100);
		
		TreeColumn previewColumn = new TreeColumn(iconTree, SWT.CENTER);
		previewColumn.setText("Preview");
		previewColumn.setWidth(100);
		
		TreeColumn filterNameColumn = new TreeColumn(iconTree, SWT.LEFT);
		filterNameColumn.setText("Filter");
		filterNameColumn.setWidth(100);
		
		// Each row's columns are: 0 the name, 1 the original image, 2 the filtered preview, 3 the
		// filter name. Column 3 is empty when no filter is applied.
		TreeItem EGroup = new TreeItem(iconTree, SWT.NONE);
		EGroup.setText("e Language");
		
		for (Map.Entry<String, ImageDescriptor> entry : ENameToIcon.entrySet()) { 
			TreeItem child = new TreeItem(EGroup, SWT.CENTER);
			
			String iconName = entry.getKey();
			child.setText(iconName);
			
			Image originalImage = ((IconImageDescriptor) entry.getValue()).createOriginalImage();
			
			IconColorUtils.HSBInput filterInput = ((IconImageDescriptor) entry.getValue()).getFilterInput();
			ImageData previewImageData;
			if (filterInput == null) { 
				previewImageData = originalImage.getImageData();
			}
			else {
				previewImageData = IconColorUtils.applyPixelTransform(originalImage.getImageData(), filterInput);
			}
			
			Image previewImage = new Image(fDisplay, previewImageData);
			
			child.setImage(1, originalImage);
			child.setImage(2, previewImage);
			
			child.setText(3, IconImageDescriptor.getFilterNameForIcon(entry.getValue()));
			
			fOriginalImages.put(iconName, originalImage);
			allItems.add(child);
		}
		
		TreeItem SVGroup = new TreeItem(iconTree, SWT.NONE);
		SVGroup.setText("SystemVerilog");
		
		for (Map.Entry<String, ImageDescriptor> entry : SVNameToIcon.entrySet()) { 
			TreeItem child = new TreeItem(SVGroup, SWT.CENTER);
			
			String iconName = entry.getKey();
			child.setText(iconName);
			
			Image originalImage = ((IconImageDescriptor) entry.getValue()).createOriginalImage();
			
			IconColorUtils.HSBInput filterInput = ((IconImageDescriptor) entry.getValue()).getFilterInput();
			ImageData previewImageData;
			if (filterInput == null) { 
				previewImageData = originalImage.getImageData();
			}
			else {
				previewImageData = IconColorUtils.applyPixelTransform(originalImage.getImageData(), filterInput);
			}
			
			Image previewImage = new Image(fDisplay, previewImageData);
			
			child.setImage(1, originalImage);
			child.setImage(2, previewImage);
			
			child.setText(3, IconImageDescriptor.getFilterNameForIcon(entry.getValue()));
			
			fOriginalImages.put(iconName, originalImage);
			allItems.add(child);
		}
		
		TreeItem VHDLGroup = new TreeItem(iconTree, SWT.NONE);
		VHDLGroup.setText("VHDL");
		
		for (Map.Entry<String, ImageDescriptor> entry : VHDLNameToIcon.entrySet()) { 
			TreeItem child = new TreeItem(VHDLGroup, SWT.CENTER);
			
			String iconName = entry.getKey();
			child.setText(iconName);
			
			Image originalImage = ((IconImageDescriptor) entry.getValue()).createOriginalImage();
			
			IconColorUtils.HSBInput filterInput = ((IconImageDescriptor) entry.getValue()).getFilterInput();
			ImageData previewImageData;
			if (filterInput == null) { 
				previewImageData = originalImage.getImageData();
			}
			else {
				previewImageData = IconColorUtils.applyPixelTransform(originalImage.getImageData(), filterInput);
			}
		
			Image previewImage = new Image(fDisplay, previewImageData);
			
			child.setImage(1, originalImage);
			child.setImage(2, previewImage);
			
			child.setText(3, IconImageDescriptor.getFilterNameForIcon(entry.getValue()));
			
			fOriginalImages.put(iconName, originalImage);
			allItems.add(child);
		}
		
		iconTree.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem item = (TreeItem) e.item;
				// An empty filter column maps to "Default" so that the combo always shows a valid
				// entry.
				String filterName = item.getText(3).isEmpty() ? DEFAULT_NO_FILTER_NAME : item.getText(3);
				
				fAllFiltersCombo.select(fAllFiltersCombo.indexOf(filterName));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		return iconTree;
	}

	private void updateIconsFilterRenamed(String filterName, HSBInput newInput) { 
		
		if (allItems == null || allItems.isEmpty())
			return;
		
		for (TreeItem item : allItems) {
			
			// Only icon rows whose column 3 still shows the old name are updated. Their preview
			// and filter name are rewritten to the new name.
			if (item.getImage(1) == null || !item.getText(3).equals(filterName)) { 
				continue;
			}
			
			Image image = fOriginalImages.get(item.getText());
			
			if (image == null) continue;
			
			Image toDispose = item.getImage(2);
			ImageData previewImageData = IconColorUtils.applyPixelTransform(image.getImageData(), newInput);
			item.setImage(2, new Image(fDisplay , previewImageData));
			toDispose.dispose();
			
			item.setText(3, newInput.newName);
		}
	}

	/**
	 * Create the IconImageDescriptors with the new filter set. 
	 * Then those descriptors will allow the icons defined from the corresponding
	 * ImageDescriptors to have the desired filter. 
	 */
	private void performApplyLogic() {
			if (allItems == null || allItems.isEmpty())
				return;
			
			Map<String, HSBInput> imageDescriptorNamesToInputs = new HashMap<String, HSBInput>();
			for (TreeItem item : allItems) {
				
				if (item.getImage(1) == null) { 
					continue;
				}
				
				Map<String, ImageDescriptor> map;
				
				switch (item.getParentItem().getText()) {
					case "SystemVerilog":
						map = SVNameToIcon;
						break;
					case "VHDL":
						map = VHDLNameToIcon;
						break;
					case "e Language" :
						map = ENameToIcon;
						break;
					default :
						map = SVNameToIcon;
						break;
				}
				
				// The descriptor's toString() is used as the key passed to
				// IconImageDescriptor.addColorPreferences.
				String imageDescriptorName = map.get(item.getText()).toString();
				String filterName = item.getText(3);
				
				HSBInput input = filterName.isEmpty() ? null : allFilterNameToInput.get(filterName);
				// When the same descriptor appears under several languages, an unfiltered row does
				// not overwrite an entry that is already recorded. A later filtered row does
				// overwrite it.
				if (input == null && imageDescriptorNamesToInputs.containsKey(imageDescriptorName)) { 
					continue;
				}
				
				imageDescriptorNamesToInputs.put(imageDescriptorName , input);
				
				// if we have a method image application, also set it to the function icon
				if (imageDescriptorName.contains("method_obj.png")) {
					imageDescriptorNamesToInputs.put(DVTImages.OUTLINE_FUNCTION.toString(), input);
				}
			}
				
			IconImageDescriptor.addColorPreferences(imageDescriptorNamesToInputs);
	}
	
	/**
	 * Applies the filters chosen for the icons, if not already applied,
	 * and asks the user to restart. 
	 */
	@Override
	protected void performApply() {		
		
		// The constructor sets fIsApplied to true, so Apply does nothing until the tree or the
		// filters change. This also stops performOk from applying a second time after Apply.
		if (!fIsApplied) {
			fIsApplied = true;
		}
		else {
			return;
		}
		
		performApplyLogic();
		
		RestartRequiredDialog d = new RestartRequiredDialog(
				"Restart Required", "You have to restart DVT "
						+ "in to update icons.\n\nDo you want to restart now?",
						false); 
		d.open();
	}

	@Override
	public boolean performOk() {
		performApply();
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Clears the stored per-icon filters and resets every row's preview. The custom filter
		// definitions are kept.
		PrefConst.setIconColorAppliedFilters("");
		
		updatePreviewImages(fIconTree.getItems(), null);
		
		fAllFiltersCombo.select(fAllFiltersCombo.indexOf("Default"));
		
		super.performDefaults();
	}
	
	@Override
	public void init(IWorkbench workbench) {
		
	}
	
	private Point computeImageSize(Control window) {
		GC gc = new GC(window);
		Font f = JFaceResources.getFontRegistry().get(
				JFaceResources.DIALOG_FONT);
		gc.setFont(f);
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		// The swatch is three text lines wide and one line high, minus 6 pixels. For example, a
		// 15-pixel font gives 39x15.
		Point p = new Point(height * 3 - 6, height);
		return p;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void dispose() {
		// This disposes the original and preview images that every icon row owns. Category rows
		// are not in allItems.
		for (TreeItem item : allItems) {
			item.getImage(1).dispose();
			item.getImage(2).dispose();
		}
		
		super.dispose();
	}

}
