/*
 * Navigation target that selects a range given by offset and highlight length, and records an
 * element path and a write kind. Lines, text and language are left unset.
 */
package ro.evvono.dvt.model.reflection;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.utils.DVTFileUtils;

public class GoToInfoWithElementPath extends GoToInfo
{
	public enum WriteType
	{
		DEFAULT_VAL, INSTANCE_VAL, DEFPARAM_VAL, CONFIG_VAL
	};

	public int highlightLength;
	public ElementPath elementPathOverride;
	public WriteType writeType;

	public GoToInfoWithElementPath(int offset, int highlightLength, String filePath, ElementPath elementPath, WriteType writeType)
	{
		// Virtual offset and both lines are -1, and text and language are null, so opening relies
		// only on offset and highlightLength.
		super(filePath, offset, -1, -1, -1, null, null);
		this.highlightLength = highlightLength;
		this.elementPathOverride = elementPath;
		this.writeType = writeType;
	}

	@Override
	public void open(IProject project, boolean activate)
	{
		// A project file gets the offset region selected; otherwise the file opens from disk in
		// the default text editor with the same range.
		IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, filePath);

		if (iFile != null)
		{
			DVTFileUtils.getInstance().openEditor(iFile, new Region(offset, highlightLength));
			return;
		}
		DVTFileUtils.getInstance().openEditorWithOffset(new File(filePath), offset, highlightLength, activate, "org.eclipse.ui.DefaultTextEditor");
	}

}
