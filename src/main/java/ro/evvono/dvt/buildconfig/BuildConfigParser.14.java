package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {

   /**
    * Flags enumeration for the adding/removing operation of an extension.
    */
   private enum ExtensionOperation {
      ADD,
      REMOVE,
      OVERRIDE
   };

   private static final Pattern PLUS_SEPARATOR_PATTERN = Pattern.compile("\\s*+\\+\\s*+");
   private static final Pattern DEFINEALL_SEPARATOR_PATTERN = Pattern.compile("\\s*+-defineall\\s+");
   private static final Pattern MINUS_DEFINE_SEPARATOR_PATTERN = Pattern.compile("\\s*+-define\\s+");

   private ResolvedDirective fResolvedDirective;
   private InvocationState fInvocationState;
   private IProject fProject;
   
   private void getTopFiles(BuildConfigToken token, String filenameString, LanguageSyntax dvtkwset,
       Map<String, String> forcedAttributes) {
      String fullPath = null;
      List<String> fullPaths = new ArrayList<>();
      boolean wildCard = false;
      // Insertion order of this set is the search order: earlier roots take precedence, and
      // duplicate roots are searched only once.
      LinkedHashSet<String> rootPaths = new LinkedHashSet<>();
      // Questa tools also search the invocation's compilation root, but only when it differs from
      // the -f aware root, so the same directory is not searched twice.
      if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat) &&
          // exclude the case when compilation root is passed with -f
          !fInvocationState.fCompilationRoot.equals(getCompilationRootConsideringMinusF())) {
        rootPaths.add(fInvocationState.fCompilationRoot);
      }
      rootPaths.add(getCompilationRootConsideringMinusF());
      if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && getLanguageSyntaxForFilename(filenameString).languageKind == LanguageKind.E) {
        // includes DVT_SN_WHICH
        rootPaths.addAll(
            BuildConfigManager.internalGetSpecmanPath(fProject, new DummyInvocation(fInvocationState), this, 
                SpecmanPathSource.COMPILATION_ROOT, SpecmanPathSource.DVT_SPECMAN_PATH, SpecmanPathSource.SPECMAN_PATH,
                SpecmanPathSource.DVT_SN_WHICH));
      }
      if (fInvocationState.fToolCompat == ToolCompat.SVR) {
        rootPaths.addAll(
            BuildConfigManager.internalGetSpecmanPath(fProject, new DummyInvocation(fInvocationState), this, 
                SpecmanPathSource.COMPILATION_ROOT, SpecmanPathSource.PERSPEC_PATH, SpecmanPathSource.SVR_PATH));
      }
      // A name with no '*' or '?' is resolved as a single path; a name containing either is
      // expanded as a wildcard and every match becomes a top file.
      if (!(filenameString.contains("*") || filenameString.contains("?"))) {
         for (String rootDir : rootPaths) {
            fullPath = getPathFromString(rootDir, filenameString, PathType.FILE, false, true, 0, token);
            if (fullPath != null) {
               // stop after the first rootDir which contains a match
               break;
            }
         }
         fResolvedDirective.addFullPath(filenameString, fullPath);

         // A missing file is reported once; relative names list every searched root, while
         // absolute names only say the file does not exist.
         if (fullPath == null) {
            DVTProblem problem;
            final String rootDirStr = DVTStringUtil.join(rootPaths, NEWLINE);
            if (!org.eclipse.core.runtime.Path.fromOSString(filenameString).isAbsolute()) {
               problem = reportProblem(1,
                   "Unable to locate: " + filenameString + ". The relative path was searched in:\n" + rootDirStr, token);
            } else {
               problem = reportProblem(
                   1, "The specified file does not exist: " + filenameString, token);
            }
            if (problem != null) {
               problem.setAttribute("QUICKFIX_ELEMENT_NAME", filenameString);
               problem.setAttribute("QUICKFIX_KIND", 39);
               problem.setAttribute("LANGUAGE_SYNTAX_INFO", getLanguageSyntaxForFilename(filenameString).id);
               problem.setAttribute("BUILD_CONFIG_ROOT_PATHS", rootDirStr);
            }
         } else {
            fullPaths.add(fullPath);
         }
      } else {
         // selects the first rootDir which contains a match
         for (String rootDir : rootPaths) {
           fullPaths = getWildcardPathsFromString(rootDir, filenameString, PathType.FILE, 0, token, true);
           fResolvedDirective.addFullPath(filenameString, fullPaths);
           if (!fullPaths.isEmpty()) {
             break;
           }
         }
         if (fullPaths.isEmpty()) {
            reportProblem(2, "Wildcard '" + filenameString + "' did not match any path.");
         } else {
           wildCard = true;
         }
      }

      for (String path : fullPaths) {
         IFileInfo fileInfo = fetchFileInfo(path);

         // A directory given as a top file is recorded as a property of kind 0 without language
         // data, and the loop moves on to the next path.
         if (fileInfo.isDirectory()) {
            fInvocationState.fProperties.add(new BuildConfigProperty(0, path).setAttribute("ATTRIBUTE_TOKEN", token));
            continue;
         }

         // An explicit syntax from the caller overrides the mapping by file extension.
         LanguageSyntax kwset = dvtkwset != null ? dvtkwset : getLanguageSyntaxForFilename(path);

         // Files whose syntax is SKIP produce no property at all.
         if (kwset != LanguageSyntax.SKIP) {
            BuildConfigProperty topFileProperty = new BuildConfigProperty(0,
               path).setAttribute("ATTRIBUTE_TOKEN", token).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", kwset)
               .setAttribute("ATTRIBUTE_DVTKWSET", dvtkwset != null ? dvtkwset.id : null);

            if (wildCard) {
               topFileProperty.setAttribute("ATTRIBUTE_WILDCARD_FILE", true);
            }
            if (kwset.languageKind == LanguageKind.E || kwset.languageKind == LanguageKind.SLN
                  || kwset.languageKind == LanguageKind.PSS) {
               fInvocationState.fHasEFiles = true;
            }
            if (fInvocationState.fCuname != null) {
               boolean addCuname = false;
               // Files mapped to the unmapped syntax also get the unit name when the syntax chosen
               // for unmapped files is Verilog.
               if (kwset.languageKind == LanguageKind.VLOG) {
                  addCuname = true;
               } else if (kwset == LanguageSyntax.SYNTAX_FOR_UNMAPPED
                      && fInvocationState.fSyntaxForUnmapped != null
                      && fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG) {
                  addCuname = true;
               }

               if (addCuname) {
                  topFileProperty.setAttribute("ATTRIBUTE_CUNAME_START", fInvocationState.fCuname);
                  // The compilation unit name is attached only to the first Verilog top file that
                  // follows it, then cleared so later files start no new unit.
                  fInvocationState.fCuname = null;
               }
            }

            // Forced attributes are applied last, so they overwrite any attribute of the same name
            // set above.
            if (forcedAttributes != null) {
               for (Map.Entry<String, String> attrEntry : forcedAttributes.entrySet()) {
                  topFileProperty.setAttribute(attrEntry.getKey(), attrEntry.getValue());
               }
            }

            fInvocationState.fProperties.add(topFileProperty);
         }
      }
   }

   /**
    * @param operation
    *           flag indicting the operation to execute on the extension
    * @param extensions
    *           file extensions list to be added/removed from listed language
    * @param extensionsSeparator
    *           separator for the extensions when the string contains more extensions
    * @param languageSyntax
    *           language syntax the extensions are mapped to
    */
   private void updateExtensionKeywordsetMap(ExtensionOperation operation, String extensions,
      String extensionsSeparator, LanguageSyntax languageSyntax) {
      String[] segments = extensions.split(extensionsSeparator);
      if (segments.length == 0) {
         reportProblem(1, "No extension specified.");
         return;
      }

      // OVERRIDE first drops every extension currently mapped to this syntax and then proceeds as
      // ADD, so the listed extensions become the only ones for it.
      if (operation == ExtensionOperation.OVERRIDE) {
         reportProblem(2, "Overwriting extension mapping for: " + languageSyntax.getName());
         // remove extensions mapping with the specified language kind
         for (String ext : new ArrayList<>(fInvocationState.fExtensionSyntax.keySet())) {
            if (fInvocationState.fExtensionSyntax.get(ext) == languageSyntax) {
               fInvocationState.fExtensionSyntax.remove(ext);
            }
         }
         operation = ExtensionOperation.ADD;
      }

      for (String extension : segments) {
         // consecutive separators leave empty extension strings
         if (extension.length() == 0) {
            continue;
         }

         // A missing leading '.' is added for every tool, but only IUS tools report it as an
         // error.
         if (!extension.startsWith(".")) {
            if (IBuildConfigParserConstants.IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
               reportProblem(1, "Unexpected extension '" + extension
                  + "', extensions must be specified with the preceding '.'");
            }
            extension = "." + extension;
         }

         switch (operation) {
            case ADD: {
               // Keys are stored lower case, so ".SV" and ".sv" share one mapping; remapping to a
               // different syntax warns but still replaces the old one.
               LanguageSyntax prevSyntax = fInvocationState.fExtensionSyntax.get(extension.toLowerCase());
               if (prevSyntax != null && prevSyntax != languageSyntax) {
                  reportProblem(2, extension + " was previously mapped to " + prevSyntax.getName());
               }
               fInvocationState.fExtensionSyntax.put(extension.toLowerCase(), languageSyntax);
            }
               break;
            case REMOVE: {
               fInvocationState.fExtensionSyntax.remove(extension.toLowerCase());
            }
               break;
            default:
               break;
         }
      }
   }

   /**
    * The first extension with a mapping wins, longest first: for "a.pkg.sv" the candidates are
    * ".pkg.sv" then ".sv".
    */
   private LanguageSyntax getLanguageSyntaxForFilename(String filename) {
       for (String fileExtension : getFileExtensions(filename)) {
         LanguageSyntax ks = fInvocationState.fExtensionSyntax.get(fileExtension);
         if (ks != null) {
            return ks;
         }
      }
      return LanguageSyntax.SYNTAX_FOR_UNMAPPED;
   }

   private Collection<String> getFileExtensions(String fName) {
      List<String> result = new ArrayList<>();
      IPath path = org.eclipse.core.runtime.Path.fromOSString(fName);
      if (path == null) {
         return result;
      }
      fName = path.lastSegment();
      if (fName == null || fName.isEmpty()) {
        return result;
      }
      // Collects every suffix starting at a dot in the last segment, e.g. "x.tar.gz" gives
      // ".tar.gz" and ".gz"; a leading-dot name like ".f" yields ".f".
      for (int i = -1; (i = fName.indexOf('.', i + 1)) != -1;) {
        result.add(fName.substring(i).toLowerCase());
      }
      return result;
   }

   private void getIncdirsFromString(String relativeToDirectory, DirTok dirtok, int existanceSeverity) {
      String segments[] = null;

      if (dirtok.directive.startsWith("-incdir")) {
         // Skips "-incdir" plus one separator character; later repetitions of "-incdir" in the
         // same directive act as separators.
         segments = dirtok.directive.substring(8).split("\\s+-incdir\\s+");
      } else if (dirtok.directive.startsWith("+incdir+")) {
         // Repeated "+incdir+" markers are folded into '+', so "+incdir+a+incdir+b+c" yields a, b
         // and c.
         segments = dirtok.directive.substring(8).replaceAll("\\+incdir\\+", "+").split("\\+");
      }

      if (segments == null) {
         return;
      }

      for (String segment : segments) {
         segment = segment.trim();
         if (segment.length() == 0) {
            continue;
         }

         if (segment.contains("*") || segment.contains("?")) {

            // Each wildcard match is resolved again as a directory so that existence is checked
            // with the given severity.
            List<String> fullPaths = getWildcardPathsFromString(relativeToDirectory, segment, PathType.DIR, 0, dirtok.token, true);
            
            for (String fullPath : fullPaths) {
               // obtain the fullPath
               fullPath = getPathFromString(relativeToDirectory, fullPath, PathType.DIR, false, true, existanceSeverity, dirtok.token);

               fInvocationState.fProperties.add(new BuildConfigProperty(2, fullPath));
            }

         } else {
            // obtain the fullPath
            String fullPath = getPathFromString(relativeToDirectory, segment, PathType.DIR, false, true,
                  existanceSeverity, dirtok.token);

            fResolvedDirective.addFullPath(segment, fullPath);

            if (fullPath != null) {
               fInvocationState.fProperties.add(new BuildConfigProperty(2, fullPath));
            }
         }
      }
   }

   private void getDefinesFromString(String segment) {
      String segments[] = null;
      boolean undefine = false;
      boolean defineForC = false;
      if (segment.startsWith("-defineall")) {
         // The offsets 11 and 8 skip the directive name plus one separator character; -defineall
         // and +defineall+ also feed the C flag defines.
         segments = DVTStringUtil.split(DEFINEALL_SEPARATOR_PATTERN, segment.substring(11));
         defineForC = true;
      } else if (segment.startsWith("-define")) {
         segments = DVTStringUtil.split(MINUS_DEFINE_SEPARATOR_PATTERN, segment.substring(8));
      } else if (segment.startsWith("+define+")) {
         segments = DVTStringUtil.split(PLUS_SEPARATOR_PATTERN, segment.substring(8).replaceAll("\\+define\\+", "+"));
      } else if (segment.startsWith("+defineall+")) {
         segments = DVTStringUtil.split(PLUS_SEPARATOR_PATTERN, segment.substring(11).replaceAll("\\+defineall\\+", "+"));
         defineForC = true;
      } else if (segment.startsWith("+dvt_undefine+")) {
         // keeps track of +dvt_undefine+<variable_name>
         segments = DVTStringUtil.split(PLUS_SEPARATOR_PATTERN, segment.substring(14));
         undefine = true;
      }

      if (segments == null) {
         return;
      }

      for (String name : segments) {
         name = name.trim();
         if (name.length() == 0) {
            continue;
         }

         int equals = name.indexOf("=");
         // An entry with no '=' or one starting with '=' is a bare name; undefines always use the
         // whole entry as the name, even if it contains '='.
         if (undefine || equals <= 0) {
        	 	name = name.trim();
        	 
        	 if (!MacroNameValidator.isValidMacroName(fProject, name)) {
              	reportProblem(1, "Cannot redefine compiler directive: `" + name);
             } else {
	         // Kind 18 records an undefine and kind 1 a define, both with a null value here.
	         fInvocationState.fProperties.add(new BuildConfigProperty(undefine ? 18 : 1,
	            name, null));
	         if (defineForC) {
	            fInvocationState.fCflags.defines.put(name, null);
	         }
             }
         } else {
        	 String name1 = name.substring(0, equals).trim(); 
        	 
             if (!MacroNameValidator.isValidMacroName(fProject, name1)) {
              	reportProblem(1, "Cannot redefine compiler directive: `" + name1);
             } else {
        	 
	            // Everything after the first '=' is the value, so "A=B=C" defines A as "B=C".
	            String value = name.substring(equals + 1).trim();
	            // replace escaped comment characters with '#'
	            if (value != null && !value.isEmpty()) {
	               value = DVTStringUtil.replaceAll(ESCAPED_COMMENT_PATTERN, value, "#");
	            }
	            fInvocationState.fProperties.add(new BuildConfigProperty(1, name1, value));
	            if (defineForC) {
	               fInvocationState.fCflags.defines.put(name1, value);
	            }
             }
         }
      }
   }

   private void getLibExtsFromString(String segment) {
      String segments[] = null;
      String Split_regex = "\\+";
      // IUS tools accept ',' as well as '+' between extensions, e.g. "+libext+.v,.sv".
      if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
         // !! for ius tools '+libext+' allows for more separators: '+' and ','
         Split_regex = "\\+|,";
      }
      // Skips the 8 characters of "+libext+"; the shorter "-libext" accepted by isLibExt also
      // loses its first following character.
      segments = segment.substring(8).split(Split_regex);

      for (String ext : segments) {
         ext = ext.trim();
         if (ext.length() == 0) {
            continue;
         }

         // The stored extension has no leading '.'; DVT tools accept a bare extension with a
         // warning, other tools reject it.
         if (ext.charAt(0) == '.') {
            // strip the leading '.'
            fInvocationState.fProperties.add(new BuildConfigProperty(3, null, ext.substring(1)));
         } else {
        	 if (DVT_TOOLS.contains(fInvocationState.fToolCompat)) {
        	    // allow extension without preceding '.' for DVT tools, but show a warning
        	    reportProblem(2,
        	       "Unexpected extension '" + ext + "', extensions must be specified with the preceding '.'");
        	 fInvocationState.fProperties.add(new BuildConfigProperty(3, null, ext));
        	 } else {
        	 reportProblem(1,
                  "Unexpected extension '" + ext + "', extensions must be specified with the preceding '.'");
        	 }
         }
      }
   }

   private void getLibraryPath(String segment) {
      // Repeated "+lib_read+" markers split the list; an empty entry is reported and skipped.
      String segments[] = segment.substring("+lib_read+".length()).split("\\+lib_read\\+");

      for (String lib : segments) {
         lib = lib.trim();
         if (lib.length() == 0) {
            reportProblem(1, "+lib_read+ should be followed by the path to the library file.");
            continue;
         } else {
            IFileInfo fileInfo = fetchFileInfo(lib);
            // Paths that do not exist are still added; only an existing directory is rejected.
            if (fileInfo.exists() && fileInfo.isDirectory()) {
               reportProblem(1, "The library path does not point to a file.");
               continue;
            }
         }

         fInvocationState.fProperties.add(new BuildConfigProperty(6, null, lib));
      }
   }

   private boolean getLibDirsFromString(String relativeToDirectory, DirTok dirtok, int existanceSeverity) {
      String[] segments = null;
      if (dirtok.directive.startsWith("-y")) {
         // Skips "-y" plus one whitespace character; the result is true only if at least one
         // directory resolved.
         segments = dirtok.directive.substring(3).split("\\s+-y\\s+");
      }

      if (segments == null) {
         return false;
      }

      boolean atLeastOne = false;
      for (String segment : segments) {
         segment = segment.trim();
         if (segment.length() == 0) {
            continue;
         }

         String fullPath = getPathFromString(relativeToDirectory, segment, PathType.DIR, false, true, existanceSeverity,
            dirtok.token);
         fResolvedDirective.addFullPath(segment, fullPath);

         if (fullPath != null) {
            atLeastOne = true;
            fInvocationState.fProperties.add(new BuildConfigProperty(4,
               fullPath).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) dirtok.token));
         }
      }

      return atLeastOne;
   }

   private boolean getLibFilesFromString(String relativeToDirectory, DirTok dirtok, int existanceSeverity) {
      String segments[] = null;

      if (dirtok.directive.startsWith("-v")) {
         // Skips "-v" plus one whitespace character; the result is true only if at least one file
         // resolved.
         segments = dirtok.directive.substring(3).split("\\s+-v\\s+");
      }

      if (segments == null) {
         return false;
      }

      boolean atLeastOne = false;
      for (String segment : segments) {
         segment = segment.trim();
         if (segment.length() == 0) {
            continue;
         }

         String fullPath = getPathFromString(relativeToDirectory, segment, PathType.FILE, false, true, existanceSeverity,
            dirtok.token);
         fResolvedDirective.addFullPath(segment, fullPath);

         if (fullPath != null) {
            atLeastOne = true;
            fInvocationState.fProperties.add(new BuildConfigProperty(5,
               fullPath).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken) dirtok.token));
         }
      }

      return atLeastOne;
   }

   private void getMinusXvm(String dirName, String evarName1, String evarName2, String evarName3, String evarXvmHome,
      String evarDvtXvmHome, Token token) {
      getMinusXvm(dirName, evarName1, evarName2, evarName3, evarXvmHome, evarDvtXvmHome, token, true);
   }

   private void getMinusXvm(String dirName, String evarName1, String evarName2, String evarName3, String evarXvmHome,
      String evarDvtXvmHome, Token token, boolean checkOncePerInvocation) {
      // Unless told otherwise, each library directive is checked to appear once per invocation.
      if (checkOncePerInvocation) {
         checkOncePerInvocation(dirName);
      }

      // The tool's own home variable is preferred; the DVT distribution variable is only a
      // fallback, with a warning.
      String xvmDir = getenv(evarXvmHome);
      if (xvmDir == null || xvmDir.isEmpty()) {
         reportProblem(2, "$" + evarXvmHome + " environment variable not set, falling back to $"
            + evarDvtXvmHome, token);
         xvmDir = getDistroLibEnvVarValue(evarDvtXvmHome, token);
         if (xvmDir == null || xvmDir.isEmpty()) {
            reportProblem(1,
               "Unable to locate the library, neither $" + evarXvmHome + " nor $" + evarDvtXvmHome
                  + " environment variables are set", token);
            return;
         }
      }
      new XvmProps(token, xvmDir).svTop(evarName2).cTop(evarName3).incdir(evarName1).submit(1);
   }

   private boolean isDefine(String segment) {
      // The whitespace check keeps "-defineall" from matching as "-define"; a bare "-define" with
      // nothing after it would index past the end.
      if (segment.startsWith("-define") && Character.isWhitespace(segment.charAt("-define".length()))) {
         return true;
      }
      if (segment.startsWith("-defineall") && Character.isWhitespace(segment.charAt("-defineall".length()))) {
         return true;
      }
      if (segment.startsWith("+define" + "+")) {
         return true;
      }
      if (segment.startsWith("+defineall" + "+")) {
         return true;
      }
      if (segment.startsWith("+dvt_undefine+")) {
         return true;
      }
      return false;
   }

   private boolean isIncdir(String segment) {
      // "-incdir" must be followed by whitespace; the length guard admits a 7-character "-incdir"
      // whose charAt(7) is out of range.
      if (segment.length() > 6 && segment.startsWith("-incdir") && Character.isWhitespace(segment.charAt(7))
         || segment.startsWith("+incdir+")) {
         return true;
      }
      return false;
   }

   private boolean isLibExt(String segment) {
      if (segment.startsWith("+libext") || IUS_TOOLS.contains(fInvocationState.fToolCompat) && segment.startsWith("-libext")) {
         return true;
      }
      return false;
   }

   private boolean isLibDir(String segment) {
      // Requires whitespace after "-y" so options that merely start with "-y" are not taken as
      // library directories.
      if (segment.length() > 2 && segment.startsWith("-y") && Character.isWhitespace(segment.charAt(2))) {
         return true;
      }
      return false;
   }

}
