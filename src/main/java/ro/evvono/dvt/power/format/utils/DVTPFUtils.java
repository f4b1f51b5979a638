package ro.evvono.dvt.power.format.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplyNetInfo;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplyPortInfo;
import ro.evvono.dvt.tcl.model.DVTTclCommandArg;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTPFUtils {
	
	public static final String IMPLICIT_NET = "Implicit net";
	public static final String IMPLICIT_PORT = "Implicit port";
	public static final String CONTROL_SIGNAL = "Control signal: ";
	public static final String POWER = "power", GROUND = "ground";
	public static final String TRUE = "true", FALSE = "false";
	
	/**
	 * This is a methods that try to resolve a string (usually a command argument) based on the
	 * current scope and return the resolved path for that string
	 * 
	 * @param scopeName
	 * @param topDesign
	 * @param currentScope
	 * @param pfModel
	 * @return Resolved path for the string value.
	 */
	public static ElementPath resolveScopeString(String scopeName, IRfDesignElement topDesign, ElementPath currentScope, DVTPFModel pfModel) {
		if(scopeName != null && !scopeName.isEmpty()) {
			final String hierarchySeparator = pfModel.getHierarchySeparator();
			// "/" resolves to the top design alone, and "." to the current scope unchanged.
			if ("/".equals(scopeName)) {
				return ElementPath.from(topDesign.getName(), hierarchySeparator);
			} else if (".".equals(scopeName)) {
				return currentScope;
			} else if ("..".equals(scopeName)) {
				// ".." never pops the last segment, so the result keeps at least one segment.
				if(currentScope.length() > 1) {
					currentScope = currentScope.removeLastSegment();
				}
				return currentScope;
			} else if(scopeName.startsWith("/")){
				// Only the first match of the separator is removed. When the separator is "/",
				// "/top/u1" becomes "top/u1".
				ElementPath newScope = ElementPath.from(scopeName.replaceFirst(hierarchySeparator, ""), hierarchySeparator);
				newScope = DVTPFUtils.removeGenBracketsFromPath(newScope);
				return newScope;
			} else {
				ElementPath scopePath = ElementPath.from(scopeName, hierarchySeparator);
				scopePath = DVTPFUtils.removeGenBracketsFromPath(scopePath);
				// A single-segment name is appended to the current scope unless it already equals
				// the whole current scope. The unstripped scopeName is appended, not the
				// bracket-free segment.
				if(scopePath.length() == 1) {
					if(!scopePath.toString().equals(currentScope.toString(hierarchySeparator))){
						currentScope = ElementPath.join(currentScope, scopeName);
					}
					return currentScope;
				} else {
					return resolveHierarchicalPaths(topDesign,currentScope,scopePath);
				}
			}
		} else {
			// A null or empty scopeName leaves the scope unchanged.
			return currentScope;
		}
	}
	
	/**
	 * Method to replace any occurrences of '.' in the path if the generate blocks are on hierarchical levels. Example: (scope)abc/x_gen.xsubgen1/dd
	 */
	public static ElementPath replaceGenBlocksHierarchicalDelim(String hierarchySeparator, ElementPath scopePath)
	{
		if(scopePath == null || scopePath.isEmpty()) {
			return scopePath;
		}
		// Runs only when the separator is not "." and a dot appears. With separator "/",
		// "abc/x_gen.xsubgen1/dd" becomes "abc/x_gen/xsubgen1/dd".
		if(!".".equals(hierarchySeparator) && scopePath.toString(hierarchySeparator).contains(".")) {
			List<String> newPathSegments = new ArrayList<String>();
			
			for (String segment : scopePath.getSegments()) {
				if(segment.contains(".")) {
					// segments made only of dots are dropped
					if(!segment.replaceAll("\\.", "").trim().isEmpty()) {
						String newSegment = segment.replaceAll("\\.", hierarchySeparator);
						newPathSegments.add(newSegment);
					}
				} else {
					newPathSegments.add(segment);
				}
			}
			scopePath = ElementPath.from(DVTStringUtil.join(newPathSegments, hierarchySeparator), hierarchySeparator);
			return scopePath;
		}
		return scopePath;
	}
	
	/**
	 * Method to replace and resolve relative paths to absolute ones
	 * 
	 * @param topDesign
	 * @param currentScope
	 * @param scopePath
	 * @return
	 */
	public static ElementPath resolveHierarchicalPaths(IRfDesignElement topDesign, ElementPath currentScope, ElementPath scopePath) {
		// An empty relative path yields null, not the current scope.
		if(scopePath.length() == 0) {
			return null;
		}
		
		for (String segment : scopePath.getSegments()) {
			if(".".equals(segment)) {
				continue;
			}
			
			// ".." at a one-segment scope is not skipped. It falls through and is appended as a
			// literal segment.
			if("..".equals(segment) && currentScope.length() > 1) {
				currentScope = currentScope.removeLastSegment();
			} else {
				if(segment == null || segment.isEmpty()) {
					continue;
				}
				// Segments equal to the top design name are skipped, so a path written from the
				// top does not repeat it.
				if(segment.equals(topDesign.getName())) {
					continue;
				}
				currentScope = ElementPath.join(currentScope, segment);
			}
		}
		return currentScope;
	}
	
	/**
	 * Remove the generate brackets and backslashes from the segments of a path
	 * 
	 * @param instancePath
	 * @return
	 */
	public static ElementPath removeGenBracketsFromPath(ElementPath instancePath) {
		if(instancePath.isEmpty()) {
			return instancePath;
		}
		
		ElementPath newPath = ElementPath.EMPTY_PATH;
		for (String segment : instancePath.getSegments()) {
			// Drops everything from the first '[' onward, so "gen[3]" becomes "gen". Escaping
			// backslashes are removed too.
			if(segment.contains("[")){
				segment = segment.substring(0, segment.indexOf('['));
			}
			if(segment.contains("\\")){
				segment = segment.replace("\\", "");
			}
			newPath = ElementPath.join(newPath, segment);
		}
		return newPath;
	}
	
	
	/**
	 * Get the power domains (and retention/isolation info for the element) of an instance or port
	 * element found at the given path
	 * 
	 * @param element
	 * @param absPathFromRoot
	 * @param delim
	 * @return The power domains defined for the instance, joined with the delimiter
	 */
	public static String getPowerDomainsForInstanceOrPortByPath(IRfNamedElement element, ElementPath absPathFromRoot, String delim) {
		if(!(element instanceof IRfPortElement || element instanceof IRfInstanceElement)) {
			return null;
		}
		final IRfSingleLangProject rfProject = element.getRfProject();
		if(rfProject == null) {
			return null;
		}
		final DVTPFModel pfModel = rfProject.getPFModel();
		if(pfModel == null || !pfModel.hasPowerDomains()) {
			return null;
		}
		
		List<String> allUpf = null;
		// Without a path, domains are looked up by the instance name alone, and no retention or
		// isolation info is added. A port with no path ends with a null list.
		if(absPathFromRoot == null && element instanceof IRfInstanceElement) {
			allUpf = pfModel.getAllPDForInstance(element.getName());
		} else if(absPathFromRoot != null) {
			String[] segments = absPathFromRoot.getSegments();
			if(segments == null || segments.length == 0) {
				return null;
			}
			// The leading root marker segment is removed before the power-format lookup.
			if(segments[0].equals(ElementPath.$ROOT_NAME_PATH.getName())) {
				segments = Arrays.copyOfRange(segments, 1, segments.length);
			}
			final String lastSeg = absPathFromRoot.getSegment(absPathFromRoot.length() - 1);
			if(lastSeg != null && !lastSeg.equals(element.getName())) {
				// The reassigned path is not used afterwards; lookups use the segments built
				// above.
				absPathFromRoot = ElementPath.join(absPathFromRoot, element.getName());
			}
			ElementPath instancePath = ElementPath.create(segments);
			
			allUpf = pfModel.getPDForPathTooltip(instancePath);
			if(allUpf == null || allUpf.isEmpty()) {
				return null;
			}
			ElementPath portPath = ElementPath.join(instancePath, element.getName());
			final DVTPFInfo pdInfo = pfModel.getPDInfoForInstance(instancePath);
			if(pdInfo != null) {
				final String retentionRuleName = pdInfo.getRetentionRuleByElement(portPath);
				if(retentionRuleName != null) {
					allUpf.add(String.format("Retention rule: " + retentionRuleName));
				}
				final String isolationStrategy = pdInfo.getIsolationStrategyByElement(portPath);
				if(isolationStrategy != null) {
					// Assumes the strategy name returned for the port also resolves by name.
					allUpf.add("Isolation strategy: " + isolationStrategy + " [Clamp value: " + pdInfo.getIsolationStrategyByName(isolationStrategy).getClampValue() + "]");
				}
			}			
		}
		return DVTStringUtil.join(allUpf, delim);
	}
	
	/**
	 * Get the power domains for an instance or a port element. To be used when there is no instance path;
	 * the path is computed through the design path manager.
	 * 
	 * @param element
	 * @param delim
	 * @return
	 */
	public static String getPowerDomainsForInstanceOrPortUsingDPM(IDVTBreadcrumbHost fTextEditor, IRfNamedElement element, String delim, int offset, IRfScopeElement initialScope) {
		ElementPath absPathFromRoot;
		if(fTextEditor == null) {
			return null;
		}
		// The cast requires the breadcrumb host to be a DVTEditor.
		absPathFromRoot = DesignPathManager.getInstance().getPathFor((DVTEditor) fTextEditor, offset, element, initialScope, false, false, true);
		return getPowerDomainsForInstanceOrPortByPath(element, absPathFromRoot, delim);
	}
	
	/**
	 * Method that creates the primary power or ground supply port for the given net and connects it to the net
	 * (the net is created if it does not exist).
	 * When the net is connected to a port the goToInfos are taken from that port, otherwise an implicit port is used.
	 * 
	 * @param netName
	 * @param pfInfo
	 * @param pfModel
	 * @param isGround
	 */
	public static void addSupplyPort(String netName, DVTPFInfo pfInfo, DVTPFModel pfModel, boolean isGround) {
		if(netName == null || pfInfo == null || pfModel == null) {
			return;
		}
		DVTUPFSupplyPortInfo newPort = null;
		DVTPFSupplyNetInfo supplyNetInfo = pfModel.getSupplyNetInfo(netName);
		if(!(supplyNetInfo instanceof DVTUPFSupplyNetInfo)) {
			// A new net is created whenever the existing entry is missing or is not a UPF net.
			supplyNetInfo = new DVTUPFSupplyNetInfo(netName, "", false);
			pfModel.addSupplyNet(supplyNetInfo);
		}
		
		// Ground ports get direction "out" and power ports "in". Any explicit port found below is
		// overwritten with the same direction.
		String direction = isGround ? "out" : "in";
		DVTPFSupplyPortInfo portConnectionForNetName = pfModel.getPortConnectionForNetName(netName, pfInfo.getPowerDomainName());
		if(portConnectionForNetName == null) {
			//implicit port
			final DVTPFSupplyPortInfo primaryPowerSupplyPortInfo = pfModel.getSupplyPortInfo(netName);
			if(primaryPowerSupplyPortInfo != null) {
				// The argument order matches the implicit case below: direction is the fourth
				// argument in both.
				newPort = new DVTUPFSupplyPortInfo(netName, netName, netName, direction, pfInfo.getPowerDomainName());
				final DVTPFSupplyPortInfo explicitPort = pfModel.getExplicitPort(netName);
				newPort.setGotoInfos(primaryPowerSupplyPortInfo.getGotoInfos());
				if (explicitPort != null) {
					explicitPort.setDirection(direction);
				}
			} else {
				newPort = new DVTUPFSupplyPortInfo(netName, netName, netName, direction, pfInfo.getPowerDomainName());
				// With no port to point at, the target is marked with the implicit-port label and
				// -1 positions.
				newPort.addGoToInfo(IMPLICIT_PORT, -1, -1);
			}
		} else {
			newPort = new DVTUPFSupplyPortInfo(netName, portConnectionForNetName.getPortName(), netName, direction, pfInfo.getPowerDomainName());
			newPort.setGotoInfos(portConnectionForNetName.getGotoInfos());
			final DVTPFSupplyPortInfo explicitPort = pfModel.getExplicitPort(portConnectionForNetName.getPortName());
			if (explicitPort != null) {
				explicitPort.setDirection(direction);
			}
		}
		
		if(isGround) {
			pfInfo.setPrimaryGroundSupply(newPort);
		} else {
			pfInfo.setPrimaryPowerSupply(newPort);
		}
		supplyNetInfo.connectToPort(newPort);
	}
	
	/**
	 * Add power format problems with the needed parameters (pf kind, upf version, etc)
	 * @param problemKind
	 * @param pfModel
	 * @param filePath
	 * @param errorLine
	 * @param messageParameters
	 */
	public static void addPfProblem(DVTProblemKind problemKind, DVTPFModel pfModel, String filePath, int errorLine, String... messageParameters) {
		if(pfModel == null) {
			return;
		}
		final List<String> parameters = new ArrayList<>();
		// Message parameters always start with the kind and the UPF version, so placeholders for
		// caller values begin at the third index.
		parameters.add(pfModel.getPfKind().toString());
		parameters.add(pfModel.getUPFVersion().toNiceString());
		parameters.addAll(Arrays.asList(messageParameters));
		DVTProblem prob = new DVTProblem(pfModel.getProject(), problemKind, 
				filePath, false, errorLine, parameters.toArray(new String[parameters.size()]));
		if (pfModel.reportErrorsToConsole()) {
			prob.setToConsole(true);
		}
		DVTProblemManager.getInstance().reportProblem(prob);
	}
	
	/**
	 * Returns the line of the named argument, or the first argument's line when the name is
	 * absent, or -1 for a null array. An empty array throws.
	 */
	public static int getArgLine(DVTTclCommandArg[] args, String argName) {
		if(args == null) {
			return -1;
		}
		for (DVTTclCommandArg arg : args) {
			if(argName.equals(arg.getArgName())) {
				return arg.getArgLine();
			}
		}
		return args[0].getArgLine();
	}
	
	/**
	 * Get upf model from the project
	 * 
	 * @param iproject
	 * @return
	 */
	public static DVTPFModel getUpfModel(IProject iproject) {
		if (iproject == null) {
			return null;
		}
		RfMixedLangProject rfMLP = RfMixedLangManager.getInstance().getRfMixedLangProject(iproject,
				false);
		if(rfMLP == null) {
			return null;
		}
		return rfMLP.getPFModel();
	}


}
