package com.calvator.widgets;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * NBFileChooser is a JFileChooser that remembers whether the user canceled
 * it and lets callers add filters by file extension.
 */

public class NBFileChooser extends JFileChooser {
    /**
     * Starts true so a chooser that is never approved reports canceled. The show methods reset it
     * before each showing, and approveSelection clears it.
     */
    private boolean wasCanceled = true;

    /**
     * Constructs a no-arg file dialog.
     */
    public NBFileChooser(){
        super();
    }

    /**
     * Constructs a single arg file dialog.
     *
     * @param currentDirectory  current directory
     */
    public NBFileChooser(File currentDirectory){
        super(currentDirectory);
    }

    /**
     * Adds the kind of files the chooser allows the user to select.
     *
     * @param ext extension to accept
     * @param desc description of the files
     */
    public void addExtension(String ext, String desc){
        addChoosableFileFilter(new NBFileFilter(ext, desc));
    }

    /**
     * Adds the kinds of files the chooser allows the user to select.
     *
     * @param exts extensions to accept
     * @param desc description of the files
     */
    public void addExtension(String exts[], String desc){
        addChoosableFileFilter(new NBFileFilter(exts, desc));
    }


	/**
	 * @param instructions text to display in the accessory area of the file chooser dialog.
	 * If instructions is null then the text area is removed from the dialog.
	 */
	public void setInstructions(String instructions) {
        if (instructions == null) {
            setAccessory(null);
        } else {
            JLabel instructionLabel = new JLabel(
                "<html>" + GuiUtils.breakIntoHtmlLines(instructions, 40) + "</html>");
            instructionLabel.setBorder(new EmptyBorder(5,5,5,5));
            instructionLabel.setVerticalAlignment(JLabel.TOP);
            setAccessory(instructionLabel);
        }
    }

    /**
     * @return true if the file chooser was canceled.
     */
    public boolean wasCanceled(){
        return wasCanceled;
    }

    // ******************************************************************************************
    // overriden JFileChooser methods
    // ******************************************************************************************

    @Override
    public void approveSelection(){
        wasCanceled = false;
        super.approveSelection();
    }

    /**
     * Override showOpenDialog to catch any exceptions thrown while showing the dialog
     * @param parent - component
     * @return int - JFileChooser return code, or -1 if an exception occurred
     */
    @Override
    public int showOpenDialog(Component parent) throws HeadlessException{
        // Reset before each showing, so an approval from an earlier showing does not carry over.
        wasCanceled = true;
        int return_code = -1;
        try
        {
            return_code =  super.showOpenDialog(parent);
        }
        catch(Exception e)
        {
            // Any exception becomes -1, which matches none of JFileChooser's APPROVE, CANCEL or
            // ERROR codes. Callers comparing against those codes treat it as unknown.
            return_code =  -1;
        }
        return(return_code);
    }

    /**
     * Override showSaveDialog to catch any exceptions thrown while showing the dialog
     * @param parent - component
     * @return int - JFileChooser return code, or -1 if an exception occurred
     */
    @Override
    public int showSaveDialog(Component parent) throws HeadlessException{
        wasCanceled = true;
        int return_code = -1;
        try
        {
            return_code =  super.showSaveDialog(parent);
        }
        catch(Exception e)
        {
            return_code =  -1;
        }
        return(return_code);
    }

    /**
     * Override showDialog to catch any exceptions thrown while showing the dialog
     * @param parent - component
     * @param approveButtonText - label of the approve button
     * @return int - JFileChooser return code, or -1 if an exception occurred
     */
    @Override
    public int showDialog(Component parent, String approveButtonText) throws HeadlessException{
        // Like the open and save variants, reset before each showing so a previous
        // approval does not carry over into this showing.
        wasCanceled = true;
        int return_code =  -1;
        try
        {
            return_code =  super.showDialog(parent,approveButtonText);
        }
        catch(Exception e)
        {
            return_code =  -1;
        }
        return(return_code);
    }

}
