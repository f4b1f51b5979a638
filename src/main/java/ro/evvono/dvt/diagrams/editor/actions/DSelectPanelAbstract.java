/*
 * Provides a two-pane selection dialog: a filtered list on the left, a column of move buttons in
 * the middle and a filtered list on the right, each list with its own filter text box above it.
 * Subclasses supply the lists, the item moves, the status bar, extra buttons, the initial data and
 * the New/Apply action through abstract methods. createMainArea builds the left side, then the
 * buttons, then the right side, and only afterwards calls addStatusBar, addButtons and setInput,
 * so those hooks can use both panels. Typing in a filter box re-filters its list and recolours the
 * box.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMessages;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;
import ro.evvono.dvt.diagrams.uml.utils.FilteredList;
import ro.evvono.dvt.diagrams.uml.utils.MouseEnhancedFilteredList;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

public abstract class DSelectPanelAbstract extends DEditorDialog {

    public DSelectPanelAbstract(DDiagramEditor diagramEditor, Point location, boolean hasStatusLine) {
        super(diagramEditor, location, hasStatusLine);
    }

    /**
     * Single-entry placeholder that subclasses can show when a list has nothing to display.
     */
    protected static final Object[] NO_DATA = { "No data." };

    /**
     * Both panels are null until createMainArea has created them.
     */
    protected MouseEnhancedFilteredList leftPanel;
    protected MouseEnhancedFilteredList rightPanel;

    /**
     * Only stored and returned here; the subclass decides how they are used.
     */
    private LabelProvider leftPanelProvider;
    private LabelProvider rightPanelProvider;

    private Button addButton;
    private Button removeButton;
    private Button addAllButton;
    private Button removeAllButton;

    private Text rightPanelFilterTextBox;
    private Text leftPanelFilterTextBox;

    protected Composite fPanelContainer;

    /**
     * The content of the dialog should be created here.
     */
    @Override
    public void createMainArea(Composite parent) {
        // Replaces the parent's layout with one column and no side margins.
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        parent.setLayout(gl);

        fPanelContainer = new Composite(parent, SWT.NONE);
        fPanelContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns: left list, button column, right list.
        fPanelContainer.setLayout(new GridLayout(3, false));

        Composite leftContainer = new Composite(fPanelContainer, SWT.NONE);
        leftContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        leftContainer.setLayout(gl);
        leftPanelFilterTextBox = new Text(leftContainer, SWT.BORDER);
        leftPanelFilterTextBox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        leftPanelFilterTextBox.setText("");

        // The subclass builds the list; true marks the left side.
        leftPanel = createSpecificPanelProviders(leftContainer, true);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Gives each list a preferred width of 300 pixels.
        gridData.widthHint = 300;
        leftPanel.setLayoutData(gridData);
        // Mouse and selection behaviour come from the subclass, per panel.
        leftPanel.addMouseListener(getMouseListener(leftPanel));
        leftPanel.addSelectionListener(getSelectionListener(leftPanel));
        leftPanelFilterTextBox.addModifyListener(getModifyListener(leftPanelFilterTextBox, leftPanel));

        Composite buttonContainer = new Composite(fPanelContainer, SWT.NONE);
        buttonContainer.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

        // Vertical row layout stacks the buttons, centred in the column.
        RowLayout rl = new RowLayout(SWT.VERTICAL);
        rl.center = true;
        buttonContainer.setLayout(rl);
        // Hook for content above the buttons; empty unless overridden.
        createFiltersLabel(buttonContainer);

        Composite separator = new Composite(buttonContainer, SWT.NONE);
        // Blank 31x100 spacer that pushes the first button pair down.
        separator.setLayoutData(new RowData(31, 100));

        addButton = new Button(buttonContainer, SWT.PUSH);
        addButton.setLayoutData(new RowData(31, 31));
        addButton.setImage(DVTImages.imageCache.getImage(DVTImages.ARROW_LEFT_RIGHT_IMG));
        addButton.setToolTipText(DMessages.SelectPanel_Add_Button_TT);
        addButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The current left selection goes to the subclass, then the left selection is
                // cleared so a second click adds nothing again.
                Object[] selection = leftPanel.getSelection();
                addItems(selection);
                leftPanel.setSelection(new Object[0]);
            }

        });

        removeButton = new Button(buttonContainer, SWT.PUSH);
        removeButton.setLayoutData(new RowData(31, 31));
        removeButton.setImage(DVTImages.imageCache.getImage(DVTImages.ARROW_RIGHT_LEFT_IMG));
        removeButton.setToolTipText(DMessages.SelectPanel_Remove_Button_TT);
        removeButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Mirrors the add button: the right selection goes to removeItems, then that
                // selection is cleared.
                Object[] selection = rightPanel.getSelection();
                removeItems(selection);
                rightPanel.setSelection(new Object[0]);
            }

        });

        // Second spacer separating single moves from the move-all pair.
        Composite separator2 = new Composite(buttonContainer, SWT.NONE);
        separator2.setLayoutData(new RowData(31, 100));

        addAllButton = new Button(buttonContainer, SWT.PUSH);
        addAllButton.setLayoutData(new RowData(31, 31));
        addAllButton.setImage(DVTImages.imageCache.getImage(DVTImages.DARROW_LEFT_RIGHT_IMG));
        addAllButton.setToolTipText(DMessages.SelectPanel_Add_All_Button_TT);
        addAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                addAll();
            }

        });

        removeAllButton = new Button(buttonContainer, SWT.PUSH);
        removeAllButton.setLayoutData(new RowData(31, 31));
        removeAllButton.setImage(DVTImages.imageCache.getImage(DVTImages.DARROW_RIGHT_LEFT_IMG));
        removeAllButton.setToolTipText(DMessages.SelectPanel_Remove_All_Button_TT);
        removeAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                removeAll();
            }

        });

        Composite rightContainer = new Composite(fPanelContainer, SWT.NONE);
        rightContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        rightContainer.setLayout(gl);
        rightPanelFilterTextBox = new Text(rightContainer, SWT.BORDER);
        rightPanelFilterTextBox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        rightPanelFilterTextBox.setText("");

        // false marks the right side.
        rightPanel = createSpecificPanelProviders(rightContainer, false);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.widthHint = 300;
        rightPanel.setLayoutData(gridData);
        rightPanel.addMouseListener(getMouseListener(rightPanel));
        rightPanel.addSelectionListener(getSelectionListener(rightPanel));
        rightPanelFilterTextBox.addModifyListener(getModifyListener(rightPanelFilterTextBox, rightPanel));

        // These hooks run only after both panels and the button column exist.
        addStatusBar();

        addButtons(fPanelContainer);
        setInput();
    }

    /**
     * Called once per side with that side's container; isleft tells which list to build.
     */
    public abstract MouseEnhancedFilteredList createSpecificPanelProviders(Composite rightContainer, boolean isleft);

    public abstract void addStatusBar();

    public abstract void addItems(Object[] selection);

    public abstract void removeItems(Object[] selection);

    public abstract void addAll();

    public abstract void removeAll();

    public abstract void setInput();

    public abstract MouseListener getMouseListener(FilteredList panel);

    public abstract SelectionListener getSelectionListener(FilteredList panel);

    public abstract void addButtons(Composite mainArea);

    /**
     * New passes true, Apply passes false.
     */
    public abstract void openEditor(boolean create_new);

    public LabelProvider getRightPanelProvider() {
        return rightPanelProvider;
    }

    public void setRightPanelProvider(LabelProvider rightPanelProvider) {
        this.rightPanelProvider = rightPanelProvider;
    }

    public LabelProvider getLeftPanelProvider() {
        return leftPanelProvider;
    }

    public void setLeftPanelProvider(LabelProvider leftPanelProvider) {
        this.leftPanelProvider = leftPanelProvider;
    }

    public void createFiltersLabel(Composite buttonContainer) {
        // empty by default; subclasses may add content above the buttons
    }

    /**
     * Creates the Cancel, New and Apply buttons.
     */
    @Override
    protected void createBottomArea(Composite parent) {
        // One column per button: Cancel, New, Apply.
        Composite buttonsComposite = createButtonsComposite(parent, 3);
        createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> close());
        createButton(buttonsComposite, SWT.PUSH, "New", () -> openEditor(true));
        createButton(buttonsComposite, SWT.PUSH, "Apply", () -> openEditor(false));
    }

    /**
     * The listener is registered on filterTextBox itself, so e.widget is that box. The text
     * becomes the panel filter, and the background switches between the empty and the non-empty
     * registry colours.
     */
    private ModifyListener getModifyListener(Text filterTextBox, FilteredList panel) {
        return new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                String text = ((Text) e.widget).getText();
                panel.setFilter(text);
                DVTColorUtil.INSTANCE.setForeground(filterTextBox, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.foregroundColor"));
                if (filterTextBox.getText().length() == 0) {
                    DVTColorUtil.INSTANCE.setBackground(filterTextBox, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
                } else {
                    DVTColorUtil.INSTANCE.setBackground(filterTextBox, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"));
                }
            }
        };
    }
}
