/*
 * Global lookup from request class to server path and result class, used by every network request.
 * Groups are merged in with addProtocol, and a later group's entry for the same class overwrites
 * the earlier one.
 */
package com.talrinor.wepay.core.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 协议注册表: 按请求类查服务器路径和结果类.
 */
public final class ProtocolRegistry
{
    private static final Map<Class<?>, String> sPaths = new ConcurrentHashMap<Class<?>, String>();

    private static final Map<Class<?>, Class<?>> sResultTypes = new ConcurrentHashMap<Class<?>, Class<?>>();

    /**
     * 注册一组协议.
     */
    public static void addProtocol(ProtocolGroup group)
    {
        // The two maps are filled by separate calls, so a reader at the same moment can see a path
        // before its result type.
        sPaths.putAll(group.paths);
        sResultTypes.putAll(group.resultTypes);
    }

    public static String getPath(Class<?> requestType)
    {
        // An unregistered class gives null.
        return sPaths.get(requestType);
    }

    public static Class<?> getResultType(Class<?> requestType)
    {
        return sResultTypes.get(requestType);
    }
}
