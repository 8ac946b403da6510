package com.belnemex.sdk.net.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belnemex.stub.SdkServer;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Waits for what the services' background jobs send: a Handler's message, a request. */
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

  /** Waits until the stand-in has a request of the action whose key has the value. */
  public static Map<String, String> awaitLast(String action, String key, String value) throws Exception {
    for (int i = 0; i < 200; i++) {
      Map<String, String> last = SdkServer.last(action);
      if (last != null && value.equals(last.get(key))) {
        return last;
      }
      Thread.sleep(50);
    }
    throw new AssertionError(action + " did not arrive");
  }

  private Replies() {
  }
}
