// Stand-in for the JMessage SDK's ContentType (the SDK is not served): what a message carries.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice
}
