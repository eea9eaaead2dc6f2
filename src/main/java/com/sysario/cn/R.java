package com.sysario.cn;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020005;
        public static final int imgload=0x7f020006;
        public static final int imgmain=0x7f020007;
    }
    public static final class id {
        public static final int main2=0x7f080015;
    }
    public static final class layout {
        public static final int zzzload=0x7f030005;
        public static final int zzzmain=0x7f030006;
    }
    public static final class string {
        public static final int app_name = 0x7f07000d;
    }
}
