/*
 * Wraps one of six static calls as a no-argument function. The call is chosen by the kind code a,
 * and the stored target b is cast to UdpClient or UdpSender to match it.
 */
package com.pedro.udp;

import kotlin.jvm.functions.Function0;

public final class a_2 implements Function0 {
    public final int a;
    public final Object b;

    public a_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final Object invoke() {
        switch (a) {
            case 0: return UdpClient$connect$1.g((UdpClient) b);
            case 1: return UdpClient$connect$1.j((UdpClient) b);
            case 2: return UdpClient$connect$1.m((UdpClient) b);
            case 3: return UdpClient$connect$1.f((UdpClient) b);
            case 4: return UdpClient.a((UdpClient) b);
            // Any kind other than 0 to 4 lands here.
            default: return UdpSender.a((UdpSender) b);
        }
    }
}
