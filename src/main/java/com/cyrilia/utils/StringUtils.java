package com.cyrilia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;

public class StringUtils {

	public static final String PREFERENZE = "preferenze";
	
	public static String bin2Hex(byte[] data){
        // Signum 1 reads the bytes as unsigned, and a width of twice the byte count keeps leading
        // zeros: {0x0A, 0xFF} gives "0AFF".
        return String.format("%0" + (data.length*2) + "X", new BigInteger(1, data));
	}
	
	public static String convertToString(InputStream inputStream){
		StringBuffer string = new StringBuffer();
		// Uses the platform default charset. Every line, including the last, ends with "\n",
		// whatever line ending it had. A read that fails gives null, not the part read.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		try{
			String line = "";
			while ((line = reader.readLine()) != null) {
				string.append(line + "\n");
			}
		}catch(IOException e){
			return null;
		}
		return string.toString();
	} 
	
	public static String getClassName(Class clazz){
		String FQClassName = clazz.getName();
		int firstChar;
		firstChar = FQClassName.lastIndexOf('.') + 1;
		if ( firstChar > 0 ) {
			FQClassName = FQClassName.substring(firstChar);
		}
		// Also removes an outer-class prefix: "a.b.Outer$Inner" gives "Inner".
		firstChar = FQClassName.lastIndexOf('$') + 1;
		if ( firstChar > 0 ) {
			FQClassName = FQClassName.substring(firstChar);
		}
		System.out.println(FQClassName);
		return FQClassName;
	}
	
	public static String StringOfChars(char chr,int stringlen){
		String res = "";
		for (int t = 0; t < stringlen; t++){
			res += chr;
		}
		return res; 
	}
	
	public static String LPadZero(int theInteger,int stringlen){
		String res = String.valueOf(theInteger);
		// Strings already longer than stringlen are returned unchanged. LPadZero(42, 5) gives
		// "00042".
		if (res.length() <= stringlen) { 
			res = StringOfChars('0',stringlen - res.length()) + res;
		}
		return res;
	}
	
	public static String LPadZero(String theString,int stringlen){
		String res = theString;
		if (res.length() <= stringlen) { 
			res = StringOfChars('0',stringlen - res.length()) + res;
		}
		return res;
	}
	
	/**
	 * 36 gives "10", padded to "00000000000010". Long.MAX_VALUE is 13 base-36 digits, so every
	 * non-negative value fits in 14 characters.
	 */
	public static String serialNumber(long t){ 

        /* 
                Convert the number to base 36 (digits 0-9A-Z) to make it shorter.
        */ 
        String r = Long.toString(t,36); 
        /* 
                toString does not return digits in upper case, so convert them. 
        */ 
        r = r.toUpperCase(); 

        /* 
                Pad with leading zeros to 14 characters. 
        */ 
        r = StringUtils.LPadZero(r, 14);


        return r; 
	}
}
