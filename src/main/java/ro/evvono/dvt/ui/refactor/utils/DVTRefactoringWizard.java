/*
 * Wraps a refactoring in a wizard that links itself to a DVTRefactoringProcessor and adds a hint
 * to the "no change" message on the starting page. Its finish step first walks the refactoring's
 * change tree with ChangeVisitor to gather the files that enabled changes will modify. It then
 * runs the workspace edit validation on them through DVTFileUtils inside the wizard container's
 * progress runnable. Only after that does it hand over to the base finish. A flag records that
 * finish was reached.
 */
package ro.evvono.dvt.ui.refactor.utils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceChange;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.PageBook;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Place-holder for any logic that should be applied to all common refactoring wizard dialogs.
 */
public abstract class DVTRefactoringWizard extends RefactoringWizard {
  /**
   * Set to true at the start of performFinish(boolean), before validation runs, and never reset
   * here; isPerformFinishCalled reports it.
   */
  private boolean performFinishCalled;

  /**
   * Constructor
   * 
   * @param refactoring
   *          refactoring
   * @param flags
   *          wizard flags
   */
  public DVTRefactoringWizard( Refactoring refactoring, int flags ) {
    super( refactoring, flags );

    // Only a processor-based refactoring whose processor is a DVTRefactoringProcessor gets the
    // back-reference to this wizard; any other refactoring is left untouched.
    if ( refactoring instanceof ProcessorBasedRefactoring ) {
      RefactoringProcessor processor = ( ( ProcessorBasedRefactoring ) refactoring ).getProcessor();
      if ( processor instanceof DVTRefactoringProcessor ) {
        ( ( DVTRefactoringProcessor ) processor ).setWizard( this );
      }
    }
  }

  @Override
  public IWizardPage getStartingPage() {
    IWizardPage page = super.getStartingPage();

    // Walks the page's PageBook for a child composite that holds exactly one Label; if its text
    // starts with the fixed sentence, the rebuild note is appended. If the control is not created
    // yet, the page is returned unchanged.
    if ( page instanceof RefactoringWizardPage ) {
      Control control = ( ( RefactoringWizardPage ) page ).getControl();
      if ( control != null ) {
        if ( control instanceof PageBook ) {
          for ( Control child : ( ( PageBook ) control ).getChildren() ) {
            if ( child != null && child instanceof Composite ) {
              if ( ( ( Composite ) child ).getChildren() != null && ( ( Composite ) child ).getChildren().length == 1 ) {
                if ( ( ( Composite ) child ).getChildren()[ 0 ] instanceof Label ) {
                  Label label = ( Label ) ( ( Composite ) child ).getChildren()[ 0 ];
                  String originalString = label.getText();
                  if ( originalString.startsWith( "The refactoring does not change any source code" ) ) {
                    label.setText( originalString +
                        "\n\n" +
                        "NOTE: This might be due to incorrectly specified refactoring items," +
                        "\n"
                        +
                        " or due to an out-of-date database (rebuild to update)." );
                  }
                }
              }
            }
          }
        }
      }

    }
    return page;
  }

  /**
   * Validate edit for selected files.
   * 
   * @param monitor
   *          progress monitor
   * @param filesAboutToChange
   *          files about to change
   */
  public void validateEdit( IProgressMonitor monitor, final IFile[] filesAboutToChange ) {
    // The workspace validateEdit call is passed as a Callable so DVTFileUtils can run it as part
    // of fixing the files' permissions, with the progress monitor forwarded.
    DVTFileUtils.getInstance().fixFileModificationValidatorPermissions( filesAboutToChange, new Callable<IStatus>() {
      public IStatus call() {
        return ResourcesPlugin.getWorkspace().validateEdit( filesAboutToChange, getShell() );
      }
    }, false, monitor );
  }

  /**
   * Perform finish, but also validate edit of files that are being changed.
   * 
   * @param includeRenameChanges
   *          include rename changes here
   * 
   * @return true, if the refactoring has finished successfully.
   */
  public boolean performFinish( final boolean includeRenameChanges ) {
    performFinishCalled = true;

    try {
      // Runs the collection and validation forked and cancelable, with the container's progress
      // monitor passed to the runnable.
      getContainer().run( true, true, new IRunnableWithProgress() {
        @Override
        public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException {
          // A set, so a file touched by several changes is validated once.
          final Set<IFile> filesAboutToChange = new HashSet<IFile>();

          // accept visitor
          ChangeVisitor.accept( getChange(), new ChangeVisitor() {
            @Override
            public boolean visit( Change c ) {
              // Null entries, disabled changes and changes whose element is not an IFile add
              // nothing; returning true keeps the descent into composite children going in every
              // case.
              if ( c != null && c.getModifiedElement() instanceof IFile && c.isEnabled() ) {
                // With includeRenameChanges false, a RenameResourceChange is skipped but its
                // children are still visited.
                if ( c instanceof RenameResourceChange && !includeRenameChanges ) {
                  return true;
                } else {
                  filesAboutToChange.add( ( IFile ) c.getModifiedElement() );
                }
              }

              return true;
            }
          } );

          // now validate
          IFile[] filesAboutToChangeArray = filesAboutToChange.toArray( new IFile[ filesAboutToChange.size() ] );

          validateEdit( monitor, filesAboutToChangeArray );
        }
      } );
    } catch ( InvocationTargetException e ) {
      // Failures and interruptions are only logged; the base finish below still runs.
      DVTLogger.INSTANCE.logError( e );
    } catch ( InterruptedException e ) {
      DVTLogger.INSTANCE.logError( e );
    }

    return super.performFinish();
  }

  @Override
  public boolean performFinish() {
    // The default finish validates rename targets too.
    return performFinish( true );
  }

  /**
   * @return true, if performFinish() was already called.
   */
  public boolean isPerformFinishCalled() {
    return performFinishCalled;
  }

}
