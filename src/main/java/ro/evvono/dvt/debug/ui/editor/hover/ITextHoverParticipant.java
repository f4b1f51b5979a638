/*
 * Base for hover contributors that fill a DVTTooltipContent for a hovered region, with shared
 * handling for JavaScript diagrams written in comments. Subclasses supply makeInfo and the file.
 * parseAndSetJavaScriptDiagramFromComment parses the comment at the hover offset and passes a
 * result to the Wavedrom, Mermaid or error handler, each of which writes one tooltip content slot.
 * The editor given to setTextEditor is kept for subclasses.
 */
package ro.evvono.dvt.debug.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.JavascriptDiagramTrigger;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.ParserErrorType;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.ParserResult;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.mermaid.MermaidPayload;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;

public abstract class ITextHoverParticipant {
    protected ITextEditor fTextEditor;

    public void setTextEditor(ITextEditor editor) {
        this.fTextEditor= editor;
    }

    protected ITextEditor getEditor() {
        return this.fTextEditor;
    }
    
    public abstract void makeInfo(ITextViewer textViewer, IRegion hoverRegion, DVTTooltipContent tooltip);

	protected abstract IFile getFile();
	
	protected boolean parseAndSetJavaScriptDiagramFromComment(JavaScriptDiagramTooltipParams params) {
		
		// getFile is called on every parse, and the TOOLTIP trigger tells the parser the request
		// comes from a hover.
		ParserResult<JavascriptDiagramPayload> result = JavascriptDiagramCommentParser.parseCommentDiagramText(params.document(), getFile(),
				params.offset(), params.editorPartition(), params.commentPartition(), JavascriptDiagramTrigger.TOOLTIP);
		
		switch(result.resultState()) {
			case SUCCESS:
				if (result.content() instanceof WavedromPayload wavedromPayload) {
					handleWavedromDiagram(params, wavedromPayload);
					return true;
				} else if (result.content() instanceof MermaidPayload mermaidPayload) {
					handleMermaidDiagram(params, mermaidPayload);
					return true;
				}
				// A successful parse whose payload is neither Wavedrom nor Mermaid sets nothing
				// and ends at the false return below.
				break;
			case FAIL:
				// no diagram at this location
				return false;
			// An error still counts as handled, so the error text is shown in place of a diagram.
			case ERROR:
				handleJavaScriptDiagramError(params, result);
				return true;
		}
		return false;
	}
	
	protected void handleJavaScriptDiagramError(JavaScriptDiagramTooltipParams params, ParserResult<JavascriptDiagramPayload> result) {
		// A Wavedrom payload rejected as too long gets the manager's tooltip message; every other
		// error uses the parser's own message, and both branches write the WAVEDROM_DIAGRAM slot.
		if (result.content() instanceof WavedromPayload && result.error().type().equals(ParserErrorType.TOO_LONG)) {
			String errorMessage = WaveDromManager.getInstance().getWavedromTooLargeErrorMessage(JavascriptDiagramTrigger.TOOLTIP);
			params.tooltipContent().set(TooltipContent.WAVEDROM_DIAGRAM, errorMessage);
		} else {
			params.tooltipContent().set(TooltipContent.WAVEDROM_DIAGRAM, result.error().message());
		}
	}
	
	/**
	 * Expects the payload to be valid wavedrom data.
	 * It converts it to SVG and sets the
	 * TooltipContent.WAVEDROM_DIAGRAM.
	 */
	protected void handleWavedromDiagram(JavaScriptDiagramTooltipParams params, WavedromPayload result) {
		// The empty default means a failed SVG generation is logged and still sets the slot, to an
		// empty string.
		String svgWavedromContainer = "";

		// Generate the svg diagram
		try {
			svgWavedromContainer = Wavedrom.getInstance().generateSVG(result.content());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		params.tooltipContent().set(TooltipContent.WAVEDROM_DIAGRAM, svgWavedromContainer);
	}
	
	/**
	 * Expects the payload to be valid MermaidJS content.
	 * It wraps it in a mermaid-container HTML element and sets the
	 * TooltipContent.MERMAID_DIAGRAM.
	 */
	protected void handleMermaidDiagram(JavaScriptDiagramTooltipParams params, MermaidPayload result) {
		params.tooltipContent().set(TooltipContent.MERMAID_DIAGRAM, "<div class='mermaid mermaid-container'>" + result.content() + "</div>");
	}
	
	/**
	 * Bundles the hover inputs; offset is the document position to parse at, and both partition
	 * names are passed unchanged to the parser.
	 */
	public static record JavaScriptDiagramTooltipParams(DVTTooltipContent tooltipContent, IDocument document, int offset, String editorPartition, String commentPartition) {}
}
