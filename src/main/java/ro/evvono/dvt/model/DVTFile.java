package ro.evvono.dvt.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Base class for file model elements
 */
public class DVTFile extends DVTElement implements IDVTFile {
   /**
    * The file associated with this object
    */
   private IFile fFile;
   
   /**
    * AST
    */
   private Object fAST;
   
   /**
    * Translated errors
    */
   private ArrayList fErrors;
   
   /**
    * Translated warnings
    */
   private ArrayList fWarnings;
   
   /**
    * Translated tasks
    */
   private ArrayList fTasks;
	
	
   /////////////////////////////////////////////////////////////////////////////
   //
   // CONSTRUCTORS
   //
   /////////////////////////////////////////////////////////////////////////////

   public DVTFile(IFile iFile) {
      super();
      fFile = iFile;
   }

   
   /////////////////////////////////////////////////////////////////////////////
   //
   // PUBLIC METHODS
   //
   /////////////////////////////////////////////////////////////////////////////	

   /**
    * return the internal resource
    */
   public IResource getResource() {
      return fFile;
   }

		
   /**
    * return this file
    */
   public IFile getFile() {
      return fFile;
   }
   
   /**
    * Get parser path
    * 
    * @return Parser path for this file, or <code>null</code> if the file or its location is missing
    */
   public ParserPath getParserPath() {
       // Returns null when the file or its filesystem location is missing, e.g. for resources with
       // no local location.
       IFile file = getFile();
       if(file == null) {
           return null;
       }

       IPath iPath = file.getLocation();
       
       if(iPath == null) {
           // in some special cases
           return null;
       }
       return DVTFileUtils.getInstance().resource2parser(file);
   }
   
    /**
     * Set AST
     * 
     * @param ast
     *            The AST to be set for this file model
     */
    public void setAST(Object ast) {
    	fAST = ast;
    }

    /**
     * Return(s) the AST for this file model
     * 
     * @return The AST for this model or <code>null</code> if it is not yet set
     */
    public Object getAST() {
        return fAST;
    }


    /**
     * Set the list of all errors for this parser
     * 
     * @param errors
     *            List of errors founded by parser
     */
    public void setErrors(Collection errors) {
        // A null input yields an empty list rather than null, so after a setter runs the getter
        // never returns null. Before any setter runs the getter still returns null. The input is
        // copied, so later changes to it are not seen here.
        if (errors != null) {
            fErrors = new ArrayList(errors.size());
            fErrors.addAll(errors);
        } else {
            fErrors = new ArrayList();
        }
    }

    /**
     * Get the list of all errors after parsing current file
     * 
     * @return the list of all errors after parsing current file
     */
    public List getErrors() {
        // The live internal list is returned, so callers can modify it.
        return fErrors;
    }


    /**
     * Set the list of all the tasks like TODO, FIXME after parsing this file
     * 
     * @param tasks
     *            List of tasks
     */
    public void setTasks(Collection tasks) {
		// Same null-to-empty and copy rule as setErrors.
		if (tasks != null) {
			fTasks = new ArrayList(tasks.size());
			fTasks.addAll(tasks);
		} else {
			fTasks = new ArrayList();
		}
    }

    /**
     * Get the list of all the tasks like TODO, FIXME after parsing this file
     * 
     * @return the list of all the tasks like TODO, FIXME after parsing this file
     */
    public List getTasks() {
        return fTasks;
    }

    /**
     * Set the warning for this file after parsing
     * 
     * @param warnings
     *            List of warnings
     */
    public void setWarnings(Collection warnings) {
        // Same null-to-empty and copy rule as setErrors.
        if (warnings != null) {
            fWarnings = new ArrayList(warnings.size());
            fWarnings.addAll(warnings);
        } else {
            fWarnings = new ArrayList();
        }
    }

    /**
     * Return the list of all warning for this file
     * 
     * @return the list of all warning for this file
     */
    public List getWarnings() {
        return fWarnings;
    }

    /**
     * Reparse hooks do nothing in this base class; subclasses provide the behaviour.
     */
    public void scheduleReparse(boolean wait, boolean force,
    		long delay, boolean saveRFDM) {

    }

    public void scheduleReparse(boolean wait, boolean force,
    		long delay, IDocument document, boolean saveRFDM) {

    }

    public void reparse(IProgressMonitor monitor, boolean saveRFDM) {

    }

    public void reparse(IProgressMonitor monitor, String documentContent, boolean saveRFDM) {

    }

    public void cancelReparse() {


    }

	/**
	 * Base files report every builder as enabled.
	 */
	public boolean isBuilderEnabled(String natureID) {
		return true;
	}

	/**
	 * Blocking reparse of the given document; does nothing by default.
	 * 
	 * @param progressMonitor
	 * @param document
	 */
	public void blockingReparse(IProgressMonitor progressMonitor,
			IDocument document) {
	}
}
