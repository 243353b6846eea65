package api;

import f6.d_2;
import f6.e_2;
import f6.o_2;

import j5.c0_2;

import java.util.Map;

/**
 * Every call takes its fields from the caller's map; this interface fixes no field names.
 */
public interface UserApi {

    @e_2
    @o_2("user/emilWan")
    m4.f_2<c0_2> queryEmilWan(@d_2 Map<String, Object> map);

    @e_2
    @o_2("user/logoff")
    m4.f_2<c0_2> logoff(@d_2 Map<String, Object> map);


    @e_2
    @o_2("user/updatePersonal")
    m4.f_2<c0_2> updatePersonal(@d_2 Map<String, Object> map);

    @e_2
    @o_2("user/emil")
    m4.f_2<c0_2> queryEmil(@d_2 Map<String, Object> map);

    @e_2
    @o_2("user/registerUser")
    m4.f_2<c0_2> registerUser(@d_2 Map<String, Object> map);


    @e_2
    @o_2("user/onePersonal")
    m4.f_2<c0_2> queryPersonal(@d_2 Map<String, Object> map);
}
