/*
 * Adds a breadcrumb element and an include-self flag to a navigation target, so that opening it
 * also updates the editor's design path. sourceOf copies the location of a named element's
 * declaration and attaches either a separate breadcrumb element or the element itself. open takes
 * the breadcrumb route only when a project and an element are given and the file is found in that
 * project; otherwise it opens the file plainly.
 */
package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public abstract class GoToInfoWithBreadcrumbElementCommon extends GoToInfo
{
	public IRfBreadcrumbElement element;
	protected boolean includeSelf;

	protected GoToInfoWithBreadcrumbElementCommon(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind,
			IRfBreadcrumbElement element, boolean includeSelf)
	{
		super(filePath, offset, virtualOffset, line, endLine, text, languageKind);
		this.element = element;
		this.includeSelf = includeSelf;
	}
	
	/**
	 * When bcElement is null, the destination itself becomes the breadcrumb element and
	 * includeSelf is false; a separate bcElement sets includeSelf to true.
	 */
	public static GoToInfo sourceOf(IRfNamedElement destinationElement, IRfBreadcrumbElement bcElement)
	{
		GoToInfo info = GoToInfo.sourceOf(destinationElement);
		if (info == null)
		{
			return null;
		}
		IRfBreadcrumbElement element = bcElement == null ? destinationElement : bcElement;
		return new GoToInfoWithBreadcrumbElement(info.filePath, info.offset, info.virtualOffset, info.line, info.endLine, info.text, info.languageKind, element, bcElement != null);
	}
	@Override
	public void open(IProject project, boolean activate)
	{
		if (filePath == null)
		{
			return;
		}

		if (project != null && element != null)
		{
			IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, filePath);

			if (iFile == null)
			{
				// The file lies outside the project, so it is opened from disk with no breadcrumb
				// update.
				DVTFileUtils.getInstance().openEditor(new File(filePath), line, text, languageKind != null ? languageKind.EDITOR_ID
						: "org.eclipse.ui.DefaultTextEditor", activate);
				return;
			}
			// Element paths are re-rooted by joining their segments onto the root name path before
			// the breadcrumb is computed.
			IRfBreadcrumbElement toAppend = element instanceof ElementPath ? ElementPath.join(ElementPath.$ROOT_NAME_PATH, Arrays.asList(((ElementPath) element).getSegments())) : element;
			// The breadcrumb input is computed before the editor opens. It is applied only if,
			// afterwards, the active editor is a DVTEditor and the input is not null.
			BreadcrumbInput bcInput = Utils.computeBreadcrumbInfo(iFile, toAppend, includeSelf);
			// Passes a null editor id, unlike the disk fallback, which names one.
			DVTFileUtils.getInstance().openEditor(iFile, line, text, activate, null);
			IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
			if (activeEditor instanceof DVTEditor && bcInput != null)
			{
				DesignPathManager.getInstance().updateFor((DVTEditor) activeEditor, bcInput.getElementPath());
			}
			return;

		}
		super.open(project, activate);
	}
	
	@Override
	public int hashCode()
	{
		// Extends the parent hash with the element, matching equals, which also requires the
		// parent fields to match. includeSelf is not compared.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(element);
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!super.equals(obj))
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		GoToInfoWithBreadcrumbElementCommon other = (GoToInfoWithBreadcrumbElementCommon) obj;
		return Objects.equals(element, other.element);
	}
}
