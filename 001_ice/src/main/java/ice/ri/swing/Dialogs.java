/*
 * Builds and runs the browser's modal settings and prompt dialogs, plus the file choosers used to
 * open local files and save pages. Most dialogs are created on first use and then reused; the
 * login, alert and confirmation dialogs are rebuilt on every call. Each show method loads the
 * current settings into the widgets through a valueToUI step and then calls showDialog. Because
 * the dialogs are modal, showDialog blocks until a handler hides the dialog, so methods that
 * return answers read them only after it returns. This object is the listener for every button,
 * and OK runs a UIToValue step that writes to the shared properties; the dialog closes only when
 * that step returns true.
 */
package ice.ri.swing;

import ice.net.pac.PacManager;
import ice.util.Defs;
import ice.util.Emulation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.mozilla.javascript.JavaScriptException;

/**
 * One instance is the action, item and list-selection listener for every component it builds, so
 * events come back here and are told apart by object identity. Each dialog keeps its widgets in
 * prefixed fields, so a handler compares an event source only against its own components.
 */
public class Dialogs implements ActionListener, ItemListener, ListSelectionListener {

  // variable

  WindowManager           windowManager;
  PropertiesManager       properties;
  Resources               res;

  // fields

  private BrowserWindow   about_parent;
  private JDialog         about_dialog;
  private JButton         about_ok;
  private JButton         about_goBrowser;

  private JDialog         auth_dialog;
  private JButton         auth_ok;
  private JButton         auth_cancel;
  private JTextField      auth_domainName_field;
  private JTextField      auth_userName_field;
  private JTextField      auth_workstationName_field;
  private JPasswordField  auth_password_field;
  private JLabel          auth_destination;
  /**
   * Values copied out of the login fields when OK or Enter is pressed; showAuthentification builds
   * its result from them after the modal dialog closes. They are reset to null before each show,
   * so a cancel leaves the user name and password null.
   */
  private String          auth_domainName;
  private String          auth_userName;
  private String          auth_workstationName;
  private String          auth_password;

  private BrowserWindow   bookmark_window;
  private JDialog         bookmark_dialog;
  private JButton         bookmark_ok;
  private JButton         bookmark_cancel;
  private JButton         bookmark_makeNew;
  private JButton         bookmark_add;
  private JButton         bookmark_remove;
  private JButton         bookmark_change;
  private JButton         bookmark_up;
  private JButton         bookmark_down;
  /**
   * Working copy of the bookmarks. Edits change only this model until OK copies it back into the
   * properties vector.
   */
  private JList<Bookmark>       bookmark_list;
  private DefaultListModel<Bookmark>  bookmark_model;
  private JTextField      bookmark_title;
  private JTextField      bookmark_location;

  private JDialog         cache_dialog;
  private JButton         cache_ok;
  private JButton         cache_cancel;
  private JButton         cache_memory_clear;
  private JButton         cache_file_clear;
  /**
   * Toggling either box rewrites its value field through cache_itemStateChanged.
   */
  private JCheckBox       cache_memory_enableBox;
  private JCheckBox       cache_file_enableBox;
  private JTextField      cache_memory_valueField;
  private JTextField      cache_file_valueField;

  private JDialog         alert_dialog;
  private JButton         alert_ok;

  private JDialog         confirmation_dialog;
  private JButton         confirmation_yes;
  private JButton         confirmation_no;
  /**
   * The answer recorded by the yes or no handler, read by showConfirmation once the modal dialog
   * has been hidden.
   */
  private boolean         confirmation_result;

  private JDialog         cookies_dialog;
  private JButton         cookies_ok;
  private JButton         cookies_cancel;

  /**
   * Both buttons are placed in one ButtonGroup, so selecting one deselects the other.
   */
  private JRadioButton    cookies_enable;
  private JRadioButton    cookies_disable;

  private JDialog         proxy_dialog;
  private JLabel          proxy_explanation_label;
  /**
   * The three proxy mode radio buttons carry no text of their own. Separate labels beside them
   * hold the captions and point at them through setLabelFor.
   */
  private JRadioButton    proxy_direct;
  private JLabel          proxy_direct_label;
  private JRadioButton    proxy_manual;
  private JLabel          proxy_manual_label;
  private JLabel          proxy_httpHost_label;
  private JTextField      proxy_httpHost_field;
  private JLabel          proxy_httpPort_label;
  private JTextField      proxy_httpPort_field;
  private JLabel          proxy_httpsHost_label;
  private JTextField      proxy_httpsHost_field;
  private JLabel          proxy_httpsPort_label;
  private JTextField      proxy_httpsPort_field;
  private JLabel          proxy_nonProxyHosts_label;
  private JTextField      proxy_nonProxyHosts_field;
  private JLabel          proxy_nonProxyPorts_label;
  private JTextField      proxy_nonProxyPorts_field;
  private JRadioButton    proxy_automatic;
  private JLabel          proxy_automatic_label;
  /**
   * PAC script location, used both by the Reload button and, on OK in automatic mode, as the
   * stored PAC URL.
   */
  private JTextField      proxy_pac_field;
  private JButton         proxy_reload;
  private JButton         proxy_ok;
  private JButton         proxy_cancel;
// emulation

  private JDialog  emulationDialog;
  private JButton  emulationOkButton;
  private JButton  emulationCancelButton;
  /**
   * Items come from emulationNames, and the selected index is used directly as an index into
   * emulationValues.
   */
  private JComboBox<String>  emulationComboBox;

// general

  Dialogs ( WindowManager windowManager ) {

    // Properties and resources are taken from the window manager once, so every dialog built later
    // shares the same instances.
    this.windowManager     = windowManager;
    this.properties = windowManager.getProperties();
    this.res        = windowManager.getProperties().res;

  }

  /**
   * A dialog that is already visible is neither moved nor shown again. Every dialog here is modal,
   * so setVisible(true) blocks until some handler hides it, and code after showDialog runs only
   * after the user has closed the dialog. A null window centers the dialog on the screen.
   */
  private void showDialog ( BrowserWindow window , JDialog dlg ) {

    if ( !dlg.isVisible() ) {

      dlg.setLocationRelativeTo( window );
      dlg.setVisible( true );

    }

  }

  /**
   * Hiding ends the modal loop started in showDialog, which lets a waiting show method go on to
   * read its result.
   */
  private void hideDialog ( JDialog dlg ) {

    dlg.setVisible( false );

  }

  /**
   * Each dialog made here is owned by the base frame from resources and is modal and resizable.
   * The emulation dialog is built without this helper.
   */
  JDialog createModalDialog () {

    JDialog dlg = new JDialog( res.getBaseFrame() , true );
	dlg.setResizable( true );

    return dlg;

  }

  /**
   * titleRes is a resource key, not display text; the title is looked up through res.str.
   */
  JDialog createModalDialog ( String titleRes ) {

    JDialog dlg = createModalDialog();
    dlg.setTitle( res.str( titleRes ) );

    return dlg;

  }

  /**
   * Net.checkURL returns null for an unusable location, and then nothing happens. On success the
   * original string, not the parsed URL, is passed to gotoLocation.
   */
  private void gotoURLIfGood ( BrowserWindow window , String location ) {

    URL url = Net.checkURL( location , res );

    if ( url != null ) window.gotoLocation( location );

  }

  /**
   * Called after a look-and-feel switch. Only dialogs that already exist are refreshed; the rest
   * take the new look when they are first created. Only the proxy dialog is repacked, so its grid
   * is resized to the new component sizes; the others keep their current size.
   */
  void updateUI () {

    if ( about_dialog != null ) SwingUtilities.updateComponentTreeUI( about_dialog );
    if ( auth_dialog != null ) SwingUtilities.updateComponentTreeUI( auth_dialog );
    if ( cache_dialog != null ) SwingUtilities.updateComponentTreeUI( cache_dialog );
    if ( bookmark_dialog != null ) SwingUtilities.updateComponentTreeUI( bookmark_dialog );
    if ( cookies_dialog != null ) SwingUtilities.updateComponentTreeUI( cookies_dialog );
    if ( emulationDialog != null ) SwingUtilities.updateComponentTreeUI( emulationDialog );
    if ( encoding_dialog != null ) SwingUtilities.updateComponentTreeUI( encoding_dialog );
    if ( fonts_dialog != null ) SwingUtilities.updateComponentTreeUI( fonts_dialog );
    if ( lookfeel_dialog != null ) SwingUtilities.updateComponentTreeUI( lookfeel_dialog );
    if ( openURL_dialog != null ) SwingUtilities.updateComponentTreeUI( openURL_dialog );
    if ( openFile_dialog != null ) SwingUtilities.updateComponentTreeUI( openFile_dialog );
    if ( save_file_dialog != null ) SwingUtilities.updateComponentTreeUI( save_file_dialog );
    if ( proxy_dialog != null ) { SwingUtilities.updateComponentTreeUI( proxy_dialog ); proxy_dialog.pack(); }


  }

  // overrides

  public void actionPerformed ( ActionEvent ev ) {

    // Handlers are tried in a fixed order and the chain stops at the first one that returns true.
    // Each handler compares the source by identity with its own components. Fields of dialogs that
    // were never built are null and never match an event source, so one listener can serve all
    // dialogs.
    Object  source = ev.getSource();
    boolean caught = false;

    if( !caught ) caught = about_actionPerformed( source , ev );
    if( !caught ) caught = auth_actionPerformed( source , ev );
    if( !caught ) caught = bookmark_actionPerformed( source , ev );
    if( !caught ) caught = cache_actionPerformed( source , ev );
    if( !caught ) caught = cookies_actionPerformed( source , ev );
    if( !caught ) caught = proxy_actionPerformed( source , ev );
    if( !caught ) caught = alert_actionPerformed( source , ev );
    if( !caught ) caught = confirmation_actionPerformed( source , ev );
    if( !caught ) caught = encoding_actionPerformed( source , ev );
    if( !caught ) caught = fonts_actionPerformed( source , ev );
    if( !caught ) caught = lookfeel_actionPerformed( source , ev );
    if( !caught ) caught = emulation_actionPerformed( source , ev );


  }

  public void itemStateChanged ( ItemEvent ev ) {

    // Only the cookie radio buttons and the cache check boxes register item listeners, so these
    // two handlers cover every item event.
    Object  source = ev.getSource();
    boolean caught = false;

    if( !caught ) caught = cookies_itemStateChanged( source , ev );
    if( !caught ) caught = cache_itemStateChanged( source , ev );

  }

  public void valueChanged ( ListSelectionEvent ev ) {

    // The bookmark list is the only component registered for selection events.
    Object  source = ev.getSource();
    boolean caught = false;

    if( !caught ) caught = bookmark_valueChanged( source , ev );

  }

  // about

  public void showAbout ( BrowserWindow window ) {

    // The dialog is built on first use and reused afterwards; only the parent window changes per
    // call.
    if ( about_dialog == null ) about_createNew();

    about_valueToUI( window );
    showDialog( window , about_dialog );

  }

  private void about_hide () {

    // The parent is cleared before hiding so that a window from an earlier show is not navigated
    // the next time the dialog opens.
    about_parent = null;
    hideDialog( about_dialog );

  }

  private void about_valueToUI ( BrowserWindow window ) { about_parent = window; }

  private void about_createNew () {

    JDialog dlg = about_dialog = createModalDialog( "aboutdialog.title" );

    // The version name is substituted into the resource text, which may span several lines
    // separated by newline characters.
    String text = res.str( "aboutdialog.text" , properties.versionName );

    JPanel infoPanel = new JPanel();
    infoPanel.setLayout( new GridLayout( 0 , 1 ) );
    Border groupBorder = new CompoundBorder( new EtchedBorder() , new EmptyBorder( 5 , 25 , 5 , 25 ) );
    infoPanel.setBorder( groupBorder );

    int start, end;
    // Each newline-terminated segment becomes its own label in the one-column grid, and the text
    // after the last newline is added below them. For "A\nB\n" the loop adds "A" (0 to 1) and "B"
    // (2 to 3); start is then 4, and the final label is the empty string from 4 to 4.
    for ( start = 0; ( end = text.indexOf( '\n' , start ) ) > -1; start = end + 1 ) {

      infoPanel.add( new JLabel( text.substring( start , end ) ) );

    }

    infoPanel.add( new JLabel( text.substring( start , text.length() ) ) );

    JPanel browserPanel = new JPanel();
    about_goBrowser = new JButton( res.str( "aboutdialog.product" ) );
    about_goBrowser.addActionListener( this );
    about_goBrowser.setAlignmentY( 0.5f );
    browserPanel.setLayout( new BoxLayout( browserPanel , BoxLayout.X_AXIS ) );
    browserPanel.add( about_goBrowser );
    browserPanel.add( new JLabel( "  " ) );
    browserPanel.add( new JLabel( res.str( "aboutdialog.company" ) ) );

    JPanel buttonPanel = new JPanel();
    about_ok = new JButton( res.strButtonOk() );
    about_ok.addActionListener( this );
    buttonPanel.add( about_ok );

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout( new BoxLayout( mainPanel , BoxLayout.Y_AXIS ) );
    mainPanel.add( infoPanel );
    mainPanel.add( Box.createRigidArea( new Dimension( 0 , 5 ) ) );
    mainPanel.add( browserPanel );

    Container root = dlg.getContentPane();
    root.setLayout( new BorderLayout() );
    root.add( mainPanel , BorderLayout.CENTER );
    root.add( buttonPanel , BorderLayout.SOUTH );
    dlg.pack();
    // Centering on the base frame sets only the first position; showDialog centers on the calling
    // window on every show.
    dlg.setLocationRelativeTo( res.getBaseFrame() );

  }

  private boolean about_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    if ( source == about_ok ) {

      about_hide();

    } else if ( source == about_goBrowser ) {

      // The product address comes from resources and is checked before navigation. With no parent
      // window the click is ignored.
      if ( about_parent != null ) gotoURLIfGood( about_parent , res.str( "aboutdialog.product.url" ) );

    } else caught = false;

    return caught;

  }

  // authentification

  public String[] showAuthentification ( String type , String realm , URL url ) {

    // The login dialog is rebuilt on every call because its rows depend on the scheme type.
    // valueToUI must follow createNew, since it writes into the newly created fields. showDialog
    // blocks until OK, Enter or Cancel hides the dialog; the window argument is null, so the
    // dialog opens centered on the screen.
    auth_createNew( type );
    auth_valueToUI( realm , url );
    showDialog( null , auth_dialog );

    String[] result;

    // OK copies the field text, which may be empty, so both values become non-null and an array is
    // returned. Cancel or closing the window leaves them null from valueToUI, and the result is
    // null. The array order is domain, user, workstation, password; domain and workstation stay
    // null unless the matching fields exist.
    if ( auth_userName != null && auth_password != null ) result = new String[] { auth_domainName , auth_userName , auth_workstationName , auth_password };
    else result = null;

    return result;

  }

  private void auth_hide () { hideDialog( auth_dialog ); }

  private void auth_valueToUI ( String realm , URL url ) {

    auth_userName = null;
    auth_userName_field.setText( "" );
    auth_password = null;
    auth_password_field.setText( "" );
    // The destination line shows the realm plus only the protocol and host of url, joined by
    // "://"; the path, port and query are left out.
    auth_destination.setText( res.str( "authdialog.destination" , realm , url.getProtocol() + "://" + url.getHost() ) );
    if( auth_domainName_field!=null ){
      auth_domainName=null;
      auth_domainName_field.setText( "" );
    }
    if( auth_workstationName_field!=null ){
      auth_workstationName=null;
      auth_workstationName_field.setText( "" );
    }

    // Focus goes to the first row: the domain field when it exists, otherwise the user name field.
    if( auth_domainName_field!=null ){
      auth_domainName_field.requestFocus();
    } else {
      auth_userName_field.requestFocus();
    }

  }

  /**
   * Values are read before the fields are emptied, so the widgets no longer hold the credentials
   * after OK. The password string is built from the char array that getPassword returns. The
   * method always returns true, so OK and Enter always close the dialog.
   */
  private boolean auth_UIToValue () {

    auth_userName = auth_userName_field.getText();
    auth_password = new String( auth_password_field.getPassword() );
    auth_userName_field.setText( "" );
    auth_password_field.setText( "" );
    if( auth_domainName_field!= null){
      auth_domainName = auth_domainName_field.getText();
      auth_domainName_field.setText( "" );
    }
    if( auth_workstationName_field!= null){
      auth_workstationName = auth_workstationName_field.getText();
      auth_workstationName_field.setText( "" );
    }

    return true;

  }

  /**
   * Builds a two-column grid with one row per credential: domain, user, workstation and password
   * for NTLM, otherwise only user and password. gridy advances after each field row, so the
   * password lands on row 3 for NTLM and on row 1 otherwise.
   */
  private void auth_createNew ( String type ) {

    auth_dialog = createModalDialog( "authdialog.title" );

    auth_dialog.getContentPane().setLayout( new BoxLayout( auth_dialog.getContentPane() , BoxLayout.Y_AXIS ) );

    JPanel descriptionPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
    auth_destination = new JLabel( "" , SwingConstants.CENTER );
    descriptionPanel.add( auth_destination );
    auth_dialog.getContentPane().add( descriptionPanel );

    JPanel credentialsPanel = new JPanel( new GridBagLayout() );
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    Insets insets = new Insets( 5 , 5 , 5 , 5 );
    int gridy=0;
    // type must be non-null. The comparison with "NTLM" is case-sensitive, so any other spelling
    // gets the two-row form.
    if(type.equals("NTLM")) {

        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = gridy;
        gridBagConstraints.insets = insets;
        gridBagConstraints.weightx = 0.0;
        credentialsPanel.add( new JLabel( res.str( "authdialog.domainname" ) , SwingConstants.LEFT ) , gridBagConstraints );

        // The domain and workstation fields are created only in the NTLM branches, and
        // auth_valueToUI and auth_UIToValue test them for null before use.
        auth_domainName_field = new JTextField( 20 );
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = gridy++;
        gridBagConstraints.insets = insets;
        gridBagConstraints.weightx = 1.0;
        credentialsPanel.add( auth_domainName_field , gridBagConstraints );

    }

    // One constraint object is reused for every cell, so each setting is written again for every
    // cell. Labels sit in column 0 with no stretch; fields span columns 1 and 2 and take all the
    // extra width.
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = gridy;
    gridBagConstraints.insets = insets;
    gridBagConstraints.weightx = 0.0;
    credentialsPanel.add( new JLabel( res.str( "authdialog.username" ) , SwingConstants.LEFT ) , gridBagConstraints );

    auth_userName_field = new JTextField( 20 );
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = gridy++;
    gridBagConstraints.insets = insets;
    gridBagConstraints.weightx = 1.0;
    credentialsPanel.add( auth_userName_field , gridBagConstraints );

      if(type.equals("NTLM")) {
          gridBagConstraints.anchor = GridBagConstraints.WEST;
          gridBagConstraints.fill = GridBagConstraints.NONE;
          gridBagConstraints.gridwidth = 1;
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = gridy;
          gridBagConstraints.insets = insets;
          gridBagConstraints.weightx = 0.0;
          credentialsPanel.add( new JLabel( res.str( "authdialog.workstationname" ) , SwingConstants.LEFT ) , gridBagConstraints );

          auth_workstationName_field = new JTextField( 20 );
          gridBagConstraints.anchor = GridBagConstraints.CENTER;
          gridBagConstraints.fill = GridBagConstraints.BOTH;
          gridBagConstraints.gridwidth = 2;
          gridBagConstraints.gridx = 1;
          gridBagConstraints.gridy = gridy++;
          gridBagConstraints.insets = insets;
          gridBagConstraints.weightx = 1.0;
          credentialsPanel.add( auth_workstationName_field , gridBagConstraints );

      }

    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = gridy;
    gridBagConstraints.insets = insets;
    gridBagConstraints.weightx = 0.0;
    credentialsPanel.add( new JLabel( res.str( "authdialog.password" ) , SwingConstants.LEFT ) , gridBagConstraints );

    auth_password_field = new JPasswordField( 20 );
    // Registering the password field means Enter there is handled in auth_actionPerformed the same
    // way as OK.
    auth_password_field.setEchoChar( '*' );
    auth_password_field.addActionListener( this );
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = gridy;
    gridBagConstraints.insets = insets;
    gridBagConstraints.weightx = 1.0;
    credentialsPanel.add( auth_password_field , gridBagConstraints );

    auth_dialog.getContentPane().add( credentialsPanel );

    JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
    auth_ok = new JButton( res.strButtonOk() );
    auth_ok.addActionListener( this );
    buttonPanel.add( auth_ok );
    auth_cancel = new JButton( res.strButtonCancel() );
    auth_cancel.addActionListener( this );
    buttonPanel.add( auth_cancel );
    auth_dialog.getContentPane().add( buttonPanel );

    // With OK as the default button, Enter in the other text fields also submits the dialog.
    auth_dialog.getRootPane().setDefaultButton( auth_ok );

    auth_dialog.pack();
      // The size set after pack overrides the packed size. The NTLM form, with two extra rows, is
      // 221 pixels tall and the short form 159; both are 500 wide.
      if(type.equals("NTLM")) {

          auth_dialog.setSize( 500 , 221 );
      }else{
          auth_dialog.setSize( 500 , 159 );
      }

  }

  private boolean auth_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    // The password field is listed as a source because it fires an action event when Enter is
    // pressed in it.
    if ( source == auth_ok || source == auth_password_field ) {

      if ( auth_UIToValue() ) auth_hide();

    } else if ( source == auth_cancel ) {

      auth_hide();

    } else caught = false;

    return caught;

  }

  // bookmark

  public void showBookmarkManager ( BrowserWindow window ) {

    // The dialog is built once and reused. valueToUI reloads the list from the stored bookmarks on
    // every show, so edits abandoned with Cancel do not reappear.
    if ( bookmark_dialog == null ) bookmark_createNew();

    bookmark_valueToUI( window );
    showDialog( window , bookmark_dialog );

  }

  private void bookmark_hide () {

    bookmark_window = null;
    hideDialog( bookmark_dialog );

  }

  private void bookmark_valueToUI ( BrowserWindow window ) {

    bookmark_window = window;
    // The model receives the Bookmark objects held by the properties vector. Change and reorder
    // put entries into the model only, so the stored vector is untouched until OK.
    Vector<Bookmark> source = properties.bookmarks();

    bookmark_model.removeAllElements();

    final int size = source.size();

    bookmark_model.ensureCapacity( size );
    for ( int i = 0; i != size; i++ ) bookmark_model.addElement( source.elementAt( i ) );

    // Selecting the first entry fires valueChanged, which fills the title and location fields and
    // sets the button states through bookmark_updateEnable. An empty list leaves the selection and
    // the fields as they were.
    if ( size > 0 ) bookmark_list.setSelectedIndex( 0 );

  }

  private boolean bookmark_UIToValue () {

    // Commit order: the shared vector is emptied and refilled from the model, the windows are told
    // to rebuild their bookmark views, and then the list is saved. The method returns true, so OK
    // always closes.
    Vector<Bookmark> bookmarks = properties.bookmarks();
    bookmarks.removeAllElements();

    for ( int i = 0; i < bookmark_model.size(); i++ ) bookmarks.addElement( bookmark_model.elementAt( i ) );
    windowManager.resetBookmarks();

    properties.saveBookmarks();

    return true;

  }

  /**
   * Returns the parsed URL or null. On null it shows an error naming the rejected location, using
   * errText as the resource key, and returns focus to the location field.
   */
  private URL bookmark_extractURL ( String errText ) {

    String location = bookmark_location.getText();
    URL u = Net.checkURL( location , res );

    if ( u == null ) {

      res.displayError( errText , location );
      bookmark_location.requestFocus();

    }

    return u;

  }

  /**
   * Runs on every selection change and after each edit. With a valid selection it copies that
   * entry into the text fields. Up needs an item above and Down needs one below: in a list of 3,
   * index 1 enables both, while index 2 disables Down. With no selection only the buttons change,
   * so the fields keep whatever was typed.
   */
  private void bookmark_updateEnable () {

    final int selected = bookmark_list.getSelectedIndex();
    final int size = bookmark_model.getSize();
    if ( 0 <= selected && selected < size ) {

      Bookmark b = bookmark_model.getElementAt( selected );
      bookmark_title.setText( b.title );
      bookmark_location.setText( b.url );
      bookmark_remove.setEnabled( true );
      bookmark_change.setEnabled( true );
      bookmark_up.setEnabled( selected > 0 );
      bookmark_down.setEnabled( selected <= size - 2 );

    } else {

      bookmark_remove.setEnabled( false );
      bookmark_change.setEnabled( false );
      bookmark_up.setEnabled( false );
      bookmark_down.setEnabled( false );

    }

  }

  private void bookmark_createNew () {

    bookmark_dialog = createModalDialog( "bookmarkdialog.title" );

    JDialog dlg = bookmark_dialog;

    JPanel bookmarkPanel = new JPanel();
    JPanel titlePanel = new JPanel();
    JLabel titleLabel = new JLabel( res.str( "bookmarkdialog.bookmarktitle" ) );
    JTextField txt = bookmark_title = new JTextField();
    txt.setAlignmentY( 0.5f );
    // Capping the maximum height at the preferred height stops the BoxLayout from stretching the
    // field vertically. Raising the minimum width to the preferred width keeps the field from
    // collapsing.
    txt.setMaximumSize( new Dimension( txt.getMaximumSize().width , txt.getPreferredSize().height ) );
    txt.setMinimumSize( new Dimension( txt.getPreferredSize().width , txt.getMinimumSize().height ) );
    titlePanel.setLayout( new BoxLayout( titlePanel , BoxLayout.X_AXIS ) );
    titlePanel.setBorder( new EmptyBorder( 0 , 5 , 0 , 5 ) );
    titlePanel.add( titleLabel );
    titlePanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    titlePanel.add( bookmark_title );

    JPanel locationPanel = new JPanel();
    JLabel locationLabel = new JLabel( res.str( "bookmarkdialog.bookmarklocation" ) );
    txt = bookmark_location = new JTextField();
    txt.setAlignmentY( 0.5f );
    txt.setMaximumSize( new Dimension( txt.getMaximumSize().width , txt.getPreferredSize().height ) );
    txt.setMinimumSize( new Dimension( txt.getPreferredSize().width , txt.getMinimumSize().height ) );
    locationPanel.setLayout( new BoxLayout( locationPanel , BoxLayout.X_AXIS ) );
    locationPanel.setBorder( new EmptyBorder( 0 , 5 , 0 , 5 ) );
    locationPanel.add( locationLabel );
    locationPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    locationPanel.add( bookmark_location );

    // The list and its model are created together; every later list read and edit in this section
    // goes through bookmark_model.
    bookmark_model = new DefaultListModel<Bookmark>();
    bookmark_list = new JList<Bookmark>( bookmark_model );
    JScrollPane scrollList = new JScrollPane( bookmark_list );

    bookmarkPanel.setLayout( new BoxLayout( bookmarkPanel , BoxLayout.Y_AXIS ) );
    bookmarkPanel.setBorder( new EmptyBorder( 5 , 0 , 5 , 0 ) );
    bookmarkPanel.add( titlePanel );
    bookmarkPanel.add( Box.createRigidArea( new Dimension( 0 , 5 ) ) );
    bookmarkPanel.add( locationPanel );
    bookmarkPanel.add( Box.createRigidArea( new Dimension( 0 , 5 ) ) );
    bookmarkPanel.add( scrollList );

    JPanel actionPanel = new JPanel();
    bookmark_makeNew = new JButton( res.str( "bookmarkdialog.new" ) );
    bookmark_add = new JButton( res.str( "bookmarkdialog.add" ) );
    bookmark_remove = new JButton( res.str( "bookmarkdialog.remove" ) );
    bookmark_change = new JButton( res.str( "bookmarkdialog.change" ) );
    bookmark_up = new JButton( res.str( "bookmarkdialog.up" ) );
    bookmark_down = new JButton( res.str( "bookmarkdialog.down" ) );
    actionPanel.setLayout( new GridLayout( 0 , 1 , 5 , 5 ) );
    actionPanel.add( bookmark_makeNew );
    actionPanel.add( bookmark_add );
    actionPanel.add( bookmark_remove );
    actionPanel.add( bookmark_change );
    actionPanel.add( bookmark_up );
    actionPanel.add( bookmark_down );

    JPanel mainPanel = new JPanel();
    Border groupBorder = new CompoundBorder( new EtchedBorder() , new EmptyBorder( 5 , 5 , 5 , 5 ) );
    mainPanel.setBorder( groupBorder );
    mainPanel.setLayout( new BoxLayout( mainPanel , BoxLayout.X_AXIS ) );
    mainPanel.add( bookmarkPanel , BorderLayout.CENTER );
    mainPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    mainPanel.add( actionPanel , BorderLayout.EAST );

    JPanel buttonPanel = new JPanel();
    bookmark_ok = new JButton( res.strButtonOk() );
    bookmark_cancel = new JButton( res.strButtonCancel() );
    buttonPanel.add( bookmark_ok );
    buttonPanel.add( bookmark_cancel );

    Container root = dlg.getContentPane();
    root.setLayout( new BorderLayout() );
    root.add( mainPanel , BorderLayout.CENTER );
    root.add( buttonPanel , BorderLayout.SOUTH );

    bookmark_list.addListSelectionListener( this );
    bookmark_makeNew.addActionListener( this );
    bookmark_add.addActionListener( this );
    bookmark_remove.addActionListener( this );
    bookmark_change.addActionListener( this );
    bookmark_up.addActionListener( this );
    bookmark_down.addActionListener( this );
    bookmark_ok.addActionListener( this );
    bookmark_cancel.addActionListener( this );

    // A fixed size is used instead of pack, so the list has room however many bookmarks it holds.
    dlg.setSize( 500 , 300 );

  }

  private boolean bookmark_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    if ( source == bookmark_cancel ) {

      bookmark_hide();

    } else if ( source == bookmark_ok ) {

      if ( bookmark_UIToValue() ) bookmark_hide();

    } else if ( source == bookmark_makeNew ) {

      // Clearing the selection fires valueChanged, which disables the selection-only buttons and
      // leaves the emptied fields ready for typing. Add then appends at the end because nothing is
      // selected.
      bookmark_list.setSelectedIndices( new int[] {} );
      bookmark_title.setText( "" );
      bookmark_location.setText( "http://" );
      bookmark_title.requestFocus();

    } else if ( source == bookmark_add ) {

      URL u = bookmark_extractURL( "bookmarkdialog.add.malformed" );

      if ( u != null ) {

        Bookmark b = new Bookmark( bookmark_title.getText() , u );

        final int currentSelected = bookmark_list.getSelectedIndex();
        // A new entry goes right after the selection. With index 2 selected it is inserted at 3
        // and index 2 stays selected; with no selection it is appended.
        if ( currentSelected > -1 ) bookmark_model.insertElementAt( b , currentSelected + 1 );
        else bookmark_model.addElement( b );

        bookmark_updateEnable();

      }

    } else if ( source == bookmark_change ) {

      URL u = bookmark_extractURL( "bookmarkdialog.change.malformed" );

      if ( u != null ) {

        final int selected = bookmark_list.getSelectedIndex();

        if ( selected >= 0 ) {

          Bookmark b = new Bookmark( bookmark_title.getText() , u );
          bookmark_model.setElementAt( b , selected );
          bookmark_updateEnable();

        }

      }

    } else if ( source == bookmark_remove ) {

      final int selected = bookmark_list.getSelectedIndex();
      if ( selected >= 0 ) {

        // The selection moves to the item that took the removed one's place, or to the previous
        // item when the last one was removed. Removing index 2 of 3 leaves size 2, so index 1 is
        // selected.
        bookmark_model.removeElementAt( selected );
        if ( bookmark_model.size() > selected ) bookmark_list.setSelectedIndex( selected );
        else bookmark_list.setSelectedIndex( selected - 1 );

        bookmark_updateEnable();

      }

    } else if ( source == bookmark_up ) {

      final int selected = bookmark_list.getSelectedIndex();
      if ( selected > 0 ) {

        // Moving swaps the two entries and then moves the selection with the item, so repeated
        // clicks keep moving the same bookmark.
        Bookmark b = bookmark_model.getElementAt( selected );
        Bookmark bPrev = bookmark_model.getElementAt( selected - 1 );
        bookmark_model.setElementAt( bPrev , selected );
        bookmark_model.setElementAt( b , selected - 1 );

        bookmark_list.setSelectedIndex( selected - 1 );
        bookmark_updateEnable();

      }

    } else if ( source == bookmark_down ) {

      final int selected = bookmark_list.getSelectedIndex();
      // The guard matches the Down rule in bookmark_updateEnable: there must be an item below the
      // selection.
      if ( 0 <= selected && selected <= bookmark_model.size() - 2 ) {

        Bookmark b = bookmark_model.getElementAt( selected );
        Bookmark bNext = bookmark_model.getElementAt( selected + 1 );
        bookmark_model.setElementAt( bNext , selected );
        bookmark_model.setElementAt( b , selected + 1 );

        bookmark_list.setSelectedIndex( selected + 1 );
        bookmark_updateEnable();

      }

    } else caught = false;

    return caught;

  }

  private boolean bookmark_valueChanged ( Object source , ListSelectionEvent ev ) {

    boolean caught = true;

    if ( source == bookmark_list ) bookmark_updateEnable();
    else caught = false;

    return caught;

  }

  // cache

  public void showCache ( BrowserWindow window ) {

    // The dialog is built once; valueToUI refreshes both fields from the current properties on
    // every show.
    if ( cache_dialog == null ) cache_createNew();

    cache_valueToUI();
    showDialog( window , cache_dialog );

  }

  private void cache_hide () { hideDialog( cache_dialog ); }

  private void cache_valueToUI () {

    // Sizes are stored in bytes and shown in kilobytes using integer division, so 1536 bytes shows
    // as 1. Anything under 1024 bytes shows as 0, and that cache is shown as disabled.
    final long memoryCacheSizeKB = properties.getMemoryCacheSize() / 1024L;
    if ( memoryCacheSizeKB > 0 ) {

      // The box is set before the text because selecting it fires cache_itemStateChanged, which
      // writes the 1024 default into the field. The setText that follows replaces that default
      // with the stored size.
      cache_memory_enableBox.setSelected( true );
      cache_memory_valueField.setText( Long.toString( memoryCacheSizeKB ) );
      cache_memory_valueField.setEnabled( true );

    } else {

      cache_memory_enableBox.setSelected( false );
      cache_memory_valueField.setText( "0" );
      cache_memory_valueField.setEnabled( false );

    }

    final long fileCacheSizeKB = properties.getFileCacheSize() / 1024L;
    if ( fileCacheSizeKB > 0 ) {

      cache_file_enableBox.setSelected( true );
      cache_file_valueField.setText( Long.toString( fileCacheSizeKB ) );
      cache_file_valueField.setEnabled( true );

    } else {

      cache_file_enableBox.setSelected( false );
      cache_file_valueField.setText( "0" );
      cache_file_valueField.setEnabled( false );

    }

  }

  /**
   * Both fields are parsed before anything is stored, so an invalid file value also leaves the
   * memory size unsaved. The memory field is checked first, so when both are invalid only its
   * error is shown. A false return keeps the dialog open.
   */
  private boolean cache_UIToValue () {

    long memoryCacheSize, fileCacheSize;
    final String valueStr_memoryCache = cache_memory_valueField.getText();
    final String valueStr_fileCache = cache_file_valueField.getText();

    try {

      // Kilobytes are converted back to bytes, so "5120" becomes 5,242,880.
      memoryCacheSize = Long.parseLong( valueStr_memoryCache ) * 1024L;

    } catch ( NumberFormatException ex ) {

      res.displayError( "cachedialog.invalidnumber" , valueStr_memoryCache );
      return false;

    }

    try {

      fileCacheSize = Long.parseLong( valueStr_fileCache ) * 1024L;

    } catch ( NumberFormatException ex ) {

      res.displayError( "cachedialog.invalidnumber" , valueStr_fileCache );
      return false;

    }

    properties.setMemoryCacheSize( memoryCacheSize );
    properties.setFileCacheSize( fileCacheSize );

    return true;

  }

  /**
   * Builds two titled groups with the same structure, one for the memory cache and one for the
   * file cache. Each has an enable box, a size field with a unit label, and a clear button.
   */
  private void cache_createNew () {

    JDialog dlg = cache_dialog = createModalDialog( "cachedialog.title" );

    final String sizeLabelString = res.str( "cachedialog.cache" );
    final String unitLabelString = res.str( "cachedialog.kb" );

    final String clearBtnString = res.str( "cachedialog.clear" );

    final String enableString = res.str( "cachedialog.enable" );

    JPanel cachePanel = new JPanel( new BorderLayout() );

    Border emptyBorder = BorderFactory.createEmptyBorder( 5 , 5 , 5 , 5 );
    Border etchedBorder = BorderFactory.createEtchedBorder();

    Border leftEmptyBorder = BorderFactory.createEmptyBorder( 0 , 5 , 0 , 0 );
    Border rightEmptyBorder = BorderFactory.createEmptyBorder( 0 , 0 , 0 , 5 );

    // Memory Cache
    JPanel memoryPanel = new JPanel( new BorderLayout() );
    memoryPanel.setBorder( BorderFactory.createTitledBorder( etchedBorder , res.str( "cachedialog.memory.title" ) ) );

    JPanel cacheSizePanel = new JPanel( new BorderLayout() );
    cacheSizePanel.setBorder( emptyBorder );

    cache_memory_enableBox = new JCheckBox( enableString );
    cache_memory_enableBox.addItemListener( this );

    JPanel valuePanel = new JPanel( new BorderLayout() );
    valuePanel.setBorder( BorderFactory.createEmptyBorder( 0 , 15 , 0 , 0 ) );

    cache_memory_valueField = new JTextField( 10 );
    cache_memory_valueField.setHorizontalAlignment( SwingConstants.RIGHT );
    JLabel sizeLabel = new JLabel( sizeLabelString );
    sizeLabel.setBorder( rightEmptyBorder );
    valuePanel.add( sizeLabel , BorderLayout.WEST );
    valuePanel.add( cache_memory_valueField , BorderLayout.CENTER );
    JLabel unitLabel = new JLabel( unitLabelString );
    unitLabel.setBorder( leftEmptyBorder );
    valuePanel.add( unitLabel , BorderLayout.EAST );

    cacheSizePanel.add( cache_memory_enableBox , BorderLayout.WEST );
    cacheSizePanel.add( valuePanel , BorderLayout.CENTER );

    memoryPanel.add( cacheSizePanel , BorderLayout.NORTH );

    JPanel clearBtnPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    clearBtnPanel.setBorder( emptyBorder );

    cache_memory_clear = new JButton( clearBtnString );
    cache_memory_clear.addActionListener( this );
    clearBtnPanel.add( cache_memory_clear );
    memoryPanel.add( clearBtnPanel , BorderLayout.CENTER );

    cachePanel.add( memoryPanel , BorderLayout.NORTH );

    // File Cache
    JPanel fileCachePanel = new JPanel( new BorderLayout() );
    fileCachePanel.setBorder( BorderFactory.createTitledBorder( etchedBorder , res.str( "cachedialog.file.title" ) ) );

    cacheSizePanel = new JPanel( new BorderLayout() );
    cacheSizePanel.setBorder( emptyBorder );

    cache_file_enableBox = new JCheckBox( enableString );
    cache_file_enableBox.addItemListener( this );

    valuePanel = new JPanel( new BorderLayout() );
    valuePanel.setBorder( BorderFactory.createEmptyBorder( 0 , 15 , 0 , 0 ) );

    cache_file_valueField = new JTextField( 10 );
    cache_file_valueField.setHorizontalAlignment( SwingConstants.RIGHT );
    sizeLabel = new JLabel( sizeLabelString );
    sizeLabel.setBorder( rightEmptyBorder );
    valuePanel.add( sizeLabel , BorderLayout.WEST );
    valuePanel.add( cache_file_valueField , BorderLayout.CENTER );
    unitLabel = new JLabel( unitLabelString );
    unitLabel.setBorder( leftEmptyBorder );
    valuePanel.add( unitLabel , BorderLayout.EAST );

    cacheSizePanel.add( cache_file_enableBox , BorderLayout.WEST );
    cacheSizePanel.add( valuePanel , BorderLayout.CENTER );

    fileCachePanel.add( cacheSizePanel , BorderLayout.NORTH );

    clearBtnPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
    clearBtnPanel.setBorder( emptyBorder );

    cache_file_clear = new JButton( clearBtnString );
    cache_file_clear.addActionListener( this );
    clearBtnPanel.add( cache_file_clear );
    fileCachePanel.add( clearBtnPanel , BorderLayout.CENTER );

    // The file group sits at NORTH inside a holder, and the holder fills the center, so the group
    // keeps its preferred height instead of stretching.
    JPanel fileCacheHolder = new JPanel( new BorderLayout() );
    fileCacheHolder.add( fileCachePanel , BorderLayout.NORTH );

    cachePanel.add( fileCacheHolder , BorderLayout.CENTER );

    // buttons
    JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );

    cache_ok = new JButton( res.strButtonOk() );
    buttonPanel.add( cache_ok );
    cache_ok.addActionListener( this );

    cache_cancel = new JButton( res.strButtonCancel() );
    buttonPanel.add( cache_cancel );
    cache_cancel.addActionListener( this );

    Container root = dlg.getContentPane();
    root.setLayout( new BorderLayout() );

    root.add( cachePanel , BorderLayout.CENTER );
    root.add( buttonPanel , BorderLayout.SOUTH );

    dlg.pack();

  }

  private boolean cache_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    // The clear buttons act on the caches immediately, without waiting for OK, and Cancel does not
    // undo them.
    if ( source == cache_memory_clear ) {

      properties.clearMemoryCache();

    } else if ( source == cache_file_clear ) {

      properties.clearFileCache();

    } else if ( source == cache_ok ) {

      // Invalid numbers keep the dialog open with the error shown.
      if ( cache_UIToValue() ) cache_hide();

    } else if ( source == cache_cancel ) {

      cache_hide();

    } else caught = false;

    return caught;

  }

  private boolean cache_itemStateChanged ( Object source , ItemEvent e ) {

    boolean caught = true;
    // Checking a box fills in a default of 1024 KB for memory or 5120 KB for the file cache.
    // Unchecking writes 0 and disables the field, and cache_UIToValue then stores a size of 0.
    int state = e.getStateChange();

    if ( source == cache_memory_enableBox ) {

      if ( state == ItemEvent.SELECTED ) {

        cache_memory_valueField.setText( Long.toString( 1024L ) );
        cache_memory_valueField.setEnabled( true );

      } else if ( state == ItemEvent.DESELECTED ) {

        cache_memory_valueField.setText( "0" );
        cache_memory_valueField.setEnabled( false );

      }

    } else if ( source == cache_file_enableBox ) {

      if ( state == ItemEvent.SELECTED ) {

        cache_file_valueField.setText( Long.toString( 5120L ) );
        cache_file_valueField.setEnabled( true );

      } else if ( state == ItemEvent.DESELECTED ) {

        cache_file_valueField.setText( "0" );
        cache_file_valueField.setEnabled( false );

      }

    } else caught = false;

    return caught;

  }

  public void showAlert ( BrowserWindow window , String message , String description ) {

    // The alert is rebuilt on every call. message and description are resource keys, looked up
    // when the labels are created.
    alert_createNew( message , description );
    showDialog( window , alert_dialog );

  }

  private void alert_createNew ( String message , String description ) {

    alert_dialog = createModalDialog( "alertdialog.title" );

    alert_dialog.getContentPane().setLayout( new BorderLayout() );

    JLabel _messageLabel = new JLabel( res.str( message ) , SwingConstants.CENTER );
    Font _font = _messageLabel.getFont();
    // The message uses a bold copy of the label's default font at the same size.
    _messageLabel.setFont( new Font( _font.getName() , Font.BOLD , _font.getSize() ) );
    alert_dialog.getContentPane().add( _messageLabel , BorderLayout.NORTH );
    alert_dialog.getContentPane().add( new JLabel( res.str( description ) , SwingConstants.LEFT ) , BorderLayout.CENTER );

    JPanel _buttonPanel = new JPanel( new FlowLayout() );
    alert_ok = new JButton( res.strButtonOk() );
    alert_ok.addActionListener( this );
    _buttonPanel.add( alert_ok );

    alert_dialog.getContentPane().add( _buttonPanel , BorderLayout.SOUTH );

    // pack sizes the dialog to fit both texts, so a long description gives a wide alert.
    alert_dialog.pack();

  }

  private boolean alert_actionPerformed ( Object source , ActionEvent event ) {

    // The alert has a single button, which only closes it; no answer is returned.
    if ( source == alert_ok ) {

      alert_hide();
      return true;

    } else return false;

  }

  private void alert_hide () {

    hideDialog( alert_dialog );

  }

  public boolean showConfirmation ( BrowserWindow window , String title , String question ) {

    // Rebuilt on every call. title and question are resource keys. The result is read after the
    // modal show returns; closing the window without a button answers no.
    confirmation_result = false;
    confirmation_createNew( title , question );
    showDialog( window , confirmation_dialog );

    return confirmation_result;

  }

  private boolean confirmation_actionPerformed ( Object source , ActionEvent event ) {

    // Each button records its answer before hiding, because hiding is what lets showConfirmation
    // return.
    if ( source == confirmation_yes ) {

      confirmation_result = true;
      confirmation_hide();
      return true;

    } else if ( source == confirmation_no ) {

      confirmation_result = false;
      confirmation_hide();
      return true;

    } else return false;

  }

  private void confirmation_createNew ( String title , String question ) {

    // title is passed on as a resource key and resolved by createModalDialog.
    confirmation_dialog = createModalDialog( title );

    confirmation_dialog.getContentPane().setLayout( new BorderLayout() );

    confirmation_dialog.getContentPane().add( new JLabel( res.str( question ) ) , BorderLayout.CENTER );

    JPanel _buttonPanel = new JPanel( new FlowLayout() );
    confirmation_yes = new JButton( res.str( "confirmationdialog.yes" ) );
    confirmation_yes.addActionListener( this );
    _buttonPanel.add( confirmation_yes );
    confirmation_no = new JButton( res.str( "confirmationdialog.no" ) );
    confirmation_no.addActionListener( this );
    _buttonPanel.add( confirmation_no );

    confirmation_dialog.getContentPane().add( _buttonPanel , BorderLayout.SOUTH );

    confirmation_dialog.pack();

  }

  private void confirmation_hide () {

    hideDialog( confirmation_dialog );

  }

  // cookies

  public void showCookies ( BrowserWindow window ) {

    if ( cookies_dialog == null ) cookies_createNew();

    cookies_valueToUI();
    showDialog( window , cookies_dialog );

  }

  private void cookies_hide () { hideDialog( cookies_dialog ); }

  private void cookies_valueToUI () {

    // The stored boolean picks which of the grouped radio buttons is selected; the ButtonGroup
    // deselects the other.
    if ( properties.getBoolean( "document.cookies.enable" ) ) cookies_enable.setSelected( true );
    else cookies_disable.setSelected( true );

  }

  private boolean cookies_UIToValue () {

    // The choice is applied through setCookieEnabled and also saved under the property key that
    // cookies_valueToUI reads, so the dialog shows it next time.
    boolean value = cookies_enable.isSelected();
    properties.setCookieEnabled( value );
    properties.setBoolean( "document.cookies.enable" , value );

    return true;

  }

  private void cookies_createNew () {

    cookies_dialog = createModalDialog( "cookiesdialog.title" );

    JDialog dlg = cookies_dialog;

    JPanel choicePanel = new JPanel();

    cookies_enable = new JRadioButton( res.str( "cookiesdialog.enable" ) );
    cookies_disable = new JRadioButton( res.str( "cookiesdialog.disable" ) );
    // Changes go to cookies_itemStateChanged, which claims them without acting on them; the choice
    // is read only on OK.
    cookies_enable.addItemListener( this );
    cookies_disable.addItemListener( this );
    ButtonGroup group = new ButtonGroup();
    group.add( cookies_enable );
    group.add( cookies_disable );

    Border groupBorder = new CompoundBorder( new EtchedBorder() , new EmptyBorder( 5 , 25 , 5 , 25 ) );
    choicePanel.setBorder( groupBorder );
    choicePanel.setLayout( new GridLayout( 0 , 1 ) );
    choicePanel.add( cookies_enable );
    choicePanel.add( cookies_disable );

    JPanel buttonPanel = new JPanel();

    cookies_ok = new JButton( res.strButtonOk() );
    cookies_cancel = new JButton( res.strButtonCancel() );
    cookies_ok.addActionListener( this );
    cookies_cancel.addActionListener( this );
    buttonPanel.add( cookies_ok );
    buttonPanel.add( cookies_cancel );

    Container root = dlg.getContentPane();
    root.setLayout( new BorderLayout() );
    root.add( choicePanel , BorderLayout.CENTER );
    root.add( buttonPanel , BorderLayout.SOUTH );

    dlg.pack();

  }

  private boolean cookies_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    if ( source == cookies_ok ) {

      // cookies_UIToValue always returns true, so OK always closes the dialog.
      if ( cookies_UIToValue() ) cookies_hide();

    } else if ( source == cookies_cancel ) {

      cookies_hide();

    } else caught = false;

    return caught;

  }

  private boolean cookies_itemStateChanged ( Object source , ItemEvent e ) {

    boolean caught = true;

    if ( source == cookies_enable || source == cookies_disable ) {

      // Nothing here yet

    } else caught = false;

    return caught;

  }

  // proxy

  public void showProxy ( BrowserWindow window ) {

    // The dialog is built once; valueToUI reloads every field on each show, so Cancel discards
    // edits.
    if ( proxy_dialog == null ) {

      proxy_createNew();

    }

    proxy_valueToUI();

    showDialog( window , proxy_dialog );

  }

  private boolean proxy_actionPerformed ( Object source , ActionEvent event ) {

    // Clicking a radio button only switches which group of inputs is enabled; nothing is stored
    // until OK.
    if ( source == proxy_direct ) {

      proxy_manual_setEnabled( false );
      proxy_automatic_setEnabled( false );

    } else if ( source == proxy_manual ) {

      proxy_manual_setEnabled( true );
      proxy_automatic_setEnabled( false );

    } else if ( source == proxy_automatic ) {

      proxy_manual_setEnabled( false );
      proxy_automatic_setEnabled( true );

    } else if ( source == proxy_reload ) {

      // Reload applies the PAC location at once, before OK, and requires the resolver to be a
      // PacManager. Address, loading and script errors show an alert over the active window.
      try {

        ( (PacManager)properties.getProxyResolver() ).setPacLocation( new URL( proxy_pac_field.getText() ) );

      } catch ( MalformedURLException exception ) {

        showAlert( windowManager.getActiveBrowserWindow() , "pac.loadingError.message" , "pac.loadingError.description" );

      } catch ( IOException exception ) {

        showAlert( windowManager.getActiveBrowserWindow() , "pac.loadingError.message" , "pac.loadingError.description" );

      } catch ( JavaScriptException exception ) {

        showAlert( windowManager.getActiveBrowserWindow() , "pac.scriptingError.message" , "pac.scriptingError.description" );

      }

    } else if ( source == proxy_ok ) {

      // OK applies whichever mode is selected and always closes the dialog. Port text that does
      // not parse does not keep the dialog open; see proxy_UIToValue.
      proxy_UIToValue();
      proxy_hide();

    } else if ( source == proxy_cancel ) {

      proxy_hide();

    } else return false;

    return true;

  }

  /**
   * Enables or disables every label and field of the manual group together.
   */
  private void proxy_manual_setEnabled ( boolean enabled ) {

    proxy_httpHost_label.setEnabled( enabled );
    proxy_httpHost_field.setEnabled( enabled );
    proxy_httpPort_label.setEnabled( enabled );
    proxy_httpPort_field.setEnabled( enabled );
    proxy_httpsHost_label.setEnabled( enabled );
    proxy_httpsHost_field.setEnabled( enabled );
    proxy_httpsPort_label.setEnabled( enabled );
    proxy_httpsPort_field.setEnabled( enabled );
    proxy_nonProxyHosts_label.setEnabled( enabled );
    proxy_nonProxyHosts_field.setEnabled( enabled );
    proxy_nonProxyPorts_label.setEnabled( enabled );
    proxy_nonProxyPorts_field.setEnabled( enabled );

  }

  /**
   * The PAC field and its Reload button are enabled only in automatic mode.
   */
  private void proxy_automatic_setEnabled ( boolean enabled ) {

    proxy_pac_field.setEnabled( enabled );
    proxy_reload.setEnabled( enabled );

  }

  private void proxy_createNew () {

    proxy_dialog = createModalDialog( "proxydialog.title" );

    // The content pane stacks the proxy grid above the button row.
    proxy_dialog.getContentPane().setLayout( new BoxLayout( proxy_dialog.getContentPane() , BoxLayout.Y_AXIS ) );

    // Proxy panel
    JPanel _proxyPanel = new JPanel( new GridBagLayout() );
    _proxyPanel.setBorder( BorderFactory.createTitledBorder( res.str( "proxydialog.description" ) ) );

    GridBagConstraints _gridBagConstraints = new GridBagConstraints();
    Insets _insets = new Insets( 5 , 5 , 5 , 5 );

    proxy_explanation_label = new JLabel( res.str( "proxydialog.explanation" ) );

    // The grid has five columns: 0 holds the radio buttons, 1 their captions and the row labels, 2
    // the host fields, 3 the port labels and 4 the port fields. Rows 0 to 8 hold, in order, the
    // explanation, direct, manual, HTTP, HTTPS, non-proxy hosts, non-proxy ports, automatic, and
    // the PAC field with Reload.
    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 5;
    _gridBagConstraints.gridx = 0;
    _gridBagConstraints.gridy = 0;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_explanation_label , _gridBagConstraints );

    ButtonGroup _buttonGroup = new ButtonGroup();

    // Direct connection radio button
    proxy_direct = new JRadioButton();
    proxy_direct.addActionListener( this );
    _buttonGroup.add( proxy_direct );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 0;
    _gridBagConstraints.gridy = 1;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_direct , _gridBagConstraints );

    proxy_direct_label = new JLabel( res.str( "proxydialog.direct" ) );
    proxy_direct_label.setLabelFor( proxy_direct );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 4;
    _gridBagConstraints.gridx = 1;
    _gridBagConstraints.gridy = 1;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_direct_label , _gridBagConstraints );

    // Manual proxy configuration radio button
    proxy_manual = new JRadioButton();
    proxy_manual.addActionListener( this );
    _buttonGroup.add( proxy_manual );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 0;
    _gridBagConstraints.gridy = 2;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_manual , _gridBagConstraints );

    proxy_manual_label = new JLabel( res.str( "proxydialog.manual" ) );
    proxy_manual_label.setLabelFor( proxy_manual );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 4;
    _gridBagConstraints.gridx = 1;
    _gridBagConstraints.gridy = 2;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_manual_label , _gridBagConstraints );

    proxy_httpHost_label = new JLabel( res.str( "proxydialog.httpProxyHost" ) , SwingConstants.RIGHT );

    _gridBagConstraints.anchor = GridBagConstraints.EAST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 1;
    _gridBagConstraints.gridy = 3;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_httpHost_label , _gridBagConstraints );

    proxy_httpHost_field = new JTextField( 20 );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 2;
    _gridBagConstraints.gridy = 3;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 1.0;
    _proxyPanel.add( proxy_httpHost_field , _gridBagConstraints );

    proxy_httpPort_label = new JLabel( res.str( "proxydialog.httpProxyPort" ) , SwingConstants.RIGHT );

    _gridBagConstraints.anchor = GridBagConstraints.EAST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 3;
    _gridBagConstraints.gridy = 3;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_httpPort_label , _gridBagConstraints );

    proxy_httpPort_field = new JTextField( 5 );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 4;
    _gridBagConstraints.gridy = 3;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_httpPort_field , _gridBagConstraints );

    proxy_httpsHost_label = new JLabel( res.str( "proxydialog.httpsProxyHost" ) , SwingConstants.RIGHT );

    _gridBagConstraints.anchor = GridBagConstraints.EAST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 1;
    _gridBagConstraints.gridy = 4;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_httpsHost_label , _gridBagConstraints );

    proxy_httpsHost_field = new JTextField( 20 );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 2;
    _gridBagConstraints.gridy = 4;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 1.0;
    _proxyPanel.add( proxy_httpsHost_field , _gridBagConstraints );

    proxy_httpsPort_label = new JLabel( res.str( "proxydialog.httpsProxyPort" ) , SwingConstants.RIGHT );

    _gridBagConstraints.anchor = GridBagConstraints.EAST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 3;
    _gridBagConstraints.gridy = 4;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_httpsPort_label , _gridBagConstraints );

    proxy_httpsPort_field = new JTextField( 5 );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 4;
    _gridBagConstraints.gridy = 4;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_httpsPort_field , _gridBagConstraints );

    proxy_nonProxyHosts_label = new JLabel( res.str( "proxydialog.nonProxyHosts" ) , SwingConstants.RIGHT );

    _gridBagConstraints.anchor = GridBagConstraints.EAST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 1;
    _gridBagConstraints.gridy = 5;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_nonProxyHosts_label , _gridBagConstraints );

    // The non-proxy fields span columns 2 to 4, so they line up under both the host and port
    // fields above.
    proxy_nonProxyHosts_field = new JTextField( 30 );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    _gridBagConstraints.gridwidth = 3;
    _gridBagConstraints.gridx = 2;
    _gridBagConstraints.gridy = 5;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 1.0;
    _proxyPanel.add( proxy_nonProxyHosts_field , _gridBagConstraints );

    proxy_nonProxyPorts_label = new JLabel( res.str( "proxydialog.nonProxyPorts" ) , SwingConstants.RIGHT );

    _gridBagConstraints.anchor = GridBagConstraints.EAST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 1;
    _gridBagConstraints.gridy = 6;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_nonProxyPorts_label , _gridBagConstraints );

    proxy_nonProxyPorts_field = new JTextField( 30 );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    _gridBagConstraints.gridwidth = 3;
    _gridBagConstraints.gridx = 2;
    _gridBagConstraints.gridy = 6;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 1.0;
    _proxyPanel.add( proxy_nonProxyPorts_field , _gridBagConstraints );

    // Automatic proxy configuration radio button
    proxy_automatic = new JRadioButton();
    proxy_automatic.addActionListener( this );
    _buttonGroup.add( proxy_automatic );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 0;
    _gridBagConstraints.gridy = 7;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_automatic , _gridBagConstraints );

    proxy_automatic_label = new JLabel( res.str( "proxydialog.automatic" ) );
    proxy_automatic_label.setLabelFor( proxy_automatic );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 4;
    _gridBagConstraints.gridx = 1;
    _gridBagConstraints.gridy = 7;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_automatic_label , _gridBagConstraints );

    proxy_pac_field = new JTextField( 30 );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    _gridBagConstraints.gridwidth = 3;
    // The PAC field starts under the captions in column 1 and spans three columns, leaving column
    // 4 for Reload.
    _gridBagConstraints.gridx = 1;
    _gridBagConstraints.gridy = 8;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 1.0;
    _proxyPanel.add( proxy_pac_field , _gridBagConstraints );

    proxy_reload = new JButton( res.str( "proxydialog.reload" ) );
    proxy_reload.addActionListener( this );

    _gridBagConstraints.anchor = GridBagConstraints.WEST;
    _gridBagConstraints.fill = GridBagConstraints.NONE;
    _gridBagConstraints.gridwidth = 1;
    _gridBagConstraints.gridx = 4;
    _gridBagConstraints.gridy = 8;
    _gridBagConstraints.insets = _insets;
    _gridBagConstraints.weightx = 0.0;
    _proxyPanel.add( proxy_reload , _gridBagConstraints );

    proxy_dialog.getContentPane().add( _proxyPanel );

    // buttons
    JPanel _buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );

    proxy_ok = new JButton( res.strButtonOk() );
    proxy_ok.addActionListener( this );
    _buttonPanel.add( proxy_ok );

    proxy_cancel = new JButton( res.strButtonCancel() );
    proxy_cancel.addActionListener( this );
    _buttonPanel.add( proxy_cancel );

    proxy_dialog.getContentPane().add( _buttonPanel );

    // Enter in any proxy field submits the dialog through OK.
    proxy_dialog.getRootPane().setDefaultButton( proxy_ok );

    // pack sets this dialog's size, and updateUI repeats it after a look-and-feel change.
    proxy_dialog.pack();

  }

  private void proxy_hide () { hideDialog( proxy_dialog ); }

  /**
   * Mode codes are 1 for direct, 2 for manual and 3 for automatic, matching the switch in
   * proxy_valueToUI. Only the selected mode's fields are saved, so switching to direct keeps the
   * earlier manual and PAC settings in the properties. setUpProxy runs after every OK, whichever
   * mode was chosen.
   */
  private void proxy_UIToValue () {

    if ( proxy_direct.isSelected() ) {

      properties.setProxyType( 1 );

    } else if ( proxy_manual.isSelected() ) {

      properties.setProxyType( 2 );
      properties.setHttpHost( proxy_httpHost_field.getText() );
      try {

        // A port that does not parse, including an empty field, is stored as -1. proxy_valueToUI
        // shows -1 as an empty field, so an empty port comes back empty.
        properties.setHttpPort( Integer.parseInt( proxy_httpPort_field.getText() ) );

      } catch ( NumberFormatException exception ) {

        properties.setHttpPort( -1 );

      }

      properties.setHttpsHost( proxy_httpsHost_field.getText() );
      try {

        properties.setHttpsPort( Integer.parseInt( proxy_httpsPort_field.getText() ) );

      } catch ( NumberFormatException exception ) {

        properties.setHttpsPort( -1 );

      }

      properties.setNonProxyHosts( proxy_nonProxyHosts_field.getText() );

      properties.setNonProxyPorts( proxy_nonProxyPorts_field.getText() );

    } else if ( proxy_automatic.isSelected() ) {

      properties.setProxyType( 3 );
      // The PAC location is stored as typed; unlike Reload, this path does not parse it as a URL.
      properties.setPacUrl( proxy_pac_field.getText() );

    }
    properties.setUpProxy();

  }

  private void proxy_valueToUI () {

    // Each known code selects its radio button and enables the matching group. Any other code
    // falls back to selecting the direct button.
    switch ( properties.getProxyType() ) {
      case 1:
        proxy_direct.setSelected( true );
        proxy_manual_setEnabled( false );
        proxy_automatic_setEnabled( false );
        break;
      case 2:
        proxy_manual.setSelected( true );
        proxy_manual_setEnabled( true );
        proxy_automatic_setEnabled( false );
        break;
      case 3:
        proxy_automatic.setSelected( true );
        proxy_manual_setEnabled( false );
        proxy_automatic_setEnabled( true );
        break;
      default:
        proxy_direct.setSelected( true );
    }

    // All fields are filled whatever the mode, so disabled fields still show the stored values.
    proxy_httpHost_field.setText( properties.getHttpHost() );
    int _httpPort = properties.getHttpPort();
    // -1 marks an unset port and is shown as an empty field.
    if ( _httpPort != -1 ) proxy_httpPort_field.setText( Integer.toString( _httpPort ) );
    else proxy_httpPort_field.setText( "" );
    proxy_httpsHost_field.setText( properties.getHttpsHost() );
    int _httpsPort = properties.getHttpsPort();
    if ( _httpsPort != -1 ) proxy_httpsPort_field.setText( Integer.toString( _httpsPort ) );
    else proxy_httpsPort_field.setText( "" );
    proxy_nonProxyHosts_field.setText( properties.getNonProxyHosts() );
    proxy_nonProxyPorts_field.setText( properties.getNonProxyPorts() );
    proxy_pac_field.setText( properties.getPacUrl() );

  }

// emulation
  private final String[] emulationNames = {
          "Internet Explorer v6.0",
          "Netscape Navigator v4.x",
          "Netscape Navigator v6.x +",
          "None (ICEbrowser native mode)"
  };
  /**
   * Parallel to emulationNames: index i in one array describes index i in the other, so both must
   * keep the same order and length.
   */
  private final String[] emulationValues = {"ie", "ns", "ns6", "none"};

// encoding

  private BrowserWindow encoding_window;
  /**
   * The window the encoding dialog was opened for, recorded so OK can apply the new encoding to
   * it.
   */
  private JDialog encoding_dialog;
  private JButton encoding_ok;
  private JButton encoding_cancel;
  private JTextField encoding_valueField;

// emulation

  public void showEmulation ( BrowserWindow window ) {

    // The dialog is built once; the selection is refreshed from the current mode on every show.
    if ( emulationDialog == null ) {

      emulation_createNew();

    }

    emulation_valueToUI();

    showDialog( window , emulationDialog );

  }

  private void emulation_hide () { hideDialog( emulationDialog ); }

  private void emulation_valueToUI () {

	  // The mode is matched case-insensitively against emulationValues, and the combo box is set
	  // to the position found. A mode not in the list leaves the previous selection.
	  String mode = Emulation.getEmulationMode();

	  if(mode.equalsIgnoreCase(emulationValues[0])){
		  emulationComboBox.setSelectedIndex(0);
	  }else if(mode.equalsIgnoreCase(emulationValues[1])){
		  emulationComboBox.setSelectedIndex(1);
	  }else if(mode.equalsIgnoreCase(emulationValues[2])){
		  emulationComboBox.setSelectedIndex(2);
	  }else if(mode.equalsIgnoreCase(emulationValues[3])){
		  emulationComboBox.setSelectedIndex(3);
	  }
  }

  private boolean emulation_UIToValue () {

	  // The chosen value is written both to the application properties and to the system property;
	  // index 2, for example, writes "ns6" to both.
	  properties.set("application.emulation",emulationValues[emulationComboBox.getSelectedIndex()]);
	  Defs.setSystemProperty("ice.browser.emulation", emulationValues[emulationComboBox.getSelectedIndex()]);

	  return true;

  }

  private void emulation_createNew () {

	  // Unlike the other dialogs, the title and label text here are literals rather than resource
	  // keys, and the dialog is made non-resizable after pack.
	  emulationDialog = new JDialog( res.getBaseFrame() , "Emulation Settings" , true );

    final JDialog dlg = emulationDialog;

    emulationComboBox = new JComboBox<String>(emulationNames);
    emulationComboBox.addActionListener(this);

    JLabel emulationLabel = new JLabel("Emulation Modes: ");

    JPanel choicePanel = new JPanel();

    Border groupBorder = new CompoundBorder( new EtchedBorder() , new EmptyBorder( 5 , 25 , 5 , 25 ) );
    choicePanel.setBorder( groupBorder );
    choicePanel.setLayout(new BorderLayout());
    choicePanel.add(emulationLabel, BorderLayout.WEST);
    choicePanel.add(emulationComboBox, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();

    emulationOkButton = new JButton( res.strButtonOk() );
    emulationCancelButton = new JButton( res.strButtonCancel() );
    emulationOkButton.addActionListener( this );
    emulationCancelButton.addActionListener( this );
    buttonPanel.add( emulationOkButton );
    buttonPanel.add( emulationCancelButton );

    final Container root = dlg.getContentPane();
    root.setLayout( new BorderLayout() );
    root.add( choicePanel , BorderLayout.CENTER );
    root.add( buttonPanel , BorderLayout.SOUTH );

    dlg.pack();
    emulationDialog.setResizable(false);

  }

  private boolean emulation_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    if ( source == emulationOkButton ) {

      // emulation_UIToValue always returns true, so OK always closes the dialog.
      if ( emulation_UIToValue() ) emulation_hide();

    } else if ( source == emulationCancelButton ) {

      emulation_hide();

    } else caught = false;

    return caught;

  }

// encoding

  public void showEncoding ( BrowserWindow window ) {

    // The dialog is built once; each show reloads the field from the window's current encoding.
    if ( encoding_dialog == null ) encoding_createNew();

    encoding_valueToUI( window );
    showDialog( window , encoding_dialog );

  }

  private void encoding_hide () {

    encoding_window = null;
    hideDialog( encoding_dialog );

  }

  private void encoding_valueToUI ( BrowserWindow window ) {

    encoding_window = window;
    // The field starts with the window's encoding and takes focus for typing.
    encoding_valueField.setText( window.getEncoding() );
    encoding_valueField.requestFocus();

  }

  /**
   * A name is accepted only if String.getBytes can use it. An unknown name raises
   * UnsupportedEncodingException, which shows an error naming it, refocuses the field and keeps
   * the dialog open. On success, the recorded window, if there is one, switches to the new
   * encoding, and the name is saved as the default.
   */
  private boolean encoding_UIToValue () {

    String encoding = encoding_valueField.getText();
    try {

      "test".getBytes( encoding );

    } catch ( UnsupportedEncodingException ex ) {

      res.displayError( "encodingdialog.invalidencoding" , encoding );
      encoding_valueField.requestFocus();
      return false;

    }

    if ( encoding_window != null ) {

      encoding_window.setEncoding( encoding );

    }

    properties.set( "document.encoding" , encoding );

    return true;

  }

  private void encoding_createNew () {

    encoding_dialog = createModalDialog( "encodingdialog.title" );

    JDialog dlg = encoding_dialog;

    JPanel mainPanel = new JPanel();

    JLabel labelEncoding = new JLabel( res.str( "encodingdialog.encoding" ) );
    labelEncoding.setAlignmentY( 0.5f );
    // The field starts as a single space and is replaced with the window's encoding before each
    // show.
    JTextField txt = encoding_valueField = new JTextField( " " , 10 );
    txt.setHorizontalAlignment( SwingConstants.RIGHT );
    txt.setAlignmentY( 0.5f );

    // Enter in the field is handled the same way as OK.
    txt.addActionListener( this );
    mainPanel.setLayout( new BoxLayout( mainPanel , BoxLayout.X_AXIS ) );
    Border groupBorder = new CompoundBorder( new EtchedBorder() , new EmptyBorder( 5 , 25 , 5 , 25 ) );
    mainPanel.setBorder( groupBorder );
    mainPanel.add( labelEncoding );
    mainPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    mainPanel.add( txt );

    JPanel buttonPanel = new JPanel();
    groupBorder = new EmptyBorder( 5 , 35 , 5 , 35 );
    buttonPanel.setBorder( groupBorder );
    encoding_ok = new JButton( res.strButtonOk() );
    encoding_cancel = new JButton( res.strButtonCancel() );
    encoding_ok.addActionListener( this );
    encoding_cancel.addActionListener( this );
    buttonPanel.add( encoding_ok );
    buttonPanel.add( encoding_cancel );

    final Container root = dlg.getContentPane();
    root.setLayout( new BorderLayout() );
    root.add( mainPanel , BorderLayout.CENTER );
    root.add( buttonPanel , BorderLayout.SOUTH );

    dlg.pack();
  }

  private boolean encoding_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    if ( source == encoding_ok || source == encoding_valueField ) {

      if ( encoding_UIToValue() ) encoding_hide();

    } else if ( source == encoding_cancel ) {

      encoding_hide();

    } else caught = false;

    return caught;

  }

  // fonts

  private BrowserWindow fonts_window;

  /**
   * The initial fonts are the values at show time, kept so Cancel can restore them. The current
   * fonts track what has been applied so far, so fonts_apply writes only real changes.
   */
  private Font fonts_initialProp;
  private Font fonts_initialFixed;
  private Font fonts_currentProp;
  private Font fonts_currentFixed;

  private JDialog fonts_dialog;

  private JButton fonts_apply;
  private JButton fonts_ok;
  private JButton fonts_cancel;

  private JComboBox<String> fonts_fontProp;
  private JTextField fonts_sizeProp;
  private JComboBox<String> fonts_fontFixed;
  private JTextField fonts_sizeFixed;
  /**
   * Family names from the toolkit, shared by both combo boxes; a combo box index maps directly to
   * this array.
   */
  private String[] fonts_names;

  public void showFonts ( BrowserWindow window ) {

    if ( fonts_dialog == null ) fonts_createNew();

    fonts_valueToUI();
    showDialog( window , fonts_dialog );

  }

  /**
   * All font state is dropped on hide; fonts_valueToUI sets it again on the next show.
   */
  private void fonts_hide () {

    fonts_window = null;
    fonts_initialProp = null;
    fonts_initialFixed = null;
    fonts_currentProp = null;
    fonts_currentFixed = null;
    hideDialog( fonts_dialog );

  }

  private void fonts_valueToUI () {

    // The chained assignment makes current start equal to initial, so fonts that were not changed
    // are not rewritten on OK.
    fonts_currentProp = fonts_initialProp = properties.getFont( "document.proportionalfont" );
    fonts_currentFixed = fonts_initialFixed = properties.getFont( "document.fixedfont" );

    // The combo box is set to the stored family's position. A family missing from the toolkit list
    // leaves the previous selection.
    String theFontName = fonts_initialProp.getFamily();
    for ( int i = 0; i < fonts_names.length; i++ ) {

      if ( fonts_names[i].equals( theFontName ) ) {

        fonts_fontProp.setSelectedIndex( i );
        break;

      }

    }

    fonts_sizeProp.setText( "" + fonts_initialProp.getSize() );

    theFontName = fonts_initialFixed.getFamily();
    for ( int i = 0; i < fonts_names.length; i++ ) {

      if ( fonts_names[i].equals( theFontName ) ) {

        fonts_fontFixed.setSelectedIndex( i );
        break;

      }

    }

    fonts_sizeFixed.setText( "" + fonts_initialFixed.getSize() );

  }

  /**
   * Both fonts are extracted before either is applied, so one bad size means nothing is applied.
   * If both sizes are bad, focus ends on the fixed size field because it is checked second.
   */
  private boolean fonts_UIToValue () {

    Font fProp = fonts_extractFont( fonts_fontProp , fonts_sizeProp );
    Font fFixed = fonts_extractFont( fonts_fontFixed , fonts_sizeFixed );

    if ( fProp != null && fFixed != null ) {

      fonts_apply( fProp , fFixed );

      return true;

    } else return false;

  }

  /**
   * Each font is compared with the last one applied and saved only when it differs. Windows are
   * refreshed once, and only if something changed. Cancel reuses this method to restore the
   * initial fonts.
   */
  private void fonts_apply ( Font fProp , Font fFixed ) {

    boolean changed = false;

    if ( !fProp.equals( fonts_currentProp ) ) {

      changed = true;
      properties.setFont( "document.proportionalfont" , fProp );
      fonts_currentProp = fProp;

    }

    if ( !fFixed.equals( fonts_currentFixed ) ) {

      changed = true;
      properties.setFont( "document.fixedfont" , fFixed );
      fonts_currentFixed = fFixed;

    }

    if ( changed ) windowManager.updateUserFonts();

  }

  /**
   * The size must parse as an integer of at least 1; "0" or "abc" sends focus to that size field
   * and returns null. The font is always created in plain style.
   */
  private Font fonts_extractFont ( JComboBox<String> familyField , JTextField sizeField ) {

    try {

      final int size = Integer.parseInt( sizeField.getText() );
      if ( 1 <= size ) {

        final String family = fonts_names[familyField.getSelectedIndex()];
        return new Font( family , Font.PLAIN , size );

      }

    } catch ( NumberFormatException ex ) {

    }

    sizeField.requestFocus();

    return null;

  }

  private void fonts_createNew () {

    fonts_dialog = createModalDialog( "fontdialog.title" );

    JDialog dlg = fonts_dialog;

    JPanel proportionalPanel = new JPanel();

    JLabel labelProp = new JLabel( res.str( "fontdialog.proportional" ) );
    labelProp.setAlignmentY( 0.5f );
    // Font names are read once, when the dialog is built.
    fonts_names = dlg.getToolkit().getFontList();

    fonts_fontProp = new JComboBox<String>( fonts_names );

    JLabel labelSize = new JLabel( res.str( "fontdialog.size" ) );
    labelSize.setAlignmentY( 0.5f );
    // The size field starts as "9999" so that pack makes it wide enough for four digits; the text
    // is cleared after pack.
    JTextField txt = fonts_sizeProp = new JTextField( "9999" );
    txt.setHorizontalAlignment( SwingConstants.RIGHT );
    txt.setAlignmentY( 0.5f );
    txt.setMaximumSize( new Dimension( txt.getMaximumSize().width , txt.getPreferredSize().height ) );
    txt.setMinimumSize( new Dimension( txt.getPreferredSize().width , txt.getMinimumSize().height ) );

    proportionalPanel.setLayout( new BoxLayout( proportionalPanel , BoxLayout.X_AXIS ) );
    proportionalPanel.setBorder( new EmptyBorder( 0 , 5 , 0 , 5 ) );
    proportionalPanel.add( labelProp );
    proportionalPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    proportionalPanel.add( fonts_fontProp );
    proportionalPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    proportionalPanel.add( labelSize );
    proportionalPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    proportionalPanel.add( txt );

    JPanel fixedPanel = new JPanel();

    JLabel labelFixed = new JLabel( res.str( "fontdialog.fixed" ) );
    labelFixed.setAlignmentY( 0.5f );
    labelSize = new JLabel( res.str( "fontdialog.size" ) );

    fonts_fontFixed = new JComboBox<String>( fonts_names );

    txt = fonts_sizeFixed = new JTextField( "9999" );
    txt.setHorizontalAlignment( SwingConstants.RIGHT );
    txt.setAlignmentY( 0.5f );
    txt.setMaximumSize( new Dimension( txt.getMaximumSize().width , txt.getPreferredSize().height ) );
    txt.setMinimumSize( new Dimension( txt.getPreferredSize().width , txt.getMinimumSize().height ) );

    fixedPanel.setLayout( new BoxLayout( fixedPanel , BoxLayout.X_AXIS ) );
    fixedPanel.setBorder( new EmptyBorder( 0 , 5 , 0 , 5 ) );
    fixedPanel.add( labelFixed );
    fixedPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    fixedPanel.add( fonts_fontFixed );
    fixedPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    fixedPanel.add( labelSize );
    fixedPanel.add( Box.createRigidArea( new Dimension( 5 , 0 ) ) );
    fixedPanel.add( txt );

    JPanel mainPanel = new JPanel();
    Border groupBorder = new CompoundBorder( new EtchedBorder() , new EmptyBorder( 5 , 25 , 5 , 25 ) );
    mainPanel.setBorder( groupBorder );
    mainPanel.setLayout( new GridLayout( 0 , 1 ) );
    mainPanel.add( proportionalPanel );
    mainPanel.add( fixedPanel );

    JPanel buttonPanel = new JPanel();
    // Apply commits without closing the dialog; Cancel can still undo it by restoring the initial
    // fonts.
    fonts_apply = new JButton( res.strButtonApply() );
    fonts_ok = new JButton( res.strButtonOk() );
    fonts_cancel = new JButton( res.strButtonCancel() );
    fonts_apply.addActionListener( this );
    fonts_ok.addActionListener( this );
    fonts_cancel.addActionListener( this );
    buttonPanel.add( fonts_apply );
    buttonPanel.add( fonts_ok );
    buttonPanel.add( fonts_cancel );

    Container root = dlg.getContentPane();
    root.setLayout( new BorderLayout() );
    root.add( mainPanel , BorderLayout.CENTER );
    root.add( buttonPanel , BorderLayout.SOUTH );

    dlg.pack();

    fonts_sizeProp.setText( "" );
    fonts_sizeFixed.setText( "" );

  }

  private boolean fonts_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    if ( source == fonts_apply ) {

      // Apply ignores the result: a bad size only refocuses the field.
      fonts_UIToValue();

    } else if ( source == fonts_ok ) {

      if ( fonts_UIToValue() ) fonts_hide();

    } else if ( source == fonts_cancel ) {

      // Cancel reapplies the fonts from show time, undoing any earlier Apply. If nothing was
      // applied, both fonts compare equal and nothing is written.
      fonts_apply( fonts_initialProp , fonts_initialFixed );
      fonts_hide();

    } else caught = false;

    return caught;

  }

  // lookfeel

  private int lookfeel_initial;
  /**
   * Indices into lookfeel_looks. initial is the look active when the dialog opened, kept so Cancel
   * can restore it; current is the look installed now.
   */
  private int lookfeel_current;

  private JDialog lookfeel_dialog;

  private JButton lookfeel_apply;
  private JButton lookfeel_ok;
  private JButton lookfeel_cancel;
  private JList<String> lookfeel_list;

  /**
   * Installed looks, read when the dialog is built. An entry is removed when installing it fails,
   * so list positions can shift.
   */
  private LookAndFeelInfo[] lookfeel_looks;

  public void showLookAndFeel ( BrowserWindow window ) {

    if ( lookfeel_dialog == null ) {

      lookfeel_createNew();
      // With no installed looks, lookfeel_createNew leaves the dialog null and the request is
      // dropped without a message.
      if ( lookfeel_dialog == null ) return;

    }

    lookfeel_valueToUI();
    showDialog( window , lookfeel_dialog );

  }

  private void lookfeel_hide () {

    lookfeel_initial = 0;
    lookfeel_current = 0;
    hideDialog( lookfeel_dialog );

  }

  private void lookfeel_valueToUI () {

    lookfeel_current = lookfeel_initial = lookfeel_getCurrent();
    lookfeel_setupListSelection();

  }

  private int lookfeel_getCurrent () {

    // The active look is matched by class name, falling back to the cross-platform class name when
    // no look is set. With no match, index 0 is returned.
    LookAndFeel lf = UIManager.getLookAndFeel();

    String className;
    if ( lf != null ) className = lf.getClass().getName();
    else className = UIManager.getCrossPlatformLookAndFeelClassName();

    // Counting down means the last entry with a matching class name wins.
    int i = lookfeel_looks.length;
    while ( i-- != 0 ) {

      if ( lookfeel_looks[i].getClassName().equals( className ) ) return i;

    }

    return 0;

  }

  private void lookfeel_setupListSelection () {

    // The list shows display names in the same order as lookfeel_looks, so a list index is a
    // direct index into that array.
    String[] userNames = new String[lookfeel_looks.length];
    int i = lookfeel_looks.length;
    while ( i-- != 0 ) {

      userNames[i] = lookfeel_looks[i].getName();

    }

    lookfeel_list.setListData( userNames );
    lookfeel_list.setSelectedIndex( lookfeel_current );

  }

  private boolean lookfeel_UIToValue () {

    final int selected = lookfeel_list.getSelectedIndex();
    // Without a valid selection nothing is applied and false is returned, so OK keeps the dialog
    // open.
    if ( 0 <= selected && selected < lookfeel_looks.length ) return lookfeel_apply( selected );

    return false;

  }

  private boolean lookfeel_apply ( int lfIndex ) {

    // Choosing the look that is already installed succeeds without reinstalling it.
    if ( lfIndex == lookfeel_current ) return true;

    final String className = lookfeel_looks[lfIndex].getClassName();
    final String userName = lookfeel_looks[lfIndex].getName();

    try {

      UIManager.setLookAndFeel( className );

    } catch ( Exception exc ) { // drop the look and feel that could not be installed from the list
      final int count = lookfeel_looks.length;
      // The array shrinks by one, and stored indices at or past the removed slot move down by one.
      // With looks A, B, C, current at 2 and B (index 1) failing, the array becomes A, C and
      // current becomes 1, still pointing at C.
      LookAndFeelInfo[] tmp = new LookAndFeelInfo[count - 1];
      System.arraycopy( lookfeel_looks , 0 , tmp , 0 , lfIndex );
      System.arraycopy( lookfeel_looks , lfIndex + 1 , tmp , lfIndex , count - 1 - lfIndex );
      lookfeel_looks = tmp;
      if ( lookfeel_current >= lfIndex ) lookfeel_current--;
      if ( lookfeel_initial >= lfIndex ) lookfeel_initial--;
      lookfeel_setupListSelection();
      res.displayError( "lookandfeeldialog.unsupported_error" , userName );

      return false;

    }

    // After a successful switch all windows are refreshed, and the display name, not the class
    // name, is saved as the preferred look.
    windowManager.updateUI();
    properties.set( "application.lookandfeel" , userName );
    lookfeel_current = lfIndex;

    return true;

  }

  private void lookfeel_createNew () {

    // The indices are reset first, so a build that finds no looks leaves them at 0.
    lookfeel_initial = 0;
    lookfeel_current = 0;

    lookfeel_looks = UIManager.getInstalledLookAndFeels();

    if ( lookfeel_looks == null || lookfeel_looks.length == 0 ) return;

    lookfeel_dialog = createModalDialog( "lookandfeeldialog.title" );

    JDialog dlg = lookfeel_dialog;

    JPanel choicePanel = new JPanel();

    lookfeel_list = new JList<String>();
    lookfeel_setupListSelection();
    JScrollPane scrollList = new JScrollPane( lookfeel_list );

    choicePanel.setLayout( new BorderLayout() );
    choicePanel.add( scrollList , BorderLayout.CENTER );

    JPanel buttonPanel = new JPanel();

    lookfeel_apply = new JButton( res.strButtonApply() );
    lookfeel_apply.addActionListener( this );
    lookfeel_ok = new JButton( res.strButtonOk() );
    lookfeel_ok.addActionListener( this );
    lookfeel_cancel = new JButton( res.strButtonCancel() );
    lookfeel_cancel.addActionListener( this );

    buttonPanel.add( lookfeel_apply );
    buttonPanel.add( lookfeel_ok );
    buttonPanel.add( lookfeel_cancel );

    Container root = dlg.getContentPane();
    root.setLayout( new BoxLayout( root , BoxLayout.Y_AXIS ) );
    // Vertical struts and a separator space out the list, the divider and the button row on the
    // stacked content pane.
    root.add( Box.createVerticalStrut( 6 ) );
    root.add( choicePanel );
    root.add( Box.createVerticalStrut( 6 ) );
    root.add( new JSeparator() );
    root.add( Box.createVerticalStrut( 6 ) );
    root.add( buttonPanel );
    root.add( Box.createVerticalStrut( 6 ) );

    dlg.pack();

  }

  private boolean lookfeel_actionPerformed ( Object source , ActionEvent ev ) {

    boolean caught = true;

    if ( source == lookfeel_apply ) {

      // Apply ignores the result, so a failed install only removes that entry and shows the error.
      lookfeel_UIToValue();

    } else if ( source == lookfeel_ok ) {

      if ( lookfeel_UIToValue() ) lookfeel_hide();

    } else if ( source == lookfeel_cancel ) {

      // Cancel reinstalls the look from show time. If Apply was never used, initial equals current
      // and nothing happens.
      lookfeel_apply( lookfeel_initial );
      lookfeel_hide();

    } else caught = false;

    return caught;

  }

  // openurl

  private BrowserWindow openURL_window;
  private JDialog openURL_dialog;
  private JButton openURL_ok;
  private JButton openURL_cancel;
  private JTextField openURL_valueField;

  // openfile

  private JFileChooser openFile_dialog;

  // savefile

  private JFileChooser save_file_dialog;
  private String save_directory;

  // open file

  public void showOpenFile ( BrowserWindow window ) {

    if ( openFile_dialog == null ) openFile_createNew();

    openFile_valueToUI();
    // Passing null approve text lets the chooser use the default for its dialog type. Only an
    // approved choice of an existing file is opened, after Net.fileToUrlString turns it into a
    // location string.
    final int answer = openFile_dialog.showDialog( window , null );
    if ( answer == JFileChooser.APPROVE_OPTION ) {

      File chosenFile = openFile_dialog.getSelectedFile();
      if ( chosenFile != null && chosenFile.exists() ) window.gotoLocation( Net.fileToUrlString( chosenFile ) );

    }

  }

  /**
   * Rescanning before every show makes files created since the last use appear.
   */
  private void openFile_valueToUI () { openFile_dialog.rescanCurrentDirectory(); }

  private void openFile_createNew () {

    JFileChooser dlg = openFile_dialog = new JFileChooser();

    dlg.setDialogType( JFileChooser.OPEN_DIALOG );
    dlg.setFileSelectionMode( JFileChooser.FILES_ONLY );
    dlg.setDialogTitle( res.str( "openfiledialog.title" ) );

    // The extension lists are upper case; how they are matched is up to SetFileFilter and
    // MinimumFileFilter. The accept-all filter stays available alongside them.
    String[] htmlTypes = new String[] { ".HTM" , ".HTML" };
    dlg.addChoosableFileFilter( new SetFileFilter( "HTML" , res , htmlTypes ) );
    dlg.addChoosableFileFilter( new MinimumFileFilter( "Text" , res , ".TXT" ) );

    String[] imageTypes = new String[] { ".GIF" , ".JPG" , ".JPEG" , ".PNG" };
    dlg.addChoosableFileFilter( new SetFileFilter( "Image" , res , imageTypes ) );
    dlg.addChoosableFileFilter( new MinimumFileFilter( "PDF" , res , ".PDF" ) );
    dlg.addChoosableFileFilter( new MinimumFileFilter( "XML" , res , ".XML" ) );
    dlg.setAcceptAllFileFilterUsed( true );
    // The chooser starts in the user's home directory; later shows reuse the same chooser, so it
    // reopens in the last directory visited.
    dlg.setCurrentDirectory( properties.userHome );

  }

  // savefile

  private void save_createNew () {

    // One chooser serves both save paths, and each path resets its filters and suggested file
    // before showing it.
    JFileChooser dlg = save_file_dialog = new JFileChooser();

    dlg.setFileSelectionMode( JFileChooser.FILES_ONLY );
    dlg.setDialogType( JFileChooser.SAVE_DIALOG );
    dlg.setCurrentDirectory( properties.userHome );
    // save_directory remembers the folder of the last chosen file, starting at the home directory,
    // and showSaveAs builds its suggested file from it.
    save_directory = properties.userHome.getAbsolutePath();
    dlg.setDialogTitle( res.str( "savefiledialog.title" ) );

  }

  public void showSaveURL ( BrowserWindow window , String str ) {

    // An invalid location is ignored. The status bar text is set only when a target file was
    // chosen and the download window was created.
    URL u = Net.checkURL( str , res );
    if ( u != null ) if ( showSaveURL( window , u ) ) {

      StatusBar sb = window.statusBar;
      if ( sb != null ) sb.setStatusText( res.str( "status.saved" ) );

    }

  }

  private boolean showSaveURL ( BrowserWindow window , URL location ) {

    if ( save_file_dialog == null ) save_createNew();

    saveURL_valueToUI( location );

    File toSave = null;

    // An existing file is overwritten only if the user agrees; answering no cancels the save.
    // save_directory is updated even then.
    int value = save_file_dialog.showDialog( window , null );

    if ( value == JFileChooser.APPROVE_OPTION ) {

      toSave = save_file_dialog.getSelectedFile();
      if ( toSave != null ) {

        save_directory = toSave.getParent();

        if ( toSave.exists() ) {

          boolean saveIt = res.displayYesOrNo( "save.exists" , toSave.getAbsolutePath() );
          if ( !saveIt ) toSave = null;

        }

      }

    }

    if ( toSave != null ) {

      // The ProgressBarWindow is given the location and the target file, and true is returned as
      // soon as it has been created.
      new ProgressBarWindow( windowManager , location , toSave );

    }

    return toSave != null;

  }

  private void saveURL_valueToUI ( URL location ) {

    JFileChooser dlg = save_file_dialog;

    dlg.resetChoosableFileFilters();

    // A non-empty extension adds and selects a filter named after it in upper case, so "pdf" gives
    // a filter labeled "PDF". A null or empty extension leaves only the default filter. The
    // suggested file name comes from Net.getFile.
    final String extension = Net.getExtension( location );
    if ( extension != null && !extension.equals( "" ) ) {

      MinimumFileFilter ff = new MinimumFileFilter( extension.toUpperCase() , res , extension );
      dlg.addChoosableFileFilter( ff );
      dlg.setFileFilter( ff );

    }

    dlg.setSelectedFile( new File( Net.getFile( location ) ) );

  }

  public void showSaveAs ( BrowserWindow window ) {

    if ( save_file_dialog == null ) save_createNew();

    // The default file goes in the last save directory: a directory "dir" and a default name
    // "page.html" give "dir" plus the platform separator plus "page.html".
    SaveAs saveAs = new SaveAs( window.mainview );
    File defaultFile = new File( save_directory + File.separator + saveAs.getDefaultFilename() );
    saveAs_valueToUI( defaultFile );

    File toSave = null;

    // Uses the same overwrite check as showSaveURL.
    int value = save_file_dialog.showSaveDialog( window );

    if ( value == JFileChooser.APPROVE_OPTION ) {

      toSave = save_file_dialog.getSelectedFile();
      if ( toSave != null ) {

        save_directory = toSave.getParent();

        if ( toSave.exists() ) {

          boolean saveIt = res.displayYesOrNo( "save.exists" , toSave.getAbsolutePath() );
          if ( !saveIt ) toSave = null;

        }

      }

    }

    if ( toSave != null ) {

      // The target file is set and the progress dialog is registered as the worker's action
      // listener before worker_start, so the dialog receives its events from the start; show is
      // then called while the work runs.
      saveAs.setFile( toSave );
      SaveAsDialog saveAsDialog = new SaveAsDialog( window , saveAs , res );
      saveAs.setActionListener( saveAsDialog );
      saveAs.worker_start();
      saveAsDialog.show();

    }

    if ( toSave != null ) {

      // Runs only when a file was chosen. get returns the worker's Boolean result, and the status
      // bar shows the saved text only when that result is true.
      boolean saveStatus = ( (Boolean)saveAs.get() ).booleanValue();
      StatusBar sb = window.statusBar;
      if ( sb != null && saveStatus ) sb.setStatusText( res.str( "status.saved" ) );

    }

  }

  private void saveAs_valueToUI ( File default_file ) {

    JFileChooser dlg = save_file_dialog;

    dlg.resetChoosableFileFilters();

    // Save As always offers a single HTML filter and selects it, whatever the page type.
    MinimumFileFilter ff = new MinimumFileFilter( "HTML" , res , ".HTML" );
    dlg.addChoosableFileFilter( ff );
    dlg.setFileFilter( ff );
    dlg.setSelectedFile( default_file );

  }

}
