package ro.evvono.dvt.ui.views;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.core.IPluginConfig;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.StringMatcher;

@SuppressWarnings("deprecation")
public abstract class AbstractTreeInformationControl extends DVTPopupDialog
		implements IInformationControl, 
		IInformationControlExtension,
		IInformationControlExtension2,
		DisposeListener,
		IFilterableView {
	/**
	 * the id associated with the single text filter, when only one exists (UIJobTextFilter
	 * is used to manage different text filters)
	 */
    public static final String DEFAULT_TREE_ID = "default-tree";
    public static final String DEFAULT_FILTER_ID = "default-filter";
    /** used for textfilter objects */
    private Map<String, TextFilterObject> fTextFilters = new HashMap<String, TextFilterObject>();
	/**
	 * the project associated with the popup dialog
	 */
	protected IProject fProject;
	/**
	 * the plugin configuration associated with the popup dialog
	 */
	protected IPluginConfig fPluginConfig;
	/**
	 * the tree style 
	 */
	private int fTreeStyle;
	/**
	 * the tree used to show the information
	 */
	private Tree fTree;
	/**
	 * the lazy viewers specific content provider
	 */
	private TreeViewContentProvider fLazyContentProvider;
	/**
	 * used to place the menu button on the header of the viewer
	 */
	private Composite fViewMenuButtonComposite;
	/**
	 * action used to show the dialog menu (window -> show view menu)
	 */
	private IAction fShowViewMenuAction;
	/**
	 * the top composite of a dialog area to manage the layout operation
	 * when the infoText is changed
	 */
	private Composite fTopComposite;
	/**
	 * Creates a tree information control with the given shell as parent.
	 * The tree style has to be a valid SWT style.
	 * @param parent the parent shell
	 * @param shellStyle the additional styles for the shell
	 * @param treeStyle the SWT styles for the tree widget
	 * @param commandId the ID of the command that invoked this control, or <code>null</code>
	 * @param showStatusField <code>true</code> iff the status field should be shown at the bottom
	 * @param pluginConfig
	 * @param project
	 */
	public AbstractTreeInformationControl(
			final IPluginConfig pluginConfig,
			final Shell parent,
			final int shellStyle,
			final int treeStyle,
			final String commandId,
			final boolean showStatusField,
			final IProject project) {
		super(parent, shellStyle, true, true, true, true, true, null, null);
		
		fPluginConfig = pluginConfig;
		fProject = project;
		fTreeStyle = treeStyle;
		
		if(hasHeader()) {
			setTitleText("");
		}
		setInfoText("");
		create();
		setInfoText(getStatusFieldText());
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		fTopComposite = parent;
		createTreeViewer(parent, fTreeStyle);
		fTree.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent event) {
				
				AbstractTreeInformationControl.this.handleKeyEvent(event);
				
				// user has hitted Escape key
				if (event.character == '\u001b') {
					dispose();
				}

				// user is using the enter key for autocompletion
				else if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {

					gotoSelectedElement(DEFAULT_TREE_ID);
				}
				
				// user is using the BACKSPACE to edit the default filter
				else if (event.keyCode == SWT.BS) {
					TextFilterObject tfo = fTextFilters.get(DEFAULT_FILTER_ID);
					if(tfo == null) {
						return;
					}
					Text filterText = tfo.getTextFilter();
					if(filterText == null) {
						return;
					}
					String text = filterText.getText();

					filterText.setFocus();
					
					filterText.setText(text.substring(0, Math.max(0, text.length() - 1)));
					filterText.setSelection(filterText.getCharCount(),
							filterText.getCharCount());
				}
				else if (event.character != '\u0000'
						&& 
						((
							(	Character.isJavaIdentifierPart(event.character) && 
								// alfanumeric characters 
								// no esc
								event.keyCode != SWT.ESC
							)
						|| 
							// any of the wild card characters:
							// any string
							 event.character == '*' || 
							// match any character  
							 event.character == '.' ||
							// match optional single character  
							 event.character == '?'
						))){
					/*
					 * this is for the automatic search filters 
					 */
					
					/* the filters should only work when character == keyCode, otherwise it is a combination
					 * like 'ctrl+v' that must NOT insert 'v' in the filter
					 */
					if(event.character != (char) event.keyCode) {
						return;
					}
					TextFilterObject tfo = fTextFilters.get(DEFAULT_FILTER_ID);
					if(tfo == null) {
						return;
					}
					Text filterText = tfo.getTextFilter();
					if(filterText == null) {
						return;
					}
					filterText.setText(filterText.getText() + event.character);
					filterText.setFocus();
					filterText.setSelection(filterText.getCharCount(),
							filterText.getCharCount());
				}
				
				else if (event.keyCode == SWT.ARROW_LEFT) {
					TreeItem sel[] = fTree.getSelection();
					if(sel.length==0) {
						return;
					}
					sel[0].setExpanded(false);
					IDVTElementWrapper wrap = 
							(IDVTElementWrapper)sel[0].getData();
					wrap.setExpanded(IDVTElementWrapper.COLLAPSED);
				}
				else if (event.keyCode == SWT.ARROW_RIGHT) {
					TreeItem sel[] = fTree.getSelection();
					if(sel.length==0) {
						return;
					}
					sel[0].setExpanded(true);
					IDVTElementWrapper wrap = 
							(IDVTElementWrapper)sel[0].getData();
					wrap.setExpanded(IDVTElementWrapper.EXPANDED);
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});
		fTree.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				gotoSelectedElement();
			}

			public void widgetSelected(SelectionEvent e) {
			}

		});
		fTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (fTree.getSelectionCount() < 1) {
					return;
				}
				if (e.button != 1) {
					return;
				}
				if(!fTree.equals(e.getSource())) {
					return;
				}
				Object o = fTree.getItem(new Point(e.x, e.y));
				TreeItem i[] = fTree.getSelection();
				TreeItem selection = i[0];
				if (selection.equals(o)) {
					gotoSelectedElement();
				} 
			}
		});
		addDisposeListener(this);
		return fTree;
	}

	/**
	 * Creates a tree information control with the given shell as parent. The
	 * additional styles are applied to the shell and the tree widget.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param shellStyle
	 *            the additional styles for the shell
	 * @param treeStyle
	 *            the additional styles for the tree widget
	 * @param pluginConfig
	 *            the plugin configuration
	 * @param project
	 */
	public AbstractTreeInformationControl(
			final IPluginConfig pluginConfig,
			final Shell parent,
			final int shellStyle,
			final int treeStyle,
			final IProject project) {
		this(pluginConfig, parent, shellStyle, treeStyle, null, false, project);
	}

	/**
	 * Creates the tree viewer to show the information.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the additional styles for the tree widget
	 * 
	 */
	protected void createTreeViewer(
			Composite parent, 
			int style) {
		fTree = new Tree(parent,
				SWT.VIRTUAL | SWT.SINGLE | (style & ~SWT.MULTI));
		fLazyContentProvider = new TreeViewContentProvider(fTree,
				getLabelProvider());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = fTree.getItemHeight() * 12;
		fTree.setLayoutData(gd);
		getShell().setText(getTitle());
	}
	/**
	 * @return the title (used for the shell)
	 */
	protected abstract String getTitle();
	/**
	 * @return the label provider associated with the dialog
	 */
	protected abstract DVTBaseLabelProvider getLabelProvider();
	/**
	 * Set the input for the dialog list, using an array of wrappers
	 * @param input the list of wrappers
	 */
	protected void setInputWrappers (List<IDVTElementWrapper> input) {
		if (fTree == null) {
			return;
		}
		fTree.setRedraw(false);
		fLazyContentProvider.setInput(input, -1);
		fTree.setRedraw(true);
	}

	/**
	 * Returns the id used for the dialog bounds
	 * @return an id used for storing the menu bounds
	 */
	protected abstract String getId();
	/**
	 * Tells whether the popup should have a header or not
	 * @return true if the popup has a header
	 */
	protected boolean hasHeader() {
		return false;
	}
	/**
	 * Creates a horizontal separator
	 * 
	 * @param parent
	 *            the parent element
	 */
	protected void createHorizontalSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.LINE_SOLID);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * {@inheritDoc}
	 */
	protected void updateStatusFieldText() {
		setInfoText(getStatusFieldText());
	}

	/**
	 * {@inheritDoc}
	 */
	protected void handleStatusFieldClicked() {
	}
	/**
	 * Return the text for the status field
	 * @return the text associated with the status field
	 */
	protected String getStatusFieldText() {
		return "";
	}
	/**
	 * Updates this control
	 */
	public abstract void update();
	
	/**
	 * Returns the selected element.
	 * 
	 * @return the selected element or <code>null</code> iff no element is
	 *         selected
	 */
	protected Object getSelectedElement() {
		if (fTree == null) {
			return null;
		}

		TreeItem[] sel = fTree.getSelection();
		if (sel == null || sel.length == 0) {
			return null;
		}

		Object data = sel[0].getData();
		if(data != null) {
			return data;
		}
		return null;
	}

	protected abstract void gotoSelectedElement();

	/**
	 * {@inheritDoc}
	 */
	public void setInformation(String information) {
		// this implementation ignores setInformation
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void fillDialogMenu(IMenuManager dialogMenu) {
		/* allow specific children to add items to the menu */
		super.fillDialogMenu(dialogMenu);
		fillViewMenu(dialogMenu);
	}
	/**
	 * Allow specific implementations to add their menu items to the given menu
	 * @param viewMenu the menu 
	 */
	protected void fillViewMenu(IMenuManager viewMenu) {
		
	}
	/**
	 * {@inheritDoc}
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			open();
		} else {
			saveDialogBounds(getShell());
			getShell().setVisible(false);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean close() {
		
		/* dispose the default text filter, if it exists */
		if(getTextFilterObject(DEFAULT_FILTER_ID) != null) {
			getTextFilterObject(DEFAULT_FILTER_ID).dispose();
		}

		if(fTree != null && fTree.isDisposed()) {
			fTree.dispose();
		}
		fTree = null;
		return super.close();
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {

	}

	/**
	 * {@inheritDoc}
	 */
	public void widgetDisposed(DisposeEvent event) {
		fTree = null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasContents() {
		if (fTree != null) {
			return true;
		}
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public void setSizeConstraints(int maxWidth, int maxHeight) {
	}

	public Point computeSizeHint() {
		// return the shell's size
		// note that it already has the persisted size if persisting
		// is enabled.
		return getShell().getSize();
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void setLocation(Point location) {

		/*
		 * The location is only set here when it is not persisted through
		 * the dialog settings.
		 */

		if (!getPersistLocation() || !getPersistSize()
				|| getDialogSettings() == null) {
			getShell().setLocation(location);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSize(int width, int height) {
		getShell().setSize(width, height);
	}

	/*
	 * @see org.eclipse.jface.text.IInformationControl#addDisposeListener(org.eclipse.swt.events.DisposeListener)
	 */
	public void addDisposeListener(DisposeListener listener) {
		getShell().addDisposeListener(listener);
	}

	/*
	 * @see org.eclipse.jface.text.IInformationControl#removeDisposeListener(org.eclipse.swt.events.DisposeListener)
	 */
	public void removeDisposeListener(DisposeListener listener) {
		getShell().removeDisposeListener(listener);
	}

	/*
	 * @see org.eclipse.jface.text.IInformationControl#setForegroundColor(org.eclipse.swt.graphics.Color)
	 */
	public void setForegroundColor(Color foreground) {
		applyForegroundColor(foreground, getContents());
	}

	/*
	 * @see org.eclipse.jface.text.IInformationControl#setBackgroundColor(org.eclipse.swt.graphics.Color)
	 */
	public void setBackgroundColor(Color background) {
		applyBackgroundColor(background, getContents());
	}

	/*
	 * @see org.eclipse.jface.text.IInformationControl#isFocusControl()
	 */
	public boolean isFocusControl() {
		if (fTree.isFocusControl()	|| 
			getTextFilterObject(DEFAULT_FILTER_ID).isFocusControl()) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFocus() {
		getShell().forceFocus();
		getTextFilterObject(DEFAULT_FILTER_ID).getTextFilter().setFocus();
	}


	/*
	 * @see org.eclipse.jface.text.IInformationControl#addFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void addFocusListener(FocusListener listener) {
		getShell().addFocusListener(listener);
	}

	/*
	 * @see org.eclipse.jface.text.IInformationControl#removeFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void removeFocusListener(FocusListener listener) {
		getShell().removeFocusListener(listener);
	}
	/**
	 * Creates the text filter 
	 * @param textFilterId the id used by UIJobTextFilter to manage the various filters
	 * @param parent the parent composite used to layout the filter 
	 */

	protected void createTextFilter(
			final String textFilterId,
			final Composite parent, 
			final String treeId,
			boolean searchForPorts) {
		fTextFilters.put(textFilterId, new TextFilterObject(this, textFilterId, parent, treeId, searchForPorts));
	}
	/**
	 * @param textFilterId the id used by UIJobTextFilter to manage the various filters
	 * @param message the message to be displayed when the filter is empty
	 */
	protected void setTextFilterMessage(
			final String textFilterId,
			final String message) {
		TextFilterObject tfo = getTextFilterObject(textFilterId);
		if(tfo == null) {
			return;
		}
		tfo.setTextFilterMessage(message);
	}
	
	protected TextFilterObject getTextFilterObject(final String textFilterId) {
		if(textFilterId==null) {
			return null;
		}
		return fTextFilters.get(textFilterId);
	}
	/**
	 * used by the update filter. returns the search segments of the given filter,
	 * or an empty array if the filter does not exist
	 */
	public StringMatcher[] getSearchSegments(final String textFilterId) {
		TextFilterObject tfo = getTextFilterObject(textFilterId);
		if(tfo==null) {
			return new StringMatcher[0];
		}
		return tfo.getSearchSegments();
	}
	public String getSearchPort(final String textFilterId){
		TextFilterObject tfo = getTextFilterObject(textFilterId);
		if(tfo==null) {
			return "";
		}
		return tfo.getSearchPort();
	}
	public boolean[] getSearchStrictness(final String textFilterId) {
		TextFilterObject tfo = getTextFilterObject(textFilterId);
		if(tfo==null) {
			return new boolean[0];
		}
		return tfo.getSearchTextStrictness();
	}
	public StringMatcher getStringMatcher(final String textFilterId) {
		TextFilterObject tfo = getTextFilterObject(textFilterId);
		if(tfo==null) {
			return null;
		}
		return tfo.getStringMatcher();
	}
	
	
	////////// HEADER METHODS ///////////////
	// this will create the menu button on the header
	@Override
	protected Control createTitleMenuArea(Composite parent) {
		fViewMenuButtonComposite = (Composite) super
				.createTitleMenuArea(parent);
		if (hasHeader()) {
			createTextFilter(DEFAULT_FILTER_ID, 
					parent, 
					DEFAULT_TREE_ID, 
					false);
		}
		fShowViewMenuAction = new Action("showViewMenu") { //$NON-NLS-1$
			public void run() {
				showDialogMenu();
			}
		};
		fShowViewMenuAction.setEnabled(true);
		fShowViewMenuAction.setActionDefinitionId(
				"org.eclipse.ui.window.showViewMenu"); //$NON-NLS-1$
		return fViewMenuButtonComposite;
	}
	
	/** 
	 * Overriden to avoid calling the dialogs createTitleControl if the subclasses have no header 
	 * but still want to add subclass-specific title controls
	 */
	@Override
	protected Control createTitleControl(Composite parent) {
		if (hasHeader()) {
			return super.createTitleControl(parent);
		}
		else {
			
			createTextFilter(DEFAULT_FILTER_ID, 
					parent, 
					DEFAULT_TREE_ID, 
					false);
			return getTextFilterObject(DEFAULT_FILTER_ID).getTextFilter();
		}
	}
	protected void setTabOrder(Composite composite) {
		if (hasHeader()) {
			composite.setTabList(new Control[] {
					getTextFilterObject(DEFAULT_FILTER_ID).getTextFilter(),
					fTree
			});
		} else{
			fViewMenuButtonComposite.setTabList(new Control[] {
					getTextFilterObject(DEFAULT_FILTER_ID).getControl()
			});
			composite.setTabList(new Control[] {
					fViewMenuButtonComposite, 
					fTree
			});
		}
	}
	
	/** returns the project of the editor passed (as abstract editor)  as param */
	protected IProject getProject(ITextEditor e) {
		if(e==null) {
			return null;
		}
	
		IEditorInput input = e.getEditorInput();
		if(input==null) { 
			return null;
		}
		
		IFile file = input.getAdapter(IFile.class);
		if(file==null) { 
			return null;
		}
		
		IProject proj = file.getProject();
		return proj;
	}
	protected Tree getTree() {
		return fTree;
	}
	/**
	 * @return the wrapper associated with the selected element or <code>null</code> if the selection 
	 * is empty or if the selected object has no associated wrapper 
	 */
	public IDVTElementWrapper getSelectedWrapper() {
		TreeItem[] sel = getTree().getSelection();
		if (sel == null || sel.length == 0) {
			return null;
		}
		if (sel[0].getData() == null) {
			return null;
		}
		if (!(sel[0].getData() instanceof IDVTElementWrapper)) {
			return null;
		}
		return (IDVTElementWrapper)sel[0].getData();
	}
	@Override
	public void gotoSelectedElement(final String treeId) {
		gotoSelectedElement();
	}
	@Override
	public void setFocusOnTree(final String treeId) {
		getTree().setFocus();
	}
	@Override
	public String prepareText(
			final String textFilterId,
			final String text) {
		DVTColorUtil.INSTANCE.setBackground(getTextFilterObject(AbstractTreeInformationControl.DEFAULT_FILTER_ID)
				.getTextFilter(), getBackground());
		return text;
	}
	@Override
	public void stringMatcherUpdated(final String uIJobTextFilterId) {
		update();
	}
	/**
	 * used by children to handle the key event
	 * @param event the key event generated when a key is pressed
	 */
	public void handleKeyEvent(KeyEvent event) {
		
	}
	/**
	 * convenience method to handle the layout when subclasses display more info
	 */
	@Override
	protected void setInfoText(String text) {
		super.setInfoText(text);
		if(fTopComposite==null) {
			return;
		}
		fTopComposite.layout(true);
	}
	/**
    * @return the foreground color system color. Can be used by children to
    * set the default foreground color
    */
   protected Color getForeground() {
	   if ((getShellStyle() & SWT.NO_FOCUS) != 0) {
		   return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_INFO_FOREGROUND);
       }
	   return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
   }
   /**
    * @return the background color system color. Can be used by children to
    * set the default background color (according to the SWT style used)
    */
   protected Color getBackground() {
	   if ((getShellStyle() & SWT.NO_FOCUS) != 0) {
		   return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
       }
	   return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
   }   
}
