/*
 * A ThreadedProcessor that turns each data item into a file name and gets a Job for it from
 * JobFactory. Successful jobs collect in readJobs until reset clears them. It asks for a pool of
 * size one, named after the class.
 */
package org.op.video.job;

import java.util.ArrayList;
import java.util.List;

import org.op.tools.app.JavaApplication;
import org.op.tools.threading.ThreadedProcessor;

/**
 * creates jobs for the processed file names
 */
@Deprecated
public class JobCreatorTp extends ThreadedProcessor
{

    /**
     * read jobs
     */
    private List<Job> readJobs = new ArrayList<Job>();

    public JobCreatorTp()
    {

    }
    
    @Override
    public boolean doProcess(Object data)
    {
	// String concatenation turns a null item into the text "null" instead of throwing.
	String fileName = ""+data;
	Job job=null;
	try
	{
	    job = JobFactory.getInstance().getJob(fileName);
	    
	    // With the factory cache on, processing the same name twice adds the same Job instance
	    // twice.
	    this.readJobs.add(job);
	    
	    return true;
	}
	catch(JobCreateException e)
	{
	    JavaApplication.log(e);
	}
	// Only JobCreateException is logged and turned into false; other exceptions propagate.
	return false;
    }

    /**
     * @return the readJobs
     */
    public List<Job> getReadJobs()
    {
        return this.readJobs;
    }

    @Override
    public String getThreadPoolName()
    {
	return this.getClass().getName();
    } 

    @Override
    public int getThreadPoolSize()
    {
	return 1;
    }

    @Override
    public void reset()
    {
        super.reset();
        this.readJobs.clear();
    }
    


}
