/*
 * Provides the scope breadcrumb for an editor by extending the thick breadcrumb viewer. Item
 * providers, drop-down content and context menus are all filled from the breadcrumb utilities that
 * the active editor returns for this viewer class. A click on a breadcrumb item opens that
 * element. A pick from a drop-down either opens a non-library element, or switches the breadcrumb
 * to the chosen library and then opens that library's drop-down on the next refresh so a child can
 * be picked. A toolbar toggle for unnamed action blocks appears only for one language nature. The
 * read-only flag is static, so every instance shares it.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.ScopeBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.Utils;

public class ScopeBreadcrumbViewer extends ThickBreadcrumbViewer {
  
  /**
   * Passed to the diagram command delegates to identify this viewer as the caller.
   */
  public static final String ID = "ro.evvono.dvt.ui.editor.breadcrumb.ScopeBreadcrumbViewer";

  private static final String SHOW_TYPE_HIERARCHY_TEXT = "Show Type Hierarchy";
  private static final String SHOW_DIAGRAM_TEXT = "Show Diagram";
  private static final String SHOW_SCENARIO_TEXT = "Show Scenario";
  private static final String COPY_SCOPE_TEXT = "Copy"; //$NON-NLS-1$
  private static final String COPY_QUALIFIED_NAME_TEXT = "Copy Qualified Name"; //$NON-NLS-1$
  private static final String OPERATION_NOT_POSSIBLE_WARNING = "Operation not possible.";
  /**
   * Static, so a setModelReady call on any instance changes the read-only state of every scope
   * breadcrumb.
   */
  private static boolean isReadOnly = false;
  /**
   * True from the moment a library is picked from a drop-down until a non-library element is
   * opened from a drop-down; that later open restores the breadcrumb to
   * preLibSelectionLeafSegment.
   */
  private boolean openingLibraryDropdown;
  /**
   * Set together with openingLibraryDropdown and consumed once by refresh, which then opens the
   * new library item's drop-down.
   */
  private boolean libraryDropdownPending;
  /**
   * Leaf segment of the breadcrumb just before the library switch, used to rebuild the original
   * breadcrumb afterwards.
   */
  private IRfBreadcrumbElement preLibSelectionLeafSegment;
  // Actions
  private DisplayActionBlocksAction displayActionBlocksButton;
  // Label of the Display Action Blocks action
  private final String SHOW_UNNAMED_ACTION_BLOCKS = "Show/Hide Unnamed Action Blocks";
  /**
   * Kept so the same listener can be removed from the theme manager when the components are
   * rebuilt and on dispose.
   */
  private IPropertyChangeListener fActionBlockButtonThemeListener;
  // Tests.
  private SelectionListener testCopyScopeSelectionListener;
  /**
   * Each of these listener fields is overwritten every time a context menu is built, so it always
   * holds the listener of the most recently shown menu.
   */
  private SelectionListener testCopyQualifiedNameSelectionListener;
  private SelectionListener testShowDiagramListener;
  private SelectionListener testShowScenarioDiagramListener;
  /**
   * Table of the most recently configured drop-down viewer.
   */
  private Table testTableViewer;

  public ScopeBreadcrumbViewer( IDVTBreadcrumbHost editor, Composite topContainer ) {
    super( editor, topContainer );
  }
  
  @Override
  public boolean isReadOnly() {
    return isReadOnly;
  }
  
  public static void setReadOnly( boolean readOnlyState ) {
    isReadOnly = readOnlyState;
  }
  
  @Override
  public void setModelReady( boolean isModelReady ) {
    // Inverts the flag: while the model is not ready, every scope breadcrumb is read-only.
    ScopeBreadcrumbViewer.setReadOnly( !isModelReady );
  }

  @Override
  public void updateGuiPart( boolean enabled, BreadcrumbInput bcInput ) {
    super.updateGuiPart( enabled, bcInput );
    // forceUpdate comes from the superclass; the refresh runs after the base update so item
    // filtering and any pending library drop-down act on the new items.
    if ( forceUpdate ) {
      refresh();
    }
    // Runs on every update so the toggle follows the setting, which another editor's toggle may
    // have changed.
    setDisplayActionBlocksState();
  }

  /**
   * Creates Breadcrumb SWT Components. An additional toolbar is created so we can add a button
   * which displays unnamed elements
   */
  @Override
  public void createBreadcrumbSWTComponents( Composite topContainer ) {
    super.createBreadcrumbSWTComponents( topContainer );

    // Without the toggle, only the base components exist, displayActionBlocksButton stays null and
    // no theme listener is registered.
    if (!shouldDisplayActionBlocksButton()) {
      return;
    }

    // The extra toolbar is parented to the host composite and aligned to its end, beside the
    // breadcrumb itself.
    final ToolBar actionBlockToolbar = new ToolBar( fBreadcrumbHostComposite, SWT.DEFAULT );
    actionBlockToolbar.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
    DVTColorUtil.INSTANCE.setBackground( actionBlockToolbar,
        JFaceResources.getColorRegistry().get( "ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor" ) );
    ToolBarManager actionBlockToolbarManager = new ToolBarManager( actionBlockToolbar );
    actionBlockToolbarManager.setStyle( SWT.LEFT_TO_RIGHT );
    displayActionBlocksButton = new DisplayActionBlocksAction();
    GridDataFactory.fillDefaults().grab( false, true ).applyTo( actionBlockToolbar );
    // Add the action to the toolbar
    actionBlockToolbarManager.add( displayActionBlocksButton );
    actionBlockToolbarManager.update( true );
    
    // When the components are created again, the previous listener is removed first so only one
    // listener per viewer stays registered.
    if ( fActionBlockButtonThemeListener != null  ) {
      PlatformUI.getWorkbench().getThemeManager()
          .removePropertyChangeListener( fActionBlockButtonThemeListener );
    }
    
    // create breadcrumb theme change listener for action block toolbar
    fActionBlockButtonThemeListener = e -> { 
      // Reacts only to the breadcrumb background color key; the new RGB value is turned into a
      // color for the toolbar background.
      if ( e.getProperty().equals( "ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor" ) ) {
        DVTColorUtil.INSTANCE.setBackground( actionBlockToolbar, DVTColorUtil.INSTANCE.getColor( ( RGB ) e.getNewValue() ) );
      }
    };
    
    PlatformUI.getWorkbench().getThemeManager()
    .addPropertyChangeListener( fActionBlockButtonThemeListener );
  }

  /**
   * Check if breadcrumb should display the Display Action Blocks button
   * 
   * @return true if editor is using Vlog
   */
  private boolean shouldDisplayActionBlocksButton() {
    // Check what language the currently active editor is using

    ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

    // No utilities or any other nature both mean no toggle button.
    if ( breadcrumbUtils == null ) {
      return false;
    }

    if ( !breadcrumbUtils.getLanguageNature().equals( "ro.evvono.vlogdt.VlogNature" ) ) {
      return false;
    }

    return true;
  }

  /**
   * Method to update tool items according to the preference options
   */
  private void setDisplayActionBlocksState() {
    // Null when createBreadcrumbSWTComponents did not add the toolbar, so there is nothing to
    // sync.
    if ( displayActionBlocksButton == null ) {
      return;
    }
    
    if ( this.fActiveEditor == null ) {
      return;
    }

    ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) this.fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

    if ( breadcrumbUtils == null ) {
      return;
    }

    // The checked state mirrors the setting kept by the utilities rather than any state held by
    // the action.
    displayActionBlocksButton.setChecked( breadcrumbUtils.getShowUnnamedActionBlocks() );


  }

  /**
   * Action that switches between showing and not showing unnamed action blocks
   */

  public class DisplayActionBlocksAction extends Action {

    /**
     * For an editor that is not a DVTEditor, only the label is set; description, tooltip, image
     * and initial checked state are skipped.
     */
    public DisplayActionBlocksAction() {
      super( SHOW_UNNAMED_ACTION_BLOCKS, IAction.AS_UNSPECIFIED );
      if ( !( fActiveEditor instanceof DVTEditor ) ) {
        return;
      }
      setDescription( SHOW_UNNAMED_ACTION_BLOCKS );
      setToolTipText( SHOW_UNNAMED_ACTION_BLOCKS );
      setImageDescriptor( DVTImages.SHOW_HIDE_UNNAMED_BLOCKS );
      ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) fActiveEditor
          .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

      if ( breadcrumbUtils == null ) {
        return;
      }

      setChecked( breadcrumbUtils.getShowUnnamedActionBlocks() );
    }

    @Override
    public void run() {
      ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) fActiveEditor
          .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

      if ( breadcrumbUtils == null ) {
        return;
      }

      // Flips the setting stored in the utilities; the loop below then rebuilds the breadcrumb of
      // each visible editor so it picks up the new setting.
      breadcrumbUtils.setShowUnnamedActionBlocks( !breadcrumbUtils.getShowUnnamedActionBlocks() );

      List<IEditorPart> visibleEditors = ro.evvono.dvt.ui.Utils.computeVisibleEditors();
      for ( IEditorPart editor : visibleEditors ) {
        Object candidateEditor = editor;
        // A multi-page editor is replaced by its selected page, which is handled only if it is a
        // DVTEditor.
        if ( candidateEditor instanceof MultiPageEditorPart ) {
          candidateEditor = ( (MultiPageEditorPart) editor ).getSelectedPage();
        }
        if ( !( candidateEditor instanceof DVTEditor ) ) {
          continue;
        }
        DVTEditor dvtEditor = (DVTEditor) candidateEditor;
        // The scope is recomputed at that editor's current cursor, and a new configuration built
        // from that scope and the editor's file replaces its breadcrumb.
        int cursor = dvtEditor.getCursor();
        IRfBreadcrumbElement scope = breadcrumbUtils.getScopeForBreadcrumb( dvtEditor, cursor,
            true );
        ScopeBreadcrumbConfiguration bcConfig = new ScopeBreadcrumbConfiguration( scope, cursor,
            (IFile) dvtEditor.getAdapter( IResource.class ), true );
        dvtEditor.updateBreadcrumb( ScopeBreadcrumbViewer.class, bcConfig );

        // The toggle of that editor's viewer is re-synced as well, so every visible scope
        // breadcrumb shows the same checked state.
        AbstractBreadcrumbViewer breadcrumbViewer = dvtEditor
            .getBreadcrumbViewer( ScopeBreadcrumbViewer.class );
        if ( !( breadcrumbViewer instanceof ScopeBreadcrumbViewer ) ) {
          continue;
        }
        ( (ScopeBreadcrumbViewer) breadcrumbViewer ).setDisplayActionBlocksState();
      }
    }
  }

  // 
  // Listeners
  // 

  @Override
  public void createListeners() {
    // The base listeners are created first, and then the context menu, click and drop-down open
    // listeners are replaced with scope-specific ones.
    super.createListeners();

    // Listener to create the right click context menu
    fContextMenuListener = e -> {
      ISelection selection = getSelection();
      if ( !( selection instanceof IStructuredSelection ) ) {
        return;
      }
      Object bcElement = ( (IStructuredSelection) selection ).getFirstElement();
      if ( !( bcElement instanceof IRfBreadcrumbElement ) ) {
        return;
      }

      ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) fActiveEditor
          .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

      if ( breadcrumbUtils == null ) {
        return;
      }

      // Anonymous elements get no menu at all, not even the copy items.
      if ( breadcrumbUtils.isAnonymousElement( (IRfBreadcrumbElement) bcElement ) ) {
        return; // we will not show any context menu for the "anonymous" item
      }
      Menu contextMenu = new Menu( getContainer() );
      // The non-short-circuit | makes all three methods run, so every applicable item is added;
      // the separator is added only when at least one of them returned true.
      boolean addSeparator = addShowTypeHierarchyMenuItem( (IRfBreadcrumbElement) bcElement,
          contextMenu )
          | addShowDiagramMenuItem( contextMenu, (IRfBreadcrumbElement) bcElement )
          | addShowScenarioDiagramMenuItem( contextMenu, (IRfBreadcrumbElement) bcElement );
      if ( addSeparator ) {
        new MenuItem( contextMenu, SWT.SEPARATOR );
      }
      addCopyScopeMenuItem( (IRfBreadcrumbElement) bcElement, contextMenu );
      // false means the qualified name comes straight from the element, not from its parent plus
      // its text.
      addCopyQualifiedNameMenuItem( (IRfBreadcrumbElement) bcElement, contextMenu, false );

      contextMenu.setLocation( e.x, e.y );
      contextMenu.setVisible( true );

    };

    fElementClickListener = e -> {
      Object eventSource = e.getSource();

      // Ignores events whose source is not a scope breadcrumb viewer.
      if ( !( eventSource instanceof ScopeBreadcrumbViewer ) ) {
        return;
      }
      // The selection is cast to IStructuredSelection without an instanceof check.
      Object scopeElement = ( (IStructuredSelection) e.getSelection() ).getFirstElement();
      // Library elements are not opened on click
      if ( !( scopeElement instanceof IRfBreadcrumbElement )
          || scopeElement instanceof IRfLibraryElement ) {
        return;
      }
      ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) fActiveEditor
          .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

      if ( breadcrumbUtils == null ) {
        return;
      }

      breadcrumbUtils.openElement( fActiveEditor, scopeElement );
    };

    fOpenFromDropDownListener = e -> {
      // Any Throwable raised while handling the pick is logged and not rethrown.
      try {

        Object eventSource = e.getSource();
        if ( !( eventSource instanceof ScopeBreadcrumbViewer ) ) {
          return;
        }

        ISelection selection = e.getSelection();
        if ( !( selection instanceof StructuredSelection ) ) {
          return;
        }
        Object selectedElement = ( (StructuredSelection) selection ).getFirstElement();
        if ( !( selectedElement instanceof IRfBreadcrumbElement ) ) {
          return;
        }

        IRfBreadcrumbElement selectedScope = (IRfBreadcrumbElement) selectedElement;
        ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) fActiveEditor
            .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

        if ( breadcrumbUtils == null ) {
          return;
        }

        // Casts the active editor to DVTEditor; the file is needed for either kind of
        // configuration built below.
        IFile file = (IFile) ( (DVTEditor) fActiveEditor ).getAdapter( IResource.class );

        // A non-library pick is first resolved to its function holder, then opened, and the method
        // returns without changing the breadcrumb unless a library switch is active.
        if ( !breadcrumbUtils.isLibElement( selectedScope ) ) {
          selectedScope = breadcrumbUtils.resolveFunctionHolder( selectedScope );
          breadcrumbUtils.openElement( fActiveEditor, selectedScope );
          if (openingLibraryDropdown) {
            // restore the breadcrumb as it was before the library dropdown was opened
            ScopeBreadcrumbConfiguration configuration = new ScopeBreadcrumbConfiguration( preLibSelectionLeafSegment, file, true );
            updateNonGUIPart( ScopeBreadcrumbViewer.class, configuration, true );
            openingLibraryDropdown = false;
            
          }
          return;
        }

        ArrayList<BreadcrumbSegment> inputSegments = new ArrayList<BreadcrumbSegment>( 2 );
        inputSegments.add( new BreadcrumbSegment( fBreadcrumbInput.getSegment( 0 ) ) );
        inputSegments.add( new BreadcrumbSegment( selectedScope ) );

        // The first item's drop-down is closed before the breadcrumb is rebuilt with the library.
        AbstractBreadcrumbItem oldItem = getItem( 0 );
        oldItem.closeDropDownMenu();
        
        // For example, with a class as leaf under library A, picking library B sets these flags
        // and remembers the class. The breadcrumb is rebuilt with B as leaf, refresh opens B's
        // drop-down, and opening a non-library child from it restores the breadcrumb to the class.
        openingLibraryDropdown = true;
        libraryDropdownPending = true;
        preLibSelectionLeafSegment = fBreadcrumbInput.getLeafSegment();

        ScopeBreadcrumbConfiguration configuration = new ScopeBreadcrumbConfiguration(
            (IRfBreadcrumbElement) selectedElement, file, true );

        updateNonGUIPart( ScopeBreadcrumbViewer.class, configuration, true );

      } catch ( Throwable ex ) {
        DVTLogger.INSTANCE.logError( ex );
      }
    };

  }

  /**
   * Returns true only when an item was added, which needs utilities of the scope type and a
   * non-null type hierarchy element for the selection.
   */
  private boolean addShowTypeHierarchyMenuItem( IRfBreadcrumbElement bcElement, Menu contextMenu ) {
    final AbstractBreadcrumbUtils breadcrumbUtils = this.fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );
    if ( !( breadcrumbUtils instanceof ScopeBreadcrumbUtils ) ) {
      return false;
    }

    final IRfNamedElement typeHierarchyElement = ( (ScopeBreadcrumbUtils) breadcrumbUtils )
        .getTypeHierarchyElement( bcElement );
    if ( typeHierarchyElement == null ) {
      return false;
    }
    MenuItem mi = new MenuItem( contextMenu, SWT.NONE );
    mi.setText( ScopeBreadcrumbViewer.SHOW_TYPE_HIERARCHY_TEXT );
    mi.addSelectionListener( new SelectionListener() {

      @Override
      public void widgetSelected( SelectionEvent e ) {
        // The utilities are fetched again when the item is chosen, and nothing happens if the
        // editor has no project.
        AbstractBreadcrumbUtils breadcrumbUtils = fActiveEditor
            .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );
        if ( !( breadcrumbUtils instanceof ScopeBreadcrumbUtils ) ) {
          return;
        }

        IProject project = getEditor().getProject();
        if ( project == null ) {
          return;
        }
        ( (ScopeBreadcrumbUtils) breadcrumbUtils ).showTypeHierarchy( project,
            typeHierarchyElement );
      }

      @Override
      public void widgetDefaultSelected( SelectionEvent e ) {
        widgetSelected( e );
      }
    } );
    return true;
  }

  /**
   * Copies the element's breadcrumb label, as given by the input label provider, to both the
   * clipboard and the primary selection.
   */
  private void addCopyScopeMenuItem( IRfBreadcrumbElement bcElement, Menu contextMenu ) {
    MenuItem mi = new MenuItem( contextMenu, SWT.NONE );
    mi.setText( COPY_SCOPE_TEXT );
    testCopyScopeSelectionListener = new SelectionListener() {

      @Override
      public void widgetSelected( SelectionEvent e ) {

        Utils.copyToClipboard( fInputLabelProvider.getText( bcElement ), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD );
      }

      @Override
      public void widgetDefaultSelected( SelectionEvent e ) {
        widgetSelected( e );
      }
    };
    mi.addSelectionListener( testCopyScopeSelectionListener );

  }

  /**
   * fromDropDown is true only for the drop-down table menu, where the element is a child that is
   * not yet in the breadcrumb input.
   */
  private void addCopyQualifiedNameMenuItem( IRfBreadcrumbElement bcElement, Menu contextMenu,
      boolean fromDropDown ) {
    MenuItem mi = new MenuItem( contextMenu, SWT.NONE );
    mi.setText( COPY_QUALIFIED_NAME_TEXT );
    testCopyQualifiedNameSelectionListener = new SelectionListener() {

      @Override
      public void widgetSelected( SelectionEvent e ) {
        // Check if editor still exists
        if ( fActiveEditor == null ) {
          return;
        }

        ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) fActiveEditor
            .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

        if ( breadcrumbUtils == null ) {
          return;
        }
        
        // Starting from the empty path means that, when the parent is excluded, the copied name is
        // just the element's own text.
        ElementPath path = ElementPath.EMPTY_PATH;
        IRfScopeElement elementParent = bcElement.getEnclosingScope();
        // Drop-down case: the parent's qualified name, unless the utilities exclude that parent,
        // is joined with the element's text. Otherwise the utilities compute the full name from
        // the breadcrumb input and the element.
        if ( fromDropDown && elementParent instanceof IRfBreadcrumbElement ) {
          if ( !breadcrumbUtils.copyQNExcludeParent( elementParent ) ) {
            path = breadcrumbUtils.getQualifiedNamed( fBreadcrumbInput,
                (IRfBreadcrumbElement) elementParent );
          }
          path = ElementPath.join( path, breadcrumbUtils.getText( bcElement, fromDropDown ) );
        } else {
          path = breadcrumbUtils.getQualifiedNamed( fBreadcrumbInput, bcElement );
        }
        // The project line delimiter is appended and then removed again by trim, so for example a
        // path followed by a CRLF delimiter is copied as the path alone.
        String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject( getEditor().getProject() );
        final StringBuilder sb = new StringBuilder();
        sb.append( path.toString() );
        sb.append( lineDelimiter );
        String fullPath = sb.toString().trim();
        Utils.copyToClipboard( fullPath, DND.CLIPBOARD | DND.SELECTION_CLIPBOARD );
      }

      @Override
      public void widgetDefaultSelected( SelectionEvent e ) {
        widgetSelected( e );
      }
    };
    mi.addSelectionListener( testCopyQualifiedNameSelectionListener );

  }

  /**
   * The breadcrumb utilities are cast and used without a null check; the item is added only when a
   * delegate exists for the wrapped element and reports that it can show a diagram.
   */
  private boolean addShowDiagramMenuItem( Menu contextMenu, IRfBreadcrumbElement bcElement ) {
    ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) this.fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

    final IDVTElementWrapper wrapper = breadcrumbUtils.createShowDiagramWrapper( bcElement );
    final IMenuCommandDelegate delegate = MenuCommandDelegatesManager.getCommandDelegate( wrapper );

    if ( delegate != null && delegate.canShowDiagram( wrapper, ScopeBreadcrumbViewer.ID ) ) {
      MenuItem mi = new MenuItem( contextMenu, SWT.NONE );
      mi.setText( SHOW_DIAGRAM_TEXT );
      testShowDiagramListener = new SelectionListener() {
        @Override
        public void widgetSelected( SelectionEvent e ) {
          // A failed show opens an information dialog; in either case any open drop-down shell is
          // hidden afterwards.
          if ( !delegate.showDiagram( wrapper, ScopeBreadcrumbViewer.ID ) ) {
            MessageDialog.openInformation( contextMenu.getShell(), "Info",
                OPERATION_NOT_POSSIBLE_WARNING );
          }
          Shell dropDownShell = getDropDownShell();
          if ( dropDownShell != null ) {
            dropDownShell.setVisible( false );
          }
        }

        @Override
        public void widgetDefaultSelected( SelectionEvent e ) {
          widgetSelected( e );
        }
      };
      mi.addSelectionListener( testShowDiagramListener );
      return true;
    }

    return false;
  }

  private boolean addShowScenarioDiagramMenuItem( Menu contextMenu,
      IRfBreadcrumbElement bcElement ) {
    ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) this.fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

    final IDVTElementWrapper wrapper = breadcrumbUtils.createShowDiagramWrapper( bcElement );
    final IMenuCommandDelegate delegate = MenuCommandDelegatesManager.getCommandDelegate( wrapper );

    // Same pattern as the diagram item, except that the capability check does not take the viewer
    // ID.
    if ( delegate != null && delegate.canShowScenarioDiagram( wrapper ) ) {
      MenuItem mi = new MenuItem( contextMenu, SWT.NONE );
      mi.setText( SHOW_SCENARIO_TEXT );
      testShowScenarioDiagramListener = new SelectionListener() {

        @Override
        public void widgetSelected( SelectionEvent e ) {
          if ( !delegate.showScenarioDiagram( wrapper, ScopeBreadcrumbViewer.ID ) ) {
            MessageDialog.openInformation( contextMenu.getShell(), "Info",
                OPERATION_NOT_POSSIBLE_WARNING );
          }
          Shell dropDownShell = getDropDownShell();
          if ( dropDownShell != null ) {
            dropDownShell.setVisible( false );
          }
        }

        @Override
        public void widgetDefaultSelected( SelectionEvent e ) {
          widgetSelected( e );
        }
      };
      mi.addSelectionListener( testShowScenarioDiagramListener );

      return true;
    }

    return false;
  }

  // 
  // Controller functions *****************************
  // 

  @Override
  public void refresh() {

    // Each item is filtered before the base refresh so that text, details and grayed state are set
    // when items are laid out.
    List<AbstractBreadcrumbItem> breadcrumbItems = getItems();
    if ( breadcrumbItems == null ) {
      return;
    }

    for ( final AbstractBreadcrumbItem item : breadcrumbItems ) {

      // The loop stops at the first disposed item, and in that case neither the base refresh nor
      // the pending library drop-down runs.
      if ( item.isDisposed() ) {
        return;
      }
      filterItem( item, item.getData() );
    }
    super.refresh();
    // Right after a library switch, item 1 is the chosen library, and its dropdown opens once
    // so a child can be picked. This step needs at least two items.
    if (libraryDropdownPending) {
      // The flag is cleared before the size check, so the drop-down is attempted only on the first
      // refresh after a library switch.
      libraryDropdownPending = false;
      List<AbstractBreadcrumbItem> currentItems = getItems();
      if ( currentItems != null && currentItems.size() > 1 ) {
        getItem( 1 ).openDropDownMenu();
      }
    }
  }
  
  @Override
  public void createBreadcrumbDropDownProviders() {
    // The tooltip provider is created first because the drop-down label provider receives it.
    fInputTooltipProvider = new ScopeBCToolTipProvider();
    fDropDownLabelProvider = new ScopeBCDropDownLabelProvider((ScopeBreadcrumbUtils) this.fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class ), fInputTooltipProvider);
    
  }
  
  @Override
  public void createBreadcrumbInputProviders() {
    fInputContentProvider = new ScopeBCInputContentProvider(this);
    fInputLabelProvider = new ScopeBCInputLabelProvider( (ScopeBreadcrumbUtils) this.fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class ) );
  }

  @Override
  public void configureDropDownViewer( final ColumnViewer viewer, Object input ) {
    // Only table viewers with a breadcrumb element as input are configured; any other viewer is
    // left untouched.
    if ( !( viewer instanceof TableViewer ) || !( input instanceof IRfBreadcrumbElement ) ) {
      return;
    }

    testTableViewer = ( (TableViewer) viewer ).getTable();

    // Builds the same menu as the breadcrumb context menu, but the qualified name copy runs in
    // drop-down mode.
    testTableViewer.addMenuDetectListener( e -> {
      ISelection selection = viewer.getSelection();

      if ( !( selection instanceof IStructuredSelection ) ) {
        return;
      }
      Object bcElement = ( (IStructuredSelection) selection ).getFirstElement();
      if ( !( bcElement instanceof IRfBreadcrumbElement ) ) {
        return;
      }

      // Check if the editor still exists
      if ( fActiveEditor == null ) {
        return;
      }

      ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) this.fActiveEditor
          .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

      if ( breadcrumbUtils == null ) {
        return;
      }

      if ( breadcrumbUtils.isAnonymousElement( (IRfBreadcrumbElement) bcElement ) ) {
        return; // we will not show any context menu for the "anonymous" item
      }

      Menu contextMenu = new Menu( getContainer() );
      boolean addSeparator = addShowTypeHierarchyMenuItem( (IRfBreadcrumbElement) bcElement,
          contextMenu )
          | addShowDiagramMenuItem( contextMenu, (IRfBreadcrumbElement) bcElement )
          | addShowScenarioDiagramMenuItem( contextMenu, (IRfBreadcrumbElement) bcElement );
      if ( addSeparator ) {
        new MenuItem( contextMenu, SWT.SEPARATOR );
      }
      addCopyScopeMenuItem( (IRfBreadcrumbElement) bcElement, contextMenu );
      addCopyQualifiedNameMenuItem( (IRfBreadcrumbElement) bcElement, contextMenu, true );

      contextMenu.setLocation( e.x, e.y );
      contextMenu.setVisible( true );

    } );

    // The lazy content provider takes the table, this viewer and the utilities; the input is an
    // array snapshot of the children found by computeDropdownElements.
    fDropDownContentProvider = new ScopeBCLazyDropDownContentProvider((TableViewer) viewer, this, (ScopeBreadcrumbUtils) fActiveEditor
    .getBreadcrumbUtils( ScopeBreadcrumbViewer.class ));
    viewer.setContentProvider( fDropDownContentProvider );
    viewer.setUseHashlookup( true );
    viewer.setInput( fDropdownElements != null ? fDropdownElements.toArray() : null );

    // Set the number of displayed items in the table.
    ( (TableViewer) viewer ).setItemCount( fDropdownElements == null ? 0 : fDropdownElements.size() );

    // The label provider is set after the content provider and item count, using the instance
    // built in createBreadcrumbDropDownProviders.
    viewer.setLabelProvider( fDropDownLabelProvider );
  }

  @Override
  public void computeDropdownElements( Object input ) {
    // Leaves fDropdownElements unchanged when the input is not a breadcrumb element or when no
    // editor, utilities or children are available.
    if ( !( input instanceof IRfBreadcrumbElement ) ) {
      return;
    }

    if ( this.fActiveEditor == null ) {
      return;
    }

    ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) this.fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

    if ( breadcrumbUtils == null ) {
      return;
    }

    // Integer.MAX_VALUE is passed as the limit, so the utilities are not asked to cap the number
    // of children.
    List<? extends IRfBreadcrumbElement> children = breadcrumbUtils.computeScopeChildren( (IRfBreadcrumbElement) input, getEditor().getProject(), Integer.MAX_VALUE );
    if ( children == null ) {
      return;
    }

    // Sorts the returned list in place by name, ignoring case; for example beta, Alpha and alpha2
    // become Alpha, alpha2, beta.
    children.sort( ( o1, o2 ) -> o1.getName().compareToIgnoreCase( o2.getName() ) );

    fDropdownElements = children;

  }

  // Overridden just to change the item that will be created
  @Override
  protected AbstractBreadcrumbItem createItem() {
    // Called by the base viewer for each new item, so every item is a scope breadcrumb item.
    return new ScopeBreadcrumbItem( this, getContainer() );
  }

  // Used to set or not the text for the specific items. Setting text of the item only
  // when we need.
  // The "package default" artefact will not have any text
  @Override
  protected void filterItem( AbstractBreadcrumbItem item, Object element ) {

    ScopeBreadcrumbUtils breadcrumbUtils = (ScopeBreadcrumbUtils) this.fActiveEditor
        .getBreadcrumbUtils( ScopeBreadcrumbViewer.class );

    if ( breadcrumbUtils == null ) {
      return;
    }

    // We don't want to show the text of Root element ("package default" item)
    if ( breadcrumbUtils.isRootItem( element ) ) {
      // These calls only ever hide the text; nothing here sets it back to shown.
      item.setShowText( false );
    }

    // For language nature where there is a single package or library, it won't have name
    // It's said to be an "anonymous package"
    if ( breadcrumbUtils.isSingleLibOrPackage( element ) ) {
      item.setShowText( false );
    }

    // Disable the details of library or package items, unless there is a single library or package
    if ( breadcrumbUtils.isLibOrPackage( element ) && !breadcrumbUtils.isSingleLibOrPackage( element ) ) {
      item.setDetailsEnabled( false );
    } 
    else if ( !item.isEnabled() ) {
      item.setDetailsEnabled( true );
    }

    // Items whose element the utilities report as GUI-filtered are grayed out.
    item.setGrayedOut( breadcrumbUtils.isGUIFiltered( element ) );

  }

  @Override
  protected int getWidthOfExtraWidgets() {
    // no extra widgets beside the breadcrumb viewer in the double container
    return 0;
  }

  @Override
  public void setBackgroundImageForErrorComposites( Image image ) {
    // no implementation for scope breadcrumb.
  }


  // 
  // Interface functions *****************************
  // 

  @Override
  public void scheduleComputeOtherInstancesJob() {
    // no implementation for scope breadcrumb
  }

  @Override
  public void setSelectOtherInstancesButtonEnable( boolean isReadOnly ) {
    // no implementation for scope breadcrumb

  }

  public void disposeDropDownModel() {
    if ( fDropdownElements == null ) {
      return;
    }

    // Clears the list object in place before dropping the reference, which also empties the list
    // that computeDropdownElements got from the utilities.
    fDropdownElements.clear();
    fDropdownElements = null;
  }
  
  @Override
  public void dispose() {
    // remove the action block button theme change listener
    if (fActionBlockButtonThemeListener != null) {
      // The theme listener is removed before the base dispose so the theme manager keeps no
      // reference to the disposed toolbar.
      PlatformUI.getWorkbench().getThemeManager()
      .removePropertyChangeListener( fActionBlockButtonThemeListener );
    }
    
    super.dispose();
      
  }

  // 
  // Methods required by the Utility *************************
  // 

  @Override
  protected AbstractBreadcrumbUtils getUtils() {
    // Returns null when no editor is attached, instead of dereferencing fActiveEditor.
    if ( fActiveEditor == null ) {
      return null;
    }
    return fActiveEditor.getBreadcrumbUtils( ScopeBreadcrumbViewer.class );
  }

  @Override
  public void hideBreadcrumb() {
    // After hiding, the objections of the scope breadcrumb kind are cleared from the shared
    // objection manager.
    super.hideBreadcrumb();

    // update objections
    ObjectionManager.getInstance().clear( Objection.SCOPE_BC );
  }

  // 
  // Methods required by Tests **************************
  // 
  
  /**
   * Used in tests.
   * 
   * @return the click from dropDown listener.
   */
  public IOpenListener testGetClickFromDropDownListener() {
    // These accessors return the stored listeners and widgets; the menu ones reflect only the last
    // menu shown.
    return fOpenFromDropDownListener;
  }
  
  @Override
  public Button testGetSelectOtherInstanceButton() {
    // This viewer has no select-other-instances button.
    return null; // null for scope breadcrumb
  }
  
  public DisplayActionBlocksAction testGetDisplayActionBlocks() {
    return displayActionBlocksButton;
  }
  
  @Override
  public MenuDetectListener testGetMenuDetectListener() {
    return fContextMenuListener;
  }
  
  public SelectionListener testShowDiagramListener() {
    return testShowDiagramListener;
  }
  
  public SelectionListener testShowScenarioDiagramListener() {
    return testShowScenarioDiagramListener;
  }

  public SelectionListener testGetCopyListener() {
    return testCopyScopeSelectionListener;
  }

  public SelectionListener testGetCopyQualifiedNameListener() {
    return testCopyQualifiedNameSelectionListener;
  }
  
  public void testResetCopyListener() {
    // Setting the field to null lets a caller detect whether a new context menu has been built
    // since the reset.
    testCopyScopeSelectionListener = null;
  }

  public void testResetCopyQualifiedNameListener() {
    testCopyQualifiedNameSelectionListener = null;
  }

  public Table testGetDropdownTable() {
    // Null until configureDropDownViewer has run on a table viewer.
    return testTableViewer;
  }

}
