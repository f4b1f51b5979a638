/*
 * Gives the Eclipse debug views the labels, images, value details and editor choices for this
 * debugger's elements. The label and image lookups test the element against a fixed sequence of
 * types, delegate to the first one that matches, and return null when none does. getEditorId maps
 * a workspace file to an editor id by checking its name against the extensions of several source
 * content types in turn. getEditorInput wraps a breakpoint's marker file, or a plain file, so that
 * source can be opened. The listener, attribute and dispose methods keep no state and do nothing.
 */
package ro.evvono.dvt.debug.ui.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.debug.core.intrp.model.IIntrpLabelProvider;
import ro.evvono.dvt.debug.core.intrp.model.IntrpValue;
import ro.evvono.dvt.debug.core.model.DebugElement;
import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.debug.core.model.variables.ListVariable;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

//======================================================================================================================

public class DebugModelPresentation implements IDebugModelPresentation {
    /**
     * Interpreter values report their detail string, which can differ from the value string shown
     * in the value column, and any other value reports its plain value string. If reading either
     * string throws, the error is logged and the listener is not called.
     */
    public void computeDetail(IValue value, IValueDetailListener listener) {
        try {
            if (value instanceof IntrpValue) {
                listener.detailComputed(value, ((IntrpValue)value).getDetailsValueString());
            } else {
                listener.detailComputed(value, value.getValueString());
            }
        } catch (DebugException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * When an element implements more than one of these types, the order of the checks decides
     * which one is used: IDebugLabelProvider comes before IIntrpLabelProvider, which comes before
     * the DebugElement and BaseBreakpoint checks.
     */
    public Image getImage(Object element) {
        if (element instanceof IDebugLabelProvider) {
            return ((IDebugLabelProvider)element).getImage();
        } else if (element instanceof IIntrpLabelProvider) {
            return ((IIntrpLabelProvider)element).getImage();
        } else if (element instanceof DebugElement) {
            return ((DebugElement)element).getImage();
        } else if (element instanceof BaseBreakpoint) {
            return ((BaseBreakpoint)element).getImage();
        }
        return null;
    }
    
    /**
     * Uses the same order as getImage but never checks DebugElement. A ListVariable is labelled by
     * its name alone, and any unmatched element gets null.
     */
    public String getText(Object element) {
        if (element instanceof IDebugLabelProvider) {
            return ((IDebugLabelProvider)element).getText();
        } else if (element instanceof IIntrpLabelProvider) {
            return ((IIntrpLabelProvider)element).getText();
        } else if (element instanceof BaseBreakpoint) {
            return ((BaseBreakpoint)element).getText();
        } else if (element instanceof ListVariable) {
            return ((ListVariable)element).getName();
        }
        return null;
    }
    
    public void setAttribute(String attribute, Object value) {
    }
    
    public void addListener(ILabelProviderListener listener) {
    }
    
    public void dispose() {
    }
    
    /**
     * Returning false means no property change ever asks for a label refresh through this
     * provider.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }
    
    public void removeListener(ILabelProviderListener listener) {
    }
    
    /**
     * The content types are checked in a fixed order, and the first one whose extensions match the
     * file name picks the editor. An extension registered for two of these types therefore goes to
     * the earlier one. For example, a file whose extension belongs only to the VhdlSource type
     * fails the first two checks and gets the VhdlEditor id on the third. An input that does not
     * adapt to a file, or a file that matches none of the types, gets the same VlogEditor id as
     * the second check.
     */
    public String getEditorId(IEditorInput input, Object element) {
        IResource resource = input.getAdapter(IResource.class);
        String [] extensions;
        
        if (resource != null && resource instanceof IFile) {
            extensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.edt.ESource", false);
            if (DVTFileUtils.getInstance().validExtension(extensions, resource.getName())) {
                return "ro.evvono.edt.ui.editor.EEditor";
            }
            
            extensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vlogdt.VlogSource", false);
            if (DVTFileUtils.getInstance().validExtension(extensions, resource.getName())) {
                return "ro.evvono.vlogdt.ui.editor.VlogEditor";
            }
            
            extensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.vhdldt.VhdlSource", false);
            if (DVTFileUtils.getInstance().validExtension(extensions, resource.getName())) {
                return "ro.evvono.vhdldt.ui.editor.VhdlEditor";
            }
            
            extensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.slndt.SLNSource", false);
            if (DVTFileUtils.getInstance().validExtension(extensions, resource.getName())) {
                return "ro.evvono.slndt.ui.editor.SLNEditor";
            }
            
            extensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.pssdt.PSSSource", false);
            if (DVTFileUtils.getInstance().validExtension(extensions, resource.getName())) {
                return "ro.evvono.pssdt.ui.editor.PSSEditor";
            }
            
            extensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.msdldt.MSDLSource", false);
            if (DVTFileUtils.getInstance().validExtension(extensions, resource.getName())) {
                return "ro.evvono.msdldt.ui.editor.MSDLEditor";
            }
        }
        return "ro.evvono.vlogdt.ui.editor.VlogEditor";
    }
    
    /**
     * A breakpoint opens through the file its marker is attached to, but one with no positive line
     * number gives null, so no editor opens. An IFile element is wrapped directly, and any other
     * element gives null.
     */
    public IEditorInput getEditorInput(Object element) {
        FileEditorInput editorInput = null;
        
        if (element instanceof BaseBreakpoint) {
            BaseBreakpoint breakpoint = (BaseBreakpoint)element;
            
            try {
                if (breakpoint.getLineNumber() <= 0) {
                    return null;
                }
            } catch (CoreException e) {
                // If the line lookup fails, the error is logged and the breakpoint is still opened
                // through its marker's resource.
                DVTLogger.INSTANCE.logError(e);
            }
            
            IResource resource = breakpoint.getMarker().getResource();
            editorInput = new FileEditorInput((IFile)resource);
        }
        
        if (element instanceof IFile) {
            editorInput = new FileEditorInput((IFile)element);
        }
        
        return editorInput;
    }
}

//======================================================================================================================
