package ro.evvono.dvt.ui.refactor.rename;

import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;

/**
 * Superclass for all rename refactoring objects.
 * 
 * Holds direct references to the associated processor and delegate object.
 *
 */
public class DVTRenameRefactoring extends ProcessorBasedRefactoring {

	/**
	 * Kept with the concrete type so that callers reach the delegate without casting.
	 */
	private final DVTRenameProcessor processor;

	public DVTRenameRefactoring(DVTRenameProcessor processor) {
		super(processor);

		this.processor = processor;
	}

	@Override
	public DVTRenameProcessor getProcessor() {
		return processor;
	}

	public DVTRenameDelegate getDelegate() {
		return processor.getDelegate();
	}

}
