/*
 * Keeps integer-keyed string settings for one database table, with a read-through cache and
 * write-behind persistence. setOption updates the cache and a pending-writes map under a lock. A
 * loop started by the constructor wakes about every 100 ms; when writes are pending, it sends them
 * as one batch of INSERT OR REPLACE statements while holding the DbTools semaphore, then clears
 * the map. getOption answers from the cache first and otherwise queries the table and caches any
 * hit. Typed getters and setters convert through strings: booleans as yes or no, lists joined with
 * ###, and dates as dd.MM.yyyy or as epoch milliseconds.
 */
package org.op.tools.db.options;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.op.tools.db.DbTools;
import org.op.tools.logging.Logger;
import org.op.tools.threading.NpThreadPool;
import org.op.tools.threading.ThreadTools;

public abstract class OptionsStore 
{
	//Yes On Disk Representation
	public static final String YES = "yes";
	public static final String NO  = "no";
	public static final String ASK = "ask";
	
	//----------------------------------------------------------------------------------
	private final HashMap<Integer,String> cache = new HashMap<Integer,String>();
	/**
	 * Holds the latest unsaved value for each key; setting a key again before the next flush
	 * replaces the earlier value, so only the last one reaches the table.
	 */
	private final HashMap<Integer,String> pendingWrites = new HashMap<Integer,String>();
	
	private Object lock = new Object();
	/**
	 * The flag is volatile so that the writer loop sees the false set by waitForFinish and exits.
	 */
	private volatile boolean running = true;
	
	public OptionsStore(){
		final OptionsStore store = this;
		String threadPoolName = this.getClass().getName();
		NpThreadPool
		.getInstance()
		.getExecutor(threadPoolName, 1)
		.execute(new Runnable(){

			@Override
			public void run() {
				
				while (store.running){
				
					synchronized (store.lock)
					{
						if (store.pendingWrites.size() > 0){
							
							// If there is no connection or the semaphore is not acquired, the
							// writes stay pending and are retried on the next pass.
							Connection con = DbTools.getConnection();
							// the semaphore keeps the batch from coming between another insert and its last_insert_rowid()
							if (con != null && DbTools.semaAcquire()){
							
								Statement stmt = null;
								try {
									
									String sql = "";
									stmt = con.createStatement();
									
									for (Integer id : store.pendingWrites.keySet())
									{
										String value = store.pendingWrites.get(id);
										if (value != null)
										{
											// Doubles single quotes, so a value it's becomes
											// 'it''s' inside the SQL literal; the id is an int and
											// needs no quoting.
											value = value.replace("'", "''");
											sql = "INSERT OR REPLACE INTO " + store.getTableName() + " ( " + store.getIdColName() + ", " + store.getValColName() + ") VALUES (" + id + ",'" + value + "')";
											//force a replace instead of an update!
											stmt.addBatch(sql);
										}
									}
								
									// If the batch throws, the clear is skipped and the same
									// values are retried on the next pass.
									stmt.executeBatch();
									store.pendingWrites.clear();
								}
								catch (Exception e){
									Logger.getLogger().log(e);
								} finally {
									DbTools.close(stmt);
									DbTools.semaRelease();
								}
							}
						}
					}
					
					// Sleeps outside the lock so that setOption callers are not blocked between
					// passes; this sleep also sets the flush delay of roughly 100 ms.
					ThreadTools.sleep(100);
				}
				
			}
			
		});
	}

	/**
	 * Reads a value written by saveNowAsDefaultDateString and shifts it by p_dayToAdd days,
	 * letting the calendar roll over month and year ends. A missing or unparsable value makes
	 * parse throw, and the method returns null.
	 */
	public Date getDateFromDateString(int p_optionId, int p_dayToAdd) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String optionVal = this.getOption(p_optionId);
		try {
			Date date = null;
			date = sdf.parse(optionVal);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			gc.add(GregorianCalendar.DAY_OF_YEAR, p_dayToAdd); 
			return gc.getTime();
			
		} catch (Exception e) {
			return null;
		}

		
	}
	
	/**
	 * Expects epoch milliseconds as written by saveNowAsLongString. A missing or non-numeric value
	 * gives the current time instead of null, unlike getDateFromDateString.
	 */
	public Date getDateFromLongString(int p_optionId) 
	{
		try
		{
			long longValue = Long.parseLong(this.getOption(p_optionId));
			Date result = new Date(longValue);
			result.setTime(longValue);
			return result;
		}
		catch (Exception e){
			return new Date();
		}
	}
	
	public abstract String getIdColName();
	
	/****************************************************************************************
	 * main getter
	 * @param option
	 * @return the value from the cache, or else from the database
	 */
	public String getOption(int option)
	{	
		// A cached empty string counts as present, so an option set to null, which is stored as
		// "", comes back as "" without a query.
		if (this.cache.get(option) != null)
			return this.cache.get(option);
		
		Connection con = DbTools.getConnection();
		// Without a connection the result is null, the same as for a missing key, and nothing is
		// cached.
		if (con == null){
			return null;
		}
		
		try
		{
			Statement stmt = con.createStatement();
			ResultSet rs = null;
			try {
				
				// The int key is concatenated directly into the query, and the table and column
				// names come from the subclass overrides.
				String sql = "SELECT " + this.getValColName() + " FROM " + this.getTableName() + " WHERE " + this.getIdColName() + " = "+option;
				rs = stmt.executeQuery(sql);
				if (rs.next()){
					
					String value = rs.getString(1);
					this.cache.put(option, value);
					return value;
				}										
			} catch (Exception e){
				e.printStackTrace();
			}
			finally 
			{
				DbTools.close(rs);
				DbTools.close(stmt);
			}
		} catch(Exception e){			
		}
		// Reached when no row matches or an error occurs; the key then has no usable cache entry,
		// so the next call queries the table again.
		this.cache.remove(option);
		return null;
	}
	
	
	
	/**
	 * Reverses setOption(int, String[]): "a###b" gives {"a","b"}. A stored empty string gives the
	 * one-element array {""}, not an empty array.
	 */
	public String[] getOptionAsArray(int p_option) {
		String result = this.getOption(p_option);
		if (result != null)
			return result.split("###");
		else
			return null;
	}
	
	public double getOptionAsDouble(int p_optionId) {
		return getOptionAsDouble(p_optionId, 0.0);
	}
	
	/**
	 * A missing value makes parseDouble(null) throw, so the default is returned for missing keys
	 * as well as for non-numeric text.
	 */
	public double getOptionAsDouble(int p_optionId, double p_defaultValue) {
		try
		{
			String s = this.getOption(p_optionId);
			double result = Double.parseDouble(s);
			return result;
			
		} catch (Exception e){
			return p_defaultValue;
		}

	}
	
	/**
	 * Returns 0 both for a missing key and for text such as "1.5", so callers cannot tell those
	 * cases apart from a stored 0.
	 */
	public int getOptionAsInt(int p_optionId) {
		try
		{
			String s = this.getOption(p_optionId);
			int result = Integer.parseInt(s);
			return result;
			
		} catch (Exception e){
			return 0;
		}
	}
	
	/**
	 * Returns a list of Strings which is stored as one entry in the options table. 
	 * @param p_optionId
	 * @return
	 */
	public List<String> getOptionAsList(int p_optionId) {
		// A stored empty string yields a list holding one empty string rather than an empty list.
		String[] langArray = this.getOptionAsArray(p_optionId);
		List<String> result = new ArrayList<String>();
		if (langArray != null)
		{
			for (int i=0; i<langArray.length;i++)
			{
				result.add(langArray[i]);
			}
		}
		return result;
	}	


	/****************************************************************************************
	 * main getter
	 * @param option
	 * @return
	 */
	public boolean getOptionBool(int option)
	{
		// Only the exact lowercase "yes" counts as true; "no", "ask", "YES", a missing key and any
		// other text all read as false.
		String value = getOption(option);
		if (value != null){
			if (value.equals(YES)){
				return true;
			}
		}
		return false;
	}
	
	public abstract String getTableName();

	public abstract String getValColName();
	
	/**
	 * Starts from 0 when the key is missing or is not an int, so incrementing a missing key by 1
	 * stores "1".
	 */
	public void incrementIntOption(int p_optionId, int p_value) {
		try
		{
			int stored = this.getOptionAsInt(p_optionId);
			stored = stored + p_value;
			this.setOption(p_optionId, stored);
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Formats today's date in the JVM default time zone, in the dd.MM.yyyy form that
	 * getDateFromDateString reads back.
	 */
	public void saveNowAsDefaultDateString(int p_optionId) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		String todayString = sdf.format(new Date());
		this.setOption(p_optionId, todayString);
	}
	
	public void saveNowAsLongString(int p_optionId) {

		Date now = new Date();
		// Stores epoch milliseconds as decimal text, which getDateFromLongString reads back.
		this.setOption(p_optionId, now.getTime() + "");
	}
	
	public void setOption(int option, boolean value)
	{
		if (value){
			setOption(option, YES);
		} else {
			setOption(option, NO);
		}
	}
	
	public void setOption(int option, double p_value){
		// Uses Java's double-to-string form, so 2.0 is stored as "2.0"; getOptionAsDouble parses
		// that, but getOptionAsInt returns 0 for it.
		this.setOption(option, p_value + "");
	}
	
	
	
	public void setOption(int option, int p_value)
	{
		this.setOption(option, p_value + "");
	}
	
	
	
	/**
	 * Sets a List of Strings as one option to the options table
	 * @param p_optionId
	 * @param p_values
	 */
	public void setOption(int p_optionId, List<String> p_values) {
		// An empty list ends up stored as "".
		String[] tempSetArray = new String[p_values.size()];
		p_values.toArray(tempSetArray);
		this.setOption(p_optionId, tempSetArray);
		
	}
	
	/**
	 * The main Setter. Updates the cache and queues the Option for writing to the Database
	 * by the background thread. A null value is stored as an empty string.
	 * @param option
	 * @param value
	 */
	public void setOption(int option, String value)
	{	
		// The cache and the queue change together under the writer's lock, so a value set during a
		// flush waits and is queued after the clear rather than being wiped by it.
		synchronized (this.lock)
		{
			if (value == null){
				value = "";
			}
			this.pendingWrites.put(option, value);
			this.cache.put(option, value);
		}
	}
	
	public void setOption(int p_option, String[] p_values) {
		
		// Appends ### after every element and then cuts the last one, so {"a","b"} gives "a###b"
		// and an empty array gives "". An element that itself contains ### comes back as several
		// elements when read.
		String valueString = "";
		for (String val : p_values) {
			
			valueString = valueString + val + "###";
		}
		//We have one more element, so remove the separator
		if (valueString.lastIndexOf("###") >= 0)
			valueString = valueString.substring(0, valueString.lastIndexOf("###"));
		this.setOption(p_option, valueString);
	}
	

	/**
	 * Polls at most four times at 100 ms, about 400 ms in total, for the writer to empty the
	 * queue, and drops whatever is still pending after that. It then stops the loop, so values set
	 * later reach only the cache and are never written.
	 */
	public void waitForFinish() 
	{
		//All running threads to wait till the statements are synced.
		if (this.running){
			
			int waitedTime = 0;
			while (pendingWrites.size() > 0)
			{
				if (waitedTime < 400){
					ThreadTools.sleep(100);
					waitedTime += 100;
				} else {
					break;
				}
			}
			//Clear statements if they did not succeed.
			if (pendingWrites.size() > 0){
				this.pendingWrites.clear();
			}
			this.running = false;
		}		
	}

	
	
}
