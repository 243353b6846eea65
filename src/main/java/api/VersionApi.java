package api;

import f6.t_2;

import j5.c0_2;

/**
 * Single call; the package name string is its only input.
 */
public interface VersionApi {
    @f6.f_2("simple.jsp")
    m4.f_2<c0_2> checkVersion(@t_2("pkgname") String pkgname);
}
