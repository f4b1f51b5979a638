package ro.evvono.dvt.wizards.newfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;

/**
 * Wizard used for creating a new file with custom content.
 */
public class NewFileWithCustomContentWizard extends NewFileWizard {

	/* The string that will be put in the new file */
	private String customContent;

	/*
	 * The pattern to be searched for in content and replaced with a formatted
	 * string.
	 */
	private FormatNewFileContentPatternType patternType;

	/* Path of the new file directory */
	private IPath customDirectoryPath;

	/* Store the type of the operation (e.g. AI) */
	private IOperationType operationType;

	/* Store the default file name */
	private String fileNamePattern;

	public NewFileWithCustomContentWizard(String customContent, IPath customDirectoryPath,
			FormatNewFileContentPatternType patternType, IOperationType operationType,
			String fileNamePattern) {
		// Passing true to the superclass constructor configures the base wizard; its meaning is
		// defined in NewFileWizard.
		super(true);
		this.customContent = customContent;
		this.patternType = patternType;
		this.customDirectoryPath = customDirectoryPath;
		this.operationType = operationType;
		this.fileNamePattern = fileNamePattern;
	}

	/**
	 * Adding the wizard pages based on provided selection.
	 */
	@Override
	public void addPages() {
		setWindowTitle(operationType.getPattern());
		setPage(new NewFileWithCustomContentWizardPage(getSelection(), 
				customDirectoryPath, operationType, fileNamePattern));
		addPage(getPage());
	}

	/**
	 * Returns the custom content as an input stream. NOTE: If the patternType 
	 * has no pattern, it performs no replacement.
	 */
	@Override
	protected InputStream openContentStream() {
		StringBuilder buf = new StringBuilder();

		// Replaces FILE_NAME tokens, written with the quick-assist substitutor prefix and suffix,
		// with the file name without its extension. Any other type keeps the content unchanged.
		switch (patternType) {
		case FILE_NAME:

			Map<String, String> substMap = DVTQuickAssistUtil.makeCommentSubstMap(
					Arrays.asList(new String[] { patternType.getPattern() }),
					Arrays.asList(new String[] { getFileNameWithoutExtension() }));

			// The field itself is overwritten, so the substitution is applied again to the already
			// replaced text if the content stream is opened more than once.
			customContent = StrSubstitutor.replace(customContent, substMap,
					DVTQuickAssistUtil.STR_SUBSTITUTOR_PREFIX,
					DVTQuickAssistUtil.STR_SUBSTITUTOR_SUFFIX);
			break;
		default:
			break;
		}

		// Append the updated content to the buffer
		buf.append(customContent);

		// Return a byte arrays input stream created from the returned string
		return new ByteArrayInputStream(buf.toString().getBytes());
	}

	/**
	 * Returns the project relative path of the new file's directory
	 */
	public IPath getDirectoryProjectRelativePath() {
		// Returns an empty path instead of null when there is no file or parent yet.
		IFile file = getFile();
		if (file == null) {
			return Path.EMPTY;
		}

		IContainer parent = file.getParent();
		if (parent == null) {
			return Path.EMPTY;
		}

		return parent.getProjectRelativePath();
	}
}
