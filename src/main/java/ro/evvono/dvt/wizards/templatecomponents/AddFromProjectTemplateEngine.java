package ro.evvono.dvt.wizards.templatecomponents;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.wizards.util.AttributeElement;
import ro.evvono.dvt.wizards.util.FilterElement;
import ro.evvono.dvt.wizards.util.TemplateConfigReaderWriter;

/**
 * The logical core of the project template reader. The class is used to parse 
 * the input template, while getting all used tokens, comments and 
 * configuration files from the given template(assuming the template is 
 * well formed). It also provides a method for creating and populating the 
 * files of the created project.
 */
public class AddFromProjectTemplateEngine {

	/**
	 * A filename to be used for parsing a custom configuration file
	 */
	public static final String CONFIG_FILENAME = "template.config";

	/**
	 * A filename to be used for parsing a custom XML configuration file
	 */
	public static final String XML_CONFIG_FILENAME = "template-config.xml";

	/**
	 * The default line separator to be used for the template.config file. 
	 * The substitution variables will be separated according to this
	 * separator.
	 */
	public static final String DESCRIPTION_LINE_SEPARATOR = "[,;]";

	/**
	 * The description comment character. Lines starting with it
	 * are ignored in the configuration file.
	 */
	public static final String DESCRIPTION_LINE_COMMENT_CHAR = "#";

	/**
	 * Exclude attribute line
	 */
	public static final String EXCLUDE_ATTRIBUTE_LINE = "__LINE__";

	/**
	 * Exclude attribute file
	 */
	public static final String EXCLUDE_ATTRIBUTE_FILE = "__FILE__";

	/**
	 * A list containing the names of the files that should not be included in the 
	 * file parsing process
	 */
	private static final List<String> EXCLUDED_FILES = Arrays.asList(".dvt", CONFIG_FILENAME, XML_CONFIG_FILENAME, ".project");

	/**
	 * All the files found in the template will be filtered using this filename filter.
	 */
	private final FilenameFilter FILE_FILTER = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String name) {
			// Names are compared exactly, so a file such as "Template.config" is not excluded on a
			// case-sensitive file system.
			return !EXCLUDED_FILES.contains(name);
		}
	};

	/**
	 * The common part of all regex patterns used in the parsing process 
	 * (can be used to parse token patterns of the form __TOKEN__ - e.g. __PNAME__).
	 */
	private final String ATTRIBUTE_NAME_PATTERN = "([a-zA-Z][a-zA-Z0-9_]*?)";

	/**
	 * The line separator of the current platform.
	 */
	private final String NEW_LINE_CHAR = System.getProperty("line.separator");

	/**
	 * The list of {@link Matcher} objects that can be used to parse the template's files
	 * for tokens
	 */
	private final List<Matcher> fMatchers = new ArrayList<Matcher>()
	{
		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = 1L;

		{
			// Double underscore pattern
			add(Pattern.compile("(__(" + ATTRIBUTE_NAME_PATTERN + ")__" + ")").matcher(""));

			// x_ _x pattern
			add(Pattern.compile("(x_(" + ATTRIBUTE_NAME_PATTERN + ")_x" + ")").matcher(""));

		}
	};

	/**
	 * A map containing the parsed tokens found in the template to be parsed
	 */
	private Map<String, AttributeElement> fAttributes;

	/**
	 * Contains a list of FilterElement recently parsed from a possible xml file.
	 */
	private List<FilterElement> fFilters;

	/**
	 * The source path of the template project directory
	 */
	private String fTemplatePath = "";

	/**
	 * Parser used for the template-config.xml file
	 */
	private TemplateConfigReaderWriter fReader;

	/**
	 * Both collections are reused and cleared by parseTemplate, so the map returned by
	 * getAttributes keeps its identity across parses. The LinkedHashMap keeps tokens in the order
	 * they were first met.
	 */
	public AddFromProjectTemplateEngine() {
		fAttributes = new LinkedHashMap<String, AttributeElement>();
		fFilters = new ArrayList<FilterElement>();
	}

	/**
	 * Sets the template directory path
	 * 
	 * @param templatePath 
	 * 		the absolute source path of the template directory
	 */
	public void setPaths(String templatePath) {
		this.fTemplatePath = templatePath;
	}

	/**
	 * Parses the template's files and returns a map with all the parsed tokens found.
	 * 
	 * @return
	 * 		A map containing all token elements found in the template, or null on error.
	 */
	public Map<String, AttributeElement> parseTemplate() {
		// The map and filters are cleared first, so a second parse with another template path
		// never mixes tokens from the previous template.
		try {
			fAttributes.clear();
			fFilters.clear();

			// First, we check if there is a template-config.xml file in the template
			// and parse it for filters.
			fReader = parseTemplateConfigXML(fTemplatePath);
			// Filters must be loaded before any token is collected, because
			// collectAttributesFromLine consults them for every match.
			if (fReader != null) {
				// Add the parsed filters to our list.
				fFilters.addAll(fReader.getParameterFilter());
			}

			// Second, we parse the Project's root name looking for tokens.
			collectAttributesFromLine(fTemplatePath, fTemplatePath, true);

			// Third, we parse the Project's files and directories looking for tokens.
			collectFilesAndAttributesFrom(fTemplatePath);

			// The returned map is the live field, not a copy, so later replacement values set on
			// its elements affect replaceWithAttribute.
			return fAttributes;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Returns the path of the created element based on the source within
	 * the template directory, after parsing for tokens.
	 * 
	 * @param templatePath 
	 * 		the absolute template file path
	 * @param target
	 * 		the target path prepended to the generated file name
	 * @return
	 * 		the generated target path
	 */
	public String generateTargetPath(String templatePath, String target) {

		try {

			File templateFile = new File(templatePath);
			File templateParentFile = templateFile.getParentFile();
			// A path with no parent has no file name part to substitute, so it is returned
			// unchanged.
			if (templateParentFile == null) {
				return templatePath;
			}

			String templateCanonicalPath = templateFile.getCanonicalPath();
			String templateParentCanonicalPath = templateParentFile.getCanonicalPath();

			if ((templateCanonicalPath == null) || (templateParentCanonicalPath == null)) {
				return templatePath;
			}

			String templateFileName;
			// For a symbolic link the canonical path would name the link's destination, so the
			// link's own path is used instead to keep the link's name.
			if (Files.isSymbolicLink(templateFile.toPath())) {
				String parentPath = templateParentFile.toPath().toRealPath(LinkOption.NOFOLLOW_LINKS).toString();
				templateFileName = templateFile.toPath().toRealPath(LinkOption.NOFOLLOW_LINKS).toString();

				// Note: this should never happen, but in case it does so we don't throw a NPE afterwards. 
				if (templateFileName == null)
					return templatePath;

				// Cutting off the parent's length leaves the separator and the name, e.g.
				// "/t/__PNAME__.sv" with parent "/t" gives "/__PNAME__.sv", which is then appended
				// to target.
				templateFileName = templateFileName.substring(parentPath.length());
			} else {
				templateFileName = templateCanonicalPath.substring(templateParentCanonicalPath.length());
			}
			// The full template path is passed so that path filters apply to tokens in the file
			// name as well.
			StringBuilder replacedFileName = replaceWithAttribute(templateFileName, templatePath);

			return replacedFileName.insert(0, target).toString();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return templatePath;	
		}
	}

	/**
	 * Inspects tokens in the path and content of the template file and creates
	 * the corresponding file, directory or symbolic link under the target path,
	 * with the tokens replaced by their given values.
	 * 
	 * @param templatePath 	
	 * 		path of a sub-file of the template directory
	 * @param target
	 * 		the target path under which the element is created
	 */
	public void generateProjectContents(String templatePath, String target) {
		try {
			String targetPath = generateTargetPath(templatePath, target);
			File templateFile = new File(templatePath);
			File generatedFile = new File(targetPath);

			// Links are checked first because isDirectory and isFile follow links and would
			// otherwise copy the linked content.
			if (Files.isSymbolicLink(templateFile.toPath())) {
				generateSymlink(templateFile, generatedFile);
			} else if (templateFile.isDirectory()) {
				// Directories are created when they are reached, so callers must pass parents
				// before their children.
				generatedFile.mkdirs();
			} else if (templateFile.isFile()) {	
				// Some files might hold binary data (e.g. database files). These files should be copied identically, without
				// trying to modify their content.
				if (!DVTFileUtils.getInstance().isBinary(templateFile)) {		
					try (BufferedReader inFileBuf = new BufferedReader(new FileReader(templateFile));
							BufferedWriter outFileBuf = new BufferedWriter(new FileWriter(generatedFile))) {
						String line = null;

						// For every line in the file we replace all the encountered tokens with 
						// their corresponding values and write it in the new file.
						while ((line = inFileBuf.readLine()) != null) {
							// Lines are rewritten with the platform separator whatever separator
							// the template used, and a final separator is always added, even when
							// the source file lacked one.
							outFileBuf.append(replaceWithAttribute(line, templatePath).append(NEW_LINE_CHAR));
						}
					}
					// Only executable and writable bits are carried over, and only to grant them.
					// A missing bit in the template is never removed from the output.
					if (templateFile.canExecute()) {
						generatedFile.setExecutable(true);
					}

					if (templateFile.canWrite()) {
						generatedFile.setWritable(true);
					}
				} else {
					DVTFileUtils.getInstance().copyFile(templateFile, generatedFile);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Tries to create a symbolic link from the given template
	 * file, obeying the substitution variables, if any.
	 * 
	 * @param templateFile 
	 * 		the given template file
	 * @param generatedFile 
	 * 		the "generated" file, which will actually be the symlink
	 * @throws IOException 
	 * 		in case the symbolic link creation process fails.
	 */
	private void generateSymlink(File templateFile, File generatedFile) throws IOException {
		Path firstLevelSymlink = Files.readSymbolicLink(Paths.get(templateFile.getAbsolutePath()));
		// The link text has its tokens replaced, e.g. "../__PNAME__/lib" becomes "../foo/lib" when
		// PNAME is given "foo".
		StringBuilder replacedIDSymlink = replaceWithAttribute(firstLevelSymlink.toString(), ""); // Empty path string, so that no filters get applied.

		Path target = Paths.get(replacedIDSymlink.toString());
		Path symlinkResolvedPath = templateFile.getCanonicalFile().toPath();
		// A link resolving outside the template directory keeps its original, unsubstituted link
		// text.
		if (!symlinkResolvedPath.startsWith(fTemplatePath)) {
			target = firstLevelSymlink;
		}

		// An existing link is replaced instead of being followed: NOFOLLOW_LINKS makes the delete
		// act on the link, not on what it points to.
		Path generatedPath = generatedFile.exists() ? generatedFile.toPath().toRealPath(LinkOption.NOFOLLOW_LINKS) : Paths.get(generatedFile.getAbsolutePath());
		Files.deleteIfExists(generatedPath);
		Files.createSymbolicLink(generatedPath, target);
	}

	/**
	 * Gets the proposed initial project name, by searching for possible substitution
	 * variables in the template project root name, and trying to replace them with 
	 * their corresponding substitution strings, as taken from the attributes map.
	 * 
	 * @return
	 * 		Default project name to be suggested to the user.
	 */
	public String getProposedProjectName() {
		// Tokens whose replacement is null or empty stay as written, so the raw root name is
		// proposed until values are given.
		return replaceWithAttribute(new File(fTemplatePath).getName(), fTemplatePath).toString();
	}

	/**
	 * Checks if the given {@code filter} matches the input {@code path}.
	 * 
	 * @param filter
	 * 		the filter we check the path against
	 * @param path 
	 * 		the input path that we filter against
	 * @return
	 * 		<b>true</b> if the path matches the filter, <b>false</b> otherwise.
	 */
	private boolean fileNameMatchesFilter(FilterElement filter, String path) {
		// The two false flags are passed in the same way for path and identifier patterns, so both
		// are matched alike.
		return new StringMatcher(filter.getPathPattern(), false, false).match(path);
	}

	/**
	 * Searches through the filters list, filtering out tokens that should not be added to the 
	 * proposed values list and the final template. Must use a linear walk-through of the array,
	 * since the filters are ordered.
	 *
	 * @param path 
	 * 		absolute path of the file to be tested against in the parsing-out process
	 * @param attributeMatch 
	 * 		the string pattern to be tested, in order to determine whether 
	 * 		it is an attribute that should be added to the proposed values list.
	 * @return <b>true</b> if the given attribute is deemed to be rejected, <b>false</b> otherwise
	 * @see {@link AttributeElement}
	 * @see {@link FilterElement}
	 */
	private boolean isAttributeFiltered(String path, String attributeMatch) {
		// Note: the filters have to be searched starting from the end of the array, because the
		// last matching entry takes priority.
		for (int i=fFilters.size()-1; i>=0; i--) {
			// Filters are scanned from last to first, and the first match decides. For example,
			// with filters REJECT then ALLOW on the same path, ALLOW wins.
			FilterElement filter = fFilters.get(i);
			if (fileNameMatchesFilter(filter, path)) {
				StringMatcher pattern = new StringMatcher(filter.getIdentifier(), false, false);
				if (filter.getType().equals("REJECT")) {
					// An empty identifier matches every token. Otherwise the whole token,
					// delimiters included and lowercased, is matched against the identifier.
					if ( (filter.getIdentifier().isEmpty()) || (pattern.match(attributeMatch.toLowerCase())) ) {

						// We blacklist the attribute name, if the current filter matches either the whole range or the
						// limit pattern (lowercase matches).
						return true;
					}
				} else if (filter.getType().equals("ALLOW")) {
					if ( (filter.getIdentifier().isEmpty()) || (pattern.match(attributeMatch.toLowerCase())) ) {

						// The attribute given is whitelisted and will be added to the attribute list.
						return false;
					}
				}
			}
		}
		// With no applicable filter, every token is kept.
		return false;
	}

	/**
	 * Searches through the given input string looking for substitution variable names.
	 * When such a match is detected, it is added to the proposed substitution variable
	 * map, making sure not to include duplicates.
	 * 
	 * @param input 				the given string to be parsed for tokens
	 * @param path 					absolute path of the file to be test against in the parsing-out process
	 * @param isInProjectPath  		indicates whether the given input string is the template's root path
	 */
	private void collectAttributesFromLine(String input, String path, boolean isInProjectPath) {
		String match;
		for (Matcher matcher : fMatchers) {
			// The shared matchers are reset on every call, so this method is not reentrant and the
			// engine must not be used from several threads at once.
			matcher.reset(input);

			// Then we find all the substrings that match the tokens, if any
			while (matcher.find()) {
				// We record the matched whole string
				match = matcher.group(1);

				/*
				 * If the current match is our EXCLUDE_ATTRIBUTE_FILE or 
				 * EXCLUDE_ATTRIBUTE_LINE individual string, we simply ignore it, if not then 
				 * we add it to our attributes list.
				 * */
				if( (match.equalsIgnoreCase(EXCLUDE_ATTRIBUTE_FILE)) || (match.equalsIgnoreCase(EXCLUDE_ATTRIBUTE_LINE)) ) { 

					// The exclusion markers are compared with their delimiters, so "__FILE__" is
					// skipped but "x_FILE_x" is collected.
					continue;
				} else {

					// Before adding the attribute, we check if it should be filtered out or not 
					// by testing if the current path matches any of the ignoring filters.
					// If it does, then we continue to the next attribute.
					boolean ignoreAttribute = isAttributeFiltered(path, match);
					if (ignoreAttribute) {
						continue;
					}

					// We extract from the whole match only the attribute part
					match = matcher.group(2);

					// Keys are lowercased, so "__PNAME__" and "__pname__" are one token, and the
					// spelling seen first is stored.
					if (!fAttributes.containsKey(match.toLowerCase())) {
						fAttributes.put(match.toLowerCase(), new AttributeElement(match, isInProjectPath));
					}
				}	
			}
		}
	}

	/**
	 * Search through the input string looking for tokens. The tokens are first
	 * searched for in the loaded token list, and then based on their context(uppercase
	 * or lowercase) are transformed into the matching user input values
	 * 
	 * @param input		the given string that will be parsed for tokens
	 * @param path		the absolute file path(or at least its name). Used to eliminate unwanted token patterns that already exist
	 * @return
	 * 		The input with all matches being replaced by their response values
	 */
	public StringBuilder replaceWithAttribute(String input, String path) {

		// Used to temporarily hold a token name
		String varname;
		// Replacing inside input while the matcher still scans the old string is fine, because the
		// matcher keeps the string it was reset with. Later matches are looked up by their text,
		// not by position.
		String shortVarname;

		// Used to temporarily hold a reference to a parsed token's replacement
		String replacement;

		// Both patterns run one after another, so a replacement value produced by the first
		// pattern can be matched again by the second.
		for (Matcher matcher : fMatchers) {
			matcher.reset(input);

			// Then we find all the substrings that match the tokens, if any
			while (matcher.find()) {

				// We record the matched whole string in order to separate it and get a replacement string
				varname = matcher.group(1);

				// If the current pattern is equal to our EXCLUDE_ATTRIBUTE_FILE or EXCLUDE_ATTRIBUTE_LINE
				// individual string, no processing occurs, and skip to the next iteration of the loop.
				if( (varname.equalsIgnoreCase(EXCLUDE_ATTRIBUTE_FILE)) || (varname.equalsIgnoreCase(EXCLUDE_ATTRIBUTE_LINE)) ) {

					continue;
				} else {

					// If the attribute-to-be-substituted is filtered not to be substituted for the current file path, we continue.
					boolean ignoreVariable = isAttributeFiltered(path, varname);
					if (ignoreVariable) {
						continue;
					}

					// We extract from the whole match only the short version of our variable
					shortVarname = matcher.group(2);

					if (shortVarname == null) {
						continue;
					}

					// We extract the replacement string
					AttributeElement attributeElement = fAttributes.get(shortVarname.toLowerCase());
					if (attributeElement == null) {
						continue;
					}

					// Null or empty replacements leave the token unchanged, so tokens without a
					// user value keep their placeholder text.
					replacement = attributeElement.getReplacement();

					if ((replacement == null) || (replacement.isEmpty())) {
						continue;	
					} else {
						// Now we analyze the format of the given small variable name

						if (shortVarname.compareTo(shortVarname.toUpperCase()) == 0) {
							// If in the input variable the name is given in all capital letters, then we write the replacement the same way
							replacement = replacement.toUpperCase();

						} else if ((shortVarname.substring(0, 1)).compareTo((shortVarname.substring(0, 1)).toUpperCase()) == 0) {
							// If in the input variable only the first letter is capitalized
							replacement = replacement.substring(0,1).toUpperCase() + replacement.substring(1);
						}

						// Finally we replace the whole parsed variable pattern with the replacement string
						input = input.replace(varname, replacement);
					}
				}
			}
		}
		// String.replace swaps every copy of the token at once. Later finds of the same token then
		// find nothing left to replace, and the replacement is the same anyway.
		return new StringBuilder(input);
	}

	/**
	 * This function recursively collects all files under the root given 
	 * and updates the token map with the tokens found in their names and contents.
	 * 
	 * @param rootPath		the absolute path of the directory to be parsed
	 * @throws IOException 
	 */
	private void collectFilesAndAttributesFrom(String rootPath) throws IOException {

		// The children paths(file or directory names) of the given root path(excluding the exclusion list)
		String[] childrenPaths = new File(rootPath).list(FILE_FILTER);

		// For every child in the root path we look for tokens
		for (String path : childrenPaths) {

			// Creates the File object of the path.
			File file = new File(rootPath, path);

			// Works only if the file is accessible and readable.
			if (file.canRead()) {

				// Now we get the full path String of the current path.
				String canonicalPath = file.getCanonicalPath();

				// We collect all tokens from the current path name.
				collectAttributesFromLine(path, canonicalPath, false);

				/*
				 * Depending on whether the current path is either a directory or a file
				 * we apply the following operations:
				 * 	- For a file path, we open it and parse it line by line, looking and adding tokens.
				 * 	- For a directory path that is not a symbolic link, we continue the parsing recursively.
				 * 	- Otherwise we do nothing.
				 * */
				if (file.isFile()) {

					// Binary files are still checked for tokens in their names, but their contents
					// are never scanned.
					if (!DVTFileUtils.getInstance().isBinary(file)) {
						try (BufferedReader fileBuf = new BufferedReader(new FileReader(file))) {
							String line = null;

							// Reads the current file, line by line, parsing its contents
							while ((line = fileBuf.readLine()) != null) {
								// The canonical path, not the relative one, is given for filter
								// matching, so filter patterns must match absolute resolved paths.
								collectAttributesFromLine(line, canonicalPath, false);
							}
						} 
					}
				} else if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {

					// The recursive call is made for the current directory, for further parsing.
					collectFilesAndAttributesFrom(canonicalPath);
				}			
			}
		}
	}

	/**
	 * The full map of tokens collected from the template project
	 * 
	 * @return
	 * 		the full map of parsed tokens currently located in our attribute map
	 */
	public Map<String, AttributeElement> getAttributes() {
		// This is the live map, shared with parseTemplate's result.
		return fAttributes;
	}

	/**
	 * Reads the parameter filters and parameter config found inside the 
	 * {@value #XML_CONFIG_FILENAME} file.
	 * 
	 * @param templatePath
	 * 		the directory of the template
	 * @return 
	 * 		{@link TemplateConfigReaderWriter} configuration loaded from the xml file.
	 *         Returns null if file does not exist or cannot be read.
	 */
	public TemplateConfigReaderWriter parseTemplateConfigXML(String templatePath) {
		try {
			File configFile = new File(templatePath, XML_CONFIG_FILENAME);
			// A missing or unreadable file is not an error. Null just means no filters apply.
			if (!configFile.exists() || !configFile.isFile() || !configFile.canRead()) {
				return null;
			}

			TemplateConfigReaderWriter config = new TemplateConfigReaderWriter();
			config.read(configFile);

			return config;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Fills the attribute map with the default values and descriptions 
	 * from the given configs.
	 * 
	 * @param parameterConfig
	 * 		list of configs extracted from the template's xml file
	 */
	public void parseConfigsFromXML(List<AttributeElement> parameterConfig) {
		for (AttributeElement element : parameterConfig) {
			// The map keys are lowercase, so the configured name is lowercased for the lookup.
			AttributeElement attribute = fAttributes.get(element.getName().toLowerCase());
			if (attribute != null) {
				attribute.updateValues(element.getDefaultValue(), element.getDescription());
			}
		}
	}

	/**
	 * Parses the configuration file and fills the attribute map with their corresponding 
	 * default values and descriptions.
	 * 
	 * @param templatePath 
	 * 		the full path of the directory containing the configuration file inside
	 */
	public void parseConfigFileAttributes(String templatePath) {
		try {
			// Nothing to update if there are no attributes
			if ((fAttributes == null) || (fAttributes.isEmpty())) {
				// Only tokens already collected are updated, so parseTemplate must have run first.
				return;
			}

			// Creates a File object from the passed-in template directory and config filename
			File configFile = new File(templatePath, CONFIG_FILENAME);
			if (configFile.exists() && configFile.isFile() && configFile.canRead()) {
				try (BufferedReader inFileBuf = new BufferedReader(new FileReader(configFile))) {
					String line = null;

					while ((line = inFileBuf.readLine()) != null) {

						line = line.trim();

						// If the current line is a comment, we skip to the next line.
						if (line.startsWith(DESCRIPTION_LINE_COMMENT_CHAR)) {
							continue;
						}

						// Each line in the config file is split according to the description line separator.
						String[] lineData = line.split(DESCRIPTION_LINE_SEPARATOR, 3);	
						// Lines with fewer than three fields, including blank lines, are ignored.
						if (lineData.length == 3) {

							//The current attribute map is filled with the default values and their corresponding
							// description
							AttributeElement attribute = fAttributes.get(lineData[0].toLowerCase());
							if (attribute != null) {
								attribute.updateValues(lineData[1], lineData[2]);
							}
						}
					}	
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Gets the custom default substitution values and their description from the 
	 * given template configuration files, as extracted from the
	 * input template directory.
	 * 
	 * @param templatePath
	 * 		the directory of the given template.
	 * @return
	 * 		A map containing the custom substitution strings, values and descriptions.
	 */
	public Map<String, AttributeElement> getDefaultAttributesInTemplateConfig(String templatePath) {

		// Used to store the default attributes as found in the configuration files.
		Map<String, AttributeElement> result = new HashMap<String, AttributeElement>();

		try {

			// First, we parse the .config file, if it exists.
			File configFile = new File(templatePath, CONFIG_FILENAME);
			if (configFile.canRead() && configFile.isFile()) {
				try (BufferedReader inFileBuf = new BufferedReader(new FileReader(configFile))) {
					String line = null;

					while ((line = inFileBuf.readLine()) != null) {

						line = line.trim();

						// If the current line is a comment, we skip to the next line.
						if (line.startsWith(DESCRIPTION_LINE_COMMENT_CHAR)) {

							continue;
						}

						// Each line in the config file is split according to the description line separator.
						String[] lineData = line.split(DESCRIPTION_LINE_SEPARATOR, 3);	
						// Here any line with three fields is accepted, whether or not the template
						// uses the token.
						if (lineData.length == 3) {

							// The result map is filled with the default values and their corresponding
							// description
							result.put(lineData[0], new AttributeElement(lineData[0], lineData[1], lineData[2], true));
						}
					}
				} 
			}

			// Second, we parse the xml configuration file, if it exists.
			File configFileXML = new File(templatePath, XML_CONFIG_FILENAME);
			if (configFileXML.exists() && configFileXML.isFile() && configFileXML.canRead()) {

				TemplateConfigReaderWriter reader = parseTemplateConfigXML(templatePath);
				// The file is read a second time here, because parseTemplateConfigXML has already
				// read it once.
				reader.read(configFileXML);

				for (AttributeElement element : reader.getParameterConfig()) {
					// XML entries only override names already given in template.config. Names
					// found only in the XML are not added.
					if (result.containsKey(element.getName())) {
						result.put(element.getName(), element);
					}
				}
			}
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}
}
