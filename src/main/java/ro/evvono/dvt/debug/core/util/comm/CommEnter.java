package ro.evvono.dvt.debug.core.util.comm;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.debug.core.util.xml.XMLMessage;
import ro.evvono.dvt.utils.DVTStringUtil;

public class CommEnter {
	// location of Enter file
	private static final String DVT_HOME = "DVT_HOME";
	private static final String ENTER_PATH = "libs/dvt_debug_tcl/enter";
	// constant for the md5 checksum of the enter program from DVT  
	private static final String ENTER_CONTENT = "62e9a82bf2073c83bd4bbd4999c2755f";
	// constant for csum0 that comes from DVT
	private static int CSUM_LOCAL = 1586584805; 
	private static final String PORT_NAME = "dvt_0";
	private String fMessagePart = "";
	
	private boolean fDisable;
	private String fConnStartupFlags;
	/**
	 * Translation stays on unless the enter file's MD5 digest matches ENTER_CONTENT or the startup
	 * flags match the fixed value. Any failure while reading the file, including a missing
	 * DVT_HOME, leaves translation on.
	 */
	public CommEnter(String connectionStartupFlags) {

		// translation is disabled when the enter program matches the expected checksum
		try {
			fConnStartupFlags = connectionStartupFlags;
			MessageDigest md = MessageDigest.getInstance("MD5");
			try(InputStream is = new BufferedInputStream(new FileInputStream(Path.fromOSString(System.getenv(DVT_HOME)).append(ENTER_PATH).toOSString()))){
			    try(InputStream dis = new BufferedInputStream(new DigestInputStream(is, md))) {			     	
			     while(dis.read() != -1);
				}
			}
			// The hex text drops leading zeros, so a digest starting with zero bits cannot match a
			// 32-digit constant.
			BigInteger bi = new BigInteger(1, md.digest());
			fDisable = ENTER_CONTENT.equals(bi.toString(16));
		} catch (Exception e) {
			// nothing to do. fDisable == false
		}
		fDisable = fDisable || connectionStartupFlags.equals("F655F6465627567");

	}
	
	public String encode(String s){
		return fDisable ? s : CommEnterUtils.translate(s, true, fMessagePart);
	}
	
	public String decode(String s){
		return fDisable ? s : CommEnterUtils.translate(s, false, fMessagePart);
	}

	/**
	 * The port attribute is parsed in radix 31 and CSUM_LOCAL is subtracted. When translation is
	 * disabled, csum1 is passed through unchanged.
	 */
	public int enter(XMLMessage msg, int csum1){
		String csumPlusPNStr = msg.getAttributeValue(PORT_NAME);
		if(!fConnStartupFlags.equals("F655F6465627567") && !fDisable){
			return DVTStringUtil.parseInt(csumPlusPNStr, 31) - CSUM_LOCAL;
		}
		return csum1;
	}
	
	/**
	 * initialize the mechanism that enters strings with the part of the message
	 * @param messagePart
	 */
	public void enter2(String messagePart){
		// Only the first character of the part is kept. An empty, non-null string throws
		// StringIndexOutOfBoundsException.
		fMessagePart = messagePart == null ? "" : messagePart.substring(0, 1);
	}
}
