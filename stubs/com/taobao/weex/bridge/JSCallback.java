// Stand-in for the Weex host's callback into a page's JavaScript.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invokeAndKeepAlive(Object data);
}
