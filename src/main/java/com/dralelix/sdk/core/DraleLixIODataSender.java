/*
 * Process-wide sender that routes ready blocks straight to their hardware listener, or into a
 * bounded queue when an acknowledgement is expected; onAck flags the current block and wakes a
 * waiter on ackLock.
 */
package com.dralelix.sdk.core;

import java.util.concurrent.LinkedBlockingQueue;

public enum DraleLixIODataSender {
	INSTANCE;
	
	volatile DraleLixIOSenderBlock currentBlock;
	volatile Object ackLock = new Object();
	
	/**
	 * Capacity 16: when full, offer returns false, so enqueue fails instead of blocking.
	 */
	LinkedBlockingQueue<DraleLixIOSenderBlock> ackQueue = new LinkedBlockingQueue<DraleLixIOSenderBlock>(16);
	LinkedBlockingQueue<DraleLixIOSenderBlock> sendQueue = new LinkedBlockingQueue<DraleLixIOSenderBlock>();

	private Thread sendThread = new Thread(new SendLoop(this));
	private Thread ackThread = new Thread(new SenderLoop(this));

	DraleLixIODataSender() {
		sendThread.start();
		ackThread.start();
		
	}

	void send(HardwareListener listener, DQUnit unit, byte[] rawData) {
		listener.onRawData(unit, rawData);
	}

	boolean enqueue(DraleLixIOSenderBlock senderBlock) {
		if (senderBlock != null && senderBlock.isReady()) {
			if (senderBlock.requiresAck()) {
				return ackQueue.offer(senderBlock);
			} else {
				return senderBlock.send();
			}
		}

		return false;
	}
	
	void onAck(byte[] ackData) {
		synchronized (ackLock) {
			currentBlock.wasAcked = true;
			ackLock.notify();
		}
	}
}
