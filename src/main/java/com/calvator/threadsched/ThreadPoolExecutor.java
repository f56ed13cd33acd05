/*
 * Extends the PooledExecutor from the oswego concurrency library with an unbounded linked queue
 * and its own count of idle workers. execute uses that count to choose between queueing a task and
 * starting a thread. Workers increment the count after each task, and execute and workerDone
 * decrement it. Threads come from a factory that names them after the pool and marks them as
 * daemons.
 */
package com.calvator.threadsched;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

class ThreadPoolExecutor
    extends PooledExecutor
{
    private int _idleWorkers;

    public ThreadPoolExecutor()
    {
        super(new LinkedQueue());
    }

    public void setName(String name)
    {
        setThreadFactory(new PoolThreadFactory(name));
    }

    public synchronized int getIdleWorkerCount()
    {
        return _idleWorkers;
    }

    /**
     * @throws InterruptedException This can throw an InterruptedException if
     * handing the command off to the queue is interrupted.
     */
    public void execute(Runnable command) throws InterruptedException
    {
        // Pool size and idle count are read and changed under this monitor, which ThreadWorker and
        // workerDone also take.
        synchronized(this) 
        {
            // After shutdown the command is neither run nor queued.
            if (!shutdown_)
            {
                int size = poolSize_;

                if (size < minimumPoolSize_)
                {
                    addThread(command);
                    return;
                }
                
                // An idle worker is taken to be waiting on the queue, so the task goes there
                // instead of to a new thread; for example, with four threads, one of them idle,
                // and a maximum of ten, no fifth thread starts.
                if (_idleWorkers > 0)
                {
                    _idleWorkers--;
                    handOff_.offer(command, 0);
                    return;
                }                
                
                if (size < maximumPoolSize_)
                {
                    addThread(command);
                    return;
                }

                _idleWorkers--;
                handOff_.offer(command, 0);
            }
        }
    }
    
    protected void addThread(Runnable command)
    {
        ThreadWorker worker = new ThreadWorker(command);
        Thread thread = getThreadFactory().newThread(worker);
        // Recorded before start so that workerDone can find and remove the worker.
        threads_.put(worker, thread);
        poolSize_++;
        thread.start();
    }
    
    protected synchronized void workerDone(ThreadWorker w)
    {
        threads_.remove(w);
        // When the last thread exits after shutdown, both size limits drop to zero and threads
        // waiting on this monitor are woken.
        if (--poolSize_ == 0 && shutdown_)
        {
            minimumPoolSize_ = 0; // Disable growlers
            maximumPoolSize_ = 0;
            notifyAll();
        }
        else
        {
            if (_idleWorkers > 0)
            {
                _idleWorkers--;
            }
            // Help cleanout
            if (poolSize_ == 0 && handOff_.peek() != null)
            {
                addThread(null);
            }
        }
    }    
    
    protected class ThreadWorker implements Runnable
    {
        protected Runnable firstTask_;

        protected ThreadWorker(Runnable firstTask)
        {
            firstTask_ = firstTask;
        }
        
        public void run()
        {
            try
            {
                Runnable task = firstTask_;
                firstTask_  = null;
                if (task != null)
                {
                    task.run();
                    task = null; // Unlink
                    synchronized (ThreadPoolExecutor.this)
                    {
                        _idleWorkers++;
                    }
                }
                // The loop ends when getTask returns null, and finally then removes the worker
                // from the pool.
                while ((task = getTask()) != null)
                {
                    task.run();
                    task = null;  // Unlink
                    synchronized (ThreadPoolExecutor.this)
                    {
                        _idleWorkers++;
                    }
                }    
            }
            catch (InterruptedException ex)
            {
                // Threads die peacefully
            }
            finally
            {
                workerDone(this);
            }
        }
    }

    private static class PoolThreadFactory implements ThreadFactory
    {
        private String _poolName;
        private int _nextWorkerId;


        public PoolThreadFactory(String name)
        {
            _poolName = name;
            _nextWorkerId = 0;
        }

        public synchronized Thread newThread(Runnable command)
        {
            // Numbering is per factory, so each setName restarts at worker 0.
            Thread t = new Thread(command, _poolName + " worker " + _nextWorkerId++);
            t.setDaemon(true);
            return t;
        }
    }
}
