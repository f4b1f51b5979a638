package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTPairMatcherAccessor {

	/**
	 * The content type of the partition in which we are working.
	 */
	protected String fContentType;
	/**
	 * Cached partition to avoid repeated lookups.
	 */
	protected ITypedRegion fCachedPartition;
	/**
	 * The current document.
	 */
	protected IDocument fDocument;
	/**
	 * The partitioning of the document we are working in.
	 */
	protected String fPartitioning;
	/**
	 * The default document content type.
	 */
	protected String fDefaultContentType;

	/**
	 * Initializes the document and content type.
	 */
	public void init(IDocument document, int offset) {
		if (document == null) {
			// A null document resets the content type, the cache and the document.
			clear();
			return;
		}
		fDocument = document;
		fCachedPartition = null;

		// get partition content type
		ITypedRegion partition = getPartition(offset);
		if (partition == null) {
			// Falls back to the default type when no partition is found, for example when
			// fPartitioning is null or the lookup threw.
			fContentType = fDefaultContentType;
			return;
		}
		fContentType = partition.getType();

		// Clears the cache after reading the type, so the next lookups fetch fresh partitions.
		fCachedPartition = null;
	}

	/**
	 * Compares the current partition's content type to the type of
	 * <code>offsetPartition</code>.
	 * 
	 * @param offsetPartition the partition to check
	 * @return true if the partition's content types are the same, false otherwise
	 */
	protected boolean isSamePartition(ITypedRegion offsetPartition) {
		return ((offsetPartition != null) && (fContentType != null)) ? fContentType.equals(offsetPartition.getType())
				: false;
	}

	public int getNextPosition(int offset, boolean searchForward) {
		ITypedRegion partition = getPartition(offset);
		if (partition == null || isSamePartition(partition)) {
			return simpleIncrement(offset, searchForward);
		}
		int startPartition = partition.getOffset();
		int endPartition = startPartition + partition.getLength();

		// skip over a partition of a different content type
		if (searchForward) {
			// A partition of another type is skipped in one step. For partition [20, 30) and
			// offset 25, forward gives 30 and backward gives 19.
			if (offset < endPartition) {
				return endPartition;
			}
		} else {
			if (offset > startPartition) {
				return startPartition - 1;
			}
		}

		return simpleIncrement(offset, searchForward);
	}

	/**
	 * Returns the partition at <code>offset</code>. Uses a cache for the last
	 * found partition.
	 */
	protected ITypedRegion getPartition(int offset) {
		// first check whether the document is valid
		if (fDocument == null || fPartitioning == null) {
			return null;
		}

		if (fCachedPartition == null || !contains(fCachedPartition, offset)) {
			try {
				if (fDocument instanceof IDocumentExtension3) {
					IDocumentExtension3 ext3 = (IDocumentExtension3) fDocument;
					// Passing false means an offset on a partition boundary resolves to the
					// partition that starts there, not an open one that ends there.
					fCachedPartition = ext3.getPartition(fPartitioning, offset, false);
				} else {
					fCachedPartition = fDocument.getPartition(offset);
				}
			} catch (Exception e) {
				fCachedPartition = null;
			}
		}

		return fCachedPartition;
	}

	/**
	 * Returns <code>true</code> if <code>region</code> contains
	 * <code>position</code>, <code>false</code> otherwise.
	 */
	protected static boolean contains(IRegion region, int position) {
		int offset = region.getOffset();
		// Half-open test: a zero-length region contains no position.
		return offset <= position && position < offset + region.getLength();
	}

	public boolean inPartition(int offset) {
		return isSamePartition(getPartition(offset));
	}

	protected int simpleIncrement(int offset, boolean searchForward) {
		return (offset + (searchForward ? 1 : -1));
	}

	public boolean isMatch(char next, int newOffset, char end) {
		if (fDocument == null) {
			return false;
		}

		int offset = newOffset;
		char current = end;

		try {
			// A match needs equal characters and an offset inside a partition of the current
			// content type. A null content type never matches.
			if (current == next) {
				if (!inPartition(offset)) {
					return false;
				}
				return true;

			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return false;
	}

	/**
	 * Clears the remembered content type.
	 */
	public void clear() {
		fContentType = null;
		fCachedPartition = null;
		fDocument = null;
	}

}
