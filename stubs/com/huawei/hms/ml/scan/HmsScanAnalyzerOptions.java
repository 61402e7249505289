// Stand-in for the Huawei scan kit's decoder options (HmsScanAnalyzerOptions): scan types and photo mode.
package com.huawei.hms.ml.scan;

/**
 * Creator-built options; decoding here reads only photoMode, so scanTypes limits no formats.
 */
public class HmsScanAnalyzerOptions {
    public final int scanTypes;
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(int scanTypes, boolean photoMode) {
        this.scanTypes = scanTypes;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int scanTypes = HmsScan.ALL_SCAN_TYPE;
        private boolean photoMode;

        public Creator setHmsScanTypes(int type) {
            scanTypes = type;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, photoMode);
        }
    }
}
