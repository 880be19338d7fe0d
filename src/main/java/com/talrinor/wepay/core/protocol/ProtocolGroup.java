/*
 * Holds one set of protocol mappings, from each request class to its server path and result class.
 * A subclass fills it through add, and ProtocolRegistry.addProtocol copies it.
 */
package com.talrinor.wepay.core.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 一组协议: 每个请求类对应的服务器路径和结果类.
 */
public abstract class ProtocolGroup
{
    /**
     * Package-private so ProtocolRegistry can copy it; keyed by the exact request class, never its
     * superclasses.
     */
    final Map<Class<?>, String> paths = new HashMap<Class<?>, String>();

    final Map<Class<?>, Class<?>> resultTypes = new HashMap<Class<?>, Class<?>>();

    /**
     * 登记协议.
     *
     * @param requestType 请求类
     * @param path 服务器路径
     * @param resultType 结果类
     */
    protected final void add(Class<?> requestType, String path, Class<?> resultType)
    {
        // Adding the same request class again replaces both its path and its result class.
        paths.put(requestType, path);
        resultTypes.put(requestType, resultType);
    }
}
