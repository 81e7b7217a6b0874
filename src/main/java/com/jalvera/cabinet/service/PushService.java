/*
 * Subclasses the JPush JCommonService and adds nothing, so it keeps all inherited behaviour.
 */
package com.jalvera.cabinet.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
