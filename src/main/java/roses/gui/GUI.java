/*
 * Builds and runs an SWT desktop window for registering feed sources, importing query scripts and
 * submitting single queries, and for browsing the resulting sources and publications. run creates
 * the Display and shell, adds a menu, a toolbar and a horizontal sash, and then loops dispatching
 * events until the shell is disposed. The sash holds a tree of catalog sources and publications
 * beside a tab folder, with a query input box under the folder. User actions call the Manager or
 * the Catalog, with catalog reads and writes bracketed by connect and close, and their outcomes
 * are appended as colored text to the Terminal tab. Widgets, icons and the maps of open detail
 * tabs live in static fields set while run builds the window, so the action methods depend on run
 * having built it first on the same thread.
 */
package roses.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import roses.catalog.Catalog;
import roses.common.Properties;
import roses.evaluation.CurrentQueryPlan;
import roses.manager.Manager;
import roses.manager.analyser.Publication;
import roses.manager.analyser.exceptions.AnalyseException;
import roses.manager.scriptParser.ParseException;

/**
 * Implements Runnable so run can be executed on whichever thread is to own the SWT Display; the
 * widgets it creates must then be used from that thread.
 */
public class GUI implements Runnable {

    /**
     * Lazily created instance returned by getInstance.
     */
    private static GUI gui;
    private final Manager manager;
    private final Catalog catalog;
    private final String directory;
    private final String url;
    private final String dotGeneratorDirectory;
    private static Display display;
    private static TreeItem sourcesItem;
    private static TreeItem publicationsItem;
    /**
     * Top-level tab folder: the four fixed tabs come first, with the Terminal at index 0, and
     * source and publication detail tabs are appended after them.
     */
    private static CTabFolder cTabFolder;
    /**
     * Read-only Terminal text that importScript and send append their colored transcripts to.
     */
    private static StyledText output;
    private static Image rssIcon;
    private static Image rosesIcon;
    /**
     * Maps a source id to its open detail tab, so a second double-click selects the existing tab
     * instead of building another; the close listener in tabFolder removes entries.
     */
    private static Map<Integer, CTabItem> openSources;
    /**
     * Same cache for publication ids, kept apart so a source and a publication with equal ids
     * never share a tab.
     */
    private static Map<Integer, CTabItem> openPublications;
    /**
     * Browser showing the physical graph image; it stays null when no native browser could be
     * created, which refreshGraph checks.
     */
    private static Browser graphBrowser;
    /**
     * Read once when the class loads; when true, importScript also renders query plan and physical
     * graph images.
     */
    private static final boolean DOTTIFY = Properties.getInstance().getDottify();
    private static final int OPTIMIZER_ALGORITHM = Properties.getInstance().getOptimizerAlgorithm();
    private final CurrentQueryPlan currentQueryPlan;

    private GUI() throws InstantiationException, ClassNotFoundException, IllegalAccessException {

        this.manager = Manager.getInstance();
        this.catalog = Catalog.getInstance();
        // A trailing slash is appended to each configured directory and URL, so later code can
        // concatenate a name straight onto them, e.g. the directory followed by "publications/"
        // and a publication name.
        this.directory = Properties.getInstance().getOutputterDirectory() + "/";
        this.url = Properties.getInstance().getOutputterUrl() + "/";
        this.dotGeneratorDirectory = Properties.getInstance().getDotGeneratorDirectory() + "/";
        this.currentQueryPlan = CurrentQueryPlan.getInstance();

        // The open-tab maps are static but reset here; the constructor is private and getInstance
        // calls it only while no instance exists.
        GUI.openSources = new HashMap<Integer, CTabItem>();
        GUI.openPublications = new HashMap<Integer, CTabItem>();
        GUI.graphBrowser = null;
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards; it declares
     * the constructor's checked exceptions.
     */
    public static GUI getInstance() throws InstantiationException, ClassNotFoundException, IllegalAccessException {
        if (GUI.gui == null) {
            GUI.gui = new GUI();
        }
        return GUI.gui;
    }

    /**
     * Builds the whole window, then blocks in the SWT event loop; it returns only after the shell
     * is disposed, e.g. through File > Exit or the window's close box, and disposes the Display on
     * the way out.
     */
    public void run() {

        // The Display is created here rather than in the constructor, so it belongs to the thread
        // that runs run, and every widget stored in a static field below is bound to that thread.
        GUI.display = new Display();

        Shell shell = new Shell(GUI.display);
        shell.setText("ROSES Prototype");
        shell.setLocation(200, 200);
        shell.setSize(800, 600);
        shell.setMaximized(true);

        GridLayout gridLayout = new GridLayout();
        // A default GridLayout has one column, so the toolbar and the sash form stack top to
        // bottom in creation order.
        shell.setLayout(gridLayout);

        // The icons must exist before the tree and tabs are built, because leftComposite and the
        // tab creators put them on their items.
        this.loadIcons();

        this.menu(shell);
        this.toolBar(shell);
        // If reading the catalog for the tree fails, the stack trace is printed and the shell
        // still opens.
        try {
            this.sashForm(shell);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        shell.open();

        // Dispatches pending events and sleeps when none are queued, until the shell has been
        // closed.
        while (!shell.isDisposed()) {
            if (!GUI.display.readAndDispatch()) {
                GUI.display.sleep();
            }
        }

        GUI.display.dispose();
    }

    /**
     * Both images are loaded from paths relative to the working directory and are reused for every
     * tree and tab item.
     */
    private void loadIcons() {

        GUI.rssIcon = new Image(GUI.display, "img/rss_logo_16.jpg");
        GUI.rosesIcon = new Image(GUI.display, "img/rss_logo_rosa_16.png");
    }

    /**
     * Builds a File menu with Import and Exit, and a Help menu whose About entry only prints to
     * standard output.
     */
    private void menu(final Shell shell) {

        Menu menu = new Menu(shell, SWT.BAR);
        shell.setMenuBar(menu);

        MenuItem fileItem = new MenuItem(menu, SWT.CASCADE);
        fileItem.setText("File");

        Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
        fileItem.setMenu(fileMenu);

        MenuItem importItem = new MenuItem(fileMenu, SWT.PUSH);
        importItem.setText("Import...");

        importItem.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event e) {

                System.out.println("Import!");
                try {
                    // Any exception from the import is printed here, so it does not propagate out
                    // of the SWT listener.
                    GUI.this.importScript(shell);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
        exitItem.setText("Exit");

        exitItem.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event e) {

                // Closing the shell disposes it, which ends the loop in run and lets run dispose
                // the Display.
                shell.close();
                System.out.println("Exit!");
            }

        });

        MenuItem helpItem = new MenuItem(menu, SWT.CASCADE);
        helpItem.setText("Help");

        Menu helpMenu = new Menu(shell, SWT.DROP_DOWN);
        helpItem.setMenu(helpMenu);

        MenuItem aboutItem = new MenuItem(helpMenu, SWT.PUSH);
        aboutItem.setText("About ROSES System");

        aboutItem.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event e) {
                System.out.println("About!");
            }

        });
    }

    /**
     * Asks for a script file and echoes the request to the Terminal. It then parses the file into
     * queries, analyses each one, generates all publications in one call and refreshes the tree
     * and graph. Every outcome, success or error, ends in one magenta reply block.
     */
    private void importScript(final Shell shell) {

        final String[] filterExtensions = {"*.roses", "*.*"};

        FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
        fileDialog.setText("Import Script Dialog");
        fileDialog.setFilterExtensions(filterExtensions);

        // open returns null when the dialog is cancelled, and then nothing is printed.
        String selectedFile = fileDialog.open();
        if (selectedFile != null) {

            // Index 0 is the Terminal tab, because terminal() creates the first item in tabFolder.
            cTabFolder.setSelection(0);

            // Each StyleRange is placed at the current end of the text just before the matching
            // append, so start points at the first appended character; length 7 covers the two
            // newlines plus the five letters of "Robin".
            StyleRange styleRange = new StyleRange();
            styleRange.start = GUI.output.getCharCount();
            styleRange.length = 7;
            styleRange.fontStyle = SWT.ITALIC;
            styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_BLUE);

            GUI.output.append("\n\nRobin");
            GUI.output.setStyleRange(styleRange);

            styleRange = new StyleRange();
            styleRange.start = GUI.output.getCharCount();
            // 16 is the length of ": Import script ", so the blue range covers that prefix and the
            // whole path; for a 10-character path it is 26 characters.
            styleRange.length = 16 + selectedFile.length();
            styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_BLUE);

            GUI.output.append(": Import script " + selectedFile);
            GUI.output.setStyleRange(styleRange);

            styleRange = new StyleRange();
            styleRange.start = GUI.output.getCharCount();
            // "\n\nROSES" is also 7 characters, styled italic magenta as the label of the reply.
            styleRange.length = 7;
            styleRange.fontStyle = SWT.ITALIC;
            styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_MAGENTA);

            GUI.output.append("\n\nROSES");
            GUI.output.setStyleRange(styleRange);

            // The reply is built up here and written once at the end, so progress made before an
            // exception is still shown. With two queries where the second fails analysis, the
            // Terminal shows ":\n\nq1\n\nBravo!!\n\nq2\n\nSemantic Error!\n" plus the message, and
            // no publication is generated.
            String result = ":";
            Publication publication;

            List<String> queries;
            List<Publication> publications;

            try {

                queries = this.manager.importScript(selectedFile);
                publications = new ArrayList<Publication>();
                // One catalog connection spans the whole analysis loop and is closed after the
                // last query.
                this.catalog.connect();

                for (String query : queries) {
                    result += "\n\n" + query;
                    // "Bravo!!" is appended only after this query's analysis has returned.
                    publication = this.manager.analyseQuery(query, true);
                    result += "\n\nBravo!!";
                    publications.add(publication);
                }

                this.catalog.close();

                // Generation runs once for the whole batch, and only when every query in the
                // script was analysed without an exception.
                this.manager.generate(publications, false);

                // Image generation depends on the DOTTIFY property; with it off, the Query plan
                // and Physical Graph tabs load whatever image files already exist.
                if (GUI.DOTTIFY) {
                    this.manager.generateQueryPlanImages(publications);
                    this.manager.generatePhysicalGraphImage();
                }

                // The tree and graph are refreshed only after generation, so the new publications
                // and the updated graph appear together.
                this.refreshTree();
                this.refreshGraph();

                // Reached only when parsing, analysis, generation and both refreshes all
                // succeeded.
                result += "\n\nOptimisé !!!";

            } catch (FileNotFoundException fnfe) {
                result += "\n\n" + fnfe.getMessage();
            } catch (ParseException pe) {
                result += "\n\n" + pe.getMessage();
            } catch (roses.manager.parser.ParseException pe) {
                result += "\n\nSyntax Error!\n" + pe.getMessage().trim();
            } catch (AnalyseException ae) {
                result += "\n\nSemantic Error!\n" + ae.getMessage();
            } catch (SQLException se) {
                result += "\n\nSQL Error!\n" + se.getMessage();
            } catch (IOException ioe) {
                result += "\n\n" + ioe.getMessage();
            } catch (Exception e) {
                result += "\n\n" + e.getMessage();
            }

            styleRange = new StyleRange();
            styleRange.start = GUI.output.getCharCount();
            // The range covers the whole accumulated reply, including its leading colon.
            styleRange.length = result.length();
            styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_MAGENTA);

            GUI.output.append(result);
            GUI.output.setStyleRange(styleRange);
            // Moving the caret to the end scrolls the Terminal to the newest text.
            GUI.output.setSelection(GUI.output.getCharCount());
        }
    }

    /**
     * Adds a toolbar with one Register Source button that opens the registration dialog; the
     * toolbar image is created here and not stored in a field.
     */
    private void toolBar(final Shell shell) {

        ToolBar toolBar = new ToolBar(shell, SWT.SHADOW_OUT | SWT.HORIZONTAL | SWT.RIGHT);

        Image image = new Image(GUI.display, "img/rss_logo_32.jpg");

        ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
        toolItem.setImage(image);
        toolItem.setText("Register Source");

        toolItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                registerSource(shell);
            }
        });

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        toolBar.setLayoutData(gridData);
    }

    /**
     * Opens the registration dialog and, on a positive response, inserts the source into the
     * catalog, rebuilds the tree and reports the outcome in a message box.
     */
    private void registerSource(Shell shell) {

        RegisterSourceDialog registerSourceDialog = new RegisterSourceDialog(shell);
        registerSourceDialog.setText("Register Source Dialog");

        RegisterSourceDialogData registerSourceDialogData = registerSourceDialog.open();
        // Only a true isButtonResponse leads to the insert; otherwise the method returns without
        // touching the catalog.
        if (registerSourceDialogData.isButtonResponse()) {
            try {
                catalog.connect();
                // "demo" is the same owner string used to list sources in leftComposite and
                // refreshTree, so the new source appears in the refreshed tree.
                catalog.insertUserSource(registerSourceDialogData.getSourceName(), registerSourceDialogData.getURL(), registerSourceDialogData.getKeywords(), "demo");

                // The tree is rebuilt inside the try, so an SQLException from the refresh shows
                // the same error box as a failed insert, and the success box appears only after
                // both have succeeded.
                refreshTree();

                MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                messageBox.setMessage("Bravo!!");
                messageBox.setText("Register Source Message");
                messageBox.open();
            } catch (SQLException e) {

                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setMessage("SQL Error!\n" + e.getMessage());
                messageBox.setText("Register Source Message");
                messageBox.open();
            } finally {
                try {
                    catalog.close();
                } catch (SQLException e) {

                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setMessage("SQL Error!\n" + e.getMessage());
                    messageBox.setText("Register Source Message");
                    messageBox.open();
                }
            }
        }
    }

    /**
     * Splits the area below the toolbar into the tree on the left and the tab folder with the
     * input box on the right.
     */
    private void sashForm(final Shell shell) throws SQLException {

        SashForm sashForm = new SashForm(shell, SWT.HORIZONTAL);
        sashForm.setLayout(new FillLayout());

        // leftComposite runs first so the tree becomes the first, left-hand child of the sash.
        this.leftComposite(sashForm, shell);
        this.mainComposite(sashForm, shell);

        // Weights apply to the children in creation order, so the tree gets 25 percent of the
        // width and the right side 75.
        sashForm.setWeights(new int[]{25, 75});

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;

        sashForm.setLayoutData(gridData);
    }

    /**
     * Builds a tree with two fixed roots, fills them from the catalog and opens a detail tab when
     * an item is double-clicked.
     */
    private void leftComposite(SashForm sashForm, final Shell shell) throws SQLException {

        Composite composite = new Composite(sashForm, SWT.NONE);
        composite.setLayout(new FillLayout());

        final Tree tree = new Tree(composite, SWT.BORDER | SWT.SINGLE);

        // The roots are kept in static fields so refreshTree can replace their children later, and
        // they carry no data, which the double-click handler uses to tell them apart from entries.
        GUI.sourcesItem = new TreeItem(tree, SWT.NONE);
        GUI.sourcesItem.setImage(GUI.rssIcon);
        GUI.sourcesItem.setText("Sources");

        GUI.publicationsItem = new TreeItem(tree, SWT.NONE);
        GUI.publicationsItem.setImage(GUI.rosesIcon);
        GUI.publicationsItem.setText("Publications");

        TreeItem treeItem;

        this.catalog.connect();

        // Only sources owned by "demo" are listed, the same owner registerSource inserts with.
        List<GUISource> guiSources = this.catalog.getAllGUISources("demo");
        List<GUIPublication> guiPublications = this.catalog.getAllGUIPublications();

        this.catalog.close();

        for (GUISource guiSource : guiSources) {

            treeItem = new TreeItem(GUI.sourcesItem, SWT.NONE);
            treeItem.setImage(GUI.rssIcon);
            treeItem.setText(guiSource.getName());
            // The catalog object is stored on the item so a double-click can read its id.
            treeItem.setData(guiSource);
        }

        for (GUIPublication guiPublication : guiPublications) {

            treeItem = new TreeItem(GUI.publicationsItem, SWT.NONE);
            treeItem.setImage(GUI.rosesIcon);
            treeItem.setText(guiPublication.getName());
            treeItem.setData(guiPublication);
        }

        // A double-click resolves the item under the pointer; a click on empty space gives null
        // and is ignored.
        tree.addMouseListener(new MouseAdapter() {

            public void mouseDoubleClick(MouseEvent e) {

                Point point = new Point(e.x, e.y);
                TreeItem treeItem = tree.getItem(point);

                if (treeItem != null) {
                    // Only the two roots carry no data, so this branch toggles a root's expansion.
                    if (treeItem.getData() == null) {
                        if (treeItem.getExpanded()) {
                            treeItem.setExpanded(false);
                        } else {
                            treeItem.setExpanded(true);
                        }
                    } else {
                        Object data = treeItem.getData();
                        if (data instanceof GUISource) {
                            try {
                                GUI.this.openSource(((GUISource) data).getId(), shell);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            try {
                                GUI.this.openPublication(((GUIPublication) data).getId(), shell);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }

        });

        // Both roots start expanded, so every source and publication is visible at startup.
        GUI.sourcesItem.setExpanded(true);
        GUI.publicationsItem.setExpanded(true);
    }

    /**
     * Rebuilds the children of both roots from the catalog. Both lists are read before anything is
     * removed, so an exception while reading leaves the old children in place. Open detail tabs
     * are not touched and keep the data they were built with.
     */
    private void refreshTree() throws SQLException {

        TreeItem treeItem;

        this.catalog.connect();

        List<GUISource> guiSources = this.catalog.getAllGUISources("demo");
        List<GUIPublication> guiPublications = this.catalog.getAllGUIPublications();

        this.catalog.close();

        GUI.sourcesItem.removeAll();
        GUI.publicationsItem.removeAll();

        for (GUISource guiSource : guiSources) {

            treeItem = new TreeItem(GUI.sourcesItem, SWT.NONE);
            treeItem.setImage(GUI.rssIcon);
            treeItem.setText(guiSource.getName());
            treeItem.setData(guiSource);
        }

        for (GUIPublication guiPublication : guiPublications) {

            treeItem = new TreeItem(GUI.publicationsItem, SWT.NONE);
            treeItem.setImage(GUI.rosesIcon);
            treeItem.setText(guiPublication.getName());
            treeItem.setData(guiPublication);
        }
    }

    /**
     * Opens or reselects the detail tab for a source id. If building the tab throws, no map entry
     * is made and the next double-click tries again.
     */
    private void openSource(int id, Shell shell) throws SQLException {

        CTabItem cTabItem = GUI.openSources.get(id);
        if (cTabItem == null) {
            cTabItem = this.createSourceTab(id, shell);
            GUI.openSources.put(id, cTabItem);
        }

        GUI.cTabFolder.setSelection(cTabItem);
    }

    /**
     * Builds a closable top-level tab with a nested folder for the source, which is read fresh
     * from the catalog rather than taken from the tree item.
     */
    private CTabItem createSourceTab(int id, Shell shell) throws SQLException {

        Composite composite = new Composite(cTabFolder, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        composite.setLayout(gridLayout);

        CTabFolder sourceCTabFolder = new CTabFolder(composite, SWT.NONE);
        sourceCTabFolder.setSimple(false);

        this.catalog.connect();

        GUISource guiSource = catalog.getGUISource(id, "demo");

        this.catalog.close();

        this.createSourceBrowseContentTab(sourceCTabFolder, guiSource, shell);
        this.createSourcePropertiesTab(sourceCTabFolder, guiSource);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;

        sourceCTabFolder.setLayoutData(gridData);
        // Index 0 is Browse content, the first sub-tab created above.
        sourceCTabFolder.setSelection(0);

        // SWT.CLOSE gives the tab a close button; closing it fires the listener registered in
        // tabFolder, which drops the id from openSources.
        CTabItem cTabItem = new CTabItem(GUI.cTabFolder, SWT.CLOSE);
        cTabItem.setImage(GUI.rssIcon);
        cTabItem.setText(guiSource.getName());
        cTabItem.setControl(composite);

        return cTabItem;
    }

    /**
     * Shows the source URL in a read-only field with a Refresh button, and loads that URL in an
     * embedded browser below them.
     */
    private void createSourceBrowseContentTab(CTabFolder sourceCTabFolder, GUISource guiSource, final Shell shell) {

        Composite composite = new Composite(sourceCTabFolder, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = 2;
        composite.setLayout(gridLayout);

        Text txtLocation = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        txtLocation.setText(guiSource.getURL());

        Button btnRefresh = new Button(composite, SWT.PUSH);
        btnRefresh.setText("Refresh");

        Browser browser = null;

        // The Browser constructor throws SWTError when no native browser can be created; the tab
        // is still built, but Refresh is disabled and no browser layout is set.
        try {
            browser = new Browser(composite, SWT.NONE);
            browser.setUrl(guiSource.getURL());
        } catch (SWTError error) {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setMessage("Browser cannot be initialized.");
            messageBox.setText("Exit");
            messageBox.open();
        }

        if (browser == null) {
            btnRefresh.setEnabled(false);
        } else {
            // A separate final variable is captured because browser is assigned twice and so
            // cannot be referenced from the anonymous listener.
            final Browser contentBrowser = browser;
            btnRefresh.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {
                    contentBrowser.refresh();
                }
            });
        }

        // In the two-column grid the location field grabs the spare width, the button is 100
        // pixels wide, and the browser spans both columns below.
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        txtLocation.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        btnRefresh.setLayoutData(gridData);

        if (browser != null) {

            gridData = new GridData();
            gridData.horizontalSpan = 2;
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalAlignment = GridData.FILL;
            gridData.minimumWidth = 200;
            gridData.minimumHeight = 200;

            browser.setLayoutData(gridData);
        }

        CTabItem cTabItem = new CTabItem(sourceCTabFolder, SWT.NONE);
        cTabItem.setText("Browse content");
        cTabItem.setControl(composite);
    }

    /**
     * Builds a read-only two-column form of label and value pairs for the source, ending with a
     * Refresh now button.
     */
    private void createSourcePropertiesTab(CTabFolder sourceCTabFolder, final GUISource guiSource) {

        Composite composite = new Composite(sourceCTabFolder, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = 2;
        composite.setLayout(gridLayout);

        Label lblId = new Label(composite, SWT.NONE);
        lblId.setText("ID:");

        Label lblIdValue = new Label(composite, SWT.NONE);
        lblIdValue.setText(Integer.toString(guiSource.getId()));

        Label lblName = new Label(composite, SWT.NONE);
        lblName.setText("Name:");

        Text txtName = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        txtName.setText(guiSource.getName());

        Label lblURL = new Label(composite, SWT.NONE);
        lblURL.setText("URL:");

        Text txtURL = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        txtURL.setText(guiSource.getURL());

        Label lblKeywords = new Label(composite, SWT.NONE);
        lblKeywords.setText("Keywords:");

        Text txtKeywords = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        txtKeywords.setText(guiSource.getKeywords());

        Label lblLastPubDate = new Label(composite, SWT.NONE);
        lblLastPubDate.setText("Last update:");

        Label lblLastPubDateValue = new Label(composite, SWT.NONE);
        Date lastPubDate = guiSource.getLastPubDate();
        // A null date leaves the value label empty instead of showing "null"; the same holds for
        // the next update below.
        if (lastPubDate != null) {
            lblLastPubDateValue.setText(lastPubDate.toString());
        }

        Label lblNextPubDate = new Label(composite, SWT.NONE);
        lblNextPubDate.setText("Next update:");

        Label lblNextPubDateValue = new Label(composite, SWT.NONE);
        Date nextPubDate = guiSource.getNextPubDate();
        if (nextPubDate != null) {
            lblNextPubDateValue.setText(nextPubDate.toString());
        }

        // The button passes this source's id to refreshNow and only prints SQL errors; the form
        // keeps showing the dates read when the tab was built.
        final Button btnRefreshNow = new Button(composite, SWT.PUSH);
        btnRefreshNow.setText("Refresh now");

        btnRefreshNow.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                try {
                    GUI.this.refreshNow(guiSource.getId());
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

        });

        GridData gridData = new GridData();
        gridData.widthHint = 100;

        lblId.setLayoutData(gridData);

        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        lblIdValue.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        lblName.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 300;

        txtName.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        lblURL.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 500;

        txtURL.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;
        gridData.verticalAlignment = GridData.BEGINNING;

        lblKeywords.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 400;
        gridData.heightHint = 100;

        txtKeywords.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        lblLastPubDate.setLayoutData(gridData);

        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        lblLastPubDateValue.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        lblNextPubDate.setLayoutData(gridData);

        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        lblNextPubDateValue.setLayoutData(gridData);

        // The button spans both columns and END alignment pushes it to the right edge of its
        // grabbed width.
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.widthHint = 100;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.END;

        btnRefreshNow.setLayoutData(gridData);

        CTabItem cTabItem = new CTabItem(sourceCTabFolder, SWT.NONE);
        cTabItem.setText("Properties");
        cTabItem.setControl(composite);
    }

    /**
     * Asks the catalog to force a refresh of one source, with its own connect and close around the
     * call.
     */
    private void refreshNow(int id) throws SQLException {

        this.catalog.connect();
        this.catalog.forceRefresh(id);
        this.catalog.close();
    }

    /**
     * Same caching as openSource, using openPublications.
     */
    private void openPublication(int id, Shell shell) throws SQLException {

        CTabItem cTabItem = GUI.openPublications.get(id);
        if (cTabItem == null) {
            cTabItem = this.createPublicationTab(id, shell);
            GUI.openPublications.put(id, cTabItem);
        }

        GUI.cTabFolder.setSelection(cTabItem);
    }

    /**
     * Builds a closable tab holding Query plan, Browse content and Properties sub-tabs for the
     * publication read from the catalog; Query plan is created first, so setSelection(0) shows it.
     */
    private CTabItem createPublicationTab(int id, Shell shell) throws SQLException {

        Composite composite = new Composite(cTabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        composite.setLayout(gridLayout);

        CTabFolder publicationCTabFolder = new CTabFolder(composite, SWT.NONE);
        publicationCTabFolder.setSimple(false);

        this.catalog.connect();

        GUIPublication guiPublication = catalog.getGUIPublication(id);

        this.catalog.close();

        this.createPublicationQueryPlanTab(publicationCTabFolder, guiPublication, shell);
        this.createPublicationBrowseContentTab(publicationCTabFolder, guiPublication, shell);
        this.createPublicationPropertiesTab(publicationCTabFolder, guiPublication);

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;

        publicationCTabFolder.setLayoutData(gridData);
        publicationCTabFolder.setSelection(0);

        CTabItem cTabItem = new CTabItem(GUI.cTabFolder, SWT.CLOSE);
        cTabItem.setImage(GUI.rosesIcon);
        cTabItem.setText(guiPublication.getName());
        cTabItem.setControl(composite);

        return cTabItem;
    }

    /**
     * Shows the publication's query plan image: the field shows the configured path, while the
     * browser gets an absolute file URL to the same file.
     */
    private void createPublicationQueryPlanTab(CTabFolder publicationCTabFolder, final GUIPublication guiPublication, final Shell shell) {

        Composite composite = new Composite(publicationCTabFolder, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        composite.setLayout(gridLayout);

        Text txtLocation = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        // For a publication named P the path is the dot generator directory followed by
        // "publications/P.png".
        txtLocation.setText(this.dotGeneratorDirectory + "publications/" + guiPublication.getName() + ".png");

        Browser browser = null;

        try {
            browser = new Browser(composite, SWT.NONE);
            // getAbsolutePath resolves a relative directory against the working directory, so the
            // file URL is complete.
            browser.setUrl("file://" + new File(this.dotGeneratorDirectory + "publications/" + guiPublication.getName() + ".png").getAbsolutePath());
        } catch (SWTError error) {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setMessage("Browser cannot be initialized.");
            messageBox.setText("Exit");
            messageBox.open();
        }

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        txtLocation.setLayoutData(gridData);

        if (browser != null) {

            gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalAlignment = GridData.FILL;
            gridData.minimumWidth = 200;
            gridData.minimumHeight = 200;

            browser.setLayoutData(gridData);
        }

        CTabItem cTabItem = new CTabItem(publicationCTabFolder, SWT.NONE);
        cTabItem.setText("Query plan");
        cTabItem.setControl(composite);
    }

    /**
     * Loads the published feed in an embedded browser, with the same Refresh and fallback handling
     * as the source Browse content tab.
     */
    private void createPublicationBrowseContentTab(CTabFolder publicationCTabFolder, GUIPublication guiPublication, final Shell shell) {

        Composite composite = new Composite(publicationCTabFolder, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = 2;
        composite.setLayout(gridLayout);

        Text txtLocation = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        // The address joins the outputter URL with its added slash, the publication name and the
        // configured outputter format as given; the Properties tab builds the same string.
        txtLocation.setText(this.url + guiPublication.getName() + Properties.getInstance().getOutputterFormat());

        Button btnRefresh = new Button(composite, SWT.PUSH);
        btnRefresh.setText("Refresh");

        Browser browser = null;

        try {
            browser = new Browser(composite, SWT.NONE);
            browser.setUrl(this.url + guiPublication.getName() + Properties.getInstance().getOutputterFormat());
        } catch (SWTError error) {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setMessage("Browser cannot be initialized.");
            messageBox.setText("Exit");
            messageBox.open();
        }

        if (browser == null) {
            btnRefresh.setEnabled(false);
        } else {
            final Browser contentBrowser = browser;
            btnRefresh.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {
                    contentBrowser.refresh();
                }
            });
        }

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        txtLocation.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        btnRefresh.setLayoutData(gridData);

        if (browser != null) {

            gridData = new GridData();
            gridData.horizontalSpan = 2;
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalAlignment = GridData.FILL;
            gridData.minimumWidth = 200;
            gridData.minimumHeight = 200;

            browser.setLayoutData(gridData);
        }

        CTabItem cTabItem = new CTabItem(publicationCTabFolder, SWT.NONE);
        cTabItem.setText("Browse content");
        cTabItem.setControl(composite);
    }

    /**
     * Read-only form with the publication id, name, query text, creation date and public URL.
     */
    private void createPublicationPropertiesTab(CTabFolder publicationCTabFolder, GUIPublication guiPublication) {

        Composite composite = new Composite(publicationCTabFolder, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = 2;
        composite.setLayout(gridLayout);

        Label lblId = new Label(composite, SWT.NONE);
        lblId.setText("ID:");

        Label lblIdValue = new Label(composite, SWT.NONE);
        lblIdValue.setText(Integer.toString(guiPublication.getId()));

        Label lblName = new Label(composite, SWT.NONE);
        lblName.setText("Name:");

        Text txtName = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        txtName.setText(guiPublication.getName());

        Label lblQuery = new Label(composite, SWT.NONE);
        lblQuery.setText("Query:");

        Text txtQuery = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        txtQuery.setText(guiPublication.getQuery());

        Label lblCreationDate = new Label(composite, SWT.NONE);
        lblCreationDate.setText("Creation date:");

        Label lblCreationDateValue = new Label(composite, SWT.NONE);
        lblCreationDateValue.setText(guiPublication.getCreationDate().toString());

        Label lblURL = new Label(composite, SWT.NONE);
        lblURL.setText("URL:");

        Text txtURL = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        txtURL.setText(this.url + guiPublication.getName() + Properties.getInstance().getOutputterFormat());

        GridData gridData = new GridData();
        gridData.widthHint = 100;

        lblId.setLayoutData(gridData);

        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        lblIdValue.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        lblName.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 300;

        txtName.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;
        gridData.verticalAlignment = GridData.BEGINNING;

        lblQuery.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 600;
        gridData.heightHint = 100;

        txtQuery.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        lblCreationDate.setLayoutData(gridData);

        gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;

        lblCreationDateValue.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 100;

        lblURL.setLayoutData(gridData);

        gridData = new GridData();
        gridData.widthHint = 500;

        txtURL.setLayoutData(gridData);

        CTabItem cTabItem = new CTabItem(publicationCTabFolder, SWT.NONE);
        cTabItem.setText("Properties");
        cTabItem.setControl(composite);
    }

    /**
     * Splits the right side vertically into the tab folder on top and the input area below,
     * weighted 80 to 20.
     */
    private void mainComposite(SashForm sashForm, Shell shell) {

        SashForm mainSashForm = new SashForm(sashForm, SWT.VERTICAL);
        mainSashForm.setLayout(new FillLayout());

        this.tabFolder(mainSashForm, shell);
        this.bottomComposite(mainSashForm);

        mainSashForm.setWeights(new int[]{80, 20});
    }

    /**
     * Creates the main tab folder with four fixed tabs, the Terminal first at index 0, and
     * registers the close listener that keeps the open-tab maps in step with the visible tabs.
     */
    private void tabFolder(final SashForm mainSashForm, Shell shell) {

        GUI.cTabFolder = new CTabFolder(mainSashForm, SWT.NONE);
        GUI.cTabFolder.setSimple(false);

        this.terminal();
        this.control();
        this.feeds();
        this.dotGraph(shell);

        // Forget a closed source or publication tab so it is rebuilt when opened again
        GUI.cTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {

            public void close(CTabFolderEvent event) {

                // The closed item is matched by identity, first against the source map and then
                // against the publication map; the fixed tabs have no close button.
                CTabItem cTabItem = (CTabItem) event.item;
                Set<Map.Entry<Integer, CTabItem>> openSourcesEntries = GUI.openSources.entrySet();
                boolean found = false;
                for (Map.Entry<Integer, CTabItem> openSourcesEntry : openSourcesEntries) {
                    if (openSourcesEntry.getValue() == cTabItem) {
                        // The break right after the removal means the iterator is never advanced
                        // after the map changes, so no ConcurrentModificationException occurs.
                        GUI.openSources.remove(openSourcesEntry.getKey());
                        found = true;
                        break;
                    }
                }

                // The publication map is searched only when the item was not found among the
                // sources.
                if (!found) {

                    Set<Map.Entry<Integer, CTabItem>> openPublicationsEntries = GUI.openPublications.entrySet();
                    for (Map.Entry<Integer, CTabItem> openPublicationsEntry : openPublicationsEntries) {
                        if (openPublicationsEntry.getValue() == cTabItem) {
                            GUI.openPublications.remove(openPublicationsEntry.getKey());
                            break;
                        }
                    }
                }
            }

        });

        // The window opens on the Terminal tab.
        GUI.cTabFolder.setSelection(0);
    }

    /**
     * Creates the read-only Terminal; its greeting is 24 characters, the first 5, "ROSES", styled
     * italic magenta and the remaining 19 plain magenta.
     */
    private void terminal() {

        Composite composite = new Composite(GUI.cTabFolder, SWT.NONE);
        composite.setLayout(new FillLayout());

        GUI.output = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
        GUI.output.setMargins(10, 10, 10, 10);
        GUI.output.setText("ROSES: You are welcome!!");

        StyleRange styleRange = new StyleRange();
        styleRange.start = 0;
        styleRange.length = 5;
        styleRange.fontStyle = SWT.ITALIC;
        styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_MAGENTA);

        GUI.output.setStyleRange(styleRange);

        styleRange = new StyleRange();
        styleRange.start = 5;
        styleRange.length = 19;
        styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_MAGENTA);

        GUI.output.setStyleRange(styleRange);

        CTabItem cTabItem = new CTabItem(GUI.cTabFolder, SWT.NONE);
        cTabItem.setText("Terminal");
        cTabItem.setControl(composite);
    }

    /**
     * Control Panel tab holding an empty composite.
     */
    private void control() {

        Composite composite = new Composite(GUI.cTabFolder, SWT.NONE);

        CTabItem cTabItem = new CTabItem(GUI.cTabFolder, SWT.NONE);
        cTabItem.setText("Control Panel");
        cTabItem.setControl(composite);
    }

    /**
     * Feeds tab holding an empty composite.
     */
    private void feeds() {

        Composite composite = new Composite(GUI.cTabFolder, SWT.NONE);

        CTabItem cTabItem = new CTabItem(GUI.cTabFolder, SWT.NONE);
        cTabItem.setText("Feeds");
        cTabItem.setControl(composite);
    }

    /**
     * Creates the Physical Graph tab, a browser on "physical_graph.png" in the dot generator
     * directory, which refreshGraph reloads after an import or a send.
     */
    private void dotGraph(final Shell shell) {

        Composite composite = new Composite(GUI.cTabFolder, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        composite.setLayout(gridLayout);

        try {
            GUI.graphBrowser = new Browser(composite, SWT.NONE);
            GUI.graphBrowser.setUrl("file://" + new File(this.dotGeneratorDirectory + "physical_graph.png").getAbsolutePath());
        } catch (SWTError error) {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setMessage("Browser cannot be initialized.");
            messageBox.setText("Exit");
            messageBox.open();
        }

        // Layout data is set only when the browser exists; otherwise the tab shows an empty
        // composite.
        if (GUI.graphBrowser != null) {

            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.grabExcessVerticalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.verticalAlignment = GridData.FILL;
            gridData.minimumWidth = 200;
            gridData.minimumHeight = 200;

            GUI.graphBrowser.setLayoutData(gridData);
        }

        CTabItem cTabItem = new CTabItem(GUI.cTabFolder, SWT.NONE);
        cTabItem.setText("Physical Graph");
        cTabItem.setControl(composite);
    }

    /**
     * Builds the query input box and its Send button side by side in a two-column grid.
     */
    private void bottomComposite(SashForm mainSashForm) {

        Composite composite = new Composite(mainSashForm, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        composite.setLayout(gridLayout);

        final StyledText input = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        input.setMargins(10, 10, 10, 10);
        // The input starts with a template query, fully selected and focused, so the first
        // keystroke replaces it.
        input.setText("CREATE FEED PublicationName AS\nRETURN SourceName");
        input.selectAll();
        input.setFocus();

        Button button = new Button(composite, SWT.PUSH);
        button.setText("Send");

        button.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                GUI.this.send(input);
            }

        });

        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.minimumWidth = 100;

        input.setLayoutData(gridData);

        // The button is 50 pixels wide and stretched to the full height of the input row.
        gridData = new GridData();
        gridData.widthHint = 50;
        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = GridData.FILL;

        button.setLayoutData(gridData);
    }

    /**
     * Submits the input text as one query. It echoes the query in blue, adds the publication
     * through the manager without optimization, refreshes the tree and graph on success and
     * appends the reply in magenta. The input keeps its text.
     */
    private void send(StyledText input) {

        GUI.cTabFolder.setSelection(0);

        StyleRange styleRange = new StyleRange();
        styleRange.start = GUI.output.getCharCount();
        styleRange.length = 7;
        styleRange.fontStyle = SWT.ITALIC;
        styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_BLUE);

        GUI.output.append("\n\nRobin");
        GUI.output.setStyleRange(styleRange);

        // Trimming keeps surrounding blank lines out of both the manager call and the echo; the
        // range below covers ":\n" plus the query, e.g. 22 characters for a 20-character query.
        String query = input.getText().trim();

        styleRange = new StyleRange();
        styleRange.start = GUI.output.getCharCount();
        styleRange.length = query.length() + 2;
        styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_BLUE);

        GUI.output.append(":\n" + query);
        GUI.output.setStyleRange(styleRange);

        styleRange = new StyleRange();
        styleRange.start = GUI.output.getCharCount();
        styleRange.length = 7;
        styleRange.fontStyle = SWT.ITALIC;
        styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_MAGENTA);

        GUI.output.append("\n\nROSES");
        GUI.output.setStyleRange(styleRange);

        String result = ": ";

        try {
            this.manager.addPublicationWithoutOptimization(query);

            // "Bravo!!" is appended before the refreshes, so if refreshTree throws, the reply
            // reads ": Bravo!!SQL Error!\n" followed by the message.
            result += "Bravo!!";
            this.refreshTree();
            this.refreshGraph();
        } catch (roses.manager.parser.ParseException pe) {
            result += "Syntax Error!\n" + pe.getMessage().trim();
        } catch (AnalyseException ae) {
            result += "Semantic Error!\n" + ae.getMessage();
        } catch (SQLException se) {
            result += "SQL Error!\n" + se.getMessage();
        } catch (Exception e) {
            result += "Error!\n" + e.getMessage();
        }

        styleRange = new StyleRange();
        styleRange.start = GUI.output.getCharCount();
        styleRange.length = result.length();
        styleRange.foreground = GUI.display.getSystemColor(SWT.COLOR_MAGENTA);

        GUI.output.append(result);
        GUI.output.setStyleRange(styleRange);

        GUI.output.setSelection(GUI.output.getCharCount());
    }

    /**
     * Reloads the graph browser's current page; does nothing when no browser could be created.
     */
    private void refreshGraph() {
        if (GUI.graphBrowser != null) {
            GUI.graphBrowser.refresh();
        }
    }

}
