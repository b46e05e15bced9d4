package com.syratro.android.entity.user;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A photo (type.value 1) or video (type.value 3) of the user's gallery. status.value 3 is under
 * review and 4 rejected. bitmap is a local video thumbnail and is neither parsed nor serialized.
 */
public class UserGalleryInfo implements Serializable {

    public int id;
    public String url;
    public String thumbnail;
    public TypeBean type;
    public TypeBean status;
    public transient Bitmap bitmap;

    public static class TypeBean implements Serializable {
        public int value;
    }
}
