/*
 * Static helpers that convert between strings and other values: time spans, numbers, rectangles,
 * colors, lists, arrays, stack traces and Base64-encoded Java serialization. The parsing and
 * fetching methods swallow exceptions and return a fallback (0, -1, null, the input or an
 * exception message) instead of throwing, so callers must test for those values. Paired methods
 * share one text format, such as toString(Rectangle) with parseRectangle and serializeToString
 * with deserializeFromString. getStringsInL1AndNotInL2 chains the private list helpers
 * lowerCaseAll, trimAll and removeDuplicates. No state is kept besides the two line-break
 * constants.
 */
package org.op.tools.misc;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.op.tools.logging.Logger;
import org.op.tools.numbers.Rectangle4d;

public class StringTools {

	
	/**
	 * Read once at class load, so this is the platform separator (for example \n or \r\n), not
	 * necessarily the one used in text being processed.
	 */
	public final static String BR = System.getProperty("line.separator");
	public final static String HTMLBR = "<br/>";
	
	/**
	 * Base64-decodes the text and reads one object with Java serialization, the reverse of
	 * serializeToString; any failure, such as invalid Base64 or an unknown class, is logged and
	 * yields null.
	 */
	public static Object deserializeFromString(String serializedObject){
        Object object = null;
        try {
        	byte[] data = Base64.getDecoder().decode(serializedObject);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			object = ois.readObject();
			ois.close();
		} 
        catch (Exception e) {
			Logger.getLogger().log(e);
		}
        return object;
    }
  
	public static boolean equalsIgnoreCaseStr(String a, String b) {
		
		// Two nulls count as equal and one null as different, so the final call never has a null
		// receiver.
		if ((a == null) && (b == null)) return true;
		
		if ( ((a != null) && (b == null)) ||
			 ((a == null) && (b != null)) ) return false;
		
		return a.equalsIgnoreCase(b);
	}

	public static boolean equalsStr(String a, String b) {
		
		// Same null rules as equalsIgnoreCaseStr, but the comparison is case-sensitive.
		if ((a == null) && (b == null)) return true;
		
		if ( ((a != null) && (b == null)) ||
			 ((a == null) && (b != null)) ) return false;
		
		return a.equals(b);
	}
	
	// replace special chars
	public static String fromXmlSafeString(String s) {
		// Reverses toXmlSafeString, turning entities such as &amp; back into characters.
		return StringEscapeUtils.unescapeXml(s);
	}
	
	public static String getColorHexCode(Color color) {
		// Lower-case hex with alpha ignored: Color(255, 128, 0) gives "#ff8000".
		return  String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}
	
	public static InputStream getInputStream(String s) {
		// Always UTF-8, independent of the platform default charset.
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}
	
	public static String getMsToTimeString(long ms) {
		
		long hours=0, min=0, sec=0;
		
		// Peels off hours, then minutes, then seconds, and hours are not capped at 24. Example:
		// 3723004 ms splits into 1 h, 2 min, 3 s, 4 ms and prints as "01:02:03.004".
		hours = ms / 3600000;
		ms -= 3600000 * hours;
		min = ms / 60000;
		ms -= 60000 * min;
		sec = ms / 1000;
		ms = ms % 1000;
		
		return toString(hours,2) + ":" + toString(min,2) + ":" + toString(sec,2) + "." + toString(ms,3);
	}	
	
	public static String getMsToTimeStringReadable(int ms) {
		return getMsToTimeStringReadable(ms, true);
	}

	public static String getMsToTimeStringReadable(int ms, boolean showMsUnit) {
		
		int hours=0, min=0, sec=0;
		
		// Same split as getMsToTimeString, but only the largest non-zero unit is left unpadded:
		// 65250 gives "1m:05s.250ms", or "1m:05s" when showMsUnit is false.
		hours = ms / 3600000;
		ms -= 3600000 * hours;
		min = ms / 60000;
		ms -= 60000 * min;
		sec = ms / 1000;
		ms = ms % 1000;
		
		String s = "";
		
		if (hours>0) {
			s = toString(hours) + "h:" + toString(min,2) + "m:" + toString(sec,2) + "s";
			if (showMsUnit) s = s + "." + toString(ms,3) + "ms";
		}
		else if (min>0) {
			s = toString(min) + "m:" + toString(sec,2) + "s";
			if (showMsUnit) s = s + "." + toString(ms,3) + "ms";
		}
		else {
			s = toString(sec) + "s";
			if (showMsUnit) s = s + "." + toString(ms,3) + "ms";
		}

		return s;
	}	
	
	public static int getOccurences(String content, String search) {
		
		try {
			int count = 0;
			int fromIndex = 0;
			// An empty search would never advance fromIndex and would loop forever, so it returns
			// 0 up front.
			if (search.isEmpty()) return 0;
			while (fromIndex != -1){
			    if ((fromIndex = content.indexOf(search, fromIndex)) != -1 ){
			    	count++;
			        // Skipping the whole match counts only non-overlapping hits: "aa" in "aaaa"
			        // counts 2, not 3.
			        fromIndex += search.length();
			    }
			}
			
			return count;
		}
		catch(Exception e) {
			Logger.getLogger().log(e);
			return 0;
		}
		
	}	

	public static String getSecToTimeString(int sec) {
		
		int hours=0, min=0;
		
		hours = sec / 3600;
		sec -= 3600 * hours;
		min = sec / 60;
		sec -= 60 * min;
		
		String s = "";
		
		// Examples: 5 gives "05s", 125 gives "2m:05s", 3725 gives "1h:02m:05s".
		if (hours>0) s = toString(hours) + "h:" + toString(min,2) + "m:" + toString(sec,2) + "s";
		else if (min>0) s = toString(min) + "m:" + toString(sec,2) + "s";
		else s = toString(sec,2) + "s";
		
		return s;
	}		

	public static String getStackTrace(int maxLen) {
		// The exception is never thrown; it is built only to capture the current call stack, so
		// the text starts with its message and this method's own frame.
		String st = 
				toStringWithStackTrace(new Exception("dummy exception for stack trace"));
		
		// A trace longer than maxLen keeps its first maxLen-1 characters.
		if (st.length() > maxLen) st = st.substring(0, maxLen-1);
		
		return st;		
	}
	
	public static String getString(byte[] array) {
		
		char ch;
		StringBuilder sb = new StringBuilder();
		
		// Stops at the first zero byte, as for a C string; each byte is cast straight to a char
		// rather than decoded with a charset.
		for(int i = 0; i < array.length && (ch = (char)array[i]) != '\0';i++)
			sb.append(ch);
		
		return sb.toString();		
	}	
	
	// Downloads content and returns string data
	public static String getStringFromUrl(URL url) {
        try {
        	Object objUrlContent = url.getContent();

        	StringBuffer sb = new StringBuffer();
	        String line;
	        BufferedReader br = new BufferedReader(new InputStreamReader((InputStream)objUrlContent));
	        // readLine strips line terminators and none are added back, so the lines are joined
	        // without separators.
	        while ((line = br.readLine()) != null) {
	                sb.append(line);
	        }
	        return sb.toString();
	        
        } catch (IOException e) {
        	Logger.getLogger().log(e);
        	// On an I/O failure the exception message is returned in place of the content.
        	return e.getMessage();
        }
	}
	
	public static List<String> getStringsInL1AndNotInL2(List<String> l1, List<String> l2) {
		
		// If either list is null the result is an empty list.
		if ((l1 == null && l2 == null) || (l1 == null || l2 == null)) {
			return new ArrayList<String>();
		}
		
		ArrayList<String> result = new ArrayList<>();
		
		// Both lists are lower-cased, trimmed and deduplicated first, so matching ignores case and
		// surrounding spaces and the result holds those forms: l1 [" A", "b", "a"] against l2
		// ["B"] gives ["a"]. Null elements become the text "null".
		l1 = removeDuplicates(trimAll(lowerCaseAll(l1)));		
		l2 = removeDuplicates(trimAll(lowerCaseAll(l2)));		
		
		for (String s1Itm : l1) {
			
			// keep s1Itm only if it is missing from l2
			if (l2.contains(s1Itm) == false)
				result.add(s1Itm);
			
		}
	
		return result;
	}
	
	// replace special chars
	public static final String getWebSafeFileName(String s) {
		Normalizer.normalize("xx", Normalizer.Form.NFKC);
		// Each listed character becomes a hyphen, then normalize drops accents and other non-ASCII
		// characters: "Café menu?.pdf" becomes "Cafe-menu-.pdf".
		s = s.replace("#", "-");
		s = s.replace("<", "-");
		s = s.replace("$", "-");
		s = s.replace("%", "-");
		s = s.replace(">", "-");
		s = s.replace("!", "-");
		s = s.replace("&", "-");
		s = s.replace("*", "-");
		s = s.replace("'", "-");
		s = s.replace("{", "-");
		s = s.replace("}", "-");
		s = s.replace("?", "-");
		s = s.replace("\"", "-");
		s = s.replace("/", "-");
		s = s.replace(":", "-");
		s = s.replace("\\", "-");
		s = s.replace(" ", "-");
		s = s.replace("@", "-");
		s = normalize(s);
		return s;
	}

	public static boolean isEmpty(String s) {
		// Whitespace-only text and the word null in any case, such as " NULL ", also count as
		// empty.
		if ((s == null) || (s.trim().length() == 0) || (s.trim().equalsIgnoreCase("null"))) return true;
		return false;
	}
	
	public static boolean isEmpty(List<String> l) {
		
		// The list counts as empty when every element is null or zero-length; unlike
		// isEmpty(String), a whitespace-only element makes it non-empty.
		if (l == null || l.size() == 0) return true;
		
		for (String s : l) {
			if (s != null && s.length() > 0) return false;
		}
		
		return true;
	}
	
	public static String keepNumbers(String s) {
		
		// Drops every non-digit, including signs and decimal points: "-3.5kg" gives "35".
		s =  s.replaceAll("[^0-9]+", "");
		
		return s;
	}
	
	// remove all special chars
	public static String normalize(String s) {
		if (s == null) return s;
		// & becomes +, angle brackets become spaces and double quotes become single quotes before
		// the Unicode steps.
		s = s.replace("&", "+");
		s = s.replace("<"," ");
		s = s.replace(">"," ");
		s = s.replace("\"","'");
		// NFD splits an accented letter into its base letter plus a combining mark, and the ASCII
		// filter then removes the mark, so "é" becomes "e"; characters with no ASCII base, such as
		// CJK text, vanish entirely.
		s = Normalizer.normalize(s, Normalizer.Form.NFD);
		s = s.replaceAll("[^\\x00-\\x7F]", "");
		return s;
	}
	
	public static double parseDouble(String dbl) {
		
		try {
			// The US locale fixes '.' as the decimal point and ',' as grouping: "1,234.5" gives
			// 1234.5. parse reads the longest valid prefix, so "12abc" gives 12; null or
			// unparsable text gives 0.
			NumberFormat format = NumberFormat.getInstance(Locale.US);
			double d = format.parse(dbl).doubleValue();
			return d;
		}
		catch (Exception ex) {
			return 0;
		}
		
	}
	
	public static double parseDoubleAnySep(String dbl) {
		
		try {
			// Every comma becomes a point, so "3,5" gives 3.5, but "1,234.5" becomes "1.234.5",
			// fails and gives 0.
			return Double.parseDouble(dbl.replaceAll(",", "."));
		}
		catch (Exception ex) {
			return 0;
		}
	}

	public static int parseInt(String i) {
		
		try {
			return Integer.parseInt(i);
		}
		catch (Exception ex) {
			// The valid input "-1" also returns -1, so this value alone does not show that parsing
			// failed.
			return -1;
		}
		
	}
	
	public static Rectangle parseRectangle(String s) {
		
		try {

			// Expects the "x,y,width,height" form written by toString(Rectangle); spaces around
			// numbers or fewer than four fields give null, and extra fields are ignored.
			String v[] = s.split(",");
			
			return new Rectangle(
					Integer.parseInt(v[0]),
					Integer.parseInt(v[1]),
					Integer.parseInt(v[2]),
					Integer.parseInt(v[3]));
		}
		catch (Exception ex) {
			return null;
		}		
	}
	
	// remove \n, \r
	public static String removeLineBreaks(String value) {
		
        return value.replaceAll("\n", "").replaceAll("\r", "");
		
	}
	
	public static String replaceLast(String string, String toReplace, String replacement) {
	    try {
	    	StringBuilder sb = new StringBuilder(string);
	    	// If toReplace is absent, lastIndexOf returns -1, replace throws and the catch returns
	    	// the input unchanged. Example: ("a.b.c", ".", "-") gives "a.b-c".
	    	sb.replace(string.lastIndexOf(toReplace), 
	    			   string.lastIndexOf(toReplace) + toReplace.length(), 
	    			   replacement);
	    	return sb.toString();
	    
	    }
	    catch (Exception ex) {
	    	return string;
	    }
	}	
	
	public static String serializeToString(Object object){
        Object obj = object;
        ByteArrayOutputStream bo;
        ObjectOutputStream oo;
        byte[] serializedObj;
		try {
			bo = new ByteArrayOutputStream(); 
			// Closing before toByteArray flushes the object stream's buffered data into bo.
			oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			oo.close();
			serializedObj = bo.toByteArray();
	        return Base64.getEncoder().encodeToString(serializedObj);	
		} catch (Exception e) {
			Logger.getLogger().log(e);
			// On failure, for example with an object that is not Serializable, the exception
			// message is returned instead of Base64 text.
			return e.getMessage();
		}
    }
	
	public static List<String> sort(List<String> a ){
		
		// Sorting a copied array leaves the input list in its order; the returned list is
		// fixed-size and backed by that array.
		String[] tmp = new String[a.size()];
		for (int i=0;i<tmp.length;i++) {
			tmp[i] = a.get(i);
		}
		
		Arrays.sort(tmp, new Comparator<String>() {
			
		    public int compare(String m1, String m2) {
		        
		    	String s1 = m1;
		    	String s2 = m2;
		    	
		    	if ((s1 != null) && (s2 != null)) {
		    		return s1.toLowerCase().compareTo(s2.toLowerCase());
		    	}
		    	
		    	// A null compared with anything counts as equal, so nulls get no defined position.
		    	return 0;
		    }
		});
		
		return Arrays.asList(tmp);
	}
	
	public static boolean startsWithNumber(String s) {
		
		try {
			// Only ASCII 0 to 9 count; an empty or null string throws inside the try and gives
			// false.
			String check = s.substring(0, 1);		
			for (int i=0;i<10;i++) {
				if (check.equals(String.valueOf(i)))
					return true;
			}
			return false;
		}
		catch (Exception ex) {
			return false;
		}		
	}
	
	public static String toAsciiString(String s) {
		byte[] b = new byte[0];
		try {
			// Characters outside ASCII are replaced by '?' during encoding.
			b = s.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new String(b);
	}
	
	private static List<String> lowerCaseAll(List<String> list) {
		
		ArrayList<String> temp = new ArrayList<>();
		
		for (String i : list) {
			// String.valueOf turns a null element into "null" instead of throwing; trimAll does
			// the same.
			temp.add(String.valueOf(i).toLowerCase());
		}
		
		return temp;
	}
	
	public static String toSizeString(double i,double j) {
		// The int casts truncate toward zero: (640.9, 480.2) gives "640x480".
		return toSizeString((int)i,(int)j);
	}	

	public static String toSizeString(int i,int j) {
		return String.valueOf(i) + "x" + String.valueOf(j);
	}
	
	public static String toString(byte[] array) {
		
		char ch;
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i < array.length && (ch = (char)array[i]) != '\0';i++)
			sb.append(ch);
		
		return sb.toString();
	}
	
	public static String toString(Collection<String> col, String sep) {
		
		String str = "";
		
		for (String s : col) {
			str = str + s + sep;
		}
			
		// Removes the trailing separator: ["a", "b"] with ", " gives "a, b". If the joined text is
		// no longer than sep, as with a single empty element, it is left as is.
		if (str.length() > sep.length())
			str = str.substring(0, str.length() - sep.length());
		
		return str;
	}
	
	public static String toString(Date date) {
		// Empty string for null, otherwise the format returned by DateTools.getDefaultSdf.
		if (date != null)
			return DateTools.getDefaultSdf().format(date);
		return "";
	}
	
	public static String toString(double d, int decimals) {
		return toString(d, decimals, decimals);
	}
	
	public static String toString(int i) {
		return String.valueOf(i);
	}	

	public static String toString(int i, int decimals) {
		// Builds a zero-padded format: toString(7, 2) uses "%02d" and gives "07"; longer numbers
		// are not cut.
		String f = "%0";
		f += decimals;
		f += "d";
		return String.format(f, i);
	}	
	
	public static String toString(int[] intList) {
		
		StringBuilder sb = new StringBuilder();
		
		// Every value, the last included, is followed by ", ": {1, 2} gives "1, 2, ".
		for (int i=0;i<intList.length;i++) {
			sb.append(intList[i] + "");
			sb.append(", ");
		}
		
		return sb.toString();
	}
	
	public static String toString(long i, int decimals) {
		String f = "%0";
		f += decimals;
		f += "d";
		return String.format(f, i);
	}
	
	public static String toString(Number number, int minFrac, int maxFrac) {
		
		// DecimalFormat's default half-even rounding applies: 1234.567 with (0, 2) gives
		// "1,234.57", which the comma removal below turns into "1234.57".
		DecimalFormat format = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
		format.setMinimumFractionDigits(minFrac);
		format.setMaximumFractionDigits(maxFrac);

		String sOutput = format.format(number);
		
        // drop the thousands separators
		sOutput = sOutput.replace(",", "");
		
		return sOutput;
	}
	
	public static String toString(Object[] o1) {
		
		String s = "";
		for (Object o : o1) {
			// Each element, null written as "null", is followed by a comma, the last one included.
			s += String.valueOf(o) + ",";
		}
			
		return s;
	}
	
	public static String toString(Rectangle r) {
		
		// Writes the same field order that parseRectangle reads; null in gives null out.
		if (r != null) 
			return r.x + "," + r.y + "," + r.width + "," + r.height;
		else
			return null;
	}
	
	public static String toString(Rectangle4d r) {
		
		if (r != null) 
			return r.x + "," + r.y + "," + r.w + "," + r.h;
		else
			return null;
	}
	

	public static String toString(String[] a) {
		
		String s = "";
		
		if (a != null) {
			for (String i : a) {
				// Each element gets a trailing space; a null array gives "".
				s = s + i + " ";
			}
		}
		
		return s;
	}	
	
	public static String toStringFilesList(Collection<File> files, String sep) {
		
		String str = "";
		
		for (File f : files) {
			try {
				// Resolving a canonical path can fail for one file; its error text goes into the
				// list with a "!!! " marker so the other files still appear.
				str = str + f.getCanonicalPath() + sep;
			}
			catch (IOException ex) {
				str = str + "!!! " + ex.getMessage() + sep;
			}
		}
			
		if (str.length() > sep.length())
			str = str.substring(0, str.length() - sep.length());
		
		return str;
	}
	
	public static String toStringWithStackTrace(Throwable t) {
		
		if (t != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// Printing into a StringWriter captures the whole trace, causes included, as text.
			t.printStackTrace(pw);
			return sw.toString();
		}
		else {
			return "[null]";
		}
	}
	
	// replace special chars
	public static String toXmlSafeString(String s) {
		// Turns XML-special characters such as < and & into entities; fromXmlSafeString reverses
		// it.
		return StringEscapeUtils.escapeXml(s);
	}
		
	private static List<String> trimAll(List<String> list) {
		
		ArrayList<String> temp = new ArrayList<>();
		
		for (String i : list) {
			temp.add(String.valueOf(i).trim());
		}
		
		return temp;
	}
	
	public static String truncate(String s, int maxlen) {
		
		// A string exactly maxlen long also comes back unchanged, through substring(0, maxlen).
		if (s.length() < maxlen) return s;
		
		s = s.substring(0, maxlen - 0);
		return s;
	}
	
	private static List<String> removeDuplicates(List<String> list) {
		
		// Keeps the first occurrence of each value in original order; each contains call scans
		// temp, so cost grows with the square of the list size.
		ArrayList<String> temp = new ArrayList<>();
		
		for (String i : list) {
			if (temp.contains(i) == false)
				temp.add(i);
		}
		
		return temp;
	}	
	
}
