/*
 * Gathers protected-code header text into one shared map and then decrypts the code it describes.
 * Callers pass header text, usually one line at a time, to collectEncryptedCodeHeaders, which
 * records keyword values and builds the key, data and digest blocks, using flags to join blocks
 * that span several lines. getDecryptedCode then uses RSA-OAEP with the embedded private key to
 * recover an AES session key, decrypts the data block with AES-CBC, and returns the text only if
 * its SHA-256 hex digest matches the collected digest. The map and flags belong to the singleton,
 * so call clear() before starting a new header.
 */
package ro.evvono.dvt.model.encrypted;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A single enum constant acts as the singleton, so every caller shares the same map and block
 * flags.
 */
public enum EncryptedUtils {

	INSTANCE;

	/**
	 * A closing marker is END_PREFIX plus the block name, for example "end_key_block".
	 */
	private static final String END_PREFIX = "end_";
	private static final String KEY_OWNER = "key_owner";
	private static final String KEY_METHOD = "key_method";
	private static final String DIGEST_BLOCK = "digest_block";
	private static final String DATA_BLOCK = "data_block";
	private static final String KEY_BLOCK = "key_block";
	private static final String KEY_KEYOWNER = "key_keyowner=";
	private static final String RUNTIME_VISIBILITY = "runtime_visibility=";
	
	private static final String KEY = "key";
	private static final String DIGEST_KEY = "digest";
	private static final String DATA_KEY = "data";

	/**
	 * Base64 PKCS#8 private key that getDecryptedCode uses to decrypt the key block.
	 */
	private static final String privateKey = "<PRIVATE_KEY_PLACEHOLDER>";
	public static final String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwhdhU89hCQlPImp1tomQmbgnjfbD1VObTrJYfiEYrqcyFFj4agCfcA0ASlQzxRnzbOFI6faZL1FZbccNGXPGs7ergc9je4OoQkoez1IoS5FdFuSwDk+5d6d8o+UUp5iktuwaxe4GEsdK8phnQ9mKIGv9e4mp6/I2pQKrOW3zBBDfWz0hQTgJJ46QhIx1PmdxzXIKACMtcyMEThjS/tlaRF+MvITFUrsCkZN+qLqo1v6Ss0VTHNNLp/3tK7E3K7eWxHnHdPRftuktmLHpydYaIIA5U+gTHvRplcNaJZ0ydQUS/1eDkAyuX25/p+U0l/1wN3ErpVOj8dLmTaoYeCYwjQIDAQAB";
	private static final String DVT_ENCRYPTED_CODE_SUPPORT_ENV_VAR = "DVT_ENCRYPTED_CODE_SUPPORT";
	
	/**
	 * Keyword values are stored under KEY_OWNER, KEY_METHOD and RUNTIME_VISIBILITY, and block
	 * contents under KEY, DATA_KEY and DIGEST_KEY; insertion order is kept.
	 */
	private Map<String, String> encryptedInfoMap;
	public static final String ENCRYPTED_ELEMENT = "<encrypted element>";
	public static final String ENCRYPTED_INTR_LOG_MESSAGE = "Runtime problem in encrypted code";
	/**
	 * Each block flag is true after a line that opens that block and false again after its closing
	 * line, so the lines in between are added to the block.
	 */
	private boolean isKeyBlock;
	private boolean isDataBlock;
	private boolean isDigestBlock;
	
	private boolean hasEncryptedCodeSupport;

	EncryptedUtils(){
		encryptedInfoMap = new LinkedHashMap<String, String>();
		// Support depends only on whether the variable exists, not on its value, and is read once
		// when the constant is created.
		hasEncryptedCodeSupport = System.getenv(DVT_ENCRYPTED_CODE_SUPPORT_ENV_VAR) != null;		
	}

	public void clear() {
		this.encryptedInfoMap.clear();
		this.isKeyBlock = false;
		this.isDataBlock = false;
		this.isDigestBlock = false;
	}

	public boolean hasEncryptedCodeSupport() {
		return hasEncryptedCodeSupport;
	}

	/**
	 * When support is off, the method returns without changing any state, so getDecryptedCode
	 * later has no key and returns null.
	 */
	public void collectEncryptedCodeHeaders(String encryptedCodeHeader) {
		try {

			if(!hasEncryptedCodeSupport) {
				return;
			}

			if(encryptedCodeHeader == null || encryptedCodeHeader.isEmpty()) {
				return;
			}
			int keyIndex = encryptedCodeHeader.indexOf(KEY_METHOD);
			int keyBlockIndex = encryptedCodeHeader.indexOf(KEY_BLOCK);
			int endKeyBlockIndex = encryptedCodeHeader.indexOf(END_PREFIX + KEY_BLOCK);
			int dataBlockIndex = encryptedCodeHeader.indexOf(DATA_BLOCK);
			int endDataBlockIndex = encryptedCodeHeader.indexOf(END_PREFIX + DATA_BLOCK);
			int digestIndex = encryptedCodeHeader.indexOf(DIGEST_BLOCK);
			int endDigestIndex = encryptedCodeHeader.indexOf(END_PREFIX + DIGEST_BLOCK);

			int keyOwnerIndex = encryptedCodeHeader.indexOf(KEY_KEYOWNER);
			
			int runtime = encryptedCodeHeader.indexOf(RUNTIME_VISIBILITY);
			if(runtime != -1){
				// getHeaderValue returns the text from just after the keyword to the end of the
				// line; with "key_keyowner=ownerA" followed by a line separator, the stored owner
				// is "ownerA".
				encryptedInfoMap.put(RUNTIME_VISIBILITY, getHeaderValue(encryptedCodeHeader, runtime, RUNTIME_VISIBILITY));
			}
			if(keyOwnerIndex != -1){
				encryptedInfoMap.put(KEY_OWNER, getHeaderValue(encryptedCodeHeader, keyOwnerIndex, KEY_KEYOWNER));
			}
			if(keyIndex != -1) {
				encryptedInfoMap.put(KEY_METHOD, getHeaderValue(encryptedCodeHeader, keyIndex, KEY_METHOD));
			}
			
			// Whenever "end_key_block" is present, keyBlockIndex is never -1, because that marker
			// contains "key_block". The whitespace check makes sure the match is a real opening
			// keyword and not the one inside the closing marker. Only then is the block on this
			// line taken in one piece.
			if((endKeyBlockIndex != -1 && keyBlockIndex != -1)&& (Character.isWhitespace(encryptedCodeHeader.charAt(keyBlockIndex - 1))) ){
				encryptedInfoMap.put(KEY, getCodeBlock(encryptedCodeHeader, keyBlockIndex, KEY_BLOCK));
			}else if(endKeyBlockIndex != -1){
				isKeyBlock = false;
			}else if(keyBlockIndex != -1){
				isKeyBlock = true;
			}else if(isKeyBlock && !encryptedCodeHeader.isEmpty()){
				String key = encryptedInfoMap.get(KEY);
				if(key == null){
					encryptedInfoMap.put(KEY, encryptedCodeHeader);
				}else {
					encryptedInfoMap.put(KEY, key.trim() + encryptedCodeHeader.trim());
				}
			}

			if((endDataBlockIndex != -1 && dataBlockIndex != -1) && (Character.isWhitespace(encryptedCodeHeader.charAt(dataBlockIndex - 1)))){
				encryptedInfoMap.put(DATA_KEY, getCodeBlock(encryptedCodeHeader, dataBlockIndex, DATA_BLOCK));
			} else if(endDataBlockIndex != -1){
				isDataBlock = false;
			}else if(dataBlockIndex != -1){
				isDataBlock = true;
			}else if(isDataBlock && !encryptedCodeHeader.isEmpty()){
				String dataKey = encryptedInfoMap.get(DATA_KEY);
				if(dataKey == null){
					encryptedInfoMap.put(DATA_KEY,encryptedCodeHeader);
				}else {
					encryptedInfoMap.put(DATA_KEY,dataKey.trim() + encryptedCodeHeader.trim());
				}
			}

			if((digestIndex != -1 && endDigestIndex != -1) && (Character.isWhitespace(encryptedCodeHeader.charAt(digestIndex - 1)))){
				encryptedInfoMap.put(DIGEST_KEY, getCodeBlock(encryptedCodeHeader, digestIndex, DIGEST_BLOCK));
			} else if(endDigestIndex != -1){
				isDigestBlock = false;
			}else if(digestIndex != -1){
				isDigestBlock = true;
			}else if(isDigestBlock){
				// Unlike the key and data blocks, each digest line replaces the last one, so only
				// the final line inside the block is kept.
				encryptedInfoMap.put(DIGEST_KEY, encryptedCodeHeader.trim());
			}
		} catch (Exception e) {
			// A failure is logged, and the lines already collected stay in the map.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private String getCodeBlock(String encryptedCodeHeader, int index, String blockType) {
		return encryptedCodeHeader.substring(index + blockType.length(), encryptedCodeHeader.indexOf("`pragma", index + 1)).trim();
	}

	private String getHeaderValue(String header, int headerStart, String keyWord) {
		// Values end at the platform line separator; if there is none, they run to the end of the
		// text.
		int end = header.indexOf(System.lineSeparator(), headerStart);
		if(end == -1) {
			end = header.length();
		}
		return header.substring(headerStart + keyWord.length(), end);
	}

	private static String decryptAES(String encryptedText, String base64Key) throws Exception {

		if(base64Key == null || base64Key.isEmpty() || encryptedText == null || encryptedText.isEmpty()) {
			return null;
		}
		byte[] keyBytes = Base64.getDecoder().decode(base64Key.trim());
		// The AES key size follows the decoded key length, so 16, 24 or 32 bytes select AES-128,
		// AES-192 or AES-256.
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

		// the first 16 bytes of the payload are the IV
		byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.trim());
		// The payload is laid out as the IV followed by the ciphertext; for a 48-byte payload,
		// bytes 0 to 15 are the IV and bytes 16 to 47 are decrypted.
		byte[] iv = Arrays.copyOfRange(encryptedBytes, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));

		byte[] decryptedBytes = cipher.doFinal(Arrays.copyOfRange(encryptedBytes, 16, encryptedBytes.length));

		// Decoded as UTF-8, the charset the generators read the source with and getDigest hashes.
		return new String(decryptedBytes, StandardCharsets.UTF_8);
	}

	private static String decryptRSAKey(String encryptedKey, String privateKeyBase64)  throws Exception {

		if(encryptedKey == null || encryptedKey.isEmpty() || privateKeyBase64 == null || privateKeyBase64.isEmpty()) {
			return null;
		}
		byte[] encryptedBytes = Base64.getDecoder().decode(encryptedKey.trim());

		byte[] keyBytes = Base64.getDecoder().decode(privateKeyBase64.trim());
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");

		// OAEP is set explicitly to SHA-256 for both the main hash and MGF1, because the padding
		// has to match the one used for encryption.
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
		OAEPParameterSpec oaepParams = new OAEPParameterSpec(
				"SHA-256", 
				"MGF1", 
				new MGF1ParameterSpec("SHA-256"), 
				PSource.PSpecified.DEFAULT
				);

		cipher.init(Cipher.DECRYPT_MODE, keyFactory.generatePrivate(keySpec), oaepParams);

		byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

		// The recovered session key is Base64-encoded again because decryptAES expects a Base64
		// key string.
		return Base64.getEncoder().encodeToString(decryptedBytes);
	}

	public String getDecryptedCode() {
		try{
			// Steps run in order: recover the session key, decrypt the data, then compare digests.
			// The result is null if the key or data is missing, or if the digest is missing or
			// does not match. It is "" if any step throws.
			String decryptRSAKey = decryptRSAKey(encryptedInfoMap.get(KEY), privateKey);
			if(decryptRSAKey == null) return null;
			String decryptAES = decryptAES(encryptedInfoMap.get(DATA_KEY), decryptRSAKey);
			if(decryptAES == null) return null;
			StringBuilder digest = getDigest(decryptAES);
			String digestString = encryptedInfoMap.get(DIGEST_KEY);
			// The comparison is case-sensitive, so the collected digest has to be lowercase hex to
			// match getDigest.
			if(digestString != null && digestString.equals(digest.toString())) {
				return decryptAES;

			}
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
		return null;
	}


	public static StringBuilder getDigest(String plainText)
			throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hashBytes = digest.digest(plainText.getBytes(StandardCharsets.UTF_8));

		StringBuilder hexString = new StringBuilder();
		for (byte b : hashBytes) {
			// Masking with 0xff turns a negative byte into its unsigned value; byte -1 becomes 255
			// and gives "ff", while byte 10 gives "a", which is padded to "0a". This always
			// produces 64 characters.
			String hex = Integer.toHexString(0xff & b);
			if (hex.length() == 1) hexString.append('0');
			hexString.append(hex);
		}
		return hexString;
	}
}
