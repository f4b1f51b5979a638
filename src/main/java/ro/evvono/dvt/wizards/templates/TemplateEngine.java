package ro.evvono.dvt.wizards.templates;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.wizards.util.AttributeElement;
import ro.evvono.dvt.wizards.util.FilterElement;
import ro.evvono.dvt.wizards.util.TemplateConfigReaderWriter;

/**
 * Class responsible with the manipulation of all data provided by the user
 * It have 3 main functions: 
 * 	1) Preview the template: It collects all the data and provides all the needed variables
 * 	2) Generates the predetermined path for project and it's contents
 * 	3) Generates the project source code based on the template provided
 */
public final class TemplateEngine {
	
	/** Plain-text template configuration file */
	private static final String CONFIG_FILENAME 			= "template.config";
	
	private static final String XML_CONFIG_FILENAME = "template-config.xml";

	/** Excluded attributes pre-defined */
	private static final String EXCLUDE_ATTRIBUTE_LINE 		= "__LINE__";
	private static final String EXCLUDE_ATTRIBUTE_FILE 		= "__FILE__";
	
	/** Excluded files during template generation */
	private static final String[] EXCLUDED_FILES = new String[] {
		CONFIG_FILENAME,
		".project", 
		XML_CONFIG_FILENAME
	};
	
	/** FilenameFilter used to exclude unwanted files */
	private static final FilenameFilter FILE_FILTER = new FilenameFilter(){
		  public boolean accept( File dir, String name ){
		    // Excluded by bare name at any depth, not only at the template root.
		    return( ! Arrays.asList(EXCLUDED_FILES).contains(name) );
		  }
		};
	
	/** Mandatory attributes pattern */
	private static final String ATTRIBUTE_NAME_PATTERN = "[a-zA-Z][a-zA-Z0-9_]*?";
	
	/** Field separator and comment marker of the plain-text configuration file lines */
	private static final String DESCRIPTION_LINE_SEPARATOR 	= "[,;]";
	private static final String DESCRIPTION_LINE_COMMENT_CHAR = "#";
	
	/**
	 * Shared static matchers are reset on every call, so concurrent engines would corrupt each
	 * other's state. Group 1 is the whole token, group 2 the bare name: "__name__" or "x_name_x".
	 */
	private static final List<Matcher> fMatchers = new ArrayList<Matcher>() {
		private static final long serialVersionUID = 1L;

		{
			add(Pattern.compile("(__(" + ATTRIBUTE_NAME_PATTERN + ")__)").matcher(""));
			add(Pattern.compile("(x_(" + ATTRIBUTE_NAME_PATTERN + ")_x)").matcher(""));
		}
	};
		
	/** List which holds the template paths of the source files and their 
	 *  target paths (where the generated copy is located) 
	 */
	private List<FileElement> fPaths;
	
	
	/** Map which holds the list of attributes with their value */
	private Map<String, AttributeElement> fAttributes;
	
	private List<FilterElement> fFilters;
	
	/** Parent path of the template	*/
	private String fTemplateParentPath;
	
	/** Path of the template */
	private String fTemplatePath;
	
	/** Destination of the project */
	private String fTargetPath;
	
	public TemplateEngine() {
		fTemplateParentPath = "";
		fTemplatePath = "";
		fTargetPath = "";
		
		setPaths(new ArrayList<FileElement>());
		setAttributes(new LinkedHashMap<String, AttributeElement>());
		
		fFilters = new ArrayList<FilterElement>();
	}
	
	/**************************************************
	 *      		   PUBLIC INTERFACE 			  *
	 **************************************************/
	
	/**
	 * Method that specifies the template source and the target path
	 * @param templatePath
	 * 		/path/to/template
	 * @param targetPath
	 * 		/path/to/target
	 */
	public void setSourceAndTargetPaths(String templatePath, String targetPath) {
		fTemplatePath = templatePath;
		fTargetPath = targetPath;
	}
	
    /**
     * Parse the template and computes all the variables
     */
    public void parseTemplate() {
		try {
			
			// clear existing values
			fPaths.clear();
			fAttributes.clear();
			fFilters.clear();
			
			// set the path of the template
			File template = new File(fTemplatePath);
			// Paths in fPaths are canonical, so this prefix must be canonical too for
			// generateProjectPaths to cut it off.
			fTemplateParentPath = template.getParentFile().getCanonicalPath();
			
			// the template root is the first path entry
			FileElement fileElement = new FileElement(template.getCanonicalPath());
			// Index 0 must stay the template root; generateProjectPaths and getFirstGeneratedPath
			// rely on it.
			fPaths.add(fileElement);
			
			// Load and populate Filters and Configurations from profile XML file.
			TemplateConfigReaderWriter reader = parseTemplateConfigXML(fTemplatePath);
			if(reader != null) {
				// Filters are loaded before scanning, because attribute collection already
				// consults them.
				fFilters.addAll(reader.getParameterFilter());
			}
			
			// Parse all files, directories and their content for attributes
			collectAttributesFromLine(fTemplatePath, fTemplatePath, true);
			collectFilesAndAttributesFrom(fTemplatePath);
			
			// Load and populate Configurations from profile configuration file.
			parseConfigFile(fTemplatePath);
			
			// Apply the xml attribute configurations
			if(reader != null) {
				// XML settings are applied after template.config, so XML defaults and descriptions
				// win for the same attribute.
				parseConfigsFromXML(reader.getParameterConfig());
			}
			
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
    }
    
	/**
	 *  Generate and store the relative paths of the project:
	 *  1) The root of the project
	 *  2) Files and directories (and their corresponding generated path)
	 */
    public void generateProjectPaths() {

    	// the first fileElement holds the name of the project
    	if(fPaths == null || fPaths.isEmpty())
    		return;
    	
		// Get the identifier of the current project
    	FileElement fileElement = fPaths.get(0);

		// Cutting the parent prefix leaves the root name with its leading separator; with parent
		// "/t" and root "/t/__name__" this yields "/__name__".
		int parentFileNameLength = fTemplateParentPath.length();
		String templateFileName = fileElement.getTemplatePath().substring(parentFileNameLength);
		StringBuilder replacedFileName = replaceWithAttribute(templateFileName, fileElement.getTemplatePath());
		
		// generate the project stem name at FileElement.generatedPath
		String generatedPath = replacedFileName.insert(0, fTargetPath).toString();
		// Target plus replaced name, e.g. "/ws" + "/demo" gives "/ws/demo".
		fileElement.setGeneratedPath(generatedPath);
		
		// compute all paths and sub-paths
		computeGeneratedPaths(fileElement.getTemplatePath(), fileElement.getGeneratedPath());
    }
    
    /**
     * Generate the path of each file in the project
     * @param templateRoot
     * @param generatedParentPath
     */
    private void computeGeneratedPaths(String templateRoot, String generatedParentPath) {

		File rootFile = new File(templateRoot);
		// Excluded files get no generated path, matching collection, which skipped them too.
		String[] childrenPaths = rootFile.list(FILE_FILTER);
		
		if(childrenPaths == null)
			return;
		
        for (String path : childrenPaths)  {

            // the template file name
            File file = new File(rootFile, path);

    		// find the fileElement that matches the current one
    		FileElement fileElement = searchFileElement(file);
    		// Children that were unreadable during collection have no element and are skipped.
    		if (fileElement == null)
    			continue;

    		String templatePath = templateRoot + File.separator + path;
			StringBuilder generatedFileName = replaceWithAttribute(path, templatePath);
			// Only the last name segment is replaced; the parent part comes already replaced from
			// the caller.
			fileElement.setGeneratedPath(generatedParentPath + File.separator + generatedFileName.toString());
    			
    		// get the aliased names for the remaining files and folders
    		if (file.isDirectory() && ! Files.isSymbolicLink(file.toPath()))   {
    			// Symlinked directories are not descended into; they are recreated as links
    			// instead.
    			computeGeneratedPaths(file.getAbsolutePath(), fileElement.getGeneratedPath());
    		}
        }
    }

    /**
     * Searches for the FileElement corresponding to the path provided
     * 
     * @param file
     * @return FileElement which holds the corresponding template path
     */
    private FileElement searchFileElement(File file) {
        for (FileElement pElement : fPaths) {
            // Compared against getAbsolutePath while elements hold canonical paths, so a path
            // reached through a link or ".." may find no match.
            if (pElement.getTemplatePath().equals(file.getAbsolutePath())) {
                return pElement;
            }
        }
        return null;
    }
    
    /**
     * Replace all attributes with their user-defined replacements and generate the project source code
     */
    public void generateProjectContents() {
        try {
        	
    		// the project root does not exist: create it
    		File targetRoot = new File(fTargetPath);
    		// Stops silently when the target root cannot be created.
    		if (!targetRoot.exists() && !targetRoot.mkdirs()) {
    			return;  // can't create the source folder
    		}
    		
			// get the line delimiter used by the plugin and fix all lines
			String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(null);
    		
			// Order matters: parents precede their children in fPaths, so directories exist before
			// files are written in them.
			for (FileElement fileElement : fPaths) {
				
				// get the file and its corresponding generated path
				File templateFile = new File(fileElement.getTemplatePath());
				File generatedFile = new File(fileElement.getGeneratedPath());
				
    			if(fileElement.isSymlink()) {
    				// Symlinks are handled before the directory check, since a symlinked folder
    				// also reports isDirectory.
    				generateSymlink(templateFile, generatedFile);
    				continue;
    			} else {
	    			// Directory found -> make directory
					if (templateFile.isDirectory()) {
						generatedFile.mkdirs();
						continue;
					}
					
					// not a file ? continue to next file
					if (! templateFile.isFile())
						continue;
					
					// file is a binary; copy as-it-is and continue
					if (DVTFileUtils.getInstance().isBinary(templateFile)) {
						// Binary files are copied unchanged, so no attribute inside them is
						// replaced.
						DVTFileUtils.getInstance().copyFile(templateFile, generatedFile);
						continue;
					}
					
					// open the template file for reading
	                try (BufferedReader inFileBuf = new BufferedReader(new FileReader(templateFile))) {                  

	                	// write the replaced lines directly to the generated file
		                try (BufferedWriter outFileBuf = new BufferedWriter(new FileWriter(generatedFile))) {	                	
	                    	String line = null;
	                        while ((line = inFileBuf.readLine()) != null) {
	                        	// Every line, including the last, ends with the project delimiter,
	                        	// normalising the template's line endings.
	                        	outFileBuf.append(replaceWithAttribute(line, fileElement.getTemplatePath()).append(lineDelimiter));
	                        }
	                        
	                        outFileBuf.close();
	                        inFileBuf.close();
		                }
	                }
	                
	                // copy the original file attributes to the newly created file
                    if (templateFile.canExecute())
                        generatedFile.setExecutable(true);
                    // Permissions are only ever added, never removed, from the generated file.
                    if (templateFile.canWrite())
                        generatedFile.setWritable(true);
    			}
			}
        	
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }   
    }	
    
    private void generateSymlink(File templateFile, File generatedFile) throws IOException {
    	// get user-replaced symlink value
    	Path firstLevelSymlink = Files.readSymbolicLink(Paths.get(templateFile.getAbsolutePath()));
    	
    	// Empty path means no file filter applies to the link target.
    	StringBuilder replacedIDSymlink = replaceWithAttribute(firstLevelSymlink.toString(), "");
    	
    	// get the replaced path of the symlink
    	Path target = Paths.get(replacedIDSymlink.toString());
    	
		// Canonical path follows the link fully; a target outside the template keeps its literal
		// unreplaced value.
		Path symlinkResolvedPath = templateFile.getCanonicalFile().toPath();
		// if symlink is outside current template folder; generate it as first-level symlink
		if(! symlinkResolvedPath.startsWith(fTemplatePath))
			target = firstLevelSymlink;
		
		// get the absolute path of the symlink
		Path generatedPath = generatedFile.exists() ? 
							generatedFile.toPath().toRealPath(LinkOption.NOFOLLOW_LINKS) : 
							Paths.get(generatedFile.getAbsolutePath());
		
		// in case the symlink exists (and it is valid), recreate it
		Files.deleteIfExists(generatedPath);
		
		// create symlink to whatever the target is
		Files.createSymbolicLink(generatedPath, target);
    }
    
    /**
     * @return the generated name of the project (generated from the file name)
     */
    public String getProposedProjectName() {
    	File templateFile = new File(fTemplatePath);
    	
    	String fileName = templateFile.getName();
    	// Same name replacement as the project root, so the proposal matches generateProjectPaths.
    	return replaceWithAttribute(fileName, fTemplatePath).toString();
    }

    /**
     * Collect all attributes from the file path/file name/file content
     * @param input
     * @param path
     * @param isInProjectPath
     */
    private void collectAttributesFromLine(String input, String path, boolean isInProjectPath) {

    	// Both matchers are rebound to this input before scanning.
    	for(Matcher matcher : fMatchers) 
			matcher.reset(input);

    	// search for the given patterns; add each match to the list of known attributes
        for(Matcher matcher : fMatchers) {
	    	while (matcher.find()) {
	            // ignore FILE and LINE attributes
	            String match = matcher.group(1);
	    		// Names such as "__FILE__" and "__LINE__" in any case are never collected as
	    		// attributes.
	    		if (match.equalsIgnoreCase(EXCLUDE_ATTRIBUTE_FILE) || match.equalsIgnoreCase(EXCLUDE_ATTRIBUTE_LINE))
	                continue;
	    		
	    		// if the file is filtered; do not add attributes
	    		boolean ignoreAttribute = isAttributeFiltered(path, match);
	    		if (ignoreAttribute)
	    			continue;
	    		
				// Keys are lowercase, so "__Name__" and "__NAME__" share one entry; the first
				// casing seen is what is stored.
				match = matcher.group(2);
	            // single occurrence of this attribute 
	            if (!fAttributes.containsKey(match.toLowerCase()))
	                fAttributes.put(match.toLowerCase(), new AttributeElement(match, isInProjectPath));
			}
        }
    }
    
    /**
     * @param filter
     * @param path
     * @return true if the file path matches a filter criteria
     */
    private boolean fileNameMatchesFilter(FilterElement filter, String path) {
		// A new matcher per call; filters are re-evaluated for every match.
		StringMatcher fileNameMatcher = new StringMatcher(filter.getPathPattern(), false, false);
		return fileNameMatcher.match(path);
	}
    
    /**
     * @param path
     * @param attributeMatch
     * @return true if the line is exempt of the given attribute
     */
    private boolean isAttributeFiltered(String path, String attributeMatch) {
    	// Scanned from last to first, so the latest matching filter decides. An empty identifier
    	// matches every attribute; with no match the attribute is kept.
    	for(int i = fFilters.size() - 1; i >= 0; i--) {
    		FilterElement filter = fFilters.get(i);
    		if(fileNameMatchesFilter(filter, path)) {
    			StringMatcher pattern = new StringMatcher(filter.getIdentifier(), false, false);
    			
    			// Reject
    			if(filter.getType().equals("REJECT")) { 
    				if(filter.getIdentifier().isEmpty() || pattern.match(attributeMatch.toLowerCase())) {
    					return true;
    				}
    			} 
    			// Allow
    			else if (filter.getType().equals("ALLOW")) {
    				if(filter.getIdentifier().isEmpty() || pattern.match(attributeMatch.toLowerCase())) {
    					return false;
    				}
    			}
    		} 
    	}
    	return false;
    }
    
    /**
     * Replace all occurrences of template attributes with it's given replacement
     * @param input
     * @param path
     * @return string builder with replaced attribute
     */
    public StringBuilder replaceWithAttribute(String input, String path) {

        // Both matchers are rebound to the original input; the later replacement only edits the
        // local string copy.
        for(Matcher matcher : fMatchers) 
			matcher.reset(input);

        for(Matcher matcher : fMatchers) {
	    	while (matcher.find()) {
	
	    		String varname = matcher.group(1);
		        // never replace the FILE and LINE attributes
	    		if (varname.equalsIgnoreCase(EXCLUDE_ATTRIBUTE_FILE) || varname.equalsIgnoreCase(EXCLUDE_ATTRIBUTE_LINE))
		            continue;
		    	
		    	// ignore filtered attributes
		    	boolean ignoreVariable = isAttributeFiltered(path, varname);
		    	if (ignoreVariable)
		    		continue;
		    		    	
		    	// Group 2 always matches when group 1 does, so this guard only protects against
		    	// pattern changes.
		    	String shortVarname = matcher.group(2);
		    	if (shortVarname == null)
		    		continue;
				
		        AttributeElement attributeElement = fAttributes.get(shortVarname.toLowerCase());
		        if (attributeElement == null)
		        	continue;   
		        
		        String replacement = attributeElement.getReplacement(); 
				// Empty replacement leaves the token in place instead of deleting it.
				if (replacement != null && ! replacement.isEmpty()) {
			        
					// respect input capitalization
			        if (shortVarname.compareTo(shortVarname.toUpperCase()) == 0)
			        	replacement = replacement.toUpperCase();
			        else if (shortVarname.substring(0,1).compareTo(shortVarname.substring(0,1).toUpperCase()) == 0)
			        	replacement = replacement.substring(0, 1).toUpperCase() + replacement.substring(1);
			        
			        // replace attributes
			        input = input.replace(varname, replacement);		        
				}
			}
        }
        return new StringBuilder(input);
    }

    /**
     * Collect all template files and folders while creating the predetermined path where the files
     * will be stored and get the attributes
     * @param rootPath
     * @throws IOException 
     */
    private void collectFilesAndAttributesFrom(String rootPath) throws IOException {

		File rootFile = new File(rootPath);
		String[] childrenPaths = rootFile.list(FILE_FILTER);
		
		if(childrenPaths == null)
			return;
		
        for (String path : childrenPaths)  {
            // child file or directory
            File file = new File(rootPath, path);
	
            // not to be copied? continue
            if (!file.canRead())
            	continue;
            
            // add entry to the path mapping
			FileElement fileElement = new FileElement(file.getCanonicalPath());
			// Added before recursion, so each directory precedes its contents in fPaths.
			fPaths.add(fileElement);

			// file name may contain attributes
            collectAttributesFromLine(path, fileElement.getTemplatePath(), false);            	

			// a file should be parsed for attributes
			if (file.isFile())   {
				// A file symlink is checked before reading, so content behind the link is not
				// scanned.
				if (Files.isSymbolicLink(file.toPath())) {
					// symlink on file; set first-level relative path to scan
					fileElement.setTemplatePath(file.getAbsolutePath());
					fileElement.setIsSymlink();
					continue;
				}
					
				
				if (DVTFileUtils.getInstance().isBinary(file))   // binary files (should not have attributes)
					continue;

				// check file contents for other names
				try (BufferedReader inFileBuf = new BufferedReader(new FileReader(file))) {
					
					// scan all lines in the file
					String line = null;
					while ((line = inFileBuf.readLine()) != null) {
						// match the precompiled patterns
						collectAttributesFromLine(line, fileElement.getTemplatePath(), false);            	
					}						
				}
                
			}
			// it's a directory; parse its contents
			else if (file.isDirectory())   {
				if (Files.isSymbolicLink(file.toPath())) {
					// symlink on folder; override with first-level symlinks
					fileElement.setIsSymlink();
					fileElement.setTemplatePath(file.getAbsolutePath());
					continue;
				}			
				
				// Recursion uses the canonical path, consistent with the stored template paths.
				collectFilesAndAttributesFrom(file.getCanonicalPath());
			}
			
        }
    }
    
    /**
     * Parse the xml profile from projectPath
     * @param projectPath
     * @return the reader holding the loaded profile, or null if the profile config file is missing or unreadable
     */
    private TemplateConfigReaderWriter parseTemplateConfigXML(String projectPath) {
    	try {
    		File confFile = new File(projectPath, XML_CONFIG_FILENAME);
    		if(!confFile.exists() || !confFile.isFile() || !confFile.canRead())
    			return null;
    		
    		// Load the configurations
    		TemplateConfigReaderWriter reader = new TemplateConfigReaderWriter();
    		// Read failures are logged and reported as a null reader.
    		reader.read(confFile);
			
			return reader;
    	}
		catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
		}  
    }
    
	/**
	 * Applies the XML profile data to the collected attributes
	 * @param parameterConfig
	 */
	private void parseConfigsFromXML(List<AttributeElement> parameterConfig) {
		
		for(AttributeElement element : parameterConfig) {
			
			// Retrieve the loaded profile option attribute
    		AttributeElement attribute = fAttributes.get(element.getName().toLowerCase());
    		
    		// Update the value
    		if(attribute != null) {
    			attribute.updateValues(element.getDefaultValue(), element.getDescription());
    		}
		}
	}
    
    /**
     * Parse the template.config file
     * The configuration file is used to specify an attribute's default value and description.
     * Each line contains the attribute's name and, optionally, a default value and a description.
     * The line format is this: ATTRIBUTE_NAME,DEFAULT_VALUE,DESCRIPTION
     * @param path
     */
    private void parseConfigFile(String path) {
    	try {
    		File confFile = new File(path, CONFIG_FILENAME);
    		if(!confFile.exists() || !confFile.isFile() || !confFile.canRead())
    			return;
    		
            try (BufferedReader inFileBuf = new BufferedReader(new FileReader(confFile))) {
            	
            	String line = null;
                while ((line = inFileBuf.readLine()) != null) {
                	
                	// ignore leading and trailing whitespaces
                	line = line.trim();
                	
                	// ignore comments
                	if (line.startsWith(DESCRIPTION_LINE_COMMENT_CHAR))
                		continue;
                	
                	// At most three fields, so the description may contain ',' or ';'.
                	String[] lineData = line.split(DESCRIPTION_LINE_SEPARATOR, 3);
                	
                	// invalid or malformed configuration line
                	if (lineData[0].length() <= 1)
                		continue;
                	
                	// Keys are lowercase, so names are trimmed and lowercased before the lookup.
                	AttributeElement attribute = fAttributes.get(lineData[0].trim().toLowerCase());
                	if(attribute == null)
                		continue;   
                	
                	// A missing default becomes the empty string.
                	String defaultValue = lineData.length > 1 ? lineData[1] : "";
                	if(lineData.length > 2)
                		attribute.updateValues(defaultValue, lineData[2]);
                	else
                		attribute.updateValues(defaultValue, "");
                }
            }

    	}
		catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
		}  
    }
    
    /**
     * Gets the attributes and their values from the configuration file plus XML configuration file.
     * @param templatePath
     * @return the configured attributes, keyed by name
     */
    public Map<String, AttributeElement> getConfigFileAttributes(String templatePath) {
		// Keys of the result come from template.config; XML entries only overwrite names already
		// present.
		File confFile = new File(templatePath, CONFIG_FILENAME);
		File confFileXML = new File(templatePath, XML_CONFIG_FILENAME);
		Map<String, AttributeElement> result = new LinkedHashMap<>();
    	try {
    		if(confFile.exists() && confFile.isFile() && confFile.canRead()) {
    			
    			try (BufferedReader inFileBuf = new BufferedReader(new FileReader(confFile))) {
                	String line = null;
                    while ((line = inFileBuf.readLine()) != null) {
                    	
                    	// ignore leading and trailing whitespaces
                    	line = line.trim();
                    	
                    	// ignore comment
                    	if (line.startsWith(DESCRIPTION_LINE_COMMENT_CHAR))
                    		continue;
                    	String[] lineData = line.split(DESCRIPTION_LINE_SEPARATOR, 3);
                    	// malformed line identifiers
                    	if (lineData[0].length() <= 1)
                    		continue;
                    	
                    	// retrieve the loaded profile option attribute
                    	AttributeElement attribute = fAttributes.get(lineData[0]);
                    	
                    	// if exists add to the configuration list.
                    	if(attribute!= null) {
                    		// Relies on attributes already collected by parseTemplate; on a fresh
                    		// engine the result stays empty.
                    		result.put(lineData[0], attribute);
                    	}
                    }
    			}
    		}
    		
    		if(confFileXML.exists() && confFileXML.isFile() && confFileXML.canRead()) {
    			// Load the configurations
        		TemplateConfigReaderWriter reader = parseTemplateConfigXML(templatePath);
        		if(reader != null) {
        			// The XML file is read a second time into the same reader.
        			reader.read(confFileXML);
        			
            		for(AttributeElement element : reader.getParameterConfig()) {
            			// Check if parameter is allocated in the config list.
            			if(result.containsKey(element.getName())) {
                        	// The XML element replaces the collected attribute, not just its
                        	// values.
                        	result.put(element.getName(), element);
            			}
            		}
        		}
    		}
    		
    		return result;
    	}
		catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
		}  
    	return result;
    }
    
	
	public Map<String, AttributeElement> getAttributes() {
		return fAttributes;
	}	
	
	public String getFirstGeneratedPath() {
		// Throws when parseTemplate has not added the root element.
		return fPaths.get(0).getGeneratedPath();
	}
	
	/**
	 * Set the storing map for attributes
	 */
	public void setAttributes(Map<String, AttributeElement> attributes) {
		this.fAttributes = attributes;
	}
	
	public void setPaths(List<FileElement> paths) {
		this.fPaths = paths;
	}
	
	public void setFilters(List<FilterElement> filters) {
		this.fFilters = filters;
	}
	
	public void setTemplateParentPath() {
		File template = new File(fTemplatePath);
		try {
			// Needs fTemplatePath set and having a parent; the parent path is canonical.
			fTemplateParentPath = template.getParentFile().getCanonicalPath();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
}
