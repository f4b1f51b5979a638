/*
 * Shows a template preference page that can switch between the language natures whose plug-ins are
 * installed. The constructor picks a starting nature from installed bundles and loads its template
 * store and context registry. createContents adds a nature combo, a note link and a name filter
 * above the inherited table and preview viewer. Choosing another nature runs refreshTemplates,
 * which rebuilds the preview document and swaps the store. Replaced stores are kept in
 * fPreviousStores so that performOk can save them too.
 */
package ro.evvono.dvt.ui.codetemplates;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class TemplatesPreferencePage extends TemplatePreferencePage {
	/**
	 * Prefix shown in front of the nature-specific note text, both in the link and after
	 * refreshTemplates strips its markup.
	 */
	private static final String NOTE = "Note:";

	/**
	 * Nature ID that drives the preview configuration, partitioner, template store, context
	 * registry and note text; it is reassigned by getTemplateCategories and by the combo listener.
	 */
	protected String fNatureName;

	/**
	 * Partitioner of the current preview document; only the most recently created one is
	 * disconnected in dispose.
	 */
	protected IDocumentPartitioner fPartitioner;

	protected Link fStyledTextLabel;

	protected DVTPreviewSourceViewer fSourceViewer;

	private Text fSearchText;

	/**
	 * Starts as "*" so the table filter admits every template until the user types in the filter
	 * field.
	 */
	private StringMatcher fSearchMatcher = new StringMatcher("*", true, false); //$NON-NLS-1$

	private Combo fTemplateCategoryCombo;

	/**
	 * Template stores that were replaced by a nature switch, with no duplicates, so that performOk
	 * saves edits made under every nature visited, not only the one shown last.
	 */
	private final List<TemplateStore> fPreviousStores = new LinkedList<TemplateStore>();

	public TemplatesPreferencePage() {

		// Called for its side effect of setting fNatureName to the last installed nature; the
		// default below applies only when no known bundle is present.
		getTemplateCategories();

		if (fNatureName == null) {
			fNatureName = "ro.evvono.vlogdt.VlogNature"; //$NON-NLS-1$
		}
		setTemplateStore(TemplatesViewUtils.getTemplateStore(null, fNatureName, true));
		setContextTypeRegistry(TemplatesViewUtils.getContextTypeRegistry(fNatureName));
	}

	@Override
	protected Control createContents(Composite ancestor) {

		// The custom controls are created in the ancestor before the inherited contents, so they
		// come first in its layout.
		createCustomContent(ancestor);

		Control superControl = super.createContents(ancestor);

		TableViewer tableViewer = getTableViewer();
		// Hides templates whose name the current matcher rejects; elements of any other type are
		// always kept.
		tableViewer.setFilters(new ViewerFilter[] { new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof TemplatePersistenceData) {
					return fSearchMatcher.match(((TemplatePersistenceData) element).getTemplate().getName());
				}
				return true;
			}
		} });

		// Ties each checkbox to the enabled flag of the persisted template; no row is ever grayed.
		if (tableViewer instanceof CheckboxTableViewer) {
			((CheckboxTableViewer) tableViewer).setCheckStateProvider(new ICheckStateProvider() {

				public boolean isGrayed(Object element) {
					return false;
				}

				public boolean isChecked(Object element) {
					if (element instanceof TemplatePersistenceData) {
						return ((TemplatePersistenceData) element).isEnabled();
					}
					return true;
				}
			});
		}

		return superControl;
	}

	protected void createCustomContent(Composite ancestor) {

		Composite container = new Composite(ancestor, SWT.NONE);
		GridLayout containerLayout = new GridLayout(2, false);
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		container.setLayout(containerLayout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		Label langSelectorLabel = new Label(container, SWT.NONE);
		langSelectorLabel.setText("Select nature:"); //$NON-NLS-1$
		langSelectorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		fTemplateCategoryCombo = new Combo(container, SWT.READ_ONLY);

		// This second call sets fNatureName again, to the last installed nature, before the combo
		// text is chosen from it.
		List<String> naturesTmp = getTemplateCategories();

		fTemplateCategoryCombo.setItems(naturesTmp.toArray(new String[0]));
		fTemplateCategoryCombo.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

		// Maps the nature ID to the display name used in the combo; this table must agree with the
		// names added in getTemplateCategories and the reverse mapping in the listener below.
		if (fNatureName != null) {
			if (fNatureName.equals("ro.evvono.vlogdt.VlogNature")) { //$NON-NLS-1$
				fTemplateCategoryCombo.setText("SystemVerilog"); //$NON-NLS-1$
			} else if (fNatureName.equals("ro.evvono.edt.enature")) { //$NON-NLS-1$
				fTemplateCategoryCombo.setText("e Language"); //$NON-NLS-1$
			} else if (fNatureName.equals("ro.evvono.slndt.slnnature")) {//$NON-NLS-1$
				fTemplateCategoryCombo.setText("SLN"); //$NON-NLS-1$
			} else if (fNatureName.equals("ro.evvono.msdldt.msdlnature")) {//$NON-NLS-1$
				fTemplateCategoryCombo.setText("M-SDL"); //NON-NLS-1$
			} else if (fNatureName.equals("ro.evvono.pssdt.pssnature")) {//$NON-NLS-1$
				fTemplateCategoryCombo.setText("PSS"); //NON-NLS-1$
			} else if (fNatureName.equals("ro.evvono.vhdldt.VhdlNature")) {//$NON-NLS-1$
				fTemplateCategoryCombo.setText("VHDL"); //NON-NLS-1$
			}

		}

		fTemplateCategoryCombo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {

				// Reverse mapping from display name to nature ID; any text not listed here,
				// including "SystemVerilog", falls back to the SystemVerilog nature.
				if (fTemplateCategoryCombo.getText().equals("VHDL")) { //$NON-NLS-1$
					fNatureName = "ro.evvono.vhdldt.VhdlNature"; //$NON-NLS-1$
				} else if (fTemplateCategoryCombo.getText().equals("e Language")) { //$NON-NLS-1$
					fNatureName = "ro.evvono.edt.enature"; //$NON-NLS-1$
				} else if (fTemplateCategoryCombo.getText().equals("SLN")) { //$NON-NLS-1$
					fNatureName = "ro.evvono.slndt.slnnature"; //$NON-NLS-1$
				} else if (fTemplateCategoryCombo.getText().equals("M-SDL")) { //$NON-NLS-1$
					fNatureName = "ro.evvono.msdldt.msdlnature"; //$NON-NLS-1$
				} else if (fTemplateCategoryCombo.getText().equals("PSS")) { //$NON-NLS-1$
					fNatureName = "ro.evvono.pssdt.pssnature"; //$NON-NLS-1$
				} else {
					fNatureName = "ro.evvono.vlogdt.VlogNature"; //$NON-NLS-1$
				}

				// Runs after fNatureName is updated, because refreshTemplates reads it for every
				// part it rebuilds.
				refreshTemplates();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		// The note may carry <a> markup, which the Link widget shows as a clickable link that
		// calls openLink.
		String text = NOTE + " " + getNote(); //$NON-NLS-1$

		fStyledTextLabel = new Link(container, SWT.NONE);
		fStyledTextLabel.setText(text);

		DVTUiUtils.setPlatformLinkColor(fStyledTextLabel);

		fStyledTextLabel.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				openLink();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);

		// A small width hint with horizontal grab lets the long note wrap to the page width
		// instead of widening the dialog; it spans both grid columns.
		layoutData.widthHint = 100;
		fStyledTextLabel.setLayoutData(layoutData);

		Label quickSearchLabel = new Label(container, SWT.NONE);
		quickSearchLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		quickSearchLabel.setText("Filter templates:"); //$NON-NLS-1$

		fSearchText = new Text(container, SWT.BORDER);
		fSearchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		DVTColorUtil.INSTANCE.setForeground(fSearchText, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.foregroundColor"), true); //$NON-NLS-1$

		fSearchText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Search for ALL occurrences
				String text = fSearchText.getText() == null ? "" //$NON-NLS-1$
						: fSearchText.getText();
				// The background tells an empty filter apart from an active one.
				if (text.length() == 0) {
					DVTColorUtil.INSTANCE.setBackground(fSearchText, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor")); //$NON-NLS-1$
				} else {
					DVTColorUtil.INSTANCE.setBackground(fSearchText, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor")); //$NON-NLS-1$
				}
				// Wraps the typed text in "*" on both sides, so an empty field gives "**" and the
				// table is refreshed against the new matcher.
				fSearchMatcher = new StringMatcher("*" + text + "*", true, false);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				getTableViewer().refresh();
			}
		});
	}

	/**
	 * Builds the sorted list of display names for installed nature bundles and, as a side effect,
	 * sets fNatureName to the last installed bundle in the order checked: VHDL, SystemVerilog, e
	 * Language, SLN, M-SDL, PSS. With the VHDL and e Language bundles present, for example, the
	 * list holds both names and fNatureName ends as the e Language nature.
	 */
	protected List<String> getTemplateCategories() {

		List<String> naturesTmp = new LinkedList<String>();

		// get list of all supported natures
		try {

			if (Platform.getBundle("ro.evvono.vhdldt") != null) {//$NON-NLS-1$
				naturesTmp.add("VHDL");//$NON-NLS-1$
				fNatureName = "ro.evvono.vhdldt.VhdlNature"; //$NON-NLS-1$
			}

			if (Platform.getBundle("ro.evvono.vlogdt") != null) {//$NON-NLS-1$
				naturesTmp.add("SystemVerilog");//$NON-NLS-1$
				fNatureName = "ro.evvono.vlogdt.VlogNature"; //$NON-NLS-1$
			}

			if (Platform.getBundle("ro.evvono.edt") != null) {//$NON-NLS-1$
				naturesTmp.add("e Language");//$NON-NLS-1$
				fNatureName = "ro.evvono.edt.enature"; //$NON-NLS-1$
			}

			if (Platform.getBundle("ro.evvono.slndt") != null) {//$NON-NLS-1$
				naturesTmp.add("SLN");//$NON-NLS-1$
				fNatureName = "ro.evvono.slndt.slnnature";//$NON-NLS-1$
			}

			if (Platform.getBundle("ro.evvono.msdldt") != null) {//$NON-NLS-1$
				naturesTmp.add("M-SDL");//$NON-NLS-1$
				fNatureName = "ro.evvono.msdldt.msdlnature";//$NON-NLS-1$
			}

			if (Platform.getBundle("ro.evvono.pssdt") != null) {//$NON-NLS-1$
				naturesTmp.add("PSS");//$NON-NLS-1$
				fNatureName = "ro.evvono.pssdt.pssnature";//$NON-NLS-1$
			}

		} catch (Exception e) {
			// A lookup failure is logged and the names collected so far are still returned.
			DVTLogger.INSTANCE.logError(e);
		}

		// Natural String order puts upper case before lower case, so "e Language" sorts after
		// "VHDL" and ends up last in the combo.
		Collections.sort(naturesTmp);

		return naturesTmp;
	}

	protected void refreshTemplates() {

		// After a switch the note is shown without link markup, so it no longer offers a link.
		fStyledTextLabel.setText(removeLinksMarkup(NOTE + " " + getNote())); //$NON-NLS-1$

		fPartitioner = TemplatesViewUtils.getDocumentPartitioner(fNatureName);

		// The viewer is unconfigured before it is configured again for the new nature's source
		// viewer configuration.
		fSourceViewer.unconfigure();
		fSourceViewer.configure(TemplatesViewUtils.getSourceViewerConfiguration(fNatureName));

		IDocument document = new Document();
		fPartitioner.connect(document);

		// As in createViewer, the nature's named partitioning is used when the document supports it.
		if (document instanceof IDocumentExtension3) {
			((IDocumentExtension3) document).setDocumentPartitioner(TemplatesViewUtils.getDocumentPartitioning(fNatureName), fPartitioner);
		} else {
			document.setDocumentPartitioner(fPartitioner);
		}

		fSourceViewer.setDocument(document);
		fSourceViewer.refresh();

		// Remembers the store being replaced, once only, so its unsaved edits are written in
		// performOk.
		if (!fPreviousStores.contains(getTemplateStore())) {
			fPreviousStores.add(getTemplateStore());
		}
		setTemplateStore(TemplatesViewUtils.getTemplateStore(null, fNatureName, true));

		setContextTypeRegistry(TemplatesViewUtils.getContextTypeRegistry(fNatureName));

		// Tells the content provider about the new store directly before the refreshes, so the
		// table lists the new nature's templates.
		getTableViewer().getContentProvider().inputChanged(null, null, TemplatesViewUtils.getTemplateStore(null, fNatureName, true));
		getTableViewer().refresh();
		getTableViewer().getTable().update();
		getViewer().refresh();

		updateViewerInput();

	}

	protected String removeLinksMarkup(String text) {
		// Removes only the bare <a> and </a> tags; an anchor tag carrying attributes would be left
		// unchanged.
		return text.replaceAll("<a>", "").replaceAll("</a>", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * We do not create a formatter preference block
	 */
	protected boolean isShowFormatterSetting() {
		return false;
	}

	@Override
	public void dispose() {
		// Both checks cover a page whose viewer was never created.
		if (fPartitioner != null)
			fPartitioner.disconnect();
		if (getViewer() != null)
			getViewer().unconfigure();
		super.dispose();
	}

	/**
	 * Hook of the inherited page that builds the preview viewer for the nature current at creation
	 * time; refreshTemplates repeats the same document setup when the nature changes.
	 */
	protected SourceViewer createViewer(Composite parent) {

		fSourceViewer = new DVTPreviewSourceViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		fSourceViewer.configure(TemplatesViewUtils.getSourceViewerConfiguration(fNatureName));
		fSourceViewer.setPreferenceStore(DVTPlugin.getDefault().getCombinedPreferenceStore());

		IDocument document = new Document();

		fPartitioner = TemplatesViewUtils.getDocumentPartitioner(fNatureName);
		fPartitioner.connect(document);

		// Documents that support named partitionings get the partitioner under the nature's
		// partitioning name; others get it as the default partitioner.
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			extension3.setDocumentPartitioner(TemplatesViewUtils.getDocumentPartitioning(fNatureName), fPartitioner);
		} else {
			document.setDocumentPartitioner(fPartitioner);
		}

		fSourceViewer.setDocument(document);
		// The preview uses the workbench text font.
		fSourceViewer.getTextWidget().setFont(JFaceResources.getFontRegistry().get(JFaceResources.TEXT_FONT));

		return fSourceViewer;
	}

	/**
	 * Returns the message for the label of the link.
	 *
	 * @return the note
	 */
	protected String getNote() {
		// Any nature ID not matched below gets the SystemVerilog note.
		if (fNatureName.equals("ro.evvono.edt.enature")) { //$NON-NLS-1$
			return "These are the global e Language code templates. To confiure project specific templates see the e Language code templates propety page of the project."; //$NON-NLS-1$
		} else if (fNatureName.equals("ro.evvono.slndt.slnnature")) { //$NON-NLS-1$
			return "These are the global SLN code templates. To configure project specific templates see the SLN code templates property page of the project."; //$NON-NLS-1$
		} else if (fNatureName.equals("ro.evvono.msdldt.msdlnature")) {//$NON-NLS-1$
			return "These are the global M-SDL code templates. To configure project specific templates see the M-SDL code templates property page of the project."; //$NON-NLS-1$
		} else if (fNatureName.equals("ro.evvono.pssdt.pssnature")) {//$NON-NLS-1$
			return "These are the global PSS code templates. To configure project specific templates see the PSS code templates property page of the project."; //$NON-NLS-1$
		} else if (fNatureName.equals("ro.evvono.vhdldt.VhdlNature")) {//$NON-NLS-1$
			return "These are the global VHDL code templates. To configure project specific templates see the VHDL code templates property page of the project."; //$NON-NLS-1$
		}
		return "These are the global SystemVerilog code templates. To configure project specific templates see the SystemVerilog code templates propety page of the project.";//$NON-NLS-1$
	}

	/**
	 * Opens a link.
	 *
	 */
	protected void openLink() {
		// link has to be implemented by sublasses
	}

	@Override
	public boolean performOk() {
		TemplatesViewUtils.updateTemplatesView(500L);
		// Each replaced store is saved separately, and an IOException is logged without stopping
		// the others; the inherited performOk then runs for the current store.
		for (TemplateStore store : fPreviousStores) {
			try {
				store.save();
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return super.performOk();
	}

	@Override
	protected void performApply() {
		// Like performOk and performDefaults, it asks the templates view to update before the
		// inherited behaviour runs.
		TemplatesViewUtils.updateTemplatesView(500L);
		super.performApply();
	}

	@Override
	protected void performDefaults() {
		TemplatesViewUtils.updateTemplatesView(500L);
		super.performDefaults();
	}
}
