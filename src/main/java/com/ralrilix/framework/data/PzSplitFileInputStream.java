package com.ralrilix.framework.data;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to read split files
 *
 */
public class PzSplitFileInputStream extends InputStream {

	/**
	 * Chunks are assets named baseName + index + extension, with index running from 1 to
	 * numberOfChunks. E.g. "data", ".bin" and 3 read data1.bin, data2.bin, data3.bin in order.
	 * Only one chunk is open at a time.
	 */
	private String baseName;
	private int currentChunk = 1;
	private int numberOfChunks;
	private String extension;
	private AssetManager assetManager;
	private InputStream currentInputStream = null;

	public PzSplitFileInputStream(String baseName, String extension,
			int numberOfChunks, AssetManager assetManager) throws IOException {
		super();
		this.baseName = baseName;
		this.assetManager = assetManager;
		this.numberOfChunks = numberOfChunks;
		this.extension = extension;
		currentInputStream = assetManager.open(baseName + currentChunk
				+ extension, AssetManager.ACCESS_STREAMING);
	}

	@Override
	public int read() throws IOException {
		int readData = currentInputStream.read();
		// At the end of a chunk the next one is opened and the read retried, so an empty chunk is
		// passed over. -1 comes only from the last chunk.
		if (readData == -1 && currentChunk < numberOfChunks) {
			currentInputStream.close();
			currentInputStream = assetManager.open(
					baseName + (++currentChunk) + extension,
					AssetManager.ACCESS_STREAMING);
			readData = read();
		}
		return readData;
	}

	@Override
	public int available() throws IOException {
		// Counts the current chunk only.
		return currentInputStream.available();
	}

	@Override
	public void close() throws IOException {
		currentInputStream.close();
	}

	@Override
	public void mark(int readlimit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		int readData = currentInputStream.read(buffer, byteOffset, byteCount);
		// A short read asks again for the rest, from the next chunk once this one is at its end
		// (-1). E.g. byteCount 100 with 30 read asks for 70 at offset + 30. If that yields -1, 30
		// is returned.
		if (readData < byteCount && currentChunk < numberOfChunks) {
			if (readData == -1) {
				currentInputStream.close();
				currentInputStream = assetManager.open(
						baseName + (++currentChunk) + extension,
						AssetManager.ACCESS_STREAMING);
			}
			// End of chunk (-1) counts as nothing read yet
			int alreadyRead = Math.max(readData, 0);
			int nextData = read(buffer, byteOffset + alreadyRead, byteCount - alreadyRead);
			if (nextData > 0) {
				readData = alreadyRead + nextData;
			}
		}
		return readData;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public synchronized void reset() throws IOException {
		// Past chunk 1, reset reopens chunk 1 at its start.
		if (currentChunk == 1) {
			currentInputStream.reset();
		} else {
			currentInputStream.close();
			currentInputStream = assetManager.open(
					baseName + 1 + extension,
					AssetManager.ACCESS_STREAMING);
			currentChunk = 1;
		}
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long skipResult = currentInputStream.skip(byteCount);
		if (skipResult < byteCount && currentChunk < numberOfChunks) {
			// A short skip may leave bytes in the chunk: the next one opens only at its end
			if (currentInputStream.read() == -1) {
				currentInputStream.close();
				currentInputStream = assetManager.open(
						baseName + (++currentChunk) + extension,
						AssetManager.ACCESS_STREAMING);
			} else {
				skipResult++;
			}
			skipResult = skipResult + skip(byteCount - skipResult);
		}
		return skipResult;
	}

}
