// Stand-in for the Weex host's engine: only the module base class that the project extends.
package com.taobao.weex;

public class WXSDKEngine {
    public static abstract class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
