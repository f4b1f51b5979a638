package ro.evvono.dvt.wizards.templates;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.wizards.util.AttributeElement;

/**
 * Wizard page showing one text field per template attribute; the page completes only when the
 * project name is non-empty and free in the workspace and every other attribute is non-empty.
 */
public class TemplateProjectAttributesPage extends WizardPage {

	/**
	 * Wrapper class for each data attribute
	 */
	public final class AttributeContainer {
		private Label fNameLabel;
		private Text fReplacementText;

		private String fName;
		private AttributeElement fAttribute;
		private boolean fReadOnly;
		/**
		 * The constructor
		 * @param parent the composite that will be associated with this controls
		 * @param name the name of the attribute
		 * @param attribute the attribute element wrapped by this container
		 * @param readOnly whether the replacement field is disabled
		 */
		public AttributeContainer(final Composite parent, final String name, final AttributeElement attribute, final boolean readOnly) {
			// The read-only flag also stops edits of this field from re-running page validation,
			// which matters because validation itself calls setValue on the project name field.
			fReadOnly = readOnly;
			fName = name;
			fAttribute = attribute;
			fNameLabel = new Label(parent, SWT.NONE);
			fNameLabel.setFont(parent.getFont());
			fNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

			String description = attribute.getDescription();
			// A blank or whitespace-only description falls back to the raw attribute name, without
			// the trailing colon.
			fNameLabel.setText(description == null || description.trim().isEmpty() ? name : description + ":");

			fReplacementText = new Text(parent, SWT.BORDER);
			fReplacementText.setFont(parent.getFont());
			fReplacementText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fReplacementText.setText(attribute.getReplacement());
			fReplacementText.setToolTipText(attribute.getDescription()
					+ (attribute.isInProjectPath() ? "\nThis attribute value is used to generate the project path, if the path exists the content will be overwritten!" : ""));
		
			if(fReadOnly){
				fReplacementText.setEnabled(false);
			}
			
			fReplacementText.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {
					// Every keystroke writes the trimmed text back into the AttributeElement, so
					// the model holds the latest value even while the page is still incomplete.
					AttributeContainer.this.saveAttribute();  // keep the changes saved for each attribute
					// Skipping validation for the read-only project name field avoids recursion:
					// updatePageState sets that field's text, which fires this listener again.
					if(!fReadOnly){
						updatePageState();
					}
				}
			});

			fReplacementText.addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					setMessage(attribute.getDescription(), DialogPage.INFORMATION);
				}

				public void focusLost(FocusEvent e) {

				}
			});
		}
		
		public AttributeContainer(final Composite parent, final String name, final AttributeElement attribute) {
			this(parent, name, attribute, false);
		}

		/**
		 * Returns the replacement value of the attribute
		 * @return the replacement value of the attribute
		 */
		public String getReplacement() {
			// Trimmed, so a field holding only spaces counts as empty during validation.
			return fReplacementText.getText().trim();
		}

		/**
		 * Returns the AttributeElement associated with this AttributeContainer
		 * @return a AttributeElement associated with this AttributeContainer
		 */
		public AttributeElement getAttribute() {
			return fAttribute;
		}

		/**
		 * Fills the attribute with the default value 
		 */
		public void setDefault() {
			// Setting the text fires the modify listener, so the default is saved and the page is
			// revalidated as well.
			fReplacementText.setText(fAttribute.getDefaultValue());
		}

		/**
		 * Fills the attribute with a value
		 * @param value the new value of the attribute
		 */
		public void setValue(String value) {
			fReplacementText.setText(value);
		}

		/**
		 * Saves the attribute in the AttributeElement
		 */
		public void saveAttribute() {
			fAttribute.setReplacement(fReplacementText.getText().trim());
		}

	}

	//The templateProjectModel of the wizard
	private final TemplateProjectModel fModel;

	//map used to store the AttributeContainer objects
	private Map<String, AttributeContainer> fAttributesContainers;

	private AttributeContainer fProjectNameContainer;

	private Button fInheritDVTSettingsButton;

	@Override
	protected void setControl(Control newControl) {
		super.setControl(newControl);
	}

	/**
	 * Constructor
	 * 
	 * @param model
	 *            the TemplateProjectModel
	 */
	protected TemplateProjectAttributesPage(TemplateProjectModel model) {
		super("NewTemplateProjecttAttributesPage");
		this.fModel = model;
		setTitle("Project Configuration");
		setDescription("Specify project attributes");
		setImageDescriptor(DVTImages.NEW_TEMPLATE_DVT_PROJECT_WIZ);
		setPageComplete(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createControl(Composite parent) {
		// Ties this page to the help context of the template wizard.
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "ro.evvono.dvt.help.project_template_wizard");
		Composite composite = new Composite(parent, SWT.NONE);

		// Two columns: the scrolled attribute area spans both, then the optional checkbox and the
		// defaults button share the bottom row.
		composite.setLayout(new GridLayout(2, false));

		ScrolledComposite scomposite = new ScrolledComposite(composite,
				SWT.V_SCROLL);
		scomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				2, 1));

		final Composite acomposite = new Composite(scomposite, SWT.NONE);
		GridLayout acompositeLayout = new GridLayout(2, false);
		acompositeLayout.marginBottom = 20;
		acomposite.setLayout(acompositeLayout);
		acomposite.setFont(parent.getFont());

		// parse the template structure in order to generate all the possible
		// attributes

		this.fModel.runParseTemplate();

		// add the attributes from the template config file
		Map<String, AttributeElement> attributes = fModel.getTemplateEngine().getAttributes();
		// Never read; this value is replaced on the next line by the map from the config file.
		Map<String, AttributeElement> templateConfigAttributes = new LinkedHashMap<String, AttributeElement>(); 

		templateConfigAttributes = fModel.getTemplateEngine().getConfigFileAttributes(fModel.getTemplatePath());

		// A null attribute map means the template was not parsed, so the page shows only an error
		// and its container stays null; later calls that use the containers depend on this branch
		// not being taken.
		if (attributes != null) {

			// Put all the elements of map attribute in templateConfigAttributes

			Iterator<Map.Entry<String, AttributeElement>> it = attributes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, AttributeElement> attr = it.next();
				// Config file attributes come first in iteration order, and an attribute found in
				// the template overwrites a config entry with the same key while keeping that
				// entry's position.
				templateConfigAttributes.put(attr.getKey(), attr.getValue());
			}
			attributes = templateConfigAttributes;
		} else {
			setErrorMessage("Go back and set the template path!");
			setPageComplete(false);
			setControl(acomposite);
			return;
		}

		/*
		 * Initialize the attributeContainers using the attributes gathered from
		 * the template tree structure
		 */
		fAttributesContainers = new LinkedHashMap<String, AttributeContainer>();
		
		// The project name is created as read-only and its value is rewritten from the engine's
		// proposal on every validation, so user input never changes it.
		fProjectNameContainer = new AttributeContainer(acomposite, "Project Name", fModel.getProjectNameAttribute(), true);

		// generate a wrapper (AttributeContainer) for each attribute element
		// gathered from the TemplateEngine
		Iterator<Map.Entry<String, AttributeElement>> it = attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, AttributeElement> pairs = it
					.next();
			String name = pairs.getKey();
			AttributeElement attr = pairs.getValue();
			AttributeContainer attributeContainer = new AttributeContainer(acomposite, name, attr);
			fAttributesContainers.put(name, attributeContainer);
		}
		scomposite.setContent(acomposite);
		scomposite.setExpandHorizontal(true);
		scomposite.setExpandVertical(true);
		// The minimum size is the natural size of all rows, so the vertical scroll bar shows up
		// once there are more attributes than fit.
		scomposite.setMinSize(acomposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scomposite.setFont(parent.getFont());

		// The checkbox exists only when the template contains a readable .dvt directory; otherwise
		// the button field stays null and the inherit setting keeps its model default of false.
		if (fModel.templateHasDotDVT()) {
			fInheritDVTSettingsButton = new Button(composite, SWT.CHECK);
			fInheritDVTSettingsButton.setFont(parent.getFont());
			fInheritDVTSettingsButton.setText("Inherit Template Project Settings");
			fInheritDVTSettingsButton.setLayoutData(new GridData(SWT.LEFT,
					SWT.NONE, false, false, 1, 1));
			// Checked by default, so template settings are inherited unless the user opts out.
			fInheritDVTSettingsButton.setSelection(true);
			fInheritDVTSettingsButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// this is needed to update the page "complete" status
					updatePageState();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
		}

		Button defaults = new Button(composite, SWT.PUSH);
		defaults.setFont(parent.getFont());
		defaults.setText("Restore &Defaults");
		defaults.setLayoutData(new GridData(SWT.END, SWT.NONE, false,
				false, 1, 1));
		defaults.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				setDefaults();
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		// Runs once at build time so the initial values are checked and saved before any edit.
		updatePageState();
		setControl(composite);
	}

	/**
	 * Method used to validate the page and complete it.
	 */
	private void updatePageState() {
		boolean pageComplete = true;
		
		// set the value for the ProjectName attribute
		fProjectNameContainer.setValue(fModel.getTemplateEngine().getProposedProjectName());
		if (fProjectNameContainer.getReplacement().length() < 1) {
			pageComplete = false;
			setErrorMessage(fProjectNameContainer.fName
					+ " is empty. Please fill the field or use default value \""
					+ fProjectNameContainer.getAttribute().getDefaultValue()
					+ "\".");
		} else if (ResourcesPlugin.getWorkspace().getRoot().getProject(fProjectNameContainer.getReplacement()).exists()) {
			pageComplete = false;
			setErrorMessage(fProjectNameContainer.getReplacement() + " exists in workspace, please change the name!");
		} else {
			// Only the first empty attribute, in map order, is reported.
			for (AttributeContainer container : fAttributesContainers.values()) {
				if (container.getReplacement().length() < 1) {
					pageComplete = false;
					setErrorMessage(container.fName
							+ " is empty. Please fill the field or use default value \""
							+ container.getAttribute().getDefaultValue()
							+ "\".");
					break;
				}
			}
		}
		// Attributes and the inherit flag are pushed to the model only when the page is valid;
		// individual edits are still saved by each modify listener.
		if (pageComplete) {
			setErrorMessage(null);

			/* Save all the attributes in the central model */
			this.saveAttributes();
			
			/* Save the state for the "Inherit DVT Settings" attribute */
			this.saveInheritDVTSettings();
		}
		setPageComplete(pageComplete);
	}

	/**
	 * Method used to set the default values for the attributes
	 */
	public void setDefaults() {
		// The project name default is the parse-time proposal, but the next validation overwrites
		// it with the engine's current proposed name.
		fProjectNameContainer.setDefault();
		for (AttributeContainer container : fAttributesContainers.values()) {
			container.setDefault();
		}
	}

	/**
	 * Save all attributes in the attributeElement objects
	 */
	private void saveAttributes() {
		fProjectNameContainer.saveAttribute();
		for (AttributeContainer container : fAttributesContainers.values()) {
			container.saveAttribute();
		}
	}
	
	/**
	 * Save the state for the InheritDVTSettings attribute
	 */
	private void saveInheritDVTSettings() {
		// Null when the template has no .dvt directory, in which case the model keeps its previous
		// value.
		if (fInheritDVTSettingsButton != null) {
			this.fModel.setUseTemplateDotDVT(this.fInheritDVTSettingsButton.getSelection());
		}
	}

	/**
	 * Method used by JUnit tests
	 * 
	 * @return A map containing the AttributeContainer objects
	 */
	public Map<String, AttributeContainer> testGetAttributesContainers() {
		return fAttributesContainers;
	}
}
