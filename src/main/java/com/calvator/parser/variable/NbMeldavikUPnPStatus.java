package com.calvator.parser.variable;

/**
 * The status id is BASE_ID, an underscore, then the tag. For example, tag "cam1" gives
 * "nbMeldavikUPnPStatus_cam1".
 */
public class NbMeldavikUPnPStatus extends NbUPnPStatus {
    public static final String BASE_ID = "nbMeldavikUPnPStatus";

    protected static final String CLASSPATH = "/nbUPnPStatus/nbMeldavikUPnPStatus";

    public NbMeldavikUPnPStatus() {
        super();
    }

    public NbMeldavikUPnPStatus(String tag) {
        super(BASE_ID + "_" + tag, CLASSPATH);
    }

    /**
     * Sets both the id and the class path, so an instance made with the no-argument constructor
     * can be given its identity afterwards.
     */
    public void setStatusID(String tag)
    {
        setId(BASE_ID + "_" + tag);
        setClassPath(CLASSPATH);
    }

}
