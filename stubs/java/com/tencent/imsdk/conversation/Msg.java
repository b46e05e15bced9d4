// Stand-in for the Tencent IM SDK (com.tencent.imsdk.conversation): file download of message elements.
package com.tencent.imsdk.conversation;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMClient;
import com.tencent.imsdk.TIMValueCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Msg {
    /** Downloads url to path on a worker thread; the callback runs on the main thread. */
    public static void downloadToFile(int type, final String url, final String path,
                                      TIMValueCallBack<Long> progress, final TIMCallBack cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    File dir = file.getParentFile();
                    if (dir != null) dir.mkdirs();
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    }
                    TIMClient.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    file.delete();
                    TIMClient.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(6027, String.valueOf(e));
                        }
                    });
                }
            }
        }).start();
    }
}
