/*
 * Decides, for each error an Rx stream emits, whether to resubscribe after a delay or to stop:
 * connection refusals and timeouts within the retry limit yield a timer, and anything else is
 * passed on as the error.
 */
package com.norvarel.framework.http.download;

import com.norvarel.framework.core.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RetryOnError implements Function<Observable<Throwable>, ObservableSource<?>> {
    private int maxRetries = 1; //最大重试次数
    /**
     * Kept on the instance and never reset, so one object shared by several streams counts all
     * their errors together.
     */
    private int retryCount = 0;//当前重试次数
    private long retryDelay = 1000;//重试等待的时间

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
        return createRetryHandler(errors);
    }

    public ObservableSource<?> createRetryHandler(Observable<Throwable> errors) throws Exception {
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                // Counted before the type check, so non-retryable errors also use up the budget;
                // with maxRetries 1, the first timeout gives count 1 and a 1000 ms wait, and the
                // second gives 2 and fails.
                retryCount++;
                if ((throwable instanceof ConnectException
                        || throwable instanceof SocketTimeoutException
                        || throwable instanceof TimeoutException)
                        && retryCount <= maxRetries) {
                    // 打印出异常原因
                    Logger.log("发生错误:" + throwable.getMessage() + ", 尝试等待时间=" + retryDelay + ", 当前重试次数=" + retryCount);
                    return Observable.timer(retryDelay, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
