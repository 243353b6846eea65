// Stand-in for the JPush SDK's JPushMessage (the SDK is not served): the result of an alias or tag
// operation; the app only passes it on.
package cn.jpush.android.api;

public class JPushMessage {
}
