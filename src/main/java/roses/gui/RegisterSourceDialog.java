package roses.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal SWT dialog asking for a source name, URL and keywords. open blocks until the dialog is
 * closed and returns the entry.
 */
public class RegisterSourceDialog extends Dialog {

	// Child widgets within this dialog.
	private Composite fieldsComposite;
	private Label lblSourceName;
	private Text txtSourceName;
	private Label lblURL;
	private Text txtURL;
	private Label lblKeywords;
	private Text txtKeywords;
	private Composite buttonsComposite;
	private Button btnOkay;
	private Button btnCancel;
	private RegisterSourceDialogData data;

	public RegisterSourceDialog(Shell parent, int style) {
		super(parent, style);
	}

	public RegisterSourceDialog(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Method to construct and open dialog, and return user input
	 */
	public RegisterSourceDialogData open() {
		// A new data object is made on every open. Closing through the title bar therefore returns
		// empty strings and a false response.
		data = new RegisterSourceDialogData();
		// Create the dialog
		Shell shell = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		// The title is the Dialog text, so setText must be called before open.
		shell.setText(getText());

		// Create layout for dialog
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.verticalSpacing = 10;
		shell.setLayout(gridLayout);

		// Create composites for dialog
		fieldsComposite(shell);
		// Creation order sets the vertical order in the one-column grid. The modify listener
		// refers to btnOkay, made here, but it only fires on later edits.
		buttonsComposite(shell);

		// Set layout of composites
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		fieldsComposite.setLayoutData(gridData);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		buttonsComposite.setLayoutData(gridData);

		shell.pack(); // Lay out the dialog
		shell.open(); // Open the dialog

		// Event loop until dialog is closed
		Display display = getParent().getDisplay();
		// This event loop is what makes open block until the shell is disposed. It has to run on
		// the display thread.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// Return user input
		return data;
	}

	// Create the first composite. It contains three labels and three text fields.
	private void fieldsComposite(Shell shell) 
	{
		// Create the composite and its layout
		fieldsComposite = new Composite(shell, SWT.NONE);
		GridLayout gridLayout= new GridLayout();
		// Two columns pair each label with its field.
		gridLayout.numColumns= 2;
		fieldsComposite.setLayout(gridLayout);

		// Create all the widgets
		lblSourceName= new Label(fieldsComposite, SWT.NONE);
		lblSourceName.setText("Source name*:");
		txtSourceName= new Text(fieldsComposite, SWT.BORDER);
		
		lblURL= new Label(fieldsComposite, SWT.NONE);
		lblURL.setText("URL*:");
		txtURL= new Text(fieldsComposite, SWT.BORDER);
		
		lblKeywords= new Label(fieldsComposite, SWT.NONE);
		lblKeywords.setText("Keywords:");
		// The keywords field wraps over several lines and has a vertical scroll bar.
		txtKeywords= new Text(fieldsComposite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		
		// Listener to control the state of the "Ok" button based on whether the data entered is valid
		ModifyListener modifyListener= new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (txtSourceName.getText().isEmpty() || txtURL.getText().isEmpty()) btnOkay.setEnabled(false);
				else btnOkay.setEnabled(true);
			}
		};
		txtSourceName.addModifyListener(modifyListener);
		txtURL.addModifyListener(modifyListener);

		// Set the widths of the widgets
		GridData gridData= new GridData();
		gridData.widthHint= 100;
		lblSourceName.setLayoutData(gridData);
		
		gridData= new GridData();
		gridData.widthHint= 300;
		txtSourceName.setLayoutData(gridData);
		
		gridData= new GridData();
		gridData.widthHint= 100;
		lblURL.setLayoutData(gridData);
		
		gridData= new GridData();
		gridData.widthHint= 500;
		txtURL.setLayoutData(gridData);
		
		gridData= new GridData();
		gridData.widthHint= 100;
		// The keywords label is aligned to the top of its taller field.
		gridData.verticalAlignment = SWT.BEGINNING;
		lblKeywords.setLayoutData(gridData);
		
		gridData= new GridData();
		gridData.widthHint= 400;
		gridData.heightHint= 100;
		txtKeywords.setLayoutData(gridData);
	}

	// Create the Okay and Cancel buttons and react to input.
	private void buttonsComposite(final Shell shell) {
		// Create the composite and its layout
		buttonsComposite = new Composite(shell, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		buttonsComposite.setLayout(gridLayout);

		// Create all the widgets
		btnOkay = new Button(buttonsComposite, SWT.PUSH);
		btnOkay.setText("Ok");
		// Starts disabled because both required fields start empty.
		btnOkay.setEnabled(false);
		btnCancel = new Button(buttonsComposite, SWT.PUSH);
		btnCancel.setText("Cancel");

		// Add listeners to respond to the user pressing buttons
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// Both buttons share this listener. The response is true only for Ok, but the
				// fields are copied either way.
				data.setButtonResponse(event.widget == btnOkay);
				data.setSourceName(txtSourceName.getText());
				data.setURL(txtURL.getText());
				data.setKeywords(txtKeywords.getText());
				// Closing disposes the shell, which ends the loop in open.
				shell.close();
			}
		};
		btnOkay.addListener(SWT.Selection, listener);
		btnCancel.addListener(SWT.Selection, listener);
		// Pressing Enter triggers Ok as the default button.
		shell.setDefaultButton(btnOkay);

		// Both buttons are 100 pixels wide; the Okay button takes the
		// extra horizontal space and is aligned to the right.
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.RIGHT;
		btnOkay.setLayoutData(gridData);
		gridData = new GridData();
		gridData.widthHint = 100;
		btnCancel.setLayoutData(gridData);
	}
}
