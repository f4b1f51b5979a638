package ro.evvono.dvt.wizards.templates;

/**
 * item which holds the file name and the path to store the generated copy
 */
public class FileElement {

	/**
	 * Absolute template path; canonical, except symlinks, which keep their unresolved absolute
	 * path.
	 */
	private String fTemplatePath;
	/**
	 * Null until the engine computes generated paths; a null here gives a File from a null path
	 * later.
	 */
	private String fGeneratedPath;
	private boolean fIsSymlink;

	public FileElement(String templatePath) {
		this.fTemplatePath = templatePath;
		this.fGeneratedPath = null;
		this.fIsSymlink = false;
	}

	public void setTemplatePath(String templatePath) {
		this.fTemplatePath = templatePath;
	}

	/**
	 * @return file path of the current template
	 */
	public String getTemplatePath() {
		return fTemplatePath;
	}

	public void setGeneratedPath(String generatedPath) {
		this.fGeneratedPath = generatedPath;
	}

	/**
	 * @return (intended) generated path of the template copy
	 */
	public String getGeneratedPath() {
		return fGeneratedPath;
	}
  /**
   * @return if current file is symlink
   */
	public boolean isSymlink() {
	  return fIsSymlink;
	}
	/**
	 * set isSymlink to true. Default is false.
	 */
	public void setIsSymlink() {
    // One-way: a file cannot be unmarked as symlink.
    fIsSymlink = true;
	}
	
	
}
