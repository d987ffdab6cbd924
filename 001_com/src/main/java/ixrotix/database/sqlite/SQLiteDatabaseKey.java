/*
 * Pairs a database key string with a cipher type, or holds neither for the NO_ENCRYPTION sentinel.
 * It also converts between byte arrays and hex text. CipherType compares by name, so a CipherType
 * built later with the same name equals a predefined constant. Instances expose only getters, so a
 * key's fields cannot change after construction.
 */
package ixrotix.database.sqlite;

import java.io.CharConversionException;

public class SQLiteDatabaseKey {
	private String dbKey;
	private CipherType cipherType;
	/**
	 * The public constructor rejects nulls, so this is the only instance for which isNoEncryption
	 * returns true.
	 */
	public static final SQLiteDatabaseKey NO_ENCRYPTION = new SQLiteDatabaseKey(); 

    public SQLiteDatabaseKey(String dbKey, CipherType cipherType) {
    	if(null == dbKey) {
    		throw new IllegalArgumentException("Key cannot be null");
    	}
    	if(null == cipherType) {
    		throw new IllegalArgumentException("CipherType cannot be null");
    	}
    	this.dbKey = new String(dbKey);
    	this.cipherType = cipherType;
    }

    private SQLiteDatabaseKey() {
    	this.dbKey = null;
    	this.cipherType = null;
    }
    public String getDbKey() { return this.dbKey; }
    public CipherType getCipherType() { return this.cipherType; }
    public boolean isNoEncryption() { return ((null == this.cipherType) && (null == this.dbKey)); }

    private static char[] hexdigit = "0123456789abcdef".toCharArray();

	/**
	 * Writes each byte as two lowercase digits, high nibble first. Masking after >>> removes the
	 * sign extension, so (byte)0xA5 gives "a5" and an empty array gives "". A null array throws
	 * NullPointerException.
	 */
	public static String b2a_hex(byte[] data)
    {
    	int len = data.length;
    	StringBuffer str = new StringBuffer(len * 2);
    	for (int i = 0; i < data.length; i++) {
    		str.append(hexdigit[(data[i] >>> 4) & 0xf]).append(
    		hexdigit[(data[i] & 0xf)]);
    	}
    	return str.toString();
    }

	/**
	 * Decode hex string to its original binary.
	 *
	 * @param hex
	 *                  Hex representation
	 * @return the byte array that this hex string represents
	 * @throws CharConversionException
	 *                  if hex string is mal-formated
	 */
	public static byte[] a2b_hex(String hex) throws CharConversionException
	{
	    // Reverses b2a_hex and accepts either letter case, because Character.digit is used. For
	    // example, "A5" gives d1 = 10 and d2 = 5. An empty string returns an empty array.
	    int len = hex.length();
	    if (len % 2 != 0) {
	            throw new CharConversionException("odd length input");
	    }
	    byte[] buf = new byte[len / 2];

	    for (int i = 0; i < len; i += 2) {
	            int d1 = Character.digit(hex.charAt(i), 16);
	            int d2 = Character.digit(hex.charAt(i + 1), 16);
	            if ((d1 == -1) || (d2 == -1)) {
	                    throw new CharConversionException("Non-hexadecimal digit found");
	            }
	            // The sum ranges from 0 to 255, and the cast wraps values above 127: 165 is stored
	            // as -91.
	            buf[i / 2] = (byte) ((d1 << 4) + d2);
	    }
	    return buf;
	 }

	public static class CipherType {
		public static final CipherType AES_256_CBC = new CipherType("aes-256-cbc"); 
		public static final CipherType DES_EDE3_CBC = new CipherType("des-ede3-cbc"); 
		/**
		 * DEFAULT is the same instance as AES_256_CBC, so == and equals both hold between them.
		 */
		public static final CipherType DEFAULT = CipherType.AES_256_CBC; 
		
		private String cipherName;
		public CipherType(String name) {
			this.cipherName = name; 
		}
		
		public String getName() {
			return this.cipherName; 
		}
		/**
		 * The classes must match exactly, so a subclass instance never equals a CipherType. Two
		 * null names count as equal.
		 */
		@Override
		public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        CipherType other = (CipherType) obj;
	        if (cipherName == null) {
	            if (other.cipherName != null)
	                return false;
	        } else if (!cipherName.equals(other.cipherName))
	            return false;
	        return true;
	    }

		@Override
		public int hashCode() {
			// Matches equals: equal names give equal hashes, and a null name hashes to 0.
			return (cipherName == null) ? 0 : cipherName.hashCode();
		}
	}
}
