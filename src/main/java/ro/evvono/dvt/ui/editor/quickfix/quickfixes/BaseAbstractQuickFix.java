/*
 * Supplies defaults for a concrete quick fix: a document template context over the given region,
 * file lookup through DVTFileUtils.findProjectFile, no other markers to resolve, and no pre-apply
 * step. Subclasses still provide the changes, the affected files and the apply step.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;

import ro.evvono.dvt.utils.DVTFileUtils;

@SuppressWarnings("restriction")
public abstract class BaseAbstractQuickFix extends AbstractQuickFix {
    public BaseAbstractQuickFix(IMarker marker, ITextViewer viewer) {
        super(marker, viewer);
    }
    
    @Override
    protected TemplateContext createContext(IDocument document, IRegion region) {
        // A new context type with the id "dummy" is made on each call, and the context covers
        // exactly the region's offset and length.
        TemplateContextType contextType = new TemplateContextType("dummy");
        return new DocumentTemplateContext(contextType, document, region.getOffset(), region.getLength());
    }

    /**
     * Retrieves IResource associated to the given parser path
     */
    @Override
    public IFile getResource(IProject project, String parserPath) {
        IFile resource = DVTFileUtils.getInstance().findProjectFile(project, parserPath);

        return resource;
    }

    @Override
    public IMarker[] findOtherMarkers(IMarker[] markers) {
        // An empty array means this fix resolves only the marker it was built for.
        return new IMarker[0];
    }

    @Override
    public void preApplyQuickFix(IDocument document) throws Exception {
    }
}
