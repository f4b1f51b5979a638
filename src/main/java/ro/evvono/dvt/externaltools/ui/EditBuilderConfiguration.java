/*
 * Shows a modal dialog for viewing or editing one external builder configuration. The dialog has a
 * name field above a tab folder with Main, Filters and Environment tabs, and each tab is loaded
 * from the same configuration object. The name is checked as it is typed against the
 * configurations stored as data on the rows of the supplied viewer's table. On OK, the trimmed
 * name is written into that configuration first, then each tab's values, and then the dialog
 * closes. A configuration that is an ExternalToolsReference is shown read-only: its leaf controls
 * are disabled and the name check is skipped.
 */
package ro.evvono.dvt.externaltools.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.internal.ui.launchConfigurations.EnvironmentVariable;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.externaltools.ExternalToolsModelManager;
import ro.evvono.dvt.externaltools.ExternalToolsReference;
import ro.evvono.dvt.externaltools.IExternalToolsConfiguration;
import ro.evvono.dvt.ui.DVTImages;

/**
 * JFace builds the dialog area before the button bar, and the name listener wiring depends on that
 * order: the name Text must exist before createButtonsForButtonBar uses it.
 */
public final class EditBuilderConfiguration extends TitleAreaDialog {
    //Name told in label
    private Text fNameLabel;
    //The Builder's configuration
    private IExternalToolsConfiguration fConfiguration;
    /*
     * Whether the receiver should work as builder editor or builder creator (true = editor)
     */
    private boolean fEdit;

    /**
     * Set when the configuration is an ExternalToolsReference. It picks the title text, disables
     * the controls, and makes checkBuilderName return without changing messages or buttons.
     */
    private boolean fReadOnly;

    // Original name of the working copy of the builder configuration
    private String fOriginalName;
    // Viewer of the table which lists all the builders
    private CheckboxTableViewer fViewer;
    //Builder's main tab
    private ExternalToolsMainTab fMainTab;
    //Builder's filter tab
    private ExternalToolsPatternsTab fFilterTab;
    //The project to be built by the builder
    private IProject fProject;
    //Environment tab
    private ExternalBuildersEnvironmentTab fEnvironmentTab;

    /**
     * Initialize the dialog
     *
     * @param parentShell
     * @param edit
     * @param viewer
     * @param project
     * @param config
     */
    public EditBuilderConfiguration(final Shell parentShell, final boolean edit,
            final CheckboxTableViewer viewer, final IProject project,
            final IExternalToolsConfiguration config) {
        super(parentShell);
        // The style applies to the whole application and makes the shell resizable. It is set in
        // the constructor because it must be set before the shell is created.
        super.setShellStyle(SWT.APPLICATION_MODAL | SWT.RESIZE);
        setTitleImage(DVTImages.imageCache.getImage(DVTImages.EXT_TOOLS_WIZ));

        // These values are only stored here; the widgets that use them are built later, in
        // createDialogArea and createButtonsForButtonBar.
        fConfiguration = config;
        fEdit = edit;
        fViewer = viewer;
        fProject = project;
        // builder defined externally
        fReadOnly = config instanceof ExternalToolsReference;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(final Composite parent) {
        // The title and message are chosen by the read-only flag, so a referenced builder explains
        // why its fields can't be changed.
        if (fReadOnly) {
            setTitle("View external builder properties");
            setMessage("The external builder is defined in a different settings location and referenced in the current project.\n" +
                       "It can be enabled/disabled from the external builders table but it can't be modified.", IMessageProvider.NONE);

        } else {
            setTitle("Edit external builder properties");
            setMessage("Please specify the commands the external tool will execute", IMessageProvider.NONE);
        }

        // The name Text is created inside createTabs, so it exists before
        // createButtonsForButtonBar attaches its listener to it.
        createTabs(parent);
        return super.createDialogArea(parent);
    }

    protected void createButtonsForButtonBar(final Composite parent) {
        super.createButtonsForButtonBar(parent);

        // The listener is added before the setText below, so that setText fires checkBuilderName
        // once. That call needs the OK button created by the super call above and, in edit mode,
        // fOriginalName set just before it; without them getButton or fOriginalName would be null.
        fNameLabel.addModifyListener(new ModifyListener() {
            public void modifyText(final ModifyEvent e) {
                checkBuilderName();
            }
        });

        if (fEdit) {
            // The name is remembered only in edit mode; checkBuilderName uses it to accept an
            // unchanged name without looking for duplicates.
            fOriginalName = fConfiguration.getName();
        }

        fNameLabel.setText(fConfiguration.getName());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(final Composite parent) {
        final Control content = super.createContents(parent);
        return content;
    }

    private void createTabs(final Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        GridLayout layout = new GridLayout();
        group.setLayoutData(gd);
        group.setLayout(layout);
        // The column count is read when the group is laid out, so setting it after setLayout still
        // puts the label and the text on one row.
        layout.numColumns = 2;

        Label label = new Label(group, SWT.NONE);
        label.setText("Name:");
        label.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
        label.setFont(parent.getFont());

        fNameLabel = new Text(group, SWT.BORDER);
        // The text fills and grabs horizontal space, spanning one column and two rows.
        fNameLabel.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 1, 2));
        fNameLabel.setFont(parent.getFont());

        TabFolder tabFolder = new TabFolder(parent, SWT.TOP);
        gd = new GridData(GridData.FILL_BOTH);
        tabFolder.setLayoutData(gd);
        tabFolder.setFont(parent.getFont());

        // Main Tab
        Composite tabComposite = new Composite(tabFolder, SWT.SINGLE);
        layout = new GridLayout();
        gd = new GridData(GridData.FILL_BOTH);
        tabComposite.setLayoutData(gd);
        tabComposite.setFont(parent.getFont());
        tabComposite.setLayout(layout);

        // Each tab follows the same order: build its controls into a fresh composite, load them
        // from fConfiguration, then attach the composite to a TabItem.
        fMainTab = new ExternalToolsMainTab(this, parent.getShell());
        fMainTab.createControl(tabComposite);
        fMainTab.setDefaults(fConfiguration);

        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("Main");
        tabItem.setImage(fMainTab.getImage());
        tabItem.setControl(tabComposite);

        // Filter Tab
        tabComposite = new Composite(tabFolder, SWT.NULL);
        layout = new GridLayout();
        gd = new GridData(GridData.FILL_BOTH);
        tabComposite.setLayoutData(gd);
        tabComposite.setFont(parent.getFont());
        tabComposite.setLayout(layout);

        fFilterTab = new ExternalToolsPatternsTab(this, parent.getShell());
        fFilterTab.createControl(tabComposite);
        fFilterTab.setDefaults(fProject, fConfiguration);

        tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("Filters");
        tabItem.setImage(fFilterTab.getImage());
        tabItem.setControl(tabComposite);

        try {
            // hasNature throws for a project that is closed or missing, and the catch then sets
            // the other help context. A project that lacks the nature and throws nothing gets no
            // help context here.
            if (fProject.hasNature("ro.evvono.vlogdt.VlogNature"))  {
                PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.vlogdt.help.external_builder");
            }
        } catch (Exception e)
        {
           PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.edt.help.external_builder");
        }
        
        
        // Environment Tab
        tabComposite = new Composite(tabFolder, SWT.NULL);
        layout = new GridLayout();
        gd = new GridData(GridData.FILL_BOTH);
        tabComposite.setLayoutData(gd);
        tabComposite.setFont(parent.getFont());
        tabComposite.setLayout(layout);

        fEnvironmentTab = new ExternalBuildersEnvironmentTab();
        fEnvironmentTab.createControl(tabComposite);
        fEnvironmentTab.initializeFrom(fConfiguration);

        tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText("Environment");
        tabItem.setImage(fEnvironmentTab.getImage());
        tabItem.setControl(tabComposite);

        // Disabling starts at parent, so it reaches the name field and the controls of all three
        // tabs.
        if (fReadOnly) {
            setEnabledAll(parent, false);
        }
    }

    /**
     * Sets the enabled state of all control in the control tree starting from the given control
     *
     * @param control
     * @param enabled
     */
    private void setEnabledAll(final Control control, final boolean enabled) {
        // This recurses through composites and disables only the leaves; the composites themselves
        // keep their state. For example, a Group holding a Label and a Text ends with both leaves
        // disabled while the Group stays enabled.
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (Control c : children) {
                setEnabledAll(c, enabled);
            }
        } else {
            control.setEnabled(enabled);
        }
    }

    /**
     * Checks the builder name entered in the text field
     */
    protected void checkBuilderName() {
        // A referenced builder can't be renamed, so the current messages and the OK button are
        // left as they are.
        if (fReadOnly) {
            return;
        }

        // The name is trimmed, so "  a " is checked as "a", the same value okPressed stores.
        String name = fNameLabel.getText().trim();
        Button okButton = getButton(Window.OK);
        // In edit mode an unchanged name is accepted without scanning the table.
        if (fEdit && fOriginalName.equals(name)) {
            setMessage("Please specify the commands the external tool will execute");
            setErrorMessage(null);
            okButton.setEnabled(true);
        } else if (name.length() == 0) {
            setMessage(null);
            setErrorMessage("A name is required for the configuration");
            okButton.setEnabled(false);
        } else {
            //check if there is another builder with the same name already
            Table builderTable = fViewer.getTable();
            // Collects the configuration stored as data on each table row. getBuilderForName then
            // returns the one matching the name, or null when there is none.
            TableItem[] items = builderTable.getItems();
            ArrayList<IExternalToolsConfiguration> builderConfigs = new ArrayList<IExternalToolsConfiguration>();
            for (TableItem item : items) {
                IExternalToolsConfiguration config = (IExternalToolsConfiguration) item.getData();
                builderConfigs.add(config);
            }
            IExternalToolsConfiguration tempConfig = ExternalToolsModelManager.getInstance().getBuilderForName(builderConfigs, name);
            // A match means the name is taken, so OK stays disabled until the name changes.
            if (tempConfig != null) {
                setMessage(null);
                setErrorMessage("A configuration with this name already exists");
                okButton.setEnabled(false);
                return;
            }

            setMessage("Please specify the commands the external tool will execute");
            setErrorMessage(null);
            okButton.setEnabled(true);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#getButton(int)
     */
    public Button getButton(final int id) {
        // Makes Dialog's protected getButton public, so code holding this dialog can reach its
        // buttons.
        return super.getButton(id);
    }

    protected void okPressed() {
        // The name is set first, then each tab writes its own attributes into the same
        // configuration, and super.okPressed closes the dialog with the OK return code.
        fConfiguration.setName(fNameLabel.getText().trim());
        fMainTab.performApply(fConfiguration);
        fFilterTab.performApply(fConfiguration);
        fEnvironmentTab.performApply(fConfiguration);
        super.okPressed();
    }

    /*********************************************
     * nested/innerclasses
     *********************************************/

    static class ExternalBuildersEnvironmentTab extends EnvironmentTab {
        /**
         * Constructor
         */
        public ExternalBuildersEnvironmentTab() {
        }

        // installs a content provider that reads the variables from the builder configuration
        protected void createEnvironmentTable(final Composite parent) {
            // The base table is built first so that environmentTable exists. Its content provider
            // is then replaced so the rows come from the builder configuration.
            super.createEnvironmentTable(parent);
            environmentTable.setContentProvider(new ExtBuildersEnvTabContentProvider());
        }

        /**
         * Get the environment variables from the builder configuration.
         *
         * @param configuration
         */
        protected void updateEnvironment(final IExternalToolsConfiguration configuration) {
            // Setting the input makes the viewer call inputChanged and then getElements on
            // ExtBuildersEnvTabContentProvider.
            environmentTable.setInput(configuration);
        }

        /**
         * Once the attribute is removed, initializeFrom falls back to its default of true, which
         * selects append.
         */
        public void setDefaults(final IExternalToolsConfiguration configuration) {
            //set the default to not replace environment variables
            configuration.removeAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES");
        }

        public void initializeFrom(final IExternalToolsConfiguration configuration) {
            boolean append = true;
            try {
                // If the read throws, append keeps its starting value of true.
                append = configuration.getAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", true);
            } catch (Exception e) {
                //do nothing
            }

            // Exactly one of the two radio buttons ends up selected, and the table is filled
            // before the base tab's updateAppendReplace runs.
            if (append) {
                appendEnvironment.setSelection(true);
                replaceEnvironment.setSelection(false);
            } else {
                replaceEnvironment.setSelection(true);
                appendEnvironment.setSelection(false);
            }
            updateEnvironment(configuration);
            updateAppendReplace();
        }

        /**
         * @param configuration
         */
        public void performApply(final IExternalToolsConfiguration configuration) {
            // Each row's data is an EnvironmentVariable, and a duplicate name keeps the value of
            // the later row. For example, rows A=1 and B=2 store a two-entry map, while no rows at
            // all store null instead of an empty map.
            TableItem[] items = environmentTable.getTable().getItems();
            Map map = new HashMap<String, String>(items.length);
            for (int i = 0; i < items.length; i++) {
                EnvironmentVariable var = (EnvironmentVariable) items[i].getData();
                map.put(var.getName(), var.getValue());
            }
            configuration.setAttribute("ATTR_ENVIRONMENT_VARIABLES", map.size() > 0 ? map : null);
            // Stores true when the append radio button is selected and false when replace is
            // selected.
            configuration.setAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", appendEnvironment.getSelection());
        }

        /******************************************************
         * nested/innerclasses
         ******************************************************/

        /**
         * Provides information for the viewer based on the builder configuration.
         */
        static class ExtBuildersEnvTabContentProvider implements IStructuredContentProvider {

            /**
             * Constructor
             */
            public ExtBuildersEnvTabContentProvider() {
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
             */
            public Object[] getElements(final Object inputElement) {
                // An empty array is returned when the read throws or the map is null or empty, so
                // the table then shows no rows.
                EnvironmentVariable[] interim = new EnvironmentVariable[0];
                IExternalToolsConfiguration config = (IExternalToolsConfiguration) inputElement;
                Map m = null;
                try {
                    m = config.getAttribute("ATTR_ENVIRONMENT_VARIABLES", (Map) null);
                } catch (Exception e) {
                    return interim;
                }
                if (m == null || m.isEmpty()) {
                    return interim;
                }
                // The names are copied once and each value is looked up by its name. A map {X=1,
                // Y=2} gives two EnvironmentVariable rows in the map's iteration order, which the
                // comparator then reorders.
                interim = new EnvironmentVariable[m.size()];
                String[] varNames = new String[m.size()];
                m.keySet().toArray(varNames);
                for (int i = 0; i < m.size(); i++) {
                    interim[i] = new EnvironmentVariable(varNames[i], (String) m.get(varNames[i]));
                }

                return interim;
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IContentProvider#dispose()
             */
            public void dispose() {
            }

            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
             */
            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
                // A null input installs no comparator.
                if (newInput == null) {
                    return;
                }
                if (viewer instanceof TableViewer) {
                    TableViewer tableViewer = (TableViewer) viewer;
                    // nothing to sort if the table is already disposed
                    if (tableViewer.getTable().isDisposed()) {
                        return;
                    }
                    // A new comparator is installed on every input change. Nulls sort first and
                    // names are compared ignoring case, so "abc" comes before "ABD".
                    tableViewer.setComparator(new ViewerComparator() {
                        public int compare(final Viewer compareViewer, final Object e1, final Object e2) {
                            if (e1 == null) {
                                return -1;
                            }
                            if (e2 == null) {
                                return 1;
                            }
                            return ((EnvironmentVariable) e1).getName().compareToIgnoreCase(((EnvironmentVariable) e2).getName());
                        }
                    });
                }
            }

        }

    }

}
