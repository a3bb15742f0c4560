/*
 * Stand-in, host only: a Robolectric shadow for android.opengl.ETC1, whose methods are native and
 * have no Robolectric shadow. It reads the 16-byte PKM header ("PKM 10", format, extended and
 * real width/height, big-endian) so ETC1Util.createTexture can load an asset in the JVM. Only the
 * methods ETC1Util.createTexture calls are here. Registered by src/test/resources/robolectric.properties.
 */
package com.quatevo.stubs;

import android.opengl.ETC1;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Implements(ETC1.class)
public class ShadowETC1 {

	/**
	 * True for an ETC1 header without mipmaps whose extended sizes are the real sizes rounded up to 4.
	 */
	@Implementation
	protected static boolean isValid(Buffer header) {
		ByteBuffer b = (ByteBuffer) header;
		int p = b.position();
		// A header with fewer than 16 bytes left gives false here, where ETC1 itself throws
		// IllegalArgumentException.
		if (b.limit() - p < ETC1.ETC_PKM_HEADER_SIZE) {
			return false;
		}
		byte[] magic = { 'P', 'K', 'M', ' ', '1', '0' };
		for (int i = 0; i < magic.length; i++) {
			if (b.get(p + i) != magic[i]) {
				return false;
			}
		}
		int format = read16(b, 6);
		int encodedWidth = read16(b, 8);
		int encodedHeight = read16(b, 10);
		int width = read16(b, 12);
		int height = read16(b, 14);
		return format == 0 && encodedWidth >= width && encodedWidth - width < 4
				&& encodedHeight >= height && encodedHeight - height < 4;
	}

	@Implementation
	protected static int getWidth(Buffer header) {
		return read16((ByteBuffer) header, 12);
	}

	@Implementation
	protected static int getHeight(Buffer header) {
		return read16((ByteBuffer) header, 14);
	}

	/**
	 * Bytes of ETC1 data for an image: 8 per 4x4 block.
	 */
	@Implementation
	protected static int getEncodedDataSize(int width, int height) {
		return (((width + 3) & ~3) * ((height + 3) & ~3)) >> 1;
	}

	private static int read16(ByteBuffer b, int offset) {
		int p = b.position() + offset;
		return ((b.get(p) & 0xff) << 8) | (b.get(p + 1) & 0xff);
	}
}
