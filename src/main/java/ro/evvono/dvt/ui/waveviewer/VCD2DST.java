package ro.evvono.dvt.ui.waveviewer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.DSTMetadataItem;

/**
 * A class that converts a VCD file to a DST file (custom optimized format for the viewer)
 */
public class VCD2DST extends Job {

	/** Maps the VCD symbols to their width in bits. */
	private Map<String, Integer> symbolToWidth = new HashMap<>();
	/** Maps each symbol index to its width in bits */
	private List<Integer> widths = new ArrayList<>();
	/** Maps each VCD symbol to its type */
	private Map<String, Byte> symbolToType = new HashMap<>();
	/**
	 * Maps each VCD symbol to its index, according to order in the VCD file
	 */
	private Map<String, Integer> symbolToIndex = new HashMap<>();
	/** Maps each signal index to a range of indexes representing the aliases */
	private Map<Integer, List<Integer>> aliases = new HashMap<>();
	/** The corespondence between a symbol and its name */
	private List<String> signalNames = new ArrayList<>();
	/**
	 * Maps each signal index to its associated waveform stored as a byte array
	 */
	private Map<Integer, ByteArrayOutputStream> waveStreams = new HashMap<>();
	/** A byte array representing the times when signals changed */
	private ByteArrayOutputStream timeStream = new ByteArrayOutputStream();
	/** An array with all the initial values */
	private String[] initialValues;
	/** The time unit couple to the time scale*/
	private String timeUnit;
	/** The time scale */
	private int timeScale;
	/** The time index at the current moment */
	private int timeIndex;
	/** Stores the previous timestamp */
	private long lastTime;
	/** A time difference between changing values */
	private long timeDelta;
	/** The start time of the entire VCD file */
	private long globalStartTime;
	/** The end time of the entire VCD file */
	private long globalEndTime;
	/** The size required in memory if decompressed */
	private long totalMemoryRequired;
	/** The start time of the current block */
	private long blockStartTime;
	/** The total number of changes that occurred in a block */
	private int totalChanges;
	/** Input VCD file */
	private String vcdFile;
	/** The input stream to a VCD file */
	private InputStream vcdInputStream;
	/** The output DST file */
	private String fstFile;
	/** A countdown latch for ensuring thread saveness */
	private CountDownLatch latch = new CountDownLatch(1);
	/** The function to be called after the job completes successfully */
	private Runnable callbackFunction, doneWithHierarchyCallbackFunction, automaticRefreshCallbackFunction;
	/** The last position read in the VCD file */
	private long vcdLastPosition;
	/** The file channel used for reading the DST file */
	private FileChannel vcdChannel;
	/** The mapped byte buffer used for reading the DST file */
	private ByteBuffer vcdMappedBuffer;
	/** The position where the ending time is written to */
	private int endTimeFSTPosition;
	/** The position where the timescale is written to */
	private long timescalePosition;
	/** The upper time limit used for the initial diagram generation */
	private long initialDiagramUpperTimeLimit;
	/** The string representation of the date and time as found in the VCD file */
	private String dateTimeString = "";
	/** The map containing all the metadata items */
	private Map<DSTMetadataItem, Object> metadataItems = new EnumMap<>(DSTMetadataItem.class);
	/** True if the conversion has not finished the hierarchy processing */
	private boolean incompleteHierarchy = true;

	/**
	 * Main constructor
	 * 
	 * @param name
	 *            - the name of the Job
	 * @param vcdFile
	 *            - the input VCD file
	 * @param fstFile
	 *            - the output DST file
	 * @param callbackFunction 
	 */
	public VCD2DST(String name, String vcdFile, String fstFile, Runnable callbackFunction) {
		super(name);
		this.callbackFunction = callbackFunction;
		this.fstFile = fstFile;
		this.vcdFile = vcdFile;
	}

	public VCD2DST(String name, String vcdFile, String fstFile, Runnable callbackFunction, Runnable doneWithHierarchyCallbackFunction) {
		super(name);
		this.callbackFunction = callbackFunction;
		this.doneWithHierarchyCallbackFunction = doneWithHierarchyCallbackFunction;
		this.fstFile = fstFile;
		this.vcdFile = vcdFile;
	}

	/**
	 * Constuctor used for conversion considering the VCD file as an input
	 * stream.
	 * 
	 * @param name
	 *            - the name of the Job
	 * @param vcdInputStream
	 *            - the input VCD as an input streams
	 * @param fstFile
	 *            - the output DST file
	 * @param callbackFunction,
	 * @param automaticRefreshCallbackFunction
	 *            - the callback function for notifying the WaveViewer of the
	 *            new DST data
	 * @param doneWithHierarchyCallbackFunction - gets triggered when the hierarchy conversion ends
	 */
	public VCD2DST(String name, InputStream vcdInputStream, String fstFile, Runnable callbackFunction,
			Runnable automaticRefreshCallbackFunction, Runnable doneWithHierarchyCallbackFunction) {
		super(name);
		this.callbackFunction = callbackFunction;
		this.doneWithHierarchyCallbackFunction = doneWithHierarchyCallbackFunction;
		this.automaticRefreshCallbackFunction = automaticRefreshCallbackFunction;
		this.fstFile = fstFile;
		this.vcdInputStream = vcdInputStream;
	}

	/**
	 * Writes the time scale to the output DST
	 * 
	 * @param outChannel
	 *            - Channel to the output DST
	 * @throws IOException
	 */
	private void writeTimescale(FileChannel outChannel) throws IOException {
		long savedPosition = outChannel.position();
		outChannel.position(timescalePosition);
		// One byte for the unit, four for the scale and 100 for the date fit in 108 bytes; a date
		// of more than 99 bytes in the default charset overflows the 100-byte field in the file.
		ByteBuffer buffer = ByteBuffer.allocate(108);
		buffer.put(DVTVCDUtils.getTimescaleExponent(timeUnit));
		buffer.putInt(timeScale);
		writeString(buffer, dateTimeString);
		buffer.flip();
		outChannel.write(buffer);
		buffer.clear();
		outChannel.position(savedPosition);
	}

	/**
	 * Retrieves the Date & Time String in form of a trimed String
	 * (without new lines and spaces).
	 * 
	 * @param vcdFile
	 * @return - date time string
	 */
	public static String getVCDDateTimeString(String vcdFile) {
		String dateTimeString = "";
		// The buffer is 32 MiB (33554432 chars); reading stops at the first $scope because $date
		// belongs to the header that comes before the hierarchy.
		try (BufferedReader reader = new BufferedReader(new FileReader(vcdFile), 33554432)) {
			String line;
			while ((line = reader.readLine()) != null && !line.contains("$scope")) {
				if (line.startsWith("$date")) {
					dateTimeString = getDateTimeStringNoIncrement(reader, line);
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return dateTimeString;
	}

	private static String getDateTimeStringNoIncrement(BufferedReader reader, String line) throws IOException {
		StringBuilder sb = new StringBuilder("");
		do {
			sb.append(line);
		} while (!line.contains("$end") && (line = reader.readLine()) != null);
		String dateTimeString = sb.toString();
		dateTimeString = DVTVCDUtils.WHITE_SPACE_PATTERN.matcher(dateTimeString).replaceAll("");
		return dateTimeString;
	}

	/**
	 * Retrieves the Date & Time String in form of a trimed String (without
	 * new lines and spaces). This function is different from the public
	 * getVCDDateTimeString because it increments the VCD position
	 * 
	 * @param reader
	 * @return - date time string
	 * @throws IOException
	 */
	private String getDateTimeString(BufferedReader reader, String line) throws IOException {
		StringBuilder sb = new StringBuilder("");
		// The position is first reduced by the current line's length because the caller already
		// counted it and the loop counts it again on its first pass.
		vcdLastPosition -= (line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH);
		do {
			vcdLastPosition += (line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH);
			sb.append(line);
		} while (!line.contains("$end") && (line = reader.readLine()) != null);
		String dateTimeString = sb.toString();
		dateTimeString = DVTVCDUtils.WHITE_SPACE_PATTERN.matcher(dateTimeString).replaceAll("");
		return dateTimeString;
	}

	/**
	 * Parses the VCD hierarchy and enumerates the signals. Writes the
	 * hierarchy block to the DST file
	 * 
	 * @param reader
	 *            - A buffered reader that is used to read the VCD file
	 * @param outChannel
	 *            - Channel to the output DST file
	 * @param monitor
	 *            - The conversion progress monitor
	 * @throws IOException
	 */
	private void parseVCDHeader(BufferedReader reader, FileChannel outChannel, IProgressMonitor monitor)
			throws IOException {
		ByteBuffer varBuffer = ByteBuffer.allocateDirect(33554432);
		String line;
		metadataItems.put(DSTMetadataItem.IncompleteHierarchy, (byte) 1);
		metadataItems.put(DSTMetadataItem.VCDFilePath, vcdFile);
		// Read the VCD file line by line
		StringBuilder timescaleBuilder = null;
		while ((line = reader.readLine()) != null) {
			// Offsets assume a line separator of fixed length, SYSTEM_LINE_SEPARATOR_LENGTH; a
			// file with other line endings, or with multi-byte characters, gives wrong seek
			// positions for refresh.
			vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
			// Trim the line to remove any leading or trailing whitespace
			line = line.trim();
			// Check if we need to write the byte buffers to the output file
			if (varBuffer.remaining() < 100) {
				varBuffer.flip();
				outChannel.write(varBuffer);
				varBuffer.clear();
			}
			// If the line starts with $date, extract the date and time string
			if (line.startsWith("$date")) {
				dateTimeString = getDateTimeString(reader, line);
				// If the line starts with $timescale, extract the timescale and
				// time unit information
			} else if (line.startsWith("$timescale")) {
				timescaleBuilder = new StringBuilder(line);
				// A $timescale spanning several lines is joined with spaces so that
				// TIMESCALE_PATTERN sees value and unit together.
				while (!line.contains("$end") && (line = reader.readLine()) != null) {
					vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
					timescaleBuilder.append(" ").append(line);
				}
				String timescale = timescaleBuilder.toString();
				Matcher matcher = DVTVCDUtils.TIMESCALE_PATTERN.matcher(timescale);
				if (matcher.find()) {
					timeScale = Integer.parseInt(matcher.group(1));
					timeUnit = matcher.group(2);
					writeTimescale(outChannel);
				}
				// If the line starts with $var, add to elements
			} else if (line.startsWith("$var")) {
				// Split the line into an array of strings using whitespace as
				// delimiter
				String[] items = DVTVCDUtils.WHITE_SPACE_PATTERN.split(line);
				addVarDefinition(varBuffer, items);
				// If the line starts with $scope, write a scope start marker
			} else if (line.startsWith("$scope")) {
				// Cancellation returns without the FST_ST_END_HIERARCHY terminator, and convert
				// then writes the header with IncompleteHierarchy still set to 1.
				if (!monitor.isCanceled()) {
					pushScope(varBuffer, line);
				} else {
					return;
				}
				// If the line starts with $upscope, write a scope end marker
			} else if (line.startsWith("$upscope")) {
				// Tags used in the hierarchy stream: FST_ST_VCD_SCOPE scope start,
				// FST_ST_VCD_UPSCOPE scope end, -4 var start, -3 var end,
				// FST_ST_END_HIERARCHY end of hierarchy.
				varBuffer.put(DVTVCDUtils.FST_ST_VCD_UPSCOPE);
				// If the line is "$enddefinitions $end", we're done with the
				// hierarchy
			} else if (line.equals("$enddefinitions $end")) {
				// Only reaching $enddefinitions clears the incomplete flag; at end of input it
				// stays set and refresh will fall back to a full convert.
				metadataItems.put(DSTMetadataItem.IncompleteHierarchy, (byte) 0);
				incompleteHierarchy = false;
				break;
			}
		}
		// The FST_ST_END_HIERARCHY terminator is what parseInitialFST loops on, so it must be
		// written on every path that finishes the hierarchy.
		varBuffer.put(DVTVCDUtils.FST_ST_END_HIERARCHY);
		varBuffer.flip();
		outChannel.write(varBuffer);
		varBuffer.clear();
	}

	/**
	 * Helper recording for $scope definition creation.
	 * 
	 * @param varBuffer
	 *            - Byte buffer pointing to the hierarchy section of the DST
	 *            file
	 * @param line
	 *            - The varDefinition as a String
	 */
	private void pushScope(ByteBuffer varBuffer, String line) {
		String[] items = DVTVCDUtils.WHITE_SPACE_PATTERN.split(line);
		String scopeType = items[1];
		String scopeName = items[2];
		varBuffer.put(DVTVCDUtils.FST_ST_VCD_SCOPE);
		writeString(varBuffer, scopeType);
		writeString(varBuffer, scopeName);
	}

	/**
	 * Helper recording for $var definition creation.
	 * 
	 * @param varBuffer
	 *            - Byte buffer pointing to the hierarchy section of the DST
	 *            file
	 * @param tokens
	 *            - The varDefinition as an array of String tokens
	 */
	private void addVarDefinition(ByteBuffer varBuffer, String[] tokens) {
		// Lines with fewer than six tokens, such as a $var whose $end is on another line, are
		// dropped and get no index.
		if (tokens.length < 6) {
			return;
		}
		String typeStr = tokens[1];
		int width = Integer.parseInt(tokens[2]);
		String id = tokens[3];
		String name = tokens[4];

		String dimension = "";
		// With seven or more tokens, the fifth is stored as the dimension, as in "$var wire 8 !
		// data [7:0] $end".
		if (tokens.length > 6) {
			dimension = tokens[5];
		}

		byte type = DVTVCDUtils.mapVCDTypeToFST(typeStr);
		Integer aliasIndex = symbolToIndex.get(id);
		int index = signalNames.size();

		// A repeated symbol is an alias: it gets its own index and name but is added to the first
		// index's alias list, and its record stores that first index.
		if (aliasIndex != null) {
			aliases.get(aliasIndex).add(index);
			symbolToWidth.put(id, width);
			symbolToType.put(id, type);

		} else {
			symbolToIndex.put(id, index);
			List<Integer> identicalSignals = new LinkedList<>();
			identicalSignals.add(index);
			aliases.put(index, identicalSignals);
		}

		widths.add(width);
		signalNames.add(name);

		varBuffer.put((byte) -4);
		varBuffer.put(type);
		writeString(varBuffer, id);
		writeVarint(varBuffer, index);
		writeVarint(varBuffer, width);
		writeString(varBuffer, name);
		writeString(varBuffer, dimension);
		// -1 marks the signal that owns the symbol; parseInitialFST maps symbols only for records
		// carrying -1.
		writeSvarint(varBuffer, aliasIndex != null ? aliasIndex : -1);
		varBuffer.put((byte) -3);

	}

	/**
	 * Parses the specified VCD block, and retrieves the initial values which
	 * will be stored.
	 * 
	 * @param reader
	 *            - BufferedReader to the VCD file
	 * @param monitor
	 *            - The progress monitor
	 * @return - True, if the block was read successfully
	 * @throws IOException
	 */
	private boolean createDumpVarsInfo(BufferedReader reader, IProgressMonitor monitor) throws IOException {
		// Read the dump variables line by line until the end is reached
		String line;
		while ((line = reader.readLine()) != null) {
			vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
			// Unlike the main loops these lines are not trimmed, so a $end with surrounding
			// whitespace is not treated as the terminator.
			if (line.isEmpty()) {
				continue;
			}
			// If the line is "$end", stop reading
			if (line.equals("$end")) {
				break;
			}
			// Get the type and symbol of the dump variable
			char variableType = Character.toLowerCase(line.charAt(0));
			if (monitor.isCanceled()) {
				return false;
			}
			// Check if the data is binary or real
			if (variableType == 'b' || variableType == 'r') {
				// Split the data string into base and symbol parts
				String[] tokens = line.split(" ");
				// The value drops the leading b or r, so "b1010 !" stores "1010".
				String value = tokens[0].substring(1);
				String symbol = tokens[1];
				Integer indexObj = symbolToIndex.get(symbol);
				if (indexObj != null) {
					initialValues[indexObj] = value;
				}
			} else {
				String value = variableType + "";
				String symbol = line.substring(1);
				// Check if the data is a single character
				Integer indexObj = symbolToIndex.get(symbol);
				if (indexObj != null) {
					initialValues[indexObj] = value;
				}
			}
		}
		return true;
	}

	/**
	 * Initializes the initial values array and returns it
	 * 
	 * @return - Initial values array containing the initial state of all
	 *         signals
	 */
	private String[] getInitialValues() {
		int size = widths.size();
		String[] currentValues = new String[size];
		for (int i = 0; i < size; i++) {
			Integer width = widths.get(i);
			// Every bit starts unknown: a width of 4 gives "xxxx", while widths 0 and 1 give "x".
			if (width > 1) {
				StringBuilder stringBuilder = new StringBuilder();
				for (int j = 0; j < width; j++) {
					stringBuilder.append("x");
				}
				currentValues[i] = stringBuilder.toString();
			} else {
				currentValues[i] = "x";
			}
		}
		return currentValues;
	}

	/**
	 * Helper for quick parsing of the input DST file.
	 * Retrieves the symbol -> index and signal -> parent index maps, the widths, the last known
	 * simulation time and the initial values used for building the initial
	 * data structures for conversion to DST format.
	 * 
	 * @return - True if the quick parsing was possible.
	 */
	public boolean parseInitialFST() {
		// The lock is held while the file is mapped and parsed, so a concurrent synchronizedWrite
		// to the same path cannot change it mid-read.
		Object mutex = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(fstFile, k -> new Object());
		synchronized (mutex) {
			try {
				vcdChannel =  FileChannel.open(Paths.get(fstFile), StandardOpenOption.READ);
				long fileSize = vcdChannel.size();
				ByteBuffer buffer = vcdChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
				vcdChannel.close();
				byte[] magic = new byte[4]; // reading magic
				buffer.get(magic);
				if (!new String(magic).equals("DST\0")) {
					throw new IOException("Not a valid DST file");
				}
				buffer.get(); // reading major version
				buffer.get(); // reading minor version
				buffer.get(); // reading time unit
				buffer.getInt(); // skip the time scale
				buffer.position(buffer.position() + 100); // skip the date string
				metadataItems = DVTVCDUtils.readDSTMetadataItems(buffer);
				// Values read back from the file are expected to be a Byte for this item.
				incompleteHierarchy = (byte) metadataItems.getOrDefault(DSTMetadataItem.IncompleteHierarchy, (byte) 0) == 1;
				vcdFile = (String) metadataItems.getOrDefault(DSTMetadataItem.VCDFilePath, "");
				// With an incomplete hierarchy none of the saved state can be reused, and refresh
				// converts the whole file again.
				if (incompleteHierarchy) {
					return false;
				}
				buffer.getLong(); // read start time
				buffer.getLong(); // read initial diagram upper time limit
				// The end time, required memory and last VCD position that follow are what
				// updateHeaderPlaceHoldersRefresh rewrites.
				endTimeFSTPosition = buffer.position();
				// This field holds the saved end time; it is read into blockStartTime so that
				// refresh continues from the last recorded time.
				blockStartTime  = buffer.getLong();
				totalMemoryRequired = buffer.getLong();
				// A zero required memory or end time means no data block was written, so there is
				// no saved state to resume from and refresh converts the whole file again.
				if (totalMemoryRequired == 0) {
					return false;
				}
				if (blockStartTime == 0) {
					return false;
				}
				vcdLastPosition = buffer.getLong();
				byte token;
				do {
					token = buffer.get();
					switch (token) {
					case -4:
						buffer.get(); // skip reading the type of the signal for now
						String symbol = DVTVCDUtils.readString(buffer);
						int index = DVTVCDUtils.readVarint(buffer); // read the signal index
						DVTVCDUtils.readVarint(buffer); // skip the signal width
						String name = DVTVCDUtils.readString(buffer); // read the signal name
						signalNames.add(name);
						DVTVCDUtils.readString(buffer); // skip the dimension string
						int alias = DVTVCDUtils.readSvarint(buffer);
						if (alias == -1) {
							// Aliases are left out so that a value change is recorded only under
							// the signal owning the symbol, as during conversion.
							symbolToIndex.put(symbol, index); // only non-alias signals map their symbol
						}
						buffer.get(); // Skip var end
						break;
					case DVTVCDUtils.FST_ST_VCD_SCOPE:
						DVTVCDUtils.readString(buffer); // skip scope type
						DVTVCDUtils.readString(buffer); // skip scope name
						break;
					}
				} while (token != DVTVCDUtils.FST_ST_END_HIERARCHY);
				vcdMappedBuffer = buffer;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				// Drop what was read before the failure, so the full conversion starts clean.
				signalNames.clear();
				symbolToIndex.clear();
				vcdLastPosition = 0;
				return false;
			}
			return true;
		}
	}

	/**
	 * Helper for retrieving the position of the block with the last recorded
	 * block of data.
	 * 
	 * @return - The position of the last data block
	 */
	private long getLastBlockPositionInFST() {
		long lastPosition = 0;
		// Find last block position
		while (vcdMappedBuffer.hasRemaining()) {
			byte blockType = vcdMappedBuffer.get();
			// A geometry block (FST_BL_GEOM) is skipped using its compressed length; a data
			// block (FST_BL_VCDATA) records its offset, so after the scan the last one found wins.
			if (blockType == DVTVCDUtils.FST_BL_GEOM) {
				vcdMappedBuffer.getInt(); // skip uncompressed size
				vcdMappedBuffer.getLong(); // skip start time
				long compressedLength = vcdMappedBuffer.getLong(); // read the length
				int newPosition = vcdMappedBuffer.position() + (int) compressedLength;
				vcdMappedBuffer.position(newPosition); // advance to the next block
			} else if (blockType == DVTVCDUtils.FST_BL_VCDATA) {
				lastPosition = vcdMappedBuffer.position();
				long blockLength = vcdMappedBuffer.getLong();
				// The offset is cast to int, so mapped files over 2 GiB cannot be walked here.
				vcdMappedBuffer.position((int) (lastPosition + blockLength + 8));
			}
		}
		return lastPosition;
	}

	/**
	 * Helper for decoding the wave data block containing the last recorded
	 * data block of data.
	 * 
	 * @param wavesData - the wave data
	 * @param positionData - the position data
	 * @param currentValues - the current values used for modifying
	 * @throws IOException 
	 */
	private void computeLastValuesFromFST(byte[] wavesData, byte[] positionData, String[] currentValues) throws IOException {
		ByteArrayInputStream posStream = new ByteArrayInputStream(positionData);
		Map<Integer, Integer> indexToPosition = new HashMap<>(); // helper map
		int currentPositionInWaveData = 0;
		int lastNegativeValue = 0;
		int currentSignalIndex = -1;
		while (posStream.available() > 0) {
			currentSignalIndex++;
			int position = DVTVCDUtils.readSvarint(posStream);
			// Even values are runs of signals without changes; the loop already added one for this
			// entry, so only runLength - 1 more are skipped.
			if ((position & 1) == 0) {
				int runLength = position >> 1;
				currentSignalIndex += (runLength - 1);// Update the current signal index
				continue;
			}
			if (position < 0) {
				// Inverts the writer's (position << 1) | 1 for negatives: -3 >> 1 is -2, giving
				// reference index 1, which matches positions[i] = -originalId - 1 with originalId
				// 1.
				int indexOfReference = (-(position >> 1) - 1);
				// Only signals whose wave was written as a new offset are put in indexToPosition,
				// and a reference always names such a signal, which comes earlier in the block.
				position = indexToPosition.get(indexOfReference);
				currentValues[currentSignalIndex] = getLastValueOfSignal(position, wavesData);
				lastNegativeValue = indexOfReference;
				continue;
			}
			// A value of 1 repeats the previous negative reference, so the index remembered on the
			// last negative entry is used again.
			if (position == 1) {
				int indexOfReference = lastNegativeValue;
				position = indexToPosition.get(indexOfReference);
				currentValues[currentSignalIndex] = getLastValueOfSignal(position, wavesData);
				continue;
			}
			// Positive entries hold deltas from the previous written position, so the running
			// total gives the absolute 1-based offset in the waves data.
			currentPositionInWaveData += position >> 1;
			indexToPosition.put(currentSignalIndex, currentPositionInWaveData);
			currentValues[currentSignalIndex] = getLastValueOfSignal(currentPositionInWaveData, wavesData);
		}
	}

	/**
	 * Retrieves the last value of a signal at a specified position in the wave data
	 * 
	 * @param position - the position of the wave
	 * @param wavesData - the wave data
	 * @return - the last value
	 * @throws IOException 
	 */
	private String getLastValueOfSignal(int position, byte[] wavesData) throws IOException {
		ByteArrayInputStream waveStream = new ByteArrayInputStream(wavesData);
		// Positions are stored 1-based so that 0 can mean "no wave"; one is subtracted before
		// skipping.
		long skipBytes = position - 1L;
		String lastValue = null;
		if (waveStream.skip(skipBytes) < 0) {
			return lastValue;
		}
		int waveLength = DVTVCDUtils.readVarint(waveStream); // read the length of the waveform
		byte[] waveData = new byte[waveLength];
		if (waveStream.read(waveData) < 0) {
			return lastValue;
		}
		ByteBuffer changeStream = ByteBuffer.wrap(waveData);
		// Each change is a varint time index followed by a NUL-terminated value; only the last
		// value is kept because it is the signal's state at the end of the block.
		while (changeStream.hasRemaining()) {
			DVTVCDUtils.readVarint(changeStream); // skip the time index
			lastValue = DVTVCDUtils.readString(changeStream);
		}
		return lastValue;
	}

	/**
	 * Quickly retrieves the last values used for the simulation. It does
	 * that by finding the last DST simulation block and decoding it.
	 * 
	 * @param lastBlockPosition - Position of the last data block in the DST file
	 * @return - The last values of all signals in the last data block
	 * @throws IOException - if reading from the DST file fails
	 */
	private String[] getLastValuesFromFST(int lastBlockPosition) throws IOException {
		vcdMappedBuffer.position(lastBlockPosition);
		String[] initialValues = null;
		vcdMappedBuffer.getLong(); // skip the length
		vcdMappedBuffer.getLong(); // read the start time
		vcdMappedBuffer.getLong(); // read the end time
		vcdMappedBuffer.getLong(); // skip the memory needed
		int bitsUncompressedLength = DVTVCDUtils.readVarint(vcdMappedBuffer);
		int bitsCompressedLength = DVTVCDUtils.readVarint(vcdMappedBuffer);
		int bitsCount = DVTVCDUtils.readVarint(vcdMappedBuffer);
		byte[] initialValuesBytes = new byte[bitsCompressedLength];
		vcdMappedBuffer.get(initialValuesBytes);
		if (bitsCompressedLength != bitsUncompressedLength) {
			initialValuesBytes = DVTVCDUtils.decompress(initialValuesBytes, bitsUncompressedLength);
		}
		initialValues = DVTVCDUtils.readInitialValues(bitsCount, initialValuesBytes);
		// Calculate the sizes of the wave data and position data sections
		byte[] wavesData = DVTVCDUtils.extractWaveData(vcdMappedBuffer);
		long positionDataLength = vcdMappedBuffer.getLong();
		byte[] positionData = new byte[(int) positionDataLength];
		vcdMappedBuffer.get(positionData);
		computeLastValuesFromFST(wavesData, positionData, initialValues);
		return initialValues;
	}

	/**
	 * Refreshes the DST file for the current VCD file being simulated.
	 * 
	 * @param monitor - The progress monitor notifying if refreshing should be aborted
	 * @throws IOException
	 */
	public void refresh(IProgressMonitor monitor) throws IOException {
		if (!parseInitialFST()) { // we need a proper convert because the hierarchy is not finished parsing
			totalMemoryRequired = 0; // the read may have loaded the stored total, which convert adds onto
			convert(monitor);
			return;
		}
		// Values at the end of the last block become the initial values of the first new block, so
		// the waves continue without a gap.
		initialValues = getLastValuesFromFST((int) getLastBlockPositionInFST()); // we need to retrieve the last saved value
		boolean hasChanges = false;
		try (FileChannel outChannel = FileChannel.open(Paths.get(fstFile), StandardOpenOption.WRITE)) {
			// Get the total size of the file so we can write at the end of it
			outChannel.position(outChannel.size());
			ByteBuffer blockBuffer = ByteBuffer.allocateDirect(33554432);
			int signalSize = signalNames.size();
			String[] currentValues = initialValues.clone();
			// Create a map to store the waveform data for each signal
			int blocksCounter = 1;
			for (int i = 0; i < signalSize; i++) {
				waveStreams.put(i, new ByteArrayOutputStream());
			}
			RandomAccessFile vcdRandomAccessFile = null;
			BufferedReader reader = null;
			lastTime = blockStartTime; // get the last time recorded in the DST file
			String line;
			boolean isFirstLine = true; // Used for skipping block time
			try {
				File vcd = new File(vcdFile);
				vcdRandomAccessFile = new RandomAccessFile(vcd, "r");
				// This resumes at the byte offset saved in the header, which points just past the
				// last complete line consumed.
				vcdRandomAccessFile.seek(vcdLastPosition); // If possible, we seek to the last position before termination
				FileDescriptor fd = vcdRandomAccessFile.getFD();
				reader =  new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(fd))));
				// Read the VCD file line by line
				int initialLineLength = 0;
				readLoop:
				while ((line = reader.readLine()) != null) {
					initialLineLength = line.length();
					vcdLastPosition += initialLineLength + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
					line = line.trim();
					if (line.isEmpty()) {
						continue;
					}
					if (line.startsWith("$comment")) {
						if (!line.contains("$end")) {
							ignoreComment(reader);
						}
						continue;
					}
					switch (line.charAt(0)) {
					// Process the data for this time step
					case '#':
						// A bare '#' parses as -1, which is below any valid last time and so ends
						// the reading.
						long time = Long.parseLong(line.length() > 1 ? line.substring(1) : "-1");
						if (time >= lastTime) {
							// The first timestamp after resuming is taken as the new block start,
							// and its delta to itself is zero.
							if (isFirstLine) { // if we encounter the first simulation time, we need to skip the start
								globalStartTime = time;
								blockStartTime = time;
								lastTime = time;
								isFirstLine = false;
							}
							timeDelta = time - lastTime;
							writeVarint(timeStream, timeDelta);
							lastTime = time;
							timeIndex++;
							globalEndTime = time;
							// A block is closed after 100000 time points or one million value
							// changes, whichever comes first, keeping each block within the 32 MiB
							// buffer and its memory figure bounded.
							if (timeIndex >= 100000 || totalChanges >= 1000000) {
								writeBlock(outChannel, blockBuffer);
								DVTLogger.INSTANCE.logDebug("[VCD REFRESH] Wrote block " + blocksCounter++ + " ||  Start Time: " + blockStartTime
										+ " End Time: " + globalEndTime);
								initialValues = currentValues.clone();
								resetBlock(signalSize, time);
							}
						} else {
							// a timestamp going backwards ends the reading
							break readLoop;
						}
						break;
					// Process the data for this signal
					default:
						// A change that arrives before any timestamp belongs to the saved end
						// time, so a zero-delta time point is opened for it first.
						if (isFirstLine) { // if we encounter the first simulation time, we need to skip the start
							isFirstLine = false;
							timeIndex = 1;
							timeDelta = 0;
							globalEndTime = blockStartTime;
							writeVarint(timeStream, timeDelta);
						}
						totalChanges = writeVarModif(currentValues, timeIndex, line, totalChanges);
						if (hasChanges == false && totalChanges > 0) {
							hasChanges = true;
						}
						if (totalChanges == -1) {
							break readLoop;
						}
						break;
					}

				}
				// The last line read may be incomplete because the simulator is still writing, so
				// it is taken back off the offset and read again next time.
				vcdLastPosition -= initialLineLength + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH; // make sure to exclude the incomplete last line 
				// Write the data block to the output file if it wasn't interrupted
				if (timeIndex != 0 && !isFirstLine && hasChanges) {
					writeBlock(outChannel, blockBuffer);
					DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote FINAL block " + blocksCounter++ + " ||  Start Time: " + blockStartTime
							+ " End Time: " + globalEndTime);
				}
				if (!isFirstLine) {
					// Update placeholders in the hierarchy block
					updateHeaderPlaceHoldersRefresh(outChannel, endTimeFSTPosition);
				}
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} finally {
					if (vcdRandomAccessFile != null) {
						vcdRandomAccessFile.close();
					}
				}
			}
		}
	}

	/**
	 * The main conversion function.
	 * Reads a VCD file and outputs a DST file. The hierarchy is parsed by
	 * {@code parseVCDHeader()}, then the value changes are read and written
	 * to the DST file as data blocks.
	 * 
	 * @throws IOException
	 */
	public void convert(IProgressMonitor monitor) throws IOException {
		monitor.beginTask("Conversion", IProgressMonitor.UNKNOWN);
		try (FileChannel outChannel = FileChannel.open(Paths.get(fstFile),StandardOpenOption.CREATE, StandardOpenOption.WRITE,
				StandardOpenOption.TRUNCATE_EXISTING)) {
			long timeInfoPos = writeFSTHeader(outChannel);
			try (BufferedReader reader = new BufferedReader(
					vcdInputStream != null ? new InputStreamReader(vcdInputStream) : new FileReader(vcdFile),
					33554432)) {
				// Variables used for processing
				String line = "";
				monitor.setTaskName("Analyzing the hierarchy...");
				parseVCDHeader(reader, outChannel, monitor);
				// if we canceled or got an incomplete hierarchy then we start from where we left off 
				if (incompleteHierarchy || monitor.isCanceled()) { 
					updateHeaderPlaceHolders(outChannel, timeInfoPos, false);
					return;
				}
				if (doneWithHierarchyCallbackFunction != null) {
					doneWithHierarchyCallbackFunction.run();
				}
				ByteBuffer blockBuffer = ByteBuffer.allocateDirect(33554432);
				int signalSize = signalNames.size();
				initialValues = getInitialValues();
				String[] currentValues = initialValues.clone();
				// Create a map to store the waveform data for each signal
				int blocksCounter = 1;
				for (int i = 0; i < signalSize; i++) {
					waveStreams.put(i, new ByteArrayOutputStream());
				}
				monitor.setTaskName("Analyzing initial values...");
				// $dumpvars values become the first block's initial values, and the first
				// timestamp sets blockStartTime and lastTime.
				currentValues = parseDumpVarsAndInitialTime(currentValues, reader, monitor);
				if (monitor.isCanceled()) {
					return;
				}
				// The geometry block must come after the hierarchy and before the first data
				// block; readers locate blocks by their type tags.
				writeVCDGeometryBlock(outChannel);
				int nofTimeChanges = 0;
				// Read the VCD file line by line
				int initialLineLength = 0;
				int blockNoSinceLastRefresh = 0;
				readLoop:
				while ((line = reader.readLine()) != null) {
					initialLineLength = line.length();
					vcdLastPosition += initialLineLength + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
					line = line.trim();
					if (line.isEmpty()) {
						continue;
					}
					if (line.startsWith("$comment")) {
						if (!line.contains("$end")) {
							ignoreComment(reader);
						}
						continue;
					}
					switch (line.charAt(0)) {
					// Process the data for this time step
					case '#':
						long time = Long.parseLong(line.length() > 1 ? line.substring(1) : "-1");
						monitor.setTaskName("Analyzing timestamp: " + (time * timeScale) + " " + timeUnit + "...");
						if (time >= lastTime) {
							nofTimeChanges++;
							// After 100 time steps the time reached is saved as the upper limit
							// for the first diagram, so the viewer can draw early without loading
							// everything.
							if (nofTimeChanges == 100) { // we get the first time limit after the first 100 changes
								initialDiagramUpperTimeLimit = lastTime;
							}
							timeDelta = time - lastTime;
							writeVarint(timeStream, timeDelta);
							lastTime = time;
							timeIndex++;
							globalEndTime = time;
							if (monitor.isCanceled()) {
								return;
							}
							if (timeIndex < 100000 && totalChanges < 1000000) {
								break;
							}
							writeBlock(outChannel, blockBuffer);
							DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote block " + blocksCounter++ + " ||  Start Time: " + blockStartTime
									+ " End Time: " + globalEndTime);
							initialValues = currentValues.clone();
							resetBlock(signalSize, time);
							// With live updates the header is rewritten and the viewer notified
							// only once every 21 blocks, limiting the cost of refreshing the view.
							if (automaticRefreshCallbackFunction != null) { // refresh once 20 blocks were written since the last one
								if (blockNoSinceLastRefresh < 20) {
									blockNoSinceLastRefresh++;
									break;
								}
								updateHeaderPlaceHolders(outChannel, timeInfoPos, true); // write intermediary data for getting the hierarchy view
								automaticRefreshCallbackFunction.run();
								blockNoSinceLastRefresh = 0;
							}

						} else {
							// a timestamp going backwards ends the reading
							break readLoop;
						}
						break;
					default:
						totalChanges = writeVarModif(currentValues, timeIndex, line, totalChanges);
						if (totalChanges == -1) {
							break readLoop;
						}
						break;
					}
				}
				vcdLastPosition -= initialLineLength + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH; // make sure to exclude the incomplete last line 
				// Files with fewer than 100 time steps never set the limit, so the last time is
				// used instead.
				if (initialDiagramUpperTimeLimit == 0) { // for very small files this field might not be set
					initialDiagramUpperTimeLimit = lastTime;
				}
				// Write the data block to the output file
				if (timeIndex != 0) {
					writeBlock(outChannel, blockBuffer);
					DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote FINAL block " + blocksCounter++ + " ||  Start Time: " + blockStartTime
							+ " End Time: " + globalEndTime);
				}
				// Update placeholders in the hierarchy block
				updateHeaderPlaceHolders(outChannel, timeInfoPos, false);
			} catch (IOException e1) {
				DVTLogger.INSTANCE.logError(e1);
				throw e1;
			}
		}
	}

	/**
	 * Helper for ignoring the comments in the VCD file when parsing for values
	 * 
	 * @param reader - BufferedReader to the VCD file
	 * @throws IOException
	 */
	private void ignoreComment(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
			if (line.contains("$end")) {
				break;
			}
		}
	}

	/**
	 * Retrieves the timestamp found in the VCD after $dumpvars and sets it
	 * accordingly
	 * 
	 * @param currentValues - The current values in the VCD file that are the same as the initial ones
	 * @param reader - A VCD reader
	 * @param monitor - The conversion progress monitor
	 * @return - The initial values of signals used
	 * @throws IOException
	 */
	private String[] parseDumpVarsAndInitialTime(String[] currentValues, BufferedReader reader,
			IProgressMonitor monitor) throws IOException {
		String line;
		boolean dumpVarsFound = false;
		boolean firstTimeFound = false;
		while ((line = reader.readLine()) != null) {
			vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
			if (line.isEmpty()) {
				continue;
			}
			line = line.trim();
			// A $comment without $end on the same line is skipped up to its closing line, so it is
			// not read as a value change.
			if (line.startsWith("$comment")) {
				if (!line.contains("$end")) {
					ignoreComment(reader);
				}
			} else if (line.startsWith("$dumpvars")) {
				if (!createDumpVarsInfo(reader, monitor)) {
					return currentValues;
				}
				currentValues = initialValues.clone();
				dumpVarsFound = true;
				// When $dumpvars comes first, its values are taken to hold at time 0.
				setInitialTime("#0");
				break;
			} else if (line.startsWith("#")) {
				setInitialTime(line);
				firstTimeFound = true;
				break;
			}
		}
		// If the initial values came from $dumpvars, the first timestamp after them is looked for
		// next, and it becomes the first time point after 0.
		while (!firstTimeFound && (line = reader.readLine()) != null) {
			vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
			if (line.isEmpty()) {
				continue;
			}
			line = line.trim();
			if (line.startsWith("$comment")) {
				if (!line.contains("$end")) {
					ignoreComment(reader);
				}
			} else if (line.startsWith("#")) {
				currentValues = setCurrentTimeStamp(line);
				break;
			}
		}
		// Without $dumpvars before the first timestamp, a later $dumpvars still replaces the
		// initial values; otherwise only one more line is handled before returning.
		while (!dumpVarsFound && (line = reader.readLine()) != null) {
			vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
			if (line.isEmpty()) {
				continue;
			}
			line = line.trim();
			if (line.startsWith("$comment")) {
				if (!line.contains("$end")) {
					ignoreComment(reader);
				}
				continue;
			} else if (line.startsWith("$dumpvars")) {
				createDumpVarsInfo(reader, monitor);
				currentValues = initialValues.clone();
				return currentValues;
			}
			if (line.startsWith("#")) {
				currentValues = setCurrentTimeStamp(line);
			} else {
				totalChanges = writeVarModif(currentValues, timeIndex, line, totalChanges);
			}
			break;
		}
		return currentValues;
	}

	/**
	 * Sets the current timestamp for the conversion thread and clones the initial values for the 
	 * lagaging current values
	 * 
	 * @param line
	 * @return
	 * @throws IOException
	 */
	private String[] setCurrentTimeStamp(String line) throws IOException {
		String[] currentValues;
		currentValues = initialValues.clone();
		// The delta is taken from lastTime, set by setInitialTime, so a first timestamp of #10
		// after $dumpvars writes a delta of 10.
		long time = Long.parseLong(line.substring(1));
		timeDelta = time - lastTime;
		writeVarint(timeStream, timeDelta);
		lastTime = time;
		timeIndex++;
		globalEndTime = time;
		return currentValues;
	}

	/**
	 * Sets the the initial time so that we write it accordingly
	 * 
	 * @param line
	 * @throws IOException
	 */
	private void setInitialTime(String line) throws IOException {
		blockStartTime = Long.parseLong(line.substring(1));
		lastTime = blockStartTime;
		timeDelta = 0;
		writeVarint(timeStream, timeDelta);
		timeIndex = 1;
		globalStartTime = blockStartTime;
	}

	/**
	 * Helper for updating the start time, end time, blocks size and required
	 * size placeholders in the DST file
	 * 
	 * @param outChannel - The file channel used to write the DST file
	 * @param timeInfoPos - the position where the metadata is written
	 * @param restorePosition - whether we should restore the position
	 * @throws IOException
	 */
	private void updateHeaderPlaceHolders(FileChannel outChannel, long timeInfoPos, boolean restorePosition) throws IOException {
		ByteBuffer timeInfoBuffer = ByteBuffer
				.allocateDirect(DSTMetadataItem.getAllMetadataSize() + 8 * 5);// last position + 4
		writeMetadata(timeInfoBuffer);
		timeInfoBuffer.putLong(globalStartTime);
		timeInfoBuffer.putLong(initialDiagramUpperTimeLimit);
		timeInfoBuffer.putLong(globalEndTime);
		timeInfoBuffer.putLong(totalMemoryRequired);
		timeInfoBuffer.putLong(vcdLastPosition);
		timeInfoBuffer.flip();
		long lastPosition = outChannel.position();
		outChannel.position(timeInfoPos);
		synchronizedWrite(outChannel, timeInfoBuffer);
		// The position is restored only for intermediate updates, so later blocks are appended at
		// the end; in the final call the channel is closed right after.
		if (restorePosition) {
			outChannel.position(lastPosition);
		}
	}

	/**
	 * Helper for updating the end time, required size and last VCD position
	 * placeholders in the DST file after a refresh is performed
	 * 
	 * @param outChannel
	 * @param timeInfoPos
	 * @throws IOException
	 */
	private void updateHeaderPlaceHoldersRefresh(FileChannel outChannel, long timeInfoPos) throws IOException {
		// The three longs start at endTimeFSTPosition, which parseInitialFST records just after
		// the start and cutoff times, so those two fields keep their values.
		ByteBuffer timeInfoBuffer = ByteBuffer.allocateDirect(8 * 3);// last position + 2
		timeInfoBuffer.putLong(globalEndTime);
		timeInfoBuffer.putLong(totalMemoryRequired);
		timeInfoBuffer.putLong(vcdLastPosition);
		timeInfoBuffer.flip();
		outChannel.position(timeInfoPos);
		synchronizedWrite(outChannel, timeInfoBuffer);
	}

	/**
	 * Helper for safely writing to the DST file
	 * 
	 * @param outChannel - The file channel to the output stream
	 * @param blockBuffer - The byte buffer from where to write
	 * @throws IOException
	 */
	private void synchronizedWrite(FileChannel outChannel, ByteBuffer blockBuffer) throws IOException {
		// The lock object is shared per DST path through DST_FILE_LOCKS, so writers and
		// parseInitialFST in other instances using the same path do not run at the same time.
		Object mutex = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(fstFile, k -> new Object());
		synchronized (mutex) {
			outChannel.write(blockBuffer);
		}
	}

	/**
	 * The main block writing function
	 * 
	 * @param outChannel - The output file channel
	 * @param blockBuffer - The byte buffer where the block data is first stored before writing
	 * @throws IOException
	 */
	private void writeBlock(FileChannel outChannel, ByteBuffer blockBuffer) throws IOException {
		// The single direct buffer is reused for every block; a block larger than 32 MiB would
		// overflow it.
		blockBuffer.clear();
		long memoryUsed = writeVCDataBlock(blockBuffer, blockStartTime, globalEndTime, timeIndex, initialValues);
		totalMemoryRequired += memoryUsed;
		blockBuffer.flip();
		synchronizedWrite(outChannel, blockBuffer);
	}

	/**
	 * Resets the stream data after writing the previos block
	 * @param signalsSize - if signals exist in the current VCD file
	 * @param time - the time of the new block
	 * @throws IOException
	 */
	private void resetBlock(int signalsSize, long time) throws IOException {
		// The new block starts at the timestamp that closed the previous one, and that timestamp
		// is recorded as delta 0 at time index 1, so changes under it fall into the new block.
		blockStartTime = time;
		totalChanges = 0;
		for (int i = 0; i < signalsSize; i++) {
			waveStreams.get(i).reset();
		}
		timeStream.reset();
		timeDelta = 0;
		writeVarint(timeStream, timeDelta);
		timeIndex = 1;
	}

	/**
	 * Helper for reading the value change lines from the stream. The b and r
	 * lines trigger a different reading mechanism
	 * 
	 * @param currentValues - The current values used in the current simulation block
	 * @param timeIndex - The index of the time used in the current block
	 * @param line - The current line in the VCD file being processed
	 * @param totalChanges - The total changes used by the current block
	 * @return totalChanges - The new value after successfully parsing of the line -1 otherwise
	 */
	private int writeVarModif(String[] currentValues, int timeIndex, String line, int totalChanges) {
		try {
			String symbol;
			char variableType = Character.toLowerCase(line.charAt(0));
			// Vector ('b') and real ('r') changes carry the value before a space and the symbol
			// after it; every other line is a single state character followed directly by the
			// symbol.
			if (variableType == 'b' || variableType == 'r') {
				String[] tokens = line.split(" ");
				String value = tokens[0].substring(1);
				symbol = tokens[1];
				// Only the first symbol of an alias group is mapped, so one change is stored once
				// under that index and aliases are resolved through the hierarchy.
				Integer indexObj = symbolToIndex.get(symbol);
				if (indexObj != null) {
					currentValues[indexObj] = value;
					OutputStream waveOut = waveStreams.get(indexObj);
					writeVarint(waveOut, timeIndex);
					writeString(waveOut, value);
					totalChanges++;
				} else {
					// Dump control keywords reach this branch because they start with a character
					// other than 'b' or 'r'; they are ignored, while any other unknown symbol
					// aborts the read by returning -1.
					if (!"$dumpoff".equals(line) && !"$dumpon".equals(line) && !"$dumpvars".equals(line)
							&& !"$end".equals(line) && !line.startsWith("$dumpall")) {
						DVTLogger.INSTANCE.logError("[VCD CONVERSION] : UNKNOWN SYMBOL FOUND: " + symbol + "\n");
						throw new Exception("Symbol not found!");
					}

				}
			} else {
				// Case has already been lowered, so 'X' and 'x' both store "x", and an uppercase
				// 'B' or 'R' also takes the vector branch.
				symbol = line.substring(1);
				Integer indexObj = symbolToIndex.get(symbol);
				if (indexObj != null) {
					currentValues[indexObj] = variableType + "";
					OutputStream waveOut = waveStreams.get(indexObj);
					writeVarint(waveOut, timeIndex);
					writeString(waveOut, variableType + "");
					totalChanges++;
				} else {
					if (!"$dumpoff".equals(line) && !"$dumpon".equals(line) && !"$dumpvars".equals(line)
							&& !"$end".equals(line) && !line.startsWith("$dumpall")) {
						DVTLogger.INSTANCE.logError("[VCD CONVERSION] : UNKNOWN SYMBOL FOUND: " + symbol + "\n");
						throw new Exception("Symbol not found!");
					}

				}
			}
		} catch (Exception e) {
			return -1;
		}

		return totalChanges;

	}

	/**
	 * Writes the DST metadata items to the output stream
	 * 
	 * @param headerBuffer - The byte buffer the metadata is written to
	 */
	private void writeMetadata(ByteBuffer headerBuffer) {
		Byte byteValue;
		Integer intValue;
		Long longValue;
		String strValue;
		Object resource;
		// Items are written in enum declaration order with fixed sizes, and readDSTMetadataItems
		// must read them in the same order; a missing or wrongly typed value is written as zeros
		// of the item's size.
		for (DSTMetadataItem metadataItem : DSTMetadataItem.values()) {
			Object metadataObjValue = metadataItems.getOrDefault(metadataItem, null);
			switch (metadataItem.dimension) {
				case 1: 
					if ((resource = metadataObjValue) instanceof Byte && (byteValue = 
							(Byte) resource) == (Byte) resource) {
						headerBuffer.put(byteValue);
					} else {
						headerBuffer.put((byte) 0);
					}
					break;
				case 4:
					if ((resource = metadataObjValue) instanceof Integer && (intValue = 
							(Integer) resource) == (Integer) resource) {
						headerBuffer.putInt(intValue);
					} else {
						headerBuffer.putInt(0);
					}
					break;
				case 8:
					if ((resource = metadataObjValue) instanceof Long && (longValue = 
							(Long) resource) == (Long) resource) {
						headerBuffer.putLong(longValue);
					} else {
						headerBuffer.putLong(0);
					}
					break;
				case 4096:
					if ((resource = metadataObjValue) instanceof String && (strValue = 
							(String) resource) == (String) resource) {
						byte[] strBytes = strValue.getBytes();
						headerBuffer.put(strBytes);
						// String items take a fixed 4096 bytes; a longer string is written in full
						// and pushes every later field out of place.
						if (strBytes.length < 4096) {
							headerBuffer.put(new byte[4096 - strBytes.length]);
						}
					} else {
						headerBuffer.put(new byte[4096]);
					}
					break;
			}
			
		}
		
	}

	/**
	 * This method writes the DST header to the output stream given to the conversion
	 * constructor.
	 * 
	 * @param outChannel - The file channel used to write to the output stream
	 * @throws IOException
	 */
	private long writeFSTHeader(FileChannel outChannel) throws IOException {
		// 5 KiB must hold the fixed header plus getAllMetadataSize(); a single 4096-byte string
		// item already uses most of it.
		ByteBuffer headerBuffer = ByteBuffer.allocateDirect(5 * 1024);
		headerBuffer.put("DST\0".getBytes());
		headerBuffer.put((byte) 0); // major version
		headerBuffer.put((byte) 0); // minor version
		// The time unit, scale and 100-byte date are written later by writeTimescale at this
		// offset, which is why the date field is reserved as zeros.
		timescalePosition = headerBuffer.position();
		headerBuffer.put((byte) 0); // time unit
		headerBuffer.putInt(0); // time scale
		headerBuffer.put(new byte[100]); // put an empty date string - we will change it later
		int metadataSize = DSTMetadataItem.getAllMetadataSize();
		headerBuffer.putInt(metadataSize); // metadata size
		// updateHeaderPlaceHolders rewrites from here the metadata followed by five longs: start
		// time, cutoff time, end time, required memory and last VCD byte read, in that order.
		long timeInfoPos = headerBuffer.position();
		headerBuffer.put(new byte[metadataSize]); // put empty metadata - we will change it later
		headerBuffer.putLong(0); // start time
		headerBuffer.putLong(0); // cutoff time
		headerBuffer.putLong(0); // end time
		headerBuffer.putLong(0); // required memory size
		// The last VCD byte offset lets refresh resume reading the VCD without parsing it from the
		// start.
		headerBuffer.putLong(0); // last VCD byte read
		headerBuffer.flip();
		synchronizedWrite(outChannel, headerBuffer);
		return timeInfoPos;
	}

	/**
	 * This method writes the block containing the VCD geometry to the output stream
	 * given to the conversion constructor.
	 * 
	 * @param outChannel The file channel used to write to the output stream
	 */
	private long writeVCDGeometryBlock(FileChannel outChannel) {
		ByteBuffer buf = ByteBuffer.allocateDirect(33554432);
		int signalsNo = signalNames.size();
		buf.put(DVTVCDUtils.FST_BL_GEOM); // Geometry block
		buf.putInt(signalsNo); // Write the number of signals

		// Write the output stream to calculate and compress the signal widths
		ByteArrayOutputStream bitsStream = new ByteArrayOutputStream(signalsNo);
		try {
			for (int i = 0; i < signalsNo; i++) {
				bitsStream.write(
						ByteBuffer.allocate(Integer.BYTES)
						.putInt(widths.get(i))
						.array());
			}
			byte[] geometryData = bitsStream.toByteArray();
			byte[] geometryDataCompressed = compress(geometryData);
			buf.putLong(geometryData.length);
			buf.putLong(geometryDataCompressed.length);
			buf.put(geometryDataCompressed);
			buf.flip(); // Ready the buf for writing to the output stream
			synchronizedWrite(outChannel, buf);

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return 0;
	}

	/**
	 * The main function calling all the block writing functions
	 * 
	 * @param buf              - The block containing all variation block
	 *                         information
	 * @param startTime        	- The start time of the specified block
	 * @param endTime          	- The end time of the specified block
	 * @param timePointsSize   	- The size of the specified block in changing point
	 *                         values
	 * @param currentValues    	- The current changing signal information of the
	 *                         specified block - the main data stored
	 * @return - the size in bytes of the data written to the output
	 * @throws IOException
	 */
	private long writeVCDataBlock(ByteBuffer buf, long startTime, long endTime, int timePointsSize, String[] currentValues)
			throws IOException {
		// A block with no time points is skipped entirely; the caller still flips and writes the
		// buffer after clear, which then holds nothing.
		if (timePointsSize == 0) {
			return 0;
		}
		// Block type FST_BL_VCDATA marks a data block; getLastBlockPositionInFST scans for this tag
		// and for FST_BL_GEOM, the geometry block.
		buf.put(DVTVCDUtils.FST_BL_VCDATA); // block type
		int blockStartPos = buf.position();
		buf.putLong(0); // block length placeholder
		buf.putLong(startTime); // start time
		buf.putLong(endTime); // end time
		int memoryRequiredPos = buf.position();
		buf.putLong(0); // memory needed for decompresion placeholder
		// Initialize a ByteArrayOutputStream for segment 1
		int signalSize = signalNames.size();
		ByteArrayOutputStream initialValuesStream = new ByteArrayOutputStream(signalSize);
		// Write the current values to segment 1 output stream
		for (int i = 0; i < signalSize; i++) {
			// The values saved at the start of the block are written here, so a reader can rebuild
			// every signal's state at the block start without reading earlier blocks.
			writeString(initialValuesStream, currentValues[i]);
		}
		// Convert the output stream to a byte array and compress it
		byte[] initialValues = initialValuesStream.toByteArray();
		byte[] compressedBits = compress(initialValues);
		writeVarint(buf, initialValues.length); // uncompressed size
		writeVarint(buf, compressedBits.length); // compressed size
		writeVarint(buf, signalSize); // number of signals
		buf.put(compressedBits); // compressed data
		// Initialize ByteArrayOutputStream for wave data and position data
		ByteArrayOutputStream wavesStream = new ByteArrayOutputStream();
		ByteArrayOutputStream positionStream = new ByteArrayOutputStream();
		// Map to store unique wave data
		Map<String, Integer> uniqueWaves = new HashMap<>();
		int[] positions = new int[signalSize];
		// Generate wave data and position data
		computeWaveData(signalSize, wavesStream, uniqueWaves, positions);
		computePositionData(positions, positionStream);
		// Convert output streams to byte arrays and compress them
		byte[] wavesData = wavesStream.toByteArray();
		byte[] positionData = positionStream.toByteArray();
		byte[] timeData = timeStream.toByteArray();
		byte[] compressedTime = compress(timeData);
		byte[] compressedWaveData = compress(wavesData);
		// Write the output streams to the final buffer
		writeVarint(buf, uniqueWaves.size()); // write the number of wave blocks
		// The byte written here is a sub-block tag for the wave data. The position data after it
		// is never compressed, so it is given only one length field.
		buf.put((byte) 0); // write the wave data sub block
		buf.putLong(wavesData.length); // write the size of the block
		buf.putLong(compressedWaveData.length); // write the size of the block
		buf.put(compressedWaveData);
		buf.putLong(positionData.length); // write the size of the block
		buf.put(positionData);
		buf.putLong(timeData.length); // write the uncompressed size of the block
		buf.putLong(compressedTime.length); // write the compressed size of the block
		// timePointsSize equals timeIndex, which counts the first zero delta written by
		// setInitialTime or resetBlock as well.
		buf.putLong(timePointsSize); // write the time blocks
		buf.put(compressedTime);
		// This is the sum of the uncompressed section sizes, added to totalMemoryRequired so a
		// reader can size its buffers without decompressing first.
		long memoryRequired = (long) initialValues.length + wavesData.length + positionData.length + timeData.length;
		int currentPos = buf.position();
		// The stored length counts from after the length field to the end of the block, which is
		// why the reader jumps to position + length + 8.
		long blockLength =  currentPos - blockStartPos - Long.BYTES;
		int savedPos = buf.position();
		buf.position(blockStartPos);
		buf.putLong(blockLength);
		buf.position(memoryRequiredPos);
		buf.putLong(memoryRequired);
		buf.position(savedPos);
		return memoryRequired;
	}

	/**
	 * The wave data generator. For every signal, it either writes its wave
	 * data to the waves stream, references an identical wave already written,
	 * or marks that the signal has no changes.
	 * 
	 * @param signalSize - Signals present in the currently processed VCD file
	 * @param wavesStream - The stream where the unique wave data is written
	 * @param uniqueWaves - A map keyed by the content of the different wave VCD blocks per signal
	 * @param positions - The position of each signal's wave data, or a reference to an identical wave
	 * @throws IOException
	 */
	private void computeWaveData(int signalSize, ByteArrayOutputStream wavesStream, Map<String, Integer> uniqueWaves,
			int[] positions) throws IOException {
		for (int i = 0; i < signalSize; i++) {
			ByteArrayOutputStream waveStream = waveStreams.get(i);
			byte[] waveData = waveStream.toByteArray();
			if (waveData.length <= 0) {
				positions[i] = 0;
			} else {
				// Waves are matched by their full byte content, so only identical waves are stored
				// once and share the first signal's data.
				String waveKey = new String(waveData, StandardCharsets.ISO_8859_1); // we use the wave content to detect similar modifications
				if (uniqueWaves.containsKey(waveKey)) {
					int originalId = uniqueWaves.get(waveKey);
					// Refers to the signal index that first wrote this wave, not to a byte offset;
					// index 0 becomes -1, index 2 becomes -3.
					positions[i] = (-originalId - 1); // [x] -1, [x] -2, [x] -3 ...
				} else {
					// The position is 1-based (size + 1) so the first wave, at offset 0, is not
					// confused with the 0 that marks a signal without changes.
					int position = wavesStream.size() + 1;
					uniqueWaves.put(waveKey, i);
					positions[i] = position;
					writeVarint(wavesStream, waveData.length); // write the length size
					wavesStream.write(waveData);
				}
			}
		}

	}

	/**
	 * The main function for recording changes to the position stream. Used for optimizing the position stores.
	 * Could be changed to prevent the incremental position storing mechanism, if a constant stride can be detected
	 * between consecutive signals not already stored in the position stream. The position marks the
	 * starting/destination point of the file pointer, for every signal in the waveform viewer
	 * 
	 * @param positions - The array containing the different motions of the internal pointer in the wave variation section
	 * @param posOut - A byte array output stream where we store the content of the position data block
	 * @throws IOException
	 */
	private void computePositionData(int[] positions, OutputStream posOut) throws IOException {
		int runLength = 0;
		int lastPositiveValue = 0;
		int lastNegativeValue = 0;
		// Each entry is a zigzag svarint whose low bit tags the kind: even means a run of signals
		// with no changes (run length in the upper bits), odd means a wave position. Example:
		// positions [0, 0, 5, 9, -1, -1] become runs 2<<1=4, delta 5 -> 11, delta 4 -> 9,
		// reference -1 -> -1, then 1 for the repeated reference.
		for (int i = 0; i < positions.length; i++) { // [x] -1, [x] -2, [x] -3 ..., [x] 1, [x] 2, [x] 3
			int position = positions[i];
			if (position == 0) {
				runLength++;
				if (i == positions.length - 1 || positions[i + 1] != 0) {
					// A run of zeros is emitted once, when the next entry is non-zero or the array
					// ends, so three empty signals in a row cost a single value of 6.
					writeSvarint(posOut, (runLength << 1) );
					runLength = 0;
				}
			} else if (position > 0) {
				// Positive positions grow in step with the waves stream, so only the difference
				// from the previous written position is stored; the reader rebuilds it by summing.
				int delta = position - lastPositiveValue;
				writeSvarint(posOut, (delta << 1) | 1);
				lastPositiveValue = position;
			} else {
				// A value of exactly 1 means "same reference as the previous negative entry"; this
				// cannot collide with a real delta because a delta is always at least 1, giving at
				// least 3 once shifted and tagged.
				if (position == lastNegativeValue) {
					writeSvarint(posOut, 1);
				} else{
					// Shifting a negative number left and setting bit 0 keeps it negative, so the
					// reader tells references from offsets by sign; -1 becomes -1 and -2 becomes
					// -3.
					writeSvarint(posOut, (position << 1) | 1);
					lastNegativeValue = position;
				}
			}
		}
	}

	/**
	 * Writes a int value to the specified OutputStream instance.
	 * The method is based on the FST Variable-Length Integer Serialization.
	 * 
	 * @param buf - the stream used to output the value
	 * @param value - the value to write
	 * @throws IOException
	 */
	private void writeSvarint(OutputStream buf, int value) throws IOException {
		// Zigzag maps signed to unsigned so small magnitudes stay short: 0->0, -1->1, 1->2, -2->3.
		// Each output byte carries 7 bits with the high bit set on every byte except the last.
		int zigzag = (value << 1) ^ (value >> 31);
		while (zigzag >= 0x80) {
			buf.write((byte) ((zigzag & 0x7F) | 0x80));
			// An unsigned shift is needed because zigzag of a large magnitude can set the sign
			// bit; a signed shift would never reach a value below 0x80.
			zigzag >>>= 7;
		}
		buf.write((byte) zigzag);
	}
	
	/**
	 * Writes a int value to the specified buffer.
	 * The method is based on the FST Variable-Length Integer Serialization.
	 * 
	 * @param buf - the buffer used to output the value
	 * @param value - the value to write
	 */
	private void writeSvarint(ByteBuffer buf, int value) {
		int zigzag = (value << 1) ^ (value >> 31);
		while (zigzag >= 0x80) {
			buf.put((byte) ((zigzag & 0x7F) | 0x80));
			zigzag >>>= 7;
		}
		buf.put((byte) zigzag);
	}

	/**
	 * Writes a long value to the specified buffer.
	 * The method is based on the FST Variable-Length Integer Serialization.
	 * 
	 * @param buf - the buffer used to output the value
	 * @param value - the value to write
	 */
	private void writeVarint(ByteBuffer buf, long value) {
		// Only non-negative values are encoded correctly; a negative long fails the >= 0x80 test
		// at once and is written as its low byte only. Example: 300 is written as 0xAC 0x02.
		while (value >= 0x80L) {
			buf.put((byte) ((value & 0x7fL) | 0x80L));
			value >>= 7;
		}
		buf.put((byte) value);
	}
	
	/**
	 * Writes a long value to the specified output stream.
	 * The method is based on the FST Variable-Length Integer Serialization.
	 * 
	 * @param out - the stream used to output the value
	 * @param value - the value to write
	 * @throws IOException
	 */
	private void writeVarint(OutputStream out, long value) throws IOException {
		// Same encoding as the ByteBuffer overload; deltas passed here come from timestamps that
		// never decrease, so they are non-negative.
		while (value >= 0x80L) {
			out.write((byte) ((value & 0x7fL) | 0x80L));
			value >>= 7;
		}
		out.write((int) value);
	}

	/**
	 * Writes a string to the specified buffer.
	 * 
	 * @param buf - The buffer used for referencing the string position
	 * @param str - The string to write to the buffer
	 */
	private void writeString(ByteBuffer buf, String str) {
		// Strings are NUL-terminated in the platform default charset, so a value holding a 0 byte
		// would be cut short on reading.
		buf.put(str.getBytes());
		buf.put((byte) 0);
	}
	
	/**
	 * Writes a string to the specified output stream.
	 * 
	 * @param out - The stream used for referencing the string position
	 * @param str - The string to write to the stream
	 */
	private void writeString(OutputStream out, String str) throws IOException {
		out.write(str.getBytes());
		out.write(0);
	}

	/**
	 * Compresses a byte array using the DEFLATE compression algorithm
	 * 
	 * @param data The byte array to compress
	 * @return The compressed byte array
	 * @throws IOException If an I/O error occurs while compressing the data
	 */
	private byte[] compress(byte[] data) throws IOException {
		// Inputs under 100 bytes, and any result no smaller than the input, are returned
		// unchanged; readers detect this by comparing the compressed and uncompressed lengths,
		// which must then be equal.
		if (data.length < 100) {
			return data;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		// nowrap writes raw DEFLATE with no zlib header or checksum, so the reader must inflate
		// with nowrap as well.
		Deflater deflater = new Deflater(Deflater.BEST_SPEED, true); // Set the compression level and enable the nowrap option
		try (DeflaterOutputStream gzip = new DeflaterOutputStream(bos, deflater)) {
			gzip.write(data);
		}
		byte[] compressed = bos.toByteArray();
		return compressed.length < data.length ? compressed : data;
	}

	/** Used for forcing the GC to clean all heap memory of this object */
	public void deepClean() {
		timeStream = null;
		initialValues = null;
		if (waveStreams != null) {
			waveStreams.clear();
			waveStreams = null;
		}
		if (signalNames != null) {
			signalNames.clear();
			signalNames = null;
		}
		if (aliases != null) {
			aliases.clear();
			aliases = null;
		}
		if (symbolToIndex != null) {
			symbolToIndex.clear();
			symbolToIndex = null;
		}
		if (symbolToType != null) {
			symbolToType.clear();
			symbolToType = null;
		}
		if (widths != null) {
			widths.clear();
			widths = null;
		}
		if (symbolToWidth != null) {
			symbolToWidth.clear();
			symbolToWidth = null;
		}
	}

	/** Used for running the job. The conversion is started */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			convert(monitor);
			// A cancelled conversion deletes its partial output so that no half-written DST is
			// left behind.
			if (monitor.isCanceled()) {
				Files.delete(Paths.get(fstFile));
				return Status.CANCEL_STATUS;
			}
			// The callback runs only when conversion finished without cancellation or an
			// exception.
			callbackFunction.run();
		} catch (Exception e) {
			try {
				Files.delete(Paths.get(fstFile));
			} catch (IOException deleteFailure) {
				DVTLogger.INSTANCE.logError(deleteFailure);
			}
			if (e instanceof AccessDeniedException) {
				Display.getDefault().asyncExec(() -> MessageDialog.openError(Utils.getActiveShell(),
						"No writing permissions", "Cannot create .dst file in current directory."));
				return Status.CANCEL_STATUS;
			} else {
				DVTLogger.INSTANCE.logError(e);
				return Status.CANCEL_STATUS;
			}
		} finally {
			// The latch is released before deepClean, on every path, so anything waiting on it
			// resumes whether conversion succeeded or not.
			latch.countDown();
			// All maps and streams are set to null afterwards, so this instance cannot be used for
			// convert or refresh again.
			deepClean();
		}
		return Status.OK_STATUS;
	}
	
}
