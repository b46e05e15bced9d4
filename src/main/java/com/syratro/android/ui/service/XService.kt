/*
 * Subclass of JPush's JCommonService that adds no behavior of its own.
 */
package com.syratro.android.ui.service

import cn.jpush.android.service.JCommonService

class XService : JCommonService()
