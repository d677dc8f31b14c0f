/*
 * Implements a multi-page Eclipse editor for .tcf device files and .pcf peripheral library files.
 * init turns the editor input into a java.io.File and rejects it unless its extension matches the
 * XML target type. createPages then fills a TargetBoard from the parser when needed, builds the
 * XML/overview page and the table and graphic tabs, and records the tab shown on each page in
 * targetPages. Board data changes set the dirty flag, page changes move the board's data listener
 * and the shared edit actions to the active tab, and board errors become problem markers on the
 * workspace resource. Marker navigation, outline selections and tab jump requests all end in
 * selectionChanged or jumpToPage, which pick a page and select the data there.
 */
package com.belbelio.eclipse.targetregistereditors;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.actions.TREAction;
import com.belbelio.eclipse.targetregistereditor.actions.TREActionFactory;
import com.belbelio.eclipse.targetregistereditor.basetab.IJumpListener;
import com.belbelio.eclipse.targetregistereditor.basetab.ITargetSelectionListener;
import com.belbelio.eclipse.targetregistereditor.basetab.TargetSelectionEvent;
import com.belbelio.eclipse.targetregistereditor.basetab.TargetTab;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataChangeListener;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.xml.ConversionStatusMsg;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;
import com.belbelio.eclipse.targetregistereditor.outline.TargetOutlinePage;
import com.belbelio.eclipse.targetregistereditor.tabs.ConcatRegTable;
import com.belbelio.eclipse.targetregistereditor.tabs.ConfigurationTab;
import com.belbelio.eclipse.targetregistereditor.tabs.EnumerationTable;
import com.belbelio.eclipse.targetregistereditor.tabs.ErrorMessages;
import com.belbelio.eclipse.targetregistereditor.tabs.GroupViewTab;
import com.belbelio.eclipse.targetregistereditor.tabs.MemoryGraphic;
import com.belbelio.eclipse.targetregistereditor.tabs.MemoryTable;
import com.belbelio.eclipse.targetregistereditor.tabs.OverViewTab;
import com.belbelio.eclipse.targetregistereditor.tabs.PeripheralGraphic;
import com.belbelio.eclipse.targetregistereditor.tabs.PeripheralTable;
import com.belbelio.eclipse.targetregistereditor.tabs.RegisterTable;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Log;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditor.xml.XMLEditor;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Listens for six things: workspace events (project close), board data changes (dirty flag), tab
 * jump requests, outline selections, marker navigation, and preference changes (validation mode).
 */
public class TargetRegisterEditor extends MultiPageEditorPart implements IResourceChangeListener, IDataChangeListener,
        IJumpListener, ITargetSelectionListener, IGotoMarker, IPropertyChangeListener {

    /**
     * Marker type used both to create and to delete this editor's problem markers on the resource.
     */
    public static final String PROBLEMS_MARKER_ID = "org.eclipse.core.resources.problemmarker";

    /**
     * Set in init from the editor input and replaced in createNew when the input points at another
     * path; every tab and action is created for this file.
     */
    private File file;
    /**
     * Comes from DataFactory.createTargetBoard(file); createPages fills it from the parser only
     * when the file is .pcf or the board is not yet set.
     */
    private TargetBoard targetBoard;

    /**
     * Page indexes returned by addPage in createPages; jumpToPage maps page types to these, and
     * createPages uses them to place tabs in targetPages.
     */
    private int pageIdxOverview;
    private int pageIdxMemory;
    private int pageIdxPeripheral;
    private int pageIdxRegister;
    private int pageIdxConcatReg;
    private int pageIdxEnumeration;
    private int pageIdxMapRule;
    private int pageIdxToolsInfo;
    private int pageIdxGroupView;

    /**
     * Page count taken right after all pages are added; every access to targetPages by page index
     * is bounded by it.
     */
    private int targetPagesNumber;
    /**
     * Tab shown on each page index; jumpToPage swaps the memory and peripheral slots between their
     * graphic and table tabs.
     */
    private TargetTab targetPages[];
    /**
     * Stays -1 until the first pageChange; setFocus and the edit menu listener use it to reach the
     * current tab.
     */
    private int lastActivePage = -1;

    private OverViewTab tabOverview;
    private MemoryGraphic tabMemoryGraphic;
    private MemoryTable tabMemoryTable;
    private PeripheralGraphic tabPeriphGraphic;
    private PeripheralTable tabPeriphTable;
    private RegisterTable tabRegisterTable;
    private ConcatRegTable tabConcatRegTable;
    private EnumerationTable tabEnumTable;
    private ConfigurationTab tabConfig;
    private XMLEditor tabXmlEditor;
    private GroupViewTab tabGroupView;

    // the dirty state of this editor (incl. sub tabs)
    private boolean isTabsDirty;

    // the content outline page for this editor.
    private TargetOutlinePage fOutlinePage;

    /**
     * Edit actions keyed by workbench action ID or plugin command ID; pageChange points all of
     * them at the active tab's executor.
     */
    private HashMap<String, TREAction> actionMap = new HashMap<String, TREAction>();
    /**
     * Maps each object that reports an error to its owning BoardData; the TargetBoard itself maps
     * to null.
     */
    private HashMap<Object, BoardData> errMap = new HashMap<Object, BoardData>();
    /**
     * Maps each created problem marker to the data object it reports on, so gotoMarker can find
     * the data again.
     */
    private HashMap<IMarker, Object> markerMap = new HashMap<IMarker, Object>();

    /**
     * addErrorMarkers sets one of these two images as the title image, depending on whether any
     * errors were found.
     */
    private Image titleErrorImage;
    private Image titleImage;

    /**
     * IFile adapted from the editor input; when it is null or the file does not exist, markers are
     * neither created nor removed.
     */
    private IResource resource;

    /**
     * Last page index handed to pageChange; refesh moves focus back to that tab after a refresh.
     */
    private int newPageIndex = -1;

    /**
     * The workbench "edit" menu and the listener added to it; both are kept so dispose and
     * createNew can remove the listener.
     */
    private IMenuManager editMenu;
    private IMenuListener listener;
    /**
     * Plugin preference store; its "Validation" key holds the ValidationMode name used for
     * validation.
     */
    private IPreferenceStore store;

    /**
     * Creates the target register editor and registers its workspace and preference listeners.
     */
    public TargetRegisterEditor() {
        super();
        // These registrations are removed again in dispose, so a constructed editor stays
        // registered until it is disposed.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
        store = Activator.getDefault().getPreferenceStore();
        store.addPropertyChangeListener(this);
    }

    /**
     * Creates page(s) for the multi-page editor.
     */
    @Override
    protected void createPages() {

        // Branch order matters: a .pcf file is parsed every time, a .tcf file is parsed only when
        // the board is not yet set, and an already-set board only gets the preferred validation
        // mode.
        targetBoard = DataFactory.createTargetBoard(file);
        if (file.getName().toLowerCase().endsWith(".pcf")) {
            // handle Peripheral Library
            loadDataFromTCFFile(file);
        } else if (targetBoard.isSet()) {
            // this TCF is loaded before, just set the validation mode
            ValidationMode mode = ValidationMode.valueOf(store.getString("Validation"));
            // The mode is reapplied only when it differs, so an unchanged preference does not
            // revalidate an already loaded board.
            if (!mode.equals(DataFactory.getValidateMode())) {
                DataFactory.setValidateMode(mode, targetBoard);
            }
        } else if (file.getName().toLowerCase().endsWith(".tcf")) {
            // handle TCF files
            loadDataFromTCFFile(file);
        }
        // Registers the editor so that contentsChanged can set the dirty flag on the first data
        // change.
        targetBoard.addDataChangeListener(this);

        // Actions are created before any page exists, so the pageChange that setActivePage
        // triggers later can hand them to the active tab.
        createActions();

        Composite c = getContainer();
        // One FormData is shared by the graphic and table composites of the memory and peripheral
        // pages, so both children fill the whole page area; each tab object is also given the
        // other's composite.
        FormData fd = new FormData();
        fd.top = new FormAttachment(0, 0);
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(100, 0);

        // Create overview page
        IEditorInput input = getEditorInput();
        // Each page is built in its own try block, so a failing page shows an error dialog and the
        // remaining pages are still created.
        try {
            tabXmlEditor = new XMLEditor(file, this);
            // The XML editor is added as a nested editor with the original input; its overview tab
            // is the TargetTab recorded for this page.
            pageIdxOverview = addPage(tabXmlEditor, input);
            setPageText(pageIdxOverview, Messages.getString("TargetRegisterEditor.overview"));
            tabOverview = tabXmlEditor.getOverViewTab();

        } catch (Exception e) {
            ErrorDialog.openError(getSite().getShell(), Messages.getString("ErrMessage.Tcf"), e.getMessage(), null); //$NON-NLS-1$
        }

        // Create memory tab
        try {
            // The memory page holds two overlapping composites, one used by MemoryGraphic and one
            // by MemoryTable.
            Composite memCom = new Composite(c, SWT.NONE);
            memCom.setLayout(new FormLayout());
            Composite comMemoryGraph = new Composite(memCom, SWT.NONE);
            Composite comMemoryTable = new Composite(memCom, SWT.NONE);
            tabMemoryGraphic = new MemoryGraphic(file, comMemoryGraph, comMemoryTable);
            tabMemoryTable = new MemoryTable(file, comMemoryTable, comMemoryGraph);

            comMemoryTable.setLayoutData(fd);
            comMemoryGraph.setLayoutData(fd);
            pageIdxMemory = addPage(memCom);
            setPageText(pageIdxMemory, Messages.getString("TargetRegisterEditor.memoey"));
        } catch (Exception e) {
            ErrorDialog.openError(getSite().getShell(), Messages.getString("ErrMessage.Memory"), e.getMessage(), null); //$NON-NLS-1$
        }

        // Create peripheral tab
        try {
            // Same layout as the memory page: PeripheralGraphic and PeripheralTable each get their
            // own composite plus the other's.
            Composite periphCom = new Composite(c, SWT.NONE);
            periphCom.setLayout(new FormLayout());
            Composite compPeriphGraph = new Composite(periphCom, SWT.NONE);
            Composite compPeriphTable = new Composite(periphCom, SWT.NONE);
            tabPeriphGraphic = new PeripheralGraphic(file, compPeriphGraph, compPeriphTable);
            tabPeriphTable = new PeripheralTable(file, compPeriphTable, compPeriphGraph);

            compPeriphTable.setLayoutData(fd);
            compPeriphGraph.setLayoutData(fd);

            pageIdxPeripheral = addPage(periphCom);
            setPageText(pageIdxPeripheral, Messages.getString("TargetRegisterEditor.peripheral"));
        } catch (Exception e) {
            ErrorDialog.openError(getSite().getShell(), Messages.getString("ErrMessage.Peripheral"), e.getMessage(), null); //$NON-NLS-1$
        }

        // Create register tab
        try {
            Composite regCom = new Composite(c, SWT.NONE);
            regCom.setLayout(new FormLayout());
            // The register table is the only tab given the editor itself at construction.
            tabRegisterTable = new RegisterTable(file, regCom, this);
            pageIdxRegister = addPage(regCom);
            setPageText(pageIdxRegister, Messages.getString("TargetRegisterEditor.register"));
        } catch (Exception e) {
            ErrorDialog.openError(getSite().getShell(), Messages.getString("ErrMessage.Register"), e.getMessage(), null); //$NON-NLS-1$
        }

        // The concat-register page is added only when some board defines concat registers; when it
        // is skipped, tabConcatRegTable is not created here, and initTabs, addTabsListener and
        // disposePages check it for null.
        boolean needCRPage = needConcatRegPage();
        if (needCRPage) {
            try {
                Composite crCom = new Composite(c, SWT.NONE);
                crCom.setLayout(new FormLayout());
                tabConcatRegTable = new ConcatRegTable(file, crCom);
                pageIdxConcatReg = addPage(crCom);
                setPageText(pageIdxConcatReg, Messages.getString("TargetRegisterEditor.ConcatRegister"));
            } catch (Exception e) {
                ErrorDialog.openError(getSite().getShell(), Messages.getString("ErrMessage.MapRule"), e.getMessage(), null); //$NON-NLS-1$
            }
        }

        // Create group view tab
        try {
            Composite grpViewCom = new Composite(c, SWT.NONE);
            grpViewCom.setLayout(new FillLayout());
            tabGroupView = new GroupViewTab(file, grpViewCom);
            pageIdxGroupView = addPage(grpViewCom);
            setPageText(pageIdxGroupView, Messages.getString("TargetRegisterEditor.GroupView"));
        } catch (Exception e) {
            ErrorDialog.openError(getSite().getShell(), Messages.getString("ErrMessage.GroupView"), e.getMessage(), null); //$NON-NLS-1$
        }

        // Create enumeration tab
        try {
            Composite enumCom = new Composite(c, SWT.NONE);
            enumCom.setLayout(new FormLayout());
            tabEnumTable = new EnumerationTable(file, enumCom);
            pageIdxEnumeration = addPage(enumCom);
            setPageText(pageIdxEnumeration, Messages.getString("TargetRegisterEditor.enumeration"));
        } catch (Exception e) {
            ErrorDialog.openError(getSite().getShell(), Messages.getString("ErrMessage.Enumeration"), e.getMessage(), null); //$NON-NLS-1$
        }

        // Create configuration tab
        try {
            Composite toolCom = new Composite(c, SWT.NONE);
            toolCom.setLayout(new FillLayout());
            tabConfig = new ConfigurationTab(file, toolCom);
            pageIdxToolsInfo = addPage(toolCom);
            setPageText(pageIdxToolsInfo, Messages.getString("TargetRegisterEditor.ToolsInfo"));
        } catch (Exception e) {
            ErrorDialog.openError(getSite().getShell(), Messages.getString("ErrMessage.ToolsInfo"), e.getMessage(), null); //$NON-NLS-1$
        }

        // Sized from the actual page count, for example 8 pages when the concat-register page
        // exists and 7 without it.
        targetPagesNumber = getPageCount();
        targetPages = new TargetTab[targetPagesNumber];
        targetPages[pageIdxOverview] = tabOverview;
        // The memory and peripheral slots start with the graphic tabs; jumpToPage may later
        // replace them with the table tabs.
        targetPages[pageIdxMemory] = tabMemoryGraphic;
        targetPages[pageIdxPeripheral] = tabPeriphGraphic;
        targetPages[pageIdxRegister] = tabRegisterTable;
        if (needCRPage) {
            targetPages[pageIdxConcatReg] = tabConcatRegTable;
        }
        targetPages[pageIdxToolsInfo] = tabConfig;
        targetPages[pageIdxEnumeration] = tabEnumTable;
        targetPages[pageIdxGroupView] = tabGroupView;

        titleErrorImage = Images.getImage(Images.ImageType.imgTitleError);
        titleImage = Images.getImage(Images.ImageType.imgTitle);

        setPartName(file.getName());
        // The adapter yields null for inputs that are not workspace files, and the marker helpers
        // check for that.
        resource = (IResource) getEditorInput().getAdapter(IFile.class);

        // Pushes the active board to every tab, the configuration tab included, since
        // refreshToolsInfo is true.
        initTabs(true);

        // Starts in the clean state; clearTabsDirty always fires PROP_DIRTY so the workbench shows
        // that state.
        clearTabsDirty();
        addTabsListener();
        addErrorMarkers();

        // setActivePage runs pageChange, which sets lastActivePage, attaches the overview tab as a
        // data listener and routes the actions to it.
        setActivePage(pageIdxOverview);
        tabOverview.setFocus();

        // Before the edit menu opens, the listener asks the last active tab to update action
        // enablement, but only when this editor is the active one.
        editMenu = getEditorSite().getActionBars().getMenuManager().findMenuUsingPath("edit");
        if (editMenu != null) {
            listener = new IMenuListener() {
                @Override
                public void menuAboutToShow(IMenuManager mgr) {
                    if (getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != TargetRegisterEditor.this) {
                        return;
                    } else {
                        targetPages[lastActivePage].validateMenuActions();
                    }
                }
            };
            editMenu.addMenuListener(listener);
        }
    }

    /**
     * Returns true at the first board that has any concat register; with no boards, or none that
     * have one, it returns false.
     */
    private boolean needConcatRegPage() {
        BoardData[] bds = targetBoard.getBoards();
        for (BoardData bd : bds) {
            if (bd.getConcatReg().length > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void gotoMarker(IMarker marker) {
        TargetSelectionEvent selectEvent = null;
        if (markerMap.size() > 0) {
            Object object = null;
            for (IMarker m : markerMap.keySet()) {
                // Stops at the first entry whose ID matches; markers with no entry in markerMap
                // leave the editor unchanged.
                if (m.getId() == marker.getId()) {
                    object = markerMap.get(m);
                    break;
                }
            }
            if (object != null) {
                if (object instanceof TargetBoard) {
                    selectEvent = new TargetSelectionEvent(TargetPageType.Overview, null, null);
                } else if (object instanceof TargetData) {
                    TargetData data = (TargetData) object;
                    BoardData activeBoard = null;
                    // Looks up the owning board recorded in errMap by identity; when none is
                    // found, the active board stays as it is.
                    for (Object o : errMap.keySet()) {
                        if (!(o instanceof TargetData)) {
                            continue;
                        }
                        TargetData td = (TargetData) o;
                        if (td == data) {
                            activeBoard = errMap.get(o);
                            break;
                        }
                    }
                    if (activeBoard != null) {
                        targetBoard.setActiveBoard(activeBoard);
                    }
                    // BoardData is tested before the other data types, so a board error always
                    // opens the overview with no data selected.
                    if (object instanceof BoardData) {
                        selectEvent = new TargetSelectionEvent(TargetPageType.Overview, null, null);
                    } else if (object instanceof MemoryData) {
                        selectEvent = new TargetSelectionEvent(TargetPageType.Memory, data, null);
                    } else if (object instanceof PeripheralData) {
                        selectEvent = new TargetSelectionEvent(TargetPageType.Peripheral, data, null);
                    } else if (object instanceof RegisterData) {
                        selectEvent = new TargetSelectionEvent(TargetPageType.Register, data, null);
                    } else if (object instanceof MapRuleData || object instanceof PowerDomain) {
                        selectEvent = new TargetSelectionEvent(TargetPageType.Configuration, data, null);
                    } else if (object instanceof EnumerationData) {
                        selectEvent = new TargetSelectionEvent(TargetPageType.Enumeration, data, null);
                    } else if (object instanceof ConcatRegData) {
                        selectEvent = new TargetSelectionEvent(TargetPageType.Concat_Register, data, null);
                    } else if (object instanceof BitFieldData) {
                        // A bit field has no page of its own, so the first register that
                        // references it is selected on the register page; with no referencing
                        // registers, no event is made.
                        BitFieldData bd = (BitFieldData) object;
                        RegisterData[] regs = bd.getRefRegisters();
                        if (regs != null) {
                            selectEvent = new TargetSelectionEvent(TargetPageType.Register, regs[0], null);
                        }
                    }
                }
                // GroupView keys match none of the branches above, so their markers produce no
                // selection.
                if (selectEvent != null) {
                    selectionChanged(selectEvent);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Deletes the resource's problem markers, rebuilds errMap from the board and collects group
     * view errors, then creates one marker per error and sets the title image to match.
     */
    private void addErrorMarkers() {
        removeErrorMarkers();
        if (errMap.size() != 0) {
            errMap.clear();
            markerMap.clear();
        }
        // Replaces the previous map with a new one built from the current board state.
        errMap = getErrorsFromTargetBoard(targetBoard);
        HashMap<GroupView, HashMap<String, ErrorType>> groupErrorMap = getErrorsFromGroupView(targetBoard);
        if ((errMap != null && errMap.size() > 0) || groupErrorMap.size() > 0) {
            String fileName = file.getName();
            String location = fileName;
            // Drops the last four characters of the file name, for example "board.tcf" becomes
            // "board", to form the "[board]" location of a board-level error.
            String target = location.substring(0, location.length() - 4);
            String dataLocation = "";
            String boardName = "";
            for (Object key : errMap.keySet()) {
                if (key instanceof TargetBoard) {
                    TargetBoard tarBoard = (TargetBoard) key;
                    // A board-level error gets one marker, with the board's error text as message
                    // and an empty source ID.
                    markerMap.put(createMarker(tarBoard.getError(), "[" + target + "]", "", IMarker.SEVERITY_ERROR), key); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                } else if (key instanceof TargetData) {
                    TargetData data = (TargetData) key;
                    boardName = errMap.get(key).getName();
                    // An empty board name is shown as "<Undefined>".
                    boardName = Tools.isEmpty(boardName) ? "<Undefined>" : boardName;
                    if (data instanceof BoardData) {
                        // Location is "[type] name"; for a BoardData the name is the board name,
                        // and for other data it is the data's own name or "<Undefined>".
                        dataLocation = "[" + data.getDataType() + "] " + boardName;
                    } else {
                        dataLocation = "[" + data.getDataType() + "] " + (Tools.isEmpty(data.getName()) ? "<Undefined>" : data.getName());
                    }
                    BoardData board = errMap.get(key);
                    ErrorType[] errors = data.getErrors();
                    if (errors != null) {
                        // Each ErrorType on the data becomes its own marker, and all of them map
                        // back to the same data object.
                        for (ErrorType e : errors) {
                            markerMap.put(createMarker(ErrorMessages.getErrorMsg(e), dataLocation, board.getName(), IMarker.SEVERITY_ERROR), key);
                        }
                    }
                }
            }
            // Each error entry of each group becomes a marker whose location is "[" +
            // DataField.GroupView + "]" followed by the group name, or "<Undefined>" when that is
            // empty; the source ID is null.
            for (Map.Entry<GroupView, HashMap<String, ErrorType>> groupEntry : groupErrorMap.entrySet()) {
                GroupView groupKey = groupEntry.getKey();
                HashMap<String, ErrorType> groupErrors = groupEntry.getValue();
                for (Map.Entry<String, ErrorType> entry : groupErrors.entrySet()) {
                    ErrorType errorType = entry.getValue();
                    if (Tools.isEmpty(groupKey.getGroupName())) {
                        markerMap.put(createMarker(ErrorMessages.getErrorMsg(errorType), "[" + DataField.GroupView + "]" + "<Undefined>", null,
                                IMarker.SEVERITY_ERROR), groupKey);
                    } else {
                        markerMap.put(createMarker(ErrorMessages.getErrorMsg(errorType), "[" + DataField.GroupView + "]" + groupKey.getGroupName(), null,
                                IMarker.SEVERITY_ERROR), groupKey);
                    }
                }
            }
            // The title image is set through asyncExec, so it is applied after the current UI
            // work.
            setTRETitleImage(titleErrorImage);
        } else {
            // No board or group errors were found, so the normal title image is restored.
            setTRETitleImage(titleImage);
        }
    }

    /**
     * @param targetBoard
     * @return
     *        key: GroupView.GROUP, value: ErrorType-errorMsg map concerning this GroupView
     */
    private HashMap<GroupView, HashMap<String, ErrorType>> getErrorsFromGroupView(TargetBoard targetBoard) {
        // Collects group errors across all boards into one map; groups that have no errors are
        // left out.
        HashMap<GroupView, HashMap<String, ErrorType>> groupErrorsMap = new HashMap<GroupView, HashMap<String, ErrorType>>();
        BoardData[] boards = targetBoard.getBoards();
        for (BoardData board : boards) {
            GroupView[] groupViews = board.getAllGroupView();
            getErrors(groupErrorsMap, groupViews);
        }
        return groupErrorsMap;
    }

    /**
     * Walks the group tree depth-first: only items of type GROUP are examined, their non-empty
     * error maps are stored, and their child items are searched in turn.
     */
    private void getErrors(HashMap<GroupView, HashMap<String, ErrorType>> groupErrorsMap, GroupView[] groupViews) {
        for (GroupView groupView : groupViews) {
            /*
            * groups contain subgroups or registers;
            * error information is only collected from groups, recursing into their items
            */
            if (groupView.getType().equals(GroupView.ViewType.GROUP)) {
                HashMap<String, ErrorType> groupErrors = groupView.getErrors();
                if (groupErrors.size() != 0) {
                    groupErrorsMap.put(groupView, groupErrors);
                }
                // Non-group items such as registers are not searched, since only GROUP items reach
                // this recursive call.
                getErrors(groupErrorsMap, groupView.getAllGroupTtems());
            }
        }
    }

    /**
     * Posts the title image change to the UI thread with asyncExec, so the caller does not wait
     * for it.
     */
    private void setTRETitleImage(final Image image) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                setTitleImage(image);
            }
        });
    }

    /**
     * Returns null when the resource is missing or marker creation throws a CoreException;
     * otherwise the marker carries severity, message, location and the board name as source ID.
     */
    private IMarker createMarker(String message, String Location, String boardName, int severity) {
        try {
            if (resource == null || !resource.exists()) {
                return null;
            } else {
                IMarker marker = resource.createMarker(PROBLEMS_MARKER_ID);
                marker.setAttribute(IMarker.SEVERITY, severity);
                marker.setAttribute(IMarker.MESSAGE, message);
                marker.setAttribute(IMarker.LOCATION, Location);
                marker.setAttribute(IMarker.SOURCE_ID, boardName);
                return marker;
            }
        } catch (CoreException e) {
            return null;
        }
    }

    /**
     * Deletes every marker of the problem type and its subtypes on the resource and its children,
     * whether or not this editor created it; a CoreException is ignored.
     */
    private void removeErrorMarkers() {
        try {
            if (resource == null || !resource.exists()) {
                return;
            } else {
                resource.deleteMarkers(PROBLEMS_MARKER_ID, true, IResource.DEPTH_INFINITE);
            }
        } catch (CoreException e) {
        }
    }

    /**
     * Builds the map used by addErrorMarkers: a board-level error maps the TargetBoard to null,
     * each erroneous BoardData maps to itself, and each erroneous item of every TargetDataType
     * maps to the board that contains it.
     */
    private HashMap<Object, BoardData> getErrorsFromTargetBoard(TargetBoard targetBoardData) {
        HashMap<Object, BoardData> map = new HashMap<Object, BoardData>();
        String targetError = targetBoardData.getError();
        if (targetError != null) {
            map.put(targetBoardData, null);
        }
        BoardData[] boards = targetBoardData.getBoards();
        for (BoardData b : boards) {
            if (b.hasError()) {
                map.put(b, b);
            }
            for (TargetDataType type : TargetDataType.values()) {
                TargetData[] tDatas = b.getAllDataOfType(type);
                if (tDatas != null) {
                    for (TargetData t : tDatas) {
                        BitFieldData bit;
                        // A bit field that no register references is skipped entirely, so its
                        // errors produce no marker.
                        if (t instanceof BitFieldData && (bit = (BitFieldData) t) != null && bit.getRefRegisters() == null) {
                            continue;
                        }
                        if (t.hasError()) {
                            map.put(t, b);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Creates ten actions bound to this file; all start disabled except insert and select-all, and
     * pageChange later points them at the active tab.
     */
    private void createActions() {
        TREAction action = TREActionFactory.undo.create(file, ActionFactory.UNDO.getCommandId());
        actionMap.put(ActionFactory.UNDO.getId(), action);
        action.setEnabled(false);

        action = TREActionFactory.redo.create(file, ActionFactory.REDO.getCommandId());
        actionMap.put(ActionFactory.REDO.getId(), action);
        action.setEnabled(false);

        action = TREActionFactory.cut.create(file, ActionFactory.CUT.getCommandId());
        actionMap.put(ActionFactory.CUT.getId(), action);
        action.setEnabled(false);

        action = TREActionFactory.copy.create(file, ActionFactory.COPY.getCommandId());
        actionMap.put(ActionFactory.COPY.getId(), action);
        action.setEnabled(false);

        action = TREActionFactory.paste.create(file, ActionFactory.PASTE.getCommandId());
        actionMap.put(ActionFactory.PASTE.getId(), action);
        action.setEnabled(false);

        action = TREActionFactory.delete.create(file, ActionFactory.DELETE.getCommandId());
        actionMap.put(ActionFactory.DELETE.getId(), action);
        action.setEnabled(false);

        action = TREActionFactory.insert.create(file, "com.belbelio.eclipse.targetregistereditor.action.insert");
        actionMap.put("com.belbelio.eclipse.targetregistereditor.action.insert", action);

        // The selectRow and selectCol actions are stored under the moveup and movedown IDs, and
        // those IDs are the keys used to find them in actionMap.
        action = TREActionFactory.selectRow.create(file, "com.belbelio.eclipse.targetregistereditor.action.moveup");
        actionMap.put("com.belbelio.eclipse.targetregistereditor.action.moveup", action);
        action.setEnabled(false);

        action = TREActionFactory.selectCol.create(file, "com.belbelio.eclipse.targetregistereditor.action.movedown");
        actionMap.put("com.belbelio.eclipse.targetregistereditor.action.movedown", action);
        action.setEnabled(false);

        action = TREActionFactory.selectAll.create(file, ActionFactory.SELECT_ALL.getCommandId());
        actionMap.put(ActionFactory.SELECT_ALL.getId(), action);
    }

    /**
     * Returns the live map held by the editor, which createNew clears and refills when the input
     * changes.
     */
    public HashMap<String, TREAction> getActions() {
        return actionMap;
    }

    /**
     * Load data from tcf/pcf
     * @param file
     */
    private void loadDataFromTCFFile(final File file) {
        // Parsing runs inside a ProgressMonitorDialog with fork set to true and cancel set to
        // false, so it runs off the UI thread while the dialog blocks input until it finishes;
        // exceptions from the runnable arrive wrapped in InvocationTargetException and are shown
        // in an error dialog.
        IRunnableWithProgress runnable = new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

                // The total is unknown, so the dialog shows an indeterminate progress bar.
                monitor.beginTask(Messages.getString("TargetRegisterEditor.LoadData") + file.getName(), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

                XMLParser parser = XMLFactory.createXMLParser(file);
                parser.parse();

                // set data to TargetBoard
                targetBoard.setBoards(parser.getBoards());
                // The split flag from the parser is copied only for peripheral library boards.
                if (targetBoard.getType().equals(TargetType.PeripheralLib)) {
                    targetBoard.setIsSplited(parser.getSplited());
                }
                File[] fs = parser.getIncludeFiles();
                // A failing include file is skipped on its own, so the other include files are
                // still added.
                for (File f : fs) {
                    try {
                        targetBoard.addIncludeFile(f);
                    } catch (Exception ex) {
                        // Ignore
                    }
                }

                // Show errors encountered while parsing the XML file
                ConversionStatusMsg[] errs = parser.getErrors();
                // Parser errors are only written to the log as warnings; loading still goes on.
                if (errs != null) {
                    for (ConversionStatusMsg msg : errs) {
                        Log.warning(msg.toString(), null);
                    }
                }

                // The validation mode is set from the preference with no board given, and
                // validateData then validates the whole board explicitly.
                DataFactory.setValidateMode(ValidationMode.valueOf(store.getString("Validation")), null);
                targetBoard.validateData();
            }
        };

        Shell shell = getSite().getShell();
        try {
            new ProgressMonitorDialog(shell).run(true, false, runnable);
        } catch (InvocationTargetException e) {
            ErrorDialog.openError(shell, Messages.getString("TargetRegisterEditor.ErrorLoadData"), e.getLocalizedMessage(), null); //$NON-NLS-1$
        } catch (InterruptedException e) {
            ErrorDialog.openError(shell, Messages.getString("TargetRegisterEditor.ErrorLoadData"), e.getLocalizedMessage(), null); //$NON-NLS-1$
        }
    }

    /**
     * Hands the active board to each tab as both old and new board; a false refreshToolsInfo would
     * leave the configuration tab out, but the only call here passes true.
     */
    private void initTabs(boolean refreshToolsInfo) {
        BoardData bd = targetBoard.getActiveBoard();
        tabOverview.boardChanged(bd, bd);
        tabMemoryTable.boardChanged(bd, bd);
        tabPeriphTable.boardChanged(bd, bd);
        tabRegisterTable.boardChanged(bd, bd);
        tabEnumTable.boardChanged(bd, bd);
        tabPeriphGraphic.boardChanged(bd, bd);
        tabMemoryGraphic.boardChanged(bd, bd);
        if (tabConcatRegTable != null) {
            tabConcatRegTable.boardChanged(bd, bd);
        }
        if (refreshToolsInfo) {
            tabConfig.boardChanged(bd, bd);
        }
        tabGroupView.boardChanged(bd, bd);
    }

    /**
     * Makes the editor the jump listener of every tab, including both the table and graphic tabs
     * of the memory and peripheral pages.
     */
    private void addTabsListener() {
        tabOverview.setJumpListener(this);
        tabMemoryTable.setJumpListener(this);
        tabPeriphTable.setJumpListener(this);
        tabRegisterTable.setJumpListener(this);
        tabEnumTable.setJumpListener(this);
        tabPeriphGraphic.setJumpListener(this);
        tabMemoryGraphic.setJumpListener(this);
        tabConfig.setJumpListener(this);
        if (tabConcatRegTable != null) {
            tabConcatRegTable.setJumpListener(this);
        }
        tabGroupView.setJumpListener(this);
    }

    @Override
    public boolean isSaveOnCloseNeeded() {
        // Delegates to the default dirty-based answer; doSaveAs uses it to decide whether to save
        // first.
        return super.isSaveOnCloseNeeded();
    }

    /**
     * Each tab is checked for null because a tab whose construction failed in createPages was
     * never created.
     */
    private void disposePages() {
        if (tabOverview != null) {
            tabOverview.dispose();
        }
        if (tabMemoryTable != null) {
            tabMemoryTable.dispose();
        }
        if (tabPeriphTable != null) {
            tabPeriphTable.dispose();
        }
        if (tabRegisterTable != null) {
            tabRegisterTable.dispose();
        }
        if (tabEnumTable != null) {
            tabEnumTable.dispose();
        }
        if (tabPeriphGraphic != null) {
            tabPeriphGraphic.dispose();
        }
        if (tabMemoryGraphic != null) {
            tabMemoryGraphic.dispose();
        }
        if (tabConfig != null) {
            tabConfig.dispose();
        }
        if (tabXmlEditor != null) {
            tabXmlEditor.dispose();
        }
        if (tabConcatRegTable != null) {
            tabConcatRegTable.dispose();
        }
        if (tabGroupView != null) {
            tabGroupView.dispose();
        }
    }

    /**
     * The <code>MultiPageEditorPart</code> implementation of this <code>IWorkbenchPart</code> method disposes all nested editors. Subclasses may extend.
     */
    @Override
    public void dispose() {
        // Tabs are disposed before the outline, board and actions, and the workspace, preference
        // and menu listeners are removed before super.dispose.
        disposePages();

        if (fOutlinePage != null) {
            fOutlinePage.dispose();
        }
        if (targetBoard != null) {
            targetBoard.dispose();
        }
        // Releases the action factory's state for this file before the editor's own action objects
        // are disposed.
        TREActionFactory.dispose(file);
        if (actionMap != null) {
            for (TREAction action : actionMap.values()) {
                action.dispose();
            }
        }
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        store.removePropertyChangeListener(this);

        if (editMenu != null) {
            if (listener != null) {
                editMenu.removeMenuListener(listener);
            }
        }

        super.dispose();
    }

    /**
     * Saves the multi-page editor's document.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // Saves through the nested XML editor, revalidates the board, and then refreshes the
        // outline, focus and markers.
        tabXmlEditor.doSave(monitor);
        targetBoard.validateData();
        // The mode argument is ignored here because modeChange is false.
        refesh(false, ValidationMode.BasicMode);
        // The dirty flag is cleared only when the XML editor reports it has nothing left to save.
        if (!tabXmlEditor.isDirty()) {
            clearTabsDirty();
        }
    }

    /**
     * UI work runs through syncExec because this is called from a background job; markers are
     * rebuilt there too, after the tab refresh.
     */
    private void refesh(final boolean modeChange, final ValidationMode mode) {
        // syncExec blocks the caller until the UI work is done; this lets the background job from
        // propertyChange apply the mode before it finishes.
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                // The mode is applied before markers are rebuilt, so the markers reflect the newly
                // chosen validation mode.
                if (modeChange) {
                    DataFactory.setValidateMode(mode, targetBoard);
                }
                if (fOutlinePage != null) {
                    fOutlinePage.refresh();
                }
                // Only a page that has a TargetTab is refocused, and its menu actions are
                // revalidated.
                if (newPageIndex != -1 && newPageIndex < targetPagesNumber) {
                    TargetTab newTab = targetPages[newPageIndex];
                    if (newTab != null) {
                        newTab.setFocus();
                        newTab.validateMenuActions();
                    }
                }
                addErrorMarkers();
            }
        });
    }

    /*
     * (non-Javadoc) Method declared on IEditorPart.
     */
    @Override
    public void doSaveAs() {
        // Pending changes are saved first, then Save As runs through the XML editor, whose input
        // may now be the new file.
        if (isSaveOnCloseNeeded()) {
            tabXmlEditor.doSave(null);
        }
        tabXmlEditor.doSaveAs();

        addErrorMarkers();
        IEditorInput editorInput = tabXmlEditor.getEditorInput();
        // createNew rebuilds the pages only if the XML editor's input now points at another file.
        createNew(editorInput);
    }

    /**
     * Rebuilds all pages for the given input if it refers to a different file.
     */
    private void createNew(final IEditorInput editorInput) {
        // Runs as a hidden system UIJob, so the rebuild happens later on the UI thread.
        UIJob job = new UIJob("Refresh") { //$NON-NLS-1$

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                File newFile = initFileObject(editorInput);
                // An input that cannot be resolved to a file leaves the editor as it is.
                if (newFile == null) {
                    return Status.OK_STATUS;
                }
                String name = newFile.getPath();
                String old = file.getPath();
                // The editor is rebuilt only when the new file or path differs from the current
                // one; saving to the same file changes nothing.
                if (!newFile.equals(file) || !name.equals(old)) {
                    setInput(editorInput);
                    file = newFile;
                    targetBoard.dispose();
                    // Pages are removed from last to first so the remaining indexes stay valid
                    // during the loop.
                    for (int i = targetPagesNumber - 1; i >= 0; i--) {
                        removePage(i);
                    }

                    // Actions and the menu listener are dropped because the createPages call below
                    // creates new ones.
                    for (TREAction action : actionMap.values()) {
                        action.dispose();
                    }
                    actionMap.clear();
                    if (editMenu != null && listener != null) {
                        editMenu.removeMenuListener(listener);
                    }
                    createPages();
                    // An open outline is reloaded for the new file and reconnected to the newly
                    // created tabs.
                    if (fOutlinePage != null) {
                        fOutlinePage.reNew(newFile);
                        connectOutline();
                    }
                    setTitleToolTip(editorInput.getToolTipText());
                }
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Sets the focus to this part.
     */
    @Override
    public void setFocus() {
        super.setFocus();
        // Focus passes to the current tab only after a page has become active, with lastActivePage
        // checked against the page count.
        if (lastActivePage >= 0 && lastActivePage < targetPagesNumber) {
            targetPages[lastActivePage].setFocus();
        }
    }

    /**
     * Checks that the input resolves to a TCF or PCF file of the matching target type.
     */
    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // Checks run in order: the input must resolve to a file, the name must end in .tcf or
        // .pcf, and the XML type must match; any failure throws PartInitException, so super.init
        // runs only for accepted files.
        file = initFileObject(editorInput);
        if (file == null) {
            throw new PartInitException(Messages.getString("ErrMessage.InvalidInput")); //$NON-NLS-1$
        }
        // check out if this is TCF or PCF file
        String fileName = file.getName().toLowerCase();
        if (!(fileName.endsWith(".tcf") || fileName.endsWith(".pcf"))) {
            throw new PartInitException("Could not open " + file.getName() + " by this editor");
        }
        TargetType type = XMLFactory.checkXMLType(file);
        // For example, a file named x.tcf whose XML is a peripheral library is rejected, and so is
        // a .pcf file whose XML is a device.
        if (fileName.endsWith(".tcf")) {
            if (type != TargetType.Device) {
                throw new PartInitException("This is not a valid device file");
            }
        } else if (fileName.endsWith(".pcf")) {
            if (type != TargetType.PeripheralLib) {
                throw new PartInitException("This is not a valid peripheral library file");
            }
        }
        super.init(site, editorInput);
    }

    /**
     * Handles three kinds of input: workspace files (refreshed from disk first), storage inputs
     * (using the storage's full path) and URI inputs; any other kind gives null.
     */
    private File initFileObject(IEditorInput editorInput) {
        File fileObj = null;
        if (editorInput instanceof IFileEditorInput) {
            IFile ifile = ((IFileEditorInput) editorInput).getFile();
            try {
                // A failed refresh is only logged, and the File is still built from the IFile's
                // location.
                ifile.refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (CoreException e) {
                Log.error(e.getLocalizedMessage(), e);
            }
            fileObj = new File(ifile.getLocationURI());

        } else if (editorInput instanceof IStorageEditorInput) {
            try {
                IPath path = ((IStorageEditorInput) editorInput).getStorage().getFullPath();
                // A storage with no path gives null, which makes init throw and makes createNew do
                // nothing.
                if (path == null) {
                    return null;
                }
                path.append(editorInput.getName());
                fileObj = path.toFile();
            } catch (CoreException e) {
                return null;
            }
        }
        // EFS
        else if (editorInput instanceof IURIEditorInput) {
            fileObj = new File(((IURIEditorInput) editorInput).getURI());
        }
        return fileObj;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
     */
    @Override
    public boolean isSaveAsAllowed() {
        // Save As is always offered; doSaveAs then rebuilds the editor if the file changes.
        return true;
    }

    @Override
    public boolean isDirty() {
        // Reflects only the flag that contentsChanged sets and clearTabsDirty clears.
        return isTabsDirty();
    }

    /**
     * Is this page's or any registertable's editor dirty?
     *
     * @return <code>true</code> if dirty, and <code>false</code> otherwise
     */
    private boolean isTabsDirty() {
        return isTabsDirty;
    }

    /**
     * This page's and register table's dirty state is cleared.
     */
    private void clearTabsDirty() {
        // PROP_DIRTY is fired even when the flag was already clear.
        if (isTabsDirty) {
            isTabsDirty = false;
        }
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public void resourceChanged(final IResourceChangeEvent event) {

        // Only PRE_CLOSE is handled; the work is posted to the UI thread with asyncExec because
        // workbench pages can be reached only from there.
        int type = event.getType();
        switch (type) {
            case IResourceChangeEvent.PRE_CLOSE:
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
                        for (int i = 0; i < pages.length; i++) {
                            // For PRE_CLOSE the event resource is the closing project; each page
                            // whose editor shows a file of that project closes it, with save set
                            // to true.
                            if (tabXmlEditor.getEditorInput() instanceof FileEditorInput
                                    && ((FileEditorInput) tabXmlEditor.getEditorInput()).getFile().getProject().equals(event.getResource())) {
                                IEditorPart editorPart = pages[i].findEditor(tabXmlEditor.getEditorInput());
                                pages[i].closeEditor(editorPart, true);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * For pages that have a TargetTab, the old tab stops listening to board data, the new tab
     * starts, and all actions move to the new tab's executor.
     */
    @Override
    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
        if (newPageIndex < targetPagesNumber) {
            if (lastActivePage >= 0 && lastActivePage < targetPagesNumber) {
                targetBoard.removeDataChangeListener(targetPages[lastActivePage]);
            }
            this.newPageIndex = newPageIndex;
            TargetTab newTab = targetPages[newPageIndex];
            // route the editor actions to the new tab
            updateExecutor(newTab.getActionExecutor());
            targetBoard.addDataChangeListener(newTab);
            // When page index 2 becomes active, the group view tab is removed and added back as a
            // data listener, so it keeps getting board changes along with the new tab.
            if (newPageIndex == 2) {
                targetBoard.removeDataChangeListener(tabGroupView);
                targetBoard.addDataChangeListener(tabGroupView);
            }
            // A RegisterTable gets beforeFocusLost when it is left, before the new tab takes
            // focus.
            if (lastActivePage >= 0) {
                TargetTab lastTab = targetPages[lastActivePage];
                if (lastTab instanceof RegisterTable) {
                    lastTab.beforeFocusLost();
                }
            }
            newTab.setFocus();
        }
        // Updated for every page index, so later callers find the page that is now active.
        lastActivePage = newPageIndex;
    }

    @Override
    public void jumpToPage(TargetPageType pageType, Object context) {
        // Returns early when the current tab already has the requested page type.
        if (lastActivePage < targetPagesNumber) {
            if (targetPages[lastActivePage].getPageType() == pageType) {
                return;
            }
        }
        int idx = -1;
        switch (pageType) {
            case Overview:
                idx = pageIdxOverview;
                break;
            case Enumeration:
                idx = pageIdxEnumeration;
                break;
            case Register:
            // Bit fields have no page of their own, so they open the register page.
            case BitField:
                idx = pageIdxRegister;
                break;
            case MapRule:
                idx = pageIdxMapRule;
                break;
            case Memory:
                idx = pageIdxMemory;
                break;
            // The graphic and table variants swap the tab in the shared page slot: the old tab
            // stops listening to board data before it is replaced.
            case Memory_Graphic:
                idx = pageIdxMemory;
                targetBoard.removeDataChangeListener(targetPages[idx]);
                targetPages[idx] = tabMemoryGraphic;
                break;
            case Memory_Table:
                idx = pageIdxMemory;
                targetBoard.removeDataChangeListener(targetPages[idx]);
                targetPages[idx] = tabMemoryTable;
                break;
            case Peripheral:
                idx = pageIdxPeripheral;
                break;
            case Peripheral_Graphic:
                idx = pageIdxPeripheral;
                targetBoard.removeDataChangeListener(targetPages[idx]);
                targetPages[idx] = tabPeriphGraphic;
                break;
            case Peripheral_Table:
                idx = pageIdxPeripheral;
                targetBoard.removeDataChangeListener(targetPages[idx]);
                targetPages[idx] = tabPeriphTable;
                break;
            case Configuration:
                idx = pageIdxToolsInfo;
                break;
            case Concat_Register:
                idx = pageIdxConcatReg;
                break;
            default:
                break;
        }
        // Page types with no case leave idx at -1, and nothing happens.
        if (idx >= 0) {
            setActivePage(idx);
            if (idx < targetPagesNumber) {
                targetPages[idx].setFocus();
            }
        }
    }

    private void updateExecutor(ITREActionExecutor executor) {
        // All actions share one executor, the one that belongs to the active tab.
        for (TREAction action : actionMap.values()) {
            action.setExecutor(executor);
        }
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public Object getAdapter(Class required) {
        // The outline page is created and connected on the first request only; later requests get
        // the same instance.
        if (IContentOutlinePage.class.equals(required)) {
            if (fOutlinePage == null) {
                fOutlinePage = new TargetOutlinePage(file, this);
                connectOutline();
            }
            return fOutlinePage;
        }
        // Returning the editor for IGotoMarker lets the workbench send marker navigation to
        // gotoMarker.
        if (required == IGotoMarker.class) {
            return this;
        }
        if (required == TargetRegisterEditor.class) {
            return this;
        }
        return super.getAdapter(required);
    }

    private void connectOutline() {
        // Every tab in targetPages, plus both table tabs (which may not be in targetPages at the
        // moment), sends its selections to the outline, and the outline sends its selections back
        // to selectionChanged.
        for (int i = 0; i < targetPagesNumber; i++) {
            targetPages[i].setSelectionListener(fOutlinePage);
        }
        tabMemoryTable.setSelectionListener(fOutlinePage);
        tabPeriphTable.setSelectionListener(fOutlinePage);
        fOutlinePage.setSelectionListener(this);
    }

    @Override
    public void selectionChanged(TargetSelectionEvent event) {
        TargetPageType pageType = event.getPageType();
        Object context = event.getContext();
        // Map rule, power domain and tools-info selections all go to the configuration page, with
        // the original page type passed on as the context.
        if (pageType == TargetPageType.MapRule || pageType == TargetPageType.Power_Domain || pageType == TargetPageType.ToolsInfo) {
            context = pageType;
            pageType = TargetPageType.Configuration;
        }

        TargetPageType lastType = targetPages[lastActivePage].getPageType();
        // Jumps unless the request is for the memory or peripheral page and one of its graphic or
        // table variants is already showing.
        if (needJump(pageType, lastType)) {
            jumpToPage(pageType, context);
        }

        // Works on the tab that is current after any jump, since pageChange has updated
        // lastActivePage.
        if (lastActivePage < targetPagesNumber) {
            TargetTab tab = targetPages[lastActivePage];
            tab.setSelection(event.getData(), context);
        }
    }

    private boolean needJump(TargetPageType pageType, TargetPageType lastType) {

        // For example, a Memory request while Memory_Table is showing returns false, so the table
        // stays and just takes the selection.
        if (pageType == TargetPageType.Memory && (lastType == TargetPageType.Memory_Graphic || lastType == TargetPageType.Memory_Table)) {
            return false;
        }
        if (pageType == TargetPageType.Peripheral && (lastType == TargetPageType.Peripheral_Graphic || lastType == TargetPageType.Peripheral_Table)) {
            return false;
        }
        return true;
    }

    @Override
    public void contentsChanged(TargetData data, Object field) {
        // Only the first change after a clean state fires PROP_DIRTY; later changes only find the
        // flag already set.
        if (!isTabsDirty) {
            isTabsDirty = true;
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }

    /**
     * Public way in for rebuilding the editor on a new input; the rebuild happens only when the
     * input points at another file.
     */
    public void refresh(final IEditorInput input) {
        createNew(input);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event == null) {
            return;
        }
        // Only the "Validation" preference is handled; its new value must be a ValidationMode
        // name.
        if ("Validation".equals(event.getProperty())) { //$NON-NLS-1$
            final String modeName = (String) event.getNewValue();
            // Runs in a background Job; refesh then does the mode change and the UI refresh on the
            // UI thread through syncExec.
            Job job = new Job("Processing " + modeName) {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    refesh(true, ValidationMode.valueOf(modeName));
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }
    }

}
