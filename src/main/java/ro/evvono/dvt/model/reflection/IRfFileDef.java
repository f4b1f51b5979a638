/*
 * Parsed source file view that resolves the scope, named element or breadcrumb element at an
 * offset and virtual offset, and links back to its project and document. Optional lookups default
 * to null, and getIndex defaults to -1.
 */
package ro.evvono.dvt.model.reflection;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;

public interface IRfFileDef extends IRfDefContainer {
	
	ParserPath getParserPath();


	IRfScopeElement getScope(int offset, int virtualOffset);


	Object getAdapter(Class<?> adapter);


	LanguageKind getLanguageKind();
	

	IRfSingleLangProject getRfProject();


	default IRfNamedElement getNamedElement(String name, int offset, int virtualOffset) {
		return null;
	}
	

	default IRfBreadcrumbElement getDefElementForBC(String name, int offset, int virtualOffset) {
		return null;	
	}

	
	default IDocument getDocument() {
		return null;
	}

	
	default int getIndex() {
		return -1;
	}
}
