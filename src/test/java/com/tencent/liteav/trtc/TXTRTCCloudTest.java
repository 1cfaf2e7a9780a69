/*
 * Checks the module by reading the SDK stub's log and the answers it sends back. Each test
 * collects callback answers in results, in arrival order. assertLogged makes its calls through
 * HostExample.call and then compares them with the stub's log lines.
 */
package com.tencent.liteav.trtc;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.alibaba.fastjson.JSON.parseObject;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TXTRTCCloudTest {
    private final List<JSONObject> results = new ArrayList<>();
    private final JSCallback cb = data -> results.add((JSONObject) data);
    private final TXTRTCCloud module = new TXTRTCCloud();
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing first makes the next TCCloud fetch a new stub, so the listener and capture
        // state of an earlier test do not carry over.
        TCCloud.destroySharedInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.mWXSDKInstance = new WXSDKInstance(activity);
    }

    private static String sdkLog() {
        // Gives one message per logged call, as in "switchRole 21|exitRoom", so the log compares
        // directly with call strings.
        return ShadowLog.getLogsForTag("TRTCCloud").stream().map(item -> item.msg).collect(Collectors.joining("|"));
    }

    // Makes the calls "name arg ...|..." through the bridge; the SDK's log is to end with them.
    private void assertLogged(String calls) throws Exception {
        // Each space-separated word becomes a string argument that HostExample.call casts to its
        // parameter type. The log ends with the calls only if the module forwards each one
        // unchanged under the SDK's method name.
        for (String call : calls.split("\\|")) {
            HostExample.call(module, new JSONArray(List.of((Object[]) call.split(" "))), cb);
        }
        assertTrue(sdkLog().endsWith(calls));
    }

    /**
     * Answers are indexed in arrival order, so a call that sends none, such as stopAudioRecording,
     * takes no index.
     */
    private int ret(int i) {
        return results.get(i).getIntValue("ret");
    }

    @Test
    public void permissionsAsksForTheMissingOnes() {
        // Type 3 asks for both permissions with request code 3. Once the camera is granted, type 1
        // asks nothing and type 7 selects nothing, so the last request stays the same object.
        module.checkPermission(3);
        var asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertArrayEquals(new String[] {CAMERA, RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        module.checkPermission(1);
        module.checkPermission(7);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void room() throws Exception {
        // The first entry is valid and gets result ≥ 0. The second has an empty userId, which the
        // stub rejects with a negative result. Neither gives a role, so 20 should appear in the
        // logged params.
        module.enterRoom(parseObject("{sdkAppId:1400000001,userId:'alice',userSig:'sig',roomId:1234}"), cb);
        module.enterRoom(parseObject("{sdkAppId:1400000001,userId:'',userSig:'sig',roomId:1234}"), cb);
        assertLogged("switchRole 21|exitRoom|destroySharedInstance");
        assertTrue(sdkLog().contains("\"role\":20"));
        assertTrue(results.get(0).getIntValue("result") >= 0);
        assertEquals("onEnterRoom", results.get(1).getString("type"));
        assertTrue(results.get(1).getIntValue("result") < 0);
        // The third answer comes from exitRoom through the same callback.
        assertEquals("{\"reason\":0,\"type\":\"onExitRoom\"}", results.get(2).toJSONString());
    }

    @Test
    public void localAudio() throws Exception {
        assertLogged("startLocalAudio|muteLocalAudio true|setAudioRoute 1|enableAudioVolumeEvaluation 300");
    }

    @Test
    public void remoteAudio() throws Exception {
        assertLogged("muteRemoteAudio bob true|muteAllRemoteAudio false");
    }

    @Test
    public void localVideo() throws Exception {
        // Three levels are given, and the log is expected to show style 0 in front of them.
        module.setBeautyStyle(5, 6, 7);
        assertLogged("stopLocalPreview|muteLocalVideo true|switchCamera|setLocalViewRotation 1|setLocalViewFillMode 2|"
                + "setGSensorMode 0");
        assertTrue(sdkLog().contains("|setBeautyStyle 0 5 6 7|"));
    }

    @Test
    public void remoteVideo() throws Exception {
        assertLogged("stopRemoteView bob|stopRemoteSubStreamView carol|muteRemoteVideoStream bob true|"
                + "muteAllRemoteVideoStreams false|setRemoteViewRotation bob 3");
    }

    @Test
    public void screenSharingWithDefaultsUntilStopped() {
        // Only fps comes from the page; the logged encoder params show what the module fills in.
        // Pause, resume and the first stop each answer 0, while the second stop finds capture
        // already ended and answers negative.
        module.startScreenCapture(parseObject("{videoFps:15}"), cb);
        module.pauseScreenCapture(null, cb);
        module.resumeScreenCapture(null, cb);
        module.stopScreenCapture(null, cb);
        module.stopScreenCapture(null, cb);
        assertTrue(sdkLog().contains("startScreenCapture {\"enableAdjustRes\":false,\"videoBitrate\":550,\"videoFps\":15,"
                + "\"videoResolution\":108,\"videoResolutionMode\":1}"));
        assertEquals(0, ret(0) + ret(1) + ret(2));
        assertTrue(ret(3) < 0);
    }

    @Test
    public void audioRecordingMakesTheFile() throws Exception {
        File file = new File(Files.createTempDirectory("rec").toFile(), "a.aac");
        module.startAudioRecording(parseObject("{filePath:'" + file + "'}"), cb);
        module.stopAudioRecording();
        // This path lies under a regular file, so it cannot be created and the stub answers
        // negative.
        module.startAudioRecording(parseObject("{filePath:'" + file + "/no.aac'}"), cb);
        assertEquals(0, ret(0));
        assertTrue(file.isFile());
        assertTrue(ret(1) < 0);
    }

    @Test
    public void messagesAsTheirBytes() throws Exception {
        // héllo travels as UTF-8 bytes and the stub decodes them back, so the log matches the
        // input text.
        assertLogged("sendCustomCmdMsg 1 héllo true false|sendSEIMsg sei 2");
    }

    @Test
    public void backgroundMusic() throws Exception {
        assertLogged("playBGM bgm.mp3|pauseBGM|stopBGM");
    }

    @Test
    public void soundEffectsWithDefaults() throws Exception {
        module.playAudioEffect(parseObject("{effectId:1,path:'e.mp3'}"));
        assertLogged("setAudioEffectVolume 1 50|pauseAudioEffect 1|stopAudioEffect 1|"
                + "setAllAudioEffectsVolume 40|stopAllAudioEffects");
        // Omitted fields show their defaults: volume 100 from the module, loopCount 0 and publish
        // false.
        assertTrue(sdkLog().contains("playAudioEffect {\"effectId\":1,\"loopCount\":0,\"path\":\"e.mp3\",\"publish\":false,"
                + "\"volume\":100}"));
    }

    @Test
    public void musicPlaysReadableFilesOnly() throws Exception {
        String path = File.createTempFile("music", ".mp3").getPath();
        module.startPlayMusic(parseObject("{id:1,path:'" + path + "'}"), cb);
        // The .gone path names no file, so it cannot be read and gets a negative code.
        module.startPlayMusic(parseObject("{id:2,path:'" + path + ".gone'}"), cb);
        module.setMusicPlayoutVolume(parseObject("{id:3,volume:60}"));
        module.stopPlayMusic(parseObject("{id:3}"));
        assertEquals("{\"ret\":0,\"id\":1}", results.get(0).toJSONString());
        assertTrue(ret(1) < 0);
        assertTrue(sdkLog().endsWith("|setMusicPlayoutVolume 3 60|stopPlayMusic 3"));
    }

    @Test
    public void downloadsEachUrl() throws Exception {
        // Port 0 picks a free port. The handler writes the request path as the body, so a.txt
        // downloads holding /a.txt.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            exchange.sendResponseHeaders(200, name.equals("/b.txt") ? 0 : 6); // 0: no length
            exchange.getResponseBody().write(name.getBytes());
            exchange.close();
        });
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // c.txt is not a full URL, so it is expected to come back with an error instead of a file.
        module.downloadUrls(base + "/a.txt," + base + "/b.txt,c.txt", cb);
        // Polls up to 99 times at 50 ms, about 5 s, draining the main looper until three answers
        // arrive.
        for (int i = 0; i < 99 && results.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        assertEquals(3, results.size());
        for (JSONObject result : results) {
            String name = result.getString("url").replace(base, ""), path = result.getString("filePath");
            if (result.containsKey("error")) {
                assertEquals("c.txt", name);
                continue;
            }
            // Each file lands under external storage's Download folder, named by its URL path, and
            // holds that path.
            assertEquals(Environment.getExternalStorageDirectory() + "/Download" + name, path);
            assertEquals(name, new String(Files.readAllBytes(new File(path).toPath())));
        }
    }
}
