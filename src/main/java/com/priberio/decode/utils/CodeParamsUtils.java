/*
 * Collects one map per decode in memory and sends the batch as a JSON list to plugins/decodeinfo.
 * The three instance methods synchronize on the single instance, so decode threads adding records
 * and an upload never interleave. init empties the list. uploadData copies the list and clears it
 * before sending, so each record goes out in at most one request. The callbacks do nothing with
 * the answer or an error, so a failed batch is not kept for a later try.
 */
package com.priberio.decode.utils;

import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 解码参数统计: each anti-fake decode's parameters, uploaded when scanning stops.
 */
public class CodeParamsUtils {

    private static final CodeParamsUtils INSTANCE = new CodeParamsUtils();

    /**
     * Owned by the singleton and touched only inside synchronized methods, so a plain ArrayList is
     * enough.
     */
    private final List<Map<String, Object>> mCodeInfos = new ArrayList<>();

    public static CodeParamsUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        mCodeInfos.clear();
    }

    /**
     * @param cameraApi 1 Camera1, 2 Camera2
     */
    public synchronized void countCodeInfo(String vid, String cid, String decodeState, String dotSpacing, String quality,
                                           String brand, String osVersion, String model, int cameraApi) {
        // LinkedHashMap keeps insertion order, so Gson writes the JSON fields in the order they
        // are put here.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("vid", vid);
        info.put("cid", cid);
        info.put("decodeState", decodeState);
        info.put("dotSpacing", dotSpacing);
        info.put("quality", quality);
        info.put("brand", brand);
        info.put("osVersion", osVersion);
        info.put("model", model);
        // cameraApi is boxed as an Integer, so it goes out as a JSON number while the other fields
        // go out as strings or null.
        info.put("cameraApi", cameraApi);
        mCodeInfos.add(info);
    }

    /**
     * Sends what was counted since the last upload (nothing when nothing was counted).
     */
    public synchronized void uploadData() {
        // When nothing was counted, no request is made at all.
        if (mCodeInfos.isEmpty()) {
            return;
        }
        // The snapshot is what gets sent. Clearing the shared list under the lock means records
        // counted during the network call land in the next upload instead.
        List<Map<String, Object>> infos = new ArrayList<>(mCodeInfos);
        mCodeInfos.clear();
        // subscribeOn(io) runs the HTTP call on an RxJava IO thread and subscribe returns at once,
        // so the lock is held only while the request is set up.
        new RetrofitManage().createService()
                .postJsonNet("plugins/decodeinfo", infos)
                .subscribeOn(Schedulers.io())
                .subscribe(new NetObserver(new NetCallback() {
                    @Override
                    public void onResponse(String response) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                }));
    }
}
