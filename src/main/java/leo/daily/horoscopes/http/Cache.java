package leo.daily.horoscopes.http;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import leo.daily.horoscopes.App;

/**
 * Keeps the last good answer per key in a file of the app's cache dir, and hands it back through
 * the given Handler. A key with no copy calls nothing back.
 */
public class Cache<T> {

    private final Handler handler;

    public Cache(Handler handler) {
        this.handler = handler;
    }

    /**
     * The key is used as the file name, so it must be a valid one; saving under the same key
     * replaces the earlier copy.
     */
    private static File file(String key) {
        return new File(App.getInstance().getCacheDir(), key);
    }

    public void save(String key, T value) {
        // A failed write is only logged, and the caller is not told.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public void get(String key, final Callback<T> callback) {
        File file = file(key);
        // With no copy nothing is called back, so callers must not wait for the callback.
        if (!file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast is unchecked: a file saved with another type under this key fails in the
            // callback, not here.
            final T value = (T) in.readObject();
            // The file is read on the caller's thread, and the result is delivered on the
            // handler's.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(value);
                }
            });
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public interface Callback<T> {
        void success(T value);
    }
}
