package api;

import f6.d_2;
import f6.e_2;
import f6.o_2;

import j5.c0_2;

import java.util.Map;

/**
 * All four calls pass the caller's map through; no field names are fixed here.
 */
public interface WaveApi {

    @e_2
    @o_2("wave/updateZan")
    m4.f_2<c0_2> updateZan(@d_2 Map<String, Object> map);

    @e_2
    @o_2("wave/findWaveAllOne")
    m4.f_2<c0_2> findWaveAllOne(@d_2 Map<String, Object> map);


    @e_2
    @o_2("wave/findWaveAll")
    m4.f_2<c0_2> findWaveAll(@d_2 Map<String, Object> map);

    /**
     * Same method name as WaveDownloadApi.insertWave, but a different path.
     */
    @e_2
    @o_2("wave/insertWave")
    m4.f_2<c0_2> insertWave(@d_2 Map<String, Object> map);
}
