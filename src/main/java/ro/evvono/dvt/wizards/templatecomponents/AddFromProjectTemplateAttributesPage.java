/*
 * Builds a wizard page with two trees: a checkbox tree of the template directory and a tree of the
 * target directory, plus a scrollable list of parameter combos. Checking template nodes copies
 * them into the target tree, with paths rewritten by the template engine from the current
 * parameter values. Unchecking removes them. The two roots, fTemplateElement and fTargetElement,
 * are built lazily by ContentProvider.getElements, and the add and remove paths do nothing while
 * either is null. Changes to checks, parameters, the file-root option or the overwrite option all
 * end in updatePageState, which decides whether the page can complete.
 */
package ro.evvono.dvt.wizards.templatecomponents;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.wizards.util.AttributeElement;
import ro.evvono.dvt.wizards.util.TemplateConfigReaderWriter;

public class AddFromProjectTemplateAttributesPage extends WizardPage {
	/**
	 * Matched against bare entry names, not paths, and applied only when listing template
	 * directories, so a target directory with these names is still shown.
	 */
	private final String[] EXCLUDED_FILES = { "CVS", ".svn" };

	/**
	 * Supplies the template, project and target paths and the template engine; updateModel
	 * replaces it.
	 */
	private AddFromProjectTemplateModel fModel;

	// record attributes names and replacements
	private Map<String, AttributeContainer> fAttributesContainers;

	/**
	 * Root of the template tree, built from the template path on the first getElements call; null
	 * means it has not been built yet or must be rebuilt.
	 */
	protected TreeModelElement fTemplateElement = null;

	/**
	 * Root of the target tree; like the template root its parent is the string "root", which is
	 * how the ancestor walks below find the top of a tree.
	 */
	protected TreeModelElement fTargetElement = null;

	private TreeViewer fTargetTree;
	private Button fCheckFileRoot;
	private CheckboxTreeViewer fTemplatesTree;
	/**
	 * When false, the template root directory is not reproduced in the target, so its children
	 * land directly under the target root; the "Include File Root" checkbox sets it.
	 */
	protected boolean fConsiderFileRoot = false;
	private Button fOverwrite;
	/**
	 * Lets the page complete even when some copied node's transformed file already exists on disk.
	 */
	private boolean fIsOverwrite;
	private ContentProvider fTargetContentProvider;
	/**
	 * Kept in a field so tests can fire check events through testGetSelectionListener.
	 */
	private ICheckStateListener fSelectionListener;

	/**
	 * Both roots start null so the content providers build them from this model the first time the
	 * viewers ask for elements.
	 */
	protected AddFromProjectTemplateAttributesPage(AddFromProjectTemplateModel model) {
		super("NewAddFromProjectTemplateAttributesPage");
		fModel = model;
		fTemplateElement = null;
		fTargetElement = null;
		setTitle("Select files and template parameters");
		setDescription("Select the template files and directories which you want to add to the target, and specify the template parameters");
		setImageDescriptor(getImageDescriptor());
	}

	/**
	 * Clearing both roots forces them to be rebuilt against the new model's paths on the next
	 * getElements call; the viewers are not refreshed here.
	 */
	protected void updateModel(AddFromProjectTemplateModel model) {
		fModel = model;
		fTemplateElement = null;
		fTargetElement = null;
	}

	// Holds one attribute for the template
	public final class AttributeContainer {
		/**
		 * Wrap threshold used by split for the attribute labels.
		 */
		private static final int MAX_CHARS_IN_ROW = 20;

		private Label fNameLabel;
		private Combo fReplacementCombo;
		private String fName;
		private AttributeElement fAttribute;

		/**
		 * Greedy word wrap: whitespace-separated tokens are appended with a trailing space, and a
		 * break follows once the line exceeds 20 characters, so a line can overshoot by one token.
		 * "Name of the top level module" grows to "Name of the top level " (22 chars), breaks, and
		 * leaves "module " on the next line. Null gives "".
		 */
		private String split(String text) {
			if (text == null)
				return "";
			StringTokenizer strTok = new StringTokenizer(text);
			StringBuilder result = new StringBuilder();
			StringBuilder line = new StringBuilder();
			while (strTok.hasMoreElements()) {
				line.append(strTok.nextToken()).append(' ');
				if (line.toString().length() > MAX_CHARS_IN_ROW) {
					result.append(line.toString()).append('\n');
					line = new StringBuilder();
				}
			}
			result.append(line.toString());
			return result.toString();
		}

		/**
		 * Adds one label and one combo to parent, whose two-column grid puts each attribute on its
		 * own row.
		 */
		public AttributeContainer(Composite parent, final String name, final AttributeElement attribute,
				List<String> defaultReplacements) {
			fName = name;
			fAttribute = attribute;
			{
				// Name label
				fNameLabel = new Label(parent, SWT.RIGHT | SWT.WRAP);
				fNameLabel.setAlignment(SWT.RIGHT);
				fNameLabel.setFont(parent.getFont());
				fNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
				String text = attribute.getDescription();
				// Falls back to the attribute name when the description is null or empty.
				text = !(text == null || text.isEmpty()) ? text : name;
				text = split(text);
				fNameLabel.setText(text);
			}
			{
				// Replacement value combo
				fReplacementCombo = new Combo(parent, SWT.BORDER);
				fReplacementCombo.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
				fReplacementCombo.setFont(parent.getFont());
				// The LinkedHashSet keeps first-seen order and drops duplicates: history values
				// first, then the attribute default, then config defaults. The first item becomes
				// the initial text, so a remembered history value wins over the default.
				Set<String> replacements = new LinkedHashSet<>();
				List<String> historyReplacements = AddFromProjectTemplateWizard.fTemplateHistory.getAllHistory(name);
				if (historyReplacements != null) {
					replacements.addAll(historyReplacements);
				}
				if (attribute.getDefaultValue() != null && !attribute.getDefaultValue().isEmpty())
					replacements.add(attribute.getDefaultValue());
				if (defaultReplacements != null)
					replacements.addAll(defaultReplacements);
				String[] elems = replacements.toArray(new String[replacements.size()]);
				fReplacementCombo.setItems(elems);
				if (elems.length > 0)
					fReplacementCombo.setText(elems[0]);
				// The project-path warning is appended only for attributes the engine marks as
				// used in the project path.
				fReplacementCombo.setToolTipText(attribute.getDescription()
						+ (attribute.isInProjectPath()
								? "\nThis attribute value is used to generate the project path, if the path exists the content will be overwritten!"
								: ""));

				// Each edit re-validates the page and then rebuilds the target tree. Every copied
				// template node is detached, its transformed path is recomputed from the new
				// values, and the checked template nodes are added back under their new names.
				fReplacementCombo.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						updatePageState();

						// transform the elements in the target tree
						List<TreeModelElement> children = fTargetElement.getAllChildrenRecursively();
						for (TreeModelElement child : children) {
							if (child.isTemplate()) {
								((TreeModelElement) child.getParent()).removeChild(child.getOriginalElementName());
								// A copied parent is addressed by its transformed path, while a
								// directory scanned from disk in the target tree only has its
								// original path.
								String targetPath = ((TreeModelElement) child.getParent()).isTemplate()
										? ((TreeModelElement) child.getParent()).getTransformedElementName()
										: ((TreeModelElement) child.getParent()).getOriginalElementName();
								child.setTransformedElement(
										transformPath(child.getOriginalElementName(), targetPath));
							}
						}
						// Re-adding the checked nodes recreates the detached copies;
						// moveFormTemplateToTarget skips nodes whose transformed path is already
						// present.
						Object[] chElems = fTemplatesTree.getCheckedElements();
						List<TreeModelElement> elemsToBeAdded = new ArrayList<>();
						for (Object elem : chElems) {
							elemsToBeAdded.add((TreeModelElement) elem);
						}
						if (elemsToBeAdded != null && !elemsToBeAdded.isEmpty()) {
							moveFormTemplateToTarget(elemsToBeAdded);
						}
						fTargetTree.refresh();
					}
				});

				// Shows the attribute description in the page message area while the combo has
				// focus and clears it when focus leaves.
				fReplacementCombo.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent e) {
						if (attribute.getDescription() != null && !attribute.getDescription().isEmpty()) {
							setMessage(attribute.getDescription(), WizardPage.INFORMATION);
						}
					}

					public void focusLost(FocusEvent e) {
						setMessage(null);
					}
				});

			}
		}

		/**
		 * Trimmed, so a value of only whitespace counts as empty in updatePageState.
		 */
		public String getReplacement() {
			return fReplacementCombo.getText().trim();
		}

		public AttributeElement getAttribute() {
			return fAttribute;
		}

		/**
		 * Passes the default value to the combo as it is, which may be empty.
		 */
		public void setDefault() {
			fReplacementCombo.setText(fAttribute.getDefaultValue());
		}

		public void saveAttribute() {
			// Writes the trimmed text into the attribute; updatePageState calls this only when
			// every attribute has a value.
			fAttribute.setReplacement(fReplacementCombo.getText().trim());
		}

		public Combo testGetReplacementCombo() {
			return fReplacementCombo;
		}
	}

	@Override
	protected void setControl(Control newControl) {
		super.setControl(newControl);
	}

	/**
	 * Replaces the predefined placeholders in the path with the real values
	 * 
	 * @param path
	 * @param target
	 * @return the transformed path
	 */
	private File transformPath(String path, String target) {
		// The engine maps a template path into the directory given by target, substituting the
		// current parameter values; callers compare the result through getAbsolutePath strings.
		String retStr = fModel.getTemplateEngine().generateTargetPath(path, target);
		return new File(retStr);
	}

	/**
	 * For each template node, collects its template ancestors by depth and recreates that chain of
	 * directories under the target root, creating only the missing ones, then adds the node
	 * itself. Lookups use transformed absolute paths, so calling this again for already-copied
	 * nodes adds nothing.
	 */
	private void moveFormTemplateToTarget(List<TreeModelElement> elements) {
		if (fTemplateElement == null || fTargetElement == null)
			return;
		for (TreeModelElement elemToBeAdded : elements) {
			// Keys are the distance from the element (0 is the direct parent). The template root
			// is included, because the walk stops only at a parent that is the String "root".
			Map<Integer, TreeModelElement> parents = new HashMap<>();
			int nrPar = 0;
			Object localParent = elemToBeAdded.getParent();
			while (localParent instanceof String == false) {
				TreeModelElement prnt = (TreeModelElement) localParent;
				if (prnt.isTemplate())
					parents.put(nrPar, prnt);
				localParent = prnt.getParent();
				nrPar++;
			}
			// Example: for template/a/b/f.txt the map is {0: b, 1: a, 2: template root}. That
			// gives 2, or 1 without the file root, so directories a and then b are created under
			// the target before f.txt is added.
			int nrOfParents = parents.size() - 1;
			if (fConsiderFileRoot == false)
				nrOfParents = nrOfParents - 1;
			boolean isRoot = false;
			// -2 happens only for the template root itself with the file root excluded; it then
			// has no place in the target and is skipped.
			if (nrOfParents == -2)
				isRoot = true;
			TreeModelElement target = fTargetElement;
			while (nrOfParents > -1) {
				TreeModelElement parent = parents.get(nrOfParents);
				// The target root is built without a transformed name, so its original path is the
				// base; copied nodes use their transformed path.
				String targetParentPath = target.getTransformedElementName().isEmpty()
						? target.getOriginalElementName()
						: target.getTransformedElementName();
				String targetAbsolutePath = transformPath(parent.getOriginalElementName(),
						targetParentPath).getAbsolutePath();
				// isEmpty=true stops the new node from scanning disk. addTransformedElement=true
				// computes its path inside target, which is why getChild on the next line finds it
				// by that path.
				if (target.containsChild(targetAbsolutePath) == false) {
					target.addChild(new TreeModelElement(parent.getOriginalElement(), true, target, true, true));
				}
				target = target.getChild(targetAbsolutePath);
				nrOfParents--;
			}
			String targetParentPath = target.getTransformedElementName().isEmpty() ? target.getOriginalElementName()
					: target.getTransformedElementName();
			if (isRoot == false || fConsiderFileRoot == true) {
				File targetAbsolutePath = transformPath(elemToBeAdded.getOriginalElementName(), targetParentPath);
				if (target.containsChild(targetAbsolutePath.getAbsolutePath()) == false) {
					target.addChild(
							new TreeModelElement(elemToBeAdded.getOriginalElement(), true, target, true, true));
				}
			}
		}
		updatePageState();
		fTargetTree.refresh();
		// Queued on the display thread so the expansion runs after the current event handling has
		// finished.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				fTargetTree.expandAll();
			}
		});
	}

	/**
	 * For each template node, finds its copy in the target by recomputing the transformed path
	 * from the target directory it would sit in. It removes the copy and then prunes the
	 * directories that were emptied, moving upward.
	 */
	private void removeFromTarget(List<TreeModelElement> elements) {
		if (fTemplateElement == null || fTargetElement == null)
			return;
		for (TreeModelElement elemToBeRemoved : elements) {
			TreeModelElement target = computeTargetForElement(elemToBeRemoved);
			String targetPath = target.getTransformedElementName().isEmpty() ? target.getOriginalElementName()
					: target.getTransformedElementName();
			TreeModelElement targetElem = fTargetElement.getChildRecursively(
					transformPath(elemToBeRemoved.getOriginalElementName(), targetPath)
							.getAbsolutePath());
			TreeModelElement templateElem = null;
			// getChildRecursively searches only descendants, so the template root has to be
			// matched directly.
			if (fTemplateElement.getOriginalElementName().equals(elemToBeRemoved.getOriginalElementName())) {
				templateElem = fTemplateElement;
			} else {
				templateElem = fTemplateElement.getChildRecursively(elemToBeRemoved.getOriginalElementName());
			}
			if (targetElem != null) {
				// A node whose parent is a String is a tree top: it is removed only while its
				// template counterpart is still checked, and no upward pruning follows.
				if (targetElem.getParent() instanceof String) {
					if (fTemplatesTree.getChecked(templateElem)) {
						fTargetElement.removeChild(targetElem.getTransformedElementName());
					}
					continue;
				}
				// Removes the copy from its parent, then climbs and removes that parent too. This
				// stops as soon as the parent still has children or the template node's parent is
				// checked; a missing template node or parent counts as checked, which also stops
				// the climb. The template node is not climbed, so every pass checks the same
				// template parent.
				while (targetElem.getParent() instanceof TreeModelElement) {
					TreeModelElement targetParent = (TreeModelElement) targetElem.getParent();
					boolean ans = true;
					if (templateElem == null)
						ans = true;
					else {
						Object templateParent = templateElem.getParent();
						if (templateParent instanceof TreeModelElement) {
							templateParent = (TreeModelElement) templateElem.getParent();
							ans = fTemplatesTree.getChecked(templateParent);
						} else {
							ans = true;
						}
					}
					targetParent.removeChild(targetElem.getTransformedElementName());
					if (targetParent.hasChildren() || ans)
						break;
					targetElem = targetParent;
				}
			}
		}
		updatePageState();
		fTargetTree.refresh();
	}

	/**
	 * Repeats the ancestor walk of moveFormTemplateToTarget but only follows directories already
	 * present in the target. If one is missing, it stays at the deepest one found, falling back to
	 * the target root.
	 */
	private TreeModelElement computeTargetForElement(TreeModelElement elemToBeRemoved) {
		Map<Integer, TreeModelElement> parents = new HashMap<>();
		int nrPar = 0;
		Object localParent = elemToBeRemoved.getParent();
		while (localParent instanceof String == false) {
			TreeModelElement prnt = (TreeModelElement) localParent;
			if (prnt.isTemplate())
				parents.put(nrPar, prnt);
			localParent = prnt.getParent();
			nrPar++;
		}
		int nrOfParents = parents.size() - 1;
		if (fConsiderFileRoot == false)
			nrOfParents = nrOfParents - 1;
		TreeModelElement target = fTargetElement;
		while (nrOfParents > -1) {
			TreeModelElement parent = parents.get(nrOfParents);
			String targetPath = target.getTransformedElementName().isEmpty() ? target.getOriginalElementName()
					: target.getTransformedElementName();
			String originalElementName = parent.getOriginalElementName();
			if (target.containsChild(
					transformPath(originalElementName, targetPath).getAbsolutePath())) {
				target = target.getChild(
						transformPath(originalElementName, targetPath).getAbsolutePath());
			}
			nrOfParents--;
		}
		return target;
	}

	/**
	 * Create page UI
	 * 
	 * @param parent Component parent
	 */
	public void createControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "ro.evvono.dvt.help.project_template_wizard");
		int heightHint = 400;
		int widthHint = 250;
		Composite composite = new Composite(parent, SWT.NULL);
		// Three columns: template tree, target tree and parameters group; the checkboxes and the
		// defaults button go on rows below.
		composite.setLayout(new GridLayout(3, false));
		{
			Group templatesGroup = new Group(composite, SWT.NULL);
			templatesGroup.setLayout(new FillLayout());
			GridData gdTemplatesGroup = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdTemplatesGroup.heightHint = heightHint;
			gdTemplatesGroup.widthHint = widthHint;
			templatesGroup.setLayoutData(gdTemplatesGroup);
			templatesGroup.setText("Template");
			fTemplatesTree = new CheckboxTreeViewer(templatesGroup, SWT.BORDER);
			// One ContentProvider class serves both trees; the flag decides which root getElements
			// returns.
			ContentProvider provider = new ContentProvider(true);
			fTemplatesTree.setContentProvider(provider);
			ColumnViewerToolTipSupport.enableFor(fTemplatesTree, ToolTip.NO_RECREATE);
			fTemplatesTree.setLabelProvider(new TemplatesLabelProvider());
			// Setting the input makes the provider build fTemplateElement, scanning the whole
			// template directory.
			fTemplatesTree.setInput(fModel);
			// A check or uncheck is applied to every descendant of the clicked node. The node and
			// all its descendants are then added to or removed from the target together; ancestors
			// keep their check state.
			fSelectionListener = new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					TreeModelElement clickedElement = (TreeModelElement) event.getElement();
					boolean isChecked = fTemplatesTree.getChecked(clickedElement);
					List<TreeModelElement> toBeAdded = new ArrayList<>();
					toBeAdded.add(clickedElement);
					if (clickedElement.getAllChildrenRecursively().isEmpty() == false) {
						for (TreeModelElement child : clickedElement.getAllChildrenRecursively()) {
							fTemplatesTree.setChecked(child, isChecked);
							toBeAdded.add(child);
						}
					}
					if (isChecked) {
						moveFormTemplateToTarget(toBeAdded);
					} else {
						removeFromTarget(toBeAdded);
					}
				}
			};
			fTemplatesTree.addCheckStateListener(fSelectionListener);

			fTemplatesTree.expandAll();
		}
		{
			Group projectGroup = new Group(composite, SWT.NULL);
			projectGroup.setLayout(new FillLayout());
			GridData gdProjectGroup = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdProjectGroup.heightHint = heightHint;
			gdProjectGroup.widthHint = widthHint;
			projectGroup.setLayoutData(gdProjectGroup);
			projectGroup.setText("Target");

			fTargetTree = new TreeViewer(projectGroup, SWT.BORDER);
			fTargetContentProvider = new ContentProvider(false);
			fTargetTree.setContentProvider(fTargetContentProvider);
			ColumnViewerToolTipSupport.enableFor(fTargetTree, ToolTip.NO_RECREATE);
			fTargetTree.setLabelProvider(new TemplatesLabelProvider());
			// Builds fTargetElement, which updatePageState and the attribute listeners read.
			fTargetTree.setInput(fModel);
			fTargetTree.expandAll();
		}
		{
			// Create the scroll area where the attributes info will be displayed
			Group attributesGroup = new Group(composite, SWT.NULL);
			attributesGroup.setLayout(new GridLayout(2, false));
			GridData gdAttributesGroup = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
			attributesGroup.setLayoutData(gdAttributesGroup);
			attributesGroup.setText("Parameters");
			ScrolledComposite scomposite = new ScrolledComposite(attributesGroup,
					SWT.H_SCROLL | SWT.V_SCROLL);
			GridData gdScomposite = new GridData(SWT.RIGHT, SWT.FILL, false, false, 2, 1);
			scomposite.setLayoutData(gdScomposite);
			final Composite acomposite = new Composite(scomposite, SWT.NULL);
			GridLayout acompositeLayout = new GridLayout(2, false);
			acompositeLayout.marginBottom = 20;
			acomposite.setLayout(acompositeLayout);
			acomposite.setFont(parent.getFont());
			// A null result means there are no attributes to show; the else branch at the end
			// turns that into an error.
			Map<String, AttributeElement> attributes = fModel.getTemplateEngine().parseTemplate();

			Map<String, AttributeElement> templateConfigDefaults = new HashMap<>();
			File localConfigFile = new File(fModel.getProjectPath() + File.separator + "template.config");
			File localConfigFileXML = new File(fModel.getProjectPath() + File.separator + "template-config.xml");
			// If the project already has a template.config or template-config.xml, configuration
			// is read from the project path, and the template's own config defaults are collected
			// as extra combo values. Otherwise configuration is read from the template path and no
			// extra defaults are added.
			if ((localConfigFile.exists() && localConfigFile.canRead())
					|| (localConfigFileXML.exists() && localConfigFileXML.canRead())) {
				fModel.getTemplateEngine().parseConfigFileAttributes(fModel.getProjectPath());
				TemplateConfigReaderWriter reader = fModel.getTemplateEngine()
						.parseTemplateConfigXML(fModel.getProjectPath());

				if (reader != null) {
					fModel.getTemplateEngine().parseConfigsFromXML(reader.getParameterConfig());
				}
				templateConfigDefaults = fModel.getTemplateEngine()
						.getDefaultAttributesInTemplateConfig(fModel.getTemplatePath());
			} else {
				fModel.getTemplateEngine().parseConfigFileAttributes(fModel.getTemplatePath());
				TemplateConfigReaderWriter reader = fModel.getTemplateEngine()
						.parseTemplateConfigXML(fModel.getTemplatePath());
				if (reader != null) {
					fModel.getTemplateEngine().parseConfigsFromXML(reader.getParameterConfig());
				}
			}
			// History must be loaded before the containers are created, because each
			// AttributeContainer constructor reads it.
			AddFromProjectTemplateWizard.fTemplateHistory.loadHistory(fModel.getProjectPath());
			if (attributes != null) {
				// LinkedHashMap keeps the attributes in the engine's iteration order, so rows are
				// laid out and validated in that order.
				fAttributesContainers = new LinkedHashMap<>();
				for (Map.Entry<String, AttributeElement> entry : attributes.entrySet()) {
					String name = entry.getKey();
					List<String> defaultHistoryValues = new ArrayList<>();
					if (templateConfigDefaults.containsKey(name)) {
						defaultHistoryValues.add(templateConfigDefaults.get(name).getDefaultValue());
					}
					fAttributesContainers.put(name, new AttributeContainer(acomposite, name, entry.getValue(),
							defaultHistoryValues));
				}
				scomposite.setContent(acomposite);
				scomposite.setExpandHorizontal(true);
				scomposite.setExpandVertical(true);
				// The minimum size is the content's natural size, so scrollbars appear when the
				// group is smaller than that.
				scomposite.setMinSize(acomposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				scomposite.setFont(parent.getFont());

				fCheckFileRoot = new Button(composite, SWT.CHECK);
				fCheckFileRoot.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 2, 1));
				fCheckFileRoot.setText("Include File Root");
				// The target layout depends on fConsiderFileRoot. Checked nodes are removed under
				// the old setting, the flag is flipped, and they are added back under the new one.
				// The template root is removed only if it was included before, because otherwise
				// it never had a copy.
				fCheckFileRoot.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						List<TreeModelElement> allChildren = fTemplateElement.getAllChildrenRecursively();
						List<TreeModelElement> selected = new ArrayList<>();
						for (TreeModelElement child : allChildren) {
							if (fTemplatesTree.getChecked(child))
								selected.add(child);
						}
						if (fConsiderFileRoot && fTemplatesTree.getChecked(fTemplateElement))
							selected.add(fTemplateElement);
						// Must run before the flag changes, since computeTargetForElement reads
						// the flag to locate each copy.
						removeFromTarget(selected);
						fConsiderFileRoot = fCheckFileRoot.getSelection();
						moveFormTemplateToTarget(selected);
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				fOverwrite = new Button(composite, SWT.CHECK);
				fOverwrite.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 2, 1));
				fOverwrite.setText("Overwrite (this will overwrite all the marked files in the target tree)");
				fOverwrite.setSelection(false);
				fOverwrite.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						fIsOverwrite = fOverwrite.getSelection();
						updatePageState();
					}

					public void widgetDefaultSelected(SelectionEvent e) {

					}
				});
				// Add defaults button
				Button defaults = new Button(composite, SWT.PUSH);
				defaults.setFont(parent.getFont());
				defaults.setText("Restore &Defaults");
				defaults.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false, 1, 1));

				defaults.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						setDefaults();
					}

					public void widgetDefaultSelected(SelectionEvent e) {

					}
				});
				// Initial validation; it relies on fTargetElement, which the target tree's
				// setInput has just built.
				updatePageState();
				setControl(composite);
			} else {
				// Without attributes, only the empty parameter composite becomes the page control
				// and the page stays incomplete.
				setErrorMessage("Go back and set the template path!");
				setPageComplete(false);
				setControl(acomposite);

			}
		}
	}

	/**
	 * The page is complete when every replacement is non-empty and either no node in the target
	 * tree has a transformed file already on disk, or overwrite is on.
	 */
	private void updatePageState() {
		boolean pageComplete = false;
		boolean isAttributesOk = true;

		// check if attributes are ok
		for (AttributeContainer container : fAttributesContainers.values()) {
			if (container.getReplacement().length() < 1) {
				isAttributesOk = false;
				setErrorMessage(container.fName + " is empty. Please fill the field"
						+ " or use default value \"" + container.getAttribute().getDefaultValue() + "\".");
				break;
			}
		}

		boolean isDuplicateFilesOk = true;
		List<TreeModelElement> children = new ArrayList<>();
		children = fTargetElement.getAllChildrenRecursively();
		String duplicateFileName = "";
		for (TreeModelElement child : children) {
			// Only the first conflicting node found in pre-order is named in the message.
			if (child.isConflicting()) {
				isDuplicateFilesOk = false;
				duplicateFileName = child.getTransformedElementName();
				break;
			}
		}
		if (isAttributesOk && (isDuplicateFilesOk || fIsOverwrite))
			pageComplete = true;
		// Values reach the AttributeElements only when all are filled, so they keep the last
		// complete set.
		if (isAttributesOk)
			saveAttributes();

		setMessage(isDuplicateFilesOk, duplicateFileName);
		setPageComplete(pageComplete);
	}

	/**
	 * Clears both message kinds first. A duplicate then shows as a warning when overwriting and as
	 * an error naming the file otherwise.
	 */
	private void setMessage(boolean isDuplicateFilesOk, String duplicateFileName) {
		resetMessages(true, true);
		if (!isDuplicateFilesOk) {
			if (fIsOverwrite) {
				setMessage("All the marked files in the target tree will be overwritten.", WizardPage.WARNING);
			} else {
				setErrorMessage("Duplicate file: " + duplicateFileName);
			}
		}
	}

	private void resetMessages(boolean resetErrorMessage, boolean resetWarningMessage) {
		if (resetErrorMessage) {
			setErrorMessage(null);
		}
		if (resetWarningMessage) {
			setMessage(null);
		}
	}

	/**
	 * Restores each combo to its attribute's default value, in attribute order.
	 */
	public void setDefaults() {
		for (AttributeContainer container : fAttributesContainers.values()) {
			container.setDefault();
		}
	}

	// set the replacement value written in the Combo
	// to the corresponding AttributeElement

	private void saveAttributes() {
		for (AttributeContainer container : fAttributesContainers.values()) {
			container.saveAttribute();
		}
	}

	/**
	 * Shared by both trees; listener registration is ignored and no property change triggers a
	 * relabel.
	 */
	private class TemplatesLabelProvider extends ColumnLabelProvider {

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		@Override
		public Image getImage(Object element) {
			// Directories get a folder icon and files get a file icon, each with a symlink overlay
			// when the path is a symbolic link. A file whose transformed path already exists gets
			// the error icon instead. Overlay images are obtained through DVTImages.imageCache.
			if (!(element instanceof TreeModelElement))
				return null;
			TreeModelElement elem = (TreeModelElement) element;
			if (elem.getOriginalElement().isDirectory()) {
				Image folderImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
				if (Files.isSymbolicLink(elem.getOriginalElement().toPath())) {
					return DVTImages.imageCache
							.getImage(new DecorationOverlayIcon(folderImage, DVTImages.OVR_SYMLINK, IDecoration.TOP_RIGHT));
				} else {
					return folderImage;
				}
			} else {
				if (elem.isConflicting()) {
					return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
				} else {
					Image fileImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
					if (Files.isSymbolicLink(elem.getOriginalElement().toPath())) {
						return DVTImages.imageCache.getImage(
								new DecorationOverlayIcon(fileImage, DVTImages.OVR_SYMLINK, IDecoration.TOP_RIGHT));
					} else {
						return fileImage;
					}
				}
			}
		}

		/**
		 * The target root (a non-template node with a String parent) shows the project name plus
		 * its path relative to the project location; for project "p" at /ws/p and target /ws/p/src
		 * that gives "p/src". Nodes never transformed show their file name; copies show the
		 * transformed name, with "[X]" added on conflict.
		 */
		public String getText(Object element) {
			if (!(element instanceof TreeModelElement)) {
				return (String) element;
			}
			TreeModelElement helement = (TreeModelElement) element;
			
			if (helement.getParent() instanceof String && !helement.isTemplate()) {
				String absPath = helement.getOriginalElement().getAbsolutePath();
				return fModel.getProject().getName()
						+ absPath.replace(fModel.getProject().getLocation().toOSString(), "");
			} else {
				if (helement.fTransformedElement == null)
					return helement.getOriginalElement().getName();
				else
					return helement.getTransformedElement().getName() + 
							(helement.isConflicting() ? "[X]" : "");
			}
		}

		/**
		 * Copied template nodes show their target path, plus a notice when it already exists;
		 * other nodes show their original absolute path.
		 */
		public String getToolTipText(Object element) {
			if (!(element instanceof TreeModelElement))
				return "";
			TreeModelElement tme = (TreeModelElement) element;
			if (tme.isTemplate()) {
				if (tme.isConflicting()) {
					return tme.getTransformedElementName() + "\n\nThere is another file with the same name in this directory!";
				} else {
					return tme.getTransformedElementName().isEmpty() ? tme.getOriginalElementName() : tme.getTransformedElementName();
				}
			} else {
				return tme.getOriginalElementName();
			}
		}
	}

	/**
	 * Both viewers read the same shared roots through this provider, so edits to the
	 * TreeModelElement tree appear after a viewer refresh.
	 */
	private class ContentProvider implements ITreeContentProvider {
		private boolean fIsForTemplates = false;

		public ContentProvider(boolean isForTemplates) {
			fIsForTemplates = isForTemplates;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * Builds the template root whenever it is missing, even for the target viewer, and the
		 * target root only for the target viewer. Each viewer gets a single top element.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof AddFromProjectTemplateModel) {
				TreeModelElement topElement;
				if (fTemplateElement == null) {
					// The template root scans disk (isEmpty=false) and gets no transformed path;
					// its String parent marks the top of the tree.
					fTemplateElement = new TreeModelElement(new File(fModel.getTemplatePath()), true, "root", false,
							false);
				}
				if (fIsForTemplates) {
					topElement = fTemplateElement;
				} else {
					if (fTargetElement == null) {
						fTargetElement = new TreeModelElement(new File(fModel.getTargetFullPath()), false, "root", false,
								false);
					}
					topElement = fTargetElement;
				}
				Object[] ret = new Object[1];
				ret[0] = topElement;
				return ret;
			} else {
				return new Object[0];
			}
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof TreeModelElement) {
				// Returns an array copy of the live child list.
				return ((TreeModelElement) parentElement).getChildren().toArray();
			} else {
				return new Object[0];
			}
		}

		public Object getParent(Object element) {
			if (element instanceof TreeModelElement) {
				return ((TreeModelElement) element).getParent();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			if (element instanceof TreeModelElement) {
				return ((TreeModelElement) element).hasChildren();
			}
			return false;
		}
	}

	/**
	 * Tree element class;
	 */
	public class TreeModelElement {
		/**
		 * True for template-tree nodes and for their copies in the target tree; false for
		 * directories scanned from the target on disk.
		 */
		private boolean fIsFromTemplate = false;
		private File fOriginalElement;
		/**
		 * Where this node would land in the target; null for template-tree nodes and scanned
		 * target directories.
		 */
		private File fTransformedElement;
		private List<TreeModelElement> fChildren = new ArrayList<>();
		/**
		 * Either a TreeModelElement or the String "root" for tree tops.
		 */
		private Object fParent;

		/**
		 * Unless isEmpty is set or the file is a symbolic link, this scans disk recursively.
		 * Template nodes take every entry except the excluded names; target nodes take only
		 * non-symlink subdirectories. With addTransformedElement, parent must be a
		 * TreeModelElement, because the cast below needs it.
		 */
		public TreeModelElement(File elemFile, boolean isTemplate, Object parent, boolean isEmpty,
				boolean addTransformedElement) {
			if (elemFile != null && !isEmpty && !Files.isSymbolicLink(elemFile.toPath())) {
				if (isTemplate) {
					if (elemFile.isDirectory()) {
						File[] files = elemFile.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								return !Arrays.asList(EXCLUDED_FILES).contains(name);
							}
						});
						if (files != null) {
							for (File file : files) {
								fChildren.add(new TreeModelElement(file, isTemplate, this, false,
										addTransformedElement));
							}
						}
					}
				} else {
					if (elemFile.isDirectory()) {
						File[] files = elemFile.listFiles();
						if (files != null) {
							for (File file : files) {
								if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
									fChildren.add(new TreeModelElement(file, isTemplate, this, false,
											addTransformedElement));
								}
							}
						}
					}
				}
			}
			fOriginalElement = elemFile;
			fIsFromTemplate = isTemplate;
			if (addTransformedElement && fOriginalElement != null) {
				String targetPath = ((TreeModelElement) parent).getTransformedElementName().isEmpty()
						? ((TreeModelElement) parent).getOriginalElementName()
						: ((TreeModelElement) parent).getTransformedElementName();

				// The parent's transformed path is the base when it has one, otherwise its
				// original path, so a copy nests under its parent's target location.
				fTransformedElement = new File(fModel.getTemplateEngine()
						.generateTargetPath(fOriginalElement.getAbsolutePath(), targetPath));
			}
			fParent = parent;
		}

		/**
		 * Null is ignored, so a parent can be replaced but never cleared.
		 */
		public void setParent(Object parent) {
			if (parent != null) {
				fParent = parent;
			}
		}

		public Object getParent() {
			return fParent;
		}

		public boolean hasParent() {
			if (fParent == null)
				return false;
			if (fParent instanceof TreeModelElement)
				return true;
			return false;
		}

		/**
		 * contains relies on identity, because this class does not override equals. Two nodes for
		 * the same path can both be added, so callers check containsChild(String) first.
		 */
		public void addChild(TreeModelElement child) {
			if ((fChildren.contains(child) == false) && (child != null)) {
				child.setParent(this);
				fChildren.add(child);
			}
		}

		/**
		 * Unlike addChild, this leaves each child's parent as it was, so removeChild on this node
		 * will not remove them later.
		 */
		public void addChildren(List<TreeModelElement> children) {
			for (TreeModelElement child : children) {
				if (!fChildren.contains(child)) {
					fChildren.add(child);
				}
			}
		}

		public List<TreeModelElement> getChildren() {
			// Returns the live list; changes to it change the tree.
			return fChildren;
		}

		/**
		 * Pre-order, depth-first: for root children a and b where a has child c, the result is [a,
		 * c, b]. This node is not included.
		 */
		public List<TreeModelElement> getAllChildrenRecursively() {
			List<TreeModelElement> ret = new ArrayList<>();
			if (hasChildren()) {
				for (TreeModelElement child : fChildren) {
					ret.add(child);
					if (child.hasChildren()) {
						ret.addAll(child.getAllChildrenRecursively());
					}
				}
				return ret;
			}
			return ret;
		}

		/**
		 * Matches either the original or the transformed absolute path and returns the first
		 * match; null or empty names match nothing.
		 */
		public TreeModelElement getChild(String name) {
			if (name == null || name.isEmpty())
				return null;
			for (TreeModelElement child : fChildren) {
				if (child.getOriginalElementName().equals(name) || child.getTransformedElementName().equals(name))
					return child;
			}
			return null;
		}

		/**
		 * Searches every descendant in pre-order, but not this node itself.
		 */
		public TreeModelElement getChildRecursively(String name) {
			List<TreeModelElement> allChildren = getAllChildrenRecursively();
			for (TreeModelElement child : allChildren) {
				if (child.getOriginalElementName().equals(name) || child.getTransformedElementName().equals(name))
					return child;
			}
			return null;
		}

		/**
		 * Removes only the first match, and only if its recorded parent is this node.
		 */
		public void removeChild(String name) {
			if (name == null || name.isEmpty())
				return;
			TreeModelElement toBeRemoved = null;
			for (TreeModelElement child : fChildren) {
				if (child.getOriginalElementName().equals(name) || child.getTransformedElementName().equals(name)) {
					toBeRemoved = child;
					break;
				}
			}
			if (toBeRemoved != null && toBeRemoved.getParent() == this) {
				fChildren.remove(toBeRemoved);
			}
		}

		public File getOriginalElement() {
			return fOriginalElement;
		}

		public void setOriginalElement(File element) {
			fOriginalElement = element;
		}

		public String getOriginalElementName() {
			if (fOriginalElement == null)
				return "";
			return fOriginalElement.getAbsolutePath();
		}

		public File getTransformedElement() {
			return fTransformedElement;
		}

		public void setTransformedElement(File element) {
			fTransformedElement = element;
		}

		public String getTransformedElementName() {
			if (fTransformedElement == null)
				return "";
			return fTransformedElement.getAbsolutePath();
		}

		/**
		 * Checks the disk on every call, so the result can change as files appear or disappear.
		 */
		public boolean isConflicting() {
			return (fTransformedElement == null) ? false : fTransformedElement.exists();
		}

		public boolean containsChild(TreeModelElement child) {
			return fChildren.contains(child);
		}

		/**
		 * Same matching as getChildRecursively, but it only reports presence; an empty name gives
		 * false.
		 */
		public boolean containsChildRecursively(String childName) {
			if (childName.isEmpty())
				return false;
			List<TreeModelElement> children = getAllChildrenRecursively();
			for (TreeModelElement child : children) {
				if (child.getOriginalElementName().equals(childName)
						|| child.getTransformedElementName().equals(childName))
					return true;
			}
			return false;
		}

		public boolean containsChild(String childName) {
			if (childName == null || childName.isEmpty()) {
				return false;
			}
			for (TreeModelElement child : fChildren) {
				if (child.getOriginalElementName().equals(childName)
						|| child.getTransformedElementName().equals(childName))
					return true;
			}
			return false;
		}

		public boolean hasChildren() {
			return !fChildren.isEmpty();
		}

		public boolean isTemplate() {
			return fIsFromTemplate;
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// When the paths page flags a change, both roots are dropped and the whole control is
		// recreated in the same parent so the trees and parameters reflect the new paths. The flag
		// is reset only when the page is hidden or shown without a change.
		if (visible && AddFromProjectTemplatePathsPage.fSomethingChanged.get()) {
			fTemplateElement = null;
			fTargetElement = null;
			Composite parent = getControl().getParent();
			getControl().dispose();
			createControl(parent);
			parent.layout();
		} else {
			AddFromProjectTemplatePathsPage.fSomethingChanged.set(false);
		}
		super.setVisible(visible);

	}

	protected ImageDescriptor getImageDescriptor() {
		return DVTImages.NEW_TEMPLATE_DVT_PROJECT_WIZ;
	}

	/**
	 * Reports the overwrite checkbox state from its last selection event.
	 */
	public boolean isOverwrite() {
		return fIsOverwrite;
	}

	/**
	 * Returns the live listener, the attribute map and the template viewer, so tests can drive the
	 * page directly.
	 */
	public ICheckStateListener testGetSelectionListener() {
		return fSelectionListener;
	}

	public Map<String, AttributeContainer> testGetAttributesContainers() {
		return fAttributesContainers;
	}

	public CheckboxTreeViewer testGetTemplatesTree() {
		return fTemplatesTree;
	}

}
