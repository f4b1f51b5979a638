package ro.evvono.dvt.model;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Internal representation of an Eclipse IFile. In order to distinguish between different types of files and get better
 * performance, this interface should be extended for each different type of file.
 * <p>
 * This interface is not intended to be implemented by clients.
 * </p>
 * 
 */
public interface IDVTFile extends IDVTElement {
	/**
	 * Returns the underlying Eclipse IFile.
	 */
	public IFile getFile();

	/**
	 * Returns the absolute file path required when dealing with files on a remote machine.
	 * 
	 * @return {@link ParserPath} suitable for remote file retrieval.
	 */
	public ParserPath getParserPath();

	/**
	 * Parses this file using the current contents of the Eclipse IFile. Also notifies all listeners.
	 * 
	 * @param monitor
	 *            If provided, the operation will be done using an observable IProgressMonitor.
	 * @param ignoreChanges
	 *            Boolean flag used to know whether to check for content changes before reparsing
	 */
	public void reparse(IProgressMonitor monitor, boolean ignoreChanges);

	/**
	 * Parses this file using the current contents of the Eclipse IFile insertind the reasonBuilder string into the logger. Also notifies all listeners.
	 * 
	 * @param monitor
	 *            If provided, the operation will be done using an observable IProgressMonitor.
	 * @param reasonBuilder
	 *            Information why the reparse is started
	 * @param ignoreChanges
	 *            Boolean flag used to know whether to check for content changes before reparsing
	 */
	public void reparse(IProgressMonitor monitor, String reasonBuilder, boolean ignoreChanges);

	/**
	 * Parses this file using the current document and checking the file with a delay. The newly parsed data will only
	 * become available once the reparse is finished. No listeners will be notified about the reparse; it's the client's
	 * responsibility to query for the newly parsed data and react accordingly.
	 */
	public void scheduleReparse(boolean cancelPrevious, boolean ignoreChanges, long delay, boolean clearMarkers);

	/**
	 * Parses this file using the current document and checking the file with a delay. The newly parsed data will only
	 * become available once the reparse is finished. No listeners will be notified about the reparse; it's the client's
	 * responsibility to query for the newly parsed data and react accordingly. <p>
	 * 
	 * @param cancelPrevious
	 *            <code>true</code> if the last reparse should be canceled
	 * @param ignoreChanges
	 *            Boolean flag used to know whether to check for content changes before reparsing
	 * @param delay
	 *            The number of milliseconds to check the file. No reparse will occur if the file changed since the
	 *            requested time
	 * @param document
	 *            If provided, the operation will use the passed in document to retrieve the content (instead of the
	 *            IFile associated to this {@link DVTBaseFile} object).
	 * @param clearMarkers
	 *            Boolean flag used to know whether to clear markers before reparsing
	 */
	public void scheduleReparse(boolean cancelPrevious, boolean ignoreChanges, long delay, IDocument document, boolean clearMarkers);
	
	/**
	 * Parses this file using the current document and checking the file with a delay. The newly parsed data will only
	 * become available once the reparse is finished. No listeners will be notified about the reparse; it's the client's
	 * responsibility to query for the newly parsed data and react accordingly. <p>
	 * 
	 * @param cancelPrevious
	 *            <code>true</code> if the last reparse should be canceled
	 * @param ignoreChanges
	 *            Boolean flag used to know whether to check for content changes before reparsing
	 * @param delay
	 *            The number of milliseconds to check the file. No reparse will occur if the file changed since the
	 *            requested time
	 * @param document
	 *            If provided, the operation will use the passed in document to retrieve the content (instead of the
	 *            IFile associated to this {@link DVTBaseFile} object).
	 * @param clearMarkers
	 *            Boolean flag used to know whether to clear markers before reparsing
	 * @param ignoreOngoingIncrementalCancel
	 *            Boolean flag used to know whether to ignore cancel incremental build
	 */
	public default void scheduleReparse(boolean cancelPrevious, boolean ignoreChanges, long delay, IDocument document, 
			boolean clearMarkers, boolean ignoreOngoingIncrementalCancel) {
		// By default the incremental-cancel flag is ignored and the five-argument overload runs,
		// so its cancel behaviour applies.
		scheduleReparse(cancelPrevious, ignoreChanges, delay, document, clearMarkers);
	};

	/**
	 * Parses this file with the current document: it is used by Search in project.
	 * 
	 * @param monitor
	 *            If provided, the operation will be done using an observable IProgressMonitor.
	 * @param document
	 *            If provided, the operation will use the passed in document to retrieve the content (instead of the
	 *            IFile associated to this {@link DVTBaseFile} object).
	 */
	public void blockingReparse(IProgressMonitor monitor, IDocument document);

	/**
	 * Specific file parsers (Verilog, VHDL, UVM, etc..) can override this in order to cancel the ongoing initial
	 * reparsing.
	 */
	public void cancelReparse();

	/**
	 * Returns the Abstract Syntax Tree (AST) of the file represented by this object (created using the information from
	 * the underlying IFile).
	 */
	public Object getAST();

	/**
	 * Returns a List with the errors found while parsing this file.
	 */
	public List getErrors();

	/**
	 * Returns a List with the warnings found while parsing this file.
	 */
	public List getWarnings();

	/**
	 * Returns a List with the automatically parsed Tasks for this file.
	 */
	public List getTasks();

	/**
	 * This method is used for caching this parser's data. If this method is not called by any class, no caching will
	 * occur and the file will always be reparsed.
	 */
	public void setAST(Object obj);

	/**
	 * Sets the list of errors for this file.
	 */
	public void setErrors(Collection data);

	/**
	 * Sets the list of warnings for this file.
	 */
	public void setWarnings(Collection data);

	/**
	 * Sets the list of automatically parsed Task for this file.
	 */
	public void setTasks(Collection data);
}
