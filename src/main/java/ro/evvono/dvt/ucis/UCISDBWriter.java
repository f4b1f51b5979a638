/*
 * Writes functional coverage data into a fresh SQLite database through JDBC, with tables that link
 * design modules, hierarchical instances, covergroup and coverpoint definitions, their
 * per-instance results and their bins. The constructor deletes any existing file and creates the
 * tables. Callers then register covergroup definitions and instances; each registration walks the
 * hierarchy path and inserts a module row and an instance row for any element seen for the first
 * time. Maps from model elements to generated row ids are the shared state that lets later rows
 * point at earlier ones. writeCoverGroupInstances must run last: it writes instance,
 * coverpoint-instance and bin rows for every registered covergroup instance, then drops most of
 * that state.
 */
package ro.evvono.dvt.ucis;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.interpreter.XCBinArrayValueHolder;
import ro.evvono.dvt.interpreter.XCBinCrossDefaultValueHolder;
import ro.evvono.dvt.interpreter.XCBinValueHolder;
import ro.evvono.dvt.interpreter.XCGroupValueHolder;
import ro.evvono.dvt.interpreter.XCPointCrossValueHolder;
import ro.evvono.dvt.interpreter.XCPointValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class UCISDBWriter {
    /**
     * Prefix of the JDBC URL; the database path is appended to it, so "cov.db" becomes
     * "jdbc:sqlite:cov.db".
     */
    private static final String DB_STRING = "jdbc:sqlite:";
    private static final String CREATE_MODULE_TABLE = "CREATE TABLE UCIS_DU_MODULE (" +
                                                      "	moduleId INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                      "	name TEXT NOT NULL);";

    /**
     * Instances form a tree through parentId; a root instance is inserted without that column, so
     * it stays NULL.
     */
    private static final String CREATE_INSTANCE_TABLE = "CREATE TABLE UCIS_INSTANCE (" +
                                                        "instanceId INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                        "	name TEXT NOT NULL," +
                                                        "	fullPath TEXT NOT NULL," +
                                                        "	moduleId INTEGER NOT NULL," +
                                                        "	parentId INTEGER," +
                                                        "	FOREIGN KEY (parentId) REFERENCES UCIS_INSTANCE(parentId)," +
                                                        "	FOREIGN KEY (moduleId) REFERENCES UCIS_DU_MODULE(moduleId));";

    private static final String CREATE_COVERGROUP_TABLE = "CREATE TABLE UCIS_COVERGROUP (" +
                                                          "	covergroupId INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                          "	name TEXT NOT NULL," +
                                                          "	moduleId INTEGER NOT NULL," +
                                                          "   coverage REAL," +
                                                          "	FOREIGN KEY (moduleId) REFERENCES UCIS_DU_MODULE(moduleId));";

    /**
     * One row per covergroup instance. It points both at its covergroup definition and at the
     * hierarchy instance it lives in, and carries that instance's coverage and weight.
     */
    private static final String CREATE_COVERGROUP_INSTANCES_TABLE = "CREATE TABLE UCIS_COVERGROUP_INSTANCE (" +
                                                                    "	cgInstanceId INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                    "	name TEXT NOT NULL," +
                                                                    "	covergroupId INTEGER NOT NULL," +
                                                                    "	coverage REAL," +
                                                                    "   weight INTEGER," +
                                                                    "	instanceId INTEGER NOT NULL," +
                                                                    "	FOREIGN KEY (instanceId) REFERENCES UCIS_INSTANCE(instanceId)," +
                                                                    "	FOREIGN KEY (covergroupId) REFERENCES UCIS_COVERGROUP(covergroupId));";

    private static final String CREATE_COVERPOINT_TABLE = "CREATE TABLE UCIS_COVERPOINT (" +
                                                          "	coverpointId INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                          "	name TEXT NOT NULL," +
                                                          "	expression TEXT NOT NULL," +
                                                          "	isCross INTEGER, " +
                                                          "	covergroupId INTEGER NOT NULL," +
                                                          "	FOREIGN KEY (covergroupId) REFERENCES UCIS_COVERGROUP(covergroupId));";

    /**
     * Per-instance result of one coverpoint definition, tied to the covergroup instance row it was
     * measured in.
     */
    private static final String CREATE_COVERPOINT_INSTANCE_TABLE = "CREATE TABLE UCIS_COVERPOINT_INSTANCE (" +
                                                                   "	cpInstanceId INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                   "	coverpointId INTEGER NOT NULL," +
                                                                   "	coverage REAL," +
                                                                   "	cgInstanceId INTEGER NOT NULL," +
                                                                   "	FOREIGN KEY (cgInstanceId) REFERENCES UCIS_COVERGROUP_INSTANCE(cgInstanceId)," +
                                                                   "	FOREIGN KEY (coverpointId) REFERENCES UCIS_COVERPOINT(coverpointId));";

    /**
     * Bins hang off a coverpoint instance, not off a coverpoint definition, so each instance gets
     * its own bins and hit counts; type holds a bin type id.
     */
    private static final String CREATE_BIN_TABLE = "CREATE TABLE UCIS_BIN (" +
                                                   "	binInstanceId INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                   "	hitCount LONG," +
                                                   "	name TEXT," +
                                                   "   type INTEGER," +
                                                   "	cpInstanceId INTEGER NOT NULL," +
                                                   "	FOREIGN KEY (cpInstanceId) REFERENCES UCIS_COVERPOINT_INSTANCE(cpInstanceId)" +
                                                   ");";
    /**
     * Built once in the constructor; every getConnection call opens a new connection to this URL.
     */
    private String dbUrl;

    public UCISDBWriter(String dbPath) {
        dbUrl = DB_STRING + dbPath;
        File dbFile = new File(dbPath);
        try {
            // Removes the previous database so the plain CREATE TABLE statements below do not fail
            // on existing tables. If the file is absent, Files.delete throws an IOException, which
            // is logged, and construction continues.
            Files.delete(dbFile.toPath());
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        createTables();
    }

    /**
     * Runs at the end of writeCoverGroupInstances. It empties and nulls the instance, covergroup
     * and module maps and nulls the pending instance list; knownCoverPoints and knownBins are left
     * as they are.
     */
    private void deepClean() {
        knownInstances.clear();
        knownCoverGroups.clear();
        knownModules.clear();

        knownInstances = null;
        knownCoverGroups = null;
        knownModules = null;

        cgInstances = null;
    }

    private Connection getConnection() throws SQLException {
        return DriverManager.getConnection(dbUrl);
    }

    /**
     * Tables are created in dependency order, so each referenced table exists before the table
     * that references it. The first failing statement aborts the rest, and the error is only
     * logged.
     */
    public void createTables() {
        try (Connection conn = getConnection()) {
            try (Statement stmt = conn.createStatement()) {
                // Creează tabela UCIS_DU_MODULE
                stmt.execute(CREATE_MODULE_TABLE);

                //Create table UCIS_INSTANCE
                stmt.execute(CREATE_INSTANCE_TABLE);

                //Create table UCIS_COVERGROUP
                stmt.execute(CREATE_COVERGROUP_TABLE);

                //Create table UCIS_COVERGROUP_INSTANCE
                stmt.execute(CREATE_COVERGROUP_INSTANCES_TABLE);

                //Create table UCIS_COVERPOINT
                stmt.execute(CREATE_COVERPOINT_TABLE);

                //Create table UCIS_COVERPOINT_INSTANCE
                stmt.execute(CREATE_COVERPOINT_INSTANCE_TABLE);

                //Create table UCIS_BIN
                stmt.execute(CREATE_BIN_TABLE);
            }
        } catch (SQLException e) {
            DVTLogger.INSTANCE.logError("Error creating table: " + e.getMessage());

        }
    }

    // =============================== API =========================================
    Map<IRfNamedElement, Integer> knownModules = new HashMap<>();
    /**
     * Keyed by hierarchy element. An element already present reuses its row id instead of
     * inserting a second instance row for the same path element.
     */
    Map<XNamedElement, Integer> knownInstances = new HashMap<>();
    /**
     * Maps a covergroup definition element to its UCIS_COVERGROUP row id; writeCoverGroupInstances
     * looks up definitions here.
     */
    Map<IRfNamedElement, Integer> knownCoverGroups = new HashMap<>();
    /**
     * Maps each coverpoint definition element to its UCIS_COVERPOINT row id; coverpoint instance
     * rows take their coverpointId from here.
     */
    Map<IRfNamedElement, Integer> knownCoverPoints = new HashMap<>();
    Map<IRfNamedElement, Integer> knownBins = new HashMap<>();
    /**
     * Covergroup instances queued by addCoverGroupInstance; their rows are only written when
     * writeCoverGroupInstances runs.
     */
    List<XCGroupValueHolder> cgInstances = new LinkedList<>();

    /**
     * Registers the hierarchy path of a covergroup and, the first time its definition element is
     * seen, writes one covergroup row plus one row for each of its coverpoints.
     */
    public void addCoverGroupDef(XCGroupValueHolder cgroupHolder) {
        Deque<XNamedElement> hierarchyPath = cgroupHolder.getHierarchicalPath();
        // The path is registered before the duplicate check below, so instances and modules are
        // recorded even for a covergroup definition that is already known.
        insertAndGetInstanceId(hierarchyPath);

        IRfNamedElement cgNamedElement = cgroupHolder.getNamedElement();
        IRfNamedElement enclosingModule = cgroupHolder.getInstanceScope().getNamedElement();
        // Unboxing requires an entry for the enclosing module in knownModules, normally put there
        // by the path walk just above.
        int moduleId = knownModules.get(enclosingModule);

        Integer cgDefId = knownCoverGroups.get(cgNamedElement);
        // A definition already written returns here, so each definition element yields one
        // UCIS_COVERGROUP row however many instances refer to it.
        if (cgDefId != null) {
            return;
        }
        String cGroupName = cgroupHolder.getCompleteTypeName();
        // Definition rows are stored with coverage 0; measured coverage goes on the covergroup
        // instance rows.
        cgDefId = insertCoverGroupSQL(cGroupName, moduleId, 0);
        knownCoverGroups.put(cgNamedElement, cgDefId);
        insertCoverPointsAndBins(cgroupHolder, cgDefId);

    }

    /**
     * Inserts or reuses the instance rows along the path, remembers the leaf instance id on the
     * holder and queues the holder. No covergroup instance row is written until
     * writeCoverGroupInstances.
     */
    public void addCoverGroupInstance(XCGroupValueHolder cgroupHolder) {
        Deque<XNamedElement> hierarchyPath = cgroupHolder.getHierarchicalPath();
        int instanceId = insertAndGetInstanceId(hierarchyPath);

        cgroupHolder.setInstanceIdUCIS(instanceId);
        cgInstances.add(cgroupHolder);

    }

    /**
     * Builds the name of one cross bin from a full combination and inserts it with the hit count
     * that the default cross bin holder keeps under that same name.
     */
    private void insertCrossBinCombination(List<XCBinValueHolder> currentCombination,
                                           XCBinCrossDefaultValueHolder crossDefaultBin,
                                           int cpId) {
        // Array bins contribute the name of their last internal bin hit, other bins contribute
        // their own name. For example, bins "lo" and "hi" give "lo,hi", which the next line wraps
        // as "<lo,hi>".
        String crossBinName = DVTStringUtil.join(currentCombination.stream()
                .map(bin -> bin instanceof XCBinArrayValueHolder
                        ? ((XCBinArrayValueHolder) bin).getLastInternalBinHit().getName()
                        : bin.getName())
                .collect(Collectors.toList()), ",");
        crossBinName = "<" + crossBinName + ">";
        insertBinSQL(crossBinName, crossDefaultBin.getHitCountOfBin(crossBinName),
                XCBinValueHolder.BIN_TYPE.CROSS_BIN.getId(), cpId);
    }

    /**
     * Enumerates the Cartesian product of the bin lists of the cross items by recursion over
     * currentIndex. currentCombination must already have one slot per cross item; each level
     * overwrites only its own slot.
     */
    private void generateCrossCombinations(List<List<XCBinValueHolder>> crossItemsBins,
                                           int currentIndex,
                                           List<XCBinValueHolder> currentCombination,
                                           XCBinCrossDefaultValueHolder crossDefaultBin,
                                           int cpId) {
        // All slots are filled, so the combination is complete. With two items of 2 and 3 bins,
        // this point is reached 2 × 3 = 6 times, and each time inserts one bin row.
        if (currentIndex == crossItemsBins.size()) {
            insertCrossBinCombination(currentCombination, crossDefaultBin, cpId);
            return;
        }

        // An empty bin list for any item means this loop never runs, so no cross bin is inserted
        // for that coverpoint.
        for (XCBinValueHolder binHolder : crossItemsBins.get(currentIndex)) {
            currentCombination.set(currentIndex, binHolder);
            generateCrossCombinations(crossItemsBins, currentIndex + 1, currentCombination,
                    crossDefaultBin, cpId);
        }
    }

    /**
     * Writes one row per queued covergroup instance, then its coverpoint instances and their bins,
     * in that order, because every child row needs the generated id of its parent.
     */
    public void writeCoverGroupInstances() {
        // After deepClean has run, the list is null, so a second call writes nothing.
        if (cgInstances == null) {
            return;
        }
        for (XCGroupValueHolder cgInstance : cgInstances) {
            // knownCoverGroups.get is unboxed to int, so addCoverGroupDef must already have run
            // for this instance's definition element.
            int cgInstanceId = insertCoverGroupInstanceSQL(cgInstance.getInstanceKnownName(),
                    knownCoverGroups.get(cgInstance.getNamedElement()),
                    cgInstance.getInstanceIdUCIS(),
                    cgInstance.getCoverage(),
                    cgInstance.getWeight());
            for (XCPointValueHolder cPoint : cgInstance.getCpoints()) {
                // Artificial coverpoints are skipped entirely: they get neither a coverpoint
                // instance row nor bin rows.
                if(cPoint.isArtificial())
                    continue;
                // The definition id comes from knownCoverPoints, which insertCoverPointsAndBins
                // fills while a covergroup definition is added.
                int cpInstanceId = insertCoverPointInstanceSQL(knownCoverPoints.get(cPoint.getNamedElement()),
                        cgInstanceId, cPoint.getCoverage());
                // The generated coverpoint instance row id is stored on the coverpoint holder.
                cPoint.setCoverPointUCISId(cpInstanceId);
                for (XCBinValueHolder binHolder : cPoint.getBinHolders(false,true)) {
                    // An array bin is not stored itself; each of its internal bins becomes a
                    // separate row with its own name, hit count and type.
                    if (binHolder instanceof XCBinArrayValueHolder) {
                        for (XCBinValueHolder internalBinHolder: ((XCBinArrayValueHolder)binHolder).getBins()) {
                            insertBinSQL(internalBinHolder.getName(), internalBinHolder.getHitCount(),
                                    internalBinHolder.getType(), cpInstanceId);
                        }
                    } else {
                        insertBinSQL(binHolder.getName(), binHolder.getHitCount(),
                                binHolder.getType(), cpInstanceId);
                    }
                }
                // Cross coverpoints also get cross bins. Default crosses enumerate every
                // combination of item bins; other crosses write one row per entry of the automatic
                // bin map, keyed by name with the hit count as value.
                if (cPoint instanceof XCPointCrossValueHolder) {
                    if (((XCPointCrossValueHolder) cPoint).isDefault()) {
                        generateCrossCombinations(
                                ((XCPointCrossValueHolder) cPoint).getCrossItemsBins(), 0,
                                new ArrayList<>(Collections.nCopies(
                                        ((XCPointCrossValueHolder) cPoint).getCrossItemsNo(),
                                        null)),
                                ((XCPointCrossValueHolder) cPoint).getAutomaticBinHolder(),
                                cpInstanceId);
                    } else {
                        for (Map.Entry<String, Integer> entry : cPoint.getAutomaticBins().entrySet()) {
                            insertBinSQL(entry.getKey(), entry.getValue(),
                                    XCBinValueHolder.BIN_TYPE.CROSS_BIN.getId(),
                                    cpInstanceId);
                        }
                    }
                }
            }
        }

        deepClean();
    }

    /**
     * Inserts only coverpoint definition rows and records their ids; bin rows are written later,
     * per coverpoint instance, in writeCoverGroupInstances.
     */
    private void insertCoverPointsAndBins(XCGroupValueHolder cgHolder, Integer cgDefId) {
        List<XCPointValueHolder> cpValueHolders = cgHolder.getCpoints();
        for (XCPointValueHolder cpValueHolder : cpValueHolders) {
            int cpId = insertCoverPointSQL(cpValueHolder.getName(),
                    cpValueHolder.getExpressionText(),
                    cpValueHolder instanceof XCPointCrossValueHolder,
                    cgDefId);
            knownCoverPoints.put(cpValueHolder.getNamedElement(), cpId);
        }
    }

    /**
     * Walks the path from its first element down, building "/" + name segments. For a path top,
     * cpu, core it inserts or reuses rows with fullPath /top, /top/cpu and /top/cpu/core, each new
     * row pointing at the previous row as parent. It returns the id of the last element, or -1 for
     * an empty path.
     */
    private int insertAndGetInstanceId(Deque<XNamedElement> hierarchyPath) {
        int prevInstId = -1;
        StringBuilder currentPath = new StringBuilder("");

        for (XNamedElement currentInst : hierarchyPath) {
            String instanceName = currentInst.getHierarchyPath().lastSegment();
            currentPath.append("/").append(instanceName);
            if (knownInstances.containsKey(currentInst)) {
                // A known element only updates the parent id; its descendants later in the path
                // still get checked and inserted.
                prevInstId = knownInstances.get(currentInst);
            } else {
                IRfNamedElement module = currentInst.getNamedElement();

                // Still -1 means no element before this one in the path, so this element becomes a
                // root instance with no parent.
                if (prevInstId == -1) {
                    //This is first in processing
                    if (knownModules.containsKey(module)) {
                        // An unseen top-level element whose module is already known reuses that
                        // module row and is stored as a root instance.
                        prevInstId = insertInstanceSQL(instanceName, currentPath.toString(),
                                knownModules.get(module), -1);
                        knownInstances.put(currentInst, prevInstId);
                    } else {
                        // For a new top-level module, the module row is named after the instance
                        // segment, while deeper modules below use the module element's own name.
                        int moduleId = insertModuleSQL(instanceName);
                        knownModules.put(module, moduleId);
                        prevInstId = insertInstanceSQL(instanceName, currentPath.toString(),
                                moduleId, -1);
                        knownInstances.put(currentInst, prevInstId);
                    }
                } else {
                    // A deeper element reuses the row of its module if that module element was
                    // seen before, so several instances of one module share a single module row.
                    Integer moduleId = knownModules.get(module);
                    if (moduleId == null) {
                        String moduleName = module.getName();
                        moduleId = insertModuleSQL(moduleName);
                        knownModules.put(module, moduleId);
                    }
                    prevInstId = insertInstanceSQL(instanceName, currentPath.toString(),
                            moduleId, prevInstId);
                    knownInstances.put(currentInst, prevInstId);
                }
            }
        }

        return prevInstId;
    }

    /**
     * Returns the autoincrement id of the new module row, or -1 if the insert fails; the error is
     * logged, not thrown.
     */
    public int insertModuleSQL(String moduleName) {
        String sql = "INSERT INTO UCIS_DU_MODULE(name) VALUES(?)";
        ResultSet keys = null;
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            pstmt.setString(1, moduleName);
            pstmt.executeUpdate();
            keys = pstmt.getGeneratedKeys();
            // Moves to the single generated key row; column 1 holds the autoincrement id.
            keys.next();
            return keys.getInt(1);
        } catch (SQLException e) {
            DVTLogger.INSTANCE.logError("Error inserting module: " + e.getMessage());
        } finally {
            // The statement and connection are closed by try-with-resources; the key result set is
            // closed here, and a failure while closing it is ignored.
            if (keys != null) {
                try {
                    keys.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * A parentId of -1 marks a root instance, and its row is inserted without a parentId value.
     * Returns the new row id, or -1 when the insert fails.
     */
    public int insertInstanceSQL(String instanceName, String fullPath, int moduleId,
                                 int parentId) {
        String sql =
                "INSERT INTO UCIS_INSTANCE(name, fullPath, moduleId, parentId) VALUES(?, ?, ?, ?)";

        // Dacă parentId este -1, folosește o versiune modificată a SQL-ului
        if (parentId == -1) {
            sql = "INSERT INTO UCIS_INSTANCE(name, fullPath, moduleId) VALUES(?, ?, ?)";
        }

        ResultSet keys = null;
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            pstmt.setString(1, instanceName);
            pstmt.setString(2, fullPath);
            pstmt.setInt(3, moduleId);

            // Dacă parentId != -1, setează-l, altfel sare peste pas
            if (parentId != -1) {
                pstmt.setInt(4, parentId);
            }

            pstmt.executeUpdate();
            keys = pstmt.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        } catch (SQLException e) {
            DVTLogger.INSTANCE.logError("Error inserting instance: " + e.getMessage());
        } finally {
            if (keys != null) {
                try {
                    keys.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * Returns the new covergroup definition id, or -1 when the insert fails; the caller stores
     * whatever comes back in knownCoverGroups.
     */
    public int insertCoverGroupSQL(String coverGroupName, int moduleId, double coverage) {
        String sql = "INSERT INTO UCIS_COVERGROUP(name, moduleId, coverage) VALUES(?, ?, ?)";
        ResultSet keys = null;
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            pstmt.setString(1, coverGroupName);
            pstmt.setInt(2, moduleId);
            pstmt.setDouble(3, coverage);
            pstmt.executeUpdate();
            keys = pstmt.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        } catch (SQLException e) {
            DVTLogger.INSTANCE.logError("Error inserting cover group: " + e.getMessage());
        } finally {
            if (keys != null) {
                try {
                    keys.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * Returns the new covergroup instance id, or -1 on failure; that id becomes cgInstanceId for
     * the coverpoint instance rows written next.
     */
    public int insertCoverGroupInstanceSQL(String name,
                                           int coverGroupId,
                                           int instanceId,
                                           double coverage,
                                           int weight) {
        String sql =
                "INSERT INTO UCIS_COVERGROUP_INSTANCE(name, covergroupId, instanceId, " + "coverage, " +
                "weight) VALUES(?, ?, ?, ?, ?)";
        ResultSet keys = null;
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            pstmt.setString(1, name);
            pstmt.setInt(2, coverGroupId);
            pstmt.setInt(3, instanceId);
            pstmt.setDouble(4, coverage);
            pstmt.setInt(5, weight);
            pstmt.executeUpdate();
            keys = pstmt.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        } catch (SQLException e) {
            DVTLogger.INSTANCE.logError("Error inserting cover group instance: " + e.getMessage());
        } finally {
            if (keys != null) {
                try {
                    keys.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return -1;
    }

    public int insertCoverPointSQL(String name, String expression, boolean isCross,
                                   int coverGroupId) {
        String sql = "INSERT INTO UCIS_COVERPOINT(name, expression, isCross, covergroupId) VALUES(?, ?, ?, ?)";
        ResultSet keys = null;
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            pstmt.setString(1, name);
            pstmt.setString(2, expression);
            // The boolean is stored as 1 or 0 in the INTEGER isCross column.
            pstmt.setInt(3, isCross ? 1 : 0);
            pstmt.setInt(4, coverGroupId);
            pstmt.executeUpdate();
            keys = pstmt.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        } catch (SQLException e) {
            DVTLogger.INSTANCE.logError("Error inserting cover point: " + e.getMessage());
        } finally {
            if (keys != null) {
                try {
                    keys.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * Links a coverpoint definition to one covergroup instance. Returns the new id, or -1 on
     * failure, and the bins of the coverpoint point at that id.
     */
    public int insertCoverPointInstanceSQL(int coverPointId, int cgInstanceId, double coverage) {
        String sql = "INSERT INTO UCIS_COVERPOINT_INSTANCE(coverpointId, cgInstanceId, coverage) VALUES(?, ?, ?)";
        ResultSet keys = null;
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            pstmt.setInt(1, coverPointId);
            pstmt.setInt(2, cgInstanceId);
            pstmt.setDouble(3, coverage);
            pstmt.executeUpdate();
            keys = pstmt.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        } catch (SQLException e) {
            DVTLogger.INSTANCE.logError("Error inserting cover point instance: " + e.getMessage());
        } finally {
            if (keys != null) {
                try {
                    keys.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * coverPointId is a coverpoint instance id, not a definition id: it is written to
     * cpInstanceId. hitCount is bound as a long, so large counts are not narrowed to int.
     */
    public int insertBinSQL(String name, long hitCount, int type, int coverPointId) {
        String sql = "INSERT INTO UCIS_BIN(name, hitCount, type, cpInstanceId) VALUES(?, ?, ?, ?)";
        ResultSet keys = null;
        try (Connection conn = getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            pstmt.setString(1, name);
            pstmt.setLong(2, hitCount);
            pstmt.setInt(3, type);
            pstmt.setInt(4, coverPointId);
            pstmt.executeUpdate();
            keys = pstmt.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        } catch (SQLException e) {
            DVTLogger.INSTANCE.logError("Error inserting bin: " + e.getMessage());
        } finally {
            if (keys != null) {
                try {
                    keys.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return -1;
    }

}
