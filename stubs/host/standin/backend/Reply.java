// Stand-in for the app's HTTP backend (not reachable here): the answer envelope every path sends,
// the JSON the app reads as MdlBaseHttpResp (status 0 = done, other = refused).
package standin.backend;

public class Reply {

    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int CONFLICT = 409;

    final int status;
    final String statusText;
    final String resMsg;
    final Object data;

    private Reply(int status, String statusText, String resMsg, Object data) {
        this.status = status;
        this.statusText = statusText;
        this.resMsg = resMsg;
        this.data = data;
    }

    static Reply ok(String text, Object data) {
        return new Reply(0, text, null, data);
    }

    static Reply refuse(int status, String text) {
        return new Reply(status, text, text, null);
    }
}
