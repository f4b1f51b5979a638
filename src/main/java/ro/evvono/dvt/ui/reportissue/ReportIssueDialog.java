/*
 * Collects diagnostic data in a background job, lets the user pick items from a checkbox table,
 * and then either writes them to a zip file the user chooses or zips them into the temp directory
 * and uploads the archive with the contact details. The constructor schedules a job that runs
 * getSystemInfo, which fills fFilesToBeZipped with keys mapped to String contents or File objects,
 * and posts open() to the UI thread only if that succeeds. createDialogArea builds the form and
 * table over that same map. The table's check state drives both the size total and the entries
 * createZipArchive writes. validateFields runs after keystrokes and check changes, gates the Send
 * and Save as Zip buttons, and rebuilds fSenderInfo, which becomes the issue.report entry.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ConfigurationInfo;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.logviewer.ILogViewerContributor;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.node.NodeJSManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.utils.StringEditorUtils;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTProfilingUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.XMLParser;

/**
 * The Report Issue dialog class, which is the dialog that allows the user to
 * send an issue report or save it to a file.
 *
 */
@SuppressWarnings("restriction")
class ReportIssueDialog extends TitleAreaDialog {

    /**
     * The minimum number of separators for a detailed thread dump name.
     */
    private static final int DETAILED_THREAD_DUMP_NAME_NOF_SEGMENTS = 4;

    /**
     * The thread dump name segment separator.
     */
    private static final String THREAD_DUMP_SEGMENT_SEPARATOR = ".";

    /**
     * Appended to the informational title message by validateFields once every required check and
     * the size check have passed.
     */
    private static final String AMIQ_SUPPORT_GROUP = "support@helpdesk.example";

    /**
     * The attached files tableViewer.
     */
    TableViewer fTableViewer;

    /**
     * The user name text field.
     */
    Text fNameText;

    /**
     * The user company name text field.
     */
    Text fCompanyText;

    /**
     * The user e-mail address text field.
     */
    Text fEmailText;

    /**
     * The user summary text field;
     */
    Text fSummaryText;

    /**
     * The user issue description text box.
     */
    Text fInfoText;

    /**
     * Label to show the warning about the attached files size.
     */
    Label fAttachInfoLabel;

    /**
     * Composite to have information about the selected attached files.
     */
    Composite fAttachFilesComposite;

    /**
     * Button for adding files to be attached to the E-Mail.
     */
    Button fAddFileButton;

    /**
     * Button to select all the files for sending .
     */
    Button fSelectAllButton;

    /**
     * Button to deselect all the files.
     */
    Button fDeselectAllButton;

    /**
     * The map with information to be attached in the zip file;
     */
    Map<String, Object> fFilesToBeZipped = new TreeMap<String, Object>();

    /**
     * The shell.
     */
    Shell fShell;

    /**
     * Static and public, so it is shared by all instances and readable outside this class. It is
     * set in the constructor and in open, and cleared when the gathering job ends and in close.
     */
    public static boolean IS_STARTED = false;

    /**
     * Used both as the shell text and as the title of the confirmation and error message boxes
     * raised from buttonPressed.
     */
    private static final String REPORT_AN_ISSUE_IN_DVT = "Report an Issue in DVT";

    /**
     * Default attachment limit: 25 * 1024 * 1024 = 26214400 bytes. It is used when the environment
     * variable is absent, empty or not a whole number.
     */
    private static final long ATTACHED_FILES_DEFAULT_SIZE = 25L * 1024L * 1024L;

    /**
     * Name of the environment variable whose value, in megabytes, replaces the default attachment
     * limit in the constructor.
     */
    private static final String DVT_REPORT_ISSUE_MAX_SIZE_MB = "DVT_REPORT_ISSUE_MAX_SIZE_MB";

    /**
     * Limit in bytes that isAttachedFilesSizeOK compares with the total of the checked items.
     * Exceeding it disables only Send; Save as Zip stays enabled.
     */
    private final long fAttachedFilesMaxSize;

    /**
     * Endpoint handed to HttpUploaderMonitor inside the upload job created by uploadFile.
     */
    private static final String UPLOAD_FILES_URL = "https://eda.example/report_issue/v2.php";

    /**
     * Each of these names is a key in fFilesToBeZipped and a zip entry name in createZipArchive.
     * The content provider also matches them to fix their row order, and the name column matches
     * them to pick display text.
     */
    private static final String ECLIPSE_LOG_FILE_NAME = "eclipse.log";
    private static final String ECLIPSE_INFO_FILE_NAME = "eclipse.info";
    private static final String LICENSE_LOG_FILE_NAME = "license.log";
    private static final String HARDWARE_INFO_FILE_NAME = "hardware.info";
    private static final String OS_INFO_FILE_NAME = "os.info";
    private static final String AI_ASSISTANT_LOG_FILE_NAME = "ai_assistant.log";
    private static final String AI_TOOLS_LOG_FILE_NAME = "ai_tools.log";
    /**
     * Name of the zip entry holding fSenderInfo. It is written before any checked item and never
     * appears as a table row.
     */
    private static final String ISSUE_REPORT_FILE_NAME = "issue.report";
    private static final String AI_NODE_RUNTIME_LOG_FILE_NAME = "ai_node.log";
    private static final String LOG_VIEWER_CONSOLE_LOG_FILE_NAME = "log_viewer.log";

    public static final String MSG_CONNECTION_NOT_AVAILABLE = "Connection not available";
    public static final String MSG_UNABLE_TO_SEND_EMAIL = "Error: Unable to send the report!";

    /**
     * Form field names under which uploadFile stores the values sent by the upload job.
     */
    private static final String INTERNAL_VALIDATION_FIELD = "validation";
    private static final String EMAIL_SUBJECT_FIELD = "subject";
    private static final String EMAIL_COMPANY_FIELD = "company";
    private static final String EMAIL_TEXT_FIELD = "text";
    private static final String EMAIL_SENDER_FIELD = "sender";
    private static final String EMAIL_ATTACHMENT_FIELD = "attachment";
    private static final String DVT_VERSION_FIELD = "dvt_version";

    private static final String INTERNAL_VALIDATION_TEXT = "DVT123";

    /**
     * Prefix of generated archive names; buttonPressed appends a timestamp and the .zip extension.
     */
    private static final String DVT_ZIP_FILE_NAME = "dvt_report_";

    private static final String DEFAULT_SUB_TITLE_MESSAGE = "'Send' the report directly or 'Save as Zip' file and send it manually to support@helpdesk.example";

    /**
     * Custom button IDs, different from IDialogConstants.CANCEL_ID, so buttonPressed can route
     * each press. Both buttons start disabled and validateFields toggles them.
     */
    private static final int SAVE_ZIP_BUTTON = 1024;

    private static final int SEND_BUTTON = 1025;

    // fSenderInfo variable is used to hold user information and
    // copied at creation time of ZIP file.
    private String fSenderInfo;

    /**
     * Plugin bundle version, set by getSystemInfo inside the gathering job before the dialog
     * opens. It is embedded in fSenderInfo, in the mail body and in the upload fields.
     */
    private String fCurrentDVTVersion;

    // fSaveFilesPath variable hold the path of file on
    // which the zip Archive is saved.
    private String fSaveFilesPath;
    /**
     * Raw text of the size environment variable as read in the constructor, which parses it into
     * fAttachedFilesMaxSize.
     */
    private String fEnvMaxSize = null;

    // set when the last zip archive could not be fully written.
    private boolean fZipArchiveFailed = false;

    // fUploadParams variable holds all the parameters required for the upload.
    private HashMap<String, Object> fUploadParams = new HashMap<String, Object>();

    // local listeners that are removed when the dialog is closed
    private SelectionListener selectAllListener;
    /**
     * Kept in fields so close can detach them from the Select All and Deselect All buttons before
     * disposing those buttons.
     */
    private SelectionListener deselectAllListener;

    /**
     * Text written in place of a secret value, both in the Eclipse info item and in the OS info
     * item.
     */
    private static final String HIDDEN_ENV_TAG = "<<< HIDDEN >>>";
    /**
     * Names whose values are masked. Matching is exact and case sensitive:
     * hideEnvironmentVariables compares the text before the first '=', and getSystemInfo compares
     * map keys.
     */
    private static final List<String> OBFUSCATED_ENVS = List.of(
            "ANTHROPIC_API_KEY",
            "AZURE_OPENAI_API_KEY",
            "AWS_ACCESS_KEY_ID",
            "AWS_BEARER_TOKEN_BEDROCK",
            "AWS_SECRET_ACCESS_KEY",
            "GOOGLE_AI_API_KEY",
            "OPENAI_API_KEY"
    );

    /**
     * The constructor for the Report Issue dialog.
     *
     * @param parent
     *            The parent shell.
     */
    public ReportIssueDialog( Shell parent )
    {
        super( parent );

        // The shell gets a title bar, a close box, minimize and maximize boxes and a resizable
        // border.
        setShellStyle(SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.TITLE);
        //block multiple dialogs from opening
        IS_STARTED = true;
        //keep shell on dialog
        fShell = parent;
        // A whole number of megabytes is multiplied by 1024 * 1024, so "10" gives 10485760 bytes.
        // Text that is not a number falls back to the 25 MB default. "0" is accepted as is, so any
        // checked item with content then exceeds the limit.
        long newSize = 0;
        //parse environment variable size
        fEnvMaxSize = System.getenv( DVT_REPORT_ISSUE_MAX_SIZE_MB );
        if (fEnvMaxSize != null && !fEnvMaxSize.isEmpty())
        {
            try
            {
                newSize = Long.valueOf( fEnvMaxSize ) * 1024l * 1024l;
            }
            catch ( NumberFormatException e )
            {
                newSize = ATTACHED_FILES_DEFAULT_SIZE;
            }
        }
        else
        {
            //set to 25 MB
            newSize = ATTACHED_FILES_DEFAULT_SIZE;
        }
        //set size limit
        fAttachedFilesMaxSize = newSize;
        try
        {
            // Collection runs in a user-visible job off the UI thread because getSystemInfo reads
            // files, lists folders and queries helper singletons. The dialog is only created after
            // the job has finished collecting.
            Job gatherJob = new Job("Collecting System Info")
            {
                protected IStatus run(IProgressMonitor monitor)
                {
                    try
                    {
                        // getSystemInfo returns false when a cancellation checkpoint is hit or
                        // when any step throws. Either way the job ends with the error status and
                        // the dialog never opens.
                        boolean result = getSystemInfo(monitor);
                        monitor.done();

                        IStatus retStatus;
                        if(result)
                        {
                            retStatus = new Status(IStatus.OK, "ro.evvono.dvt", "");
                        }
                        else
                        {
                            retStatus = new Status(IStatus.ERROR, "ro.evvono.dvt", "Report Issue could not collect System data.");
                        }

                        done(retStatus);
                        if (!result) return retStatus;

                        // open must run on the UI thread, so it is posted to the display. By then
                        // fFilesToBeZipped and fCurrentDVTVersion are complete, which
                        // createDialogArea and validateFields rely on.
                        fShell.getDisplay().asyncExec(() -> open());
                        return retStatus;
                    }
                    catch (Exception e)
                    {
                        DVTLogger.INSTANCE.logError(e);
                    }
                    finally
                    {
                        // Cleared on every exit from the job; open sets the flag again when the
                        // dialog actually appears.
                        IS_STARTED = false;
                    }

                    // Reached only after an exception has been logged. The job then ends with OK
                    // status and no dialog is opened.
                    return new Status(IStatus.OK, "ro.evvono.dvt", "");
                }
            };
            gatherJob.setSystem(false);
            gatherJob.setUser(true);
    		gatherJob.schedule();

        }
        catch (Exception e1)
        {
            DVTLogger.INSTANCE.logError(e1);
        }
    }

    public String hideEnvironmentVariables(String systemSummary) {

        if(systemSummary == null || systemSummary.isEmpty()) {
            return systemSummary;
        }
        // Check if the expected section header is in the current system
        // summary
        String sectionHeaderPrefix = "*** ";
        // The presence test uses contains, but each line is later tested with startsWith after
        // trimming, so an indented header is still recognised.
        String systemEnvHeader = sectionHeaderPrefix + "System environment variables:";
        if (!systemSummary.contains(systemEnvHeader)) {
            // Expected section header missing, the summary structure is
            // different, return the original content
            return systemSummary;
        }

        StringBuilder result = new StringBuilder();
        // Each element is one line only when the summary uses the platform line separator; a
        // summary with other line endings is processed as fewer, longer lines.
        String[] lines = systemSummary.split(System.lineSeparator());
        boolean inEnvSection = false;

        for (String line : lines) {
            // Lines are trimmed before every test and written back trimmed, so the summary's
            // indentation is dropped; blank lines are kept as empty lines.
            line = line.trim();

            if (line.isEmpty()) {
                result.append(System.lineSeparator());
                continue;
            }

            // Detect when we enter the environment section
            if (line.startsWith(sectionHeaderPrefix)) {
                // Any line starting with the section prefix ends the previous section. Only the
                // environment header turns masking on, so variables listed in later sections keep
                // their values.
                inEnvSection = false; // Reset flag for each new section
                if (line.startsWith(systemEnvHeader)) {
                    inEnvSection = true;
                }
            }

            // Process only lines inside the environment section
            if (inEnvSection && line.contains("=")) {
                // The name is everything before the first '=', so an '=' inside the value does not
                // matter. For example, OPENAI_API_KEY=a=b becomes OPENAI_API_KEY=<<< HIDDEN >>>,
                // while a name outside the list keeps its line as is.
                int equalsIndex = line.indexOf("=");
                String varName = line.substring(0, equalsIndex);
                if (OBFUSCATED_ENVS.contains(varName)) {
                    String modifiedLine = varName + "=" + HIDDEN_ENV_TAG;
                    result.append(modifiedLine).append(System.lineSeparator());
                    continue;
                }
            }

            // Default behavior: append line as is
            result.append(line).append(System.lineSeparator());
        }

        return result.toString();
    }

    /**
     * Fills fFilesToBeZipped and fCurrentDVTVersion. It runs once per dialog inside the gathering
     * job. A String value is zipped as UTF-8 text; a File value is read when the archive is built.
     * A later put with the same key replaces the earlier value. Any exception stops the remaining
     * steps, is logged, and makes the method return false.
     */
    private boolean getSystemInfo(IProgressMonitor monitor)
    {
        try
        {
            monitor.beginTask("Collecting System Info...",IProgressMonitor.UNKNOWN);

            fCurrentDVTVersion = DVTPlugin.getDefault().getBundle().getVersion().toString();
            // Cancellation is observed only at these checkpoints; the steps between two
            // checkpoints always run to completion.
            if(monitor.isCanceled()) return false;

            // Add the system summary
            String systemInfoContent = hideEnvironmentVariables(ConfigurationInfo.getSystemSummary());

            // A null system summary passes through hideEnvironmentVariables unchanged and simply
            // leaves the Eclipse info item out.
            if (systemInfoContent != null)
            {
                fFilesToBeZipped.put(ECLIPSE_INFO_FILE_NAME, systemInfoContent);
            }

            if(monitor.isCanceled()) return false;

            // Add the Eclipse log to the file list
            String logfilename = Platform.getLogFileLocation().toOSString();

            File logFile = new File(logfilename);
            // Rotated logs are looked for only beside an existing current log. Their file names
            // are used directly as keys, so they sort together and the table places them right
            // after the current log.
            if (logFile.exists())
            {
                fFilesToBeZipped.put(ECLIPSE_LOG_FILE_NAME, logFile);

                // Get backedup logs also!
                File[] bakFilesTmp = logFile.getParentFile().listFiles(new FilenameFilter(){
                    public boolean accept(File dir, String name) {
                        // matches requires the whole name to fit: a dot, bak_, one or more digits
                        // and .log. For example .bak_12.log is accepted, but a name with extra
                        // text before the dot is not.
                        if(name.matches("\\.bak_[0-9]+\\.log")){
                            return true;
                        }else{ return false; }
                    }
                });

                // listFiles returns null if the folder cannot be read, and then no rotated logs
                // are added.
                if (bakFilesTmp != null){
                    for(File f : bakFilesTmp){
                        fFilesToBeZipped.put(f.getName(), f);
                    }
                }
            }

            //add AI host related files to report
            IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
            // The AI console items are added only when a host contributor exists and the console
            // text is non-empty, so they are absent rather than empty in the table.
            if (aiHostContributor != null)
            {
                //AI Assistant UI logs
                String aiMainConsoleContents = aiHostContributor.getMainConsoleContent();
                if (aiMainConsoleContents != null && !aiMainConsoleContents.isEmpty())
                {
                    fFilesToBeZipped.put(AI_ASSISTANT_LOG_FILE_NAME, aiMainConsoleContents);
                }
                //AI Assistant AI Tools logs
                String aiToolsConsoleContents = aiHostContributor.getAIToolsConsoleContent();
                if (aiToolsConsoleContents != null && !aiToolsConsoleContents.isEmpty())
                {
                    fFilesToBeZipped.put(AI_TOOLS_LOG_FILE_NAME, aiToolsConsoleContents);
                }
            }

            //add log viewer related files to report
            ILogViewerContributor logViewerContributor = LogViewerContributorUtils.get();
            if (logViewerContributor != null) {
                String logViewerConsoleContent = logViewerContributor.getConsoleContent();
                if (logViewerConsoleContent != null && !logViewerConsoleContent.isEmpty()) {
                    fFilesToBeZipped.put(LOG_VIEWER_CONSOLE_LOG_FILE_NAME, logViewerConsoleContent);
                }
            }

            /*
             * Java files section
             */

            String currentUserDir = System.getProperty("user.dir");
            // hs_err log files are searched only in the JVM working directory, not in subfolders.
            // Each one is keyed by its own file name.
            if (currentUserDir != null) {
                File currentUserDirFolder = new File(currentUserDir);
                if (currentUserDirFolder.exists())
                {
                    File[] hserrFiles = currentUserDirFolder.listFiles (new FilenameFilter(){
                        public boolean accept(File dir, String name) {
                            if(name.startsWith("hs_err") && name.endsWith(".log")){
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    if (hserrFiles != null){
                        for(File f : hserrFiles){
                            fFilesToBeZipped.put(f.getName(), f);
                        }
                    }
                }
            }

            if(aiHostContributor != null)
            {
                File mcpLogsDir = aiHostContributor.getMcpLogsDir();
                // Only .connector and .endpoint files from the MCP logs folder are kept. They are
                // keyed by plain file name, so a name equal to an earlier key replaces that entry.
                if (mcpLogsDir != null && mcpLogsDir.exists())
                {
                    File[] listFiles = mcpLogsDir.listFiles();

                    if (listFiles != null)
                    {
                        List<File> mcpLogFiles = Arrays.asList(listFiles);

                        for(File mcpLogFile : mcpLogFiles)
                        {
                            String mcpLogFileName = mcpLogFile.getName();
                            if (!mcpLogFileName.endsWith(".connector") && !mcpLogFileName.endsWith(".endpoint")) continue;
                            fFilesToBeZipped.put(mcpLogFile.getName(), mcpLogFile);
                        }
                    }
                }
            }
            if(aiHostContributor != null)
            {
                // Unlike the logs folder, no name filter is applied here, so every entry is taken,
                // whatever its extension.
                File mcpRegistryDir = aiHostContributor.getMcpRegistryDir();
                if (mcpRegistryDir != null && mcpRegistryDir.exists())
                {
                    File[] listFiles = mcpRegistryDir.listFiles();

                    if (listFiles != null)
                    {
                        List<File> mcpRegistryFiles = Arrays.asList(listFiles);

                        for(File mcpRegistryFile : mcpRegistryFiles)
                        {
                            // Every entry of this folder is added, including subfolders; a
                            // subfolder is later skipped by createZipArchive, though its File
                            // value stays in the list.
                            fFilesToBeZipped.put(mcpRegistryFile.getName(), mcpRegistryFile);
                        }
                    }
                }
            }

            /**
             * Get logs from user dir
             */
            String userDir = System.getenv("DVT_USER_DIR");
            // DVT_USER_DIR takes precedence; otherwise the .dvt folder under the user home is
            // used. The null check below therefore always passes.
            if (userDir == null)
            {
                userDir = System.getProperty("user.home") + File.separatorChar + ".dvt";
            }
            if (userDir != null)
            {
                File miscLogsDir = new File(userDir + File.separatorChar + "misc" + File.separatorChar + "logs");
                if (miscLogsDir.exists())
                {
                    // Every entry of misc/logs is keyed by its bare name. A name equal to an
                    // earlier key, such as a file already added from another folder, replaces that
                    // earlier entry.
                    File[] listFiles = miscLogsDir.listFiles();

                    if (listFiles != null)
                    {
                        List<File> miscLogFiles = Arrays.asList(listFiles);

                        for(File miscLogFile : miscLogFiles)
                        {
                            String miscLogFileName = miscLogFile.getName();
                            fFilesToBeZipped.put(miscLogFileName, miscLogFile);
                        }
                    }
                }
            }

            if(monitor.isCanceled()) return false;

            // Add the license log to the file list
            String licenseLog = DFLI.I.l();
            // A null result leaves the license item out of both the table and the archive.
            if (licenseLog != null)
            {
                fFilesToBeZipped.put(LICENSE_LOG_FILE_NAME, licenseLog);
            }

            if(aiHostContributor != null)
            {
                // Add the AI Asssitant NodeJS Runtime log
                File nodeRuntimeLogFile = NodeJSManager.INSTANCE.getAndFlushLogFile(aiHostContributor.getNodeRuntimeId());
                // The log is requested for the runtime id reported by the host contributor. A null
                // result adds nothing.
                if (nodeRuntimeLogFile != null)
                {
                    fFilesToBeZipped.put(AI_NODE_RUNTIME_LOG_FILE_NAME, nodeRuntimeLogFile);
                }
            }

            if(monitor.isCanceled()) return false;

            // Add the hardware info to the file list
            StringBuilder sb = new StringBuilder();
            // Hardware info is always added. It holds the trimmed CPU text under one heading, a
            // blank line, and the trimmed memory text under a second heading.
            sb.append("== CPU Info ==\n");
            sb.append(DVTProfilingUtils.cpuInfo().trim());
            sb.append("\n\n== Memory Info ==\n");
            sb.append(DVTProfilingUtils.memInfo().trim());
            String hardwareInfoContent = sb.toString();
            fFilesToBeZipped.put(HARDWARE_INFO_FILE_NAME, hardwareInfoContent);

            // Add the OS info related to the file list
            sb.setLength(0);
            sb.append("== OS Info ==\n");
            sb.append(DVTProfilingUtils.sysInfo().trim());
            // No newline follows this heading, so the script output begins on the same line as the
            // heading text.
            sb.append("\n\n== dvt_os_information.sh ==");
            sb.append(DVTProfilingUtils.dvtOsInformation().trim());
            sb.append("\n\n== Environment Variables ==\n");
            Map<String, String> unmodifiableEnvMap = System.getenv();
            // System.getenv returns a read-only map, so a copy is made before values are replaced.
            // Only variables that are actually set get the hidden tag, so absent names are not
            // added.
            Map<String, String> envMap = new HashMap<String, String>(unmodifiableEnvMap);
            for(String obfucatedEnv : OBFUSCATED_ENVS){
                if(!envMap.containsKey(obfucatedEnv)) continue;
                envMap.put(obfucatedEnv, HIDDEN_ENV_TAG);
            }
            // Entries are joined as NAME=value, one per line, in HashMap iteration order, which is
            // unspecified. They follow two more line breaks after the heading.
            sb.append("\n\n" + envMap.entrySet()
                    .stream()
                    .map(e -> e.getKey() + "=" + e.getValue())
                    .collect(Collectors.joining("\n")));
            fFilesToBeZipped.put(OS_INFO_FILE_NAME, sb.toString());

            if(monitor.isCanceled()) return false;

            // Add the generation info for each project
            List<IProject> allProjectsFromWorkspace = TemplatesViewUtils.getAllProjectsFromWorkspace();
            // For each workspace project, dvt_build.log is keyed as Build log (project name). Dump
            // and stats files are searched only at the top of the project folder, but recursively
            // under its profiling output folder.
            if (allProjectsFromWorkspace != null)
            {
                for (IProject project : allProjectsFromWorkspace)
                {
                    File build_log = new File(project.getLocation().toOSString() + File.separator + "dvt_build.log");
                    if (build_log.exists())
                    {
                        fFilesToBeZipped.put(new StringBuilder("Build log (").append(project.getName()).append(")").toString(), build_log);
                    }

                    // Locate incremental delta info files
                    String projectRoot = project.getLocation().toOSString();
                    File folder = new File(projectRoot);
                    getThreadDumpFiles(project, folder, false);

                    // Search also in the special project dvt_out folder
                    File profilingFolder = new File(folder, ThreadDumpCollectorConstants.DEFAULT_OUTPUT_PROJECT_DIR);
                    getThreadDumpFiles(project, profilingFolder, true);
                }
            }


			// Locate incremental delta info files
			final IPath workspaceLocation = Utils.getWorkspaceLocation();
			// Files at the top of the workspace are checked with a null project, so their keys get
			// no project suffix. The array returned by listFiles is ignored.
			if (workspaceLocation != null) {
				final File workspaceFolder = new File(workspaceLocation.toOSString());
				workspaceFolder.listFiles((dir, name) -> {
					processThreadDumpFile(null, new File(dir + File.separator + name));
					return false; // the filter is only used to visit the files, nothing is collected
				});
			}

            // Reaching here means every step ran without cancellation or exception; the job then
            // posts open.
            return true;
        }
        catch (Exception e)
        {
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    /**
     * Gets the thread dump files from the given folder (and subfolders if requested).
     * @param project The project we are currently processing.
     * @param folder The folder to search for thread dumps.
     * @param exploreEntireFolder The flag to search also in subfolders.
     */
    private void getThreadDumpFiles(IProject project, File folder, boolean exploreEntireFolder)
    {
        // listFiles returns null for a missing or unreadable folder, such as a project without the
        // profiling output folder, and the search then ends without adding anything.
        File[] resources = folder.listFiles();
        if (resources == null)
        {
            return;
        }

        File resource;
        for (File file : resources)
        {
            resource = file;
            // Regular files are checked at every visited level. Subfolders are entered only when
            // recursion was requested, and each recursive call keeps recursion on.
            if (resource.isFile())
            {
                // A file
                processThreadDumpFile(project, resource);
            }
            else if (exploreEntireFolder && resource.isDirectory())
            {
                // A folder was found so we need to go deeper
                getThreadDumpFiles(project, resource, true);
            }
        }
    }

    /**
     * Checks if a file is a thread dump file and adds it to the list of files.
     * @param project The project we are currently processing.
     * @param file The file to be checked
     */
    private void processThreadDumpFile(IProject project, File file)
    {
        String name = file.getName();
        String dir = file.getParent();
        // The branches are tested in order and the first match wins. Each builds a readable key,
        // adds the project name in parentheses when a project is given, and maps the key to the
        // file. An equal key replaces the earlier entry, so two files that yield the same label
        // keep only the last one visited.
        if (name.startsWith("incremental") && name.contains("delta_info"))
        {
            // The label starts one character after incremental and ends at the next dot:
            // incremental_42.delta_info.txt gives 42 and the key Incremental Delta Info 42. A name
            // with no dot after that point makes substring throw, which ends getSystemInfo with
            // false.
            int start = "incremental".length() + 1;
            String timestamp = name.substring(start, name.indexOf(THREAD_DUMP_SEGMENT_SEPARATOR, start));
            String projectInfo = (project != null ? new StringBuilder(" (").append(project.getName()).append(")").toString() : "");
            fFilesToBeZipped.put(new StringBuilder("Incremental Delta Info ").append(timestamp).append(projectInfo).toString(), new File(dir, name));
        }
        else if (name.endsWith(".thread_dump.zip"))
        {
        	// name.schedule_rare_periodic.20231214232752207.thread_dump.zip
        	// check if name is a detailed thread dump name or not
            int numberOfSegments = name.length() - name.replace(THREAD_DUMP_SEGMENT_SEPARATOR, "").length();
            // The dot count is the number of characters removed when every dot is deleted. With
            // four or more dots, sched.42.b.thread_dump.zip gives the capitalised type Sched from
            // the first segment and the label 42 from the second. With fewer dots,
            // 42.thread_dump.zip leaves the type empty and takes the first segment, 42, as the
            // label.
            String threadDumpType = "", timestamp = "";
            if (numberOfSegments >= DETAILED_THREAD_DUMP_NAME_NOF_SEGMENTS) {
            	// is a detailed name, so extract type and timestamp
            	int threadDumpTypeStartIndex = 0;
            	threadDumpTypeStartIndex = name.indexOf(THREAD_DUMP_SEGMENT_SEPARATOR);
            	threadDumpType = name.substring(0, threadDumpTypeStartIndex);
            	threadDumpType = threadDumpType.substring(0, 1).toUpperCase() + threadDumpType.substring(1);
            	timestamp = name.substring(threadDumpTypeStartIndex + 1, name.indexOf(THREAD_DUMP_SEGMENT_SEPARATOR, threadDumpTypeStartIndex + 1));
            }
            else {
            	timestamp = name.substring(0, name.indexOf(THREAD_DUMP_SEGMENT_SEPARATOR));
            }
            String projectInfo = (project != null ? new StringBuilder(" (").append(project.getName()).append(")").toString() : "");
            fFilesToBeZipped.put(new StringBuilder(threadDumpType).append(" Thread dump ").append(timestamp).append(projectInfo).toString(), new File(dir, name));
        }
        else if (name.startsWith("parser_") && name.endsWith(".thread_dump.zip"))
        {
            String timestamp = name.substring(name.lastIndexOf('_') + 1, name.indexOf("."));
            String projectInfo = (project != null ? new StringBuilder(" (").append(project.getName()).append(")").toString() : "");
            fFilesToBeZipped.put(new StringBuilder("Parse Profiling Thread dump ").append(timestamp).append(projectInfo).toString(), new File(dir + File.separator + name));
        }
        else if (name.startsWith("dvt_heap_histo_") && name.endsWith(".zip"))
        {
            // The stamp is everything between the prefix and the last dot, so dvt_heap_histo_7.zip
            // gives the key Heap histogram 7.
            String filestamp = name.substring("dvt_heap_histo_".length(), name.lastIndexOf("."));
            String projectInfo = (project != null ? new StringBuilder(" (").append(project.getName()).append(")").toString() : "");
            fFilesToBeZipped.put(new StringBuilder("Heap histogram ").append(filestamp).append(projectInfo).toString(), new File(dir, name));
        }
        else if (name.startsWith("incremental_dvt_stats"))
        {
            String projectInfo = (project != null ? new StringBuilder(" (").append(project.getName()).append(")").toString() : "");
            // Every stats file of one project maps to the same key, so only the last one listed
            // stays in the map.
            fFilesToBeZipped.put(new StringBuilder("Incremental Stats").append(projectInfo).toString(), new File(dir, name));
        }
    }
    

    /**
     * Configure the shell
     *
     * @param shell
     *            the shell
     */
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        // set the title of the dialog
        shell.setText(REPORT_AN_ISSUE_IN_DVT);
        // The icon comes from the shared image cache, so the dialog does not dispose it.
        shell.setImage(DVTImages.imageCache.getImage(DVTImages.REPORT_ISSUE_IMAGE));
    }

    /**
     * Create the buttons for the dialog
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Send and Save as Zip start disabled. create later calls updateSizeLabel, whose
        // validateFields enables them once the required fields are filled, for example from loaded
        // history.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
        createButton(parent, SEND_BUTTON, "Send", true).setEnabled(false);
        createButton(parent, SAVE_ZIP_BUTTON, "Save as Zip", true).setEnabled(false);
    }

    /**
     * Actions performed when an button is pressed.
     */
    @Override
    protected void buttonPressed(int buttonId)
    {
        // The base class handles only the standard IDs. It closes the dialog for Cancel and does
        // nothing for the two custom buttons, which are handled below.
        super.buttonPressed(buttonId);

        Calendar calendar = Calendar.getInstance();

        // Timestamp for archive names: year, month counted from 1, day, hour and minute, without
        // zero padding. The month index 2, for example, is written as 3, not 03.
        String date = String.valueOf(calendar.get(Calendar.YEAR)) + "_" +
                (calendar.get(Calendar.MONTH)+ 1) + "_" +
                calendar.get(Calendar.DAY_OF_MONTH) + "_" +
                calendar.get(Calendar.HOUR_OF_DAY) + "-" +
                calendar.get(Calendar.MINUTE);

        // This temp-directory path is used as is by Send. Save as Zip replaces it with the file
        // the user picks.
        fSaveFilesPath = System.getProperty("java.io.tmpdir") +
                File.separator +
                DVT_ZIP_FILE_NAME +
                date + ".zip";

        // If to send Message and attachment
        if (buttonId == SEND_BUTTON)
        {
            MessageDialog messageDialog = new MessageDialog(fShell, REPORT_AN_ISSUE_IN_DVT,
                    DVTImages.imageCache.getImage(DVTImages.REPORT_ISSUE_IMAGE),
                    "In order to send the Issue Report, DVT will connect to Internet.\n" +
                            "Do you want to proceed?",
                            MessageDialog.QUESTION, new String[] {
                        IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);

            // Index 0 is the Yes button. Any other answer leaves the report dialog open and
            // nothing is written or sent.
            if (messageDialog.open() == 0)
            {
                // Creating Zip File
                createZipArchive(fFilesToBeZipped, fSaveFilesPath);
                // if the history has been loaded from XML file, save it on Button press for present contact used.
                saveHistory();
                // History is saved even when archiving failed. The upload starts only with a
                // complete archive; otherwise the dialog stays open so the user can try again.
                if (fZipArchiveFailed)
                {
                    MessageDialog.openError(fShell, REPORT_AN_ISSUE_IN_DVT, "Error: Unable to create the report archive!");
                    return;
                }
                // uploadFile returns as soon as its job is scheduled. The dialog closes later, and
                // only if that job reports success.
                uploadFile(fSaveFilesPath);
            }
        }
        else if (buttonId == SAVE_ZIP_BUTTON)
        {
            // The save dialog opens in the last directory used, proposes the generated name and
            // limits the filter to zip files.
            String filterPath = DVTFileUtils.getInstance().getLastDirectory();
            FileDialog fileDialog = new FileDialog(fShell, SWT.SAVE);
            fileDialog.setFilterPath(filterPath);
            fileDialog.setText("Save Zip File");
            String fFilterExt [] = { "*.zip" };
            fileDialog.setFileName(new StringBuilder().append(DVT_ZIP_FILE_NAME).append(date).append(".zip").toString());
            fileDialog.setFilterExtensions(fFilterExt);
            String selectedFile = fileDialog.open();

            // A null result means the file dialog was cancelled. Nothing is written and the report
            // dialog stays open.
            if (selectedFile == null)
            {
                return;
            }
            else
            {
                fSaveFilesPath = selectedFile;
                // The chosen file path is stored as the last directory, so the next file dialog
                // starts from that location.
                DVTFileUtils.getInstance().setLastDirectory(new File(selectedFile).getPath());
                // Creating Zip File
                createZipArchive(fFilesToBeZipped, fSaveFilesPath);
                // if the history has been loaded from XML file, save it on Button press for present contact used.
                saveHistory();
                if (fZipArchiveFailed)
                {
                    MessageDialog.openError(fShell, REPORT_AN_ISSUE_IN_DVT, "Error: Unable to create the report archive!");
                    return;
                }
                // The dialog closes only after a complete archive has been written; on failure it
                // stays open with the form intact.
                close();
            }
        }
    }

    /**
     * Schedules a job that uploads the report archive together with
     * the report details.
     *
     * @param fileName
     *          The fileName.
     */
    private void uploadFile(String fileName)
    {
        // Every form value is read here on the UI thread because the job below runs on a worker
        // thread, where SWT widgets must not be accessed. The subject combines the summary with
        // the name and company in parentheses.
        String emailSenderText = fEmailText.getText().trim();
        String emailSubjectText = "DVT Issue Report - " + fSummaryText.getText().trim() + " (" + fNameText.getText().trim() + " - " + fCompanyText.getText().trim() + ")";
        Calendar cal = Calendar.getInstance();
        String date = new StringBuilder().append(cal.get(Calendar.DAY_OF_MONTH)).append("-")
                .append(cal.get(Calendar.MONTH) + 1).append("-").append(cal.get(Calendar.YEAR)).toString();
        // The body is the trimmed description followed by a blank line, a day-month-year date and
        // the plugin version under its own heading.
        String emailText = new StringBuilder().append(fInfoText.getText().trim()).append("\n\n").append(date).append("\n\n=== DVT-Version ===\n").append(fCurrentDVTVersion).append("\n").toString();
        File attachmentFile = new File(fileName);

        String emailCompanyText =  fCompanyText.getText().trim();
        // emailSenderText string variable to send the sender details in mail.
        // emailSubjectText to show the mail subject.
        // emailText to show the Issue description in mail.
        // attachmentFile to Zip up all the details and send as an Attachment.
        fUploadParams.put(INTERNAL_VALIDATION_FIELD, INTERNAL_VALIDATION_TEXT);
        // fUploadParams is a field, so a repeated press overwrites the same keys. The attachment
        // is passed as a File for the uploader to read while the job runs.
        fUploadParams.put(EMAIL_SENDER_FIELD, emailSenderText);
        fUploadParams.put(EMAIL_SUBJECT_FIELD, emailSubjectText);
        fUploadParams.put(EMAIL_TEXT_FIELD, emailText);
        fUploadParams.put(EMAIL_ATTACHMENT_FIELD, attachmentFile);
        fUploadParams.put(EMAIL_COMPANY_FIELD, emailCompanyText);
        fUploadParams.put(DVT_VERSION_FIELD, fCurrentDVTVersion);
		
		Job sendJob = new Job("Sending DVT Issue Report...")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				boolean successfullUpload = false;
				try
				{
					// The uploader gets the job's progress monitor, so progress and cancellation
					// follow the job. A null answer is reported as a failed send.
					final HttpUploaderMonitor uploader = new HttpUploaderMonitor(UPLOAD_FILES_URL, fUploadParams, monitor);
					final HttpUploaderResult ans = uploader.upload();
					monitor.done();
					if (ans == null)
					{
						return new Status(IStatus.ERROR, "ro.evvono.dvt", "Error while sending the issue report!");
					}
					boolean success = ans.getSuccess();
					if (success)
					{
						// close must run on the UI thread, so the status bar message and close are
						// posted to the display together.
						Display.getDefault().asyncExec(()->{
							SmartCopyUtils.updateStatusBarWithInfo("DVT Issue Report has been delivered!");
							close();
						});
						successfullUpload = true;
						return Status.OK_STATUS;
					}
					else
					{
						return new Status(IStatus.ERROR, "ro.evvono.dvt", ans.getMessage());
					}
				}
				finally
				{
					// The flag stays false on every other exit: a null answer, an unsuccessful
					// answer or an exception. In each case the controls are enabled again and the
					// default message restored, so the user can retry or save instead.
					if (!successfullUpload)
					{
						Display.getDefault().asyncExec(()->{
							ro.evvono.dvt.ui.Utils.setEnabledRecursive(getShell(), true);
							setMessage("'Send' the report directly or 'Save as Zip' file and send it manually to support@helpdesk.example", IMessageProvider.INFORMATION);
						});
					}
				}

			}
		};
		// The whole shell is disabled while the job runs, so the form cannot be edited or sent
		// again. The job's finally block enables it again unless the upload succeeded.
		ro.evvono.dvt.ui.Utils.setEnabledRecursive(getShell(), false);
		setMessage("Sending DVT Issue Report...", IMessageProvider.INFORMATION);
		sendJob.setSystem(false);
		sendJob.setUser(true);
		sendJob.schedule();

    }

    /**
     * returns whether this window should be resizable.
     */
    @Override
    protected boolean isResizable()
    {
        return true;
    }

    /**
     * Updates the label with information about the attachment size.
     */
    private void updateSizeLabel()
    {
        // The warning shows the limit in whole megabytes, so the default prints 25 MB.
        // validateFields then sets the buttons and the title message, and requestLayout lets the
        // wrapped label take the space its new text needs.
        if (!isAttachedFilesSizeOK())
        {
            DVTColorUtil.INSTANCE.setForeground(fAttachInfoLabel, PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED), true);
            //size is above the limit
            fAttachInfoLabel.setText("The total size of the attachments is " + getAttachedFilesSize() + ". Reduce the size down to " + (fAttachedFilesMaxSize / (1024L * 1024L)) + " MB, to enable the transfer over email!");
        }
        else
        {
            DVTColorUtil.INSTANCE.setForeground(fAttachInfoLabel, DVTColorUtil.INSTANCE.getDefaultForeground(fAttachInfoLabel), true);
            //size is good
            fAttachInfoLabel.setText("The total size of the attachments is " + getAttachedFilesSize() + ".");
        }

        validateFields();

        fAttachInfoLabel.requestLayout();
    }

    /**
     * Return whether the size of all the attached files is ok.
     */
    private boolean isAttachedFilesSizeOK()
    {
        // The comparison is strict, so a total exactly equal to the limit is still accepted.
        if (getAttachedFilesSizeInBytes() > fAttachedFilesMaxSize)
        {
            return false;
        }

        return true;
    }

    /**
     * Override to change the default size for the interface.
     */
    @Override
    public void create()
    {
        // super.create builds the dialog area and the button bar. updateSizeLabel must follow it,
        // because validateFields calls getButton, which returns null before the buttons exist.
        super.create();
        setMessage("'Send' the report directly or 'Save as Zip' file and send it manually to support@helpdesk.example", IMessageProvider.INFORMATION);
        updateSizeLabel();
        setTitleImage(DVTImages.imageCache.getImage(DVTImages.REPORT_ISSUE_TITLE));
        setTitle("Fill in your contact information, issue details and attach the relevant files.");
        // The shell is centred using the primary monitor's width and height and the shell's
        // computed size.
        Rectangle screenSize = getShell().getDisplay().getPrimaryMonitor().getBounds();
        getShell().setLocation((screenSize.width - getShell().getBounds().width)/2, (screenSize.height - getShell().getBounds().height)/2);
        getShell().layout();
    }

    /**
     * Add controls to dialog area
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The area is a two-column grid: user details at the top left, attachments spanning two
        // rows on the right, and the issue description below the details. Text fields revalidate
        // on key release. The table rows are the keys of fFilesToBeZipped, whose values decide
        // each row's size, tooltip and preview action.
        final Control container = super.createDialogArea(parent);

        // create a composite with standard margins and spacing
        final Composite composite = new Composite((Composite) container, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gd);
        composite.setLayout(new GridLayout(2, true));

        // -------------------------------
        // user information group
        // -------------------------------
        final Group detailsGroup = new Group(composite, SWT.BORDER);

        detailsGroup.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, false ));
        detailsGroup.setLayout(new GridLayout(2, false ) );
        detailsGroup.setText("User Details");

        // Create the label and text for the user name
        final Label nameLabel = new Label(detailsGroup, SWT.NONE);
        nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        nameLabel.setText("Name: ");

        fNameText = new Text(detailsGroup, SWT.BORDER);
        fNameText.setEditable(true);
        fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fNameText.addKeyListener(new KeyListener()
        {
            @Override public void keyReleased(KeyEvent e)
            {
                validateFields();
            }
            @Override public void keyPressed(KeyEvent e){}
        }
        );

        // Create the label and text for the company
        final Label companyLabel = new Label(detailsGroup, SWT.NONE);
        companyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        companyLabel.setText("Company: ");

        fCompanyText = new Text(detailsGroup, SWT.BORDER);
        fCompanyText.setEditable(true);
        fCompanyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fCompanyText.addKeyListener(new KeyListener()
        {
            @Override public void keyReleased(KeyEvent e)
            {
                validateFields();
            }
            @Override public void keyPressed(KeyEvent e){}
        }
        );

        // Create the label and text for the e-mail
        final Label emailLabel = new Label(detailsGroup, SWT.NONE);
        emailLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        emailLabel.setText("E-mail: ");

        fEmailText = new Text(detailsGroup, SWT.BORDER);
        fEmailText.setEditable(true);
        fEmailText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fEmailText.addKeyListener(new KeyListener()
        {
            @Override public void keyReleased(KeyEvent e)
            {
                validateFields();
            }
            @Override public void keyPressed(KeyEvent e){}
        }
        );

        // -----------------------
        // Attached files group
        // -----------------------
        final Group attachGroup = new Group(composite, SWT.BORDER);
        // The attachments group spans two rows, so the details and description groups stack beside
        // it in the left column.
        attachGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        attachGroup.setLayout(new GridLayout(2, false));
        attachGroup.setText("Attachments");

        // Create the attached files tableViewer
        fTableViewer = new CheckboxTableViewer(new Table(attachGroup, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL));
        // Use a fillDefaults GridData Factory and give the table a fixed height
        GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 485).grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(fTableViewer.getControl());

        // Enable tooltip.
        ColumnViewerToolTipSupport.enableFor(fTableViewer);

        // show headers
        fTableViewer.getTable().setHeaderVisible(true);
        // show grid lines
        fTableViewer.getTable().setLinesVisible(true);

        // Add the table columns
        TableViewerColumn checkColumn = new TableViewerColumn(fTableViewer, SWT.CENTER);
        // A narrow, fixed first column holds only the check box that SWT.CHECK places in the first
        // column.
        checkColumn.getColumn().setWidth(25);
        checkColumn.getColumn().setResizable(false);

        TableViewerColumn fileNameColumn = new TableViewerColumn(fTableViewer, SWT.NONE);
        fileNameColumn.getColumn().setText("File Name");
        fileNameColumn.getColumn().setWidth(400);

        TableViewerColumn sizeColumn = new TableViewerColumn(fTableViewer, SWT.CENTER);
        sizeColumn.getColumn().setText("Size");
        sizeColumn.getColumn().setWidth(80);

        // The untitled last column shows only the preview icon; the mouse-down listener opens an
        // item when that icon is clicked.
        TableViewerColumn actionColumn = new TableViewerColumn(fTableViewer, SWT.CENTER);
        actionColumn.getColumn().setText("");
        actionColumn.getColumn().setWidth(20);

        // content provider
        fTableViewer.setContentProvider(new IStructuredContentProvider()
        {

            // Orders rows for display only; the map itself stays sorted by key. Each named group
            // is appended in turn, and the last loop adds every key not yet listed, in the map's
            // sorted order. Its contains check ensures no key appears twice.
            @Override
            public Object[] getElements(Object inputElement)
            {
                ArrayList<String> filesToBeZippedSorted = new ArrayList<String>();

                Set<String> fFilesToBeZippedKeySet = fFilesToBeZipped.keySet();

                // The current Eclipse log always comes first when it was collected.
                if (fFilesToBeZippedKeySet.contains(ECLIPSE_LOG_FILE_NAME))
                    filesToBeZippedSorted.add(ECLIPSE_LOG_FILE_NAME);

                // the backed up logs are sorted among themselves
                int bakFilesStart = filesToBeZippedSorted.size();
                for (String file : fFilesToBeZippedKeySet)
                {
                    if (file.startsWith(".bak"))
                        filesToBeZippedSorted.add(file);
                }

                // Only the sublist after the current log is sorted, so eclipse.log keeps the top
                // row.
                Collections.sort(filesToBeZippedSorted.subList(bakFilesStart, filesToBeZippedSorted.size()));

                // The fixed informational items follow in a set order, each added only if it was
                // collected.
                if (fFilesToBeZippedKeySet.contains(ECLIPSE_INFO_FILE_NAME))
                    filesToBeZippedSorted.add(ECLIPSE_INFO_FILE_NAME);

                if (fFilesToBeZippedKeySet.contains(LICENSE_LOG_FILE_NAME))
                    filesToBeZippedSorted.add(LICENSE_LOG_FILE_NAME);

                if (fFilesToBeZippedKeySet.contains(HARDWARE_INFO_FILE_NAME))
                    filesToBeZippedSorted.add(HARDWARE_INFO_FILE_NAME);

                if (fFilesToBeZippedKeySet.contains(OS_INFO_FILE_NAME))
                    filesToBeZippedSorted.add(OS_INFO_FILE_NAME);

                if (fFilesToBeZippedKeySet.contains(AI_ASSISTANT_LOG_FILE_NAME))
                    filesToBeZippedSorted.add(AI_ASSISTANT_LOG_FILE_NAME);

                if (fFilesToBeZippedKeySet.contains(AI_TOOLS_LOG_FILE_NAME))
                    filesToBeZippedSorted.add(AI_TOOLS_LOG_FILE_NAME);

                if (fFilesToBeZippedKeySet.contains(AI_NODE_RUNTIME_LOG_FILE_NAME))
                    filesToBeZippedSorted.add(AI_NODE_RUNTIME_LOG_FILE_NAME);

                if (fFilesToBeZippedKeySet.contains(LOG_VIEWER_CONSOLE_LOG_FILE_NAME))
                    filesToBeZippedSorted.add(LOG_VIEWER_CONSOLE_LOG_FILE_NAME);

                // Build logs, then keys starting with Thread dump, then hs_err files, are each
                // grouped in key order before the remaining items.
                for (String file : fFilesToBeZippedKeySet)
                {
                    if (file.startsWith("Build log"))
                        filesToBeZippedSorted.add(file);
                }

                for (String file : fFilesToBeZippedKeySet)
                {
                    if (file.startsWith("Thread dump"))
                        filesToBeZippedSorted.add(file);
                }

                for (String file : fFilesToBeZippedKeySet)
                {
                    if (file.startsWith("hs_err"))
                        filesToBeZippedSorted.add(file);
                }

                for (String file : fFilesToBeZippedKeySet)
                {
                    if (!filesToBeZippedSorted.contains(file))
                        filesToBeZippedSorted.add(file);
                }

                return filesToBeZippedSorted.toArray();
            }

            @Override
            public void dispose() {}

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput){}
        });

        // label provider
        fTableViewer.setLabelProvider(new ITableLabelProvider()
        {

            // The viewer-level provider returns no text or image. Each TableViewerColumn below
            // installs its own provider, so this one only serves the check column, which shows
            // just its check box.
            @Override
            public void removeListener(ILabelProviderListener listener){}

            @Override
            public boolean isLabelProperty(Object element, String property)
            {
                return false;
            }

            @Override
            public void dispose() {}

            @Override
            public void addListener(ILabelProviderListener listener){}

            @Override
            public String getColumnText(Object element, int columnIndex)
            {
                return null;
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex)
            {
                return null;
            }
        });

        // column label provider
        fileNameColumn.setLabelProvider(new ColumnLabelProvider()
        {
            // Known keys map to readable names. A key containing .bak_ shows the character at
            // index 5, so .bak_3.log becomes Eclipse log (3). Any other key, including
            // attachments/ entries, is shown as it is.
            @Override
            public String getText(Object element)
            {
                if (!(element instanceof String))
                {
                    return null;
                }
                if (ECLIPSE_LOG_FILE_NAME.equals(element))
                {
                    return "Eclipse log";
                }
                if (ECLIPSE_INFO_FILE_NAME.equals(element))
                {
                    return "Eclipse info";
                }
                if (LICENSE_LOG_FILE_NAME.equals(element))
                {
                    return "License log";
                }
                if (HARDWARE_INFO_FILE_NAME.equals(element))
                {
                    return "Hardware info";
                }
                if (OS_INFO_FILE_NAME.equals(element))
                {
                    return "OS info";
                }
                if (AI_ASSISTANT_LOG_FILE_NAME.equals(element))
                {
                    return "AI Assistant log";
                }
                if (AI_TOOLS_LOG_FILE_NAME.equals(element))
                {
                    return "AI Tools log";
                }
                if (AI_NODE_RUNTIME_LOG_FILE_NAME.equals(element))
                {
                    return "AI Assistant Node Runtime log";
                }
                if (LOG_VIEWER_CONSOLE_LOG_FILE_NAME.equals(element))
                {
                    return "Log Viewer log";
                }

                if (((String) element).contains(".bak_"))
                {
                    return "Eclipse log (" + ((String) element).subSequence(5, 6) + ")";
                }

                return (String) element;
            }

            // Only File-backed items get a tooltip, their absolute path; text collected in memory
            // has none.
            @Override
            public String getToolTipText(Object element)
            {
                Object file = fFilesToBeZipped.get(element);
                if (file instanceof File)
                {
                    return ((File) file).getAbsolutePath();
                }
                else
                {
                    return null;
                }
            }

        });

        sizeColumn.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                try
                {

                    // A File item's size comes from its length on disk. A String item's size is
                    // its UTF-8 byte count. Both go through formatFileSize, and any exception is
                    // logged and leaves the cell empty.
                    Object content = fFilesToBeZipped.get(element);
                    if (content instanceof File)
                    {
                        return getFileSize((File) content);
                    }
                    else if (content instanceof String)
                    {
                        return formatFileSize(((String) content).getBytes(StandardCharsets.UTF_8).length);
                    }
                    else
                    {
                        return null;
                    }
                }
                catch (Exception e)
                {
                    DVTLogger.INSTANCE.logError(e);
                    return null;
                }
            }
        });

        actionColumn.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return "";
            }

            @Override
            public Image getImage(Object element)
            {
                // Every row gets the preview icon. The mouse-down handler relies on this: a
                // non-null cell image marks a click in this column.
                return DVTImages.imageCache.getImage(DVTImages.IMG_PREVIEW);
            }
        });
        
        // add table mouse listener for the report issue preview action
        fTableViewer.getTable().addListener(SWT.MouseDown, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Only a cell with an image, which among these providers is the action column,
                // opens a preview. Zip files open through openZipFile, other files through
                // openFile, and text items open in an editor titled with their key.
                Point point = new Point(event.x, event.y);
                ViewerCell cell = fTableViewer.getCell(point);
                if(cell == null)
                {
                	return;
                }
                
                Image image = cell.getImage();
                if(image == null)
                {
                	return;
                }

                Object element = cell.getElement();
                if (!(element instanceof String))
                {
                    return;
                }
                Object content = fFilesToBeZipped.get(element);
                if (content instanceof File)
                {
                	if(((File)content).getName().endsWith(".zip"))
                	{
	                    DVTFileUtils.getInstance().openZipFile((File)content);
                	}
                	else
                	{
                		DVTFileUtils.getInstance().openFile((File)content);
                	}
                }
                else if (content instanceof String)
                {
                    StringEditorUtils.INSTANCE.openString((String)element, (String)content);
                }
            }
        });

        // add table mouse listener for Preview action
        fTableViewer.getTable().addListener(SWT.MouseDoubleClick, new Listener()
        {
            // Unlike the single-click handler, this opens the same preview from a double click on
            // any column of the row.
            public void handleEvent(Event event)
            {
                // Get and process double-click selection
                Point point = new Point(event.x, event.y);
                ViewerCell cell = fTableViewer.getCell(point);
                if(cell == null)
                {
                	return;
                }
                
                Object element = cell.getElement();
                if (!(element instanceof String))
                {
                    return;
                }
                Object content = fFilesToBeZipped.get(element);
                if (content instanceof File)
                {
                    if(((File)content).getName().endsWith(".zip"))
                    {
                        DVTFileUtils.getInstance().openZipFile((File)content);
                    }
                    else
                    {
                        DVTFileUtils.getInstance().openFile((File)content);
                    }
                }
                else if (content instanceof String)
                {
                    StringEditorUtils.INSTANCE.openString((String)element, (String)content);
                }
            }
        });

        // The map is the input, but getElements reads the field directly, so refresh shows later
        // puts without a new input.
        fTableViewer.setInput(fFilesToBeZipped);

        fAttachFilesComposite = new Composite(attachGroup, SWT.NONE);
        fAttachFilesComposite.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, false, 2, 1 ));

        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        fAttachFilesComposite.setLayout(layout);

        // SWT.WRAP together with a full-width span lets long size warnings wrap inside the
        // attachments group.
        fAttachInfoLabel = new Label(fAttachFilesComposite, SWT.WRAP);
        fAttachInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        final Composite attachFilesButtonsGroup = new Composite(fAttachFilesComposite, SWT.WRAP);

        attachFilesButtonsGroup.setLayout(new GridLayout(3, false));

        fSelectAllButton = new Button(attachFilesButtonsGroup, SWT.PUSH);
        fSelectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        fSelectAllButton.setText("Select All");
        selectAllListener = new SelectionListener(){

            @Override public void widgetDefaultSelected(
                    SelectionEvent e){ widgetSelected(e); }

            @Override public void widgetSelected(SelectionEvent e)
            {
                // Refreshing first makes rows exist for keys added since the last refresh, since
                // setCheckedElements can only check elements the viewer is showing.
                // updateSizeLabel then recomputes the total and the button state.
                fTableViewer.refresh();

                // check all the checkboxes
                ((CheckboxTableViewer) fTableViewer).setCheckedElements(fFilesToBeZipped.keySet().toArray());
                fTableViewer.refresh();

                updateSizeLabel();
            }
        };
        fSelectAllButton.addSelectionListener(selectAllListener);



        fDeselectAllButton = new Button(attachFilesButtonsGroup, SWT.PUSH);
        fDeselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        fDeselectAllButton.setText("Deselect All");
        deselectAllListener =        new SelectionListener(){
            @Override public void widgetDefaultSelected(
                    SelectionEvent e){ widgetSelected(e); }

            @Override public void widgetSelected(SelectionEvent e)
            {

                // Each key is unchecked in turn. updateSizeLabel then shows 0 B and reruns
                // validation, which passes the size test for any non-negative limit.
                fTableViewer.refresh();

                // uncheck all the checkboxes
                for (String file : fFilesToBeZipped.keySet())
                {
                    ((CheckboxTableViewer) fTableViewer).setChecked(file, false);
                }

                fTableViewer.refresh();

                updateSizeLabel();
            }

        };
        fDeselectAllButton.addSelectionListener(deselectAllListener);

        fAddFileButton = new Button(attachFilesButtonsGroup, SWT.PUSH);
        fAddFileButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        fAddFileButton.setText("Add...");
        fAddFileButton.addSelectionListener(new SelectionListener()
        {
            @Override public void widgetSelected(SelectionEvent e)
            {
                String fFilterPath = DVTFileUtils.getInstance().getLastDirectory();
                FileDialog fFileDialog = new FileDialog(parent.getShell(), SWT.OPEN);
                fFileDialog.setFilterPath(fFilterPath);
                fFileDialog.setText("Open File");
                String selectedFilePath = fFileDialog.open();
                if (selectedFilePath != null && !selectedFilePath.isEmpty())
                {
                    File selectedFile = new File(selectedFilePath);
                    // Added files are keyed attachments/ plus the file name, which also places
                    // them in an attachments folder inside the zip. A file already present under
                    // any key is ignored, because File equality compares paths. A different file
                    // with the same name replaces the earlier attachments entry. The new row is
                    // checked and the total updated.
                    if (selectedFile != null && !fFilesToBeZipped.containsValue(selectedFile))
                    {
                        fFilesToBeZipped.put("attachments/" + selectedFile.getName(), selectedFile);

                        // Store file location as last used
                        DVTFileUtils.getInstance().setLastDirectory(selectedFile.getPath());

                        // Add new element
                        fTableViewer.refresh();

                        // Check the newly attached file
                        ((CheckboxTableViewer) fTableViewer).setChecked("attachments/" + selectedFile.getName(), true);

                        updateSizeLabel();

                        fTableViewer.refresh();
                    }
                }
            }

            @Override public void widgetDefaultSelected(
                    SelectionEvent e){ widgetSelected(e); }
        });

        ((CheckboxTableViewer) fTableViewer).addCheckStateListener(new ICheckStateListener()
        {
            // Fired when the user toggles a row. It recomputes the total so the buttons follow the
            // new selection.
            @Override public void checkStateChanged(CheckStateChangedEvent event)
            {
                updateSizeLabel();
            }
        });

        // -------------------------------
        // issue description information group
        // -------------------------------
        final Group infoTextGroup = new Group(composite, SWT.BORDER);
        infoTextGroup.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, true ));
        infoTextGroup.setLayout(new GridLayout(2, false));
        infoTextGroup.setText("Issue Description");

        final Label summaryLabel = new Label(infoTextGroup, SWT.NONE);
        summaryLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        summaryLabel.setText("Summary: ");

        fSummaryText = new Text(infoTextGroup, SWT.BORDER);
        fSummaryText.setEditable(true);
        fSummaryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fSummaryText.addKeyListener(new KeyListener()
        {
            @Override public void keyReleased(KeyEvent e)
            {
                validateFields();
            }
            @Override public void keyPressed(KeyEvent e){}
        }
        );

        // The description is optional: an empty one only gives a warning in validateFields, while
        // the single-line fields block both buttons.
        fInfoText = new Text(infoTextGroup, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        fInfoText.setEditable(true);
        fInfoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        fInfoText.addKeyListener(new KeyListener()
        {
            @Override public void keyReleased(KeyEvent e)
            {
                validateFields();
            }
            @Override public void keyPressed(KeyEvent e){}
        }
        );

        // Tab order goes details, description, then attachments, instead of the order in which the
        // groups were created.
        composite.setTabList(new Control[] { detailsGroup, infoTextGroup, attachGroup});

        // get the history
        loadHistory();

        // History is loaded first so the contact fields are filled. All rows then start checked,
        // so the first size shown by create covers every collected item.
        fTableViewer.refresh();
        // check all the elements of the fFilesToBeZipped map
        // and refresh the table viewer to show them.
        ((CheckboxTableViewer) fTableViewer).setCheckedElements(fFilesToBeZipped.keySet().toArray());
        fTableViewer.refresh();

        return container;
    }

    /**
     * Create a zip file that contains the name and content of the files.
     *
     * @param files
     *            a map that contains all the names and the content of the files
     * @param destinationFile
     *            the path of the zip file to be created
     */
    private void createZipArchive(Map<String, Object> files, String destinationFile)
    {
        // Reset here so the flag describes only this archive; this method and writeZipEntry set it
        // on failure, and buttonPressed reads it afterwards. Entries follow the map's key order
        // and unchecked keys are skipped. issue.report comes first when fSenderInfo is set. Check
        // state is read from the viewer, so this must run on the UI thread.
        fZipArchiveFailed = false;
        // try-with-resources closes the zip stream, which completes the archive. An exception
        // while opening the destination, for example in a read-only folder, is caught and marks
        // the archive as failed.
        try (ZipOutputStream zipOS = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destinationFile))))
        {
            // add the sender info

            if (fSenderInfo != null && !fSenderInfo.isEmpty())
            {
                writeZipEntry(zipOS, ISSUE_REPORT_FILE_NAME, new ByteArrayInputStream(fSenderInfo.getBytes(StandardCharsets.UTF_8)));
            }

            for (Entry<String, Object> file : files.entrySet())
            {
                String filename = file.getKey();
                if(!((CheckboxTableViewer) fTableViewer).getChecked(filename)) continue;
                Object value = file.getValue();
                // Text items are written as their UTF-8 bytes, the same count the size column
                // shows.
                if (value instanceof String)
                {
                    writeZipEntry(zipOS, filename, new ByteArrayInputStream(((String) value).getBytes(StandardCharsets.UTF_8)));
                }
                else if (value instanceof File)
                {
                    // Files removed since collection, and folders, are skipped instead of failing the archive.
                    if(((File)value).isFile())
                    {
                        writeZipEntry(zipOS, filename, new BufferedInputStream(new FileInputStream(((File) value).getAbsolutePath())));
                    }
                }
            }

        }
        catch (IOException ex)
        {
            fZipArchiveFailed = true;
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Writes the content of the given stream as a new zip entry and closes the stream.
     *
     * @param zipOS
     * @param filename
     * @param is
     */
    private void writeZipEntry(ZipOutputStream zipOS, String filename, InputStream is)
    {
        // Copies the stream in 1 KB chunks into a new entry. A failure is logged and flagged but
        // not rethrown, so createZipArchive moves on to the next item and the caller decides from
        // fZipArchiveFailed.
        byte[] fBuffer = new byte[1024];
        try
        {
            zipOS.putNextEntry(new ZipEntry(filename));
            int len;
            while ((len = is.read(fBuffer)) > 0)
            {
                zipOS.write(fBuffer, 0, len);
            }

            zipOS.closeEntry();

            is.close();
        }
        catch (Exception e)
        {
            fZipArchiveFailed = true;
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Verifies if the condition for getting the button of the report enabled is true
     *
     * @return			false if the user or company or email or summary fields are empty
     * 					false if the format of the e-mail address is wrong
     * 					or the attached files exceed the size limit
     * 					true otherwise
     */
    private boolean validateFields()
    {
        // Verify "User Name" and "Company's name" not to be empty
        if (fNameText.getText().isEmpty())
        {
            // Checks run in a fixed order and stop at the first failure, so the title shows only
            // the first problem, and each failure disables both buttons. The field texts are
            // tested untrimmed.
            setMessage("User Name field must not be empty!", IMessageProvider.ERROR);
            getButton(SEND_BUTTON).setEnabled(false);
            getButton(SAVE_ZIP_BUTTON).setEnabled(false);
            return false;
        }
        if (fCompanyText.getText().isEmpty())
        {
            setMessage("Company's name field must not be empty!", IMessageProvider.ERROR);
            getButton(SEND_BUTTON).setEnabled(false);
            getButton(SAVE_ZIP_BUTTON).setEnabled(false);
            return false;
        }
        // check the sender e-mail to be valid
        if (fEmailText.getText().length() < 3 || !fEmailText.getText().matches("^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,63}$"))
        {
            setMessage("You must specify a valid e-mail address!", IMessageProvider.ERROR);
            getButton(SEND_BUTTON).setEnabled(false);
            getButton(SAVE_ZIP_BUTTON).setEnabled(false);
            return false;
        }
        if (fSummaryText.getText().isEmpty())
        {
            setMessage("Summary field must not be empty!", IMessageProvider.ERROR);
            getButton(SEND_BUTTON).setEnabled(false);
            getButton(SAVE_ZIP_BUTTON).setEnabled(false);
            return false;
        }

        Calendar cal = Calendar.getInstance();
        String date = new StringBuilder().append(cal.get(Calendar.DAY_OF_MONTH)).append("-")
                .append(cal.get(Calendar.MONTH) + 1).append("-").append(cal.get(Calendar.YEAR)).toString();

        // Rebuilt each time the required checks pass, so it matches the form when a button is
        // pressed. It is set before the size check, so it is also ready when only Save as Zip is
        // enabled.
        fSenderInfo = "Name: " + fNameText.getText() +
                " \nCompany: " + fCompanyText.getText() + " \nEmail: " + fEmailText.getText() + "\n\nDate:" + date + "\n\nDVT Version: " + fCurrentDVTVersion +
                " \n\nDescription:\n\n" + fInfoText.getText();

        // An oversize selection blocks only Send. This warning replaces the title message, and the
        // description status is not shown until the size is back within the limit.
        if (!isAttachedFilesSizeOK())
        {
            setMessage("The attachments cannot be sent over Email!", IMessageProvider.WARNING);
            getButton(SEND_BUTTON).setEnabled(false);
            getButton(SAVE_ZIP_BUTTON).setEnabled(true);
            return false;
        }

        // An empty description is only warned about; both buttons are still enabled below.
        if (fInfoText.getText().isEmpty())
        {
            setMessage("Issue Description field is empty!", IMessageProvider.WARNING);
        }
        else
        {
            setMessage("'Send' the report directly or 'Save as Zip' file and send it manually to " + AMIQ_SUPPORT_GROUP, IMessageProvider.INFORMATION);
        }

        // Reached only when every required field is valid and the size is within the limit.
        getButton(SEND_BUTTON).setEnabled(true);
        getButton(SAVE_ZIP_BUTTON).setEnabled(true);
        return true;
    }

    /**
     * Given a file, return as String the file size.
     *
     * @param file
     *            the file
     * @return the file size as String
     */
    private String getFileSize(File file)
    {
        long currentSize = 0;

        currentSize = getFileSizeInBytes(file);

        return formatFileSize(currentSize);
    }

    /**
     * Return as String the total size of the checked attachments.
     *
     * @return the attached files size as String
     */
    private String getAttachedFilesSize()
    {
        long currentSize = 0;

        currentSize = getAttachedFilesSizeInBytes();

        return formatFileSize(currentSize);
    }

    /**
     * Formats a file size, given as a long using B, KB or MB.
     *
     * @param currentSize The file size to be formatted.
     * @return The formatted file size.
     */
    private String formatFileSize(long currentSize)
    {
        // Integer division truncates before formatting: 1536 bytes gives 1 KB and 3000000 bytes
        // gives 2 MB. The input is a whole number, so no fraction digits appear.
        if (currentSize < 1024L)
            return new DecimalFormat("##,####.##").format(currentSize) + " B";
        else if (currentSize < 1024L * 1024L)
            return new DecimalFormat("##,####.##").format(currentSize / 1024L) + " KB";
        else
            return new DecimalFormat("##,####.##").format(currentSize / (1024L * 1024L)) + " MB";
    }

    /**
     * Given a file, return as long the file size in bytes.
     *
     * @param file
     *            the file
     * @return the file size as long
     */
    private long getFileSizeInBytes(File file)
    {
        // File.length returns 0 for a file that no longer exists, so such an item shows as 0 B and
        // adds nothing to the total.
        return file.length();
    }

    /**
     * Return as long the size in bytes of all the attached files.
     *
     * @return the attach files size as long
     */
    private long getAttachedFilesSizeInBytes()
    {
        // Only checked rows count. File items add their length on disk and String items add their
        // character count. isAttachedFilesSizeOK compares this total with the limit.
        long currentSize = 0;

        for (Entry<String, Object> file : fFilesToBeZipped.entrySet())
        {
            if(!((CheckboxTableViewer) fTableViewer).getChecked(file.getKey())) continue;

            Object content = file.getValue();
            if (content instanceof File)
            {
                currentSize +=  ((File) content).length();
            }
            else if (content instanceof String)
            {
                currentSize +=  ((String) content).length();
            }
        }
        return currentSize;
    }

    /**
     * Retrieves login information from the file to which it was saved, information which is to be used in report's e-form.
     *
     */
    private void loadHistory()
    {
        // The history file lives in the workspace location. A missing file is the normal first-run
        // case and is ignored. The fields are null only when this runs before createDialogArea has
        // created them.
        String workspacePath = Platform.getLocation().toOSString();
        XMLParser parser = new XMLParser("attributes");
        try
        {
            // load the attributes when reopening the report dialog
            File src = new File(workspacePath+File.separator+"reportissue-history.xml");
            parser.load(src.getAbsolutePath());
            if(fNameText != null)
                fNameText.setText(parser.get("name"));
            if(fEmailText != null)
                fEmailText.setText(parser.get("email"));
            if(fCompanyText != null)
                fCompanyText.setText(parser.get("company"));
        }
        catch (FileNotFoundException e)
        {
            // ignore file not found
        }
        catch (IOException e)
        {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Saves the information in the needed steps, so that this way it can be retrieved if necessary.
     */
    private void saveHistory(){
        // Called on every Send or Save attempt, so the contact details entered last are offered
        // the next time. Failures are logged and do not affect the report.
        String workspacePath = Platform.getLocation().toOSString();
        XMLParser parser = new XMLParser("attributes");

        // save the user information in an xml file in workspace
        if(fEmailText != null)
            parser.put("email", fEmailText.getText());
        if(fNameText != null)
            parser.put("name", fNameText.getText());
        if(fCompanyText != null)
            parser.put("company", fCompanyText.getText());
        try
        {
            File dest = new File(workspacePath+File.separator+"reportissue-history.xml");

            if(!dest.exists()){
                dest.createNewFile();
            }

            parser.save(dest.getAbsolutePath());
        }
        catch (Exception e)
        {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    @Override
    public boolean close()
    {
    	// Clears the start flag, and detaches and disposes the two selection buttons, before the
    	// base class closes the shell. This also runs when a successful upload posts close from
    	// its job.
    	IS_STARTED = false;
    	
    	// remove dynamic UI listeners
    	fSelectAllButton.removeSelectionListener(selectAllListener);
    	fSelectAllButton.dispose();
    	fDeselectAllButton.removeSelectionListener(deselectAllListener);
    	fDeselectAllButton.dispose();
    	
    	return super.close();
    }
    
    @Override
    public int open()
    {
    	// Sets the flag again, because the gathering job cleared it in its finally block before
    	// posting this call.
    	IS_STARTED = true;
    	return super.open();
    }

}
