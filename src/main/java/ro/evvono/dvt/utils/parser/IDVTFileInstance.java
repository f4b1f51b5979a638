/*
 * Describes a parsed file instance: its comments table, parser path, validity, index and
 * invocation number, and a method that takes a definition element. Its defaults give null for the
 * semantic scope and the including instance, and false for all three precompiled-database checks.
 */
package ro.evvono.dvt.utils.parser;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

public interface IDVTFileInstance {

    public CommentsTable getComments();

    public ParserPath getParserPath();

    public void endDefElement(IRfDefElement defElem);

    default IRfNamedElement getSemanticScope() {
        return null;
    }

    default public boolean isPrecompiledDbFile() {
        return false;
    }

    default public boolean isPrecompiledDbManualFile() {
        return false;
    }

    default public boolean isPrecompiledDbAutoFile() {
        return false;
    }

    public boolean isValid();

    public int getIndex();

    public int getInvocNumber();

    public boolean isInstanceInScope(IRfNamedElement searchScope);

    default public IDVTFileInstance getIncludingInstance() {
        return null;
    }

}
