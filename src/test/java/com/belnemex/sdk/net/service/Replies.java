package com.belnemex.sdk.net.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Hands a job a Handler on its own looper and waits for the message that the job sends it. */
public final class Replies {

  public static Message await(Consumer<Handler> job) throws InterruptedException {
    BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
    HandlerThread thread = new HandlerThread("replies");
    thread.start();
    job.accept(new Handler(thread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        replies.add(Message.obtain(msg));
      }
    });
    Message reply = replies.poll(20, TimeUnit.SECONDS);
    thread.quitSafely();
    return reply;
  }

  private Replies() {
  }
}
