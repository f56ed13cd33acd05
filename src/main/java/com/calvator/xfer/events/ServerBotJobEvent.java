/*
 * Records one bot job change as values fixed by the constructor and read back through getters.
 * toString turns the type code into a label and prints it with the host's bot id and host string,
 * the key and the return code.
 */
package com.calvator.xfer.events;

import com.apc.isxc.util.Host;

/**
 * Indicates some change of state for a bot job.
 */
public class ServerBotJobEvent extends ServerEvent {

    /**
     * These codes are static but not final, and toString compares _type against whatever values
     * they hold at the time.
     */
    public static int JOB_QUEUED   = 0;
    public static int JOB_STARTING = 1;
    public static int JOB_RETRY    = 2;
    public static int JOB_COMPLETE = 3;
    public static int JOB_DELETED  = 4;
    public static int JOB_STATUS   = 5;
    
    /** Type of job event. */
    private int _type;
    /** Who the job is on. */
    private Host _host;
    /** Job ID associated with this job. */
    private int _jobId;
    /** Submit time for job. */
    private long _submitTime;
    /** Completed time for job if job completed. */
    private long _completeTime;
    /** Group associated with the job. */
    private String _group;
    /** Global key for the job. */
    private String _key;
    /** Summary job status information. */
    private int _rc;
    /** % of operation complete. */
    private int _percentComplete;
    /** True if remote system still rebooting. */
    private boolean _rebooting;
    /** True when should reload. */
    private boolean _shouldReload;

    /**
     * No argument is checked; type should be one of the JOB_ codes for toString to label it, and
     * percentComplete is stored exactly as given.
     */
    public ServerBotJobEvent(int type, Host host, int jobId, 
                             long submitTime, long completeTime, String group, 
                             String key, int rc, int percentComplete,
                             boolean rebooting, boolean shouldReload) {
        _type = type;
        _host = host;
        _jobId = jobId;
        _submitTime = submitTime;
        _completeTime = completeTime;
        _group = group;
        _key = key;
        _rc = rc;
        _percentComplete = percentComplete;
        _rebooting = rebooting;
        _shouldReload = shouldReload;
    }
    
    public int getType() {
        return _type;
    }
    
    /**
     * This class keeps its own _host and overrides getHost, so calling the inherited setHost does
     * not change what this method returns.
     */
    public Host getHost() {
        return _host;
    }
    
    public int getJobId() {
        return _jobId;
    }
    
    public long getSubmitTime() {
        return _submitTime;
    }
    
    public long getCompleteTime() {
        return _completeTime;
    }
    
    public String getKey() {
        return _key;
    }
    
    public String getGroup() {
        return _group;
    }
    
    public int getRC() {
        return _rc;
    }
    
    public int getPercentComplete() {
        return _percentComplete;
    }
    
    public boolean isRebooting() {
        return _rebooting;
    }
    
    public boolean shouldReload() {
        return _shouldReload;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        String type = null;
        // A type that matches no code leaves type null, which is appended as the text null.
        if (_type == JOB_QUEUED) {
            type = "Job Queued";
        } else if (_type == JOB_STARTING) {
            type = "Job Starting";
        } else if (_type == JOB_RETRY) {
            type = "Job Retry";
        } else if (_type == JOB_COMPLETE) {
            type = "Job Completed";
        } else if (_type == JOB_DELETED) {
            type = "Job Deleted";
        } else if (_type == JOB_STATUS) {
            type = "Job Status";
        }
        sb.append("Bot Job Event Type:      " + type + "\n");
        // _host is dereferenced here, so toString needs the constructor to have been given a
        // non-null host.
        sb.append("Bot Job Event Bot ID:    " + _host.getBotId() + "\n");
        sb.append("Bot Job Event Host:      " + _host.getHostString() + "\n");
        sb.append("Bot Job Event Key:       " + _key + "\n");
        sb.append("Bot Job Event RC:        " + _rc + "\n");
        return sb.toString();
    }
}
