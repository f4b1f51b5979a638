package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Only the editor id is serialized; the descriptor is looked up again on read.
 */
public class OverrideEditor implements Serializable {
	private static final long serialVersionUID=1L;
	private String editorId; 
	private transient IEditorDescriptor descriptor;

	public OverrideEditor(String editorId, IEditorDescriptor descriptor) {
		this.descriptor = descriptor;
		this.editorId=editorId;
	}

	/**
	 * Creates an {@link OverrideEditor}, a {@link PredefinedOverrideEditor} or an {@link ExternalOverrideEditor}
	 * for the given editor string, or null if none matches.
	 */
	public static OverrideEditor make(String editorString) {
		if (editorString==null) return null;
		PredefinedOverrideEditor predefOverrideEditor = PredefinedOverrideEditor.from(editorString);
		if (predefOverrideEditor!=null) {
			return predefOverrideEditor;
		}
		
		// Null is returned if the workbench or its registry is unavailable.
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench==null) {
			return null;
		}
		IEditorRegistry editorRegistry = workbench.getEditorRegistry();
		if (editorRegistry==null) {
			return null;
		}
		IEditorDescriptor editorDescriptor=editorRegistry.findEditor(editorString);
		if (editorDescriptor!=null) {
			if (editorDescriptor.isOpenExternal()) {
				return new ExternalOverrideEditor(editorString,editorDescriptor);
			} else {
				return new OverrideEditor(editorString,editorDescriptor);
			}
		}
		ExternalOverrideEditor externalOverrideEditor = ExternalOverrideEditor.make(editorString);
		if (externalOverrideEditor!=null) {
			return externalOverrideEditor;
		}
		
		return null;
	}

	/**
	 * @return the descriptor
	 */
	public IEditorDescriptor getEditorDescriptor() {
		return descriptor;
	}

	@Override
	public String toString() {
			return editorId + (descriptor==null ? " (non-exsiting)" : "");
	}

	protected void setDescriptor(IEditorDescriptor descriptor) {
		this.descriptor=descriptor;
	}

	public String getEditorId() {
		return editorId;
	}
	
	/**
	 * The trailing boolean must be read back in readObject in the same order, right after
	 * defaultReadObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
         out.defaultWriteObject();
         // the code above writes everything but transient descriptor
         // we want to know if descriptor was retrieved from registry (so it can be non-null)
         out.writeBoolean(descriptor!=null);
    }
 
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
          in.defaultReadObject();
 
          // descriptor wasn't serialized
          // read the boolean: true -> descriptor was non-null when written, so look it up again
          boolean isCached = in.readBoolean();
          if (!isCached) {
        	  return;
          }
          // A predefined editor is marked cached before the workbench lookup, so the mark holds
          // even when no workbench is available.
          if (this instanceof PredefinedOverrideEditor) {
        	  PredefinedOverrideEditor predefinedOverrideEditor=(PredefinedOverrideEditor)this;
        	  if(predefinedOverrideEditor==(PredefinedOverrideEditor)this) {
            	  predefinedOverrideEditor.setCached(true);
        	  }
          }
          
          IWorkbench workbench = PlatformUI.getWorkbench();
          if (workbench==null) {
        	  return;
          }
          IEditorRegistry editorRegistry = workbench.getEditorRegistry();
          if (editorRegistry==null) {
        	  return;
          }
          // The lookup can still return null if the editor is no longer registered.
          setDescriptor(editorRegistry.findEditor(editorId));
    }

}
