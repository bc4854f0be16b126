/*
 * Accepts every directory and each file whose name ends with one of the given extensions, ignoring
 * case; leading dots are stripped and extensions lower-cased in the constructor.
 */
package ice.ri.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Used in filechooser dialog.
 * The group of files matching the specified extension(s) set.
 */
final class SetFileFilter extends FileFilter {
	final String setName;
	final Resources res;
	final String[] extensions;

	public SetFileFilter(String name, Resources res, String[] extensions){
		this.setName = name;
		this.res = res;
		this.extensions = new String[extensions.length];
	for(int i=0;i<extensions.length;i++){
	this.extensions[i]= extensions[i].startsWith(".")? extensions[i].substring(1).toLowerCase():extensions[i].toLowerCase();}
	}
	
	public boolean accept(File f) {
		boolean accept = false;
		String toCompare = f.getName();		
		if(!f.isDirectory()) {
	   for(int i = 0; i < extensions.length; i++) {	
		// A name shorter than the extension gives a negative offset, for which regionMatches
		// returns false.
		if(toCompare.regionMatches( true, toCompare.length() - extensions[i].length(), extensions[i], 0, extensions[i].length() )) {
				accept = true;
				break;
			}
		} 
		} 
		else accept=true;
		return accept;
	}
	
	public String getDescription() {
	// The set name is passed as an argument to the resource string.
	return res.str("filefilter.description", setName);	
	}
}
