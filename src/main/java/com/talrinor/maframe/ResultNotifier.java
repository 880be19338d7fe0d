package com.talrinor.maframe;

/**
 * 网络结果通知, 在主线程回调.
 *
 * @param <T> 结果类型
 */
public interface ResultNotifier<T>
{
    /**
     * 成功.
     *
     * @param result 服务器返回的结果
     */
    void notifySuccess(T result);

    /**
     * 失败.
     *
     * @param resultCode 服务器错误码, 网络错误为 -1
     * @param message 错误信息
     */
    void notifyFailure(int resultCode, String message);
}
