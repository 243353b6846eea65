package api;

import f6.t_2;

import j5.c0_2;

/**
 * One lookup by id; the id is passed as a string, not a number.
 */
public interface DetailApi {

    @f6.f_2("details")
    m4.f_2<c0_2> getDetail(@t_2("id") String id);
}
