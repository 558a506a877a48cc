/*
 * An IOException subtype that adds no state or behaviour of its own.
 */
package com.bradenex.beautytu.exception;

import java.io.IOException;

/**
 * 网络异常
 */
public class NetWorkException extends IOException {
	private static final long serialVersionUID = 1L;
}
