/*
 * Computes editor hyperlinks in a background job and waits briefly for them; if the job is still
 * running, it returns placeholder links built from default labels. Each placeholder later blocks
 * on the job and passes its work to the computed link whose text matches it. The class also wraps
 * IActionHyperlink actions as IDVTHyperlink objects. In a DVTEditor that the design path manager
 * accepts, these wrappers store an element path on the action and update the design path from it;
 * otherwise they fill breadcrumb data and call through to the action. Subclasses supply the
 * language-specific detection, word finder, default labels and the actions behind each link.
 */
package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class DVTHyperlinkDetector implements IHyperlinkDetector {

	/**
	 * Editor this detector works for. It may be null, in which case the job name has no title. The
	 * design-path wrappers and the open-instance link apply only when it is a DVTEditor.
	 */
	protected ITextEditor fTextEditor;
	/**
	 * How long detectHyperlinks waits for the background computation before it falls back to
	 * placeholder links.
	 */
	public static final int COMPUTING_HYPERLINKS_TIMEOUT_MS = 200;
	/**
	 * Matches a computed label made of exactly one word between "Open" and "Type". For example,
	 * "Open Class Type" matches but "Open Base Class Type" does not, because \w+ cannot span a
	 * space.
	 */
	private static final Pattern fOpenTypePattern = Pattern
			.compile("Open\\s\\w+\\sType");
	/**
	 * Same one-word rule as above, for labels of the form "Open <word> Declaration".
	 */
	private static final Pattern fOpenDeclarationPattern = Pattern
			.compile("Open\\s\\w+\\sDeclaration");

	/**
	 * An empty result becomes null, because a JFace hyperlink detector returns null to mean
	 * nothing was found. A null result is passed through unchanged.
	 */
	@Override
	public IHyperlink[] detectHyperlinks(final ITextViewer textViewer,
			final IRegion region, final boolean canShowMultipleHyperlinks) {
		final IDVTHyperlink[] result = detectHyperlinksWrapper(textViewer,
				region, canShowMultipleHyperlinks,
				COMPUTING_HYPERLINKS_TIMEOUT_MS);

		if (result != null && result.length == 0) {
			return null;
		}

		return result;
	}

	/**
	 * Returns the computed links if the job finishes within computeTimeout milliseconds, and
	 * placeholders otherwise. If anything throws, it returns an empty array.
	 */
	public IDVTHyperlink[] detectHyperlinksWrapper(
			final ITextViewer textViewer, final IRegion region,
			final boolean canShowMultipleHyperlinks, int computeTimeout) {
		try {
			// The job thread sets this flag and the calling thread reads it, so completion is
			// judged by the flag and not by join's return value.
			final AtomicBoolean doneComputingHyperlinks = new AtomicBoolean();
			final ArrayList<IDVTHyperlink> hyperlinks = new ArrayList<>();

			// The job name carries the editor title and the offset, which tells concurrent
			// detections apart.
			final Job computingHyperlinksJob = new Job(
					"Detecting hyperlinks in "
							+ (fTextEditor != null ? fTextEditor.getTitle() : "")
							+ " @ " + region.getOffset()) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The subclass's detection runs here on the job's worker thread, not on the
					// caller's thread.
					IDVTHyperlink[] computedHyperlinks = detectHyperlinksInternal(
							textViewer, region, canShowMultipleHyperlinks);

					if (computedHyperlinks != null) {
						hyperlinks.addAll(Arrays.asList(computedHyperlinks));
					}

					doneComputingHyperlinks.set(true);
					return Status.OK_STATUS;
				}
			};

			// A system job, so it does not show up in the progress UI; join then waits at most
			// computeTimeout milliseconds and returns earlier if the job ends first.
			computingHyperlinksJob.setSystem(true);
			computingHyperlinksJob.schedule();
			computingHyperlinksJob.join(computeTimeout, null);

			if (doneComputingHyperlinks.get() == true) {
				// Computing hyperlinks finished. Show results to user.
				return hyperlinks.toArray(new IDVTHyperlink[hyperlinks.size()]);
			} else {
				// Computing hyperlinks is not finished. Show default
				// hyperlinks while waiting for full results.
				List<String> defaultHyperlinks = getDefaultHyperlinks();

				// Each default label becomes one placeholder whose text and type label are that
				// label. An empty label list gives an empty array, which detectHyperlinks turns
				// into null.
				return defaultHyperlinks
						.stream()
						.map(hyperlink -> new IDVTHyperlink() {
							// Stays null until updateNonGuiPart assigns it. updateGuiPart and
							// postUpdateNonGuiPart dereference it, so they depend on
							// updateNonGuiPart having run first.
							private Optional<IDVTHyperlink> validHyperlink;

							@Override
							public boolean updateNonGuiPart() {
								try {
									// Waits with no time limit for the job, then keeps the first
									// non-null computed link that isEqual accepts. If the wait is
									// interrupted, the error is logged and false is returned.
									computingHyperlinksJob.join();
									validHyperlink = hyperlinks
											.stream()
											.filter(Objects::nonNull)
											.filter(computed -> isEqual(computed
													.getHyperlinkText()))
											.findFirst();
									// No matching link still returns true; in that case
									// updateGuiPart shows an error dialog naming the missing link.
									if (validHyperlink.isPresent() == false) {
										return true;
									}

									return validHyperlink.get()
											.updateNonGuiPart();
								} catch (InterruptedException e) {
									DVTLogger.INSTANCE.logError(e);
								}

								return false;
							}

							@Override
							public void updateGuiPart() {
								if (validHyperlink.isPresent()) {
									validHyperlink.get().updateGuiPart();
								} else {
									Utils.popMessage(
											MessageDialog.ERROR,
											"Operation not possible!",
											"'"
													+ getHyperlinkText()
													+ "' hyperlink not available for element under cursor.");
								}
							}

							@Override
							public void postUpdateNonGuiPart(
									IEditorPart editor) {
								if (validHyperlink.isPresent()) {
									validHyperlink.get().postUpdateNonGuiPart(
											editor);
								}
							}

							// Accepts a computed label if the placeholder text starts with it. For
							// example, the placeholder "Open Associated Type" against the computed
							// "Open Class Type" fails the prefix test but passes the second check,
							// so the result is true.
							public boolean isEqual(
									String validHyperlinkText) {
								String hyperlinkText = getHyperlinkText();
								if (getHyperlinkText().startsWith(
										validHyperlinkText)) {
									return true;
								}

								// Open associated type.
								if (hyperlinkText
										.contains("Open Associated Type")
										&& fOpenTypePattern.matcher(
												validHyperlinkText).matches()) {
									return true;
								}

								// Open design declaration.
								if (hyperlinkText
										.contains("Open Design Declaration")
										&& fOpenDeclarationPattern.matcher(
												validHyperlinkText).matches()) {
									return true;
								}

								return false;
							}

							@Override
							public String getTypeLabel() {
								return hyperlink;
							}

							@Override
							public String getHyperlinkText() {
								return hyperlink;
							}

							// The region is the word at the original offset. The cast requires the
							// viewer to be a DVTProjectionViewer.
							@Override
							public IRegion getHyperlinkRegion() {
								return getWordFinder()
										.getWordAtOffset(
												((DVTProjectionViewer) textViewer)
														.getDocument(),
												region.getOffset());
							}
						}).collect(Collectors.toList())
						.toArray(new IDVTHyperlink[defaultHyperlinks.size()]);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Reached only after an exception has been logged.
		return new IDVTHyperlink[0];
	}

	/**
	 * Wrapper used for editors eligible for the design path. The region and type label tolerate a
	 * null action, and updateNonGuiPart returns false for one.
	 */
	private IDVTHyperlink createELHyperlink(
			final IActionHyperlink hyperlinkAction, final String label) {
		return new IDVTHyperlink() {
			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction != null ? hyperlinkAction
						.getHyperlinkRegion() : null;
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction != null ? hyperlinkAction.getTypeLabel()
						: "";
			}

			@Override
			public String getHyperlinkText() {
				return label;
			}

			// Returns without action for a missing or frozen path or a non-DVTEditor. For
			// hierarchical access to an instance element, it drops the last path segment before
			// handing the path to the design path manager.
			private void updateDPM(ElementPath bcPath, IEditorPart activeEditor) {
				if (bcPath == null
						|| bcPath == DesignPathManager.FROZEN_MANAGER_EL_PATH)
					return;
				if (activeEditor instanceof DVTEditor == false)
					return;

				if (hyperlinkAction.isHierarchicalAccess()
						&& hyperlinkAction.getRfNamedElement() instanceof IRfInstanceElement) {
					bcPath = bcPath.removeLastSegment();
				}
				DesignPathManager.getInstance().updateFor(
						(IDVTBreadcrumbTextHost) activeEditor, bcPath);
			}

			@Override
			public void updateGuiPart() {
				hyperlinkAction.updateGuiPart();
			}

			// Uses the path stored on the action earlier, by createHyperlink or
			// createOpenInstanceHyperlink.
			@Override
			public void
					postUpdateNonGuiPart(final IEditorPart activeEditor) {
				// update the design path for the active editor.
				updateDPM(hyperlinkAction.getElementPath(), activeEditor);
			}

			// Only collects VH breadcrumb data when the editor has a VHBreadcrumbViewer. It does
			// not call the action's own updateNonGuiPart.
			@Override
			public boolean updateNonGuiPart() {
				if ((fTextEditor instanceof DVTEditor) == false)
					return false;

				// break if no hyperlinkAction
				if (hyperlinkAction == null) {
					return false;
				}

				// collect breadcrumb data.
				if (((DVTEditor) fTextEditor)
						.hasBreadcrumbViewer(VHBreadcrumbViewer.class)) {
					setDataForVHBreadcrumb((DVTEditor) fTextEditor, label,
							hyperlinkAction);
				}

				return true;
			}

		};
	}

	/**
	 * The action must be non-null, since getRfNamedElement is called on it first. A path is
	 * computed only for design elements or hierarchical access; other elements in an eligible
	 * editor get the EL wrapper with no new path.
	 */
	public IDVTHyperlink createHyperlink(final IActionHyperlink hyperlinkAction, final String label) {

		final IRfNamedElement rfNamedElement = hyperlinkAction
				.getRfNamedElement();
		if (fTextEditor instanceof DVTEditor
				&& DesignPathManager.getInstance().isEligible(
						(DVTEditor) fTextEditor)) {
			boolean isDesignElement = isDesignElement(rfNamedElement)
					|| hyperlinkAction.isHierarchicalAccess();
			if (isDesignElement) {
				ElementPath pathFor = DesignPathManager.getInstance()
						.getPathFor((DVTEditor) fTextEditor,
								hyperlinkAction.getHyperlinkRegion().getOffset(),
								rfNamedElement, hyperlinkAction.getScope(),
								false,false, true);
				hyperlinkAction.setElementPath(pathFor);
			}

			return createELHyperlink(hyperlinkAction, label);
		}

		// Fallback for editors that are not DVTEditor or not eligible: it sets breadcrumb data,
		// then returns the action's own result.
		return new IDVTHyperlink() {
			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return label;
			}

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public void updateGuiPart() {
				if (hyperlinkAction != null) {
					hyperlinkAction.updateGuiPart();
				}
			}

			@Override
			public boolean updateNonGuiPart() {
				setDataForBreadcrumb(hyperlinkAction, label);
				return hyperlinkAction.updateNonGuiPart();
			}

		};
	}

	/**
	 * True for a design element, a port or parameter, or anything that can be read or written.
	 */
	private boolean isDesignElement(final IRfNamedElement rfNamedElement) {
		if ((rfNamedElement instanceof IRfDesignElement)
				|| RfSearchUtils.isPortOrParameterElement(rfNamedElement)
				|| RfSearchUtils.canBeReadOrWritten(rfNamedElement)) {
				return true;
		}

		return false;
	}

	/**
	 * Adds the "open current instance" link only if every check below passes; any failed check
	 * leaves the list unchanged. The element must be an instantiable design element other than a
	 * VHDL component, and the path at the offset must resolve to an elaborated instance bound to
	 * that same element.
	 */
	protected void createOpenInstanceHyperlink(ITextEditor textEditor,
			IRegion region, IRfNamedElement namedElement,
			List<IDVTHyperlink> links) {
		if (region == null || namedElement == null || links == null) {
			return;
		}

		if (textEditor instanceof DVTEditor == false) {
			return;
		}

		if (namedElement instanceof IRfDesignElement == false) {
			return;
		}

		if (RfSearchUtils.isInstantiable(namedElement) == false) {
			return;
		}

		IRfNamedElement.ElementKind elementKind = ((IRfDesignElement) namedElement).getKind();
		if (IRfNamedElement.ElementKind.VHDL_COMPONENT.equals(elementKind)) {
			return;
		}

		DVTEditor editor = (DVTEditor) textEditor;

		// A null or frozen path means there is no usable instance context at this offset.
		ElementPath instancePath = DesignPathManager.getInstance().getPathFor(
				editor, region.getOffset(), false, false);
		if (instancePath == null
				|| instancePath == DesignPathManager.FROZEN_MANAGER_EL_PATH) {
			return;
		}

		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(
				editor.getProject());
		if (memory == null) {
			return;
		}

		ELInstance elInstance = memory.instanceFor(instancePath);
		if (elInstance == null) {
			return;
		}

		IRfInstanceElement instance = elInstance.getDescription();
		if (instance == null) {
			return;
		}

		boolean resolve = true;
		// Uses the resolved binding, and also requires ELUtils to accept it as valid.
		IRfNamedElement leafDesignElement = elInstance.getBinding(resolve);
		if (leafDesignElement == null
				|| ELUtils.hasValidBinding(elInstance) == false) {
			return;
		}

		// Ensures the link appears only when the element under the cursor is the design that the
		// current instance is bound to.
		if (leafDesignElement.checkEquals(namedElement) == false) {
			return;
		}

		IActionHyperlink createOpenAction = createOpenAction(instance,
				editor.getProject(), region);
		if (createOpenAction == null) {
			return;
		}
		// The action receives the instance path without its last segment, not the full instance
		// path.
		ElementPath elementPath = instancePath.removeLastSegment();

		createOpenAction.setElementPath(elementPath);
		links.add(createELHyperlink(createOpenAction,
				DVTHyperlinkMessages.openCurrentInstance));
	}

	protected boolean isDesignElementDefinition(DVTEditor editor,
			IRegion region, IRfNamedElement namedElement) {
		IRfSingleLangProject rfProject = namedElement.getRfProject();
		if (rfProject == null) {
			return false;
		}

		Object iFile = editor.getAdapter(IResource.class);
		if (iFile instanceof IFile == false) {
			return false;
		}

		IRfFileDef file = rfProject.getFile((IResource) iFile);
		if (file == null) {
			return false;
		}

		IRfDefElement declaration = namedElement.getDeclaration();
		if (declaration.getLanguageKind() != getSourceLanguageKind()) {
			return false;
		}

		// Compares file objects by identity, not by path.
		if (file != declaration.getDefFile()) {
			return false;
		}

		int startLine = declaration.getStartLine();
		int endLine = declaration.getEndLine();

		int offset = region.getOffset();
		int hyperlinkLine = DVTFileUtils.getInstance().getLineFromOffset(
				(IFile) iFile, offset);

		if (startLine <= hyperlinkLine && hyperlinkLine <= endLine) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null for elements that cannot be instantiated; the list-adding overload below checks
	 * first, so it never adds null.
	 */
	protected IDVTHyperlink createShowInstancesHyperlink(
			final IActionHyperlink hyperlinkAction,
			final IRfNamedElement element) {
		if (RfSearchUtils.isInstantiable(element) == false) {
			return null;
		}

		return new IDVTHyperlink() {
			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showInstances;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				openShowInstances(hyperlinkAction.getRfNamedElement());
			}
		};
	}

	/**
	 * Adds the link only for an instantiable element whose project has an EL manager.
	 */
	protected void createShowInstancesInDHHyperlink(
			final IActionHyperlink hyperlink, List<IDVTHyperlink> links,
			final IRfNamedElement namedElement) {
		if (namedElement == null) {
			return;
		}

		boolean canHaveInstances = RfSearchUtils.isInstantiable(namedElement);
		if (canHaveInstances == false) {
			return;
		}

		IRfSingleLangProject project = namedElement.getRfProject();
		if (project == null || project.getELManager() == null) {
			return;
		}

		links.add(createShowInstancesInDHHyperlink(hyperlink, namedElement));
	}

	private IDVTHyperlink createShowInstancesInDHHyperlink(
			final IActionHyperlink hyperlinkAction,
			final IRfNamedElement element) {
		return new IDVTHyperlink() {
			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				// The text includes the element's name, read each time it is requested.
				String message = DVTHyperlinkMessages.getMessage(
						DVTHyperlinkMessages.showInstancesInDH,
						element.getName());
				return message;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				openShowInstancesInDH(element);
			}
		};
	}

	/**
	 * updateNonGuiPart does nothing and returns true; all the work happens in
	 * openShowReadersUsages.
	 */
	protected IDVTHyperlink createReadersUsagesHyperlink(
			final IActionHyperlink hyperlinkAction) {
		return new IDVTHyperlink() {
			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showReadersUsages;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				openShowReadersUsages(hyperlinkAction);
			}
		};
	}

	/**
	 * Same structure as the readers link, but it opens writer usages.
	 */
	protected IDVTHyperlink createWritersUsagesHyperlink(
			final IActionHyperlink hyperlinkAction) {
		return new IDVTHyperlink() {
			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showWritersUsages;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				openShowWritersUsages(hyperlinkAction);
			}
		};
	}

	protected void createShowInstancesHyperlink(IActionHyperlink hyperlink,
			List<IDVTHyperlink> hyperlinks, IRfNamedElement namedElement) {
		if (RfSearchUtils.isInstantiable(namedElement) == false) {
			return;
		}

		hyperlinks.add(createShowInstancesHyperlink(hyperlink, namedElement));
	}

	/**
	 * Only elements that can be read or written get a readers link; the writers method below uses
	 * the same test.
	 */
	protected void createShowReadersHyperlink(IActionHyperlink hyperlink,
			List<IDVTHyperlink> links) {
		if (RfSearchUtils.canBeReadOrWritten(hyperlink.getRfNamedElement()) == false) {
			return;
		}

		links.add(createReadersUsagesHyperlink(hyperlink));
	}

	protected void createShowWritersHyperlink(IActionHyperlink hyperlink,
			List<IDVTHyperlink> links) {
		if (RfSearchUtils.canBeReadOrWritten(hyperlink.getRfNamedElement()) == false) {
			return;
		}

		links.add(createWritersUsagesHyperlink(hyperlink));
	}

	protected abstract void openShowInstances(IRfNamedElement namedElement);

	protected abstract void openShowInstancesInDH(IRfNamedElement namedElement);

	/**
	 * Called on the job's worker thread. Its result may be null, which counts as no links.
	 */
	public abstract IDVTHyperlink[] detectHyperlinksInternal(
			ITextViewer textViewer, IRegion region,
			boolean canShowMultipleHyperlinks);

	public abstract DVTWordFinder getWordFinder();

	/**
	 * Labels for placeholder links, which are shown when detection exceeds the timeout.
	 */
	public abstract List<String> getDefaultHyperlinks();

	protected abstract IActionHyperlink createOpenAction(IRfInstanceElement instance, IProject project, IRegion region);

	protected abstract void openShowReadersUsages(
			final IActionHyperlink hyperlinkAction);

	protected abstract void openShowWritersUsages(
			final IActionHyperlink hyperlinkAction);

	protected abstract void setDataForBreadcrumb(
			final IActionHyperlink hyperlinkAction, final String label);

	/**
	 * Does nothing by default. The EL wrapper calls it only when the editor has a VH breadcrumb
	 * viewer.
	 */
	protected void setDataForVHBreadcrumb(final DVTEditor activeEditor,
			final String label, final IActionHyperlink hyperlinkAction) {

	}

	/**
	 * Compared with the declaration's language in isDesignElementDefinition.
	 */
	protected abstract LanguageKind getSourceLanguageKind();

}
