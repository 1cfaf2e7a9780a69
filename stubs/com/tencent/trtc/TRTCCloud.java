// Stand-in for the calling SDK: it reaches no server, camera or microphone, logs each call under the tag TRTCCloud
// and answers from what it is given.
package com.tencent.trtc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class TRTCCloud {
    private static TRTCCloud sInstance;
    private TRTCCloudListener mListener;
    private boolean mCapturing;

    public static TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static void destroySharedInstance() {
        log();
        sInstance = null;
    }

    public void setListener(TRTCCloudListener listener) { mListener = listener; }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = System.currentTimeMillis();
        log(params, scene);
        boolean valid = params.sdkAppId > 0 && params.roomId > 0
                && !TextUtils.isEmpty(params.userId) && !TextUtils.isEmpty(params.userSig);
        // Answers at once, from field checks alone, with -1 for any bad field. The real SDK
        // reaches its server and reports onEnterRoom later, as elapsed milliseconds or a negative
        // error code.
        mListener.onEnterRoom(valid ? System.currentTimeMillis() - start : -1);
    }

    public void exitRoom() {
        log();
        // Fires onExitRoom within the call; the real SDK fires it only after leaving the room and
        // releasing its resources.
        mListener.onExitRoom(0);
    }

    public void switchRole(int role) { log(role); }
    public void stopLocalPreview() { log(); }
    public void stopRemoteView(String userId) { log(userId); }
    public void stopRemoteSubStreamView(String userId) { log(userId); }
    public void stopAllRemoteView() { log(); }
    public void muteLocalVideo(boolean mute) { log(mute); }
    public void muteRemoteVideoStream(String userId, boolean mute) { log(userId, mute); }
    public void muteAllRemoteVideoStreams(boolean mute) { log(mute); }
    public void setRemoteViewRotation(String userId, int rotation) { log(userId, rotation); }
    public void setLocalViewRotation(int rotation) { log(rotation); }
    public void setLocalViewFillMode(int mode) { log(mode); }
    public void setGSensorMode(int mode) { log(mode); }
    public void switchCamera() { log(); }

    public void setBeautyStyle(int style, int beauty, int white, int ruddy) { log(style, beauty, white, ruddy); }

    public void startLocalAudio() { log(); }
    public void stopLocalAudio() { log(); }
    public void muteLocalAudio(boolean mute) { log(mute); }
    public void muteRemoteAudio(String userId, boolean mute) { log(userId, mute); }
    public void muteAllRemoteAudio(boolean mute) { log(mute); }
    public void setAudioRoute(int route) { log(route); }
    public void enableAudioVolumeEvaluation(int interval) { log(interval); }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        log(encParam, shareParams);
        mCapturing = true;
    }

    public int pauseScreenCapture() { log(); return mCapturing ? 0 : -1; }
    public int resumeScreenCapture() { log(); return mCapturing ? 0 : -1; }

    public int stopScreenCapture() {
        log();
        int ret = mCapturing ? 0 : -1;
        mCapturing = false;
        return ret;
    }

    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams param) {
        log(param);
        try {
            File file = new File(param.filePath);
            // Only creates an empty file, whereas the real SDK records audio into it.
            return file.createNewFile() || file.isFile() ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public void stopAudioRecording() { log(); }

    public void sendCustomCmdMsg(int cmdId, byte[] data, boolean reliable, boolean ordered) { log(cmdId, data, reliable, ordered); }
    public void sendSEIMsg(byte[] data, int repeatCount) { log(data, repeatCount); }

    public void playBGM(String path) { log(path); }
    public void pauseBGM() { log(); }
    public void resumeBGM() { log(); }
    public void stopBGM() { log(); }

    public void playAudioEffect(TRTCCloudDef.TRTCAudioEffectParam param) { log(param); }
    public void setAudioEffectVolume(int effectId, int volume) { log(effectId, volume); }
    public void pauseAudioEffect(int effectId) { log(effectId); }
    public void resumeAudioEffect(int effectId) { log(effectId); }
    public void stopAudioEffect(int effectId) { log(effectId); }
    public void setAllAudioEffectsVolume(int volume) { log(volume); }
    public void stopAllAudioEffects() { log(); }

    public int startPlayMusic(TRTCCloudDef.TRTCAudioMusicParam param) {
        log(param);
        return param.path != null && new File(param.path).canRead() ? 0 : -1;
    }

    public void pausePlayMusic(int id) { log(id); }
    public void resumePlayMusic(int id) { log(id); }
    public void stopPlayMusic(int id) { log(id); }
    public void setMusicPublishVolume(int id, int volume) { log(id, volume); }
    public void setMusicPlayoutVolume(int id, int volume) { log(id, volume); }
    public void setAllMusicVolume(int volume) { log(volume); }

    private static void log(Object... args) {
        StringBuilder line = new StringBuilder(new Throwable().getStackTrace()[1].getMethodName());
        for (Object arg : args) {
            boolean param = arg != null && arg.getClass().getEnclosingClass() == TRTCCloudDef.class;
            line.append(' ').append(arg instanceof byte[] ? new String((byte[]) arg, StandardCharsets.UTF_8) : param ? JSON.toJSONString(arg) : arg);
        }
        Log.i("TRTCCloud", line.toString());
    }
}
