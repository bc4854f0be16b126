/*
 * Saves the document of a viewport, and of each child viewport, to disk. For each HTML4 document
 * save_r walks the DOM and writes markup into pageBuffer, turning src and href values into
 * absolute URLs or into paths of local copies. Resources named by src, and style sheets named by
 * href, are copied under numbered names into a resource directory named after the page file. Child
 * documents go into that directory as "<viewport id>.html" when it exists. worker_construct runs
 * the save and returns a Boolean; stop sets cancelled, which halts the walk, and notifies the
 * action listener.
 */
package ice.ri.swing;

import ice.debug.Debug;
import ice.pilots.html4.DAttr;
import ice.pilots.html4.DElement;
import ice.pilots.html4.DNode;
import ice.pilots.html4.DTextNode;
import ice.pilots.html4.ThePilot;
import ice.storm.Pilot;
import ice.storm.Viewport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;

public class SaveAs extends SwingWorker {

	  /**
	   * Written before each start tag except the first of a page, so every element begins on a new
	   * line.
	   */
	  public static final  String LINE_SEPARATOR  = System.getProperty("line.separator");
  /**
   * Initial capacity in chars of each page's buffer (10 * 1024 = 10240); the buffer grows past it
   * as needed.
   */
  private static final  int PAGE_BUFFER_SIZE = 10*1024 ;
 
  /**
   * Modes for rewrite: URL yields a reference to write into a page, with '/' separators; PATH
   * yields a file path relative to baseDirectory, with the platform separator.
   */
  private static final  int URL = 1, PATH = 2;

  /**
   * currentViewport is the viewport whose document is being written; rewrite and savePageFile
   * compare it with mainViewport to choose paths.
   */
  private Viewport mainViewport, currentViewport;
  /**
   * Filled by worker_construct with the main viewport and all its children; getPageFilename
   * searches it to send links to saved copies.
   */
  private Vector viewports;
 
  private String baseDirectory ;  
private String pageFileName ; 
/**
 * Derived from pageFileName by makeupResourceDirName, e.g. "page_files" for "page.html".
 */
private String resourceDir ; 
/**
 * Maps a resolved image URL to the name it was saved under, so an image used several times is
 * copied once per save; created on first use and cleared at the end of worker_construct.
 */
private Hashtable images;  
/**
 * When false, resources and child pages go straight into baseDirectory and links use bare file
 * names.
 */
private boolean resDirExist;

  /**
   * Numbers the copied resource files; it is not reset between runs, so names keep rising for one
   * instance.
   */
  private int nameCounter = 0;
  private StringBuffer pageBuffer;
  
 
  /**
   * The worker reads these while stop, called by SaveAsDialog's cancel button, sets cancelled from
   * another thread; error is set by any failed copy or write.
   */
  private volatile boolean cancelled = false, error=false;

  private ActionListener actionListener;
   
  private String actionCommand;
   
  public SaveAs( Viewport main_viewport){
    this(main_viewport, System.getProperty("user.home"), "UpToDate.html");   }

  public SaveAs(Viewport main_viewport, String base_directory, String filename) {
    this.mainViewport = main_viewport;
    this.currentViewport = mainViewport;
   setBaseDirectory(base_directory);
    // resourceDir is not set here; worker_construct derives it before first use.
    this.pageFileName=filename;
     resDirExist=false;
  }
  
  /**
   * Splits the chosen file into its parent directory, with a separator appended, and its name,
   * then derives the resource directory from that name.
   */
  public void setFile(File file){
this.pageFileName=file.getName();
  baseDirectory=new StringBuffer().append(file.getParent()).append(File.separator).toString();
   resourceDir=
    makeupResourceDirName(pageFileName);
  }
  
    public void setFilename(String filename){
this.pageFileName=filename; 
  resourceDir=makeupResourceDirName(pageFileName);
  }

public void setBaseDirectory(String base_directory){
  // A separator is appended when missing, since baseDirectory is prefixed directly to file names.
  this.baseDirectory=base_directory.endsWith(File.separator) ? base_directory : new StringBuffer().append(base_directory).append(File.separator).toString();
}


  public void setActionListener( ActionListener listener){
    actionListener=listener;
  }
  public ActionListener getActionListener(){
    return actionListener;
  }
  public void setActionCommand(String action_command){
    this.actionCommand=action_command;
  }
  public String getActionCommand(){
    return actionCommand;
  }
  /**
   * cancelled is set under the lock, then the listener is called with actionCommand.
   * worker_finished calls this too, so the listener hears both a cancel and the normal end of a
   * run.
   */
  public void stop() {
    synchronized(this){
    cancelled=true;
  }
  if(actionListener!= null){
     ActionEvent event=new ActionEvent(
       this, ActionEvent.ACTION_PERFORMED, actionCommand);
        actionListener.actionPerformed(event);
  }
  }

  public void worker_finished() {
    stop();
    // stop() leaves cancelled set; both flags are cleared so a later run of this instance saves again.
    cancelled=false; error=false;
  }

     /**
      * Returns Boolean.FALSE if any copy or write failed, or the save was cancelled. Failures are
      * logged and the walk goes on.
      */
     public Object worker_construct() {
  // Derived here because the constructors set pageFileName without it.
  resourceDir=makeupResourceDirName(pageFileName);
 // Must run before any copy, since rewrite reads resDirExist to choose where files go.
 detectAndCreateBaseDir(); 
  viewports = new Vector(4, 1);
   mainViewport.getViewAndAllChildren(viewports);
    int viewportsCount=viewports.size();
    // Cancel is checked before each viewport; pages already written stay on disk.
    for(int i = 0; (i <viewportsCount) && ! cancelled; i++) {
      currentViewport= (Viewport) viewports.elementAt(i);
     Pilot p=currentViewport.getPilot();
     // Only documents of the HTML4 pilot are written; other viewports are skipped.
     if(p instanceof ThePilot){
	ThePilot HTMLPilot =(ThePilot)p;
		DElement root = (DElement) HTMLPilot.getDDocument().getFirstChild();
	 pageBuffer=new StringBuffer(PAGE_BUFFER_SIZE);
	  save_r(root);
	   // savePageFile picks the target file from currentViewport, set above for this viewport.
	   savePageFile(pageBuffer.toString());
     }
    }
  // Clearing the cache makes a later run copy images again, under new numbers.
  if(images!=null){images.clear();}
  viewports.removeAllElements();
  return new Boolean(! error && ! cancelled);
  }
  /**
  *If the filename has a dot after its first character, the extension is removed.
  *A new string is returned using this algorithm:
  *If filename contains a '.' after its first character then newfilename=filename without extension+"_files"
  *otherwise, newfilename=filename+"_files"
  */
  private String makeupResourceDirName(String main_page_filename){
    if(main_page_filename==null){return "_files";} 
   // The last dot decides: "a.b.html" gives "a.b_files", while ".html" (dot at index 0) gives
   // ".html_files".
   int idx=main_page_filename.lastIndexOf('.');
   String dirName=null;
   if(idx<=0){dirName=new StringBuffer().append(main_page_filename).append("_files").toString();}
   else{  dirName=
   new StringBuffer().append(main_page_filename.substring(0, idx)).append("_files").toString(); }
   return dirName;
  }
  
  private void detectAndCreateBaseDir(){
  // resDirExist becomes true when the path is already a directory or mkdir creates it; mkdir makes
  // only this last level, so baseDirectory must already exist.
  File f=new File(new StringBuffer().append(baseDirectory).append(resourceDir).toString());
  if(f.exists()){if(f.isDirectory())resDirExist=true; }
  else{resDirExist=f.mkdir();}
  }
  
  /**
   * Writes one element and its subtree: start tag, attributes, '>', children in order, then an end
   * tag unless needEndTag marks the element empty. src and href values are first resolved against
   * the element's document and then handled by element name id.
   */
  private void save_r(DElement e) {
  	String nodeName = e.getNodeName();
  	 boolean needEndTag=needEndTag(e);
   	writeBeginTageToPageBuffer(nodeName);
   	int nodeNameID=e.getNameId();
   	NamedNodeMap map = e.getAttributes();
   	for(int i = 0; i < map.getLength(); i++) {
   		DAttr attr = (DAttr) map.item(i);
		 String attrName=attr.getName(); 
    if(attrName.equalsIgnoreCase("src")){
  String urlString=e.getOwnerDDocument().resolveUrl(attr.getValue());
  // numbers are the HTML4 pilot's element name ids
  switch(nodeNameID){
// A document shown in one of the viewports is linked to its saved copy; any other stays an
// absolute URL.
case 33:
  // document shown in a child viewport
  String pageFilename = getPageFilename(urlString);
    if(pageFilename!=null) {
        writeAttributeToPageBuffer(attrName, rewrite(URL, pageFilename));  continue;}  
  writeAttributeToPageBuffer(attrName, urlString); continue;

case 46:
// saveImage returns null for a malformed URL, and then the absolute URL is kept.
String imagefilename=saveImage( urlString);
writeAttributeToPageBuffer(attrName, imagefilename==null ? urlString : rewrite(URL, imagefilename));
  continue;
    
case 47:
// Only when attribute 111 is "image" is the src copied as an image; otherwise the break leads to
// writing the resolved URL.
String value=e.getAttribute(111);
if(value!=null && value.equalsIgnoreCase("image")){
String imagebuttonfilename=saveImage( urlString);
    writeAttributeToPageBuffer(attrName, imagebuttonfilename==null ? urlString : rewrite(URL, imagebuttonfilename)); continue;}
break;

case 70:
// Copied again on every occurrence, since saveResourceFile keeps no cache.
String scriptFilename=saveResourceFile(urlString);
   writeAttributeToPageBuffer(attrName, scriptFilename==null ? urlString : rewrite(URL, scriptFilename));     continue;   
  
default:
break;
   }
   
  // For all other elements src is written as the resolved absolute URL.
  writeAttributeToPageBuffer(attrName, urlString);}
  
else  if(attrName.equalsIgnoreCase("href")){
String urlString=e.getOwnerDDocument().resolveUrl(attr.getValue());
   // For element 54 the sheet is copied when attribute 111 is "text/css" or absent (HTML's default
   // style sheet type). With any other value the resolved URL is kept.
   if(nodeNameID==54){String value=e.getAttribute(111);
    if(value==null||value.equalsIgnoreCase("text/css")){
    String cssFilename=saveResourceFile(urlString); 
      writeAttributeToPageBuffer(attrName, 
      cssFilename==null ? urlString : rewrite(URL, cssFilename)); } else writeAttributeToPageBuffer(attrName, urlString);}   
else  {
  // In a child page, a link resolving to a URL ending in "#s2" whose rest matches viewport 3
  // becomes "3.html#s2". A value written starting with '#' is kept as is, so in-page anchors stay
  // relative.
  String pageFilename = getPageFilename(urlString);
    if(pageFilename!=null) {
     if(attr.getValue().length()>0 && attr.getValue().charAt(0)=='#') writeAttributeToPageBuffer(attrName, attr.getValue());
      else writeAttributeToPageBuffer(attrName, rewrite(URL, pageFilename));
    }
     else writeAttributeToPageBuffer(attrName, urlString);
      }
   }
else{writeAttributeToPageBuffer(attrName, attr.getValue());}
   	}
  	// A null name only closes the start tag with '>'.
  	writeEndTageToPageBuffer(null);
    	// Stops at cancel; worker_construct still writes the partial page after this returns.
    	for(DNode node = (DNode) e.getFirstChild(); node != null && ! cancelled; node = (DNode) node.getNextSibling()) {
    	if(node instanceof DElement)save_r( (DElement) node );
    	else if(node instanceof DTextNode)
   	{
   	String text;
   // Text is escaped by recoverEntityChar unless the parent's id is one isVisible lists, whose
   // text is written as stored.
   if(isVisible(e)){text=recoverEntityChar(node.toString());} else text=node.toString();
   	 writeTextToPageBuffer(text); 
   	}
   	}
  if(needEndTag)writeEndTageToPageBuffer(nodeName);
  }
  
   /**
    * With resourceDir "page_files": for the main page, URL gives "page_files/3.png"; for a child
    * page, which itself lies in page_files, it gives "3.png"; PATH gives "page_files" + separator
    * + "3.png", which callers append to baseDirectory. Without a resource directory the bare name
    * is returned.
    */
   private String rewrite(int type, String filename){
String result=null;
// getPageFilename returns an empty name for the main viewport's own document, so the link leads
// back to the saved page file, from a child page in the resource directory through "..".
if(filename.length()==0) return resDirExist && currentViewport!=mainViewport ? new StringBuffer().append("../").append(pageFileName).toString() : pageFileName;
if(resDirExist){
if(type==URL){if(currentViewport==mainViewport) 
result=new StringBuffer().append(resourceDir).append("/").append(filename).toString();
else result=filename;} 
else result=new StringBuffer().append(resourceDir).append(File.separator).append(filename).toString();
}    
else result=filename;
return result;
  }
  
  private String saveImage( String sourceURLString){
String fname=null;
 URL sourceURL=null;
// A cached URL returns its earlier name without copying or using a new number.
if(images!=null){if(images.containsKey(sourceURLString)) {return (String)images.get(sourceURLString);}}
    try{
      sourceURL = new URL(sourceURLString);     
      fname=getResourceFilename(sourceURL);
    streamCopy(sourceURL, 
    new StringBuffer().append(baseDirectory).append(rewrite(PATH, fname)).toString() );
    if(images==null)images=new Hashtable();
    // Cached only after streamCopy returns without throwing.
    images.put(sourceURLString, fname);
    }catch(MalformedURLException excp) {
    // A malformed URL leaves fname null, which tells save_r to keep the absolute URL.
    error=true;
    Debug.ex(excp);
    if(Debug.trace){
      Debug.trace(new StringBuffer().append("Malformed URL: ").append(sourceURLString).toString()); 
   }
    }catch(IOException excp){
    error=true;
    Debug.ex(excp);
    }
  return fname;
  }
  
  private  String saveResourceFile(String sourceURLString){
String fname=null;
 URL sourceURL=null;
    try{
      sourceURL = new URL(sourceURLString);     
      fname=getResourceFilename(sourceURL);
    streamCopy(sourceURL, 
     new StringBuffer().append(baseDirectory).append(rewrite(PATH, fname)).toString() );}
     catch(MalformedURLException excp) {
     error=true;  
     Debug.ex(excp);
      if(Debug.trace){
      Debug.trace(new StringBuffer().append("Malformed URL: ").append(sourceURLString).toString());       }
     }catch(IOException excp){
          error=true;
     Debug.ex(excp);
      }
  return fname;          
  }
  
  private void savePageFile(String pageContent) {
String fname= null;
FileWriter pageOut=null;
// The main page goes to baseDirectory + pageFileName; a child page goes to "<viewport id>.html"
// through rewrite(PATH), the same name getPageFilename gives links to it.
if(currentViewport==mainViewport)fname=new StringBuffer().append(baseDirectory).append(pageFileName).toString();
else
fname=new StringBuffer().append(baseDirectory).append(rewrite(PATH, new StringBuffer().append(currentViewport.getId()).append(".html").toString())).toString();

  try{
   // FileWriter uses the platform default encoding; text and attribute values escaped by
   // recoverEntityChar already hold characters from 160 up as references.
   pageOut=new FileWriter(fname);
   pageOut.write(pageContent);
    pageOut.flush();
    }catch(IOException e) {
    error=true;
    Debug.ex(e);
    if(Debug.trace){
    Debug.trace(new StringBuffer().append("Write html page to ").append(fname).append(" failed").toString());
    }
    
    }finally{if(pageOut!=null){try{pageOut.close();}catch(IOException e){error=true; Debug.ex(e);}}}  
  }   
  
  /**
   * Copies in 512-byte chunks. Failures while opening, reading or writing are logged and set error
   * here; only a failure in close reaches the caller.
   */
  private void streamCopy( URL sourceUrl, String destFilename) throws IOException {
         InputStream in = null;
         FileOutputStream out = null;
          try {
            in = sourceUrl.openStream();
            out =new FileOutputStream(destFilename);
            byte[] buffer = new byte[512];
            int length = buffer.length;

            while ((length = in.read(buffer, 0, buffer.length)) != -1) {
              out.write(buffer, 0, length);
            }
            out.flush();
            } catch (IOException e) {
            error=true;
            Debug.ex(e);
      if(Debug.trace){
      Debug.trace(new StringBuffer().append("Copy ").append(sourceUrl).append(" to ").append(destFilename).append(" failed").toString());
      }
     return;
            } finally {
              if (out != null) out.close();
              if (in != null) in.close();
           }
    }
  
  /**
   * The URL is split at its last '#' when that is past index 0, and the part before it is compared
   * with each viewport's base URL minus its own fragment. The main viewport gives "", which
   * rewrite turns into pageFileName; a child gives "<id>.html" plus the fragment. No match gives
   * null.
   */
  private String getPageFilename(String url) {
    Viewport vport = null;
    int idx = url.lastIndexOf('#');
    String baseURL = null;
    String fragment = null;
    if(idx > 0) {
      baseURL = url.substring(0, idx);
      fragment = idx < url.length() ? url.substring(idx) : null;
    } else {
      baseURL = url;
    }
    int viewportsCount=viewports.size();
    for(int v=0; v<viewportsCount; v++) {
      Viewport vp = (Viewport) viewports.elementAt(v);
      String docurl = vp.getBaseUrl();
      int lidx = docurl.lastIndexOf('#');
      if (lidx >= 0)  docurl = docurl.substring(0, lidx); 
      if(docurl.equals(baseURL)) { vport = vp;  break; }
    }
    String name = null;
    if(vport != null) {
    if(vport==mainViewport) name="";
    else{ 
      if(fragment!=null) name=new StringBuffer().append(vport.getId()).append(".html").append(fragment).toString();
    else name= new StringBuffer().append(vport.getId()).append(".html").toString();
    }
    }
    return name;
  }
  
  private String getResourceFilename(URL u) {
    String name;
   // The extension is taken from the last '.' in the path's last segment, the query left out. With
   // nameCounter 3, "/img/logo.png?v=2" gives "3.png" and "/img/logo" or "/v1.2/logo" gives "3".
   int idx = u.getPath().lastIndexOf('.');
    if(idx > u.getPath().lastIndexOf('/')) {
        name = u.getPath().substring(idx);
        name = new StringBuffer().append(String.valueOf(nameCounter)).append(name).toString();
    } 
    else name = String.valueOf(nameCounter );
    // The counter rises on every call, so each copied resource gets a new number.
    nameCounter++;
    return name;
  }

  /**
   * Builds a name from the main page's title: each character other than ASCII letters, digits, '.'
   * and '_' becomes '_', and ".html" is appended unless the name ends in lower-case ".html" or
   * ".htm". "My Page: 2" gives "My_Page__2.html"; no title gives "UpToDatePage.html"; a non-HTML4
   * pilot gives "not_html_pilot".
   */
  public String getDefaultFilename() {
    Pilot p=mainViewport.getPilot();
    StringBuffer title = new StringBuffer();
     if(p instanceof ThePilot){
     ThePilot HTMLPilot=(ThePilot)p;
     String pageTitle = HTMLPilot.getDDocument().getTitle();
     if(pageTitle==null)title.append("UpToDatePage");
     else title.append(pageTitle.trim());
    int len = title.length();
    for(int i=0;i<len;i++) {
      char c = title.charAt(i);
     if(c!='.'&&(c<=47||c>=58)&&(c<=64||c>=91)&&c!='_'&&(c<=96||c>=123)) {
        title.setCharAt(i, '_');
      }
    }
    boolean needExtension=true;
if (len>5&&title.charAt(len-5)=='.') {
if(title.charAt(len-4)=='h'&&title.charAt(len-3)=='t'&&title.charAt(len-2)=='m'&&title.charAt(len-1)=='l') {needExtension=false;}
}
else if(len>4&&title.charAt(len-4)=='.'){
if(title.charAt(len-3)=='h'&&title.charAt(len-2)=='t'&&title.charAt(len-1)=='m') {needExtension=false;}
}
if(needExtension)title.append(".html");
}
else {title.append("not_html_pilot");
Debug.trace("Only HTML4 page can be saved");}
    return title.toString();
  }
  
  /**
   * U+00A0, '"', '&', '<' and '>' become named entities, so a '"' cannot end a quoted attribute
   * value.
   */
  private String recoverEntityChar(String text) {
      StringBuffer sBuffer=new StringBuffer(text.length());
      int len = text.length();
      for (int i=0; i<len; i++) {
       char c= text.charAt(i); 
       if(c=='\u00A0'){sBuffer.append("&nbsp;");}        
       else if(c == '"') {  sBuffer.append("&quot;"); }  
       else if(c == '&') {  sBuffer.append("&amp;"); }
       else if(c == '<') {  sBuffer.append("&lt;"); }
       else if(c == '>') {  sBuffer.append("&gt;"); }
       else {
       int ci=0xffff & c;
       // Characters below 160 pass through unchanged. Higher ones become decimal references, e.g.
       // 'é' (233) becomes "&#233;".
       if(ci<160){sBuffer.append(c);}
       else{sBuffer.append("&#");sBuffer.append(new Integer(ci).toString());sBuffer.append(';');}
       }
      }
      return sBuffer.toString();
  }
  
  /**
   * Ids listed here get no end tag; among them 46 and 47 are the ids whose src save_r copies as an
   * image, and 54 the one whose href it copies as a style sheet.
   */
  private boolean needEndTag(DNode dNode){
  int id=dNode.getNameId();
  boolean needEndingTag=true;
  // element name ids of empty elements
  switch(id){   
	case 6:
	case 8:
	case 9:
	case 14:
	case 42:
	case 46:
	case 47:
	case 49:
	case 54:
	case 57:
	case 60:
  {needEndingTag=false;
  break;}
	default:
  break;
  } 
  return needEndingTag;
  }
  
  /**
   * Returns false for three name ids, among them 70, whose src save_r copies as a file.
   */
  private boolean isVisible(DNode dNode) {
  int id=dNode.getNameId();
  boolean isVisible=true;
  // element name ids whose text is written without entity escaping
  switch(id){    
        case 70:
          case 76: 
           case 86: 
           { isVisible=false;
            break;}
        default:
            break;
  } 
  return isVisible;
  }

  /**
   * The value is always escaped and double-quoted; the leading space parts it from the tag name or
   * the previous attribute.
   */
  private void writeAttributeToPageBuffer(String attribute_name, String attribute_value) {
    pageBuffer.append(' ');
    pageBuffer.append(attribute_name);
    pageBuffer.append("=\"");
    pageBuffer.append(recoverEntityChar(attribute_value));
    pageBuffer.append("\"");
     }

     private void writeBeginTageToPageBuffer(String node_name) {
     if(pageBuffer.length()>0) pageBuffer.append(LINE_SEPARATOR);
        pageBuffer.append('<');
        pageBuffer.append(node_name);
     }

     /**
      * A null name only closes the open start tag; a name writes a full end tag.
      */
     private void writeEndTageToPageBuffer(String node_name) {
        if(node_name!=null){
          pageBuffer.append("</");
          pageBuffer.append(node_name);
        }
        pageBuffer.append('>');
     }
 
     private void writeTextToPageBuffer(String text) {
        pageBuffer.append(text);
    }
}
