/*
 * Runs on its own thread: it fetches a ConnectResult from SdkCore for one key and stores it on the
 * owner unless the owner was cancelled. It then wakes threads waiting on this task object, and
 * after a three-second pause passes a valid result to SdkCore.notifyResult.
 */
package com.unionpay.sdk;

final class FetchTask implements Runnable
{

    /**
     * 任务的执行线程.
     */
    @Override
    public final void run()
    {
        try
        {
            ConnectResult result = SdkCore.fetchResult(owner, key);

            // 未取消时保存结果并唤醒等待者
            if (!owner.cancelled)
            {
                owner.result = result;

                synchronized (this)
                {
                    // Waiters must synchronize on this task instance to be woken by this call.
                    this.notifyAll();
                }
            }

            // The notification waits 3000 ms. Any exception, including an interrupt or a null
            // owner.result after cancellation, is swallowed by the catch.
            Thread.sleep(3000);

            // 通知结果
            if (owner.result.isValid())
                SdkCore.notifyResult(owner, owner.result);

        }
        catch (Throwable ex)
        {
            // 忽略
        }
    }

    FetchTask(SdkCore owner, String key)
    {
        this.key = key;
        this.owner = owner;
    }

    final String key;
    final SdkCore owner;
}
