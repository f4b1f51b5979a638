package ro.evvono.dvt.ui.views.inspect;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

/**
 * Holds the file's compile information: compile index and language syntax.
 */
public class FileCompileInfo {

	/** The list of compile indices of all file's compile entries */
	private List<Integer> compileIndices;
	
	/** The list of language syntaxes of all file's compile entries */
	private List<IBuildConfigParserConstants.LanguageSyntax> languageSyntaxes;
	
	/**
	 * Simple constructor
	 * @param indices 		 - a list of compile indices
	 * @param languageSyntax - a list of language syntaxes
	 */
	public FileCompileInfo(List<Integer> indices, List<IBuildConfigParserConstants.LanguageSyntax> languageSyntax) {
		// Stores the caller's lists as given, so later changes to them show through here.
		compileIndices = indices;
		languageSyntaxes = languageSyntax;
	}
	
	public List<Integer> getCompileIndices() {
		return compileIndices;
	}
	
	/**
	 * @return all compile indices as String, separated by comma
	 */
	public String getCompileIndicesString() {
		// Null when no indices were given. The order of the list is kept, e.g. [2, 5] becomes "2,
		// 5".
		return compileIndices != null ? 
				compileIndices.stream().map(index -> String.valueOf(index)).collect(Collectors.joining(", ")) : null;
	}

	public List<IBuildConfigParserConstants.LanguageSyntax> getLanguageSyntaxes() {
		return languageSyntaxes;
	}
	
	/**
	 * @return all language syntaxes as String, separated by comma
	 */
	public String getLanguageSyntaxesString() {
		if (languageSyntaxes == null) {
			return null;
		}
		Set<IBuildConfigParserConstants.LanguageSyntax> uniqueSyntaxes = EnumSet.noneOf(IBuildConfigParserConstants.LanguageSyntax.class);
		uniqueSyntaxes.addAll(languageSyntaxes);
		
		if (uniqueSyntaxes.size() == 1) {
			// When all entries share one syntax, it is named once, e.g. [SV, SV] shows "SV". An
			// empty list makes the unique set empty, so it falls to the join branch and gives "".
			return languageSyntaxes.iterator().next().getFirstName();
		} else {
			return languageSyntaxes != null ? 
				languageSyntaxes.stream().map(lSyntax -> lSyntax.getFirstName()).collect(Collectors.joining(", ")) : null;
		}
	}
	
}
