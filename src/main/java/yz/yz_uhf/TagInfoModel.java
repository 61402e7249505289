package yz.yz_uhf;

import android.text.TextUtils;

/**
 * A read tag as Gson carries it to and from Flutter. Two models are equal when their EPC data is.
 */
public class TagInfoModel {

    private String epcData;

    private String showTag;

    private String tidData;

    private int tagType;

    public String getEpcData() {
        return epcData;
    }

    public void setEpcData(String epcData) {
        this.epcData = epcData;
    }

    /**
     * The EPC data stands in while no show tag is set.
     */
    public String getShowTag() {
        return TextUtils.isEmpty(showTag) ? epcData : showTag;
    }

    public void setShowTag(String showTag) {
        this.showTag = showTag;
    }

    public String getTidData() {
        return tidData;
    }

    public void setTidData(String tidData) {
        this.tidData = tidData;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TagInfoModel)) {
            return false;
        }
        TagInfoModel that = (TagInfoModel) o;
        return epcData == null ? that.epcData == null : epcData.equals(that.epcData);
    }

    @Override
    public int hashCode() {
        return epcData == null ? 0 : epcData.hashCode();
    }
}
