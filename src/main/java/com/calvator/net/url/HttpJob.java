package com.calvator.net.url;

import com.apc.isxc.util.Host;
import com.calvator.job.AbstractJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Job that fetches a list of pages from one host, e.g. the images a view is missing. The
 * body of each page that was fetched can be read after the job has run; a page that failed
 * has no result.
 */
public class HttpJob extends AbstractJob
{
    private Host _host;
    private List<String> _pages = new ArrayList<String>();
    /**
     * A concurrent map, so getResult can be read while doJob is still adding results.
     */
    private Map<String, byte[]> _results = new ConcurrentHashMap<String, byte[]>();

    public HttpJob(Host host)
    {
        _host = host;
        setId(createId("HttpJob"));
        setGroup("HttpJob");
    }

    /** Adds a page (path on the host) to fetch. */
    public void addPage(String page)
    {
        _pages.add(page);
    }

    /** Returns the body of the page as a byte[], or null if it was not fetched. */
    public Object getResult(String page)
    {
        return _results.get(page);
    }

    protected void doJob() throws Exception
    {
        for (String page : _pages)
        {
            // Cancellation is checked only between pages: the page being fetched finishes, and the
            // pages after it get no result.
            if (isCancelled())
                break;
            HttpResult result = Http.execute(new HttpHints(_host.createURL(page)));
            try
            {
                if (result.isSuccess())
                    _results.put(page, result.getResult());
                else
                    log.warn("Cannot get " + result.getURL() + ": " + result.getURLReturnCodeString(), result.getThrowable());
            }
            finally
            {
                // Closes the response body even when reading it threw.
                result.close();
            }
        }
    }
}
