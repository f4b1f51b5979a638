package ro.evvono.dvt.ui.editor.spelling.engine;

/**
 * Told by a spell checker about each word it finds wrong.
 */
public interface ISpellEventListener {

	/**
	 * Called once per wrong word, synchronously from execute.
	 */
	void handle(SpellEvent event);
}
