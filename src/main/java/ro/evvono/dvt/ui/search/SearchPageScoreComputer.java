/*
 * Scores search pages for a selected file so that the page tied to that file's language wins. The
 * input becomes an IFile, taken either directly or from a FileEditorInput. The file's
 * QN_IMPORTED_FILE session property supplies a language syntax id, and LanguageSyntax.from turns
 * that id into a syntax whose languageKind is checked against each page id in turn. A matching
 * pair returns Integer.MAX_VALUE, and every other outcome returns -1.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.core.resources.IFile;
import org.eclipse.search.ui.ISearchPageScoreComputer;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;

/**
 * <p>Gives the highest score to the search page that matches the language of the selected file.</p>
 */
public class SearchPageScoreComputer implements ISearchPageScoreComputer {

	/**
	 * Page ids paired below with LanguageKind values; C_SEARCH_PAGE_ID pairs with CPP, and the E
	 * and SLN ids share the eSearchPage suffix but differ in prefix.
	 */
	private static final String C_SEARCH_PAGE_ID = "org.eclipse.cdt.ui.pdomSearchPage";
	private static final String E_SEARCH_PAGE_ID = "ro.evvono.edt.eSearchPage";
	private static final String PSS_SEARCH_PAGE_ID = "ro.evvono.pssdt.pssSearchPage";
	private static final String MSDL_SEARCH_PAGE_ID = "ro.evvono.msdldt.msdlSearchPage";
	private static final String SLN_SEARCH_PAGE_ID = "ro.evvono.slndt.eSearchPage";
	private static final String VHDL_SEARCH_PAGE_ID = "ro.evvono.vhdldt.vhdlSearchPage";
	private static final String VLOG_SEARCH_PAGE_ID = "ro.evvono.vlogdt.vlogSearchPage";

	@Override
	public int computeScore(String pageId, Object input) {
		IFile file = null;
		if (input instanceof IFile) {
			file = (IFile) input;
		} else if(input instanceof FileEditorInput) {
			file = ((FileEditorInput)input).getFile();
		}
		// Any other input type leaves file null, so every page scores -1.
		if (file == null) {
			return -1;
		}
		
		// A file with no syntax id in its session properties has no language to match, so every
		// page scores -1.
		String languageSyntaxId = PropertiesManager.getSessionProperty(file, PropertyTypes.QN_IMPORTED_FILE);
		if (languageSyntaxId == null) {
			return -1;
		}

		IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.from(languageSyntaxId);
		if (languageSyntax == null) {
			return -1;
		}

		if (E_SEARCH_PAGE_ID.equals(pageId) && languageSyntax.languageKind == LanguageKind.E) {
			return Integer.MAX_VALUE;
		}
		if (VLOG_SEARCH_PAGE_ID.equals(pageId) && languageSyntax.languageKind == LanguageKind.VLOG) {
			return Integer.MAX_VALUE;
		}
		if (PSS_SEARCH_PAGE_ID.equals(pageId) && languageSyntax.languageKind == LanguageKind.PSS) {
			return Integer.MAX_VALUE;
		}
		if (MSDL_SEARCH_PAGE_ID.equals(pageId) && languageSyntax.languageKind == LanguageKind.MSDL) {
			return Integer.MAX_VALUE;
		}
		if (VHDL_SEARCH_PAGE_ID.equals(pageId) && languageSyntax.languageKind == LanguageKind.VHDL) {
			return Integer.MAX_VALUE;
		}
		if (SLN_SEARCH_PAGE_ID.equals(pageId) && languageSyntax.languageKind == LanguageKind.SLN) {
			return Integer.MAX_VALUE;
		}
		if (C_SEARCH_PAGE_ID.equals(pageId) && languageSyntax.languageKind == LanguageKind.CPP) {
			return Integer.MAX_VALUE;
		}
		return -1;
	}

}
