package com.calvator.threadsched;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * This class is responsible for the registration of all the thread pools and 
 * creates a very user friendly HTML report to show all threads and thread pools
 */
public final class ThreadManager
{
    /**
     * Guarded by the class lock; every method that touches it is synchronized or only called from
     * one that is.
     */
    private static ArrayList _pools = new ArrayList();

    private ThreadManager()
    {
        // Eliminate the possiblity of creating instances of this class by
        // making the constructor private
    }
    
    public synchronized static String getReport()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<html>\n")
           .append("<head>\n")
           .append("<style type=\"text/css\">\n")  
           .append("<!--\n")
           .append("th.title {background-color: white; font-size: large; ")
           .append("padding-top: 1.5em;}\n")
           .append("table {border-collapse: collapse; border: 1px solid #000000; width: 95%; }\n")
           .append("th {background-color: #90A1B3; text-align: left; }\n")
           .append("td, th {border-left: 1px solid #000000; padding: 3px; }\n")
           .append("-->\n")
           .append("</style>\n")
           .append("</head>\n")
           .append("<body>\n");
        
        appendThreadPoolInfo(buf);
        
        ThreadGroup tg = getTopLevelThreadGroup();

        buf.append("<table>\n");
        appendThreadGroupInfo(buf, tg);
        // One extra slot, because groups can appear between counting and enumerating.
        ThreadGroup[] list = new ThreadGroup[tg.activeGroupCount() + 1];
        // enumerate returns how many slots it filled; only that many are read below.
        int count = tg.enumerate(list, true); // Recurse all the sub groups
        for (int i = 0; i < count; i++)
        {
            appendThreadGroupInfo(buf, list[i]);
        }

       buf.append("</table>\n</body>\n</html>\n");

       return buf.toString();
    }
      
    protected static synchronized void register(ThreadPool pool)
    {
        _pools.add(pool);
    }
    
    protected static synchronized void unregister(ThreadPool pool)
    {
        _pools.remove(pool);
    }

    private static void appendThreadPoolInfo(StringBuffer buf)
    {

        buf.append("<div class=\"title\"><b>CalvaTor Thread Pools")
           .append("</div>\n")
           .append("<table>\n")
           .append("<tr><th>Name</th><th>Worker Count</th>")
           .append("<th>Maximum Worker Count</th><th>Idle Worker Count</th></tr>\n");
        for (int i = 0; i < _pools.size(); i++)
        {
            ThreadPool pool = (ThreadPool) _pools.get(i);  

            // Alternate the background color for each row
            if (i % 2 == 0)
            {
                buf.append("<tr>");
            }
            else
            {
                buf.append("<tr style=\"background: #C7D0D9\">");
            }
            
            buf.append("<td>").append(pool.getName())
               .append("</td>");

            buf.append("<td>").append(pool.getWorkerCount())
               .append("</td>");

            buf.append("<td>").append(pool.getMaximumWorkerCount())
               .append("</td>");

            buf.append("<td>").append(pool.getIdleWorkerCount())
               .append("</td>");

            buf.append("</tr>\n");
        }
        buf.append("</table>\n");
    }
    
    private static void appendThreadGroupInfo(StringBuffer buf, 
                                              ThreadGroup tg)
    {
        // Allocate extra in case some threads disappear
        Thread[] list = new Thread[tg.activeCount() + 1];
        // Subgroups are listed separately by getReport, so recursing here would list threads
        // twice.
        int count = tg.enumerate(list, false); // Don't recurse ThreadGroups

        buf.append("<tr><th class=\"title\" colspan=3><b>Thread Group:</b>")
           .append(" '")
           .append(tg.getName())
           .append("' has ")
           .append(count)
           .append(" threads</th>\n" +
                  "</tr>\n<tr><th>Thread Name</th><th>Thread Priority</th>" +
                  "<th>Thread Alive</th></tr>\n");
        
        // Sort the filled part of the list so it's easier to make sense of
        Arrays.sort(list, 0, count, new Comparator()
        {
            public int compare(Object first, Object second)
            {
                // Nulls can only lie past count, which the sort range excludes.
                if (second == null)
                {
                    return 0;
                }
                return first.toString().compareTo(second.toString());
            }
        });
        
        for (int i = 0; i < count; i++)
        {
            Thread thread = list[i];
            
            // Alternate the background color for each row
            if (i % 2 == 0)
            {
                buf.append("<tr>");
            }
            else
            {
                buf.append("<tr style=\"background: #C7D0D9\">");
            }
            buf.append("<td>").append(thread.getName())
               .append("</td>");

            buf.append("<td>").append(thread.getPriority())
               .append("</td>");
            
            buf.append("<td>").append(thread.isAlive())
               .append("</td>");
            
            buf.append("</tr>\n");
        }
    }

    private static ThreadGroup getTopLevelThreadGroup()
    {
        // Walks up from the caller's group so the report covers every group in the tree.
        Thread curr = Thread.currentThread();
        ThreadGroup tg = curr.getThreadGroup();
        ThreadGroup parent = tg.getParent();
        while (parent != null)
        {
            // Still able to access parent of current thread, keep going
            tg = parent;
            parent = tg.getParent();
        }
        // This is now the top level group
        return tg;
    }

}
