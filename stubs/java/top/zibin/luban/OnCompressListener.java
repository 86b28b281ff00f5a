// Stand-in for top.zibin:Luban (not served by any registry): only what this app calls.
package top.zibin.luban;

import java.io.File;

/**
 * Progress of a compression, reported on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
