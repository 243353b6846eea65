/*
 * Subclasses JPush's JCommonService without adding any behaviour.
 */
package com.belnofen.tais.service;

import cn.jpush.android.service.JCommonService;

public class JPushCustomCoreService extends JCommonService {
}
