/*
 * Exposes real-time audio and video calls to Weex JavaScript pages as one module. Most exported
 * methods fetch TCCloud's shared instance with the page's Context and forward their arguments to
 * it unchanged. The screen-capture methods add a little logic: one builds encoder parameters from
 * an options object, and the others report the native return code back to JavaScript. downloadUrls
 * is the only method that does its own work: it streams each URL on a background thread into the
 * external Download directory. Results are posted back through mainHandler, so callbacks run on
 * the main thread.
 */
package com.tencent.liteav.trtc;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each page gets its own module object, but every call reaches the same TCCloud singleton, so
 * state set by one page (room, mute flags, capture) is seen by all.
 */
public class TXTRTCCloud extends WXSDKEngine.DestroyableModule  {
    private static final int RESULT_CODE_STARTAUDIO = 0x02;
    private JSCallback callback;
    private TRTCCloudListener mTRTCListener;
    /**
     * Bound to the main looper so that download threads, which cannot touch the callback
     * themselves, can hand their results back on the main thread.
     */
    Handler mainHandler=new Handler(Looper.getMainLooper());

    @JSMethod(uiThread = true)
    public void checkPermission(int type) {
        // The page's Context must really be an Activity, or this cast throws ClassCastException
        // before the permission check runs.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        TXPermissionUtils.checkPermission(activity, type);
    }

    @JSMethod(uiThread = true)
    public void startAudioRecording(JSONObject json, JSCallback cb) {
        // The Context is passed twice, once to obtain the singleton and once as an argument,
        // because the recording call itself needs it.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).startAudioRecording(mWXSDKInstance.getContext(), json, cb);
    }

    @JSMethod(uiThread = true)
    public void stopAudioRecording() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAudioRecording();
    }

    @JSMethod(uiThread = true)
    public void startScreenCapture(JSONObject options, JSCallback cb) {
        // options must be non-null, since containsKey is called on it before any defaults apply.
        // Each key that is absent keeps the default set just before its check.
        Boolean enableAdjustRes = false;
        if (options.containsKey("enableAdjustRes")) {
            enableAdjustRes = options.getBoolean("enableAdjustRes");
        }
        int videoResolution = 108; // TRTC_VIDEO_RESOLUTION_640_360
        if (options.containsKey("videoResolution")) {
            videoResolution = options.getInteger("videoResolution");
        }
        // resMode and videoFps both default to 1; a supplied value replaces the default as is,
        // with no range check here.
        int videoResolutionMode = 1;
        if (options.containsKey("resMode")) {
            videoResolutionMode = options.getInteger("resMode");
        }
        int videoFps = 1;
        if (options.containsKey("videoFps")) {
            videoFps = options.getInteger("videoFps");
        }
        int videoBitrate = 550;// 视频分辨率的默认码率(kbps)
        if (options.containsKey("videoBitrate")) {
            videoBitrate = options.getInteger("videoBitrate");
        }
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.enableAdjustRes = enableAdjustRes; // 是否打开横竖屏分辨率自适应分辨率模式，即当出现横屏画面时采用 640*360，当出现竖屏画面时采用360*640
        encParam.videoResolution = videoResolution;// 视频分辨率为 640*360
        encParam.videoResolutionMode = videoResolutionMode;
        encParam.videoFps = videoFps;
        encParam.videoBitrate = videoBitrate;// 视频分辨率的默认码率(kbps)

        // Passed with all fields at their defaults, so no options key affects the share
        // parameters.
        TRTCCloudDef.TRTCScreenShareParams shareParams = new TRTCCloudDef.TRTCScreenShareParams();
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).startScreenCapture(encParam, shareParams);
    }

    @JSMethod(uiThread = true)
    public void stopScreenCapture(JSONObject options, JSCallback cb) {
        // The native return code reaches JavaScript as {"ret": code}. A null cb is allowed and
        // only skips the reply; invokeAndKeepAlive leaves the callback usable for later calls.
        int ret = TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopScreenCapture();
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            if (cb != null) {
                cb.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void pauseScreenCapture(JSONObject options, JSCallback cb) {
        // Reports back in the same {"ret": code} shape as stopScreenCapture.
        int ret = TCCloud.sharedInstance(mWXSDKInstance.getContext()).pauseScreenCapture();
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            if (cb != null) {
                cb.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void resumeScreenCapture(JSONObject options, JSCallback cb) {
        // Reports back in the same {"ret": code} shape as stopScreenCapture.
        int ret = TCCloud.sharedInstance(mWXSDKInstance.getContext()).resumeScreenCapture();
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            if (cb != null) {
                cb.invokeAndKeepAlive(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void stopLocalPreview() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopLocalPreview();
    }

    @JSMethod(uiThread = true)
    public void stopRemoteView(String userId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopRemoteView(userId);
    }

    @JSMethod(uiThread = true)
    public void stopRemoteSubStreamView(String userId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopRemoteSubStreamView(userId);
    }

    @JSMethod(uiThread = true)
    public void exitRoom() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).exitRoom();
    }

    @JSMethod(uiThread = true)
    public void destroySharedInstance() {
        Context context = mWXSDKInstance.getContext();
        // sharedInstance is called with the current Context before the destroy call, and its
        // return value is discarded.
        TCCloud.sharedInstance(context);
        TCCloud.destroySharedInstance();
    }

    @JSMethod(uiThread = true)
    public void setBeautyStyle(int beautyLevel, int whitenessLevel, int ruddinessLevel) {
        // The first argument is fixed at 0 here; only the three levels come from JavaScript.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setBeautyStyle(0, beautyLevel, whitenessLevel, ruddinessLevel);
    }

    @JSMethod(uiThread = true)
    public void muteLocalVideo(boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteLocalVideo(mute);
    }

    @JSMethod(uiThread = true)
    public void stopAllRemoteView() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAllRemoteView();
    }

    @JSMethod(uiThread = true)
    public void muteRemoteVideoStream(String userId, boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteRemoteVideoStream(userId, mute);
    }

    @JSMethod(uiThread = true)
    public void muteAllRemoteVideoStreams(boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteAllRemoteVideoStreams(mute);
    }

    @JSMethod(uiThread = true)
    public void startLocalAudio() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).startLocalAudio();
    }

    @JSMethod(uiThread = true)
    public void stopLocalAudio() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopLocalAudio();
    }

    @JSMethod(uiThread = true)
    public void muteLocalAudio(boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteLocalAudio(mute);
    }

    @JSMethod(uiThread = true)
    public void muteRemoteAudio(String userId, boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteRemoteAudio(userId, mute);
    }

    @JSMethod(uiThread = true)
    public void muteAllRemoteAudio(boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteAllRemoteAudio(mute);
    }

    @JSMethod(uiThread = true)
    public void switchCamera() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).switchCamera();
    }

    @JSMethod(uiThread = true)
    public void setAudioRoute(int route) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioRoute(route);
    }

    @JSMethod(uiThread = true)
    public void switchRole(int role) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).switchRole(role);
    }

    @JSMethod
    public void sendCustomCmdMsg(int cmdId, String msg, boolean reliable, boolean ordered) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).sendCustomCmdMsg(cmdId, msg, reliable, ordered);
    }

    @JSMethod
    public void sendSEIMsg(String msg, int repeatCount) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).sendSEIMsg(msg, repeatCount);
    }

    @JSMethod
    public void enterRoom(JSONObject options, JSCallback callback) {
        // Options and callback pass straight through; room parameters and join results are handled
        // entirely by TCCloud.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).enterRoom(options, callback);
    }

    @JSMethod
    public void enableAudioVolumeEvaluation(int count) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).enableAudioVolumeEvaluation(count);
    }

    @JSMethod
    public void setLocalViewRotation(int rotation) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setLocalViewRotation(rotation);
    }

    @JSMethod
    public void setRemoteViewRotation(String userId, int rotation) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setRemoteViewRotation(userId, rotation);
    }

    @JSMethod
    public void playBGM(String path) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).playBGM(path);
    }

    @JSMethod(uiThread = true)
    public void stopBGM() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopBGM();
    }

    @JSMethod(uiThread = true)
    public void pauseBGM() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).pauseBGM();
    }

    @JSMethod(uiThread = true)
    public void resumeBGM() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).resumeBGM();
    }

    @JSMethod(uiThread = true)
    public void playAudioEffect(JSONObject options) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).playAudioEffect(options);
    }

    @JSMethod(uiThread = true)
    public void setAudioEffectVolume(int effectId, int volume) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioEffectVolume(effectId, volume);
    }

    @JSMethod(uiThread = true)
    public void stopAudioEffect(int effectId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void stopAllAudioEffects() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAllAudioEffects();
    }

    @JSMethod(uiThread = true)
    public void setAllAudioEffectsVolume(int volume) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAllAudioEffectsVolume(volume);
    }

    @JSMethod(uiThread = true)
    public void pauseAudioEffect(int effectId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).pauseAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void resumeAudioEffect(int effectId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).resumeAudioEffect(effectId);
    }

    @JSMethod
    public void downloadUrls(String urls, JSCallback downLoadCallBack) {
        // Each comma-separated entry starts its own download thread, so results can arrive in any
        // order. Entries are not trimmed, so a space after a comma stays in the URL. An empty
        // string still yields one entry, "", which fails in new URL and comes back as an error
        // callback.
        for (String url : urls.split(",")) {
            downFile(url, downLoadCallBack);
        }
    }

    @JSMethod(uiThread = true)
    public void setGSensorMode(int mode) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setGSensorMode(mode);
    }

    @JSMethod
    public void startPlayMusic(JSONObject options, JSCallback callback) {
        Context context = mWXSDKInstance.getContext();
        // The music methods pass the Context on to TCCloud as well as using it to get the
        // instance.
        TCCloud.sharedInstance(context).startPlayMusic(context, options, callback);
    }

    @JSMethod
    public void stopPlayMusic(JSONObject options) {
        Context context = mWXSDKInstance.getContext();
        TCCloud.sharedInstance(context).stopPlayMusic(context, options);
    }

    @JSMethod
    public void pausePlayMusic(JSONObject options) {
        Context context = mWXSDKInstance.getContext();
        TCCloud.sharedInstance(context).pausePlayMusic(context, options);
    }

    @JSMethod
    public void resumePlayMusic(JSONObject options) {
        Context context = mWXSDKInstance.getContext();
        TCCloud.sharedInstance(context).resumePlayMusic(context, options);
    }

    @JSMethod
    public void setMusicPublishVolume(JSONObject options) {
        Context context = mWXSDKInstance.getContext();
        TCCloud.sharedInstance(context).setMusicPublishVolume(context, options);
    }

    @JSMethod
    public void setMusicPlayoutVolume(JSONObject options) {
        Context context = mWXSDKInstance.getContext();
        TCCloud.sharedInstance(context).setMusicPlayoutVolume(context, options);
    }

    @JSMethod
    public void setAllMusicVolume(JSONObject options) {
        Context context = mWXSDKInstance.getContext();
        TCCloud.sharedInstance(context).setAllMusicVolume(context, options);
    }

    @JSMethod
    public void setLocalViewFillMode(int mode) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setLocalViewFillMode(mode);
    }

    // Downloads the file into the external Download directory and reports its path once complete, or its error.
    private void downFile(final String urlString, final JSCallback downLoadCallBack) {
        // Runs off the calling thread because the HTTP read blocks. One thread is started per URL
        // and nothing keeps track of them afterward.
        new Thread() {
            @Override
            public void run() {
                try {
                    // When external storage is not mounted, nothing is downloaded and no callback
                    // fires at all, not even an error.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {

                        URL url = new URL(urlString);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        // 5 * 100000 = 500000 ms, so connecting may wait up to 500 seconds before
                        // it throws and the error branch reports it.
                        conn.setConnectTimeout(5 * 100000);
                        Log.e("TAG", "conn" + conn.getInputStream());
                        InputStream is = conn.getInputStream();
                        createSDDir("Download");
                        // The name is everything after the last slash, so a URL ending in
                        // /music/a.mp3 is saved as Download/a.mp3. Any existing file with that
                        // name is overwritten, and two URLs with the same last segment write to
                        // the same file.
                        File file = new File(Environment
                                .getExternalStorageDirectory()
                                .getCanonicalFile()
                                + "/Download/"
                                + urlString.substring(urlString.lastIndexOf("/") + 1));
                        FileOutputStream fos = new FileOutputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(is);
                        byte[] buffer = new byte[1024];
                        int len;
                        long total = 0;
                        // getContentLength gives -1 when the server sends no length; that value
                        // drives the progress arithmetic below and the fallback after the loop.
                        long totalLength = conn.getContentLength();
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            total += len;
                            // Worked example: with totalLength 2048, the first 1024-byte read
                            // gives 50 and the second gives 100. At 2047 of 2048 the result is
                            // 99.95, which truncates to 99. With totalLength -1 the value is
                            // negative, and with 0 it casts from Infinity to Integer.MAX_VALUE, so
                            // neither ever equals 100.
                            final int progress = (int) (total * 100.0 / totalLength);
                            // One Runnable is posted per buffer read, but only the one holding
                            // progress 100 does anything visible.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Completion is signalled only when the bytes written match
                                    // the advertised length exactly. A stream that ends short of
                                    // that length never produces a success callback.
                                    if(progress == 100){
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("url",urlString);
                                            json.put("filePath",file.toString());
                                            if(downLoadCallBack!=null) {
                                                downLoadCallBack.invokeAndKeepAlive(json);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        if (totalLength <= 0) { // no length given: done when the stream ends
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Passes the same url and filePath keys as the progress-100
                                    // path, so the page receives one result shape whether or not a
                                    // length was known.
                                    TCCloud.invoke(downLoadCallBack, "url", urlString, "filePath", file.toString());
                                }
                            });
                        }
                        fos.close();
                        bis.close();
                        is.close();
                    }
                } catch (final Exception e) {
                    // Any failure, including a malformed URL, a connection error or a file I/O
                    // error, comes back with the URL and the exception text under "error" instead
                    // of "filePath".
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TCCloud.invoke(downLoadCallBack, "url", urlString, "error", e.toString());
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public File createSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory().toString()
                + "/" + dirName);
        // mkdir creates only the last directory level, and its result is ignored, so a Download
        // directory that already exists is reused without error.
        dir.mkdir();
        return dir;
    }



    /**
     * Called by Weex when the module is torn down. Nothing is released here, so running download
     * threads continue and still post their results to mainHandler.
     */
    @Override
    public void destroy() {

    }
}
