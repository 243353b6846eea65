package api;

import f6.d_2;
import f6.e_2;
import f6.o_2;

import j5.c0_2;

import java.util.Map;

/**
 * Field names and values come from the caller's map; none are fixed here.
 */
public interface WaveDownloadApi {

    @e_2
    @o_2("down/insertWave")
    m4.f_2<c0_2> insertWave(@d_2 Map<String, Object> map);
}
