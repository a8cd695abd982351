package org.cocos2dx.lib;

public final class R {
    public static final class string {
        public static final int done = 2131886252;
        public static final int send = 2131886312;
        public static final int next = 2131886279;
        public static final int go = 2131886268;
        public static final int search = 2131886309;
        private string() {}
    }

    private R() {}
}
