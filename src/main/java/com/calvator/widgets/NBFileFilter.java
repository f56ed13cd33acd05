package com.calvator.widgets;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters files to those that have a predefined extension.
 */
public class NBFileFilter extends FileFilter implements java.io.FileFilter {
    private String _exts[];
    private String _desc;
    private boolean acceptEndsWith = false;

    public NBFileFilter(String ext, String desc){
        this(new String[]{ext}, desc);
    }

    public NBFileFilter(String exts[], String desc){
        // Description shows the extensions; desc "Logs" with {"log","txt"} gives "Logs (.log,
        // .txt)". exts must be non-empty and desc non-null, or the constructor throws.
        StringBuffer buf = new StringBuffer(desc.length()+exts.length*3+16);
        buf.append(desc).append(" (.").append(exts[0]);
        for (int i = 1; i< exts.length; i++){
            buf.append(", .").append(exts[i]);
        }
        buf.append(')');
        _exts = exts;
        _desc = buf.toString();
    }

    /**
     * Returns only the first extension given.
     */
    public String getExtension(){
        return _exts[0];
    }

    /**
     * Gets the description of this filter.
     *
     * @return  description
     */
    @Override
    public String getDescription(){
        return _desc;
    }

    /**
     * Returns whether this class should accept the specified file.
     *
     * @param f file to check
     *
     * @return  true if the file is accepted.
     */
    @Override
    public boolean accept(File f){
        if (f != null){
            if (f.isDirectory()){
                // Directories are always accepted so the user can navigate.
                return true;
            }
            if (acceptEndsWith){
            	// Accept by what the name ends with, e.g. "_agent.txt";
            	//  ignoring case, as with _exts.
            	for (int i=0; i < _exts.length; i++) {
            		if (endsWith(f, _exts[i])) {
            			return true;
            		}            		
            	}
            }
            else {
            	String ext = getExtension(f);
            	if (ext != null) {
            		for (int i = 0; i< _exts.length;i++) {
            			// Make it case IN-sensitive
            			if (ext.equalsIgnoreCase(_exts[i])){
            				return true;
            			}       
            		}
            	}
            }
        }
        return false;
    }

    /**
     * Gets the extension of a file
     * @param f file to check
     * @return  extension
     */
    public static String getExtension(File f){
        if (f != null){
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // Requires a dot that is neither first nor last. ".bashrc" and "foo." have no
            // extension, while "a.TXT" gives "txt".
            if ((i > 0) && (i < filename.length() - 1)){
                return filename.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }
   
    /**
     * Checks if the file ends with segment, ignoring case
     * @param f the file
     * @param seg what the file should end in
     * @return true, if <i>f</i> end with <i>seg</i>
     */
    private boolean endsWith(File f, String seg) {
    	// Uppercasing both sides makes the match case-insensitive. The segment must include its
    	// dot to avoid matching "footxt" with "txt".
    	String n = f.getName().toUpperCase();
    	String s = seg.toUpperCase();
    	return n.endsWith(s);
    }
      
    /**
     * @param acceptEndsWith when true, accept a file not if it has the matching extension,
     *	but rather if it ends with a string. For example, using this and acceptEndsWith(true),
     *  will accept "foo_agent.txt" (ends with _agent.txt), but not "foo.txt" 
     */
	public void setAcceptEndsWith(boolean acceptEndsWith) {
		this.acceptEndsWith = acceptEndsWith;
	}      
}
