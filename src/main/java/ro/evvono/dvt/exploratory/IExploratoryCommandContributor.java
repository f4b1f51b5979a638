package ro.evvono.dvt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Implemented by each language
 */
public interface IExploratoryCommandContributor {

	/**
	 * Retrieves the lexer to be used for the given file.
	 * @param readerForLexer
	 * @param file 
	 * @return the CharScanner to be used on the passed reader
	 */
	CharScanner getLexer(Reader readerForLexer, IFile file);
	
	/**
	 * Returns the next lexer token
	 */
	Token getLexerNextToken(CharScanner lexer, BaseExplorationCommandCommon command);
	
	/**
	 * Returns the language as enumerated for the lexer implementation. 
	 */
	LanguageKind getLanguage();

	/**
	 * Tests the semantic waivers; none by default.
	 * @return true if a semantic waiver applies
	 */
	default boolean testSemanticWaivers(BaseExplorationCommand command, IRfNamedElementAndScope elementUnderCursor) {
		// Returning true suppresses the command for that element; the default suppresses nothing.
		return false;
	}
	
	/**
	 * Matches the relevant parts of the waiver, based on the type of Command
	 * @param command - the command taking place
	 * @param lexerForWaivers - the lexer
	 * @param dvtEditor - the editing environment
	 * @param token - the object returned by the lexer, usually it represents the word matched by the lexer
	 * @param elementUnderCursor the element under the cursor
	 * @return true if a waiver was found
	 */
	boolean testCustomWaivers(BaseExplorationCommand command, CharScanner lexerForWaivers, DVTEditor dvtEditor, Token token, IRfNamedElementAndScope elementUnderCursor);
	
	/**
	 * Matches the generated waivers.
	 * @param command - the command taking place
	 * @param lexerForWaivers - the lexer
	 * @param dvtEditor - the editing environment
	 * @param token - the object returned by the lexer, usually it represents the word matched by the lexer
	 * @param elementUnderCursor the element under the cursor
	 * @return true if a waiver was found
	 */
	boolean testGeneratedWaivers(BaseExplorationCommand command, CharScanner lexerForWaivers, DVTEditor dvtEditor, Token token, IRfNamedElementAndScope elementUnderCursor);

	/**
	 * Loads the waivers from the parsed waivers file content.
	 * @param waivers
	 */
	void loadWaivers(Map<String, Object> waivers);

	/**
	 * Clears the XPL waivers. 
	 */
	void clearXPLWaivers();

	/**
	 * @param lexer
	 * @param document
	 * @return the element under the cursor, or null
	 */
	IRfNamedElementAndScope getElementUnderCursor(CharScanner lexer, IDocument document);
	
	/**
	 *  
	 * @param xplConfig 
	 * @param dvtEditor -- used for extracting the scopes and language for the Generated waiver
	 * @param token --  the object returned by the lexer, usually it represents the word matched by the lexer
	 * @param command -- the command taking place
	 */
	void createGeneratedWaiverIfScopeOccurencesMatch(IXPLConfig xplConfig, DVTEditor dvtEditor, Token token, BaseExplorationCommand command);

	/**
	 * Converts the generated waivers to their YAML representation. 
	 */
	List<LinkedHashMap<String, Object>> convertGeneratedCustomWaiverToYAML();

	/**
	 * Returns the outline of the file described by the given info.
	 */
	List<String> getFileOutline(EditorInfoWrapper info);

	/**
	 * Default hooks are no-ops; implementations override them only if they need per-run setup or
	 * teardown.
	 */
	default void startExecution() { }

	default void endExecution() { }
}
