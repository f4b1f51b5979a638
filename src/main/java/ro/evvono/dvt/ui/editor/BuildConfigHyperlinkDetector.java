/*
 * Turns build config properties whose token lies under the cursor into editor hyperlinks that open
 * the file named by the property value. The viewer entry point resolves the document's file
 * location and the projects to search. The second detectHyperlinks then walks each project's
 * hyperlinked properties, keeps those whose top-level token covers the region offset and was
 * parsed from this same file, and drops repeated targets by canonical path. One match yields one
 * link; several are folded into a single link that opens a multi-select dialog, whose labels come
 * from the nested LabelProvider.
 */
package ro.evvono.dvt.ui.editor;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Class that handles hyperlinking of build config properties and tokens.
 */
public class BuildConfigHyperlinkDetector extends AbstractHyperlinkDetector {
	public BuildConfigHyperlinkDetector() {
		super();
	}

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {

		// find the file buffer of the current document
		ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
		IDocument document = textViewer.getDocument();
		// Documents without a connected file buffer get no links.
		ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(document);
		if (textFileBuffer == null)
			return null;

		// resolve the document location and the projects to search in
		IPath location = textFileBuffer.getLocation();
		// When the buffer location names an existing workspace file, that file's location is used
		// and its accessible project narrows the search; otherwise every workspace project is
		// searched.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(location);
		if (file.exists())
			location = file.getLocation();

		IProject projects[] = null;
		if (file.exists()) {
			if (file.getProject() != null && file.getProject().isAccessible())
				projects = new IProject[] { file.getProject() };
			else
				projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		} else
			projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

		return detectHyperlinks(projects, region, location);
	}

	public IHyperlink[] detectHyperlinks(IProject projects[], IRegion region, IPath location) {

		if (projects == null)
			return null;

		List<IHyperlink> result = new LinkedList<IHyperlink>();

		try {
			File locationFile = location.toFile();
			if (locationFile == null)
				return null;

			// Canonical paths let the comparison with each token's file ignore relative segments
			// and symbolic links.
			String locationCanonicalPath = locationFile.getCanonicalPath();
			if (locationCanonicalPath == null)
				return null;

			// track unique paths to avoid linking the same file
			Set<String> uniquePaths = new HashSet<String>();

			for (IProject project : projects) {
				if (!project.isAccessible())
					continue;
				List<BuildConfigProperty> hyperlinkedTokens = BuildConfigManager.getHyperlinkedProperties(project);
				for (int i = 0; i < hyperlinkedTokens.size(); i++) {
					BuildConfigProperty property = hyperlinkedTokens.get(i);
					Object attr = property.getAttribute("ATTRIBUTE_TOKEN");

					BuildConfigToken token = null;

					// only inspect non-contextual tokens
					if (attr instanceof BuildConfigToken) {
						token = (BuildConfigToken) attr;
						// Tokens with a parent token are skipped, matching the same check in
						// getHyperlink.
						if (token.getParentToken() != null)
							continue;

						// match token region
						if (token.getOffset() > region.getOffset()
								|| token.getOffset() + token.getLength() < region.getOffset())
							continue;

					} else {
						continue;
					}

					String fileName = token.getFilename();
					if (fileName == null)
						continue;

					File file = new File(fileName);
					String fileCannonicalPath = file.getCanonicalPath();

					// match if file path matches current document
					if (!locationCanonicalPath.equals(fileCannonicalPath))
						continue;

					// compute canonical name
					IFile propertyFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project,
							property.getValue());

					String canonicalName = null;
					// Prefers the workspace file's location and otherwise treats the property
					// value as a file-system path.
					if (propertyFile != null && propertyFile.getLocation() != null)
						canonicalName = propertyFile.getLocation().toFile().getCanonicalPath();
					else
						canonicalName = new File(property.getValue()).getCanonicalPath();

					if (canonicalName == null || uniquePaths.contains(canonicalName))
						continue;
					uniquePaths.add(canonicalName);

					// create the hyperlink for the property
					IHyperlink hyperlink = getHyperlink(property, region, location, project);
					if (hyperlink != null)
						result.add(hyperlink);
				}
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Null rather than an empty array means no links; with two or more, the dummy link stands
		// for them all.
		if (result.isEmpty()) {
			return null;
		} else if (result.size() == 1) {
			return new IHyperlink[] { result.get(0) };
		} else {
			return new IHyperlink[] { getDummyHyperlinkForMultipleTargets(result) };
		}
	}

	/**
	 * Builds the link for one property and returns null when the property has no top-level token;
	 * the link's region is the token's own span, not the region asked about.
	 */
	private IHyperlink getHyperlink(final BuildConfigProperty property, IRegion region, IPath location,
			final IProject project) {
		Object attr = property.getAttribute("ATTRIBUTE_TOKEN");
		if (!(attr instanceof BuildConfigToken))
			return null;

		final BuildConfigToken token = (BuildConfigToken) attr;

		// only inspect non-contextual tokens
		if (token.getParentToken() != null)
			return null;

		// CMD_FILE_CALL and ATTRIBUTE_HOLDER properties are opened in the BuildConfig editor when
		// no workspace file matches.
		final boolean isCommandFile = property.getKind() == BuildConfigProperty.CMD_FILE_CALL || property.getKind() == BuildConfigProperty.ATTRIBUTE_HOLDER;

		// return a hyperlink that opens the file named by the property value
		return new IHyperlink() {

			@Override
			public void open() {

				// try to find project file
				IFile file = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, property.getValue());

				if (isCommandFile) {

					// open command files in BuildConfig editor
					if (file != null) {
						DVTFileUtils.getInstance().openEditor(file, 0, null);
					} else {
						DVTFileUtils.getInstance().openEditor(new File(property.getValue()), 0,
								"ro.evvono.dvt.ui.editor.BuildConfigEditor");
					}

				} else {

					// open other files in Workbench editor
					if (file != null) {
						DVTFileUtils.getInstance().openEditor(file, 0, null);
					} else {
						// Without an editor id, this file-system fallback leaves the choice of
						// editor to openEditor.
						DVTFileUtils.getInstance().openEditor(new File(property.getValue()), 0);
					}
				}
			}

			public String getFilePath() {
				return property.getValue();
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				// The property value also labels the link in the multi-target dialog through
				// LabelProvider.
				return property.getValue();
			}

			@Override
			public IRegion getHyperlinkRegion() {
				return new Region(token.getOffset(), token.getLength());
			}
		};
	}

	/**
	 * Wraps several links in one whose open lets the user pick any number of them. The caller
	 * passes only lists of two or more, which getHyperlinkRegion relies on when it reads the first
	 * entry.
	 */
	protected IHyperlink getDummyHyperlinkForMultipleTargets(final List<IHyperlink> hyperlinks) {
		return new IHyperlink() {

			@Override
			public void open() {
				// metoda apelata cand userul da click pe dummyHyperlink
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), new LabelProvider()) {
					@Override
					protected org.eclipse.ui.dialogs.FilteredList createFilteredList(Composite parent) {
						org.eclipse.ui.dialogs.FilteredList filterList = super.createFilteredList(parent);
						filterList.setFilterMatcher(new FilteredList.FilterMatcher() {
							private StringMatcher fMatcher;

							public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
								// Wrapping the pattern in asterisks turns typing into substring
								// matching, so typing cfg matches the label src/top.cfg.
								fMatcher = new StringMatcher("*" + pattern + '*', ignoreCase, ignoreWildCards);
							}

							public boolean match(Object element) {
								// Filtering uses the same texts the dialog shows, taken from its
								// list's label provider.
								return fMatcher.match(fFilteredList.getLabelProvider().getText(element));
							}

						});

						return filterList;
					};
				};
				dialog.setMessage("Select the files you want to open:");
				dialog.setElements(hyperlinks.toArray(new IHyperlink[hyperlinks.size()]));
				dialog.setMultipleSelection(true);

				// Each selected link is opened in selection order, and null entries are skipped.
				if (dialog.open() == Window.OK) {
					Object result[] = dialog.getResult();
					if (result == null)
						return;

					for (Object object : result) {
						if (object != null) {
							IHyperlink selectedLink = (IHyperlink) object;
							selectedLink.open();
						}
					}
				}
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return null;
			}

			@Override
			public IRegion getHyperlinkRegion() {
				// The first link's region stands for the whole group, which needs a non-empty
				// list.
				return hyperlinks.get(0).getHyperlinkRegion();
			}
		};
	}

	/**
	 * Labels links in the selection dialog by their hyperlink text, falling back to toString when
	 * that is null. It has no images, keeps no listeners, and returns null for anything that is
	 * not an IHyperlink.
	 */
	public static class LabelProvider implements ILabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {

		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof IHyperlink) {
				IHyperlink link = (IHyperlink) element;
				String linkText = link.getHyperlinkText();
				if (linkText != null)
					return linkText;
				return link.toString();
			}

			return null;
		}

	}

}
