/*
 * Builds a key as the upper-case hex SHA-1 of three fields joined with the hash of a constant
 * string, so equal inputs in any letter case give the same key.
 */
package org;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.op.tools.app.JavaApplication;

public final class KeyHasher
{

    static public String hash(String name, String days, String options)
    {
		 // Each part is upper-cased before joining: "ab", "30" and "x" hash "AB#30#X#" followed by
		 // the constant's upper-case digest; a null argument throws NullPointerException.
		 String licenseKey = sha1Hex(name.toUpperCase() + "#" + days.toUpperCase() + "#" + options.toUpperCase() + "#" + sha1Hex("LICENSE_SALT_PLACEHOLDER").toUpperCase());
		 return licenseKey;
    }

    // upper-case hex SHA-1 of the UTF-8 bytes; empty on failure
    private static String sha1Hex(String in)
    {
    	 String res = "";
         try
         {
             MessageDigest md = MessageDigest.getInstance("SHA-1");
             md.reset();
             md.update(in.getBytes("UTF-8"));
             byte[] sha1hash = md.digest();
             
             Formatter formatter = new Formatter();
             for (byte b : sha1hash)
             {
                 formatter.format("%02x", b);
             }
             res = formatter.toString();
             formatter.close();
         }
         catch (NoSuchAlgorithmException e)
         {
             JavaApplication.log(e);
         }
         catch (UnsupportedEncodingException e)
         {
             JavaApplication.log(e);
         }
         return res.toUpperCase();
    }        
}
