package com.calvator.upgrades.steps;

import com.calvator.upgrades.InstallInfo;
import com.calvator.upgrades.UpgradeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 
 * This class copies a binary file from the source directory to the
 * destination directory.
 * 
 */
public class SendBinaryLocal extends BaseStep {
    
	private String sourceFile;
	
    /**
     * Defines the parameters necessary to copy a binary file.
     */
    public SendBinaryLocal(InstallInfo ii, String srcFile) {
        // The short value is handed to BaseStep and its meaning is defined there.
        super(ii, (short) 2);
        
        sourceFile = srcFile;
    }
    
    /**
     * Reports a missing or unreadable source file to the listener before any copying starts, and
     * returns false so the step does not run.
     */
    public boolean runPreCheck() {
        // The source file must exist and be readable.
        UpgradeListener listener = info.getListener();
        
        File src = new File(info.getSourceDirectory(), sourceFile);    	
    	if (src.exists() && src.canRead())
    		return true;

    	listener.upgradeErrored(info,"Cannot locate source file " + src.getPath());
    	return false;
    }
    
    
    /**
     * Copy a file from src to dest, closing both streams afterwards.
     * 
     * @param src
     * @param dest
     * @return true if the copy succeeded, false otherwise.
     */
    private static boolean copyFile(File src, File dest) {
    	// Copies in 16 KB chunks; a read of 0 or less ends the loop, so an empty source gives an
    	// empty destination.
    	byte[] buffer = new byte[16 * 1024];
    	FileInputStream input = null;
    	FileOutputStream output = null;
    	
    	try {
    		input = new FileInputStream(src);
    		output = new FileOutputStream(dest);

    		int count = 0;
    		while ((count = input.read(buffer, 0, buffer.length)) > 0) {
    			output.write(buffer, 0, count);
    		}
    		
    		input.close();
    		output.close();
    		
    		return true;
    		
    	} catch (Exception e) {
    		try {
    			if (input != null) {
    				input.close();
    			}
    			
    			if (output != null) {
    				output.close();
    			}
    		} catch (IOException e1) {
    			// Do nothing
    		}
    	}
    	
    	return false;
    }

    
    protected boolean execute() {
        info.getListener();
        Logger logger = info.getLogger();
        
        File src = new File(info.getSourceDirectory(), sourceFile);
        // The destination keeps the same relative name as the source, and FileOutputStream
        // overwrites any existing file there.
        File dest = new File(info.getDestDirectory(), sourceFile);
        
        logger.debug("Copying " + src.getPath() + " to " + dest.getPath());
        return copyFile(src, dest);
    }
    
    public void cleanup(boolean succeeded) {
    }
    

    
}
