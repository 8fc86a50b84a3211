package com.dralelix.sdk.core;

/**
 * Sends the blocks put in the sender's send queue, in order, without waiting for acks.
 */
class SendLoop implements Runnable {
    final DraleLixIODataSender sender;

    SendLoop(DraleLixIODataSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        while (true) {
            try {
                sender.sendQueue.take().send();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
