package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

/**
 * A failed request: {RetCode, ErrMsg} and no body.
 */
public class ErrorRsp extends Response {
}
