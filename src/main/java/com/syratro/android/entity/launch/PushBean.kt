package com.syratro.android.entity.launch

import org.litepal.crud.LitePalSupport

/**
 * Push settings of the launch response, stored by LitePal. Nothing reads its fields.
 */
class PushBean : LitePalSupport()
