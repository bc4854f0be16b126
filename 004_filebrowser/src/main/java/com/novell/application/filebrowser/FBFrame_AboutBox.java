package com.novell.application.filebrowser;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The About dialog box.
 */
public class FBFrame_AboutBox extends JDialog implements ActionListener, MouseListener
{
    FBFrame fbFrame;
    JButton ok;
    /**
     * Set by a double click on the product label and cleared by the next mouseEntered on that
     * label.
     */
    boolean launch = false;

    public FBFrame_AboutBox(Frame parent)
    {
        super(parent);
        // Needed so that processWindowEvent receives window events even though no WindowListener
        // is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try
        {
            // The parent must be an FBFrame; otherwise the cast fails, jbInit is skipped and the
            // exception is only printed, leaving an empty dialog that is still packed.
            fbFrame = (FBFrame)parent;

            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        pack();
    }

    private void jbInit() throws Exception
    {
        // Get localized strings.
        final String pstr       = FBFrame.resources.getString( "productStr" );
        final String vstr       = FBFrame.resources.getString( "versionStr" );
        final String version    = "1.7";
        final String cstr       = FBFrame.resources.getString( "copyrightStr" );
        final String copyright  = FBFrame.resources.getString( "copyright2Str" );
        final String okstr      = FBFrame.resources.getString( "okStr" );
        setTitle(FBFrame.resources.getString( "aboutStr" ));
        setResizable(false);

        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        cons.ipady = 5;
        cons.insets = new Insets(3,10,3,10);
        getContentPane().setLayout( grid );

        JLabel l1 = new JLabel( pstr );
        JLabel l2 = new JLabel( vstr + " " + version );
        JLabel l3 = new JLabel( cstr );
        JLabel l4 = new JLabel( copyright );

        ok = new JButton( FBFrame.OK );

        JLabel icon = new JLabel();
        // The logo is loaded relative to FBFrame's package; if it is missing, the exception ends
        // jbInit early and is caught in the constructor.
        URL url = FBFrame.class.getResource("logo.jpg");
        icon.setIcon( new ImageIcon( url ));

        cons.fill = GridBagConstraints.CENTER;
        cons.gridwidth = 1;
        cons.gridheight = 2;
        cons.weighty = 1.0;
        cons.weightx = 1.0;
        grid.setConstraints( icon, cons );
        getContentPane().add( icon );
        cons.fill = GridBagConstraints.CENTER;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weighty = 1.0;
        cons.weightx = 1.0;
        cons.gridheight = 1;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        grid.setConstraints( l1, cons );
        getContentPane().add( l1 );
        grid.setConstraints( l2, cons );
        getContentPane().add( l2 );
        cons.weightx = 0.0;
        cons.gridheight = 1;
        grid.setConstraints( l3, cons );
        getContentPane().add( l3 );
        grid.setConstraints( l4, cons );
        getContentPane().add( l4 );
        grid.setConstraints( ok, cons );
        getContentPane().add( ok );

        ok.addActionListener( this );
        l1.addMouseListener( this );
    }

    protected void processWindowEvent(WindowEvent e)
    {
        // Closing the window acts like OK.
        if( e.getID() == WindowEvent.WINDOW_CLOSING )
        {
            cancel();
        }
        super.processWindowEvent(e);
    }

    void cancel()
    {
        dispose();
    }

    public void actionPerformed( ActionEvent ev )
    {
        if( ev.getSource() == ok )
            cancel();
    }

    public void mouseClicked( MouseEvent ev )
    {
        if( ev.getClickCount() == 2 )
            launch = true;
    }

    public void mouseEntered( MouseEvent ev )
    {
        // Only l1 has this listener, so the pointer must leave and re-enter the product label
        // after the double click. The flag is reset first, so each double click opens at most one
        // frame.
        if( launch )
        {
            launch = false;
            EFrame frame = new EFrame( (Frame)getParent() );
            frame.setModal(true);
            // The size and location are copied from the parent so the frame covers it.
            frame.setSize( getParent().getSize() );
            frame.setLocation( getParent().getLocation() );
            frame.show();
        }
    }
    public void mouseExited( MouseEvent ev )
    {
    }
    public void mousePressed( MouseEvent ev )
    {
    }
    public void mouseReleased( MouseEvent ev )
    {
    }
}
