package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.List;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;

/**
 * This interface can be used to define what content assist processors are used
 * by a text editor
 *
 */
public interface IDVTContentAssistProcessorManager extends IContentAssistProcessor {
	/**
	 * 
	 * @return the list which contains all content assist processors which
	 *         will be used for a text editor
	 */
	List<IContentAssistProcessor> getProcessors();
	
	/**
	 * 
	 * @return - the first {@link TemplateCompletionProcessor} which is found in the list
	 *         given by {@link #getProcessors()}
	 *         null if no {@link TemplateCompletionProcessor} is found
	 */
	default TemplateCompletionProcessor getTemplateProcessor() {
		// A null list is treated the same as a list with no template processor.
		List<IContentAssistProcessor> allProcessors = getProcessors();
		if (allProcessors == null) {
			return null;
		}
		
		// List order decides the result. Only the first match is returned, and instanceof also
		// matches subclasses of TemplateCompletionProcessor.
		for (IContentAssistProcessor iContentAssistProcessor : allProcessors) {
			if (iContentAssistProcessor instanceof TemplateCompletionProcessor) {
				return (TemplateCompletionProcessor) iContentAssistProcessor;
			}
		}
		
		return null;
	}
	
}
