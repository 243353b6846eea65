/*
 * Empty subclass of JPush's JCommonService, adding no behaviour of its own.
 */
package com.belnofen.tais.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
