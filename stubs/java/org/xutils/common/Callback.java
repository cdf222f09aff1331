// Stand-in for xUtils3's org.xutils.common.Callback (not served by any registry), written from this app's callers.
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback { // so CancelledException resolves in implementations
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
    }
}
