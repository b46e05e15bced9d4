/*
 * Declares a JPush receiver type that overrides nothing, so every callback keeps the base
 * behaviour.
 */
package com.syratro.android.ui.receiver

import cn.jpush.android.service.JPushMessageReceiver

class XReceiver : JPushMessageReceiver()
