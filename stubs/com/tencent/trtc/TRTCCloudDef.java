// Stand-in for the calling SDK's parameter types, with the fields that the module sets.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static class TRTCVideoEncParam {
        public int videoResolution, videoResolutionMode, videoFps, videoBitrate;
        public boolean enableAdjustRes;
    }

    /**
     * Empty here, while the SDK's class carries a floating view and a media projection.
     */
    public static class TRTCScreenShareParams {
    }

    public static class TRTCParams {
        public int sdkAppId, roomId, role;
        public String userId, userSig;
    }

    public static class TRTCAudioRecordingParams {
        public String filePath;
    }

    public static class TRTCAudioEffectParam {
        public int effectId, loopCount, volume;
        public String path;
        public boolean publish;
    }

    public static class TRTCAudioMusicParam {
        public int id, loopCount;
        public String path;
        public boolean publish;
    }
}
