/*
 * Subclass of JPush's PushService that adds no behavior of its own.
 */
package com.syratro.android.ui.service

import cn.jpush.android.service.PushService

class OppoPushService : PushService()
