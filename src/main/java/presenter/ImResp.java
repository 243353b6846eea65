package presenter;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

/**
 * The friend and chat presenters answer their views in the MdlBaseHttpResp form the screens read,
 * with the IM call's code (0 done) and message.
 */
public class ImResp {

    public static <T> MdlBaseHttpResp<T> of(int code, String message, T data) {
        MdlBaseHttpResp<T> resp = new MdlBaseHttpResp<>();
        resp.Code = code;
        resp.Message = message;
        resp.Data = data;
        return resp;
    }
}
