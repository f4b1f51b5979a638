/*
 * Shows a resizable dialog where a slider picks a hue for one project and a preview shows the
 * result live. The constructor seeds the hue from the project's current background color.
 * createDialogArea builds the preview label and icon labels before its first updateColors call,
 * because updateColors recolors those widgets. Each slider move stores the new hue and calls
 * updateColors again. After open returns OK, the caller reads the chosen hue through getHue.
 */
package ro.evvono.dvt.ui.projectcolors;

import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Pick a new color for a project.
 */
public class ProjectColorDialog extends Dialog {

	private static final String MSG_TITLE = "Select Color for ''{0}''";
	private static final String MSG_MESSAGE = "Drag the slider to preview available colors:";

	private String fProjectName;
	/**
	 * Hue in degrees: first the hue of the stored background color, then the slider's integer
	 * selection.
	 */
	private float fHue;

	/**
	 * Read once at construction; "background" colors the preview label's background and "text" its
	 * foreground, while any other value leaves the label uncolored but still recolors the icons.
	 */
	private String fFgOrBgPreference;

	private Label fProjectPreveiewLabel;

	/**
	 * One preview icon per black-and-transparent module image; updateColors tints each one with
	 * the background color.
	 */
	private enum IconType {
		E(DVTImages.DESC_E_MODULE_BLACK_TRANSPARENT), //
		SLN(DVTImages.DESC_SLN_MODULE_BLACK_TRANSPARENT), //
		V(DVTImages.DESC_VLOG_MODULE_BLACK_TRANSPARENT), //
		BC(DVTImages.DESC_BC_MODULE_BLACK_TRANSPARENT);

		private ImageDescriptor imageDescriptor;

		IconType(ImageDescriptor imageDescriptor) {
			this.imageDescriptor = imageDescriptor;
		}
	}

	/**
	 * Filled in createDialogArea and read by updateColors; the EnumMap keeps declaration order, so
	 * the icons appear as E, SLN, V, BC.
	 */
	private Map<IconType, Label> fIconLabels = new EnumMap<>(IconType.class);

	/**
	 * Constructor
	 * 
	 * @param projectName
	 *            The name of the project this dialog is for
	 */
	public ProjectColorDialog(String projectName) {
		super(Utils.getActiveShell());

		// save for later population
		fProjectName = projectName;

		// find initial hue
		fHue = ProjectColorUtils.getBackgroundColor(fProjectName).getRGB().getHSB()[0];

		// find what will be used between fg and bg
		fFgOrBgPreference = DVTPlugin.getDefault().getPreferenceStore().getString("perProjectColorsFgBg");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(MessageFormat.format(MSG_TITLE, fProjectName));
	}

	/** Slider listener */
	SelectionAdapter fSliderListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {

			// Only a Slider selection carries a hue, so other event sources are ignored.
			if (!(e.widget instanceof Slider)) {
				return;
			}

			// save current hue
			fHue = ((Slider)e.widget).getSelection();
			// update UI
			updateColors();
		}
	};

	@Override
	protected Control createDialogArea(Composite parent) {

		// @formatter:off
		Composite superComposite = (Composite) super.createDialogArea(parent);
		
		Label messageLabel = new Label(superComposite, SWT.NONE);
		messageLabel.setText(MSG_MESSAGE);
		GridDataFactory.fillDefaults()
					   .align(SWT.FILL, SWT.TOP)
					   .grab(true, false)
					   .applyTo(messageLabel);
		
		Slider slider = new Slider(superComposite, SWT.NONE);
		GridDataFactory.fillDefaults()
					   .align(SWT.FILL, SWT.TOP)
					   .grab(true, false)
					   .applyTo(slider);
		// The selection is used directly as the hue, so the initial float hue is cast to int when
		// the dialog opens, e.g. 200.7 starts the slider at 200.
		slider.setMaximum(360);
		
		Group previewGroup = new Group(superComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults()
						 .numColumns(2)
						 .margins(10, 10)
						 .applyTo(previewGroup);
		GridDataFactory.fillDefaults()
					   .align(SWT.FILL, SWT.TOP)
					   .grab(true, false)
					   .applyTo(previewGroup);
		previewGroup.setText("Preview");
		
			// The group has two columns, so each caption label is followed by its preview on the
			// same row.
			Label projectLabel = new Label(previewGroup, SWT.NONE);
			projectLabel.setText("Project " + fFgOrBgPreference + ":");
			
			fProjectPreveiewLabel = new Label(previewGroup, SWT.NONE);
			fProjectPreveiewLabel.setText(" " + fProjectName + " ");
		
			Label iconsLabel = new Label(previewGroup, SWT.NONE);
			iconsLabel.setText("Editor icons:");
		
			Composite iconsComposite = new Composite(previewGroup, SWT.NONE);
			RowLayoutFactory.fillDefaults().margins(0, 0).applyTo(iconsComposite);
			for (IconType iconType : IconType.values()) {
				Label iconLabel = new Label(iconsComposite, SWT.NONE);
				iconLabel.setImage(DVTImages.imageCache.getImage(iconType.imageDescriptor));
				fIconLabels.put(iconType, iconLabel);
			}
		// @formatter:on

		slider.setSelection((int) fHue);

		// set colors as they currently are
		updateColors();

		// listen for change
		slider.addSelectionListener(fSliderListener);

		return superComposite;
	}

	/**
	 * computeFgBgColors returns the text color at index 0 and the background color at index 1;
	 * icons always use index 1 whatever the preference, and a null image from transformImage
	 * clears the label's icon.
	 */
	private void updateColors() {

		// find new colors
		final Color[] fgBg = ProjectColorUtils.computeFgBgColors(fHue, fProjectName);

		// show project name
		if (fFgOrBgPreference.equals("background")) {
			DVTColorUtil.INSTANCE.setBackground(fProjectPreveiewLabel, fgBg[1]);
		} else if (fFgOrBgPreference.equals("text")) {
			DVTColorUtil.INSTANCE.setForeground(fProjectPreveiewLabel, fgBg[0]);
		}

		// show and color icons
		for (Map.Entry<IconType, Label> entry : fIconLabels.entrySet()) {
			IconType iconType = entry.getKey();
			Image newImage = ProjectColorUtils.transformImage(iconType.imageDescriptor, fgBg[1]);
			entry.getValue().setImage(newImage);
		}
	}

	/**
	 * Get the hue selected by the user.
	 * 
	 * @return The hue
	 */
	public float getHue() {
		// Holds the slider's last hue, or the initial hue if the slider was never moved; callers
		// use it only when open returned OK.
		return fHue;
	}
}
