// Stand-in for SVGAPlayer 2.5 (com.opensource.svgaplayer): loads an .svga file (asset or URL) and reads its movie header.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Downloads on a worker thread; the result arrives on the main thread. */
    public void parse(final URL url, final ParseCompletion callback) {
        // Downloads are not cached in this stub, whereas SVGAPlayer keeps downloaded files in a
        // cache.
        new Thread(() -> {
            try (InputStream in = url.openStream()) {
                deliver(decode(readAll(in)), callback);
            } catch (Exception e) {
                deliver(null, callback);
            }
        }, "svga-parser").start();
    }

    /** Reads an asset; the result arrives on the main thread. */
    public void parse(String assetsName, ParseCompletion callback) {
        // The asset is read and decoded on the calling thread in this stub; SVGAPlayer parses on a
        // worker thread, and only the callback is posted here.
        SVGAVideoEntity entity;
        try (InputStream in = context.getAssets().open(assetsName)) {
            entity = decode(readAll(in));
        } catch (Exception e) {
            entity = null;
        }
        deliver(entity, callback);
    }

    private void deliver(SVGAVideoEntity entity, ParseCompletion callback) {
        main.post(() -> {
            if (callback == null) return;
            if (entity != null) callback.onComplete(entity);
            else callback.onError();
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** 2.x files are a zlib-deflated MovieEntity protobuf; 1.x files are a zip holding movie.binary or movie.spec. */
    private static SVGAVideoEntity decode(byte[] data) throws Exception {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (e.getName().equals("movie.binary")) return movie(readAll(zip));
                    if (e.getName().equals("movie.spec")) {
                        JSONObject m = new JSONObject(new String(readAll(zip), "UTF-8")).getJSONObject("movie");
                        JSONObject box = m.getJSONObject("viewBox");
                        return new SVGAVideoEntity((float) box.getDouble("width"), (float) box.getDouble("height"),
                                m.getInt("fps"), m.getInt("frames"));
                    }
                }
            }
            throw new IOException("No movie in zip");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
            out.write(buf, 0, n);
        }
        inflater.end();
        return movie(out.toByteArray());
    }

    /** MovieEntity field 2 is MovieParams {1 viewBoxWidth float, 2 viewBoxHeight float, 3 fps, 4 frames}. */
    private static SVGAVideoEntity movie(byte[] proto) throws IOException {
        // Only the movie header is taken; images, sprites and audio in the file are skipped, while
        // SVGAPlayer decodes them into the entity.
        ByteBuffer b = ByteBuffer.wrap(proto).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) {
            long key = varint(b);
            if (key == ((2 << 3) | 2)) {
                int len = (int) varint(b);
                ByteBuffer p = (ByteBuffer) b.slice().order(ByteOrder.LITTLE_ENDIAN).limit(len);
                float w = 0, h = 0;
                int fps = 20, frames = 0;
                while (p.hasRemaining()) {
                    long k = varint(p);
                    int field = (int) (k >>> 3);
                    if (field == 1 && (k & 7) == 5) w = p.getFloat();
                    else if (field == 2 && (k & 7) == 5) h = p.getFloat();
                    else if (field == 3 && (k & 7) == 0) fps = (int) varint(p);
                    else if (field == 4 && (k & 7) == 0) frames = (int) varint(p);
                    else skip(p, (int) (k & 7));
                }
                if (fps <= 0) throw new IOException("Bad movie params");
                return new SVGAVideoEntity(w, h, fps, frames);
            }
            skip(b, (int) (key & 7));
        }
        throw new IOException("No movie params");
    }

    private static long varint(ByteBuffer b) {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            byte x = b.get();
            v |= (long) (x & 0x7f) << shift;
            if (x >= 0) return v;
        }
    }

    private static void skip(ByteBuffer b, int wireType) throws IOException {
        switch (wireType) {
            case 0: varint(b); break;
            case 1: b.position(b.position() + 8); break;
            case 2: int len = (int) varint(b); b.position(b.position() + len); break;
            case 5: b.position(b.position() + 4); break;
            default: throw new IOException("Not an SVGA movie");
        }
    }
}
