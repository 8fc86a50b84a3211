package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;

/**
 * A circular byte queue that grows and shrinks as needed.
 */
public class GNOCCA {
	/**
	 * put rejects single payloads of this length or more, and stops growing once the buffer
	 * reaches this size.
	 */
	private static final int MAX_SIZE = 0x20000;	// 128K
	private static final int INITIAL_SIZE = 0x400;	// 1K
	
	/**
	 * One slot always stays empty so that readIndex == writeIndex means empty; a buffer of length
	 * L holds at most L - 1 bytes.
	 */
	private byte[] buffer = new byte[INITIAL_SIZE];
	private int readIndex;
	private int writeIndex;

	private int shrinkThreshold = 4096;
    private int shrinkCounter = 0;

	/**
	 * Room left for writing, keeping the spare slot. With length 1024, readIndex 1000 and
	 * writeIndex 10, 34 bytes are stored and 989 are free.
	 */
	private int freeSpace() {
		return ((buffer.length - (writeIndex - readIndex) - 1) % buffer.length);
	}

	/**
	 * Shrinking needs 100 calls in a row with fewer bytes than the threshold; a call at or above
	 * it resets the count. Buffers at initial size never shrink.
	 */
	private boolean shouldShrink() {
        if (buffer.length > INITIAL_SIZE) {
            if (bytesCount() < shrinkThreshold) {
                shrinkCounter++;

                if (shrinkCounter >= 100) {
                    return true;
                }
            } else {
                shrinkCounter = 0;
            }
        }

        return false;
    }

	/**
	 * Copies the contents to the start of a new array. Does nothing if they do not fit, or when
	 * the queue is empty, since get throws then and the exception is caught.
	 */
	private void resize(int newSize) {
        if (this.bytesCount() > newSize)
            return;

        byte[] tmp = new byte[newSize];

        try {
            System.arraycopy(get(this.bytesCount()), 0, tmp, 0, this.bytesCount());
            writeIndex = this.bytesCount();
            readIndex = 0;

            buffer = tmp;
            // E.g. 2048 gives 512, while 4096 or more is capped at 1024.
            shrinkThreshold = Math.min(tmp.length >> 2, INITIAL_SIZE);	// 1/4 of buffer length up to INITIAL_SIZE
        } catch (IndexOutOfBoundsException ex) {
            // the buffer is left unchanged
        }
    }
	
	/**
	 * Retrieves the number of bytes contained in the queue.
	 * @return the number of bytes contained in the queue
	 */
	public synchronized int bytesCount() {
		// Counts wrapped data too: with length 1024, readIndex 1000 and writeIndex 10 this gives
		// 34.
		return (buffer.length + writeIndex - readIndex) % buffer.length;
	}

    /**
     * Retrieves copies of n elements from the queue without removing them.
     * @param n number of elements to retrieve
     * @return a copy of n elements from the queue
     */
    public synchronized byte[] get(int n) {
        // Throws on an empty queue or n == 0; otherwise returns up to n bytes, fewer if fewer are
        // stored.
        if (writeIndex == readIndex || n == 0)
            throw new IndexOutOfBoundsException();

        byte[] ret;
        if (readIndex < writeIndex) {
            // Set new ret size to minimum between the available elements or the ones requested
            ret = new byte[Math.min(writeIndex - readIndex, n)];
            // Copy [readIndex ; ret.length] elements into ret
            System.arraycopy(buffer, readIndex, ret, 0, ret.length);
        } else {
            if (buffer.length - readIndex >= n) {
                ret = new byte[n];
                System.arraycopy(buffer, readIndex, ret, 0, n);
            } else {
                // Tail up to the array end plus as much of the head as is stored; with length
                // 1024, readIndex 1000, writeIndex 10 and n 50 this returns 24 + 10 = 34 bytes.
                ret = new byte[Math.min(
                        n - (buffer.length - readIndex),
                        writeIndex) +
                        buffer.length - readIndex];
                System.arraycopy(buffer, readIndex, ret, 0, buffer.length - readIndex);
                System.arraycopy(buffer, 0, ret, buffer.length - readIndex, ret.length - (buffer.length - readIndex));
            }
        }

        return ret;
    }

    /** 
     * Retrieves, but doesn't remove, the head of the queue. 
     * @return the head of the queue 
     */
    public byte getByte() {
    	return getByte(0);
    }

    /** 
     * Checks if the queue is empty.
     * @return true if the queue is empty, false otherwise
     */
    public synchronized boolean isEmpty() {
    	return readIndex == writeIndex;
    }

    /** 
     * Adds a byte[] to the tail of the queue.<br>
     * The queue will automatically grow if needed
     *
     * @param data the object to add
     * @throws IllegalArgumentException if data has a length >= {@value #MAX_SIZE}
     */
    public synchronized void put(byte[] data) {
		if (data.length >= MAX_SIZE) {
			throw new IllegalArgumentException("Data too large");
		}

        if (freeSpace() >= data.length) {
            writeBytes(data);
        } else {
            // GNOCCA shall grow on itself when more capacity is needed.
            if (buffer.length == MAX_SIZE) {
                // GNOCCA can't grow anymore!
                // The only way we have to keep GNOCCA from exploding is to kidnap
                // the oldest value and use it to store a fresher one.
                DQLog.wtf("GNOCCA", "Warning!!! GNOCCA (oh yeah) can't take anymore!");

                writeBytes(data);
                // Moves the read position just past the new data, dropping the oldest bytes so the
                // queue keeps the most recent length - 1 bytes.
                readIndex = (writeIndex + 1) % buffer.length;
            } else {
                // Needed size is stored bytes plus the spare slot plus the new data: 1000 stored
                // in 1024 plus 100 new gives 1101, rounded to 2048.
                grow(Math.min(roundUpToPowerOfTwo(buffer.length - freeSpace() + data.length), MAX_SIZE));
                boolean overflow = freeSpace() < data.length;
                writeBytes(data);
                if (overflow) {
                    readIndex = (writeIndex + 1) % buffer.length;
                }
            }
        }
    }

    /**
     * Retrieves the size of the queue.
     * @return the size of the queue
     */
    public int size() {
        // Capacity of the internal array, not the number of stored bytes; see bytesCount.
        return buffer.length;
    }

    /**
     * Retrieves and removes the head of the queue.
     * @return the head of the queue
     * @throws IndexOutOfBoundsException if the queue is empty
     */
    public synchronized byte take() {
    	if (isEmpty()) {
    		throw new IndexOutOfBoundsException();
    	}

        byte ret = buffer[readIndex];
        readIndex = (readIndex + 1) % buffer.length;

        if (shouldShrink()) {
            // New size is twice the rounded count, e.g. 300 remaining bytes give 512 << 1 = 1024.
            resize(roundUpToPowerOfTwo(this.bytesCount()) << 1);
        }

        return ret;
    }

    /**
     * Returns the smallest power of 2 greater than len
     */
    private int roundUpToPowerOfTwo(int len) {
        // Shifts 2 by the floor of log2(len): 1000 gives 1024 and 1500 gives 2048.
        return 2 << (int)(Math.log10(len)/Math.log10(2));
    }
    /**
     * Retrieves, but doesn't remove, the nth element of the queue.
     * @return the nth element of the queue
     */
    public synchronized byte getByte(int n) {
    	if (isEmpty()) {
    		throw new IndexOutOfBoundsException();
    	} else if (n >= buffer.length - this.freeSpace() - 1) {
            throw new IndexOutOfBoundsException();
        }

    	return buffer[(readIndex + n) % buffer.length];
    }

    /**
     * ALWAYS CALL AFTER buffer INITIALIZATION and always with enough room!!
     * @param data the bytes to append
     */
    private void writeBytes(byte[] data) {
        // The caller must have ensured room. A write crossing the end is split: with length 1024,
        // writeIndex 1020 and 10 bytes, 4 go at the end, 6 at the start, and writeIndex becomes 6.
        if (buffer.length - writeIndex < data.length) {
            System.arraycopy(data, 0, buffer, writeIndex, buffer.length - writeIndex);
            System.arraycopy(data, buffer.length - writeIndex, buffer, 0, data.length - (buffer.length - writeIndex));
            writeIndex = data.length - (buffer.length - writeIndex);
        } else {
            System.arraycopy(data, 0, buffer, writeIndex, data.length);
            writeIndex = (writeIndex + data.length) % buffer.length;
        }
    }

    /**
     * Resize the internal buffer to a bigger size.
     * @param newSize the new size of the internal buffer, it has to be a power of 2
     */
    private void grow(int newSize) {
        byte[] tmp = new byte[newSize];

        // Data keeps its indices; a wrapped head is copied right after the old length so the
        // contents become one run. With old length 1024, readIndex 1000, writeIndex 10 and new
        // length 2048, writeIndex becomes 1034.
        if (readIndex < writeIndex) {
            System.arraycopy(buffer, readIndex, tmp, readIndex, writeIndex - readIndex);
        } else if (writeIndex < readIndex) {
            try {
                System.arraycopy(buffer, readIndex, tmp,
                        readIndex,
                        buffer.length - readIndex);
                System.arraycopy(buffer, 0, tmp,
                        buffer.length,
                        writeIndex);

                writeIndex = (writeIndex + buffer.length) % tmp.length;
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }

        buffer = tmp;
        // Unlike resize, the threshold here is a quarter of the new length with no cap.
        shrinkThreshold = tmp.length >> 2;
    }

    /**
     * Retrieves and removes the head of the queue
     * @param n number of elements to remove
     * @return the head of the queue
     */
    public synchronized byte[] take(int n) {
        // Same bounds and sizing as get(n), but also advances readIndex past the bytes returned.
        if (writeIndex == readIndex || n == 0)
            throw new IndexOutOfBoundsException();

        byte[] ret;
        if (readIndex < writeIndex) {
            // Set new ret size to minimum between the available elements or the ones requested
            ret = new byte[Math.min(writeIndex - readIndex, n)];
            // Copy [readIndex ; ret.length] elements into ret
            System.arraycopy(buffer, readIndex, ret, 0, ret.length);
            // update the readIndex pointer
            readIndex = readIndex + ret.length;

        } else {
            if (buffer.length - readIndex >= n) {
                ret = new byte[n];
                System.arraycopy(buffer, readIndex, ret, 0, n);
                // update the readIndex pointer
                readIndex = (readIndex + n) % buffer.length;
            } else {
                ret = new byte[Math.min(
                        n - (buffer.length - readIndex),
                        writeIndex) +
                        buffer.length - readIndex];
                System.arraycopy(buffer, readIndex, ret, 0, buffer.length - readIndex);
                System.arraycopy(buffer, 0, ret, buffer.length - readIndex, ret.length - (buffer.length - readIndex));

                // update the readIndex pointer
                readIndex = (readIndex + ret.length) % buffer.length;
            }
        }

        if (shouldShrink()) {
            resize(roundUpToPowerOfTwo(this.bytesCount()) << 1);
        }

        return ret;
    }
}
