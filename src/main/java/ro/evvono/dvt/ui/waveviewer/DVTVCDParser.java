package ro.evvono.dvt.ui.waveviewer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.TimeNumbers;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.TimeScales;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon.UserActions;

public class DVTVCDParser {
	
	private IProject project;
	
	protected String vcdFilePath;
	private String configFilePath;
	private RandomAccessFile vcdFile;
	private BufferedInputStream bufferedInputStream;
	private BufferedReader bufferedReader;
	
	private DVTVCDModel vcdModel;
	private UserActions currentAction;
	protected WViewport viewport;
	
	
	private long currPositionInFile;
	protected TimeScaleInfo timeScaleInfo;
	private LinkedHashMap<Long, TimeChangeWrapper> timeChangesWrapperByTime;
	
	// vcdId -> model id of the first signal declared with that vcdId; later signals with the same vcdId are aliases
	private Map<String, String> modelIdByVcdId = new HashMap<String, String>();
	private int signalsNo;
	private long firstTimeToGetParsedNext;
	private long firstTimeParsedOnAllVariables;
	private long lastTimeFromVcd;
	private long firstTimeFromVcd;
	private long diagramLowerTimeLimit;
	protected long diagramUpperTimeLimit;
	protected Set<WaveViewerGenerationError> generationErrors;

	public DVTVCDParser(IProject project, String vcdFilePath, String configFilePath, DVTVCDModel vcdModel) {
		this.project = project;
		this.vcdFilePath = vcdFilePath;
		this.vcdModel = vcdModel;
		setConfigFilePath(configFilePath);
		timeChangesWrapperByTime = new LinkedHashMap<>();
		firstTimeParsedOnAllVariables = -1;
		lastTimeFromVcd = -1;
		firstTimeToGetParsedNext = Long.MAX_VALUE;
		this.diagramLowerTimeLimit = 0;
		this.diagramUpperTimeLimit = 100;
		this.firstTimeFromVcd = 0;
		generationErrors = new HashSet<WaveViewerGenerationError>();
	}
	
	public void setViewport(WViewport viewport) {
		this.viewport = viewport;
		
	}
	
	public WViewport getViewport() {
		return viewport;
	}

	/**
	 * This method parses for the first time the VCD file in order to view the signals on the diagram.
	 * It parses the varDef and dumpvars sections, the last time in the file and the first time changes, so the wave can be displayed in the shortest time
	 */
	public void parseInitial() {
		try {
			vcdFile = new RandomAccessFile(new File(vcdFilePath), "r");
			createBufferedLayer();
			parseAndCollectVarDefAndDumpvarsSections();
			if (getNofVariablesInModel() == 0) {
				generationErrors.add(WaveViewerGenerationError.NO_SIGNALS_FOUND_IN_VCD_FILE);
				return;
			}
			
			collectLastTimeFromVcd();
			
			parseAndCollectNextLinesInFile(true);
			
			diagramUpperTimeLimit = firstTimeToGetParsedNext;
			vcdModel.computeOrderedScopeInfos();
		} catch (IOException ioException) {
			if(ioException instanceof FileNotFoundException && ioException.getMessage().endsWith("(Permission denied)")){
				generationErrors.add(WaveViewerGenerationError.VCD_FILE_MISSING_READ_PERMISSION);
			} else if(ioException instanceof FileNotFoundException){
				generationErrors.add(WaveViewerGenerationError.VCD_FILE_NOT_FOUND);
			}
			DVTLogger.INSTANCE.logError(ioException);
		} catch (Exception exception) {
			generationErrors.add(WaveViewerGenerationError.VCD_FILE_PARSING_ERROR);
			DVTLogger.INSTANCE.logError(exception);
		}
	}
	
	/**
	 * This method parses the end of the file to see what is the last time in the file
	 */
	private void collectLastTimeFromVcd() {
		try {
			// Tail size heuristic: about 7 bytes per variable. With 200 variables the last 1400
			// bytes are scanned first, then the window moves back 1400 bytes at a time until a
			// time line is found.
			long avgLineLength = 7;// avg length of a line like '<varVal>!'
			long sectionSize = avgLineLength * getNofVariablesInModel();
			long sectionEndOffset = vcdFile.length() - 1;
			long sectionStartOffset = sectionEndOffset - sectionSize;
			long varModificationsStartOffset = currPositionInFile;
			// Never start the scan before the first value-change line, so header and $dumpvars
			// lines are not taken for time lines.
			long currentPos = sectionStartOffset >= varModificationsStartOffset ? sectionStartOffset : varModificationsStartOffset;
			// move backwards though the file at each iteration skipping one section at a time
			while (currentPos >= varModificationsStartOffset) {
				vcdFile.seek(currentPos);
				createBufferedLayer();
				String currentLine = "";
				while ((currentLine = bufferedReader.readLine()) != null) {
					StringTokenizer currentLineTokenizer = new StringTokenizer(currentLine);
					if (currentLineTokenizer.hasMoreElements() == false) {
						continue;
					}

					String token = currentLineTokenizer.nextToken();// ignore spaces
					if (currentLineTokenizer.hasMoreElements() == false && token.charAt(0) == '#' && token.length() > 1
							&& StringUtils.isNumeric(token.substring(1))) {
						// #8956610
						String currentTimeString = token.substring(1);
						BigInteger value = new BigInteger(currentTimeString);
						lastTimeFromVcd = value.longValue();
					}

					// Offsets are counted from decoded line lengths plus a fixed separator length,
					// so they match byte offsets only for single-byte characters and that exact
					// line ending.
					currentPos += currentLine.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;// TODO
																									// -
																									// find
					// a better method for this
					// ?

					if (currentPos > sectionEndOffset) {
						break;
					}
				}
				// The last time line in the first window that holds one is the file's last time,
				// so earlier windows need not be read.
				if (lastTimeFromVcd != -1) {
					return;
				}

				// go to the next section
				sectionEndOffset = sectionStartOffset;
				sectionStartOffset -= sectionSize;

				// Clamp the final window to the start of the value changes so it neither reads
				// header lines nor skips the first changes.
				if (sectionEndOffset > varModificationsStartOffset && sectionStartOffset < varModificationsStartOffset) {
					sectionStartOffset = varModificationsStartOffset;
				}
				currentPos = sectionStartOffset;
			}
			// No time line anywhere after the definitions: the last time defaults to 0.
			if (lastTimeFromVcd == -1) {
				lastTimeFromVcd = 0;
			}
		} catch (IOException ioException) {
			DVTLogger.INSTANCE.logError(ioException);
		}

	}

	
	private void createBufferedLayer() throws IOException {
		// Each buffered layer wraps the RandomAccessFile descriptor, so it reads from the position
		// set by the last seek. It must be rebuilt after every seek, because the old buffer may
		// already hold bytes read past that point.
		bufferedInputStream = new BufferedInputStream(new FileInputStream(vcdFile.getFD()));
		bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream, StandardCharsets.UTF_8));
	}
	
	/**
	 * Adds a signal value change to the main model.
	 * @return false if the line is incomplete or holds a value at time zero or a clock value, true otherwise.
	 */
	public boolean addVariableValueChangeToModel(String token, StringTokenizer currentLineTokenizer, 
																	TimeChangeWrapper currentTimeChange, Set<String> variablesToUpdate) {
		String valueString;
		String varId;
		char variableType = Character.toLowerCase(token.charAt(0));

		if (variableType == 'b' || variableType == 'r') {
			// b1111 ) and tokens do have spaces between them
			if (currentLineTokenizer.hasMoreTokens() == false) {
				// this token has no variable id and should be ignored
				return false;
			}
			valueString = token.substring(1);
			varId = currentLineTokenizer.nextToken();
		} else {
			valueString = String.valueOf(token.charAt(0));
			varId = token.substring(1);
		}

		LinkedHashMap<String, DVTVCDSignalWrapper> variablesByID = vcdModel.getSignalsByModelId();
		// Ids are resolved through the first signal declared with this vcdId, so a change on a
		// shared id is stored once, on that signal.
		String id = modelIdByVcdId.get(varId);
		DVTVCDSignalWrapper variable = variablesByID.get(id);
		if(variable == null){//this is a strange case, just ignore the variable
			return true;
		}
		
		// if the variable is defined at time 0, then the value from dumpvars
		// is not important - the definitive value will be added by the #0 line
		if (currentTimeChange.getTime() == 0) {
			variable.setValueAtTimeZero(valueString);
			vcdModel.addVarValueChangeToModel(new TimeChangeWrapper(firstTimeFromVcd, currPositionInFile), id, valueString, false);//if the current time is #0, then the value is added at firstTimeFromVcd
			return false;
		}

		// don't add clock values to model
		if (DVTVCDUtils.isCurrentVarModifInClock(variable, currentTimeChange.getTime(), valueString)) {
			return false;
		}

		ConcurrentLinkedDeque<DVTVCDVarModificationByTime> varModificationsByTime = variable.getVarModificationByTime();
		// current time is the first time of the diagram, so add all values
		if (variablesToUpdate == null) {
			//if the variable has any modifications after this one abort this one
			if(!varModificationsByTime.isEmpty() && varModificationsByTime.getLast().getTime() > currentTimeChange.getTime()){
				return true;
			}
			
			// if we're not zooming in
			// clear any values added at a lower time so we cannot have values from at 2 times which have the same
			// start time
			if (currentTimeChange.getTime() < diagramLowerTimeLimit && !varModificationsByTime.isEmpty()) {
				varModificationsByTime.pollLast();
				if (varModificationsByTime.isEmpty() && currentTimeChange.getTime() > firstTimeParsedOnAllVariables) {
					firstTimeParsedOnAllVariables = currentTimeChange.getTime();
				}
			}
			
			vcdModel.addVarValueChangeToModel(currentTimeChange, id, valueString, false);
			return true;
		}
		// current time has the lowest start time for the variable
		if (variablesToUpdate.contains(id) && (varModificationsByTime.isEmpty() || varModificationsByTime.getFirst().getTime() >= currentTimeChange.getTime())) {
			if (currentTimeChange.getTime() <= diagramUpperTimeLimit) {
				vcdModel.addVarValueChangeToModel(currentTimeChange, id, valueString, true);
			}
			// Once a value at or before the lower limit is found, the variable is covered for the
			// whole window and needs no earlier times.
			if (currentTimeChange.getTime() <= diagramLowerTimeLimit) {
				variablesToUpdate.remove(id);
			}
			return true;
		} 
		return true;
	}
	
	/**
	 * Forward scan from currPositionInFile that records each "#time" line's offset in
	 * timeChangesWrapperByTime and adds value changes to the model. It stops past
	 * diagramUpperTimeLimit, or on the initial parse once 100 times are known.
	 */
	private void parseAndCollectNextLinesInFile(boolean isInitialParse) throws IOException {		
		long currentTime = firstTimeToGetParsedNext;
		boolean shouldParseTime = true;
		
		TimeChangeWrapper currentTimeChangeWrapper = null;
		// don't parse the entire file
		
		Set<Long> timeChanges = timeChangesWrapperByTime.keySet();//correctly sorted
		List<Long> timeChangesSortedList = timeChanges.stream().collect(Collectors.toList());
		// read the rest of the file and add each time to the model
		
		vcdFile.seek(currPositionInFile);
		createBufferedLayer();
		String currentLine = "";
		while ((currentLine = bufferedReader.readLine()) != null) {
			// ignore spaces
			StringTokenizer currentLineTokenizer = new StringTokenizer(currentLine);
			if (currentLineTokenizer.hasMoreElements() == false) {
				currPositionInFile += currentLine.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
				continue;
			}


			String token = currentLineTokenizer.nextToken();// ignore spaces
			if (currentLineTokenizer.hasMoreElements() == false && token.charAt(0) == '#' && token.length() > 1) {
				// #8956610
				String currentTimeString = token.substring(1);
				BigInteger value = new BigInteger(currentTimeString);
				currentTime = value.longValue();
				// The first time reached again was already read on an earlier call. Its changes
				// are skipped by leaving shouldParseTime unchanged from the previous time.
				if(currentTime == firstTimeToGetParsedNext){//this time was parsed before and already has values saved to model
					if(currentTimeChangeWrapper == null){
						currentTimeChangeWrapper = timeChangesWrapperByTime.get(currentTime);
					}
					currPositionInFile += currentLine.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
					continue;//pass this one
				} else if(currentTime == firstTimeFromVcd){
					if(isInitialParse){
						currentTimeChangeWrapper = new TimeChangeWrapper(currentTime, currPositionInFile);
					} else {//simulate moving to a lower value in order to reach this time
						if(!timeChangesSortedList.isEmpty()){
							currentTime = timeChangesSortedList.get(0);
							currentTimeChangeWrapper = timeChangesWrapperByTime.get(currentTime);
							currPositionInFile = currentTimeChangeWrapper.getOffset();
							vcdFile.seek(currPositionInFile);
							createBufferedLayer();
							currentLine = bufferedReader.readLine();//this is the time line so it's ignored
						}
					}
					
					firstTimeToGetParsedNext = currentTime;//also keep this for the next calls
					
					if(!isInitialParse && currentTime > this.diagramUpperTimeLimit || 
							 isInitialParse && timeChanges.size() >= 100){
						//if this is not the initial parsing, I should check if this lower limit is still within the limits
						//if it is, I abort; otherwise, I continue
						//if this is the initial parsing, I should check if the number of keys is greater than 100 and abort if so
						return;
					}
					
					if(currentTime >= this.diagramLowerTimeLimit){//this time occurs after the first time which should be saved after the parsing, therefore it can be saved now
						//since we're adding a new time to the model, I put it at the end of the list
						if(currentTimeChangeWrapper != null){//currentTimeChangeWrapper should only be null in the case of the beginning of a file having a text line before the time definition
							currentTimeChangeWrapper.setParsedBefore(true);//to be parsed in the future if the zoom out will be purposed by the user
						}
					}
					// Time 0 is never recorded, because its values are stored at firstTimeFromVcd
					// by addVariableValueChangeToModel.
					if(currentTime != 0 && !timeChangesWrapperByTime.containsKey(currentTime)){
						timeChangesWrapperByTime.put(currentTime, new TimeChangeWrapper(currentTime, currPositionInFile));
					}
					currPositionInFile += currentLine.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
					continue;//allow only the process of varmodif lines
				}
				
								    
				
				// Same stop rule as above. It is checked before the time is recorded, so the time
				// line that ends the scan is not added to the map.
				if (!isInitialParse && currentTime > this.diagramUpperTimeLimit || 
						 isInitialParse && timeChanges.size() >= 100) {
					//if this is not the initial parsing, I should check if this lower limit is still within the limits
					//if it is, I abort; otherwise, I continue
					//if this is the initial parsing, I should check if the number of keys is greater than 100 and abort if so
					
					return;
				}
				 
				if (!timeChangesWrapperByTime.containsKey(currentTime)) {
					timeChangesWrapperByTime.put(currentTime, new TimeChangeWrapper(currentTime, currPositionInFile));
				}
				
				currentTimeChangeWrapper = timeChangesWrapperByTime.get(currentTime);
				firstTimeToGetParsedNext = currentTime;//also keep this for the next calls
				// Each time keeps a flag saying whether its changes should be read on this pass;
				// when it is false, the following value lines are skipped.
				shouldParseTime = currentTimeChangeWrapper.shouldGetParsed();
			} else if (shouldParseTime) {
				// check if this variable should be parsed at this time
				if(currentTimeChangeWrapper == null){
					DVTLogger.INSTANCE.logError("Unrecognized file format! - " + vcdFilePath);
					return;
				}
				currentTimeChangeWrapper.setParsedBefore(true);//to be parsed in the future if the zoom out will be purposed by the user
				boolean addedVarModification = addVariableValueChangeToModel(token, currentLineTokenizer, currentTimeChangeWrapper, null);
				if(addedVarModification){
					timeChangesWrapperByTime.get(currentTime).incrementSignalCnt();
				}
			}
			currPositionInFile += currentLine.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
		}
	}
	
	/**
	 * Walks recorded times backwards from firstTimeParsedOnAllVariables, reading each time's value
	 * lines. It ends when every variable in variablesToUpdate has a value at or before the lower
	 * limit, or when the earliest time is reached.
	 */
	private void parseAndCollectPreviousLinesInFile(Set<String> variablesToUpdate) throws IOException {
		// find the first "active" time in the list
		Set<Long> timeChanges = timeChangesWrapperByTime.keySet();
		List<Long> timeChangesSortedList = timeChanges.stream().collect(Collectors.toList());
		if(timeChangesSortedList.isEmpty()){
			return;
		}
		// binarySearch needs an ascending list. The list is in insertion order, which is ascending
		// only while times were recorded in file order. A miss gives the insertion point; one past
		// the end is stepped back to the last index.
		int firstParsedTimeChangeIndex = Collections.binarySearch(timeChangesSortedList, firstTimeParsedOnAllVariables);
		if(firstParsedTimeChangeIndex < 0){//no exact value to time was found
			firstParsedTimeChangeIndex = -firstParsedTimeChangeIndex - 1;
		}
		if(firstParsedTimeChangeIndex == timeChangesSortedList.size()){
			firstParsedTimeChangeIndex--;
		}
		ListIterator<Long> timeChangesIterator = timeChangesSortedList.listIterator(firstParsedTimeChangeIndex);//this is the last modification time of the signals
		long currentTime = timeChangesIterator.next();
		
		long firstTime = timeChangesSortedList.get(0);
		// Step back to the greatest recorded time not above firstTimeParsedOnAllVariables. If
		// there is none, no earlier data exists and nothing is left to update.
		while(currentTime > firstTimeParsedOnAllVariables){
			if(!timeChangesIterator.hasPrevious()){
				variablesToUpdate.clear();
				return;
			}
			currentTime = timeChangesIterator.previous();	
		}
		TimeChangeWrapper currentTimeChange = timeChangesWrapperByTime.get(currentTime);
		
		
		String currentLine = "";
		while(!variablesToUpdate.isEmpty()){
			currPositionInFile = currentTimeChange.getOffset(); 
			if(firstTimeToGetParsedNext < currentTimeChange.getTime()){
				firstTimeToGetParsedNext = currentTimeChange.getTime();
			}
			
			// Move firstTimeParsedOnAllVariables to the current time while it is above the lower
			// limit, or while the current time lies between it and the limit.
			if(firstTimeParsedOnAllVariables > diagramLowerTimeLimit || firstTimeParsedOnAllVariables < currentTime && currentTime <= diagramLowerTimeLimit){ 
				firstTimeParsedOnAllVariables = currentTime;
			}
			
			// read the values of the current time and add them to the model
			if (currentTimeChange.shouldGetParsed()) {
				vcdFile.seek(currPositionInFile);
				createBufferedLayer();
				currentLine = bufferedReader.readLine();// time line, ignore this
				while ((currentLine = bufferedReader.readLine()) != null) {
					// ignore spaces
					StringTokenizer currentLineTokenizer = new StringTokenizer(currentLine);
					// An empty line is skipped; it does not end this time's block.
					if (currentLineTokenizer.hasMoreElements() == false) {
						continue;
					}
					String token = currentLineTokenizer.nextToken();// ignore spaces
					if (currentLineTokenizer.hasMoreElements() == false && token.charAt(0) == '#' && token.length() > 1) {
						// #8956610
						String currentTimeString = token.substring(1);
						BigInteger value = new BigInteger(currentTimeString);
						long nextTimeChange = value.longValue();
						// Reaching the next time line ends this time's block. A repeated time line
						// for the same time continues it.
						if (currentTime != nextTimeChange) {
							break;// stop populating model with current time values
						}
					} else {
						addVariableValueChangeToModel(token, currentLineTokenizer, currentTimeChange, variablesToUpdate);
					}
				}

				
			}

			// The earliest recorded time has been read, so variables still listed have no value in
			// the file before this point.
			if(currentTime == firstTime){//if this is the limits of all timechanges and still there are variables to update, then these variables are empty
				break;
			}
			
			currentTime = timeChangesIterator.previous();
			currentTimeChange = timeChangesWrapperByTime.get(currentTime);
			// Skip times whose flag says they should not be read, but never past the first list
			// element.
			while(!currentTimeChange.shouldGetParsed() && timeChangesIterator.hasPrevious()){//don't parse this one
				currentTime = timeChangesIterator.previous();
				currentTimeChange = timeChangesWrapperByTime.get(currentTime);
			}
		}
	}

	/**
	 * Applies the action set by setDiagramTimeLimits. Zoom in only trims the stored changes. Pan
	 * left and zoom out fill earlier values. Pan right and zoom out read further forward when the
	 * next unread time is within the window.
	 */
	public void updateModel(){
		try {
			if (vcdModel == null) {
				return;
			}
			
			Set<String> variablesToUpdateLeft = null;
			if(currentAction != UserActions.ZOOM_OUT){
				variablesToUpdateLeft = clearUnusedTimeChanges();
			} else {//create a new set with all variables
				// Zoom out widens both ends, so every signal may need values before the new lower
				// limit. Nothing is trimmed.
				variablesToUpdateLeft = new HashSet<>(vcdModel.getSignalsByModelId().keySet());
			}
			
			if(currentAction == UserActions.ZOOM_IN){//zoom in - no need to parse new points
				return;
			}
			
			
			if((currentAction == UserActions.PAN_LEFT || currentAction == UserActions.ZOOM_OUT) 
					&& variablesToUpdateLeft != null && !variablesToUpdateLeft.isEmpty()) {
				// we're working from right to left, therefore we could have the start time of a variable on the right part of the timeline
				try {
					parseAndCollectPreviousLinesInFile(variablesToUpdateLeft);
				} catch (IOException ioException) {
					DVTLogger.INSTANCE.logError(ioException);
				}
			}
			
			if((currentAction == UserActions.PAN_RIGHT || currentAction == UserActions.ZOOM_OUT) 
					&& firstTimeToGetParsedNext <= diagramUpperTimeLimit){
				try {
					// Resume forward parsing at the recorded offset of the next unread time. If
					// that time was never recorded, get() returns null and the
					// NullPointerException is logged below.
					currPositionInFile = timeChangesWrapperByTime.get(firstTimeToGetParsedNext).getOffset();
					parseAndCollectNextLinesInFile(false);
				} catch (IOException ioException) {
					DVTLogger.INSTANCE.logError(ioException);
				}
			}
			
		} catch (NullPointerException nullPointerException) {
			DVTLogger.INSTANCE.logError(nullPointerException);
		}
	}
	
	/**
	 * Trims each signal's stored changes to the new window and returns the ids that still need a
	 * value at the lower limit. Signals with a null wrapper stay in the set.
	 */
	private Set<String> clearUnusedTimeChanges(){
		Map<String, DVTVCDSignalWrapper> variablesByID = vcdModel.getSignalsByModelId();
		Set<String> variablesToUpdateLeft = new HashSet<>(variablesByID.keySet()); 
		for (Entry<String, DVTVCDSignalWrapper> variable : variablesByID.entrySet()) {
			DVTVCDSignalWrapper variableWrapper = variable.getValue();
			if (variableWrapper == null) {
				continue;
			}
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> varModificationByTime = variableWrapper.getVarModificationByTime();
			switch(currentAction){
				case ZOOM_IN:
					clearUpperUnusedTimeChanges(varModificationByTime);
					clearLowerUnusedTimeChanges(variablesToUpdateLeft, variable, varModificationByTime);
					break;
				case PAN_LEFT:
					clearUpperUnusedTimeChanges(varModificationByTime);
					break;
				case PAN_RIGHT:
					clearLowerUnusedTimeChanges(variablesToUpdateLeft, variable, varModificationByTime);
					break;
			}
		} 
		return variablesToUpdateLeft;
	}
	
	/**
	 * Remove the time entries from the upper part of the queue
	 * @param varModificationByTime queue of variable value modifications
	 */
	private void clearUpperUnusedTimeChanges(ConcurrentLinkedDeque<DVTVCDVarModificationByTime> varModificationByTime){
		while (!varModificationByTime.isEmpty() && varModificationByTime.getLast().getTime() > diagramUpperTimeLimit) {
			DVTVCDVarModificationByTime removedVarModification = varModificationByTime.pollLast();
			// Removed times past the upper limit must be read again on a later pan right, so the
			// forward resume point is moved back to the earliest one removed.
			if(removedVarModification.getTime() < firstTimeToGetParsedNext){
				firstTimeToGetParsedNext = removedVarModification.getTime();
			}
		}
	}

	/**
	 * Remove the entries of the value modification queue which are at or before diagramLowerTimeLimit.
	 * The last removed entry is put back unless the variable is a clock at diagramLowerTimeLimit.
	 * @param variablesToUpdate the set of variables for which the queue needs to be updated
	 * @param variable the current variable
	 * @param varModificationByTime the variable modifications queue
	 */
	protected void clearLowerUnusedTimeChanges(Set<String> variablesToUpdate, Map.Entry<String, DVTVCDSignalWrapper> variable,
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> varModificationByTime) {
		DVTVCDVarClockInfo clock = DVTVCDUtils.getClockAt(variable.getValue(), diagramLowerTimeLimit);
		if (varModificationByTime.isEmpty() && clock == null) {// this signal does not have any value modifications and it is not a clock
			return;
		}
		
		DVTVCDVarModificationByTime firstVarModificationByTime = null;
		// values at times which are lower than the lower limit are not needed in the model, so remove them
		while (!varModificationByTime.isEmpty() && varModificationByTime.getFirst().getTime() <= diagramLowerTimeLimit) {
			firstVarModificationByTime = varModificationByTime.pollFirst();
		}
		
		// Putting back the latest change at or before the lower limit keeps a value that spans the
		// window start. Clocks are skipped because their values come from the clock info.
		if(firstVarModificationByTime != null && clock == null){//clock values are added separately, from the clockInfo object
			varModificationByTime.addFirst(firstVarModificationByTime);//so the current element will aways be the whole span of the value
		}
		
		if(!varModificationByTime.isEmpty()){
			firstVarModificationByTime = varModificationByTime.getFirst();
			// firstTimeParsedOnAllVariables ends as the largest first-stored time across the
			// trimmed signals.
			if(firstVarModificationByTime.getTime() > firstTimeParsedOnAllVariables){
				firstTimeParsedOnAllVariables = firstVarModificationByTime.getTime();
			}
		}
		
		if(firstVarModificationByTime != null || clock != null){//we have a value in the model at this time: either a variable value modification or a clock (or both)
			variablesToUpdate.remove(variable.getKey());
		}
	}
	
	
	// comment Lines starting with $comment
	private void ignoreComment(String currentLine) throws IOException {
		// The opening line itself may already contain "$end", in which case nothing more is read.
		while (currentLine.contains("$end") == false) {
			// read all lines until $end
			currentLine = bufferedReader.readLine();
			if (currentLine == null) {
				return;
			}
			currPositionInFile += currentLine.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
		}
	}

	/**
	 * Reads the header up to and including $dumpvars: timescale, scopes and $var definitions.
	 * currPositionInFile tracks the byte offset of the next unread line.
	 */
	private void parseAndCollectVarDefAndDumpvarsSections() throws IOException {
		ElementPath designHierarchyPath = ElementPath.EMPTY_PATH;
		boolean reachedEndDefinitions = false;
		String line = "";
		String scope = "";
		long firstVarModifPositionInFile = 0;
		while ((line = bufferedReader.readLine()) != null) {
			StringTokenizer currentLineTokenizer = new StringTokenizer(line);
			if (currentLineTokenizer.hasMoreTokens() == false) {
				currPositionInFile += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
				continue;
			}

			String firstToken = currentLineTokenizer.nextToken();
			if ("$comment".equals(firstToken)) {
				// Comment lines are consumed here and counted into currPositionInFile, but the
				// first line is still tested as a keyword below and counted once more at the end
				// of this iteration.
				ignoreComment(line);
			}
			if ("$timescale".equals(firstToken)) {
				timeScaleInfo = parseTimescale(currentLineTokenizer);
			}
			
			if ("$scope".equals(firstToken)) {
				// $scope module MODA1 $end
				// it can be something like $scope module <MODA1> $end
				String scopeType = "";

				if (currentLineTokenizer.hasMoreTokens()) {
					scopeType = currentLineTokenizer.nextToken();
				}

				if (currentLineTokenizer.hasMoreTokens()) {
					scope = currentLineTokenizer.nextToken();
				}
				
				// Scopes already in the model are reused, so a scope opened twice keeps one path
				// and one scope info.
				designHierarchyPath = ELUtils.appendToPath(designHierarchyPath, scope);
				
				ElementPath existingScopePath = vcdModel.getExistingScopePath(designHierarchyPath);
				if(existingScopePath != null){
					designHierarchyPath = existingScopePath;
				} else {
					vcdModel.addScopeInfo(designHierarchyPath, scopeType);
				}
			}

			if ("$var".equals(firstToken)) {
				// $var wire 8 %/@ tb_top $end
				//in the case of a VHDL model, the signal values are also on multi lines (with different hierarchy)
				addVarToModel(currentLineTokenizer, designHierarchyPath);
			}

			if ("$upscope".equals(firstToken)) {
				designHierarchyPath = ELUtils.upperPathOf(designHierarchyPath);
			}
			
			if ("$enddefinitions".equals(firstToken)) {
				reachedEndDefinitions = true;
			}
			
			if(reachedEndDefinitions){
				//there can be some random text at the end of a file which needs to be ignored 
				if(firstToken != null && firstToken.length() > 1 && firstToken.charAt(0) == '#'){
					String currentTimeString = firstToken.substring(1);
					//start of first varValue section
					if(firstVarModifPositionInFile != 0){//this is the case when the token begins with # but is foolowed by a lowercase letter(s) so the detection fails; we set the position of the file back here so it doesn't matter
						currPositionInFile = firstVarModifPositionInFile;//we've reached the end of the definitions, set the current parsed position in the file
						return;
					}
					firstVarModifPositionInFile = currPositionInFile;
					
					// A '#' token not followed by digits still marks the start position but sets
					// no first time.
					if(!StringUtils.isNumeric(currentTimeString)){
						currPositionInFile += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
						continue;
					}
					
					BigInteger value = new BigInteger(currentTimeString);
					firstTimeFromVcd = value.longValue();
					// The initial window is moved so that it starts at the first dumped time and
					// keeps its width. Example: limits 0..100 with a first time of 40 become
					// 40..140.
					if(this.diagramLowerTimeLimit < firstTimeFromVcd){
						long delta = firstTimeFromVcd - diagramLowerTimeLimit;
						diagramLowerTimeLimit = firstTimeFromVcd;
						diagramUpperTimeLimit += delta;
					}
				}
			}
			
			// $dumpvars ends the header. Its values are read as the time-zero values and parsing
			// returns with currPositionInFile just past the dumpvars block.
			if ("$dumpvars".equals(firstToken)) {
				currPositionInFile += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
				createDumpvarsInfo();
				return;
			}
			
			
			currPositionInFile += line.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
		}

	}

	/**
	 * Reads "$timescale 1ns $end" or "$timescale 1 ns $end", with parts possibly on the following
	 * lines. It returns null at end of file or when the first token has no leading digits.
	 */
	private TimeScaleInfo parseTimescale(StringTokenizer lineTokenizer) throws IOException {
		String timescale = null;
		String timescaleName = null;
		String timeNumber = null;
		
		while (timescaleName == null || timescaleName.isEmpty()) {
			if (!lineTokenizer.hasMoreTokens()) {// the timescale can continue on the next lines
				String currentLine = bufferedReader.readLine();
				if (currentLine == null){//end of file
					return null;
				}
				currPositionInFile += currentLine.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
				lineTokenizer = new StringTokenizer(currentLine);
			}

			String token = lineTokenizer.nextToken();
			if (token.equals("$end")) {
				break;
			}
			if (timescale == null) {
				timescale = token;
				Matcher matcher = DVTVCDUtils.TIMESCALE_DIGITS_PATTERN.matcher(timescale);
				if (!matcher.find()) {
					return null;
				}
				timeNumber = matcher.group();
				// A unit glued to the number, as in "1ns", is split at the end of the digits. When
				// the unit is a separate token, this leaves an empty name and the loop goes on to
				// read it.
				timescaleName = timescale.substring(matcher.end());
			} else {
				timescaleName = token;
			}
			
		}
		
		TimeScales vcdFileTimeUnit = timescaleName != null? TimeScales.getTimeUnit(timescaleName) : null;
		TimeNumbers vcdFileTimeNumber = timeNumber != null ?TimeNumbers.getTimeNumber(Integer.parseInt(timeNumber)) : null;
		return new TimeScaleInfo(vcdFileTimeUnit, vcdFileTimeNumber);
	}
	
	private void createDumpvarsInfo() throws IOException {
		String currentLine = "";
		while ((currentLine = bufferedReader.readLine()) != null) {
			// read all lines until $end
			currPositionInFile += currentLine.length() + DVTVCDUtils.SYSTEM_LINE_SEPARATOR_LENGTH;
			StringTokenizer currentLineTokenizer = new StringTokenizer(currentLine);
			if (currentLineTokenizer.hasMoreTokens() == false) {
				continue;
			}
			String token = currentLineTokenizer.nextToken();// ignore spaces
			if ("$end".equals(token)) {
				return;
			}
			//add the value at time zero to the model
			//this will also set the value at time zero in the varDef object 
			addVariableValueChangeToModel(token, currentLineTokenizer, new TimeChangeWrapper(0, 0), null);//currPosition is ignored here
		}
	}

	/**
	 * Expects "$var type width id name [dim] $end". The fifth token is either the dimension or
	 * "$end"; a shorter line makes nextToken throw, which parseInitial reports as a parsing error.
	 */
	private void addVarToModel(StringTokenizer tokenizer, ElementPath designPath) {
		// $var wire 8 %/@ tb_top $end
		String type = tokenizer.nextToken();//VHDL: always "real"; VERILOG: type
		String bitwidth = tokenizer.nextToken();
		String vcdId = tokenizer.nextToken();
		String name = tokenizer.nextToken();
		String dimension = tokenizer.nextToken();//VHDL: the [a:b] part of the name
		boolean isBigEndian = DVTVCDUtils.isBigEndian(dimension);
		if(dimension.equals("$end")){
			dimension = "";
		}
		
		//in any case; be it a VHDL type or not, create a new signal path for the current variable 
		WSignalElementPath path = new WSignalElementPath(name, dimension, designPath);
		
		// Model ids are the declaration index as a string. They are unique because signalsNo grows
		// by one per $var, and the ids of net-array parents are path-based strings.
		String signalModelId = Integer.toString(signalsNo);
		DVTVCDSignalWrapper signalWrapper = new DVTVCDSignalWrapper(signalModelId, vcdModel.getNofVariables() + 1, type, bitwidth, path);
		signalWrapper.setBigEndian(isBigEndian);
		LinkedHashMap<String,  DVTVCDSignalWrapper> signalsByModelId = vcdModel.getSignalsByModelId();
		String aliasModelId = modelIdByVcdId.get(vcdId);
		if(aliasModelId == null){//there's no entry in the map of vcdIds -> modelIds, therefore we add the current one
			modelIdByVcdId.put(vcdId, signalModelId);
		} else {//if the current signal has the same value as an existing signal from the map, we mark this signal as an alias
			signalWrapper.setAlias(signalsByModelId.get(aliasModelId));
		}

		
		DVTWaveHierarchicalScopeInfo scopeInfo = vcdModel.getScopeInfo(designPath);
		
		// A dimension without ':' is a single array index, such as "[3]". Such elements are
		// grouped under one net-array wrapper per scope and name.
		if(!dimension.isEmpty() && !dimension.contains(":")){
			String netArrayModelId = designPath.toString() + "." + name;//id to identify the net array model in the scopeInfo map
			DVTVCDSignalWrapper netArrayWrapper = signalsByModelId.get(netArrayModelId);  
			if(netArrayWrapper == null){//only the first signal array element comes here
				netArrayWrapper = new DVTVCDNetArrayWrapper(netArrayModelId, vcdModel.getNofVariables() + 1, "0", path);
				vcdModel.addVarWrapperToModel(netArrayModelId, netArrayWrapper);
				scopeInfo.addSignalWrapper(name, netArrayWrapper);
			}
			netArrayWrapper.setBigEndian(isBigEndian);
			//here we add the signal to the set of the netArrayWrapper object: the innerSignal attribute
			((DVTVCDNetArrayWrapper)netArrayWrapper).addChildSignal(signalWrapper, DVTVCDUtils.getIndex(dimension));
			signalWrapper.setChildOfNetArray(true);
		}
		
		//uniquely associate a signal to a model id
		vcdModel.addVarWrapperToModel(signalModelId, signalWrapper);
		//this is also the point where the "hierarchy" builds
		scopeInfo.addSignalWrapper(name + dimension, signalWrapper);//add this path so we won't have 2 signals from the same design block with the same name but different dimensions
		
		signalsNo++;
	}
	
	public IProject getProject() {
		return project;
	}

	public String getVcdFilePath() {
		return vcdFilePath;
	}
	
	public TimeScales getVcdFileTimeUnit() {
		if (timeScaleInfo == null) {
			return TimeScales.PICO_SECOND;
		}
		
		TimeScales timeUnit = timeScaleInfo.getTimeUnit(); 
		if (timeUnit == null) {
			return TimeScales.PICO_SECOND;
		}
		
		return timeUnit;
	}
	
	public TimeNumbers getVcdFileTimeNumber() {
		if (timeScaleInfo == null) {
			return TimeNumbers.ONE;
		}
		
		TimeNumbers timeNumber = timeScaleInfo.getTimeNumber(); 
		if (timeNumber == null) {
			return TimeNumbers.ONE;
		}
		
		return timeNumber;
	}

	public DVTVCDModel getVcdModel() {
		return vcdModel;
	}

	public long getDiagramLowerTimeLimit() {
		return diagramLowerTimeLimit;
	}
	
	
	/**
	 * Classifies the change against the old window. The tests run in order, so later ones override
	 * earlier ones: an equal or narrower window that also extends the upper limit counts as a pan
	 * right. If none match, the previous action is kept.
	 */
	public void setDiagramTimeLimits(long diagramLowerTimeLimit, long diagramUpperTimeLimit) {
		if (diagramLowerTimeLimit >= this.diagramLowerTimeLimit && diagramUpperTimeLimit <= this.diagramUpperTimeLimit) {
			currentAction = UserActions.ZOOM_IN;
		}
		if (diagramLowerTimeLimit < this.diagramLowerTimeLimit && diagramUpperTimeLimit > this.diagramUpperTimeLimit) {
			currentAction = UserActions.ZOOM_OUT;
		}
		if (diagramLowerTimeLimit >= this.diagramLowerTimeLimit && diagramUpperTimeLimit > this.diagramUpperTimeLimit) {
			currentAction = UserActions.PAN_RIGHT;
		}
		if (diagramLowerTimeLimit < this.diagramLowerTimeLimit && diagramUpperTimeLimit <= this.diagramUpperTimeLimit) {
			currentAction = UserActions.PAN_LEFT;
		}
		
		this.diagramLowerTimeLimit = diagramLowerTimeLimit;
		this.diagramUpperTimeLimit = diagramUpperTimeLimit;
	}

	public long getDiagramUpperTimeLimit() {
		return diagramUpperTimeLimit;
	}

	public int getNofVariablesInModel() {
		return vcdModel.getNofVariables();
	}
	
	public int getNofScopesInModel() {
		return vcdModel.getNofScopes();
	}
	
	public boolean reachedFileMaxTime(){
		try{
			vcdFile.seek(currPositionInFile);
			createBufferedLayer();
			String line = bufferedReader.readLine();
			if(line != null){
				return false;
			}
			// At end of file, true only if the window reaches past the next unread time.
			if(diagramUpperTimeLimit > firstTimeToGetParsedNext){
				return true;
			}
			return false;
		} catch(IOException ioException){
			DVTLogger.INSTANCE.logError(ioException);
			return false;
		}
	}

	public void deepClean() {
		try {
			if (vcdModel != null) {
				vcdModel.deepClean();
				vcdModel = null;
			}
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			project = null;
			vcdFilePath = null;
			vcdFile = null;
			bufferedInputStream = null;
			bufferedReader = null;
			if(generationErrors != null) {
				generationErrors.clear();
			}
			generationErrors = null;
			
			timeChangesClean();
			timeChangesWrapperByTime = null;
		} catch (Exception exception) {
			DVTLogger.INSTANCE.logError(exception);
		}
	}
	
	public String testGetVcdFilePath() {
		return vcdFilePath;
	}

	public String getSignalValueAtTime(DVTVCDSignalWrapper signalWrapper, Map<Long, String> timesValuesMap, long time, long lowestModelTime, long highestModelTime, RandomAccessFile localVcdFile) {
		String signalId = signalWrapper.getVarID();
		String signalValueAtTime = timesValuesMap.get(time);
		if (signalValueAtTime != null) {
			return signalValueAtTime;
		}
		
		if (time < lowestModelTime || time > highestModelTime){
			return getSignalValueAtTimeFromFile(signalId, time, localVcdFile);
		}

		//check if this signal is a clock at the current time
		DVTVCDVarClockInfo clock = DVTVCDUtils.getClockAt(signalWrapper, time);
		if(clock != null){
			return String.valueOf(clock.getValueAtTime(time));
		}
		return null;
	}

	public String getSignalValueAtTimeFromFile(String signalId, long time, RandomAccessFile localVcdFile) {
		if(localVcdFile == null){
			return null;
		}
		// Only times recorded in timeChangesWrapperByTime can be looked up here; any other time
		// gives no value.
		TimeChangeWrapper timeChangeWrapper = timeChangesWrapperByTime.get(time);
		if (timeChangeWrapper == null) {
			return null;
		}
		Long currentTimeOffset = timeChangeWrapper.getOffset();
		try {
			localVcdFile.seek(currentTimeOffset);
			BufferedInputStream localBufferedInputStream = new BufferedInputStream(new FileInputStream(localVcdFile.getFD()));
			
			// This replaces the shared bufferedReader field, so the next parse call must seek and
			// rebuild its layer.
			bufferedReader = new BufferedReader(new InputStreamReader(localBufferedInputStream, StandardCharsets.UTF_8));
			String line = bufferedReader.readLine();// this is the current time line - ignore it 
			line = bufferedReader.readLine();

			// Reads only the value lines of this one time, up to the next "#" line. It returns the
			// first value for the id, or null if the id does not change at that time.
			while (line != null && !line.startsWith("#") ) {
				StringTokenizer stringTokenizer = new StringTokenizer(line);
				if (!stringTokenizer.hasMoreTokens()) {
					line = bufferedReader.readLine();
					continue;
				}
				String token = stringTokenizer.nextToken();
				char firstChar = Character.toLowerCase(token.charAt(0));
				if (firstChar == 'b' || firstChar == 'r') {
					if (!stringTokenizer.hasMoreTokens()) {
						// 'Illegal tokens' or comments - ignore
						line = bufferedReader.readLine();
						continue;
					}
					String lineSignalId = stringTokenizer.nextToken();
					if (signalId.equals(lineSignalId)) {
						return token.substring(1);// trim the "b" or "r"
					} else {
						line = bufferedReader.readLine();
					}
				} else {
					String lineSignalId = token.substring(1);
					if (signalId.equals(lineSignalId)) {
						return String.valueOf(firstChar);
					} else {
						line = bufferedReader.readLine();
					}
				}
			}
			
		} catch (IOException ioException) {
			DVTLogger.INSTANCE.logError(ioException);
		}
		return null;
	}
	
	public long getLastTimeFromVcd(){
		return lastTimeFromVcd;
	}

	
	public void refreshClean() {
		try {
			if (vcdModel != null) {
				vcdModel.cleanCaches();
			}
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			vcdFile = null;
			bufferedInputStream = null;
			bufferedReader = null;
			currPositionInFile = 0;
			if(generationErrors != null) {
				generationErrors.clear();
			}
			firstTimeToGetParsedNext = Long.MAX_VALUE;
			signalsNo = 0;
			modelIdByVcdId.clear();

			if(timeChangesWrapperByTime == null){
				return;
			}
			timeChangesClean();
		} catch (IOException ioException) {
			DVTLogger.INSTANCE.logError(ioException);
		}
	}

	public void timeChangesClean(){
		if(timeChangesWrapperByTime == null){
			return;
		}
		for(Entry<Long, TimeChangeWrapper> timeChange : timeChangesWrapperByTime.entrySet()){
			if(timeChange == null){
				continue;
			}
			TimeChangeWrapper timeChangeWrapper = timeChange.getValue();
			if(timeChangeWrapper == null){
				continue;
			}
			timeChangeWrapper.deepClean();
		}
		timeChangesWrapperByTime.clear(); 
	}
	
	public long getFirstTimeFromVcd() {
		return firstTimeFromVcd;
	}

	public Set<WaveViewerGenerationError> getGenerationErrors() {
		return generationErrors;
	}

	public void setGenerationErrors(Set<WaveViewerGenerationError> generationErrors) {
		this.generationErrors.addAll(generationErrors);
	}
	
	public String getConfigFilePath() {
		// An empty or null path falls back to "<vcd path without extension>_default.wcfg".
		return configFilePath != null && !configFilePath.isEmpty()? configFilePath : getDefaultConfigFilePath();
	}

	protected String getDefaultConfigFilePath() {
		return FilenameUtils.removeExtension(vcdFilePath)
				+ "_default"
				+ "."
				+ "wcfg";
	}

	public void addSignalToModel(String signalId) {
	}

	public void addSignalsToModel(Set<String> signalIds) {
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}
	
	/**
	 * Builds the points of a one-bit signal in [lowestVisibleTime, highestVisibleTime]. Plain
	 * changes and clock runs are merged by start time, then clock runs are expanded into one point
	 * per edge.
	 */
	public TreeMap<Long, String> computeSingleBitSignalValuesByTime(DVTVCDSignalWrapper vcdSignalWrapper, long lowestVisibleTime, long highestVisibleTime) {
		TreeMap<Long, Object> compressedSignalValuesByTime = new TreeMap<Long, Object>();
		String valueAtTimeZero = vcdSignalWrapper.getValueAtTimeZero();
		if (valueAtTimeZero != null && !valueAtTimeZero.isEmpty()) {
			compressedSignalValuesByTime.put(0L, valueAtTimeZero);
		}
		//TreeMap<Long, String> maps always the Long keys in increasing order
		TreeMap<Long, String> signalValuesByTime = new TreeMap<Long, String>();
		Iterator<DVTVCDVarModificationByTime> signalModifsIterator;
		if (this instanceof FSTReader) {
			Iterable<DVTVCDVarModificationByTime> varModifsFromFST = vcdSignalWrapper.getVarModifsFromFST();
			if (varModifsFromFST == null) {
				return signalValuesByTime;
			}
			((DVTVarModifQueue)varModifsFromFST).setStartTime(lowestVisibleTime);
			signalModifsIterator = varModifsFromFST.iterator();
		}
		else {
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> signalModificationByTime = vcdSignalWrapper.getVarModificationByTime();
			signalModifsIterator = signalModificationByTime.iterator();
		}
		while (signalModifsIterator.hasNext()) {
			DVTVCDVarModificationByTime signalModif = signalModifsIterator.next();
			long signalModifTime = signalModif.getTime();
			if (signalModifTime > highestVisibleTime) {
				break;
			}
			String signalModifValue = signalModif.getValue();
			compressedSignalValuesByTime.put(signalModifTime, signalModifValue);
		}
		
		TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes = vcdSignalWrapper.getClockInfoByStartTimes();
		// Clock infos are stored in the same map as Objects, keyed by their start time. A clock
		// replaces any plain value at that time.
		compressedSignalValuesByTime.putAll(clockInfoByStartTimes);
		//we add the start points of each clock change event (for each clock)
		
		Set<Long> timeStamps = compressedSignalValuesByTime.keySet();
		Iterator<Long> timeStampsIterator = timeStamps.iterator();
		if (!timeStampsIterator.hasNext()) {
			return signalValuesByTime;
		}
		Long lastTimeStamp = timeStampsIterator.next();
		Object lastValue = compressedSignalValuesByTime.get(lastTimeStamp);
		//if there are timestamps lower than lowestVisibleTime (there should be _no_ time stamps greater than highestVisibleTime at this point)
		//store the last timestamp so it can be put in the map
		//the lowestVisibleTime timestamp is then removed
		while (timeStampsIterator.hasNext()) {
			timeStampsIterator.remove();
			Long currentTimeStamp = timeStampsIterator.next();
			if (currentTimeStamp >= lowestVisibleTime) {
				break;
			}
			lastTimeStamp = currentTimeStamp;
			lastValue = compressedSignalValuesByTime.get(currentTimeStamp);
		}
		//ensure that at least one value exists before lowestVisibleTime so at least one time stamp is good when computing the value at lowestVisibleTime
		if (lastTimeStamp != null && lastValue != null) {
			compressedSignalValuesByTime.put(lastTimeStamp, lastValue);	
		}
		
		for (Entry<Long, Object> entry : compressedSignalValuesByTime.entrySet()) {
			Long timeStamp = entry.getKey();
			Object signalValue = entry.getValue();
			if (timeStamp > highestVisibleTime) {
				break;
			}
			if (signalValue instanceof DVTVCDVarClockInfo) {// a composite value has been added => clock
				DVTVCDVarClockInfo clockInfo = (DVTVCDVarClockInfo) signalValue;
				long clockStartTime = clockInfo.getStartTime();
				long clockEndTime = clockInfo.getEndTime();
				long startTime = clockStartTime < lowestVisibleTime ? lowestVisibleTime : clockStartTime;
				// A clock run that ended before the window contributes only its final value, at
				// the window start.
				if (startTime > clockEndTime) {
					long valueAtTime = clockInfo.getValueAtTime(clockEndTime);
					signalValuesByTime.put(startTime, String.valueOf(valueAtTime));
					continue;
				}
				long valueAtTime = clockInfo.getValueAtTime(startTime);
				signalValuesByTime.put(startTime, String.valueOf(valueAtTime));
				long clockChangeInterval = clockInfo.getChangeInterval();
				// Offset of startTime into the current clock period, so the loop below starts on
				// the next edge. Example: clock start 10, interval 4, startTime 17 gives delta 3,
				// so the first edge drawn is 17 + 4 - 3 = 18.
				long clockStartTimeDelta = (startTime - clockInfo.getStartTime()) % clockChangeInterval;
				// lowestVisibleTime is not necessarily the clock's start time so we need to find the new clock starting coords
				for (long currentTime = startTime + clockChangeInterval - clockStartTimeDelta; currentTime <= highestVisibleTime && currentTime <= clockEndTime; currentTime += clockChangeInterval) {
					valueAtTime = clockInfo.getValueAtTime(currentTime);
					signalValuesByTime.put(currentTime, String.valueOf(valueAtTime));
				}
				continue;
			}
			signalValuesByTime.put(timeStamp, (String) signalValue);// add this point to the map no matter what the number of points is
		}
		
		if (signalValuesByTime.isEmpty()) {
			return signalValuesByTime;
		}
		//signalValuesByTime are now sorted properly; keep only the last time before lowestVisibleTime as the start point
		Long firstTime = signalValuesByTime.firstKey();
		// Only one point may sit before the window: it is moved to lowestVisibleTime unless a
		// clock edge already sits exactly there.
		if (firstTime < lowestVisibleTime) {
			String firstValue = signalValuesByTime.remove(firstTime);
			if (!signalValuesByTime.containsKey(lowestVisibleTime)) {// if the value corresponding to the lowestVisibleTime is not already set for this signal (by one of the delta points) 
				signalValuesByTime.put(lowestVisibleTime, firstValue);
			}
		}
		return signalValuesByTime;
	}

	public TreeMap<Long, String> computeMultiBitSignalValuesByTime(DVTVCDSignalWrapper vcdSignalWrapper, long lowestVisibleTime, long highestVisibleTime) {
		//TreeMap<Long, String> maps always the Long keys in increasing order
		TreeMap<Long, String> signalValuesByTime = new TreeMap<Long, String>();
		Iterator<DVTVCDVarModificationByTime> iterator;
		if (this instanceof FSTReader) {
			Iterable<DVTVCDVarModificationByTime> varModifsFromFST = vcdSignalWrapper.getVarModifsFromFST();
			if (varModifsFromFST == null) {
				return signalValuesByTime;
			}
			((DVTVarModifQueue)varModifsFromFST).setStartTime(lowestVisibleTime);
			iterator = varModifsFromFST.iterator();
		}
		else {
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> signalModifsByTime = vcdSignalWrapper.getVarModificationByTime();
			iterator = signalModifsByTime.iterator();
		}

		while (iterator.hasNext()) {
			DVTVCDVarModificationByTime signalModif = iterator.next();
			long signalModifTime = signalModif.getTime();
			if (signalModifTime > highestVisibleTime) {
				break;
			}
			String signalModifValue = signalModif.getValue();
			// Every change at or before the window start goes to lowestVisibleTime, so the last
			// one among them is the value shown at the left edge.
			if (signalModifTime <= lowestVisibleTime) {
				signalValuesByTime.put(lowestVisibleTime, signalModifValue);
				continue;
			}
			signalValuesByTime.put(signalModifTime, signalModifValue);
		}
		String valueAtTimeZero = vcdSignalWrapper.getValueAtTimeZero();
		// The time-zero value is used only when no stored change covers the window start.
		if ((signalValuesByTime.isEmpty() || signalValuesByTime.firstKey() > lowestVisibleTime) && valueAtTimeZero != null) {
			signalValuesByTime.put(lowestVisibleTime, valueAtTimeZero);	
		}
		return signalValuesByTime;
	}

	public TreeMap<Long, String> computeSingleBitChildSignal(DVTVCDSignalWrapper vcdSignalWrapper, long lowestVisibleTime, long highestVisibleTime, int index) {
		//TreeMap<Long, String> maps always the Long keys in increasing order
		TreeMap<Long, String> signalValuesByTime = new TreeMap<Long, String>();
		Iterator<DVTVCDVarModificationByTime> iterator;
		if (this instanceof FSTReader) {
			Iterable<DVTVCDVarModificationByTime> varModifsFromFST = vcdSignalWrapper.getVarModifsFromFST();
			if (varModifsFromFST == null) {
				return signalValuesByTime;
			}
			((DVTVarModifQueue)varModifsFromFST).setStartTime(lowestVisibleTime);
			iterator = varModifsFromFST.iterator();
		}
		else {
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> signalModifsByTime = vcdSignalWrapper.getVarModificationByTime();
			iterator = signalModifsByTime.iterator();
		}
		boolean isBigEndian = vcdSignalWrapper.isBigEndian();
		int bitWidth = Integer.parseInt(vcdSignalWrapper.getBitWidth());
		String prevValue = null;
		while (iterator.hasNext()) {
			DVTVCDVarModificationByTime signalModif = iterator.next();
			long  signalModifTime = signalModif.getTime();
			if (signalModifTime > highestVisibleTime) {
				break;
			}
			String signalModifValue = signalModif.getValue();
			String signalIndexValue = DVTVCDUtils.getValueAtIndex(index, signalModifValue, bitWidth, isBigEndian);
			if (prevValue != null) {
				String prevSignalIndexValue = DVTVCDUtils.getValueAtIndex(index, prevValue, bitWidth, isBigEndian);
				// Changes that leave this bit unchanged are dropped, so each point marks a real
				// edge of the bit.
				if (prevSignalIndexValue.equals(signalIndexValue)) {
					continue;//ignore this value as we already have it added in the map at another time
				}
			}
			if (signalModifTime <= lowestVisibleTime) {
				signalValuesByTime.put(lowestVisibleTime, DVTVCDUtils.getValueAtIndex(index, signalModifValue, bitWidth, isBigEndian));	
				prevValue = signalModifValue;
				continue;
			}
			signalValuesByTime.put(signalModifTime, DVTVCDUtils.getValueAtIndex(index, signalModifValue, bitWidth, isBigEndian));
			prevValue = signalModifValue;
		}
		String valueAtTimeZero = vcdSignalWrapper.getValueAtTimeZero();
		if ((signalValuesByTime.isEmpty() || signalValuesByTime.firstKey() > lowestVisibleTime) && valueAtTimeZero != null) {
			signalValuesByTime.put(lowestVisibleTime, DVTVCDUtils.getValueAtIndex(index, valueAtTimeZero, bitWidth, isBigEndian));	
		}
		return signalValuesByTime;
	}
	
	public TreeMap<Long, String> computeMultiBitChildSignal(DVTVCDSignalWrapper vcdSignalWrapper, long lowestVisibleTime, long highestVisibleTime, int startIndex, int endIndex) {
		//TreeMap<Long, String> maps always the Long keys in increasing order
		TreeMap<Long, String> signalValuesByTime = new TreeMap<Long, String>();
		Iterator<DVTVCDVarModificationByTime> iterator;
		if (this instanceof FSTReader) {
			Iterable<DVTVCDVarModificationByTime> varModifsFromFST = vcdSignalWrapper.getVarModifsFromFST();
			if (varModifsFromFST == null) {
				return signalValuesByTime;
			}
			((DVTVarModifQueue)varModifsFromFST).setStartTime(lowestVisibleTime);
			iterator = varModifsFromFST.iterator();
		}
		else {
			ConcurrentLinkedDeque<DVTVCDVarModificationByTime> signalModifsByTime = vcdSignalWrapper.getVarModificationByTime();
			iterator = signalModifsByTime.iterator();
		}
		int bitWidth = Integer.parseInt(vcdSignalWrapper.getBitWidth());
		while (iterator.hasNext()) {
			DVTVCDVarModificationByTime signalModif = iterator.next();
			long signalModifTime = signalModif.getTime();
			if (signalModifTime > highestVisibleTime) {
				break;
			}
			String signalModifValue = signalModif.getValue();
			if (signalModifTime <= lowestVisibleTime) {
				signalValuesByTime.put(lowestVisibleTime, DVTVCDUtils.getMultibitValueAtIndex(startIndex, endIndex, signalModifValue, bitWidth));
				continue;
			}
			signalValuesByTime.put(signalModifTime, DVTVCDUtils.getMultibitValueAtIndex(startIndex, endIndex, signalModifValue, bitWidth));
		}
		String valueAtTimeZero = vcdSignalWrapper.getValueAtTimeZero();
		if ((signalValuesByTime.isEmpty() || signalValuesByTime.firstKey() > lowestVisibleTime) && valueAtTimeZero != null) {
			signalValuesByTime.put(lowestVisibleTime, DVTVCDUtils.getMultibitValueAtIndex(startIndex, endIndex, valueAtTimeZero, bitWidth));	
		}
		return signalValuesByTime;
	}

	public HashMap<ElementPath, DVTWaveHierarchicalScopeInfo> getScopeInfos() {
		if (vcdModel == null) {
			return null;
		}
		return vcdModel.getScopeInfos();
	}
	
	public TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> getOrderedScopeInfos() {
		if (vcdModel == null) {
			return null;
		}
		return vcdModel.getOrderedScopeInfos();
	}

}
