package api;

import f6.d_2;
import f6.e_2;
import f6.o_2;

import j5.c0_2;

import java.util.Map;

/**
 * Both calls take their fields from the caller's map; none are fixed here.
 */
public interface JwtAuthApi {

    @e_2
    @o_2("jwt/auth")
    m4.f_2<c0_2> auth(@d_2 Map<String, Object> map);

    @e_2
    @o_2("jwt/authToken")
    m4.f_2<c0_2> refreshToken(@d_2 Map<String, Object> map);
}
