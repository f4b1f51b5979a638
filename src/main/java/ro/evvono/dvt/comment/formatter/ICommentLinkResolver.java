package ro.evvono.dvt.comment.formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface ICommentLinkResolver {

    LanguageKind getLanguageKind();

    DVTTooltipContent getCommentFromLink(String elementLink, IProject project);

    void goToDeclarationOfElementFromLink(String elementLink, IProject project);

    IFile getFile(IRfNamedElement element, IProject project);

    IFile getIFileFromElement(IRfNamedElement element);

    List<IRfNamedElement> getPackageCandidates(String packageName, IProject project);

    IRfNamedElement getNamedElementFromPath(String path, IProject project);

    /**
     * Creates a link to a specific type of element in the editor
     *
     * @param element     element to which the link is created
     * @param elementName name given to that element
     * @return link to the element
     */
    String createLinkToElement(IRfNamedElement element, String elementName);

    /**
     * Returns an empty string when there is no element or no link text. A link of exactly two
     * whitespace-separated words is read as target then label, e.g. "foo my label" splits into
     * more than two parts and is kept whole as the target.
     */
    default String linkCreatorJavaDoc(IRfNamedElement element, String linkElementName, ITextEditor editor) {
        if (element == null || linkElementName == null || linkElementName.isEmpty()) {
            return "";
        }
        String label = linkElementName;
        String[] linkWithLabel = DVTStringUtil.split(DVTStringUtil.MULTIPLE_WS, linkElementName);
        if (linkWithLabel.length == 2) {
            label = linkWithLabel[1];
            linkElementName = linkWithLabel[0];
        }// else take the link as it is
        return linkInternalDocumentation(element, linkElementName, label, editor);
    }

    /**
     * Returns an empty string when there is no element or no link text. HTML-escaped anchors
     * matching JAVADOC_LINK_PATTERN become external links; any other text is resolved like a link
     * tag.
     */
    default String seeCreatorJavaDoc(IRfNamedElement element, String linkElementName, ITextEditor editor, boolean toHTML) {
        if (element == null || linkElementName == null || linkElementName.isEmpty()) {
            return "";
        }
        linkElementName = linkElementName.trim();
        Matcher matcher = CommentConstants.JAVADOC_LINK_PATTERN.matcher(linkElementName);
        if (matcher.matches()) {
            // The label is the text between the first escaped '>' and the next escaped '<', and
            // the URL itself is used when that text is empty.
            int firstIndexOfGT = linkElementName.indexOf("&gt;");
            String label = linkElementName.substring(firstIndexOfGT + "&gt;".length(), linkElementName.indexOf("&lt;", firstIndexOfGT));
            String protocol = matcher.group(2);
            String url = matcher.group(1);
            if ((label == null) || label.isEmpty()) {
                label = url;
            }
            if (protocol.isEmpty() || protocol.equals("file://")) {
                return linkExternalFile(element, url, label, toHTML);
            }
            return CommentUtils.getInstance().wrapIntoA(url, label, toHTML);
        } else {
            String label = linkElementName;
            String[] linkWithLabel = DVTStringUtil.split(DVTStringUtil.MULTIPLE_WS, linkElementName);
            if (linkWithLabel.length == 2) {
                label = linkWithLabel[1];
                linkElementName = linkWithLabel[0];
            }// else take the link as it is
            return linkInternalDocumentation(element, linkElementName, label, editor);
        }
    }

    default String linkCreatorNaturalDocs(IRfNamedElement element, String linkElementName, ITextEditor editor) {
        if (element == null || linkElementName == null || linkElementName.isEmpty()) {
            return "";
        }
        String label = linkElementName;
        // NaturalDocs puts the label first and the target second, the reverse of the JavaDoc form.
        String[] linkWithLabel = DVTStringUtil.split(CommentConstants.NATURALDOCS_LINK_PATTERN, linkElementName);
        if (linkWithLabel.length == 2) {
            label = linkWithLabel[0];
            linkElementName = linkWithLabel[1];
        }// else take the link as it is

        // The order matters: web URLs, then file URLs, then e-mail addresses are tried before the
        // project search, and only a failed project search falls back to a plain file path.
        if (linkElementName.contains("http://") || linkElementName.contains("https://")) {
            return CommentUtils.getInstance().wrapIntoA(linkElementName, label, false);
        }
        if (linkElementName.contains("file://")) {
            return linkExternalFile(element, linkElementName, label, false);
        }
        if (DVTStringUtil.matches(CommentConstants.EMAIL_PATTERN, linkElementName)) {
            return CommentUtils.getInstance().wrapIntoMail(linkElementName, label);
        }
        String internalLink = linkInternalDocumentation(element, linkElementName, label, editor);
        if (!internalLink.isEmpty()) {
            return internalLink;
        }
        return linkExternalFile(element, linkElementName, label, false);
    }

    /**
     * Resolves a link to an element of the project, optionally prefixed by
     * "package::", and returns the created link or an empty string if no
     * element is found.
     */
    default String linkInternalDocumentation(IRfNamedElement element, String linkElementName, String label, ITextEditor editor) {
        boolean isAbsolutePath = false;
        String packageName = "";
        String originalLinkElementName = label;
        // package
        int indexOfPackageDelimiter = linkElementName.indexOf("::");
        // A prefix counts as a package only when it is non-empty and has no dot, so "a.b::c" keeps
        // the whole text as the link.
        if (indexOfPackageDelimiter > 0) {
            packageName = linkElementName.substring(0, indexOfPackageDelimiter);
            if (!packageName.isEmpty() && !packageName.contains(".")) {
                linkElementName = linkElementName.substring(indexOfPackageDelimiter + 2);
                isAbsolutePath = true;
            }
        }

        if (CommentUtils.getInstance().containsUnpermittedPatterns(linkElementName)) {
            return "";
        }
        // a backtick marks a macro name
        boolean startsLikeAMacro = linkElementName.contains("`");
        // Only the first character is dropped, on the assumption that the backtick leads; a macro
        // link must resolve to a single path segment.
        if (startsLikeAMacro) {
            linkElementName = linkElementName.substring(1);
        }
        String[] parsedLink = DVTStringUtil.split(CommentConstants.LINK_SPLIT_PATTERN, DVTStringUtil.unescapeXMLString(linkElementName, true));
        if (parsedLink.length == 0 || (startsLikeAMacro && parsedLink.length > 1)) {
            return "";
        }

        parsedLink = CommentUtils.getInstance().cleanArray(parsedLink);

        // Without a project that has a location on disk, nothing can be resolved and the link is
        // empty.
        if (element.getRfProject() == null) {
            return "";
        }
        IProject project = element.getRfProject().getProject();
        if (project == null || project.getLocation() == null) {
            return "";
        }
        Collection<IRfNamedElement> candidates = isAbsolutePath ? getPackageCandidates(packageName, project) : getInitialCandidates(element, editor);

        // When the named package yields no candidates, the package name becomes the first path
        // segment of a relative lookup instead.
        if ((candidates == null || candidates.isEmpty()) && isAbsolutePath) {
            candidates = getInitialCandidates(element, editor);
            parsedLink = (String[]) ArrayUtils.add(parsedLink, 0, packageName);
            isAbsolutePath = false;
        }
        if (candidates == null) {
            candidates = new ArrayList<>();
        }
        // The element itself is always searched in relative mode but never in package mode.
        if (!isAbsolutePath) {
            candidates.add(element);
        } // else - search only in the package candidates

        try {
            // The search is given a deadline 500 ms from now.
            IRfNamedElement foundElement = solveHyperlinkForAllCandidates(element, candidates, parsedLink, System.currentTimeMillis() + 500);
            if (foundElement != null) {
                return createLinkToElement(foundElement, originalLinkElementName);
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        // When lookup fails, a trailing "s" is removed and the lookup retried, once per trailing
        // "s", while keeping the original label.
        if (linkElementName.endsWith("s")) {// in case they put plural
            return linkInternalDocumentation(element, linkElementName.substring(0, linkElementName.length() - 1), originalLinkElementName, editor);
        }
        return "";
    }

    /**
     * Links to a local file given by an absolute path, a path relative to the
     * project or a path relative to one of the documentation resource
     * locations. An optional "#anchor" is kept in the link.
     */
    default String linkExternalFile(IRfNamedElement element, String linkElementName, String label, boolean toHTML) {
        String fileName = linkElementName;
        String anchor = "";
        if (fileName.contains("file://")) {
            fileName = linkElementName.substring("file://".length());
        }

        // The anchor keeps its '#' so it can be appended back after the path is rebuilt.
        if (fileName.contains("#")) {
            anchor = fileName.substring(fileName.indexOf('#'));
            fileName = fileName.substring(0, fileName.indexOf('#'));
        }
        File file = new File(fileName);
        if (file.exists()) {
            // the link already carries its anchor
            return CommentUtils.getInstance().wrapIntoA(linkElementName, label, toHTML);
        }
        // file might be relative to the project path
        if (element.getRfProject() == null) {
            return "";
        }
        IProject project = element.getRfProject().getProject();
        if (project == null || project.getLocation() == null) {
            return "";
        }
        file = new File(project.getLocation().toFile(), fileName);
        if (file.exists()) {
            // Relative paths are tried against the project location first, then against each
            // documentation resource location in set iteration order.
            return CommentUtils.getInstance().wrapIntoA(file.toString() + anchor, label, toHTML);
        }
        // check in documentation resources
        Set<String> paths = BuildConfigManager.getDocumentationResourceLocations(project);
        for (String path : paths) {
            file = new File(path, fileName);
            if (file.exists()) {
                return CommentUtils.getInstance().wrapIntoA(file.toString() + anchor, label, toHTML);
            }
        }
        // file can not be found
        return "";
    }

    Collection<IRfNamedElement> getInitialCandidates(IRfNamedElement element, ITextEditor editor);

    /**
     * @return Should return one of possible elements found for a given
     * parsedLinkTmp or null if it can not be found or the limit has passed
     */
    IRfNamedElement recursiveFindElement(IRfNamedElement element, String[] parsedLinkTmp, int index, long limit) throws Exception;

    /**
     * Searches all candidates for a given path
     *
     * @return Should return one of possible elements or null if it can not be
     * found or timeoutPassed has passed
     */
    IRfNamedElement solveHyperlinkForAllCandidates(IRfNamedElement element, Collection<IRfNamedElement> candidates, String[] parsedLink, long timeoutPassed);
}
