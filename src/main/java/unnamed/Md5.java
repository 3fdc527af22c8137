/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters. digest resets
 * the state and bit count, then feeds the string's bytes through update. update fills a 64-byte
 * buffer and passes each full block to transform, which mixes it into four chaining words. digest
 * then pads, appends the 64-bit length and encodes the chaining words as little-endian bytes. An
 * instance keeps its buffers between calls, so calls on one instance must not overlap; hash avoids
 * sharing by creating a fresh instance.
 */
package unnamed;

public final class Md5 {
	private String digestHex;
	private byte[] digest;
	/**
	 * Four 32-bit chaining words stored in longs; only the low 32 bits of each are meaningful,
	 * because rotations truncate to int and encodeLongs masks the rest.
	 */
	private long[] state;
	/**
	 * Message length in bits, split into a low word (count[0]) and a high word (count[1]), written
	 * out in that order during padding.
	 */
	private long[] count;
	private byte[] buffer;

	private static char[] hexChars = new char[]
	{
		'0',
		'1',
		'2',
		'3',
		'4',
		'5',
		'6',
		'7',
		'8',
		'9',
		'a',
		'b',
		'c',
		'd',
		'e',
		'f'
	};
	/**
	 * One 0x80 byte followed by zeros; a prefix of it is fed in as the message padding.
	 */
	private static byte[] PADDING = new byte[64];

	static {
		PADDING[0] = (byte)128;
	}

	public static String hash(String text) {
		return new Md5().digest(text);
	}

	public final String digest(String text) {
		this.reset();
		// getBytes uses the platform default charset, so non-ASCII text can hash differently on
		// different devices.
		byte[] bytes = text.getBytes();
		update(bytes, bytes.length);
		byte[] bits = new byte[8];
		// The bit length is captured before padding, because the padding update advances count.
		encodeLongs(bits, count, 8);
		int index = (int)(count[0] >>> 3) & 63;
		// Pads so that the byte position lands on 56 mod 64, leaving room for the 8 length bytes.
		// For "abc", index 3 gives 53 padding bytes, and 3 + 53 + 8 = 64. For index 60 it gives 60
		// bytes, which spans two blocks.
		int padLength = index < 56?56 - index:120 - index;
		update(PADDING, padLength);
		update(bits, 8);
		encodeLongs(digest, state, 16);
		digestHex = "";

		for(int i = 0; i < 16; ++i) {
			digestHex = (new StringBuffer(String.valueOf(digestHex)))
			.append(hexByte(digest[i])).toString();
		}

		return digestHex;
	}

	public Md5() {
		digest = new byte[16];
		state = new long[4];
		count = new long[2];
		buffer = new byte[64];
		reset();
	}

	private void reset() {
		count[0] = count[1] = 0L;
		// MD5's standard initial chaining values; reset must run before every digest, or the
		// previous result carries over.
		state[0] = 1732584193L;
		state[1] = 4023233417L;
		state[2] = 2562383102L;
		state[3] = 271733878L;
	}

	private static long toUnsigned(byte value) {
		return value >= 0 ? (long) value : (long) value & 255;
	}

	/**
	 * One MD5 step: adds the mixing function, message word and constant, rotates left in 32-bit
	 * int arithmetic, then adds b. gg, hh and ii differ only in the mixing function.
	 */
	private static long ff(long a, long b, long c, long d, long word, long shift, long constant) {
		long result = a + (b & c | ~b & d) + word + constant;
		result = (long)((int)result << (int)shift | (int)result >>> (int)(32L - shift));
		result += b;
		return result;
	}

	private static long gg(long a, long b, long c, long d, long word, long shift, long constant) {
		long result = a + (b & d | c & ~d) + word + constant;
		result = (long)((int)result << (int)shift | (int)result >>> (int)(32L - shift));
		return result += b;
	}

	private static long hh(long a, long b, long c, long d, long word, long shift, long constant) {
		long result = a + (b ^ c ^ d) + word + constant;
		result = (long)((int)result << (int)shift | (int)result >>> (int)(32L - shift));
		return result += b;
	}

	private static long ii(long a, long b, long c, long d, long word, long shift, long constant) {
		long result = a + (c ^ (b | ~d)) + word + constant;
		result = (long)((int)result << (int)shift | (int)result >>> (int)(32L - shift));
		return result += b;
	}

	// writes the low 32 bits of each value as little-endian bytes
	private static void encodeLongs(byte[] output, long[] input, int length) {
		int i = 0;

		for(int j = 0; j < length; i++) {
			output[j++] = (byte)((int)(input[i] & 255L));
			output[j++] = (byte)((int)(input[i] >>> 8 & 255L));
			output[j++] = (byte)((int)(input[i] >>> 16 & 255L));
			output[j++] = (byte)((int)(input[i] >>> 24 & 255L));
		}
	}

	private void update(byte[] input, int length) {
		byte[] block = new byte[64];
		// Bytes already buffered from earlier calls, which is the bit count divided by 8, modulo
		// 64.
		int index = (int)(count[0] >>> 3) & 63;
		int offset;
		if((count[0] += (long)(length << 3)) < (long)(length << 3)) {
			++count[1];
		}

		count[1] += (long)(length >>> 29);
		int partLength = 64 - index;
		// Example: with 10 bytes buffered and length 100, 54 bytes complete the buffer for one
		// transform. No further full block fits, so the remaining 46 bytes go to buffer index 0.
		if(length >= partLength) {
			copyBytes(buffer, input, index, 0, partLength);
			transform(buffer);

			for(offset = partLength; offset + 63 < length; offset += 64) {
				copyBytes(block, input, 0, offset, 64);
				transform(block);
			}

			index = 0;
		} else {
			offset = 0;
		}

		// Whatever is left, always fewer than 64 bytes in total with the buffered part, waits in
		// buffer for the next update.
		copyBytes(buffer, input, index, offset, length - offset);
	}

	private static String hexByte(byte value) {
		// The byte is promoted to a signed int, but masking with 15 after the shift still yields
		// the correct high nibble for negative bytes.
		return new String(new char[] {hexChars[value >>> 4 & 15], hexChars[value & 15]});
	}

	private static void copyBytes(byte[] target, byte[] source, int targetOffset, int sourceOffset, int length) {
		for(int i = 0; i < length; ++i) {
			target[targetOffset + i] = source[sourceOffset + i];
		}
	}

	private void transform(byte[] block) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long[] x = new long[16];
		int i = 0;

		int j;
		// Decodes the 64-byte block into sixteen unsigned little-endian 32-bit words.
		for(j = 0; j < 64; j += 4) {
			x[i] = (toUnsigned(block[j]) | toUnsigned(block[j + 1]) << 8 |
					toUnsigned(block[j + 2]) << 16 | toUnsigned(block[j + 3]) << 24);
			++i;
		}

		// Four rounds of 16 steps, using the fixed MD5 schedule of word order, shift amounts and
		// constants; rotating a, b, c, d through the argument positions is part of that schedule.
		a = ff(a, b, c, d, x[0], 7L, 3614090360L);
		d = ff(d, a, b, c, x[1], 12L, 3905402710L);
		c = ff(c, d, a, b, x[2], 17L, 606105819L);
		b = ff(b, c, d, a, x[3], 22L, 3250441966L);
		a = ff(a, b, c, d, x[4], 7L, 4118548399L);
		d = ff(d, a, b, c, x[5], 12L, 1200080426L);
		c = ff(c, d, a, b, x[6], 17L, 2821735955L);
		b = ff(b, c, d, a, x[7], 22L, 4249261313L);
		a = ff(a, b, c, d, x[8], 7L, 1770035416L);
		d = ff(d, a, b, c, x[9], 12L, 2336552879L);
		c = ff(c, d, a, b, x[10], 17L, 4294925233L);
		b = ff(b, c, d, a, x[11], 22L, 2304563134L);
		a = ff(a, b, c, d, x[12], 7L, 1804603682L);
		d = ff(d, a, b, c, x[13], 12L, 4254626195L);
		c = ff(c, d, a, b, x[14], 17L, 2792965006L);
		b = ff(b, c, d, a, x[15], 22L, 1236535329L);

		a = gg(a, b, c, d, x[1], 5L, 4129170786L);
		d = gg(d, a, b, c, x[6], 9L, 3225465664L);
		c = gg(c, d, a, b, x[11], 14L, 643717713L);
		b = gg(b, c, d, a, x[0], 20L, 3921069994L);
		a = gg(a, b, c, d, x[5], 5L, 3593408605L);
		d = gg(d, a, b, c, x[10], 9L, 38016083L);
		c = gg(c, d, a, b, x[15], 14L, 3634488961L);
		b = gg(b, c, d, a, x[4], 20L, 3889429448L);
		a = gg(a, b, c, d, x[9], 5L, 568446438L);
		d = gg(d, a, b, c, x[14], 9L, 3275163606L);
		c = gg(c, d, a, b, x[3], 14L, 4107603335L);
		b = gg(b, c, d, a, x[8], 20L, 1163531501L);
		a = gg(a, b, c, d, x[13], 5L, 2850285829L);
		d = gg(d, a, b, c, x[2], 9L, 4243563512L);
		c = gg(c, d, a, b, x[7], 14L, 1735328473L);
		b = gg(b, c, d, a, x[12], 20L, 2368359562L);

		a = hh(a, b, c, d, x[5], 4L, 4294588738L);
		d = hh(d, a, b, c, x[8], 11L, 2272392833L);
		c = hh(c, d, a, b, x[11], 16L, 1839030562L);
		b = hh(b, c, d, a, x[14], 23L, 4259657740L);
		a = hh(a, b, c, d, x[1], 4L, 2763975236L);
		d = hh(d, a, b, c, x[4], 11L, 1272893353L);
		c = hh(c, d, a, b, x[7], 16L, 4139469664L);
		b = hh(b, c, d, a, x[10], 23L, 3200236656L);
		a = hh(a, b, c, d, x[13], 4L, 681279174L);
		d = hh(d, a, b, c, x[0], 11L, 3936430074L);
		c = hh(c, d, a, b, x[3], 16L, 3572445317L);
		b = hh(b, c, d, a, x[6], 23L, 76029189L);
		a = hh(a, b, c, d, x[9], 4L, 3654602809L);
		d = hh(d, a, b, c, x[12], 11L, 3873151461L);
		c = hh(c, d, a, b, x[15], 16L, 530742520L);
		b = hh(b, c, d, a, x[2], 23L, 3299628645L);

		a = ii(a, b, c, d, x[0], 6L, 4096336452L);
		d = ii(d, a, b, c, x[7], 10L, 1126891415L);
		c = ii(c, d, a, b, x[14], 15L, 2878612391L);
		b = ii(b, c, d, a, x[5], 21L, 4237533241L);
		a = ii(a, b, c, d, x[12], 6L, 1700485571L);
		d = ii(d, a, b, c, x[3], 10L, 2399980690L);
		c = ii(c, d, a, b, x[10], 15L, 4293915773L);
		b = ii(b, c, d, a, x[1], 21L, 2240044497L);
		a = ii(a, b, c, d, x[8], 6L, 1873313359L);
		d = ii(d, a, b, c, x[15], 10L, 4264355552L);
		c = ii(c, d, a, b, x[6], 15L, 2734768916L);
		b = ii(b, c, d, a, x[13], 21L, 1309151649L);
		a = ii(a, b, c, d, x[4], 6L, 4149444226L);
		d = ii(d, a, b, c, x[11], 10L, 3174756917L);
		c = ii(c, d, a, b, x[2], 15L, 718787259L);
		b = ii(b, c, d, a, x[9], 21L, 3951481745L);

		// Adds the block's result into the chaining words so the next block builds on it.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
}
