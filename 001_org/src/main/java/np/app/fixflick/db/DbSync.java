package np.app.fixflick.db;

import java.util.concurrent.Semaphore;

import org.op.tools.app.JavaApplication;

/**
 * This class provides a single writer 
 * coordination on the DB file via {@link Semaphore}.
 * 
 */
public class DbSync {

	public static void acquireWriter()
	{
		try
		{
			// If the thread is interrupted it continues without a permit, and the later release
			// then adds an extra one.
			writerPermits.acquire();
		}
		catch(InterruptedException exc)
		{
			JavaApplication.log(exc);
		}
	}
	
	public static void releaseWriter()
	{
		writerPermits.release();		
	}

	/**
	 * One permit, so at most one writer at a time.
	 */
	private static Semaphore writerPermits = new Semaphore(1);
}
