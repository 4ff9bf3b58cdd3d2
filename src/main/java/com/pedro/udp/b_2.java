/*
 * Holds a target b and one extra value c, and on invoke picks the call by kind a. c is cast to
 * String for kind 0 and to Throwable otherwise, so a mismatched kind throws ClassCastException.
 */
package com.pedro.udp;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;

public final class b_2 implements Function0 {
    public final int a;
    public final Object b;
    public final Serializable c;

    public b_2(Object target, Serializable argument, int kind) {
        this.a = kind;
        this.b = target;
        this.c = argument;
    }

    @Override
    public final Object invoke() {
        switch (a) {
            case 0: return UdpClient$connect$1.i((UdpClient) b, (String) c);
            case 1: return UdpClient$connect$1.l((UdpClient) b, (Throwable) c);
            default: return UdpSender.b((UdpSender) b, (Throwable) c);
        }
    }
}
