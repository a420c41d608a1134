package com.norvarel.bridge;

public final class R {
    public final static class Color2{
        public static final int q_bridge_bg_system_bar = 0x7f0600b9;
        public static final int q_bridge_white_ff = 0x7f0600ba;
    }
}
