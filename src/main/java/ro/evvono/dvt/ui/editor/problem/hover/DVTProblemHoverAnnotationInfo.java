/*
 * Pairs one marker annotation under the hover offset with its document position and the proposals
 * gathered for it, one entry per annotation in the hover input map.
 */
package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.List;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;

public class DVTProblemHoverAnnotationInfo {
	private final Annotation annotation;
	private final Position position;
	public List<ICompletionProposal> proposals;

	public DVTProblemHoverAnnotationInfo(Annotation annotation, Position position, List<ICompletionProposal> proposals) {
		super();
		this.annotation = annotation;
		this.position = position;
		this.proposals = proposals;
	}

	/**
	 * Never returns null: a null or empty list gives a zero-length array, so callers can iterate
	 * the result directly.
	 */
	public ICompletionProposal[] getCompletionProposals() {
		return (proposals != null && !proposals.isEmpty())
				? proposals.toArray(new ICompletionProposal[proposals.size()])
				: new ICompletionProposal[0];
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	public Position getPosition() {
		return position;
	}
}
