/*
 * Starts the browser once for the whole class and drives its tree, table, menus, popups and
 * dialogs as a user would, then checks the files on disk and the rows shown. All tests share the
 * static frame, so each one first selects its own per-test folder in the tree. Actions run on the
 * event thread through edt, while anything that opens a modal dialog is queued with invokeLater
 * and its window is then polled with waitWindow. The last test loads a second copy of FBFrame
 * through its own class loader to see what a new start reads back.
 */
package com.novell.application.filebrowser;

import static org.junit.Assert.*;

import com.novell.application.filesearch.FileSearchAttributes;
import com.novell.application.filesearch.FileSearchDisplay;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file browser as FBFrame.main starts it, with java.home pointing at a temporary folder and
 * System.exit turned into an exception.
 */
public class FBFrameTest {
    /**
     * The class-wide temporary folder that java.home points at; the associations test reads
     * lib/FBAssociations.properties from it after main has run.
     */
    static File home;
    static File startFolder;
    /**
     * Found by scanning Frame.getFrames after main. It stays open for every test, so tree
     * selection, table contents and clipboard carry over from one test to the next.
     */
    static FBFrame frame;
    /**
     * Volatile because checkExit may run on the event thread while the test thread reads it; a
     * test that expects an exit resets it afterwards.
     */
    static volatile boolean exitCalled;

    @ClassRule
    public static TemporaryFolder homeDir = new TemporaryFolder();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A fresh, empty folder for each test, so the table rows hold only what the test made: folders
     * sort before files, as in z, x.fbt, y.txt.
     */
    File work;

    @BeforeClass
    public static void start() throws Exception {
        new JLabel("x").getPreferredSize(); // Swing and fonts settle on the real java.home first
        home = homeDir.getRoot();
        // Made empty here; the associations test expects a properties file in it once main has
        // run.
        new File(home, "lib").mkdir();
        System.setProperty("java.home", home.getPath());
        System.setSecurityManager(new SecurityManager() {
            // An empty check grants every permission, including the one stop needs to remove this
            // manager again.
            public void checkPermission(Permission p) {
            }

            // Throwing here stops the exit. The flag still records the call when the event thread
            // swallows the exception.
            public void checkExit(int status) {
                exitCalled = true;
                throw new SecurityException("exit");
            }
        });
        // Runs main on the event thread and waits, so the frame exists and is shown before the
        // frame search below.
        SwingUtilities.invokeAndWait(() -> FBFrame.main(new String[0]));
        for (Frame f : Frame.getFrames())
            if (f instanceof FBFrame)
                frame = (FBFrame) f;
        // Read once, right after start, before any test moves the selection.
        startFolder = frame.tree.getSelectedNode().getFile();
    }

    @AfterClass
    public static void stop() {
        System.setSecurityManager(null);
        // Also closes leftover dialogs and any frame that a second start opened.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    @Before
    public void folder() {
        work = tmp.getRoot();
    }

    static void edt(Runnable r) throws Exception {
        // An assertion failing inside r comes back wrapped in an InvocationTargetException, which
        // fails the calling test.
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(BooleanSupplier b) throws Exception {
        // Polls at most 100 times, 50 ms apart (about 5 seconds), then asserts once more, so a
        // timeout fails instead of passing silently.
        for (int i = 0; i < 100 && !b.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(b.getAsBoolean());
    }

    /** Waits for a shown window of the class, that a call made with invokeLater opens. */
    static Window waitWindow(Class c) throws Exception {
        // A one-element array because the lambda can't assign a local variable; if several windows
        // match, the last one is kept.
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (c.isInstance(w) && w.isShowing())
                    found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    /** An item of the Edit menu. */
    static JMenuItem item(int i) {
        // Indexed with the FBNodePopup constants: the Edit menu and the popups share one item
        // order.
        return (JMenuItem) frame.menuEdit.getMenuComponent(i);
    }

    /** Opens the Edit menu as after a click in the table or tree: the items follow its selection. */
    static void openMenu(Object focused) {
        // The frame's menu handler reads lastFocusComponent to enable the items for the table or
        // the tree, so it is set before calling the handler directly.
        frame.lastFocusComponent = focused;
        frame.menuSelected(null);
    }

    /** An item of the table's popup, which works on the table whatever has the focus. */
    static JMenuItem popup(int i) {
        return (JMenuItem) frame.table.popup.getComponent(i);
    }

    static void selectRow(String name) {
        // Replaces the selection on a match; with no match it stays as it was, and with duplicates
        // the last row wins.
        for (int i = 0; i < frame.table.getRowCount(); i++)
            if (frame.table.getValueAt(i, 0).toString().equals(name))
                frame.table.setRowSelectionInterval(i, i);
    }

    @Test
    public void browseListsRootsFoldersAndFiles() throws Exception {
        assertEquals(new File(System.getProperty("user.dir")), startFolder);
        assertEquals(File.listRoots()[0], ((FBNode) frame.getRootNode().getChildAt(0)).getFile());
        new File(work, "d").mkdir();
        Files.write(new File(work, "f.txt").toPath(), "abc".getBytes());
        edt(() -> frame.tree.selectFile(work));
        assertEquals(work, frame.tree.getSelectedNode().getFile());
        assertEquals("d", frame.table.getValueAt(0, 0).toString());
        assertEquals("f.txt", frame.table.getValueAt(1, 0).toString());
        // Column 1 holds the size as a Long: "abc" is 3 bytes.
        assertEquals(3L, frame.table.getValueAt(1, 1));
        assertEquals("d", frame.tree.getSelectedNode().getChildAt(0).toString());
    }

    @Test
    public void newFileAndFolderThenRename() throws Exception {
        edt(() -> frame.tree.selectFile(work));
        // The button makes NEWFILE_FNAME. The menu's second new file is edited in the last row and
        // renamed, so no NEWFILE_FNAME + "1" may remain.
        edt(() -> frame.newfileButton.doClick());
        // Each edit is made in one event so a late focus change can't end it halfway.
        edt(() -> {
            frame.menuFileNewFile.doClick();
            assertTrue(frame.table.isEditing());
            assertEquals(frame.table.getRowCount() - 1, frame.table.getEditingRow());
            ((JTextField) frame.table.getEditorComponent()).setText("renamed.txt");
            frame.table.getCellEditor().stopCellEditing();
        });
        assertTrue(new File(work, FBFrame.NEWFILE_FNAME).isFile());
        assertTrue(new File(work, "renamed.txt").isFile());
        assertFalse(new File(work, FBFrame.NEWFILE_FNAME + "1").exists());
        edt(() -> {
            frame.menuFileNewDirectory.doClick();
            frame.table.getCellEditor().stopCellEditing();
        });
        assertTrue(new File(work, FBFrame.NEWDIR_FNAME).isDirectory());
        // The new folder becomes the first tree child, because work has no other folder.
        assertEquals(FBFrame.NEWDIR_FNAME, frame.tree.getSelectedNode().getChildAt(0).toString());
    }

    @Test
    public void newFileFromTheMenuWithTheTreeFocusedKeepsTheEdit() throws Exception {
        edt(() -> frame.tree.selectFile(work));
        edt(() -> frame.tree.requestFocus());
        waitFor(() -> frame.tree.isFocusOwner());
        // a click on File > New > File: the menu opens, the item closes it and runs
        edt(() -> { frame.menuFile.doClick(); MenuSelectionManager.defaultManager().clearSelectedPath(); frame.menuFileNewFile.doClick(); });
        // Focus moves asynchronously from the tree to the editor, so this polls instead of
        // checking once.
        waitFor(() -> frame.table.getEditorComponent() != null && frame.table.getEditorComponent().isFocusOwner());
        // Ends the edit so the next test doesn't start with an open editor.
        edt(() -> frame.table.getCellEditor().stopCellEditing());
    }

    @Test
    public void refreshShowsOutsideChangesAndUpSelectsParent() throws Exception {
        edt(() -> frame.tree.selectFile(work));
        new File(work, "later.txt").createNewFile();
        File sub = new File(work, "sub");
        sub.mkdir();
        edt(() -> frame.refreshButton.doClick());
        // Row 1, because the folder sub is listed first.
        assertEquals("later.txt", frame.table.getValueAt(1, 0).toString());
        assertEquals("sub", frame.tree.getSelectedNode().getChildAt(0).toString());
        edt(() -> frame.tree.selectFile(sub));
        edt(() -> frame.updirButton.doClick());
        assertEquals(work, frame.tree.getSelectedNode().getFile());
    }

    @Test
    public void withNoTreeSelectionRefreshKeepsTheTableAndNewAsksForAFolder() throws Exception {
        new File(work, "f.txt").createNewFile();
        edt(() -> frame.tree.selectFile(work));
        edt(() -> frame.tree.clearSelection());
        edt(() -> frame.refreshButton.doClick());
        assertEquals("f.txt", frame.table.getValueAt(0, 0).toString());
        // With nothing selected in the tree, both items show a message instead of creating
        // anything, so work keeps its single file.
        for (JMenuItem item : new JMenuItem[] { frame.menuFileNewDirectory, frame.menuFileNewFile }) {
            // Queued with invokeLater because the dialog is modal and would block invokeAndWait
            // until it closed.
            SwingUtilities.invokeLater(() -> item.doClick());
            Window w = waitWindow(FBMessageDialog.class);
            edt(() -> w.dispose());
        }
        assertEquals(1, work.list().length);
    }

    @Test
    public void copyCutPasteThroughClipboard() throws Exception {
        File a = new File(work, "a.txt");
        Files.write(a.toPath(), "a".getBytes());
        File dst = new File(work, "dst");
        new File(dst, "in").mkdirs();
        edt(() -> frame.tree.selectFile(work));
        edt(() -> { selectRow("a.txt"); popup(FBNodePopup.COPY).doClick(); });
        edt(() -> frame.tree.selectFile(dst));
        // The tree counts as focused, so the Edit menu pastes into the tree's selected folder dst.
        edt(() -> { openMenu(frame.tree); item(FBNodePopup.PASTE).doClick(); });
        assertTrue(a.exists() && new File(dst, "a.txt").exists());
        // cut a folder with its file from the table's popup, paste it from the tree's
        edt(() -> { selectRow("in"); popup(FBNodePopup.CUT).doClick(); });
        edt(() -> frame.tree.selectFile(work));
        // The tree's own popup pastes into work. As the copy was a cut, the folder leaves dst.
        edt(() -> ((JMenuItem) frame.tree.popup.getComponent(FBNodePopup.PASTE)).doClick());
        assertTrue(new File(work, "in").isDirectory() && !new File(dst, "in").exists());
    }

    @Test
    public void deleteAfterYes() throws Exception {
        // tmp's root is work, so target lies beside gone and is the one row left after the delete.
        File target = tmp.newFolder("target");
        new File(target, "keep").createNewFile();
        File d = new File(work, "gone");
        new File(d, "deep").mkdirs();
        new File(d, "deep/f").createNewFile();
        // A link inside the deleted folder: only the link may go, while keep in its target must
        // survive.
        Files.createSymbolicLink(new File(d, "link").toPath(), target.toPath());
        edt(() -> frame.tree.selectFile(work));
        edt(() -> selectRow("gone"));
        SwingUtilities.invokeLater(() -> popup(FBNodePopup.DELETE).doClick());
        JDialog dlg = (JDialog) waitWindow(JDialog.class);
        // Setting the option pane's value closes its dialog as if Yes had been pressed.
        edt(() -> ((JOptionPane) dlg.getContentPane().getComponent(0)).setValue(FBFrame.YES));
        waitFor(() -> !d.exists());
        // An empty event drains what the delete queued, so the table has been refreshed before the
        // row count is read.
        edt(() -> { });
        assertEquals(1, frame.table.getRowCount()); // target
        assertTrue(new File(target, "keep").exists());
    }

    @Test
    public void pasteRefusesAFolderIntoItself() throws Exception {
        File d = new File(work, "d");
        new File(d, "in").mkdirs();
        edt(() -> frame.tree.selectFile(work));
        edt(() -> { selectRow("d"); popup(FBNodePopup.COPY).doClick(); });
        edt(() -> frame.tree.selectFile(new File(d, "in")));
        // The table now shows d/in, so its popup pastes into a folder inside the copied d; a
        // message refuses it.
        SwingUtilities.invokeLater(() -> popup(FBNodePopup.PASTE).doClick());
        Window w = waitWindow(FBMessageDialog.class);
        edt(() -> w.dispose());
        assertFalse(new File(d, "in/d").exists());
    }

    @Test
    public void selectionSetsItemsAndSelectAllInverts() throws Exception {
        new File(work, "x.fbt").createNewFile();
        new File(work, "y.txt").createNewFile();
        new File(work, "z").mkdir();
        edt(() -> frame.tree.selectFile(work));
        edt(() -> { selectRow("x.fbt"); openMenu(frame.table); });
        assertTrue(item(FBNodePopup.RENAME).isEnabled() && item(FBNodePopup.PROPS).isEnabled());
        // Search is for folders only; the selected row is a file.
        assertFalse(item(FBNodePopup.SEARCH).isEnabled());
        edt(() -> { item(FBNodePopup.INVSELECT).doClick(); openMenu(frame.table); });
        // Inverting the selection of x.fbt (row 1 of z, x.fbt, y.txt) selects rows 0 and 2.
        assertArrayEquals(new int[] { 0, 2 }, frame.table.getSelectedRows());
        // Rename and Properties need exactly one selected row, while Delete works on several.
        assertFalse(item(FBNodePopup.RENAME).isEnabled() || item(FBNodePopup.PROPS).isEnabled());
        assertTrue(item(FBNodePopup.DELETE).isEnabled());
        edt(() -> item(FBNodePopup.SELECTALL).doClick());
        assertEquals(3, frame.table.getSelectedRowCount());
    }

    @Test
    public void editFileAndExecuteRunAssociatedCommands() throws Exception {
        File x = new File(work, "x.fbt");
        x.createNewFile();
        // %1 becomes the selected file's path, so the commands create x.fbt.ran and x.fbt.edit
        // beside it. They run as separate processes, hence the wait.
        frame.getAssociations().addAssociation("fbt", "touch %1.ran");
        frame.getAssociations().setDefaultEditCommand("touch %1.edit");
        edt(() -> frame.tree.selectFile(work));
        edt(() -> { selectRow("x.fbt"); openMenu(frame.table); item(FBNodePopup.EXECUTE).doClick(); item(FBNodePopup.EDITFILE).doClick(); });
        waitFor(() -> new File(work, "x.fbt.ran").exists() && new File(work, "x.fbt.edit").exists());
    }

    @Test
    public void propertiesRenamesTheFileAndItsRow() throws Exception {
        new File(work, "p.txt").createNewFile();
        edt(() -> frame.tree.selectFile(work));
        edt(() -> selectRow("p.txt"));
        SwingUtilities.invokeLater(() -> popup(FBNodePopup.PROPS).doClick());
        Window w = waitWindow(FileSearchAttributes.class);
        // The first text field in the dialog is taken to be the name field.
        edt(() -> { ((JTextField) find(w, JTextField.class, null)).setText("q.txt"); ((JButton) find(w, JButton.class, "OK")).doClick(); });
        waitFor(() -> new File(work, "q.txt").exists() && !w.isShowing());
        edt(() -> assertEquals("q.txt", frame.table.getValueAt(0, 0).toString()));
    }

    /** The first component of the class in c, with the text when one is given. */
    static Component find(Container c, Class k, String text) {
        for (Component x : c.getComponents()) {
            // The text test casts to AbstractButton, so text may only be given for button classes.
            // The search is depth-first, in component order.
            if (k.isInstance(x) && (text == null || text.equals(((AbstractButton) x).getText())))
                return x;
            Component y = x instanceof Container ? find((Container) x, k, text) : null;
            if (y != null)
                return y;
        }
        return null;
    }

    @Test
    public void searchOpensOnFolderAndClosesAlone() throws Exception {
        new File(work, "s").mkdir();
        edt(() -> frame.tree.selectFile(work));
        edt(() -> { selectRow("s"); popup(FBNodePopup.SEARCH).doClick(); });
        Window w = waitWindow(FileSearchDisplay.class);
        // Closing the search window must dispose it alone, leaving the browser open and never
        // calling exit.
        edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        assertFalse(exitCalled);
        assertFalse(w.isDisplayable());
        assertTrue(frame.isShowing());
        edt(() -> popup(FBNodePopup.SEARCH).doClick());
        FileSearchDisplay x = (FileSearchDisplay) waitWindow(FileSearchDisplay.class);
        edt(() -> ((JMenuBar) x.getContentPane().getComponent(0)).getMenu(0).getItem(0).doClick()); // File > Exit
        assertFalse(exitCalled || x.isDisplayable());
        assertTrue(frame.isShowing());
    }

    @Test
    public void associationsDialogStoresRows() throws Exception {
        File file = new File(home, "lib/FBAssociations.properties");
        assertTrue(file.exists());
        SwingUtilities.invokeLater(() -> frame.menuOptionsAssociations.doClick());
        FBAssociationsDialog dlg = (FBAssociationsDialog) waitWindow(FBAssociationsDialog.class);
        edt(() -> {
            // Deletes the first row in sorted order, adds one row and confirms, which writes the
            // table back to the file.
            dlg.assocTable.setRowSelectionInterval(0, 0);
            dlg.deleteButton.doClick();
            dlg.addButton.doClick();
            int row = dlg.assocTable.getRowCount() - 1;
            dlg.assocTable.setValueAt("FBX", row, 0);
            dlg.assocTable.setValueAt("run %1", row, 1);
            dlg.okButton.doClick();
        });
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        assertEquals("run %1", p.getProperty("FBX"));
        // The row was keyed FBX, yet x.fbx matches it, so extensions match regardless of case.
        assertEquals("run x.fbx", frame.getAssociations().getCompleteCommandToRun("x.fbx"));
        assertNull(p.getProperty("DEFAULT_EDIT_COMMAND")); // the first row, sorted, was removed
    }

    @Test
    public void aboutBoxShows() throws Exception {
        SwingUtilities.invokeLater(() -> frame.menuHelpAbout.doClick());
        Window w = waitWindow(FBFrame_AboutBox.class);
        edt(() -> w.dispose());
    }

    @Test
    public void closingStoresSizeForTheNextStart() throws Exception {
        edt(() -> frame.setSize(640, 480));
        try {
            // Called directly on the test thread, so the exception from checkExit arrives here and
            // is caught.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        } catch (SecurityException e) {
        }
        assertTrue(exitCalled);
        exitCalled = false;
        edt(() -> frame.setVisible(true)); // closing hid it
        // Both code locations feed a loader whose parent is the platform loader. FBFrame and its
        // statics are thus loaded afresh, and the second main reads back the size stored when the
        // window closed.
        URL[] urls = { FBFrame.class.getProtectionDomain().getCodeSource().getLocation(),
                       FBAssociations.class.getProtectionDomain().getCodeSource().getLocation() };
        Class c = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()).loadClass(FBFrame.class.getName());
        edt(() -> {
            try {
                c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        for (Frame f : Frame.getFrames()) {
            // Compared by class identity, so the first frame, of the test's own FBFrame class, is
            // skipped.
            if (f.getClass() == c) {
                assertEquals(640, f.getWidth());
                assertEquals(480, f.getHeight());
                f.dispose();
                return;
            }
        }
        fail("no second start");
    }
}
