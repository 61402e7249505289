/*
 * Keeps one process-wide FlutterEngineGroup and hands out cached FlutterEngines that run the
 * "uniAppMain" Dart entry point. getEngine returns the engine cached under the first id in
 * engineCacheIds, creating and caching it if absent. resetEngine swaps the two ids, then destroys
 * and rebuilds the engine under the old first id. The next getEngine therefore uses the other id.
 * The static id list and the shared FlutterEngineCache carry this state between calls.
 */
package com.example.valderex_flutter_applet_plugin;

import android.content.Context;
import android.util.Log;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Arrays;
import java.util.List;

//单例模式
public class FlutterEngineGroupManager {

    private static FlutterEngineGroupManager mInstance;

    //引擎组
    public FlutterEngineGroup engines;
    //最多两个引擎
    public static List<String> engineCacheIds = Arrays.asList("uniAppMain","uniAppMainBak");
    private String engineDartEntryName = "uniAppMain";

    private FlutterEngineGroupManager(Context context){
        engines = new FlutterEngineGroup(context);
    }

    /**
     * Only the first call's context builds the group; contexts passed on later calls are ignored.
     */
    public static FlutterEngineGroupManager newInstance(Context context){
        if(mInstance == null){
            synchronized (FlutterEngineGroupManager.class){
                if(mInstance == null){
                    mInstance = new FlutterEngineGroupManager(context);
                }
            }
        }
        return mInstance;
    }

    // 获取当前使用的引擎
    public FlutterEngine getEngine(Context context){
        String cacheId = engineCacheIds.get(0);
        FlutterEngine engine = createEngine(context,cacheId);
        Log.d("----->","当前使用的引擎" + cacheId);
        return engine;
    }

    public FlutterEngine createEngine(Context context,String cacheId){
        if (!FlutterEngineCache.getInstance().contains(cacheId)) {
            String entryPointFunction = engineDartEntryName;
            DartExecutor.DartEntrypoint dartEntryPoint =
                    new DartExecutor.DartEntrypoint(
                            FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                           entryPointFunction);
            FlutterEngine flutterEngine = engines.createAndRunEngine(context, dartEntryPoint);
            // 缓存引擎（非常重要）
            FlutterEngineCache.getInstance().put(cacheId, flutterEngine);
            return flutterEngine;
        } else {
            return FlutterEngineCache.getInstance().get(cacheId);
        }
    }

    public void resetEngine(Context context){

        // The id is read before the swap, so the engine rebuilt is the one getEngine was
        // returning. With [uniAppMain, uniAppMainBak], uniAppMain is rebuilt and the list becomes
        // [uniAppMainBak, uniAppMain].
        String cacheId = engineCacheIds.get(0);

        // 交换引擎组
        swapList(engineCacheIds,0,1);

        //从缓存中移除指定的引擎，并销毁它
        FlutterEngine oldEngine = FlutterEngineCache.getInstance().get(cacheId);
        // Removing it from the cache before destroying it keeps createEngine from returning a
        // destroyed engine for this id.
        FlutterEngineCache.getInstance().remove(cacheId);
        if (oldEngine != null) {
            oldEngine.destroy();
        }


        // 刷新缓存引擎
        String entryPointFunction = engineDartEntryName;
        DartExecutor.DartEntrypoint dartEntryPoint =
                new DartExecutor.DartEntrypoint(
                        FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                        entryPointFunction);
        // The replacement starts running now, so it is warm when a later reset moves this id back
        // to the front.
        FlutterEngine flutterEngine = engines.createAndRunEngine(context, dartEntryPoint);
        FlutterEngineCache.getInstance().put(cacheId, flutterEngine);

        Log.d("----->","当前销毁的引擎" + cacheId);
    }


    /**
     *列表数据交换
     * @param list
     * @param startIndex
     * @param endIndex
     * @param <T>
     */
    public <T> void swapList(List<T> list,int startIndex,int endIndex){
        // Rotates the range: the element at startIndex moves to endIndex and those in between
        // shift one step toward startIndex. With indices 0 and 1 this is a plain swap, and equal
        // indices leave the list unchanged.
        if(list == null) throw new IllegalStateException("The list can not be empty...");

        T temp = list.get(startIndex);

        if(startIndex < endIndex){
            for(int i=startIndex;i<endIndex;i++){
                list.set(i, list.get(i+1));
            }
            list.set(endIndex, temp);
        }

        if(startIndex > endIndex){
            for(int i=startIndex;i>endIndex;i--){
                list.set(i, list.get(i-1));
            }
            list.set(endIndex, temp);
        }
    }

}
