/*
 * Converts a VCD text waveform dump into a binary DST file, and can later append to that file as
 * the VCD grows. convert writes a header with placeholder slots and streams the scope and variable
 * tree as tokens. It then reads the $dumpvars start values, writes a block of signal widths, and
 * gathers per-signal change streams and a time-delta stream, writing a data block whenever one
 * fills. At the end it patches the header with the times, the memory total and the VCD position it
 * reached. refresh maps the existing output, rebuilds the signal table, recovers each signal's
 * last value from the last data block, seeks the VCD to the saved position and appends new blocks
 * the same way. Both keep block state in shared fields and lock per output path, and run, the Job
 * entry point, calls convert and then clears that state.
 */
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

/**
 * Runs as an Eclipse Job whose run method performs a full conversion, while refresh can also be
 * called directly to append to an existing output. Each instance keeps the state of one pass in
 * its fields, and run ends by clearing them with deepClean.
 */
public class VCD2FST extends Job {

    /**
     * Filled only when an identifier code is declared a second time, with the width of that later
     * declaration; the first declaration's width lives only in widths.
     */
    private Map<String, Integer> symbolToWidth = new HashMap<>();
    /**
     * Width of each declared variable by signal index; it grows in step with signalNames, so
     * position i in both describes signal i.
     */
    private List<Integer> widths = new ArrayList<>();
    /**
     * Like symbolToWidth, written only for repeated identifier codes.
     */
    private Map<String, Byte> symbolToType = new HashMap<>();
    /**
     * Maps a VCD identifier code to the index of the first variable declared with it, so every
     * change line is recorded under that first index only; refresh rebuilds it from the stored
     * records whose alias is -1.
     */
    private Map<String, Integer> symbolToIndex = new HashMap<>();

    /**
     * Keyed by the first index of an identifier code; the list holds that index followed by the
     * index of each later declaration that shares the code.
     */
    private Map<Integer, List<Integer>> aliases = new HashMap<>();

    /**
     * Declaration order defines the signal index, and the list size is the signal count used for
     * every block.
     */
    private List<String> signalNames = new ArrayList<>();

    /**
     * One stream per signal index for the block being built: each change appends the varint
     * time-point index and the NUL-terminated value, and resetBlock empties them after every
     * written block.
     */
    private Map<Integer, ByteArrayOutputStream> waveStreams = new HashMap<>();
    /**
     * Varint time deltas of the current block; its first entry is always the 0 delta of the
     * block's start time.
     */
    private ByteArrayOutputStream timeStream = new ByteArrayOutputStream();

    /**
     * Values of every signal at the start of the current block, written as the block's initial
     * values and replaced with a copy of the running values after each block.
     */
    private String initialValues[];

    /**
     * Set from the $timescale section; writeTimescale stores them in the reserved header area.
     */
    private String timeUnit;
    private int timeScale;
    /**
     * Counts time points in the current block and is the index stamped on each change, starting at
     * 1 for the block's first point.
     */
    private int timeIndex;

    /**
     * Time of the latest time stamp; a stamp below it ends parsing.
     */
    private long lastTime;
    private long timeDelta;
    /**
     * First and latest time stamps seen; the latest also serves as the end time of each written
     * block.
     */
    private long globalStartTime;
    private long globalEndTime;
    /**
     * Sum of the uncompressed sizes reported by every written block; refresh starts it from the
     * value stored in the header.
     */
    private long totalMemoryRequired;
    /**
     * Time of the first point of the block being built; after parseInitialFST it holds the stored
     * end time, from which appended data continues.
     */
    private long blockStartTime;

    /**
     * Changes recorded in the current block; it becomes -1 after a failed change line, which stops
     * parsing.
     */
    private int totalChanges;

    private String vcdFile;
    private String fstFile;
    /**
     * Counted down once when run finishes, whatever the outcome.
     */
    private CountDownLatch latch = new CountDownLatch(1);
    private Runnable callbackFunction;
    /**
     * Characters consumed from the VCD, each line counted as its length plus the platform line
     * separator length; stored in the header so that refresh can seek there and resume.
     */
    private long vcdLastPosition;
    /**
     * Used only to map the existing output in parseInitialFST and closed right after; the mapping
     * stays usable once the channel is closed.
     */
    private FileChannel vcdChannel;
	private ByteBuffer vcdMappedBuffer;
	/**
	 * Offset of the header slot that holds the end time; refresh rewrites that slot and the two
	 * that follow it.
	 */
	private int endTimeFSTPosition;
	private String dateTimeString = "";
	/**
	 * Written to the header by writeMetadata in enum order; during convert only
	 * IncompleteHierarchy is put here.
	 */
	private Map<DVTVCDUtilsCommon.DSTMetadataItem, Object> metadataItems = new EnumMap<>(DVTVCDUtilsCommon.DSTMetadataItem.class);

	/**
	 * Time shown as the initial view limit: the stamp before the 100th time stamp of the value
	 * section, or the last time when there are fewer.
	 */
	private long initialDiagramUpperTimeLimit;
	/**
	 * Becomes false only when parseVCDHeader reaches an exact "$enddefinitions $end" line, or when
	 * parseInitialFST reads a stored flag other than 1.
	 */
	private boolean incompleteHierarchy = true;
	/**
	 * Offset of the timescale byte, which writeFSTHeader sets to 6, right after the four magic
	 * bytes, the version and the revision.
	 */
	private long timescalePosition;

    public VCD2FST(String name, String vcdFile, String fstFile, Runnable callbackFunction) {
        super(name);
        this.callbackFunction = callbackFunction;
        this.fstFile = fstFile;
        this.vcdFile = vcdFile;
    }

    /**
     * Seeks back to the reserved timescale area and writes the exponent byte, the scale as a
     * 4-byte int and the NUL-terminated date string. It then restores the channel position so the
     * hierarchy stream continues where it stopped. It uses the date string held at call time, so a
     * $date section that comes after $timescale is not written here.
     */
    private void writeTimescale(FileChannel outChannel) throws IOException {
		long savedPosition = outChannel.position();
		outChannel.position(timescalePosition);
    	ByteBuffer buffer = ByteBuffer.allocate(100 + 8);
		buffer.put(DVTVCDUtils.getTimescaleExponent(timeUnit));
		buffer.putInt(timeScale);
		writeString(buffer, dateTimeString);
		buffer.flip();
		outChannel.write(buffer);
		buffer.clear();
		outChannel.position(savedPosition);
	}

    /**
     * Reads the $date section of the VCD header, with white space removed.
     */
    public String getVCDDateTimeString() {
    	String dateTimeString = "";
		try {
			try (BufferedReader br = new BufferedReader(new FileReader(vcdFile), 33554432)) {
	    		String line;
				// Reading stops at the first line containing $scope; when several $date sections
				// come before it, the last one wins. An IOException is logged and yields the empty
				// string.
				while ((line = br.readLine()) != null && !line.contains("$scope")) {
					if (line.startsWith("$date")) {
						dateTimeString = getDateTimeString(br, line);
					}
				}
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return dateTimeString;
	}

	/**
	 * Collects the lines of a $date section up to and including $end,
	 * with white space removed.
	 */
	private String getDateTimeString(BufferedReader br, String line) throws IOException {
		StringBuilder sb = new StringBuilder("");
		// The first line is taken without checking it for $end; later lines are appended until one
		// containing $end, which is kept too, or until the end of input.
		do {
			sb.append(line);
		} while((line = br.readLine()) != null && !line.contains("$end"));
		if (line != null) {
			sb.append(line);
		}
		String dateTimeString = sb.toString();
		// Removing white space joins everything; for example "$date", "  today" and "$end" become
		// "$datetoday$end", so the section markers stay in the result.
		dateTimeString = DVTVCDUtils.WHITE_SPACE_PATTERN.matcher(dateTimeString).replaceAll("");
		return dateTimeString;
	}
    
    /**
     * Streams the scope and variable tree into the file as tokens: FST_ST_VCD_SCOPE for a scope,
     * -4 to -3 for a variable, FST_ST_VCD_UPSCOPE for an upscope,
     * and FST_ST_END_HIERARCHY to end. The IncompleteHierarchy flag stays at 1 unless
     * "$enddefinitions $end" is seen.
     */
    private void parseVCDHeader(String inputFile, FileChannel outChannel, IProgressMonitor monitor) throws IOException {
        // One 32 MiB direct buffer collects the hierarchy tokens and is flushed whenever fewer
        // than 100 bytes remain, so the tokens land right after the header in the order they are
        // produced.
        ByteBuffer varBuffer = ByteBuffer.allocateDirect(33554432);
        // The flag is set to 1 before parsing, so a header that ends early or is cancelled stays
        // marked incomplete in the stored metadata.
        metadataItems.put(DVTVCDUtilsCommon.DSTMetadataItem.IncompleteHierarchy, (byte) 1);
        try (BufferedReader br = new BufferedReader(new FileReader(inputFile), 33554432)) {
            String line;
            StringBuilder sb = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (varBuffer.remaining() < 100) {
                    varBuffer.flip();
                    outChannel.write(varBuffer);
                    varBuffer.clear();
                }
                if (line.startsWith("$date")) {
                	dateTimeString = getDateTimeString(br, line);
                } else if (line.startsWith("$timescale")) {
                    // A $timescale value may span several lines; they are joined with spaces up to
                    // a line holding $end, and a missing $end simply ends at the end of input.
                    sb = new StringBuilder(line);
                    while (!line.contains("$end")) {
                        line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(" ").append(line);
                    }
                    String timescale = sb.toString();
                    Matcher m = DVTVCDUtils.TIMESCALE_PATTERN.matcher(timescale);
                    if (m.find()) {
                        timeScale = Integer.parseInt(m.group(1));
                        timeUnit = m.group(2);
                        // The timescale area is written in place each time a $timescale section
                        // matches the pattern.
                        writeTimescale(outChannel);
                    }
                } else if (line.startsWith("$var")) {
                    // A $var line is split on white space, and addVarDefinition ignores lines with
                    // fewer than six tokens.
                    addVarDefinition(varBuffer, DVTVCDUtils.WHITE_SPACE_PATTERN.split(line));
                } else if (line.startsWith("$scope")) {
                	// Cancellation is checked only at scope lines; returning here skips the end
                	// token and the final flush, so the flag keeps its value of 1.
                	if (monitor.isCanceled()) {
                    	return;
                    }
                    pushScope(varBuffer, line);
                } else if (line.startsWith("$upscope")) {
                    varBuffer.put(DVTVCDUtils.FST_ST_VCD_UPSCOPE);
                } else if (line.equals("$enddefinitions $end")) {
                	metadataItems.put(DVTVCDUtilsCommon.DSTMetadataItem.IncompleteHierarchy, (byte) 0);
                	incompleteHierarchy = false;
                    break;
                }
            }
            // The end token is appended and the rest of the buffer is written out, whether the
            // loop ended at $enddefinitions or at the end of input.
            varBuffer.put(DVTVCDUtils.FST_ST_END_HIERARCHY);
            varBuffer.flip();
            outChannel.write(varBuffer);
            varBuffer.clear();
        }
    }

    /**
     * Expects "$scope type name ..."; the second and third white-space tokens become the scope
     * type and name, and a shorter line throws ArrayIndexOutOfBoundsException.
     */
    private void pushScope(ByteBuffer varBuffer, String line) {
        String[] items = DVTVCDUtils.WHITE_SPACE_PATTERN.split(line);
        String scopeType = items[1];
        String scopeName = items[2];
        varBuffer.put(DVTVCDUtils.FST_ST_VCD_SCOPE);
        writeString(varBuffer, scopeType);
        writeString(varBuffer, scopeName);
    }

    private void addVarDefinition(ByteBuffer varBuffer, String[] tokens) {
        // A well-formed line has six tokens, such as "$var wire 1 ! clk $end", or seven when a
        // dimension such as "[7:0]" comes before $end; shorter lines are ignored.
        if (tokens.length < 6) {
            return;
        }
        String typeStr = tokens[1];
        // A width that is not a number throws NumberFormatException, which ends parseVCDHeader and
        // convert.
        int width = Integer.parseInt(tokens[2]);
        String id = tokens[3];
        String name = tokens[4];

        String dimension = "";
        if (tokens.length > 6) {
            dimension = tokens[5];
        }
        byte type = DVTVCDUtils.mapVCDTypeToFST(typeStr);

        // Every declaration gets a fresh index equal to the current signal count, even when its
        // identifier code is already known.
        Integer aliasIndex = symbolToIndex.get(id);
        int index = signalNames.size();

        // A repeated code is added to the alias list of its first index; for example, a later
        // "$var wire 1 ! clk2 $end" gets index 1 with alias 0. The first use of a code registers
        // itself as owner of a one-entry list.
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

        // Width and name are stored for aliases too, which keeps widths and signalNames aligned
        // with the index.
        widths.add(width);
        signalNames.add(name);

        // Record layout: -4, the type byte, the code, the varint index, the varint width, the
        // name, the dimension, a zigzag svarint of the first index or -1, and -3; parseInitialFST
        // reads it back in the same order.
        varBuffer.put((byte) -4);
        varBuffer.put(type);
        writeString(varBuffer, id);
        writeVarint(varBuffer, index);
        writeVarint(varBuffer, width);
        writeString(varBuffer, name);
        writeString(varBuffer, dimension);
        writeSvarint(varBuffer, aliasIndex != null ? aliasIndex : -1);
        varBuffer.put((byte) -3);
    }

    /**
     * Reads $dumpvars lines up to a line that is exactly "$end" and stores each value in
     * initialValues under the first index of its code, counting consumed characters as it goes.
     * "b1010 #" gives value "1010" for code "#", and "1!" gives value "1" for code "!". Unknown
     * codes are skipped, and cancellation returns early.
     */
    private void createDumpVarsInfo(BufferedReader br, IProgressMonitor monitor) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
        	vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
            if (line.isEmpty()) {
                continue;
            } else if (line.equals("$end")) {
                break;
            }
            // The type letter is lowercased, so "B" and "R" lines are handled like "b" and "r",
            // and a scalar "X" is stored as "x".
            char variableType = Character.toLowerCase(line.charAt(0));
            if (monitor.isCanceled()) {
            	return;
            }
            String value;
            if (variableType == 'b' || variableType == 'r') {
                String[] tokens = line.split(" ");
                value = tokens[0].substring(1);
                String symbol = tokens[1];
                Integer indexObj = symbolToIndex.get(symbol);
                if (indexObj != null) {
                    initialValues[indexObj] = value;
                }
            } else {
                value = variableType + "";
                String symbol = line.substring(1);
                Integer indexObj = symbolToIndex.get(symbol);
                if (indexObj != null) {
                    initialValues[indexObj] = value;
                }
            }
        }
    }

    /**
     * Gives every signal an unknown start value of one "x" per bit; width 4 gives "xxxx", and
     * widths of 0 or 1 give "x".
     */
    private String[] getInitialValues() {
        int size = widths.size();
        String[] currentValues = new String[size];
        for (int i = 0; i < size; i++) {
            Integer width = widths.get(i);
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
     * Maps the existing DST file, loads its header and signal table, and records where the VCD was
     * last read. It returns false when the stored hierarchy is incomplete or nothing can be resumed, which makes
     * refresh fall back to a full conversion. Any other failure is logged and still returns true.
     */
    public boolean parseInitialFST() {
    	try {
    		// The whole output is mapped read-only, so the reads below see the file content as it
    		// was when it was mapped.
    		vcdChannel = FileChannel.open(Paths.get(fstFile), StandardOpenOption.READ);
            long fileSize = vcdChannel.size();
            ByteBuffer buffer = vcdChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
            vcdChannel.close();

            byte[] magic = new byte[4];
            buffer.get(magic);
            // The first four bytes must be "DST" followed by a zero byte, as written by
            // writeFSTHeader.
            if (!new String(magic).equals("DST" + (char) 0)) {
                throw new IOException("Not a valid DST file");
            }

            @SuppressWarnings("unused")
			byte version = buffer.get();
			@SuppressWarnings("unused")
			byte revision = buffer.get();
			@SuppressWarnings("unused")
			byte timescaleUnit = buffer.get();
			@SuppressWarnings("unused")
			int timescaleValue = buffer.getInt();
			// Skips the 100-byte date area, so readDSTMetadataItems starts at the metadata size
			// field that writeFSTHeader wrote.
			buffer.position(buffer.position() + 100);

			metadataItems = DVTVCDUtils.readDSTMetadataItems(buffer);
			// A missing item counts as 0, which means the hierarchy is complete.
			incompleteHierarchy = ((byte) metadataItems.getOrDefault(DVTVCDUtilsCommon.DSTMetadataItem.IncompleteHierarchy, (byte) 0)) == 1;
			if (incompleteHierarchy) {
				return false;
			}
			@SuppressWarnings("unused")
			long blockCount = buffer.getLong();
			@SuppressWarnings("unused")
			long blockUpperTimeLimit = buffer.getLong();
			// The third long is the stored end time. Its offset is kept for
			// updateHeaderPlaceHoldersRefresh, and the time becomes blockStartTime so appended
			// data continues from it.
			endTimeFSTPosition = buffer.position();
			blockStartTime = buffer.getLong();
			totalMemoryRequired = buffer.getLong();

			// With no data blocks, or a zero end time, nothing can be resumed, so refresh falls
			// back to a full conversion.
			if (totalMemoryRequired == 0) {
				return false;
			}
			if (blockStartTime == 0) {
				return false;
			}
			
			// The VCD position where the previous pass stopped; refresh seeks there.
			vcdLastPosition = buffer.getLong();

			byte token;
			// Replays the hierarchy tokens to rebuild signalNames and symbolToIndex. Any token
			// other than a scope or a variable, such as an upscope, is a single byte and is
			// stepped over. Widths are read but not kept, so widths stays empty during refresh.
			do {
				token = buffer.get();
				switch (token) {
				case DVTVCDUtils.FST_ST_VCD_SCOPE:
					@SuppressWarnings("unused")
					String scopeType = DVTVCDUtils.readString(buffer);
					@SuppressWarnings("unused")
					String scopeName = DVTVCDUtils.readString(buffer);
					break;

				case -4:
					@SuppressWarnings("unused")
					byte type = buffer.get();
					String symbol = DVTVCDUtils.readString(buffer);
					int index = DVTVCDUtils.readVarint(buffer);
					@SuppressWarnings("unused")
					int width = DVTVCDUtils.readVarint(buffer);
					String name = DVTVCDUtils.readString(buffer);
					signalNames.add(name);
					@SuppressWarnings("unused")
					String dimension = DVTVCDUtils.readString(buffer);
					int alias = DVTVCDUtils.readSvarint(buffer);
					// Only the first declaration of a code, stored with alias -1, becomes the
					// target of its change lines, matching addVarDefinition.
					if (alias == -1) {
						symbolToIndex.put(symbol, index);
					}
					@SuppressWarnings("unused")
					byte end = buffer.get();
					break;
				}
			} while (token != DVTVCDUtils.FST_ST_END_HIERARCHY);

    		// The buffer is left just after the end-of-hierarchy token, where
    		// getLastBlockPositionInFST starts its walk.
    		vcdMappedBuffer = buffer;
    	} catch (Exception e) {
    		DVTLogger.INSTANCE.logError(e);
    	}
    	return true;
    }
    
	/**
	 * Walks every block after the header. The geometry block (FST_BL_GEOM) is skipped by its
	 * compressed length, and each data block (FST_BL_VCDATA) is skipped by its stored length plus
	 * the 8-byte length field. The result is the position of the length field of the last data
	 * block, or 0 when there is none.
	 */
	private long getLastBlockPositionInFST() {
		long lastPosition = 0;
		// Any byte that is neither block type is consumed on its own and the walk moves on.
		while (vcdMappedBuffer.hasRemaining()) {
			byte blockType = vcdMappedBuffer.get();
			// The geometry header is a 4-byte count, an 8-byte raw length and an 8-byte stored
			// length, after which only the stored bytes are skipped.
			if (blockType == DVTVCDUtils.FST_BL_GEOM) {
				vcdMappedBuffer.getInt();
				vcdMappedBuffer.getLong();
				long compressedLength = vcdMappedBuffer.getLong();
				int newPosition = vcdMappedBuffer.position() + (int) compressedLength;
				vcdMappedBuffer.position(newPosition);
				continue;
			} else if (blockType == DVTVCDUtils.FST_BL_VCDATA) {
				lastPosition = vcdMappedBuffer.position();
				long blockLength = vcdMappedBuffer.getLong();
				// The length field counts the bytes after it, so the next block starts at
				// lastPosition + 8 + blockLength; a length of 500 at offset 1000 puts the next
				// type byte at 1508.
				vcdMappedBuffer.position((int) (lastPosition + blockLength + 8L));
			}
		}
		return lastPosition;
	}

	/**
	 * Reads the position table written by computePositionData and replaces the start value of each
	 * signal that changed in the block with its last value; unchanged signals keep their
	 * block-start value. Entries are zigzag svarints: an even 2n skips n signals, an odd positive
	 * value adds value >> 1 to the running 1-based wave offset, a negative odd value names the
	 * signal whose stream is shared, and 1 repeats the last shared reference.
	 */
	private void computeLastValuesFromFST(byte [] wavesData, byte [] positionData, String [] initialValues) 
			throws IOException {
		
		ByteArrayInputStream posStream = new ByteArrayInputStream(positionData);

		Map<Integer, Integer> indexToPosition = new HashMap<>();

		int currentPositionInWaveData = 0;
		int lastNegativeValue = 0;
		int currentSignalIndex = -1;

		while (posStream.available() > 0) {
			// The index moves one step per entry, and a skip of n adds n - 1 more, so the next
			// entry lands on the signal after the run. For example, entries 4 then 11 mean signals
			// 0 and 1 are unchanged and signal 2 is at offset 5.
			currentSignalIndex += 1;
			int position = DVTVCDUtils.readSvarint(posStream);
			if ((position & 1) == 0) {
				int runLength = position >> 1;
				currentSignalIndex += runLength - 1;
				continue;
			}

			if (position < 0) {
				// Reverses (-id - 1) << 1 | 1: entry -5 shifts to -3 and gives reference index 2,
				// whose offset was recorded when signal 2 was read.
				int indexOfReference = -(position >> 1) - 1;
				position = indexToPosition.get(indexOfReference);

        		initialValues[currentSignalIndex] = getLastValueOfSignal(position, wavesData);
				
				lastNegativeValue = indexOfReference;
			} else if (position == 1) {
				int indexOfReference = lastNegativeValue;
				position = indexToPosition.get(indexOfReference);

        		initialValues[currentSignalIndex] = getLastValueOfSignal(position, wavesData);
			} else {
				currentPositionInWaveData += (position >> 1);
				indexToPosition.put(currentSignalIndex, currentPositionInWaveData);

        		initialValues[currentSignalIndex] = getLastValueOfSignal(currentPositionInWaveData, wavesData);
			}
		}
	}
	
	/**
	 * Positions are 1-based, so the stream skips position - 1 bytes to reach the varint length
	 * prefix of the stored wave. It then walks the (varint time index, NUL-terminated value) pairs
	 * and keeps the last value; a wave holding (1, "0") and (3, "1") yields "1".
	 */
	private String getLastValueOfSignal(int position, byte[] wavesData) throws IOException {

		ByteArrayInputStream waveStream = new ByteArrayInputStream(wavesData);
		long skipBytes = (long) position - 1;
		String lastValue = null;

		if (waveStream.skip(skipBytes) < 0) {
			return lastValue;
		}
		int waveLength = DVTVCDUtils.readVarint(waveStream);
		byte[] waveData = new byte[waveLength];
		if (waveStream.read(waveData) < 0) {
			return lastValue;
		}
		ByteBuffer changeStream = ByteBuffer.wrap(waveData);

		while (changeStream.hasRemaining()) {
			@SuppressWarnings("unused")
            int timeDeltaInc = DVTVCDUtils.readVarint(changeStream);
			lastValue = DVTVCDUtils.readString(changeStream);
		}
		return lastValue;
	}

	/**
	 * Reads the last data block from its length field on. The three longs after the field are
	 * skipped, and the start values are decompressed only when their stored and raw lengths
	 * differ, since compress leaves short or incompressible data raw.
	 */
	private String[] getLastValuesFromFST(int lastBlockPosition) throws IOException {
		vcdMappedBuffer.position(lastBlockPosition);
		vcdMappedBuffer.getLong();
		@SuppressWarnings("unused")
		long blockStartTime = vcdMappedBuffer.getLong();
		@SuppressWarnings("unused")
		long blockEndTime = vcdMappedBuffer.getLong();
		@SuppressWarnings("unused")
		long bitsMemReq = vcdMappedBuffer.getLong();
		int bitsUncompressedLength = DVTVCDUtils.readVarint(vcdMappedBuffer);
		int bitsCompressedLength = DVTVCDUtils.readVarint(vcdMappedBuffer);
		int bitsCount = DVTVCDUtils.readVarint(vcdMappedBuffer);
		byte[] initialValuesBytes = new byte[bitsCompressedLength];
		vcdMappedBuffer.get(initialValuesBytes);
		String[] initialValues = null;
		if (bitsCompressedLength != bitsUncompressedLength) {
			initialValuesBytes = DVTVCDUtils.decompress(initialValuesBytes, bitsUncompressedLength);
		}
		initialValues = DVTVCDUtils.readInitialValues(bitsCount, initialValuesBytes);
		// The wave section must be consumed completely here, because the next long is the length
		// of the position table, which writeVCDataBlock stores uncompressed.
		byte[] wavesData = DVTVCDUtils.extractWaveData(vcdMappedBuffer);

		long positionDataLength = vcdMappedBuffer.getLong();
		byte[] positionData = new byte[(int) positionDataLength];
		vcdMappedBuffer.get(positionData);

		computeLastValuesFromFST(wavesData, positionData, initialValues);

		return initialValues;
	}

	/**
	 * Appends to the DST file the value changes written to the VCD after the
	 * last parsed position; falls back to a full conversion when the stored
	 * hierarchy is incomplete.
	 */
    public void refresh(IProgressMonitor monitor) throws IOException {
    	// The lock object is shared by path string through DST_FILE_LOCKS, so convert and refresh
    	// on the same output do not interleave. The fallback call to convert takes the same
    	// monitor again, which Java allows for the thread that already holds it.
    	Object mutex = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(fstFile, k -> new Object());
    	synchronized (mutex) {

    		if (!parseInitialFST()) {
    			convert(monitor);
    			return;
    		}

    		int lastBlockPosition = (int) getLastBlockPositionInFST();
    		// The values at the end of the stored data become the start values of the first
    		// appended block.
    		initialValues = getLastValuesFromFST(lastBlockPosition);

    		boolean hasChanges = false;
    		
    		try(FileChannel outChannel = FileChannel.open(Paths.get(fstFile), StandardOpenOption.WRITE)) {
	
    			// New blocks are appended after everything already stored; only the header slots
    			// are rewritten in place.
    			outChannel.position(outChannel.size());

    			ByteBuffer blockBuffer = ByteBuffer.allocateDirect(33554432);

    			int signalSize = signalNames.size();
    			// currentValues follows every change, while initialValues keeps the values at the
    			// start of the block being built.
    			String[] currentValues = initialValues.clone();
    			int blocksCounter = 1;

    			for (int i = 0; i < signalSize; ++i) {
    				waveStreams.put(i, new ByteArrayOutputStream());
    			}
	
    			RandomAccessFile vcdRandomAccessFile = null;
    			BufferedReader br = null;
	
    			// lastTime starts at the stored end time, so a time stamp earlier than it ends the
    			// refresh.
    			lastTime = blockStartTime;
    			boolean isFirstLine = true;
	
    			try {
    				File vcd  = new File(vcdFile);
    				vcdRandomAccessFile = new RandomAccessFile(vcd, "r");
    				// The reader wraps a stream on the same descriptor, so it starts reading at
    				// the offset set by seek.
    				vcdRandomAccessFile.seek(vcdLastPosition);
    				FileDescriptor fd = vcdRandomAccessFile.getFD();
    				br = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(fd))));
			    
    				String line;
    				int initialLineLength = 0;

    				while ((line = br.readLine()) != null) {
    					initialLineLength = line.length();
    					vcdLastPosition += initialLineLength + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
    					line = line.trim();
			    		
    					if (line.isEmpty()) {
    						continue;
    					}
    					if (line.startsWith("$comment")) {
    						if (!line.contains("$end")) {
    							ignoreComment(br);
    						}
    						continue;
    					}
				    
    					if (line.startsWith("#")) {
    						// A bare "#" parses as -1, which is below any non-negative lastTime
    						// and so ends reading.
    						long time = Long.parseLong(line.length() > 1 ? line.substring(1) : "-1");
    						if (time < lastTime) {
    							break;
    						} else {
    							// The first new time stamp opens the block with a delta of 0,
    							// because lastTime is set to it first, and timeIndex goes from 0
    							// to 1. globalStartTime is set here, but refresh does not write it
    							// back.
    							if (isFirstLine) {
    								globalStartTime = time;
    								blockStartTime = time;
    								lastTime = time;
    								isFirstLine = false;
    							}
	    						timeDelta = time - lastTime;
	    						writeVarint(timeStream, timeDelta);
	    						lastTime = time;
	    						++timeIndex;
	    						globalEndTime = time;
    						}
	    					// A block is written once it holds 100000 time points or 1000000
	    					// changes; until then reading continues.
	    					if (timeIndex < 100000 && totalChanges < 1000000) {
	    						continue;
	    					}
	    					writeBlock(outChannel, blockBuffer);
	    					DVTLogger.INSTANCE.logDebug("[VCD REFRESH] Wrote block " + blocksCounter++ + " ||  Start Time: " + blockStartTime + " End Time: " + globalEndTime);
				    		
    						// The next block starts from the running values, and resetBlock makes
    						// the time just read its first point with delta 0, so that time both
    						// closes one block and opens the next.
    						initialValues = currentValues.clone();
						    resetBlock(signalSize, time);
						    continue;
				    	} else {
				    		// Changes that arrive before any new time stamp belong to the stored
				    		// end time, so a zero delta opens point 1 at blockStartTime for them.
				    		if (isFirstLine) {
				    			isFirstLine = false;
				    			timeIndex = 1;
				    			timeDelta = 0;
				    			globalEndTime = blockStartTime;
				    			writeVarint(timeStream, timeDelta);
				    		}
				    		// A result of -1 means an unknown code or a line that could not be
				    		// parsed. Reading stops there, and the data read so far is still
				    		// written.
				    		totalChanges = writeVarModif(currentValues, timeIndex, line, totalChanges);
				    		if (!hasChanges && totalChanges > 0) {
				    			hasChanges = true;
				    		}
				    		if (totalChanges == -1) {
				    			break;
				    		}
				    	}
    				}
    				// The length of the last line read is handed back, so the next refresh reads
    				// that line again; when the loop ended at the end of input, this is the final
    				// line of the VCD.
    				vcdLastPosition -= initialLineLength + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
				    // write the final block
				    if (timeIndex != 0 && !isFirstLine && hasChanges) {
				    	writeBlock(outChannel, blockBuffer);
				    	DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote FINAL block " + blocksCounter++ + " ||  Start Time: " + blockStartTime + " End Time: " + globalEndTime);
				    }
				    // End time, memory total and VCD position are rewritten whenever any time
				    // stamp or change line was read.
				    if (!isFirstLine) {
				    	updateHeaderPlaceHoldersRefresh(outChannel, this.endTimeFSTPosition);
				    }
    			} finally {
    				// The nested finally closes the random access file even when closing the
    				// reader throws.
    				try {
    					if (br != null) {
    						br.close();
    					}
    				} finally {
    					if (vcdRandomAccessFile != null) {
    						vcdRandomAccessFile.close();
    					}
    				}
    			}
    		}
    	}
	}

	/**
     * Converts the VCD file into the DST format.
     */
    public void convert(IProgressMonitor monitor) throws IOException {
    	Object mutex = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(fstFile, k -> new Object());
    	synchronized (mutex) {
    	
	        // The output is created or truncated, so any earlier content is lost.
	        try (FileChannel outChannel = FileChannel.open(Paths.get(fstFile), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
	            // The header goes first with placeholders; timeInfoPos is the metadata offset that
	            // updateHeaderPlaceHolders fills at the end.
	            long timeInfoPos = writeFSTHeader(outChannel);
	            parseVCDHeader(vcdFile, outChannel, monitor);
	            // With an incomplete header no data blocks follow. The header is still finished
	            // with the flag at 1, so a later refresh falls back to a full conversion.
	            if (incompleteHierarchy) {
		            updateHeaderPlaceHolders(outChannel, timeInfoPos);
	            	return;
	            }
	
	            ByteBuffer blockBuffer = ByteBuffer.allocateDirect(33554432);
	
	            int signalSize = signalNames.size();
	            // Every signal starts unknown until $dumpvars or a change sets it.
	            initialValues = getInitialValues();
	            String[] currentValues = initialValues.clone();
	            int blocksCounter = 1;
	
	            for (int i = 0; i < signalSize; ++i) {
	                waveStreams.put(i, new ByteArrayOutputStream());
	            }
	
	            // The VCD is read again from the start. Lines up to $enddefinitions were already
	            // turned into hierarchy tokens, so here they are only counted into
	            // vcdLastPosition.
	            try (BufferedReader br = new BufferedReader(new FileReader(vcdFile), 33554432)) {
	                String line;
	                while ((line = br.readLine()) != null) {
	                	if (line.trim().equals("$enddefinitions $end")) {
	                		break;
	                	}
		                vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
	                }
	
	                // parse the $dumpvars section and initial time value
	                if (line != null) {
	                	// The $enddefinitions line itself is counted too, but only when it was
	                	// found.
	                	vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
	                }
	                // Opens time point 1 and fills the start values from $dumpvars; the geometry
	                // block written next needs only the widths.
	                currentValues = parseDumpVarsAndInitialTime(currentValues, br, monitor);
	                writeVCDGeometryBlock(outChannel);
	                int nofTimeChanges = 0;
	                int initialLineLength = 0;
	                // parse value changes section
	                while ((line = br.readLine()) != null) {
	                	initialLineLength = line.length();
		                vcdLastPosition += initialLineLength + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
	                    line = line.trim();
	                    if (line.isEmpty()) {
	                        continue;
	                    }
	                    if (line.startsWith("$comment")) {
	                        if (!line.contains("$end")) {
	                            ignoreComment(br);
	                        }
	                        continue;
	                    }
	                    if (line.startsWith("#")) {
	                        long time = Long.parseLong(line.length() > 1 ? line.substring(1) : "-1");
	                        if (time < lastTime) {
	                            break;
	                        } else {
	                        	// nofTimeChanges counts time stamps in the value section, and at
	                        	// the 100th one lastTime still holds the previous stamp. After #0
	                        	// with stamps every 10, the 100th is #1000 and the limit becomes
	                        	// 990.
	                        	if (++nofTimeChanges == 100) {
	                        		initialDiagramUpperTimeLimit = lastTime;
	                        	}
                                timeDelta = time - lastTime;
                                writeVarint(timeStream, timeDelta);
                                lastTime = time;
                                ++timeIndex;
	                            globalEndTime = time;
	                        }
	                        // Cancelling returns before the final block and the header update; run
	                        // then deletes the output.
	                        if (monitor.isCanceled()) {
	                        	return;
	                        }
	                        // The limits match refresh: 100000 time points or 1000000 changes. The
	                        // stamp that triggers the write is the last point of the written block
	                        // and, after resetBlock, the first point of the next.
	                        if (timeIndex >= 100000 || totalChanges >= 1000000) {
	                        	writeBlock(outChannel, blockBuffer);
	                            DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote block " + blocksCounter++ + " ||  Start Time: " + blockStartTime + " End Time: " + globalEndTime);
	                            initialValues = currentValues.clone();
	                            resetBlock(signalSize, time);
	                        }
	                    } else {
	                        // No zero-delta point is opened here, because
	                        // parseDumpVarsAndInitialTime already opened time point 1.
	                        totalChanges = writeVarModif(currentValues, timeIndex, line, totalChanges);
	                        if (totalChanges == -1) {
	                            break;
	                        }
	                    }
	                }
	                // As in refresh, the last line read is handed back for the next refresh.
	                vcdLastPosition -= initialLineLength + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
	                if (initialDiagramUpperTimeLimit == 0) {
	                	initialDiagramUpperTimeLimit = lastTime;
	                }
	                // write the final block
	                if (timeIndex != 0) {
	                    writeBlock(outChannel, blockBuffer);
	                    DVTLogger.INSTANCE.logDebug("[VCD CONVERSION] Wrote FINAL block " + blocksCounter++ + " ||  Start Time: " + blockStartTime + " End Time: " + globalEndTime);
	                }
	                // Fills the metadata, with IncompleteHierarchy now 0, and the five longs of
	                // the time area.
	                updateHeaderPlaceHolders(outChannel, timeInfoPos);
	            }
	        }
    	}
    }

    /**
     * Consumes lines through the first one containing $end and counts each into vcdLastPosition;
     * callers use it only when the opening $comment line lacks $end.
     */
    private void ignoreComment(BufferedReader br) throws IOException {
        String line;
        while ((line = br.readLine()) != null) {
        	// skip lines up to $end
        	vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
        	if (line.contains("$end")) {
        		break;
        	}
        }
    }

    /**
     * Handles the stretch between $enddefinitions and the main value loop in up to three steps.
     * First it reads to $dumpvars or the first time stamp: $dumpvars is parsed and placed at time
     * 0, while a time stamp becomes the block start. After $dumpvars, the next time stamp is
     * opened as a further point. After a time stamp, exactly one more line is handled: $dumpvars,
     * another time stamp or a single change.
     */
    private String[] parseDumpVarsAndInitialTime(String[] currentValues, BufferedReader br, IProgressMonitor monitor)
            throws IOException {
        String line;
        boolean dumpVarsFound = false;
        boolean firstTimeFound = false;

        // parse until the $dumpvars section or the first time stamp
        while ((line = br.readLine()) != null) {
        	vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
            if (line.isEmpty()) {
                continue;
            }
            line = line.trim();
            if (line.startsWith("$comment") && !line.contains("$end")) {
                ignoreComment(br);
                continue;
            }
            if (line.startsWith("$dumpvars")) {
                createDumpVarsInfo(br, monitor);
                // The running values become a copy of the dumped values.
                currentValues = initialValues.clone();
                // A $dumpvars section that comes before any time stamp is placed at time 0 as the
                // block's first point.
                setInitialTime("#0");
                dumpVarsFound = true;
                break;
            }
            if (line.startsWith("#")) {
                setInitialTime(line);
                firstTimeFound = true;
                break;
            }
        }

        // parse the initial time section of the block
        while (!firstTimeFound && (line = br.readLine()) != null) {
        	vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
            if (line.isEmpty()) {
                continue;
            }
            line = line.trim();
            if (line.startsWith("$comment") && !line.contains("$end")) {
                ignoreComment(br);
                continue;
            }
            if (line.startsWith("#")) {
                currentValues = setCurrentTimeStamp(line);
                break;
            }
        }

        // parse the $dumpvars section at time 0 or the value change before $dumpvars section
        while (!dumpVarsFound && (line = br.readLine()) != null) {
        	vcdLastPosition += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
            if (line.isEmpty()) {
                continue;
            }
            line = line.trim();
            if (line.startsWith("$comment")) {
                if (!line.contains("$end")) {
                    ignoreComment(br);
                }
                continue;
            } else if (line.startsWith("$dumpvars")) {
                // Here the dumped values are stored at the already opened time point 1, as start
                // values rather than as changes.
                createDumpVarsInfo(br, monitor);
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
     * Adds a time point; with lastTime 0, "#5" writes delta 5, sets lastTime to 5 and moves
     * timeIndex from 1 to 2. It returns a copy of initialValues as the running values.
     */
    private String[] setCurrentTimeStamp(String line) throws IOException {
        String[] currentValues;
        currentValues = initialValues.clone();
        long time = Long.parseLong(line.substring(1));
        timeDelta = time - lastTime;
        writeVarint(timeStream, timeDelta);
        lastTime = time;
        ++timeIndex;
        globalEndTime = time;
        return currentValues;
    }

    /**
     * Opens the first point of the first block: "#0" sets the block and global start to 0, writes
     * delta 0 and sets timeIndex to 1.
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
     * The buffer holds the metadata bytes plus five longs (40 bytes), matching the placeholders
     * that writeFSTHeader reserved at timeInfoPos. The order is start time, initial view limit,
     * end time, memory total and VCD position.
     */
    private void updateHeaderPlaceHolders(FileChannel outChannel, long timeInfoPos) throws IOException {
    	int metadataByteSize = DVTVCDUtilsCommon.DSTMetadataItem.getAllMetadataSize();
    	ByteBuffer timeInfoBuffer = ByteBuffer.allocateDirect(metadataByteSize + 40);
    	writeMetadata(timeInfoBuffer);
    	timeInfoBuffer.putLong(globalStartTime);
    	timeInfoBuffer.putLong(initialDiagramUpperTimeLimit);
    	timeInfoBuffer.putLong(globalEndTime);
    	timeInfoBuffer.putLong(totalMemoryRequired);
    	timeInfoBuffer.putLong(vcdLastPosition);
    	timeInfoBuffer.flip();
    	outChannel.position(timeInfoPos);
    	outChannel.write(timeInfoBuffer);
    }

    /**
     * Rewrites only the last three of those longs, starting at the stored end-time slot; the start
     * time and view limit keep their values.
     */
    private void updateHeaderPlaceHoldersRefresh(FileChannel outChannel, long timeInfoPos) throws IOException {
    	ByteBuffer timeInfoBuffer = ByteBuffer.allocateDirect(24);
    	timeInfoBuffer.putLong(globalEndTime);
    	timeInfoBuffer.putLong(totalMemoryRequired);
    	timeInfoBuffer.putLong(vcdLastPosition);
    	timeInfoBuffer.flip();
    	outChannel.position(timeInfoPos);
    	outChannel.write(timeInfoBuffer);
    }
    
    /**
     * The whole block is built in the 32 MiB buffer before writing, so one block must fit in it; a
     * block with no time points adds nothing.
     */
    private void writeBlock(FileChannel outChannel, ByteBuffer blockBuffer) throws IOException {
        blockBuffer.clear();
        long memoryUsed = writeVCDataBlock(blockBuffer, blockStartTime, globalEndTime, timeIndex, initialValues);
        totalMemoryRequired += memoryUsed;
        blockBuffer.flip();
        outChannel.write(blockBuffer);
    }

    /**
     * Starts a new block at time: the change streams and the time stream are emptied, a 0 delta is
     * written for the new first point, and timeIndex becomes 1.
     */
    private void resetBlock(int signalsSize, long time) throws IOException {
        blockStartTime = time;
        totalChanges = 0;
        for (int i = 0; i < signalsSize; ++i) {
            waveStreams.get(i).reset();
        }
        timeStream.reset();
        timeDelta = 0;
        writeVarint(timeStream, timeDelta);
        timeIndex = 1;
    }

    /**
     * Records one change line under the first index of its code and returns the updated count.
     * "1!" sets value "1" and appends the current time index and "1" with its NUL terminator to
     * that signal's stream; "b1010 #" does the same with "1010".
     */
    private int writeVarModif(String[] currentValues, int timeIndex, String line, int totalChanges) {
        String value;
        Integer indexObj;
        OutputStream waveOut;
        try {
            char variableType = Character.toLowerCase(line.charAt(0));
            if (variableType == 'b' || variableType == 'r') {
                String[] tokens = line.split(" ");
                value = tokens[0].substring(1);
                String symbol = tokens[1];
                indexObj = symbolToIndex.get(symbol);
                if (indexObj != null) {
                    currentValues[indexObj] = value;
                    waveOut = waveStreams.get(indexObj);
                    writeVarint(waveOut, timeIndex);
                    writeString(waveOut, value);
                    ++totalChanges;
                } else if (!"$dumpoff".equals(line) && !"$dumpon".equals(line)
                        && !"$dumpvars".equals(line) && !"$end".equals(line)
                        && !line.startsWith("$dumpall")) {
                    DVTLogger.INSTANCE.logError("[VCD CONVERSION] : UNKNOWN SYMBOL FOUND: " + symbol + "\n");
                    throw new Exception("Symbol not found!");
                }
            } else {
                value = variableType + "";
                String symbol = line.substring(1);
                // Keyword lines land here; "$dumpoff", for example, has type '$' and code
                // "dumpoff". When no such code exists, the whole-line check lets it pass with the
                // count unchanged, while any other unknown code is logged and makes the method
                // return -1.
                indexObj = symbolToIndex.get(symbol);
                if (indexObj != null) {
                    currentValues[indexObj] = value;
                    waveOut = waveStreams.get(indexObj);
                    writeVarint(waveOut, timeIndex);
                    writeString(waveOut, value);
                    ++totalChanges;
                } else if (!"$dumpoff".equals(line) && !"$dumpon".equals(line)
                        && !"$dumpvars".equals(line) && !"$end".equals(line)
                        && !line.startsWith("$dumpall")) {
                    DVTLogger.INSTANCE.logError("[VCD CONVERSION] : UNKNOWN SYMBOL FOUND: " + symbol + "\n");
                    throw new Exception("Symbol not found!");
                }
            }
        } catch (Exception e) {
            // Any exception, such as a vector line with no code token, also gives -1.
            return -1;
        }
        return totalChanges;
    }

    /**
     * Writes every metadata item in enum order with its declared size of 4, 8 or 1 bytes; an item
     * of any other size writes nothing.
     */
    private void writeMetadata(ByteBuffer headerBuffer) {
		for (DVTVCDUtilsCommon.DSTMetadataItem metadataItem : DVTVCDUtilsCommon.DSTMetadataItem.values()) {
			Object metadataObjValue = metadataItems.getOrDefault(metadataItem, null);
			switch (metadataItem.dimension) {
			case 4: {
				Integer value = null;
				// A value is written only when it has the matching boxed type; a missing item or a
				// value of another type writes zero.
				if (!((metadataObjValue instanceof Integer)) || (value = (Integer) metadataObjValue) != metadataObjValue) {
					value = 0;
				}
				headerBuffer.putInt(value);
				break;
			}
			case 8: {
				Long value = null;
				if (!((metadataObjValue instanceof Long)) || (value = (Long) metadataObjValue) != metadataObjValue) {
					value = 0L;
				}
				headerBuffer.putLong(value);
				break;
			}
			case 1: {
				Byte value = null;
				if (!((metadataObjValue instanceof Byte)) || (value = (Byte) metadataObjValue) != metadataObjValue) {
					value = 0;
				}
				headerBuffer.put(value);
				break;
			}
			default:
				break;
			}
		}
	}
    
    /**
     * Layout: "DST" and a zero byte, version 0, revision 0, the timescale byte and int, 100
     * reserved bytes for the date, the metadata size, the metadata and five zero longs. The
     * returned metadata offset is 4 + 1 + 1 + 1 + 4 + 100 + 4 = 115, and metadata must stay within
     * 869 bytes to fit the 1024-byte buffer.
     */
    private long writeFSTHeader(FileChannel outChannel) throws IOException {
        ByteBuffer headerBuffer = ByteBuffer.allocateDirect(1024);
        headerBuffer.put("DST\0".getBytes());
        headerBuffer.put((byte) 0);
        headerBuffer.put((byte) 0);
        timescalePosition = headerBuffer.position();
        headerBuffer.put((byte) 0);
        headerBuffer.putInt(0);
        headerBuffer.put(new byte[100]);
        int metadataSize = DVTVCDUtilsCommon.DSTMetadataItem.getAllMetadataSize();
        headerBuffer.putInt(metadataSize);
        long timeInfoPos = headerBuffer.position();
        headerBuffer.put(new byte[metadataSize]);
        headerBuffer.putLong(0);
        headerBuffer.putLong(0);
        headerBuffer.putLong(0);
        headerBuffer.putLong(0);
        headerBuffer.putLong(0);
        headerBuffer.flip();
        outChannel.write(headerBuffer);
        return timeInfoPos;
    }

    /**
     * Writes the type byte, the signal count, the raw and stored lengths, and the widths as 4-byte
     * big-endian ints. Three signals give 12 raw bytes, below the 100-byte threshold of compress,
     * so both lengths are 12. An IOException is logged, and the result is always 0.
     */
    private long writeVCDGeometryBlock(FileChannel outChannel) {
        ByteBuffer buf = ByteBuffer.allocateDirect(33554432);
        int signalsNo = signalNames.size();

        buf.put(DVTVCDUtils.FST_BL_GEOM);
        buf.putInt(signalsNo);

        OutputStream bitsStream = new ByteArrayOutputStream(signalsNo);

        try {

            for (int i = 0; i < signalsNo; ++i) {
                bitsStream.write(ByteBuffer.allocate(4).putInt(widths.get(i)).array());
            }

            byte[] geometryData = ((ByteArrayOutputStream) bitsStream).toByteArray();
            byte[] geometryDataCompressed = compress(geometryData);

            buf.putLong(geometryData.length);
            buf.putLong(geometryDataCompressed.length);

            buf.put(geometryDataCompressed);
            buf.flip();
            outChannel.write(buf);
        } catch (IOException e) {
        	DVTLogger.INSTANCE.logError(e);
        }

        return 0;
    }

    /**
     * Lays out one data block after the type byte FST_BL_VCDATA: length, start, end, memory,
     * initial values, waves, positions and times. The length and memory slots are written as 0
     * and filled in at the end.
     */
    private long writeVCDataBlock(ByteBuffer buf, long startTime, long endTime, int timePointsSize,
            String[] currentValues) throws IOException {

        // A block without time points writes nothing and reports no memory.
        if (timePointsSize == 0) {
            return 0;
        }

        buf.put(DVTVCDUtils.FST_BL_VCDATA);
        int blockStartPos = buf.position();
        buf.putLong(0);
        buf.putLong(startTime);
        buf.putLong(endTime);
        int memoryRequiredPos = buf.position();
        buf.putLong(0);
        int signalSize = signalNames.size();
        // One NUL-terminated start value per signal, so every index needs a non-null value.
        OutputStream initialValuesStream = new ByteArrayOutputStream(signalSize);

        for (int i = 0; i < signalSize; ++i) {
            writeString(initialValuesStream, currentValues[i]);
        }

        byte[] initialValues = ((ByteArrayOutputStream) initialValuesStream).toByteArray();
        byte[] compressedBits = compress(initialValues);
        // Raw length, stored length and signal count come before the start values; a reader
        // decompresses only when the two lengths differ.
        writeVarint(buf, (long) initialValues.length);
        writeVarint(buf, (long) compressedBits.length);
        writeVarint(buf, (long) signalSize);
        buf.put(compressedBits);

        ByteArrayOutputStream wavesStream = new ByteArrayOutputStream();
        OutputStream positionStream = new ByteArrayOutputStream();

        Map<String, Integer> uniqueWaves = new HashMap<>();
        int[] positions = new int[signalSize];
        // Equal streams are stored once. positions gets a 1-based offset, 0 for no changes or
        // -(first index) - 1 for a repeat, and computePositionData encodes that.
        computeWaveData(signalSize, wavesStream, uniqueWaves, positions);
        computePositionData(positions, positionStream);

        byte[] wavesData = wavesStream.toByteArray();
        byte[] positionData = ((ByteArrayOutputStream) positionStream).toByteArray();
        byte[] timeData = timeStream.toByteArray();

        byte[] compressedTime = compress(timeData);
        byte[] compressedWaveData = compress(wavesData);

        writeVarint(buf, (long) uniqueWaves.size());
        // After the unique wave count come a zero byte, the raw and stored wave lengths and the
        // waves. The position table follows uncompressed with its 8-byte length, then the raw and
        // stored time lengths, the time point count and the times.
        buf.put((byte) 0);
        buf.putLong(wavesData.length);
        buf.putLong(compressedWaveData.length);
        buf.put(compressedWaveData);
        buf.putLong(positionData.length);
        buf.put(positionData);
        buf.putLong(timeData.length);
        buf.putLong(compressedTime.length);
        buf.putLong((long) timePointsSize);
        buf.put(compressedTime);

        // The memory figure sums the uncompressed sizes of the start values, waves, positions and
        // times.
        long memoryRequired = (long) initialValues.length + wavesData.length + positionData.length + timeData.length;

        int currentPos = buf.position();
        // The length counts the bytes after the length field and leaves out the type byte and the
        // field itself, which is how getLastBlockPositionInFST steps from block to block.
        long blockLength = currentPos - blockStartPos - Long.BYTES;
        int savedPos = buf.position();
        // Both placeholders are filled in, then the position is restored to the block end so the
        // caller's flip covers the whole block.
        buf.position(blockStartPos);
        buf.putLong(blockLength);

        buf.position(memoryRequiredPos);
        buf.putLong(memoryRequired);
        buf.position(savedPos);
        return memoryRequired;
    }

    /**
     * Encodes the positions as zigzag svarints. A run of n zeros becomes 2n, a positive offset
     * becomes its delta from the previous positive one shifted left with bit 0 set, a repeat of
     * the last negative value becomes 1, and any other negative becomes (value << 1) | 1. For
     * example, [0, 0, 5, -1, -1, 12] gives 4, 11, -1, 1, 15.
     */
    private void computePositionData(int[] positions, OutputStream posOut) throws IOException {
        int runLength = 0;
        int lastPositiveValue = 0;
        int lastNegativeValue = 0;
        for (int i = 0; i < positions.length; ++i) {
            int position = positions[i];
            if (position == 0) {
                ++runLength;
                // A run is written when the next entry is non-zero or the array ends.
                if (i == positions.length - 1 || positions[i + 1] != 0) {
                    writeSvarint(posOut, runLength << 1);
                    runLength = 0;
                }
            } else if (position > 0) {
                int delta = position - lastPositiveValue;
                writeSvarint(posOut, (delta << 1) | 1);
                lastPositiveValue = position;
            } else if (position == lastNegativeValue) {
                writeSvarint(posOut, 1);
            } else {
                writeSvarint(posOut, (position << 1) | 1);
                lastNegativeValue = position;
            }
        }
    }

    /**
     * For each signal, an empty stream gets position 0, and a stream equal in bytes to an earlier
     * one gets -(index of that earlier signal) - 1. A new stream gets the 1-based offset where its
     * varint length prefix starts, and then the prefix and bytes are appended; a first stream of 6
     * bytes sits at 1, so the next new one sits at 8.
     */
    private void computeWaveData(int signalSize, ByteArrayOutputStream wavesStream, Map<String, Integer> uniqueWaves,
            int[] positions) throws IOException {
        for (int i = 0; i < signalSize; ++i) {
            ByteArrayOutputStream waveStream = waveStreams.get(i);
            byte[] waveData = waveStream.toByteArray();
            if (waveData.length <= 0) {
                positions[i] = 0;
                continue;
            }
            // Streams are matched by their full content, so only streams with equal bytes share
            // one stored copy.
            String waveKey = new String(waveData, StandardCharsets.ISO_8859_1);
            if (uniqueWaves.containsKey(waveKey)) {
                int originalId = uniqueWaves.get(waveKey);
                positions[i] = -originalId - 1;
                continue;
            }

            int position = wavesStream.size() + 1;

            uniqueWaves.put(waveKey, i);
            positions[i] = position;

            writeVarint(wavesStream, (long) waveData.length);
            wavesStream.write(waveData);
        }
    }

    /**
     * Zigzag maps small magnitudes to small codes (0 to 0, -1 to 1, 1 to 2, -2 to 3). The code is
     * then written seven bits at a time, low group first, with bit 7 marking that more bytes
     * follow; 100 zigzags to 200 and goes out as 0xC8 0x01.
     */
    private void writeSvarint(OutputStream buf, int value) throws IOException {
        int zigzag = (value << 1) ^ (value >> 31);
        while (zigzag >= 128) {
            buf.write((byte) ((zigzag & 127) | 128));
            zigzag = zigzag >>> 7;
        }
        buf.write((byte) zigzag);
    }

    /**
     * Same encoding as the OutputStream overload, written into a ByteBuffer.
     */
    private void writeSvarint(ByteBuffer buf, int value) {
        int zigzag = (value << 1) ^ (value >> 31);
        while (zigzag >= 128) {
            buf.put((byte) ((zigzag & 127) | 128));
            zigzag = zigzag >>> 7;
        }
        buf.put((byte) zigzag);
    }

    /**
     * Unsigned base-128 varint, low seven bits first; 300 is written as 0xAC 0x02. A value below
     * 128, including any negative one, goes out as a single byte.
     */
    private void writeVarint(ByteBuffer buf, long value) {
        while (value >= 128) {
            buf.put((byte) ((value & 127) | 128));
            value = value >> 7;
        }
        buf.put((byte) value);
    }

    /**
     * Same encoding for an OutputStream; the last byte is passed as an int, of which write keeps
     * the low eight bits.
     */
    private void writeVarint(OutputStream out, long value) throws IOException {
        while (value >= 128) {
            out.write((byte) ((value & 127) | 128));
            value = value >> 7;
        }
        out.write((int) value);
    }

    /**
     * Strings are stored as their default-charset bytes followed by a zero byte that marks the
     * end.
     */
    private void writeString(ByteBuffer buf, String str) {
        buf.put(str.getBytes());
        buf.put((byte) 0);
    }

    private void writeString(OutputStream out, String str) throws IOException {
        out.write(str.getBytes());
        out.write(0);
    }

    /**
     * Inputs under 100 bytes stay raw, and larger ones are raw-deflated at the fastest level, with
     * the result kept only when it is smaller. Callers store both lengths, so equal lengths mean
     * the bytes are uncompressed.
     */
    private byte[] compress(byte[] data) throws IOException {

        if (data.length < 100) {
            return data;
        }
        byte[] compressed;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length)) {
            Deflater deflater = new Deflater(Deflater.BEST_SPEED, true);
            try (DeflaterOutputStream gzip = new DeflaterOutputStream(bos, deflater)) {
                gzip.write(data);
            }
            compressed = bos.toByteArray();
        }

        return (compressed.length < data.length) ? compressed : data;
    }

    /**
     * Drops the per-pass data by clearing and nulling the collections and streams; a later convert
     * or refresh on this instance would find them null.
     */
    public void deepClean() {
        this.timeStream = null;
        this.initialValues = null;

        if (this.waveStreams != null) {
            this.waveStreams.clear();
            this.waveStreams = null;
        }

        if (this.signalNames != null) {
            this.signalNames.clear();
            this.signalNames = null;
        }

        if (this.aliases != null) {
            this.aliases.clear();
            this.aliases = null;
        }

        if (this.symbolToIndex != null) {
            this.symbolToIndex.clear();
            this.symbolToIndex = null;
        }

        if (this.symbolToType != null) {
            this.symbolToType.clear();
            this.symbolToType = null;
        }

        if (this.widths != null) {
            this.widths.clear();
            this.widths = null;
        }

        if (this.symbolToWidth != null) {
            this.symbolToWidth.clear();
            this.symbolToWidth = null;
        }
    }

    /**
     * Runs a full conversion, then deletes the partial output on cancel or runs the callback
     * otherwise. Missing write permission is reported in a dialog on the UI thread through
     * asyncExec, and other failures are logged. In every case the latch is released and the fields
     * are cleared.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            convert(monitor);
            if (monitor.isCanceled()) {
            	Files.delete(Paths.get(fstFile));
            	return Status.CANCEL_STATUS;
            }
            callbackFunction.run();
            return Status.OK_STATUS;
        } catch (Exception e) {
        	if (e instanceof AccessDeniedException) {
            	Display.getDefault().asyncExec(() -> MessageDialog.openError(Utils.getActiveShell(), "No writing permissions",
                        "Cannot create .dst file in current directory."));
            	return Status.CANCEL_STATUS;
        	}
        	DVTLogger.INSTANCE.logError(e);
            return Status.CANCEL_STATUS;
        } finally {
            latch.countDown();
            deepClean();
        }
    }
}
