/*
 * Base for AI errors returned over LSP4J JSON-RPC. The constructor wraps the given AIExceptionData
 * in a ResponseError with code RequestFailed, the data's message, and the data object itself as
 * the error payload.
 */
package ro.evvono.dvt.ai.model.exceptions;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

import ro.evvono.dvt.logging.UnloggableException;

public abstract class AIException extends ResponseErrorException implements UnloggableException {

	
	private static final long serialVersionUID = 1L;
	
	
	public static final int SEVERITY_ERROR = 0;
	public static final int SEVERITY_WARNING = 1;
	public static final int SEVERITY_INFO = 2;
	
	
	/**
	 * The message is read from the data, so a data object with a null message produces an error
	 * with a null message.
	 */
	protected AIException(final AIExceptionData aiExceptionData) {
		super(new ResponseError(ResponseErrorCode.RequestFailed, aiExceptionData.getMessage(), aiExceptionData));
	}
}
