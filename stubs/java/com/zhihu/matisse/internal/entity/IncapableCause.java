// Stand-in for Matisse 0.5 (com.zhihu.matisse): why a filter refuses an item (shown as a toast).
package com.zhihu.matisse.internal.entity;

/**
 * Lacks Matisse's DIALOG form and the handleCause helper that shows a cause.
 */
public class IncapableCause {
    public static final int TOAST = 0x00;
    public static final int NONE = 0x02;

    public final int form;
    public final String title;
    public final String message;

    public IncapableCause(String message) {
        this(TOAST, null, message);
    }

    public IncapableCause(String title, String message) {
        this(TOAST, title, message);
    }

    public IncapableCause(int form, String message) {
        this(form, null, message);
    }

    public IncapableCause(int form, String title, String message) {
        this.form = form;
        this.title = title;
        this.message = message;
    }
}
