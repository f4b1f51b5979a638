/*
 * Base class for language-specific resolvers of links in comment tooltips. A link target encodes
 * an element's path between the TOOLTIP_LINK_START and TOOLTIP_LINK_END markers. Following such a
 * path resolves it back to an element through getNamedElementFromPath, so the element can be shown
 * as a nested tooltip or opened at its declaration.
 */
package ro.evvono.dvt.comment.formatter;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;

public abstract class CommentLinkResolver implements ICommentLinkResolver {
	@Override
	public String createLinkToElement(IRfNamedElement element, String elementName) {
		// The link target is the start marker, the element path and the end marker, which
		// TOOLTIP_LINK_PATTERN later captures.
		return CommentUtils.getInstance().wrapIntoA(new StringBuilder(CommentConstants.TOOLTIP_LINK_START)
				.append(RfElementPath.path(element).toString()).append(CommentConstants.TOOLTIP_LINK_END).toString(),
				elementName, true);
	}

	@Override
	public DVTTooltipContent getCommentFromLink(String linkPath, IProject project) {
		// Null is returned when there is no project, no element for the path, or no formatted
		// comment.
		if(project == null) {
			return null;
		}		
		IRfNamedElement elementFromLink = getNamedElementFromPath(linkPath, project);
		if(elementFromLink == null) {
			return null;
		}
		// The linked element's comment goes through the same size-limited formatting as a
		// top-level tooltip.
		DVTPair<String, String> tooltip = CommentFormatter.INSTANCE.format(elementFromLink.getRawUntrimmedComment(CommentConstants.COMMENTS_DELIMITER), elementFromLink, getEditor());
		if (tooltip == null) {
			return null;
		}
		DVTTooltipContent tooltipContent = new DVTTooltipContent();
		// The signature is partially HTML-escaped before bolding, so angle brackets in it display
		// as text.
		tooltipContent.set(DVTTooltipContent.TooltipContent.SIGNATURE, CommentUtils.getInstance()
				.wrapIntoBold(DVTStringUtil.partiallyEscapeHTML(elementFromLink.getSignature()), true));
		tooltipContent.set(DVTTooltipContent.TooltipContent.COMMENT, tooltip.getKey());
		tooltipContent.set(DVTTooltipContent.TooltipContent.PREFERENCE, tooltip.getValue());
		return tooltipContent;
	}

	@Override
	public void goToDeclarationOfElementFromLink(String path, IProject project) {
		// A missing project or element makes navigation a silent no-op.
		if (project == null) {
			return;
		}	
		IRfNamedElement elementFromLink = getNamedElementFromPath(path, project);
		if (elementFromLink == null) {
			return;
		}

		// The editor opens at the element's line, with its name passed along.
		DVTFileUtils.getInstance().openEditor(getFile(elementFromLink, project), elementFromLink.getLine(), elementFromLink.getName());
	}

	/**
	 * Returns result of {@link IWorkbenchPage#getActiveEditor()} if it is a {@link ITextEditor}
	 * Otherwise returns null  
	 */
	private ITextEditor getEditor() {
		IWorkbenchPage activePage = DVTUiUtils.getActivePage();
		if (activePage == null) {
			return null;
		}
		IEditorPart activeEditor = activePage.getActiveEditor();
		if (!(activeEditor instanceof ITextEditor)) {
			return null;
		}
		return (ITextEditor) activeEditor;
	}
}
