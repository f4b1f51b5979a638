/*
 * Wraps one HidOperator with its parser path through HidObjectWrapper, and of is the public
 * factory.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Defines an operator wrapper.
 */
public class HidOperatorWrapper extends HidObjectWrapper<HidOperator> {

	protected HidOperatorWrapper(HidOperator hidObject, ParserPath parserPath) {
		super(hidObject, parserPath);
	}

	public static HidOperatorWrapper of(HidOperator hidObject, ParserPath parserPath) {
		return new HidOperatorWrapper(hidObject, parserPath);
	}

}
