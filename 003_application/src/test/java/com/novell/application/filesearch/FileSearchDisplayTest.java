/*
 * Drives one shared FileSearchDisplay through its input panel, results table, popups and dialogs,
 * and checks the rows, messages and file changes that result. The display is created once, with
 * java.home pointed at a fresh directory under target. Each test writes files into its own
 * temporary folder. find types the criteria, clicks Find and polls until Find is enabled again
 * before reading the table. Dialog tests use a helper thread that waits for the window and acts on
 * it on the event thread while the opening action runs.
 */
package com.novell.application.filesearch;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file search jobs, driven through the window's own panels, buttons and dialogs.
 */
public class FileSearchDisplayTest
{
    /**
     * Given to the display as java.home; its lib folder receives the settings and associations
     * files.
     */
    static File home;
    /**
     * Shared by every test, so its settings, associations and table outlive a single test.
     */
    static FileSearchDisplay d;
    /** When set, the first found entry presses Cancel, as a user would during a search. */
    static volatile boolean cancelOnFirstFound;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception
    {
        // The JDK loads its own parts through java.home: do that before pointing it elsewhere.
        ClassLoader.getSystemResources("META-INF/MANIFEST.MF");
        // Builds a JTable on the event thread while java.home still names the JDK, so the table
        // classes and their UI defaults are already loaded.
        SwingUtilities.invokeAndWait(() -> new JTable(1, 1).getPreferredSize());
        home = new File("target/test-java-home").getAbsoluteFile();
        // Removing both files makes the display start from scratch; the first test checks that
        // they are written again.
        new File(home, "lib/FSSettings.properties").delete();
        new File(home, "lib/FBAssociations.properties").delete();
        new File(home, "lib").mkdirs();
        System.setProperty("java.home", home.getPath());
        // An anonymous subclass, so setFoundEntry can press Cancel from inside a running search.
        SwingUtilities.invokeAndWait(() -> d = new FileSearchDisplay(null)
        {
            public void setFoundEntry(File f)
            {
                // super runs first, so the entry that triggers the cancel is still listed.
                super.setFoundEntry(f);
                if(cancelOnFirstFound)
                {
                    // Cleared before the click, so only one cancel fires.
                    cancelOnFirstFound = false;
                    // Goes through invokeAndWait, which cannot be called from the event thread, so
                    // this relies on setFoundEntry being called from the search thread.
                    onEdt(() -> inputPanel.cancelButton.doClick());
                }
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> d.dispose());
    }

    /**
     * Resets the flags in memory only; nothing is stored, so the settings file keeps whatever a
     * test saved.
     */
    @Before
    public void defaults()
    {
        FileSearchSettings s = d.fsSettings;
        s.setNameCaseSensitive(false);
        s.setNameRegEx(false);
        s.setSearchSubdirs(true);
        s.setContentCaseSensitive(false);
        s.setContentRegEx(true);
    }

    /**
     * Wraps invokeAndWait for lambdas and rethrows its checked exceptions as RuntimeException.
     */
    static void onEdt(Runnable r)
    {
        try
        {
            SwingUtilities.invokeAndWait(r);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    File file(String name, String text) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        // Creates missing parent folders, so a name like sub/c.txt makes a subfolder.
        f.getParentFile().mkdirs();
        try(FileWriter w = new FileWriter(f))
        {
            w.write(text);
        }
        return f;
    }

    /** Types the criteria, presses Find, waits until Find is back and returns the sorted names. */
    List<String> find(String name, String folder, String content) throws Exception
    {
        FileSearchInputPanel p = d.inputPanel;
        onEdt(() -> {
            p.nameField.setText(name);
            p.folderField.setText(folder);
            p.contentField.setText(content);
            p.findButton.doClick();
        });
        // Polls every 20 ms for up to 10 seconds; Find being enabled again signals that the search
        // finished or was cancelled.
        long end = System.currentTimeMillis() + 10000;
        boolean[] done = new boolean[1];
        while(!done[0] && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
            // Read on the event thread, where setStates changes the buttons.
            onEdt(() -> done[0] = p.findButton.isEnabled());
        }
        assertTrue("search did not end", done[0]);
        List<String> names = new ArrayList<>();
        JTable t = d.searchResultsPanel.resultsTable;
        for(int r = 0; r < t.getRowCount(); r++)
        {
            File f = ((FileSearchNode)t.getValueAt(r, 0)).getFile();
            // Paths are made relative to the temporary folder, so <tmp>/sub/c.TXT becomes
            // sub/c.TXT.
            names.add(tmp.getRoot().toPath().relativize(f.toPath()).toString());
        }
        // Sorted, since the search order follows the directory listing.
        Collections.sort(names);
        return names;
    }

    String message()
    {
        return d.messagePanel.messageLabel.getText();
    }

    /** Runs action, which opens a modal dialog, and hands the dialog to handler on the event thread. */
    static void withDialog(Class<?> type, Runnable action, java.util.function.Consumer<Window> handler)
        throws Exception
    {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The helper thread runs beside the action because a modal dialog's setVisible blocks
        // onEdt(action) until the dialog closes.
        Thread t = new Thread(() -> {
            try
            {
                long end = System.currentTimeMillis() + 10000;
                while(System.currentTimeMillis() < end)
                {
                    for(Window w : Window.getWindows())
                    {
                        if(type.isInstance(w) && w.isShowing())
                        {
                            onEdt(() -> handler.accept(w));
                            return;
                        }
                    }
                    Thread.sleep(20);
                }
                failure.set(new AssertionError(type.getSimpleName() + " not shown"));
            }
            catch(Throwable e)
            {
                failure.set(e);
            }
            // Any window of the type still open is disposed, which also releases a blocked action
            // when the handler did not close its dialog.
            for(Window w : Window.getWindows())
                if(type.isInstance(w))
                    w.dispose();
        });
        t.start();
        onEdt(action);
        t.join();
        if(failure.get() != null)
            throw new AssertionError(failure.get());
    }

    static <T extends Component> T findComponent(Container c, Class<T> type, String text)
    {
        for(Component child : c.getComponents())
        {
            // text is read through AbstractButton, so it may only be given for button types.
            if(type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
                return type.cast(child);
            if(child instanceof Container)
            {
                T found = findComponent((Container)child, type, text);
                if(found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void findByNameListsFilesFoldersAndEmptyFilesWithSubfolders() throws Exception
    {
        // The display wrote its settings file under the new java.home when it started.
        assertTrue(new File(home, "lib/FSSettings.properties").isFile());
        assertTrue(d.getAssociations().getIsValid());
        file("a.txt", "");
        file("a.txt.bak", "");
        file("b.log", "x");
        file("sub/c.TXT", "x");
        // A folder named notes.txt is found by name like a file.
        new File(tmp.getRoot(), "notes.txt").mkdir();
        String root = tmp.getRoot().getPath();

        // *.txt matches case-insensitively and in subfolders, but not a.txt.bak, because the whole
        // name has to match; with no content given, the empty file still counts.
        assertEquals(List.of("a.txt", "notes.txt", "sub/c.TXT"), find("*.txt", root, ""));
        assertEquals("3 file(s) found", message());
        // ? matches exactly one character.
        assertEquals(List.of("b.log"), find("?.log", root, ""));
    }

    @Test
    public void eachSearchOptionReachesTheSearch() throws Exception
    {
        file("a.txt", "Say a.b here");
        file("b.txt", "say axb");
        file("sub/c.txt", "");
        String root = tmp.getRoot().getPath();

        d.fsSettings.setNameCaseSensitive(true);
        // With case-sensitive names, *.TXT matches none of the lower-case names.
        assertEquals(List.of(), find("*.TXT", root, ""));
        d.fsSettings.setNameCaseSensitive(false);
        d.fsSettings.setNameRegEx(true);
        // As a regular expression the pattern takes a.txt and b.txt; c.txt fails [ab].
        assertEquals(List.of("a.txt", "b.txt"), find("^[ab]\\.txt$", root, ""));
        d.fsSettings.setNameRegEx(false);
        d.fsSettings.setContentRegEx(false);
        // As plain text a.b is literal, so the axb in b.txt does not match.
        assertEquals(List.of("a.txt"), find("*.txt", root, "a.b"));
        d.fsSettings.setContentCaseSensitive(true);
        // Case-sensitive say matches b.txt only, since a.txt has Say.
        assertEquals(List.of("b.txt"), find("*.txt", root, "say"));
        d.fsSettings.setContentRegEx(true);
        // As a regular expression a.b matches both a.b and axb.
        assertEquals(List.of("a.txt", "b.txt"), find("*.txt", root, "a.b"));
        d.fsSettings.setSearchSubdirs(false);
        // Without subfolders, sub/c.txt drops out.
        assertEquals(List.of("a.txt", "b.txt"), find("*.txt", root, ""));
    }

    @Test
    public void findByContent() throws Exception
    {
        file("a.txt", "first\nhello world\n");
        file("b.txt", "nothing here");
        file("sub/c.txt", "HELLO");
        file("sub/d.log", "hello");
        // Content ignores case by default, so HELLO matches, while the name pattern still filters
        // out sub/d.log.
        assertEquals(List.of("a.txt", "sub/c.txt"), find("*.txt", tmp.getRoot().getPath(), "hello"));
        assertEquals("2 file(s) found", message());
    }

    @Test
    public void missingFolderOrBadPatternGivesMessageAndFindWorksAgain() throws Exception
    {
        file("a.txt", "x");
        String root = tmp.getRoot().getPath();
        assertEquals(List.of(), find("*.txt", root + "/missing", ""));
        assertEquals(FSStrings.DIRECTORY_DOES_NOT_EXIST, message());
        // Even with name regular expressions off, a( is reported as an invalid pattern.
        assertEquals(List.of(), find("a(", root, ""));
        assertEquals(FSStrings.INVALID_PATTERN, message());
        // x( fails as a content regular expression, the mode defaults() turns on.
        assertEquals(List.of(), find("*.txt", root, "x("));
        assertEquals(FSStrings.INVALID_PATTERN, message());
        // The buttons are back after three failed searches, so Find runs normally.
        assertEquals(List.of("a.txt"), find("*.txt", root, ""));
    }

    @Test
    public void cancelStopsTheSearchAndFindWorksAgain() throws Exception
    {
        file("a.txt", "");
        file("sub/b.txt", "");
        cancelOnFirstFound = true;
        // The first hit presses Cancel, so only a.txt is listed; the next Find clears the flag and
        // lists both.
        assertEquals(List.of("a.txt"), find("*.txt", tmp.getRoot().getPath(), ""));
        assertEquals(List.of("a.txt", "sub/b.txt"), find("*.txt", tmp.getRoot().getPath(), ""));
    }

    @Test
    public void searchOptionsDialogStoresTheFlags() throws Exception
    {
        file("a.txt", "");
        file("sub/b.txt", "");
        withDialog(FileSearchOptionsDialog.class, () -> d.inputPanel.optionsButton.doClick(), w -> {
            FileSearchOptionsDialog o = (FileSearchOptionsDialog)w;
            o.searchSubdirs.doClick();
            o.nameCaseSensitive.doClick();
            o.okButton.doClick();
        });
        // A fresh FileSearchSettings reads the file, so this proves OK stored the flags and did
        // not just set them in memory.
        FileSearchSettings stored = new FileSearchSettings(FSStrings.FILE_SEARCH_SETTINGS_FILE_PATH);
        assertFalse(stored.getSearchSubdirs());
        assertTrue(stored.getNameCaseSensitive());
        // Case-sensitive *.txt still matches a.txt, and with subfolders off sub/b.txt is skipped.
        assertEquals(List.of("a.txt"), find("*.txt", tmp.getRoot().getPath(), ""));
    }

    @Test
    public void popupOpenAndEditFileRunTheirCommandsWithThePathAsOneArgument() throws Exception
    {
        // The space in my dir checks that the path reaches the command as a single argument.
        File a = file("my dir/a.txt", "x");
        new File(tmp.getRoot(), "dir.txt").mkdir();
        // The association runs touch on the file's path plus .ran, leaving a marker file to wait
        // for.
        d.getAssociations().addAssociation("txt", "touch %1.ran");
        find("*.txt", tmp.getRoot().getPath(), "");
        FileSearchResultsTable t = d.searchResultsPanel.resultsTable;
        FileSearchNode fileNode = (FileSearchNode)t.getValueAt(t.getValueAt(0, 0).toString().equals("a.txt") ? 0 : 1, 0);
        // Row order is not fixed, so the folder node is whichever row is not the file.
        FileSearchNode dirNode = (FileSearchNode)t.getValueAt(fileNode == t.getValueAt(0, 0) ? 1 : 0, 0);

        // A folder's popup holds only one item.
        assertEquals(1, new FileSearchPopup(dirNode, t).getComponentCount());
        FileSearchPopup p = new FileSearchPopup(fileNode, t);
        assertEquals(FSStrings.OPEN, ((JMenuItem)p.getComponent(0)).getText());
        assertEquals(FSStrings.EDIT_FILE, ((JMenuItem)p.getComponent(1)).getText());
        assertEquals(FSStrings.PROPERTIES, ((JMenuItem)p.getComponent(2)).getText());
        onEdt(() -> p.openMenuItem.doClick());
        File ran = new File(a.getPath() + ".ran");
        // The command runs apart from the click, so the test waits up to 5 seconds (250 × 20 ms)
        // for the marker.
        for(int i = 0; i < 250 && !ran.exists(); i++)
            Thread.sleep(20);
        assertTrue(ran.exists());

        // This property replaces the default Edit File command with a touch that backdates the
        // file.
        System.setProperty("filesearch.default.edit.command", "touch -d 2001-01-01");
        try
        {
            onEdt(() -> p.editFileMenuItem.doClick());
            for(int i = 0; i < 250 && a.lastModified() > 1000000000000L; i++)
                Thread.sleep(20);
            // 978307200000 ms is midnight UTC of the day given to touch; the one-day tolerance
            // covers the local time zone offset.
            assertEquals(978307200000L, a.lastModified(), 86400000L);
        }
        finally
        {
            // Cleared in finally, so later tests get the default edit command back.
            System.clearProperty("filesearch.default.edit.command");
        }
    }

    @Test
    public void doubleClickAndPopupTakeTheRowsFileWhenTheNameColumnIsMoved() throws Exception
    {
        File a = file("a.txt", "x");
        d.getAssociations().addAssociation("txt", "touch %1.ran");
        find("a.txt", tmp.getRoot().getPath(), "");
        FileSearchResultsTable t = d.searchResultsPanel.resultsTable;
        try
        {
            onEdt(() -> {
                // Swaps columns in the view only; model column 0 still holds the node, so the
                // mouse handlers must convert the view column.
                t.moveColumn(1, 0);
                Rectangle r = t.getCellRect(0, 0, true);
                long now = System.currentTimeMillis();
                // A two-click MOUSE_CLICKED on the first view cell, which now shows another
                // column, must still open the row's file.
                t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, now, 0, r.x + 5, r.y + 5, 2, false,
                                               MouseEvent.BUTTON1));
                // A press flagged as popup trigger on the same cell shows the popup.
                t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON3_DOWN_MASK,
                                               r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
                MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
                assertEquals(FSStrings.OPEN, ((FileSearchPopup)shown[0]).openMenuItem.getText());
            });
            File ran = new File(a.getPath() + ".ran");
            for(int i = 0; i < 250 && !ran.exists(); i++)
                Thread.sleep(20);
            assertTrue(ran.exists());
        }
        finally
        {
            onEdt(() -> {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                // Closes the popup and moves model column 0 back to the front for later tests.
                t.moveColumn(t.convertColumnIndexToView(0), 0);
            });
        }
    }

    @Test
    public void propertiesDialogShowsTheFileAndAppliesReadOnlyAndName() throws Exception
    {
        File a = file("a.txt", "12345");
        File b = new File(tmp.getRoot(), "b.txt");
        find("a.txt", tmp.getRoot().getPath(), "");
        FileSearchResultsTable t = d.searchResultsPanel.resultsTable;
        FileSearchPopup p = new FileSearchPopup((FileSearchNode)t.getValueAt(0, 0), t);
        try
        {
            withDialog(FileSearchAttributes.class, () -> p.propertiesMenuItem.doClick(), w -> {
                assertEquals("a.txt " + FSStrings.FAD_PROPS, ((FileSearchAttributes)w).getTitle());
                assertNotNull(findComponent((Container)w, JLabel.class, null));
                // Read only and a new name are applied by the same OK.
                findComponent((Container)w, JCheckBox.class, FSStrings.FAD_READ_ONLY).doClick();
                findComponent((Container)w, JTextField.class, null).setText("b.txt");
                findComponent((Container)w, AbstractButton.class, FSStrings.FAD_OK).doClick();
            });
            assertFalse(a.exists());
            // Read-only is checked as the owner write bit being removed, the same test
            // FBAttributes applies where POSIX permissions exist.
            assertFalse(Files.getPosixFilePermissions(b.toPath()).contains(PosixFilePermission.OWNER_WRITE));
            // The table row follows the rename.
            assertEquals("b.txt", t.getValueAt(0, 0).toString());
        }
        finally
        {
            // Write access is restored so the temporary folder can be removed.
            b.setWritable(true);
        }
    }

    @Test
    public void propertiesOkKeepsTheDialogOpenWhenTheFileCannotBeChanged() throws Exception
    {
        File a = file("a.txt", "x");
        find("a.txt", tmp.getRoot().getPath(), "");
        FileSearchResultsTable t = d.searchResultsPanel.resultsTable;
        FileSearchPopup p = new FileSearchPopup((FileSearchNode)t.getValueAt(0, 0), t);
        // The file is gone before the dialog opens, so applying the change fails.
        assertTrue(a.delete());
        withDialog(FileSearchAttributes.class, () -> p.propertiesMenuItem.doClick(), w -> {
            findComponent((Container)w, JCheckBox.class, FSStrings.FAD_READ_ONLY).doClick();
            findComponent((Container)w, AbstractButton.class, FSStrings.FAD_OK).doClick();
            // A failed OK leaves the dialog showing, so the user can still cancel.
            assertTrue(w.isShowing());
            findComponent((Container)w, AbstractButton.class, FSStrings.FAD_CANCEL).doClick();
        });
    }

    @Test
    public void settingsCopyFromTheJarReturnsFalseForAMissingResource()
    {
        File copy = new File(tmp.getRoot(), "FSSettings.properties");
        // A missing resource returns false and creates no copy.
        assertFalse(FileSearchSettings.restoreSettingsFileFromJarFile("missing.properties", copy.getPath()));
        assertFalse(copy.exists());
    }

    @Test
    public void aboutBoxShowsTheLogoAndCloses() throws Exception
    {
        withDialog(FileSearchAboutBox.class,
                   () -> d.actionPerformed(new ActionEvent(d, ActionEvent.ACTION_PERFORMED, "acAbout")),
                   w -> {
                       JLabel logo = (JLabel)((Container)w).getComponent(0);
                       // The logo icon is 16 pixels wide.
                       assertEquals(16, logo.getIcon().getIconWidth());
                       ((FileSearchAboutBox)w).ok.doClick();
                       // ok closes the box at once.
                       assertFalse(w.isShowing());
                   });
    }
}
