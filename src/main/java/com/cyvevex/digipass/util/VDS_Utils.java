/*
 * Static helpers that convert between digit or hex text and byte arrays (some arrays carry a
 * length byte at index 0), validate a hex-encoded configuration vector byte by byte, format GMT
 * and local times, compute a client/server clock shift, and fold digests from VDS_Crypto.VDS_bHash
 * down to 8 bytes. Every method is static and the only field is a final String, so calls share no
 * state and can be made in any order. Methods often build on each other: the validators parse
 * two-character slices with HexFF_2_Int, the hash helpers end in bStack32BytesOn8Bytes and
 * bytesToHexaString, and SDV_Analyzer prints through VDS_log using the length-prefixed decoders.
 * Many methods throw on null or too-short input instead of checking it.
 */
package com.cyvevex.digipass.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class VDS_Utils {

	public static final String DGP_NEW_TRANSF_TABLE = "92825523907122633725FEFFFAFBFCFD59530644797588136436EFEAEBECEDEE34463521572720657703DADBDCDDDEDF10788149840132961102CBCCCDCECFCA04240054457287097383BCBDBEBFBABB76981242383394059186ADAEAFAAABAC283968471556601799079E9F9A9B9C9D261850749389706131588F8A8B8C8D8E166930084385676295487A7B7C7D7E7F526614291997514080416B6C6D6E6F6AE5F4A3B2C1D0E9F8A7B65C5D5E5F5A5BF5A4B3C2D1E0F9A8B7C64D4E4F4A4B4CA5B4C3D2E1F0A9B8C7D63E3F3A3B3C3DB5C4D3E2F1A0B9C8D7E62F2A2B2C2D2EC5D4E3F2A1B0C9D8E7F61A1B1C1D1E1FD5E4F3A2B1C0D9E8F7A60B0C0D0E0F0A";

	//***********************************************************************************************
	/**
	 * set the current thread (Java) to sleep for 1 sec * parameter;
	 */
	static public void manySec(long numberOfSecond) {
		try {
			// Seconds are scaled to milliseconds; an interruption just ends the wait early and no
			// exception reaches the caller.
			Thread.sleep(1000 * numberOfSecond);
		} catch (InterruptedException e) {
		}
	}



	//****************************************************************************************
	static public byte[] DigitsToBytesArrayLngIn0(String digitsStr) {
		// Byte 0 holds the total array length including itself, e.g. "123" gives {4,'1','2','3'};
		// BytesToHexString_LngIn0 reads this same convention.
		byte[] bytes ;

		if  (digitsStr==null) bytes=null;
		else {
			byte[] strInBytes = digitsStr.getBytes();
			bytes = new byte[digitsStr.length()+1];
			System.arraycopy(strInBytes,0,bytes,1,(short)digitsStr.length());
			// The length is cast to byte, so strings of 255 characters or more wrap, e.g. 255
			// characters give a stored length of 0.
			bytes[0]=(byte)(digitsStr.length()+1);
		}
		return bytes;
	}

	//****************************************************************************************
	static public byte[] DigitsToBytesLngIn0(String digitsStr) {
		// Byte 0 holds only the character count, e.g. "123" gives {3,'1','2','3'}, which is what
		// BytesLngIn0ToDigitsNoLng expects to read back.
		byte[] bytes ;

		if  (digitsStr==null) bytes=null;
		else {
			byte[] strInBytes = digitsStr.getBytes();
			bytes = new byte[digitsStr.length()+1];
			System.arraycopy(strInBytes,0,bytes,1,(short)digitsStr.length());
			bytes[0]=(byte)(digitsStr.length());
		}
		return bytes;
	}


	//****************************************************************************************
	static public boolean isHexa(String digitsStr) {
		byte[] tmp;
		int z;

		// null or empty input is accepted
		if  ((digitsStr==null) || ("".compareTo(digitsStr)==0)) return true;
		// Each byte must fall in ASCII 48–57 ('0'–'9'), 65–70 ('A'–'F') or 97–102 ('a'–'f'); for
		// "1aG" the 'G' (71) fails all three ranges and the method returns false.
		tmp = digitsStr.getBytes();
		z = tmp.length;

		int i=0;
		while(z!=0){
			if ((tmp[i]<48) | (tmp[i]>57)) {
				if ((tmp[i]<65) | (tmp[i]>70)) {
					if ((tmp[i]<97) | (tmp[i]>102)) {
						return false;
					} 
				}
			}
			i+=1;
			z-=1;
		}
		return true;
	}

	//****************************************************************************************
	static public boolean isDec(String digitsStr) {
		byte[] tmp;
		int z;

		// null or empty input is accepted
		if  ((digitsStr==null) || ("".compareTo(digitsStr)==0)) return true;
		// Only ASCII 48–57 passes, so "12a" returns false at its third byte.
		tmp = digitsStr.getBytes();
		z = tmp.length;

		int i=0;
		while(z!=0){
			if ((tmp[i]<48) | (tmp[i]>57)) {
				return false;
			};
			i=i+1; z=z-1;
		}
		return true;
	}



	//****************************************************************************************
	static public int HexFF_2_Int(String stringOxFF) {
		// Only the first two characters are parsed, so "1Bxx" gives 27; fewer than two characters
		// throws StringIndexOutOfBoundsException and non-hex text throws NumberFormatException.
		String tmp = stringOxFF.substring(0,2);
		int theDecInt = Integer.parseInt(tmp,16);
		return theDecInt;
	}



	//****************************************************************************************
	static public String BytesToDigits(byte[] bytes) {
		// The length is masked to 8 bits, so a 300-byte array decodes only its first 44 bytes;
		// trim strips leading and trailing characters up to space, including NUL padding.
		int len = bytes.length & 0xFF;
		String res = (new  String(bytes ,0 , len)).trim();
		return res;
	}

	//****************************************************************************************
	static public String BytesLngIn0ToDigitsNoLng(byte[] bytesLng) {
		// Reads bytesLng[0] characters starting at index 1, the inverse of DigitsToBytesLngIn0;
		// {3,'1','2','3'} gives "123".
		int len = bytesLng[0] & 0xFF;
		String res = (new String(bytesLng,1,len)).trim();
		return res;
	}


	//****************************************************************************************
	static public byte[] HexStringToBytes(String hexStr) {
		// An odd-length string drops its last character, e.g. "0A1" gives {0x0A}; each pair is
		// parsed as a long and masked to one byte.
		int lng  =  hexStr.length()/2;
		byte[] newHex = new byte[ lng];

		for (int i = 0; i <= (lng-1);i++) {
			newHex[i] = (byte) (Long.parseLong(hexStr.substring(i*2,i*2+2),16) & 0xFF);
		}
		return newHex;
	}

	//****************************************************************************************
	static public String BytesToHexString_LngIn0(byte[] HexByte) {
		String res="";
		short i;

		// Stops before index HexByte[0], so byte 0 counts itself: {5,a,b,c,d} prints four bytes;
		// since the byte is signed, a count above 127 is negative and yields "".
		for (i=1; i < HexByte[0];i++) {
			String tmp = Integer.toHexString(HexByte[i] & 0xff);
			if (tmp.length() == 1) {
				tmp=(new StringBuffer("0")).append(tmp).toString();
			}
			res = (new StringBuffer(res)).append(tmp.toUpperCase()).toString();
		}

		return res;
	}

	//****************************************************************************************
	static public String  BytesToHexString(byte[] HexByte) {
		String res="";
		int i;

		// Every byte becomes two uppercase hex characters, e.g. {0x0A,0xFF} gives "0AFF".
		for (i=0; i < HexByte.length;i++) {
			String tmp = Integer.toHexString(HexByte[i] & 0xff);
			if (tmp.length() == 1) {
				tmp=(new StringBuffer("0")).append(tmp).toString();
			}
			res = (new StringBuffer(res)).append(tmp.toUpperCase()).toString();
		}

		return res;
	}



	//****************************************************************************************
	static public String from1To2Digits(String oneDigit){
		// Pads a single character only; longer or empty input is returned unchanged.
		if (oneDigit.length() == 1)
			return (new StringBuffer("0")).append(oneDigit).toString();
		else
			return oneDigit;
	}

	//****************************************************************************************
	static public String myFormatDate(Calendar GMTCalendar, String text){
		String out;
		String month="JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";

		// MONTH is 0-based, so month m selects characters 3m to 3m+3 of the packed names, e.g. 2
		// gives "MAR".
		month=month.substring(3*(GMTCalendar.get(Calendar.MONTH)), 3*(GMTCalendar.get(Calendar.MONTH))+3);
		String ampm = (GMTCalendar.get(Calendar.AM_PM)==Calendar.AM)?" AM":" PM";

		// Produces "text : D MON YYYY hh:mm:ss AM"; the day is not padded and HOUR is the 12-hour
		// field 0–11, so noon prints as 00 with " PM".
		out=new StringBuffer().append(text).append(" : ").append(GMTCalendar.get(Calendar.DAY_OF_MONTH))
		.append(" ").append(month).append(" ").append(GMTCalendar.get(Calendar.YEAR))
		.append(" ").append(from1To2Digits(new StringBuffer().append(GMTCalendar.get(Calendar.HOUR)).toString()))
		.append(":")
		.append(from1To2Digits(new StringBuffer().append(GMTCalendar.get(Calendar.MINUTE)).toString()))
		.append(":")
		.append(from1To2Digits(new StringBuffer().append(GMTCalendar.get(Calendar.SECOND)).toString()))
		.append(ampm).toString();
		return out;
	}

	//****************************************************************************************
	static public Calendar calculatedServerGMTDateTime(long timeShiftSec){
		Calendar GMTCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		Date currentDate = new Date();
		GMTCalendar.setTime(currentDate);		
		Date serverGMTDate = new Date();
		// Subtracts the shift in milliseconds; with a shift of 30 from
		// getCSTimeShiftFromServerTime the calendar reads 30 seconds earlier than the local clock.
		serverGMTDate.setTime( currentDate.getTime() - timeShiftSec * 1000);
		GMTCalendar.setTime(serverGMTDate);
		return GMTCalendar;
	}

	//****************************************************************************************
	static public String getFormattedGMTDateTime(){

		Date currentDate = new Date(System.currentTimeMillis());

		// A calendar from getInstance already holds the current instant, so the GMT text needs no
		// setTime call.
		Calendar GMTCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		String sGMT = myFormatDate(GMTCalendar, "GMT Time");
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.setTime(currentDate);

		String sMyTimeZone="";
		TimeZone myTimeZone=TimeZone.getDefault();
		String zone=myTimeZone.getID();

		// Zone details are added only when the default zone ID is neither "GMT" nor "UTC".
		if ((zone.compareTo("GMT")!=0) && (zone.compareTo("UTC")!=0)){
			myFormatDate(myCalendar, "Local Time");
			// getRawOffset is in milliseconds and integer division by 3600000 keeps whole hours,
			// so an offset of 19800000 ms prints as 5.
			sMyTimeZone = new StringBuffer("\nTime Zone GMT offset : ").append(myTimeZone.getRawOffset()/3600000)
			.append("\nDayLight used : ").append(myTimeZone.useDaylightTime())
			.append("\nLocal time Zone Id : ").append(myTimeZone.getID()).toString();
		}

		String out=new StringBuffer().append("").append(sGMT).append(sMyTimeZone).toString();
		return out;
	}

	//****************************************************************************************
	static public String getGMTDateTime() {

		Calendar GMTCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		String sGMT = myFormatDate(GMTCalendar, "GMT Time");

		return sGMT;
	}

    public static String getCounterDECValFromDV(byte[] decVector, int res) { 
	
	    // Selects the 4-byte field at 34–37 when res is 1, otherwise 42–45.
	    short Offset= (res==1) ? (short) 0: (short) 8 ;

	    long Counter=0;

	    // Big-endian unsigned assembly: i=3 is shifted by 0 and i=0 by 24, so bytes 00 00 01 02
	    // give "258".
	    for(int i=3; i>= 0; i--)
		Counter+=(long)(decVector[Offset+34+i]&0xFF)<<((3-i)<<3);

	    return Long.toString(Counter);
    }

    public static byte[] DigitsToBytesVC(String text,  int vectorLength) {
	    
	    char[] charText = text.toCharArray();
	    char[] tmpText = new char[vectorLength];
	    byte[] bytesText = new byte [vectorLength/2];
	    
	    // text must hold at least vectorLength characters or the copy throws; an odd vectorLength
	    // leaves its last character unused.
	    System.arraycopy(charText,0,tmpText,0,vectorLength);
	    for (int z=0;z<vectorLength;z++) {
		    // Characters above '9' lose 0x37 and the rest lose 0x30, so only '0'–'9' and uppercase
		    // 'A'–'F' map to nibble values 0–15.
		    if (tmpText[z] > 0x39) tmpText[z]-=0x37; 
		    else tmpText[z]-=0x30; 
	    }
	    
	    for (int z=0; z < vectorLength/2; z++)
		    bytesText[z] = (byte)((tmpText[z<<1]<<4 & 0xF0) + (tmpText[(z<<1)+1]& 0x0F));
	    
	    return bytesText;
    }
    
    public static byte[] BytesToAscii(byte[] bytes, int length) {
	    // Inverse of DigitsToBytesVC: each byte expands to two ASCII hex bytes, high nibble first;
	    // the 0x0F masks drop the sign extension of negative bytes.
	    byte[] BytesAscii= new byte[length<<1];
	    for(int i=0;i<length;i++) {
		    BytesAscii[i*2+1]=(byte)(bytes[i] & 0x0F);
		    BytesAscii[i*2]=(byte)((bytes[i]>>4)&0x0F);
	    }
	    
	    for (int z=0;z<length<<1;z++){
		    // Nibbles 10–15 gain 0x37 to become 'A'–'F', the rest gain 0x30, so 0x1F gives
		    // '1','F'.
		    if (BytesAscii[z] > 9) BytesAscii[z]+=0x37; 
		    else BytesAscii[z]+=0x30; 
	    } 
	    
	    return BytesAscii;
    }
    
    public static byte AsciiToHex_F(byte ascii) {		
	    // '7' gives 7; 'B' (0x42) first gives 0x12 and then 0x12 minus 7 gives 11.
	    byte h = (byte) (ascii - 0x30);
	    if (h>9) h=(byte) (h-0x07);
	    
	    return h;
    }

	//=======================================================================================
	// Function to replace strStr into stringAWork by strIn
	//=======================================================================================

	static public String replace(String stringAWork, String strStr, String strIn)
	{
		int idx, from = 0;

		// An empty search string would match at every index, so the input is returned as is.
		if (strStr.length() == 0) return stringAWork;
		while( (idx = stringAWork.indexOf(strStr, from)) >= 0) {
			stringAWork = (new StringBuffer(stringAWork.substring(0,idx))).append(strIn)
			.append(stringAWork.substring(idx+strStr.length())).toString();
			// Resuming after the inserted text keeps a replacement that contains the search string
			// from being rescanned, e.g. replace("aa","a","ba") gives "baba".
			from = idx + strIn.length();
		}

		return stringAWork;
	}

	// Returns 0 when the hex string passes all checks, otherwise the code of the first failed check.
	static public int isSVCorrect(String SV){
		// Byte n of the vector is hex characters 2n to 2n+1, so SV needs at least 108 characters
		// or substring throws.
		int val=0, val2=0, val3=0, lgMAC=0;

		if ((SV==null) || ("".compareTo(SV)==0)) return -34; /* error*/

		//============= byte 0 must be 0x38 =============================
		val= HexFF_2_Int(SV.substring(0,2));
		if (val != 0x38) return -22; /* error*/

		//============= byte 1, read only =============================
		val= HexFF_2_Int(SV.substring(2,4));

		//============= byte 21 =============================
		val= HexFF_2_Int(SV.substring(42,44));
		// All twelve comparisons are evaluated since & does not short-circuit; the result equals
		// that of &&.
		if  ( (val != 0x9E)  & (val != 0x1B) & (val != 0x2F) &  (val !=  0x8B) & (val != 0x9F)
				& (val != 0x22)  & (val != 0x36) & (val != 0x92) &  (val !=  0xA6) & (val != 0x1E)
				& (val != 0x2E) & (val != 0x8E)
		) return -23; /* error */

		//============= byte 23 ======================================
		val= HexFF_2_Int(SV.substring(46,48));
		if  ( (val != 0x02) & (val != 0x0) & (val != 0x01) & (val !=  0x0F)) return -24; /* error */

		//============= byte 24 ======================================
		val= HexFF_2_Int(SV.substring(48,50));
		if  ( (val > 0x10) | (val < 0x02) ) return -25; /* error*/

		//============= byte 25 ======================================
		val= HexFF_2_Int(SV.substring(50,52));
		if  ( (val > 0x02) | (val < 0x00) ) return -26; /* error*/

		//============= byte 26 ======================================
		val= HexFF_2_Int(SV.substring(52,54));
		if  ( (val > 0x09) | (val < 0x00) ) return -27; /* error*/

		//============= byte 27 ======================================
		val= HexFF_2_Int(SV.substring(54,56));
		if  ( ( (val != 0x0F) & (val > 0x09) ) | (val < 0x00) ) return -28; /* error*/

		//============= byte 28 ================================================================
		val= HexFF_2_Int(SV.substring(56,58));
		if  ( (val > 0xC8) | (val < 0x00) ) return -29; /* error*/

		//============= byte 29, read only ====================================================
		val= HexFF_2_Int(SV.substring(58,60));         
		val2= HexFF_2_Int(SV.substring(58,60));     

		//============= byte 30 ====================================================
		val= HexFF_2_Int(SV.substring(60,62));
		if  ( (val > 0x02) | (val < 0x00) ) return -31; /* error*/

		//============= byte 35, read only ======================================
		val= HexFF_2_Int(SV.substring(70,72));

		//============== byte 36 low nibble: a length, 0 stands for 16 =============================================
		val= HexFF_2_Int(SV.substring(72,74));
		val=val & 0x0F;
		// A low nibble of 0 stands for 16, as SDV_Analyzer also shows.
		val3 = (val== 0)?16:val;
		// byte 39 set to 0x02 allows lengths up to 20
		if(SV.substring(78,80).equals("02")){
			switch (val3) {
			case 1:
				lgMAC = 20;
				val3 = 17;
				break;
			case 2:
				lgMAC = 20;
				val3 = 18;
				break;
			case 3:
				lgMAC =20;
				val3 = 19;
				break;
			case 4:
				lgMAC = 20;
				val3 = 20;
				break;
			default:
				lgMAC = 20;
			break;
			} 
		} else {
			lgMAC = 16;
		}
		// Example: nibble 2 with byte 39 "02" becomes 18 and passes; without it, 2 is below 4 and
		// returns -40.
		if ( (val3 > lgMAC) | (val3 < 0x04) ) return -40; /* error*/

		//============== byte 36 high nibble =============================================
		val= HexFF_2_Int(SV.substring(72,74));
		val=(val & 0xF0)>>4;
		if  ( (val > 0x0A) | (val < 0x00) ) return -45; /* error*/
		// The high nibble plus the length may not exceed the maximum, e.g. length 16 with high
		// nibble 5 against 16 returns -43.
		if ( (val+val3) > lgMAC) return -43; /* error*/
		val2 = HexFF_2_Int(SV.substring(74,76));
		// When byte 37 equals 1 the high nibble must be 0.
		if ( (val2== 1) && (val>0) ) return -44; /* error*/

		//============= bytes 38, 39 and 44, read only ======================================
		val= HexFF_2_Int(SV.substring(76,78));
		val=HexFF_2_Int(SV.substring(78,80));
		val= HexFF_2_Int(SV.substring(88,90));

		//============== byte 45 low nibble: a length, 0 stands for 16 =============================================
		val= HexFF_2_Int(SV.substring(90,92));
		val=val & 0x0F;
		val3 = (val== 0)?16:val;
		// byte 49 set to 0x02 allows lengths up to 20
		if(SV.substring(98,100).equals("02")){
			switch (val3) {
			case 1:
				lgMAC = 20;
				val3 = 17;
				break;
			case 2:
				lgMAC = 20;
				val3 = 18;
				break;
			case 3:
				lgMAC =20;
				val3 = 19;
				break;
			case 4:
				lgMAC = 20;
				val3 = 20;
				break;
			default:
				lgMAC = 20;
			break;
			} 
		} else  {
			lgMAC = 16;
		}
		if ( (val3 > lgMAC) | (val3 < 0x04) ) return -50; /* error*/

		//============== byte 45 high nibble =============================================
		val= HexFF_2_Int(SV.substring(90,92));
		val=(val & 0xF0)>>4;
		if  ( (val > 0x0A) | (val < 0x00) ) return -55; /* error*/
		if ( (val+val3) > lgMAC) return -53; /* error*/
		val2 = HexFF_2_Int(SV.substring(92,94));
		if ( (val2== 1) && (val>0) ) return -54; /* error*/

		//============= byte 47 ======================================
		val= HexFF_2_Int(SV.substring(94,96));
		if  ( (val <0 ) | (val > 3) ) return -56; /* error */

		//============= byte 48 ======================================
		val= HexFF_2_Int(SV.substring(96,98));
		if  ( (val < 0 ) | (val > 8) ) return -57; /* error */

		//============= byte 49 ======================================
		val= HexFF_2_Int(SV.substring(98,100));
		if  ( (val < 0 ) | (val > 2) ) return -58; /* error */

		//============= byte 50 low nibble ======================================
		val= HexFF_2_Int(SV.substring(100,102));
		val=val & 0x0F;
		// The low nibble must be a decimal digit or exactly 0x0F.
		if  (  ((val < 0 ) | (val > 9)) & (val != 0x0F)  ) return -59; /* error */

		//============= byte 50 high nibble ======================================
		val= HexFF_2_Int(SV.substring(100,102));
		// HexFF_2_Int returns at most 0xFF, so shifting by 4 leaves the high nibble.
		val=val  >>4;
		if  ( (val < 0 ) | (val > 1) ) return -60; /* error */

		//============= byte 51 low nibble ======================================
		val= HexFF_2_Int(SV.substring(102,104));
		val=val & 0x0F;
		if  ( (val < 0 ) | (val > 7) ) return -61; /* error */

		//============= byte 51 high nibble ======================================
		val= HexFF_2_Int(SV.substring(102,104));
		val=val  >>4;
		if  ( (val < 0 ) | (val > 3) ) return -62; /* error */

		//============= byte 52 low nibble ======================================
		val= HexFF_2_Int(SV.substring(104,106));
		val=val & 0x0F;
		if  ( (val < 0 ) | (val > 7) ) return -63; /* error */

		//============= byte 52 high nibble ======================================
		val= HexFF_2_Int(SV.substring(104,106));
		val=val  >>4;
		if  ( (val < 0 ) | (val > 3) ) return -64; /* error */

		//============= byte 53 low nibble ======================================
		val= HexFF_2_Int(SV.substring(106,108));
		val=val & 0x0F;
		if  ( (val < 0 ) | (val > 1) ) return -65; /* error */

		return 0;
	}



	// Returns 0 when the hex string passes all checks, otherwise the code of the first failed check.
	static public int isSVForDP110Correct(String SV){

		// Needs at least 100 hex characters; the application-2 length checks mirror isSVCorrect
		// with the same error codes.
		int val=0, val2=0, val3=0, lgMAC=0;

		if ((SV==null) || ("".compareTo(SV)==0)) return -34; /* error*/

		//============= byte 0 must be 0x38 =============================
		val= HexFF_2_Int(SV.substring(0,2));
		if (val != 0x38) return -22; // error

		//============= bytes 1 and 21, read only =============================
		val= HexFF_2_Int(SV.substring(2,4));
		val= HexFF_2_Int(SV.substring(42,44));

		//============= byte 23 ======================================
		val= HexFF_2_Int(SV.substring(46,48));
		// Narrower than isSVCorrect: byte 23 may only be 0x00 or 0x0F.
		if  ( (val != 0x00) & (val !=  0x0F)) return -24; //error


		//============= bytes 24 to 30 and 44, read only ======================================
		val= HexFF_2_Int(SV.substring(48,50));
		val= HexFF_2_Int(SV.substring(50,52));
		val= HexFF_2_Int(SV.substring(52,54));
		val= HexFF_2_Int(SV.substring(54,56));
		val= HexFF_2_Int(SV.substring(56,58));
		val=HexFF_2_Int(SV.substring(58,60));
		val= HexFF_2_Int(SV.substring(58,60));
		val= HexFF_2_Int(SV.substring(60,62));
		val= HexFF_2_Int(SV.substring(88,90));

		//============== byte 45 low nibble: a length, 0 stands for 16 =============================================
		val= HexFF_2_Int(SV.substring(90,92));
		val=val & 0x0F;
		val3 = (val== 0)?16:val;
		// byte 49 set to 0x02 allows lengths up to 20
		if(SV.substring(98,100).equals("02")){
			switch (val3) {
			case 1:
				lgMAC = 20;
				val3 = 17;
				break;
			case 2:
				lgMAC = 20;
				val3 = 18;
				break;
			case 3:
				lgMAC =20;
				val3 = 19;
				break;
			case 4:
				lgMAC = 20;
				val3 = 20;
				break;
			default:
				lgMAC = 20;
			break;
			}
		} else {
			lgMAC = 16;
		}
		if ( (val3 > lgMAC) | (val3 < 0x04) ) return -50; /* error*/

		//============== byte 45 high nibble =============================================
		val= HexFF_2_Int(SV.substring(90,92));
		val=(val & 0xF0)>>4;
		if  ( (val > 0x0A) | (val < 0x00) ) return -55; /* error*/
		if ( (val+val3) > lgMAC) return -53; /* error*/
		val2 = HexFF_2_Int(SV.substring(92,94));
		if ( (val2== 1) && (val>0) ) return -54; /* error*/

		//============= byte 47 ======================================
		val= HexFF_2_Int(SV.substring(94,96));
		if  ( (val <0 ) | (val > 3) ) return -56; /* error */

		//============= byte 48 ======================================
		val= HexFF_2_Int(SV.substring(96,98));
		// Unlike isSVCorrect, 0 is rejected here, so byte 48 must be 1–8.
		if  ( (val <= 0 ) | (val > 8) ) return -57; /* error */

		//============= byte 49 ======================================
		val= HexFF_2_Int(SV.substring(98,100));
		if  ( (val < 0 ) | (val > 2) ) return -58; /* error */

		return 0;
	}

	//***********************************************************************************************
	public static void VDS_log(short debug_Level, String string, byte[] byt){
		String s;
		// Only levels 2 and below print; higher levels are silent.
		if (debug_Level<=2) {
			if (byt!=null){
				int l=byt.length;
				s= new StringBuffer().append(string).append(" (lng = ").append(l).append(")= ").toString();
				System.out.println(s);
				for (int i=0; i<byt.length	;i++)  {
					int u=	byt[i] & 0xFF;
					// Bytes print without zero padding, so 0x0A shows as "A".
					String hex= Integer.toString(u,16).toUpperCase();
					s= new StringBuffer(" [").append(i).append("]=").append(  hex ).toString();
					System.out.print(s);
				}
			} else {
				System.out.println(string);
			}
			System.out.println(); 
		}
	}

	//***********************************************************************************************
	public static void VDS_log(int debug_Level, String string, byte[] byt){
		// The int is narrowed to short, so 65538 becomes 2 and prints.
		VDS_log((short)debug_Level,string,byt);
	}

	//***********************************************************************************************
	public static void VDS_log(short debug_Level, String string){
		if (debug_Level<=2) {
			System.out.println(string);
		}
	}

	//***********************************************************************************************
	public static void VDS_log(int debug_Level, String string){
		VDS_log((short)debug_Level,string);
	}

	//***********************************************************************************************
	public static void VDS_log(short debug_Level, String string, String myString){
		if (debug_Level<=2) {
			// myString must be non-null because its length is read before printing.
			String tmp= new StringBuffer().append(string).append(" _").append(myString.length()).append("_ , ").append(myString).toString();
			System.out.println(tmp);
		}
	}

	//***********************************************************************************************
	public static void VDS_log(int debug_Level, String string, String myString){
		VDS_log((short)debug_Level,string,myString);
	}
	//***********************************************************************************************
	static public String from8BytesToDEC2 (byte []bytes) {
		StringBuffer res= new StringBuffer("");
		String res_str="";
		// null or fewer than 8 bytes yields ""; longer arrays use only the first 8.
		if ((bytes!=null) && (bytes.length>=8 )) {
			byte[] b1, b2;
			b1= new byte[4];
			System.arraycopy(bytes,0,b1,0,4);
			b2= new byte[4];
			System.arraycopy(bytes,4,b2,0,4);
			// Each 4-byte half becomes exactly 10 digits, so {0,0,0,1,0,0,0,2} gives
			// "00000000010000000002".
			res.append(fourBytesToDec10(b1)).append(fourBytesToDec10(b2));
			res_str=res.toString();
		}
		return res_str;
	}

	//********************************************************************************************
	private static String fourBytesToDec10(byte [] bytes4) {
		StringBuffer decLng=new StringBuffer("");
		if ((bytes4!=null) && (bytes4.length==4)) {
			long lng = 0;
			for (int i = 0;  i < 4;  i++) {
				// The int shift can turn negative for bytes 0x80 and up; masking with 0xFFFFFFFFL
				// after widening restores the unsigned value, up to 4294967295.
				long tmp= ((bytes4[i] & 0xFF) << (24-i*8))&0xFFFFFFFFL;
				lng +=tmp ;
			}
			decLng.append(Long.toString(lng));
			while (decLng.length()<10) decLng.insert(0,"0");
		} 
		return decLng.toString();
	}

	//********************************************************************************************
	public static byte[] from_20DEC_2_To_8Bytes (String string20_DEC) {

		byte[] bytes = new byte[8];

		// Inverse of from8BytesToDEC2: the string needs at least 20 characters, ten digits per
		// half.
		String strB1=string20_DEC.substring(0,10);
		String strB2=string20_DEC.substring(10,20);

		long  res1=0, res2=0;

		try{
			res1= Long.parseLong(strB1, 10);    
			res2= Long.parseLong(strB2, 10);
		} catch (NumberFormatException nfe) {
			System.err.println("from_20DEC_2_To_8HEX throws:");
			nfe.printStackTrace();
			// The parse error is printed to standard error and then rethrown to the caller.
			throw nfe;
		}   

		int i;
		for ( i = 0; i < 4; i++){
			// Only the low 32 bits of each half are kept, big-endian, so a half above 4294967295
			// loses its high digits.
			long tmp=(res1 >> (24-i*8)) & 0xFF;
			bytes[i] = (byte) (tmp & 0xFF);
			long tmp2=(res2 >> (24-i*8)) & 0xFF;
			bytes[i+4] = (byte) (tmp2 & 0xFF);
		}
		return bytes;
	}   

	//********************************************************************************************
	//* The string function "strReplaceAll": replaces every occurrence of pattern,
	//* without regular expressions.
	//********************************************************************************************
	public static String strReplaceAll(String s, String pattern, String replacement)
	{
		StringBuffer res = new StringBuffer();
		int position;

		do{
			// The unconsumed tail of s is searched each time, so replacements are never rescanned;
			// "a.b.c" with "." and "-" gives "a-b-c".
			position = s.indexOf(pattern);
			if(position != -1)
			{
				res.append(s.substring(0, position));

				try
				{
					res.append(replacement);
					s = s.substring(position+pattern.length());
				} catch (StringIndexOutOfBoundsException e) {
					break;
				}
			}
			else //position == -1
				res.append(s);

		} while (position != -1);

		return res.toString();
	} 

	//********************************************************************************************
	//* The string function "strSplit": splits on pattern, without regular expressions.
	//********************************************************************************************
	public static String[] strSplit(String s, String pattern) {

		if (s==null) return null;
		int position = s.indexOf(pattern);

		// With no match the result is a single element holding the whole input.
		if(position == -1) { // pattern not found
			String[] tmp=new String[1];
			tmp[0]=s;
			return tmp;
		} else {// pattern found
			Vector vec=new Vector();

			do{
				vec.addElement(s.substring(0, position));  // get left
				int skip = (pattern.length() > 0) ? pattern.length() : 1;
				// A separator at the very end empties s, and the check below then adds no trailing
				// piece: "a,,b," with "," gives ["a","","b"].
				if (s.length()>(position+skip)) 
					s = s.substring(position+skip);  // get right
				else s="";
				position = s.indexOf(pattern);
			}while ( position != -1);

			// A leading separator still yields an empty first element, e.g. ",a" gives ["","a"].
			if ((s!=null) && (!("".equals(s))))
				vec.addElement(s);

			String[] RET= new String[ vec.size() ];
			for (int i=0; i<RET.length; i++) {
				RET[i]=(String)vec.elementAt(i);
			}
			return RET;
		}
	} 

	public static long getCSTimeShiftFromServerTime(String strGMTServerSecTime) {

		long serverSEC=0L;
		try{
			// Text that is not a decimal long gives a shift of 0.
			serverSEC=Long.parseLong(strGMTServerSecTime);
			return getCSTimeShiftFromServerTime(serverSEC);
		}catch(NumberFormatException e){
			return 0;}
	}

	public static long getCSTimeShiftFromServerTime(long serverSec) {

		long gmtClientSec;
		try{

			gmtClientSec = System.currentTimeMillis() / 1000;

			// Client seconds minus server seconds, so a client at 1000 and a server at 970 give
			// 30, a value calculatedServerGMTDateTime then subtracts.
			return (gmtClientSec-serverSec);

		} catch (NumberFormatException e){
			return 0;
		}
	}

	/*****************************************************************/
	public static long getCodewordAppi(byte [] SDV, int A_Level)
	{
		long lng=0L;

		// Level 1 reads bytes 31–34; any other level starts at 9+31 and reads bytes 40–43, the
		// same fields SDV_Analyzer shows as CodeWord.
		int appli = (A_Level == 1) ? 0x0:0x9;
		appli+=31;

		// The four bytes assemble big-endian and unsigned through the 0xFFL masks.
		lng=(SDV[appli]&0xFFL)<<24;
		appli+=1;
		lng+=(SDV[appli]&0xFFL)<<16;
		appli+=1;
		lng+=(SDV[appli]&0xFFL)<<8;
		appli+=1;
		lng+=SDV[appli]&0xFFL;

		return lng;

	}

	/****************************************************************************/
	public static boolean isTimeBased (byte[] SDV)
	{
		long appli1 = getCodewordAppi(SDV, 1);
		long appli2 = getCodewordAppi(SDV, 2);

		// Bit 0x8000 is bit 7 of each codeword's third byte (index 33 or 42); either being set
		// returns true.
		return (((appli1 & 0x00008000l)==0x00008000l ) || ((appli2 & 0x00008000l)==0x00008000l));
	}


	//**************************************************************************************
	static public String bytesToHexaString(byte[] b) { 
		String s="";
		if (b!=null) {
			for (int i=0; i<b.length; i++) {
				// Lowercase with two characters per byte, e.g. {0x0A} gives "0a"; null gives "".
				String tmp = Integer.toHexString(b[i] & 0xff);
				if (tmp.length() == 1) tmp = new StringBuffer("0").append(tmp).toString();
				s+=tmp;
			}
		}
		return s;
	}


	//********************************************************************************************
	/**
	 * Hashes the input to 20 bytes and folds the digest into 8 bytes.
	 * @return a lowercase hexa string of the 8 bytes
	 */
	//********************************************************************************************
	static public String szFormatDTF_To_8Bytes(String szInput ) {
		// Indexes up to 19 are read, so the digest must be at least 20 bytes long.
		byte[] hashedSign =VDS_Crypto.VDS_bHash(szInput,5, 20);
		byte[] bb = new byte[8];
		// Let's xor: first 8 with the next 8 hashes (16 bytes).
		for (short ix=0; ix<8; ix++)
			bb[ix]=hashedSign[ix];
		for (short ix=0; ix<8; ix++)
			bb[ix] = (byte)(bb[ix] ^ hashedSign[ix+8]);
		// xor:  the first bytes with the nibbles of the last 4 bytes.
		for (short ix=0; ix<4; ix++)
		{
			// Each step XORs one byte's high nibble into bb[ix] and its low nibble into bb[ix+1],
			// so bb[1] to bb[3] receive two nibbles, bb[4] one, and bb[5] to bb[7] keep only the
			// first fold.
			bb[ix] = (byte)(bb[ix] ^ (byte)((hashedSign[ix+16] >> 4) & 0xf));
			bb[ix+1] = (byte)(bb[ix+1] ^ (byte)((hashedSign[ix+16]) & 0xf));
		}
		//The result of this operation is then converted into a 16 hexdecimal number. 
		String szR = bytesToHexaString(bb);
		return szR;
	}
	//********************************************************************************************
	/**
	 * Hashes the input to 32 bytes and folds the digest into 8 bytes.
	 * @return an uppercase hexa string of the 8 bytes
	 */
	static public String allDTF_To_8Bytes(String allDTFConcatenated)
	{
		// The 32-byte digest is folded by bStack32BytesOn8Bytes and the hex text is then
		// uppercased.
		String finalKeyString = bytesToHexaString(bStack32BytesOn8Bytes(
				VDS_Crypto.VDS_bHash(allDTFConcatenated,5, 32)));
		finalKeyString=finalKeyString.toUpperCase();
		return finalKeyString;

	}
	static public byte[] bStack32BytesOn8Bytes(byte bShaInputData[])
	{
		byte bRet[] = new byte[8];
		// Result byte i is in[i] ^ in[8+i] ^ in[16+i] ^ in[24+i]; input must hold 32 bytes and any
		// extra is ignored.
		for (byte bDigest = 0; bDigest < 4; bDigest++)
		{
			int offSet = bDigest*8;
			for (byte i=0; i<8;i++)
			{
				bRet[i] = (byte)(bRet[i] ^ bShaInputData[offSet+i]);
			}
		}
		return bRet;
	}

	public static String extendString(String string, int long_pas_morem){

		String resu="";

		int stringLen=string.length();

		if (stringLen==0) return "";

		// Whole copies come first, then a prefix fills the rest: "ab" to 5 gives "ababa", and
		// "abc" to 2 gives "ab" since div is 0.
		int div= long_pas_morem/stringLen;

		for (int i=1; i<=div;i++){
			resu = (new StringBuffer(resu)).append(string).toString();
		}

		resu = (new StringBuffer(resu)).append(string.substring(0,long_pas_morem-stringLen*div)).toString();

		return resu;
	}

	// Repeats the shorter string up to the length of the longer one and xors the bytes.
	private static byte[] xorStringsCyclic(String string1, String string2) {
		String str1, str2;
		// The shorter string is repeated to the longer one's length; on equal length the arguments
		// keep their order.
		if (string1.length()<=string2.length()) {
			str1=string1;
			str2=string2;
		} else {
			str1=string2;
			str2=string1;
		}
		byte[] str1_bytes=extendString(str1,str2.length()).getBytes();
		byte[] str2_bytes=str2.getBytes();
		byte[] result =new byte[str1_bytes.length];
		for (int i=0; i<  result.length;   i++ )
			result[i]= (byte) (str1_bytes[i]^str2_bytes[i]);
		return result;
	}

	public static String strXORstrASCII(String string1, String string2) {
		byte[] byt = xorStringsCyclic(string1,string2);
		// The XOR bytes are decoded straight back into a String, so the result can hold control
		// characters.
		return new String(byt);
	}

	public static String strXORstrHexa(String string1, String string2) {
		byte[] byt = xorStringsCyclic(string1,string2);
		String res=BytesToHexString(byt);
		return res;
	}

	// ***********************************************************************************************
	// * Hash the uppercased signature followed by the uppercased challenge to 32 bytes,
	// * then XOR: 32 bytes into 8 bytes (or 16 hexadecimal ).
	// ***********************************************************************************************
	public static String applyMITMAProtection(String szInputChallenge,
			                                  String szRsaSignature) {
		// The signature comes before the challenge and both are uppercased, so case and order of
		// the inputs change the 16-character result.
		String outString = szRsaSignature.toUpperCase() + szInputChallenge.toUpperCase();

		byte [] bDigest = VDS_Crypto.VDS_bHash(outString, 5,32);

		outString = bytesToHexaString(bStack32BytesOn8Bytes(bDigest));
		return outString.toUpperCase();
	}


    public static void SDV_Analyzer(byte[] SDV, boolean CHANGE_SV_VALUE, boolean BR, boolean LOG_ON)
    {
	    byte tb[] = new byte[18];
	    byte bValue = 0;

	    // Nothing runs unless CHANGE_SV_VALUE is true, and output needs LOG_ON as well; SDV must
	    // hold at least 56 bytes.
	    if (!CHANGE_SV_VALUE) return;
	    if(LOG_ON)
	    {		
		    VDS_log((short)2,"******************* STATIC VECTOR CONTENT *****************");
		    VDS_log((short)2,"[----------------- Activation Settings -------------]");
		    VDS_log((short)2,"[0]= Overall length          = "+SDV[0]);
		    VDS_log((short)2,"[1]= Version Number          = "+SDV[1]);
		    // The count is 4 but only 3 bytes are copied; the fourth slot stays 0 and trim removes
		    // it.
		    System.arraycopy(SDV,2,tb,1,3);tb[0]=4;
		    VDS_log((short)2,"[2,4]=Serial Number Prefix   = "+BytesLngIn0ToDigitsNoLng(tb));

		    // the key value itself is never written to the log
		    VDS_log((short)2,"[5,20]= Master Key           = ********");
		    VDS_log((short)2,"[21]=ACode Length            = "+Byte2Hex(SDV[21]));
		    VDS_log((short)2,"[22]=ACode Type              = "+Byte2Hex(SDV[22]));

		    VDS_log((short)2,"[----------------- PIN Settings --------------------]");
		    VDS_log((short)2,"[23] PIN Check Level         = "+(SDV[23]));
		    VDS_log((short)2,"[24] PIN Min Length          = "+(SDV[24]));
		    VDS_log((short)2,"[25] PIN Change Allowed      = "+(SDV[25]));
		    VDS_log((short)2,"[26] PIN Error value         = "+(SDV[26]));
		    VDS_log((short)2,"[27] PIN Fatal value         = "+(SDV[27]));
		    VDS_log((short)2,"[28] PIN Time Out value      = "+(SDV[28]));
		    // Byte 29 packs two values: the high nibble is shifted down and the low nibble is
		    // masked.
		    byte tmp= (byte) ((SDV [29]& 0xF0)>>4);
		    VDS_log((short)2,"[29] & 0xF0 PIN Wait        = "+tmp);
		    byte tmp2= (byte) (SDV [29]& 0x0F);
		    VDS_log((short)2,"[29] & 0x0F Iteration Number        = "+tmp2);
		    VDS_log((short)2,"[30] PIN Error Action        = "+(SDV[30]));		    



		    VDS_log((short)2, "[----------------- APPLI 1 Settings ------------------]");
		    // Five bytes are copied but a count of 5 makes BytesToHexString_LngIn0 print only
		    // indexes 1–4, i.e. SDV bytes 31–34.
		    System.arraycopy(SDV,31,tb,1,5);tb[0]=5;
		    VDS_log((short)2,"[31,34]= CodeWord            = 0x"+BytesToHexString_LngIn0(tb));
		    VDS_log((short)2,"[35] APPLI_1 TDES_USED       = "+(SDV[35]));
		    bValue = SDV[36];
		    // A stored length of 0 is shown as 16, matching the rule in the validators.
		    bValue = (bValue == 0) ? (byte)16 : bValue;
		    VDS_log((short)2,"[36] APPLI_1 output Length   = "+ bValue);
		    VDS_log((short)2,"[37]=APPLI_1 CHECKIGIT_USED  = "+SDV[37]);

		    VDS_log((short)2,"[38] APPLICATION 1 ENABLED   = "+(SDV[38]));
		    VDS_log((short)2,"[39] OTP type(0=D,1=H)       = "+(SDV[39]));


		    VDS_log((short)2, "[----------------- APPLI 2 Settings ------------------]");
		    System.arraycopy(SDV,40,tb,1,5);tb[0]=5;
		    VDS_log((short)2,"[40,43]= CodeWord            = 0x"+BytesToHexString_LngIn0(tb));
		    VDS_log((short)2,"[44] APPLI_2 TDES_USED       = "+(SDV[44]));
		    bValue = SDV[45];
		    bValue = (bValue == 0) ? (byte)16 : bValue;
		    VDS_log((short)2,"[45] APPLI_2 output Length   = "+ bValue);	
		    VDS_log((short)2,"[46]=APPLI_2 CHECKIGIT_USED  = "+SDV[46]);

		    VDS_log((short)2,"[47] APPLICATION 2 ENABLED   = "+(SDV[47]));
		    VDS_log((short)2,"[48] Number of Datafields    = "+(SDV[48]));
		    VDS_log((short)2,"[49] Signature type(0=D,1=H) = "+(SDV[49]));

		    VDS_log((short)2, "[----------------- Filler ------------------]");
		    VDS_log((short)2,"[50] *** FREE *** Set to 0   = "+(SDV[50]));
		    VDS_log((short)2,"[51] *** FREE *** Set to 0   = "+(SDV[51]));
		    VDS_log((short)2,"[52] *** FREE *** Set to 0   = "+(SDV[52]));
		    VDS_log((short)2,"[53] *** FREE *** Set to 0   = "+(SDV[53]));
		    VDS_log((short)2,"[54] *** FREE *** Set to 0   = "+(SDV[54]));
		    VDS_log((short)2,"[55] *** FREE *** Set to 0   = "+(SDV[55]));		    
	    }
    }



    public static String Byte2Hex(byte in){
	    // No zero padding is added, so 0x0A gives "0xA" and 0xFF gives "0xFF".
	    String b="0x"+(Integer.toHexString(in&0x00FF)).toUpperCase();
	    return b;
    }


  }
