/*
 * Wraps a DVTSpellingProblem as a non-persistent annotation of the platform spelling type, using
 * the problem's message as text and keeping the problem for retrieval.
 */
package ro.evvono.dvt.ui.editor.spelling;

import org.eclipse.jface.text.source.Annotation;

public class SpellingProblemAnnotation extends Annotation
{
    DVTSpellingProblem fSpellingProblem;

    public SpellingProblemAnnotation(DVTSpellingProblem sp)
    {
        super("org.eclipse.ui.workbench.texteditor.spelling", false, sp
                .getMessage());
        fSpellingProblem = sp;
    }

    public DVTSpellingProblem getSpellingProblem()
    {
        return fSpellingProblem;
    }

}
