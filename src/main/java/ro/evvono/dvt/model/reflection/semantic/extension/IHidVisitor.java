package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Visitor over hid objects; getType gives the class of object it accepts.
 */
public interface IHidVisitor<K extends IHidObject> {
	public default void setHolder(IHidHolder holder) {
	}

	public default void setParserPath(ParserPath parserPath) {
	}

	/**
	 * Sets the current scope to be notified in case the visitor makes use of a scope stack.
	 */
	public default void setScope(IRfNamedElement scope) {
	}

	/**
	 * @return true
	 */
	public default boolean visitParserPath(ParserPath parserPath) {
		return true;
	}

	public boolean visit(K object);

	public Class<K> getType();

	/**
	 * Method called when leaving the scope of the last setScope call (if such a call exists).
	 */
	public default void endScope(IRfNamedElement scope) {
	}

	/**
	 * @return false
	 */
	public default boolean enterBindInstances() {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean enterEncryptedHolder() {
		return false;
	}

	/**
	 * @return false
	 */
	public default boolean enterDataTypes() {
		return false;
	}

	/**
	 * @return true
	 */
	public default boolean enterMethodArguments() {
		return true;
	}
}
