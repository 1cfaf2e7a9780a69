// Stand-in for the Weex host's engine: the module base class.
package com.taobao.weex;

public class WXSDKEngine {
    public static abstract class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
