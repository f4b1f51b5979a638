package ro.evvono.dvt.power.format.cpf;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.power.format.PfType;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

/**
 * This class designates the command class that implements the 'create_power_domain' command behavior within the
 * CPF context.<br>
 * For more details see the documentation of the {@link PfType#CPF} enum constant.
 *
 */
public class CPFCreatePowerDomainCommand extends DVTPFCommand {

    protected String currHierarchySeparator;
    protected IRfDesignElement currTopDesign;
    protected ElementPath currScope;
    protected DVTPFModel.CPFVersionType currVersion;
    protected String currParsedPfFile;

    protected CPFCreatePowerDomainCommand(IDVTCommandType thisCommandType) {
        super(thisCommandType);
    }

    @Override
    public void executeCommand() {

        // Without a model or arguments the command does nothing.
        if (pfModel == null || args == null || args.length == 0) {
            return;
        }

        args[0].getArgLine();
        PfType pdType = PfType.CPF;

        currHierarchySeparator = pfModel.getHierarchySeparator();
        currTopDesign = pfModel.getTopDesign();
        currScope = pfModel.getScope();
        currVersion = pfModel.getCPFVersion();
        currParsedPfFile = pfModel.getCurrentParsedPfFile();

        // If any of the model values read above is not usable, the command is skipped.
        if (!checkInitialConditions(true, currTopDesign, currScope, currVersion, currParsedPfFile,
                currHierarchySeparator)) {
            return;
        }

        DVTCommandResult commandArgs = parseCommandArguments(currParsedPfFile);
        if (commandArgs == null) {
            return;
        }

        //name option mandatory for power_domain...do not resolve if it doesn't exist.
        String powerDomainName = commandArgs.getOptionValue("name");
        if (powerDomainName == null) {
            return;
        }

        // This reads the -default flag, which takes no value.
        boolean isDefault = transformCommandOptionInBoolean("default", commandArgs);

        //specifies which instances belong to this PD.
        String instances = commandArgs.getOptionValue("instances");

        //specified exclude instances
        String excludeInstances = commandArgs.getOptionValue("exclude_instances");

        //specifies the inclusive PD valid to the current one. -> domain set
        String baseDomains = commandArgs.getOptionValue("base_domains");

        //deal with base domains here.
        resolveBaseDomains(powerDomainName, baseDomains);

        // The echoed command is written to the console only when the model is in debug mode.
        StringBuilder message = new StringBuilder();
        message.append("create_power_domain -name ");
        message.append(powerDomainName).append(" ...");
        DVTTclUtils.printToConsole(
                (new StringBuilder("[")).append("PF (CPF)").append("] ").append(message).toString(),
                pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());

        // A default domain is first resolved against the whole current scope, shown as ".", and
        // then against the given instances.
        if (isDefault) {
            resolveElements(currTopDesign, powerDomainName, ".", currScope, pdType);
        }

        //no instances given means the whole current scope
        if (instances == null) {
            instances = ".";
        }

        //create the PDInfo so we can locate it later...this is the place where a new powerDomain is created.
        resolveElements(currTopDesign, powerDomainName, instances, currScope, pdType);

        //exclude the exclude elements from there, of course if they were included prior to this.
        resolveExcludeElements(currTopDesign, excludeInstances, currScope);

        //resolve shutoff condition
        String shutoffCondition = computeShutoffCondition(commandArgs);
        // Without a shutoff condition the domain keeps its elements but gets no shutoff port.
        if (shutoffCondition == null) {
            return;
        }

        DVTPFInfo pdInfo = pfModel.getPDInfoForPDName(powerDomainName);
        if (pdInfo == null) {
            return;
        }

        //then add the shutoff condition as a port for the power domain so it can be resolved later as such (if required....)
        DVTPFSupplyPortInfo shutoffPort = new DVTCPFSupplyPortInfo(shutoffCondition, shutoffCondition, shutoffCondition,
                "out", powerDomainName);
        // The shutoff port's goto info points only at the line of the shutoff_condition option,
        // not at the whole command.
        int shutoffConsditionCmdLine = DVTPFUtils.getArgLine(args, "shutoff_condition");
        shutoffPort.addGoToInfo(currParsedPfFile, shutoffConsditionCmdLine, shutoffConsditionCmdLine);

        addControlSignalGotoInfo(currTopDesign, shutoffCondition, currHierarchySeparator, shutoffPort,
                "{0}\n(shutoff_condition)");

        pdInfo.setCpfShutoffPort(shutoffPort);
    }

    /**
     * Each identifier in the condition is prefixed with the current scope and the hierarchy
     * separator, and the operators between identifiers are kept. For example, with scope top and
     * separator "/", "!a & b" becomes "!top/a & top/b".
     */
    private String computeShutoffCondition(DVTCommandResult commandArgs) {
        String conditionString = commandArgs.getOptionValue("shutoff_condition");
        if (conditionString == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // An identifier is a run of word characters, brackets, slashes or backslashes, so bit
        // selects such as en[0] stay whole.
        Pattern pattern = Pattern.compile("([\\w\\[\\]\\/\\\\]+)");
        Matcher matcher = pattern.matcher(conditionString);
        int last = 0;
        while (matcher.find()) {
            int start = matcher.start(0), stop = matcher.end(0);
            // matcher.find always returns bounds inside the string, so this check is always true.
            if (start >= 0 && stop <= conditionString.length()) {
                String group = matcher.group(0);
                sb.append(conditionString.subSequence(last, start));
                //prefix each identifier with the current scope
                sb.append(currScope.toString(currHierarchySeparator));
                sb.append(currHierarchySeparator);
                sb.append(group);
                last = stop;
            }
        }
        // When nothing matched, last stays 0 and the result is empty, not the original text.
        if (last > 0) {
            sb.append(conditionString.substring(last, conditionString.length()));
        }
        return sb.toString();
    }

    /**
     * Records this domain under each of its base domains. When a base domain is itself registered
     * under some key, the domain is stored under that key, which keeps the grouping one level
     * deep.
     */
    private void resolveBaseDomains(String powerDomainName, String baseDomains) {
        if (baseDomains == null) {
            return;
        }

        Map<String, List<String>> baseDomainsMap = pfModel.getBaseDomains();

        String baseDomainsArray[] = baseDomains.split("\\s+");
        if (baseDomainsArray == null) {
            return;
        }

        for (String baseDomain : baseDomainsArray) {
            if (baseDomain.trim().isEmpty()) {
                continue;
            }

            boolean nestedBaseDomains = false;
            String correctBaseDomain = powerDomainName;
            // The first key whose list holds the base domain wins, so the result depends on the
            // map's iteration order.
            for (Map.Entry<String, List<String>> entry : baseDomainsMap.entrySet()) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                if (value.contains(baseDomain)) {
                    nestedBaseDomains = true;
                    correctBaseDomain = key;
                    break;
                }
            }

            if (nestedBaseDomains) {
                pfModel.addToBaseDomain(correctBaseDomain, powerDomainName);
            } else {
                pfModel.addToBaseDomain(baseDomain, powerDomainName);
            }
        }
    }
}
