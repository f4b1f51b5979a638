package ro.evvono.dvt.wizards.predefinedprojects;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Composite listing the available example projects with a filter and a description pane;
 * subclasses decide what a selection means (handleSelection) and when fields are valid
 * (validateFields).
 */
public abstract class PredefinedProjectUI extends Composite
{
	/**
	 * Tried in this order for each project; the first one that exists supplies the description, so
	 * an upper-case file wins over the lower-case ones.
	 */
	private static final String[]	README_FILE_NAMES	= new String[]
														{ "README.TXT", "README.txt", "readme.txt" };

	/**
	 * Maps the known project nature ids to the names displayed in the
	 * "Nature" column of the projects table. Natures not present in this map
	 * are not displayed.
	 */
	public static final Map<String, String>	fNaturesMap				= new HashMap<String, String>()
																	{
																		private static final long	serialVersionUID	= 1L;
																		{
																			put( "ro.evvono.edt.enature",
																					"e Language" );
																			put( "ro.evvono.slndt.slnnature",
																					"SLN" );
																			put( "ro.evvono.msdldt.msdlnature",
																					"M-SDL" );
																			put( "ro.evvono.pssdt.pssnature",
																					"PSS" );
																			put( "ro.evvono.vlogdt.VlogNature",
																					"SystemVerilog" );
																			put( "ro.evvono.vhdldt.VhdlNature",
																					"VHDL" );
																			put( "ro.evvono.dvt.pfnature",
																					"UPF/CPF" );
																		}
																	};

	/**
	 * The default empty list message for the user.
	 */
	public static final String				EMPTY_LIST_MESSAGE		= "";

	private Text							fLocationText			= null;
	private Text							fProjectDescriptionText	= null;
	private Button							fOverwriteTargetButton;
	private Table							fProjectsTable;
	private Text							fFilter;
	/**
	 * Replaced by the constructor argument; keys are matched by project name in getProjDesc, so
	 * two descriptions with the same name show as one entry.
	 */
	private Map<IProjectDescription, String>	fProjectsPaths			= new HashMap<>();
	/**
	 * When true the target directory group is never built, so fLocationText and
	 * fOverwriteTargetButton stay null and the getters and overwrite methods using them must not
	 * be called.
	 */
	private boolean							fQuick					= false;
	private boolean							fOverwriteTargetDirectory;
	private String							fSelectedProjectPath;
	private String							fCurrentlySelectedProjectName;
	private String							fProjectToSelectName;
	/**
	 * Set while populating the table when a row's name equals fProjectToSelectName; initDone
	 * selects it. It keeps the last match, even if a later filter removed that row.
	 */
	private TableItem						fDefaultSelectedItem;

	private static final String				OVERWRITE_MESSAGE		= "Overwrite";

	/**
	 * Construct the UI to display the available projects for the import.
	 * 
	 * @param parent
	 *            parent widget
	 * @param quick
	 *            if true draw only the fields for the project selection in the
	 *            upper part hide the others (for the import wizard)
	 * @param projectsPaths
	 *            available projects key is the IProjectDecription and the value
	 *            a string representing a absolute path to the project
	 * @param projectToSelectName
	 *            name of the project that will be in focus
	 */
	public PredefinedProjectUI( Composite parent, final boolean quick, final Map<IProjectDescription, String> projectsPaths, String projectToSelectName )
	{
		super( parent, SWT.NONE );

		fQuick = quick;
		fProjectsPaths = projectsPaths;
		fProjectToSelectName = projectToSelectName;

		// set the composite based on GridLayout
		this.setLayout( new GridLayout() );

		// ------------- first group box section ---------------------
		Group topGroup = new Group( this, SWT.BORDER );
		topGroup.setLayout( new GridLayout() );
		GridData topGroupGridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		topGroupGridData.minimumHeight = 200;
		topGroup.setLayoutData( topGroupGridData );
		topGroup.setText( "Select an example project" );

		SashForm sashForm = new SashForm( topGroup, SWT.HORIZONTAL | SWT.BORDER );
		GridData sashFormGridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		sashForm.setLayoutData( sashFormGridData );

		// first sashform column (left)
		Group sashLeftGr = new Group( sashForm, SWT.NONE );
		sashLeftGr.setLayout( new GridLayout() );
		GridData sashLeftGrGridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		sashLeftGrGridData.widthHint = 250;
		sashLeftGr.setLayoutData( sashLeftGrGridData );

		{
			fFilter = new Text( sashLeftGr, SWT.BORDER );
			fFilter.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
			// Filtering runs on key release so the text already holds the typed character.
			fFilter.addKeyListener( new KeyListener()
			{

				@Override
				public void keyReleased( KeyEvent e )
				{
					// Arrow keys move focus into the table and select the first row instead of
					// refiltering; with an empty table nothing is selected.
					if( e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP )
					{
						setSelectionWithEvent( 0 );
						fProjectsTable.setFocus();
						return;
					}

					populateProjectsTable( fFilter.getText() );
				}

				@Override
				public void keyPressed( KeyEvent e )
				{
				}
			} );

			fFilter.setMessage( "Filter by: project name" );
			DVTColorUtil.INSTANCE.setForeground( fFilter, JFaceResources.getColorRegistry().get( "ro.evvono.dvt.ui.filter.foregroundColor" ) );
			DVTColorUtil.INSTANCE.setBackground( fFilter, JFaceResources.getColorRegistry().get( "ro.evvono.dvt.ui.filter.backgroundColor" ) );
		}

		fProjectsTable = new Table( sashLeftGr, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.VIRTUAL );
		fProjectsTable.setHeaderVisible( true );
		GridData tableLayoutData = new GridData( SWT.FILL, SWT.FILL, true, true );
		fProjectsTable.setLayoutData( tableLayoutData );

		fProjectsTable.addSelectionListener( new SelectionListener()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{

				// NOTE: selection will always contain only one item here
				TableItem[] selection = fProjectsTable.getSelection();

				// If no item is selected because the list is empty do nothing
				// (can happen at startup)
				if( selection.length == 0 )
					return;

				// Column 0 holds the project name, which is the lookup key back into
				// fProjectsPaths.
				fCurrentlySelectedProjectName = selection[0].getText();
				IProjectDescription pd = getProjDesc( fCurrentlySelectedProjectName );

				fSelectedProjectPath = fProjectsPaths.get( pd );

				// Do nothing if no path for the selected project is found
				if( fSelectedProjectPath == null )
					return;

				String projectDescription = "";
				for( String readmeFile : README_FILE_NAMES )
				{
					try
					{
						// Only the first existing README is read; a read failure falls through to
						// the next name.
						File projDescFile = new File( fSelectedProjectPath + File.separator + readmeFile );
						if( projDescFile.exists() )
						{
							projectDescription = DVTFileUtils.getInstance().readFileContent( projDescFile );
							break;
						}
					}
					catch( Exception ex )
					{
						// Invalid file or nonexistent one
					}
				}

				// A blank or whitespace-only README counts as no description.
				if( projectDescription == null || projectDescription.trim().isEmpty() )
					fProjectDescriptionText.setText( "No description available" );
				else
					fProjectDescriptionText.setText( projectDescription );

				// Called only after a path was found for the selection, so subclasses never see a
				// project without a path.
				PredefinedProjectUI.this.handleSelection( selection[0].getText() );
			}

			@Override
			public void widgetDefaultSelected( SelectionEvent e )
			{
			}
		} );

		// Add ability to sort the project's table
		final String titles[] =
		{ "Project Name", "Nature" };

		for( int i = 0; i < titles.length; i++ )
		{
			final TableColumn column = new TableColumn( fProjectsTable, SWT.NONE );
			column.setText( titles[i] );
			column.addListener( SWT.Selection, new Listener()
			{
				@Override
				public void handleEvent( Event e )
				{
					TableItem[] items = fProjectsTable.getItems();
					Collator collator = Collator.getInstance( Locale.getDefault() );

					// Toggles direction: a column click after an upward sort, or the first click,
					// sorts DOWN; otherwise it sorts UP.
					if( fProjectsTable.getSortDirection() != SWT.NONE && fProjectsTable.getSortDirection() != SWT.UP )
						fProjectsTable.setSortDirection( SWT.UP );
					else
						fProjectsTable.setSortDirection( SWT.DOWN );

					fProjectsTable.setSortColumn( column );

					// Insertion sort by moving rows: an out-of-order row is disposed and recreated
					// at index j, then the item array is reread because indexes shifted. Only the
					// texts of columns 0 and 1 are carried over.
					for( int i = 1; i < items.length; i++ )
					{
						// The column is identified by its header text, so renaming the header
						// breaks which column is sorted.
						String value1 = items[i].getText( column.getText().equals( "Project Name" ) ? 0 : 1 );
						for( int j = 0; j < i; j++ )
						{
							String value2 = items[j].getText( column.getText().equals( "Project Name" ) ? 0 : 1 );

							int compare = collator.compare( value1, value2 );
							// DOWN places smaller collated values first, UP places larger ones
							// first.
							if( fProjectsTable.getSortDirection() == SWT.DOWN )
							{
								if( compare < 0 )
								{
									// Load and dispose old item
									String[] values =
									{ items[i].getText( 0 ), items[i].getText( 1 ) };
									items[i].dispose();
									TableItem item = new TableItem( fProjectsTable, SWT.NONE, j );
									item.setText( values );
									items = fProjectsTable.getItems();
									break;
								}
							}
							else
							{
								if( compare > 0 )
								{
									// Load and dispose old item
									String[] values =
									{ items[i].getText( 0 ), items[i].getText( 1 ) };
									items[i].dispose();
									TableItem item = new TableItem( fProjectsTable, SWT.NONE, j );
									item.setText( values );
									items = fProjectsTable.getItems();
									break;
								}
							}

						}
					}
					fProjectsTable.setTopIndex( 0 );
				}
			} );
		}

		fProjectDescriptionText = new Text( sashForm, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP );
		fProjectDescriptionText.setText( "" );
		fProjectDescriptionText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		sashForm.setWeights( new int[]
		{ 1, 1 } );

		// populate the projects table
		populateProjectsTable( "" );

		// ------------- Import predefined project section ---------------------
		if( !fQuick )
		{
			Group bottomGroup = new Group( this, SWT.BORDER );
			bottomGroup.setLayout( new GridLayout( 2, false ) );
			GridData bottomGroupGridData = new GridData( SWT.FILL, SWT.CENTER, true, false );
			bottomGroup.setLayoutData( bottomGroupGridData );
			bottomGroup.setText( "Project target directory ($DVT_PREDEFINED_PROJECTS_TARGET):" );

			fLocationText = new Text( bottomGroup, SWT.BORDER );
			fLocationText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
			// An unset or empty variable falls back to "dvt_predefined_projects_target" under the
			// user's home directory.
			String locationPath = System.getenv( "DVT_PREDEFINED_PROJECTS_TARGET" );
			if( locationPath == null || locationPath.isEmpty() )
				locationPath = System.getProperty( "user.home" ) + File.separator + "dvt_predefined_projects_target";
			fLocationText.setText( locationPath );
			// Seeds the Browse dialog with the same starting directory as the text box.
			DVTFileUtils.getInstance().setLastDirectory( locationPath );

			fLocationText.addModifyListener( new ModifyListener()
			{
				@Override
				public void modifyText( ModifyEvent e )
				{
					validateFields();
				}
			} );

			Button directoryButton = new Button( bottomGroup, SWT.PUSH );
			directoryButton.setText( "Browse..." );
			directoryButton.setLayoutData( new GridData( SWT.CENTER, SWT.FILL, false, false ) );
			directoryButton.addSelectionListener( new SelectionListener()
			{
				public void widgetSelected( SelectionEvent e )
				{
					String filterPath = DVTFileUtils.getInstance().getLastDirectory();

					DirectoryDialog directoryDialog = new DirectoryDialog( getShell() );
					directoryDialog.setFilterPath( filterPath );
					String selectedDirectory = directoryDialog.open();
					directoryDialog.setText( DVTFileUtils.getInstance().getLastDirectory() );

					// A cancelled dialog returns null and leaves the location unchanged.
					if( selectedDirectory != null )
					{
						fLocationText.setText( selectedDirectory );
						DVTFileUtils.getInstance().setLastDirectory( selectedDirectory );
						validateFields();
					}
				}

				@Override
				public void widgetDefaultSelected( SelectionEvent e )
				{
					widgetSelected( e );
				}
			} );

			fOverwriteTargetButton = new Button( bottomGroup, SWT.CHECK );
			fOverwriteTargetButton.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 ) );
			fOverwriteTargetButton.setText( OVERWRITE_MESSAGE );
			fOverwriteTargetButton.setSelection( false );

			fOverwriteTargetButton.addSelectionListener( new SelectionListener()
			{
				@Override
				public void widgetSelected( SelectionEvent e )
				{
					// The flag mirrors the checkbox so getOverwriteTargetDirectory does not touch
					// the widget.
					fOverwriteTargetDirectory = fOverwriteTargetButton.getSelection();
					validateFields();
				}

				@Override
				public void widgetDefaultSelected( SelectionEvent e )
				{
					widgetSelected( e );
				}
			} );

		}

		Group infoGroup = new Group( this, SWT.BORDER );
		infoGroup.setLayout( new GridLayout( ) );
		GridData infoGroupGridData = new GridData( SWT.FILL, SWT.CENTER, true, false );
		infoGroup.setLayoutData( infoGroupGridData );
		infoGroup.setText( "DVT Predefined Projects Locations" );

		Link infoPredefProj = new Link( infoGroup, SWT.WRAP );
		infoPredefProj.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		infoPredefProj.setText(
				"DVT scans for predefined projects in the directories specified by all the system variables starting with \"DVT_PREDEFINED_PROJECTS_EXT_\" and by default in \"DVT_PREDEFINED_PROJECTS\"."
						+ "\n"
						+ "<a>See all defined locations...</a>" );
		DVTUiUtils.setPlatformLinkColor( infoPredefProj );
		infoPredefProj.addSelectionListener( new SelectionListener()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				PredefinedProjectsVariablesDialog dlg = new PredefinedProjectsVariablesDialog();
				dlg.open();
			}

			@Override
			public void widgetDefaultSelected( SelectionEvent e )
			{
				widgetSelected( e );
			}
		} );

	}

	/**
	 * Selects the row at index and fires a Selection event so the description and handleSelection
	 * update as for a user click; out-of-range indexes are ignored.
	 */
	protected void setSelectionWithEvent( int index )
	{
		if( fProjectsTable == null )
			return;

		if( fProjectsTable.getItems() == null )
			return;

		// No item at this index (e.g. the filter matches no project)
		if( index < 0 || index >= fProjectsTable.getItemCount() )
			return;

		setSelectionWithEvent( fProjectsTable.getItem( index ) );
	}

	protected void setSelectionWithEvent( TableItem ti )
	{
		if( ti == null )
			return;

		fProjectsTable.setSelection( ti );
		// setSelection alone does not notify listeners, hence the explicit event.
		fProjectsTable.notifyListeners( SWT.Selection, new Event() );
	}

	private void populateProjectsTable( String regexFilter )
	{
		// Every call rebuilds the whole table and blanks the description, so the previous
		// selection is lost.
		fProjectsTable.removeAll();
		fProjectsTable.clearAll();
		fProjectDescriptionText.setText( "" );

		// Wraps the text in wildcards for a "contains" match; an empty filter becomes "**" and
		// matches every name.
		regexFilter = '*' + regexFilter.trim() + '*';
		StringMatcher matcher = new StringMatcher( regexFilter, true, false );

		// create a sorted list by project name for presentation
		List<String> names = new LinkedList<String>();

		// No projects available
		if( fProjectsPaths.isEmpty() )
		{
			// With no projects at all a single placeholder row is shown; selecting it finds no
			// path and does nothing.
			TableItem item = new TableItem( fProjectsTable, SWT.NONE );
			item.setText( EMPTY_LIST_MESSAGE );
			item.setText( 0, EMPTY_LIST_MESSAGE );
			item.setText( 1, EMPTY_LIST_MESSAGE );
			return;
		}

		// Names are collected and sorted with String order here; this is case-sensitive, unlike
		// the collator used when clicking a header.
		for( IProjectDescription projectDesc : fProjectsPaths.keySet() )
		{
			// Show the project if filter and the project name match
			if( regexFilter != null && !regexFilter.isEmpty() && !matcher.match( projectDesc.getName() ) )
				continue;

			names.add( projectDesc.getName() );
		}
		// sort by project name
		Collections.sort( names );

		for( String projectName : names )
		{
			IProjectDescription pd = getProjDesc( projectName );

			// Impossible, but who knows ?
			if( pd == null )
				continue;

			final TableItem item = new TableItem( fProjectsTable, SWT.NONE );
			item.setText( projectName );
			item.setText( 0, projectName );
			if( projectName.equals( fProjectToSelectName ) )
				fDefaultSelectedItem = item;

			// Only natures listed in fNaturesMap are shown, joined with ", " in the order of the
			// description; e.g. a VHDL nature plus an unknown one gives "VHDL".
			String[] nIds = pd.getNatureIds();
			StringBuilder sb = new StringBuilder();
			int index = 0;
			for( int i = 0; i < nIds.length; i++ )
			{
				if( fNaturesMap.containsKey( nIds[i] ) )
				{
					if( index > 0 )
						sb.append( ", " );

					sb.append( fNaturesMap.get( nIds[i] ) );
					index++;
				}
			}

			item.setText( 1, sb.toString() );
		}

		// Columns are resized to the new content after each rebuild.
		int columnCount = fProjectsTable.getColumnCount();
		for( int i = 0; i < columnCount; i++ )
			fProjectsTable.getColumn( i ).pack();

		fProjectsTable.update();
	}

	/**
	 * Returns the IProjectDescription given the project's name.
	 * 
	 * @param name
	 *            name of the project
	 * @return the project description, or null if no project has this name
	 */
	private IProjectDescription getProjDesc( String name )
	{
		// Linear search; the first description with this name wins.
		for( IProjectDescription pd : fProjectsPaths.keySet() )
		{
			if( pd.getName().equals( name ) )
				return pd;
		}

		return null;
	}

	/**
	 * Returns the name of the selected project.
	 * 
	 * @return null if nothing is selected, otherwise the name of the project.
	 */
	public String getSelectedProjectName()
	{
		return fCurrentlySelectedProjectName;
	}

	/**
	 * Returns the path on the disk where the selected project resides.
	 * 
	 * @return the path of the selected project
	 */
	public String getSelectedProjectPath()
	{
		return fSelectedProjectPath;
	}

	/**
	 * Reset the checkbox of the overwrite target directory.
	 */
	public void resetOverwriteTargetDirectory()
	{
		fOverwriteTargetDirectory = false;
		// Needs the bottom group, so it is only valid when not built in quick mode.
		fOverwriteTargetButton.setSelection( false );
	}

	/**
	 * Returns if the target directory should be overwritten.
	 * 
	 * @return true if the overwrite checkbox is checked
	 */
	public boolean getOverwriteTargetDirectory()
	{
		return fOverwriteTargetDirectory;
	}

	/**
	 * UI element where the user select the location to where it wants to put the
	 * project.
	 * 
	 * @return path of the location from the "Location" text box.
	 */
	public String getTargetLocationPath()
	{
		return fLocationText.getText();
	}

	/**
	 * Trigger when the user choose something from the table.
	 * 
	 * @param projectName
	 *            name of the selected project
	 */
	public abstract void handleSelection( String projectName );

	public abstract void validateFields();

	// ----------- helper functions

	/**
	 * Initialization finished.
	 */
	public void initDone()
	{
		if( fDefaultSelectedItem != null )
			setSelectionWithEvent( fDefaultSelectedItem );
		else
			fProjectsTable.setFocus();
	}

	/**
	 * Uncheck the overwrite checkbox.
	 */
	public void resetOverwriteButton()
	{
		// Unlike resetOverwriteTargetDirectory, this does nothing in quick mode.
		if( fOverwriteTargetButton == null )
			return;

		fOverwriteTargetButton.setSelection( false );
		fOverwriteTargetDirectory = false;
	}

	/**
	 * Make the possibility to overwrite the target unpossible.
	 */
	public void disableOverwrite()
	{
		// Restores the plain label in case enableOverwriteWithMessage appended a reason.
		fOverwriteTargetButton.setText( OVERWRITE_MESSAGE );
		fOverwriteTargetButton.setEnabled( false );
	}

	public void enableOverwriteWithMessage( String message )
	{
		// The message is appended after a space, e.g. "Overwrite existing project in the target
		// directory".
		fOverwriteTargetButton.setText( OVERWRITE_MESSAGE + " " + message );
		fOverwriteTargetButton.setEnabled( true );
	}
}
