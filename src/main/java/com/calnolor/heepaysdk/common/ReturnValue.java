package com.calnolor.heepaysdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回值类
 */
public class ReturnValue {
	/** 是否出现错误 */
	private boolean error = false;

	/** 消息 */
	private String message;

	/**
	 * 内部消息
	 */
	private String innerMessage;

	/** 错误代码 */
	private String errorCode;

	/** 异常 */
	private Exception exception;

	/** 用于存放返回的数据 */
	private Object returnObject;

	/** 用于存放返回的数据列表 */
	private Map values;

	/**
	 * 构造函数
	 */
	public ReturnValue() {

	}

	/**
	 * 构造函数
	 * 
	 * @param hasError
	 *            是否出现错误
	 * @param errorMessage
	 *            错误消息
	 */
	public ReturnValue(boolean hasError, String errorMessage) {
		// Sets only the flag and the message. errorCode, exception and the returned data stay
		// null.
		error = hasError;
		message = errorMessage;
	}

	/**
	 * 获取 hasError 的值。
	 * 
	 * @return 返回 error 即 hasError 的值。
	 */
	public boolean hasError() {
		// False unless set through the constructor or setHasError.
		return error;
	}

	/**
	 * 设置error的值，用于表示是否有错误
	 */
	public void setHasError(boolean hasError) {
		this.error = hasError;
	}

	/**
	 * 获取 message 的值。
	 * 
	 * @return 返回 message 的值。
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置 message 的值。
	 * 
	 * @param message
	 *            为 message 赋值。
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 得到内部消息
	 */
	public String getInnerMessage() {
		return innerMessage;
	}

	/**
	 * 设置内部消息
	 */
	public void setInnerMessage(String innerMessage) {
		this.innerMessage = innerMessage;
	}

	/**
	 * 获取 errorCode 的值。
	 * 
	 * @return 返回 errorCode 的值。
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * 设置 errorCode 的值。
	 * 
	 * @param errorCode
	 *            为 errorCode 赋值。
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 获取 exception 的值。
	 * 
	 * @return 返回 exception 的值。
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * 设置 exception 的值。
	 * 
	 * @param exception
	 *            为 exception 赋值。
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * 获取 returnObject 的值。
	 * 
	 * @return 返回 returnObject 的值。
	 */
	public Object getReturnObject() {
		return returnObject;
	}

	/**
	 * 设置 returnObject 的值。
	 * 
	 * @param returnObject
	 *            为 returnObject 赋值。
	 */
	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}

	/**
	 * 获取值列表中的内部数据
	 */
	public Object getValue(String name) {
		// The map is created only by putValue. Before the first put every name yields null, and so
		// does a name stored with a null value.
		if (null != values) {
			return values.get(name);
		}
		return null;
	}

	/**
	 * 设置用户值到列表中
	 */
	public void putValue(String name, Object val) {
		// A repeated name replaces the earlier value. HashMap also accepts null names and null
		// values.
		if (null == values) {
			values = new HashMap();
		}

		values.put(name, val);
	}
}
