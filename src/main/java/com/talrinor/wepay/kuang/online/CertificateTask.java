/*
 * Fetches the certificate on an AsyncTask. doInBackground runs OnlineServiceBase.execute off the
 * main thread, and onPostExecute runs the returned Runnable on the main thread, so mNotifier is
 * always called there.
 */
package com.talrinor.wepay.kuang.online;

import android.content.Context;
import android.os.AsyncTask;

import com.talrinor.maframe.ResultNotifier;
import com.talrinor.wepay.core.online.OnlineServiceBase;
import com.talrinor.wepay.kuang.entity.CertificateResult;
import com.talrinor.wepay.kuang.protocol.CertificateRequest;

/**
 * 异步获取证书.
 */
class CertificateTask extends AsyncTask<Context, Void, Runnable>
{
    private final OnlineServiceBase mService;

    private final ResultNotifier<CertificateResult> mNotifier;

    private final CertificateRequest mRequest;

    /**
     * @param service 网络服务
     * @param notifier 结果通知
     * @param request 证书请求
     * @param callback 调用者的通知 (OnlineSignService 传入的与 notifier 相同)
     */
    CertificateTask(OnlineServiceBase service, ResultNotifier<CertificateResult> notifier,
            CertificateRequest request, ResultNotifier<CertificateResult> callback)
    {
        mService = service;
        mNotifier = notifier;
        mRequest = request;
    }

    @Override
    protected Runnable doInBackground(Context... params)
    {
        // This blocks on the network; execute never throws out, it turns every error into a
        // failure Runnable.
        return mService.execute(mRequest, mNotifier);
    }

    @Override
    protected void onPostExecute(Runnable notify)
    {
        // notify is never null, since execute returns a Runnable on every path.
        notify.run();
    }
}
