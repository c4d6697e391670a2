/*
 * Debugger modes deciding which processors pause; FINISH marks the end.
 */
package com.zalroren.debug;

/**
 * 满足调试条件时的状态
 *
 */
public enum DebugState {
    NORMAL, NEXT, RUNTO, FINISH;
}
