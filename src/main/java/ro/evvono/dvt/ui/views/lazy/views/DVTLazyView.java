package ro.evvono.dvt.ui.views.lazy.views;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.MenuCommandInstaller;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.inspect.InspectViewSelectionListener;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeExpandCollapseActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyViewCommon;

/**
 * Base view for lazily populated trees. A subclass must assign the lazy tree in
 * createViewSpecificPartControl, because createPartControl, setFocus and installContextMenu use it
 * right after with no null check.
 */
public abstract class DVTLazyView extends DVTLazyViewCommon implements IPropertyChangeListener
{
   protected static final String DEFAULT_FILTER_HELPER_TEXT = "Filter by: hierarchical name .port";
   private static final String SELECT_TOP_MESSAGE = "You have not yet selected a top.";

   /**
    * The lazily populated tree shown by the view
    */
   private LazyTree lazyTree;

   /**
    * Swapped wholesale by setSelectionChangedListeners; fireSelectionChanged reads whichever list
    * is current.
    */
   private ListenerList<ISelectionChangedListener> fSelectionChangedListeners = new ListenerList<>();
   // The text filters, keyed by filter id
   private Map<String, TextFilterObject> fTextFilters = new HashMap<>();

   // The text box that shows the view message instead of the tree
   private Text selectRootTextBox;
   private Composite textBoxComposite;
   private Composite buttonComposite;
   private Label selectTopTextBox;
   private Button selectTopButton;

   @Override
   public void updateLabels(EnumSet<TreeViewContentProvider.LabelUpdateKind> labelUpdateKind)
   {
      // Label updates can arrive before the part control has built the tree; they are dropped
      // then.
      if (lazyTree == null)
      {
         return;
      }
      lazyTree.doAction(LazyTreeAction.UPDATE_LABELS,
            new LazyTreeActionArguments(getObjection()));
   }

   /**
    * Order matters: the tree must exist before the mouse and context-menu listeners attach, and
    * the view registers with the manager only once a menu was installed.
    */
   @Override
   public void createPartControl(Composite parent)
   {
      // now let's create the tree to display the classes and their hierarchy
      createViewSpecificPartControl(parent);

      // if double clicked, a selected element will open the reference source in an editor
      lazyTree.getTree().addMouseListener(new MouseAdapter() {
         @Override
         public void mouseDoubleClick(MouseEvent e) {
            gotoSelectedElement(DEFAULT_TREE_ID);
         }
      });

      // init context menu
      MenuManager menuManager = installContextMenu();
      // With no usable tree widget the method returns early, so the view is never registered with
      // the view manager, yet dispose still unregisters it.
      if(menuManager==null) {
         return;
      }
      // The menu is emptied before every showing and rebuilt by the listener, so entries added by
      // createCustomContextMenu never pile up.
      menuManager.setRemoveAllWhenShown(true);
      // this function is overridden by views that want to show a different context menu
      menuManager.addMenuListener(new IMenuListener() {
         @Override
         public void menuAboutToShow(IMenuManager manager) {
            createCustomContextMenu(manager);
         }
      });
      // create a custom menu
      createCustomContextMenu(menuManager);

      DVTViewManager.getInstanceByCurrentWorkbenchWindow().registerView(this);
   }

   @Override
   public LazyTree getLazyTree()
   {
      return lazyTree;
   }

   public void setLazyTree(LazyTree lazyTree)
   {
      this.lazyTree = lazyTree;
   }

   @Override
   public void setFocus()
   {
      lazyTree.getTree().setFocus();
   }

   public ListenerList getSelectionChangedListeners()
   {
      return fSelectionChangedListeners;
   }

   public void setSelectionChangedListeners(ListenerList selectionChangedListeners)
   {
      this.fSelectionChangedListeners = selectionChangedListeners;
   }

   @Override
   public ISelection getSelection()
   {
      // Selection can be queried before the tree is initialised; callers must accept null here.
      if(lazyTree==null){
         return null;
         // the tree might be null if not initialized, but we can still expect
         // this event, so we need to return something.
      }

      List<Object> list = new ArrayList<>();
      TreeItem tis[] = lazyTree.getTreeItemSelection();
      for (TreeItem ti : tis)
   {
      // Items with no data are skipped, so the selection can be empty even when tree items are
      // selected.
      if(ti.getData()==null){
         continue;
      }
      Object tp = ti.getData();
      if (tp instanceof TreePath)
      {

         IDVTElementWrapper wrapper;
         Object element = ((TreePath) tp).getElement();

         // Elements already wrapped are reused as they are; only raw elements get a new wrapper
         // with project, parent and power-domain info.
         if (element instanceof IDVTElementWrapper)
         {
            wrapper = (IDVTElementWrapper) element;
         }
         else
         {
            wrapper = new DVTTreeElementWrapper(element);
            wrapper.setProject(getProject());
            TreePath parentTP = ((TreePath) tp).getParent();

            // A parent wrapper is set only when the parent is the top dummy path; deeper elements
            // keep no parent link here.
            if (parentTP != null && parentTP.equals(TreePath.TOP_DUMMY_TREE_PATH)) {
               wrapper.setParent(new DVTTreeElementWrapper(parentTP));
            }

            // check if a power format model with power domains exists
            DVTPFModel pfModel = DVTPFUtils.getUpfModel(getProject());
            // Power-domain info is added only when the project has a power-format model that
            // defines domains; the node path is joined with "/" to match ElementPath.from.
            if(pfModel!=null && pfModel.hasPowerDomains()){
               // we have a power domain. Add domain info
               String nodePath = ((TreePath) tp).toString("/");

               String pfInfo = pfModel.getPDNameForPath(ElementPath.from(nodePath, "/"));

               wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.POWER_DOMAIN_NAME, pfInfo);
            }
         }

         //store treepath in wrapper
         wrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH, tp);
         // Every kept element carries its tree path, which the arrow-key handlers later read back
         // to expand or collapse.
         list.add(wrapper);
      }

   }
      // Elements whose data is not a TreePath are left out of the selection.
      return new StructuredSelection(list.toArray());
   }

   @Override
   public void removeSelectionChangedListener(ISelectionChangedListener listener)
   {
      fSelectionChangedListeners.remove(listener);
   }

   @Override
   public void setSelection(ISelection selection)
   {
      // dvt does not allow selection from outside
   }

   @Override
   public void addSelectionChangedListener(ISelectionChangedListener listener) {
      fSelectionChangedListeners.add(listener);

   }

   @Override
   public TreeViewContentProvider getExpandableContentProvider()
   {
      return null;
   }

   @Override
   protected TextFilterObject getTextFilterObject(String textFilterId)
   {
      if(textFilterId==null) {
         return null;
      }
      // The map is nulled in dispose, so lookups after disposal return null instead of throwing.
      if(fTextFilters==null) {
         // we can become NULL in dispose
         return null;
      }
      return fTextFilters.get(textFilterId);
   }


   public void init(IViewSite site) throws PartInitException {
      // The view is installed as selection provider before the superclass init runs.
      site.setSelectionProvider(this);
      super.init(site);
   }

   /**
    *
    * Manages the appearance of the context menu.
    *
    * @return The installed context menu manager, or null if the tree is not available.
    */
   private MenuManager installContextMenu()
   {
      Tree elementTree = getLazyTree().getTree();
      if (elementTree == null || elementTree.isDisposed())
      {
         return null;
      }

      elementTree.addListener(SWT.Selection, new Listener()
      {
         public void handleEvent(Event event)
         {
            // The selection is rebuilt from the tree on each event, and the raw SWT event is
            // passed on to listeners.
            fireSelectionChanged(new DVTSelectionChangedEvent(DVTLazyView.this, getSelection(), event));
         }
      });

      // add the listener that fires selection change events when tree gets focus
      elementTree.addFocusListener(new FocusListener()
      {
         public void focusLost(FocusEvent e)
         {
         }

         public void focusGained(FocusEvent e)
         {
            // Focus gain fires too, so listeners learn the selection when the view is re-entered
            // without a click.
            fireSelectionChanged(new DVTSelectionChangedEvent(DVTLazyView.this, getSelection(), null));
         }
      });

      return MenuCommandInstaller.installContextMenu(this, elementTree);
   }

   /**
    * Notify all subscribed selection listeners.
    *
    */
   public void fireSelectionChanged(final SelectionChangedEvent event)
   {
      // Works on a snapshot of the listeners, and SafeRunnable keeps one failing listener from
      // stopping the rest.
      Object[] listeners = fSelectionChangedListeners.getListeners();
      for (int i = 0; i < listeners.length; ++i)
      {
         final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
         SafeRunnable.run(new SafeRunnable()
         {
            public void run()
            {
               l.selectionChanged(event);
            }
         });
      }
   }

   /**
    * This method will create the text filter using the given filterId and then it will
    * add the text filter to the HashMap of filters.
    *
    * @param filterId is the ID which distinguishes the filters from one another.
    * @param parent The composite that needs to have the filter
    * @param treeId The tree we want to filter
    */
   protected void createTextFilter(String filterId, Composite parent, String treeId, boolean searchForPorts) {
      createTextFilter(filterId, parent, treeId, searchForPorts, null);
   }

   /**
    * This method will create the text filter using the given filterId and then it will
    * add the text filter to the HashMap of filters.
    *
    * @param filterId is the ID which distinguishes the filters from one another.
    * @param parent The composite that needs to have the filter
    * @param treeId The tree we want to filter
    * @param searchForPorts boolean that specifies if the filter will also search for ports
    * @param quickSearchPreferences The quick search preferences that will be used for filtering.
    */
   protected void createTextFilter(String filterId, Composite parent, String treeId, boolean searchForPorts, List<String> quickSearchPreferences) {
      // A filter created with an existing id replaces the old object in the map; the old one is
      // not disposed here.
      fTextFilters.put(filterId, new TextFilterObject(this, filterId, parent, treeId, searchForPorts, quickSearchPreferences));
   }

   /**
    * <p>
    * This function returns a filter, given its name. Be careful, this filter may not exist.
    * </p>
    * <p>
    * To create the filter, please use
    * {@link #createTextFilter(String, org.eclipse.swt.widgets.Composite, String, boolean)}.
    *
    * @param filterName Name of the filter (must be created previously).
    * @return The filter or null if it is not found.
    */
   public Text getTextFilter(String filterName) {
      TextFilterObject textFilterObject = getTextFilterObject(filterName);
      if (textFilterObject == null) {
         return null;
      }

      Text textFilter = textFilterObject.getTextFilter();
      // The text widget is not checked for null before isDisposed is called.
      if (textFilter.isDisposed()) {
         return null;
      }

      return textFilter;
   }

   /**
    * Sets the focus on the tree. If the tree is null, nothing is done.
    *
    * @param treeId is the id of the tree that needs to get the focus.
    */
   public void setFocusOnTree(String treeId) {
      // The tree id is ignored; focus always goes to the single lazy tree.
      Tree tree = getLazyTree().getTree();
      if (tree == null) {
         return;
      }
      tree.setFocus();
   }

   /**
    * Creates the default text filter for the default tree.
    *
    * @param parent The composite that needs to have the filter
    * @return The created Text filter
    */
   public Text createNewTextFilter(Composite parent) {
      createTextFilter(DEFAULT_FILTER_ID, parent, DEFAULT_TREE_ID, true);
      return getTextFilter(DEFAULT_FILTER_ID);
   }

   /**
    * <p>This function will replace the tree with a text message displayed in the
    * view. The message depends on the view.</p>
    */
   @Override
   public void swapToMessageComposite() {
      // Runs synchronously on the UI thread so it can be called from background jobs and the swap
      // is done on return.
      Display.getDefault().syncExec(() -> {
         LazyTree lazyTree = getLazyTree();
         Composite stackComposite = lazyTree.getStackComposite();
         if (stackComposite == null || stackComposite.isDisposed()) {
            return;
         }

         Layout layout = stackComposite.getLayout();
         if (!(layout instanceof StackLayout)) {
            return;
         }

         // The message widgets are rebuilt only when missing or disposed, so repeated calls reuse
         // them.
         if (textBoxComposite == null || textBoxComposite.isDisposed() ||
                 selectRootTextBox == null || selectRootTextBox.isDisposed()) {
            textBoxComposite = new Composite(stackComposite, 16);
            GridLayout textBox = new GridLayout();
            textBox.marginBottom = 0;
            textBox.marginHeight = 0;
            textBox.marginLeft = 0;
            textBox.marginRight = 0;
            textBox.marginTop = 0;
            textBox.marginWidth = 0;
            textBoxComposite.setLayout(textBox);

            GridData textBoxCompositeGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
            textBoxComposite.setLayoutData(textBoxCompositeGridData);

            selectRootTextBox = new Text(textBoxComposite, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
            GridData textBoxGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
            selectRootTextBox.setLayoutData(textBoxGridData);
         }

         String selectRootTextBoxMessage = getMessageText();
         // A null message keeps whatever text was shown before.
         if (selectRootTextBoxMessage != null) {
            selectRootTextBox.setText(selectRootTextBoxMessage);
         }

         ((StackLayout) layout).topControl = textBoxComposite;
         // StackLayout shows its new top control only after the stack composite is laid out again.
         stackComposite.layout();
      });
   }

   /**
    * Replaces the tree with a message and a button (e.g. "Select Top")
    */
   public void swapToButtonComposite() {
      Display.getDefault().syncExec(() -> {
         LazyTree lazyTree = getLazyTree();
         Composite stackComposite = lazyTree.getStackComposite();
         if (stackComposite == null || stackComposite.isDisposed()) {
            return;
         }

         Layout layout = stackComposite.getLayout();
         if (!(layout instanceof StackLayout)) {
            return;
         }

         // Same reuse rule as the message composite: rebuilt only when missing or disposed.
         if (buttonComposite == null || buttonComposite.isDisposed() ||
                 selectTopTextBox == null || selectTopTextBox.isDisposed()) {
            buttonComposite = new Composite(stackComposite, 16);
            GridLayout textBox = new GridLayout();
            textBox.marginBottom = 0;
            textBox.marginHeight = 0;
            textBox.marginLeft = 0;
            textBox.marginRight = 0;
            textBox.marginTop = 0;
            textBox.marginWidth = 0;
            buttonComposite.setLayout(textBox);

            GridData textBoxCompositeGridData = new GridData(GridData.FILL, GridData.FILL, true, false);
            buttonComposite.setLayoutData(textBoxCompositeGridData);

            selectTopTextBox = new Label(buttonComposite, SWT.WRAP | SWT.SHADOW_OUT);
            GridData textBoxGridData = new GridData(GridData.FILL, SWT.LEFT, true, false);
            selectTopTextBox.setLayoutData(textBoxGridData);


            selectTopButton = new Button(buttonComposite, SWT.PUSH);

            selectTopButton.setText("Select Top");
            GridData layoutData = new GridData(SWT.LEFT, SWT.LEFT,
                    true, false);
            layoutData.heightHint = 30;
            layoutData.widthHint = 240;
            layoutData.horizontalIndent = 10;

            selectTopButton.setLayoutData(layoutData);
            selectTopButton.addSelectionListener(new SelectionListener() {
               @Override
               public void widgetSelected(SelectionEvent e) {
                  selectTop();
               }

               @Override
               public void widgetDefaultSelected(SelectionEvent e) {
                  // Default selection, such as Enter on the button, runs the same select-top step.
                  widgetSelected(e);
               }
            });
         }

         IProject project = getProject();
         // Without a project there is nothing to select a top for, so the button is disabled.
         if (project == null) {
            selectTopButton.setEnabled(false);
         } else {
            if (this instanceof VerificationHierarchyViewCommon) {
               // Verification hierarchy views enable the button only when the project has a nature
               // that supports selecting a top.
               selectTopButton.setEnabled(VHViewUtils.hasAnySelectTopNature(getProject()));
            } else {
               selectTopButton.setEnabled(true);
            }
         }

         selectTopTextBox.setText(SELECT_TOP_MESSAGE);

         ((StackLayout) layout).topControl = buttonComposite;
         stackComposite.layout();
      });
   }

   /**
    * Shows the tree in the view.
    */
   public void swapToTreeComposite() {
      // The tree composite is owned by the lazy tree, so unlike the other swaps nothing is created
      // here.
      Display.getDefault().syncExec(() -> {
         LazyTree lazyTree = getLazyTree();
         Composite stackComposite = lazyTree.getStackComposite();
         if (stackComposite == null || stackComposite.isDisposed()) {
            return;
         }

         Layout layout = stackComposite.getLayout();
         if (!(layout instanceof StackLayout)) {
            return;
         }

         ((StackLayout) layout).topControl = lazyTree.getTableAndTreeComposite();
         stackComposite.layout();
      });
   }

   /**
    * This function will return a {@link KeyAdapter} specific to the given tree.
    *
    * @param filterTextId The text filter ID that is used by the filter.
    * @param treeId The tree id that is used by the given filter.
    * @return The {@link KeyAdapter} built for the given tree.
    */
   protected KeyAdapter getKeyListener(String filterTextId, String treeId) {
      return new CustomKeyAdapter(filterTextId, treeId);
   }

   /**
    * The key listener used by the views
    *
    */
   class CustomKeyAdapter extends KeyAdapter
   {
      /**
       * The filter ID represented by this adapter.
       */
      private final String fFilterObjectId;
      /**
       * The tree ID represented by the filter.
       */
      private final String fTreeId;

      /**
       * Constructor
       *
       * @param filterObjectId The filter id represented by the adapter.
       * @param treeId The tree represented by the filter id.
       */
      public CustomKeyAdapter(String filterObjectId, String treeId) {
         fFilterObjectId = filterObjectId;
         fTreeId = treeId;
      }

      public String getFilterObjectId() {
         return fFilterObjectId;
      }

      @Override
      public void keyPressed(KeyEvent e)
      {
         // go to source
         if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
         {
            gotoSelectedElement(fTreeId);
         }
         // delete from filter
         else if (e.keyCode == SWT.BS)
         {
            TextFilterObject filterObject = fTextFilters.get(fFilterObjectId);
            if (filterObject == null) {
               return;
            }

            Text filterText = filterObject.getTextFilter();
            if (filterText == null) {
               return;
            }

            // Backspace in the tree removes the last filter character and moves focus to the
            // filter; on empty text it sets empty text again.
            String text = filterText.getText();
            filterText.setFocus();
            filterText.setText(text.substring(0, Math.max(0, text.length() - 1)));
            filterText.setSelection(filterText.getCharCount(), filterText.getCharCount());
         }
         else if ((e.character != 0)
                 && (((Character.isJavaIdentifierPart(e.character)) && (e.keyCode != SWT.ESC) && (e.keyCode != SWT.DEL))
                 || (e.character == '*') || (e.character == '.') || (e.character == '?')))
         {
            // append char
            if (e.character != (char) e.keyCode)
            {
               return;
            }

            TextFilterObject filterObject = fTextFilters.get(fFilterObjectId);
            if (filterObject == null) {
               return;
            }

            Text filterText = filterObject.getTextFilter();
            if (filterText == null) {
               return;
            }

            // The caret is put at the end so typing in the filter continues after the appended
            // character.
            filterText.setText(filterText.getText() + e.character);
            filterText.setFocus();
            filterText.setSelection(filterText.getCharCount(), filterText.getCharCount());
         }
         else if (e.keyCode == SWT.ARROW_LEFT)
         {
            // Only the first selected element is collapsed, and only when it is a
            // DVTTreeElementWrapper carrying a tree path.
            ISelection selection = getSelection();
            if (selection == null || !(selection instanceof StructuredSelection))
            {
               return;
            }
            Object elbj = ((StructuredSelection) selection).getFirstElement();

            if (!(elbj instanceof DVTTreeElementWrapper))
            {
               return;
            }

            Object tp = ((DVTTreeElementWrapper) elbj).getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
            if (!(tp instanceof TreePath))
            {
               return;
            }

            getLazyTree().doAction(
                  LazyTreeAction.COLLAPSE,
                  new LazyTreeExpandCollapseActionArguments(
                        (TreePath) tp,
                        Objection.LAZY_TREE_COLLAPSE));
         }
         else if (e.keyCode == SWT.ARROW_RIGHT)
         {
            // Mirror of the left-arrow case: expands the first selected element's tree path.
            ISelection selection = getSelection();
            if (selection == null || !(selection instanceof StructuredSelection))
            {
               return;
            }
            Object elbj = ((StructuredSelection) selection).getFirstElement();

            if (!(elbj instanceof DVTTreeElementWrapper))
            {
               return;
            }

            Object tp = ((DVTTreeElementWrapper) elbj).getAdditionalInfo(IDVTElementWrapper.Attribute.TREE_PATH);
            if (!(tp instanceof TreePath))
            {
               return;
            }

            getLazyTree().doAction(
                  LazyTreeAction.EXPAND,
                  new LazyTreeExpandCollapseActionArguments(
                        (TreePath) tp,
                        Objection.LAZY_TREE_EXPAND));
         }
      }

      public void keyReleased(KeyEvent e) {

      }
   }

   @Override
   public void dispose()
   {
      // get rid of this from the view manager
      DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);

      for (TextFilterObject filterObject : fTextFilters.values()) {
         filterObject.dispose();
      }
      fTextFilters.clear();
      // Nulled after clearing; getTextFilterObject checks for this, but the key adapter still
      // reads the map directly.
      fTextFilters = null;

      // remove the inspect view selection listener
      removeSelectionChangedListener(InspectViewSelectionListener.getInstance());

      // remove yourself from the view manager
      DVTViewManager.getInstanceByCurrentWorkbenchWindow().unregisterView(this);

      // remove the global preference listener
      DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);

      // also pass this dispose to the model to take care of its stuff
      IDVTModel model = getModel(IDVTModel.class);
      if(model!=null){
         model.clearModelCaches();
      }

      // The lazy tree caches are cleared after the model caches and before the superclass dispose.
      if(getLazyTree()!=null) {
         getLazyTree().doAction(LazyTreeAction.CLEAR_CACHE, new LazyTreeActionArguments(getObjection()));
      }

      super.dispose();
   }

   @Override
   public void propertyChange(PropertyChangeEvent event)
   {
   }

   @Override
   public void refreshSelection(IResource resource)
   {
   }

   /**
    * This function must be implemented so the derived views would be able to create their own parts and initialize
    * some of their fields.
    *
    * @param parent The parent composite passed to {@link #createPartControl(Composite)}
    */
   abstract protected void createViewSpecificPartControl(Composite parent);

   /**
    * This function should create and populate the menu managed in the specific derived class.
    *
    * @param menuManager The menu manager used by the view.
    */
   abstract protected void createCustomContextMenu(IMenuManager menuManager);
}
