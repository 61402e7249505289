// Stand-in for the Huawei scan kit's frame analyser (HmsScanAnalyzer): decodes the frame's bitmap with ScanUtil.
package com.huawei.hms.ml.scan;

import android.util.SparseArray;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.Arrays;
import java.util.List;

public class HmsScanAnalyzer {
    private final HmsScanAnalyzerOptions options;

    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
        this.options = options;
    }

    public SparseArray<HmsScan> analyseFrame(MLFrame frame) {
        HmsScan[] scans = ScanUtil.decodeWithBitmap(null, frame.getPreviewBitmap(), options);
        SparseArray<HmsScan> results = new SparseArray<>();
        for (int i = 0; i < scans.length; i++) {
            results.put(i, scans[i]);
        }
        return results;
    }

    /** Decodes on a worker thread; the task's listeners get the codes found (maybe none). */
    public Task<List<HmsScan>> analyzInAsyn(final MLFrame frame) {
        final Task<List<HmsScan>> task = new Task<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.setResult(Arrays.asList(ScanUtil.decodeWithBitmap(null, frame.getPreviewBitmap(), options)));
                } catch (Exception e) {
                    task.setException(e);
                }
            }
        }).start();
        return task;
    }
}
