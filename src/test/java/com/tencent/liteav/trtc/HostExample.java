/*
 * Reads a JSON array of calls, each [name, args...], and sends each one through call to one module
 * bound to a Robolectric activity, printing every answer as "name -> json". For checkPermission it
 * also prints which permissions were requested. TXTRTCCloudTest drives the module through the same
 * call method.
 */
package com.tencent.liteav.trtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

// The host's part: loads the module on an Activity, as Weex does, and makes the calls of the file named by -Dcalls.
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXTRTCCloud module = new TXTRTCCloud();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        // Marks external storage as mounted so that work needing it, such as downloads into its
        // Download folder, can go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowLog.stream = System.out;
        for (Object call : JSON.parseArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls")))))) {
            String name = ((JSONArray) call).getString(0);
            // A checkPermission that asks nothing leaves the same last-request object, so identity
            // with before prints nothing.
            var before = shadowOf(activity).getLastRequestedPermission();
            call(module, (JSONArray) call, data -> System.out.println(name + " -> " + JSON.toJSONString(data)));
            var asked = shadowOf(activity).getLastRequestedPermission();
            if (name.equals("checkPermission")) {
                System.out.println(name + " asks for " + (asked == before ? "nothing" : Arrays.toString(asked.requestedPermissions)));
            }
        }
        // Drains the main looper every 100 ms for about 3 s so that answers posted there by
        // background work are printed.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Calls the @JSMethod of the call's name as the Weex bridge does, its arguments cast from JSON.
    static void call(TXTRTCCloud module, JSONArray call, JSCallback callback) throws Exception {
        // Every public @JSMethod with that name is invoked, so overloads all run; an unknown name
        // does nothing.
        for (Method method : TXTRTCCloud.class.getMethods()) {
            if (method.getName().equals(call.getString(0)) && method.isAnnotationPresent(JSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                // Parameter k takes JSON element k + 1, and a callback parameter takes the given
                // callback instead. A callback must therefore come last or have a filler element;
                // for example, [muteRemoteAudio, bob, true] gives "bob" and true.
                for (int k = 0; k < types.length; k++) {
                    args[k] = types[k] == JSCallback.class ? callback
                            : TypeUtils.cast(call.get(k + 1), types[k], ParserConfig.getGlobalInstance());
                }
                method.invoke(module, args);
            }
        }
    }
}
