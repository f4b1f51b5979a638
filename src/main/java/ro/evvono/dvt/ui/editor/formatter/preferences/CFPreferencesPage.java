/*
 * Builds a tabbed formatter preferences page. The tabs are chosen from the options the preferences
 * object reports. createContents adds each tab through addTabPage, so later performDefaults and
 * refreshEnable calls reach every tab in the fixed order. Selecting a tab asks that tab to refresh
 * its preview, and the preview flags held here are read and written by the tabs. A helper loads
 * preview text from a class-path resource.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.utils.DVTDocumentCommon;

// generic preferences page. must be extended per language
// the page also has a preview section
public abstract class CFPreferencesPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	/**
	 * Must be assigned before createContents runs, because that method queries it for the optional
	 * tabs and hands it to every tab page.
	 */
	protected CFPreferences fPreferences;

	private boolean fPreviewShowInvisibleCharsEnabled;

	private int fPreviewLineWrapThreshold;

	private TabFolder fTabFolder;

	/**
	 * Created in createContents, so performDefaults and refreshEnable are only meaningful after
	 * the contents exist.
	 */
	private List<CFBasePrefTabPage> fTabPages;

	public CFPreferencesPage() {
		// createFieldEditors adds nothing, so the whole page consists of the tab folder returned
		// by createContents.
		super(FieldEditorPreferencePage.GRID);
		setDescription(null);
	}

	// factory method for initialyzing language-specific source viewer
	protected abstract DVTSourceViewerConfiguration createPreviewSourceViewerconfiguration();

	// factory method for initialyzing language-specific document setup
	// participant
	protected abstract IDocumentSetupParticipant createPreviewDocumentSetupParticipant();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		fTabFolder = new TabFolder(parent, SWT.NONE);
		fTabFolder.setFont(parent.getFont());
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		fTabFolder.setLayoutData(gridData);

		fTabPages = new ArrayList<CFBasePrefTabPage>();

		fTabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A selection event implies at least one selected item, which is why index 0 is
				// read without a length check.
				TabItem tabItem = fTabFolder.getSelection()[0];
				Object data = tabItem.getData();
				if (data instanceof CFBasePrefTabPage) {
					((CFBasePrefTabPage) data).updatePreviewerContent();
				}
			}
		});

		// Tab order is Capitalization, Whitespace, Indentation, Vertical Alignment, Line Wrapping,
		// External, and three of these are optional; preferences without capitalization or
		// line-wrapping options yield four tabs.
		if (fPreferences.hasCapitalizationOptions()) {
			addTabPage("Capitalization", new CFCapitalizationPrefTabPage(
					fPreferences, this));
		}

		addTabPage("Whitespace", new CFWhitespacePrefTabPage(fPreferences, this));

		if (fPreferences.hasIndentOptions()) {
			addTabPage("Indentation", new CFIndentPrefTabPage(fPreferences, this));
		}

		addTabPage("Vertical Alignment", new CFVerticalAlignPrefTabPage(fPreferences, this));

		if (fPreferences.hasLineWrappingOptions()) {
			addTabPage("Line Wrapping", new CFLineWrapPrefTabPage(fPreferences, this));
		}
		
		addTabPage("External", new CFExternalPrefTabPage(fPreferences, this));
		
		return fTabFolder;
	}

	/**
	 * The tab page is kept both in fTabPages for bulk operations and as the item's data, so the
	 * selection listener can find it from the TabItem alone.
	 */
	protected final void addTabPage(String title, CFBasePrefTabPage tabPage) {
		fTabPages.add(tabPage);
		TabItem tabItem = new TabItem(fTabFolder, SWT.NONE);
		tabItem.setText(title);
		tabItem.setData(tabPage);

		tabItem.setControl(tabPage.createContents(fTabFolder));
	}
	
	public boolean isExternalFormatEnabled() {
		return getPreferenceStore().getBoolean("format.external");
	}

	public boolean isPreviewShowInvisibleCharsEnabled() {
		return fPreviewShowInvisibleCharsEnabled;
	}

	public void setPreviewShowInvisibleCharsEnabled(boolean enabled) {
		this.fPreviewShowInvisibleCharsEnabled = enabled;
	}

	public int getPreviewLineWrapThreshold() {
		return fPreviewLineWrapThreshold;
	}

	public void setPreviewLineWrapThreshold(int threshold) {
		this.fPreviewLineWrapThreshold = threshold;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// The superclass restores field-editor defaults (none exist here), then each tab restores
		// its own controls.
		super.performDefaults();
		for (CFBasePrefTabPage tp : fTabPages) {
			tp.doRestoreDefaults();
		}
	}
	
	/**
	 * Every tab gets the same state: all disabled while the "format.external" store flag is true,
	 * all enabled otherwise.
	 */
	public void refreshEnable(){
		for (CFBasePrefTabPage tp : fTabPages) {
			if (isExternalFormatEnabled()){
				tp.setEnabled(false);
			}else{
				tp.setEnabled(true);
			}
		}	
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
	}

	/**
	 * A missing resource yields an empty string. An IOException is logged and the lines read so
	 * far are returned.
	 */
	public String loadPreviewContentFromFile(String filename) {
		StringBuilder buffer = new StringBuilder(512);
		BufferedReader reader = null;

		try {
			if (getClass().getResource(filename) == null) {
				return "";
			}
			reader = new BufferedReader(new InputStreamReader(getClass()
					.getResourceAsStream(filename)));
			String line = null;
			// Lines are rejoined with this delimiter, so the resource's own line endings are not
			// kept. Every line gets one, including the last: two lines "a" and "b" become "a",
			// separator, "b", separator.
			String separator = DVTDocumentCommon.getLineDelimiter(null);
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append(separator);
			}
		} catch (IOException io) {
			DVTLogger.INSTANCE.logError(io);
		} finally {
			if (reader != null) {
				try {
					// A close failure is ignored, since the buffer is already filled.
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return buffer.toString();
	}
}
