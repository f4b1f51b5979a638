/*
 * Provides the shared base for actions that jump from a file to the build-config includes
 * referencing it. getUniqueProposals keeps the project's include properties whose value equals the
 * parser path. It keys them through the subclass's computeFileKey, so the subclass decides which
 * includes count as duplicates. getBuildFile and gotoTopFile then resolve an include's file in the
 * project and open it at a region.
 */
package ro.evvono.dvt.ui.editor.actions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class ShowIncludingFileActionCommon extends TextEditorAction {
	
	protected ShowIncludingFileActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	public Map<String, BuildConfigProperty> getUniqueProposals(IProject project, ParserPath parserPath){
		// The comparison is exact string equality against parserPath.path, with no path
		// normalization.
		List<BuildConfigProperty> includeProps = BuildConfigManager.getIncludeProperties(project).stream().filter(property1 -> property1.getValue().equals(parserPath.path)).collect(Collectors.toList());
		// collect never yields null, so an empty match list is what returns null here.
		if (includeProps == null || includeProps.isEmpty()) {
			return null;
		}

		// A later property with an existing key replaces the value but keeps the original
		// position.
		Map<String, BuildConfigProperty> hashFiles = new LinkedHashMap<String, BuildConfigProperty>();
		for (BuildConfigProperty property : includeProps) {
			BuildConfigToken tokenConfigFile = (BuildConfigToken) property.getAttributes().get("ATTRIBUTE_TOKEN");
			if (tokenConfigFile == null) {
				continue;
			}
			String pathFile = tokenConfigFile.getFilename();
			if (pathFile == null) {
				continue;
			}
			String key = computeFileKey(tokenConfigFile, pathFile);

			hashFiles.put(key, property);
		}
		return hashFiles;
	}

	protected abstract String computeFileKey(BuildConfigToken tokenConfigFile, String pathFile);

	protected IFile getBuildFile(IProject project, String includedTopFile) {
		return DVTFileUtils.getInstance().getProjectFile(project, includedTopFile);
	}

	protected void gotoTopFile(IFile buildFile, int offset, int length) {
		// Offset and length are taken directly from the include token.
		DVTFileUtils.getInstance().openEditor(buildFile, new Region(offset, length));
	}
}
