/*
 * An information pane with a single Cancel button that calls stop on the given SaveAs, placed in a
 * non-resizable dialog. show records a start time; dispose waits until the dialog has been up at
 * least 500 ms, then closes it if visible. actionPerformed disposes, so this can be the SaveAs
 * listener that stop notifies.
 */
package ice.ri.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class SaveAsDialog extends JOptionPane implements ActionListener {
   private static final int DIALOG_SHOW_DURATION = 500;

  private JDialog dialog;
 
 private long startTimeStamp =0L;
 private Resources resources;

	public SaveAsDialog(final JFrame parent, final SaveAs saveAs, Resources res) {
		this.resources = res;
 
          setMessage(resources.str("saveas.message"));   
          setMessageType(JOptionPane.INFORMATION_MESSAGE);
        
      JButton cancelButton =new JButton(resources.str("button.cancel"));
     cancelButton.setActionCommand("CANCEL");
    cancelButton.addActionListener(new ActionListener(){
     public void actionPerformed(ActionEvent e){
      if(e.getActionCommand().equals("CANCEL")){ 
       saveAs.stop();
           }
      }
     });
      setOptions(new JButton[]{cancelButton});
	dialog = createDialog(parent, resources.str("downloadwindow.title"));
	 dialog.setResizable(false);
         }
	 
public void show(){
startTimeStamp = System.currentTimeMillis();
// The dialog from createDialog is modal, so this blocks the calling thread until it closes.
dialog.show();
}

public void dispose(){        
   // If the save ends 200 ms after show, the caller sleeps the remaining 300 ms.
   if (DIALOG_SHOW_DURATION>(System.currentTimeMillis()-startTimeStamp)){
       try{ Thread.sleep(DIALOG_SHOW_DURATION-(System.currentTimeMillis()-startTimeStamp)); }
       catch(InterruptedException e){}}
  if(dialog != null && dialog.isVisible()) {
                 dialog.dispose(); }       
  }
						  
public void actionPerformed(ActionEvent e){
dispose();
     }     

}
