/*
 * Wraps one shared TRTCCloud in a process-wide singleton: the page's JSON options become the SDK's
 * parameter objects, and plain arguments go straight to the matching SDK call. Most methods only
 * forward. enterRoom and playAudioEffect fill in a default when the page leaves a field out, and
 * the messaging methods turn strings into UTF-8 bytes. Answers go back through invoke. Room events
 * take their own path: the listener set up in the constructor sends them to the callback that the
 * latest enterRoom stored.
 */
package com.tencent.liteav.trtc;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;

// The module's link to the SDK: a page's options become its params, its answers JSON.
public class TCCloud {
    private static TCCloud sInstance;
    private final TRTCCloud mTRTCCloud;
    /**
     * Written by each enterRoom and read by the listener when an event arrives. Only the latest
     * page callback gets room events, and it still gets onExitRoom after exitRoom, since nothing
     * clears it.
     */
    private JSCallback mRoomCallback;

    private TCCloud(Context context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        // Registered once per wrapper. Each handler reads mRoomCallback when the event fires, not
        // at registration, and sends JSON such as {type: onEnterRoom, result: 12}.
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onEnterRoom(long result) {
                invoke(mRoomCallback, "type", "onEnterRoom", "result", result);
            }

            @Override
            public void onExitRoom(int reason) {
                invoke(mRoomCallback, "type", "onExitRoom", "reason", reason);
            }
        });
    }

    /**
     * The context counts only on the first call, or on the first call after destroySharedInstance.
     * Later calls return the existing wrapper whatever context they pass.
     */
    public static synchronized TCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TCCloud(context);
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        // The wrapper is dropped as well as the SDK instance. The next sharedInstance therefore
        // builds a new wrapper, which fetches a new SDK instance and registers its listener there;
        // the stored room callback goes with the old wrapper.
        sInstance = null;
        TRTCCloud.destroySharedInstance();
    }

    public void enterRoom(JSONObject options, JSCallback callback) {
        // Stored before the SDK call because the listener may fire during enterRoom itself. Stored
        // after it, that first onEnterRoom would reach the previous callback or none.
        mRoomCallback = callback;
        TRTCCloudDef.TRTCParams params = options.toJavaObject(TRTCCloudDef.TRTCParams.class);
        // An absent role would keep the params class's default, so it is set to 20. An explicit
        // role, even 0, is kept.
        if (!options.containsKey("role")) {
            params.role = 20; // anchor
        }
        mTRTCCloud.enterRoom(params, options.getIntValue("scene")); // 0, a video call, by default
    }

    public void exitRoom() { mTRTCCloud.exitRoom(); }
    public void switchRole(int role) { mTRTCCloud.switchRole(role); }
    public void stopLocalPreview() { mTRTCCloud.stopLocalPreview(); }
    public void stopRemoteView(String userId) { mTRTCCloud.stopRemoteView(userId); }
    public void stopRemoteSubStreamView(String userId) { mTRTCCloud.stopRemoteSubStreamView(userId); }
    public void stopAllRemoteView() { mTRTCCloud.stopAllRemoteView(); }
    public void muteLocalVideo(boolean mute) { mTRTCCloud.muteLocalVideo(mute); }
    public void muteRemoteVideoStream(String userId, boolean mute) { mTRTCCloud.muteRemoteVideoStream(userId, mute); }
    public void muteAllRemoteVideoStreams(boolean mute) { mTRTCCloud.muteAllRemoteVideoStreams(mute); }
    public void setRemoteViewRotation(String userId, int rotation) { mTRTCCloud.setRemoteViewRotation(userId, rotation); }
    public void setLocalViewRotation(int rotation) { mTRTCCloud.setLocalViewRotation(rotation); }
    public void setLocalViewFillMode(int mode) { mTRTCCloud.setLocalViewFillMode(mode); }
    public void setGSensorMode(int mode) { mTRTCCloud.setGSensorMode(mode); }
    public void switchCamera() { mTRTCCloud.switchCamera(); }

    public void setBeautyStyle(int style, int beauty, int whiteness, int ruddiness) {
        mTRTCCloud.setBeautyStyle(style, beauty, whiteness, ruddiness);
    }

    public void startLocalAudio() { mTRTCCloud.startLocalAudio(); }
    public void stopLocalAudio() { mTRTCCloud.stopLocalAudio(); }
    public void muteLocalAudio(boolean mute) { mTRTCCloud.muteLocalAudio(mute); }
    public void muteRemoteAudio(String userId, boolean mute) { mTRTCCloud.muteRemoteAudio(userId, mute); }
    public void muteAllRemoteAudio(boolean mute) { mTRTCCloud.muteAllRemoteAudio(mute); }
    public void setAudioRoute(int route) { mTRTCCloud.setAudioRoute(route); }
    public void enableAudioVolumeEvaluation(int interval) { mTRTCCloud.enableAudioVolumeEvaluation(interval); }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        mTRTCCloud.startScreenCapture(encParam, shareParams);
    }

    /**
     * These hand the SDK's code to the caller instead of answering through a callback.
     */
    public int pauseScreenCapture() { return mTRTCCloud.pauseScreenCapture(); }
    public int resumeScreenCapture() { return mTRTCCloud.resumeScreenCapture(); }
    public int stopScreenCapture() { return mTRTCCloud.stopScreenCapture(); }

    public void startAudioRecording(Context context, JSONObject options, JSCallback cb) {
        // Answers {ret: code} with the SDK's return value; the options supply the recording
        // params, such as filePath.
        invoke(cb, "ret", mTRTCCloud.startAudioRecording(options.toJavaObject(TRTCCloudDef.TRTCAudioRecordingParams.class)));
    }

    public void stopAudioRecording() { mTRTCCloud.stopAudioRecording(); }

    public void sendCustomCmdMsg(int cmdId, String msg, boolean reliable, boolean ordered) {
        // Byte counts can exceed character counts: héllo is five characters but six bytes, since é
        // takes two. A null msg throws NullPointerException.
        mTRTCCloud.sendCustomCmdMsg(cmdId, msg.getBytes(StandardCharsets.UTF_8), reliable, ordered);
    }

    public void sendSEIMsg(String msg, int repeatCount) {
        mTRTCCloud.sendSEIMsg(msg.getBytes(StandardCharsets.UTF_8), repeatCount);
    }

    public void playBGM(String path) { mTRTCCloud.playBGM(path); }
    public void pauseBGM() { mTRTCCloud.pauseBGM(); }
    public void resumeBGM() { mTRTCCloud.resumeBGM(); }
    public void stopBGM() { mTRTCCloud.stopBGM(); }

    public void playAudioEffect(JSONObject options) {
        TRTCCloudDef.TRTCAudioEffectParam param = options.toJavaObject(TRTCCloudDef.TRTCAudioEffectParam.class);
        // As with role in enterRoom, an absent volume is set to 100; an explicit 0 is kept.
        if (!options.containsKey("volume")) {
            param.volume = 100;
        }
        mTRTCCloud.playAudioEffect(param);
    }

    public void setAudioEffectVolume(int effectId, int volume) { mTRTCCloud.setAudioEffectVolume(effectId, volume); }
    public void pauseAudioEffect(int effectId) { mTRTCCloud.pauseAudioEffect(effectId); }
    public void resumeAudioEffect(int effectId) { mTRTCCloud.resumeAudioEffect(effectId); }
    public void stopAudioEffect(int effectId) { mTRTCCloud.stopAudioEffect(effectId); }
    public void setAllAudioEffectsVolume(int volume) { mTRTCCloud.setAllAudioEffectsVolume(volume); }
    public void stopAllAudioEffects() { mTRTCCloud.stopAllAudioEffects(); }

    public void startPlayMusic(Context context, JSONObject options, JSCallback callback) {
        TRTCCloudDef.TRTCAudioMusicParam param = options.toJavaObject(TRTCCloudDef.TRTCAudioMusicParam.class);
        // Arguments are evaluated left to right, so id is read before the SDK call. The answer
        // pairs it with the SDK's code, e.g. {id: 1, ret: 0}.
        invoke(callback, "id", param.id, "ret", mTRTCCloud.startPlayMusic(param));
    }

    /**
     * getIntValue gives 0 for a missing id, so such a call acts on music id 0.
     */
    public void pausePlayMusic(Context context, JSONObject options) { mTRTCCloud.pausePlayMusic(options.getIntValue("id")); }
    public void resumePlayMusic(Context context, JSONObject options) { mTRTCCloud.resumePlayMusic(options.getIntValue("id")); }
    public void stopPlayMusic(Context context, JSONObject options) { mTRTCCloud.stopPlayMusic(options.getIntValue("id")); }

    public void setMusicPublishVolume(Context context, JSONObject options) {
        mTRTCCloud.setMusicPublishVolume(options.getIntValue("id"), options.getIntValue("volume"));
    }

    public void setMusicPlayoutVolume(Context context, JSONObject options) {
        mTRTCCloud.setMusicPlayoutVolume(options.getIntValue("id"), options.getIntValue("volume"));
    }

    public void setAllMusicVolume(Context context, JSONObject options) {
        mTRTCCloud.setAllMusicVolume(options.getIntValue("volume"));
    }

    // Answers the page, kept alive: keys and values in turn.
    static void invoke(JSCallback cb, Object... keysAndValues) {
        JSONObject json = new JSONObject();
        // Element i is a key and element i + 1 is its value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A null callback is allowed: the JSON is built and then dropped. Keeping the callback
        // alive lets the room callback receive both onEnterRoom and onExitRoom.
        if (cb != null) {
            cb.invokeAndKeepAlive(json);
        }
    }
}
