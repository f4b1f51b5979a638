/*
 * Joins a JFace content-assist processor and a completion listener into one type, so a single
 * object can both compute proposals and follow the assist session.
 */
package ro.evvono.dvt.ai;

import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public interface ICompletionProcessorAndListener
		extends ICompletionListener, IContentAssistProcessor {

}
