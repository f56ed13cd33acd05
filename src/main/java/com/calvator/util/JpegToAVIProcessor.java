/*
 * Wraps an AVIEncoder. Callers add image entries by timestamp and length, may attach signature
 * blocks when the processor is built in signed mode, then call startEncode. startEncode verifies
 * the encoder and runs encodeAVI on a background thread that reports failures through the
 * callback. Signatures are accepted only before startEncode, because addSignatures refuses once an
 * encoder thread exists. cancelEncode stops that thread and clears it.
 */
package com.calvator.util;

import com.calvator.util.avi.AVIEncoder;
import com.calvator.util.avi.nbSigBlk;

import java.awt.Dimension;
import java.io.IOException;

import org.apache.log4j.Logger;

public class JpegToAVIProcessor
{
    private AVIEncoder _encoder;
    private boolean _signed;
    private AVIEncoder.AVIEncoderCallback _callback;
    private Thread _encoderThread;
    
    private Dimension _clipDimension;
    
	/**
	 * Delegates with signed set to false, so addSignatures returns false for instances built this
	 * way.
	 */
	public JpegToAVIProcessor( AVIEncoder.AVIEncoderCallback callback )
    {
	    this(false, callback);
	}
	
	public JpegToAVIProcessor( boolean signed, AVIEncoder.AVIEncoderCallback callback )
    {
	    _encoder = new AVIEncoder(signed);
		_signed = signed;
		_callback = callback;
    }
	
	/**
	 * The timestamp is passed both as the time and, boxed, as the marker object given to the
	 * encoder with the image.
	 */
	public void addImageToStream( long utc_msec, int len ) throws IOException
    {
	    Long marker = new Long(utc_msec);
	    _encoder.addImageToEncoder( len, utc_msec, marker );
	}
	
	public synchronized void startEncode()
        throws AVIEncoder.AVIEncoderException, nbSigBlk.nbSigBlkException
	{
	    // A repeated call stops the earlier encoding thread before verifying, so each instance has
	    // at most one thread it still tracks.
	    if( _encoderThread != null )
        {
	        _encoderThread.stop();
        }
	    // verify runs on the caller's thread, so its exceptions reach the caller and no new thread
	    // is started when it throws.
	    _encoder.verify();
	    _encoderThread = new Thread()
        {
	        public void run()
            {
	            try
                {
                    _encoder.encodeAVI( _callback );
                }
                catch( AVIEncoder.AVIEncoderException e )
                {
                    // run cannot throw the checked encoder exception, so the failure goes to the
                    // callback and the thread then ends.
                    _callback.notifyException( e );
                    stop();
                }
            }
        };
	    _encoderThread.start();
	}
	
	/**
	 * Returns true only when signed, not yet started, given at least one block, and every block
	 * parses, combines, is accepted by the encoder and passes verifyall. Each failure is logged
	 * and returns false.
	 */
	public synchronized boolean addSignatures( byte[][] sigs )
	{
	    if( !_signed )
	    {
	        Logger.getLogger(getClass()).warn(
	                "Attempt to add signatures to unsigned encoder.");
	        return false;
	    }
	    if( _encoderThread != null )
	    {
	        Logger.getLogger(getClass()).warn(
                "Attempt to add signatures to started encoder.");
	        return false;
	    }
	    if( sigs.length == 0 )
	    {
	        Logger.getLogger(getClass()).warn(
                "Attempt to add zero signatures to started encoder.");
	        return false;
	    }
	    
	    nbSigBlk blk0;
	    try
	    {
	        blk0 = new nbSigBlk(sigs[0]);
	    }
	    catch( nbSigBlk.nbSigBlkException e )
	    {
	        Logger.getLogger(getClass()).warn(
                "Create of first sig blk object failed:", e);
	        return false;
	    }
	    // Folds every later signature into the first block, so blk0 becomes the single block
	    // handed to the encoder. Any parse or combine failure returns false before the encoder is
	    // touched.
	    for( int i = 1; i < sigs.length; i ++ )
	    {
	        try
	        {
	            nbSigBlk blk = new nbSigBlk( sigs[i] );
	            blk0.combineWith( blk );
	        }
	        catch( nbSigBlk.nbSigBlkException e )
	        {
	            Logger.getLogger(getClass()).warn(
                    "Create of sig blk object failed:", e);
	            return false;
	        }
	    }
	    try
	    {
	        _encoder.addSignatureBlock( blk0 );
	    }
	    catch( AVIEncoder.EncoderNotSignedException e )
	    { /* this can't happen, we're signed */ }
	    catch( nbSigBlk.nbSigBlkException e )
	    {
	        Logger.getLogger(getClass()).warn(
                "Addition of sig blk object failed:", e);
	        return false;
	    }
	    // Verification happens after the block was added, so a false result here still leaves the
	    // block in the encoder.
	    try
	    {
	        blk0.verifyall();
	        return true;
	    }
	    catch( nbSigBlk.nbSigBlkKeyMismatchException e )
	    {
	        Logger.getLogger(getClass()).error(
                "A public key mismatch error occured while attempting to " +
                "verify the image data.");
	        return false;
	    }
	    catch( nbSigBlk.nbSigBlkBotMismatchException e )
	    {
            Logger.getLogger(getClass()).error(
                "An appliance mismatch exception occurred.  The appliance signature chain does not match the appliance image data.");
	        return false;
	    }
	    catch( nbSigBlk.nbSigBlkChainBrokenException e )
	    {
            Logger.getLogger(getClass()).error(
                "Invalid signature chain.  One or more signatures does not match the image data.");
	        return false;
	    }
	    catch( nbSigBlk.nbSigBlkBadSigException e )
	    {
            Logger.getLogger(getClass()).error(
                "Bad signatures: " + e);
	        return false;
	    }
	}
	
	/**
	 * Clearing the field lets addSignatures accept blocks again until startEncode is called once
	 * more.
	 */
	public void cancelEncode()
	{
	    if( _encoderThread != null )
	    {
	        _encoderThread.stop();
	        _encoderThread = null;
	    }
	}
	
	/**
	 * The size goes to the encoder and is also kept here, so getClipDimension can return it.
	 */
	public void setClipDimension( Dimension d )
	{
		_encoder.setDimensions( d.width, d.height );
		_clipDimension = d;
	}
	
	public Dimension getClipDimension()
	{
		return _clipDimension;
	}
	
}
