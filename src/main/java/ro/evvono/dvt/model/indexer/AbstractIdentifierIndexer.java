/*
 * Keeps an in-memory index of which files contain which identifier names, and persists it as a
 * deflated Java serialization stream. startFile fixes the current file index; indexToken then
 * records file-level hits and indexToken2 records positions as GreyCodePair values. Both also fill
 * a per-file reverse map that startFile uses to clear a file's old entries. Files get int indexes
 * from their physical path through file2index, kept in two mirrored maps. write serializes three
 * maps in a fixed order, optionally only for one library's files, and read merges such a stream,
 * renumbering incoming file indexes after the existing ones.
 */
package ro.evvono.dvt.model.indexer;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceMode;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.PersistenceModeWrapper;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Subclasses supply the persistence file name, and setProject must be called before write or read
 * because both pass fProject to the persistence location lookup. The indexing and query methods
 * lock on the instance, while setProject, write and read take no lock.
 */
public abstract class AbstractIdentifierIndexer implements IIdentifierIndexerExtension {
    
	/**
	 * Maps an identifier to the indexes of the files it occurs in and is filled by indexToken;
	 * startFile drops an identifier once its set becomes empty.
	 */
	private Map<String, Set<Integer>> fIdentifiersMap = new ConcurrentHashMap<>();
	
    /**
     * Maps an identifier to its exact positions and is filled by indexToken2; each GreyCodePair
     * carries its own file index.
     */
    private Map<String, Set<GreyCodePair>> fIdentifiersMapInGreyCode = new ConcurrentHashMap<>();
    
    /**
     * Maps a file index to the names recorded in it by either indexToken method, so startFile can
     * find which forward entries to clear without scanning every identifier.
     */
    private Map<Integer, Set<String>> fIdentifiersReverseMap = new ConcurrentHashMap<>();

    /**
     * Maps a physical path to its file index; together with fFileIndexToNameMap it forms a two-way
     * mapping that file2index and internalRead update together.
     */
    private Map<String, Integer> fFilenamesMap = new ConcurrentHashMap<>();
    
    /**
     * Reverse of fFilenamesMap; file2index probes it for a free index, and write walks it by
     * index.
     */
    private Map<Integer, String> fFileIndexToNameMap = new ConcurrentHashMap<>();
    
    /** index of currently parsed file, {@code file2index(curentParsedFile, true)}; */
    private int fFileNamePhysical;
    
    private IProject fProject;
    
    public void setProject(IProject project) {
    	fProject = project;
    }

    /**
     * Used both to locate the persisted model file and, after a precompiled save, to log its MD5.
     */
    public abstract String getIndexerFileName();
    
	/**
	 * Must precede indexToken calls for a file, because they record under the index set here. With
	 * clean true, each name listed for this file loses the file from both forward maps, and names
	 * left with no file are removed, so later lookups return null rather than an empty set.
	 */
	public synchronized void startFile(String filename, boolean clean) {
		fFileNamePhysical = file2index(filename, true);
		if (! clean) {
			return;
		}
		Set<String> identifiersOfthisFile = fIdentifiersReverseMap.get(fFileNamePhysical);
		
		if(identifiersOfthisFile == null || identifiersOfthisFile.isEmpty()) {
            return;
        }
		
		for(String id: identifiersOfthisFile) {
		    
		    Set<Integer> filesOfId = fIdentifiersMap.get(id);
		    if(filesOfId != null) {
	            // The int is boxed, so Set.remove(Object) removes this index value rather than a
	            // position.
	            filesOfId.remove(fFileNamePhysical); //remove the file index from filesOfId
	            if(filesOfId.isEmpty()) {
	                fIdentifiersMap.remove(id);
	            }
		    }
		    Set<GreyCodePair> filesOfIdGrey = fIdentifiersMapInGreyCode.get(id);
		    if(filesOfIdGrey != null) {
	            // Pairs are matched by file index alone and not by full equality, so an iterator
	            // is needed to remove every position in this file.
	            Iterator<GreyCodePair> iteratorGreyCodePair = filesOfIdGrey.iterator();
	            while(iteratorGreyCodePair.hasNext()) {
	                GreyCodePair greyCodePair = iteratorGreyCodePair.next();
	                if(greyCodePair.getFileIndex() == fFileNamePhysical) {
	                    iteratorGreyCodePair.remove();
	                }
	            }
	            if(filesOfIdGrey.isEmpty()) {
	                fIdentifiersMapInGreyCode.remove(id);
	            }
		    }

		}
	}
	
	@Override
    public synchronized final Collection<GreyCodePair> getHitsInGreyCode(String name){
	    return fIdentifiersMapInGreyCode.get(name);
	}
	
    /**
     * Static, so the cache is shared by every indexer instance; it is synchronized itself since
     * their locks do not guard it.
     */
    private static final Map<String, String> physicalPathCache = Collections.synchronizedMap(new HashMap<>());
    
    /**
     * Clears only the static path cache shared by all instances; clean() leaves it as it is.
     */
    public static void clearPhysicalPathCache() {
        physicalPathCache.clear();
    }

    /**
     * Returns -1 for an unknown file when create is false. New indexes start at the map size and
     * skip any index already in use, so indexes stay dense only while no file name is ever
     * removed from the maps.
     */
    private final int file2index(String file, boolean create) {
        // The cache is keyed by the name as given, so each distinct spelling calls
        // Utils.physicalPath only once across all instances.
        String physicalFile = physicalPathCache.get(file);
    	if (physicalFile == null) {
        	physicalFile = Utils.physicalPath(file, true);
            physicalPathCache.put(file, physicalFile);
        }
    	if (fFilenamesMap.containsKey(physicalFile)) {
			return fFilenamesMap.get(physicalFile);
		}
		if (! create) {
			return -1;
		}
		// Example: with names at indexes 0, 1 and 3 (size 3), index 3 is already taken, so the new
		// file gets 4.
		int index = fFilenamesMap.size();
		while (fFileIndexToNameMap.containsKey(index)) {
			index++;
		}
        // Only newly registered names are interned, just before they become keys in both maps.
        physicalFile = DVTStringUtil.intern(physicalFile);
		fFilenamesMap.put(physicalFile, index);
		fFileIndexToNameMap.put(index, physicalFile);
		return index;	
    }
    
	/**
	 * Repeated calls with the same name in the same file change nothing, because both the file set
	 * and the reverse entry are sets.
	 */
	public synchronized void indexToken(String name, int line, int offset) {
	    Set<Integer> locations = fIdentifiersMap.get(name);
	    
	    Set<Integer> newLocations = OptimizedUtils.setAdd(locations, fFileNamePhysical);
	    String intern = DVTStringUtil.intern(name);
        // The map is written only when setAdd returns a set other than the one stored, for example
        // when no set existed yet.
        if (newLocations != locations) {
            fIdentifiersMap.put(intern, newLocations);
        }
        
        Set<String> identifiersList = fIdentifiersReverseMap.get(fFileNamePhysical);
        Set<String> newIdentifiersList = OptimizedUtils.setAdd(identifiersList, name);
        if (newIdentifiersList != identifiersList) {
            fIdentifiersReverseMap.put(fFileNamePhysical, newIdentifiersList);
        }
    }
	
	/**
	 * GreyCodePair takes the column before the line, so offset is stored as the column. Identical
	 * file, offset and line collapse into one entry, since the pair's equality covers all three.
	 */
	public synchronized void indexToken2(String name,int line,int offset) {
       
        Set<GreyCodePair> locations =  fIdentifiersMapInGreyCode.get(name);
        
        Set<GreyCodePair> newLocations = OptimizedUtils.setAdd(locations, new GreyCodePair(fFileNamePhysical, offset, line));
        
        if (newLocations != locations) {
            // The key is interned only when a new set is stored; an existing key keeps the String
            // it already has.
            fIdentifiersMapInGreyCode.put(DVTStringUtil.intern(name), newLocations);
        }      
        
        Set<String> identifiersList = fIdentifiersReverseMap.get(fFileNamePhysical);
        Set<String> newIdentifiersList = OptimizedUtils.setAdd(identifiersList, name);
        if (newIdentifiersList != identifiersList) {
            fIdentifiersReverseMap.put(fFileNamePhysical, newIdentifiersList);
        }
	}
	
	@Override
    public void write(PersistenceModeWrapper modeWrapper) throws Exception {
        write(modeWrapper, null);
    }

	@Override
    public void write(PersistenceModeWrapper modeWrapper, IRfSingleLangProject rfProject) throws Exception {
	    String modelLocation = BuildConfigManager.getModelPersistenceLocation(fProject, getIndexerFileName(), false, modeWrapper);
        if (modelLocation == null) {
            return;
        }	        
        
        // A non-null libraryName restricts the output to files reached by that library's
        // invocations; rfProject must then be non-null.
        boolean autoPrecompileMode = (modeWrapper.libraryName != null);
        
        // BEST_SPEED deflation favours write time over output size.
        try (OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(modelLocation));
             OutputStream compressorOutStream = new BufferedOutputStream(new DeflaterOutputStream(fileOutputStream, new Deflater(Deflater.BEST_SPEED)));
             ObjectOutputStream stream = new ObjectOutputStream(compressorOutStream)){      
            
            
            Set<Integer> invocationIndices = new HashSet<>();
            Set<String> invocationEntriesParser = new HashSet<>();
            Set<Integer> indexingFullParserPathsIndices = new HashSet<>();
            
            Map<String, Set<Integer>> currentIdentifierMap = fIdentifiersMap;
            Map<String, Integer> currentNamesMap = fFilenamesMap;
            Map<String, Set<GreyCodePair>> currentIdentifiersGrayCodeMap = fIdentifiersMapInGreyCode;
            
            if (autoPrecompileMode) {
                invocationIndices.addAll(BuildConfigManager
                        .getInvocations(fProject)
                        .stream()
                        .filter(invocation -> invocation.getLibName().equals(modeWrapper.libraryName))
                        .map(Invocation::getIndex)
                        .collect(Collectors.toSet()));
                
                // Keeps the paths whose invocation indexes include any of the library's, converted
                // to strings so they can be compared with the stored physical paths.
                invocationEntriesParser.addAll(rfProject.getRfProjectContent().getInvocationIndicesByPath().entrySet().stream()
                        .filter(pathsInvocationIndices -> pathsInvocationIndices.getValue().stream().anyMatch(in -> invocationIndices.contains(in)))
                        .map(p -> p.getKey().toString())
                        .collect(Collectors.toSet()));
                
                // Checks only indexes 0 to size-1, which covers every file while the indexes are
                // dense.
                for (int i = 0; i < fFileIndexToNameMap.size(); i++) {
                    if (invocationEntriesParser.contains(fFileIndexToNameMap.get(i))) {
                        indexingFullParserPathsIndices.add(i);
                    }
                }
                
                //<------------------Filter matching identifiers.----------------->
                currentIdentifierMap = new HashMap<>();
                // Every identifier is kept even if none of its files survive, and is then written
                // with an empty set; the position filter below drops such identifiers instead.
                for (Entry<String, Set<Integer>> identifier: fIdentifiersMap.entrySet()) {
                    final String idStr = identifier.getKey();
                    Set<Integer> indexedFilesIds = identifier.getValue()
                    .stream()
                    .filter(i -> indexingFullParserPathsIndices.contains(i))
                    .collect(Collectors.toSet());
                    currentIdentifierMap.put(idStr, indexedFilesIds);
                }
                
                //<------------------Get only matches from invocation IDs.------------------------>
                
                currentNamesMap = fFilenamesMap.entrySet()
                        .stream()
                        .filter(fileInfo -> invocationEntriesParser.contains(fileInfo.getKey()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                
                // Keeps only the locations in files of the kept indexes.
                currentIdentifiersGrayCodeMap = new HashMap<>();
                for (Entry<String, Set<GreyCodePair>> identifier: fIdentifiersMapInGreyCode.entrySet()) {
                    Set<GreyCodePair> keptPairs = identifier.getValue()
                            .stream()
                            .filter(pair -> indexingFullParserPathsIndices.contains(pair.getFileIndex()))
                            .collect(Collectors.toSet());
                    if (!keptPairs.isEmpty()) {
                        currentIdentifiersGrayCodeMap.put(identifier.getKey(), keptPairs);
                    }
                }
            }
            
            Map<String, Set<Integer>> idSorted = new HashMap<String, Set<Integer>>();
            
            // TreeSet puts the written file indexes in ascending order.
            for (Entry<String, Set<Integer>> s: currentIdentifierMap.entrySet()) {
                Set<Integer> hset = new TreeSet<Integer>(s.getValue());
                idSorted.put(s.getKey(), hset);
            }
            // Names are written in index order because internalRead counts duplicates in iteration
            // order. In library mode the kept names retain their original indexes, so the written
            // indexes may have gaps.
            List<Entry<String, Integer>> data = new ArrayList<>(currentNamesMap.entrySet());
            data.sort(Map.Entry.comparingByValue());
            Map<String, Integer> namesSorted=new LinkedHashMap<>();
                for (Iterator<Entry<String, Integer>> fileEntrySetIte = data.iterator(); fileEntrySetIte.hasNext();) {
                Entry<String, Integer> fileEntry = fileEntrySetIte.next();
                namesSorted.put(fileEntry.getKey(), fileEntry.getValue());
            }
           
            // This order must match the three reads in internalRead, which casts the second object
            // to LinkedHashMap, the type of namesSorted.
            stream.writeObject(idSorted);
            stream.writeObject(namesSorted);
            stream.writeObject(currentIdentifiersGrayCodeMap);
        }
        
        // Runs after the try block, so the streams are closed and the file is complete when its
        // checksum is logged.
        if (modeWrapper.persistenceMode == PersistenceMode.PRECOMPILED_DB_SAVE) {
            PrecompiledDBUtils.logMD5(fProject, getIndexerFileName(), modeWrapper);
        }
    }
	
	@SuppressWarnings({ "unchecked" })
	@Override
    public void read(PersistenceModeWrapper modeWrapper) throws Exception {
        // Reads with inflation first. If that fails with an IOException carrying the exact message
        // below, the same file is reread without decompression; any other IOException propagates.
        String modelLocation = BuildConfigManager.getModelPersistenceLocation(fProject, getIndexerFileName(), true, modeWrapper);
        if (modelLocation == null) {
            return;
        }
        boolean lz4 = true;
        try {
            internalRead(lz4, modelLocation);
        } catch(IOException e) {
            if("Stream is corrupted".equals(e.getMessage())){
                lz4 = false;
                internalRead(lz4, modelLocation);
            } else {
                throw e;
            }
        } 
	}
	
	/**
	 * Reads the persisted maps and merges them into the current ones, shifting the read file indexes.
	 */
	@SuppressWarnings("unchecked")
    private final void internalRead(boolean lz4enabled, String modelLocation) throws Exception{
        // With lz4enabled false, the buffered file stream is read directly as object data.
        try (InputStream input = new BufferedInputStream(new FileInputStream(modelLocation));
             InputStream compressorInputStream =  lz4enabled ? new BufferedInputStream(new InflaterInputStream(input))
                                                            : input;
             ObjectInputStream stream = new ObjectInputStream(compressorInputStream)){
        
            if(fIdentifiersMap == null) {
                fIdentifiersMap = new HashMap<>();
			}
            if(fIdentifiersReverseMap == null) {
                fIdentifiersReverseMap = new Int2ObjectOpenHashMap<>();
            }
            if(fFilenamesMap == null) {
                fFilenamesMap = new Object2IntOpenHashMap<>();
            }
            if(fIdentifiersMapInGreyCode == null) {
                fIdentifiersMapInGreyCode = new HashMap<>();
            }
            if(fFileIndexToNameMap == null) {
                fFileIndexToNameMap = new Int2ObjectOpenHashMap<>();
            }
            
    
            Map<String, Set<Integer>> readIdentifier = (Map<String, Set<Integer>>)stream.readObject();
            LinkedHashMap<String, Integer> readNames = (LinkedHashMap<String, Integer>)stream.readObject();
            Map<String, Set<GreyCodePair>> identifierMapInGreyCode = (Map<String, Set<GreyCodePair>>) stream.readObject();
            
            // Incoming indexes are placed after the nameSize files already known and shifted down
            // by the duplicates met so far.
            int nameSize = fFilenamesMap.size();
            Set<Integer> numberOfDuplicates = new HashSet<>();
            
            // set when vlog files are being merged
            boolean callFromVlog = false;
            // Names arrive in ascending read index. Example: with nameSize 3 and read names a=0,
            // b=1 (already known) and c=2, a gets 3+0-0=3, b joins the duplicates, and c gets
            // 3+2-1=4.
            for (Entry<String, Integer> readName: readNames.entrySet()) {
                
                if(fFilenamesMap.containsKey(readName.getKey())) {
                     //file already recorded
                     numberOfDuplicates.add(readName.getValue());
                     // detect only vlog duplicates
                     if (readName.getKey().contains("__vlog__")) {
                        callFromVlog = true;
                     }
                } else {
                    
                    int actualIndex = nameSize + readName.getValue() - numberOfDuplicates.size();
                    // A __vlog__ name is registered only if it lands on index 0, which needs
                    // nameSize 0. Otherwise 0 joins the duplicates, and because they form a set,
                    // this raises the shift for later names by one at most, however many such
                    // names occur.
                    if (actualIndex == 0 || ! readName.getKey().contains("__vlog__")) {
                        fFilenamesMap.put(readName.getKey() , actualIndex);
                        fFileIndexToNameMap.put(actualIndex, readName.getKey());
                    } else {
                        // vlog files are kept only at index 0
                        numberOfDuplicates.add(0);
                        callFromVlog = true;
                    }
                }
                
            }
             
            // Sorted so that countBelow can binary-search it; zero stays out because the vlog
            // offset below accounts for it.
            int[] sortedDuplicates = numberOfDuplicates.stream().filter(d -> d != 0)
                    .mapToInt(Integer::intValue).sorted().toArray();
            for (Entry<String, Set<Integer>> readIdentifierEntry: readIdentifier.entrySet()) {
                String identifier = readIdentifierEntry.getKey();
                Set<Integer> fileIndexes = readIdentifierEntry.getValue();
                // Each index shifts down by the non-zero duplicates below it. A vlog merge starts
                // at 1 to account for the vlog entry kept at index 0.
                int numberOfDuplicateForCurrent = (callFromVlog ? 1 : 0);
                
                // putIfAbsent keeps any existing set, so the renumbered indexes are merged into
                // the hits already recorded for this name.
                fIdentifiersMap.putIfAbsent(identifier, new HashSet<Integer>());
                
                for(Integer fileIndex: fileIndexes) {
                    // Identifiers of files that were already known are not merged here; index 0 is
                    // never skipped.
                    if(fileIndex!=0 && numberOfDuplicates.contains(fileIndex)) {
                        continue;
                    }
                    // Example: with nameSize 3, no vlog and duplicates {1}, read index 2 becomes
                    // 3+2-0-1=4, the same index the name mapping gave file c.
                    int fileIndexReal = nameSize + fileIndex - numberOfDuplicateForCurrent
                            - countBelow(sortedDuplicates, fileIndex);
                    fIdentifiersMap.get(identifier).add(fileIndexReal);
                    
                    fIdentifiersReverseMap.putIfAbsent(fileIndexReal, new HashSet<String>());
                    fIdentifiersReverseMap.get(fileIndexReal).add(identifier);
                }   
            }
            
            for (Entry<String, Set<GreyCodePair>> identifierEntry : identifierMapInGreyCode.entrySet()) {
                
                fIdentifiersMapInGreyCode.putIfAbsent(identifierEntry.getKey(), new HashSet<GreyCodePair>());
                int numberOfDuplicateForCurrent = (callFromVlog ? 1 : 0);
                for (GreyCodePair greyCodePair : identifierEntry.getValue()) {
                    if(greyCodePair.getFileIndex()!=0 && numberOfDuplicates.contains(greyCodePair.getFileIndex())) {
                        continue;
                    }
                    int newFileIndex = nameSize + greyCodePair.getFileIndex() - numberOfDuplicateForCurrent
                            - countBelow(sortedDuplicates, greyCodePair.getFileIndex());
                    // The file index is changed before the pair enters the set, because hashCode
                    // and equals include it; changing it afterwards would leave the pair in the
                    // wrong hash bucket.
                    greyCodePair.setFileIndex(newFileIndex);
                    
                    
                    fIdentifiersMapInGreyCode.get(identifierEntry.getKey()).add(greyCodePair);
                }
            }
        }
	}

    /**
     * Counts the elements of an ascending, duplicate-free array that are strictly below value.
     * binarySearch returns a match's position or -(insertion point)-1, so [2,5,9] with 6 gives -3,
     * which becomes 2.
     */
    private static int countBelow(int[] sorted, int value) {
        int pos = Arrays.binarySearch(sorted, value);
        return pos < 0 ? -pos - 1 : pos;
    }

    @Override
    public synchronized boolean hasHits(String filename, Matcher regExp) {
        int hits = file2index(filename, false);
        if (hits < 0) {
            return false;
        }
        for (Iterator<String> keySetIte = fIdentifiersMap.keySet().iterator(); keySetIte.hasNext();) {
            String key = keySetIte.next();
            Set<Integer> fHits = fIdentifiersMap.get(key);
            boolean fileContainsKey=fHits.contains(hits);
            
            if(fileContainsKey) { 
                regExp.reset(key);
                if(regExp.find()) {
                    return true;
                }
            }
            
        }

        return false;
    }

	@Override
	public synchronized boolean hasHits(String filename, String[] keys) {
		int filenameAsInt = file2index(filename, false);
		if (filenameAsInt < 0) {
			return false;
		}
		
		for (String key : keys) {
			Set<Integer> hits = fIdentifiersMap.get(key);
			if (hits == null || hits.isEmpty()) {
				continue;
			}
			boolean hit = hits.contains(filenameAsInt);
			if(hit) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized void clean() {
		fIdentifiersMap.clear();
		fIdentifiersReverseMap.clear();
		fFilenamesMap.clear();
		fIdentifiersMapInGreyCode.clear();
		fFileIndexToNameMap.clear();
	}
	
	/**
	 * Returns null for an index with no name, including every index after clean().
	 */
	public final synchronized String getFile(int fileIndex) {
		return fFileIndexToNameMap.get(fileIndex);
	}
}
