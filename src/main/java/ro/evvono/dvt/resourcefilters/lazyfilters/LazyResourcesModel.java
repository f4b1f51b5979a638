/*
 * Keeps an in-memory copy of a sectioned filter file, with an "All" section and one section per
 * build configuration, and edits the file in step with it. Each entry records its filter line,
 * root directory and character offset. Adding or removing a line inserts or deletes that text and
 * shifts the offset of every entry after it. When no file is set, the lists change but no text is
 * written.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.utils.DVTStringUtil;

public class LazyResourcesModel {

	/**
	 * Maps section name to entries. Insertion order keeps "All" first, followed by the
	 * configurations in constructor order.
	 */
	private Map<String, List<LazyResourcesWrapper>> perSectionModel = new LinkedHashMap<>();
	/**
	 * Offset at which the next "All" line is inserted; it moves forward on each add and back on
	 * each "All" removal.
	 */
	private int currentOffset = LazyResourcesModelManager.START_OFFSET;
	private int fileLength;
	private IFile file;

	public LazyResourcesModel(List<String> buildConfigs) {
		perSectionModel.put("All", new LinkedList<>());
		for (String buildConfig : buildConfigs) {
			perSectionModel.put(buildConfig, new LinkedList<>());
		}
	}

	protected void setOffset(int offset) {
		currentOffset = offset;
	}

	protected void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	protected IFile getFile() {
		return file;
	}

	protected void setFile(IFile file) {
		this.file = file;
	}

	private void addBuildConfig(String newBuildConfig) {
		perSectionModel.put(newBuildConfig, new LinkedList<>());
	}

	public Set<String> getAvailableBuildConfigs() {
		return new LinkedHashSet<>(perSectionModel.keySet());
	}

	protected void addFilter(String filter, String rootDirectory) {
		// The new entry sits exactly at currentOffset and is not shifted, because updateFilters
		// only moves offsets strictly greater than the edit point.
		perSectionModel.get("All").add(new LazyResourcesWrapper(filter, currentOffset, rootDirectory));
		insert(currentOffset, filter + DVTStringUtil.LINE_SEPARATOR);
		updateFilters(filter, currentOffset, +1);
		currentOffset += filter.length() + LazyResourcesModelManager.NEW_LINE_LENGTH;
	}

	protected void addFilter(String buildConfig, String filter, int offset) {
		if (!perSectionModel.containsKey(buildConfig)) {
			return;
		}
		// While loading, an "All" line at a positive offset moves currentOffset just past it, so
		// the next add lands after the last line loaded in file order. This happens even if the
		// line turns out to have no root.
		if ("All".equals(buildConfig) && offset > 0) {
			currentOffset = offset + filter.length() + LazyResourcesModelManager.NEW_LINE_LENGTH;
		}
		// Lines without "root=" are not recorded; otherwise the root is the rest of the line, so
		// "...root=src/a" gives "src/a".
		int rootIndex = filter.indexOf("root=");
		if (rootIndex == -1) {
			return;
		}
		String rootDirectory = filter.substring(rootIndex + "root=".length());
		perSectionModel.get(buildConfig).add(new LazyResourcesWrapper(filter, offset, rootDirectory));
	}

	protected void removeFilters(String activeBuildConfig, String rootDirectory, LazyResourcesType lazyResourceType) {
		// ALL clears the "All" section as well as the active configuration's; any other type
		// touches only the active configuration.
		if (LazyResourcesType.ALL.equals(lazyResourceType)) {
			removeFilters("All", rootDirectory);
		}
		removeFilters(activeBuildConfig, rootDirectory);
	}

	private void removeFilters(String activeBuildConfig, String rootDirectory) {
		List<LazyResourcesWrapper> filtersToRemove = new LinkedList<>();
		List<LazyResourcesWrapper> wrapperList = perSectionModel.get(activeBuildConfig);
		if (wrapperList == null) {
			return;
		}

		// Each deletion shifts later offsets in every section before the next match, so later
		// deletions use current positions. Matches are removed after the loop, because removing
		// them during for-each iteration would throw ConcurrentModificationException.
		for (LazyResourcesWrapper resource : wrapperList) {
			String resourceFilter = resource.getFilter();
			if (resourceFilter == null) {
				continue;
			}
			String resourceRootDirectory = resource.getRootDirectory();
			// Matching is by whole path segments, so removing "src" also removes "src/a" filters but
			// keeps "src2".
			if (resourceRootDirectory == null || !new Path(rootDirectory).isPrefixOf(new Path(resourceRootDirectory))) {
				continue;
			}

			int offset = resource.getOffset();
			if (offset < 0) {
				continue;
			}
			filtersToRemove.add(resource);
			updateFilters(resource.getFilter(), offset, -1);
			delete(offset, resource.getFilter() + DVTStringUtil.LINE_SEPARATOR);
			if ("All".equals(activeBuildConfig)) {
				currentOffset -= (resource.getFilter().length() + LazyResourcesModelManager.NEW_LINE_LENGTH);
			}
		}
		wrapperList.removeAll(filtersToRemove);
	}

	public List<LazyResourcesWrapper> getFilters(String activeBuildConfig) {
		// Returns the live list, so changes made through it alter the model; unknown
		// configurations get an immutable empty list.
		List<LazyResourcesWrapper> lazyResWrappersList = perSectionModel.get(activeBuildConfig);
		if (lazyResWrappersList == null) {
			return Collections.emptyList();
		}
		return lazyResWrappersList;
	}

	private void updateFilters(String filter, int offset, final int op) {
		for (List<LazyResourcesWrapper> value : perSectionModel.values()) {
			for (LazyResourcesWrapper lazyResourceWrapper : value) {
				if (lazyResourceWrapper.getOffset() > offset) {
					// Moves every later entry, in all sections, by the line length plus
					// NEW_LINE_LENGTH; op is +1 for insertions and -1 for removals.
					lazyResourceWrapper.updateOffset(op * (filter.length() + LazyResourcesModelManager.NEW_LINE_LENGTH));
				}
			}
		}
	}

	protected void addNewBuildConfig(String newBuildConfigName) {
		StringBuilder sb = new StringBuilder();
		int offset = 0;
		// The "All" header goes at offset 0 with no leading separator. Any other header is
		// appended at fileLength after a separator: for "debug" with fileLength 50, the text
		// separator + "debug:" + separator is inserted at 50.
		if (!"All".equals(newBuildConfigName)) {
			sb.append(DVTStringUtil.LINE_SEPARATOR);
			offset = fileLength;
		}
		sb.append(newBuildConfigName).append(":");
		sb.append(DVTStringUtil.LINE_SEPARATOR);
		insert(offset, sb.toString());
		addBuildConfig(newBuildConfigName);
	}

	private void insert(int offset, String filter) {
		// Without a file the edit is skipped and fileLength stays unchanged.
		if (file == null) {
			return;
		}
		InsertEdit insertEdit = new InsertEdit(offset, filter);
		DVTTextFileChange fe = new DVTTextFileChange(file.getName(), file);
		fe.setEdit(new MultiTextEdit());
		fe.addEdit(insertEdit, new Region(offset, filter.length()));
		try {
			fe.perform(new NullProgressMonitor());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		fe.dispose();
		fileLength += filter.length();
	}

	private void delete(int offset, String filter) {
		if (file == null) {
			return;
		}
		int length = filter.length();
		// Clamps a span that runs past the end but starts inside it: with fileLength 100, offset
		// 90 and a 15-character line, 10 characters are deleted.
		if (offset + length > fileLength) {
			if (offset < fileLength) {
				length = fileLength - offset;
			}
		}
		DeleteEdit replaceEdit = new DeleteEdit(offset, length);
		DVTTextFileChange fe = new DVTTextFileChange(file.getName(), file);
		fe.setEdit(new MultiTextEdit());
		fe.addEdit(replaceEdit, new Region(offset, length));
		try {
			fe.perform(new NullProgressMonitor());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		fe.dispose();
		fileLength -= length;
	}
}
