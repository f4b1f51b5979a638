/*
 * Reads a DST waveform file that starts with the bytes "DST\0" by memory-mapping it read-only and
 * filling a DVTVCDModel with scopes, signal wrappers and value changes. parseInitial reads the
 * header, timescale, metadata, time bounds and the scope/variable hierarchy, then records where
 * the data blocks begin; it must run before any read, because it sets mappedBuffer and headerEnd.
 * Signals become visible through addSignal(s)ToModel or setBounds, and addVarModifsToModel gives
 * each newly visible handle a queue. readSignals then walks the value-change blocks and fills
 * those queues through extractVarModifs and the two loadWaveData methods; single-bit toggle runs
 * longer than five changes become clock descriptions instead. Every use of the channel and mapped
 * buffer is synchronized on one lock object per file path, taken from DVTVCDUtils.DST_FILE_LOCKS.
 */
package ro.evvono.dvt.ui.waveviewer;

import com.google.common.collect.EvictingQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.AccessDeniedException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * A DVTVCDParser that gets its hierarchy and values from a DST file instead of parsing VCD text;
 * the VCD path can be replaced by one stored in the DST metadata.
 */
public class FSTReader extends DVTVCDParser {

	private String dstFilePath;
	private long startTime;
	private long endTime;
	/**
	 * Filled in the order variable records appear in the header; extractVarModifs looks up
	 * signalWidths by position-table handle, so that order must match the handle numbering.
	 */
	private List<String> signalNames;
	private List<Integer> signalWidths;

	private FileChannel channel;
	private ByteBuffer mappedBuffer;
	/**
	 * Buffer offset just after the end-of-hierarchy marker, where block reading starts;
	 * lastBlockPosition starts here too.
	 */
	private int headerEnd;
	private DVTVCDModel model;
	private boolean cleaned;
	private boolean needsRefresh;
	private boolean incompleteHierarchy;
	private Map<DVTVCDUtilsCommon.DSTMetadataItem, Object> metadataItems;
	private String dateTimeString = "";
	/**
	 * Offset where a read with visibleWindowShifted resumes; readSignals moves it to the buffer
	 * end after each shifted read.
	 */
	private int lastBlockPosition;
	private boolean isFullyRead;
	/**
	 * End time of the previous value-change block in the current read, used only to log
	 * overlapping blocks; reset to 0 at the end of readSignals.
	 */
	private long lastBlockEnd;
	/**
	 * Byte offset of the end-time field in the header, kept so restoreEndTime can re-read just
	 * that value after remapping.
	 */
	private int endTimePosition;

	/**
	 * Handle-to-queue map for signals whose data has already been requested. Aliased signals are
	 * keyed by their target handle, so one queue serves the whole alias group and is not read
	 * twice.
	 */
	Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> visibleUniqueSignals = new HashMap<>();
	/**
	 * Model ids currently on screen: numeric handle strings, plus "scope.name" ids of net arrays,
	 * which are skipped when queues are built.
	 */
	Set<String> visibleSignals = new HashSet<>();
	
	long mappedBufferPosition = -1;

	/**
	 * Only stores state; the file is opened later by parseInitial.
	 */
	public FSTReader(IProject project, String dstFilePath, String vcdFilePath, String configFilePath,
			DVTVCDModel model) {
		super(project, vcdFilePath, configFilePath, model);
		this.dstFilePath = dstFilePath;

		signalNames = new ArrayList<>();
		signalWidths = new ArrayList<>();
		this.model = model;
	}

	@Override
	public void addSignalToModel(String modelIdToBeAdded) {
		// addVarModifsToModel reads data only for handles missing from visibleUniqueSignals, so
		// adding an already loaded signal costs no file read.
		addVisibleSignal(modelIdToBeAdded);
		addVarModifsToModel();
	}

	@Override
	public void addSignalsToModel(Set<String> modelIdsToBeAdded) {
		for (String signalModelId : modelIdsToBeAdded) {
			addVisibleSignal(signalModelId);
		}
		addVarModifsToModel();
	}

	/**
	 * Null or duplicate ids are ignored. A net array id also adds the ids of all its elements,
	 * because the array wrapper itself has no numeric handle to read.
	 */
	private void addVisibleSignal(String modelIdToBeAdded) {
		if (modelIdToBeAdded == null || visibleSignals.contains(modelIdToBeAdded)) {
			return;
		}
		visibleSignals.add(modelIdToBeAdded);
		DVTVCDSignalWrapper signalWrapper = model.getSignalsByModelId().get(modelIdToBeAdded);
		if (signalWrapper instanceof DVTVCDNetArrayWrapper) {
			visibleSignals.addAll(((DVTVCDNetArrayWrapper) signalWrapper).getAllVarIds());
		}
	}

	@Override
	public void deepClean() {
		// Runs once, guarded by cleaned. Afterwards the collections and the model are null, so
		// methods that use them, such as addVarModifsToModel, need the reader not to be reused.
		if (cleaned) {
			return;
		}

		visibleUniqueSignals.clear();
		visibleUniqueSignals = null;

		visibleSignals.clear();
		visibleSignals = null;

		signalNames.clear();
		signalNames = null;

		signalWidths.clear();
		signalWidths = null;

		model.deepClean();
		model = null;

		if (generationErrors != null) {
			generationErrors.clear();
		}
		generationErrors = null;

		cleaned = true;
	}

	public String getDstFilePath() {
		return dstFilePath;
	}

	public boolean needsRefresh() {
		return needsRefresh;
	}

	public void setRefresh(boolean newValue) {
		needsRefresh = newValue;
	}

	// Reopens the DST file and re-reads the end time from its header,
	// replacing the existing channel and mapped buffer
	public void restoreEndTime() {
		// Locks on the same per-path object as parseInitial and readSignals, so the buffer is
		// never swapped during a block read. Returns early if parseInitial never opened a channel.
		// The whole file is remapped at its current size, so readers see bytes beyond the old
		// mapping, but only endTime is re-read; headerEnd and lastBlockPosition stay as they were.
		Object lock = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(dstFilePath, k -> new Object());
		try {
			synchronized (lock) {
				if (channel == null)
					return;

				channel.close();

				channel = FileChannel.open(Paths.get(dstFilePath), StandardOpenOption.READ);
				long fileSize = channel.size();
				ByteBuffer bb = channel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
				bb.position(endTimePosition);
				endTime = bb.getLong();
				mappedBuffer = bb;
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	/**
	 * Parses the .dst file providing by the user.
	 */
	public void parseInitial() {
		// Any exception, including the IOException thrown on a bad magic value, ends up in the
		// catch below and becomes one generation error; nothing is thrown to the caller.
		try {
			// try to open dst file
			Object lock = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(dstFilePath, k -> new Object());
			synchronized (lock) {
				channel = FileChannel.open(Paths.get(dstFilePath), StandardOpenOption.READ);
				long fileSize = channel.size();
				// The mapping covers the file size at this moment; later growth is seen only after
				// restoreEndTime remaps it.
				ByteBuffer bb = channel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);

				// read header
				byte[] magic = new byte[4];
				bb.get(magic);
				// On a mismatch the channel is closed before throwing, and the catch below records
				// CORRUPTED_DST_FILE.
				if (!new String(magic).equals("DST\0")) {
					channel.close();
					throw new IOException("Not a valid DST file");
				}
				// skip two unused bytes, then read the timescale
				bb.get();
				bb.get();
				// The unit byte is a power-of-ten exponent that getTimeScale turns into a unit;
				// for example 9 becomes "ns", and any unlisted value becomes "unknown".
				byte timeunit = bb.get();
				int timeNumber = bb.getInt();

				// The date/time string sits in a fixed 100-byte field, so the position is reset to
				// the field's end whatever the string's length.
				int positionAfterDateTimeString = bb.position() + 100;
				dateTimeString = DVTVCDUtils.readString(bb);
				bb.position(positionAfterDateTimeString);

				DVTVCDUtilsCommon.TimeScales vcdFileTimescale = DVTVCDUtilsCommon.TimeScales
						.getTimeUnit(this.getTimeScale(timeunit));
				DVTVCDUtilsCommon.TimeNumbers vcdFileTimeNumber = DVTVCDUtilsCommon.TimeNumbers
						.getTimeNumber(timeNumber);
				timeScaleInfo = new TimeScaleInfo(vcdFileTimescale, vcdFileTimeNumber);

				// metadata items
				metadataItems = DVTVCDUtils.readDSTMetadataItems(bb);

				// incomplete hierarchy
				Byte incompleteHierarchyByte = (Byte) metadataItems.getOrDefault(
						DVTVCDUtilsCommon.DSTMetadataItem.IncompleteHierarchy, Byte.valueOf((byte) 0L));
				// The metadata entry defaults to byte 0; only the value 1 marks the hierarchy as
				// incomplete.
				incompleteHierarchy = (incompleteHierarchyByte == 1);

				if (this.incompleteHierarchy) {
					// early exit
					generationErrors.add(WaveViewerGenerationError.VCD_INCOMPLETE_HIERARCHY);
					// The early return leaves mappedBuffer and headerEnd unset, so readSignals
					// cannot be used for such a file; the finally block adds no second error,
					// because generationErrors is no longer empty.
					return;
				}

				// vcd file path if available
				this.vcdFilePath = (String) metadataItems.getOrDefault(DVTVCDUtilsCommon.DSTMetadataItem.VCDFilePath,
						this.vcdFilePath);

				// read start and end time
				startTime = bb.getLong();

				// upper time limit of the diagram
				diagramUpperTimeLimit = bb.getLong();

				// the end time; its position is kept so it can be re-read later
				endTimePosition = bb.position();
				// Read after startTime and diagramUpperTimeLimit; the saved position lets
				// restoreEndTime fetch this field again.
				endTime = bb.getLong();

				// skip two unused header fields
				bb.getLong();
				bb.getLong();

				// parse hierarchy and variables
				ElementPath currentModulePath = ElementPath.EMPTY_PATH;
				String currentScopeModuleType = "";
				String currentScopeModuleName = "";
				byte type;
				// Header records are read until the FST_ST_END_HIERARCHY marker; unknown record
				// types are skipped as a single byte.
				do {
					// Each pass reads one record-type byte. Types with no case consume only that
					// byte, so the next byte is read as a new record type.
					type = bb.get();
					switch (type) {
					// A variable record holds a type byte, an unused string, a varint handle, a
					// varint bit width, the name, the dimension and a signed varint alias handle
					// (-1 for none), followed by one byte skipped at the end of the case.
					case (byte) 0xfc:
						// variable
						byte vartype = bb.get();
						// skip unused string
						DVTVCDUtils.readString(bb);
						int varHandle = DVTVCDUtils.readVarint(bb);
						int bitWidth = DVTVCDUtils.readVarint(bb);
						String varName = DVTVCDUtils.readString(bb);
						String dimension = DVTVCDUtils.readString(bb);
						int aliasHandle = DVTVCDUtils.readSvarint(bb);

						WSignalElementPath signalPath = new WSignalElementPath(varName, dimension, currentModulePath);

						signalNames.add(varName);
						signalWidths.add(bitWidth);

						// The model id is the decimal handle; addVarModifsToModel and
						// extractVarModifs turn it back into an int with Integer.parseInt or
						// Integer.toString.
						String varWrapperModelID = Integer.toString(varHandle);

						DVTVCDSignalWrapper signalWrapper = new DVTVCDSignalWrapper(varWrapperModelID,
								model.getNofVariables() + 1, DVTVCDUtils.mapFSTtoVCDType(vartype),
								Integer.toString(bitWidth), signalPath);

						boolean isReversedDimensionedArray = DVTVCDUtils.isBigEndian(dimension);

						signalWrapper.setBigEndian(isReversedDimensionedArray);

						LinkedHashMap<String, DVTVCDSignalWrapper> modelUsedVars = model.getSignalsByModelId();

						// The alias target is looked up among wrappers already added, so it
						// resolves only if its record came earlier in the header; otherwise
						// setAlias receives null.
						if (aliasHandle != -1) {
							String aliasSignalModelId = Integer.toString(aliasHandle);
							signalWrapper.setAlias(modelUsedVars.get(aliasSignalModelId));
						}

						DVTWaveHierarchicalScopeInfo scope = model.getScopeInfo(currentModulePath);

						// A non-empty dimension without ":" is treated as one element of an array.
						// Its wrapper is grouped under a net array wrapper with id "<scope
						// path>.<name>", while a dimension with ":" leaves the signal as a single
						// vector.
						if (!dimension.isEmpty() && !dimension.contains(":")) {
							String varDimensionInfoAsModelId = new StringBuilder(currentModulePath.toString())
									.append(".").append(varName).toString();

							DVTVCDSignalWrapper netArraySignalWrapper = modelUsedVars.get(varDimensionInfoAsModelId);

							// The net array wrapper is created on the first element of a name in a
							// scope, with width "0", and is reused by every later element.
							if (netArraySignalWrapper == null) {
								netArraySignalWrapper = new DVTVCDNetArrayWrapper(varDimensionInfoAsModelId,
										model.getNofVariables() + 1, "0", signalPath);

								model.addVarWrapperToModel(varDimensionInfoAsModelId, netArraySignalWrapper);
								scope.addSignalWrapper(varName, netArraySignalWrapper);
							}

							netArraySignalWrapper.setBigEndian(isReversedDimensionedArray);

							((DVTVCDNetArrayWrapper) netArraySignalWrapper).addChildSignal(signalWrapper,
									DVTVCDUtils.getIndex(dimension));
							signalWrapper.setChildOfNetArray(true);
						}

						model.addVarWrapperToModel(varWrapperModelID, signalWrapper);

						// The scope key includes the dimension, so the elements of one array get
						// distinct entries under their shared name.
						scope.addSignalWrapper(varName + dimension, signalWrapper);

						// Skips the trailing byte of the variable record.
						bb.get();

						break;
					case DVTVCDUtils.FST_ST_VCD_SCOPE:
						// scope begins
						currentScopeModuleType = DVTVCDUtils.readString(bb);
						currentScopeModuleName = DVTVCDUtils.readString(bb);
						// If the model already has an equivalent path, that path object is used,
						// so repeated scope records with the same name merge into one scope
						// instead of adding a duplicate.
						currentModulePath = ELUtils.appendToPath(currentModulePath, currentScopeModuleName);

						ElementPath existingScope = model.getExistingScopePath(currentModulePath);
						if (existingScope != null) {
							// scope already exists
							currentModulePath = existingScope;
						} else {
							// non-existing scope
							model.addScopeInfo(currentModulePath, currentScopeModuleType);
						}
						break;

					case DVTVCDUtils.FST_ST_VCD_UPSCOPE:
						// scope ends
						currentModulePath = ELUtils.upperPathOf(currentModulePath);
						break;

					}
				} while (type != DVTVCDUtils.FST_ST_END_HIERARCHY);

				model.computeOrderedScopeInfos();

				// The buffer is kept only after the full hierarchy has been parsed; its position
				// now marks the first data block.
				mappedBuffer = bb;
				headerEnd = bb.position();
				lastBlockPosition = headerEnd;
			}
		} catch (Exception e) {
			// generationErrors is null after deepClean; the failure is then dropped without
			// logging.
			if (generationErrors == null) {
				return;
			}

			if (e instanceof AccessDeniedException) {
				generationErrors.add(WaveViewerGenerationError.DST_FILE_MISSING_READ_PERMISSION);
			} else if (e instanceof NoSuchFileException) {
				generationErrors.add(WaveViewerGenerationError.DST_FILE_NOT_FOUND);
			} else {
				generationErrors.add(WaveViewerGenerationError.CORRUPTED_DST_FILE);
			}

			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Runs after the early incomplete-hierarchy return as well; it reports an empty file
			// only when no other error was recorded.
			if (model != null && model.getNofVariables() == 0 && generationErrors != null
					&& generationErrors.isEmpty()) {
				generationErrors.add(WaveViewerGenerationError.NO_SIGNALS_FOUND_IN_DST_FILE);
			}
		}
	}

	@Override
	public long getFirstTimeFromVcd() {
		return startTime;
	}

	@Override
	public long getLastTimeFromVcd() {
		return endTime;
	}

	/**
	 * Decodes one single-bit signal's changes. position is a 1-based offset into rawData taken
	 * from the position table, and its entry is a varint byte length followed by pairs of (1-based
	 * varint time index, value string). Runs of 0/1 values that alternate at a constant interval
	 * and have more than five changes become a DVTVCDVarClockInfo on the wrapper, not queue
	 * entries.
	 */
	public void loadWaveDataSingleBit(int position, byte[] rawData, List<Long> timeValues,
			DVTVarModifQueue<DVTVCDVarModificationByTime> variableModifications, DVTVCDSignalWrapper varWraper)
			throws IOException {
		ByteArrayInputStream rawDataStream = new ByteArrayInputStream(rawData);
		long skipBytes = position - 1;

		if (rawDataStream.skip(skipBytes) < 0) {
			return;
		}

		int dataLength = DVTVCDUtils.readVarint(rawDataStream);

		// checkedLength rejects a length larger than the bytes left after the skip, or negative,
		// before any allocation.
		byte[] buf = new byte[checkedLength(dataLength, rawDataStream.available())];
		if (rawDataStream.read(buf) < 0) {
			return;
		}

		ByteBuffer data = ByteBuffer.wrap(buf);

		String lastValue = null;
		long lastClockTime = -1;

		long lastTime = 0;

		LinkedList<DVTVCDVarModificationByTime> currentRunOfVarValues = new LinkedList<>();

		while (data.hasRemaining()) {
			// Time indices in the stream are 1-based, while timeValues from extractTimeData is
			// 0-based.
			int index = DVTVCDUtils.readVarint(data) - 1;
			String value = DVTVCDUtils.readString(data);
			boolean patternFinished = false;

			long currentTime = timeValues.get(index);
			// Interval since the previous change; the first change is measured from time 0.
			// Example: changes at 10, 20, 30 give intervals 10, 10, 10.
			long clockInfoTime = currentTime - lastTime;
			DVTVCDVarModificationByTime modifFromByteStream = new DVTVCDVarModificationByTime(
					new TimeChangeWrapper(currentTime, 0), value);

			// if the value is neither 1 nor 0, we commit the current
			// pattern (ending with the previous item) and throw this value
			// inside the valueChanges queue. we also nullify the lastValue
			// so that further values do not attempt to put themselves into
			// patterns that do not exist anymore.
			if (!value.equals("1") && !value.equals("0")) {
				lastValue = null;
				patternFinished = true;
			}

			// pattern finish condition: interval has changed, or value did
			// not toggle
			if (clockInfoTime != lastClockTime || value.equals(lastValue)) {
				// A run continues only while each change has the same interval as the one before
				// and flips the value. Example: 0@10, 1@20, 0@30 continue, but 0@40 breaks the
				// run, because its value repeats.
				patternFinished = true;
			}

			if (patternFinished) {
				// commit pattern
				if (currentRunOfVarValues.size() <= 5) {// at most 5 changes
					// do not optimize it
					for (DVTVCDVarModificationByTime pair : currentRunOfVarValues) {
						variableModifications.addLast(pair);
					}
				} else {
					// deal with this pattern of clock values
					DVTVCDVarModificationByTime firstElement = currentRunOfVarValues.getFirst();
					DVTVCDVarModificationByTime lastElement = currentRunOfVarValues.getLast();

					// First and last changes at the same time: all changes of the run happened at
					// one instant, so only the last queued entry's value is overwritten with the
					// final value.
					if (firstElement.getTime() == lastElement.getTime()) {
						// the pattern has zero length; no point to
						// create a
						// clock, just change its value.

						variableModifications.getLastValue().setValue(lastElement.getValue());
					} else {
						// optimize it by creating a
						// DVTVCDVarClockInfo
						DVTVCDVarClockInfo newClockInfo = new DVTVCDVarClockInfo(lastClockTime, firstElement.getTime(),
								// it must have numeric value
								Integer.parseInt(firstElement.getValue()));
						newClockInfo.setEndTime(lastElement.getTime());
						varWraper.addClock(newClockInfo);
					}
				}

				currentRunOfVarValues.clear();
				// start the next pattern only if the value is 1 or 0,
				// otherwise store it directly
				if (value.equals("1") || value.equals("0")) {
					// start pattern with current value
					currentRunOfVarValues.addLast(modifFromByteStream);
					lastValue = value;
				} else {
					// put this value into the regular variables
					// structure
					variableModifications.addLast(modifFromByteStream);
				}
			} else {
				// continue the pattern with current value
				currentRunOfVarValues.addLast(modifFromByteStream);
				lastValue = value;
			}

			lastClockTime = clockInfoTime;
			lastTime = currentTime;
		}

		// commit the last pattern
		if (currentRunOfVarValues.size() <= 5) {// at most 5 changes
			// do not optimize it
			for (DVTVCDVarModificationByTime pair : currentRunOfVarValues) {
				variableModifications.addLast(pair);
			}
		} else {
			// deal with this pattern of clock values
			DVTVCDVarModificationByTime firstElement = currentRunOfVarValues.getFirst();
			DVTVCDVarModificationByTime lastElement = currentRunOfVarValues.getLast();

			if (firstElement.getTime() == lastElement.getTime()) {
				// the pattern has zero length; no point to create a
				// clock, just change its value. we merge with the
				// previous value, as before commiting any pattern
				variableModifications.getLastValue().setValue(lastElement.getValue());
			} else {
				// optimize it by creating a DVTVCDVarClockInfo
				DVTVCDVarClockInfo newClockInfo = new DVTVCDVarClockInfo(lastClockTime, firstElement.getTime(),
						// it must have numeric value
						Integer.parseInt(firstElement.getValue()));
				newClockInfo.setEndTime(lastElement.getTime());
				varWraper.addClock(newClockInfo);
			}
		}
	}

	/**
	 * Same entry layout as loadWaveDataSingleBit, but for signals wider than one bit: every change
	 * is appended to the queue without any clock detection.
	 */
	private void loadWaveData(int position, byte[] rawData, List<Long> timeValues,
			DVTVarModifQueue<DVTVCDVarModificationByTime> variableModifications) throws IOException {
		ByteArrayInputStream dataStream = new ByteArrayInputStream(rawData);

		long skipBytes = position - 1;
		if (dataStream.skip(skipBytes) < 0) {
			return;
		}

		int dataLength = DVTVCDUtils.readVarint(dataStream);

		byte[] buf = new byte[checkedLength(dataLength, dataStream.available())];
		if (dataStream.read(buf) < 0) {
			return;
		}

		ByteBuffer data = ByteBuffer.wrap(buf);

		while (data.hasRemaining()) {
			int timeIndex = DVTVCDUtils.readVarint(data) - 1;
			String value = DVTVCDUtils.readString(data);

			variableModifications.addLast(new DVTVCDVarModificationByTime(new TimeChangeWrapper(timeValues.get(timeIndex), 0), value));

		}
	}

	/**
	 * Scans every block from the start position to the end of the mapped buffer and appends
	 * changes only for the handles in signalIds to the matching queues in resultBufferMap, which
	 * the caller must have filled for each id. Runs under the per-file lock, since it moves the
	 * shared buffer position.
	 */
	public Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> readSignals(Set<Integer> signalIds,
			Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> resultBufferMap, boolean visibleWindowShifted)
			throws IOException {
		Object lock = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(dstFilePath, k -> new Object());
		synchronized (lock) {
			// start after the header, or after the last block read when the window shifted
			mappedBuffer.position(visibleWindowShifted ? lastBlockPosition : headerEnd);

			// Initial values are added only when reading starts at the first block; a shifted read
			// that resumes later would otherwise add them again.
			boolean firstBlock = !visibleWindowShifted || lastBlockPosition == headerEnd;

			// The largest requested handle lets extractVarModifs stop decoding a position table
			// early.
			int highestSignalId = -1;
			for (int i : signalIds) {
				if (i > highestSignalId) {
					highestSignalId = i;
				}
			}
			// read blocks until the end of the buffer
			while (mappedBuffer.hasRemaining()) {

				byte blockType = mappedBuffer.get();

				// An FST_BL_GEOM block carries an int, a long and a payload length; the payload is
				// skipped, and checkedLength stops a bad length from moving past the buffer end.
				if (blockType == DVTVCDUtils.FST_BL_GEOM) {
					// skipped block: header fields followed by a payload of the given length
					mappedBuffer.getInt();

					mappedBuffer.getLong();

					long nofValues = mappedBuffer.getLong();

					// checkedLength caps the skip at the remaining bytes, so a bad length throws
					// instead of moving past the buffer end.
					int geomBlockPos = mappedBuffer.position() + checkedLength(nofValues, mappedBuffer.remaining());
					mappedBuffer.position(geomBlockPos);
					continue;
				}

				if (blockType == DVTVCDUtils.FST_BL_VCDATA) {
					// value-change block

					mappedBuffer.getLong();

					// _startTime
					long startTime = mappedBuffer.getLong();

					// Blocks are expected in time order; an overlap is only logged, and reading
					// goes on.
					if (startTime < lastBlockEnd) {
						DVTLogger.INSTANCE.logError("[DST PROBLEM] OVERLAPPING BLOCKS!\n");
					}

					// _endTime
					long endTime = mappedBuffer.getLong();

					lastBlockEnd = endTime;

					// skip unused field
					mappedBuffer.getLong();

					// uncompressed bits length
					int initialValuesUncompressedLength = DVTVCDUtils.readVarint(mappedBuffer);
					// compressed bits length
					int initialValuesCompressedLength = DVTVCDUtils.readVarint(mappedBuffer);
					// nof. initial values
					final int nofInitialValues = DVTVCDUtils.readVarint(mappedBuffer);
					// var.init.vals.bitstream
					byte[] initialValuesBitstream = new byte[checkedLength(initialValuesCompressedLength,
							mappedBuffer.remaining())];
					mappedBuffer.get(initialValuesBitstream);
					// Called only to reject a negative uncompressed length; the returned value is
					// not used.
					checkedLength(initialValuesUncompressedLength, Integer.MAX_VALUE);

					String[] iValsDecompressed = null;
					// decompress if compressed
					if (initialValuesCompressedLength != initialValuesUncompressedLength) {
						initialValuesBitstream = DVTVCDUtils.decompress(initialValuesBitstream,
								initialValuesUncompressedLength);
					}

					// parse values
					iValsDecompressed = DVTVCDUtils.readInitialValues(nofInitialValues, initialValuesBitstream);

					// add initial values if first block
					if (firstBlock) {
						for (int i = 0; i < iValsDecompressed.length; i++) {
							if (signalIds.contains(i)) {
								// Initial values are indexed by handle and stamped with this
								// block's start time.
								resultBufferMap.get(i).addLast(new DVTVCDVarModificationByTime(
										new TimeChangeWrapper(startTime, 0), iValsDecompressed[i]));
							}
						}
						firstBlock = false;
					}

					// extract wave-data
					byte[] waveData = DVTVCDUtils.extractWaveData(mappedBuffer);

					// len of position data
					long positionDataLength = mappedBuffer.getLong();
					// position data
					byte[] positionData = new byte[checkedLength(positionDataLength, mappedBuffer.remaining())];
					mappedBuffer.get(positionData);

					// Consumes the time table that follows the position data in the buffer, so it
					// must run after the position bytes are read.
					List<Long> timeData = extractTimeData(startTime);

					// extract varModifs
					extractVarModifs(signalIds, highestSignalId, resultBufferMap, waveData, timeData, positionData);
				}
			}

			// The loop has reached the buffer end, so a later shifted read reads only bytes beyond
			// this point, for example after restoreEndTime remaps a grown file.
			if (visibleWindowShifted) {
				lastBlockPosition = mappedBuffer.position();
			}

			// reset the overlap check for the next read
			lastBlockEnd = 0;

			return resultBufferMap;
		}

	}

	/**
	 * Decodes the block's position table, one signed varint per step, and sends each requested
	 * handle's data to loadWaveData or loadWaveDataSingleBit by its width. Odd values below zero
	 * refer to the data of an earlier handle; the value 1 repeats the previous reference; other
	 * odd values add value>>1 to the running offset; even values skip a run of unchanged handles.
	 */
	private void extractVarModifs(Set<Integer> signalIds, int highestSignalId,
			Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> resultBufferMap, byte[] waveData,
			List<Long> timeData, byte[] positionData) throws IOException {

		ByteArrayInputStream positionDataStream = new ByteArrayInputStream(positionData);

		Map<Integer, Integer> positionMap = new HashMap<>();

		int curpos = 0;
		int prevHandle = 0;
		int handle = -1;

		while (positionDataStream.available() > 0) {
			handle++;
			int value = DVTVCDUtils.readSvarint(positionDataStream);
			if ((value & 1) != 0) {
				if (value < 0) {
					// reference to the data of another signal
					int idx2 = -(value >> 1) - 1;
					if (signalIds.contains(handle)) {
						value = positionMap.get(idx2);
						if (signalWidths.get(handle) > 1) {
							loadWaveData(value, waveData, timeData, resultBufferMap.get(handle));
						} else {
							loadWaveDataSingleBit(value, waveData, timeData, resultBufferMap.get(handle), 
									model.getSignalsByModelId().get(Integer.toString(handle)));
						}
					}
					// prevHandle starts at 0; a later value of 1 points back to this referenced
					// handle.
					prevHandle = idx2;

				} else if (value == 1) {
					// same reference as the previous one
					int idx2 = prevHandle;
					if (signalIds.contains(handle)) {
						value = positionMap.get(idx2);
						if (signalWidths.get(handle) > 1) {
							loadWaveData(value, waveData, timeData, resultBufferMap.get(handle));
						} else {
							loadWaveDataSingleBit(value, waveData, timeData, resultBufferMap.get(handle), 
									model.getSignalsByModelId().get(Integer.toString(handle)));
						}
					}

				} else {

					// position offset
					curpos += (value >> 1);

					positionMap.put(handle, curpos);

					// signalWidths is null after deepClean; decoding stops without touching the
					// queues.
					if (signalWidths == null) {
						return;
					}

					if (signalIds.contains(handle)) {
						if (signalWidths.get(handle) > 1) {
							loadWaveData(curpos, waveData, timeData, resultBufferMap.get(handle));
						} else {
							loadWaveDataSingleBit(curpos, waveData, timeData, resultBufferMap.get(handle), 
									model.getSignalsByModelId().get(Integer.toString(handle)));
						}
					}
				}

			} else {
				// run of signals without changes
				int nbits = (value >> 1);

				handle += nbits - 1;

				// Handles only grow, so once past the highest requested id nothing further in this
				// table is needed.
				if (highestSignalId < handle) {
					break;
				}
			}
		}
	}

	@Override
	protected void clearLowerUnusedTimeChanges(Set<String> trackedUniqueVarId,
			Map.Entry<String, DVTVCDSignalWrapper> subsetVar,
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> timeModifsFromApi10) {
	}

	/**
	 * Reads the time table: uncompressed length, compressed length and entry count as longs, then
	 * the bitstream, which is decompressed when the two lengths differ. Each entry is a varint
	 * delta added to the block start time. Example: start 100, deltas 0, 5, 5 give 100, 105, 110.
	 */
	private List<Long> extractTimeData(long startTime) throws IOException {
		// TIME TABLE
		// uncompressed table length
		long timeTableUncompressedLength = mappedBuffer.getLong();
		// compressed table length
		long timeTableCompressedLength = mappedBuffer.getLong();
		// nof. entries
		long nofEntries = mappedBuffer.getLong();
		// time-table.bitstream (compressed)
		byte[] timeDataBitstream = new byte[checkedLength(timeTableCompressedLength, mappedBuffer.remaining())];
		mappedBuffer.get(timeDataBitstream);
		checkedLength(timeTableUncompressedLength, Integer.MAX_VALUE);

		byte[] timeData = null;
		if (timeTableCompressedLength != timeTableUncompressedLength) {
			// decompress
			timeData = DVTVCDUtils.decompress(timeDataBitstream, (int) timeTableUncompressedLength);
		} else {
			timeData = timeDataBitstream;
		}

		// extract times; every entry takes at least one byte
		checkedLength(nofEntries, timeData.length);
		List<Long> idZeroteTimeData = new ArrayList<Long>();
		ByteArrayInputStream timeDataStream = new ByteArrayInputStream(timeData);
		long currentTime = startTime;
		for (int i = 0; i < nofEntries; i++) {
			long timeDelta = DVTVCDUtils.readVarint(timeDataStream);
			currentTime += timeDelta;
			idZeroteTimeData.add(currentTime);
		}
		return idZeroteTimeData;
	}

	/**
	 * Checks a length read from the file before it is used to allocate or move within the data.
	 * The int cast cannot truncate, because length is at most available, which is an int.
	 */
	private static int checkedLength(long length, int available) throws IOException {
		if (length < 0 || length > available) {
			throw new IOException("Invalid length in DST file: " + length);
		}
		return (int) length;
	}

	public List<String> getSignalNames() {
		return signalNames;
	}

	/**
	 * The byte is the power-of-ten exponent of the time unit: 0 is seconds, and each step of 3 is
	 * one SI prefix smaller.
	 */
	public String getTimeScale(byte scaleByte) {
		switch (scaleByte) {
		case 0:
			return "s";
		case 3:
			return "ms";
		case 6:
			return "us";
		case 9:
			return "ns";
		case 12:
			return "ps";
		case 15:
			return "fs";
		default:
			return "unknown";
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	@Override
	public void updateModel() {
	}

	/**
	 * Returns an empty list when the model is gone and null for tree rows that are not signals;
	 * callers skip both. A net array returns its element ids plus its own id.
	 */
	private List<String> getSignalIdFromTreePath(TreePath path) {
		if (model == null) {
			return Collections.emptyList();
		}

		List<String> listIds = new LinkedList<>();
		Object pathElement = path.getElement();
		if (!(pathElement instanceof WSignalsTableSignal)) {
			return null;
		}
		String signalId = ((WSignalsTableSignal) pathElement).getVcdId();
		DVTVCDSignalWrapper signal = model.getSignalsByModelId().get(signalId);

		if (signal instanceof DVTVCDNetArrayWrapper) {
			listIds.addAll(((DVTVCDNetArrayWrapper) signal).getAllVarIds());
			listIds.add(signalId);
		} else {
			listIds.add(signalId);
		}
		return listIds;
	}

	/**
	 * Builds the new visible window: up to 10000 ids before the first visible row, every id from
	 * the first to the last visible row, and up to 10000 further signal rows, not ids. It then
	 * drops queues outside the window and loads those newly inside it.
	 */
	public void setBounds(String firstVisibleSignal, String lastVisibleSignal, List<TreePath> allTreeSignalsNuts) {

		if (firstVisibleSignal == null || lastVisibleSignal == null) {
			return;
		}

		// The evicting queue keeps only the most recent 10000 ids seen before the first visible
		// row.
		EvictingQueue<String> previousSignals = EvictingQueue.create(10000);

		Set<String> newVisibleSignals = new HashSet<>();
		newVisibleSignals.add(firstVisibleSignal);
		newVisibleSignals.add(lastVisibleSignal);
		Iterator<TreePath> it = allTreeSignalsNuts.iterator();
		// A labelled block lets break leave the scan once the first visible row is found; the
		// shared iterator keeps its place for the next phase.
		run: {
			// 1. accumulate until we encounter firstVisibleSignal
			while (it.hasNext()) {
				TreePath path = it.next();
				List<String> pathIds = getSignalIdFromTreePath(path);

				if (pathIds == null || pathIds.isEmpty()) {
					continue;
				}

				if (pathIds.contains(firstVisibleSignal)) {
					newVisibleSignals.addAll(pathIds);
					break run;
				}

				previousSignals.addAll(pathIds);
			}
		}
		// Continues from the row after the first visible one. If the first visible signal was
		// never found, the iterator is already exhausted, and only the queued earlier ids are
		// added.
		run: {
			// 2. accumulate until we encounter lastVisibleSignal
			while (it.hasNext()) {
				TreePath path = it.next();
				List<String> pathIds = getSignalIdFromTreePath(path);

				if (pathIds == null || pathIds.isEmpty()) {
					continue;
				}

				if (pathIds.contains(lastVisibleSignal)) {
					newVisibleSignals.addAll(pathIds);
					break run;
				}

				newVisibleSignals.addAll(pathIds);
			}
		}

		// add from the queue
		newVisibleSignals.addAll(previousSignals);
		// Counts signal rows, not ids, so a net array row adds all its element ids but uses up
		// only one step.
		int offset = 10000;

		// try to fill until the end with max signals
		while (it.hasNext() && offset > 0) {
			TreePath path = it.next();
			List<String> pathIds = getSignalIdFromTreePath(path);
			if (pathIds != null && !pathIds.isEmpty()) {
				newVisibleSignals.addAll(pathIds);
				offset--;
			}
		}

		cleanVarModifsFromModel(newVisibleSignals);
		addVarModifsToModel();

	}

	public void cleanVisibleSignals() {
		if (visibleUniqueSignals == null) {
			return;
		}
		visibleUniqueSignals.clear();
	}

	/**
	 * Each previously visible id outside signalsWindow has its FST queue cleared and its handle
	 * removed from visibleUniqueSignals; an alias target is cleared as well. Ids must exist in the
	 * model. Non-numeric ids are cleared but have no handle entry to remove. The caller's set
	 * becomes visibleSignals directly.
	 */
	public void cleanVarModifsFromModel(Set<String> signalsWindow) {
		LinkedHashMap<String, DVTVCDSignalWrapper> modelUsedVars = model.getSignalsByModelId();
		if (visibleSignals != null) {
			for (String signal : visibleSignals) {
				if (signalsWindow.contains(signal)) {
					continue;
				}

				DVTVCDSignalWrapper varWrapper = modelUsedVars.get(signal);
				varWrapper.clearVarModifsFromFST();
				int signalAsInt = -1;
				try {
					signalAsInt = Integer.parseInt(signal);
				} catch (NumberFormatException e) {
					continue;
				}
				visibleUniqueSignals.remove(signalAsInt);

				String alias = varWrapper.getAliasId();
				if (alias != null) {
					visibleUniqueSignals.remove(Integer.parseInt(alias));
					modelUsedVars.get(alias).clearVarModifsFromFST();
				}
			}
		}
		visibleSignals = signalsWindow;
	}

	/**
	 * Drops the stored changes and clocks of every wrapper in the model, whether visible or not.
	 */
	public void cleanOldModel() {
		LinkedHashMap<String, DVTVCDSignalWrapper> modelUsedVars = model.getSignalsByModelId();
		for (DVTVCDSignalWrapper w : modelUsedVars.values()) {
			w.varModificationByTime = null;
			w.resetClocks();
		}
	}

	public void addVarModifsToModel() {
		addVarModifsToModel(false);
	}

	/**
	 * Builds one queue per unique handle not yet loaded, reads the file once for all of them, and
	 * then marks the wrappers as fully read. With visibleWindowShifted an existing queue is kept,
	 * and new changes are appended to it; otherwise a fresh queue replaces it.
	 */
	public void addVarModifsToModel(boolean visibleWindowShifted) {
		try {
			LinkedHashMap<String, DVTVCDSignalWrapper> modelUsedVars = model.getSignalsByModelId();

			Map<Integer, DVTVarModifQueue<DVTVCDVarModificationByTime>> resultBufferMap = new HashMap<>();
			List<DVTVCDSignalWrapper> varWrappers = new LinkedList<>();
			for (String signalId : visibleSignals) {
				DVTVCDSignalWrapper varWrapper = modelUsedVars.get(signalId);
				String alias = varWrapper.getAliasId();

				Integer singalAsInt = null;
				try {
					singalAsInt = Integer.parseInt(signalId);
				} catch (NumberFormatException e) {
					// not a numeric signal id
					continue;
				}
				// Example: visible {"5","7"}, where 7 aliases 5: whichever comes first puts one
				// queue under key 5 on wrapper 5, and the other id finds key 5 and adds none.
				if (alias == null && singalAsInt != null && !visibleUniqueSignals.containsKey(singalAsInt)) {
					// a regular signal
					DVTVarModifQueue<DVTVCDVarModificationByTime> list = varWrapper.getVarModifsFromFST();
					if (list == null || !visibleWindowShifted) {
						list = new DVTVarModifQueue<>();
					}
					varWrapper.setVarModifsFromFST(list);
					visibleUniqueSignals.put(singalAsInt, list);
					resultBufferMap.put(singalAsInt, list);

					varWrappers.add(varWrapper);
					continue;
				}
				if (alias == null) {
					alias = signalId;
				} else {
					// alias mapping to another signal
					varWrapper = modelUsedVars.get(alias);
				}
				varWrappers.add(varWrapper);
				singalAsInt = Integer.parseInt(alias);

				if (visibleUniqueSignals.containsKey(singalAsInt)) {
					continue;
				}
				DVTVarModifQueue<DVTVCDVarModificationByTime> list = varWrapper.getVarModifsFromFST();
				if (list == null || !visibleWindowShifted) {
					list = new DVTVarModifQueue<>();
				}
				varWrapper.setVarModifsFromFST(list);
				visibleUniqueSignals.put(singalAsInt, list);
				resultBufferMap.put(singalAsInt, list);
			}

			// Everything requested is already loaded, so no file read is needed.
			if (resultBufferMap.isEmpty()) {
				return;
			}

			Set<Integer> uniqueVisibleVarIds = resultBufferMap.keySet();

			readSignals(uniqueVisibleVarIds, resultBufferMap, visibleWindowShifted);

			for (DVTVCDSignalWrapper varWrapper : varWrappers) {
				varWrapper.setFullyRead(true);
				// A value at time zero that is already set is kept; otherwise it is taken from the
				// first queued change, which is the initial value from the first block when one
				// was read.
				if (varWrapper.getValueAtTimeZero() != null && !varWrapper.getValueAtTimeZero().isEmpty()) {
					continue;
				}
				DVTVarModifQueue<DVTVCDVarModificationByTime> varModifsFromFST = varWrapper.getVarModifsFromFST();
				if (varModifsFromFST != null) {
					DVTVCDVarModificationByTime firstValue = varModifsFromFST.getFirstValue();

					if (firstValue != null) {
						varWrapper.setValueAtTimeZero(firstValue.getValue());
					}
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	protected String getDefaultConfigFilePath() {
		// Example: "waves/run.dst" gives "waves/run_default.wcfg".
		return FilenameUtils.removeExtension(dstFilePath) + "_default" + "." + "wcfg";

	}

	public String getDateTimeString() {
		return dateTimeString;
	}

	public boolean hasIncompleteHierarchy() {
		return incompleteHierarchy;
	}

	public void clearVisibleSignals() {
		if (visibleUniqueSignals != null) {
			visibleUniqueSignals.clear();
		}
	}

	public Set<String> getVisibleSignals() {
		return visibleSignals;
	}

	public void setIsFullyRead(boolean isFullyRead) {
		this.isFullyRead = isFullyRead;

	}

	public boolean isFullyRead() {
		return isFullyRead;
	}

	public boolean isCleaned() {
		return cleaned;
	}

}
