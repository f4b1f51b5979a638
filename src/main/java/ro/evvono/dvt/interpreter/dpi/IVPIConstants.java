/*
 * Holds the numeric codes of the Verilog Procedural Interface as int constants: object types,
 * relations, properties and their allowed values, value formats, callback reasons and control
 * operations. Java code can then pass and compare the same numbers a simulator uses, either as
 * IVPIConstants.vpiModule or by implementing the interface. The codes live in several separate
 * number spaces, so one int often carries many names (1 is vpiAlways, vpiType, vpiWire, vpiInput
 * and more), and only the position a value is used in decides which meaning applies. There is no
 * state and there are no methods. Every field is a compile-time constant that javac inlines into
 * callers, so changing a value means recompiling every class that reads it.
 */
package ro.evvono.dvt.interpreter.dpi;

/**
 * Key-value pairs representing VPI constants as defined by the IEEE standard.
 */
public interface IVPIConstants {

  /**
   * Object type codes, returned when the vpiType property is read from a handle and used to pick
   * the kind of child to find with vpi_handle or vpi_iterate. This first run covers 1 to 70 with
   * no gaps. The blocks below add 105–118 and 128–135, and the relation codes take the remaining
   * numbers up to 136, so no object type and relation share a value.
   */
  public static final int vpiAlways               =   1        ;
  public static final int vpiAssignStmt           =   2        ;
  public static final int vpiAssignment           =   3        ;
  public static final int vpiBegin                =   4        ;
  public static final int vpiCase                 =   5        ;
  public static final int vpiCaseItem             =   6        ;
  public static final int vpiConstant             =   7        ;
  public static final int vpiContAssign           =   8        ;
  public static final int vpiDeassign             =   9        ;
  public static final int vpiDefParam             =   10        ;
  public static final int vpiDelayControl         =   11        ;
  public static final int vpiDisable              =   12        ;
  public static final int vpiEventControl         =   13        ;
  public static final int vpiEventStmt            =   14        ;
  public static final int vpiFor                  =   15        ;
  public static final int vpiForce                =   16        ;
  public static final int vpiForever              =   17        ;
  public static final int vpiFork                 =   18        ;
  public static final int vpiFuncCall             =   19        ;
  public static final int vpiFunction             =   20        ;
  public static final int vpiGate                 =   21        ;
  public static final int vpiIf                   =   22        ;
  public static final int vpiIfElse               =   23        ;
  public static final int vpiInitial              =   24        ;
  public static final int vpiIntegerVar           =   25        ;
  public static final int vpiInterModPath         =   26        ;
  public static final int vpiIterator             =   27        ;
  public static final int vpiIODecl               =   28        ;
  public static final int vpiMemory               =   29        ;
  public static final int vpiMemoryWord           =   30        ;
  public static final int vpiModPath              =   31        ;
  public static final int vpiModule               =   32        ;
  public static final int vpiNamedBegin           =   33        ;
  public static final int vpiNamedEvent           =   34        ;
  public static final int vpiNamedFork            =   35        ;
  public static final int vpiNet                  =   36        ;
  public static final int vpiNetBit               =   37        ;
  public static final int vpiNullStmt             =   38        ;
  public static final int vpiOperation            =   39        ;
  public static final int vpiParamAssign          =   40        ;
  public static final int vpiParameter            =   41        ;
  public static final int vpiPartSelect           =   42        ;
  public static final int vpiPathTerm             =   43        ;
  public static final int vpiPort                 =   44        ;
  public static final int vpiPortBit              =   45        ;
  public static final int vpiPrimTerm             =   46        ;
  public static final int vpiRealVar              =   47        ;
  public static final int vpiReg                  =   48        ;
  public static final int vpiRegBit               =   49        ;
  public static final int vpiRelease              =   50        ;
  public static final int vpiRepeat               =   51        ;
  public static final int vpiRepeatControl        =   52        ;
  public static final int vpiSchedEvent           =   53        ;
  public static final int vpiSpecParam            =   54        ;
  public static final int vpiSwitch               =   55        ;
  public static final int vpiSysFuncCall          =   56        ;
  public static final int vpiSysTaskCall          =   57        ;
  public static final int vpiTableEntry           =   58        ;
  public static final int vpiTask                 =   59        ;
  public static final int vpiTaskCall             =   60        ;
  public static final int vpiTchk                 =   61        ;
  public static final int vpiTchkTerm             =   62        ;
  public static final int vpiTimeVar              =   63        ;
  public static final int vpiTimeQueue            =   64        ;
  public static final int vpiUdp                  =   65        ;
  public static final int vpiUdpDefn              =   66        ;
  public static final int vpiUserSystf            =   67        ;
  public static final int vpiVarSelect            =   68        ;
  public static final int vpiWait                 =   69        ;
  public static final int vpiWhile                =   70        ;
  /**
   * Second run of object types, 105 to 118. It resumes after the relation block 71–104 that
   * appears further down, which is why the numbering jumps here.
   */
  public static final int vpiAttribute            =   105        ;
  public static final int vpiBitSelect            =   106        ;
  public static final int vpiCallback             =   107        ;
  public static final int vpiDelayTerm            =   108        ;
  public static final int vpiDelayDevice          =   109        ;
  public static final int vpiFrame                =   110        ;
  public static final int vpiGateArray            =   111        ;
  public static final int vpiModuleArray          =   112        ;
  public static final int vpiPrimitiveArray       =   113        ;
  public static final int vpiNetArray             =   114        ;
  public static final int vpiRange                =   115        ;
  public static final int vpiRegArray             =   116        ;
  public static final int vpiSwitchArray          =   117        ;
  public static final int vpiUdpArray             =   118        ;
  /**
   * Third run of object types. The values 131 and 132 in this range go to the relation codes
   * vpiBaseExpr and vpiWidthExpr below, which is why 130 is followed by 133.
   */
  public static final int vpiContAssignBit        =   128        ;
  public static final int vpiNamedEventArray      =   129        ;
  public static final int vpiIndexedPartSelect    =   130        ;
  public static final int vpiGenScopeArray        =   133        ;
  public static final int vpiGenScope             =   134        ;
  public static final int vpiGenVar               =   135        ;
  /**
   * Relation codes, used as the first argument of vpi_handle (one-to-one) or vpi_iterate
   * (one-to-many) to move from one object to a related one. For example, vpiLhs fetches the target
   * of an assignment and vpiOperand iterates an operation's inputs. This block fills 71 to 104,
   * exactly the gap between the first two object type runs.
   */
  public static final int vpiCondition            =   71        ;
  public static final int vpiDelay                =   72        ;
  public static final int vpiElseStmt             =   73        ;
  public static final int vpiForIncStmt           =   74        ;
  public static final int vpiForInitStmt          =   75        ;
  public static final int vpiHighConn             =   76        ;
  /**
   * vpiLhs and vpiRhs (82) are the two sides of an assignment. vpiIndex, vpiLeftRange and
   * vpiRightRange lead to the expressions that select inside a range or array.
   */
  public static final int vpiLhs                  =   77        ;
  public static final int vpiIndex                =   78        ;
  public static final int vpiLeftRange            =   79        ;
  public static final int vpiLowConn              =   80        ;
  public static final int vpiParent               =   81        ;
  public static final int vpiRhs                  =   82        ;
  public static final int vpiRightRange           =   83        ;
  public static final int vpiScope                =   84        ;
  /**
   * vpiSysTfCall (85) differs from the object types vpiSysFuncCall (56) and vpiSysTaskCall (57).
   * It is a relation that returns whichever call is current, while the other two are what vpiType
   * reports for that call.
   */
  public static final int vpiSysTfCall            =   85        ;
  public static final int vpiTchkDataTerm         =   86        ;
  public static final int vpiTchkNotifier         =   87        ;
  public static final int vpiTchkRefTerm          =   88        ;
  public static final int vpiArgument             =   89        ;
  /**
   * Relations 89 to 104 reach groups of children such as bits, drivers, loads, operands and
   * statements. Most are used with vpi_iterate, since they can yield any number of handles.
   */
  public static final int vpiBit                  =   90        ;
  public static final int vpiDriver               =   91        ;
  public static final int vpiInternalScope        =   92        ;
  public static final int vpiLoad                 =   93        ;
  public static final int vpiModDataPathIn        =   94        ;
  public static final int vpiModPathIn            =   95        ;
  public static final int vpiModPathOut           =   96        ;
  public static final int vpiOperand              =   97        ;
  public static final int vpiPortInst             =   98        ;
  public static final int vpiProcess              =   99        ;
  public static final int vpiVariables            =   100        ;
  public static final int vpiUse                  =   101        ;
  public static final int vpiExpr                 =   102        ;
  public static final int vpiPrimitive            =   103        ;
  public static final int vpiStmt                 =   104        ;
  /**
   * Further relation codes, 119 to 127. They sit between the object type runs 105–118 and 128–130
   * and keep the shared space free of duplicates.
   */
  public static final int vpiActiveTimeFormat     =   119        ;
  public static final int vpiInTerm               =   120        ;
  public static final int vpiInstanceArray        =   121        ;
  public static final int vpiLocalDriver          =   122        ;
  public static final int vpiLocalLoad            =   123        ;
  public static final int vpiOutTerm              =   124        ;
  public static final int vpiPorts                =   125        ;
  public static final int vpiSimNet               =   126        ;
  public static final int vpiTaskFunc             =   127        ;
  /**
   * Relations of an indexed part select: vpiBaseExpr gives its start expression and vpiWidthExpr
   * its width expression.
   */
  public static final int vpiBaseExpr             =   131        ;
  public static final int vpiWidthExpr            =   132        ;
  /**
   * Highest code in the combined object and relation space shown here. It is followed by the
   * negative sentinel and then by the property numbering, which starts again from 1.
   */
  public static final int vpiAutomatics           =   136        ;
  /**
   * The only negative constant in the file, so it can never be confused with a real code in any of
   * the number spaces below, all of which are zero or positive.
   */
  public static final int vpiUndefined            =   -1        ;
  /**
   * From here on come property codes, passed to vpi_get or vpi_get_str. Their numbering restarts
   * at 1, so vpiType equals vpiAlways and vpiName equals vpiAssignStmt. They are told apart only
   * because a property code is used as the argument to a property query and never as a relation.
   */
  public static final int vpiType                 =   1        ;
  public static final int vpiName                 =   2        ;
  public static final int vpiFullName             =   3        ;
  public static final int vpiSize                 =   4        ;
  public static final int vpiFile                 =   5        ;
  public static final int vpiLineNo               =   6        ;
  public static final int vpiTopModule            =   7        ;
  /**
   * vpiCellInstance, vpiProtected and several later properties such as vpiScalar and vpiVector
   * have no value constants listed after them. The next property in the list follows directly.
   */
  public static final int vpiCellInstance         =   8        ;
  public static final int vpiDefName              =   9        ;
  public static final int vpiProtected            =   10        ;
  public static final int vpiTimeUnit             =   11        ;
  public static final int vpiTimePrecision        =   12        ;
  public static final int vpiDefNetType           =   13        ;
  /**
   * The layout used from here on: a property code is followed at once by the small codes it can
   * return, and these restart at 1 under each property. Reading vpiUnconnDrive (14) therefore
   * yields 1, 2 or 3, meaning vpiHighZ, vpiPull1 or vpiPull0. The same 1 read from vpiNetType
   * would instead mean vpiWire.
   */
  public static final int vpiUnconnDrive          =   14        ;
  public static final int vpiHighZ                =   1        ;
  public static final int vpiPull1                =   2        ;
  public static final int vpiPull0                =   3        ;
  /**
   * vpiDefFile and vpiDefLineNo pick up the property sequence again at 15 and 16, after the short
   * vpiUnconnDrive value list.
   */
  public static final int vpiDefFile              =   15        ;
  public static final int vpiDefLineNo            =   16        ;
  /**
   * Placed here for its value list, although its number, 47, falls later in the property sequence.
   * The six delay modes after it are numbered 1 to 6 and are compared only against what this
   * property returns.
   */
  public static final int vpiDefDelayMode         =   47        ;
  public static final int vpiDelayModeNone        =   1        ;
  public static final int vpiDelayModePath        =   2        ;
  public static final int vpiDelayModeDistrib     =   3        ;
  public static final int vpiDelayModeUnit        =   4        ;
  public static final int vpiDelayModeZero        =   5        ;
  public static final int vpiDelayModeMTM         =   6        ;
  /**
   * Numbered 48, between vpiDefDelayMode (47) and vpiActive (49) in the property sequence. It is
   * listed here only to keep it beside the other default-setting properties.
   */
  public static final int vpiDefDecayTime         =   48        ;
  /**
   * The property sequence continues in order from 17. It resumes after the six delay mode values,
   * which are not property codes.
   */
  public static final int vpiScalar               =   17        ;
  public static final int vpiVector               =   18        ;
  public static final int vpiExplicitName         =   19        ;
  /**
   * The direction property returns one of the five values that follow, 1 to 5. The SystemVerilog
   * block further down adds vpiRef as 6 in the same value space, so code that switches on
   * direction needs a branch for 6 as well.
   */
  public static final int vpiDirection            =   20        ;
  public static final int vpiInput                =   1        ;
  public static final int vpiOutput               =   2        ;
  public static final int vpiInout                =   3        ;
  public static final int vpiMixedIO              =   4        ;
  public static final int vpiNoDirection          =   5        ;
  /**
   * Property 21, followed by vpiNetType (22). The net kinds that vpiNetType returns run 1 to 13,
   * and vpiNone (12) is one of them.
   */
  public static final int vpiConnByName           =   21        ;
  public static final int vpiNetType              =   22        ;
  public static final int vpiWire                 =   1        ;
  public static final int vpiWand                 =   2        ;
  public static final int vpiWor                  =   3        ;
  public static final int vpiTri                  =   4        ;
  public static final int vpiTri0                 =   5        ;
  public static final int vpiTri1                 =   6        ;
  public static final int vpiTriReg               =   7        ;
  public static final int vpiTriAnd               =   8        ;
  public static final int vpiTriOr                =   9        ;
  public static final int vpiSupply1              =   10        ;
  public static final int vpiSupply0              =   11        ;
  /**
   * A net-type value, 12 in the net kind space. It is not a generic "no value" marker for other
   * properties.
   */
  public static final int vpiNone                 =   12        ;
  public static final int vpiUwire                =   13        ;
  /**
   * Properties 23 to 26 follow with no value lists. The sequence then continues with
   * vpiChargeStrength and its charge codes.
   */
  public static final int vpiExplicitScalared     =   23        ;
  public static final int vpiExplicitVectored     =   24        ;
  public static final int vpiExpanded             =   25        ;
  public static final int vpiImplicitDecl         =   26        ;
  /**
   * The charge codes reuse single bits from the strength bit set defined later. Together with
   * vpiSupplyDrive 128, vpiStrongDrive 64, vpiPullDrive 32, vpiWeakDrive 8 and vpiHiZ 1, the eight
   * strengths are eight distinct powers of two. The larger the bit, the stronger the strength: 16
   * for large charge sits above 8 for weak drive, and 4 for medium charge sits above 2 for small
   * charge.
   */
  public static final int vpiChargeStrength       =   27        ;
  public static final int vpiLargeCharge          =   16        ;
  public static final int vpiMediumCharge         =   4        ;
  public static final int vpiSmallCharge          =   2        ;
  /**
   * Properties 28 to 32. vpiStrength0 and vpiStrength1 are property codes here. They are separate
   * from the strength bit values listed further down.
   */
  public static final int vpiArray                =   28        ;
  public static final int vpiPortIndex            =   29        ;
  public static final int vpiTermIndex            =   30        ;
  public static final int vpiStrength0            =   31        ;
  public static final int vpiStrength1            =   32        ;
  /**
   * The primitive type property returns one of the 28 gate and switch kinds that follow, numbered
   * 1 to 28 without gaps.
   */
  public static final int vpiPrimType             =   33        ;
  public static final int vpiAndPrim              =   1        ;
  public static final int vpiNandPrim             =   2        ;
  public static final int vpiNorPrim              =   3        ;
  public static final int vpiOrPrim               =   4        ;
  public static final int vpiXorPrim              =   5        ;
  public static final int vpiXnorPrim             =   6        ;
  public static final int vpiBufPrim              =   7        ;
  public static final int vpiNotPrim              =   8        ;
  public static final int vpiBufif0Prim           =   9        ;
  public static final int vpiBufif1Prim           =   10        ;
  public static final int vpiNotif0Prim           =   11        ;
  public static final int vpiNotif1Prim           =   12        ;
  public static final int vpiNmosPrim             =   13        ;
  public static final int vpiPmosPrim             =   14        ;
  public static final int vpiCmosPrim             =   15        ;
  public static final int vpiRnmosPrim            =   16        ;
  public static final int vpiRpmosPrim            =   17        ;
  public static final int vpiRcmosPrim            =   18        ;
  public static final int vpiRtranPrim            =   19        ;
  public static final int vpiRtranif0Prim         =   20        ;
  public static final int vpiRtranif1Prim         =   21        ;
  public static final int vpiTranPrim             =   22        ;
  public static final int vpiTranif0Prim          =   23        ;
  public static final int vpiTranif1Prim          =   24        ;
  public static final int vpiPullupPrim           =   25        ;
  public static final int vpiPulldownPrim         =   26        ;
  public static final int vpiSeqPrim              =   27        ;
  public static final int vpiCombPrim             =   28        ;
  /**
   * Two properties, vpiPolarity and vpiDataPolarity, share the three values after them: 1
   * positive, 2 negative, 3 unknown.
   */
  public static final int vpiPolarity             =   34        ;
  public static final int vpiDataPolarity         =   35        ;
  public static final int vpiPositive             =   1        ;
  public static final int vpiNegative             =   2        ;
  public static final int vpiUnknown              =   3        ;
  /**
   * Edge values are bit masks, one bit per transition: 01 is 1, 10 is 2, 0x is 4, x1 is 8, 1x is
   * 16, x0 is 32. A set of edges is the OR of its bits, and vpiNoEdge (0) is the empty set.
   */
  public static final int vpiEdge                 =   36        ;
  public static final int vpiNoEdge               =   0        ;
  public static final int vpiEdge01               =   1        ;
  public static final int vpiEdge10               =   2        ;
  public static final int vpiEdge0x               =   4        ;
  public static final int vpiEdgex1               =   8        ;
  public static final int vpiEdge1x               =   16        ;
  public static final int vpiEdgex0               =   32        ;
  /**
   * Worked from the bits above: vpiPosedge 13 = 1 + 4 + 8 (01, 0x, x1), vpiNegedge 50 = 2 + 16 +
   * 32 (10, 1x, x0), and vpiAnyEdge 63 = all six bits. An edge value can be tested with AND, for
   * example (edge & vpiEdge01) != 0.
   */
  public static final int vpiPosedge              =   13        ;
  public static final int vpiNegedge              =   50        ;
  public static final int vpiAnyEdge              =   63        ;
  /**
   * Path type property, with the two values that follow.
   */
  public static final int vpiPathType             =   37        ;
  public static final int vpiPathFull             =   1        ;
  public static final int vpiPathParallel         =   2        ;
  /**
   * The timing check type property returns one of the twelve kinds listed next, numbered 1 to 12.
   */
  public static final int vpiTchkType             =   38        ;
  public static final int vpiSetup                =   1        ;
  public static final int vpiHold                 =   2        ;
  public static final int vpiPeriod               =   3        ;
  public static final int vpiWidth                =   4        ;
  public static final int vpiSkew                 =   5        ;
  public static final int vpiRecovery             =   6        ;
  public static final int vpiNoChange             =   7        ;
  public static final int vpiSetupHold            =   8        ;
  public static final int vpiFullskew             =   9        ;
  public static final int vpiRecrem               =   10        ;
  public static final int vpiRemoval              =   11        ;
  public static final int vpiTimeskew             =   12        ;
  /**
   * Operator type property of an operation object. The Verilog operators that follow run 1 to 43.
   * The SystemVerilog operators further down use 50 to 95 in the same value space, so one switch
   * over vpiOpType can cover both lists.
   */
  public static final int vpiOpType               =   39        ;
  public static final int vpiMinusOp              =   1        ;
  public static final int vpiPlusOp               =   2        ;
  public static final int vpiNotOp                =   3        ;
  public static final int vpiBitNegOp             =   4        ;
  public static final int vpiUnaryAndOp           =   5        ;
  public static final int vpiUnaryNandOp          =   6        ;
  public static final int vpiUnaryOrOp            =   7        ;
  public static final int vpiUnaryNorOp           =   8        ;
  public static final int vpiUnaryXorOp           =   9        ;
  public static final int vpiUnaryXNorOp          =   10        ;
  public static final int vpiSubOp                =   11        ;
  public static final int vpiDivOp                =   12        ;
  public static final int vpiModOp                =   13        ;
  public static final int vpiEqOp                 =   14        ;
  public static final int vpiNeqOp                =   15        ;
  public static final int vpiCaseEqOp             =   16        ;
  public static final int vpiCaseNeqOp            =   17        ;
  public static final int vpiGtOp                 =   18        ;
  public static final int vpiGeOp                 =   19        ;
  public static final int vpiLtOp                 =   20        ;
  public static final int vpiLeOp                 =   21        ;
  public static final int vpiLShiftOp             =   22        ;
  public static final int vpiRShiftOp             =   23        ;
  public static final int vpiAddOp                =   24        ;
  public static final int vpiMultOp               =   25        ;
  public static final int vpiLogAndOp             =   26        ;
  public static final int vpiLogOrOp              =   27        ;
  public static final int vpiBitAndOp             =   28        ;
  public static final int vpiBitOrOp              =   29        ;
  public static final int vpiBitXorOp             =   30        ;
  public static final int vpiBitXNorOp            =   31        ;
  /**
   * Same value as vpiBitXNorOp on the previous line: two spellings for one operator. A switch
   * statement cannot have case labels for both, because Java rejects duplicate case constants.
   */
  public static final int vpiBitXnorOp            =   31        ;
  public static final int vpiConditionOp          =   32        ;
  public static final int vpiConcatOp             =   33        ;
  public static final int vpiMultiConcatOp        =   34        ;
  public static final int vpiEventOrOp            =   35        ;
  public static final int vpiNullOp               =   36        ;
  public static final int vpiListOp               =   37        ;
  public static final int vpiMinTypMaxOp          =   38        ;
  /**
   * Operator codes 39 and 40 for edge expressions inside an operation. They are unrelated to the
   * edge masks vpiPosedge (13) and vpiNegedge (50), which belong to the vpiEdge property's value
   * space.
   */
  public static final int vpiPosedgeOp            =   39        ;
  public static final int vpiNegedgeOp            =   40        ;
  public static final int vpiArithLShiftOp        =   41        ;
  public static final int vpiArithRShiftOp        =   42        ;
  public static final int vpiPowerOp              =   43        ;
  /**
   * Constant type property returns 1 to 8 here. The SystemVerilog block adds vpiOneStepConst,
   * vpiUnboundedConst and vpiNullConst as 9 to 11 in the same space.
   */
  public static final int vpiConstType            =   40        ;
  public static final int vpiDecConst             =   1        ;
  public static final int vpiRealConst            =   2        ;
  public static final int vpiBinaryConst          =   3        ;
  public static final int vpiOctConst             =   4        ;
  public static final int vpiHexConst             =   5        ;
  public static final int vpiStringConst          =   6        ;
  public static final int vpiIntConst             =   7        ;
  public static final int vpiTimeConst            =   8        ;
  /**
   * vpiBlocking is property 41 with no value list. vpiCaseType follows at 42 with its three case
   * kinds, 1 to 3.
   */
  public static final int vpiBlocking             =   41        ;
  public static final int vpiCaseType             =   42        ;
  public static final int vpiCaseExact            =   1        ;
  public static final int vpiCaseX                =   2        ;
  public static final int vpiCaseZ                =   3        ;
  public static final int vpiNetDeclAssign        =   43        ;
  /**
   * vpiFuncType and vpiSysFuncType are both 44, so they are two names for one property. Their
   * values line up as well: vpiIntFunc and vpiSysFuncInt are both 1, and so on through 4.
   * vpiSizedSignedFunc (5) has no vpiSysFunc name, and vpiOtherFunc (6) is added much further
   * down.
   */
  public static final int vpiFuncType             =   44        ;
  public static final int vpiIntFunc              =   1        ;
  public static final int vpiRealFunc             =   2        ;
  public static final int vpiTimeFunc             =   3        ;
  public static final int vpiSizedFunc            =   4        ;
  public static final int vpiSizedSignedFunc      =   5        ;
  public static final int vpiSysFuncType          =   44        ;
  public static final int vpiSysFuncInt           =   1        ;
  public static final int vpiSysFuncReal          =   2        ;
  public static final int vpiSysFuncTime          =   3        ;
  public static final int vpiSysFuncSized         =   4        ;
  /**
   * Properties 45 to 63. vpiDelayType (56) has three values, 1 to 3. The gap between 58 and 60 is
   * simply not assigned here.
   */
  public static final int vpiUserDefn             =   45        ;
  public static final int vpiScheduled            =   46        ;
  public static final int vpiActive               =   49        ;
  public static final int vpiAutomatic            =   50        ;
  public static final int vpiCell                 =   51        ;
  public static final int vpiConfig               =   52        ;
  public static final int vpiConstantSelect       =   53        ;
  public static final int vpiDecompile            =   54        ;
  public static final int vpiDefAttribute         =   55        ;
  public static final int vpiDelayType            =   56        ;
  public static final int vpiModPathDelay         =   1        ;
  public static final int vpiInterModPathDelay    =   2        ;
  public static final int vpiMIPDelay             =   3        ;
  public static final int vpiIteratorType         =   57        ;
  public static final int vpiLibrary              =   58        ;
  public static final int vpiOffset               =   60        ;
  public static final int vpiResolvedNetType      =   61        ;
  public static final int vpiSaveRestartID        =   62        ;
  public static final int vpiSaveRestartLocation  =   63        ;
  /**
   * Validity property 64. It returns 0 or 1 here, and vpiValidUnknown (2) is defined near the end
   * of the file for the same property.
   */
  public static final int vpiValid                =   64        ;
  public static final int vpiValidFalse           =   0        ;
  public static final int vpiValidTrue            =   1        ;
  /**
   * Properties 65 and 70 to 74. The numbers 66 to 69 between them are used next as operation
   * codes, a separate space, not as properties.
   */
  public static final int vpiSigned               =   65        ;
  public static final int vpiLocalParam           =   70        ;
  public static final int vpiModPathHasIfNone     =   71        ;
  public static final int vpiIndexedPartSelectType  =   72        ;
  public static final int vpiPosIndexed           =   1        ;
  public static final int vpiNegIndexed           =   2        ;
  public static final int vpiIsMemory             =   73        ;
  public static final int vpiIsProtected          =   74        ;
  /**
   * Operation codes for the simulator control call, vpi_control, not property codes. They reuse 66
   * to 69 without clashing, because a control operation is never passed where a property is
   * expected.
   */
  public static final int vpiStop                 =   66        ;
  public static final int vpiFinish               =   67        ;
  public static final int vpiReset                =   68        ;
  public static final int vpiSetInteractiveScope  =   69        ;
  /**
   * Multichannel descriptor with only bit 0 set, selecting standard output when printing through
   * VPI. Further channels would be further bits ORed into the same int.
   */
  public static final int VPI_MCD_STDOUT          =   1        ;
  /**
   * Time type codes, 1 to 3, used in a time structure to choose scaled real time, raw simulation
   * time or no time.
   */
  public static final int vpiScaledRealTime       =   1        ;
  public static final int vpiSimTime              =   2        ;
  public static final int vpiSuppressTime         =   3        ;
  /**
   * Strength bits used in strength values. See vpiLargeCharge above for how they interleave with
   * the charge codes into one descending set of eight powers of two.
   */
  public static final int vpiSupplyDrive          =   128        ;
  public static final int vpiStrongDrive          =   64        ;
  public static final int vpiPullDrive            =   32        ;
  public static final int vpiWeakDrive            =   8        ;
  public static final int vpiHiZ                  =   1        ;
  /**
   * Value format codes, 1 to 18, that tell vpi_get_value and vpi_put_value which field of the
   * value structure is in use. For example, vpiIntVal (6) means the integer field, and
   * vpiVectorVal (9) means a vector of bit pairs sized from the object.
   */
  public static final int vpiBinStrVal            =   1        ;
  public static final int vpiOctStrVal            =   2        ;
  public static final int vpiDecStrVal            =   3        ;
  public static final int vpiHexStrVal            =   4        ;
  public static final int vpiScalarVal            =   5        ;
  public static final int vpiIntVal               =   6        ;
  public static final int vpiRealVal              =   7        ;
  public static final int vpiStringVal            =   8        ;
  public static final int vpiVectorVal            =   9        ;
  public static final int vpiStrengthVal          =   10        ;
  public static final int vpiTimeVal              =   11        ;
  public static final int vpiObjTypeVal           =   12        ;
  public static final int vpiSuppressVal          =   13        ;
  public static final int vpiShortIntVal          =   14        ;
  public static final int vpiLongIntVal           =   15        ;
  public static final int vpiShortRealVal         =   16        ;
  public static final int vpiRawTwoStateVal       =   17        ;
  public static final int vpiRawFourStateVal      =   18        ;
  /**
   * Delay mode codes 1 to 7 for vpi_put_value. All fit in the low three bits, so they never
   * overlap the flag bits defined next.
   */
  public static final int vpiNoDelay              =   1        ;
  public static final int vpiInertialDelay        =   2        ;
  public static final int vpiTransportDelay       =   3        ;
  public static final int vpiPureTransportDelay   =   4        ;
  public static final int vpiForceFlag            =   5        ;
  public static final int vpiReleaseFlag          =   6        ;
  public static final int vpiCancelEvent          =   7        ;
  /**
   * Flag bits ORed onto a delay mode in the same int, starting at 0x1000, well above the mode
   * codes. For example, vpiInertialDelay | vpiReturnEvent = 2 | 0x1000 = 0x1002. Masking that with
   * 0x0FFF gives back 2, and testing with 0x1000 detects the flag.
   */
  public static final int vpiReturnEvent          =   0x1000        ;
  public static final int vpiUserAllocFlag        =   0x2000        ;
  public static final int vpiOneValue             =   0x4000        ;
  public static final int vpiPropagateOff         =   0x8000        ;
  /**
   * Scalar logic values for vpiScalarVal, 0 to 6. Logic 0 and 1 map to the ints 0 and 1, and Z, X,
   * H, L and don't-care follow.
   */
  public static final int vpi0                    =   0        ;
  public static final int vpi1                    =   1        ;
  public static final int vpiZ                    =   2        ;
  public static final int vpiX                    =   3        ;
  public static final int vpiH                    =   4        ;
  public static final int vpiL                    =   5        ;
  public static final int vpiDontCare             =   6        ;
  /**
   * Type of a user system task or function registration: 1 for a task, 2 for a function.
   */
  public static final int vpiSysTask              =   1        ;
  public static final int vpiSysFunc              =   2        ;
  /**
   * Error phase codes reported with an error: compile, PLI and run, as 1 to 3.
   */
  public static final int vpiCompile              =   1        ;
  public static final int vpiPLI                  =   2        ;
  public static final int vpiRun                  =   3        ;
  /**
   * Error severity codes, 1 to 5, in rising order from notice to internal error, so a numeric
   * comparison such as level >= vpiError selects the serious ones.
   */
  public static final int vpiNotice               =   1        ;
  public static final int vpiWarning              =   2        ;
  public static final int vpiError                =   3        ;
  public static final int vpiSystem               =   4        ;
  public static final int vpiInternal             =   5        ;
  /**
   * Callback reason codes for vpi_register_cb, numbered 1 to 31 without gaps. The SystemVerilog
   * thread, object and assertion reasons further down start at 600, so the two ranges never
   * collide.
   */
  public static final int cbValueChange           =   1        ;
  public static final int cbStmt                  =   2        ;
  public static final int cbForce                 =   3        ;
  public static final int cbRelease               =   4        ;
  public static final int cbAtStartOfSimTime      =   5        ;
  public static final int cbReadWriteSynch        =   6        ;
  public static final int cbReadOnlySynch         =   7        ;
  public static final int cbNextSimTime           =   8        ;
  public static final int cbAfterDelay            =   9        ;
  public static final int cbEndOfCompile          =   10        ;
  public static final int cbStartOfSimulation     =   11        ;
  public static final int cbEndOfSimulation       =   12        ;
  public static final int cbError                 =   13        ;
  public static final int cbTchkViolation         =   14        ;
  public static final int cbStartOfSave           =   15        ;
  public static final int cbEndOfSave             =   16        ;
  public static final int cbStartOfRestart        =   17        ;
  public static final int cbEndOfRestart          =   18        ;
  public static final int cbStartOfReset          =   19        ;
  public static final int cbEndOfReset            =   20        ;
  public static final int cbEnterInteractive      =   21        ;
  public static final int cbExitInteractive       =   22        ;
  public static final int cbInteractiveScopeChange  =   23        ;
  public static final int cbUnresolvedSystf       =   24        ;
  public static final int cbAssign                =   25        ;
  public static final int cbDeassign              =   26        ;
  public static final int cbDisable               =   27        ;
  public static final int cbPLIError              =   28        ;
  public static final int cbSignal                =   29        ;
  public static final int cbNBASynch              =   30        ;
  public static final int cbAtEndOfSimTime        =   31        ;
  /**
   * SystemVerilog object type codes begin at 600, above every Verilog object and relation code,
   * which ends at 136. Apart from the few names below that reuse Verilog codes, the values of an
   * object's vpiType can be split by range alone.
   */
  public static final int vpiPackage              =   600        ;
  public static final int vpiInterface            =   601        ;
  public static final int vpiProgram              =   602        ;
  public static final int vpiInterfaceArray       =   603        ;
  public static final int vpiProgramArray         =   604        ;
  public static final int vpiTypespec             =   605        ;
  public static final int vpiModport              =   606        ;
  public static final int vpiInterfaceTfDecl      =   607        ;
  public static final int vpiRefObj               =   608        ;
  public static final int vpiTypeParameter        =   609        ;
  /**
   * SystemVerilog names that reuse existing Verilog object codes. vpiVarBit equals vpiRegBit (49),
   * vpiLogicVar equals vpiReg (48) and vpiArrayVar equals vpiRegArray (116). A test against either
   * name matches the same handles.
   */
  public static final int vpiVarBit               =   49        ;
  public static final int vpiLongIntVar           =   610        ;
  public static final int vpiShortIntVar          =   611        ;
  public static final int vpiIntVar               =   612        ;
  public static final int vpiShortRealVar         =   613        ;
  public static final int vpiByteVar              =   614        ;
  public static final int vpiClassVar             =   615        ;
  public static final int vpiStringVar            =   616        ;
  public static final int vpiEnumVar              =   617        ;
  public static final int vpiStructVar            =   618        ;
  public static final int vpiUnionVar             =   619        ;
  public static final int vpiBitVar               =   620        ;
  public static final int vpiLogicVar             =   48        ;
  public static final int vpiArrayVar             =   116        ;
  public static final int vpiClassObj             =   621        ;
  public static final int vpiChandleVar           =   622        ;
  public static final int vpiPackedArrayVar       =   623        ;
  public static final int vpiVirtualInterfaceVar  =   728        ;
  /**
   * Type specification object codes. Most sit in 625 to 644; packed array, sequence, property and
   * event typespecs are numbered separately in 692 to 698.
   */
  public static final int vpiLongIntTypespec      =   625        ;
  public static final int vpiShortRealTypespec    =   626        ;
  public static final int vpiByteTypespec         =   627        ;
  public static final int vpiShortIntTypespec     =   628        ;
  public static final int vpiIntTypespec          =   629        ;
  public static final int vpiClassTypespec        =   630        ;
  public static final int vpiStringTypespec       =   631        ;
  public static final int vpiChandleTypespec      =   632        ;
  public static final int vpiEnumTypespec         =   633        ;
  public static final int vpiEnumConst            =   634        ;
  public static final int vpiIntegerTypespec      =   635        ;
  public static final int vpiTimeTypespec         =   636        ;
  public static final int vpiRealTypespec         =   637        ;
  public static final int vpiStructTypespec       =   638        ;
  public static final int vpiUnionTypespec        =   639        ;
  public static final int vpiBitTypespec          =   640        ;
  public static final int vpiLogicTypespec        =   641        ;
  public static final int vpiArrayTypespec        =   642        ;
  public static final int vpiVoidTypespec         =   643        ;
  public static final int vpiTypespecMember       =   644        ;
  public static final int vpiPackedArrayTypespec  =   692        ;
  public static final int vpiSequenceTypespec     =   696        ;
  public static final int vpiPropertyTypespec     =   697        ;
  public static final int vpiEventTypespec        =   698        ;
  /**
   * Clocking, class and constraint object codes, 645 to 654, interleaved with a few statement and
   * call kinds such as threads and method calls.
   */
  public static final int vpiClockingBlock        =   650        ;
  public static final int vpiClockingIODecl       =   651        ;
  public static final int vpiClassDefn            =   652        ;
  public static final int vpiConstraint           =   653        ;
  public static final int vpiConstraintOrdering   =   654        ;
  public static final int vpiDistItem             =   645        ;
  public static final int vpiAliasStmt            =   646        ;
  public static final int vpiThread               =   647        ;
  public static final int vpiMethodFuncCall       =   648        ;
  public static final int vpiMethodTaskCall       =   649        ;
  /**
   * Assertion object codes. Most lie in 686 to 690. vpiRestrict, vpiClockedProp and, below,
   * vpiLetDecl, vpiLetExpr and vpiCasePropertyItem use 901 to 905, outside the main SystemVerilog
   * run.
   */
  public static final int vpiAssert               =   686        ;
  public static final int vpiAssume               =   687        ;
  public static final int vpiCover                =   688        ;
  public static final int vpiRestrict             =   901        ;
  public static final int vpiDisableCondition     =   689        ;
  public static final int vpiClockingEvent        =   690        ;
  public static final int vpiPropertyDecl         =   655        ;
  public static final int vpiPropertySpec         =   656        ;
  public static final int vpiPropertyExpr         =   657        ;
  public static final int vpiMulticlockSequenceExpr  =   658        ;
  public static final int vpiClockedSeq           =   659        ;
  public static final int vpiClockedProp          =   902        ;
  public static final int vpiPropertyInst         =   660        ;
  public static final int vpiSequenceDecl         =   661        ;
  public static final int vpiCaseProperty         =   662        ;
  public static final int vpiCasePropertyItem     =   905        ;
  public static final int vpiSequenceInst         =   664        ;
  public static final int vpiImmediateAssert      =   665        ;
  public static final int vpiImmediateAssume      =   694        ;
  public static final int vpiImmediateCover       =   695        ;
  /**
   * Statement and pattern object codes, 666 to 679 and 691, for return, pattern matching, loop
   * forms, fork waits and final blocks.
   */
  public static final int vpiReturn               =   666        ;
  public static final int vpiAnyPattern           =   667        ;
  public static final int vpiTaggedPattern        =   668        ;
  public static final int vpiStructPattern        =   669        ;
  public static final int vpiDoWhile              =   670        ;
  public static final int vpiOrderedWait          =   671        ;
  public static final int vpiWaitFork             =   672        ;
  public static final int vpiDisableFork          =   673        ;
  public static final int vpiExpectStmt           =   674        ;
  public static final int vpiForeachStmt          =   675        ;
  public static final int vpiReturnStmt           =   691        ;
  public static final int vpiFinal                =   676        ;
  public static final int vpiExtends              =   677        ;
  public static final int vpiDistribution         =   678        ;
  public static final int vpiSeqFormalDecl        =   679        ;
  public static final int vpiPropFormalDecl       =   699        ;
  /**
   * SystemVerilog net names that map onto Verilog codes: vpiArrayNet equals vpiNetArray (114) and
   * vpiLogicNet equals vpiNet (36). Only the enum, integer, time, struct and packed array nets get
   * new numbers.
   */
  public static final int vpiArrayNet             =   114        ;
  public static final int vpiEnumNet              =   680        ;
  public static final int vpiIntegerNet           =   681        ;
  public static final int vpiLogicNet             =   36        ;
  public static final int vpiTimeNet              =   682        ;
  public static final int vpiStructNet            =   683        ;
  public static final int vpiBreak                =   684        ;
  public static final int vpiContinue             =   685        ;
  public static final int vpiPackedArrayNet       =   693        ;
  /**
   * Constraint object codes in the 733 to 749 range, placed among the relation codes that follow.
   */
  public static final int vpiConstraintExpr       =   747        ;
  public static final int vpiElseConst            =   748        ;
  public static final int vpiImplication          =   749        ;
  public static final int vpiConstrIf             =   738        ;
  public static final int vpiConstrIfElse         =   739        ;
  public static final int vpiConstrForeach        =   736        ;
  public static final int vpiSoftDisable          =   733        ;
  public static final int vpiLetDecl              =   903        ;
  public static final int vpiLetExpr              =   904        ;
  /**
   * SystemVerilog relation codes, mostly 700 to 746, used with vpi_handle or vpi_iterate the same
   * way as the Verilog relations 71 to 136.
   */
  public static final int vpiActual               =   700        ;
  public static final int vpiTypedefAlias         =   701        ;
  public static final int vpiIndexTypespec        =   702        ;
  public static final int vpiBaseTypespec         =   703        ;
  public static final int vpiElemTypespec         =   704        ;
  public static final int vpiInputSkew            =   706        ;
  public static final int vpiOutputSkew           =   707        ;
  public static final int vpiGlobalClocking       =   708        ;
  public static final int vpiDefaultClocking      =   709        ;
  public static final int vpiDefaultDisableIff    =   710        ;
  public static final int vpiOrigin               =   713        ;
  public static final int vpiPrefix               =   714        ;
  public static final int vpiWith                 =   715        ;
  public static final int vpiProperty             =   718        ;
  public static final int vpiValueRange           =   720        ;
  public static final int vpiPattern              =   721        ;
  public static final int vpiWeight               =   722        ;
  public static final int vpiConstraintItem       =   746        ;
  public static final int vpiTypedef              =   725        ;
  public static final int vpiImport               =   726        ;
  public static final int vpiDerivedClasses       =   727        ;
  public static final int vpiInterfaceDecl        =   728        ;
  public static final int vpiMethods              =   730        ;
  public static final int vpiSolveBefore          =   731        ;
  public static final int vpiSolveAfter           =   732        ;
  public static final int vpiWaitingProcesses     =   734        ;
  public static final int vpiMessages             =   735        ;
  public static final int vpiLoopVars             =   737        ;
  public static final int vpiConcurrentAssertions  =   740        ;
  public static final int vpiMatchItem            =   741        ;
  public static final int vpiMember               =   742        ;
  public static final int vpiElement              =   743        ;
  public static final int vpiAssertion            =   744        ;
  public static final int vpiInstance             =   745        ;
  /**
   * SystemVerilog property codes restart at 600 in the property space. vpiTop has the same int as
   * the object type vpiPackage, and vpiUnit the same as vpiProgram. They stay distinct because
   * properties are only passed to vpi_get.
   */
  public static final int vpiTop                  =   600        ;
  public static final int vpiUnit                 =   602        ;
  /**
   * Fork join type property. It is followed by its three values, 0 for join, 1 for join_none and 2
   * for join_any, so a zero result is a valid answer and not a missing value.
   */
  public static final int vpiJoinType             =   603        ;
  public static final int vpiJoin                 =   0        ;
  public static final int vpiJoinNone             =   1        ;
  public static final int vpiJoinAny              =   2        ;
  /**
   * Access type property with four values, 1 to 4.
   */
  public static final int vpiAccessType           =   604        ;
  public static final int vpiForkJoinAcc          =   1        ;
  public static final int vpiExternAcc            =   2        ;
  public static final int vpiDPIExportAcc         =   3        ;
  public static final int vpiDPIImportAcc         =   4        ;
  /**
   * Array kind property, 606. Its values 1 to 4 separate static, dynamic, associative and queue
   * arrays.
   */
  public static final int vpiArrayType            =   606        ;
  public static final int vpiStaticArray          =   1        ;
  public static final int vpiDynamicArray         =   2        ;
  public static final int vpiAssocArray           =   3        ;
  public static final int vpiQueueArray           =   4        ;
  public static final int vpiArrayMember          =   607        ;
  public static final int vpiIsRandomized         =   608        ;
  public static final int vpiLocalVarDecls        =   609        ;
  /**
   * Property 656, placed here among the SystemVerilog properties without a value list.
   */
  public static final int vpiOpStrong             =   656        ;
  /**
   * Random qualifier property. It returns 1 for not random, 2 for rand and 3 for randc.
   */
  public static final int vpiRandType             =   610        ;
  public static final int vpiNotRand              =   1        ;
  public static final int vpiRand                 =   2        ;
  public static final int vpiRandC                =   3        ;
  /**
   * Port type property with two values for interface and modport ports.
   */
  public static final int vpiPortType             =   611        ;
  public static final int vpiInterfacePort        =   1        ;
  public static final int vpiModportPort          =   2        ;
  public static final int vpiConstantVariable     =   612        ;
  public static final int vpiStructUnionMember    =   615        ;
  /**
   * Member visibility property with three values, 1 to 3.
   */
  public static final int vpiVisibility           =   620        ;
  public static final int vpiPublicVis            =   1        ;
  public static final int vpiProtectedVis         =   2        ;
  public static final int vpiLocalVis             =   3        ;
  /**
   * Extend the vpiConstType value space after vpiTimeConst (8), so a switch over constant types
   * must also handle 9, 10 and 11.
   */
  public static final int vpiOneStepConst         =   9        ;
  public static final int vpiUnboundedConst       =   10        ;
  public static final int vpiNullConst            =   11        ;
  /**
   * Always-block kind property 624. Its values here start at 2, one each for the comb, ff and
   * latch forms.
   */
  public static final int vpiAlwaysType           =   624        ;
  public static final int vpiAlwaysComb           =   2        ;
  public static final int vpiAlwaysFF             =   3        ;
  public static final int vpiAlwaysLatch          =   4        ;
  /**
   * Distribution kind property with two values.
   */
  public static final int vpiDistType             =   625        ;
  public static final int vpiEqualDist            =   1        ;
  public static final int vpiDivDist              =   2        ;
  public static final int vpiPacked               =   630        ;
  public static final int vpiTagged               =   632        ;
  /**
   * A direction value, continuing vpiInput through vpiNoDirection (1 to 5) as 6. It is not related
   * to the property codes around it.
   */
  public static final int vpiRef                  =   6        ;
  public static final int vpiVirtual              =   635        ;
  public static final int vpiHasActual            =   636        ;
  public static final int vpiIsConstraintEnabled  =   638        ;
  public static final int vpiSoft                 =   639        ;
  /**
   * Class type property. Its four values split the built-in mailbox, semaphore and process classes
   * from user-defined ones.
   */
  public static final int vpiClassType            =   640        ;
  public static final int vpiMailboxClass         =   1        ;
  public static final int vpiSemaphoreClass       =   2        ;
  public static final int vpiUserDefinedClass     =   3        ;
  public static final int vpiProcessClass         =   4        ;
  public static final int vpiMethod               =   645        ;
  public static final int vpiIsClockInferred      =   649        ;
  public static final int vpiIsDeferred           =   657        ;
  public static final int vpiIsFinal              =   670        ;
  public static final int vpiIsCoverSequence      =   659        ;
  /**
   * Qualifier values are distinct powers of two, with 0 for none, so several can be held in one
   * int. For example, unique with inside gives 1 | 16 = 17, and (q & vpiInsideQualifier) != 0
   * checks one of them.
   */
  public static final int vpiQualifier            =   650        ;
  public static final int vpiNoQualifier          =   0        ;
  public static final int vpiUniqueQualifier      =   1        ;
  public static final int vpiPriorityQualifier    =   2        ;
  public static final int vpiTaggedQualifier      =   4        ;
  public static final int vpiRandQualifier        =   8        ;
  public static final int vpiInsideQualifier      =   16        ;
  public static final int vpiInputEdge            =   651        ;
  public static final int vpiOutputEdge           =   652        ;
  public static final int vpiGeneric              =   653        ;
  /**
   * Language compatibility mode property. Its five values, 1 to 5, each name one language mode.
   */
  public static final int vpiCompatibilityMode    =   654        ;
  public static final int vpiMode1364v1995        =   1        ;
  public static final int vpiMode1364v2001        =   2        ;
  public static final int vpiMode1364v2005        =   3        ;
  public static final int vpiMode1800v2005        =   4        ;
  public static final int vpiMode1800v2009        =   5        ;
  public static final int vpiPackedArrayMember    =   655        ;
  /**
   * Source location properties, 661 to 664, giving the start line, start column, end line and end
   * column of an object.
   */
  public static final int vpiStartLine            =   661        ;
  public static final int vpiColumn               =   662        ;
  public static final int vpiEndLine              =   663        ;
  public static final int vpiEndColumn            =   664        ;
  /**
   * Allocation scheme property with three values, 1 to 3.
   */
  public static final int vpiAllocScheme          =   658        ;
  public static final int vpiAutomaticScheme      =   1        ;
  public static final int vpiDynamicScheme        =   2        ;
  public static final int vpiOtherScheme          =   3        ;
  public static final int vpiObjId                =   660        ;
  /**
   * DPI properties 665 to 668. vpiDPICStr returns vpiDPI (1) or vpiDPIC (2).
   */
  public static final int vpiDPIPure              =   665        ;
  public static final int vpiDPIContext           =   666        ;
  public static final int vpiDPICStr              =   667        ;
  public static final int vpiDPI                  =   1        ;
  public static final int vpiDPIC                 =   2        ;
  public static final int vpiDPICIdentifier       =   668        ;
  /**
   * SystemVerilog operator codes in the vpiOpType value space, starting at 50 just above
   * vpiPowerOp's range. The numbering is not in line order: 50 to 82 come first, then 83 to 93,
   * then 94 and 95.
   */
  public static final int vpiImplyOp              =   50        ;
  public static final int vpiNonOverlapImplyOp    =   51        ;
  public static final int vpiOverlapImplyOp       =   52        ;
  public static final int vpiAcceptOnOp           =   83        ;
  public static final int vpiRejectOnOp           =   84        ;
  public static final int vpiSyncAcceptOnOp       =   85        ;
  public static final int vpiSyncRejectOnOp       =   86        ;
  public static final int vpiOverlapFollowedByOp  =   87        ;
  public static final int vpiNonOverlapFollowedByOp  =   88        ;
  public static final int vpiNexttimeOp           =   89        ;
  public static final int vpiAlwaysOp             =   90        ;
  public static final int vpiEventuallyOp         =   91        ;
  public static final int vpiUntilOp              =   92        ;
  public static final int vpiUntilWithOp          =   93        ;
  public static final int vpiUnaryCycleDelayOp    =   53        ;
  public static final int vpiCycleDelayOp         =   54        ;
  public static final int vpiIntersectOp          =   55        ;
  public static final int vpiFirstMatchOp         =   56        ;
  public static final int vpiThroughoutOp         =   57        ;
  public static final int vpiWithinOp             =   58        ;
  public static final int vpiRepeatOp             =   59        ;
  public static final int vpiConsecutiveRepeatOp  =   60        ;
  public static final int vpiGotoRepeatOp         =   61        ;
  public static final int vpiPostIncOp            =   62        ;
  public static final int vpiPreIncOp             =   63        ;
  public static final int vpiPostDecOp            =   64        ;
  public static final int vpiPreDecOp             =   65        ;
  public static final int vpiMatchOp              =   66        ;
  public static final int vpiCastOp               =   67        ;
  public static final int vpiIffOp                =   68        ;
  public static final int vpiWildEqOp             =   69        ;
  public static final int vpiWildNeqOp            =   70        ;
  public static final int vpiStreamLROp           =   71        ;
  public static final int vpiStreamRLOp           =   72        ;
  public static final int vpiMatchedOp            =   73        ;
  public static final int vpiTriggeredOp          =   74        ;
  public static final int vpiAssignmentPatternOp  =   75        ;
  public static final int vpiMultiAssignmentPatternOp  =   76        ;
  public static final int vpiIfOp                 =   77        ;
  public static final int vpiIfElseOp             =   78        ;
  public static final int vpiCompAndOp            =   79        ;
  public static final int vpiCompOrOp             =   80        ;
  /**
   * vpiImpliesOp and vpiInsideOp are 94 and 95, placed after vpiTypeOp and vpiAssignmentOp (81 and
   * 82) although their numbers follow the 93 of vpiUntilWithOp above.
   */
  public static final int vpiImpliesOp            =   94        ;
  public static final int vpiInsideOp             =   95        ;
  public static final int vpiTypeOp               =   81        ;
  public static final int vpiAssignmentOp         =   82        ;
  /**
   * Another vpiFuncType value, extending the list above it after vpiSizedSignedFunc (5).
   */
  public static final int vpiOtherFunc            =   6        ;
  /**
   * Third value of the vpiValid property, alongside vpiValidFalse (0) and vpiValidTrue (1) defined
   * earlier.
   */
  public static final int vpiValidUnknown         =   2        ;
  /**
   * SystemVerilog callback reasons for thread and frame events and size changes, 600 to 605. They
   * sit above every Verilog reason, which ends at 31.
   */
  public static final int cbStartOfThread         =   600        ;
  public static final int cbEndOfThread           =   601        ;
  public static final int cbEnterThread           =   602        ;
  public static final int cbStartOfFrame          =   603        ;
  public static final int cbEndOfFrame            =   604        ;
  public static final int cbSizeChange            =   605        ;
  /**
   * Callback reasons 700 to 702 for object creation, reclamation and end of object.
   */
  public static final int cbCreateObj             =   700        ;
  public static final int cbReclaimObj            =   701        ;
  public static final int cbEndOfObject           =   702        ;
  /**
   * Coverage control operation codes, 750 to 755, one for each coverage action from start to save.
   */
  public static final int vpiCoverageStart        =   750        ;
  public static final int vpiCoverageStop         =   751        ;
  public static final int vpiCoverageReset        =   752        ;
  public static final int vpiCoverageCheck        =   753        ;
  public static final int vpiCoverageMerge        =   754        ;
  public static final int vpiCoverageSave         =   755        ;
  /**
   * Coverage type codes for assertion, FSM state, statement and toggle coverage, 760 to 763.
   */
  public static final int vpiAssertCoverage       =   760        ;
  public static final int vpiFsmStateCoverage     =   761        ;
  public static final int vpiStatementCoverage    =   762        ;
  public static final int vpiToggleCoverage       =   763        ;
  /**
   * Coverage query properties, 765 to 767: whether an item is covered, its maximum and its count.
   */
  public static final int vpiCovered              =   765        ;
  public static final int vpiCoverMax             =   766        ;
  public static final int vpiCoveredCount         =   767        ;
  /**
   * Assertion coverage properties. The attempt, success, failure, vacuous success and disable
   * cases use 770 to 774, and the kill case is numbered 777.
   */
  public static final int vpiAssertAttemptCovered  =   770        ;
  public static final int vpiAssertSuccessCovered  =   771        ;
  public static final int vpiAssertFailureCovered  =   772        ;
  public static final int vpiAssertVacuousSuccessCovered  =   773        ;
  public static final int vpiAssertDisableCovered  =   774        ;
  public static final int vpiAssertKillCovered    =   777        ;
  /**
   * FSM coverage codes. The states and state expression codes are 775 and 776, while the FSM and
   * its handle are 758 and 759.
   */
  public static final int vpiFsmStates            =   775        ;
  public static final int vpiFsmStateExpression   =   776        ;
  public static final int vpiFsm                  =   758        ;
  public static final int vpiFsmHandle            =   759        ;
  /**
   * Assertion callback reasons. They use 606 to 619, 631 and 645 to 662 with no value repeated
   * among them, and they stay clear of the thread reasons 600 to 605. Their numbers overlap object
   * and property codes, but they are only meaningful as callback reasons.
   */
  public static final int cbAssertionStart        =   606        ;
  public static final int cbAssertionSuccess      =   607        ;
  public static final int cbAssertionFailure      =   608        ;
  public static final int cbAssertionVacuousSuccess  =   657        ;
  public static final int cbAssertionDisabledEvaluation  =   658        ;
  public static final int cbAssertionStepSuccess  =   609        ;
  public static final int cbAssertionStepFailure  =   610        ;
  public static final int cbAssertionLock         =   661        ;
  public static final int cbAssertionUnlock       =   662        ;
  public static final int cbAssertionDisable      =   611        ;
  public static final int cbAssertionEnable       =   612        ;
  public static final int cbAssertionReset        =   613        ;
  public static final int cbAssertionKill         =   614        ;
  public static final int cbAssertionEnablePassAction  =   645        ;
  public static final int cbAssertionEnableFailAction  =   646        ;
  public static final int cbAssertionDisablePassAction  =   647        ;
  public static final int cbAssertionDisableFailAction  =   648        ;
  public static final int cbAssertionEnableNonvacuousAction  =   649        ;
  public static final int cbAssertionDisableVacuousAction  =   650        ;
  /**
   * System-wide assertion callback reasons: initialization, on, off, kill, lock, unlock, end and
   * reset, then the six system action reasons, 651 to 656.
   */
  public static final int cbAssertionSysInitialized  =   615        ;
  public static final int cbAssertionSysOn        =   616        ;
  public static final int cbAssertionSysOff       =   617        ;
  public static final int cbAssertionSysKill      =   631        ;
  public static final int cbAssertionSysLock      =   659        ;
  public static final int cbAssertionSysUnlock    =   660        ;
  public static final int cbAssertionSysEnd       =   618        ;
  public static final int cbAssertionSysReset     =   619        ;
  public static final int cbAssertionSysEnablePassAction  =   651        ;
  public static final int cbAssertionSysEnableFailAction  =   652        ;
  public static final int cbAssertionSysDisablePassAction  =   653        ;
  public static final int cbAssertionSysDisableFailAction  =   654        ;
  public static final int cbAssertionSysEnableNonvacuousAction  =   655        ;
  public static final int cbAssertionSysDisableVacuousAction  =   656        ;
  /**
   * Assertion control operation codes, a separate number space from the assertion callback reasons
   * above. For example, the lock control is 645 while the lock callback is 661.
   */
  public static final int vpiAssertionLock        =   645        ;
  public static final int vpiAssertionUnlock      =   646        ;
  public static final int vpiAssertionDisable     =   620        ;
  public static final int vpiAssertionEnable      =   621        ;
  public static final int vpiAssertionReset       =   622        ;
  public static final int vpiAssertionKill        =   623        ;
  public static final int vpiAssertionEnableStep  =   624        ;
  public static final int vpiAssertionDisableStep  =   625        ;
  public static final int vpiAssertionClockSteps  =   626        ;
  public static final int vpiAssertionSysLock     =   647        ;
  public static final int vpiAssertionSysUnlock   =   648        ;
  /**
   * System-wide assertion controls. They use 627 to 630 and 632, with the system lock and unlock
   * defined just above as 647 and 648.
   */
  public static final int vpiAssertionSysOn       =   627        ;
  public static final int vpiAssertionSysOff      =   628        ;
  public static final int vpiAssertionSysKill     =   632        ;
  public static final int vpiAssertionSysEnd      =   629        ;
  public static final int vpiAssertionSysReset    =   630        ;
  /**
   * Action controls for single assertions, 633 to 638, then the same six actions system-wide, 639
   * to 644. The two runs pair up in order, so each system code is the single-assertion code plus
   * 6.
   */
  public static final int vpiAssertionDisablePassAction  =   633        ;
  public static final int vpiAssertionEnablePassAction  =   634        ;
  public static final int vpiAssertionDisableFailAction  =   635        ;
  public static final int vpiAssertionEnableFailAction  =   636        ;
  public static final int vpiAssertionDisableVacuousAction  =   637        ;
  public static final int vpiAssertionEnableNonvacuousAction  =   638        ;
  public static final int vpiAssertionSysEnablePassAction  =   639        ;
  public static final int vpiAssertionSysEnableFailAction  =   640        ;
  public static final int vpiAssertionSysDisablePassAction  =   641        ;
  public static final int vpiAssertionSysDisableFailAction  =   642        ;
  public static final int vpiAssertionSysEnableNonvacuousAction  =   643        ;
  public static final int vpiAssertionSysDisableVacuousAction  =   644        ;
}
