// Stand-in for the JMessage SDK's VoiceContent (the SDK is not served): a voice message's length in
// seconds. The app sends no voice messages; it only previews them.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class VoiceContent extends MessageContent {

    private final int duration;

    public VoiceContent(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.voice;
    }
}
