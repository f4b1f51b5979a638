package ro.evvono.dvt.buildconfig;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;

/**
 *
 * This class provides functionality for parsing configuration files in project build details format.
 * The result of the parsing process can be retrieved using calls to {@link #getAllParsedProperties()}
 *
 * In case of multiple files, the configuration options contributed by each configuration file
 * are aggregated.
 */
public class BuildConfigParser implements
        IBuildConfigParserConstants,
        DVTUtilsCommon.IEnvironmentProvider,
        IBuildConfigLexerListener {

    private static final Pattern DIRECTIVE_SPLIT_PATTERN = Pattern
            .compile("[ +-]");
    private static final Pattern DIRECTIVE_PATTERN = Pattern
            .compile("[a-zA-Z0-9_]+");

    private static final Pattern PERCENTAGE_PATTERN = Pattern.compile("^([1-9]|[1-9][0-9])$"); //percentage from 1 to 99

    /**
     * Exception used for skipping the current directive
     * (no stack trace is filled in, hence the {@link #fillInStackTrace()} override)
     */
    private static class ContinueParsingException extends RuntimeException {

        //optimisation
        @Override
        public synchronized Throwable fillInStackTrace() {
            // Returning null skips stack capture; the exception only serves as a jump out of the
            // current directive.
            return null;
        }
    }

    private ResolvedDirective fResolvedDirective;

    private BuildConfigFile fPropertyFile;

    private List<Invocation> fInvocations = new ArrayList<Invocation>();
    private InvocationState fInvocationState;

    public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
    private IProject fProject;
    private boolean fBatchMode;
    private boolean fFull;
    private int fAutoconfigNo;

    private int fSimLogConfigNo;

    private Map<String, String> fFileSubstitutes;

    private Map<String, String> fDirectorySubstitutes;

    private void handleIncludedConfigDirectivesWarning(Directive directive, String directiveString) {
        if (fIncludeConfigHandler.isGenerating() && fInvocations != null) {
            //only directives taken from the first invocation and boolean directives are checked
            boolean shouldIgnoreMultipleSpecifications = directive.fFirstInvocationOnly
                    || directive.getDefaultValue() instanceof Boolean;

            if (!shouldIgnoreMultipleSpecifications) {
                return;
            }

            // Allow the directive if it explicitly allows multiple occurences
            MultipleOccurencesStrategy multipleOccurencesStrategy = directive.getMultipleOccurencesStrategy();
            // NONE and TAKE_LAST let a later occurrence replace an earlier one, so no duplicate
            // check is done.
            if (MultipleOccurencesStrategy.NONE == multipleOccurencesStrategy
                    || MultipleOccurencesStrategy.TAKE_LAST == multipleOccurencesStrategy) {
                // No duplication checking, every occurence override the old one
                return;
            }

            // Only completed invocations in fInvocations are searched, so a repeat within the
            // current invocation is not caught by this check.
            for (Invocation invocation : fInvocations) {
                InvocationState state = invocation.getState();
                if (state != null && state.fDVTConfigsProperty.hasAttribute(directive.toString())) {
                    // A duplicate is always skipped, but the warning is reported only under the
                    // ERROR strategy; other strategies skip it silently.
                    if (MultipleOccurencesStrategy.ERROR == multipleOccurencesStrategy) {
                        reportProblem(2, "Ignoring directive " + directiveString
                                + ", was already specified");
                    }
                    //DO NOT WRITE DIRECTIVE TO CONFIG FILE
                    throw new ContinueParsingException();
                }
            }
        }
    }

    private void resolveDirectiveWithPathArgs(Directive directive, BuildConfigToken token,
            BuildConfigProperty dvtConfigs) {
        if (directive == null || token == null || dvtConfigs == null) {
            return;
        }

        String tokenText = token.getText();
        if (tokenText == null) {
            throw new ContinueParsingException();
        }

        String directiveString = directive.toString();

        Set<String> result = new HashSet<String>();

        // Prepopulate the set with the values already set or with the directive's defaults
        if (dvtConfigs.hasAttribute(directiveString)) {
            // The stored attribute and the directive default are both assumed to be Set<String>;
            // any other type makes this cast fail at runtime.
            result.addAll((Set<String>) dvtConfigs.getAttribute(directiveString));
        }else {
            result.addAll((Set<String>) directive.getDefaultValue());
        }

        boolean hasOnlyEmptyArgs = true;
        // The directive name plus one separator character is stripped before splitting, so
        // "+incdir+a+b" becomes "a+b" and yields the arguments "a" and "b".
        String args[] = PLUS_REGEX_PATTERN.split(tokenText.substring(directiveString.length() + 1));
        for (String arg: args) {
            arg = resolvePathArgument(arg,directive, token);
            if (arg == null) {
                // The path could not be resolved
                hasOnlyEmptyArgs=false;
            }else if (arg.isEmpty()) {
                // Sysvar couldn't be resolved, we won't add it to the library
            }else {
                hasOnlyEmptyArgs=false;
                result.add(arg);
            }
        }
        // An empty string from resolvePathArgument counts as empty, but a null (unresolvable path)
        // clears hasOnlyEmptyArgs, so the error is reported only when every argument was blank or
        // an unresolved sysvar.
        if (args.length == 0 || hasOnlyEmptyArgs) {
            reportProblem(1, "The +" + directiveString+"+ directive should be " +
                    "followed by one or more directory paths.");
            //DO NOT WRITE DIRECTIVE TO CONFIG FILE
            throw new ContinueParsingException();
        }
        // The set is written back whole, so values from earlier occurrences, or the defaults on
        // the first occurrence, are kept alongside the new ones.
        dvtConfigs.setAttribute(directiveString, result);
    }

    /**
     * Returns "" for a missing argument or one that expands to nothing, so callers must tell ""
     * (skip) apart from a null path result.
     */
    private String resolvePathArgument(String arg, Directive directive, BuildConfigToken token) {
        //empty arg or null directive
        if (arg == null|| arg.isEmpty() || directive == null) {
            return "";
        }
        if (directive.isCheckSysvars()) {
            arg = replaceSysVars(arg, false, false);
        }
        //arg was maybe completely elaborated from an invalid sysvar
        if (arg == null || arg.isEmpty()) {
            return "";
        }

        if (directive.resolveAsPath()) {
            String initArg = arg;
            arg = getPathFromString(getCompilationRootConsideringMinusF(), arg,
                    directive.getLocationType(), false, true, 1, token);
            // The resolved path is recorded against the raw argument, after sysvar expansion, so
            // the resolved directive can map each written value back to its source text.
            fResolvedDirective.addFullPath(initArg, arg);
        }
        return arg;
    }

    private void extractMemoryMonitorCustomParatemers (String lineText){
        String [] parameters = lineText.split("\\+");
        Integer customStartDelay = null;
        Integer customTimeInGcPerWindowPercent = null;
        Integer customWarningPercentage = null;
        Integer customGcTimeWindowPercentage = null;
        Double  stopOperationPercentage = null;
        boolean ignoreWarning = false;


        for(String parameter : parameters){
            // Only "key=value" pairs and bare flags are recognised; a piece with more than one '='
            // yields three or more elements and is ignored.
            String [] elements = parameter.split("=");
            if(elements.length == 2){
                // PERCENTAGE_PATTERN accepts only whole numbers from 1 to 99, so "0", "100", "05"
                // or a decimal are silently ignored and the corresponding parameter stays null.
                Matcher isPercentage = PERCENTAGE_PATTERN.matcher(elements[1]);
                switch (elements[0]) {
                case "start_delay":
                    // start_delay is not range-checked; a non-numeric value makes parseInt throw
                    // NumberFormatException, which is not caught here.
                    customStartDelay = Integer.parseInt(elements[1]);
                    break;
                case "gc_time":
                    if(isPercentage.find()){
                        customTimeInGcPerWindowPercent = Integer.parseInt(elements[1]);
                    }
                    break;
                case "warning_th":
                    if(isPercentage.find()){
                        customWarningPercentage = Integer.parseInt(elements[1]);
                    }
                    break;
                case "time_window":
                    if(isPercentage.find()){
                        customGcTimeWindowPercentage = Integer.parseInt(elements[1]);
                    }
                    break;
                case "stop_operation_th":
                    if(isPercentage.find()){
                        stopOperationPercentage = Double.parseDouble(elements[1]);
                    }
                    break;
                default:
                    break;
                }
            }else if(elements.length == 1){
                if(("ignore_warning").equals(elements[0])){
                    ignoreWarning = true;
                }
            }
        }

        {
            // Parameters that were absent or rejected are passed as null, and ignoreWarning is
            // passed as false unless the bare flag appeared.
            MemoryMonitor.getInstance().setDebugParameters(customStartDelay, customTimeInGcPerWindowPercent,
                    customWarningPercentage, customGcTimeWindowPercentage, stopOperationPercentage, ignoreWarning);
        }
    }

    /**
     * Sets the dvt mapping for source files
     * which will be correlated with the declared substitute file.
     *
     * @param dvtConfigs
     *            attribute map
     * @param orig
     *            / absolute path of the key
     * @param substitute
     *            / absolute path of the path
     */
    private void putFileSubstitute(BuildConfigProperty dvtConfigs, String orig, String substitute) {
        //normalize the paths to their cross-platform form
        orig = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(orig).toOSString());
        substitute = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(substitute).toOSString());

        IFileInfo origFileInfo = this.fetchFileInfo(orig);
        // Both paths must be existing regular files; otherwise the directive is reported and
        // skipped rather than stored.
        if (origFileInfo.exists() && (!origFileInfo.isDirectory())) {
            IFileInfo substitutefileInfo = this.fetchFileInfo(substitute);
            if (substitutefileInfo.exists() && (!substitutefileInfo.isDirectory())) {
                if (fFileSubstitutes == null) {
                    fFileSubstitutes = new HashMap<String, String>();
                }
                // The attribute is bound to the shared fFileSubstitutes map, so later puts,
                // including those from other invocations, show up in every property that holds it.
                if (dvtConfigs.getAttribute(IBuildConfigParserConstants.Directive.FILE_SUBSTITUTE.toString()) == null) {
                    dvtConfigs.setAttribute(IBuildConfigParserConstants.Directive.FILE_SUBSTITUTE.toString(),
                            (HashMap<String, String>) fFileSubstitutes);
                }

                //canonicalize path to use it as a map key
                String canonicOrig = Utils.canonicPath(orig);
                // A repeated original path is warned about but still overwritten, so the last
                // directive wins.
                if (fFileSubstitutes.get(canonicOrig) != null) {
                    reportProblem(2, "File '" + canonicOrig + "' has already been mapped to: '"
                        + fFileSubstitutes.get(canonicOrig) + "'\n"
                        + "This directive will override the previous one.");
                }

                //canonicalize substitute path as well
                String canonicSubst = Utils.canonicPath(substitute);
                fFileSubstitutes.put(canonicOrig, canonicSubst);
            } else {
                reportProblem(1, "The specified file does not exist: "
                    + substitute);
                //DO NOT WRITE DIRECTIVE TO CONFIG FILE
                throw new ContinueParsingException();
            }
        } else {
            reportProblem(1, "The specified file does not exist: "
                + orig);
            //DO NOT WRITE DIRECTIVE TO CONFIG FILE
            throw new ContinueParsingException();
        }
    }

    //the same as above but for directory
    private void putDirectorySubstitute(BuildConfigProperty dvtConfigs, String orig, String substitute) {
        //normalize the paths to their cross-platform form
        orig = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(orig).toOSString());
        substitute = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(substitute).toOSString());

        IFileInfo origFileInfo = this.fetchFileInfo(orig);
        // Both paths must be existing directories, and the uncanonicalised cross-platform paths
        // are used as keys.
        if (origFileInfo.exists() && (origFileInfo.isDirectory())) {
            IFileInfo substitutefileInfo = this.fetchFileInfo(substitute);
            if (substitutefileInfo.exists() && substitutefileInfo.isDirectory()) {
                if (fDirectorySubstitutes == null) {
                    fDirectorySubstitutes = new HashMap<String, String>();
                }
                if (dvtConfigs.getAttribute(IBuildConfigParserConstants.Directive.DIRECTORY_SUBSTITUTE.toString())
                        == null) {
                    // The same shared map is attached to dvtConfigs, so every property that holds
                    // it sees later entries.
                    dvtConfigs.setAttribute(IBuildConfigParserConstants.Directive.DIRECTORY_SUBSTITUTE.toString(),
                            (HashMap<String, String>) fDirectorySubstitutes);
                }

                if (fDirectorySubstitutes.get(orig) != null) {
                    reportProblem(2, "Directory '" + orig + "' has already been mapped to: '"
                        + fDirectorySubstitutes.get(orig) + "'\n"
                        + "This directive will override the previous one.");
                }

                fDirectorySubstitutes.put(orig, substitute);
            } else {
                reportProblem(1, "The specified directory does not exist: "
                    + substitute);
                //DO NOT WRITE DIRECTIVE TO CONFIG FILE
                throw new ContinueParsingException();
            }
        } else {
            reportProblem(1, "The specified directory does not exist: "
                + orig);
            //DO NOT WRITE DIRECTIVE TO CONFIG FILE
            throw new ContinueParsingException();
        }
    }

    //the same as above but for precompiled src folder; in case of precompiled src
    //we don't require that the path be valid - it's not written on disk yet
    private void putPrecompiledSrcMap(BuildConfigProperty dvtConfigs, String savePath, String loadPath) {
        //normalize the paths to their cross-platform form
        savePath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(savePath).toOSString());
        loadPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(org.eclipse.core.runtime.Path.fromOSString(loadPath).toOSString());

        @SuppressWarnings("unchecked")
        HashMap<String, String> map = (HashMap<String, String>)
        dvtConfigs.getAttribute(IBuildConfigParserConstants.Directive.PRECOMPILED_DB_SRC_MAP.toString());
        // Unlike the substitute maps, this map belongs to the given dvtConfigs and is created on
        // first use, and neither path is checked for existence.
        if (map == null) {
            map = new HashMap<String, String>();
            dvtConfigs.setAttribute(IBuildConfigParserConstants.Directive.PRECOMPILED_DB_SRC_MAP.toString(), map);
        }

        // A repeated save path is warned about and then overwritten by the new load path.
        if (map.get(savePath) != null) {
            reportProblem(2, "Directory '" + savePath + "' has already been mapped to: '"
                + map.get(savePath) + "'\n"
                + "This directive will override the previous one.");
        }

        map.put(savePath, loadPath);
    }

    /**
     *
     * @return the current syntax for each extension
     */
    public Map<String, LanguageSyntax> getExtensionSyntaxMap () {
        // This returns the live map of the current invocation, so it fails if no invocation has
        // started, and changes made through it affect parsing.
        return fInvocationState.fExtensionSyntax;
    }

    private static Map<LanguageKind, Set<String>> getExtensionsMapForAutoconfig
    (LanguageSyntax syntaxForUnmapped, Map<String, LanguageSyntax> extensionSyntax) {

        Map<String, LanguageSyntax> currentSyntaxMap;
        // With SKIP, extensions missing from the file are left out entirely; otherwise the
        // defaults are copied first and the file's entries override them.
        if (syntaxForUnmapped != LanguageSyntax.SKIP) {
            //use .p file values and supplement with default values for unspecified extensions
            currentSyntaxMap = ToolCompat.DVT.getExtensionSyntaxCopy();
            currentSyntaxMap.putAll(extensionSyntax);
        } else {
            //use .p file values ONLY - this means that any unspecified extensions
            //will be skipped by default when generating autoconfig files
            currentSyntaxMap = new HashMap<String, LanguageSyntax>(extensionSyntax);
        }

        //build the new map for autoconfig
        Map<LanguageKind,Set<String>> result = new EnumMap<LanguageKind, Set<String>>(LanguageKind.class);
        for (Map.Entry<String, LanguageSyntax> entry: currentSyntaxMap.entrySet()) {
            String keyExt = entry.getKey();
            LanguageSyntax valSyntax = entry.getValue();

            //skip the extensions whose syntax has no language kind
            if (valSyntax.languageKind == null) {
                continue;
            }
            Set<String> extensions = result.get(valSyntax.languageKind);
            if (extensions == null) {
                extensions = new HashSet<String>();
                result.put(valSyntax.languageKind,extensions);
            }
            extensions.add(keyExt);
        }
        return result;
    }

    private File makeAutoconfigFile () {
        // The counter is bumped before the name is built, so the first file gets the suffix
        // ".auto.1" and each later call gets a new name.
        fAutoconfigNo++;
        if (!fBatchMode) {
            // Outside batch mode the property file path is relative to the project location; in
            // batch mode it is used as a file-system path directly.
            return fProject.getLocation().append(fPropertyFile.getPath()+".auto"+"."+fAutoconfigNo).toFile();
        } else {
            return org.eclipse.core.runtime.Path.fromOSString(fPropertyFile.getPath()+".auto"+"."+fAutoconfigNo).toFile();
        }
    }

    private File makeSimLogConfigFile () {
        // Numbering works as for autoconfig files, giving ".from_simlog.1", ".from_simlog.2" and
        // so on.
        fSimLogConfigNo++;
        if (!fBatchMode) {
            return fProject.getLocation().append(fPropertyFile.getPath()+".from_simlog"+"."+fSimLogConfigNo).toFile();
        } else {
            return org.eclipse.core.runtime.Path.fromOSString(fPropertyFile.getPath()+".from_simlog"+"."+fSimLogConfigNo).toFile();
        }
    }

    private File genSnpsVipFile (String name) {
        File file = null;
        if (!fBatchMode) {
            // The resource is placed next to the property file, under its own name.
            file = fProject.getLocation()
            .append(fPropertyFile.getPath()).removeLastSegments(1)
            .append(name)
            .toFile();
        } else {
            file = org.eclipse.core.runtime.Path.fromOSString(fPropertyFile.getPath()).removeLastSegments(1)
            .append(name).toFile();
        }

        // When the build is not full, the file is not written; its path is still returned and the
        // user is told to rebuild.
        if (!fFull) { //edge case
            reportProblem(2, "Rebuild the project for the directive to take effect");
            return file;
        }

        try {
            // getResource returns null for a missing resource, so openStream would then throw a
            // NullPointerException that this handler does not catch.
            InputStream is = BuildConfigParser.class.getResource(name).openStream();
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // If Files.copy throws, this close is skipped and the stream is not closed.
            is.close();
        } catch (IOException e) {
            reportProblem(1, "An internal error has occured while writing: "
                +file.getAbsolutePath());
            DVTLogger.INSTANCE.logError(e);
        }
        return file;
    }

    /**
     * Check if a directive that is only allowed once per invocation has already
     * been seen. If so, report a problem and skip the directive.
     *
     * Works by matching anything that could be a DVT directive from the full
     * directive text, then maches with previously seen directives.
     *
     * No effort is made to ensure thread safety among the different calls to
     * this method.
     *
     * @param fullDirective the full directive text
     */
    private void checkOncePerInvocation(String fullDirective) throws ContinueParsingException {
        checkOncePerInvocation(fullDirective, 1);
    }
/**
 * Same as above, with the severity of the problem reported when a directive
 * is specified twice per invocation.
 */
    private void checkOncePerInvocation(String fullDirective, int severity) throws ContinueParsingException {
        if (fullDirective == null) {
            return;
        }
        // The text is split on space, '+' and '-', and the first piece made only of letters,
        // digits and underscores becomes the key, e.g. "+dvt_x+1" gives "dvt_x".
        List<String> pieces = Arrays.asList(DVTStringUtil.split(DIRECTIVE_SPLIT_PATTERN, fullDirective));
        String directive = null;
        for (String p : pieces) {
            if (p.length() > 0 && DVTStringUtil.matches(DIRECTIVE_PATTERN, p)) {
                directive = p;
                break;
            }
        }
        if (directive == null) {
            // Text with no usable directive name is only logged and let through, never rejected.
            DVTLogger.INSTANCE.logInfo("Unable to infer a directive from '" + fullDirective + "'");
            return;
        }

        // The first occurrence is recorded and the directive goes ahead; any later one in the same
        // invocation is reported and skipped.
        if (fInvocationState.fOncePerInvocation.contains(directive)) {
            reportProblem(severity, directive + " can only be specified once per invocation. "
                + "This directive will be ignored.");
            throw new ContinueParsingException();
        } else {
            fInvocationState.fOncePerInvocation.add(directive);
        }
    }

    /**
     * Gets the properties of all the invocations, including the current one.
     *
     * @return an aggregated collection of all the properties created through successive calls
     */
    private List<BuildConfigProperty> getAllParsedProperties(){
        List<BuildConfigProperty> allProperties = new ArrayList<BuildConfigProperty>();

        // Completed invocations come first in their own order, followed by the current one, so
        // later entries come from later invocations.
        for (Invocation invocation : fInvocations) {
            allProperties.addAll(invocation.getProperties());
        }

        if(fInvocationState != null){
            allProperties.addAll(fInvocationState.fProperties);
        }

        return allProperties;
    }

}
