/*
 * Adapts a JFace IDocument to CharSequence so text matching can run directly over an open
 * document. Offset errors from the document are rethrown as IndexOutOfBoundsException, as the
 * CharSequence contract expects. notInComment and isInString classify an offset by its partition
 * content type. They use the first of the vlog, vhdl, e, pss and msdl partitionings that is
 * installed on the document, checked in that order.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

/**
 * {@link CharSequence} view over an {@link IDocument}.
 */
public class DocumentCharSequence implements CharSequence {
	private final IDocument fDocument;
	/**
	 * When false, notInComment reports every offset as outside a comment and skips all partition
	 * lookups.
	 */
	private boolean fRemoveComments;

	public DocumentCharSequence(IDocument document, boolean removeComments) {
		fDocument= document;
		fRemoveComments = removeComments;
	}

	@Override
	public int length() {
		return fDocument.getLength();
	}
	
	public IDocument getDocument(){
		return fDocument;
	}

	@Override
	public char charAt(int index)  {
		try {
			return fDocument.getChar(index);
		} catch (BadLocationException e) {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		try {
			// The end index is exclusive, so (4, 9) returns the 5 characters starting at offset 4,
			// as a String.
			return fDocument.get(start, end - start);
		} catch (Exception e) {
			// Any failure, including end less than start, is reported as
			// IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}
	}
	/**
	 * returns false if comments are removed and the index is inside a comment
	 * @param index the offset in the document
	 */
	public boolean notInComment(int index){
		try{
			if ( !fRemoveComments)
				return true;
			// The document must implement IDocumentExtension3; a ClassCastException from this cast
			// is not caught here.
			IDocumentExtension3 document = (IDocumentExtension3)fDocument;
			String contentType;
			// Only the first installed partitioning in this chain is consulted, even if the
			// document also has one of the later ones.
			if (document.getDocumentPartitioner("__vlog_partitioning") != null){
				contentType = document.getContentType("__vlog_partitioning", index, false);
				if ( contentType.equals("__vlog_ml_comment") || contentType.equals("__vlog_sl_comment"))
					return false;
			} else if (document.getDocumentPartitioner("__vhdl_partitioning") != null){
				contentType = document.getContentType("__vhdl_partitioning", index, false);
				if ( contentType.equals("__vhdl_ml_comment") || contentType.equals("__vhdl_sl_comment"))
					return false;
			} else if (document.getDocumentPartitioner("__e_partitioning") != null){
				contentType = document.getContentType("__e_partitioning", index, false);
				// The e partitioning has four comment content types, compared to two for each of
				// the other languages.
				if (contentType.equals("__e_ml_comment") || 
					contentType.equals("__e_sl_comment") || 
					contentType.equals("__e_sv_ml_comment")|| 
					contentType.equals("__e_sl_comment_in_expansion"))
					return false;
			} else if (document.getDocumentPartitioner("__pss_partitioning") != null){
				contentType = document.getContentType("__pss_partitioning", index, false);
				if ( contentType.equals("__pss_ml_comment") || contentType.equals("__pss_sl_comment"))
					return false;
			} else if (document.getDocumentPartitioner("__msdl_partitioning") != null){
				contentType = document.getContentType("__msdl_partitioning", index, false);
				if ( contentType.equals("__msdl_ml_comment") || contentType.equals("__msdl_sl_comment"))
					return false;
			} 
			// With no known partitioning installed, every offset counts as code.
			return true;
		}catch (BadLocationException e){
			// Lookup failures count as outside a comment, so a match at a bad offset is kept
			// rather than dropped.
			return true;
		}catch (BadPartitioningException e){
			return true;
		}
	}
	
	/**
	 * Unlike notInComment, this check does not depend on the comment-removal flag.
	 */
	public boolean isInString(int index){
		try{
			IDocumentExtension3 document = (IDocumentExtension3)fDocument;
			String contentType;
			if (document.getDocumentPartitioner("__vlog_partitioning") != null){
				contentType = document.getContentType("__vlog_partitioning", index, false);
				if (contentType.equals("__vlog_literal"))
					return true;
			} else if (document.getDocumentPartitioner("__vhdl_partitioning") != null){
				contentType = document.getContentType("__vhdl_partitioning", index, false);
				if ( contentType.equals("__vhdl_literal"))
					return true;
			} else if (document.getDocumentPartitioner("__e_partitioning") != null){
				contentType = document.getContentType("__e_partitioning", index, false);
				if (contentType.equals("__e_string") ||
					contentType.equals("__e_string_in_code_replacement_in_expansion") ||
					contentType.equals("__e_string_in_code_section_in_expansion"))
					return true;
			} else if (document.getDocumentPartitioner("__pss_partitioning") != null){
				contentType = document.getContentType("__pss_partitioning", index, false);
				if (contentType.equals("__pss_literal"))
					return true;
			} else if (document.getDocumentPartitioner("__msdl_partitioning") != null){
				contentType = document.getContentType("__msdl_partitioning", index, false);
				if (contentType.equals("__msdl_literal"))
					return true;
			} 
			// Unknown partitionings and lookup failures both count as outside a string.
			return false;
		}catch (BadLocationException e){
			return false;
		}catch (BadPartitioningException e){
			return false;
		}
	}
}
