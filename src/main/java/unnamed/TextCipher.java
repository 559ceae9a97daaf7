/*
 * Encrypts strings to bytes and back with a 128-byte key that is generated once from Random and
 * kept in the encodeDB record store. Each character becomes two big-endian bytes, and the data is
 * padded to 8-byte blocks. The 64 bits of each block are then reordered by a walk through
 * permTable, whose start and step come from one key byte. Decryption runs the inverse walk and
 * strips the pad bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class TextCipher {
	
	// Each entry packs a byte index within the block (high 16 bits) and a bit mask (low 16 bits)
	private final int permTable[] = {1, 2, 4, 8, 16, 32, 64, 128, 65537, 65538, 65540, 65544, 65552, 65568, 65600, 65664, 131073, 131074, 131076, 131080, 131088, 131104, 131136, 131200, 196609, 196610, 196612, 196616, 196624, 196640, 196672, 196736, 262145, 262146, 262148, 262152, 262160, 262176, 262208, 262272, 327681, 327682, 327684, 327688, 327696, 327712, 327744, 327808, 393217, 393218, 393220, 393224, 393232, 393248, 393280, 393344, 458753, 458754, 458756, 458760, 458768, 458784, 458816, 458880};
    // Default key (placeholder)
    private byte[] key = new byte[128];
    
            public TextCipher() {
                byte[] savedKey = null;
                // A missing store makes loadKey return null, so a new key is generated and saved.
                // If saving fails, the key lasts only for this run, and data encrypted with it
                // cannot be decrypted after a restart.
                if ((savedKey = loadKey()) == null) {
                    Random random = new Random();
                    for (int i = 0; i < key.length; i++) {
                        // keep the step nibble odd so each block permutation stays reversible
                        key[i] = (byte) (random.nextInt() | 0x10);
                    }
                    saveKey(key);
                } else {
                	key = savedKey;
                } 
           }

		private byte[] crypt(byte[] data, int dataLength, byte[] key, int keyLength, boolean encrypt) {
			int blockCount;
			int encodeLength;
			byte[] encodeData = null;
			byte[] result = null;
			int offset;
			if (encrypt) {
				// Length is rounded up to whole blocks: 10 bytes give 2 blocks plus 6 pad bytes,
				// 16 in total, while 16 bytes need no padding.
				blockCount = dataLength / 8;
				if (dataLength % 8 != 0) {
					blockCount++; 
				}
				byte padding = (byte) (8 - dataLength % 8);
				if (padding == 8) {
					padding = 0;
				}
				encodeLength = dataLength + padding;
			} else {
				// Ciphertext length is rounded up to a multiple of 8, so 13 becomes 16 and the
				// extra bytes are zero.
				encodeLength = ((dataLength + 7) / 8) * 8;
				blockCount = encodeLength / 8;
			}
			encodeData = new byte[encodeLength];
			System.arraycopy(data, 0, encodeData, 0, dataLength);
			if (encrypt) {
				// pad the last block
				for (int i = 0; i < encodeLength - dataLength; i++) {
					encodeData[dataLength + i] = -52;
				}
			}
			offset = 0;
			for (int i = 0; i < blockCount; i++) {
				// Block i uses key byte i mod the key length, so with 128 key bytes, block 128
				// reuses key byte 0.
				cryptBlock(encodeData, offset, key[i % keyLength], encrypt);
				offset += 8;
			}

			if (!encrypt) {
				// strip the padding from the last block: a pair of pad bytes, as each character is two bytes
				for (int i = encodeLength - 8; i < encodeLength; i += 2) {
					if (encodeData[i] == -52 && encodeData[i + 1] == -52) {
						result = new byte[i];
						System.arraycopy(encodeData, 0, result, 0, i);
						break;
					}
				}

				if (result == null) {
					result = new byte[encodeLength];
					System.arraycopy(encodeData, 0, result, 0, encodeLength);
				}

			} else {
				result = new byte[encodeLength];
				System.arraycopy(encodeData, 0, result, 0, encodeLength);
			}
			return result;
		}

    private void cryptBlock(byte[] block, int offset, byte key,	boolean encrypt) {
    	// The low nibble is the start position (0-15) and the high nibble is the step. For
    	// generated keys the step is odd, and because 64 is a power of two, adding the step modulo
    	// 64 visits all 64 bit positions exactly once. For example, key byte 0x35 starts at 5 and
    	// steps by 3: 5, 8, 11, and so on.
    	int pos = key & 0xf;
    	int step = (key & 0xf0) >> 4;
		int[] out = {0,0,0,0,0,0,0,0};
		if (encrypt) {
			for (int i = 0; i < 64; i++) {
        			// Encryption gathers: output bit i takes the input bit at the current walk
        			// position.
        			if ((block[offset + (permTable[pos] >> 16)] & (permTable[pos] & 0xffff)) != 0) {
        	            out[permTable[i] >> 16] = out[permTable[i] >> 16] | (permTable[i] & 0xffff);
        			}  
        			pos += step;
        			if (pos >= 64) {
        				pos -= 64;
        			}
			}
		} else {
		       for (int i = 0; i < 64; i++) {
		        		// Decryption scatters: input bit i goes back to the walk position it was
		        		// taken from, which undoes the gather.
		        		if ((block[offset + (permTable[i] >> 16)] & (permTable[i] & 0xffff)) != 0) {
		        			out[permTable[pos] >> 16] = out[permTable[pos] >> 16] | (permTable[pos] & 0xffff);	
		        		} 
		        		pos += step;
		        		if (pos >= 64) {
		        			pos -= 64;
	        			}
				}		      
			}
		for (int i = 0; i < 8; i++) {
			block[offset + i] = (byte)(out[i] & 0xff);
		}
    }

    public final String decryptToString(byte[] data) {
    	byte[] decrypted = decryptBytes(data, key);
    	return bytesToString(decrypted, decrypted.length);
    }

    private byte[] decryptBytes(byte[] encodeData, byte[] key) {
    	return crypt(encodeData, encodeData.length, key, key.length, false);
    }

    public final byte[] encryptString(String data) {
        return encryptBytes(stringToBytes(data), key);
    }
    
   private byte[] encryptBytes(byte[] data, byte[] key) {
    	return crypt(data, data.length, key, key.length, true);
    }
    
    
    private static byte[] loadKey() {
    	RecordStore keyDB;
    	byte k[] = null;
        try {
        	// Opening with create set to false throws when the store does not exist, and the catch
        	// turns that into a null key.
        	keyDB = RecordStore.openRecordStore("encodeDB", false);
        	k = keyDB.getRecord(1);
        	keyDB.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Encode key does not exists, need to generate a new one.");
        } 
        return k;
    }
    
    private static void saveKey(byte[] thekey) {
    	RecordStore keyDB;
    	int size;
        try {
        	keyDB = RecordStore.openRecordStore("encodeDB", true);
        	size = keyDB.getNumRecords();
        	// The first record added to a new store is record 1, which loadKey reads and which
        	// later saves overwrite.
        	if (size == 0) {
        		keyDB.addRecord(thekey, 0, thekey.length);
        	} else {
        		keyDB.setRecord(1, thekey, 0, thekey.length);
        	}
        	keyDB.closeRecordStore();
        } catch (Exception e) {
        	System.out.println("Save Encode Key fail!! : " + e.getMessage());
        } 
    }
    
    
    private static byte[] stringToBytes(String data) {
        char ca[] = data.toCharArray();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        char c;
        for (int i = 0; i < ca.length; i++) {
            c = ca[i];
            // Characters above 0xff write their high byte then their low byte, and the rest write
            // a zero then the character. Both cases give two big-endian bytes per character.
            if (c > 0xff) {
                bout.write(c >> 8);
                bout.write(c & 0xff);
            } else {
                bout.write(0);
                bout.write(c);
            }
        }
        return bout.toByteArray();
    }    
    
    private static String bytesToString(byte[] bytes, int length) {
        StringBuffer strBuff = new StringBuffer(0);
        int wc = 0, state = 0;

        // Fewer than two bytes yields null, and an odd trailing byte is dropped.
        if (length < 2) {
            return null;
        }

        for (int i = 0; i < length; i++) {
            if (state == 0) {
                wc = (bytes[i] & 0xff) << 8;
                state++;
            } else {
                state = 0;
                wc += (bytes[i] & 0xff);
                strBuff.append((char)wc);
            }

        }
        return strBuff.toString();
    }

}
