/*
 * Handles the CPF create_isolation_rule command: it reads the command's options, builds a
 * DVTPFIsolationStrategyInfo, resolves the -pins and -exclude paths against the elaborated design,
 * picks the power domain that owns the rule, and registers the rule with the power-format model.
 * executeCommand drives everything. Element resolution goes through
 * computeStrategyElementsFromList, computeIsolationElement and
 * computeIsolationElementsForInstance, which call filterIsolationDomainTo and
 * filterIsolationDomainFrom; those two set the strategy's domain name and add the strategy to that
 * domain. The -from and -to lists must be built before elements are resolved, because the domain
 * filters match against them. The per-command context fields are filled at the start of
 * executeCommand and are read later by helpers such as trace.
 */
package ro.evvono.dvt.power.format.cpf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.problems.PFProblemKinds;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.PFDesignForPathStatus;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.tcl.model.DVTCommandResult;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.tcl.model.IDVTCommandType;
import ro.evvono.dvt.ui.actions.CanceledTraceException;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathChain;
import ro.evvono.dvt.ui.trace.connections.utils.TCConfiguration;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class CPFCreateIsolationRuleCommand extends DVTPFCommand {

    /**
     * Copied from pfModel at the start of each executeCommand call. Helpers read these fields, for
     * example trace reads the separator, so they only hold meaningful values after executeCommand
     * has set them.
     */
    protected String currHierarchySeparator;
    protected IRfDesignElement currTopDesign;
    protected ElementPath currScope;
    protected DVTPFModel.CPFVersionType currVersion;
    protected String currParsedPfFile;

    public CPFCreateIsolationRuleCommand(IDVTCommandType type) {
        super(type);
    }

    /**
     * Returns without reporting anything when there is no model or no arguments. Every problem
     * reported later is tied to the source line of the first argument.
     */
    @Override
    public void executeCommand() {
        if (pfModel == null || args == null || args.length == 0) {
            return;
        }

        int errorLine = args[0].getArgLine();
        this.currHierarchySeparator = pfModel.getHierarchySeparator();

        this.currTopDesign = pfModel.getTopDesign();
        this.currScope = pfModel.getScope();
        this.currVersion = pfModel.getCPFVersion();
        this.currParsedPfFile = pfModel.getCurrentParsedPfFile();

        // [Step 0] -  Check intial conditions
        if (!this.checkInitialConditions(true, this.currTopDesign, this.currScope, this.currVersion, this.currParsedPfFile, this.currHierarchySeparator)) {
            return;
        }

        // [Step 1] - Parse command's options/arguments
        DVTCommandResult commandArgs = parseCommandArguments(this.currParsedPfFile);
        // A null result ends the command here and no strategy is created. Any problem is assumed
        // to have been reported by the parser.
        if (commandArgs == null) {
            return;
        }

        // [Step 2] - Create isolation strategy
        // -name
        String name = commandArgs.getOptionValue("name");
        // -name is mandatory. Without it PF_MISSING_ARG is reported and nothing is registered in
        // the model.
        if (name == null) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_MISSING_ARG, pfModel, currParsedPfFile, errorLine, "name", "create_isolation_rule");
            return;
        }

        // The rule's source span runs from the first to the last argument line. The domain starts
        // as null and is filled in later by the domain filters during element resolution.
        DVTPFIsolationStrategyInfo isolationStrategy = new DVTPFIsolationStrategyInfo(name, null, this.currParsedPfFile, args[0].getArgLine(), args[args.length - 1].getArgLine());

        // -force
        String force = commandArgs.getOptionValue("force");
        if (force != null) {
            isolationStrategy.setForceIsolation();
        }

        // -no_condition
        String noCondition = commandArgs.getOptionValue("no_condition");
        if (noCondition != null) {
            isolationStrategy.setNoCondition();
        }

        //-isolation_output
        DVTPFIsolationStrategyInfo.CPFClampValue clampValue = DVTPFIsolationStrategyInfo.CPFClampValue.LOW;   //default LOW
        String isolationOutput = commandArgs.getOptionValue("isolation_output");
        // The option is upper-cased and matched against the enum, so for example 'high' becomes
        // HIGH. An unknown value makes valueOf throw; PF_INVALID_VALUE is reported, but the
        // command continues with LOW.
        if (isolationOutput != null) {
            try {
                clampValue = DVTPFIsolationStrategyInfo.CPFClampValue.valueOf(isolationOutput.toUpperCase());
            } catch (Exception ex) {
                DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, isolationOutput, "isolation_output");
            }
        }
        isolationStrategy.setClampValue(clampValue.toString());

        // Each whitespace-separated token must name a known power domain. The empty tokens that
        // split can produce are skipped. The first unknown name reports PF_UNDEFINED_PD and ends
        // the whole command, so the rule is never registered.
        List<DVTPFInfo> fromPDList = new ArrayList();
        // -from
        String fromOption = commandArgs.getOptionValue("from");
        if (fromOption != null) {
            String[] fromNames = DVTStringUtil.split(WHITESPACE_PATTERN, fromOption);
            for (String powerDomainName : fromNames) {
                if (powerDomainName.length() == 0) {
                    continue;
                }
                DVTPFInfo pdInfoForPDName = pfModel.getPDInfoForPDName(powerDomainName);
                if (pdInfoForPDName == null) {
                    DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, powerDomainName);
                    return;
                }
                fromPDList.add(pdInfoForPDName);
            }
        }

        List<DVTPFInfo> toPDList = new ArrayList();
        // -to
        String toOption = commandArgs.getOptionValue("to");
        if (toOption != null) {
            String[] toNames = DVTStringUtil.split(DVTPFCommand.WHITESPACE_PATTERN, toOption);
            for (String powerDomainName : toNames) {
                if (powerDomainName.length() == 0) {
                    continue;
                }
                DVTPFInfo pdInfoForPDName = pfModel.getPDInfoForPDName(powerDomainName.trim());
                if (pdInfoForPDName == null) {
                    DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, powerDomainName);
                    return;
                }
                toPDList.add(pdInfoForPDName);
            }
        }

        // -pins
        String elements = commandArgs.getOptionValue("pins");
        if (elements != null && !elements.isEmpty()) {
            computeStrategyElementsFromList(DVTStringUtil.split(WHITESPACE_PATTERN, elements), isolationStrategy, this.currScope, this.currTopDesign, false, fromPDList, toPDList);
        }

        // -exclude
        String excludeElements = commandArgs.getOptionValue("exclude");
        // Uses the same resolution with excludeElements set, so matching paths go to the
        // strategy's exclusion set instead of its element set.
        if (excludeElements != null && !excludeElements.isEmpty()) {
            computeStrategyElementsFromList(DVTStringUtil.split(WHITESPACE_PATTERN, excludeElements), isolationStrategy, this.currScope, this.currTopDesign, true, fromPDList, toPDList);
        }

        // -secondary_domain
        String secondaryDomain = commandArgs.getOptionValue("secondary_domain");
        // The lookup runs even when the option is absent. An option that names an unknown domain
        // reports PF_UNDEFINED_PD and ends the command; a known domain becomes the secondary
        // domain.
        DVTPFInfo secondaryPD = pfModel.getPDInfoForPDName(secondaryDomain);
        if (secondaryDomain != null && secondaryPD == null) {
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_UNDEFINED_PD, pfModel, currParsedPfFile, errorLine, secondaryDomain);
            return;
        } else if (secondaryPD != null) {
            isolationStrategy.setSecondaryDomain(secondaryPD);
        }

        // -isolation_target
        DVTPFIsolationStrategyInfo.CPFIsolationTarget target = DVTPFIsolationStrategyInfo.CPFIsolationTarget.FROM;
        String isolationTarget = commandArgs.getOptionValue("isolation_target");
        // Like -isolation_output, an unknown value is reported as PF_INVALID_VALUE and the default
        // FROM is kept.
        if (isolationTarget != null) {
            try {
                target = DVTPFIsolationStrategyInfo.CPFIsolationTarget.valueOf(isolationTarget.toUpperCase());
            } catch (Exception ex) {
                DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, errorLine, isolationTarget, "isolation_target");
            }
        }
        isolationStrategy.setTarget(target);

        // -isolation_condition
        String isolationCondition = commandArgs.getOptionValue("isolation_condition");
        if (isolationCondition != null) {
            isolationStrategy.setIsolationCondition(isolationCondition);
        }

        // -isolation_control
        String isolationControl = commandArgs.getOptionValue("isolation_control");
        // Controls are parsed last. A rejected control or combination ends the command before the
        // rule is registered.
        if (isolationControl != null && !computeIsolationControl(isolationControl, clampValue, isolationStrategy)) {
            return;
        }
        // The domain name stays null unless a from/to filter matched during element resolution.
        // When there is no domain, no per-element registration happens, but the rule is still
        // stored by name below.
        String domainName = isolationStrategy.getDomainName();
        DVTPFInfo pdInfoForPDName = pfModel.getPDInfoForPDName(domainName);
        if (pdInfoForPDName != null) {
            // Each element is registered under the rule name twice: once with its full path, and
            // once with any bit-select removed from its last segment. For example, a last segment
            // data[3] is also registered as data under the same parent path.
            for (ElementPath element : isolationStrategy.getElements()) {
                pdInfoForPDName.addElementToIsolation(element, name);
                String lastSegment = element.lastSegment();
                ElementPath path = element.removeLastSegment();
                int indexOf = lastSegment.indexOf("[");
                if (indexOf >= 0) {
                    lastSegment = lastSegment.substring(0, indexOf);
                }

                pdInfoForPDName.addElementToIsolation(ElementPath.join(path, lastSegment), name);
            }
        }
        // The rule is stored even when it resolved no elements or no domain.
        pfModel.addIsolationStrategyByName(name, isolationStrategy);
    }

    /**
     * Each match of BRACKETS_PATTERN contributes its first group, which is split on whitespace.
     * Only groups of exactly two tokens are used, read as a control type followed by an
     * expression. Returns false after reporting a problem, and true otherwise.
     */
    private boolean computeIsolationControl(String isolationControl, DVTPFIsolationStrategyInfo.CPFClampValue clampValue, DVTPFIsolationStrategyInfo isolationStrategy) {
        Matcher matcher;
        String controlType = null;
        try {
            matcher = BRACKETS_PATTERN.matcher(isolationControl);

            while (matcher.find()) {
                String pair = matcher.group(1);
                String elements[] = DVTStringUtil.split(WHITESPACE_PATTERN, pair);

                // Groups that do not split into exactly two tokens are skipped without a report.
                if (elements.length != 2) {
                    continue;
                }

                controlType = elements[0];
                String expr = elements[1];

                // valueOf throws for an unknown type name. The catch below reports that type name
                // as the invalid value.
                DVTPFIsolationStrategyInfo.CPFControlType convertedType = DVTPFIsolationStrategyInfo.CPFControlType.valueOf(controlType.toUpperCase());
                // sync_enable needs a HIGH or LOW clamp, and set or reset need HOLD. For example,
                // set combined with the default LOW clamp reports
                // PF_MANDATORY_PARAMETERS_COMBINATION and returns false.
                if ((DVTPFIsolationStrategyInfo.CPFControlType.SYNC_ENABLE.equals(convertedType))
                        && (!DVTPFIsolationStrategyInfo.CPFClampValue.HIGH.equals(clampValue))
                        && (!DVTPFIsolationStrategyInfo.CPFClampValue.LOW.equals(clampValue))) {
                    DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_PARAMETERS_COMBINATION, pfModel, currParsedPfFile, this.args[0].getArgLine(), "sync_enable", "isolation_output hold/tristate");
                    return false;
                } else if ((DVTPFIsolationStrategyInfo.CPFControlType.SET.equals(convertedType) || DVTPFIsolationStrategyInfo.CPFControlType.RESET.equals(convertedType)) && (!DVTPFIsolationStrategyInfo.CPFClampValue.HOLD.equals(clampValue))) {
                    DVTPFUtils.addPfProblem(PFProblemKinds.PF_MANDATORY_PARAMETERS_COMBINATION, pfModel, currParsedPfFile, this.args[0].getArgLine(), convertedType.toString().toLowerCase(), "isolation_output hold");
                    return false;
                }

                // Controls are added in match order. Pairs accepted before a failing pair stay on
                // the strategy.
                isolationStrategy.addIsolationControl(convertedType, expr);
            }
            return true;
        } catch (Exception ex) {
            // controlType holds the last type read, so it is null if the failure happened before
            // any two-token pair was reached.
            DVTPFUtils.addPfProblem(PFProblemKinds.PF_INVALID_VALUE, pfModel, currParsedPfFile, this.args[0].getArgLine(), controlType, "isolation_control");
            return false;
        }
    }

    /**
     * Each non-blank token is converted to the model's hierarchy separator and then resolved on
     * its own. The excludeElements flag decides whether the matches are added to the rule or
     * excluded from it.
     */
    protected void computeStrategyElementsFromList(String[] elementsArray, DVTPFIsolationStrategyInfo isolationStrategy, ElementPath currentScope, IRfDesignElement currTopDesign, boolean excludeElements, List<DVTPFInfo> fromPDList, List<DVTPFInfo> toPDList) {
        if (elementsArray == null || pfModel == null) {
            return;
        }
        String hierarchySeparator = pfModel.getHierarchySeparator();

        DVTTclUtils.printToConsole("[PF] Resolving retention elements '" + String.join(" ", elementsArray) + "' for retention rule '" + isolationStrategy.getStrategyName() + "'", pfModel.getProject(), pfModel.getBuildKind(), DVTDebugKind.PF_DEBUG_INFO, pfModel.isDebugMode());

        for (String element : elementsArray) {
            if (element.trim().isEmpty()) {
                continue;
            }

            element = replaceSeparators(element, hierarchySeparator);

            computeIsolationElement(element, isolationStrategy, currTopDesign, currentScope, excludeElements, fromPDList, toPDList);
        }
    }

    /**
     * First tries the whole path as a design instance. If that path is not in the design, it drops
     * the last segment and treats that segment as a port of the parent instance. For example, for
     * u1/u2/en, if that path does not resolve, u1/u2 is looked up and en is taken as the port
     * name.
     */
    protected void computeIsolationElement(String element, DVTPFIsolationStrategyInfo isolationStrategy, IRfDesignElement currTopDesign, ElementPath currentScope, boolean excludeElements, List<DVTPFInfo> fromPDList, List<DVTPFInfo> toPDList) {
        ElementPath instanceFullPath = computeInstancePathFromElement(element, currentScope);
        if (instanceFullPath == null) {
            return;
        }
        boolean isSearchSignal = false;
        DesignForPathResult result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath, 0);

        if (result == null || result.getStatus() == PFDesignForPathStatus.NOT_IN_PATH) {
            //try to find a signal in last segment
            result = getDesignForPath(currTopDesign, currTopDesign.getName(), instanceFullPath.removeLastSegment(), 0);
            isSearchSignal = true;
        }

        ElementPath hierarchyPath = isSearchSignal ? instanceFullPath.removeLastSegment() : instanceFullPath;
        IELMemory memory = null;
        // All instance and port lookups below need the elaboration memory for the hierarchy path.
        // Without it the element is silently skipped.
        memory = computeElaborationMemory(hierarchyPath, result);
        if (memory == null) {
            return;
        }
        ELInstance currentInstance = memory.instanceFor(hierarchyPath);
        if (currentInstance != null) {
            // The single-port case applies only when the parent instance has its own power domain.
            // Otherwise control falls through, and every port of that instance is processed as if
            // the instance itself had been named.
            if (isSearchSignal && (pfModel.getPDInfoForInstance(hierarchyPath) != null)) {
                IRfInstanceElement instance = currentInstance.getDescription();
                if (instance == null) {
                    return;
                }

                IRfNamedElement module = instance.getAssociatedType();
                if (module == null) {
                    return;
                }

                String portName = instanceFullPath.lastSegment();
                // A bit-select is removed only for the lookup in the module, so data[3] is looked
                // up as data. The path added to the strategy keeps the index.
                portName = portName.contains("[") ? portName.substring(0, portName.indexOf("[")) : portName;

                IRfNamedElement field = DesignUtils.getFieldOrInstanceByName(portName, DesignUtils.DesignRequest.of(module));

                if (!isValidIsolationElement(field)) {
                    return;
                }

                // Excluded ports skip both domain filters, so an exclusion never decides the
                // rule's domain.
                if (excludeElements) {
                    isolationStrategy.excludeElement(instanceFullPath);
                } else {
                    // The to-filter runs first. The from-filter acts only while no domain name has
                    // been set, so a match on the to side takes precedence.
                    filterIsolationDomainTo(field, toPDList, isolationStrategy, memory);
                    filterIsolationDomainFrom(field, instance, fromPDList, isolationStrategy, hierarchyPath);
                    isolationStrategy.addElement(instanceFullPath);
                }

                return;
            }
            computeIsolationElementsForInstance(currentInstance, isolationStrategy, hierarchyPath, excludeElements, memory, fromPDList, toPDList);
        }

        // Every instance in the subtree under the full path is also processed, so naming a block
        // covers the ports of its descendants as well.
        Map<ElementPath, ELInstance> subtreeOf = memory.subtreeOf(instanceFullPath, false);
        if (subtreeOf == null || subtreeOf.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<ElementPath, ELInstance>> iterator = subtreeOf.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ElementPath, ELInstance> entry = iterator.next();
            ElementPath childPath = entry.getKey();
            ELInstance elInstance = entry.getValue();
            computeIsolationElementsForInstance(elInstance, isolationStrategy, childPath, excludeElements, memory, fromPDList, toPDList);
        }

    }

    /**
     * For each -to domain, scans its upper boundary instances for a port connected to a signal
     * with the field's name; that port's name is used if one is found, otherwise the field's own
     * name. When the boundary instance's module has a field or instance of that name, the domain
     * adopts the strategy and becomes its domain name. Several -to domains can match, and the last
     * one matched wins the domain name.
     */
    private void filterIsolationDomainTo(IRfNamedElement field, List<DVTPFInfo> toPDList, DVTPFIsolationStrategyInfo isolationStrategy, IELMemory memory) {
        Iterator<DVTPFInfo> powerDomains = toPDList.iterator();
        while (powerDomains.hasNext()) {
            DVTPFInfo dom = powerDomains.next();
            Set<ElementPath> upperBoundaryInstances = dom.getUpperBoundaryInstances();
            Iterator<ElementPath> upperBoundaryInstances1 = upperBoundaryInstances.iterator();
            while (upperBoundaryInstances1.hasNext()) {
                ElementPath upperBoundaryInstance = upperBoundaryInstances1.next();
                ELInstance domainInstance = memory.instanceFor(upperBoundaryInstance);
                IRfInstanceElement inst = domainInstance.getDescription();
                if (inst == null) {
                    continue;
                }
                List<IHidOperator> hidOperators = inst.getHidOperators(ELConstants.PORT_AND_GENERIC_VALUES_QUALIFIERS_ARRAY, true, false);

                String name = null;
                for (IHidOperator portConnection : hidOperators) {
                    IHidObject signal = PortConnectionUtils.getSignal(portConnection);
                    IHid signalHid = signal != null ? HidUtils.getHidFrom(signal) : null;
                    // The loop does not break, so if several connections carry the signal, the
                    // last one decides the port name.
                    if (signalHid != null && field.getName().equals(signalHid.getName())) {
                        name = PortConnectionUtils.getPortName(portConnection);
                    }
                }

                IRfNamedElement mod = inst.getAssociatedType();
                if (mod == null) {
                    continue;
                }
                IRfNamedElement instField = DesignUtils.getFieldOrInstanceByName(name == null ? field.getName() : name, DesignUtils.DesignRequest.of(mod));
                if (instField == null) {
                    continue;
                }

                dom.addIsolationStrategy(isolationStrategy);
                isolationStrategy.setDomainName(dom.getPowerDomainName());
                // Stops checking this domain's other boundary instances only; the outer loop still
                // goes on to the next -to domain.
                break;
            }
        }
    }

    /**
     * Acts only when the instance's own domain is in the -from list and no domain has been chosen
     * yet. The port is traced from the parent level, or from the instance itself when it sits
     * directly under the top. The owning domain is then found among the traced nodes that are
     * lower-boundary instances of their domain.
     */
    private void filterIsolationDomainFrom(IRfNamedElement field, IRfInstanceElement instance, List<DVTPFInfo> fromPDList, DVTPFIsolationStrategyInfo isolationStrategy, ElementPath hierarchyPath) {
        if (fromPDList.isEmpty()) {
            return;
        }

        DVTPFInfo instancePowerDomain = pfModel.getPDInfoForInstance(hierarchyPath);
        if ((fromPDList.contains(instancePowerDomain)) && (isolationStrategy.getDomainName() == null)) {
            ElementPath parentPath = hierarchyPath.length() == 1 ? hierarchyPath : hierarchyPath.removeLastSegment();
            // The cast relies on callers passing only fields that passed isValidIsolationElement,
            // which accepts IRfPortElement only.
            List<TCNode> trace = trace(instance, (IRfPortElement) field, parentPath);
            //look for an instance in current design hierarchy level

            List<IHidOperator> hidOperators = instance.getHidOperators(ELConstants.PORT_AND_GENERIC_VALUES_QUALIFIERS_ARRAY, true, false);
            // A top-level instance without port connections: the first traced node whose hot
            // signals contain the field itself, and which is a lower boundary of its domain, gives
            // the strategy to that domain.
            if (hidOperators == null && (hierarchyPath.length() == 1)) {
                for (TCNode tracedInstance : trace) {

                    List<IRfNamedElement> hotPorts = tracedInstance.getHotSignals();

                    if (hotPorts == null || !hotPorts.contains(field)) {
                        continue;
                    }
                    DVTPFInfo pdInfoForInstance = pfModel.getPDInfoForInstance(tracedInstance.getElementPath());
                    if (pdInfoForInstance != null) {
                        if (pdInfoForInstance.isLowerBoundaryInstance(tracedInstance.getElementPath())) {
                            pdInfoForInstance.addIsolationStrategy(isolationStrategy);
                            isolationStrategy.setDomainName(pdInfoForInstance.getPowerDomainName());
                            return;
                        }
                    }
                }
            }

            if (hidOperators == null) {
                return;
            }

            // Finds the connection whose port name matches the field, then searches the traced
            // nodes for ones where the connected signal is hot. Each node path is re-rooted by
            // joining it onto the grandparent of the hierarchy path before the domain lookup.
            for (IHidOperator portConnection : hidOperators) {
                IHid portHid = PortConnectionUtils.getPortHid(portConnection);
                if (portHid != null && field.getName() != null && field.getName().equals(portHid.getName())) {
                    IHidObject signal = PortConnectionUtils.getSignal(portConnection);
                    if (signal == null) {
                        continue;
                    }
                    IHid signalHid = HidUtils.getHidFrom(signal);
                    if (signalHid != null) {
                        IRfNamedElement connectedSignal = signalHid.getElement();
                        for (TCNode tracedInstance : trace) {
                            List<IRfNamedElement> hotPorts = tracedInstance.getHotSignals();

                            if (hotPorts == null || !hotPorts.contains(connectedSignal)) {
                                continue;
                            }
                            ElementPath newPath = ElementPath.join(parentPath.removeLastSegment(), tracedInstance.getElementPath());
                            DVTPFInfo pdInfoForInstance = pfModel.getPDInfoForInstance(newPath);
                            if (pdInfoForInstance != null) {
                                if (pdInfoForInstance.isLowerBoundaryInstance(newPath)) {
                                    // When the connected signal is an input port, the strategy
                                    // goes to the instance's own -from domain instead of the
                                    // domain of the traced node.
                                    if (connectedSignal instanceof IRfPortElement) {
                                        IRfPortElement tracedPort = (IRfPortElement) connectedSignal;
                                        if (tracedPort.isInput()) {
                                            instancePowerDomain.addIsolationStrategy(isolationStrategy);
                                            isolationStrategy.setDomainName(instancePowerDomain.getPowerDomainName());
                                            return;
                                        }
                                    }
                                    pdInfoForInstance.addIsolationStrategy(isolationStrategy);
                                    isolationStrategy.setDomainName(pdInfoForInstance.getPowerDomainName());
                                    return;
                                }
                            }

                        }
                        // Once a matching port has a resolvable signal, the method returns even if
                        // no traced node gave it a domain.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Handles every port among the local signals of the instance's design module: it runs both
     * domain filters and then adds or excludes the path formed from the instance path and the
     * signal. Instances without a description, or whose type is not an IRfDesignElement,
     * contribute nothing.
     */
    private void computeIsolationElementsForInstance(ELInstance elInstance, DVTPFIsolationStrategyInfo isolationStrategy, ElementPath instancePath, boolean excludeElements, IELMemory memory, List<DVTPFInfo> fromPDList, List<DVTPFInfo> toPDList) {
        IRfInstanceElement instance = elInstance.getDescription();
        if (instance == null) {
            return;
        }

        IRfNamedElement module = instance.getAssociatedType();
        if (!(module instanceof IRfDesignElement)) {
            return;
        }

        Collection<? extends IRfFieldElement> localSignals = ((IRfDesignElement) module).getLocalSignals();
        if (localSignals == null) {
            return;
        }

        String hierarchySeparator = pfModel.getHierarchySeparator();
        for (IRfFieldElement signal : localSignals) {
            if (!isValidIsolationElement(signal)) {
                continue;
            }

            filterIsolationDomainTo(signal, toPDList, isolationStrategy, memory);
            filterIsolationDomainFrom(signal, instance, fromPDList, isolationStrategy, instancePath);

            String signalPath = computeSignalPath(instancePath, hierarchySeparator, signal);
            ElementPath signalElementPath = ElementPath.from(signalPath, hierarchySeparator);
            // Unlike the single-port case in computeIsolationElement, domain filtering above runs
            // for excluded signals too.
            if (!excludeElements) {
                isolationStrategy.addElement(signalElementPath);
            } else {
                isolationStrategy.excludeElement(signalElementPath);
            }
        }
    }

    /**
     * Only ports can be isolation elements; plain signals and instances are rejected.
     */
    private boolean isValidIsolationElement(IRfNamedElement field) {
        return (field instanceof IRfPortElement);
    }

    /**
     * Builds the elaborated design tree for elementPath, finds the node of the given instance, and
     * traces the port through the full hierarchy with every TCConfiguration option enabled.
     * Returns the tree root followed by its hot descendants. A canceled trace returns an empty
     * list, so callers find no domain.
     */
    private List<TCNode> trace(IRfInstanceElement instance, IRfPortElement port, ElementPath elementPath) {
        Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap = new HashMap();
        IRfSingleLangProject rfProject = pfModel.getTopDesign().getRfProject();
        TCNode traceInstanceTreeRoot
                = TCUtils.makeDesignHierarchyElabMode(rfProject, elementPath, dummyPortMap);

        TCNode selectedTraceNode = select(traceInstanceTreeRoot, instance);
        TCPathChain causedBy = new TCPathChain();
        try {
            EnumSet<TCConfiguration> options = EnumSet.allOf(TCConfiguration.class);
            TCUtils.traceSignalInFullHierarchy(selectedTraceNode, port,
                    causedBy, options, new NullProgressMonitor());
        } catch (CanceledTraceException ex) {
            return new ArrayList();
        }

        List<TCNode> listTraceNodes = new ArrayList();
        listTraceNodes.add(traceInstanceTreeRoot);

        // The flattening uses only the last segment of elementPath as a one-segment parent path.
        flattenTraceTreeChildren(instance, traceInstanceTreeRoot, listTraceNodes, port, ElementPath.from(elementPath.lastSegment(), currHierarchySeparator));

        return listTraceNodes;
    }

    /**
     * Pre-order, depth-first search that compares by reference (==) and returns the first node
     * holding the element, or null if there is none.
     */
    private TCNode select(TCNode root, IRfNamedElement elem) {
        if (root == null) {
            return null;
        }

        if (root.namedElement == elem) {
            return root;
        }

        for (TCNode child : root.getChildren()) {
            TCNode sel = select(child, elem);
            if (sel != null) {
                return sel;
            }
        }
        return null;
    }

    /**
     * Collects the children with non-empty hot signals that are direct children of
     * parentElementPath, and recurses only into those. The same parent path is passed down at
     * every depth. The traced instance is not added to the list but is still recursed into.
     */
    private void flattenTraceTreeChildren(IRfInstanceElement instance, TCNode root, List<TCNode> nodes, IRfPortElement port, ElementPath parentElementPath) {
        if (root == null) {
            return;
        }

        for (TCNode child : root.getChildren()) {
            if ((child.getHotSignals() != null) && (!child.getHotSignals().isEmpty())) {
                if (parentElementPath.isDirectParentOf(child.getElementPath())) {
                    if (instance != child.getInstance()) {
                        nodes.add(child);
                    }

                    flattenTraceTreeChildren(instance, child, nodes, port, parentElementPath);
                }
            }
        }

    }
}
