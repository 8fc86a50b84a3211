package com.dralelix.sdk.core;

/**
 * Sends the blocks that need an ack, one at a time: each waits for its ack (or the timeout)
 * before the next goes out, and the outcome goes to the block's listener.
 */
class SenderLoop implements Runnable {
    static final long ACK_TIMEOUT_MS = 2000;

    final DraleLixIODataSender sender;

    SenderLoop(DraleLixIODataSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        while (true) {
            DraleLixIOSenderBlock block;
            try {
                block = sender.ackQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            synchronized (sender.ackLock) {
                sender.currentBlock = block;
                // The ack may arrive while send() runs; it is only waited for if not yet in.
                if (block.send() && !block.wasAcked) {
                    try {
                        sender.ackLock.wait(ACK_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (block.wasAcked) {
                block.getListener().onRequestAcked(block.getDQObject(), block.getDQRequest());
            } else {
                block.getListener().onRequestFailed(block.getDQObject(), block.getDQRequest(), new DQError(DQError.E_TIMEOUT, "no ack"));
            }
        }
    }
}
