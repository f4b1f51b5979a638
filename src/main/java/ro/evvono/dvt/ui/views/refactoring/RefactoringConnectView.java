/*
 * Collects the two endpoints of a connect refactoring, an output and an input, each an instance
 * path with an optional port, plus naming options, and turns them into per-file text changes.
 * Every edit of a watched field first copies the trimmed option texts into the shared fInfo and
 * then re-validates, which sets the message and enables Compute only when nothing is missing.
 * Compute schedules a job that runs each connect algorithm supported by the project: first a
 * validation pass, then computeChanges, which stores the wrapper set in fResult and the file
 * changes in fChangeResult. The job pushes widget updates back through Utils.asyncExec. The
 * preview links and the Apply button schedule jobs that receive this view and read those results
 * through its public getters.
 */
package ro.evvono.dvt.ui.views.refactoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.RefactoringConnectOutOfSyncDiagramDVTNotification;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.refactor.connect.ConnectContributors;
import ro.evvono.dvt.ui.refactor.connect.ConnectInstancesTextPreviewJob;
import ro.evvono.dvt.ui.refactor.connect.ConnectInstancesWithoutPreivewJob;
import ro.evvono.dvt.ui.refactor.connect.IRefactorConnectAlgorithm;
import ro.evvono.dvt.ui.refactor.connect.PreviewInDiagramJob;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;
import ro.evvono.dvt.ui.refactor.connect.STATUS_KIND;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Paths, ports and option texts are set on the UI thread, while a compute job reads them and
 * writes fResult and fChangeResult from a worker thread.
 */
public class RefactoringConnectView extends ViewPart {
  /**
   * Validation possible kinds 
   *
   */
  enum VALIDATE_KIND{
    /**
     * validate returns the first failing constant in the order SRC_PATH, DST_PATH, then the option
     * checks down to VLOG_SIGNAL_WIDTH, and the constant's text is shown as the message.
     */
    SRC_PATH ("Output path is not specified.\nRight click on a signal or instance and choose Refactor > Connect"),
    DST_PATH("Input path is not specified.\nRight click on a signal or instance and choose Refactor > Connect"),
    VLOG_OUTPUT("Ouput port name is not specified"),
    VLOG_INPUT("Input port name is not specified"),
    VLOG_SIGNAL_NAME("Signal name is not specified"),
    VLOG_SIGNAL_TYPE("Signal type is not specified"),
    VLOG_SIGNAL_WIDTH("Signal width is not specified"),
    /**
     * The next two constants are success states rather than errors: VLOG_INPUT_COMPLETED is set
     * when validate passes, and VLOG_INPUT_COMPUTED is shown after a compute run with no error.
     */
    VLOG_INPUT_COMPLETED("Press 'Compute...' in order to compute the changes."),
    /**
     * The <a> anchors make the Link widget render clickable words, and their texts must match
     * PREVIEW_IN_DIAGRAM and CODE_PREVIEW for the link listener to react.
     */
    VLOG_INPUT_COMPUTED("Press <a>Diagram Preview</a> / <a>Code Preview</a> in order to connect.");

    String string;

    private VALIDATE_KIND(String string) {
      this.string = string;
    }

    /**
     * Returning the message text lets a state be passed straight to fMessageLabel.setText.
     */
    @Override
    public String toString() {
      return string;
    }

  }

  /**
   * Represents the language
   *
   */
  enum Lang{
    VLOG,
    VHDL,
    MIXED;
  }

  /**
   * Current view state after last input change 
   * (and possible validation).
   */
  private VALIDATE_KIND state = VALIDATE_KIND.SRC_PATH;



  /**
   * Compared with the clicked anchor text, so it must stay equal to the anchor in
   * VLOG_INPUT_COMPUTED.
   */
  private static final String PREVIEW_IN_DIAGRAM = "Diagram Preview";
  private static final String CODE_PREVIEW = "Code Preview";
  private static final String GENERATING_PREVIEW_DIAGRAM = "Generating preview diagram...";
  /**
   * Name shown by the platform for the user job that computes changes.
   */
  private static final String COMPUTE_CHANGES_JOB = "Preview diagram";
  /**
   * The ID of the view.
   */
  public static final String ID = "ro.evvono.dvt.ui.views.RefactoringConnectView";

  /**
   * Root group of the view; setFocus goes to its parent and updateGuiForProject re-packs it.
   */
  private Group fConnectToolbar;
  /**
   * Instance path segments of the output endpoint, shown joined with dots and resolved against
   * fProject by the compute job.
   */
  private String fSrcPath[];
  private String fDstPath[];
  /**
   * Null when the output endpoint is an instance rather than a port; the compute job reports an
   * invalid port only when it is set but has no declaration.
   */
  private IRfPortElement fSrcPort;
  private IRfPortElement fDstPort;
  private StyledText fDstTxt;
  private StyledText fSrcTxt;


  /**
   * Created in the constructor so option widgets can take their initial texts from it while being
   * built.
   */
  private DVTRefactorConnectWizardInput fInfo;
  /**
   * Null while a compute run is in progress and after a run stopped by an error or cancellation;
   * replaced only when computeChanges finishes.
   */
  private Set<RefactorInputWrapper> fResult;
  /**
   * One TextFileChange per touched file per supported algorithm, in no defined file order.
   */
  private List<TextFileChange> fChangeResult;
  private IProject fProject;

  private Text fVlogOutputPortName;
  private Text fVlogInputPortName;
  private Text fVlogParentSignal;
  private Text fVlogSignalType;
  private Text fVlogSignalWidth;
  /**
   * Open preview diagram, if any; it is closed when a compute run completes, when the view is
   * closed and when it is disposed.
   */
  private DDiagramEditor editor;
  private static final String RESET_STRING = "Reset";
  private Button applyChanges;
  private Link fMessageLabel;
  private Label fImageLabel;
  private Button compute;

  /**
   * Bold range covering the port name at the end of the input text; kept so swap can reapply it to
   * the other field.
   */
  private StyleRange fDstStyleRange;
  private StyleRange fSrcStyleRange;

  private Button fCancelCangesButton;

  /**
   * Most recently scheduled compute job; the cancel button cancels this one.
   */
  protected Job computeChangesJob;
  private static final String COMPUTING_CHANGES = "Computing changes...";
  public boolean hasVlog = true;
  public boolean hasVhdl = false;
  private Text fVhdlSignalType;
  private Text fVhdlSignalWidth;

  /**
   * The constructor.
   */
  public RefactoringConnectView() {
    // fInfo must exist before createPartControl, because createOptionsComposite reads default
    // option texts from it.
    fInfo = new DVTRefactorConnectWizardInput();
  }

  /**
   * Exchanges everything that belongs to the two endpoints: shown text, bold ranges, paths and
   * ports. Each setText fires the modify listener, so validation runs again.
   */
  private void swap(){
    // The output text is saved before being overwritten so it can move to the input field.
    String auxText = getSrcTxt();
    fSrcTxt.setText(getDstTxt());
    fDstTxt.setText(auxText);

    StyleRange auxStyleRange = fSrcStyleRange;
    fSrcStyleRange = fDstStyleRange;
    fDstStyleRange = auxStyleRange;

    // A null range means that side has no port; setText already replaced the content, so only
    // existing ranges are reapplied.
    if(fSrcStyleRange!=null) {
      fSrcTxt.setStyleRange(fSrcStyleRange);
    }
    if(fDstStyleRange!=null) {
      fDstTxt.setStyleRange(fDstStyleRange);
    }
    String[] auxPath = fDstPath;
    fDstPath = fSrcPath;
    fSrcPath = auxPath;

    IRfPortElement auxPort = fSrcPort;
    fSrcPort = fDstPort;
    fDstPort = auxPort;

  }


  /**
   * Widgets are built top to bottom: paths, options, message row, buttons. The message widgets
   * come after the fields carrying the listener, so validate and validateAndSetViewInfo check them
   * for null.
   */
  public void createPartControl(Composite parent) {
    fConnectToolbar = new Group(parent,SWT.NONE);
    fConnectToolbar.setLayout(new GridLayout());
    fConnectToolbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Group pathsOptionsComposite = new Group(fConnectToolbar,SWT.NONE);
    pathsOptionsComposite.setText("");
    pathsOptionsComposite.setLayout(new GridLayout());
    GridDataFactory.fillDefaults().align(GridData.FILL,SWT.TOP).grab(true,false).applyTo(pathsOptionsComposite);


    // fInfo is updated before validation, so the state and the enabled Compute button always match
    // the current texts.
    ModifyListener ml = e -> {
      updateAndValidate();
      validateAndSetViewInfo();
    };
    createPathsComposite(pathsOptionsComposite, ml);
    createOptionsComposite(pathsOptionsComposite,ml);
    createMessageComposite();
    createButtonsComposite();

  }

  /**
   * Builds a fresh job for each Compute click. It validates the endpoints, computes the changes,
   * reports the outcome in the message row and, when no error occurred and a preview diagram was
   * set, asks RfGUIReferencesUtils to show the preview diagram again.
   */
  private Job getComputeChangesJob() {
    return new Job(COMPUTE_CHANGES_JOB) {

      @Override
      protected IStatus run(IProgressMonitor monitor){
        // One-element arrays serve as out-parameters filled by computeChanges and read later by
        // the asyncExec lambda in updateGuiPartCompleted.
        Boolean connectActivated[] = new Boolean[1];
        connectActivated[0]=false;

        String status[] = new String[1];
        // An empty status means success; any non-empty text is treated as an error and shown with
        // the error icon.
        status[0] = STATUS_KIND.EMPTY_STATUS.toString();

        monitor.beginTask(GENERATING_PREVIEW_DIAGRAM, IProgressMonitor.UNKNOWN);
        // Cleared first so readers never see wrappers from an earlier run while this one is
        // computing.
        fResult= null;
        // update view to initial state
        updateGUIPartInitialState();

        try{
          List<IRefactorConnectAlgorithm> algs = ConnectContributors.getAll();
          for (IRefactorConnectAlgorithm alg : algs) {
            alg.setProject(getProject());
            // Unsupported algorithms are skipped, so if none supports the project no checks run
            // and the status stays empty.
            if(! alg.isSupportedProject()){
              continue;
            }
            // Later checks overwrite earlier ones. For example, when the output port has no
            // declaration and the input instance is precompiled, the final status is "Input
            // instance is precompiled".
            if(getSrcPort()!=null){
              if(getSrcPort().getDeclaration()==null){
                status[0] = "Output port invalid";
              }
            }

            if(getDstPort()!=null){
              if(getDstPort().getDeclaration()==null){
                status[0] = "Input port invalid";
              }
            }
            // Resolves the dotted path segments to a design element in the project; null when
            // nothing matches.
            IRfNamedElement srcInstance = DVTRefactorDesignElementUtils.getElementFromSegments(fSrcPath, fProject);
            IRfNamedElement dstInstance = DVTRefactorDesignElementUtils.getElementFromSegments(fDstPath, fProject);
            if(srcInstance==null || srcInstance.getDeclaration() == null){
              status[0] = "Output instance is invalid";
            }

            if(dstInstance==null || dstInstance.getDeclaration() == null){
              status[0] = "Input instance is invalid";
            }

            if(srcInstance!=null && srcInstance.isPrecompiledDB()){
              status[0] = "Output instance is precompiled";
            }

            if(dstInstance!=null && dstInstance.isPrecompiledDB()){
              status[0] = "Input instance is precompiled";
            }
            alg.setRefactorInput(getInfo());
            String validateWrappers = alg.validateWrappers(getSrcPath(),getSrcPort(), getDstPath(),getDstPort(),getProject(), getInfo(), monitor);
            // The algorithm's own message is recorded only when the built-in checks found nothing
            // wrong.
            if(status[0].isEmpty() && validateWrappers != null){
              status[0] = validateWrappers;
            }
          }
          Boolean hasSideEffects[] = new Boolean[1];
          hasSideEffects[0] = false;

          // computeChanges returns at once with null if any status was set above, leaving Apply
          // disabled.
          fChangeResult = computeChanges(monitor, connectActivated, status, algs,hasSideEffects);

        }
        catch(OperationCanceledException e){
          status[0] = STATUS_KIND.COMPUTING_STOP.toString();
        }
        // update view to reflect the end of the compute process task
        updateGuiPartCompleted(connectActivated, status);

        // Errors are reported in the message row, so the job itself always ends with an OK status.
        if(!status[0].isEmpty() || monitor.isCanceled()){
          return Status.OK_STATUS;
        }
        if(editor == null){
          return Status.OK_STATUS;
        }
        RfGUIReferencesUtils.closeConnectWizardAndShowPreviewDiagram(RefactoringConnectView.this);
        return Status.OK_STATUS;
      }
    };
  }



  /**
   * Called from the job's worker thread, so the widget updates are handed to Utils.asyncExec
   * instead of touching SWT widgets directly.
   */
  private void updateGUIPartInitialState() {
    Utils.asyncExec(() -> {
      fMessageLabel.setText(COMPUTING_CHANGES);
      fCancelCangesButton.setEnabled(true);
    });
  }

  /**
   * Builds the bottom row: a three-column cell holding Compute, cancel and the state icon, next to
   * the message link that fills the remaining width.
   */
  private void createMessageComposite() {
    Group container = new Group(fConnectToolbar,SWT.NONE);

    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
    GridDataFactory.fillDefaults().align(GridData.FILL,SWT.BOTTOM).grab(true,false).applyTo(container);
    container.setText("");

    Composite buttonsAndIcon = new Composite(container,SWT.NONE); 
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(buttonsAndIcon);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING,GridData.FILL).grab(false,false).applyTo(buttonsAndIcon);

    compute = new Button(buttonsAndIcon,SWT.PUSH);
    compute.setText("Compute Changes");
    // Starts disabled; validateAndSetViewInfo enables it only once validate returns null.
    compute.setEnabled(false);

    compute.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        // setUser(true) lets the platform show the job's progress to the user; the job is stored
        // so the cancel button can reach it.
        computeChangesJob = getComputeChangesJob();
        computeChangesJob.setUser(true);
        computeChangesJob.schedule();

      }

      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

    fCancelCangesButton = new Button(buttonsAndIcon,SWT.NONE);
    // Enabled only while a compute run is in progress, from updateGUIPartInitialState to
    // updateGuiPartCompleted.
    fCancelCangesButton.setEnabled(false);
    fCancelCangesButton.setImage(DVTImages.imageCache.getImage(DVTImages.STOP_CURRENT_BUILD_PROCESS));
    fCancelCangesButton.setEnabled(false);

    fCancelCangesButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        if(computeChangesJob!=null){
          // Cancelling sets the monitor flag; computeChanges checks it and throws
          // OperationCanceledException, which the job turns into COMPUTING_STOP.
          computeChangesJob.cancel();
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });


    fImageLabel = new Label(buttonsAndIcon, SWT.NONE);

    // A Link rather than a Label so a message can contain clickable anchors.
    fMessageLabel = new Link(container, SWT.BORDER);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true,true).applyTo(fMessageLabel);
    fImageLabel.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP));
    fMessageLabel.setText(state.toString());
    
    fMessageLabel.addSelectionListener(new SelectionListener() {
      
      public void widgetSelected(SelectionEvent e) {
        // The anchors carry no href, so e.text is the anchor text itself, "Code Preview" or
        // "Diagram Preview", and picks the job.
        if(CODE_PREVIEW.equals(e.text)){
          new ConnectInstancesTextPreviewJob(RefactoringConnectView.this).schedule();
        }
        else
          if(PREVIEW_IN_DIAGRAM.equals(e.text)){
            new PreviewInDiagramJob(RefactoringConnectView.this).schedule();
          }
      }
      
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });


  }

  /**
   * Runs on the UI thread after a compute run. Apply is enabled only if an algorithm finished
   * computeChanges. A non-empty status shows the error icon; otherwise the info icon appears and
   * the text is replaced by the prompt to preview. Any open preview editor is closed.
   */
  private void updateGuiPartCompleted(Boolean[] connectActivated,String[] status) {
    Utils.asyncExec(() -> {
      applyChanges.setEnabled(connectActivated[0]);
      fMessageLabel.setText(status[0]);
      if(!status[0].isEmpty()){
        fImageLabel.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_ERROR_TASK));
      }
      else{
        fImageLabel.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP));
        fMessageLabel.setText(VALIDATE_KIND.VLOG_INPUT_COMPUTED.toString());
      }
      fCancelCangesButton.setEnabled(false);
      if(editor != null){
        editor.close();
        editor = null;
      }
    });
  }  

  /**
   * For each supported algorithm, collects direct and indirect change wrappers into one
   * accumulated set, asks the algorithm for text changes from that set, groups them by file, and
   * turns each group into a TextFileChange whose root edit is a MultiTextEdit of ReplaceEdits.
   */
  private List<TextFileChange> computeChanges(IProgressMonitor monitor, Boolean connectActivated[],String[] status,List<IRefactorConnectAlgorithm> algs, Boolean[] hasSideEffects) {

    // Precondition: the validation pass left no status; otherwise nothing is computed.
    if(!status[0].isEmpty()){
      return null;
    }
    // LinkedHashSet keeps first-insertion order and drops equal wrappers; it accumulates across
    // algorithms, so a later algorithm also receives wrappers added by earlier ones.
    Set<RefactorInputWrapper> resultWrappers = new LinkedHashSet<>();
    List<TextFileChange> result = new ArrayList<>();
    for (IRefactorConnectAlgorithm alg : algs) {
      alg.setProject(getProject());

      if (!alg.isSupportedProject()) {
        continue;
      }
      alg.setRefactorInput(getInfo());
      Set<RefactorInputWrapper> directChg = alg
          .computeDirectChangeWrappers(getSrcPath(), getSrcPort(), getDstPath(), getDstPort(), getProject(),
              monitor);
      Set<RefactorInputWrapper> indirectChg = alg
          .computeIndirectChangeWrappers(getSrcPath(), getSrcPort(), getDstPath(), getDstPort(),
          getProject(), monitor);
      resultWrappers.addAll(directChg);
      resultWrappers.addAll(indirectChg);
      // Overwritten on each iteration, so it reflects only the last supported algorithm's indirect
      // changes.
      hasSideEffects[0] = (indirectChg!=null && !indirectChg.isEmpty()); 
      Set<TextChange> textChgs = alg.computeChangesFromWrappers(resultWrappers,monitor);

      // HashMap grouping means the order of files in the result does not follow the order of the
      // changes.
      Map<IFile, List<TextChange>> textChgsByFile = new HashMap<>();
      for (TextChange textChg : textChgs) {
        if (monitor.isCanceled()) {
          throw new OperationCanceledException();
        }
        IFile key = textChg.file;
        // Get-or-create: the first change for a file creates its list, and later ones append to
        // it.
        List<TextChange> listChgs = textChgsByFile.get(key);
        if (listChgs == null) {
          listChgs = new ArrayList<>();
          textChgsByFile.put(key, listChgs);
        }
        listChgs.add(textChg);
      }

      for (Map.Entry<IFile, List<TextChange>> entry : textChgsByFile.entrySet()) {
        if (monitor.isCanceled()) {
          throw new OperationCanceledException();
        }
        IFile file = entry.getKey();
        // The algorithm supplies the change object for the file; its edit is replaced by an empty
        // MultiTextEdit before the replacements are added.
        TextFileChange txc = alg.getPreviewHDLColoring(file);
        txc.setEdit(new MultiTextEdit());
        for (TextChange textChg : entry.getValue()) {
          if (monitor.isCanceled()) {
            throw new OperationCanceledException();
          }
          // Changes with a negative offset get no edit, though the file still gets its
          // TextFileChange.
          if (textChg.offset < 0) {
            continue;
          }
          // ReplaceEdit(offset, length, text) replaces length characters starting at offset. For
          // example, (10, 3, "w") turns characters 10 to 12 into "w". Children of one
          // MultiTextEdit must not overlap.
          txc.getEdit().addChild(new ReplaceEdit(textChg.offset, textChg.length, textChg.text));
        }
        result.add(txc);
      }

      // Set only after a supported algorithm has finished without being cancelled; stays false
      // when no algorithm supports the project.
      connectActivated[0]=true;
    }
    // Published only after every algorithm finished; a cancelled run leaves the null set by the
    // job.
    fResult=resultWrappers;
    return result;
  }

  /**
   * Close diagram and the view
   */
  public void closeDiagramAndView() {
    // Closing and nulling the editor first means dispose, reached when the view is hidden, finds
    // no editor to close a second time.
    if(editor != null){
      editor.close();
      editor = null;
    }
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    activePage.hideView(this);
  }

  /**
   * Builds the right-aligned Close and Apply Changes buttons in two equal-width columns.
   */
  private void createButtonsComposite() {

    Composite container = new Composite(fConnectToolbar,SWT.NONE);

    GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(container);
    GridDataFactory.fillDefaults().align(SWT.RIGHT,SWT.BOTTOM).grab(false,false).applyTo(container);

    Button close = new Button(container,SWT.PUSH);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.TOP).grab(true,false).applyTo(close);
    close.setText("Close");
    close.setEnabled(true);
    close.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        closeDiagramAndView();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    applyChanges = new Button(container,SWT.PUSH);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.TOP).grab(true,false).applyTo(applyChanges);
    applyChanges.setText("Apply Changes");
    // Enabled only by updateGuiPartCompleted after a successful compute; any field edit disables
    // it again through validateAndSetViewInfo.
    applyChanges.setEnabled(false);

    applyChanges.addSelectionListener(new SelectionListener() {


      public void widgetSelected(SelectionEvent e) {
        // Applies the computed changes through a job that receives this view, without opening a
        // preview.
        new ConnectInstancesWithoutPreivewJob(RefactoringConnectView.this).schedule();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });


  }

  /**
   * Two equal columns, each a five-column grid: a label takes one column and its field spans four.
   * The Vlog and Vhdl type and width fields each span two so both fit on one row, and
   * updateGuiForProject later hides one and widens the other.
   */
  private void createOptionsComposite(Composite parent, ModifyListener ml) {
    Composite optionsContainer = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(optionsContainer);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,true).applyTo(optionsContainer);
    Composite leftContainer = new Composite(optionsContainer, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,true).applyTo(leftContainer);
    GridLayoutFactory.fillDefaults().numColumns(5).equalWidth(false).applyTo(leftContainer);

    Label outputPortLabel = new Label(leftContainer, SWT.NONE);
    outputPortLabel.setText("Output name:");
    GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.CENTER).grab(false,false).applyTo(outputPortLabel);
		
		//Output name
    fVlogOutputPortName = new Text(leftContainer,SWT.BORDER );
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,false).span(4,1).applyTo(fVlogOutputPortName);
    // The listener is attached after the initial setText, so filling in defaults does not trigger
    // validation.
    fVlogOutputPortName.setText(getInfo().getVlogOutputPortName());
    fVlogOutputPortName.addModifyListener(ml);

    Label inputPortLabel = new Label(leftContainer, SWT.NONE);
    inputPortLabel.setText("Input name:");
    GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.CENTER).grab(false,false).applyTo(inputPortLabel);
		
		//Input name
    fVlogInputPortName = new Text(leftContainer,SWT.BORDER );
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,false).span(4,1).applyTo(fVlogInputPortName);
    fVlogInputPortName.setText(getInfo().getVlogInputPortName());
    fVlogInputPortName.addModifyListener(ml);

    Label connectRootLabel = new Label(leftContainer, SWT.NONE); 
    connectRootLabel.setText("Signal name:");
    GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.CENTER).grab(false,false).applyTo(connectRootLabel);
		

    fVlogParentSignal = new Text(leftContainer,SWT.BORDER );
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,false).span(4,1).applyTo(fVlogParentSignal);
    fVlogParentSignal.setText(getInfo().getVlogParentSignal());
    fVlogParentSignal.addModifyListener(ml);
    
		
    Composite rightContainer = new Composite(optionsContainer, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,true).applyTo(rightContainer);
    GridLayoutFactory.fillDefaults().numColumns(5).equalWidth(false).applyTo(rightContainer);

    Label typeLabel = new Label(rightContainer, SWT.NONE);
    typeLabel.setText("Signal type:");
    GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.CENTER).grab(false,false).applyTo(typeLabel);
		

    fVlogSignalType = new Text(rightContainer,SWT.BORDER );
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,false).span(2,1).applyTo(fVlogSignalType);

    fVlogSignalType.setText(getInfo().getVlogSignalType());
    fVlogSignalType.addModifyListener(ml);

    fVhdlSignalType = new Text(rightContainer,SWT.BORDER );//Vhdl Signal type
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,false).span(2,1).applyTo(fVhdlSignalType);

    fVhdlSignalType.setText(fInfo.getVhdlSignalType());
    fVhdlSignalType.addModifyListener(ml);

		
    Label widthLabel = new Label(rightContainer, SWT.NONE);
    widthLabel.setText("Signal width:");
    GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.CENTER).grab(false,false).applyTo(widthLabel);

    fVlogSignalWidth = new Text(rightContainer,SWT.BORDER );
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,false).span(2,1).applyTo(fVlogSignalWidth);
    fVlogSignalWidth.setText(getInfo().getVlogSignalWidth());
    fVlogSignalWidth.addModifyListener(ml);
    // Hint shown while the field is empty; the width may stay empty because validateOptions only
    // fails when the widget is missing.
    fVlogSignalWidth.setMessage("e.g. 7:0");

    fVhdlSignalWidth = new Text(rightContainer,SWT.BORDER );//Vhdl Signal width
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.FILL).grab(true,false).span(2,1).applyTo(fVhdlSignalWidth);
    fVhdlSignalWidth.setText(getInfo().getVhdlSignalWidth());
    fVhdlSignalWidth.addModifyListener(ml);
    fVhdlSignalWidth.setMessage("e.g. 7 downto 0");
		

    // Fills four columns so the Reset button lands in the fifth, right-aligned.
    Label spacer = new Label(rightContainer, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.RIGHT,SWT.TOP).grab(true,false).span(4,1).applyTo(spacer);
		
		
    Button reset = new Button(rightContainer,SWT.PUSH);
    GridDataFactory.fillDefaults().align(SWT.RIGHT,SWT.TOP).grab(true,false).applyTo(reset);
    reset.setText(RESET_STRING);
    reset.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        resetView();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

  }

  /**
   * Three columns: label, read-only path field, and a swap button spanning two rows so it sits
   * beside both the Output and Input rows.
   */
  private void createPathsComposite(Composite parent, ModifyListener ml) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(container);
    GridDataFactory.fillDefaults().align(GridData.FILL,SWT.TOP).grab(true, false).applyTo(container);

    Label outputLabel = new Label(container, SWT.NONE);
    outputLabel.setText("Output: ");
    GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.CENTER).grab(false, false).applyTo(outputLabel);
		
    fSrcTxt = new StyledText(container, SWT.BORDER );
    fSrcTxt.addModifyListener(ml);


    DVTColorUtil.INSTANCE.setBackground(fSrcTxt, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"), true);
    // Not editable by the user; its text changes only through setSrcPath and swap.
    fSrcTxt.setEditable(false);
    fSrcTxt.setEnabled(false);
    GridDataFactory.fillDefaults().align(GridData.FILL,SWT.CENTER).grab(true, false).applyTo(fSrcTxt);
    fSrcTxt.setToolTipText("Output Instance");
    
    Button swapButton = new Button(container, SWT.PUSH);
    swapButton.setImage(DVTImages.imageCache.getImage(DVTImages.SWAP));
    swapButton.setToolTipText("Swap Output instance with Input Instance");
    GridDataFactory.fillDefaults().span(1,2).align(SWT.LEFT,GridData.FILL).grab(false,true).applyTo(swapButton);
    swapButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        swap();                
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });



    Label inputLabel = new Label(container, SWT.NONE);
    inputLabel.setText("Input: ");
    GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.CENTER).grab(false, false).applyTo(inputLabel);
		
    fDstTxt = new StyledText(container, SWT.BORDER );
    fDstTxt.addModifyListener(ml);
    fDstTxt.setEditable(false);
    fDstTxt.setEnabled(false);

    DVTColorUtil.INSTANCE.setBackground(fDstTxt, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"), true);
    fDstTxt.setToolTipText("Input Instance");
    GridDataFactory.fillDefaults().align(GridData.FILL,SWT.CENTER).grab(true, false).applyTo(fDstTxt);

  }

  /**
   * Maps a null validation result to VLOG_INPUT_COMPLETED, shows the state with the info icon,
   * enables Compute only when validation passed and disables Apply, so any edit requires a new
   * compute. When a preview diagram is open and the inputs are complete, it also shows a notice
   * that the preview no longer matches.
   */
  private void validateAndSetViewInfo() {
    VALIDATE_KIND validate = validate();
    state = validate == null ? VALIDATE_KIND.VLOG_INPUT_COMPLETED : validate;
    if(fMessageLabel!=null){
      fMessageLabel.setText(state==null ? "" : state.toString());
    }
    if(fImageLabel!=null){
      fImageLabel.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP));
    }
    if(compute!=null){
      compute.setEnabled(validate == null);
    }

    if(compute!=null){
      applyChanges.setEnabled(false);
    }
    if(editor != null && state==VALIDATE_KIND.VLOG_INPUT_COMPLETED)
      new RefactoringConnectOutOfSyncDiagramDVTNotification(editor, SWT.HORIZONTAL, "Refactoring connect preview changed").create();
  }

  /**
   * Passing the focus request to the viewer's control.
   */
  @Override
  public void setFocus() {
    fConnectToolbar.getParent().setFocus();
  }

  public IRfPortElement getDstPort() {
    return fDstPort;
  }

  public IRfPortElement getSrcPort() {
    return fSrcPort;
  }


  public String[] getDstPath() {
    return fDstPath;
  }

  public String[] getSrcPath() {
    return fSrcPath;
  }

  /**
   * Returns true when the project is accepted. The first project, or the same one again, is
   * accepted at once, and so is any project in test mode. Otherwise the user is asked whether to
   * abort the running session, and false means the current project stays.
   */
  public boolean setProject(IProject project) {
    if(fProject == null || fProject.equals(project)){
      fProject = project;
      updateGuiForProject(project);
      return true;
    }
    if(TestHelper.isTestMode()){
      updateGuiForProject(project);
      fProject = project;
      return true;
    }

    // Yes No bar; return true if active session aborted is accepted
    // return false if active session aborted is rejected
    MessageDialog dialog = new MessageDialog(
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
        "Refactoring Connect: project change detection",
        null, 
        "A refactoring connect session is already in progress for project'"
            + fProject.getName() + "'. Do you want to abort it and start a new one for project '" + project.getName() + "'?",
            MessageDialog.CONFIRM,
            new String[]{"Yes","No"},0);

    // open returns the index of the pressed button, where 0 is "Yes"; any other result, including
    // closing the dialog, keeps the current project.
    int open = dialog.open();
    if(open==0){
      updateGuiForProject(project);
      fProject = project;
      return true;
    }
    else {
      // Nothing to do.
      return false;
    }

  }

  /**
   * Shows only the type and width fields of the languages whose natures the project has. For both
   * natures, each field spans 2 columns (1 + 2 + 2 = 5 with the label); for one nature, the
   * visible field spans 4. With neither nature, all four are hidden and spans stay as they were.
   */
  private void updateGuiForProject(IProject project){
    try {
      // hasNature throws CoreException, for example for a closed project; that is logged and the
      // layout is left unchanged.
      boolean isVlog = project.hasNature("ro.evvono.vlogdt.VlogNature");
      boolean isVhdl = project.hasNature("ro.evvono.vhdldt.VhdlNature");
      GridData vlogSignalTypeData = (GridData) fVlogSignalType.getLayoutData();
      GridData vhdlSignalTypeData = (GridData) fVhdlSignalType.getLayoutData();
      GridData vlogSignalWidthData = (GridData) fVlogSignalWidth.getLayoutData();
      GridData vhdlSignalWidthData = (GridData) fVhdlSignalWidth.getLayoutData();
      
      // exclude removes the widget from GridLayout's size computation, and setVisible below hides
      // it; both are needed, or the hidden field would still take space.
      vlogSignalTypeData.exclude = !isVlog;
      vhdlSignalTypeData.exclude = !isVhdl;
      vlogSignalWidthData.exclude = !isVlog;
      vhdlSignalWidthData.exclude = !isVhdl;
      if(isVhdl && isVlog){
        vlogSignalTypeData.horizontalSpan=2;
        vhdlSignalTypeData.horizontalSpan=2;
        vlogSignalWidthData.horizontalSpan=2;
        vhdlSignalWidthData.horizontalSpan=2;
      }else if(isVlog){
        vlogSignalTypeData.horizontalSpan=4;
        vhdlSignalTypeData.horizontalSpan=0;
        vlogSignalWidthData.horizontalSpan=4;
        vhdlSignalWidthData.horizontalSpan=0;
      }else if(isVhdl){
        vlogSignalTypeData.horizontalSpan=0;
        vhdlSignalTypeData.horizontalSpan=4;
        vlogSignalWidthData.horizontalSpan=0;
        vhdlSignalWidthData.horizontalSpan=4;
      }
      
      fVlogSignalType.setLayoutData(vlogSignalTypeData);
      fVhdlSignalType.setLayoutData(vhdlSignalTypeData);
      fVlogSignalWidth.setLayoutData(vlogSignalWidthData);
      fVhdlSignalWidth.setLayoutData(vhdlSignalWidthData);
      
      fVlogSignalType.setVisible(isVlog);
      fVhdlSignalType.setVisible(isVhdl);
      fVlogSignalWidth.setVisible(isVlog);
      fVhdlSignalWidth.setVisible(isVhdl);
      
      // Pack and layout make the new exclude flags and spans take effect immediately.
      fConnectToolbar.pack(true);
      fConnectToolbar.layout(true);
    } catch (CoreException e1) {
      DVTLogger.INSTANCE.logError(e1);
    }
  }

  /**
   * Reads every option field, trimmed and treating a missing widget as "", and pushes two sets
   * into fInfo. The port names and signal name come from the same shared fields for both sets;
   * only the type and width differ.
   */
  private void updateAndValidate(){
    String vlogTrimmedOutPortName = fVlogOutputPortName==null ? "" :  fVlogOutputPortName.getText().trim();

    String vlogTrimmedInPortName = fVlogInputPortName==null ? "" : fVlogInputPortName.getText().trim();

    String vlogTrimmedParentSignal = fVlogParentSignal==null ? "" :  fVlogParentSignal.getText().trim();

    String vlogTrimmedSignalType = fVlogSignalType==null ? "" :  fVlogSignalType.getText().trim();

    String vlogTrimmedSignalWidth = fVlogSignalWidth==null ? "" :  fVlogSignalWidth.getText().trim();
    
    String vhdlTrimmedOutPortName = fVlogOutputPortName==null ? "" :  fVlogOutputPortName.getText().trim();

    String vhdlTrimmedInPortName = fVlogInputPortName==null ? "" : fVlogInputPortName.getText().trim();

    String vhdlTrimmedParentSignal = fVlogParentSignal==null ? "" :  fVlogParentSignal.getText().trim();

    String vhdlTrimmedSignalType = fVhdlSignalType==null ? "" :  fVhdlSignalType.getText().trim();

    String vhdlTrimmedSignalWidth = fVhdlSignalWidth==null ? "" :  fVhdlSignalWidth.getText().trim();

    getInfo().updateVlogConnectInput(vlogTrimmedOutPortName, vlogTrimmedInPortName, vlogTrimmedParentSignal, vlogTrimmedSignalType, vlogTrimmedSignalWidth);
    
    getInfo().updateVhdlConnectInput(vhdlTrimmedOutPortName, vhdlTrimmedInPortName, vhdlTrimmedParentSignal, vhdlTrimmedSignalType, vhdlTrimmedSignalWidth);
  }

  public DVTRefactorConnectWizardInput getInfo() {
    return fInfo;
  }

  /**
   * Returns the 26 lowercase letters, 26 uppercase letters, 10 digits and a backspace, 63
   * characters in all.
   */
  protected static char[]getAutoactivationChars(){
    String lowercaseLetters = "abcdefghijklmnopqrstuvwxyz";
    String uppercaseLetters = lowercaseLetters.toUpperCase();
    String numbers = "0123456789";
    String delete = new String(new char[] { '\b' });
    String allChars = new StringBuilder(lowercaseLetters).append(uppercaseLetters)
        .append(numbers).append(delete).toString();
    return allChars.toCharArray();
  }

  /**
   * Clears both path texts and restores the default option texts, then disables Apply and Compute.
   * Each setText fires the modify listener, which re-runs validation and can replace the message
   * set here.
   */
  public void resetView() {
    fDstTxt.setText("");
    fSrcTxt.setText("");
    state = VALIDATE_KIND.VLOG_OUTPUT;
    fMessageLabel.setText(state.toString());
    fImageLabel.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP));
    fVlogOutputPortName.setText("out_port");
    fVlogInputPortName.setText("in_port");
    fVlogParentSignal.setText("connect_root");
    fVlogSignalType.setText("wire");
    fVhdlSignalType.setText("std_logic");
    fVlogSignalWidth.setText("");
    fVhdlSignalWidth.setText("");
    fVlogSignalWidth.setMessage("e.g. 7:0");
    fVhdlSignalWidth.setMessage("e.g. 7 downto 0");
    applyChanges.setEnabled(false);
    compute.setEnabled(false);
  }

  @Override
  public void dispose() {
    // The preview diagram is tied to this view's session and is closed with it.
    if(editor != null){
      editor.close();
    }
    editor = null;
    super.dispose();
  }

  public DDiagramEditor getEditor() {
    return editor;
  }

  public void setEditor(DDiagramEditor editor) {
    this.editor = editor;
  }

  /**
   * Stores the input endpoint and shows it as dot-joined segments plus the port name. For example,
   * {"top","u1"} with port "clk" shows "top.u1.clk", and the bold range starts at 6 + 1 = 7 with
   * length 3. A null or empty path is stored but leaves the field unchanged.
   */
  public void setDstPath(String[] dstString,IRfPortElement port) {
    fDstPort = port;
    fDstPath = dstString;
    
    if(dstString == null || dstString.length==0){
      return;
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < dstString.length; i++) {
      if(i!=0){
        result.append(".");
      }
      result.append(dstString[i]);
    }
    fDstTxt.setText(new StringBuilder().append(result.toString()).append(port==null ? "": "." + port.getName()).toString());
    // Without a port there is nothing to bold, and the input name falls back to "in_port".
    if(port==null){
      fDstStyleRange=null;
      fVlogInputPortName.setText("in_port");
      return;
    }
    
    StyleRange styleRange = new StyleRange();
    styleRange.start = result.length() + 1;
    styleRange.length = port.getName().length();
    styleRange.fontStyle = SWT.BOLD;
    fDstStyleRange = styleRange;
    // Applied after setText, since setting the text replaces the content the range refers to.
    fDstTxt.setStyleRange(styleRange);
    fVlogInputPortName.setText(port.getName());
  }

  /**
   * Mirrors setDstPath for the output endpoint. For example, {"a"} with port "q" shows "a.q" with
   * the bold range at 1 + 1 = 2, length 1. Without a port, the output name falls back to
   * "out_port" and its field is enabled.
   */
  public void setSrcPath(String [] srcString,IRfPortElement port) {
    fSrcPort = port;
    fSrcPath = srcString;
    if(srcString == null || srcString.length==0){
      return;
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < srcString.length; i++) {
      if(i!=0){
        result.append(".");
      }
      result.append(srcString[i]);
    }
    fSrcTxt.setText(new StringBuilder().append(result.toString()).append(port==null ? "": "." + port.getName()).toString());
    if(port==null){
      fSrcStyleRange=null;
      fVlogOutputPortName.setText("out_port");
      fVlogOutputPortName.setEnabled(true);
      return;
    }

    StyleRange styleRange = new StyleRange();
    styleRange.start = result.length() + 1;
    styleRange.length = port.getName().length();
    styleRange.fontStyle = SWT.BOLD;
    fSrcStyleRange = styleRange;
    fSrcTxt.setStyleRange(styleRange);
    fVlogOutputPortName.setText(port.getName());
  }

  /**
   * Returns "" before the widgets exist, so swap and other callers never get null.
   */
  public String getDstTxt(){
    return fDstTxt==null ? "" : fDstTxt.getText(); 
  }

  public String getSrcTxt(){
    return fSrcTxt==null ? "" : fSrcTxt.getText(); 
  }

  /**
   * Returns SRC_PATH until the message widgets exist; after that, returns the first failed path
   * check, then the first failed option check, or null when everything required is filled in.
   */
  private VALIDATE_KIND validate() {
    if(fMessageLabel == null || fImageLabel == null){
      return VALIDATE_KIND.SRC_PATH;
    }

    VALIDATE_KIND validatePaths = validatePaths();
    if(validatePaths!=null){
      return validatePaths;
    }

    VALIDATE_KIND validateOptions = validateOptions();
    if(validateOptions!=null){
      return validateOptions;
    }

    return null;
  }

  /**
   * Checks the raw text for emptiness in field order; the Vhdl fields are not checked here.
   */
  private VALIDATE_KIND validateOptions() {
    if(fVlogOutputPortName==null || fVlogOutputPortName.getText().isEmpty()){
      return VALIDATE_KIND.VLOG_OUTPUT;
    }
    if(fVlogInputPortName==null || fVlogInputPortName.getText().isEmpty()){
      return VALIDATE_KIND.VLOG_INPUT;
    }
    if(fVlogParentSignal==null || fVlogParentSignal.getText().isEmpty()){
      return VALIDATE_KIND.VLOG_SIGNAL_NAME;
    }
    if(fVlogSignalType==null || fVlogSignalType.getText().isEmpty()){
      return VALIDATE_KIND.VLOG_SIGNAL_TYPE;
    }
    if(fVlogSignalWidth==null){
      return VALIDATE_KIND.VLOG_SIGNAL_WIDTH;
    }
    return null;
  }

  /**
   * Checks the shown texts, which setSrcPath and setDstPath fill only for a non-empty path.
   */
  private VALIDATE_KIND validatePaths() {
    if(fSrcTxt==null || fSrcTxt.getText().isEmpty()){
      return VALIDATE_KIND.SRC_PATH;
    }
    if(fDstTxt==null || fDstTxt.getText().isEmpty()){
      return VALIDATE_KIND.DST_PATH;
    }
    return null;
  }


  /**
   * Shows an error dialog, skipped in test mode; asyncExec on the workbench display lets callers
   * off the UI thread use it.
   */
  protected void popUnsupportedElement() {
    if (TestHelper.isTestMode()){
      return;
    }
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      String question = "Not all the refactoring connect arguments are specified.";
      MessageDialog dialog = new MessageDialog(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
          "Limited Operation",
          null, 
          question,
          MessageDialog.ERROR,
          new String[]{"OK"},
          0);
      dialog.open();
    });

  }
  /**
   * Null until a compute run completes; used by the preview and apply jobs.
   */
  public Set<RefactorInputWrapper> getResult(){
    return fResult;
  }

  public IProject getProject() {
    return fProject;
  }

  /**
   * Always reports true, whatever the state of the view part.
   */
  public boolean isViewVisible() {
    return true;
  }

  /**
   * Wraps every computed file change into a new TextFileChange on the same file, named like the
   * original and holding the edit tree returned by its getEdit, all under one composite named "all
   * changes".
   */
  public CompositeChange getChangeResult() {
    CompositeChange change = new CompositeChange("all changes");
    for (TextFileChange textFileChange : fChangeResult) {
      TextFileChange copyTextFileChange = new TextFileChange(textFileChange.getName(), textFileChange.getFile());
      TextEdit textEdit = textFileChange.getEdit();
      copyTextFileChange.setEdit(textEdit);
      change.add(copyTextFileChange);
    }
    
    return change;
  }
}
