package com.syratro.android.entity.user

/**
 * Result of user/gallery/upload and user/avatar/upload. Nothing reads its fields.
 */
class UploadGallerySuccessInfo
