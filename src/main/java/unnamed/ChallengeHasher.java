package unnamed;

import java.io.IOException;

/**
 * <p>The ChallengeHasher class computes the MD5 digest of a string and
 * returns it as a lowercase hexadecimal string.</p>
 *
 * <p>A new ChallengeHasher object is created for every string that is to be
 * hashed; the digest is computed once and then cached.</p>
 *
 */
public final class ChallengeHasher {

	/**
	 * Block of bytes that contains data needed to process the input message.
	 */
	private byte[] buffer;
	
	/**
	 * The total number of bits processed so far.
	 */
	private long bitCount;
	
	/**
	 * Contains the 128-bit MD5 fingerprint (digest) after the computations are
	 * complete.
	 */
	private byte[] digest;
	
	/**
	 * Byte array that is to be hashed.
	 */
	private byte[] input;
	
	/**
	 * Constant for computing a MD5 digest.
	 */
	private static byte[] PADDING =
	{
		(byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	/**
	 * Contains the four 32-bit words of the MD5 state.
	 */
	private int[] state;
	
	/**
	 * <p>Creates a new ChallengeHasher object with the specified initial
	 * string.</p>
	 *
	 * @param input String that is to be hashed.
	 *
	 */
	public ChallengeHasher(String input) {
		// String.getBytes() uses the platform default charset, so the same string can hash
		// differently on devices with another default. A null string throws here.
		this.setInput(input.getBytes());
	}

	/**
	 * <p>This is the "F" function of the message digest algorithm.</p>
	 *
	 * @param a0 First MD buffer word.
	 * @param b0 Second MD buffer word.
	 * @param c0 Third MD buffer word.
	 * @param d0 Fourth MD buffer word.
	 * @param x 32-bit word from the current 512-bit block.
	 * @param s Number of positions to rotate left.
	 * @param t Additive constant for this step.
	 * @return total computed value.
	 */
	private final int roundF(int a0, int b0, int c0, int d0, int x, int s, int t)
	{
		// Takes bits of c0 where b0 is 1 and bits of d0 where b0 is 0. The sums wrap modulo 2^32,
		// which the algorithm relies on.
		a0 += ((b0 & c0) | ((~b0) & d0)) + x + t;
		return rotateLeft(a0, s) + b0;
	}

	/**
	 * <p>This is the "G" function of the message digest algorithm.</p>
	 *
	 * @param a0 First MD buffer word.
	 * @param b0 Second MD buffer word.
	 * @param c0 Third MD buffer word.
	 * @param d0 Fourth MD buffer word.
	 * @param x 32-bit word from the current 512-bit block.
	 * @param s Number of positions to rotate left.
	 * @param t Additive constant for this step.
	 * @return total computed value.
	 */
	private final int roundG(int a0, int b0, int c0, int d0, int x, int s, int t)
	{
		// Takes bits of b0 where d0 is 1 and bits of c0 where d0 is 0.
		a0 += ((b0 & d0) | (c0 & (~d0))) + x + t;
		return rotateLeft(a0, s) + b0;
	}

	/**
	 * <p>This is the "H" function of the message digest algorithm.</p>
	 *
	 * @param a0 First MD buffer word.
	 * @param b0 Second MD buffer word.
	 * @param c0 Third MD buffer word.
	 * @param d0 Fourth MD buffer word.
	 * @param x 32-bit word from the current 512-bit block.
	 * @param s Number of positions to rotate left.
	 * @param t Additive constant for this step.
	 * @return total computed value.
	 */
	private final int roundH(int a0, int b0, int c0, int d0, int x, int s, int t)
	{
		// Bitwise parity of the three words.
		a0 += (b0 ^ c0 ^ d0) + x + t;
		return rotateLeft(a0, s) + b0;
	}

	/**
	 * <p>This is the "I" function of the message digest algorithm.</p>
	 *
	 * @param a0 First MD buffer word.
	 * @param b0 Second MD buffer word.
	 * @param c0 Third MD buffer word.
	 * @param d0 Fourth MD buffer word.
	 * @param x 32-bit word from the current 512-bit block.
	 * @param s Number of positions to rotate left.
	 * @param t Additive constant for this step.
	 * @return total computed value.
	 */
	private final int roundI(int a0, int b0, int c0, int d0, int x, int s, int t)
	{
		a0 += (c0 ^ (b0 | (~d0))) + x + t;
		return rotateLeft(a0, s) + b0;
	}

	/**
	 * <p>Returns a string of hex characters without '0x' prefix.</p>
	 *
	 * @return the computed MD5 hash as HEX string
	 *
	 */
	public final String toHex() throws IOException
	{
		// finish() caches the digest, so later calls return the same text without hashing again.
		// The buffer is no longer needed once the digest exists.
		finish();
		buffer = null;

		StringBuffer hash = new StringBuffer(2 * digest.length);
		for (int i = 0; i < digest.length; i++) {
			// Masking before the shift stops negative bytes from sign-extending. The high nibble
			// comes first, so byte 0xA7 yields "a7", and the 16-byte digest always gives 32
			// characters.
			int l = (digest[i] & 0xf0) >> 4;
			int r = digest[i] & 0x0f;
			// Adding 'a' - 10 maps the values 10..15 to 'a'..'f', so the hex is lowercase.
			hash.append(new Character((char) (l > 9 ? l + 'a' - 10 : l + '0'))).append(new Character((char) (r > 9 ? r + 'a' - 10 : r + '0')));
		}

		return hash.toString();
	}

	/**
	 * <p>Hashes the input, pads the bit stream so it is an even multiple of
	 * 512 bits, then appends the 64-bit length value.</p>
	 *
	 * <p>This method is called automatically by
	 * <code>ChallengeHasher.toHex()</code>.</p>
	 *
	 */
	private byte[] finish() throws IOException
	{
		// Only the first call consumes the input. The padding below changes bitCount and state, so
		// running this block twice would give a wrong digest.
		if (this.digest == null) {
			this.update(this.input, this.input.length);
	
			// The length must be read before the padding is fed in, because update() adds the
			// padding to bitCount too. It is stored low byte first.
			byte[] bits = new byte[8];
	
			for(int i = 0; i < 8; i++)
				bits[i] = (byte) ((this.bitCount >>> (i * 8)) & 0x0ffL);
	
			// Bytes already held in the partial block, 0..63.
			int index = (int) (this.bitCount >> 3) & 0x3f;
			// Pads so the data ends at byte 56 of a block, leaving 8 bytes for the length. For 3
			// input bytes, index is 3, so 53 padding bytes give 3+53+8 = 64. At index 60 an extra
			// block is needed: 60+60+8 = 128. Empty input gets 56 padding bytes.
			int padLength = (index < 56) ? (56 - index) : (120 - index);
	
			this.update(PADDING, padLength);
			this.update(bits, 8);
	
			// Each state word is written low byte first.
			this.digest = new byte[16];
	
			for(int i = 0, j = 0; j < 16; i++, j += 4)
			{
				this.digest[j] = (byte) (this.state[i] & 0xff);
				this.digest[j + 1] = (byte) ((this.state[i] >> 8) & 0xff);
				this.digest[j + 2] = (byte) ((this.state[i] >> 16) & 0xff);
				this.digest[j + 3] = (byte) ((this.state[i] >> 24) & 0xff);
			}
		}

		return this.digest;
	}

	/**
	 * <p>Store the specified bytes as the input and reset the MD5
	 * calculation engine.</p>
	 *
	 * @param in Bytes to be used in the hashing calculation.
	 *
	 */
	private void setInput(byte[] in)
	{
		// The array is kept as given and is read once, in finish(). The four words are the fixed
		// MD5 starting values.
		this.input = in;
		this.state = new int[4];
		this.buffer = new byte[64];
		this.state[0] = 0x67452301;
		this.state[1] = 0xefcdab89;
		this.state[2] = 0x98badcfe;
		this.state[3] = 0x10325476;
	}

	/**
	 * <p>Rotates the <code>x</code> variable by a given number of bits.</p>
	 *
	 * @param x The 32-bit integer to be rotated.
	 * @param n Number of bits to rotate the value to the left.
	 * @return The rotated value.
	 *
	 */
	private static int rotateLeft(int x, int n)
	{
		// The unsigned shift >>> brings the high bits back in at the right without sign fill.
		// Every caller passes a shift from 4 to 23.
		return (x << n) | (x >>> (32 - n));
	}

	/**
	 * <p>Process one 512-bit block of the input message.</p>
	 *
	 * @param block Array holding the block to be transformed.
	 * @param offset Position of the block within the array.
	 *
	 */
	private final void transform(byte[] block, int offset)
	{
		// These are working copies. The state changes only after all 64 steps.
		int a = this.state[0];
		int b = this.state[1];
		int c = this.state[2];
		int d = this.state[3];
		int[] x = new int[16];

		for(int i = 0, j = 0; j < 64; i++, j += 4)
		{
			// Reads the block as 16 words, low byte first. The & 0xff stops negative bytes from
			// filling the upper bits.
			x[i] = (block[offset + j] & 0xff)
				| (block[offset + j + 1] & 0xff) << 8
				| (block[offset + j + 2] & 0xff) << 16
				| (block[offset + j + 3] & 0xff) << 24;
		}

		// Each step updates the next variable in turn. The word order, shifts and constants are
		// fixed by MD5, so changing any step changes the digest.
		a = this.roundF(a, b, c, d, x[0], 7, 0xd76aa478); //  1
		d = this.roundF(d, a, b, c, x[1], 12, 0xe8c7b756); //  2
		c = this.roundF(c, d, a, b, x[2], 17, 0x242070db); //  3
		b = this.roundF(b, c, d, a, x[3], 22, 0xc1bdceee); //  4
		a = this.roundF(a, b, c, d, x[4], 7, 0xf57c0faf); //  5
		d = this.roundF(d, a, b, c, x[5], 12, 0x4787c62a); //  6
		c = this.roundF(c, d, a, b, x[6], 17, 0xa8304613); //  7
		b = this.roundF(b, c, d, a, x[7], 22, 0xfd469501); //  8
		a = this.roundF(a, b, c, d, x[8], 7, 0x698098d8); //  9
		d = this.roundF(d, a, b, c, x[9], 12, 0x8b44f7af); // 10
		c = this.roundF(c, d, a, b, x[10], 17, 0xffff5bb1); // 11
		b = this.roundF(b, c, d, a, x[11], 22, 0x895cd7be); // 12
		a = this.roundF(a, b, c, d, x[12], 7, 0x6b901122); // 13
		d = this.roundF(d, a, b, c, x[13], 12, 0xfd987193); // 14
		c = this.roundF(c, d, a, b, x[14], 17, 0xa679438e); // 15
		b = this.roundF(b, c, d, a, x[15], 22, 0x49b40821); // 16
		a = this.roundG(a, b, c, d, x[1], 5, 0xf61e2562); // 17
		d = this.roundG(d, a, b, c, x[6], 9, 0xc040b340); // 18
		c = this.roundG(c, d, a, b, x[11], 14, 0x265e5a51); // 19
		b = this.roundG(b, c, d, a, x[0], 20, 0xe9b6c7aa); // 20
		a = this.roundG(a, b, c, d, x[5], 5, 0xd62f105d); // 21
		d = this.roundG(d, a, b, c, x[10], 9, 0x02441453); // 22
		c = this.roundG(c, d, a, b, x[15], 14, 0xd8a1e681); // 23
		b = this.roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8); // 24
		a = this.roundG(a, b, c, d, x[9], 5, 0x21e1cde6); // 25
		d = this.roundG(d, a, b, c, x[14], 9, 0xc33707d6); // 26
		c = this.roundG(c, d, a, b, x[3], 14, 0xf4d50d87); // 27
		b = this.roundG(b, c, d, a, x[8], 20, 0x455a14ed); // 28
		a = this.roundG(a, b, c, d, x[13], 5, 0xa9e3e905); // 29
		d = this.roundG(d, a, b, c, x[2], 9, 0xfcefa3f8); // 30
		c = this.roundG(c, d, a, b, x[7], 14, 0x676f02d9); // 31
		b = this.roundG(b, c, d, a, x[12], 20, 0x8d2a4c8a); // 32
		a = this.roundH(a, b, c, d, x[5], 4, 0xfffa3942); // 33
		d = this.roundH(d, a, b, c, x[8], 11, 0x8771f681); // 34
		c = this.roundH(c, d, a, b, x[11], 16, 0x6d9d6122); // 35
		b = this.roundH(b, c, d, a, x[14], 23, 0xfde5380c); // 36
		a = this.roundH(a, b, c, d, x[1], 4, 0xa4beea44); // 37
		d = this.roundH(d, a, b, c, x[4], 11, 0x4bdecfa9); // 38
		c = this.roundH(c, d, a, b, x[7], 16, 0xf6bb4b60); // 39
		b = this.roundH(b, c, d, a, x[10], 23, 0xbebfbc70); // 40
		a = this.roundH(a, b, c, d, x[13], 4, 0x289b7ec6); // 41
		d = this.roundH(d, a, b, c, x[0], 11, 0xeaa127fa); // 42
		c = this.roundH(c, d, a, b, x[3], 16, 0xd4ef3085); // 43
		b = this.roundH(b, c, d, a, x[6], 23, 0x04881d05); // 44
		a = this.roundH(a, b, c, d, x[9], 4, 0xd9d4d039); // 45
		d = this.roundH(d, a, b, c, x[12], 11, 0xe6db99e5); // 46
		c = this.roundH(c, d, a, b, x[15], 16, 0x1fa27cf8); // 47
		b = this.roundH(b, c, d, a, x[2], 23, 0xc4ac5665); // 48
		a = this.roundI(a, b, c, d, x[0], 6, 0xf4292244); // 49
		d = this.roundI(d, a, b, c, x[7], 10, 0x432aff97); // 50
		c = this.roundI(c, d, a, b, x[14], 15, 0xab9423a7); // 51
		b = this.roundI(b, c, d, a, x[5], 21, 0xfc93a039); // 52
		a = this.roundI(a, b, c, d, x[12], 6, 0x655b59c3); // 53
		d = this.roundI(d, a, b, c, x[3], 10, 0x8f0ccc92); // 54
		c = this.roundI(c, d, a, b, x[10], 15, 0xffeff47d); // 55
		b = this.roundI(b, c, d, a, x[1], 21, 0x85845dd1); // 56
		a = this.roundI(a, b, c, d, x[8], 6, 0x6fa87e4f); // 57
		d = this.roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0); // 58
		c = this.roundI(c, d, a, b, x[6], 15, 0xa3014314); // 59
		b = this.roundI(b, c, d, a, x[13], 21, 0x4e0811a1); // 60
		a = this.roundI(a, b, c, d, x[4], 6, 0xf7537e82); // 61
		d = this.roundI(d, a, b, c, x[11], 10, 0xbd3af235); // 62
		c = this.roundI(c, d, a, b, x[2], 15, 0x2ad7d2bb); // 63
		b = this.roundI(b, c, d, a, x[9], 21, 0xeb86d391); // 64
		// Adding this block's result to the previous state chains the blocks, so every block
		// affects the final digest.
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
	}

	/**
	 * <p>Append bytes to the message, transforming every complete 512-bit
	 * block and keeping the remainder in the buffer.</p>
	 *
	 * @param input Bytes to be appended.
	 * @param count Number of bytes of <code>input</code> to use.
	 *
	 */
	private void update(byte[] input, int count)
	{
		int i = 0;
		// How full the buffer is, taken from bitCount before this call's bytes are counted.
		int index = (int) (this.bitCount >> 3) & 0x3f;
		this.bitCount += (count << 3);

		// Bytes still needed to complete the buffered block.
		int partLength = 64 - index;

		// A full buffer is hashed first. Then whole 64-byte blocks are hashed straight from input,
		// and i + 63 < count ensures each block has all 64 bytes.
		if(count >= partLength)
		{
			// The array is too large, we insert as much as possible
			// into the buffer, starting at the given offset.

			System.arraycopy(input, 0, this.buffer, index, partLength);

			// Do the transformation on the buffer

			this.transform(this.buffer, 0);

			// Now we can do the rest of the array

			for(i = partLength; i + 63 < count; i += 64) this.transform(input, i);

			// The buffer has been consumed, so the leftover tail from i to count is copied in at
			// offset 0.
			index = 0;
		}
		else i = 0;

		// Copy the rest of the array

		System.arraycopy(input, i, this.buffer, index, count - i);
	}

}
