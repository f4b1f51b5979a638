/*
 * Contract for identifier indexers: a file is opened with startFile, names are indexed within it,
 * and the index is then queried by file and name, persisted with write and read, or emptied with
 * clean.
 */
package ro.evvono.dvt.model.indexer;

import java.util.Collection;
import java.util.regex.Matcher;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public interface IIdentifierIndexerExtension {

    void startFile(String filename, boolean clean);

    void index(String name, int line, int offset, int length, boolean probablyDeclaration);

    void index2(String name, int line, int offset, int length, boolean declaration, boolean probablyDeclaration, boolean isStatic, boolean isPublic);

    void write(BuildConfigManagerCommon.PersistenceModeWrapper persistenceMode) throws Exception;

    void write(BuildConfigManagerCommon.PersistenceModeWrapper persistenceMode, IRfSingleLangProject rfProject) throws Exception;

    void read(BuildConfigManagerCommon.PersistenceModeWrapper persistenceMode) throws Exception;

    boolean hasHits(String filename, Matcher matchersBuilder);

    boolean hasHits(String filename, String[] identifiers);

    Collection<GreyCodePair> getHitsInGreyCode(String name);
    
    void clean();

    /**
     * Maps a file index, such as the one in a GreyCodePair, back to its file name.
     */
    String getFile(int lastFileIndex);

}
