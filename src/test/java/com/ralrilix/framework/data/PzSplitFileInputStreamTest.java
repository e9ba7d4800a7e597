/*
 * Checks that PzSplitFileInputStream reads the assets route1.gpx to route3.gpx as one stream,
 * across an empty middle chunk. reset must go back to the start, and skip must cross chunk
 * boundaries. A second part swaps in a first chunk that gives at most two bytes per read or skip,
 * so the stream must keep asking until the requested count is reached.
 */
package com.ralrilix.framework.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralrilix.framework.base.PzDatabaseTest;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PzSplitFileInputStreamTest {

	@Test
	public void readsTheNumberedChunksAsOneStream() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PzDatabaseTest.addAsset(app, "route1.gpx", "abc".getBytes());
		PzDatabaseTest.addAsset(app, "route2.gpx", new byte[0]);
		PzDatabaseTest.addAsset(app, "route3.gpx", "defgh".getBytes());

		InputStream in = new PzSplitFileInputStream("route", ".gpx", 3, app.getAssets());
		assertEquals('a', in.read());
		in.reset();
		assertEquals('a', in.read());
		byte[] buffer = new byte[10];
		// After a, the rest is bc from chunk 1, nothing from chunk 2 and defgh from chunk 3: seven
		// bytes in one read.
		assertEquals(7, in.read(buffer));
		assertEquals("bcdefgh", new String(buffer, 0, 7));
		assertEquals(-1, in.read());

		in.reset();
		// Skipping five bytes from the start passes abc and de, so the next byte is f.
		assertEquals(5, in.skip(5));
		assertEquals('f', in.read());
		in.close();

		// A first chunk read and skipped at most two bytes at a time, as a streaming read may give
		in = new PzSplitFileInputStream("route", ".gpx", 3, app.getAssets());
		// The field is replaced before any read, so the short reads apply only to chunk 1.
		ReflectionHelpers.setField(in, "currentInputStream", new TwoBytesAtATime(app.getAssets().open("route1.gpx")));
		assertEquals(8, in.read(buffer));
		assertEquals("abcdefgh", new String(buffer, 0, 8));
		in = new PzSplitFileInputStream("route", ".gpx", 3, app.getAssets());
		ReflectionHelpers.setField(in, "currentInputStream", new TwoBytesAtATime(app.getAssets().open("route1.gpx")));
		assertEquals(5, in.skip(5));
		assertEquals('f', in.read());
		in.close();
	}

	static class TwoBytesAtATime extends FilterInputStream {
		TwoBytesAtATime(InputStream in) {
			super(in);
		}

		@Override
		public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			return super.read(buffer, byteOffset, Math.min(byteCount, 2));
		}

		@Override
		public long skip(long byteCount) throws IOException {
			return super.skip(Math.min(byteCount, 2));
		}
	}
}
