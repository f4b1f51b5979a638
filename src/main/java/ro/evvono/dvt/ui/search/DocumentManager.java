package ro.evvono.dvt.ui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.TextFileBufferInfo;

/**
 * Manager that offers access to documents indexed by {@link ParserPath}'s, and keeps track of them.
 * Call {@link #activate()} at the beginning of working with this and {@link #deactivate()} when done.
 */
public class DocumentManager {
	/**
	 * Documents can only be computed while a session is active.
	 */
	private boolean fActive;
	/**
	 * Holds only the buffers this manager connected itself. All of them are disconnected on
	 * deactivate.
	 */
	private Collection<IPath> fToDisconnect= new ArrayList<IPath>();
	/**
	 * A synchronized LRU cache of up to 10000 documents, emptied on every deactivate.
	 */
	private Map<ParserPath, IDocument> fCache = Collections.synchronizedMap(new LRUCache<ParserPath, IDocument>(10000));

	/**
	 * Constructor for Document Manager with given default session active state
	 */
	public DocumentManager(boolean active) {
		fActive= active;
	}
	
	/**
	 * Constructor for Document Manager with session inactive by default.
	 */
	public DocumentManager() {
		this(false);
	}

	/**
	 * Starts a session.
	 * @throws IllegalStateException If called when a session was already active. */
	public void activate() {
		if (fActive)
			throw new IllegalStateException("DocumentManager already activate!"); //$NON-NLS-1$
		
		fActive= true;
	}

	/**
	 * Ends the session. Errors, including a missing active session, are logged.
	 */
	public void deactivate() {
		try{
			//clear the cache
			fCache.clear();
			if ( !fActive)
				throw new IllegalStateException("DocumentManager already not active!"); //$NON-NLS-1$
			
			fActive = false;
			
			ITextFileBufferManager textFileBufferManager= FileBuffers.getTextFileBufferManager();
			if (textFileBufferManager == null)
				throw new IllegalStateException("FileBuffers plugin not active!"); //$NON-NLS-1$
				
			// Buffers that were already open before this session were never added to the list, so
			// they stay connected.
			for (IPath path : fToDisconnect) {
				textFileBufferManager.disconnect(path, LocationKind.NORMALIZE, null);
			}
			
			fToDisconnect.clear();
		}catch (Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private IDocument getOpenDocument(ParserPath path){
		// Documents open outside the file buffers take precedence and are never connected or
		// disconnected here.
		Map<ParserPath, IDocument> map= DVTFileUtils.getInstance().evalNonFileBufferParserPathDocuments();
		return map == null ?  null : map.get(path);
	}

	/**
	 * Returns a document for a {@link ParserPath}.
	 * If the {@link IDocument} already exists in the cache will be reused.
	 * The partitioner will be installed for new computed {@link IDocument}s
	 *
	 * @param path The path to get the document for
	 * @param iProject the project of the file
	 * @return Returns <code>null</code> if document was not found
	 * @throws IllegalStateException If no session active
	 */
	public IDocument getDocument(ParserPath path, IProject iProject) {
		return getDocument(path, true, iProject);
	}

	/**
	 * Returns a document for a {@link ParserPath}.
	 * If the {@link IDocument} already exists in the cache will be reused.
	 *
	 * @param path The path to get the document for
	 * @param installPartitioner if true the partitioner is installed on a newly
	 * 	computed {@link IDocument}
	 * @param iProject the project of the file
	 * @return Returns <code>null</code> if document was not found
	 * @throws IllegalStateException If no session active
	 */
	public IDocument getDocument(ParserPath path, boolean installPartitioner, IProject iProject) {
		// The cache lookup happens outside the lock, so two threads may compute the same path and
		// the later put wins. The partitioner is installed only on a newly computed document,
		// never on a cache hit.
		IDocument document = fCache.get(path);
		if (document == null){
			synchronized (this) {
				// The lock serializes computeDocument, so the ArrayList fToDisconnect is not
				// modified concurrently.
				document = computeDocument(path, iProject);
			}
			if (document != null){
				fCache.put(path, document);
				if ( installPartitioner)
					RfSearchUtils.installPartitionerForFile(iProject, document, path);
			}
		}
		return document;
	}

	
	/**
	 * Returns a document for a {@link ParserPath}.
	 * Use getDocument method for a pool of active documents
	 *
	 * @param path The path to get the document for
	 * @param iProject the project of the file
	 * @return Returns <code>null</code> if document was not found
	 * @throws IllegalStateException If no session active
	 */
	private IDocument computeDocument(ParserPath path, IProject iProject) {
		// Thrown before the try block, so this exception reaches the caller of getDocument.
		if (!fActive)
			throw new IllegalStateException("No active DocManager session!"); //$NON-NLS-1$

		try {
			//try the already open documents first
			IDocument document = getOpenDocument(path);
			
			if (document != null)
				return document;

			ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();

			TextFileBufferInfo fileBufferInfo = DVTFileUtils.getInstance().getTextFileBufferInfo(path, iProject);
			IPath bufferPath = fileBufferInfo.getPath();
			LocationKind bufferLocationKind = fileBufferInfo.getLocationKind();

			ITextFileBuffer fileBuffer = bufferManager.getTextFileBuffer(bufferPath, bufferLocationKind);
			if (fileBuffer == null) {
				// The path is recorded right after connecting. It is disconnected on deactivate
				// even if the buffer still cannot be obtained.
				bufferManager.connect(bufferPath, bufferLocationKind, null);
				fToDisconnect.add(bufferPath);

				fileBuffer = bufferManager.getTextFileBuffer(bufferPath, bufferLocationKind);
				if (fileBuffer == null)
					return null;
			}
			return fileBuffer.getDocument();
		} catch (Exception e) {
			// Other failures, a missing file buffer info included, are logged and return null, so
			// that document is not cached.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

}
