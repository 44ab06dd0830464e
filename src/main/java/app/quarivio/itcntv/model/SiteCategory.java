/*
 * One named collection inside a BDIXResponse site_list, read by Gson from collection_name and
 * collection_items into a list of CollectionItem; missing keys leave the fields null.
 */
package app.quarivio.itcntv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SiteCategory {

    @SerializedName("collection_items")
    @Expose
    private List<CollectionItem> collectionItems;
    @SerializedName("collection_name")
    @Expose
    private String collectionName;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<CollectionItem> getCollectionItems() {
        return collectionItems;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionItems(List<CollectionItem> collectionItems) {
        this.collectionItems = collectionItems;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}
