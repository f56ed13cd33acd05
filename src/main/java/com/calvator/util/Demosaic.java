package com.calvator.util;

/**
 * Demosaic handles taking a stream of raw bytes from a
 * bayer encoded image and converting this stream to color pixels.
 * Input bytes should be "filtered" into the Demosaic object
 * with one or more calls to filter_input(). Converted data
 * is sent through a function specified in the constructor
 * as it is generated from the raw data stream.
 */
public class Demosaic {
    
    /** Values for the row_order constructor parameter */
    public static final int ORDER_GR_BG = 0;
    public static final int ORDER_BG_GR = 1;
    
    /** Values for the byte_order constructor parameter */
    public static final int ORDER_RGB = 0;
    public static final int ORDER_BGR = 1;
    
    /** Image height */
    private int rows;
    
    /** Image width */
    private int cols;
    
    /** Current row being processed */
    private int cur_row;
    
    /** Current input row */
    private int cur_input_row;
    
    /** Current input buffer index */
    private int cur_input_buf;
    
    /** Current offset in current input row */
    private int cur_input_index;
    
    /** Configuration parameter passed to the constructor */
    private int row_order;
    
    /** Configuration parameter passed to the constructor */
    private int byte_order;
    
    /** 
     * The filtered rows of input data in raw Bayer pattern order.
     * The extra bytes at the beginning and end simplify processing. 
     */
    private byte raw_row[][] = new byte[5][];
    
    /** Recovered green pixel values in sparse layout. 
     * The extra bytes at the beginning and end simplify processing. 
     */
    private byte green_row[][] = new byte[3][];
    
    /** Recovered red pixel values in sparse layout */
    private byte red_row[];
    
    /** Recovered blue pixel values in sparse layout */
    private byte blue_row[];
    
    /** RGB output function callback */
    private DemosaicOutputHandler out_func;
    
    /** An additional User provided Object that is passed back unchanged in the output callback */
    private Object arg;

    /** The rgb triples for the current row after de-Bayerization */
    private byte output_buf[];
    
    private static final int RAW_ROW_MINUS_1 = 0;
    private static final int RAW_ROW          = 1;
    private static final int RAW_ROW_PLUS_1  = 2;
    private static final int RAW_ROW_PLUS_2  = 3;
    private static final int RAW_ROW_PLUS_3  = 4;
    
    private static final int GREEN_ROW_MINUS_1 = 0;
    private static final int GREEN_ROW         = 1;
    private static final int GREEN_ROW_PLUS_1  = 2;
    
    /**
     * @param height The height of the image
     * @param width The width of the image
     * @param row_ord ORDER_GR_BG or ORDER_BG_GR
     * @param output_order ORDER_RGB or ORDER_BGR
     * @param out_handler receives each converted row
     * @param out_arg passed back unchanged to out_handler
     */
    public Demosaic(final int height, final int width, final int row_ord, final int output_order,
                    final DemosaicOutputHandler out_handler, final Object out_arg) {
        this.rows = height;
        this.cols = width;
        this.row_order = row_ord;
        this.byte_order = output_order;
        this.out_func = out_handler;
        this.arg = out_arg;

        int i;
        for (i = 0; i < this.raw_row.length; i++) {
            // Every working row has two spare bytes on each side, so neighbour reads at i-2 to i+2
            // at the image edges hit zeros instead of leaving the array; rowbyte adds the offset
            // of 2.
            this.raw_row[i] = new byte[this.cols+4];
        }
        for (i=0; i<this.green_row.length; i++){
            this.green_row[i] = new byte[this.cols+4];
        }
        
        this.red_row = new byte[this.cols+4];
        this.blue_row = new byte[this.cols+4];
        // Three output bytes per pixel, e.g. 640 columns give a 1920-byte row buffer that is
        // reused for every call to the output handler.
        this.output_buf = new byte[3*this.cols];
        this.reset();
    }
    
    /**  
     * Reset the internal state so the demosaic processing can start over
     */
    public void reset(){
        int i;
        for (i=0; i<this.raw_row.length; i++) {
            for (int j = 0; j < this.raw_row[i].length; j++) {
                this.raw_row[i][j] = 0;
            }
        }
        for (i=0; i<this.green_row.length; i++) {
            for (int j = 0; j < this.green_row[i].length; j++) {
                this.green_row[i][j] = 0;
            }
        }
        
        // cur_row starts at -1 so the first completed window builds green for row 0 without
        // emitting output.
        this.cur_row = -1;
        this.cur_input_index = 0;
        this.cur_input_row = 0;
        // Input starts filling slot RAW_ROW_PLUS_1, so the two rows above the first image
        // row stay zero.
        this.cur_input_buf = RAW_ROW_PLUS_1;
    }
    
    /**
     * Provide more raw filtered data to the Demosaic object
     * for conversion to RGB. The conversion will use the out_func passed in the
     * constructor to possibly notify the caller of new RGB bytes.
     * 
     * @param data  filtered raw data with header and footer stripped off, or null for zeros
     * @param off   offset into data
     * @param len   number of bytes to take
     */
    public void filter_input(final byte [] data, int off, int len) {
        final int cols = this.cols;
        
        while (len > 0) {
            final int cur_len;
            // Input is taken only up to the end of the current raw row, so one call may span
            // several rows and a row may span several calls.
            if (len > cols - this.cur_input_index) {
                cur_len = cols - this.cur_input_index;
            } else {
                cur_len = len;
            }

            final byte[] cur_raw = this.raw_row[this.cur_input_buf];
            if (data != null) {
                System.arraycopy(data, off, cur_raw, this.cur_input_index + 2, cur_len);
            } else {
                for (int i = 0; i < cur_len; i++) {
                    cur_raw[this.cur_input_index + i + 2] = 0;
                }
            }
            
            off += cur_len;
            this.cur_input_index += cur_len;
            len -= cur_len;
            if (this.cur_input_index == cols) {
                // Enough input to fill a raw row
                // Perform the Bayer de-mosaic operation
                if (this.cur_input_buf == RAW_ROW_PLUS_3) {
                    this.make_next_green_row();
                    
                    if (this.cur_row >= 0) {
                        if (this.is_green_red_raw_row(this.cur_row)) {
                            this.make_red_for_green_red_row();
                            this.make_blue_for_green_red_row();
                        } else {
                            this.make_red_for_blue_green_row();
                            this.make_blue_for_blue_green_row();
                        }
                        this.output_row();
                    }
                    // Rotate to prepare for the next row
    
                    // Move each raw_row to the row above it
                    byte tmp[] = this.raw_row[RAW_ROW_MINUS_1];
                    this.raw_row[RAW_ROW_MINUS_1] = this.raw_row[RAW_ROW];
                    this.raw_row[RAW_ROW] = this.raw_row[RAW_ROW_PLUS_1];
                    this.raw_row[RAW_ROW_PLUS_1] = this.raw_row[RAW_ROW_PLUS_2];
                    this.raw_row[RAW_ROW_PLUS_2] = this.raw_row[RAW_ROW_PLUS_3];
                    this.raw_row[RAW_ROW_PLUS_3] = tmp;
                    
                    // Clear the last row
                    int i;
                    for (i=0; i<tmp.length; i++) {
                        tmp[i] = 0;
                    }
                    
                    // Move each green row to the row above it
                    tmp = this.green_row[GREEN_ROW_MINUS_1];
                    this.green_row[GREEN_ROW_MINUS_1] =this.green_row[GREEN_ROW];
                    this.green_row[GREEN_ROW] = this.green_row[GREEN_ROW_PLUS_1];
                    this.green_row[GREEN_ROW_PLUS_1] = tmp;
                    
                    // Clear the last row
                    for (i=0; i<tmp.length; i++) {
                        tmp[i] = 0;
                    }
                    
                    // cur_row lags the newest input row by three, the look-ahead needed for the
                    // green interpolation of the next row.
                    this.cur_row++;
                } else {
                    // Advance so next raw_row gets filled
                    this.cur_input_buf++;
                }
                this.cur_input_row++;
                this.cur_input_index = 0;
            }
        }
    }
    
    /** 
     * The Bayer Pattern uses alternating rows of green-red or blue-green
     * @param rownum
     * @return true if rownum is a green-red raw row
     */
    private boolean is_green_red_raw_row(final int rownum) {
        if (this.row_order == ORDER_GR_BG) {
            // With ORDER_GR_BG even rows are green-red; ORDER_BG_GR swaps this so odd rows are.
            return ((rownum & 1) == 0);
        } else {
            return ((rownum & 1) != 0);
        }
    }

    
    /** Macro for getting a number of type byte from a buffer at some offset and convert it to an int by stripping the sign.
     * @param v The byte array
     * @param off The offset
     * @return In int representing the byte after it has been converted to an int, and having sign bits stripped.
     */
    private static final int rowbyte(final byte[] v, final int off) {
        // Masking with 0xff gives 0 to 255, so sums and differences below stay non-negative before
        // the final clamp; e.g. byte -1 reads as 255.
        return 0xff & v[off + 2];
    }

    /**
     * To create the next green row, we must use the neighboring raw rows for 
     * context.  The green row created is the one following the current row.
     * When this function is called, the green row we are creating hasnt been reached yet
     * but raw_row[RAW_ROW_PLUS_1] contains the raw pixels that need to be used for the 
     * green row context.
     */
    private void make_next_green_row() {
        final byte [] rowptr = this.green_row[GREEN_ROW_PLUS_1];
        final byte [] r      = this.raw_row[RAW_ROW];
        final byte [] r_m_1  = this.raw_row[RAW_ROW_MINUS_1];
        final byte [] r_p_1  = this.raw_row[RAW_ROW_PLUS_1];
        final byte [] r_p_2  = this.raw_row[RAW_ROW_PLUS_2];
        final byte [] r_p_3  = this.raw_row[RAW_ROW_PLUS_3];
        final int cols = this.cols;
        
        // This is an "energy based" green pixel recovery scheme.
        // It measures horizontal and vertical green intensity
        // to guess which orientation to use.  
        System.arraycopy(r_p_1, 2, rowptr, 2, cols);
        
        int ind;
        if (this.is_green_red_raw_row(this.cur_row+1)) {
            // The pixels needing green recovery are in odd columns
            ind = 1;
        } else {
            // The pixels needing green recovery are in even columns
            ind = 0;
        }
        // Handle green pixels
        for (int i=ind; i<cols; i+=2) {
            // Same-colour neighbours two columns away are compared with the centre pixel; a
            // smaller difference picks that direction as smoother for interpolation.
            int a = (rowbyte(r_p_1, i-2) + rowbyte(r_p_1, i+2)) >> 1; // green-left
            
            final int b = rowbyte(r_p_1, i); // dark part - center red
            
            final int alpha;
            if (a > b) {
                alpha = a - b;
            } else {
                alpha = b - a;
            }
            
            a = (rowbyte(r_p_3, i) + rowbyte(r_m_1, i)) >> 1; // green-up
            
            final int beta;
            if (a > b) {
                beta = a - b;
            } else {
                beta = b - a;
            }
            
            // Interpolation follows the direction with less change; e.g. alpha 30 and beta 10
            // averages the pixels above and below. Equal measures average all four neighbours with
            // a shift of 2.
            if (alpha > beta) {
                // green-up color =(r+bright) >>1
                rowptr[i+2] = (byte)((rowbyte(r, i) + rowbyte(r_p_2, i)) >> 1);
            } else if (alpha < beta) {
                // green-left(right) color = (g-1+g+1) >>1
                rowptr[i+2] = (byte)((rowbyte(r_p_1, i-1) + rowbyte(r_p_1, i+1)) >> 1);
            } else {
                //Tri-green case, green color = (r+bright+g-1+g+1)>>2
                rowptr[i+2] = (byte)((rowbyte(r, i) + rowbyte(r_p_2, i) + rowbyte(r_p_1, i-1) + rowbyte(r_p_1, i+1)) >> 2);
            }
        }
    }

    /**
     * This function recovers red pixels from the current raw_row, which
     * is a GR row.
     */
    private void make_red_for_green_red_row() {
        final byte [] rowptr = this.red_row;
        final byte [] r      = this.raw_row[RAW_ROW];
        final byte [] g      = this.green_row[GREEN_ROW];
        
        final int cols = this.cols;
        System.arraycopy(r, 2, rowptr, 2, cols);
        
        // Handle red pixels
        for (int i=0; i<cols; i+=2) {
            // Red is the centre green plus the average colour difference (red minus green) of the
            // left and right pixels, clamped to 0..255.
            int v = (rowbyte(r, i-1) + rowbyte(r, i+1) - rowbyte(g, i-1) - rowbyte(g, i+1)) >> 1;
            v += rowbyte(g, i);
            if (v < 0) {
                rowptr[i+2] = 0;
            } else if (v > 255) {
                rowptr[i+2] = (byte)255;
            } else {
                rowptr[i+2] = (byte)v;
            }
        }
    }

    
    /**
     * This function recovers red pixels from the current raw_row, which
     * is a BG row.  
     */
    private void make_red_for_blue_green_row() {
        final byte [] rowptr = this.red_row;
        final byte[] r_m_1 = this.raw_row[RAW_ROW_MINUS_1];
        final byte[] r_p_1 = this.raw_row[RAW_ROW_PLUS_1];
        final byte[] g = this.green_row[GREEN_ROW];
        final byte[] g_m_1 = this.green_row[GREEN_ROW_MINUS_1];
        final byte[] g_p_1 = this.green_row[GREEN_ROW_PLUS_1];

        final int cols = this.cols;
        // Recover R on even columns
        for (int i=0; i<cols; i+=2) {
            // Even columns in a blue-green row have red only diagonally, so four colour
            // differences are averaged with a shift of 2.
            int v = rowbyte(g, i) + ((rowbyte(r_m_1, i-1) + rowbyte(r_m_1, i+1) + rowbyte(r_p_1, i-1) + rowbyte(r_p_1, i+1)
                - rowbyte(g_m_1, i-1) - rowbyte(g_m_1, i+1) - rowbyte(g_p_1, i-1) - rowbyte(g_p_1, i+1)) >> 2);
            if (v < 0) {
                rowptr[i+2] = 0;
            } else if (v > 255) {
                rowptr[i+2] = (byte)255;
            } else {
                rowptr[i+2] = (byte)v;
            }
        }
        // Recover R on odd columns
        for (int i=1; i<cols; i+=2) {
            // Here the shift binds after the subtraction, so the whole colour difference of the
            // rows above and below is halved.
            int v = rowbyte(g, i) + (rowbyte(r_m_1, i) + rowbyte(r_p_1, i) - rowbyte(g_m_1, i) - rowbyte(g_p_1, i) >> 1);
            if (v < 0) {
                rowptr[i+2] = 0;
            } else if (v > 255) {
                rowptr[i+2] = (byte)255;
            } else {
                rowptr[i+2] = (byte)v;
            }
        }
    }

    
    /**
     * This function recovers blue pixels from the current raw_row, which
     * is a GR row.  
     * 
     */
    private void make_blue_for_green_red_row() {
        final byte [] rowptr = this.blue_row;
        final byte[] r_m_1 = this.raw_row[RAW_ROW_MINUS_1];
        final byte[] r_p_1 = this.raw_row[RAW_ROW_PLUS_1];
        final byte[] g = this.green_row[GREEN_ROW];
        final byte[] g_m_1 = this.green_row[GREEN_ROW_MINUS_1];
        final byte[] g_p_1 = this.green_row[GREEN_ROW_PLUS_1];

        final int cols = this.cols;
        
        // Recover B on even columns
        for (int i=0; i<cols; i+=2) {
            int v = rowbyte(g, i) + (rowbyte(r_m_1, i) + rowbyte(r_p_1, i) - rowbyte(g_m_1, i) - rowbyte(g_p_1, i) >> 1);
            if (v < 0) {
                rowptr[i+2] = 0;
            } else if (v > 255) {
                rowptr[i+2] = (byte)255;
            } else {
                rowptr[i+2] = (byte)v;
            }
        }
        // Recover B on odd columns
        for (int i=1; i<cols; i+=2) {
            int v = rowbyte(g, i) +
                ((rowbyte(r_m_1, i-1) + rowbyte(r_m_1, i+1) + rowbyte(r_p_1, i-1) + rowbyte(r_p_1, i+1) -
                  rowbyte(g_m_1, i-1) - rowbyte(g_m_1, i+1) - rowbyte(g_p_1, i-1) - rowbyte(g_p_1, i+1)) >> 2);
            if (v < 0) {
                rowptr[i+2] = 0;
            } else if (v > 255) {
                rowptr[i+2] = (byte)255;
            } else {
                rowptr[i+2] = (byte)v;
            }
        }
    }

    /**
     * This function recovers blue pixels from the current raw_row, which
     * is a BG row.
     */
    private void make_blue_for_blue_green_row() {
        final byte [] rowptr = this.blue_row;
        final byte [] r      = this.raw_row[RAW_ROW];
        final byte [] g      = this.green_row[GREEN_ROW];
        
        final int cols = this.cols;
        System.arraycopy(r, 2, rowptr, 2, cols);
        
        // Handle blue pixels
        for (int i=1; i<cols; i+=2) {
            int v = (rowbyte(r, i-1) + rowbyte(r, i+1) - rowbyte(g, i-1) - rowbyte(g, i+1)) >> 1;
            v += rowbyte(g, i);
            if (v < 0) {
                rowptr[i+2] = 0;
            } else if (v > 255) {
                rowptr[i+2] = (byte)255;
            } else {
                rowptr[i+2] = (byte)v;
            }
        }
    }

    /**
     * Called when all input has been filtered; feeds zero rows to flush the remaining output rows.
     */
    public void filter_end() {
        // Feeds enough zero rows to push the last image rows through the three-row look-ahead;
        // e.g. 480 rows with cur_row 477 requests 3 rows of zeros.
        this.filter_input(null, 0,(this.rows - this.cur_row) * this.cols);
    }
    
    /**
     * This local method, returns the RGB values, with a 
     * function callback.
     */
    private void output_row() {
        
        final byte [] g = this.green_row[GREEN_ROW];
        final byte [] r = this.red_row;
        final byte [] b = this.blue_row;
        
        
        final int cols_p_2 = this.cols + 2;
        final byte [] ptr = this.output_buf;
        
        
        
        if (this.byte_order == ORDER_RGB) {
            int ind = 0;
            // Only columns 2 to cols+1 are copied, skipping the padding on both sides of each
            // working row.
            for (int i=2; i<cols_p_2; i++) {
                ptr[ind++] = r[i];
                ptr[ind++] = g[i];
                ptr[ind++] = b[i];
            }
            // The same output buffer is passed on every row and overwritten by the next, so a
            // handler must copy any data it keeps.
            this.out_func.outputFunction(this.output_buf, this.arg);
        } else {
            int ind = 0;
            for (int i=2; i<cols_p_2; i++) {
                ptr[ind++] = b[i];
                ptr[ind++] = g[i];
                ptr[ind++] = r[i];
            }
            
            // Call the output function to handle the RGB24 triples
            this.out_func.outputFunction(this.output_buf, this.arg);
        }
    }

    /**
     * This provides the output function to be called when a row of RGB24 triples is generated.
     */
    public interface DemosaicOutputHandler {
        
        /**
         * @param buffer the converted row
         * @param argument the object passed to the Demosaic constructor
         */
        public void outputFunction(final byte [] buffer, final Object argument);
    }
}
