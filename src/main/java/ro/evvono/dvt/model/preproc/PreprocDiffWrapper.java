/*
 * Bundles a project, a pFilePath and a gFilePath, three documents (pPrevDocument, pDocument,
 * gDocument), the text held in pDocumentContent, a debug flag and a diff algorithm type. Package
 * code and subclasses set these values through chained setters and read them back through the
 * matching getters. No method checks or links the values, so a field that was never set reads as
 * null, or false for the flag.
 */
package ro.evvono.dvt.model.preproc;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

public class PreprocDiffWrapper {
	private IProject project;
	private String pFilePath;
	private String gFilePath;

	private IDocument pPrevDocument;
	private IDocument pDocument;
	private IDocument gDocument;

	/**
	 * This text is stored apart from pDocument, and nothing here keeps the two in sync.
	 */
	private String pDocumentContent;
	private boolean isDebugActive;
	private DiffAlgorithmType diffAlgorithmType;

	/**
	 * Each setter returns this, so calls can chain in any order, e.g. new
	 * PreprocDiffWrapper().project(p).pFilePath(a).isDebugActive(true). A repeated call overwrites
	 * the earlier value.
	 */
	protected PreprocDiffWrapper project(IProject project) {
		this.project = project;
		return this;
	}

	protected PreprocDiffWrapper pFilePath(String pFilePath) {
		this.pFilePath = pFilePath;
		return this;
	}

	protected PreprocDiffWrapper gFilePath(String gFilePath) {
		this.gFilePath = gFilePath;
		return this;
	}

	protected PreprocDiffWrapper isDebugActive(boolean isDebugActive) {
		this.isDebugActive = isDebugActive;
		return this;
	}

	protected PreprocDiffWrapper pPrevDocument(IDocument pPrevDocument) {
		this.pPrevDocument = pPrevDocument;
		return this;
	}

	protected PreprocDiffWrapper pDocument(IDocument pDocument) {
		this.pDocument = pDocument;
		return this;
	}

	protected PreprocDiffWrapper gDocument(IDocument gDocument) {
		this.gDocument = gDocument;
		return this;
	}

	protected PreprocDiffWrapper pDocumentContent(String pDocumentContent) {
		this.pDocumentContent = pDocumentContent;
		return this;
	}
	
	protected PreprocDiffWrapper diffAlgorithmType(DiffAlgorithmType diffAlgorithmType) {
		this.diffAlgorithmType = diffAlgorithmType;
		return this;
	}

	protected IProject getProject() {
		return project;
	}

	protected String getPFilePath() {
		return pFilePath;
	}

	protected String getGFilePath() {
		return gFilePath;
	}

	protected boolean isDebugActive() {
		return isDebugActive;
	}

	protected IDocument getPPrevDocument() {
		return pPrevDocument;
	}

	protected IDocument getPDocument() {
		return pDocument;
	}

	protected IDocument getGDocument() {
		return gDocument;
	}

	protected String getPDocumentContent() {
		return pDocumentContent;
	}
	
	protected DiffAlgorithmType getDiffAlgorithmType() {
		return diffAlgorithmType;
	}
}
