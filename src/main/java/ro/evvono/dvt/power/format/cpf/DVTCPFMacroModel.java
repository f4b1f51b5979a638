package ro.evvono.dvt.power.format.cpf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyNetInfo;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;

/**
 * When registering a macro model, this class is used to save all its content.
 *
 */
public class DVTCPFMacroModel {

	/** macro model name */
	private String macroModelName;
	/** the name of the instance of this model */
	private String instanceName;
	/** the file in which the model is defined */
	private String currParsedFile;
	/** line at which error should be displayed if one appears */
	private int errorLine;

	/**
	 * Power domain infos of this model, keyed by power domain name; a later add with the same name
	 * replaces the earlier one.
	 */
	private Map<String, DVTPFInfo> pfInfos;
	/** mapping between child and parent cpf base domains */
	private Map<String, List<String>> pdMapping;

	/**
	 * Constructor
	 * 
	 * @param macroModelName
	 *            the name of the macro model define by this structure
	 * @param currParsedFile
	 *            the file in which the model macro is defined
	 * @param errorLine
	 *            the line in which the error message should be displayed if any
	 *            error appears
	 */
	public DVTCPFMacroModel(String macroModelName, String currParsedFile, int errorLine) {
		this.macroModelName = macroModelName;
		this.errorLine = errorLine;
		this.currParsedFile = currParsedFile;

		pdMapping = new HashMap<String, List<String>>();
		pfInfos = new HashMap<String, DVTPFInfo>();
	}

	/**
	 * Add a DVTPFInfo and save it internaly
	 * 
	 * @param pfInfo
	 *            the info to be added
	 */
	public void addPFInfo(DVTPFInfo pfInfo) {
		if (pfInfo == null)
			return;

		String pdName = pfInfo.getPowerDomainName();
		if (pdName == null)
			return;

		// Infos without a power domain name are dropped, since they could not be looked up or
		// mapped later.
		pfInfos.put(pdName, pfInfo);
	}

	/**
	 * When you expect a parent_base_domain to map to multiple
	 * downstream_base_domains in the higher level power intent, use the
	 * -manual_base_domains switch to provide those mappings explicitly. If a
	 * base domain pair is specified using the -manual_base_domains switch, no
	 * heuristics are used to map that parent_base_domain.
	 * 
	 * @param domainName
	 * @param mappedDomainName
	 */
	public void addPdMapping(String domainName, String mappedDomainName) {
		// The list is created on first use, so each parent key holds every mapped child in the
		// order it was added.
		if (!pdMapping.containsKey(domainName))
			pdMapping.put(domainName, new ArrayList<String>());

		pdMapping.get(domainName).add(mappedDomainName);
	}

	/**
	 * Get the name of the macro model defined by this class
	 * 
	 * @return the name of the macro model
	 */
	public String getMacroModelName() {
		return macroModelName;
	}

	/**
	 * Get the name of the instance of this model
	 * 
	 * @return the name of the instance
	 */
	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * Set the instance name of this model
	 * 
	 * @param instanceName
	 *            the name of the instance
	 */
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	/**
	 * Get the DVTPFInfo saved by name
	 * 
	 * @param name
	 *            the name of the DVTPFInfo
	 * @return the DVTPFInfo if it exists, else null
	 */
	public DVTPFInfo getPFInfo(String name) {
		return pfInfos.get(name);
	}

	/**
	 * When instantiating a macro model, update the currently parsed model
	 * 
	 * @param pfModel
	 *            the currently parsed pfModel
	 */
	public void resolveMacroModel(DVTPFModel pfModel) {
		// for every explicit -manual_base_domain mapping
		for (Map.Entry<String, List<String>> entry : pdMapping.entrySet()) {

			String parentPDName = entry.getKey();
			// The parent is looked up in the enclosing model, while children below are looked up
			// in this macro model.
			DVTPFInfo parentPDInfo = pfModel.getPDInfoForPDName(parentPDName);
			if (parentPDInfo == null) {
				// An unknown parent is reported once and all of its child mappings are skipped.
				DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel,
						currParsedFile, errorLine, parentPDName);
				continue;
			}
			// get power and ground ports of the parent
			DVTPFSupplyPortInfo parentGround = parentPDInfo
					.getPrimaryGroundSupply();
			// These locals are replaced when copied from a child, so later children of the same
			// parent see the copied supplies and do not overwrite them.
			DVTPFSupplyPortInfo parentPower = parentPDInfo
					.getPrimaryPowerSupply();

			for (String childPdName : entry.getValue()) {

				DVTPFInfo childPDInfo = pfInfos.get(childPdName);
				if (childPDInfo == null) {
					DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD,
							pfModel, currParsedFile, errorLine, childPdName);
					continue;
				}

				DVTPFSupplyPortInfo childGround = childPDInfo
						.getPrimaryGroundSupply();
				DVTPFSupplyPortInfo childPower = childPDInfo
						.getPrimaryPowerSupply();

				// if parent is missing a power supply, add it from child
				if ((parentGround == null || parentPower == null)
						&& (childGround != null && childPower != null)) {
					parentGround = new DVTCPFSupplyPortInfo(
							childGround.getNetName(),
							childGround.getPortName(),
							childGround.getNetName(),
							childGround.getDirection(), parentPDName);
					parentGround.setGotoInfos(childGround.getGotoInfos());

					parentPower = new DVTCPFSupplyPortInfo(
							childPower.getNetName(), childPower.getPortName(),
							childPower.getNetName(),
							childPower.getDirection(), parentPDName);
					parentPower.setGotoInfos(childPower.getGotoInfos());

					// Ground and power are wired to nets of the enclosing model before the parent
					// info takes them.
					connectPortToExistingNet(parentGround, pfModel, true);
					connectPortToExistingNet(parentPower, pfModel, false);

					// now update the power domain info
					parentPDInfo.setPrimaryGroundSupply(parentGround);
					parentPDInfo.setPrimaryPowerSupply(parentPower);
				}

				// now update mapped power domains
				List<String> domains = pfModel.getDomainsForBaseDomain(childPdName);
				pfModel.getBaseDomains().remove(childPdName);
				pfModel.addToBaseDomain(parentPDName, domains);

				// Removing the child here keeps it out of the second loop, which handles only the
				// unmapped infos.
				pfInfos.remove(childPdName);

				// save the complete form in the parent pd
				String childPDLabel = childPdName + " -model "
						+ getMacroModelName() + " -instance "
						+ getInstanceName();
				parentPDInfo.addMappedCPFPdLabel(childPDLabel);

			}
		}

		// for the rest of the pfInfos, map them to their current UPF base
		// domains
		for (Map.Entry<String, DVTPFInfo> entry : pfInfos.entrySet()) {
			String pdName = entry.getKey();
			DVTPFInfo pfInfo = entry.getValue();

			// find the power domain from the parent model that maps this one
			String baseDomain = pfModel.removeFromBaseDomain(pdName);
			// if one is found, set it to its base domain
			String mappingForBaseDomain = getMappingForDomain(baseDomain,
					pfModel);
			if (mappingForBaseDomain != null)
				baseDomain = mappingForBaseDomain;

			// The label becomes, e.g., "PD1 -model M -instance I", the same form used for mapped
			// children above.
			pfInfo.setName(pdName + " -model " + getMacroModelName()
					+ " -instance " + instanceName);

			// With no base domain the info is still added to the model, just without a base domain
			// entry.
			if (baseDomain != null)
				pfModel.addToBaseDomain(baseDomain, pfInfo.getPowerDomainName());
			pfModel.addPfInfo(pfInfo.getPowerDomainName(), pfInfo);
		}
	}

	/**
	 * If baseDomain is mapped in the pdMapping, that means that the current
	 * model can be mapped to an upper instance
	 * 
	 * @param baseDomain
	 *            the baseDomain to be mapped
	 * @param pfModel
	 *            the pfModel containing the existing power domains and their
	 *            mapping
	 * @return null if the given base domain cannot be mapped, else the upper
	 *         instance path
	 */
	private String getMappingForDomain(String baseDomain, DVTPFModel pfModel) {

		if (baseDomain == null)
			return null;

		// if the base domain already has a pd it doesn't need mapping
		if (pfModel.getPDInfoForPDName(baseDomain) != null)
			return null;

		// The first parent whose child list contains the base domain wins; HashMap order decides
		// between several.
		for (Map.Entry<String, List<String>> entry : pdMapping.entrySet()) {
			String domain = entry.getKey();
			if (entry.getValue().contains(baseDomain)) {
				return domain;
			}
		}
		return null;
	}

	/**
	 * Connect the supplied port to a net
	 * 
	 * @param port
	 *            the supply port to connect
	 * @param pfModel
	 *            the pfModel that currently preserves the created ports and
	 *            existing nets
	 * @param isGround
	 *            true if the port is a ground port, false for a power port
	 */
	private void connectPortToExistingNet(DVTPFSupplyPortInfo port,
			DVTPFModel pfModel, boolean isGround) {
		String netName = port.getNetName();
		String domainName = port.getDomainName();
		DVTPFSupplyNetInfo supplyNetInfo = pfModel.getSupplyNetInfo(netName);
		// Nets of another kind under this name are replaced by a new implicit CPF net of the given
		// type.
		if (!(supplyNetInfo instanceof DVTCPFSupplyNetInfo)) {
			supplyNetInfo = new DVTCPFSupplyNetInfo(netName, isGround ? "ground"
					: "power");
			supplyNetInfo
					.addGoToInfo("Implicit net", -1, -1);
			pfModel.addSupplyNet(supplyNetInfo);
		}

		// check if a supply port corresponding to the current parent has been
		// created implicitly
		DVTPFSupplyPortInfo supplyPortInfo = pfModel.getSupplyPortInfo(netName);
		DVTCPFSupplyPortInfo newPort = null;
		// Ground ports get direction "out" and power ports "in".
		String direction = isGround ? "out" : "in";
		if (supplyPortInfo == null) {
			newPort = new DVTCPFSupplyPortInfo(netName, netName, netName,
					direction, domainName);
			newPort.addGoToInfo("Implicit port", -1, -1);

			pfModel.addExplicityCreatedSupplyPort(newPort);
		} else {
			newPort = new DVTCPFSupplyPortInfo(supplyPortInfo.getNetName(),
					supplyPortInfo.getPortName(), supplyPortInfo.getNetName(),
					direction, supplyPortInfo.getDomainName());
			newPort.setGotoInfos(supplyPortInfo.getGotoInfos());
		}

		// The port passed in is connected, not newPort.
		supplyNetInfo.connectToPort(port);
	}
}
