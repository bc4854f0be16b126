/*
 * Shows a properties dialog for a file or folder (or, with multiple set, a group of entries): its
 * name, location, size, dates, and a grid of attribute checkboxes that can be written back. The
 * constructor reads the attribute bits through setAttsFlags before init builds the layout, because
 * setupCheckbox preselects each box from those bits. The checkbox and name-field listeners only
 * raise the attsChanged and nameChanged flags and enable Apply. applyChanges later turns the
 * checkbox states into one attribute mask, writes it, and renames through File.renameTo. The
 * static block decides when the class loads whether the native library is present, and the
 * underscore wrappers fall back to java.io.File when it is not.
 */
package com.novell.application.filesearch;

import com.novell.application.filebrowser.FBAttributes;
import com.novell.application.filebrowser.FBCheckBoxUI;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

/**
 * This class represents the properties dialog for the FileBrowser.  In this,
 * you can view and modify a few basic settings on existing files.
 */

public class FileSearchAttributes
    extends JDialog
    implements ActionListener
{
    /**
     * Attribute bit values read and written through FBAttributes. Each non-zero one is a single
     * bit, so masks are built with | and tested with (atts & flag) == flag, and NORMAL (0) means
     * no bits are set.
     */
    static final int NORMAL                   = 0;
    static final int RDONLY                   = 1;             
    static final int HIDDEN                   = 2;             
    static final int ARCH                     = 32;             
    static final int SHARE                    = 128;             
    static final int TRANS                    = 4096;
    /** Purge Immediately */
    static final int IMMPURG		      = 65536;
    static final int NORENAM		      = 131072;
    static final int NODELET		      = 262144;
    static final int NOCOPY		      = 524288;
    /**
     * Both compression bits appear only as checkboxes for a single folder.
     */
    static final int IMMEDIATE_COMPRESS       = 0x02000000;
    static final int DONT_COMPRESS            = 0x08000000;
   
   /**
    * Binary size units used by formatSize. TB is 1024^4 = 1,099,511,627,776, which fits easily in
    * a long.
    */
   static final long KB = 1024;
   static final long MB = KB*KB;
   static final long GB = MB*KB;
   static final long TB = GB*KB;

   
   /** true if running on NetWare (loaded the library "jvmlib") */
   static boolean NETWARE = true;
   
  
   // assume we will be running on NetWare
   // if the library can't be loaded, we're not.
   static 
      {
         // Runs once when the class loads, before any dialog exists, so every wrapper sees the
         // final NETWARE value. A missing library ends up in the catch instead of failing class
         // loading.
         try
            {               
               System.loadLibrary("jvmlib");
            }
         catch (UnsatisfiedLinkError e)
         	{
            	    // Only UnsatisfiedLinkError is caught; from here on, every underscore wrapper
            	    // takes its java.io.File branch.
            	    NETWARE = false;      
         	}
      };

   /**
    * Builds the dialog for one file. Order matters: isDOS and the attribute bits must be known
    * before init, which hides rows and preselects checkboxes from them.
    */
   public FileSearchAttributes(JFrame parent, File file)
      {
         super(parent);
         this.parent = parent;
         
         multiple = false;         
         files = new File[1];
         files[0] = file;
         // isDOS decides both which date rows appear and which NetWare-only checkboxes are
         // enabled.
         isDOS = isDOS(file);
         setAttsFlags();
         // Enables window events on this component, so processWindowEvent sees WINDOW_CLOSING and
         // routes it through cancel even when no WindowListener is registered.
         enableEvents(AWTEvent.WINDOW_EVENT_MASK); 
         
         try
            {
               init();
            }
         catch(Exception e)
            {
               // A failure while building the layout is printed but not rethrown, so the
               // constructor still returns a dialog, possibly only partly built.
               e.printStackTrace();
            }
      }

   /* ---------------------------------------------- *
    *      Platform-dependent attribute wrappers     *
    * ---------------------------------------------- */

   static long _getLastAccessedTime(File file)
      {
         // Returns -1 off NetWare, and init shows the not-available text for any negative time.
         if (NETWARE)
            {
               return FBAttributes.getLastAccessedTime(file);      
            }
         return -1;
      }

   /**
    * Same rule as the last-access wrapper: -1 off NetWare, shown as not available.
    */
   static long _getCreationTime(File file)
      {
         if (NETWARE)
            {
               return FBAttributes.getCreationTime(file);      
            }
         return -1;
      }

   /**
    * Off NetWare, only the read-only bit can be applied. A mask containing RDONLY calls
    * File.setReadOnly and returns its result. Any other mask, including 0, returns false and
    * changes nothing, so clearing read-only is reported as a failure there.
    */
   static boolean _setFileAttributes(File file, int atts)
      {
         if (NETWARE)
           {
              return FBAttributes.setFileAttributes(file, atts);      
           }
         else
           {
              if (((atts & RDONLY) == RDONLY))
                 return file.setReadOnly();
              else
                 return false;
           }
      }

   /**
    * Off NetWare, only HIDDEN can be reported, taken from File.isHidden; all other bits read as
    * clear.
    */
   static int _getFileAttributes(File file)
      {
         int atts;
         
         if (NETWARE)
           {
              atts = FBAttributes.getFileAttributes(file);      
           }
         else
           { 
              atts = NORMAL;
              if (file.isHidden())
                 atts |= HIDDEN;
           }            

         return atts;
      }
   /* ---------------------------------------------- *
    *            Private Fields and Methods          *
    * ---------------------------------------------- */

   private void init()
      throws Exception
      {
         // Stacks five rows in the outer panel: info (0), separator (1), attributes (2), separator
         // (3), buttons (4). Here isFolder also counts a multiple selection, so a group shows a
         // size of zero just like a folder.
         boolean isFolder;
           
         isFolder = multiple || files[0].isDirectory();                   
          
         // dated means a single plain file. last also requires a non-DOS path and gates the
         // Accessed row. Created needs only a single non-DOS entry, and Modified needs only a
         // single entry.
         boolean dated = !multiple && !files[0].isDirectory();
         boolean last  = dated && !isDOS;
         
         setResizable(false);
         getContentPane().setLayout(new BorderLayout());
         
         JPanel panel = new JPanel(new GridBagLayout());
         getContentPane().add(panel, BorderLayout.NORTH);
         
         JPanel container;
         
         container = new JPanel(new GridBagLayout());
         // Kept because container is reassigned for later sections, and the name field is added to
         // this first container after pack.
         JPanel nameContainer = container;
         GridBagConstraints c = new GridBagConstraints();
         c.gridx = 0;      
         c.gridy = 0;
         c.anchor = GridBagConstraints.WEST;
         c.fill = GridBagConstraints.BOTH;         
         c.weightx = 1.0;      
         c.insets = new Insets(5, 5, 0, 5);
         panel.add(container, c);
         
         // ------------ Name -----------
         
         if(!multiple)
            {
               // The label sits in column 0 of row 0; the text field is placed in column 1 of the
               // same row after pack.
               JLabel label = new JLabel(FSStrings.FAD_NAME+":");
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 0;
               c.gridy = 0;
               c.insets = new Insets(5, 5, 0, 5);
               container.add(label, c);
               name = new JTextField(files[0].getName());
               // Every change, insert or removal goes to nameChanged, which sets the flag that
               // applyChanges reads.
               name.getDocument().addDocumentListener(new DocumentListener()
                  {
                     public void changedUpdate(DocumentEvent e)
                        {
                           nameChanged(e);
                        }
                     public void insertUpdate(DocumentEvent e)
                        {
                           nameChanged(e);
                        }
                     public void removeUpdate(DocumentEvent e)
                        {
                           nameChanged(e);
                        }
                  });
            }

         // ------------ Path -----------
         
         JLabel l = new JLabel(FSStrings.FAD_LOCATION);
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.WEST;      
         c.gridx = 0;
         c.gridy = 1;
         c.insets = new Insets(5, 5, 0, 5);
         container.add(l, c);
         
         l = new JLabel(files[0].getParent());
         
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.WEST;
         c.gridx = 1;
         c.gridy = 1;
         c.insets = new Insets(5, 5, 0, 5);
         c.weightx = 1.0;
         container.add(l, c);
                
         
         // ------------ Size -----------
         
         l = new JLabel(FSStrings.FAD_SIZE+":");
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.WEST;
         c.gridx = 0;
         c.gridy = 2;
         c.insets = new Insets(5, 5, 0, 5);
         container.add(l, c);      
         
         sizeLabel = new JLabel();

         // Folders and multiple selections show formatSize(0) here; updateSize can replace the
         // text later.
         if(isFolder)
            sizeLabel.setText(formatSize(0));                  
         else
            sizeLabel.setText(formatSize(files[0].length()));                  
                     
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.WEST;
         c.gridx = 1;
         c.gridy = 2;
         c.insets = new Insets(5, 5, 0, 5);
         c.weightx = 1.0;
         container.add(sizeLabel, c);
         
         
         // ------------ Created -----------
         
         if (!multiple)
            {
               if(!isDOS)
                  {
                     l = new JLabel(FSStrings.FAD_CREATED);               
                     c = new GridBagConstraints();
                     c.anchor = GridBagConstraints.WEST;
                     c.gridx = 0;
                     c.gridy = 3;
                     c.insets = new Insets(5, 5, 0, 5);
                     container.add(l, c);                     
                     // On DOS this row is skipped and row 3 stays empty, which GridBagLayout gives
                     // no height.
                     long time = _getCreationTime(files[0]);
                     l = new JLabel(time < 0 ? FSStrings.FAD_NOT_AVAILABLE : 
                        DateFormat.getDateTimeInstance().format(new Date(time)));
                     c = new GridBagConstraints();
                     c.anchor = GridBagConstraints.WEST;
                     c.gridx = 1;
                     c.gridy = 3;
                     c.insets = new Insets(5, 5, 0, 5);
                     c.weightx = 1.0;
                     container.add(l, c);
                  }
               

               // ------------ Modified -----------
               l = new JLabel(FSStrings.FAD_MODIFIED+":");
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 0;
               c.gridy = 4;
               c.insets = new Insets(5, 5, 0, 5);
               container.add(l, c);      
                              
               
               // The modified time is formatted with date and time. The Accessed row below uses
               // the date only.
               long time = files[0].lastModified();
               l = new JLabel(time < 0 ? FSStrings.FAD_NOT_AVAILABLE :
                  DateFormat.getDateTimeInstance().format(new Date(time)));
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 1;
               c.gridy = 4;
               c.insets = new Insets(5, 5, 0, 5);
               c.weightx = 1.0;
               container.add(l, c);
            }
              
         // ------------ Last Access (non-DOS files only) -----------

         if(last)
            {
                  // ------------ Accessed -----------
                  l = new JLabel(FSStrings.FAD_ACCESSED);
                  c = new GridBagConstraints();
                  c.anchor = GridBagConstraints.WEST;
                  c.gridx = 0;
                  c.gridy = 5;
                  c.insets = new Insets(5, 5, 0, 5);
                  container.add(l, c);
                  // Off NetWare, or when the native call returns a negative value, the row shows
                  // the not-available text.
                  long time = _getLastAccessedTime(files[0]);
                  l = new JLabel(time < 0 ? FSStrings.FAD_NOT_AVAILABLE : 
                                 DateFormat.getDateInstance().format(new Date(time)));
                  c = new GridBagConstraints();
                  c.anchor = GridBagConstraints.WEST;
                  c.gridx = 1;
                  c.gridy = 5;
                  c.insets = new Insets(5, 5, 0, 5);
                  c.weightx = 1.0;
                  container.add(l, c);
            }
         
         // ----------------------------------------------------------         
         // ------------ Attributes ---------------         

         JSeparator sep = new JSeparator();      
         // The first separator goes in row 1 of the outer panel, between the info section and the
         // attributes.
         c = new GridBagConstraints();
         c.gridx = 0;      
         c.gridy = 1;
         c.anchor = GridBagConstraints.WEST;      
         c.fill = GridBagConstraints.BOTH;         
         c.insets = new Insets(5, 5, 0, 5);
         panel.add(sep, c);               

         container = new JPanel(new GridBagLayout());      
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.WEST;
         c.fill = GridBagConstraints.BOTH;
         c.gridx = 0;
         c.gridy = 2;      
         c.insets = new Insets(5, 5, 0, 5);
         panel.add(container, c);               

         // addAttributes creates every checkbox and reads atts and shadedAtts set by the
         // constructor. It must run before pack so the attribute grid counts toward the dialog
         // size.
         addAttributes(container);      

         sep = new JSeparator();      
         c = new GridBagConstraints();
         c.gridx = 0;      
         c.gridy = 3;
         c.anchor = GridBagConstraints.WEST;      
         c.fill = GridBagConstraints.BOTH;         
         c.insets = new Insets(5, 5, 5, 5);
         panel.add(sep, c);               
         
         
         // ------------ Buttons -----------
         
         container = new JPanel(new GridBagLayout());
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.WEST;
         c.fill = GridBagConstraints.BOTH;         
         c.gridx = 0;
         c.gridy = 4;
         c.insets = new Insets(10, 5, 10, 5);
         panel.add(container, c);               
         
         ok = new JButton(FSStrings.FAD_OK);
         ok.addActionListener(this);
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.EAST;
         c.gridx = 0;
         c.gridy = 0;
         c.insets = new Insets(5, 5, 5, 5);
         container.add(ok, c);

         cancel = new JButton(FSStrings.FAD_CANCEL);
         cancel.addActionListener(this);
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.EAST;
         c.gridx = 1;
         c.gridy = 0;
         c.insets = new Insets(5, 5, 5, 5);
         container.add(cancel, c);

         apply = new JButton(FSStrings.FAD_APPLY);
         apply.addActionListener(this);
         // Apply starts disabled and is enabled only by the name or checkbox listeners.
         apply.setEnabled(false);
         c = new GridBagConstraints();
         c.anchor = GridBagConstraints.EAST;
         c.gridx = 2;
         c.gridy = 0;
         c.insets = new Insets(5, 5, 5, 5);
         container.add(apply, c);
         
         
         // pack sizes the dialog from everything added so far. setSize(getSize()) then pins that
         // size, and the dialog is not resizable.
         pack();
         
         setSize(getSize());

         // The name field is added after packing
         if (!multiple)
            {
               // Because the field is added after pack, its preferred width, which grows with a
               // long file name, does not widen the dialog; the field instead fills the fixed
               // width left for column 1.
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.fill = GridBagConstraints.BOTH;         
               c.gridx = 1;
               c.gridy = 0;
               c.insets = new Insets(5, 5, 5, 5);
               c.weightx = 1.0;
               nameContainer.add(name, c);      
            }

         
         String propsString = FSStrings.FAD_PROPS;
         // A single entry gets its file name before the properties text; a group gets the
         // properties text alone.
         setTitle(multiple ? propsString :  
                  files[0].getName()+" "+propsString);      
      }

   /**
    * Picks the largest unit the size reaches, shows one decimal for KB and above and none for
    * bytes, then appends the exact byte count. Example: 1536 is at least KB but below MB, so
    * 1536/1024 = 1.5, giving "1.5" plus the KB label, then " (1,536 " plus the bytes label and
    * ")". 1023 stays in bytes and shows "1,023" twice. Grouping follows the default locale.
    */
   String formatSize(long size)
      {
         double sFloat;
         String plural;
         NumberFormat nf = NumberFormat.getInstance();

         if (size >= TB)
            {
               sFloat = (double)size/(double)TB;
               plural = FSStrings.FAD_TB;
               nf.setMaximumFractionDigits(1);
               nf.setMinimumFractionDigits(1);
            }
         else if (size >= GB)
            {
               sFloat = (double)size/(double)GB;
               plural = FSStrings.FAD_GB;
               nf.setMaximumFractionDigits(1);
               nf.setMinimumFractionDigits(1);
            }
         else if (size >= MB)
            {
               sFloat = (double)size/(double)MB;
               plural = FSStrings.FAD_MB;
               nf.setMaximumFractionDigits(1);
               nf.setMinimumFractionDigits(1);
            }
         else if (size >= KB)
            {
               sFloat = (double)size/(double)KB;
               plural = FSStrings.FAD_KB;               
               nf.setMaximumFractionDigits(1);
               nf.setMinimumFractionDigits(1);
            }
         else
            {
               sFloat = (double)size;
               plural = FSStrings.FAD_BYTES;
               nf.setMaximumFractionDigits(0);
               nf.setMinimumFractionDigits(0);
            }

         // The second NumberFormat keeps its default settings; since size is a long, it prints the
         // whole byte count with grouping.
         String sSize = nf.format(sFloat)+" "+plural;
         sSize += " (" + NumberFormat.getInstance().format(size)+" "+ FSStrings.FAD_BYTES+")";
         return sSize;
      }

   /**
    * atts becomes the OR of every file's bits, so a box starts checked if any file has the
    * attribute. shadedAtts collects the bits not shared by all files. Trace with files 33
    * (RDONLY|ARCH) and 32 (ARCH): i=0 gives atts=33; i=1 gives shaded |= 32^33 = 1, so only RDONLY
    * is mixed, and atts stays 33. With one file, shadedAtts stays 0. Reads through FBAttributes
    * directly, not the _getFileAttributes wrapper.
    */
   void setAttsFlags()
      {
         atts = NORMAL;      
         shadedAtts = NORMAL;      
         for (int i=0; i < files.length; i++)
            {
               int fileAtts = FBAttributes.getFileAttributes(files[i]);
               if (i > 0)
                  {
                     // XOR with the running union catches both directions: a bit that earlier
                     // files had and this one lacks, and a bit this one has that no earlier file
                     // had.
                     shadedAtts = (shadedAtts | (fileAtts ^ atts));            
                  }
               atts = atts | fileAtts;
            }
      }
   
   /**
    * Here isFolder is false for a multiple selection, unlike in init, so groups get the file
    * layout. shareable, transactional and copy are created only for non-folders, and the
    * compression boxes only for a single folder. applyChanges repeats this isFolder test before
    * touching them.
    */
   void addAttributes(JPanel container)
      {

         GridBagConstraints c;
         JLabel l;
         boolean isFolder = !multiple && files[0].isDirectory();              
         
         l = new JLabel(FSStrings.FAD_ATTRIBUTES);

         // Read-only, archive and hidden are enabled on every platform; the other boxes are
         // enabled only for non-DOS paths.
         readOnly = new JCheckBox(FSStrings.FAD_READ_ONLY);
         setupCheckbox(readOnly, RDONLY, true);
         if(!isFolder)      
            {
               shareable = new JCheckBox(FSStrings.FAD_SHAREABLE);
               setupCheckbox(shareable, SHARE, !isDOS);               
            }
         rename = new JCheckBox(FSStrings.FAD_NO_RENAME);
         setupCheckbox(rename, NORENAM, !isDOS);
         
         // No Rename and Delete are meaningless in Netware if read only is set.
         if (!isDOS)
            rename.setEnabled(!readOnly.isSelected());
         archive = new JCheckBox(FSStrings.FAD_ARCHIVE);
         setupCheckbox(archive, ARCH, true);
         if (!isFolder)
            {
               transactional = new JCheckBox(FSStrings.FAD_TRANSACTIONAL);
               setupCheckbox(transactional, TRANS, !isDOS);               
            }
         delete = new JCheckBox(FSStrings.FAD_NO_DELETE);
         setupCheckbox(delete, NODELET, !isDOS);
         // Same rule as for No Rename: on non-DOS paths, No Delete is locked while read-only is
         // checked.
         if (!isDOS)
            delete.setEnabled(!readOnly.isSelected());
         hidden = new JCheckBox(FSStrings.FAD_HIDDEN);
         setupCheckbox(hidden, HIDDEN, true);
         purge = new JCheckBox(FSStrings.FAD_IMMEDIATE_PURGE);
         setupCheckbox(purge, IMMPURG, !isDOS);
         if(!isFolder)
            {
               copy = new JCheckBox(FSStrings.FAD_NO_COPY);
               setupCheckbox(copy, NOCOPY, !isDOS);
            }
         
         // Compression options for folders
         if(isFolder)
            {
               dontCompress = new JCheckBox(FSStrings.FAD_DONT_COMPRESS);
               setupCheckbox(dontCompress, DONT_COMPRESS, !isDOS);
            }
         
         if(isFolder)
            {
               immediateCompress = new JCheckBox(FSStrings.FAD_IMMEDIATE_COMPRESS);
               setupCheckbox(immediateCompress, IMMEDIATE_COMPRESS, !isDOS);
               // Must come after dontCompress is created. Immediate compression starts disabled
               // when dont-compress is already set, and always on DOS.
               immediateCompress.setEnabled(!dontCompress.isSelected() && !isDOS);
            }
         
         // Files and groups get a three-column grid with the heading spanning it. A box whose bit
         // is mixed across the selection gets FBCheckBoxUI to show that state.
         if (!isFolder)
            {                     
         
               // LEFT COLUMN
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 0;
               c.gridy = 0;
               c.insets = new Insets(5, 5, 0, 5);
               c.gridwidth = 3;
               container.add(l, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 0;
               c.gridy = 1;
               c.insets = new Insets(5, 5, 0, 5);
               // For example, shadedAtts = 1 from the trace in setAttsFlags marks only the
               // read-only box as mixed.
               if ((shadedAtts & RDONLY) == RDONLY)
                  readOnly.setUI((ButtonUI) FBCheckBoxUI.createUI(readOnly));
               container.add(readOnly, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 0;            
               c.gridy = 2;
               c.insets = new Insets(5, 5, 0, 5);
               if ((shadedAtts & ARCH) == ARCH )
                  archive.setUI((ButtonUI) FBCheckBoxUI.createUI(archive));
               container.add(archive, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 0;
               c.gridy = 3;
               c.insets = new Insets(5, 5, 0, 5);
               if ((shadedAtts & HIDDEN) == HIDDEN)
                  hidden.setUI((ButtonUI) FBCheckBoxUI.createUI(hidden));
               container.add(hidden, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 1;                                 
               c.gridy = 1;
               c.insets = new Insets(5, 5, 0, 5);              
               if ((shadedAtts & SHARE) == SHARE)
                  shareable.setUI((ButtonUI) FBCheckBoxUI.createUI(shareable));
               container.add(shareable, c);
               
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 1;
               c.gridy = 2;
               c.insets = new Insets(5, 5, 0, 5);
               if ((shadedAtts & TRANS) == TRANS)
                  transactional.setUI((ButtonUI) FBCheckBoxUI.createUI(transactional));
               container.add(transactional, c);
               
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 1;
               c.gridy = 3;
               c.insets = new Insets(5, 5, 0, 5);
               if ((shadedAtts & IMMPURG) == IMMPURG)
                  purge.setUI((ButtonUI) FBCheckBoxUI.createUI(purge));
               container.add(purge, c);
            
               // RIGHT COLUMN
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 2;
               c.gridy = 1;
               c.insets = new Insets(5, 5, 0, 5);
               if ((shadedAtts & NORENAM) == NORENAM)
                  rename.setUI((ButtonUI) FBCheckBoxUI.createUI(rename));
               container.add(rename, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 2;
               c.gridy = 2;
               c.insets = new Insets(5, 5, 0, 5);
               if ((shadedAtts & NODELET) == NODELET)
                  delete.setUI((ButtonUI) FBCheckBoxUI.createUI(delete));
               container.add(delete, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 2;
               c.gridy = 3;
               c.insets = new Insets(5, 5, 0, 5);
               if ((shadedAtts & NOCOPY) == NOCOPY)
                  copy.setUI((ButtonUI) FBCheckBoxUI.createUI(copy));
               container.add(copy, c);
            }
         else
            {
               // Single-folder layout: the heading goes in column 0 and the boxes in columns 1 and
               // 2. No mixed-state look is applied; with one entry, shadedAtts is always 0.
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 0;
               c.gridy = 0;
               c.insets = new Insets(5, 5, 0, 5);
               container.add(l, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 1;
               c.gridy = 0;
               c.insets = new Insets(5, 5, 0, 5);              
               container.add(readOnly, c);

               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 2;
               c.gridy = 0;
               c.insets = new Insets(5, 5, 0, 5);              
               container.add(archive, c);
               
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 1;
               c.gridy = 1;
               c.insets = new Insets(5, 5, 0, 5);              
               container.add(dontCompress, c);
             
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 2;
               c.gridy = 1;
               c.insets = new Insets(5, 5, 0, 5);
               container.add(hidden, c);
               
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 1;                                 
               c.gridy = 2;
               c.insets = new Insets(5, 5, 0, 5);              
               container.add(immediateCompress, c);
               
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 2;
               c.gridy = 2;
               c.insets = new Insets(5, 5, 0, 5);
               container.add(rename, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 1;
               c.gridy = 3;
               c.insets = new Insets(5, 5, 0, 5);
               container.add(purge, c);
            
               c = new GridBagConstraints();
               c.anchor = GridBagConstraints.WEST;
               c.gridx = 2;
               c.gridy = 3;
               c.insets = new Insets(5, 5, 0, 5);
               container.add(delete, c);
            }
      }

   /**
    * The selection is set from atts before the listener is attached, so the initial state does not
    * call attributesChanged, set attsChanged or enable Apply. A box is selected only when every
    * bit of flag is set in atts.
    */
   protected void setupCheckbox(JCheckBox c, int flag, boolean enable)
      {
         c.setEnabled(enable);         
         c.setSelected((atts & flag) == flag);
         c.addItemListener(new ItemListener()
            {
               public void itemStateChanged(ItemEvent e)
                  {
                     attributesChanged(e);
                  }
            });
      }
   
   /**
    * Returns true only if every attribute write and the rename succeeded. Callers use the result
    * to decide whether to close the dialog or keep Apply enabled. Attributes are written before
    * the rename, so they go to files[] under the old names.
    */
   protected boolean applyChanges()
      {
         boolean closeOk = true;
         boolean isFolder = !multiple && files[0].isDirectory();      
         
         if (attsChanged)
            {
               // The mask starts empty and gains only the bits of selected boxes, so an unchecked
               // box clears its attribute when written.
               int changedAtts = NORMAL;
               
               if (readOnly.isSelected())
                  changedAtts |= RDONLY;
               if (archive.isSelected())
                  changedAtts |= ARCH;
               if (hidden.isSelected())
                  changedAtts |= HIDDEN;               
               // These isFolder guards skip the boxes that were never created for this kind of
               // entry, which would otherwise be null.
               if (!isFolder && shareable.isSelected())
                  changedAtts |= SHARE;
               if (!isFolder && transactional.isSelected())
                  changedAtts |= TRANS;
               if (purge.isSelected())
                  changedAtts |= IMMPURG;
               if (rename.isSelected())
                  changedAtts |= NORENAM;
               if (delete.isSelected())
                  changedAtts |= NODELET;
               if (!isFolder && copy.isSelected())
                  changedAtts |= NOCOPY;
               if (isFolder && immediateCompress.isSelected())
                  changedAtts |= IMMEDIATE_COMPRESS;        
               if (isFolder && dontCompress.isSelected())
                  changedAtts |= DONT_COMPRESS;        
               
               // The same mask is written to every file, so attributes that differed across the
               // selection become identical. The mask holds only bits that have a checkbox. A file
               // that cannot be changed keeps the dialog open.
               for (int i=0; i < files.length; i++)
                  {               
                     // Writes through FBAttributes directly, not the _setFileAttributes wrapper.
                     // Every file is attempted even after one fails.
                     if (!FBAttributes.setFileAttributes(files[i], changedAtts))
                        closeOk = false;
                  }            
               // Cleared once written, so that a second Apply with no further toggles writes
               // nothing; kept after a failure, so that OK or Apply tries again.
               attsChanged = !closeOk;
            }

         // nameChanged is set only by the name field's listener, and that field exists only for a
         // single entry, so this block renames files[0] alone.
         if (nameChanged)
            {
               // The new name is resolved in the same parent directory as the current file.
               File newFile = new File(files[0].getParentFile(), name.getText());
               // An existing name is refused: renameTo would replace that file.
               if (!newFile.equals(files[0]) && (newFile.exists() || !files[0].renameTo(newFile)))
                  {
                     JOptionPane.showMessageDialog(this, FSStrings.FAD_ERROR_RENAME + " " + name.getText(),
                                                   FSStrings.RENAME, JOptionPane.ERROR_MESSAGE);
                     closeOk = false;
                  }
               else
                  {
                     // Also taken when the name is unchanged. files[0] then points at the renamed
                     // file for any later Apply.
                     files[0] = newFile;
                     nameChanged = false;
                  }
            }
         
         return closeOk;
      }

   protected void processWindowEvent(WindowEvent e)
      {
         // cancel disposes without applying, so closing the window discards pending changes.
         if (e.getID() == WindowEvent.WINDOW_CLOSING)
            {
               cancel();
            }
         super.processWindowEvent(e);
      }

   /**
    * Only disposes the dialog. Nothing is written, and the change flags are left as they are.
    */
   protected void cancel()
      {
         dispose();
      }

   public void actionPerformed(ActionEvent e)
      {
         // All three buttons share this listener, so the source is matched by identity against the
         // stored fields.
         if (e.getSource() == ok)
            {
                  // The dialog stays open when applyChanges fails, keeping the user's edits for
                  // another try.
                  if (applyChanges())
                     {
                        cancel();
                     }
            }
         else if (e.getSource() == cancel)
            {
               cancel();
            }
         else if (e.getSource() == apply)
            {
               boolean applied = applyChanges();
               // Re-reads the bits so atts matches what was written, since attributesChanged
               // restores the immediate-compress box from atts. The checkbox looks are not
               // refreshed here.
               setAttsFlags();
               // Apply stays on when a change could not be made.
               apply.setEnabled(!applied);
            }
      }

   protected void nameChanged(DocumentEvent e)
      {
         // Empty text disables Apply, but the flag stays set, so OK still calls applyChanges,
         // which attempts the rename.
         nameChanged = true;
         if (name.getText().length() < 1)
            apply.setEnabled(false);
         else
            apply.setEnabled(true);
      }
   
   protected void attributesChanged(ItemEvent e)
      {
         // Runs for user clicks and also for setSelected calls made below. Flipping read-only
         // re-enters this method for rename and delete whenever their state changes; those nested
         // calls only set the flag and enable Apply again.
         JCheckBox c = (JCheckBox)e.getSource();
         attsChanged = true;

         // A changed checkbox loses its mixed-state look.
         if (c.getUI() instanceof FBCheckBoxUI)
            c.setUI((ButtonUI)MetalCheckBoxUI.createUI(c));

         // On non-DOS paths, read-only forces No Rename and No Delete to match it and locks them
         // while it is set; unchecking read-only clears and unlocks them.
         if(!isDOS)
            {
               boolean state;
               if (c == readOnly)
                  {
                     state = readOnly.isSelected();
                     rename.setSelected(state);               
                     rename.setEnabled(!state);
                     delete.setSelected(state);               
                     delete.setEnabled(!state);
                  }
               else if (c == dontCompress)
                  {
                     // In both branches, immediate-compress is reset to its value in atts, the
                     // bits last read from disk. It is locked while dont-compress is checked.
                     if(dontCompress.isSelected())
                        {
                           immediateCompress.setEnabled(false);
                           immediateCompress.setSelected((atts & IMMEDIATE_COMPRESS) == IMMEDIATE_COMPRESS);
                        }
                     else
                        {
                           immediateCompress.setSelected((atts & IMMEDIATE_COMPRESS) == IMMEDIATE_COMPRESS);
                           immediateCompress.setEnabled(true);
                        }
                  }
            }
         // Any checkbox change enables Apply, even one that returns a box to its starting state.
         apply.setEnabled(true);
      }

   void updateSize(long size)
      {
         // Uses the same formatting as the initial size label, e.g. 1536 shows as 1.5 KB plus the
         // exact byte count.
         sizeLabel.setText(formatSize(size));
      }

   /** possibly wrong .. is this enough for us to determine if we're on DOS ?? */
   boolean isDOS(File file)
      {
         // Looks for a drive letter. "C:\data\a.txt" has ':' at index 1 and counts as DOS;
         // "/home/a" or "SYS:/a" does not.
         return file.getAbsolutePath().charAt(1) == ':';
      }
   
   /* ---------------------------------------------- *
    *            Private Fields                      *
    * ---------------------------------------------- */

   private JFrame parent;
   /**
    * The entries the dialog acts on. With the shown constructor it holds one file, and
    * applyChanges replaces files[0] after a rename.
    */
   File[] files;
   /**
    * Matched by identity in actionPerformed. Apply's enabled state tracks whether there is
    * something left to write.
    */
   private JButton ok, cancel, apply;
   /**
    * Created in addAttributes. shareable, transactional and copy stay null for a folder;
    * immediateCompress and dontCompress stay null for anything else.
    */
   private JCheckBox readOnly, archive, hidden, shareable, transactional, purge, rename, delete, copy,
                     immediateCompress, dontCompress;
   /**
    * Created only for a single entry and added to the layout after pack.
    */
   private JTextField name;      
   /**
    * Set by the listeners and cleared by applyChanges once the matching write or rename succeeds.
    */
   private boolean attsChanged, nameChanged;
   /**
    * atts is the union of all files' bits, used to preselect boxes and to restore
    * immediate-compress. shadedAtts holds the bits that differ across files.
    */
   private int atts, shadedAtts;      
   /**
    * Switches init and addAttributes to the group layout, with no name field and no date rows. The
    * shown constructor sets it to false.
    */
   private boolean multiple = false;
   /**
    * Computed once from files[0] in the constructor and not updated after a rename.
    */
   private boolean isDOS = false;
   /**
    * Kept as a field so updateSize can change the size text after init.
    */
   private JLabel sizeLabel;
}
